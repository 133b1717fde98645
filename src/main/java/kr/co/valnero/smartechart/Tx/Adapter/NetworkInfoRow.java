/*
 * Lists NetworkInfo entries by branch name and puts a blue check mark on the entry whose id key
 * equals the key given at construction. A tap reports the tapped NetworkInfo to the hosting
 * Context through NetworkInfoListInterface. It then asks the Context, through
 * QuickActionDialogInterface, to dismiss its dialog. The interface methods implemented here only
 * forward to the Context, which must implement both interfaces.
 */
package kr.co.valnero.smartechart.Tx.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.Info.NetworkInfo;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.NetworkInfoListInterface;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;

public class NetworkInfoRow extends ArrayAdapter<NetworkInfo> implements NetworkInfoListInterface, QuickActionDialogInterface {
	Context mContext;
	Integer mLayoutResourceId;
	ArrayList<NetworkInfo> mItems;	
	LayoutInflater inflater;
	NetworkInfoViewHolder networkInfoViewHolder;
	AppCommonClass appCommonClass;
		
	NetworkInfoListInterface networkInfoListInterface;
	QuickActionDialogInterface quickActionDialogInterface;
	
	InputStream inStream;
	/**
	 * mCurrentNetworkInfoIdKey is set once in the constructor and must be non-null, because
	 * getView calls equals on it for every row.
	 */
	String cService, mCurrentNetworkInfoIdKey;
	
	public NetworkInfoRow(Context context, int layoutResourceId, String CurrentNetworkInfoIdKey, ArrayList<NetworkInfo> items) {
		super(context, layoutResourceId, items);
		mContext = context;
		appCommonClass = (AppCommonClass)context.getApplicationContext();
		// Both casts throw ClassCastException at construction if the Context lacks either
		// interface.
		networkInfoListInterface = (NetworkInfoListInterface)context;
		quickActionDialogInterface = (QuickActionDialogInterface)context;
		mCurrentNetworkInfoIdKey = CurrentNetworkInfoIdKey;
		mLayoutResourceId = layoutResourceId;
		mItems = items;
	}
	
	public class NetworkInfoViewHolder
    {
		TextView txtView_CodeName;

		NetworkInfo networkInfo;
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
		
		public NetworkInfo getNetworkInfo() {
			return networkInfo;
		}

		public void setNetworkInfo(NetworkInfo networkInfo) {
			this.networkInfo = networkInfo;
		}
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;	
		NetworkInfo networkInfo = mItems.get(position);
				
		// A row is inflated and given the click listener only when no recycled view is passed;
		// recycled rows reuse the holder from their tag.
		if(row == null) {
			networkInfoViewHolder = new NetworkInfoViewHolder();
			inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(mLayoutResourceId, null);
			
			networkInfoViewHolder.txtView_CodeName = (TextView)row.findViewById(R.id.TextView_NetworkInfoName);		

			row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
			row.setOnClickListener(networkInfoRowOnClickListener);
			row.setTag(networkInfoViewHolder);			
		} else {
			networkInfoViewHolder = (NetworkInfoViewHolder)row.getTag();			
		}
		
		// The mark comes only from the key captured at construction; a tap never redraws it, and
		// the choice leaves through the callbacks instead.
		networkInfoViewHolder.setSelected(mCurrentNetworkInfoIdKey.equals(networkInfo.getIdKey()));		
		networkInfoViewHolder.txtView_CodeName.setText(networkInfo.getBranchName());
		networkInfoViewHolder.txtView_CodeName.setTag(networkInfoListInterface);
		// Refreshed on every bind so the click listener, which reads the holder from the row tag,
		// reports the entry now shown in that row.
		networkInfoViewHolder.setNetworkInfo(networkInfo);
		
		return row;
	}
	
	private View.OnClickListener networkInfoRowOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			NetworkInfoViewHolder viewHolder = (NetworkInfoViewHolder)v.getTag();					
			
			// Selection is reported first and dismissal second, each through the Context's
			// interface.
			didSelectedNetworkInfo(viewHolder.getNetworkInfo());
			dialogDismiss();
		}
	};

	@Override
	public void didSelectedNetworkInfo(NetworkInfo networkInfo) {
		networkInfoListInterface.didSelectedNetworkInfo(networkInfo);
	}

	@Override
	public void dialogDismiss() {
		quickActionDialogInterface.dialogDismiss();
	}
}
