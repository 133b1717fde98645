/*
 * Shows one patient's chart as a header, an eleven-entry menu and a detail pane that holds one
 * list view at a time. The header comes from a PatientManager, which setPatientManager stores and
 * setPatientView renders. Choosing a menu row runs setPatientView: it clears the old lists, sends
 * a consent-form lookup, rewrites the header, then loads the pane. The first entry is filled at
 * once; every other entry posts a request through HttpThread. HttpThread's onPostExecute routes
 * each reply by request code to setConsentFormState(InputStream) or to setPatientDetailInfo(int,
 * InputStream). Two sequence counters drop replies that a newer request has replaced.
 */
package kr.co.valnero.smartechart.Rx;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.ConsentForm;
import kr.co.valnero.smartechart.Common.Info.Family;
import kr.co.valnero.smartechart.Common.Info.Insurance;
import kr.co.valnero.smartechart.Common.Info.Introducer;
import kr.co.valnero.smartechart.Common.Info.MedicalAlert;
import kr.co.valnero.smartechart.Common.Info.Memo;
import kr.co.valnero.smartechart.Common.Info.Patient;
import kr.co.valnero.smartechart.Common.Info.PatientManager;
import kr.co.valnero.smartechart.Common.Info.Recall;
import kr.co.valnero.smartechart.Common.Info.Receipt;
import kr.co.valnero.smartechart.Common.Info.Reception;
import kr.co.valnero.smartechart.Common.Info.Reservation;
import kr.co.valnero.smartechart.Common.Info.Sms;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.ConsentFormControl.ConsentFormControl;
import kr.co.valnero.smartechart.Control.ConsentFormListControl.ConsentFormListControl;
import kr.co.valnero.smartechart.Control.SConsentFormListControl.SConsentFormListControl;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Rx.PatientInfo.Adapter.AlertRow;
import kr.co.valnero.smartechart.Rx.PatientInfo.Adapter.FamilyRow;
import kr.co.valnero.smartechart.Rx.PatientInfo.Adapter.InsuranceRow;
import kr.co.valnero.smartechart.Rx.PatientInfo.Adapter.IntroducerRow;
import kr.co.valnero.smartechart.Rx.PatientInfo.Adapter.MedicalAlertRow;
import kr.co.valnero.smartechart.Rx.PatientInfo.Adapter.MemoRow;
import kr.co.valnero.smartechart.Rx.PatientInfo.Adapter.RecallRow;
import kr.co.valnero.smartechart.Rx.PatientInfo.Adapter.ReceiptRow;
import kr.co.valnero.smartechart.Rx.PatientInfo.Adapter.ReceptionRow;
import kr.co.valnero.smartechart.Rx.PatientInfo.Adapter.ReservationRow;
import kr.co.valnero.smartechart.Rx.PatientInfo.Adapter.SmsRow;
import kr.co.valnero.smartechart.Rx.PatientInfo.ListView.AlertListView;
import kr.co.valnero.smartechart.Rx.PatientInfo.ListView.FamilyListView;
import kr.co.valnero.smartechart.Rx.PatientInfo.ListView.InsuranceListView;
import kr.co.valnero.smartechart.Rx.PatientInfo.ListView.IntroducerListView;
import kr.co.valnero.smartechart.Rx.PatientInfo.ListView.MedicalAlertListView;
import kr.co.valnero.smartechart.Rx.PatientInfo.ListView.MemoListView;
import kr.co.valnero.smartechart.Rx.PatientInfo.ListView.RecallListView;
import kr.co.valnero.smartechart.Rx.PatientInfo.ListView.ReceiptListView;
import kr.co.valnero.smartechart.Rx.PatientInfo.ListView.ReceptionListView;
import kr.co.valnero.smartechart.Rx.PatientInfo.ListView.ReservationListView;
import kr.co.valnero.smartechart.Rx.PatientInfo.ListView.SmsListView;
import kr.co.valnero.smartechart.Tx.TxMainView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RxPatientView extends LinearLayout {
    /**
     * Hosting context. Both consent buttons cast it to TxMainView, so this view must sit inside
     * that activity or a click throws ClassCastException.
     */
    Context mContext;
    AppCommonClass appCommonClass;
    LayoutInflater inflater;
    View viewPatientView;
    /**
     * Patient currently shown; null until setPatientManager runs. setPatientView,
     * setConsentFormState and both consent click handlers do nothing past their null check while
     * it is null.
     */
    PatientManager patientManager;
    ListView lstView_MenuList;
    Button btn_ConsentForm;
    Button btn_ConsentFormList;
    ImageView imgView_PatientPicture;
    TextView txtView_PatientChartId;
    TextView txtView_PatientName;
    TextView txtView_PatientAge;
    TextView txtView_PatientSex;
    TextView txtView_PatientUnionType;
    TextView txtView_PatientSsn;
    TextView txtView_PatientBday;
    TextView txtView_PatientPhone;
    TextView txtView_PatientHomePhone;
    TextView txtView_PatientOfficePhone;
    TextView txtView_PatientAddress;
    TextView txtView_FirstVisitDate;
    TextView txtView_LastVisitDate;
    TextView txtView_SogaeType;
    TextView txtView_Tendency;
    TextView txtView_CrmGubun;
    TextView txtView_Counselflag;
    TextView txtView_DoctorName;
    TextView txtView_AssistName;
    TextView txtView_SpecialType1;
    TextView txtView_SpecialType2;
    TextView txtView_SpecialType3;
    /**
     * Detail pane. setView keeps at most one child in it: the list view of the menu entry rendered
     * last.
     */
    LinearLayout linLayout_MainInfo;
    /**
     * Menu position whose row shows the check mark. MenuListRow.getView reads it, so rows rebound
     * after scrolling keep the mark in the right place.
     */
    public int iFocusedMenu;
    MenuListRow menuListRow;
    /**
     * Each detail entry owns a list view, its adapter and the backing list that the adapter is
     * built on. clearMainInfoList releases them before the next load.
     */
    AlertListView alertListView;
    AlertRow alertRow;
    ArrayList<String> alertList;
    MemoListView memoListView;
    MemoRow memoRow;
    ArrayList<Memo> memoList;
    FamilyListView familyListView;
    FamilyRow familyRow;
    ArrayList<Family> familyList;
    MedicalAlertListView medicalAlertListView;
    MedicalAlertRow medicalAlertRow;
    ArrayList<MedicalAlert> medicalAlertList;
    InsuranceListView insuranceListView;
    InsuranceRow insuranceRow;
    ArrayList<Insurance> insuranceList;
    ReservationListView reservationListView;
    ReservationRow reservationRow;
    ArrayList<Reservation> reservationList;
    RecallListView recallListView;
    RecallRow recallRow;
    ArrayList<Recall> recallList;
    ReceiptListView receiptListView;
    ReceiptRow receiptRow;
    ArrayList<Receipt> receiptList;
    SmsListView smsListView;
    SmsRow smsRow;
    ArrayList<Sms> smsList;
    ReceptionListView receptionListView;
    ReceptionRow receptionRow;
    ArrayList<Reception> receptionList;
    IntroducerListView introducerListView;
    IntroducerRow introducerRow;
    ArrayList<Introducer> introducerList;
    /**
     * Request code for consent lookups. At 100 it stays apart from the kMenuLeft_* codes, which
     * take the values 0 to 10 of the eleven menu positions. It also makes onPostExecute test
     * staleness against mConsentRequestSeq instead of mDetailRequestSeq.
     */
    private final int REQUEST_CODE_DATA_CONSENTFORM_STATE = 100;
    /**
     * True only after a consent reply returned at least one row. It is reset to false when each
     * consent request goes out and again when each reply is parsed, and it is passed to
     * ConsentFormControl.
     */
    boolean mBolSignedConsentFrom;
    /**
     * First row of the last consent reply. It is null before any reply, and after a reset when
     * none was found. The consent button copies its fields into the intent extras.
     */
    ConsentForm mCurrentPatientConsentForm;
    // Counters of the latest detail and consent requests; HttpThread records them when created.
    int mDetailRequestSeq;
    int mConsentRequestSeq;
    /**
     * Set only by the three-argument setPatientView and forwarded unchanged in both consent
     * intents; null until that overload runs.
     */
    public String strTreatDoctorId;
    public String strAssistId;

    /**
     * Inflates rx_patientview, binds the header views and buttons, and installs the menu adapter.
     * patientManager starts null, so nothing is requested until setPatientManager and then
     * setPatientView are called.
     */
    public RxPatientView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        mBolSignedConsentFrom = false;

        setBackgroundColor(Color.BLACK);
        mContext = context;

        appCommonClass = (AppCommonClass)mContext.getApplicationContext();

        inflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added explicitly, so the layout root becomes
        // this LinearLayout's single child. The findViewById calls below then search inside it.
        viewPatientView = inflater.inflate(R.layout.rx_patientview, this, false);
        this.addView(viewPatientView);

        patientManager = null;

        lstView_MenuList = (ListView)findViewById(R.id.ListView_MenuList);
        btn_ConsentForm = (Button)findViewById(R.id.Button_ConsentForm);
        btn_ConsentFormList = (Button)findViewById(R.id.Button_ConsentFormList);
        imgView_PatientPicture = (ImageView)findViewById(R.id.ImageView_PatientPicture);
        txtView_PatientChartId = (TextView)findViewById(R.id.TextView_PatientChartId);
        txtView_PatientName = (TextView)findViewById(R.id.TextView_PatientName);
        txtView_PatientAge = (TextView)findViewById(R.id.TextView_PatientAge);
        txtView_PatientSex = (TextView)findViewById(R.id.TextView_PatientSex);

        txtView_PatientUnionType = (TextView)findViewById(R.id.TextView_UnionType);

        txtView_PatientSsn = (TextView)findViewById(R.id.TextView_PatientSsn);
        txtView_PatientBday = (TextView)findViewById(R.id.TextView_PatientBday);
        txtView_PatientPhone = (TextView)findViewById(R.id.TextView_PatientPhone);
        txtView_PatientHomePhone = (TextView)findViewById(R.id.TextView_PatientHomePhone);
        txtView_PatientOfficePhone = (TextView)findViewById(R.id.TextView_PatientOfficePhone);
        txtView_PatientAddress = (TextView)findViewById(R.id.TextView_PatientAddress);
        txtView_FirstVisitDate = (TextView)findViewById(R.id.TextView_FirstVisitDate);
        txtView_LastVisitDate = (TextView)findViewById(R.id.TextView_LastVisitDate);
        txtView_SogaeType = (TextView)findViewById(R.id.TextView_SogaeType);
        txtView_Tendency = (TextView)findViewById(R.id.TextView_Tendency);
        txtView_CrmGubun = (TextView)findViewById(R.id.TextView_CrmGubun);
        txtView_Counselflag = (TextView)findViewById(R.id.TextView_Counselflag);
        txtView_DoctorName = (TextView)findViewById(R.id.TextView_DoctorName);
        txtView_AssistName = (TextView)findViewById(R.id.TextView_AssistName);
        txtView_SpecialType1 = (TextView)findViewById(R.id.TextView_SpecialType1);
        txtView_SpecialType2 = (TextView)findViewById(R.id.TextView_SpecialType2);
        txtView_SpecialType3 = (TextView)findViewById(R.id.TextView_SpecialType3);

        linLayout_MainInfo = (LinearLayout)findViewById(R.id.LinearLayout_MainInfo);

        // Both consent buttons are wired here, but their handlers act only while patientManager is
        // non-null.
        btn_ConsentForm.setOnClickListener(consentFormOnClickListener);

        btn_ConsentFormList.setOnClickListener(consentFormListOnClickListener);

        // Set before the adapter is installed, so the first getView pass draws the check mark on
        // the alert row.
        iFocusedMenu = AppCommonClass.kMenuLeft_Alert;

        // The order of these labels fixes the menu positions. Position n must match the
        // AppCommonClass.kMenuLeft_* case of value n in both setPatientDetailInfo methods and in
        // HttpThread.onPostExecute, so reordering or inserting a label shifts which server tag each
        // row requests.
        String[] items={"주의사항", "메모사항", "가족사항", "Medical Alert", "보험정보", "예약현황", "리콜현황", "수납현황", "SMS", "접수현황", "소개환자"};

        // The adapter attaches menuOnClickListener to every row it inflates; that listener drives
        // setPatientView.
        menuListRow = new MenuListRow(mContext, R.layout.rx_menulistrow, items);
        lstView_MenuList.setAdapter(menuListRow);
    }

    /**
     * Opens ConsentFormControl for the shown patient. With no stored form it sends KindCode "001"
     * and blank date, sequence, code name and file name. When a consent reply stored a form, the
     * else branch overwrites those extras with the stored form's values.
     */
    private View.OnClickListener consentFormOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(patientManager != null) {
                Intent intent = new Intent(mContext, ConsentFormControl.class);
                intent.putExtra("TreatDoctorId", strTreatDoctorId);
                intent.putExtra("AssistId", strAssistId);
                intent.putExtra("PatientId", patientManager.getPatientid());
                intent.putExtra("ChartId", patientManager.getChartid());
                intent.putExtra("PatientName", patientManager.getName());
                intent.putExtra("KindCode", "001");
                intent.putExtra("BolSignedConsentFrom", mBolSignedConsentFrom);

                if (mCurrentPatientConsentForm == null) {
                    intent.putExtra("ConSentDate", "");
                    intent.putExtra("Seq", "");
                    intent.putExtra("CodeName", "");
                    intent.putExtra("FileName", "");
                }
                else {
                    // putExtra with a key already present replaces the earlier value, which is how
                    // this replaces the default "001".
                    intent.putExtra("KindCode", mCurrentPatientConsentForm.getKindCode());
                    intent.putExtra("ConSentDate", mCurrentPatientConsentForm.getConsentDate());
                    intent.putExtra("Seq", mCurrentPatientConsentForm.getSeq());
                    intent.putExtra("CodeName", mCurrentPatientConsentForm.getCodeName());
                    intent.putExtra("FileName", mCurrentPatientConsentForm.getFileName());
                }

                ((TxMainView)mContext).startActivity(intent);
            }
        }
    };

    /**
     * Opens the consent-form list for the shown patient. Below API level 30 (VERSION_CODES.R) it
     * starts SConsentFormListControl; from that level on, ConsentFormListControl. Both receive the
     * same extras.
     */
    private View.OnClickListener consentFormListOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(patientManager != null) {
                Intent intent;
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    intent = new Intent(mContext, SConsentFormListControl.class);
                }
                else {
                    intent = new Intent(mContext, ConsentFormListControl.class);
                }
                intent.putExtra("TreatDoctorId", strTreatDoctorId);
                intent.putExtra("AssistId", strAssistId);
                intent.putExtra("PatientId", patientManager.getPatientid());
                intent.putExtra("ChartId", patientManager.getChartid());
                // The doctor id here comes from the application-wide currentDoctorID, alongside
                // the treating doctor id from strTreatDoctorId.
                intent.putExtra("DoctorId", appCommonClass.currentDoctorID);
                intent.putExtra("PatientName", patientManager.getName());
                // 동의서 항목(H 전화, A 주소, TD 진료의)에 채워질 값
                intent.putExtra("Phone", patientManager.getPhone());
                // The address is the two address parts joined by one space, without the zip code
                // that the header adds.
                intent.putExtra("Addr", patientManager.getAddr1() + " " + patientManager.getAddr2());
                // The treating doctor's name comes from the host activity, not from
                // strTreatDoctorId.
                intent.putExtra("TreatDoctorName", ((TxMainView)mContext).getTreatDoctor().getCodeName());
                ((TxMainView)mContext).startActivity(intent);
            }
        }
    };

    /**
     * Handles a tap on a menu row. The row's position comes from its MenuViewHolder tag, which
     * getView refreshes on every bind. The handler moves the check mark, records the focus and
     * reloads the pane. Example: tapping the third row gives position 2, which
     * setPatientDetailInfo maps to kMenuLeft_Family and tag Q2.
     */
    private View.OnClickListener menuOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int menuPosition = ((MenuViewHolder)v.getTag()).position;

            setMenuSelect(menuPosition);

            // Stored after setMenuSelect so that rows rebound later by getView keep the mark where
            // the tap put it.
            iFocusedMenu = menuPosition;

            setPatientView(menuPosition);
        }
    };

    /**
     * Unchecks every row now on screen, then checks the row at position. ListView keeps child
     * views only for visible rows, so position must be on screen; getChildAt returns null for an
     * index outside the visible range. Off-screen rows are fixed when getView binds them, through
     * iFocusedMenu.
     */
    public void setMenuSelect(int position) {
        int count = lstView_MenuList.getChildCount();

        for (int i = 0; i < count; i++) {
            View listItemView = lstView_MenuList.getChildAt(i);
            MenuViewHolder menuViewHolder = (MenuViewHolder)listItemView.getTag();
            menuViewHolder.setSelected(false);
        }

        // 자식 뷰는 보이는 행만 있으므로 위치에서 첫 보이는 위치를 뺀다 (스크롤된 목록)
        ((MenuViewHolder)lstView_MenuList.getChildAt(position - lstView_MenuList.getFirstVisiblePosition()).getTag()).setSelected(true);
    }

    /**
     * Records the doctor and assistant ids that the consent intents send, then renders exactly as
     * setPatientView(int) does.
     */
    public void setPatientView(int position, String strDoctorId, String strAssistId) {
        this.strTreatDoctorId = strDoctorId;
        this.strAssistId = strAssistId;

        this.setPatientView(position);
    }


    /**
     * Renders the current patient with the detail pane at position, in a fixed order.
     * clearMainInfoList releases the previous lists, and the null check stops there when no
     * patient is set. setConsentFormState resets the consent button and sends its lookup, then the
     * header is rewritten. Last, setPatientDetailInfo bumps the detail counter and fills or
     * requests the pane.
     */
    public void setPatientView(int position) {
        clearMainInfoList();

        if(patientManager == null) return;

        setConsentFormState();

        // The header fields are written only inside this test against the chart id text now shown.
        // The detail load after it runs whatever the test's outcome.
        if(patientManager.getChartid() != txtView_PatientChartId.getText().toString()) {
            imgView_PatientPicture.setImageBitmap(patientManager.getPicture());
            txtView_PatientChartId.setText(patientManager.getChartid());
            txtView_PatientName.setText(patientManager.getName());
            // The age text gets a trailing middle dot, e.g. 34 is shown as "34·".
            txtView_PatientAge.setText(patientManager.getAge() + "·");
            txtView_PatientSex.setText(patientManager.getSex());
            txtView_PatientUnionType.setText(patientManager.getUnionType());
            // 주민번호 뒷자리 가림
            if(patientManager.getSsn().length() == 14)
                txtView_PatientSsn.setText(patientManager.getSsn().substring(0, 8) + "******");
            else
                txtView_PatientSsn.setText(patientManager.getSsn());
            // Worked case of the mask above: the 14-character "900101-1234567" keeps its first 8
            // characters and is shown as "900101-1******". An SSN of any other length is shown
            // unmasked.
            txtView_PatientBday.setText(patientManager.getBirthday());
            txtView_PatientPhone.setText(patientManager.getPhone());
            txtView_PatientHomePhone.setText(patientManager.getHomephone());
            txtView_PatientOfficePhone.setText(patientManager.getOfficephone());
            // Shown as "(zip) addr1 addr2", e.g. "(12345) Main St 101".
            txtView_PatientAddress.setText("(" + patientManager.getZipcode() + ") " + patientManager.getAddr1() + " " + patientManager.getAddr2());
            txtView_FirstVisitDate.setText(patientManager.getFirstvisitdate());
            txtView_LastVisitDate.setText(patientManager.getLastvisitdate());
            txtView_SogaeType.setText(patientManager.getSogaetype());
            txtView_Tendency.setText(patientManager.getTendency());
            txtView_CrmGubun.setText(patientManager.getCrmgubun());
            txtView_Counselflag.setText(patientManager.getCounselflag());
            txtView_DoctorName.setText(patientManager.getDoctorname());
            txtView_AssistName.setText(patientManager.getAssistname());
            txtView_SpecialType1.setText(patientManager.getSpecialtype1());
            txtView_SpecialType2.setText(patientManager.getSpecialtype2());
            txtView_SpecialType3.setText(patientManager.getSpecialtype3());
        }

        setPatientDetailInfo(position);
    }

    /**
     * Starts filling the pane for a menu position. Every call first bumps mDetailRequestSeq, so a
     * detail reply still in flight becomes stale. That holds for the alert entry too, which is
     * built at once from getAlert() with no request, so a slow memo reply cannot replace it. Other
     * positions post their tag with the patient id and pass the position as request code. An
     * unknown position matches no case and loads nothing, but it still invalidates pending
     * replies.
     */
    private void setPatientDetailInfo(int position) {
        mDetailRequestSeq++;
        switch(position) {
            case AppCommonClass.kMenuLeft_Alert:
                alertListView = new AlertListView(mContext);
                setView(alertListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                // The alert list always has exactly one element: the patient's alert text.
                alertList = new ArrayList<String>();
                alertList.add(patientManager.getAlert());
                alertRow = new AlertRow(mContext, R.layout.rx_alertrow, alertList);
                alertListView.setAdapter(alertRow);
                break;
            case AppCommonClass.kMenuLeft_Memo:
                getDataJsonArray("RequestPage.aspx", "PatientView", "json", "Q1", patientManager.getPatientid(), AppCommonClass.kMenuLeft_Memo);
                break;
            case AppCommonClass.kMenuLeft_Family:
                getDataJsonArray("RequestPage.aspx", "PatientView", "json", "Q2", patientManager.getPatientid(), AppCommonClass.kMenuLeft_Family);
                break;
            case AppCommonClass.kMenuLeft_MedicalAlert:
                getDataJsonArray("RequestPage.aspx", "PatientView", "json", "Q12", patientManager.getPatientid(), AppCommonClass.kMenuLeft_MedicalAlert);
                break;
            case AppCommonClass.kMenuLeft_Insurance:
                getDataJsonArray("RequestPage.aspx", "PatientView", "json", "Q4", patientManager.getPatientid(), AppCommonClass.kMenuLeft_Insurance);
                break;
            case AppCommonClass.kMenuLeft_Reservation:
                getDataJsonArray("RequestPage.aspx", "PatientView", "json", "Q5", patientManager.getPatientid(), AppCommonClass.kMenuLeft_Reservation);
                break;
            case AppCommonClass.kMenuLeft_Recall:
                getDataJsonArray("RequestPage.aspx", "PatientView", "json", "Q6", patientManager.getPatientid(), AppCommonClass.kMenuLeft_Recall);
                break;
            case AppCommonClass.kMenuLeft_Receipt:
                getDataJsonArray("RequestPage.aspx", "PatientView", "json", "Q7", patientManager.getPatientid(), AppCommonClass.kMenuLeft_Receipt);
                break;
            case AppCommonClass.kMenuLeft_Sms:
                getDataJsonArray("RequestPage.aspx", "PatientView", "json", "Q8", patientManager.getPatientid(), AppCommonClass.kMenuLeft_Sms);
                break;
            case AppCommonClass.kMenuLeft_Reception:
                getDataJsonArray("RequestPage.aspx", "PatientView", "json", "V1", patientManager.getPatientid(), AppCommonClass.kMenuLeft_Reception);
                break;
            case AppCommonClass.kMenuLeft_Introducer:
                getDataJsonArray("RequestPage.aspx", "PatientView", "json", "Q9", patientManager.getPatientid(), AppCommonClass.kMenuLeft_Introducer);
                break;
        }
    }

    /**
     * Parses a detail reply into the pane for position. The body must be a JSON object with a
     * boolean Result; when it is false, the method returns and the pane stays as clearMainInfoList
     * left it. In the list cases an empty Table attaches no new view, so linLayout_MainInfo keeps
     * its earlier child. Each row is read with getString, so one missing key throws JSONException.
     * The exception is caught after the new list view is attached but before it gets an adapter,
     * which leaves that view empty.
     */
    private void setPatientDetailInfo(int position, InputStream inStream) {
        try {
            String strResult = ConvertUtilClass.getString(inStream);

            JSONObject jsonObject = new JSONObject(strResult);
            // getBoolean throws JSONException when Result is absent or not a boolean, so such a
            // reply goes to the catch below.
            boolean bolResult = jsonObject.getBoolean("Result");

            if(bolResult == false)
                return;

            // Read before the switch, so a reply whose Result is true but which has no Table array
            // is abandoned even for the alert case, which never uses it.
            JSONArray jsonArray = jsonObject.getJSONArray("Table");

            switch(position) {
                // Mirrors the synchronous kMenuLeft_Alert case of setPatientDetailInfo(int), so a
                // reply carrying code 0 renders the same single alert row from patientManager.
                case AppCommonClass.kMenuLeft_Alert:
                    alertListView = new AlertListView(mContext);
                    setView(alertListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                    alertList = new ArrayList<String>();
                    alertList.add(patientManager.getAlert());
                    alertRow = new AlertRow(mContext, R.layout.rx_alertrow, alertList);
                    alertListView.setAdapter(alertRow);
                    break;
                case AppCommonClass.kMenuLeft_Memo:
                    int memoJsonArrayCount = jsonArray.length();

                    // Every list case below follows one pattern. Count the rows; only when there
                    // is at least one, attach a fresh list view, fill a new backing list in Table
                    // order, and bind an adapter built on that list.
                    if(memoJsonArrayCount > 0) {
                        memoListView = new MemoListView(mContext);
                        setView(memoListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                        memoList = new ArrayList<Memo>();
                        for(int i = 0; i < memoJsonArrayCount; i++) {
                            JSONObject tmpObj = jsonArray.getJSONObject(i);

                            Memo memo = new Memo();
                            // Memo, reservation, recall and receipt keys are lowercase, while the
                            // other tables use capitalised keys. JSONObject lookups are
                            // case-sensitive, so each key must match the server's exact spelling.
                            memo.setMemoDate(tmpObj.getString("memodate"));
                            memo.setMemo(tmpObj.getString("memo"));

                            memoList.add(memo);
                        }
                        memoRow = new MemoRow(mContext, R.layout.rx_memorow, memoList);
                        memoListView.setAdapter(memoRow);
                    }
                    break;
                case AppCommonClass.kMenuLeft_Family:
                    int familyJsonArrayCount = jsonArray.length();

                    if(familyJsonArrayCount > 0) {
                        familyListView = new FamilyListView(mContext);
                        setView(familyListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                        familyList = new ArrayList<Family>();
                        for(int i = 0; i < familyJsonArrayCount; i++) {
                            JSONObject tmpObj = jsonArray.getJSONObject(i);

                            Family family = new Family();
                            // Each family row needs six keys: ChartID, Name, Rst, Ssn, CellPhone
                            // and ID. Losing any one abandons the whole list.
                            family.setChartID(tmpObj.getString("ChartID"));
                            family.setName(tmpObj.getString("Name"));
                            family.setRst(tmpObj.getString("Rst"));
                            family.setSsn(tmpObj.getString("Ssn"));
                            family.setCellPhone(tmpObj.getString("CellPhone"));
                            family.setId(tmpObj.getString("ID"));

                            familyList.add(family);
                        }
                        familyRow = new FamilyRow(mContext, R.layout.rx_familyrow, familyList);
                        familyListView.setAdapter(familyRow);
                    }
                    break;
                case AppCommonClass.kMenuLeft_MedicalAlert:
                    int medicalAlertJsonArrayCount = jsonArray.length();

                    if(medicalAlertJsonArrayCount > 0) {
                        medicalAlertListView = new MedicalAlertListView(mContext);
                        setView(medicalAlertListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                        medicalAlertList = new ArrayList<MedicalAlert>();
                        for(int i = 0; i < medicalAlertJsonArrayCount; i++) {
                            JSONObject tmpObj = jsonArray.getJSONObject(i);

                            MedicalAlert medicalAlert = new MedicalAlert();
                            medicalAlert.setAlert(tmpObj.getString("Alert"));
                            medicalAlert.setRemark(tmpObj.getString("Remark"));

                            medicalAlertList.add(medicalAlert);
                        }
                        medicalAlertRow = new MedicalAlertRow(mContext, R.layout.rx_medicalalertrow, medicalAlertList);
                        medicalAlertListView.setAdapter(medicalAlertRow);
                    }
                    break;
                case AppCommonClass.kMenuLeft_Insurance:
                    int insuranceJsonArrayCount = jsonArray.length();

                    if(insuranceJsonArrayCount > 0) {
                        insuranceListView = new InsuranceListView(mContext);
                        setView(insuranceListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                        insuranceList = new ArrayList<Insurance>();
                        for(int i = 0; i < insuranceJsonArrayCount; i++) {
                            JSONObject tmpObj = jsonArray.getJSONObject(i);

                            Insurance insurance = new Insurance();
                            // Insurance rows carry eleven string fields, all copied verbatim.
                            // Dates such as IssueDate and LossDate are not parsed here.
                            insurance.setIssueDate(tmpObj.getString("IssueDate"));
                            insurance.setUnionType(tmpObj.getString("UnionType"));
                            insurance.setCardNumber(tmpObj.getString("CardNumber"));
                            insurance.setUnionGiho(tmpObj.getString("UnionGiho"));
                            insurance.setUnionName(tmpObj.getString("UnionName"));
                            insurance.setPibohum(tmpObj.getString("Pibohum"));
                            insurance.setRst(tmpObj.getString("Rst"));
                            insurance.setLossDate(tmpObj.getString("LossDate"));
                            insurance.setHandicapDate(tmpObj.getString("HandicapDate"));
                            insurance.setSelfPayGubun(tmpObj.getString("SelfPayGubun"));
                            insurance.setRemark(tmpObj.getString("Remark"));

                            insuranceList.add(insurance);
                        }
                        insuranceRow = new InsuranceRow(mContext, R.layout.rx_insurancerow, insuranceList);
                        insuranceListView.setAdapter(insuranceRow);
                    }
                    break;
                case AppCommonClass.kMenuLeft_Reservation:
                    int reservationJsonArrayCount = jsonArray.length();

                    if(reservationJsonArrayCount > 0) {
                        reservationListView = new ReservationListView(mContext);
                        setView(reservationListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                        reservationList = new ArrayList<Reservation>();
                        for(int i = 0; i < reservationJsonArrayCount; i++) {
                            JSONObject tmpObj = jsonArray.getJSONObject(i);

                            Reservation reservation = new Reservation();
                            reservation.setAppDate(tmpObj.getString("appdate"));
                            reservation.setDuration(tmpObj.getString("duration"));
                            reservation.setDoctor(tmpObj.getString("doctor"));
                            reservation.setVisit(tmpObj.getString("visit"));
                            reservation.setMemo(tmpObj.getString("memo"));

                            reservationList.add(reservation);
                        }
                        reservationRow = new ReservationRow(mContext, R.layout.rx_reservationrow, reservationList);
                        reservationListView.setAdapter(reservationRow);
                    }
                    break;
                case AppCommonClass.kMenuLeft_Recall:
                    int recallJsonArrayCount = jsonArray.length();

                    if(recallJsonArrayCount > 0) {
                        recallListView = new RecallListView(mContext);
                        setView(recallListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                        recallList = new ArrayList<Recall>();
                        for(int i = 0; i < recallJsonArrayCount; i++) {
                            JSONObject tmpObj = jsonArray.getJSONObject(i);

                            Recall recall = new Recall();
                            recall.setDoctor(tmpObj.getString("doctor"));
                            recall.setRecallDate(tmpObj.getString("recalldate"));
                            recall.setAddDate(tmpObj.getString("adddate"));
                            recall.setRecallType(tmpObj.getString("recalltype"));
                            recall.setMemo(tmpObj.getString("memo"));
                            recall.setContact(tmpObj.getString("contact"));

                            recallList.add(recall);
                        }
                        recallRow = new RecallRow(mContext, R.layout.rx_recallrow, recallList);
                        recallListView.setAdapter(recallRow);
                    }
                    break;
                case AppCommonClass.kMenuLeft_Receipt:
                    int receiptJsonArrayCount = jsonArray.length();

                    if(receiptJsonArrayCount > 0) {
                        receiptListView = new ReceiptListView(mContext);
                        setView(receiptListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                        receiptList = new ArrayList<Receipt>();
                        for(int i = 0; i < receiptJsonArrayCount; i++) {
                            JSONObject tmpObj = jsonArray.getJSONObject(i);

                            Receipt receipt = new Receipt();
                            receipt.setDoctor(tmpObj.getString("doctor"));
                            receipt.setTxName(tmpObj.getString("txname"));
                            // The price fields stay as the server's strings, with no numeric
                            // parsing, so a formatted amount passes through unchanged.
                            receipt.setTotalPrice(tmpObj.getString("totalprice"));
                            receipt.setCashPrice(tmpObj.getString("cashprice"));
                            receipt.setCardPrice(tmpObj.getString("cardprice"));
                            receipt.setOnlinePrice(tmpObj.getString("onlineprice"));
                            receipt.setMisuPrice(tmpObj.getString("misuprice"));
                            receipt.setReceiptDate(tmpObj.getString("receiptdate"));
                            receipt.setDcPrice(tmpObj.getString("dcprice"));
                            receipt.setRealPrice(tmpObj.getString("realprice"));

                            receiptList.add(receipt);
                        }
                        receiptRow = new ReceiptRow(mContext, R.layout.rx_receiptrow, receiptList);
                        receiptListView.setAdapter(receiptRow);
                    }
                    break;
                case AppCommonClass.kMenuLeft_Sms:
                    int smsJsonArrayCount = jsonArray.length();

                    if(smsJsonArrayCount > 0) {
                        smsListView = new SmsListView(mContext);
                        setView(smsListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                        smsList = new ArrayList<Sms>();
                        for(int i = 0; i < smsJsonArrayCount; i++) {
                            JSONObject tmpObj = jsonArray.getJSONObject(i);

                            Sms sms = new Sms();
                            sms.setSendDate(tmpObj.getString("SendDate"));
                            sms.setMessage(tmpObj.getString("Message"));
                            // This row-level Result key is separate from the top-level Result
                            // boolean already checked for the whole reply.
                            sms.setResult(tmpObj.getString("Result"));

                            smsList.add(sms);
                        }
                        smsRow = new SmsRow(mContext, R.layout.rx_smsrow, smsList);
                        smsListView.setAdapter(smsRow);
                    }
                    break;
                case AppCommonClass.kMenuLeft_Reception:
                    int receptionJsonArrayCount = jsonArray.length();

                    if(receptionJsonArrayCount > 0) {
                        receptionListView = new ReceptionListView(mContext);
                        setView(receptionListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                        receptionList = new ArrayList<Reception>();
                        for(int i = 0; i < receptionJsonArrayCount; i++) {
                            JSONObject tmpObj = jsonArray.getJSONObject(i);

                            Reception reception = new Reception();
                            reception.setVisitGubun(tmpObj.getString("VisitGubun"));
                            reception.setVisitDate(tmpObj.getString("VisitDate"));
                            reception.setVisitTime(tmpObj.getString("VisitTime"));
                            // The doctor-name setter is fed from the DoctorID key.
                            reception.setDoctorName(tmpObj.getString("DoctorID"));
                            reception.setReferFlag(tmpObj.getString("ReferFlag"));
                            reception.setParentYN(tmpObj.getString("ParentYN"));
                            reception.setERYN(tmpObj.getString("ERYN"));
                            reception.setPcName(tmpObj.getString("PcName"));
                            reception.setPcName2(tmpObj.getString("PcName2"));
                            reception.setVisitFlag(tmpObj.getString("VisitFlag"));
                            reception.setTreatFlag(tmpObj.getString("TreatFlag"));
                            reception.setCloseFlag(tmpObj.getString("CloseFlag"));
                            reception.setInxCloseFlag(tmpObj.getString("InxCloseFlag"));
                            reception.setImgxFlag(tmpObj.getString("ImgxFlag"));
                            reception.setAddID(tmpObj.getString("AddID"));
                            reception.setAddDate(tmpObj.getString("AddDate"));
                            reception.setUpdID(tmpObj.getString("UpdID"));
                            reception.setUpdDate(tmpObj.getString("UpdDate"));

                            receptionList.add(reception);
                        }
                        receptionRow = new ReceptionRow(mContext, R.layout.rx_receptionrow, receptionList);
                        receptionListView.setAdapter(receptionRow);
                    }
                    break;
                case AppCommonClass.kMenuLeft_Introducer:
                    int introducerJsonArrayCount = jsonArray.length();

                    if(introducerJsonArrayCount > 0) {
                        introducerListView = new IntroducerListView(mContext);
                        setView(introducerListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                        introducerList = new ArrayList<Introducer>();
                        for(int i = 0; i < introducerJsonArrayCount; i++) {
                            JSONObject tmpObj = jsonArray.getJSONObject(i);

                            Introducer introducer = new Introducer();
                            introducer.setID(tmpObj.getString("ID"));
                            introducer.setName(tmpObj.getString("Name"));
                            introducer.setDepth(tmpObj.getString("Depth"));
                            introducer.setInterGubun(tmpObj.getString("InterGubun"));
                            // setInterID is fed from the OriIntroID key.
                            introducer.setInterID(tmpObj.getString("OriIntroID"));
                            introducer.setBirthDate(tmpObj.getString("BirthDate"));
                            introducer.setGender(tmpObj.getString("Gender"));
                            introducer.setCellPhone(tmpObj.getString("CellPhone"));
                            introducer.setAddr(tmpObj.getString("Addr"));
                            introducer.setRst(tmpObj.getString("Rst"));
                            introducer.setIntroNote(tmpObj.getString("IntroNote"));
                            introducer.setColor(tmpObj.getString("Color"));

                            introducerList.add(introducer);
                        }
                        introducerRow = new IntroducerRow(mContext, R.layout.rx_introducerrow, introducerList);
                        introducerListView.setAdapter(introducerRow);
                    }
                    break;
            }
        }
        catch (JSONException e) {
            // JSON 문자열 변환 시 에러 발생
            e.printStackTrace();
        }
        catch (IOException e) {
            // IOException can only come from reading the stream in ConvertUtilClass.getString,
            // before any view is touched. Like JSON errors it is only printed, so the pane stays
            // as it was.
            e.printStackTrace();
        }
    }

    /**
     * Posts one multipart request off the UI thread and hands the reply stream back on it. params
     * must hold, in this order, the request code as Integer, the URL as String and the
     * MultipartParams. The two sequence snapshots are taken when the task is constructed, which is
     * why every caller bumps its counter before creating the task.
     */
    private class HttpThread extends AsyncTask<Object, Void, InputStream> {
        int mAtRequestCode;
        /**
         * Field initialisers run in the constructor on the caller's thread, so these hold the
         * counters as they stood just after the caller's increment.
         */
        int mAtDetailSeq = mDetailRequestSeq;
        int mAtConsentSeq = mConsentRequestSeq;
        @Override
        protected InputStream doInBackground(Object... params) {
            // params[1] and params[2] are read whether or not this check passes, so callers always
            // pass all three values.
            if(params != null && params.length > 0)
                mAtRequestCode = (Integer)params[0];
            // A null result is ignored by onPostExecute, so a failed post leaves the view
            // unchanged.
            return MultipartPost.executeMultipartPost((MultipartParams)params[2], (String)params[1]);
        }

        @Override
        protected void onPostExecute(InputStream inStream) {
            if(inStream != null) {
                // A reply to a request that a newer one has replaced is dropped.
                boolean bolStale = (mAtRequestCode == REQUEST_CODE_DATA_CONSENTFORM_STATE)
                        ? mAtConsentSeq != mConsentRequestSeq
                        : mAtDetailSeq != mDetailRequestSeq;
                if(bolStale) return;
                // Each kMenuLeft_* code forwards to the same parser with that code; any other code
                // is ignored.
                switch(mAtRequestCode) {
                    case REQUEST_CODE_DATA_CONSENTFORM_STATE:
                        setConsentFormState(inStream);
                        break;
                    case AppCommonClass.kMenuLeft_Alert:
                        setPatientDetailInfo(AppCommonClass.kMenuLeft_Alert, inStream);
                        break;
                    case AppCommonClass.kMenuLeft_Memo:
                        setPatientDetailInfo(AppCommonClass.kMenuLeft_Memo, inStream);
                        break;
                    case AppCommonClass.kMenuLeft_Family:
                        setPatientDetailInfo(AppCommonClass.kMenuLeft_Family, inStream);
                        break;
                    case AppCommonClass.kMenuLeft_MedicalAlert:
                        setPatientDetailInfo(AppCommonClass.kMenuLeft_MedicalAlert, inStream);
                        break;
                    case AppCommonClass.kMenuLeft_Insurance:
                        setPatientDetailInfo(AppCommonClass.kMenuLeft_Insurance, inStream);
                        break;
                    case AppCommonClass.kMenuLeft_Reservation:
                        setPatientDetailInfo(AppCommonClass.kMenuLeft_Reservation, inStream);
                        break;
                    case AppCommonClass.kMenuLeft_Recall:
                        setPatientDetailInfo(AppCommonClass.kMenuLeft_Recall, inStream);
                        break;
                    case AppCommonClass.kMenuLeft_Receipt:
                        setPatientDetailInfo(AppCommonClass.kMenuLeft_Receipt, inStream);
                        break;
                    case AppCommonClass.kMenuLeft_Sms:
                        setPatientDetailInfo(AppCommonClass.kMenuLeft_Sms, inStream);
                        break;
                    case AppCommonClass.kMenuLeft_Reception:
                        setPatientDetailInfo(AppCommonClass.kMenuLeft_Reception, inStream);
                        break;
                    case AppCommonClass.kMenuLeft_Introducer:
                        setPatientDetailInfo(AppCommonClass.kMenuLeft_Introducer, inStream);
                        break;
                }
            }
        }
    }

    /**
     * Resets the consent state and returns the button to the black neutral label before anything
     * else. The previous patient's result is therefore cleared while the new lookup runs. It then
     * posts tag Q4 of RxConsentForm with the patient id, and with currentDoctorID as both userid
     * and doctorid. Bumping mConsentRequestSeq first makes any older consent reply stale.
     */
    private void setConsentFormState() {
        mConsentRequestSeq++;
        mCurrentPatientConsentForm = null;
        mBolSignedConsentFrom = false;
        btn_ConsentForm.setTextColor(Color.BLACK);
        btn_ConsentForm.setText("정보동의서");

        if(patientManager == null)
            return;

        String strUrl = appCommonClass.getRealURL("RequestPage.aspx");

        MultipartParams mParam = new MultipartParams();
        try {
            mParam.addMultipartContent("request", "RxConsentForm");
            mParam.addMultipartContent("requesttype", "json");
            mParam.addMultipartContent("tag", "Q4");
            mParam.addMultipartContent("patientid", patientManager.getPatientid());
            mParam.addMultipartContent("userid", appCommonClass.currentDoctorID);
            mParam.addMultipartContent("doctorid", appCommonClass.currentDoctorID);

            // From HONEYCOMB on, AsyncTask.execute runs tasks one after another. The thread pool
            // executor lets this lookup and the detail request that follows run in parallel.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_CONSENTFORM_STATE, strUrl, mParam);
            else
                new HttpThread().execute(REQUEST_CODE_DATA_CONSENTFORM_STATE, strUrl, mParam);
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        finally {
            // Only a hint to the runtime; it runs whether or not the task was started.
            System.gc();
        }
    }

    /**
     * Parses a consent reply. If Result is true and Table has rows, the first row is stored as
     * mCurrentPatientConsentForm, the button turns blue with "(O)" and the signed flag is set. If
     * Result is true with no rows, the neutral label set when the request went out stays. If
     * Result is false, the button turns red with "(X)". Any exception, such as a missing key, is
     * swallowed, so parsing stops with whatever state had been set so far.
     */
    private void setConsentFormState(InputStream inStream) {
        mBolSignedConsentFrom = false;

        try {
            String sTemp = ConvertUtilClass.getString(inStream);

            if(sTemp == "") return;

            JSONObject jsonObject = new JSONObject(sTemp);
            boolean bolResult = jsonObject.getBoolean("Result");

            if(bolResult == true) {
                JSONArray jsonArray = jsonObject.getJSONArray("Table");
                if(jsonArray.length() > 0) {
                    // Only the first row is used; further rows are ignored.
                    JSONObject tmpObj = jsonArray.getJSONObject(0);
                    mCurrentPatientConsentForm = new ConsentForm();

                    mCurrentPatientConsentForm.setKindCode(tmpObj.getString("KindCode"));
                    mCurrentPatientConsentForm.setConsentDate(tmpObj.getString("ConSentDate"));
                    mCurrentPatientConsentForm.setSeq(tmpObj.getString("Seq"));
                    mCurrentPatientConsentForm.setCodeName(tmpObj.getString("CodeName"));
                    mCurrentPatientConsentForm.setFileName(tmpObj.getString("FileName"));

                    btn_ConsentForm.setTextColor(Color.BLUE);
                    btn_ConsentForm.setText("정보동의서(O)");
                    // The tag holds Boolean true here and false in the red branch; the neutral
                    // reset does not change it.
                    btn_ConsentForm.setTag(true);

                    mBolSignedConsentFrom = true;
                }
            }
            else if(bolResult == false) {
                btn_ConsentForm.setTextColor(Color.RED);
                btn_ConsentForm.setText("정보동의서(X)");
                btn_ConsentForm.setTag(false);
            }
        }
        catch (Exception e) {}
        finally {
            System.gc();
        }
    }

    /**
     * Blanks the whole view: the detail lists, the pane's child view, the photo and the header
     * texts. patientManager is kept, so a later setPatientView call with no new manager renders
     * the same patient again.
     */
    public void clearPatientView() {
        clearMainInfoList();

        // clearMainInfoList only detaches adapters; this also removes the list view itself from
        // the pane.
        linLayout_MainInfo.removeAllViews();

        imgView_PatientPicture.setImageBitmap(null);
        txtView_PatientChartId.setText(null);
        txtView_PatientName.setText(null);
        txtView_PatientAge.setText(null);
        txtView_PatientSex.setText(null);
        txtView_PatientSsn.setText(null);
        txtView_PatientBday.setText(null);
        txtView_PatientPhone.setText(null);
        txtView_PatientHomePhone.setText(null);
        txtView_PatientOfficePhone.setText(null);
        txtView_PatientAddress.setText(null);
        txtView_FirstVisitDate.setText(null);
        txtView_LastVisitDate.setText(null);
        txtView_SogaeType.setText(null);
        txtView_Tendency.setText(null);
        txtView_CrmGubun.setText(null);
        txtView_Counselflag.setText(null);
        txtView_DoctorName.setText(null);
        txtView_AssistName.setText(null);
        txtView_SpecialType1.setText(null);
        txtView_SpecialType2.setText(null);
        txtView_SpecialType3.setText(null);
    }

    /**
     * JSONArray 실제 데이터 요청함수
     * @param strPage - 데이터 요청 페이지
     * @param strRequest - 데이터 요청타입
     * @param strRequestType - 응답데이터 포멧(json, html 등)
     * @param strTag - 쿼리시 사용될 인자값
     * @param strData - 쿼리시 사용될 인자값
     */

    private void getDataJsonArray(String strPage, String strRequest, String strRequestType, String strTag, String strData, int iRequestCode) {
        // iRequestCode travels as the task's first parameter and selects the parser branch in
        // onPostExecute. The caller must already have bumped mDetailRequestSeq so the task records
        // the current value.
        String strUrl = appCommonClass.getRealURL(strPage);
        MultipartParams mParam = new MultipartParams();
        try {
            mParam.addMultipartContent("request", strRequest);
            mParam.addMultipartContent("requesttype", strRequestType);
            mParam.addMultipartContent("tag", strTag);
            mParam.addMultipartContent("data", strData);

            // The thread pool lets this request run beside the consent lookup instead of queuing
            // behind it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, iRequestCode, strUrl, mParam);
            else
                new HttpThread().execute(iRequestCode, strUrl, mParam);

        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the detail data before a new load. For each list view that now shows rows, the
     * adapter is cleared, dropped and detached. Then the non-empty backing lists from alertList
     * through receptionList are emptied and set to null. The list views stay attached to
     * linLayout_MainInfo; only setView or clearPatientView removes them.
     */
    private void clearMainInfoList() {
        if(alertListView != null) {
            // A list view with no child rows is skipped and keeps its adapter.
            if(alertListView.getChildCount() > 0) {
                alertRow.clear();
                alertRow = null;
                alertListView.setAdapter(null);
            }
        }

        if(memoListView != null) {
            if(memoListView.getChildCount() > 0) {
                memoRow.clear();
                memoRow = null;
                memoListView.setAdapter(null);
            }
        }

        if(familyListView != null) {
            if(familyListView.getChildCount() > 0) {
                familyRow.clear();
                familyRow = null;
                familyListView.setAdapter(null);
            }
        }

        if(medicalAlertListView != null) {
            if(medicalAlertListView.getChildCount() > 0) {
                medicalAlertRow.clear();
                medicalAlertRow = null;
                medicalAlertListView.setAdapter(null);
            }
        }

        if(insuranceListView != null) {
            if(insuranceListView.getChildCount() > 0) {
                insuranceRow.clear();
                insuranceRow = null;
                insuranceListView.setAdapter(null);
            }
        }

        if(reservationListView != null) {
            if(reservationListView.getChildCount() > 0) {
                reservationRow.clear();
                reservationRow = null;
                reservationListView.setAdapter(null);
            }
        }

        if(recallListView != null) {
            if(recallListView.getChildCount() > 0) {
                recallRow.clear();
                recallRow = null;
                recallListView.setAdapter(null);
            }
        }
        if(receiptListView != null) {
            if(receiptListView.getChildCount() > 0) {
                receiptRow.clear();
                receiptRow = null;
                receiptListView.setAdapter(null);
            }
        }

        if(smsListView != null) {
            if(smsListView.getChildCount() > 0) {
                smsRow.clear();
                smsRow = null;
                smsListView.setAdapter(null);
            }
        }

        if(receptionListView != null) {
            if(receptionListView.getChildCount() > 0) {
                receptionRow.clear();
                receptionRow = null;
                receptionListView.setAdapter(null);
            }
        }

        if(introducerListView != null) {
            if(introducerListView.getChildCount() > 0) {
                introducerRow.clear();
                introducerRow = null;
                introducerListView.setAdapter(null);
            }
        }

        if(alertList != null && alertList.size() > 0) {
            alertList.removeAll(alertList);
            alertList.clear();
            alertList = null;
        }

        if(memoList != null && memoList.size() > 0) {
            memoList.removeAll(memoList);
            memoList.clear();
            memoList = null;
        }

        if(familyList != null && familyList.size() > 0) {
            familyList.removeAll(familyList);
            familyList.clear();
            familyList = null;
        }

        if(medicalAlertList != null && medicalAlertList.size() > 0) {
            medicalAlertList.removeAll(medicalAlertList);
            medicalAlertList.clear();
            medicalAlertList = null;
        }

        if(insuranceList != null && insuranceList.size() > 0) {
            insuranceList.removeAll(insuranceList);
            insuranceList.clear();
            insuranceList = null;
        }

        if(reservationList != null && reservationList.size() > 0) {
            reservationList.removeAll(reservationList);
            reservationList.clear();
            reservationList = null;
        }

        if(recallList != null && recallList.size() > 0) {
            recallList.removeAll(recallList);
            recallList.clear();
            recallList = null;
        }

        if(receiptList != null && receiptList.size() > 0) {
            receiptList.removeAll(receiptList);
            receiptList.clear();
            receiptList = null;
        }

        if(smsList != null && smsList.size() > 0) {
            smsList.removeAll(smsList);
            smsList.clear();
            smsList = null;
        }

        if(receptionList != null && receptionList.size() > 0) {
            receptionList.removeAll(receptionList);
            receptionList.clear();
            receptionList = null;
        }
    }

    /**
     * Makes view the only child of the detail pane, sized by the given width and height. Every
     * caller here passes MATCH_PARENT for both.
     */
    private void setView(View view, int iWidth, int iHeight) {
        if(linLayout_MainInfo.getChildCount() > 0)
            linLayout_MainInfo.removeAllViews();
        linLayout_MainInfo.addView(view, new LinearLayout.LayoutParams(iWidth, iHeight));
    }

    /**
     * Adapter over the fixed menu labels; each row is a TextView with a MenuViewHolder in its tag.
     * getView draws the check mark from iFocusedMenu and stores the bound position in the holder,
     * which menuOnClickListener reads back on a tap.
     */
    public class MenuListRow extends ArrayAdapter<String> {
        int mLayoutResourceId;
        String[] mItems;
        MenuViewHolder menuViewHolder;
        LayoutInflater inflater;
        InputStream inStream;

        public MenuListRow(Context context, int layoutResourceId, String[] items) {
            super(context, layoutResourceId, items);

            mContext = context;
            appCommonClass = (AppCommonClass)mContext.getApplicationContext();

            mLayoutResourceId = layoutResourceId;
            mItems = items;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View listItemView = convertView;

            final String strItem = mItems[position];

            // Only a newly inflated row gets a holder, background and click listener. A recycled
            // convertView already carries them, so only its label, mark and position need
            // resetting below.
            if(listItemView == null) {
                menuViewHolder = new MenuViewHolder();
                inflater = (LayoutInflater)mContext.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the layout_* attributes on the XML root are not
                // applied and the list supplies default row params.
                listItemView = inflater.inflate(mLayoutResourceId, null);

                menuViewHolder.txtView_Menu = (TextView)listItemView.findViewById(R.id.TextView_Menu);

                listItemView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
                listItemView.setOnClickListener(menuOnClickListener);
                listItemView.setTag(menuViewHolder);
            }
            else {
                menuViewHolder = (MenuViewHolder)listItemView.getTag();
            }

            // Set on every bind, so a recycled row drops the mark from the position it showed
            // before.
            if(iFocusedMenu == position)
                menuViewHolder.setSelected(true);
            else
                menuViewHolder.setSelected(false);

            menuViewHolder.txtView_Menu.setText(strItem);

            // Must be rewritten on every bind, because one holder is reused across positions and
            // the click listener trusts this value.
            menuViewHolder.position = position;

            return listItemView;
        }
    }

    /**
     * Per-row menu state: the label view, the position last bound to it, and whether the check
     * drawable is showing.
     */
    public class MenuViewHolder {
        private boolean selected = false;
        TextView txtView_Menu;
        int position;

        public boolean isSelected() {
            return selected;
        }

        /**
         * Shows or removes the blue check as the label's right compound drawable and records the
         * flag. txtView_Menu must already be set, which getView does right after creating the
         * holder.
         */
        public void setSelected(boolean selected) {
            if(selected) {
                Log.d("TESTING", "setSelected(true)");
                txtView_Menu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.normal_checkblue, 0);
            }
            else {
                Log.d("TESTING", "setSelected(false)");
                txtView_Menu.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            this.selected = selected;
        }
    }

    /**
     * Returns the current PatientManager through its Patient type; null until setPatientManager
     * runs.
     */
    public Patient getPatientManager(){
        return patientManager;
    }
    /**
     * Stores the patient only; nothing is redrawn or requested until setPatientView runs. With
     * null stored, setPatientView clears the detail lists and returns.
     */
    public void setPatientManager(PatientManager patientManager){
        this.patientManager = patientManager;
    }
}
