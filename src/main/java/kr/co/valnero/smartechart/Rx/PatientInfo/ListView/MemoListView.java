/*
 * No behavior beyond ListView; the pass-through constructors allow construction in code or
 * inflation from XML with attributes and style.
 */
package kr.co.valnero.smartechart.Rx.PatientInfo.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MemoListView extends ListView {

    public MemoListView(Context context) {
        super(context);

    }

    public MemoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MemoListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
}
