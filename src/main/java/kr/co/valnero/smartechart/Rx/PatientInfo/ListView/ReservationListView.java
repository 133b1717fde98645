/*
 * Works exactly as ListView does; the constructors forward their arguments so the view can be
 * created in code or declared in XML layouts.
 */
package kr.co.valnero.smartechart.Rx.PatientInfo.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ReservationListView extends ListView {

    public ReservationListView(Context context) {
        super(context);

    }

    public ReservationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReservationListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
}
