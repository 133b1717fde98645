/*
 * Shows a popup list of code/name pairs for one code kind, fetched from the server, and reports
 * the tapped entry to the hosting context before closing the dialog. The constructor inflates the
 * layout and starts the request. An AsyncTask posts the multipart parameters in the background.
 * Back on the UI thread, it parses the JSON reply into txEtcCodeList, which backs the row adapter.
 * The constructor casts the context to both callback interfaces, so the host must implement them.
 * destroyDrawingCache is used as a teardown that drops the adapter and field references.
 */
package kr.co.valnero.smartechart.Tx.PopoverView;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.TxEtcCode;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;
import kr.co.valnero.smartechart.Tx.Interface.TxEtcCodeSelectedInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The view implements both callback interfaces itself only to forward each call to the same
 * interfaces on the hosting context.
 */
public class TxEtcCodeView extends LinearLayout implements QuickActionDialogInterface, TxEtcCodeSelectedInterface{
    Context mContext;
    LayoutInflater inflater;
    View viewTxEtcCodeView;
    TxEtcCodetRow txEtcCodetRow;
    /**
     * Passed as the first task parameter and checked again in doInBackground and onPostExecute, so
     * only this request is posted and handled.
     */
    private final int REQUEST_CODE_DATA_ETCCODE = 104;
    private boolean bSearching = false;
    private boolean mBusy = false;
    int currentPosition = -1;

    TextView txtView_Title;
    ListView lstView_TxEtcCode;
    private String mCodeKind;

    ArrayList<TxEtcCode> txEtcCodeList;

    AppCommonClass appCommonClass;
    QuickActionDialogInterface quickActionDialogInterface;
    TxEtcCodeSelectedInterface txEtcCodeSelectedInterface;

    public TxEtcCodeView(Context context, AttributeSet attrs, String title, String codeKind) {
        super(context, attrs);
        mContext = context;
        // These casts throw ClassCastException unless the application object is an AppCommonClass
        // and the context implements both interfaces.
        appCommonClass = ((AppCommonClass)mContext.getApplicationContext());
        quickActionDialogInterface = (QuickActionDialogInterface) context;
        txEtcCodeSelectedInterface = (TxEtcCodeSelectedInterface) context;

        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot false and then calling addView keeps the layout params
        // resolved against this view as parent.
        viewTxEtcCodeView = inflater.inflate(R.layout.ct_txetccodepopupview, this, false);
        addView(viewTxEtcCodeView);

        this.mCodeKind = codeKind;

        txEtcCodeList = new ArrayList<TxEtcCode>();

        txtView_Title = (TextView)findViewById(R.id.TextView_Title);
        lstView_TxEtcCode = (ListView)findViewById(R.id.ListView_EtcCode);

        txtView_Title.setText(title);

        // The request starts last because its result handler writes into txEtcCodeList and
        // lstView_TxEtcCode, which must exist by then.
        setTxEtcCode();

    }

    private void setTxEtcCode(){
        String url = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams mParams = new MultipartParams();

        try {
            mParams.addMultipartContent("request", "TxTreatPlan");
            mParams.addMultipartContent("requesttype", "json");
            // Doctor list uses its own tag; other code kinds are passed as "codekind"
            if(mCodeKind.equals("Doctor")){
                mParams.addMultipartContent("tag", "QD");
            } else {
                mParams.addMultipartContent("tag", "QE");
                mParams.addMultipartContent("codekind", this.mCodeKind);
            }

            // On API 11 and later, the thread pool lets this request run alongside other
            // AsyncTasks instead of waiting in the serial queue.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_ETCCODE, url, mParams);
            }else{
                new HttpThread().execute(REQUEST_CODE_DATA_ETCCODE, url, mParams);
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Expects a reply like {"Result":true,"Table":[{"Code":..,"CodeName":..}]} and appends one
     * TxEtcCode per row. A parse error stops the loop at the failing row, but earlier rows stay.
     * For example, if the third row lacks "CodeName", the first two are still shown.
     */
    private void setEtcCode(InputStream response){
        try {
            String string = ConvertUtilClass.getString(response);
            JSONObject jsonObject = new JSONObject(string);
            boolean bResult = jsonObject.getBoolean("Result");
            if(bResult) {
                JSONArray jsonArray = jsonObject.getJSONArray("Table");
                int length = jsonArray.length();
                if(length > 0) {
                    for (int i = 0; i < length; i++) {
                        JSONObject res = jsonArray.getJSONObject(i);
                        TxEtcCode txEtcCode = new TxEtcCode();
                        txEtcCode.setCode(res.getString("Code"));
                        txEtcCode.setCodeName(res.getString("CodeName"));
                        txEtcCodeList.add(txEtcCode);
                    }
                }
            }

        } catch (Exception ex){
            ex.printStackTrace();
        }

        // A non-empty list gets a fresh adapter and is scrolled to the top. A false Result, an
        // empty Table or a failure on the first row leads to clearList instead.
        if(txEtcCodeList.size() > 0){
            txEtcCodetRow = new TxEtcCodetRow(mContext, R.layout.ct_txetccodepopupviewrow, txEtcCodeList);
            lstView_TxEtcCode.setAdapter(txEtcCodetRow);
            lstView_TxEtcCode.setSelectionFromTop(0, 0);
            bSearching = false;
        } else {
            clearList();
        }
    }

    /**
     * Parameters are positional: request code (Integer), URL (String), then MultipartParams. The
     * request code is kept in a field so onPostExecute can check it.
     */
    private class HttpThread extends AsyncTask<Object, Void, InputStream> {
        int aRequestCode;
        @Override
        protected InputStream doInBackground(Object... params) {
            if(params != null && params.length > 0) {
                // With no parameters, aRequestCode stays 0, so doInBackground returns null and
                // onPostExecute does nothing.
                aRequestCode = (Integer) params[0];
            }

            if(aRequestCode == REQUEST_CODE_DATA_ETCCODE) {
                return MultipartPost.executeMultipartPost((MultipartParams) params[2], (String) params[1]);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(InputStream response) {

            if(aRequestCode == REQUEST_CODE_DATA_ETCCODE) {
                // A null stream from the post leaves the list as it is. A null list means
                // destroyDrawingCache ran before the reply arrived, so the reply is dropped.
                if (response != null && txEtcCodeList != null) {
                    setEtcCode(response);
                }
            }
        }
    }

    /**
     * Clears the adapter and detaches it only when the list currently has row views. Otherwise the
     * adapter is left in place.
     */
    private void clearList() {
        if(lstView_TxEtcCode != null && lstView_TxEtcCode.getChildCount() > 0) {
            txEtcCodetRow.clear();
            txEtcCodetRow = null;
            lstView_TxEtcCode.setAdapter(txEtcCodetRow);
        }

        System.gc();
    }

    @Override
    public void destroyDrawingCache() {
        // Drops the adapter's own references before clearList, which still needs the adapter
        // object to call clear().
        if(txEtcCodetRow != null){
            txEtcCodetRow.txEtcCodeHolder = null;
            txEtcCodetRow.inflater = null;
            txEtcCodetRow.mItems = null;
            txEtcCodetRow.mLayoutResourceId = null;
            txEtcCodetRow.inStream = null;
        }

        // After the fields below are set to null, the view can no longer load or display codes, so
        // this is a one-way teardown.
        clearList();

        if(mContext != null){
            mContext = null;
        }

        if(appCommonClass != null){
            appCommonClass = null;
        }

        if(inflater != null){
            inflater = null;
        }

        if(viewTxEtcCodeView != null){
            viewTxEtcCodeView = null;
        }

        if(lstView_TxEtcCode != null){
            lstView_TxEtcCode = null;
        }

        if(txEtcCodetRow != null){
            txEtcCodetRow = null;
        }

        if(txEtcCodeList != null){
            txEtcCodeList = null;
        }

        System.gc();
        super.destroyDrawingCache();
    }


    /**
     * Rows are recycled through a holder stored as the row's tag. A recycled row is rebound to the
     * item at its new position rather than re-inflated.
     */
    public class TxEtcCodetRow extends ArrayAdapter<TxEtcCode> {
        LayoutInflater inflater;
        TxEtcCodeHolder txEtcCodeHolder;

        Integer mLayoutResourceId;
        ArrayList<TxEtcCode> mItems;
        InputStream inStream;

        public TxEtcCodetRow(Context context, int layoutResourceId, ArrayList<TxEtcCode> items) {
            super(context, layoutResourceId, items);
            // The adapter declares no mContext of its own, so this assigns the enclosing view's
            // field, which getView then uses for inflation and resources.
            mContext = context;
            this.mLayoutResourceId = layoutResourceId;
            this.mItems = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            TxEtcCode txEtcCode = mItems.get(position);

            // Only a newly inflated row gets a holder, background and click listener. The holder
            // is set as the tag on both the row and its text view.
            if(v == null){
                txEtcCodeHolder = new TxEtcCodeHolder();
                inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(mLayoutResourceId, null);
                txEtcCodeHolder.setTxEtcCode(txEtcCode);

                txEtcCodeHolder.txtView_CodeName = (TextView) v.findViewById(R.id.TextView_CodeName);
                txEtcCodeHolder.linLayout_Contents = (LinearLayout) v.findViewById(R.id.LinearLayout_Contents);

                v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));

                v.setTag(txEtcCodeHolder);
                v.setOnClickListener(txEtcCodeRowOnClickListener);
                txEtcCodeHolder.txtView_CodeName.setTag(txEtcCodeHolder);

            } else {
                txEtcCodeHolder = (TxEtcCodeHolder) v.getTag();
                txEtcCodeHolder.setTxEtcCode(txEtcCode);
            }

            // Text is written only while mBusy is false. Otherwise a recycled row keeps the text
            // of the item it showed before.
            if(!mBusy){
                txEtcCodeHolder.txtView_CodeName.setText(txEtcCode.getCodeName());
            }

            return v;
        }

    }

    public class TxEtcCodeHolder {
        public TxEtcCode txEtcCode;
        TextView txtView_CodeName;
        LinearLayout linLayout_Contents;
        boolean selected = false;

        public TxEtcCode getTxEtcCode() {
            return txEtcCode;
        }

        public void setTxEtcCode(TxEtcCode txEtcCode) {
            this.txEtcCode = txEtcCode;
        }
    }

    /**
     * One listener serves every row. It reads the holder from the clicked view's tag, so it sees
     * whichever item getView bound last.
     */
    private OnClickListener txEtcCodeRowOnClickListener = new OnClickListener(){

        @Override
        public void onClick(View v) {
            TxEtcCodeHolder txEtcCodeHolder = (TxEtcCodeHolder) v.getTag();
            if(txEtcCodeHolder != null) {

                didSelectedTxEtcCode(mCodeKind ,txEtcCodeHolder.txEtcCode);

            }
        }

    };

    @Override
    public void dialogDismiss(){
        quickActionDialogInterface.dialogDismiss();
    }

    @Override
    public void didSelectedTxEtcCode(String codeKind, TxEtcCode txEtcCode) {

        txEtcCodeSelectedInterface.didSelectedTxEtcCode(codeKind, txEtcCode);
        dialogDismiss();
    }
}
