/*
 * Shows a popup list of next-step codes fetched from the server and hands the tapped one back to
 * the hosting activity. The constructor builds the view and starts a background multipart POST.
 * The parsed JSON response becomes NextCodeType items, which NextCodeTypeRow binds to the list
 * view on the UI thread. A tap forwards the chosen item and then asks the host to dismiss the
 * dialog. destroyDrawingCache serves as teardown by dropping the adapter, the list and the context
 * references.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.NextCodeType;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.NextCodeTypeSelectedInderface;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public class NextCodeTypeList extends LinearLayout implements NextCodeTypeSelectedInderface, QuickActionDialogInterface {

	Context mContext;
	AppCommonClass appCommonClass;
	LayoutInflater inflater;
	View viewNextCodeType;
	ListView lstView_NextCodeType;
	private final int REQUEST_CODE_DATA_NEXTCODELIST = 100;
	NextCodeTypeRow nextCodeTypeRow;
	ArrayList<NextCodeType> mNextCodeTypeList;
	NextCodeType mSelectedNextCodeType;

	NextCodeTypeSelectedInderface nextCodeTypeSelectedInderface;
	QuickActionDialogInterface quickActionDialogInterface;

	public NextCodeTypeList(Context FromActivity, AttributeSet attrs, NextCodeType mCode) {
		super(FromActivity, attrs);
		mContext = FromActivity;
		appCommonClass = (AppCommonClass) mContext.getApplicationContext();
		// Both casts need the passed context to implement both callback interfaces, or
		// construction fails with a ClassCastException.
		nextCodeTypeSelectedInderface = (NextCodeTypeSelectedInderface) FromActivity;
		quickActionDialogInterface = (QuickActionDialogInterface) FromActivity;

		inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewNextCodeType = inflater.inflate(R.layout.tx_nextcodetypeview, this, false);
		this.addView(viewNextCodeType);

		// The search only finds the ListView because the inflated layout was added to this view
		// just above; the lookup must stay after addView.
		lstView_NextCodeType = (ListView) findViewById(R.id.ListView_TreatDoctor);
		lstView_NextCodeType.setOnItemClickListener(listOnItemClickListener);

		mSelectedNextCodeType = mCode;

		// The request is asynchronous, so the list is empty until the response arrives and
		// getNextCodeTypeList(InputStream) sets the adapter.
		getNextCodeTypeList();
	}

	private void getNextCodeTypeList() {
		String strAddress = appCommonClass.getRealURL("RequestPage.aspx");
		MultipartParams params = new MultipartParams();
		try {
			params.addMultipartContent("request", "TxNextControl");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "G1");

			// The arguments are request code, URL and params, in that order, matching indices 0, 2
			// and 1 read in doInBackground. On API 11 and later the thread-pool executor keeps
			// this request from queuing behind other AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_NEXTCODELIST,
						strAddress, params);
			} else {
				new HttpThread().execute(REQUEST_CODE_DATA_NEXTCODELIST, strAddress, params);
			}
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		} finally {
			System.gc();
		}
	}

	/**
	 * Expects a body like {"Result":true,"Table":[{"Code":..,"CodeName":..}]}. If Result is false
	 * or Table is empty, an empty adapter is still installed. A parse error is only printed, and
	 * the rows read before it are kept: if the third row lacks CodeName, the first two are shown.
	 */
	private void getNextCodeTypeList(InputStream inStream) {
		ArrayList<NextCodeType> mTemp = new ArrayList<NextCodeType>();
		try {
			String strResult = ConvertUtilClass.getString(inStream);

			if (!"".equals(strResult)) {
				JSONObject jsonObj = new JSONObject(strResult);
				boolean bResult = jsonObj.getBoolean("Result");
				if (bResult) {
					JSONArray jsonTable = jsonObj.getJSONArray("Table");
					int nCount = jsonTable.length();
					if (nCount > 0) {
						for (int i = 0; i < nCount; i++) {
							JSONObject nRow = jsonTable.getJSONObject(i);
							NextCodeType nct = new NextCodeType();
							nct.setCode(nRow.getString("Code"));
							nct.setCodeName(nRow.getString("CodeName"));
							mTemp.add(nct);
						}
					}
				}
			} else {
				// Empty response: keep an empty list and leave the adapter untouched
				mNextCodeTypeList = new ArrayList<NextCodeType>();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}

		// After destroyDrawingCache has nulled these fields, a response that arrives late stops
		// here instead of touching released views.
		if (mContext == null || lstView_NextCodeType == null)
			return;

		mNextCodeTypeList = mTemp;

		nextCodeTypeRow = new NextCodeTypeRow(mContext, R.layout.tx_nextcodetyperow, mNextCodeTypeList);
		lstView_NextCodeType.setAdapter(nextCodeTypeRow);
	}

	/**
	 * The request code is stored in the background step and read later in onPostExecute to route
	 * the stream to its parser.
	 */
	private class HttpThread extends AsyncTask<Object, Void, InputStream> {
		int mAtRequestCode = 0;

		@Override
		protected InputStream doInBackground(Object... params) {
			 mAtRequestCode= (Integer)params[0];
			return MultipartPost.executeMultipartPost((MultipartParams) params[2], (String) params[1]);
		}

		@Override
		protected void onPostExecute(InputStream result) {
			// With no stream, the list keeps whatever it showed before.
			if (result == null)
				return;

			switch (mAtRequestCode) {
			case REQUEST_CODE_DATA_NEXTCODELIST:
				getNextCodeTypeList(result);
				break;

			}
		}
	}

	/**
	 * ArrayAdapter uses the given list as its backing store, so clearing the adapter also empties
	 * mNextCodeTypeList; the second block then finds it empty and leaves it as is.
	 */
	private void clearList() {
		if (lstView_NextCodeType != null && lstView_NextCodeType.getChildCount() > 0) {
			nextCodeTypeRow.clear();
			nextCodeTypeRow = null;
			lstView_NextCodeType.setAdapter(nextCodeTypeRow);
		}

		if (mNextCodeTypeList != null) {
			if (mNextCodeTypeList.size() > 0) {
				mNextCodeTypeList.removeAll(mNextCodeTypeList);
				mNextCodeTypeList.clear();
				mNextCodeTypeList = null;
			}
		}
		System.gc();
	}

	/**
	 * Nulls the adapter's own fields first, then calls clearList. clear() still works on the
	 * adapter's internal list, and the remaining references are dropped before the framework call.
	 */
	@Override
	public void destroyDrawingCache() {
		if (nextCodeTypeRow != null) {
			nextCodeTypeRow.nextCodeTypeHolder = null;
			nextCodeTypeRow.inflater = null;
			nextCodeTypeRow.mItems = null;
			nextCodeTypeRow.mLayoutResourceId = null;
			nextCodeTypeRow.inStream = null;
		}

		clearList();

		if (mContext != null)
			mContext = null;
		if (appCommonClass != null)
			appCommonClass = null;

		if (inflater != null)
			inflater = null;
		if (viewNextCodeType != null)
			viewNextCodeType = null;
		if (lstView_NextCodeType != null)
			lstView_NextCodeType = null;

		if (nextCodeTypeRow != null)
			nextCodeTypeRow = null;

		if (mNextCodeTypeList != null)
			mNextCodeTypeList = null;
		System.gc();
		super.destroyDrawingCache();
	}

	/**
	 * Binds each NextCodeType to a row layout, showing only its CodeName.
	 */
	public class NextCodeTypeRow extends ArrayAdapter<NextCodeType> {
		LayoutInflater inflater;
		NextCodeTypeHolder nextCodeTypeHolder;
		ArrayList<NextCodeType> mItems;
		Integer mLayoutResourceId;
		InputStream inStream;

		public NextCodeTypeRow(Context mContext, int textViewResourceId, ArrayList<NextCodeType> objects) {
			super(mContext, textViewResourceId, objects);

			// Overwrites the outer class's context and application fields with the given context;
			// the only shown caller passes the same context.
			NextCodeTypeList.this.mContext = mContext;
			appCommonClass = (AppCommonClass) mContext.getApplicationContext();
			mLayoutResourceId = textViewResourceId;
			mItems = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NextCodeType nextCodeType = mItems.get(position);
			View row = convertView;
			// A new row gets a holder cached in its tag. A recycled row reuses that holder, so the
			// text set below is the only per-position update.
			if (row == null) {
				nextCodeTypeHolder = new NextCodeTypeHolder();
				inflater = (LayoutInflater) NextCodeTypeList.this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(mLayoutResourceId, null);
				nextCodeTypeHolder.setNextCodeType(nextCodeType);
				nextCodeTypeHolder.txtView_CodeName = (TextView) row.findViewById(R.id.TextView_CodeName);
				row.setBackgroundDrawable(NextCodeTypeList.this.mContext.getResources().getDrawable(R.drawable.action_item_btn));
				row.setTag(nextCodeTypeHolder);
			} else {
				nextCodeTypeHolder = (NextCodeTypeHolder) row.getTag();

			}

			// Runs for both new and recycled rows, so a reused row never shows the previous item's
			// name.
			nextCodeTypeHolder.txtView_CodeName.setText(nextCodeType.getCodeName());

			return row;
		}
	}

	/**
	 * Per-row cache of the name TextView, kept in the row's tag.
	 */
	public class NextCodeTypeHolder {
		TextView txtView_CodeName;
		private NextCodeType nextCodeType;

		public NextCodeType getNextCodeType() {
			return nextCodeType;
		}

		public void setNextCodeType(NextCodeType nextCodeType) {
			this.nextCodeType = nextCodeType;
		}

	}

	AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The position indexes mNextCodeTypeList, which is the adapter's backing list, so list
			// positions and items line up.
			if (mNextCodeTypeList.size() > 0) {
				NextCodeType act = mNextCodeTypeList.get(position);
				didSelectedNextCodeType(act);
			}

			// Dismissal happens on every tap, even when no item was forwarded.
			dialogDismiss();
		}
	};

	/**
	 * Relays the selection to the host activity captured in the constructor.
	 */
	@Override
	public void didSelectedNextCodeType(NextCodeType nextCodeType) {
		nextCodeTypeSelectedInderface.didSelectedNextCodeType(nextCodeType);
	}

	/**
	 * Relays the dismiss request to the host activity, which owns the dialog.
	 */
	@Override
	public void dialogDismiss() {
		quickActionDialogInterface.dialogDismiss();

	}
}
