/*
 * Shows a full-screen, swipeable gallery of images copied from the application's shared list,
 * opening at the index the caller passed, with a header for date, option and patient info. Touches
 * on the gallery go straight to GHGallery, and the capture button asks it to capture;
 * startPicControl saves a captured bitmap to a cache PNG and opens an image editor with its path.
 * An OK or error result from a child activity is forwarded to this activity's caller and closes
 * the viewer. A record button toggles an audio recorder kept on the application object, so the
 * recording state outlives this screen.
 */
package kr.co.valnero.smartechart.Control.ImageViewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.Info.Assist;
import kr.co.valnero.smartechart.Common.Info.TreatDoctor;
import kr.co.valnero.smartechart.Common.Recorder.AudioRecorder;
import kr.co.valnero.smartechart.Control.ImageViewer.Common.ImageAdapter;
import kr.co.valnero.smartechart.Control.ImageViewer.Info.Image;
import kr.co.valnero.smartechart.Control.ImageViewer.Interface.DetailViewerInterface;
import kr.co.valnero.smartechart.Control.ImageViewer.New.GHGallery;
import kr.co.valnero.smartechart.Control.PicControl.PicControl;
import kr.co.valnero.smartechart.Control.SPicContrl.SPicControl;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.TxDataBaseMethodsInterface;

public class DetailViewer extends Activity implements DetailViewerInterface, TxDataBaseMethodsInterface.AudioRecInterface {

	AppCommonClass appCommonClass;
	
	/**
	 * imagelistCount is the size of the copied list. selectedIndex comes from the "selectedindex"
	 * extra (default 0) and is only assigned in onCreate here, so onResume always reattaches the
	 * adapter at that same starting index.
	 */
	int imagelistCount, selectedIndex;
	
	Context mContext;
	Intent intentRecieved;
	
	TreatDoctor mTreatDoctor;
	Assist mAssist;
	
	String doctorid,patientid,strChartId,strPatientName;
	
	LinearLayout linLayout_Root, linLayout_Header;
	TextView txtView_InfoDate, txtView_InfoOption, txtView_PatientInfo,txtView_RecTime;
	Button btn_Close, btn_Caputre, btn_Rec, switchBtn_Viewer, switchBtn_Editor;
	ViewFlipper vFlipper;
	ArrayList<Image> mImageList;
	private ImageAdapter mAdapter;
	RequestManager mGlideRequestManager;
	GHGallery mGallery;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_detailviewer);
		
		appCommonClass = (AppCommonClass) getApplicationContext();
		
		mContext = this;
		
		linLayout_Root = (LinearLayout) findViewById(R.id.LinearLayout_Root);
		linLayout_Header = (LinearLayout) findViewById(R.id.LinearLayout_Header);
		
		btn_Close = (Button) findViewById(R.id.Button_Close);
		btn_Caputre = (Button) findViewById(R.id.Button_Capture);
		btn_Rec = (Button) findViewById(R.id.Button_Rec);
		txtView_RecTime = (TextView) findViewById(R.id.TextView_RecTime);
		switchBtn_Viewer = (Button) findViewById(R.id.Button_Viewer);
		switchBtn_Editor = (Button) findViewById(R.id.Button_Editor);
		
		txtView_InfoDate  = (TextView) findViewById(R.id.TextView_InfoDate);
		txtView_InfoOption = (TextView) findViewById(R.id.TextView_InfoOption);
		txtView_PatientInfo = (TextView) findViewById(R.id.TextView_PatientInfo);

	
		btn_Close.setOnClickListener(closeClickListener);
		btn_Caputre.setOnClickListener(caputreClickListener);
		btn_Rec.setOnClickListener(recCompleteClickListener);
		
		switchBtn_Viewer.setOnTouchListener(switchBtnTouchListener);
		switchBtn_Editor.setOnTouchListener(switchBtnTouchListener);
		
		// The list is copied, so adding or removing items in the shared list later does not change
		// this adapter. The Image objects themselves are shared, though, so the setSaveType loop
		// below changes them for every holder of that list.
		mImageList = new ArrayList<Image>(appCommonClass.getImageList());
		// With FTP download the adapter gets no Glide manager. Otherwise it gets a Glide manager
		// bound to this activity's lifecycle.
		if(appCommonClass.useFTPImageDownload){
			mAdapter = new ImageAdapter(this,mImageList);
		}else{
			mGlideRequestManager = Glide.with(this);
			mAdapter = new ImageAdapter(this,mImageList,mGlideRequestManager);
		}

		imagelistCount =  mImageList.size(); 
		
		
		intentRecieved = getIntent();
		
		doctorid = appCommonClass.currentDoctorID;
		patientid = intentRecieved.getStringExtra("patientid");
		
		strChartId = intentRecieved.getStringExtra("ChartId");
		strPatientName = intentRecieved.getStringExtra("PatientName");
		selectedIndex = intentRecieved.getIntExtra("selectedindex", 0);
		
		mTreatDoctor = new TreatDoctor();
		mAssist = new Assist();

		mTreatDoctor.setCode(intentRecieved.getStringExtra("TreatDoctorId"));
		mTreatDoctor.setCodeName(intentRecieved.getStringExtra("TreatDoctorName"));
		
		mAssist.setCode(intentRecieved.getStringExtra("AssistId"));
		mAssist.setCodeName(intentRecieved.getStringExtra("AssistName"));
		
		

		for(Image _image : mImageList){
			_image.setSaveType("Medical");
		}
		
		mGallery = new GHGallery(this,R.id.ImageView_Detail);
		mGallery.setFadingEdgeLength(0);
		mGallery.setAdapter(mAdapter, selectedIndex);
		mGallery.setOnTouchListener(galleryOnTouchListener);
		
		// Height 0 with weight 1 makes the gallery take all the vertical space left in the root
		// after the header.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,1);
		linLayout_Root.addView(mGallery, layoutParams);
		
		if(appCommonClass.currentPatientInfo != null){
			txtView_PatientInfo.setText(appCommonClass.currentPatientInfo);
		}
		

		// Called here so the record button matches a recording that may already be running from
		// another screen, since the recorder lives on the application object.
		checkAudioRecState();
	}
	/**
	 * Hands every touch to the gallery and returns its result, so the gallery decides whether the
	 * event is consumed.
	 */
	private View.OnTouchListener galleryOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			return mGallery.onGalleryTouchEvent(event);
		}
	};
	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private View.OnClickListener caputreClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mGallery.captureOpenPicControl();
			
		}
	};
	/**
	 * Runs on every touch event of either switch button, not only on release. Returning false
	 * leaves the event unconsumed, so the button's own handling still runs. Switching to the
	 * viewer clears edit mode and calls resetPath on the gallery; switching to the editor only
	 * sets edit mode.
	 */
	private View.OnTouchListener switchBtnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.Button_Viewer:
				switchBtn_Viewer.setBackgroundResource(R.drawable.img_btn_switch_left_selected);
				switchBtn_Editor.setBackgroundResource(R.drawable.img_btn_switch_right_default);
				mGallery.mIsEditmode = false;
				mGallery.resetPath();
				break;
			case R.id.Button_Editor:
				switchBtn_Viewer.setBackgroundResource(R.drawable.img_btn_switch_left_default);
				switchBtn_Editor.setBackgroundResource(R.drawable.img_btn_switch_right_selected);
				mGallery.mIsEditmode = true;
				break;

			}
			
			return false;
		}
	};
	

	/**
	 * Any child activity's OK or error result is passed on, with its data, to this activity's
	 * caller, and the viewer closes. Any other result, such as a cancel, leaves the viewer open.
	 * The request code is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode == RESULT_OK){
			setResult(RESULT_OK, data);
			finish();
		}else if(resultCode == AppCommonClass.RESULT_ERROR){
			setResult(AppCommonClass.RESULT_ERROR, data);
			finish();
		}
		else
			return;
	}
	
	/**
	 * Acts as a toggle: while recording it saves through insertAudioRec, sets the shared saved
	 * flag and clears the time label; otherwise it starts recording. checkAudioRecState then swaps
	 * the button to the matching start or stop look.
	 */
	View.OnClickListener recCompleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		
			if(appCommonClass.isRecording()){
				insertAudioRec();
				appCommonClass.isSavedAudioRec = true;
				txtView_RecTime.setText("");
			}else{
				startAudioRecorder();
			}
			checkAudioRecState();
		}
	};
	
	/**
	 * Hides the button and time label when the application-wide isUseAudioRec flag is false.
	 * Otherwise it shows the stop drawable while recording and hands the shared recorder this
	 * screen's time label, so the elapsed time shows here.
	 */
	private void checkAudioRecState(){
		if(!appCommonClass.isUseAudioRec){
			btn_Rec.setVisibility(View.GONE);
			txtView_RecTime.setVisibility(View.GONE);
		}else{
			btn_Rec.setVisibility(View.VISIBLE);
			txtView_RecTime.setVisibility(View.VISIBLE);
			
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
	}
	/**
	 * Creates the recorder lazily on the application object and reuses it after that, so one
	 * recorder is shared across screens. Does nothing if a recording is already running.
	 */
	private void startAudioRecorder(){
		if(!appCommonClass.isRecording()){
			
			if(appCommonClass.audioRecorder == null){
				appCommonClass.audioRecorder = new AudioRecorder(mContext);
			}
			appCommonClass.audioRecorder.StartRec();
			txtView_RecTime.setText("녹음중");
		}
	}
	

	/**
	 * True only when the external storage state is exactly MEDIA_MOUNTED; read-only or absent
	 * storage gives false.
	 */
	private boolean isSDCardMounted() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Reattaches the adapter that onPause detached, and refreshes the record button because
	 * recording may have started or stopped while this screen was away.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		checkAudioRecState();
		mGallery.setAdapter(mAdapter, selectedIndex);
	}
	@Override
	protected void onPause() {
		Log.d("onPause()", "DetailViewer : onPause()");
		// Detaches the adapter while the activity is paused; onResume sets it again.
		mGallery.setAdapter(null);
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isSDCardMounted();
	}
	/**
	 * Writes the captured bitmap as a PNG at quality 100 to the external cache when storage is
	 * mounted, otherwise to the internal cache, then opens the editor with that path. The bitmap
	 * is recycled once written, so callers must not use it afterwards. If the file can't be opened
	 * or closed, the method returns without starting the editor.
	 */
	@Override
	public void startPicControl(Bitmap capture) {

		String tempFilePath = "";
		
		if(isSDCardMounted()){
			tempFilePath = getExternalCacheDir() + "captureScreen.png";
		}else{
			tempFilePath = getCacheDir() + "captureScreen.png";
		}
		
		FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(tempFilePath);
			capture.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			capture.recycle();
			fOut.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		Intent intent = null;
		
		// Samsung devices below API 30 (VERSION_CODES.R) get SPicControl; all other devices get
		// PicControl.
		if (Build.BRAND.equals("samsung") && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			intent = new Intent(this,SPicControl.class);
			
		}else {
			intent = new Intent(this,PicControl.class);
		}
		
		intent.putExtra("patientid", patientid);
		intent.putExtra("DoctorId", doctorid);
		intent.putExtra("Update", false);
		intent.putExtra("Editable", true);
		intent.putExtra("Capture", true);
		intent.putExtra("patientid", patientid);
		intent.putExtra("ChartId", strChartId);
		intent.putExtra("PatientName", strPatientName);
		intent.putExtra("DoctorId", appCommonClass.currentDoctorID);
		intent.putExtra("KindCode", "8000");
		intent.putExtra("AssistID", mAssist.getCode());
		intent.putExtra("Orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		intent.putExtra("CaptureBitmapPath", tempFilePath);
		intent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
		intent.putExtra("AssistId", mAssist.getCode());
		
		// The editor's result arrives in onActivityResult under request code 1.
		startActivityForResult(intent, 1);
	}
	@Override
	public void setImageInformation(Image image) {
		// Fills the header's date and option labels from the given image.
		txtView_InfoDate.setText(image.getDate());
		txtView_InfoOption.setText(image.getOption());
	}
	@Override
	public void insertAudioRec() {
		appCommonClass.saveAudioRec();
		setResult(AppCommonClass.RESULT_AUDIO_REC_SAVED, intentRecieved);
	}
}
