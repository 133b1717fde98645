/*
 * Adds nothing to ListView; the three pass-through constructors let it be created in code or
 * declared in XML with attributes and style.
 */
package kr.co.valnero.smartechart.Rx.PatientInfo.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class InsuranceListView extends ListView {

    public InsuranceListView(Context context) {
        super(context);

    }

    public InsuranceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsuranceListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
}
