/*
 * Shows the given network entries in a list through a NetworkInfoRow adapter, which also receives
 * the id key of the current entry. Selections passed to didSelectedNetworkInfo are forwarded
 * unchanged to the host context. The host must implement NetworkInfoListInterface, or the
 * constructor's cast fails.
 */
package kr.co.valnero.smartechart.Tx.PopoverView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.Info.NetworkInfo;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Adapter.NetworkInfoRow;
import kr.co.valnero.smartechart.Tx.Interface.NetworkInfoListInterface;

public class NetworkInfoList extends LinearLayout implements
		NetworkInfoListInterface {

	Context mContext;
	AppCommonClass appCommonClass;
	NetworkInfoListInterface networkInfoListInterface;
	LayoutInflater inflater;
	View viewNetworkInfo;
	ListView lstView_NetworkInfo;
	NetworkInfoRow networkInfoRow;

	boolean bCheckAll = true;
	ArrayList<NetworkInfo> networkInfoList;

	/*
	 * 기 능 설 명 : 생성자 정 의 : 생성자 명 : NetworkInfoList
	 */
	public NetworkInfoList(Context context, AttributeSet attrs,
			ArrayList<NetworkInfo> networkInfoList, String currentNetworkInfoIdKey) {

		super(context, attrs);

		mContext = context;

		appCommonClass = (AppCommonClass) mContext.getApplicationContext();
		// Throws ClassCastException if the host does not implement NetworkInfoListInterface.
		networkInfoListInterface = (NetworkInfoListInterface) context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewNetworkInfo = inflater.inflate(R.layout.tx_networkinfo, this,
				false);
		addView(viewNetworkInfo);

		lstView_NetworkInfo = (ListView) findViewById(R.id.ListView_NetworkInfo);
		// The caller's list is stored as is, not copied.
		this.networkInfoList = networkInfoList;
		networkInfoRow = new NetworkInfoRow(mContext,
				R.layout.tx_networkinforow, currentNetworkInfoIdKey, this.networkInfoList);
		lstView_NetworkInfo.setAdapter(networkInfoRow);
	}

	/*
	 * 기 능 설 명 : 선택 여부 정 의 : setSelected
	 */
	public void setSelected(boolean value, TextView txtview_Name) {

		// Puts the blue check icon at the right end of the given label when value is true, and
		// removes all of its compound drawables otherwise; this view's own selected state is not
		// touched.
		if (value) {
			txtview_Name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.normal_checkblue, 0);
		} else {
			txtview_Name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

	}

	/**
	 * Relays the selection straight to the host context.
	 */
	@Override
	public void didSelectedNetworkInfo(NetworkInfo networkInfo) {
		networkInfoListInterface.didSelectedNetworkInfo(networkInfo);
	}

}
