/*
 * Checks that a rightward drag on the GL page drag handler, across a 1000 x 1600 screen with three
 * appended pages, is released and finished with the left transition effect and leaves the handler
 * idle.
 */
package com.samsung.android.sdk.pen.engine;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Rect;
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
public class SpenGLPageDragHandlerTest {

    @Test
    public void draggingRightTurnsBackToThePreviousPage() throws Exception {
        SpenNoteDoc note = new SpenNoteDoc(RuntimeEnvironment.getApplication(), 1000, 1600);
        final ArrayList<String> heard = new ArrayList<String>();
        SpenGLPageDragHandler handler = new SpenGLPageDragHandler(new SpenGLPageDragHandler.Listener() {
            // onDrag fires on each move, so it is logged only once to keep the expected list
            // fixed.
            public void onDrag() { if (!heard.contains("drag")) heard.add("drag"); }
            public void onDrawAnimation(Rect a, Rect b, Rect c, Rect d, Rect e, int direction, boolean z) { }
            public void onFinish(int effect, float panY) { heard.add("finish " + effect); }
            public void onFinished() { }
            public void onRelease(int effect) { heard.add("release " + effect); }
            public void onUpdate() { }
        });
        handler.setScreenResolution(1000, 1600);
        handler.setCanvasInfo(0, 0, 1000, 1600);
        handler.setPageDoc(note.appendPage(), note.appendPage(), note.appendPage());

        // The touch helper from SpenPageDragHandlerTest fixes y at 500, so only x varies. Going
        // from 200 to 700 is a 500 px move to the right, half the screen width.
        handler.onTouch(SpenPageDragHandlerTest.touch(MotionEvent.ACTION_DOWN, 200), 0);
        handler.onTouch(SpenPageDragHandlerTest.touch(MotionEvent.ACTION_MOVE, 500), 0);
        handler.onTouch(SpenPageDragHandlerTest.touch(MotionEvent.ACTION_MOVE, 700), 0);
        handler.onTouch(SpenPageDragHandlerTest.touch(MotionEvent.ACTION_UP, 700), 0);
        // One second of main looper time lets the handler's timed work after release run until
        // onFinish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        int left = SpenGLPageDragHandler.PAGE_TRANSITION_EFFECT_LEFT;
        assertEquals("[drag, release " + left + ", finish " + left + "]", heard.toString());
        assertFalse(handler.isWorking());
    }
}
