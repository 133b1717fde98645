/*
 * Checks the popup that offers to delete the last speech input. Touching it reports the stored
 * start and end indices to its listener and hides it.
 */
package com.samsung.android.sdk.composer.writing;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WritingTextBoxDeletePopupTest {

    @Test
    public void deletesTheLastSpeechInputWhenTouched() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout parent = new RelativeLayout(activity);
        activity.setContentView(parent);
        WritingTextBoxDeletePopup popup = new WritingTextBoxDeletePopup(activity, parent);
        // Both values start at -1 so the assert can tell whether the listener ran at all.
        final int[] deleted = {-1, -1};
        popup.setListener(new WritingTextBoxDeletePopup.DeletePopupListener() {
            @Override
            public void onDeleteLastSpeechInput(int startIndex, int endIndex) {
                deleted[0] = startIndex;
                deleted[1] = endIndex;
            }
        });
        // These indices come back unchanged through onDeleteLastSpeechInput.
        popup.setStartIndexInput(3);
        popup.setEndIndexInput(9);

        popup.show(new RectF(300, 40, 320, 60));
        View view = popup.getDeleteTextPopupView();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("DELETE", ((android.widget.TextView) view).getText().toString());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) in the view's own coordinates is enough; no ACTION_UP
        // is sent.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertArrayEquals(new int[]{3, 9}, deleted);
        assertEquals(View.GONE, view.getVisibility());

        // left alone, it hides itself after four seconds
        popup.show(null);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.GONE, view.getVisibility());
    }
}
