/*
 * Checks the morphing handler turning strokes into shapes. A circle drawn as one stroke becomes a
 * single ellipse shape on the page, a tiny stroke adds nothing, and the listener sees updates and
 * a finish once the handler has run.
 */
package com.samsung.android.sdk.pen.engine;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.PointF;
import android.os.Message;

import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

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
public class SpenMorphingAnimationHandlerTest {

    /**
     * Builds a stroke from the given points, with zero-filled float and int arrays of the same
     * length.
     */
    private static SpenObjectStroke stroke(PointF... points) {
        return new SpenObjectStroke("InkPen", points, new float[points.length], new int[points.length]);
    }

    @Test
    public void turnsADrawnCircleIntoAShapeAndAnimatesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SpenPageDoc page = new SpenNoteDoc(app, 1000, 1000).appendPage();
        final int[] updates = {0};
        final boolean[] finished = {false};
        SpenMorphingAnimationHandler handler = new SpenMorphingAnimationHandler(app, new SpenMorphingAnimationHandler.Listener() {
            public void onUpdate(ArrayList<SpenObjectBase> recognized, ArrayList<SpenObjectBase> unrecognized) {
                updates[0]++;
            }

            public void onFinish() {
                finished[0] = true;
            }
        });
        handler.setPageDoc(page);
        handler.setZoomRatio(1);

        // 37 points at steps of 10 degrees, so the last point repeats the first and closes the
        // loop. The centre (500, 500) and radius 200 put the left edge at x = 300, which the rect
        // assert checks.
        PointF[] circle = new PointF[37];
        for (int i = 0; i < circle.length; i++) {
            double a = 2 * Math.PI * i / 36;
            circle[i] = new PointF((float) (500 + 200 * Math.cos(a)), (float) (500 + 200 * Math.sin(a)));
        }
        ArrayList<SpenObjectStroke> strokes = new ArrayList<SpenObjectStroke>();
        strokes.add(stroke(circle));
        strokes.add(stroke(new PointF(10, 10), new PointF(12, 11))); // a dot: too small for a shape
        // The strokes go to the handler as a message with what 0 and the list as obj; the looper
        // delivers it when idled.
        handler.sendMessage(Message.obtain(handler, 0, strokes));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The page started empty, so a count of one means the two-point stroke produced no object.
        assertEquals(1, page.getObjectCount(true));
        SpenObjectShape shape = (SpenObjectShape) page.getObject(0);
        assertEquals(SpenObjectShape.SHAPE_ELLIPSE, shape.getShapeType());
        assertEquals(300f, shape.getRect().left, 1f);
        assertTrue(updates[0] > 0);
        assertTrue(finished[0]);
        assertFalse(handler.isRunning());
    }
}
