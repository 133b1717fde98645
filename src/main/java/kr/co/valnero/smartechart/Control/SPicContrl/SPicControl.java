package kr.co.valnero.smartechart.Control.SPicContrl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import kr.co.valnero.smartechart.Common.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Ftp.FtpClientMgr;
import kr.co.valnero.smartechart.Common.Info.PicImage;
import kr.co.valnero.smartechart.Common.Info.SaveFail;
import kr.co.valnero.smartechart.Common.Info.SettingData;
import kr.co.valnero.smartechart.Common.Info.TxEtcCode;
import kr.co.valnero.smartechart.Common.Recorder.AudioRecorder;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.CameraControl.CameraControl;
import kr.co.valnero.smartechart.Control.ImageViewer.ImageViewer;
import kr.co.valnero.smartechart.Control.PopoverDialog.QuickAction;
import kr.co.valnero.smartechart.Control.STabletControl.Tools.SPenSDKUtils;
import kr.co.valnero.smartechart.Control.Spen.InsertObjectOnClickEventListener;
import kr.co.valnero.smartechart.Control.Spen.SPenDrawingView;
import kr.co.valnero.smartechart.Control.TxTreatPlanControl.PicTreatPlanDetailInfoControl;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;
import kr.co.valnero.smartechart.Tx.Interface.SaveFailSelectedInderface;
import kr.co.valnero.smartechart.Tx.Interface.TreatKindSelectedInterface;
import kr.co.valnero.smartechart.Tx.Interface.TxDataBaseMethodsInterface;
import kr.co.valnero.smartechart.Tx.Interface.TxEtcCodeSelectedInterface;
import kr.co.valnero.smartechart.Tx.PopoverView.SaveFailView;
import kr.co.valnero.smartechart.Tx.PopoverView.TreatKindList;
import kr.co.valnero.smartechart.Tx.PopoverView.TxEtcCodeView;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides being the screen itself, the activity is the callback target for the popovers it opens:
 * SaveFailView reports through didSelectedSaveFail, TreatKindList through didSelectedTreatKind,
 * TxEtcCodeView through didSelectedTxEtcCode, and QuickAction closing through dialogDismiss, while
 * insertPaintDatas and updatePaintDatas implement the save contract that SaveThread drives.
 */
public class SPicControl extends Activity implements TxDataBaseMethodsInterface.SPicInterface,
		TxDataBaseMethodsInterface.AudioRecInterface, SaveFailSelectedInderface, QuickActionDialogInterface, TreatKindSelectedInterface,
		TxEtcCodeSelectedInterface {
	public static final String		EXTRA_VIEW_FILE_PATH				= "ExtraViewFilePath";

	private final String			TAG									= "SPenSDK Sample";

	/**
	 * These three codes are passed as the first argument to HttpThread and read back in its
	 * onPostExecute to decide which parser gets the response stream: 101 goes to setPicImageList,
	 * 102 to setChartSettingAndFilterList and 103 to setPicTreatPlanDetilInfo.
	 */
	private final int				REQUEST_CODE_DATA_PICLIST			= 101;							// 서버 연결 과정에서 발생하는 ID 값( 입력 )
	private final int				REQUEST_CODE_DATA_CHARTSETTING_INFO	= 102;							// 서버 연결 과정에서 발생하는 ID 값( 입력 )
	private final int				REQUEST_CODE_DATA_PLANDATE			= 103;

	/**
	 * The drawing surface; it supplies the captured bitmaps for saving, reads and writes the .spd
	 * note files, and shows the background picture chosen from the list or passed in as a capture.
	 */
	private SPenDrawingView			mSPenDrawingView;
	private ImageView				mPenBtn;
	private ImageView				mEraserBtn;
	private ImageView				mTextBtn;
	private ImageView				mInsertBtn;
	private ImageView				mPenOnlyBtn;

	private Context					mContext							= null;
	private AppCommonClass			appCommonClass						= null;
	/**
	 * Kept for the whole life of the activity because the save methods write the server's reply
	 * fields into this same intent and hand it back through setResult.
	 */
	private Intent					intentRecieved						= null;
	private QuickAction				qa;

	private Bitmap					bitmapCapture;
	private byte[]					bitmapCaptureByteArray;
	private String					strCaptureBitmapPath;
	Button							btn_PatientInfo;

	private boolean					bImageViewerLoaded					= false;					// ImageViewer의 Thumbnail 이미지를 배경 이미지로 설정하기 위한 Flag
	private boolean					bImageViewerCaptured				= false;					// ImageViewer에서 Capture한 이미지인지를 체크하기 위한 Flag
	private boolean					bAtFirstRec							= true;
	/**
	 * Set from the intent extra "TrreatPlan"; when true the treat-kind and plan-detail buttons
	 * stay hidden and the save requests add master key, detail key, title and a "treatplan" flag
	 * of "Y".
	 */
	private boolean					bTreatPlanMode						= false;
	private boolean					bTratPlanPicMode					= false;					// 치료계획에서 사용된 Pic 이미지 Mode
	private boolean					bUpdateMode							= false;					// 기존 Pic 데이터를 수정하는 업데이트 Mode인지를 체크함.
	private boolean					bEditable							= false;					// Pic 이미지를 편집할 수 있는지를 체크함.
	private boolean					bDrawingMode						= false;					// 드로잉 모드(true) / 이미지 선택 모드(false)

	private boolean					isAscended							= false;					// 이미지 리스트 오름차순 정렬 체크
	private boolean					isExistDataLoaded					= false;					// 기존 .spd 파일을 불러왔는지에 대한 Flag
	private boolean					isExistSavedData					= false;
	private boolean					isDeviceRotated						= false;
	private boolean					isTreatPlanDetialClicked			= false;
	private boolean					isEditClicked						= false;

	private boolean					bPreViewYN							= true;
	/**
	 * Also restored after a rotation through onRetainNonConfigurationInstance, and used by
	 * PicImageListRow.getView to highlight the current row, so it must stay a valid index into
	 * mPicImageList whenever that list is non-null.
	 */
	private int						iImagePosition						= 0;						// 현재 선택된 Pic 이미지 Index Position.
	/**
	 * Sent to the server as the "orientation" field; in insert mode SaveThread overwrites it from
	 * the current configuration just before saving, so the caller's value only reaches the server
	 * in update mode.
	 */
	private int						iOrientation						= ActivityInfo.SCREEN_ORIENTATION_SENSOR;						// 화면 방향 값 (1: 세로, 0: 가로, 4: 센서)
	/**
	 * Written by getFtpSAMMFile from the requested orientation just before a note file is fetched.
	 */
	private int						iCurOrientation						= ActivityInfo.SCREEN_ORIENTATION_SENSOR;
	private int						iModeID								= 1;
	private int						mBackBitmapOriginalWidth			= 0;
	private int						mBackBitmapOriginalHeight			= 0;
	/**
	 * Parsed from the "OriginalHeight" extra in onCreate; stays 0 when the extra is missing, empty
	 * or not a number, for example "768" becomes 768 while "abc" leaves 0.
	 */
	private int						mSavedBackBitmapOriginalHeight		= 0;
	private String					patientid;
	private String					strMemo								= "";
	private String					strChartId;
	private String					strPatientName;
	private String					strImageKey;
	private String					strMasterKey;
	private String					strDoctorId;
	private String					strTreatDoctorId;
	private String					strAssistId;
	private String					strDetailKey;
	private String					strDetailSeq;
	private String					strKindCode;
	/**
	 * The starting "8000" is replaced in onCreate by the "FilterKindNo" extra or, if that is
	 * empty, by "KindCode"; findTreatKindName puts "8000" back whenever the value is null or
	 * empty.
	 */
	private String					strFilterKindNo						= "8000";
	private String					strInkData;
	private String					mAnnotationFileName;
	private String					mOriginalFileName;
	private String					mFileName;
	/**
	 * Path of a note file restored from the save-fail list; SaveThread deletes this file after
	 * every save attempt, successful or not, once it is set.
	 */
	private String					mLocalSAMMFilePath;
	/**
	 * Local path of the .spd file fetched by getFtpSAMMFile; annotationHandler loads it into the
	 * drawing view on message 2 and the close button deletes it.
	 */
	private String					mSAMMFilePath;
	/**
	 * Null means the last save succeeded; insert and update reset it to null at their start and
	 * set it on each failure path, and SaveThread turns it into handler message 2 or 3.
	 */
	private String					mSaveErrorMessage;
	private String					strTitle;
	private String					strSubMemo;
	private String					strPrice;
	private String					strMDate;
	private String					strPreViewYN						= "Y";


	private TextView				txtView_Title;
	private TextView				txtView_RecTime;

	private RelativeLayout			relLayout_PicList;
	private ImageView				imgView_SelectedPic;
	private ListView				lstView_Pic;

	private Button					btn_Close;

	private Button					btn_Save;
	private Button					btn_SaveFailList;
	private Button					btn_ImageConvert;
	private Button					btn_Rec;
	private Button					btn_TreatKind;
	private Button					btn_TreatPlanDetailInfo;
	private Button					btn_PicGubun;
	private Button					switchBtn_Drawing;
	private Button					switchBtn_Selecting;

	private String					mPicBackImgFileName					= "";

	// ----------------------------------------------------------------//
	private Bitmap					mBackBitmap;
	/**
	 * Stays null until a picture-list reply holds at least one row, which is why
	 * loadTabletControl, SetBitmapThread and SwitchBitmapThread check it for null before indexing
	 * it.
	 */
	private ArrayList<PicImage>		mPicImageList;
	private PicImageListRow			picImageListRow;
	/**
	 * Only one save runs at a time in practice because the save handlers disable btn_Save before
	 * starting this thread and saveHandler re-enables it or finishes the activity.
	 */
	private Thread					saveThread;
	private Thread					annotationThread;
	/**
	 * Both handlers are created inside onCreate on the main thread, so their handleMessage bodies
	 * run on the UI thread and may touch dialogs and views that the worker threads must not touch.
	 */
	private Handler					saveHandler;
	private Handler					annotationHandler;
	private ProgressDialog			prsDialog;
	private ProgressDialog			prsSaveDialog;

	// ----------------------------------------------------------------//
	private final int				INSERT_IMAGE_PATIENT				= 0;
	/**
	 * Positions of the entries in the insert-image choice dialogs; the dialog's "which" index is
	 * compared against these, so the item arrays must list patient, device and camera in this
	 * order.
	 */
	private final int				INSERT_IMAGE_DEVICE					= 1;
	private final int				INSERT_IMAGE_CAMERA					= 2;
	/**
	 * All three insert-image sources use this one request code, so onActivityResult treats any
	 * returned image the same way and adds it to the drawing as an object.
	 */
	private final int				REQUEST_CODE_INSERT_IMAGE_OBJECT	= 100;
	private final int				REQUEST_CODE_SAVE_TREATPLAN_DETAILINFO		= 112;
	/**
	 * Filled by setChartSettingAndFilterList(InputStream) with only those rows whose Gubun is "M"
	 * and UseYn is "Y"; the treat-kind and picture-category popovers open only when it holds at
	 * least one entry.
	 */
	private ArrayList<SettingData>	settingDataList;

	/**
	 * Reads every setting from the launching intent, settles the screen orientation, builds the
	 * two progress handlers and then starts two parallel server requests whose replies continue
	 * the setup asynchronously.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_spen_pic_control );

		mContext = this;
		appCommonClass = (AppCommonClass)getApplicationContext();

		// Views must be bound before the intent is read because later steps in this method change
		// the visibility of btn_ImageConvert, btn_TreatKind and btn_TreatPlanDetailInfo.
		initialize();
		intentRecieved = getIntent();

		mLocalSAMMFilePath = null;

		bUpdateMode = intentRecieved.getBooleanExtra( "Update", false );
		bTreatPlanMode = intentRecieved.getBooleanExtra( "TrreatPlan", false );
		bEditable = intentRecieved.getBooleanExtra( "Editable", true );

		patientid = intentRecieved.getStringExtra( "patientid" );
		strChartId = intentRecieved.getStringExtra( "ChartId" );
		strPatientName = intentRecieved.getStringExtra( "PatientName" );
		strImageKey = intentRecieved.getStringExtra( "ImageKey" );
		// An empty string instead of null lets later code call strImageKey.equals without a null
		// check, for example when a save-fail entry is compared in didSelectedSaveFail.
		strImageKey = ( strImageKey == null ) ? "" : strImageKey;
		strMasterKey = intentRecieved.getStringExtra( "MasterKey" );
		strDetailKey = intentRecieved.getStringExtra( "DetailKey" );
		strDetailSeq = intentRecieved.getStringExtra( "DetailSeq" );
		strDoctorId = intentRecieved.getStringExtra( "DoctorId" );
		strTreatDoctorId = intentRecieved.getStringExtra( "TreatDoctorId" );
		strKindCode = intentRecieved.getStringExtra( "KindCode" );
		strFilterKindNo = intentRecieved.getStringExtra( "FilterKindNo" );
		strAssistId = intentRecieved.getStringExtra( "AssistId" );


		bImageViewerCaptured = intentRecieved.getBooleanExtra( "Capture", false );
		bImageViewerLoaded = intentRecieved.getBooleanExtra( "ImageViewer", false );
		strCaptureBitmapPath = intentRecieved.getStringExtra( "CaptureBitmapPath" );
		bitmapCaptureByteArray = intentRecieved.getByteArrayExtra( "CaptureBitmap" );
		mAnnotationFileName = intentRecieved.getStringExtra( "AnnotationFileName" );
		mOriginalFileName = intentRecieved.getStringExtra( "OriginalFileName" );

		mFileName = intentRecieved.getStringExtra( "ImageFtpName" );
		strTitle = intentRecieved.getStringExtra( "Title" );
		strSubMemo = intentRecieved.getStringExtra( "SubMemo" );
		strPrice = intentRecieved.getStringExtra( "Price" );
		strMDate = intentRecieved.getStringExtra( "MDate" );
		strMemo = intentRecieved.getStringExtra( "MedicalName" );
		bPreViewYN = intentRecieved.getBooleanExtra( "PreView", true );
		// The memo is read from the "MedicalName" extra and normalized to an empty string, because
		// it is sent to the server as the "memo" field and compared with "" in SetBitmapThread.
		strMemo = ( strMemo == null ) ? "" : strMemo;

		iOrientation = intentRecieved.getIntExtra( "Orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR );

		// Only an update of a record that was saved in landscape forces landscape; every other
		// case lets the sensor decide.
		if ( bUpdateMode && iOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE )
		{
			// UNSPECIFIED means no orientation has been requested yet for this activity instance,
			// so this block runs once; after the request the value is LANDSCAPE and the block is
			// skipped on the next pass.
			if ( getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED )
			{
				if ( getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE )
				{
					// 가로 화면 전환을 요청한 뒤 이후 초기화는 진행하지 않음
					setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
					// Returning here skips the rest of setup on the portrait pass; the orientation
					// change that follows recreates the activity and onCreate then runs again in
					// landscape.
					return;
				}
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
			}
		}
		else
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );

		// Falls back to the record's own kind code so the treat-kind button can still show a name
		// and the save still sends a "filterkindno".
		if ( strFilterKindNo == null || strFilterKindNo.equals( "" ) )
			strFilterKindNo = strKindCode;

		String strHeight = intentRecieved.getStringExtra( "OriginalHeight" );
		int iHeight = 0;
		try
		{
			if ( strHeight != null && !strHeight.equals( "" ) )
				iHeight = Integer.valueOf( strHeight );
		}
		catch ( Exception e )
		{}
		mSavedBackBitmapOriginalHeight = iHeight;


		bitmapCapture = null;
		// A capture file path overrides the "ImageViewer" extra: the decoded file becomes both the
		// background bitmap and the byte array sent as "originalviewerdata" when the server
		// receives image bytes.
		if ( strCaptureBitmapPath != null )
		{
			bImageViewerLoaded = true;
			bitmapCapture = BitmapFactory.decodeFile( strCaptureBitmapPath );
			bitmapCaptureByteArray = ConvertUtilClass.getByteArray( bitmapCapture );
			mBackBitmap = bitmapCapture;
		}

		// After a rotation the retained array holds the selected position and the mode as strings,
		// for example {"3", "true"}, which restores row 3 in drawing mode; isDeviceRotated later
		// makes loadTabletControl re-apply that mode.
		Object saved = getLastNonConfigurationInstance();
		if ( saved != null )
		{
			String[] strReceived = (String[])saved;

			iImagePosition = Integer.valueOf( strReceived[0] );
			bDrawingMode = Boolean.valueOf( strReceived[1] );
			isDeviceRotated = true;
		}

		// Without a master key there is no saved record yet, so the convert button is hidden.
		if ( strMasterKey == null || strMasterKey.equals( "" ) )
			btn_ImageConvert.setVisibility( View.GONE );
		else
		{
			if ( strInkData != null && !strInkData.equals( "" ) )
				btn_ImageConvert.setVisibility( View.GONE );
		}

		if ( AppCommonClass.isSDCardMounted() )
		{
			mPicBackImgFileName = mContext.getExternalCacheDir() + "/PICBackGround.JPG";
		}
		else
		{
			mPicBackImgFileName = mContext.getCacheDir() + "/PICBackGround.JPG";
		}

		// In treatment-plan mode the kind is fixed by the plan, so neither the kind selector nor
		// the plan detail button is offered.
		if ( bTreatPlanMode )
		{
			btn_TreatKind.setVisibility( View.GONE );
			btn_TreatPlanDetailInfo.setVisibility( View.GONE );
		}

		// An image captured in the image viewer is not tied to a treatment plan, so the plan
		// detail button is hidden for it.
		if ( bImageViewerCaptured )
		{
			btn_TreatPlanDetailInfo.setVisibility( View.GONE );
		}

		// ----------------------------------------------------------------//
		// 파일저장 또는 기존 파일 불러오는 시점을 위한 Thread Handler 생성
		annotationHandler = new Handler() {
			public void handleMessage( Message msg ) {
				if ( msg.what == 1 )
				{
					prsDialog = ProgressDialog.show( mContext, "정보를 불러오는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true );
				}
				else if ( msg.what == 2 )
				{
					// An empty path means there was no stored note file to fetch, so nothing is
					// loaded and the dialog is simply dismissed.
					if ( mSAMMFilePath != null && !mSAMMFilePath.equals( "" ) )
					{
						if ( !mSPenDrawingView.loadNoteFile( mSAMMFilePath ) )
						{
							// Dismissal is wrapped so that a dialog already gone or a null
							// prsDialog does not stop the failure alert from showing.
							try
							{
								prsDialog.cancel();
								prsDialog.dismiss();
								prsDialog = null;
							}
							catch ( Exception e )
							{}
							AlertDialog.Builder alert_confirm = new AlertDialog.Builder( mContext );
							alert_confirm.setTitle( "경고" );

							alert_confirm.setMessage( "파일을 불러오는데 실패했습니다. 다시 시도해주세요." ).setPositiveButton( "확인", new DialogInterface.OnClickListener() {
								@Override
								public void onClick( DialogInterface dialog, int which ) {
									dialog.dismiss();
								}
							} );
							AlertDialog alert = alert_confirm.create();
							alert.show();

							// Returning here leaves isExistDataLoaded false, so a failed load is
							// not treated as loaded data.
							return;
						}
					}

					try
					{
						prsDialog.cancel();
						prsDialog.dismiss();
						prsDialog = null;
					}
					catch ( Exception e )
					{}

					isExistDataLoaded = true;
				}
				else if ( msg.what == 3 )
				{
					try
					{
						prsDialog.cancel();
						prsDialog.dismiss();
						prsDialog = null;
					}
					catch ( Exception e )
					{}

					AlertDialog.Builder alert_confirm = new AlertDialog.Builder( mContext );
					alert_confirm.setTitle( "경고" );

					alert_confirm.setMessage( "파일을 불러오는데 실패했습니다. 다시 시도해주세요." ).setPositiveButton( "확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialog, int which ) {
							dialog.dismiss();

						}
					} );
					AlertDialog alert = alert_confirm.create();
					alert.show();
				}
				super.handleMessage( msg );
			}
		};

		// Message 1 shows the save progress dialog, 2 reports success and 3 shows
		// mSaveErrorMessage; SaveThread sends 1 before work and one of 2 or 3 after it.
		saveHandler = new Handler() {
			public void handleMessage( Message msg ) {
				if ( msg.what == 1 )
				{
					prsSaveDialog = ProgressDialog.show( mContext, "정보를 저장하는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true );
				}
				else if ( msg.what == 2 )
				{
					try
					{
						prsSaveDialog.cancel();
						prsSaveDialog.dismiss();
						prsSaveDialog = null;
					}
					catch ( Exception e )
					{}

					isExistSavedData = true;

					// A save triggered by the plan-detail button opens the plan-detail screen, a
					// save triggered by editing keeps the screen open, and a plain save closes the
					// activity; the first two re-enable the save button that the click handler
					// disabled.
					if ( isTreatPlanDetialClicked )
					{
						showPicTreatPlanDetailInfoControl();
						isTreatPlanDetialClicked = false;
						btn_Save.setClickable( true );
						btn_Save.setFocusable( true );
					}
					else if ( isEditClicked )
					{
						isEditClicked = false;
						btn_Save.setClickable( true );
						btn_Save.setFocusable( true );
					}
					else
					{
						finish();
					}
				}
				else if ( msg.what == 3 )
				{
					try
					{
						prsSaveDialog.cancel();
						prsSaveDialog.dismiss();
						prsSaveDialog = null;
					}
					catch ( Exception e )
					{}

					AlertDialog.Builder alert_confirm = new AlertDialog.Builder( mContext );
					alert_confirm.setTitle( "경고" );

					alert_confirm.setMessage( mSaveErrorMessage ).setPositiveButton( "확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialog, int which ) {
							dialog.dismiss();
						}
					} );
					AlertDialog alert = alert_confirm.create();
					alert.show();
					btn_Save.setClickable( true );
					btn_Save.setFocusable( true );
				}
				super.handleMessage( msg );
			}
		};

		if ( appCommonClass.currentPatientInfo != null )
		{
			btn_PatientInfo.setText( appCommonClass.currentPatientInfo );
		}

		// Loads the treatment-kind list used by the kind and category popovers and by
		// findTreatKindName; its reply arrives later through HttpThread with code 102.
		setChartSettingAndFilterList( strDoctorId );

		// On Honeycomb and later AsyncTask runs serially by default, so the thread-pool executor
		// lets the picture-list request run alongside the setting-list request instead of queuing
		// behind it.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
			new ReloadThread().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
		else
			new ReloadThread().execute();
	}

	/**
	 * Recording state is held in the application object and can change while this screen is in the
	 * background, so the record button is refreshed on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		checkAudioRecState();
	}

	/**
	 * Interrupts any running load or save worker when the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if ( annotationThread != null )
			annotationThread.interrupt();

		if ( saveThread != null )
			saveThread.interrupt();
	}

	/**
	 * Only elements 0 (selected position) and 1 (drawing mode) are filled; onCreate reads exactly
	 * those two after a configuration change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		final String[] curConfig = new String[3];

		curConfig[0] = String.valueOf( iImagePosition );
		curConfig[1] = String.valueOf( bDrawingMode );

		return curConfig;
	}

	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {
		super.onWindowFocusChanged( hasFocus );
	}

	/**
	 * Binds all views and attaches their listeners; the treat-kind button starts hidden and is
	 * shown only when loadTabletControl or SwitchBitmapThread enters drawing mode outside
	 * treatment-plan mode.
	 */
	private void initialize() {
		txtView_Title = (TextView)findViewById( R.id.TextView_Title );

		relLayout_PicList = (RelativeLayout)findViewById( R.id.RelativeLayout_PicList );
		imgView_SelectedPic = (ImageView)findViewById( R.id.ImageView_SelectedPic );
		lstView_Pic = (ListView)findViewById( R.id.ListView_Pic );

		btn_Close = (Button)findViewById( R.id.Button_Close );
		btn_Save = (Button)findViewById( R.id.Button_Save );
		btn_SaveFailList = (Button)findViewById( R.id.Button_SaveFailList );
		btn_ImageConvert = (Button)findViewById( R.id.Button_ImageConvert );
		btn_Rec = (Button)findViewById( R.id.Button_Rec );
		btn_TreatKind = (Button)findViewById( R.id.Button_TreatKind );
		btn_TreatPlanDetailInfo = (Button)findViewById( R.id.Button_TreatPlanDetailInfo );
		btn_PicGubun = (Button)findViewById( R.id.Button_PicGubun );
		txtView_RecTime = (TextView)findViewById( R.id.TextView_RecTime );

		switchBtn_Drawing = (Button)findViewById( R.id.Button_Drawing );
		switchBtn_Selecting = (Button)findViewById( R.id.Button_Selecting );

		btn_PatientInfo = (Button)findViewById( R.id.Button_PatientInfo );

		btn_TreatKind.setVisibility( View.GONE );

		btn_Close.setOnClickListener( onClickEvent_Close );
		btn_Save.setOnClickListener( onClickEvent_Save );
		btn_SaveFailList.setOnClickListener( saveFailListClickListener );
		btn_Rec.setOnClickListener( recCompleteClickListener );
		switchBtn_Drawing.setOnTouchListener( switchBtnTouchListener );
		switchBtn_Selecting.setOnTouchListener( switchBtnTouchListener );
		btn_TreatKind.setOnClickListener( onClickEvent_TreatKind );
		btn_PicGubun.setOnClickListener( onClickEvent_PicGubun );

		imgView_SelectedPic.setOnClickListener( onClick_SelectedImage );

		btn_TreatPlanDetailInfo.setOnClickListener( onClickEvent_TreatPlanDetailInfo );

		mSPenDrawingView = (SPenDrawingView)findViewById( R.id.SPenDrawingView );

		// The drawing view's insert-object button opens the three-way image source dialog defined
		// near the end of the class.
		mSPenDrawingView.setOnImageObjectButtonTouchEvent( onClickListener_SPenImageObjectBtn );

		mSPenDrawingView.setVisibleTeethControl( false );
	}

	/**
	 * Opens the plan-detail screen for the current master key; its result comes back under
	 * REQUEST_CODE_SAVE_TREATPLAN_DETAILINFO and updates the patient info button text. The master
	 * key must already exist, which is why an unsaved drawing is saved first.
	 */
	private void showPicTreatPlanDetailInfoControl() {
		Intent intentTreatPlanDetailInfo = new Intent( this, PicTreatPlanDetailInfoControl.class );

		intentTreatPlanDetailInfo.putExtra( "patientid", patientid );
		intentTreatPlanDetailInfo.putExtra( "masterkey", strMasterKey );
		intentTreatPlanDetailInfo.putExtra( "treatdoctorid", strTreatDoctorId );
		intentTreatPlanDetailInfo.putExtra( "mdate", strMDate );

		startActivityForResult( intentTreatPlanDetailInfo, REQUEST_CODE_SAVE_TREATPLAN_DETAILINFO );
	}

	/**
	 * Shows the record button only when audio recording is enabled in the application object, and
	 * picks the stop or start icon from whether a recording is running.
	 */
	private void checkAudioRecState() {
		if ( !appCommonClass.isUseAudioRec )
		{
			btn_Rec.setVisibility( View.GONE );
			txtView_RecTime.setVisibility( View.GONE );
		}
		else
		{
			btn_Rec.setVisibility( View.VISIBLE );
			txtView_RecTime.setVisibility( View.VISIBLE );

			if ( appCommonClass.isRecording() )
			{
				btn_Rec.setBackgroundDrawable( null );
				btn_Rec.setBackgroundDrawable( mContext.getResources().getDrawable( R.drawable.selector_btn_recstop ) );

				// Hands the time label to the running recorder so it can update the elapsed time
				// while this screen is shown.
				appCommonClass.audioRecorder.setRecordingTimeView( txtView_RecTime );
				txtView_RecTime.setText( "녹음중" );
			}
			else
			{
				btn_Rec.setBackgroundDrawable( null );
				btn_Rec.setBackgroundDrawable( mContext.getResources().getDrawable( R.drawable.selector_btn_recstart ) );

				txtView_RecTime.setText( "" );
			}
		}
	}

	/**
	 * 차트 설정(치료 종류) 리스트 불러오기. - 서버통신
	 */
	private void setChartSettingAndFilterList( String doctorId ) {
		String strURL = appCommonClass.getRealURL( "RequestPage.aspx" );

		MultipartParams mpEntity = new MultipartParams();

		try
		{
			mpEntity.addMultipartContent( "request", "CommonDatas" );
			mpEntity.addMultipartContent( "requesttype", "json" );
			mpEntity.addMultipartContent( "tag", "QL" );
			mpEntity.addMultipartContent( "doctorid", doctorId );

			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
				new HttpThread().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_CHARTSETTING_INFO, strURL, mpEntity );
			else
				new HttpThread().execute( REQUEST_CODE_DATA_CHARTSETTING_INFO, strURL, mpEntity );
		}
		catch ( UnsupportedEncodingException e )
		{
			e.printStackTrace();
		}
		finally
		{}
	}


	// ----------------------------------------------------------------//
	//
	// TabletControl을 로딩하기 위해 환경을 세팅하는 메소드
	// : TreatDoctorId, ImageKey 정보와 Drawing에 대한 Annotation 데이터 파일 정보를 매개변수로 넘겨 받음.
	// 매개변수 : TreatDoctorId 정보, ImageKey, AnnotationFileName(Spen 데이터)
	//
	// ----------------------------------------------------------------//
	public void loadTabletControl( String strTreatDoctorId, String strImageKey, Bitmap captureBitmap, String strSPenDataPath ) {
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
			new SetBitmapThread().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, strTreatDoctorId, strImageKey, strSPenDataPath );
		else
			new SetBitmapThread().execute( strTreatDoctorId, strImageKey, strSPenDataPath );
	}

	/**
	 * Decides the screen mode from bEditable, bImageViewerLoaded, bUpdateMode and bDrawingMode,
	 * applies the background bitmap, and then either starts the note-file download (update mode)
	 * or re-applies the mode after rotation or a viewer capture.
	 */
	public void loadTabletControl( String strSPenDataPath ) {
		// A read-only record hides every editing control and the picture list, leaving only the
		// drawing view with its content.
		if ( bEditable == false )
		{
			switchBtn_Drawing.setVisibility( View.GONE );
			switchBtn_Selecting.setVisibility( View.GONE );

			btn_Save.setVisibility( View.GONE );

			relLayout_PicList.setVisibility( View.GONE );

			txtView_Title.setText( "Pic 입력 - PC" );
		}
		else
		{
			if ( bImageViewerLoaded == false )
			{
				txtView_Title.setVisibility( View.GONE );

				// Updating an existing picture fixes the screen in drawing mode, because the
				// background must stay the one the record was saved with.
				if ( bUpdateMode )
				{
					bDrawingMode = true;

					switchBtn_Drawing.setVisibility( View.GONE );
					switchBtn_Selecting.setVisibility( View.GONE );

					txtView_Title.setVisibility( View.VISIBLE );
				}
			}
			else
			{
				// A capture from the image viewer is always drawn over directly, so the list and
				// mode switch are hidden.
				bDrawingMode = true;

				switchBtn_Drawing.setVisibility( View.GONE );
				switchBtn_Selecting.setVisibility( View.GONE );
				txtView_Title.setVisibility( View.VISIBLE );

				relLayout_PicList.setVisibility( View.GONE );
			}

			// The switch drawables mirror bDrawingMode: left segment selected for drawing, right
			// segment selected for choosing a picture.
			if ( bDrawingMode )
			{
				// switchBtn_Drawing
				switchBtn_Drawing.setBackgroundDrawable( getResources().getDrawable( R.drawable.img_btn_switch_left_selected ) );

				switchBtn_Selecting.setBackgroundDrawable( getResources().getDrawable( R.drawable.img_btn_switch_right_default ) );

				if ( bTreatPlanMode == false )
					btn_TreatKind.setVisibility( View.VISIBLE );
			}
			else
			{
				btn_TreatKind.setVisibility( View.GONE );
				relLayout_PicList.setVisibility( View.VISIBLE );

				switchBtn_Drawing.setBackgroundDrawable( getResources().getDrawable( R.drawable.img_btn_switch_left_default ) );

				switchBtn_Selecting.setBackgroundDrawable( getResources().getDrawable( R.drawable.img_btn_switch_right_selected ) );
			}


			if ( mBackBitmap != null )
			{
				if ( bUpdateMode )
				{
					// In update mode the matching list entry is found by image key; a
					// treatment-plan picture ("Y") shows the plan-detail button and fetches the
					// plan's counselor and status for the patient info line.
					mSPenDrawingView.setBackgroundImage( mBackBitmap, SPenDrawingView.BACKGROUND_IMAGE_MODE_TOP );
					if ( mPicImageList != null )
					for ( PicImage pic : mPicImageList )
					{
						if ( pic.getPicImageKey().equals( strImageKey ) && pic.getPicTreatPlanYN().equals( "Y" ) )
						{
							if ( bTreatPlanMode == false )
							{
								btn_TreatPlanDetailInfo.setVisibility( View.VISIBLE );
								bTratPlanPicMode = true;

								getTreatPlanDetailInfo();
							}
							break;
						}
					}
				}
				else
				{
					// Drops cached bitmaps on every list entry before the new background is shown,
					// so only the current entry holds a bitmap.
					if ( mPicImageList != null )
					for ( PicImage pic : mPicImageList )
					{
						pic.clearBitmap();
					}
					mSPenDrawingView.setBackgroundImage( mBackBitmap, SPenDrawingView.BACKGROUND_IMAGE_MODE_TOP );
					imgView_SelectedPic.setImageBitmap( mBackBitmap );
				}

				// Caches the background on the selected entry; iImagePosition must be within the
				// list here, which it is after the list was filled with at least one row.
				if ( mPicImageList != null )
					mPicImageList.get( iImagePosition ).setPicBitmapImage( mBackBitmap );
			}

			// A non-empty path, as passed from a save-fail entry, skips both branches below.
			if ( strSPenDataPath == null || strSPenDataPath.equals( "" ) )
			{
				if ( bUpdateMode )
				{
					if ( annotationThread != null )
						annotationThread.isInterrupted();

					// Only update mode fetches a stored note file, because only an existing record
					// has one.
					annotationThread = new Thread( new AnnotationThread() );
					annotationThread.start();

				}
				else
				{
					// After a rotation or a viewer capture, SwitchBitmapThread re-applies the
					// drawing or selecting layout so the visible panels match bDrawingMode.
					if ( isDeviceRotated || bImageViewerLoaded )
					{
						int focusID;

						if ( bDrawingMode )
							focusID = switchBtn_Drawing.getId();
						else
							focusID = switchBtn_Selecting.getId();

						if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
							new SwitchBitmapThread().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, focusID );
						else
							new SwitchBitmapThread().execute( focusID );
					}
				}
			}
		}
	}


	// ----------------------------------------------------------------//
	//
	// 이미지 리스트를 업데이트 하는 메소드 - 서버통신
	// 매개변수 : DoctorId
	//
	// ----------------------------------------------------------------//
	private void setPicImageList( String strTreatDoctorId, Bitmap captureBitmap ) {
		if ( strTreatDoctorId == null )
			return;

		String strURL = appCommonClass.getRealURL( "RequestPage.aspx" );

		MultipartParams mpEntity = new MultipartParams();

		try
		{
			mpEntity.addMultipartContent( "request", "TxChartViewInsertPic" );
			mpEntity.addMultipartContent( "requesttype", "json" );
			mpEntity.addMultipartContent( "tag", "S1" );
			mpEntity.addMultipartContent( "doctorid", strTreatDoctorId );

			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
				new HttpThread().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_PICLIST, strURL, mpEntity, captureBitmap );
			else
				new HttpThread().execute( REQUEST_CODE_DATA_PICLIST, strURL, mpEntity, captureBitmap );
		}
		catch ( UnsupportedEncodingException e )
		{
			e.printStackTrace();
		}
		finally
		{}
	}


	// ----------------------------------------------------------------//
	//
	// 이미지 리스트를 업데이트 하는 메소드 - 서버 데이터처리
	// 매개변수 : InputStream
	//
	// ----------------------------------------------------------------//
	private void setPicImageList( InputStream insPost ) {
		try
		{
			String strResult = ConvertUtilClass.getString( insPost );

			if ( strResult == "" )
			{
				return;
			}

			JSONObject jsonReceived = new JSONObject( strResult );
			if ( jsonReceived.getBoolean( "Result" ) )
			{
				JSONArray jsonArrayReceived = jsonReceived.getJSONArray( "Table" );
				int iCount = jsonArrayReceived.length();

				if ( iCount > 0 )
				{
					mPicImageList = new ArrayList<PicImage>();

					for ( int iPos = 0; iPos < iCount; iPos++ )
					{
						// Result를 얻습니다.
						JSONObject jsonChildReceived = jsonArrayReceived.getJSONObject( iPos );

						PicImage item = new PicImage();
						item.setDoctorId( jsonChildReceived.getString( "C36" ) );
						item.setPicImageKey( jsonChildReceived.getString( "C79" ) );
						item.setPicImageName( jsonChildReceived.getString( "C30" ) );
						item.setPicTreatKind( jsonChildReceived.getString( "C85" ) );
						item.setPicTreatPlanYN( jsonChildReceived.getString( "C59" ) );
						item.setPicPreViewYN( jsonChildReceived.getString( "C92" ) );

						// The category column is optional in the reply; a missing value becomes
						// "", which the category filter in didSelectedTxEtcCode then treats as a
						// name that matches nothing but an empty category name.
						if ( jsonChildReceived.has( "C60" ) )
							item.setPicGubun( jsonChildReceived.getString( "C60" ) );
						else
							item.setPicGubun( "" );

						mPicImageList.add( item );
					}

					picImageListRow = new PicImageListRow( mContext, R.layout.ct_picimagerow, mPicImageList );
					lstView_Pic.setAdapter( picImageListRow );

					// In editable mode the list starts hidden because loadTabletControl and the
					// switch buttons decide when it is shown.
					if ( bEditable )
						relLayout_PicList.setVisibility( View.GONE );
					else
						relLayout_PicList.setVisibility( View.VISIBLE );
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{}
	}

	/**
	 * Pic Image 다운로드
	 */
	private Bitmap getPicBitmapDown( String strTreatDoctorId, String strImageKey ) {
		String strURL = appCommonClass.getRealURL( "RequestPage.aspx" );

		MultipartParams mpEntity = new MultipartParams();

		try
		{
			mpEntity.addMultipartContent( "request", "TxChartViewInsertPic" );
			mpEntity.addMultipartContent( "requesttype", "binary" );
			mpEntity.addMultipartContent( "tag", "S2" );
			mpEntity.addMultipartContent( "doctorid", strTreatDoctorId );
			mpEntity.addMultipartContent( "imagekey", strImageKey );

			InputStream insPost = MultipartPost.executeMultipartPost( mpEntity, strURL );

			return ConvertUtilClass.getBitmap( mContext, insPost );
		}
		catch ( UnsupportedEncodingException e )
		{
			e.printStackTrace();
			return null;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			return null;
		}
		finally
		{}
	}



	/**
	 * Detaches the adapter and drops the current list so a new picture-list reply starts from an
	 * empty state; called right before setPicImageList(InputStream).
	 */
	private void clearList() {
		if ( lstView_Pic.getChildCount() > 0 )
		{
			picImageListRow.clear();
			picImageListRow = null;
			lstView_Pic.setAdapter( picImageListRow );
		}

		if ( mPicImageList != null && mPicImageList.size() > 0 )
		{
			mPicImageList.removeAll( mPicImageList );
			mPicImageList.clear();
			mPicImageList = null;
		}
		System.gc();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back asks for confirmation before leaving without saving, unlike the close button, which
	 * leaves at once.
	 */
	@Override
	public void onBackPressed() {
		SPenSDKUtils.alertActivityFinish( SPicControl.this, "저장하지 않고 닫으시겠습니까?" );
	}



	/**
	 * Requires something drawn before opening plan details; when the record has no master key yet
	 * it first saves, and saveHandler opens the detail screen after the save succeeds.
	 */
	private View.OnClickListener	onClickEvent_TreatPlanDetailInfo	= new View.OnClickListener() {
																				@Override
																				public void onClick( View v ) {
																					// A null capture is how the drawing view signals
																					// that nothing has been drawn, so the alert stops
																					// here.
																					if ( mSPenDrawingView.getSaveCaptureBitmap( false, true, true ) == null )
																					{
																						AlertDialog.Builder alert_confirm = new AlertDialog.Builder( mContext );
																						alert_confirm.setTitle( "치료계획상세" );

																						alert_confirm.setMessage( "작성된 내용이 없습니다." ).setPositiveButton( "확인", new DialogInterface.OnClickListener() {
																							@Override
																							public void onClick( DialogInterface dialog, int which ) {
																								dialog.dismiss();
																							}
																						} );
																						AlertDialog alert = alert_confirm.create();
																						alert.show();

																						return;
																					}

																					if ( strMasterKey == null || strMasterKey.equals( "" ) )
																					{
																						// The flag tells saveHandler and insertPaintDatas
																						// that this save was started for plan details, so
																						// the activity stays open and switches to update
																						// mode with the new master key.
																						isTreatPlanDetialClicked = true;
																						isExistSavedData = true;

																						btn_Save.setClickable( false );
																						btn_Save.setFocusable( false );

																						if ( saveThread != null )
																						{
																							saveThread.isInterrupted();
																						}

																						mSPenDrawingView.closeSettingView();

																						saveThread = new Thread( new SaveThread() );
																						saveThread.start();
																					}
																					else
																						showPicTreatPlanDetailInfoControl();
																				}
																			};


	/**
	 * Opens the treatment-kind popover over the button with a copy of the setting list; a choice
	 * comes back through didSelectedTreatKind.
	 */
	private View.OnClickListener	onClickEvent_TreatKind				= new View.OnClickListener() {

																			@Override
																			public void onClick( final View view ) {
																				if ( settingDataList != null && settingDataList.size() > 0 )
																				{
																					@SuppressWarnings("unchecked")
																					ArrayList<SettingData> settingList = (ArrayList<SettingData>)settingDataList.clone();
																					qa = new QuickAction( view );
																					qa.setActionView( new TreatKindList( mContext, null, settingList ) );
																					qa.setOnDismissListener( new PopupWindow.OnDismissListener() {
																						@Override
																						public void onDismiss() {

																						}
																					} );

																					qa.show();
																				}
																			}
																		};

	/**
	 * Opens the picture-category popover for code group "B04"; the choice arrives in
	 * didSelectedTxEtcCode, which filters the list. It opens only after the setting list has
	 * loaded.
	 */
	View.OnClickListener	onClickEvent_PicGubun				= new View.OnClickListener() {

																			@Override
																			public void onClick( final View view ) {
																				if ( settingDataList != null && settingDataList.size() > 0 )
																				{
																					@SuppressWarnings("unchecked")
																					ArrayList<SettingData> settingList = (ArrayList<SettingData>)settingDataList.clone();
																					qa = new QuickAction( view );
																					qa.setActionView( new TxEtcCodeView( mContext, null, "Pic 구분", "B04" ) );
																					qa.setOnDismissListener( new PopupWindow.OnDismissListener() {
																						@Override
																						public void onDismiss() {

																						}
																					} );

																					qa.show();
																				}
																			}
																		};

	/**
	 * Closing removes the downloaded note file from local storage and leaves without a
	 * confirmation prompt.
	 */
	private View.OnClickListener	onClickEvent_Close					= new View.OnClickListener() {
																			@Override
																			public void onClick( View v ) {
																				if ( mSAMMFilePath != null && mSAMMFilePath != "" )
																				{
																					File temp = new File( mSAMMFilePath );
																					temp.delete();
																				}
																				finish();
																			}
																		};
	/**
	 * Disables the save button before starting so a second tap cannot start a parallel save;
	 * saveHandler re-enables it or finishes the activity when the save ends.
	 */
	private View.OnClickListener	onClickEvent_Save					= new View.OnClickListener() {
																			@Override
																			public void onClick( View v ) {
																				isExistSavedData = true;

																				btn_Save.setClickable( false );
																				btn_Save.setFocusable( false );

																				if ( saveThread != null )
																				{
																					saveThread.isInterrupted();
																				}

																				// Closes any open pen-setting panel so it is not
																				// part of the captured image.
																				mSPenDrawingView.closeSettingView();

																				saveThread = new Thread( new SaveThread() );
																				saveThread.start();
																			}

																		};

	/**
	 * Shows the list of locally kept drawings from failed saves; picking one calls
	 * didSelectedSaveFail.
	 */
	View.OnClickListener			saveFailListClickListener			= new View.OnClickListener() {
																			@Override
																			public void onClick( View v ) {
																				qa = new QuickAction( v );

																				qa.setActionView( new SaveFailView( SPicControl.this, null, "8000" ) );
																				qa.setOnDismissListener( new PopupWindow.OnDismissListener() {
																					@Override
																					public void onDismiss() {

																					}
																				} );
																				qa.show();
																			}
																		};

	/**
	 * Runs one save off the main thread: it signals the progress dialog, captures the drawing,
	 * inserts or updates the record, then reports success or failure to saveHandler based on
	 * mSaveErrorMessage.
	 */
	public class SaveThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			saveHandler.sendMessage( msg );

			Bitmap bitmapSave = mSPenDrawingView.getSaveCaptureBitmap( false, true, false );

			if ( bUpdateMode )
				updatePaintDatas( strDoctorId, bitmapSave, bitmapCapture, strMasterKey, strImageKey );
			else
			{
				// For a new record the current configuration decides the stored orientation: a
				// portrait configuration stores SCREEN_ORIENTATION_PORTRAIT (1) and a landscape
				// one stores SCREEN_ORIENTATION_LANDSCAPE (0); other values keep the previous
				// iOrientation.
				int orientation = getResources().getConfiguration().orientation;

				if ( orientation == Configuration.ORIENTATION_PORTRAIT )
				{
					iOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				}
				else if ( orientation == Configuration.ORIENTATION_LANDSCAPE )
				{
					iOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}

				insertPaintDatas( strDoctorId, bitmapSave, bitmapCapture );
			}

			msg = new Message();

			if ( mSaveErrorMessage == null )
			{
				msg.what = 2;
			}
			else
				msg.what = 3;

			// A drawing restored from the save-fail list is removed after the attempt, whatever
			// its outcome.
			if ( mLocalSAMMFilePath != null )
			{
				File oldFile = new File( mLocalSAMMFilePath );
				oldFile.delete();
			}

			saveHandler.sendMessage( msg );
		}
	}


	/**
	 * Pic Image Row
	 */
	public class PicImageListRow extends ArrayAdapter<PicImage> {
		Integer							mLayoutResourceId;
		ArrayList<PicImage>				mItems;
		InputStream						inStream;
		PicImageViewHolder				picImageViewHolder;
		LayoutInflater					inflater;

		/**
		 * Selecting a row highlights it, makes its image the current one by updating strImageKey,
		 * strTreatDoctorId, preview flag, memo and kind, and downloads the new background through
		 * ChangeBitmapThread.
		 */
		private View.OnClickListener	pic_OnClickListener	= new View.OnClickListener() {
																@Override
																public void onClick( View v ) {

																	// Only rows currently on screen are children of the
																	// list view, so this clears the highlight of the
																	// visible rows; off-screen rows get the right
																	// background from getView when they reappear.
																	for ( int iPos = 0; iPos < lstView_Pic.getChildCount(); iPos++ )
																	{
																		View loopView = lstView_Pic.getChildAt( iPos );
																		loopView.setBackgroundDrawable( null );
																	}

																	v.setBackgroundDrawable( mContext.getResources().getDrawable( R.drawable.action_item_selected ) );

																	PicImageViewHolder holder = (PicImageViewHolder)v.getTag();
																	PicImage row = holder.getPicImage();
																	// The index is looked up in the full list, not the
																	// adapter's list, so it stays correct when a
																	// category filter shows only part of mPicImageList.
																	iImagePosition = mPicImageList.indexOf( row );

																	for ( PicImage pic : mPicImageList )
																	{
																		pic.clearBitmap();
																	}
																	row.select( true );

																	strTreatDoctorId = row.getDoctorId();
																	strImageKey = row.getPicImageKey();
																	strPreViewYN = row.getPicPreViewYN();
																	strMemo = row.getPicImageName();

																	strFilterKindNo = row.getPicTreatKind();
																	if ( strMasterKey == null || strMasterKey.equals( "" ) )
																		strMemo = row.getPicImageName();

																	// Refreshes the treat-kind button label for the new
																	// picture's kind code.
																	findTreatKindName();

																	if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
																		new ChangeBitmapThread().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, strTreatDoctorId, strImageKey );
																	else
																		new ChangeBitmapThread().execute( strTreatDoctorId, strImageKey );
																}
															};

		public PicImageListRow( Context context, int layoutResourceId, ArrayList<PicImage> items ) {
			super( context, layoutResourceId, items );
			mContext = context;
			appCommonClass = (AppCommonClass)mContext.getApplicationContext();
			mLayoutResourceId = layoutResourceId;
			mItems = items;
		}

		/**
		 * Reuses row views through the holder stored as the view tag and highlights a row when its
		 * image key equals the key of the current entry, for example key "K7" at iImagePosition
		 * highlights every row showing "K7".
		 */
		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			View row = null;
			PicImage item = mItems.get( position );

			if ( convertView == null )
			{
				picImageViewHolder = new PicImageViewHolder();

				inflater = (LayoutInflater)mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				row = inflater.inflate( mLayoutResourceId, null );

				picImageViewHolder.txtView_Name = (TextView)row.findViewById( R.id.TextView_Name );
				picImageViewHolder.txtView_Description = (TextView)row.findViewById( R.id.TextView_Description );

				row.setOnClickListener( pic_OnClickListener );
				row.setTag( picImageViewHolder );
			}
			else
			{
				row = convertView;
				picImageViewHolder = (PicImageViewHolder)row.getTag();
			}


			if ( mPicImageList.get( iImagePosition ).getPicImageKey().equals( item.getPicImageKey() ) )
			{
				row.setBackgroundDrawable( null );
				row.setBackgroundDrawable( mContext.getResources().getDrawable( R.drawable.action_item_selected ) );
			}
			else
			{

				row.setBackgroundDrawable( null );
			}

			// The holder keeps the item so the click listener can recover which PicImage a
			// recycled row currently shows.
			picImageViewHolder.setPicImage( item );

			picImageViewHolder.txtView_Name.setText( item.getPicImageName() );
			picImageViewHolder.txtView_Description.setText( item.getPicGubun() );

			return row;
		}
	}



	/**
	 * Pic Image Row ViewHolder
	 */
	public class PicImageViewHolder {
		private PicImage	picImage;
		TextView			txtView_Name;
		TextView			txtView_Description;

		public void setPicImage( PicImage picImage ) {
			this.picImage = picImage;
		}

		public PicImage getPicImage() {
			return this.picImage;
		}
	}



	public class ChartNameComparator implements Comparator<PicImage> {
		@Override
		public int compare( PicImage arg0, PicImage arg1 ) {
			if ( isAscended == false )
				return arg0.getPicImageName().compareTo( arg1.getPicImageName() );
			else
				return arg1.getPicImageName().compareTo( arg0.getPicImageName() );
		}
	}


	/**
	 * Handles two results: plan detail edits, which rebuild the patient info line from the
	 * returned names, and inserted images, which are added to the drawing as objects.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );

		if ( requestCode == REQUEST_CODE_SAVE_TREATPLAN_DETAILINFO )
		{
			switch ( resultCode )
			{
				case RESULT_OK:

					if ( data != null )
					{
						String strCounselor = data.getStringExtra( "C71Name" );
						String strSituation = data.getStringExtra( "C70Name" );
						String strCategoryGubun1 = data.getStringExtra( "C72Name" );
						String strCategoryGubun2 = data.getStringExtra( "C73Name" );

						btn_PatientInfo.setText( appCommonClass.currentPatientInfo + "      상담자 : " + strCounselor + ", 상태 : " + strSituation + ", 구분1 : " + strCategoryGubun1 + ", 구분2 : "
								+ strCategoryGubun2 );
					}

					break;
			}
		}

		// Every image source returns a content URI in the intent data; a missing intent or URI
		// ends handling without changes.
		if ( requestCode == REQUEST_CODE_INSERT_IMAGE_OBJECT )
		{
			if ( data == null )
			{
				return;
			}

			Uri imgUri = data.getData();
			if ( imgUri == null )
			{
				return;
			}

			Bitmap bitmapImage = null;
			try
			{
				bitmapImage = MediaStore.Images.Media.getBitmap( getContentResolver(), imgUri );
			}
			catch ( FileNotFoundException e )
			{
				e.printStackTrace();
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}

			// When decoding failed, bitmapImage is still null at this point and that null is what
			// the drawing view receives.
			mSPenDrawingView.setAddObjectImage( bitmapImage );
		}
	}


	/**
	 * Builds a name from a millisecond time stamp in yyyyMMddHHmmssSSS form plus "_" chart id "_"
	 * patient name, such as "<17-digit stamp>_C1_Kim"; the first eight characters are the date
	 * that getFtpDirectoryPath and getFtpSAMMFile turn into folders.
	 */
	public String getImageFileName() {
		String strTemp = "";

		SimpleDateFormat formatter = new SimpleDateFormat( "yyyyMMddHHmmssSSS" );

		Date date;
		date = new Date( System.currentTimeMillis() );

		String strNow = formatter.format( date );
		strTemp = strNow;
		strTemp += "_" + strChartId + "_" + strPatientName;

		return strTemp;
	}


	/**
	 * Turns the leading yyyyMMdd of a file name into a dated folder under the parent, for example
	 * a name starting "yyyyMMdd" with parent "/Scan/" gives "/Scan/yyyy/MM/dd/"; names shorter
	 * than eight characters throw from substring.
	 */
	public String getFtpDirectoryPath( String fileName, String strParent ) {
		String strDateDirectory = "";

		strDateDirectory = strParent + fileName.substring( 0, 4 ) + "/" + fileName.substring( 4, 6 ) + "/" + fileName.substring( 6, 8 ) + "/";
		return strDateDirectory;
	}


	/**
	 * With FTP enabled, writes the bitmap to the cache directory and uploads it into the dated
	 * /Scan/ folder, returning the uploaded file name or null on any failure; without FTP it only
	 * returns a new name, because the image bytes then go inside the multipart request.
	 */
	public String uploadFtpImage( String strAddFileName, Bitmap bitmapSave, boolean bUseFTP ) {
		if ( bUseFTP == true )
		{
			String strResult = null;
			FtpClientMgr Ftp = null;
			Ftp = new FtpClientMgr();

			if ( strAddFileName == null )
			{
				strAddFileName = "";
			}

			// A null bitmap means the full drawing should be captured here; the thumbnail upload
			// passes its own bitmap instead.
			if ( bitmapSave == null )
			{
				bitmapSave = mSPenDrawingView.getSaveCaptureBitmap( true, true, false );
			}

			// mFileName is regenerated on every call, so each upload within one save gets its own
			// time stamp.
			mFileName = getImageFileName();

			String strLocalCacheRoot = "";
			String strLocalCachePath = "";

			if ( AppCommonClass.isSDCardMounted() )
			{
				strLocalCacheRoot = mContext.getExternalCacheDir() + "/";
				strLocalCachePath = mContext.getExternalCacheDir() + "/" + mFileName + strAddFileName + ".jpg";
			}
			else
			{
				strLocalCacheRoot = mContext.getCacheDir() + "/";
				strLocalCachePath = mContext.getCacheDir() + "/" + mFileName + strAddFileName + ".jpg";
			}

			try
			{
				FileOutputStream out = new FileOutputStream( strLocalCachePath );

				bitmapSave.compress( Bitmap.CompressFormat.PNG, 100, out );
				// The shared capture bitmap is still used as the drawing background, so only
				// bitmaps other than bitmapCapture are recycled after being written.
				if ( bitmapSave != bitmapCapture )
					bitmapSave.recycle();
			}
			catch ( FileNotFoundException e1 )
			{
				e1.printStackTrace();
				Log.d( "Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving" );
				return null;
			}

			if ( appCommonClass.useRansomwareDllSave == true )
				appCommonClass.uploadFileFtpRansomwareDll( appCommonClass, strLocalCacheRoot, getFtpDirectoryPath( mFileName, "/Scan/" ), mFileName + strAddFileName + ".jpg" );

			boolean isFileUpLoad = false;

			if ( Ftp.connect( appCommonClass.imageServer_IP, Integer.valueOf( appCommonClass.imageServer_PORT ) ) )
			{
				if ( Ftp.login( "FTP_USER", "FTP_PASSWORD" ) )
				{

					Ftp.setConnectMode( 1 );

					// The remote folder is derived from the same mFileName, so the file lands in
					// the folder of the date in its own name.
					Ftp.cd( getFtpDirectoryPath( mFileName, "/Scan/" ) );

					isFileUpLoad = Ftp.put( strLocalCacheRoot, mFileName + strAddFileName + ".jpg", FtpClientMgr.BINARY_FILE_TYPE, 1 );

					if ( isFileUpLoad == false )
					{
						Log.d( "FtpUpLoad", "File UpLoad Failed!!" );
						Ftp.logout();
						Ftp.disconnect();
						Ftp = null;
						return strResult;
					}

					Ftp.logout();
					Ftp.disconnect();
					Ftp = null;
					strResult = mFileName + strAddFileName + ".jpg";
				}
				else
				{
					Log.d( "FtpDownLoader", "FTP Login Failed!!" );
					Ftp.disconnect();
					Ftp = null;
				}
			}
			else
			{
				Log.d( "FtpDownLoader", "FTP Connect Failed!!" );
				Ftp = null;
			}

			return strResult;
		}
		else
		{
			if ( strAddFileName == null )
			{
				strAddFileName = "";
			}

			mFileName = getImageFileName();

			return mFileName + strAddFileName + ".jpg";
		}
	}


	/**
	 * Opens the in-app patient image viewer in mode 1 for picking an image; the selection returns
	 * through onActivityResult under the given request code.
	 */
	private void callPatientImageGalleryForInputImage( int requestCode ) {
		Intent galleryActivity = new Intent( this, ImageViewer.class );

		galleryActivity.putExtra( "patientid", patientid );
		galleryActivity.putExtra( "ChartId", strChartId );
		galleryActivity.putExtra( "PatientName", strPatientName );
		galleryActivity.putExtra( "doctorid", appCommonClass.currentDoctorID );
		galleryActivity.putExtra( "TreatDoctorId", strTreatDoctorId );
		galleryActivity.putExtra( "TreatDoctorName", "" );
		galleryActivity.putExtra( "AssistId", "" );
		galleryActivity.putExtra( "AssistName", "" );
		galleryActivity.putExtra( "Mode", 1 );

		startActivityForResult( galleryActivity, requestCode );
	}

	/**
	 * Asks a specific gallery activity by class name first; if it is not installed, Android 10 and
	 * later use ACTION_PICK on the shared image store and older versions use a generic image
	 * GET_CONTENT chooser.
	 */
	private void callGalleryForInputImage( int requestCode ) {
		try
		{
			Intent galleryActivity = new Intent();

			galleryActivity.setAction( Intent.ACTION_GET_CONTENT );
			galleryActivity.setType( "image/*" );
			galleryActivity.setClassName( "com.cooliris.media", "com.cooliris.media.Gallery" );
			startActivityForResult( galleryActivity, requestCode );
		}
		catch ( ActivityNotFoundException e )
		{
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
			{   //안드로이드 버전이 10(큐) 이상인 경우
				Intent intent = new Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
				startActivityForResult( intent, requestCode );
			}
			else
			{
				Intent galleryActivity = new Intent();
				galleryActivity.setAction( Intent.ACTION_GET_CONTENT );
				galleryActivity.setType( "image/*" );
				startActivityForResult( galleryActivity, requestCode );
			}
		}
	}

	/**
	 * Starts the in-app camera screen, telling it through the extras that the drawing view called
	 * it and which request code to answer with.
	 */
	private void callCameraForInputImage( int requestCode ) {
		Intent galleryActivity = new Intent( this, CameraControl.class );

		galleryActivity.putExtra( "CallSPenView", "Y" );
		galleryActivity.putExtra( "RequestCode", requestCode );

		startActivityForResult( galleryActivity, requestCode );
	}



	/**
	 * Saves the running recording and sets a result carrying the original intent, so the caller
	 * learns of the recording even if no drawing is saved; a later successful save replaces this
	 * result.
	 */
	@Override
	public void insertAudioRec() {
		appCommonClass.saveAudioRec();
		setResult( AppCommonClass.RESULT_AUDIO_REC_SAVED, intentRecieved );
	}


	private Bitmap getResizingBitmap( Bitmap bitmapOriginal, int Width, int Height ) {
		if ( Width == 0 )
			return bitmapOriginal;

		if ( Height == 0 )
			return bitmapOriginal;

		if ( bitmapOriginal == null )
			return bitmapOriginal;

		float displayAspectRatio = (float)Width / (float)Height;
		float bitmapAspectRatio = 0f;

		float scale = 0f;

		int iReWidth = 0;
		int iReHeight = 0;

		if ( bitmapOriginal.getWidth() > bitmapOriginal.getHeight() )
		{
			displayAspectRatio = (float)Width / Height;
			bitmapAspectRatio = (float)bitmapOriginal.getWidth() / bitmapOriginal.getHeight();
		}
		else
		{
			displayAspectRatio = (float)Height / Width;
			bitmapAspectRatio = (float)bitmapOriginal.getHeight() / bitmapOriginal.getWidth();
		}

		if ( displayAspectRatio > bitmapAspectRatio )
		{
			if ( bitmapOriginal.getWidth() > bitmapOriginal.getHeight() )
				scale = (float)Height / (float)bitmapOriginal.getHeight();
			else
				scale = (float)Width / (float)bitmapOriginal.getWidth();
		}
		else
		{
			if ( bitmapOriginal.getWidth() > bitmapOriginal.getHeight() )
				scale = (float)Width / (float)bitmapOriginal.getWidth();
			else
				scale = (float)Height / (float)bitmapOriginal.getHeight();
		}

		iReWidth = (int)( bitmapOriginal.getWidth() * scale );
		iReHeight = (int)( bitmapOriginal.getHeight() * scale );

		if ( bitmapOriginal.getWidth() == Width )
			return Bitmap.createScaledBitmap( bitmapOriginal, bitmapOriginal.getWidth(), bitmapOriginal.getHeight(), true );
		else
			return Bitmap.createScaledBitmap( bitmapOriginal, iReWidth, iReHeight, true );
	}



	RectF getDefaultRect( String strPath ) {
		float left, top, bottom, right;
		float resultSize;
		BitmapFactory.Options options = SPenSDKUtils.getBitmapSize( strPath ); // 이미지 파일의 크기 정보

		left = top = bottom = right = 0;
		resultSize = 0;

		if ( options.outWidth > options.outHeight )
		{
			resultSize = ( options.outHeight * top ) / options.outWidth;
			top -= resultSize;
			bottom += resultSize;
		}
		else
		{
			resultSize = ( options.outWidth * left ) / options.outHeight;
			left -= resultSize;
			right += resultSize;
		}

		return new RectF( left, top, right, bottom );
	}


	/**
	 * 음성녹음 시작
	 */
	private void startAudioRecorder() {
		if ( !appCommonClass.isRecording() )
		{
			if ( appCommonClass.audioRecorder == null )
				appCommonClass.audioRecorder = new AudioRecorder( mContext );

			appCommonClass.audioRecorder.StartRec();
			txtView_RecTime.setText( "녹음중" );
		}
	}



	/**
	 * Requests the plan's detail row with tag "Q9" for the patient and master key; the reply is
	 * shown in the patient info line by setPicTreatPlanDetilInfo.
	 */
	private void getTreatPlanDetailInfo() {
		String strURL = appCommonClass.getRealURL( "RequestPage.aspx" );

		MultipartParams mpEntity = new MultipartParams();

		try
		{
			mpEntity.addMultipartContent( "request", "TxTreatPlan" );
			mpEntity.addMultipartContent( "requesttype", "json" );
			mpEntity.addMultipartContent( "tag", "Q9" );
			mpEntity.addMultipartContent( "patientid", patientid );
			mpEntity.addMultipartContent( "masterkey", strMasterKey );

			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
				new HttpThread().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_PLANDATE, strURL, mpEntity );
			else
				new HttpThread().execute( REQUEST_CODE_DATA_PLANDATE, strURL, mpEntity );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{}
	}




	/**
	 * Creates a new record: it keeps a local copy of the note file, uploads the full image,
	 * thumbnail, note file and, for viewer captures, the original, and then posts all record
	 * fields; each failing step sets mSaveErrorMessage and returns so SaveThread reports message
	 * 3.
	 */
	@Override
	public void insertPaintDatas( String strDoctorId, Bitmap bitmapSave, Bitmap captureBitmap ) {
		if ( bitmapSave == null )
			return;

		mSaveErrorMessage = null;

		String strAnnotationLocalCachePath = null;

		try
		{

			// The local copy is named "<stamp>_<chart>_<name>_<imagekey>_Pic.spd", or with an
			// empty key part when there is no image key, which places the image key at index 3
			// when the name is split on "_" in didSelectedSaveFail.
			if ( strImageKey != null && !strImageKey.equals( "" ) )
				strAnnotationLocalCachePath = localCacheAnnotation( getImageFileName() + "_" + strImageKey + "_Pic" );
			else
				strAnnotationLocalCachePath = localCacheAnnotation( getImageFileName() + "__Pic" );

			// Passing null makes uploadFtpImage capture the complete drawing for the main image,
			// while the thumbnail below uses the bitmap captured by SaveThread.
			String strUpLoadFileDate = uploadFtpImage( "", null, appCommonClass.useFTPImageDownload );

			if ( strUpLoadFileDate == null )
			{
				mSaveErrorMessage = "FTP File 저장 실패. Capture 이미지 저장에 실패했습니다.  [ insertPaintDatas ]";
				return;
			}

			String strUpLoadFileDateThumbnail = uploadFtpImage( "_Thumbnail", bitmapSave, appCommonClass.useFTPImageDownload );

			if ( strUpLoadFileDateThumbnail == null )
			{
				mSaveErrorMessage = "FTP File 저장 실패. Thumbnail 이미지 저장에 실패했습니다.  [ insertPaintDatas ]";
				return;
			}

			String strUpLoadAnnotation = uploadFtpAnnotation( getImageFileName() + "_Annotation", "/Scan/", appCommonClass.useFTPImageDownload );

			if ( strUpLoadAnnotation == null )
			{
				mSaveErrorMessage = "FTP File 저장 실패. Annotation 저장에 실패했습니다.  [ insertPaintDatas ]";
				return;
			}

			String strUpLoadFileDateOriginal = null;

			// Only a viewer capture has a separate original image to upload; its returned name is
			// sent later as "originalftpname".
			if ( bImageViewerLoaded )
			{
				strUpLoadFileDateOriginal = uploadFtpImage( "_Original", captureBitmap, appCommonClass.useFTPImageDownload );

				if ( strUpLoadFileDateOriginal == null )
				{
					mSaveErrorMessage = "FTP File 저장 실패. Original 이미지 저장에 실패했습니다.  [ insertPaintDatas ]";
					return;
				}
			}

			String strURL = appCommonClass.getRealURL( "RequestPage.aspx" );

			MultipartParams mpEntity = new MultipartParams();
			mpEntity.addMultipartContent( "request", "TxChartViewInsertPic" );
			mpEntity.addMultipartContent( "requesttype", "json" );

			// Tag "A1" sends only file names because the files are already on the FTP server; tag
			// "A10" carries the image and note bytes in the request itself.
			if ( appCommonClass.useFTPImageDownload )
			{
				mpEntity.addMultipartContent( "tag", "A1" );
			}
			else
			{
				mpEntity.addMultipartContent( "tag", "A10" );
				mpEntity.addMultipartContent( "predata", ConvertUtilClass.getByteArray( bitmapSave ) );
				mpEntity.addMultipartContent( "viewerdata", ConvertUtilClass.getByteArray( bitmapSave ) );
				mpEntity.addMultipartContent( "annData", saveAnnotationFile( strUpLoadAnnotation ) );

				if ( bImageViewerLoaded )
				{
					mpEntity.addMultipartContent( "originalviewerdata", bitmapCaptureByteArray );
				}
			}

			mpEntity.addMultipartContent( "patientid", patientid );
			mpEntity.addMultipartContent( "userid", appCommonClass.currentDoctorID );
			mpEntity.addMultipartContent( "doctorid", strTreatDoctorId );
			mpEntity.addMultipartContent( "assistid", strAssistId );
			mpEntity.addMultipartContent( "imagekey", strImageKey );
			mpEntity.addMultipartContent( "kind", strKindCode );
			mpEntity.addMultipartContent( "filterkindno", strFilterKindNo );
			mpEntity.addMultipartContent( "savegubun", "S" );
			// The size is sent as "width,height", for example a 1280 by 800 capture gives
			// "1280,800".
			mpEntity.addMultipartContent( "thumbnailsize", bitmapSave.getWidth() + "," + bitmapSave.getHeight() );
			mpEntity.addMultipartContent( "imageftpname", strUpLoadFileDate );
			mpEntity.addMultipartContent( "thumbnailfilename", strUpLoadFileDateThumbnail );
			mpEntity.addMultipartContent( "annotationfilename", strUpLoadAnnotation );
			mpEntity.addMultipartContent( "preview", strPreViewYN );
			mpEntity.addMultipartContent( "memo", strMemo );

			// Viewer captures append a marker to the orientation, for example orientation 0 is
			// sent as "0,MobileViwerImage".
			if ( bImageViewerLoaded )
			{
				mpEntity.addMultipartContent( "originalftpname", strUpLoadFileDateOriginal );
				mpEntity.addMultipartContent( "orientation", String.valueOf( iOrientation ) + "," + "MobileViwerImage" );
			}
			else
				mpEntity.addMultipartContent( "orientation", String.valueOf( iOrientation ) );

			if ( bTreatPlanMode )
			{
				mpEntity.addMultipartContent( "masterkey", strMasterKey );
				mpEntity.addMultipartContent( "detailKey", strDetailKey );
				mpEntity.addMultipartContent( "title", strTitle );

				mpEntity.addMultipartContent( "treatplan", "Y" );
			}

			InputStream insPost = MultipartPost.executeMultipartPost( mpEntity, strURL );

			String strResult = ConvertUtilClass.getString( insPost );

			if ( strResult == "" )
			{
				mSaveErrorMessage = "DB 저장 실패. Json 데이터가 null 값입니다. [ insertPainDatas ]";
				return;
			}

			JSONObject jsonReceived = new JSONObject( strResult );
			if ( jsonReceived.getBoolean( "Result" ) )
			{
				JSONObject jsonChildReceived;

				// For a normal save, row 0 of the reply is copied into the caller's intent so the
				// chart list can show the new entry without reloading.
				if ( bTreatPlanMode == false )
				{
					// Result를 얻습니다.
					jsonChildReceived = jsonReceived.getJSONArray( "Table" ).getJSONObject( 0 );

					intentRecieved.putExtra( "MDate", jsonChildReceived.getString( "MDate" ) );
					intentRecieved.putExtra( "KindName", jsonChildReceived.getString( "KindName" ) );
					intentRecieved.putExtra( "RealKindName", jsonChildReceived.getString( "RealKindName" ) );
					intentRecieved.putExtra( "KindNo", jsonChildReceived.getString( "KindNo" ) );
					intentRecieved.putExtra( "Tooth", jsonChildReceived.getString( "Tooth" ) );
					intentRecieved.putExtra( "MedicalName", jsonChildReceived.getString( "MedicalName" ) );
					intentRecieved.putExtra( "MedicalNo", jsonChildReceived.getString( "MedicalNo" ) );
					intentRecieved.putExtra( "Doctor", jsonChildReceived.getString( "Doctor" ) );
					intentRecieved.putExtra( "DoctorNo", jsonChildReceived.getString( "DoctorNo" ) );
					intentRecieved.putExtra( "Price", jsonChildReceived.getString( "Price" ) );
					intentRecieved.putExtra( "OrdNo", jsonChildReceived.getString( "OrdNo" ) );
					intentRecieved.putExtra( "ImageKey", jsonChildReceived.getString( "ImageKey" ) );
					intentRecieved.putExtra( "TxSelectNos", jsonChildReceived.getString( "TxSelectNos" ) );
					intentRecieved.putExtra( "TxSelectNames", jsonChildReceived.getString( "TxSelectNames" ) );
					intentRecieved.putExtra( "TxCount", jsonChildReceived.getString( "TxCount" ) );
					intentRecieved.putExtra( "MasterKey", jsonChildReceived.getString( "MasterKey" ) );
					intentRecieved.putExtra( "XRayYN", jsonChildReceived.getString( "XRayYN" ) );
					intentRecieved.putExtra( "ImportantYN", jsonChildReceived.getString( "ImportantYN" ) );
					intentRecieved.putExtra( "LastShow", jsonChildReceived.getString( "LastShow" ) );
					intentRecieved.putExtra( "DetailKey", jsonChildReceived.getString( "DetailKey" ) );
					intentRecieved.putExtra( "Height", jsonChildReceived.getString( "Height" ) );
					intentRecieved.putExtra( "ImgYN", jsonChildReceived.getString( "ImgYN" ) );
					intentRecieved.putExtra( "MobileYN", jsonChildReceived.getString( "MobileYN" ) );

					intentRecieved.putExtra( "ImageFtpName", jsonChildReceived.getString( "ImageFtpName" ) );
					intentRecieved.putExtra( "PatientID", patientid );
					intentRecieved.putExtra( "ChartID", strChartId );
					intentRecieved.putExtra( "TreatDoctorID", strTreatDoctorId );
				}
				else
				{
					// 치료계획 화면에서 호출 시.
					jsonChildReceived = jsonReceived.getJSONArray( "Table" ).getJSONObject( 0 );
					// In treatment-plan mode the reply only carries the new detail key, in a
					// column named "Column1".
					strDetailKey = jsonChildReceived.getString( "Column1" );
				}


				// The local backup is removed only after the server accepted the record; every
				// earlier return leaves it on disk.
				File oldFile = new File( strAnnotationLocalCachePath );
				oldFile.delete();

				// After a save started from the plan-detail button, or from editing, the returned
				// master key and date switch the screen into update mode so later saves update
				// this record instead of inserting another one.
				if ( isTreatPlanDetialClicked == false )
				{
					if ( isEditClicked )
					{
						strMasterKey = jsonChildReceived.getString( "MasterKey" );
						strMDate = jsonChildReceived.getString( "MDate" );

						bUpdateMode = true;
					}
					else
					{
						setResult( RESULT_OK, intentRecieved );
					}
				}
				else
				{
					strMasterKey = jsonChildReceived.getString( "MasterKey" );
					strMDate = jsonChildReceived.getString( "MDate" );

					bUpdateMode = true;
					bTratPlanPicMode = true;
				}
			}
			else
			{
				AlertDialog.Builder alert_confirm = new AlertDialog.Builder( this );
				alert_confirm.setTitle( "경고" );

				alert_confirm.setMessage( jsonReceived.getString( "Message" ) ).setPositiveButton( "확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						dialog.dismiss();

					}
				} );
				AlertDialog alert = alert_confirm.create();
				alert.show();

				setResult( AppCommonClass.RESULT_ERROR, intentRecieved );
			}
		}
		catch ( UnsupportedEncodingException e )
		{
			e.printStackTrace();

			mSaveErrorMessage = "Try Catch Error. [ insertPicDatas ] UnsupportedEncodingException :  " + e.getMessage() + e.getStackTrace().toString();
			return;
		}
		catch ( Exception e )
		{
			e.printStackTrace();

			mSaveErrorMessage = "Try Catch Error. [ insertPicDatas ] Exception :  " + e.getMessage() + e.getStackTrace().toString();
			return;
		}
		finally
		{}
	}

	/**
	 * Updates an existing record under the given master key; it follows the same upload order as
	 * insertPaintDatas but uses tags "U4" or "U10", sends the treatment-plan picture and preview
	 * flags, reuses the original file name from the intent instead of uploading the original
	 * again, and finishes the activity on success.
	 */
	@Override
	public void updatePaintDatas( String strDoctorId, Bitmap bitmapSave, Bitmap captureBitmap, String masterKey, String imageKey ) {
		if ( bitmapSave == null )
			return;

		mSaveErrorMessage = null;

		String strAnnotationLocalCachePath = null;

		try
		{
			// The same naming as in insertPaintDatas keeps the image key at index 3 for the
			// save-fail list.
			if ( strImageKey != null && !strImageKey.equals( "" ) )
				strAnnotationLocalCachePath = localCacheAnnotation( getImageFileName() + "_" + strImageKey + "_Pic" );
			else
				strAnnotationLocalCachePath = localCacheAnnotation( getImageFileName() + "__Pic" );

			String strUpLoadFileDate = uploadFtpImage( "", null, appCommonClass.useFTPImageDownload );

			if ( strUpLoadFileDate == null )
			{
				mSaveErrorMessage = "FTP File 저장 실패. Capture 이미지 저장에 실패했습니다.  [ updatePainDatas ]";
				return;
			}

			String strUpLoadFileDateThumbnail = uploadFtpImage( "_Thumbnail", bitmapSave, appCommonClass.useFTPImageDownload );

			if ( strUpLoadFileDateThumbnail == null )
			{
				mSaveErrorMessage = "FTP File 저장 실패. Thumbnail 이미지 저장에 실패했습니다.  [ updatePainDatas ]";
				return;
			}

			String strUpLoadAnnotation = uploadFtpAnnotation( getImageFileName() + "_Annotation", "/Scan/", appCommonClass.useFTPImageDownload );

			if ( strUpLoadAnnotation == null )
			{
				mSaveErrorMessage = "FTP File 저장 실패. Annotation 저장에 실패했습니다.  [ updatePainDatas ]";
				return;
			}

			String strURL = appCommonClass.getRealURL( "RequestPage.aspx" );

			MultipartParams mpEntity = new MultipartParams();
			mpEntity.addMultipartContent( "request", "TxChartViewInsertPic" );
			mpEntity.addMultipartContent( "requesttype", "json" );

			if ( appCommonClass.useFTPImageDownload )
			{
				mpEntity.addMultipartContent( "tag", "U4" );
			}
			else
			{
				mpEntity.addMultipartContent( "tag", "U10" );
				mpEntity.addMultipartContent( "predata", ConvertUtilClass.getByteArray( bitmapSave ) );
				mpEntity.addMultipartContent( "viewerdata", ConvertUtilClass.getByteArray( bitmapSave ) );
				mpEntity.addMultipartContent( "annData", saveAnnotationFile( strUpLoadAnnotation ) );

				if ( bImageViewerLoaded )
				{
					mpEntity.addMultipartContent( "originalviewerdata", bitmapCaptureByteArray );
				}
			}

			mpEntity.addMultipartContent( "userid", appCommonClass.currentDoctorID );
			mpEntity.addMultipartContent( "doctorid", strTreatDoctorId );
			mpEntity.addMultipartContent( "assistid", strAssistId );
			mpEntity.addMultipartContent( "masterkey", masterKey );
			mpEntity.addMultipartContent( "imagekey", strImageKey );
			mpEntity.addMultipartContent( "filterkindno", strFilterKindNo );
			mpEntity.addMultipartContent( "savegubun", "S" );
			mpEntity.addMultipartContent( "thumbnailsize", bitmapSave.getWidth() + "," + bitmapSave.getHeight() );
			mpEntity.addMultipartContent( "imageftpname", strUpLoadFileDate );
			mpEntity.addMultipartContent( "thumbnailfilename", strUpLoadFileDateThumbnail );
			mpEntity.addMultipartContent( "annotationfilename", strUpLoadAnnotation );
			// Marks the picture as a treatment-plan picture when loadTabletControl found the list
			// entry flagged "Y" or a plan-detail save switched this record into that mode.
			mpEntity.addMultipartContent( "treatplanpicyn", ( bTratPlanPicMode ) ? "Y" : "N" );
			mpEntity.addMultipartContent( "preview", ( bPreViewYN ) ? "Y" : "N" );
			mpEntity.addMultipartContent( "memo", strMemo );
			if ( bTreatPlanMode )
			{
				mpEntity.addMultipartContent( "detailKey", strDetailKey );
				mpEntity.addMultipartContent( "detailSeq", strDetailSeq );
				mpEntity.addMultipartContent( "title", strTitle );
				mpEntity.addMultipartContent( "submemo", strSubMemo );
				mpEntity.addMultipartContent( "price", strPrice );

				mpEntity.addMultipartContent( "treatplan", "Y" );
			}

			if ( bImageViewerLoaded )
			{
				// Viewer captures keep the original file name received from the caller, since the
				// original image does not change on update.
				mpEntity.addMultipartContent( "originalftpname", mOriginalFileName );
				mpEntity.addMultipartContent( "orientation", String.valueOf( iOrientation ) + "," + "MobileViwerImage" );
			}
			else
				mpEntity.addMultipartContent( "orientation", String.valueOf( iOrientation ) );

			InputStream insPost = MultipartPost.executeMultipartPost( mpEntity, strURL );

			String strResult = ConvertUtilClass.getString( insPost );

			if ( strResult == "" )
			{
				mSaveErrorMessage = "DB 저장 실패. Json 데이터가 null 값입니다. [ updatePainDatas ]";
				return;
			}

			JSONObject jsonReceived = new JSONObject( strResult );
			if ( jsonReceived.getBoolean( "Result" ) )
			{

				if ( bTreatPlanMode == false )
				{
					// Result를 얻습니다.
					JSONObject jsonChildReceived = jsonReceived.getJSONArray( "Table" ).getJSONObject( 0 );

					intentRecieved.putExtra( "MDate", jsonChildReceived.getString( "MDate" ) );
					intentRecieved.putExtra( "KindName", jsonChildReceived.getString( "KindName" ) );
					intentRecieved.putExtra( "RealKindName", jsonChildReceived.getString( "RealKindName" ) );
					intentRecieved.putExtra( "KindNo", jsonChildReceived.getString( "KindNo" ) );
					intentRecieved.putExtra( "Tooth", jsonChildReceived.getString( "Tooth" ) );
					intentRecieved.putExtra( "MedicalName", jsonChildReceived.getString( "MedicalName" ) );
					intentRecieved.putExtra( "MedicalNo", jsonChildReceived.getString( "MedicalNo" ) );
					intentRecieved.putExtra( "Doctor", jsonChildReceived.getString( "Doctor" ) );
					intentRecieved.putExtra( "DoctorNo", jsonChildReceived.getString( "DoctorNo" ) );
					intentRecieved.putExtra( "Price", jsonChildReceived.getString( "Price" ) );
					intentRecieved.putExtra( "OrdNo", jsonChildReceived.getString( "OrdNo" ) );
					intentRecieved.putExtra( "ImageKey", jsonChildReceived.getString( "ImageKey" ) );
					intentRecieved.putExtra( "TxSelectNos", jsonChildReceived.getString( "TxSelectNos" ) );
					intentRecieved.putExtra( "TxSelectNames", jsonChildReceived.getString( "TxSelectNames" ) );
					intentRecieved.putExtra( "TxCount", jsonChildReceived.getString( "TxCount" ) );
					intentRecieved.putExtra( "MasterKey", jsonChildReceived.getString( "MasterKey" ) );
					intentRecieved.putExtra( "XRayYN", jsonChildReceived.getString( "XRayYN" ) );
					intentRecieved.putExtra( "ImportantYN", jsonChildReceived.getString( "ImportantYN" ) );
					intentRecieved.putExtra( "LastShow", jsonChildReceived.getString( "LastShow" ) );
					intentRecieved.putExtra( "DetailKey", jsonChildReceived.getString( "DetailKey" ) );
					intentRecieved.putExtra( "Height", jsonChildReceived.getString( "Height" ) );
					intentRecieved.putExtra( "ImgYN", jsonChildReceived.getString( "ImgYN" ) );
					intentRecieved.putExtra( "MobileYN", jsonChildReceived.getString( "MobileYN" ) );
					intentRecieved.putExtra( "ImageFtpName", jsonChildReceived.getString( "ImageFtpName" ) );
					intentRecieved.putExtra( "PatientID", patientid );
					intentRecieved.putExtra( "ChartID", strChartId );
					intentRecieved.putExtra( "TreatDoctorID", strTreatDoctorId );
				}

				File oldFile = new File( strAnnotationLocalCachePath );
				oldFile.delete();

				// Sets RESULT_OK and closes the screen here, from the save worker, before
				// SaveThread reports success to saveHandler.
				setResult( RESULT_OK, intentRecieved );
				finish();
			}
			else
			{
				// A server-side refusal is reported through mSaveErrorMessage, so saveHandler
				// shows the server's message and re-enables saving.
				mSaveErrorMessage = jsonReceived.getString( "Message" );
				setResult( AppCommonClass.RESULT_ERROR, intentRecieved );
			}
		}
		catch ( UnsupportedEncodingException e )
		{
			e.printStackTrace();

			mSaveErrorMessage = "Try Catch Error. [ updatePicDatas ] UnsupportedEncodingException :  " + e.getMessage() + e.getStackTrace().toString();
			return;
		}
		catch ( Exception e )
		{
			e.printStackTrace();

			mSaveErrorMessage = "Try Catch Error. [ updatePicDatas ] Exception :  " + e.getMessage() + e.getStackTrace().toString();
			return;
		}
		finally
		{}
	}



	/**
	 * .spd 파일 서버로 부터 다운로드 및 로컬 저장 - FTP 또는 HTTP 서버 통신
	 */
	private boolean getFtpSAMMFile( String strFileName, String strAddFtpDownloadPath ) {
		if ( strFileName == null || strFileName.equals( "" ) )
		{
			return false;
		}

		if ( getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT )
			iCurOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		else if ( getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE )
			iCurOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		else if ( getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR )
			iCurOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

		String strRemote2LocalFileName = strFileName;

		String strLocalPath = null;
		String strRemoteDirectory = null;
		String strLocalDirectory = null;

		String strPath = null;

		if ( AppCommonClass.isSDCardMounted() )
		{
			strPath = mContext.getExternalCacheDir().getAbsolutePath();
		}
		else
		{
			strPath = mContext.getCacheDir().getAbsolutePath();
		}

		// ftp 경로 = AddFtpDownloadPath + 년, 월, 일
		// /Scan/yyyy/MM/dd
		strRemoteDirectory = strAddFtpDownloadPath + strFileName.substring( 0, 4 ) + "/" + strFileName.substring( 4, 6 ) + "/" + strFileName.substring( 6, 8 ) + "/";
		strLocalDirectory = strPath + strAddFtpDownloadPath + strFileName.substring( 0, 4 ) + "/" + strFileName.substring( 4, 6 ) + "/" + strFileName.substring( 6, 8 ) + "/";

		int iFileDotIndex = 0;
		if ( mContext == null )
			return false;

		iFileDotIndex = strFileName.indexOf( "." );

		// A name without any dot is treated as a bare base name and gets the ".spd" extension.
		if ( iFileDotIndex < 0 )
			strFileName = strFileName + ".spd";

		iFileDotIndex = strRemote2LocalFileName.indexOf( "." );

		if ( iFileDotIndex < 0 )
			strRemote2LocalFileName = strRemote2LocalFileName + ".spd";

		if ( appCommonClass.useFTPImageDownload == true )
		{
			FtpClientMgr Ftp = null;
			Ftp = new FtpClientMgr();

			strLocalPath = strLocalDirectory + strRemote2LocalFileName;

			File file = new File( strLocalPath );
			FTPFile[] ftpFiles = null;

			boolean isFileDownLoad = false;

			if ( Ftp.connect( appCommonClass.imageServer_IP, Integer.valueOf( appCommonClass.imageServer_PORT ) ) )
			{
				if ( Ftp.login( "FTP_USER", "FTP_PASSWORD" ) )
				{
					Ftp.setConnectMode( 1 );
					Ftp.cd( strRemoteDirectory );
					ftpFiles = Ftp.list();

					if ( ftpFiles == null )
					{
						return false;
					}

					// The local file's length is 0 when it does not exist yet, so a missing file
					// is always downloaded, while a same-size local copy is reused.
					for ( FTPFile ftpFile : ftpFiles )
					{
						if ( ftpFile.getName().equals( strRemote2LocalFileName ) )
						{
							// 서버와 로컬의 파일크기가 다른 경우에만 다운로드함.
							if ( ftpFile.getSize() != file.length() )
							{
								isFileDownLoad = Ftp.get( strLocalDirectory, strRemote2LocalFileName, FtpClientMgr.BINARY_FILE_TYPE );

								if ( isFileDownLoad == false )
								{
									Log.d( "FtpDownLoader", "File DownLoad Failed!!" );
								}
								else
								{
									Log.d( "FtpDownLoader", "File DownLoad Success!!" );
								}

							}
							else
								Log.d( "FtpDownLoader", "File is DownLoaded!!" );
						}
					}

					// Older note files with the ".ams" extension are renamed locally to ".spd" so
					// the drawing view opens them like current files.
					if ( strRemote2LocalFileName.contains( ".ams" ) )
					{
						File renameFile = new File( strLocalDirectory, strRemote2LocalFileName );
						strRemote2LocalFileName = strRemote2LocalFileName.replace( ".ams", ".spd" );
						renameFile.renameTo( new File( strLocalDirectory, strRemote2LocalFileName ) );
					}

					mSAMMFilePath = strLocalDirectory + strRemote2LocalFileName;

					Ftp.logout();
					Ftp.disconnect();
					Ftp = null;

					return true;
				}
				else
				{
					Log.d( "FtpDownLoader", "FTP Login Failed!!" );
					Ftp.disconnect();
					Ftp = null;
				}
			}
			else
			{
				Log.d( "FtpDownLoader", "FTP Connect Failed!!" );
				Ftp = null;
			}
		}


		else
		{
			// The HTTP path mirrors the FTP folder layout under "/ImageData" on the web server;
			// spaces in the name are escaped as %20 because they are not allowed in a raw URL.
			String serverUrl = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";

			String fileDownloadPath = serverUrl + strRemoteDirectory;


			if ( strFileName.contains( " " ) == true )
			{
				strFileName = strFileName.replace( " ", "%20" );
			}

			fileDownloadPath += strFileName;

			HttpClient client = null;
			client = AndroidHttpClient.newInstance( "Android" );
			final HttpGet getRequest = new HttpGet( fileDownloadPath );


			try
			{
				HttpResponse response = client.execute( getRequest );
				final int statusCode = response.getStatusLine().getStatusCode();
				if ( statusCode != HttpStatus.SC_OK )
				{
					Log.w( "ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + fileDownloadPath );
					return false;
				}

				final HttpEntity entity = response.getEntity();
				if ( entity != null )
				{
					InputStream inputStream = null;
					try
					{
						// ---------------------------------------- //
						// 로컬 디렉터리에 저장
						// ---------------------------------------- //
						inputStream = entity.getContent();
						// Creates each folder level of the local path in turn, from the root down,
						// because mkdir only creates the last level of a path.
						String tmp = "/";
						String[] targetPath = strLocalDirectory.split( "/" );

						int iCount = targetPath.length;
						for ( int iPos = 0; iPos < iCount; iPos++ )
						{
							tmp += targetPath[iPos] + "/";
							File tmpFile = new File( tmp );

							if ( !tmpFile.isDirectory() )
							{
								tmpFile.mkdir();
							}
						}

						// The local copy always gets the ".spd" extension even when the server
						// file uses ".ams".
						strFileName = strFileName.replace( ".ams", ".spd" );

						File tempFile = new File( strLocalDirectory, strFileName );

						// Any earlier local copy is removed first, because the stream below opens
						// the file in append mode.
						if ( tempFile.exists() )
						{
							tempFile.delete();
						}

						FileOutputStream output = null;
						output = new FileOutputStream( tempFile, true );

						int len = 0;
						byte[] buffer = new byte[1024];
						// Copies the body in 1 KB chunks until read returns -1 at the end of the
						// stream.
						while ( ( len = inputStream.read( buffer ) ) > 0 )
						{
							output.write( buffer, 0, len );
						}
						mSAMMFilePath = strLocalDirectory + strFileName;

						output.close();
						inputStream.close();

					}
					catch ( Throwable e )
					{
						// 저장 중 오류는 스트림 정리 후 실패로 반환
						return false;
					}
					finally
					{
						if ( inputStream != null )
						{
							inputStream.close();
						}
						// Releases the entity's content on every exit from this block, including
						// failures.
						entity.consumeContent();
					}
				}
				else
				{
					return false;
				}
			}
			catch ( IOException e )
			{
				getRequest.abort();
				Log.w( "download", "I/O error while retrieving bitmap from " + fileDownloadPath, e );
				return false;
			}
			catch ( IllegalStateException e )
			{
				getRequest.abort();
				Log.w( "download", "Incorrect URL: " + fileDownloadPath );
				return false;
			}
			catch ( Exception e )
			{
				getRequest.abort();
				Log.w( "download", "Error while retrieving bitmap from " + fileDownloadPath, e );
				return false;
			}
			finally
			{
				// The client is closed on every exit path of the request.
				if ( client instanceof AndroidHttpClient )
				{
					( (AndroidHttpClient)client ).close();
				}
			}

			return true;
		}

		return false;
	}

	public byte[] getCachedAnnotationFile( String strFileName ) {
		String strFilePath = null;

		if ( AppCommonClass.isSDCardMounted() )
		{
			strFilePath = mContext.getExternalCacheDir() + "/" + strFileName;
		}
		else
		{
			strFilePath = mContext.getCacheDir() + "/" + strFileName;
		}

		FileInputStream in = null;
		byte[] fileBytes = null;

		try
		{
			in = new FileInputStream( strFilePath );
			int iSize = in.available();

			if ( iSize > 0 )
			{
				fileBytes = new byte[iSize];
				in.read( fileBytes );
			}

			in.close();
		}
		catch ( FileNotFoundException e )
		{
			e.printStackTrace();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		finally
		{}
		return fileBytes;
	}

	/**
	 * With FTP enabled, asks the drawing view to write its note file into the cache directory as
	 * name + ".spd" and uploads it into the dated folder under the given path, returning the file
	 * name or null on failure; without FTP it only returns the name.
	 */
	public String uploadFtpAnnotation( String strFileName, String strAddFtpUploadPath, boolean bUseFTP ) {
		if ( bUseFTP == true )
		{
			FtpClientMgr Ftp = null;
			Ftp = new FtpClientMgr();

			String strLocalCacheRoot = "";
			String strLocalCachePath = "";

			if ( AppCommonClass.isSDCardMounted() )
			{
				strLocalCacheRoot = mContext.getExternalCacheDir() + "/";
				strLocalCachePath = mContext.getExternalCacheDir() + "/" + strFileName + ".spd";
			}
			else
			{
				strLocalCacheRoot = mContext.getCacheDir() + "/";
				strLocalCachePath = mContext.getCacheDir() + "/" + strFileName + ".spd";
			}

			mSPenDrawingView.getNoteFile( strLocalCachePath );

			if ( appCommonClass.useRansomwareDllSave == true )
				appCommonClass.uploadFileFtpRansomwareDll( appCommonClass, strLocalCacheRoot, getFtpDirectoryPath( strFileName, "/Scan/" ), strFileName + ".spd" );

			boolean isFileUpLoad = false;

			if ( Ftp.connect( appCommonClass.imageServer_IP, Integer.valueOf( appCommonClass.imageServer_PORT ) ) )
			{
				if ( Ftp.login( "FTP_USER", "FTP_PASSWORD" ) )
				{

					Ftp.setConnectMode( 1 );

					Ftp.cd( getFtpDirectoryPath( strFileName, strAddFtpUploadPath ) );

					isFileUpLoad = Ftp.put( strLocalCacheRoot, strFileName + ".spd", FtpClientMgr.BINARY_FILE_TYPE, 1 );

					if ( isFileUpLoad == false )
					{
						Log.d( "FtpUpLoad", "File UpLoad Failed!!" );
						Ftp.logout();
						Ftp.disconnect();
						Ftp = null;
						return null;
					}

					Ftp.logout();
					Ftp.disconnect();
					Ftp = null;
					return strFileName + ".spd";
				}
				else
				{
					Log.d( "FtpDownLoader", "FTP Login Failed!!" );
					Ftp.disconnect();
					Ftp = null;
				}
			}
			else
			{
				Log.d( "FtpDownLoader", "FTP Connect Failed!!" );
				Ftp = null;
			}

			return null;
		}
		else
			return strFileName + ".spd";
	}

	/**
	 * Writes the drawing view's note file into the cache directory and returns the bytes the view
	 * returns, which the non-FTP save requests send as "annData".
	 */
	public byte[] saveAnnotationFile( String strAnnotationFile ) {
		String localCachePath = "";
		String localRoot = "";

		if ( AppCommonClass.isSDCardMounted() )
		{
			localRoot = mContext.getExternalCacheDir() + "/";
			localCachePath = mContext.getExternalCacheDir() + "/" + strAnnotationFile + ".spd";
		}
		else
		{
			localRoot = mContext.getCacheDir() + "/";
			localCachePath = mContext.getCacheDir() + "/" + strAnnotationFile + ".spd";
		}

		return mSPenDrawingView.getNoteFile( localCachePath );
	}

	/**
	 * Writes the note file into the app files directory rather than the cache directory, which the
	 * system may clear, and returns its path so the caller can delete it after a successful save.
	 */
	public String localCacheAnnotation( String strAnnotationFile ) {
		String localCachePath = "";

		if ( AppCommonClass.isSDCardMounted() )
		{
			localCachePath = mContext.getExternalFilesDir( null ) + "/" + strAnnotationFile + ".spd";
		}
		else
		{
			localCachePath = mContext.getFilesDir() + "/" + strAnnotationFile + ".spd";
		}

		mSPenDrawingView.getNoteFile( localCachePath );

		return localCachePath;
	}


	/**
	 * 기존 .spd 파일을 불러오는 스레드
	 */
	public class AnnotationThread implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			annotationHandler.sendMessage( msg );

			if ( mAnnotationFileName != null && !mAnnotationFileName.equals( "" ) && bUpdateMode )
			{
				boolean isSPDFile = getFtpSAMMFile( mAnnotationFileName, "/Scan/" );

				if ( !isSPDFile )
				{
					msg = new Message();
					msg.what = 3;
					annotationHandler.sendMessage( msg );

					return;
				}
			}

			msg = new Message();
			msg.what = 2;
			annotationHandler.sendMessage( msg );

		}
	}


	/**
	 * Runs the picture-list request setup off the main thread; onCreate passes no arguments, so
	 * mAtBitmap stays null there.
	 */
	private class ReloadThread extends AsyncTask<Object, Void, Void> {
		Bitmap mAtBitmap;

		@Override
		protected Void doInBackground( Object... arg0 ) {
			if ( arg0 != null && arg0.length > 0 )
			{
				mAtBitmap = (Bitmap)arg0[0];
			}

			setPicImageList( strDoctorId, mAtBitmap );
			return null;
		}

		@Override
		protected void onPostExecute( Void result ) {

		}
	}


	/**
	 * The background step only records the button id; the layout change happens in onPostExecute
	 * on the main thread, because it touches views.
	 */
	private class SwitchBitmapThread extends AsyncTask<Object, Void, Bitmap> {
		int mAtId;

		@Override
		protected Bitmap doInBackground( Object... arg0 ) {
			if ( arg0 != null && arg0.length > 0 )
			{
				mAtId = (Integer)arg0[0];
			}
			return null;
		}

		@Override
		protected void onPostExecute( Bitmap result ) {
			switch ( mAtId )
			{
				case R.id.Button_Drawing:
				{
					bDrawingMode = true;

					relLayout_PicList.setVisibility( View.GONE );
					mSPenDrawingView.setVisibility( View.VISIBLE );

					if ( bTreatPlanMode == false )
						btn_TreatKind.setVisibility( View.VISIBLE );

					// The plan-detail button appears only for a list entry flagged "Y" that is not
					// shown inside treatment-plan mode and is not a viewer capture.
					if ( mPicImageList != null && mPicImageList.get( iImagePosition ).getPicTreatPlanYN().equals( "Y" ) && bTreatPlanMode == false && bImageViewerCaptured == false )
					{
						btn_TreatPlanDetailInfo.setVisibility( View.VISIBLE );
					}
					else
						btn_TreatPlanDetailInfo.setVisibility( View.GONE );

					// A capture passed in by the caller takes precedence over the picture
					// downloaded from the list.
					if ( bitmapCapture != null )
						mSPenDrawingView.setBackgroundImage( bitmapCapture, SPenDrawingView.BACKGROUND_IMAGE_MODE_TOP );
					else
						mSPenDrawingView.setBackgroundImage( mBackBitmap, SPenDrawingView.BACKGROUND_IMAGE_MODE_TOP );
				}
					break;
				case R.id.Button_Selecting:
				{
					// Selecting mode hides the drawing view entirely and shows the picture list in
					// its place.
					bDrawingMode = false;

					btn_TreatKind.setVisibility( View.GONE );
					btn_TreatPlanDetailInfo.setVisibility( View.GONE );
					mSPenDrawingView.setVisibility( View.GONE );
					relLayout_PicList.setVisibility( View.VISIBLE );
				}
					break;
			}
		}
	}

	/**
	 * On touch-down it only swaps the switch drawables for immediate feedback; each later event
	 * for the button starts SwitchBitmapThread with the button id, which applies the mode.
	 */
	private View.OnTouchListener	switchBtnTouchListener	= new View.OnTouchListener() {
																@Override
																public boolean onTouch( View v, MotionEvent event ) {
																	if ( event.getAction() == MotionEvent.ACTION_DOWN )
																	{

																		switch ( v.getId() )
																		{
																			case R.id.Button_Drawing:
																			{
																				switchBtn_Drawing.setBackgroundResource( R.drawable.img_btn_switch_left_selected );
																				switchBtn_Selecting.setBackgroundResource( R.drawable.img_btn_switch_right_default );
																			}
																				break;
																			case R.id.Button_Selecting:
																			{
																				switchBtn_Drawing.setBackgroundResource( R.drawable.img_btn_switch_left_default );
																				switchBtn_Selecting.setBackgroundResource( R.drawable.img_btn_switch_right_selected );
																			}
																				break;
																		}

																		// Returning false lets the button's own touch
																		// handling continue, so the events after the press
																		// still reach this listener.
																		return false;
																	}

																	if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
																		new SwitchBitmapThread().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, v.getId() );
																	else
																		new SwitchBitmapThread().execute( v.getId() );

																	return false;
																}
															};

	/**
	 * Toggles recording: a running recording is saved and flagged as saved in the application
	 * object, otherwise a new one starts; the button is then redrawn for the new state.
	 */
	View.OnClickListener			recCompleteClickListener			= new View.OnClickListener() {

																			@Override
																			public void onClick( View v ) {
																				if ( appCommonClass.isRecording() )
																				{
																					insertAudioRec();
																					appCommonClass.isSavedAudioRec = true;
																					txtView_RecTime.setText( "" );
																				}
																				else
																				{
																					startAudioRecorder();
																				}

																				checkAudioRecState();
																			}
																		};


	/**
	 * Downloads the picture for the given doctor and image key on a worker thread and installs it
	 * as the preview image and the new background.
	 */
	private class ChangeBitmapThread extends AsyncTask<Object, Void, Bitmap> {
		String	mAtTreatDoctorId	= null;
		String	mAtImageKey			= null;

		@Override
		protected Bitmap doInBackground( Object... arg0 ) {
			if ( arg0 != null && arg0.length > 0 )
			{
				mAtTreatDoctorId = (String)arg0[0];

				if ( arg0.length > 1 )
					mAtImageKey = (String)arg0[1];
			}

			return getPicBitmapDown( mAtTreatDoctorId, mAtImageKey );
		}

		@Override
		protected void onPostExecute( Bitmap result ) {
			// The preview is detached before the old bitmap is recycled, so the view never draws a
			// recycled bitmap; the new result may be null when the download failed.
			imgView_SelectedPic.setImageBitmap( null );

			if ( mBackBitmap != null )
			{
				mBackBitmap.recycle();
				mBackBitmap = null;
			}

			mBackBitmap = result;

			imgView_SelectedPic.setImageBitmap( mBackBitmap );
		}
	}

	/**
	 * Resolves which image is the background, for editable screens only, and downloads it unless a
	 * viewer capture supplies it; arguments are doctor id, image key and an optional note file
	 * path, and onPostExecute calls loadTabletControl(String) with that path whatever this
	 * returns.
	 */
	private class SetBitmapThread extends AsyncTask<Object, Void, Boolean> {
		String	mAtTreatDoctorId	= null;
		String	mAtImageKey			= null;
		String	mAtLoadAmsPath		= null;

		@Override
		protected Boolean doInBackground( Object... arg0 ) {
			if ( arg0 != null && arg0.length > 0 )
			{
				mAtTreatDoctorId = (String)arg0[0];

				if ( arg0.length > 1 )
					mAtImageKey = (String)arg0[1];

				if ( arg0.length > 2 )
					mAtLoadAmsPath = (String)arg0[2];
			}

			if ( bEditable )
			{
				if ( bImageViewerLoaded == false || bUpdateMode )
				{
					// Without an image key from the caller, the picture at iImagePosition supplies
					// the doctor, key, preview flag and, if still empty, the memo; a new record
					// also takes its kind code.
					if ( mAtImageKey == null || mAtImageKey.equals( "" ) )
					{
						if ( mPicImageList == null )
							return false;

						PicImage picImage = mPicImageList.get( iImagePosition );

						strTreatDoctorId = picImage.getDoctorId();
						strImageKey = picImage.getPicImageKey();
						strPreViewYN = picImage.getPicPreViewYN();

						if ( strMemo == null || strMemo.equals( "" ) )
							strMemo = picImage.getPicImageName();

						if ( bUpdateMode == false )
							strFilterKindNo = picImage.getPicTreatKind();

						// The kind label is a view, so its update is posted to the UI thread from
						// this worker method.
						runOnUiThread( SPicControl.this::findTreatKindName );
					}
					else
					{
						strTreatDoctorId = mAtTreatDoctorId;
						strImageKey = mAtImageKey;
					}
				}

				if ( bImageViewerLoaded == false )
					mBackBitmap = getPicBitmapDown( strTreatDoctorId, strImageKey );
				else
				{
					// A viewer capture has no list image key, so the key is cleared and the
					// captured bitmap becomes the background.
					strImageKey = "";
					mBackBitmap = bitmapCapture;
				}
			}

			return false;
		}

		@Override
		protected void onPostExecute( Boolean result ) {
			loadTabletControl( mAtLoadAmsPath );
		}
	}

	/**
	 * Runs a multipart POST on a worker thread with arguments [request code, URL, params, optional
	 * bitmap] and hands the response stream to the parser chosen by the request code; a null
	 * response is dropped.
	 */
	private class HttpThread extends AsyncTask<Object, Void, InputStream> {
		int		mAtRequestCode;
		Bitmap	mAtBitmap;

		@Override
		protected InputStream doInBackground( Object... arg0 ) {
			if ( arg0 != null && arg0.length > 0 )
			{
				mAtRequestCode = (Integer)arg0[0];

				if ( arg0.length > 3 )
					mAtBitmap = (Bitmap)arg0[3];
			}

			return MultipartPost.executeMultipartPost( (MultipartParams)arg0[2], (String)arg0[1] );
		}

		@Override
		protected void onPostExecute( InputStream result ) {
			if ( result != null )
			{
				switch ( mAtRequestCode )
				{
					case REQUEST_CODE_DATA_PICLIST:
					{
						clearList();
						setPicImageList( result );

						// After the list arrives, background loading continues with the current
						// doctor and image key, which come from the intent on first load.
						loadTabletControl( strTreatDoctorId, strImageKey, mAtBitmap, null );
					}
						break;
					case REQUEST_CODE_DATA_CHARTSETTING_INFO:
					{
						setChartSettingAndFilterList( result );
					}
						break;
					case REQUEST_CODE_DATA_PLANDATE:
					{
						setPicTreatPlanDetilInfo( result );
					}
						break;
				}
			}
		}
	}



	/**
	 * Rebuilds settingDataList from the reply, keeping only rows with Gubun "M" and UseYn "Y", and
	 * labels the treat-kind button with the name whose code equals strFilterKindNo.
	 */
	private void setChartSettingAndFilterList( InputStream insPost ) {
		if ( settingDataList != null && settingDataList.size() > 0 )
		{
			settingDataList.removeAll( settingDataList );
			settingDataList.clear();
			settingDataList = null;
		}

		settingDataList = new ArrayList<SettingData>();

		try
		{
			String strResult = ConvertUtilClass.getString( insPost );
			insPost.close();

			if ( strResult == "" )
			{
				return;
			}

			JSONObject jsonReceived = new JSONObject( strResult );
			if ( jsonReceived.getBoolean( "Result" ) )
			{
				JSONArray jsonArrayReceived = jsonReceived.getJSONArray( "Table" );
				int iCount = jsonArrayReceived.length();

				if ( iCount > 0 )
				{
					for ( int iPos = 0; iPos < iCount; iPos++ )
					{
						// Result를 얻습니다.
						JSONObject jsonChildReceived = jsonArrayReceived.getJSONObject( iPos );

						SettingData settingData = new SettingData();
						settingData.setCode( jsonChildReceived.getString( "Code" ) );
						settingData.setCodeName( jsonChildReceived.getString( "CodeName" ) );
						settingData.setGubunUseYn( jsonChildReceived.getString( "GubunUseYn" ) );
						// Colors arrive as numeric strings; a value that is not a number throws,
						// and the catch below then ends parsing with the rows added so far.
						settingData.setKindColor( Integer.valueOf( jsonChildReceived.getString( "KindColor" ) ) );
						settingData.setListColor( Integer.valueOf( jsonChildReceived.getString( "ListColor" ) ) );
						settingData.setFilterCk( jsonChildReceived.getString( "FilterCk" ) );
						settingData.setDefaultYN( jsonChildReceived.getString( "DefaultYn" ) );
						settingData.setUseYN( jsonChildReceived.getString( "UseYn" ) );
						settingData.setGubun( jsonChildReceived.getString( "Gubun" ) );
						settingData.setDisSeq( jsonChildReceived.getString( "DisSeq" ) );

						if ( settingData.getGubun().equals( "M" ) && settingData.getUseYN().equals( "Y" ) )
						{
							settingDataList.add( settingData );

							if ( settingData.getCode().equals( strFilterKindNo ) )
								btn_TreatKind.setText( settingData.getCodeName() );
						}
					}
				}
			}
		}
		catch ( UnsupportedEncodingException e )
		{
			e.printStackTrace();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{}
	}



	/**
	 * Shows the first plan-detail row's counselor, status and two category names after the patient
	 * info; other rows are ignored.
	 */
	private void setPicTreatPlanDetilInfo( InputStream insPost ) {
		try
		{
			String strResult = ConvertUtilClass.getString( insPost );

			if ( strResult == "" )
			{
				return;
			}

			JSONObject jsonReceived = new JSONObject( strResult );
			if ( jsonReceived.getBoolean( "Result" ) )
			{
				JSONArray jsonArrayReceived = jsonReceived.getJSONArray( "Table" );
				if ( jsonArrayReceived.length() > 0 )
				{
					JSONObject jsonChildReceived = jsonArrayReceived.getJSONObject( 0 );
					String strCounselor = jsonChildReceived.getString( "C71Name" );
					String strSituation = jsonChildReceived.getString( "C70Name" );
					String strCategoryGubun1 = jsonChildReceived.getString( "C72Name" );
					String strCategoryGubun2 = jsonChildReceived.getString( "C73Name" );

					btn_PatientInfo.setText( appCommonClass.currentPatientInfo + "      상담자=" + strCounselor + "    상태=" + strSituation + "    구분1=" + strCategoryGubun1 + "    구분2=" + strCategoryGubun2 );
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{}
	}



	/**
	 * Restores a drawing kept from a failed save: its path is remembered for deletion after the
	 * next save, and the image key taken from the file name decides whether the note file loads
	 * onto the current background or a new background is loaded first.
	 */
	@Override
	public void didSelectedSaveFail( SaveFail selectedSaveFail ) {
		if ( selectedSaveFail != null && selectedSaveFail.getFilePath() != null && !selectedSaveFail.getFilePath().equals( "" ) )
			mLocalSAMMFilePath = selectedSaveFail.getFilePath();

		// For a name like "<stamp>_C1_Kim_K7_Pic.spd" the split gives five parts and index 3 is
		// "K7", the image key written by localCacheAnnotation.
		String[] strPaintSaveFailFile = selectedSaveFail.getFileName().split( "_" );

		if ( strPaintSaveFailFile.length >= 4 )
		{
			if ( strImageKey.equals( strPaintSaveFailFile[3] ) )
			{
				mSPenDrawingView.loadNoteFile( selectedSaveFail.getFilePath() );
			}
			else
			{
				strImageKey = strPaintSaveFailFile[3];

				loadTabletControl( strTreatDoctorId, strImageKey, bitmapCapture, selectedSaveFail.getFilePath() );
			}

			// A restored drawing is always edited, so the screen switches to drawing mode and
			// hides the list.
			bDrawingMode = true;
			relLayout_PicList.setVisibility( View.GONE );
		}
	}

	/**
	 * Called by popover views to close the current QuickAction.
	 */
	@Override
	public void dialogDismiss() {
		if ( qa != null )
		{
			qa.dismiss();
			qa = null;

			System.gc();
		}
	}

	/**
	 * Applies the kind chosen in the popover; the code is what the next save sends as
	 * "filterkindno".
	 */
	@Override
	public void didSelectedTreatKind( SettingData data ) {
		if ( data != null )
		{
			btn_TreatKind.setText( data.getCodeName() );
			strFilterKindNo = data.getCode();
		}
	}

	/**
	 * Labels the treat-kind button with the first setting whose code equals strFilterKindNo; with
	 * no match, or before the setting list has loaded, the label keeps its old text.
	 */
	private void findTreatKindName() {
		if ( strFilterKindNo == null || strFilterKindNo.equals( "" ) )
			strFilterKindNo = "8000";

		if ( settingDataList != null )
		{
			for ( SettingData data : settingDataList )
			{
				if ( data.getCode().equals( strFilterKindNo ) )
				{
					btn_TreatKind.setText( data.getCodeName() );
					break;
				}
			}
		}
	}

	/**
	 * Shows the chosen category on its button and filters the picture list by it; an empty code
	 * shows the whole list again.
	 */
	@Override
	public void didSelectedTxEtcCode( String txCode, TxEtcCode txEtcCode ) {

		btn_PicGubun.setText( txEtcCode.getCodeName() );


		if ( txEtcCode.getCode().equals( "" ) )
		{
			picImageListRow = new PicImageListRow( mContext, R.layout.ct_picimagerow, mPicImageList );
			lstView_Pic.setAdapter( picImageListRow );
		}
		else
		{
			// Items are matched by category name, not code, because PicImage stores the name
			// received in the picture list.
			ArrayList<PicImage> filterList = new ArrayList<>();
			for ( int i = 0; i < mPicImageList.size(); i++ )
			{
				if ( mPicImageList.get( i ).getPicGubun().equals( txEtcCode.getCodeName() ) )
				{
					filterList.add( mPicImageList.get( i ) );
				}
				picImageListRow = new PicImageListRow( mContext, R.layout.ct_picimagerow, filterList );
				lstView_Pic.setAdapter( picImageListRow );
			}
		}
	}


	private View.OnClickListener	mInsertBtnClickListener	= new View.OnClickListener() {
														@Override
														public void onClick( View v ) {
															if ( v.equals( mInsertBtn ) )
															{
																String[] items = {
																		"환자 이미지",
																		"장치 이미지"
																};

																AlertDialog.Builder alert_confirm = new AlertDialog.Builder( mContext );
																alert_confirm.setIcon( getResources().getDrawable( android.R.drawable.ic_dialog_alert ) );
																alert_confirm.setTitle( getResources().getString( R.string.app_name ) ).setItems( items, new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick( DialogInterface dialog, int which ) {
																		switch ( which )
																		{
																			case INSERT_IMAGE_PATIENT:
																			{
																				callPatientImageGalleryForInputImage( REQUEST_CODE_INSERT_IMAGE_OBJECT );
																			}
																				break;
																			case INSERT_IMAGE_DEVICE:
																			{
																				callGalleryForInputImage( REQUEST_CODE_INSERT_IMAGE_OBJECT );
																			}
																				break;
																		}

																		dialog.dismiss();

																	}
																} ).show();
															}
														}
													};


	/**
	 * The drawing view's insert-object button offers patient, device and camera images; the chosen
	 * index maps to the INSERT_IMAGE constants, and every source answers with
	 * REQUEST_CODE_INSERT_IMAGE_OBJECT.
	 */
	private InsertObjectOnClickEventListener	onClickListener_SPenImageObjectBtn	= new InsertObjectOnClickEventListener() {

																				@Override
																				public void OnClick( View v ) {
																					String[] items = {
																							"환자 이미지",
																							"장치 이미지",
																							"촬영 이미지"
																					};

																					AlertDialog.Builder alert_confirm = new AlertDialog.Builder( mContext );
																					alert_confirm.setIcon( getResources().getDrawable( android.R.drawable.ic_dialog_alert ) );
																					alert_confirm.setTitle( getResources().getString( R.string.app_name ) ).setItems( items, new DialogInterface.OnClickListener() {
																						@Override
																						public void onClick( DialogInterface dialog, int which ) {
																							switch ( which )
																							{
																								case INSERT_IMAGE_PATIENT:
																								{
																									callPatientImageGalleryForInputImage( REQUEST_CODE_INSERT_IMAGE_OBJECT );
																								}
																									break;
																								case INSERT_IMAGE_DEVICE:
																								{
																									callGalleryForInputImage( REQUEST_CODE_INSERT_IMAGE_OBJECT );
																								}
																									break;
																								case INSERT_IMAGE_CAMERA:
																								{
																									callCameraForInputImage( REQUEST_CODE_INSERT_IMAGE_OBJECT );
																								}
																									break;

																								default:
																									break;
																							}

																							dialog.dismiss();

																						}
																					} ).show();
																				}
																			};

	/**
	 * Tapping the preview image acts like choosing the drawing half of the switch: it sets the
	 * switch drawables and lets SwitchBitmapThread show the drawing view with the current
	 * background.
	 */
	private View.OnClickListener				onClick_SelectedImage				= new View.OnClickListener() {

																				@Override
																				public void onClick( View view ) {

																					switchBtn_Drawing.setBackgroundResource( R.drawable.img_btn_switch_left_selected );
																					switchBtn_Selecting.setBackgroundResource( R.drawable.img_btn_switch_right_default );

																					if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
																						new SwitchBitmapThread().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, switchBtn_Drawing.getId() );
																					else
																						new SwitchBitmapThread().execute( switchBtn_Drawing.getId() );
																				}
																			};

}
