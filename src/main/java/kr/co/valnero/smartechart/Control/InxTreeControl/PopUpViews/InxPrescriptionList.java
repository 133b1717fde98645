/*
 * Runs a dialog-styled screen that lists the prescription lines for one patient and treatment
 * date, loads bundle items into the list, edits dose, count and days per row or for all rows at
 * once, and saves or deletes lines through multipart posts to RequestPage.aspx. onCreate reads the
 * visit context from the launching Intent and starts two fetches: pay-division codes and bundles
 * with saved prescriptions. HttpThread routes each reply by request code to a parser that fills
 * prescriptionList and rebinds the PrescriptionRow adapter. Saves and deletes go through
 * DataSaveThread, which shows the shared progress dialog and, after a save, sets the activity
 * result and finishes. prescriptionList is the shared state that the adapter, every +/- listener,
 * the pay-division choice and the save serializer all read or change in place.
 */
package kr.co.valnero.smartechart.Control.InxTreeControl.PopUpViews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.InxEtcCode;
import kr.co.valnero.smartechart.Common.Info.Prescription;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.InxEtcCodeSelectedInterface;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.InxQuickActionDialogInterface;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.PrescriptionSavedInterface;
import kr.co.valnero.smartechart.Control.PopoverDialog.QuickAction;
import kr.co.valnero.smartechart.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the two callback interfaces so the code-list popup can dismiss itself through
 * dialogDismiss and report a chosen pay division through didSelectedInxEtcCode.
 */
public class InxPrescriptionList extends Activity implements InxQuickActionDialogInterface, InxEtcCodeSelectedInterface {
    Context mContext;
    View viewPrescription;
    AppCommonClass appCommonClass;
    /**
     * Rebuilt on every setPrescriptionList call and set to null by clearList; while it exists it
     * wraps the same ArrayList object held in prescriptionList.
     */
    PrescriptionRow prescriptionRow;
    PrescriptionSavedInterface prescriptionSavedInterface;
    /**
     * Set by the long-click handler so the confirm dialog's "yes" button can still reach the
     * chosen row after the handler returns; the loop variables of the same name in other methods
     * shadow it.
     */
    Prescription prescription;
    /**
     * Rows shown in the list view. setBundleAndPres may swap in a new ArrayList, so after such a
     * swap the adapter must be rebuilt through setPrescriptionList, because notifying the old
     * adapter would still show the old list.
     */
    ArrayList<Prescription> prescriptionList;

    /**
     * Receives the dynamically built bundle buttons, seven per TableRow.
     */
    TableLayout linLayout_Bundle;
    ListView lstView_Prescription;
    Button btn_Save;
    Button btn_Close;
    Button btn_Delete;
    EditText edtText_Treatate;
    /**
     * Holds the saved sequence number from the server. A non-empty value means a saved
     * prescription exists: it blocks loading a bundle in setPrescription, decides whether delete
     * clears the list first, and is posted as Seq.
     */
    EditText edtText_Seq;

    Button btn_MediPayDiv;
    ImageButton imgButton_ODecrease;
    ImageButton imgButton_OIncrease;
    ImageButton imgButton_CDecrease;
    ImageButton imgButton_CIncrease;
    ImageButton imgButton_DDecrease;
    ImageButton imgButton_DIncrease;
    /**
     * The three header text views are the base values for the "apply to all rows" +/- buttons;
     * onCreate starts them at 1.00, 1 and 1.
     */
    TextView txtView_OneTimeMediDose;
    TextView txtView_Count;
    TextView txtView_Days;

    /**
     * Visit context copied from the Intent extras in onCreate; each is null when the extra is
     * missing.
     */
    String mDCode;
    String mPatientID;
    /**
     * Reset to "N" at the start of setBundleAndPres and set to "Y" there when any loaded row
     * carries DurYn "Y".
     */
    String mDurYn = "N";
    String mTreatDoctorId;
    String mUnionType;
    String mTreatDiv;
    String mTreatDate;
    String mPresGroupId;
    String mDutyInjuryDiv;

    /**
     * One progress dialog shared by both task classes: DataSaveThread creates it only when the
     * field is null and nulls it after dismissing, while HttpThread only dismisses it.
     */
    private ProgressDialog prsSaveDialog;
    /**
     * Kept so the close button can return the same Intent, with extras added, as the activity
     * result.
     */
    private Intent intentRecieved;

    InxQuickActionDialogInterface quickActionDialogInterface;
    LayoutInflater inflater;
    private QuickAction qa;
    /**
     * Pay-division codes from setPresEtcCodeData; stays null when the server returns no rows,
     * which turns the pay-division button into a no-op.
     */
    private ArrayList<InxEtcCode> mediPayDivList;

    /**
     * Request codes travel as the first task argument and are switched on in onPostExecute; 101,
     * 104 and 105 go through DataSaveThread, 100, 102 and 103 through HttpThread.
     */
    private final int REQUEST_CODE_DATA_PRESLIST = 100;
    private final int REQUEST_PRESBUNDLE_INSERT_DATA = 101;
    private final int REQUEST_CODE_DATA_PRESETCODELIST = 102;
    private final int REQUEST_CODE_DATA_BUNDLEANDPRES = 103;
    private final int REQUEST_PRESCRIPTION_DELETE_DATA = 104;
    private final int REQUEST_PRESCRIPTION_DELETEALL_DATA = 105;

    /**
     * Becomes true when setBundleAndPres finds a saved sequence; the close button uses it to
     * decide whether to ask the caller to refresh.
     */
    boolean mUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Depends on the manifest declaring AppCommonClass as the Application class; it supplies
        // the server URL, doctor ID and clinic values posted by every request.
        appCommonClass = (AppCommonClass) getApplicationContext();
        mContext = this;
        setContentView(R.layout.ct_inxprescriptionlist);

        // mUnionType and mDutyInjuryDiv must be present, because the close button and
        // DataSaveThread call compareTo and equals on them directly.
        intentRecieved = getIntent();
        mDCode = intentRecieved.getStringExtra("dCode");
        mPatientID = intentRecieved.getStringExtra("patientid");
        mTreatDoctorId = intentRecieved.getStringExtra("TreatDoctorId");
        mUnionType = intentRecieved.getStringExtra("UnionType");
        mTreatDiv = intentRecieved.getStringExtra("TreatDiv");
        mTreatDate = intentRecieved.getStringExtra("TreatDate");
        mPresGroupId = intentRecieved.getStringExtra("PresGroupId");
        mDutyInjuryDiv = intentRecieved.getStringExtra("DutyInjuryDiv");

        linLayout_Bundle = (TableLayout) findViewById(R.id.LinearLayout_Bundle);
        lstView_Prescription = (ListView) findViewById(R.id.ListView_Prescription);
        btn_Save = (Button) findViewById(R.id.Button_Save);
        btn_Close = (Button) findViewById(R.id.Button_Close);
        btn_Delete = (Button) findViewById(R.id.Button_Delete);
        edtText_Treatate = (EditText) findViewById(R.id.EditText_TreatDate);
        edtText_Seq = (EditText) findViewById(R.id.EditText_Seq);

        btn_MediPayDiv = (Button) findViewById(R.id.Button_MediPayDiv);
        imgButton_ODecrease = (ImageButton) findViewById(R.id.ImageButton_ODecrease);
        imgButton_OIncrease = (ImageButton) findViewById(R.id.ImageButton_OIncrease);
        imgButton_CDecrease = (ImageButton) findViewById(R.id.ImageButton_CDecrease);
        imgButton_CIncrease = (ImageButton) findViewById(R.id.ImageButton_CIncrease);
        imgButton_DDecrease = (ImageButton) findViewById(R.id.ImageButton_DDecrease);
        imgButton_DIncrease = (ImageButton) findViewById(R.id.ImageButton_DIncrease);

        txtView_OneTimeMediDose = (TextView) findViewById(R.id.TextView_OneTimeMediDose);
        txtView_Count = (TextView) findViewById(R.id.TextView_Count);
        txtView_Days = (TextView) findViewById(R.id.TextView_Days);

        // The six header buttons share two listeners that branch on the view id, one for decrease
        // and one for increase.
        btn_MediPayDiv.setOnClickListener(mediPayDivClickListener);
        imgButton_ODecrease.setOnClickListener(viewOnListDClickListener);
        imgButton_OIncrease.setOnClickListener(viewOnListIClickListener);
        imgButton_CDecrease.setOnClickListener(viewOnListDClickListener);
        imgButton_CIncrease.setOnClickListener(viewOnListIClickListener);
        imgButton_DDecrease.setOnClickListener(viewOnListDClickListener);
        imgButton_DIncrease.setOnClickListener(viewOnListIClickListener);

        btn_Save.setOnClickListener(saveOnClilckListener);
        btn_Close.setOnClickListener(closeOnClilckListener);
        btn_Delete.setOnClickListener(deleteOnClilckListener);

        edtText_Treatate.setText(mTreatDate);
        // These strings are parsed back with Double.valueOf and Integer.valueOf by the header
        // listeners, so they must stay numeric.
        txtView_OneTimeMediDose.setText("1.00");
        txtView_Count.setText("1");
        txtView_Days.setText("1");

        // Created before the fetches start so that setBundleAndPres and the button listeners
        // always find a non-null list.
        prescriptionList = new ArrayList<Prescription>();

        // Both requests run at the same time, and their replies may arrive in either order; a
        // pay-division tap before the code list arrives does nothing because of the null check in
        // mediPayDivClickListener.
        getPresEtcCodeList();
        getBundlePresList();

        // Keeps the soft keyboard hidden when the dialog opens, even though it contains EditText
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
        theme.applyStyle(android.R.style.Theme_Dialog, true);
    }

    /**
     * Posts tag "PE" with no visit data; the reply, request code 102, is parsed by
     * setPresEtcCodeData.
     */
    private void getPresEtcCodeList() {
        String RequestPageUrl = appCommonClass.getRealURL("RequestPage.aspx");

        MultipartParams params;
        params = new MultipartParams();
        try {
            params.addMultipartContent("request", "InxTreeControl");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "PE");

            // From Honeycomb on, execute() runs tasks one after another, so the thread pool
            // executor lets this fetch run alongside the bundle fetch; older versions already run
            // tasks in parallel with execute().
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_PRESETCODELIST, RequestPageUrl, params);
            } else {
                new HttpThread().execute(REQUEST_CODE_DATA_PRESETCODELIST, RequestPageUrl, params);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts tag "PB" with the doctor, patient and treatment date; the reply, request code 103,
     * goes to setBundleAndPres, which builds the bundle buttons and loads the saved rows.
     */
    private void getBundlePresList() {
        String RequestPageUrl = appCommonClass.getRealURL("RequestPage.aspx");

        MultipartParams params;
        params = new MultipartParams();
        try {
            params.addMultipartContent("request", "InxTreeControl");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "PB");
            params.addMultipartContent("TreatDoctorId", mTreatDoctorId);
            params.addMultipartContent("id", mPatientID);
            params.addMultipartContent("treatdate", mTreatDate);

            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_BUNDLEANDPRES, RequestPageUrl, params);
            } else {
                new HttpThread().execute(REQUEST_CODE_DATA_BUNDLEANDPRES, RequestPageUrl, params);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the items of group mPresGroupId unless a saved sequence exists and a group id is set.
     * Example: opened with PresGroupId "12" while the server returned Seq "3", it only shows the
     * warning; with no saved Seq it posts tag "PQ" for group 12, and setPrescriptionData appends
     * the result. Called at the end of setBundleAndPres and by every bundle button.
     */
    private void setPrescription() {
        if(!edtText_Seq.getText().toString().equals("") && mPresGroupId != null && mPresGroupId != "") {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("입력 경고");
            builder.setMessage("이미 처벙한 내역이 존재 합니다.");
            // The empty handler is enough, because AlertDialog closes itself when one of its
            // buttons is pressed.
            builder.setPositiveButton("확인",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } else {
            String RequestPageUrl = appCommonClass.getRealURL("RequestPage.aspx");

            MultipartParams params;
            params = new MultipartParams();
            try {
                params.addMultipartContent("request", "InxTreeControl");
                params.addMultipartContent("requesttype", "json");
                params.addMultipartContent("tag", "PQ");
                params.addMultipartContent("groupid", mPresGroupId);

                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_PRESLIST, RequestPageUrl, params);
                } else {
                    new HttpThread().execute(REQUEST_CODE_DATA_PRESLIST, RequestPageUrl, params);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects a JSON object whose "Table" array holds Code and CodeName pairs. Each becomes an
     * InxEtcCode tagged "M", which is the only tag didSelectedInxEtcCode acts on. An empty array
     * leaves mediPayDivList as it was, and parse or read errors are only logged.
     */
    private void setPresEtcCodeData(InputStream response) {
        try
        {
            JSONArray mediPayDivJson;
            JSONObject json = new JSONObject(ConvertUtilClass.getString(response));
            mediPayDivJson = json.getJSONArray("Table");
            int nMediPayDivJSONRows = mediPayDivJson.length();
            if(nMediPayDivJSONRows > 0) {
                JSONObject mediPayDivItem;
                InxEtcCode inxEtcCode;
                mediPayDivList = new ArrayList<InxEtcCode>();
                for(int i = 0; i < nMediPayDivJSONRows;i++) {
                    mediPayDivItem = mediPayDivJson.getJSONObject(i);
                    inxEtcCode = new InxEtcCode();
                    inxEtcCode.setCode(mediPayDivItem.getString("Code"));
                    inxEtcCode.setCodeName(mediPayDivItem.getString("CodeName"));
                    inxEtcCode.setGubun("M");

                    mediPayDivList.add(inxEtcCode);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads three arrays from one reply: "Table" for bundle buttons, "Table2" for saved
     * prescription rows and "Table3" for the saved sequence. getJSONArray throws when an array is
     * absent, and the catch then skips every later step, including the setPrescription call.
     */
    private void setBundleAndPres(InputStream response) {
        mDurYn = "N";

        try
        {
            JSONArray bundleJson;
            JSONObject bundleItem;
            JSONObject json = new JSONObject(ConvertUtilClass.getString(response));
            bundleJson = json.getJSONArray("Table");
            int nBundleJSONRows = bundleJson.length();
            TableRow aRow = null;
            if(nBundleJSONRows > 0) {
                Button[] btn_Bundle = new Button[nBundleJSONRows];
                float dpWidth;
                float dpHeight;
                // Converts the 110 by 30 dp button size to pixels; at density 2.0 each button is
                // 220 by 60 px.
                float scale = getResources().getDisplayMetrics().density;
                int rowCount = 0;

                // bundle buttons are laid out seven to a table row
                for(int i = 0; i < nBundleJSONRows;i++) {
                    bundleItem = bundleJson.getJSONObject(i);
                    // A new row starts at the first button and after every seventh. Example with 9
                    // bundles: buttons 0 to 6 fill the first row, which is attached when rowCount
                    // reaches 7; i=7 opens a second row that ends with rowCount 2 and is attached
                    // after the loop. With exactly 7 the row is attached inside the loop, and the
                    // check after the loop skips a second add.
                    if(rowCount == 0 ||  rowCount == 7) {
                        aRow = new TableRow(this);
                        rowCount = 0;
                    }
                    btn_Bundle[i] = new Button(this);
                    btn_Bundle[i].setText(bundleItem.getString("GroupName"));

                    dpWidth = 110 * scale;
                    dpHeight = 30 * scale;

                    btn_Bundle[i].setWidth((int) dpWidth);
                    btn_Bundle[i].setHeight((int) dpHeight);
                    btn_Bundle[i].setTextSize(13);
                    btn_Bundle[i].setSingleLine();

                    // The GroupID becomes the view id so bundleClickListener can read it back with
                    // getId. It must parse as an int, and a NumberFormatException is not one of
                    // the exceptions caught here.
                    btn_Bundle[i].setId(Integer.valueOf(bundleItem.getString("GroupID")));
                    btn_Bundle[i].setOnClickListener(bundleClickListener);

                    aRow.addView(btn_Bundle[i]);
                    rowCount++;
                    if(rowCount == 7) {
                        linLayout_Bundle.addView(aRow);
                    }
                }

                if(rowCount != 7) {
                    linLayout_Bundle.addView(aRow);
                }
            }

            JSONArray presJson = json.getJSONArray("Table2");
            int nPresRows = presJson.length();
            if(nPresRows > 0) {
                JSONObject presItem;
                Prescription prescription;

                // Replaces the list object rather than only clearing it, so the adapter keeps the
                // old list until setPrescriptionList builds a new one at the end of this method.
                if(prescriptionList.size() > 0) {
                    prescriptionList.removeAll(prescriptionList);
                    prescriptionList.clear();
                    prescriptionList = null;
                    prescriptionList = new ArrayList<Prescription>();
                }

                for(int i = 0; i < nPresRows;i++) {
                    presItem = presJson.getJSONObject(i);
                    prescription = new Prescription();
                    // AUD "" marks rows already saved on the server; setPrescriptionData uses "A"
                    // for newly loaded rows, and the long-click handler uses "D" for a row chosen
                    // for deletion.
                    prescription.setAUD("");
                    prescription.setPresId(presItem.getString("PresID"));
                    prescription.setCode(presItem.getString("Code"));
                    prescription.setCount(presItem.getString("Count"));
                    prescription.setDays(presItem.getString("Days"));
                    prescription.setGroupID(presItem.getString("GroupID"));
                    prescription.setHoardDiv(presItem.getString("HoardDiv"));
                    prescription.setMajorComponent(presItem.getString("MajorComponent"));
                    prescription.setMediPayDiv(presItem.getString("MediPayDiv"));
                    prescription.setMediPayDivNm(presItem.getString("MediPayDivNm"));
                    prescription.setName(presItem.getString("Name"));
                    prescription.setOneTimeMediDose(presItem.getString("OneTimeMediDose"));
                    prescription.setPCode(presItem.getString("PCode"));
                    prescription.setUsage(presItem.getString("Usage"));
                    prescription.setDurYn(presItem.getString("DurYn"));
                    if(prescription.getDurYn().equals("Y")) { mDurYn = "Y"; }

                    prescriptionList.add(prescription);
                }
            }

            // Only the first "Table3" row is read; its Seq fills the sequence box and marks this
            // visit as an update for the close button.
            JSONArray seqJson = json.getJSONArray("Table3");
            int nSeqRows = seqJson.length();
            if(nSeqRows > 0) {
                JSONObject presItem;
                presItem = seqJson.getJSONObject(0);

                edtText_Seq.setText(presItem.getString("Seq"));
                mUpdate = true;
            }

            // Rebinding is skipped when no saved rows came back, leaving the list view empty.
            if(prescriptionList.size() > 0) {
                setPrescriptionList();
            }

            // Runs after the sequence box has been filled, so a visit that already has a saved
            // sequence and a group id gets the warning instead of a second load of the group.
            setPrescription();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the group's items to the current rows instead of replacing them, so picking two
     * bundles shows both, and picking the same bundle twice adds its items twice. New rows get AUD
     * "A", the current mPresGroupId, DurYn "N" and empty PCode and HoardDiv.
     */
    private void setPrescriptionData(InputStream response) {
        if(prescriptionList == null) {
            prescriptionList = new ArrayList<Prescription>();
        }

        try
        {
            JSONArray prescriptionJson;
            JSONObject json = new JSONObject(ConvertUtilClass.getString(response));
            prescriptionJson = json.getJSONArray("Table");
            int nPrescriptionRows = prescriptionJson.length();
            JSONObject prescriptionItem;
            Prescription prescription;

            if(nPrescriptionRows > 0) {
                for(int i = 0; i < nPrescriptionRows;i++) {
                    prescriptionItem = prescriptionJson.getJSONObject(i);
                    prescription = new Prescription();
                    prescription.setAUD("A");
                    prescription.setCode(prescriptionItem.getString("Code"));
                    prescription.setCount(prescriptionItem.getString("Count"));
                    prescription.setDays(prescriptionItem.getString("Days"));
                    prescription.setMajorComponent(prescriptionItem.getString("MajorComponent"));
                    prescription.setMediPayDiv(prescriptionItem.getString("MediPayDiv"));
                    prescription.setMediPayDivNm(prescriptionItem.getString("MediPayDivNm"));
                    prescription.setName(prescriptionItem.getString("Name"));
                    prescription.setOneTimeMediDose(prescriptionItem.getString("OneTimeMediDose"));
                    prescription.setPCode("");
                    prescription.setUsage(prescriptionItem.getString("Usage"));
                    prescription.setHoardDiv("");
                    prescription.setGroupID(mPresGroupId);
                    prescription.setDurYn("N");

                    prescriptionList.add(prescription);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, so the list view is rebuilt from whatever rows the list
        // already holds.
        setPrescriptionList();
    }

    private void setPrescriptionList() {
        // mContext is set in onCreate before any fetch starts, so this check only fails if it is
        // cleared somewhere else.
        if(mContext != null) {
            prescriptionRow = new PrescriptionRow(this.mContext, R.layout.ct_inxprescriptionrow, prescriptionList);
            lstView_Prescription.setAdapter(prescriptionRow);
        }
    }

    /**
     * View holder for one row. It is stored as the tag of the row view and of its six +/- buttons,
     * which is how the row button listeners find the Prescription to change.
     */
    public class PrescriptionHolder
    {
        LinearLayout linLayout_Row;
        private Prescription prescription;
        TextView txtView_MediPayDiv;
        TextView txtView_Code;
        TextView txtView_Name;
        TextView txtView_MajorComponent;
        TextView txtView_OneTimeMediDose;
        TextView txtView_Count;
        TextView txtView_Days;

        ImageButton imgButton_ODecrease;
        ImageButton imgButton_OIncrease;
        ImageButton imgButton_CDecrease;
        ImageButton imgButton_CIncrease;
        ImageButton imgButton_DDecrease;
        ImageButton imgButton_DIncrease;

        public Prescription getPrescription() {
            return prescription;
        }
        public void setPrescription(Prescription prescription) {
            this.prescription = prescription;
        }
    }

    /**
     * ArrayAdapter over the caller's list object, with mItems pointing at the same object, so
     * changing prescriptionList in place shows up after notifyDataSetChanged or invalidateViews.
     */
    public class PrescriptionRow extends ArrayAdapter<Prescription> {
        LayoutInflater inflater;
        Integer mLayoutResourceId;
        /**
         * One field overwritten on every getView call; the state of each row lives in the view
         * tags, not here.
         */
        PrescriptionHolder prescriptionHolder;
        ArrayList<Prescription> mItems;
        InputStream inStream;

        public PrescriptionRow(Context context, int layoutResourceId, ArrayList<Prescription> items) {
            super(context, layoutResourceId, items);
            // PrescriptionRow declares no mContext or appCommonClass of its own, so these
            // assignments write the enclosing activity's fields.
            mContext = context;
            appCommonClass = (AppCommonClass) mContext.getApplicationContext();
            mLayoutResourceId = layoutResourceId;
            mItems = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Prescription _prescription = mItems.get(position);
            if (convertView == null) {
                prescriptionHolder = new PrescriptionHolder();

                inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(mLayoutResourceId, null);
                // Overwritten at the end of getView as well, which is the assignment that keeps
                // recycled rows correct.
                prescriptionHolder.setPrescription(_prescription);

                prescriptionHolder.linLayout_Row = (LinearLayout) convertView.findViewById(R.id.LinearLayout_Row);
                prescriptionHolder.txtView_MediPayDiv = (TextView) convertView.findViewById(R.id.TextView_MedipayDiv);
                prescriptionHolder.txtView_Code = (TextView) convertView.findViewById(R.id.TextView_Code);
                prescriptionHolder.txtView_Name = (TextView) convertView.findViewById(R.id.TextView_Name);
                prescriptionHolder.txtView_MajorComponent = (TextView) convertView.findViewById(R.id.TextView_MajorComponent);
                prescriptionHolder.txtView_OneTimeMediDose = (TextView) convertView.findViewById(R.id.TextView_OneTimeMediDose);
                prescriptionHolder.txtView_Count = (TextView) convertView.findViewById(R.id.TextView_Count);
                prescriptionHolder.txtView_Days = (TextView) convertView.findViewById(R.id.TextView_Days);
                prescriptionHolder.imgButton_ODecrease = (ImageButton) convertView.findViewById(R.id.ImageButton_ODecrease);
                prescriptionHolder.imgButton_OIncrease = (ImageButton) convertView.findViewById(R.id.ImageButton_OIncrease);
                prescriptionHolder.imgButton_CDecrease = (ImageButton) convertView.findViewById(R.id.ImageButton_CDecrease);
                prescriptionHolder.imgButton_CIncrease = (ImageButton) convertView.findViewById(R.id.ImageButton_CIncrease);
                prescriptionHolder.imgButton_DDecrease = (ImageButton) convertView.findViewById(R.id.ImageButton_DDecrease);
                prescriptionHolder.imgButton_DIncrease = (ImageButton) convertView.findViewById(R.id.ImageButton_DIncrease);

                prescriptionHolder.imgButton_ODecrease.setOnClickListener(viewOnDClickListener);
                prescriptionHolder.imgButton_OIncrease.setOnClickListener(viewOnIClickListener);
                prescriptionHolder.imgButton_CDecrease.setOnClickListener(viewOnDClickListener);
                prescriptionHolder.imgButton_CIncrease.setOnClickListener(viewOnIClickListener);
                prescriptionHolder.imgButton_DDecrease.setOnClickListener(viewOnDClickListener);
                prescriptionHolder.imgButton_DIncrease.setOnClickListener(viewOnIClickListener);
                // The long-click listener reads a PrescriptionHolder from the tag of the view it
                // is attached to, and it does nothing when that tag is missing.
                prescriptionHolder.linLayout_Row.setOnLongClickListener(viewOnLongClickListener);

                convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
                convertView.setTag(prescriptionHolder);
            } else {
                prescriptionHolder = (PrescriptionHolder) convertView.getTag();
            }

            prescriptionHolder.txtView_MediPayDiv.setText(_prescription.getMediPayDivNm());
            prescriptionHolder.txtView_Code.setText(_prescription.getCode());
            prescriptionHolder.txtView_Name.setText(_prescription.getName());
            prescriptionHolder.txtView_MajorComponent.setText(_prescription.getMajorComponent());
            prescriptionHolder.txtView_OneTimeMediDose.setText(_prescription.getOneTimeMediDose());
            prescriptionHolder.txtView_Count.setText(_prescription.getCount());
            prescriptionHolder.txtView_Days.setText(_prescription.getDays());
            prescriptionHolder.prescription = _prescription;

            // Tagging the buttons on every bind, not only at inflation, keeps a recycled row's
            // buttons pointing at the holder of the row now shown.
            prescriptionHolder.imgButton_CDecrease.setTag(prescriptionHolder);
            prescriptionHolder.imgButton_CIncrease.setTag(prescriptionHolder);
            prescriptionHolder.imgButton_DDecrease.setTag(prescriptionHolder);
            prescriptionHolder.imgButton_DIncrease.setTag(prescriptionHolder);
            prescriptionHolder.imgButton_ODecrease.setTag(prescriptionHolder);
            prescriptionHolder.imgButton_OIncrease.setTag(prescriptionHolder);

            return convertView;
        }
    }

    /**
     * Opens a QuickAction popup anchored on the pressed button with an InxEtcCodeList of the
     * pay-division codes. The chosen code returns through didSelectedInxEtcCode, and the popup is
     * closed through dialogDismiss, which clears qa.
     */
    View.OnClickListener mediPayDivClickListener = new View.OnClickListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View view) {
            if(mediPayDivList != null && mediPayDivList.size() > 0) {
                // ArrayList.clone is shallow: the popup gets its own list object, but the
                // InxEtcCode elements are shared with mediPayDivList.
                ArrayList<InxEtcCode> qaList = (ArrayList<InxEtcCode>) mediPayDivList.clone();

                qa = new QuickAction(view);
                InxEtcCodeList etcView = new InxEtcCodeList(mContext, null, qaList);

                qa.setActionView(etcView);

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
     * A single row with DurYn "Y" blocks the save with a warning dialog and returns before
     * anything is sent; otherwise every row is serialized and posted by
     * insertPresBundleInxTreatment.
     */
    View.OnClickListener saveOnClilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            for(Prescription prescript : prescriptionList) {
                if(prescript.getDurYn().equals("Y")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(InxPrescriptionList.this);
                    builder.setTitle("삭제경고");
                    builder.setMessage("이미 출력되어 수정 할 수 없습니다.");
                    builder.setPositiveButton("확인",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();

                    return;
                }
            }
            insertPresBundleInxTreatment();
        }
    };

    /**
     * Returns the launch Intent with "saved" set to "Y" when the list view has any child views,
     * meaning at least one row is on screen.
     */
    View.OnClickListener closeOnClilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String parsSaveYn = "N";

            if(lstView_Prescription.getChildCount() > 0) { parsSaveYn = "Y"; }
            // compareTo is lexicographic, so "4" is above "3" but "10" is not. Example: mUpdate
            // true, UnionType "4" and DutyInjuryDiv "0" adds refresh "Y"; with UnionType "2" and
            // DutyInjuryDiv "0" no refresh extra is added.
            if(mUpdate && (mUnionType.compareTo("3") > 0 || !mDutyInjuryDiv.equals("0"))) { intentRecieved.putExtra("refresh", "Y"); }
            intentRecieved.putExtra("saved",parsSaveYn);
            setResult(RESULT_OK, intentRecieved);
            finish();
        }
    };

    /**
     * Does nothing on an empty list, and is blocked by any DUR row. Without a saved sequence the
     * rows are only local, so the list is cleared at once; the delete-all request is posted in
     * both cases, with Seq empty in the first.
     */
    View.OnClickListener deleteOnClilckListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(prescriptionList == null || prescriptionList.size() == 0) return;
            for(Prescription prescript : prescriptionList) {
                if(prescript.getDurYn().equals("Y")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(InxPrescriptionList.this);
                    builder.setTitle("삭제경고");
                    builder.setMessage("이미 출력되어 삭제 할 수 없습니다.");
                    builder.setPositiveButton("확인",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();

                    return;
                }
            }
            if(edtText_Seq.getText().toString().equals("")) { clearList(); }
            deletePresItemAll();
        }
    };

    View.OnClickListener bundleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The button id was set to the bundle's GroupID in setBundleAndPres.
            mPresGroupId  = String.valueOf(view.getId());
            setPrescription();
        }
    };

    /**
     * ArrayAdapter.clear empties the list it was built on, which is prescriptionList itself, so
     * the rows are removed from the model too. Setting a null adapter then blanks the view.
     * Nothing happens while the list view shows no child views.
     */
    private void clearList() {
        if(lstView_Prescription != null && lstView_Prescription.getChildCount() > 0) {
            prescriptionRow.clear();
            prescriptionRow = null;
            lstView_Prescription.setAdapter(prescriptionRow);
        }
        System.gc();
    }

    /**
     * Serializes every row as "A" plus 13 more fields, each ending in "_/". Example row 1:
     * "A_/1_/1_/C1_/1.0_/3_/5_/1_/_/_/U_/12_/N_/N_/", which holds position, pay division, code,
     * dose, count, days, position again, two empty fields, usage, group and two "N" flags.
     * TotalDays is the largest days value; Usease comes from the row that first set it.
     */
    private void insertPresBundleInxTreatment() {
        int k = 0;
        String totalDays = "0";
        String usease = "";
        int medi4 = 0;
        String presSaveData = "";

        for(Prescription prescription :prescriptionList) {
            k++;
            // Compared as doubles. Example days 3, 7, 5 gives TotalDays "7" with usage from row 1.
            // A leading "0" days value leaves the slot open, so the next row supplies both days
            // and usage.
            if(totalDays.equals("0")) {
                totalDays = prescription.getDays();
                usease = prescription.getUsage();
            } else  if(Double.valueOf(totalDays) < Double.valueOf(prescription.getDays())) {
                totalDays = prescription.getDays();
            }

            presSaveData = presSaveData + "A_/";
            presSaveData = presSaveData + String.valueOf(k) + "_/";
            presSaveData = presSaveData + prescription.getMediPayDiv() + "_/";
            presSaveData = presSaveData + prescription.getCode() + "_/";
            presSaveData = presSaveData + prescription.getOneTimeMediDose() + "_/";
            presSaveData = presSaveData + prescription.getCount() + "_/";
            presSaveData = presSaveData + prescription.getDays() + "_/";
            presSaveData = presSaveData + String.valueOf(k) + "_/";
            presSaveData = presSaveData + "_/";
            presSaveData = presSaveData + "_/";
            presSaveData = presSaveData + prescription.getUsage() + "_/";
            presSaveData = presSaveData + prescription.getGroupID() + "_/";
            presSaveData = presSaveData + "N_/";
            presSaveData = presSaveData + "N_/";

            // medi4 counts rows with pay division "4"; when every row has it, UnionType "9" is
            // posted instead of mUnionType. An empty list also matches, with 0 equal to 0.
            if(prescription.getMediPayDiv().equals("4")) { medi4++; }
        }

        String RequestPageUrl = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params;
        params = new MultipartParams();
        try {
            params.addMultipartContent("request", "InxTreeControl");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "PA");

            params.addMultipartContent("id", mPatientID);
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("TxSelectedDoctor", mTreatDoctorId);
            params.addMultipartContent("treatdate", mTreatDate);
            if(medi4 == k) {
                params.addMultipartContent("UnionType", "9");
            } else {
                params.addMultipartContent("UnionType", mUnionType);
            }
            params.addMultipartContent("TreatDiv", mTreatDiv);
            params.addMultipartContent("DutyInjuryDiv", mDutyInjuryDiv);
            params.addMultipartContent("clinicKind", appCommonClass.clinicKind);
            params.addMultipartContent("clinicNo", appCommonClass.clinicNo);

            params.addMultipartContent("TotalDays", totalDays);
            params.addMultipartContent("Usease", usease);
            params.addMultipartContent("PresSaveData", presSaveData);

            params.addMultipartContent("DCode", mDCode);
            // The sequence is posted even when empty, which happens when nothing has been saved
            // for this visit yet.
            params.addMultipartContent("Seq", edtText_Seq.getText().toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // DataSaveThread shows the progress dialog, and for this request code it sets the result
        // and finishes the activity when the reply arrives.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            new DataSaveThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_PRESBUNDLE_INSERT_DATA, RequestPageUrl, params);
        } else {
            new DataSaveThread().execute(REQUEST_PRESBUNDLE_INSERT_DATA, RequestPageUrl, params);
        }
    }

    /**
     * Posts tag "PD" with the current sequence; DataSaveThread clears the sequence box and the
     * list only when the reply's Result is true.
     */
    private void deletePresItemAll() {
        String RequestPageUrl = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params;
        params = new MultipartParams();
        try {
            params.addMultipartContent("request", "InxTreeControl");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "PD");
            params.addMultipartContent("id", mPatientID); // 환자ID
            params.addMultipartContent("userid", appCommonClass.currentDoctorID); // 치료자ID
            params.addMultipartContent("Seq", edtText_Seq.getText().toString());
            params.addMultipartContent("treatdate", mTreatDate);
            params.addMultipartContent("UnionType", mUnionType);
            params.addMultipartContent("TreatDiv", mTreatDiv);
            params.addMultipartContent("DutyInjuryDiv", mDutyInjuryDiv);
            params.addMultipartContent("clinicKind", appCommonClass.clinicKind);
            params.addMultipartContent("clinicNo", appCommonClass.clinicNo);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            new DataSaveThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_PRESCRIPTION_DELETEALL_DATA, RequestPageUrl, params);
        } else {
            new DataSaveThread().execute(REQUEST_PRESCRIPTION_DELETEALL_DATA, RequestPageUrl, params);
        }
    }

    /**
     * Asks before deleting one row and refuses rows with DurYn "Y". "Yes" marks the row AUD "D"
     * and calls deletePresItem, which sends only marked rows. Returns false, so the long press is
     * not reported as consumed.
     */
    private View.OnLongClickListener viewOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Cleared first so a missing tag cannot leave the row from an earlier long press in
            // the field.
            prescription = null;

            PrescriptionHolder holder = (PrescriptionHolder) v.getTag();
            if(holder == null) return false;

            prescription = holder.getPrescription();
            if(!prescription.getDurYn().equals("Y")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("삭제 경고");
                builder.setMessage(prescription.getName() + " 삭제 하시겠습니까?");
                builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prescription.setAUD("D");
                        deletePresItem();
                    }
                });
                builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("삭제 경고");
                builder.setMessage("DUR 전송된 처방전은 모바일에서 삭제 할 수 없습니다.");
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
            return false;
        }
    };

    /**
     * A list with one row is deleted through the delete-all request. Otherwise each row marked "D"
     * adds "D", its 1-based position and its PresId. Example: 3 rows with row 2 marked gives
     * "D_/2_/P2_/", where P2 is that row's PresId. This uses the same tag "PA" as the save, but
     * without Seq or clinic values.
     */
    private void deletePresItem() {

        String RequestPageUrl;
        MultipartParams params;
        int k = 0;
        String totalDays = "0";
        String usase = "";
        String presDeleteData = "";

        if(prescriptionList.size() == 1) {
            deletePresItemAll();
            return;
        }

        @SuppressWarnings("unchecked")
        ArrayList<Prescription> objCloneList = new ArrayList<Prescription>();
        objCloneList.addAll(prescriptionList);

        for(Prescription prescription : objCloneList) {
            k++;
            if(totalDays.equals("0")) {
                totalDays = prescription.getDays();
                usase = prescription.getUsage();
            } else  if(Double.valueOf(totalDays) < Double.valueOf(prescription.getDays())) {
                totalDays = prescription.getDays();
            }

            if(prescription.getAUD().equals("D")) {
                presDeleteData = presDeleteData + "D_/";
                presDeleteData = presDeleteData + String.valueOf(k) + "_/";
                presDeleteData = presDeleteData + prescription.getPresId() + "_/";
            }
        }

        // Clears only the copy; the marked rows stay in prescriptionList until the reply confirms
        // the delete.
        objCloneList.clear();

        RequestPageUrl = appCommonClass.getRealURL("RequestPage.aspx");
        params = new MultipartParams();
        try {
            params.addMultipartContent("request", "InxTreeControl");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "PA");
            params.addMultipartContent("id", mPatientID);
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("TxSelectedDoctor", mTreatDoctorId);
            params.addMultipartContent("treatdate", mTreatDate);
            params.addMultipartContent("UnionType", mUnionType);
            params.addMultipartContent("TreatDiv", mTreatDiv);
            params.addMultipartContent("DutyInjuryDiv", mDutyInjuryDiv);
            params.addMultipartContent("TotalDays", totalDays);
            params.addMultipartContent("Usease", usase);
            params.addMultipartContent("PresSaveData", presDeleteData);
            params.addMultipartContent("DCode", mDCode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            new DataSaveThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_PRESCRIPTION_DELETE_DATA, RequestPageUrl, params);
        } else {
            new DataSaveThread().execute(REQUEST_PRESCRIPTION_DELETE_DATA, RequestPageUrl, params);
        }
    }

    /**
     * Header decrease: lowers the header dose by 0.5, or count or days by 1, and writes the new
     * value to every row, overwriting per-row edits. Example: dose "1.00" becomes "0.5" in the
     * header and in each row. No lower bound is applied, so count 1 becomes 0 and then -1. An
     * empty list returns before the header changes.
     */
    private View.OnClickListener viewOnListDClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(prescriptionList.size() == 0) return;
            int day = 0;
            int cnt = 0;
            double oneTime = 0;
            double range = -1;
            boolean blnOneTime = false;
            boolean blnCount = false;

            if (view.getId() == R.id.ImageButton_ODecrease) {
                range = -0.5;
                oneTime = Double.valueOf(txtView_OneTimeMediDose.getText().toString());
                // String.valueOf(double) drops the two-decimal format, so after the first press
                // the header shows values such as "0.5" instead of "1.00".
                txtView_OneTimeMediDose.setText(String.valueOf(oneTime + range));
                blnOneTime = true;
            } else if (view.getId() == R.id.ImageButton_CDecrease) {
                cnt = Integer.valueOf(txtView_Count.getText().toString());
                txtView_Count.setText(String.valueOf(cnt - 1));
                blnCount = true;
            } else if (view.getId() == R.id.ImageButton_DDecrease) {
                day = Integer.valueOf(txtView_Days.getText().toString());
                txtView_Days.setText(String.valueOf(day - 1));
            }

            for(Prescription prescript : prescriptionList) {
                if(blnOneTime) {
                    prescript.setOneTimeMediDose(String.valueOf(oneTime + range));
                } else if(blnCount) {
                    prescript.setCount(String.valueOf(cnt - 1));
                } else {
                    prescript.setDays(String.valueOf(day - 1));
                }
            }
            // Redraws the visible rows from the changed Prescription objects without rebuilding
            // the adapter.
            lstView_Prescription.invalidateViews();
        }
    };

    /**
     * Header increase: the mirror of the decrease listener, adding 0.5 to the dose or 1 to count
     * or days and copying the value to every row. range starts at 1 but is used only in the dose
     * branch, after being set to 0.5. Example: count "1" becomes "2" in the header and in each
     * row.
     */
    private View.OnClickListener viewOnListIClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(prescriptionList.size() == 0) return;
            int day = 0;
            int cnt = 0;
            double oneTime = 0;
            double range = 1;
            boolean blnOneTime = false;
            boolean blnCount = false;

            if (view.getId() == R.id.ImageButton_OIncrease) {
                range = 0.5;
                oneTime = Double.valueOf(txtView_OneTimeMediDose.getText().toString());
                txtView_OneTimeMediDose.setText(String.valueOf(oneTime + 0.5));
                blnOneTime = true;
            } else if (view.getId() == R.id.ImageButton_CIncrease) {
                cnt = Integer.valueOf(txtView_Count.getText().toString());
                txtView_Count.setText(String.valueOf(cnt + 1));
                blnCount = true;
            } else if (view.getId() == R.id.ImageButton_DIncrease) {
                day = Integer.valueOf(txtView_Days.getText().toString());
                txtView_Days.setText(String.valueOf(day + 1));
            }

            for(Prescription prescript : prescriptionList) {
                if(blnOneTime) {
                    prescript.setOneTimeMediDose(String.valueOf(oneTime + range));
                } else if(blnCount) {
                    prescript.setCount(String.valueOf(cnt + 1));
                } else {
                    prescript.setDays(String.valueOf(day + 1));
                }
            }
            lstView_Prescription.invalidateViews();
        }
    };

    /**
     * Row decrease: reads the value from the holder's Prescription, not from the text view, lowers
     * dose by 0.5 or count or days by 1, and updates the model and the row text directly. Count
     * and days must be integer strings, because Integer.valueOf throws on a value such as "1.0".
     */
    private View.OnClickListener viewOnDClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PrescriptionHolder holder = (PrescriptionHolder)view.getTag();
            if(holder == null) return;

            int day = 0;
            int cnt = 0;
            double oneTime = 0;
            if (view.getId() == R.id.ImageButton_ODecrease) {
                oneTime = Double.valueOf(holder.prescription.getOneTimeMediDose());
            } else if (view.getId() == R.id.ImageButton_CDecrease) {
                cnt = Integer.valueOf(holder.prescription.getCount());
            } else if (view.getId() == R.id.ImageButton_DDecrease) {
                day = Integer.valueOf(holder.prescription.getDays());
            }

            if (view.getId() == R.id.ImageButton_ODecrease) {
                oneTime = oneTime - 0.5;
                holder.prescription.setOneTimeMediDose(String.valueOf(oneTime));
                holder.txtView_OneTimeMediDose.setText(String.valueOf(oneTime));
            } else if (view.getId() == R.id.ImageButton_CDecrease) {
                holder.prescription.setCount(String.valueOf(cnt - 1));
                holder.txtView_Count.setText(String.valueOf(cnt - 1));
            } else if (view.getId() == R.id.ImageButton_DDecrease) {
                holder.prescription.setDays(String.valueOf(day - 1));
                holder.txtView_Days.setText(String.valueOf(day - 1));
            }
        }
    };

    /**
     * Row increase: same as the row decrease with the signs reversed; only this row's Prescription
     * and text view change. Example: days "5" becomes "6" in both the model and the row.
     */
    private View.OnClickListener viewOnIClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PrescriptionHolder holder = (PrescriptionHolder)view.getTag();
            if(holder == null) return;

            int day = 0;
            int cnt = 0;
            double oneTime = 0;
            if (view.getId() == R.id.ImageButton_OIncrease) {
                oneTime = Double.valueOf(holder.prescription.getOneTimeMediDose());
            } else if (view.getId() == R.id.ImageButton_CIncrease) {
                cnt = Integer.valueOf(holder.prescription.getCount());
            } else if (view.getId() == R.id.ImageButton_DIncrease) {
                day = Integer.valueOf(holder.prescription.getDays());
            }

            if (view.getId() == R.id.ImageButton_OIncrease) {
                oneTime = oneTime + 0.5;
                holder.prescription.setOneTimeMediDose(String.valueOf(oneTime));
                holder.txtView_OneTimeMediDose.setText(String.valueOf(oneTime));
            } else if (view.getId() == R.id.ImageButton_CIncrease) {
                holder.prescription.setCount(String.valueOf(cnt + 1));
                holder.txtView_Count.setText(String.valueOf(cnt + 1));
            } else if (view.getId() == R.id.ImageButton_DIncrease) {
                holder.prescription.setDays(String.valueOf(day + 1));
                holder.txtView_Days.setText(String.valueOf(day + 1));
            }
        }
    };

    /**
     * Called from the code-list popup when it should close; dismissing and clearing qa makes the
     * next pay-division tap build a new popup.
     */
    @Override
    public void dialogDismiss() {
        if(qa != null) {
            qa.dismiss();
            qa = null;

            System.gc();
        }
    }

    @Override
    public void didSelectedInxEtcCode(InxEtcCode inxEtcCode) {
        // A blank name becomes a single space, so the button label and the row text are never set
        // to an empty string.
        String codeName = inxEtcCode.getCodeName().trim();

        if(codeName.equals("") || codeName == null) {
            codeName = " ";
        }

        // Only codes tagged "M" in setPresEtcCodeData are applied. The chosen pay division is
        // written to every row, not only to the selected one, and the button shows the name.
        if(inxEtcCode.getGubun().equals("M")) {
            for(Prescription prescription : prescriptionList) {
                prescription.setMediPayDiv(inxEtcCode.getCode());
                prescription.setMediPayDivNm(codeName);
            }
            btn_MediPayDiv.setText(codeName);
            lstView_Prescription.invalidateViews();
        }
    }

    /**
     * Read-only fetch task. The arguments are always request code, URL and MultipartParams in that
     * order. Each request uses a new task instance, so mAtRequestCode belongs to that request
     * alone.
     */
    @SuppressWarnings("unused")
    private class HttpThread extends AsyncTask<Object, Void, InputStream> {
        @Override
        protected InputStream doInBackground(Object... params) {
            if (params != null && params.length > 0) {
                mAtRequestCode = (Integer) params[0];
            }
            return MultipartPost.executeMultipartPost((MultipartParams) params[2], (String) params[1]);
        }

        @Override
        protected void onPostExecute(InputStream response) {
            // Fetches never create the progress dialog; this dismisses one left by a save that is
            // still showing.
            if (prsSaveDialog != null) {
                prsSaveDialog.dismiss();
            }
            // A null response or an unknown request code is ignored, leaving the screen as it was.
            if (response != null) {
                switch (mAtRequestCode) {
                    case REQUEST_CODE_DATA_PRESETCODELIST :
                        setPresEtcCodeData(response);
                        break;
                    case REQUEST_CODE_DATA_BUNDLEANDPRES :
                        setBundleAndPres(response);
                        break;
                    case REQUEST_CODE_DATA_PRESLIST :
                        setPrescriptionData(response);
                        break;
                }
            }
        }

        int mAtRequestCode;
        String mTag;
    }

    /**
     * Write task for save, single delete and delete-all. onPreExecute shows the progress dialog
     * and onPostExecute applies the reply by request code. Only the save branch finishes the
     * activity.
     */
    @SuppressWarnings("unused")
    private class DataSaveThread extends AsyncTask<Object, Void, InputStream> {
        @Override
        protected InputStream doInBackground(Object... params) {
            if(params != null && params.length > 0) {
                mAtRequestCode = (Integer) params[0];
            }
            return MultipartPost.executeMultipartPost((MultipartParams) params[2], (String) params[1]);
        }

        @Override
        protected void onPostExecute(InputStream response) {
            if(prsSaveDialog != null) {
                prsSaveDialog.dismiss();
                prsSaveDialog = null;
            }

            if(mAtRequestCode == REQUEST_PRESCRIPTION_DELETE_DATA) {
                try
                {
                    JSONObject json = new JSONObject(ConvertUtilClass.getString(response));
                    Boolean bResult = json.getBoolean("Result");

                    if(bResult) {
                        // Walks backwards so that removing an item does not shift the indices
                        // still to be checked.
                        for(int i = prescriptionList.size() - 1; i >= 0; i--) {
                            if(prescriptionList.get(i).getAUD().equals("D")) {
                                prescriptionList.remove(i);
                            }
                        }
                        if(prescriptionRow != null) {
                            prescriptionRow.notifyDataSetChanged();
                        }
                        lstView_Prescription.invalidateViews();
                        // Once the last row is deleted there is nothing saved, so the sequence box
                        // is cleared, which later lets bundles be loaded again.
                        if(prescriptionList.size() == 0) {
                            edtText_Seq.setText("");
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                // Runs whether or not the delete succeeded, so rows still marked after a failed
                // reply are unmarked and are not sent again with the next single delete.
                for(Prescription prescript : prescriptionList) {
                    if(prescript.getAUD().equals("D")) {
                        prescript.setAUD("");
                    }
                }
            } else if(mAtRequestCode == REQUEST_PRESCRIPTION_DELETEALL_DATA) {
                try
                {
                    JSONObject json = new JSONObject(ConvertUtilClass.getString(response));
                    Boolean bResult = json.getBoolean("Result");

                    if(bResult) {
                        edtText_Seq.setText("");
                        // clearList empties prescriptionList through the adapter and detaches the
                        // adapter.
                        clearList();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Lexicographic test: UnionType "3" or lower with DutyInjuryDiv "0" returns saved
                // "Y" without reading the reply. Any other case needs Result true and a non-empty
                // "Table2"; its first row is returned as the JSON string "resultPrice".
                if(mUnionType.compareTo("3") <= 0 && mDutyInjuryDiv.equals("0")) {
                    Intent thePres = new Intent();
                    thePres.putExtra("saved", "Y");
                    setResult(RESULT_OK, thePres);
                } else {
                    try
                    {
                        JSONObject json = new JSONObject(ConvertUtilClass.getString(response));
                        Boolean bResult = json.getBoolean("Result");

                        if(bResult) {
                            JSONArray presItemJson = json.getJSONArray("Table2");
                            if(presItemJson.length() > 0) {
                                JSONObject presItem = presItemJson.getJSONObject(0);

                                Intent thePres = new Intent();
                                thePres.putExtra("saved", "Y");
                                thePres.putExtra("resultPrice", presItem.toString());
                                setResult(RESULT_OK, thePres);
                            }
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                // Finishes after every save reply. When no result was set above, the caller
                // receives whatever result was set earlier, which is RESULT_CANCELED by default.
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            // Reuses a dialog that is already showing, so overlapping saves share one spinner.
            if(prsSaveDialog == null) {
                prsSaveDialog = new ProgressDialog(mContext);
                prsSaveDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                prsSaveDialog.setTitle("정보를 저장하는 중입니다.");
                prsSaveDialog.setMessage("시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.");
                prsSaveDialog.show();
            }
            super.onPreExecute();
        }

        int mAtRequestCode;
        String mTag;
    }
}
