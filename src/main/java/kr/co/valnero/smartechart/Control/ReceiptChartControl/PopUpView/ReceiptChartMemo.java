/*
 * Shows a memo popup whose text field starts with the content it is given. Save sends the edited
 * text to the hosting context through insertMemoDatas with true, and Close sends an empty string
 * with true, so the host gets the memo or a blank. The context must implement SSignViewInterface.
 * The view's own interface methods do nothing.
 */
package kr.co.valnero.smartechart.Control.ReceiptChartControl.PopUpView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;
import kr.co.valnero.smartechart.Tx.Interface.SSignViewInterface;

public class ReceiptChartMemo extends LinearLayout implements SSignViewInterface {
    //region Variable
    Context mContext;
    AppCommonClass appCommonClass;
    LayoutInflater inflater;
    View viewCautionView;
    SSignViewInterface ssignviewinterface;
    QuickActionDialogInterface quickActionDialogInterface;


    //endregion

    //region control
    Button btn_Save;


    Button btn_Close;
    EditText editText_Content;



    //endregion

    //region Initialize

    /**
     * 메모 화면초기화
     * @param context
     * @param attrs
     * @param content
     */

    public ReceiptChartMemo(Context context, AttributeSet attrs, String content) {
        super(context, attrs);
        mContext = context;

        appCommonClass = (AppCommonClass) mContext.getApplicationContext();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, then added with addView, so the findViewById lookups below
        // search the inflated children.
        viewCautionView = inflater.inflate(R.layout.ct_receiptchart_memo, this, false);
        addView(viewCautionView);

        // Throws ClassCastException when the context does not implement SSignViewInterface.
        ssignviewinterface = (SSignViewInterface) context;

        btn_Save = (Button) findViewById(R.id.Button_Save);

        btn_Close = (Button) findViewById(R.id.Button_Close);
        editText_Content = (EditText) findViewById(R.id.EditText_Content);



        btn_Save.setOnClickListener(save_OnClickListener);
        btn_Close.setOnClickListener(close_OnClickListener);

        // Prefills the field, so editing an existing memo starts from its text.
        editText_Content.setText(content);

    }
    //endregion

    //region Listener


    private OnClickListener save_OnClickListener = new OnClickListener() {
        public void onClick(View v) {

            // Sends the text exactly as typed; an empty field sends an empty string, which the
            // host receives the same way as a Close.
            ssignviewinterface.insertMemoDatas(editText_Content.getText().toString(), true);
        }
    };
    private OnClickListener close_OnClickListener = new OnClickListener() {
        public void onClick(View v) {
            // Close always reports an empty memo, and any typed text is discarded.
            ssignviewinterface.insertMemoDatas("", true);
        }
    };



    //endregion

    //region Data assist

    @Override
    public void insertMemoDatas(String memoData, boolean bool) {

    }


    /**
     * No-op; calls only go outward to the host, so the interface methods on this view are empty.
     */
    @Override
    public void insertPaintDatas(Bitmap paintBitmap, boolean bool) {

    }

    @Override
    public void insertReceiptChart(String dBirth, String name, String strPID, Bitmap pidBitmap, String strAddress, String strCitizen, boolean isBack) {

    }


    //endregion

}
