/*
 * Adds nothing to ListView itself; the forwarding constructors let layouts inflate it with
 * attributes and a default style, or code create it.
 */
package kr.co.valnero.smartechart.Rx.PatientInfo.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ReceiptListView extends ListView {

    public ReceiptListView(Context context) {
        super(context);

    }

    public ReceiptListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReceiptListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
}
