/*
 * A ListView subclass adding no logic; each constructor forwards to ListView so it can be made in
 * code or inflated from layouts.
 */
package kr.co.valnero.smartechart.Rx.PatientInfo.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class RecallListView extends ListView {

    public RecallListView(Context context) {
        super(context);

    }

    public RecallListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecallListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
}
