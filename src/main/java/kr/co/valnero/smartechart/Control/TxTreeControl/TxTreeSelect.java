/*
 * Screen for recording one treatment entry: it loads selectable items and their sub-items from a
 * server, lets the user set counts, prices, a text memo and a pen drawing, and saves them
 * together. onCreate reads the launching Intent's extras, binds views and queues HttpThread posts,
 * whose onPostExecute routes each response by request code to a parser that fills the lists and
 * price fields. In update mode AnnotationThread fetches the background image and saved drawing and
 * reports to the UI through annotationHandler. Saving runs DataSaveThread, which captures the
 * drawing and calls the insert or update chain; the server's reply becomes the result Intent.
 */
package kr.co.valnero.smartechart.Control.TxTreeControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import kr.co.valnero.smartechart.Common.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Ftp.FtpClientMgr;
import kr.co.valnero.smartechart.Common.Info.TxSelectDetail;
import kr.co.valnero.smartechart.Common.Info.TxSelectMaster;
import kr.co.valnero.smartechart.Common.MyColor;
import kr.co.valnero.smartechart.Common.Recorder.AudioRecorder;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.Pen.PenDrawingView;
import kr.co.valnero.smartechart.Control.TeethControl.TeethControl;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Adapter.TxSelectDetailRow;
import kr.co.valnero.smartechart.Tx.Adapter.TxSelectMasterRow;
import kr.co.valnero.smartechart.Tx.Interface.TxDataBaseMethodsInterface;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the screen, the activity serves as the callback target for the list adapters
 * (didSelectedMasterRow, didSelectedDetailRow, didSelectedADAMemo, didCloseADAMemoList) and
 * implements the save and recording methods insertTxSelect, updateTxSelect and insertAudioRec.
 * Each adapter is built with this activity as its first constructor argument.
 */
public class TxTreeSelect extends Activity implements TxTreeSelectInterface,
        TxADAMemoSelectInterface,
        TxDataBaseMethodsInterface.TxSelectInterface,
        TxDataBaseMethodsInterface.AudioRecInterface {

    /**
     * Application object, cast from getApplicationContext. It holds the server addresses, the
     * current doctor id, the shared AudioRecorder and flags such as useFTPImageDownload, which
     * decides whether files move over FTP or over HTTP and multipart posts.
     */
    AppCommonClass appCommonClass;
    Context mContext;
    /**
     * Starts as the ImageFtpName extra and is used as the background image to fetch when the mode
     * is not C. Each call to uploadFtpImage overwrites it with a fresh name from getImageFileName.
     */
    private String mFileName;
    /**
     * Integer part of the app's scaled density, so 1.5 becomes 1 and 3.0 becomes 3. addTabMenu
     * styles tabs only for the values 1 and 2.
     */
    private int mScaledDensity;
    //스타일러스 관련변수
    private boolean bSPenEdit = false;
    /**
     * Name of the background image the drawing sits on. It is set from mFileName in mode S and
     * replaced by the OriginalFileName extra when that extra is non-empty. While it is empty,
     * DataSaveThread captures only when something is drawn, and the update save sends no
     * originalftpname.
     */
    String mSpenOriginalFileName = "";
    /**
     * Raw OriginalFileName extra. It is copied into mSpenOriginalFileName when non-empty.
     */
    String mOriginalFileName = "";
    /**
     * Line break used when building the summary text in setMakeInputString.
     */
    public static final String NEW_LINE = "\r\n";
    /**
     * Drawing surface that supplies the object count, the captured bitmaps and the drawing data
     * written to the annotation file.
     */
    private PenDrawingView mSPenDrawingView;
    public static final String EXTRA_VIEW_FILE_PATH = "ExtraViewFilePath";
    private static final String TAG = "SPenSDK Sample";
    private FrameLayout mLayoutContainer;
    /**
     * Background bitmap loaded on the annotation thread. It is handed to the drawing view only
     * when message 2 is handled on the UI thread.
     */
    private Bitmap mBackImage;
    boolean bEditable = true;
    /**
     * Mode letter from the MobileYN extra, set to C when the extra is missing or empty. C and S
     * leave drawing enabled after a load. Any other value makes the view untouchable and hides
     * both save buttons.
     */
    private String mMobileYN;
    boolean isExistDataLoaded = false;
    boolean isExistSavedData = false;
    /**
     * Worker thread that runs AnnotationThread. A new one is created each time setTxSelect starts
     * a load in update mode.
     */
    private Thread annotationThread;
    /**
     * Drawing text read from the downloaded annotation file. getFtpSAMMFile delivers its result
     * through this field, not through its return value, and AnnotationThread sets it to the empty
     * literal just before the call.
     */
    private String strInkData;
    /**
     * Set to the save result at the end of DataSaveThread.doInBackground.
     */
    boolean isSaveClose = false;
    boolean mBolVisibleTeeth = false;
    /**
     * Sent as usebackgroudline Y or N by the bitmap save overloads. Nothing in this class sets it,
     * so it stays N unless set elsewhere.
     */
    boolean mBolUseBackgroudLine = false;
    /**
     * Set by the bitmap save overloads when an upload step returns null.
     * DataSaveThread.onPostExecute shows it once and then clears it back to null.
     */
    private String mSaveErrorMessage = null;
    /**
     * Chart id extra. It is the middle part of every generated file name in getImageFileName.
     */
    private String mstrChartId = "";
    /**
     * Patient name extra. It forms the last part of every generated file name.
     */
    private String mstrPatientName = "";

    /**
     * The launching Intent, which is also used as the result Intent. The save routines put the
     * server's returned row into it as extras, and setResult hands it back to the caller.
     */
    Intent intentRecieved;
    /**
     * Comes from the Update extra, false when absent. It selects the saved-record query (QC), the
     * update save chain and the annotation load, and it hides save-and-continue.
     */
    private boolean bUpdateMode;
    private TeethControl teethControl;
    private HorizontalScrollView hScrollView_Case;
    private LinearLayout linLayout_Case;
    private ImageButton imgBtn_MoreLeft;
    private ImageButton imgBtn_MoreRight;
    private ListView lstView_ParentList;
    private ListView lstView_SubList;
    private EditText edtText_Note;
    private TextView txtView_Contents;
    private EditText edtText_TreatPrice;
    private EditText edtText_Rate;
    private EditText edtText_Discount;
    private EditText edtText_RealPrice;
    private Button btn_SaveContinue;
    private Button btn_SaveClose;
    private Button btn_Close;
    private Button btn_Rec;
    TextView txtView_RecTime;
    private TextView txtView_Title;
    private Button btn_Text;
    private Button btn_Tablet;
    private Handler annotationHandler;
    private LinearLayout mMemoContainer;
    private RelativeLayout mCanvasContainer;
    private FrameLayout mTabletContainer;
    /**
     * Layout params of the memo container, captured once in init. They are the same object that
     * init then sizes, so the text toggle and checkDrawingDataExists reapply or resize that one
     * object.
     */
    private ViewGroup.LayoutParams params;
    /**
     * Display height in pixels, read once in init. A height of 1280 or less gives the memo
     * container 300 pixels; a taller display gives 600.
     */
    private int mHeight;
    /**
     * Come from the OriWidth and OriHeight extras, which replace these defaults in onCreate.
     * DataSaveThread parses mOriHeight with Integer.valueOf when it captures a drawing that has a
     * background.
     */
    private String mOriWidth = "0";
    private String mOriHeight = "0";

    // Adapter 변수 선언.
    private TxSelectMasterRow txSelectMasterRow;
       // Adapter 변수 선언.
    private TxSelectDetailRow txSelectDetailRow;
    private ImageView imgView_Tablet;
       // 타입 변수 선언
       private String mMasterKey, mTxKey, mAnnotationFileName;
    /**
     * Values copied from the launching Intent in onCreate. mTxRealCode and mTxCode are sent as
     * realcode and nodeid on every list request, and mTxName names the main item saved first.
     */
    private String mTxCode, mTxRealCode, mTxName, mPatientID, mKindCode, mMemo, mTeeth, mTreatDoctorId, mAssistId;
    /**
     * Index in txSelectMasterList of the selected master row. It starts at 0, and each list parser
     * loads the details of the row at this index, so a new list shorter than the index throws
     * inside that parser.
     */
    private int iMasterPosition;
       // 환자 정보 버튼.
    Button btn_PatientInfo;
       // 리스트 row 담을 ArrayList
    private ArrayList<TxSelectMaster> txSelectMasterList;
    /**
     * Detail rows of the selected master. They are rebuilt from each detail response and given to
     * the sub-list adapter.
     */
    private ArrayList<TxSelectDetail> txSelectDetailList;
      // request code
    private final int REQUEST_CODE_DATA_TXCASETAB = 101;
    /**
     * Request codes are passed as the first HttpThread parameter so that onPostExecute can route
     * each response stream to the matching parser.
     */
    private final int REQUEST_CODE_DATA_TXSELECTCASE = 102;
    private final int REQUEST_CODE_DATA_TXMASTERLIST = 103;
    private final int REQUEST_CODE_DATA_TXDETAILLIST = 104;
    private final int REQUEST_CODE_DATA_TXMASTERLIST_SAVED = 105;
    private final int REQUEST_CODE_DATA_TXDETAILLIST_SAVED = 106;


    /**
     * Spinner shown while DataSaveThread runs. It is created in onPreExecute and dismissed in
     * onPostExecute.
     */
    private ProgressDialog prsSaveDialog;
    /**
     * Spinner shown by message 1 from AnnotationThread and dismissed by message 2 or 3.
     */
    private ProgressDialog prsDialog;

    /**
     * Reads all extras first because init and the later steps depend on the mode, update flag,
     * keys and file names being set.
     */
    @Override

       public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ct_txtreeselect);

        mContext = this;

        appCommonClass = (AppCommonClass) getApplicationContext();

        intentRecieved = getIntent();

        // Without the Update extra the screen runs the new-entry path: master list QA and the
        // insert save chain.
        bUpdateMode = intentRecieved.getBooleanExtra("Update", false);
        mTxKey = intentRecieved.getStringExtra("txkey");
        mTxCode = intentRecieved.getStringExtra("txcode");
        mTxRealCode = intentRecieved.getStringExtra("txrealcode");
        mTxName = intentRecieved.getStringExtra("txname");
        mPatientID = intentRecieved.getStringExtra("patientid");
        mKindCode = intentRecieved.getStringExtra("KindCode");
        mMasterKey = intentRecieved.getStringExtra("masterkey");
        mMemo = intentRecieved.getStringExtra("memo");
        mTeeth = intentRecieved.getStringExtra("teeth");
        mTreatDoctorId = intentRecieved.getStringExtra("TreatDoctorId");
        mAssistId = intentRecieved.getStringExtra("AssistId");
        mstrChartId = intentRecieved.getStringExtra("ChartId");
        mstrPatientName = intentRecieved.getStringExtra("PatientName");
        mAnnotationFileName = intentRecieved.getStringExtra("AnnotationFileName");
        mFileName = intentRecieved.getStringExtra("ImageFtpName");
        mMobileYN = intentRecieved.getStringExtra("MobileYN");
        mOriginalFileName = intentRecieved.getStringExtra("OriginalFileName");
        mOriWidth = intentRecieved.getStringExtra("OriWidth");
        mOriHeight = intentRecieved.getStringExtra("OriHeight");

        // A missing or empty mode counts as C, so later mMobileYN.equals calls never see null.
        if(mMobileYN == null || mMobileYN.equals("") ) {
            mMobileYN = "C";
        }

        // In mode S the passed image name doubles as the original background, which makes
        // DataSaveThread capture against it.
        if(mMobileYN.equals("S")) {
            bSPenEdit = true;
            mSpenOriginalFileName = mFileName;
        }

        // A non-empty OriginalFileName takes priority over the image name chosen for mode S.
        if( mOriginalFileName != null && !mOriginalFileName.equals("")) {
            mSpenOriginalFileName = mOriginalFileName;
        }

        // kScaledDensity is truncated by the int cast: 2.0 gives 2, which gets the small tab
        // style, while 3.0 gives 3, which matches no style case.
        AppCommonClass app = (AppCommonClass)getApplicationContext();
        mScaledDensity = (int)app.kScaledDensity;

        // Initialize. (id값 등록.)
        init();

        // EventListener 등록.
        defineEventListener();

        // Frame that holds the drawing view. It is bound after init because init does not look it
        // up.
        mTabletContainer = (FrameLayout) findViewById(R.id.FrameLayout_Main);
        // Binds the drawing view before setTxSelect, because the annotation thread that
        // setTxSelect may start writes into the view.
        initalizeSCanvas();

        // Must run before setTxSelect: in update mode setTxSelect starts AnnotationThread, whose
        // first step sends a message through annotationHandler, and that handler would still be
        // null otherwise.
        initHandler();
        // set
        setTxSelect();

        // The recorder lives on the application object, so it is shared beyond this activity and
        // is created here only if none exists yet.
        if (appCommonClass.audioRecorder == null) {
            appCommonClass.audioRecorder = new AudioRecorder(mContext);
        }
        // Syncs the record button and timer label with the shared recorder's state when the screen
        // opens.
        checkAudioRecState();;

        // Shows the patient text held by the application object. The button keeps its layout text
        // when none is set.
        if (appCommonClass.currentPatientInfo != null) {
            btn_PatientInfo.setText(appCommonClass.currentPatientInfo);
        }

        // Keeps the soft keyboard closed when the screen opens. The text toggle opens it on
        // demand.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Runs after setTxSelect, which has already given the teeth control its selected teeth
        // from the teeth extra.
        teethControl.setPatientId(mPatientID);
    }

    // Initialize. (id값 등록.)

   private void init() {

    // Binds every view the listeners and parsers use. defineEventListener depends on these
    // references and runs after this method.
    btn_SaveContinue = (Button) findViewById(R.id.Button_SaveContinue);
    btn_SaveClose = (Button) findViewById(R.id.Button_SaveClose);
    btn_Close = (Button) findViewById(R.id.Button_Close);
    btn_Rec = (Button) findViewById(R.id.Button_Rec);
    txtView_RecTime = (TextView)  findViewById(R.id.TextView_RecTime);
    txtView_Title = (TextView) findViewById(R.id.TextView_Title);
    teethControl = (TeethControl) findViewById(R.id.teethControl);
    hScrollView_Case = (HorizontalScrollView) findViewById(R.id.HorizontalScrollView_Case);
    linLayout_Case = ( LinearLayout ) findViewById(R.id.LinearLayout_Case);
    imgBtn_MoreLeft = (ImageButton) findViewById(R.id.ImageButton_MoreLeft);
    imgBtn_MoreRight = (ImageButton) findViewById(R.id.ImageButton_MoreRight);
    lstView_ParentList = (ListView) findViewById(R.id.ListView_ParentList);
    lstView_SubList = (ListView) findViewById(R.id.ListView_SubList);
    edtText_Note = (EditText) findViewById(R.id.EditText_Contents);
    txtView_Contents = (TextView) findViewById(R.id.TextView_Contents);
    edtText_TreatPrice = (EditText) findViewById(R.id.EditText_TreatPrice);
    edtText_Rate = (EditText) findViewById(R.id.EditText_TreatRate);
    edtText_Discount = (EditText) findViewById(R.id.EditText_Discount);
    edtText_RealPrice = (EditText) findViewById(R.id.EditText_RealPrice);
    mMemoContainer = (LinearLayout)findViewById(R.id.LinearLayout_MemoParent);

    // The memo container's own params object is kept, so the height assignments below also change
    // params.
    params = mMemoContainer.getLayoutParams();

    // Buttons for the text memo and the drawing. Their listeners show or hide the memo field.
    btn_Text = (Button) findViewById(R.id.Button_Text);
    btn_Tablet = (Button) findViewById(R.id.Button_Tablet);
    btn_Text.setTextColor(Color.WHITE);
    btn_Tablet.setTextColor(Color.WHITE);

    btn_PatientInfo = (Button) findViewById(R.id.Button_PatientInfo);

    imgView_Tablet = ( ImageView ) findViewById(R.id.canvas_default_background);

    // Read once; later resizes in checkDrawingDataExists reuse this value rather than
    // re-measuring.
    mHeight = getWindowManager().getDefaultDisplay().getHeight();

    // Example: a 1200-pixel-high display gets a 300-pixel memo area, and a 1920-pixel display gets
    // 600.
    if( mHeight <= 1280 ) {
        mMemoContainer.getLayoutParams().height = 300;
    }
    else {
        mMemoContainer.getLayoutParams().height = 600;
    }

    // Starts on the first master row, so the first list response loads the details of row 0.
    iMasterPosition = 0;
    bSaveClose = false;

    // Depends on bUpdateMode, which onCreate sets before calling init. Update mode hides
    // save-and-continue.
    checkSetSaveButtonVisible();

}

/**
 * Set by the two save buttons: false for save-and-continue, true for save-and-close. The save
 * chains copy it into the result Intent's finish extra.
 */
private boolean bSaveClose;

/**
 * Binds the drawing view, hides its built-in teeth control and starts it with a null background.
 * The loaded background arrives later through message 2.
 */
private void initalizeSCanvas() {

    this.mSPenDrawingView = (PenDrawingView)findViewById(R.id.PenDrawingView);

    this.mSPenDrawingView.setVisibleTeethControl(false);

    // This field is assigned only null in this class, so the canvas always starts with no bitmap
    // here.
    m_bitmapBackground = null;

    this.mSPenDrawingView.setCanvasBitmap(m_bitmapBackground);
}

/**
 * The handler is created on the UI thread during onCreate, so handleMessage runs there and can
 * touch views and dialogs on behalf of AnnotationThread.
 */
private void initHandler() {
    annotationHandler = new Handler() {
        @Override
        public void  handleMessage(Message msg) {
            // Message 1: the load has started, so a blocking, indeterminate progress dialog is
            // shown.
            if (msg.what == 1) {
                prsDialog = ProgressDialog.show(mContext, "정보를 불러오는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
            } else if (msg.what == 2) {
                if (mBackImage != null)
                    mSPenDrawingView.setCanvasBitmap(mBackImage);

                // Mode C restores the saved pen settings and objects. Mode S only allows touch.
                // Any other mode makes the drawing view read-only and removes both save buttons.
                if (mMobileYN.equals("C")) {
                    loadSavedTablet();

                    mSPenDrawingView.setTouchable(true);
                } else if (mMobileYN.equals("S")) {
                    mSPenDrawingView.setTouchable(true);
                } else {
                    mSPenDrawingView.setTouchable(false);
                    btn_SaveContinue.setVisibility(View.GONE);
                    btn_SaveClose.setVisibility(View.GONE);
                    mSPenDrawingView.setEnableDrawing(false);
                }

                // Both cancel and dismiss are called, and any exception, such as a null dialog, is
                // ignored so that the loaded state is still applied.
                try {
                    prsDialog.cancel();
                    prsDialog.dismiss();
                    prsDialog = null;
                } catch (Exception e) {

                }

                isExistDataLoaded = true;
            } else if (msg.what == 3) {
                try {
                    prsDialog.cancel();
                    prsDialog.dismiss();
                    prsDialog = null;
                } catch (Exception e) {

                }

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("경고");
                builder.setMessage("파일을 불러오는데 실패했습니다. 다시 시도해주세요.");
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
            super.handleMessage(msg);
        }
    };
}

/**
 * Worker that fetches the saved drawing and its background off the UI thread. It talks to the UI
 * only by sending what codes 1 (started), 3 (failed) and 2 (done) to annotationHandler, so view
 * updates happen in handleMessage.
 */
public class AnnotationThread implements Runnable{

    public AnnotationThread(){

    }

    @Override
    public void run(){

        // A new Message is built for each send, because a Message cannot be queued twice. That is
        // why msg2 and msg3 are separate objects.
        Message msg = new Message();
        msg.what = 1;
        annotationHandler.sendMessage(msg);

        // Saved-drawing branch, taken only in update mode, mode C, with a non-empty annotation
        // name. The background image is fetched first, then the drawing file.
        if(mAnnotationFileName != null && !mAnnotationFileName.equals("") && mMobileYN.equals("C") && bUpdateMode) {

            // An empty original name skips the background, so only the drawing file is loaded.
            if(!mSpenOriginalFileName.equals("")){
                mBackImage = getFtpPCImage(mSpenOriginalFileName,"/Scan/");
            }

            // Resets the result field to the empty literal so that the check below can tell
            // whether a download replaced it.
            strInkData = "";

            // The return value is not used; every path of getFtpSAMMFile returns an empty string,
            // and the text arrives in strInkData.
            getFtpSAMMFile(mAnnotationFileName, "/Scan/");

            // If strInkData still holds the literal assigned above, no download path replaced it.
            // Message 3 then reports the failure and run ends without loading the drawing or
            // sending message 2.
            if(strInkData == "") {
                Message msg2 = new Message();
                msg2.what = 3;
                annotationHandler.sendMessage(msg2);
                return;
            }

            // The drawing text goes into the view here, on the worker thread. The background
            // bitmap is applied later on the UI thread when message 2 is handled.
            mSPenDrawingView.loadAnnotations(strInkData);
        }
        else if(!mMobileYN.equals("C") && (mFileName != null && !mFileName.equals(""))) {

            // Modes other than C with an image name need only the background. A null bitmap counts
            // as a failed load and ends run with message 3.
            mBackImage = getFtpPCImage(mFileName, "/Scan/");

            if(mBackImage == null){
                Message msg3 = new Message();
                msg3.what = 3;
                annotationHandler.sendMessage(msg3);
                return;
            }
        }

        // Also reached when neither branch applied, for example when there are no file names.
        // Message 2 then closes the dialog and applies the mode rules with no background.
        Message msg2 = new Message();
        msg2.what = 2;
        annotationHandler.sendMessage(msg2);

    }
}

/**
 * Restores the pen kind, color and width the drawing view last used, updates its tool buttons to
 * match, then redraws the stored objects. It is called from message 2 in mode C.
 */
private void loadSavedTablet(){
    this.mSPenDrawingView.setLastDrawKind();
    this.mSPenDrawingView.setLastDrawColor();
    this.mSPenDrawingView.setLastDrawWidth();
    this.mSPenDrawingView.setDrawKindButton(this.mSPenDrawingView.getLastDrawKind());
    this.mSPenDrawingView.setDrawColorButton(this.mSPenDrawingView.getLastDrawColor());
    this.mSPenDrawingView.setDrawWidthButton(this.mSPenDrawingView.getLastDrawWidth());

    this.mSPenDrawingView.drawSavedObj();
}

// EventListener 등록.
private void defineEventListener() {
    // Close only finishes the activity. The two save buttons start DataSaveThread, and the record
    // button toggles recording.
    btn_Close.setOnClickListener(close_OnClickListener);
    btn_SaveContinue.setOnClickListener(saveContinue_OnClickListener);
    btn_SaveClose.setOnClickListener(save_OnClickListener);
    btn_Rec.setOnClickListener(recCompleteClickListener);
    // A touch listener on the tab strip rechecks the scroll arrows while the user drags.
    hScrollView_Case.setOnTouchListener(hsv_OnCliclListener);
    // The same watcher is attached to treatment price, rate and discount, so any edit to one of
    // them recomputes the real price.
    edtText_TreatPrice.addTextChangedListener(dc_TextWatcher);
    // The click listener on the price field does nothing.
    edtText_TreatPrice.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    });
    // Rate and discount share the price watcher, so real price follows all three inputs.
    edtText_Rate.addTextChangedListener(dc_TextWatcher);
    edtText_Discount.addTextChangedListener(dc_TextWatcher);
    // The Text button shows the memo field and keyboard. The Tablet button hides both and returns
    // to the drawing.
    btn_Text.setOnClickListener(onClickEvent_Text);
    btn_Tablet.setOnClickListener(onClickEvent_Tablet);
}

// 닫기 버튼 click eventListener
private View.OnClickListener close_OnClickListener = new View.OnClickListener() {
    // Finishes without calling setResult, so the caller gets whatever result was set earlier, such
    // as the one from insertAudioRec, or the platform default.
    @Override
    public void onClick(View v) {

        TxTreeSelect.this.finish();
    }
};

// 저장 및 계속 버튼 click eventListener
private View.OnClickListener saveContinue_OnClickListener = new View.OnClickListener() {
    // Save-and-continue: builds the item list on the UI thread, then hands it to DataSaveThread
    // for capture and upload. On success the screen still finishes; only the finish extra differs
    // from save-and-close.
    @Override
    public void onClick(View v) {

// 드로잉 닫기
        checkDrawingDataExists();

        // False is copied into the result Intent's finish extra by the save chain.
        bSaveClose = false;

// save 전 액션 처리 입니다 . 저장타입, 사용자 아이디, 의사 아이디, 부은다의사 아이디, txCode ( 세부 사항 선택 리스트 히위의 txCode)
        ArrayList<TxSelectMaster> tempList = new ArrayList<TxSelectMaster>();

        // The first entry is the main item from the launching Intent, with count 1 and the typed
        // treatment price. Selected master rows are appended after it, so the list is never empty.
        TxSelectMaster txSelectMaster = new TxSelectMaster();
        txSelectMaster.setTxCode(mTxRealCode);
        txSelectMaster.setTxName(mTxName);
        txSelectMaster.setCnt("1");
        txSelectMaster.setPrice(edtText_TreatPrice.getText().toString());
        tempList.add(txSelectMaster);

        if (txSelectMasterList != null && txSelectMasterList.size() > 0) {

            // Keeps only rows whose count parses above zero. Because Double.valueOf is used, a
            // count of 0.5 is kept, and text that is not a number throws here on the UI thread.
            for (TxSelectMaster atMaster : txSelectMasterList) {
                if (Double.valueOf(atMaster.getCnt()) > 0) {
                    tempList.add(atMaster);
                }
            }
        }

        // From Honeycomb on, AsyncTasks share one serial executor by default. THREAD_POOL_EXECUTOR
        // lets the save run without waiting behind other queued tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            new DataSaveThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tempList);
        } else {
            new DataSaveThread().execute(tempList);
        }
    }
};

// 저장 후 닫기 버튼 click eventListener
private View.OnClickListener save_OnClickListener = new View.OnClickListener() {
    // Save-and-close: the same steps as save-and-continue, except that bSaveClose is true.
    @Override
    public void onClick(View v) {

        // Hides the memo field when the drawing has objects, so the capture that follows sees the
        // container at its fixed height.
        checkDrawingDataExists();

        // True is copied into the finish extra of the result Intent when the save succeeds.
        bSaveClose = true;

// save 전 액션 처리 입니다 . 저장타입, 사용자 아이디, 의사 아이디, 부은다의사 아이디, txCode ( 세부 사항 선택 리스트 히위의 txCode)
        ArrayList<TxSelectMaster> tempList = new ArrayList<TxSelectMaster>();

        // Same main-item entry as save-and-continue: the Intent's item, count 1, and the typed
        // treatment price.
        TxSelectMaster txSelectMaster = new TxSelectMaster();
        txSelectMaster.setTxCode(mTxRealCode);
        txSelectMaster.setTxName(mTxName);
        txSelectMaster.setCnt("1");
        txSelectMaster.setPrice(edtText_TreatPrice.getText().toString());
        tempList.add(txSelectMaster);

        if (txSelectMasterList != null && txSelectMasterList.size() > 0) {

            // Same positive-count filter as save-and-continue. A count that is not a number throws
            // NumberFormatException here.
            for (TxSelectMaster atMaster : txSelectMasterList) {
                if (Double.valueOf(atMaster.getCnt()) > 0) {
                    tempList.add(atMaster);
                }
            }
        }

        // Same executor choice as save-and-continue, so the save is not queued behind the list
        // requests.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            new DataSaveThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tempList);
        } else {
            new DataSaveThread().execute(tempList);
        }

    }
};

/**
 * Only new entries offer save-and-continue. In update mode only save-and-close and close remain.
 */
private void checkSetSaveButtonVisible() {

        if ( bUpdateMode ) {
            btn_SaveContinue.setVisibility(View.GONE);
        } else {
            btn_SaveContinue.setVisibility(View.VISIBLE);
        }

    }

    // 텍스트 메모 입력 표시
    private View.OnClickListener onClickEvent_Text = new View.OnClickListener() {
        // Toggles the memo editor. When the field is hidden it is shown, focused and given the
        // keyboard. When it is already visible, only the keyboard is hidden and the field stays on
        // screen.
        @Override
        public void onClick(View v) {

        // Obtained on each click. It is used both to show and to hide the keyboard for the memo
        // field.
        InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // GONE is the state set by setTxSelect and the Tablet button, so this branch opens the
        // editor after either of them.
        if(edtText_Note.getVisibility() == View.GONE) {

            // Reapplies the saved params, so the container takes whatever height they currently
            // hold.
            mMemoContainer.setLayoutParams(params);
            edtText_Note.setVisibility(View.VISIBLE);

            edtText_Note.requestFocus();

            mgr.showSoftInput(edtText_Note, InputMethodManager.SHOW_IMPLICIT);
        } else {
            mgr.hideSoftInputFromWindow(edtText_Note.getWindowToken(), 0);
        }
        }

    };

    // 텍스트 메모 입력 숨김
    private View.OnClickListener onClickEvent_Tablet = new View.OnClickListener() {
        // Hides the keyboard first and then the field, so the window token is read while the field
        // is still attached and visible.
        @Override
        public void onClick(View v) {

            InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(edtText_Note.getWindowToken(), 0);
            edtText_Note.setVisibility(View.GONE);
        }
    };

    /**
     * Background bitmap passed to the drawing view at start. It stays null in this class.
     */
    private Bitmap m_bitmapBackground;

/**
 * Runs before each save. When something is drawn while the text memo is open, it closes the memo
 * and keyboard and resets the container to 300 or 600 pixels, the height init chose for the
 * display.
 */
private void checkDrawingDataExists() {

    // Both conditions are needed: with no drawing, or with the memo already hidden, the layout is
    // left unchanged.
    if( mSPenDrawingView.getObjectCount() > 0 && edtText_Note.getVisibility() == View.VISIBLE  ) {

        edtText_Note.setVisibility(View.GONE);

        InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(edtText_Note.getWindowToken(), 0);

        // Uses the same threshold as init: a display 1280 pixels high or less gets 300, a taller
        // one gets 600.
        if( mHeight <= 1280 ) {
            params.height = 300;
        }
        else {
            params.height = 600;
        }

        mMemoContainer.setLayoutParams(params);
    }
}

    // addView TabMenu
    public void addTabMenu(String id, String name)
    {
        // Weight 0 with wrap_content lets each tab keep its natural width, so the strip can grow
        // wider than the scroll view and the arrows become meaningful.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                0);

        // Each case tab is a focusable, clickable TextView styled by a drawable background.
        TextView textView = new TextView(this);
        textView.setFocusable(true);
        textView.setClickable(true);
        textView.setBackgroundResource(R.drawable.action_item_btn);

        // 화면 배율별 패딩, 글자 크기 적용
        switch(mScaledDensity)  {
            // Density 1 gets roomier padding and 16 sp text, density 2 gets tighter padding and 10
            // sp text. Any other value keeps the TextView defaults.
            case 1:
                textView.setPadding(15, 10, 15, 10);
                textView.setTextSize(16);
                break;
            case 2:
                textView.setPadding(15, 5, 15, 5);
                textView.setTextSize(10);
                break;
        }

        // The case name is shown as text, and the case id travels in the tag so that the click
        // handler can send it.
        textView.setTextColor(MyColor.DarkRed);
        textView.setText(name);
        // The tag holds the CaseID from the tab response. It is sent as masterkey in the QF
        // request.
        textView.setTag(id);

        // TabMenu Click EventListener
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Requests the master list for the tapped case. setMakeInputString then redraws
                // from the current list, which still holds the previous data until
                // setSelectCase(InputStream) replaces it.
                TextView tv = (TextView)v;
                setSelectCase(tv.getTag().toString(), tv.getText().toString());
                setMakeInputString();
            }
        });

        textView.setLayoutParams(params);
        // Tabs are appended to the strip's LinearLayout. Nothing in this class removes them.
        linLayout_Case.addView(textView);
    }

    // View.OnTouchListener
    // Check LeftArrow, RightArrow Visibility.
    private View.OnTouchListener hsv_OnCliclListener = new View.OnTouchListener() {
        // Returns false so the scroll view still receives and handles the touch. The arrows are
        // rechecked only on move events.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_MOVE) {
                checkViewerStates();
            }
            return false;
        }
    };



    // Check LeftArrow, RightArrow Visibility
    public void checkViewerStates() {

        // Example: a 500-pixel scroll view over 1200 pixels of tabs. At scrollX 0 only the right
        // arrow shows; at 700 (700 + 500 = 1200) only the left arrow; in between both. If the tabs
        // fit, or both widths are still 0 before layout, both arrows are hidden.
        int scrollViewWidth = hScrollView_Case.getWidth();
        int caseLayoutWidth = linLayout_Case.getWidth();

        if (scrollViewWidth >= caseLayoutWidth) {

            imgBtn_MoreLeft.setVisibility(View.INVISIBLE);
            imgBtn_MoreRight.setVisibility(View.INVISIBLE);

        } else {

            // Horizontal scroll offset. Zero means the strip is at its left edge.
            int scrollPos = hScrollView_Case.getScrollX();

            if ( scrollPos == 0 ) {

                imgBtn_MoreLeft.setVisibility(View.INVISIBLE);
                imgBtn_MoreRight.setVisibility(View.VISIBLE);

            } else if ( (scrollPos + scrollViewWidth) == caseLayoutWidth ) {

                imgBtn_MoreLeft.setVisibility(View.VISIBLE);
                imgBtn_MoreRight.setVisibility(View.INVISIBLE);

            } else {

                imgBtn_MoreLeft.setVisibility(View.VISIBLE);
                imgBtn_MoreRight.setVisibility(View.VISIBLE);

            }

        }

    }

    // 누르는 건강보험 청구 항목에 따라 textView set.
    public void setMakeInputString() {

        // 리스트 param이 널이거나 리스트 사이즈가 0일때는 아무 동작도 하지말라

        if (txSelectMasterList != null && txSelectMasterList.size() > 0) {

            // Rebuilds the summary from rows with a positive count, as Name(count), then " : memo"
            // when a memo is present, then each detail name on its own line indented by six
            // spaces. Example: name A, count 2, no memo, details x(1) and y(2) produce "A(2)",
            // then "      x(1)", then "      y(2)".
            String outputString = "";

            for (int i = 0; i < txSelectMasterList.size(); i++) {

                TxSelectMaster txSelectMaster = txSelectMasterList.get(i);

                // Double.valueOf means a count such as 0.5 is listed, and a count that is not a
                // number throws here.
                if ( Double.valueOf(txSelectMaster.getCnt()) > 0 )  {
                    outputString += txSelectMaster.getTxName() + "(" + txSelectMaster.getCnt() + ")";
                    outputString += txSelectMaster.getMemo().equals("") ? "" : " : " + txSelectMaster.getMemo();
                    outputString += NEW_LINE;

                    if (!txSelectMaster.getDetailName().equals("")) {

                        // Detail names are joined with character 127. Splitting restores the list,
                        // and empty pieces are skipped so that stray separators add no blank
                        // lines.
                        String[] spitDetailName = txSelectMaster.getDetailName().split(String.valueOf((char) 127));
                        String printDetailName = "";

                        for (int j = 0; j < spitDetailName.length; j++) {
                            if( !spitDetailName[j].equals("") && !spitDetailName[j].equals(null) ) {
                                printDetailName += "      " + spitDetailName[j] + NEW_LINE;
                            }
                        }
                        outputString += printDetailName;
                    }
                }
            }
            // The text is written only when the list is non-empty, so a null or empty list leaves
            // the previous summary on screen.
            txtView_Contents.setText(outputString);
        }
    }
    // Set data
    // Set Tx Select
    private void setTxSelect() {

        // Appends the item name to the title text from the layout. Calling this twice would append
        // it again.
        txtView_Title.setText(txtView_Title.getText().toString() + " - " + mTxName);

        // Marks the teeth passed in the teeth extra on the teeth control.
        teethControl.setSelectedTeeth(mTeeth);

        // Queues the case-tab request first. All requests run on the thread pool, so their
        // responses may arrive in any order.
        setTxCaseTab();

        // New entries load the default master list (QA). Update mode loads the saved list (QC) and
        // may start the drawing download.
        if (!bUpdateMode) {
            setSelectMasterList();
        } else if (bUpdateMode) {
            // Queues the saved-list request before the annotation thread starts. The two run
            // independently of each other.
            setSavedSelectMasterList();
            if(!isExistSavedData && mAnnotationFileName != "") {

                if( annotationThread != null ) {
                    annotationThread.isInterrupted();
                }
                // AnnotationThread posts its progress back through annotationHandler, which
                // initHandler created earlier in onCreate.
                annotationThread = new Thread(new AnnotationThread());
                annotationThread.start();
            }
        }

        // The HTTP responses have not arrived at this point, so the list is still null and this
        // call changes nothing. The detail parser calls it again once data is in.
        setMakeInputString();

        // Pre-fills the memo editor with the memo extra. The field is hidden just below in every
        // case.
        edtText_Note.setText(mMemo);

        // Every branch hides the memo field. Only when there is neither an annotation name nor an
        // image name does the simulated Text click show it again with the keyboard.
        if( mAnnotationFileName != null && !mAnnotationFileName.equals("") ) {
            edtText_Note.setVisibility(View.GONE);
        } else {
            if(mFileName != null) {
                edtText_Note.setVisibility(View.GONE);
            } else {
                edtText_Note.setVisibility(View.GONE);
                btn_Text.performClick();
            }
        }
    }

    /**
     * Real price = treatment price − (treatment price × rate ÷ 100 + discount), truncated to int.
     * Example: 10000, rate 10, discount 500 gives 10000 − (1000 + 500) = 8500. Commas are stripped
     * and empty fields count as 0; other non-numeric text throws NumberFormatException.
     */
    private void setCalcPrice() {

        double totalPrice = 0;
        double RealPrice = 0;
        double rate = 0;
        double disCount = 0;

        rate = (!edtText_Rate.getText().toString().equals("")) ? Double.valueOf(edtText_Rate.getText().toString().replace(",","")) : 0;
        disCount = (!edtText_Discount.getText().toString().equals("")) ? Double.valueOf(edtText_Discount.getText().toString().replace(",","")) : 0;
        totalPrice = (!edtText_TreatPrice.getText().toString().equals("")) ? Double.valueOf(edtText_TreatPrice.getText().toString().replace(",","")) : 0;

        RealPrice = totalPrice - ((rate * totalPrice) / 100 + disCount);

        // The (int) cast drops fractions, so 9999.5 shows as 9999. The watcher is not attached to
        // the real-price field, so this setText does not recurse.
        edtText_RealPrice.setText(String.valueOf((int) RealPrice));
    }

    /**
     * Fires on every change to price, rate or discount, including setText calls from the list
     * parsers. A parser's later setText of rate or discount therefore recomputes the real price it
     * wrote just before.
     */
    private TextWatcher dc_TextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setCalcPrice();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /*****************************************************************
     * 스타일러스 연동 시작부분
     * 파일 다운로드
     *****************************************************************/
    private String getFtpSAMMFile(String FileName, String FtpPath) {

        // No name means nothing to fetch: the method returns at once and strInkData stays as the
        // caller left it.
        if (FileName == null || FileName.equals("")) {
            return "";
        }

        String LocalPath;

        // External cache when the SD card is mounted, otherwise internal cache. Downloads land
        // under this root.
        if (AppCommonClass.isSDCardMounted()) {
            LocalPath = mContext.getExternalCacheDir().getAbsolutePath();
        } else {
            LocalPath = mContext.getCacheDir().getAbsolutePath();
        }

        // The first eight characters of the name become year, month and day folders. Example: name
        // ABCDEFGH_x with /Scan/ gives /Scan/ABCD/EF/GH/ remotely and the same path under the
        // cache root locally. A name shorter than eight characters throws here.
        String strFtpDirectoryFirstPath = FtpPath + FileName.substring(0, 4) + "/" + FileName.substring(4, 6) + "/" + FileName.substring(6, 8) + "/";
        String strFtpDirectoryLastPath = LocalPath + FtpPath + FileName.substring(0, 4) + "/" + FileName.substring(4, 6) + "/" + FileName.substring(6, 8) + "/";

        // A name without an extension gets .spd. Names that already carry one, such as .ams, keep
        // it.
        if (!FileName.contains(".")) {
            FileName += ".spd";
        }

        // The application flag picks FTP, which checks file sizes against a cached copy, or a
        // plain HTTP GET from the web server's ImageData folder.
        if (appCommonClass.useFTPImageDownload) {
            FtpClientMgr ftpClient = new FtpClientMgr();

            String localPath = strFtpDirectoryLastPath + FileName;

            // Local copy used only for its length. A missing file reports 0.
            File loadFile = new File(localPath);

            // The port is stored as text on the application object and parsed here, so a
            // non-numeric port throws NumberFormatException.
            if (ftpClient.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {

                if (ftpClient.login("FTP_USER", "FTP_PASSWORD")) {
                    ftpClient.setConnectMode(1);
                    // Changes into the dated folder so that the listing and the download refer to
                    // that folder.
                    ftpClient.cd(strFtpDirectoryFirstPath);
                    FTPFile[] fileList = ftpClient.list();

                    // A failed listing ends the session and returns with strInkData unchanged,
                    // which the caller treats as a failed load.
                    if (fileList == null) {
                        ftpClient.logout();
                        ftpClient.disconnect();
                        return "";
                    }

                    int fileCount = fileList.length;
                    // Downloads only when a remote entry has exactly this name and its size
                    // differs from the cached copy. A missing local file has length 0, so it is
                    // fetched unless the remote file is also empty. An equal size reuses the
                    // cached file.
                    for (int i = 0; i < fileCount; i++) {

                        // PC에서 리스트의 존재하는지 검사한다.
                        if (fileList[i].getName().equals(FileName)) {

                            // PC에서 파일 사이즈와 Local의 파일 사이즈를 Check
                            if (fileList[i].getSize() != loadFile.length()) {
                                // Not Same

                                // File Save
                                if (!ftpClient.get(strFtpDirectoryLastPath, FileName, FtpClientMgr.BINARY_FILE_TYPE)) {
                                    Log.d("FtpDownLoader", "File DownLoad Failed!!");
                                } else {
                                    Log.d("FtpDownLoader", "File DownLoad Success!!");
                                }
                            } else {
                                Log.d("FtpDownLoader", "File is DownLoaded!!");
                            }
                        }
                    }


                    // An .ams download is renamed to .spd in the cache, and the read below uses
                    // the new name.
                    if (FileName.contains(".ams")) {
                        File renameFile = new File(strFtpDirectoryLastPath, FileName);
                        FileName = FileName.replace(".ams", ".spd");
                        File newFile = new File(strFtpDirectoryLastPath, FileName);
                        renameFile.renameTo(newFile);
                    }

                    // Reads the cached file, even when no remote entry matched, so a copy cached
                    // on an earlier run can still supply the drawing.
                    strInkData = ConvertUtilClass.getStringFromTextFile(strFtpDirectoryLastPath, FileName);

                    // FTP 로그아웃
                    ftpClient.logout();
                    // Ends the FTP session once the file has been read, so no connection stays
                    // open after a successful read.
                    ftpClient.disconnect();

                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftpClient.disconnect();
                }
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
            }

        }
        else
        {
            String path;

            // HTTP fallback: the same dated folder under /ImageData on the web server address and
            // port.
            path = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";

            String FtpUrl = path + strFtpDirectoryFirstPath;

            // Only spaces are escaped, as %20. The escaped name is also used for the local file
            // below, so the cached copy keeps %20 in its name.
            if(FileName.contains(" "))
            {
                FileName = FileName.replace(" ", "%20");
            }

            String url = FtpUrl + FileName;


            // Each call makes its own client, and the finally block closes it.
            HttpClient client = AndroidHttpClient.newInstance("Android");
            HttpGet getRequest = new HttpGet(url);
            try
            {
                HttpResponse response = client.execute(getRequest);

                final int statusCode = response.getStatusLine().getStatusCode();
                // Any status other than 200 is logged and the method returns with strInkData
                // unchanged.
                if (statusCode != HttpStatus.SC_OK)
                {
                    Log.w("ImageDownloader", "Error " + statusCode +
                            " while retrieving bitmap from " + url);
                    return "";
                }

                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream inputStream = null;
                    try {
                        inputStream = entity.getContent();

                        // Creates each folder of the local path in turn, since mkdir makes only
                        // one level at a time.
                        String path_element[] = strFtpDirectoryLastPath.split("/");
                        String develope_path = "/";

                        for (String element:path_element )
                        {
                            develope_path = develope_path + element + "/";
                            File file = new File(develope_path);

                            if(!file.isDirectory())
                            {
                                file.mkdir();
                            }

                        }

                        File file = new File(strFtpDirectoryLastPath, FileName);

                        // Append is false, so a stale cached copy is overwritten, not extended.
                        FileOutputStream fos = new FileOutputStream(file, false);

                        try {
                            byte[] buffer = new byte[1024];
                            int read;

                            // Copies the body in 1024-byte chunks until read returns 0 or less,
                            // which ends the stream.
                            while((read = inputStream.read(buffer)) > 0)
                            {
                                fos.write(buffer, 0, read);
                            }

                            // The drawing text is read back from the cached file into strInkData,
                            // which AnnotationThread then passes to the drawing view.
                            strInkData = ConvertUtilClass.getStringFromTextFile(strFtpDirectoryLastPath, FileName);
                        } finally {
                            fos.close();
                        }
                        inputStream.close();

                    }
                    finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        // Releases the response entity after its stream has been read and closed.
                        entity.consumeContent();
                    }

                }
            }
            catch (IOException e)
            {
                // Every failure aborts the request, logs it and falls through to the empty return,
                // leaving strInkData as the caller set it.
                getRequest.abort();
                Log.w("download", "I/O error while retrieving bitmap from " + url, e);
            }
            catch (IllegalStateException e)
            {
                getRequest.abort();
                Log.w("download", "Incorrect URL: " + url);
            }
            catch (Exception e)
            {
                getRequest.abort();
                Log.w("download", "Error while retrieving bitmap from " + url, e);
            }
            finally
            {
                // The client is closed on every path, including after the early return for a
                // non-200 status.
                if ((client instanceof AndroidHttpClient))
                {
                    ((AndroidHttpClient) client).close();

                }

            }

        }

        // Every path returns an empty string; callers read strInkData instead.
        return "";
    }

    /**
     * Returns the background bitmap, or null on any failure. The FTP path caches the file and
     * decodes it at reduced size; the HTTP path loads it through Glide and waits for it. Both
     * paths block, and Glide's get() may not be called on the main thread, so this is called from
     * AnnotationThread.
     */
    private Bitmap getFtpPCImage(String FileName, String FtpPath) {

        // A missing name yields no bitmap, which AnnotationThread reports as a failed load only in
        // the non-C branch.
        if(FileName == null || FileName.equals(""))
        {
            return null;
        }

        String LocalPath;

        if(AppCommonClass.isSDCardMounted()) {
            LocalPath = mContext.getExternalCacheDir().getAbsolutePath();
        } else {
            LocalPath = mContext.getCacheDir().getAbsolutePath();
        }

        // Same dated-folder derivation as the drawing download. For example ABCDEFGH.jpg maps to
        // /Scan/ABCD/EF/GH/, and names shorter than eight characters throw.
        String strFtpDirectoryFirstPath = FtpPath + FileName.substring(0, 4) + "/" + FileName.substring(4, 6) + "/" + FileName.substring(6, 8) + "/";
        String strFtpDirectoryLastPath = LocalPath + FtpPath + FileName.substring(0, 4) + "/" + FileName.substring(4, 6) + "/" + FileName.substring(6, 8) + "/";

        // A name without an extension gets .jpg, and that full name is then matched against the
        // remote listing.
        if(!FileName.contains("."))
        {
            FileName += ".jpg";
        }

        if( appCommonClass.useFTPImageDownload )
        {

            FtpClientMgr ftpClient = new FtpClientMgr();

            String localPath = strFtpDirectoryLastPath + FileName;

            File loadFile = new File(localPath);

            // The FTP host and port come from the application object, as they do for the drawing
            // download.
            if(ftpClient.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT)))
            {

                if(ftpClient.login("FTP_USER", "FTP_PASSWORD"))
                {
                    ftpClient.setConnectMode(1);
                    ftpClient.cd(strFtpDirectoryFirstPath);
                    FTPFile[] fileList = ftpClient.list();

                    // A failed listing ends the session and returns null, so the caller shows no
                    // background.
                    if (fileList == null) {
                        ftpClient.logout();
                        ftpClient.disconnect();
                        return null;
                    }

                    int fileCount = fileList.length;
                    // Same size-based cache check as the drawing download: fetch only when the
                    // sizes differ, otherwise reuse the cached file.
                    for (int i = 0; i < fileCount; i++) {

                        // PC에서 리스트의 존재하는지 검사한다.
                        if (fileList[i].getName().equals(FileName)) {

                            // PC에서 파일 사이즈와 Local의 파일 사이즈를 Check
                            if (fileList[i].getSize() != loadFile.length()) {
                                // Not Same

                                // File Save
                                if (!ftpClient.get(strFtpDirectoryLastPath, FileName, FtpClientMgr.BINARY_FILE_TYPE)) {
                                    Log.d("FtpDownLoader", "File DownLoad Failed!!");
                                } else {
                                    Log.d("FtpDownLoader", "File DownLoad Success!!");
                                }
                            } else {
                                Log.d("FtpDownLoader", "File is DownLoaded!!");
                            }
                        }
                    }

                    // inSampleSize 2 halves each side. A 4000×3000 image decodes at 2000×1500, a
                    // quarter of the pixels. On OutOfMemoryError it retries at 4, giving 1000×750,
                    // and gives up with null after a second failure.
                    int inSampleSize = 2;
                    Bitmap LoadBitmap = null;

                    BitmapFactory.Options opt = new BitmapFactory.Options();

                    try {
                        opt.inSampleSize = inSampleSize;

                        // decodeFile returns null when the cached file is missing or unreadable,
                        // and that null is what the caller receives.
                        LoadBitmap = BitmapFactory.decodeFile(localPath, opt);
                        Log.d("FtpDownLoader", "Return Bitmap OK !!");

                    }
                    catch (OutOfMemoryError e) {
                        Log.d("FtpDownLoader", "Out of Memory !!");

                        opt.inSampleSize = 4;
                        try{
                            LoadBitmap = BitmapFactory.decodeFile(localPath, opt);
                            Log.d("FtpDownLoader", "Return Bitmap OK !!");
                        }
                        catch (OutOfMemoryError e2) {
                            ftpClient.logout();
                            ftpClient.disconnect();
                            return null;
                        }
                    }

                    // FTP 로그아웃
                    ftpClient.logout();
                    ftpClient.disconnect();

                    // The FTP session is closed before the bitmap is returned, including when
                    // decoding produced null.
                    return LoadBitmap;

                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftpClient.disconnect();
                }
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
            }

            return null;

        }
        else
        {
            String url;

            // Modes S and C read the file from the web server's ImageData folder. Other modes ask
            // RequestPage for the binary by master key, mode and kind, and there the dated folder
            // is not used.
            if ( mMobileYN.equals("S") || mMobileYN.equals("C") ) {

                String path = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
                String FtpUrl = path + strFtpDirectoryFirstPath;

                url = FtpUrl + FileName;
            }
            else {
                url = appCommonClass.getRealURL("RequestPage.aspx") + "?request=TxChartView&requesttype=binary&tag=Q2&masterkey=" + mMasterKey + "&mobileyn=" + mMobileYN + "&kind=" + mKindCode;
            }


            try {
                // Glide loads the URL as a bitmap, and get() blocks until it is ready.
                Bitmap bitmap = Glide.with(mContext)
                        .load(url)
                        .asBitmap()
                        .into(-1, -1)
                        .get();

                return bitmap;
            }
            catch (ExecutionException e) {
                // A failed or interrupted load returns null. Other exceptions are not caught here.
                return null;
            }
            catch (InterruptedException e2) {
                return null;
            }
        }

    }
    /*****************************************************************
     * 스타일러스 연동 끝부분
     *****************************************************************/


    /*****************************************************************
     * 아래부터 녹음파일 처리부분
     *****************************************************************/
    private void checkAudioRecState() {
        // When recording is disabled for the app, the button and timer are hidden, and nothing
        // else changes.
        if(!appCommonClass.isUseAudioRec) {
            btn_Rec.setVisibility(View.GONE);
            txtView_RecTime.setVisibility(View.GONE);
        }
        else {
            btn_Rec.setVisibility(View.VISIBLE);
            txtView_RecTime.setVisibility(View.VISIBLE);

            // While recording, the button shows the stop drawable and the recorder updates the
            // timer label; otherwise the start drawable is shown and the label is cleared.
            if(appCommonClass.isRecording()) {
                // The old background is cleared before the new drawable is set, so the button does
                // not keep the previous state list.
                btn_Rec.setBackgroundDrawable(null);
                btn_Rec.setBackgroundDrawable( mContext.getResources().getDrawable(R.drawable.selector_btn_recstop));
                appCommonClass.audioRecorder.setRecordingTimeView(txtView_RecTime);
                txtView_RecTime.setText("녹음중");
            } else {
                btn_Rec.setBackgroundDrawable(null);
                btn_Rec.setBackgroundDrawable( mContext.getResources().getDrawable(R.drawable.selector_btn_recstart));
                txtView_RecTime.setText("");
            }

        }
    }


    // 녹음 버튼 click eventListener
    View.OnClickListener recCompleteClickListener = new View.OnClickListener() {
        // Toggles recording on the shared recorder. A running recording is saved and flagged on
        // the application object; otherwise a new one starts. The button is then refreshed to the
        // new state.
        @Override
        public void onClick(View arg0) {
            if (appCommonClass.isRecording()) {
                insertAudioRec();
                // Flags on the application object that a recording was saved from this screen.
                appCommonClass.isSavedAudioRec = true;
                txtView_RecTime.setText("");
            }
            else {
                startAudioRecorder();
            }

            checkAudioRecState();
        }
    };

    /**
     * Starts a recording only when none is running, creating the shared recorder first if it is
     * missing.
     */
    private void startAudioRecorder(){
        if (!appCommonClass.isRecording()) {
            if(appCommonClass.audioRecorder == null) {
                appCommonClass.audioRecorder = new AudioRecorder(mContext);
            }
            appCommonClass.audioRecorder.StartRec();
            txtView_RecTime.setText("녹음중");
        }
    }

    /**
     * Saves a running recording and marks the result as RESULT_AUDIO_REC_SAVED. If the screen is
     * then closed with the close button, this result is what the caller receives.
     */
    @Override
    public void insertAudioRec() {

        if( appCommonClass.isRecording() ) {

            appCommonClass.saveAudioRec();

            setResult(AppCommonClass.RESULT_AUDIO_REC_SAVED, intentRecieved);

        }
    }
    /*****************************************************************
     * 위까지 녹음파일 처리부분
     *****************************************************************/

    /*****************************************************************
     * 아래부터 DB처리 부분
     *****************************************************************/
    // 기본 데이터베이스에서 설정되어 있는 값에 검색하여 TabMenu 등등 NavegationForSelectTxData 값 Set.
    private void setTxCaseTab() {

        // The tab request uses the shared parameter builder with tag QD and the same user, doctor
        // and item codes as the list requests.
        String mUrl = appCommonClass.getRealURL("RequestPage.aspx");

        MultipartParams params = getDataJsonArray("TxTreeSelect", "json", "QD", appCommonClass.currentDoctorID, mTreatDoctorId, mTxRealCode, mTxCode);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The response is routed to setTxCaseTab(InputStream), which adds one tab per returned
            // case.
            new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_TXCASETAB, mUrl, params);
        } else {
            new HttpThread().execute(REQUEST_CODE_DATA_TXCASETAB, mUrl, params);
        }

    }

    /**
     * Builds the seven common form fields of a list request. An encoding failure is printed and
     * the partly filled params are still returned and posted.
     */
    private MultipartParams getDataJsonArray(String request, String requestType, String tag, String userId,
                                                               String doctorId, String realCode, String nodeId) {

        MultipartParams params = new MultipartParams();

        try {
            params.addMultipartContent("request", request);
            params.addMultipartContent("requesttype", requestType);
            params.addMultipartContent("tag", tag);
            params.addMultipartContent("userid", userId);
            params.addMultipartContent("doctorid", doctorId);
            params.addMultipartContent("realcode", realCode);
            params.addMultipartContent("nodeid", nodeId);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return params;

    }

    // 첫 로딩시의 ListMaster값 GET.
    private void setSelectMasterList() {

        // Default master list for a new entry: tag QA with the item's realcode and nodeid and no
        // master key.
        String mUrl = appCommonClass.getRealURL("RequestPage.aspx");

        try {
            MultipartParams params = new MultipartParams();
            params.addMultipartContent("request", "TxTreeSelect");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "QA");
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("doctorid", mTreatDoctorId);
            params.addMultipartContent("realcode", mTxRealCode);
            params.addMultipartContent("nodeid", mTxCode);

            // The response goes to setSelectMasterList(InputStream) through
            // REQUEST_CODE_DATA_TXMASTERLIST.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_TXMASTERLIST, mUrl, params);
            } else {
                new HttpThread().execute(REQUEST_CODE_DATA_TXMASTERLIST, mUrl, params);
            }

        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Parses the QA response: Table holds the master rows and Table1 the default price. Result
     * false leaves the screen unchanged, and any exception is printed and ends the parse at that
     * point.
     */
    private void setSelectMasterList(InputStream inputStream) {

        try {

            String strJSONData = ConvertUtilClass.getString(inputStream);

            JSONObject jObject = new JSONObject(strJSONData);

            boolean bResult = jObject.getBoolean("Result");

            if( bResult ) {
                JSONArray jArray = jObject.getJSONArray("Table");
                int iCount = jArray.length();
                // The old adapter is removed only while rows are on screen. An empty Table then
                // leaves the list blank while the previous txSelectMasterList object stays in
                // memory.
                if( lstView_ParentList.getChildCount() > 0 ) {
                    lstView_ParentList.setAdapter(null);
                }

                // With zero rows the previous txSelectMasterList is kept, and no detail request is
                // made.
                if( iCount > 0 ) {
                    txSelectMasterList = new ArrayList<TxSelectMaster>();

                    for( int i = 0; i < iCount; i ++ ) {

                        JSONObject object = jArray.getJSONObject(i);
                        TxSelectMaster txSelectMaster = new TxSelectMaster();
                        // Here C39 comes from the server row. The saved and case parsers put
                        // mTxCode there instead, and it is later sent as nodeid in the detail
                        // request.
                        txSelectMaster.setC39(object.getString("C39"));
                        txSelectMaster.setCnt(object.getString("Cnt"));
                        txSelectMaster.setDetailCode(object.getString("DetailCode"));
                        txSelectMaster.setDetailName(object.getString("DetailName"));
                        txSelectMaster.setMemo(object.getString("Memo"));
                        txSelectMaster.setOrdNo(object.getString("OrdNo"));
                        txSelectMaster.setPrice(object.getString("Price"));
                        txSelectMaster.setTxCode(object.getString("TxCode"));
                        txSelectMaster.setTxName(object.getString("TxName"));
                        txSelectMaster.setValid(object.getString("Valid"));

                        txSelectMasterList.add(txSelectMaster);
                    }
                    // adapter 에 ArrayList 넣는다.
                    txSelectMasterRow = new TxSelectMasterRow( this, R.layout.ct_txselectmasterrow, txSelectMasterList );
                    lstView_ParentList.setAdapter(txSelectMasterRow);

                    // Requests the details of the selected index. If the new list is shorter than
                    // that index, the exception is caught below and the price block is skipped.
                    setSelectDetailList(txSelectMasterList.get(iMasterPosition));
                }

                // Table1 is parsed again from the raw text. A missing Table1 throws, which is
                // caught below after the lists are already shown.
                String strData = new JSONObject(strJSONData).getJSONArray("Table1").toString();
                JSONArray table1 = new JSONArray(strData);

                if(table1.length() > 0) {
                    JSONObject obj = table1.getJSONObject(0);
                    // Fills the price from the first Table1 row and resets rate and discount to 0.
                    // The watcher recomputes after each setText, and the last one (discount 0)
                    // leaves the real price equal to the price: 15000 shows 15000, and 1500.5
                    // shows 1500.
                    edtText_TreatPrice.setText(obj.getString("Price"));
                    edtText_RealPrice.setText(obj.getString("Price"));
                    edtText_Rate.setText("0");
                    edtText_Discount.setText("0");
                }
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        finally {

        }
    }

    // 진찰 내용 ListMaster값 GET.
    private void setSavedSelectMasterList() {

        // Saved master list for update mode: tag QC plus the master key from the launching Intent.
        String mUrl = appCommonClass.getRealURL("RequestPage.aspx");

        try {
            MultipartParams params = new MultipartParams();
            params.addMultipartContent("request", "TxTreeSelect");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "QC");
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("doctorid", mTreatDoctorId);
            params.addMultipartContent("realcode", mTxRealCode);
            params.addMultipartContent("nodeid", mTxCode);
            params.addMultipartContent("masterkey", mMasterKey);

            // The response goes to setSavedSelectMasterList(InputStream) through
            // REQUEST_CODE_DATA_TXMASTERLIST_SAVED.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_TXMASTERLIST_SAVED, mUrl, params);
            } else {
                new HttpThread().execute(REQUEST_CODE_DATA_TXMASTERLIST_SAVED, mUrl, params);
            }

        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {

        }

    }

    /**
     * Parses the QC response for an existing record. Rows carry TxMemo but no Price, and C39 is
     * set to mTxCode, so later detail requests send the item code as nodeid.
     */
    private void setSavedSelectMasterList(InputStream inputStream) {

        try {

            String strJSONData = ConvertUtilClass.getString(inputStream);

            JSONObject jObject = new JSONObject(strJSONData);

            boolean bResult = jObject.getBoolean("Result");

            if( bResult ) {
                JSONArray jArray = jObject.getJSONArray("Table");
                int iCount = jArray.length();
                // The adapter is cleared only when rows are visible, as in the new-entry parser.
                if( lstView_ParentList.getChildCount() > 0 ) {
                    lstView_ParentList.setAdapter(null);
                }

                if( iCount > 0 ) {
                    txSelectMasterList = new ArrayList<TxSelectMaster>();

                    for( int i = 0; i < iCount; i ++ ) {

                        JSONObject object = jArray.getJSONObject(i);
                        TxSelectMaster txSelectMaster = new TxSelectMaster();

                        txSelectMaster.setC39(mTxCode);
                        txSelectMaster.setCnt(object.getString("Cnt"));
                        txSelectMaster.setDetailCode(object.getString("DetailCode"));
                        txSelectMaster.setDetailName(object.getString("DetailName"));
                        txSelectMaster.setMemo(object.getString("Memo"));
                        txSelectMaster.setOrdNo(object.getString("OrdNo"));
                        txSelectMaster.setTxCode(object.getString("TxCode"));
                        txSelectMaster.setTxName(object.getString("TxName"));
                        txSelectMaster.setTxMemo(object.getString("TxMemo"));
                        txSelectMaster.setValid(object.getString("Valid"));
                        txSelectMasterList.add(txSelectMaster);
                    }
                    // adapter 에 ArrayList 넣는다.
                    txSelectMasterRow = new TxSelectMasterRow( this, R.layout.ct_txselectmasterrow, txSelectMasterList );
                    lstView_ParentList.setAdapter(txSelectMasterRow);

                    // Loads the details of the selected row, which is row 0 on first load, so the
                    // sub-list matches the highlighted master.
                    setSelectDetailList(txSelectMasterList.get(iMasterPosition));
                }

                String strData = new JSONObject(strJSONData).getJSONArray("Table1").toString();
                JSONArray table1 = new JSONArray(strData);

                if(table1.length() > 0) {
                    JSONObject obj = table1.getJSONObject(0);
                    // Empty rate or discount values become "0". The watcher recomputes after each
                    // setText, so the displayed real price ends up as the formula's result, not
                    // the RealPrice value written just before. Example: total 10000, rate 10 and
                    // discount 0 show 9000.
                    edtText_TreatPrice.setText(obj.getString("TotalPrice"));
                    edtText_RealPrice.setText(obj.getString("RealPrice"));
                    String rate = obj.getString("Rate").equals("") ? "0" : obj.getString("Rate");
                    edtText_Rate.setText(rate);
                    String dcprice = obj.getString("DCPrice").equals("") ? "0" : obj.getString("DCPrice");
                    edtText_Discount.setText(dcprice);
                }
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        finally {

        }
    }

    // 건강보험 청구 항목 click -> 재검색
    private void setSelectCase(String masterKey, String caseName) {

        // With no tabs there is no case to query, so nothing is sent.
        if (linLayout_Case.getChildCount() <= 0) {
            return;
        }

        // Case request: tag QF with the tapped tab's CaseID sent as masterkey.
        String mUrl = appCommonClass.getRealURL("RequestPage.aspx");

        try {
            MultipartParams params = new MultipartParams();
            params.addMultipartContent("request", "TxTreeSelect");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "QF");
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("doctorid", mTreatDoctorId);
            params.addMultipartContent("realcode", mTxRealCode);
            params.addMultipartContent("nodeid", mTxCode);
            params.addMultipartContent("masterkey", masterKey);

            // The response goes to setSelectCase(InputStream) through
            // REQUEST_CODE_DATA_TXSELECTCASE.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_TXSELECTCASE, mUrl, params);
            } else {
                new HttpThread().execute(REQUEST_CODE_DATA_TXSELECTCASE, mUrl, params);
            }

        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {

        }

    }


    /**
     * Replaces the master list with the rows of the tapped case. The first row's TxMemo, when not
     * empty, replaces the memo text, and the detail list is reloaded for the current index.
     */
    private void setSelectCase(InputStream inputStream) {

        try {

            String strJSONData = ConvertUtilClass.getString(inputStream);

            JSONObject jObject = new JSONObject(strJSONData);

            boolean bResult = jObject.getBoolean("Result");

            if( bResult ) {
                JSONArray jArray = jObject.getJSONArray("Table");
                int iCount = jArray.length();
                if( lstView_ParentList.getChildCount() > 0 ) {
                    lstView_ParentList.setAdapter(null);
                }

                if( iCount > 0 ) {
                    txSelectMasterList = new ArrayList<TxSelectMaster>();

                    for( int i = 0; i < iCount; i ++ ) {

                        JSONObject object = jArray.getJSONObject(i);
                        TxSelectMaster txSelectMaster = new TxSelectMaster();
                        txSelectMaster.setC39(mTxCode);
                        txSelectMaster.setCnt(object.getString("Cnt"));
                        txSelectMaster.setDetailCode(object.getString("DetailCode"));
                        txSelectMaster.setDetailName(object.getString("DetailName"));
                        txSelectMaster.setMemo(object.getString("Memo"));
                        txSelectMaster.setOrdNo(object.getString("OrdNo"));
                        txSelectMaster.setTxCode(object.getString("TxCode"));
                        txSelectMaster.setTxName(object.getString("TxName"));
                        txSelectMaster.setTxMemo(object.getString("TxMemo"));
                        txSelectMaster.setValid(object.getString("Valid"));
                        txSelectMasterList.add(txSelectMaster);
                    }

                    // Only a non-empty TxMemo on the first row changes the memo field; otherwise
                    // the user's text stays.
                    if( txSelectMasterList.get(0).getTxMemo().equals("") ) {
                    }
                    else {
                        edtText_Note.setText(txSelectMasterList.get(0).getTxMemo());
                    }

                    // adapter 에 ArrayList 넣는다.
                    txSelectMasterRow = new TxSelectMasterRow( this, R.layout.ct_txselectmasterrow, txSelectMasterList );
                    lstView_ParentList.setAdapter(txSelectMasterRow);

                    // iMasterPosition is not reset, so the detail request is for the same index in
                    // the new list. A shorter list throws and the catch below skips the prices.
                    setSelectDetailList(txSelectMasterList.get(iMasterPosition));
                }

                String strData = new JSONObject(strJSONData).getJSONArray("Table1").toString();
                JSONArray table1 = new JSONArray(strData);

                if(table1.length() > 0) {
                    JSONObject obj = table1.getJSONObject(0);
                    // Only total and real price are written, and real price comes last, so the
                    // server's real price stays on screen. Rate and discount keep their current
                    // values.
                    edtText_TreatPrice.setText(obj.getString("TotalPrice"));
                    edtText_RealPrice.setText(obj.getString("RealPrice"));
                }
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        finally {

        }
    }

    // adapter 의 ArrayList - selectMasteCode 별로 봐뀌어야 한다.
    // 정확한 표현 selectMasterCode 를 selectMasterName 으로 구분 할때 나오는 리스트.
    private void setSelectDetailList(TxSelectMaster txSelectMaster) {

        // Detail request: tag QB with the master row's TxCode as realcode and its C39 as nodeid.
        String mUrl = appCommonClass.getRealURL("RequestPage.aspx");
        try {
            MultipartParams params = new MultipartParams();
            params.addMultipartContent("request", "TxTreeSelect");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "QB");
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("doctorid", mTreatDoctorId);
            params.addMultipartContent("realcode", txSelectMaster.getTxCode());
            params.addMultipartContent("nodeid", txSelectMaster.getC39());

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The master row travels as the fourth parameter so that the parser can restore
                // the counts already chosen for it.
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_TXDETAILLIST, mUrl, params, txSelectMaster);
            } else {
                new HttpThread().execute(REQUEST_CODE_DATA_TXDETAILLIST, mUrl, params, txSelectMaster);
            }

        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {

        }

    }

    /**
     * Parses the QB response into detail rows. Counts already chosen on the master row replace the
     * server's counts for matching codes.
     */
    private void setSelectDetailList(TxSelectMaster txSelectMaster, InputStream inputStream) {

        try {

            String strJSONData = ConvertUtilClass.getString(inputStream);

            JSONObject jObject = new JSONObject(strJSONData);

            boolean bResult = jObject.getBoolean("Result");

            if( bResult ) {
                JSONArray jArray = jObject.getJSONArray("Table");
                int iCount = jArray.length();
                // Clears the sub-list only when rows are on screen. An empty response leaves the
                // previous details in txSelectDetailList.
                if( lstView_SubList.getChildCount() > 0 ) {
                    lstView_SubList.setAdapter(null);
                }

                if( iCount > 0 ) {
                    txSelectDetailList = new ArrayList<TxSelectDetail>();
                    // DetailCode and DetailName are parallel lists joined by character 127. The
                    // entry at index i of one belongs with the entry at index i of the other.
                    String[] strArrayDetailCode = txSelectMaster.getDetailCode().split(String.valueOf((char)127));
                    String[] strArrayDetailName = txSelectMaster.getDetailName().split(String.valueOf((char)127));
                    int iArrayDetailCount = strArrayDetailCode.length;

                    for( int i = 0; i < iCount; i ++ ) {

                        JSONObject object = jArray.getJSONObject(i);
                        TxSelectDetail txSelectDetail = new TxSelectDetail();
                        txSelectDetail.setCnt(object.getString("Cnt"));
                        txSelectDetail.setTxCode(object.getString("TxCode"));
                        txSelectDetail.setTxName(object.getString("TxName"));
                        txSelectDetail.setValid(object.getString("Valid"));

                        // Example: codes D1 and D2 with names x(1) and y(3). The row D2 gets count
                        // 3 from getCnt. Fewer names than codes throws on the missing index and is
                        // caught below.
                        for (int index = 0; index < iArrayDetailCount; index++) {
                            if (txSelectDetail.getTxCode().equals(strArrayDetailCode[index])) {
                                txSelectDetail.setCnt(getCnt(strArrayDetailName[index]));
                            }
                        }

                        txSelectDetailList.add(txSelectDetail);
                    }
                    // adapter 에 ArrayList 넣는다.
                    txSelectDetailRow = new TxSelectDetailRow( this, R.layout.ct_txselectdetailrow, txSelectDetailList );
                    lstView_SubList.setAdapter(txSelectDetailRow);

                    // The summary is rebuilt only after a non-empty detail response.
                    setMakeInputString();
                }
            }
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
        finally {

        }

    }

    /**
     * Returns the text between the last "(" and the last ")": "x(12)" gives "12". An empty name
     * gives "", and a name without parentheses throws StringIndexOutOfBoundsException.
     */
    private String getCnt(String strName) {

        if( strName.equals("") ) {
            return "";
        } else {
            if( strName.equals(null) ) {
                return null;
            } else {
                int startPos = strName.lastIndexOf("(");
                int endPos = strName.lastIndexOf(")");

                return strName.substring(startPos + 1, endPos);
            }
        }
    }

    /**
     * Save chain without a drawing: an A1 header post returns the new master key in Message, then
     * one A6 post per item, then A3 with the teeth. The first row of A3's Table goes into the
     * result Intent. Any Result false shows the server's message and returns false.
     */
    @Override
    public boolean insertTxSelect(ArrayList<TxSelectMaster> ArrayListItems, String strTeeth, String entMemo) {

        // Rejects an empty list with a dialog. The save buttons always pass at least the main
        // item.
        if ( ArrayListItems.size() <= 0 ) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("저장 실패");
            builder.setMessage("입력된 Tx 정보가 없습니다.");

            builder.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            builder.show();

            return false;

        }

        try {
            MultipartParams params = new MultipartParams();

            String mUrl = appCommonClass.getRealURL("RequestPage.aspx");
            params.addMultipartContent("request", "TxChartViewInsertTx");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "A1");
            params.addMultipartContent("patientid", mPatientID);
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("doctorid", mTreatDoctorId);
            params.addMultipartContent("assistid", mAssistId);
            params.addMultipartContent("kind", mKindCode);
            params.addMultipartContent("txkey", mTxKey);
            params.addMultipartContent("levelkey", mTxCode);
            // The memo sent is the editor's current text, not the entMemo argument.
            params.addMultipartContent("memo", edtText_Note.getText().toString());

            // Each post blocks until the server answers, so this runs off the UI thread only when
            // the caller does.
            InputStream is = MultipartPost.executeMultipartPost(params, mUrl);

            String strJSONBuffer = ConvertUtilClass.getString(is);

            if (strJSONBuffer == "")
                return false;

            // A response that is not JSON throws JSONException, which the catch below turns into
            // false without a dialog.
            final JSONObject jObjectMaster = new JSONObject(strJSONBuffer);

            // Result 값
            boolean bResult = jObjectMaster.getBoolean("Result");

            // 에러값이 날 경우, 팝업 메세지 생성
            if ( bResult ) {

                // Message 값
                mMasterKey = jObjectMaster.getString("Message");

                // Result 값이 return 되었을 경우
                for (TxSelectMaster temp : ArrayListItems) {
                    // Every item row sends the same screen-level price, treatment price, rate and
                    // discount; the item's own Price value is not sent.
                    params = new MultipartParams();
                    mUrl = appCommonClass.getRealURL("RequestPage.aspx");
                    params.addMultipartContent("request", "TxChartViewInsertTx");
                    params.addMultipartContent("requesttype", "json");
                    params.addMultipartContent("tag", "A6");
                    params.addMultipartContent("patientid", mPatientID);
                    params.addMultipartContent("userid", appCommonClass.currentDoctorID);
                    params.addMultipartContent("doctorid", mTreatDoctorId);
                    params.addMultipartContent("masterkey", mMasterKey);
                    params.addMultipartContent("medicalno", temp.getTxCode());
                    params.addMultipartContent("medicalname", temp.getTxName());
                    // The count is sent as text, so the rounding done in the bitmap overloads is
                    // not applied here.
                    params.addMultipartContent("count", temp.getCnt());
                    params.addMultipartContent("selectionno", temp.getDetailCode());
                    params.addMultipartContent("selectionname", temp.getDetailName());
                    params.addMultipartContent("memo", temp.getMemo());
                    params.addMultipartContent("price", edtText_RealPrice.getText().toString());
                    params.addMultipartContent("treatprice", edtText_TreatPrice.getText().toString());
                    params.addMultipartContent("rate", edtText_Rate.getText().toString());
                    params.addMultipartContent("dcprice", edtText_Discount.getText().toString());

                    is = MultipartPost.executeMultipartPost(params, mUrl);

                    strJSONBuffer = ConvertUtilClass.getString(is);

                    if (strJSONBuffer == "")
                        return false;

                    final JSONObject jObject = new JSONObject(strJSONBuffer);

                    // Result 값
                    bResult = jObject.getBoolean("Result");

                    // 에러값이 날 경우, 팝업 메세지 생성
                    if (bResult) {

                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        builder.setTitle("경고");
                        builder.setMessage(jObject.getString("Message"));

                        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        builder.show();

                        return false;

                    }

                }

                // A3 runs after all item rows are accepted. It stores the teeth under the new
                // master key and returns the summary row.
                params = new MultipartParams();
                mUrl = appCommonClass.getRealURL("RequestPage.aspx");
                params.addMultipartContent("request", "TxChartViewInsertTx");
                params.addMultipartContent("requesttype", "json");
                params.addMultipartContent("tag", "A3");
                params.addMultipartContent("teeth", strTeeth);
                params.addMultipartContent("userid", appCommonClass.currentDoctorID);
                params.addMultipartContent("doctorid", mTreatDoctorId);
                params.addMultipartContent("patientid", mPatientID);
                params.addMultipartContent("masterkey", mMasterKey);

                is = MultipartPost.executeMultipartPost(params, mUrl);

                strJSONBuffer = ConvertUtilClass.getString(is);

                if (strJSONBuffer == "")
                    return false;

                final JSONObject jObject = new JSONObject(strJSONBuffer);

                // Result 값
                bResult = jObject.getBoolean("Result");

                // 에러값이 날 경우, 팝업 메세지 생성
                if (bResult) {

                    // Only the first Table row is used, and every listed field must exist or
                    // getString throws and the save reports false.
                    JSONArray jArray = jObject.getJSONArray("Table");

                    JSONObject object = jArray.getJSONObject(0);

                    intentRecieved.putExtra("MDate", object.getString("MDate"));
                    intentRecieved.putExtra("KindName", object.getString("KindName"));
                    intentRecieved.putExtra("RealKindName", object.getString("RealKindName"));
                    intentRecieved.putExtra("KindNo", object.getString("KindNo"));
                    intentRecieved.putExtra("Tooth", object.getString("Tooth"));
                    intentRecieved.putExtra("MedicalName", object.getString("MedicalName"));
                    intentRecieved.putExtra("MedicalNo", object.getString("MedicalNo"));
                    intentRecieved.putExtra("Doctor", object.getString("Doctor"));
                    intentRecieved.putExtra("DoctorNo", object.getString("DoctorNo"));
                    intentRecieved.putExtra("Price", object.getString("Price"));
                    intentRecieved.putExtra("OrdNo", object.getString("OrdNo"));
                    intentRecieved.putExtra("ImageKey", object.getString("ImageKey"));
                    intentRecieved.putExtra("EtcMemos", object.getString("EtcMemos"));
                    intentRecieved.putExtra("TxSelectNos", object.getString("TxSelectNos"));
                    intentRecieved.putExtra("TxSelectNames", object.getString("TxSelectNames"));
                    intentRecieved.putExtra("TxCount", object.getString("TxCount"));
                    intentRecieved.putExtra("MasterKey", object.getString("MasterKey"));
                    intentRecieved.putExtra("XRayYN", object.getString("XRayYN"));
                    intentRecieved.putExtra("ImportantYN", object.getString("ImportantYN"));
                    intentRecieved.putExtra("LastShow", object.getString("LastShow"));
                    intentRecieved.putExtra("DetailKey", object.getString("DetailKey"));
                    intentRecieved.putExtra("Height", object.getString("Height"));
                    intentRecieved.putExtra("ImgYN", object.getString("ImgYN"));
                    intentRecieved.putExtra("MobileYN", object.getString("MobileYN"));
                    intentRecieved.putExtra("ImageFtpName", object.getString("ImageFtpName"));
                    // Tells the caller which save button was used.
                    intentRecieved.putExtra("finish", bSaveClose);

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setTitle("경고");
                    builder.setMessage(jObject.getString("Message"));

                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    builder.show();

                    return false;

                }

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("경고");
                builder.setMessage(jObjectMaster.getString("Message"));

                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                builder.show();

                return false;

            }

            // Reached only after the header, every item row and the teeth post have all returned
            // Result true.
            return true;

        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }  finally {

        }

        // Reached after an exception. No dialog is shown; the error is only printed.
        return false;

    }



    /**
     * Save chain used by DataSaveThread for new entries. It runs on the background thread, so its
     * dialogs are posted with runOnUiThread. With a bitmap it first uploads the capture, the
     * thumbnail and the annotation; then it posts the header, the item rows and the teeth like the
     * overload above.
     */
    public boolean insertTxSelect(ArrayList<TxSelectMaster> ArrayListItems, String strTeeth, String entMemo, Bitmap BitmapObject) {

        String mImageFtpName = "";
        String strThumbnailFileName = "";
        String mAnnotationData = "";
        String strFileName = "";

        // Same empty-list guard as the non-bitmap overload. The save buttons never hit it because
        // they always add the main item.
        if ( ArrayListItems.size() <= 0 ) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("저장 실패");
            builder.setMessage("입력된 Tx 정보가 없습니다.");

            builder.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            runOnUiThread(builder::show);

            return false;

        }

        try {

            // Uploads happen only when something was captured. Each upload that returns null stops
            // the save and leaves a message for onPostExecute to show.
            if (BitmapObject != null) {

                // The full image and the thumbnail are the same bitmap saved under two names; the
                // second carries the _Thumbnail suffix.
                mImageFtpName = uploadFtpImage("", BitmapObject, appCommonClass.useFTPImageDownload);

                if (mImageFtpName == null) {
                    mSaveErrorMessage = "FTP File 저장 실패. Capture 이미지 저장에 실패했습니다.  [ insertPaintDatas ]";
                    return false;
                }

                strThumbnailFileName = uploadFtpImage("_Thumbnail", BitmapObject, appCommonClass.useFTPImageDownload);

                if (strThumbnailFileName == null) {
                    mSaveErrorMessage = "FTP File 저장 실패. Thumbnail 이미지 저장에 실패했습니다.  [ insertPaintDatas ]";
                    return false;
                }

                // The drawing's current data is uploaded as a .spd annotation under a new
                // timestamped name.
                mAnnotationData = mSPenDrawingView.getDrawData();

                strFileName = uploadFtpAnnotation(getImageFileName() + "_Annotation", "/Scan/", appCommonClass.useFTPImageDownload, mAnnotationData);

                if (strFileName == null) {
                    mSaveErrorMessage = "FTP File 저장 실패. Annotation 저장에 실패했습니다.  [ insertPaintDatas ]";
                    return false;
                }
            }

            MultipartParams params = new MultipartParams();

            String mUrl = appCommonClass.getRealURL("RequestPage.aspx");
            params.addMultipartContent("request", "TxChartViewInsertTx");
            params.addMultipartContent("requesttype", "json");

            // A1 is sent when FTP already holds the files or nothing was drawn. A10 is sent when
            // the file bytes travel inside this request.
            if ( appCommonClass.useFTPImageDownload || BitmapObject == null ) {
                params.addMultipartContent("tag", "A1");
            } else {
                params.addMultipartContent("tag", "A10");
            }

            if (BitmapObject != null) {
                // An insert with a drawing always sends savegubun C.
                params.addMultipartContent("savegubun", "C");
                params.addMultipartContent("filterkindno", "2000");
                params.addMultipartContent("imageftpname", mImageFtpName);
                params.addMultipartContent("thumbnailfilename", strThumbnailFileName);
                params.addMultipartContent("annotationfilename", strFileName);


                if (!appCommonClass.useFTPImageDownload) {
                    // Without FTP, the same capture bytes go as both predata and viewerdata, and
                    // the annotation bytes as annData.
                    params.addMultipartContent("predata", ConvertUtilClass.getByteArray(BitmapObject));
                    params.addMultipartContent("viewerdata", ConvertUtilClass.getByteArray(BitmapObject));
                    params.addMultipartContent("annData", saveAnnotationFile(strFileName));
                }

                // Sent as width,height of the capture, for example 1200,800.
                params.addMultipartContent("thumbnailsize", (BitmapObject.getWidth()) + "," + (BitmapObject.getHeight()));

            }

            params.addMultipartContent("teethvisible", "Y");
            params.addMultipartContent("usebackgroudline", mBolUseBackgroudLine ? "Y" : "N");
            params.addMultipartContent("patientid", mPatientID);
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("doctorid", mTreatDoctorId);
            params.addMultipartContent("assistid", mAssistId);
            params.addMultipartContent("kind", mKindCode);
            params.addMultipartContent("txkey", mTxKey);
            params.addMultipartContent("levelkey", mTxCode);
            params.addMultipartContent("memo", edtText_Note.getText().toString());

            InputStream is = MultipartPost.executeMultipartPost(params, mUrl);

            String strJSONBuffer = ConvertUtilClass.getString(is);

            if (strJSONBuffer == "")
                return false;

            final JSONObject jObjectMaster = new JSONObject(strJSONBuffer);

            // Result 값
            boolean bResult = jObjectMaster.getBoolean("Result");

            // 에러값이 날 경우, 팝업 메세지 생성
            if ( bResult ) {

                // Message 값
                mMasterKey = jObjectMaster.getString("Message");

                // Result 값이 return 되었을 경우
                for (TxSelectMaster temp : ArrayListItems) {
                    params = new MultipartParams();
                    mUrl = appCommonClass.getRealURL("RequestPage.aspx");
                    params.addMultipartContent("request", "TxChartViewInsertTx");
                    params.addMultipartContent("requesttype", "json");
                    params.addMultipartContent("tag", "A6");
                    params.addMultipartContent("patientid", mPatientID);
                    params.addMultipartContent("userid", appCommonClass.currentDoctorID);
                    params.addMultipartContent("doctorid", mTreatDoctorId);
                    params.addMultipartContent("masterkey", mMasterKey);
                    params.addMultipartContent("medicalno", temp.getTxCode());
                    params.addMultipartContent("medicalname", temp.getTxName());

                    // Counts with a decimal point are rounded half up before sending: 1.5 becomes
                    // 2, 2.4 becomes 2, and 2.0 becomes 2. Counts without a decimal point are sent
                    // unchanged.
                    if ( temp.getCnt().contains(".")) {
                        long count = Math.round(Double.valueOf(temp.getCnt()));
                        params.addMultipartContent("count", String.valueOf(count));
                    } else {
                        params.addMultipartContent("count", temp.getCnt());
                    }

                    params.addMultipartContent("selectionno", temp.getDetailCode());
                    params.addMultipartContent("selectionname", temp.getDetailName());
                    params.addMultipartContent("memo", temp.getMemo());
                    params.addMultipartContent("price", edtText_RealPrice.getText().toString());
                    params.addMultipartContent("treatprice", edtText_TreatPrice.getText().toString());
                    params.addMultipartContent("rate", edtText_Rate.getText().toString());
                    params.addMultipartContent("dcprice", edtText_Discount.getText().toString());

                    is = MultipartPost.executeMultipartPost(params, mUrl);

                    strJSONBuffer = ConvertUtilClass.getString(is);

                    if (strJSONBuffer == "")
                        return false;

                    final JSONObject jObject = new JSONObject(strJSONBuffer);

                    // Result 값
                    bResult = jObject.getBoolean("Result");

                    // 에러값이 날 경우, 팝업 메세지 생성
                    if (bResult) {

                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        builder.setTitle("경고");
                        builder.setMessage(jObject.getString("Message"));

                        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        // Posted to the UI thread because this method runs inside doInBackground.
                        runOnUiThread(builder::show);

                        return false;

                    }

                }

                params = new MultipartParams();
                mUrl = appCommonClass.getRealURL("RequestPage.aspx");
                params.addMultipartContent("request", "TxChartViewInsertTx");
                params.addMultipartContent("requesttype", "json");
                params.addMultipartContent("tag", "A3");
                params.addMultipartContent("teeth", strTeeth);
                params.addMultipartContent("userid", appCommonClass.currentDoctorID);
                params.addMultipartContent("doctorid", mTreatDoctorId);
                params.addMultipartContent("patientid", mPatientID);
                params.addMultipartContent("masterkey", mMasterKey);

                is = MultipartPost.executeMultipartPost(params, mUrl);

                strJSONBuffer = ConvertUtilClass.getString(is);

                if (strJSONBuffer == "")
                    return false;

                final JSONObject jObject = new JSONObject(strJSONBuffer);

                // Result 값
                bResult = jObject.getBoolean("Result");

                // 에러값이 날 경우, 팝업 메세지 생성
                if (bResult) {

                    // As in the non-bitmap insert, the first Table row from A3 fills the result
                    // Intent.
                    JSONArray jArray = jObject.getJSONArray("Table");

                    JSONObject object = jArray.getJSONObject(0);

                    intentRecieved.putExtra("MDate", object.getString("MDate"));
                    intentRecieved.putExtra("KindName", object.getString("KindName"));
                    intentRecieved.putExtra("RealKindName", object.getString("RealKindName"));
                    intentRecieved.putExtra("KindNo", object.getString("KindNo"));
                    intentRecieved.putExtra("Tooth", object.getString("Tooth"));
                    intentRecieved.putExtra("MedicalName", object.getString("MedicalName"));
                    intentRecieved.putExtra("MedicalNo", object.getString("MedicalNo"));
                    intentRecieved.putExtra("Doctor", object.getString("Doctor"));
                    intentRecieved.putExtra("DoctorNo", object.getString("DoctorNo"));
                    intentRecieved.putExtra("Price", object.getString("Price"));
                    intentRecieved.putExtra("OrdNo", object.getString("OrdNo"));
                    intentRecieved.putExtra("ImageKey", object.getString("ImageKey"));
                    intentRecieved.putExtra("EtcMemos", object.getString("EtcMemos"));
                    intentRecieved.putExtra("TxSelectNos", object.getString("TxSelectNos"));
                    intentRecieved.putExtra("TxSelectNames", object.getString("TxSelectNames"));
                    intentRecieved.putExtra("TxCount", object.getString("TxCount"));
                    intentRecieved.putExtra("MasterKey", object.getString("MasterKey"));
                    intentRecieved.putExtra("XRayYN", object.getString("XRayYN"));
                    intentRecieved.putExtra("ImportantYN", object.getString("ImportantYN"));
                    intentRecieved.putExtra("LastShow", object.getString("LastShow"));
                    intentRecieved.putExtra("DetailKey", object.getString("DetailKey"));
                    intentRecieved.putExtra("Height", object.getString("Height"));
                    intentRecieved.putExtra("ImgYN", object.getString("ImgYN"));
                    intentRecieved.putExtra("MobileYN", object.getString("MobileYN"));
                    intentRecieved.putExtra("ImageFtpName", object.getString("ImageFtpName"));
                    // The finish extra records which save button was used.
                    intentRecieved.putExtra("finish", bSaveClose);

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setTitle("경고");
                    builder.setMessage(jObject.getString("Message"));

                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    runOnUiThread(builder::show);

                    return false;

                }

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("경고");
                builder.setMessage(jObjectMaster.getString("Message"));

                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                runOnUiThread(builder::show);

                return false;

            }

            // True makes DataSaveThread set RESULT_OK and close the screen.
            return true;

        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }  finally {

        }

        // Exceptions end up here as false. mSaveErrorMessage is not set, so onPostExecute shows no
        // dialog.
        return false;

    }

    /**
     * Update chain without a drawing: U2 posts the header against the old master key and gets a
     * new key in Message. Then come A6 rows under the new key, U18 with both keys, and A3 with the
     * teeth. The result Intent is filled from A3's first row.
     */
    @Override
    public boolean updateTxSelect(ArrayList<TxSelectMaster> ArrayListItems, String strTeeth, String entMemo, String strMasterKey) {

        // Same empty-list guard as the insert overloads.
        if ( ArrayListItems.size() <= 0 ) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("저장 실패");
            builder.setMessage("입력된 Tx 정보가 없습니다.");

            builder.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            builder.show();

            return false;

        }

        try {

            MultipartParams params = new MultipartParams();

            String mUrl = appCommonClass.getRealURL("RequestPage.aspx");
            params.addMultipartContent("request", "TxChartViewInsertTx");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "U2");
            params.addMultipartContent("patientid", mPatientID);
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("doctorid", mTreatDoctorId);
            params.addMultipartContent("assistid", mAssistId);
            // The header is sent against the key passed in, which is the record being replaced.
            params.addMultipartContent("masterkey", strMasterKey);
            params.addMultipartContent("memo", edtText_Note.getText().toString());

            InputStream is = MultipartPost.executeMultipartPost(params, mUrl);

            String strJSONBuffer = ConvertUtilClass.getString(is);

            if (strJSONBuffer == "")
                return false;

            JSONObject jObjectMaster = new JSONObject(strJSONBuffer);

            // Result 값
            boolean bResult = jObjectMaster.getBoolean("Result");

            // 에러값이 날 경우, 팝업 메세지 생성
            if ( bResult ) {

                // Message 값
                mMasterKey = jObjectMaster.getString("Message");

                // Result 값이 return 되었을 경우
                for (TxSelectMaster temp : ArrayListItems) {
                    params = new MultipartParams();
                    mUrl = appCommonClass.getRealURL("RequestPage.aspx");
                    params.addMultipartContent("request", "TxChartViewInsertTx");
                    params.addMultipartContent("requesttype", "json");
                    params.addMultipartContent("tag", "A6");
                    params.addMultipartContent("patientid", mPatientID);
                    params.addMultipartContent("userid", appCommonClass.currentDoctorID);
                    params.addMultipartContent("doctorid", mTreatDoctorId);
                    params.addMultipartContent("masterkey", mMasterKey);
                    params.addMultipartContent("medicalno", temp.getTxCode());
                    params.addMultipartContent("medicalname", temp.getTxName());
                    // Integer.valueOf rejects decimal counts: "1.5" throws NumberFormatException,
                    // which is caught below and returns false.
                    params.addMultipartContent("count", String.valueOf(Integer.valueOf(temp.getCnt())));
                    params.addMultipartContent("selectionno", temp.getDetailCode());
                    params.addMultipartContent("selectionname", temp.getDetailName());
                    params.addMultipartContent("memo", temp.getMemo());
                    params.addMultipartContent("price", edtText_RealPrice.getText().toString());
                    params.addMultipartContent("treatprice", edtText_TreatPrice.getText().toString());
                    params.addMultipartContent("rate", edtText_Rate.getText().toString());
                    params.addMultipartContent("dcprice", edtText_Discount.getText().toString());

                    is = MultipartPost.executeMultipartPost(params, mUrl);

                    strJSONBuffer = ConvertUtilClass.getString(is);

                    if (strJSONBuffer == "")
                        return false;

                    JSONObject jObject = new JSONObject(strJSONBuffer);

                    // Result 값
                    boolean Result = jObject.getBoolean("Result");

                    // 에러값이 날 경우, 팝업 메세지 생성
                    if (Result) {

                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        builder.setTitle("경고");
                        builder.setMessage(jObject.getString("Message"));

                        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        builder.show();

                        return false;

                    }

                }

                params = new MultipartParams();
                mUrl = appCommonClass.getRealURL("RequestPage.aspx");
                params.addMultipartContent("request", "TxChartViewInsertTx");
                params.addMultipartContent("requesttype", "json");
                // U18 sends both the old and the new key after the item rows are saved.
                params.addMultipartContent("tag", "U18");
                params.addMultipartContent("oldmasterkey", strMasterKey);
                params.addMultipartContent("masterkey", mMasterKey);

                is = MultipartPost.executeMultipartPost(params, mUrl);

                strJSONBuffer = ConvertUtilClass.getString(is);

                if (strJSONBuffer == "")
                    return false;

                jObjectMaster = new JSONObject(strJSONBuffer);

                // Result 값
                bResult = jObjectMaster.getBoolean("Result");

                // 에러값이 날 경우, 팝업 메세지 생성
                if (bResult) {
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setTitle("경고");
                    builder.setMessage(jObjectMaster.getString("Message"));

                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    // Posted to the UI thread for display.
                    runOnUiThread(builder::show);

                    return false;

                }

                params = new MultipartParams();
                mUrl = appCommonClass.getRealURL("RequestPage.aspx");
                params.addMultipartContent("request", "TxChartViewInsertTx");
                params.addMultipartContent("requesttype", "json");
                params.addMultipartContent("tag", "A3");
                params.addMultipartContent("teeth", strTeeth);
                params.addMultipartContent("userid", appCommonClass.currentDoctorID);
                params.addMultipartContent("doctorid", mTreatDoctorId);
                params.addMultipartContent("patientid", mPatientID);

                // A3 uses the new key, so the returned summary row describes the replacement
                // record.
                params.addMultipartContent("masterkey", mMasterKey);

                is = MultipartPost.executeMultipartPost(params, mUrl);

                strJSONBuffer = ConvertUtilClass.getString(is);

                if (strJSONBuffer == "")
                    return false;

                final JSONObject jObject = new JSONObject(strJSONBuffer);

                // Result 값
                bResult = jObject.getBoolean("Result");

                // 에러값이 날 경우, 팝업 메세지 생성
                if (bResult) {

                    JSONArray jArray = jObject.getJSONArray("Table");

                    JSONObject object = jArray.getJSONObject(0);

                    intentRecieved.putExtra("MDate", object.getString("MDate"));
                    intentRecieved.putExtra("KindName", object.getString("KindName"));
                    intentRecieved.putExtra("RealKindName", object.getString("RealKindName"));
                    intentRecieved.putExtra("KindNo", object.getString("KindNo"));
                    intentRecieved.putExtra("Tooth", object.getString("Tooth"));
                    intentRecieved.putExtra("MedicalName", object.getString("MedicalName"));
                    intentRecieved.putExtra("MedicalNo", object.getString("MedicalNo"));
                    intentRecieved.putExtra("Doctor", object.getString("Doctor"));
                    intentRecieved.putExtra("DoctorNo", object.getString("DoctorNo"));
                    intentRecieved.putExtra("Price", object.getString("Price"));
                    intentRecieved.putExtra("OrdNo", object.getString("OrdNo"));
                    intentRecieved.putExtra("ImageKey", object.getString("ImageKey"));
                    intentRecieved.putExtra("EtcMemos", object.getString("EtcMemos"));
                    intentRecieved.putExtra("TxSelectNos", object.getString("TxSelectNos"));
                    intentRecieved.putExtra("TxSelectNames", object.getString("TxSelectNames"));
                    intentRecieved.putExtra("TxCount", object.getString("TxCount"));
                    intentRecieved.putExtra("MasterKey", object.getString("MasterKey"));
                    intentRecieved.putExtra("XRayYN", object.getString("XRayYN"));
                    intentRecieved.putExtra("ImportantYN", object.getString("ImportantYN"));
                    intentRecieved.putExtra("LastShow", object.getString("LastShow"));
                    intentRecieved.putExtra("DetailKey", object.getString("DetailKey"));
                    intentRecieved.putExtra("Height", object.getString("Height"));
                    intentRecieved.putExtra("ImgYN", object.getString("ImgYN"));
                    intentRecieved.putExtra("MobileYN", object.getString("MobileYN"));
                    intentRecieved.putExtra("ImageFtpName", object.getString("ImageFtpName"));
                    // The finish extra records which save button was used.
                    intentRecieved.putExtra("finish", bSaveClose);

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setTitle("경고");
                    builder.setMessage(jObject.getString("Message"));

                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    builder.show();

                    return false;

                }

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("경고");
                builder.setMessage(jObjectMaster.getString("Message"));

                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                builder.show();

                return false;

            }

            // True only after U2, every A6 row, U18 and A3 all returned Result true.
            return true;

        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }  finally {

        }

        return false;

    }

    /**
     * Update chain used by DataSaveThread. It uploads the capture files like the bitmap insert,
     * posts U2 or U10 against the old key, then A6 rows under the new key and A3 with the teeth.
     * Unlike the overload above, no U18 request is made. The bitmap is recycled right after the
     * header post.
     */
    public boolean updateTxSelect(ArrayList<TxSelectMaster> ArrayListItems, String strTeeth, String entMemo, String strMasterKey, Bitmap BitmapObject) {

        String strFileName = "";
        String mAnnotationData = "";
        String strThumbnailFileName = "";
        String mImageFtpName = "";

        if ( ArrayListItems.size() <= 0 ) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("저장 실패");
            builder.setMessage("입력된 Tx 정보가 없습니다.");

            builder.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            runOnUiThread(builder::show);

            return false;

        }

        try {

            // Uploads run only when a capture exists. A failed upload stops the save with a
            // message for onPostExecute.
            if (BitmapObject != null) {

                mImageFtpName = uploadFtpImage("", BitmapObject, appCommonClass.useFTPImageDownload);

                if (mImageFtpName == null) {
                    mSaveErrorMessage = "FTP File 저장 실패. Capture 이미지 저장에 실패했습니다.  [ insertPaintDatas ]";
                    return false;
                }

                strThumbnailFileName = uploadFtpImage("_Thumbnail", BitmapObject, appCommonClass.useFTPImageDownload);

                if (strThumbnailFileName == null) {
                    mSaveErrorMessage = "FTP File 저장 실패. Thumbnail 이미지 저장에 실패했습니다.  [ insertPaintDatas ]";
                    return false;
                }

                mAnnotationData = mSPenDrawingView.getDrawData();

                strFileName = uploadFtpAnnotation(getImageFileName() + "_Annotation", "/Scan/", appCommonClass.useFTPImageDownload, mAnnotationData);

                if (strFileName == null) {
                    mSaveErrorMessage = "FTP File 저장 실패. Annotation 저장에 실패했습니다.  [ insertPaintDatas ]";
                    return false;
                }
            }

            MultipartParams params = new MultipartParams();

            String mUrl = appCommonClass.getRealURL("RequestPage.aspx");
            params.addMultipartContent("request", "TxChartViewInsertTx");
            params.addMultipartContent("requesttype", "json");

            // U2 is sent when FTP holds the files or nothing was captured. U10 is sent when the
            // file bytes are embedded in the request.
            if ( appCommonClass.useFTPImageDownload || BitmapObject == null ) {
                params.addMultipartContent("tag", "U2");
            } else {
                params.addMultipartContent("tag", "U10");
            }

            if (BitmapObject != null) {

                // Saving a drawing switches the mode to C, so savegubun below is C whenever a
                // bitmap is sent and the current mode otherwise.
                mMobileYN = "C";
                params.addMultipartContent("filterkindno", "2000");
                params.addMultipartContent("imageftpname", mImageFtpName);
                params.addMultipartContent("thumbnailfilename", strThumbnailFileName);
                params.addMultipartContent("annotationfilename", strFileName);

                // Without FTP the capture and annotation bytes are embedded in the header request.
                if (!appCommonClass.useFTPImageDownload) {
                    params.addMultipartContent("predata", ConvertUtilClass.getByteArray(BitmapObject));
                    params.addMultipartContent("viewerdata", ConvertUtilClass.getByteArray(BitmapObject));
                    params.addMultipartContent("annData", saveAnnotationFile(strFileName));
                }

                params.addMultipartContent("thumbnailsize", (BitmapObject.getWidth()) + "," + (BitmapObject.getHeight()));

            }

            params.addMultipartContent("savegubun", mMobileYN);

            params.addMultipartContent("teethvisible", "Y");
            params.addMultipartContent("usebackgroudline", mBolUseBackgroudLine ? "Y" : "N");
            params.addMultipartContent("patientid", mPatientID);
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("doctorid", mTreatDoctorId);
            params.addMultipartContent("assistid", mAssistId);
            params.addMultipartContent("masterkey", strMasterKey);
            params.addMultipartContent("memo", edtText_Note.getText().toString());

            // Sent only when a background image exists, so the server keeps the link to the
            // original picture.
            if ( !mSpenOriginalFileName.equals("")) {
                params.addMultipartContent("originalftpname", mSpenOriginalFileName);
            }

            InputStream is = MultipartPost.executeMultipartPost(params, mUrl);

            // The capture is recycled once the header post has returned, so the bitmap cannot be
            // used after this point.
            if ( BitmapObject != null ) {
                BitmapObject.recycle();
            }

            String strJSONBuffer = ConvertUtilClass.getString(is);

            if (strJSONBuffer == "")
                return false;

            JSONObject jObjectMaster = new JSONObject(strJSONBuffer);

            // Result 값
            boolean bResult = jObjectMaster.getBoolean("Result");

            // 에러값이 날 경우, 팝업 메세지 생성
            if ( bResult ) {

                // Message 값
                mMasterKey = jObjectMaster.getString("Message");

                // Result 값이 return 되었을 경우
                for (TxSelectMaster temp : ArrayListItems) {
                    params = new MultipartParams();
                    mUrl = appCommonClass.getRealURL("RequestPage.aspx");
                    params.addMultipartContent("request", "TxChartViewInsertTx");
                    params.addMultipartContent("requesttype", "json");
                    params.addMultipartContent("tag", "A6");
                    params.addMultipartContent("patientid", mPatientID);
                    params.addMultipartContent("userid", appCommonClass.currentDoctorID);
                    params.addMultipartContent("doctorid", mTreatDoctorId);
                    params.addMultipartContent("masterkey", mMasterKey);
                    params.addMultipartContent("medicalno", temp.getTxCode());
                    params.addMultipartContent("medicalname", temp.getTxName());

                    // Same half-up rounding as the bitmap insert: 1.5 becomes 2 and 2.0 becomes 2.
                    if ( temp.getCnt().contains(".")) {
                        long count = Math.round(Double.valueOf(temp.getCnt()));
                        params.addMultipartContent("count", String.valueOf(count));
                    } else {
                        params.addMultipartContent("count", temp.getCnt());
                    }

                    params.addMultipartContent("selectionno", temp.getDetailCode());
                    params.addMultipartContent("selectionname", temp.getDetailName());
                    params.addMultipartContent("memo", temp.getMemo());
                    params.addMultipartContent("price", edtText_RealPrice.getText().toString());
                    params.addMultipartContent("treatprice", edtText_TreatPrice.getText().toString());
                    params.addMultipartContent("rate", edtText_Rate.getText().toString());
                    params.addMultipartContent("dcprice", edtText_Discount.getText().toString());

                    is = MultipartPost.executeMultipartPost(params, mUrl);

                    strJSONBuffer = ConvertUtilClass.getString(is);

                    if (strJSONBuffer == "")
                        return false;

                    JSONObject jObject = new JSONObject(strJSONBuffer);

                    // Result 값
                    boolean Result = jObject.getBoolean("Result");

                    // 에러값이 날 경우, 팝업 메세지 생성
                    if (Result) {

                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        builder.setTitle("경고");
                        builder.setMessage(jObject.getString("Message"));

                        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        runOnUiThread(builder::show);

                        return false;

                    }

                }

                params = new MultipartParams();
                mUrl = appCommonClass.getRealURL("RequestPage.aspx");
                params.addMultipartContent("request", "TxChartViewInsertTx");
                params.addMultipartContent("requesttype", "json");
                // A3 follows the item rows directly and uses the new master key from the header
                // reply.
                params.addMultipartContent("tag", "A3");
                params.addMultipartContent("teeth", strTeeth);
                params.addMultipartContent("userid", appCommonClass.currentDoctorID);
                params.addMultipartContent("doctorid", mTreatDoctorId);
                params.addMultipartContent("patientid", mPatientID);

                params.addMultipartContent("masterkey", mMasterKey);

                is = MultipartPost.executeMultipartPost(params, mUrl);

                strJSONBuffer = ConvertUtilClass.getString(is);

                if (strJSONBuffer == "")
                    return false;

                final JSONObject jObject = new JSONObject(strJSONBuffer);

                // Result 값
                bResult = jObject.getBoolean("Result");

                // 에러값이 날 경우, 팝업 메세지 생성
                if (bResult) {

                    JSONArray jArray = jObject.getJSONArray("Table");

                    JSONObject object = jArray.getJSONObject(0);

                    intentRecieved.putExtra("MDate", object.getString("MDate"));
                    intentRecieved.putExtra("KindName", object.getString("KindName"));
                    intentRecieved.putExtra("RealKindName", object.getString("RealKindName"));
                    intentRecieved.putExtra("KindNo", object.getString("KindNo"));
                    intentRecieved.putExtra("Tooth", object.getString("Tooth"));
                    intentRecieved.putExtra("MedicalName", object.getString("MedicalName"));
                    intentRecieved.putExtra("MedicalNo", object.getString("MedicalNo"));
                    intentRecieved.putExtra("Doctor", object.getString("Doctor"));
                    intentRecieved.putExtra("DoctorNo", object.getString("DoctorNo"));
                    intentRecieved.putExtra("Price", object.getString("Price"));
                    intentRecieved.putExtra("OrdNo", object.getString("OrdNo"));
                    intentRecieved.putExtra("ImageKey", object.getString("ImageKey"));
                    intentRecieved.putExtra("EtcMemos", object.getString("EtcMemos"));
                    intentRecieved.putExtra("TxSelectNos", object.getString("TxSelectNos"));
                    intentRecieved.putExtra("TxSelectNames", object.getString("TxSelectNames"));
                    intentRecieved.putExtra("TxCount", object.getString("TxCount"));
                    intentRecieved.putExtra("MasterKey", object.getString("MasterKey"));
                    intentRecieved.putExtra("XRayYN", object.getString("XRayYN"));
                    intentRecieved.putExtra("ImportantYN", object.getString("ImportantYN"));
                    intentRecieved.putExtra("LastShow", object.getString("LastShow"));
                    intentRecieved.putExtra("DetailKey", object.getString("DetailKey"));
                    intentRecieved.putExtra("Height", object.getString("Height"));
                    intentRecieved.putExtra("ImgYN", object.getString("ImgYN"));
                    intentRecieved.putExtra("MobileYN", object.getString("MobileYN"));
                    intentRecieved.putExtra("ImageFtpName", object.getString("ImageFtpName"));
                    // The finish extra records which save button was used.
                    intentRecieved.putExtra("finish", bSaveClose);

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setTitle("경고");
                    builder.setMessage(jObject.getString("Message"));

                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    runOnUiThread(builder::show);

                    return false;

                }

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("경고");
                builder.setMessage(jObjectMaster.getString("Message"));

                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                runOnUiThread(builder::show);

                return false;

            }

            // True once the header, all item rows and A3 succeeded; DataSaveThread then sets
            // RESULT_OK and closes.
            return true;

        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }  finally {

        }

        return false;

    }

    /**
     * Gives the capture a fresh name from getImageFileName and stores it in mFileName. When FTP
     * saving is on, it writes the bitmap to the cache, optionally hands it to
     * uploadFileFtpRansomwareDll, uploads it to the dated /Scan/ folder and returns the file name,
     * or null on failure. Without FTP it only returns the name.
     */
    public String uploadFtpImage(String AddName, Bitmap BitmapObject, boolean IsFtpSave) {
        mFileName = getImageFileName();

        if (IsFtpSave) {
            FtpClientMgr ftpClient = new FtpClientMgr();

            String LocalPath;
            String FileFullPath;

            // A null suffix is treated as empty, so the name is just the timestamped stem plus
            // .jpg.
            if (AddName == null)
                AddName = "";

            // A null bitmap is replaced by a scaled capture of the drawing view.
            if (BitmapObject == null)
                BitmapObject = mSPenDrawingView.getCaptureScaledBitmap();

            if (AppCommonClass.isSDCardMounted()) {
                LocalPath = mContext.getExternalCacheDir() + "/";
                // Example: stem S with suffix _Thumbnail is written to the cache root as
                // S_Thumbnail.jpg.
                FileFullPath = mContext.getExternalCacheDir() + "/" + mFileName + AddName + ".jpg";
            } else {
                LocalPath = mContext.getCacheDir() + "/";
                FileFullPath = mContext.getCacheDir() + "/" + mFileName + AddName + ".jpg";
            }

            try {
                FileOutputStream fos = new FileOutputStream(FileFullPath);
                // The bytes are PNG-encoded; the quality argument 100 has no effect for PNG.
                BitmapObject.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving");
                // A failed write returns null, which makes the save routine stop with its error
                // message.
                return null;
            }

            // When the application's useRansomwareDllSave flag is set, the cached file is also
            // passed to uploadFileFtpRansomwareDll with the same dated folder, before the FTP
            // upload.
            if (appCommonClass.useRansomwareDllSave) {
                appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, LocalPath, getFtpDirectoryPath(mFileName, "/Scan/"), mFileName + AddName + ".jpg");
            }

            if (ftpClient.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
                if (ftpClient.login("FTP_USER", "FTP_PASSWORD")) {
                    ftpClient.setConnectMode(1);
                    // The dated folder comes from the first eight characters of the new stem, so
                    // the image lands under /Scan/ followed by year, month and day folders.
                    ftpClient.cd(getFtpDirectoryPath(mFileName, "/Scan/"));

                    // Success closes the session and returns the stored name. A failed upload
                    // falls through, closes the session and returns null.
                    if (!ftpClient.put(LocalPath, mFileName + AddName + ".jpg", FtpClientMgr.BINARY_FILE_TYPE, 1)) {
                        Log.d("FtpUpLoad", "File UpLoad Failed!!");
                    } else {
                        ftpClient.logout();
                        ftpClient.disconnect();
                        return mFileName + AddName + ".jpg";
                    }

                    ftpClient.logout();
                    ftpClient.disconnect();

                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftpClient.disconnect();
                }
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
            }

            return null;
        } else {
            if (AddName == null)
                AddName = "";
            return mFileName + AddName + ".jpg";
        }
    }

    /**
     * Writes the drawing text to a .spd file in the cache and, when FTP saving is on, uploads it
     * to the dated folder built from FtpPath. It returns the stored name, or null when the write,
     * login or upload fails. Without FTP it only returns the name.
     */
    public String uploadFtpAnnotation(String FileName, String FtpPath, boolean IsFtpSave, String annotationData) {
        if (IsFtpSave) {
            FtpClientMgr ftpClient = new FtpClientMgr();
            String LocalPath;
            String FilePath;

            if (AppCommonClass.isSDCardMounted()) {
                LocalPath = mContext.getExternalCacheDir() + "/";
                FilePath = mContext.getExternalCacheDir() + "/" + FileName + ".spd";
            } else {
                LocalPath = mContext.getCacheDir() + "/";
                FilePath = mContext.getCacheDir() + "/" + FileName + ".spd";
            }

            File createFile = new File(FilePath);
            try {
                FileOutputStream fos = new FileOutputStream(createFile);
                // getBytes() without an argument encodes with the platform's default charset.
                fos.write(annotationData.getBytes());
                fos.close();
            } catch (IOException e) {
                return null;
            }

            // RansomwareDll 적용
            if (appCommonClass.useRansomwareDllSave) {
                // The optional extra upload always targets /Scan/, while the FTP upload below uses
                // the FtpPath argument; the callers in this class pass /Scan/ for it.
                appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, LocalPath, getFtpDirectoryPath(FileName, "/Scan/"), FileName + ".spd");
            }

            if (ftpClient.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
                if (ftpClient.login("FTP_USER", "FTP_PASSWORD")) {
                    ftpClient.setConnectMode(1);
                    // The dated folder comes from the file name's first eight characters, as for
                    // images.
                    ftpClient.cd(getFtpDirectoryPath(FileName, FtpPath));

                    if (!ftpClient.put(LocalPath, FileName + ".spd", FtpClientMgr.BINARY_FILE_TYPE, 1)) {
                        Log.d("FtpUpLoad", "File UpLoad Failed!!");
                    } else {
                        ftpClient.logout();
                        ftpClient.disconnect();
                        return FileName + ".spd";
                    }

                    ftpClient.logout();
                    ftpClient.disconnect();

                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftpClient.disconnect();
                }
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
            }

            return null;

        } else {
            // The non-FTP path writes nothing; the annotation bytes are produced separately by
            // saveAnnotationFile.
            return FileName + ".spd";
        }
    }

    /**
     * Builds a cache path from the given name plus .spd and returns the bytes the drawing view
     * produces for that path. These bytes go into the annData part of non-FTP saves.
     */
    public byte[] saveAnnotationFile(String filename) {

        String FilePath = null;
        if (AppCommonClass.isSDCardMounted()) {
            String LocalPath = mContext.getExternalCacheDir() + "/";
            FilePath = mContext.getExternalCacheDir() + "/" + filename + ".spd";
        } else {
            String LocalPath = mContext.getCacheDir() + "/";
            FilePath = mContext.getCacheDir() + "/" + filename + ".spd";
        }
        return mSPenDrawingView.getDrawData(FilePath);
    }

    /**
     * Maps the first eight characters of a name to year, month and day folders: ABCDEFGH_x with
     * /Scan/ gives /Scan/ABCD/EF/GH/. Names shorter than eight characters throw
     * StringIndexOutOfBoundsException.
     */
    public String getFtpDirectoryPath(String strFileName, String FtpPath) {

        String Year;
        String Month;
        String Day;

        Year = strFileName.substring(0, 4);
        Month = strFileName.substring(4, 6);
        Day = strFileName.substring(6, 8);

        String strPath = FtpPath + Year + "/" + Month + "/" + Day + "/";

        return strPath;
    }

    /**
     * The stem is a 17-digit timestamp (year through milliseconds), then _chartId_patientName. Its
     * first eight digits become the folders in getFtpDirectoryPath. A null chart id or name is
     * written as the text null.
     */
    public String getImageFileName() {
        String fileName = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Long tsLong = System.currentTimeMillis();
        String timeStamp = fileName + dateFormat.format(tsLong);
        return timeStamp + "_" + mstrChartId + "_" + mstrPatientName;
    }

    /****************************************************************
     * MultiPart 데이터 전송 및 수신
     ****************************************************************/
    private class DataSaveThread extends AsyncTask<Object, Void, Boolean> {

        /**
         * Items to save, taken from the first execute argument.
         */
        ArrayList<TxSelectMaster> mAtList;

        /**
         * Runs on the UI thread before the background work and shows a spinner until onPostExecute
         * dismisses it.
         */
        @Override
        protected void onPreExecute() {
            prsSaveDialog = new ProgressDialog(mContext);

            prsSaveDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            prsSaveDialog.setTitle("정보를 저장하는 중입니다.");
            prsSaveDialog.setMessage("시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.");
            prsSaveDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            // Without arguments mAtList stays null, and the save methods then throw on its size
            // check, which is not caught.
            if (params != null && params.length > 0)
                mAtList = (ArrayList<TxSelectMaster>) params[0];

            Bitmap bitmapObject = null;

            // 그린 내용이나 원본 이미지가 있을 때만 캡처
            if( !(mSPenDrawingView.getObjectCount() <= 0 && mSpenOriginalFileName.equals("")) ) {

                // With a background image the capture is taken from the top of the view using
                // mOriHeight; Integer.valueOf throws if that extra is missing or not a number.
                // Without a background the whole drawing is captured.
                if( !mSpenOriginalFileName.equals("")) {
                    bitmapObject = mSPenDrawingView.getCaptureBitmapFromTop(Integer.valueOf(mOriHeight));
                }
                else {
                    bitmapObject = mSPenDrawingView.getCaptureBitmap(false);
                }
            }

            boolean result;

            // New entries use the bitmap insert chain. Updates use the bitmap update chain against
            // the master key from the launching Intent.
            if (!bUpdateMode) {
                result = insertTxSelect(mAtList, teethControl.getSelectedTeethStatus(),
                        edtText_Note.getText().toString(), bitmapObject);
            } else {
                result = updateTxSelect(mAtList, teethControl.getSelectedTeethStatus(),
                        edtText_Note.getText().toString(), mMasterKey, bitmapObject);
            }

            // The result is also stored in isSaveClose.
            isSaveClose = result;

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // The spinner is closed before the result is handled, on the UI thread.
            if (prsSaveDialog != null) {
                prsSaveDialog.dismiss();
            }
// success
            if (result) {
                // Failure returns RESULT_ERROR but keeps the screen open with its input (the failed
                // step shows the server's message). Either result replaces the
                // RESULT_AUDIO_REC_SAVED set by insertAudioRec.
                setResult(RESULT_OK, intentRecieved);

                // Finishes whenever the save succeeded, whichever button started it.
                TxTreeSelect.this.finish();
            } else {
                setResult(AppCommonClass.RESULT_ERROR, intentRecieved);

                // FTP 저장 실패 메시지
                if (mSaveErrorMessage != null) {
                    // Only upload failures set this message. Server rejections have already shown
                    // their own dialog from the save chain.
                    new AlertDialog.Builder(mContext).setTitle("경고").setMessage(mSaveErrorMessage).setPositiveButton("확인", null).show();
                    mSaveErrorMessage = null;
                }
            }
        }
    }

    /**
     * Posts one multipart request off the UI thread. Its parameters are the request code, the URL,
     * the MultipartParams and, for detail requests, the master row. onPostExecute then routes the
     * response stream by code.
     */
    private class HttpThread extends AsyncTask<Object, Void, InputStream> {
        private int mAtRequestCode;
        private TxSelectMaster mAtTxSelectMaster;

        @Override
        protected InputStream doInBackground(Object... params) {
            if (params != null && params.length > 0) {
                mAtRequestCode = (Integer) params[0];

                // Only detail requests pass a fourth value, so mAtTxSelectMaster stays null for
                // the other codes.
                if (params.length > 3)
                    mAtTxSelectMaster = (TxSelectMaster) params[3];
            }

            String url = (String) params[1];
            MultipartParams multipartParams = (MultipartParams)params[2];

            // Returns the raw response stream; parsing happens in onPostExecute on the UI thread.
            return MultipartPost.executeMultipartPost(multipartParams, url);
        }

        @Override
        protected void onPostExecute(InputStream result) {
            // A null stream, meaning the post failed, is dropped and no parser runs.
            if (result != null) {
                // Each code maps to the parser overload with the same name as the method that sent
                // the request.
                switch (mAtRequestCode) {
                    case REQUEST_CODE_DATA_TXMASTERLIST: {
                        setSelectMasterList(result);
                        break;
                    }
                    case REQUEST_CODE_DATA_TXMASTERLIST_SAVED: {
                        setSavedSelectMasterList(result);
                        break;
                    }
                    case REQUEST_CODE_DATA_TXSELECTCASE: {
                        setSelectCase(result);
                        break;
                    }
                    case REQUEST_CODE_DATA_TXDETAILLIST: {
                        setSelectDetailList(mAtTxSelectMaster, result);
                        break;
                    }
                    case REQUEST_CODE_DATA_TXCASETAB: {
                        setTxCaseTab(result);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Adds one tab per Table row, using CaseID as the tag and CaseName as the text. JSON or read
     * errors are printed and add nothing. Tabs are only appended, so calling this twice would
     * duplicate them.
     */
    private void setTxCaseTab(InputStream inputStream) {

        try {

            String strJSONData = ConvertUtilClass.getString(inputStream);

            String strData = new JSONObject(strJSONData).getJSONArray("Table").toString();
            JSONArray table = new JSONArray(strData);

            int count = table.length();

            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    JSONObject obj = table.getJSONObject(i);
                    addTabMenu(obj.getString("CaseID"), obj.getString("CaseName"));
                }
                // Arrows are checked right after the tabs are added. Before layout both widths can
                // still be 0, which hides both arrows until the first drag.
                checkViewerStates();
            }
        } catch(JSONException jsonE) {
            jsonE.printStackTrace();

        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback when a master row is tapped. Details are fetched only when a different row is
     * picked, and the summary is redrawn at once.
     */
    @Override
    public void didSelectedMasterRow(int position) {

        // Re-tapping the current row skips the detail request, so the sub-list keeps its entries.
        if( iMasterPosition != position )
            setSelectDetailList(txSelectMasterList.get(position));

        iMasterPosition = position;

        setMakeInputString();

    }

    /**
     * Callback from the detail list with the row's new code and name lists, each joined by
     * character 127.
     */
    @Override
    public void didSelectedDetailRow(String detailCode, String DetailName) {

        // Picking a detail on a row with count "0" raises it to "1". The visible row is found with
        // getChildAt relative to the first visible position; an off-screen row is left to the adapter.
        if ( txSelectMasterList.get(iMasterPosition).getCnt().equals("0") ) {
            txSelectMasterList.get(iMasterPosition).setCnt("1");
            // getChildAt is relative to the first visible row: with row 7 selected and row 5 at
            // the top, child 2 is updated.
            View rowView = lstView_ParentList.getChildAt(iMasterPosition - lstView_ParentList.getFirstVisiblePosition());
            if (rowView != null) {
                TxSelectMasterRow.TxSelectMasterViewHolder txSelectMasterViewHolder = (TxSelectMasterRow.TxSelectMasterViewHolder)rowView.getTag();
                txSelectMasterViewHolder.txtView_Cnt.setText("1");
            }
        }

        // DetailName holds the names with their counts.
        txSelectMasterList.get(iMasterPosition).setDetailCode(detailCode);
        // The whole detail selection of the current row is replaced, not merged, so the adapter
        // must send every chosen entry each time.
        txSelectMasterList.get(iMasterPosition).setDetailName(DetailName);

        // Redraws the summary so that the new detail lines and any raised count show up.
        setMakeInputString();

    }

    /**
     * Callback when a memo is entered for a row. That row becomes the selected one, its details
     * are fetched if it changed, and the memo is stored on it before the summary is redrawn.
     */
    @Override
    public void didSelectedADAMemo(String Memo, int position) {

        if( iMasterPosition != position )
            setSelectDetailList(txSelectMasterList.get(position));

        iMasterPosition = position;

        // The memo is stored on the list object, so the next save sends it as that item's memo.
        txSelectMasterList.get(position).setMemo(Memo);

        setMakeInputString();

    }

    /**
     * Closes the memo dialog owned by the master-row adapter. The adapter exists only after the
     * first master-list response.
     */
    @Override
    public void didCloseADAMemoList() {

        txSelectMasterRow.dialogDismiss();

    }

}
