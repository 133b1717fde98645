/*
 * Runs a full-screen chart editor where strokes, text, markers and images are drawn over a
 * background bitmap beside a teeth selector, and the result is saved to a chart server. onCreate
 * reads the chart context from the intent, and the first window focus calls loadTabletControl.
 * That call either shows a read-only image fetched by FtpThread or starts AnnotationThread to
 * download a stored background and ink JSON. SaveThread uploads capture, thumbnail and annotation
 * files and posts a multipart request, and saveHandler then closes or resets the canvas. Workers
 * and UI share fields such as strInkData, mLocalSAMMFilePath, mFileName and mSaveErrorMessage.
 */
package kr.co.valnero.smartechart.Control.TabletControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import kr.co.valnero.smartechart.Common.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Ftp.FtpClientMgr;
import kr.co.valnero.smartechart.Common.Info.SaveFail;
import kr.co.valnero.smartechart.Common.Info.SettingData;
import kr.co.valnero.smartechart.Common.Recorder.AudioRecorder;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.CameraControl.CameraControl;
import kr.co.valnero.smartechart.Control.ImageViewer.ImageViewer;
import kr.co.valnero.smartechart.Control.PopoverDialog.QuickAction;
import kr.co.valnero.smartechart.Control.STabletControl.Tools.SPenSDKUtils;
import kr.co.valnero.smartechart.Control.TeethControl.TeethControl;
import kr.co.valnero.smartechart.Control.TreatSetControl.TreatSetControl;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;
import kr.co.valnero.smartechart.Tx.Interface.SaveFailSelectedInderface;
import kr.co.valnero.smartechart.Tx.Interface.TreatKindSelectedInterface;
import kr.co.valnero.smartechart.Tx.Interface.TxDataBaseMethodsInterface;
import kr.co.valnero.smartechart.Tx.PopoverView.SaveFailView;
import kr.co.valnero.smartechart.Tx.PopoverView.TreatKindList;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the activity lifecycle, this class is the callback target for the save, audio-recording,
 * quick-action popover, treatment-kind list and save-fail list interfaces, so popovers built with
 * TabletControl.this or mContext report back through the methods at the end of the class.
 */
public class TabletControl extends Activity implements TxDataBaseMethodsInterface.TabletInterface,
		TxDataBaseMethodsInterface.AudioRecInterface, QuickActionDialogInterface, TreatKindSelectedInterface,
		SaveFailSelectedInderface {
	
	Context mContext;
	AppCommonClass appCommonClass;
	TeethControl teethControl;
	Tablet tablet;

	/**
	 * True when the intent asks to edit an existing chart entry; it selects updatePaintDatas over
	 * insertPaintDatas and is cleared after a "save and continue" so the next save inserts a new
	 * entry.
	 */
	boolean bUpdateMode;
	String patientid, strChartId, strPatientName, strAssistId;
	String strInkData;
	String strMasterKey, strDetailKey, strDetailSeq;
	/**
	 * strFilterKindNo starts as "4000" but onCreate overwrites it with the FilterKindNo extra,
	 * which is null when the extra is absent; didSelectedTreatKind later replaces it with the
	 * chosen code.
	 */
	String strTooth, strKindCode, strFilterKindNo = "4000";
	String strTreatDoctorId;
	String strTitle, strSubMemo, strPrice;
	/**
	 * Raw bitmap bytes passed in as PreData; when present, loadTabletControl decodes them as the
	 * canvas background instead of the gray-line or white drawable.
	 */
	byte[] baPreData;
	
	Intent intentRecieved;
	/**
	 * Request code for every image-insert path (patient gallery, device gallery, camera);
	 * onActivityResult places the returned image on the canvas. The same value 100 is also the tag
	 * FtpThread checks before applying its bitmap.
	 */
	private final int REQUEST_CODE_DATA_PIC_IMAGE_PC = 100;
	/**
	 * Tag passed to TreatSetHttpThread and HttpThread so onPostExecute routes the server reply to
	 * insertTreatSet(InputStream).
	 */
	private final int REQUEST_CODE_DATA_SAVE_TREATSET = 101;
	/**
	 * Tag for the chart-setting request started in onCreate; HttpThread routes its reply to
	 * setChartSettingAndFilterList(InputStream).
	 */
	private final int REQUEST_CODE_DATA_CHARTSETTING_INFO = 112;
	
	boolean bEditable;
	/**
	 * isExistDataLoaded and isExistSavedData gate onWindowFocusChanged so stored data is loaded
	 * only once; isSaveClose tells saveHandler whether to finish the activity or reset the canvas
	 * after a successful save.
	 */
	boolean isExistDataLoaded, isExistSavedData, isSaveClose;
	private QuickAction qa;
	/**
	 * prsDialog is shared by AnnotationThread and DownloadTreatSetThread, prsSaveDialog by
	 * SaveThread; each is nulled after dismissal so a repeated dismiss falls into the empty catch.
	 */
	ProgressDialog prsDialog, prsSaveDialog;
	
	Thread annotationThread, saveThread;
	/**
	 * Both handlers are created in onCreate on the UI thread, so messages posted from the worker
	 * threads run their dialog and view updates on the main thread.
	 */
	Handler annotationHandler, saveHandler;

	LinearLayout linLayout_ControlBar, linLayout_TeethControl;
	ImageButton imgBtnKind_Select, imgBtnKind_FreeLine, imgBtnKind_Text, imgBtnKind_Image, imgBtnKind_Eraser, imgBtnKind_Clear, 
		imgBtnKind_Marker, imgBtnKind_Undo, imgBtnKind_Redo, imgBtnKind_TreatSet;
	ImageButton imgBtnColor_Black, imgBtnColor_Red, imgBtnColor_Blue, imgBtnColor_Green, imgBtnColor_Yellow;
	ImageButton imgBtnWidth1, imgBtnWidth2, imgBtnWidth3;
	TextView txtView_Title;
	Button btn_Close, btn_Save, btn_SaveContinue, btn_Rec, btn_SaveFailList, btn_TeethControl, btn_BackgroundLine,
		btn_PatientInfo, btn_TreatKind;
	TextView txtView_RecTime;

	private ArrayList<SettingData> settingDataList;
	
	/**
	 * Teeth panel visibility; it changes the saved "teethvisible" flag and the vertical offset
	 * used when inserting images and computing the original height.
	 */
	boolean mBolVisibleTeeth = true;
	/**
	 * Whether the gray-line background is used instead of plain white; toggled by
	 * btn_BackgroundLine and sent to the server as "usebackgroudline".
	 */
	boolean mBolUseBackgroudLine = true;
	/**
	 * Treatment-plan mode skips the chart-setting request, hides the treatment-kind button and
	 * adds master/detail keys, title and, on update, memo and price to the save request.
	 */
	boolean bTreatPlanMode = false;

	private BitmapDrawable mBitmapDrawable_GraylineBG, mBitmapDrawable_WhiteBG;
	
	PowerManager mPowerManager;
	PowerManager.WakeLock mWakeLock;
	
	/**
	 * mFileName starts as the ImageFtpName extra that FtpThread downloads, but uploadFtpImage
	 * overwrites it with a fresh timestamp name on every upload.
	 */
	String mAnnotationFileName, mFileName;
	/**
	 * mLocalSAMMFilePath holds the last downloaded or chosen .spd annotation file; SaveThread and
	 * DownloadTreatSetThread delete that file once it has been used.
	 */
	String mOriginalFileName, mLocalSAMMFilePath;
	
	/**
	 * Null means the last insert or update succeeded; SaveThread reads it after the call to choose
	 * handler message 2 (done) or 3 (show this text in an alert).
	 */
	String mSaveErrorMessage = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_tabletcontrol);
		mContext = this;
		appCommonClass = (AppCommonClass) getApplicationContext();

		// initialize must run before the intent is read because it binds the views that the
		// following branches hide or relabel.
		initialize();

		intentRecieved = getIntent();

		bUpdateMode = intentRecieved.getBooleanExtra("Update", false);
		bEditable = intentRecieved.getBooleanExtra("Editable", true);
		bTreatPlanMode = intentRecieved.getBooleanExtra("TreatPlan", false);
		
		patientid = intentRecieved.getStringExtra("Patientid");
		strChartId = intentRecieved.getStringExtra("ChartId");
		strPatientName = intentRecieved.getStringExtra("PatientName");
		
		strMasterKey = intentRecieved.getStringExtra("MasterKey");
		strDetailKey = intentRecieved.getStringExtra("DetailKey");
		strDetailSeq = intentRecieved.getStringExtra("DetailSeq");
		
		strTooth = intentRecieved.getStringExtra("Tooth");
		strKindCode = intentRecieved.getStringExtra("KindCode");
		
		strFilterKindNo = intentRecieved.getStringExtra("FilterKindNo");
			
		
		baPreData = intentRecieved.getByteArrayExtra("PreData");
		mAnnotationFileName = intentRecieved.getStringExtra("AnnotationFileName");
		mFileName = intentRecieved.getStringExtra("ImageFtpName");
		
		strTreatDoctorId = intentRecieved.getStringExtra("TreatDoctorId");
		strAssistId = intentRecieved.getStringExtra("AssistId");

		strTitle = intentRecieved.getStringExtra("Title");
		strSubMemo = intentRecieved.getStringExtra("SubMemo");
		strPrice = intentRecieved.getStringExtra("Price");
		
		mOriginalFileName = intentRecieved.getStringExtra("OriginalFileName");
		mMobileYN = intentRecieved.getStringExtra("MobileGubun");
		mOriWidth = intentRecieved.getStringExtra("OriWidth");
		mOriHeight = intentRecieved.getStringExtra("OriHeight");
		
		// MobileGubun "S" marks data drawn on this device: the stored image itself becomes the
		// background to reload. Otherwise a non-empty OriginalFileName is used as the background
		// source, and when both are absent mSpenOriginalFileName stays "", so AnnotationThread
		// skips the background download.
		if (mMobileYN != null && mMobileYN.equals("S")) { // S 펜 data
			bSPenEdit = true;
			mSpenOriginalFileName = mFileName;
		} else { // PC 에서 촬영한 이미지
			if (mOriginalFileName != null && !mOriginalFileName.equals("")) {
				mSpenOriginalFileName = mOriginalFileName;
			}
		}
		
		// The chart-setting request runs asynchronously, so btn_TreatKind keeps its layout text
		// until HttpThread delivers the list.
		if (!bTreatPlanMode) {
			setChartSettingAndFilterList(strTreatDoctorId);	
		} else {
			btn_TreatKind.setVisibility(View.GONE);
		}
		
		if (!bEditable) {
			btn_BackgroundLine.setVisibility(View.GONE);
			btn_TeethControl.setVisibility(View.GONE);
		}

		// The recorder lives on the application object so a recording started in another screen
		// keeps running here; it is only created when none exists yet.
		if (appCommonClass.audioRecorder == null)
			appCommonClass.audioRecorder = new AudioRecorder(mContext);

		checkAudioRecState();
		
		if (appCommonClass.currentPatientInfo != null) {
			btn_PatientInfo.setText(appCommonClass.currentPatientInfo);
		}
		
		// Picks one of three gray-line backgrounds by the stored kind "A", "B" or "C"; any other
		// value leaves mBitmapDrawable_GraylineBG unset.
		if (appCommonClass.isUseTabletBackLineKind.equals("A")) {
			mBitmapDrawable_GraylineBG = (BitmapDrawable)getResources().getDrawable(R.drawable.img_bg_scanvas_grayline_60);
		} else if (appCommonClass.isUseTabletBackLineKind.equals("B")) {
			mBitmapDrawable_GraylineBG = (BitmapDrawable)getResources().getDrawable(R.drawable.img_bg_scanvas_grayline_80);
		} else if (appCommonClass.isUseTabletBackLineKind.equals("C")) {
			mBitmapDrawable_GraylineBG = (BitmapDrawable)getResources().getDrawable(R.drawable.img_bg_scanvas_grayline_100);
		}
		
		
		mBitmapDrawable_WhiteBG = (BitmapDrawable)getResources().getDrawable(R.drawable.img_bg_scanvas_white);
		
		// Message 1 shows a blocking progress dialog. Message 2 arrives after AnnotationThread has
		// filled the tablet's object list: loadSavedTablet draws it, touch is re-enabled and
		// isExistDataLoaded stops a second load on the next focus change.
		annotationHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1) {
					prsDialog = ProgressDialog.show(mContext, "정보를 불러오는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
				} else if(msg.what == 2) {
					loadSavedTablet();
					setModeEditable(true);
					
					try {
						prsDialog.cancel();
						prsDialog.dismiss();
						prsDialog = null;
					} catch (Exception e) {}
					
					isExistDataLoaded = true;
				}
				super.handleMessage(msg);
			}
		};
		
		// Message 1 shows the save progress dialog. Message 2 means success and either finishes
		// the activity (Save) or clears teeth, objects and background for a new entry (Save and
		// continue). Message 3 shows mSaveErrorMessage.
		saveHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1) {
					prsSaveDialog = ProgressDialog.show(mContext, "정보를 저장하는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
				} else if(msg.what == 2) {
					
					try {
						prsSaveDialog.cancel();
						prsSaveDialog.dismiss();
						prsSaveDialog = null;
					} catch (Exception e) {}
					
					isExistSavedData = true;
					
					if (isSaveClose) {
						finish();
					} else {
						
						// Clearing bUpdateMode makes the next save from this screen insert a new
						// record instead of updating the one just saved.
						bUpdateMode = false;
						teethControl.clearTeeth();
						tablet.recycleView();
						
						if (mBolUseBackgroudLine)
							tablet.setCanvasBitmap(mBitmapDrawable_GraylineBG.getBitmap());
						else 
							tablet.setCanvasBitmap(mBitmapDrawable_WhiteBG.getBitmap());
						
						// Save-and-continue disabled this button before starting SaveThread;
						// re-enabling it here allows the next entry to be saved.
						btn_SaveContinue.setClickable(true);
						btn_SaveContinue.setFocusable(true);
					} 
				} else if(msg.what == 3) {
					try {
						prsSaveDialog.cancel();
						prsSaveDialog.dismiss();
						prsSaveDialog = null;
					} catch (Exception e) {}
					
					AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					alert.setTitle("경고");
					alert.setMessage(mSaveErrorMessage);
					alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					alert.show();
					
					// After a failed save, the save buttons are enabled again so the user can retry.
					btn_Save.setClickable(true);
					btn_Save.setFocusable(true);
					btn_SaveContinue.setClickable(true);
					btn_SaveContinue.setFocusable(true);
				}
				super.handleMessage(msg);
			}
		};
		
		// MedicalName carries two comma-separated flags, teeth panel then background line. For
		// example "Y,N" shows the teeth panel and uses the white background; any other number of
		// parts leaves both defaults untouched.
		if(intentRecieved.getStringExtra("MedicalName") != null) {
			String strTemp = intentRecieved.getStringExtra("MedicalName");
			String[] subString = strTemp.split(",");
			
			if (subString.length == 2) {
				if (subString[0].equals("Y")) {
					mBolVisibleTeeth = true;
					linLayout_TeethControl.setVisibility(View.VISIBLE);
				} else {
					mBolVisibleTeeth = false;
					linLayout_TeethControl.setVisibility(View.GONE);
				}
				
				if (subString[1].equals("Y")) {
					mBolUseBackgroudLine = true;
					tablet.setCanvasBitmap(mBitmapDrawable_GraylineBG.getBitmap());
				} else {
					mBolUseBackgroudLine = false;
					tablet.setCanvasBitmap(mBitmapDrawable_WhiteBG.getBitmap());
				}
			}
		}
		
		// Clicking the free-line button last applies the stored pen width and color and highlights
		// that tool, so the editor always opens in free-line mode.
		teethControl.setPatientId(patientid);
		imgBtnKind_FreeLine.performClick();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// The wake lock is only taken while the activity is in the foreground and released again
		// in onPause.
		if (mWakeLock != null) {
			mWakeLock.acquire();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}

		// Interrupt requests are sent to any load or save worker when the screen is paused.
		if (annotationThread != null)
			annotationThread.interrupt();
		
		if (saveThread != null)
			saveThread.interrupt();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs the initial load only on the first focus gain, before any stored data is loaded or
		// saved; once the tablet width has been captured as deviceMaxWidth by an earlier load, the
		// call returns early.
		if (hasFocus && !isExistDataLoaded && !isExistSavedData) {
			if (tablet.deviceMaxWidth == tablet.getMeasuredWidth())
				return;

			loadTabletControl(strTooth, baPreData, strInkData);

		} else {
			// Losing focus (or gaining it after a load) clears the loaded flag, so a later focus
			// gain may load again unless a save or back press has set isExistSavedData.
			isExistDataLoaded = false;
		}

	}

	@Override
	public void onBackPressed() {
		// When something is drawn, marking data as saved keeps the focus change caused by the
		// confirmation dialog from re-running loadTabletControl and wiping the canvas.
		if (tablet.getDrawData() != null) {
			isExistSavedData = true;
		}

		SPenSDKUtils.alertActivityFinish(this, "저장하지 않고 닫으시겠습니까?");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result intent or a missing URI ends here; if the image cannot be decoded,
		// imgForInput stays null and is passed on as is.
		if (requestCode == REQUEST_CODE_DATA_PIC_IMAGE_PC && data != null) {
			Bitmap imgForInput = null;

			Uri uri = data.getData();
			if (uri == null) {
				return;
			}

			try {
				imgForInput = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// With the teeth panel shown, the image is placed below it: the y offset is 104 scaled
			// pixels on the two normal xhdpi/xxxhdpi layouts and 144 otherwise. For example a
			// scaled density of 2.0 gives (int)(144 * 2.0) = 288.
			if (mBolVisibleTeeth) {
				String strKindName = ((AppCommonClass) mContext.getApplicationContext()).kLayoutKind;
				float mDpi = ((AppCommonClass) mContext.getApplicationContext()).kScaledDensity;

				setDrawKind(Tablet.kMenuImage);

			
				if(strKindName.toLowerCase().equals("layout-normal-xhdpi") ||
						strKindName.toLowerCase().equals("layout-normal-xxxhdpi") ){
					tablet.addImage(imgForInput, 10.0f, (int)(104 * mDpi ));
				} else {
					tablet.addImage(imgForInput, 10.0f, (int)(144 * mDpi ));					
				}
			} else {
				tablet.addImage(imgForInput, 10.0f, 10.0f);
			}

		} else if (requestCode == AppCommonClass.REQUEST_CODE_INSERT_TREATSET && data != null) {
			// TreatSetControl returns the annotation file name and its "width,height" size;
			// DownloadTreatSetThread fetches and merges that annotation.
			didSelectedTreatSet(data.getStringExtra("AnnotationFileName"), data.getStringExtra("Size"));
		}
	}
	
	/**
	 * Runs on a worker thread: it posts message 1, performs the blocking insert or update, posts 2
	 * or 3 depending on mSaveErrorMessage, and deletes the downloaded annotation file.
	 */
	public class SaveThread implements Runnable {
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			saveHandler.sendMessage(msg);
			
			if (bUpdateMode) {
					Bitmap btmCapture = null;
					
					// When the entry has a background source image, only the top OriHeight pixels
					// are captured so the saved image matches the original height; OriHeight must
					// parse as an integer here.
					if (!mSpenOriginalFileName.equals("")) {
						btmCapture = tablet.getCaptureBitmapFromTop(Integer.valueOf(mOriHeight).intValue());
					} else {
						btmCapture = tablet.getCaptureBitmap(false);	
					}
					
					updatePaintDatas(teethControl.getSelectedTeethStatus(), tablet.getDrawData(), btmCapture, strMasterKey);
			} else {
				insertPaintDatas(teethControl.getSelectedTeethStatus(), tablet.getDrawData(), tablet.getCaptureBitmap(false));
			}
			
			Message msgDown = new Message();
			
			if (mSaveErrorMessage == null) {
				msgDown.what = 2;
			} else {
				msgDown.what = 3;
			}
			
			
			// The file at mLocalSAMMFilePath is deleted whether the save succeeded or failed.
			if (mLocalSAMMFilePath != null) {
				File deleteFile = new File(mLocalSAMMFilePath);
				deleteFile.delete();
			}
				
			saveHandler.sendMessage(msgDown);
				
		}
	}
	
	/**
	 * Worker that reloads an existing entry: it disables touch, downloads the background image if
	 * there is one, fetches the stored ink JSON when none is in memory and this is not
	 * device-drawn data, and fills the tablet's object list; message 2 then draws it on the UI
	 * thread.
	 */
	public class AnnotationThread implements Runnable {

		public void run() {
			setModeEditable(false);
			Message msg = new Message();
			msg.what = 1;
			annotationHandler.sendMessage(msg);
			
			if (!mSpenOriginalFileName.equals("")) {
				tablet.setTabletCanvasBitmap(getFtpImageBitmap(mSpenOriginalFileName, "/Scan/"));
			}

			// getFtpTextString stores its result in strInkData and mLocalSAMMFilePath instead of
			// returning it, so loadAnnotations below must run after it.
			if ( (strInkData == null || strInkData.equals("")) && bUpdateMode && !bSPenEdit) {
				getFtpTextString(mAnnotationFileName, "/Scan/");
			}
			
			loadAnnotations();
			
			Message msgDown = new Message();
			msgDown.what = 2;
			annotationHandler.sendMessage(msgDown);
		}
	}
	
	
	/**
	 * These fields are declared after the nested threads but are initialised when the activity is
	 * constructed, so onCreate can read and overwrite them.
	 */
	private boolean bSPenEdit = false;
	String mSpenOriginalFileName = "";
	private String mMobileYN = "";
	private String mOriWidth = "0";
	private String mOriHeight = "0";
	
	
	// SPEN Option
	private final String PREFERENCES_TEXT_SIZE = "LastSpenTextSize";
	/**
	 * Keys in the "PenDrawingView" preferences file; initialize reads the last text and pen
	 * settings and setDrawColor and setDrawWidth write them back.
	 */
	private final String PREFERENCES_TEXT_BGCOLOR = "LastSpenTextBGColor";
	private final String PREFERENCES_TEXT_COLOR = "LastSpenTextColor";
	private final String PREFERENCES_TEXT_STYLE= "LastSpenTextStyle";
	private final String PREFERENCES_TEXT_FONT = "LastSpenTextFont";
	private final String PREFERENCES_PEN_WIDTH= "LastSpenPenWidth";
	private final String PREFERENCES_PEN_COLOR= "LastSpenPenColor";
	private final String PREFERENCES_MARKER_COLOR= "LastSpenMarkerColor";

	/**
	 * Defaults used when no preference has been stored: black pen, green marker, width 3.
	 */
	private int m_clrLine = Color.BLACK;
	private int m_clrMarker = Color.GREEN;
	private float m_nLineWidth = 3.0f;
	
	
	private float mSpenTextSize = 0;
	private int mSpenTextBGColor = 0;
	private int mSpenTextColor = Color.BLACK;
	private int mSpenTextStyle = 0;

	private SharedPreferences.Editor editor;
	private SharedPreferences pref,prefPen;

	
	private void setModeEditable(boolean isEdit) {
		tablet.setTouchable(isEdit);
	}
	
	/**
	 * Draws the object list prepared by loadAnnotations, then returns to free-line mode with the
	 * remembered color and width, because loading may have left another kind active.
	 */
	private void loadSavedTablet() {
		tablet.drawSavedObj();

		tablet.setDrawKind(Tablet.kMenuFreeLine);
		setDrawKind(Tablet.kMenuFreeLine);
		setDrawColor(m_clrLine);
		setDrawWidth(m_nLineWidth);
	}

	@SuppressWarnings("deprecation")
	private void initialize() {
		// Stored preferences override the field defaults before any view is configured, so the
		// tablet starts with the last used pen settings.
		pref = getSharedPreferences("kr.co.valnero.smartechart.Control.Pen.PenDrawingView", Context.MODE_PRIVATE);
		
		mSpenTextSize = pref.getFloat(PREFERENCES_TEXT_SIZE, mSpenTextSize);
		mSpenTextBGColor = pref.getInt(PREFERENCES_TEXT_BGCOLOR, mSpenTextBGColor);
		mSpenTextColor= pref.getInt(PREFERENCES_TEXT_COLOR, mSpenTextColor);
		mSpenTextStyle= pref.getInt(PREFERENCES_TEXT_STYLE, mSpenTextStyle);
        m_nLineWidth= pref.getFloat(PREFERENCES_PEN_WIDTH, m_nLineWidth);
		m_clrLine= pref.getInt(PREFERENCES_PEN_COLOR, m_clrLine);
		
		m_clrMarker= pref.getInt(PREFERENCES_MARKER_COLOR, m_clrMarker);

		txtView_Title = (TextView) findViewById(R.id.TextView_Title);

		linLayout_ControlBar= (LinearLayout) findViewById(R.id.LinearLayout_TabletCommandBar);
		linLayout_TeethControl= (LinearLayout) findViewById(R.id.LinearLayout_TeethControl);

		tablet = (Tablet) findViewById(R.id.tablet);
		teethControl= (TeethControl) findViewById(R.id.teethControl);

		btn_Close = (Button) findViewById(R.id.Button_Close);
		btn_Save = (Button) findViewById(R.id.Button_Save);
		btn_SaveContinue = (Button) findViewById(R.id.Button_SaveContinue);
		btn_SaveFailList = (Button) findViewById(R.id.Button_SaveFailList);
		btn_Rec = (Button) findViewById(R.id.Button_Rec);
		btn_TeethControl = (Button) findViewById(R.id.Button_TeethControl);
		btn_BackgroundLine = (Button) findViewById(R.id.Button_BackgroundLine);

		txtView_RecTime = (TextView) findViewById(R.id.TextView_RecTime);

		imgBtnKind_Select = (ImageButton) findViewById(R.id.ImageButton_Select);
		imgBtnKind_FreeLine = (ImageButton) findViewById(R.id.ImageButton_FreeLine);
		imgBtnKind_Text = (ImageButton) findViewById(R.id.ImageButton_Text);
		imgBtnKind_Image = (ImageButton) findViewById(R.id.ImageButton_Image);
		imgBtnKind_Eraser = (ImageButton) findViewById(R.id.ImageButton_Eraser);
		imgBtnKind_Clear = (ImageButton) findViewById(R.id.ImageButton_Clear);
		imgBtnKind_Marker = (ImageButton) findViewById(R.id.ImageButton_Marker);
		imgBtnKind_Undo = (ImageButton) findViewById(R.id.ImageButton_Undo);
		imgBtnKind_Redo = (ImageButton) findViewById(R.id.ImageButton_Redo);
		imgBtnKind_TreatSet = (ImageButton) findViewById(R.id.ImageButton_TreatSet);

		imgBtnColor_Black = (ImageButton) findViewById(R.id.ImageButton_Black);
		imgBtnColor_Red = (ImageButton) findViewById(R.id.ImageButton_Red);
		imgBtnColor_Blue = (ImageButton) findViewById(R.id.ImageButton_Blue);
		imgBtnColor_Green = (ImageButton) findViewById(R.id.ImageButton_Green);
		imgBtnColor_Yellow = (ImageButton) findViewById(R.id.ImageButton_Yellow);

		imgBtnWidth1 = (ImageButton) findViewById(R.id.ImageButton_Width1);
		imgBtnWidth2 = (ImageButton) findViewById(R.id.ImageButton_Width2);
		imgBtnWidth3 = (ImageButton) findViewById(R.id.ImageButton_Width3);
		
		btn_PatientInfo = (Button) findViewById(R.id.Button_PatientInfo);
		
		btn_TreatKind = (Button) findViewById(R.id.Button_TreatKind);

		btn_Close.setOnClickListener(onClickEvent_Close);
		btn_Save.setOnClickListener(onClickEvent_Save);
		btn_SaveContinue.setOnClickListener(onClickEvent_SaveContinue);
		btn_SaveFailList.setOnClickListener(saveFailListClickListener);
		btn_Rec.setOnClickListener(recCompleteClickListener);
		btn_TeethControl.setOnClickListener(teethControlCompleteClickListener);
		btn_BackgroundLine.setOnClickListener(backgroundLineCompleteClickListener);
		
		btn_TreatKind.setOnClickListener(onClickEvent_TreatKind);

		imgBtnKind_TreatSet.setOnClickListener(onClickEvent_TreatSet);
		imgBtnKind_Select.setOnClickListener(onClickEvent_Select);
		imgBtnKind_FreeLine.setOnClickListener(onClickEvent_FreeLine);
		imgBtnKind_Text.setOnClickListener(onClickEvent_Text);
		imgBtnKind_Image.setOnClickListener(onClickEvent_Image);
		imgBtnKind_Eraser.setOnClickListener(onClickEvent_Eraser);
		imgBtnKind_Clear.setOnClickListener(onClickEvent_Clear);
		imgBtnKind_Marker.setOnClickListener(onClickEvent_Marker);
		imgBtnKind_Redo.setOnClickListener(onClickEvent_Redo);
		imgBtnKind_Undo.setOnClickListener(onClickEvent_Undo);

		imgBtnColor_Black.setOnClickListener(onClickEvent_ColorBlack);
		imgBtnColor_Red.setOnClickListener(onClickEvent_ColorRed);
		imgBtnColor_Blue.setOnClickListener(onClickEvent_ColorBlue);
		imgBtnColor_Green.setOnClickListener(onClickEvent_ColorGreen);
		imgBtnColor_Yellow.setOnClickListener(onClickEvent_ColorYellow);

		imgBtnWidth1.setOnClickListener(onClickEvent_Width1);
		imgBtnWidth2.setOnClickListener(onClickEvent_Width2);
		imgBtnWidth3.setOnClickListener(onClickEvent_Width3);

		// The tablet is configured only after the preferences are read, so it receives the
		// restored color, width and marker color.
		tablet.setTabletMode(true);
		tablet.setDrawKind(Tablet.kMenuFreeLine);
		tablet.setDrawColor(m_clrLine);
		tablet.setLineWidth(m_nLineWidth);
		tablet.setDrawMarkerColor(m_clrMarker);

	}

	private View.OnClickListener onClickEvent_Close = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener onClickEvent_Save = new View.OnClickListener() {
		public void onClick(View v) {
			// Setting isExistSavedData first keeps a focus change during saving from triggering a
			// reload; the button stays disabled until saveHandler reports failure.
			isExistSavedData = true;
			isSaveClose = true;
			
			btn_Save.setClickable(false);
			btn_Save.setFocusable(false);
			
			if (saveThread != null)
				saveThread.isInterrupted();
			
			// Every click starts a new SaveThread; the earlier thread reference is replaced
			// without waiting for it.
			saveThread = new Thread(new SaveThread());
			saveThread.start();
			
				
		}
	};

	private View.OnClickListener onClickEvent_SaveContinue = new View.OnClickListener() {
		public void onClick(View v) {
			isExistSavedData = true;
			// Same as Save except that isSaveClose is false, so saveHandler resets the canvas for
			// a new entry instead of finishing.
			isSaveClose = false;
			
			btn_SaveContinue.setClickable(false);
			btn_SaveContinue.setFocusable(false);
			
			
			if (saveThread != null)
				saveThread.isInterrupted();
			
			saveThread = new Thread(new SaveThread());
			saveThread.start();
			
			
		}
	};

	View.OnClickListener saveFailListClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			qa = new QuickAction(v);
			
			
			// The save-fail list is built with kind "4000"; a chosen entry comes back through
			// didSelectedSaveFail.
			qa.setActionView(new SaveFailView(TabletControl.this, null, "4000"));
			qa.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
			qa.show();
		}
	};

	View.OnClickListener recCompleteClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The button toggles: while recording it stores the recording and flags it saved on
			// the application object; otherwise it starts a new recording. checkAudioRecState then
			// refreshes icon and label.
			if (appCommonClass.isRecording()) {
				insertAudioRec();
				appCommonClass.isSavedAudioRec = true;
				txtView_RecTime.setText("");
			} else {
				startAudioRecorder();

			}

			checkAudioRecState();
		}
	};
	View.OnClickListener teethControlCompleteClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (linLayout_TeethControl.getVisibility() == View.VISIBLE) {
				mBolVisibleTeeth = false;
				
				linLayout_TeethControl.setVisibility(View.GONE);
				// deviceMaxHeight is computed from sizes measured before the relayout: hiding a
				// 300-pixel panel over an 1100-pixel tablet gives 1400, and showing it again
				// subtracts the panel height.
				tablet.deviceMaxHeight = tablet.getMeasuredHeight() + linLayout_TeethControl.getMeasuredHeight();
					
			} else {
				mBolVisibleTeeth = true;
				
				linLayout_TeethControl.setVisibility(View.VISIBLE);
				tablet.deviceMaxHeight = tablet.getMeasuredHeight() - linLayout_TeethControl.getMeasuredHeight();
			}
			
			// The background is reset only for editable entries, so a read-only entry keeps the
			// downloaded image; reDrawObject then repaints the objects over it.
			if (bEditable) {
				if (mBolUseBackgroudLine)
					tablet.setCanvasBitmap(mBitmapDrawable_GraylineBG.getBitmap());
				else 
					tablet.setCanvasBitmap(mBitmapDrawable_WhiteBG.getBitmap());
			}
			
			tablet.reDrawObject();
		}
	};
	View.OnClickListener backgroundLineCompleteClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			mBolUseBackgroudLine = !mBolUseBackgroudLine;
			
			if (mBolUseBackgroudLine)
				tablet.setCanvasBitmap(mBitmapDrawable_GraylineBG.getBitmap());
			else 
				tablet.setCanvasBitmap(mBitmapDrawable_WhiteBG.getBitmap());
			
			tablet.reDrawObject();
		}
	};

	private View.OnClickListener onClickEvent_Select = new View.OnClickListener() {
		public void onClick(View v) {
			setDrawKind(Tablet.kMenuSelect);
		}
	};

	private View.OnClickListener onClickEvent_FreeLine = new View.OnClickListener() {
		public void onClick(View v) {

			// Restores the stored pen width, which the marker replaced with 50, before switching
			// back to free-line mode.
			tablet.setLineWidth(m_nLineWidth);
			tablet.setLastDrawWidth();
			tablet.setLastDrawColor();
			
			setDrawKind(Tablet.kMenuFreeLine);
		}
	};

	private View.OnClickListener onClickEvent_Marker = new View.OnClickListener() {
		public void onClick(View v) {

			
			// The marker always uses a fixed width of 50; setDrawWidth does not store it because
			// the width buttons are not pressed.
			tablet.setLineWidth(50.0f);
			
			setDrawKind(Tablet.kMenuMarker);
		}
	};

	View.OnClickListener onClickEvent_Redo = new View.OnClickListener() {
		public void onClick(View v) {
			tablet.Redo();
		}
	};

	View.OnClickListener onClickEvent_Undo = new View.OnClickListener() {
		public void onClick(View v) {
			tablet.Undo();
		}
	};

	private View.OnClickListener onClickEvent_Text = new View.OnClickListener() {
		public void onClick(View v) {
			setDrawKind(Tablet.kMenuText);
		}
	};

	private View.OnClickListener onClickEvent_Image = new View.OnClickListener() {
		public void onClick(final View v) {

            // The three entries map by index to the patient image viewer, the device gallery and
            // the camera screen, all with REQUEST_CODE_DATA_PIC_IMAGE_PC.
            String[] items = {"환자 이미지", "장치 이미지", "촬영 이미지"};
            AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
            ab.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert));
            ab.setTitle(getResources().getString(R.string.app_name))
                    .setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            switch (whichButton) {
                                case 0:
                                    callPatientImageGalleryForInputImage(REQUEST_CODE_DATA_PIC_IMAGE_PC);
                                    break;
                                case 1:
                                    callGalleryForInputImage(REQUEST_CODE_DATA_PIC_IMAGE_PC);
                                    break;
                                case 2:
                                    callCameraForInputImage(REQUEST_CODE_DATA_PIC_IMAGE_PC);
                                    break;
                            }
                            dialog.dismiss();
                        }
                    }).show();
		}
	};
	
	private View.OnClickListener onClickEvent_Eraser = new View.OnClickListener() {
		public void onClick(View v) {
			setDrawKind(Tablet.kMenuEraser);
		}
	};
	
	private View.OnClickListener onClickEvent_Clear = new View.OnClickListener() {
		public void onClick(View v) {

			// Clearing asks for confirmation first because it removes every object from the
			// tablet.
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault_Dialog_Alert);
			alert.setTitle("경고");
			alert.setMessage("초기화 하시겠습니까?").setCancelable(false).setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					tablet.clearView();
				}
			}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			AlertDialog alertDialog = alert.create();
			alertDialog.show();
		}
	};

	private View.OnClickListener onClickEvent_ColorBlack = new View.OnClickListener() {
		public void onClick(View v) {
			setDrawColor(Color.BLACK);
		}
	};
	
	private View.OnClickListener onClickEvent_ColorRed = new View.OnClickListener() {
		public void onClick(View v) {
			setDrawColor(Color.RED);
		}
	};

	private View.OnClickListener onClickEvent_ColorBlue = new View.OnClickListener() {
		public void onClick(View v) {
			setDrawColor(Color.BLUE);
		}
	};

	private View.OnClickListener onClickEvent_ColorGreen = new View.OnClickListener() {
		public void onClick(View v) {
			setDrawColor(Color.GREEN);
		}
	};

	private View.OnClickListener onClickEvent_ColorYellow = new View.OnClickListener() {
		public void onClick(View v) {
			setDrawColor(Color.YELLOW);
		}
	};

	private View.OnClickListener onClickEvent_Width1 = new View.OnClickListener() {
		public void onClick(View v) {
			setDrawWidth(Tablet.kMenuWidth1);
		}
	};

	private View.OnClickListener onClickEvent_Width2 = new View.OnClickListener() {
		public void onClick(View v) {
			setDrawWidth(Tablet.kMenuWidth2);
		}
	};

	private View.OnClickListener onClickEvent_Width3 = new View.OnClickListener() {
		public void onClick(View v) {
			setDrawWidth(Tablet.kMenuWidth3);
		}
	};
	
	private View.OnClickListener onClickEvent_TreatKind = new View.OnClickListener() {
		@SuppressWarnings("rawtypes")
		public void onClick(View v) {

			// The popover receives a clone of the setting list; nothing opens while the list is
			// still loading or is empty.
			if (settingDataList != null && settingDataList.size() > 0) {
				ArrayList mTempSettingData = (ArrayList) settingDataList.clone();

				qa = new QuickAction(v);
				qa.setActionView(new TreatKindList(mContext, null, mTempSettingData));
				qa.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
				qa.show();
			}
		}
	};
	
	
	private View.OnClickListener onClickEvent_TreatSet = new View.OnClickListener() {
		public void onClick(View v) {

			// The negative button registers the current drawing as a treatment set, the positive
			// button opens the set browser whose result arrives in onActivityResult.
			AlertDialog.Builder alert = new AlertDialog.Builder(TabletControl.this, android.R.style.Theme_DeviceDefault_Dialog_Alert);
			alert.setTitle("상용구 등록");
			alert.setNegativeButton("상용구등록 ", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					insertTreatSet();
				}
			});

			alert.setPositiveButton("상용구보기", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					openTreatSetControl();
					dialog.dismiss();
				}
			});
			
			alert.show();
		}
	};
		
	
	/**
	 * The kind codes map to the buttons as follows: Tablet.kMenuFreeLine, kMenuImage, kMenuText,
	 * kMenuMarker, kMenuEraser and kMenuSelect each highlight their own button. Other codes are
	 * passed to the tablet but leave no button highlighted.
	 */
	public void setDrawKind(int nKind) {
		// Every kind button is reset to a white filter before the selected one is tinted gray, so
		// at most one kind is highlighted at a time.
		tablet.setDrawKind(nKind);
		setKindImage_Normal();

		switch (nKind) {
		case Tablet.kMenuFreeLine:
			imgBtnKind_FreeLine.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
			break;
		case Tablet.kMenuMarker:
			imgBtnKind_Marker.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
			break;
		case Tablet.kMenuSelect:
			imgBtnKind_Select.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
			break;
		case Tablet.kMenuText:
			imgBtnKind_Text.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
			break;
		case Tablet.kMenuImage:
			imgBtnKind_Image.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
			break;
		case Tablet.kMenuEraser:
			imgBtnKind_Eraser.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
			break;
		default:
			break;
		}
	}

	/**
	 * In marker mode (Tablet.kMenuMarker), the color is stored under the marker key only. Any other kind
	 * changes the pen color. Each choice persists for the next session.
	 */
	public void setDrawColor(int color) {
		// The choice is committed at once, so it survives even if the activity is killed before
		// the next save.
		editor = pref.edit();
		

		if (tablet.getDrawKind() == Tablet.kMenuMarker) {
			editor.putInt(PREFERENCES_MARKER_COLOR, color);
			tablet.setDrawMarkerColor(color);
		} else {
			tablet.setDrawColor(color);
			editor.putInt(PREFERENCES_PEN_COLOR, color);
		}
		
		
		
		editor.commit();
		
	}

	public void setDrawWidth(float width) {
		// Picking a width while erasing switches to free-line mode and highlights its button,
		// because a width applies to pen strokes.
		if (tablet.getDrawKind() == Tablet.kMenuEraser) {
			tablet.setDrawKind(Tablet.kMenuFreeLine);
			setKindImage_Normal();
			imgBtnKind_FreeLine.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
		}


		tablet.setLineWidth(width);

		// The width is stored as the pen width for any kind, including the marker, so it is
		// restored by the next free-line click or next session.
		editor = pref.edit();
		editor.putFloat(PREFERENCES_PEN_WIDTH, width);
		editor.commit();
		
		setWidthImage_Normal();

		// Only an exact match with one of the three tablet width constants highlights a button;
		// other widths leave all three unselected.
		if (width == Tablet.kMenuWidth1) {
			imgBtnWidth1.setImageDrawable(getResources().getDrawable(R.drawable.selected_width1));
		} else if (width == Tablet.kMenuWidth2) {
			imgBtnWidth2.setImageDrawable(getResources().getDrawable(R.drawable.selected_width2));
		} else if (width == Tablet.kMenuWidth3) {
			imgBtnWidth3.setImageDrawable(getResources().getDrawable(R.drawable.selected_width3));
		}
	}

	public void setTextSize(float mTextSize) {
		tablet.setTextSize(mTextSize);
	}

	public void loadTabletControl(String Itooth, byte[] InputPreData, String ImageURL) {
		// Read-only view: save and tool bar are hidden, touch is disabled, the canvas is cleared
		// and the stored image is fetched by FtpThread and set as the background when it arrives.
		if (bEditable == false) {
			btn_Save.setVisibility(View.GONE);
			linLayout_ControlBar.setVisibility(View.GONE);
			
			teethControl.setSelectedTeeth(Itooth);
			teethControl.setTouchable(bEditable);
			tablet.setTouchable(bEditable);
			tablet.deviceMaxWidth = tablet.getMeasuredWidth();
			tablet.deviceMaxHeight = tablet.getMeasuredHeight();
			tablet.clearView();
			txtView_Title.setText("Tablet 입력 - PC");
			
			// On Honeycomb and later the executor is chosen explicitly so this download can run in
			// parallel with other AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new FtpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 100);
			} else {
				new FtpThread().execute(100);
			}
		} else {
			teethControl.setSelectedTeeth(Itooth);
			teethControl.setTouchable(bEditable);
			tablet.setTouchable(true);
			
			// The measured size recorded here is also what onWindowFocusChanged compares against
			// to skip a repeated load.
			tablet.deviceMaxWidth = tablet.getMeasuredWidth();
			tablet.deviceMaxHeight = tablet.getMeasuredHeight();

			if (InputPreData == null) {
				if (mBolUseBackgroudLine) {
					tablet.setCanvasBitmap(mBitmapDrawable_GraylineBG.getBitmap());
				} else {
					tablet.setCanvasBitmap(mBitmapDrawable_WhiteBG.getBitmap());
				}
			} else {
				tablet.setCanvasBitmap(ConvertUtilClass.getBitmap(InputPreData));
			}
			
			// Only an update that has not been saved in this session reloads stored objects; after
			// a save, regaining focus does not overwrite the canvas.
			if (bUpdateMode && !isExistSavedData) {
				tablet.clearView();

				try {
					if (bSPenEdit) {
						tablet.setOriWidth(Integer.valueOf(mOriWidth));
						// The original height adds the control bar, patient info button, a fixed
						// 50 pixels and, when visible, the teeth panel. For example OriHeight
						// "800" with 60, 40 and a 100-pixel panel gives 800 + 60 + 40 + 50 + 100 =
						// 1050.
						tablet.setOriHeight(Integer.valueOf(mOriHeight) + linLayout_ControlBar.getMeasuredHeight() + btn_PatientInfo.getMeasuredHeight() + 50 + ((mBolVisibleTeeth == true) ? linLayout_TeethControl.getMeasuredHeight() : 0));
					} else {
						tablet.setOriWidth(Integer.valueOf(mOriWidth));
						tablet.setOriHeight(Integer.valueOf(mOriHeight) + linLayout_ControlBar.getMeasuredHeight() + btn_PatientInfo.getMeasuredHeight() + 50  + ((mBolVisibleTeeth == true) ? linLayout_TeethControl.getMeasuredHeight() : 0));
					}
				} catch (Exception e) {
					tablet.setOriWidth(0);
					tablet.setOriHeight(0);
				}
			
				if (annotationThread != null)
					annotationThread.isInterrupted();
				
				// A fresh AnnotationThread is started for each load; it reads strInkData,
				// bSPenEdit and mSpenOriginalFileName set in onCreate.
				annotationThread = new Thread(new AnnotationThread());
				annotationThread.start();
			}
		}
	}

	/**
	 * The "width,height" string is passed along so the treatment set can be scaled to its stored
	 * size before being added.
	 */
	private void didSelectedTreatSet(String mAnnotationFtpName, String mSize) {
		new DownloadTreatSetThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAnnotationFtpName, mSize);
	}

	/**
	 * Used for an entry picked from the save-fail list: the local .spd file is read as text and
	 * drawn immediately.
	 */
	private void loadAnnotationFile(String mAnnotationFilePath) {
		loadAnnotations(ConvertUtilClass.getStringFromTextFile(mAnnotationFilePath, ""));
	}
	
	/**
	 * Parses stored ink JSON, replaces the tablet's object list and draws it at once, unlike the
	 * private overload that leaves drawing to the caller.
	 */
	public void loadAnnotations(String inkData) {
		if (inkData == null || inkData.equals(""))
			return;
		
		try {
			ArrayList<TabletObject> ArrDrawedObj = new ArrayList<TabletObject>();

			JSONArray jsonArray = new JSONArray(inkData);
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject jsonobj = jsonArray.getJSONObject(i);
				int objKind = Integer.valueOf(jsonobj.getString("kind"));
				float width = Float.valueOf(jsonobj.getString("width"));
				int color = Integer.valueOf(jsonobj.getString("color"));

				String pos = jsonobj.getString("points");
				// Points arrive as a quoted array; removing quotes and spaces and then the outer
				// brackets turns ["10","20","30","40"] into "10,20,30,40", which splits into x,y
				// pairs (10,20) and (30,40).
				pos = pos.replace('"', ' ').replace(" ", "");
				String[] point = pos.substring(1, pos.length() - 1).split(",");

				TabletObject obj = new TabletObject(objKind);

				obj.setLineColor(color);

				float x = 0;
				float y = 0;

				// The loop advances two entries per pass, so each pass reads one x,y pair; only
				// JSONException is caught, so a malformed number throws out of this method.
				for (int n = 0; n < point.length; n++) {
					x = Float.valueOf(point[n]);
					n++;
					y = Float.valueOf(point[n]);

					// Kinds 1 and 6 add every pair to a free line. Kinds 5, 4, 0, 2 and 3 use the
					// first pair (n is 1 then) as start and later pairs as end, so with two pairs
					// the second is the end point. Text stores width as text size and images read
					// the "image" field.
					switch (objKind) {
					case 1:
					case 6:
						obj.setLineWidth(width);
						obj.addFreeLine(x, y);
						break;
					case 5:
						if (n < 2) {
							obj.setStartPos(x, y);
							obj.setTextSize(width);
							obj.setText(jsonobj.getString("text"));
						} else
							obj.setEndPos(x, y);
						break;
					case 4:
						if (n < 2) {
							obj.setLineWidth(width);
							obj.setStartPos(x, y);
							obj.setImage(jsonobj.getString("image"));	
								
							
						} else {
							obj.setEndPos(x, y);
						}
						break;
					case 0:
					case 2:
					case 3:
						if (n < 2) {
							obj.setStartPos(x, y);
						} else {
							obj.setEndPos(x, y);
						}
						break;
					default:
						break;
					}
				}

				// Objects of unknown kinds are still added, with only their color set.
				ArrDrawedObj.add(obj);
			}

			tablet.setDrawedObjList(ArrDrawedObj);
			tablet.drawSavedObj();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same parsing as the public overload but for strInkData; it runs on AnnotationThread and only
	 * fills the list, leaving drawSavedObj to loadSavedTablet on the UI thread.
	 */
	private void loadAnnotations() {
		if (strInkData == null || strInkData.equals(""))
			return;

		try {
			ArrayList<TabletObject> ArrDrawedObj = new ArrayList<TabletObject>();

			JSONArray jsonArray = new JSONArray(strInkData);
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject jsonobj = jsonArray.getJSONObject(i);
				int objKind = Integer.valueOf(jsonobj.getString("kind"));
				float width = Float.valueOf(jsonobj.getString("width"));
				int color = Integer.valueOf(jsonobj.getString("color"));

				String pos = jsonobj.getString("points");
				pos = pos.replace('"', ' ').replace(" ", "");
				String[] point = pos.substring(1, pos.length() - 1).split(",");

				TabletObject obj = new TabletObject(objKind);

				obj.setLineColor(color);

				float x = 0;
				float y = 0;

				for (int n = 0; n < point.length; n++) {
					x = Float.valueOf(point[n]);
					n++;
					y = Float.valueOf(point[n]);

					switch (objKind) {
					case 1:
					case 6:
						obj.setLineWidth(width);
						obj.addFreeLine(x, y);
						break;
					case 5:
						if (n < 2) {
							obj.setStartPos(x, y);
							obj.setTextSize(width);
							obj.setText(jsonobj.getString("text"));
						} else
							obj.setEndPos(x, y);
						break;
					case 4:
						if (n < 2) {
							obj.setLineWidth(width);
							obj.setStartPos(x, y);
							obj.setImage(jsonobj.getString("image"));	
								
							
						} else {
							obj.setEndPos(x, y);
						}
						break;
					case 0:
					case 2:
					case 3:
						if (n < 2) {
							obj.setStartPos(x, y);
						} else {
							obj.setEndPos(x, y);
						}
						break;
					default:
						break;
					}
				}

				ArrDrawedObj.add(obj);
			}

			tablet.setDrawedObjList(ArrDrawedObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Same parsing again, but each object is appended with addDrawObj so the objects already on
	 * the canvas stay; the caller draws afterwards.
	 */
	private void addAnnotations(String inputStrInkData) {
		if (inputStrInkData == null || inputStrInkData.equals(""))
			return;

		try {

			JSONArray jsonArray = new JSONArray(inputStrInkData);
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject jsonobj = jsonArray.getJSONObject(i);
				int objKind = Integer.valueOf(jsonobj.getString("kind"));
				float width = Float.valueOf(jsonobj.getString("width"));
				int color = Integer.valueOf(jsonobj.getString("color"));

				String pos = jsonobj.getString("points");
				pos = pos.replace('"', ' ').replace(" ", "");
				String[] point = pos.substring(1, pos.length() - 1).split(",");

				TabletObject obj = new TabletObject(objKind);

				obj.setLineColor(color);

				float x = 0;
				float y = 0;

				for (int n = 0; n < point.length; n++) {
					x = Float.valueOf(point[n]);
					n++;
					y = Float.valueOf(point[n]);

					switch (objKind) {
					case 1:
					case 6:
						obj.setLineWidth(width);
						obj.addFreeLine(x, y);
						break;
					case 5:
						if (n < 2) {
							obj.setStartPos(x, y);
							obj.setTextSize(width);
							obj.setText(jsonobj.getString("text"));
						} else
							obj.setEndPos(x, y);
						break;
					case 4:
						if (n < 2) {
							obj.setLineWidth(width);
							obj.setStartPos(x, y);
							obj.setImage(jsonobj.getString("image"));	
							
						} else {
							obj.setEndPos(x, y);
						}
						break;
					case 0:
					case 2:
					case 3:
						if (n < 2) {
							obj.setStartPos(x, y);
						} else {
							obj.setEndPos(x, y);
						}
						break;
					default:
						break;
					}
				}

				tablet.addDrawObj(obj);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * White filters mark every kind button as unselected; setDrawKind and setDrawWidth then tint
	 * the active one.
	 */
	private void setKindImage_Normal() {
		imgBtnKind_Select.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		imgBtnKind_FreeLine.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		imgBtnKind_Text.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		imgBtnKind_Image.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		imgBtnKind_Eraser.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		imgBtnKind_Marker.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
	}

	private void setColorImage_Normal() {
		imgBtnColor_Black.setImageDrawable(getResources().getDrawable(R.drawable.normal_black));
		imgBtnColor_Red.setImageDrawable(getResources().getDrawable(R.drawable.normal_red));
		imgBtnColor_Blue.setImageDrawable(getResources().getDrawable(R.drawable.normal_blue));
		imgBtnColor_Green.setImageDrawable(getResources().getDrawable(R.drawable.normal_green));
		imgBtnColor_Yellow.setImageDrawable(getResources().getDrawable(R.drawable.normal_yellow));
	}

	private void setWidthImage_Normal() {
		imgBtnWidth1.setImageDrawable(getResources().getDrawable(R.drawable.normal_width1));
		imgBtnWidth2.setImageDrawable(getResources().getDrawable(R.drawable.normal_width2));
		imgBtnWidth3.setImageDrawable(getResources().getDrawable(R.drawable.normal_width3));
	}

	private void checkAudioRecState() {
		// With audio recording disabled the button and time label are hidden and nothing else is
		// updated.
		if (!appCommonClass.isUseAudioRec) {
			btn_Rec.setVisibility(View.GONE);
			txtView_RecTime.setVisibility(View.GONE);
			return;
		} else {
			btn_Rec.setVisibility(View.VISIBLE);
			txtView_RecTime.setVisibility(View.VISIBLE);
		}

		// While recording, the stop icon is shown and the recorder is given the time label so it
		// can update the elapsed time.
		if (appCommonClass.isRecording()) {
			btn_Rec.setBackgroundDrawable(null);
			btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstop));
			appCommonClass.audioRecorder.setRecordingTimeView(txtView_RecTime);
			txtView_RecTime.setText("녹음중");
		} else {
			btn_Rec.setBackgroundDrawable(null);
			btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstart));
			txtView_RecTime.setText("");
		}
	}
	/**
	 * Does nothing when already recording; a missing recorder is created first.
	 */
	private void startAudioRecorder() {
		if (!appCommonClass.isRecording()) {
			if (appCommonClass.audioRecorder == null)
				appCommonClass.audioRecorder = new AudioRecorder(mContext);

			appCommonClass.audioRecorder.StartRec();
			txtView_RecTime.setText("녹음중");
		}
	}
	
	
	/**
	 * Opens the patient image viewer in selection mode with the patient and doctor context; its
	 * result uses the same request code as the gallery.
	 */
	private void callPatientImageGalleryForInputImage(int REQUEST_CODE) {
		Intent intentGallery = new Intent(this, ImageViewer.class);
		intentGallery.putExtra("patientid", patientid);
		intentGallery.putExtra("ChartId", strChartId);
		intentGallery.putExtra("PatientName", strPatientName);
		intentGallery.putExtra("doctorid", appCommonClass.currentDoctorID);
		intentGallery.putExtra("TreatDoctorId", strTreatDoctorId);
		intentGallery.putExtra("TreatDoctorName", "");
		intentGallery.putExtra("AssistId", "");
		intentGallery.putExtra("AssistName", "");
		intentGallery.putExtra("Mode", AppCommonClass.kFLAG_IMAGEVIEWER_IMAGE_SELECT);

		startActivityForResult(intentGallery, REQUEST_CODE);
	}
	/**
	 * First tries a fixed gallery component; when that activity does not exist, Android Q and
	 * later use ACTION_PICK on external images and older versions use a generic image GET_CONTENT.
	 */
	private void callGalleryForInputImage(int REQUEST_CODE) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.setClassName("com.cooliris.media", "com.cooliris.media.Gallery");
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE);
            } else {
                Intent intent = new Intent();

                intent.setAction(Intent.ACTION_GET_CONTENT);

                intent.setType("image/*");

                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }
	
	private void callCameraForInputImage(int REQUEST_CODE) {
		// "CallSPenView" and the request code are passed so the camera screen returns its picture
		// to this activity.
		Intent intentCamera = new Intent(this, CameraControl.class);
		intentCamera.putExtra("CallSPenView", "Y");
		intentCamera.putExtra("RequestCode", REQUEST_CODE);

		startActivityForResult(intentCamera, REQUEST_CODE);
	}
	
	
	/**
	 * Runs on SaveThread. A null capture returns at once; otherwise any failure is reported only
	 * through mSaveErrorMessage, which SaveThread turns into handler message 3.
	 */
	@Override
	public void insertPaintDatas(String strTooth, String strTabletData, Bitmap btmCapture) {
		if (btmCapture == null)
			return;
		
		mSaveErrorMessage = null;
		
		if (strTabletData == null) {
			mSaveErrorMessage = "입력된 타블렛 정보가 없습니다.";
			return;
		}
		
		String mAnnotationFileName;
		String mImageFileName;
		String mThumbnailFileName;
		String tmpName;

		try {
			// The drawing is first cached locally; that temporary file is deleted only after the
			// server accepts the entry, so failed saves leave it behind.
			tmpName = localCacheAnnotation(getImageFileName() + "_Temp_Tablet");
			
			// Image, thumbnail and annotation are uploaded in order and the first null result
			// stops the save. Each call to getImageFileName takes a new timestamp, so the three
			// file names can differ.
			mImageFileName = uploadFtpImage("", btmCapture);
			
			if (mImageFileName == null) {
				mSaveErrorMessage = "FTP File 저장 실패. Capture 이미지 저장에 실패했습니다.  [ insertPaintDatas ]";
				return;
			}
			
			mThumbnailFileName = uploadFtpImage("_Thumbnail", btmCapture);
			
			if (mThumbnailFileName == null) {
				mSaveErrorMessage = "FTP File 저장 실패. Thumbnail 이미지 저장에 실패했습니다.  [ insertPaintDatas ]";
				return;
			}
			
			mAnnotationFileName = uploadFtpAnnotation(getImageFileName() + "_Annotation", "/Scan/", appCommonClass.useFTPImageDownload);
			
			if (mAnnotationFileName == null) {
				mSaveErrorMessage = "FTP File 저장 실패. Annotation 저장에 실패했습니다.  [ insertPaintDatas ]";
				return;
			}
			
			MultipartParams mparams = new MultipartParams();
			String url = appCommonClass.getRealURL("RequestPage.aspx");
			
			mparams.addMultipartContent("request", "TxChartViewInsertPaint");
			mparams.addMultipartContent("requesttype", "json");
			
			// With FTP enabled ("A1") the server receives only file names; otherwise ("A10") no
			// upload happens and the capture bytes and annotation data travel inside this request.
			if (appCommonClass.useFTPImageDownload) {
				mparams.addMultipartContent("tag", "A1");
			} else {
				mparams.addMultipartContent("tag", "A10");
				mparams.addMultipartContent("predata", ConvertUtilClass.getByteArray(btmCapture));
				mparams.addMultipartContent("viewerdata", ConvertUtilClass.getByteArray(btmCapture));
				mparams.addMultipartContent("annData", saveAnnotationFile(mAnnotationFileName));
			}
			
			mparams.addMultipartContent("teeth", strTooth);
			mparams.addMultipartContent("patientid", patientid);
			mparams.addMultipartContent("userid", appCommonClass.currentDoctorID);
			mparams.addMultipartContent("doctorid", strTreatDoctorId);
			mparams.addMultipartContent("kind", strKindCode);
			mparams.addMultipartContent("filterkindno", strFilterKindNo);
			mparams.addMultipartContent("assistid", strAssistId);
			mparams.addMultipartContent("savegubun", "C");
			// Sent as "width,height", for example "1200,1800" for a 1200 by 1800 capture.
			mparams.addMultipartContent("thumbnailsize", btmCapture.getWidth() + "," + btmCapture.getHeight());
			mparams.addMultipartContent("imageftpname", mImageFileName);
			mparams.addMultipartContent("thumbnailfilename", mThumbnailFileName);
			mparams.addMultipartContent("annotationfilename", mAnnotationFileName);
			
			mparams.addMultipartContent("teethvisible", mBolVisibleTeeth == true ? "Y" : "N");
			mparams.addMultipartContent("usebackgroudline", mBolUseBackgroudLine == true ? "Y" : "N");
			
			// Treatment-plan entries also carry their master and detail keys and title so the
			// server can attach the drawing to the plan.
			if (bTreatPlanMode) {
				mparams.addMultipartContent("masterkey", strMasterKey);
				mparams.addMultipartContent("detailKey", strDetailKey);
				mparams.addMultipartContent("detailSeq", strDetailSeq);
				mparams.addMultipartContent("title", strTitle);
				mparams.addMultipartContent("treatplan", "Y");
			}
			
			InputStream inputStream = MultipartPost.executeMultipartPost(mparams, url);
			String strJsonData = ConvertUtilClass.getString(inputStream);
			
			if (strJsonData == "") {
				mSaveErrorMessage = "DB 저장 실패. Json 데이터가 null 값입니다. [ insertPainDatas ]";
				return;
			}
			
			JSONObject jsonobj = new JSONObject(strJsonData);
			
			// On success the first row of "Table" is copied into the launching intent so the
			// caller can show the new entry without another query; in treatment-plan mode only the
			// new detail key ("Column1") is kept.
			boolean isSaved = jsonobj.getBoolean("Result");
			if(isSaved) {
				if (!bTreatPlanMode) {
					JSONArray jsonArray = jsonobj.getJSONArray("Table");
					JSONObject data = jsonArray.getJSONObject(0);

					intentRecieved.putExtra("MDate",data.getString("MDate"));
					intentRecieved.putExtra("KindName",data.getString("KindName"));
					intentRecieved.putExtra("RealKindName",data.getString("RealKindName"));
					intentRecieved.putExtra("KindNo",data.getString("KindNo"));
					intentRecieved.putExtra("Tooth",data.getString("Tooth"));
					intentRecieved.putExtra("MedicalName",data.getString("MedicalName"));
					intentRecieved.putExtra("MedicalNo", data.getString("MedicalNo"));
					intentRecieved.putExtra("Doctor", data.getString("Doctor"));
					intentRecieved.putExtra("DoctorNo", data.getString("DoctorNo"));
					intentRecieved.putExtra("Price", data.getString("Price"));
					intentRecieved.putExtra("OrdNo", data.getString("OrdNo"));					
					intentRecieved.putExtra("ImageKey", data.getString("ImageKey"));
					intentRecieved.putExtra("TxSelectNos",data.getString("TxSelectNos"));
					intentRecieved.putExtra("TxSelectNames",data.getString("TxSelectNames"));
					intentRecieved.putExtra("TxCount",data.getString("TxCount"));
					intentRecieved.putExtra("MasterKey", data.getString("MasterKey"));
					intentRecieved.putExtra("XRayYN", data.getString("XRayYN"));
					intentRecieved.putExtra("ImportantYN", data.getString("ImportantYN"));
					intentRecieved.putExtra("LastShow",data.getString("LastShow"));
					intentRecieved.putExtra("DetailKey", data.getString("DetailKey"));					
					intentRecieved.putExtra("Height",data.getString("Height"));
					intentRecieved.putExtra("ImgYN", data.getString("ImgYN"));
					intentRecieved.putExtra("MobileYN", data.getString("MobileYN"));
					intentRecieved.putExtra("ImageFtpName", data.getString("ImageFtpName"));
					intentRecieved.putExtra("ThumbnailFtpName", data.getString("ThumbnailFtpName"));
					intentRecieved.putExtra("AnnotationFtpName", data.getString("AnnotationFtpName"));
				} else {
					JSONArray jsonArray = jsonobj.getJSONArray("Table");
					JSONObject data = jsonArray.getJSONObject(0);
					
					strDetailKey = data.getString("Column1");
				}
				
				File deleteFile = new File(tmpName);
				deleteFile.delete();
				
				setResult(RESULT_OK, intentRecieved);
			} else {
				
				// A rejected save passes the server's message to the user and returns RESULT_ERROR
				// with the unchanged intent.
				mSaveErrorMessage = jsonobj.getString("Message");
				setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			mSaveErrorMessage = "Try Catch Error. [ insertTabletDatas ] UnsupportedEncodingException :  " + e.getMessage() + e.getStackTrace().toString();
		} catch (Exception e) {
			e.printStackTrace();
			mSaveErrorMessage = "Try Catch Error. [ insertTabletDatas ] Exception :  " + e.getMessage() + e.getStackTrace().toString();
		}
	}

	/**
	 * Runs on SaveThread like insertPaintDatas but updates the entry identified by mMasterKey,
	 * with tags "U3" for FTP and "U10" for embedded data.
	 */
	@Override
	public void updatePaintDatas(String strTooth, String strTabletData, Bitmap btmCapture, String mMasterKey) {
		if (btmCapture == null)
			return;
		
		mSaveErrorMessage = null;
		
		if (strTabletData == null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("저장 실패");
			alert.setMessage("입력된 타블렛 정보가 없습니다.");
			alert.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			alert.show();
			return;
		}
		
		String mAnnotationFileName;
		String mImageFileName;
		String mThumbnailFileName;
		String tmpName;
		
		try {
			tmpName = localCacheAnnotation(getImageFileName() + "_Temp_Tablet");
			
			mImageFileName = uploadFtpImage("", btmCapture);

			if (mImageFileName == null) {
				mSaveErrorMessage = "FTP File 저장 실패. Capture 이미지 저장에 실패했습니다.  [ updatePainDatas ]";
				return;
			}
			
			mThumbnailFileName = uploadFtpImage("_Thumbnail", btmCapture);
			
			if (mThumbnailFileName == null) {
				mSaveErrorMessage = "FTP File 저장 실패. Thumbnail 이미지 저장에 실패했습니다.  [ updatePainDatas ]";
				return;
			}

			mAnnotationFileName = uploadFtpAnnotation(getImageFileName() + "_Annotation", "/Scan/", appCommonClass.useFTPImageDownload);

			if (mAnnotationFileName == null) {
				mSaveErrorMessage = "FTP File 저장 실패. Annotation 저장에 실패했습니다.  [ updatePainDatas ]";
				return;
			}
			
			MultipartParams mparams = new MultipartParams();
			String url = appCommonClass.getRealURL("RequestPage.aspx");
			
			mparams.addMultipartContent("request", "TxChartViewInsertPaint");
			mparams.addMultipartContent("requesttype", "json");

			if (appCommonClass.useFTPImageDownload) {
				mparams.addMultipartContent("tag", "U3");
			} else {
				mparams.addMultipartContent("tag", "U10");
				mparams.addMultipartContent("predata", ConvertUtilClass.getByteArray(btmCapture));
				mparams.addMultipartContent("viewerdata", ConvertUtilClass.getByteArray(btmCapture));
				mparams.addMultipartContent("annData", saveAnnotationFile(mAnnotationFileName));
			}
			
			mparams.addMultipartContent("teeth", strTooth);
			mparams.addMultipartContent("userid", appCommonClass.currentDoctorID);
			mparams.addMultipartContent("doctorid", strTreatDoctorId);
			mparams.addMultipartContent("masterkey", mMasterKey);
			mparams.addMultipartContent("filterkindno", strFilterKindNo);
			mparams.addMultipartContent("assistid", strAssistId);
			
			mparams.addMultipartContent("savegubun", "C");
			mparams.addMultipartContent("thumbnailsize",  btmCapture.getWidth() + "," + btmCapture.getHeight());
			mparams.addMultipartContent("imageftpname", mImageFileName);
			mparams.addMultipartContent("thumbnailfilename", mThumbnailFileName);
			mparams.addMultipartContent("annotationfilename", mAnnotationFileName);
			
			mparams.addMultipartContent("teethvisible", mBolVisibleTeeth == true ? "Y" : "N");
			mparams.addMultipartContent("usebackgroudline", mBolUseBackgroudLine == true ? "Y" : "N");
			
			// In treatment-plan mode the update also sends the memo and price, which the insert
			// does not.
			if (bTreatPlanMode) {
				mparams.addMultipartContent("detailKey", strDetailKey);
				mparams.addMultipartContent("detailSeq", strDetailSeq);
				mparams.addMultipartContent("title", strTitle);
				mparams.addMultipartContent("submemo", strSubMemo);
				mparams.addMultipartContent("price", strPrice);
				mparams.addMultipartContent("treatplan", "Y");
			}
			
			
			// The background source name is sent only when one exists, so the server keeps the
			// link between the edited drawing and its original image.
			if (!mSpenOriginalFileName.equals("")) {
				mparams.addMultipartContent("originalftpname", mSpenOriginalFileName);
			}
			
			
			
			InputStream inputStream =  MultipartPost.executeMultipartPost(mparams, url);
			// The capture is recycled right after posting, so the caller must not use it after
			// this method.
			btmCapture.recycle();
			
			String strJsonData = ConvertUtilClass.getString(inputStream);
			if (strJsonData == "") {
				mSaveErrorMessage = "DB 저장 실패. Json 데이터가 null 값입니다. [ updatePainDatas ]";
				return;
			}
			
			JSONObject jsonobj = new JSONObject(strJsonData);
			
			boolean isSaved = jsonobj.getBoolean("Result");
			if(isSaved) {
				if (!bTreatPlanMode) {
					JSONArray jsonArray = jsonobj.getJSONArray("Table");
					JSONObject data = jsonArray.getJSONObject(0);
					
					intentRecieved.putExtra("MDate",data.getString("MDate"));
					intentRecieved.putExtra("KindName",data.getString("KindName"));
					intentRecieved.putExtra("RealKindName",data.getString("RealKindName"));
					intentRecieved.putExtra("KindNo",data.getString("KindNo"));
					intentRecieved.putExtra("Tooth",data.getString("Tooth"));
					intentRecieved.putExtra("MedicalName",data.getString("MedicalName"));
					intentRecieved.putExtra("MedicalNo", data.getString("MedicalNo"));
					intentRecieved.putExtra("Doctor", data.getString("Doctor"));
					intentRecieved.putExtra("DoctorNo", data.getString("DoctorNo"));
					intentRecieved.putExtra("Price", data.getString("Price"));
					intentRecieved.putExtra("OrdNo", data.getString("OrdNo"));
					intentRecieved.putExtra("ImageKey", data.getString("ImageKey"));
					intentRecieved.putExtra("TxSelectNos",data.getString("TxSelectNos"));
					intentRecieved.putExtra("TxSelectNames",data.getString("TxSelectNames"));
					intentRecieved.putExtra("TxCount",data.getString("TxCount"));
					intentRecieved.putExtra("MasterKey", data.getString("MasterKey"));
					intentRecieved.putExtra("XRayYN", data.getString("XRayYN"));
					intentRecieved.putExtra("ImportantYN", data.getString("ImportantYN"));
					intentRecieved.putExtra("LastShow",data.getString("LastShow"));
					intentRecieved.putExtra("DetailKey", data.getString("DetailKey"));
					intentRecieved.putExtra("Height",data.getString("Height"));
					intentRecieved.putExtra("ImgYN", data.getString("ImgYN"));
					intentRecieved.putExtra("MobileYN", data.getString("MobileYN"));
					intentRecieved.putExtra("ImageFtpName", data.getString("ImageFtpName"));
					intentRecieved.putExtra("ThumbnailFtpName", data.getString("ThumbnailFtpName"));
					intentRecieved.putExtra("AnnotationFtpName", data.getString("AnnotationFtpName"));
				}

				File deleteFile = new File(tmpName);
				deleteFile.delete();
				
				setResult(RESULT_OK, intentRecieved);
			} else {
				
				mSaveErrorMessage = jsonobj.getString("Message");
				setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			mSaveErrorMessage = "Try Catch Error. [ updateTabletDatas ] UnsupportedEncodingException :  " + e.getMessage() + e.getStackTrace().toString();
		} catch (Exception e) {
			e.printStackTrace();
			mSaveErrorMessage = "Try Catch Error. [ updateTabletDatas ] Exception :  " + e.getMessage() + e.getStackTrace().toString();
		}
	}
	
	/**
	 * Writes the current drawing as an .spd file under the external files directory when external
	 * storage is mounted, otherwise the internal one, and returns that path.
	 */
	public String localCacheAnnotation(String mFileName) {
		String inCacheFileName = "";
		if (AppCommonClass.isSDCardMounted()) {
			inCacheFileName = mContext.getExternalFilesDir(null) + "/" + mFileName + ".spd";
		} else {
			inCacheFileName = mContext.getFilesDir() + "/" + mFileName + ".spd";
		}
		tablet.getDrawData(inCacheFileName);
		
		return inCacheFileName;
	}
	
	/**
	 * Produces a 17-digit yyyyMMddHHmmssSSS timestamp followed by "_chartId_patientName"; the
	 * leading digits are what getFtpDirectoryPath splits into folders.
	 */
	public String getImageFileName() {

		String dateString = "";

		SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMddHHmmssSSS");

		dateString += formatDate.format(System.currentTimeMillis());

		dateString += '_' + strChartId + '_' + strPatientName;
		
		return dateString;
	}

	/**
	 * Assumes the name starts with yyyyMMdd: a name beginning with those eight digits under root
	 * "/Scan/" maps to "/Scan/yyyy/MM/dd/". Names shorter than eight characters throw.
	 */
	public String getFtpDirectoryPath(String mImageName, String mRootPath) {
		StringBuilder str = new StringBuilder();

		str.append(mRootPath).append(mImageName.substring(0, 4));
		str.append("/").append(mImageName.substring(4, 6));
		str.append("/").append(mImageName.substring(6, 8)).append("/");

		return str.toString();
	}
	
	/**
	 * Unlike localCacheAnnotation this writes into the cache directory and returns the bytes the
	 * tablet reports for that file.
	 */
	public byte[] saveAnnotationFile(String mFileName) {
		String inCacheFileName = "";
		
		if (AppCommonClass.isSDCardMounted()) {
			inCacheFileName = mContext.getExternalCacheDir() + "/" + mFileName + ".spd";
		} else {
			inCacheFileName = mContext.getCacheDir() + "/" + mFileName + ".spd";
		}
		
		return tablet.getDrawData(inCacheFileName);
	}

	/**
	 * Returns null for a null or empty name. The local folder mirrors the remote one under the
	 * cache directory, using the yyyy/MM/dd prefix of the name.
	 */
	private Bitmap getFtpImageBitmap(String strImagePath, String fromAppRoot)
	{
		String documentPath = "";
		String documentImagePath = "";

		String strMobileImageFileName;
		String strRemoteImageFileName;
		
		if(strImagePath == null || strImagePath.equals("")) {
			return null;
		} else
		{
			Bitmap bitmapFromSdcard = null;
			if (AppCommonClass.isSDCardMounted()) {
				documentPath = mContext.getExternalCacheDir().getAbsolutePath();
			} else {
				documentPath = mContext.getCacheDir().getAbsolutePath();
			}
			
			documentImagePath = documentPath + fromAppRoot + strImagePath.substring(0, 4) + "/" + strImagePath.substring(4,6) +"/" + strImagePath.substring(6, 8) +"/";
			strMobileImageFileName = documentImagePath;

			String imageRemoteURL = fromAppRoot + strImagePath.substring(0, 4) + "/" + strImagePath.substring(4,6) +"/" + strImagePath.substring(6, 8) +"/";
			strRemoteImageFileName = imageRemoteURL;
			
			// 확장자가 없으면 .jpg 를 붙임
			if (!strImagePath.contains(".")) {
				strImagePath = strImagePath +".jpg";
			}
				
			
			if(appCommonClass.useFTPImageDownload) {
				FtpClientMgr ftpClientMgr = new FtpClientMgr();
				String strTempLocalFilePath;
				
				strTempLocalFilePath = strMobileImageFileName + strImagePath;
				
				File tempLocalFile = new File(strTempLocalFilePath);

				if(ftpClientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT)))
				{
					if(ftpClientMgr.login("<FTP_USER>", "<FTP_PASSWORD>"))
					{
						ftpClientMgr.setConnectMode(1);
						ftpClientMgr.cd(strRemoteImageFileName);
						
						FTPFile[] ftpFilesForPatient = ftpClientMgr.list(); // Download 할 파일의 list
						 
						if(ftpFilesForPatient == null) { // 목록을 가져오지 못하면 종료
							ftpClientMgr.logout();
							ftpClientMgr.disconnect();
							return null;
						}
						for(FTPFile f: ftpFilesForPatient) {
							if(f.getName().equals(strImagePath)) {
								
								// A file is downloaded only when its remote size differs from the
								// local copy; a missing local file has length 0, so it is always
								// fetched.
								if(f.getSize() != tempLocalFile.length()){
									if(!ftpClientMgr.get(strMobileImageFileName, strImagePath, FtpClientMgr.BINARY_FILE_TYPE))
										Log.d("FtpDownLoader", "File DownLoad Failed!!");
									else
										Log.d("FtpDownLoader", "File DownLoad Success!!");
								} else {
									Log.d("FtpDownLoader", "File is DownLoaded!!");
								}
							}
						}

						ftpClientMgr.logout();
						ftpClientMgr.disconnect();
						// The bitmap is decoded from the local folder even when the name was not
						// in the listing, so a previously cached copy is still used.
						return ConvertUtilClass.getBitmap(mContext, strMobileImageFileName, strImagePath);
					}
					else
						Log.d("FtpDownLoader", "FTP Login Failed!!");
					ftpClientMgr.disconnect();
				} else {
					Log.d("FtpDownLoader", "FTP Connect Failed!!");
				}
				return null;
			}else
			{
				String getImagePath = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT +"/ImageData" + imageRemoteURL;

				// Spaces are encoded as %20 for the URL, and the encoded name is also used for the
				// local file.
				if(strImagePath.contains(" ")){
					strImagePath = strImagePath.replace(" ", "%20");					
				}
				
				getImagePath = getImagePath + strImagePath;
				
				// 웹서버에서 사진 가져오기	
				HttpClient httpClient = null;
				httpClient = AndroidHttpClient.newInstance("Android");
				HttpGet httpRequest = new HttpGet(getImagePath);

				try {
					HttpResponse response = httpClient.execute(httpRequest);
					final int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode != HttpStatus.SC_OK) {
						Log.w("ImageDownloader", "Error " + statusCode
								+ " while retrieving bitmap from " + getImagePath);
						return null;
					}
					
					HttpEntity resEntity = response.getEntity();

					if (resEntity != null) {
						InputStream is = null;
						try {
							is = resEntity.getContent();
							
							// Each path segment is created in turn from the root, because
							// FileOutputStream does not create missing folders.
							String[] temp = strMobileImageFileName.split("/");
							
							String tempPath = "/";
							for (String t : temp) {
								tempPath = tempPath + t + "/";
								
								File file = new File(tempPath);
								if (!file.isDirectory()) {
									file.mkdir();
								}
							}
							
							File tempLocalFile = new File(strMobileImageFileName, strImagePath);
							FileOutputStream fos = new FileOutputStream(tempLocalFile, false);
							byte[] buf = new byte[1024];
							int nRead = 0;
							while ((nRead = is.read(buf)) > 0) {
								fos.write(buf, 0, nRead);
							}
							fos.close();

							is.close();
							
							bitmapFromSdcard = ConvertUtilClass.getBitmap(mContext, strMobileImageFileName, strImagePath);
							
						} finally {
							if (is != null) {
								is.close();
							}
							resEntity.consumeContent();
							
						}
						return bitmapFromSdcard;
					}
				} catch (IOException e) {
					httpRequest.abort();
					Log.w("download", "I/O error while retrieving bitmap from " + getImagePath, e);
				} catch (IllegalStateException e) {
					httpRequest.abort();
					Log.w("download", "Incorrect URL: " + getImagePath);
				} catch (Exception e) {
					httpRequest.abort();
					Log.w("download", "Error while retrieving bitmap from " + getImagePath, e);
				} finally {
					if ((httpClient instanceof AndroidHttpClient)) {
						((AndroidHttpClient) httpClient).close();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Downloads an .spd annotation the same way as getFtpImageBitmap, but stores its text in
	 * strInkData and its local path in mLocalSAMMFilePath instead of returning a value; on any
	 * failure both keep their previous values.
	 */
	private void getFtpTextString(String strImagePath, String fromAppRoot)
	{
		String documentPath = "";
		String documentImagePath = "";

		String strMobileImageFileName;
		String strRemoteImageFileName;
		
		if(strImagePath == null || strImagePath.equals("")) {
			return;
		} 
			
		else
		{
			if (AppCommonClass.isSDCardMounted()) {
				documentPath = mContext.getExternalCacheDir().getAbsolutePath();
			} else {
				documentPath = mContext.getCacheDir().getAbsolutePath();
			}
			
			
			
			documentImagePath = documentPath + fromAppRoot + strImagePath.substring(0, 4) + "/" + strImagePath.substring(4,6) +"/" + strImagePath.substring(6, 8) +"/";
			strMobileImageFileName = documentImagePath;

			String imageRemoteURL = fromAppRoot + strImagePath.substring(0, 4) + "/" + strImagePath.substring(4,6) +"/" + strImagePath.substring(6, 8) +"/";
			strRemoteImageFileName = imageRemoteURL;
			
			if (appCommonClass.useFTPImageDownload){
				FtpClientMgr ftpClientMgr = new FtpClientMgr();
				
				int dotIndex = strImagePath.indexOf(".");
				
				// Only a name without any dot gets the ".spd" extension.
				if(dotIndex < 0) {
					strImagePath = strImagePath +".spd";
				}
				
				String strTempLocalFilePath;
				
				strTempLocalFilePath = strMobileImageFileName + strImagePath;
				
				File tempLocalFile = new File(strTempLocalFilePath);

				if(ftpClientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT)))
				{
					if(ftpClientMgr.login("<FTP_USER>", "<FTP_PASSWORD>"))
					{
						ftpClientMgr.setConnectMode(1);
						ftpClientMgr.cd(strRemoteImageFileName);
						
						FTPFile[] ftpFilesForPatient = ftpClientMgr.list(); // Download 할 파일의 list
						 
						if(ftpFilesForPatient == null) { // 목록을 가져오지 못하면 종료
							ftpClientMgr.logout();
							ftpClientMgr.disconnect();
							return;
						}
						for(FTPFile f: ftpFilesForPatient) {
							if(f.getName().equals(strImagePath)) {
								
								if(f.getSize() != tempLocalFile.length()){
									if(!ftpClientMgr.get(strMobileImageFileName, strImagePath, FtpClientMgr.BINARY_FILE_TYPE))
										Log.d("FtpDownLoader", "File DownLoad Failed!!");
									else
										Log.d("FtpDownLoader", "File DownLoad Success!!");
								} else {
									Log.d("FtpDownLoader", "File is DownLoaded!!");
								}
							}
						}
						
						// The text is read from the local folder after the listing loop, so an
						// earlier cached file is used if the download was skipped or failed.
						strInkData = ConvertUtilClass.getStringFromTextFile(strMobileImageFileName, strImagePath);
						
						mLocalSAMMFilePath = strMobileImageFileName + strImagePath;
						
						
						ftpClientMgr.logout();
					}
					else
						Log.d("FtpDownLoader", "FTP Login Failed!!");
					ftpClientMgr.disconnect();
				} else {
					Log.d("FtpDownLoader", "FTP Connect Failed!!");
					return;
				}					
				return;
			} else {
				String getImagePath = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT +"/ImageData" + imageRemoteURL;

				if(strImagePath.contains(" ")){
					strImagePath = strImagePath.replace(" ", "%20");					
				}
				
				getImagePath = getImagePath + strImagePath;
				
				// 웹서버에서 파일 가져오기	
				HttpClient httpClient = null;
				httpClient = AndroidHttpClient.newInstance("Android");
				HttpGet httpRequest = new HttpGet(getImagePath);

				try {
					HttpResponse response = httpClient.execute(httpRequest);
					final int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode != HttpStatus.SC_OK) {
						Log.w("ImageDownloader", "Error " + statusCode
								+ " while retrieving bitmap from " + getImagePath);
						return;
					}
					
					HttpEntity resEntity = response.getEntity();

					if (resEntity != null) {
						InputStream is = null;
						try {
							is = resEntity.getContent();
							
							String[] temp = strMobileImageFileName.split("/");
							
							String tempPath = "/";
							for (String t : temp) {
								tempPath = tempPath + t + "/";
								
								File file = new File(tempPath);
								if (!file.isDirectory()) {
									file.mkdir();
								}
							}
							
							File tempLocalFile = new File(strMobileImageFileName, strImagePath);
							FileOutputStream fos = new FileOutputStream(tempLocalFile, false);
							byte[] buf = new byte[1024];
							int nRead = 0;
							while ((nRead = is.read(buf)) > 0) {
								fos.write(buf, 0, nRead);
								
							}
							
							 
							// The text is read before fos is closed, so the read relies on the
							// bytes already written to the file.
							strInkData = ConvertUtilClass.getStringFromTextFile(strMobileImageFileName, strImagePath);
							
							mLocalSAMMFilePath = strMobileImageFileName + strImagePath;
							fos.close();
							is.close();
							
						} finally {
							if (is != null) {
								is.close();
							}
							resEntity.consumeContent();
							
							return;
						}
					}
				} catch (IOException e) {
					httpRequest.abort();
					Log.w("download", "I/O error while retrieving bitmap from " + getImagePath, e);
				} catch (IllegalStateException e) {
					httpRequest.abort();
					Log.w("download", "Incorrect URL: " + getImagePath);
				} catch (Exception e) {
					httpRequest.abort();
					Log.w("download", "Error while retrieving bitmap from " + getImagePath, e);
				} finally {
					if ((httpClient instanceof AndroidHttpClient)) {
						((AndroidHttpClient) httpClient).close();
					}
				}
			}
		}
		return;
	}
	
	/**
	 * Returns the uploaded file name, or null when writing or any FTP step fails. Without FTP it
	 * only creates the name, because the bytes are then sent inside the multipart request.
	 */
	public String uploadFtpImage(String mFileNameSuffix, Bitmap mScreenBitmap) {
		String uploadPath = "";
		
		if (appCommonClass.useFTPImageDownload) {
			FtpClientMgr ftpClientMgr = new FtpClientMgr();

			if (mFileNameSuffix == null)
				mFileNameSuffix = "";
			
			Bitmap caputerBitmap;
			// A null bitmap means the current canvas is captured here.
			if (mScreenBitmap == null)
				caputerBitmap = tablet.getCaptureBitmap(false);
			else
				caputerBitmap = mScreenBitmap;

			// Overwrites the shared mFileName field with a new timestamp name, which is also the
			// name FtpThread reads.
			mFileName = getImageFileName();
			
			String uploadFile;
			
			if (AppCommonClass.isSDCardMounted()) {
				uploadPath = mContext.getExternalCacheDir() + "/"; // 폴더이름
				uploadFile = mContext.getExternalCacheDir() + "/" + mFileName + mFileNameSuffix + ".jpg";
			} else {
				uploadPath = mContext.getCacheDir() + "/"; // 폴더이름
				uploadFile = mContext.getCacheDir() + "/" + mFileName + mFileNameSuffix + ".jpg";
			}
			
			try {	
				FileOutputStream out = new FileOutputStream(uploadFile);
				// The bitmap is compressed as PNG at quality 100 into a file whose name ends in
				// ".jpg", and that name is what the server receives.
				caputerBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving");
				return null;
			}
			
			// When useRansomwareDllSave is set, the same local file is also passed to
			// uploadFileFtpRansomwareDll before the regular upload.
			if (appCommonClass.useRansomwareDllSave) {
				appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, uploadPath, getFtpDirectoryPath(mFileName, "/Scan/"), mFileName + mFileNameSuffix + ".jpg");
			}
			
			
			if (ftpClientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
				if (ftpClientMgr.login("<FTP_USER>", "<FTP_PASSWORD>")) {
					ftpClientMgr.setConnectMode(1);
					// The target folder comes from the timestamp at the start of the name, for
					// example "/Scan/yyyy/MM/dd/".
					ftpClientMgr.cd(getFtpDirectoryPath(mFileName, "/Scan/"));

					if (!ftpClientMgr.put(uploadPath, mFileName + mFileNameSuffix + ".jpg", FtpClientMgr.BINARY_FILE_TYPE, 1)) { 
						Log.d("FtpUpLoad", "File UpLoad Failed!!");
						ftpClientMgr.logout();
						ftpClientMgr.disconnect();
						
						return null;
					}
				
					ftpClientMgr.logout();
					ftpClientMgr.disconnect();
				} else {
					Log.d("FtpDownLoader", "FTP Login Failed!!");
					ftpClientMgr.disconnect();
					return null;
				}
					
			} else {
				Log.d("FtpDownLoader", "FTP Connect Failed!!");
				return null;
			}
			
			return mFileName + mFileNameSuffix + ".jpg";
		} else {
			if (mFileNameSuffix == null)
				mFileNameSuffix = "";
			
			mFileName = getImageFileName();
			
			return mFileName + mFileNameSuffix + ".jpg";
		}
	}
	
	/**
	 * With uploadFTPYN false nothing is written or uploaded and only the ".spd" name is returned;
	 * otherwise the drawing is written to the cache and uploaded under inputRootPath.
	 */
	public String uploadFtpAnnotation(String mFileName, String inputRootPath, boolean uploadFTPYN) {
		if (uploadFTPYN) {
			FtpClientMgr ftpClientMgr = new FtpClientMgr();

			String uploadPath = "";
			String uploadFile = "";
			
			if (AppCommonClass.isSDCardMounted()) {
				uploadPath = mContext.getExternalCacheDir() + "/"; // 폴더이름
				uploadFile = mContext.getExternalCacheDir() + "/" + mFileName + ".spd";  // 화일이름
			} else {
				uploadPath = mContext.getCacheDir() + "/"; // 폴더이름
				uploadFile = mContext.getCacheDir() + "/" + mFileName + ".spd";  // 화일이름
			}
			
			tablet.getDrawData(uploadFile);

			if (appCommonClass.useRansomwareDllSave) {
				// The extra copy always goes under "/Scan/", whatever inputRootPath is.
				appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, uploadPath, getFtpDirectoryPath(mFileName, "/Scan/"), mFileName + ".spd");
			}
			
			if (ftpClientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
				if (ftpClientMgr.login("<FTP_USER>", "<FTP_PASSWORD>")) {
					ftpClientMgr.setConnectMode(1);
					
					ftpClientMgr.cd(getFtpDirectoryPath(mFileName, inputRootPath));

					if (!ftpClientMgr.put(uploadPath, mFileName + ".spd", FtpClientMgr.BINARY_FILE_TYPE, 1)) {
						Log.d("FtpUpLoad", "File UpLoad Failed!!");
						ftpClientMgr.logout();
						ftpClientMgr.disconnect();
						
						return null;
					}
					
					ftpClientMgr.logout();
					ftpClientMgr.disconnect();
				} else {
					Log.d("FtpDownLoader", "FTP Login Failed!!");
					ftpClientMgr.disconnect();
					return null;
				}
					
			} else {
				Log.d("FtpDownLoader", "FTP Connect Failed!!");
				return null;
			}
			
			return mFileName + ".spd";
		} else {
			return mFileName + ".spd";
		}
	}
	
	
	
	/**
	 * Downloads the stored image named by mFileName in the background and sets it as the canvas
	 * background, only when request code 100 was passed.
	 */
	private class FtpThread extends AsyncTask<Object, Void, Bitmap > {
		int mAtRequestCode;
		
		@Override
		protected Bitmap  doInBackground(Object... params) {
			if (params != null && params.length > 0) {
				mAtRequestCode = ((Integer)params[0]).intValue();
			}

			return getFtpImageBitmap(mFileName, "/Scan/");
		}
		
		@Override
		protected void onPostExecute(Bitmap  result) {
			if (result != null && mAtRequestCode == 100) {
				tablet.setCanvasBitmap(result);
			}
		}
    }
	
	/**
	 * Merges a treatment set into the current drawing: a progress dialog is shown first, the
	 * annotation is fetched off the UI thread, and onPostExecute scales, appends and draws it.
	 */
	private class DownloadTreatSetThread extends AsyncTask<Object, Void, String> {
		String mAtannotationFtpName = null;
		String mAtSize = null;
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            prsDialog = ProgressDialog.show(mContext, "정보를 불러오는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
        }
		
		@Override
		protected String doInBackground(Object... params) {
			if (params != null && params.length > 0) {
				mAtannotationFtpName = ((String)params[0]);
				mAtSize  = ((String)params[1]);
			}
			
			// strInkData is cleared first so a failed download returns "" and addAnnotations adds
			// nothing, instead of re-adding earlier ink.
			strInkData = "";
	    	getFtpTextString(mAtannotationFtpName, "/Scan/");
	    	
	    	return strInkData;
		}
		
		@Override
		protected void onPostExecute(String postData) {
			
			// The stored size is a "width,height" string: "1280,800" sets an original width of
			// 1280 and height of 800 before the objects are added.
			if (mAtSize.split(",").length > 0) {
				tablet.setOriWidth(Integer.valueOf(mAtSize.split(",")[0]));
				tablet.setOriHeight(Integer.valueOf(mAtSize.split(",")[1]));
			}
			addAnnotations(postData);
			
	    	
	    	tablet.drawSavedObj();
	    	
	    	try {
	    		prsDialog.cancel();
	    		prsDialog.dismiss();
	    		prsDialog = null;
	    	} catch (Exception e) {}
	    	
	    	// The downloaded set file is deleted after use and the path cleared, so SaveThread
	    	// does not try to delete it again.
	    	if (mLocalSAMMFilePath != null) {
				File deleteFile = new File(mLocalSAMMFilePath);
				deleteFile.delete();
			}
	    	
			mLocalSAMMFilePath = "";
			
		}
    }
	
	/**
	 * Requests the doctor's chart settings ("CommonDatas", tag "QL") asynchronously; HttpThread
	 * hands the reply to the InputStream overload.
	 */
	private void setChartSettingAndFilterList(String strTreatDoctorId) {
		String url = appCommonClass.getRealURL("RequestPage.aspx");
		MultipartParams mparams = new MultipartParams();
		try {
			mparams.addMultipartContent("request", "CommonDatas");
			mparams.addMultipartContent("requesttype", "json");
			mparams.addMultipartContent("tag", "QL");
			mparams.addMultipartContent("doctorid", strTreatDoctorId);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_CHARTSETTING_INFO, url, mparams);  
			} else {
				new HttpThread().execute(REQUEST_CODE_DATA_CHARTSETTING_INFO, url, mparams);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds settingDataList from the server reply. Only rows with Gubun "M" and UseYn "Y" are
	 * kept, and the row whose code equals strFilterKindNo supplies the treatment-kind button
	 * label.
	 */
	private void setChartSettingAndFilterList(InputStream inputStream) {
		if (settingDataList != null && settingDataList.size() > 0) {
			settingDataList.removeAll(settingDataList);
			settingDataList.clear();
			settingDataList = null;	
		}
		
		settingDataList = new ArrayList<SettingData>();

		String strJsonData;
		
		try {
			strJsonData = ConvertUtilClass.getString(inputStream);
			inputStream.close();
			
			// An empty reply leaves the list empty, so the treatment-kind button opens nothing.
			if (strJsonData == "")
				return;
			JSONObject jsonobj = new JSONObject(strJsonData);

			boolean isSaved = jsonobj.getBoolean("Result");
			if (isSaved) {
				JSONArray jsonArray = jsonobj.getJSONArray("Table");

				int size = jsonArray.length();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						JSONObject data = jsonArray.getJSONObject(i);
						SettingData sData = new SettingData();
						sData.setCode(data.getString("Code"));
						sData.setCodeName(data.getString("CodeName"));
						sData.setGubunUseYn(data.getString("GubunUseYn"));
						sData.setKindColor(Integer.valueOf(data.getString("KindColor")));
						sData.setListColor(Integer.valueOf(data.getString("ListColor")));
						sData.setFilterCk(data.getString("FilterCk"));
						sData.setDefaultYN(data.getString("DefaultYn"));
						sData.setUseYN(data.getString("UseYn"));
						sData.setGubun(data.getString("Gubun"));
						sData.setDisSeq(data.getString("DisSeq"));

						if (sData.getGubun().equals("M")
								&& sData.getUseYN().equals("Y")) {
							settingDataList.add(sData);
							
							if (sData.getCode().equals(strFilterKindNo)) {
								btn_TreatKind.setText(sData.getCodeName());
							}
						}
					}
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows a confirmation only when the server reports success; failures and parse errors are
	 * only logged.
	 */
	private void insertTreatSet(InputStream inputStream) {
		String strJsonData;
		
		try {
			strJsonData = ConvertUtilClass.getString(inputStream);
			inputStream.close();
			
			if (strJsonData == "")
				return;
			JSONObject jsonobj = new JSONObject(strJsonData);

			boolean isSaved = jsonobj.getBoolean("Result");
			if (isSaved) {
				AlertDialog.Builder alert = new AlertDialog.Builder(TabletControl.this);
				alert.setTitle("상용구 저장");
				alert.setMessage("저장 했습니다.");
				alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				alert.show();
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Opens the treatment-set browser for kind "4000"; the chosen set comes back through
	 * onActivityResult and didSelectedTreatSet.
	 */
	private void openTreatSetControl() {
		Intent intent = new Intent(mContext, TreatSetControl.class);
		intent.putExtra("KindCode", "4000");
		intent.putExtra("TreatDoctorId", strTreatDoctorId);
		
		startActivityForResult(intent, AppCommonClass.REQUEST_CODE_INSERT_TREATSET);
	}
	
	/**
	 * Does nothing when the canvas has no drawing. The screen size in pixels is stored as the set
	 * size, which DownloadTreatSetThread later uses to scale the set when it is inserted.
	 */
	private void insertTreatSet() {
		if (tablet.getDrawData() == null)
			return;
		
		String url = appCommonClass.getRealURL("RequestPage.aspx");
		MultipartParams mparams = new MultipartParams();
		try {
			String mAnnotationFileName = appCommonClass.getTreatSetFileName() +"_Annotation";
			
			mparams.addMultipartContent("request", "TxChartView");
			mparams.addMultipartContent("requesttype", "json");
			mparams.addMultipartContent("tag", "AT");

			mparams.addMultipartContent("doctorid", strTreatDoctorId);

			
			mparams.addMultipartContent("kind", strKindCode);
			mparams.addMultipartContent("viewerdata", ConvertUtilClass.getByteArray(tablet.getCaptureBitmap(false)));
			mparams.addMultipartContent("annotationfilename", String.format("%s.spd", mAnnotationFileName));
			mparams.addMultipartContent("size", String.format("%s,%s", String.valueOf((int) appCommonClass.kWidthPixels), String.valueOf((int) appCommonClass.kHeightPixels))); 
			
			// Parameters are passed by position: request code, URL, multipart parameters, then the
			// annotation base name, which the task uploads by FTP before posting.
			new TreatSetHttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_SAVE_TREATSET, url, mparams, mAnnotationFileName);  
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects parameters in the order request code, URL, multipart parameters and annotation name;
	 * the annotation is always uploaded over FTP before the request, whatever useFTPImageDownload
	 * says.
	 */
	private class TreatSetHttpThread extends AsyncTask<Object, Void, InputStream> {
		int mAtRequestCode;
		String mAtFileName;
	       
        @Override
		protected InputStream doInBackground(Object... params) {
        	if (params != null && params.length > 0) {
				mAtRequestCode = ((Integer)params[0]).intValue();
				if (params.length > 3) {
					mAtFileName = (String) params[3];
				}
			}
        	
        	if (!mAtFileName.equals(""))
        		uploadFtpAnnotation(mAtFileName, "/Scan/", true);
        	
        	return MultipartPost.executeMultipartPost((MultipartParams)params[2], (String)params[1]);
        }
		
		
        @Override
        protected void onPostExecute(InputStream postResult) {
        	if (postResult != null && mAtRequestCode == REQUEST_CODE_DATA_SAVE_TREATSET) {
        		insertTreatSet(postResult);
        	}
        }
    }
	
	/**
	 * Generic post task: parameters are request code, URL, multipart parameters and an optional
	 * bitmap, and onPostExecute dispatches a non-null reply by request code.
	 */
	private class HttpThread extends AsyncTask<Object, Void, InputStream> {
		int mAtRequestCode;
		Bitmap mAtBitmap;
	       
        @Override
		protected InputStream doInBackground(Object... params) {
        	if (params != null && params.length > 0) {
				mAtRequestCode = ((Integer)params[0]).intValue();
				if (params.length > 3) {
					mAtBitmap = (Bitmap)params[3];
				}
			}
        	return MultipartPost.executeMultipartPost((MultipartParams)params[2], (String)params[1]);
        }
		
		
        @Override
        protected void onPostExecute(InputStream postResult) {
        	if (postResult != null) {
        		switch(mAtRequestCode) {
	        		case REQUEST_CODE_DATA_SAVE_TREATSET :
	        			insertTreatSet(postResult);
	        			break;
					case REQUEST_CODE_DATA_CHARTSETTING_INFO :
						setChartSettingAndFilterList(postResult);
						break;
        		}
        	}
        }
    }
	
	@Override
	public void insertAudioRec() {
		appCommonClass.saveAudioRec();
		setResult(AppCommonClass.RESULT_AUDIO_REC_SAVED, intentRecieved);
	}

	@Override
	public void dialogDismiss() {
		if (qa != null) {
			qa.dismiss();
			qa = null;
			System.gc();
		}
	}

	@Override
	public void didSelectedTreatKind(SettingData sData) {
		// Updates both the button label and strFilterKindNo, which the next save sends as
		// "filterkindno".
		if (sData != null) {
			btn_TreatKind.setText(sData.getCodeName());
			strFilterKindNo = sData.getCode();
		}
	}

	@Override
	public void didSelectedSaveFail(SaveFail saveFail) {
		if (saveFail != null ) {
			if (saveFail.getFilePath() != null && !saveFail.getFilePath().equals("")) {
				mLocalSAMMFilePath = saveFail.getFilePath();
				loadAnnotationFile(mLocalSAMMFilePath);
			}
		}
	}
}
