/*
 * Activity that shows a patient's consent form for input and then hands the entered values and a
 * captured image of the form to ConsentFormSignControl for signing. onCreate reads the patient and
 * chart extras, binds views, then setConsentFormState either builds the form from a "FileName"
 * extra or posts a multipart request whose JSON reply HttpThread passes back to the InputStream
 * overload. Only kind code "001" places an InfoConsentFormView in linLayout_Main, and the sign and
 * input-complete handlers do nothing while that layout is empty. The record button starts and
 * saves audio through the recorder held in the shared AppCommonClass application object.
 */
package kr.co.valnero.smartechart.Control.ConsentFormControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.ConsentForm;
import kr.co.valnero.smartechart.Common.MyColor;
import kr.co.valnero.smartechart.Common.Recorder.AudioRecorder;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.ConsentFormControl.Views.InfoConsentFormView;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.TxDataBaseMethodsInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 기능 : 동의서 폼
 * 상세기능 : 환자의 개인정보 입력후 환자에게 전자서명을 입력하여 저장한다.
 *
 */
public class ConsentFormControl extends Activity implements TxDataBaseMethodsInterface.AudioRecInterface {
	InfoConsentFormView mInfoView;
	AppCommonClass appCommonClass;
	Context mContext;
	/**
	 * Tag passed as the first HttpThread argument so onPostExecute can route the reply to
	 * setConsentFormState(InputStream).
	 */
	private final int REQUEST_CODE_DATA_STATE = 101;

	/**
	 * method name : onCreate<br>
	 * method Desc : onCreate 의 값을 이용하여 값을 초기화 시 사용한다.
	 *
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_consentformcontrol);
		mContext = this;

		// The application object holds the shared audio recorder, recording settings, current
		// doctor ID and server URL used throughout this screen.
		appCommonClass = (AppCommonClass) getApplicationContext();
		// Views must be bound before checkAudioRecState and setConsentFormState run below, because
		// both touch them.
		initialize();
		intentRecieved = getIntent();
		strPatientId = intentRecieved.getStringExtra("PatientId");
		strChartId = intentRecieved.getStringExtra("ChartId");
		strPatientName = intentRecieved.getStringExtra("PatientName");
		strTreatDoctorId = intentRecieved.getStringExtra("TreatDoctorId");
		strAssistId = intentRecieved.getStringExtra("AssistId");
		strKindCode = intentRecieved.getStringExtra("KindCode");
		mBolSignedConsentFrom = intentRecieved.getBooleanExtra("BolSignedConsentFrom", false);

		// The recorder is created once and kept on the application object, so every screen using
		// that object reaches the same instance.
		if (appCommonClass.audioRecorder == null) {
			appCommonClass.audioRecorder = new AudioRecorder(mContext);
		}

		//음성녹취 관련하여 설정확인
		this.checkAudioRecState();
		//동의서 타입을 설정
		this.setConsentFormState();
		// Only the "FileName" path of setConsentFormState fills the form at this point; the server
		// path fills it later in onPostExecute, after onCreate has returned, so it is still null
		// here.
		if (mCurrentPatientConsentForm != null) {
			if (mCurrentPatientConsentForm.getFileName() != null && !mCurrentPatientConsentForm.getFileName().equals(""))
				addConsentFormButton(mCurrentPatientConsentForm);
		}

		// An already signed form is view-only, so the input-complete and sign buttons are hidden.
		if (mBolSignedConsentFrom) {
			btn_InputComplete.setVisibility(View.GONE);
			btn_Sign.setVisibility(View.GONE);
		} else {
			btn_InputComplete.setVisibility(View.VISIBLE);
			btn_Sign.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * method name : onActivityResult<br>
	 * method Desc : 결과 코드가 999이면 화면을 종료한다.
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 999 is checked regardless of request code; the signing screen started with request code
		// 999 can return it to close this screen as well.
		if (resultCode == 999) {
			ConsentFormControl.this.finish();
		}
	}

	/**
	 * method name : onResume<br>
	 * method Desc : 음성녹취 상태를 갱신한다.
	 */
	@Override
	protected void onResume() {
		// Recording may have started or stopped on another screen, so the button and time label
		// are refreshed on every return.
		checkAudioRecState();
		super.onResume();
	}

	private View.OnClickListener onClickEvent_Close = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ConsentFormControl.this.finish();
		}
	};
	private View.OnClickListener onClickEvent_Sign = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The main layout only has a child when a kind "001" form view was added; otherwise
			// signing is ignored.
			if (linLayout_Main.getChildCount() > 0) {

				//입력완료 버튼을 누르지 않았을경우 경고창을 띄움
				if (!isInputComplete) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ConsentFormControl.this);
					builder.setTitle("경고");
					builder.setMessage("입력완료 버튼을 누른후 서명버튼을 눌러주세요.");
					builder.setPositiveButton("닫기", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				} else {
					// Child 0 is the InfoConsentFormView added by setConsentFormState, the only
					// view placed in linLayout_Main.
					String[] consentFormData = ((InfoConsentFormView) linLayout_Main.getChildAt(0))
							.getConsentFormData();
					//입력데이터 전달
					Intent intent = new Intent(ConsentFormControl.this, ConsentFormSignControl.class);
					intent.putExtra("PatientId", strPatientId);
					intent.putExtra("ChartId", strChartId);
					intent.putExtra("PatientName", strPatientName);
					intent.putExtra("KindCode", strKindCode);
					intent.putExtra("TreatDoctorId", strTreatDoctorId);
					intent.putExtra("AssistId", strAssistId);
					intent.putExtra("InfoDataArray", consentFormData);
					intent.putExtra("Signed", false);
					// The capture is taken with controls hidden by input complete; if it fails,
					// the signing screen is not started.
					Bitmap capture = mInfoView.getCaptureBitmap();
					if (capture == null) return;
					intent.putExtra("Image", ConvertUtilClass.getByteArray(capture));
					startActivityForResult(intent, 999);
				}
			}
		}
	};
	/**
	 * Toggled by the input-complete button; signing is allowed only while it is true.
	 */
	boolean isInputComplete = false;
	private View.OnClickListener onClickEvent_InputComplete = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (linLayout_Main.getChildCount() > 0) {
				// A second press sets it back to false and shows the form controls again, so the
				// user can edit and must press again before signing.
				isInputComplete = !isInputComplete;
				mInfoView.setControlHideForCapture(isInputComplete);
			}
		}
	};

	private void initialize() {
		btn_Close = (Button) findViewById(R.id.Button_Close);
		btn_Sign = (Button) findViewById(R.id.Button_Sign);
		btn_InputComplete = (Button) findViewById(R.id.Button_InputComplete);
		btn_Rec = (Button) findViewById(R.id.Button_Rec);
		linLayout_ConsentFormList = (LinearLayout) findViewById(R.id.LinearLayout_ConsentFormList);
		linLayout_ConsentFormViewer = (LinearLayout) findViewById(R.id.LinearLayout_ConsentFormViewer);
		linLayout_Main = (LinearLayout) findViewById(R.id.LinearLayout_Main);
		txtView_RecTime = (TextView) findViewById(R.id.TextView_RecTime);

		btn_Close.setOnClickListener(onClickEvent_Close);
		btn_Sign.setOnClickListener(onClickEvent_Sign);
		btn_InputComplete.setOnClickListener(onClickEvent_InputComplete);
		btn_Rec.setOnClickListener(recCompleteClickListener);

	}

	@Override
	public void insertAudioRec() {
		// The received intent is returned with RESULT_AUDIO_REC_SAVED so the caller learns that a
		// recording was stored.
		appCommonClass.saveAudioRec();
		setResult(AppCommonClass.RESULT_AUDIO_REC_SAVED, intentRecieved);
	}

	/**
	 * Hides the record button and time label when recording is disabled; otherwise shows the stop
	 * or start image according to the recorder's current state.
	 */
	private void checkAudioRecState() {
		//음성녹취 관련하여 설정확인
		if (!appCommonClass.isUseAudioRec) {
			btn_Rec.setVisibility(View.GONE);
			txtView_RecTime.setVisibility(View.GONE);
		} else {
			btn_Rec.setVisibility(View.VISIBLE);
			txtView_RecTime.setVisibility(View.VISIBLE);
			//RecState버튼의 상태를 설정
			if (appCommonClass.isRecording() == true) {
				btn_Rec.setBackgroundDrawable(null);
				btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstop));
				// While recording, the recorder is given this screen's label so it updates this
				// screen's time display.
				appCommonClass.audioRecorder.setRecordingTimeView(txtView_RecTime);
				txtView_RecTime.setText("녹음중");
			} else {
				btn_Rec.setBackgroundDrawable(null);
				btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstart));
				txtView_RecTime.setText("");
			}
		}
	}

	/**
	 * Does nothing if a recording is already running; creates the recorder first if it was never
	 * made.
	 */
	private void startAudioRecorder() {
		//녹음을 진행하고 있지 않다면 녹음을 시작한다.
		if (appCommonClass.isRecording() == false) {
			//레코더 객체 확인
			if (appCommonClass.audioRecorder == null) {
				appCommonClass.audioRecorder = new AudioRecorder(mContext);
			}

			//레코더 시작
			appCommonClass.audioRecorder.StartRec();
			txtView_RecTime.setText("녹음중");
		}
	}

	/**
	 * One button both starts and saves: not recording starts a recording, recording saves it and
	 * marks it saved, then the button image is refreshed either way.
	 */
	View.OnClickListener recCompleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (appCommonClass.isRecording() == false) {
				//녹음을 진행하고 있지 않다면 녹음을 시작한다.
				startAudioRecorder();
			} else {
				//녹음중이라면 저장을 진행한다.
				insertAudioRec();
				appCommonClass.isSavedAudioRec = true;
				//초기화 작업
				txtView_RecTime.setText("");
			}
			//앱의 현재 상태를 표시한다.
			checkAudioRecState();
		}
	};

	/**
	 * Adds a tappable label showing the form's code name to the viewer strip, with the ConsentForm
	 * stored as its tag.
	 */
	public void addConsentFormButton(ConsentForm consentForm) {
		LinearLayout.LayoutParams parameter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		int sUnitWith = (int) ((AppCommonClass) mContext.getApplicationContext()).kScaledDensity;
		TextView consentFormButtom = new TextView(mContext);
		consentFormButtom.setFocusable(true);
		consentFormButtom.setClickable(true);
		consentFormButtom.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_item_btn));
		consentFormButtom.setPadding(20, 17, 20, 17);
		consentFormButtom.setTextColor(MyColor.DarkGreen);
		consentFormButtom.setGravity(Gravity.CENTER);
		consentFormButtom.setText(consentForm.getCodeName());
		consentFormButtom.setTag(consentForm);
		// The scaled density is truncated to an int, so 1.0 or 1.5 gives 1 and 2.0 gives 2, both
		// setting 14sp; a value such as 3.0 matches no case and keeps the default text size.
		switch (sUnitWith) {
			case 1:
				consentFormButtom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				break;
			case 2:
				consentFormButtom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				break;
		}
		consentFormButtom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		consentFormButtom.setLayoutParams(parameter);
		linLayout_ConsentFormViewer.addView(consentFormButtom);
	}

	/**
	 * With a non-empty "FileName" extra, the form is built synchronously from intent extras;
	 * otherwise it is requested from the server for the patient.
	 */
	private void setConsentFormState() {
		if (intentRecieved != null && intentRecieved.getStringExtra("FileName") != null &&
				!intentRecieved.getStringExtra("FileName").equals("")) {
			mCurrentPatientConsentForm = new ConsentForm();
			mCurrentPatientConsentForm.setKindCode(intentRecieved.getStringExtra("KindCode"));
			mCurrentPatientConsentForm.setConsentDate(intentRecieved.getStringExtra("ConSentDate"));
			mCurrentPatientConsentForm.setSeq(intentRecieved.getStringExtra("Seq"));
			mCurrentPatientConsentForm.setCodeName(intentRecieved.getStringExtra("CodeName"));
			mCurrentPatientConsentForm.setFileName(intentRecieved.getStringExtra("FileName"));
			// Only kind code "001" has a view here; for other kinds the form data is kept but the
			// main layout stays empty.
			if (mCurrentPatientConsentForm != null && mCurrentPatientConsentForm.getKindCode().equals("001")) {
				mInfoView = new InfoConsentFormView(mContext, null, strPatientId, mCurrentPatientConsentForm.getFileName(), mBolSignedConsentFrom);
				// Old content is removed so child 0 is always the new form view that the sign
				// handler reads.
				if (linLayout_Main.getChildCount() > 0) {
					linLayout_Main.removeAllViews();
				}

				LinearLayout.LayoutParams parameter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0);
				linLayout_Main.addView(mInfoView, parameter);
			}
		} else {
			//토탈 서버쪽 동의서 정보 처리
			if (strPatientId != null && !strPatientId.trim().equals("")) {
				String url = appCommonClass.getRealURL("RequestPage.aspx");
				MultipartParams reqparams = new MultipartParams();

				try {
					// Request fields for the "RxConsentForm" query, asking for a JSON reply for
					// this patient, user and treating doctor.
					reqparams.addMultipartContent("request", "RxConsentForm");
					reqparams.addMultipartContent("requesttype", "json");
					reqparams.addMultipartContent("tag", "Q1");
					reqparams.addMultipartContent("patientid", strPatientId);
					reqparams.addMultipartContent("userid", appCommonClass.currentDoctorID);
					reqparams.addMultipartContent("doctorid", strTreatDoctorId);
					// From Honeycomb on, the thread pool executor is named so the request can run
					// in parallel with other tasks. The argument order (code, URL, params) matches
					// the indexes read in doInBackground.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_STATE, url, reqparams);
					} else {
						new HttpThread().execute(REQUEST_CODE_DATA_STATE, url, reqparams);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} finally {
					System.gc();
				}
			} else
				mCurrentPatientConsentForm = null;

		}
	}

	/**
	 * Reads a reply shaped as {"Result": bool, "Table": [...]} and takes only the first row's
	 * "Code" and "CodeName".
	 */
	private void setConsentFormState(InputStream resopnse) {
		String jsonString;
		try {
			jsonString = ConvertUtilClass.getString(resopnse);

			// Data Parsing Step 01 : 추출 Stream을 JsonObject로 변환
			if (jsonString == "")
				return;

			JSONObject jObject = new JSONObject(jsonString);

			if (jObject.getBoolean("Result")) {
				JSONArray jArray = jObject.getJSONArray("Table");
				if (jArray.length() > 0) {
					JSONObject aItem = jArray.getJSONObject(0);
					mCurrentPatientConsentForm = new ConsentForm();
					mCurrentPatientConsentForm.setKindCode(aItem.getString("Code"));
					// CodeName is trimmed before the markers are removed, so "Consent (O) "
					// becomes "Consent (O)" and then "Consent " with a trailing space kept.
					mCurrentPatientConsentForm.setCodeName(aItem.getString("CodeName").trim().replace("(O)", "").replace("(X)", ""));
				}
			}

			// As in the intent path, only kind "001" gets a view, but here it is added without
			// explicit layout parameters.
			if (mCurrentPatientConsentForm != null && mCurrentPatientConsentForm.getKindCode().equals("001")) {
				mInfoView = new InfoConsentFormView(mContext, null, strPatientId, mCurrentPatientConsentForm.getFileName(), mBolSignedConsentFrom);
				if (linLayout_Main.getChildCount() > 0) {
					linLayout_Main.removeAllViews();
				}
				linLayout_Main.addView(mInfoView);
			}

		} catch (Exception e) {

		} finally {
			System.gc();
		}
	}

	/**
	 * Posts the multipart request off the UI thread and hands the reply stream back on the UI
	 * thread.
	 */
	private class HttpThread extends AsyncTask<Object, Void, InputStream> {

		int mAtRequestCode;

		@Override
		protected InputStream doInBackground(Object... params) {
			if (params != null && params.length > 0) {
				// params[0] is the request code, params[1] the URL string and params[2] the
				// MultipartParams.
				mAtRequestCode = (Integer) params[0];
			}
			return MultipartPost.executeMultipartPost((MultipartParams) params[2], (String) params[1]);
		}

		@Override
		protected void onPostExecute(InputStream result) {
			// A null reply skips all handling, so the form stays empty.
			if (result != null) {
				switch (mAtRequestCode) {
					case REQUEST_CODE_DATA_STATE:
						setConsentFormState(result);
						break;
				}
			}
		}
	}

	TextView txtView_RecTime;
	LinearLayout linLayout_Main;
	Button btn_Rec;
	LinearLayout linLayout_ConsentFormList;
	LinearLayout linLayout_ConsentFormViewer;
	Button btn_Close;
	Button btn_Sign;
	Button btn_InputComplete;

	String strPatientId;
	String strChartId;
	String strPatientName;
	String strTreatDoctorId;
	String strAssistId;
	String strKindCode;
	boolean mBolSignedConsentFrom = false;//전자서명되어있는지 여부
	ConsentForm mCurrentPatientConsentForm;//현재 환자의 동의서 관련 폼
	/**
	 * Kept after onCreate because insertAudioRec returns this same intent as the activity result.
	 */
	Intent intentRecieved;
}
