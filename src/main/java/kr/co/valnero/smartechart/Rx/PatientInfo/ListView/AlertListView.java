/*
 * Adds no behavior to ListView; its three constructors pass through so the view can be built in
 * code or inflated from XML layouts.
 */
package kr.co.valnero.smartechart.Rx.PatientInfo.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AlertListView extends ListView {

    public AlertListView(Context context) {
        super(context);

    }

    public AlertListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlertListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
}
