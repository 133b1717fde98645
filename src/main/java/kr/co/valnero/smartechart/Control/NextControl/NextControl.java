/*
 * Screen for writing or editing a patient's chart note that combines selected teeth, typed text, a
 * pen drawing over an optional background image and a server-kept list of reusable phrases.
 * onCreate reads the launch extras, wires the views and asks the server for the phrase list; in
 * update mode a worker thread fetches the stored background image and drawing data and reports
 * back through a Handler. Save runs a background task that captures the drawing, uploads image,
 * thumbnail and annotation files, then posts the note. The server's returned row is copied into
 * the launch intent, which becomes the activity result, while phrase edits and treat-set templates
 * use separate AsyncTasks routed by request code.
 */
package kr.co.valnero.smartechart.Control.NextControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import kr.co.valnero.smartechart.Common.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import kr.co.valnero.smartechart.Common.Info.NextCode;
import kr.co.valnero.smartechart.Common.Info.NextCodeType;
import kr.co.valnero.smartechart.Common.Recorder.AudioRecorder;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.Pen.PenDrawingView;
import kr.co.valnero.smartechart.Control.Pen.TreatSetOnClickEventListener;
import kr.co.valnero.smartechart.Control.PopoverDialog.QuickAction;
import kr.co.valnero.smartechart.Control.STabletControl.Tools.SPenSDKUtils;
import kr.co.valnero.smartechart.Control.TeethControl.TeethControl;
import kr.co.valnero.smartechart.Control.TreatSetControl.TreatSetControl;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.NextCodeTypeSelectedInderface;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;
import kr.co.valnero.smartechart.Tx.Interface.TxDataBaseMethodsInterface;
import kr.co.valnero.smartechart.Tx.PopoverView.NextCodeTypeList;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides the screen itself, the activity is the callback target for the phrase-type picker, the
 * quick action popup and audio saving; its fields are shared between UI callbacks, the
 * AnnotationThread worker and several AsyncTasks.
 */
public class NextControl extends Activity implements NextCodeTypeSelectedInderface, QuickActionDialogInterface, TxDataBaseMethodsInterface.AudioRecInterface{
    public static final String EXTRA_VIEW_FILE_PATH = "ExtraViewFilePath";
    public static final String NEW_LINE = "\r\n";

    /**
     * Taken from the Update extra, default false; true sends saves through updateNote with
     * strMasterKey, starts the annotation download, and stops the text and tablet buttons from
     * storing the input mode.
     */
    boolean bUpdateMode;
    /**
     * The launch intent doubles as the result intent: successful saves overwrite its extras with
     * the server's row before setResult hands it back to the caller.
     */
    Intent intentRecieved;
    Context mContext;
    NextCodeListRow mNextCodeListRow;
    ArrayList<NextCode> mNextCodeList;
    /**
     * Filled from same-named launch extras in onCreate; strKindCode, strTreatDoctorId and
     * strAssistId go into every save request, and strChartId and strPatientName into generated
     * file names.
     */
    String patientid, strPatientName, strAssistId, strTreatDoctorId, strChartId, strMasterKey, strDetailKey, strKindCode, strTooth, strNoteData;
    /**
     * Text of the last downloaded annotation file, written by getFtpSAMMFile. Callers set it to an
     * empty string before downloading, so an empty value afterwards means nothing was read.
     */
    private String strInkData;
    /**
     * Snapshot of the text box taken when Save is pressed, with one trailing newline removed;
     * DataSaveThread sends it as the memo.
     */
    String mMemoData;
    private ProgressDialog prsSaveDialog;
    AppCommonClass appCommonClass;
    TeethControl teethControl;
    NextCodeType mNextCodeType;
    Button btn_Close, btn_Save, btn_NextCodeType, btn_MemoAdd, btn_Rec, btn_PatientInfo;
    TextView txtView_Title, txtView_RecTime;
    EditText edtText_Contents, edtText_MemoAdd;
    ListView lstView_Message;
    private Button btn_Tablet, btn_Text;

    /**
     * Request codes passed as the first AsyncTask argument; onPostExecute of HttpThread or
     * TreatSetHttpThread switches on them to choose the result parser.
     */
    private final int REQUEST_CODE_DATA_NEXTLIST            = 101;
    private final int REQUEST_CODE_DATA_NEXTUPDATE          = 102;
    private final int REQUEST_CODE_DATA_NEXTDELETE          = 103;
    private final int REQUEST_CODE_DATA_SAVE_TREATSET          = 104;

    QuickAction qa;
    boolean bEditable = true;
    // to Detect if data is loaded completely on load
    boolean isExistDataLoaded = false;
    /**
     * Only read by loadNextControl, where false lets update mode start the annotation download.
     */
    boolean isExistSavedData = false;
    /**
     * Set by DataSaveThread to the outcome of the last save attempt.
     */
    boolean isSaveClose = false;
    boolean mBolVisibleTeeth = false;
    /**
     * Sent with every drawing save as usebackgroudline, Y when true and N otherwise.
     */
    boolean mBolUseBackgroudLine = false;
    boolean mIsOnCreate = true;
    /**
     * Either AppCommonClass.kInputModeTablet or the memo mode; loaded from preferences in
     * initialize and decides, for new notes, whether the text box or the drawing area is shown
     * first.
     */
    private int mInputMode = AppCommonClass.kInputModeTablet;
    private PenDrawingView mSPenDrawingView;

    private SharedPreferences.Editor editor;
    private SharedPreferences pref;
    private Bitmap            m_bitmapBackground;
    private Handler annotationHandler;
    private Thread annotationThread;
    private ProgressDialog prsDialog;
    private String mFileName;
    private String mAnnotationFileName;
    /**
     * Local path of the annotation file last downloaded; the file is deleted after a treat set has
     * been applied or after a successful save.
     */
    private String mLocalSAMMFilePath = null;
    /**
     * Background bitmap fetched on the AnnotationThread and applied to the drawing view when the
     * handler receives message 2; stays null when nothing was fetched.
     */
    private Bitmap mBackImage;
    private String mSAMMFilePath;
    /**
     * Set by the bitmap-taking insertNote and updateNote when an upload returns null;
     * DataSaveThread shows it once and clears it.
     */
    private String mSaveErrorMessage = null;
    private LinearLayout mMemoContainer;
    /**
     * Display height in pixels, read in onCreate. Heights up to 1280 select the smaller 500 pixel
     * drawing and memo sizes, larger ones 800.
     */
    private int mHeight = 0;
    /**
     * Note origin flag from the MobileYN extra: C (also used when missing), S, or anything else.
     * It decides how the background is fetched and whether the drawing can be edited.
     */
    private String mMobileYN = "";
    private boolean bSPenEdit = false;
    /**
     * Name of the original background image; sent as originalftpname in saves and used as the
     * background source, so it must stay non-null. Empty means there is no original image.
     */
    String mSpenOriginalFileName = "";
    String mOriginalFileName = "";
	/**
	 * Original image size as strings from the OriWidth and OriHeight extras; mOriHeight is parsed
	 * with Integer.valueOf when a save captures the drawing over an original image.
	 */
	private String mOriHeight = "0";
	private String mOriWidth = "0";
	

    /**
     * Order matters in onCreate: mContext must be set before initialize reads preferences through
     * it, initialize must find the views before listeners are attached, and initalizeSCanvas and
     * initHandler must run before loadNextControl, which uses the drawing view and may start a
     * thread that posts to annotationHandler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ct_nextcontrol);
		
        mContext = this;
        appCommonClass = (AppCommonClass) getApplicationContext();
        initialize();

        intentRecieved = getIntent();
        bUpdateMode = intentRecieved.getBooleanExtra("Update", false);
        patientid = intentRecieved.getStringExtra("Patientid");
        strChartId = intentRecieved.getStringExtra("ChartId");
        strPatientName = intentRecieved.getStringExtra("PatientName");
        strMasterKey = intentRecieved.getStringExtra("MasterKey");
        strDetailKey = intentRecieved.getStringExtra("DetailKey");
        strKindCode = intentRecieved.getStringExtra("KindCode");
        strTooth = intentRecieved.getStringExtra("Tooth");
        strNoteData = intentRecieved.getStringExtra("MedicalName");
        strTreatDoctorId = intentRecieved.getStringExtra("TreatDoctorId");
        strAssistId = intentRecieved.getStringExtra("AssistId");
        mAnnotationFileName = intentRecieved.getStringExtra("AnnotationFileName");
        mFileName = intentRecieved.getStringExtra("ImageFtpName");

        mMobileYN = intentRecieved.getStringExtra("MobileYN");
        mOriginalFileName = intentRecieved.getStringExtra("OriginalFileName");
        mOriWidth = intentRecieved.getStringExtra("OriWidth");
        mOriHeight = intentRecieved.getStringExtra("OriHeight");

        // A missing or empty MobileYN is treated as C, so the later equals checks on mMobileYN
        // never see null.
        if (mMobileYN == null || mMobileYN.equals("")){
            mMobileYN = "C";
        }

        // For S notes the image file itself is the original, so its name becomes the original file
        // name.
        if (mMobileYN.equals("S")) {
            bSPenEdit = true;
            mSpenOriginalFileName = mFileName;
        }

        // Checked after the S case, so a non-empty OriginalFileName extra wins; an S note carrying
        // both extras keeps the OriginalFileName value.
        if (mOriginalFileName != null && !mOriginalFileName.equals("")){
            mSpenOriginalFileName = mOriginalFileName;
        }

        mMemoData = "";
        mNextCodeList = new ArrayList<NextCode>();

        btn_Close.setOnClickListener(onClickEvent_Close);
        btn_Save.setOnClickListener(onClickEvent_Save);
        btn_NextCodeType.setOnClickListener(nextCodeTypeClickListener);
        btn_MemoAdd.setOnClickListener(memoAdd_OnClickListener);
        btn_Rec.setOnClickListener(recCompleteClickListener);
        btn_Text.setOnClickListener(onClickEvent_Text);
        btn_Tablet.setOnClickListener(onClickEvent_Tablet);

        edtText_MemoAdd.setCursorVisible(false);

        // Raw display height; loadNextControl and the tablet button compare it with 1280 to choose
        // 500 or 800 pixel heights.
        mHeight = getWindowManager().getDefaultDisplay().getHeight();

        initalizeSCanvas();
        initHandler();

        // Starts with the code of a freshly built NextCodeType; a later choice in the type popup
        // reloads the list through didSelectedNextCodeType.
        loadNextControl(strTooth, mNextCodeType.getCode(), strNoteData);

        // The recorder lives on the application object so a recording can continue across screens;
        // it is created here only if none exists yet.
        if(appCommonClass.audioRecorder == null){
            appCommonClass.audioRecorder = new AudioRecorder(mContext);
        }

        checkAudioRecState();

        // loadNextControl has already decided the text box visibility, so the keyboard is offered
        // only when the box is shown and kept hidden otherwise.
        if(edtText_Contents.getVisibility() == View.VISIBLE){
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(edtText_Contents, InputMethodManager.SHOW_IMPLICIT);
        }else{
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // currentPatientInfo is shown only when set; otherwise the button keeps its layout text.
        if(appCommonClass.currentPatientInfo != null){
            btn_PatientInfo.setText(appCommonClass.currentPatientInfo);
        }

        teethControl.setPatientId(patientid);

        mIsOnCreate = false;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // openTreatSetControl uses this request code. Any result code is accepted as
        // long as data is returned. The "Size" extra is expected as "width,height".
        if (requestCode == AppCommonClass.REQUEST_CODE_INSERT_TREATSET && data != null) {
            String annotationFileName = data.getStringExtra("AnnotationFileName");
            String size = data.getStringExtra("Size");
            didSelectedTreatSet(annotationFileName, size);
        }

    }

    /**
     * Back asks for confirmation through SPenSDKUtils instead of closing at once, whereas the
     * close button finishes without asking.
     */
    @Override
    public void onBackPressed() {
        SPenSDKUtils.alertActivityFinish(NextControl.this,
                "저장하지 않고 닫으시겠습니까?");
    }


    /**
     * Looks up the views once and reads the saved input mode; later code assumes every view found
     * here is non-null.
     */
    private void initialize(){
        teethControl = (TeethControl) findViewById(R.id.teethControl);
        mNextCodeType = new NextCodeType();
        btn_Close = (Button) findViewById(R.id.Button_Close);
        btn_Save = (Button) findViewById(R.id.Button_Save);
        btn_NextCodeType = (Button) findViewById(R.id.Button_NextCodeType);
        btn_MemoAdd = (Button) findViewById(R.id.Button_MemoAdd);
        btn_Rec = (Button) findViewById(R.id.Button_Rec);
        txtView_Title = (TextView) findViewById(R.id.TextView_Title);
        txtView_RecTime = (TextView) findViewById(R.id.TextView_RecTime);
        edtText_Contents = (EditText) findViewById(R.id.EditText_Contents);
        edtText_MemoAdd = (EditText) findViewById(R.id.EditText_Memo);
        lstView_Message = (ListView) findViewById(R.id.ListView_Message);

        btn_Text = (Button)findViewById(R.id.Button_Text);
        btn_Tablet = (Button)findViewById(R.id.Button_Tablet);

        btn_Text.setTextColor(Color.WHITE);
        btn_Tablet.setTextColor(Color.WHITE);

        btn_PatientInfo = (Button) findViewById(R.id.Button_PatientInfo);

        mMemoContainer = (LinearLayout) findViewById(R.id.LinearLayout_MemoParent);

        // The text and tablet buttons write the input mode back through this same preferences
        // object, so the choice persists between launches.
        pref = mContext.getSharedPreferences("kr.co.valnero.smartechart.Control.Pen.PenDrawingView", Context.MODE_PRIVATE);

        // Falls back to tablet mode when nothing has been stored yet.
        mInputMode = pref.getInt(AppCommonClass.PREFERENCES_INPUT_MODE, AppCommonClass.kInputModeTablet);
    }


    /**
     * Prepares the drawing view in tablet mode with the teeth and add-image controls hidden,
     * routes its treat set button to onClickListener_TreatSetBtn, and starts with no background; a
     * background arrives later only through annotationHandler message 2.
     */
    private void initalizeSCanvas() {
        mSPenDrawingView = (PenDrawingView) findViewById(R.id.PenDrawingView);
        mSPenDrawingView.setTabletMode(true);
        mSPenDrawingView.setVisibleTeethControl(false);
        mSPenDrawingView.setVisibleAddImage(false);
        mSPenDrawingView.setOnTreatSetButtonTouchEvent(onClickListener_TreatSetBtn);
        
        m_bitmapBackground = null;

        mSPenDrawingView.setCanvasBitmap(m_bitmapBackground);
    }


    /**
     * Runs when the drawing view's treat set button is touched and offers its two actions in a
     * dialog.
     */
    private TreatSetOnClickEventListener onClickListener_TreatSetBtn = new TreatSetOnClickEventListener() {

        @Override
        public void OnClick(View arg0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(NextControl.this, android.R.style.Theme_DeviceDefault_Dialog_Alert);
            builder.setTitle("상용구 등록");
            // The negative button registers the current drawing as a treat set. The positive
            // button opens the stored list, which returns through onActivityResult with request
            // code REQUEST_CODE_INSERT_TREATSET.
            builder.setNegativeButton("상용구등록 ", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    insertTreatSet();
                }

            });
            builder.setPositiveButton("상용구보기", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openTreatSetControl();
                    dialog.dismiss();
                }

            });
            builder.show();
        }

    };


	/**
	 * The handler is built on the UI thread during onCreate, so its messages run there even though
	 * AnnotationThread sends them from a worker; message 1 opens the progress dialog, 2 applies
	 * the loaded data, 3 reports a failed load.
	 */
	private void initHandler() {
        annotationHandler = new Handler(){
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 1) {
                    prsDialog = ProgressDialog.show(
                            mContext, "정보를 불러오는 중입니다.",
                            "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
                }else if (msg.what == 2){

                    // The background is applied only if the worker managed to fetch one.
                    if (mBackImage != null){
                        mSPenDrawingView.setTabletCanvasBitmap(mBackImage);
                    }

                    // For C notes the drawing objects loaded by the worker are restored with their
                    // pen settings; S notes stay editable over their background; any other origin
                    // is shown read-only and the save button is hidden.
                    if (mMobileYN.equals("C")){
                        loadSavedTablet();
                        mSPenDrawingView.setTouchable(true);
                    }else if (mMobileYN.equals("S")){
                        mSPenDrawingView.setTouchable(true);
                    }else{
                        mSPenDrawingView.setTouchable(false);
                        btn_Save.setVisibility(View.GONE);
                        mSPenDrawingView.setEnableDrawing(false);
                    }

                    // Dismissal errors are swallowed so a missing or closed dialog cannot keep
                    // isExistDataLoaded from being set.
                    try {
                        prsDialog.cancel();
                        prsDialog.dismiss();
                        prsDialog = null;
                    } catch (Exception e) {
                    }

                    // Only the success path marks the data as loaded; message 3 leaves the flag
                    // false.
                    isExistDataLoaded = true;
                }else if (msg.what == 3){
                    // Closes the progress dialog opened by message 1 before warning, and leaves
                    // the screen open so the user can try again.
                    try {
                        prsDialog.cancel();
                        prsDialog.dismiss();
                        prsDialog = null;
                    } catch (Exception e) {
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("경고");
                    builder.setMessage("파일을 불러오는데 실패했습니다. 다시 시도해주세요.");
                    builder.setPositiveButton("확인",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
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
     * Syncs the record controls with the application-wide recorder: both are hidden when recording
     * is turned off, otherwise the button shows a stop or start image depending on isRecording.
     */
    private void checkAudioRecState(){
        if(!appCommonClass.isUseAudioRec){
            btn_Rec.setVisibility(View.GONE);
            txtView_RecTime.setVisibility(View.GONE);
        }else{
            btn_Rec.setVisibility(View.VISIBLE);
            txtView_RecTime.setVisibility(View.VISIBLE);

            if(appCommonClass.isRecording()){
                btn_Rec.setBackgroundDrawable(null);
                btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstop));
                // While recording, the recorder is handed this screen's time view so it can update
                // it.
                appCommonClass.audioRecorder.setRecordingTimeView(txtView_RecTime);
                txtView_RecTime.setText("녹음중");
            }else{
                btn_Rec.setBackgroundDrawable(null);
                btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstart));
                txtView_RecTime.setText("");
            }
        }
    }


    /**
     * Starts a recording only when none is running, creating the shared recorder first if needed;
     * stopping and saving go through insertAudioRec instead.
     */
    private void startAudioRecorder(){
        if(!appCommonClass.isRecording()){
            if(appCommonClass.audioRecorder == null){
                appCommonClass.audioRecorder = new AudioRecorder(mContext);
            }

            appCommonClass.audioRecorder.StartRec();
            txtView_RecTime.setText("녹음중");
        }
    }


    /**
     * Applies the teeth and note text, requests the phrase list for kindCode, starts the
     * background load in update mode and sizes the drawing and memo areas; a 1280 pixel display
     * gets 500, a 1920 pixel one 800.
     */
    public void loadNextControl(String teeth, String kindCode, String note) {
        teethControl.setSelectedTeeth(teeth);
        edtText_Contents.setText(note);
        setNextList(kindCode);

        if (bUpdateMode && !isExistSavedData) {
            if (annotationThread != null){
                annotationThread.isInterrupted();
            }

            // The worker fetches background and annotation data off the UI thread and reports
            // through annotationHandler.
            annotationThread = new Thread(new AnnotationThread());
            annotationThread.start();
        }

        // The drawing width follows the screen width stored on the application object.
        mSPenDrawingView.setDeviceMaxWidth((int)appCommonClass.kWidthPixels);
        if (mHeight <= 1280){
            mSPenDrawingView.setDeviceMaxHeight(500);
        }else {
            mSPenDrawingView.setDeviceMaxHeight(800);
        }


        // New notes open in the mode last stored in preferences: memo mode shows the text box in a
        // 200 pixel container, tablet mode hides it and gives the container the full 500 or 800
        // pixel height.
        if (!bUpdateMode ) {
            if (mInputMode != AppCommonClass.kInputModeTablet) {
                mMemoContainer.getLayoutParams().height = 200;
                edtText_Contents.setVisibility(View.VISIBLE);
            }else {
                edtText_Contents.setVisibility(View.GONE);
                if (mHeight <= 1280){
                    mMemoContainer.getLayoutParams().height = 500;
                }else {
                    mMemoContainer.getLayoutParams().height = 800;
                }
            }
        }else{
            // In update mode the container always gets the full height, and the text box is shown
            // and focused only for notes that have no annotation file.
            if (mHeight <= 1280){
                mMemoContainer.getLayoutParams().height = 500;
            }else {
                mMemoContainer.getLayoutParams().height = 800;
            }
            if (mAnnotationFileName == null || mAnnotationFileName.equals("")){
                edtText_Contents.setVisibility(View.VISIBLE);
                edtText_Contents.requestFocus();
            }else{
                edtText_Contents.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Load Saved Tablet Data
     */
    private void loadSavedTablet(){

        // The saved pen kind, color and width are applied first and then mirrored on the toolbar
        // buttons before the saved objects are drawn; AnnotationThread has already loaded those
        // objects with loadAnnotations.
        mSPenDrawingView.setLastDrawKind();
        mSPenDrawingView.setLastDrawColor();
        mSPenDrawingView.setLastDrawWidth();

        mSPenDrawingView.setDrawKindButton(mSPenDrawingView.getLastDrawKind());
        mSPenDrawingView.setDrawColorButton(mSPenDrawingView.getLastDrawColor());
        mSPenDrawingView.setDrawWidthButton(mSPenDrawingView.getLastDrawWidth());

        mSPenDrawingView.drawSavedObj();
    }

    /**
     * Request next code list thru http
     */
    private void setNextList(String strkindcode) {
        // The kind code is trimmed before it is sent, so it must not be null.
        strkindcode = strkindcode.trim();
        String url = appCommonClass.getRealURL("RequestPage.aspx");

        // Tag Q5 asks for the phrases of this code for the current doctor; the answer comes back
        // through HttpThread, which calls setNextList(InputStream).
        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "TxNextControl");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "Q5");
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("code", strkindcode);

            // On API 11 and later the task goes to the thread pool so list, update and delete
            // requests can run side by side; the argument order request code, URL, params is what
            // HttpThread reads.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // can use executeOnExecutor
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_NEXTLIST, url, params);
            } else {
                new HttpThread().execute(REQUEST_CODE_DATA_NEXTLIST, url, params);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
        }
    }


    /**
     * After requesting the list the result is handled here.
     */
    private void setNextList(InputStream insData) {
        // Runs on the UI thread from HttpThread.onPostExecute. It expects a JSON object with a
        // boolean Result and, on success, a Table array of rows carrying Seq, Note, Code and
        // CodeName.
        String strRet = "";
        try {
            strRet = ConvertUtilClass.getString(insData);
            if (strRet == "") {
                return;
            }

            JSONObject json = new JSONObject(strRet);
            boolean bResult = json.getBoolean("Result");
            if (bResult) {
                JSONArray jsonArray = json.getJSONArray("Table");
                int rowCount = jsonArray.length();
                // With rows the old list and adapter are dropped and rebuilt; with zero rows the
                // list view is emptied; with Result false or a parse error the current list is
                // left untouched.
                if (rowCount > 0) {
                    //삭제
                    clearNextCodeList();

                    //삭제
                    if(lstView_Message.getChildCount() > 0){
                        clearAdapter();
                    }

                    mNextCodeList = new ArrayList<NextCode>();

                    //성공적으로 상별항목 리스트를 가져왔기 때문에 해당 리스트를 리스트뷰에 출력한다.

                    for (int i = 0; i < rowCount; i++) {
                        NextCode nextCode = new NextCode();
                        JSONObject temp = jsonArray.getJSONObject(i);

                        nextCode.setSeq(temp.getString("Seq"));
                        nextCode.setNote(temp.getString("Note"));
                        nextCode.setCode(temp.getString("Code"));
                        nextCode.setCodeName(temp.getString("CodeName"));

                        mNextCodeList.add(nextCode);
                    }

                    // A new adapter is created per response, bound to the freshly filled
                    // mNextCodeList.
                    mNextCodeListRow = new NextCodeListRow(mContext, R.layout.ct_nextcontrolrow, mNextCodeList);
                    lstView_Message.setAdapter(mNextCodeListRow);

                } else {
                    lstView_Message.setAdapter(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
    }


    /**
	* Update Selected Data
	*/
    private void updateNext(NextCode nextCode, String sEtext) {
        // Tag A sends code, seq and the note text. memoAdd_OnClickListener calls this with a
        // NextCode holding only a code, the editor action with the row being edited; in both cases
        // the reply is handled by updateNext(InputStream).
        String url = appCommonClass.getRealURL("RequestPage.aspx");

        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "TxNextControl");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "A");
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("code", nextCode.getCode());
            params.addMultipartContent("seq", nextCode.getSeq());
            params.addMultipartContent("note", sEtext);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // can use executeOnExecutor
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_NEXTUPDATE, url, params);
            } else {
                new HttpThread().execute(REQUEST_CODE_DATA_NEXTUPDATE, url, params);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
        }
    }


    /**
	* After Requesting update, get the result
	*/
    private void updateNext(InputStream insData) {
        // On success the list is requested again with the current type code; on failure the
        // server's Message is shown and the list stays as it was.
        String strRet = "";
        try {
            strRet = ConvertUtilClass.getString(insData);
            if (strRet == "") {
                return;
            }

            JSONObject json = new JSONObject(strRet);
            boolean bResult = json.getBoolean("Result");
            if (bResult) {
                // The list is read again once the change is stored, not in parallel with it.
                setNextList(mNextCodeType.getCode());
            } else {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(mContext);
                builder.setTitle("경고");
                builder.setMessage(json.getString("Message"));
                builder.setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
	*  Delete Selected item
	*/
    private void deleteNext(NextCode nextCode) {
        // Deletion needs only the row's seq and the current doctor id, sent with tag D; the reply
        // goes to deleteNext(InputStream).
        String url = appCommonClass.getRealURL("RequestPage.aspx");
        
        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "TxNextControl");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "D");
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("seq", nextCode.getSeq());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // can use executeOnExecutor
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_NEXTDELETE, url, params);
            } else {
                new HttpThread().execute(REQUEST_CODE_DATA_NEXTDELETE, url, params);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
        }
    }

    /**
	 * After updating delete item, get the result
	 */
    private void deleteNext(InputStream insData) {
        String strRet = "";
        try {
            strRet = ConvertUtilClass.getString(insData);
            if (strRet == "") {
                return;
            }

            JSONObject json = new JSONObject(strRet);
            boolean bResult = json.getBoolean("Result");
            if (bResult) {
                // The list is read again once the change is stored, not in parallel with it.
                setNextList(mNextCodeType.getCode());
            } else {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(mContext);
                builder.setTitle("경고");
                builder.setMessage(json.getString("Message"));
                builder.setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
    }


    /**
     * The memo container grows to 500 or 800 pixels once the drawing holds objects and shrinks to
     * 260 while it is empty, leaving room for the text box.
     */
    private void setmMemoContainerHeight() {
        if (mSPenDrawingView.getObjectCount() > 0) {
            if (mHeight <= 1280) {
                mMemoContainer.getLayoutParams().height = 500;
            } else {
                mMemoContainer.getLayoutParams().height = 800;
            }
        } else {
            mMemoContainer.getLayoutParams().height = 260;
        }
    }

    private void clearNextCodeList() {
        // Only a non-empty list is emptied and dropped; an empty one is kept, and
        // setNextList(InputStream) replaces it with a new list right afterwards anyway.
        if (mNextCodeList != null && mNextCodeList.size() > 0) {
            mNextCodeList.removeAll(mNextCodeList);
            mNextCodeList.clear();
            mNextCodeList = null;
        }
    }


    private void clearAdapter() {
        // Runs only while rows are on screen; the adapter is emptied and dropped, and the list
        // view is given null so it no longer shows the old rows.
        if (lstView_Message.getChildCount() > 0) {
            mNextCodeListRow.clear();
            mNextCodeListRow = null;
            lstView_Message.setAdapter(mNextCodeListRow);
        }
    }

    public NextCodeType getmNextCodeType() {
        return mNextCodeType;
    }


    public void setmNextCodeType(NextCodeType mNextCodeType) {
        this.mNextCodeType = mNextCodeType;
    }

	/**
	*NextCodeTypeSelectedInderface
	* When a dialog is displayed and code type is selected
	*
	*/
    @Override
    public void didSelectedNextCodeType(NextCodeType nextCodeType) {
        // Stores the chosen type, shows its trimmed name on the button, using a single space when
        // the name is blank, and reloads the phrase list for the new code.
        this.mNextCodeType = nextCodeType;
        String sCodeName = mNextCodeType.getCodeName().trim();

        if (sCodeName.equals("") || sCodeName == null) {
            sCodeName = " ";
        }

        btn_NextCodeType.setText(sCodeName);
        setNextList(nextCodeType.getCode());
    }

	/**
	 * QuickActionDialogInterface
	 * Dismiss Quickaction dialog
	 */
    @Override
    public void dialogDismiss() {
        // Closes the type popup opened by nextCodeTypeClickListener and drops the reference;
        // nothing happens when no popup is open.
        if (qa != null) {
            qa.dismiss();
            qa = null;

            System.gc();
        }
    }

    /**
	 * Save data, when drawing object (Memo box) does not exist
	 */
    public boolean insertNote(String kindCode, String teeth, String note) {
        // Blocking network call, so it must run off the UI thread. Tag A1 posts a text-only note;
        // originalftpname is sent only when an original image name exists. On success the first
        // Table row is copied into intentRecieved and true is returned; a refusal shows the
        // server's Message and sets RESULT_ERROR, and any exception returns false.
        String strRet = "";
        try {
            MultipartParams params = new MultipartParams();
            String url = appCommonClass.getRealURL("RequestPage.aspx");
            params.addMultipartContent("request", "TxChartViewInsertNote");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "A1");
            params.addMultipartContent("teeth", teeth);
            params.addMultipartContent("patientid", patientid);
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("doctorid", strTreatDoctorId);
            params.addMultipartContent("kind", kindCode);
            params.addMultipartContent("memo", note);
            params.addMultipartContent("assistid", strAssistId);

			if (!mSpenOriginalFileName.equals("")) {
				params.addMultipartContent("originalftpname", mSpenOriginalFileName);
			}
            
            InputStream insData = MultipartPost.executeMultipartPost(params, url);
            strRet = ConvertUtilClass.getString(insData);
            if (strRet == "") {
                return false;
            }

            JSONObject json = new JSONObject(strRet);
            boolean bResult = json.getBoolean("Result");
            if (bResult) {
                JSONArray jsonarray = json.getJSONArray("Table");
                JSONObject childJSONObject;

                childJSONObject = jsonarray.getJSONObject(0);

                // These keys replace same-named launch extras such as Tooth, MedicalName,
                // MasterKey, MobileYN and ImageFtpName, so the caller receives the values the
                // server stored.
                intentRecieved.putExtra("MDate", childJSONObject.getString("MDate"));
                intentRecieved.putExtra("KindName",	childJSONObject.getString("KindName"));
                intentRecieved.putExtra("RealKindName",	childJSONObject.getString("RealKindName"));
                intentRecieved.putExtra("KindNo", childJSONObject.getString("KindNo"));
                intentRecieved.putExtra("Tooth", childJSONObject.getString("Tooth"));
                intentRecieved.putExtra("MedicalName",childJSONObject.getString("MedicalName"));
                intentRecieved.putExtra("MedicalNo", childJSONObject.getString("MedicalNo"));
                intentRecieved.putExtra("Doctor", childJSONObject.getString("Doctor"));
                intentRecieved.putExtra("DoctorNo", childJSONObject.getString("DoctorNo"));
                intentRecieved.putExtra("Price", childJSONObject.getString("Price"));
                intentRecieved.putExtra("OrdNo", childJSONObject.getString("OrdNo"));
                intentRecieved.putExtra("ImageKey",	childJSONObject.getString("ImageKey"));
                intentRecieved.putExtra("EtcMemos",	childJSONObject.getString("EtcMemos"));
                intentRecieved.putExtra("TxSelectNos", childJSONObject.getString("TxSelectNos"));
                intentRecieved.putExtra("TxSelectNames", childJSONObject.getString("TxSelectNames"));
                intentRecieved.putExtra("TxCount", childJSONObject.getString("TxCount"));
                intentRecieved.putExtra("MasterKey", childJSONObject.getString("MasterKey"));
                intentRecieved.putExtra("XRayYN", childJSONObject.getString("XRayYN"));
                intentRecieved.putExtra("ImportantYN", childJSONObject.getString("ImportantYN"));
                intentRecieved.putExtra("LastShow",childJSONObject.getString("LastShow"));
                intentRecieved.putExtra("DetailKey", childJSONObject.getString("DetailKey"));
                intentRecieved.putExtra("Height", childJSONObject.getString("Height"));
                intentRecieved.putExtra("ImgYN", childJSONObject.getString("ImgYN"));
                intentRecieved.putExtra("MobileYN", childJSONObject.getString("MobileYN"));
                intentRecieved.putExtra("ImageFtpName", childJSONObject.getString("ImageFtpName"));

                return true;
            } else {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(this);
                builder.setTitle("경고");
                builder.setMessage(json.getString("Message"));
                builder.setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // The dialog is posted to the UI thread because this method runs inside
                // DataSaveThread.doInBackground.
                runOnUiThread(builder::show);

                // The error result is set but the activity stays open, so the user can try again
                // or close it.
                setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {

        }
    }


    /**
	 * Save data, when drawing object (Memo Box) exists
	 */
    public boolean insertNote(String kindCode, String teeth, String note, Bitmap capturedBitmap) {
        // Called from DataSaveThread.doInBackground. With a bitmap, the image, the thumbnail and
        // the drawing data are uploaded or named first, in that order, and the first null name
        // stops the save with mSaveErrorMessage set. The note is then posted and the server row
        // copied into intentRecieved as in the text-only insertNote.
        String strRet = "";

        try{
            String strImageFtpName = "";
            String strThumbnailName = "";
            String strImageAnnData = "";
            if(capturedBitmap != null){
                // uploadFtpImage creates a new timestamped base name and stores it in mFileName;
                // the thumbnail uses the same bitmap with a _Thumbnail suffix.
                strImageFtpName = uploadFtpImage("",capturedBitmap, appCommonClass.useFTPImageDownload);

                if(strImageFtpName == null){
                    mSaveErrorMessage = "FTP File 저장 실패. Capture 이미지 저장에 실패했습니다.  [ insertPaintDatas ]";
                    return false;
                }

                strThumbnailName = uploadFtpImage("_Thumbnail", capturedBitmap, appCommonClass.useFTPImageDownload);

                if(strThumbnailName == null){
                    mSaveErrorMessage = "FTP File 저장 실패. Thumbnail 이미지 저장에 실패했습니다.  [ insertPaintDatas ]";
                    return false;
                }

                // The annotation name is built from another fresh base name plus _Annotation;
                // uploadFtpAnnotation adds the .spd extension.
                strImageAnnData = uploadFtpAnnotation(getImageFileName() + "_Annotation", "/Scan/", appCommonClass.useFTPImageDownload);

                if(strImageAnnData == null){
                    mSaveErrorMessage = "FTP File 저장 실패. Annotation 저장에 실패했습니다.  [ insertPaintDatas ]";
                    return false;
                }
            }

            MultipartParams params = new MultipartParams();
            String url = appCommonClass.getRealURL("RequestPage.aspx");
            params.addMultipartContent("request", "TxChartViewInsertNote");
            params.addMultipartContent("requesttype", "json");

            // Tag A10 is used when the files travel inside this request instead of over FTP; FTP
            // saves and text-only saves use A1.
            if (!appCommonClass.useFTPImageDownload && capturedBitmap != null) {
                params.addMultipartContent("tag", "A10");
            } else {
                params.addMultipartContent("tag", "A1");
            }

            // The file fields and savegubun C are sent only when there is a drawing to store.
            if(capturedBitmap != null){
                params.addMultipartContent("savegubun", "C");

                params.addMultipartContent("filterkindno", kindCode);
                params.addMultipartContent("imageftpname", strImageFtpName);
                params.addMultipartContent("thumbnailfilename", strThumbnailName);
                params.addMultipartContent("annotationfilename", strImageAnnData);

                // Without FTP the captured bitmap is sent as bytes twice, as predata and
                // viewerdata, together with the drawing data from saveAnnotationFile.
                if(!appCommonClass.useFTPImageDownload){
                    params.addMultipartContent("predata", ConvertUtilClass.getByteArray(capturedBitmap));
                    params.addMultipartContent("viewerdata", ConvertUtilClass.getByteArray(capturedBitmap));
                    params.addMultipartContent("annData", saveAnnotationFile(strImageAnnData));
                }
                // Sent as width,height, for example 1200,800 for a 1200 by 800 capture.
                params.addMultipartContent("thumbnailsize", capturedBitmap.getWidth() + "," + capturedBitmap.getHeight());
            }
            
            params.addMultipartContent("teethvisible", "Y");
            params.addMultipartContent("usebackgroudline", mBolUseBackgroudLine ? "Y" : "N");

            params.addMultipartContent("teeth", teeth);
            params.addMultipartContent("patientid", patientid);
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("doctorid", strTreatDoctorId);
            params.addMultipartContent("kind", kindCode);
            params.addMultipartContent("memo", note);
            params.addMultipartContent("assistid", strAssistId);

            if (!mSpenOriginalFileName.equals("")) {
                params.addMultipartContent("originalftpname", mSpenOriginalFileName);
            }

            InputStream insData = MultipartPost.executeMultipartPost(params, url);
            strRet = ConvertUtilClass.getString(insData);

            // The bitmap is recycled right after the request, so nothing may use it past this
            // point, on the error paths below as well.
            if(capturedBitmap != null){
                capturedBitmap.recycle();
            }

            if (strRet == "") {
                return false;
            }

            JSONObject json = new JSONObject(strRet);
            boolean bResult = json.getBoolean("Result");
            if (bResult) {
                JSONArray jsonarray = json.getJSONArray("Table");
                JSONObject childJSONObject;

                childJSONObject = jsonarray.getJSONObject(0);

                intentRecieved.putExtra("MDate", childJSONObject.getString("MDate"));
                intentRecieved.putExtra("KindName",	childJSONObject.getString("KindName"));
                intentRecieved.putExtra("RealKindName",	childJSONObject.getString("RealKindName"));
                intentRecieved.putExtra("KindNo", childJSONObject.getString("KindNo"));
                intentRecieved.putExtra("Tooth", childJSONObject.getString("Tooth"));
                intentRecieved.putExtra("MedicalName",childJSONObject.getString("MedicalName"));
                intentRecieved.putExtra("MedicalNo", childJSONObject.getString("MedicalNo"));
                intentRecieved.putExtra("Doctor", childJSONObject.getString("Doctor"));
                intentRecieved.putExtra("DoctorNo", childJSONObject.getString("DoctorNo"));
                intentRecieved.putExtra("Price", childJSONObject.getString("Price"));
                intentRecieved.putExtra("OrdNo", childJSONObject.getString("OrdNo"));
                intentRecieved.putExtra("ImageKey", childJSONObject.getString("ImageKey"));
                intentRecieved.putExtra("EtcMemos",	childJSONObject.getString("EtcMemos"));
                intentRecieved.putExtra("TxSelectNos", childJSONObject.getString("TxSelectNos"));
                intentRecieved.putExtra("TxSelectNames", childJSONObject.getString("TxSelectNames"));
                intentRecieved.putExtra("TxCount", childJSONObject.getString("TxCount"));
                intentRecieved.putExtra("MasterKey", childJSONObject.getString("MasterKey"));
                intentRecieved.putExtra("XRayYN", childJSONObject.getString("XRayYN"));
                intentRecieved.putExtra("ImportantYN", childJSONObject.getString("ImportantYN"));
                intentRecieved.putExtra("LastShow", childJSONObject.getString("LastShow"));
                intentRecieved.putExtra("DetailKey", childJSONObject.getString("DetailKey"));
                intentRecieved.putExtra("Height", childJSONObject.getString("Height"));
                intentRecieved.putExtra("ImgYN", childJSONObject.getString("ImgYN"));
                intentRecieved.putExtra("MobileYN", childJSONObject.getString("MobileYN"));
                intentRecieved.putExtra("ImageFtpName", childJSONObject.getString("ImageFtpName"));

                return true;
            } else {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(this);
                builder.setTitle("경고");
                builder.setMessage(json.getString("Message"));
                builder.setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                runOnUiThread(builder::show);

                setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {

        }
    }


    /**
	 * Update data, when drawing object (Memo Box) does not exist
	 */
    public boolean updateNote(String kindCode, String teeth, String note, String masterKey) {
        // Update counterpart of the text-only insertNote: tag U1 identifies the stored note by
        // masterKey, and success and failure are handled the same way.
        String strRet = "";
        try {
            MultipartParams params = new MultipartParams();
            String url = appCommonClass.getRealURL("RequestPage.aspx");
            params.addMultipartContent("request", "TxChartViewInsertNote");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "U1");
            params.addMultipartContent("teeth", teeth);
            params.addMultipartContent("patientid", patientid);
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("doctorid", strTreatDoctorId);
            params.addMultipartContent("kind", kindCode);
            params.addMultipartContent("memo", note);
            params.addMultipartContent("masterkey", masterKey);
            params.addMultipartContent("assistid", strAssistId);

            if (!mSpenOriginalFileName.equals("")) {
                params.addMultipartContent("originalftpname", mSpenOriginalFileName);
            }

            if (!mSpenOriginalFileName.equals("")) {
                params.addMultipartContent("originalftpname", mSpenOriginalFileName);
            }
            
            InputStream insData = MultipartPost.executeMultipartPost(params, url);
            strRet = ConvertUtilClass.getString(insData);
            if (strRet == "") {
                return false;
            }

            JSONObject json = new JSONObject(strRet);
            boolean bResult = json.getBoolean("Result");
            if (bResult) {
                JSONArray jsonarray = json.getJSONArray("Table");
                JSONObject childJSONObject;

                childJSONObject = jsonarray.getJSONObject(0);

                intentRecieved.putExtra("MDate", childJSONObject.getString("MDate"));
                intentRecieved.putExtra("KindName",	childJSONObject.getString("KindName"));
                intentRecieved.putExtra("RealKindName",	childJSONObject.getString("RealKindName"));
                intentRecieved.putExtra("KindNo", childJSONObject.getString("KindNo"));
                intentRecieved.putExtra("Tooth", childJSONObject.getString("Tooth"));
                intentRecieved.putExtra("MedicalName",childJSONObject.getString("MedicalName"));
                intentRecieved.putExtra("MedicalNo", childJSONObject.getString("MedicalNo"));
                intentRecieved.putExtra("Doctor", childJSONObject.getString("Doctor"));
                intentRecieved.putExtra("DoctorNo", childJSONObject.getString("DoctorNo"));
                intentRecieved.putExtra("Price", childJSONObject.getString("Price"));
                intentRecieved.putExtra("OrdNo", childJSONObject.getString("OrdNo"));
                intentRecieved.putExtra("ImageKey", childJSONObject.getString("ImageKey"));
                intentRecieved.putExtra("EtcMemos",	childJSONObject.getString("EtcMemos"));
                intentRecieved.putExtra("TxSelectNos", childJSONObject.getString("TxSelectNos"));
                intentRecieved.putExtra("TxSelectNames", childJSONObject.getString("TxSelectNames"));
                intentRecieved.putExtra("TxCount", childJSONObject.getString("TxCount"));
                intentRecieved.putExtra("MasterKey", childJSONObject.getString("MasterKey"));
                intentRecieved.putExtra("XRayYN", childJSONObject.getString("XRayYN"));
                intentRecieved.putExtra("ImportantYN", childJSONObject.getString("ImportantYN"));
                intentRecieved.putExtra("LastShow", childJSONObject.getString("LastShow"));
                intentRecieved.putExtra("DetailKey", childJSONObject.getString("DetailKey"));
                intentRecieved.putExtra("Height", childJSONObject.getString("Height"));
                intentRecieved.putExtra("ImgYN", childJSONObject.getString("ImgYN"));
                intentRecieved.putExtra("MobileYN", childJSONObject.getString("MobileYN"));
                intentRecieved.putExtra("ImageFtpName", childJSONObject.getString("ImageFtpName"));

                return true;
            } else {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(this);
                builder.setTitle("경고");
                builder.setMessage(json.getString("Message"));
                builder.setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                runOnUiThread(builder::show);

                setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {

        }
    }


    /**
	 * Update data, when drawing Object (Memo Box) exists
	 */
    public boolean updateNote(String kindCode, String teeth, String note, String masterKey, Bitmap capturedBitmap) {
        // Same upload steps as the bitmap-taking insertNote, followed by an update request keyed
        // by masterKey; returns true only when the server reports Result true.
        String strRet = "";
        try{
            String strImageFtpName = "";
            String strThumbnailName = "";
            String strImageAnnData = "";
            if(capturedBitmap != null){
                //Upload Tablet Screen
                strImageFtpName = uploadFtpImage("",capturedBitmap, appCommonClass.useFTPImageDownload);

                if(strImageFtpName == null){
                    mSaveErrorMessage = "FTP File 저장 실패. Capture 이미지 저장에 실패했습니다.  [ insertPaintDatas ]";
                    return false;
                }

                strThumbnailName = uploadFtpImage("_Thumbnail", capturedBitmap, appCommonClass.useFTPImageDownload);

                if(strThumbnailName == null){
                    mSaveErrorMessage = "FTP File 저장 실패. Thumbnail 이미지 저장에 실패했습니다.  [ insertPaintDatas ]";
                    return false;
                }

                strImageAnnData = uploadFtpAnnotation(getImageFileName() + "_Annotation", "/Scan/", appCommonClass.useFTPImageDownload);

                if(strImageAnnData == null){
                    mSaveErrorMessage = "FTP File 저장 실패. Annotation 저장에 실패했습니다.  [ insertPaintDatas ]";
                    return false;
                }
            }

            MultipartParams params = new MultipartParams();

            String url = appCommonClass.getRealURL("RequestPage.aspx");
            params.addMultipartContent("request", "TxChartViewInsertNote");
            params.addMultipartContent("requesttype", "json");

            // U10 carries the files inside the request; U1 refers to files already uploaded over
            // FTP, or to none.
            if (!appCommonClass.useFTPImageDownload && capturedBitmap != null) {
                params.addMultipartContent("tag", "U10");
            } else {
                params.addMultipartContent("tag", "U1");
            }

            if(capturedBitmap != null){
                // Saving a captured drawing turns the note into a C note in memory; the server's
                // own MobileYN is copied into the result extras below.
                mMobileYN = "C";        //SPEN - > Conventional
                params.addMultipartContent("filterkindno", kindCode);
                params.addMultipartContent("imageftpname", strImageFtpName);
                params.addMultipartContent("thumbnailfilename", strThumbnailName);
                params.addMultipartContent("annotationfilename", strImageAnnData);

                if(!appCommonClass.useFTPImageDownload){
                    params.addMultipartContent("predata", ConvertUtilClass.getByteArray(capturedBitmap));
                    params.addMultipartContent("viewerdata", ConvertUtilClass.getByteArray(capturedBitmap));
                    params.addMultipartContent("annData", saveAnnotationFile(strImageAnnData));
                }
                params.addMultipartContent("thumbnailsize", capturedBitmap.getWidth() + "," + capturedBitmap.getHeight());
            }

            // Unlike insertNote, savegubun C is sent on every update, with or without a drawing.
            params.addMultipartContent("savegubun", "C");

            params.addMultipartContent("teethvisible", "Y");
            params.addMultipartContent("usebackgroudline", mBolUseBackgroudLine ? "Y" : "N");

            params.addMultipartContent("teeth", teeth);
            params.addMultipartContent("patientid", patientid);
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("doctorid", strTreatDoctorId);
            params.addMultipartContent("kind", kindCode);
            params.addMultipartContent("memo", note);
            params.addMultipartContent("masterkey", masterKey);
            params.addMultipartContent("assistid", strAssistId);

            if (!mSpenOriginalFileName.equals("")){
                params.addMultipartContent("originalftpname", mSpenOriginalFileName);
            }

            InputStream insData = MultipartPost.executeMultipartPost(params, url);

            // Recycled before the response is read; the bitmap is not touched after this.
            if(capturedBitmap != null){
                capturedBitmap.recycle();
            }

            strRet = ConvertUtilClass.getString(insData);
            if (strRet == "") {
                return false;
            }

            JSONObject json = new JSONObject(strRet);
            boolean bResult = json.getBoolean("Result");
            if (bResult) {
                JSONArray jsonarray = json.getJSONArray("Table");
                JSONObject childJSONObject;

                childJSONObject = jsonarray.getJSONObject(0);

                intentRecieved.putExtra("MDate", childJSONObject.getString("MDate"));
                intentRecieved.putExtra("KindName",	childJSONObject.getString("KindName"));
                intentRecieved.putExtra("RealKindName",	childJSONObject.getString("RealKindName"));
                intentRecieved.putExtra("KindNo", childJSONObject.getString("KindNo"));
                intentRecieved.putExtra("Tooth", childJSONObject.getString("Tooth"));
                intentRecieved.putExtra("MedicalName",childJSONObject.getString("MedicalName"));
                intentRecieved.putExtra("MedicalNo", childJSONObject.getString("MedicalNo"));
                intentRecieved.putExtra("Doctor", childJSONObject.getString("Doctor"));
                intentRecieved.putExtra("DoctorNo", childJSONObject.getString("DoctorNo"));
                intentRecieved.putExtra("Price", childJSONObject.getString("Price"));
                intentRecieved.putExtra("OrdNo", childJSONObject.getString("OrdNo"));
                intentRecieved.putExtra("ImageKey", childJSONObject.getString("ImageKey"));
                intentRecieved.putExtra("EtcMemos",	childJSONObject.getString("EtcMemos"));
                intentRecieved.putExtra("TxSelectNos", childJSONObject.getString("TxSelectNos"));
                intentRecieved.putExtra("TxSelectNames", childJSONObject.getString("TxSelectNames"));
                intentRecieved.putExtra("TxCount", childJSONObject.getString("TxCount"));
                intentRecieved.putExtra("MasterKey", childJSONObject.getString("MasterKey"));
                intentRecieved.putExtra("XRayYN", childJSONObject.getString("XRayYN"));
                intentRecieved.putExtra("ImportantYN", childJSONObject.getString("ImportantYN"));
                intentRecieved.putExtra("LastShow", childJSONObject.getString("LastShow"));
                intentRecieved.putExtra("DetailKey", childJSONObject.getString("DetailKey"));
                intentRecieved.putExtra("Height", childJSONObject.getString("Height"));
                intentRecieved.putExtra("ImgYN", childJSONObject.getString("ImgYN"));
                intentRecieved.putExtra("MobileYN", childJSONObject.getString("MobileYN"));
                intentRecieved.putExtra("ImageFtpName", childJSONObject.getString("ImageFtpName"));

                return true;
            } else {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(this);
                builder.setTitle("경고");
                builder.setMessage(json.getString("Message"));
                builder.setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                runOnUiThread(builder::show);

                setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {

        }
    }

    /**
	 * download the annotation (.spd) file from the ftp or http server
	 */
    private String getFtpSAMMFile(String mFileName, String sSubFilePath){
        // Downloads an annotation file into the cache and reads it as text. The return value is
        // always the empty strcurrentDate; the real results are the side effects strInkData and
        // mLocalSAMMFilePath, which stay as they were when the download fails.
        String strcurrentDate = "";
        String mLocalFilePath = "";
        String strDownloadPath = "";
        // A null or empty name returns before anything is touched.
        if(mFileName == null || mFileName.equals("")){
            return strcurrentDate;
        }

        // Uses the external cache when the SD card is mounted and the internal cache otherwise.
        if(AppCommonClass.isSDCardMounted()){
            strDownloadPath = mContext.getExternalCacheDir().getAbsolutePath();
        } else {
            strDownloadPath = mContext.getCacheDir().getAbsolutePath();
        }

        //Download Path 다운로드 경로 설정 (기본 루트경로는 Scan 폴더)
        String mFtpFilePath = sSubFilePath + mFileName.substring(0,4) + "/" + mFileName.substring(4,6) + "/" + mFileName.substring(6,8) + "/";
        // Both paths split the first eight characters of the name into folders: with /Scan/ a name
        // starting ABCDEFGH maps to /Scan/ABCD/EF/GH/ on the server and under the cache root
        // locally; names shorter than eight characters throw StringIndexOutOfBoundsException.
        mLocalFilePath = strDownloadPath + sSubFilePath + mFileName.substring(0,4) + "/" + mFileName.substring(4,6) + "/" + mFileName.substring(6,8) + "/";

        // A name without any dot gets the .spd extension.
        if (!mFileName.contains(".")) {
            mFileName += ".spd";
        }

        // FTP mode fetches the file only when its listed size differs from the local copy, so an
        // existing file of equal size is reused; a missing local file has length 0 and is fetched.
        if (appCommonClass.useFTPImageDownload){ //FTP
            FtpClientMgr ftp = new FtpClientMgr();
            String strImagePath = mLocalFilePath + mFileName;
            File getImage = new File(strImagePath);

            boolean bRet = false;
            if(ftp.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))){
                bRet = ftp.login("FTP_USER_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER");
                if(bRet){
                    ftp.setConnectMode(1);
                    ftp.cd(mFtpFilePath);
                    FTPFile[] fileList = ftp.list();
                    // A null listing also stops here.
                    if(fileList == null){
                        ftp.logout();
                        ftp.disconnect();
                        return strcurrentDate;
                    }

                    for(FTPFile ftpfile : fileList){
                        if(ftpfile.getName().equals(mFileName)){

                            if(ftpfile.getSize() != getImage.length()){
                                if(ftp.get(mLocalFilePath, mFileName, FtpClientMgr.BINARY_FILE_TYPE)){
                                    Log.d("FtpDownLoader", "File DownLoad Success!!");
                                }else{
                                    Log.d("FtpDownLoader", "File DownLoad Failed!!");
                                }
                            }else{
                                Log.d("FtpDownLoader", "File is DownLoaded!!");
                            }
                        }
                    }

                    // The local file is read and its path stored after the listing, whether it was
                    // freshly downloaded or already present.
                    strInkData = ConvertUtilClass.getStringFromTextFile(mLocalFilePath, mFileName);
                    mLocalSAMMFilePath = mLocalFilePath + mFileName;
                    ftp.logout();
                    ftp.disconnect();
                }else{
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftp.disconnect();
                    return strcurrentDate;
                }
            }else{
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                return strcurrentDate;
            }
        }else{ //HTTP
            // HTTP mode reads the same relative path below /ImageData on the web server; only
            // spaces are escaped, as %20.
            String mUrl = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
            String mInUrl = mUrl + mFtpFilePath;

            if (mFileName.contains(" ")){
                mFileName = mFileName.replace(" ","%20");
            }

            String url = mInUrl + mFileName;
            String logTag = "download";

            // try to fetch the file
            AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
            HttpGet getRequest = new HttpGet(url);
            try {
                HttpResponse response = client.execute(getRequest);
                final int statusCode = response.getStatusLine().getStatusCode();

                // Any status other than HttpStatus.SC_OK gives up and leaves strInkData as it was.
                if (statusCode != HttpStatus.SC_OK) {
                    Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url);
                    return strcurrentDate;

                } else {
                    final HttpEntity entity = response.getEntity();
                    if (entity != null) {

                        InputStream inputStream = null;
                        try {
                            inputStream = entity.getContent();

                            // Recreates the local folder chain one level at a time from the root,
                            // since mkdir creates only a single level.
                            String path = "/";
                            String[] array = mLocalFilePath.split("/");
                            for(String peaces:array){
                                path+=peaces+"/";
                                File checkFile = new File(path);
                                if(!checkFile.isDirectory()){
                                    checkFile.mkdir();
                                }
                            }

                            File file = new File(mLocalFilePath, mFileName);
                            FileOutputStream outFile = new FileOutputStream(file);

                            int numread = 0;
                            byte[] buffer = new byte[1024];
                            // Copies the body in 1024-byte chunks until read reports no more data.
                            while((numread = inputStream.read(buffer)) > 0){
                                outFile.write(buffer, 0, numread);
                            }

                            strInkData = ConvertUtilClass.getStringFromTextFile(mLocalFilePath, mFileName);
                            mLocalSAMMFilePath = mLocalFilePath + mFileName;
                            outFile.close();
                            inputStream.close();

                        } finally {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            entity.consumeContent();
                        }
                    }
                }
            } catch (IOException e) {
                // Every failure aborts the request and only logs, leaving strInkData unchanged so
                // the caller can detect it.
                getRequest.abort();
                Log.w(logTag, "I/O error while retrieving bitmap from " + url, e);

            } catch (IllegalStateException e) {
                getRequest.abort();
                Log.w(logTag, "Incorrect URL: " + url);

            } catch (Exception e) {
                getRequest.abort();
                Log.w(logTag, "Error while retrieving bitmap from " + url, e);

            } finally {
                if (client != null) {
                    client.close();
                }
            }
        }
        return strcurrentDate;
    }


    /**
     * PC 에서 저장된 아이미지를 불러온다
     */
	private Bitmap getFtpPCImage(String filename, String sSubFilePath){
        // Fetches the background image and returns it decoded, or null on any failure. The folder
        // comes from the first eight characters of the name as in getFtpSAMMFile, and a name
        // without a dot gets .jpg.
        String mLocalFilePath = "";
        String strDownloadPath = "";
        String mSubFilePath = "";
        if(filename == null || filename.equals("")){
            return null;
        }

        if(AppCommonClass.isSDCardMounted()){
            strDownloadPath = mContext.getExternalCacheDir().getAbsolutePath();
        } else {
            strDownloadPath = mContext.getCacheDir().getAbsolutePath();
        }

        //Download Path 다운로드 경로 설정 (기본 루트경로는 Scan 폴더)
        mSubFilePath = sSubFilePath + filename.substring(0,4) + "/" + filename.substring(4,6) + "/" + filename.substring(6,8) + "/";
        mLocalFilePath = strDownloadPath + sSubFilePath + filename.substring(0,4) + "/" + filename.substring(4,6) + "/" + filename.substring(6,8) + "/";

        if (!filename.contains(".")) {
            filename += ".jpg";
        }

        // As in getFtpSAMMFile, the file is downloaded only when sizes differ and is then decoded
        // from the local copy.
        if (appCommonClass.useFTPImageDownload){ //FTP

            FtpClientMgr ftp = new FtpClientMgr();
            String strImagePath = mLocalFilePath + filename;
            File getImage = new File(strImagePath);

            boolean bRet = false;
            if(ftp.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))){
                bRet = ftp.login("FTP_USER_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER");
                if(bRet){
                    ftp.setConnectMode(1);
                    ftp.cd(mSubFilePath);
                    FTPFile[] fileList = ftp.list();
                    if(fileList == null){
                        ftp.logout();
                        ftp.disconnect();
                        return null;
                    }

                    for(FTPFile file : fileList){
                        if(file.getName().equals(filename)){

                            if(file.getSize() != getImage.length()){
                                if(ftp.get(mLocalFilePath, filename, FtpClientMgr.BINARY_FILE_TYPE)){
                                    Log.d("FtpDownLoader", "File DownLoad Success!!");
                                }else{
                                    Log.d("FtpDownLoader", "File DownLoad Failed!!");
                                }
                            }else{
                                Log.d("FtpDownLoader", "File is DownLoaded!!");
                            }
                        }
                    }

                    Bitmap bmp = null;

                    // Decoding starts at half width and height and retries at a quarter if memory
                    // runs out; a 4000 by 3000 image becomes 2000 by 1500, then 1000 by 750. A
                    // second failure returns null.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    try {
                        options.inSampleSize = 2;
                        bmp = BitmapFactory.decodeFile(strImagePath, options);
                        Log.d("FtpDownLoader", "Return Bitmap OK !!");
                    } catch (OutOfMemoryError e) {
                        Log.d("FtpDownLoader", "Out of Memory !!");
                        try {
                            options.inSampleSize = 4;
                            bmp = BitmapFactory.decodeFile(strImagePath, options);
                            Log.d("FtpDownLoader", "Return Bitmap OK !!");
                        } catch (OutOfMemoryError e2) {
                            return null;
                        }
                    }

                    ftp.logout();
                    ftp.disconnect();
                    return bmp;

                }else{
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftp.disconnect();
                    return null;
                }
            }else{
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                return null;
            }
        }else{ //HTTP
            String url = "";

            // Tablet notes (S or C) are read as files under /ImageData; any other origin asks
            // RequestPage.aspx for the binary image by master key, origin flag and kind.
            if (mMobileYN.equals("S") || mMobileYN.equals("C")){ //Tablet File
                if (filename.contains(" ")){
                    filename = filename.replace(" ","%20");
                }

                String mUrl = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
                String mInUrl = mUrl + mSubFilePath;
                url = mInUrl + filename;

            }else{
                url = appCommonClass.getRealURL("RequestPage.aspx") + "?request=TxChartView&requesttype=binary&tag=Q2&masterkey="+strMasterKey + "&mobileyn=" + mMobileYN +"&kind="+strKindCode;
            }

            Bitmap mBitmap = null;

            try {
                // Glide's get() blocks until the bitmap is ready, so this must stay on a
                // background thread, as it is in AnnotationThread; load failures come back as
                // null.
                mBitmap = Glide.with(mContext).load(url).asBitmap().into(-1, -1).get();
            } catch (ExecutionException e) {
                return null;
            } catch (InterruptedException e) {
                return null;
            }

            return mBitmap;
        }
    }

    /**
     * Runs on a plain Thread started by loadNextControl. It sends message 1 first, then message 2
     * on success or message 3 when a required download came back empty, and the handler closes the
     * progress dialog in both cases.
     */
    public class AnnotationThread implements Runnable{

        @Override
        public void run() {
            android.os.Message msg = new android.os.Message();
            msg.what = 1;
            annotationHandler.sendMessage(msg);

            // Editable C notes in update mode need the drawing data, plus the original background
            // when one exists; a missing drawing counts as failure, a missing background does not.
            if (mAnnotationFileName != null && !mAnnotationFileName.equals("") && mMobileYN.equals("C") && bUpdateMode) {

                if (!mSpenOriginalFileName.equals("")) {
                    mBackImage = getFtpPCImage(mSpenOriginalFileName, "/Scan/");
                }

                strInkData = "";
                getFtpSAMMFile(mAnnotationFileName, "/Scan/");

                if (strInkData == "") {
                    msg = new android.os.Message();
                    msg.what = 3;
                    annotationHandler.sendMessage(msg);
                    return;
                }
                // The objects are loaded here on the worker; loadSavedTablet draws them after
                // message 2.
                mSPenDrawingView.loadAnnotations(strInkData);
            }else if (!mMobileYN.equals("C") && mFileName != null && !mFileName.equals("")) {
                // Other origins with an image file only need the background, and failing to get it
                // is an error; all remaining cases go straight to message 2.
                mBackImage = getFtpPCImage(mFileName, "/Scan/");
                if (mBackImage == null) {
                    msg = new android.os.Message();
                    msg.what = 3;
                    annotationHandler.sendMessage(msg);
                    return;
                }
            }

            msg = new android.os.Message();
            msg.what = 2;
            annotationHandler.sendMessage(msg);
            return;
        }
    }


	/**
	 * Save file as annotation
	 */
    public byte[] saveAnnotationFile(String sFileName){

        // Builds a cache path sFileName.spd and returns the drawing data the view produces for
        // that path; used as the annData bytes when files travel inside the save request.
        String jsonFileFilePath = "";
        String sAnnotationFilePath;
        if (AppCommonClass.isSDCardMounted()){
            jsonFileFilePath = mContext.getExternalCacheDir() + "/";
            sAnnotationFilePath = (mContext.getExternalCacheDir() + "/" + sFileName + ".spd");
        }else{
            jsonFileFilePath = mContext.getCacheDir() + "/";
            sAnnotationFilePath = (mContext.getCacheDir() + "/" + sFileName + ".spd");
        }
        return mSPenDrawingView.getDrawData(sAnnotationFilePath);
    }


	

    
	/**
	 * upload the image to ftp server
	 */
	public String uploadFtpImage(String sFileName, Bitmap caputerBitmap, boolean isFtpDownload){
        // With FTP the bitmap is written to a cache file and uploaded into the dated /Scan/
        // folder, returning the remote name or null on any failure; without FTP only the name is
        // built. Either way mFileName is replaced by a new base name, and the result is base name,
        // sFileName suffix and .jpg.
        String jsonFileFilePath = "";
        String mLocalFilePath = "";
        if (isFtpDownload){
            FtpClientMgr ftp = new FtpClientMgr();

            // A null suffix counts as none.
            if(sFileName == null){
                sFileName = "";
            }

            // A null bitmap is replaced by a fresh capture of the drawing view.
            if(caputerBitmap == null){
                caputerBitmap = mSPenDrawingView.getCaptureBitmap(false);
            }

            mFileName = getImageFileName();

            if (AppCommonClass.isSDCardMounted()){
                jsonFileFilePath = mContext.getExternalCacheDir() + "/";
                mLocalFilePath = (mContext.getExternalCacheDir() + "/" + mFileName + sFileName + ".jpg");
            }else{
                jsonFileFilePath = mContext.getCacheDir() + "/";
                mLocalFilePath = (mContext.getCacheDir() + "/" + mFileName + sFileName + ".jpg");
            }

            try {
                FileOutputStream out = new FileOutputStream(mLocalFilePath);
                caputerBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d("Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving");
                return null;


            }

            // When useRansomwareDllSave is on, the file is also handed to
            // uploadFileFtpRansomwareDll before the regular FTP upload.
            if(appCommonClass.useRansomwareDllSave){
                appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, jsonFileFilePath, getFtpDirectoryPath(mFileName,"/Scan/"), mFileName + sFileName + ".jpg");
            }

            boolean bRet = false;
            if(ftp.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))){
                bRet = ftp.login("FTP_USER_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER");
                if(bRet){
                    ftp.setConnectMode(1);
                    // The remote folder comes from the first eight characters of the new base
                    // name, the same rule getFtpSAMMFile uses when reading.
                    ftp.cd(getFtpDirectoryPath(mFileName,"/Scan/"));

                    // The upload picks the file from the cache folder by name, so the file written
                    // above must keep exactly this name.
                    if(!ftp.put(jsonFileFilePath, mFileName + sFileName + ".jpg", FtpClientMgr.BINARY_FILE_TYPE, 1)){
                        Log.d("FtpUpLoad", "File UpLoad Failed!!");
                        ftp.logout();
                        ftp.disconnect();
                        return null;
                    }
                    ftp.logout();
                    ftp.disconnect();
                    return mFileName + sFileName + ".jpg";
                }else{
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftp.disconnect();
                    return null;
                }
            }else{
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                return null;
            }
        }else{
            if(sFileName == null){
                sFileName = "";
            }
            mFileName = getImageFileName();
            return mFileName + sFileName + ".jpg";
        }
    }

	
	
	/**
	 * upload the Annotation data to ftp server
	 */
	public String uploadFtpAnnotation(String sFileName, String sSubFilePath, boolean isFtpDownload){
        // Writes the drawing data to cache as sFileName.spd and, with FTP, uploads it into the
        // folder derived from sFileName and sSubFilePath, returning sFileName.spd or null on
        // failure; without FTP only the name is returned.
        String jsonFileFilePath = "";
        String mLocalFilePath = "";
        if (isFtpDownload){
            FtpClientMgr ftp = new FtpClientMgr();

            if (AppCommonClass.isSDCardMounted()){
                jsonFileFilePath = mContext.getExternalCacheDir() + "/";
                mLocalFilePath = (mContext.getExternalCacheDir() + "/" + sFileName + ".spd");
            }else{
                jsonFileFilePath = mContext.getCacheDir() + "/";
                mLocalFilePath = (mContext.getCacheDir() + "/" + sFileName + ".spd");
            }
            mSPenDrawingView.getDrawData(mLocalFilePath);

            // The optional extra upload always targets /Scan/, while the FTP upload below uses
            // sSubFilePath; every caller in this class passes /Scan/.
            if(appCommonClass.useRansomwareDllSave){
                appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, jsonFileFilePath, getFtpDirectoryPath(sFileName,"/Scan/"), sFileName + ".spd");
            }

            boolean bRet = false;
            if(ftp.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))){
                bRet = ftp.login("FTP_USER_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER");
                if(bRet){
                    ftp.setConnectMode(1);
                    ftp.cd(getFtpDirectoryPath(sFileName,sSubFilePath));
                    if (!ftp.put(jsonFileFilePath, sFileName + ".spd", FtpClientMgr.BINARY_FILE_TYPE, 1)) {
                        Log.d("FtpUpLoad", "File UpLoad Failed!!");
                        ftp.logout();
                        ftp.disconnect();
                        return null;
                    }
                    ftp.logout();
                    ftp.disconnect();
                    return sFileName + ".spd";
                }else{
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftp.disconnect();
                    return null;
                }
            }else{
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                return null;
            }
        }else{
            return sFileName + ".spd";
        }
    }

    public String getImageFileName(){
        // Base name for saved files: a 17-character timestamp down to milliseconds in the default
        // time zone, then the chart id and patient name joined by underscores. Its first eight
        // characters are the year, month and day that getFtpDirectoryPath turns into folders.
        String imageFileName = "";
        imageFileName +=  new SimpleDateFormat("yyyyMMddHHmmssSSS").format(System.currentTimeMillis());

        return imageFileName + "_" + strChartId + "_" + strPatientName;
    }

    public String getFtpDirectoryPath(String sFileName, String sSubFilePath){
        // Splits the first eight characters of sFileName into folders below sSubFilePath, so
        // /Scan/ with a name starting ABCDEFGH gives /Scan/ABCD/EF/GH/; names shorter than eight
        // characters throw.
        String ftpfilepath = "";
        String mFtpPath = sSubFilePath;
        ftpfilepath += (mFtpPath + sFileName.substring(0,4) + "/" + sFileName.substring(4,6) + "/" + sFileName.substring(6,8) + "/");

        return ftpfilepath;
    }


    /**
     * Saves the running recording and marks the result; a later setResult, such as RESULT_OK after
     * a successful save, replaces this code.
     */
    @Override
    public void insertAudioRec() {
        appCommonClass.saveAudioRec();
        setResult(AppCommonClass.RESULT_AUDIO_REC_SAVED, intentRecieved);
    }

    /**
     * Opens the stored treat sets for this kind and doctor. The choice comes back with request
     * code REQUEST_CODE_INSERT_TREATSET.
     */
    private void openTreatSetControl() {
        Intent treatSetControlIntent = new Intent(mContext, TreatSetControl.class);
        treatSetControlIntent.putExtra("KindCode", strKindCode);
        treatSetControlIntent.putExtra("TreatDoctorId", strTreatDoctorId);

        startActivityForResult(treatSetControlIntent, AppCommonClass.REQUEST_CODE_INSERT_TREATSET);
    }

    /**
     * Registers the current drawing as a treat set; nothing is sent when the drawing view has no
     * draw data.
     */
    private void insertTreatSet() {
        
        if (mSPenDrawingView.getDrawData() == null) {
            return;
        }
        
        String url = appCommonClass.getRealURL("RequestPage.aspx");
        
        MultipartParams params = new MultipartParams();
        try {

            // The annotation name is sent with .spd, and the bare name is passed as the fourth
            // task argument so TreatSetHttpThread can upload the file first.
            String fileName = appCommonClass.getTreatSetFileName() + "_Annotation";

            params.addMultipartContent("request", "TxChartView");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "AT");
            params.addMultipartContent("doctorid", strTreatDoctorId);
            params.addMultipartContent("kind", strKindCode);
            params.addMultipartContent("viewerdata", ConvertUtilClass.getByteArray(mSPenDrawingView.getCaptureBitmap(false)));
            params.addMultipartContent("annotationfilename", String.format("%s.spd", fileName));
            // The screen size is sent as width,height, for example 1600,2560;
            // DownloadTreatSetThread reads such a pair back when a set is applied.
            params.addMultipartContent("size", String.format("%s,%s", String.valueOf((int)appCommonClass.kWidthPixels), String.valueOf((int)appCommonClass.kHeightPixels)));

            // Unlike the list requests, this always uses the thread pool executor, with no API
            // level check.
            new TreatSetHttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_SAVE_TREATSET, url, params, fileName);
            
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
        }
        
    }


    /**
     * After save treatset request, the result is handled here.
     */
    private void insertTreatSet(InputStream insData) {
        // Runs on the UI thread; closes the stream after reading, confirms on Result true and
        // stays silent on a refusal or a parse error.
        String strRet = "";
        try {
            strRet = ConvertUtilClass.getString(insData);
            insData.close();
            if (strRet == "") {
                return;
            }
            JSONObject json = new JSONObject(strRet);

            boolean bResult = json.getBoolean("Result");
            if (bResult) {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(this);
                builder.setTitle("상용구 저장");
                builder.setMessage("저장 했습니다.");
                builder.setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }

    }

    private void didSelectedTreatSet(String annotationFileName, String size) {
        // The annotation name and width,height size returned by TreatSetControl are handed to
        // DownloadTreatSetThread, which downloads the drawing and merges it.
        new DownloadTreatSetThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, annotationFileName, size);
    }


	
	//ArrayAdapter
    public class NextCodeListRow extends ArrayAdapter<NextCode> {

        Integer mLayoutResourceId;

        LayoutInflater inflater;

        NextCodeViewHolder nextCodeViewHolder;
        InputStream inStream;

        ArrayList<NextCode> mItems;

        public NextCodeListRow(Context mContext, int layoutResourceId, ArrayList<NextCode> items) {
            super(mContext, layoutResourceId, items);
            // Constructing the adapter also replaces the activity's mContext and appCommonClass
            // with values taken from the passed context.
            NextControl.this.mContext = mContext;
            appCommonClass = (AppCommonClass) mContext.getApplicationContext();
            this.mLayoutResourceId = layoutResourceId;
            this.mItems = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View holder pattern: a new row gets a holder stored as the row tag and as the update
            // button tag, and a recycled row reuses the holder from its tag.
            NextCode nextCode = mItems.get(position);
            View v = convertView;
            if (v == null) {

                nextCodeViewHolder = new NextCodeViewHolder();
                inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(mLayoutResourceId, null);

                nextCodeViewHolder.edtText_Note = (EditText) v.findViewById(R.id.EditText_Note);
                nextCodeViewHolder.txtView_Note = (TextView) v.findViewById(R.id.TextView_Note);
                nextCodeViewHolder.txtView_CodeName = (TextView) v.findViewById(R.id.TextView_CodeName);
                nextCodeViewHolder.imgBtn_Update = (ImageButton) v.findViewById(R.id.ImageButton_Update);
                nextCodeViewHolder.imgBtn_Delete = (ImageButton) v.findViewById(R.id.ImageButton_Delete);

                nextCodeViewHolder.nextCode = nextCode;

                // New rows start with the note editor hidden; update_OnClickListener shows it for
                // one row at a time.
                nextCodeViewHolder.edtText_Note.setVisibility(View.GONE);
                nextCodeViewHolder.edtText_Note.setOnEditorActionListener(onEditorActionListener);

                nextCodeViewHolder.imgBtn_Update.setOnClickListener(update_OnClickListener);

                nextCodeViewHolder.imgBtn_Update.setTag(nextCodeViewHolder);
                nextCodeViewHolder.imgBtn_Delete.setOnClickListener(deleteNext_OnClickListener);

                v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
                v.setOnClickListener(message_OnClickListener);
                v.setTag(nextCodeViewHolder);

            } else {
                nextCodeViewHolder = (NextCodeViewHolder) v.getTag();
            }

            // Recycled rows show a different item, so these tags are reset on every bind; delete
            // and the Done key then act on the item that is visible.
            nextCodeViewHolder.imgBtn_Delete.setTag(nextCode);
            nextCodeViewHolder.edtText_Note.setTag(nextCode);

            nextCodeViewHolder.txtView_Note.setText(nextCode.getNote());
            nextCodeViewHolder.txtView_CodeName.setText(nextCode.getCodeName());

            return v;
        }

    }

    /**
     * Views of one phrase row plus the item it was created for; stored as the row tag and the
     * update button tag.
     */
    public class NextCodeViewHolder {
        EditText edtText_Note;
        TextView txtView_Note;
        TextView txtView_CodeName;
        ImageButton imgBtn_Update;
        ImageButton imgBtn_Delete;

        NextCode nextCode;
    }

	// /////////////////////////////////////////////////////////UiEvent/////////////////////////////////////////////////////////////////


	private View.OnClickListener onClickEvent_Close = new View.OnClickListener(){
		// Closes without confirmation and without setting a result here.
		@Override
		public void onClick(View v) {
            finish();
		}
	};
	
	
	private View.OnClickListener onClickEvent_Save = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Saving needs either some text or at least one drawing object; otherwise a warning is
			// shown and nothing is sent.
			if(edtText_Contents.getText().length() < 1 && mSPenDrawingView.getObjectCount() == 0){ //경고창을 띄운다.
		        AlertDialog.Builder builder;
		        builder = new AlertDialog.Builder(NextControl.this);
		        builder.setTitle("경고");
		        builder.setMessage("노트 내용을 입력하세요.");
		        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		        });
		        builder.show();
		        return;
			}

				mMemoData = edtText_Contents.getText().toString();

                // A single trailing newline is removed, so abc followed by a newline is saved as
                // abc.
                if (edtText_Contents.getText().length() >= 1){
                    if (mMemoData.substring(mMemoData.length() - 1, mMemoData.length()).equals("\n")){
                        mMemoData = mMemoData.substring(0, mMemoData.length() - 1);
                    }
                }

                // The save runs in DataSaveThread because it uploads files and posts over the
                // network.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // can use executeOnExecutor
                    new DataSaveThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new DataSaveThread().execute();
                }
		}
	};


	private View.OnClickListener nextCodeTypeClickListener = new View.OnClickListener() {
		public void onClick(final View v) {
			// Opens the type list anchored to the button with the current type; the popup is kept
			// so dialogDismiss can close it.
			qa = new QuickAction(v);
			qa.setActionView(new NextCodeTypeList(mContext, null, mNextCodeType));
			qa.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
                }
			});
			qa.show();
		}
	};


	private View.OnClickListener memoAdd_OnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Empty input is ignored. Otherwise the text is sent as a new phrase under the current
			// type code through updateNext, whose reply reloads the list; the input field is not
			// cleared here.
			if (edtText_MemoAdd.getText().toString().equals("")) {
				return;
			} else {
				NextCode nextCode = new NextCode();
				nextCode.setCode(mNextCodeType.getCode());
				updateNext(nextCode, edtText_MemoAdd.getText().toString());
			}
		}
	};


    private View.OnClickListener onClickEvent_Text = new View.OnClickListener() {
        public void onClick(View v) {
            // The chosen mode is stored only for new notes, so editing an existing note never
            // changes the default.
            if(!bUpdateMode){
                mInputMode = AppCommonClass.kInputModeMemo;
                editor = pref.edit();
                editor.putInt(AppCommonClass.PREFERENCES_INPUT_MODE, mInputMode);
                editor.commit();

            }

            InputMethodManager imm = (InputMethodManager) NextControl.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            // A hidden text box is shown, focused and the container resized for it; if it is
            // already visible, a second tap only hides the keyboard.
            if(edtText_Contents.getVisibility() == View.GONE){
                edtText_Contents.setVisibility(View.VISIBLE);
                edtText_Contents.requestFocus();
                setmMemoContainerHeight();
                imm.showSoftInput(edtText_Contents, InputMethodManager.SHOW_IMPLICIT);
            }else{
                imm.hideSoftInputFromWindow(edtText_Contents.getWindowToken(), 0);
            }
        }
    };


    private View.OnClickListener onClickEvent_Tablet = new View.OnClickListener() {
        public void onClick(View v) {
            // Same preference rule as the text button. Hiding the text box keeps its content, and
            // Save still reads it.
            if(!bUpdateMode){
                mInputMode = AppCommonClass.kInputModeTablet;
                editor = pref.edit();
                editor.putInt(AppCommonClass.PREFERENCES_INPUT_MODE, mInputMode);
                editor.commit();
            }

            InputMethodManager imm = (InputMethodManager) NextControl.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(edtText_Contents.getWindowToken(), 0);

            if (mHeight <= 1280){
                mMemoContainer.getLayoutParams().height = 500;
            }else {
                mMemoContainer.getLayoutParams().height = 800;
            }

            edtText_Contents.setVisibility(View.GONE);
        }
    };


    View.OnClickListener recCompleteClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A tap while recording saves the recording and flags it on the application object; a
            // tap while idle starts one. The button image is refreshed afterwards in both cases.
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
	*  NextCodeList Scroll Item Handling
	*/
    View.OnClickListener update_OnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Only rows currently on screen are reset to show their text; then the tapped row
            // switches to its editor, prefilled with the note and the cursor placed at the end.
            for (int i = 0; i < lstView_Message.getChildCount(); i++) {
                ((NextCodeViewHolder) lstView_Message.getChildAt(i).getTag()).edtText_Note.setVisibility(View.GONE);
                ((NextCodeViewHolder) lstView_Message.getChildAt(i).getTag()).txtView_Note.setVisibility(View.VISIBLE);
            }

            NextCodeViewHolder nextCodeViewHolder = (NextCodeViewHolder) v .getTag();
            nextCodeViewHolder.edtText_Note.setVisibility(View.VISIBLE);
            nextCodeViewHolder.txtView_Note.setVisibility(View.GONE);
            nextCodeViewHolder.edtText_Note.setText(nextCodeViewHolder.txtView_Note.getText());

            Selection.setSelection(nextCodeViewHolder.edtText_Note.getText(),
                    nextCodeViewHolder.edtText_Note.length());
        }
    };

	
	/**
	*  NextCodeList Update on DB
	*/
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done sends the edited text for the row's item; returning false lets the default
            // editor action run as well.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                updateNext((NextCode) v.getTag(), v.getText().toString());
            }
            return false;
        }
    };

	
	/**
	*  NextCodeList delete item
	*/
    private View.OnClickListener deleteNext_OnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The item is read from the button tag set in getView and made final for the dialog
            // callback; only the Yes button sends the delete.
            final NextCode nextCode = (NextCode) v.getTag();
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(mContext);
            builder.setTitle("삭제 경고");
            builder.setMessage("삭제 하시겠습니까?");
            builder.setPositiveButton("예",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            deleteNext(nextCode);
                        }
                    });
            builder.setNegativeButton("아니오",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });
            builder.show();
        }
    };


    View.OnClickListener message_OnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Tapping a row closes any open row editor and then appends the row's note plus CRLF
            // to the text box; a box holding X and CRLF plus a row Y gives X, CRLF, Y, CRLF.
            for (int i = 0; i < lstView_Message.getChildCount(); i++) {
                ((NextCodeViewHolder) lstView_Message.getChildAt(i).getTag()).edtText_Note.setVisibility(View.GONE);
                ((NextCodeViewHolder) lstView_Message.getChildAt(i).getTag()).txtView_Note.setVisibility(View.VISIBLE);
            }
            TextView textViewNote = ((NextCodeViewHolder) v.getTag()).txtView_Note;

            // A hidden box is shown first, switching to memo mode, which is stored only for new
            // notes.
            if (edtText_Contents.getVisibility() == View.GONE) {
                if (!bUpdateMode) {
                    mInputMode = AppCommonClass.kInputModeMemo;
                    editor = pref.edit();
                    editor.putInt(AppCommonClass.PREFERENCES_INPUT_MODE, mInputMode);
                    editor.commit();
                }

                setmMemoContainerHeight();
                edtText_Contents.setVisibility(View.VISIBLE);
            }

            edtText_Contents.setText(edtText_Contents.getText().toString()
                    + textViewNote.getText().toString() + "\r\n");
            edtText_Contents.requestFocus();

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edtText_Contents,InputMethodManager.SHOW_IMPLICIT);
            Selection.setSelection(edtText_Contents.getText(), edtText_Contents.length());
        }
    };



    /**
     * Downloads a treat set's drawing and merges it into the current drawing; the two arguments
     * are the annotation file name and a width,height string.
     */
    private class DownloadTreatSetThread extends AsyncTask<Object, Void, String> {

        String mAtannotationFtpName = null;
        String mAtSize = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the progress dialog is shown before the
            // download starts.
            prsDialog = ProgressDialog.show(
                    mContext, "정보를 불러오는 중입니다.",
                    "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
        }

        @Override
        protected String doInBackground(Object... params) {

            if (params != null && params.length > 0) {
                mAtannotationFtpName = (String)params[0];
                mAtSize = (String)params[1];
            }

            // strInkData is reset before the download, so an empty result means nothing was read.
            strInkData = "";
            getFtpSAMMFile(mAtannotationFtpName, "/Scan/");

            return strInkData;
        }

        @Override
        protected void onPostExecute(String strInkData2) {
            // An empty result only closes the dialog and leaves the drawing as it was.
            if (strInkData2.equals("")) {
                try {
                    prsDialog.dismiss();
                    prsDialog = null;
                } catch (Exception e) {
                }
                return;
            }

            // The saved size is applied before the objects are added; 1600,2560 sets an original
            // width of 1600 and height of 2560.
            if(mAtSize.split(",").length > 0){
                mSPenDrawingView.setOriWidth(Integer.valueOf(mAtSize.split(",")[0]));
                mSPenDrawingView.setOriHeight(Integer.valueOf(mAtSize.split(",")[1]));
            }

            // addAnnotations merges the set into the existing drawing, whereas opening a saved
            // note uses loadAnnotations.
            mSPenDrawingView.addAnnotations(strInkData2);
            mSPenDrawingView.drawSavedObj();

            try {
                prsDialog.cancel();
                prsDialog.dismiss();
                prsDialog = null;
            } catch (Exception e) {
            }

            // The downloaded copy is removed once applied, and the path is cleared.
            if (mLocalSAMMFilePath != null) {
                new File(mLocalSAMMFilePath).delete();
            }
            mLocalSAMMFilePath = "";
        }

    }


    /**
     * Expects request code, URL, params and annotation file name. The annotation is uploaded over
     * FTP before the request is posted, and a non-null reply stream goes to insertTreatSet.
     */
    private class TreatSetHttpThread extends AsyncTask<Object, Void, InputStream> {
        int mAtRequestCode;
        String mAtFileName;

        @Override
        protected InputStream doInBackground(Object... params) {

            if (params != null && params.length > 0) {
                mAtRequestCode = (Integer) params[0];
                if (params.length > 3){
                    mAtFileName = (String)params[3];
                }
            }

            // An empty file name skips the upload; the name must not be null.
            if (!mAtFileName.equals("")){
                uploadFtpAnnotation(mAtFileName, "/Scan/", true);
            }

            return MultipartPost.executeMultipartPost((MultipartParams)params[2], (String)params[1]);
        }

        @Override
        protected void onPostExecute(InputStream insData) {

            if (insData != null) {

                switch (mAtRequestCode) {
                    case REQUEST_CODE_DATA_SAVE_TREATSET:
                        insertTreatSet(insData);
                        break;
                }
            }

        }
    }

    /**
     * Request task for the phrase list: the arguments are request code, URL and MultipartParams.
     * The post runs in the background, and onPostExecute, on the UI thread, passes a non-null
     * stream to the parser for that code; a null stream is dropped silently.
     */
    private class HttpThread extends AsyncTask<Object, Void, InputStream> {
        int mAtRequestCode;

        @Override
        protected InputStream doInBackground(Object... params) {

            if (params != null && params.length > 0) {
                mAtRequestCode = (Integer) params[0];
            }

            return MultipartPost.executeMultipartPost((MultipartParams) params[2], (String) params[1]);
        }

        @Override
        protected void onPostExecute(InputStream insData) {

            if (insData != null) {

                switch (mAtRequestCode) {
                    case REQUEST_CODE_DATA_NEXTLIST:
                        setNextList(insData);
                        break;
                    case REQUEST_CODE_DATA_NEXTUPDATE:
                        updateNext(insData);
                        break;
                    case REQUEST_CODE_DATA_NEXTDELETE:
                        deleteNext(insData);
                        break;
                }
            }

        }
    }

    /**
     * Runs the save: shows a spinner, captures the drawing and calls updateNote or insertNote off
     * the UI thread, then closes the dialog and either returns RESULT_OK with intentRecieved or
     * shows the upload error.
     */
    private class DataSaveThread extends AsyncTask<Void, Void, Boolean>{

        @Override
        protected void onPreExecute() {
            prsSaveDialog = new ProgressDialog(mContext);
            prsSaveDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            prsSaveDialog.setTitle("정보를 저장하는 중입니다.");
            prsSaveDialog
                    .setMessage("시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.");
            prsSaveDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            Bitmap capbmp = null;
            // A capture is taken when the drawing has objects or an original image exists; with an
            // original image it goes through getCaptureBitmapFromTop with mOriHeight parsed as an
            // int, so OriHeight must be numeric. With neither, capbmp stays null and only the text
            // and teeth are saved.
            if(mSPenDrawingView.getObjectCount() >  0 || !mSpenOriginalFileName.equals("")){
                if (!mSpenOriginalFileName.equals("")) {
                    capbmp = mSPenDrawingView.getCaptureBitmapFromTop(Integer.valueOf(mOriHeight));
                } else {
                    capbmp = mSPenDrawingView.getCaptureBitmap(false);
                }
            }

            boolean bRet = false;
            if (bUpdateMode) {
                // teethControl.getSelectedTeethStatus supplies the teeth string for both the
                // update and the insert path.
                bRet = updateNote(strKindCode, teethControl.getSelectedTeethStatus(), mMemoData, strMasterKey, capbmp);
            } else {
                bRet = insertNote(strKindCode, teethControl.getSelectedTeethStatus(), mMemoData, capbmp);
            }

            isSaveClose = bRet;
            return bRet;
        }

        @Override
        protected void onPostExecute(Boolean bResult) {
            if(prsSaveDialog != null){
                prsSaveDialog.dismiss();
            }

            // On success the local annotation copy is deleted, the result is set and the screen
            // closes.
            if (bResult) {
                if (mLocalSAMMFilePath != null) {
                    new File(mLocalSAMMFilePath).delete();
                }
                setResult(RESULT_OK, intentRecieved);
                finish();
            } else if (mSaveErrorMessage != null) {
                // A failed upload is told here once; a refusal by the server shows its own warning.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("경고");
                builder.setMessage(mSaveErrorMessage);
                builder.setPositiveButton("확인", null);
                builder.show();
                mSaveErrorMessage = null;
            }
        }

    }
}
