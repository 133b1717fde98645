/*
 * Shows a patient's medical alert checklist in a popover and saves the edits back to the server.
 * The constructor posts a Q11 query for the patient id through HttpThread. Each JSON Table row of
 * the reply becomes a MedicalAlert in medicalAlertList, which MedicalAlertRow renders. A tap
 * toggles an item's checked flag and its AUD state, and a long press edits its remark in a dialog.
 * Save serializes the rows into a delimited string posted with tag A2; after a successful save, a
 * Q3 query rebuilds the patient's comma-separated alert summary on PatientManager, and the popover
 * is then dismissed through the host.
 */
package kr.co.valnero.smartechart.Tx.PopoverView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import kr.co.valnero.smartechart.Common.Info.MedicalAlert;
import kr.co.valnero.smartechart.Common.Info.PatientManager;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 기 능 설 명 : 전자차트 환자 정보 - Medical Alert
 */
public class MedicalAlertView extends LinearLayout implements
		QuickActionDialogInterface {

	/**
	 * Also reassigned by MedicalAlertRow's constructor, and nulled in destroyDrawingCache.
	 */
	Context mContext;
	AppCommonClass appCommonClass;
	/**
	 * The host context, through which dialogDismiss is forwarded.
	 */
	QuickActionDialogInterface quickActionDialogInterface;
	LayoutInflater inflater;
	View viewMedicalAlertView;
	ListView lstView_MedicalAlert;
	MedicalAlertRow medicalAlertRow;
	/**
	 * Backing list shared with the adapter: filled from the Q11 reply, changed by row taps and
	 * remark edits, and read by makeSaveMedicalAlertQry.
	 */
	ArrayList<MedicalAlert> medicalAlertList;
	PatientManager patientManager;
	/**
	 * Request codes go in as the first AsyncTask argument, and HttpThread switches on them both in
	 * the background and in onPostExecute.
	 */
	private final int REQUEST_CODE_DATA_MEDICALALERT_SAVE = 101;
	private final int REQUEST_CODE_DATA_MEDICALALERT = 104;
	Button btn_Save;

	private boolean bSearching = false;
	/**
	 * Read by getView: while true, rows hide their contents and show txtView_State instead.
	 */
	private boolean mBusy = false;
	/**
	 * Index in medicalAlertList of the row whose remark dialog is open, or -1 when there is none.
	 */
	int currentPosition = -1;

	/**
	 * The context must implement QuickActionDialogInterface, or the cast below throws; the
	 * save-failure dialog also casts it to Activity.
	 */
	public MedicalAlertView(Context context, AttributeSet attrs,
			PatientManager patientManager) {
		super(context, attrs);

		this.mContext = context;

		// The application object must be AppCommonClass, which supplies the server URL.
		appCommonClass = (AppCommonClass) mContext.getApplicationContext();
		quickActionDialogInterface = (QuickActionDialogInterface) context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with attachToRoot false and then added by hand, so the findViewById calls below
		// search this view's subtree.
		viewMedicalAlertView = inflater.inflate(R.layout.tx_medicalalertview, this,
				false);
		addView(viewMedicalAlertView);

		medicalAlertList = new ArrayList<MedicalAlert>();
		this.patientManager = patientManager;

		btn_Save = (Button) findViewById(R.id.Button_Save);
		lstView_MedicalAlert = (ListView) findViewById(R.id.ListView_MedicalAlert);
		btn_Save.setOnClickListener(save_OnClickListener);

		// Starts the load at once, so patientManager must not be null here.
		setMedicalAlert(this.patientManager.getPatientid());
	}

	/**
	 * Posts the Q11 PatientView query for the patient id; onPostExecute hands the reply to
	 * setMedicalAlert(InputStream) on the UI thread.
	 */
	private void setMedicalAlert(String pid) {
		String url = appCommonClass.getRealURL("RequestPage.aspx");

		MultipartParams mp = new MultipartParams();
		try {
			mp.addMultipartContent("request", "PatientView");
			mp.addMultipartContent("requesttype", "json");
			mp.addMultipartContent("tag", "Q11");
			mp.addMultipartContent("data", pid);

			// From Honeycomb on, execute runs tasks one at a time, so the thread pool executor
			// lets this request run alongside other AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new HttpThread().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						REQUEST_CODE_DATA_MEDICALALERT, url, mp);
			else
				new HttpThread().execute(REQUEST_CODE_DATA_MEDICALALERT, url,
						mp);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Posts the A2 save with the string from makeSaveMedicalAlertQry; the worker thread then reads
	 * the reply through saveMedicalAlert(InputStream).
	 */
	private void saveMedicalAlert(String pid, String medicalAlert) {
		String url = appCommonClass.getRealURL("RequestPage.aspx");

		MultipartParams mp = new MultipartParams();
		try {
			mp.addMultipartContent("request", "PatientView");
			mp.addMultipartContent("requesttype", "json");
			mp.addMultipartContent("tag", "A2");
			mp.addMultipartContent("data", pid);
			mp.addMultipartContent("medicalAlert", medicalAlert);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new HttpThread().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						REQUEST_CODE_DATA_MEDICALALERT_SAVE, url, mp);
			else
				new HttpThread().execute(REQUEST_CODE_DATA_MEDICALALERT_SAVE,
						url, mp);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// 저장 버튼 클릭
	private OnClickListener save_OnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			String qry = null;
			if (patientManager != null) {
				if (patientManager.getPatientid() != null) {
					qry = makeSaveMedicalAlertQry();
					// An empty string means every row still has AUD "N" and is unchecked, so no
					// request is sent.
					if (qry != null && qry.length() > 0) {
						saveMedicalAlert(patientManager.getPatientid(), qry);
					}
				}
			}
		}
	};

	/**
	 * Emits one record per qualifying row, numbered from 1, with six fields each followed by "_/":
	 * index, AUD, patient id (blank for "A"), alert id, Y or N, and remark. For example, a checked
	 * row with AUD "A", id "7" and remark "x" gives "1_/A_/_/7_/Y_/x_/".
	 */
	private String makeSaveMedicalAlertQry() {
		StringBuilder sqlStringBuilder = new StringBuilder();
		int idx = 0;
		for (int i = 0; i < medicalAlertList.size(); i++) {
			// D는 안만들어서 보내준다.
			if (medicalAlertList.get(i).getChecked() || medicalAlertList.get(i).getAUD().equals("N")==false) {
				idx++;
				sqlStringBuilder.append(idx).append("_/")
						.append(medicalAlertList.get(i).getAUD()).append("_/")
						.append(medicalAlertList.get(i).getAUD().equals("A")?"":patientManager.getPatientid()).append("_/")
						.append(medicalAlertList.get(i).getAlertID())
						.append("_/")
						.append(medicalAlertList.get(i).getChecked() ? "Y" : "N")
						.append("_/").append(medicalAlertList.get(i).getRemark())
						.append("_/");
			}
		}
		return sqlStringBuilder.toString();
	}

	/**
	 * Runs on the AsyncTask worker thread from doInBackground, so its Q3 request runs
	 * synchronously here. On failure it shows the server's Message in a dialog.
	 */
	private void saveMedicalAlert(InputStream responseInputStream) {
		try {
			String strContent = ConvertUtilClass
					.getString(responseInputStream);
			if(strContent=="") return;
			JSONObject resultJSONObject = new JSONObject(strContent);
			if (resultJSONObject.getBoolean("Result")) {
				String url = appCommonClass.getRealURL("RequestPage.aspx");

				MultipartParams mp = new MultipartParams();
				mp.addMultipartContent("request", "PatientView");
				mp.addMultipartContent("requesttype", "json");
				mp.addMultipartContent("tag", "Q3");
				mp.addMultipartContent("data", patientManager.getPatientid());

				InputStream is = MultipartPost.executeMultipartPost(mp, url);
				String strContent2 = ConvertUtilClass.getString(is);
				JSONObject summaryJSONObject = new JSONObject(strContent2);
				if (summaryJSONObject.getBoolean("Result")) {
					JSONArray alertArray = summaryJSONObject.getJSONArray("Table");
					
					// An empty Table leaves the patient's stored summary as it was.
					if(alertArray.length()>0){
						JSONObject alertJSONObject;
						String alert = "";
						for (int i = 0; i < alertArray.length() ; i++) {
							alertJSONObject = alertArray.getJSONObject(i);
							// Every row adds ",Alert", plus "(Remark)" when there is a remark, and
							// substring(1) then drops the leading comma. For example, rows A with
							// remark r and B with none give ",A(r),B", which becomes "A(r),B".
							alert = alert + "," + alertJSONObject.getString("Alert");
							if(alertJSONObject.getString("Remark")!=null && alertJSONObject.getString("Remark").equals("")==false){
								alert = alert + "(" + alertJSONObject.getString("Remark") + ")";
							}
						}
						patientManager.setMedicalAlert(alert.substring(1, alert.length()));
					}
				}
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

				dialog.setTitle("경고");
				dialog.setMessage(resultJSONObject.getString("Message"));

				dialog.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				// 작업 스레드에서 불리므로 경고창은 UI 쓰레드에서 띄운다
				((Activity) mContext).runOnUiThread(dialog::show);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * 기 능 설 명 : 환자관리 - 다이얼로그 - Medical Alert 조회 결과 처리 명 : setMedicalAlert
	 */
	private void setMedicalAlert(InputStream responseInputStream) {
		// Returns early once destroyDrawingCache has nulled these fields.
		if (medicalAlertList == null || lstView_MedicalAlert == null)
			return;
		String strContent = "";
		try {
			strContent = ConvertUtilClass.getString(responseInputStream);

			JSONObject resultJSONObject = new JSONObject(strContent);
			if (resultJSONObject.getBoolean("Result")) {
				JSONArray alertArray = resultJSONObject
						.getJSONArray("Table");

				JSONObject alertJSONObject;
				MedicalAlert medicalAlert;
				int i = 0;
				int k = alertArray.length();
				if (k > 0) {
					for (i = 0; i < k; i++) {
						alertJSONObject = alertArray
								.getJSONObject(i);
						medicalAlert = new MedicalAlert();
						medicalAlert.setAlert(alertJSONObject
								.getString("Alert"));
						medicalAlert.setAlertID(alertJSONObject
								.getString("AlertID"));
						medicalAlert.setRemark(alertJSONObject
								.getString("Remark"));
						// Only a CheckYn of exactly "Y" counts as checked.
						medicalAlert.setChecked(alertJSONObject
								.getString("CheckYn").equals("Y") ? true : false);
						medicalAlert.setAUD(alertJSONObject
								.getString("PID").equals("") ? "N" : ""); // PID에 값이 없으면 자료가 없다.
						medicalAlertList.add(medicalAlert);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// A new adapter is built over the same list; with no rows, clearList detaches any adapter
		// already set.
		if (medicalAlertList.size() > 0) {
			medicalAlertRow = new MedicalAlertRow(mContext,
					R.layout.tx_medicalalertrow, medicalAlertList);
			lstView_MedicalAlert.setAdapter(medicalAlertRow);
			lstView_MedicalAlert.setSelectionFromTop(0, 0);
			bSearching = false;
		} else {
			clearList();
		}
	}

	/**
	 * Clears and detaches the adapter only while the list has child views. Since the adapter wraps
	 * medicalAlertList, clear() empties that list too.
	 */
	private void clearList() {
		if (lstView_MedicalAlert != null) {
			if (lstView_MedicalAlert.getChildCount() > 0) {
				medicalAlertRow.clear();
				medicalAlertRow = null;

				lstView_MedicalAlert.setAdapter(medicalAlertRow);
			}
		}

		System.gc();
	}

	/**
	 * Adapter that tags each row with a MedicalAlertHolder; both row listeners read the tapped
	 * item back from that tag.
	 */
	public class MedicalAlertRow extends ArrayAdapter<MedicalAlert> {

		MedicalAlertHolder medicalAlertHolder;
		ArrayList<MedicalAlert> mItems;
		LayoutInflater inflater;
		Integer mLayoutResourceId;
		InputStream inStream;

		public MedicalAlertRow(Context context, int layoutResourceId,
				ArrayList<MedicalAlert> objects) {
			super(context, layoutResourceId, objects);
			// The adapter has no field of this name, so this assigns the enclosing view's
			// mContext.
			mContext = context;
			mLayoutResourceId = layoutResourceId;
			mItems = objects;
		}

		/**
		 * When convertView is reused, its holder is pointed at this position's item, so the shared
		 * listeners act on the right MedicalAlert.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final MedicalAlert medicalAlert = mItems.get(position);

			if (convertView == null) {
				medicalAlertHolder = new MedicalAlertHolder();
				inflater = (LayoutInflater) MedicalAlertView.this.mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(mLayoutResourceId, null);

				medicalAlertHolder.setMedicalAlert(medicalAlert);
				medicalAlertHolder.txtView_Chk = (TextView) convertView
						.findViewById(R.id.TextView_Chk);

				medicalAlertHolder.txtView_Alert = (TextView) convertView
						.findViewById(R.id.TextView_Alert);
				medicalAlertHolder.txtView_Remark = (TextView) convertView
						.findViewById(R.id.TextView_Remark);
				medicalAlertHolder.txtView_State = (TextView) convertView
						.findViewById(R.id.TextView_State);

				medicalAlertHolder.linLayout_Contents = (LinearLayout) convertView
						.findViewById(R.id.LinearLayout_Contents);

				// 라벨 백그라운드 이미지 수정
				convertView.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.action_item_btn));

				convertView.setTag(medicalAlertHolder);

				convertView
						.setOnClickListener(medicalAlertRowOnClickListener);
				convertView
				.setOnLongClickListener(medicalAlertRowOnLongClickListener);

				medicalAlertHolder.txtView_Chk.setTag(medicalAlertHolder);
				medicalAlertHolder.txtView_Alert.setTag(medicalAlertHolder);
				medicalAlertHolder.txtView_Remark.setTag(medicalAlertHolder);

			} else {
				medicalAlertHolder = (MedicalAlertHolder) convertView.getTag();
				medicalAlertHolder.setMedicalAlert(medicalAlert);
			}

			// 셀 스크롤 상태에 따른 표현 방법
			if (mBusy == false) {
				medicalAlertHolder.txtView_Alert.setText(medicalAlert.getAlert());
				medicalAlertHolder.txtView_Remark.setText(medicalAlert.getRemark());

				// Redrawn from the item's flag every time, because a recycled row may have shown
				// another item.
				medicalAlertHolder.setSelected(medicalAlert.getChecked());

				medicalAlertHolder.linLayout_Contents
						.setVisibility(View.VISIBLE);
				medicalAlertHolder.txtView_State.setVisibility(View.GONE);
			} else {
				medicalAlertHolder.linLayout_Contents.setVisibility(View.GONE);
				medicalAlertHolder.txtView_State.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}

	/**
	 * Per-row view cache; medicalAlert is the item currently bound to the row.
	 */
	public class MedicalAlertHolder {
		TextView txtView_Chk, txtView_Alert, txtView_Remark, txtView_State;
		LinearLayout linLayout_Contents;
		boolean selected = false;

		public MedicalAlert medicalAlert;

		public MedicalAlert getMedicalAlert() {
			return this.medicalAlert;
		}

		public void setMedicalAlert(MedicalAlert medicalAlert) {
			this.medicalAlert = medicalAlert;
		}

		public void setSelected(boolean value) {
			if (value) {
				txtView_Chk.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.normal_checkblue, 0);
			} else {
				txtView_Chk.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

			this.selected = value;
		}
	}

	/**
	 * Toggles the item's checked flag and check icon together, then advances its AUD state.
	 */
	private OnClickListener medicalAlertRowOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			MedicalAlertHolder Rowholder = (MedicalAlertHolder) view.getTag();

			if (Rowholder.medicalAlert.getChecked()) {
				Rowholder.medicalAlert.setChecked(false);
				Rowholder.setSelected(false);
			} else {
				Rowholder.medicalAlert.setChecked(true);
				Rowholder.setSelected(true);
			}

			// Only "N" becomes "A", and "A" goes back to "N". Every other state becomes "U" on
			// the next click.
			if(Rowholder.medicalAlert.getAUD().equals("N")){ // 추가 된 자료
				Rowholder.medicalAlert.setAUD("A");
			}else if(Rowholder.medicalAlert.getAUD().equals("A")){ // 추가 취소
				Rowholder.medicalAlert.setAUD("N");
			}else{ // 기존 자료에 변경
				Rowholder.medicalAlert.setAUD("U");
			}
		}
	};

	// 아이템 long click 이벤트 처리하는 리스너--------------------->
	private OnLongClickListener medicalAlertRowOnLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			MedicalAlertHolder Rowholder = (MedicalAlertHolder) view.getTag();

			// Records the item's position so setRemark can update it after the dialog closes.
			currentPosition = medicalAlertList.indexOf(Rowholder.medicalAlert);

			AlertDialog.Builder alert_box = new AlertDialog.Builder(mContext);
			alert_box.setTitle(Rowholder.medicalAlert.getAlert());
			alert_box.setMessage("비고 사항을 입력 하세요.");

			final EditText et = new EditText(mContext);

			alert_box.setView(et);

			et.setText(Rowholder.medicalAlert.getRemark());
			et.selectAll();

			alert_box.setPositiveButton("예",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String remark = et.getText().toString();
							setRemark(remark);
						}
					});

			alert_box.setNegativeButton("아니오",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							currentPosition = -1;
						}
					});

			alert_box.show();

			// Returning true consumes the long press, so the tap toggle does not also run.
			return true;
		}
	};

	/**
	 * Updates only the item recorded by the long press, then redraws the visible rows. AUD is left
	 * unchanged, so a remark on an unchecked "N" row is not saved.
	 */
	private void setRemark(String remark) {
		if (currentPosition >= 0) {
			medicalAlertList.get(currentPosition).setRemark(remark);
			lstView_MedicalAlert.invalidateViews();
		}
		this.currentPosition = -1;
	}

	/**
	 * Called after every save completes, whatever its result.
	 */
	@Override
	public void dialogDismiss() {
		quickActionDialogInterface.dialogDismiss();
	}

	// Medical Alert 닫기
	@Override
	public void destroyDrawingCache() {
		// 어댑터 데이터 초기화
		if (medicalAlertRow != null) {
			// Teardown order: the adapter's fields are released first, then clearList empties and
			// detaches the adapter. This view's own references are nulled last, just before the
			// superclass call.
			medicalAlertRow.medicalAlertHolder = null;
			medicalAlertRow.inflater = null;
			medicalAlertRow.mItems = null;
			medicalAlertRow.mLayoutResourceId = null;
			medicalAlertRow.inStream = null;
		}

		// 리스트 초기화
		clearList();

		// 내부 변수 초기화
		if (mContext != null)
			mContext = null;
		if (appCommonClass != null)
			appCommonClass = null;
		if (inflater != null)
			inflater = null;
		if (viewMedicalAlertView != null)
			viewMedicalAlertView = null;
		if (lstView_MedicalAlert != null)
			lstView_MedicalAlert = null;
		if (medicalAlertRow != null)
			medicalAlertRow = null;
		if (medicalAlertList != null)
			medicalAlertList = null;

		System.gc();

		super.destroyDrawingCache();
	}

	// AsyncTask 스레드 클래스 -------------------------->
	private class HttpThread extends AsyncTask<Object, Void, InputStream> {

		/**
		 * Taken from the first argument. It stays 0 when there are no arguments, which matches no
		 * case, so no request is made.
		 */
		int mAtRequestCode = 0;

		/**
		 * Arguments are (request code, url, MultipartParams). For a save, the reply and its Q3
		 * follow-up are consumed here, before onPostExecute runs.
		 */
		protected InputStream doInBackground(Object... param) {

			if (param != null && param.length > 0)
				mAtRequestCode = (Integer) param[0];

			InputStream is = null;

			switch (mAtRequestCode) {
			case REQUEST_CODE_DATA_MEDICALALERT: // Q11
				is = MultipartPost.executeMultipartPost(
						(MultipartParams) param[2], (String) param[1]);
				break;
			case REQUEST_CODE_DATA_MEDICALALERT_SAVE: // A2
				is = MultipartPost.executeMultipartPost(
						(MultipartParams) param[2], (String) param[1]);
				saveMedicalAlert(is);
				break;
			}

			return is;
		}

		/**
		 * Runs on the UI thread. A null load reply leaves the list empty, and a save dismisses the
		 * popover whether it succeeded or not.
		 */
		protected void onPostExecute(InputStream is) {
			switch (mAtRequestCode) {
			case REQUEST_CODE_DATA_MEDICALALERT: // Q11
				if (is != null)
					setMedicalAlert(is);
				break;
			case REQUEST_CODE_DATA_MEDICALALERT_SAVE: // A2
				dialogDismiss();
				break;
			}
		}
	}
	// <------------------------
}
