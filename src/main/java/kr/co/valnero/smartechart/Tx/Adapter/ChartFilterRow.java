/*
 * Binds a list of SettingData filter entries to rows that show the code name, with a blue check
 * mark for checked entries. Tapping a row calls check() on each matching entry and redraws that
 * row's mark from isChecked(). It then writes the joined codes to
 * appCommonClass.strChartFilterCode and SharedPreferences, and hands the whole list to the hosting
 * Context through ChartFilterInterface. The adapter keeps the same list reference it was given, so
 * the caller's list sees every entry change.
 */
package kr.co.valnero.smartechart.Tx.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.SettingData;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.ChartFilterInterface;

public class ChartFilterRow extends ArrayAdapter<SettingData> implements ChartFilterInterface {
	Context mContext;
	Integer mLayoutResourceId;
	ArrayList<SettingData> mItems;	
	LayoutInflater inflater;
	ChartFilterViewHolder chartFilterViewHolder;
	AppCommonClass appCommonClass;
	ChartFilterInterface chartFilterInterface;
	/**
	 * Key prefix for the saved codes; the login id is appended so each login keeps its own entry.
	 */
	String mSaveFilterSharedPreferences;
		
	InputStream inStream;
	String strID, cService;
	
	public ChartFilterRow(Context context, int layoutResourceId, ArrayList<SettingData> items, String SaveFilterSharedPreferences) {
		super(context, layoutResourceId, items);
		mContext = context;
		appCommonClass = (AppCommonClass)context.getApplicationContext();
		// The Context passed in must implement ChartFilterInterface, or this cast throws
		// ClassCastException when the adapter is built.
		chartFilterInterface = (ChartFilterInterface)context;
		mLayoutResourceId = layoutResourceId;
		mItems = items;
		mSaveFilterSharedPreferences = SaveFilterSharedPreferences;		
	}
	
	/**
	 * Stored in each inflated row's tag so recycled rows skip findViewById; selected only mirrors
	 * the drawn check mark.
	 */
	public class ChartFilterViewHolder
    {
		TextView txtView_CodeName;
		SettingData filterData;
		
		private boolean selected = false;
		
        public boolean isSelected() {
		    return selected;
		}

		public void setSelected(boolean selected) {
		    if(selected) {   
		    	txtView_CodeName.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.normal_checkblue, 0);		    	
		    } else {
		    	txtView_CodeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		    }
		    this.selected = selected;
		}
		
		public SettingData getFilterData() {
			return filterData;
		}

		public void setFilterData(SettingData filterData) {
			this.filterData = filterData;
		}

    }
	
	/**
	 * Rebuilds the comma-separated code string from all of mItems. It keeps the string in
	 * appCommonClass for the running app and persists it; commit() writes before returning.
	 */
	public void saveFilterSharedPreferences()
	{
		SharedPreferences strSharedPref = mContext.getSharedPreferences("kr.co.valnero.smartechart.Tx", Context.MODE_PRIVATE);
    	SharedPreferences.Editor strEdit = strSharedPref.edit();	   	   
    	appCommonClass.strChartFilterCode = ConvertUtilClass.getCode(mItems, ",");
	   	strEdit.putString(mSaveFilterSharedPreferences + appCommonClass.login_ID, appCommonClass.strChartFilterCode);
	   	strEdit.commit();
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;	
		SettingData filterData = mItems.get(position);
				
		// Inflation and listener wiring happen only when no recycled view is given; the one
		// listener finds the current entry through the row's tag.
		if(row == null) {
			chartFilterViewHolder = new ChartFilterViewHolder();
			inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(mLayoutResourceId, null);
			
			chartFilterViewHolder.txtView_CodeName = (TextView)row.findViewById(R.id.TextView_CodeName);		

			row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
			row.setOnClickListener(filterRowOnClickListener);
			row.setTag(chartFilterViewHolder);			
		} else {
			chartFilterViewHolder = (ChartFilterViewHolder)row.getTag();			
		}
		
		// Every bind resets mark, text and entry, because a recycled row still carries the
		// previous position's values.
		chartFilterViewHolder.setSelected(filterData.isChecked());		
		chartFilterViewHolder.txtView_CodeName.setText(filterData.getCodeName());
		chartFilterViewHolder.txtView_CodeName.setTag(chartFilterViewHolder);
		chartFilterViewHolder.setFilterData(filterData);		
		
		return row;
	}
	
	private View.OnClickListener filterRowOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			ChartFilterViewHolder viewHolder = (ChartFilterViewHolder)v.getTag();					
			
			// Scans the whole list and calls check() on each entry whose getCode() is == to the
			// tapped entry's code, not only the tapped row's entry.
			for(int intIndex = 0 ; intIndex < mItems.size() ; intIndex++)
			{
				if(mItems.get(intIndex).getCode() == viewHolder.getFilterData().getCode())
				{
					mItems.get(intIndex).check();					
				}
			}			
			viewHolder.setSelected(viewHolder.getFilterData().isChecked());
			// Saving comes before the host callback, so the stored string and strChartFilterCode
			// already reflect this tap when the host runs.
			saveFilterSharedPreferences();
			didSelectedChartFilter(mItems);
		}
	};

	@Override
	public void didSelectedChartOption(boolean isViewPrice, boolean isViewDetail,
			boolean isViewOrdNo, boolean isViewXray, boolean isViewLock) {
	}

	/**
	 * Ignores its argument and forwards mItems to the hosting Context.
	 */
	@Override
	public void didSelectedChartFilter(ArrayList<SettingData> SettingDatas) {
		chartFilterInterface.didSelectedChartFilter(mItems);
	}
}
