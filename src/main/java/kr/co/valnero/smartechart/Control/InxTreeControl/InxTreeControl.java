/*
 * Drives a treatment-entry screen for one patient on one treatment date. Each action posts a
 * multipart request whose "tag" field names the operation, and the JSON reply updates lists,
 * totals and buttons; its data sits in arrays named Table, Table1 and onward. Requests run on
 * HttpThread (reads and quiet updates) or DataSaveThread (saves behind a spinner), and both route
 * replies by request code in onPostExecute. Startup loads the code lists before the day's rows so
 * codes can be turned into names. Shared fields hold the date (mTreatDate), the selected number
 * (mNum), the saved day id (mInxDayId) and Y/N prompt flags that retries send back.
 */
package kr.co.valnero.smartechart.Control.InxTreeControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.DCode;
import kr.co.valnero.smartechart.Common.Info.InxDCode;
import kr.co.valnero.smartechart.Common.Info.InxEtcCode;
import kr.co.valnero.smartechart.Common.Info.InxHistory;
import kr.co.valnero.smartechart.Common.Info.InxItem;
import kr.co.valnero.smartechart.Common.Info.InxParticular;
import kr.co.valnero.smartechart.Common.Info.InxTreatDoctor;
import kr.co.valnero.smartechart.Common.Info.InxTreatment;
import kr.co.valnero.smartechart.Common.Info.Prescription;
import kr.co.valnero.smartechart.Common.Info.TreatDoctor;
import kr.co.valnero.smartechart.Common.Info.TreatNote;
import kr.co.valnero.smartechart.Common.MyColor;
import kr.co.valnero.smartechart.Common.Recorder.AudioRecorder;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.DCodeSelectedInterface;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.InxEtcCodeSelectedInterface;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.InxHistorySelectedInterface;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.InxItemSelectedInterface;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.InxNodeSelectedInterface;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.InxQuickActionDialogInterface;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.InxTreatDoctorSelectedInterface;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.InxTreatmentDeletedInterface;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.JX999forResinSelectedInterface;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.TreatNoteSelectedInterface;
import kr.co.valnero.smartechart.Control.InxTreeControl.PopUpViews.DCodeList;
import kr.co.valnero.smartechart.Control.InxTreeControl.PopUpViews.InxEtcCodeList;
import kr.co.valnero.smartechart.Control.InxTreeControl.PopUpViews.InxItemsSearch;
import kr.co.valnero.smartechart.Control.InxTreeControl.PopUpViews.InxPrescriptionList;
import kr.co.valnero.smartechart.Control.InxTreeControl.PopUpViews.InxTreatDoctorList;
import kr.co.valnero.smartechart.Control.InxTreeControl.PopUpViews.JX999forResin;
import kr.co.valnero.smartechart.Control.InxTreeControl.PopUpViews.TreatNoteList;
import kr.co.valnero.smartechart.Control.PopoverDialog.QuickAction;
import kr.co.valnero.smartechart.Control.TeethControl.SelectedTeethEventListener;
import kr.co.valnero.smartechart.Control.TeethControl.TeethControl;
import kr.co.valnero.smartechart.Inx.Adapter.InxTreatmentRow;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.TxDataBaseMethodsInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the picker, row, tree and teeth callbacks itself, so the pop-ups, list rows, tree and
 * teeth control report selections back to this activity. Each callback either updates fields and
 * labels or starts a request whose reply refreshes the screen.
 */
public class InxTreeControl extends Activity implements TxDataBaseMethodsInterface.AudioRecInterface,
        DCodeSelectedInterface,
        InxEtcCodeSelectedInterface,
        TreatNoteSelectedInterface, InxQuickActionDialogInterface, InxNodeSelectedInterface, InxTreatmentDeletedInterface, InxTreatDoctorSelectedInterface, InxItemSelectedInterface, InxHistorySelectedInterface, JX999forResinSelectedInterface,
        SelectedTeethEventListener {
    /**
     * Request codes travel as the first argument of each AsyncTask and pick the reply handler in
     * onPostExecute. HttpThread handles the read and quiet-update codes; DataSaveThread handles
     * the bundle insert, the deletes and the item insert and update. A code run on the other task
     * type falls into that task's default branch and its reply is not parsed.
     */
    final private int REQUEST_CODE_DATA_TXTREETAB = 101;
    final private int REQUEST_CODE_DATA_TXTREEDATA = 102;
    final private int REQUEST_CODE_DATA_INXLIST = 103;
    final private int REQUEST_CODE_DATA_INXETCODELIST = 104;
    final private int REQUEST_BUNDLE_INSERT_DATA = 105;
    final private int REQUEST_CODE_DATA_PATIENTINFO = 106;
    final private int REQUEST_INXLIST_DELETE_DATA = 108;
    final private int REQUEST_INXTREATMENTITEM_DELETE_DATA = 109;
    final private int REQUEST_INXTREATMENTNUM_DELETE_DATA = 110;
    final private int REQUEST_INXTREATDAY_UPDATE_DATA = 111;
    final private int REQUEST_TREATNOTE_UPDATE_DATA = 112;
    final private int REQUEST_INXTREATMENTITEM_UPDATE_DATA = 113;
    final private int REQUEST_INXTREATDIV_UPDATE_DATA = 114;
    final private int REQUEST_INXTREATMENTITEM_INSERT_DATA = 115;
    final private int REQUEST_CODE_DATA_INXHISTORY = 116;
    final private int REQUEST_NUMDCODE_UPDATE_DATA = 117;
    final private int REQUEST_NUMDFLAG_UPDATE_DATA = 118;
    final private int REQUEST_NUMDOCTOR_UPDATE_DATA = 119;
    final private int REQUEST_NUMTOOTH_UPDATE_DATA = 120;
    public String mPatientID;
    public String mTreatDoctorId;
    /**
     * Doctor of the current treatment number. displayNumInxTreatmentList takes it from the
     * number's first row, didSelectedTreatDoctor replaces it, and it is sent with the TC and UD
     * updates.
     */
    public String mNumTreatDoctorId;
    /**
     * Sent as TreatTime. It holds "C" when a treat division outside the night list is chosen or
     * the time picker is closed, the picker's formatted text after a confirm, or the saved day's
     * NightTreatTime.
     */
    public String mNightTreatTime;
    /**
     * Reception time from Column3 of the patient-info reply. The night-time picker presets hour
     * and minute from it only when it is exactly five characters long, reading characters 0-1 as
     * the hour and 3-4 as the minute.
     */
    public String mVisitTime;
    public String mAssistId;
    TextView txtView_RecTime;
    private Context mContext;
    private AppCommonClass appCommonClass;
    // Intent로 넘어온 데이터
    private Intent intentRecieved;
    private String strPatientName;
    private String mFindOption;
    /**
     * Group id of the selected tab or tree node. The bundle insert (tag I) sends it as groupid, so
     * it must be set before insertBundleInxTreatment runs.
     */
    private String mGroupId;
    /**
     * Id of the saved treatment day. initInxInfo sets it empty and the list reply fills it.
     * Callbacks test it before sending day or number updates, and deleteInxTreatmentNum tests it
     * before deleting.
     */
    private String mInxDayId;
    /**
     * InxTreatId of the first row of the selected number. It goes out with the bundle insert, and
     * onTeethSelectListener offers a teeth update only when it is non-empty.
     */
    private String mInxTreatId;
    /**
     * Treatment date as eight digits yyyyMMdd, taken from the date button without its dashes. The
     * date pickers split it with substring(0,4), (4,6) and (6,8), so a value of any other length
     * breaks them.
     */
    private String mTreatDate;
    /**
     * Treat-division code. It sets the treat-division button label through findInxEtcCode on
     * treatDivList, and eight listed codes open the night-time picker.
     */
    private String mTreatDiv;
    private String mTreatDivName;
    /**
     * Duty-injury code sent with most writes. It comes from the patient info for a new day, from
     * the saved day, or from the picker.
     */
    private String mDutyInjuryDiv;
    /**
     * Selected treatment number, taken from the text of its button. Null means none is chosen, and
     * the insert paths send "1" in that case. It filters inxTreatmentList into inxNumTreatmentList
     * and is sent as Num.
     */
    private String mNum;
    private String mGasan;
    private String mPresGroupId;
    private String mUpdDate;
    /**
     * Sent as DentInsFlag. It is "N" by default and after initInxInfo, "Y" or "A" from the U15
     * prompt buttons, or the saved day's DentInsYN value.
     */
    private String mDentInsFlag = "N";
    private String mImpAllSelfFlag = "N";
    /**
     * Answer from the U2233 prompt: "Y" from its first button, "N" from its second. setInxSelect
     * does not reset it, and neither mImpAllSelfFlag, so the last answer goes out with later
     * inserts too.
     */
    private String mInsSc = "N";
    /**
     * The ...Msg markers become "Y" when the matching prompt is shown and go out with the retry.
     * setInxSelect puts all of them back to "N" after each reload, so a first attempt after a
     * reload always sends "N".
     */
    private String mInsScMsg = "N";
    private String mJSMsg = "N";
    private String mU15Msg = "N";
    private String mUBMsg = "N";
    private String mUB1Msg = "N";
    private String mResinMsg = "N";
    /**
     * Msg text of a UB1 reply row. While mUB1Msg is "Y" it is passed to the item search as its
     * last argument; setInxSelect empties it.
     */
    private String mUB1Gubun = "";
    private String mUB1ItemsCode = "";
    /**
     * Date picked after a JS prompt, as yyyyMMdd, sent as PNoteDate. It is empty when no JS prompt
     * has been answered since the last reload.
     */
    private String mPNoteDate = "";
    /**
     * Code of the current number. It comes from the first row, from the code search or the code
     * list, and is sent as NumDCode.
     */
    private String mNumDCode = "";
    private String mNumDFlag = "";
    /**
     * Resin detail set by didSelectedJX999forResin as "cavity/surface" and emptied by
     * setInxSelect; both inserts send it as ResinJX999.
     */
    private String mResinJX999;
    /**
     * Union-type code. It is "3" before anything loads and is replaced by the patient info for a
     * new day or by the saved day. With mMT019 set, a value from "4" to "7" blocks number
     * deletion.
     */
    private String mUnionType = "3";
    /**
     * Copied into the tree view before setNodes each time a tree is built.
     */
    private boolean mIsExpendViewTree;
    private boolean bUpdateMode = true;
    /**
     * True when the saved day's MT019 field is non-empty. Together with the union type it decides
     * whether deleteInxTreatmentNum refuses to delete.
     */
    private boolean mMT019;

    /**
     * Scaled density cast to an int, so 1.5 becomes 1 and 3.0 becomes 3. addTabMenu sizes tabs
     * only for 1 and 2 and leaves any other value at the TextView defaults.
     */
    private int mScaledDensity;

    // View 선언
    private Button switchBtn_Inxtreatment;
    private Button switchBtn_InxHistory;
    private InxTreeView treeView;

    private HorizontalScrollView hScrollView_PatientViewr;
    private LinearLayout linLayout_TabMenu;
    private LinearLayout linLayout_BundleList;
    private LinearLayout linLayout_InxHistoryList;
    private ImageButton imgBtn_MoreLeft;
    private ImageButton imgBtn_MoreRight;
    private Button btn_Delete;
    private Button btn_Close;
    private Button btn_Rec;

    //아이템 리스트
    private ListView lstView_InxTreatmentList;
    private ListView lstView_InxHistory;

    // 환자정보 View 및 변수
    private EditText edtText_TotalPrice;
    private EditText edtText_InsuranceAmount;
    private EditText edtText_NonInsuranceAmount;
    private EditText edtText_SelfFee;
    private EditText edtText_TreatNote;
    private TextView txtView_TreatFee;

    //환자정보
    private Button btn_PatientStatus;
    private Button btn_InsteredBundle;
    private Button btn_TreatDate;
    private Button btn_TreatDoctor;
    private Button btn_DutyInjuryDiv;
    private Button btn_DCode;
    private Button btn_TreatDiv;
    private Button btn_UnionType;
    private Button btn_SearchTreatNote;
    private Button btn_SaveTreatNote;
    private Button btn_DeleteTreatNote;
    private Button btn_Prescription;
    private Button btn_DiseaseKind;
    private Button btn_SearchDCode;
    // 치아정보
    private TeethControl teethControl;
    /**
     * Seven number buttons. Tapping one makes its label text the new mNum, displayTreatNumButton
     * shows one more than the highest saved number, and the selected one is drawn red.
     */
    private Button btn_TreatNum1;
    private Button btn_TreatNum2;
    private Button btn_TreatNum3;
    private Button btn_TreatNum4;
    private Button btn_TreatNum5;
    private Button btn_TreatNum6;
    private Button btn_TreatNum7;

    private ImageButton imgBtn_InxItemAdd;

    private TreatDoctor mtreatDoctor;
    /**
     * The single open quick-action pop-up. Each opener replaces it, and dialogDismiss closes it
     * and clears the reference.
     */
    private QuickAction qa;
    /**
     * Codes for the current number, rebuilt from inxDCodeList each time the code button is tapped.
     */
    private ArrayList<DCode> dCodeList;
    private ArrayList<InxEtcCode> diseaseKindList;
    private ArrayList<InxEtcCode> unionTypeList;
    private ArrayList<InxEtcCode> dutyInjuryDivList;
    private ArrayList<InxEtcCode> treatDivList;
    /**
     * Doctors with enter and retire dates from Table3 of the code-list reply. It stays null until
     * that reply arrives, and until then the doctor button does nothing.
     */
    private ArrayList<InxTreatDoctor> treatDoctorList;
    /**
     * Code rows from Table2 of the list reply, each carrying its Num. didSelectedInxItem may
     * append a local row after a code change so the code pop-up can list it.
     */
    private ArrayList<InxDCode> inxDCodeList;
    private ArrayList<InxParticular> inxParticularList;
    /**
     * All rows of the date across every number, appended from Table1 of the list reply.
     * setInxSelect empties it before each reload, and changeInxTreatNumInfo sends nothing while it
     * is empty.
     */
    private ArrayList<InxTreatment> inxTreatmentList;
    /**
     * Rows of inxTreatmentList whose Num equals mNum and whose InsuranceDiv is not "8". It backs
     * the list adapter, and displayNumInxTreatmentList replaces both the list and the adapter
     * together.
     */
    private ArrayList<InxTreatment> inxNumTreatmentList;
    private InxTreatment inxTreatment; // 수량/가격 변경 또는 삭제 대상 치료항목
    private ArrayList<InxHistory> inxHistoryList;
    private InxHistoryRow inxHistoryRow;
    private ArrayList<Prescription> prescriptionList;
    private InxTreatmentRow inxTreatmentRow;
    /**
     * Spinner shared by both task types. DataSaveThread shows one only when none is showing, and
     * either task type closes it when it finishes, so a read that ends during a save also closes
     * the save spinner.
     */
    private ProgressDialog prsSaveDialog;
    /**
     * Item of the last item insert; with addInxKind it lets the prompt buttons in
     * setInsertInxTreatmentItemData resend the same request. It is cleared when the reply reports
     * Saved "Y".
     */
    private InxItem addInxItem;
    private String addInxKind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 화면배치 xml Layout 설정
        setContentView(R.layout.ct_inxtreecontrol);
        mContext = this;
        appCommonClass = (AppCommonClass) getApplicationContext();

        // Extras read here are patientid, PatientName and TreatDoctorId, plus an optional
        // TreatDate written with dashes (yyyy-MM-dd).
        intentRecieved = getIntent();
        mPatientID = intentRecieved.getStringExtra("patientid");
        strPatientName = intentRecieved.getStringExtra("PatientName");
        mTreatDoctorId = intentRecieved.getStringExtra("TreatDoctorId");
        // init must run before initEvent, because initEvent attaches listeners to the views that
        // init looks up.
        mIsExpendViewTree = true;
        init();
        initEvent();
        // The doctor button starts with the app-wide current doctor, not with the TreatDoctorId
        // extra; mTreatDoctorId keeps the extra for requests.
        mtreatDoctor = new TreatDoctor();
        mtreatDoctor.setCode(appCommonClass.currentDoctorID);
        mtreatDoctor.setCodeName(appCommonClass.currentDoctorName);
        btn_TreatDoctor.setText(mtreatDoctor.getCodeName());
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd",
                java.util.Locale.KOREA);
        // The date button's text is the source of mTreatDate: either the extra as given or today's
        // date in yyyy-MM-dd. Removing the dashes then gives the eight digits the pickers and
        // requests use.
        if (intentRecieved.getStringExtra("TreatDate") != null) {
            btn_TreatDate.setText(intentRecieved.getStringExtra("TreatDate"));
        } else {
            Date now = new Date();
            btn_TreatDate.setText(simpleDate.format(now));
        }
        mTreatDate = btn_TreatDate.getText().toString().replace("-", "");

        // Set before the tab request starts, so addTabMenu, which runs when that reply arrives,
        // sees the final value.
        mScaledDensity = (int) (((AppCommonClass) getApplicationContext()).kScaledDensity);

        // The bundle side shows first; the history list stays hidden and unloaded until its switch
        // is tapped.
        linLayout_BundleList.setVisibility(View.VISIBLE);
        linLayout_InxHistoryList.setVisibility(View.GONE);

        // Code lists load first. Their reply handler calls setInxSelect, so the day's rows load
        // only after the lists that turn codes into labels exist.
        setGetInxEtcCodeList();

        // The tab row and then the group tree load alongside the code lists, independent of them.
        setInxTreeTab();
        teethControl.setPatientId(mPatientID);

        // The recorder is kept on the application object and is created here only when none exists
        // yet.
        if (appCommonClass.audioRecorder == null) {
            appCommonClass.audioRecorder = new AudioRecorder(mContext);
        }
        // 현재 오디오 녹음 상태를 체크한다.
        checkAudioRecState();
    }

    /**
     * Looks up every view the screen uses. Only the first number button starts visible;
     * displayTreatNumButton reveals more once a list reply arrives.
     */
    private void init() {
        hScrollView_PatientViewr = (HorizontalScrollView) findViewById(R.id.HorizontalScrollView_PatientViewer);
        btn_Close = (Button) findViewById(R.id.Button_Close);
        btn_Rec = (Button) findViewById(R.id.Button_Rec);
        txtView_RecTime = (TextView) findViewById(R.id.TextView_RecTime);
        linLayout_TabMenu = (LinearLayout) findViewById(R.id.LinearLayout_TabMenu);
        linLayout_BundleList = (LinearLayout) findViewById(R.id.LinearLayout_Bundle);
        linLayout_InxHistoryList = (LinearLayout) findViewById(R.id.LinearLayout_InxHistoryList);
        imgBtn_MoreLeft = (ImageButton) findViewById(R.id.ImageButton_MoreLeft);
        imgBtn_MoreRight = (ImageButton) findViewById(R.id.ImageButton_MoreRight);
        btn_Delete = (Button) findViewById(R.id.Button_Delete);
        switchBtn_Inxtreatment = (Button) findViewById(R.id.Button_InxTreatment);
        switchBtn_InxHistory = (Button) findViewById(R.id.Button_InxHistory);
        treeView = (InxTreeView) findViewById(R.id.TreeView);
        lstView_InxTreatmentList = (ListView) findViewById(R.id.ListView_InxTreatDetail);
        lstView_InxHistory = (ListView) findViewById(R.id.ListView_InxHistory);
        edtText_TotalPrice = (EditText) findViewById(R.id.EditText_TotalPrice);
        edtText_InsuranceAmount = (EditText) findViewById(R.id.EditText_InsuranceAmount);
        edtText_NonInsuranceAmount = (EditText) findViewById(R.id.EditText_NonInsuranceAmount);
        edtText_SelfFee = (EditText) findViewById(R.id.EditText_SelfFee);
        edtText_TreatNote = (EditText) findViewById(R.id.EditText_TreatNote);
        txtView_TreatFee = (TextView) findViewById(R.id.TextView_TreatFee);
        btn_PatientStatus = (Button) findViewById(R.id.Button_PatientStatus);
        btn_InsteredBundle = (Button) findViewById(R.id.Button_InsteredBundle);
        btn_TreatDate = (Button) findViewById(R.id.Button_TreatDate);
        btn_TreatDoctor = (Button) findViewById(R.id.Button_TreatDoctor);
        btn_DutyInjuryDiv = (Button) findViewById(R.id.Button_DutyInjuryDiv);
        btn_DCode = (Button) findViewById(R.id.Button_DCode);
        btn_TreatDiv = (Button) findViewById(R.id.Button_TreatDiv);
        btn_UnionType = (Button) findViewById(R.id.Button_UnionType);
        btn_SearchTreatNote = (Button) findViewById(R.id.Button_SearchTreatNote);
        btn_SaveTreatNote = (Button) findViewById(R.id.Button_SaveTreatNote);
        btn_DeleteTreatNote = (Button) findViewById(R.id.Button_DeleteTreatNote);
        btn_Prescription = (Button) findViewById(R.id.Button_Prescription);
        imgBtn_InxItemAdd = (ImageButton) findViewById(R.id.ImageButton_InxItemAdd);
        btn_DiseaseKind = (Button) findViewById(R.id.Button_DiseaseKind);
        btn_SearchDCode = (Button) findViewById(R.id.Button_SearchDCode);
        teethControl = (TeethControl) findViewById(R.id.teethControl);

        btn_TreatNum1 = (Button) findViewById(R.id.Button_TreatNum1);
        btn_TreatNum2 = (Button) findViewById(R.id.Button_TreatNum2);
        btn_TreatNum3 = (Button) findViewById(R.id.Button_TreatNum3);
        btn_TreatNum4 = (Button) findViewById(R.id.Button_TreatNum4);
        btn_TreatNum5 = (Button) findViewById(R.id.Button_TreatNum5);
        btn_TreatNum6 = (Button) findViewById(R.id.Button_TreatNum6);
        btn_TreatNum7 = (Button) findViewById(R.id.Button_TreatNum7);

        btn_TreatNum1.setVisibility(View.VISIBLE);
        btn_TreatNum2.setVisibility(View.GONE);
        btn_TreatNum3.setVisibility(View.GONE);
        btn_TreatNum4.setVisibility(View.GONE);
        btn_TreatNum5.setVisibility(View.GONE);
        btn_TreatNum6.setVisibility(View.GONE);
        btn_TreatNum7.setVisibility(View.GONE);

    }

    /**
     * Delete button. With rows on the selected number it asks for confirmation and then deletes
     * the whole day. With no rows it only resets the screen to a new day and reloads the patient
     * info.
     */
    OnClickListener deleteClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Null until the first list reply has been displayed, so the button does nothing
            // before then.
            if (inxNumTreatmentList == null)
                return;
            if (inxNumTreatmentList.size() > 0) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        mContext);
                alertDialog.setTitle("삭제 경고");
                alertDialog.setMessage("삭제 하시겠습니까?");

                alertDialog.setPositiveButton("예",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Sends tag D with patient, date and clinic but no number.
                                // setDeleteInxTreatmentData clears mNum and reloads when the reply
                                // reports Saved "Y".
                                deleteInxTreatment();
                            }
                        });

                alertDialog.setNegativeButton("아니오",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // 취소
                            }
                        });
                alertDialog.show();
            } else {
                // No rows: initInxInfo clears the day state and teeth, then the patient info is
                // fetched. Because mInxDayId is now empty, setPatientInfo refills the treat
                // division, union type and duty-injury code with the new-day defaults.
                initInxInfo();
                getInxPatientInfo();
            }
        }
    };
    /**
     * Left side of the bundle/history switch. On release it shows the bundle list with a slide
     * animation, but only if that list is not already visible.
     */
    OnTouchListener inxTreatmentTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {

                if (linLayout_BundleList.getVisibility() != View.VISIBLE) {
                    switchBtn_Inxtreatment
                            .setBackgroundResource(R.drawable.img_btn_switch_left_selected);
                    switchBtn_InxHistory
                            .setBackgroundResource(R.drawable.img_btn_switch_right_default);
                    Animation inAnim = AnimationUtils.loadAnimation(
                            InxTreeControl.this, R.anim.slide_right_in);
                    Animation outAnim = AnimationUtils.loadAnimation(
                            InxTreeControl.this, R.anim.slide_right_out);

                    linLayout_InxHistoryList.startAnimation(outAnim);
                    linLayout_InxHistoryList.setVisibility(View.GONE);

                    linLayout_BundleList.startAnimation(inAnim);
                    linLayout_BundleList.setVisibility(View.VISIBLE);
                }
            }
            // Returning false leaves the touch to the button's own handling.
            return false;
        }
    };
    /**
     * Right side of the switch. It shows the history list and fetches it from the server again
     * every time the switch moves to it.
     */
    OnTouchListener inxHistoryTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (linLayout_InxHistoryList.getVisibility() != View.VISIBLE) {
                    switchBtn_Inxtreatment
                            .setBackgroundResource(R.drawable.img_btn_switch_left_default);
                    switchBtn_InxHistory
                            .setBackgroundResource(R.drawable.img_btn_switch_right_selected);
                    Animation inAnim = AnimationUtils.loadAnimation(
                            InxTreeControl.this, R.anim.slide_right_in);
                    Animation outAnim = AnimationUtils.loadAnimation(
                            InxTreeControl.this, R.anim.slide_right_out);

                    linLayout_BundleList.startAnimation(outAnim);
                    linLayout_BundleList.setVisibility(View.GONE);

                    linLayout_InxHistoryList.startAnimation(inAnim);
                    linLayout_InxHistoryList.setVisibility(View.VISIBLE);
                    setInxHistory();
                }
            }
            return false;
        }
    };
    OnClickListener treatDateClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Presets the picker from mTreatDate. The month index is the two stored month digits
            // minus one, because DatePicker months start at zero.
            DatePickerDialog datepickerDialog = new DatePickerDialog(mContext,
                    dateSetListener,
                    Integer.parseInt(mTreatDate.substring(0, 4)),
                    Integer.parseInt(mTreatDate.substring(4, 6)) - 1,
                    Integer.parseInt(mTreatDate.substring(6, 8)));
            datepickerDialog.show();
        }
    };
    private OnDateSetListener dateSetListener = new OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Rebuilds the eight digits from the picker. For example, month index 2 and day 5
            // become the digits 03 and 05 after the year, and the button then shows them with
            // dashes.
            mTreatDate = String.valueOf(year)
                    + String.format("%02d", (monthOfYear + 1))
                    + String.format("%02d", dayOfMonth);
            btn_TreatDate.setText(mTreatDate.substring(0, 4) + "-"
                    + mTreatDate.substring(4, 6) + "-"
                    + mTreatDate.substring(6, 8));
            // A new date starts with no number chosen; if the reloaded day has rows,
            // setSavedInxTreatmentList then selects number 1.
            mNum = null;
            setInxSelect();
        }
    };
    /**
     * Used only after a JS prompt. The picked date becomes mPNoteDate and the bundle insert is
     * resent with mJSMsg still "Y"; cancelling the picker sends nothing.
     */
    private OnDateSetListener pNoteDateSetListener = new OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mPNoteDate = String.valueOf(year)
                    + String.format("%02d", (monthOfYear + 1))
                    + String.format("%02d", dayOfMonth);
            insertBundleInxTreatment();
        }
    };
    /**
     * Doctor button. It lists only doctors whose EnterDate is at or before mTreatDate and whose
     * RetireDate is at or after it. These are string comparisons, so all three values must use the
     * same eight-digit form. No pop-up opens when no doctor matches.
     */
    OnClickListener treatDoctorClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (treatDoctorList == null)
                return;
            ArrayList<InxTreatDoctor> newList = new ArrayList<InxTreatDoctor>();
            for (InxTreatDoctor treatDoctor : treatDoctorList) {
                if ((treatDoctor.getEnterDate().compareTo(mTreatDate) <= 0 && treatDoctor.getRetireDate().compareTo(mTreatDate) >= 0))
                    newList.add(treatDoctor);
            }
            if (newList.size() > 0) {
                qa = new QuickAction(v);
                // The current doctor is passed along with the filtered list; the choice comes back
                // through didSelectedTreatDoctor.
                qa.setActionView(new InxTreatDoctorList(mContext, null,
                        mtreatDoctor, newList));
                qa.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                    }
                });
                qa.show();
            }
        }
    };
    OnClickListener dutyInjuryDivClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (dutyInjuryDivList != null && dutyInjuryDivList.size() > 0) {
                // Passes a shallow clone: the list object is separate, but the InxEtcCode items
                // are shared. A pick returns through didSelectedInxEtcCode with Gubun "D".
                ArrayList<InxEtcCode> newList = (ArrayList<InxEtcCode>) dutyInjuryDivList
                        .clone();
                qa = new QuickAction(v);
                qa.setActionView(new InxEtcCodeList(mContext, null, newList));
                qa.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {

                    }
                });
                qa.show();
            }
        }
    };
    /**
     * Code button. It builds a pop-up from the code rows whose Num equals mNum, and opens nothing
     * when the number has none.
     */
    OnClickListener dCodeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (inxDCodeList == null)
                return;
            if (inxDCodeList.size() > 0) {
                dCodeList = new ArrayList<DCode>();
                for (InxDCode inxDCode : inxDCodeList) {
                    // When mNum is null, equals(null) is false for every row, so the pop-up stays
                    // closed.
                    if (inxDCode.getNum().equals(mNum)) {
                        DCode dCode = new DCode();
                        dCode.setCode(inxDCode.getDCode());
                        dCode.setCodeName(inxDCode.getCodeName());
                        dCodeList.add(dCode);
                    }
                }
                if (dCodeList.size() > 0) {
                    qa = new QuickAction(v);
                    qa.setActionView(new DCodeList(mContext, null, dCodeList));
                    qa.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {

                        }
                    });
                    qa.show();
                }
            }

        }
    };
    OnClickListener searchDCodeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            qa = new QuickAction(v);
            // Opens the item search in kind "C" with an empty last argument. A pick comes back to
            // didSelectedInxItem, which treats kind "C" as a change of the number's code rather
            // than an item insert.
            qa.setActionView(new InxItemsSearch(mContext, null, "C", mTreatDate,
                    ""));
            qa.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {

                }
            });
            qa.show();
        }
    };
    /**
     * Disease-kind pop-up, whose items carry Gubun "F". A pick goes to didSelectedInxEtcCode,
     * which ignores code "2".
     */
    OnClickListener diseaseKindClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (diseaseKindList != null && diseaseKindList.size() > 0) {
                ArrayList<InxEtcCode> newList = (ArrayList<InxEtcCode>) diseaseKindList
                        .clone();
                qa = new QuickAction(v);
                qa.setActionView(new InxEtcCodeList(mContext, null, newList));
                qa.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {

                    }
                });
                qa.show();
            }
        }
    };
    /**
     * Treat-division pop-up, whose items carry Gubun "T". Picking one of the eight listed codes
     * opens the night-time picker.
     */
    OnClickListener treatDivClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (treatDivList != null && treatDivList.size() > 0) {
                ArrayList<InxEtcCode> newList = (ArrayList<InxEtcCode>) treatDivList
                        .clone();
                qa = new QuickAction(v);
                qa.setActionView(new InxEtcCodeList(mContext, null, newList));
                qa.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {

                    }
                });
                qa.show();
            }
        }
    };
    /**
     * Union-type pop-up, whose items carry Gubun "U". Picking "9" or "10" shows a warning but
     * still keeps the new code.
     */
    OnClickListener unionTypeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (unionTypeList != null && unionTypeList.size() > 0) {
                ArrayList<InxEtcCode> newList = (ArrayList<InxEtcCode>) unionTypeList
                        .clone();
                qa = new QuickAction(v);
                qa.setActionView(new InxEtcCodeList(mContext, null, newList));
                qa.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                    }
                });
                qa.show();
            }
        }
    };
    /**
     * Treat-note pop-up. The chosen note is written into the field and saved at once by
     * didSelectedTreatNote.
     */
    OnClickListener searchTreatNoteClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            qa = new QuickAction(v);
            qa.setActionView(new TreatNoteList(mContext, null));
            qa.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {

                }
            });
            qa.show();
        }
    };
    /**
     * Only empties the field. Nothing is sent until the save button is pressed.
     */
    OnClickListener deleteTreatNoteClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            edtText_TreatNote.setText("");
        }
    };
    /**
     * Add-item button. Outside UB1 mode a code must be chosen first, and in every mode teeth must
     * be selected; only then does the item search open for the treatment date.
     */
    OnClickListener inxItemAddClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // After a UB1 reply (mUB1Msg "Y") the code check is skipped, because the pick goes to
            // the bundle retry instead of to an item insert.
            if (!mUB1Msg.equals("Y")) {
                if (btn_DCode.getText().equals("")) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(
                            InxTreeControl.this);
                    dlg.setTitle("입력경고");
                    dlg.setMessage("상병을 선택 해야 합니다.");
                    dlg.setPositiveButton("확인",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    dlg.show();
                    return;
                }
            }
            // Teeth are required in both modes, because the item insert and the bundle retry both
            // send the selected teeth.
            if (teethControl.getSelectedTeeth().equals("")) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(
                        InxTreeControl.this);
                dlg.setTitle("입력경고");
                dlg.setMessage("진료 입력할 치아를 먼저 선택 해주세요.");
                dlg.setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                dlg.show();
                return;
            }
            // Kind "A" searches ordinary items. In UB1 mode kind "I" is searched instead, and
            // didSelectedInxItem sends the pick as UB1ItemsCode with a bundle retry.
            String kind = "A";

            if (mUB1Msg.endsWith("Y")) {
                kind = "I";
            }

            qa = new QuickAction(v);
            // mUB1Gubun is empty outside UB1 mode, because setInxSelect resets it.
            qa.setActionView(new InxItemsSearch(mContext, null, kind, mTreatDate, mUB1Gubun));
            qa.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {

                }
            });
            qa.show();
        }
    };
    /**
     * Saves the note for the current number. An empty field is sent as the word "Clear", and the
     * soft keyboard is hidden afterwards.
     */
    OnClickListener saveTreatNoteClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (edtText_TreatNote.getText().toString().equals("")) {
                changeInxTreatNumInfo("TN", "Clear");
            } else {
                changeInxTreatNumInfo("TN", edtText_TreatNote.getText()
                        .toString());
            }
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtText_TreatNote.getWindowToken(), 0);

        }
    };
    /***
     * editText 터치 시작 시 키보드를 숨기고, 터치를 뗄 때 포커스를 주고 키보드를 띄운다.
     */
    private View.OnTouchListener editTextOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            EditText editText = (EditText) view;
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                return false;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                editText.requestFocus();
                imm.showSoftInput(editText, 0);
                // Consuming the release keeps the EditText's own touch handling from seeing it;
                // focus and keyboard are handled here instead.
                return true;
            }
            return false;

        }

    };
    /**
     * Number button tap. It turns all seven labels white and the pressed one red, takes the
     * pressed label as mNum, and rebuilds the number's rows from the list already loaded, without
     * a request.
     */
    OnClickListener treatNumClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            Button selectedTreatNumBtn = (Button) view;
            btn_TreatNum1.setTextColor(Color.WHITE);
            btn_TreatNum2.setTextColor(Color.WHITE);
            btn_TreatNum3.setTextColor(Color.WHITE);
            btn_TreatNum4.setTextColor(Color.WHITE);
            btn_TreatNum5.setTextColor(Color.WHITE);
            btn_TreatNum6.setTextColor(Color.WHITE);
            btn_TreatNum7.setTextColor(Color.WHITE);

            selectedTreatNumBtn.setTextColor(Color.RED);
            mNum = selectedTreatNumBtn.getText().toString();

            displayNumInxTreatmentList();
        }
    };
    OnLongClickListener treatNumLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {

            // The pressed button's own label names the number. That number is selected when the
            // deletion is confirmed.
            final Button pressedNumBtn = (Button) v;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setTitle("삭제 경고");
            alertDialog.setMessage("처치번호" + pressedNumBtn.getText().toString() + "을 삭제 하시겠습니까?");

            alertDialog.setPositiveButton("예",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Selecting first makes mNum the pressed number, so
                            // deleteInxTreatmentNum sends that number.
                            treatNumClickListener.onClick(pressedNumBtn);
                            deleteInxTreatmentNum();
                        }
                    });

            alertDialog.setNegativeButton("아니오",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 취소
                        }
                    });
            alertDialog.show();
            // Returning false leaves the long press unconsumed, so the framework may also deliver
            // a normal click on release, which selects the same number.
            return false;
        }
    };
    OnClickListener prescriptionClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // An empty group id is passed; insertBundlePres fills the rest from the current
            // fields.
            insertBundlePres("");
        }
    };

    private void initEvent() {
        btn_Rec.setOnClickListener(recCompleteClickListener);
        // Close returns RESULT_OK together with the intent this screen received.
        btn_Close.setOnClickListener(new OnClickListener() {@Override
        public void onClick(View view) {
            setResult(RESULT_OK, intentRecieved);
            finish();
        }
        });
        // Horizontal drags on the tab strip update the left and right arrow hints. Returning false
        // keeps the scroll view scrolling.
        hScrollView_PatientViewr.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    checkViewerStates();
                return false;
            }
        });
        edtText_TreatNote.setOnTouchListener(editTextOnTouchListener);

        btn_Delete.setOnClickListener(deleteClickListener);
        switchBtn_Inxtreatment.setOnTouchListener(inxTreatmentTouchListener);
        switchBtn_InxHistory.setOnTouchListener(inxHistoryTouchListener);
        btn_TreatDate.setOnClickListener(treatDateClickListener);
        btn_TreatDoctor.setOnClickListener(treatDoctorClickListener);
        btn_DutyInjuryDiv.setOnClickListener(dutyInjuryDivClickListener);
        btn_DCode.setOnClickListener(dCodeClickListener);
        btn_SearchDCode.setOnClickListener(searchDCodeClickListener);
        btn_DiseaseKind.setOnClickListener(diseaseKindClickListener);
        btn_TreatDiv.setOnClickListener(treatDivClickListener);
        btn_UnionType.setOnClickListener(unionTypeClickListener);
        btn_SearchTreatNote.setOnClickListener(searchTreatNoteClickListener);
        btn_DeleteTreatNote.setOnClickListener(deleteTreatNoteClickListener);
        btn_SaveTreatNote.setOnClickListener(saveTreatNoteClickListener);
        btn_Prescription.setOnClickListener(prescriptionClickListener);

        // All seven number buttons share one tap listener and one long-press listener, and both
        // read the pressed button's label.
        btn_TreatNum1.setOnClickListener(treatNumClickListener);
        btn_TreatNum2.setOnClickListener(treatNumClickListener);
        btn_TreatNum3.setOnClickListener(treatNumClickListener);
        btn_TreatNum4.setOnClickListener(treatNumClickListener);
        btn_TreatNum5.setOnClickListener(treatNumClickListener);
        btn_TreatNum6.setOnClickListener(treatNumClickListener);
        btn_TreatNum7.setOnClickListener(treatNumClickListener);

        btn_TreatNum1.setOnLongClickListener(treatNumLongClickListener);
        btn_TreatNum2.setOnLongClickListener(treatNumLongClickListener);
        btn_TreatNum3.setOnLongClickListener(treatNumLongClickListener);
        btn_TreatNum4.setOnLongClickListener(treatNumLongClickListener);
        btn_TreatNum5.setOnLongClickListener(treatNumLongClickListener);
        btn_TreatNum6.setOnLongClickListener(treatNumLongClickListener);
        btn_TreatNum7.setOnLongClickListener(treatNumLongClickListener);

        imgBtn_InxItemAdd.setOnClickListener(inxItemAddClickListener);
    }

    /**
     * Requests the code lists with tag E. setInxEtcCodeData parses treat divisions, union types,
     * duty-injury codes, doctors and disease kinds, and the reply handler then starts the first
     * list load.
     */
    private void setGetInxEtcCodeList() {
        String mainURL = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "InxTreeControl");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "E");
            // From API 11 the pooled executor is named explicitly so this request runs alongside
            // others instead of queuing behind them; older versions use plain execute. The same
            // pattern repeats for every request below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new HttpThread()
                        .executeOnExecutor(
                                HttpThread.THREAD_POOL_EXECUTOR,
                                REQUEST_CODE_DATA_INXETCODELIST, mainURL,
                                params
                        );
            else
                new HttpThread().execute(REQUEST_CODE_DATA_INXETCODELIST, mainURL, params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Result from the prescription screen. "saved" turns the prescription button red for "Y" and
     * blue otherwise, "resultPrice" refreshes the totals from a JSON string, and "refresh" reloads
     * the day.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one without data changes nothing. The request code is not checked,
        // so any result that carries these extras is applied.
        if (resultCode == RESULT_OK && data != null) {
            try {
                if (data.hasExtra("saved")) {
                    if (data.getStringExtra("saved").equals("Y")) {
                        btn_Prescription.setBackgroundResource(R.drawable.selector_btn_red);
                    } else {
                        btn_Prescription.setBackgroundResource(R.drawable.selector_btn_blue);
                    }
                }
                if (data.hasExtra("resultPrice")) {
                    JSONObject jsonObj = new JSONObject(data.getStringExtra("resultPrice"));
                    setDispalyPrice(jsonObj);
                }

                if (data.hasExtra("refresh")) {
                    setInxSelect();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recording state is app-wide, so the record button and timer are re-synced every time this
     * screen returns to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkAudioRecState();
    }

    /**
     * Reload entry point. It empties inxTreatmentList, resets every prompt marker, the UB1 and
     * resin values and mPNoteDate, and then requests the day's rows again.
     */
    private void setInxSelect() {
        if (inxTreatmentList != null) {
            if (inxTreatmentList.size() > 0) {
                inxTreatmentList.removeAll(inxTreatmentList);
                inxTreatmentList.clear();
                inxTreatmentList = null;
                inxTreatmentList = new ArrayList<InxTreatment>();
            }
        } else {
            inxTreatmentList = new ArrayList<InxTreatment>();
        }
        // Resetting here keeps a prompt answered for one insert from carrying its marker into the
        // next. mInsSc, mImpAllSelfFlag and mDentInsFlag are left as they are.
        mInsScMsg = "N";
        mJSMsg = "N";
        mU15Msg = "N";
        mUBMsg = "N";
        mUB1Msg = "N";
        mPNoteDate = "";
        mUB1ItemsCode = "";
        mResinMsg = "N";
        mUB1Gubun = "";
        mResinJX999 = "";
        setInxTreatment();
    }

    /**
     * Requests the day's rows with tag Q. setSavedInxTreatmentList appends to inxTreatmentList, so
     * the list must have been emptied first, as setInxSelect does.
     */
    private void setInxTreatment() {
        String mainURL = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "InxTreeControl");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "Q");
            params.addMultipartContent("id", mPatientID);
            params.addMultipartContent("treatdate", mTreatDate);
            params.addMultipartContent("clinicKind", appCommonClass.clinicKind);
            params.addMultipartContent("clinicNo", appCommonClass.clinicNo);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new HttpThread().executeOnExecutor(
                        HttpThread.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_INXLIST,
                        mainURL, params);
            else
                new HttpThread().execute(REQUEST_CODE_DATA_INXLIST, mainURL,
                        params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Requests the history with tag H after emptying inxHistoryList, because setInxHistoryList
     * appends to it.
     */
    private void setInxHistory() {
        if (inxHistoryList != null) {
            if (inxHistoryList.size() > 0) {
                inxHistoryList.removeAll(inxHistoryList);
                inxHistoryList.clear();
                inxHistoryList = null;
                inxHistoryList = new ArrayList<InxHistory>();
            }
        } else {
            inxHistoryList = new ArrayList<InxHistory>();
        }
        String mainURL = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "InxTreeControl");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "H");
            params.addMultipartContent("id", mPatientID);
            params.addMultipartContent("treatdate", mTreatDate);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new HttpThread().executeOnExecutor(
                        HttpThread.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_INXHISTORY,
                        mainURL, params);
            else
                new HttpThread().execute(REQUEST_CODE_DATA_INXHISTORY, mainURL,
                        params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Bundle insert (tag I) for mGroupId onto the selected teeth. It is also the retry target of
     * every prompt in setSaveBundleData: each prompt changes a flag field and calls this method
     * again, which rebuilds the request from the fields.
     */
    private void insertBundleInxTreatment() {
        // Without selected teeth nothing is sent; this also stops a retry if the teeth were
        // cleared while a prompt was open.
        if (teethControl.getSelectedTeeth().equals("")) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("입력경고");
            dlg.setMessage("입력할 치아를 먼저 선택 해주세요.");
            dlg.setPositiveButton("확인",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dlg.show();
            return;
        }
        String mainURL = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "InxTreeControl");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "I");
            // userid is currentDoctorID with its first character replaced by "M", so "D01" becomes
            // "M01". The id must have at least one character, because substring(1) of an empty
            // string throws.
            params.addMultipartContent("userid",
                    "M" + appCommonClass.currentDoctorID.substring(1));
            params.addMultipartContent("groupid", mGroupId);
            params.addMultipartContent("id", mPatientID);
            params.addMultipartContent("TreatDoctorId", mTreatDoctorId);
            params.addMultipartContent("treatdate", mTreatDate);
            // The fallback number "1" is stored in mNum, so later number updates use it too.
            if (mNum == null) {
                mNum = "1";
            }
            params.addMultipartContent("Num", mNum);
            params.addMultipartContent("toothData",
                    teethControl.getSelectedTeeth());
            params.addMultipartContent("CNLToothData",
                    teethControl.getSelectedTeethCNL());
            params.addMultipartContent("UnionType", mUnionType);
            params.addMultipartContent("TreatNote", edtText_TreatNote.getText()
                    .toString());
            params.addMultipartContent("TreatTime", mNightTreatTime);
            // NumDCode is left out of the request when no code is set.
            if (mNumDCode != null && mNumDCode != "") {
                params.addMultipartContent("NumDCode", mNumDCode);
            }
            params.addMultipartContent("InxDayId", mInxDayId);
            params.addMultipartContent("InxTreatId", mInxTreatId);
            params.addMultipartContent("TreatDiv", mTreatDiv);
            params.addMultipartContent("TreatDivName", btn_TreatDiv.getText()
                    .toString());
            params.addMultipartContent("NonImpFlag", "N");
            params.addMultipartContent("DentInsFlag", mDentInsFlag);
            params.addMultipartContent("ImpAllSelfFlag", mImpAllSelfFlag);
            // The prompt answers and markers go out on every attempt. On a first attempt after a
            // reload the markers are still "N" from setInxSelect.
            params.addMultipartContent("PNoteDate", mPNoteDate);
            params.addMultipartContent("JSMsg", mJSMsg);
            params.addMultipartContent("U15Msg", mU15Msg);
            params.addMultipartContent("UBMsg", mUBMsg);
            params.addMultipartContent("UB1Msg", mUB1Msg);
            params.addMultipartContent("ResinMsg", mResinMsg);
            params.addMultipartContent("ResinJX999", mResinJX999);
            params.addMultipartContent("UB1ItemsCode", mUB1ItemsCode);
            params.addMultipartContent("InsSc", mInsSc);
            params.addMultipartContent("InsScMsg", mInsScMsg);
            params.addMultipartContent("DutyInjuryDiv", mDutyInjuryDiv);
            params.addMultipartContent("BtnColor", "N");
            params.addMultipartContent("VisitID", appCommonClass.visitId);
            params.addMultipartContent("TxSelectedDoctor",
                    appCommonClass.currentDoctorID);
            params.addMultipartContent("clinicKind", appCommonClass.clinicKind);
            params.addMultipartContent("clinicNo", appCommonClass.clinicNo);
            // The saved day's UpdDate, taken from the list reply, is sent back with the insert.
            params.addMultipartContent("UpdDate", mUpdDate);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {

        }
        // DataSaveThread shows the saving spinner, and the reply goes to setSaveBundleData.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new DataSaveThread().executeOnExecutor(
                    DataSaveThread.THREAD_POOL_EXECUTOR,
                    REQUEST_BUNDLE_INSERT_DATA, mainURL, params);
        else
            new DataSaveThread().execute(REQUEST_BUNDLE_INSERT_DATA, mainURL,
                    params);
    }

    private void deleteInxTreatment() {
        String mainURL = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "InxTreeControl");
            params.addMultipartContent("requesttype", "json");
            // Tag D carries no number, so it targets the whole day for this patient and date; the
            // reply goes to setDeleteInxTreatmentData.
            params.addMultipartContent("tag", "D");
            params.addMultipartContent("userid",
                    "M" + appCommonClass.currentDoctorID.substring(1));
            params.addMultipartContent("id", mPatientID);
            params.addMultipartContent("treatdate", mTreatDate);
            params.addMultipartContent("clinicKind", appCommonClass.clinicKind);
            params.addMultipartContent("clinicNo", appCommonClass.clinicNo);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new DataSaveThread().executeOnExecutor(
                        DataSaveThread.THREAD_POOL_EXECUTOR,
                        REQUEST_INXLIST_DELETE_DATA, mainURL, params);
            else
                new DataSaveThread().execute(REQUEST_INXLIST_DELETE_DATA,
                        mainURL, params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Deletes the selected number with tag ND after two guards. The first sends a day with an
     * empty id to a plain reload. The second shows a blocking message instead of deleting when
     * MT019 is set and the union type is between "4" and "7".
     */
    private void deleteInxTreatmentNum() {
        if (mInxDayId == "") {
            setInxSelect();
            return;
        }
        // The union type is compared as text, so "5" falls in the range but "10" does not, because
        // "10" sorts before "4".
        if (mMT019 && (mUnionType.compareTo("4") >= 0 && mUnionType.compareTo("7") <= 0)) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("경고");

            dlg.setMessage("진료내역 승인 처리 되어 변경 할 수 없습니다. 승인 취소후 변경 하세요.");

            dlg.setPositiveButton("확인",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dlg.show();
            return;
        }
        String mainURL = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "InxTreeControl");
            params.addMultipartContent("requesttype", "json");
            // The reply goes to setDeleteInxTreatmentItemData, which clears mNum and reloads once
            // Table2 has a row.
            params.addMultipartContent("tag", "ND");
            params.addMultipartContent("userid",
                    "M" + appCommonClass.currentDoctorID.substring(1));
            params.addMultipartContent("id", mPatientID);
            params.addMultipartContent("treatdate", mTreatDate);
            params.addMultipartContent("Num", mNum);
            params.addMultipartContent("NonImpFlag", "N");
            params.addMultipartContent("DutyInjuryDiv", mDutyInjuryDiv);
            params.addMultipartContent("TxSelectedDoctor",
                    appCommonClass.currentDoctorID);
            params.addMultipartContent("clinicKind", appCommonClass.clinicKind);
            params.addMultipartContent("clinicNo", appCommonClass.clinicNo);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new DataSaveThread().executeOnExecutor(
                        DataSaveThread.THREAD_POOL_EXECUTOR,
                        REQUEST_INXTREATMENTNUM_DELETE_DATA, mainURL, params);
            else
                new DataSaveThread().execute(REQUEST_INXTREATMENTNUM_DELETE_DATA,
                        mainURL, params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Deletes one row with tag DD, found by its InxTreatId and ItemsCode on the current number.
     * didDeletedInxTreatment has already stored that row in the inxTreatment field.
     */
    private void deleteInxTreatmentItem(InxTreatment inxTreatment) {
        String mainURL = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "InxTreeControl");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "DD");
            params.addMultipartContent("id", mPatientID);
            params.addMultipartContent("treatdate", mTreatDate);
            params.addMultipartContent("InxTreatId", inxTreatment.getInxTreatId());
            params.addMultipartContent("ItemsCode", inxTreatment.getItemsCode());
            params.addMultipartContent("Num", mNum);
            params.addMultipartContent("UnionType", mUnionType);
            params.addMultipartContent("TreatTime", mNightTreatTime);
            params.addMultipartContent("TreatDiv", mTreatDiv);
            params.addMultipartContent("NonImpFlag", "N");
            params.addMultipartContent("DentInsFlag", "N");
            params.addMultipartContent("ImpAllSelfFlag", "N");
            params.addMultipartContent("DutyInjuryDiv", mDutyInjuryDiv);
            params.addMultipartContent("TxSelectedDoctor",
                    appCommonClass.currentDoctorID);
            // TreatName is the current text of the bundle label.
            params.addMultipartContent("TreatName", btn_InsteredBundle.getText()
                    .toString());
            params.addMultipartContent("clinicKind", appCommonClass.clinicKind);
            params.addMultipartContent("clinicNo", appCommonClass.clinicNo);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new DataSaveThread().executeOnExecutor(
                        DataSaveThread.THREAD_POOL_EXECUTOR,
                        REQUEST_INXTREATMENTITEM_DELETE_DATA, mainURL, params
                );
            else
                new DataSaveThread().execute(REQUEST_INXTREATMENTITEM_DELETE_DATA,
                        mainURL, params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Adds one item with tag A to the current number on the selected teeth. The reply goes to
     * setInsertInxTreatmentItemData, whose prompts may call this method again with the stored
     * item.
     */
    private void addInxTreatmentItem(InxItem inxItem, String kind) {
        if (inxItem == null)
            return;
        // Kind maps to InsuraceDiv: "A" to 1, "D" to 2, "M" to 3 and "N" to 4. Any other kind,
        // such as "I" or "C", also gives "1". The prompt handlers resend with the kind kept in
        // addInxKind, so a resent item keeps its InsuraceDiv.
        String InsuraceDiv = "1";
        if (kind.equals("A")) {
            InsuraceDiv = "1";
        } else if (kind.equals("D")) {
            InsuraceDiv = "2";
        } else if (kind.equals("M")) {
            InsuraceDiv = "3";
        } else if (kind.equals("N")) {
            InsuraceDiv = "4";
        }
        String mainURL = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "InxTreeControl");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "A");
            params.addMultipartContent("userid",
                    "M" + appCommonClass.currentDoctorID.substring(1));
            params.addMultipartContent("id", mPatientID);
            params.addMultipartContent("treatdate", mTreatDate);
            // Day-level fields go only with an item for a day that has no id yet. A missing treat
            // division defaults to "001", and a missing name to a fixed label.
            if (mInxDayId == null || mInxDayId.equals("")) {
                params.addMultipartContent("TreatTime", mNightTreatTime);
                params.addMultipartContent("TreatDiv",
                        mTreatDiv == null ? "001" : mTreatDiv);
                params.addMultipartContent("TreatDivName",
                        mTreatDivName == null ? "초진" : mTreatDivName);
                params.addMultipartContent("UnionType", mUnionType);
                params.addMultipartContent("DutyInjuryDiv", mDutyInjuryDiv);
            }
            params.addMultipartContent("ItemsCode", inxItem.getCode());
            params.addMultipartContent("InsuraceDiv", InsuraceDiv);
            // Unlike the bundle insert, this "1" fallback is not stored in mNum.
            params.addMultipartContent("Num",
                    mNum == null ? "1" : mNum);
            params.addMultipartContent("toothData",
                    teethControl.getSelectedTeeth());
            params.addMultipartContent("CNLToothData",
                    teethControl.getSelectedTeethCNL());
            params.addMultipartContent("NonImpFlag", "N");
            params.addMultipartContent("TxSelectedDoctor",
                    appCommonClass.currentDoctorID);

            params.addMultipartContent("TreatDoctorId", mTreatDoctorId);
            params.addMultipartContent("TreatNote", edtText_TreatNote.getText().toString());
            params.addMultipartContent("InsSc", mInsSc);
            params.addMultipartContent("InsScMsg", mInsScMsg);
            params.addMultipartContent("U15Msg", mU15Msg);
            params.addMultipartContent("UBMsg", mUBMsg);
            params.addMultipartContent("NumDCode", mNumDCode);
            params.addMultipartContent("DFlag", mNumDFlag);
            params.addMultipartContent("NonImpFlag", "N");
            params.addMultipartContent("ResinMsg", mResinMsg);
            params.addMultipartContent("ResinJX999", mResinJX999);
            params.addMultipartContent("DentInsFlag", mDentInsFlag);
            params.addMultipartContent("ImpAllSelfFlag", mImpAllSelfFlag);

            params.addMultipartContent("clinicKind", appCommonClass.clinicKind);
            params.addMultipartContent("clinicNo", appCommonClass.clinicNo);
            // Stored before the request starts, so a prompt in the reply can resend the same item
            // with the same kind.
            addInxItem = inxItem;
            addInxKind = kind;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new DataSaveThread().executeOnExecutor(
                        DataSaveThread.THREAD_POOL_EXECUTOR,
                        REQUEST_INXTREATMENTITEM_INSERT_DATA, mainURL, params
                );
            else
                new DataSaveThread().execute(REQUEST_INXTREATMENTITEM_INSERT_DATA,
                        mainURL, params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Updates one row: tag "U" sends Count, and every other tag sends the teeth and a price. Count
     * goes through String.valueOf, so a count of 2 is sent as "2.0". The reply goes to
     * setUpdateInxTreatmentItemData.
     */
    private void changeInxTreatmentItem(String Tag,
                                        InxTreatment inxTreatment, double Count, String price) {
        String mainURL = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params = new MultipartParams();

        try {
            params.addMultipartContent("request", "InxTreeControl");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", Tag);
            params.addMultipartContent("userid",
                    "M" + appCommonClass.currentDoctorID.substring(1));
            params.addMultipartContent("id", mPatientID);
            params.addMultipartContent("treatdate", mTreatDate);
            params.addMultipartContent("ItemsCode", inxTreatment.getItemsCode());
            params.addMultipartContent("Num", mNum);
            params.addMultipartContent("NonImpFlag", "N");
            params.addMultipartContent("DentInsFlag", "N");
            params.addMultipartContent("ImpAllSelfFlag", "N");
            if (Tag.equals("U")) {
                params.addMultipartContent("Count", String.valueOf(Count));
            } else {
                params.addMultipartContent("toothData",
                        teethControl.getSelectedTeeth());
                params.addMultipartContent("Price", price);
            }
            params.addMultipartContent("clinicKind", appCommonClass.clinicKind);
            params.addMultipartContent("clinicNo", appCommonClass.clinicNo);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new DataSaveThread().executeOnExecutor(
                        DataSaveThread.THREAD_POOL_EXECUTOR,
                        REQUEST_INXTREATMENTITEM_UPDATE_DATA, mainURL, params
                );
            else
                new DataSaveThread().execute(REQUEST_INXTREATMENTITEM_UPDATE_DATA,
                        mainURL, params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Requests patient info with tag P. setPatientInfo fills the day defaults only when no day id
     * is set, and always updates the status button.
     */
    private void getInxPatientInfo() {
        String mainURL = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "InxTreeControl");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "P");
            params.addMultipartContent("id", mPatientID);
            params.addMultipartContent("treatdate", mTreatDate);
            params.addMultipartContent("UnionType", mUnionType);
            params.addMultipartContent("clinicKind", appCommonClass.clinicKind);
            params.addMultipartContent("clinicNo", appCommonClass.clinicNo);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new HttpThread().executeOnExecutor(
                        HttpThread.THREAD_POOL_EXECUTOR,
                        REQUEST_CODE_DATA_PATIENTINFO, mainURL, params
                );
            else
                new HttpThread().execute(REQUEST_CODE_DATA_PATIENTINFO, mainURL,
                        params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Day-level change. Tags UT, DI, UD and TD all send the full day fields; UD adds the number's
     * doctor, and TD adds the treat doctor, number and teeth. A TD reply reloads the day when it
     * reports Saved "Y"; the other replies only refresh the totals.
     */
    private void changeInxTreatDayInfo(String Tag) {
        String mainURL = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "InxTreeControl");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", Tag);
            params.addMultipartContent("id", mPatientID);
            params.addMultipartContent("treatdate", mTreatDate);
            params.addMultipartContent("InxDayID", mInxDayId);
            params.addMultipartContent("UnionType", mUnionType);
            params.addMultipartContent("TreatTime", mNightTreatTime);
            params.addMultipartContent("TreatDiv", mTreatDiv);
            params.addMultipartContent("TreatDivName", mTreatDivName);
            params.addMultipartContent("NonImpFlag", "N");
            params.addMultipartContent("DentInsFlag", mDentInsFlag);
            params.addMultipartContent("ImpAllSelfFlag", "N");
            params.addMultipartContent("DutyInjuryDiv", mDutyInjuryDiv);
            if (Tag.equals("UD")) {
                params.addMultipartContent("TreatDoctorId", mNumTreatDoctorId);
            }
            if (Tag.equals("TD")) {
                params.addMultipartContent("TreatDoctorId", mTreatDoctorId);
                params.addMultipartContent("Num", mNum);
                params.addMultipartContent("toothData", teethControl.getSelectedTeeth());
            }
            params.addMultipartContent("clinicKind", appCommonClass.clinicKind);
            params.addMultipartContent("clinicNo", appCommonClass.clinicNo);

            // Runs on HttpThread, so day changes show no saving spinner.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                new HttpThread().executeOnExecutor(
                        HttpThread.THREAD_POOL_EXECUTOR,
                        Tag.equals("TD") ? REQUEST_INXTREATDIV_UPDATE_DATA : REQUEST_INXTREATDAY_UPDATE_DATA, mainURL, params
                );
            } else {
                new HttpThread().execute(
                        Tag.equals("TD") ? REQUEST_INXTREATDIV_UPDATE_DATA : REQUEST_INXTREATDAY_UPDATE_DATA, mainURL,
                        params);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Number-level change (TN, DC, DF, TC or CT) for mNum. It is sent only when the day has at
     * least one row, and each tag has its own request code. When the reply has no message,
     * setUpdateInxTreatNumData copies the change into the local rows.
     */
    private void changeInxTreatNumInfo(String Tag, String value) {
        // inxTreatmentList must already exist; setInxSelect creates it before the first list
        // request.
        if (inxTreatmentList.size() > 0) {
            String mainURL = appCommonClass.getRealURL("RequestPage.aspx");
            MultipartParams params = new MultipartParams();
            try {
                params.addMultipartContent("request", "InxTreeControl");
                params.addMultipartContent("requesttype", "json");
                params.addMultipartContent("tag", Tag);
                params.addMultipartContent("id", mPatientID);
                params.addMultipartContent("treatdate", mTreatDate);
                params.addMultipartContent("InxDayID", mInxDayId);
                params.addMultipartContent("Num", mNum);
                params.addMultipartContent("userid",
                        "M" + appCommonClass.currentDoctorID.substring(1));
                // An unknown tag keeps -1, which matches no branch in the reply switch, so its
                // reply is ignored.
                int requestCode = -1;
                if (Tag.equals("TN")) {
                    params.addMultipartContent("TreatNote", value);
                    requestCode = REQUEST_TREATNOTE_UPDATE_DATA;
                } else if (Tag.equals("DC")) {
                    params.addMultipartContent("NumDCode", value);
                    requestCode = REQUEST_NUMDCODE_UPDATE_DATA;
                } else if (Tag.equals("DF")) {
                    params.addMultipartContent("NumDCode", mNumDCode);
                    params.addMultipartContent("DFlag", value);
                    requestCode = REQUEST_NUMDFLAG_UPDATE_DATA;
                } else if (Tag.equals("TC")) {
                    params.addMultipartContent("TreatDoctorId", value);
                    requestCode = REQUEST_NUMDOCTOR_UPDATE_DATA;
                } else if (Tag.equals("CT")) {
                    params.addMultipartContent("toothData", value);
                    requestCode = REQUEST_NUMTOOTH_UPDATE_DATA;
                }
                params.addMultipartContent("clinicKind", appCommonClass.clinicKind);
                params.addMultipartContent("clinicNo", appCommonClass.clinicNo);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new HttpThread().executeOnExecutor(
                            HttpThread.THREAD_POOL_EXECUTOR, requestCode, mainURL,
                            params
                    );
                else
                    new HttpThread().execute(requestCode, mainURL, params);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } finally {

            }
        }
    }

    /**
     * Requests the group tree of one tab with tag M3 and mTreatDoctorId as userid;
     * setInxTreeData(InputStream) parses the reply.
     */
    private void setInxTreeData(String groupId) {
        String mainURL = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params = getDataJsonArray("InxTreeControl", "json",
                "M3", mTreatDoctorId, groupId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new HttpThread().executeOnExecutor(
                    HttpThread.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_TXTREEDATA,
                    mainURL, params
            );
        else
            new HttpThread().execute(REQUEST_CODE_DATA_TXTREEDATA, mainURL,
                    params);
    }

    /**
     * Requests the tab row with tag L and group "0"; setInxTreeTab(InputStream) parses the reply.
     */
    private void setInxTreeTab() {

        String mainURL = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params = getDataJsonArray("InxTreeControl", "json",
                "L", mTreatDoctorId, "0");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new HttpThread().executeOnExecutor(
                    HttpThread.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_TXTREETAB,
                    mainURL, params
            );
        else
            new HttpThread().execute(REQUEST_CODE_DATA_TXTREETAB, mainURL, params);

    }

    /**
     * Builds the group tree from the Table rows (GroupId, UpperGroupId, GroupName, GroupDiv) with
     * "0" as the root id, then expands the first top-level node. An empty Table leaves the
     * previous tree in place.
     */
    private void setInxTreeData(InputStream inxTreeData) {
        JSONArray jsonArray = null;
        JSONObject jsonObj = null;
        InxNodeData data = null;
        int length;
        ArrayList<InxNodeData> inxTreeDataList = new ArrayList<InxNodeData>();
        try {
            String jString = ConvertUtilClass.getString(inxTreeData);
            jsonObj = new JSONObject(jString);
            jsonArray = jsonObj.getJSONArray("Table");
            length = jsonArray.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    jsonObj = jsonArray.getJSONObject(i);
                    data = new InxNodeData();
                    data.setGroupID(jsonObj.getString("GroupId"));
                    data.setUpperID(jsonObj.getString("UpperGroupId"));
                    data.setGroupName(jsonObj.getString("GroupName"));
                    data.setGroupDiv(jsonObj.getString("GroupDiv"));
                    inxTreeDataList.add(data);
                }

                // The layout normally supplies the tree. The fallback view created here is not
                // added to any layout.
                if (treeView == null) {
                    treeView = new InxTreeView(this);
                }

                treeView.mIsExpendViewTree = mIsExpendViewTree;
                treeView.setNodes("0", inxTreeDataList);
                // The first child of the tree view is expected to be an InxNodeGroup; any other
                // type throws ClassCastException, which the catches below do not handle.
                InxNodeGroup mainTreeNode = (InxNodeGroup) treeView
                        .getChildAt(0);
                mainTreeNode.expand();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setInxTreeTab(InputStream inxTreeTab) {
        JSONArray jsonArray = null;
        JSONObject jsonObj = null;
        InxNodeData data = null;
        int length;

        try {
            String jString = ConvertUtilClass.getString(inxTreeTab);
            jsonObj = new JSONObject(jString);
            jsonArray = jsonObj.getJSONArray("Table");
            length = jsonArray.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    jsonObj = jsonArray.getJSONObject(i);
                    data = new InxNodeData();
                    data.setGroupID(jsonObj.getString("GroupId"));
                    data.setUpperID(jsonObj.getString("UpperGroupId"));
                    data.setGroupName(jsonObj.getString("GroupName"));
                    data.setGroupDiv(jsonObj.getString("GroupDiv"));
                    // Each row becomes a tab through addTabMenu, in the order the rows arrive.
                    addTabMenu(data);
                }
                // The first tab is highlighted, its group is stored in mGroupId and its tree is
                // loaded, just as a tap on it would.
                linLayout_TabMenu.getChildAt(0).setBackgroundResource(
                        R.drawable.action_item_selected);
                // The arrow hints depend on measured widths, which may not be set yet right after
                // views are added.
                checkViewerStates();
                InxNodeData node = (InxNodeData) linLayout_TabMenu.getChildAt(0)
                        .getTag();
                mGroupId = node.getGroupID();
                setInxTreeData(node.getGroupID());
                // Every tab's padding is then reset to 15,10,15,10, which replaces the
                // density-based padding addTabMenu gave it.
                for (int i = 0; i < linLayout_TabMenu.getChildCount(); i++) {
                    linLayout_TabMenu.getChildAt(i).setPadding(15, 10, 15, 10);
                }
            }

        } catch (JSONException e) {
            Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills five lookup lists from Table through Table4. Each InxEtcCode gets a Gubun letter (T,
     * U, D or F) that didSelectedInxEtcCode later uses to tell the lists apart; Table3 becomes
     * InxTreatDoctor rows instead.
     */
    private void setInxEtcCodeData(InputStream inxEtcCodeData) {
        JSONArray jsonArray = null;
        JSONObject jsonObj = null;

        InxEtcCode data = null;
        InxTreatDoctor treatDoctorData = null;
        int length;

        try {
            String jString = ConvertUtilClass.getString(inxEtcCodeData);
            jsonArray = new JSONObject(jString).getJSONArray("Table");
            length = jsonArray.length();
            // An empty table keeps the previous list, which is null before the first load. A
            // missing table throws, and the tables after it are then not parsed.
            if (length > 0) {
                treatDivList = new ArrayList<InxEtcCode>();
                for (int j = 0; j < length; j++) {
                    jsonObj = jsonArray.getJSONObject(j);
                    data = new InxEtcCode();
                    data.setCode(jsonObj.getString("Code"));
                    data.setCodeName(jsonObj.getString("CodeName"));
                    data.setDesc1(jsonObj.getString("Desc1"));
                    // Only treat divisions keep Desc1.
                    data.setGubun("T");
                    treatDivList.add(data);
                }
            }
            jsonArray = new JSONObject(jString).getJSONArray("Table1");
            length = jsonArray.length();
            if (length > 0) {
                unionTypeList = new ArrayList<InxEtcCode>();
                for (int j = 0; j < length; j++) {
                    jsonObj = jsonArray.getJSONObject(j);
                    data = new InxEtcCode();
                    data.setCode(jsonObj.getString("Code"));
                    data.setCodeName(jsonObj.getString("CodeName"));
                    data.setGubun("U");
                    unionTypeList.add(data);
                }
            }
            jsonArray = new JSONObject(jString).getJSONArray("Table2");
            length = jsonArray.length();
            if (length > 0) {
                dutyInjuryDivList = new ArrayList<InxEtcCode>();
                for (int j = 0; j < length; j++) {
                    jsonObj = jsonArray.getJSONObject(j);
                    data = new InxEtcCode();
                    data.setCode(jsonObj.getString("Code"));
                    data.setCodeName(jsonObj.getString("CodeName"));
                    data.setGubun("D");
                    dutyInjuryDivList.add(data);
                }
            }
            jsonArray = new JSONObject(jString).getJSONArray("Table3");
            length = jsonArray.length();
            if (length > 0) {
                treatDoctorList = new ArrayList<InxTreatDoctor>();
                for (int j = 0; j < length; j++) {
                    jsonObj = jsonArray.getJSONObject(j);
                    treatDoctorData = new InxTreatDoctor();
                    treatDoctorData.setCode(jsonObj.getString("Code"));
                    treatDoctorData.setCodeName(jsonObj.getString("CodeName"));
                    treatDoctorData.setEnterDate(jsonObj.getString("EnterDate"));
                    treatDoctorData.setRetireDate(jsonObj.getString("RetireDate"));
                    treatDoctorList.add(treatDoctorData);
                }
            }
            jsonArray = new JSONObject(jString).getJSONArray("Table4");
            length = jsonArray.length();
            if (length > 0) {
                diseaseKindList = new ArrayList<InxEtcCode>();
                for (int j = 0; j < length; j++) {
                    jsonObj = jsonArray.getJSONObject(j);
                    data = new InxEtcCode();
                    data.setCode(jsonObj.getString("Code"));
                    data.setCodeName(jsonObj.getString("CodeName"));
                    data.setGubun("F");
                    diseaseKindList.add(data);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the patient info. For a day with no id, Table's first row sets the treat division
     * (Column1) and the visit time (Column3), and Table1's first row sets the union type and the
     * duty-injury code. The status button is updated from Table1 in every case.
     */
    private void setPatientInfo(InputStream inputStream) {
        try {
            String jString = ConvertUtilClass.getString(inputStream);
            JSONObject jsonObj;
            JSONArray jsonArray;
            if (mInxDayId == null || mInxDayId.equals("")) {
                jsonArray = new JSONObject(jString).getJSONArray("Table");
                if (jsonArray.length() > 0) {
                    jsonObj = jsonArray.getJSONObject(0);
                    mTreatDiv = jsonObj.getString("Column1");
                    mVisitTime = jsonObj.getString("Column3");
                    InxEtcCode data = findInxEtcCode(treatDivList, mTreatDiv);
                    if (data != null) {
                        btn_TreatDiv.setText(data.getCodeName());
                        mTreatDivName = btn_TreatDiv.getText().toString();
                        // These eight treat-division codes open the night-time picker at once, but
                        // only when the code is found in treatDivList.
                        if (mTreatDiv.equals("003") || mTreatDiv.equals("004")
                                || mTreatDiv.equals("009")
                                || mTreatDiv.equals("010")
                                || mTreatDiv.equals("026")
                                || mTreatDiv.equals("027")
                                || mTreatDiv.equals("030")
                                || mTreatDiv.equals("031"))
                            setNightTreatTime();
                    }

                }
            }
            jsonArray = new JSONObject(jString).getJSONArray("Table1");
            if (jsonArray.length() > 0) {
                jsonObj = jsonArray.getJSONObject(0);
                if (mInxDayId == null || mInxDayId.equals("")) {
                    mUnionType = jsonObj.getString("UnionType");
                    // An empty union type becomes "0" before it is looked up.
                    if (mUnionType == null || mUnionType.equals("")) {
                        mUnionType = "0";
                    }
                    InxEtcCode data = findInxEtcCode(unionTypeList, mUnionType);

                    if (data != null) {
                        btn_UnionType.setText(data.getCodeName());
                    }
                    // The duty-injury code comes from the DisRegPerson3 column.
                    mDutyInjuryDiv = jsonObj.getString("DisRegPerson3");
                    data = findInxEtcCode(dutyInjuryDivList, mDutyInjuryDiv);
                    if (data != null) {
                        btn_DutyInjuryDiv.setText(data.getCodeName());
                    }

                }
                // The status text is the app-wide patient text, two spaces, then the reply's
                // Status value.
                btn_PatientStatus.setText(appCommonClass.currentPatientInfo
                        + "  " + jsonObj.getString("Status"));
            }
        } catch (JSONException e) {
            Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setUnionType(InputStream inputStream) {
        try {
            String jString = ConvertUtilClass.getString(inputStream);
            JSONObject jsonObj;
            JSONArray jsonArray;

            jsonArray = new JSONObject(jString).getJSONArray("Table");
            if (jsonArray.length() > 0) {
                jsonObj = jsonArray.getJSONObject(0);
                mUnionType = jsonObj.getString("UnionType");
                for (int i = 0; i < unionTypeList.size(); i++) {
                    InxEtcCode unionTypeInfo = unionTypeList.get(i);
                    if (unionTypeInfo.getCode().equals(mUnionType)) {
                        btn_UnionType.setText(unionTypeInfo.getCodeName());
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups digits with the Korean locale's number format, so 1234567.0 becomes "1,234,567" and
     * 1234.5 becomes "1,234.5".
     */
    private String returnPriceFormat(Double dNum) {
        return NumberFormat.getInstance(Locale.KOREA).format(dNum);
    }

    /**
     * Handles the bundle-insert reply. Each Table1 row is a prompt chosen by its Gubun. Most
     * prompts set a marker, store the user's answer in a flag and resend through
     * insertBundleInxTreatment. Every row opens its own dialog, so several rows lead to several
     * retries. A Table2 row with Saved "Y" reloads the day.
     */
    private void setSaveBundleData(InputStream is) {
        JSONArray jsonArray = null;
        JSONObject jsonObj = null;
        try {
            String jString = ConvertUtilClass.getString(is);
            // A false Result shows nothing and reloads nothing.
            if (new JSONObject(jString).getBoolean("Result")) {
                jsonArray = new JSONObject(jString).getJSONArray("Table1");
                int length = jsonArray.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        jsonObj = jsonArray.getJSONObject(i);
                        // U2233: both buttons resend, the first with InsSc "Y" and the second with
                        // InsSc "N".
                        if (jsonObj.getString("Gubun").equals("U2233")) {
                            mInsScMsg = "Y";
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    mContext);
                            alertDialog.setTitle(" 경고");
                            alertDialog.setMessage(jsonObj.getString("Msg"));
                            alertDialog.setPositiveButton("입력",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            mInsSc = "Y";
                                            insertBundleInxTreatment();
                                        }
                                    });

                            alertDialog.setNegativeButton("닫기",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            mInsSc = "N";
                                            insertBundleInxTreatment();
                                        }
                                    });
                            alertDialog.show();
                        } else if (jsonObj.getString("Gubun").equals("U0239")
                                || jsonObj.getString("Gubun").equals("U0240")
                                || jsonObj.getString("Gubun").equals("U0241")) {
                            // Resin prompts (U0239, U0240, U0241) embed the JX999forResin view,
                            // whose choice arrives through didSelectedJX999forResin. Both buttons
                            // resend with whatever mResinJX999 holds at that moment.
                            mResinMsg = "Y";
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    mContext);
                            alertDialog.setView(new JX999forResin(mContext,
                                    null, jsonObj.getString("Gubun")));
                            alertDialog.setTitle(" 특정내역");
                            alertDialog.setMessage(jsonObj.getString("Msg"));
                            alertDialog.setPositiveButton("확인",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            insertBundleInxTreatment();
                                        }
                                    });

                            alertDialog.setNegativeButton("닫기",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            insertBundleInxTreatment();
                                        }
                                    });
                            alertDialog.show();
                        } else if (jsonObj.getString("Gubun").equals("JS")) {
                            // JS: asks for a date, and pNoteDateSetListener resends with it.
                            // Cancelling the picker sends nothing.
                            mJSMsg = "Y";
                            new DatePickerDialog(
                                    mContext,
                                    pNoteDateSetListener,
                                    Integer.parseInt(mTreatDate.substring(0, 4)),
                                    Integer.parseInt(mTreatDate.substring(4, 6)) - 1,
                                    Integer.parseInt(mTreatDate.substring(6, 8))
                            ).show();
                        } else if (jsonObj.getString("Gubun").equals("U15")) {
                            // U15: the first button resends with DentInsFlag "Y", the second with
                            // "A".
                            mU15Msg = "Y";
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    mContext);
                            alertDialog.setTitle(" 경고");
                            alertDialog.setMessage(jsonObj.getString("Msg"));
                            alertDialog.setPositiveButton("급여",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            mDentInsFlag = "Y";
                                            insertBundleInxTreatment();
                                        }
                                    });

                            alertDialog.setNegativeButton("전액본인부담",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            mDentInsFlag = "A";
                                            insertBundleInxTreatment();
                                        }
                                    });
                            alertDialog.show();
                        } else if (jsonObj.getString("Gubun").equals("UB")) {
                            // UB: the first button resends with ImpAllSelfFlag "N", the second
                            // with "Y".
                            mUBMsg = "Y";
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    mContext);
                            alertDialog.setTitle(" 경고");
                            alertDialog.setMessage(jsonObj.getString("Msg"));

                            alertDialog.setPositiveButton("입력",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            mImpAllSelfFlag = "N";
                                            insertBundleInxTreatment();
                                        }
                                    });
                            alertDialog.setNegativeButton("닫기",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            mImpAllSelfFlag = "Y";
                                            insertBundleInxTreatment();
                                        }
                                    });
                            alertDialog.show();
                        } else if (jsonObj.getString("Gubun").equals("UB1")) {
                            // UB1 shows no dialog. Its Msg becomes the search filter, and the add
                            // button is clicked in code, which opens the item search in kind "I"
                            // after that button's teeth check. The pick then resends the bundle
                            // with UB1ItemsCode.
                            mUB1Msg = "Y";
                            mUB1Gubun = jsonObj.getString("Msg");
                            imgBtn_InxItemAdd.performClick();
                        } else if (jsonObj.getString("Gubun").equals("Saved")) {
                            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                            dlg.setTitle("경고");
                            dlg.setMessage(jsonObj.getString("Msg"));
                            dlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {@Override
                            public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}});
                            dlg.show();
                            setInxSelect();
                        } else {
                            // Any other Gubun only shows its message, with no retry.
                            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                            dlg.setTitle("경고");
                            dlg.setMessage(jsonObj.getString("Msg"));
                            dlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {@Override
                            public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}});
                            dlg.show();
                        }
                    }
                }

                // Table2 is read only when Result is true. Its first row's Saved "Y" reloads the
                // day, possibly a second time after a Saved prompt.
                jsonArray = new JSONObject(jString).getJSONArray("Table2");
                if (jsonArray.length() > 0) {
                    if (jsonArray.getJSONObject(0)
                            .getString("Saved").equals("Y")) {
                        setInxSelect();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Handles day-change replies. Table1 messages are shown. For the TD code, Table2's Saved "Y"
     * reloads the day; for the other day changes, Table2's first row refreshes the totals.
     */
    private void setUpdateInxTreatDayData(InputStream inputStream, int requestCode) {
        JSONArray jsonArray = null;
        JSONObject jsonObj = null;
        try {
            String jString = ConvertUtilClass.getString(inputStream);
            if (new JSONObject(jString).getBoolean("Result")) {
                jsonArray = new JSONObject(jString).getJSONArray("Table1");
                if (jsonArray.length() > 0)
                    showReturnMessage(jsonArray);
                jsonArray = new JSONObject(jString).getJSONArray("Table2");
                int length = jsonArray.length();
                if (requestCode == REQUEST_INXTREATDIV_UPDATE_DATA) {
                    if (length > 0) {
                        if (jsonArray.getJSONObject(0)
                                .getString("Saved").equals("Y")) {
                            setInxSelect();
                        }
                    }
                } else {
                    if (length > 0) {
                        jsonObj = jsonArray.getJSONObject(0);
                        setDispalyPrice(jsonObj);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Handles number-change replies. When Table1 has a message it is shown and the local rows stay
     * as they were. With no message the change is copied into inxTreatmentList and the number is
     * shown again.
     */
    private void setUpdateInxTreatNumData(InputStream inputStream, int requestCode) {
        JSONArray jsonArray = null;
        try {
            String jString = ConvertUtilClass.getString(inputStream);
            if (new JSONObject(jString).getBoolean("Result")) {
                jsonArray = new JSONObject(jString).getJSONArray("Table1");
                if (jsonArray.length() > 0) {
                    showReturnMessage(jsonArray);
                } else {
                    // The note copied locally is the field's current text, so a "Clear" sent for
                    // an empty field is stored locally as an empty note.
                    if (requestCode == REQUEST_TREATNOTE_UPDATE_DATA) {
                        changeInxTreatmentList(mNum, "TN", edtText_TreatNote.getText().toString());
                        displayNumInxTreatmentList();
                    } else if (requestCode == REQUEST_NUMDCODE_UPDATE_DATA) {
                        changeInxTreatmentList(mNum, "DC", mNumDCode);
                        displayNumInxTreatmentList();
                    } else if (requestCode == REQUEST_NUMDFLAG_UPDATE_DATA) {
                        changeInxTreatmentList(mNum, "DF", mNumDFlag);
                        displayNumInxTreatmentList();

                    } else if (requestCode == REQUEST_NUMDOCTOR_UPDATE_DATA) {
                        changeInxTreatmentList(mNum, "TC", mNumTreatDoctorId);
                        displayNumInxTreatmentList();
                    } else if (requestCode == REQUEST_NUMTOOTH_UPDATE_DATA) {
                        changeInxTreatmentList(mNum, "CT", teethControl.getSelectedTeeth());
                        displayNumInxTreatmentList();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Day-delete reply: messages are shown, and Saved "Y" clears mNum and reloads, so the reload
     * selects number 1 if rows remain.
     */
    private void setDeleteInxTreatmentData(InputStream inputStream) {
        JSONArray jsonArray = null;
        JSONObject jsonObj = null;
        try {
            String jString = ConvertUtilClass.getString(inputStream);
            if (new JSONObject(jString).getBoolean("Result")) {
                jsonArray = new JSONObject(jString).getJSONArray("Table1");
                if (jsonArray.length() > 0)
                    showReturnMessage(jsonArray);
                jsonArray = new JSONObject(jString).getJSONArray("Table2");
                if (jsonArray.length() > 0) {
                    if (jsonArray.getJSONObject(0)
                            .getString("Saved").equals("Y")) {
                        mNum = null;
                        setInxSelect();
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Reply for a row or number delete. Messages are shown. A Table2 row refreshes the totals,
     * then an item delete reloads as it is and a number delete clears mNum first.
     */
    private void setDeleteInxTreatmentItemData(InputStream inputStream, int requestCode) {
        JSONArray jsonArray = null;
        JSONObject jsonObj = null;
        try {
            String jString = ConvertUtilClass.getString(inputStream);
            if (new JSONObject(jString).getBoolean("Result")) {
                jsonArray = new JSONObject(jString).getJSONArray("Table1");
                int length = jsonArray.length();
                if (length > 0 && length > 0) {
                    showReturnMessage(jsonArray);
                }
                jsonArray = new JSONObject(jString).getJSONArray("Table2");
                if (jsonArray.length() > 0) {
                    jsonObj = jsonArray.getJSONObject(0);
                    setDispalyPrice(jsonObj);
                    switch (requestCode) {
                        case REQUEST_INXTREATMENTITEM_DELETE_DATA:
                            setInxSelect();
                            break;
                        case REQUEST_INXTREATMENTNUM_DELETE_DATA:
                            mNum = null;
                            setInxSelect();
                            break;
                        default:
                            break;
                    }
                }
                // Table3 and Table4 are optional, and the count of top-level keys decides whether
                // they are read. With Result, Table1, Table2 and Table3 present (four keys),
                // Table3 is read; a fifth key makes Table4 read as well.
                JSONObject jsonObjTable = new JSONObject(jString);
                if (jsonObjTable.length() > 3) {
                    jsonArray = new JSONObject(jString).getJSONArray("Table3");
                    if (jsonArray.length() > 0) {
                        jsonObj = jsonArray.getJSONObject(0);
                        btn_InsteredBundle.setText(jsonObj.getString("TreatName"));
                    }
                }
                jsonObjTable = new JSONObject(jString);
                if (jsonObjTable.length() > 4) {
                    jsonArray = new JSONObject(jString).getJSONArray("Table4");
                    if (jsonArray.length() > 0) {
                        jsonObj = jsonArray.getJSONObject(0);
                        // Table4 updates the treat division and its label without a reload.
                        mTreatDiv = jsonObj.getString("TreatDiv");
                        InxEtcCode data = findInxEtcCode(treatDivList, mTreatDiv);
                        if (data != null) {
                            btn_TreatDiv.setText(data.getCodeName());
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Row-update reply. Messages are shown, totals are refreshed from Table2, and Table3's price
     * is written into the row that matches mNum and the stored inxTreatment's item code before the
     * number is shown again.
     */
    private void setUpdateInxTreatmentItemData(InputStream inputStream) {
        JSONArray jsonArray = null;
        JSONObject jsonObj = null;
        try {
            String jString = ConvertUtilClass.getString(inputStream);
            if (new JSONObject(jString).getBoolean("Result")) {
                jsonArray = new JSONObject(jString).getJSONArray("Table1");
                int length = jsonArray.length();
                if (length > 0 && length > 0) {
                    showReturnMessage(jsonArray);
                }

                jsonArray = new JSONObject(jString).getJSONArray("Table2");
                if (jsonArray.length() > 0) {
                    jsonObj = jsonArray.getJSONObject(0);
                    setDispalyPrice(jsonObj);
                }

                jsonArray = new JSONObject(jString).getJSONArray("Table3");
                if (jsonArray.length() > 0) {
                    jsonObj = jsonArray.getJSONObject(0);
                    // When no row matches, findInxTreatment returns null, the next call throws
                    // into the catch below, and the list is not shown again.
                    InxTreatment treatment = findInxTreatment(inxTreatmentList, mNum, inxTreatment.getItemsCode());
                    treatment.setPrice(jsonObj.getString("Price"));
                    displayNumInxTreatmentList();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Reply to the "A" item insert. It uses the same prompts as setSaveBundleData except "JS",
     * "UB1" and "Saved". Each prompt resends addInxItem with its own kind (addInxKind). For resin
     * prompts only the confirm button resends.
     */
    private void setInsertInxTreatmentItemData(InputStream inputStream) {
        JSONArray jsonArray = null;
        JSONObject jsonObj = null;

        try {
            String jString = ConvertUtilClass.getString(inputStream);
            if (new JSONObject(jString).getBoolean("Result")) {

                jsonArray = new JSONObject(jString).getJSONArray("Table1");
                int length = jsonArray.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        jsonObj = jsonArray.getJSONObject(i);
                        if (jsonObj.getString("Gubun").equals("U2233")) {
                            mInsScMsg = "Y";
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    mContext);
                            alertDialog.setTitle(" 경고");
                            alertDialog.setMessage(jsonObj.getString("Msg"));
                            alertDialog.setPositiveButton("입력",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            mInsSc = "Y";
                                            addInxTreatmentItem(addInxItem, addInxKind);
                                        }
                                    });

                            alertDialog.setNegativeButton("닫기",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            mInsSc = "N";
                                            addInxTreatmentItem(addInxItem, addInxKind);
                                        }
                                    });
                            alertDialog.show();
                        } else if (jsonObj.getString("Gubun").equals("U0239")
                                || jsonObj.getString("Gubun").equals("U0240")
                                || jsonObj.getString("Gubun").equals("U0241")) {
                            mResinMsg = "Y";
                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    mContext);
                            alertDialog.setView(new JX999forResin(mContext,
                                    null, jsonObj.getString("Gubun")));
                            alertDialog.setTitle(" 특정내역");
                            alertDialog.setMessage(jsonObj.getString("Msg"));
                            alertDialog.setPositiveButton("확인",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {

                                            addInxTreatmentItem(addInxItem, addInxKind);
                                        }
                                    });

                            alertDialog.setNegativeButton("닫기",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                        }
                                    });
                            alertDialog.show();
                        } else if (jsonObj.getString("Gubun").equals("U15")) {
                            mU15Msg = "Y";
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    mContext);
                            alertDialog.setTitle(" 경고");
                            alertDialog.setMessage(jsonObj.getString("Msg"));
                            alertDialog.setPositiveButton("급여",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            mDentInsFlag = "Y";
                                            addInxTreatmentItem(addInxItem, addInxKind);
                                        }
                                    });

                            alertDialog.setNegativeButton("전액본인부담",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            mDentInsFlag = "A";
                                            addInxTreatmentItem(addInxItem, addInxKind);
                                        }
                                    });
                            alertDialog.show();
                        } else if (jsonObj.getString("Gubun").equals("UB")) {
                            mUBMsg = "Y";
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    mContext);
                            alertDialog.setTitle(" 경고");
                            alertDialog.setMessage(jsonObj.getString("Msg"));

                            alertDialog.setPositiveButton("입력",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            mImpAllSelfFlag = "N";
                                            addInxTreatmentItem(addInxItem, addInxKind);
                                        }
                                    });
                            alertDialog.setNegativeButton("닫기",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            mImpAllSelfFlag = "Y";
                                            addInxTreatmentItem(addInxItem, addInxKind);
                                        }
                                    });
                            alertDialog.show();
                        } else {
                            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                            dlg.setTitle("경고");
                            dlg.setMessage(jsonObj.getString("Msg"));
                            dlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {@Override
                            public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}});
                            dlg.show();
                        }
                    }
                }

                // Table2's Saved "Y" ends the retry chain: addInxItem is cleared and the day
                // reloads.
                jsonArray = new JSONObject(jString).getJSONArray("Table2");
                if (jsonArray.length() > 0) {
                    if (jsonArray.getJSONObject(0)
                            .getString("Saved").equals("Y")) {
                        addInxItem = null;
                        setInxSelect();

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Applies the day-list reply (tag Q). Table's first row supplies the totals and day fields;
     * when Table is empty, the screen resets to a new day. Table1 rows are appended to
     * inxTreatmentList, and Table2, Table4 and Table5 are read only when Table1 has rows. Patient
     * info is requested afterwards whenever Result is true.
     */
    private void setSavedInxTreatmentList(InputStream inputStream) {

        JSONArray jsonArray = null;
        JSONObject jsonObj = null;
        try {
            String jString = ConvertUtilClass.getString(inputStream);
            if (new JSONObject(jString).getBoolean("Result")) {
                jsonArray = new JSONObject(jString).getJSONArray("Table");
                if (jsonArray.length() > 0) {
                    jsonObj = jsonArray.getJSONObject(0);

                    edtText_TotalPrice.setText(returnPriceFormat((jsonObj.getDouble("TotaltreatFee"))));
                    edtText_InsuranceAmount.setText(returnPriceFormat((jsonObj.getDouble("UnionFee"))));
                    edtText_NonInsuranceAmount.setText(returnPriceFormat((jsonObj.getDouble("NonInsuranceAmount"))));
                    edtText_SelfFee.setText(returnPriceFormat((jsonObj.getDouble("SelfFee"))));
                    txtView_TreatFee.setText(returnPriceFormat((jsonObj.getDouble("TreatFee"))));

                    // These fields drive later writes and checks: mInxDayId marks the day as
                    // saved, mMT019 guards number deletion, and mUpdDate goes back with bundle
                    // inserts.
                    mInxDayId = jsonObj.getString("InxDayId");
                    mDentInsFlag = jsonObj.getString("DentInsYN");
                    mMT019 = !jsonObj.getString("MT019")
                            .equals("");

                    mTreatDiv = jsonObj.getString("TreatDiv");
                    mUnionType = jsonObj.getString("UnionType");
                    mDutyInjuryDiv = jsonObj.getString("DutyInjuryDiv");
                    mNightTreatTime = jsonObj.getString("NightTreatTime");
                    mUpdDate = jsonObj.getString("UpdDate");

                    // Labels come from the code lists, so they appear only if the code-list reply
                    // arrived first, which the startup order arranges.
                    InxEtcCode etcData = findInxEtcCode(treatDivList, mTreatDiv);
                    if (etcData != null) {
                        mTreatDivName = etcData.getCodeName();
                        btn_TreatDiv.setText(mTreatDivName);
                    }
                    etcData = findInxEtcCode(unionTypeList, mUnionType);
                    if (etcData != null)
                        btn_UnionType.setText(etcData.getCodeName());
                    etcData = findInxEtcCode(dutyInjuryDivList, mDutyInjuryDiv);
                    if (etcData != null)
                        btn_DutyInjuryDiv.setText(etcData.getCodeName());
                } else {
                    // No saved day: the totals become zero, number 1 is drawn as selected, the
                    // prescription button turns blue, and initInxInfo clears the ids, teeth and
                    // lists. mNum itself is not changed here.
                    edtText_TotalPrice.setText((String.valueOf(0)));
                    edtText_InsuranceAmount.setText((String.valueOf(0)));
                    edtText_NonInsuranceAmount.setText((String.valueOf(0)));
                    edtText_SelfFee.setText((String.valueOf(0)));
                    txtView_TreatFee.setText((String.valueOf(0)));
                    edtText_TreatNote.setText("");
                    btn_TreatNum1.setTextColor(Color.RED);
                    btn_TreatNum2.setTextColor(Color.WHITE);
                    btn_TreatNum3.setTextColor(Color.WHITE);
                    btn_TreatNum4.setTextColor(Color.WHITE);
                    btn_TreatNum5.setTextColor(Color.WHITE);
                    btn_TreatNum6.setTextColor(Color.WHITE);
                    btn_TreatNum7.setTextColor(Color.WHITE);
                    btn_Prescription.setBackgroundResource(R.drawable.selector_btn_blue);
                    initInxInfo();

                }

                jsonArray = new JSONObject(jString).getJSONArray("Table1");
                int length = jsonArray.length();
                // The old adapter is dropped before parsing; displayNumInxTreatmentList sets a new
                // one.
                if (lstView_InxTreatmentList.getChildCount() > 0) {
                    lstView_InxTreatmentList.setAdapter(null);
                }
                if (length > 0) {

                    for (int i = 0; i < length; i++) {
                        jsonObj = jsonArray.getJSONObject(i);
                        InxTreatment inxTreatment = new InxTreatment();
                        inxTreatment.setInxTreatId(jsonObj
                                .getString("InxTreatId"));
                        inxTreatment.setToothNumber(jsonObj
                                .getString("ToothNumber"));
                        inxTreatment.setDCode(jsonObj.getString("DCode"));
                        inxTreatment.setDiseaseKind(jsonObj
                                .getString("DiseaseKind"));
                        inxTreatment.setDoctorID(jsonObj.getString("DoctorID"));
                        inxTreatment.setTreatDept(jsonObj.getString("TreatDept"));
                        inxTreatment.setClassDiv(jsonObj.getString("ClassDiv"));
                        inxTreatment.setNote(jsonObj.getString("Note"));
                        inxTreatment.setTreatNote(jsonObj.getString("TreatNote"));
                        inxTreatment.setInjectPrescript(jsonObj
                                .getString("InjectPrescript"));
                        inxTreatment.setItemsCode(jsonObj.getString("ItemsCode"));
                        inxTreatment.setItemsName(jsonObj.getString("ItemsName"));
                        inxTreatment.setCount(jsonObj.getString("Count"));
                        inxTreatment.setInsuranceDiv(jsonObj
                                .getString("InsuranceDiv"));
                        // Price is stored already formatted with grouping commas, unlike Count and
                        // UnitPrice, which are kept as the reply sent them.
                        inxTreatment.setPrice(returnPriceFormat(jsonObj.getDouble("Price")));
                        inxTreatment.setListIndex(jsonObj.getString("ListIndex"));
                        inxTreatment.setDays(jsonObj.getString("Days"));
                        inxTreatment.setOneTwoDiv(jsonObj.getString("OneTwoDiv"));
                        inxTreatment.setCodeDiv(jsonObj.getString("CodeDiv"));
                        inxTreatment.setMediPayDiv(jsonObj.getString("MediPayDiv"));
                        inxTreatment.setOneTimeMediDose(jsonObj
                                .getString("OneTimeMediDose"));
                        inxTreatment.setGroupID(jsonObj.getString("GroupID"));
                        inxTreatment.setNum(jsonObj.getString("Num"));
                        inxTreatment.setAUD(jsonObj.getString("AUD"));
                        inxTreatment.setUnitPrice(jsonObj.getString("UnitPrice"));
                        inxTreatment.setClause(jsonObj.getString("Clause"));
                        inxTreatment.setItem(jsonObj.getString("Item"));
                        inxTreatment.setPCode(jsonObj.getString("PCode"));
                        inxTreatment.setRowNum(jsonObj.getString("RowNum"));
                        inxTreatment.setCalcFlag(jsonObj
                                .getString("CalcFlag"));
                        inxTreatment.setPrice2(jsonObj.getString("Price2"));
                        inxTreatment.setBasePoint(jsonObj
                                .getString("BasePoint"));
                        inxTreatment.setHandiAdd(jsonObj
                                .getString("HandiAdd"));
                        inxTreatment.setNonImpFlag(jsonObj
                                .getString("NonImpFlag"));
                        inxTreatment.setTreatName(jsonObj
                                .getString("TreatName"));
                        inxTreatmentList.add(inxTreatment);
                    }
                    // The number of buttons follows the Num of the last Table1 row, so it depends
                    // on the server ordering rows by Num. For example, a last Num of "3" shows
                    // buttons 1 to 4.
                    displayTreatNumButton(jsonArray.getJSONObject(length - 1).getString("Num"));

                    // Table2 replaces inxDCodeList only when it has rows; otherwise the previous
                    // codes stay.
                    jsonArray = new JSONObject(jString).getJSONArray("Table2");
                    length = jsonArray.length();
                    if (length > 0) {
                        inxDCodeList = new ArrayList<InxDCode>();
                        for (int i = 0; i < length; i++) {
                            jsonObj = jsonArray.getJSONObject(i);
                            InxDCode inxDCode = new InxDCode();
                            inxDCode.setInxTreatId(jsonObj
                                    .getString("InxTreatId"));
                            inxDCode.setDCode(jsonObj.getString("DCode"));
                            inxDCode.setDiseaseKind(jsonObj
                                    .getString("DiseaseKind"));
                            inxDCode.setNum(jsonObj.getString("Num"));
                            inxDCode.setSeq(jsonObj.getString("Seq"));
                            inxDCode.setAUD(jsonObj.getString("AUD"));
                            inxDCode.setCodeName(jsonObj.getString("CodeName"));
                            inxDCode.setIncompleteCode(jsonObj
                                    .getString("IncompleteCode"));
                            inxDCodeList.add(inxDCode);
                        }
                    }

                    jsonArray = new JSONObject(jString).getJSONArray("Table4");
                    length = jsonArray.length();
                    if (length > 0) {
                        inxParticularList = new ArrayList<InxParticular>();
                        for (int i = 0; i < length; i++) {
                            jsonObj = jsonArray.getJSONObject(i);
                            InxParticular inxParticular = new InxParticular();
                            inxParticular.setInxTreatId(jsonObj
                                    .getString("InxTreatId"));
                            inxParticular.setItemsCode(jsonObj
                                    .getString("ItemsCode"));
                            inxParticular.setPCode(jsonObj.getString("PCode"));
                            inxParticular.setPNote(jsonObj.getString("PNote"));
                            inxParticular.setListIndex(jsonObj.getString("ListIndex"));
                            inxParticular.setNum(jsonObj.getString("Num"));
                            inxParticular.setAUD(jsonObj.getString("AUD"));
                            inxParticularList.add(inxParticular);
                        }
                    }
                    // Table5: NonIns and Ins both "0" give a blue prescription button; any other
                    // pair gives a red one.
                    jsonArray = new JSONObject(jString).getJSONArray("Table5");

                    if (jsonArray.length() > 0) {
                        if (jsonArray.getJSONObject(0).getString("NonIns").equals("0")
                                && jsonArray.getJSONObject(0).getString("Ins").equals("0")) {
                            btn_Prescription.setBackgroundResource(R.drawable.selector_btn_blue);
                        } else {
                            btn_Prescription.setBackgroundResource(R.drawable.selector_btn_red);
                        }
                    }
                    // With no number chosen, number 1 is selected; a number chosen before the
                    // reload is kept.
                    if (mNum == null || mNum == "") {
                        btn_TreatNum1.setTextColor(Color.RED);
                        btn_TreatNum2.setTextColor(Color.WHITE);
                        btn_TreatNum3.setTextColor(Color.WHITE);
                        btn_TreatNum4.setTextColor(Color.WHITE);
                        btn_TreatNum5.setTextColor(Color.WHITE);
                        btn_TreatNum6.setTextColor(Color.WHITE);
                        btn_TreatNum7.setTextColor(Color.WHITE);
                        mNum = "1";
                    }
                    displayNumInxTreatmentList();

                }
                // Runs whenever Result is true, even for a day with no rows, so new-day defaults
                // are filled in.
                getInxPatientInfo();
            }
        } catch (Exception e) {
            Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();

        } finally {

        }
    }

    /**
     * Fills the history list from Table. A row with an empty TreatDate reuses the last non-empty
     * date, so every row carries the date of the group it belongs to.
     */
    private void setInxHistoryList(InputStream inxHistoryData) {
        JSONArray jsonArray = null;
        JSONObject jsonObj = null;
        int length;
        try {
            String jString = ConvertUtilClass.getString(inxHistoryData);
            if (new JSONObject(jString).getBoolean("Result")) {
                jsonArray = new JSONObject(jString).getJSONArray("Table");
                length = jsonArray.length();
                if (lstView_InxHistory.getChildCount() > 0) {
                    lstView_InxHistory.setAdapter(null);
                }
                if (length > 0) {
                    String sTreatDate = "";
                    for (int i = 0; i < length; i++) {
                        jsonObj = jsonArray.getJSONObject(i);
                        InxHistory inxHistory = new InxHistory();
                        if (!jsonObj.getString("TreatDate").equals("")) {
                            sTreatDate = jsonObj.getString("TreatDate");
                        }
                        inxHistory.setTreatDate(sTreatDate);
                        inxHistory.setTotalPrice(jsonObj.getString("TotaltreatFee"));
                        inxHistory.setSelfFee(jsonObj.getString("SelfFee"));
                        inxHistory.setReceiptPrice(jsonObj
                                .getString("ReceiptPrice"));
                        inxHistory.setPres(jsonObj.getString("Pres"));
                        inxHistory.setNum(jsonObj.getString("Num"));
                        inxHistory.setTreatDiv(jsonObj.getString("TreatDiv"));
                        inxHistory.setToothNumber(jsonObj.getString("ToothNumber"));
                        inxHistory.setTreatName(jsonObj.getString("TreatName"));
                        inxHistory.setDCode(jsonObj.getString("DCode"));
                        inxHistory.setTreatNote(jsonObj.getString("TreatNote"));
                        inxHistoryList.add(inxHistory);
                    }
                    // A new adapter is built for each reply from the list that setInxHistory
                    // emptied before the request.
                    inxHistoryRow = new InxHistoryRow(this,
                            R.layout.ct_inxhistoryrow, inxHistoryList);
                    lstView_InxHistory.setAdapter(inxHistoryRow);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
    }

    private void setInsertPrescriptionData(InputStream inputStream) {
        JSONArray jsonArray = null;
        JSONObject jsonObj = null;
        try {
            String jString = ConvertUtilClass.getString(inputStream);
            if (new JSONObject(jString).getBoolean("Result")) {
                jsonArray = new JSONObject(jString).getJSONArray("Table");
                int length = jsonArray.length();
                if (length > 0 && length > 0) {
                    showReturnMessage(jsonArray);
                }
                jsonArray = new JSONObject(jString).getJSONArray("Table1");

                if (jsonArray.length() > 0) {

                    jsonObj = jsonArray.getJSONObject(0);
                    setDispalyPrice(jsonObj);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Resets to an unsaved day. It empties the day ids, flags, note, labels and every row list,
     * clears the teeth and shows only number button 1. mNum, the union type and the duty-injury
     * code are kept.
     */
    private void initInxInfo() {
        mInxDayId = "";
        mDentInsFlag = "N";
        mMT019 = false;
        mTreatDiv = "";
        mInxTreatId = "";
        mNumDCode = "";
        mNightTreatTime = "";
        mUpdDate = "";
        edtText_TreatNote.setText("");
        btn_InsteredBundle.setText("");
        btn_DCode.setText("");
        if (inxDCodeList != null && inxDCodeList.size() > 0)
            inxDCodeList.clear();
        if (inxNumTreatmentList != null && inxNumTreatmentList.size() > 0)
            inxNumTreatmentList.clear();
        if (inxParticularList != null && inxParticularList.size() > 0)
            inxParticularList.clear();
        if (inxTreatmentList != null && inxTreatmentList.size() > 0)
            inxTreatmentList.clear();
        teethControl.clearTeeth();
        btn_TreatNum1.setVisibility(View.VISIBLE);
        btn_TreatNum2.setVisibility(View.GONE);
        btn_TreatNum3.setVisibility(View.GONE);
        btn_TreatNum4.setVisibility(View.GONE);
        btn_TreatNum5.setVisibility(View.GONE);
        btn_TreatNum6.setVisibility(View.GONE);
        btn_TreatNum7.setVisibility(View.GONE);
    }

    /**
     * Rebuilds inxNumTreatmentList from inxTreatmentList for mNum, skipping rows with InsuranceDiv
     * "8", and sets a new adapter. The first row's teeth, note, ids, code, flag and doctor are
     * copied into the fields and buttons.
     */
    private void displayNumInxTreatmentList() {
        String treatName = "";
        String tempTreatName = "";
        if (inxNumTreatmentList != null) {
            if (inxNumTreatmentList.size() > 0) {
                inxNumTreatmentList.removeAll(inxNumTreatmentList);
                inxNumTreatmentList.clear();
                inxNumTreatmentList = null;
                inxNumTreatmentList = new ArrayList<InxTreatment>();
            }
        } else {
            inxNumTreatmentList = new ArrayList<InxTreatment>();
        }
        for (InxTreatment treatment : inxTreatmentList) {
            if (treatment.getNum().equals(mNum) && !treatment.getInsuranceDiv().equals("8")) {
                inxNumTreatmentList.add(treatment);
                // The bundle label joins treatment names, skipping empty names and repeats of the
                // name just before. A, A, empty, B gives ",A,B", shown as "A,B"; A, B, A keeps all
                // three because only neighbours are compared.
                if (!tempTreatName.equals("") && tempTreatName.equals(treatment.getTreatName()))
                    continue;
                else if (treatment.getTreatName().equals("")) {
                    continue;
                } else {
                    tempTreatName = treatment.getTreatName();
                }
                treatName += "," + tempTreatName;
            }
        }
        btn_InsteredBundle.setText("");
        inxTreatmentRow = new InxTreatmentRow(this,
                R.layout.ct_inxtreatmentrow, inxNumTreatmentList);
        lstView_InxTreatmentList.setAdapter(inxTreatmentRow);
        if (inxNumTreatmentList.size() > 0) {
            teethControl
                    .setSelectedTeeth(inxNumTreatmentList.get(0).getToothNumber());
            edtText_TreatNote.setText(inxNumTreatmentList.get(0).getTreatNote());
            mInxTreatId = inxNumTreatmentList.get(0).getInxTreatId();
            mNumDCode = inxNumTreatmentList.get(0).getDCode();

            mNumDFlag = inxNumTreatmentList.get(0).getDiseaseKind();
            mNumTreatDoctorId = inxNumTreatmentList.get(0).getDoctorID();
            if (treatName.length() > 1) {
                btn_InsteredBundle.setText(treatName.substring(1));
            }
            // Looks up the first item's DCode in inxDCodeList; when it is absent, findDCode returns
            // null and the code itself is shown.
            InxDCode inxDCode = findDCode(inxDCodeList,
                    inxNumTreatmentList.get(0).getDCode());
            btn_DCode.setText(inxDCode != null ? inxDCode.getCodeName() : inxNumTreatmentList.get(0).getDCode());
            // Flags "1" and "2" have fixed labels, and any other flag shows no label.
            // didSelectedTreatDoctor compares against the flag-1 label.
            if (mNumDFlag.equals("1"))
                btn_DiseaseKind.setText("주상병");
            else if (mNumDFlag.equals("2"))
                btn_DiseaseKind.setText("부상병");
            else
                btn_DiseaseKind.setText("");
            // The doctor button changes only when the row's doctor is in treatDoctorList;
            // otherwise it keeps its previous text.
            InxTreatDoctor treatDoctor = findTreatDoctor(treatDoctorList,
                    inxNumTreatmentList.get(0).getDoctorID());
            if (treatDoctor != null) {
                btn_TreatDoctor.setText(treatDoctor.getCodeName());
            }
        } else {
            // Empty number: the code, flag, note, ids and teeth are cleared so the next insert
            // starts from nothing.
            btn_DCode.setText("");
            btn_DiseaseKind.setText("");
            edtText_TreatNote.setText("");
            mInxTreatId = "";
            mNumDCode = "";
            mNumDFlag = "";
            teethControl.clearTeeth();
        }
    }

    /**
     * Refreshes the totals from a write reply's price row. Its keys (TotalPrice, InsuranceAmount
     * and so on) differ from the list reply's (TotaltreatFee, UnionFee and so on). A missing key
     * stops at that field and leaves the later fields unchanged.
     */
    private void setDispalyPrice(JSONObject jsonObject) {
        try {
            edtText_TotalPrice.setText(returnPriceFormat(jsonObject.getDouble("TotalPrice")));
            edtText_InsuranceAmount.setText(returnPriceFormat(jsonObject.getDouble("InsuranceAmount")));
            edtText_NonInsuranceAmount.setText(returnPriceFormat(jsonObject.getDouble("NonInsuranceAmount")));
            edtText_SelfFee.setText(returnPriceFormat(jsonObject.getDouble("SelfFee")));
            txtView_TreatFee.setText(returnPriceFormat(jsonObject.getDouble("TreatFee")));
            mGasan = returnPriceFormat(jsonObject.getDouble("GaSan"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Opens one dialog for each row of the array, each showing that row's Msg, so several rows
     * stack several dialogs.
     */
    private void showReturnMessage(JSONArray msgObject) {
        JSONObject jsonObject = null;
        try {
            for (int i = 0; i < msgObject.length(); i++) {
                jsonObject = msgObject.getJSONObject(i);
                AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                dlg.setTitle("경고");
                dlg.setMessage(jsonObject.getString("Msg"));
                dlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {@Override
                public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}});
                dlg.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Builds the five-field request used by the tab and tree loads. It returns null if encoding
     * fails.
     */
    private MultipartParams getDataJsonArray(String request, String requestType,
                                             String tag, String userId, String groupId) {
        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", request);
            params.addMultipartContent("requesttype", requestType);
            params.addMultipartContent("tag", tag);
            params.addMultipartContent("userid", userId);
            params.addMultipartContent("groupid", groupId);
            return params;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } finally {

        }
    }

    /**
     * Shows number buttons up to one past the given number, so "2" shows 1 to 3. "6", "7" or any
     * other text shows all seven.
     */
    private void displayTreatNumButton(String treatNum) {
        if (treatNum.equals("1")) {
            btn_TreatNum1.setVisibility(View.VISIBLE);
            btn_TreatNum2.setVisibility(View.VISIBLE);
            btn_TreatNum3.setVisibility(View.GONE);
            btn_TreatNum4.setVisibility(View.GONE);
            btn_TreatNum5.setVisibility(View.GONE);
            btn_TreatNum6.setVisibility(View.GONE);
            btn_TreatNum7.setVisibility(View.GONE);
        } else if (treatNum.equals("2")) {
            btn_TreatNum1.setVisibility(View.VISIBLE);
            btn_TreatNum2.setVisibility(View.VISIBLE);
            btn_TreatNum3.setVisibility(View.VISIBLE);
            btn_TreatNum4.setVisibility(View.GONE);
            btn_TreatNum5.setVisibility(View.GONE);
            btn_TreatNum6.setVisibility(View.GONE);
            btn_TreatNum7.setVisibility(View.GONE);
        } else if (treatNum.equals("3")) {
            btn_TreatNum1.setVisibility(View.VISIBLE);
            btn_TreatNum2.setVisibility(View.VISIBLE);
            btn_TreatNum3.setVisibility(View.VISIBLE);
            btn_TreatNum4.setVisibility(View.VISIBLE);
            btn_TreatNum5.setVisibility(View.GONE);
            btn_TreatNum6.setVisibility(View.GONE);
            btn_TreatNum7.setVisibility(View.GONE);
        } else if (treatNum.equals("4")) {
            btn_TreatNum1.setVisibility(View.VISIBLE);
            btn_TreatNum2.setVisibility(View.VISIBLE);
            btn_TreatNum3.setVisibility(View.VISIBLE);
            btn_TreatNum4.setVisibility(View.VISIBLE);
            btn_TreatNum5.setVisibility(View.VISIBLE);
            btn_TreatNum6.setVisibility(View.GONE);
            btn_TreatNum7.setVisibility(View.GONE);
        } else if (treatNum.equals("5")) {
            btn_TreatNum1.setVisibility(View.VISIBLE);
            btn_TreatNum2.setVisibility(View.VISIBLE);
            btn_TreatNum3.setVisibility(View.VISIBLE);
            btn_TreatNum4.setVisibility(View.VISIBLE);
            btn_TreatNum5.setVisibility(View.VISIBLE);
            btn_TreatNum6.setVisibility(View.VISIBLE);
            btn_TreatNum7.setVisibility(View.GONE);
        } else if (treatNum.equals("6")) {
            btn_TreatNum1.setVisibility(View.VISIBLE);
            btn_TreatNum2.setVisibility(View.VISIBLE);
            btn_TreatNum3.setVisibility(View.VISIBLE);
            btn_TreatNum4.setVisibility(View.VISIBLE);
            btn_TreatNum5.setVisibility(View.VISIBLE);
            btn_TreatNum6.setVisibility(View.VISIBLE);
            btn_TreatNum7.setVisibility(View.VISIBLE);
        } else {
            btn_TreatNum1.setVisibility(View.VISIBLE);
            btn_TreatNum2.setVisibility(View.VISIBLE);
            btn_TreatNum3.setVisibility(View.VISIBLE);
            btn_TreatNum4.setVisibility(View.VISIBLE);
            btn_TreatNum5.setVisibility(View.VISIBLE);
            btn_TreatNum6.setVisibility(View.VISIBLE);
            btn_TreatNum7.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Adds one tab for a group node, with padding and text size chosen by screen height and
     * density and the node stored as the tag. Tapping it clears the highlight from all tabs,
     * highlights itself, stores its group in mGroupId and loads its tree.
     */
    public void addTabMenu(InxNodeData node) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 0);
        TextView tabItem = new TextView(this);
        tabItem.setFocusable(true);
        tabItem.setClickable(true);
        tabItem.setBackgroundColor(Color.TRANSPARENT);

        // On screens at most 1280 pixels tall, density 2 gets the small padding and 10sp text.
        // Taller screens use the larger padding and 16sp for both densities.
        if (appCommonClass.kHeightPixels <= 1280) {
            switch (mScaledDensity) {
                case 1:
                    tabItem.setPadding(15, 10, 15, 10);
                    tabItem.setTextSize(16);
                    break;
                case 2:
                    tabItem.setPadding(5, 5, 5, 5);
                    tabItem.setTextSize(10);
                    break;
                default:
                    break;
            }
        } else {
            switch (mScaledDensity) {
                case 1:
                    tabItem.setPadding(15, 10, 15, 10);
                    tabItem.setTextSize(16);
                    break;
                case 2:
                    tabItem.setPadding(15, 10, 15, 10);
                    tabItem.setTextSize(16);
                    break;
                default:
                    break;
            }
        }
        tabItem.setTextColor(MyColor.DarkRed);
        tabItem.setText(node.getGroupName());
        tabItem.setTag(node);
        tabItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tab's padding is first set to 15,10,15,10 and then overwritten for
                // densities 1 and 2.
                for (int i = 0; i < linLayout_TabMenu.getChildCount(); i++) {
                    linLayout_TabMenu.getChildAt(i).setBackgroundColor(
                            Color.TRANSPARENT);
                    linLayout_TabMenu.getChildAt(i)
                            .setPadding(15, 10, 15, 10);
                    if (appCommonClass.kHeightPixels <= 1280) {
                        switch (mScaledDensity) {
                            case 1:
                                linLayout_TabMenu.getChildAt(i).setPadding(15,
                                        10, 15, 10);
                                break;
                            case 2:
                                linLayout_TabMenu.getChildAt(i).setPadding(5, 5,
                                        5, 5);
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (mScaledDensity) {
                            case 1:
                                linLayout_TabMenu.getChildAt(i).setPadding(15,
                                        10, 15, 10);
                                break;
                            case 2:
                                linLayout_TabMenu.getChildAt(i).setPadding(15,
                                        10, 15, 10);
                                break;
                            default:
                                break;
                        }
                    }
                }
                v.setBackgroundResource(R.drawable.action_item_selected);
                if (appCommonClass.kHeightPixels <= 1280) {
                    switch (mScaledDensity) {
                        case 1:
                            v.setPadding(15, 10, 15, 10);
                            break;
                        case 2:
                            v.setPadding(5, 5, 5, 5);
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (mScaledDensity) {
                        case 1:
                            v.setPadding(15, 10, 15, 10);
                            break;
                        case 2:
                            v.setPadding(15, 10, 15, 10);
                            break;
                        default:
                            break;
                    }
                }

                // The node stored as the tag identifies the tab's group; the tab's text is not
                // used.
                InxNodeData tagNode = (InxNodeData) v.getTag();
                mGroupId = tagNode.getGroupID();
                setInxTreeData(tagNode.getGroupID());
            }
        });

        tabItem.setLayoutParams(layoutParams);
        linLayout_TabMenu.addView(tabItem);
    }

    public void clearViewer() {
        linLayout_TabMenu.removeAllViews();
    }

    /**
     * Shows arrow hints when the tabs overflow. With a 600-pixel view and a 1000-pixel strip,
     * scroll 0 shows only the right arrow, scroll 400 (400 + 600 = 1000) shows only the left, and
     * any scroll between them shows both. A strip no wider than the view hides both.
     */
    public void checkViewerStates() {
        int childViewerWidth = hScrollView_PatientViewr.getWidth();
        int patientViewerWidth = linLayout_TabMenu.getWidth();

        if (childViewerWidth >= patientViewerWidth) {
            imgBtn_MoreLeft.setVisibility(View.INVISIBLE);
            imgBtn_MoreRight.setVisibility(View.INVISIBLE);

        } else {
            int scrollPoint = hScrollView_PatientViewr.getScrollX();

            if (scrollPoint == 0) {
                imgBtn_MoreLeft.setVisibility(View.INVISIBLE);
                imgBtn_MoreRight.setVisibility(View.VISIBLE);
            } else if ((scrollPoint + childViewerWidth) == patientViewerWidth) {
                imgBtn_MoreLeft.setVisibility(View.VISIBLE);
                imgBtn_MoreRight.setVisibility(View.INVISIBLE);
            } else {
                imgBtn_MoreLeft.setVisibility(View.VISIBLE);
                imgBtn_MoreRight.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Linear search by code. A null list or no match gives null, so callers leave the label
     * unchanged.
     */
    private InxTreatDoctor findTreatDoctor(
            ArrayList<InxTreatDoctor> treatDoctorList, String code) {
        if (treatDoctorList == null)
            return null;
        for (InxTreatDoctor inxTreatDoctor : treatDoctorList) {
            if (inxTreatDoctor.getCode().equals(code)) {
                return inxTreatDoctor;
            }
        }
        return null;
    }

    /**
     * Same lookup for code lists. It returns the first item with an equal code, or null when the
     * list is still null or the code is absent.
     */
    private InxEtcCode findInxEtcCode(ArrayList<InxEtcCode> InxEtcCodeList,
                                      String code) {
        if (InxEtcCodeList == null)
            return null;
        for (InxEtcCode inxEtcCode : InxEtcCodeList) {
            if (inxEtcCode.getCode().equals(code)) {
                return inxEtcCode;
            }
        }
        return null;
    }

    /**
     * Returns the first code row whose DCode equals the given code. The row's Num is not checked,
     * so a code used on several numbers yields the first one loaded.
     */
    private InxDCode findDCode(ArrayList<InxDCode> inxDCodeList, String code) {
        if (inxDCodeList == null)
            return null;
        for (InxDCode inxDCode : inxDCodeList) {
            if (inxDCode.getDCode().equals(code)) {
                return inxDCode;
            }
        }
        return null;
    }

    /**
     * An empty number matches by item code alone; otherwise both Num and item code must match. The
     * first match wins, and null is returned when none matches.
     */
    private InxTreatment findInxTreatment(ArrayList<InxTreatment> inxTmList,
                                          String num, String itemsCode) {
        for (InxTreatment inxTreatment : inxTmList) {
            if (!num.equals("")) {
                if (inxTreatment.getNum().equals(num)
                        && inxTreatment.getItemsCode().equals(itemsCode)) {
                    return inxTreatment;
                }
            } else {
                if (inxTreatment.getItemsCode().equals(itemsCode)) {
                    return inxTreatment;
                }
            }
        }
        return null;
    }

    /**
     * Copies a confirmed number change into the local rows. DF touches every row: the chosen
     * number gets the value and all other rows get the opposite, so "1" gives the rest "2" and any
     * other value gives them "1". Every other tag changes only rows of the given number.
     */
    private void changeInxTreatmentList(String num, String Tag, String value) {
        // An empty number changes nothing.
        if (num.equals(""))
            return;
        for (InxTreatment inxTreatment : inxTreatmentList) {
            if (Tag.equals("DF")) {
                if (inxTreatment.getNum().equals(num)) {
                    inxTreatment.setDiseaseKind(value);
                } else {
                    inxTreatment.setDiseaseKind(value.equals("1") ? "2" : "1");
                }
            } else {
                if (inxTreatment.getNum().equals(num)) {
                    if (Tag.equals("TN")) {
                        inxTreatment.setTreatNote(value);
                    } else if (Tag.equals("DC")) {
                        inxTreatment.setDCode(value);
                    } else if (Tag.equals("TC")) {
                        inxTreatment.setDoctorID(value);
                    } else if (Tag.equals("CT")) {
                        inxTreatment.setToothNumber(value);
                    }
                }
            }
        }
    }

    @Override
    public void didSelectedInxNode(InxNodeData inxNodeData) {
        if (inxNodeData == null)
            return;
        // A node under upper group "99999" opens the prescription screen for its group. Any other
        // node becomes mGroupId and is inserted as a bundle.
        if (!inxNodeData.getUpperGroupID().equals("99999")) {
            mGroupId = inxNodeData.getGroupID();
            insertBundleInxTreatment();
        } else {
            insertBundlePres(inxNodeData.getGroupID());
        }
    }

    /**
     * Opens the prescription screen with the code of the first row whose DiseaseKind is "1" (empty
     * when there is none), plus patient, doctor, union type, treat division, date, group and
     * duty-injury code. The result comes back through onActivityResult.
     */
    private void insertBundlePres(String groupId) {
        mPresGroupId = groupId;
        String DCode = "";
        // inxTreatmentList must exist; setInxSelect creates it during startup.
        if (inxTreatmentList.size() > 0) {
            for (InxTreatment inxTreatment : inxTreatmentList) {
                if (inxTreatment.getDiseaseKind().equals("1")) {
                    DCode = inxTreatment.getDCode();
                    break;
                }
            }
        }
        Intent intentPres = new Intent(getApplicationContext(),
                InxPrescriptionList.class);
        intentPres.putExtra("dCode", DCode);
        intentPres.putExtra("patientid", mPatientID);
        intentPres.putExtra("TreatDoctorId", mTreatDoctorId);
        intentPres.putExtra("UnionType", mUnionType);
        intentPres.putExtra("TreatDiv", mTreatDiv);
        intentPres.putExtra("TreatDate", mTreatDate);
        intentPres.putExtra("PresGroupId", mPresGroupId);
        intentPres.putExtra("DutyInjuryDiv", mDutyInjuryDiv);
        // Uses request code 0, which onActivityResult does not check.
        startActivityForResult(intentPres, 0);
    }

    /**************************************************** 녹음관련 BEGIN ****************************************************/
    /**
     * 오디오 녹음 상태를 체크해서 버튼의 보임/숨김을 결정한다.
     */
    private void checkAudioRecState() {
        // 오디오 녹음을 사용하지 않을 경우
        if (!appCommonClass.isUseAudioRec) {
            btn_Rec.setVisibility(View.GONE);
            txtView_RecTime.setVisibility(View.GONE);
            return;
        }
        btn_Rec.setVisibility(View.VISIBLE);
        txtView_RecTime.setVisibility(View.VISIBLE);

        // While recording, the button shows its stop look and the recorder receives
        // txtView_RecTime; otherwise it shows its start look and the timer text is emptied.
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

    /**
     * Record button toggles. While recording it saves through insertAudioRec and marks the app as
     * holding a saved recording; otherwise it starts recording. The button state is read again
     * afterwards.
     */
    OnClickListener recCompleteClickListener = new OnClickListener() {@Override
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
     * Starts recording only when nothing is recording, creating the recorder if needed.
     */
    private void startAudioRecorder() {
        if (!appCommonClass.isRecording()) {
            if (null == appCommonClass.audioRecorder)
                appCommonClass.audioRecorder = new AudioRecorder(mContext);
            appCommonClass.audioRecorder.StartRec();
            txtView_RecTime.setText("녹음중");
        }
    }

    @Override
    public void insertAudioRec() {
        appCommonClass.saveAudioRec();
        // The audio-saved result code goes back with the received intent.
        setResult(AppCommonClass.RESULT_AUDIO_REC_SAVED, intentRecieved);
    }
    /**************************************************** 녹음관련 END ****************************************************/

    @Override
    public void didSelectedTreatDoctor(InxTreatDoctor treatDoctor) {
        // Doctor picked. The label is updated. For a saved day, when the doctor differs from the
        // number's doctor, TC is sent, and when the disease-kind label shows the flag-1 text, the
        // day's doctor is sent too (UD).
        String codeName = treatDoctor.getCodeName().trim();
        if (codeName.equals("") || codeName == null) {
            codeName = " ";
        }
        btn_TreatDoctor.setText(codeName);
        if (mInxDayId != "" && !treatDoctor.getCode().equals(mNumTreatDoctorId)) {
            mNumTreatDoctorId = treatDoctor.getCode();
            changeInxTreatNumInfo("TC", mNumTreatDoctorId);
            if (btn_DiseaseKind.getText().equals("주상병")) {
                changeInxTreatDayInfo("UD");
            }
        }
        // Stored in every case, so the next pick is compared with this one.
        mNumTreatDoctorId = treatDoctor.getCode();
    }

    @Override
    public void didSelectedDCode(DCode dCode) {
        // Code picked from the code list. The label and mNumDCode are updated, and DC is sent only
        // for a saved day whose number has rows.
        String codeName = dCode.getCodeName().trim();
        if (codeName.equals("") || codeName == null) {
            codeName = " ";
        }
        btn_DCode.setText(codeName);
        mNumDCode = dCode.getCode();
        if (mInxDayId != "" && inxNumTreatmentList.size() > 0) {
            changeInxTreatNumInfo("DC", mNumDCode);
        }
    }

    @Override
    public void didSelectedInxEtcCode(InxEtcCode inxEtcCode) {
        // Routes a pick by the Gubun letter that setInxEtcCodeData gave each list.
        String codeName = inxEtcCode.getCodeName().trim();
        if (codeName.equals("") || codeName == null) {
            codeName = " ";
        }
        if (inxEtcCode.getGubun().equals("U")) {
            btn_UnionType.setText(codeName);
            // For a saved day the union type is sent (UT) only when it actually changed.
            if (mInxDayId != "" && !inxEtcCode.getCode().equals(mUnionType)) {
                mUnionType = inxEtcCode.getCode();
                changeInxTreatDayInfo("UT");
            }
            mUnionType = inxEtcCode.getCode();
            // Union types "9" and "10" still take effect; the dialog only warns.
            if (mUnionType.equals("9") || mUnionType.equals("10")) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
                dlg.setTitle("입력 경고");
                dlg.setMessage("자동차보험이나 산재보험의 경우 PC에서 입력 해주세요.");
                dlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {@Override
                public void onClick(DialogInterface dialog, int which) {}});
                dlg.show();
            }
        } else if (inxEtcCode.getGubun().equals("T")) {
            btn_TreatDiv.setText(codeName);
            // Night treat divisions open the picker, and its answer sends TD through
            // didSelectedNightTreatTime for a saved day. Every other division sets mNightTreatTime
            // to "C" and sends TD only when the code changed.
            if (inxEtcCode.getCode().equals("003")
                    || inxEtcCode.getCode().equals("004")
                    || inxEtcCode.getCode().equals("009")
                    || inxEtcCode.getCode().equals("010")
                    || inxEtcCode.getCode().equals("026")
                    || inxEtcCode.getCode().equals("027")
                    || inxEtcCode.getCode().equals("030")
                    || inxEtcCode.getCode().equals("031")) {
                if (mTreatDiv != inxEtcCode.getCode()) {
                    mTreatDiv = inxEtcCode.getCode();
                    mTreatDivName = inxEtcCode.getCodeName();
                }
                setNightTreatTime();
            } else {
                mNightTreatTime = "C";
                if (mInxDayId != "" && !inxEtcCode.getCode().equals(mTreatDiv)) {
                    mTreatDiv = inxEtcCode.getCode();
                    mTreatDivName = inxEtcCode.getCodeName();
                    changeInxTreatDayInfo("TD");
                }
                mTreatDiv = inxEtcCode.getCode();
                mTreatDivName = inxEtcCode.getCodeName();
            }

        } else if (inxEtcCode.getGubun().equals("D")) {
            btn_DutyInjuryDiv.setText(codeName);
            // For a saved day the duty-injury code is sent (DI) only when it changed.
            if (mInxDayId != "" && !inxEtcCode.getCode().equals(mDutyInjuryDiv)) {
                mDutyInjuryDiv = inxEtcCode.getCode();
                changeInxTreatDayInfo("DI");
            }
            mDutyInjuryDiv = inxEtcCode.getCode();
        } else if (inxEtcCode.getGubun().equals("F")) {
            // Code "2" from the disease-kind list is ignored.
            if (inxEtcCode.getCode().equals("2")) {
                return;
            }
            btn_DiseaseKind.setText(codeName);
            // For a saved number, DF is sent only if some row has an InsuranceDiv other than "4".
            // When every row has "4", the label is cleared and mNumDFlag is left unchanged.
            if (mInxDayId != "" && inxNumTreatmentList.size() > 0) {
                boolean isProcess = false;
                for (InxTreatment inxTreatment : inxNumTreatmentList) {
                    if (!inxTreatment.getInsuranceDiv().equals("4")) {
                        isProcess = true;
                    }
                }
                if (isProcess) {
                    mNumDFlag = inxEtcCode.getCode();
                    changeInxTreatNumInfo("DF", inxEtcCode.getCode());
                } else {
                    btn_DiseaseKind.setText("");
                    return;
                }
            }
            mNumDFlag = inxEtcCode.getCode();
        }
    }

    @Override
    public void didSelectedTreatNote(TreatNote treatNote) {
        // Note picked: it is written into the field and saved at once, like the save button. A
        // blank name is written as one space.
        String codeName = treatNote.getCodeName().trim();
        if (codeName.equals("") || codeName == null) {
            codeName = " ";
        }
        edtText_TreatNote.setText(codeName);

        if (edtText_TreatNote.getText().toString().equals("")) {
            changeInxTreatNumInfo("TN", "Clear");
        } else {
            changeInxTreatNumInfo("TN", edtText_TreatNote.getText()
                    .toString());
        }

    }

    @Override
    public void dialogDismiss() {
        // Closes and forgets the current quick-action pop-up, then asks the runtime for a garbage
        // collection.
        if (qa != null) {
            qa.dismiss();
            qa = null;
            System.gc();
        }
    }

    @Override
    public void didDeletedInxTreatment(InxTreatment inxTreatment) {
        if (inxTreatment != null) {
            // Row callbacks store the row in inxTreatment first, because the row-update reply
            // finds the row again by its item code.
            this.inxTreatment = inxTreatment;
            deleteInxTreatmentItem(inxTreatment);
        }
    }

    @Override
    public void didChangedInxTreatmentCnt(InxTreatment inxTreatment, double Cnt) {
        // A count change sends tag U with price "0".
        if (inxTreatment != null) {
            this.inxTreatment = inxTreatment;
            changeInxTreatmentItem("U", inxTreatment, Cnt, "0");
        }
    }

    @Override
    public void didChangedInxTreatmentPrice(InxTreatment inxTreatment, String price) {
        // A price change sends tag UP with count 0.
        if (inxTreatment != null) {
            this.inxTreatment = inxTreatment;
            changeInxTreatmentItem("UP", inxTreatment, 0, price);
        }
    }

    @Override
    public void didSelectedInxItem(InxItem inxItem, String Kind) {
        // Item-search result. In UB1 mode any pick becomes UB1ItemsCode and resends the bundle.
        // Otherwise kind "C" changes the number's code, and every other kind adds the item.
        if (inxItem == null)
            return;
        if (mUB1Msg.endsWith("Y")) {
            mUB1ItemsCode = inxItem.getCode();
            insertBundleInxTreatment();

        } else {
            if (Kind.equals("C")) {
                mNumDCode = inxItem.getCode();
                // Flag rule for a new code: with no rows at all the flag becomes "1"; with rows
                // elsewhere but none on this number it becomes "2"; a number that has rows keeps
                // its flag.
                if (inxTreatmentList.size() > 0) {
                    if (inxNumTreatmentList.size() == 0) {
                        mNumDFlag = "2";
                        btn_DiseaseKind.setText("부상병");
                    }
                } else {
                    mNumDFlag = "1";
                    btn_DiseaseKind.setText("주상병");
                }
                btn_DCode.setText(inxItem.getName());
                // For a saved number with rows, a local code row is appended so the code pop-up
                // can list it, and then DC is sent.
                if (mInxDayId != "" && inxNumTreatmentList.size() > 0) {
                    if (inxDCodeList != null) {
                        InxDCode inxDcode = new InxDCode();
                        inxDcode.setInxTreatId(mInxTreatId);
                        inxDcode.setDCode(mNumDCode);
                        inxDcode.setDiseaseKind(mNumDFlag);
                        inxDcode.setNum(mNum);
                        inxDcode.setSeq("1");
                        inxDcode.setAUD("A");
                        inxDcode.setCodeName(btn_DCode.getText().toString());
                        inxDcode.setIncompleteCode("");
                        inxDCodeList.add(inxDcode);
                    }
                    changeInxTreatNumInfo("DC", mNumDCode);
                }

            } else {
                addInxTreatmentItem(inxItem, Kind);
            }
        }
    }

    @Override
    public void didSelectedInxHistory(InxHistory inxHistory) {
        // History row tapped: a different date switches the day and reloads it with number 1. The
        // history date is expected with dashes, like the button text.
        if (!btn_TreatDate.getText().toString()
                .equals(inxHistory.getTreatDate())) {
            btn_TreatDate.setText(inxHistory.getTreatDate());
            mTreatDate = inxHistory.getTreatDate().replace("-", "");
            mNum = "1";
            setInxSelect();
        }

    }

    /**
     * Stores the picker's answer and, for a saved day, sends TD with it.
     */
    private void didSelectedNightTreatTime(String nightTreatTime) {
        mNightTreatTime = nightTreatTime;
        if (mInxDayId != "") {
            changeInxTreatDayInfo("TD");
        }
    }

    /**
     * Night visit-time picker: shows the reception time in the message, presets the picker from it
     * when possible, and uses 24-hour display.
     */
    private void setNightTreatTime() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
        alertBuilder.setTitle("야간진료시간선택");

        if (mVisitTime == null)
            mVisitTime = "";
        alertBuilder.setMessage("접수시간 : " + mVisitTime);

        final TimePicker timePicker = new TimePicker(mContext);
        if (mVisitTime != "" && mVisitTime.length() == 5) {
            timePicker.setCurrentHour(Integer.valueOf(mVisitTime.substring(0, 2)));
            timePicker.setCurrentMinute(Integer.valueOf(mVisitTime.substring(3)));
        }
        timePicker.setIs24HourView(true);
        alertBuilder.setView(timePicker);

        alertBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm formats the picked time with an AM or PM prefix chosen by hour < 12,
                // keeps the 24-hour digits, and adds a visit suffix. For example, 21:05 gets the
                // PM prefix with "21:05".
                String visitTime = "C";
                int hour = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();

                String sTime = String.format("%02d:%02d", hour, minute);
                if (hour < 12) {
                    visitTime = "오전 " + sTime;
                } else {
                    visitTime = "오후 " + sTime;
                }
                visitTime = visitTime + "에 내원";
                didSelectedNightTreatTime(visitTime);
                dialog.dismiss();
            }

        });
        alertBuilder.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing sends "C", the same value the other treat divisions use.
                didSelectedNightTreatTime("C");
                dialog.dismiss();
            }
        });

        alertBuilder.show();
    }

    @Override
    public void didSelectedJX999forResin(String cavity, String surface) {
        // Stored as "cavity/surface", so "2" and "50" give "2/50". setInxSelect clears it.
        mResinJX999 = cavity + "/" + surface;
    }

    /**
     * Teeth changed. For a number with saved rows, a notice asks the user to check the counts, and
     * its confirm sends the new teeth (CT). Without saved rows nothing is sent.
     */
    @Override
    public void onTeethSelectListener() {
        if (mInxTreatId != null && !mInxTreatId.equals("")) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
            alertBuilder.setTitle("보험입력");
            if (mVisitTime == null)
                mVisitTime = "";
            alertBuilder.setMessage("치식이 변경됩니다. 현재 입력된 행위의 횟수를 확인해주세요.");
            alertBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    changeInxTreatNumInfo("CT", teethControl.getSelectedTeeth());
                    dialog.dismiss();
                }
            });
            alertBuilder.show();
        }
    }

    /**
     * Task for reads and quiet updates. Its arguments are (request code, URL, params). The code is
     * kept in a field during the background call and read in onPostExecute to choose the parser.
     */
    private class HttpThread extends AsyncTask<Object, Void, InputStream> {
        String tag;
        int requestCode;

        @Override
        protected InputStream doInBackground(Object... urls) {
            if (urls != null && urls.length > 0) {
                requestCode = (Integer) urls[0];
            }
            // Posts on the background thread. A null stream reaches onPostExecute and is ignored
            // there.
            return MultipartPost.executeMultipartPost((MultipartParams) urls[2],
                    (String) urls[1]);
        }

        @Override
        protected void onPostExecute(InputStream result) {
            // Closes the shared spinner, even though this task never opens one.
            if (prsSaveDialog != null) {
                prsSaveDialog.dismiss();
                prsSaveDialog = null;
            }
            if (result != null) {
                switch (requestCode) {
                    case REQUEST_CODE_DATA_TXTREETAB:
                        setInxTreeTab(result);
                        break;
                    case REQUEST_CODE_DATA_TXTREEDATA:
                        setInxTreeData(result);
                        break;
                    case REQUEST_CODE_DATA_INXLIST:
                        setSavedInxTreatmentList(result);
                        break;
                    case REQUEST_CODE_DATA_INXHISTORY:
                        setInxHistoryList(result);
                        break;
                    case REQUEST_CODE_DATA_INXETCODELIST:
                        setInxEtcCodeData(result);
                        // The code-list reply starts the first list load, so the day's labels can
                        // be resolved.
                        setInxSelect();
                        break;
                    case REQUEST_CODE_DATA_PATIENTINFO:
                        setPatientInfo(result);
                        break;
                    case REQUEST_INXTREATDAY_UPDATE_DATA:
                        setUpdateInxTreatDayData(result, requestCode);
                        break;
                    case REQUEST_INXTREATDIV_UPDATE_DATA:
                        setUpdateInxTreatDayData(result, REQUEST_INXTREATDIV_UPDATE_DATA);
                        break;
                    case REQUEST_TREATNOTE_UPDATE_DATA:
                    case REQUEST_NUMDCODE_UPDATE_DATA:
                    case REQUEST_NUMDFLAG_UPDATE_DATA:
                    case REQUEST_NUMDOCTOR_UPDATE_DATA:
                    case REQUEST_NUMTOOTH_UPDATE_DATA:
                        setUpdateInxTreatNumData(result, requestCode);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Task for saves. It takes the same arguments as HttpThread and shows the shared spinner while
     * it runs.
     */
    private class DataSaveThread extends AsyncTask<Object, Void, InputStream> {
        int requestCode;

        @Override
        protected void onPreExecute() {
            // A spinner already showing is reused, so overlapping saves show only one.
            if (prsSaveDialog == null) {
                prsSaveDialog = new ProgressDialog(
                        InxTreeControl.this.mContext);
                prsSaveDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                prsSaveDialog.setTitle("정보를 저장하는 중입니다.");// 제목설정
                prsSaveDialog.setMessage("시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.");// 내용 설정
                prsSaveDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected InputStream doInBackground(Object... params) {
            if (params != null && params.length > 0) {
                requestCode = (Integer) params[0];
            }
            return MultipartPost.executeMultipartPost(
                    (MultipartParams) params[2], (String) params[1]);
        }

        @Override
        protected void onPostExecute(InputStream result) {
            if (prsSaveDialog != null) {
                prsSaveDialog.dismiss();
                prsSaveDialog = null;
            }
            if (result != null) {
                // Bundle inserts go to setSaveBundleData; the other save codes go through the
                // switch.
                if (requestCode == REQUEST_BUNDLE_INSERT_DATA) {
                    setSaveBundleData(result);
                } else {
                    switch (requestCode) {
                        case REQUEST_INXLIST_DELETE_DATA:
                            setDeleteInxTreatmentData(result);
                            break;
                        case REQUEST_INXTREATMENTNUM_DELETE_DATA:
                        case REQUEST_INXTREATMENTITEM_DELETE_DATA:
                            setDeleteInxTreatmentItemData(result, requestCode);
                            break;
                        case REQUEST_INXTREATMENTITEM_UPDATE_DATA:
                            setUpdateInxTreatmentItemData(result);
                            break;
                        case REQUEST_INXTREATMENTITEM_INSERT_DATA:
                            setInsertInxTreatmentItemData(result);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
