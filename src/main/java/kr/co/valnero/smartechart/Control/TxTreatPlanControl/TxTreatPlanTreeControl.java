/*
 * Shows a treatment-plan tree fetched from the server, lets the user pick a plan item for the
 * selected teeth, and posts that item back as a plan row. onCreate reads the patient, doctor, key
 * and sequence extras, then setTxPlanTreeTab requests the tree. Each request runs on an
 * HttpThread, whose onPostExecute routes the response by request code to setTxPlanTreeData or
 * saveTxPlanTree. Picking an item fills the mMedicalNo/mMedicalName/mPrice fields and opens a
 * TxTreatPlanTreeSaveView popup. That view calls didSaveTxTreatPlanTree, which adds memo and price
 * and sends everything through saveTreatPlanTree.
 */
package kr.co.valnero.smartechart.Control.TxTreatPlanControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.PopoverDialog.QuickAction;
import kr.co.valnero.smartechart.Control.TeethControl.TeethControl;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TxTreatPlanTreeControl extends Activity implements
        TxTreatPlanSelectInterface, TxTreatPlanTreeSaveInterface,
        QuickActionDialogInterface {
    /**
     * Request codes travel as the first AsyncTask argument and tell onPostExecute which handler
     * parses the response.
     */
    private final int REQUEST_CODE_DATA_TXTREEDATA = 102;
    private final int REQUEST_CODE_INSERT_PLANTREE = 113;
    private final int REQUEST_CODE_CONTINUE_INSERT_PLANTREE = 114;

    private Context mContext;
    private AppCommonClass appCommonClass;
    private Button btn_Close;
    private Button btn_PatientInfo;
    private CheckBox chkBox_ApplyCount;
    private PlanTreeView treeView;
    private TeethControl teethControl;

    private Intent intentRecieved;

    private String mMedicalNo;
    private String mMedicalName;
    private String mPrice;
    private String mSubMemo;
    private int mSeq;
    private String mMasterKey;
    private String mDetailKey;
    private String mPatientID;
    private int mScaledDensity;
    private String mTreatDoctorId;

    /**
     * Popup currently holding the save form; set in didSelectTxTreatPlan and released in
     * dialogDismiss.
     */
    QuickAction qa;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ct_txtreatplantreecontrol);
        mContext = this;
        appCommonClass = (AppCommonClass) getApplicationContext();
        intentRecieved = getIntent();
        // Extras are read before the views are bound; Seq defaults to 0 when absent and is sent
        // with every save.
        mPatientID = intentRecieved.getStringExtra("Patientid");
        mTreatDoctorId = intentRecieved.getStringExtra("TreatDoctorId");
        mMasterKey = intentRecieved.getStringExtra("MasterKey");
        mDetailKey = intentRecieved.getStringExtra("DetailKey");
        mSeq = intentRecieved.getIntExtra("Seq", 0);

        btn_Close = (Button) findViewById(R.id.Button_Close);
        btn_PatientInfo = (Button) findViewById(R.id.Button_PatientInfo);
        chkBox_ApplyCount = (CheckBox) findViewById(R.id.CheckBox_ApplyCount);
        treeView = (PlanTreeView) findViewById(R.id.TreeView);
        teethControl = (TeethControl) findViewById(R.id.teethControl);

        btn_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        mScaledDensity = (int) ((AppCommonClass) getApplicationContext()).kScaledDensity;
        teethControl.setPatientId(mPatientID);

        // Started only after treeView is bound, because the response handler fills that view.
        setTxPlanTreeTab();
        if (appCommonClass.currentPatientInfo != null)
            btn_PatientInfo.setText(appCommonClass.currentPatientInfo); // 환자 기본
        // 정보
    }

    /**
     * Sends the current item as tag A4, using the fields set earlier by didSelectTxTreatPlan and
     * didSaveTxTreatPlanTree. The code is only carried through to the response so saveTxPlanTree
     * can choose between continuing and closing.
     */
    private void saveTreatPlanTree(int code) {

        String strRealURL = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params = new MultipartParams();

        try {
            params.addMultipartContent("request", "TxTreatPlan");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "A4");
            params.addMultipartContent("userid", appCommonClass.currentDoctorID); // 현재
            // 사용자
            params.addMultipartContent("masterkey", mMasterKey);
            params.addMultipartContent("detailkey", mDetailKey);
            params.addMultipartContent("medicalno", mMedicalNo);
            params.addMultipartContent("medicalname", mMedicalName);
            params.addMultipartContent("price", mPrice);
            params.addMultipartContent("submemno", mSubMemo);
            params.addMultipartContent("seq", String.valueOf(mSeq));
            // Teeth state is read at send time, so changing the selection while the popup is open
            // changes what gets saved.
            params.addMultipartContent("toothnum",
                    teethControl.getSelectedTeethStatus());
            // From Honeycomb on, the pool executor lets this request run in parallel with others
            // instead of queueing on the serial default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new HttpThread().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, code, strRealURL,
                        params);
            else
                new HttpThread().execute(code, strRealURL, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void didSaveTxTreatPlanTree(String subMemo, String price,
                                       boolean boolCountinueSave) {
        mSubMemo = subMemo;
        mPrice = price;
        if (boolCountinueSave)
            saveTreatPlanTree(REQUEST_CODE_CONTINUE_INSERT_PLANTREE);
        else
            saveTreatPlanTree(REQUEST_CODE_INSERT_PLANTREE);
    }

    @Override
    public void didSelectTxTreatPlan(String medicalNo, String name, String price) {
        AlertDialog.Builder alert;
        if (teethControl.getSelectedTeeth().equals("")) {
            alert = new AlertDialog.Builder(this);
            alert.setTitle("입력경고");
            alert.setMessage("입력할 치아를 먼저 선택 해주세요.");
            alert.setPositiveButton("확인",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alert.show();
        } else {
            mMedicalNo = medicalNo;
            mMedicalName = name;
            mPrice = price;

            if (!mMedicalNo.equals("")) {
                qa = new QuickAction(teethControl);

                // Commas are stripped before multiplying, then the total is regrouped; for example
                // "12,000" with teeth "11,12,13" gives 12000 × 3 = 36000, shown as "36,000".
                if (chkBox_ApplyCount.isChecked()) { // 가격 x 치아갯수
                    mPrice = String
                            .valueOf((Integer.valueOf(mPrice.replace(",", ""))
                                    * teethControl.getSelectedTeeth().split(",").length));
                    mPrice = getPriceString(mPrice);
                }

                // Passing this Activity as the context lets the form call back through both
                // interfaces this class implements.
                qa.setActionView(new TxTreatPlanTreeSaveView(mContext, null,
                        mMedicalName, mPrice));
                qa.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });

                qa.show();
            }
        }
    }

    @Override
    public void dialogDismiss() {
        if (qa != null) {
            qa.dismiss();
            qa = null;
            System.gc();
        }
    }

    /**
     * Requests the plan tree (tag Q1) for the treating doctor; the response is handled by
     * setTxPlanTreeData.
     */
    private void setTxPlanTreeTab() {

        String strRealURL = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params = new MultipartParams();

        try {
            params.addMultipartContent("request", "TxTreatPlan");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "Q1");
            params.addMultipartContent("doctorid", mTreatDoctorId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new HttpThread().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        REQUEST_CODE_DATA_TXTREEDATA, strRealURL, params);
            else
                new HttpThread().execute(REQUEST_CODE_DATA_TXTREEDATA,
                        strRealURL, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class HttpThread extends
            AsyncTask<Object, Void, InputStream> {
        /**
         * Set on the worker thread and read in onPostExecute on the UI thread, so each task
         * instance serves exactly one request.
         */
        int mAtRequestCode;

        @Override
        protected InputStream doInBackground(final Object... params) {
            if (params != null && params.length > 0)
                mAtRequestCode = (int) params[0];
            return MultipartPost.executeMultipartPost(
                    (MultipartParams) params[2], (String) params[1]);
        }

        @Override
        protected void onPostExecute(final InputStream result) {
            // A null stream, such as from a failed post, is dropped with no message.
            if (result != null) {
                switch (mAtRequestCode) {
                    case REQUEST_CODE_DATA_TXTREEDATA:
                        setTxPlanTreeData(result);
                        break;
                    case REQUEST_CODE_INSERT_PLANTREE:
                    case REQUEST_CODE_CONTINUE_INSERT_PLANTREE:
                        saveTxPlanTree(mAtRequestCode, result);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Each row of the "Table" array becomes one node: KeyID is its code, ParentID links it to its
     * parent, and MedicalName is shown. A JSON null TxRealCode or Price becomes "". An empty table
     * leaves the tree as it was.
     */
    private void setTxPlanTreeData(InputStream result) {

        try {
            String str = ConvertUtilClass.getString(result);
            JSONObject objJSON = new JSONObject(str);

            JSONArray objTreeArray = objJSON.getJSONArray("Table");
            int count = objTreeArray.length();
            JSONObject element = null;
            if (count > 0) {
                ArrayList<PlanNodeData> items = new ArrayList<PlanNodeData>();
                for (int i = 0; i < count; i++) {
                    element = objTreeArray.getJSONObject(i);
                    PlanNodeData nodeData = new PlanNodeData();
                    nodeData.setTxCode(element.getString("KeyID"));
                    nodeData.setUpperID(element.getString("ParentID"));
                    nodeData.setTxName(element.getString("MedicalName"));
                    if (JSONObject.NULL.equals(element.get("TxRealCode")))
                        nodeData.setTxRealCode("");
                    else
                        nodeData.setTxRealCode(element.getString("TxRealCode"));

                    if (JSONObject.NULL.equals(element.get("Price")))
                        nodeData.setPrice("");
                    else
                        nodeData.setPrice(getPriceString(element
                                .getString("Price")));
                    items.add(nodeData);
                }
                if (treeView == null) {
                    treeView = new PlanTreeView(this);
                }
                treeView.setNodes("250000000000000000000000", items,
                        mTreatDoctorId);
                // Opens the first top-level group so the tree does not start fully collapsed.
                PlanNodeGroup tgroup = (PlanNodeGroup) treeView.getChildAt(0);
                tgroup.expand();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The server returns the saved row's detail key as Table[0].Column1. It is kept so later saves
     * send it. A refused save shows the server's message; it and a parse error keep the screen as
     * it is.
     */
    private void saveTxPlanTree(int requestCode, InputStream result) {
        try {
            String str = ConvertUtilClass.getString(result);
            JSONObject objJSON = new JSONObject(str);
            if (objJSON.getBoolean("Result") == false) {
                new AlertDialog.Builder(mContext).setTitle("경고").setMessage(objJSON.getString("Message"))
                        .setPositiveButton("확인", null).show();
                return;
            }
            // When the table is empty, mDetailKey keeps its previous value.
            JSONArray objTreeArray = objJSON.getJSONArray("Table");
            if (objTreeArray.length() > 0) {
                JSONObject jitem = objTreeArray.getJSONObject(0);
                mDetailKey = jitem.getString("Column1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Runs once the save is accepted. Continue-save bumps Seq and clears the item and teeth for
        // the next entry. A plain save closes with RESULT_OK.
        if (requestCode == REQUEST_CODE_CONTINUE_INSERT_PLANTREE) {
            mSeq++;
            mMedicalNo = "";
            mMedicalName = "";
            // Price resets to "0", not "", while the other item fields are cleared.
            mPrice = "0";
            mSubMemo = "";
            teethControl.clearTeeth();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Input must be plain digits, optionally with a decimal part; a comma-grouped value makes
     * Double.valueOf throw NumberFormatException. Fractions are rounded by DecimalFormat's
     * half-even default, e.g. "1234.6" gives "1,235". Empty input returns "".
     */
    private String getPriceString(String price) {
        if (!price.equals("") && !price.equals(null)) {
            DecimalFormat formatter = new DecimalFormat("#,##0");
            price = formatter.format(Double.valueOf(price));
        } else
            price = "";

        return price;
    }
}
