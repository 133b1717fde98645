/*
 * Checks that a leftward drag on the page drag handler, with three pages and a one-bitmap layer
 * list for each, reports working during the drag, then releases and finishes with the right
 * transition effect.
 */
package com.samsung.android.sdk.pen.engine;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.document.SpenNoteDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpenPageDragHandlerTest {

    /**
     * Shared with SpenGLPageDragHandlerTest. Down time and event time are both now, y is fixed at
     * 500 and the meta state is 0, so a test picks only the action and x.
     */
    static MotionEvent touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, 500, 0);
    }

    @Test
    public void draggingLeftTurnsToTheNextPage() throws Exception {
        SpenNoteDoc note = new SpenNoteDoc(RuntimeEnvironment.getApplication(), 1000, 1600);
        final ArrayList<String> heard = new ArrayList<String>();
        SpenPageDragHandler handler = new SpenPageDragHandler(new SpenPageDragHandler.Listener() {
            public void onRelease(int effect) { heard.add("release " + effect); }
            public void onFinish(int effect, float panY) { heard.add("finish " + effect); }
            public void onUpdate() { }
            public void onDrag() { if (!heard.contains("drag")) heard.add("drag"); }
        });
        ArrayList<Bitmap> layer = new ArrayList<Bitmap>();
        // One small bitmap in one list, and the same list is passed for all three pages.
        layer.add(Bitmap.createBitmap(10, 16, Bitmap.Config.ARGB_8888));
        handler.setScreenResolution(1000, 1600);
        handler.setCanvasInfo(0, 0, 1000, 1600);
        handler.setPageDoc(note.appendPage(), note.appendPage(), note.appendPage(), layer, layer, layer);

        // x goes from 800 to 300, a 500 px move to the left on a 1000 px wide screen.
        handler.onTouch(touch(MotionEvent.ACTION_DOWN, 800), 0);
        handler.onTouch(touch(MotionEvent.ACTION_MOVE, 500), 0);
        handler.onTouch(touch(MotionEvent.ACTION_MOVE, 300), 0);
        // Checked before ACTION_UP, while the finger is still down.
        assertTrue(handler.isWorking());
        handler.onTouch(touch(MotionEvent.ACTION_UP, 300), 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        int right = SpenPageDragHandler.PAGE_TRANSITION_EFFECT_RIGHT;
        assertEquals("[drag, release " + right + ", finish " + right + "]", heard.toString());
        assertFalse(handler.isWorking());
    }
}
