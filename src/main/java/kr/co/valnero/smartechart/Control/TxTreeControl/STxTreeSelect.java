/*
 * Shows a screen for choosing treatment (Tx) items for one patient chart entry, with a price
 * calculator, a text note and an optional drawing canvas, and saves the result to the chart
 * server. onCreate reads the launching intent, binds views and starts background HttpThread
 * requests. Each response comes back on the UI thread and is sent by request code to a parser that
 * rebuilds txSelectMasterList, its adapter, the price fields and the summary text. In update mode,
 * AnnotationThread downloads the saved drawing or image and reports to annotationHandler. The save
 * buttons run DataSaveThread, which posts a chain of multipart requests, copies the server's reply
 * into intentRecieved and finishes with a result code.
 */
package kr.co.valnero.smartechart.Control.TxTreeControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import kr.co.valnero.smartechart.Common.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import kr.co.valnero.smartechart.Control.PopoverDialog.QuickAction;
import kr.co.valnero.smartechart.Control.STabletControl.Tools.SPenSDKUtils;
import kr.co.valnero.smartechart.Control.Spen.SPenDrawingView;
import kr.co.valnero.smartechart.Control.TeethControl.TeethControl;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Adapter.TxSelectDetailRow;
import kr.co.valnero.smartechart.Tx.Adapter.TxSelectMasterRow;
import kr.co.valnero.smartechart.Tx.Interface.TxDataBaseMethodsInterface;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the row-selection and memo callbacks (didSelectedMasterRow, didSelectedDetailRow,
 * didSelectedADAMemo, didCloseADAMemoList) and the save and recording methods of
 * TxDataBaseMethodsInterface. The row adapters are built with this activity as their first
 * argument, so the adapters and the activity share txSelectMasterList and iMasterPosition.
 */
public class STxTreeSelect extends Activity implements TxTreeSelectInterface, TxADAMemoSelectInterface
        , TxDataBaseMethodsInterface.TxSelectInterface, TxDataBaseMethodsInterface.AudioRecInterface {

    private ViewGroup.LayoutParams params;
    private BitmapDrawable mBitmapDrawable_WhiteBG;
    private BitmapDrawable mBitmapDrawable_GraylineBG;
    /**
     * Display height in pixels, read in init. Heights up to 1280 select the smaller memo container
     * sizes: 450 or 200 on such displays against 750 or 300 on larger ones, depending on whether
     * drawing mode or text mode is shown.
     */
    private int mHeight = 0;
    private SPenDrawingView mSPenDrawingView;
    private ProgressDialog prsDialog;
    private ProgressDialog prsSaveDialog;
    private Button btn_Close;
    private Button btn_SaveContinue;
    private Button btn_SaveClose;
    private Button btn_PatientInfo;
    private Button btn_Stt;
    private TextView txtView_Title;
    private TeethControl teethControl;
    /**
     * Index of the selected row in txSelectMasterList. init sets it to the sentinel 990, meaning
     * no row is selected yet; the master parsers test for 990 to decide between only refreshing
     * the summary and also requesting the detail list of the selected row.
     */
    private int iMasterPosition ;

    private HorizontalScrollView hScrollView_Case;
    private LinearLayout linLayout_Case;
    private ImageButton imgBtn_MoreLeft;
    private ImageButton imgBtn_MoreRight;
    private ListView lstView_ParentList;
    /**
     * Each master or case response replaces this list with a new one and a new adapter over it.
     * Both save listeners read it to collect the items whose count is above zero, and
     * setMakeInputString reads it to build the summary text.
     */
    private ArrayList<TxSelectMaster> txSelectMasterList;
    private TxSelectMasterRow txSelectMasterRow;
    private ListView lstView_SubList;
    /**
     * Rebuilt on every detail response and handed to a fresh TxSelectDetailRow adapter for the sub
     * list.
     */
    private ArrayList<TxSelectDetail> txSelectDetailList;
    private TxSelectDetailRow txSelectDetailRow;
    /**
     * Bound to the EditText_Contents view. Its text is sent as "memo" in the first request of
     * every save, and setSelectCase may overwrite it with a case's note.
     */
    private EditText edtText_Note;
    /**
     * Holds the read-only summary that setMakeInputString builds from the rows with a positive
     * count.
     */
    private TextView txtView_Contents;
    /**
     * Treatment price, rate (percent) and discount are the inputs of setCalcPrice, which writes
     * the real price field. All four values are sent with each A6 item request when saving.
     */
    private EditText edtText_TreatPrice;
    private EditText edtText_RealPrice;
    private EditText edtText_Rate;
    private EditText edtText_Discount;
    private Button btn_Rec;
    /**
     * The application object, cast from getApplicationContext. It holds the server addresses, the
     * current doctor id, the shared audio recorder and several app-wide flags.
     */
    AppCommonClass appCommonClass;

    private LinearLayout mMemoContainer;
    private Button btn_Text;
    private Button btn_Tablet;
    private FrameLayout mTabletContainer;
    private FrameLayout mLayoutContainer;
    private RelativeLayout mCanvasContainer;
    private ImageView imgView_Tablet;
    /**
     * Source flag from the intent; it becomes "S" when absent or empty. "S" together with update
     * mode makes AnnotationThread fetch a drawing file, "C" makes getFtpPCImage use the plain
     * ImageData URL, and "P" makes DataSaveThread skip the canvas capture.
     */
    private String mMobileYN;
    /**
     * Set by AnnotationThread on its worker thread and read by annotationHandler when
     * CHART_REFRESH arrives. A non-null value puts the screen into a view-only state.
     */
    private Bitmap mBackImage;
    /**
     * Starts as the "ImageFtpName" intent extra, which names the stored image to show. Each
     * uploadFtpImage call overwrites it with a newly generated timestamped name.
     */
    private String mFileName;
    /**
     * Truncated by the int cast, so 1.5 becomes 1 and 2.625 becomes 2. addTabMenu switches on it
     * to pick the tab padding.
     */
    private int mScaledDensity;
    private String mPatientID;
    /**
     * The Tx identifiers from the intent: mTxCode is sent as nodeid or levelkey, mTxRealCode as
     * realcode, and mTxKey as txkey in the insert requests.
     */
    private String mTxKey;
    private String mTxCode;
    private String mTxName;
    private String mTxRealCode;
    private String mTreatDoctorId;
    private String mAssistId;
    /**
     * Key of the saved chart record. It comes from the intent in update mode and is replaced by
     * the server-issued key that each insert or update returns in its "Message" field.
     */
    private String mMasterKey;
    private String mMemo;
    private String mTeeth;
    private String mKindCode;
    private String strFilterKindNo;

    /**
     * Local path of the downloaded drawing file. getFtpSAMMFile sets it, and the CHART_REFRESH
     * branch of annotationHandler loads it into the drawing view.
     */
    private String mSAMMFilePath;
    private String mstrChartId;
    private String mstrPatientName;
    Context mContext;
    private String mAnnotationFileName;
    TextView txtView_RecTime;

    /**
     * Request codes passed as the first argument to HttpThread. Its onPostExecute switches on them
     * to pick the parser for the response stream.
     */
    private final int REQUEST_CODE_DATA_TXCASETAB = 101;
    private final int REQUEST_CODE_DATA_TXSELECTCASE = 102;
    private final int REQUEST_CODE_DATA_TXMASTERLIST = 103;
    private final int REQUEST_CODE_DATA_TXDETAILLIST = 104;
    private final int REQUEST_CODE_DATA_TXMASTERLIST_SAVED = 105;
    private final int REQUEST_CODE_DATA_TXDETAILLIST_SAVED = 106;

    /**
     * The launching intent is kept and reused as the result intent. A successful save adds the
     * server's row fields to it as extras before setResult.
     */
    Intent intentRecieved;
    /**
     * Taken from the "Update" extra. It selects the saved-list query (QC) over the new one (QA)
     * and updateTxSelect over insertTxSelect, and it hides the save-and-continue button.
     */
    private boolean bUpdateMode;
    private String strInkData;
    private byte[] baPreData;
    public static final String EXTRA_VIEW_FILE_PATH = "ExtraViewFilePath";
    private final String TAG = "SPenSDK Sample";
    public static final String NEW_LINE = "\r\n";
    private final String APPLICATION_ID_NAME = "SDK Sample Application";
    private final int APPLICATION_ID_VERSION_MAJOR = 2;
    private final int APPLICATION_ID_VERSION_MINOR = 2;
    private final String APPLICATION_ID_VERSION_PATCHNAME = "Debug";
    boolean bEditable = true;
    /**
     * Set to true once annotationHandler has finished a CHART_REFRESH.
     */
    boolean isExistDataLoaded = false;
    boolean isExistSavedData = false;
    /**
     * Receives the boolean outcome of the last DataSaveThread run.
     */
    boolean isSaveClose = false;
    private Thread annotationThread;
    /**
     * Created in initHandler on the main thread, so every message posted from AnnotationThread is
     * handled on the UI thread, where views may be touched.
     */
    private Handler annotationHandler;
    private Thread saveThread;
    /**
     * True for save-and-close and false for save-and-continue. The save methods copy it into the
     * "finish" extra of the result intent.
     */
    private boolean bSaveClose;
    boolean mBolVisibleTeeth  = false;
    /**
     * Sent to the server as "usebackgroudline" Y or N in the save requests.
     */
    boolean mBolUseBackgroudLine = false;
    private final int INSERT_IMAGE_PATIENT = 0;
    private final int INSERT_IMAGE_DEVICE = 1;
    private int PADDING_TOP_THUMBNAIL_CAPTURE = 20;
    private int PADDING_BOTTOM_THUMBNAIL_CAPTURE = 20;

    QuickAction qa;

    private final int REQUEST_CODE_INSERT_VIDEO_OBJECT = 99;
    private final int REQUEST_CODE_INSERT_IMAGE_OBJECT = 100;
    private final int REQUEST_CODE_FILE_SELECT = 101;
    private final int REQUEST_CODE_VOICE_RECORD = 102;
    private final int REQUEST_CODE_SET_BACKGROUND_AUDIO = 103;
    private final int REQUEST_CODE_ATTACH_SELECT = 104;
    private final int REQUEST_CODE_SET_PAGE_MEMO = 105;
    private final int REQUEST_CODE_SELECT_IMAGE_BACKGROUND = 106;
    private final int REQUEST_CODE_SELECT_IMAGE_FOREGROUND = 107;
    private final int REQUEST_CODE_TOTAL_INFO_SHOW = 108;
    private final int REQUEST_CODE_PRIVIEW_BUTTON_CLICK = 109;
    private final int REQUEST_CODE_INPUT_AUTHOR_IMAGE = 110;
    private final int REQUEST_CODE_OTHER_OPTION = 111;


    /**
     * Set by the bitmap variants of the save methods when one of the capture, thumbnail or
     * annotation uploads returns null.
     */
    private String mSaveErrorMessage = null;

    /**
     * what codes for annotationHandler: GO_MAIN shows the loading dialog, CHART_REFRESH applies
     * the downloaded data, and CHANGE_ERROR closes the dialog and shows a load-failure alert.
     */
    private static final int CHANGE_ERROR = 3;
    private static final int GO_MAIN = 1;
    private static final int CHART_REFRESH = 2;

    /**
     * Starts speech recognition. The recognized text is handled later in onActivityResult.
     */
    View.OnClickListener sttClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            promptSpeechInput();
        }
    };

    /**
     * Toggles recording. If a recording is running it is saved, the app-wide saved flag is set and
     * the time label is cleared; otherwise a new recording starts. checkAudioRecState then swaps
     * the button image to match the new state.
     */
    View.OnClickListener recCompleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (appCommonClass.isRecording()) {
                insertAudioRec();
                appCommonClass.isSavedAudioRec = true;
                txtView_RecTime.setText("");
            } else {
                startAudioRecorder();
            }
            checkAudioRecState();
        }
    };

    /**
     * The call order matters. init binds the views that defineEventListener and setTxSelect use,
     * and initHandler must run before setTxSelect because setTxSelect may start AnnotationThread,
     * which posts to annotationHandler at once. The network requests fired here finish on the UI
     * thread only after onCreate has returned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_stxtreeselect);
        mContext = this;
        appCommonClass = (AppCommonClass) getApplicationContext();
        intentRecieved = getIntent();
        // Read before init runs, because init calls checkSetSaveButtonVisible, which depends on
        // this flag.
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
        // An absent or empty source flag is treated as "S".
        if (mMobileYN == null || mMobileYN.equals("") )mMobileYN = "S";


        // Integer density bucket for addTabMenu; for example, a scaled density of 3.0 selects the
        // case that covers 2, 3 and 4.
        mScaledDensity = (int) appCommonClass.kScaledDensity;

        // init binds the views and must come before defineEventListener attaches listeners to
        // them.
        init();
        defineEventListener();
        mTabletContainer = (FrameLayout) findViewById(R.id.FrameLayout_Main);

        initalizeSCanvas();

        // The handler must exist before setTxSelect, since AnnotationThread sends GO_MAIN as its
        // first action.
        initHandler();

        setTxSelect();

        // The recorder is stored on the application object and created only if none exists, so a
        // recording that is already running is kept, and checkAudioRecState can show its state.
        if (appCommonClass.audioRecorder == null)
            appCommonClass.audioRecorder = new AudioRecorder(mContext);
        checkAudioRecState();

        // Shows the patient summary held by the application object, when one is set.
        if(appCommonClass.currentPatientInfo != null) btn_PatientInfo.setText(appCommonClass.currentPatientInfo);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        teethControl.setPatientId(mPatientID);
    }

    /**
     * Only speech results are handled here. When recognition succeeds, btn_Text.performClick makes
     * the note field visible, and the first candidate is appended after a space; for example, note
     * "abc" plus result "def" gives "abc def".
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        if (requestCode == AppCommonClass.REQUEST_SPEECH_INPUT) {
            if (resultCode == RESULT_OK && null != data) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                btn_Text.performClick();
                edtText_Note.setText(edtText_Note.getText().toString() + " " + result.get(0));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The back key asks for confirmation through SPenSDKUtils instead of closing at once, unlike
     * the close button, which calls finish directly.
     */
    @Override
    public void onBackPressed(){
        SPenSDKUtils.alertActivityFinish(this, "저장하지 않고 닫으시겠습니까?");
    }


    /**
     * Binds the views and sets their starting state: the gray-line background chosen by
     * isUseTabletBackLineKind, the drawing-mode memo height, the 990 no-selection sentinel and the
     * visibility of the save buttons.
     */
    private void init() {
        btn_SaveContinue = (Button) findViewById(R.id.Button_SaveContinue);
        btn_SaveClose = (Button) findViewById(R.id.Button_SaveClose);
        btn_Close = (Button) findViewById(R.id.Button_Close);
        btn_Rec = (Button)findViewById(R.id.Button_Rec);
        btn_Stt = (Button)findViewById(R.id.Button_STT);
        txtView_RecTime = (TextView)findViewById(R.id.TextView_RecTime);
        txtView_Title = (TextView) findViewById(R.id.TextView_Title);
        teethControl = (TeethControl) findViewById(R.id.teethControl);

        hScrollView_Case = (HorizontalScrollView) findViewById(R.id.HorizontalScrollView_Case);
        linLayout_Case = (LinearLayout) findViewById(R.id.LinearLayout_Case);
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
        mMemoContainer = (LinearLayout) findViewById(R.id.LinearLayout_MemoParent);
        // Keeps the memo container's LayoutParams object; the click handlers change the height
        // through getLayoutParams on the same container.
        params = mMemoContainer.getLayoutParams();
        btn_Text = (Button) findViewById(R.id.Button_Text);
        btn_Tablet = (Button) findViewById(R.id.Button_Tablet);
        btn_PatientInfo = (Button)findViewById(R.id.Button_PatientInfo);

        btn_Text.setTextColor(Color.WHITE);
        btn_Tablet.setTextColor(Color.WHITE);

        imgView_Tablet = (ImageView) findViewById(R.id.canvas_default_background);
        // isUseTabletBackLineKind must be non-null, because equals is called on it. Values other
        // than A, B or C leave mBitmapDrawable_GraylineBG null.
        if (appCommonClass.isUseTabletBackLineKind.equals("A"))
            mBitmapDrawable_GraylineBG = (BitmapDrawable) getResources().getDrawable(R.drawable.img_bg_scanvas_grayline_60);
        else if (appCommonClass.isUseTabletBackLineKind.equals("B"))
            mBitmapDrawable_GraylineBG = (BitmapDrawable) getResources().getDrawable(R.drawable.img_bg_scanvas_grayline_80);
        else if (appCommonClass.isUseTabletBackLineKind.equals("C"))
            mBitmapDrawable_GraylineBG = (BitmapDrawable) getResources().getDrawable(R.drawable.img_bg_scanvas_grayline_100);

        mBitmapDrawable_WhiteBG = (BitmapDrawable) getResources().getDrawable(R.drawable.img_bg_scanvas_white);

        // Pixel height of the default display, fixed for the life of the activity.
        mHeight = getWindowManager().getDefaultDisplay().getHeight();
        if (mHeight <= 1280)
            mMemoContainer.getLayoutParams().height = 450;
        else
            mMemoContainer.getLayoutParams().height = 750;

        // The 990 sentinel stands for no master row selected.
        iMasterPosition = 990;

        bSaveClose = false;

        // Relies on bUpdateMode, which onCreate assigns before calling init.
        checkSetSaveButtonVisible();
    }

    /**
     * Registers the locale and string resource maps with SPenSDKUtils before the drawing view is
     * used, then hides the drawing view's teeth and insert controls on this screen.
     */
    private void initalizeSCanvas() {

        SPenSDKUtils.addTalkbackAndDescriptionStringResourceMap(SPenSDKUtils.getSettingLayoutLocaleResourceMap(true, true, true, true));
        SPenSDKUtils.getSettingLayoutStringResourceMap(true, true, true, true);

        mSPenDrawingView = (SPenDrawingView) findViewById(R.id.SPenDrawingView);
        mSPenDrawingView.setVisibleTeethControl(false);
        mSPenDrawingView.setVisibleInsertButton(false);
    }

    /**
     * Defines the UI-thread side of the annotation load. GO_MAIN opens the progress dialog,
     * CHART_REFRESH loads the drawing file or background image, and CHANGE_ERROR closes the dialog
     * and warns the user. Each message posted here is a new Message object, because a sent Message
     * belongs to the queue and cannot be sent again.
     */
    private void initHandler() {
        annotationHandler =  new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Stored in prsDialog so that the CHART_REFRESH or CHANGE_ERROR branch can close
                // it later.
                if(msg.what == GO_MAIN)
                {
                    prsDialog = ProgressDialog.show(mContext, "정보를 불러오는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
                }
                else if(msg.what == CHART_REFRESH)
                {
                    // When the drawing file fails to load, the handler posts CHANGE_ERROR and
                    // returns, leaving the dialog for the error branch to close.
                    if((mSAMMFilePath != null) && !mSAMMFilePath.equals("")){
                        if(!mSPenDrawingView.loadNoteFile(mSAMMFilePath)){
                            Message errorMsg = new Message();
                            errorMsg.what = CHANGE_ERROR;
                            annotationHandler.sendMessage(errorMsg);
                            return;
                        }
                    }
                    // A loaded background image makes the entry view-only: both save buttons are
                    // hidden and drawing is turned off.
                    if(mFileName != null && mBackImage != null){
                        mSPenDrawingView.setBackgroundImage(mBackImage, SPenDrawingView.BACKGROUND_IMAGE_MODE_TOP);
                        btn_SaveClose.setVisibility(View.GONE);
                        btn_SaveContinue.setVisibility(View.GONE);
                        mSPenDrawingView.setEnableDrawing(false);
                    }
                    // prsDialog may be null here, for example when CHANGE_ERROR has already closed
                    // it, so any exception from closing it is ignored.
                    try{
                        prsDialog.cancel();
                        prsDialog.dismiss();
                        prsDialog = null;
                    }
                    catch(Exception e){}
                    // Marks that the load has finished.
                    isExistDataLoaded = true;
                }
                else if(msg.what == CHANGE_ERROR)
                {
                    // Closes the loading dialog, ignoring failures as in the refresh branch,
                    // before the warning dialog is shown.
                    try{
                        prsDialog.cancel();
                        prsDialog.dismiss();
                        prsDialog = null;
                    }
                    catch(Exception e){}
                    AlertDialog.Builder oDialog = new AlertDialog.Builder(mContext);
                    oDialog.setTitle("경고");
                    oDialog.setMessage("파일을 불러오는데 실패했습니다. 다시 시도해주세요.");
                    oDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    oDialog.show();
                }
                // Passes the message on to the base Handler after the branch has run.
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Attaches the click, touch and text listeners. It must run after init, since every target
     * view is looked up there.
     */
    private void defineEventListener() {
        btn_Close.setOnClickListener(close_OnClickListener);
        btn_SaveContinue.setOnClickListener(saveContinue_OnClickListener);
        btn_SaveClose.setOnClickListener(save_OnClickListener);
        btn_Rec.setOnClickListener(recCompleteClickListener);
        btn_Stt.setOnClickListener(sttClickListener);
        hScrollView_Case.setOnTouchListener(hsv_OnCliclListener);
        // Treatment price, rate and discount share one watcher, so a change in any of them
        // recomputes the real price; the real price field itself has no watcher, so writing it
        // causes no further recalculation.
        edtText_TreatPrice.addTextChangedListener(dc_TextWatcher);
        edtText_TreatPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        edtText_Rate.addTextChangedListener(dc_TextWatcher);
        edtText_Discount.addTextChangedListener(dc_TextWatcher);
        btn_Text.setOnClickListener(onClickEvent_Text);
        btn_Tablet.setOnClickListener(onClickEvent_Tablet);
    }

    /**
     * Fills the title, the selected teeth and the case tabs, then asks for the master list: the
     * fresh list in new mode, or the saved selection in update mode, which may also start loading
     * the drawing or image. Finally it sets the note text and the starting input mode.
     */
    private void setTxSelect() {
        txtView_Title.setText(txtView_Title.getText().toString() + " - " + mTxName);
        teethControl.setSelectedTeeth(mTeeth);
        setTxCaseTab();

        // The master request's response later fills txSelectMasterList; until it arrives, the list
        // keeps its old value.
        if (!bUpdateMode) {
            setSelectMasterList();
        } else if (bUpdateMode) {
            setSavedSelectMasterList();

            if(!isExistSavedData && mAnnotationFileName != ""){
                if(annotationThread != null)
                {
                    annotationThread.isInterrupted();
                }
                // AnnotationThread.run decides between downloading the drawing file and
                // downloading the background image, and reports back through annotationHandler.
                annotationThread = new Thread(new AnnotationThread());
                annotationThread.start();
            }
        }

        // Requests started above finish only after onCreate returns, so txSelectMasterList is
        // still null here and this call leaves the summary unchanged; the parsers call it again
        // once data arrives.
        setMakeInputString();
        // Shows the memo passed by the caller; setSelectCase can replace it later with a case's
        // note.
        edtText_Note.setText(mMemo);

        // The note starts hidden in every branch. Only when there is neither an annotation file
        // nor an image does btn_Text.performClick open text mode, which makes the note visible and
        // shrinks the memo container to 200 or 300.
        if ((mAnnotationFileName != null && !mAnnotationFileName.equals(""))) {
            edtText_Note.setVisibility(View.GONE);
        } else if (mFileName != null) {
            edtText_Note.setVisibility(View.GONE);
        } else {
            edtText_Note.setVisibility(View.GONE);
            btn_Text.performClick();
        }
    }

    /**
     * Runnable executed on a plain worker thread. Its network work must stay off the UI thread,
     * and it talks to the UI only through annotationHandler messages: GO_MAIN first, then either
     * CHANGE_ERROR or CHART_REFRESH.
     */
    public class AnnotationThread implements Runnable
    {
        @Override
        public void run() {
            // Sent first, so the loading dialog appears while the download runs.
            Message msg = new Message();
            msg.what = GO_MAIN;
            annotationHandler.sendMessage(msg);


            // A drawing file is fetched only when a name is present, the source flag is "S" and
            // the screen is in update mode; in every other case the image path below is tried.
            if(mAnnotationFileName != null && !mAnnotationFileName.equals("") && mMobileYN.equals("S") && bUpdateMode)
            {
                if(!getFtpSAMMFile(mAnnotationFileName, "/Scan/")){

                    msg = new Message();
                    msg.what = CHANGE_ERROR;
                    annotationHandler.sendMessage(msg);
                    return;
                }
            }
            else
            {
                // With neither a drawing name nor an image name, nothing is downloaded and
                // CHART_REFRESH only closes the dialog.
                if(mFileName != null && !mFileName.equals("") )
                {
                    mBackImage = getFtpPCImage(mFileName, "/Scan/");
                    if ( mBackImage == null)
                    {
                        msg = new Message();
                        msg.what = CHANGE_ERROR;
                        annotationHandler.sendMessage(msg);
                        return;
                    }
                }
            }
            // Reached only when the chosen download succeeded or was skipped.
            msg = new Message();
            msg.what = CHART_REFRESH;
            annotationHandler.sendMessage(msg);
        }
    }

    /**
     * Downloads a saved drawing file into the app cache and stores its local path in
     * mSAMMFilePath, returning true on success. It uses FTP when useFTPImageDownload is set and
     * HTTP otherwise. The name must have at least 8 characters, since its first 8 form the date
     * directories.
     */
    private boolean getFtpSAMMFile( String fileName, String strSubDir ) {
        if (fileName == null || fileName.equals("") ) return false;

        String strLocalRoot = null;

        // Uses the external cache when the SD card is mounted, otherwise internal cache, so the
        // local copy mirrors the server's directory layout under the cache root.
        if ( AppCommonClass.isSDCardMounted() )
            strLocalRoot = mContext.getExternalCacheDir().getAbsolutePath();

        else
            strLocalRoot = mContext.getCacheDir().getAbsolutePath();

        // Splits the first eight characters into three directory levels; for a name beginning
        // "ABCDEFGH", "/Scan/" becomes "/Scan/ABCD/EF/GH/". getFtpDirectoryPath builds the same
        // layout for uploads.
        strSubDir += fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";
        strLocalRoot += strSubDir;

        // A name without an extension gets ".spd".
        if (!fileName.contains(".")) fileName += ".spd";

        if (appCommonClass.useFTPImageDownload) {
            FtpClientMgr ftpClient = new FtpClientMgr();

            File localFile = new File(strLocalRoot + fileName);
            // Each call opens its own FTP session and logs out and disconnects on every path that
            // returns.
            if (ftpClient.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT)))
            {
                if (ftpClient.login("<FTP_USER>", "<FTP_PASSWORD>"))
                {
                    ftpClient.setConnectMode(1);
                    ftpClient.cd(strSubDir);
                    // A null listing ends the session and reports failure.
                    FTPFile[] ftpFile = ftpClient.list();
                    if (ftpFile == null) {
                        ftpClient.logout();
                        ftpClient.disconnect();
                        return false;
                    }

                    int iFileLength = ftpFile.length;
                    for (int i = 0; i < iFileLength; i++) {
                        if (ftpFile[i].getName().equals(fileName)) {
                            // Downloads only when the remote size differs from the local file's
                            // length; a missing local file has length 0, so it is fetched unless
                            // the remote file is empty. The download outcome is only logged.
                            if (ftpFile[i].getSize() != localFile.length()) {
                                if (!ftpClient.get(strLocalRoot, fileName, FtpClientMgr.BINARY_FILE_TYPE)) {
                                    Log.d("FtpDownLoader", "File DownLoad Failed!!");
                                } else {
                                    Log.d("FtpDownLoader", "File DownLoad Success!!");
                                }
                            } else
                            {
                                Log.d("FtpDownLoader", "File is DownLoaded!!");
                            }
                        }
                    }


                    // A downloaded ".ams" file is renamed to ".spd"; for example, "x.ams" becomes
                    // "x.spd", and mSAMMFilePath points at the renamed file.
                    if (fileName.contains(".ams")){
                        File newFile = new File(strLocalRoot, fileName);
                        fileName = fileName.replace(".ams", ".spd");
                        File rename = new File(strLocalRoot, fileName);
                        newFile.renameTo(rename);
                    }


                    mSAMMFilePath = strLocalRoot + fileName;

                    ftpClient.logout();
                    ftpClient.disconnect();

                    return true;
                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                }

                ftpClient.disconnect();
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
            }
        } else {
            // HTTP mode builds the URL from the web server address plus the same date subdirectory
            // under "/ImageData".
            String urlWeb = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
            String strPrefixURL = urlWeb + strSubDir;

            // Spaces are encoded as %20 for the URL; the local name below is derived from this
            // encoded name, so it keeps the %20.
            if ( fileName.contains(" ")) fileName = fileName.replace(" ", "%20");
            String strRemoteImageURL = strPrefixURL + fileName;

            AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
            HttpGet getRequest = new HttpGet(strRemoteImageURL);
            try {
                HttpResponse response = client.execute(getRequest);
                final int statusCode = response.getStatusLine().getStatusCode();

                // Any status other than 200 is logged and falls through to the final return false.
                if (statusCode != HttpStatus.SC_OK) {
                    Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + strRemoteImageURL);
                } else {
                    final HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        InputStream inputStream = null;
                        FileOutputStream outputStream = null;
                        try {
                            inputStream = entity.getContent();

                            // mkdir creates only the last level of a path, so the loop walks the
                            // local root one segment at a time and creates each level that is
                            // missing.
                            String strFilePath = "/";
                            for (String folderName : strLocalRoot.split("/")) {
                                strFilePath += folderName + "/";
                                File directory = new File(strFilePath);
                                if (!directory.isDirectory()) directory.mkdir();
                            }

                            // The local copy is stored with ".spd" in place of ".ams", matching
                            // the rename done in FTP mode.
                            String imgLocalName = fileName.replace(".ams", ".spd");
                            File file = new File(strLocalRoot , imgLocalName);
                            outputStream = new FileOutputStream(file, false);
                            byte[] bytes = new byte[1024];

                            int read;
                            // read returns -1 at the end of the stream, which ends the loop; each
                            // pass writes only the bytes actually read.
                            while ((read = inputStream.read(bytes)) > 0) {
                                outputStream.write(bytes, 0, read);
                            }
                            mSAMMFilePath = strLocalRoot + imgLocalName;

                            outputStream.close();
                            inputStream.close();
                        } catch (Throwable e) {
                            // a failed local write or read is reported as a failed load
                            return false;
                        } finally {
                            // Closes both streams and releases the entity's content on every exit
                            // from the inner try.
                            if (outputStream != null) outputStream.close();
                            if (inputStream != null) inputStream.close();
                            entity.consumeContent();
                        }

                        return true;
                    }
                }
            } catch (IOException e) {
                // Each failure aborts the request and logs the reason; the method then returns
                // false.
                getRequest.abort();
                Log.w("download", "I/O error while retrieving bitmap from " + strRemoteImageURL, e);
            } catch (IllegalStateException e) {
                getRequest.abort();
                Log.w("download", "Incorrect URL: " + strRemoteImageURL);
            } catch (Exception e) {
                getRequest.abort();
                Log.w("download", "Error while retrieving bitmap from " + strRemoteImageURL, e);
            } finally {
                // The client is closed after every attempt, whatever the outcome.
                if ((client instanceof AndroidHttpClient)) {
                    client.close();
                }
            }
        }
        return false;
    }

    /**
     * Gets the stored image for this entry as a Bitmap, or null on any failure. FTP mode downloads
     * the file into the date-based cache directory and decodes it there; HTTP mode fetches it
     * through Glide. It runs on AnnotationThread, because both paths block.
     */
    private Bitmap getFtpPCImage( String fileName, String strSubDir )
    {
        if (fileName == null || fileName.equals("") ) return null;

        String strLocalRoot = null;

        if (AppCommonClass.isSDCardMounted())
            strLocalRoot = mContext.getExternalCacheDir().getAbsolutePath();
        else
            strLocalRoot = mContext.getCacheDir().getAbsolutePath();

        // Same date-directory layout as getFtpSAMMFile; the name must have at least 8 characters.
        strSubDir += fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";
        strLocalRoot += strSubDir;

        // A name without an extension gets ".jpg".
        if ( !fileName.contains(".") )	fileName += ".jpg";

        if (appCommonClass.useFTPImageDownload) {
            FtpClientMgr ftpClient = new FtpClientMgr();
            String strFileName = strLocalRoot + fileName;

            File localFile = new File(strFileName);
            if (ftpClient.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT)))
            {
                if (ftpClient.login("<FTP_USER>", "<FTP_PASSWORD>"))
                {
                    ftpClient.setConnectMode(1);
                    ftpClient.cd(strSubDir);
                    FTPFile[] ftpFile = ftpClient.list();
                    if (ftpFile == null) {
                        ftpClient.logout();
                        ftpClient.disconnect();
                        return null;
                    }

                    int iFileLength = ftpFile.length;
                    for (int i = 0; i < iFileLength; i++) {
                        if (ftpFile[i].getName().equals(fileName)) {
                            // Downloads only when the remote size differs from the local length,
                            // as in getFtpSAMMFile; if the file is not listed, nothing is
                            // downloaded and decoding the missing file yields null.
                            if (ftpFile[i].getSize() != localFile.length()) {
                                if (!ftpClient.get(strLocalRoot, fileName, FtpClientMgr.BINARY_FILE_TYPE)) {
                                    Log.d("FtpDownLoader", "File DownLoad Failed!!");
                                } else {
                                    Log.d("FtpDownLoader", "File DownLoad Success!!");
                                }
                            } else
                            {
                                Log.d("FtpDownLoader", "File is DownLoaded!!");
                            }
                        }
                    }

                    Bitmap bmImage = null;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    try
                    {
                        // Decodes at half width and half height to limit memory; a 2000×1500 image
                        // becomes 1000×750.
                        options.inSampleSize = 2;
                        bmImage = BitmapFactory.decodeFile(strFileName, options);
                        Log.d("FtpDownLoader", "Return Bitmap OK !!");
                    }
                    catch (OutOfMemoryError e)
                    {
                        Log.d("FtpDownLoader", "Out of Memory !!");
                        // After an OutOfMemoryError it retries at a quarter of each side, so
                        // 2000×1500 becomes 500×375; a second failure returns null after closing
                        // the FTP session.
                        options.inSampleSize = 4;
                        try
                        {
                            bmImage = BitmapFactory.decodeFile(strFileName, options);
                            Log.d("FtpDownLoader", "Return Bitmap OK !!");
                        }
                        catch (OutOfMemoryError e2)
                        {
                            ftpClient.logout();
                            ftpClient.disconnect();
                            return null;
                        }
                    }

                    ftpClient.logout();
                    ftpClient.disconnect();

                    // Null when the file could not be decoded, which AnnotationThread turns into
                    // CHANGE_ERROR.
                    return bmImage;
                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                }

                ftpClient.disconnect();
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
            }
        } else {
            String strRemoteImageURL = null;
            // Source "C" reads the file straight from the web server's ImageData directory; any
            // other source asks RequestPage.aspx for the binary using the master key, source flag
            // and kind code.
            if (mMobileYN.equals("C")) {
                String urlWeb = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
                String strPrefixURL = urlWeb + strSubDir;
                strRemoteImageURL = strPrefixURL + fileName;
            }
            else
            {
                strRemoteImageURL = appCommonClass.getRealURL( "RequestPage.aspx" );
                strRemoteImageURL += "?request=TxChartView";
                strRemoteImageURL += "&requesttype=binary";
                strRemoteImageURL += "&tag=Q2";
                strRemoteImageURL += "&masterkey=" + mMasterKey;
                strRemoteImageURL += "&mobileyn=" + mMobileYN;
                strRemoteImageURL += "&kind=" + mKindCode;
            }


            try {
                // get() blocks until Glide has loaded the bitmap, which is allowed here only
                // because this runs on AnnotationThread; a failed or interrupted load returns
                // null.
                Bitmap b =  Glide.with(mContext).load( strRemoteImageURL )
                        .asBitmap()
                        .into( -1, -1 ).get();

                return b;
            } catch (ExecutionException e) {
                return null;
            } catch (InterruptedException e) {
                return null;
            }
        }


        return null;
    }

    /**
     * Launches free-form speech recognition in Korean with the stt_title prompt. If no recognizer
     * activity is installed, the exception is caught and nothing happens.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.stt_title));
        try {
            startActivityForResult(intent, AppCommonClass.REQUEST_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) { }
    }

    /**
     * Hides the record button and time label when the audio-recording feature is off. Otherwise it
     * shows them with the stop or start image to match isRecording.
     */
    private void checkAudioRecState(){
        if(!appCommonClass.isUseAudioRec){
            btn_Rec.setVisibility(View.GONE);
            txtView_RecTime.setVisibility(View.GONE);
        }
        else{
            btn_Rec.setVisibility(View.VISIBLE);
            txtView_RecTime.setVisibility(View.VISIBLE);
            if (appCommonClass.isRecording()){
                btn_Rec.setBackgroundDrawable( null );
                btn_Rec.setBackgroundDrawable( mContext.getResources().getDrawable(R.drawable.selector_btn_recstop) );
                // While recording, the time label is handed to the recorder along with the
                // in-progress text.
                appCommonClass.audioRecorder.setRecordingTimeView(txtView_RecTime);
                txtView_RecTime.setText("녹음중");
            }
            else {
                btn_Rec.setBackgroundDrawable( null );
                btn_Rec.setBackgroundDrawable( mContext.getResources().getDrawable(R.drawable.selector_btn_recstart) );
                txtView_RecTime.setText("");
            }
        }
    }
    /**
     * Starts a recording only if none is running, creating the shared recorder first if needed.
     */
    private void startAudioRecorder(){
        if (!appCommonClass.isRecording()){
            if (appCommonClass.audioRecorder == null)
                appCommonClass.audioRecorder = new AudioRecorder(mContext);
            appCommonClass.audioRecorder.StartRec();
            txtView_RecTime.setText("녹음중");
        }
    }

    /**
     * Builds the seven common form fields of a TxTreeSelect request. An encoding exception is
     * printed and the fields added so far are returned.
     */
    private MultipartParams getDataJsonArray( String strRequest, String strRequestType, String strTag, String strUserId, String strDoctorId, String strRealCode, String strTxCode ) {
        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request",strRequest);

            params.addMultipartContent("requesttype", strRequestType);

            params.addMultipartContent("tag",strTag);

            params.addMultipartContent("userid", strUserId);

            params.addMultipartContent("doctorid", strDoctorId);

            params.addMultipartContent("realcode", strRealCode);

            params.addMultipartContent("nodeid", strTxCode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Requests the fresh master list (tag QA) for this Tx node. The response is parsed by the
     * InputStream overload of this method.
     */
    private void setSelectMasterList() {
        String strUrl = appCommonClass.getRealURL( "RequestPage.aspx" );
        MultipartParams params = new MultipartParams();

        try {
            params.addMultipartContent("request","TxTreeSelect");

            params.addMultipartContent("requesttype", "json");

            params.addMultipartContent("tag","QA");

            params.addMultipartContent("userid", appCommonClass.currentDoctorID);

            params.addMultipartContent("doctorid", mTreatDoctorId);

            params.addMultipartContent("realcode", mTxRealCode);

            params.addMultipartContent("nodeid", mTxCode);

            // On API 11 and later the task runs on the thread pool, so the case-tab and master
            // requests run concurrently and their responses can arrive in either order; older
            // versions use plain execute.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new HttpThread().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_TXMASTERLIST, strUrl, params);
            else
                new HttpThread().execute( REQUEST_CODE_DATA_TXMASTERLIST, strUrl, params );

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {

        }
     }

    /**
     * Parses the QA response. "Table" rows become TxSelectMaster objects behind a new adapter, and
     * the first "Table1" row seeds the prices. A missing key or bad JSON is printed, leaving
     * whatever was already set. A false Result changes nothing.
     */
    private void setSelectMasterList(InputStream inputStream) {
        try {

            String strResult = ConvertUtilClass.getString(inputStream);
            JSONObject data = new JSONObject (strResult);

            boolean Result = data.getBoolean("Result");

            if (Result) {
                JSONArray masterList = data.getJSONArray("Table");
                int masterListCount = masterList.length();

                // getChildCount is above zero only while rows are laid out; the old adapter is
                // detached before the new list is built.
                if (lstView_ParentList.getChildCount() > 0) {
                    lstView_ParentList.setAdapter(null);
                }
                if (masterListCount > 0)
                {
                    txSelectMasterList = new ArrayList<TxSelectMaster>();

                    for ( int i = 0; i < masterListCount; i++ ) {
                        JSONObject masterRow = masterList.getJSONObject(i);

                        TxSelectMaster txSelectMaster = new TxSelectMaster();
                        txSelectMaster.setC39(masterRow.getString("C39"));
                        txSelectMaster.setCnt(masterRow.getString("Cnt"));
                        txSelectMaster.setDetailCode(masterRow.getString("DetailCode"));
                        txSelectMaster.setDetailName(masterRow.getString("DetailName"));
                        txSelectMaster.setMemo(masterRow.getString("Memo"));
                        txSelectMaster.setOrdNo(masterRow.getString("OrdNo"));
                        txSelectMaster.setPrice(masterRow.getString("Price"));
                        txSelectMaster.setTxCode(masterRow.getString("TxCode"));
                        txSelectMaster.setTxName(masterRow.getString("TxName"));
                        txSelectMaster.setValid(masterRow.getString("Valid"));

                        txSelectMasterList.add(txSelectMaster);
                    }

                    txSelectMasterRow = new TxSelectMasterRow(this, R.layout.ct_txselectmasterrow, txSelectMasterList);
                    lstView_ParentList.setAdapter(txSelectMasterRow);

                    // With no row selected yet (990), only the summary is rebuilt; otherwise the
                    // detail list of the selected row is requested again.
                    if (iMasterPosition == 990) {
                        setMakeInputString();
                    } else {
                        setSelectDetailList(txSelectMasterList.get(iMasterPosition));
                    }
                }

                // The response text is parsed a second time to read the "Table1" price row.
                JSONArray masterInfo = new JSONObject( strResult ).getJSONArray("Table1");
                if ( masterInfo.length() > 0 ) {
                    JSONObject masterRow = masterInfo.getJSONObject( 0 );

                    // Each setText on a watched field runs setCalcPrice. After rate and discount
                    // are set to "0", the real price becomes the treatment price truncated to an
                    // integer; "15000.5" gives 15000.
                    edtText_TreatPrice.setText(masterRow.getString("Price"));
                    edtText_RealPrice.setText(masterRow.getString("Price"));
                    edtText_Rate.setText("0");
                    edtText_Discount.setText("0");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Requests the saved selection of an existing record (tag QC), which adds masterkey to the QA
     * fields.
     */
    private void setSavedSelectMasterList() {
        String strUrl = appCommonClass.getRealURL( "RequestPage.aspx" );
        MultipartParams params = new MultipartParams();

        try {
            params.addMultipartContent("request","TxTreeSelect");

            params.addMultipartContent("requesttype", "json");

            params.addMultipartContent("tag","QC");

            params.addMultipartContent("userid", appCommonClass.currentDoctorID);

            params.addMultipartContent("doctorid", mTreatDoctorId);

            params.addMultipartContent("realcode", mTxRealCode);

            params.addMultipartContent("nodeid", mTxCode);

            params.addMultipartContent("masterkey", mMasterKey);

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new HttpThread().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_TXMASTERLIST_SAVED, strUrl, params );
            else
                new HttpThread().execute( REQUEST_CODE_DATA_TXMASTERLIST_SAVED, strUrl, params );

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {

        }
     }

    /**
     * Parses the QC response like the fresh list, but also reads TxMemo and fills every row's C39
     * with mTxCode, so later detail requests send the current node as nodeid.
     */
    private void setSavedSelectMasterList(InputStream inputStream) {
        try {

            String strResult = ConvertUtilClass.getString(inputStream);
            JSONObject data = new JSONObject (strResult);

            boolean Result = data.getBoolean("Result");

            if (Result) {
                JSONArray masterList = data.getJSONArray("Table");
                int masterListCount = masterList.length();

                if (lstView_ParentList.getChildCount() > 0) {
                    lstView_ParentList.setAdapter(null);
                }
                if ( masterListCount > 0 )
                {
                    txSelectMasterList = new ArrayList<TxSelectMaster>();

                    for ( int i = 0; i < masterListCount; i++ ) {
                        JSONObject masterRow = masterList.getJSONObject(i);

                        TxSelectMaster txSelectMaster = new TxSelectMaster();
                        txSelectMaster.setC39(mTxCode);
                        txSelectMaster.setCnt(masterRow.getString("Cnt"));
                        txSelectMaster.setDetailCode(masterRow.getString("DetailCode"));
                        txSelectMaster.setDetailName(masterRow.getString("DetailName"));
                        txSelectMaster.setMemo(masterRow.getString("Memo"));
                        txSelectMaster.setOrdNo(masterRow.getString("OrdNo"));
                        txSelectMaster.setTxCode(masterRow.getString("TxCode"));
                        txSelectMaster.setTxName(masterRow.getString("TxName"));
                        txSelectMaster.setTxMemo(masterRow.getString("TxMemo"));
                        txSelectMaster.setValid(masterRow.getString("Valid"));

                        txSelectMasterList.add(txSelectMaster);
                    }

                    txSelectMasterRow = new TxSelectMasterRow(this, R.layout.ct_txselectmasterrow, txSelectMasterList);
                    lstView_ParentList.setAdapter(txSelectMasterRow);

                    if (iMasterPosition == 990) {
                        setMakeInputString();
                    } else  {
                        setSelectDetailList(txSelectMasterList.get(iMasterPosition));
                    }
                }

                JSONArray masterInfo = new JSONObject( strResult ).getJSONArray("Table1");

                if ( masterInfo.length() > 0 ) {
                    JSONObject masterRow = masterInfo.getJSONObject( 0 );

                    // The watcher recomputes the real price after each of the later setText calls,
                    // so the server's RealPrice is replaced by the computed value; TotalPrice
                    // 10000, Rate 10 and DCPrice 500 give 10000 − (1000 + 500) = 8500.
                    edtText_TreatPrice.setText(masterRow.getString("TotalPrice"));
                    edtText_RealPrice.setText(masterRow.getString("RealPrice"));
                    // An empty rate or discount from the server is shown as "0".
                    String strRateValue = masterRow.getString("Rate").equals("") ? "0" : masterRow.getString("Rate");
                    edtText_Rate.setText(strRateValue);

                    String strDCValue = masterRow.getString("DCPrice").equals("") ? "0" : masterRow.getString("DCPrice");
                    edtText_Discount.setText(strDCValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Loads the saved selection of one case tab (tag QF) for the case's master key. Nothing is
     * sent while no case tabs exist.
     */
    private void setSelectCase(String strMasterKey, String strCaseName) {
        if (linLayout_Case.getChildCount() > 0) {
            String strUrl = appCommonClass.getRealURL( "RequestPage.aspx" );
            MultipartParams params = new MultipartParams();

            try {
                params.addMultipartContent("request","TxTreeSelect");

                params.addMultipartContent("requesttype", "json");

                params.addMultipartContent("tag","QF");

                params.addMultipartContent("userid", appCommonClass.currentDoctorID);

                params.addMultipartContent("doctorid", mTreatDoctorId);

                params.addMultipartContent("realcode", mTxRealCode);

                params.addMultipartContent("nodeid", mTxCode);

                params.addMultipartContent("masterkey", strMasterKey);

                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new HttpThread().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_TXSELECTCASE, strUrl, params );
                else
                    new HttpThread().execute( REQUEST_CODE_DATA_TXSELECTCASE, strUrl, params );

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } finally {

            }
        }
     }

    /**
     * Parses a case response like the saved list. It also fills the note from the rows and sets
     * the total and real prices.
     */
    private void setSelectCase(InputStream inputStream) {
        try {

            String strResult = ConvertUtilClass.getString(inputStream);
            JSONObject data = new JSONObject (strResult);

            boolean Result = data.getBoolean("Result");

            if (Result) {
                JSONArray masterList = data.getJSONArray("Table");
                int masterListCount = masterList.length();

                if (lstView_ParentList.getChildCount() > 0) {
                    lstView_ParentList.setAdapter(null);
                }
                if ( masterListCount > 0 ) {
                    txSelectMasterList = new ArrayList<TxSelectMaster>();
                    // The note takes the first non-empty TxMemo; rows with TxMemo "", "A" and "B"
                    // give "A". If every TxMemo is empty, the note is cleared.
                    String  strNote = "";
                    for ( int i = 0; i < masterListCount; i++ ) {
                        JSONObject masterRow = masterList.getJSONObject(i);

                        TxSelectMaster txSelectMaster = new TxSelectMaster();
                        txSelectMaster.setC39(mTxCode);
                        txSelectMaster.setCnt(masterRow.getString("Cnt"));
                        txSelectMaster.setDetailCode(masterRow.getString("DetailCode"));
                        txSelectMaster.setDetailName(masterRow.getString("DetailName"));
                        txSelectMaster.setMemo(masterRow.getString("Memo"));
                        txSelectMaster.setOrdNo(masterRow.getString("OrdNo"));
                        txSelectMaster.setTxCode(masterRow.getString("TxCode"));
                        txSelectMaster.setTxName(masterRow.getString("TxName"));
                        txSelectMaster.setTxMemo(masterRow.getString("TxMemo"));
                        txSelectMaster.setValid(masterRow.getString("Valid"));


                        if (strNote.equals("") && !masterRow.getString("TxMemo").equals(""))
                            strNote = masterRow.getString("TxMemo");

                        txSelectMasterList.add(txSelectMaster);
                    }
                    edtText_Note.setText(strNote);

                    txSelectMasterRow = new TxSelectMasterRow(this, R.layout.ct_txselectmasterrow, txSelectMasterList);
                    lstView_ParentList.setAdapter(txSelectMasterRow);

                    if (iMasterPosition == 990) {
                        setMakeInputString();
                    } else {
                        setSelectDetailList(txSelectMasterList.get(iMasterPosition));
                    }
                }

                JSONArray masterInfo = new JSONObject(strResult).getJSONArray("Table1");
                if ( masterInfo.length() > 0 ) {
                    JSONObject masterRow = masterInfo.getJSONObject( 0 );

                    // The real price is written after the treatment price, so the server's
                    // RealPrice stays in place even though the watcher recomputed it in between.
                    edtText_TreatPrice.setText(masterRow.getString("TotalPrice"));
                    edtText_RealPrice.setText(masterRow.getString("RealPrice"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
     * Requests the detail options of one master row (tag QB), sending the row's TxCode as realcode
     * and its C39 as nodeid. The row is passed as a fourth argument so that HttpThread can hand it
     * to the parser.
     */
    private void setSelectDetailList(TxSelectMaster txSelectMaster) {
        String strUrl = appCommonClass.getRealURL( "RequestPage.aspx" );
        MultipartParams params = new MultipartParams();

        try {
            params.addMultipartContent("request","TxTreeSelect");

            params.addMultipartContent("requesttype", "json");

            params.addMultipartContent("tag","QB");

            params.addMultipartContent("userid", appCommonClass.currentDoctorID);

            params.addMultipartContent("doctorid", mTreatDoctorId);

            params.addMultipartContent("realcode", txSelectMaster.getTxCode());

            params.addMultipartContent("nodeid", txSelectMaster.getC39());

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new HttpThread().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_TXDETAILLIST, strUrl, params, txSelectMaster );
            else
                new HttpThread().execute( REQUEST_CODE_DATA_TXDETAILLIST, strUrl, params, txSelectMaster );

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Builds the detail list for the given master row. Each detail's count is taken from the
     * master's stored selection when its code appears there, and the summary is refreshed.
     */
    private void setSelectDetailList(TxSelectMaster txSelectMaster, InputStream inputStream) {
        try {

            String strResult = ConvertUtilClass.getString(inputStream);
            JSONObject data = new JSONObject (strResult);

            boolean Result = data.getBoolean("Result");

            if (Result) {
                JSONArray detailList = data.getJSONArray("Table");
                int detailListCount = detailList.length();

                // The old sub-list adapter is detached before the new list is built.
                if (lstView_SubList.getChildCount() > 0) {
                    lstView_SubList.setAdapter(null);
                }
                if ( detailListCount > 0 ) {
                    txSelectDetailList = new ArrayList<TxSelectDetail>();

                    // The stored codes and names are joined with character 127; the names array
                    // must be at least as long as the codes array, since both are indexed by the
                    // same j.
                    String[] arrayDetailCode = txSelectMaster.getDetailCode().split(String.valueOf((char) 127));
                    String[] arrayDetailName = txSelectMaster.getDetailName().split(String.valueOf((char) 127));

                    int iArrayLength = arrayDetailCode.length;
                    for ( int i = 0; i < detailListCount; i++ ) {
                        JSONObject detailRow = detailList.getJSONObject(i);

                        TxSelectDetail txSelectDetail = new TxSelectDetail();
                        txSelectDetail.setCnt(detailRow.getString("Cnt"));
                        txSelectDetail.setTxCode(detailRow.getString("TxCode"));
                        txSelectDetail.setTxName(detailRow.getString("TxName"));
                        txSelectDetail.setValid(detailRow.getString("Valid"));

                        // If a detail code matches stored code j, its count becomes the number in
                        // name j. With codes "D1␡D2" and names "Crown(2)␡Post(1)", detail D2 gets
                        // count "1".
                        for (int j = 0; j < iArrayLength; j ++) {
                            if (txSelectDetail.getTxCode().equals(arrayDetailCode[j])) {
                                txSelectDetail.setCnt( getCnt( arrayDetailName[j] ));
                            }
                        }

                        txSelectDetailList.add(txSelectDetail);
                    }

                    txSelectDetailRow = new TxSelectDetailRow(this, R.layout.ct_txselectdetailrow, txSelectDetailList);
                    lstView_SubList.setAdapter(txSelectDetailRow);

                    setMakeInputString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
       }

    /**
     * Returns the text between the last "(" and the last ")" of a stored selection name;
     * "Crown(2)" gives "2" and an empty name gives "".
     */
    private String getCnt(String strDetailName) {
        if (strDetailName.equals("")) return "";
        if (strDetailName.equals(null)) return null;
        // A name without a ")" after its last "(" makes substring throw; the caller's catch prints
        // it and the detail list stays unfinished.
        return strDetailName.substring(strDetailName.lastIndexOf("(") + 1, strDetailName.lastIndexOf(")"));
    }

    /**
     * Requests the case tabs for this Tx node (tag QD) using the shared field builder.
     */
    private void setTxCaseTab() {
        String strUrl = appCommonClass.getRealURL( "RequestPage.aspx" );
        MultipartParams params = getDataJsonArray("TxTreeSelect", "json", "QD", appCommonClass.currentDoctorID, mTreatDoctorId, mTxRealCode, mTxCode );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_TXCASETAB, strUrl, params);
        }
        else
            new HttpThread().execute( REQUEST_CODE_DATA_TXCASETAB, strUrl, params );

    }

    /**
     * Adds one clickable tab per "Table" row and then updates the scroll arrows. This response
     * carries no Result check; JSON or read errors are printed.
     */
    private void setTxCaseTab(InputStream inputStream) {
        try {

            String strResult = ConvertUtilClass.getString(inputStream);
            JSONObject data = new JSONObject (strResult);
            JSONArray caseArray = data.getJSONArray("Table");
            int iArrayCount = caseArray.length();
            if ( iArrayCount > 0 ) {
                for (int i = 0; i < iArrayCount; i++) {
                    JSONObject caseObject = caseArray.getJSONObject(i);
                    addTabMenu(caseObject.getString("CaseID"), caseObject.getString("CaseName"));
                }

                // The widths used by checkViewerStates come from the last layout pass, so the tabs
                // added just now are not yet counted.
                checkViewerStates();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one case tab whose tag holds the case id and whose text is the case name. Tapping it
     * loads that case's saved selection.
     */
    public void addTabMenu(String strCaseID, String strCaseName) {
        LinearLayout.LayoutParams oParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        TextView textView_Tab = new TextView(this);

        textView_Tab.setFocusable(true);
        textView_Tab.setClickable(true);

        textView_Tab.setBackgroundResource(R.drawable.action_item_btn);

        // Density bucket 1 gets 10 px vertical padding; buckets 2 to 4 get 5 px; any other value
        // keeps the background's own padding.
        switch (mScaledDensity) {
            case 1:
                textView_Tab.setPadding(15, 10, 15, 10);
                textView_Tab.setTextSize(16);
                break;
            case 2:
            case 3:
            case 4:
                textView_Tab.setPadding(15, 5, 15, 5);
                textView_Tab.setTextSize(16);
                break;
            default:
                break;
        }

        textView_Tab.setTextColor(MyColor.DarkRed);
        textView_Tab.setText(strCaseName);
        // The click handler reads the case id back from this tag.
        textView_Tab.setTag(strCaseID);
        textView_Tab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView txtView_Tab = (TextView) v;
                // The summary is rebuilt at once from the current list; setSelectCase's parser
                // rebuilds it again when the case data arrives.
                setSelectCase(txtView_Tab.getTag().toString(), txtView_Tab.getText().toString());
                setMakeInputString();
            }
        });

        textView_Tab.setLayoutParams(oParams);
        linLayout_Case.addView(textView_Tab);
     }

    /**
     * Finishes without asking for confirmation, unlike the back key.
     */
    private OnClickListener close_OnClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            finish();
        }
    };

    /**
     * Save-and-continue. It builds the same item list as save-and-close, and DataSaveThread
     * finishes the activity after the save in either case; the only difference is bSaveClose,
     * which is copied into the "finish" result extra.
     */
    private OnClickListener saveContinue_OnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            bSaveClose = false;

            // The first item is always the entry's own Tx, with count "1" and the treatment price;
            // selected master rows follow it.
            ArrayList<TxSelectMaster> dataList = new ArrayList<TxSelectMaster>();
            TxSelectMaster txSelectMaster = new TxSelectMaster();
            txSelectMaster.setTxCode(mTxRealCode);
            txSelectMaster.setTxName(mTxName);
            txSelectMaster.setCnt("1");
            txSelectMaster.setPrice(edtText_TreatPrice.getText().toString());
            dataList.add(txSelectMaster);
            // Only rows whose count parses to more than zero are saved; "0.5" counts, while a
            // non-numeric count makes Double.valueOf throw on the UI thread.
            if (txSelectMasterList != null && txSelectMasterList.size() > 0) {
                for (TxSelectMaster txSelectTemp : txSelectMasterList) {
                    if (Double.valueOf(txSelectTemp.getCnt()) > 0) dataList.add(txSelectTemp);
                }
            }

            // Closes the drawing settings panel before DataSaveThread captures the canvas.
            mSPenDrawingView.closeSettingView();


            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
                new DataSaveThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataList);
            else
                new DataSaveThread().execute(dataList);

        }
    };

    /**
     * Save-and-close. It sets bSaveClose to true and otherwise builds and saves the same list as
     * save-and-continue.
     */
    private OnClickListener save_OnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            bSaveClose = true;

            ArrayList<TxSelectMaster> dataList = new ArrayList<TxSelectMaster>();
            TxSelectMaster txSelectMaster = new TxSelectMaster();
            txSelectMaster.setTxCode(mTxRealCode);
            txSelectMaster.setTxName(mTxName);
            txSelectMaster.setCnt("1");
            txSelectMaster.setPrice(edtText_TreatPrice.getText().toString());
            dataList.add(txSelectMaster);
            if (txSelectMasterList != null && txSelectMasterList.size() > 0) {
                for (TxSelectMaster txSelectTemp : txSelectMasterList) {
                    if (Double.valueOf(txSelectTemp.getCnt()) > 0) dataList.add(txSelectTemp);
                }
            }

            mSPenDrawingView.closeSettingView();


            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
                new DataSaveThread().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, dataList );
            else
                new DataSaveThread().execute( dataList );

        }
    };

    /**
     * Updates the scroll arrows while the user drags the tabs. Returning false lets the scroll
     * view handle the touch itself.
     */
    private View.OnTouchListener hsv_OnCliclListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                checkViewerStates();
            }
            return false;
        }
    };

    /**
     * Shows the left and right arrows according to how far the tab strip can still scroll. With a
     * 500 px viewport and an 800 px strip, scrollX 0 shows only right, scrollX 300 (300 + 500 =
     * 800) shows only left, and scrollX 100 shows both.
     */
    public void checkViewerStates() {
        int iHsvWidth = hScrollView_Case.getWidth();
        int iLayoutWidth = linLayout_Case.getWidth();

        // When the strip fits inside the viewport, both arrows are hidden.
        if (iHsvWidth >= iLayoutWidth) {
            imgBtn_MoreLeft.setVisibility(View.INVISIBLE);
            imgBtn_MoreRight.setVisibility(View.INVISIBLE);
        } else if (iHsvWidth < iLayoutWidth) {
            int iScrollX = hScrollView_Case.getScrollX();
            if (iScrollX == 0) {
                imgBtn_MoreLeft.setVisibility(View.INVISIBLE);
                imgBtn_MoreRight.setVisibility(View.VISIBLE);
            } else if (iScrollX + iHsvWidth == iLayoutWidth) {
                imgBtn_MoreLeft.setVisibility(View.VISIBLE);
                imgBtn_MoreRight.setVisibility(View.INVISIBLE);
            } else {
                imgBtn_MoreLeft.setVisibility(View.VISIBLE);
                imgBtn_MoreRight.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Writes the summary text from the rows with a positive count. Each row gives "name(count)",
     * then " : memo" when a memo is set and a CRLF, then each non-empty stored selection name on
     * its own line indented six spaces. A null or empty list leaves the text unchanged.
     */
    public void setMakeInputString() {
        if (txSelectMasterList != null && txSelectMasterList.size() > 0) {
            String strContents = "";

            for (int i = 0; i < txSelectMasterList.size(); i++) {
                TxSelectMaster txSelect = txSelectMasterList.get(i);
                if (Double.valueOf(txSelect.getCnt()) > 0) {
                    // Row name "Crown", count "1", empty memo and names "A␡B" give "Crown(1)\r\n
                    // A\r\n      B\r\n".
                    strContents += txSelect.getTxName() + "(" + txSelect.getCnt() + ")";
                    strContents += (txSelect.getMemo().equals("") ? "" : " : " + txSelect.getMemo());
                    strContents += NEW_LINE;

                    if (!txSelect.getDetailName().equals("")) {
                        // Stored selection names are joined with character 127, the same separator
                        // setSelectDetailList splits on.
                        String[] arrayDetailName = txSelect.getDetailName().split(String.valueOf((char) 127));
                        String strDetail = "";
                        int iArrayLength = arrayDetailName.length;
                        for (int j = 0; j < iArrayLength; j++) {
                            if (!arrayDetailName[j].equals("") && !arrayDetailName[j].equals(null))    strDetail += "      " + arrayDetailName[j] + NEW_LINE;
                        }
                        strContents += strDetail;
                    }
                }
            }

            txtView_Contents.setText(strContents);
        }
    }

    /**
     * Called when a master row is picked. The detail list is requested only when the picked row
     * differs from the stored index, so the comparison must happen before the assignment.
     */
    @Override
    public void didSelectedMasterRow(int iMasterPosition) {
        if (this.iMasterPosition != iMasterPosition) {
            setSelectDetailList(txSelectMasterList.get(iMasterPosition));
        }
        this.iMasterPosition = iMasterPosition;

        setMakeInputString();
    }

    /**
     * Called when a detail option is picked for the current master row; iMasterPosition must hold
     * a real index, not 990. A zero count is raised to "1", and the row's joined codes and names
     * are replaced.
     */
    @Override
    public void didSelectedDetailRow(String strDetailCode, String strDetailName) {
        if (txSelectMasterList.get(iMasterPosition).getCnt().equals("0")) {
            txSelectMasterList.get(iMasterPosition).setCnt("1");
            // Updates the count text of the visible row view directly through its holder, so the
            // adapter is not reloaded. The child index is position minus the first visible
            // position, and it is null when the row is scrolled off screen.
            View lstView = lstView_ParentList.getChildAt(iMasterPosition - lstView_ParentList.getFirstVisiblePosition());
            if (lstView != null) ((TxSelectMasterRow.TxSelectMasterViewHolder)lstView.getTag()).txtView_Cnt.setText("1");
        }
        // The code and name strings are stored as given; setMakeInputString and
        // setSelectDetailList later split them on character 127.
        txSelectMasterList.get(iMasterPosition).setDetailCode(strDetailCode);
        txSelectMasterList.get(iMasterPosition).setDetailName(strDetailName);

        setMakeInputString();
    }


    /**
     * Saves a new record without drawing data as a blocking chain of posts. A1 creates the master
     * and returns its key in "Message", each item is added with A6 under that key, and A3 stores
     * the teeth and returns the saved row. Any false Result shows the server message and returns
     * false, and an empty list shows a no-Tx alert.
     */
    @Override
    public boolean insertTxSelect( ArrayList<TxSelectMaster> list, String teeth, String entMemo ) {
        if (list.size() > 0) {
            try {
                String strResult;
                String strUrl;
                MultipartParams params;

                params = new MultipartParams();

                strUrl = appCommonClass.getRealURL( "RequestPage.aspx" );
                params.addMultipartContent("request","TxChartViewInsertTx");
                params.addMultipartContent("requesttype","json");
                params.addMultipartContent("tag","A1");
                params.addMultipartContent("patientid",mPatientID);
                params.addMultipartContent("userid",appCommonClass.currentDoctorID);
                params.addMultipartContent("doctorid", mTreatDoctorId);
                params.addMultipartContent("assistid", mAssistId);
                params.addMultipartContent("kind", mKindCode);
                params.addMultipartContent("txkey", mTxKey);
                params.addMultipartContent("levelkey", mTxCode);
                params.addMultipartContent("memo", edtText_Note.getText().toString());

                // Blocking network call, so this method must run off the UI thread.
                InputStream inputStream = MultipartPost.executeMultipartPost( params, strUrl );

                strResult = ConvertUtilClass.getString(inputStream);


                if ( strResult == "") return false;
                JSONObject data = new JSONObject(strResult);
                boolean Result = data.getBoolean("Result");
                String Message;
                if (Result) {
                    // The server's "Message" carries the new master key, which later steps and
                    // mMasterKey both use.
                    String strMasterKey = data.getString("Message");

                    mMasterKey = strMasterKey;

                    // One A6 post per item. The price fields are the same for every item, and the
                    // first failed item stops the chain.
                    for (TxSelectMaster txSelect : list) {

                        MultipartParams childParams = new MultipartParams();

                        strUrl = appCommonClass.getRealURL( "RequestPage.aspx" );
                        childParams.addMultipartContent("request","TxChartViewInsertTx");
                        childParams.addMultipartContent("requesttype",   "json");
                        childParams.addMultipartContent("tag","A6");
                        childParams.addMultipartContent("patientid",mPatientID);
                        childParams.addMultipartContent("userid",appCommonClass.currentDoctorID);
                        childParams.addMultipartContent("doctorid", mTreatDoctorId);
                        childParams.addMultipartContent("masterkey", strMasterKey);
                        childParams.addMultipartContent("medicalno", txSelect.getTxCode());
                        childParams.addMultipartContent("medicalname", txSelect.getTxName());
                        childParams.addMultipartContent("count", txSelect.getCnt());
                        childParams.addMultipartContent("selectionno", txSelect.getDetailCode());
                        childParams.addMultipartContent("selectionname", txSelect.getDetailName());
                        childParams.addMultipartContent("memo", txSelect.getMemo());
                        childParams.addMultipartContent("price", edtText_RealPrice.getText().toString());
                        childParams.addMultipartContent("treatprice", edtText_TreatPrice.getText().toString());
                        childParams.addMultipartContent("rate", edtText_Rate.getText().toString());
                        childParams.addMultipartContent("dcprice", edtText_Discount.getText().toString());

                        InputStream childInputStream = MultipartPost.executeMultipartPost(childParams, strUrl);

                        strResult = ConvertUtilClass.getString(childInputStream);


                        if ( strResult == "") return false;

                        JSONObject objectData = new JSONObject(strResult);
                        boolean childResult = objectData.getBoolean("Result");
                        String childMessage;
                        if (childResult) {
                        } else {
                            childMessage = objectData.getString("Message");
                            AlertDialog.Builder alertDilog = new AlertDialog.Builder(this);
                            alertDilog.setTitle("경고");
                            alertDilog.setMessage(childMessage);
                            alertDilog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                            AlertDialog alertDilog_Show = alertDilog.create();
                            alertDilog_Show.show();

                            return false;
                        }
                    }

                    // A3 runs only after all items succeeded; it sends the selected teeth and
                    // returns the saved row used for the result extras.
                    MultipartParams childParams2 = new MultipartParams();
                    strUrl = appCommonClass.getRealURL( "RequestPage.aspx" );
                    childParams2.addMultipartContent("request","TxChartViewInsertTx");
                    childParams2.addMultipartContent("requesttype","json");
                    childParams2.addMultipartContent("tag","A3");
                    childParams2.addMultipartContent("teeth", teeth);
                    childParams2.addMultipartContent("userid",appCommonClass.currentDoctorID);
                    childParams2.addMultipartContent("doctorid", mTreatDoctorId);
                    childParams2.addMultipartContent("patientid",mPatientID);
                    childParams2.addMultipartContent("masterkey",strMasterKey);

                    InputStream childInputStream2 = MultipartPost.executeMultipartPost(childParams2, strUrl);

                    strResult = ConvertUtilClass.getString(childInputStream2);

                    if ( strResult == "") return false;
                    JSONObject objectData2 = new JSONObject(strResult);

                    boolean childResult2 = objectData2.getBoolean("Result");
                    String childMessage2;
                    if (childResult2) {
                        JSONArray jaData = objectData2.getJSONArray("Table");
                        JSONObject jsonObject = jaData.getJSONObject(0);

                        // Copies the saved row's fields into the result intent so that the caller
                        // can show the new entry without fetching it again.
                        intentRecieved.putExtra("MDate", jsonObject.getString("MDate"));
                        intentRecieved.putExtra("KindName", jsonObject.getString("KindName"));
                        intentRecieved.putExtra("RealKindName", jsonObject.getString("RealKindName"));
                        intentRecieved.putExtra("KindNo", jsonObject.getString("KindNo"));
                        intentRecieved.putExtra("Tooth", jsonObject.getString("Tooth"));
                        intentRecieved.putExtra("MedicalName", jsonObject.getString("MedicalName"));
                        intentRecieved.putExtra("MedicalNo", jsonObject.getString("MedicalNo"));
                        intentRecieved.putExtra("Doctor", jsonObject.getString("Doctor"));
                        intentRecieved.putExtra("DoctorNo", jsonObject.getString("DoctorNo"));
                        intentRecieved.putExtra("Price", jsonObject.getString("Price"));
                        intentRecieved.putExtra("OrdNo", jsonObject.getString("OrdNo"));
                        intentRecieved.putExtra("ImageKey", jsonObject.getString("ImageKey"));
                        intentRecieved.putExtra("EtcMemos", jsonObject.getString("EtcMemos"));
                        intentRecieved.putExtra("TxSelectNos", jsonObject.getString("TxSelectNos"));
                        intentRecieved.putExtra("TxSelectNames", jsonObject.getString("TxSelectNames"));
                        intentRecieved.putExtra("TxCount", jsonObject.getString("TxCount"));
                        intentRecieved.putExtra("MasterKey", jsonObject.getString("MasterKey"));
                        intentRecieved.putExtra("XRayYN", jsonObject.getString("XRayYN"));
                        intentRecieved.putExtra("ImportantYN", jsonObject.getString("ImportantYN"));
                        intentRecieved.putExtra("LastShow", jsonObject.getString("LastShow"));
                        intentRecieved.putExtra("DetailKey",jsonObject.getString("DetailKey"));
                        intentRecieved.putExtra("Height",jsonObject.getString("Height"));
                        intentRecieved.putExtra("ImgYN",jsonObject.getString("ImgYN"));
                        intentRecieved.putExtra("MobileYN",jsonObject.getString("MobileYN"));
                        intentRecieved.putExtra("ImageFtpName",jsonObject.getString("ImageFtpName"));
                        intentRecieved.putExtra("finish", bSaveClose);

                        return true;
                    } else {
                        childMessage2 = objectData2.getString("Message");
                        AlertDialog.Builder alertDilog = new AlertDialog.Builder(this);
                        alertDilog.setTitle("경고");
                        alertDilog.setMessage(childMessage2);
                        alertDilog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alertDilog_Show = alertDilog.create();
                        alertDilog_Show.show();

                        return false;
                    }
                } else {
                    // The first step's error text from the server is shown in a warning dialog.
                    Message = data.getString("Message");
                    AlertDialog.Builder alertDilog = new AlertDialog.Builder(this);
                    alertDilog.setTitle("경고");
                    alertDilog.setMessage(Message);
                    alertDilog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDilog_Show = alertDilog.create();
                    alertDilog_Show.show();

                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

            }
        } else {
            // An empty item list produces a save-failed alert and a false return without any
            // request.
            AlertDialog.Builder alertDilog = new AlertDialog.Builder(this);
            alertDilog.setTitle("저장 실패");
            alertDilog.setMessage("입력된 Tx 정보가 없습니다.");
            alertDilog.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDilog_Show = alertDilog.create();
            alertDilog_Show.show();
        }

        return false;
    }

    /**
     * Same A1, A6 and A3 chain as the overload without a bitmap, but with the drawing saved as
     * well when a capture bitmap is given. DataSaveThread calls this overload with a null bitmap
     * when the source is "P", which skips every upload.
     */
    public boolean insertTxSelect( ArrayList<TxSelectMaster> list, String teeth, String entMemo, Bitmap viewerBitmap ) {
        if (list.size() > 0) {
            String strImageFtpName = "";
            String strThumbnailDeviceName = "";
            String strAnnotationFileName = "";

            try {
                // The capture image, thumbnail and annotation are uploaded first; the first null
                // result records an error message and stops the save before any record is created.
                // Each upload generates its own timestamped name.
                if ( viewerBitmap != null)
                {
                    // A null bitmap makes uploadFtpImage capture the canvas itself.
                    strImageFtpName = uploadFtpImage("", null, appCommonClass.useFTPImageDownload);
                    if(strImageFtpName == null)
                    {
                        mSaveErrorMessage = "FTP File 저장 실패. Capture 이미지 저장에 실패했습니다.  [ insertPaintDatas ]";
                        return false;
                    }

                    strThumbnailDeviceName = uploadFtpImage("_Thumbnail", viewerBitmap,  appCommonClass.useFTPImageDownload);
                    if(strThumbnailDeviceName == null)
                    {
                        mSaveErrorMessage = "FTP File 저장 실패. Thumbnail 이미지 저장에 실패했습니다.  [ insertPaintDatas ]";
                        return false;
                    }

                    strAnnotationFileName = uploadFtpAnnotation( getImageFileName() + "_Annotation" , "/Scan/",  appCommonClass.useFTPImageDownload);
                    if(strAnnotationFileName == null)
                    {
                        mSaveErrorMessage = "FTP File 저장 실패. Annotation 저장에 실패했습니다.  [ insertPaintDatas ]";
                        return false;
                    }

                }

                String strResult;
                String strUrl;
                MultipartParams params;

                params = new MultipartParams();

                strUrl = appCommonClass.getRealURL( "RequestPage.aspx" );
                params.addMultipartContent("request","TxChartViewInsertTx");
                params.addMultipartContent("requesttype","json");
                // A10 is used only when the files are not sent over FTP and a bitmap exists, so
                // the capture, viewer image and annotation bytes travel inside this request;
                // otherwise A1 is used.
                if ( !appCommonClass.useFTPImageDownload && viewerBitmap != null ) {
                    params.addMultipartContent("tag", "A10");
                } else {
                    params.addMultipartContent("tag", "A1");
                }

                // Only requests that carry a bitmap include the save kind, filter kind, the three
                // file names and the thumbnail size.
                if (viewerBitmap != null)
                {
                    params.addMultipartContent("savegubun","S");
                    params.addMultipartContent("filterkindno","2000");

                    params.addMultipartContent("imageftpname", strImageFtpName);
                    params.addMultipartContent("thumbnailfilename", strThumbnailDeviceName);
                    params.addMultipartContent("annotationfilename", strAnnotationFileName);
                    if ( !appCommonClass.useFTPImageDownload ) {
                        params.addMultipartContent("predata", mSPenDrawingView.getSaveCaptureByteArray(true, false, false));
                        params.addMultipartContent("viewerdata", mSPenDrawingView.getSaveCaptureByteArray(false, false, false));
                        params.addMultipartContent("annData", saveAnnotationFile( strAnnotationFileName ));
                    }

                    // Thumbnail size is sent as "width,height", for example "300,200".
                    params.addMultipartContent("thumbnailsize", viewerBitmap.getWidth() + "," + viewerBitmap.getHeight());
                }
                params.addMultipartContent("teethvisible", "Y");
                params.addMultipartContent("usebackgroudline", mBolUseBackgroudLine ? "Y" : "N");


                params.addMultipartContent("patientid",mPatientID);
                params.addMultipartContent("userid",appCommonClass.currentDoctorID);
                params.addMultipartContent("doctorid", mTreatDoctorId);
                params.addMultipartContent("assistid", mAssistId);
                params.addMultipartContent("kind", mKindCode);
                params.addMultipartContent("txkey", mTxKey);
                params.addMultipartContent("levelkey", mTxCode);
                params.addMultipartContent("memo", edtText_Note.getText().toString());

                InputStream inputStream = MultipartPost.executeMultipartPost( params, strUrl );

                strResult = ConvertUtilClass.getString(inputStream);


                if ( strResult == "") return false;
                JSONObject data = new JSONObject(strResult);
                boolean Result = data.getBoolean("Result");
                String Message;
                if (Result) {
                    String strMasterKey = data.getString("Message");
                    mMasterKey = strMasterKey;

                    for (TxSelectMaster txSelect : list) {

                        MultipartParams childParams = new MultipartParams();

                        strUrl = appCommonClass.getRealURL( "RequestPage.aspx" );
                        childParams.addMultipartContent("request","TxChartViewInsertTx");
                        childParams.addMultipartContent("requesttype",   "json");
                        childParams.addMultipartContent("tag","A6");
                        childParams.addMultipartContent("patientid",mPatientID);
                        childParams.addMultipartContent("userid",appCommonClass.currentDoctorID);
                        childParams.addMultipartContent("doctorid", mTreatDoctorId);
                        childParams.addMultipartContent("masterkey", strMasterKey);
                        childParams.addMultipartContent("medicalno", txSelect.getTxCode());
                        childParams.addMultipartContent("medicalname", txSelect.getTxName());

                        // Fractional counts are rounded to whole numbers before sending: "2.5"
                        // becomes 3 and "1.4" becomes 1; counts without a dot are sent unchanged.
                        if (txSelect.getCnt().contains(".")) {
                            long d = Math.round(Double.valueOf(txSelect.getCnt()));
                            childParams.addMultipartContent("count", String.valueOf(d));
                        } else {
                            childParams.addMultipartContent("count", txSelect.getCnt());
                        }
                        childParams.addMultipartContent("selectionno", txSelect.getDetailCode());
                        childParams.addMultipartContent("selectionname", txSelect.getDetailName());
                        childParams.addMultipartContent("memo", txSelect.getMemo());
                        childParams.addMultipartContent("price", edtText_RealPrice.getText().toString());
                        childParams.addMultipartContent("treatprice", edtText_TreatPrice.getText().toString());
                        childParams.addMultipartContent("rate", edtText_Rate.getText().toString());
                        childParams.addMultipartContent("dcprice", edtText_Discount.getText().toString());

                        InputStream childInputStream = MultipartPost.executeMultipartPost(childParams, strUrl);

                        strResult = ConvertUtilClass.getString(childInputStream);


                        if ( strResult == "") return false;

                        JSONObject objectData = new JSONObject(strResult);
                        boolean childResult = objectData.getBoolean("Result");
                        String childMessage;
                        if (childResult) {
                        } else {
                            childMessage = objectData.getString("Message");
                            AlertDialog.Builder alertDilog = new AlertDialog.Builder(this);
                            alertDilog.setTitle("경고");
                            alertDilog.setMessage(childMessage);
                            alertDilog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                            AlertDialog alertDilog_Show = alertDilog.create();
                            alertDilog_Show.show();

                            return false;
                        }
                    }

                    MultipartParams childParams2 = new MultipartParams();
                    strUrl = appCommonClass.getRealURL( "RequestPage.aspx" );
                    childParams2.addMultipartContent("request","TxChartViewInsertTx");
                    childParams2.addMultipartContent("requesttype","json");
                    childParams2.addMultipartContent("tag","A3");
                    childParams2.addMultipartContent("teeth", teeth);
                    childParams2.addMultipartContent("userid",appCommonClass.currentDoctorID);
                    childParams2.addMultipartContent("doctorid", mTreatDoctorId);
                    childParams2.addMultipartContent("patientid",mPatientID);
                    childParams2.addMultipartContent("masterkey",strMasterKey);

                    InputStream childInputStream2 = MultipartPost.executeMultipartPost(childParams2, strUrl);

                    strResult = ConvertUtilClass.getString(childInputStream2);

                    if ( strResult == "") return false;
                    JSONObject objectData2 = new JSONObject(strResult);

                    boolean childResult2 = objectData2.getBoolean("Result");
                    String childMessage2;
                    if (childResult2) {
                        JSONArray jaData = objectData2.getJSONArray("Table");
                        JSONObject jsonObject = jaData.getJSONObject(0);

                        intentRecieved.putExtra("MDate", jsonObject.getString("MDate"));
                        intentRecieved.putExtra("KindName", jsonObject.getString("KindName"));
                        intentRecieved.putExtra("RealKindName", jsonObject.getString("RealKindName"));
                        intentRecieved.putExtra("KindNo", jsonObject.getString("KindNo"));
                        intentRecieved.putExtra("Tooth", jsonObject.getString("Tooth"));
                        intentRecieved.putExtra("MedicalName", jsonObject.getString("MedicalName"));
                        intentRecieved.putExtra("MedicalNo", jsonObject.getString("MedicalNo"));
                        intentRecieved.putExtra("Doctor", jsonObject.getString("Doctor"));
                        intentRecieved.putExtra("DoctorNo", jsonObject.getString("DoctorNo"));
                        intentRecieved.putExtra("Price", jsonObject.getString("Price"));
                        intentRecieved.putExtra("OrdNo", jsonObject.getString("OrdNo"));
                        intentRecieved.putExtra("ImageKey", jsonObject.getString("ImageKey"));
                        intentRecieved.putExtra("EtcMemos", jsonObject.getString("EtcMemos"));
                        intentRecieved.putExtra("TxSelectNos", jsonObject.getString("TxSelectNos"));
                        intentRecieved.putExtra("TxSelectNames", jsonObject.getString("TxSelectNames"));
                        intentRecieved.putExtra("TxCount", jsonObject.getString("TxCount"));
                        intentRecieved.putExtra("MasterKey", jsonObject.getString("MasterKey"));
                        intentRecieved.putExtra("XRayYN", jsonObject.getString("XRayYN"));
                        intentRecieved.putExtra("ImportantYN", jsonObject.getString("ImportantYN"));
                        intentRecieved.putExtra("LastShow", jsonObject.getString("LastShow"));
                        intentRecieved.putExtra("DetailKey",jsonObject.getString("DetailKey"));
                        intentRecieved.putExtra("Height",jsonObject.getString("Height"));
                        intentRecieved.putExtra("ImgYN",jsonObject.getString("ImgYN"));
                        intentRecieved.putExtra("MobileYN",jsonObject.getString("MobileYN"));
                        intentRecieved.putExtra("ImageFtpName",jsonObject.getString("ImageFtpName"));
                        intentRecieved.putExtra("finish", bSaveClose);

                        return true;
                    } else {
                        childMessage2 = objectData2.getString("Message");
                        AlertDialog.Builder alertDilog = new AlertDialog.Builder(this);
                        alertDilog.setTitle("경고");
                        alertDilog.setMessage(childMessage2);
                        alertDilog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alertDilog_Show = alertDilog.create();
                        alertDilog_Show.show();

                        return false;
                    }
                } else {
                    Message = data.getString("Message");
                    AlertDialog.Builder alertDilog = new AlertDialog.Builder(this);
                    alertDilog.setTitle("경고");
                    alertDilog.setMessage(Message);
                    alertDilog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDilog_Show = alertDilog.create();
                    alertDilog_Show.show();

                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

            }
        } else {
            AlertDialog.Builder alertDilog = new AlertDialog.Builder(this);
            alertDilog.setTitle("저장 실패");
            alertDilog.setMessage("입력된 Tx 정보가 없습니다.");
            alertDilog.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDilog_Show = alertDilog.create();
            alertDilog_Show.show();
        }

        return false;
    }

    /**
     * Updates an existing record without drawing data. U2 rewrites the master and returns a new
     * key, each item is added under it with A6, U18 links the old key to the new one, and A3
     * stores the teeth and returns the saved row for the result extras. The counts are sent as
     * stored, without rounding.
     */
    @Override
    public boolean updateTxSelect(ArrayList<TxSelectMaster> list, String teeth, String entMemo, String strMasterKey) {
        if (list.size() > 0) {
            try {
                String strResult;
                String strUrl;
                MultipartParams params;

                params = new MultipartParams();

                strUrl = appCommonClass.getRealURL( "RequestPage.aspx" );
                params.addMultipartContent("request","TxChartViewInsertTx");
                params.addMultipartContent("requesttype","json");
                params.addMultipartContent("tag","U2");
                params.addMultipartContent("patientid",mPatientID);
                params.addMultipartContent("userid",appCommonClass.currentDoctorID);
                params.addMultipartContent("doctorid", mTreatDoctorId);
                params.addMultipartContent("assistid", mAssistId);
                params.addMultipartContent("masterkey", strMasterKey);
                params.addMultipartContent("memo", edtText_Note.getText().toString());

                InputStream inputStream = MultipartPost.executeMultipartPost( params, strUrl );

                strResult = ConvertUtilClass.getString(inputStream);
                if ( strResult == "") return false;
                JSONObject data = new JSONObject(strResult);
                boolean Result = data.getBoolean("Result");
                String Message;
                if (Result) {
                    // The server issues a new master key for the updated record; later steps use
                    // it, and it replaces mMasterKey.
                    String strNewMasterKey = data.getString("Message");

                    mMasterKey = strNewMasterKey;

                    for (TxSelectMaster txSelect : list) {
                        MultipartParams childParams = new MultipartParams();

                        strUrl = appCommonClass.getRealURL( "RequestPage.aspx" );
                        childParams.addMultipartContent("request","TxChartViewInsertTx");
                        childParams.addMultipartContent("requesttype",   "json");
                        childParams.addMultipartContent("tag","A6");
                        childParams.addMultipartContent("patientid",mPatientID);
                        childParams.addMultipartContent("userid",appCommonClass.currentDoctorID);
                        childParams.addMultipartContent("doctorid", mTreatDoctorId);
                        childParams.addMultipartContent("masterkey", strNewMasterKey);
                        childParams.addMultipartContent("medicalno", txSelect.getTxCode());
                        childParams.addMultipartContent("medicalname", txSelect.getTxName());
                        childParams.addMultipartContent("count", txSelect.getCnt());
                        childParams.addMultipartContent("selectionno", txSelect.getDetailCode());
                        childParams.addMultipartContent("selectionname", txSelect.getDetailName());
                        childParams.addMultipartContent("memo", txSelect.getMemo());
                        childParams.addMultipartContent("price", edtText_RealPrice.getText().toString());
                        childParams.addMultipartContent("treatprice", edtText_TreatPrice.getText().toString());
                        childParams.addMultipartContent("rate", edtText_Rate.getText().toString());
                        childParams.addMultipartContent("dcprice", edtText_Discount.getText().toString());

                        InputStream childInputStream = MultipartPost.executeMultipartPost(childParams, strUrl);

                        strResult = ConvertUtilClass.getString(childInputStream);

                        if ( strResult == "") return false;
                        JSONObject objectData = new JSONObject(strResult);
                        boolean childResult = objectData.getBoolean("Result");
                        String childMessage;
                        if (childResult) {
                        } else {
                            childMessage = objectData.getString("Message");
                            AlertDialog.Builder alertDilog = new AlertDialog.Builder(this);
                            alertDilog.setTitle("경고");
                            alertDilog.setMessage(childMessage);
                            alertDilog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                            AlertDialog alertDilog_Show = alertDilog.create();
                            alertDilog_Show.show();

                            return false;
                        }
                    }
                    // U18 sends the previous and the new master key together, after all items were
                    // added.
                    MultipartParams childParams2 = new MultipartParams();
                    strUrl = appCommonClass.getRealURL( "RequestPage.aspx" );
                    childParams2.addMultipartContent("request","TxChartViewInsertTx");
                    childParams2.addMultipartContent("requesttype","json");
                    childParams2.addMultipartContent("tag","U18");
                    childParams2.addMultipartContent("oldmasterkey",strMasterKey);
                    childParams2.addMultipartContent("masterkey",strNewMasterKey);

                    InputStream childInputStream2 = MultipartPost.executeMultipartPost( childParams2, strUrl );

                    strResult = ConvertUtilClass.getString(childInputStream2);

                    if ( strResult == "") return false;
                    JSONObject objectData2 = new JSONObject(strResult);
                    boolean childResult2 = objectData2.getBoolean("Result");
                    String childMessage2;
                    if (childResult2) {
                    } else {
                        childMessage2 = objectData2.getString("Message");
                        AlertDialog.Builder alertDilog = new AlertDialog.Builder(this);
                        alertDilog.setTitle("경고");
                        alertDilog.setMessage(childMessage2);
                        alertDilog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alertDilog_Show = alertDilog.create();
                        alertDilog_Show.show();

                        return false;
                    }

                    // Teeth are stored against the new key, and the returned row fills the result
                    // intent as in the insert path.
                    MultipartParams childParams3 = new MultipartParams();
                    strUrl = appCommonClass.getRealURL( "RequestPage.aspx" );
                    childParams3.addMultipartContent("request","TxChartViewInsertTx");
                    childParams3.addMultipartContent("requesttype","json");
                    childParams3.addMultipartContent("tag","A3");
                    childParams3.addMultipartContent("teeth", teeth);
                    childParams3.addMultipartContent("userid",appCommonClass.currentDoctorID);
                    childParams3.addMultipartContent("doctorid", mTreatDoctorId);
                    childParams3.addMultipartContent("patientid",mPatientID);
                    childParams3.addMultipartContent("masterkey",strNewMasterKey);

                    InputStream childInputStream3 = MultipartPost.executeMultipartPost(childParams3, strUrl);

                    strResult = ConvertUtilClass.getString(childInputStream3);

                    if ( strResult == "") return false;
                    JSONObject objectData3 = new JSONObject(strResult);

                    boolean childResult3 = objectData3.getBoolean("Result");

                    if (childResult3) {
                        JSONArray jaData = objectData3.getJSONArray("Table");
                        JSONObject jsonObject = jaData.getJSONObject(0);

                        intentRecieved.putExtra("MDate", jsonObject.getString("MDate"));
                        intentRecieved.putExtra("KindName", jsonObject.getString("KindName"));
                        intentRecieved.putExtra("RealKindName", jsonObject.getString("RealKindName"));
                        intentRecieved.putExtra("KindNo", jsonObject.getString("KindNo"));
                        intentRecieved.putExtra("Tooth", jsonObject.getString("Tooth"));
                        intentRecieved.putExtra("MedicalName", jsonObject.getString("MedicalName"));
                        intentRecieved.putExtra("MedicalNo", jsonObject.getString("MedicalNo"));
                        intentRecieved.putExtra("Doctor", jsonObject.getString("Doctor"));
                        intentRecieved.putExtra("DoctorNo", jsonObject.getString("DoctorNo"));
                        intentRecieved.putExtra("Price", jsonObject.getString("Price"));
                        intentRecieved.putExtra("OrdNo", jsonObject.getString("OrdNo"));
                        intentRecieved.putExtra("ImageKey", jsonObject.getString("ImageKey"));
                        intentRecieved.putExtra("EtcMemos", jsonObject.getString("EtcMemos"));
                        intentRecieved.putExtra("TxSelectNos", jsonObject.getString("TxSelectNos"));
                        intentRecieved.putExtra("TxSelectNames", jsonObject.getString("TxSelectNames"));
                        intentRecieved.putExtra("TxCount", jsonObject.getString("TxCount"));
                        intentRecieved.putExtra("MasterKey", jsonObject.getString("MasterKey"));
                        intentRecieved.putExtra("XRayYN", jsonObject.getString("XRayYN"));
                        intentRecieved.putExtra("ImportantYN", jsonObject.getString("ImportantYN"));
                        intentRecieved.putExtra("LastShow", jsonObject.getString("LastShow"));
                        intentRecieved.putExtra("DetailKey",jsonObject.getString("DetailKey"));
                        intentRecieved.putExtra("Height",jsonObject.getString("Height"));
                        intentRecieved.putExtra("ImgYN",jsonObject.getString("ImgYN"));
                        intentRecieved.putExtra("MobileYN",jsonObject.getString("MobileYN"));
                        intentRecieved.putExtra("ImageFtpName",jsonObject.getString("ImageFtpName"));
                        intentRecieved.putExtra("finish", bSaveClose);

                        return true;
                    } else {
                        childMessage2 = objectData3.getString("Message");
                        AlertDialog.Builder alertDilog = new AlertDialog.Builder(this);
                        alertDilog.setTitle("경고");
                        alertDilog.setMessage(childMessage2);
                        alertDilog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alertDilog_Show = alertDilog.create();
                        alertDilog_Show.show();

                        return false;
                    }
                } else {
                    Message = data.getString("Message");
                    AlertDialog.Builder alertDilog = new AlertDialog.Builder(this);
                    alertDilog.setTitle("경고");
                    alertDilog.setMessage(Message);
                    alertDilog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDilog_Show = alertDilog.create();
                    alertDilog_Show.show();

                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

            }
        } else {
            AlertDialog.Builder alertDilog = new AlertDialog.Builder(this);
            alertDilog.setTitle("저장 실패");
            alertDilog.setMessage("입력된 Tx 정보가 없습니다.");
            alertDilog.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDilog_Show = alertDilog.create();
            alertDilog_Show.show();
        }

        return false;
    }

    /**
     * Updates a record and, when a bitmap is given, uploads new drawing files first, as the insert
     * variant does. Unlike the overload without a bitmap, it goes straight from the A6 items to A3
     * without a U18 step.
     */
    public boolean updateTxSelect( ArrayList<TxSelectMaster> list, String teeth, String entMemo, String strMasterKey, Bitmap viewerBitmap ) {
        if (list.size() > 0) {
            String strImageFtpName = "";
            String strThumbnailDeviceName = "";
            String strAnnotationFileName = "";

            try {
                if ( viewerBitmap != null) {
                    strImageFtpName = uploadFtpImage("", null, appCommonClass.useFTPImageDownload);
                    if(strImageFtpName == null) {
                        mSaveErrorMessage = "FTP File 저장 실패. Capture 이미지 저장에 실패했습니다.  [ insertPaintDatas ]";
                        return false;
                    }

                    strThumbnailDeviceName = uploadFtpImage("_Thumbnail", viewerBitmap,  appCommonClass.useFTPImageDownload);
                    if(strThumbnailDeviceName == null) {
                        mSaveErrorMessage = "FTP File 저장 실패. Thumbnail 이미지 저장에 실패했습니다.  [ insertPaintDatas ]";
                        return false;
                    }

                    strAnnotationFileName = uploadFtpAnnotation( getImageFileName() + "_Annotation" , "/Scan/",  appCommonClass.useFTPImageDownload);
                    if(strAnnotationFileName == null) {
                        mSaveErrorMessage = "FTP File 저장 실패. Annotation 저장에 실패했습니다.  [ insertPaintDatas ]";
                        return false;
                    }
                }


                String strResult;
                String strUrl;
                MultipartParams params;

                params = new MultipartParams();

                strUrl = appCommonClass.getRealURL( "RequestPage.aspx" );
                params.addMultipartContent("request","TxChartViewInsertTx");
                params.addMultipartContent("requesttype","json");
                // U10 when the files travel inside the request, U2 otherwise.
                if ( !appCommonClass.useFTPImageDownload && viewerBitmap != null ) {
                    params.addMultipartContent("tag", "U10");
                } else {
                    params.addMultipartContent("tag", "U2");
                }

                if (viewerBitmap != null) {
                    // Saving a drawing marks the record's source as "S", which is sent below as
                    // savegubun.
                    mMobileYN = "S";
                    params.addMultipartContent("filterkindno","2000");

                    params.addMultipartContent("imageftpname", strImageFtpName);
                    params.addMultipartContent("thumbnailfilename", strThumbnailDeviceName);
                    params.addMultipartContent("annotationfilename", strAnnotationFileName);
                    if ( !appCommonClass.useFTPImageDownload ) {
                        params.addMultipartContent("predata", mSPenDrawingView.getSaveCaptureByteArray(true, false, false));
                        params.addMultipartContent("viewerdata", mSPenDrawingView.getSaveCaptureByteArray(false, false, false));
                        params.addMultipartContent("annData", saveAnnotationFile( strAnnotationFileName ));
                    }

                    params.addMultipartContent("thumbnailsize", viewerBitmap.getWidth() + "," + viewerBitmap.getHeight());
                }

                // Unlike the insert variant, savegubun is sent on every update: "S" after a
                // drawing, otherwise the source flag from the intent.
                params.addMultipartContent("savegubun", mMobileYN);
                params.addMultipartContent("teethvisible", "Y");
                params.addMultipartContent("usebackgroudline", mBolUseBackgroudLine ? "Y" : "N");

                params.addMultipartContent("patientid",mPatientID);
                params.addMultipartContent("userid",appCommonClass.currentDoctorID);
                params.addMultipartContent("doctorid", mTreatDoctorId);
                params.addMultipartContent("assistid", mAssistId);
                params.addMultipartContent("masterkey", strMasterKey);
                params.addMultipartContent("memo", edtText_Note.getText().toString());

                InputStream inputStream = MultipartPost.executeMultipartPost( params, strUrl );

                strResult = ConvertUtilClass.getString(inputStream);

                if ( strResult == "") return false;
                JSONObject data = new JSONObject(strResult);
                boolean Result = data.getBoolean("Result");
                String Message;
                if (Result) {
                    String strNewMasterKey = data.getString("Message");

                    mMasterKey = strNewMasterKey;

                    for (TxSelectMaster txSelect : list) {
                        MultipartParams childParams = new MultipartParams();

                        strUrl = appCommonClass.getRealURL( "RequestPage.aspx" );
                        childParams.addMultipartContent("request","TxChartViewInsertTx");
                        childParams.addMultipartContent("requesttype",   "json");
                        childParams.addMultipartContent("tag","A6");
                        childParams.addMultipartContent("patientid",mPatientID);
                        childParams.addMultipartContent("userid",appCommonClass.currentDoctorID);
                        childParams.addMultipartContent("doctorid", mTreatDoctorId);
                        childParams.addMultipartContent("masterkey", strNewMasterKey);
                        childParams.addMultipartContent("medicalno", txSelect.getTxCode());
                        childParams.addMultipartContent("medicalname", txSelect.getTxName());
                        if (txSelect.getCnt().contains(".")) {
                            long d = Math.round(Double.valueOf(txSelect.getCnt()));
                            childParams.addMultipartContent("count", String.valueOf(d));
                        } else {
                            childParams.addMultipartContent("count", txSelect.getCnt());
                        }
                        childParams.addMultipartContent("selectionno", txSelect.getDetailCode());
                        childParams.addMultipartContent("selectionname", txSelect.getDetailName());
                        childParams.addMultipartContent("memo", txSelect.getMemo());
                        childParams.addMultipartContent("price", edtText_RealPrice.getText().toString());
                        childParams.addMultipartContent("treatprice", edtText_TreatPrice.getText().toString());
                        childParams.addMultipartContent("rate", edtText_Rate.getText().toString());
                        childParams.addMultipartContent("dcprice", edtText_Discount.getText().toString());

                        InputStream childInputStream = MultipartPost.executeMultipartPost(childParams, strUrl);

                        strResult = ConvertUtilClass.getString(childInputStream);


                        if ( strResult == "") return false;
                        JSONObject objectData = new JSONObject(strResult);
                        boolean childResult = objectData.getBoolean("Result");
                        String childMessage;
                        if (childResult) {
                        } else {
                            childMessage = objectData.getString("Message");
                            AlertDialog.Builder alertDilog = new AlertDialog.Builder(this);
                            alertDilog.setTitle("경고");
                            alertDilog.setMessage(childMessage);
                            alertDilog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                            AlertDialog alertDilog_Show = alertDilog.create();
                            alertDilog_Show.show();

                            return false;
                        }
                    }



                    MultipartParams childParams2 = new MultipartParams();

                    strUrl = appCommonClass.getRealURL( "RequestPage.aspx" );
                    childParams2.addMultipartContent("request","TxChartViewInsertTx");
                    childParams2.addMultipartContent("requesttype","json");
                    childParams2.addMultipartContent("tag","A3");
                    childParams2.addMultipartContent("teeth", teeth);
                    childParams2.addMultipartContent("userid",appCommonClass.currentDoctorID);
                    childParams2.addMultipartContent("doctorid", mTreatDoctorId);
                    childParams2.addMultipartContent("patientid",mPatientID);
                    childParams2.addMultipartContent("masterkey",strNewMasterKey);

                    InputStream childInputStream2 = MultipartPost.executeMultipartPost(childParams2, strUrl);

                    strResult = ConvertUtilClass.getString(childInputStream2);

                    if ( strResult == "") return false;
                    JSONObject objectData2 = new JSONObject(strResult);

                    boolean childResult2 = objectData2.getBoolean("Result");

                    if (childResult2) {
                        JSONArray jaData = objectData2.getJSONArray("Table");
                        JSONObject jsonObject = jaData.getJSONObject(0);

                        intentRecieved.putExtra("MDate", jsonObject.getString("MDate"));
                        intentRecieved.putExtra("KindName", jsonObject.getString("KindName"));
                        intentRecieved.putExtra("RealKindName", jsonObject.getString("RealKindName"));
                        intentRecieved.putExtra("KindNo", jsonObject.getString("KindNo"));
                        intentRecieved.putExtra("Tooth", jsonObject.getString("Tooth"));
                        intentRecieved.putExtra("MedicalName", jsonObject.getString("MedicalName"));
                        intentRecieved.putExtra("MedicalNo", jsonObject.getString("MedicalNo"));
                        intentRecieved.putExtra("Doctor", jsonObject.getString("Doctor"));
                        intentRecieved.putExtra("DoctorNo", jsonObject.getString("DoctorNo"));
                        intentRecieved.putExtra("Price", jsonObject.getString("Price"));
                        intentRecieved.putExtra("OrdNo", jsonObject.getString("OrdNo"));
                        intentRecieved.putExtra("ImageKey", jsonObject.getString("ImageKey"));
                        intentRecieved.putExtra("EtcMemos", jsonObject.getString("EtcMemos"));
                        intentRecieved.putExtra("TxSelectNos", jsonObject.getString("TxSelectNos"));
                        intentRecieved.putExtra("TxSelectNames", jsonObject.getString("TxSelectNames"));
                        intentRecieved.putExtra("TxCount", jsonObject.getString("TxCount"));
                        intentRecieved.putExtra("MasterKey", jsonObject.getString("MasterKey"));
                        intentRecieved.putExtra("XRayYN", jsonObject.getString("XRayYN"));
                        intentRecieved.putExtra("ImportantYN", jsonObject.getString("ImportantYN"));
                        intentRecieved.putExtra("LastShow", jsonObject.getString("LastShow"));
                        intentRecieved.putExtra("DetailKey",jsonObject.getString("DetailKey"));
                        intentRecieved.putExtra("Height",jsonObject.getString("Height"));
                        intentRecieved.putExtra("ImgYN",jsonObject.getString("ImgYN"));
                        intentRecieved.putExtra("MobileYN",jsonObject.getString("MobileYN"));
                        intentRecieved.putExtra("ImageFtpName",jsonObject.getString("ImageFtpName"));
                        intentRecieved.putExtra("finish", bSaveClose);

                        return true;
                    } else {
                        AlertDialog.Builder alertDilog = new AlertDialog.Builder(this);
                        alertDilog.setTitle("경고");
                        alertDilog.setMessage( objectData2.getString("Message") );
                        alertDilog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alertDilog_Show = alertDilog.create();
                        alertDilog_Show.show();

                        return false;
                    }
                } else {
                    Message = data.getString("Message");
                    AlertDialog.Builder alertDilog = new AlertDialog.Builder(this);
                    alertDilog.setTitle("경고");
                    alertDilog.setMessage(Message);
                    alertDilog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDilog_Show = alertDilog.create();
                    alertDilog_Show.show();

                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

            }
        } else {
            AlertDialog.Builder alertDilog = new AlertDialog.Builder(this);
            alertDilog.setTitle("저장 실패");
            alertDilog.setMessage("입력된 Tx 정보가 없습니다.");
            alertDilog.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDilog_Show = alertDilog.create();
            alertDilog_Show.show();
        }

        return false;
    }

    /**
     * In FTP mode it writes the given bitmap, or a fresh canvas capture when it is null, into the
     * cache and uploads it to the date directory, returning the stored name or null. In the other
     * mode it only generates the name, because the caller sends the bytes itself. The name is
     * getImageFileName plus strFileNameChauffix plus ".jpg".
     */
    public String uploadFtpImage( String strFileNameChauffix, Bitmap bmDesignatedImage, boolean usePCServer )
    {
        if (usePCServer) {
            FtpClientMgr ftpClient = new FtpClientMgr();

            if (strFileNameChauffix == null) {
                strFileNameChauffix = "";
            }

            // A null bitmap means the full canvas capture is saved.
            if (bmDesignatedImage == null) {
                bmDesignatedImage = mSPenDrawingView.getSaveCaptureBitmap(false, false, false);
            }

            FileOutputStream fileOutputStream = null;

            // Each call makes a new timestamped name and stores it in mFileName.
            mFileName = getImageFileName();

            String strBasePath;
            String strFileName;

            if (AppCommonClass.isSDCardMounted()) {
                strBasePath = mContext.getExternalCacheDir() + "/";
                strFileName = strBasePath + mFileName + strFileNameChauffix + ".jpg";
            } else {
                strBasePath = mContext.getCacheDir() + "/";
                strFileName = mContext.getCacheDir() + "/" + mFileName + strFileNameChauffix + ".jpg";
            }

            try {
                fileOutputStream = new FileOutputStream(strFileName);
                // The data is PNG-encoded even though the file is named ".jpg"; the bitmap is
                // recycled after writing, which frees its pixels.
                bmDesignatedImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                bmDesignatedImage.recycle();
                fileOutputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d("Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving");
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            // When useRansomwareDllSave is set, the file is also passed to
            // uploadFileFtpRansomwareDll with the same directory and name.
            if (appCommonClass.useRansomwareDllSave) {
                appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, strBasePath, getFtpDirectoryPath(mFileName, "/Scan/"), mFileName + strFileNameChauffix + ".jpg");
            }


            if (ftpClient.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT)))
            {
                if (ftpClient.login("<FTP_USER>", "<FTP_PASSWORD>"))
                {
                    ftpClient.setConnectMode(1);
                    // The target directory comes from the timestamp at the start of the name, such
                    // as "/Scan/yyyy/MM/dd/".
                    ftpClient.cd(getFtpDirectoryPath(mFileName, "/Scan/"));

                    if (!ftpClient.put(strBasePath, mFileName + strFileNameChauffix + ".jpg", FtpClientMgr.BINARY_FILE_TYPE, 1)) {
                        Log.d("FtpUpLoad", "File UpLoad Failed!!");
                        ftpClient.logout();
                        ftpClient.disconnect();
                        return null;
                    }

                    ftpClient.logout();
                    ftpClient.disconnect();

                    // The returned name is what the save request sends as imageftpname or
                    // thumbnailfilename.
                    return mFileName + strFileNameChauffix + ".jpg";
                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                }

                ftpClient.disconnect();
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
            }

            return null;
        } else {
            // The non-FTP branch uploads nothing and only returns the generated name.
            if (strFileNameChauffix == null)
                strFileNameChauffix = "";

            mFileName = getImageFileName();
            return mFileName + strFileNameChauffix + ".jpg";
        }
    }

    /**
     * In FTP mode it writes the drawing to a ".spd" cache file and uploads it to the date
     * directory under strSubDir, returning the stored name or null. In the other mode it returns
     * the name only.
     */
    public String uploadFtpAnnotation( String strFileName, String strSubDir, boolean usePCServer ) {
        if (usePCServer) {
            FtpClientMgr ftpClient = new FtpClientMgr();


            String strFilePath, strBasePath;

            if (AppCommonClass.isSDCardMounted()) {
                strBasePath = mContext.getExternalCacheDir() + "/";
                strFilePath = strBasePath + strFileName + ".spd";
            } else {
                strBasePath = mContext.getCacheDir() + "/";
                strFilePath = mContext.getCacheDir() + "/" + strFileName + ".spd";
            }

            // getNoteFile writes the drawing to this path; here only the file is used, not the
            // returned bytes.
            mSPenDrawingView.getNoteFile(strFilePath);

            if (appCommonClass.useRansomwareDllSave) {
                appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, strBasePath, getFtpDirectoryPath(strFileName, "/Scan/"), strFileName + ".spd");
            }

            if (ftpClient.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT)))
            {
                if (ftpClient.login("<FTP_USER>", "<FTP_PASSWORD>"))
                {
                    ftpClient.setConnectMode(1);
                    // The FTP directory comes from the leading timestamp of strFileName, so the
                    // name must start with at least 8 characters.
                    ftpClient.cd(getFtpDirectoryPath(strFileName, strSubDir));

                    if (!ftpClient.put(strBasePath, strFileName + ".spd", FtpClientMgr.BINARY_FILE_TYPE, 1)) {
                        Log.d("FtpUpLoad", "File UpLoad Failed!!");
                        ftpClient.logout();
                        ftpClient.disconnect();
                        return null;
                    }

                    ftpClient.logout();
                    ftpClient.disconnect();

                    return strFileName + ".spd";
                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                }

                ftpClient.disconnect();
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
            }
            return null;
        } else {
            // Without FTP, the caller sends the annotation bytes from saveAnnotationFile inside
            // the request.
            return strFileName + ".spd";
        }
    }

    /**
     * Writes the drawing to a ".spd" file in the cache and returns the bytes from getNoteFile,
     * which the save requests send as annData.
     */
    public byte[] saveAnnotationFile( String strFileName ) {


        String strFilePath;

        if (AppCommonClass.isSDCardMounted()) {
            String strBasePath = mContext.getExternalCacheDir() + "/";
            strFilePath = mContext.getExternalCacheDir() + "/" + strFileName + ".spd";
        } else {
            String strBasePath = mContext.getCacheDir() + "/";
            strFilePath = mContext.getCacheDir() + "/" + strFileName + ".spd";
        }
        return mSPenDrawingView.getNoteFile(strFilePath);
    }

    /**
     * Turns the first eight characters of a name into three directory levels under strSubDir; for
     * a name made by getImageFileName, "yyyyMMdd…" becomes "/Scan/yyyy/MM/dd/".
     */
    public String getFtpDirectoryPath( String strFileName, String strSubDir )
    {
        return strSubDir + strFileName.substring(0, 4) + "/" + strFileName.substring(4, 6) + "/" + strFileName.substring(6, 8) + "/";
    }

    /**
     * Builds a name from the current time to the millisecond, then the chart id and patient name
     * joined by "_"; the leading digits give getFtpDirectoryPath its date directories.
     */
    public String getImageFileName()
    {
        String strFileName = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        strFileName += sdf.format( System.currentTimeMillis() );
        return strFileName + "_" + mstrChartId + "_" + mstrPatientName;
    }

    
    /**
     * Recalculates the real price on every text change in the treatment price, rate or discount
     * field.
     */
    TextWatcher dc_TextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
            setCalcPrice();
        }
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }
        @Override
        public void afterTextChanged(Editable arg0) {
        }
    };
    /**
     * Real price = treatment price − (treatment price × rate ÷ 100 + discount), truncated toward
     * zero. Commas are removed, and empty fields count as 0. Treatment "12,000", rate "10" and
     * discount "500" give 12000 − (1200 + 500) = 10300; a discount above the price gives a
     * negative result.
     */
    private void setCalcPrice(){
        
        double rate = 0;
        if(!edtText_Rate.getText().toString().equals("")){
            // Any text that Double.valueOf cannot parse after the commas are removed, such as a
            // lone "-", makes it throw inside the text watcher.
            rate = Double.valueOf(edtText_Rate.getText().toString().replace(",",""));
        }
        
        double DC_Price = 0;
        if(!edtText_Discount.getText().toString().equals("")){
            DC_Price = Double.valueOf(edtText_Discount.getText().toString().replace(",",""));
        }
        
        double TreatPrice = 0;
        if(!edtText_TreatPrice.getText().toString().equals("")){
            TreatPrice = Double.valueOf(edtText_TreatPrice.getText().toString().replace(",",""));
        }
         
        double CalcPrice = ((TreatPrice*rate)/100);
        
        double RealPrice = TreatPrice-(CalcPrice+DC_Price);
        
        // The int cast drops any fraction: 10299.9 is shown as 10299.
        edtText_RealPrice.setText(String.valueOf((int)RealPrice));
    }
    
    
    /**
     * Switches to text mode. If the note is hidden, the memo container shrinks to 200 or 300 and
     * the note is shown, focused and given the keyboard. If it is already visible, the keyboard is
     * only hidden and the note stays shown.
     */
    private OnClickListener onClickEvent_Text = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            if (edtText_Note.getVisibility() == View.GONE)
            {
                if (mHeight <= 1280)
                    mMemoContainer.getLayoutParams().height = 200;
                else
                    mMemoContainer.getLayoutParams().height = 300;

                edtText_Note.setVisibility(View.VISIBLE);
                edtText_Note.requestFocus();
                inputManager.showSoftInput(edtText_Note, InputMethodManager.SHOW_IMPLICIT);
            }
            else
            {
                inputManager.hideSoftInputFromWindow(edtText_Note.getWindowToken(), 0);
            }

        }
    };
    
    /**
     * Switches to drawing mode: hides the keyboard, restores the larger memo container height (450
     * or 750) and hides the note.
     */
    private OnClickListener onClickEvent_Tablet = new OnClickListener() {

        @Override
        public void onClick(View view) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(edtText_Note.getWindowToken(), 0);


            if (mHeight <= 1280)
                mMemoContainer.getLayoutParams().height = 450;
            else
                mMemoContainer.getLayoutParams().height = 750;

            edtText_Note.setVisibility(View.GONE);
        }
    };
    /**
     * In update mode only save-and-close is offered.
     */
    private void checkSetSaveButtonVisible()
    {
        if(bUpdateMode) btn_SaveContinue.setVisibility(View.GONE);
        else
            btn_SaveContinue.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the save off the UI thread with a spinner dialog. Its one argument is the item list
     * built by a save listener. It captures the canvas unless the source is "P", calls the bitmap
     * variant of insert or update, then finishes the activity with RESULT_OK or RESULT_ERROR.
     */
    @SuppressWarnings("unchecked")
    private class DataSaveThread extends AsyncTask<Object, Void, Boolean> {

        ArrayList<TxSelectMaster> mAtList;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is visible during the
            // network chain.
            prsSaveDialog = new ProgressDialog(mContext);
            prsSaveDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            prsSaveDialog.setTitle("정보를 저장하는 중입니다.");
            prsSaveDialog.setMessage("시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.");
            prsSaveDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object... args) {
            if (args != null && args.length > 0)
                mAtList = (ArrayList<TxSelectMaster>) args[0];

            Bitmap bmCaptureImage = null;

            // Source "P" sends a null bitmap, which skips every drawing upload in the save
            // methods.
            if (!mMobileYN.equals("P")) {
                bmCaptureImage = mSPenDrawingView.getSaveCaptureBitmap(false, false, true);
            }

            boolean bResult = false;

            // The teeth state and note text are read here on the worker thread and passed to the
            // save method.
            if (!bUpdateMode) {
                bResult = insertTxSelect(mAtList, teethControl.getSelectedTeethStatus(), edtText_Note.getText().toString(), bmCaptureImage);
            } else {
                bResult = updateTxSelect(mAtList, teethControl.getSelectedTeethStatus(), edtText_Note.getText().toString(), mMasterKey, bmCaptureImage);
            }

            isSaveClose = bResult;

            return bResult;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if ( prsSaveDialog != null ) prsSaveDialog.dismiss();

            // Both branches finish the activity; on failure the caller gets RESULT_ERROR with the
            // intent as it was before the save.
            if (result) {
                setResult(RESULT_OK, intentRecieved);
                finish();

            } else {
                setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
                finish();
            }
        }
    }


    /**
     * Runs one multipart POST off the UI thread and passes the response stream to the parser
     * chosen by the request code. Arguments: [0] request code, [1] URL, [2] MultipartParams, and
     * optionally [3] the TxSelectMaster for a detail request.
     */
    private class HttpThread extends AsyncTask<Object, Void, InputStream> {
        int mAtRequestCode;
        TxSelectMaster mAtTxSelectMaster;

        @Override
        protected InputStream doInBackground(Object... args) {
            // The code and master row are kept in fields so that onPostExecute, which runs on the
            // UI thread, can use them.
            if (args != null && args.length > 0) {
                mAtRequestCode = (Integer) args[0];
                if (args.length > 3)
                    mAtTxSelectMaster = (TxSelectMaster) args[3];
            }

            // Returns the raw response stream; reading and parsing it happen in onPostExecute.
            return MultipartPost.executeMultipartPost((MultipartParams) args[2], (String) args[1] );
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            // A null stream is dropped, and request codes without a case here are ignored.
            if (inputStream != null) {
                switch (mAtRequestCode) {
                    case REQUEST_CODE_DATA_TXCASETAB:
                        setTxCaseTab(inputStream);
                        break;

                    case REQUEST_CODE_DATA_TXSELECTCASE:
                        setSelectCase(inputStream);
                        break;

                    case REQUEST_CODE_DATA_TXMASTERLIST:
                        setSelectMasterList(inputStream);
                        break;

                    case REQUEST_CODE_DATA_TXDETAILLIST:
                        setSelectDetailList(mAtTxSelectMaster, inputStream);
                        break;

                    case REQUEST_CODE_DATA_TXMASTERLIST_SAVED:
                        setSavedSelectMasterList(inputStream);
                        break;
                }
            }
        }
    }

    /**
     * Saves a running recording and sets RESULT_AUDIO_REC_SAVED so that the caller learns of it
     * even if the screen closes without saving; a later setResult from DataSaveThread replaces
     * this code.
     */
    @Override
    public void insertAudioRec(){
        if (appCommonClass.isRecording()){
            appCommonClass.saveAudioRec();
            setResult(AppCommonClass.RESULT_AUDIO_REC_SAVED, intentRecieved);
        }
    }
    
    /**
     * Called when a memo is picked for a master row. It requests that row's details when the
     * selection changes, stores the memo on the row and rebuilds the summary.
     */
    @Override
    public void didSelectedADAMemo(String strAdaMemo, int iMasterPosition) {
        if (this.iMasterPosition != iMasterPosition) {
            setSelectDetailList(txSelectMasterList.get(iMasterPosition));
        }
        this.iMasterPosition = iMasterPosition;

        txSelectMasterList.get(iMasterPosition).setMemo(strAdaMemo);
        setMakeInputString();
    }

    /**
     * Asks the master-row adapter to close its memo dialog; the adapter exists only after a master
     * list has been loaded.
     */
    @Override
    public void didCloseADAMemoList() {
        txSelectMasterRow.dialogDismiss();
    }
}
