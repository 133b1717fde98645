/*
 * Checks that SpenPenEvent, built from a MotionEvent holding one batched sample, copies the latest
 * sample into eventInfo and the earlier one into historicalEvent, so the values survive recycling
 * the source.
 */
package com.samsung.android.sdk.pen.engine;

import static org.junit.Assert.*;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpenPenEventTest {

    @Test
    public void copiesTheEventAndItsHistory() {
        MotionEvent event = MotionEvent.obtain(100, 120, MotionEvent.ACTION_MOVE, 10, 20, 0.5f, 1, 0, 1, 1, 0, 0);
        // Adding a batch at time 130 makes (15, 25, 0.7) the current sample and pushes the
        // obtained sample at 120 into history, which gives historySize 1.
        event.addBatch(130, 15, 25, 0.7f, 1, 0);
        SpenPenEvent pen = new SpenPenEvent(event);
        // Recycling before the checks shows the values were read out when the event was built.
        event.recycle();

        assertEquals(MotionEvent.ACTION_MOVE, pen.action);
        assertEquals(1, pen.actionIndex);
        assertEquals(100, pen.downTime);
        assertEquals(130, pen.eventInfo.eventTime);
        assertEquals(15f, pen.eventInfo.x, 0f);
        assertEquals(25f, pen.eventInfo.y, 0f);
        assertEquals(0.7f, pen.eventInfo.pressure, 0.001f);
        assertEquals(1, pen.historySize);
        assertEquals(120, pen.historicalEvent[0].eventTime);
        assertEquals(10f, pen.historicalEvent[0].x, 0f);
        assertEquals(0.5f, pen.historicalEvent[0].pressure, 0.001f);
    }
}
