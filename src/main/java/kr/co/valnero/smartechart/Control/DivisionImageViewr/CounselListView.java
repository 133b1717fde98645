/*
 * Shows a patient's counsel records as a tappable list inside a LinearLayout. The constructor
 * inflates the layout, wires the row click listener and posts a multipart request through the
 * HttpThread AsyncTask. That task hands the response stream to the JSON parser, which rebuilds
 * counselList and installs a CounselRow adapter. Tapping a row forwards the Counsel held in that
 * row's view holder to the hosting Context, then asks it to dismiss its dialog; the Context must
 * implement both callback interfaces. destroyDrawingCache releases the held references and clears
 * the list.
 */
package kr.co.valnero.smartechart.Control.DivisionImageViewr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import kr.co.valnero.smartechart.Common.Info.Assist;
import kr.co.valnero.smartechart.Common.Info.TreatDoctor;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public class CounselListView extends LinearLayout implements CounselSelectedInderface, QuickActionDialogInterface {

	/**
	 * Passed to HttpThread as its first parameter so that onPostExecute knows which parser to run;
	 * it is the only code handled there.
	 */
	private final int		REQUEST_CODE_DATA_COUNSELLIST	= 101;

	CounselSelectedInderface counselSelectedInderface;
	QuickActionDialogInterface quickActionDialogInterface;
	Context		mContext;
	LayoutInflater inflater;
	View viewCounsel;

	AppCommonClass appCommonClass;
	String mPatientId;
	TreatDoctor mTreatDoctor;
	Assist mAssist;

	ArrayList<Counsel> counselList;
	CounselRow counselRow;
	ListView lstView_Counsel;
	DoComplecatedJob doComplecatedJob;
	ProgressDialog progressDialog;

	public CounselListView(Context context, AttributeSet attrs, String patientId, TreatDoctor treatDoctor, Assist assist) {
		super(context, attrs);

		mContext = context;
		appCommonClass = (AppCommonClass) mContext.getApplicationContext();
		mPatientId = patientId;
		mTreatDoctor = treatDoctor;
		mAssist = assist;
		// These casts throw ClassCastException unless the hosting Context implements both
		// interfaces.
		counselSelectedInderface = (CounselSelectedInderface) context;
		quickActionDialogInterface = (QuickActionDialogInterface) context;

		this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot false, so the next line has to add the view explicitly before
		// findViewById can locate the ListView.
		this.viewCounsel = this.inflater.inflate(R.layout.tx_counsellist, this, false);

		// 최 상위 LinearLayout에 추가한다.
		addView(this.viewCounsel);

		this.counselList = new ArrayList<Counsel>(); // 상담 Data
		this.lstView_Counsel = (ListView) findViewById(R.id.ListView_Counsel);
		lstView_Counsel.setOnItemClickListener(counsel_OnItemClickListener);

		// Counsel List
		setCounselList();
	}

	private void setCounselList() {
		if (counselList == null)
			counselList = new ArrayList<Counsel>();

		String strMultipartDownloadURL = appCommonClass.getRealURL("RequestPage.aspx");

		MultipartParams params = new MultipartParams();
		try {
			// The request name, type and tag choose the server query, and the patient id narrows
			// it to one patient.
			params.addMultipartContent("request", "TxDivisionCounselInsertPaint");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "Q1");

			params.addMultipartContent("patientid", mPatientId); // 환자 고유번호

			// From Honeycomb on, plain execute runs tasks one at a time on a serial executor, so
			// the thread-pool executor is chosen to let this request run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_COUNSELLIST, strMultipartDownloadURL, params);
			else
				new HttpThread().execute(REQUEST_CODE_DATA_COUNSELLIST, strMultipartDownloadURL, params);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parameters are read by position: [0] Integer request code, [1] String URL, [2]
	 * MultipartParams. Callers must keep this order.
	 */
	private class HttpThread extends AsyncTask<Object, Void, InputStream> {
		int	mAtRequestCode;

		@Override
		protected InputStream doInBackground(Object... params) {

			if (params != null && params.length > 0)
				mAtRequestCode = (Integer) params[0];

			// Runs on a worker thread; a null stream is ignored in onPostExecute, leaving the list
			// unchanged.
			return MultipartPost.executeMultipartPost((MultipartParams) params[2], (String) params[1]);
		}

		@Override
		protected void onPostExecute(InputStream inStream) {

			if (inStream != null) {

				// onPostExecute runs on the UI thread, so the parser may touch the ListView
				// directly.
				switch (mAtRequestCode) {
				case REQUEST_CODE_DATA_COUNSELLIST:
					setCounselList(inStream);
					break;
				}
			}
		}
	}

	/**
	 * Expects an object with a boolean "Result" and a "Table" array. True with rows replaces the
	 * list, true with no rows keeps the previous list, and false clears it. Exceptions are only
	 * printed, and the adapter code below still runs.
	 */
	private void setCounselList(InputStream inStream) {
		try {
			String jsonSource = ConvertUtilClass.getString(inStream);
			inStream.close();
			if (jsonSource == "")
				return;

			JSONObject json = new JSONObject(jsonSource);
			if (json.getBoolean("Result")) {
				JSONArray jsonArray = json.getJSONArray("Table");
				int jsonCount = jsonArray.length();
				if (jsonCount > 0) {

					// A new list object replaces the old one, so the previous adapter keeps only
					// its own emptied reference.
					if (counselList != null && counselList.size() > 0) {
						counselList.removeAll(counselList);
						counselList.clear();
						counselList = null;
						counselList = new ArrayList<Counsel>();
					}

					for (int i = 0; i < jsonCount; i++) {
						JSONObject jobj = jsonArray.getJSONObject(i);
						Counsel item = new Counsel();
						// getString throws JSONException when a key is missing, ending the loop
						// with only the rows read so far in the list.
						item.setMasterKey(jobj.getString("MasterKey"));
						item.setCounselDate(jobj.getString("CounselDate"));
						item.setDoctorId(jobj.getString("DoctorId"));
						item.setDoctorName(jobj.getString("DoctorName"));
						item.setAssistId(jobj.getString("AssistId"));
						item.setAssistName(jobj.getString("AssistName"));
						item.setCounselTitle(jobj.getString("CounselTitle"));
						item.setCounselImageFileName(jobj.getString("CounselImageFileName"));

						counselList.add(item);
					}
				}
			} else
			{
				// clearList sets counselList to null, which is why a new empty list is created
				// right after.
				clearList();
				counselList = new ArrayList<Counsel>();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (lstView_Counsel == null || counselList == null)
			return;

		// With an empty list no adapter is built, and whatever counselRow already holds (possibly
		// null) is set on the ListView.
		if (counselList.size() > 0)
			counselRow = new CounselRow(mContext, R.layout.tx_counselrow, counselList);

		lstView_Counsel.setAdapter(counselRow);
		// Scrolls back to the first row after each reload.
		lstView_Counsel.setSelectionFromTop(0, 0);
	}

	/**
	 * The adapter is released only when the ListView has child views. The list is nulled only when
	 * it has items, so callers that still need a list must recreate it.
	 */
	private void clearList() {
		if (lstView_Counsel != null && lstView_Counsel.getChildCount() > 0) {
			counselRow.clear();
			counselRow = null;
			lstView_Counsel.setAdapter(counselRow);
		}

		if (counselList != null && counselList.size() > 0) {
			counselList.removeAll(counselList);
			counselList.clear();
			counselList = null;
		}

		System.gc();
	}

	// 선택된 아이템 정보를 보관하고 반환한다.
	public class CounselViewHolder {

		/**
		 * The Counsel currently shown in this row, read back by the click listener through the
		 * row's tag.
		 */
		private Counsel	counsel;

		TextView		txtView_CounselDate;
		TextView		txtView_DoctorName;
		TextView		txtView_AssistName;
		TextView		txtView_CounselTitle;

		public void setCounsel(Counsel gItem) {
			this.counsel = gItem;
		}

		public Counsel getCounsel() {
			return this.counsel;
		}
	}

	/**
	 * ArrayAdapter that binds each Counsel to tx_counselrow using the view-holder pattern. Its
	 * constructor also overwrites the outer mContext, appCommonClass and counselSelectedInderface
	 * with values taken from the given context.
	 */
	public class CounselRow extends ArrayAdapter<Counsel> {

		ArrayList<Counsel>				mItems;
		Integer							mLayoutResourceId;
		LayoutInflater					inflater;
		CounselViewHolder				counselViewHolder;
		InputStream						inStream;

		public CounselRow(final Context context, final int layoutResourceId, ArrayList<Counsel> gItems) {
			super(context, layoutResourceId, gItems);

			CounselListView.this.mContext = context;
			appCommonClass = (AppCommonClass) context.getApplicationContext();
			mLayoutResourceId = layoutResourceId;
			mItems = gItems;
			counselSelectedInderface = (CounselSelectedInderface) context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row;
			row = convertView;

			Counsel c = mItems.get(position);

			// A row is inflated and its holder created only when no recycled view is offered; a
			// recycled view brings its holder back from the tag.
			if (row == null) {
				counselViewHolder = new CounselViewHolder();
				inflater = (LayoutInflater) CounselListView.this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(mLayoutResourceId, null);

				counselViewHolder.txtView_CounselDate = (TextView) row.findViewById(R.id.TextView_CounselDate);
				counselViewHolder.txtView_DoctorName = (TextView) row.findViewById(R.id.TextView_DoctorName);
				counselViewHolder.txtView_AssistName = (TextView) row.findViewById(R.id.TextView_AssistName);
				counselViewHolder.txtView_CounselTitle = (TextView) row.findViewById(R.id.TextView_CounselTitle);
				row.setBackgroundDrawable(CounselListView.this.mContext.getResources().getDrawable(R.drawable.action_item_btn));
				row.setTag(counselViewHolder);
			} else {
				counselViewHolder = (CounselViewHolder) row.getTag();
			}

			// Rebound on every call, because a recycled row would otherwise report its previous
			// item when tapped.
			counselViewHolder.setCounsel(c);

			// Shows the stored date through getDateFormat, which blanks any value that is not
			// exactly eight characters.
			counselViewHolder.txtView_CounselDate.setText(getDateFormat(c.getCounselDate()));
			counselViewHolder.txtView_DoctorName.setText(c.getDoctorName());
			counselViewHolder.txtView_AssistName.setText(c.getAssistName());
			counselViewHolder.txtView_CounselTitle.setText(c.getCounselTitle());

			return row;
		}
	}

	/**
	 * Splits an eight-character value into four, two and two characters, appending the Korean
	 * year, month and day markers, each followed by a space. Null, empty or any other length
	 * returns an empty string.
	 */
	private CharSequence getDateFormat(String dateString) {
		String dateFormat = "";

		if (dateString == null || dateString.equals("") || dateString.length() != 8)
			return dateFormat;

		dateFormat = dateString.substring(0, 4) + "년 " + dateString.substring(4, 6) + "월 " + dateString.substring(6, 8) + "일 ";

		return dateFormat;
	}

	@Override
	public void destroyDrawingCache() {
		// The adapter's fields are cleared before clearList runs. Then every outer reference is
		// nulled, so the view cannot reload afterwards.
		if (counselRow != null) {
			counselRow.counselViewHolder = null;
			counselRow.inflater = null;
			counselRow.mItems = null;
			counselRow.mLayoutResourceId = null;
			counselRow.inStream = null;
		}
		clearList();

		if (mContext != null)
			mContext = null;
		if (appCommonClass != null)
			appCommonClass = null;
		if (inflater != null)
			inflater = null;
		if (viewCounsel != null)
			viewCounsel = null;
		if (lstView_Counsel != null)
			lstView_Counsel = null;
		if (counselRow != null)
			counselRow = null;
		if (counselList != null)
			counselList = null;
		System.gc();
		
		// The framework's own cache handling still runs after the cleanup.
		super.destroyDrawingCache();
	}

	/**
	 * Shows a cancellable spinner, then rebuilds the adapter from counselList and scrolls to a
	 * 1-based row index. The cancel button reaches the task through the doComplecatedJob field,
	 * which must refer to the running instance.
	 */
	private class DoComplecatedJob extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("Data DownLoad");
			progressDialog.setMessage("잠시 기다려주세요.");

			progressDialog.setButton("취소", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					doComplecatedJob.cancel(true);
				}
			});

			progressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... index) {

			// No background work is done; the index is passed straight to onPostExecute.
			return index[0];
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (counselList.size() > 0)
				counselRow = new CounselRow(mContext, R.layout.tx_counselrow, counselList);

			lstView_Counsel.setAdapter(counselRow);
			// The result is 1-based, so a result of 3 scrolls to list position 2.
			lstView_Counsel.setSelectionFromTop(result - 1, 0);

			if (progressDialog != null)
				progressDialog.dismiss();

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {

			if (progressDialog != null)
				progressDialog.dismiss();

			super.onCancelled();
		}
	}

	AdapterView.OnItemClickListener	counsel_OnItemClickListener	= new AdapterView.OnItemClickListener() {
																public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

																	// While recording is in progress, selection is
																	// refused and an alert is shown instead.
																	if (appCommonClass.isRecording()) {
																		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
																		builder.setTitle("작업실패");
																		builder.setMessage("녹음중입니다. 녹음을 완료한 후 다시 시도해주세요.");
																		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
																			public void onClick(DialogInterface dialog, int which) {
																				dialog.dismiss();
																			}
																		});

																		builder.show();
																	} else {
																		// The Counsel comes from the holder that getView
																		// bound to this row, not from the position.
																		CounselViewHolder viewHolder = (CounselViewHolder) v.getTag();
																		Counsel c = viewHolder.getCounsel();
																		
																		didSelectedCounsel(c);
																		// After the host receives the counsel, it is asked
																		// to close its dialog.
																		dialogDismiss();
																	}
																}
															};

	@Override
	public void dialogDismiss() {
		// Delegates to the hosting Context captured in the constructor.
		quickActionDialogInterface.dialogDismiss();
	}

	@Override
	public void didSelectedCounsel(Counsel counsel) {
		// Delegates to the Context reference, which CounselRow's constructor may have replaced.
		counselSelectedInderface.didSelectedCounsel(counsel);
	}
}
