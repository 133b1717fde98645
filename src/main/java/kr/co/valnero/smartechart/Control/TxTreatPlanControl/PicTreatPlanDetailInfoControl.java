/*
 * Shows a treatment plan's detail form as a dialog-styled screen, loads the stored values from the
 * server and posts edits back. onCreate reads the patient, master key, plan date and doctor from
 * the launching intent, then starts the load request. HttpThread runs each multipart POST off the
 * UI thread and hands the stream, by request code, to setPlanDate or saveDetailInfo. The fields
 * mStatus, mBigo1, mBigo2, mTreatPlaner and mEndDate are shared state: the load fills them, the
 * code popups and date picker overwrite them, and the save sends them. A successful save returns
 * the chosen names to the caller in the intent that started this screen.
 */
package kr.co.valnero.smartechart.Control.TxTreatPlanControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.TxEtcCode;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.PopoverDialog.QuickAction;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;
import kr.co.valnero.smartechart.Tx.Interface.TxEtcCodeSelectedInterface;
import kr.co.valnero.smartechart.Tx.PopoverView.TxEtcCodeView;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicTreatPlanDetailInfoControl extends Activity implements QuickActionDialogInterface, TxEtcCodeSelectedInterface {

    Context mContext;
    /**
     * Popup for the code picker that is open now; each button click replaces it and dialogDismiss
     * clears it.
     */
    QuickAction qa;
    QuickActionDialogInterface quickActionDialogInterface;

    /**
     * Request codes travel as the first AsyncTask argument so onPostExecute knows which response
     * handler to call.
     */
    private final int REQUEST_CODE_DATA_PLANDATE = 101;
    private final int REQUEST_CODE_SAVE_DETAILINFO = 102;

    private AppCommonClass appCommonClass;

    private Button btn_TxEtcCode;
    private Button btn_Bigo1;
    private Button btn_Bigo2;
    private Button btn_TreatPlaner;
    private Button btn_EndDate;
    private Button btn_Save;
    private EditText editText_PlanMemo;

    /**
     * Request keys copied from the launching intent; the load and save requests both send them.
     */
    private String mPatientID;
    private String mMasterKey;
    private String mMDate;
    private String mTreatDoctorID;

    /**
     * Codes the save request sends. The buttons show only the matching display names.
     */
    private String mStatus;
    private String mBigo1;
    private String mBigo2;
    private String mTreatPlaner;
    /**
     * End date as yyyyMMdd digits, or "" when no end date is set.
     */
    private String mEndDate;

    /**
     * Kept so saveDetailInfo can add result extras to it and pass it to setResult.
     */
    private Intent intentRecieved = null;
    /**
     * Today as yyyyMMdd. The dashes are removed so the string matches the mEndDate format and can
     * be cut by fixed substring offsets.
     */
    private String mCurDate;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        appCommonClass = (AppCommonClass) getApplicationContext();
        mContext = this;

        setContentView(R.layout.ct_pictreatplandetailinfoview);

        intentRecieved = getIntent();

        mPatientID = intentRecieved.getStringExtra("patientid");
        mMasterKey = intentRecieved.getStringExtra("masterkey");
        mMDate = intentRecieved.getStringExtra("mdate");
        mTreatDoctorID = intentRecieved.getStringExtra("treatdoctorid");

        // The activity casts itself to the dialog interface it implements.
        appCommonClass = (AppCommonClass) mContext.getApplicationContext();
        quickActionDialogInterface = (QuickActionDialogInterface) mContext;

        btn_TxEtcCode = (Button) findViewById(R.id.Button_TxEtcCode);
        btn_Bigo1 = (Button) findViewById(R.id.Button_Bigo1);
        btn_Bigo2 = (Button) findViewById(R.id.Button_Bigo2);
        btn_TreatPlaner = (Button) findViewById(R.id.Button_TreatPlaner);
        btn_EndDate = (Button) findViewById(R.id.Button_Date);
        btn_Save = (Button)findViewById(R.id.Button_Save);
        editText_PlanMemo = (EditText)findViewById(R.id.EditText_PlanMemo);

        // Three code buttons and the planner button share one listener, which tells them apart by
        // view id.
        btn_TxEtcCode.setOnClickListener(txetccodeClickListener);
        btn_Bigo1.setOnClickListener(txetccodeClickListener);
        btn_Bigo2.setOnClickListener(txetccodeClickListener);
        btn_TreatPlaner.setOnClickListener(txetccodeClickListener);
        btn_EndDate.setOnClickListener(EndDateClickListener);
        btn_Save.setOnClickListener(saveOnClickListener);

        mCurDate = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(new Date()).replace("-", "");

        // Runs last so that every view the response handler writes to is already bound. It also
        // resets the code fields to "" at once, before any click can read mEndDate.
        getTreatPlanDetailInfo();
    }

    View.OnClickListener saveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveTreatPlanDetailInfo();
        }
    };

    private View.OnClickListener EndDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker opens on the saved end date, or on today when none is set. Both strings
            // are yyyyMMdd, so offsets 0-4, 4-6 and 6-8 give year, month and day.
            String currDate = mCurDate;
            if(!mEndDate.equals("")) {
                currDate = mEndDate;
            }

            DatePickerDialog endDateDialog =
                    new DatePickerDialog(mContext, enddateSetListener,
                            Integer.parseInt(currDate.substring(0,4)),
                            Integer.parseInt(currDate.substring(4,6))-1,
                            Integer.parseInt(currDate.substring(6,8)));

            endDateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    //nothing;
                }
            });

            // 취소 시 종료일 초기화
            endDateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling clears both the field and the label, so the save sends an empty
                    // end date.
                    mEndDate ="";
                    btn_EndDate.setText("");
                }
            });

            endDateDialog.show();
        }
    };

    private DatePickerDialog.OnDateSetListener enddateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            // Turns the picker's 0-based month back to 1-based and pads month and day to two
            // digits, so month index 0 and day 5 become "01" and "05". The 8-character form is
            // what the save sends.
            mEndDate =
                String.valueOf(year)
                                +String.format("%02d", monthOfYear+1)
                                +String.format("%02d", dayOfMonth);

            // The label shows the same digits with dashes added, as yyyy-MM-dd.
            btn_EndDate.setText(mEndDate.substring(0,4) + "-"
                    + mEndDate.substring(4,6) + "-"
                    + mEndDate.substring(6,8));
        }
    };

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first ) {
        super.onApplyThemeResource( theme, resid, first );
        // Applies the platform dialog style over the activity theme, so this screen shows as a
        // floating dialog and not full screen.
        theme.applyStyle( android.R.style.Theme_Dialog, true );
    }

    private View.OnClickListener txetccodeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            String AT_TXETCCODE_TITLE = "";
            String AT_TXETCCODE_TYPE = "";
            Button btnView = ((Button) v);
            // Each button maps to a popup title and a code type. didSelectedTxEtcCode later
            // branches on the same type strings, so the two mappings must stay in step.
            if(btnView.getId() == R.id.Button_TxEtcCode){
                AT_TXETCCODE_TITLE = "상태";
                AT_TXETCCODE_TYPE = "B01";
            } else if (btnView.getId() == R.id.Button_Bigo1) {
                AT_TXETCCODE_TITLE = "비고1";
                AT_TXETCCODE_TYPE = "B02";
            } else if (btnView.getId() == R.id.Button_Bigo2) {
                AT_TXETCCODE_TITLE = "비고2";
                AT_TXETCCODE_TYPE = "B03";
            }else {
                AT_TXETCCODE_TITLE = "상담자";
                AT_TXETCCODE_TYPE = "Doctor";
            }

			qa = new QuickAction(v);

			// The second argument is passed as null.
			TxEtcCodeView view = new TxEtcCodeView(mContext,
					null, AT_TXETCCODE_TITLE, AT_TXETCCODE_TYPE);

            qa.setActionView(view);
			qa.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {

				}
			});
			qa.show();

        }
    };

    /**
     * Sends the "Q9" query for this patient and master key. The response goes to setPlanDate.
     */
    private void getTreatPlanDetailInfo()
    {
        String url = appCommonClass.getRealURL("RequestPage.aspx");

        MultipartParams params = new MultipartParams();

        // The code fields are reset to "" before the request goes out. If the load fails or
        // returns no row, the save sends empty strings and not null, and the end-date listener can
        // call equals safely.
        mStatus = "";
        mTreatPlaner = "";
        mBigo1 = "";
        mBigo2 = "";
        mEndDate = "";

        try{

            params.addMultipartContent("request", "TxTreatPlan");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "Q9");
            params.addMultipartContent("patientid", mPatientID);
            params.addMultipartContent("masterkey", mMasterKey);

            // From Honeycomb on, AsyncTask runs tasks one at a time by default. The thread-pool
            // executor lets this request run at the same time as other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_PLANDATE, url, params );

            } else {

                new HttpThread().execute(REQUEST_CODE_DATA_PLANDATE, url, params);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the "A7" save with the current code fields, the memo text and the current user. The
     * response goes to saveDetailInfo.
     */
    private void saveTreatPlanDetailInfo()
    {
        String url = appCommonClass.getRealURL("RequestPage.aspx");

        MultipartParams params = new MultipartParams();

        try{

            params.addMultipartContent("request", "TxTreatPlan");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "A7");
            params.addMultipartContent("userid", appCommonClass.currentDoctorID);
            params.addMultipartContent("patientid", mPatientID);
            params.addMultipartContent("masterkey", mMasterKey);
            params.addMultipartContent("doctorid", mTreatDoctorID);
            params.addMultipartContent("plandate", mMDate);
            params.addMultipartContent("status", mStatus);
            params.addMultipartContent("enddate", mEndDate);
            params.addMultipartContent("treatplaner", mTreatPlaner);
            params.addMultipartContent("temp1", mBigo1);
            params.addMultipartContent("temp2", mBigo2);
            params.addMultipartContent("planmemo", editText_PlanMemo.getText().toString());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_SAVE_DETAILINFO, url, params );

            } else {

                new HttpThread().execute(REQUEST_CODE_SAVE_DETAILINFO, url, params);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The arguments must be, in order, the Integer request code, the URL String and the
     * MultipartParams. The casts below depend on that order.
     */
    private class HttpThread extends AsyncTask<Object, Void, InputStream>{

        int mAtRequestCode;

        @Override
        protected InputStream doInBackground(Object... args) {

            if(args != null && args.length > 0){

                // Set on the worker thread and read in onPostExecute. AsyncTask makes the value
                // visible on the UI thread.
                mAtRequestCode = (Integer) args[0];
            }

            return MultipartPost.executeMultipartPost((MultipartParams)args[2], (String) args[1]);
        }

        @Override
        protected void onPostExecute(InputStream result) {

            // A null stream on a save shows an error alert; the screen stays open so the save can be
            // retried.
            if(result != null){

                switch(mAtRequestCode){

                    case REQUEST_CODE_DATA_PLANDATE:
                        setPlanDate(result);
                        break;
                    case REQUEST_CODE_SAVE_DETAILINFO:
                        saveDetailInfo(result);
                        break;
                }

            }else if(mAtRequestCode == REQUEST_CODE_SAVE_DETAILINFO){

                new AlertDialog.Builder(mContext).setTitle("경고").setMessage("저장에 실패했습니다.")
                        .setPositiveButton("확인", null).show();
            }

        }
    }

    /**
     * Fills the form from the first row of the "Table" array. An empty array or a false "Result"
     * leaves every field at "".
     */
    private void setPlanDate(InputStream result)
    {
        try{

            String resultData = ConvertUtilClass.getString(result);

            if (resultData == "")
            {
                return;
            }

            JSONObject json = new JSONObject(resultData);
            boolean successYN = json.getBoolean("Result");

            if (successYN == true)
            {
                JSONArray array = json.getJSONArray("Table");

                if (array.length() > 0)
                {
                    JSONObject obj = array.getJSONObject(0);

                    // C21 arrives with dashes. Removing them gives yyyyMMdd, and the label is
                    // rebuilt from substrings 0-4, 4-6 and 6-8.
                    if (!obj.getString("C21").equals("")) {

                        mEndDate = obj.getString("C21").replace("-","");
                        btn_EndDate.setText(mEndDate.substring(0,4) + "-"
                                + mEndDate.substring(4,6) + "-"
                                + mEndDate.substring(6,8));
                    } else {
                        mEndDate = "";
                    }

                    editText_PlanMemo.setText(obj.getString("C52"));

                    // Each code is stored for the save, and its "Name" column becomes the button
                    // label. A missing key throws, which skips every later field but keeps the
                    // ones already set.
                    mStatus = obj.getString("C70");
                    btn_TxEtcCode.setText(obj.getString("C70Name"));

                    mTreatPlaner = obj.getString("C71");
                    btn_TreatPlaner.setText(obj.getString("C71Name"));

                    mBigo1 = obj.getString("C72");
                    btn_Bigo1.setText(obj.getString("C72Name"));

                    mBigo2 = obj.getString("C73");
                    btn_Bigo2.setText(obj.getString("C73Name"));
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * finish() runs on every path: success, server failure once its message alert is confirmed, and parse
     * exceptions. RESULT_OK is set only when the save succeeds and returns at least one row;
     * otherwise the caller sees the default result.
     */
    private void saveDetailInfo(InputStream result)
    {
        try{

            String resultData = ConvertUtilClass.getString(result);

            // When this check matches, the return skips the finish() at the end of the method and
            // the screen stays open.
            if (resultData == "")
            {
                return;
            }

            JSONObject json = new JSONObject(resultData);
            boolean successYN = json.getBoolean("Result");

            if (successYN == true)
            {
                JSONArray array = json.getJSONArray("Table");

                if (array.length() > 0)
                {
                    JSONObject obj = array.getJSONObject(0);
                    // The display names are added to the launching intent, so the caller can
                    // refresh its row without a new query.
                    intentRecieved.putExtra("C71Name", obj.getString("C71Name"));
                    intentRecieved.putExtra("C70Name", obj.getString("C70Name"));
                    intentRecieved.putExtra("C72Name", obj.getString("C72Name"));
                    intentRecieved.putExtra("C73Name", obj.getString("C73Name"));

                    setResult(RESULT_OK, intentRecieved);
                }
            }else{

                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

                alert.setTitle("경고");
                alert.setMessage(json.getString("Message"));
                alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        // On a server failure the screen closes only after the user confirms the
                        // message. The return below stops the finish() at the end from closing it
                        // first.
                        finish();
                    }
                });

                alert.show();
                return;
            }
        }
        catch(Exception e){

            e.printStackTrace();
        }

        finish();
    }

    @Override
    public void didSelectedTxEtcCode(String txEtcType, TxEtcCode txetc) {

        // A null selection changes nothing.
        if(txetc != null){

            if(txEtcType.equals("B01")){

                btn_TxEtcCode.setText(txetc.getCodeName());
                mStatus = txetc.getCode();

            }else if(txEtcType.equals("B02")){

                btn_Bigo1.setText(txetc.getCodeName());
                mBigo1 = txetc.getCode();

            }else if(txEtcType.equals("B03")){

                btn_Bigo2.setText(txetc.getCodeName());
                mBigo2 = txetc.getCode();
            }else {

                btn_TreatPlaner.setText(txetc.getCodeName());
                mTreatPlaner = txetc.getCode();
            }
        }
    }

    @Override
    public void dialogDismiss() {

        // Dismisses only if a popup is open, so a second call does nothing.
        if(qa != null){

            qa.dismiss();
            qa = null;

            System.gc();
        }
    }
}
