/*
 * Builds an Android panel that shows a tooth chart for one treatment-plan detail row. The user can
 * set a per-tooth confirm status with four toggles, or switch to an edit mode that changes which
 * teeth are selected, and either change is posted to the server. The three keys given to the
 * constructor identify the row, and neither save button sends anything while a key is still "-1".
 * Each save runs as a multipart POST on an AsyncTask, and its request code routes the response
 * back on the UI thread to saveConfirm or saveChangeTeeth. The host context must implement
 * QuickActionDialogInterface, because a confirm save closes the dialog through it.
 */
package kr.co.valnero.smartechart.Control.TxTreatPlanControl.PopUpViews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.PatientManager;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.TeethControl.TeethControl;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public class TxTreatPlanTeethView extends LinearLayout implements
		QuickActionDialogInterface {
	/**
	 * "-1" marks a key as unset; both save listeners compare all three keys against it before
	 * posting.
	 */
	String _masterKey = "-1";
	String _detailKey = "-1";
	String _detailSeq = "-1";

	/**
	 * Passed as the first AsyncTask parameter and switched on in onPostExecute, so the two codes
	 * must stay distinct.
	 */
	private final int REQUEST_CODE_DATA_CONFIRM_SAVE = 101;
	private final int REQUEST_CODE_DATA_TEETH_SAVE = 102;

	PatientManager patientManager;

	AppCommonClass appCommonClass;
	QuickActionDialogInterface quickActionDialogInterface;
	Context mContext;
	LayoutInflater inflater;

	View viewTreatPlanTeeth;

	TeethControl teethControl;

	ToggleButton tglBtn_End;
	ToggleButton tglBtn_Ing;
	ToggleButton tglBtn_Cancel;
	ToggleButton tglBtn_Hold;
	ToggleButton tglBtn_ChangeTeeth;

	Button btn_Save;
	Button btn_ChangeTeethSave;

	/**
	 * Makes the four status toggles act as a radio group that can also be cleared. Checking one
	 * unchecks the other three and sends its code to the teeth control (Cancel C, End E, Hold B,
	 * Ing I).
	 */
	private View.OnClickListener toggle_OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			ToggleButton toggleButton = (ToggleButton) v;
			if (toggleButton.isChecked()) {
				switch (v.getId()) {
				case R.id.ToggleButton_Cancel:
					tglBtn_Ing.setChecked(false);
					tglBtn_End.setChecked(false);
					tglBtn_Hold.setChecked(false);
					setTeethControlStatus("C");
					break;
				case R.id.ToggleButton_End:
					tglBtn_Cancel.setChecked(false);
					tglBtn_Ing.setChecked(false);
					tglBtn_Hold.setChecked(false);
					setTeethControlStatus("E");
					break;
				case R.id.ToggleButton_Hold:
					tglBtn_Ing.setChecked(false);
					tglBtn_End.setChecked(false);
					tglBtn_Cancel.setChecked(false);
					setTeethControlStatus("B");
					break;
				case R.id.ToggleButton_Ing:
					tglBtn_Cancel.setChecked(false);
					tglBtn_End.setChecked(false);
					tglBtn_Hold.setChecked(false);
					setTeethControlStatus("I");
					break;
				default:
					break;
				}
			} else {
				// Tapping the toggle that is already checked leaves all four unchecked, so the
				// teeth control gets an empty status.
				setTeethControlStatus("");
			}
		}
	};

	/**
	 * While edit mode is on, status processing in the teeth control is off and the status toggles
	 * and Save are disabled, so a confirm status cannot be posted mid-edit. Unchecking edit mode
	 * restores all of them.
	 */
	private View.OnClickListener toggleChangeTeeth_OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (tglBtn_ChangeTeeth.isChecked()) {
				teethControl.setStatusProcessing(false);

				tglBtn_End.setEnabled(false);
				tglBtn_Ing.setEnabled(false);
				tglBtn_Cancel.setEnabled(false);
				tglBtn_Hold.setEnabled(false);

				btn_Save.setEnabled(false);
			} else {
				teethControl.setStatusProcessing(true);

				tglBtn_End.setEnabled(true);
				tglBtn_Ing.setEnabled(true);
				tglBtn_Cancel.setEnabled(true);
				tglBtn_Hold.setEnabled(true);

				btn_Save.setEnabled(true);

			}

		}
	};

	private View.OnClickListener save_OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (!"-1".equals(_masterKey) && !"-1".equals(_detailKey)
					&& !"-1".equals(_detailSeq))
				saveTeethConfirm();

		}
	};

	/**
	 * The change-teeth save is ignored unless edit mode is on and all three keys are set.
	 */
	private View.OnClickListener changeTeethSave_OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (tglBtn_ChangeTeeth.isChecked() && !"-1".equals(_masterKey)
					&& !"-1".equals(_detailKey) && !"-1".equals(_detailSeq))

				saveCahngeTeeth();
		}
	};

	/**
	 * The context must be an object that implements QuickActionDialogInterface, and its
	 * application context must be AppCommonClass, or the casts throw ClassCastException.
	 */
	public TxTreatPlanTeethView(Context context, AttributeSet attrs,
			String masterKey, String detailKey, String detailSeq,
			String selectedTeeth, String planStatus) {
		super(context, attrs);

		mContext = context;
		appCommonClass = (AppCommonClass) mContext.getApplicationContext();
		quickActionDialogInterface = (QuickActionDialogInterface) context;

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The layout is inflated without attaching and then added, so the findViewById calls below
		// find the children through this view.
		viewTreatPlanTeeth = inflater.inflate(R.layout.ct_txtreatplanteethview,
				this, false);
		addView(viewTreatPlanTeeth);

		_masterKey = masterKey;
		_detailKey = detailKey;
		_detailSeq = detailSeq;

		btn_Save = (Button) findViewById(R.id.Button_Save);
		btn_ChangeTeethSave = (Button) findViewById(R.id.Button_ChangeTeethSave);

		tglBtn_End = (ToggleButton) findViewById(R.id.ToggleButton_End);
		tglBtn_Ing = (ToggleButton) findViewById(R.id.ToggleButton_Ing);
		tglBtn_Cancel = (ToggleButton) findViewById(R.id.ToggleButton_Cancel);
		tglBtn_Hold = (ToggleButton) findViewById(R.id.ToggleButton_Hold);

		tglBtn_ChangeTeeth = (ToggleButton) findViewById(R.id.ToggleButton_ChangeTeeth);

		teethControl = (TeethControl) findViewById(R.id.teethControl);

		// Selected teeth and plan status are loaded before the initial status is applied, so "E"
		// is set on the loaded selection.
		teethControl.setSelectedTeeth(selectedTeeth);
		teethControl.setStatusProcessing(true);
		teethControl.setSelectedTeethPlanStatus(planStatus);

		// The panel starts with End checked and status "E". setChecked fires no click listener, so
		// the status has to be set directly.
		tglBtn_End.setChecked(true);
		setTeethControlStatus("E");

		tglBtn_End.setOnClickListener(toggle_OnClickListener);
		tglBtn_Ing.setOnClickListener(toggle_OnClickListener);
		tglBtn_Cancel.setOnClickListener(toggle_OnClickListener);
		tglBtn_Hold.setOnClickListener(toggle_OnClickListener);

		tglBtn_ChangeTeeth.setOnClickListener(toggleChangeTeeth_OnClickListener);

		btn_Save.setOnClickListener(save_OnClickListener);
		btn_ChangeTeethSave.setOnClickListener(changeTeethSave_OnClickListener);
	}

	// 치아별 상태 변경
	private void setTeethControlStatus(String teethStatus) {
		// Forwards one status code, or "" when cleared, to the teeth control.
		teethControl.setConfirmStatus(teethStatus);
	}

	// 선택된 항목 저장
	private void saveTeethConfirm() {
		// Posts tag "TU" with toothnum taken from getSelectedPlanTeethStatus under request code
		// 101. On Honeycomb and later the task uses the thread-pool executor, so it runs in
		// parallel with other AsyncTasks. An UnsupportedEncodingException while adding fields is
		// only logged, and no request is sent.
		HttpThread httpThread;
		String requestURL = appCommonClass.getRealURL("RequestPage.aspx");
		MultipartParams params = new MultipartParams();
		try {
			params.addMultipartContent("request", "TxTreatPlan");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "TU");
			params.addMultipartContent("masterkey", _masterKey);
			params.addMultipartContent("detailkey", _detailKey);
			params.addMultipartContent("detailseq", _detailSeq);
			params.addMultipartContent("toothnum",
					teethControl.getSelectedPlanTeethStatus());
			params.addMultipartContent("userid",
					appCommonClass.currentDoctorID);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				httpThread = new HttpThread();
				httpThread
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								REQUEST_CODE_DATA_CONFIRM_SAVE, requestURL,
								params);
			} else {
				httpThread = new HttpThread();
				httpThread.execute(REQUEST_CODE_DATA_CONFIRM_SAVE, requestURL,
						params);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// 변경된 치아 저장
	private void saveCahngeTeeth() {
		// Builds the same request as saveTeethConfirm, but with tag "TC", toothnum from
		// getSelectedTeeth, and request code 102, so the response reaches saveChangeTeeth.
		HttpThread httpThread;
		String requestURL = appCommonClass.getRealURL("RequestPage.aspx");
		MultipartParams params = new MultipartParams();
		try {
			params.addMultipartContent("request", "TxTreatPlan");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "TC");
			params.addMultipartContent("masterkey", _masterKey);
			params.addMultipartContent("detailkey", _detailKey);
			params.addMultipartContent("detailseq", _detailSeq);
			params.addMultipartContent("toothnum",
					teethControl.getSelectedTeeth());
			params.addMultipartContent("userid",
					appCommonClass.currentDoctorID);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				httpThread = new HttpThread();
				httpThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						REQUEST_CODE_DATA_TEETH_SAVE, requestURL, params);
			} else {
				httpThread = new HttpThread();
				httpThread.execute(REQUEST_CODE_DATA_TEETH_SAVE, requestURL,
						params);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty body returns without any change. When Result is true, the first row of "Table"
	 * supplies Column2 as the new plan status, edit mode is left, and the disabled controls are
	 * re-enabled. When Result is false, Message is shown in a warning dialog. Any exception, such
	 * as a missing key or an empty Table, is only logged, and edit mode stays on.
	 */
	private void saveChangeTeeth(InputStream receivedatas) {
		try {

			String datas = ConvertUtilClass.getString(receivedatas);
			if ("".equals(datas))
				return;

			JSONObject json = new JSONObject(datas);
			if (json.getBoolean("Result") == true) {

				JSONArray jsonarray2 = json.getJSONArray("Table");

				JSONObject j = jsonarray2.getJSONObject(0);

				// 성공 초기화
				tglBtn_ChangeTeeth.setChecked(false);
				tglBtn_Hold.setEnabled(true);
				tglBtn_Ing.setEnabled(true);
				tglBtn_End.setEnabled(true);
				tglBtn_Cancel.setEnabled(true);
				btn_Save.setEnabled(true);

				teethControl.setStatusProcessing(true);
				teethControl.setSelectedTeethPlanStatus(j.getString("Column2"));

			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						mContext);
				alertDialog.setTitle("경고");
				alertDialog.setMessage(json.getString("Message"));
				alertDialog.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface di, int i) {

								di.dismiss();

							}
						});
				alertDialog.show();

			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When Result is true nothing else happens; when it is false, Message is shown in a warning
	 * dialog. Exceptions are logged.
	 */
	private void saveConfirm(InputStream receivedatas) {
		try {
			String datas = ConvertUtilClass.getString(receivedatas);
			if ("".equals(datas))
				return;

			JSONObject json = new JSONObject(datas);
			if (json.getBoolean("Result") == true) {

			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						mContext);
				alertDialog.setTitle("경고");
				alertDialog.setMessage(json.getString("Message"));
				alertDialog.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface di, int i) {

								di.dismiss();

							}
						});
				alertDialog.show();

			}

		} catch (final Exception e) {
			e.printStackTrace();
		}
		// Reached after success, after the warning dialog or after an exception. An empty body
		// returns from inside the try first, so the host dialog then stays open.
		this.dialogDismiss();
	}

	/**
	 * Expects parameters in the order: Integer request code, URL String, MultipartParams.
	 * doInBackground runs on a worker thread, and onPostExecute runs on the UI thread, where the
	 * view handlers can touch widgets.
	 */
	private class HttpThread extends AsyncTask<Object, Void, InputStream> {
		/**
		 * Stores the request code from doInBackground so that onPostExecute can pick the handler.
		 */
		int mAtRequestCode;

		@Override
		protected InputStream doInBackground(Object... params) {
			if (params != null) {
				if (params.length > 0)
					mAtRequestCode = (Integer) params[0];
			}
			return MultipartPost.executeMultipartPost((MultipartParams) params[2],
					(String) params[1]);
		}

		@Override
		protected void onPostExecute(InputStream result) {
			// A null stream skips both handlers, so no warning is shown and the host dialog is not
			// dismissed.
			if (result != null) {
				switch (mAtRequestCode) {
				case REQUEST_CODE_DATA_CONFIRM_SAVE: {
					saveConfirm(result);
					break;
				}
				case REQUEST_CODE_DATA_TEETH_SAVE: {
					saveChangeTeeth(result);
					break;
				}
				default:
					break;
				}
			}
		}
	}

	/**
	 * Drops the references to the context, application, inflater, content view and teeth control
	 * and requests a GC, then runs the framework's own cache cleanup.
	 */
	@Override
	public void destroyDrawingCache() {
		if (mContext != null) {
			mContext = null;
		}
		if (appCommonClass != null) {
			appCommonClass = null;
		}
		if (inflater != null) {
			inflater = null;
		}
		if (viewTreatPlanTeeth != null) {
			viewTreatPlanTeeth = null;
		}
		if (teethControl != null) {
			teethControl = null;
		}
		System.gc();

		super.destroyDrawingCache();
	}

	/**
	 * Forwards the dismissal to the host context taken in the constructor.
	 */
	@Override
	public void dialogDismiss() {
		quickActionDialogInterface.dialogDismiss();
	}
}
