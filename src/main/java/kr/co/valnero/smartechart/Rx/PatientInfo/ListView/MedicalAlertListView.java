/*
 * Behaves exactly like ListView; its three constructors only forward their arguments so the view
 * can be created in code or inflated from XML.
 */
package kr.co.valnero.smartechart.Rx.PatientInfo.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MedicalAlertListView extends ListView {

    public MedicalAlertListView(Context context) {
        super(context);

    }

    public MedicalAlertListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MedicalAlertListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
}
