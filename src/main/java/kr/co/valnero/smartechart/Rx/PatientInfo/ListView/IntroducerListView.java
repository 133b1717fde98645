/*
 * A ListView subclass without extra logic; the constructors forward unchanged so it works both
 * from code and from inflated XML layouts.
 */
package kr.co.valnero.smartechart.Rx.PatientInfo.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class IntroducerListView extends ListView {

    public IntroducerListView(Context context) {
        super(context);
    }

    public IntroducerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntroducerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
}
