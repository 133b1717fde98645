/*
 * Copies a MotionEvent's action, source, tool type, timing, position, pressure, tilt and
 * orientation into plain fields, along with one EventInfo per batched historical sample, so the
 * values can be read without the event.
 */
package com.samsung.android.sdk.pen.engine;

import android.view.MotionEvent;

class SpenPenEvent {
    int action;
    /**
     * Holds the pointer count, not the index of the acting pointer; a value above 1 makes the
     * constructor copy the second pointer's position.
     */
    int actionIndex;
    int source;
    int toolType;
    long downTime;

    EventInfo eventInfo = new EventInfo();

    int historySize;
    EventInfo[] historicalEvent;

    public SpenPenEvent(MotionEvent event) {
        action = event.getActionMasked();
        actionIndex = event.getPointerCount();
        source = event.getSource();
        // Tool type and the main coordinates come from pointer 0.
        toolType = event.getToolType(0);
        downTime = event.getDownTime();
        eventInfo.eventTime = event.getEventTime();
        eventInfo.x = event.getX();
        eventInfo.y = event.getY();
        if (actionIndex > 1) {
            eventInfo.x1 = event.getX(1);
            eventInfo.y1 = event.getY(1);
        }
        eventInfo.pressure = event.getPressure();
        eventInfo.tilt = event.getAxisValue(MotionEvent.AXIS_TILT);
        eventInfo.orientation = event.getAxisValue(MotionEvent.AXIS_ORIENTATION);

        historySize = event.getHistorySize();
        // Historical samples keep only pointer 0, so their x1 and y1 stay 0; the array is empty
        // when the event carries no history.
        historicalEvent = new EventInfo[historySize];

        for (int i = 0; i < historySize; i++) {
            EventInfo info = new EventInfo();
            info.eventTime = event.getHistoricalEventTime(i);
            info.x = event.getHistoricalX(i);
            info.y = event.getHistoricalY(i);
            info.pressure = event.getHistoricalPressure(i);
            info.tilt= event.getHistoricalAxisValue(MotionEvent.AXIS_TILT, i);
            info.orientation = event.getHistoricalAxisValue(MotionEvent.AXIS_ORIENTATION, i);
            historicalEvent[i] = info;
        }
    }

    static class EventInfo {
    	long eventTime;
    	float x;
    	float y;
    	float x1;
    	float y1;
    	float pressure;
    	float tilt;
    	float orientation;

    	public EventInfo() {}
    }
}
