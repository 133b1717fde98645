/*
 * Compound view that lets the user pick a root code, either by tapping one of ten preset buttons
 * or by typing it, and then reports that code to the hosting context. Preset buttons only
 * overwrite the text field, and nothing is reported until confirm is pressed. Confirm ignores an
 * empty field. Otherwise it passes the text to didSelectedRoot, which notifies the host and then
 * asks the host to dismiss the dialog. The host context must implement both callback interfaces,
 * because the constructor casts it to each.
 */
package kr.co.valnero.smartechart.Control.RootPipeControl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import kr.co.valnero.smartechart.Control.RootPipeControl.Interface.RootSelectedInerface;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;

public class SelectRootControl extends LinearLayout implements QuickActionDialogInterface, RootSelectedInerface {
    Context mContext;

    RootSelectedInerface rootSelectedInerface;
    QuickActionDialogInterface quickActionDialogInterface;

    LayoutInflater inflater;
    View viewRoot;

    Button btn_Confirm, btn_AddM, btn_AddD, btn_AddB, btn_AddL, btn_AddP, btn_AddMB, btn_AddMB2, btn_AddML, btn_AddDB, btn_AddDL;
    EditText edtText_Root;

    public SelectRootControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Each of these two casts throws ClassCastException at construction if the context lacks
        // that interface.
        rootSelectedInerface = (RootSelectedInerface) context;
        quickActionDialogInterface = (QuickActionDialogInterface) context;

        inflater = (LayoutInflater) mContext.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        viewRoot = inflater.inflate(R.layout.ct_selectrootcontrol, this, false);
        addView(viewRoot);

        // These lookups find the buttons only because viewRoot was added as a child just above.
        // Before addView they would return null.
        btn_Confirm = (Button) findViewById(R.id.Button_Confirm);
        btn_AddM = (Button) findViewById(R.id.Button_AddM);
        btn_AddD = (Button) findViewById(R.id.Button_AddD);
        btn_AddB = (Button) findViewById(R.id.Button_AddB);
        btn_AddL = (Button) findViewById(R.id.Button_AddL);
        btn_AddP = (Button) findViewById(R.id.Button_AddP);
        btn_AddMB = (Button) findViewById(R.id.Button_AddMB);
        btn_AddMB2 = (Button) findViewById(R.id.Button_AddMB2);
        btn_AddML = (Button) findViewById(R.id.Button_AddML);
        btn_AddDB = (Button) findViewById(R.id.Button_AddDB);
        btn_AddDL = (Button) findViewById(R.id.Button_AddDL);
        edtText_Root = (EditText)findViewById(R.id.EditText_SelectRoot);

        // All ten preset buttons share one listener that chooses its branch by view id. Confirm
        // gets its own listener.
        btn_AddM.setOnClickListener(rootOnClickListener);
        btn_AddD.setOnClickListener(rootOnClickListener);
        btn_AddB.setOnClickListener(rootOnClickListener);
        btn_AddL.setOnClickListener(rootOnClickListener);
        btn_AddP.setOnClickListener(rootOnClickListener);
        btn_AddMB.setOnClickListener(rootOnClickListener);
        btn_AddMB2.setOnClickListener(rootOnClickListener);
        btn_AddML.setOnClickListener(rootOnClickListener);
        btn_AddDB.setOnClickListener(rootOnClickListener);
        btn_AddDL.setOnClickListener(rootOnClickListener);
        btn_Confirm.setOnClickListener(confirmOnClickListener);
    }

    @Override
    public void didSelectedRoot(String strRoot) {
        // The host is notified before the dismiss request, so it receives the value while the
        // dialog is still open.
        rootSelectedInerface.didSelectedRoot(strRoot);
        dialogDismiss();
    }

    View.OnClickListener rootOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Each branch replaces the field's text rather than appending to it, so tapping MB and
            // then ML leaves "ML". An id matching no branch leaves the text unchanged.
            if(v.getId() == R.id.Button_AddM){
                edtText_Root.setText("M");
            }else if(v.getId() == R.id.Button_AddD){
                edtText_Root.setText("D");
            }else if(v.getId() == R.id.Button_AddB){
                edtText_Root.setText("B");
            }else if(v.getId() == R.id.Button_AddL){
                edtText_Root.setText("L");
            }else if(v.getId() == R.id.Button_AddP){
                edtText_Root.setText("P");
            }else if(v.getId() == R.id.Button_AddMB){
                edtText_Root.setText("MB");
            }else if(v.getId() == R.id.Button_AddMB2){
                edtText_Root.setText("MB2");
            }else if(v.getId() == R.id.Button_AddML){
                edtText_Root.setText("ML");
            }else if(v.getId() == R.id.Button_AddDB){
                edtText_Root.setText("DB");
            }else if(v.getId() == R.id.Button_AddDL){
                edtText_Root.setText("DL");
            }
        }
    };

    View.OnClickListener confirmOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Only the exact empty string is rejected. A value such as " " passes through to the
            // host unchanged.
            if(edtText_Root.getText().toString().equals("")){
                return;
            }

            // The text is read from the field at confirm time, so a manual edit made after a
            // preset tap is what gets reported.
            didSelectedRoot(edtText_Root.getText().toString());
        }
    };

    @Override
    public void dialogDismiss() {
        // Forwards to the host context, which also receives the selected root through
        // rootSelectedInerface.
        quickActionDialogInterface.dialogDismiss();
    }
}
