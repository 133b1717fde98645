/*
 * Runs an Android screen for writing one patient's chart note: memo text, an S Pen drawing that
 * may sit over a downloaded background image, and a set of teeth. onCreate copies keys from the
 * launching intent into fields and, when editing, starts AnnotationThread, which fetches the saved
 * drawing or background over FTP or HTTP and reports through annotationHandler on the UI thread.
 * DataSaveThread captures the drawing, uploads its files, posts a multipart request through
 * insertNote or updateNote and hands the server's row back as extras on the launching intent.
 * HttpThread loads tappable stock phrases, and buttons also drive the shared audio recorder and
 * speech recognition.
 */
package kr.co.valnero.smartechart.Control.SNoteControl;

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
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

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
import kr.co.valnero.smartechart.Common.Info.SaveFail;
import kr.co.valnero.smartechart.Common.Recorder.AudioRecorder;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.PopoverDialog.QuickAction;
import kr.co.valnero.smartechart.Control.STabletControl.Tools.SPenSDKUtils;
import kr.co.valnero.smartechart.Control.Spen.SPenDrawingView;
import kr.co.valnero.smartechart.Control.TeethControl.TeethControl;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;
import kr.co.valnero.smartechart.Tx.Interface.SaveFailSelectedInderface;
import kr.co.valnero.smartechart.Tx.Interface.TxDataBaseMethodsInterface;
import kr.co.valnero.smartechart.Tx.PopoverView.SaveFailView;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides the interface callbacks (text-only insertNote and updateNote, dialogDismiss,
 * didSelectedSaveFail and insertAudioRec), the class has its own insertNote and updateNote
 * overloads that take a Bitmap, and the save path uses those.
 */
public class SNoteControl extends Activity implements TxDataBaseMethodsInterface.NoteInterface, QuickActionDialogInterface, SaveFailSelectedInderface,TxDataBaseMethodsInterface.AudioRecInterface{
    public static final String NEW_LINE = "\r\n";
    public static final String EXTRA_VIEW_FILE_PATH = "ExtraViewFilePath";

    /**
     * Passed as the first AsyncTask parameter to HttpThread, which compares it in onPostExecute to
     * route the response stream to setNoteList(InputStream).
     */
    private final int REQUEST_CODE_DATA_NOTELIST = 101;
    private final int REQ_CODE_SPEECH_INPUT = 201;

    TeethControl teethControl;
    Button btn_Close, btn_Save, btn_SaveContinue, btn_Rec, btn_Stt, btn_SaveFailList;
    TextView txtView_Title, txtView_RecTime;
    EditText edtText_Contents;
    ListView lstView_Message;
    Button btn_Text, btn_Tablet;

    ImageView imgView_Tablet;

    SpeechRecognizer mRecognizer;

    Context mContext;
    Intent intentRecieved;
    AppCommonClass appCommonClass;

    /**
     * Filled from intent extras in onCreate. strKindCode is sent as the note kind on save, and
     * strMasterKey identifies the note for updates and for the background-image query. strChartId
     * and strPatientName become part of every generated upload file name.
     */
    String strAssistId, mMemoData, strChartId, patientid, strPatientName, strMasterKey, strDetailKey, strKindCode, strTooth, strNoteData, strTreatDoctorId;

    Button btn_PatientInfo;
    NoteListRow noteListRow;
    /**
     * bUpdateMode selects updateNote over insertNote and allows AnnotationThread to start; a
     * successful save-and-continue sets it back to false so the next save creates a new note.
     * bEditable only feeds teethControl.setTouchable.
     */
    boolean bUpdateMode, bEditable = true;
    private String strFilterKindNo;
    /**
     * isExistDataLoaded becomes true once the handler has applied downloaded data. When
     * isExistSavedData is true, loadTabletControl does not start a new AnnotationThread.
     * isSaveClose copies the result of the last save attempt.
     */
    boolean isExistDataLoaded = false;
    boolean isExistSavedData = false;
    boolean isSaveClose = false;
    /**
     * Created on the UI thread in onCreate, so messages posted from AnnotationThread are handled
     * there; the thread field holds the most recently started loader.
     */
    private Handler annotationHandler;
    private Thread annotationThread;

    /**
     * Written by AnnotationThread on its worker thread and read by the handler when message 2
     * arrives; the write happens before that message is posted.
     */
    private Bitmap mBackImage;
    private ProgressDialog prsDialog;
    boolean mBolVisibleTeeth = false;
    boolean mBolUseBackgroudLine = false;
    /**
     * mFileName starts as the "ImageFtpName" extra, naming the background picture that
     * AnnotationThread fetches, but uploadFtpImage replaces it with a newly generated name on
     * every call. mAnnotationFileName comes from the "AnnotationFileName" extra and names the
     * saved drawing file.
     */
    private String mFileName, strInkData, mAnnotationFileName;
    private byte[] baPreData;

    private SPenDrawingView mSPenDrawingView;
    private BitmapDrawable mBitmapDrawable_GraylineBG;
    private BitmapDrawable mBitmapDrawable_WhiteBG;

    /**
     * Stays true until the end of onCreate so onWindowFocusChanged does not resize the memo
     * container while the views are still being set up.
     */
    boolean mIsOnCreate = true;
    boolean mStt = false;

    private ProgressDialog prsSaveDialog;
    private String mSaveErrorMessage = null;

    /**
     * Display height in pixels, read in initialize. Every container sizing in this class uses the
     * same split: at 1280 or less the container gets 450 with the memo hidden or 200 with it
     * shown, and taller displays get 750 or 300.
     */
    private int mHeight = 0;
    /**
     * Local path of the drawing file downloaded by getFtpSAMMFile. The handler loads it on message
     * 2 and the Close button deletes it.
     */
    private String mSAMMFilePath;
    /**
     * Save mode code from the "MobileYN" extra, defaulted to "S". "P" makes the save path skip
     * capturing a bitmap, and "C" makes getFtpPCImage read the background straight from the web
     * server's ImageData folder. updateNote with a drawing forces it back to "S" before sending it
     * as savegubun.
     */
    private String mMobileYN = "";
    /**
     * Path of a file chosen from the save-failure list; it is loaded into the drawing view and
     * deleted after the next successful save.
     */
    private String mLocalSAMMFilePath = null;
    private LinearLayout mMemoContainer;
    QuickAction qa;
    /**
     * Set by Save and Continue. After a successful save, DataSaveThread clears it and resets the
     * screen for a new note instead of finishing.
     */
    private boolean mSaveContinue = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_snotecontrol);
        mContext = this;
        appCommonClass = (AppCommonClass) getApplicationContext();
        // initialize must run before the title is set below because it looks up txtView_Title and
        // the other views. It must also run after appCommonClass is assigned, because it reads
        // isUseTabletBackLineKind from it.
        initialize();
        intentRecieved = getIntent();
        // The title is the kind name from the caller followed by a fixed suffix; a missing extra
        // shows as "null" followed by the suffix.
        txtView_Title.setText(intentRecieved.getStringExtra("KindName") + " 입력");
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
        mMemoData = "";

        Log.e("에러났어", "11111111111111111111");
        btn_Close.setOnClickListener(onClickEvent_Close);
        btn_SaveFailList.setOnClickListener(saveFailListClickListener);
        btn_Save.setOnClickListener(onClickEvent_Save);
        btn_SaveContinue.setOnClickListener(onClickEvent_SaveContinue);
        btn_Rec.setOnClickListener(recCompleteClickListener);
        btn_Stt.setOnClickListener(sttClickListener);
        btn_Text.setOnClickListener(onClickEvent_Text);
        btn_Tablet.setOnClickListener(onClickEvent_Tablet);

        strFilterKindNo = intentRecieved.getStringExtra("FilterKindNo");
        mAnnotationFileName = intentRecieved.getStringExtra("AnnotationFileName");
        mFileName = intentRecieved.getStringExtra("ImageFtpName");

        mMobileYN = intentRecieved.getStringExtra("MobileYN");

        // Guarantees a non-null value, because later code calls mMobileYN.equals(...) directly,
        // both in AnnotationThread and in the save handlers.
        if (mMobileYN == null || mMobileYN.equals(""))
            mMobileYN = "S";

        initalizeSCanvas();

        // 1: show progress, 2: apply the loaded note/background, 3: report a load failure
        annotationHandler = new Handler() {
            // AnnotationThread posts 1 before 2 or 3, and this handler processes messages in order
            // on one thread, so prsDialog exists by the time the later codes are handled.
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    prsDialog = ProgressDialog.show(mContext, "정보를 불러오는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
                } else if (msg.what == 2) {
                    // A failed load is turned into message 3 so the same dialog-closing and alert
                    // code handles it; returning here skips marking the data as loaded.
                    if (mSAMMFilePath != null && !mSAMMFilePath.equals("")) {
                        if (!mSPenDrawingView.loadNoteFile(mSAMMFilePath)) {
                            annotationHandler.sendEmptyMessage(3);
                            return;
                        }
                    }
                    // With a background picture present, the note becomes view-only: the image is
                    // pinned to the top of the canvas, Save is hidden and drawing is turned off.
                    if (mFileName != null && mBackImage != null) {
                        mSPenDrawingView.setBackgroundImage(mBackImage, SPenDrawingView.BACKGROUND_IMAGE_MODE_TOP);
                        btn_Save.setVisibility(View.GONE);
                        mSPenDrawingView.setEnableDrawing(false);
                    }

                    // Closing is wrapped so that any exception from the dialog, such as prsDialog
                    // already being null, does not stop the flag below from being set.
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
                    // Failure leaves the screen open with whatever is already on the canvas; the
                    // alert only informs the user.
                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setTitle("경고");
                    alert.setMessage("파일을 불러오는데 실패했습니다. 다시 시도해주세요.");
                    alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
                super.handleMessage(msg);
            }
        };
        // Must follow the handler setup, because in update mode this starts AnnotationThread,
        // whose first act is posting to annotationHandler.
        loadTabletControl(strTooth, baPreData, strInkData, strKindCode, strNoteData);
        // The recorder lives on the application object, so a recording started from another screen
        // is still seen here; a new one is created only if none exists yet.
        if (appCommonClass.audioRecorder == null) {
            appCommonClass.audioRecorder = new AudioRecorder(mContext);
        }
        checkAudioRecState();
        // The memo box is visible at this point only in update mode without a drawing file, as set
        // in loadTabletControl, so only then is the keyboard offered; otherwise the window keeps
        // it hidden.
        if (edtText_Contents.getVisibility() == View.VISIBLE) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edtText_Contents, InputMethodManager.SHOW_IMPLICIT);
        } else {
            Window win = getWindow();
            win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        if (appCommonClass.currentPatientInfo != null) {
            btn_PatientInfo.setText(appCommonClass.currentPatientInfo);
        }
        teethControl.setPatientId(patientid);
        // Cleared last so window-focus resizing starts only once every view and size has been set.
        mIsOnCreate = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // After creation, a visible memo gets the smaller container height. For example, a
        // 1280-pixel display gets 200 and a 1920-pixel one gets 300.
        if (!mIsOnCreate) {
            if (edtText_Contents.getVisibility() == View.VISIBLE) {
                if (mHeight <= 1280)
                    mMemoContainer.getLayoutParams().height = 200;
                else
                    mMemoContainer.getLayoutParams().height = 300;
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; SPenSDKUtils asks the user to confirm closing without
        // saving.
        SPenSDKUtils.alertActivityFinish(this, "저장하지 않고 닫으시겠습니까?");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<String> ims_results;

        // For a speech result, performClick on the text button makes the memo box visible and
        // opens the keyboard. The top match is then appended after a space, so a memo "note" plus
        // the result "text" becomes "note text".
        if (requestCode == AppCommonClass.REQUEST_SPEECH_INPUT) {
            if (resultCode == RESULT_OK && null != data) {
                ims_results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                btn_Text.performClick();
                edtText_Contents.setText(edtText_Contents.getText().toString() + " " + ims_results.get(0));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initalizeSCanvas() {
        // The drawing view's own teeth control and insert button are hidden because this screen
        // uses its separate teethControl.
        mSPenDrawingView = (SPenDrawingView) findViewById(R.id.SPenDrawingView);

        mSPenDrawingView.setVisibleTeethControl(false);
        mSPenDrawingView.setVisibleInsertButton(false);
    }

    private void initialize() {

        teethControl = (TeethControl) findViewById(R.id.teethControl);
        btn_Close = (Button) findViewById(R.id.Button_Close);
        btn_Save = (Button) findViewById(R.id.Button_Save);
        btn_SaveContinue = (Button) findViewById(R.id.Button_SaveContinue);
        btn_Rec = (Button) findViewById(R.id.Button_Rec);
        btn_Stt = (Button) findViewById(R.id.Button_STT);
        btn_SaveFailList = (Button) findViewById(R.id.Button_SaveFailList);
        txtView_Title = (TextView) findViewById(R.id.TextView_Title);
        txtView_RecTime = (TextView) findViewById(R.id.TextView_RecTime);
        edtText_Contents = (EditText) findViewById(R.id.EditText_Contents);
        lstView_Message = (ListView) findViewById(R.id.ListView_Message);
        btn_Text = (Button) findViewById(R.id.Button_Text);
        btn_Tablet = (Button) findViewById(R.id.Button_Tablet);
        btn_Text.setTextColor(Color.WHITE);
        btn_Tablet.setTextColor(Color.WHITE);

        imgView_Tablet = (ImageView) findViewById(R.id.canvas_default_background);

        // The setting "A", "B" or "C" picks one of three lined backgrounds, and any other value
        // leaves mBitmapDrawable_GraylineBG null. The setting must not be null, since equals is
        // called on it.
        if (appCommonClass.isUseTabletBackLineKind.equals("A")) {
            mBitmapDrawable_GraylineBG = (BitmapDrawable) getResources().getDrawable(R.drawable.img_bg_scanvas_grayline_60);
        } else if (appCommonClass.isUseTabletBackLineKind.equals("B")) {
            mBitmapDrawable_GraylineBG = (BitmapDrawable) getResources().getDrawable(R.drawable.img_bg_scanvas_grayline_80);
        } else if (appCommonClass.isUseTabletBackLineKind.equals("C")) {
            mBitmapDrawable_GraylineBG = (BitmapDrawable) getResources().getDrawable(R.drawable.img_bg_scanvas_grayline_100);
        }

        mBitmapDrawable_WhiteBG = (BitmapDrawable) getResources().getDrawable(R.drawable.img_bg_scanvas_white);
        mMemoContainer = (LinearLayout) findViewById(R.id.LinearLayout_MemoParent);
        btn_PatientInfo = (Button) findViewById(R.id.Button_PatientInfo);

        // Pixel height of the default display, used for every memo-container sizing decision.
        mHeight = this.getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * Applies the teeth selection, starts the background loader when editing, fills the memo with
     * noteData and requests the phrase list for filterKindNo. The container first gets the tall
     * height, 450 or 750. The memo box is shown only when editing a note that has no drawing file,
     * so new notes and notes with a drawing start in drawing mode.
     */
    public void loadTabletControl(String selectedTeeth, byte[] bytes, String inkFileName, String filterKindNo, String noteData) {

        teethControl.setSelectedTeeth(selectedTeeth);
        teethControl.setTouchable(bEditable);

        // The loader runs only for an existing note and only while isExistSavedData is false; the
        // new thread replaces the field's previous value.
        if (bUpdateMode && !isExistSavedData) {
            if (annotationThread != null)
                annotationThread.isInterrupted();
            annotationThread = new Thread(new AnnotationThread());
            annotationThread.start();
        }
        edtText_Contents.setText(noteData);

        setNoteList(filterKindNo);
        if (mHeight <= 1280) {
            mMemoContainer.getLayoutParams().height = 450;
        } else {
            mMemoContainer.getLayoutParams().height = 750;
        }
        if (!bUpdateMode) {
            edtText_Contents.setVisibility(View.GONE);
        } else {
            if (mAnnotationFileName == null || mAnnotationFileName.equals("")) {
                edtText_Contents.setVisibility(View.VISIBLE);
                edtText_Contents.requestFocus();
            } else {
                edtText_Contents.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the system speech recognizer; the text arrives later in onActivityResult.
     */
    OnClickListener sttClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            promptSpeechInput();
        }
    };

    /**
     * Replaces the whole memo with the first recognition match; every other callback is empty.
     */
    private RecognitionListener listener = new RecognitionListener() {
        @Override
        public void onResults(Bundle results) {
            ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            String[] rs = new String[matches.size()];
            matches.toArray(rs);
            edtText_Contents.setText(rs[0]);
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int error) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }
    };

    /**
     * Asks for free-form Korean recognition with a prompt taken from resources. If no activity on
     * the device can handle the request, ActivityNotFoundException is caught and nothing happens.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.stt_title));

        try {
            startActivityForResult(intent, AppCommonClass.REQUEST_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
        }
    }

    /**
     * Hides the record button and time label when audio recording is turned off for the app.
     * Otherwise it shows the stop or start style according to the recorder's state and, while
     * recording, hands the time label to the recorder.
     */
    private void checkAudioRecState() {
        if (!appCommonClass.isUseAudioRec) {
            btn_Rec.setVisibility(View.GONE);
            txtView_RecTime.setVisibility(View.GONE);
        } else {
            btn_Rec.setVisibility(View.VISIBLE);
            txtView_RecTime.setVisibility(View.VISIBLE);
            if (appCommonClass.isRecording()) {
                btn_Rec.setBackgroundDrawable(null);
                btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstop));
                appCommonClass.audioRecorder.setRecordingTimeView(txtView_RecTime);
                txtView_RecTime.setText("녹음중");
            } else {
                btn_Rec.setBackgroundDrawable(null);
                btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstart));
                txtView_RecTime.setText("");
            }
        }
    }

    /**
     * Toggles recording. A running recording is saved through insertAudioRec and marked as saved
     * on the app object; otherwise a new one starts. The button is then refreshed from the new
     * state.
     */
    OnClickListener recCompleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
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
     * Does nothing if a recording is already running; the recorder is created lazily in case it
     * was cleared since onCreate.
     */
    private void startAudioRecorder() {
        if (!appCommonClass.isRecording()) {
            if (appCommonClass.audioRecorder == null) {
                appCommonClass.audioRecorder = new AudioRecorder(mContext);
            }
            appCommonClass.audioRecorder.StartRec();
            txtView_RecTime.setText("녹음중");
        }
    }

    /**
     * Builds the phrase-list request (request TxChartView, tag Q3, current doctor, kind) and runs
     * it on HttpThread. On Honeycomb and later, AsyncTask.execute runs tasks one after another, so
     * the thread-pool executor lets this run without waiting behind other tasks such as a save. If
     * adding a field throws UnsupportedEncodingException, it is only logged and no request is
     * sent.
     */
    private void setNoteList(String strFilterKindNo) {
        String url = appCommonClass.getRealURL("RequestPage.aspx");

        MultipartParams m_param = new MultipartParams();
        try {
            m_param.addMultipartContent("request", "TxChartView");
            m_param.addMultipartContent("requesttype", "json");
            m_param.addMultipartContent("tag", "Q3");
            m_param.addMultipartContent("userid", appCommonClass.currentDoctorID);
            m_param.addMultipartContent("kind", strFilterKindNo);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_NOTELIST, url, m_param);
            } else {
                new HttpThread().execute(REQUEST_CODE_DATA_NOTELIST, url, m_param);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the reply as a JSON object with a boolean "Result" and a "Table" array whose rows
     * carry "TxName". A non-empty table replaces the list adapter and an empty one clears the
     * list. A false Result or any parse error leaves the list as it was.
     */
    private void setNoteList(InputStream iStream) {
        ArrayList<String> arrMessage = new ArrayList<String>();
        String strResponseData;
        JSONObject jObject;

        try {
            strResponseData = ConvertUtilClass.getString(iStream);
            if (strResponseData == "")
                return;
            jObject = new JSONObject(strResponseData);

            if (jObject.getBoolean("Result")) {
                JSONArray jArray = jObject.getJSONArray("Table");
                int nLen = jArray.length();
                if (nLen > 0) {
                    for (int i = 0; i < nLen; i++) {
                        arrMessage.add(jArray.getJSONObject(i).getString("TxName"));
                    }
                    noteListRow = new NoteListRow(mContext, R.layout.ct_notecontrolrow, arrMessage);
                    lstView_Message.setAdapter(noteListRow);
                } else {
                    lstView_Message.setAdapter(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a new note, with drawing files when withAnnotBtMap is not null. It blocks on FTP and
     * HTTP, so it runs from DataSaveThread's background method. Any failed upload returns false
     * before the server is contacted. A server refusal stores its message in mSaveErrorMessage and
     * sets RESULT_ERROR, while a success copies the new row into intentRecieved for the caller.
     */
    public boolean insertNote(String strFilterKindNo, String strTeeth, String strNote, Bitmap withAnnotBtMap) {
        String strResponseData;
        JSONObject jObject;

        String strAnnotationName = "";
        String strThumbFileName = "";
        String strImageFtpName = "";
        String strSaveAnnotPath = "";
        try {
            MultipartParams m_param = new MultipartParams();
            String url = appCommonClass.getRealURL("RequestPage.aspx");
            m_param.addMultipartContent("request", "TxChartViewInsertNote");
            m_param.addMultipartContent("requesttype", "json");
            if (withAnnotBtMap != null) {
                // The drawing is first copied to app files storage as a temporary file. It is
                // removed only after the server accepts the note, so a failed save leaves it on
                // the device.
                strSaveAnnotPath = localCacheAnnotation(getImageFileName() + "_Temp_Note");
                // Each upload call generates its own timestamped name through getImageFileName, so
                // the image, thumbnail and drawing names are made separately and may differ in
                // their millisecond part. In FTP mode, a null bitmap makes uploadFtpImage capture
                // the full drawing for the main image.
                strImageFtpName = uploadFtpImage("", null, appCommonClass.useFTPImageDownload);
                if (strImageFtpName == null)
                    return false;
                strThumbFileName = uploadFtpImage("_Thumbnail", withAnnotBtMap, appCommonClass.useFTPImageDownload);
                if (strThumbFileName == null)
                    return false;
                strAnnotationName = uploadFtpAnnotation(getImageFileName() + "_Annotation", "/Scan/", appCommonClass.useFTPImageDownload);
                if (strAnnotationName == null)
                    return false;
            }
            // A10 is used exactly when drawing bytes are added to this request below, which means
            // no FTP and a drawing is present; in every other case the tag is A1.
            if (!appCommonClass.useFTPImageDownload) {
                if (withAnnotBtMap != null) {
                    m_param.addMultipartContent("tag", "A10");
                } else {
                    m_param.addMultipartContent("tag", "A1");
                }
            } else {
                m_param.addMultipartContent("tag", "A1");
            }

            if (withAnnotBtMap != null) {
                m_param.addMultipartContent("savegubun", "S");
                m_param.addMultipartContent("filterkindno", strFilterKindNo);
                m_param.addMultipartContent("imageftpname", strImageFtpName);
                m_param.addMultipartContent("thumbnailfilename", strThumbFileName);
                m_param.addMultipartContent("annotationfilename", strAnnotationName);
                // Without FTP, the server gets the drawing as raw bytes in this request: two
                // canvas captures with different flags and the drawing file written by
                // saveAnnotationFile.
                if (!appCommonClass.useFTPImageDownload) {
                    m_param.addMultipartContent("predata", mSPenDrawingView.getSaveCaptureByteArray(true, false, false));
                    m_param.addMultipartContent("viewerdata", mSPenDrawingView.getSaveCaptureByteArray(false, false, false));
                    m_param.addMultipartContent("annData", saveAnnotationFile(strAnnotationName));
                }
                // Sent as "width,height"; for example, an 800 by 600 bitmap gives "800,600".
                m_param.addMultipartContent("thumbnailsize", String.valueOf(withAnnotBtMap.getWidth()) + "," + String.valueOf(withAnnotBtMap.getHeight()));
            }

            m_param.addMultipartContent("teethvisible", "Y");
            m_param.addMultipartContent("usebackgroudline", mBolUseBackgroudLine ? "Y" : "N");
            m_param.addMultipartContent("teeth", strTeeth);
            m_param.addMultipartContent("patientid", patientid);
            m_param.addMultipartContent("userid", appCommonClass.currentDoctorID);
            m_param.addMultipartContent("doctorid", strTreatDoctorId);
            m_param.addMultipartContent("kind", strFilterKindNo);
            m_param.addMultipartContent("memo", strNote);
            m_param.addMultipartContent("assistid", strAssistId);

            // Blocking network call. An empty reply string makes the method return false without
            // touching the intent.
            InputStream inStream = MultipartPost.executeMultipartPost(m_param, url);
            strResponseData = ConvertUtilClass.getString(inStream);
            if (strResponseData == "")
                return false;
            jObject = new JSONObject(strResponseData);

            // Copies 25 columns of the first returned row into the launching intent, which becomes
            // the result through setResult in DataSaveThread. A missing column throws
            // JSONException, and the method then returns false even though the server reported
            // success.
            if (jObject.getBoolean("Result")) {
                JSONArray jArray = jObject.getJSONArray("Table");
                JSONObject jCurObj = jArray.getJSONObject(0);
                intentRecieved.putExtra("MDate", jCurObj.getString("MDate"));
                intentRecieved.putExtra("KindName", jCurObj.getString("KindName"));
                intentRecieved.putExtra("RealKindName", jCurObj.getString("RealKindName"));
                intentRecieved.putExtra("KindNo", jCurObj.getString("KindNo"));
                intentRecieved.putExtra("Tooth", jCurObj.getString("Tooth"));
                intentRecieved.putExtra("MedicalName", jCurObj.getString("MedicalName"));
                intentRecieved.putExtra("MedicalNo", jCurObj.getString("MedicalNo"));
                intentRecieved.putExtra("Doctor", jCurObj.getString("Doctor"));
                intentRecieved.putExtra("DoctorNo", jCurObj.getString("DoctorNo"));
                intentRecieved.putExtra("Price", jCurObj.getString("Price"));
                intentRecieved.putExtra("OrdNo", jCurObj.getString("OrdNo"));
                intentRecieved.putExtra("ImageKey", jCurObj.getString("ImageKey"));
                intentRecieved.putExtra("EtcMemos", jCurObj.getString("EtcMemos"));
                intentRecieved.putExtra("TxSelectNos", jCurObj.getString("TxSelectNos"));
                intentRecieved.putExtra("TxSelectNames", jCurObj.getString("TxSelectNames"));
                intentRecieved.putExtra("TxCount", jCurObj.getString("TxCount"));
                intentRecieved.putExtra("MasterKey", jCurObj.getString("MasterKey"));
                intentRecieved.putExtra("XRayYN", jCurObj.getString("XRayYN"));
                intentRecieved.putExtra("ImportantYN", jCurObj.getString("ImportantYN"));
                intentRecieved.putExtra("LastShow", jCurObj.getString("LastShow"));
                intentRecieved.putExtra("DetailKey", jCurObj.getString("DetailKey"));
                intentRecieved.putExtra("Height", jCurObj.getString("Height"));
                intentRecieved.putExtra("ImgYN", jCurObj.getString("ImgYN"));
                intentRecieved.putExtra("MobileYN", jCurObj.getString("MobileYN"));
                intentRecieved.putExtra("ImageFtpName", jCurObj.getString("ImageFtpName"));
                // Removes the temporary drawing file written at the start, when one was written.
                if (strSaveAnnotPath != "") {
                    File fItem;
                    fItem = new File(strSaveAnnotPath);
                    fItem.delete();
                }
                return true;
            } else {
                // No dialog is shown here, unlike the text-only overload; DataSaveThread shows
                // this message on the UI thread. Other failures leave mSaveErrorMessage as it was,
                // which is null before any refusal.
                mSaveErrorMessage = jObject.getString("Message");
                setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same flow as the drawing insertNote, but it sends update tags U10 or U1 plus strMasterKey so
     * the server changes the existing note. savegubun is always sent here and comes from
     * mMobileYN.
     */
    public boolean updateNote(String strFilterKindNo, String strTeeth, String strNote, String strMasterKey, Bitmap withAnnotBtMap) {
        String strResponseData;
        JSONObject jObject;

        String strAnnotationName = "";
        String strThumbFileName = "";
        String strImageFtpName = "";
        String strSaveAnnotPath = "";

        try {
            MultipartParams m_param = new MultipartParams();
            String url = appCommonClass.getRealURL("RequestPage.aspx");
            m_param.addMultipartContent("request", "TxChartViewInsertNote");
            m_param.addMultipartContent("requesttype", "json");
            if (withAnnotBtMap != null) {
                strSaveAnnotPath = localCacheAnnotation(getImageFileName() + "_Temp_Note");
                strImageFtpName = uploadFtpImage("", null, appCommonClass.useFTPImageDownload);
                if (strImageFtpName == null)
                    return false;
                strThumbFileName = uploadFtpImage("_Thumbnail", withAnnotBtMap, appCommonClass.useFTPImageDownload);
                if (strThumbFileName == null)
                    return false;
                strAnnotationName = uploadFtpAnnotation(getImageFileName() + "_Annotation", "/Scan/", appCommonClass.useFTPImageDownload);
                if (strAnnotationName == null)
                    return false;
            }
            if (!appCommonClass.useFTPImageDownload) {
                if (withAnnotBtMap != null) {
                    m_param.addMultipartContent("tag", "U10");
                } else {
                    m_param.addMultipartContent("tag", "U1");
                }
            } else {
                m_param.addMultipartContent("tag", "U1");
            }
            if (withAnnotBtMap != null) {
                // A drawing save turns the note into mode "S"; the field keeps that value for
                // later saves and background loads on this screen.
                mMobileYN = "S";
                m_param.addMultipartContent("filterkindno", strFilterKindNo);
                m_param.addMultipartContent("imageftpname", strImageFtpName);
                m_param.addMultipartContent("thumbnailfilename", strThumbFileName);
                m_param.addMultipartContent("annotationfilename", strAnnotationName);
                if (!appCommonClass.useFTPImageDownload) {
                    m_param.addMultipartContent("predata", mSPenDrawingView.getSaveCaptureByteArray(true, false, false));
                    m_param.addMultipartContent("viewerdata", mSPenDrawingView.getSaveCaptureByteArray(false, false, false));
                    m_param.addMultipartContent("annData", saveAnnotationFile(strAnnotationName));
                }
                m_param.addMultipartContent("thumbnailsize", String.valueOf(withAnnotBtMap.getWidth()) + "," + String.valueOf(withAnnotBtMap.getHeight()));
            }

            m_param.addMultipartContent("savegubun", mMobileYN);

            m_param.addMultipartContent("teethvisible", "Y");
            m_param.addMultipartContent("usebackgroudline", mBolUseBackgroudLine ? "Y" : "N");
            m_param.addMultipartContent("teeth", strTeeth);
            m_param.addMultipartContent("patientid", patientid);
            m_param.addMultipartContent("userid", appCommonClass.currentDoctorID);
            m_param.addMultipartContent("doctorid", strTreatDoctorId);
            m_param.addMultipartContent("kind", strFilterKindNo);
            m_param.addMultipartContent("memo", strNote);
            m_param.addMultipartContent("masterkey", strMasterKey);
            m_param.addMultipartContent("assistid", strAssistId);

            InputStream inStream = MultipartPost.executeMultipartPost(m_param, url);
            strResponseData = ConvertUtilClass.getString(inStream);
            if (strResponseData == "")
                return false;
            jObject = new JSONObject(strResponseData);
            if (jObject.getBoolean("Result")) {
                JSONArray jArray = jObject.getJSONArray("Table");
                JSONObject jCurObj = jArray.getJSONObject(0);
                intentRecieved.putExtra("MDate", jCurObj.getString("MDate"));
                intentRecieved.putExtra("KindName", jCurObj.getString("KindName"));
                intentRecieved.putExtra("RealKindName", jCurObj.getString("RealKindName"));
                intentRecieved.putExtra("KindNo", jCurObj.getString("KindNo"));
                intentRecieved.putExtra("Tooth", jCurObj.getString("Tooth"));
                intentRecieved.putExtra("MedicalName", jCurObj.getString("MedicalName"));
                intentRecieved.putExtra("MedicalNo", jCurObj.getString("MedicalNo"));
                intentRecieved.putExtra("Doctor", jCurObj.getString("Doctor"));
                intentRecieved.putExtra("DoctorNo", jCurObj.getString("DoctorNo"));
                intentRecieved.putExtra("Price", jCurObj.getString("Price"));
                intentRecieved.putExtra("OrdNo", jCurObj.getString("OrdNo"));
                intentRecieved.putExtra("ImageKey", jCurObj.getString("ImageKey"));
                intentRecieved.putExtra("EtcMemos", jCurObj.getString("EtcMemos"));
                intentRecieved.putExtra("TxSelectNos", jCurObj.getString("TxSelectNos"));
                intentRecieved.putExtra("TxSelectNames", jCurObj.getString("TxSelectNames"));
                intentRecieved.putExtra("TxCount", jCurObj.getString("TxCount"));
                intentRecieved.putExtra("MasterKey", jCurObj.getString("MasterKey"));
                intentRecieved.putExtra("XRayYN", jCurObj.getString("XRayYN"));
                intentRecieved.putExtra("ImportantYN", jCurObj.getString("ImportantYN"));
                intentRecieved.putExtra("LastShow", jCurObj.getString("LastShow"));
                intentRecieved.putExtra("DetailKey", jCurObj.getString("DetailKey"));
                intentRecieved.putExtra("Height", jCurObj.getString("Height"));
                intentRecieved.putExtra("ImgYN", jCurObj.getString("ImgYN"));
                intentRecieved.putExtra("MobileYN", jCurObj.getString("MobileYN"));
                intentRecieved.putExtra("ImageFtpName", jCurObj.getString("ImageFtpName"));
                if (strSaveAnnotPath != "") {
                    File fItem;
                    fItem = new File(strSaveAnnotPath);
                    fItem.delete();
                }
                return true;
            } else {
                mSaveErrorMessage = jObject.getString("Message");
                setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fetches the saved drawing file named strFileName into local cache storage and records its
     * path in mSAMMFilePath. The name must have at least eight characters, because the first eight
     * are cut into three folder levels; a shorter name throws StringIndexOutOfBoundsException.
     * Over FTP it returns true after any successful listing, even if the file was absent or its
     * download failed. Over HTTP it returns true only when the bytes were written.
     */
    private boolean getFtpSAMMFile(String strFileName, String strFilePath) {
        if (strFileName == null || strFileName.equals(""))
            return false;
        String strDirFullPath;
        String strFtpDirectory;
        String strCopyPath;
        if (AppCommonClass.isSDCardMounted()) {
            strDirFullPath = this.mContext.getExternalCacheDir().getAbsolutePath();
        } else {
            strDirFullPath = this.mContext.getCacheDir().getAbsolutePath();
        }
        // server folders and the local cache both use <path>yyyy/MM/dd/ taken from the file name
        strFtpDirectory = strFilePath + strFileName.substring(0, 4) + "/" + strFileName.substring(4, 6) + "/"
                + strFileName.substring(6, 8) + "/";
        // The local copy mirrors the server folder under the cache root; for example, a name
        // starting "AAAABBCC" with "/Scan/" lands in <cache>/Scan/AAAA/BB/CC/.
        strCopyPath = strDirFullPath + strFilePath + strFileName.substring(0, 4) + "/" + strFileName.substring(4, 6) + "/"
                + strFileName.substring(6, 8) + "/";

        // A name without any dot gets the ".spd" extension; a name that already has one keeps it.
        if (strFileName.contains(".")) {
        } else {
            strFileName = strFileName + ".spd";
        }

        if (appCommonClass.useFTPImageDownload) {
            final FtpClientMgr ftp = new FtpClientMgr();

            String strFullLocalPath = strCopyPath + strFileName;
            File caputerFile = new File(strFullLocalPath);

            if (ftp.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
                if (ftp.login("FTP_USER_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER")) {
                    ftp.setConnectMode(1);
                    ftp.cd(strFtpDirectory);
                    FTPFile[] ftpFiles = ftp.list();
                    if (ftpFiles == null) {
                        ftp.logout();
                        ftp.disconnect();
                        return false;
                    }
                    for (FTPFile ftpFile : ftpFiles) {
                        if (ftpFile.getName().equals(strFileName)) {

                            // The file is downloaded only when its remote size differs from the
                            // local copy's length. A missing local file has length 0, so any
                            // non-empty remote file is fetched. A failed download is only logged.
                            if (ftpFile.getSize() != caputerFile.length()) {
                                if (!ftp.get(strCopyPath, strFileName, FtpClientMgr.BINARY_FILE_TYPE)) {
                                    Log.d("FtpDownLoader", "File DownLoad Failed!!");
                                } else {
                                    Log.d("FtpDownLoader", "File DownLoad Success!!");
                                }
                            } else {
                                Log.d("FtpDownLoader", "File is DownLoaded!!");
                            }
                        }
                    }
                    // An ".ams" file is renamed locally to ".spd", and mSAMMFilePath points at the
                    // renamed file.
                    if (strFileName.contains(".ams")) {
                        File targetFile = new File(strCopyPath, strFileName);
                        strFileName = strFileName.replace(".ams", ".spd");
                        File renamedFile = new File(strCopyPath, strFileName);
                        targetFile.renameTo(renamedFile);
                    }
                    mSAMMFilePath = strCopyPath + strFileName;
                    ftp.logout();
                    ftp.disconnect();
                    return true;
                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftp.disconnect();
                }
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
            }

        } else {
            // The file is read from ImageData on the web server, at the same relative folder as on
            // the FTP server. Only spaces are encoded, as %20, and the local file name keeps the
            // %20 as well.
            String baseUrl = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
            String strDirUrl = baseUrl + strFtpDirectory;
            String strFilePathUrl;
            if (strFileName.contains(" ")) {
                strFileName = strFileName.replace(" ", "%20");
            }
            strFilePathUrl = strDirUrl + strFileName;

            HttpClient client = AndroidHttpClient.newInstance("Android");
            HttpGet getRequest = new HttpGet(strFilePathUrl);
            try {
                HttpResponse response = client.execute(getRequest);
                final int statusCode = response.getStatusLine().getStatusCode();
                // Any status other than 200 ends the download with false; the client is still
                // closed in finally.
                if (statusCode != HttpStatus.SC_OK) {
                    Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + strFilePathUrl);
                    return false;
                }

                final HttpEntity entity = response.getEntity();

                if (entity != null) {
                    InputStream inputStream = null;
                    FileOutputStream fos = null;

                    try {
                        // getting contents from the stream
                        inputStream = entity.getContent();

                        // mkdir creates only one level, so the path is rebuilt from the root one
                        // folder at a time, creating each missing folder. Splitting an absolute
                        // path yields an empty first element, which makes the first step the root
                        // itself.
                        String[] strPath = strCopyPath.split("/");
                        int nPathLen = strPath.length;
                        String strMkDirPath = "/";
                        for (int i = 0; i < nPathLen; i++) {
                            strMkDirPath += strPath[i] + "/";
                            File fMkDir = new File(strMkDirPath);
                            if (!fMkDir.isDirectory()) {
                                fMkDir.mkdir();
                            }
                        }

                        if (strFileName.contains(".ams")) {
                            strFileName = strFileName.replace(".ams", ".spd");
                        }

                        File fTempFile = new File(strCopyPath, strFileName);
                        // The file is opened in overwrite mode, so any bytes already at this path
                        // are replaced by the downloaded ones.
                        fos = new FileOutputStream(fTempFile, false);
                        int nbRead;
                        byte[] buffer = new byte[1024];

                        // read returns -1 at the end of the stream, which ends the loop; each
                        // chunk is at most 1024 bytes.
                        while ((nbRead = inputStream.read(buffer)) > 0) {
                            fos.write(buffer, 0, nbRead);
                        }

                        mSAMMFilePath = strCopyPath + strFileName;
                        fos.close();
                        inputStream.close();
                    } catch (Throwable t) {
                        if (fos != null)
                            fos.close();
                        if (inputStream != null)
                            inputStream.close();
                        entity.consumeContent();
                        return false;
                    }
                    if (inputStream != null)
                        inputStream.close();
                    entity.consumeContent();
                    return true;
                } else {
                    return false;
                }
            } catch (IOException e) {
                getRequest.abort();
                Log.w("download", "I/O error while retrieving bitmap from " + strFilePathUrl, e);
                return false;
            } catch (IllegalStateException e) {
                getRequest.abort();
                Log.w("download", "Incorrect URL: " + strFilePathUrl);
                return false;
            } catch (Exception e) {
                getRequest.abort();
                Log.w("download", "Error while retrieving bitmap from " + strFilePathUrl, e);
                return false;
            } finally {
                // AndroidHttpClient must be closed; newInstance returns that type, so the check
                // only allows the cast.
                if ((client instanceof AndroidHttpClient)) {
                    ((AndroidHttpClient) client).close();
                }
            }
        }
        // Reached only when the FTP login or connection fails.
        return false;
    }

    /**
     * Returns the background picture named strFileName, or null on any failure. It uses the same
     * date-folder layout as getFtpSAMMFile and adds ".jpg" to names without a dot. It blocks for
     * network and decoding, so it is called from AnnotationThread.
     */
    private Bitmap getFtpPCImage(String strFileName, String strFilePath) {
        if (strFileName == null || strFileName.equals(""))
            return null;
        String strDirFullPath;
        String strFtpDirectory;
        String strCopyPath;
        if (AppCommonClass.isSDCardMounted()) {
            strDirFullPath = this.mContext.getExternalCacheDir().getAbsolutePath();
        } else {
            strDirFullPath = this.mContext.getCacheDir().getAbsolutePath();
        }
        strFtpDirectory = strFilePath + strFileName.substring(0, 4) + "/" + strFileName.substring(4, 6) + "/"
                + strFileName.substring(6, 8) + "/";
        strCopyPath = strDirFullPath + strFilePath + strFileName.substring(0, 4) + "/" + strFileName.substring(4, 6) + "/"
                + strFileName.substring(6, 8) + "/";
        if (strFileName.contains(".")) {
        } else {
            strFileName = strFileName + ".jpg";
        }
        if (appCommonClass.useFTPImageDownload) {
            final FtpClientMgr ftp = new FtpClientMgr();

            String strFullLocalPath = strCopyPath + strFileName;
            File caputerFile = new File(strFullLocalPath);

            if (ftp.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
                if (ftp.login("FTP_USER_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER")) {
                    ftp.setConnectMode(1);
                    ftp.cd(strFtpDirectory);
                    FTPFile[] ftpFiles = ftp.list();
                    if (ftpFiles == null) {
                        ftp.logout();
                        ftp.disconnect();
                        return null;
                    }
                    for (FTPFile ftpFile : ftpFiles) {
                        if (ftpFile.getName().equals(strFileName)) {

                            if (ftpFile.getSize() != caputerFile.length()) {
                                if (!ftp.get(strCopyPath, strFileName, FtpClientMgr.BINARY_FILE_TYPE)) {
                                    Log.d("FtpDownLoader", "File DownLoad Failed!!");
                                } else {
                                    Log.d("FtpDownLoader", "File DownLoad Success!!");
                                }
                            } else {
                                Log.d("FtpDownLoader", "File is DownLoaded!!");
                            }
                        }
                    }
                    Bitmap bitmap;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    try {
                        // The picture is decoded at half width and half height, a quarter of the
                        // pixels. If memory runs out, it retries at a quarter of each side, and a
                        // second failure returns null. decodeFile itself returns null for files it
                        // cannot read.
                        options.inSampleSize = 2;
                        bitmap = BitmapFactory.decodeFile(strFullLocalPath, options);
                        Log.d("FtpDownLoader", "Return Bitmap OK !!");
                    } catch (OutOfMemoryError e) {
                        Log.d("FtpDownLoader", "Out of Memory !!");
                        try {
                            options.inSampleSize = 4;
                            bitmap = BitmapFactory.decodeFile(strFullLocalPath, options);
                            Log.d("FtpDownLoader", "Return Bitmap OK !!");
                        } catch (OutOfMemoryError e2) {
                            ftp.logout();
                            ftp.disconnect();
                            return null;
                        }
                    }
                    ftp.logout();
                    ftp.disconnect();
                    return bitmap;
                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftp.disconnect();
                    return null;
                }
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                return null;
            }
        } else {
            String strFilePathUrl;
            // Mode "C" reads the file directly from the web server's ImageData folder. Every other
            // mode asks RequestPage for the binary image by master key, mode and kind with tag Q2,
            // so the file name is not part of that URL.
            if (mMobileYN.equals("C")) {
                String baseUrl = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
                String strDirUrl = baseUrl + strFtpDirectory;
                strFilePathUrl = strDirUrl + strFileName;
            } else {
                strFilePathUrl = appCommonClass.getRealURL("RequestPage.aspx") + "?request=" + "TxChartView" + "&requesttype=binary"
                        + "&tag=Q2" + "&masterkey=" + strMasterKey + "&mobileyn=" + mMobileYN + "&kind=" + strKindCode;
            }
            Bitmap bitmap;
            try {
                // futureTarget.get() blocks until Glide has loaded the bitmap; an interrupted wait
                // or a failed load returns null.
                FutureTarget<Bitmap> futureTarget = Glide.with(mContext).load(strFilePathUrl).asBitmap().into(-1, -1);
                bitmap = futureTarget.get();
            } catch (ExecutionException e) {
                return null;
            } catch (InterruptedException e) {
                return null;
            }
            return bitmap;
        }
    }

    /**
     * Text-only insert for the NoteInterface: tag A1 with memo and teeth and no files. On success
     * it fills intentRecieved like the drawing overload; on refusal it shows the server message
     * itself.
     */
    @Override
    public boolean insertNote(String strFilterKindNo, String strTeeth, String strNote) {
        String strResponseData;
        JSONObject jObject;

        try {
            MultipartParams m_param = new MultipartParams();
            String url = appCommonClass.getRealURL("RequestPage.aspx");
            m_param.addMultipartContent("request", "TxChartViewInsertNote");
            m_param.addMultipartContent("requesttype", "json");
            m_param.addMultipartContent("tag", "A1");
            m_param.addMultipartContent("teeth", strTeeth);
            m_param.addMultipartContent("patientid", patientid);
            m_param.addMultipartContent("userid", appCommonClass.currentDoctorID);
            m_param.addMultipartContent("doctorid", strTreatDoctorId);
            m_param.addMultipartContent("kind", strFilterKindNo);
            m_param.addMultipartContent("memo", strNote);
            m_param.addMultipartContent("assistid", strAssistId);

            InputStream inStream = MultipartPost.executeMultipartPost(m_param, url);
            strResponseData = ConvertUtilClass.getString(inStream);
            if (strResponseData == "")
                return false;
            jObject = new JSONObject(strResponseData);

            if (jObject.getBoolean("Result")) {
                JSONArray jArray = jObject.getJSONArray("Table");
                JSONObject jCurObj = jArray.getJSONObject(0);
                intentRecieved.putExtra("MDate", jCurObj.getString("MDate"));
                intentRecieved.putExtra("KindName", jCurObj.getString("KindName"));
                intentRecieved.putExtra("RealKindName", jCurObj.getString("RealKindName"));
                intentRecieved.putExtra("KindNo", jCurObj.getString("KindNo"));
                intentRecieved.putExtra("Tooth", jCurObj.getString("Tooth"));
                intentRecieved.putExtra("MedicalName", jCurObj.getString("MedicalName"));
                intentRecieved.putExtra("MedicalNo", jCurObj.getString("MedicalNo"));
                intentRecieved.putExtra("Doctor", jCurObj.getString("Doctor"));
                intentRecieved.putExtra("DoctorNo", jCurObj.getString("DoctorNo"));
                intentRecieved.putExtra("Price", jCurObj.getString("Price"));
                intentRecieved.putExtra("OrdNo", jCurObj.getString("OrdNo"));
                intentRecieved.putExtra("ImageKey", jCurObj.getString("ImageKey"));
                intentRecieved.putExtra("EtcMemos", jCurObj.getString("EtcMemos"));
                intentRecieved.putExtra("TxSelectNos", jCurObj.getString("TxSelectNos"));
                intentRecieved.putExtra("TxSelectNames", jCurObj.getString("TxSelectNames"));
                intentRecieved.putExtra("TxCount", jCurObj.getString("TxCount"));
                intentRecieved.putExtra("MasterKey", jCurObj.getString("MasterKey"));
                intentRecieved.putExtra("XRayYN", jCurObj.getString("XRayYN"));
                intentRecieved.putExtra("ImportantYN", jCurObj.getString("ImportantYN"));
                intentRecieved.putExtra("LastShow", jCurObj.getString("LastShow"));
                intentRecieved.putExtra("DetailKey", jCurObj.getString("DetailKey"));
                intentRecieved.putExtra("Height", jCurObj.getString("Height"));
                intentRecieved.putExtra("ImgYN", jCurObj.getString("ImgYN"));
                intentRecieved.putExtra("MobileYN", jCurObj.getString("MobileYN"));
                intentRecieved.putExtra("ImageFtpName", jCurObj.getString("ImageFtpName"));
                return true;
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("경고");
                alert.setMessage(jObject.getString("Message"));
                alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // runOnUiThread runs show() on the UI thread, directly if already there and posted
                // otherwise, so the alert appears even when the caller is on a background thread.
                runOnUiThread(alert::show);
                setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Text-only update: tag U1 with strMasterKey. Success and refusal are handled as in the
     * text-only insertNote.
     */
    @Override
    public boolean updateNote(String strFilterKindNo, String strTeeth, String strNote, String strMasterKey) {
        String strResponseData;
        JSONObject jObject;

        try {
            MultipartParams m_param = new MultipartParams();
            String url = appCommonClass.getRealURL("RequestPage.aspx");
            m_param.addMultipartContent("request", "TxChartViewInsertNote");
            m_param.addMultipartContent("requesttype", "json");
            m_param.addMultipartContent("tag", "U1");
            m_param.addMultipartContent("teeth", strTeeth);
            m_param.addMultipartContent("patientid", patientid);
            m_param.addMultipartContent("userid", appCommonClass.currentDoctorID);
            m_param.addMultipartContent("doctorid", strTreatDoctorId);
            m_param.addMultipartContent("kind", strFilterKindNo);
            m_param.addMultipartContent("memo", strNote);
            m_param.addMultipartContent("masterkey", strMasterKey);
            m_param.addMultipartContent("assistid", strAssistId);

            InputStream inStream = MultipartPost.executeMultipartPost(m_param, url);
            strResponseData = ConvertUtilClass.getString(inStream);
            if (strResponseData == "")
                return false;
            jObject = new JSONObject(strResponseData);

            if (jObject.getBoolean("Result")) {
                JSONArray jArray = jObject.getJSONArray("Table");
                JSONObject jCurObj = jArray.getJSONObject(0);
                intentRecieved.putExtra("MDate", jCurObj.getString("MDate"));
                intentRecieved.putExtra("KindName", jCurObj.getString("KindName"));
                intentRecieved.putExtra("RealKindName", jCurObj.getString("RealKindName"));
                intentRecieved.putExtra("KindNo", jCurObj.getString("KindNo"));
                intentRecieved.putExtra("Tooth", jCurObj.getString("Tooth"));
                intentRecieved.putExtra("MedicalName", jCurObj.getString("MedicalName"));
                intentRecieved.putExtra("MedicalNo", jCurObj.getString("MedicalNo"));
                intentRecieved.putExtra("Doctor", jCurObj.getString("Doctor"));
                intentRecieved.putExtra("DoctorNo", jCurObj.getString("DoctorNo"));
                intentRecieved.putExtra("Price", jCurObj.getString("Price"));
                intentRecieved.putExtra("OrdNo", jCurObj.getString("OrdNo"));
                intentRecieved.putExtra("ImageKey", jCurObj.getString("ImageKey"));
                intentRecieved.putExtra("EtcMemos", jCurObj.getString("EtcMemos"));
                intentRecieved.putExtra("TxSelectNos", jCurObj.getString("TxSelectNos"));
                intentRecieved.putExtra("TxSelectNames", jCurObj.getString("TxSelectNames"));
                intentRecieved.putExtra("TxCount", jCurObj.getString("TxCount"));
                intentRecieved.putExtra("MasterKey", jCurObj.getString("MasterKey"));
                intentRecieved.putExtra("XRayYN", jCurObj.getString("XRayYN"));
                intentRecieved.putExtra("ImportantYN", jCurObj.getString("ImportantYN"));
                intentRecieved.putExtra("LastShow", jCurObj.getString("LastShow"));
                intentRecieved.putExtra("DetailKey", jCurObj.getString("DetailKey"));
                intentRecieved.putExtra("Height", jCurObj.getString("Height"));
                intentRecieved.putExtra("ImgYN", jCurObj.getString("ImgYN"));
                intentRecieved.putExtra("MobileYN", jCurObj.getString("MobileYN"));
                intentRecieved.putExtra("ImageFtpName", jCurObj.getString("ImageFtpName"));
                return true;
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("경고");
                alert.setMessage(jObject.getString("Message"));
                alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                runOnUiThread(alert::show);
                setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens a popup anchored to the button, holding a SaveFailView built for "0010". qa is kept so
     * dialogDismiss can close it.
     */
    OnClickListener saveFailListClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            qa = new QuickAction(v);
            qa.setActionView(new SaveFailView(SNoteControl.this, null, "0010"));
            qa.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            qa.show();
        }
    };

    /**
     * Loads the chosen failed save back into the drawing view and remembers its path so
     * DataSaveThread can delete it after the next successful save. A null entry or an empty path
     * is ignored.
     */
    @Override
    public void didSelectedSaveFail(SaveFail saveFail) {
        if (saveFail != null) {
            if (saveFail.getFilePath() != null && !saveFail.getFilePath().equals("")) {
                mLocalSAMMFilePath = saveFail.getFilePath();
                mSPenDrawingView.loadNoteFile(mLocalSAMMFilePath);
            }
        }
    }

    /**
     * Save task. A spinner is shown on the UI thread and the network work runs in doInBackground.
     * onPostExecute, back on the UI thread, closes the spinner and then finishes, resets or
     * alerts. It reads mMemoData, which the Save handlers prepare before starting it.
     */
    private class DataSaveThread extends AsyncTask<Void, Void, Boolean> {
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
        protected Boolean doInBackground(Void... params) {
            Bitmap bitmap = null;

            // Mode "P" passes a null bitmap, so the save overloads skip all file uploads and send
            // tag A1 or U1 with text and teeth only.
            if (!mMobileYN.equals("P")) {
                bitmap = mSPenDrawingView.getSaveCaptureBitmap(false, false, true);
            }

            boolean isSaveSuccess = false;

            if (bUpdateMode) {
                // The teeth status string is read from teethControl at save time.
                isSaveSuccess = updateNote(strKindCode, teethControl.getSelectedTeethStatus(), mMemoData, strMasterKey, bitmap);
            } else {
                isSaveSuccess = insertNote(strKindCode, teethControl.getSelectedTeethStatus(), mMemoData, bitmap);
            }
            isSaveClose = isSaveSuccess;
            return isSaveSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (prsSaveDialog != null) {
                prsSaveDialog.dismiss();
            }

            super.onPostExecute(result);
            // On success, any restored save-failure file is deleted, and intentRecieved, now
            // carrying the server row, is set as the result.
            if (result) {
                if (mLocalSAMMFilePath != null) {
                    File fItem = new File(mLocalSAMMFilePath);
                    fItem.delete();
                }
                setResult(Activity.RESULT_OK, intentRecieved);
                // Continue mode keeps the screen open for another note: update mode is turned off
                // so the next save inserts, and memo, drawing and teeth are cleared.
                if (mSaveContinue) {
                    bUpdateMode = false;
                    edtText_Contents.setText("");
                    mSPenDrawingView.removeAllObject();
                    teethControl.clearTeeth();
                    mSaveContinue = false;
                } else {
                    finish();
                }
            } else {
                // mSaveErrorMessage holds the last server refusal text. For failures that never
                // reached the server, it may be null or left over from an earlier attempt.
                AlertDialog.Builder alert = new AlertDialog.Builder(SNoteControl.this);
                alert.setTitle("경고");
                alert.setMessage(mSaveErrorMessage);
                alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
        }
    }

    /**
     * Writes the drawing file into cache storage as strSdpFileName plus ".spd" and returns the
     * bytes that getNoteFile reports, for embedding in the save request.
     */
    public byte[] saveAnnotationFile(String strSdpFileName) {

        String strDirFullPath;
        if (AppCommonClass.isSDCardMounted()) {
            strDirFullPath = mContext.getExternalCacheDir() + "/";
            strDirFullPath = mContext.getExternalCacheDir() + "/" + strSdpFileName + ".spd";
        } else {
            strDirFullPath = mContext.getCacheDir() + "/";
            strDirFullPath = mContext.getCacheDir() + "/" + strSdpFileName + ".spd";
        }
        return mSPenDrawingView.getNoteFile(strDirFullPath);
    }

    /**
     * With ftpUse, writes the bitmap, or a fresh full-canvas capture when it is null, to cache
     * storage. The name is a new one from getImageFileName plus strSuffix and ".jpg". It then
     * uploads the file to the date folder under /Scan/ and returns the file name, or null on any
     * failure. Without FTP nothing is written; only the name is generated and returned. Both
     * branches overwrite mFileName.
     */
    public String uploadFtpImage(String strSuffix, Bitmap bitmap, boolean ftpUse) {
        if (ftpUse) {
            FtpClientMgr ftp = new FtpClientMgr();

            if (strSuffix == null)
                strSuffix = "";

            if (bitmap == null) {
                bitmap = mSPenDrawingView.getSaveCaptureBitmap(false, false, false);
            }
            mFileName = getImageFileName();

            String strDirFullPath;
            String strFullPath;
            if (AppCommonClass.isSDCardMounted()) {
                strDirFullPath = mContext.getExternalCacheDir() + "/";
                strFullPath = mContext.getExternalCacheDir() + "/" + mFileName + strSuffix + ".jpg";
            } else {
                strDirFullPath = mContext.getCacheDir() + "/";
                strFullPath = mContext.getCacheDir() + "/" + mFileName + strSuffix + ".jpg";
            }
            FileOutputStream fosCapture;
            try {
                fosCapture = new FileOutputStream(strFullPath);
                // Compressed as PNG, for which the quality argument has no effect. recycle() then
                // frees the pixels of whichever bitmap was written, including one passed in by the
                // caller.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fosCapture);
                try {
                    fosCapture.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitmap.recycle();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d("Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving");
                return null;
            }

            // When useRansomwareDllSave is set, the same file is first handed to
            // appCommonClass.uploadFileFtpRansomwareDll for the same target folder; the regular
            // FTP upload below still runs.
            if (appCommonClass.useRansomwareDllSave) {
                appCommonClass.uploadFileFtpRansomwareDll(
                        appCommonClass,
                        strDirFullPath,
                        getFtpDirectoryPath(mFileName, "/Scan/"),
                        mFileName + strSuffix + ".jpg");
            }

            // Any connect, login or upload failure returns null, which makes insertNote and
            // updateNote abort the save.
            if (ftp.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
                if (ftp.login("FTP_USER_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER")) {
                    ftp.setConnectMode(1);
                    ftp.cd(getFtpDirectoryPath(mFileName, "/Scan/"));
                    if (!ftp.put(strDirFullPath, mFileName + strSuffix + ".jpg", FtpClientMgr.BINARY_FILE_TYPE, 1)) {
                        Log.d("FtpUpLoad", "File UpLoad Failed!!");
                        ftp.logout();
                        ftp.disconnect();
                        return null;
                    }
                    ftp.logout();
                    ftp.disconnect();
                    return mFileName + strSuffix + ".jpg";
                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftp.disconnect();
                    return null;
                }
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                return null;
            }
        } else {
            if (strSuffix == null)
                strSuffix = "";
            mFileName = getImageFileName();
            return mFileName + strSuffix + ".jpg";
        }
    }

    /**
     * With ftpUse, writes the drawing to cache storage as strFileName plus ".spd" and uploads it
     * to the date folder under strFilePath. It returns that file name, or null on failure. Without
     * FTP it only returns the name, and the drawing then travels in the save request.
     */
    public String uploadFtpAnnotation(String strFileName, String strFilePath, boolean ftpUse) {
        if (ftpUse) {
            FtpClientMgr ftp = new FtpClientMgr();

            String strDirFullPath;
            String strFullPath;
            if (AppCommonClass.isSDCardMounted()) {
                strDirFullPath = mContext.getExternalCacheDir() + "/";
                strFullPath = mContext.getExternalCacheDir() + "/" + strFileName + ".spd";
            } else {
                strDirFullPath = mContext.getCacheDir() + "/";
                strFullPath = mContext.getCacheDir() + "/" + strFileName + ".spd";
            }

            mSPenDrawingView.getNoteFile(strFullPath);

            // This extra copy targets the /Scan/ folder whatever strFilePath says, while the FTP
            // upload below uses strFilePath.
            if (appCommonClass.useRansomwareDllSave) {
                appCommonClass.uploadFileFtpRansomwareDll(
                        appCommonClass,
                        strDirFullPath,
                        getFtpDirectoryPath(strFileName, "/Scan/"),
                        strFileName + ".spd");
            }

            if (ftp.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
                if (ftp.login("FTP_USER_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER")) {
                    ftp.setConnectMode(1);
                    ftp.cd(getFtpDirectoryPath(strFileName, strFilePath));
                    if (!ftp.put(strDirFullPath, strFileName + ".spd", FtpClientMgr.BINARY_FILE_TYPE, 1)) {
                        Log.d("FtpUpLoad", "File UpLoad Failed!!");
                        ftp.logout();
                        ftp.disconnect();
                        return null;
                    }

                    ftp.logout();
                    ftp.disconnect();
                    return strFileName + ".spd";
                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftp.disconnect();
                    return null;
                }
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                return null;
            }
        } else {
            return strFileName + ".spd";
        }
    }

    /**
     * Builds a name that starts with a 17-digit timestamp, from year to milliseconds, followed by
     * "_", the chart id, "_" and the patient name. Its first eight characters are the date, which
     * getFtpDirectoryPath and the download methods turn into folders. Two calls in the same
     * millisecond give the same name.
     */
    public String getImageFileName() {
        String strFileName = "";
        strFileName += new SimpleDateFormat("yyyyMMddHHmmssSSS").format(Long.valueOf(System.currentTimeMillis()));
        strFileName += "_" + strChartId + "_" + strPatientName;
        return strFileName;
    }

    /**
     * Turns the first eight characters into three folder levels under strFilePath; for example, a
     * name beginning "AAAABBCC" under "/Scan/" gives "/Scan/AAAA/BB/CC/". Names shorter than eight
     * characters throw StringIndexOutOfBoundsException.
     */
    public String getFtpDirectoryPath(String strFileName, String strFilePath) {
        return strFilePath + strFileName.substring(0, 4) + "/" + strFileName.substring(4, 6) + "/"
                + strFileName.substring(6, 8) + "/";
    }

    /**
     * Saves the finished recording through the application object and marks the result as
     * RESULT_AUDIO_REC_SAVED. A later successful note save replaces this with RESULT_OK.
     */
    @Override
    public void insertAudioRec() {
        appCommonClass.saveAudioRec();
        setResult(AppCommonClass.RESULT_AUDIO_REC_SAVED, intentRecieved);
    }

    /**
     * Unlike the cache-based writers, this keeps the drawing in the app's files storage. It
     * returns the path so the caller can delete the file after a successful save.
     */
    public String localCacheAnnotation(String strSdpFileName) {
        String strLocalSpdPath;
        if (AppCommonClass.isSDCardMounted()) {
            strLocalSpdPath = mContext.getExternalFilesDir(null) + "/" + strSdpFileName + ".spd";
        } else {
            strLocalSpdPath = mContext.getFilesDir() + "/" + strSdpFileName + ".spd";
        }
        mSPenDrawingView.getNoteFile(strLocalSpdPath);
        return strLocalSpdPath;
    }

    /**
     * Background loader started by loadTabletControl. It always posts 1 first so the progress
     * dialog appears. It then fetches the saved drawing when a drawing file name exists, the mode
     * is "S" and update mode is on; otherwise it fetches the background picture named by
     * mFileName. A failed fetch posts 3, and success or nothing to fetch posts 2.
     */
    public class AnnotationThread implements Runnable {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            annotationHandler.sendMessage(msg);

            if (mAnnotationFileName != null && !mAnnotationFileName.equals("") && mMobileYN.equals("S") && bUpdateMode) {
                if (!getFtpSAMMFile(mAnnotationFileName, "/Scan/")) {
                    Message msg2 = new Message();
                    msg2.what = 3;
                    annotationHandler.sendMessage(msg2);
                    return;
                }
            } else if (mFileName != null && !mFileName.equals("")) {
                mBackImage = getFtpPCImage(mFileName, "/Scan/");
                if (mBackImage == null) {
                    Message msg2 = new Message();
                    msg2.what = 3;
                    annotationHandler.sendMessage(msg2);
                    return;
                }
            }
            Message msg2 = new Message();
            msg2.what = 2;
            annotationHandler.sendMessage(msg2);
        }
    }

    /**
     * Holds the row's text view so a reused row can be refilled without another view lookup, and
     * so the click handler can read the row's phrase.
     */
    public class NoteViewHolder {
        TextView txtView_Contents;
    }

    /**
     * Adapter for the phrase list; each row shows one phrase and shares message_OnClickListener.
     */
    public class NoteListRow extends ArrayAdapter<String> {
        LayoutInflater inflater;
        Integer mLayoutResourceId;
        InputStream inStream;
        NoteViewHolder noteViewHolder;
        ArrayList<String> mItems;

        public NoteListRow(Context mContext, int layoutResourceId, ArrayList<String> items) {
            super(mContext, layoutResourceId, items);

            // The constructor also replaces the activity's mContext and appCommonClass with values
            // taken from the context it is given.
            SNoteControl.this.mContext = mContext;
            SNoteControl.this.appCommonClass = (AppCommonClass) mContext.getApplicationContext();
            this.mLayoutResourceId = layoutResourceId;
            mItems = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            String strMessage = mItems.get(position);
            // A new row is inflated and tagged with its holder; a reused row gets its holder back
            // from the tag.
            if (convertView == null) {
                noteViewHolder = new NoteViewHolder();

                inflater = (LayoutInflater) SNoteControl.this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(mLayoutResourceId, null);

                noteViewHolder.txtView_Contents = (TextView) convertView.findViewById(R.id.TextView_Contents);
                convertView.setBackgroundDrawable(SNoteControl.this.mContext.getResources().getDrawable(R.drawable.action_item_btn));
                convertView.setOnClickListener(message_OnClickListener);
                convertView.setTag(noteViewHolder);
            } else {
                noteViewHolder = (NoteViewHolder) convertView.getTag();
            }
            noteViewHolder.txtView_Contents.setText(strMessage);
            return convertView;
        }
    }

    /**
     * Appends the tapped phrase and a "\r\n" line break to the memo. If the memo box was hidden,
     * it is shown first with the smaller container. The cursor then moves to the end and the
     * keyboard opens.
     */
    OnClickListener message_OnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NoteViewHolder holder = (NoteViewHolder) v.getTag();
            final TextView textView = holder.txtView_Contents;
            String changedText = edtText_Contents.getText().toString();
            String addText = textView.getText().toString();
            if (edtText_Contents.getVisibility() == View.GONE) {
                if (mHeight <= 1280) {
                    mMemoContainer.getLayoutParams().height = 200;
                } else {
                    mMemoContainer.getLayoutParams().height = 300;
                }
                edtText_Contents.setVisibility(View.VISIBLE);
            }
            edtText_Contents.setText(changedText + addText + "\r\n");
            edtText_Contents.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edtText_Contents, InputMethodManager.SHOW_IMPLICIT);
            Selection.setSelection(edtText_Contents.getText(), edtText_Contents.length());
        }
    };

    /**
     * Validates and starts the save. The memo must have text unless the canvas capture returned a
     * bitmap; otherwise an alert appears and nothing is saved.
     */
    private OnClickListener onClickEvent_Save = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            mSPenDrawingView.closeSettingView();
            Bitmap bitmap = null;
            if (!mMobileYN.equals("P")) {
                bitmap = mSPenDrawingView.getSaveCaptureBitmap(false, false, true);
            } else {
                bitmap = mSPenDrawingView.getSaveCaptureBitmap(false, false, false);
            }

            if (edtText_Contents.getText().length() < 1 && bitmap == null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(SNoteControl.this);
                alert.setTitle("경고");
                alert.setMessage("노트 내용을 입력하세요.");
                alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
                return;
            }

            // Only one trailing character is removed, and only when it is "\n"; a memo "a\r\n", as
            // left by a tapped phrase, is sent as "a\r".
            mMemoData = edtText_Contents.getText().toString();
            if (edtText_Contents.getText().length() >= 1
                    && mMemoData.substring(mMemoData.length() - 1, mMemoData.length()).equals("\n")) {
                mMemoData = mMemoData.substring(0, mMemoData.length() - 1);
            }

            // Same executor choice as setNoteList, so the save is not queued behind the phrase
            // request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new DataSaveThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new DataSaveThread().execute();
            }
        }
    };
    /**
     * Same as Save, but it sets mSaveContinue first so a successful save resets the screen instead
     * of closing it.
     */
    private OnClickListener onClickEvent_SaveContinue = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            mSaveContinue = true;
            mSPenDrawingView.closeSettingView();
            Bitmap bitmap = null;
            if (!mMobileYN.equals("P")) {
                bitmap = mSPenDrawingView.getSaveCaptureBitmap(false, false, true);
            } else {
                bitmap = mSPenDrawingView.getSaveCaptureBitmap(false, false, false);
            }

            if (edtText_Contents.getText().length() < 1 && bitmap == null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(SNoteControl.this);
                alert.setTitle("경고");
                alert.setMessage("노트 내용을 입력하세요.");
                alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
                return;
            }

            mMemoData = edtText_Contents.getText().toString();
            if (edtText_Contents.getText().length() >= 1
                    && mMemoData.substring(mMemoData.length() - 1, mMemoData.length()).equals("\n")) {
                mMemoData = mMemoData.substring(0, mMemoData.length() - 1);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new DataSaveThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new DataSaveThread().execute();
            }
        }
    };
    /**
     * Closes without the confirmation that Back shows, after deleting any drawing file downloaded
     * for this note.
     */
    private OnClickListener onClickEvent_Close = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSAMMFilePath != null && mSAMMFilePath != "") {
                File fItem;
                fItem = new File(mSAMMFilePath);
                fItem.delete();
            }
            finish();
        }
    };
    /**
     * Switches to text entry. A hidden memo box is shown and focused, and the container shrinks to
     * 200 or 300 before the keyboard opens; if the box is already visible, the keyboard is only
     * hidden.
     */
    private OnClickListener onClickEvent_Text = new OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (edtText_Contents.getVisibility() == View.GONE) {
                edtText_Contents.setVisibility(View.VISIBLE);
                edtText_Contents.requestFocus();
                if (mHeight <= 1280) {
                    mMemoContainer.getLayoutParams().height = 200;
                } else {
                    mMemoContainer.getLayoutParams().height = 300;
                }
                imm.showSoftInput(edtText_Contents, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.hideSoftInputFromWindow(edtText_Contents.getWindowToken(), 0);
            }
        }
    };

    /**
     * Switches to drawing: hides the keyboard and, if the memo box is showing, hides it and gives
     * the container the tall 450 or 750 height.
     */
    private OnClickListener onClickEvent_Tablet = new OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtText_Contents.getWindowToken(), 0);
            if (edtText_Contents.getVisibility() == View.VISIBLE) {
                if (mHeight <= 1280) {
                    mMemoContainer.getLayoutParams().height = 450;
                } else {
                    mMemoContainer.getLayoutParams().height = 750;
                }
                edtText_Contents.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Runs one multipart POST off the UI thread. Callers must pass the request code, the URL
     * string and the MultipartParams in that order, since params[1] and params[2] are read without
     * checks.
     */
    private class HttpThread extends AsyncTask<Object, Void, InputStream> {
        int mAtRequestCode;

        @Override
        protected InputStream doInBackground(Object... params) {
            if (params != null && params.length > 0) {
                mAtRequestCode = ((Integer) params[0]).intValue();
            }

            return MultipartPost.executeMultipartPost((MultipartParams) params[2], (String) params[1]);
        }

        /**
         * Runs on the UI thread. A null stream is dropped, and only the phrase-list code has a
         * handler.
         */
        @Override
        protected void onPostExecute(InputStream result) {
            if (result != null) {
                if (mAtRequestCode == REQUEST_CODE_DATA_NOTELIST) {
                    setNoteList(result);
                }
            }
        }
    }

    /**
     * Closes the save-failure popup if it is open and drops the reference; System.gc only requests
     * a collection.
     */
    @Override
    public void dialogDismiss() {
        if (qa != null) {
            qa.dismiss();
            qa = null;
            System.gc();
        }
    }
}
