/*
 * Shows a patient's consent-form templates and previously signed forms, lets the user write on a
 * template in a PenDrawingView, and saves the result back to the server. Requests go out as
 * multipart POSTs to RequestPage.aspx through HttpThread, whose onPostExecute passes each reply to
 * the parser chosen by its request code; HttpThread2 and FtpThread fetch the background bitmap and
 * saved ink for the canvas and preview. The current selection lives in shared fields:
 * mSelectedSignedConsentFormImage (null for a fresh template), mCurrentSelectedImageKey,
 * mCurrentSelectedMasterKey and mInkData, which the download tasks fill and the save path reads.
 * Saving runs on SaveThread, which uploads images and ink by FTP or names them for a web upload,
 * posts an insert or an update, and signals saveHandler to show a progress dialog and later return
 * to the list.
 */
package kr.co.valnero.smartechart.Control.ConsentFormListControl;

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
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import kr.co.valnero.smartechart.Common.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Ftp.FtpClientMgr;
import kr.co.valnero.smartechart.Common.Info.ConsentForm;
import kr.co.valnero.smartechart.Common.Info.ConsentFormImage;
import kr.co.valnero.smartechart.Common.Info.CustomConsentForm;
import kr.co.valnero.smartechart.Common.Info.SaveFail;
import kr.co.valnero.smartechart.Common.Info.SignedConsentFormImage;
import kr.co.valnero.smartechart.Common.Recorder.AudioRecorder;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.CameraControl.CameraControl;
import kr.co.valnero.smartechart.Control.ConsentFormControl.ConsentFormControl;
import kr.co.valnero.smartechart.Control.ImageViewer.ImageViewer;
import kr.co.valnero.smartechart.Control.Pen.PenDrawingView;
import kr.co.valnero.smartechart.Control.PopoverDialog.QuickAction;
import kr.co.valnero.smartechart.Control.Spen.InsertObjectOnClickEventListener;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;
import kr.co.valnero.smartechart.Tx.Interface.SaveFailSelectedInderface;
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
 * Acts as the delegate for SaveFailView: didSelectedSaveFail receives a chosen failed save, and
 * dialogDismiss closes the QuickAction popover that hosts it.
 */
public class ConsentFormListControl extends Activity implements SaveFailSelectedInderface, QuickActionDialogInterface {
    /**
     * Set to this Activity in onCreate; each list adapter constructor also writes its context
     * argument here, which is this same Activity in every call shown.
     */
    private Context mContext;
    /**
     * Application object cast from getApplicationContext; it supplies the server addresses, the
     * logged-in doctor ID, the FTP/web mode flags and the shared audio recorder.
     */
    private AppCommonClass appCommonClass;

    /**
     * Holds both lists; it is hidden while the drawing canvas is active and shown again in list
     * mode by setFullScreanMode.
     */
    private LinearLayout linLayout_Main_ListView;
    private LinearLayout linLayout_Main_SCanvasView;

    private Button btn_Close;
    private Button btn_Delete;

    private Button btn_SaveFailList;
    private Button btn_Save;
    private Button btn_ConsentFormList;
    private Button btn_ConsentForm;
    private Button btn_Rec;
    private Button btn_PatientInfo;

    /**
     * Popover that holds the failed-save list; a new one is built on each tap of btn_SaveFailList
     * and released in dialogDismiss.
     */
    private QuickAction qa;

    private ListView lstView_ConsentFormList;
    private ListView lstView_InsertedDataList;
    private ImageView imgView_ConsentForm;
    /**
     * Drawing surface that holds the template background, the custom overlay fields and the user's
     * ink; its capture and draw data are what the save path uploads.
     */
    private PenDrawingView mSPenDrawingView;

    /**
     * Shows the recording status; while recording, the audio recorder is handed this view through
     * setRecordingTimeView.
     */
    private TextView txtView_RecTime;

    // 동의서 목록 변수
    private ConsentFormListRow mConsentFormListRow;

    /**
     * Created by saveHandler on message 1 and cancelled on message 2, so both messages must come
     * from the same save run.
     */
    private ProgressDialog prsSaveDialog;
    private Handler saveHandler;
    /**
     * Holds the running save so that onClickEvent_Save can ignore taps while it is still alive.
     */
    private Thread saveThread;

    /**
     * Intent that started this Activity; its extras seed the patient fields, and after a
     * successful save it is filled with the server's row and returned through setResult.
     */
    private Intent intentRecieved;

    /* 환자 정보관련 변수 */
    private String mPatientId;
    private String mDoctorId;
    private String mChartId;
    private String mPatientName;
    private String mTreatDoctorId;
    private String mAssistId;
    private String mCellPhone;
    private String mAddr;
    private String mTreatDoctorName;
    /* 환자 정보관련 변수 끝 */

    /* 개인정보동의서 구조 및 데이터 비즈니스 로직 관련 변수 */
    private ConsentForm mCurrentPatientConsentForm;
    /**
     * Template entries (image key and display name) from the Q2 reply; this list backs
     * ConsentFormListRow.
     */
    private ArrayList<ConsentFormImage> mConsentFormArrayList;                                                                      // 동의서 이미지 파일목록
    /**
     * Overlay fields from the optional Table1 of the Q2 reply; HttpThread2 places the fields whose
     * image key matches the selected template onto the canvas.
     */
    private ArrayList<CustomConsentForm> customConsentFormArrayList;
    /**
     * Signed-form rows from the Q1 reply; rebuilt on every successful Q1 reply and set to null by
     * clearSignedConsentFormList.
     */
    private ArrayList<SignedConsentFormImage> mInsertedDataArrayList;                                                               // 저장된 동의서 파일목록

    private InsertedDataListRow mInsertedDataListRow;

    /**
     * Non-null while a saved form is open: SaveThread then updates that form instead of inserting
     * a new one, HttpThread2 loads its ink instead of overlay fields, and the delete button acts
     * on it.
     */
    private SignedConsentFormImage mSelectedSignedConsentFormImage;                                                                 // 저장된 동의서 파일

    //동의서 데이터 정보 관련 변수
    private String mInkData;

    /**
     * Keys of the current selection. A template tap sets only the image key, while a signed-row
     * tap or a preselection sets both; the save requests send them as masterkey and imagekey.
     */
    private String mCurrentSelectedMasterKey;
    private String mCurrentSelectedImageKey;

    /**
     * Fixed in onCreate; it is sent as the kind field on insert and given to the failed-save
     * popover.
     */
    private String mKindCode;
    /**
     * Master key passed in the intent; when a Q1 row carries the same key, that row is selected
     * and loaded without a tap.
     */
    private String mMasterKey;
    /**
     * Timestamped base name produced by the most recent uploadFtpImage call; every call replaces
     * it.
     */
    private String mFileName;
    /* 개인정보동의서 구조 및 데이터 비즈니스 로직 관련 변수 */

    /* 동의서 및 환자 이미지 구조 및 데이터 비즈니스 로직 관련 변수 */
    private final int REQUEST_CODE_DATA_CONSENTFORM_DOWN = 101;
    /**
     * Request codes travel as the first AsyncTask parameter and choose the parser in
     * HttpThread.onPostExecute; FtpThread is started with the signed-image code and HttpThread2
     * with the template-image code.
     */
    private final int REQUEST_CODE_DATA_CONSENTFORM_IMAGE = 102;
    private final int REQUEST_CODE_DATA_CONSENTFORM_STATE = 103;
    private final int REQUEST_CODE_DATA_SIGNEDCONSENTFORM_DOWN = 104;
    private final int REQUEST_CODE_DATA_SIGNEDCONSENTFORM_IMAGE = 105;
    private final int REQUEST_CODE_DATA_SIGNEDCONSENTFORM_DELETE = 106;

    /**
     * Starts true. setFullScreanMode enters drawing mode when it is true and list mode when it is
     * false, then flips it. HttpThread2 rebuilds the canvas and its overlay fields only while it
     * is true, so a template prepared from the list is kept once drawing starts.
     */
    private boolean mBol_Mode_FullScrean = true;
    /**
     * True only after the Q4 status reply returns a row; forwarded to ConsentFormControl as
     * BolSignedConsentFrom.
     */
    private boolean mBolSignedConsentFrom = false;
    /**
     * Set by SaveThread from whether a saved form is open; true routes the save to
     * updatePaintDatas.
     */
    private boolean mBolUpdateMode = false;

    /**
     * Sent as originalftpname when non-empty; SaveThread fills it from the open saved form before
     * each save.
     */
    private String mSpenOriginalFileName = "";
    /**
     * Original canvas size as strings from the C90 field of a signed row. loadSavedTablet parses
     * them with Integer.valueOf, so they must stay numeric; they default to "0".
     */
    private String mOriWidth = "0";
    private String mOriHeight = "0";

    /**
     * Background image name of the open saved form, copied from its C93 field, or empty when that
     * field is absent.
     */
    private String mBackImageName = "";

    // 로컬 임시 파일 경로
    private String mLocalSAMMFilePath;

    /**
     * Positions of the three entries in the insert-image dialog, in the same order as its item
     * array.
     */
    private final int INSERT_IMAGE_PATIENT = 0;
    private final int INSERT_IMAGE_DEVICE = 1;
    private final int INSERT_IMAGE_CAMERA = 2;
    /**
     * Shared request code for all three insert-image sources, so onActivityResult handles each
     * source the same way.
     */
    private final int REQUEST_CODE_INSERT_IMAGE_OBJECT = 100;
    /**
     * Results with this code bypass the RESULT_OK and non-null data checks in onActivityResult.
     */
    private final int REQUEST_CODE_OTHER_OPTION = 111;

    /**
     * Tapping the preview image enters drawing mode, unless the open saved form was written by
     * another doctor or has Gubun "P"; in those cases a warning dialog asks for a new entry
     * instead.
     */
    private View.OnClickListener onClickEvent_ConSentFormImage = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Nothing happens until the Q2 template list has loaded at least one entry.
            if (mConsentFormArrayList != null && mConsentFormArrayList.size() > 0) {
                // Compared with the treating doctor from the intent; a saved form written by a
                // different doctor can only be replaced by a new entry, not edited.
                if (mSelectedSignedConsentFormImage != null && !mSelectedSignedConsentFormImage.getDoctorID().equals(mTreatDoctorId)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                    builder.setTitle("경고");
                    builder.setMessage("해당 동의서 작성시 의사와 현재 진료의사가 다릅니다. 신규로 입력해주세요.");
                    builder.setPositiveButton("닫기", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else if (mSelectedSignedConsentFormImage != null && mSelectedSignedConsentFormImage.getGubun().equals("P")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                    builder.setTitle("경고");
                    builder.setMessage("해당 동의서는 지원되지 않는 에서 입력된 동의서입니다. 신규로 입력해주세요.");
                    builder.setPositiveButton("닫기", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    // All checks passed, so the screen switches to drawing mode and the background
                    // for the current image key is requested again.
                    setFullScreanMode();
                }
            }
        }
    };
    /* 동의서 및 환자 이미지 구조 및 데이터 비즈니스 로직 관련 변수 끝 */

    private InsertObjectOnClickEventListener onClickListener_SPenImageObjectBtn = new InsertObjectOnClickEventListener() {
        @Override
        public void OnClick(View v) {
            // Opened from the drawing view's image-object button. The chosen item index is matched
            // to the INSERT_IMAGE_* constants, and the picked image later arrives in
            // onActivityResult under REQUEST_CODE_INSERT_IMAGE_OBJECT.
            String[] strItems = {"환자 이미지", "장치 이미지", "촬영 이미지"};

            AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
            dlg.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert));
            dlg.setTitle(getResources().getString(R.string.app_name)).setItems(strItems, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case INSERT_IMAGE_PATIENT :
                            callPatientImageGalleryForInputImage(REQUEST_CODE_INSERT_IMAGE_OBJECT);
                            break;
                        case INSERT_IMAGE_DEVICE :
                            callGalleryForInputImage(REQUEST_CODE_INSERT_IMAGE_OBJECT);
                            break;
                        case INSERT_IMAGE_CAMERA :
                            callCameraForInputImage(REQUEST_CODE_INSERT_IMAGE_OBJECT);
                            break;
                    }

                    dialog.dismiss();
                }

            }).show();
        }
    };

    /* 화면 이벤트 관련함수 */
    // 기능 : 화면 닫기 - 호출함수(0) : 없음
    private OnClickListener onClickEvent_Close = new OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    // 기능 : 저장 - 호출함수(2) : insertPaintDatas, updatePaintDatas
    private OnClickListener onClickEvent_Save = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Returns the canvas to its initial zoom before SaveThread calls getPICCaptureBitmap.
            if(mSPenDrawingView.getZomming()){
                mSPenDrawingView.setInitZoom();
            }
            // A tap while the previous save is still running is ignored, so only one SaveThread
            // posts at a time.
            if (saveThread != null && saveThread.isAlive()) {
                return;
            }

            saveThread = new Thread(new SaveThread());
            saveThread.start();
        }
    };

    private OnClickListener onClickEvent_Delete = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Deletes the selected saved form on the server after a yes/no confirmation; acts only
            // when a saved form with a non-empty master key is selected.
            if (mSelectedSignedConsentFormImage != null && !mSelectedSignedConsentFormImage.getMasterKey().equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                builder.setTitle("삭제 경고");
                builder.setMessage("삭제 하시겠습니까?");
                builder.setPositiveButton("예", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MultipartParams multiParts;

                        String url = appCommonClass.getRealURL("RequestPage.aspx");
                        multiParts = new MultipartParams();

                        try {
                            // D2 request keyed by the master key; HttpThread routes the reply to
                            // setSelectedSignedConsentFormDelete, which reloads the lists.
                            multiParts.addMultipartContent("request", "RxConsentFormList");
                            multiParts.addMultipartContent("requesttype", "json");
                            multiParts.addMultipartContent("tag", "D2");
                            multiParts.addMultipartContent("masterkey", mSelectedSignedConsentFormImage.getMasterKey());
                            multiParts.addMultipartContent("userid", appCommonClass.currentDoctorID);
                            multiParts.addMultipartContent("doctorid", appCommonClass.currentDoctorID);

                            // From HONEYCOMB on, plain execute runs tasks one after another, so
                            // the thread-pool executor lets concurrent requests such as the three
                            // sent from onCreate proceed together; older releases use execute.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_SIGNEDCONSENTFORM_DELETE, url, multiParts);
                            } else {
                                new HttpThread().execute(REQUEST_CODE_DATA_SIGNEDCONSENTFORM_DELETE, url, multiParts);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The negative button has no action of its own; the dialog closes on its own when
                // the button is pressed.
                builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        }
    };

    OnClickListener saveFailListClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Shows the failed-save list for the fixed kind code in a QuickAction popover anchored
            // to the tapped button; this Activity, which implements both popover callback
            // interfaces, is passed to SaveFailView.
            qa = new QuickAction(v);
            qa.setActionView(new SaveFailView(ConsentFormListControl.this, null, "8700"));
            qa.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {}
            });

            qa.show();
        }
    };

    private OnClickListener onClickEvent_ConsentFormList = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button is visible only in drawing mode, so this toggle returns to the list, and
            // a fresh Q1 request lets a newly saved form appear.
            setFullScreanMode();
            setSignedConsentFormList(mTreatDoctorId);
        }
    };

    private OnClickListener onClickEvent_ConsentForm = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens ConsentFormControl only when a non-blank patient ID is known; the status row
            // from Q4 is passed along when one was found, otherwise empty strings are sent.
            if (mPatientId != null && !mPatientId.trim().equals("")) {
                Intent intent = new Intent(mContext, ConsentFormControl.class);

                intent.putExtra("TreatDoctorId", mTreatDoctorId);
                intent.putExtra("AssistId", mAssistId);
                intent.putExtra("PatientId", mPatientId);
                intent.putExtra("ChartId", mChartId);
                intent.putExtra("PatientName", mPatientName);
                // Default kind code; the branch below replaces it with the stored form's kind code
                // when a status row exists.
                intent.putExtra("KindCode", "001");
                intent.putExtra("BolSignedConsentFrom", mBolSignedConsentFrom);

                if (mCurrentPatientConsentForm == null) {
                    intent.putExtra("ConSentDate", "");
                    intent.putExtra("Seq", "");
                    intent.putExtra("CodeName", "");
                    intent.putExtra("FileName", "");
                } else {
                    intent.putExtra("KindCode", mCurrentPatientConsentForm.getKindCode());
                    intent.putExtra("ConSentDate", mCurrentPatientConsentForm.getConsentDate());
                    intent.putExtra("Seq", mCurrentPatientConsentForm.getSeq());
                    intent.putExtra("CodeName", mCurrentPatientConsentForm.getCodeName());
                    intent.putExtra("FileName", mCurrentPatientConsentForm.getFileName());
                }
                mContext.startActivity(intent);
            }
        }
    };

    View.OnClickListener recCompleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Toggles audio recording: a running recording is saved through insertAudioRec and
            // flagged as saved, otherwise a new one starts; the button appearance is then
            // refreshed from the recorder state.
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

    private OnClickListener signedConsentForm_OnClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Opens a saved form from the list. Only visible rows are cleared here;
            // InsertedDataListRow.getView restores the highlight on rows bound later by comparing
            // master keys.
            for (int i = 0; i < lstView_InsertedDataList.getChildCount(); i++) {
                lstView_InsertedDataList.getChildAt(i).setBackgroundDrawable(null);
            }

            view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_selected));

            SignedConsentFormImage form = ((InsertedDataViewHolder) view.getTag()).consentForm;
            // The tapped row's keys, size and background name are copied into the selection fields
            // before FtpThread starts, because the later save and canvas load read them from
            // there.
            mCurrentSelectedImageKey = form.getImageKey();
            mCurrentSelectedMasterKey = form.getMasterKey();

            mSelectedSignedConsentFormImage = form;

            mOriWidth = mSelectedSignedConsentFormImage.getWidth();
            mOriHeight = mSelectedSignedConsentFormImage.getHeight();

            mBackImageName = mSelectedSignedConsentFormImage.getBackImageName();

            btn_Delete.setVisibility(View.VISIBLE);
            setSelectedSignedConsentFormImage(form);
        }
    };
    /* 화면 이벤트 관련함수 끝 */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pen_consentformlist_control);
        mContext = this;
        appCommonClass = (AppCommonClass)getApplicationContext();

        // Views and the canvas are set up before the intent is read, and the intent fields are
        // filled before the server requests below, because those requests read mPatientId and
        // mTreatDoctorId.
        initialize();
        initializeCanvas();

        // 넘어온 환자 기본정보 셋팅
        intentRecieved = getIntent();
        mLocalSAMMFilePath = null;
        mPatientId = intentRecieved.getStringExtra("PatientId");
        mDoctorId = intentRecieved.getStringExtra("DoctorId");
        mChartId = intentRecieved.getStringExtra("ChartId");
        mPatientName = intentRecieved.getStringExtra("PatientName");
        mTreatDoctorId = intentRecieved.getStringExtra("TreatDoctorId");
        mAssistId = intentRecieved.getStringExtra("AssistId");
        // Fixed kind code rather than an intent extra; used by the insert request and the
        // failed-save popover.
        mKindCode = "8700";
        mMasterKey = intentRecieved.getStringExtra("MasterKey");
        mCellPhone = intentRecieved.getStringExtra("Phone");
        mAddr = intentRecieved.getStringExtra("Addr");
        mTreatDoctorName = intentRecieved.getStringExtra("TreatDoctorName");

        /* 개인정보동의서 리스트를 셋팅한다. */
        setConsentFormState();
        // Together with the status query above, the template list (Q2) and the signed list (Q1)
        // are requested on the thread pool, so their replies can arrive in any order.
        setConsentFormList(mTreatDoctorId);
        setSignedConsentFormList(mTreatDoctorId);

        // Built on the UI thread so handleMessage runs there. SaveThread posts 1 before saving to
        // show the progress dialog and 2 afterwards to return to list mode, reload the signed list
        // and close the dialog.
        saveHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    prsSaveDialog = ProgressDialog.show(mContext, "정보를 저장하는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
                } else if (msg.what == 2) {
                    // A save starts from drawing mode, where the flag is false, so this toggle
                    // switches back to the list.
                    setFullScreanMode();
                    setSignedConsentFormList(mTreatDoctorId);

                    try {
                        // Failures while closing, for example when the dialog is already null, are
                        // swallowed.
                        prsSaveDialog.cancel();
                        prsSaveDialog.dismiss();
                        prsSaveDialog = null;
                    } catch (Exception e) {}
                }

                super.handleMessage(msg);
            }
        };


        // Shows the shared patient summary text on the info button when one is set.
        if(appCommonClass.currentPatientInfo != null) {
            btn_PatientInfo.setText(appCommonClass.currentPatientInfo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Queries the consent status again whenever the Activity returns to the foreground, such
        // as after ConsentFormControl closes.
        setConsentFormState();
    }

    /**
     * Hides the tooth control, routes the image-object button to the insert-image dialog and
     * enables zooming.
     */
    private void initializeCanvas() {
        mSPenDrawingView = (PenDrawingView)findViewById(R.id.PenDrawingView);
        mSPenDrawingView.setVisibleTeethControl(false);
        mSPenDrawingView.setOnImageObjectButtonTouchEvent(onClickListener_SPenImageObjectBtn);
        mSPenDrawingView.setZoom(true);
    }

    /**
     * Adds a picked or captured image to the canvas at position 100,100; results with any other
     * request code get past the checks but are otherwise ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != REQUEST_CODE_OTHER_OPTION) {
            // For every code except REQUEST_CODE_OTHER_OPTION, a cancelled result or missing data
            // stops here.
            if (resultCode != RESULT_OK) return;
            if (data == null) return;
        }

        if (requestCode == REQUEST_CODE_INSERT_IMAGE_OBJECT && data != null) {
            Uri selectedImageUri = data.getData();

            if (selectedImageUri == null) {
                return;
            } else {
                Bitmap bitmap = null;

                try {
                    // Decodes the full-size image from its content URI; if decoding throws, bitmap
                    // stays null and is still passed to addImage.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                } catch (FileNotFoundException fne) {
                    fne.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }

                mSPenDrawingView.addImage(bitmap, 100.0F, 100.0F);
            }
        }
    }

    /* 초기화 관련 함수 */
    private void initialize() {
        // Binds the views and listeners; this must run before anything touches the buttons, the
        // lists or the preview image.
        btn_Close = (Button)findViewById(R.id.Button_Close);

        btn_Save = (Button)findViewById(R.id.Button_Save);
        btn_SaveFailList = (Button)findViewById(R.id.Button_SaveFailList);
        btn_Delete = (Button)findViewById(R.id.Button_Delete);

        btn_Rec = (Button)findViewById(R.id.Button_Rec);
        btn_ConsentFormList = (Button)findViewById(R.id.Button_ConsentFormList);
        btn_ConsentForm = (Button)findViewById(R.id.Button_ConsentForm);
        btn_PatientInfo = (Button) findViewById(R.id.Button_PatientInfo);

        lstView_ConsentFormList = (ListView)findViewById(R.id.ListView_ConsentFormList);
        lstView_InsertedDataList = (ListView)findViewById(R.id.ListView_InsertedDataList);
        linLayout_Main_ListView = (LinearLayout)findViewById(R.id.LinearLayout_Main_ListView);
        imgView_ConsentForm = (ImageView)findViewById(R.id.ImageView_ConsentForm);
        imgView_ConsentForm.setOnClickListener(onClickEvent_ConSentFormImage);
        txtView_RecTime = (TextView) findViewById(R.id.TextView_RecTime);

        btn_Close.setOnClickListener(onClickEvent_Close);
        btn_Save.setOnClickListener(onClickEvent_Save);
        btn_SaveFailList.setOnClickListener(saveFailListClickListener);
        btn_Rec.setOnClickListener(recCompleteClickListener);
        btn_Delete.setOnClickListener(onClickEvent_Delete);
        btn_ConsentFormList.setOnClickListener(onClickEvent_ConsentFormList);
        btn_ConsentForm.setOnClickListener(onClickEvent_ConsentForm);

        // No saved form is open at start, so the first save inserts unless a Q1 row later matches
        // mMasterKey.
        mSelectedSignedConsentFormImage = null;
    }
    /* 초기화 관련 함수 끝 */

    /* 화면 관련 처리 함수 */
    // 기능 : 화면의 판서 모드와 목록 모드의 셋팅 - 0
    private void setFullScreanMode() {
        // True enters drawing mode: the lists hide, drawing and the save controls turn on, and
        // delete hides; false reverses each of these.
        if (mBol_Mode_FullScrean) {
            linLayout_Main_ListView.setVisibility(View.GONE);
            btn_ConsentFormList.setVisibility(View.VISIBLE);
            mSPenDrawingView.setEnableDrawing(true);
            btn_Save.setVisibility(View.VISIBLE);
            btn_Save.setVisibility(View.VISIBLE);
            btn_SaveFailList.setVisibility(View.VISIBLE);
            btn_Delete.setVisibility(View.GONE);
        } else {
            linLayout_Main_ListView.setVisibility(View.VISIBLE);
            btn_ConsentFormList.setVisibility(View.GONE);
            btn_Save.setVisibility(View.GONE);
            mSPenDrawingView.setEnableDrawing(false);
            btn_SaveFailList.setVisibility(View.GONE);
            btn_Delete.setVisibility(View.VISIBLE);
        }

        // Flipped after the layout change, so from here on the flag says which mode the next
        // toggle will enter.
        mBol_Mode_FullScrean = !mBol_Mode_FullScrean;

        // Either way the background is requested again, from the open saved form's image key or
        // else from the current template key; HttpThread2 then decides from the flag and the
        // selection what to redraw.
        if (mSelectedSignedConsentFormImage == null) {
            setSelectedConsentFormImage(mCurrentSelectedImageKey, null);
        } else {
            setSelectedConsentFormImage(mSelectedSignedConsentFormImage.getImageKey(), null);
        }
    }

    /**
     * Opens the in-app patient image viewer in selection mode; its result comes back under the
     * given request code and is handled like any other picked image.
     */
    private void callPatientImageGalleryForInputImage(int requestCode) {
        Intent intent = new Intent(this, ImageViewer.class);
        intent.putExtra("patientid", mPatientId);
        intent.putExtra("ChartId", mChartId);
        intent.putExtra("PatientName", mPatientName);
        intent.putExtra("doctorid", appCommonClass.currentDoctorID);
        intent.putExtra("TreatDoctorId", mTreatDoctorId);
        intent.putExtra("TreatDoctorName", "");
        intent.putExtra("AssistId", "");
        intent.putExtra("AssistName", "");
        intent.putExtra("Mode", AppCommonClass.kFLAG_IMAGEVIEWER_IMAGE_SELECT);

        startActivityForResult(intent, requestCode);
    }

    /**
     * Tries a specific gallery component first. When it is absent, ActivityNotFoundException falls
     * back to ACTION_PICK on the media store from Android Q on, or to a generic image GET_CONTENT
     * on earlier releases.
     */
    private void callGalleryForInputImage(int requestCode) {
        try {
            Intent feedbackPicIntent = new Intent();
            feedbackPicIntent.setAction(Intent.ACTION_GET_CONTENT);
            feedbackPicIntent.setType("image/*");
            feedbackPicIntent.setClassName("com.cooliris.media", "com.cooliris.media.Gallery");

            startActivityForResult(feedbackPicIntent, requestCode);
        } catch (ActivityNotFoundException anfe) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent feedbackPicIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(feedbackPicIntent, requestCode);
            } else {
                Intent feedbackPicIntent = new Intent();
                feedbackPicIntent.setAction(Intent.ACTION_GET_CONTENT);
                feedbackPicIntent.setType("image/*");

                startActivityForResult(feedbackPicIntent, requestCode);
            }
        }
    }

    /**
     * Opens CameraControl, marking the call with CallSPenView "Y" and passing the request code as
     * an extra.
     */
    private void callCameraForInputImage(int requestCode) {
        Intent intent = new Intent(this, CameraControl.class);
        intent.putExtra("CallSPenView", "Y");
        intent.putExtra("RequestCode", requestCode);

        startActivityForResult(intent, requestCode);
    }


    /**
     * Saves the running recording and marks the result intent with RESULT_AUDIO_REC_SAVED; a later
     * setResult, such as RESULT_OK after a successful save, replaces this result.
     */
    public void insertAudioRec() {
        appCommonClass.saveAudioRec();

        setResult(AppCommonClass.RESULT_AUDIO_REC_SAVED, intentRecieved);
    }

    /**
     * Hides the record controls when audio recording is disabled; otherwise it swaps the button
     * drawable between stop and start and, while recording, hands txtView_RecTime to the recorder.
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
     * Creates the shared recorder on first use and starts it; does nothing if a recording is
     * already running.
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

    /* 개인정보동의서 작성여부 관련 함수 */
    private void setConsentFormState() {
        // Resets the status button to its neutral look and clears the cached status before
        // querying, so a failed or empty reply leaves no old status behind.
        mCurrentPatientConsentForm = null;
        btn_ConsentForm.setTextColor(Color.WHITE);
        btn_ConsentForm.setText("개인정보동의서");

        // Without a patient ID there is nothing to query, and the button keeps its neutral look.
        if (mPatientId == null || mPatientId.trim().equals("")) return;
        MultipartParams multiParts;
        String url = appCommonClass.getRealURL("RequestPage.aspx");

        multiParts = new MultipartParams();

        try {
            multiParts.addMultipartContent("request", "RxConsentForm");
            multiParts.addMultipartContent("requesttype", "json");
            // Q4 status request for the patient; HttpThread passes the reply to
            // setConsentFormState(InputStream).
            multiParts.addMultipartContent("tag", "Q4");
            multiParts.addMultipartContent("patientid", mPatientId);
            multiParts.addMultipartContent("userid", appCommonClass.currentDoctorID);
            multiParts.addMultipartContent("doctorid", appCommonClass.currentDoctorID);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_CONSENTFORM_STATE, url, multiParts);
            } else {
                new HttpThread().execute(REQUEST_CODE_DATA_CONSENTFORM_STATE, url, multiParts);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            // Runs once the request is queued or encoding fails; it does not wait for the reply.
            System.gc();
        }
    }

    /**
     * Parses the Q4 reply. Result true with at least one row stores the first row and marks the
     * button blue with (O); Result false marks it red with (X); Result true with an empty table
     * keeps the neutral look set before the query. Parse errors are swallowed.
     */
    private void setConsentFormState(InputStream inStream) {
        // Cleared first so that a failed parse reports no signed form to ConsentFormControl.
        mBolSignedConsentFrom = false;

        try {
            String strReader = ConvertUtilClass.getString(inStream);
            if (strReader == "") return;

            JSONObject jsonResult = new JSONObject(strReader);
            boolean bolResult = jsonResult.getBoolean("Result");

            if (bolResult == true) {
                JSONArray jsonTable = jsonResult.getJSONArray("Table");

                if (jsonTable.length() > 0) {
                    JSONObject jsonObject = jsonTable.getJSONObject(0);

                    mCurrentPatientConsentForm = new ConsentForm();
                    mCurrentPatientConsentForm.setKindCode(jsonObject.getString("KindCode"));
                    mCurrentPatientConsentForm.setConsentDate(jsonObject.getString("ConSentDate"));
                    mCurrentPatientConsentForm.setSeq(jsonObject.getString("Seq"));
                    mCurrentPatientConsentForm.setCodeName(jsonObject.getString("CodeName"));
                    mCurrentPatientConsentForm.setFileName(jsonObject.getString("FileName"));

                    btn_ConsentForm.setTextColor(Color.BLUE);
                    btn_ConsentForm.setText("개인정보동의서 (O)");
                    // The button tag mirrors the status as a Boolean: true here, false in the red
                    // branch.
                    btn_ConsentForm.setTag(true);

                    mBolSignedConsentFrom = true;
                }
            } else if (bolResult == false) {
                btn_ConsentForm.setTextColor(Color.RED);
                btn_ConsentForm.setText("개인정보동의서 (X)");
                btn_ConsentForm.setTag(false);
            }
        } catch (Exception e) {}
        finally {
            System.gc();
        }
    }

    /* 개인정보동의서 작성여부 관련 함수 끝 */

    /* 개인정보동의서 목록 관련 함수 */
    private void setConsentFormList(String consentFormFolderID) {
        // Requests the template list (Q2) for the given doctor ID; a null ID sends nothing.
        if (consentFormFolderID == null) return;

        MultipartParams multiParts;
        String url = appCommonClass.getRealURL("RequestPage.aspx");

        multiParts = new MultipartParams();

        try {
            multiParts.addMultipartContent("request", "RxConsentFormList");
            multiParts.addMultipartContent("requesttype", "json");
            multiParts.addMultipartContent("tag", "Q2");
            multiParts.addMultipartContent("doctorid", consentFormFolderID);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_CONSENTFORM_DOWN, url, multiParts);
            } else {
                new HttpThread().execute(REQUEST_CODE_DATA_CONSENTFORM_DOWN, url, multiParts);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the Q2 reply into template entries and optional overlay fields, then installs a new
     * adapter. Nothing is replaced when Table is empty or Result is false, so a previously loaded
     * list stays on screen.
     */
    private void setConsentFormList(InputStream inStream) {
        try {
            String strReader = ConvertUtilClass.getString(inStream);
            if (strReader == "") return;

            JSONObject jsonResult = new JSONObject(strReader);
            boolean bolResult = jsonResult.getBoolean("Result");

            if (bolResult == true) {
                JSONArray jsonTable = jsonResult.getJSONArray("Table");
                JSONArray jsonTable1 = null;

                // Table1 is optional; without it the overlay list keeps whatever it held before.
                if (jsonResult.has("Table1")) {
                    jsonTable1 = jsonResult.getJSONArray("Table1");
                }

                int nCnt = jsonTable.length();
                int nCustomFormCnt = 0;

                if (nCnt > 0) {
                    mConsentFormArrayList = new ArrayList<ConsentFormImage>();

                    for (int i = 0; i < nCnt; i++) {
                        JSONObject jsonObject = jsonTable.getJSONObject(i);
                        ConsentFormImage consentFormImage = new ConsentFormImage();

                        consentFormImage.setImageKey(jsonObject.getString("KeyID"));
                        consentFormImage.setImageName(jsonObject.getString("PictureName"));

                        mConsentFormArrayList.add(consentFormImage);
                    }

                    if (jsonTable1 != null) {
                        nCustomFormCnt = jsonTable1.length();
                    }

                    // The overlay list is recreated only when Table1 has rows, so an empty Table1
                    // also leaves the previous overlays in place.
                    if (nCustomFormCnt > 0) {
                        customConsentFormArrayList = new ArrayList<>();

                        for (int i = 0; i < nCustomFormCnt; i++) {
                            JSONObject jsonObject = jsonTable1.getJSONObject(i);
                            CustomConsentForm consentForm = new CustomConsentForm();

                            // Columns are copied as strings; X, Y, width and height are parsed
                            // later in HttpThread2 with Integer.valueOf and the font size with
                            // Float.valueOf, so they must hold numbers.
                            consentForm.setCustomKey(jsonObject.getString("C34"));
                            consentForm.setImageKey(jsonObject.getString("KeyID"));
                            consentForm.setGubun(jsonObject.getString("C85"));
                            consentForm.setX(jsonObject.getString("C51"));
                            consentForm.setY(jsonObject.getString("C52"));
                            consentForm.setWidth(jsonObject.getString("C71"));
                            consentForm.setHeight(jsonObject.getString("C72"));
                            consentForm.setFontSize(jsonObject.getString("C74"));
                            consentForm.setType(jsonObject.getString("C41"));

                            customConsentFormArrayList.add(consentForm);
                        }
                    }

                    mConsentFormListRow = new ConsentFormListRow(mContext, R.layout.ct_consentformlistrow, mConsentFormArrayList);
                    lstView_ConsentFormList.setAdapter(mConsentFormListRow);

                    // 동의서 셋팅 로딩 후 확대,축소 값 재정의
                    mSPenDrawingView.setDeviceMaxWidth();
                    mSPenDrawingView.setDeviceMaxHeight();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the patient's signed forms (Q1) for the given doctor ID; a null ID sends nothing.
     * The reply goes to setSignedConsentFormList(InputStream).
     */
    private void setSignedConsentFormList(String consentFormFolderID) {
        if (consentFormFolderID == null) return;

        MultipartParams multiParts;
        String url = appCommonClass.getRealURL("RequestPage.aspx");

        multiParts = new MultipartParams();

        try {
            multiParts.addMultipartContent("request", "RxConsentFormList");
            multiParts.addMultipartContent("requesttype", "json");
            multiParts.addMultipartContent("tag", "Q1");
            multiParts.addMultipartContent("patientid", mPatientId);
            multiParts.addMultipartContent("doctorid", consentFormFolderID);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_SIGNEDCONSENTFORM_DOWN, url, multiParts);
            } else {
                new HttpThread().execute(REQUEST_CODE_DATA_SIGNEDCONSENTFORM_DOWN, url, multiParts);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the Q1 reply: clears the old list, builds SignedConsentFormImage rows and a new
     * adapter, and loads the row whose master key equals the intent's mMasterKey.
     */
    private void setSignedConsentFormList(InputStream inStream) {
        try {
            String strReader = ConvertUtilClass.getString(inStream);
            if (strReader == "") return;

            JSONObject jsonResult = new JSONObject(strReader);
            boolean bolResult = jsonResult.getBoolean("Result");

            if (bolResult == true) {
                JSONArray jsonTable = jsonResult.getJSONArray("Table");

                int nCnt = jsonTable.length();

                // Cleared before the row count is checked, so an empty successful reply leaves an
                // empty list, while a failed reply keeps the old one.
                clearSignedConsentFormList();

                if (nCnt > 0) {
                    mInsertedDataArrayList = new ArrayList<SignedConsentFormImage>();

                    for (int i = 0; i < nCnt; i++) {
                        JSONObject jsonObject = jsonTable.getJSONObject(i);
                        SignedConsentFormImage consentFormImage = new SignedConsentFormImage();

                        consentFormImage.setSignedDate(jsonObject.getString("SignedDate"));
                        consentFormImage.setMasterKey(jsonObject.getString("MasterKey"));
                        consentFormImage.setImageKey(jsonObject.getString("ImageKey"));
                        consentFormImage.setSignedConsentFormName(jsonObject.getString("ImageName"));
                        consentFormImage.setImageFileName(jsonObject.getString("ImageFileName"));
                        // Ensures the image file name carries .jpg: "abc" becomes "abc.jpg", while
                        // "abc.jpg" is left alone.
                        if (!consentFormImage.getImageFileName().contains(".jpg")) {
                            consentFormImage.setImageFileName(consentFormImage.getImageFileName() + ".jpg");
                        }
                        consentFormImage.setAsmFileName(jsonObject.getString("AsmFileName"));
                        // OriFileName is optional and stored as empty when absent; SaveThread and
                        // HttpThread2 treat an empty value as no original file.
                        if (jsonObject.has("OriFileName")) {
                            consentFormImage.setOriFileName(jsonObject.getString("OriFileName"));
                        } else {
                            consentFormImage.setOriFileName("");
                        }

                        consentFormImage.setSeq(jsonObject.getString("Seq"));
                        consentFormImage.setDoctorID(jsonObject.getString("DoctorID"));
                        consentFormImage.setDoctorName(jsonObject.getString("DoctorName"));
                        consentFormImage.setGubun(jsonObject.getString("Gubun"));
                        consentFormImage.setInputDevice(jsonObject.getString("InputDevice"));

                        // C90 holds "width,height": for example "1240,1754" gives width "1240" and
                        // height "1754". A value without a comma, or a missing field, gives "0"
                        // for both.
                        if(jsonObject.has("C90")) {
                            if (jsonObject.getString("C90").split(",").length > 1) {
                                consentFormImage.setWidth(jsonObject.getString("C90").split(",")[0]);
                                consentFormImage.setHeight(jsonObject.getString("C90").split(",")[1]);
                            } else {
                                consentFormImage.setWidth("0");
                                consentFormImage.setHeight("0");
                            }
                        } else {
                            consentFormImage.setWidth("0");
                            consentFormImage.setHeight("0");
                        }

                        if(jsonObject.has("C93")) {
                            consentFormImage.setBackImageName(jsonObject.getString("C93"));
                        } else {
                            consentFormImage.setBackImageName("");
                        }


                        mInsertedDataArrayList.add(consentFormImage);

                        // An earlier selection is not cleared here; it changes only when a row
                        // matches mMasterKey, and the last matching row wins.
                        if (consentFormImage.getMasterKey().equals(mMasterKey)) {
                            mSelectedSignedConsentFormImage = consentFormImage;
                        }
                    }

                    mInsertedDataListRow = new InsertedDataListRow(mContext, R.layout.ct_inserteddatalistrow, mInsertedDataArrayList);
                    lstView_InsertedDataList.setAdapter(mInsertedDataListRow);

                    // A preselected form is loaded right away: the selection fields are filled as
                    // a row tap would fill them, and FtpThread fetches the image and ink.
                    if (mSelectedSignedConsentFormImage != null) {
                        mCurrentSelectedMasterKey = mSelectedSignedConsentFormImage.getMasterKey();
                        mCurrentSelectedImageKey = mSelectedSignedConsentFormImage.getImageKey();
                        mOriWidth = mSelectedSignedConsentFormImage.getWidth();
                        mOriHeight = mSelectedSignedConsentFormImage.getHeight();
                        mBackImageName = mSelectedSignedConsentFormImage.getBackImageName();

                        setSelectedSignedConsentFormImage(mSelectedSignedConsentFormImage);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 기능 : 선택된 사인한 동의서 목록 비워줌 - clear
    private void clearSignedConsentFormList() {
        // Only when rows are shown: the adapter is emptied, dropped and replaced by null so the
        // ListView keeps no old rows.
        if (lstView_InsertedDataList.getChildCount() > 0) {
            mInsertedDataListRow.clear();
            mInsertedDataListRow = null;

            lstView_InsertedDataList.setAdapter(mInsertedDataListRow);
        }

        // The backing list is then emptied and released; mInsertedDataArrayList stays null until
        // the next non-empty reply.
        if (mInsertedDataArrayList != null && mInsertedDataArrayList.size() > 0) {
            mInsertedDataArrayList.removeAll(mInsertedDataArrayList);
            mInsertedDataArrayList.clear();
            mInsertedDataArrayList = null;
        }

        System.gc();
    }

    // 기능 : 선택된 동의서 셋팅 및 데이터 초기화 - 2
    private void setSelectedSignedConsentFormImage(SignedConsentFormImage consentFormImage) {
        // Starts FtpThread for a saved form; a null form starts nothing.
        if (consentFormImage == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new FtpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_SIGNEDCONSENTFORM_IMAGE, consentFormImage);
        } else {
            new FtpThread().execute(REQUEST_CODE_DATA_SIGNEDCONSENTFORM_IMAGE, consentFormImage);
        }
    }

    // 기능 : 선택된 동의서 셋팅 및 데이터 초기화 - 3
    private void setSelectedSignedConsentFormImage(Bitmap images) {
        // Shows the downloaded saved-form image in the preview only; the canvas is filled later by
        // HttpThread2 when drawing mode is entered.
        imgView_ConsentForm.setImageBitmap(images);
    }

    /**
     * Restores a saved form's canvas state after its ink is loaded: sets the original size from
     * mOriWidth and mOriHeight, restores the last pen kind, color and width and syncs their
     * buttons, then redraws the saved objects. Integer.valueOf throws on non-numeric sizes, so
     * these strings must be digits, such as the default "0".
     */
    private void loadSavedTablet() {
        mSPenDrawingView.setOriWidth(Integer.valueOf(mOriWidth));
        mSPenDrawingView.setOriHeight(Integer.valueOf(mOriHeight));

        mSPenDrawingView.setLastDrawKind();
        mSPenDrawingView.setLastDrawColor();
        mSPenDrawingView.setLastDrawWidth();

        mSPenDrawingView.setDrawKindButton(mSPenDrawingView.getLastDrawKind());
        mSPenDrawingView.setDrawColorButton(mSPenDrawingView.getLastDrawColor());
        mSPenDrawingView.setDrawWidthButton(mSPenDrawingView.getLastDrawWidth());
        mSPenDrawingView.drawSavedObj();
    }

    // 기능 : 선택된 동의서 셋팅 및 데이터 초기화 - 4
    private void setSelectedConsentFormImage(String imageKey, String LoadAmsPath) {
        // Requests the template background (Q3) for the image key through HttpThread2; a null or
        // empty key does nothing. LoadAmsPath travels as the fourth task parameter.
        if (imageKey == null || imageKey.equals("")) return;

        MultipartParams multiParts;
        String url = appCommonClass.getRealURL("RequestPage.aspx");

        multiParts = new MultipartParams();

        try {
            multiParts.addMultipartContent("request", "RxConsentFormList");
            multiParts.addMultipartContent("requesttype", "json");
            multiParts.addMultipartContent("tag", "Q3");
            multiParts.addMultipartContent("doctorid", mTreatDoctorId);
            multiParts.addMultipartContent("imagekey", imageKey);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new HttpThread2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_CONSENTFORM_IMAGE, url, multiParts, LoadAmsPath);
            } else {
                new HttpThread2().execute(REQUEST_CODE_DATA_CONSENTFORM_IMAGE, url, multiParts, LoadAmsPath);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the D2 reply without reading its body: drops the selection, reloads the signed list
     * and requests the template for the current image key again.
     */
    private void setSelectedSignedConsentFormDelete(InputStream inStream) {
        mSelectedSignedConsentFormImage = null;
        setSignedConsentFormList(mTreatDoctorId);
        setSelectedConsentFormImage(mCurrentSelectedImageKey, null);
    }

    // 기능 : 선택된 동의서 셋팅 및 데이터 초기화 - 5
    private String setSelectedConsentFormImage(InputStream inStream) {
        // Reads the Q3 reply and returns its Message field, which HttpThread2 treats as a file
        // name under /Temp/ on the web server; every other outcome returns an empty string.
        try {
            String strReader = ConvertUtilClass.getString(inStream);
            if (strReader == "") return "";

            JSONObject jsonResult = new JSONObject(strReader);
            boolean bolResult = jsonResult.getBoolean("Result");

            if (bolResult == true) {
                if (!jsonResult.getString("Message").equals("")) {
                    return jsonResult.getString("Message");
                } else return "";
            } else if (bolResult == false) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }

        return "";
    }

    /**
     * Inserts a new signed form: uploads the background, the canvas capture, a thumbnail and the
     * ink, then posts TxChartViewInsertPic. It runs on SaveThread, so its dialogs are shown
     * through runOnUiThread; a successful reply fills intentRecieved and sets RESULT_OK.
     */
    public void insertPaintDatas(String doctorID, final Bitmap captureBitmap) {
        if (captureBitmap == null) return;

        try {
            MultipartParams multiParts;
            String url;
            String saveFileName = "";
            String ftpImageName = "";
            String thumbnailName = "";
            String annotationFileName = "";
            String backgroundImageName = "";

            // Builds a local .spd path such as <timestamp>_<chart>_<name>_<key>_ConsentForm.spd
            // and hands it to the drawing view's loadAnnotationFile; didSelectedSaveFail later
            // reads the key back as the fourth underscore-separated part. The file is deleted
            // after a successful save.
            if (mCurrentSelectedImageKey != null && !mCurrentSelectedImageKey.equals("")) {
                saveFileName = localCacheAnnotation(getImageFileName() + "_" + mCurrentSelectedImageKey + "_ConsentForm");
            } else {
                saveFileName = localCacheAnnotation(getImageFileName() + "__ConsentForm");
            }

            // The background-only bitmap is uploaded separately from the full capture, so the
            // server receives both.
            final Bitmap backgroundCaptureBitmap = mSPenDrawingView.getBackgroundBitmap();

            // Each uploadFtpImage call stamps a fresh name from the current time, with
            // "_Thumbnail" appended for the thumbnail.
            backgroundImageName = uploadFtpImage("", backgroundCaptureBitmap, appCommonClass.useFTPImageDownload);
            ftpImageName = uploadFtpImage("", captureBitmap, appCommonClass.useFTPImageDownload);
            // A null from the capture, thumbnail or annotation upload stops the save before any
            // request is posted; SaveThread still sends message 2 afterwards.
            if (ftpImageName == null) return;


            thumbnailName = uploadFtpImage("_Thumbnail", captureBitmap, appCommonClass.useFTPImageDownload);
            if (thumbnailName == null) return;


            String inkData = mSPenDrawingView.getDrawData();
            annotationFileName  = uploadFtpAnnotation(getImageFileName() + "_Annotation", "/Scan/", appCommonClass.useFTPImageDownload, inkData);
            if (annotationFileName  == null) return;

            multiParts = new MultipartParams();
            url = appCommonClass.getRealURL("RequestPage.aspx");

            multiParts.addMultipartContent("request", "TxChartViewInsertPic");
            multiParts.addMultipartContent("requesttype", "json");


            // FTP mode sends only the uploaded file names with tag A1. Web mode sends tag A10 and
            // the data itself: the capture twice, as predata and viewerdata, the ink from
            // saveAnnotationFile, and the background.
            if (appCommonClass.useFTPImageDownload) {
                // ImageDownload에서 FtpDownload방식으로 진행할때의 서버처리 TAG값
                multiParts.addMultipartContent("tag", "A1");
            } else {
                // ImageDownload에서 WebDownload방식으로 진행할때의 서버처리 TAG값
                multiParts.addMultipartContent("tag", "A10");
                multiParts.addMultipartContent("predata", ConvertUtilClass.getByteArray(captureBitmap));
                multiParts.addMultipartContent("viewerdata", ConvertUtilClass.getByteArray(captureBitmap));
                multiParts.addMultipartContent("annData", saveAnnotationFile(annotationFileName));
                multiParts.addMultipartContent("mbackgroundData", ConvertUtilClass.getByteArray(backgroundCaptureBitmap));
            }

            multiParts.addMultipartContent("patientid", mPatientId);
            multiParts.addMultipartContent("userid", appCommonClass.currentDoctorID);
            multiParts.addMultipartContent("doctorid", mTreatDoctorId);
            multiParts.addMultipartContent("assistid", mAssistId);
            multiParts.addMultipartContent("imagekey", mCurrentSelectedImageKey);
            multiParts.addMultipartContent("kind", mKindCode);

            multiParts.addMultipartContent("savegubun", "C");
            // Size as "width,height" of the capture, for example "1200,1700".
            multiParts.addMultipartContent("thumbnailsize", captureBitmap.getWidth() + "," + captureBitmap.getHeight());

            multiParts.addMultipartContent("imageftpname", ftpImageName);
            multiParts.addMultipartContent("thumbnailfilename", thumbnailName);
            multiParts.addMultipartContent("annotationfilename", annotationFileName);
            multiParts.addMultipartContent("backgroundimagename", backgroundImageName);

            // originalftpname is included only when SaveThread found an original file on the open
            // form.
            if(!mSpenOriginalFileName.equals("")){
                multiParts.addMultipartContent("originalftpname", mSpenOriginalFileName);
            }

            // Posts synchronously on the save thread; both bitmaps are recycled right after, so
            // they must not be drawn or reused later.
            InputStream inStream = MultipartPost.executeMultipartPost(multiParts, url);
            captureBitmap.recycle();
            backgroundCaptureBitmap.recycle();
            String strReader = ConvertUtilClass.getString(inStream);
            if (strReader == "") return;

            JSONObject jsonResult = new JSONObject(strReader);
            boolean bolResult = jsonResult.getBoolean("Result");

            // On success the first Table row is copied field by field into the result intent, and
            // the local .spd path made above is deleted.
            if (bolResult == true) {
                JSONArray jsonTable = jsonResult.getJSONArray("Table");
                JSONObject jsonObject = jsonTable.getJSONObject(0);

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
                intentRecieved.putExtra("TxSelectNos", jsonObject.getString("TxSelectNos"));
                intentRecieved.putExtra("TxSelectNames", jsonObject.getString("TxSelectNames"));
                intentRecieved.putExtra("TxCount", jsonObject.getString("TxCount"));
                intentRecieved.putExtra("MasterKey", jsonObject.getString("MasterKey"));
                intentRecieved.putExtra("XRayYN", jsonObject.getString("XRayYN"));
                intentRecieved.putExtra("ImportantYN", jsonObject.getString("ImportantYN"));
                intentRecieved.putExtra("LastShow", jsonObject.getString("LastShow"));
                intentRecieved.putExtra("DetailKey", jsonObject.getString("DetailKey"));
                intentRecieved.putExtra("Height", jsonObject.getString("Height"));
                intentRecieved.putExtra("ImgYN", jsonObject.getString("ImgYN"));
                intentRecieved.putExtra("MobileYN", jsonObject.getString("MobileYN"));
                intentRecieved.putExtra("ImageFtpName", jsonObject.getString("ImageFtpName"));


                File file = new File(saveFileName);
                file.delete();

                setResult(RESULT_OK, intentRecieved);

            } else {
                // When the server refuses the save, its message is shown and RESULT_ERROR is
                // returned; the builder is made here but shown on the UI thread.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("경고");
                builder.setMessage(jsonResult.getString("Message"));
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // 저장 쓰레드에서 불리므로 경고창은 UI 쓰레드에서 띄운다
                runOnUiThread(builder::show);

                setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Encoding or parse failures, including a reply whose Table has no row, end in the
            // generic save-error dialog.
            showSaveErrorDialog();
        } catch (Exception e) {
            e.printStackTrace();
            showSaveErrorDialog();
        } finally {

        }
    }

    /**
     * Shows a generic failure alert from any thread by posting it to the UI thread.
     */
    private void showSaveErrorDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("경고");
                builder.setMessage("저장에 실패했습니다.");
                builder.setPositiveButton("확인", null);
                builder.show();
            }
        });
    }

    /**
     * Updates an already saved form with the same uploads as insertPaintDatas, but posts tag U4
     * (FTP) or U10 (web) with the current master and image keys and without patient ID or kind.
     * Only the capture bitmap is recycled after the post.
     */
    public void updatePaintDatas(String doctorID, final Bitmap caputerBitmap, final String masterKey, final String imageKey) {
        if (caputerBitmap == null) return;

        try {
            MultipartParams multiParts;
            String url;
            String saveFileName = "";
            String ftpImageName = "";
            String thumbnailName = "";
            String annotationFileName = "";
            String backgroundImageName = "";

            if (mCurrentSelectedImageKey != null && !mCurrentSelectedImageKey.equals("")) {
                saveFileName = localCacheAnnotation(getImageFileName() + "_" + mCurrentSelectedImageKey + "_ConsentForm");
            } else {
                saveFileName = localCacheAnnotation(getImageFileName() + "__ConsentForm");
            }

            final Bitmap backgroundCaptureBitmap = mSPenDrawingView.getBackgroundBitmap();

            backgroundImageName = uploadFtpImage("", backgroundCaptureBitmap, appCommonClass.useFTPImageDownload);
            ftpImageName = uploadFtpImage("", caputerBitmap, appCommonClass.useFTPImageDownload);
            if (ftpImageName == null) return;

            thumbnailName = uploadFtpImage("_Thumbnail", caputerBitmap, appCommonClass.useFTPImageDownload);
            if (thumbnailName == null) return;

            String inkData = mSPenDrawingView.getDrawData();
            annotationFileName  = uploadFtpAnnotation(getImageFileName() + "_Annotation", "/Scan/", appCommonClass.useFTPImageDownload, inkData);
            if (annotationFileName  == null) return;

            multiParts = new MultipartParams();
            url = appCommonClass.getRealURL("RequestPage.aspx");

            multiParts.addMultipartContent("request", "TxChartViewInsertPic");
            multiParts.addMultipartContent("requesttype", "json");

            if (appCommonClass.useFTPImageDownload) {
                multiParts.addMultipartContent("tag", "U4");
            } else {
                multiParts.addMultipartContent("tag", "U10");
                multiParts.addMultipartContent("predata", ConvertUtilClass.getByteArray(caputerBitmap));
                multiParts.addMultipartContent("viewerdata", ConvertUtilClass.getByteArray(caputerBitmap));
                multiParts.addMultipartContent("annData", saveAnnotationFile(annotationFileName));
                multiParts.addMultipartContent("mbackgroundData", ConvertUtilClass.getByteArray(backgroundCaptureBitmap));
            }

            multiParts.addMultipartContent("userid", appCommonClass.currentDoctorID);
            multiParts.addMultipartContent("doctorid", mTreatDoctorId);
            multiParts.addMultipartContent("assistid", mAssistId);
            multiParts.addMultipartContent("masterkey", mCurrentSelectedMasterKey);
            multiParts.addMultipartContent("imagekey", mCurrentSelectedImageKey);

            multiParts.addMultipartContent("savegubun", "C");
            multiParts.addMultipartContent("thumbnailsize", caputerBitmap.getWidth() + "," + caputerBitmap.getHeight());

            multiParts.addMultipartContent("imageftpname", ftpImageName);
            multiParts.addMultipartContent("thumbnailfilename", thumbnailName);
            multiParts.addMultipartContent("annotationfilename", annotationFileName);
            multiParts.addMultipartContent("backgroundimagename", backgroundImageName);

            if(!mSpenOriginalFileName.equals("")){
                multiParts.addMultipartContent("originalftpname", mSpenOriginalFileName);
            }

            InputStream inStream = MultipartPost.executeMultipartPost(multiParts, url);
            caputerBitmap.recycle();
            String strReader = ConvertUtilClass.getString(inStream);
            if (strReader == "") return;

            JSONObject jsonResult = new JSONObject(strReader);
            boolean bolResult = jsonResult.getBoolean("Result");

            if (bolResult == true) {
                JSONArray jsonTable = jsonResult.getJSONArray("Table");
                JSONObject jsonObject = jsonTable.getJSONObject(0);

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
                intentRecieved.putExtra("TxSelectNos", jsonObject.getString("TxSelectNos"));
                intentRecieved.putExtra("TxSelectNames", jsonObject.getString("TxSelectNames"));
                intentRecieved.putExtra("TxCount", jsonObject.getString("TxCount"));
                intentRecieved.putExtra("MasterKey", jsonObject.getString("MasterKey"));
                intentRecieved.putExtra("XRayYN", jsonObject.getString("XRayYN"));
                intentRecieved.putExtra("ImportantYN", jsonObject.getString("ImportantYN"));
                intentRecieved.putExtra("LastShow", jsonObject.getString("LastShow"));
                intentRecieved.putExtra("DetailKey", jsonObject.getString("DetailKey"));
                intentRecieved.putExtra("Height", jsonObject.getString("Height"));
                intentRecieved.putExtra("ImgYN", jsonObject.getString("ImgYN"));
                intentRecieved.putExtra("MobileYN", jsonObject.getString("MobileYN"));
                intentRecieved.putExtra("ImageFtpName", jsonObject.getString("ImageFtpName"));

                File file = new File(saveFileName);
                file.delete();
                setResult(RESULT_OK, intentRecieved);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("경고");
                builder.setMessage(jsonResult.getString("Message"));
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                runOnUiThread(builder::show);

                setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            showSaveErrorDialog();
        } catch (Exception e) {
            e.printStackTrace();
            showSaveErrorDialog();
        } finally {

        }
    }



    /**
     * Returns the bitmap for a file stored under storeFilePath plus year/month/day folders taken
     * from the first eight characters of its name: a name starting "abcdefgh" maps to
     * <store>abcd/ef/gh/. It blocks, so it runs in AsyncTask background methods; names shorter
     * than eight characters throw from substring.
     */
    private Bitmap getFtpImageBitmap(String fileName, String storeFilePath) {
        if (fileName == null || fileName.equals("")) return null;

        Bitmap localBitmap = null;
        FtpClientMgr ftpClientMgr = new FtpClientMgr();

        String localCachePath = "";

        String localCacheFilePath = "";
        String ftpDirFilePath = "";

        // The cache root is the external cache when storage is mounted, otherwise the internal
        // cache; the dated folders below it mirror the server path.
        if (AppCommonClass.isSDCardMounted()) {
            localCachePath = mContext.getExternalCacheDir().getAbsolutePath();
            localCacheFilePath = localCachePath + storeFilePath + fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";
        } else {
            localCachePath = mContext.getCacheDir().getAbsolutePath();
            localCacheFilePath = localCachePath + storeFilePath + fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";
        }

        ftpDirFilePath = storeFilePath + fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";


        // Names without any dot get .jpg; a name that already has an extension keeps it.
        if(!fileName.contains(".")){
            fileName = fileName + ".jpg";
        }

        String localFileName = localCacheFilePath + fileName;
        File file = new File(localFileName);


        if (appCommonClass.useFTPImageDownload) {
            // FTP mode opens its own connection on each call and downloads into the matching local
            // cache folder.
            boolean connectResult = ftpClientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT));
            if (connectResult == false) {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                return null;
            }

            boolean loginResult = ftpClientMgr.login("FTP_USER", "FTP_PASSWORD");
            if (loginResult == false) {
                Log.d("FtpDownLoader", "FTP Login Failed!!");
                ftpClientMgr.disconnect();
                return null;
            }

            ftpClientMgr.setConnectMode(1);
            ftpClientMgr.cd(ftpDirFilePath);

            FTPFile[] ftpFiles = ftpClientMgr.list();
            if (ftpFiles == null) {
                ftpClientMgr.logout();
                ftpClientMgr.disconnect();
                return null;
            }

            // The file is downloaded only when its remote size differs from the local copy's
            // length; a missing local file has length 0 and is fetched, while an unchanged cached
            // copy is reused.
            for (FTPFile ftpFile : ftpFiles) {
                if (ftpFile.getName().equals(fileName)) {
                    if (ftpFile.getSize() != file.length()) {
                        if (!ftpClientMgr.get(localCacheFilePath, fileName, FtpClientMgr.BINARY_FILE_TYPE)) {
                            Log.d("FtpDownLoader", "File DownLoad Failed!!");
                        } else {
                            Log.d("FtpDownLoader", "File DownLoad Success!!");
                        }
                    } else {
                        Log.d("FtpDownLoader", "File is DownLoaded!!");
                    }
                }
            }


            // Decodes from the local cache whether or not the download succeeded, so whatever copy
            // is cached decides the result.
            localBitmap = ConvertUtilClass.getBitmap(mContext, localCacheFilePath, fileName);

            ftpClientMgr.logout();
            ftpClientMgr.disconnect();

            return localBitmap;
        } else {
            // Web mode uses the same dated path under /ImageData on the web server, with spaces
            // encoded as %20; Glide loads the full-size bitmap and blocks until it is ready, and
            // failures leave the result null.
            String url = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
            String imageUrl = url += ftpDirFilePath;

            if (fileName.contains(" ")) {
                fileName = fileName.replace(" ", "%20");
            }

            imageUrl += fileName;

            try {
                localBitmap = Glide.with(mContext).load(imageUrl).asBitmap().into(-1, -1).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            return localBitmap;
        }
    }

    /**
     * Fetches a saved form's ink as text, using the same dated folder layout as getFtpImageBitmap.
     * The result is also stored in mInkData, which HttpThread2 later passes to loadAnnotations;
     * missing input or a failure yields an empty string.
     */
    private String getFtpSAMMFile(String SAMMFileName, String storeFilePath) {
        if (SAMMFileName == null || SAMMFileName.equals("")) return "";
        if (mContext == null) return "";

        mInkData = "";

        String localCachePath = "";
        String localCacheFilePath = "";
        String ftpDirFilePath = "";

        if (AppCommonClass.isSDCardMounted()) {
            localCachePath = mContext.getExternalCacheDir().getAbsolutePath();
            localCacheFilePath = localCachePath + storeFilePath + SAMMFileName.substring(0, 4) + "/" + SAMMFileName.substring(4, 6) + "/" + SAMMFileName.substring(6, 8) + "/";
        } else {
            localCachePath = mContext.getCacheDir().getAbsolutePath();
            localCacheFilePath = localCachePath + storeFilePath + SAMMFileName.substring(0, 4) + "/" + SAMMFileName.substring(4, 6) + "/" + SAMMFileName.substring(6, 8) + "/";
        }

        ftpDirFilePath = storeFilePath + SAMMFileName.substring(0, 4) + "/" + SAMMFileName.substring(4, 6) + "/" + SAMMFileName.substring(6, 8) + "/";


        // Names without an extension get .spd.
        if(!SAMMFileName.contains(".")){
            SAMMFileName = SAMMFileName + ".spd";
        }

        // FTP mode reuses the cached file when the sizes match, as getFtpImageBitmap does, then
        // reads the text from the local copy.
        if (appCommonClass.useFTPImageDownload) {
            FtpClientMgr ftpClientMgr = new FtpClientMgr();

            String localFileName = localCacheFilePath + SAMMFileName;
            File file = new File(localFileName);

            boolean connectResult = ftpClientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT));
            if (connectResult == false) {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                return mInkData;
            }

            boolean loginResult = ftpClientMgr.login("FTP_USER", "FTP_PASSWORD");
            if (loginResult == false) {
                Log.d("FtpDownLoader", "FTP Login Failed!!");
                ftpClientMgr.disconnect();
                return mInkData;
            }

            ftpClientMgr.setConnectMode(1);
            ftpClientMgr.cd(ftpDirFilePath);

            FTPFile[] ftpFiles = ftpClientMgr.list();
            if (ftpFiles == null) {
                ftpClientMgr.logout();
                ftpClientMgr.disconnect();
                return "";
            }

            for (FTPFile ftpFile : ftpFiles) {
                if (ftpFile.getName().equals(SAMMFileName)) {
                    if (ftpFile.getSize() != file.length()) {
                        if (!ftpClientMgr.get(localCacheFilePath, SAMMFileName, FtpClientMgr.BINARY_FILE_TYPE)) {
                            Log.d("FtpDownLoader", "File DownLoad Failed!!");
                        } else {
                            Log.d("FtpDownLoader", "File DownLoad Success!!");
                        }
                    } else {
                        Log.d("FtpDownLoader", "File is DownLoaded!!");
                    }
                }
            }
            mInkData = ConvertUtilClass.getStringFromTextFile(localCacheFilePath, SAMMFileName);

            ftpClientMgr.logout();
            ftpClientMgr.disconnect();

            return mInkData;
        } else {
            // Web mode downloads with a plain GET; any status other than 200 returns an empty
            // string.
            String url = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
            String ansFullPath = url + ftpDirFilePath;

            if (SAMMFileName.contains(" ")) {
                SAMMFileName = SAMMFileName.replace(" ", "%20");
            }

            ansFullPath += SAMMFileName;

            HttpClient client = AndroidHttpClient.newInstance("Android");
            HttpGet getRequest = new HttpGet(ansFullPath);

            try {
                HttpResponse response = client.execute(getRequest);
                final int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode != HttpStatus.SC_OK) {
                    Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + ansFullPath);
                    return "";
                }

                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream inStream = null;

                    try {
                        inStream = entity.getContent();

                        // Creates each directory along the cache path one level at a time, because
                        // File.mkdir creates only the last level.
                        String[] ansFilePaths = localCacheFilePath.split("/");

                        String pathCacheFilePath = "/";
                        File file;

                        for (String path : ansFilePaths) {
                            pathCacheFilePath += path + "/";

                            file = new File(pathCacheFilePath);

                            if (!file.isDirectory()) {
                                file.mkdir();
                            }
                        }

                        // A .ams name is stored locally as .spd; the download URL above keeps the
                        // original name.
                        SAMMFileName = SAMMFileName.replace(".ams", ".spd");

                        file = new File(localCacheFilePath, SAMMFileName);

                        // An old copy is deleted first, so the append-mode stream below starts
                        // from an empty file.
                        if (file.exists()) {
                            file.delete();
                        }

                        FileOutputStream outStream = new FileOutputStream(file, true);
                        byte[] buf = new byte[1024];
                        int count = 0;

                        // Copies the body in 1 KB chunks until read returns no more bytes.
                        while ((count = inStream.read(buf)) > 0) {
                            outStream.write(buf, 0, count);
                        }

                        mInkData = ConvertUtilClass.getStringFromTextFile(localCacheFilePath, SAMMFileName);

                        outStream.close();
                        inStream.close();
                    } finally {
                        if (inStream != null) {
                            inStream.close();
                        }

                        entity.consumeContent();
                    }
                }
            } catch (IOException e) {
                // A failure before the text is read leaves mInkData empty, and that empty value is
                // returned below.
                getRequest.abort();
                Log.w("download", "I/O error while retrieving bitmap from " + ansFullPath, e);
            } catch (IllegalStateException e) {
                getRequest.abort();
                Log.w("download", "Incorrect URL: " + ansFullPath);
            } catch (Exception e) {
                getRequest.abort();
                Log.w("download", "Error while retrieving bitmap from " + ansFullPath, e);
            } finally {
                // The client is closed on every path through this try, including the early return
                // for a bad status.
                if ((client instanceof AndroidHttpClient)) {
                    ((AndroidHttpClient) client).close();
                }
            }

            return mInkData;
        }
    }
    /* 개인정보동의서 목록 관련 함수 끝 */

    private class FtpThread extends AsyncTask<Object, Void, Bitmap> {
        /**
         * Downloads a saved form's image, and for forms whose Gubun is not "S" also its ink, in
         * the background, then shows the image in the preview. The parameters are the request code
         * and the SignedConsentFormImage.
         */
        int mAtRequestCode;
        ProgressDialog progressDialog;
        SignedConsentFormImage mAtConsentForm;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("Data DownLoad");
            progressDialog.setMessage("잠시 기다려주세요.");
            // The cancel button closes only the dialog; the task keeps running and still delivers
            // its result.
            progressDialog.setButton("취소", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap localBitmap = null;

            if (params != null && params.length > 0) {
                mAtRequestCode = (Integer)params[0];

                if (params.length > 1) {
                    mAtConsentForm = (SignedConsentFormImage)params[1];
                }
            }

            // Reset so that a form without ink keeps no ink from an earlier selection.
            mInkData = "";

            // Gubun "S" forms fetch only the image, and only when an Asm file name is present;
            // other forms fetch ink and image when an image file name is present.
            if (mAtConsentForm.getGubun().equals("S")) {
                if (mAtConsentForm != null && !mAtConsentForm.getAsmFileName().equals("")) {
                    localBitmap = getFtpImageBitmap(mAtConsentForm.getImageFileName(), "/Scan/");
                }
            } else if (mAtConsentForm != null && !mAtConsentForm.getImageFileName().equals("")) {
                mInkData = "";
                mInkData = getFtpSAMMFile(mAtConsentForm.getAsmFileName(), "/Scan/");
                localBitmap = getFtpImageBitmap(mAtConsentForm.getImageFileName(), "/Scan/");
            }

            return localBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A failed download leaves the preview unchanged but still closes the dialog.
            if (result != null) {
                if (mAtRequestCode == REQUEST_CODE_DATA_SIGNEDCONSENTFORM_IMAGE) {
                    setSelectedSignedConsentFormImage(result);
                }
            }

            if(progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            if(progressDialog != null) {
                progressDialog.dismiss();
            }

            super.onCancelled();
        }
    }

    /**
     * Fetches one image overlay field and places it on the canvas; the parameters are the custom
     * key and the target RectF in view coordinates.
     */
    private class CustomConsentFormImageThread extends AsyncTask<Object, Void, String> {
        RectF rect;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            if (params != null && params.length > 0) {
                rect = (RectF)params[1];

                final FutureTarget<Bitmap> futureTarget;
                Bitmap bmp = null;

                try {
                    // The custom key is sent as the imagekey of a binary QS request; Glide
                    // bypasses its disk and memory caches, so each call fetches from the server.
                    String url = appCommonClass.getRealURL("RequestPage.aspx") + "?request=RxConsentFormList&requesttype=binary&tag=QS&imagekey=" + (String)params[0];
                    futureTarget = Glide.with(mContext).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(-1, -1);

                    bmp = futureTarget.get();

                    String localFullPath = "";

                    if (AppCommonClass.isSDCardMounted()) {
                        // The bitmap goes through a temporary cache file and is decoded again on
                        // the UI thread; the file is deleted once the image has been added.
                        localFullPath = mContext.getExternalCacheDir() + "/consentform" + (String)params[0] + ".jpg";
                    } else {
                        localFullPath = mContext.getCacheDir() + "/" + "consentform" + (String)params[0] + ".jpg";
                    }

                    try {
                        FileOutputStream out = new FileOutputStream(localFullPath);

                        // Stored as PNG at full quality despite the .jpg name; BitmapFactory reads
                        // it by its content.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                        bmp.recycle();
                        return localFullPath;
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving");
                        return null;
                    }

                } catch (ExecutionException | InterruptedException e) {
                    return null;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Bitmap bmp = null;

            if (result != null && !result.equals("")) {
                // If the file cannot be decoded, nothing is added and the temporary file stays.
                bmp = BitmapFactory.decodeFile(result);

                if (bmp != null) {
                    mSPenDrawingView.addImage(bmp, rect);

                    File file = new File(result);
                    file.delete();
                }
            }
        }
    }


    /* HTTP 연결 비즈니스 로직 관련 쓰레드 */
    private class HttpThread2 extends AsyncTask<Object, Void, Bitmap> {
        /**
         * Posts a Q3 request, picks the background bitmap in the background and, in onPostExecute,
         * rebuilds the preview and canvas. The parameters are the request code, URL, multipart
         * body and an optional ink path.
         */
        int mAtRequestCode;
        ProgressDialog progressDialog;
        String mAtLoadAmsPath = null;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("Data DownLoad");
            progressDialog.setMessage("잠시 기다려주세요.");
            progressDialog.setButton("취소", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap localBitmap = null;

            if (params != null && params.length > 0) {
                mAtRequestCode = (Integer)params[0];

                if (params.length > 3) {
                    mAtLoadAmsPath = (String)params[3];
                }
            }

            InputStream inputStream = MultipartPost.executeMultipartPost((MultipartParams)params[2], (String)params[1]);

            // Background source: the preview's current bitmap for Gubun "S" forms, the form's
            // OriFileName from the server when set, otherwise the file named in the Q3 reply under
            // /Temp/. Only the last case reads the reply.
            if (mAtRequestCode == REQUEST_CODE_DATA_CONSENTFORM_IMAGE) {
                if (mSelectedSignedConsentFormImage != null && mSelectedSignedConsentFormImage.getGubun().equals("S")) {
                    mInkData = "";
                    // Casts the preview's drawable, so the preview must already hold a
                    // BitmapDrawable; FtpThread puts the downloaded image there.
                    localBitmap =  ((BitmapDrawable)imgView_ConsentForm.getDrawable()).getBitmap();
                } else if (mSelectedSignedConsentFormImage != null && !mSelectedSignedConsentFormImage.getOriFileName().equals("")) {
                    localBitmap = getFtpImageBitmap(mSelectedSignedConsentFormImage.getOriFileName(), "/Scan/");
                } else {
                    // Here the Q3 reply is read on the background thread, whereas HttpThread's
                    // parsers run on the UI thread.
                    String imageFileName = setSelectedConsentFormImage(inputStream);

                    try {
                        // Glide's get() blocks until loading finishes; a failure leaves the bitmap
                        // null, and onPostExecute then skips all drawing.
                        localBitmap = Glide.with(mContext).load(getSelectedConsentFormImage(imageFileName)).asBitmap().into(-1, -1).get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            return localBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                if (mAtRequestCode == REQUEST_CODE_DATA_CONSENTFORM_IMAGE) {
                    // Fresh template with no saved form open: the preview is shown, and while the
                    // mode flag is true the canvas is cleared and the overlay fields are added.
                    if (mSelectedSignedConsentFormImage == null) {
                        // Bitmaps of 3000 pixels or more on either side are halved for the preview
                        // only: 4000 by 2800 becomes 2000 by 1400, while the canvas below gets the
                        // full bitmap.
                        if (result.getWidth() < 3000 && result.getHeight() < 3000) {
                            imgView_ConsentForm.setImageBitmap(result);
                        } else {
                            Bitmap doSavedBitmap = Bitmap.createScaledBitmap(result, result.getWidth() / 2, result.getHeight() / 2, true);
                            imgView_ConsentForm.setImageBitmap(doSavedBitmap);
                        }

                        // Rebuilt only while the flag is true; entering drawing mode flips it to
                        // false before the next request is sent, so the canvas prepared from the
                        // list is kept.
                        if (mBol_Mode_FullScrean) {
                            mSPenDrawingView.clearView();
                            mSPenDrawingView.setDrawKindButton(PenDrawingView.kMenuFreeLine);
                            mSPenDrawingView.setCanvasBitmap(result);

                            if (customConsentFormArrayList != null) {
                                for (int i = 0; i < customConsentFormArrayList.size(); i++) {
                                    if (customConsentFormArrayList.get(i).getImageKey().equals(mCurrentSelectedImageKey)) {
                                        String sbGubun = "";

                                        // The date is a Korean-locale yyyy-MM-dd string:
                                        // characters 2 to 4 give the two-digit year, 5 to 7 the
                                        // month and 8 to 10 the day.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
                                        String mDate = dateFormat.format(new Date());

                                        // Gubun picks the value to print: C chart ID, Y/M/D date
                                        // parts, N patient name, H phone, A address, CN clinic
                                        // name, CH clinic phone, TD treating doctor; any other
                                        // code prints an empty string.
                                        if (customConsentFormArrayList.get(i).getGubun().equals("C")) {
                                            sbGubun = appCommonClass.recPatientChartId.toString();
                                        } else if (customConsentFormArrayList.get(i).getGubun().equals("Y")) {
                                            sbGubun = mDate.substring(2, 4);
                                        } else if (customConsentFormArrayList.get(i).getGubun().equals("M")) {
                                            sbGubun = mDate.substring(5, 7);
                                        } else if (customConsentFormArrayList.get(i).getGubun().equals("D")) {
                                            sbGubun = mDate.substring(8, 10);
                                        } else if (customConsentFormArrayList.get(i).getGubun().equals("N")) {
                                            sbGubun = appCommonClass.recPatientName.toString();
                                        } else if (customConsentFormArrayList.get(i).getGubun().equals("H")) {
                                            sbGubun = mCellPhone;
                                        } else if (customConsentFormArrayList.get(i).getGubun().equals("A")) {
                                            sbGubun = mAddr;
                                        } else if (customConsentFormArrayList.get(i).getGubun().equals("CN")) {
                                            sbGubun = appCommonClass.clinicName;
                                        } else if (customConsentFormArrayList.get(i).getGubun().equals("CH")) {
                                            sbGubun = appCommonClass.clinicTelNo;
                                        } else if (customConsentFormArrayList.get(i).getGubun().equals("TD")) {
                                            sbGubun = mTreatDoctorName;
                                        }

                                        // Positions are in background-image pixels and are scaled
                                        // to the view: x by view width over background width, y by
                                        // tablet height over background height. With a 1200-wide
                                        // view, a 2400-wide background and X 600, the text lands
                                        // at x 300.
                                        if (customConsentFormArrayList.get(i).getType().equals("Text")) {
                                            mSPenDrawingView.addText(sbGubun, (float)mSPenDrawingView.getWidth() * Integer.valueOf(customConsentFormArrayList.get(i).getX()) / (float)mSPenDrawingView.getBackgroundImageWidth(), (float)mSPenDrawingView.getTabletHeight() * Integer.valueOf(customConsentFormArrayList.get(i).getY()) / (float)mSPenDrawingView.getBackgroundImageHeight(), Float.valueOf(customConsentFormArrayList.get(i).getFontSize()));
                                        } else if (customConsentFormArrayList.get(i).getType().equals("Image")) {
                                            // Image fields get a rectangle scaled the same way
                                            // from X, Y, width and height; the image itself is
                                            // fetched asynchronously and added when it arrives.
                                            RectF rect = new RectF();
                                            rect.left = (float)mSPenDrawingView.getWidth() * Integer.valueOf(customConsentFormArrayList.get(i).getX()) / (float)mSPenDrawingView.getBackgroundImageWidth();
                                            rect.top = (float)mSPenDrawingView.getTabletHeight() * Integer.valueOf(customConsentFormArrayList.get(i).getY()) / (float)mSPenDrawingView.getBackgroundImageHeight();
                                            rect.right = rect.left + (float)mSPenDrawingView.getWidth() * Integer.valueOf(customConsentFormArrayList.get(i).getWidth()) / (float)mSPenDrawingView.getBackgroundImageWidth();
                                            rect.bottom = rect.top + (float)mSPenDrawingView.getTabletHeight() * Integer.valueOf(customConsentFormArrayList.get(i).getHeight()) / (float)mSPenDrawingView.getBackgroundImageHeight();

                                            // Started on the thread pool, so several image fields
                                            // can load at once.
                                            new CustomConsentFormImageThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, customConsentFormArrayList.get(i).getCustomKey(), rect);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Saved form: the background is replaced and the ink that FtpThread left
                        // in mInkData is loaded before the pen settings are restored.
                        mSPenDrawingView.clearView();
                        mSPenDrawingView.setCanvasBitmap(result);

                        mSPenDrawingView.loadAnnotations(mInkData);
                        loadSavedTablet();
                    }
                }
            }

            if(progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            if(progressDialog != null) {
                progressDialog.dismiss();
            }

            super.onCancelled();
        }
    }

    /**
     * Generic request task: posts the multipart body to the URL on a pool thread and returns the
     * reply stream; onPostExecute hands that stream to the parser chosen by the request code, on
     * the UI thread.
     */
    private class HttpThread extends AsyncTask<Object, Void, InputStream> {
        int mAtRequestCode;
        ProgressDialog progressDialog ;
        String mAtLoadAmsPath = null;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("Data DownLoad");
            progressDialog.setMessage("잠시 기다려주세요.");
            progressDialog.setButton("취소", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected InputStream doInBackground(Object... params) {
            if (params != null && params.length > 0) {
                mAtRequestCode = (Integer)params[0];

                if (params.length > 3) {
                    mAtLoadAmsPath = (String)params[3];
                }
            }

            return MultipartPost.executeMultipartPost((MultipartParams)params[2], (String)params[1]);
        }

        @Override
        protected void onPostExecute(InputStream result) {
            // A null stream calls no parser; only the progress dialog is closed.
            if (result != null) {
                switch (mAtRequestCode) {
                    case REQUEST_CODE_DATA_CONSENTFORM_DOWN :
                        setConsentFormList(result);
                        break;
                    case REQUEST_CODE_DATA_CONSENTFORM_IMAGE :
                        if (mSelectedSignedConsentFormImage == null) {
                            setSelectedConsentFormImage(result);
                        }

                        // An ink file path given with the request is loaded into the drawing view
                        // after the reply.
                        if(mAtLoadAmsPath != null && !mAtLoadAmsPath.equals("")) {
                            mSPenDrawingView.loadAnnotationFile(mAtLoadAmsPath);
                        }
                        break;
                    case REQUEST_CODE_DATA_CONSENTFORM_STATE :
                        setConsentFormState(result);
                        break;
                    case REQUEST_CODE_DATA_SIGNEDCONSENTFORM_DOWN :
                        setSignedConsentFormList(result);
                        break;
                    case REQUEST_CODE_DATA_SIGNEDCONSENTFORM_DELETE :
                        setSelectedSignedConsentFormDelete(result);
                        break;
                    default:
                        break;
                }
            }

            if(progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            if(progressDialog != null) {
                progressDialog.dismiss();
            }

            super.onCancelled();
        }
    }

    /* 화면 이미지 Common 라이브러리 함수 */
    public String uploadFtpAnnotation(String annotationFileName, String storeFilePath, boolean useFtp, String inkData) {
        // Stores ink for a save. Without FTP it writes nothing and returns the name with .spd for
        // the web upload; with FTP it writes inkData to a cache file and uploads it into the dated
        // folder from getFtpDirectoryPath. It returns the stored name, or null on any failure.
        if (!useFtp) return annotationFileName + ".spd";

        FtpClientMgr ftpClientMgr = new FtpClientMgr();

        String localCachePath = "";
        String localFullPath = "";

        if (AppCommonClass.isSDCardMounted()) {
            localCachePath = mContext.getExternalCacheDir() + "/";
            localFullPath = mContext.getExternalCacheDir() + "/" + annotationFileName + ".spd";
        } else {
            localCachePath = mContext.getCacheDir() + "/";
            localFullPath = mContext.getCacheDir() + "/" + annotationFileName + ".spd";
        }

        File file = new File(localFullPath);

        try {
            FileOutputStream outStream = new FileOutputStream(file);
            // String.getBytes without an argument encodes with the platform default charset.
            outStream.write(inkData.getBytes());
            outStream.close();
        } catch (IOException e) {
            return null;
        }

        // When useRansomwareDllSave is set, the same cache folder, dated path and file name are
        // also passed to appCommonClass.uploadFileFtpRansomwareDll before the regular upload.
        if (appCommonClass.useRansomwareDllSave) {
            appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, localCachePath, getFtpDirectoryPath(annotationFileName, "/Scan/"), annotationFileName + ".spd");
        }

        // A connect, login or upload failure returns null, which makes both save methods stop
        // before posting.
        boolean connectResult = ftpClientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT));
        if (connectResult == false) {
            Log.d("FtpDownLoader", "FTP Connect Failed!!");
            return null;
        }

        boolean loginResult = ftpClientMgr.login("FTP_USER", "FTP_PASSWORD");
        if (loginResult == false) {
            Log.d("FtpDownLoader", "FTP Login Failed!!");
            ftpClientMgr.disconnect();
            return null;
        }

        ftpClientMgr.setConnectMode(1);
        ftpClientMgr.cd(getFtpDirectoryPath(annotationFileName, storeFilePath));

        if (!ftpClientMgr.put(localCachePath, annotationFileName + ".spd", FtpClientMgr.BINARY_FILE_TYPE, 1)) {
            Log.d("FtpUpLoad", "File UpLoad Failed!!");
            ftpClientMgr.logout();
            ftpClientMgr.disconnect();
            return null;
        }

        ftpClientMgr.logout();
        ftpClientMgr.disconnect();

        return annotationFileName + ".spd";
    }

    /**
     * Asks the drawing view for the ink bytes, passing a cache path built from the name. Callers
     * pass a name that already ends in .spd, so the path becomes, for example,
     * <name>_Annotation.spd.spd.
     */
    public byte[] saveAnnotationFile(String annotationFileName) {
        String localFullPath = "";

        if (AppCommonClass.isSDCardMounted()) {
            localFullPath = mContext.getExternalCacheDir() + "/" + annotationFileName + ".spd";
        } else {
            localFullPath = mContext.getCacheDir() + "/" + annotationFileName + ".spd";
        }

        return mSPenDrawingView.getDrawData(localFullPath);
    }

    // 저장 파일명 : 시각(밀리초까지)_차트번호_환자명
    public String getImageFileName() {
        // Uses the default locale; the first eight characters are the date part that
        // getFtpDirectoryPath turns into folders.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String fileName = dateFormat.format(System.currentTimeMillis());

        return fileName + "_" + mChartId + "_" + mPatientName;
    }

    // 파일명 앞 8자리(yyyyMMdd)로 년/월/일 폴더 경로를 만든다.
    public String getFtpDirectoryPath(String fileName, String storeFilePath) {
        // For example, name "abcdefgh_x" with "/Scan/" gives "/Scan/abcd/ef/gh/"; names shorter
        // than eight characters throw.
        return storeFilePath + fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";
    }

    /**
     * Stores a bitmap for upload under a fresh timestamp name plus addFileName and .jpg. Without
     * FTP it writes nothing and returns only the name, since the data travels in the multipart
     * body; with FTP it writes the file to the cache, uploads it into the /Scan/ dated folders and
     * returns the name, or null on failure.
     */
    public String uploadFtpImage(String addFileName, Bitmap captureBitmap, boolean useFtp) {
        if (!useFtp) {
            if (addFileName == null) addFileName = "";

            mFileName = getImageFileName();
            return mFileName + addFileName + ".jpg";
        }

        FtpClientMgr ftpClientMgr = new FtpClientMgr();

        if (addFileName == null) addFileName = "";
        // In FTP mode a null bitmap is replaced by a fresh capture of the canvas.
        if (captureBitmap == null) captureBitmap = mSPenDrawingView.getPICCaptureBitmap();

        mFileName = getImageFileName();

        String localCachePath = "";
        String localFullPath = "";

        if (AppCommonClass.isSDCardMounted()) {
            localCachePath = mContext.getExternalCacheDir() + "/";
            localFullPath = mContext.getExternalCacheDir() + "/" + mFileName + addFileName + ".jpg";
        } else {
            localCachePath = mContext.getCacheDir() + "/";
            localFullPath = mContext.getCacheDir() + "/" + mFileName + addFileName + ".jpg";
        }

        try {
            FileOutputStream out = new FileOutputStream(localFullPath);
            // Written as PNG at full quality under a .jpg name.
            captureBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving");
            return null;
        }

        if (appCommonClass.useRansomwareDllSave) {
            appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, localCachePath, getFtpDirectoryPath(mFileName, "/Scan/"), mFileName + addFileName + ".jpg");
        }

        boolean connectResult = ftpClientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT));
        if (connectResult == false) {
            Log.d("FtpDownLoader", "FTP Connect Failed!!");
            return null;
        }

        boolean loginResult = ftpClientMgr.login("FTP_USER", "FTP_PASSWORD");
        if (loginResult == false) {
            Log.d("FtpDownLoader", "FTP Login Failed!!");
            ftpClientMgr.disconnect();
            return null;
        }

        ftpClientMgr.setConnectMode(1);
        ftpClientMgr.cd(getFtpDirectoryPath(mFileName, "/Scan/"));

        if (!ftpClientMgr.put(localCachePath, mFileName + addFileName + ".jpg", FtpClientMgr.BINARY_FILE_TYPE, 1)) {
            Log.d("FtpUpLoad", "File UpLoad Failed!!");
            ftpClientMgr.logout();
            ftpClientMgr.disconnect();
            return null;
        }

        ftpClientMgr.logout();
        ftpClientMgr.disconnect();

        return mFileName + addFileName + ".jpg";
    }

    /**
     * Returns the visible child position of the template row whose holder is marked selected, or
     * -1 when none is.
     */
    private int getSelectedConsentFormIndex() {
        if (lstView_ConsentFormList != null) {
            for (int i = 0; i < lstView_ConsentFormList.getChildCount(); i++) {
                if (((ConsentFormViewHolder)lstView_ConsentFormList.getChildAt(i).getTag()).bolSelected) {
                    return i;
                }
            }
        }

        return -1;
    }

    private int getSelectedInsertedDataIndex() {
        if (lstView_InsertedDataList != null) {
            for (int i = 0; i < lstView_InsertedDataList.getChildCount(); i++) {
                if (((InsertedDataViewHolder)lstView_InsertedDataList.getChildAt(i).getTag()).bolSelected) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Looks up the template entry at that position in mConsentFormArrayList; a position of -1
     * gives null.
     */
    private ConsentFormImage getSelectedConsentFormImage() {
        int selectedIndex = getSelectedConsentFormIndex();
        if (selectedIndex < 0) return null;

        return mConsentFormArrayList.get(selectedIndex);
    }

    /**
     * Builds the web URL of a template image in the server's /Temp/ folder from the name in the Q3
     * reply.
     */
    private String getSelectedConsentFormImage(String imageFileName) {
        return "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/Temp/" + imageFileName;
    }

    private SignedConsentFormImage getSelectedSignedConsentFormImage() {
        int selectedIndex = getSelectedInsertedDataIndex();
        if (selectedIndex < 0) return null;

        return mInsertedDataArrayList.get(selectedIndex);
    }

    /**
     * Builds a .spd path in the app files directory (the external one when storage is mounted),
     * passes it to the drawing view's loadAnnotationFile and returns it so the caller can delete
     * it later.
     */
    public String localCacheAnnotation(String SAMMFileName) {
        String SAMMFilePath = "";

        if (AppCommonClass.isSDCardMounted()) {
            SAMMFilePath = mContext.getExternalFilesDir(null) + "/" + SAMMFileName + ".spd";
        } else {
            SAMMFilePath = mContext.getFilesDir() + "/" + SAMMFileName + ".spd";
        }

        mSPenDrawingView.loadAnnotationFile(SAMMFilePath);
        return SAMMFilePath;
    }



    @Override
    public void dialogDismiss() {
        // Called when the failed-save popover closes; releasing it means the next tap builds a new
        // one.
        if (qa != null) {
            qa.dismiss();
            qa = null;

            System.gc();
        }
    }

    @Override
    public void didSelectedSaveFail(SaveFail saveFail) {
        // Reopens a failed save: keeps its local file for deletion after the next save and, when
        // the name splits into at least four parts on "_", takes part 3 as the image key.
        // <timestamp>_<chart>_<name>_<key>_ConsentForm yields <key>, provided the chart ID and
        // patient name contain no underscore.
        if (saveFail != null && saveFail.getFilePath() != null && !saveFail.getFilePath().equals("")) {
            mLocalSAMMFilePath = saveFail.getFilePath();
        }

        String[] splitArray = saveFail.getFileName().split("_");
        if (splitArray.length >= 4) {
            mCurrentSelectedImageKey = splitArray[3];
            setSelectedConsentFormImage(mCurrentSelectedImageKey, saveFail.getFilePath());
        }
    }

    /* 화면 이미지 Common 라이브러리 함수 끝 */

    /* 동의서 리스트 Custom 클래스 */

    public class ConsentFormListRow extends ArrayAdapter<ConsentFormImage> {
        /**
         * Adapter for the template list; a row tap clears the selection marks in both lists,
         * selects the tapped template by image key and loads its background for a fresh form.
         */
        ArrayList<ConsentFormImage> mItems;
        ConsentFormViewHolder consentFormViewHolder;
        LayoutInflater inflater;
        InputStream inStream;
        Integer mLayoutResourceId;


        public ConsentFormListRow(Context context, int resourceID, ArrayList<ConsentFormImage> arrayList) {
            super(context, resourceID, arrayList);
            // Writes the outer Activity's mContext and appCommonClass, because the adapter
            // declares neither field.
            mContext = context;
            appCommonClass = (AppCommonClass)mContext.getApplicationContext();
            mLayoutResourceId = resourceID;
            mItems = arrayList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ConsentFormImage consentFormImage = mItems.get(position);
            View row = convertView;

            if (row == null) {
                consentFormViewHolder = new ConsentFormViewHolder();

                inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(mLayoutResourceId, null);
                consentFormViewHolder.txtView_ConsentFormName = (TextView)row.findViewById(R.id.TextView_ConsentFormName);

                row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_list_row));

                // The listener is attached once per inflated row and reads the holder from the
                // tapped view, so a recycled row acts on whichever template is bound to it at tap
                // time.
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (int i = 0; i < lstView_InsertedDataList.getChildCount(); i++) {
                            lstView_InsertedDataList.getChildAt(i).setEnabled(true);
                            ((InsertedDataViewHolder)lstView_InsertedDataList.getChildAt(i).getTag()).bolSelected = false;
                            lstView_InsertedDataList.getChildAt(i).setBackgroundDrawable(null);
                        }

                        for (int i = 0; i < lstView_ConsentFormList.getChildCount(); i++) {
                            lstView_ConsentFormList.getChildAt(i).setEnabled(true);
                            ((ConsentFormViewHolder)lstView_ConsentFormList.getChildAt(i).getTag()).bolSelected = false;
                        }

                        ConsentFormViewHolder formViewHolder = (ConsentFormViewHolder)view.getTag();
                        mCurrentSelectedImageKey = formViewHolder.consentFormImage.getImageKey();

                        // 선택된 동의서 변수 초기화
                        mInkData = null;
                        // Clearing the ink and the saved-form selection makes the next save an
                        // insert from this template instead of an update.
                        mSelectedSignedConsentFormImage = null;

                        btn_Delete.setVisibility(View.GONE);

                        setSelectedConsentFormImage(mCurrentSelectedImageKey, null);

                    }
                });
                row.setTag(consentFormViewHolder);
            } else {
                consentFormViewHolder = (ConsentFormViewHolder)row.getTag();
            }

            // Binding runs for both new and recycled rows, so the holder points at the item for
            // this position.
            consentFormViewHolder.consentFormImage = consentFormImage;
            consentFormViewHolder.txtView_ConsentFormName.setText(consentFormImage.getImageName());

            return row;
        }
    }

    /**
     * Per-row state stored as the view tag; bolSelected is reset to false on each template tap.
     */
    public class ConsentFormViewHolder {
        TextView txtView_ConsentFormName;
        ConsentFormImage consentFormImage;

        boolean bolSelected = false;
    }

    /* 동의서 입력정보 리스트 Custom 클래스 */
    public class InsertedDataListRow extends ArrayAdapter<SignedConsentFormImage> {
        /**
         * Adapter for the signed-form list; all rows share signedConsentForm_OnClickListener, and
         * the row whose master key matches the open saved form is highlighted on each bind.
         */
        ArrayList<SignedConsentFormImage> mItems;
        LayoutInflater inflater;
        InputStream inStream;
        Integer mLayoutResourceId;
        InsertedDataViewHolder insertedDataViewHolder;


        public InsertedDataListRow(Context context, int resourceID, ArrayList<SignedConsentFormImage> arrayList) {
            super(context, resourceID, arrayList);
            mContext = context;
            appCommonClass = (AppCommonClass)mContext.getApplicationContext();
            mLayoutResourceId = resourceID;
            mItems = arrayList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SignedConsentFormImage consentFormImage = mItems.get(position);
            View row = convertView;

            if (row == null) {
                insertedDataViewHolder = new InsertedDataViewHolder();

                inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(mLayoutResourceId, null);

                insertedDataViewHolder.txtView_InsertedDate = (TextView)row.findViewById(R.id.TextView_InsertedDate);
                insertedDataViewHolder.txtView_InsertedConsentFormName = (TextView)row.findViewById(R.id.TextView_InsertedConsentFormName);
                insertedDataViewHolder.txtView_InsertedDoctor = (TextView)row.findViewById(R.id.TextView_InsertedDoctor);
                insertedDataViewHolder.txtView_InsertedInputDevice = (TextView)row.findViewById(R.id.TextView_InsertedInputDevice);

                row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_list_row));
                row.setOnClickListener(signedConsentForm_OnClickListener);

                row.setTag(insertedDataViewHolder);
            } else {
                insertedDataViewHolder = (InsertedDataViewHolder)row.getTag();
            }

            // The background is set on every bind, so a recycled row does not keep another row's
            // highlight.
            if(mSelectedSignedConsentFormImage != null && consentFormImage.getMasterKey().equals(mSelectedSignedConsentFormImage.getMasterKey())) {
                row.setBackgroundDrawable(null);
                row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_selected));
            } else {
                row.setBackgroundDrawable(null);
            }

            insertedDataViewHolder.consentForm = consentFormImage;

            insertedDataViewHolder.txtView_InsertedDate.setText(consentFormImage.getSignedDate());
            insertedDataViewHolder.txtView_InsertedConsentFormName.setText(consentFormImage.getSignedConsentFormName());
            insertedDataViewHolder.txtView_InsertedDoctor.setText(consentFormImage.getDoctorName());
            insertedDataViewHolder.txtView_InsertedInputDevice.setText(consentFormImage.getInputDevice());

            return row;
        }
    }

    /**
     * Per-row state for signed forms; consentForm is the form that a row tap opens.
     */
    public class InsertedDataViewHolder {
        TextView txtView_InsertedDate;
        TextView txtView_InsertedConsentFormName;
        TextView txtView_InsertedDoctor;
        TextView txtView_InsertedInputDevice;

        SignedConsentFormImage consentForm;

        boolean bolSelected = false;
    }

    /* 동의서 입력정보 리스트 Custom 클래스 끝 */

    static class FlushedInputStream extends FilterInputStream {
        /**
         * InputStream wrapper whose skip keeps going until n bytes are skipped or the stream ends.
         */
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;

            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);

                // When the underlying skip makes no progress, one byte is read to tell a pause
                // from the end: -1 stops, otherwise that byte counts as skipped. Skipping 10 where
                // skip returns 4, then 0, then 5 counts 4, 1 and 5, for a total of 10.
                if (bytesSkipped == 0L) {
                    int b = read();
                    if (b < 0) {
                        break;
                    } else {
                        bytesSkipped = 1L;
                    }
                }

                totalBytesSkipped += bytesSkipped;
            }

            return totalBytesSkipped;
        }
    }


    public class SaveThread implements Runnable {
        @Override
        public void run() {
            // Order of the save: message 1 for the progress dialog, canvas capture, choice of
            // original file name, insert or update, deletion of any reopened failed-save file,
            // then message 2. Message 2 is sent even when the save stopped early or failed.
            Message msg1 = new Message();
            msg1.what = 1;
            saveHandler.sendMessage(msg1);

            Bitmap captureBitmap = mSPenDrawingView.getPICCaptureBitmap();

            // Reopened "S" rows use their image file as the original; other rows use OriFileName
            // when set. Otherwise it is cleared.
            if (mSelectedSignedConsentFormImage != null && mSelectedSignedConsentFormImage.getGubun().equals("S")) {
                mSpenOriginalFileName = mSelectedSignedConsentFormImage.getImageFileName();
            } else if (mSelectedSignedConsentFormImage != null && !mSelectedSignedConsentFormImage.getOriFileName().equals("")) {
                mSpenOriginalFileName = mSelectedSignedConsentFormImage.getOriFileName();
            } else {
                mSpenOriginalFileName = "";
            }

            // 저장된 동의서를 다시 열어 그렸으면 그 동의서를 수정한다 (U4/U10), 양식에서 새로 그렸으면 추가한다
            mBolUpdateMode = mSelectedSignedConsentFormImage != null;
            if (mBolUpdateMode == true) {
                updatePaintDatas(mTreatDoctorId, captureBitmap, mCurrentSelectedMasterKey, mCurrentSelectedImageKey);
            } else {
                if (mCurrentSelectedImageKey == null && mSelectedSignedConsentFormImage != null) {
                    mCurrentSelectedImageKey = mSelectedSignedConsentFormImage.getImageKey();
                }

                insertPaintDatas(mTreatDoctorId, captureBitmap);
            }

            Message msg2 = new Message();
            msg2.what = 2;

            // The reopened failed-save file is deleted after every attempt, whether or not it
            // succeeded.
            if (mLocalSAMMFilePath != null) {
                File file = new File(mLocalSAMMFilePath);
                file.delete();
            }

            saveHandler.sendMessage(msg2);
        }
    }
}
