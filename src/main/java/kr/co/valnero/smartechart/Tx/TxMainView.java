/*
 * Runs the treatment chart screen. Three panels sit in one area and are shown one at a time: a
 * chart, a network chart and patient details, switched by three segment buttons. Around them are
 * patient popovers, a filter panel, image and camera launches, and an audio recording button.
 * Choosing a patient starts DoComplecatedJob, which builds a PatientManager off the UI thread
 * through getPatientManager and gives that one instance to all three panels. Its completion posts
 * the treating doctor request. HttpThread routes each answer by request code, and the doctor
 * answer then requests the chart settings for that doctor, which rebuild the setting and filter
 * lists. mCurrentViewId, mTreatDoctor, mAssist, the two setting lists and the rec* and visitId
 * fields on the application object carry state across these steps.
 */
package kr.co.valnero.smartechart.Tx;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.Assist;
import kr.co.valnero.smartechart.Common.Info.NetworkInfo;
import kr.co.valnero.smartechart.Common.Info.PatientManager;
import kr.co.valnero.smartechart.Common.Info.SettingData;
import kr.co.valnero.smartechart.Common.Info.Treat;
import kr.co.valnero.smartechart.Common.Info.TreatConfirmAlertMessage;
import kr.co.valnero.smartechart.Common.Info.TreatDoctor;
import kr.co.valnero.smartechart.Common.Recorder.AudioRecorder;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.CameraControl.CameraControl;
import kr.co.valnero.smartechart.Control.GcmControl.GcmControl;
import kr.co.valnero.smartechart.Control.ImageViewer.ImageViewer;
import kr.co.valnero.smartechart.Control.PopoverDialog.QuickAction;
import kr.co.valnero.smartechart.Control.TeethControl.TeethControl;
import kr.co.valnero.smartechart.Control.TxTreeControl.TxTreeControl;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Rx.RxPatientView;
import kr.co.valnero.smartechart.Tx.Adapter.ChartFilterRow;
import kr.co.valnero.smartechart.Tx.Interface.AssistChangedInderface;
import kr.co.valnero.smartechart.Tx.Interface.AssistSelectedInderface;
import kr.co.valnero.smartechart.Tx.Interface.ChartFilterInterface;
import kr.co.valnero.smartechart.Tx.Interface.EditTreatInterface;
import kr.co.valnero.smartechart.Tx.Interface.NetworkInfoListInterface;
import kr.co.valnero.smartechart.Tx.Interface.PatientChangedInterface;
import kr.co.valnero.smartechart.Tx.Interface.PatientSelectedInderface;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;
import kr.co.valnero.smartechart.Tx.Interface.SSignViewInterface;
import kr.co.valnero.smartechart.Tx.Interface.TreatDoctorChangedInderface;
import kr.co.valnero.smartechart.Tx.Interface.TreatDoctorSelectedInderface;
import kr.co.valnero.smartechart.Tx.Interface.TreatImportPopInterface;
import kr.co.valnero.smartechart.Tx.Interface.TxDataBaseMethodsInterface;
import kr.co.valnero.smartechart.Tx.PopoverView.NetworkInfoList;
import kr.co.valnero.smartechart.Tx.PopoverView.PatientSearch;
import kr.co.valnero.smartechart.Tx.PopoverView.WaitPatientList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the callbacks of the popovers, dialogs and chart panel. Each callback either forwards
 * to txChartView or updates the doctor, assist, patient and recording state this activity keeps.
 */
public class TxMainView extends Activity implements PatientSelectedInderface, PatientChangedInterface, QuickActionDialogInterface
													, ChartFilterInterface, NetworkInfoListInterface, EditTreatInterface
													, TreatDoctorSelectedInderface, AssistSelectedInderface, TxDataBaseMethodsInterface.TxTreatUpdate
													, TxDataBaseMethodsInterface.AudioRecInterface, TreatImportPopInterface, TreatDoctorChangedInderface
     												, AssistChangedInderface, SSignViewInterface
{
    /**
     * Request codes passed as the first HttpThread argument. onPostExecute switches on 100 to 103
     * to pick the parser for each answer.
     */
    private final int REQUEST_CODE_DATA_TREATDOCTOR_INFO = 100;
    private final int REQUEST_CODE_DATA_CHARTSETTING_INFO = 101;
    private final int REQUEST_CODE_DATA_CLINIC_INFO = 102;
    private final int REQUEST_CODE_DATA_TREATCONFIRM_ALERT_INFO = 103;
    /**
     * Used for the patient picture upload. HttpThread has no case for it, so its answer reaches
     * the default branch and the stream is only closed.
     */
    private final int REQUEST_CODE_DATA_PATIENTPICTURE_SAVE = 200;

    public static final String EXTRA_MESSAGE = "message";
    /**
     * Evaluates to 2,419,200 seconds.
     */
    public static final long GCM_TIME_TO_LIVE = 60L * 60L * 24L * 28L; // 28일
    /**
     * Preference key under which storeRegistrationId writes the registration id, next to the app
     * version code under PROPERTY_APP_VERSION.
     */
    public static final String PROPERTY_REG_ID = "registration_id";

    SharedPreferences pref;
    /**
     * Passed as the request code of the single permission request made in checkPermissiion.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_EXTERNAL_STORAGE = 2;
    private static final int REQUEST_MICROPHONE = 3;

    /**
     * When set, the wait-patient, search and image-list clicks only clear it and open nothing, so
     * it absorbs exactly one click.
     */
    boolean bPopupFlag = false;

    Context mContext;
    AppCommonClass appCommonClass;
    private String mDeviceMac;

    Button btn_MainMenu;
    Button btn_WaitPatient;
    Button btn_PatientSearch;
    Button btn_ImageList;
    Button btn_ImageCamera;
    Button btn_ChartFilter;
    Button btn_TreatComplete;
    Button btn_Rec;
    Button btn_Gcm;
    TextView txtView_RecTime;
    Button switchBtn_ChartInfo;
    Button switchBtn_PatientInfo;
    Button switchBtn_NetworkChart;

    TxChartView txChartView;
    TxNetworkChartView txNetworkChartView;
    RxPatientView rxPatientView;
    ListView lstView_ChartFilter;
    Button btn_CheckAll;
    CheckBox chkBox_ViewPrice; // 금액보기
    CheckBox chkBox_ViewDetail; // 상세보기
    CheckBox chkBox_ViewOrdNo; // 순서보기
    CheckBox chkBox_ViewXray;
    CheckBox chkBox_ViewLock;
    ChartFilterRow chartFilterRow;
    TeethControl teethControl;
    EditText edtText_Search;
    // Filter Dialog
    Button btn_FilterSave;
    Button btn_FilterA;
    Button btn_FilterB;
    Button btn_FilterC;
    Button btn_FilterD;

    LinearLayout linLayout_HeaderBar;
    LinearLayout linLayout_Main;
    LinearLayout linLayout_Filter;

    /**
     * Current popover. A new one replaces it on each open, and dialogDismiss closes and clears it.
     */
    QuickAction qa;
    // swipe limits
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private static String regid = null;

    /**
     * Row position reported by the chart through didSelectedPosition and passed back on every
     * setTreatList call. It is reset to -1 when a new patient finishes loading while a chart panel
     * is in front.
     */
    int iTreatCurrentPosition = -1;

    TreatDoctor mTreatDoctor;
    Assist mAssist;

    /**
     * Id of the panel in front: txChartView, txNetworkChartView or rxPatientView. Most refresh
     * code branches on this id rather than on visibility. It starts at -1 and is set to the chart
     * panel's id in onCreate.
     */
    private int mCurrentViewId = -1;
    /**
     * Patient id of the last fully loaded PatientManager, and the network branch key chosen for
     * it. getPatientManager uses the pair to keep the branch selection when the same patient is
     * loaded again.
     */
    String mCurrentPatientId = "";
    String mCurrentNetworkInoIdKey = "";

    /**
     * settingDataList holds display settings (Gubun empty, E, F or T), and filterDataList holds
     * the selectable chart filters. Both are replaced by new lists, not cleared in place, each
     * time a chart settings answer is parsed.
     */
    ArrayList<SettingData> settingDataList;
    ArrayList<SettingData> filterDataList;

    /**
     * Filled by the QM answer and handed to the chart panel. It stays null until that answer
     * arrives.
     */
    ArrayList<TreatConfirmAlertMessage> treatConfirmAlertList;

    ProgressDialog progressDialog;
    /**
     * Most recently started patient load task.
     */
    DoComplecatedJob doComplecatedJob;

    // 전체 체크 & 해제 버튼 클릭 상태
    boolean bCheckAll = true;

    /**
     * Patient, chart and doctor ids passed in as intent extras. onWindowFocusChanged loads that
     * patient once and then clears appPatientId.
     */
    private String appPatientId = "";
    private String appchartId = "";
    private String appDoctorId = "";

    public void onWindowFocusChanged (boolean hasFocus)
    {
        // Runs whenever the window gains or loses focus, which is after layout, so measured sizes
        // are ready here. The panel in front copies them before it draws its rows.
        super.onWindowFocusChanged(hasFocus);
        // tx _main 화면을 생성하고 본격적으로 진료 란을 그리기 위해

        if(mCurrentViewId == txChartView.getId()) {
            txChartView.mWidth = txChartView.getWidth();
            // Vertical space taken by the two bars above the chart. For example, a 72-pixel header
            // and a 64-pixel main bar give 136.
            txChartView.mHorizentalWidth = linLayout_HeaderBar.getHeight()+ linLayout_Main.getHeight();

            txChartView.mTeethWidth = 188;
            txChartView.mDoctorWidth = 120;

            // Extras from the launching intent are used once. The menu button switches to a return
            // label, a missing doctor falls back to the logged-in doctor, and the patient load
            // starts. Clearing appPatientId afterwards stops later focus changes from loading the
            // patient again.
            if(appPatientId !=null && appPatientId !="") {
                btn_MainMenu.setText("돌아가기");
                if(appDoctorId == null || appDoctorId.equals(""))
                    appDoctorId = appCommonClass.currentDoctorID;
                didSelectedPatient(appPatientId, appchartId, "", appDoctorId);
                appPatientId ="";
            }
            // 이때 넘어온 patientid, chartid 를 이용하여 정보를 확인하고 뷰를 구성한다.
        }
        else if(mCurrentViewId == txNetworkChartView.getId())
        {
            // Takes its width from txChartView's measured width, not from the network panel's own
            // width.
            txNetworkChartView.mWidth = txChartView.getWidth();
            txNetworkChartView.mHorizentalWidth = linLayout_HeaderBar.getHeight()+ linLayout_Main.getHeight();

            txNetworkChartView.mTeethWidth = 188;
            txNetworkChartView.mDoctorWidth = 120;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.tx_mainview);

        appCommonClass = (AppCommonClass)getApplicationContext();
        // With no logged-in doctor the activity shows a toast and finishes. Returning here keeps
        // every later step, all of which read appCommonClass fields, from running.
        if(appCommonClass.currentDoctorID == null || appCommonClass.currentDoctorID.equals("")) {
            Toast.makeText(this, "스마트 이차트 로그인 확인이 필요 합니다.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // get Intent
        Intent intent = getIntent();
        if(intent != null)
        {
            intent.getStringExtra("msg");
        }

        mContext = TxMainView.this;

        linLayout_HeaderBar = (LinearLayout)findViewById(R.id.LinearLayout_Header);
        linLayout_Main = (LinearLayout)findViewById(R.id.LinearLayout_TXMain);
        linLayout_Filter = (LinearLayout)findViewById(R.id.LinearLayout_Filter);

        btn_MainMenu = (Button)findViewById(R.id.Button_MainMenu);
        btn_WaitPatient = (Button)findViewById(R.id.Button_WaitPatient);
        btn_PatientSearch = (Button)findViewById(R.id.Button_PatientSearch);
        btn_ImageList = (Button)findViewById(R.id.Button_ImageList);
        btn_ImageCamera = (Button)findViewById(R.id.Button_ImageCamera);
        btn_ChartFilter = (Button)findViewById(R.id.Button_ChartFilter);
        btn_TreatComplete = (Button)findViewById(R.id.Button_TreatComplete);
        btn_Rec = (Button)findViewById(R.id.Button_Rec);
        btn_Gcm = (Button)findViewById(R.id.Button_Gcm);
        btn_Gcm.setVisibility(View.GONE); //gcm 사용안함
        //레코딩 타임
        txtView_RecTime = (TextView)findViewById(R.id.TextView_RecTime);
        switchBtn_ChartInfo = (Button)findViewById(R.id.Button_ChartInfo);
        switchBtn_PatientInfo = (Button)findViewById(R.id.Button_PatientInfo);
        switchBtn_NetworkChart = (Button)findViewById(R.id.Button_NetworkChart);

        txChartView = (TxChartView)findViewById(R.id.TxChartView);
        txNetworkChartView = (TxNetworkChartView)findViewById(R.id.TxNetworkChartView);
        rxPatientView = (RxPatientView)findViewById(R.id.RxPatientView);
        lstView_ChartFilter = (ListView)findViewById(R.id.ListView_ChartFilter);
        btn_CheckAll = (Button)findViewById(R.id.Button_CheckAll);
        chkBox_ViewPrice = (CheckBox)findViewById(R.id.CheckBox_ViewPrice);
        chkBox_ViewDetail = (CheckBox)findViewById(R.id.CheckBox_ViewDetail);
        chkBox_ViewOrdNo = (CheckBox)findViewById(R.id.CheckBox_ViewOrdNo);
        chkBox_ViewXray = (CheckBox)findViewById(R.id.CheckBox_ViewXray);
        chkBox_ViewLock = (CheckBox)findViewById(R.id.CheckBox_ViewLock);

        teethControl = (TeethControl)findViewById(R.id.teethControl);
        edtText_Search = (EditText)findViewById(R.id.EditText_Search);

        btn_FilterSave = (Button)findViewById(R.id.Button_FilterSave);
        btn_FilterA = (Button)findViewById(R.id.Button_FilterA);
        btn_FilterB = (Button)findViewById(R.id.Button_FilterB);
        btn_FilterC = (Button)findViewById(R.id.Button_FilterC);
        btn_FilterD = (Button)findViewById(R.id.Button_FilterD);

        // Setup Current View
        mCurrentViewId = txChartView.getId();

        // setup Listener
        btn_MainMenu.setOnClickListener(mainMenuClickListener);
        btn_WaitPatient.setOnClickListener(waitPatientClickListener);
        btn_PatientSearch.setOnClickListener(patientSearchClickListener);
        btn_ImageList.setOnClickListener(imageListClickListener);
        btn_ImageCamera.setOnClickListener(imageCameraClickListener);
        btn_ChartFilter.setOnClickListener(chartFilterClickListener);
        btn_TreatComplete.setOnClickListener(treatCompleteClickListener);
        btn_Rec.setOnClickListener(recCompleteClickListener);
        btn_Gcm.setOnClickListener(gcmSendClickListener);

        // The three panel switches listen for touches rather than clicks. Each acts on ACTION_UP
        // inside its listener and returns false so the touch continues.
        switchBtn_ChartInfo.setOnTouchListener(chartInfoTouchListener);
        switchBtn_PatientInfo.setOnTouchListener(patientInfoTouchListener);
        switchBtn_NetworkChart.setOnTouchListener(networkChartTouchListener);

        btn_CheckAll.setOnClickListener(checkAll_OnClickListener);
        btn_FilterSave.setOnClickListener(filterSave_OnClickListener);
        btn_FilterA.setOnClickListener(filterSet_OnClickListener);
        btn_FilterB.setOnClickListener(filterSet_OnClickListener);
        btn_FilterC.setOnClickListener(filterSet_OnClickListener);
        btn_FilterD.setOnClickListener(filterSet_OnClickListener);

        // Both lists start empty, so the wait-patient sort lookup and the filter panel have
        // something to iterate before the QL answer arrives.
        settingDataList = new ArrayList<SettingData>();
        filterDataList = new ArrayList<SettingData>();

        // Fires the three startup requests: doctor, clinic and confirm alert. Their answers run on
        // the UI thread only after onCreate returns, so the fresh TreatDoctor and Assist assigned
        // below exist before setTreatDoctor and didSelectedAssist replace them. The doctor request
        // uses the chart's current patient manager; when that is null, an empty patient id is
        // sent.
        setTreatDoctorAndAssist(txChartView.patientManager, null);
        setClinicInfo();
        setTreatConfirmAlertMessage();

        mTreatDoctor = new TreatDoctor();
        mAssist = new Assist();

        // The recorder lives on the application object, so one is created only if none exists yet;
        // an existing one, possibly recording, is kept.
        if(appCommonClass.audioRecorder == null) {
            appCommonClass.audioRecorder = new AudioRecorder(mContext);
        }
        // 진료 영상 이용하는 할 경우에만 사용 가능하게
        if(appCommonClass.isVersionImage == AppCommonClass.kVersionImageDentian)
            btn_ImageCamera.setVisibility(View.VISIBLE);
        else
            btn_ImageCamera.setVisibility(View.GONE);
        // The network switch and panel stay hidden until a loaded patient reports network data in
        // DoComplecatedJob.onPostExecute.
        switchBtn_NetworkChart.setVisibility(View.GONE); // Network정보가 있으면 나타나게 하자
        txNetworkChartView.setVisibility(View.GONE);

        // Setting Main Menu Button Text
        btn_MainMenu.setText("로그아웃");

        // get Intent
        if(intent!=null) {
            // Read after the views are wired. onWindowFocusChanged runs later and uses these
            // values to load the requested patient.
            appPatientId = intent.getStringExtra("appPatientId");
            appchartId= intent.getStringExtra("appChartId");
            appDoctorId = intent.getStringExtra("appDoctorId");
        }

        // Registering the camera button makes a long press on it show the menu built in
        // onCreateContextMenu.
        checkPermissiion();
        registerForContextMenu(btn_ImageCamera);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Three items with ids 1 to 3, all in group 0 with order 100, under one header.
        menu.setHeaderTitle("검사지");
        menu.add(0, 1, 100, "근관측정");
        menu.add(0, 2, 100, "동의서관리");
        menu.add(0, 3, 100, "치료계획");
    }

    public boolean onContextItemSelected(MenuItem menuItem)
    {
        return super.onContextItemSelected(menuItem);
    }

    private void checkPermissiion(){
        // On Android 6.0 and above, an app that is not yet exempt from battery optimization opens
        // the system prompt asking for the exemption. This check runs on every onCreate until the
        // exemption is granted.
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if(!pm.isIgnoringBatteryOptimizations(getApplicationContext().getPackageName())) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                startActivity(intent);
            }
        }


        // The single CAMERA check gates the request for all three permissions.
        int pImage = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.CAMERA);
        if(pImage == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA);
        }
    }

    private void setSettingAtChangedDoctor()
    {
        // Reloads the chart settings for the treating doctor, or for the logged-in doctor when
        // mTreatDoctor is null. The QL answer then rebuilds both setting lists.
        String value = "";
        if(mTreatDoctor == null) {
            value = appCommonClass.currentDoctorID;
        }
        else {
            value = mTreatDoctor.getCode();
        }
        setChartSettingAndFilterList(value);
    }

    @Override
    protected void onResume() {
        // Refreshes the visible panels at the kept row position, so returning from an editor,
        // viewer or camera shows current rows. The patient panel gets the assist code only when
        // the chart setting shows assists.
        if(txChartView.patientManager!=null) {
            if(txChartView.getVisibility() == View.VISIBLE)
                txChartView.setTreatList(false, iTreatCurrentPosition);
            if(rxPatientView.getVisibility() == View.VISIBLE)
                rxPatientView.setPatientView(rxPatientView.iFocusedMenu, mTreatDoctor.getCode(), txChartView.getTxSetting().isVisibleAssist() ? mAssist.getCode() : "" );
        }

        // Network 정보가 있어도 갱신 해주려면 조건문 제거
        if(txNetworkChartView.patientManager!=null && txNetworkChartView.getVisibility() == View.VISIBLE) {
            txNetworkChartView.setTreatList(false, iTreatCurrentPosition);
        }

        // These run even with no patient loaded; checkAudioRecState then hides the recording
        // controls.
        checkAudioRecState();
        txChartView.setTreatPatients();
        txChartView.setConsentFormState();
        super.onResume();
    }

    protected void onPause()
    {
        txChartView.destroyDrawingCache();
        super.onPause();
    }

    Button.OnClickListener mainMenuClickListener = new Button.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Leaving is refused while a recording runs: the dialog only closes itself and the
            // activity stays open. Otherwise the activity finishes.
            if(appCommonClass.isRecording()) {
                AlertDialog.Builder ab = new AlertDialog.Builder(TxMainView.this);
                ab.setTitle("작업실패");
                ab.setMessage("녹음중입니다. 녹음을 완료한 후 다시 시도해주세요.");
                ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                ab.show();

                return;
            }

            finish();
        }
    };

    private void filterSetButtonClear()
    {
        // Resets the four preset buttons to white. filterSet_OnClickListener then colors the
        // chosen one, so only one preset looks active.
        btn_FilterA.setBackgroundColor(Color.WHITE);
        btn_FilterB.setBackgroundColor(Color.WHITE);
        btn_FilterC.setBackgroundColor(Color.WHITE);
        btn_FilterD.setBackgroundColor(Color.WHITE);
    }

    // 대기 환자 목록
    Button.OnClickListener waitPatientClickListener = new Button.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(bPopupFlag) {
                bPopupFlag = false;
                return;
            }

            // The sort kind defaults to D. It is taken from the FilterCk of the setting with Gubun
            // E and code 024, and when several entries match, the last one wins.
            String sortKind = "D";
            for(SettingData data : settingDataList)
            {
                if(data.getGubun().equals("E") && data.getCode().equals("024")) {
                    sortKind = data.getFilterCk();
                }
            }

            // Each click builds a new popover into qa. dialogDismiss later closes whichever one qa
            // holds.
            qa = new QuickAction(v);
            WaitPatientList waitPatientList = new WaitPatientList(TxMainView.this, null, sortKind);
            qa.setActionView(waitPatientList);
            qa.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            qa.show();
        }
    };

    // 환자 검색
    Button.OnClickListener patientSearchClickListener = new Button.OnClickListener()
    {
        public void onClick(View v)
        {
            if(bPopupFlag) {
                bPopupFlag = false;
                return;
            }

            qa = new QuickAction(v);
            PatientSearch search = new PatientSearch(TxMainView.this, null);
            qa.setActionView(search);
            qa.show();
        }
    };

    // 영상 보기
    View.OnClickListener imageListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing until a patient is loaded, because the patient, chart and name extras
            // come from the patient manager. The assist id and name are sent empty when the chart
            // setting hides assists.
            if(txChartView.patientManager != null) {
                if(bPopupFlag) {
                    bPopupFlag = false;
                    return;
                }

                Intent imageViewerIntent = new Intent(TxMainView.this, ImageViewer.class);

                imageViewerIntent.putExtra("patientid", txChartView.patientManager.getPatientid());
                imageViewerIntent.putExtra("ChartId", txChartView.patientManager.getChartid());
                imageViewerIntent.putExtra("PatientName", txChartView.patientManager.getName());
                imageViewerIntent.putExtra("doctorid", appCommonClass.currentDoctorID);
                imageViewerIntent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
                imageViewerIntent.putExtra("TreatDoctorName", mTreatDoctor.getCodeName());
                if(txChartView.getTxSetting().isVisibleAssist()) {
                    imageViewerIntent.putExtra("AssistId", mAssist.getCode());
                    imageViewerIntent.putExtra("AssistName", mAssist.getCodeName());
                }
                else {
                    imageViewerIntent.putExtra("AssistId", "");
                    imageViewerIntent.putExtra("AssistName", "");
                }

                startActivityForResult(imageViewerIntent, 1);
            }
        }
    };
    
    // 영상 찍기
    View.OnClickListener imageCameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(txChartView.patientManager != null) {
                // Sends the same extras as the image viewer, plus CallSPenView N and RequestCode
                // 0. This listener has no bPopupFlag check.
                Intent cameraIntent = new Intent(TxMainView.this, CameraControl.class);
                cameraIntent.putExtra("patientid", txChartView.patientManager.getPatientid());
                cameraIntent.putExtra("ChartId", txChartView.patientManager.getChartid());
                cameraIntent.putExtra("PatientName", txChartView.patientManager.getName());
                cameraIntent.putExtra("doctorid", appCommonClass.currentDoctorID);
                cameraIntent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
                cameraIntent.putExtra("TreatDoctorName", mTreatDoctor.getCodeName());

                if(txChartView.getTxSetting().isVisibleAssist()) {
                    cameraIntent.putExtra("AssistId", mAssist.getCode());
                    cameraIntent.putExtra("AssistName", mAssist.getCodeName());
                }
                else {
                    cameraIntent.putExtra("AssistId", "");
                    cameraIntent.putExtra("AssistName", "");
                }
                cameraIntent.putExtra("CallSPenView", "N");
                cameraIntent.putExtra("RequestCode", 0);
                startActivityForResult(cameraIntent, 1);
            }
        }
    };

    /** The layout kinds on which the filter panel is shown in landscape. */
    private boolean isFilterLandscapeLayoutKind() {
        String layoutKind = ((AppCommonClass)mContext.getApplicationContext()).kLayoutKind.toLowerCase();
        return layoutKind.equals("layout-large-xhdpi") || layoutKind.equals("layout-normal-xhdpi") || layoutKind.equals("layout-normal-xxxhdpi");
    }

    View.OnClickListener chartFilterClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The button label doubles as state. After a teeth or search filter has been applied,
            // the label is the close text, and a click clears teeth, search and the list filter
            // and restores the plain label without opening the panel.
            if(btn_ChartFilter.getText().equals("상세필터닫기"))
            {
                teethControl.clearTeeth();
                teethControl.setPatientId("");
                edtText_Search.setText("");

                txChartView.setTreatList(false, iTreatCurrentPosition, "", "");
                btn_ChartFilter.setText("필터");
            }
            else
            {
                Animation anim = AnimationUtils.loadAnimation(TxMainView.this, R.anim.slide_in);


                // Otherwise the click toggles the panel. On the listed layout kinds the screen is
                // held in landscape while the panel is open and set back to portrait when it
                // closes.
                if(linLayout_Filter.getVisibility() == View.VISIBLE) {
                    if(isFilterLandscapeLayoutKind())
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    linLayout_Filter.startAnimation(anim);
                    linLayout_Main.startAnimation(anim);
                    linLayout_HeaderBar.setAlpha(1);
                    linLayout_Main.setAlpha(1);
                    linLayout_Filter.setVisibility(View.GONE);
                    chartFilterRow = null;
                } else {

                    if(isFilterLandscapeLayoutKind())
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    linLayout_Filter.startAnimation(anim);

                    linLayout_Filter.setVisibility(View.VISIBLE);

                    teethControl.clearTeeth();
                    teethControl.setPatientId("");
                    edtText_Search.setText("");

                    filterSetButtonClear(); // 선택에 따라 필터 적용이 달라질수 있기때문에 필터 버튼은 클리어 하게
                    // The adapter is rebuilt on each opening from the current filterDataList. It
                    // gets the base key CheckedChartFilterList, the name
                    // setChartSettingAndFilterList reads with the login id appended.
                    chartFilterRow = new ChartFilterRow(mContext, R.layout.tx_chartfilterrow, filterDataList, "CheckedChartFilterList");
                    lstView_ChartFilter.setAdapter(chartFilterRow);

                    SharedPreferences pref;
                    // The five view options are kept per login: each key is suffixed with
                    // login_ID. Defaults are price off, detail on, order on, x-ray off and lock
                    // on. saveChartViewerOptionSharedPreferences writes the same keys, and
                    // setChartSettingAndFilterList reads them with the same defaults.
                    pref = mContext.getSharedPreferences("kr.co.valnero.smartechart.Tx", Activity.MODE_PRIVATE);
                    chkBox_ViewPrice.setChecked(pref.getBoolean("CheckedViewPrice" + appCommonClass.login_ID, false));
                    chkBox_ViewDetail.setChecked(pref.getBoolean("CheckedViewDetail" + appCommonClass.login_ID, true));
                    chkBox_ViewOrdNo.setChecked(pref.getBoolean("CheckedViewOrdNo" + appCommonClass.login_ID, true));
                    chkBox_ViewXray.setChecked(pref.getBoolean("CheckedViewXray" + appCommonClass.login_ID, false));
                    chkBox_ViewLock.setChecked(pref.getBoolean("CheckedViewLock" + appCommonClass.login_ID, true));
                }
            }
        }
    };

    private View.OnClickListener checkAll_OnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // bCheckAll is the target state. True ticks every filter and shows the check icon;
            // false unticks all and removes it. The flag flips at the end, so the first click
            // selects all.
            if(bCheckAll)
                ((Button)v).setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.normal_checkblue, 0);
            else
                ((Button)v).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

            for(SettingData data : filterDataList)
            {
                if(bCheckAll)
                {
                    // check() is called only when an item's state differs from the target, so
                    // items already in the target state are left alone.
                    if(!data.isChecked())data.check();
                }
                else {
                    if(data.isChecked())data.check();
                }
            }

            // Setting the adapter again makes the list rebuild its rows from the changed items.
            if(lstView_ChartFilter.getChildCount()>0)lstView_ChartFilter.setAdapter(null);
            lstView_ChartFilter.setAdapter(chartFilterRow);

            chartFilterRow.saveFilterSharedPreferences();

            bCheckAll = !bCheckAll;

        }
    };

    private View.OnClickListener filterSave_OnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Applies the panel only while it is open. The options are stored and pushed to both
            // chart panels, the panel slides out, and the rows are filtered by the selected teeth
            // and the search text.
            if(linLayout_Filter.getVisibility() == View.VISIBLE)
            {

                if(isFilterLandscapeLayoutKind())
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                saveChartViewerOptionSharedPreferences();
                didSelectedChartOption(chkBox_ViewPrice.isChecked(), chkBox_ViewDetail.isChecked(), chkBox_ViewOrdNo.isChecked(), chkBox_ViewXray.isChecked(), chkBox_ViewLock.isChecked());

                Animation anim = AnimationUtils.loadAnimation(TxMainView.this, R.anim.slide_out);
                linLayout_Filter.startAnimation(anim);
                linLayout_Filter.setVisibility(View.GONE);
                chartFilterRow = null;

                txChartView.setTreatList(false, iTreatCurrentPosition, teethControl.getSelectedTeeth(), edtText_Search.getText().toString());

                // Any non-empty tooth or search filter switches the filter button to its close
                // label. chartFilterClickListener uses that label to clear the filter on the next
                // click.
                if(!teethControl.getSelectedTeeth().equals("") || !edtText_Search.getText().toString().equals(""))
                    btn_ChartFilter.setText("상세필터닫기");
            }
        }
    };

    private View.OnClickListener filterSet_OnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Button btn = (Button)v;
            filterSetButtonClear();
            btn.setBackgroundColor( Color.parseColor("#FF87CEFA") );

            String[] filter;
            String spKey = "";
            // Each preset A to D has its own saved code list, keyed by its letter plus login_ID.
            // For example, a stored value 4000,8000 splits into two codes, and only filters with
            // those codes end up checked.
            pref = getSharedPreferences("kr.co.valnero.smartechart.Tx", Activity.MODE_PRIVATE);
            if(btn.getId() == R.id.Button_FilterA)
                    spKey = "CheckedChartFilterListA";
            else if(btn.getId() == R.id.Button_FilterB)spKey = "CheckedChartFilterListB";
            else if(btn.getId() == R.id.Button_FilterC)spKey = "CheckedChartFilterListC";
            else spKey = "CheckedChartFilterListD";

            filter = pref.getString(spKey + appCommonClass.login_ID, "").split(",");

            // ArrayList.clone is shallow, so the clone holds the same SettingData objects. The
            // check states set below land on the objects the lists are rebuilt from.
            ArrayList<SettingData> clonFilterDataList = (ArrayList<SettingData>)filterDataList.clone();

            if(filterDataList!=null) {
                if (filterDataList.size() > 0) {
                    filterDataList.removeAll(filterDataList);
                    filterDataList.clear();
                }
            }

            for(SettingData data : clonFilterDataList) {
                data.unCheck();

                for(String fs : filter)
                {
                    if(data.getCode().equals(fs))
                    {
                        data.check();
                    }
                }

                // Entries whose Gubun is empty, E, F or T are appended to settingDataList. The
                // rest go back into filterDataList only when UseYN is Y, and without the
                // full-chart version only for the seven listed codes. setChartSettingAndFilterList
                // uses the same rule.
                if(data.getGubun().equals(null)||data.getGubun().equals("")||data.getGubun().equals("E")||data.getGubun().equals("F")||data.getGubun().equals("T"))
                {
                    settingDataList.add(data);
                }else{
                    if(data.getUseYN().equals("Y"))
                    {
                        if(!appCommonClass.isVersionFullChart)
                        {
                            // Filter Code
                            // TX : 4000, 8000, 8900, 0900, 1000, 0010, 8800
                            if( data.getCode().equals("4000") || data.getCode().equals("8000") || data.getCode().equals("8900") || data.getCode().equals("0900")
                                    || data.getCode().equals("1000") || data.getCode().equals("0010") || data.getCode().equals("8800"))
                            {
                                filterDataList.add(data);
                            }
                        }else{
                            filterDataList.add(data);
                        }
                    }
                }
            }

            if(chartFilterRow!=null)
                chartFilterRow = null;

            // The adapter gets the preset's key, so the panel now shows and saves that preset's
            // list.
            chartFilterRow = new ChartFilterRow(mContext, R.layout.tx_chartfilterrow, filterDataList, spKey);
            lstView_ChartFilter.setAdapter(chartFilterRow);
        }
    };

    View.OnClickListener treatCompleteClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(txChartView.patientManager!=null) {

                if(appCommonClass.isRecording()) {
                    AlertDialog.Builder ab = new AlertDialog.Builder(TxMainView.this);
                    ab.setTitle("작업실패");
                    ab.setMessage("녹음중입니다. 녹음을 완료한 후 다시 시도해주세요.");
                    ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    ab.show();

                    return;
                }

                // After confirmation the recording is saved, the visit is flagged with 2 for the
                // logged-in doctor, and every panel is reset to an empty chart with no patient.
                AlertDialog.Builder alert = new AlertDialog.Builder(TxMainView.this);
                alert.setTitle("진료 완료 확인");
                alert.setMessage("진료를 완료 하시겠습니까?");

                alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        insertAudioRec();
                        checkAudioRecState();
                        // Reads appCommonClass.visitId, which is cleared on the next line;
                        // clearing it first would send an empty visit id.
                        txChartView.didFlagsCheck("2", appCommonClass.currentDoctorID, appCommonClass.visitId, txChartView.patientManager.getPatientid(), appCommonClass.currentDoctorID);

                        appCommonClass.visitId = "";

                        try {
                            // Waits two seconds on the calling thread before the panels are reset.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        rxPatientView.setVisibility(View.GONE);
                        txNetworkChartView.setVisibility(View.GONE);
                        txChartView.setVisibility(View.VISIBLE);

                        // setup Patient Info
                        switchBtn_NetworkChart.setVisibility(View.GONE); // Network정보가 있으면 나타나게 하자

                        // The patient manager is dropped from each panel and each panel is
                        // redrawn, so the chart shows no patient and no selected row.
                        // setTreatPatients and setTreatList run twice; the second pair runs after
                        // the network panel has been cleared.
                        txChartView.setPatientManager(null);
                        txChartView.setPatientInfo();
                        txChartView.setTreatPatients();
                        txChartView.setTreatList(false, iTreatCurrentPosition);
                        txChartView.checkPatientSelected();
                        // View Setup으로 선택된 Treat변수 초기화
                        txChartView.selectedTreat = null;
                        txChartView.checkTreatRowSelected();
                        txNetworkChartView.setPatientManager(null);
                        txNetworkChartView.setTreatList(false, iTreatCurrentPosition);
                        // Check Favorites Selected
                        txChartView.setTreatPatients();
                        txChartView.setTreatList(false, iTreatCurrentPosition);

                        rxPatientView.setPatientManager(null);
                        rxPatientView.clearPatientView();

                        Animation lInAnimation = AnimationUtils.loadAnimation(TxMainView.this, R.anim.slide_right_in);
                        Animation	lOutAnimation = AnimationUtils.loadAnimation(TxMainView.this, R.anim.slide_right_out);

                        // Slides the chart back in only if another panel was in front.
                        // mCurrentViewId is set to the chart in either case.
                        if(mCurrentViewId == txNetworkChartView.getId()) {
                            txNetworkChartView.startAnimation(lOutAnimation);
                            txNetworkChartView.setVisibility(View.GONE);
                            txChartView.startAnimation(lInAnimation);
                            txChartView.setVisibility(View.VISIBLE);
                        }
                        else if(mCurrentViewId == rxPatientView.getId()) {
                            rxPatientView.startAnimation(lOutAnimation);
                            rxPatientView.setVisibility(View.GONE);
                            txChartView.startAnimation(lInAnimation);
                            txChartView.setVisibility(View.VISIBLE);
                        }

                        mCurrentViewId = txChartView.getId();
                    }
                });
                alert.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {

                    }
                });
                alert.show();
            }
        }
    };

    View.OnClickListener recCompleteClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A tap stops or starts recording depending on state. While recording, reloading the
            // current patient through didSelectedPatient first hands the recording to
            // insertAudioRec; otherwise a new recording starts. In both cases the button art is
            // refreshed.
            if(txChartView.patientManager != null) {
                if(appCommonClass.isRecording())
                {
                    // Passes the stored visitId, so the reload keeps the open visit.
                    didSelectedPatient(txChartView.patientManager.getPatientid(), txChartView.patientManager.getChartid(), appCommonClass.visitId, mTreatDoctor.getCode());

                    txtView_RecTime.setText("");
                }
                else
                {
                    startAudioRecorder();
                }

                checkAudioRecState();
            }
        }
    };

    View.OnClickListener gcmSendClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(TxMainView.this, GcmControl.class);
            intent.putExtra("deviceMac", mDeviceMac);
            startActivityForResult(intent, 1);
        }
    };

    View.OnTouchListener chartInfoTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if(event.getAction() == MotionEvent.ACTION_UP)
            {
                // Switching happens only when the chart panel is hidden. The header buttons that
                // the network panel hides are shown again; the camera button appears only for the
                // image version.
                if(txChartView.getVisibility() != View.VISIBLE) {
                    switchBtn_ChartInfo.setBackgroundResource(R.drawable.img_btn_switch_left_selected);
                    switchBtn_NetworkChart.setBackgroundResource(R.drawable.img_btn_switch_center_default);
                    switchBtn_PatientInfo.setBackgroundResource(R.drawable.img_btn_switch_right_default);

                    // 진료 영상 이용하는 할 경우에만 사용 가능하게
                    if(appCommonClass.isVersionImage == AppCommonClass.kVersionImageDentian)
                        btn_ImageCamera.setVisibility(View.VISIBLE);
                    else
                        btn_ImageCamera.setVisibility(View.GONE);
                    btn_ImageList.setVisibility(View.VISIBLE);
                    btn_PatientSearch.setVisibility(View.VISIBLE);
                    btn_WaitPatient.setVisibility(View.VISIBLE);

                    Animation inAni = AnimationUtils.loadAnimation(TxMainView.this, R.anim.slide_right_in);
                    Animation outAni = AnimationUtils.loadAnimation(TxMainView.this, R.anim.slide_right_out);
                    // With no patient, or a patient without network data, only the patient panel
                    // can be in front, so that panel slides out. With network data, the panel
                    // recorded in mCurrentViewId slides out.
                    if(txChartView.patientManager ==  null) {
                        rxPatientView.startAnimation(outAni);
                        rxPatientView.setVisibility(View.GONE);
                        txChartView.startAnimation(inAni);
                        txChartView.setVisibility(View.VISIBLE);
                    }
                    else if(txChartView.patientManager.isNetworkEnable())
                    {
                        if(mCurrentViewId == txNetworkChartView.getId()) {
                            txNetworkChartView.startAnimation(outAni);
                            txNetworkChartView.setVisibility(View.GONE);
                            txChartView.startAnimation(inAni);
                            txChartView.setVisibility(View.VISIBLE);
                        }
                        else if(mCurrentViewId == rxPatientView.getId()) {
                            rxPatientView.startAnimation(outAni);
                            rxPatientView.setVisibility(View.GONE);
                            txChartView.startAnimation(inAni);
                            txChartView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        rxPatientView.startAnimation(outAni);
                        rxPatientView.setVisibility(View.GONE);
                        txChartView.startAnimation(inAni);
                        txChartView.setVisibility(View.VISIBLE);
                    }

                    mCurrentViewId = txChartView.getId();
                }

                // 환자 정보를 다시 받아와 네트워크 정보까지 갱신한다.
                if(txChartView.patientManager !=  null) {
                    // Every ACTION_UP reloads the patient so network data is current, even when
                    // the chart was already in front. The Honeycomb branch runs on the thread pool
                    // and passes the doctor code as the third argument.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, txChartView.patientManager.getPatientid(), txChartView.patientManager.getChartid(), mTreatDoctor.getCode());
                    } else {
                        doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().execute(txChartView.patientManager.getPatientid(), txChartView.patientManager.getChartid());
                    }
                }
            }
            // Set on every touch event, not only on ACTION_UP; dialogDismiss sets it back to true.
            txChartView.isShowImportPopUp = false;
            // Returning false leaves the event unconsumed, so the button's normal touch handling
            // still runs.
            return false;
        }
    };

    View.OnTouchListener patientInfoTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if(event.getAction() == MotionEvent.ACTION_UP)
            {
                // Mirrors the chart switch. The camera, image, search and wait buttons come back,
                // the panel in front slides out to the left, and the patient panel is filled for
                // the treating doctor and, when assists are shown, the selected assist.
                if(rxPatientView.getVisibility() != View.VISIBLE) {
                    switchBtn_ChartInfo.setBackgroundResource(R.drawable.img_btn_switch_left_default);
                    switchBtn_NetworkChart.setBackgroundResource(R.drawable.img_btn_switch_center_default);
                    switchBtn_PatientInfo.setBackgroundResource(R.drawable.img_btn_switch_right_selected);
                    if(appCommonClass.isVersionImage == AppCommonClass.kVersionImageDentian)
                        btn_ImageCamera.setVisibility(View.VISIBLE);
                    else
                        btn_ImageCamera.setVisibility(View.GONE);
                    btn_ImageList.setVisibility(View.VISIBLE);
                    btn_PatientSearch.setVisibility(View.VISIBLE);
                    btn_WaitPatient.setVisibility(View.VISIBLE);

                    Animation inAni = AnimationUtils.loadAnimation(TxMainView.this, R.anim.slide_left_in);
                    Animation outAni = AnimationUtils.loadAnimation(TxMainView.this, R.anim.slide_left_out);

                    if(txChartView.patientManager == null) {
                        txChartView.startAnimation(outAni);
                        txChartView.setVisibility(View.GONE);
                        rxPatientView.startAnimation(inAni);
                        rxPatientView.setVisibility(View.VISIBLE);
                    }else if(txChartView.patientManager.isNetworkEnable())
                    {
                        if(mCurrentViewId == txNetworkChartView.getId()) {
                            txNetworkChartView.startAnimation(outAni);
                            txNetworkChartView.setVisibility(View.GONE);
                            rxPatientView.startAnimation(inAni);
                            rxPatientView.setVisibility(View.VISIBLE);
                        }
                        else if(mCurrentViewId == txChartView.getId()) {
                            txChartView.startAnimation(outAni);
                            txChartView.setVisibility(View.GONE);
                            rxPatientView.startAnimation(inAni);
                            rxPatientView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        txChartView.startAnimation(outAni);
                        txChartView.setVisibility(View.GONE);
                        rxPatientView.startAnimation(inAni);
                        rxPatientView.setVisibility(View.VISIBLE);
                    }

                    mCurrentViewId = rxPatientView.getId();

                    rxPatientView.setPatientView(rxPatientView.iFocusedMenu , mTreatDoctor.getCode(), txChartView.getTxSetting().isVisibleAssist() ? mAssist.getCode() : "");
                }
            }
            return false;
        }
    };

    View.OnTouchListener networkChartTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if(event.getAction() == MotionEvent.ACTION_UP)
            {
                // The first tap brings the network panel to the front, hides the four patient-tool
                // buttons and reloads the patient. A tap while the panel is already in front opens
                // the branch list popover with the current branch key; the choice returns through
                // didSelectedNetworkInfo.
                if(txNetworkChartView.getVisibility() != View.VISIBLE) {
                    switchBtn_ChartInfo.setBackgroundResource(R.drawable.img_btn_switch_left_default);
                    switchBtn_NetworkChart.setBackgroundResource(R.drawable.img_btn_switch_center_selected);
                    switchBtn_PatientInfo.setBackgroundResource(R.drawable.img_btn_switch_right_default);

                    btn_ImageCamera.setVisibility(View.GONE);
                    btn_ImageList.setVisibility(View.GONE);
                    btn_PatientSearch.setVisibility(View.GONE);
                    btn_WaitPatient.setVisibility(View.GONE);

                    Animation inAni = AnimationUtils.loadAnimation(TxMainView.this, R.anim.slide_left_in);
                    Animation outAni = AnimationUtils.loadAnimation(TxMainView.this, R.anim.slide_left_out);

                    if(mCurrentViewId == txChartView.getId()) {
                        txChartView.startAnimation(outAni);
                        txChartView.setVisibility(View.GONE);
                        txNetworkChartView.startAnimation(inAni);
                        txNetworkChartView.setVisibility(View.VISIBLE);
                    }
                    else if(mCurrentViewId == rxPatientView.getId()) {
                        rxPatientView.startAnimation(outAni);
                        rxPatientView.setVisibility(View.GONE);
                        txNetworkChartView.startAnimation(inAni);
                        txNetworkChartView.setVisibility(View.VISIBLE);
                    }

                    mCurrentViewId = txNetworkChartView.getId();

                    // 환자 네트워크 정보를 갱신.
                    if(txNetworkChartView.patientManager !=  null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, txNetworkChartView.patientManager.getPatientid(), txNetworkChartView.patientManager.getChartid(), mTreatDoctor.getCode());
                        } else {
                            doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().execute(txNetworkChartView.patientManager.getPatientid(), txNetworkChartView.patientManager.getChartid());
                        }
                    }
                }
                else
                {
                    qa = new QuickAction(v);
                    qa.setActionView(new NetworkInfoList(TxMainView.this, null, txNetworkChartView.patientManager.getNetworkInfoList(), txNetworkChartView.patientManager.getCurrentNetworkInfoIdKey()));
                    qa.setOnDismissListener(new PopupWindow.OnDismissListener()
                    {
                        @Override
                        public void onDismiss() {}
                    });
                    qa.show();
                }
            }
            return false;
        }
    };

    /**
     * Loads a patient off the UI thread. Its arguments are patient id, chart id and treating
     * doctor id. The result goes to all three panels and starts the doctor request.
     */
    private class DoComplecatedJob extends AsyncTask<String, Void, PatientManager>
    {
        private String mAtDoctorID;
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(TxMainView.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("Data DownLoad");
            progressDialog.setMessage("잠시 기다려주세요.");
            // The cancel button cancels the task. AsyncTask then calls onCancelled instead of
            // onPostExecute, and onCancelled only dismisses the dialog.
            progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "취소", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DoComplecatedJob.this.cancel(true);
                }
            });
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected PatientManager doInBackground(String... params) {

            // A null or empty doctor id here is replaced in onPostExecute by the patient's own
            // doctor.
            mAtDoctorID = params[2];

            String cachePath = "";
            // Before each load, the cache folder (external if mounted) is emptied and removed
            // unless isRecFileSaving is set. makeDir first makes sure the folder chain exists.
            if(AppCommonClass.isSDCardMounted())
                cachePath = mContext.getExternalCacheDir().getAbsolutePath();
            else
                cachePath = mContext.getCacheDir().getAbsolutePath();

            if(!appCommonClass.isRecFileSaving)
                deleteFiles(makeDir(cachePath));

            return getPatientManager(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(PatientManager result) {
            // A null result means the server reported failure or a step threw. The panels keep
            // what they were showing.
            if(result == null) {
                progressDialog.dismiss();
                return;
            }

            // The same PatientManager instance goes to all three panels, so a change made through
            // one, such as the branch key, is seen by all.
            txChartView.setPatientManager(result);
            txNetworkChartView.setPatientManager(result);
            rxPatientView.setPatientManager(result);

            if(txChartView.patientManager != null)
                checkAudioRecState();

            // Only the chart panels reset the row position and ask for the doctor. With the
            // patient panel in front no doctor request is sent, and the rec fields below use the
            // doctor already held.
            if(mCurrentViewId == txChartView.getId()) {
                iTreatCurrentPosition = -1;
                txChartView.setPatientInfo();

                if(mAtDoctorID == null || mAtDoctorID.equals("")) {
                    mAtDoctorID = result.getDoctorid();
                }
                setTreatDoctorAndAssist(txChartView.patientManager, mAtDoctorID);
            }
            else if(mCurrentViewId == txNetworkChartView.getId()) {
                iTreatCurrentPosition = -1;

                if(mAtDoctorID == null || mAtDoctorID.equals("")) {
                    mAtDoctorID = result.getDoctorid();
                }
                setTreatDoctorAndAssist(txNetworkChartView.patientManager, mAtDoctorID);
            }

            if(rxPatientView.getVisibility() == View.VISIBLE) {
                rxPatientView.setPatientView(rxPatientView.iFocusedMenu, mTreatDoctor.getCode(), txChartView.getTxSetting().isVisibleAssist() ? mAssist.getCode() : "");
            }
            // 즐겨찾기 정보 갱신
            if(mCurrentViewId == txChartView.getId()) {
                txChartView.setTreatPatients();
                txChartView.setConsentFormState();
            }
            // 환자 네트워크 정보가 있다면... 정보창이 보이게...
            if(txNetworkChartView.patientManager.isNetworkEnable())
            {
                // The network switch is shown only for patients with network data. The network
                // panel's info view is refreshed either way.
                switchBtn_NetworkChart.setVisibility(View.VISIBLE);
                txNetworkChartView.setNetworkChartInfoView();
            }else {
                switchBtn_NetworkChart.setVisibility(View.GONE);
                txNetworkChartView.setNetworkChartInfoView();
            }

            // These rec* fields decide which patient a later saveAudioRec belongs to. The doctor
            // request started above has not answered yet; its answer (setTreatDoctorAndAssist)
            // sets the doctor and assist again through didSelectedAssist.
            appCommonClass.recPatientChartId = txChartView.patientManager.getChartid();
            appCommonClass.recPatientId = txChartView.patientManager.getPatientid();
            appCommonClass.recPatientName = txChartView.patientManager.getName();
            appCommonClass.recTreatDoctorId = mTreatDoctor.getCode();
            appCommonClass.recAssistId = mAssist.getCode();

            // Puts the filter button back to its plain label for the newly loaded patient.
            btn_ChartFilter.setText("필터");

            progressDialog.dismiss();

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
            super.onCancelled();
        }
    }

    private void saveChartViewerOptionSharedPreferences()
    {
        // Writes the five option check boxes under keys suffixed with login_ID. commit writes
        // synchronously, before didSelectedChartOption applies the same values to the panels.
        SharedPreferences pref = mContext.getSharedPreferences("kr.co.valnero.smartechart.Tx", Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putBoolean("CheckedViewPrice" + appCommonClass.login_ID, chkBox_ViewPrice.isChecked());
        prefEditor.putBoolean("CheckedViewDetail" + appCommonClass.login_ID, chkBox_ViewDetail.isChecked());
        prefEditor.putBoolean("CheckedViewOrdNo" + appCommonClass.login_ID, chkBox_ViewOrdNo.isChecked());
        prefEditor.putBoolean("CheckedViewXray" + appCommonClass.login_ID, chkBox_ViewXray.isChecked());
        prefEditor.putBoolean("CheckedViewLock" + appCommonClass.login_ID, chkBox_ViewLock.isChecked());
        prefEditor.commit();
    }

    // gcm
    @SuppressWarnings("unused")
    private void storeRegistrationId(Context context, String regId)
    {
        // Stores the registration id together with the current versionCode in the preferences file
        // returned by getGcmPreferences.
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Returns the installed versionCode by looking up this app's own package.
     * NameNotFoundException is rethrown as an unchecked exception.
     */
    @SuppressWarnings("deprecation")
    private static int getAppVersion(Context context)
    {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Kept in a file named after this class, apart from the "kr.co.valnero.smartechart.Tx" file
     * that holds the filter and view options.
     */
    private SharedPreferences getGcmPreferences(Context context)
    {
        return getSharedPreferences(TxMainView.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Runs five requests in order against RequestPage.aspx and fills one PatientManager. They
     * fetch the basic row (PatientSearch Q2), the picture when piccount is above 0 (binary Q3),
     * extra codes (Q4), network branches (CommonDatas QN) and medical alerts (PatientView Q3). Any
     * exception returns null. This runs on the task's background thread.
     */
    private PatientManager getPatientManager(String patientId, String chartId)
    {
        // 환자 기본 정보, 사진, 특이사항, 네트워크 정보, 의학적 경고를 차례로 가져온다.

        PatientManager patientManager = new PatientManager();
        String sPostUrl = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "PatientSearch");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "Q2");
            params.addMultipartContent("data", patientId);
            params.addMultipartContent("chartid", chartId);
            params.addMultipartContent("mobileversion", appCommonClass.mobileVersion);

            InputStream inputStream = MultipartPost.executeMultipartPost(params, sPostUrl);
            String str = ConvertUtilClass.getString(inputStream);

            if(str == "") return patientManager;
            JSONObject object = new JSONObject(str);

            // A false Result on the basic row returns null, which tells onPostExecute to keep the
            // current panels.
            if(object.getBoolean("Result")==false) return null;
            JSONArray array = object.getJSONArray("Table");

            // With an empty Table none of the follow-up requests run, and an unfilled manager is
            // returned.
            if(array.length()>0)
            {
                JSONObject child = array.getJSONObject(0);

                patientManager.setPatientid(child.getString("patientid"));
                patientManager.setChartid(child.getString("chartid"));
                patientManager.setName(child.getString("name"));
                patientManager.setSsn(child.getString("ssn"));
                patientManager.setBirthday(child.getString("birthday"));
                patientManager.setAge(child.getString("age"));
                patientManager.setSex(child.getString("sex"));
                patientManager.setPhone(child.getString("phone"));
                patientManager.setHomephone(child.getString("homephone"));
                patientManager.setOfficephone(child.getString("officephone"));
                patientManager.setZipcode(child.getString("zipcode"));
                patientManager.setAddr1(child.getString("addr1"));
                patientManager.setAddr2(child.getString("addr2"));
                patientManager.setCZipcode(child.getString("czipcode"));
                patientManager.setCAddr1(child.getString("caddr1"));
                patientManager.setCAddr2(child.getString("caddr2"));
                patientManager.setFirstvisitdate(child.getString("firstvisitdate"));
                patientManager.setLastvisitdate(child.getString("lastvisitdate"));
                patientManager.setDoctorid(child.getString("doctorid"));
                patientManager.setDoctorname(child.getString("doctorname"));
                patientManager.setAssistid(child.getString("assistid"));
                patientManager.setAssistname(child.getString("assistname"));
                patientManager.setSogaetype(child.getString("sogaetype"));
                patientManager.setSogaetype1(child.getString("sogaetype1"));
                patientManager.setSogaetype2(child.getString("sogaetype2"));
                patientManager.setTendency(child.getString("tendency"));
                patientManager.setCrmgubun(child.getString("crmgubun"));
                patientManager.setCounselflag(child.getString("counselflag"));
                patientManager.setSpecialtype1(child.getString("specialtype1"));
                patientManager.setSpecialtype2(child.getString("specialtype2"));
                patientManager.setSpecialtype3(child.getString("specialtype3"));
                patientManager.setAlert(child.getString("alert"));
                patientManager.setForeigner(child.getString("foreigner"));

                // ERYN and ParentYN are optional and are set only when present. Every other
                // getString throws on a missing column, which sends the whole load to the null
                // return.
                if(child.has("ERYN"))
                    patientManager.setERYN(child.getString("ERYN"));

                if(child.has("ParentYN"))
                    patientManager.setParentYN(child.getString("ParentYN"));

                // PatientFile이 있을 경우에만 이미지 정보를 가져오도록 해준다.
                if(Integer.valueOf(child.getString("piccount")) > 0) {
                    sPostUrl = appCommonClass.getRealURL("RequestPage.aspx");
                    params = new MultipartParams();
                    params.addMultipartContent("request", "PatientSearch");
                    params.addMultipartContent("requesttype", "binary");
                    params.addMultipartContent("tag", "Q3");
                    params.addMultipartContent("data", patientId);

                    inputStream = MultipartPost.executeMultipartPost(params, sPostUrl);

                    Bitmap bitmap;
                    bitmap = ConvertUtilClass.getBitmap(TxMainView.this, inputStream);
                    patientManager.setPicture(bitmap);
                }

                sPostUrl = appCommonClass.getRealURL("RequestPage.aspx");
                params = new MultipartParams();
                params.addMultipartContent("request", "PatientSearch");
                params.addMultipartContent("requesttype", "json");
                params.addMultipartContent("tag", "Q4");
                params.addMultipartContent("data", patientId);

                inputStream = MultipartPost.executeMultipartPost(params, sPostUrl);
                str = ConvertUtilClass.getString(inputStream);
                if(str == "") return patientManager;

                object = new JSONObject(str);

                if(object.getBoolean("Result") == true) {
                    array = object.getJSONArray("Table");

                    if(array.length() > 0) {
                        child = array.getJSONObject(0);

                        patientManager.setSpecialTypeCd(child.getString("SpecialTypeCd"));
                        patientManager.setSpecialTypeCd3(child.getString("SpecialTypeCd3"));
                        patientManager.setTendencyCd(child.getString("TendencyCd"));
                        patientManager.setUnionType(child.getString("UnionType"));
                        patientManager.setUnionTypeCd(child.getString("UnionTypeCd"));
                        // Color arrives as text and is parsed into the patient color integer; a
                        // non-numeric value also ends the load with null.
                        patientManager.setPatientColor(Integer.valueOf(child.getString("Color")));
                    }
                }

                sPostUrl = appCommonClass.getRealURL("RequestPage.aspx");
                params = new MultipartParams();
                params.addMultipartContent("request", "CommonDatas");
                params.addMultipartContent("requesttype", "json");
                params.addMultipartContent("tag", "QN"); //네트워크 콜
                params.addMultipartContent("patientid", patientId);

                inputStream = MultipartPost.executeMultipartPost(params, sPostUrl);
                str = ConvertUtilClass.getString(inputStream);
                if(str == "") return patientManager;

                object = new JSONObject(str);
                if(object.getBoolean("Result") == true) {
                    array = object.getJSONArray("Table");

                    if(array.length() >0) {

                        ArrayList<NetworkInfo> networkInfoList = new ArrayList<NetworkInfo>();
                        int count = array.length();
                        for(int i =0; i< count; i++)
                        {
                            NetworkInfo networkInfo = new NetworkInfo();
                            JSONObject jsonObject = array.getJSONObject(i);
                            networkInfo.setIdKey(jsonObject.getString("IDKey"));
                            networkInfo.setBranchName(jsonObject.getString("BranchName"));
                            networkInfo.setIp(jsonObject.getString("IP"));
                            networkInfo.setFtpServer(jsonObject.getString("FTPServer"));
                            networkInfo.setWebServer(jsonObject.getString("WebServer"));
                            networkInfo.setPatientId(jsonObject.getString("PatientId"));
                            networkInfoList.add(networkInfo);
                        }
                        // When the patient differs from the last one loaded, the manager's default
                        // branch key is remembered. For the same patient, the remembered key is
                        // put back, so a reload keeps the branch the user chose.
                        patientManager.setNetworkInfoList(networkInfoList);

                        // 만약에 이전에 선택한 환자가 다를 경우에만 처음 값으로 선택해 주고
                        // 같은경우에는 전에 선택한 값으로 선택해 준다.
                        if(!mCurrentPatientId.equals(patientManager.getPatientid()))
                            mCurrentNetworkInoIdKey = patientManager.getCurrentNetworkInfoIdKey();
                        else
                            patientManager.setCurrentNetworkInfoIdKey(mCurrentNetworkInoIdKey);
                    }
                }

                sPostUrl = appCommonClass.getRealURL("RequestPage.aspx");
                params = new MultipartParams();
                params.addMultipartContent("request", "PatientView");
                params.addMultipartContent("requesttype", "json");
                params.addMultipartContent("tag", "Q3");
                params.addMultipartContent("data", patientId);

                inputStream = MultipartPost.executeMultipartPost(params, sPostUrl);
                str = ConvertUtilClass.getString(inputStream);
                if(str == "") return patientManager;

                object = new JSONObject(str);
                if(object.getBoolean("Result") == true) {
                    array = object.getJSONArray("Table");

                    if(array.length() >0) {
                        String sTemp = "";
                        int count = array.length();
                        for(int i =0; i< count; i++)
                        {
                            // Alerts are joined with commas. For example, rows A and B build ,A,B,
                            // and substring(1) gives A,B.
                            sTemp += "," + array.getJSONObject(i).getString("Alert");
                        }
                        patientManager.setMedicalAlert(sTemp.substring(1, sTemp.length()));
                    }
                }
            }
            // Updated only after all steps pass, so early returns and failures keep the previous
            // patient as the reference for the branch-key rule.
            mCurrentPatientId = patientManager.getPatientid();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }catch(Exception ex) {
            return null;
        }
        finally
        {
            System.gc();
        }
        return patientManager;
    }

    private void checkAudioRecState() {
        // The record button and timer show only when audio recording is enabled and a patient is
        // loaded. While recording, the stop art is shown and the recorder drives the timer text;
        // otherwise the start art and an empty timer are shown.
        if(appCommonClass.isUseAudioRec == false) {
            btn_Rec.setVisibility(View.GONE);
            txtView_RecTime.setVisibility(View.GONE);
            return;
        }
        else
        {
            btn_Rec.setVisibility(View.VISIBLE);
            txtView_RecTime.setVisibility(View.VISIBLE);
        }

        btn_Rec.setVisibility(View.GONE);
        txtView_RecTime.setVisibility(View.GONE);

        if(txChartView.patientManager !=null) {
            btn_Rec.setVisibility(View.VISIBLE);
            txtView_RecTime.setVisibility(View.VISIBLE);
            if(appCommonClass.isRecording())
            {
                btn_Rec.setBackgroundDrawable(null);
                btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstop));
                // Rebinding the timer view on every refresh lets a recording started before this
                // screen opened keep updating this screen's label.
                appCommonClass.audioRecorder.setRecordingTimeView(txtView_RecTime);
                txtView_RecTime.setText("녹음중");
            }
            else
            {
                btn_Rec.setBackgroundDrawable(null);
                btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstart));
                txtView_RecTime.setText("");
            }
        }
    }

    private void startAudioRecorder()
    {
        // Starts a recording only when a patient is loaded and none is running. The shared
        // recorder is created here if it was never made.
        if(txChartView.patientManager != null) {
            if (appCommonClass.isRecording() == false) {
                if (appCommonClass.audioRecorder==null) {
                    appCommonClass.audioRecorder = new AudioRecorder(mContext);
                }
                appCommonClass.audioRecorder.StartRec();

                txtView_RecTime.setText("녹음중");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Branches are checked in this order, and only one runs per result. Continue-treatment
        // reloads the rows and opens the treatment tree for the ids sent back, including the
        // assist only when assists are shown.
        if(resultCode == AppCommonClass.RESULT_OK_CONTINUE_TX) {
            updateChartList(requestCode, data);

            Intent intent = new Intent(TxMainView.this, TxTreeControl.class);
            intent.putExtra("patientid", data.getStringExtra("PatientID"));
            intent.putExtra("ChartId", data.getStringExtra("ChartID"));
            // The patient name comes from the chart panel's manager, while the ids come from the
            // returned data.
            intent.putExtra("PatientName", txChartView.patientManager.getName());
            intent.putExtra("expendoption", data.getBooleanExtra("IsExpendViewTree", false));
            intent.putExtra("TreatDoctorId", data.getStringExtra("TreatDoctorID"));

            if(txChartView.getTxSetting().isVisibleAssist()) {
                intent.putExtra("AssistId", data.getStringExtra("AssistId"));
            }
            else {
                intent.putExtra("AssistId", "");
            }
            startActivityForResult(intent, 1);
            return;
        }

        // A pending saved recording is handled before the result code is examined: the flag is
        // cleared, the rows are reloaded, and nothing else in this result runs.
        if(appCommonClass.isSavedAudioRec) {
            appCommonClass.isSavedAudioRec = false;

            txChartView.setTreatList(true, iTreatCurrentPosition);
            return;
        }

        // START IMAGE VIEWER
        if(resultCode == AppCommonClass.RESULT_OK_IMAGE_INSERT)
        {
            // A new image reloads the rows and, with a patient loaded, reopens the image viewer at
            // the returned file name.
            appCommonClass.isSavedAudioRec = false;

            txChartView.setTreatList(true, iTreatCurrentPosition);

            if(txChartView.patientManager != null) {
                Intent imageViewerIntent = new Intent(mContext, ImageViewer.class);

                imageViewerIntent.putExtra("patientid", txChartView.patientManager.getPatientid());
                imageViewerIntent.putExtra("ChartId", txChartView.patientManager.getChartid());
                imageViewerIntent.putExtra("PatientName", txChartView.patientManager.getName());
                imageViewerIntent.putExtra("doctorid", appCommonClass.currentDoctorID);
                imageViewerIntent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
                imageViewerIntent.putExtra("TreatDoctorName", mTreatDoctor.getCodeName());
                imageViewerIntent.putExtra("ImageDate", "");
                imageViewerIntent.putExtra("ImageFileName", data.getStringExtra("ImageFileName"));

                if(txChartView.getTxSetting().isVisibleAssist()) {
                    imageViewerIntent.putExtra("AssistId", mAssist.getCode());
                    imageViewerIntent.putExtra("AssistName", mAssist.getCodeName());
                }
                else {
                    imageViewerIntent.putExtra("AssistId", "");
                    imageViewerIntent.putExtra("AssistName", "");
                }
                startActivityForResult(imageViewerIntent, 1);
            }
            return;
        }
        // STOP IMAGE VIEW

        if(resultCode == RESULT_OK)
        {
            // RESULT_OK with no patient loaded selects the patient named in the result, with its
            // treating doctor and no visit id.
            if(txChartView.patientManager == null)
            {
                didSelectedPatient(data.getStringExtra("PatientID"), data.getStringExtra("ChartID"), null, data.getStringExtra("TreatDoctorID"));
            }
            else {

                // 카메라에서 받은 결과 처리
                if(requestCode == TxChartView.REQUEST_CODE_PATIENT_PICTURE) {
                    // get Tempfile
                    String temp_imagePath = "";
                    // The camera's temporary file is in external files when storage is mounted,
                    // else in internal files, under the same name in both cases.
                    if(AppCommonClass.isSDCardMounted())
                        temp_imagePath = mContext.getExternalFilesDir(null) + "/Picture_Temp.jpg";
                    else
                        temp_imagePath = mContext.getFilesDir() + "/Picture_Temp.jpg";

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at one eighth of each side; a 4000×3000 photo becomes 500×375. If
                    // decoding fails, handling stops here.
                    options.inSampleSize = 8;
                    Bitmap bitmap = BitmapFactory.decodeFile(temp_imagePath, options);
                    if(bitmap == null) return;

                    ExifInterface exif = null;
                    try
                    {
                        exif = new ExifInterface(temp_imagePath);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    int exifOrientation = 0;
                    // A missing orientation tag leaves exifOrientation at 0 and the bitmap
                    // unrotated.
                    String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    if(orientation!=null) exifOrientation = Integer.parseInt(orientation);

                    // ROTATE_90, ROTATE_180 and ROTATE_270 mean the stored image must be turned 90,
                    // 180 and 270 degrees clockwise to stand upright. Other orientations are left
                    // as decoded.
                    if(exifOrientation==ExifInterface.ORIENTATION_ROTATE_90)
                    {
                        // After a 90-degree turn, a 500×375 bitmap becomes 375×500.
                        bitmap = rotateImage(bitmap, 90);
                    }
                    if(exifOrientation==ExifInterface.ORIENTATION_ROTATE_180)
                    {
                        bitmap = rotateImage(bitmap, 180);
                    }
                    if(exifOrientation==ExifInterface.ORIENTATION_ROTATE_270)
                    {
                        bitmap = rotateImage(bitmap, 270);
                    }

                    // 이미지 로컬파일 서버저장하기.
                    byte[] imageByteArray = null;
                    // The same rotated bitmap is shown in the chart header and encoded for upload,
                    // so the uploaded copy matches what is displayed.
                    imageByteArray = bitmapToByteArray(bitmap);

                    txChartView.imgView_PatientPicture.setImageBitmap(bitmap);
                    txChartView.txtview_PatientPictureText.setVisibility(View.GONE);

                    String url = appCommonClass.getRealURL("RequestPage.aspx");
                    MultipartParams params = new MultipartParams();
                    try {
                        params.addMultipartContent("request", "PatientSearch");
                        params.addMultipartContent("requesttype", "json");
                        params.addMultipartContent("tag", "S3");
                        params.addMultipartContent("patientid", txChartView.patientManager.getPatientid());
                        params.addMultipartContent("predata", imageByteArray);

                        // Uploads with tag S3 and the picture bytes as predata. The answer reaches
                        // HttpThread's default branch.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_PATIENTPICTURE_SAVE, url, params);
                        }
                        else {
                            new HttpThread().execute(REQUEST_CODE_DATA_PATIENTPICTURE_SAVE, url, params);
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return;

                }
                // Any other RESULT_OK with a patient loaded only reloads the rows.
                updateChartList(requestCode, data);
            }
        }
        else if (resultCode == AppCommonClass.RESULT_ERROR)
        {
            // RESULT_ERROR reloads the list without touching the selected patient.
            txChartView.setTreatList(true, iTreatCurrentPosition);
        }
    }

    public byte[] bitmapToByteArray( Bitmap bitmap )
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Encodes as PNG. PNG is lossless, so the quality argument of 100 does not change the
        // output.
        bitmap.compress( Bitmap.CompressFormat.PNG, 100, stream) ;
        return stream.toByteArray() ;
    }

    private Bitmap rotateImage(Bitmap bitmap, int angle)
    {
        Matrix matrix = new Matrix();
        // postRotate turns clockwise by the given degrees. createBitmap with filtering on returns
        // a new bitmap sized to the rotated bounds.
        matrix.postRotate(angle);

        return Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }

    private boolean isSDCardMounted()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    public void updateChartList(int requestCode, Intent intent)
    {
        // Hides the chart's extra-operation row and reloads the rows from the server at the kept
        // position. The request code and intent are not read.
        txChartView.linLayout_EtcOperation.setVisibility(View.GONE);
        txChartView.setTreatList(true, iTreatCurrentPosition);
    }

    public TreatDoctor getTreatDoctor() {
        return mTreatDoctor;
    }

    public void setTreatDoctor(TreatDoctor mTreatDoctor) {
        // Keeps the activity's doctor and the chart panel's copy in step. The image, camera and
        // patient-panel code read mTreatDoctor.
        this.mTreatDoctor = mTreatDoctor;
        txChartView.setTreatDoctor(mTreatDoctor);
    }

    @Override
    public void didSelectedPatient(String patientId, String chartId, String visitId, String atDoctorID)
    {
        // Runs before the load starts, while the rec fields and the chart still describe the
        // previous patient.
        insertAudioRec();

        // A visit already open for this patient decides the doctor over the one passed in; null
        // keeps the passed one.
        String doctorId = txChartView.getExistsVisitPatient(patientId);
        if(doctorId != null)
            atDoctorID = doctorId;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, patientId, chartId, atDoctorID);
        }
        else {
            doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().execute(patientId, chartId, atDoctorID);
        }

        // The task does not read visitId, so it can be set after the task starts.
        appCommonClass.visitId = visitId;
    }

    @Override
    public void dialogDismiss() {
        // Closes the current popover once. isShowImportPopUp is set before the chart runs its own
        // dismiss handling.
        if(qa!=null) {
            qa.dismiss();
            qa = null;
            System.gc();
        }

        txChartView.isShowImportPopUp = true;

        txChartView.dialogDismiss();
    }

    @Override
    public void didChangdPatient(String patientId, String chartId) {
        // 즐겨 찾기 & 대기 환자 화면 처리
        insertAudioRec();

        // Unlike didSelectedPatient, a patient without an open visit gets a null doctor here,
        // which the task replaces with the patient's own doctor.
        String doctorId = txChartView.getExistsVisitPatient(patientId);

        // After this block the chart panel is in front. The patient panel is the one slid out,
        // whichever panel was in front.
        if(mCurrentViewId != txChartView.getId()) {
            switchBtn_ChartInfo.setBackgroundResource(R.drawable.img_btn_switch_left_selected);
            switchBtn_NetworkChart.setBackgroundResource(R.drawable.img_btn_switch_center_default);
            switchBtn_PatientInfo.setBackgroundResource(R.drawable.img_btn_switch_right_default);

            Animation inAni = AnimationUtils.loadAnimation(TxMainView.this, R.anim.slide_left_in);
            Animation outAni = AnimationUtils.loadAnimation(TxMainView.this, R.anim.slide_left_out);

            rxPatientView.startAnimation(outAni);
            rxPatientView.setVisibility(View.GONE);
            txChartView.startAnimation(inAni);
            txChartView.setVisibility(View.VISIBLE);

            mCurrentViewId = txChartView.getId();
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, patientId, chartId, doctorId);
        }
        else {
            doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().execute(patientId, chartId, doctorId);
        }

        // A changed patient starts with no visit id.
        appCommonClass.visitId = "";
    }

    private String makeDir(String path)
    {
        // Creates each folder along the path. For /a/b the split gives an empty first part, then a
        // and b, building //, //a/ and //a/b/ in turn, and existing directories are skipped. A
        // final check on the full path logs when it is still not a directory. The path is returned
        // unchanged.
        String toMakepath = "/";
        int i;
        String[] pathNames = path.split("/");
        for(i = 0; i < pathNames.length; i++) {
            toMakepath += pathNames[i] + "/";

            File dir = new File(toMakepath);
            if(dir.isDirectory()) {
                continue;
            }
            else {
                dir.mkdir();
            }
        }

        // 만약 저장할 디렉토리가 없다면 디렉토리를 만든다.
        File dirFile2 = new File(path);
        if(!dirFile2.isDirectory()){
            if(!dirFile2.mkdir())
            {
                Log.d("File Message", "Make Directory failed!!!");
            }
        }
        return path;
    }

    public void deleteFiles(String path)
    {
        // Deletes everything under path depth-first, then the folder itself. A doubled slash from
        // joining is collapsed: /x/cache/ plus / gives /x/cache/.
        String temPath = path + "/";
        String resultPath = temPath.replace("//","/");
        File mAtFdFile = new File(resultPath);

        File[] files = mAtFdFile.listFiles();
        for(File file : files) {
            if(file.isDirectory()) {
                deleteFiles(file.getAbsolutePath());
            }
            else {
                file.delete();
            }
        }
        mAtFdFile.delete();
    }

    // -------------------
    // 진료 정보 갱신 부분 처리 함수 (REQUEST_CODE_DATA_TREATDOCTOR_INFO == 100) 진료의, 협진의 정보를 하나로 묶음
    private void setTreatDoctorAndAssist(PatientManager patientManager, String sAtDoctorID)
    {
        String url = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params = new MultipartParams();
        // Posts QK for the patient, adding doctorid only when a doctor is given. HttpThread passes
        // the answer to the InputStream overload and then calls setSettingAtChangedDoctor.
        String patientId = (patientManager == null) ? "" : patientManager.getPatientid();

        try {
            params.addMultipartContent("request", "CommonDatas");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "QK");
            params.addMultipartContent("patientid", patientId);
            if(sAtDoctorID != null && !sAtDoctorID.equals(""))
                params.addMultipartContent("doctorid", sAtDoctorID);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_TREATDOCTOR_INFO, url, params);
            }
            else {
                new HttpThread().execute(REQUEST_CODE_DATA_TREATDOCTOR_INFO, url, params);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    private void setTreatDoctorAndAssist(InputStream inputStream)
    {
        TreatDoctor doctor = new TreatDoctor();
        ArrayList<Assist> assist = new ArrayList<Assist>();

        try {
            String str = ConvertUtilClass.getString(inputStream);
            inputStream.close();
            if(str == "") return;

            JSONObject object = new JSONObject(str);

            if(object.getBoolean("Result") == true) {

                JSONArray array = object.getJSONArray("Table");
                JSONObject child;

                // The first row's C45 is read but not kept. A row without it throws, and the whole
                // answer is dropped in the catch.
                if(array.length()>0)
                {
                    child = array.getJSONObject(0);
                    child.getString("C45");
                }

                array = object.getJSONArray("Table1");

                // 테이블을 가져와서 데이터가 있으면 마지막 접수 테이블값으로 채워주고, 데이터가 없으면 환자 담당의로 채워준다.
                if(array.length()>0)
                {
                    child = array.getJSONObject(0);
                    doctor.setCode(child.getString("DoctorID"));
                    doctor.setCodeName(child.getString("Name"));
                }
                else if(txChartView.patientManager!=null && !txChartView.patientManager.getDoctorid().equals(""))
                {
                    doctor.setCode(txChartView.patientManager.getDoctorid());
                    doctor.setCodeName(txChartView.patientManager.getDoctorname());
                }
                else if(txChartView.patientManager != null && txChartView.patientManager.getDoctorid().equals(""))
                {
                    // Both remaining branches fall back to the logged-in doctor, covering a
                    // patient without a doctor and no patient at all.
                    doctor.setCode(appCommonClass.currentDoctorID);
                    doctor.setCodeName(appCommonClass.currentDoctorName);
                }
                else  {
                    doctor.setCode(appCommonClass.currentDoctorID);
                    doctor.setCodeName(appCommonClass.currentDoctorName);
                }
                // 치료의 정보가 비어 있으면 현재 로그인한 의사로 채운다.
                if(doctor.getCode().equals("") || doctor.getCode()==null || doctor.getCodeName().equals("")){
                    doctor.setCode(appCommonClass.currentDoctorID);
                    doctor.setCodeName(appCommonClass.currentDoctorName);
                }

                array = object.getJSONArray("Table2");
                // Only the first Table2 row becomes the assist. It is marked checked so
                // didSelectedAssist picks it. With no row the list stays empty and the assist is
                // cleared.
                if(array.length()>0)
                {
                    child = array.getJSONObject(0);
                    Assist assis = new Assist();
                    assis.setCode(child.getString("NurseID"));
                    assis.setCodeName(child.getString("Name"));
                    assis.setChecked(true);
                    assist.add(assis);
                }
            }
            else if(txChartView.patientManager!=null && !txChartView.patientManager.getDoctorid().equals(""))
            {
                // A false Result still sets a doctor, the patient's own or else the logged-in one,
                // and clears the assist.
                doctor.setCode(txChartView.patientManager.getDoctorid());
                doctor.setCodeName(txChartView.patientManager.getDoctorname());
            }
            else
            {
                doctor.setCode(appCommonClass.currentDoctorID);
                doctor.setCodeName(appCommonClass.currentDoctorName);
            }

            // Applied in this order: the activity's doctor, then the chart panel's doctor, then
            // the assist.
            setTreatDoctor(doctor);
            txChartView.didSelectedTreatDoctor(doctor);
            // Through this activity's handler, so mAssist and the rec* fields follow the answer.
            didSelectedAssist(assist);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    // 치료 정보 갱신 부분 처리 함수 (REQUEST_CODE_DATA_CHARTSETTING_INFO == 101)
    private void setChartSettingAndFilterList(String doctorID)
    {
        String url = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params = new MultipartParams();

        try {
            params.addMultipartContent("request", "CommonDatas");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "QL");

            // Settings are fetched per doctor. HttpThread passes the answer to the InputStream
            // overload.
            params.addMultipartContent("doctorid", doctorID);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_CHARTSETTING_INFO, url, params);
            }
            else {
                new HttpThread().execute(REQUEST_CODE_DATA_CHARTSETTING_INFO, url, params);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return;
    }

    private void setChartSettingAndFilterList(InputStream inputStream)
    {
        // Both lists are replaced by new objects, so lists given to the panels earlier stay
        // unchanged until the refresh below passes the new ones. An answer that returns early
        // inside the try skips that refresh, leaving the panels on their old lists.
        if(settingDataList!=null) {
            if (settingDataList.size() > 0) {
                settingDataList.removeAll(settingDataList);
                settingDataList.clear();
                settingDataList = null;
            }
        }

        if(filterDataList!=null) {
            if (filterDataList.size() > 0) {
                filterDataList.removeAll(filterDataList);
                filterDataList.clear();
                filterDataList = null;
            }
        }

        settingDataList = new ArrayList<SettingData>();
        filterDataList = new ArrayList<SettingData>();

        try {
            String str = ConvertUtilClass.getString(inputStream);
            inputStream.close();
            if(str == "") return;

            JSONObject object = new JSONObject(str);

            if(object.getBoolean("Result") == true)
            {
                JSONArray array = object.getJSONArray("Table");

                int count = array.length();

                SettingData setData;
                String[] filter;
                String spKey;
                if(count > 0)
                {
                    pref = getSharedPreferences("kr.co.valnero.smartechart.Tx", Activity.MODE_PRIVATE);
                    spKey = "CheckedChartFilterList" + appCommonClass.login_ID;
                    // Ticks for the default list are saved under CheckedChartFilterList plus
                    // login_ID as comma-separated codes, and a code found there is checked once.
                    filter = pref.getString(spKey, "").split(",");

                    for(int i = 0; i < count; i++)
                    {
                        JSONObject child = array.getJSONObject(i);
                        setData = new SettingData();
                        setData.setCode(child.getString("Code"));
                        setData.setCodeName(child.getString("CodeName"));
                        setData.setGubunUseYn(child.getString("GubunUseYn"));
                        // KindColor and ListColor arrive as text. A non-numeric value throws, the
                        // catch logs it, and the lists keep only the rows parsed before it.
                        setData.setKindColor(Integer.valueOf(child.getString("KindColor")));
                        setData.setListColor(Integer.valueOf(child.getString("ListColor")));
                        setData.setFilterCk(child.getString("FilterCk"));
                        setData.setDefaultYN(child.getString("DefaultYn"));
                        setData.setUseYN(child.getString("UseYn"));
                        setData.setGubun(child.getString("Gubun"));
                        setData.setDisSeq(child.getString("DisSeq"));

                        for(String fs : filter)
                        {
                            if(setData.getCode().equals(fs) && !setData.isChecked())
                            {
                                setData.check();
                            }
                        }
                        // Same split as the preset buttons: display settings versus filters, with
                        // the seven-code limit when the full-chart version is off.
                        if(setData.getGubun().equals(null)||setData.getGubun().equals("")||setData.getGubun().equals("E")||setData.getGubun().equals("F")||setData.getGubun().equals("T"))
                        {
                            settingDataList.add(setData);
                        }else{
                            if(setData.getUseYN().equals("Y"))
                            {
                                if(!appCommonClass.isVersionFullChart)
                                {
                                    // Filter Code
                                    // TX : 4000, 8000, 8900, 0900, 1000, 0010, 8800
                                    if( setData.getCode().equals("4000") || setData.getCode().equals("8000") || setData.getCode().equals("8900") || setData.getCode().equals("0900")
                                         || setData.getCode().equals("1000") || setData.getCode().equals("0010") || setData.getCode().equals("8800"))
                                    {
                                        filterDataList.add(setData);
                                    }
                                }
                                else
                                {
                                    filterDataList.add(setData);
                                }
                            }
                        }
                    }
                }
                // Get List CheckList
                pref = getSharedPreferences("kr.co.valnero.smartechart.Tx", Activity.MODE_PRIVATE);
                // Both chart panels get the stored view options, with the same defaults the filter
                // panel uses.
                txChartView.isViewPrice = pref.getBoolean("CheckedViewPrice" + appCommonClass.login_ID, false);
                txChartView.isViewDetail = pref.getBoolean("CheckedViewDetail" + appCommonClass.login_ID, true);
                txChartView.isViewOrdNo = pref.getBoolean("CheckedViewOrdNo" + appCommonClass.login_ID, true);
                txChartView.isViewXray = pref.getBoolean("CheckedViewXray" + appCommonClass.login_ID, false);
                txChartView.isViewLock = pref.getBoolean("CheckedViewLock" + appCommonClass.login_ID, true);

                txNetworkChartView.isViewPrice = pref.getBoolean("CheckedViewPrice" + appCommonClass.login_ID, false);
                txNetworkChartView.isViewDetail = pref.getBoolean("CheckedViewDetail" + appCommonClass.login_ID, true);
                txNetworkChartView.isViewOrdNo = pref.getBoolean("CheckedViewOrdNo" + appCommonClass.login_ID, true);
                txNetworkChartView.isViewXray = pref.getBoolean("CheckedViewXray" + appCommonClass.login_ID, false);
                txNetworkChartView.isViewLock = pref.getBoolean("CheckedViewLock" + appCommonClass.login_ID, true);
            }
        } catch(UnsupportedEncodingException e){
            e.printStackTrace();
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        // Only the chart panel in front receives the new lists. With the patient panel in front,
        // neither chart panel is updated.
        if(mCurrentViewId == txChartView.getId()) {
            txChartView.setSettingDataList(settingDataList);
            txChartView.setFilterDataList(filterDataList);
            txChartView.setTxSetting();
            txChartView.setTxSetVisible();
            txChartView.settingColor(filterDataList);
            txChartView.createInsertMenuButton();
            txChartView.checkPatientSelected();
            txChartView.setTreatList(true, iTreatCurrentPosition);
        }else if (mCurrentViewId == txNetworkChartView.getId()) {
            txNetworkChartView.setSettingDataList(settingDataList);
            txNetworkChartView.setFilterDataList(filterDataList);
            txNetworkChartView.setTxSetting();
            txNetworkChartView.settingColor(filterDataList);
            txNetworkChartView.setTreatList(true, iTreatCurrentPosition);
        }
        checkAudioRecState();
    }

    @Override
    public void didSelectedPosition(int position) {
        this.iTreatCurrentPosition = position;
    }

    public void setWaitPatientListSortKind(String sortKind)
    {
        // Writes the chosen sort kind into the Gubun E, code 024 setting, the entry
        // waitPatientClickListener reads, and republishes the list to the chart.
        for(SettingData data : settingDataList)
        {
            if(data.getGubun().equals("E") && data.getCode().equals("024")) {
                data.setFilterCk(sortKind);
            }
        }
        txChartView.setSettingDataList(settingDataList);
    }

    // Interface Doctor And Assist
    public ArrayList<TreatConfirmAlertMessage> getTreatConfirmAlertList()
    {
        return treatConfirmAlertList;
    }

    @Override
    public void didSelectedChartFilter(ArrayList<SettingData> filterDataList)
    {
        // Adopts the list passed in as the activity's filterDataList and pushes it, with the
        // current settings, to the chart panel for filtering and colors.
        this.filterDataList = filterDataList;
        txChartView.setSettingDataList(settingDataList);
        txChartView.setFilterDataList(this.filterDataList);
        txChartView.settingColor(this.filterDataList);
    }

    @Override
    public void didSelectedChartOption(boolean isViewPrice, boolean isViewDetail, boolean isViewOrdNo, boolean isViewXray, boolean isViewLock)
    {
        // Applies the same five options to both chart panels; no redraw is started here.
        txChartView.isViewPrice = isViewPrice;
        txChartView.isViewDetail = isViewDetail;
        txChartView.isViewOrdNo = isViewOrdNo;
        txChartView.isViewXray = isViewXray;
        txChartView.isViewLock = isViewLock;

        txNetworkChartView.isViewPrice = isViewPrice;
        txNetworkChartView.isViewDetail = isViewDetail;
        txNetworkChartView.isViewOrdNo = isViewOrdNo;
        txNetworkChartView.isViewXray = isViewXray;
        txNetworkChartView.isViewLock = isViewLock;
    }

    @Override
    public void didSelectedTreatDoctor(TreatDoctor treatDoctor)
    {
        // REC End
        if(appCommonClass.isRecording()) { // 녹음 중이면 안된다.
            AlertDialog.Builder ab = new AlertDialog.Builder(TxMainView.this);
            ab.setTitle("작업실패");
            ab.setMessage("녹음중입니다. 녹음을 완료한 후 다시 시도해주세요.");
            ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            ab.show();
            return;
        }

        // A doctor change clears the assist, blanks the assist button and reloads the chart
        // settings for the new doctor. The rec fields then point at the new doctor and the blank
        // assist.
        setTreatDoctor(treatDoctor);
        txChartView.didSelectedTreatDoctor(treatDoctor);
        ArrayList<Assist> assistList = new ArrayList<Assist>();
        didSelectedAssist(assistList);
        txChartView.btn_Assist.setText(" ");

        setSettingAtChangedDoctor();

        // REC File Saved Member Data Setting
        if(txChartView.patientManager != null) {
            appCommonClass.recPatientChartId = txChartView.patientManager.getChartid();
            appCommonClass.recPatientId = txChartView.patientManager.getPatientid();
            appCommonClass.recPatientName = txChartView.patientManager.getName();
        }
        if(mTreatDoctor != null)
            appCommonClass.recTreatDoctorId = mTreatDoctor.getCode();
        if(mAssist != null)
            appCommonClass.recAssistId = mAssist.getCode();
    }

    @Override
    public void didSelectedAssist(ArrayList<Assist> arrayAssist)
    {
        // The chart panel is told first; then the first checked assist with a non-empty code is
        // selected, which skips a checked header row. For example, header checked, A unchecked and
        // B checked gives B. With no match, a blank Assist is used.
        txChartView.didSelectedAssist(arrayAssist);
        // 차트 패널과 같이 처음 체크된 보조(헤더 행 제외)를 선택 보조로 한다
        mAssist = new Assist();
        for(Assist assist : arrayAssist) {
            if(assist.getChecked() && !assist.getCode().equals("")) {
                mAssist = assist;
                break;
            }
        }

        // REC File Saved Member Data Setting
        if(txChartView.patientManager != null) {
            appCommonClass.recPatientChartId = txChartView.patientManager.getChartid();
            appCommonClass.recPatientId = txChartView.patientManager.getPatientid();
            appCommonClass.recPatientName = txChartView.patientManager.getName();
        }
        if(mTreatDoctor != null)
            appCommonClass.recTreatDoctorId = mTreatDoctor.getCode();
        if(mAssist != null)
            appCommonClass.recAssistId = mAssist.getCode();
    }

    private void setClinicInfo()
    {
        String url = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params = new MultipartParams();

        try {
            params.addMultipartContent("request", "CommonDatas");
            params.addMultipartContent("requesttype", "json");
            // Clinic data needs only the tag. The answer fills the clinic fields on the
            // application object.
            params.addMultipartContent("tag", "QC");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_CLINIC_INFO, url, params);
            }
            else {
                new HttpThread().execute(REQUEST_CODE_DATA_CLINIC_INFO, url, params);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return;
    }

    private void setTreatConfirmAlertMessage()
    {
        String url = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params = new MultipartParams();

        try {
            params.addMultipartContent("request", "CommonDatas");
            params.addMultipartContent("requesttype", "json");
            // The QM answer lists, per doctor, whether the treatment confirm alert is on.
            params.addMultipartContent("tag", "QM");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_TREATCONFIRM_ALERT_INFO, url, params);
            }
            else {
                new HttpThread().execute(REQUEST_CODE_DATA_TREATCONFIRM_ALERT_INFO, url, params);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return;
    }

    private void setClinicInfo(InputStream inputStream)
    {
        try {
            String str = ConvertUtilClass.getString(inputStream);
            inputStream.close();
            // When the answer text counts as empty, only kind and number are cleared; name, phone
            // and chief name keep their earlier values.
            if(str == "") {
                // post Clinic Information
                appCommonClass.clinicKind = "";
                appCommonClass.clinicNo = "";
                return;
            }

            JSONObject object = new JSONObject(str);

            if(object.getBoolean("Result") == true) {
                JSONArray array = object.getJSONArray("Table");

                if(array.length() > 0)
                {
                    JSONObject child = array.getJSONObject(0);
                    // post Clinic Information
                    appCommonClass.clinicKind = child.getString("ClinicKind");
                    appCommonClass.clinicNo = child.getString("ClinicNo");
                    appCommonClass.clinicName = child.getString("ClinicName");
                    appCommonClass.clinicTelNo = child.getString("TelNo");
                    appCommonClass.clinicChiefName = child.getString("ChiefName");

                }
            }
        } catch(UnsupportedEncodingException e){
            e.printStackTrace();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setTreatconfirmAlertInfo(InputStream inputStream)
    {
        // The list is replaced at the start, so a failed answer leaves the activity with an empty
        // list while the chart panel keeps the last list it was given.
        treatConfirmAlertList = new ArrayList<TreatConfirmAlertMessage>();

        try {
            String str = ConvertUtilClass.getString(inputStream);
            inputStream.close();
            if(str == "") {
                return;
            }

            JSONObject object = new JSONObject(str);

            if(object.getBoolean("Result") == true) {
                JSONArray array = object.getJSONArray("Table");

                int count = array.length();
                if(count > 0)
                {
                    for(int i = 0; i < count; i++)
                    {
                        JSONObject child = array.getJSONObject(i);
                        TreatConfirmAlertMessage alertMessage = new TreatConfirmAlertMessage();
                        alertMessage.setDoctorID(child.getString("DoctorID"));
                        // UseYN Y turns the alert on; any other value turns it off.
                        alertMessage.setAlertYN(child.getString("UseYN").equals("Y"));
                        treatConfirmAlertList.add(alertMessage);
                    }
                    txChartView.setTreatConfirmAlertList(treatConfirmAlertList);
                }
            }
        } catch(UnsupportedEncodingException e){
            e.printStackTrace();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts one multipart request off the UI thread. Its arguments are the request code (Integer),
     * the URL and the MultipartParams. The parser chosen in onPostExecute runs on the UI thread
     * and closes the stream.
     */
    private class HttpThread extends AsyncTask<Object, Void, InputStream> {
        int mAtRequestCode;

        @Override
        protected InputStream doInBackground(Object... params) {
            if(params!=null && params.length>0)	mAtRequestCode = (Integer)params[0];
            return MultipartPost.executeMultipartPost((MultipartParams)params[2], (String)params[1]);
        }

        @Override
        protected void onPostExecute(InputStream result) {
            // A null stream is ignored, so the state for that request code is not updated.
            if(result != null)
            {
                switch(mAtRequestCode) {
                    case REQUEST_CODE_DATA_TREATDOCTOR_INFO: // 100 : 치료의 또는 협진 정보를 가져옴
                        // The doctor answer is followed by a settings request for the doctor just
                        // chosen. This is the chain that loads chart settings at startup and after
                        // each patient load.
                        setTreatDoctorAndAssist(result);
                        setSettingAtChangedDoctor();
                        break;
                    case REQUEST_CODE_DATA_CHARTSETTING_INFO: // 101 : 진료 필터 설정 정보를 가져옴
                        setChartSettingAndFilterList(result);
                        break;
                    case REQUEST_CODE_DATA_CLINIC_INFO: // 102 : 병원의 정보를 가져옴
                        setClinicInfo(result);
                        break;
                    case REQUEST_CODE_DATA_TREATCONFIRM_ALERT_INFO: // 103 : 치료 완료 확인 팝업에서 사용할 치료의 리스트 정보를 가져옴
                        setTreatconfirmAlertInfo(result);
                        break;
                    default:
                        try {
                            result.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void insertAudioRec() {
        // Saves only when a patient is loaded. It is called before switching patients and on
        // treatment completion.
        if(txChartView.patientManager != null) {
            appCommonClass.saveAudioRec();
        }
    }

    @Override
    public void didSelectedNetworkInfo(NetworkInfo networkInfo) {
        // After a load the panels usually share one PatientManager, so both calls set the same
        // key. The key is also kept in mCurrentNetworkInoIdKey for the next load of this patient.
        txNetworkChartView.patientManager.setCurrentNetworkInfoIdKey(networkInfo.getIdKey());
        mCurrentNetworkInoIdKey = networkInfo.getIdKey();
        txChartView.patientManager.setCurrentNetworkInfoIdKey(networkInfo.getIdKey());
        rxPatientView.setPatientManager(txChartView.patientManager);
        txNetworkChartView.setTreatList(true, iTreatCurrentPosition);
        txNetworkChartView.setNetworkChartInfoView();
    }

    @Override
    public void didUpdateTreatImportPopFlag(Treat treat, boolean isListEmpty) {
        txChartView.didUpdateTreatImportPopFlag(treat, isListEmpty);
    }

    @Override
    public void didChangedTreatDoctor(TreatDoctor doctor) {
        // Forwards the change and refreshes only the patient rec fields; recTreatDoctorId is not
        // changed here.
        txChartView.didChangedTreatDoctor(doctor);

        // REC File Saved Member Data Setting
        if(txChartView.patientManager != null) {
            appCommonClass.recPatientChartId = txChartView.patientManager.getChartid();
            appCommonClass.recPatientId = txChartView.patientManager.getPatientid();
            appCommonClass.recPatientName = txChartView.patientManager.getName();
        }
    }

    @Override
    public void didChangedAssist(String assistID) {
        // Forwards the change and refreshes only the patient rec fields; recAssistId is not
        // changed here.
        txChartView.didChangedAssist(assistID);
        // REC File Saved Member Data Setting
        if(txChartView.patientManager != null) {
            appCommonClass.recPatientChartId = txChartView.patientManager.getChartid();
            appCommonClass.recPatientId = txChartView.patientManager.getPatientid();
            appCommonClass.recPatientName = txChartView.patientManager.getName();
        }
    }

    // 수납 차트 팝오버 (차트 패널의 수납 버튼이 이 화면의 Context 로 연다) : 차트 패널에 넘긴다
    @Override
    public void insertReceiptChart(String strReceiptDate, String strPrice, String strAssistId, Bitmap bmPaint, String strContent, String strTSPicName, boolean isReceipt) {
        txChartView.insertReceiptChart(strReceiptDate, strPrice, strAssistId, bmPaint, strContent, strTSPicName, isReceipt);
    }

    @Override
    public void insertPaintDatas(Bitmap bmPaint, boolean isReceipt) {
        // Forwards painted content to the chart panel.
        txChartView.insertPaintDatas(bmPaint, isReceipt);
    }

    @Override
    public void insertMemoDatas(String strMemo, boolean isReceipt) {
        // Forwards memo text to the chart panel.
        txChartView.insertMemoDatas(strMemo, isReceipt);
    }

}
