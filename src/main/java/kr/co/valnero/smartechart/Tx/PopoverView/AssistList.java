package kr.co.valnero.smartechart.Tx.PopoverView;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.Assist;
import kr.co.valnero.smartechart.Common.Info.TreatDoctor;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.AssistChangedInderface;
import kr.co.valnero.smartechart.Tx.Interface.AssistSelectedInderface;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssistList extends LinearLayout implements AssistSelectedInderface, QuickActionDialogInterface, AssistChangedInderface {
    /**
     * Tags the HTTP task so that onPostExecute knows which parser to run on the reply; this is the
     * only code defined.
     */
    private final int REQUEST_CODE_DATA_ASSIST = 101;

    View viewAssist;
    ListView lstView_Assist;
    Context mContext;
    AppCommonClass appCommonClass;
    LayoutInflater inflater;
    AssistSelectedInderface assistSelectedInderface;
    AssistChangedInderface assistChangedInderface;
    QuickActionDialogInterface quickActionDialogInterface;
    TreatDoctor mSelectedTreatDoctor;
    ArrayList<Assist> mSelectedAssistList;
    Assist mSelectedAssist;
    ArrayList<Assist> assistList;
    AssistRow assistRow;

    /**
     * "-1" means immediate mode, where every row tap reports the list. Any other value, set by the
     * five-argument constructor, leaves reporting to the Save button.
     */
    private String mMasterKey = "-1";
    private String mChangeAssist = "";

    /**
     * Casting the context throws ClassCastException unless it implements AssistSelectedInderface
     * and QuickActionDialogInterface. This constructor leaves assistChangedInderface and the
     * Save/Close buttons unset, so only the immediate per-tap reporting path applies.
     */
    public AssistList(Context context, AttributeSet attrs, TreatDoctor treatDoctor, ArrayList<Assist> selectedAssistList) {
        super(context, attrs);
        mContext = context;
        appCommonClass = (AppCommonClass) mContext.getApplicationContext();
        assistSelectedInderface = (AssistSelectedInderface) context;
        quickActionDialogInterface = (QuickActionDialogInterface) context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without attaching and then added explicitly, so it becomes the
        // single child of this layout.
        viewAssist = inflater.inflate(R.layout.tx_assistview, this, false);
        addView(viewAssist);

        // findViewById searches this layout's children, so it finds views inside the view added
        // just above.
        lstView_Assist = (ListView) findViewById(R.id.ListView_Assist);

        mSelectedTreatDoctor = treatDoctor;
        mSelectedAssistList = selectedAssistList;
        // Loading is asynchronous, so the list shows no rows until the HTTP reply has been parsed.
        setAssistList();
    }

    /**
     * @brief Instantiates a new assist list.
     *
     * @param context the context
     * @param attrs the attrs
     * @param treatDoctor the treat doctor
     * @param selectedAssistList the selected assist list
     * @param masterKey the master key
     */
    public AssistList(Context context, AttributeSet attrs, TreatDoctor treatDoctor, ArrayList<Assist> selectedAssistList, String masterKey) {
        super(context, attrs);
        mContext = context;
        appCommonClass = (AppCommonClass) mContext.getApplicationContext();
        assistSelectedInderface = (AssistSelectedInderface) context;
        // This constructor also requires the context to implement AssistChangedInderface, because
        // Save reports through it.
        assistChangedInderface = (AssistChangedInderface) context;
        quickActionDialogInterface = (QuickActionDialogInterface) context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewAssist = inflater.inflate(R.layout.tx_assistview, this, false);
        addView(viewAssist);

        lstView_Assist = (ListView) findViewById(R.id.ListView_Assist);
        linLayout_Buttom = (LinearLayout) findViewById(R.id.LinearLayout_Buttom);
        btn_Save = (Button) findViewById(R.id.Button_Save);
        btn_Close = (Button) findViewById(R.id.Button_Close);
        // Any key other than "-1" turns off per-tap reporting, so the checked codes reach the host
        // only when Save is pressed.
        mMasterKey = masterKey;
        mSelectedTreatDoctor = treatDoctor;
        mSelectedAssistList = selectedAssistList;
        // Only this constructor shows the Save/Close bar and binds its listeners.
        linLayout_Buttom.setVisibility(View.VISIBLE);
        btn_Save.setOnClickListener(saveClickListener);
        btn_Close.setOnClickListener(closeClickListener);
        setAssistList();
    }

    // Joins the checked codes (skipping the header row) with '\u00a7' separators
    View.OnClickListener saveClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Before the list has loaded nothing was chosen, so no change is reported.
            if (assistList == null) return;
            StringBuilder sbSelectedAssistCodes = new StringBuilder();
            for (int intIndex = 1; intIndex < assistList.size(); intIndex++) {
                if (assistList.get(intIndex).getChecked()) {
                    sbSelectedAssistCodes.append("\u00a7");
                    sbSelectedAssistCodes.append(assistList.get(intIndex).getCode());
                }
            }
            // When nothing is checked the builder stays empty, and an empty string is reported
            // instead of a separator-only value.
            if (assistList.size() > 0 && sbSelectedAssistCodes.length() > 0) {
                didChangedAssist(sbSelectedAssistCodes.toString());
            } else {
                didChangedAssist("");
            }

            // The change is reported before the dismiss request, so the host receives the codes
            // while the dialog is still open.
            dialogDismiss();
        }
    };

    /**
     * Close dismisses the dialog without reporting any change, so checks made since opening are
     * not sent to the host.
     */
    View.OnClickListener closeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            dialogDismiss();
        }
    };

    /**
     * Builds the request fields (request CommonDatas, JSON reply, the doctor's code, tag QA) and
     * posts them to the RequestPage.aspx URL resolved by the application class.
     * mSelectedTreatDoctor must be non-null here.
     */
    private void setAssistList() {
        String strURL = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams mparseParams = new MultipartParams();
        try {
            mparseParams.addMultipartContent("request", "CommonDatas");
            mparseParams.addMultipartContent("requesttype", "json");
            mparseParams.addMultipartContent("doctorid", mSelectedTreatDoctor.getCode());
            mparseParams.addMultipartContent("tag", "QA");

            // From Honeycomb on, the thread-pool executor lets this load run in parallel with
            // other AsyncTasks instead of queuing behind them serially.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_ASSIST, strURL, mparseParams);    // SDK 버전이 HC 이상일때는 executeOnExecutor() 함수 사용
                // AsyncTask 병렬 처리 가능
            } else {
                new HttpThread().execute(REQUEST_CODE_DATA_ASSIST, strURL, mparseParams);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameters arrive as [0] the Integer request code, [1] the URL string and [2] the
     * MultipartParams, and this order must match the execute calls above.
     */
    private class HttpThread extends AsyncTask<Object, Void, InputStream> {
        int mAtRequestCode;

        @Override
        protected InputStream doInBackground(Object... params) {
            if (params != null && params.length > 0) {
                // The cast unboxes the Integer request code passed at index 0.
                mAtRequestCode = (int) params[0];
            }
            // The network post runs off the UI thread, and a failed post yields a null stream.
            return MultipartPost.executeMultipartPost((MultipartParams) params[2], (String) params[1]);
        }

        @Override
        protected void onPostExecute(InputStream result) {
            // onPostExecute runs on the UI thread, so the parser may touch views. A null stream
            // leaves the list untouched.
            if (result != null) {
                if (mAtRequestCode == REQUEST_CODE_DATA_ASSIST) {
                    // 보조코드목록 가져오기
                    setAssistList(result);
                }
            }
        }
    }

    /**
     * Expects a JSON object with a boolean "Result" and a "Table" array of objects, each holding
     * "Code" and "CodeName" strings.
     */
    private void setAssistList(InputStream result) {
        try {
            String strResultText = ConvertUtilClass.getString(result);
            // An empty reply returns before the adapter code below, so the current rows stay.
            if ("".equals(strResultText)) {
                return;
            }
            int intRecord = 0;
            JSONArray jsonRecords;
            JSONObject jsonRecord;
            JSONObject jsonObjectResult = new JSONObject(strResultText);
            // When "Result" is false or "Table" is empty, the old assistList is kept and simply
            // rebound below.
            if (jsonObjectResult.getBoolean("Result")) {
                jsonRecords = jsonObjectResult.getJSONArray("Table");
                intRecord = jsonRecords.length();
                if (intRecord > 0) {
                    // Drops the old adapter and list before rebuilding, so rows from an earlier
                    // load never mix with new ones.
                    clearList();
                    assistList = new ArrayList<Assist>();
                    // The header row must sit at index 0 with an empty code, because getView, Save
                    // and both click listeners rely on that. It starts unchecked, so a fresh list
                    // is in single-select mode.
                    Assist dumpAssist = new Assist();
                    dumpAssist.setCode("");
                    dumpAssist.setCodeName("복수 선택 시 체크");
                    dumpAssist.setChecked(false);
                    assistList.add(dumpAssist);
                    for (int intIndex = 0; intIndex < intRecord; intIndex++) {
                        jsonRecord = jsonRecords.getJSONObject(intIndex);
                        Assist assistItem = new Assist();
                        assistItem.setCode(jsonRecord.getString("Code"));
                        assistItem.setCodeName(jsonRecord.getString("CodeName"));
                        assistItem.setChecked(false);
                        // Pre-checks an item when a checked entry in the caller's list has the
                        // same code. A null selected list throws here, and the catch below still
                        // binds the rows added so far.
                        for (Assist assist : mSelectedAssistList) {
                            if (assist.getChecked() && assist.getCode().equals(assistItem.getCode())) {
                                assistItem.setChecked(true);
                                break;
                            }
                        }
                        assistList.add(assistItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a failure on the first load assistList is still null, so no adapter is set and the
        // list stays blank.
        if (assistList != null) {
            assistRow = new AssistRow(mContext, R.layout.tx_assistrow, assistList);
            lstView_Assist.setAdapter(assistRow);
        }
    }

    /**
     * Unbinds the adapter only when the list view has child rows, then empties and releases
     * assistList so the next load starts fresh.
     */
    private void clearList() {
        if (lstView_Assist.getChildCount() > 0) {
            assistRow.clear();
            assistRow = null;
            lstView_Assist.setAdapter(assistRow);
        }
        if (assistList != null && assistList.size() > 0) {
            assistList.removeAll(assistList);
            assistList.clear();
            assistList = null;
        }
        // Only requests a collection and does not guarantee that one runs.
        System.gc();
    }

    /**
     * Used as a teardown hook that releases the adapter's fields, the list, the context and the
     * views before calling super. After this call the view holds no context or list and should not
     * be reused.
     */
    @Override
    public void destroyDrawingCache() {
        if (assistRow != null) {
            assistRow.assistHolder = null;
            assistRow.inflater = null;
            assistRow.mItems = null;
            assistRow.mLayoutResourceId = null;
            assistRow.inStream = null;
        }
        clearList();
        if (mContext != null)
            mContext = null;
        if (appCommonClass != null)
            appCommonClass = null;
        if (inflater != null)
            inflater = null;
        if (viewAssist != null)
            viewAssist = null;
        if (lstView_Assist != null)
            lstView_Assist = null;
        if (assistRow != null)
            assistRow = null;
        if (assistList != null)
            assistList = null;
        System.gc();
        super.destroyDrawingCache();
    }

    /**
     * Per-row holder stored as the tag of both the row and its checkbox, so the click listeners
     * can recover the row's Assist and widgets.
     */
    public class AssistHolder {
        TextView txtView_CodeName;
        CheckBox chkBox_CodeName;
        private Assist assist;
        boolean selected = false;

        public Assist getAssist() {
            return assist;
        }

        public void setAssist(Assist assist) {
            this.assist = assist;
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Shows a blue check drawable on the right of the text when selected and clears it
         * otherwise. txtView_CodeName must be assigned before this is called.
         */
        public void setSelected(boolean selected) {
            if (selected)
                txtView_CodeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.normal_checkblue, 0);
            else
                txtView_CodeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            this.selected = selected;
        }

    }

    /**
     * Adapter over the same list instance as assistList, so checks changed through mItems are the
     * ones that Save reads and the host receives.
     */
    public class AssistRow extends ArrayAdapter<Assist> {
        LayoutInflater inflater;
        Integer mLayoutResourceId;
        ArrayList<Assist> mItems;
        InputStream inStream = null;
        AssistHolder assistHolder;

        public AssistRow(Context context, int layoutResourceId, ArrayList<Assist> items) {
            super(context, layoutResourceId, items);
            // Also reassigns the outer context and application class from the context passed to
            // the adapter.
            AssistList.this.mContext = context;
            appCommonClass = (AppCommonClass) mContext.getApplicationContext();
            mLayoutResourceId = layoutResourceId;
            mItems = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            Assist assist = mItems.get(position);
            if (row == null) {
                assistHolder = new AssistHolder();
                inflater = (LayoutInflater) AssistList.this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(mLayoutResourceId, null);
                assistHolder.setAssist(assist);
                assistHolder.txtView_CodeName = (TextView) row.findViewById(R.id.TextView_CodeName);
                assistHolder.chkBox_CodeName = (CheckBox) row.findViewById(R.id.CheckBox_CodeName);
                // Tagging the checkbox with the holder lets its listener read the checkbox's
                // checked state.
                assistHolder.chkBox_CodeName.setTag(assistHolder);
                assistHolder.chkBox_CodeName.setOnClickListener(assistChkBoxOnClickListener);
                row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
                row.setOnClickListener(assistRowOnClickListener);
                row.setTag(assistHolder);
            } else {
                assistHolder = (AssistHolder) row.getTag();
                assistHolder.setAssist(assist);
            }
            // The header row (empty code) shows the multi-select checkbox instead of the text
            if ( assist.getCode().equals("") ) {
                assistHolder.txtView_CodeName.setVisibility(View.GONE);
                assistHolder.chkBox_CodeName.setVisibility(View.VISIBLE);
                assistHolder.chkBox_CodeName.setText(assist.getCodeName());
                assistHolder.chkBox_CodeName.setChecked(assist.getChecked());
            } else {
                assistHolder.chkBox_CodeName.setVisibility(View.GONE);
                assistHolder.txtView_CodeName.setVisibility(View.VISIBLE);
                assistHolder.txtView_CodeName.setText(assist.getCodeName());
            }
            // Runs for the header row as well, where the hidden text view makes the drawable
            // invisible.
            assistHolder.setSelected(assist.getChecked());
            return row;
        }

        /**
         * Handles the header checkbox, which mirrors its state into row 0. Checking it only
         * enables multi-select and reports nothing. Unchecking it clears every item, redraws and,
         * in immediate mode, reports the now-empty selection; for example, [header on, A on, C on]
         * becomes all off.
         */
        private View.OnClickListener assistChkBoxOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AssistHolder assistHolder = (AssistHolder) v.getTag();
                if (assistHolder == null) {
                    return;
                }
                mItems.get(0).setChecked(assistHolder.chkBox_CodeName.isChecked());
                if ( !assistHolder.chkBox_CodeName.isChecked() ) {
                    for (int intIndex = 1; intIndex < mItems.size(); intIndex++) {
                        mItems.get(intIndex).setChecked(false);
                    }
                    assistRow.notifyDataSetChanged();
                    if (mMasterKey.equals("-1")) {
                        didSelectedAssist(mItems);
                    }
                }
            }
        };

        /**
         * In multi-select the tapped item flips and its drawable is updated directly without a
         * redraw. In single-select the tapped code flips and all others are cleared; for example,
         * with B checked, tapping C leaves only C checked, and tapping C again leaves nothing
         * checked.
         */
        private View.OnClickListener assistRowOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AssistHolder assistHolder = (AssistHolder) v.getTag();
                if (assistHolder == null) {
                    return;
                }
                if ( mItems.get(0).getChecked()) {
                    if (assistHolder.assist.getChecked()) {
                        assistHolder.assist.setChecked(false);
                        assistHolder.setSelected(false);
                    } else {
                        assistHolder.assist.setChecked(true);
                        assistHolder.setSelected(true);
                    }
                } else {
                    for (int intIndex = 1; intIndex < mItems.size(); intIndex++) {
                        if (mItems.get(intIndex).getCode().equals(assistHolder.assist.getCode())) {
                            // The holder's Assist is the same object as the matching item, so
                            // reading its state here flips it exactly once.
                            mItems.get(intIndex).setChecked(!assistHolder.assist.getChecked());
                        } else {
                            mItems.get(intIndex).setChecked(false);
                        }
                    }
                    assistRow.notifyDataSetChanged();
                }
                // In immediate mode every row tap reports the list, whichever select mode is
                // active.
                if (mMasterKey.equals("-1")) {
                    didSelectedAssist(mItems);
                }
            }
        };
    }

    /**
     * Ignores its argument and forwards this.assistList, which includes the header row at index 0.
     */
    @Override
    public void didSelectedAssist(ArrayList<Assist> assistList) {
        assistSelectedInderface.didSelectedAssist(this.assistList);
    }

    @Override
    public void dialogDismiss() {
        quickActionDialogInterface.dialogDismiss();
    }

    /**
     * Set only by the five-argument constructor; they stay null when the first constructor is
     * used.
     */
    LinearLayout linLayout_Buttom;
    Button btn_Save, btn_Close;

    /**
     * assistChangedInderface is set only by the five-argument constructor, which is also the only
     * one that wires Save to call this.
     */
    @Override
    public void didChangedAssist(String strAssistCodes) {
        assistChangedInderface.didChangedAssist(strAssistCodes);
    }
}
