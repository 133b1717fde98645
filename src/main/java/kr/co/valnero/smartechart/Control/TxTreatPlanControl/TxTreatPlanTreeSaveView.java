/*
 * Popup form that shows a plan item's name with an editable price and a memo field. Save and
 * Continue Save send the memo and edited price to the hosting Activity, then close the popup.
 * Close only closes it. The constructor casts the given context to both QuickActionDialogInterface
 * and TxTreatPlanTreeSaveInterface, so a context that lacks either one throws ClassCastException.
 */
package kr.co.valnero.smartechart.Control.TxTreatPlanControl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.Info.PatientManager;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;

public class TxTreatPlanTreeSaveView extends LinearLayout implements
        QuickActionDialogInterface, TxTreatPlanTreeSaveInterface {

    private final int REQUEST_CODE_DATA_CONFIRM_SAVE = 101;

    LayoutInflater inflater;
    View viewTreatPlanTreeSave;
    AppCommonClass appCommonClass;
    Context mContext;
    Button btn_Save;
    Button btn_ContinueSave;
    Button btn_Close;
    TextView txtView_Title;
    EditText editText_SubMemo;
    EditText editText_Price;
    QuickActionDialogInterface quickActionDialogInterface;
    TxTreatPlanTreeSaveInterface txTreatPlanTreeSaveInterface;

    PatientManager patientManager;

    /**
     * The layout is inflated without attaching and then added, so this LinearLayout wraps the
     * inflated root. The price shown is the value the host prepared, already comma-grouped.
     */
    public TxTreatPlanTreeSaveView(Context context, AttributeSet attrs,
                                   String title, String price) {
        super(context, attrs);
        mContext = context;
        appCommonClass = (AppCommonClass) mContext.getApplicationContext();
        quickActionDialogInterface = (QuickActionDialogInterface) context;
        txTreatPlanTreeSaveInterface = (TxTreatPlanTreeSaveInterface) context;

        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewTreatPlanTreeSave = inflater.inflate(
                R.layout.ct_txtreatplantreesaveview, this, false);
        addView(viewTreatPlanTreeSave);

        btn_Save = (Button) findViewById(R.id.Button_Save);
        btn_ContinueSave = (Button) findViewById(R.id.Button_ContinueSave);
        btn_Close = (Button) findViewById(R.id.Button_Close);
        txtView_Title = (TextView) findViewById(R.id.TextView_Title);
        editText_SubMemo = (EditText) findViewById(R.id.EditText_SubMemo);
        editText_Price = (EditText) findViewById(R.id.EditText_Price);

        btn_Save.setOnClickListener(saveClickListener);
        btn_ContinueSave.setOnClickListener(continueSaveClickListener);
        btn_Close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDismiss();
            }
        });

        txtView_Title.setText(title);
        editText_Price.setText(price);

    }

    /**
     * Clears the held context, application, inflater and inflated-view references before
     * delegating to the superclass.
     */
    @Override
    public void destroyDrawingCache() {
        if (mContext != null)
            mContext = null;

        if (appCommonClass != null)
            appCommonClass = null;

        if (inflater != null)
            inflater = null;

        if (viewTreatPlanTreeSave != null)
            viewTreatPlanTreeSave = null;

        System.gc();
        super.destroyDrawingCache();
    }

    /**
     * Sends the price text as typed, commas included; the continue flag is false, so the host
     * closes after a successful save.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            didSaveTxTreatPlanTree(editText_SubMemo.getText().toString(),
                    editText_Price.getText().toString(), false);
        }
    };

    /**
     * Identical to the save listener except for the true continue flag, which makes the host reset
     * for another entry instead of finishing.
     */
    private View.OnClickListener continueSaveClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            didSaveTxTreatPlanTree(editText_SubMemo.getText().toString(),
                    editText_Price.getText().toString(), true);
        }
    };

    @Override
    public void dialogDismiss() {
        // The host dismisses the popup and drops its reference to it.
        quickActionDialogInterface.dialogDismiss();
    }

    @Override
    public void didSaveTxTreatPlanTree(String subMemo, String price,
                                       boolean boolCountinueSave) {
        // The host is called first so it can start the request, and only then is the popup
        // dismissed.
        txTreatPlanTreeSaveInterface.didSaveTxTreatPlanTree(subMemo, price,
                boolCountinueSave);

        dialogDismiss();
    }

}
