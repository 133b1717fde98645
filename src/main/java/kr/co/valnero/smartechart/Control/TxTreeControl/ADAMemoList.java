/*
 * Shows a memo editor for one treatment entry, with a list of suggested memos below it. On
 * construction it inflates its layout and fills the editor from TxSelectMaster. It then posts a
 * multipart request on a background AsyncTask, and the JSON reply fills the ListView on the UI
 * thread. Tapping a row appends that memo to the editor text. Save hands the text and the caller's
 * position to the host context, then asks the host to close this view.
 */
package kr.co.valnero.smartechart.Control.TxTreeControl;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.ADAMemo;
import kr.co.valnero.smartechart.Common.Info.TxSelectMaster;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ADAMemoList extends LinearLayout implements TxADAMemoSelectInterface {
    /**
     * Tag passed as the first AsyncTask argument. onPostExecute sends a reply to setTreatNoteList
     * only when the task carries this code.
     */
    private final int REQUEST_CODE_DATA_TREATNOTESEARCH = 101;
    private boolean bSearching = false;
    /**
     * Read by getView: while false each row shows its memo text; while true the row content is
     * hidden and the state text is shown instead.
     */
    private boolean mBusy = false;
    View viewADAMemoList;
    AppCommonClass appCommonClass;
    ListView lstView_ADAMemo;
    ArrayList<ADAMemo> adaMemoList;
    EditText edtText_ADAMemo;
    Button btn_Save;
    TextView txtView_Message;
    LayoutInflater inflater;
    ADAMemoRow adaMemoRow;

    // parameter
    private String mAdaCode;
    private String mAdaMemo = "";

    /**
     * Index supplied by the caller and returned unchanged, together with the edited text, when
     * Save is pressed.
     */
    private int mPosition = -1;

    Context mContext;

    TxADAMemoSelectInterface txADAMemoSelectInterface;

    /**
     * The context must implement TxADAMemoSelectInterface, or the cast below throws
     * ClassCastException, and its application must be an AppCommonClass. Views are looked up after
     * addView so that findViewById can reach the inflated children. The list request is started
     * last, once the editor already holds the starting memo.
     */
    public ADAMemoList(Context context, AttributeSet attrs, TxSelectMaster txSelectMaster,  int Position) {
        super(context, attrs);

        this.mContext = context;

        appCommonClass = (AppCommonClass)mContext.getApplicationContext();

        txADAMemoSelectInterface = (TxADAMemoSelectInterface)context;

        // Layout 생성
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewADAMemoList = inflater.inflate(R.layout.ct_adamemolist, this, false);

        addView(viewADAMemoList);

        adaMemoList = new ArrayList<ADAMemo>();

        lstView_ADAMemo = (ListView)findViewById(R.id.ListView_ADAMemo);
        edtText_ADAMemo = (EditText)findViewById(R.id.EditText_AdaMemo);
        btn_Save =  (Button)findViewById(R.id.Button_Save);
        txtView_Message = (TextView)findViewById(R.id.TextView_Message);

        lstView_ADAMemo.setOnItemClickListener(treatnote_OnItemClickListener);
        btn_Save.setOnClickListener(saveOnClickListener);

        mAdaCode = txSelectMaster.getTxCode();
        mAdaMemo = txSelectMaster.getMemo();
        edtText_ADAMemo.setText(mAdaMemo);
        mPosition = Position;

        setAdaMemoList();
    }

    /**
     * Builds a form with the request name, the JSON reply type, a tag and the code from
     * TxSelectMaster. It then starts an HttpThread with the request code, URL and params in that
     * order, which doInBackground reads by index. The method returns at once, and the list is
     * filled later on the UI thread.
     */
    private void setAdaMemoList(){

        if(bSearching)
            return;

        if(adaMemoList == null)
            adaMemoList = new ArrayList<ADAMemo>();

        String sUrl = appCommonClass.getRealURL("RequestPage.aspx");

        MultipartParams params = new MultipartParams();

        try {
            // Add your data
            //
            params.addMultipartContent("request", "TxTreeControl");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "QA");
            params.addMultipartContent("adaCode", mAdaCode);

            // From Honeycomb on, plain execute() runs AsyncTasks one at a time, so the thread pool
            // executor lets this request run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                (new HttpThread()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_TREATNOTESEARCH, sUrl, params);
            else
                (new HttpThread()).execute(REQUEST_CODE_DATA_TREATNOTESEARCH, sUrl, params);
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        bSearching = false;
    }

    /**
     * Runs on the UI thread from onPostExecute. The reply is read whole into a string and parsed
     * as an object with a boolean "Result" and, when true, an array "Table" whose items each give
     * one "Memo" string. A parse error is printed, and the method still goes on to bind the list
     * and reset the editor. The finally block closes the stream even after the early return.
     */
    private void setTreatNoteList(InputStream result) {
        String jString = "";

        try {
            jString = ConvertUtilClass.getString(result);
            result.close();

            if(jString == "")
                return;

            JSONObject jObj = new JSONObject(jString);
            boolean blnResult = jObj.getBoolean("Result");

            if(blnResult) {
                txtView_Message.setVisibility(TextView.GONE);
                lstView_ADAMemo.setVisibility(ListView.VISIBLE);

                JSONArray Table = jObj.getJSONArray("Table");

                int nLen = Table.length();

                // An empty "Table" keeps the earlier list and adapter. A non-empty one replaces
                // the list; for example, a reply with two rows yields a fresh list of two ADAMemo
                // entries.
                if (nLen > 0) {

                    if (adaMemoList != null && adaMemoList.size() > 0) {
                        adaMemoList.removeAll(adaMemoList);
                        adaMemoList.clear();
                        adaMemoList = null;
                        adaMemoList = new ArrayList<ADAMemo>();
                    }

                    for (int i = 0; i < nLen; i++) {
                        JSONObject ja = Table.getJSONObject(i);

                        ADAMemo adMemo = new ADAMemo();

                        adMemo.setMemo(ja.getString("Memo"));

                        adaMemoList.add(adMemo);
                    }
                }
            }
            else{
                // A false Result drops the adapter and the list, and swaps the list view for the
                // message text.
                clearList();
                adaMemoList = new ArrayList<ADAMemo>();
                txtView_Message.setVisibility(TextView.VISIBLE);
                lstView_ADAMemo.setVisibility(ListView.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                result.close();
            } catch (Exception ignored) {
            }
        }

        if (adaMemoList == null || lstView_ADAMemo == null)
            return;

        // A new adapter is built only for a non-empty list; otherwise the current adaMemoRow,
        // which may be null, is bound as it is.
        if(adaMemoList.size()>0)
            adaMemoRow = new ADAMemoRow(mContext, R.layout.ct_inxtreatnotelistrow, adaMemoList);

        lstView_ADAMemo.setAdapter(adaMemoRow);
        // Scrolls back to the first row after rebinding.
        lstView_ADAMemo.setSelectionFromTop(0, 0);

        // The current memo is set again once the reply arrives. selectAll makes the first keystroke
        // replace it.
        edtText_ADAMemo.setText(mAdaMemo);
        edtText_ADAMemo.selectAll();

        // The keyboard is requested only when there is a starting memo to edit. SHOW_IMPLICIT lets
        // the system decline.
        if(edtText_ADAMemo.getText().toString().length() > 0)
        {
            InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edtText_ADAMemo, InputMethodManager.SHOW_IMPLICIT);
        }

        bSearching = false;
    }

    /**
     * Empties and detaches the adapter only while the list view has child rows on screen, then
     * asks the VM to collect garbage.
     */
    private void clearList(){

        if (lstView_ADAMemo != null) {
            if (lstView_ADAMemo.getChildCount() > 0) {

                adaMemoRow.clear();
                adaMemoRow = null;

                lstView_ADAMemo.setAdapter(adaMemoRow);
            }
        }

        System.gc();
    }

    /**
     * Used as a teardown hook. It clears the adapter's fields, empties the list, drops this view's
     * references to its context, inflater, views and data, and then calls the superclass. After it
     * runs, the fields used by setAdaMemoList and setTreatNoteList are null.
     */
    @Override
    public void destroyDrawingCache(){

        if(adaMemoRow != null){
            adaMemoRow.treatNoteHolder = null;
            adaMemoRow.inflater = null;
            adaMemoRow.mItems = null;
            adaMemoRow.mLayoutResourceId = null;
            adaMemoRow.inStream = null;
        }

        clearList();

        if (mContext != null)
            mContext = null;

        if (appCommonClass != null)
            appCommonClass = null;

        if (inflater != null)
            inflater = null;

        if (viewADAMemoList != null)
            viewADAMemoList = null;

        if (lstView_ADAMemo != null)
            lstView_ADAMemo = null;

        if (adaMemoRow != null)
            adaMemoRow = null;

        if (adaMemoList != null)
            adaMemoList = null;

        System.gc();

        super.destroyDrawingCache();
    }

    /**
     * Per-row cache of child views, kept as the row view's tag so a recycled row skips
     * findViewById.
     */
    public class ADAMemoHolder {
        private ADAMemo adaMemo;
        TextView txtView_Memo;
        TextView txtView_State;
        LinearLayout linLayout_Contents;

        public ADAMemo getAdaMemo() {
            return adaMemo;
        }

        public void setAdaMemo(ADAMemo adaMemo) {
            this.adaMemo = adaMemo;
        }
    }

    /**
     * Binds each ADAMemo to one row of the given layout. Being an inner class, its constructor
     * writes the enclosing view's mContext and appCommonClass fields.
     */
    public class ADAMemoRow extends ArrayAdapter<ADAMemo> {
        Integer mLayoutResourceId;
        LayoutInflater inflater;
        InputStream inStream;
        ADAMemoHolder treatNoteHolder;
        ArrayList<ADAMemo> mItems;

        public ADAMemoRow(Context context, int textViewResourceId, ArrayList<ADAMemo> objects) {
            super(context, textViewResourceId, objects);
            mContext = context;

            appCommonClass = (AppCommonClass)mContext.getApplicationContext();

            mLayoutResourceId = textViewResourceId;
            mItems = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View treatNoteView = convertView;
            ADAMemo adaMemo = mItems.get(position);

            if (treatNoteView == null) {

                treatNoteHolder = new ADAMemoHolder();

                inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the row root's XML layout params are not
                // resolved against the ListView.
                treatNoteView = inflater.inflate(mLayoutResourceId, null);

                treatNoteHolder.setAdaMemo(adaMemo);
                treatNoteHolder.txtView_Memo = (TextView)treatNoteView.findViewById(R.id.TextView_TreatNote);
                treatNoteHolder.txtView_State = (TextView)treatNoteView.findViewById(R.id.TextView_State);
                treatNoteHolder.linLayout_Contents = (LinearLayout)treatNoteView.findViewById(R.id.LinearLayout_Contents);

                treatNoteView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));

                treatNoteView.setTag(treatNoteHolder);

            } else {
                treatNoteHolder = (ADAMemoHolder) treatNoteView.getTag();
            }

            if(!mBusy) {
                treatNoteHolder.txtView_Memo.setText(adaMemo.getMemo());

                treatNoteHolder.linLayout_Contents.setVisibility(LinearLayout.VISIBLE);
                treatNoteHolder.txtView_State.setVisibility(TextView.GONE);

            }
            else {

                treatNoteHolder.linLayout_Contents.setVisibility(LinearLayout.GONE);
                treatNoteHolder.txtView_State.setVisibility(TextView.VISIBLE);
            }

            return treatNoteView;
        }

    }

    /**
     * Hides the keyboard on touch down. On touch up it focuses the field and shows the keyboard
     * again, consuming only the up event.
     */
    private EditText.OnTouchListener editTextOnTouchListener = new EditText.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            EditText edtText_ADAMemo = (EditText)v;
            InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            boolean ret = false;

            if (event.getAction()==MotionEvent.ACTION_DOWN) {
                imm.hideSoftInputFromWindow(edtText_ADAMemo.getWindowToken(), 0);
            }else if(event.getAction()==MotionEvent.ACTION_UP) {
                edtText_ADAMemo.requestFocus();
                imm.showSoftInput(edtText_ADAMemo, 0);

                ret = true;
            }

            return ret;
        }
    };

    /**
     * The memo and mPosition are delivered to the host before the close request.
     */
    private Button.OnClickListener saveOnClickListener = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {

            didSelectedADAMemo(edtText_ADAMemo.getText().toString(), mPosition);
            dialogDismiss();
        }
    };

    /**
     * Appends the tapped memo, preceded by a comma and space unless the editor is empty. For
     * example, editor "A" and tapped "B" give "A, B", while an empty editor gives just "B".
     */
    AdapterView.OnItemClickListener treatnote_OnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if(adaMemoList.size() > 0) {

                StringBuilder sbMemo = new StringBuilder();

                sbMemo.append(edtText_ADAMemo.getText().toString());

                if(!sbMemo.toString().equals(""))
                    sbMemo.append(", ");

                sbMemo.append(adaMemoList.get(position).getMemo());

                edtText_ADAMemo.setText(sbMemo.toString());
            }

        }

    };

    /**
     * Background POST. Its params hold the request code, URL and MultipartParams at indexes 0, 1
     * and 2.
     */
    private class HttpThread extends AsyncTask<Object, Void, InputStream> {
        int mAtRequestCode;
        @Override
        protected InputStream doInBackground(Object... params) {

            if (params != null && params.length > 0)
                mAtRequestCode = (Integer) params[0];

            return MultipartPost.executeMultipartPost((MultipartParams) params[2], (String) params[1]);
        }

        @Override
        protected void onPostExecute(InputStream result) {
            // A null stream leaves the list and the editor untouched.
            if (result == null)
                return;
            if (mAtRequestCode == REQUEST_CODE_DATA_TREATNOTESEARCH)
                setTreatNoteList(result);
        }

    }

    /**
     * Forwards to the host context; this view implements the same interface only to relay these
     * calls.
     */
    @Override
    public void didSelectedADAMemo(String memo, int position) {
        txADAMemoSelectInterface.didSelectedADAMemo(memo, position);
    }

    private void dialogDismiss(){
        didCloseADAMemoList();
    }

    @Override
    public void didCloseADAMemoList() {
        txADAMemoSelectInterface.didCloseADAMemoList();
    }
}
