/*
 * Shows a signature popup with a pen drawing area that draws in black and hides its teeth control
 * and command bar. Save captures the drawing as a bitmap and Close sends null, both through
 * insertPaintDatas on the hosting context with true, so the host can tell a capture from a cancel
 * by the null. The context must implement SSignViewInterface, and the view's own interface methods
 * do nothing.
 */
package kr.co.valnero.smartechart.Control.ReceiptChartControl.PopUpView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Control.Pen.PenDrawingView;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.SSignViewInterface;

public class SSignView extends LinearLayout implements SSignViewInterface{

    //region Variable
    Context mContext;
    AppCommonClass appCommonClass;
    LayoutInflater inflater;
    View viewssing;
    SSignViewInterface ssignviewinterface;
    //endregion

    //region control
    Button btn_Close;
    Button btn_Save;

    private PenDrawingView mSPenDrawingView;
    //endregion

    //region Variable

    boolean isExistDataLoaded = false;

    //endregion

    //region Initialize

    /**
     * 싸인 화면초기화
     * @param context
     * @param attrs
     * @param content
     */

    public SSignView(Context context, AttributeSet attrs, String content) {
        super(context, attrs);
        mContext = context;

        appCommonClass = (AppCommonClass) mContext.getApplicationContext();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching and then added, so the findViewById calls below find the
        // buttons and drawing view.
        viewssing = inflater.inflate(R.layout.ct_receiptchart_ssignview, this, false);
        addView(viewssing);

        // Throws ClassCastException when the context does not implement SSignViewInterface.
        ssignviewinterface = (SSignViewInterface) context;

        btn_Close = (Button) findViewById(R.id.Button_Close);
        btn_Save =(Button) findViewById(R.id.Button_Save);

        btn_Close.setOnClickListener(consentFormCancelClickListener);
        btn_Save.setOnClickListener(consentFormSaveClickListener);

        mSPenDrawingView = (PenDrawingView) findViewById(R.id.SPenDrawingView);

        // Leaves only the plain drawing surface visible for the signature.
        mSPenDrawingView.setVisibleTeethControl(false);
        mSPenDrawingView.setVisibleCommandBar(false);
        mSPenDrawingView.setDrawColor(Color.BLACK);
    }
    //endregion

    //region Listener
    private View.OnClickListener consentFormSaveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Captures the current drawing and passes it on as is, null included.
            Bitmap bm = mSPenDrawingView.getCaptureBitmap(false);
            ssignviewinterface.insertPaintDatas(bm, true);
        }
    };

    private View.OnClickListener consentFormCancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Cancel reports a null bitmap with true, which the host receives just like a Save
            // that captured nothing.
            ssignviewinterface.insertPaintDatas(null,true);
        }
    };

    //endregion

    @Override
    public void insertReceiptChart(String dBirth, String name, String strPID, Bitmap pidBitmap, String strAddress, String strCitizen, boolean isBack) {

    }

    /**
     * No-op; this view only calls the host interface and ignores calls made to itself.
     */
    @Override
    public void insertMemoDatas(String memoData, boolean bool) {

    }

    @Override
    public void insertPaintDatas(Bitmap paintBitmap, boolean bool) {

    }
}
