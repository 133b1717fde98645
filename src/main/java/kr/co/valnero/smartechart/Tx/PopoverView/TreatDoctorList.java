/*
 * Shows a popup list of treating doctors fetched from the server and reports the choice to the
 * hosting context. Both constructors inflate tx_treatdoctorview and start an asynchronous POST
 * through HttpThread; the response is parsed into treatDoctorList and bound through
 * TreatDoctorRow. The three-argument form reports a tap at once and closes the popup. The
 * four-argument form only highlights the tapped row and keeps it in mSelectedTreatDoctor until
 * Save reports it as a change. Every callback is forwarded to the context, so it must implement
 * the interfaces it is cast to.
 */
package kr.co.valnero.smartechart.Tx.PopoverView;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.TreatDoctor;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;
import kr.co.valnero.smartechart.Tx.Interface.TreatDoctorChangedInderface;
import kr.co.valnero.smartechart.Tx.Interface.TreatDoctorSelectedInderface;

import org.json.JSONArray;
import org.json.JSONObject;

public class TreatDoctorList extends LinearLayout implements TreatDoctorSelectedInderface,
        QuickActionDialogInterface, TreatDoctorChangedInderface {
    /**
     * Request code passed as the first AsyncTask parameter and checked in onPostExecute, so only
     * this response fills the list.
     */
    private final int REQUEST_CODE_DATA_TREATDOCTOR = 101;   // --> DropDownList 주치의 조회
    Context mContext;

    AppCommonClass appCommonClass; // 앱공통 정의 클래스
    LayoutInflater inflater;
    View viewTreatDoctor;
    ListView lstView_TreatDocotr;
    TreatDoctorRow treatDoctorRow;
    ArrayList<TreatDoctor> treatDoctorList;

    /**
     * Stays this "-1" literal under the three-argument constructor; getView compares it by
     * reference, so row highlighting happens only when the four-argument constructor stored a
     * different String object.
     */
    private String mMasterKey = "-1";
    /**
     * Doctor shown as selected; starts as the caller's current doctor, which may be null, and in
     * change mode is overwritten by each row tap.
     */
    private TreatDoctor mSelectedTreatDoctor;
    LinearLayout linLayout_Buttom;
    Button btn_Save, btn_Close;

    // 치료 주치의 리스트 선택 인터페이스
    TreatDoctorSelectedInderface treatDoctorSelectedInderface;
    // 띄어진 팝업창 종료 인터페이스
    QuickActionDialogInterface quickActionDialogInterface;

    // 주치의 정보 변경 인터페이스
    TreatDoctorChangedInderface treatDoctorChangedInderface;

    /**
     * Quick-pick mode: a tap reports the doctor and closes the popup. The context must implement
     * TreatDoctorSelectedInderface and QuickActionDialogInterface, or the casts throw
     * ClassCastException. The Save/Close bar is left as the layout defines it.
     */
    public TreatDoctorList(Context context, AttributeSet attrs, TreatDoctor selectedTreatDoctor) {
        super(context, attrs);
        this.mContext = context;
        appCommonClass = (AppCommonClass)this.mContext.getApplicationContext();
        treatDoctorSelectedInderface = (TreatDoctorSelectedInderface) context;
        quickActionDialogInterface = (QuickActionDialogInterface) context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewTreatDoctor = inflater.inflate(R.layout.tx_treatdoctorview, this, false);
        addView(viewTreatDoctor);
        lstView_TreatDocotr=(ListView)findViewById(R.id.ListView_TreatDoctor);
        lstView_TreatDocotr.setOnItemClickListener(listOnItemClickListener);
        mSelectedTreatDoctor = selectedTreatDoctor;
        setTreatDoctorList();
    }

    /**
     * Change mode: also needs the context to implement TreatDoctorChangedInderface, shows the
     * Save/Close bar, and reports nothing until Save.
     */
    public TreatDoctorList(Context context, AttributeSet attrs, TreatDoctor selectedTreatDoctor, String masterKey) {
        super(context, attrs);
        this.mContext = context;
        appCommonClass = (AppCommonClass)this.mContext.getApplicationContext();
        treatDoctorSelectedInderface = (TreatDoctorSelectedInderface) context;
        quickActionDialogInterface = (QuickActionDialogInterface) context;
        treatDoctorChangedInderface = (TreatDoctorChangedInderface) context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewTreatDoctor = inflater.inflate(R.layout.tx_treatdoctorview, this, false);
        addView(viewTreatDoctor);
        mMasterKey = masterKey;
        lstView_TreatDocotr=(ListView)findViewById(R.id.ListView_TreatDoctor);
        linLayout_Buttom = (LinearLayout)findViewById(R.id.LinearLayout_Buttom);
        btn_Save = (Button)findViewById(R.id.Button_Save);
        btn_Close = (Button)findViewById(R.id.Button_Close);
        linLayout_Buttom.setVisibility(VISIBLE);
        btn_Save.setOnClickListener(saveClickListener);
        btn_Close.setOnClickListener(closeClickListener);
        // Row taps here only move the highlight; reporting is left to saveClickListener.
        lstView_TreatDocotr.setOnItemClickListener(changeDoctorlistOnItemClickListener);
        mSelectedTreatDoctor = selectedTreatDoctor;
        setTreatDoctorList();
    }

    /**
     * Runs the multipart POST off the UI thread. Parameters are positional: request code
     * (Integer), URL (String), then MultipartParams.
     */
    private class HttpThread extends AsyncTask<Object, Void, InputStream> {
        int mAtRequestCode = 0;
        @Override
        protected InputStream doInBackground(Object... params) {
            if (null != params) {
                if (params.length > 0) {
                    mAtRequestCode = (Integer)params[0];
                }
            }
            return MultipartPost.executeMultipartPost((MultipartParams)params[2], (String)params[1]);
        }

        @Override
        protected void onPostExecute(InputStream result) {
            // onPostExecute runs on the UI thread, so the list view can be rebuilt here; a null
            // stream from a failed request leaves the current list untouched.
            switch (mAtRequestCode) {
                default:
                    if (null != result) {
                        if (REQUEST_CODE_DATA_TREATDOCTOR == mAtRequestCode) {
                            setTreatDoctorList(result);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Builds the CommonDatas/json/QD request for RequestPage.aspx and starts HttpThread, then
     * returns at once; the list is filled later in onPostExecute.
     */
    private void setTreatDoctorList() {
        String tagUrl = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams multiParams = new MultipartParams();
        try {
            multiParams.addMultipartContent("request", "CommonDatas");
            multiParams.addMultipartContent("requesttype", "json");
            multiParams.addMultipartContent("tag", "QD");
            // From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool
            // executor lets this request run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_TREATDOCTOR, tagUrl, multiParams);
            }else{
                new HttpThread().execute(REQUEST_CODE_DATA_TREATDOCTOR, tagUrl, multiParams);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Expects JSON like {"Result":true,"Table":[{"Code":..,"CodeName":..}]}, and each Table entry
     * becomes one TreatDoctor in order. If Result is false, Table is empty, or parsing throws
     * midway, whatever was added so far is still bound. A bad response therefore yields an empty
     * or partial list rather than an error.
     */
    private void setTreatDoctorList(InputStream inStream) {
        // UI Clear
        clearList();
        // Created fresh after clearList, which may have nulled the previous list.
        treatDoctorList = new ArrayList<TreatDoctor>();
        try {
            String retDoctors = ConvertUtilClass.getString(inStream);
            if(retDoctors == "") return;
            JSONObject jsonObject = new JSONObject(retDoctors);
            if (jsonObject.getBoolean("Result")) {
                JSONArray jsonTbDoctors = jsonObject.getJSONArray("Table");
                int jsonTbCount = jsonTbDoctors.length();
                if (jsonTbCount > 0) {
                    // 조회된 항목이 있으면
                    for (int index = 0; index < jsonTbCount; index++) {
                        JSONObject robject = jsonTbDoctors.getJSONObject(index);
                        TreatDoctor treatDoctor = new TreatDoctor();
                        treatDoctor.setCode(robject.getString("Code"));
                        treatDoctor.setCodeName(robject.getString("CodeName"));
                        treatDoctorList.add(treatDoctor);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mContext != null) {
            treatDoctorRow = new TreatDoctorRow(mContext, R.layout.tx_treatdoctorrow, treatDoctorList);
            lstView_TreatDocotr.setAdapter(treatDoctorRow);
            // Scrolls so the entry at index 3 sits at the top of the view.
            lstView_TreatDocotr.setSelectionFromTop(3, 0);
        }
    }

    /**
     * Releases the current adapter and list. The adapter is detached only when the ListView has
     * child rows, and the list is nulled only when it is non-empty; otherwise both are kept.
     */
    private void clearList() {
        if (lstView_TreatDocotr != null) {
            if (lstView_TreatDocotr.getChildCount() > 0) {
                treatDoctorRow.clear();
                treatDoctorRow = null;
                lstView_TreatDocotr.setAdapter(treatDoctorRow);
            }
        }
        if (treatDoctorList != null) {
            if (treatDoctorList.size() > 0) {
                treatDoctorList.removeAll(treatDoctorList);
                treatDoctorList.clear();
                treatDoctorList = null;
            }
        }
        System.gc();
    }

    /**
     * Used as a teardown hook: it drops the adapter's internals, clears the list, then nulls the
     * view and context references. No other method of this class should be called afterwards.
     */
    @Override
    public void destroyDrawingCache() {
        if (treatDoctorRow != null) {
            treatDoctorRow.treatDoctorHolder = null;
            treatDoctorRow.inflater = null;
            treatDoctorRow.mItems = null;
            treatDoctorRow.mLayoutResourceId = null;
            treatDoctorRow.inStream = null;
        }
        clearList();
        if (mContext != null) {
            mContext = null;
        }
        if (appCommonClass != null) {
            appCommonClass = null;
        }
        if (inflater != null) {
            inflater = null;
        }
        if (viewTreatDoctor != null) {
            viewTreatDoctor = null;
        }
        if (lstView_TreatDocotr != null) {
            lstView_TreatDocotr = null;
        }
        if (treatDoctorRow != null) {
            treatDoctorRow = null;
        }
        if (treatDoctorList != null) {
            treatDoctorList = null;
        }
        System.gc();
        super.destroyDrawingCache();
    }

    /**
     * Quick-pick mode: position indexes treatDoctorList directly, which matches the adapter
     * because the adapter was built over that same list. An empty list ignores the tap and leaves
     * the popup open.
     */
    AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(treatDoctorList.size() > 0) {
                didSelectedTreatDoctor(treatDoctorList.get(position));
                dialogDismiss();
            }
        }
    };

    /**
     * Change mode: remembers the tapped doctor and moves the highlight by first clearing the
     * background of every currently visible row. Rows scrolled off screen get their background
     * from getView instead.
     */
    AdapterView.OnItemClickListener changeDoctorlistOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(treatDoctorList.size() > 0) {
                mSelectedTreatDoctor = treatDoctorList.get(position);
                int childCount = lstView_TreatDocotr.getChildCount();
                for(int i=0; i < childCount ; i++) {
                    lstView_TreatDocotr.getChildAt(i).setBackgroundDrawable(null);
                }
                view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_selected));
            }
        }
    };

    /**
     * Reports the pending choice, which is still the doctor passed to the constructor if no row
     * was tapped. With no loaded entries or no choice, the popup stays open.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(treatDoctorList != null && treatDoctorList.size() > 0) {
                if(mSelectedTreatDoctor != null) {
                    didChangedTreatDoctor(mSelectedTreatDoctor);
                    dialogDismiss();
                }
            }
        }
    };

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialogDismiss();
        }
    };

    // 치료 주치의 정보 홀더
    public class TreatDoctorHolder{
        /**
         * Cached in each row's tag so a recycled row reuses its text view without findViewById.
         */
        TextView txtView_CodeName;
        private TreatDoctor treatDoctor;
        public TreatDoctor getTreatDoctor() {
            return treatDoctor;
        }
        public void setTreatDoctor(TreatDoctor treatDoctor) {
            this.treatDoctor = treatDoctor;
        }
    }

    // 치료 주치의 정보 로우
    public class TreatDoctorRow extends ArrayAdapter<TreatDoctor>{
        /**
         * Holder of the row most recently handled in getView, replaced on each call.
         */
        TreatDoctorHolder treatDoctorHolder;
        LayoutInflater inflater;
        ArrayList<TreatDoctor> mItems;
        Integer mLayoutResourceId;
        InputStream inStream;

        /**
         * Besides setting up the adapter, this overwrites the enclosing view's mContext and
         * appCommonClass, which getView then uses for inflation and drawables.
         */
        public TreatDoctorRow(Context context, int layoutResourceId, ArrayList<TreatDoctor> items) {
            super(context, layoutResourceId, items);
            mContext = context;
            appCommonClass = (AppCommonClass)context.getApplicationContext();
            mLayoutResourceId = layoutResourceId;
            this.mItems = items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            TreatDoctor treatDoctor = mItems.get(position);
            if(row == null) {
                treatDoctorHolder = new TreatDoctorHolder();
                inflater =(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(mLayoutResourceId,null); // --> 데이터 가변
                treatDoctorHolder.setTreatDoctor(treatDoctor);
                treatDoctorHolder.txtView_CodeName = (TextView) row.findViewById(R.id.TextView_CodeName); // --> 데이터 가변
                row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
                row.setTag(treatDoctorHolder);
            }else
            {
                treatDoctorHolder = (TreatDoctorHolder)row.getTag();
                // Recycled rows are reset to the normal action_item_btn background before the
                // selection check, so a highlight left by an earlier doctor doesn't carry over.
                row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
            }

            treatDoctorHolder.txtView_CodeName.setText(treatDoctor.getCodeName());
            if(mSelectedTreatDoctor != null)
            {
                if(mMasterKey != "-1") {
                    // Rows match the selection by Code rather than by object identity, so a doctor
                    // passed in from outside is found in the freshly parsed list.
                    if (mSelectedTreatDoctor.getCode().equals(treatDoctor.getCode()) == true) {
                        row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_selected));
                    }
                }
            }
            return row;
        }
    }

    /**
     * Each callback forwards to the matching interface implemented by the hosting context.
     */
    @Override
    public void didSelectedTreatDoctor(TreatDoctor treatDoctor) {
        treatDoctorSelectedInderface.didSelectedTreatDoctor(treatDoctor);
    }

    @Override
    public void didChangedTreatDoctor(TreatDoctor treatDoctor) {
        treatDoctorChangedInderface.didChangedTreatDoctor(treatDoctor);
    }

    @Override
    public void dialogDismiss() {
        quickActionDialogInterface.dialogDismiss();
    }
}
