/*
 * Runs a split-screen counselling editor. Up to four DivisionImageView panes show patient images,
 * which arrive as Image drag payloads or as Intent extras, and the user draws on them and saves
 * the result as one merged picture. onCreate wires the views and dialogs, onWindowFocusChanged
 * applies the launch layout once sizes are known, and DoComplecatedJob2 then fixes pane sizes and
 * loads any images passed in the Intent. Images come either over HTTP through Glide or from an FTP
 * server into the cache directory, chosen by flags on the shared AppCommonClass. Saving and
 * deleting run on plain threads that report to main-thread Handlers through what codes 1, 2 and 3
 * and the shared mSaveErrorMessage field, and a saved counsel can be reopened read-only from a
 * QuickAction list.
 */
package kr.co.valnero.smartechart.Control.DivisionImageViewr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Ftp.FtpClientMgr;
import kr.co.valnero.smartechart.Common.Info.Assist;
import kr.co.valnero.smartechart.Common.Info.TreatDoctor;
import kr.co.valnero.smartechart.Common.Recorder.AudioRecorder;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.ImageViewer.DivisionImageAdapter;
import kr.co.valnero.smartechart.Control.ImageViewer.ImageViewer;
import kr.co.valnero.smartechart.Control.ImageViewer.Info.Image;
import kr.co.valnero.smartechart.Control.ImageViewer.Info.ImageOption;
import kr.co.valnero.smartechart.Control.PopoverDialog.QuickAction;
import kr.co.valnero.smartechart.Control.STabletControl.Tools.SPenSDKUtils;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;
import kr.co.valnero.smartechart.Tx.Interface.TxDataBaseMethodsInterface;

import org.apache.commons.net.ftp.FTPFile;
import org.json.JSONObject;

/**
 * Implements four callback interfaces. Panes report focus and save data through
 * DivisionImageViewInterface, the counsel list reports a choice through didSelectedCounsel, the
 * QuickAction popup reports its closing through dialogDismiss, and the recorder contract supplies
 * insertAudioRec and changeSettingView. Most state lives in fields shared between UI listeners,
 * AsyncTasks and the save and delete threads.
 */
public class DivisionImageViewer extends Activity implements DivisionImageViewInterface, CounselSelectedInderface, QuickActionDialogInterface, TxDataBaseMethodsInterface.AudioRecInterface
{
    Context mContext;
    /**
     * Application instance cast in onCreate. It supplies server addresses and ports, the FTP and
     * HTTP download flags, the image-version constant, the shared image list and the audio
     * recorder, so its state outlives this activity.
     */
    AppCommonClass appCommonClass;
    public ImageOption imageOption;

    /**
     * Filled from the TreatDoctorId/TreatDoctorName and AssistId/AssistName extras. Their codes
     * are sent with every save and delete request, and the doctor code also goes to the
     * patient-image picker.
     */
    public TreatDoctor mTreatDoctor;
    public Assist mAssist;

    public String doctorid;
    public String patientid;
    public String strChartID;
    public String strPatientName;

    /**
     * Kept after onCreate because DoComplecatedJob2 reads the Init* extras from it later and
     * insertAudioRec hands it back through setResult.
     */
    Intent intentRecieved;

    /**
     * Their enabled state mirrors isUndoable/isRedoable of the focused pane and is refreshed after
     * every undo, redo or focus change.
     */
    private ImageView mUndoBtn;
    private ImageView mRedoBtn;

    // Floating Button
    private ImageView mPenBtn;
    private ImageView mEraserBtn;
    private ImageView mTextBtn;
    private ImageView mInsertBtn;
    private ImageView mSelectionBtn;
    private ImageView mPenMarker;

    /**
     * linLayout_DivisionViewer holds the editable panes and is swapped with
     * divisionImageView_Counsel by setEditableMode. The size of linLayout_ViewerMain is the size
     * of the merged bitmap that SaveThread builds.
     */
    LinearLayout linLayout_DivisionViewer;
    LinearLayout linLayout_ViewerMain;
    /**
     * Pane rows: the top row holds panes 1 and 2 and the bottom row holds panes 3 and 4, matching
     * the offsets SaveThread uses when merging.
     */
    LinearLayout linLayout_ViewerTop;
    LinearLayout linLayout_ViewerBottom;
    /**
     * Drag handle placed over the meeting point of the panes. Moving it resizes them through
     * ChangeViewerCenter, and it is hidden in single-pane mode.
     */
    ImageView imgView_Center;

    /**
     * The four editing panes. Which of them are VISIBLE encodes the current split mode, and many
     * methods test visibility instead of reading a separate mode field.
     */
    DivisionImageView divisionImageView1;
    DivisionImageView divisionImageView2;
    DivisionImageView divisionImageView3;
    DivisionImageView divisionImageView4;

    /**
     * Read-only view that shows a saved counsel image loaded by DoComplecatedJob3. It is visible
     * only while setEditableMode(false) is in effect.
     */
    ImageView divisionImageView_Counsel;

    Button btnDivisionHorizontal;
    Button btnDivisionVertical;
    Button btnDivisionFull;
    Button btnDivisionNon;

    private Button btn_Close;
    private Button btn_Delete;
    private Button btn_Save;
    private Button btn_CounselList;
    private Button btn_Rec;
    private TextView txtView_RecTime;
    private TextView txtView_Title;

    /**
     * Created in onCreate on the main thread, so messages that the worker threads send are handled
     * on the main looper: what 1 shows progress, 2 reports success and 3 shows mSaveErrorMessage.
     */
    private Handler saveHandler;
    private Handler deleteHandler;
    private Thread saveThread;
    private Thread deleteThread;

    /**
     * Shared by both handlers. It is created on what 1, then cancelled and set to null on what 2
     * or 3.
     */
    private ProgressDialog prsSaveDialog;
    /**
     * Key of the counsel currently shown read-only. didSelectedCounsel sets it,
     * setEditableMode(true) clears it, and deleteCounselDatas refuses to run without it.
     */
    private String strMasterKey;

    private EditText mEditText_Title;
    private AlertDialog mTitleDialog;
    private AlertDialog mDeleteAlertDialog;

    /**
     * Each colour button carries its Color value as its tag, which onClickEvent_ColorBlack reads
     * back.
     */
    private ImageButton imgBtnColor_Black;
    private ImageButton imgBtnColor_Red;
    private ImageButton imgBtnColor_Blue;
    private ImageButton imgBtnColor_Green;
    private ImageButton imgBtnColor_Yellow;

    /**
     * Width buttons carry stroke widths 2, 5 and 8 as their tags.
     */
    private ImageButton imgBtnWidth1;
    private ImageButton imgBtnWidth2;
    private ImageButton imgBtnWidth3;

    private ImageButton imgBtnKind_Clear;

    /**
     * Thumbnail strip backed by tImageAdapter over mImageList.
     */
    HorizontialListView mHoriziontialListView;
    DivisionImageAdapter tImageAdapter;

    ProgressDialog progressDialog;

    private final int REQUEST_CODE_DATA_THUMBNAILS = 101;
    private final int INSERT_IMAGE_PATIENT = 0;
    private final int INSERT_IMAGE_DEVICE = 1;

    /**
     * Request code shared by both image-insert sources, so onActivityResult handles either result
     * the same way.
     */
    private final int REQUEST_CODE_INSERT_IMAGE_OBJECT = 100;

    /**
     * Flipped on every accepted resize, so successive LayoutParams alternate between one pixel
     * more and one pixel less in height.
     */
    boolean mLayoutToggleFlag = true;

    /**
     * Pane that last reported focus through focusedView. The insert button sets it to pane 1 when
     * it is still null, so onActivityResult has a target.
     */
    DivisionImageView mFocusedDivisionImageView;
    boolean mIsPenOnly = true;
    /**
     * Toggled by the selection button and pushed to each visible pane.
     */
    boolean mIsSelectMode = false;
    /**
     * True until the first DoComplecatedJob2 completes. While it is true, onWindowFocusChanged
     * reapplies the launch layout and DoComplecatedJob2 loads the images named in the Intent.
     */
    boolean mIsOnCreate = true;
    /**
     * Makes SaveThread call updateDivisionImageDatas instead of insertDivisionImageDatas.
     */
    boolean bUpdateMode = false;

    int mMaxViewerWidth;
    int mMaxViewerHeight;
    /**
     * Touch coordinates on the center handle. ChangeViewerCenter measures the drag as the distance
     * from the down point to the current point, and ACTION_UP resets all four values to 0.
     */
    int mDownX;
    int mDownY;
    int mCurrentX;
    int mCurrentY;

    /**
     * Last margins applied to the center handle inside its FrameLayout.
     */
    int mCenterLeft;
    int mCenterTop;

    /**
     * Launch split mode taken from the Mode extra, compared against the
     * kFLAG_DIVISIONIMAGEVIEWER_* constants.
     */
    int mOpenFalg;

    /**
     * Built as a new list from the application's image list, so the adapter works on a list object
     * separate from the shared one.
     */
    ArrayList<Image> mImageList;
    /**
     * Counsel title typed in the save dialog. Null means no title has been entered yet, which
     * makes the save button prefill a default.
     */
    private  String mCounselTitle = null;

    /**
     * Error text written by the network methods on worker threads and read by SaveThread and
     * DeleteThread to choose what code 2 or 3. Null means success.
     */
    private String mSaveErrorMessage = null;

    /**
     * Latest loader tasks, kept so that a newer drop or layout change can cancel the previous task
     * first.
     */
    DoComplecatedJob doComplecatedJob;
    DoComplecatedJob2 doComplecatedJob2;
    QuickAction qa; // 상담 목록 팝업

    /**
     * QuickAction 닫힌 후 처리
     */
    @Override
    public void dialogDismiss() {
        // Re-enables the counsel list button, which onClickEvent_CounselList disabled while the
        // popup was open, then drops the popup and asks the runtime to collect garbage.
        btn_CounselList.setEnabled(true);
        btn_CounselList.setClickable(true);
        if ( qa != null ) {
            qa.dismiss();
            qa = null;
            System.gc();
        }
    }

    /**
     * 상담 선택 (CounselSelectedInderface)
     * @param counsel
     */
    @Override
    public void didSelectedCounsel(Counsel counsel) {
        // Switches to read-only mode first, then shows the chosen counsel's title and stores its
        // key so the delete button can target it.
        setEditableMode(false);
        txtView_Title.setText(counsel.getCounselTitle());
        strMasterKey = counsel.getMasterKey();

        // Since Honeycomb, plain execute() runs AsyncTasks one at a time; THREAD_POOL_EXECUTOR
        // lets this download run alongside the pane loaders. Every task in this class is started
        // with the same version check.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            new DoComplecatedJob3().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, counsel.getCounselImageFileName());
        } else {
            new DoComplecatedJob3().execute(counsel.getCounselImageFileName());
        }
    }

    /**
     * 녹음 저장
     */
    @Override
    public void insertAudioRec() {
        // Hands the saving of the recording to the application object, then sets the result to
        // RESULT_AUDIO_REC_SAVED so the launching screen learns of it when this activity finishes.
        appCommonClass.saveAudioRec();
        setResult(AppCommonClass.RESULT_AUDIO_REC_SAVED, intentRecieved);
    }

    @Override
    public void changeSettingView(boolean isRec) {

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the screen in a fixed order: views and listeners from initialize, then Intent
        // data, the thumbnail strip, the save and delete dialogs, the two Handlers and finally the
        // recorder button state. Pane sizes are not known at this point, so the split layout is
        // applied later in onWindowFocusChanged.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spen_divisionimageviewer);

        mContext = this;

        appCommonClass = (AppCommonClass) mContext.getApplicationContext();

        mHoriziontialListView = (HorizontialListView)findViewById(R.id.listview);

        // Must run before the division buttons get their listeners, because initialize assigns
        // those button fields.
        initialize();

        btnDivisionHorizontal.setOnClickListener(divisionButtonOnClickListener);
        btnDivisionVertical.setOnClickListener(divisionButtonOnClickListener);
        btnDivisionFull.setOnClickListener(divisionButtonOnClickListener);
        btnDivisionNon.setOnClickListener(divisionButtonOnClickListener);

        intentRecieved = this.getIntent();

        // The logged-in doctor comes from the application object. Patient, chart and name come
        // from the Intent and are reused in file names and requests.
        doctorid = appCommonClass.currentDoctorID;
        patientid = intentRecieved.getStringExtra("patientid");
        strChartID = intentRecieved.getStringExtra("ChartId");
        strPatientName = intentRecieved.getStringExtra("PatientName");

        mTreatDoctor = new TreatDoctor();
        mAssist = new Assist();

        mTreatDoctor.setCode(intentRecieved.getStringExtra("TreatDoctorId"));
        mTreatDoctor.setCodeName(intentRecieved.getStringExtra("TreatDoctorName"));

        mAssist.setCode(intentRecieved.getStringExtra("AssistId"));
        mAssist.setCodeName(intentRecieved.getStringExtra("AssistName"));

        mImageList = new ArrayList<>(appCommonClass.getImageList());
        tImageAdapter = new DivisionImageAdapter(mContext, R.layout.ct_divisionimagerow, mImageList);

        mHoriziontialListView.setAdapter(tImageAdapter);

        // kFLAG_DIVISIONIMAGEVIEWER_DIVISION_HORIZONTAL is used when the caller passes no Mode.
        mOpenFalg = intentRecieved.getIntExtra("Mode", AppCommonClass.kFLAG_DIVISIONIMAGEVIEWER_DIVISION_HORIZONTAL);

        // Save confirmation. The positive button stores the typed title and starts SaveThread, and
        // the neutral button only closes the dialog.
        mTitleDialog = new AlertDialog.Builder(mContext)
                .setTitle("저장")
                .setMessage("상담 제목을 입력하세요.")
                .setPositiveButton("예", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        mCounselTitle = mEditText_Title.getText().toString();
                        txtView_Title.setText(mCounselTitle);

                        // The buttons are switched to the saved-counsel state before the thread
                        // starts; the save handler sets them back to Save on both success and
                        // failure.
                        btn_Delete.setVisibility(View.VISIBLE);
                        btn_Save.setVisibility(View.GONE);

                        if ( saveThread != null )
                        {
                            saveThread.isInterrupted();
                        }

                        // A new Thread is built for every save, so each save runs in its own
                        // SaveThread.
                        saveThread = new Thread(new SaveThread());
                        saveThread.start();
                    }
                })
                .setNeutralButton("아니오", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                }).create();

        // Delete confirmation. The positive button starts DeleteThread, which acts on
        // strMasterKey.
        mDeleteAlertDialog = new AlertDialog.Builder(mContext)
                .setTitle("삭제")
                .setMessage("삭제 하시겠습니까?")
                .setPositiveButton("예", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        if ( deleteThread != null )
                        {
                            deleteThread.isInterrupted();
                        }

                        deleteThread = new Thread(new DeleteThread());
                        deleteThread.start();
                    }
                })
                .setNeutralButton("아니오", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                }).create();


        // Inflates the single text field used as the content of the title dialog. mEditText_Title
        // keeps the reference so the save button can prefill it.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_edittext, (ViewGroup)findViewById(R.id.popup_root));
        mEditText_Title = (EditText) view.findViewById(R.id.EditText_Input);

        // Requests the soft keyboard whenever the window of the title dialog gets focus.
        mTitleDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mTitleDialog.setView(view);

        // Runs on the main thread because it was created here. SaveThread sends it what 1 before
        // the upload and what 2 or 3 after it.
        saveHandler = new Handler() {
            public void handleMessage(Message msg) {
                // ProgressDialog.show with indeterminate set to true gives a spinner without a
                // progress value.
                if (msg.what == 1) {
                    prsSaveDialog = ProgressDialog.show(mContext, "정보를 저장하는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
                } else if (msg.what == 2) {
                    // The catch swallows the exception thrown when prsSaveDialog is already null.
                    try {
                        prsSaveDialog.cancel();
                        prsSaveDialog.dismiss();
                        prsSaveDialog = null;
                    } catch (Exception ex) {

                    }

                    btn_Delete.setVisibility(View.GONE);
                    btn_Save.setVisibility(View.VISIBLE);

                } else if (msg.what == 3) {
                    try {
                        prsSaveDialog.cancel();
                        prsSaveDialog.dismiss();
                        prsSaveDialog = null;
                    } catch (Exception ex) {

                    }

                    // On failure, mSaveErrorMessage is shown in a dialog with a single confirm
                    // button, and the Save button is restored.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("경고");
                    builder.setMessage(mSaveErrorMessage);
                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    });
                    builder.show();

                    btn_Delete.setVisibility(View.GONE);
                    btn_Save.setVisibility(View.VISIBLE);

                }
                super.handleMessage(msg);
            }
        };

        // Uses the same what protocol as saveHandler, driven by DeleteThread.
        deleteHandler = new Handler() {
            public void handleMessage(Message msg) {
                if ( msg.what == 1 )
                {
                    prsSaveDialog = ProgressDialog.show(mContext, "정보를 삭제하는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
                }else if (msg.what == 2)
                {
                    try {
                        prsSaveDialog.cancel();
                        prsSaveDialog.dismiss();
                        prsSaveDialog = null;
                    }catch (Exception ex)
                    {

                    }

                    // A successful delete clears the shown counsel image and returns to edit mode,
                    // which also clears the title and strMasterKey.
                    divisionImageView_Counsel.setImageBitmap(null);
                    setEditableMode(true);

                }else if (msg.what == 3)
                {
                    try {
                        prsSaveDialog.cancel();
                        prsSaveDialog.dismiss();
                        prsSaveDialog = null;
                    }catch (Exception ex)
                    {

                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("경고");
                    builder.setMessage(mSaveErrorMessage);
                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    });
                    builder.show();

                    // On failure the screen still returns to edit mode once the error dialog is
                    // shown.
                    setEditableMode(true);
                }
                super.handleMessage(msg);
            }
        };
        // Shows or hides the recorder controls according to the current recording state.
        checkAudioRecState();
    }

    /**
     * 초기화 (Init)
     */
    private void initialize()
    {
        // Looks up every view and attaches every listener except those of the division buttons,
        // which onCreate adds afterwards.
        imgView_Center = (ImageView)findViewById(R.id.ImageView_Center);
        linLayout_DivisionViewer = (LinearLayout) findViewById(R.id.LinearLayout_DivisionViewer);
        linLayout_ViewerMain = (LinearLayout) findViewById(R.id.LinearLayout_ViewerMain);
        linLayout_ViewerTop = (LinearLayout) findViewById(R.id.LinearLayout_ViewerOnTop);
        linLayout_ViewerBottom = (LinearLayout) findViewById(R.id.LinearLayout_ViewerOnBottom);

        divisionImageView_Counsel = (ImageView) findViewById(R.id.DivisionImageView_Counsel);
        divisionImageView1 = (DivisionImageView) findViewById(R.id.DivisionImageView_DivisionImage1);
        divisionImageView2 = (DivisionImageView) findViewById(R.id.DivisionImageView_DivisionImage2);
        divisionImageView3 = (DivisionImageView) findViewById(R.id.DivisionImageView_DivisionImage3);
        divisionImageView4 = (DivisionImageView) findViewById(R.id.DivisionImageView_DivisionImage4);

        btn_Close = (Button) findViewById(R.id.Button_Close);
        btn_Delete = (Button) findViewById(R.id.Button_Delete);
        btn_Save = (Button) findViewById(R.id.Button_Save);
        btn_CounselList = (Button) findViewById(R.id.Button_CounselList);
        btn_Rec = (Button) findViewById(R.id.Button_Rec);
        txtView_RecTime = (TextView)findViewById(R.id.TextView_RecTime);

        txtView_Title = (TextView) findViewById(R.id.TextView_Title);

        mUndoBtn = (ImageView) findViewById(R.id.undoBtn);
        mUndoBtn.setOnClickListener(undoNredoBtnClickListener);
        mRedoBtn = (ImageView) findViewById(R.id.redoBtn);
        mRedoBtn.setOnClickListener(undoNredoBtnClickListener);

        mSelectionBtn = (ImageView) findViewById(R.id.selectionBtn);
        mPenBtn = (ImageView) findViewById(R.id.penBtn);
        mPenMarker = (ImageView) findViewById(R.id.penMarker);
        mEraserBtn = (ImageView) findViewById(R.id.eraseBtn);
        mTextBtn = (ImageView) findViewById(R.id.textBtn);
        mInsertBtn = (ImageView) findViewById(R.id.insertBtn);

        // The pen starts as the selected tool. This matters to mBtnClickListener, where a tap on a
        // tool that is already selected opens settings on one pane only.
        mPenBtn.setSelected(true);

        mSelectionBtn.setOnClickListener(mSelectionBtnClickListener);
        mPenBtn.setOnClickListener(mBtnClickListener);
        mPenMarker.setOnClickListener(mBtnClickListener);
        mEraserBtn.setOnClickListener(mBtnClickListener);
        mTextBtn.setOnClickListener(mBtnClickListener);
        mInsertBtn.setOnClickListener(mInsertBtnClickListener);

        btnDivisionHorizontal = (Button) findViewById(R.id.Button_DivisionHorizontal);
        btnDivisionVertical = (Button) findViewById(R.id.Button_DivisionVertical);
        btnDivisionFull = (Button) findViewById(R.id.Button_DivisionFull);
        btnDivisionNon = (Button) findViewById(R.id.Button_DivisionNon);

        imgBtnKind_Clear = (ImageButton) findViewById(R.id.ImageButton_Clear);

        imgBtnColor_Black = (ImageButton) findViewById(R.id.ImageButton_Black);
        imgBtnColor_Red = (ImageButton) findViewById(R.id.ImageButton_Red);
        imgBtnColor_Blue = (ImageButton) findViewById(R.id.ImageButton_Blue);
        imgBtnColor_Green = (ImageButton) findViewById(R.id.ImageButton_Green);
        imgBtnColor_Yellow = (ImageButton) findViewById(R.id.ImageButton_Yellow);

        // Tags are stored as boxed Integers; the listeners turn them back into ints through
        // String.valueOf and Integer.valueOf.
        imgBtnColor_Black.setTag(Color.BLACK);
        imgBtnColor_Red.setTag(Color.RED);
        imgBtnColor_Blue.setTag(Color.BLUE);
        imgBtnColor_Green.setTag(Color.GREEN);
        imgBtnColor_Yellow.setTag(Color.YELLOW);

        imgBtnWidth1 = (ImageButton) findViewById(R.id.ImageButton_Width1);
        imgBtnWidth2 = (ImageButton) findViewById(R.id.ImageButton_Width2);
        imgBtnWidth3 = (ImageButton) findViewById(R.id.ImageButton_Width3);

        imgBtnWidth1.setTag(2);
        imgBtnWidth2.setTag(5);
        imgBtnWidth3.setTag(8);

        // Close finishes at once, while the back key asks for confirmation in onBackPressed.
        btn_Close.setOnClickListener(onClickEvent_Close);
        btn_Delete.setOnClickListener(onClickEvent_Delete);
        btn_Save.setOnClickListener(onClickEvent_Save);
        btn_CounselList.setOnClickListener(onClickEvent_CounselList);
        btn_Rec.setOnClickListener(recCompleteClickListener);

        // Every pane accepts drops of Image objects and loads them through DoComplecatedJob.
        divisionImageView1.setOnDragListener(imageOnDragListener);
        divisionImageView2.setOnDragListener(imageOnDragListener);
        divisionImageView3.setOnDragListener(imageOnDragListener);
        divisionImageView4.setOnDragListener(imageOnDragListener);

        imgBtnKind_Clear.setOnClickListener(onClickEvent_Clear);

        // All five colour buttons share one listener; the tag set above decides the colour.
        imgBtnColor_Black.setOnClickListener(onClickEvent_ColorBlack);
        imgBtnColor_Red.setOnClickListener(onClickEvent_ColorBlack);
        imgBtnColor_Blue.setOnClickListener(onClickEvent_ColorBlack);
        imgBtnColor_Green.setOnClickListener(onClickEvent_ColorBlack);
        imgBtnColor_Yellow.setOnClickListener(onClickEvent_ColorBlack);

        imgBtnWidth1.setOnClickListener(onClickEvent_Width);
        imgBtnWidth2.setOnClickListener(onClickEvent_Width);
        imgBtnWidth3.setOnClickListener(onClickEvent_Width);

        // The center handle resizes the panes through touch events, not through a click listener.
        imgView_Center.setOnTouchListener(centerOnTouchListener);

        // Delete stays hidden until a saved counsel is shown or a save begins.
        btn_Delete.setVisibility(View.GONE);
    }

    /*
     * Undo 버튼 클릭시 동작
     */
    private final View.OnClickListener undoNredoBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Nothing happens until a pane has reported focus.
            if ( mFocusedDivisionImageView != null ) {
                if (v.equals(mUndoBtn)) {
                    mFocusedDivisionImageView.undo();
                } else if (v.equals(mRedoBtn)) {
                    mFocusedDivisionImageView.redo();
                }

                // Read again after the undo or redo, so the buttons show whether another step
                // remains.
                mUndoBtn.setEnabled(mFocusedDivisionImageView.isUndoable());
                mRedoBtn.setEnabled(mFocusedDivisionImageView.isRedoable());
            }
        }
    };



    /*
     * 이미지의 기본 Rect (ImageRect)
     */
    RectF getDefaultRect(String filepath) {
        BitmapFactory.Options options = SPenSDKUtils.getBitmapSize(filepath);

        int width = options.outWidth;
        int height = options.outHeight;

        if (width > height) {
            int offset = (height * 0) / width;
            return new RectF(0, 0 - offset, 0, 0 + offset);
        } else {
            int offset = (width * 0) / height;
            return new RectF(0 - offset, 0, offset + 0, 0);
        }
    }

    /**
     * Offers two image sources for placing a picture object into the focused pane. Both return
     * through onActivityResult with REQUEST_CODE_INSERT_IMAGE_OBJECT.
     */
    private View.OnClickListener mInsertBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if ( v.equals(mInsertBtn)) {

                // Pane 1 becomes the target when no pane has reported focus yet, because
                // onActivityResult dereferences this field.
                if ( mFocusedDivisionImageView == null ) {
                    mFocusedDivisionImageView = divisionImageView1;
                }

                final String[] items = {"환자 이미지", "장치 이미지"};

                AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
                ab.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert));
                ab.setTitle(getResources().getString(R.string.app_name)).setItems(items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dia,
                                                int which) {
                                // Index 0 opens the patient image viewer and index 1 opens the
                                // device gallery.
                                switch (which) {
                                    case 0:
                                        callPatientImageGalleryForInputImage(REQUEST_CODE_INSERT_IMAGE_OBJECT );
                                        break;
                                    case 1:
                                        callGalleryForInputImage(REQUEST_CODE_INSERT_IMAGE_OBJECT);
                                        break;
                                }
                                dia.dismiss();
                            }
                        }).show();
            }
        }
    };


    /**
     * 환자 이미지 뷰어에서 삽입할 이미지 선택
     */
    private void callPatientImageGalleryForInputImage(int requestcode ) {

        // Opens ImageViewer in kFLAG_IMAGEVIEWER_IMAGE_SELECT mode with this patient's identifiers
        // so a chart image can be picked. Only the treating doctor's code is passed; the doctor
        // name and both assistant fields are sent empty.
        Intent intent = new Intent(this, ImageViewer.class);
        intent.putExtra("patientid", patientid);
        intent.putExtra("ChartId", strChartID);
        intent.putExtra("PatientName", strPatientName);
        intent.putExtra("doctorid", appCommonClass.currentDoctorID);
        intent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
        intent.putExtra("TreatDoctorName", "");
        intent.putExtra("AssistId", "");
        intent.putExtra("AssistName", "");
        intent.putExtra("Mode", AppCommonClass.kFLAG_IMAGEVIEWER_IMAGE_SELECT);
        startActivityForResult(intent, requestcode);
    }

    /**
     * Tries one specific gallery activity first; ActivityNotFoundException switches to a generic
     * picker instead.
     */
    private void callGalleryForInputImage(int requestcode) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // setClassName makes the Intent explicit, so starting it fails on devices that lack
            // that exact package and class.
            intent.setClassName("com.cooliris.media", "com.cooliris.media.Gallery");
            startActivityForResult(intent, requestcode);
        } catch (ActivityNotFoundException anf) {
            // On Android 10 and later, ACTION_PICK on the external MediaStore images collection is
            // used; earlier versions use ACTION_GET_CONTENT for any image type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, requestcode);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, requestcode);
            }
        }
    }

    /**
     * Toggles object selection mode on all visible panes and highlights the selection button.
     */
    private final View.OnClickListener mSelectionBtnClickListener
            = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mIsSelectMode = !mIsSelectMode;

            if ( divisionImageView1 != null && divisionImageView1.getVisibility() == View.VISIBLE ) {
                divisionImageView1.isSelectMode(mIsSelectMode);
            }

            if ( divisionImageView2 != null && divisionImageView2.getVisibility() == View.VISIBLE ) {
                divisionImageView2.isSelectMode(mIsSelectMode);
            }

            if ( divisionImageView3 != null && divisionImageView3.getVisibility() == View.VISIBLE ) {
                divisionImageView3.isSelectMode(mIsSelectMode);
            }

            if ( divisionImageView4 != null && divisionImageView4.getVisibility() == View.VISIBLE ) {
                divisionImageView4.isSelectMode(mIsSelectMode);
            }
            // Highlights the tapped tool and clears the others.
            selectButton(v);
        }
    };

    /*
     * Main 버튼 클릭시 동작
     */
    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {

        // Handles the tool buttons. Pen, marker and eraser act on all visible panes when first
        // chosen, and on one pane only when tapped again while already selected. Text always
        // applies to all visible panes.
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == mPenBtn.getId()) {
                // isSelected still holds the state from before this tap, because selectButton runs
                // only at the end of the listener.
                if (mPenBtn.isSelected() == false) {

                    if ( divisionImageView1 != null && divisionImageView1.getVisibility() == View.VISIBLE ) {
                        divisionImageView1.callPenSettingView();
                    }

                    if ( divisionImageView2 != null && divisionImageView2.getVisibility() == View.VISIBLE ) {
                        divisionImageView2.callPenSettingView();
                    }

                    if ( divisionImageView3 != null && divisionImageView3.getVisibility() == View.VISIBLE ) {
                        divisionImageView3.callPenSettingView();
                    }

                    if ( divisionImageView4 != null && divisionImageView4.getVisibility() == View.VISIBLE ) {
                        divisionImageView4.callPenSettingView();
                    }
                } else {
                        // On a second tap of the selected pen, only the focused pane gets
                        // callPenSettingView, or pane 1 if no pane has focus.
                        if (mFocusedDivisionImageView != null)
                            mFocusedDivisionImageView.callPenSettingView();
                        else
                            divisionImageView1.callPenSettingView();
                }
            }
            else if (id  == mPenMarker.getId()) {
                // Same rule as the pen branch, using the marker calls.
                if (mPenMarker.isSelected() == false) {

                    if ( divisionImageView1 != null && divisionImageView1.getVisibility() == View.VISIBLE ) {
                        divisionImageView1.callMarkerSettingView();
                    }

                    if ( divisionImageView2 != null && divisionImageView2.getVisibility() == View.VISIBLE ) {
                        divisionImageView2.callMarkerSettingView();
                    }

                    if ( divisionImageView3 != null && divisionImageView3.getVisibility() == View.VISIBLE ) {
                        divisionImageView3.callMarkerSettingView();
                    }

                    if ( divisionImageView4 != null && divisionImageView4.getVisibility() == View.VISIBLE ) {
                        divisionImageView4.callMarkerSettingView();
                    }
                } else {
                    if (mFocusedDivisionImageView != null)
                        mFocusedDivisionImageView.callMarkerSettingView();
                    else
                        divisionImageView1.callMarkerSettingView();
                }
            }
            else if (id  == mEraserBtn.getId()) {
                // Same rule again for the eraser.
                if (mEraserBtn.isSelected() == false) {

                    if ( divisionImageView1 != null && divisionImageView1.getVisibility() == View.VISIBLE ) {
                        divisionImageView1.callEraserSettingView();
                    }

                    if ( divisionImageView2 != null && divisionImageView2.getVisibility() == View.VISIBLE ) {
                        divisionImageView2.callEraserSettingView();
                    }

                    if ( divisionImageView3 != null && divisionImageView3.getVisibility() == View.VISIBLE ) {
                        divisionImageView3.callEraserSettingView();
                    }

                    if ( divisionImageView4 != null && divisionImageView4.getVisibility() == View.VISIBLE ) {
                        divisionImageView4.callEraserSettingView();
                    }
                } else {
                        if (mFocusedDivisionImageView != null)
                            mFocusedDivisionImageView.callEraserSettingView();
                        else
                            divisionImageView1.callEraserSettingView();
                }
            }
            else if (id  == mTextBtn.getId()) {
                // Text has no second-tap case; every visible pane receives callTextSettingView.
                if ( divisionImageView1 != null && divisionImageView1.getVisibility() == View.VISIBLE ) {
                    divisionImageView1.callTextSettingView();
                }

                if ( divisionImageView2 != null && divisionImageView2.getVisibility() == View.VISIBLE ) {
                    divisionImageView2.callTextSettingView();
                }

                if ( divisionImageView3 != null && divisionImageView3.getVisibility() == View.VISIBLE ) {
                    divisionImageView3.callTextSettingView();
                }

                if ( divisionImageView4 != null && divisionImageView4.getVisibility() == View.VISIBLE ) {
                    divisionImageView4.callTextSettingView();
                }
            }
            selectButton(v);
        }
    };

    /**
     * Resets all six tool buttons to a white SRC_IN filter and the unselected state, then marks
     * only v as selected, so exactly one tool shows as active.
     */
    private void selectButton(View v)
    {
        mSelectionBtn.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        mPenBtn.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        mTextBtn.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        mInsertBtn.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        mEraserBtn.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        mPenMarker.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        mSelectionBtn.setSelected(false);
        mPenBtn.setSelected(false);
        mTextBtn.setSelected(false);
        mInsertBtn.setSelected(false);
        mEraserBtn.setSelected(false);
        mPenMarker.setSelected(false);

        v.setSelected(true);
    }

    private View.OnClickListener onClickEvent_Close = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            finish();
        }
    };

    private View.OnClickListener onClickEvent_Delete = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            mDeleteAlertDialog.show();
        }
    };

    /**
     * When no title has been entered, a default title is filled into both the edit field and the
     * title label; the confirmation dialog is then shown.
     */
    private View.OnClickListener onClickEvent_Save = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            if ( mCounselTitle == null || mCounselTitle.equals(""))
            {
                mCounselTitle = "분할상담";
                mEditText_Title.setText(mCounselTitle);
                txtView_Title.setText(mCounselTitle);
            }

            mTitleDialog.show();

        }
    };

    private View.OnClickListener onClickEvent_CounselList = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            // The button stays disabled while the popup is open; dialogDismiss enables it again
            // when the popup closes.
            if ( btn_CounselList.isEnabled() )
            {
                btn_CounselList.setEnabled(false);
                btn_CounselList.setClickable(false);

                qa = new QuickAction(v);
                // The counsel list is scoped to this patient, treating doctor and assistant. A
                // choice comes back through didSelectedCounsel.
                CounselListView counselListView = new CounselListView(mContext, null, patientid, mTreatDoctor, mAssist);
                qa.setActionView(counselListView);                                // 상담 목록을 팝업 내용으로 설정
                qa.setOnDismissListener(new PopupWindow.OnDismissListener() {   // dialog 사라지는 이벤트 처리
                    @Override
                    public void onDismiss() {
                        dialogDismiss();
                    }
                });
                qa.show();
            }else
            {
                btn_CounselList.setEnabled(true);
                btn_CounselList.setClickable(true);
            }
        }
    };

    /**
     * One button both starts and finishes a recording, depending on the shared recorder state;
     * checkAudioRecState then updates the button's look.
     */
    View.OnClickListener recCompleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // If a recording is running, it is handed to insertAudioRec and the flag on the
            // application object records that it was saved.
            if ( appCommonClass.isRecording() ) {
                insertAudioRec();
                appCommonClass.isSavedAudioRec = true;
                txtView_RecTime.setText("");
            } else {
                startAudioRecorder();
            }
            checkAudioRecState();
        }
    };

    /*
     * 분할 버튼 클릭시 화면 분할 변경
     */
    private View.OnClickListener divisionButtonOnClickListener = new View.OnClickListener() {

        // Applies the chosen split, returns to edit mode so any read-only counsel is hidden, and
        // re-enables the counsel list button.
        @Override
        public void onClick(View v) {
            int id = v.getId();

            setDivisionViewMode(id);
            setEditableMode(true);

            btn_CounselList.setEnabled(true);
            btn_CounselList.setClickable(true);

            mIsPenOnly = true;
        }
    };

    /**
     * Clears every visible pane; hidden panes keep their content.
     */
    private View.OnClickListener onClickEvent_Clear = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if ( divisionImageView1.getVisibility() == View.VISIBLE ) {
                divisionImageView1.clearView();
            }
            if ( divisionImageView2.getVisibility() == View.VISIBLE ) {
                divisionImageView2.clearView();
            }
            if ( divisionImageView3.getVisibility() == View.VISIBLE ) {
                divisionImageView3.clearView();
            }
            if ( divisionImageView4.getVisibility() == View.VISIBLE ) {
                divisionImageView4.clearView();
            }
        }
    };

    /**
     * Applies the colour of the tapped button to every visible pane.
     */
    private View.OnClickListener onClickEvent_ColorBlack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if ( divisionImageView1.getVisibility() == View.VISIBLE ) {
                // Negative colours survive the round trip: Color.RED is -65536, String.valueOf
                // gives "-65536", and Integer.valueOf parses it back.
                divisionImageView1.setPenStrokeColor(Integer.valueOf(String.valueOf(v.getTag())));
            }
            if ( divisionImageView2.getVisibility() == View.VISIBLE ) {
                divisionImageView2.setPenStrokeColor(Integer.valueOf(String.valueOf(v.getTag())));
            }
            if ( divisionImageView3.getVisibility() == View.VISIBLE ) {
                divisionImageView3.setPenStrokeColor(Integer.valueOf(String.valueOf(v.getTag())));
            }
            if ( divisionImageView4.getVisibility() == View.VISIBLE ) {
                divisionImageView4.setPenStrokeColor(Integer.valueOf(String.valueOf(v.getTag())));
            }
        }
    };

    /**
     * Applies the stroke width from the tag, 2, 5 or 8, to every visible pane.
     */
    private View.OnClickListener onClickEvent_Width = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if ( divisionImageView1.getVisibility() == View.VISIBLE ) {
                divisionImageView1.setPenStrokeWidth(Integer.valueOf(String.valueOf(v.getTag())));
            }
            if ( divisionImageView2.getVisibility() == View.VISIBLE ) {
                divisionImageView2.setPenStrokeWidth(Integer.valueOf(String.valueOf(v.getTag())));
            }
            if ( divisionImageView3.getVisibility() == View.VISIBLE ) {
                divisionImageView3.setPenStrokeWidth(Integer.valueOf(String.valueOf(v.getTag())));
            }
            if ( divisionImageView4.getVisibility() == View.VISIBLE ) {
                divisionImageView4.setPenStrokeWidth(Integer.valueOf(String.valueOf(v.getTag())));
            }
        }
    };

    /**
     * Loads a dropped Image into the pane it was dropped on.
     */
    private View.OnDragListener imageOnDragListener = new View.OnDragListener() {

        @Override
        public boolean onDrag(View v, DragEvent event) {

            // 이미지가 드롭되었을 때 해당 분할 뷰에 이미지 로드
            if ( event.getAction() == DragEvent.ACTION_DROP && event.getLocalState() instanceof Image ) {

                Image tImage = (Image) event.getLocalState();

                // Only the newest drop keeps running; a load still in progress is cancelled with
                // interruption.
                if ( doComplecatedJob != null )
                {
                    doComplecatedJob.cancel(true);
                    doComplecatedJob = null;
                }

                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                    doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, v, tImage);
                } else {
                    doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().execute(v, tImage);
                }
            }

            // Returning true for every event, including ACTION_DRAG_STARTED, keeps the pane
            // registered for the drag so that it later receives ACTION_DROP.
            return true;
        }
    };

    /**
     * Drives resizing: each move resizes the panes live, and the release sets the final sizes and
     * reloads the canvases.
     */
    private View.OnTouchListener centerOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // In single-pane mode the handle is GONE and touches pass through.
            if ( imgView_Center.getVisibility() == View.GONE ) {
                return false;
            }

            // The down point stays fixed for the whole gesture, and ChangeViewerCenter measures
            // each move against it.
            if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
                mCurrentX = (int) event.getX();
                mCurrentY = (int) event.getY();

                mDownX = mCurrentX;
                mDownY = mCurrentY;

            }else if ( event.getAction() == MotionEvent.ACTION_MOVE ) {
                // Moves that do not change the integer position are ignored, so no layout change
                // is made for them.
                if ( mCurrentX == (int) event.getX() && mCurrentY == (int) event.getY() ) {
                    return true;
                }

                mCurrentX = (int) event.getX();
                mCurrentY = (int) event.getY();

                ChangeViewerCenter();
            }else if ( event.getAction() == MotionEvent.ACTION_UP ) {

                // Object views are removed from all panes before the final resize;
                // DoComplecatedJob2 then reloads each canvas.
                divisionImageView1.removeAllViewsObject();
                divisionImageView2.removeAllViewsObject();
                divisionImageView3.removeAllViewsObject();
                divisionImageView4.removeAllViewsObject();

                mCurrentX = (int) event.getX();
                mCurrentY = (int) event.getY();

                ChangeViewerCenter();

                // Setting the points to zero means the ChangeViewerCenter call inside
                // DoComplecatedJob2 sees no drag, so it only re-applies the sizes and recenters
                // the handle.
                mDownX = 0;
                mCurrentX = 0;
                mDownY = 0;
                mCurrentY = 0;

                if ( doComplecatedJob2 != null )
                {
                    doComplecatedJob2.cancel(true);
                    doComplecatedJob2 = null;
                }

                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                    doComplecatedJob2 = (DoComplecatedJob2) new DoComplecatedJob2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    doComplecatedJob2 = (DoComplecatedJob2) new DoComplecatedJob2().execute();
                }

            }

            return true;
        }
    };

    /**
     * The first layout is done here because view sizes are zero until the window has been laid
     * out.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // mIsOnCreate stays true until DoComplecatedJob2 finishes, so focus changes that happen
        // before then repeat this setup.
        if ( mIsOnCreate ) {
            mMaxViewerWidth = linLayout_ViewerMain.getWidth();
            mMaxViewerHeight = linLayout_ViewerMain.getHeight();

            FrameLayout.LayoutParams linParamCenterImage = (FrameLayout.LayoutParams) imgView_Center.getLayoutParams();
            // Positions the handle from the size of pane 1. Division binds tighter than
            // subtraction, so the margin is the pane width minus half the handle width, plus 2.
            // For a 500 px pane and a 60 px handle, the margin is 500 - 30 + 2 = 472.
            mCenterLeft = (divisionImageView1.getWidth() - imgView_Center.getWidth() / 2) + 2;
            mCenterTop = (divisionImageView1.getHeight() - imgView_Center.getHeight() / 2) + 2;

            linParamCenterImage.leftMargin = mCenterLeft;
            linParamCenterImage.topMargin = mCenterTop;

            imgView_Center.setLayoutParams(linParamCenterImage);

            // 화면 크기 측정 후 초기 분할 모드 적용
            if ( mOpenFalg == AppCommonClass.kFLAG_DIVISIONIMAGEVIEWER_DIVISION_HORIZONTAL ) {
                // Applies the launch mode; any other value of mOpenFalg leaves the layout
                // unchanged.
                setDivisionViewMode(R.id.Button_DivisionHorizontal);
            }else if ( mOpenFalg == AppCommonClass.kFLAG_DIVISIONIMAGEVIEWER_DIVISION_VERTICAL )
            {
                setDivisionViewMode(R.id.Button_DivisionVertical);
            }else if ( mOpenFalg == AppCommonClass.kFLAG_DIVISIONIMAGEVIEWER_DIVISION_FULL )
            {
                setDivisionViewMode(R.id.Button_DivisionFull);
            }else if ( mOpenFalg == AppCommonClass.kFLAG_DIVISIONIMAGEVIEWER_DIVISION_NON )
            {
                setDivisionViewMode(R.id.Button_DivisionNon);
            }
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through SPenSDKUtils.alertActivityFinish instead of finishing
        // at once as the close button does.
        SPenSDKUtils.alertActivityFinish(this, "저장하지 않고 닫으시겠습니까?");
    }

    /**
     * true shows the editable panes and resets the title, mCounselTitle and strMasterKey. false
     * shows the saved counsel image, with Delete in place of Save.
     */
    private void setEditableMode(boolean isEditable)
    {
        if ( isEditable )
        {
            divisionImageView_Counsel.setVisibility(View.GONE);
            linLayout_DivisionViewer.setVisibility(View.VISIBLE);

            btn_Delete.setVisibility(View.GONE);
            btn_Save.setVisibility(View.VISIBLE);
            txtView_Title.setText("분할상담");
            mCounselTitle = null;
            strMasterKey = null;
        }else
        {
            divisionImageView_Counsel.setVisibility(View.VISIBLE);
            linLayout_DivisionViewer.setVisibility(View.GONE);
            btn_Delete.setVisibility(View.VISIBLE);
            btn_Save.setVisibility(View.GONE);
        }
    }

    /**
     * Hides everything, then shows the panes and rows of the chosen mode with equal weights. Fixed
     * pixel sizes from earlier drags are replaced, so each switch starts from an even split.
     * Finally the object views are removed and DoComplecatedJob2 re-applies the sizes through
     * ChangeViewerCenter.
     */
    private void setDivisionViewMode(int id)
    {
        divisionImageView1.setVisibility(View.GONE);
        divisionImageView2.setVisibility(View.GONE);
        divisionImageView3.setVisibility(View.GONE);
        divisionImageView4.setVisibility(View.GONE);

        linLayout_ViewerTop.setVisibility(View.GONE);
        linLayout_ViewerBottom.setVisibility(View.GONE);

        imgView_Center.setVisibility(View.GONE);

        // Horizontal: panes 1 and 2 sit side by side in the top row, and the bottom row is hidden.
        if ( id == R.id.Button_DivisionHorizontal )
        {
            imgView_Center.setVisibility(View.VISIBLE);
            divisionImageView1.setVisibility(View.VISIBLE);
            divisionImageView2.setVisibility(View.VISIBLE);

            linLayout_ViewerTop.setVisibility(View.VISIBLE);
            linLayout_ViewerBottom.setVisibility(View.GONE);

            divisionImageView1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            divisionImageView2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            divisionImageView3.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            divisionImageView4.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

            linLayout_ViewerTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0));
            linLayout_ViewerTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            linLayout_ViewerBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

            // Only the panes visible in the new mode reload their canvases here; DoComplecatedJob2
            // reloads all four.
            divisionImageView1.reloadSCanvas();
            divisionImageView2.reloadSCanvas();

        }else if ( id == R.id.Button_DivisionVertical )
        {
            // Vertical: panes 1 and 3 are stacked, each filling the width of its row.
            imgView_Center.setVisibility(View.VISIBLE);
            divisionImageView1.setVisibility(View.VISIBLE);
            divisionImageView3.setVisibility(View.VISIBLE);

            linLayout_ViewerTop.setVisibility(View.VISIBLE);
            linLayout_ViewerBottom.setVisibility(View.VISIBLE);

            divisionImageView1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            divisionImageView2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            divisionImageView3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            divisionImageView4.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

            linLayout_ViewerTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            linLayout_ViewerBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

            divisionImageView1.reloadSCanvas();
            divisionImageView3.reloadSCanvas();

        }else if ( id == R.id.Button_DivisionFull )
        {
            // Full: all four panes in two rows with equal weights.
            imgView_Center.setVisibility(View.VISIBLE);
            divisionImageView1.setVisibility(View.VISIBLE);
            divisionImageView2.setVisibility(View.VISIBLE);
            divisionImageView3.setVisibility(View.VISIBLE);
            divisionImageView4.setVisibility(View.VISIBLE);

            linLayout_ViewerTop.setVisibility(View.VISIBLE);
            linLayout_ViewerBottom.setVisibility(View.VISIBLE);

            divisionImageView1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            divisionImageView2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            divisionImageView3.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            divisionImageView4.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

            linLayout_ViewerTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            linLayout_ViewerBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

            divisionImageView1.reloadSCanvas();
            divisionImageView2.reloadSCanvas();
            divisionImageView3.reloadSCanvas();
            divisionImageView4.reloadSCanvas();

        }else if ( id == R.id.Button_DivisionNon )
        {
            // Single: pane 1 alone. The center handle stays hidden, so no resizing is offered.
            divisionImageView1.setVisibility(View.VISIBLE);
            linLayout_ViewerTop.setVisibility(View.VISIBLE);

            divisionImageView1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            divisionImageView2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            divisionImageView3.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            divisionImageView4.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            linLayout_ViewerTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            linLayout_ViewerBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

            divisionImageView1.reloadSCanvas();

        }

        divisionImageView1.removeAllViewsObject();
        divisionImageView2.removeAllViewsObject();
        divisionImageView3.removeAllViewsObject();
        divisionImageView4.removeAllViewsObject();

        // A pending layout task is cancelled before a new one is queued.
        if ( doComplecatedJob2 != null )
        {
            doComplecatedJob2.cancel(true);
            doComplecatedJob2 = null;
        }

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            doComplecatedJob2 = (DoComplecatedJob2) new DoComplecatedJob2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            doComplecatedJob2 = (DoComplecatedJob2) new DoComplecatedJob2().execute();
        }
    }

    /**
     * Turns the drag of the handle into new fixed pixel sizes for the visible panes and rows, then
     * recenters the handle over the split point.
     */
    private void ChangeViewerCenter()
    {
        int nWidgth = 0;
        int nHeight = 0;

        int widthTopLeft = 0;
        int heightTopLeft = 0;
        int widthTopRight = 0;
        int heightTopRight = 0;

        int widthBottomLeft = 0;
        int heightBottomLeft = 0;
        int widthBottomRight = 0;
        int heightBottomRight = 0;

        int linWidth = 0;
        int linHeight = 0;

        //초기 터치된 X,Y 값에서 이동하는 방향
        int newDownX = 0;
        int newDownY = 0;

        // Absolute drag distance from the down point on each axis.
        nWidgth = mDownX > mCurrentX ? (mDownX - mCurrentX) : (mCurrentX - mDownX);
        nHeight = mDownY > mCurrentY ? (mDownY - mCurrentY) : (mCurrentY - mDownY);

        // The mode is read from visibility: with pane 3 gone only widths change, and with pane 2
        // gone only heights change. In single-pane mode pane 3 is also gone, so the heights stay
        // fixed.
        if (divisionImageView3.getVisibility() == View.GONE) {
            //가로 뷰에서는 세로 길이는 수정할 수 없음
            nHeight = 0;
        } else if (divisionImageView2.getVisibility() == View.GONE) {
            //세로 뷰에서는 가로 길이는 수정할 수 없음
            nWidgth = 0;
        }

        // Direction signs: +1 when the finger moved left or up, -1 when it moved right or down.
        if ( mDownX > mCurrentX && mDownY > mCurrentY )
        {
            newDownX = 1;
            newDownY = 1;
        }else if ( mDownX < mCurrentX && mDownY > mCurrentY )
        {
            newDownX = -1;
            newDownY = 1;
        }else if ( mDownX > mCurrentX && mDownY < mCurrentY )
        {
            newDownX = 1;
            newDownY = -1;
        }else if ( mDownX < mCurrentX && mDownY < mCurrentY )
        {
            newDownX = -1;
            newDownY = -1;
        }else
        {
            // Used when at least one axis did not move. An axis with zero distance gets -1, which
            // has no effect because it multiplies 0.
            newDownX = mDownX > mCurrentX ? 1 : -1;
            newDownY = mDownY > mCurrentY ? 1 : -1;
        }

        //Center View 크기의 절반을 최소 크기로 사용
        linWidth = imgView_Center.getWidth() / 2;
        // Half the handle's size is the smallest width or height a visible pane may reach; a 60x60
        // handle gives 30 px.
        linHeight = imgView_Center.getHeight() / 2;


        // 가로 조절
        widthTopLeft = divisionImageView1.getWidth();
        // Example: down at x 100 and now at x 130 gives nWidgth 30 and newDownX -1, so the left
        // panes grow by 30 px and the right panes shrink by 30 px.
        widthTopLeft -= (nWidgth * newDownX);
        widthTopRight = divisionImageView2.getWidth();
        widthTopRight += (nWidgth * newDownX);

        widthBottomLeft = divisionImageView3.getWidth();
        widthBottomLeft -= (nWidgth * newDownX);
        widthBottomRight = divisionImageView4.getWidth();
        widthBottomRight += (nWidgth * newDownX);


        // 세로 조절
        heightTopLeft = divisionImageView1.getHeight();
        // The vertical counterpart: moving up by 10 px gives nHeight 10 and newDownY 1, so the top
        // panes shrink by 10 px and the bottom panes grow by 10 px.
        heightTopLeft -= (nHeight * newDownY);
        heightTopRight = divisionImageView2.getHeight();
        heightTopRight -= (nHeight * newDownY);

        heightBottomLeft = divisionImageView3.getHeight();
        heightBottomLeft += (nHeight * newDownY);
        heightBottomRight = divisionImageView4.getHeight();
        heightBottomRight += (nHeight * newDownY);


        // 보이는 뷰가 최소 크기보다 작아지면 변화주지 않고 Return
        if ( (widthTopLeft < linWidth && divisionImageView1.getVisibility() == View.VISIBLE) ||
                (widthTopRight < linWidth && divisionImageView2.getVisibility() == View.VISIBLE) ||
                (widthBottomLeft < linWidth && divisionImageView3.getVisibility() == View.VISIBLE) ||
                (widthBottomRight < linWidth && divisionImageView4.getVisibility() == View.VISIBLE) ||
                (heightTopLeft < linHeight && divisionImageView1.getVisibility() == View.VISIBLE) ||
                (heightTopRight < linHeight && divisionImageView2.getVisibility() == View.VISIBLE) ||
                (heightBottomLeft < linHeight && divisionImageView3.getVisibility() == View.VISIBLE) ||
                (heightBottomRight < linHeight && divisionImageView4.getVisibility() == View.VISIBLE) )
        {
            // The whole resize is rejected if it would push any visible pane below the minimum;
            // hidden panes are not checked.
            return;
        }

        //이미지 뷰 변경 처리하면서 뷰 높낮이 변화에 수정되는 현상을 위한 변수 사용...
        mLayoutToggleFlag = !mLayoutToggleFlag;

        // Visible panes get fixed sizes with weight 0 and 1 px margins. Top panes add the toggle
        // pixel and bottom panes subtract it, and the next accepted call reverses the signs.
        if ( divisionImageView1.getVisibility() == View.VISIBLE ) {
            LinearLayout.LayoutParams layParamImageView1;
            if ( mLayoutToggleFlag ) {
                layParamImageView1 = new LinearLayout.LayoutParams(widthTopLeft, heightTopLeft + 1, 0);
            }else{
                layParamImageView1 = new LinearLayout.LayoutParams(widthTopLeft, heightTopLeft - 1, 0);
            }
            layParamImageView1.leftMargin = 1;
            layParamImageView1.topMargin = 1;
            layParamImageView1.rightMargin = 1;
            layParamImageView1.bottomMargin = 1;
            divisionImageView1.setLayoutParams(layParamImageView1);
        }

        if ( divisionImageView2.getVisibility() == View.VISIBLE ) {
            LinearLayout.LayoutParams layParamImageView2;
            if ( mLayoutToggleFlag ) {
                layParamImageView2 = new LinearLayout.LayoutParams(widthTopRight, heightTopRight + 1, 0);
            }else{
                layParamImageView2 = new LinearLayout.LayoutParams(widthTopRight, heightTopRight - 1, 0);
            }
            layParamImageView2.leftMargin = 1;
            layParamImageView2.topMargin = 1;
            layParamImageView2.rightMargin = 1;
            layParamImageView2.bottomMargin = 1;
            divisionImageView2.setLayoutParams(layParamImageView2);
        }

        if ( divisionImageView3.getVisibility() == View.VISIBLE ) {
            LinearLayout.LayoutParams layParamImageView3;
            if ( mLayoutToggleFlag ) {
                layParamImageView3 = new LinearLayout.LayoutParams(widthBottomLeft, heightBottomLeft - 1, 0);
            }else{
                layParamImageView3 = new LinearLayout.LayoutParams(widthBottomLeft, heightBottomLeft + 1, 0);
            }
            layParamImageView3.leftMargin = 1;
            layParamImageView3.topMargin = 1;
            layParamImageView3.rightMargin = 1;
            layParamImageView3.bottomMargin = 1;
            divisionImageView3.setLayoutParams(layParamImageView3);
        }

        if ( divisionImageView4.getVisibility() == View.VISIBLE ) {
            LinearLayout.LayoutParams layParamImageView4;
            if ( mLayoutToggleFlag ) {
                layParamImageView4 = new LinearLayout.LayoutParams(widthBottomRight, heightBottomRight - 1, 0);
            }else{
                layParamImageView4 = new LinearLayout.LayoutParams(widthBottomRight, heightBottomRight + 1, 0);
            }
            layParamImageView4.leftMargin = 1;
            layParamImageView4.topMargin = 1;
            layParamImageView4.rightMargin = 1;
            layParamImageView4.bottomMargin = 1;
            divisionImageView4.setLayoutParams(layParamImageView4);
        }

        // Row heights follow the same vertical delta: the top row loses nHeight times newDownY and
        // the bottom row gains it, with the toggle pixel applied in opposite directions.
        if ( linLayout_ViewerTop.getVisibility() == View.VISIBLE ) {
            LinearLayout.LayoutParams layParamViewerTop;
            if ( mLayoutToggleFlag ) {
                layParamViewerTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, linLayout_ViewerTop.getHeight() - (nHeight * newDownY) + 1, 0);
            }else{
                layParamViewerTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, linLayout_ViewerTop.getHeight() - (nHeight * newDownY) - 1, 0);
            }
            linLayout_ViewerTop.setLayoutParams(layParamViewerTop);
        }

        if ( linLayout_ViewerBottom.getVisibility() == View.VISIBLE ) {
            LinearLayout.LayoutParams layParamViewerBottom;
            if ( mLayoutToggleFlag ) {
                layParamViewerBottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, linLayout_ViewerBottom.getHeight() + (nHeight * newDownY) - 1, 0);
            }else{
                layParamViewerBottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, linLayout_ViewerBottom.getHeight() + (nHeight * newDownY) + 1, 0);
            }
            linLayout_ViewerBottom.setLayoutParams(layParamViewerBottom);
        }

        // Reuses the existing FrameLayout params of the handle and updates only the margins.
        FrameLayout.LayoutParams linParamCenterImage = (FrameLayout.LayoutParams) imgView_Center.getLayoutParams();
        // Full mode centers the handle on the corner of pane 1. Horizontal mode (pane 3 gone) puts
        // it on the right edge of pane 1, halfway down. Vertical mode (pane 2 gone) puts it on the
        // bottom edge of pane 1, halfway across. With pane 1 at 472 by 300 and a 60 px handle,
        // full mode gives left 444 and top 272.
        if ( divisionImageView4.getVisibility() == View.VISIBLE ) {

            linParamCenterImage.leftMargin = (widthTopLeft - (imgView_Center.getWidth() / 2)) + 2;
            linParamCenterImage.topMargin = (heightTopLeft - (imgView_Center.getHeight() / 2)) + 2;

        } else if ( divisionImageView3.getVisibility() == View.GONE ) {

            linParamCenterImage.leftMargin = (widthTopLeft - (imgView_Center.getWidth() / 2)) + 2;
            linParamCenterImage.topMargin = (heightTopLeft / 2 - (imgView_Center.getHeight() / 2)) + 2;

        } else if ( divisionImageView2.getVisibility() == View.GONE ) {

            linParamCenterImage.leftMargin = (widthTopLeft / 2 - (imgView_Center.getWidth() / 2)) + 2;
            linParamCenterImage.topMargin = (heightTopLeft - (imgView_Center.getHeight() / 2)) + 2;

        }


        // Stores the margins that were just placed.
        mCenterLeft = linParamCenterImage.leftMargin;
        mCenterTop = linParamCenterImage.topMargin;

        imgView_Center.setLayoutParams(linParamCenterImage);
    }

    /**
     * Defers a resize pass to a later main-thread turn. onPreExecute reloads all four canvases,
     * the background step does no work, and onPostExecute calls ChangeViewerCenter with no drag.
     * On its first run it also loads the images passed by the caller.
     */
    private class DoComplecatedJob2 extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            divisionImageView1.reloadSCanvas();
            divisionImageView2.reloadSCanvas();
            divisionImageView3.reloadSCanvas();
            divisionImageView4.reloadSCanvas();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // With zero drag, this turns the current weighted sizes into fixed pixel sizes and
            // recenters the handle.
            ChangeViewerCenter();

            if ( mIsOnCreate )
            {
                if ( mOpenFalg == AppCommonClass.kFLAG_DIVISIONIMAGEVIEWER_DIVISION_HORIZONTAL ) {

                    // Initial images come from indexed extras: suffix i selects InitCachedPath0,
                    // InitFileDate0 and so on for each Image field.
                    if ( intentRecieved.getBooleanExtra("InitImageSelected", false) ) {
                        // InitImageIndex is the last index read, inclusive; without that extra,
                        // the loop reads indices 0 through 10.
                        for ( int i = 0; i <= intentRecieved.getIntExtra("InitImageIndex", 10); i++ ) {
                            Image tImage = new Image(
                                    intentRecieved.getStringExtra("InitCachedPath"+i),
                                    intentRecieved.getStringExtra("InitFileDate"+i),
                                    intentRecieved.getStringExtra("InitFileName"+i),
                                    intentRecieved.getStringExtra("InitFileExt"+i),
                                    intentRecieved.getStringExtra("InitSaveType"+i),
                                    intentRecieved.getStringExtra("InitOption"+i),
                                    intentRecieved.getStringExtra("InitToothNo"+i),
                                    intentRecieved.getStringExtra("InitThumbnailPath"+i),
                                    intentRecieved.getStringExtra("InitMedicalPath"+i),
                                    intentRecieved.getStringExtra("Thumbnail_Name"+i),
                                    intentRecieved.getStringExtra("Medical_Name"+i));

                            // In horizontal mode image 0 goes to pane 1 and image 1 to pane 2.
                            // Other indices are built but not loaded.
                            if ( i == 0 )
                            {
                                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                                    doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, divisionImageView1, tImage);
                                } else {
                                    doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().execute(divisionImageView1, tImage);
                                }

                            }else if ( i == 1 )
                            {
                                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                                    doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, divisionImageView2, tImage);
                                } else {
                                    doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().execute(divisionImageView2, tImage);
                                }
                            }
                        }
                    }

                }else if ( mOpenFalg == AppCommonClass.kFLAG_DIVISIONIMAGEVIEWER_DIVISION_VERTICAL )
                {
                    if ( intentRecieved.getBooleanExtra("InitImageSelected", false)) {
                        // Vertical mode: image 0 goes to pane 1 and image 1 to pane 3.
                        for ( int i = 0; i <= intentRecieved.getIntExtra("InitImageIndex", 10); i++) {

                            Image tImage = new Image(
                                    intentRecieved.getStringExtra("InitCachedPath"+i),
                                    intentRecieved.getStringExtra("InitFileDate"+i),
                                    intentRecieved.getStringExtra("InitFileName"+i),
                                    intentRecieved.getStringExtra("InitFileExt"+i),
                                    intentRecieved.getStringExtra("InitSaveType"+i),
                                    intentRecieved.getStringExtra("InitOption"+i),
                                    intentRecieved.getStringExtra("InitToothNo"+i),
                                    intentRecieved.getStringExtra("InitThumbnailPath"+i),
                                    intentRecieved.getStringExtra("InitMedicalPath"+i),
                                    intentRecieved.getStringExtra("Thumbnail_Name"+i),
                                    intentRecieved.getStringExtra("Medical_Name"+i));

                            if ( i == 0 )
                            {
                                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                                    doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, divisionImageView1, tImage);
                                } else {
                                    doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().execute(divisionImageView1, tImage);
                                }

                            }else if ( i == 1 ) {
                                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                                    doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, divisionImageView3, tImage);
                                } else {
                                    doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().execute(divisionImageView3, tImage);
                                }
                            }
                        }
                    }

                }else if ( mOpenFalg == AppCommonClass.kFLAG_DIVISIONIMAGEVIEWER_DIVISION_FULL )
                {
                    if ( intentRecieved.getBooleanExtra("InitImageSelected", false)) {
                        // Full mode: images 0 to 3 go to panes 1 to 4 in order.
                        for ( int i = 0; i <= intentRecieved.getIntExtra("InitImageIndex", 10); i++) {

                            Image tImage = new Image(
                                    intentRecieved.getStringExtra("InitCachedPath"+i),
                                    intentRecieved.getStringExtra("InitFileDate"+i),
                                    intentRecieved.getStringExtra("InitFileName"+i),
                                    intentRecieved.getStringExtra("InitFileExt"+i),
                                    intentRecieved.getStringExtra("InitSaveType"+i),
                                    intentRecieved.getStringExtra("InitOption"+i),
                                    intentRecieved.getStringExtra("InitToothNo"+i),
                                    intentRecieved.getStringExtra("InitThumbnailPath"+i),
                                    intentRecieved.getStringExtra("InitMedicalPath"+i),
                                    intentRecieved.getStringExtra("Thumbnail_Name"+i),
                                    intentRecieved.getStringExtra("Medical_Name"+i));

                            if ( i == 0 )
                            {
                                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                                    doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, divisionImageView1, tImage);
                                } else {
                                    doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().execute(divisionImageView1, tImage);
                                }

                            }else if ( i == 1 ) {
                                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                                    doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, divisionImageView2, tImage);
                                } else {
                                    doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().execute(divisionImageView2, tImage);
                                }

                            }else if ( i == 2 ) {
                                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                                    doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, divisionImageView3, tImage);
                                } else {
                                    doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().execute(divisionImageView3, tImage);
                                }

                            }else if ( i == 3 ) {
                                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                                    doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, divisionImageView4, tImage);
                                } else {
                                    doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().execute(divisionImageView4, tImage);
                                }
                            }
                        }
                    }

                }else if ( mOpenFalg == AppCommonClass.kFLAG_DIVISIONIMAGEVIEWER_DIVISION_NON )
                {
                    if ( intentRecieved.getBooleanExtra("InitImageSelected", false)) {
                        // Single mode loads only image 0, into pane 1.
                        for ( int i = 0; i <= intentRecieved.getIntExtra("InitImageIndex", 10); i++) {
                            Image tImage = new Image(
                                    intentRecieved.getStringExtra("InitCachedPath"+i),
                                    intentRecieved.getStringExtra("InitFileDate"+i),
                                    intentRecieved.getStringExtra("InitFileName"+i),
                                    intentRecieved.getStringExtra("InitFileExt"+i),
                                    intentRecieved.getStringExtra("InitSaveType"+i),
                                    intentRecieved.getStringExtra("InitOption"+i),
                                    intentRecieved.getStringExtra("InitToothNo"+i),
                                    intentRecieved.getStringExtra("InitThumbnailPath"+i),
                                    intentRecieved.getStringExtra("InitMedicalPath"+i),
                                    intentRecieved.getStringExtra("Thumbnail_Name"+i),
                                    intentRecieved.getStringExtra("Medical_Name"+i));

                            if ( i == 0 )
                            {
                                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                                    doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, divisionImageView1, tImage);
                                } else {
                                    doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().execute(divisionImageView1, tImage);
                                }
                            }
                        }
                    }
                }

                // Cleared only here, so the Intent images load once and later focus changes no
                // longer reset the layout.
                mIsOnCreate = false;
            }

            super.onPostExecute(result);

        }

        /**
         * Cancelling dismisses progressDialog when it exists.
         */
        @Override
        protected void onCancelled() {
            if ( progressDialog != null ) {
                progressDialog.dismiss();
            }

            super.onCancelled();
        }

    }

    /**
     * Loads one image into one pane: params[0] is the target view and params[1] is the Image. The
     * target is resolved by view id to one of the four pane fields, getImageBitmap fetches the
     * bitmap off the main thread, and onPostExecute puts it on the pane.
     */
    private class DoComplecatedJob extends AsyncTask<Object, Void, Bitmap> {

        /**
         * Image and pane for this task; doInBackground sets them and onPostExecute uses them
         * again.
         */
        Image mAtImage;
        DivisionImageView mAtImageView;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Object... params) {

            // Because the target is mapped by id, the pane fields are used directly, whether the
            // call came from the drop listener or from DoComplecatedJob2.
            if ( params != null && params.length > 0 ) {
                if (((View)params[0]).getId() == R.id.DivisionImageView_DivisionImage1) {
                    mAtImageView = divisionImageView1;
                } else if (((View)params[0]).getId() == R.id.DivisionImageView_DivisionImage2) {
                    mAtImageView = divisionImageView2;
                } else if (((View)params[0]).getId() == R.id.DivisionImageView_DivisionImage3) {
                    mAtImageView = divisionImageView3;
                } else if (((View)params[0]).getId() == R.id.DivisionImageView_DivisionImage4) {
                    mAtImageView = divisionImageView4;
                }
            }

            if ( params != null && params.length > 1 ) {
                mAtImage = (Image) params[1];

                // The save type is set to Medical before the Image is attached to the pane.
                mAtImage.setSaveType("Medical");
                mAtImageView.setImage(mAtImage);
            }

            return getImageBitmap(mAtImage);
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // A null result from a failed download still reaches setImageBitmap, and setText then
            // updates the pane's label.
            if ( mAtImageView != null ) {
                mAtImageView.setImageBitmap(result);
                mAtImageView.setText();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            if ( progressDialog != null ) {
                progressDialog.dismiss();
            }

            super.onCancelled();
        }

    }

    /**
     * Fetches a saved counsel image by file name with getImageBitmapAlbum and shows it in the
     * read-only view.
     */
    private class DoComplecatedJob3 extends AsyncTask<Object, Void, Bitmap> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Object... params) {

            // params[0] is the counsel image file name passed by didSelectedCounsel.
            return  getImageBitmapAlbum(params[0].toString());
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            divisionImageView_Counsel.setImageBitmap(result);
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            if ( progressDialog != null ) {
                progressDialog.dismiss();
            }

            super.onCancelled();
        }

    }

    /**
     * Gets the bitmap for a chart image. When FTP download is off and the image version is not the
     * one that always uses FTP, it loads from the web server through Glide. Otherwise it downloads
     * into the local cache over FTP and decodes the cached file at reduced size. Every failure
     * returns null. It blocks on network I/O, so it is called only from doInBackground.
     */
    private Bitmap getImageBitmap(Image atImage)
    {
        FtpClientMgr ftpClientMgr = new FtpClientMgr();

        // Default account strings for the FTP branch; one image version replaces them below.
        String strId ="<FTP_USER>";
        String strPwd ="<FTP_PASSWORD>";


        if ( !appCommonClass.useFTPImageDownload && appCommonClass.isVersionImage != AppCommonClass.kVersionImageRamy ) {

            String strServerURL = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT;
            String strImgURL;

            // In this image version the server keeps a reduced copy whose name ends in _8 under
            // /ImageData, and the _8 URL is tried first.
            if (appCommonClass.isVersionImage == AppCommonClass.kVersionImageDentian) {
                strImgURL = strServerURL + "/ImageData" + atImage.getFtpDirectoryPath(appCommonClass.isVersionImage) +
                        atImage.getName(appCommonClass.isVersionImage) + "_8." + atImage.getExt();

                // _8 이미지를 가져오지 못하면 원본 이미지 주소 사용
                try {
                    // This load only tests whether the _8 URL can be fetched; the bitmap is loaded
                    // again below from whichever URL is kept. A failure switches to the same path
                    // without _8.
                    Glide.with(mContext).load(strImgURL).asBitmap().into(-1,-1).get();
                } catch (ExecutionException e) {
                    strImgURL = strServerURL + "/ImageData" + atImage.getFtpDirectoryPath(appCommonClass.isVersionImage) +
                            atImage.getName(appCommonClass.isVersionImage) + "." + atImage.getExt();
                } catch (InterruptedException e) {
                    strImgURL = strServerURL + "/ImageData" + atImage.getFtpDirectoryPath(appCommonClass.isVersionImage) +
                            atImage.getName(appCommonClass.isVersionImage) + "." + atImage.getExt();
                }
            } else if (appCommonClass.isVersionImage == AppCommonClass.kVersionImageGenoray) {
                // These two versions use the Image's directory path without the /ImageData prefix;
                // any other version uses /ImageData2.
                strImgURL = strServerURL + atImage.getFtpDirectoryPath(appCommonClass.isVersionImage) +
                        atImage.getName(appCommonClass.isVersionImage) + "." + atImage.getExt();
            } else if (appCommonClass.isVersionImage == AppCommonClass.kVersionImageCDX) {
                strImgURL = strServerURL + atImage.getFtpDirectoryPath(appCommonClass.isVersionImage) +
                        atImage.getName(appCommonClass.isVersionImage) + "." + atImage.getExt();
            } else {
                strImgURL = strServerURL + "/ImageData2" + atImage.getFtpDirectoryPath(appCommonClass.isVersionImage) +
                        atImage.getName(appCommonClass.isVersionImage) + "." + atImage.getExt();
            }

            // FutureTarget.get blocks until Glide finishes or fails, and either exception maps to
            // null.
            try {
                return Glide.with(mContext).load(strImgURL).asBitmap().into(-1,-1).get();
            } catch (ExecutionException e) {
                return null;
            } catch (InterruptedException e) {
                return null;
            }
        }

        String serverURL = "";
        int serverPort = 0;

        // Chooses the FTP server and port for each image version. Every branch after the first
        // uses the same alternate server address, and only one of them pairs it with its own port
        // field and replacement account strings.
        if (appCommonClass.isVersionImage == AppCommonClass.kVersionImageDentian) {
            serverURL = appCommonClass.imageServer_IP;
            serverPort = Integer.valueOf(appCommonClass.imageServer_PORT);
        } else if ( appCommonClass.isVersionImage == AppCommonClass.kVersionImageRamy )
        {
            serverURL = appCommonClass.easydentImageServer_IP;
            serverPort = Integer.valueOf(appCommonClass.easydentImageServer_PORT);

            strId ="<EASYDENT_FTP_USER>";
            strPwd ="<EASYDENT_FTP_PASSWORD>";

        }else if (appCommonClass.isVersionImage == AppCommonClass.kVersionImageGenoray) {
            serverURL = appCommonClass.easydentImageServer_IP;
            serverPort = Integer.valueOf(appCommonClass.imageServer_PORT);

        }else if (appCommonClass.isVersionImage == AppCommonClass.kVersionImageCDX) {
            serverURL = appCommonClass.easydentImageServer_IP;
            serverPort = Integer.valueOf(appCommonClass.imageServer_PORT);
        } else {
            serverURL = appCommonClass.easydentImageServer_IP;
            serverPort = Integer.valueOf(appCommonClass.imageServer_PORT);
        }

        // The file is cached under the Image's cache directory with its full name. The _8 copy is
        // also stored under that name, so decodeFile always reads fullFileName.
        String fileDir = atImage.getImageCachedPath(appCommonClass.isVersionImage);
        String imgName = atImage.getName(appCommonClass.isVersionImage) + "." + atImage.getExt();
        String averImgName = atImage.getName(appCommonClass.isVersionImage) + "_8." + atImage.getExt();

        String fullFileName = (fileDir + imgName);

        File file = new File(fullFileName);

        // connect, then login; each failure logs and returns null, and a failed login also
        // disconnects.
        if (ftpClientMgr.connect(serverURL, serverPort)) {
            if (ftpClientMgr.login(strId, strPwd)) {

                ftpClientMgr.setConnectMode(1);
                ftpClientMgr.cd(atImage.getFtpDirectoryPath(appCommonClass.isVersionImage));
                // A null listing ends the attempt with null after logging out.
                FTPFile[] flist = ftpClientMgr.list();

                if (flist == null) {
                    ftpClientMgr.logout();
                    ftpClientMgr.disconnect();
                    return null;
                }
                boolean fileChk = false;

                // _8 이미지가 있으면 크기가 다를 때만 받아서 원본 이름으로 저장
                for (int i = 0; i < flist.length; i++) {

                    // Names are compared case-insensitively by upper-casing both sides.
                    if (flist[i].getName().toUpperCase().equals(averImgName.toUpperCase()) ) {

                        // file.length() is 0 when nothing is cached, so a missing file counts as
                        // changed unless the remote size is also 0. Because the _8 copy is renamed
                        // to the original name, a later call finds equal sizes and skips the
                        // download.
                        if (flist[i].getSize() != file.length()) {

                            // The _8 copy is downloaded into fileDir and then renamed onto the
                            // original name.
                            if (ftpClientMgr.get(fileDir, averImgName, FtpClientMgr.BINARY_FILE_TYPE)) {
                                File imageFile = new File(fileDir + averImgName);

                                imageFile.renameTo(file);
                                imageFile.delete();

                                fileChk = true;

                                break;
                            }

                            // A failed _8 download ends the method with null; the original file is
                            // not tried.
                            ftpClientMgr.logout();
                            ftpClientMgr.disconnect();
                            return null;
                        } else {
                            // The sizes match, so the cached copy is reused and fileChk is set;
                            // the original name is then not fetched.
                            Log.d("FtpDownLoader", "File is DownLoaded!!");

                            fileChk = true;
                        }
                    }
                }
                // No _8 copy was downloaded or reused, so the full-size file is downloaded if the
                // listing contains it. If it is absent, nothing is downloaded and the decode below
                // works on whatever is cached.
                if (fileChk == false) {
                    for (int i = 0; i < flist.length; i++) {

                        if (flist[i].getName().toUpperCase().equals(imgName.toUpperCase()))        //다운로드할 항목이 있으면
                        {
                            if (!ftpClientMgr.get(fileDir, imgName, FtpClientMgr.BINARY_FILE_TYPE)) {
                                ftpClientMgr.logout();
                                ftpClientMgr.disconnect();
                                return null;
                            }
                            break;
                        }
                    }
                }

                // On the success path the session ends here, and the decode reads only the local
                // file.
                ftpClientMgr.logout();
                ftpClientMgr.disconnect();

                BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                Bitmap bitmap = null;
                try {
                    // inSampleSize 2 halves both dimensions: a 2000x1500 image decodes to
                    // 1000x750, a quarter of the pixels.
                    bfOptions.inSampleSize = 2;
                    bitmap = BitmapFactory.decodeFile(fullFileName, bfOptions);
                    Log.d("FtpDownLoader", "Return Bitmap OK !!");
                } catch (OutOfMemoryError ofme) {
                    Log.d("FtpDownLoader", "Out of Memory !!");
                    // On OutOfMemoryError the decode is retried at 4, which gives 500x375 for the
                    // same image; a second failure returns null.
                    bfOptions.inSampleSize = 4;
                    try {
                        bitmap = BitmapFactory.decodeFile(fullFileName, bfOptions);
                        Log.d("FtpDownLoader", "Return Bitmap OK !!");
                    } catch (OutOfMemoryError ofme2) {
                        return null;
                    }
                }

                return bitmap;
            } else {

                Log.d("FtpDownLoader", "FTP Login Failed!!");

                ftpClientMgr.disconnect();

                return null;
            }
        } else {

            Log.d("FtpDownLoader", "FTP Connect Failed!!");

            return null;
        }
    }

    /**
     * Fetches a saved counsel image by file name. With FTP download on, it downloads the file into
     * a date folder in the cache and decodes it; otherwise it loads the same relative path from
     * the web server through Glide. It returns null on any reported failure. fileName must have at
     * least 8 characters, because the first eight form the folder path.
     */
    private Bitmap getImageBitmapAlbum(String fileName)
    {
        FtpClientMgr ftpClientMgr = new FtpClientMgr();

        if ( appCommonClass.useFTPImageDownload ) {

            String serverURL = appCommonClass.imageServer_IP;

            File cacheDir;
            // Uses the external cache when the SD card is mounted and the internal cache
            // otherwise.
            if (AppCommonClass.isSDCardMounted()) {
                cacheDir = mContext.getExternalCacheDir();
            } else {
                cacheDir = mContext.getCacheDir();
            }
            String fileDir = cacheDir.getAbsolutePath();

            // The first eight characters become three folders: a name starting ABCDEFGH gives
            // ABCD/EF/GH/, the same layout that getFtpDirectoryPath builds.
            String folder = (fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8)+"/");

            fileDir = fileDir + "/" + folder;

            String fullFileName = (fileDir + fileName);

            // Uses the image server address and port from the application object with the fixed
            // account strings.
            if (ftpClientMgr.connect(serverURL, Integer.valueOf(appCommonClass.imageServer_PORT))) {
                if (ftpClientMgr.login("<FTP_USER>", "<FTP_PASSWORD>")) {

                    ftpClientMgr.setConnectMode(1);
                    // The remote file is read from /Album/ plus the date folders.
                    ftpClientMgr.cd("/Album/" + folder);

                    if (!ftpClientMgr.get(fileDir, fileName, FtpClientMgr.BINARY_FILE_TYPE)) {
                        ftpClientMgr.logout();
                        ftpClientMgr.disconnect();
                        return null;
                    }

                    Log.d("FtpDownLoader", "File is DownLoaded!!");

                    ftpClientMgr.logout();
                    ftpClientMgr.disconnect();

                    BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                    Bitmap bitmap = null;
                    try {
                        // The file is decoded at full size first and at half size if memory runs
                        // out; a second failure returns null.
                        bfOptions.inSampleSize = 1;
                        bitmap = BitmapFactory.decodeFile(fullFileName, bfOptions);
                        Log.d("FtpDownLoader", "Return Bitmap OK !!");
                    } catch (OutOfMemoryError ofme) {
                        Log.d("FtpDownLoader", "Out of Memory !!");
                        bfOptions.inSampleSize = 2;
                        try {
                            bitmap = BitmapFactory.decodeFile(fullFileName, bfOptions);
                            Log.d("FtpDownLoader", "Return Bitmap OK !!");
                        } catch (OutOfMemoryError ofme2) {
                            return null;
                        }
                    }

                    return bitmap;
                } else {

                    Log.d("FtpDownLoader", "FTP Login Failed!!");

                    ftpClientMgr.disconnect();

                    return null;
                }
            } else {

                Log.d("FtpDownLoader", "FTP Connect Failed!!");

                return null;
            }
        }else {
            // The HTTP path mirrors the FTP layout: /ImageData/Album/ABCD/EF/GH/fileName on the
            // web server.
            String strImgURL = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData" +
                    "/Album/"+fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8)+ "/" +fileName;

            Bitmap bitmap = null;

            try {
                // Blocking Glide load; failures are logged with the URL and return null.
                bitmap = Glide.with(mContext).load(strImgURL).asBitmap().into(-1,-1).get();
            } catch (ExecutionException e) {
                            Log.w("Album download", "I/O error while retrieving bitmap from " + strImgURL, e);
                            return null;
            } catch (InterruptedException e) {
                            Log.w("Album download", "I/O error while retrieving bitmap from " + strImgURL, e);
                            return null;
            }

            return bitmap;
        }
    }

    /**
     * fileName must be at least 8 characters long or substring throws. With strParentPath /Album/
     * and a name starting ABCDEFGH, the result is /Album/ABCD/EF/GH/.
     */
    public String getFtpDirectoryPath(String fileName, String strParentPath) {
        // 파일명 앞 8자리(년월일)로 FTP 경로 구성 abcd/ef/gh
        return (strParentPath + fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/");
    }

    /**
     * A name is a 17-digit timestamp in yyyyMMddHHmmssSSS form, followed by the chart id and the
     * patient name, as in <stamp>_CHART_NAME. getFtpDirectoryPath turns the leading date digits
     * into folders.
     */
    public String getImageFileName() {
        String currentTime = "" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(System.currentTimeMillis());
        currentTime += "_" + strChartID;
        currentTime += "_" + strPatientName;
        return currentTime;
    }

    /**
     * Writes a bitmap to the cache and uploads it by FTP into the date folder of a new file name.
     * It returns that name with sufixName and .jpg appended, or null on failure. When FTP download
     * is off it only returns the name, and the bitmap bytes travel in the later POST instead.
     */
    public String uploadFtpImage(String sufixName, String strParentPath, Bitmap inputBitmap) {

        FtpClientMgr ftpClientMgr = new FtpClientMgr();

        String strFileName = null;

        // A null suffix is treated as empty.
        if (sufixName == null)
            sufixName = "";

        if (inputBitmap == null) {

            return null;
        }

        strFileName = getImageFileName();

        // Without FTP the name is still needed for the database record, so it is returned without
        // writing anything.
        if (appCommonClass.useFTPImageDownload == false) {
            return strFileName + sufixName + ".jpg";
        }

        String strSaveDir = "";
        String strFilePath = "";

        if (AppCommonClass.isSDCardMounted()) {
            strSaveDir = mContext.getExternalCacheDir() + "/";
            strFilePath = mContext.getExternalCacheDir() + "/" + strFileName + sufixName + ".jpg";
        } else {
            strSaveDir = mContext.getCacheDir() + "/";
            strFilePath = mContext.getCacheDir() + "/" + strFileName + sufixName + ".jpg";
        }

        try {
            // compress writes PNG data, and PNG ignores the quality argument of 100. Any file
            // error returns null before any upload.
            FileOutputStream fos = new FileOutputStream(strFilePath);

            inputBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving");
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving");
            return null;
        }

        // With useRansomwareDllSave set, the file is also passed to uploadFileFtpRansomwareDll
        // with an /Album/ date path, whatever strParentPath is.
        if (appCommonClass.useRansomwareDllSave) {
            appCommonClass.uploadFileFtpRansomwareDll(appCommonClass
                    , strSaveDir
                    , getFtpDirectoryPath(strFileName, "/Album/")
                    , strFileName + sufixName + ".jpg"
            );
        }

        if (ftpClientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
            if (ftpClientMgr.login("<FTP_USER>", "<FTP_PASSWORD>")) {
                ftpClientMgr.setConnectMode(1);

                // The target folder is the parent path plus the date folders of this file's name,
                // and the result of put decides success.
                ftpClientMgr.cd(getFtpDirectoryPath(strFileName, strParentPath));

                if (false == ftpClientMgr.put(strSaveDir, strFileName + sufixName + ".jpg", FtpClientMgr.BINARY_FILE_TYPE, 1)) {
                    Log.d("FtpUpLoad", "File UpLoad Failed!!");
                    ftpClientMgr.logout();
                    ftpClientMgr.disconnect();
                    return null;
                }

                ftpClientMgr.logout();
                ftpClientMgr.disconnect();

            } else {

                Log.d("FtpDownLoader", "FTP Login Failed!!");

                ftpClientMgr.disconnect();

                return null;
            }
        } else {

            Log.d("FtpDownLoader", "FTP Connect Failed!!");

            return null;
        }

        // Example with sufixName _Counsel: <stamp>_CHART_NAME_Counsel.jpg.
        return strFileName + sufixName + ".jpg";
    }

    /**
     * Captures each of the four panes, writes the captures to the cache under four names ending _1
     * to _4, and uploads them in order in one FTP session. It returns the four names, or null as
     * soon as any write, connect, login or put fails.
     */
    public String[] uploadFtpImageCanvas(String sufixName, String strParentPath) {

        String[] strFileNames = new String[4];

        FtpClientMgr ftpClientMgr = new FtpClientMgr();

        String strFileName1 = null;
        String strFileName2 = null;
        String strFileName3 = null;
        String strFileName4 = null;


        // getImageFileName reads the clock on each call, so the four names can differ in their
        // timestamp digits; the remote folder is taken from the first name only.
        strFileName1 = getImageFileName() + "_" + sufixName+ "_1.jpg";
        strFileName2 = getImageFileName() + "_" + sufixName+ "_2.jpg";
        strFileName3 = getImageFileName() + "_" + sufixName+ "_3.jpg";
        strFileName4 = getImageFileName() + "_" + sufixName+ "_4.jpg";

        String strSaveDir = "";

        if (AppCommonClass.isSDCardMounted()) {
            strSaveDir = mContext.getExternalCacheDir() + "/";
        } else {
            strSaveDir = mContext.getCacheDir() + "/";
        }

        try {
            // Each capture is compressed to its file and recycled right after, so only one capture
            // is held at a time.
            FileOutputStream fos = new FileOutputStream(strSaveDir + strFileName1);

            Bitmap inputbitmap = divisionImageView1.getCaptureCurrentView(true);

            inputbitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            inputbitmap.recycle();
            fos.close();

            fos = new FileOutputStream(strSaveDir + strFileName2);

            inputbitmap = divisionImageView2.getCaptureCurrentView(true);
            inputbitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            inputbitmap.recycle();
            fos.close();

            fos = new FileOutputStream(strSaveDir + strFileName3);

            inputbitmap = divisionImageView3.getCaptureCurrentView(true);
            inputbitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            inputbitmap.recycle();
            fos.close();

            fos = new FileOutputStream(strSaveDir + strFileName4);

            inputbitmap = divisionImageView4.getCaptureCurrentView(true);
            inputbitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            inputbitmap.recycle();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();

            return null;
        } catch (IOException e2) {
            e2.printStackTrace();

            return null;
        }

        if (ftpClientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
            if (ftpClientMgr.login("<FTP_USER>", "<FTP_PASSWORD>")) {
                ftpClientMgr.setConnectMode(1);

                ftpClientMgr.cd(getFtpDirectoryPath(strFileName1, strParentPath));

                // Each name is stored in the result only after its put succeeds. A failure logs
                // out and returns null, discarding any names already stored.
                if (!ftpClientMgr.put(strSaveDir, strFileName1, FtpClientMgr.BINARY_FILE_TYPE, 1)) {
                    Log.d("FtpUpLoad", "File UpLoad Failed!!");
                    ftpClientMgr.logout();
                    ftpClientMgr.disconnect();

                    return null;
                } else {

                    strFileNames[0] = strFileName1;
                }

                if (!ftpClientMgr.put(strSaveDir, strFileName2, FtpClientMgr.BINARY_FILE_TYPE, 1)) {
                    Log.d("FtpUpLoad", "File UpLoad Failed!!");
                    ftpClientMgr.logout();
                    ftpClientMgr.disconnect();

                    return null;
                } else {

                    strFileNames[1] = strFileName2;
                }

                if (!ftpClientMgr.put(strSaveDir, strFileName3, FtpClientMgr.BINARY_FILE_TYPE, 1)) {
                    Log.d("FtpUpLoad", "File UpLoad Failed!!");
                    ftpClientMgr.logout();
                    ftpClientMgr.disconnect();

                    return null;
                } else {

                    strFileNames[2] = strFileName3;
                }

                if (!ftpClientMgr.put(strSaveDir, strFileName4, FtpClientMgr.BINARY_FILE_TYPE, 1)) {
                    Log.d("FtpUpLoad", "File UpLoad Failed!!");
                    ftpClientMgr.logout();
                    ftpClientMgr.disconnect();

                    return null;
                } else {

                    strFileNames[3] = strFileName4;
                }

                ftpClientMgr.logout();
                ftpClientMgr.disconnect();

            } else {

                Log.d("FtpDownLoader", "FTP Login Failed!!");

                ftpClientMgr.disconnect();

                return null;
            }
        } else {

            Log.d("FtpDownLoader", "FTP Connect Failed!!");

            return null;
        }

        return strFileNames;
    }

    /**
     * Builds four names ending _1.ams to _4.ams and uploads files of those names from the cache
     * directory in one FTP session, with the same return rules as uploadFtpImageCanvas.
     */
    public String[] uploadFtpAnnotation(String sufixName, String strParentPath) {

        String[] strFileNames = new String[4];

        FtpClientMgr ftpClientMgr = new FtpClientMgr();

        String strFileName1 = null;
        String strFileName2 = null;
        String strFileName3 = null;
        String strFileName4 = null;


        strFileName1 = getImageFileName() + "_" + sufixName + "_1.ams";
        strFileName2 = getImageFileName() + "_" + sufixName + "_2.ams";
        strFileName3 = getImageFileName() + "_" + sufixName + "_3.ams";
        strFileName4 = getImageFileName() + "_" + sufixName + "_4.ams";

        String strSaveDir = "";

        if (AppCommonClass.isSDCardMounted()) {
            strSaveDir = mContext.getExternalCacheDir() + "/";
        } else {
            strSaveDir = mContext.getCacheDir() + "/";
        }



        if (ftpClientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
            if (ftpClientMgr.login("<FTP_USER>", "<FTP_PASSWORD>")) {
                ftpClientMgr.setConnectMode(1);

                // The folder comes from the date digits of the first name, as in
                // uploadFtpImageCanvas.
                ftpClientMgr.cd(getFtpDirectoryPath(strFileName1, strParentPath));

                if (!ftpClientMgr.put(strSaveDir, strFileName1, FtpClientMgr.BINARY_FILE_TYPE, 1)) {
                    Log.d("FtpUpLoad", "File UpLoad Failed!!");
                    ftpClientMgr.logout();
                    ftpClientMgr.disconnect();

                    return null;
                } else {

                    strFileNames[0] = strFileName1;
                }

                if (!ftpClientMgr.put(strSaveDir, strFileName2, FtpClientMgr.BINARY_FILE_TYPE, 1)) {
                    Log.d("FtpUpLoad", "File UpLoad Failed!!");
                    ftpClientMgr.logout();
                    ftpClientMgr.disconnect();

                    return null;
                } else {

                    strFileNames[1] = strFileName2;
                }

                if (!ftpClientMgr.put(strSaveDir, strFileName3, FtpClientMgr.BINARY_FILE_TYPE, 1)) {
                    Log.d("FtpUpLoad", "File UpLoad Failed!!");
                    ftpClientMgr.logout();
                    ftpClientMgr.disconnect();

                    return null;
                } else {

                    strFileNames[2] = strFileName3;
                }

                if (!ftpClientMgr.put(strSaveDir, strFileName4, FtpClientMgr.BINARY_FILE_TYPE, 1)) {
                    Log.d("FtpUpLoad", "File UpLoad Failed!!");
                    ftpClientMgr.logout();
                    ftpClientMgr.disconnect();

                    return null;
                } else {

                    strFileNames[3] = strFileName4;
                }

                ftpClientMgr.logout();
                ftpClientMgr.disconnect();

            } else {

                Log.d("FtpDownLoader", "FTP Login Failed!!");

                ftpClientMgr.disconnect();

                return null;
            }
        } else {

            Log.d("FtpDownLoader", "FTP Connect Failed!!");

            return null;
        }

        return strFileNames;
    }

    /**
     * DivisionImageViewInterface 이벤트 처리
     * @param focusedImageView
     */
    @Override
    public void focusedView(DivisionImageView focusedImageView)
    {
        // Called by a pane when it gains focus; later tool, undo and insert actions use this pane.
        mFocusedDivisionImageView = focusedImageView;

        mUndoBtn.setEnabled(mFocusedDivisionImageView.isUndoable());
        mRedoBtn.setEnabled(mFocusedDivisionImageView.isRedoable());
    }

    /**
     * 상담저장
     * @param data
     * @param atBitmap
     */
    @Override
    public void insertDivisionImageDatas(String data, Bitmap atBitmap){
        // Saves a new counsel from the merged bitmap: it uploads the image, then POSTs a database
        // record. The outcome is left in mSaveErrorMessage for SaveThread, and a null bitmap
        // returns before that field is reset.
        if ( atBitmap == null ) {
            return;
        }

        mSaveErrorMessage = null;
        String strFilename = null;

        // The upload comes first, because the returned name is the file name stored in the record;
        // it goes to /Album/ with the suffix _Counsel.
        strFilename = uploadFtpImage("_Counsel", "/Album/", atBitmap);

        if ( strFilename == null ) {
            mSaveErrorMessage = "FTP File 저장 실패. Counsel 이미지 저장에 실패했습니다.  [ insertDivisionImageDatas ]";
            return;
        }

        try {

            JSONObject localJSONObject = null;

            MultipartParams multipartParams = new MultipartParams();
            String requestURL =	appCommonClass.getRealURL("RequestPage.aspx");
            // The insert uses request TxDivisionCounselInsertPaint with tag A1 when the image went
            // by FTP, or tag A10 with the bitmap bytes attached as preData when it did not.
            multipartParams.addMultipartContent("request", "TxDivisionCounselInsertPaint");
            multipartParams.addMultipartContent("requesttype", "json");

            if ( appCommonClass.useFTPImageDownload == true ) {
                multipartParams.addMultipartContent("tag", "A1");
            } else {
                multipartParams.addMultipartContent("tag", "A10");
                multipartParams.addMultipartContent("preData", ConvertUtilClass.getByteArray(atBitmap));
            }

            // Record fields: patient, logged-in user, treating doctor, assistant, the title from
            // the save dialog and the uploaded file name.
            multipartParams.addMultipartContent("patientid", patientid);
            multipartParams.addMultipartContent("userid", appCommonClass.currentDoctorID);

            multipartParams.addMultipartContent("doctorid", mTreatDoctor.getCode());
            multipartParams.addMultipartContent("assistid", mAssist.getCode());
            multipartParams.addMultipartContent("counseltitle", mCounselTitle);

            multipartParams.addMultipartContent("filename", strFilename);

            // Blocking multipart POST; the response stream is read into a string.
            java.io.InputStream responseStream = MultipartPost.executeMultipartPost(multipartParams, requestURL);
            String jsonString = ConvertUtilClass.getString(responseStream);

            if (jsonString == "") {
                //Json에 데이터가 Null 인경우
                mSaveErrorMessage = "DB 저장 실패. Json 데이터가 null 값입니다. [ insertPainDatas ]";
                return;
            }

            localJSONObject = new JSONObject(jsonString);

            // The server reports success in Result, and when it is false its Message becomes the
            // error text.
            if (!localJSONObject.getBoolean("Result")) { // result=false 일때
                mSaveErrorMessage = localJSONObject.getString("Message");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Exceptions, including JSON parse failures, become error text instead of propagating,
            // so SaveThread still sends a result message.
            mSaveErrorMessage = "Try Catch Error. [ updatePainDatas ] UnsupportedEncodingException :  " + e.getMessage();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            mSaveErrorMessage = "Try Catch Error. [ updatePainDatas ] Exception :  " + e.getMessage();
            return;
        }
    }

    @Override
    public void updateDivisionImageDatas(String data, Bitmap atBitmap, String masterKey){
        if ( atBitmap == null ) {
            return;
        }

        mSaveErrorMessage = null;
    }

    /**
     * Deletes the counsel currently shown. It runs on DeleteThread and reports only through
     * mSaveErrorMessage.
     */
    public void deleteCounselDatas(){

        mSaveErrorMessage = null;

        // strMasterKey exists only after didSelectedCounsel, so a delete without a selected
        // counsel fails with an error message instead of sending a request.
        if ( strMasterKey == null || strMasterKey.equals("") ) {
            mSaveErrorMessage = "삭제하려는 상담 MasterKey가 null 입니다. 상담데이터를 삭제할 수 없습니다. [ deleteCounselDatas ]";
            return;
        }

        try {

            JSONObject localJSONObject = null;

            MultipartParams multipartParams = new MultipartParams();
            String requestURL =	appCommonClass.getRealURL("RequestPage.aspx");
            multipartParams.addMultipartContent("request", "TxDivisionCounselInsertPaint");
            multipartParams.addMultipartContent("requesttype", "json");

            // Tag D1 selects deletion under the same request name, and the record is identified by
            // masterkey rather than by patient.
            multipartParams.addMultipartContent("tag", "D1");

            multipartParams.addMultipartContent("userid", appCommonClass.currentDoctorID);

            multipartParams.addMultipartContent("doctorid", mTreatDoctor.getCode());
            multipartParams.addMultipartContent("assistid", mAssist.getCode());

            multipartParams.addMultipartContent("masterkey", strMasterKey);

            java.io.InputStream responseStream = MultipartPost.executeMultipartPost(multipartParams, requestURL);
            String jsonString = ConvertUtilClass.getString(responseStream);

            if (jsonString == "") {
                //Json에 데이터가 Null 인경우
                mSaveErrorMessage = "DB 삭제 실패. Json 데이터가 null 값입니다. [ deleteCounselDatas ]";
                return;
            }

            // Same Result/Message handling as the insert path.
            localJSONObject = new JSONObject(jsonString);

            if (!localJSONObject.getBoolean("Result")) { // result=false 일때
                mSaveErrorMessage = localJSONObject.getString("Message");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            mSaveErrorMessage = "Try Catch Error. [ deleteCounselDatas ] UnsupportedEncodingException :  " + e.getMessage();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            mSaveErrorMessage = "Try Catch Error. [ deleteCounselDatas ] Exception :  " + e.getMessage();
            return;
        }

    }

    /*
     * 선택한 이미지를 포커스된 분할 뷰에 객체로 삽입
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles both insert sources. resultCode is not checked; a null Intent or a null Uri
        // returns early.
        if ( requestCode == REQUEST_CODE_INSERT_IMAGE_OBJECT && data != null ) {
            Uri subsidiary_uri = null;
            Bitmap inputBitmap = null;

            subsidiary_uri = data.getData();

            if (subsidiary_uri == null) {
                return;
            }

            try {
                // Reads the full image through the content resolver; a read error returns without
                // inserting anything.
                inputBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), subsidiary_uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // The picture is added to whichever drawing view the focused pane has; the plain
            // drawing view places it at 10,10.
            if ( mFocusedDivisionImageView.mSPenDrawingView != null ) {
                mFocusedDivisionImageView.mSPenDrawingView.setAddObjectImage(inputBitmap);
            }

            if ( mFocusedDivisionImageView.mPenDrawingView != null ) {
                mFocusedDivisionImageView.mPenDrawingView.addImage(inputBitmap, 10, 10);
            }
        }

        // super runs for every request code, including those ignored here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 녹음 버튼에 상태 변경
     */
    private void checkAudioRecState() {
        // With recording turned off on the application object, both recorder controls are hidden.
        if ( !appCommonClass.isUseAudioRec ) {
            btn_Rec.setVisibility(View.GONE);
            txtView_RecTime.setVisibility(View.GONE);
            return;
        }

        btn_Rec.setVisibility(View.VISIBLE);
        txtView_RecTime.setVisibility(View.VISIBLE);

        // While recording, the button shows the stop selector and the recorder receives
        // txtView_RecTime so it can write the elapsed time there.
        if ( appCommonClass.isRecording() ) {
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

    /**
     * 녹음 시작
      */
    private void startAudioRecorder() {
        // The recorder is created lazily on the application object so it survives this activity;
        // nothing happens if a recording is already running.
        if ( !appCommonClass.isRecording() ) {
            if ( appCommonClass.audioRecorder == null) {
                appCommonClass.audioRecorder = new AudioRecorder(mContext);
            }
            appCommonClass.audioRecorder.StartRec();
            txtView_RecTime.setText("녹음중");
        }
    }

    /**
     * Builds one bitmap of the whole pane area and saves it. It signals what 1, draws the capture
     * of each visible pane at its position on a white RGB_565 canvas sized like
     * linLayout_ViewerMain, calls the insert or update method, and then signals 2 or 3 from
     * mSaveErrorMessage.
     */
    public class SaveThread implements Runnable{

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;

            saveHandler.sendMessage(msg);

            Bitmap imgBitmap = null;
            Bitmap mergeBitmap = null;
            Canvas canvas = null;

            // RGB_565 uses 2 bytes per pixel and no alpha, so a 1600x1000 area takes 3.2 MB.
            imgBitmap = Bitmap.createBitmap(linLayout_ViewerMain.getWidth(), linLayout_ViewerMain.getHeight(), Bitmap.Config.RGB_565);

            canvas =new Canvas(imgBitmap);
            canvas.drawColor(Color.WHITE);

            // The layout is read from visibility: pane 1 alone, full when pane 4 shows, vertical
            // when pane 3 shows, and horizontal otherwise. A null capture leaves its area white.
            if ( divisionImageView1.getVisibility() == View.VISIBLE
                    && divisionImageView2.getVisibility() == View.GONE
                    && divisionImageView3.getVisibility() == View.GONE )
            {
                //화면 1개인 경우
                mergeBitmap = divisionImageView1.getCaptureCurrentView(true);
                if ( mergeBitmap != null ) {
                    canvas.drawBitmap(mergeBitmap, 0, 0, null);
                }
            }else if ( divisionImageView4.getVisibility() == View.VISIBLE )
            {
                //풀화면 (상-좌, 상-우, 하-좌, 하-우)
                mergeBitmap = divisionImageView1.getCaptureCurrentView(true);
                if ( mergeBitmap != null ) {
                    canvas.drawBitmap(mergeBitmap, 0, 0, null);
                }
                // Pane positions follow the size of pane 1: with pane 1 at 400x300, pane 2 is
                // drawn at (400,0), pane 3 at (0,300) and pane 4 at (400,300).
                mergeBitmap = divisionImageView2.getCaptureCurrentView(true);
                if ( mergeBitmap != null ) {
                    canvas.drawBitmap(mergeBitmap, divisionImageView1.getWidth(), 0, null);
                }
                mergeBitmap = divisionImageView3.getCaptureCurrentView(true);
                if ( mergeBitmap != null ) {
                    canvas.drawBitmap(mergeBitmap, 0, divisionImageView1.getHeight(), null);
                }
                mergeBitmap = divisionImageView4.getCaptureCurrentView(true);
                if ( mergeBitmap != null ) {
                    canvas.drawBitmap(mergeBitmap, divisionImageView1.getWidth(), divisionImageView1.getHeight(), null);
                }
            }else if ( divisionImageView3.getVisibility() == View.VISIBLE )
            {
                //수직화면 (상, 하)
                mergeBitmap = divisionImageView1.getCaptureCurrentView(true);
                // Vertical: pane 3 is drawn below pane 1.
                if ( mergeBitmap != null ) {
                    canvas.drawBitmap(mergeBitmap, 0, 0, null);
                }
                mergeBitmap = divisionImageView3.getCaptureCurrentView(true);
                if ( mergeBitmap != null ) {
                    canvas.drawBitmap(mergeBitmap, 0, divisionImageView1.getHeight(), null);
                }
            }else
            {
                //수평화면 (좌, 우)
                mergeBitmap = divisionImageView1.getCaptureCurrentView(true);
                // Horizontal: pane 2 is drawn to the right of pane 1.
                if ( mergeBitmap != null ) {
                    canvas.drawBitmap(mergeBitmap, 0, 0, null);
                }
                mergeBitmap = divisionImageView2.getCaptureCurrentView(true);
                if ( mergeBitmap != null ) {
                    canvas.drawBitmap(mergeBitmap, divisionImageView1.getWidth(), 0, null);
                }
            }

            // bUpdateMode chooses between the update and insert callbacks; strMasterKey identifies
            // the record for an update.
            if ( bUpdateMode ){
                updateDivisionImageDatas(mTreatDoctor.getCode(), mergeBitmap, strMasterKey);
            }else
            {
                insertDivisionImageDatas(mTreatDoctor.getCode(), imgBitmap);
            }

            // If mSaveErrorMessage is null after the callback the result is what 2; any text gives
            // what 3, which shows that text.
            msg = new Message();
            if (mSaveErrorMessage == null ) {
                msg.what = 2;
            }else
            {
                msg.what = 3;
            }
            saveHandler.sendMessage(msg);
        }

    }

    /**
     * Runs deleteCounselDatas off the main thread between what 1 and a final what 2 or 3, in the
     * same way as SaveThread.
     */
    public class DeleteThread implements Runnable{

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;

            deleteHandler.sendMessage(msg);

            deleteCounselDatas();

            msg = new Message();
            if (mSaveErrorMessage == null ) {
                msg.what = 2;
            }else
            {
                msg.what = 3;
            }

            deleteHandler.sendMessage(msg);
        }
    }
}
