/*
 * Shows a patient's images as thumbnails beside an options panel, opens a split-screen viewer for
 * the checked images, and drives an audio recorder shared across the app. onCreate copies intent
 * extras into fields and into the ThumbnailViewer. onStart and onResume reload the saved options
 * from ImageViewerOption and refill the thumbnails, and onPause saves the options and clears the
 * thumbnail data. Each division button checks how many images are checked against its layout's
 * limit, then starts DivisionImageViewer with the images as indexed extras. Recording state lives
 * on the AppCommonClass application object, and checkAudioRecState redraws the record controls
 * from it.
 */
package kr.co.valnero.smartechart.Control.ImageViewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.Info.Assist;
import kr.co.valnero.smartechart.Common.Info.TreatDoctor;
import kr.co.valnero.smartechart.Common.Recorder.AudioRecorder;
import kr.co.valnero.smartechart.Control.DivisionImageViewr.DivisionImageViewer;
import kr.co.valnero.smartechart.Control.ImageViewer.Info.Image;
import kr.co.valnero.smartechart.Control.ImageViewer.Views.ImageViewerOption;
import kr.co.valnero.smartechart.Control.ImageViewer.Views.ThumbnailViewer;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.TxDataBaseMethodsInterface;

public class ImageViewer extends Activity implements TxDataBaseMethodsInterface.AudioRecInterface {

	/**
	 * Application-wide state: current doctor ID, patient info text, the image-list hand-off to the
	 * division viewer and the shared audio recorder.
	 */
	AppCommonClass appCommonClass;
	ImageViewerOption imageViewerOption;
	ThumbnailViewer thumbnailViewer;
	/**
	 * Kept so insertAudioRec can return the same intent as result data.
	 */
	Intent intentRecieved;
	Button btnDivisionNon, btnDivisionHorizontal, btnDivisionVertical, btnDivisionFull;
	Button switchBtn_ThumbnailViewer, switchBtn_ImageViewerOption, btn_Rec, btn_Close, btn_PatientInfo;
	TextView txtView_RecTime;
	// SharedPreferences 클래스의 선언
	SharedPreferences pref;
	Context mContext;

	String doctorid;
	String patientid;
	String strChartId;					// 차트번호
	String strPatientName;				// 환자명
	/**
	 * Compared only against kFLAG_IMAGEVIEWER_IMAGE_SELECT, and falls back to
	 * kFLAG_IMAGEVIEWER_IMAGE_VIEWER when the extra is absent.
	 */
	int    Mode;						// 0(Gallery Mode), 1(이미지 선택후 적용)
		
	TreatDoctor mTreatDoctor;			// 진료의
	Assist      mAssist;				// 어시스트
	/**
	 * Together with mImageFileName, decides which of the three thumbnail load paths the first
	 * onResume takes.
	 */
	String		mXrayDate;
	String		mImageFileName;
	/**
	 * bXrayFlag and bInsertImageCA are one-shot: set in onCreate and cleared by the first
	 * onResume, so the special load runs once per activity instance.
	 */
	boolean     bPopupFlag = false, bXrayFlag = false, bInsertImageCA = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_imageviewer);

		// The cast only succeeds if the manifest's application class is AppCommonClass; otherwise
		// it throws ClassCastException at startup.
		appCommonClass = (AppCommonClass) getApplicationContext();
		mContext = this;
		
		// Layout Init
		btn_Close             = (Button)findViewById(R.id.Button_Close);
		btn_Rec               = (Button)findViewById(R.id.Button_Rec);
		btn_PatientInfo       = (Button)findViewById(R.id.Button_PatientInfo);
		txtView_RecTime       = (TextView)findViewById(R.id.TextView_RecTime);
		
		switchBtn_ThumbnailViewer   = (Button)findViewById(R.id.Button_ThumbnailViewer);
		switchBtn_ImageViewerOption = (Button)findViewById(R.id.Button_ImageViewerOption);
		
		// Division buttons
		btnDivisionNon        = (Button)findViewById(R.id.Button_DivisionNon);
		btnDivisionHorizontal = (Button)findViewById(R.id.Button_DivisionHorizontal);
		btnDivisionVertical   = (Button)findViewById(R.id.Button_DivisionVertical);
		btnDivisionFull       = (Button)findViewById(R.id.Button_DivisionFull);
		
		thumbnailViewer   = (ThumbnailViewer)findViewById(R.id.ThumbnailViewer);
		imageViewerOption = (ImageViewerOption)findViewById(R.id.ImageViewerOption);

		btn_Close.setOnClickListener(mClickListener);
		// The record button toggles between starting and stopping; see recCompleteClickListener.
		btn_Rec.setOnClickListener(recCompleteClickListener);

		// The switch buttons use a touch listener, not a click listener, so it runs for each
		// MotionEvent of a touch; the visibility checks inside make the repeats no-ops.
		switchBtn_ThumbnailViewer.setOnTouchListener(switchBtnTouchListener);
		switchBtn_ImageViewerOption.setOnTouchListener(switchBtnTouchListener);
		
		btnDivisionNon.setOnClickListener(divisionButtonOnClickListener);
		btnDivisionHorizontal.setOnClickListener(divisionButtonOnClickListener);
		btnDivisionVertical.setOnClickListener(divisionButtonOnClickListener);
		btnDivisionFull.setOnClickListener(divisionButtonOnClickListener);
		
		mTreatDoctor  = new TreatDoctor();
		mAssist       = new Assist();
		
		intentRecieved = getIntent();
		// The doctor ID comes from the application object, while the patient and staff data come
		// from the launching intent.
		doctorid    = appCommonClass.currentDoctorID;
		patientid   = intentRecieved.getStringExtra("patientid");
		strChartId 	= intentRecieved.getStringExtra("ChartId");				// 차트번호
		strPatientName = intentRecieved.getStringExtra("PatientName"); 		// 환자명
		mTreatDoctor.setCode(intentRecieved.getStringExtra("TreatDoctorId"));
		mTreatDoctor.setCodeName(intentRecieved.getStringExtra("TreatDoctorName"));
		mAssist.setCode(intentRecieved.getStringExtra("AssistId"));
		mAssist.setCodeName(intentRecieved.getStringExtra("AssistName"));
		Mode = intentRecieved.getIntExtra("Mode", AppCommonClass.kFLAG_IMAGEVIEWER_IMAGE_VIEWER); 						// 이미지 적용후 선택 유무
		
		mXrayDate      = intentRecieved.getStringExtra("ImageDate");			// xray date
		mImageFileName = intentRecieved.getStringExtra("ImageFileName");
		// A file name takes precedence: with both date and name present, bInsertImageCA is true
		// and bXrayFlag stays false; with only a date, the X-ray path is used.
		if ((mXrayDate != null) && (mImageFileName == null)) bXrayFlag = true;
		if (mImageFileName != null) bInsertImageCA = true;
		if (Mode == AppCommonClass.kFLAG_IMAGEVIEWER_IMAGE_SELECT)  thumbnailViewer.bImageSelectReturn = true;			// 이미지 최종 선택후 적용 가능
		// These fields must be set here, before onResume first calls setImageList, because that
		// load reads them.
		thumbnailViewer.doctorid             = doctorid;
		thumbnailViewer.patientid            = patientid;
		thumbnailViewer.strChartID 			 = strChartId;					// 차트번호
		thumbnailViewer.strPatientName		 = strPatientName;				// 환자명
		thumbnailViewer.mTreatDoctor         = mTreatDoctor;
		thumbnailViewer.mAssist              = mAssist;
		// In both special load modes the thumbnail viewer's apply-image option is switched off.
		if (bXrayFlag || bInsertImageCA) thumbnailViewer.bApplyImageOption = false;
		
		// Update Patient Info in ImageViewer
		if (appCommonClass.currentPatientInfo != null) btn_PatientInfo.setText(appCommonClass.currentPatientInfo);
		
		// Sets the initial visibility and background of the record button before the first frame.
		checkAudioRecState();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK or RESULT_ERROR from a started activity is passed straight on to this
		// activity's caller with the same data, and this screen closes; any other code, such as
		// RESULT_CANCELED, leaves it open.
		if    (resultCode == Activity.RESULT_OK) {setResult(Activity.RESULT_OK, data);finish();}		/* XRay 조회 후 선택된 X-RAY 이미지. */
		else if (resultCode == AppCommonClass.RESULT_ERROR) {setResult(AppCommonClass.RESULT_ERROR, data); finish();}										/* XRay Device Mode 후 임시저장된 이미지 적용 */
	}
	
	/**
	 * Same pattern as onActivityResult, but the caller chooses the result code and intent.
	 */
	public void finishActivityForResult(Intent intent, int resultCode) {
		setResult(resultCode, intent);
		finish();
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();			// Finish
		}
	};
	
	/**
	 * All four branches build the same intent and differ only in the checked-image limit and the
	 * Mode extra: 2 for horizontal and vertical, 4 for full, 1 for none.
	 */
	private View.OnClickListener divisionButtonOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = null;
			if (v.getId() == R.id.Button_DivisionHorizontal) {

				// The check is strictly greater than, so 0, 1 or 2 checked images pass; with 3,
				// the warning is shown and nothing starts.
				if (thumbnailViewer.getCheckedCount() > 2) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("경고");
					builder.setMessage("2분할 상담은 최대 2개까지 선택 가능합니다. 다시 시도해주세요.");
					builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
					return;
				} else {
					// The full thumbnail list goes through the application object rather than the
					// intent. The checked images are added below as separate extras.
					appCommonClass.setImageList(thumbnailViewer.imageList);
					intent = new Intent(mContext, DivisionImageViewer.class);
					intent.putExtra("patientid", patientid);
					intent.putExtra("ChartId", strChartId);						// 차트번호
					intent.putExtra("PatientName", strPatientName);				// 환자명
					intent.putExtra("doctorid", doctorid);
					intent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
					intent.putExtra("TreatDoctorName", mTreatDoctor.getCodeName());
					intent.putExtra("AssistId", mAssist.getCode());
					intent.putExtra("AssistName", mAssist.getCodeName());
					intent.putExtra("Mode", AppCommonClass.kFLAG_DIVISIONIMAGEVIEWER_DIVISION_HORIZONTAL);
				}

			} else if (v.getId() == R.id.Button_DivisionVertical) {

				if (thumbnailViewer.getCheckedCount() > 2) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("경고");
					builder.setMessage("2분할 상담은 최대 2개까지 선택 가능합니다. 다시 시도해주세요.");
					builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
					return;
				} else {
					appCommonClass.setImageList(thumbnailViewer.imageList);
					intent = new Intent(mContext, DivisionImageViewer.class);
					intent.putExtra("patientid", patientid);
					intent.putExtra("ChartId", strChartId);						// 차트번호
					intent.putExtra("PatientName", strPatientName);				// 환자명
					intent.putExtra("doctorid", doctorid);
					intent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
					intent.putExtra("TreatDoctorName", mTreatDoctor.getCodeName());
					intent.putExtra("AssistId", mAssist.getCode());
					intent.putExtra("AssistName", mAssist.getCodeName());
					intent.putExtra("Mode", AppCommonClass.kFLAG_DIVISIONIMAGEVIEWER_DIVISION_VERTICAL);
				}

			} else if (v.getId() == R.id.Button_DivisionFull) {

				// Four-way split: up to four checked images pass, so five triggers the warning.
				if (thumbnailViewer.getCheckedCount() > 4) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("경고");
					builder.setMessage("4분할 상담은 최대 4개까지 선택 가능합니다. 다시 시도해주세요.");
					builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
					return;
				} else {
					appCommonClass.setImageList(thumbnailViewer.imageList);
					intent = new Intent(mContext, DivisionImageViewer.class);
					intent.putExtra("patientid", patientid);
					intent.putExtra("ChartId", strChartId);						// 차트번호
					intent.putExtra("PatientName", strPatientName);				// 환자명
					intent.putExtra("doctorid", doctorid);
					intent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
					intent.putExtra("TreatDoctorName", mTreatDoctor.getCodeName());
					intent.putExtra("AssistId", mAssist.getCode());
					intent.putExtra("AssistName", mAssist.getCodeName());
					intent.putExtra("Mode", AppCommonClass.kFLAG_DIVISIONIMAGEVIEWER_DIVISION_FULL);
				}

			} else if (v.getId() == R.id.Button_DivisionNon) {
				
				// Single view: more than one checked image is refused.
				if (thumbnailViewer.getCheckedCount() > 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("경고");
					builder.setMessage("최대 1개까지 선택 가능합니다. 다시 시도해주세요.");
					builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
					return;
				} else {
					appCommonClass.setImageList(thumbnailViewer.imageList);
					intent = new Intent(mContext, DivisionImageViewer.class);
					intent.putExtra("patientid", patientid);
					intent.putExtra("ChartId", strChartId);						// 차트번호
					intent.putExtra("PatientName", strPatientName);				// 환자명
					intent.putExtra("doctorid", doctorid);
					intent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
					intent.putExtra("TreatDoctorName", mTreatDoctor.getCodeName());
					intent.putExtra("AssistId", mAssist.getCode());
					intent.putExtra("AssistName", mAssist.getCodeName());
					intent.putExtra("Mode", AppCommonClass.kFLAG_DIVISIONIMAGEVIEWER_DIVISION_NON);
				}
			}
			
			// Stays -1 when no image is checked, which selects the InitImageSelected=false branch.
			int lastImageIndex = -1;
			// If getCheckedImages returns null, the intent is built but the division viewer is
			// never started.
			if (thumbnailViewer.getCheckedImages() != null) {
				ArrayList<Image> checkedImages = thumbnailViewer.getCheckedImages();
				for (int i=0; i<checkedImages.size(); i++) {
					Image image = checkedImages.get(i);
					// Each field gets the list position as a key suffix, so two checked images
					// give InitFileName0 and InitFileName1, and so on.
					intent.putExtra("InitCachedPath" + i, image.getInitCachedPath());
					intent.putExtra("InitFileDate" + i, image.getInitFileDate());
					intent.putExtra("InitFileName" + i, image.getInitFileName());
					intent.putExtra("InitFileExt" + i, image.getInitFileExt());
					intent.putExtra("InitSaveType" + i, image.getInitSaveType());
					intent.putExtra("InitOption" + i, image.getInitOption());
					intent.putExtra("InitToothNo" + i, image.getInitToothNo());
					intent.putExtra("InitThumbnailPath" + i, image.getInitThumbnailPath());
					intent.putExtra("InitMedicalPath" + i, image.getInitMedicalPath());
					intent.putExtra("Thumbnail_Name" + i, image.getInitThumbnailName());
					intent.putExtra("Medical_Name" + i, image.getInitMedicalName());
					lastImageIndex = i;
				}
				// With three checked images the loop leaves lastImageIndex at 2, so
				// InitImageIndex=2 and InitImageSelected=true; an empty list sends only
				// InitImageSelected=false.
				if (lastImageIndex < 0) intent.putExtra("InitImageSelected", false);
				else {
					intent.putExtra("InitImageIndex", lastImageIndex);
					intent.putExtra("InitImageSelected", true);
				}
				mContext.startActivity(intent);
			}
		}
	};
	
	View.OnClickListener recCompleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// While recording, a press saves the audio and clears the label; otherwise it starts a
			// new recording.
			if (appCommonClass.isRecording()) {
				// Recording Stop
				insertAudioRec();						// 음성데이터 저장
				// The saved flag is set only after insertAudioRec has run saveAudioRec.
				appCommonClass.isSavedAudioRec = true;
				// 녹음중 TextView 초기화
				txtView_RecTime.setText("");
			} else {
				// Recording Start
				startAudioRecorder();
			}

			// 녹음버튼 Refresh
			checkAudioRecState();
		}
	};
	
	private View.OnTouchListener switchBtnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			int event_id = v.getId();
			Animation slideIn, slideOut;

			switch (event_id) {
			case R.id.Button_ImageViewerOption:
				// Acts only if the options panel is hidden, so repeated events from one touch
				// don't replay the animation or reload.
				if (imageViewerOption.getVisibility() != View.VISIBLE) {
					switchBtn_ImageViewerOption.setBackgroundResource(R.drawable.img_btn_switch_right_selected);
					switchBtn_ThumbnailViewer.setBackgroundResource(R.drawable.img_btn_switch_left_default);

					slideIn = AnimationUtils.loadAnimation(ImageViewer.this, R.anim.slide_left_in);
					slideOut = AnimationUtils.loadAnimation(ImageViewer.this, R.anim.slide_left_out);

					thumbnailViewer.startAnimation(slideOut);
					thumbnailViewer.setVisibility(View.GONE);

					imageViewerOption.startAnimation(slideIn);
					imageViewerOption.setVisibility(View.VISIBLE);

					// The thumbnail data is released while hidden, and the options panel is filled
					// from the saved options.
					thumbnailViewer.clearImageDataList();
					imageViewerOption.loadLastOptions();
				}
				break;
			case R.id.Button_ThumbnailViewer:
				if (thumbnailViewer.getVisibility() != View.VISIBLE) {

					switchBtn_ThumbnailViewer.setBackgroundResource(R.drawable.img_btn_switch_left_selected);
					switchBtn_ImageViewerOption.setBackgroundResource(R.drawable.img_btn_switch_right_default);

					slideIn = AnimationUtils.loadAnimation(ImageViewer.this, R.anim.slide_right_in);
					slideOut = AnimationUtils.loadAnimation(ImageViewer.this, R.anim.slide_right_out);

					imageViewerOption.startAnimation(slideOut);
					imageViewerOption.setVisibility(View.GONE);

					thumbnailViewer.startAnimation(slideIn);
					thumbnailViewer.setVisibility(View.VISIBLE);

					// The options are saved before getImageOption is read, so the reloaded
					// thumbnails use the options just edited.
					imageViewerOption.saveCurrentOptions();
					thumbnailViewer.imageOption = imageViewerOption.getImageOption();
					// Normal load: no X-ray query, no inserted file.
					thumbnailViewer.setImageList(false,false,null);
				}
				break;
			}
			return false;
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		
		// Gives thumbnailViewer a current option set before onResume triggers the first load.
		imageViewerOption.loadLastOptions();
		thumbnailViewer.imageOption       = imageViewerOption.getImageOption();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		checkAudioRecState();

		// First Load ThumbnailViewer Lists
		imageViewerOption.loadLastOptions();
		thumbnailViewer.imageOption = imageViewerOption.getImageOption();
		
		// Each flag is cleared before loading, so a later resume, such as returning from the
		// division viewer, uses the normal load.
		if (bXrayFlag) {bXrayFlag = false;thumbnailViewer.setImageList(true,false,mXrayDate);}		// Call Imaging Server for XRay Image
		else if(bInsertImageCA) {bInsertImageCA = false;thumbnailViewer.setImageList(false,true,mImageFileName);} 	// server insert image for remote ca module
		else thumbnailViewer.setImageList(false,false,null);								// Nomal Display Interface 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saving here lets the next loadLastOptions in onStart or onResume restore the same panel
		// state.
		imageViewerOption.saveCurrentOptions();
		thumbnailViewer.clearImageDataList();
	}

	// 음성데이터 저장
	@Override
	public void insertAudioRec() {
		// Sets RESULT_AUDIO_REC_SAVED with the original intent. A later setResult from
		// onActivityResult or finishActivityForResult replaces it.
		appCommonClass.saveAudioRec();
		setResult(AppCommonClass.RESULT_AUDIO_REC_SAVED, intentRecieved);
	}
	
	private void startAudioRecorder() {
		// Does nothing if a recording is already running. The recorder is created lazily on the
		// application object and reused by later starts.
		if (!appCommonClass.isRecording()) {
			if (appCommonClass.audioRecorder == null) {
				appCommonClass.audioRecorder = new AudioRecorder(mContext);
			}
			appCommonClass.audioRecorder.StartRec();

			// 녹음중 TextView 표시
			txtView_RecTime.setText("녹음중");
		}
	}
	
	// Audio Recorder 설정보기
	private void checkAudioRecState() {
		// When audio recording is off in the app settings, both the button and the label are
		// hidden.
		if (appCommonClass.isUseAudioRec) {
			btn_Rec.setVisibility(View.VISIBLE);
			txtView_RecTime.setVisibility(View.VISIBLE);

			if (appCommonClass.isRecording()) {
				// The background is cleared before the selector for the current state is set: stop
				// while recording, start otherwise.
				btn_Rec.setBackgroundDrawable(null);
				btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstop));
				// While recording, the shared recorder is given this screen's label, which also
				// covers returning to a recording started elsewhere.
				appCommonClass.audioRecorder.setRecordingTimeView(txtView_RecTime);
				txtView_RecTime.setText("녹음중");	// 녹음중 TextView 표시
			} else {
				btn_Rec.setBackgroundDrawable(null);
				btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstart));
				txtView_RecTime.setText("");	// 녹음중 TextView 초기화
			}
		}else{			// Audio Recorder 미설정시
			btn_Rec.setVisibility(View.GONE);
			txtView_RecTime.setVisibility(View.GONE);
		}
	}
}
