/*
 * Popover panel that lets the user edit a patient's caution memo and save it to the server. The
 * constructor inflates the layout into itself and fills the editor from the patient's current
 * alert text. The Save button posts that text as a multipart request on an AsyncTask. The reply is
 * handled back on the UI thread and either updates the patient's alert locally or shows the
 * server's message. Closing the popover is passed to the hosting context, which the constructor
 * casts to QuickActionDialogInterface, so the host must implement it.
 */
package kr.co.valnero.smartechart.Tx.PopoverView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.PatientManager;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;

import org.json.JSONObject;

public class CautionView extends LinearLayout implements QuickActionDialogInterface {
	
	Context mContext;
	AppCommonClass appCommonClass;
	QuickActionDialogInterface quickActionDialogInterface;
	PatientManager patientManager;
	
	LayoutInflater inflater;
	View viewCautionView;
	Button btn_Save;
	EditText editText_Content;
	
	/**
	 * Tags the save request so onPostExecute knows which handler gets the response; it is the only
	 * code dispatched there.
	 */
	private final int REQUEST_CODE_DATA_CAUTION_SAVE = 101;
	
	public CautionView(Context context, AttributeSet attrs, PatientManager patientManager) {
		super(context, attrs);
		mContext = context;
		appCommonClass = (AppCommonClass) mContext.getApplicationContext();
		// Throws ClassCastException if the host context does not implement
		// QuickActionDialogInterface; dialogDismiss relies on this reference.
		quickActionDialogInterface = (QuickActionDialogInterface)context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewCautionView = inflater.inflate(R.layout.tx_cautionview, this, false);
		addView(viewCautionView);
		
		this.patientManager = patientManager;
		
		btn_Save = (Button) findViewById(R.id.Button_Save);
		editText_Content = (EditText) findViewById(R.id.EditText_Content);
		// patientManager must be non-null here, since its alert text is read at once to fill the
		// editor.
		editText_Content.setText(this.patientManager.getAlert());
		
		btn_Save.setOnClickListener(save_OnClickListener);
	}
	
	
	private OnClickListener save_OnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Saving is skipped without notice when there is no patient or no patient id, so the
			// popover stays open and nothing is sent.
			if (patientManager != null) {
				if (patientManager.getPatientid() != null) {	// 환자정보가 있을 경우
					saveCaution();
				}
			}
		}
	};
	
	private void saveCaution() {
		String strURL = appCommonClass.getRealURL("RequestPage.aspx");
		MultipartParams mp = new MultipartParams();
		try {
			mp.addMultipartContent("request", "TxChartView");
			mp.addMultipartContent("requesttype", "json");
			mp.addMultipartContent("tag", "U2");
			mp.addMultipartContent("patientid", patientManager.getPatientid());
			mp.addMultipartContent("etcmemos", editText_Content.getText().toString());
			
			// Run in parallel on the thread pool where the platform supports it
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Arguments are positional: index 0 is the request code, 1 the URL and 2 the
				// multipart parameters, matching the casts in doInBackground.
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_CAUTION_SAVE , strURL, mp);
			} else {
				new HttpThread().execute(REQUEST_CODE_DATA_CAUTION_SAVE , strURL, mp);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private void saveCaution(InputStream istRes) {
		try {
			String res = ConvertUtilClass.getString(istRes);
			if (res == "")
				return;
			
			JSONObject jObj = new JSONObject(res);
			if (jObj.getBoolean("Result")) {
				// The editor text is read again here, when the reply arrives, so the stored alert
				// is whatever the field holds at that moment rather than what was sent.
				patientManager.setAlert(editText_Content.getText().toString());
			} else {
				AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
				ad.setTitle("경고");
				ad.setMessage(jObj.getString("Message"));
				ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				ad.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A malformed reply leaves the popover open so the memo is not lost.
			return;
		}
		
		// Reached after success or after a server-side failure, so the popover closes in both of
		// those cases.
		dialogDismiss();
	}
	
	private class HttpThread extends AsyncTask<Object, Void, InputStream> {
		int mAtRequestCode;
		
		@Override
		protected InputStream doInBackground(Object... params) {
			if (params != null && params.length > 0)
				mAtRequestCode = (Integer) params[0]; 
			return MultipartPost.executeMultipartPost((MultipartParams) params[2], (String) params[1]);
		}
		
		@Override
		protected void onPostExecute(InputStream result) {
			// A null stream from the post means nothing is handled: the popover stays open and no
			// message is shown.
			if (result != null) {
				switch (mAtRequestCode) {
				case REQUEST_CODE_DATA_CAUTION_SAVE :
					saveCaution(result);
					break;
				}
			}
		}
	}
	
	@Override
	public void dialogDismiss() {
		quickActionDialogInterface.dialogDismiss();
	}
}
