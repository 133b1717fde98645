/*
 * Builds the chart filter popover from three parts: a list of filter rows backed by a shared
 * SettingData list, a check-all toggle button and four option checkboxes. Row changes go through
 * the ChartFilterRow adapter and reach the host context through didSelectedChartFilter. Option
 * values are saved and forwarded through didSelectedChartOption, which destroyDrawingCache calls
 * with dismiss set to true. The host context must implement ChartFilterInterface, because the
 * constructor casts it.
 */
package kr.co.valnero.smartechart.Tx.PopoverView;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.Info.SettingData;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Adapter.ChartFilterRow;
import kr.co.valnero.smartechart.Tx.Interface.ChartFilterInterface;

/**
 * Popover showing the chart filter list plus four view options. The options are stored per login
 * ID in the "kr.co.valnero.smartechart.Tx" preferences file.
 */
public class ChartFilter extends LinearLayout implements ChartFilterInterface {
	
	Context mContext;
	AppCommonClass appCommonClass;
	ChartFilterInterface chartFilterInterface;
	ArrayList<SettingData> filterDataList;
	LayoutInflater inflater;
	View viewChartFilter;
	ListView lstView_ChartFilter;
	Button btn_CheckAll;
	CheckBox chkBox_ViewPrice, chkBox_ViewDetail,
				chkBox_ViewOrdNo, chkBox_ViewXray;
	ChartFilterRow chartFilterRow;
	
	/**
	 * Direction of the next check-all click: true means the next click checks every row and false
	 * means it clears them; it flips after each click, so the first click checks.
	 */
	boolean bCheckAll = true;
	
	public ChartFilter(Context context, AttributeSet attrs, ArrayList<SettingData> filterDataList) {
		super(context, attrs);
		mContext = context;
		appCommonClass = (AppCommonClass) mContext.getApplicationContext();
		chartFilterInterface = (ChartFilterInterface)context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewChartFilter = inflater.inflate(R.layout.tx_chartfilter, this, false);
		addView(viewChartFilter);
		lstView_ChartFilter = (ListView) findViewById(R.id.ListView_ChartFilter);
		btn_CheckAll = (Button) findViewById(R.id.Button_CheckAll);
		chkBox_ViewPrice = (CheckBox) findViewById(R.id.CheckBox_ViewPrice);
		chkBox_ViewDetail = (CheckBox) findViewById(R.id.CheckBox_ViewDetail);
		chkBox_ViewOrdNo = (CheckBox) findViewById(R.id.CheckBox_ViewOrdNo);
		chkBox_ViewXray = (CheckBox) findViewById(R.id.CheckBox_ViewXray);
		btn_CheckAll.setOnClickListener(checkAll_OnClickListener);
		this.filterDataList = filterDataList;
		// The adapter gets the same list object that was passed in, so check-all changes to its
		// items are seen by the adapter without copying.
		chartFilterRow = new ChartFilterRow(mContext, R.layout.tx_chartfilterrow, this.filterDataList, "CheckedChartFilterList");
		lstView_ChartFilter.setAdapter(chartFilterRow);
		
		// Keys are the option name followed by the login ID, so each login keeps its own options;
		// e.g. login ID "A01" reads "CheckedViewPriceA01". Defaults are price and X-ray off,
		// detail and order number on.
		SharedPreferences pref = mContext.getSharedPreferences("kr.co.valnero.smartechart.Tx", Context.MODE_PRIVATE);
		chkBox_ViewPrice.setChecked(pref.getBoolean("CheckedViewPrice" + appCommonClass.login_ID, false));
		chkBox_ViewDetail.setChecked(pref.getBoolean("CheckedViewDetail" + appCommonClass.login_ID, true));
		chkBox_ViewOrdNo.setChecked(pref.getBoolean("CheckedViewOrdNo" + appCommonClass.login_ID, true));
		chkBox_ViewXray.setChecked(pref.getBoolean("CheckedViewXray" + appCommonClass.login_ID, false));
	}
	
	private OnClickListener checkAll_OnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The icon matches the action this click applies: the blue check when it checks all
			// rows, no icon when it clears them.
			if (bCheckAll) {
				((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.normal_checkblue, 0);
			} else {
				((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
			}
			
			// check() is called only on rows whose state differs from the target, so rows already
			// in the target state are left alone.
			for (SettingData sd : filterDataList) {
				if (bCheckAll) {
					if (!sd.isChecked()) {
						sd.check();
					}
				} else {
					if (sd.isChecked()) {
						sd.check();
					}
				}
			}
			
			// Detaching and reattaching the adapter makes the visible rows rebuild from the
			// updated data; the filter state is then saved through the adapter.
			if (lstView_ChartFilter.getChildCount() > 0) {
				lstView_ChartFilter.setAdapter(null);
			}
			
			lstView_ChartFilter.setAdapter(chartFilterRow);
			chartFilterRow.saveFilterSharedPreferences();
			// Flipped only after saving, so the next click does the opposite action.
			bCheckAll = (bCheckAll) ? false : true;
		}
	};
	
	/**
	 * Shows the blue check icon at the right of the given TextView when selected, otherwise
	 * removes all its compound drawables.
	 */
	public void setSelected(boolean selected, TextView txtView) {
		if (selected) {
			txtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.normal_checkblue, 0);
		} else {
			txtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}
	
	public void saveChartViewerOptionSharedPreferences() {
		// 설정저장
		SharedPreferences pref = mContext.getSharedPreferences("kr.co.valnero.smartechart.Tx", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("CheckedViewPrice" + appCommonClass.login_ID, chkBox_ViewPrice.isChecked());
		editor.putBoolean("CheckedViewDetail" + appCommonClass.login_ID, chkBox_ViewDetail.isChecked());
		editor.putBoolean("CheckedViewOrdNo" + appCommonClass.login_ID, chkBox_ViewOrdNo.isChecked());
		editor.putBoolean("CheckedViewXray" + appCommonClass.login_ID, chkBox_ViewXray.isChecked());
		// commit() writes synchronously, so the stored options are current before the host is
		// notified in didSelectedChartOption.
		editor.commit();
	}
	
	@Override
	public void destroyDrawingCache() {
		// Reports the current checkbox states with dismiss set to true; this also saves them,
		// because didSelectedChartOption saves before forwarding.
		didSelectedChartOption(chkBox_ViewPrice.isChecked(), chkBox_ViewDetail.isChecked(),
				chkBox_ViewOrdNo.isChecked(), chkBox_ViewXray.isChecked(), true);
		super.destroyDrawingCache();
	}

	@Override
	public void didSelectedChartFilter(ArrayList<SettingData> arrList) {
		chartFilterInterface.didSelectedChartFilter(arrList);
	}
	
	@Override
	public void didSelectedChartOption(boolean viewPrice, boolean viewDetail,
			boolean viewOrdNo, boolean viewXray, boolean dismiss) {
		// Saves from the checkbox states, not from the arguments, then forwards the arguments
		// unchanged to the host.
		saveChartViewerOptionSharedPreferences();
		chartFilterInterface.didSelectedChartOption(viewPrice, viewDetail, viewOrdNo, viewXray, dismiss);
	}
}
