/*
 * Shows a caller-supplied list of SettingData entries in a popup, reports the tapped entry to the
 * hosting context, then closes the popup. No network request is made: the list passed to the
 * constructor is bound directly through SettingDataRow, which displays each entry's CodeName. The
 * context must implement TreatKindSelectedInterface and QuickActionDialogInterface, because the
 * constructor casts it to both and every callback is forwarded there.
 */
package kr.co.valnero.smartechart.Tx.PopoverView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.Info.SettingData;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;
import kr.co.valnero.smartechart.Tx.Interface.TreatKindSelectedInterface;

public class TreatKindList extends LinearLayout implements QuickActionDialogInterface, TreatKindSelectedInterface {
    Context mContext;

    AppCommonClass appCommonClass; // 앱공통 정의 클래스
    LayoutInflater inflater;
    View viewTreatKindList;
    ListView lstView_SettingData;
    TextView txtView_Title;
    SettingDataRow settingDataRow;
    ArrayList<SettingData> settingDataList;

    TreatKindSelectedInterface treatKindSelectedInterface;
    // 띄어진 팝업창 종료 인터페이스
    QuickActionDialogInterface quickActionDialogInterface;

    /**
     * The given list is stored and handed to the adapter here without copying, so a click position
     * indexes the caller's list in its own order.
     */
    public TreatKindList(Context context, AttributeSet attrs, ArrayList<SettingData> settingdatas) {
        super(context, attrs);
        this.mContext = context;
        appCommonClass = (AppCommonClass)this.mContext.getApplicationContext();
        treatKindSelectedInterface = (TreatKindSelectedInterface) context;
        quickActionDialogInterface = (QuickActionDialogInterface) context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewTreatKindList = inflater.inflate(R.layout.tx_popupview, this, false);
        addView(viewTreatKindList);
        lstView_SettingData = (ListView)findViewById(R.id.ListView_TreatKind);
        lstView_SettingData.setOnItemClickListener(listOnItemClickListener);
        settingDataList = settingdatas;
        settingDataRow = new SettingDataRow(mContext, R.layout.tx_popupviewrow, settingDataList);
        lstView_SettingData.setAdapter(settingDataRow);
    }

    /**
     * Rebuilds the adapter over the current settingDataList with the ct_inxpopupviewrow row
     * layout, after releasing the previous adapter.
     */
    private void setSettingDataList() {
        // UI Clear
        clearList();
        if (mContext != null) {
            settingDataRow = new SettingDataRow(mContext, R.layout.ct_inxpopupviewrow, settingDataList);
            lstView_SettingData.setAdapter(settingDataRow);
        }
    }

    /**
     * Detaches the adapter only when the ListView has child rows; unlike the doctor list,
     * settingDataList itself is kept.
     */
    private void clearList() {
        if (lstView_SettingData != null) {
            if (lstView_SettingData.getChildCount() > 0) {
                settingDataRow.clear();
                settingDataRow = null;
                lstView_SettingData.setAdapter(settingDataRow);
            }
        }
        System.gc();
    }

    /**
     * Teardown hook: empties the adapter's internals, clears the list view, then nulls all
     * references. No other method of this class should run afterwards.
     */
    @Override
    public void destroyDrawingCache() {
        if (settingDataRow != null) {
            settingDataRow.settingDataHolder = null;
            settingDataRow.inflater = null;
            settingDataRow.mItems = null;
            settingDataRow.mLayoutResourceId = null;
            settingDataRow.inStream = null;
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
        if (viewTreatKindList != null) {
            viewTreatKindList = null;
        }
        if (lstView_SettingData != null) {
            lstView_SettingData = null;
        }
        if (settingDataRow != null) {
            settingDataRow = null;
        }
        if (settingDataList != null) {
            settingDataList = null;
        }
        System.gc();
        super.destroyDrawingCache();
    }

    /**
     * The popup closes on every tap, even when the list is empty and nothing is reported.
     */
    AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(settingDataList.size() > 0) {
                didSelectedTreatKind(settingDataList.get(position));
            }
            dialogDismiss();
        }
    };

    // 치료 기구 정보 홀더
    public class SettingDataHolder{
        /**
         * Cached in each row's tag so a recycled row reuses its text view.
         */
        TextView txtView_CodeName;
        private SettingData settingData;
        public SettingData getSettingData() {
            return settingData;
        }
        public void setSettingData(SettingData settingData) {
            this.settingData = settingData;
        }
    }

    // 치료 기구 정보 로우
    public class SettingDataRow extends ArrayAdapter<SettingData>{
        SettingDataHolder settingDataHolder;
        LayoutInflater inflater;
        ArrayList<SettingData> mItems;
        Integer mLayoutResourceId;
        InputStream inStream;

        /**
         * Besides setting up the adapter, this overwrites the enclosing view's mContext and
         * appCommonClass with the given context.
         */
        public SettingDataRow(Context context, int layoutResourceId, ArrayList<SettingData> items) {
            super(context, layoutResourceId, items);
            mContext = context;
            appCommonClass = (AppCommonClass)context.getApplicationContext();
            mLayoutResourceId = layoutResourceId;
            this.mItems = items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            SettingData settingData = mItems.get(position);
            // Only newly inflated rows get the action_item_btn background; recycled rows keep
            // theirs, since this list has no selection highlight to reset.
            if(row == null) {
                settingDataHolder = new SettingDataHolder();
                inflater =(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(mLayoutResourceId,null); // --> 데이터 가변
                settingDataHolder.setSettingData(settingData);
                settingDataHolder.txtView_CodeName = (TextView) row.findViewById(R.id.TextView_CodeName); // --> 데이터 가변
                row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
                row.setTag(settingDataHolder);
            }else
            {
                settingDataHolder = (SettingDataHolder)row.getTag();
            }

            settingDataHolder.txtView_CodeName.setText(settingData.getCodeName());
            return row;
        }
    }

    /**
     * Forwards to the hosting context's implementation.
     */
    @Override
    public void didSelectedTreatKind(SettingData settingData) {
        treatKindSelectedInterface.didSelectedTreatKind(settingData);
    }

    /**
     * Closing is left to the hosting context, which owns the popup window.
     */
    @Override
    public void dialogDismiss() {
        quickActionDialogInterface.dialogDismiss();
    }
}
