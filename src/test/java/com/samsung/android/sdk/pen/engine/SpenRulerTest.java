/*
 * Exercises SpenRuler on a 2000 by 1600 screen: it projects a point onto the ruler's top edge,
 * drags the ruler with one finger, and refuses a touch that starts off the ruler.
 */
package com.samsung.android.sdk.pen.engine;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpenRulerTest {

    /**
     * Builds a one-pointer finger event with pointer id 0, whose down time and event time are both
     * the current uptime.
     */
    private static MotionEvent finger(int action, float x, float y) {
        MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
        props.id = 0;
        props.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 1, new MotionEvent.PointerProperties[]{props},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aFingerMovesTheRulerAndPointsProjectOntoItsEdge() {
        SpenRuler ruler = new SpenRuler(RuntimeEnvironment.getApplication());
        ruler.setScreenSize(2000, 1600); // 1600 x 300 ruler centred: top edge at y 650

        // The point keeps its x of 1000 and drops onto the edge at y 650, and distance is 650
        // minus 100, which is 550.
        SpenRuler.ProjectionInfo info = ruler.getProjectionInfo(finger(MotionEvent.ACTION_MOVE, 1000, 100));
        assertEquals(1000f, info.x, 0.01f);
        assertEquals(650f, info.y, 0.01f);
        assertEquals(550f, info.distance, 0.01f);

        // y 800 lies inside the ruler's 650 to 950 band, so the down is taken; the two moves then
        // add 100 each, 200 in all.
        assertTrue(ruler.onTouchEvent(finger(MotionEvent.ACTION_DOWN, 1000, 800)));
        ruler.onTouchEvent(finger(MotionEvent.ACTION_MOVE, 1000, 900));
        ruler.onTouchEvent(finger(MotionEvent.ACTION_MOVE, 1000, 1000));
        ruler.onTouchEvent(finger(MotionEvent.ACTION_UP, 1000, 1000));

        // After the 200 drag the top edge sits at 650 plus 200, which is 850.
        info = ruler.getProjectionInfo(finger(MotionEvent.ACTION_MOVE, 1000, 100));
        assertEquals(850f, info.y, 0.01f);
        // a touch outside the ruler is not its own
        assertFalse(ruler.onTouchEvent(finger(MotionEvent.ACTION_DOWN, 10, 10)));
    }
}
