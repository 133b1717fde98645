/*
 * A dialog with one delete button: touching it records "D" and dismisses the dialog, while
 * touching any other view it listens to records an empty string and cancels. getTag returns the
 * recorded value.
 */
package kr.co.valnero.smartechart.Control.InxTreeControl.PopUpViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import kr.co.valnero.smartechart.R;

public class InxTreatDetailMenu extends Dialog implements View.OnTouchListener {

    Button button_DeleteInxItem;
    /**
     * Stays null until a touch is handled.
     */
    private String tag;

    public InxTreatDetailMenu(Context context) {
        super(context);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ct_inxtreatdetailmenu);

        button_DeleteInxItem = (Button) findViewById(R.id.button_DeleteInxItem);
        button_DeleteInxItem.setOnTouchListener(this);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // onTouch is called on the first MotionEvent, ACTION_DOWN, so the dialog closes as soon as
        // the finger goes down.
        if(v == button_DeleteInxItem) {
            tag = "D";
            dismiss();
        } else {
            tag = "";
            cancel();
        }

        // Returning false leaves the event unconsumed.
        return false;
    }
    public String getTag() {
        return tag;
    }
}
