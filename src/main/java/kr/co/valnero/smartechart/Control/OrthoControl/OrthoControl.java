/*
 * Edits one orthodontic chart entry for a patient and saves it to a server. onCreate reads the
 * patient and chart values from the launching intent, sets up OrthoView and hides both the tooth
 * and elastic selectors. Save and Continue first ask OrthoView whether saving may proceed, then
 * collect the selection string into mStrTeeth and start DataSaveThread. That task calls
 * updateOrtho or insertOrtho, depending on bUpdateMode, to post a multipart request and copy the
 * returned row into the launching intent as the activity result. Speech-to-text and audio
 * recording share state through the application object.
 */
package kr.co.valnero.smartechart.Control.OrthoControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Recorder.AudioRecorder;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.ElasticControl.ElasticControl;
import kr.co.valnero.smartechart.Control.STabletControl.Tools.SPenSDKUtils;
import kr.co.valnero.smartechart.Control.TeethControl.TeethControl;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.TxDataBaseMethodsInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the ortho save interface through insertOrtho and updateOrtho, and the audio interface
 * through insertAudioRec. Its fields are shared between UI callbacks and the background save task.
 */
public class OrthoControl extends Activity implements TxDataBaseMethodsInterface.OrthoInterface, TxDataBaseMethodsInterface.AudioRecInterface {
	Context mContext;
	AppCommonClass appCommonClass;
	TeethControl teethControl;
	ElasticControl elasticControl;
	OrthoView mOrthoView;
	Button btn_Close;
	Button btn_Save;
	Button btn_Rec;
	Button btn_Stt;
	Button btn_PatientInfo;
	Button btn_Continue;
	TextView txtView_RecTime;
	
	/**
	 * Filled from intent extras in onCreate. A Continue save and setInsertMode blank several of
	 * them so the next save is an insert.
	 */
	String mPatientID;
	String mPatientName;
	String mChartId;
	String mMasterKey;
	String mKindCode;
	String mTooth;
	String mMedicalNo;
	String mMedicalName;
	String mMemo;
	String mStrTeeth;
	String mTreatDoctorId;
	String mAssistId;
	String mAnnotationFileName;
	String mFileName;
	/**
	 * Starts as "" so that updateOrtho's equals check works when onCreate leaves it unassigned.
	 */
	String mSpenOriginalFileName = "";
	String mOriginalFileName = "";
	String mImageFtpName;
	String mMobileYN;
	
	/**
	 * The "0" defaults are replaced by getStringExtra in onCreate, so they become null when the
	 * extras are absent. They reach OrthoView only as strings.
	 */
	private String mOriHeight="0";
	private String mOriWidth="0";
	
	/**
	 * Chooses updateOrtho over insertOrtho in DataSaveThread. It is cleared after a Continue save
	 * and by setInsertMode.
	 */
	boolean bUpdateMode;
	/**
	 * The launching intent, reused as the result intent. Successful saves write the server's row
	 * fields into it as extras.
	 */
	Intent intentRecieved;
	/**
	 * Set by Save (true) or Continue (false) just before the task starts, and read in
	 * onPostExecute to decide between finishing and resetting.
	 */
	boolean bFinish;
	

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_orthocontrol);
		mContext = this;
		appCommonClass = (AppCommonClass) getApplicationContext();
		// Must run before the listeners are attached and OrthoView is reloaded below, because
		// until then every view field is null.
		initialize();
		
	    this.intentRecieved = getIntent();
	    bUpdateMode = intentRecieved.getBooleanExtra("Update", false);
	    mPatientID = intentRecieved.getStringExtra("Patientid");
	    mChartId = intentRecieved.getStringExtra("ChartId");
	    mPatientName = intentRecieved.getStringExtra("PatientName");
	    mMasterKey = intentRecieved.getStringExtra("MasterKey");
	    mKindCode = intentRecieved.getStringExtra("KindCode");
	    // Without a KindCode extra, the entry uses kind 3010.
	    if (mKindCode == null) mKindCode = "3010";
	    mTooth = intentRecieved.getStringExtra("Tooth");
	    mMedicalNo = intentRecieved.getStringExtra("MedicalNo");
	    mMedicalName = intentRecieved.getStringExtra("MedicalName");
	    mMemo = intentRecieved.getStringExtra("Memo");
	    mTreatDoctorId = intentRecieved.getStringExtra("TreatDoctorId");
	    mAssistId = intentRecieved.getStringExtra("AssistId");
	    // Both fields come from the same extra. After a Continue save only mImageFtpName is
	    // blanked; mFileName is kept and passed back to OrthoView.
	    mFileName = intentRecieved.getStringExtra("ImageFtpName");
	    mImageFtpName = intentRecieved.getStringExtra("ImageFtpName");
	    mAnnotationFileName = intentRecieved.getStringExtra("AnnotationFileName");
	    mMobileYN = intentRecieved.getStringExtra("MobileYN");
	    mOriginalFileName = intentRecieved.getStringExtra("OriginalFileName");
	    mOriWidth=intentRecieved.getStringExtra("OriWidth");
	    mOriHeight=intentRecieved.getStringExtra("OriHeight");
	    
	    // A missing or empty MobileYN becomes "S" below API 30 (Build.VERSION_CODES.R) and "C"
	    // from API 30 on.
	    if(mMobileYN==null || mMobileYN.equals("")){
	    	 if(Build.VERSION.SDK_INT<Build.VERSION_CODES.R) {
	 	    	mMobileYN = "S";
	 	    }else{
	 	    	mMobileYN = "C";
	 	    }
	    }
	    
		// With "S" on API 30 or higher, the current file name doubles as the original. Otherwise a
		// non-empty OriginalFileName extra is used; if neither applies, the field stays "".
		if(mMobileYN.equals("S") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			mSpenOriginalFileName = mFileName;
		}else if(mOriginalFileName!=null && !mOriginalFileName.equals("")){
			mSpenOriginalFileName = mOriginalFileName;
		}
    	
	    // Stays empty until a save reads it from the visible selector.
	    mStrTeeth = "";
		
	    btn_Close.setOnClickListener(onClickEvent_Close);
	    btn_Save.setOnClickListener(onClickEvent_Save);
	    btn_Rec.setOnClickListener(recCompleteClickListener);
	    btn_Stt.setOnClickListener(sttClickListener);
	    btn_Continue.setOnClickListener(onClickEvent_Continue);
	    
	    // Both selectors start hidden. setTeethElasticVisible later shows one of them.
	    teethControl.setVisibility(View.GONE);
	    elasticControl.setVisibility(View.GONE);
	    mOrthoView.reLoadOrthoView(mTreatDoctorId, mAssistId, mKindCode, mMedicalNo, mMemo, mAnnotationFileName, mMasterKey, mMobileYN, mFileName, mSpenOriginalFileName, mOriWidth, mOriHeight);

		if (appCommonClass.currentPatientInfo != null) btn_PatientInfo.setText(appCommonClass.currentPatientInfo);
		
		// Example: when editing an existing file, a Samsung device hides Save and Continue only
		// for "P". Any other brand hides them unless the value is "C", so "S" hides them.
		if(bUpdateMode && !mFileName.equals("")){
			if(Build.BRAND.equals("samsung")){
				if(mMobileYN.equals("P")) {
					btn_Save.setVisibility(View.GONE);
					btn_Continue.setVisibility(View.GONE);
				}
			}else{
				if(!mMobileYN.equals("C")) {
					btn_Save.setVisibility(View.GONE);
					btn_Continue.setVisibility(View.GONE);
				}
			}
		}
	    
	    // Sets the record button and time label from the application-wide recorder state.
	    checkAudioRecState();
		
		teethControl.setPatientId(mPatientID);
	}
	
	
	// 음성인식
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode)
		{
		// promptSpeechInput uses this request code. Only the top-ranked recognition
		// result is used.
		case AppCommonClass.REQUEST_SPEECH_INPUT:
			if (resultCode == RESULT_OK && null != data)
			{
				ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				mOrthoView.setSttText(result.get(0));
			}
			break;
			
		}
		// Forwarded to the superclass after handling, whatever the request code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Starts the recognizer; the text comes back through onActivityResult.
	 */
	View.OnClickListener sttClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v)
		{
			promptSpeechInput();
		}
	};
	
	
	
	@Override
	public void onBackPressed() {
		// Back goes through a confirmation prompt, while the Close button finishes at once without
		// one.
		SPenSDKUtils.alertActivityFinish(this, "저장하지 않고 닫으시겠습니까?");
	}
	
	// teeth Load
	protected void setLoadSelectedTeeth(String Kind){
		// Restores mTooth only when the requested kind matches the current kind. Example: with
		// mKindCode "3060" and Kind "3060", the elastic control gets mTooth; any other matching
		// kind goes to the tooth control.
		if(mKindCode.equals(Kind)){
			if(mKindCode.equals("3060")){
				elasticControl.setSelectedElastic(mTooth);
			}else{
				teethControl.setSelectedTeeth(mTooth);
			}
		}
	}
	
	/**
	 * Looks up every view reference. Called from onCreate and again after a Continue save.
	 */
	private void initialize(){
		teethControl = (TeethControl) findViewById(R.id.teethControl);
		elasticControl = (ElasticControl) findViewById(R.id.elasticControl);
		mOrthoView = (OrthoView) findViewById(R.id.orthoView);
		btn_Close = (Button) findViewById(R.id.Button_Close);
		btn_Save = (Button) findViewById(R.id.Button_Save);
		btn_Rec = (Button) findViewById(R.id.Button_Rec);
		btn_Stt = (Button) findViewById(R.id.Button_STT);
		btn_PatientInfo = (Button) findViewById(R.id.Button_PatientInfo);
		btn_Continue = (Button) findViewById(R.id.Button_Continue);
		txtView_RecTime = (TextView) findViewById(R.id.TextView_RecTime);
	}
	

	// Close 버튼 Click Event	
	private View.OnClickListener onClickEvent_Close = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// Finishes without setting a result here, so any result set earlier stays in place.
			finish();
		}
	};
	
	// Save 버튼 Click Event
	private View.OnClickListener onClickEvent_Save = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// Set before the task starts so onPostExecute closes the activity.
			bFinish = true;
			
			// OrthoView can stop the save by returning false. In that case no selection is read
			// and no task runs.
			if(!mOrthoView.setOrthoSpenCloseSettingView()) return;
			
			// Kind 3060 reads from the elastic control; every other kind reads the tooth status
			// string.
			if(mKindCode.equals("3060")){
				mStrTeeth = elasticControl.getSelectedTeeth();	
			}else{
				mStrTeeth = teethControl.getSelectedTeethStatus();
			}
			// From Honeycomb on, the thread pool executor lets this save run alongside other
			// AsyncTasks. Older versions use plain execute.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) new DataSaveThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else new DataSaveThread().execute();
		}
	};
	
	/**
	 * Same steps as Save, except that bFinish is false, so the activity stays open and is reset
	 * for another entry.
	 */
	private View.OnClickListener onClickEvent_Continue = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			bFinish = false;
			
			if(mOrthoView == null) return;
			if(!mOrthoView.setOrthoSpenCloseSettingView()) return;
			
			if(mKindCode.equals("3060")){
				mStrTeeth = elasticControl.getSelectedTeeth();	
			}else{
				mStrTeeth = teethControl.getSelectedTeethStatus();
			}
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) new DataSaveThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else new DataSaveThread().execute();
		}
	};
	
	/**
	 * Created in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog prsSaveDialog;
	/**
	 * Shows a spinner, runs the server call off the UI thread, then either finishes or resets the
	 * screen.
	 */
	private class DataSaveThread extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected void onPreExecute(){
			prsSaveDialog = new ProgressDialog(mContext);
			prsSaveDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			prsSaveDialog.setTitle("정보를 저장하는 중입니다.");
			prsSaveDialog.setMessage("시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.");
			prsSaveDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... voids){
			// Reads the mStrTeeth and mMasterKey values the click listener left in the fields.
			if(bUpdateMode) return updateOrtho(mStrTeeth, mMasterKey);
			else return insertOrtho(mStrTeeth);
		}
		
		@Override
		protected void onPostExecute(Boolean b){
			if(prsSaveDialog != null) prsSaveDialog.dismiss();
			// On false, nothing more happens here. The failure dialog and RESULT_ERROR come from
			// insertOrtho or updateOrtho.
			if(b){
				// The result intent already holds the server row copied during the save.
				setResult(RESULT_OK, intentRecieved);
				if(bFinish) {
					finish();
				} else {
					// Switches to insert mode and blanks the keys so the next save creates a new
					// entry. Doctor and assistant ids are read again from their original extras,
					// which the save does not overwrite.
					bUpdateMode = false;
					mStrTeeth = "";
					// Fetches the view references again.
					initialize();
					
					mMasterKey = "";
					mTooth = "";
					mMedicalNo = "";
				    mMedicalName = "";
				    mMemo = "";
				    mTreatDoctorId = intentRecieved.getStringExtra("TreatDoctorId");
				    mAssistId = intentRecieved.getStringExtra("AssistId");
				    mImageFtpName = "";
				    mAnnotationFileName = "";
				     
				    teethControl.clearTeeth();
				    elasticControl.clearElastic();
				    // Reloads OrthoView with the blanked values but keeps the kind code, MobileYN
				    // and file name.
				    mOrthoView.setSelectedOrthoData(mKindCode, mMedicalNo, mMemo, mAnnotationFileName, mMasterKey, mMobileYN, mFileName);
				    if (appCommonClass.currentPatientInfo != null) btn_PatientInfo.setText(appCommonClass.currentPatientInfo);
				    checkAudioRecState();
					
					teethControl.setPatientId(mPatientID);
				
					// Hides any soft keyboard left open over OrthoView.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mOrthoView.getWindowToken(), 0);
				}
			}
		}
	}
	
	// SmartEChart Server DB Insert..
	@Override
	public boolean insertOrtho(String strTeeth){
			
				// Builds the insert request from OrthoView's save data plus the fields, posts it,
				// and copies the first returned row into the result intent.
				try{
		
				// Ortho Control DB Insert..
				Object[] ArrSelectData = mOrthoView.getInsertTabletData();
				    
				MultipartParams mpParams  = new MultipartParams();
				String url = appCommonClass.getRealURL("RequestPage.aspx");
				mpParams.addMultipartContent("request","TxOrthoControl");
				mpParams.addMultipartContent("requesttype","json");
				// Example: with FTP download off and an image name present, the tag is A10 and the
				// three byte parts are sent. With FTP on or no image, the tag is A1.
				if(appCommonClass.useFTPImageDownload || ArrSelectData[0] == null) mpParams.addMultipartContent("tag", "A1");
				else mpParams.addMultipartContent("tag", "A10");
				// Slots of the array as used here: 0 image name, 1 thumbnail name, 2 annotation
				// name, 3 to 5 byte payloads, 6 thumbnail size. The image fields are sent only
				// when slot 0 is set.
				if(ArrSelectData[0] != null){
					mpParams.addMultipartContent("savegubun", mMobileYN);
					mpParams.addMultipartContent("filterkindno", mKindCode);
					mpParams.addMultipartContent("imageftpname",ArrSelectData[0].toString());
					mpParams.addMultipartContent("thumbnailfilename",ArrSelectData[1].toString());
					mpParams.addMultipartContent("annotationfilename",ArrSelectData[2].toString());
					if(!appCommonClass.useFTPImageDownload){
						mpParams.addMultipartContent("predata", (byte[]) ArrSelectData[3]);
						mpParams.addMultipartContent("viewerdata", (byte[]) ArrSelectData[4]);
						mpParams.addMultipartContent("annData", (byte[]) ArrSelectData[5]);
					}
					mpParams.addMultipartContent("thumbnailsize",ArrSelectData[6].toString());
					mpParams.addMultipartContent("teethvisible","Y");
			  		mpParams.addMultipartContent("usebackgroudline","N");
				}
				// Sent on every insert. Memo and medical number and name come from OrthoView, not
				// from the fields.
				mpParams.addMultipartContent("teeth",strTeeth);
				mpParams.addMultipartContent("patientid",mPatientID);
				mpParams.addMultipartContent("userid",appCommonClass.currentDoctorID);
				mpParams.addMultipartContent("doctorid",mTreatDoctorId);
				mpParams.addMultipartContent("kind", mKindCode);
				mpParams.addMultipartContent("memo", mOrthoView.getNoteData());
				mpParams.addMultipartContent("assistid",mAssistId);
				mpParams.addMultipartContent("medicalno",mOrthoView.getMedicalNo());
				mpParams.addMultipartContent("medicalname",mOrthoView.getMedicalName());
					
				// An empty response string makes the method return false before any parsing.
				String jsonData = ConvertUtilClass.getString(MultipartPost.executeMultipartPost(mpParams,url));
		
				if (jsonData  == "") {
					return false;
				}
		
				JSONObject js = new JSONObject(jsonData );
				if (js.getBoolean("Result")) {
					// Returns true after copying the first row. With an empty Table the loop never
					// runs and the method ends at the final return false.
					JSONArray jrr = js.getJSONArray("Table");
					for (int a = 0; a < jrr.length(); a++) {
						JSONObject jrSub = jrr.getJSONObject(a);
						intentRecieved.putExtra("MDate",jrSub.getString("MDate"));	
						intentRecieved.putExtra("KindName",jrSub.getString("KindName"));
						intentRecieved.putExtra("RealKindName",jrSub.getString("RealKindName"));
						intentRecieved.putExtra("KindNo",jrSub.getString("KindNo"));
						intentRecieved.putExtra("Tooth",jrSub.getString("Tooth"));
						intentRecieved.putExtra("MedicalName",jrSub.getString("MedicalName"));
						intentRecieved.putExtra("MedicalNo",jrSub.getString("MedicalNo"));
						intentRecieved.putExtra("Doctor",jrSub.getString("Doctor"));
						intentRecieved.putExtra("DoctorNo",jrSub.getString("DoctorNo"));
						intentRecieved.putExtra("Price",jrSub.getString("Price"));
						intentRecieved.putExtra("OrdNo",jrSub.getString("OrdNo"));
						intentRecieved.putExtra("ImageKey",jrSub.getString("ImageKey"));
						intentRecieved.putExtra("EtcMemos",jrSub.getString("EtcMemos"));
						intentRecieved.putExtra("TxSelectNos",jrSub.getString("TxSelectNos"));
						intentRecieved.putExtra("TxSelectNames",jrSub.getString("TxSelectNames"));
						intentRecieved.putExtra("TxCount",jrSub.getString("TxCount"));
						intentRecieved.putExtra("MasterKey",jrSub.getString("MasterKey"));
						intentRecieved.putExtra("XRayYN",jrSub.getString("XRayYN"));
						intentRecieved.putExtra("ImportantYN",jrSub.getString("ImportantYN"));
						intentRecieved.putExtra("LastShow",jrSub.getString("LastShow"));
						intentRecieved.putExtra("DetailKey",jrSub.getString("DetailKey"));	
						intentRecieved.putExtra("Height",jrSub.getString("Height"));
						intentRecieved.putExtra("ImgYN",jrSub.getString("ImgYN"));
						intentRecieved.putExtra("MobileYN",jrSub.getString("MobileYN"));
						intentRecieved.putExtra("ImageFtpName",jrSub.getString("ImageFtpName"));
						return true;
					}
				} else {
					// Server-side failure: this runs on the background thread, so the dialog is
					// shown through runOnUiThread, and the result is set to RESULT_ERROR.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
					alertDialog.setTitle("경고");
					alertDialog.setMessage(js.getString("Message"));
					
					// OK 버튼 이벤트
					alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which){
					        dialog.dismiss(); 
					    }
					});
					
					// Alert Dialog 보이기
					runOnUiThread(alertDialog::show);
					setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
					return false;
				}	
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
				return false;
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
		return false;
	}		
	
	@Override
	public boolean updateOrtho(String strTeeth, String masterKey){
			
		// Mirrors insertOrtho, but uses tags U5/U10, also sends masterkey and always sends
		// savegubun.
		try{
			Object[] ArrSelectData = mOrthoView.getInsertTabletData();
			
			MultipartParams mpParams  = new MultipartParams();
			String url = appCommonClass.getRealURL("RequestPage.aspx");
			mpParams.addMultipartContent("request","TxOrthoControl");
			mpParams.addMultipartContent("requesttype","json");
			// U10 only when FTP download is off and slot 0 holds an image name; otherwise U5.
			if(appCommonClass.useFTPImageDownload || ArrSelectData[0] == null) mpParams.addMultipartContent("tag", "U5");
			else mpParams.addMultipartContent("tag", "U10");
			if(ArrSelectData[0] != null ){
				mpParams.addMultipartContent("filterkindno", mKindCode);
				mpParams.addMultipartContent("imageftpname",ArrSelectData[0].toString());
				mpParams.addMultipartContent("thumbnailfilename",ArrSelectData[1].toString());
				mpParams.addMultipartContent("annotationfilename",ArrSelectData[2].toString());
				if(!appCommonClass.useFTPImageDownload){
					mpParams.addMultipartContent("predata", (byte[]) ArrSelectData[3]);
					mpParams.addMultipartContent("viewerdata", (byte[]) ArrSelectData[4]);
					mpParams.addMultipartContent("annData", (byte[]) ArrSelectData[5]);
				}
				mpParams.addMultipartContent("thumbnailsize",ArrSelectData[6].toString());
				mpParams.addMultipartContent("teethvisible","Y");
				mpParams.addMultipartContent("usebackgroudline","N");
				// A non-empty annotation name resets mMobileYN to "S" below API 30 or "C" from API
				// 30 on. The field keeps the new value for later saves.
				if(!ArrSelectData[2].toString().equals("")){
					 if(Build.VERSION.SDK_INT<Build.VERSION_CODES.R) {
						 mMobileYN = "S";
					  }else{
				    	  mMobileYN = "C";
				      }
				}
				// The original file name is sent only when onCreate assigned one.
				if(!mSpenOriginalFileName.equals("")) mpParams.addMultipartContent("originalftpname",mSpenOriginalFileName);
			}
			// Sent even when there is no image, unlike in insertOrtho.
			mpParams.addMultipartContent("savegubun", mMobileYN);
			mpParams.addMultipartContent("teeth",strTeeth);
			mpParams.addMultipartContent("patientid",mPatientID);
			mpParams.addMultipartContent("userid",appCommonClass.currentDoctorID);
			mpParams.addMultipartContent("doctorid",mTreatDoctorId);
			mpParams.addMultipartContent("masterkey", masterKey);
			mpParams.addMultipartContent("kind", mKindCode);
			mpParams.addMultipartContent("memo", mOrthoView.getNoteData());
			mpParams.addMultipartContent("assistid",mAssistId);
			mpParams.addMultipartContent("medicalno",mOrthoView.getMedicalNo());
			mpParams.addMultipartContent("medicalname",mOrthoView.getMedicalName());
			
			String jsonData = ConvertUtilClass.getString(MultipartPost.executeMultipartPost(mpParams,url));
			// Compares by identity with the literal, then parses the reply as JSON.
			if(jsonData == "") return false;
			JSONObject js = new JSONObject(jsonData );
			
			// Copies the first Table row, as insertOrtho does. An empty Table falls through to the
			// final false.
			if (js.getBoolean("Result")) {
				JSONArray jrr = js.getJSONArray("Table");
				for (int a = 0; a < jrr.length(); a++) {
					JSONObject jrSub = jrr.getJSONObject(a);
					intentRecieved.putExtra("MDate",jrSub.getString("MDate"));	
					intentRecieved.putExtra("KindName",jrSub.getString("KindName"));
					intentRecieved.putExtra("RealKindName",jrSub.getString("RealKindName"));
					intentRecieved.putExtra("KindNo",jrSub.getString("KindNo"));
					intentRecieved.putExtra("Tooth",jrSub.getString("Tooth"));
					intentRecieved.putExtra("MedicalName",jrSub.getString("MedicalName"));
					intentRecieved.putExtra("MedicalNo",jrSub.getString("MedicalNo"));
					intentRecieved.putExtra("Doctor",jrSub.getString("Doctor"));
					intentRecieved.putExtra("DoctorNo",jrSub.getString("DoctorNo"));
					intentRecieved.putExtra("Price",jrSub.getString("Price"));
					intentRecieved.putExtra("OrdNo",jrSub.getString("OrdNo"));
					intentRecieved.putExtra("ImageKey",jrSub.getString("ImageKey"));
					intentRecieved.putExtra("EtcMemos",jrSub.getString("EtcMemos"));
					intentRecieved.putExtra("TxSelectNos",jrSub.getString("TxSelectNos"));
					intentRecieved.putExtra("TxSelectNames",jrSub.getString("TxSelectNames"));
					intentRecieved.putExtra("TxCount",jrSub.getString("TxCount"));
					intentRecieved.putExtra("MasterKey",jrSub.getString("MasterKey"));
					intentRecieved.putExtra("XRayYN",jrSub.getString("XRayYN"));
					intentRecieved.putExtra("ImportantYN",jrSub.getString("ImportantYN"));
					intentRecieved.putExtra("LastShow",jrSub.getString("LastShow"));
					intentRecieved.putExtra("DetailKey",jrSub.getString("DetailKey"));	
					intentRecieved.putExtra("Height",jrSub.getString("Height"));
					intentRecieved.putExtra("ImgYN",jrSub.getString("ImgYN"));
					intentRecieved.putExtra("MobileYN",jrSub.getString("MobileYN"));
					intentRecieved.putExtra("ImageFtpName",jrSub.getString("ImageFtpName"));
					return true;
				}
			} else {
				// Failure path: the server message appears on the UI thread and the result becomes
				// RESULT_ERROR.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("경고");
				alertDialog.setMessage(js.getString("Message"));

				// OK 버튼 이벤트
				alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
				        dialog.dismiss(); 
				    }
				});
				
				// Alert Dialog 보이기
				runOnUiThread(alertDialog::show);
				setResult(AppCommonClass.RESULT_ERROR, intentRecieved); 
				return false;
			}	
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
			return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return false;
	}
	
	private void promptSpeechInput()
	{
		// Free-form Korean recognition, using the stt_title string as the prompt.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.stt_title));
		
		try
		{
			// When no activity can handle recognition, the exception is caught and nothing
			// happens.
			startActivityForResult(intent, AppCommonClass.REQUEST_SPEECH_INPUT);
		}catch (ActivityNotFoundException a)
		{
		}
	}
	
	
	//Audio Record
	@Override
	public void insertAudioRec() {
		// The result code becomes RESULT_AUDIO_REC_SAVED. A later successful chart save replaces
		// it with RESULT_OK.
		appCommonClass.saveAudioRec();
		setResult(AppCommonClass.RESULT_AUDIO_REC_SAVED, intentRecieved);
	}
	
	View.OnClickListener recCompleteClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// Toggles recording: an active recording is saved and flagged on the application
			// object; otherwise a new one starts.
			if(appCommonClass.isRecording()){
				insertAudioRec();
				appCommonClass.isSavedAudioRec = true;
				txtView_RecTime.setText("");
			}else{
				startAudioRecorder();
			}
		
			// Refreshes the button and label after either branch.
			checkAudioRecState();
		}
	};
	
	private void checkAudioRecState(){
		
		// When audio recording is off for the app, both controls are hidden and nothing else is
		// set.
		if(!appCommonClass.isUseAudioRec){
			btn_Rec.setVisibility(View.GONE);
			txtView_RecTime.setVisibility(View.GONE);
			return;
		}else{
			btn_Rec.setVisibility(View.VISIBLE);
			txtView_RecTime.setVisibility(View.VISIBLE);
		}
		
		// While recording, the stop drawable is shown and the recorder updates the time label
		// directly.
		if(appCommonClass.isRecording()){
			btn_Rec.setBackgroundDrawable(null);
			btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstop));
			appCommonClass.audioRecorder.setRecordingTimeView(txtView_RecTime);
			txtView_RecTime.setText("녹음중");
		}else{
			btn_Rec.setBackgroundDrawable(null);
			btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstart));
			txtView_RecTime.setText("");
		}
	}
	
	private void startAudioRecorder(){
	    // Does nothing while a recording is running. The recorder is created on first use and kept
	    // on the application object, so it is shared beyond this activity.
	    if(appCommonClass.isRecording()){
	    }else{
	    	if(appCommonClass.audioRecorder==null){
	    		appCommonClass.audioRecorder = new AudioRecorder(mContext);
	    	}
			appCommonClass.audioRecorder.StartRec();
	    	txtView_RecTime.setText("녹음중");
	    }
	}

	/**
	 * Clears both selectors before showing one, so a selection from the other kind never remains.
	 * The tooth control gets the patient id again when shown.
	 */
	protected void setTeethElasticVisible(boolean bElastic) {
		teethControl.clearTeeth();
		elasticControl.clearElastic();
		if (bElastic) {
			elasticControl.setVisibility(View.VISIBLE);
			teethControl.setVisibility(View.GONE);
		} else {
			teethControl.setVisibility(View.VISIBLE);
			elasticControl.setVisibility(View.GONE);
			teethControl.setPatientId(mPatientID);
		}
	}
	
	/**
	 * The next save goes through insertOrtho with the given kind code. Selector contents are left
	 * as they are.
	 */
	protected void setInsertMode(String kindcode) {
		bUpdateMode = false;
		mMasterKey = "";
		mMedicalNo = "";
	    mMedicalName = "";
	    mMemo = "";
	    mTooth = "";
		mKindCode = kindcode;
	}
}
