/*
 * Plain ListView subclass with no added behavior; the constructors forward to ListView so layouts
 * can inflate it with attributes and a style.
 */
package kr.co.valnero.smartechart.Rx.PatientInfo.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FamilyListView extends ListView {

    public FamilyListView(Context context) {
        super(context);
    }

    public FamilyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FamilyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
}
