/*
 * Lets a user draw over a chart picture on a Tablet view and saves the drawing, a snapshot, a
 * thumbnail and the annotation data through FTP and a multipart web request. onCreate reads the
 * launch intent into fields and requests the kind settings. When the window first gains focus,
 * ReloadThread requests the picture list, and HttpThread's result starts SetBitmapThread, which
 * picks the background and calls loadTabletControl to lay out the screen. In update mode,
 * AnnotationThread then loads the saved ink. Saving runs SaveThread, which calls insertPaintDatas
 * or updatePaintDatas and reports through mSaveErrorMessage; saveHandler turns that into
 * finishing, staying open or an error dialog. Most fields are read and written from the UI thread,
 * AsyncTasks and plain worker threads alike.
 */
package kr.co.valnero.smartechart.Control.PicControl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;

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
import kr.co.valnero.smartechart.Control.TabletControl.Tablet;
import kr.co.valnero.smartechart.Control.TabletControl.TabletObject;
import kr.co.valnero.smartechart.Control.TreatSetControl.TreatSetControl;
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
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class PicControl extends Activity implements
		TxDataBaseMethodsInterface.PicInterface,
		TxDataBaseMethodsInterface.AudioRecInterface,
		QuickActionDialogInterface,
		TreatKindSelectedInterface,
		TxEtcCodeSelectedInterface,
		SaveFailSelectedInderface
{
	/**
	 * Set to this activity in onCreate; the PicImageListRow constructor assigns it again from its
	 * context argument, and every shown call passes mContext there.
	 */
	Context mContext;
	/**
	 * Application object cast from getApplicationContext(); it carries the app-wide recorder,
	 * server addresses, the useFTPImageDownload switch and the current doctor and patient text.
	 */
	AppCommonClass appCommonClass;
	
	/**
	 * Launching intent; onCreate reads its extras, and a successful save writes the server's row
	 * back into it as extras before handing it to setResult.
	 */
	Intent intentRecieved;
	
	/**
	 * Shared by all three insert-image sources, so onActivityResult handles their results alike by
	 * decoding the returned content URI.
	 */
	private final int REQUEST_CODE_INSERT_IMAGE_OBJECT	= 100;
    /**
     * Codes 101–103 are passed to HttpThread as its first argument and select which parser handles
     * the response in onPostExecute.
     */
    private final int REQUEST_CODE_DATA_PICLIST = 101;
    private final int REQUEST_CODE_DATA_CHARTSETTING_INFO = 102;
    private final int REQUEST_CODE_DATA_PLANDATE = 103;
    /**
     * Passed to TreatSetHttpThread; its onPostExecute answers only this code.
     */
    private final int REQUEST_CODE_DATA_SAVE_TREATSET	= 104;
    /**
     * Request code for PicTreatPlanDetailInfoControl; its OK result rewrites the patient info
     * button text.
     */
    private final int REQUEST_CODE_SAVE_TREATPLAN_DETAILINFO = 112;
    /**
     * These indices fill the insert-image dialog's item array and are also the `which` values
     * switched on, so they must stay 0, 1 and 2 in dialog order.
     */
    private final int INSERT_IMAGE_PATIENT				= 0;
    private final int INSERT_IMAGE_DEVICE				= 1;
    private final int INSERT_IMAGE_CAMERA				= 2;
    
    /**
     * Reset to null at the start of each insert or update; any failure stores a message here, and
     * SaveThread sends message 2 when it is still null and message 3 otherwise.
     */
    String mSaveErrorMessage = null;
    
    /**
     * Null or empty means the drawing has not been saved yet; the treat-plan-detail button then
     * saves first, and a successful insert in the edit or detail path fills it from the server
     * row.
     */
    String strMasterKey;
    String strDetailKey;
    String strDetailSeq;
    String strDoctorId;
    String strTreatDoctorId;
    String strAssistId;
    String strKindCode;
    /**
     * Key of the picture the drawing sits on; onCreate turns null into "", so later equals calls
     * need no null check.
     */
    String strImageKey;
    String strChartId;
    String strPatientName;
    /**
     * Local path of the last downloaded or restored annotation file; SaveThread and
     * DownloadTreatSetThread delete the file it names.
     */
    String mLocalSAMMFilePath;
    /**
     * JSON annotation text filled by getFtpTextString and parsed by the no-argument
     * loadAnnotations.
     */
    String strInkData;
    String mAnnotationFileName;
    String mOriginalFileName;
    /**
     * Starts as the "ImageFtpName" extra; every uploadFtpImage call replaces it with a new
     * timestamp name.
     */
    String mFileName;
    String patientid;
    
    
    /**
     * True when the background came from an image viewer capture; it sends the original bytes or
     * name with a save and changes which layout loadTabletControl builds.
     */
    boolean bImageViewerLoaded 	= false;
	boolean bImageViewerCaptured = false;
	String strCaptureBitmapPath;
	/**
	 * Decoded from strCaptureBitmapPath; SwitchBitmapThread prefers it over mBackBitmap as the
	 * canvas.
	 */
	Bitmap bitmapCapture;
	/**
	 * Bytes of the captured original, sent as "originalviewerdata" when files go inline rather
	 * than by FTP.
	 */
	byte[] bitmapCaptureByteArray;
	
	boolean bAtFirstRec	= true;
	/**
	 * Chooses updatePaintDatas over insertPaintDatas in SaveThread; the edit and treat-plan-detail
	 * paths set it after a first insert so the next save updates.
	 */
	boolean bUpdateMode		= false;
	/**
	 * Defaults to true; false builds a read-only view with no save button or tools.
	 */
	boolean bEditable		= false;
	boolean isDeviceRotated	= false;
	/**
	 * Set when the treat-plan-detail button forces a save; saveHandler then opens the detail
	 * screen instead of finishing.
	 */
	boolean isTreatPlanDetialClicked = false;
	/**
	 * When true, a successful insert keeps the activity open and switches it to update mode with
	 * the returned keys.
	 */
	boolean isEditClicked	= false;
	/**
	 * True while the tablet and tool bar are shown, false while the picture list is shown.
	 */
	boolean bDrawingMode = false;
	/**
	 * Direction flag read by ChartNameComparator.
	 */
	boolean isAscended	 = false;
	/**
	 * Set by annotationHandler after saved ink is drawn so the next focus gain does not start
	 * another reload.
	 */
	boolean isExistDataLoaded = false;
	/**
	 * Set when a save starts; blocks onWindowFocusChanged from reloading the list while saving or
	 * after it.
	 */
	boolean isExistSavedData  = false;
	
	/**
	 * Index into picImageList of the selected picture; row clicks set it with indexOf, and several
	 * places call get() with it, so it must be a valid index whenever the list is non-null.
	 */
	int iImagePosition	 	= 0;
	/**
	 * Orientation the drawing belongs to, from the "Orientation" extra; insert replaces it with
	 * the current device orientation and it is sent with every save.
	 */
	int iOrientation	 	= ActivityInfo.SCREEN_ORIENTATION_SENSOR;
	/**
	 * Last orientation requested or observed; compared with iOrientation to decide whether to lock
	 * landscape or release to the sensor.
	 */
	int iCurrOrientation 	= ActivityInfo.SCREEN_ORIENTATION_SENSOR;
	/**
	 * "Y" or "N" preview flag copied from the selected picture.
	 */
	String strPreViewYN = "Y";
	private String strTitle;
	private String strSubMemo;
	private String strPrice;
    private String strMDate;
    private String strMemo = "";
	/**
	 * Kind code sent as "filterkindno"; onCreate replaces it with the intent extra and falls back
	 * to strKindCode when that is null or empty.
	 */
	private String strFilterKindNo = "8000";
	/**
	 * Launched from a treatment plan: hides the kind and detail buttons and adds the plan keys,
	 * title and price to a save.
	 */
	private boolean bTreatPlanMode = false;
	/**
	 * True when the current picture belongs to a treatment plan; sent as "treatplanpicyn" on
	 * update.
	 */
	private boolean bTratPlanPicMode = false;
    /**
     * Sent as "preview" Y or N on update.
     */
    private boolean bPreViewYN = true;

    /**
     * Set when "MobileGubun" is "S"; the background is then fetched from mFileName and
     * AnnotationThread skips downloading the annotation file.
     */
    private boolean bSPenEdit = false;
    /**
     * FTP name of the original background; when non-empty, SetBitmapThread downloads it first and
     * updates send it as "originalftpname".
     */
    String mSpenOriginalFileName = "";
    /**
     * Original drawing size as text; loadTabletControl parses both with Integer.valueOf in update
     * mode, so non-null values must be decimal integers.
     */
    private String mOriWidth = "0", mOriHeight = "0";
	/**
	 * When non-empty, the background is fetched by this name and an update scales it with
	 * setCanvasBitmapResize.
	 */
	private String mBackImageName = "";
    
    /**
     * Shared by the annotation load and the treat set download; both dismiss it inside a try so a
     * missing dialog is ignored.
     */
    ProgressDialog prsDialog;
    ProgressDialog prsSaveDialog;
    /**
     * The two worker threads post progress to their handlers; onPause interrupts them.
     */
    Thread annotationThread;
    Thread saveThread;
    Handler annotationHandler;
    Handler saveHandler;
    
    /**
     * Kind settings kept only when Gubun is "M" and UseYn is "Y"; rebuilt on every settings
     * response.
     */
    private ArrayList<SettingData> settingDataList;
    /**
     * Pictures offered for drawing, built from the "Table" rows of the picture list response.
     */
    ArrayList<PicImage> picImageList;
 
	/**
	 * Adapter over picImageList or over a filtered copy of it.
	 */
	PicImageListRow picImageListRow;
	/**
	 * Currently open popup; dialogDismiss closes and clears it.
	 */
	private QuickAction qa;
    
	/*****************************************************************************
	 * PenDrawingView Parameters
	*******************************************************************************/
	private SharedPreferences pref;
	/**
	 * Taken fresh from pref before each write and committed right away.
	 */
	private SharedPreferences.Editor	editor;	
	/**
	 * Keys in the preference store opened in initialize; the text keys are only read, while
	 * setDrawColor and setDrawWidth write the pen, marker and width keys.
	 */
	private final String PREFERENCES_TEXT_SIZE = "LastSpenTextSize";
	private final String PREFERENCES_TEXT_BGCOLOR = "LastSpenTextBGColor";
	private final String PREFERENCES_TEXT_COLOR = "LastSpenTextColor";
	private final String PREFERENCES_TEXT_STYLE = "LastSpenTextStyle";
	private final String PREFERENCES_TEXT_FONT = "LastSpenTextFont";
	private final String PREFERENCES_PEN_WIDTH = "LastSpenPenWidth";
	private final String PREFERENCES_PEN_COLOR = "LastSpenPenColor";
	private final String PREFERENCES_MARKER_COLOR = "LastSpenMarkerColor";
    
	/**
	 * Defaults used when no saved preference exists.
	 */
	private int m_clrLine = Color.BLACK;
	private int m_clrMarker = Color.GREEN;
	private float m_nLineWidth = 3;
    
	/**
	 * Text tool settings read from preferences in initialize.
	 */
	private float mSpenTextSize = 0;
	private int mSpenTextBGColor = 0;
	private int mSpenTextColor = Color.BLACK;
	private int mSpenTextStyle = 0;

    /**
     * Current background picture; ChangeBitmapThread recycles the previous one before replacing
     * it.
     */
    Bitmap mBackBitmap;
    PowerManager mPowerManager;
    
    /***************************************************************************
     * Defined UI
     ***************************************************************************/
    TextView	txtView_Title;
    
    LinearLayout	linLayout_Header;
    LinearLayout	linLayout_ControlBar;
    RelativeLayout 	relLayout_PicList;
    ImageView 		imgView_SelectedPic;
    
    ListView	lstView_Pic;
    
    Button	btn_Close;
    Button	btn_Save;
    Button	btn_SaveFailList;
    
    Button	btn_Rec;
    TextView	txtView_RecTime;
    
	Button btn_TreatKind;
	Button btn_TreatPlanDetailInfo;
	Button btn_PicGubun;
	
	Button switchBtn_Drawing;
	Button switchBtn_Selecting;

	Tablet tablet;
	
	ImageButton imgBtnKind_Select;
	ImageButton imgBtnKind_FreeLine;
	ImageButton imgBtnKind_Text;
	ImageButton imgBtnKind_Image;
	ImageButton imgBtnKind_Eraser;
	ImageButton imgBtnKind_Clear;
	ImageButton imgBtnKind_Marker;
	ImageButton imgBtnKind_Undo;
	ImageButton imgBtnKind_Redo;
	ImageButton imgBtnKind_TreatSet;
	
	ImageButton imgBtnColor_Black;
	ImageButton imgBtnColor_Red;
	ImageButton imgBtnColor_Blue;
	ImageButton imgBtnColor_Green;
	ImageButton imgBtnColor_Yellow;
	
	ImageButton imgBtnWidth1;
	ImageButton imgBtnWidth2;
	ImageButton imgBtnWidth3;
	
	Button btn_PatientInfo;
	
	
	// Tablet Command Bar Control - 닫기 버튼
	private View.OnClickListener onClickEvent_Close = new View.OnClickListener() {
		// Closes at once, unlike the back key, which asks for confirmation first.
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Opens the kind list only when settings exist; the pick returns through didSelectedTreatKind.
	 */
	private View.OnClickListener onClickEvent_TreatKind = new View.OnClickListener()  {
		public void onClick(View v)  {
			if (settingDataList != null && settingDataList.size() > 0) {
				
				// The popup gets a copy, so rebuilding settingDataList later does not change a
				// list the popup is showing.
				ArrayList<SettingData> settingList = (ArrayList<SettingData>) settingDataList.clone();
				
				qa = new QuickAction(v);
				
				qa.setActionView(new TreatKindList(mContext, null, settingList));
				
				qa.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
					}
				});
				
				qa.show();
			}
		}
	};
	
	/**
	 * Opens the picture group codes for group "B04"; the pick returns through
	 * didSelectedTxEtcCode, which filters the list.
	 */
	View.OnClickListener onClickEvent_PicGubun = new View.OnClickListener() {
		public void onClick(View v) {
			if (settingDataList != null && settingDataList.size() > 0) {
				
				ArrayList<SettingData> settingList = (ArrayList<SettingData>) settingDataList.clone();
				
				qa = new QuickAction(v);
				
				qa.setActionView(new TxEtcCodeView(mContext, null, "Pic 구분", "B04"));
				
				qa.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
					}
				});
				
				qa.show();
			}
		}
	};

	private View.OnClickListener onClickEvent_Save = new View.OnClickListener() {
		public void onClick(View v) {
			// Set before the thread starts so a focus change caused by the progress dialog cannot
			// start ReloadThread.
			isExistSavedData = true;
			
			// The save button stays disabled until an edit or treat-plan-detail save completes or a
			// save fails; a plain save finishes the activity. isExistSavedData keeps focus changes from starting
			// a reload during the save.
			btn_Save.setClickable(false);
			btn_Save.setFocusable(false);
			
			if(saveThread != null)
				saveThread.isInterrupted();
			
			// A new worker per click; its progress, success and failure come back as messages 1, 2
			// and 3 to saveHandler.
			saveThread = new Thread(new SaveThread());
			saveThread.start();
		}
	};
	
	// 치료계획 상세 : 아직 저장하지 않은 그림은 먼저 저장하고, 저장이 끝나면 saveHandler 가 상세 화면을 연다
	private View.OnClickListener onClickEvent_TreatPlanDetailInfo = new View.OnClickListener() {
		public void onClick(View v) {
			// A picture without a master key has no plan record yet, so it is saved first with the
			// flag set.
			if(strMasterKey == null || strMasterKey.equals("")) {
				isTreatPlanDetialClicked = true;
				onClickEvent_Save.onClick(btn_Save);
			}
			else
				showPicTreatPlanDetailInfoControl();
		}
	};
	
	View.OnClickListener saveFailListClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Lists stored drawings for kind "8000"; choosing one calls didSelectedSaveFail.
			qa = new QuickAction(v);
			qa.setActionView(new SaveFailView(PicControl.this, null, "8000"));
			
			qa.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
				}
			});
			
			qa.show();
		}
	};

	View.OnClickListener recCompleteClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Recording is app-wide: when running, this press saves the recording and returns the
			// audio result code; otherwise it starts recording.
			if(appCommonClass.isRecording()) {
				insertAudioRec();

				appCommonClass.isSavedAudioRec = true;

				txtView_RecTime.setText("");
			}
			else {
				startAudioRecorder();
			}
			
			// Refreshes the button image and time text for the new recording state.
			checkAudioRecState();
		}
	};
	
	private View.OnTouchListener switchBtnTouchListener = new View.OnTouchListener() {
		
		// Gives instant feedback on touch-down and queues the real switch on the later events of
		// the gesture; returning false lets normal click handling go on.
		public boolean onTouch(View v, MotionEvent motionEvent) {
			
			// Touch-down only changes the switch images and swaps list and tool bar visibility.
			if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				switch(v.getId()) {
					case R.id.Button_Drawing:
						switchBtn_Drawing.setBackgroundResource(R.drawable.img_btn_switch_left_selected);
						switchBtn_Selecting.setBackgroundResource(R.drawable.img_btn_switch_right_default);
						
						relLayout_PicList.setVisibility(View.GONE);
						linLayout_ControlBar.setVisibility(View.VISIBLE);
						break;
						
					case R.id.Button_Selecting:
						switchBtn_Drawing.setBackgroundResource(R.drawable.img_btn_switch_left_default);
						switchBtn_Selecting.setBackgroundResource(R.drawable.img_btn_switch_right_selected);
						
						relLayout_PicList.setVisibility(View.VISIBLE);
						linLayout_ControlBar.setVisibility(View.GONE);
						break;
						
					default:
						break;
				}
			} else {
				// Each non-down event queues one SwitchBitmapThread; on Honeycomb and later it
				// uses the thread pool so it does not wait behind other AsyncTasks on the serial
				// executor.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					new SwitchBitmapThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, v.getId());
				else 
					new SwitchBitmapThread().execute(v.getId());
			}
			return false;
		}
	};

	
    // Tablet Command Bar Control - 그리기 도구 버튼
	private	View.OnClickListener onClickEvent_Select =  new View.OnClickListener() {
		public void onClick(View v) {
			// setDrawKind also resets the tool highlights and tints this one.
			setDrawKind(Tablet.kMenuSelect);
		}
	};
	
	private	View.OnClickListener onClickEvent_FreeLine =  new View.OnClickListener() {
		public void onClick(View v) {
			// Restores the saved pen width and the last width and color, because the marker tool
			// sets a width of 50.
			tablet.setLineWidth(m_nLineWidth);
			tablet.setLastDrawWidth();
			tablet.setLastDrawColor();
			
			setDrawKind(Tablet.kMenuFreeLine);
		}
	};

	private	View.OnClickListener onClickEvent_Text = new View.OnClickListener() {
		public void onClick(View v) {
			setDrawKind(Tablet.kMenuText);
		}
	};

	private	View.OnClickListener onClickEvent_Marker =  new View.OnClickListener() {
		public void onClick(View v) {
			// Marker strokes use a fixed width of 50; the free-line button restores the pen width.
			tablet.setLineWidth(50);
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

	private	View.OnClickListener onClickEvent_Eraser = new View.OnClickListener() {
		public void onClick(View v) {
			setDrawKind(Tablet.kMenuEraser);
		}
	};
	 
	private	View.OnClickListener onClickEvent_Image = new View.OnClickListener() {
		public void onClick(View v) {
			// Item order must match INSERT_IMAGE_PATIENT, _DEVICE and _CAMERA, because the click
			// reports the item index.
			final CharSequence[] items = new CharSequence[3];
			items[INSERT_IMAGE_PATIENT]		= "환자 이미지";
			items[INSERT_IMAGE_DEVICE]		= "장치 이미지";
			items[INSERT_IMAGE_CAMERA]		= "촬영 이미지";

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert));
			builder.setTitle(getResources().getString(R.string.app_name))
			.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch(which) {
						case INSERT_IMAGE_PATIENT:	
							// All three sources use the same request code; onActivityResult places
							// the picked image at (10, 10).
							callPatientImageGalleryForInputImage(REQUEST_CODE_INSERT_IMAGE_OBJECT);	
							break;
						case INSERT_IMAGE_DEVICE:
							callGalleryForInputImage(REQUEST_CODE_INSERT_IMAGE_OBJECT); 	
							break;
						case INSERT_IMAGE_CAMERA:
							callCameraForInputImage(REQUEST_CODE_INSERT_IMAGE_OBJECT); 
							break;
						default:
							break;
					}

					dialog.dismiss();
				}
			}).show();
		}
	};

	private View.OnClickListener	onClickEvent_Clear = new View.OnClickListener() {
		public void onClick(View v){
			
			// Asks for confirmation before wiping the drawing.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
			
			alertDialog.setTitle("경고");
			alertDialog
			.setMessage("초기화 하시겠습니까?")
			.setCancelable(false)
			.setPositiveButton("확인",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// After clearing, the orientation lock is evaluated again, since an
							// empty tablet may turn with the sensor.
							tablet.clearView();
							setRequestedOrientation();
						}
					}
					)
					.setNegativeButton("취소",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						} 
					}
							);

			AlertDialog alert = alertDialog.create();
			alert.show();
		}
	};
	 
	// Tablet Command Bar Control - 펜 색상 버튼
	private View.OnClickListener onClickEvent_ColorBlack = new View.OnClickListener() {
		public void onClick(View v) {
			// setDrawColor stores the color as the marker color when the marker tool is active,
			// and as the pen color otherwise.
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
	    
	// Tablet Command Bar Control - 펜 굵기 버튼
	private View.OnClickListener onClickEvent_Width1 = new View.OnClickListener() {
		public void onClick(View v) {
			// The kMenuWidth constants are passed as width values; setDrawWidth compares the width
			// with them to highlight the matching button.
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
	
	private View.OnClickListener onClick_SelectedImage = new View.OnClickListener() {
		public void onClick(View v) {
			
			// Tapping the preview is the same as choosing drawing: the switch images change and
			// SwitchBitmapThread does the layout.
			switchBtn_Drawing.setBackgroundResource(R.drawable.img_btn_switch_left_selected);
			switchBtn_Selecting.setBackgroundResource(R.drawable.img_btn_switch_right_default);
				
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new SwitchBitmapThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, switchBtn_Drawing.getId());
			else 
				new SwitchBitmapThread().execute(switchBtn_Drawing.getId());
		}
	};
	
	private View.OnClickListener onClickEvent_TreatSet = new View.OnClickListener() {
	    public void onClick(View v) {
	        
	        // Two actions: register the current drawing as a reusable set, or open the list of
	        // sets; a chosen set returns with REQUEST_CODE_INSERT_TREATSET.
	        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(PicControl.this, android.R.style.Theme_DeviceDefault_Dialog_Alert);
	        
	        alertDialog2.setTitle("상용구 등록");
	        
	        alertDialog2.setNegativeButton("상용구등록 ",
	            new DialogInterface.OnClickListener() {
	                
	                public void onClick(DialogInterface dialog, int id) {
	                    // Does nothing when the tablet has no drawing data.
	                    insertTreatSet();
	                }
	            });
	        
	        alertDialog2.setPositiveButton("상용구보기",
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                    
	                    openTreatSetControl();
	                    
	                    dialog.dismiss();
	                }
	            }
	        );

	        
	        alertDialog2.show();
	    }
	};
	
	public PicControl() {

	}

	/** Called when the activity is first created. */
	@SuppressLint("WrongConstant")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads every launch extra into fields, chooses where the background comes from and
		// creates both handlers; initialize runs first because the later steps use its views. The
		// picture list and background are not loaded here; onWindowFocusChanged starts that once
		// the tablet has a measured size.
		Log.d("onCreate", "PicControl : onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_piccontrol);
		
		mContext = this;
		appCommonClass= (AppCommonClass)getApplicationContext();
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		
		initialize();
		intentRecieved = getIntent();
		
		bUpdateMode 	= intentRecieved.getBooleanExtra("Update", false);
		bTreatPlanMode 	= intentRecieved.getBooleanExtra("TrreatPlan", false);
		bEditable 		= intentRecieved.getBooleanExtra("Editable", true);
		patientid 		= intentRecieved.getStringExtra("patientid");
		strChartId 		= intentRecieved.getStringExtra("ChartId");
		strPatientName 	= intentRecieved.getStringExtra("PatientName");
		strImageKey 	= intentRecieved.getStringExtra("ImageKey");
		// Normalised to "" so later equals checks on it cannot meet null.
		strImageKey     = (strImageKey == null) ? "" : strImageKey;
		
		strMasterKey 	= intentRecieved.getStringExtra("MasterKey");
		strDetailKey 	= intentRecieved.getStringExtra("DetailKey");
		strDetailSeq 	= intentRecieved.getStringExtra("DetailSeq");
		strDoctorId 	= intentRecieved.getStringExtra("DoctorId");
		strTreatDoctorId = intentRecieved.getStringExtra("TreatDoctorId");
		strKindCode 	= intentRecieved.getStringExtra("KindCode");
		strFilterKindNo = intentRecieved.getStringExtra("FilterKindNo");
		strAssistId 	= intentRecieved.getStringExtra("AssistId");
		bImageViewerCaptured= intentRecieved.getBooleanExtra("Capture", false);
		bImageViewerLoaded = intentRecieved.getBooleanExtra("ImageViewer", false);
		strCaptureBitmapPath = intentRecieved.getStringExtra("CaptureBitmapPath");
		bitmapCaptureByteArray = intentRecieved.getByteArrayExtra("CaptureBitmap");
		mAnnotationFileName = intentRecieved.getStringExtra("AnnotationFileName");
		mOriginalFileName = intentRecieved.getStringExtra("OriginalFileName");
		mFileName 		= intentRecieved.getStringExtra("ImageFtpName");
		strTitle 		= intentRecieved.getStringExtra("Title");
		strSubMemo 		= intentRecieved.getStringExtra("SubMemo");
		strPrice 		= intentRecieved.getStringExtra("Price");
		strMDate 		= intentRecieved.getStringExtra("MDate");
		// The "MedicalName" extra becomes the memo sent with updates.
		strMemo 		= intentRecieved.getStringExtra("MedicalName");
        bPreViewYN 		= intentRecieved.getBooleanExtra("PreView", true);
		mOriWidth 		= intentRecieved.getStringExtra("OriWidth");
		mOriHeight 		= intentRecieved.getStringExtra("OriHeight");
        mBackImageName  = intentRecieved.getStringExtra("BackImageName");
		
		if(mBackImageName == null)
			mBackImageName = "";
		
		if(strMemo == null)
			strMemo = "";

		iOrientation 	= intentRecieved.getIntExtra("Orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR); 
		iCurrOrientation = getRequestedOrientation();

		// "S" means the stored file itself is the background, so it is copied to
		// mSpenOriginalFileName and the viewer flag is cleared. Otherwise a non-empty image key
		// uses OriginalFileName, which must then be non-null.
		if(intentRecieved.getStringExtra("MobileGubun") != null
				&& intentRecieved.getStringExtra("MobileGubun").equals("S")) {
			bSPenEdit = true;
			mSpenOriginalFileName = mFileName;
			bImageViewerLoaded = false;
		}
		else if(!strImageKey.equals("") && !mOriginalFileName.equals("")) {
			mSpenOriginalFileName = mOriginalFileName;
		}
		
		// Without a filter kind, the record's own kind is used.
		if(strFilterKindNo == null || strFilterKindNo.equals(""))
			strFilterKindNo = strKindCode;
		
		bitmapCapture = null;

		// A capture path is used only when no original file name was chosen: it is decoded, kept
		// as bytes for upload and becomes the background.
		if(mSpenOriginalFileName == null || mSpenOriginalFileName.equals("")) {
			if(strCaptureBitmapPath != null) {
				bImageViewerLoaded 	= true;
				bitmapCapture		= BitmapFactory.decodeFile(strCaptureBitmapPath);
				bitmapCaptureByteArray    = ConvertUtilClass.getByteArray(bitmapCapture);
					
				mBackBitmap = bitmapCapture;
			}
		}
		
		// One recorder serves the whole app, so it is created only once.
		if (appCommonClass.audioRecorder == null)
			appCommonClass.audioRecorder = new AudioRecorder(mContext);
		
		checkAudioRecState();
        
        if(appCommonClass.currentPatientInfo != null)
        	btn_PatientInfo.setText(appCommonClass.currentPatientInfo);
		
		// Plan pictures cannot change kind or open plan details from here.
		if (bTreatPlanMode) {
			btn_TreatKind.setVisibility(View.GONE);
			btn_TreatPlanDetailInfo.setVisibility(View.GONE);
		}
		
		if(bImageViewerCaptured)
			btn_TreatPlanDetailInfo.setVisibility(View.GONE);
		
		// Asynchronous; the response fills settingDataList and the kind button label.
		setChartSettingAndFilterList(strDoctorId);
		
		// Message 1 shows progress; message 2 draws the parsed objects on the UI thread, closes
		// the dialog and marks data as loaded.
		annotationHandler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what == 1) {
					
					prsDialog = ProgressDialog.show(mContext, "정보를 불러오는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
				}
				else if(msg.what == 2) {
					loadSavedTablet();
					// The try ignores a dialog that is already gone or was never shown.
					try {
						prsDialog.cancel();
						prsDialog.dismiss();
						prsDialog = null;
					} catch (Exception e) {
					}
					
					isExistDataLoaded = true;
					// A landscape drawing opened for update has its orientation lock evaluated
					// again after loading.
					if(bUpdateMode && iOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						setRequestedOrientation();
					}
				}
				super.handleMessage(msg);
			}
		};
		
		// Message 1 shows progress, 2 handles success and 3 shows mSaveErrorMessage and enables
		// Save again.
		saveHandler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what == 1) {
					
					prsSaveDialog = ProgressDialog.show(mContext, "정보를 저장하는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
				}
				else if(msg.what == 2) {
					try {
						prsSaveDialog.cancel();
						prsSaveDialog.dismiss();
						prsSaveDialog = null;
					} catch (Exception e) {
					}
					isExistSavedData = true;
					// After a forced save, the detail screen opens and the activity stays, now in
					// update mode.
					if(isTreatPlanDetialClicked) {
						showPicTreatPlanDetailInfoControl();
						isTreatPlanDetialClicked = false;
						
						btn_Save.setClickable(true);
						btn_Save.setFocusable(true);
					}
					else if(isEditClicked) {
						isEditClicked = false;
						
						btn_Save.setClickable(true);
						btn_Save.setFocusable(true);
					}
					else {
						// A plain successful save ends the activity; the result intent was set by
						// the save method.
						finish();
					}
				}
				else if(msg.what == 3) {
					try {
						prsSaveDialog.cancel();
						prsSaveDialog.dismiss();
						prsSaveDialog = null;
					} catch (Exception e) {
					}
					
					btn_Save.setClickable(true);
					btn_Save.setFocusable(true);
					
					// The dialog text is whatever the failed step stored in mSaveErrorMessage.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
					alertDialog.setTitle("경고");
					alertDialog
					.setMessage(mSaveErrorMessage)
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

					alertDialog.show();
				}
				super.handleMessage(msg);
			}
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Another screen may have started or stopped the app-wide recording, so the button is
		// refreshed here.
		checkAudioRecState();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Requests interruption of both worker threads when the activity leaves the foreground.
		if(annotationThread != null)
			annotationThread.interrupt();
		if(saveThread != null)
			saveThread.interrupt();
	}
    
    @SuppressLint("WrongConstant")
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// While the tablet holds no drawing, the current orientation is recorded and the sensor is
    	// allowed to turn the screen; once drawing data exists, the orientation stays pinned to
    	// iCurrOrientation.
    	super.onConfigurationChanged(newConfig);

    	if(tablet.getDrawData() == null) {
    		final Configuration orientation = getResources().getConfiguration();
        	if(orientation.orientation == Configuration.ORIENTATION_PORTRAIT) {
        		iCurrOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
           	} else if(orientation.orientation == Configuration.ORIENTATION_LANDSCAPE) {
           		iCurrOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
           	}

           	if(iCurrOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR)
           		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    	}
    	else
    		setRequestedOrientation(iCurrOrientation);
    }
	 
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Starts the picture list load when focus is gained and neither a load has just finished
		// nor a save has started.
		Log.d("onWindowFocusChanged", "PicControl : onWindowFocusChanged()");
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus && !isExistDataLoaded && !isExistSavedData) {
			// If the tablet width matches the last recorded size, the list was already loaded for
			// this layout, so nothing restarts.
			if(tablet.deviceMaxWidth == tablet.getMeasuredWidth())
				return;

			tablet.setTouchable(true);
			
			// The measured size is stored on the tablet before loading, for later comparison.
			tablet.deviceMaxWidth = tablet.getMeasuredWidth();
	        tablet.deviceMaxHeight = tablet.getMeasuredHeight();
	        
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new ReloadThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else 
				new ReloadThread().execute();
		}

		else {
			// Any other focus change clears the loaded flag, so the gain right after the
			// annotations are drawn is skipped once and later gains reload only on a size change.
			isExistDataLoaded = false;
		}
	}
	
	public void onBackPressed() {
		// Asks before closing, since leaving discards an unsaved drawing.
		SPenSDKUtils.alertActivityFinish(this, "저장하지 않고 닫으시겠습니까?");
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without a URI is ignored; otherwise the bitmap is read from
		// the media store and added to the drawing.
		if (requestCode == REQUEST_CODE_INSERT_IMAGE_OBJECT) {
			if (data == null) 
				return;
			
			Uri imageFileUri = data.getData();
			if (imageFileUri == null) 
				return;
			
			Bitmap bitmap = null;
			try {
				bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageFileUri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			tablet.addImage(bitmap, 10, 10);
		}
		else if(requestCode == AppCommonClass.REQUEST_CODE_INSERT_TREATSET) {
			// The set screen returns the annotation file name and a "width,height" size.
			if(data == null)
				return;
			
			didSelectedTreatSet(data.getStringExtra("AnnotationFileName"), data.getStringExtra("Size"));
		}
		// 치료계획 상세 저장 결과 : 환자 정보에 상담자, 상태, 구분을 다시 적는다
		else if(requestCode == REQUEST_CODE_SAVE_TREATPLAN_DETAILINFO && resultCode == RESULT_OK && data != null) {
			btn_PatientInfo.setText(appCommonClass.currentPatientInfo + "      상담자=" + data.getStringExtra("C71Name") + "    상태=" + data.getStringExtra("C70Name") + "    구분1=" + data.getStringExtra("C72Name") + "    구분2=" + data.getStringExtra("C73Name"));
		}
	}
	
	private void showPicTreatPlanDetailInfoControl() {
		// Opens the plan detail screen for this patient and master key; its result comes back to
		// onActivityResult.
		Intent intent = new Intent(this, PicTreatPlanDetailInfoControl.class);
		intent.putExtra("patientid", patientid);
		intent.putExtra("masterkey", strMasterKey);
		intent.putExtra("treatdoctorid", strTreatDoctorId);
		intent.putExtra("mdate", strMDate);
		startActivityForResult(intent, REQUEST_CODE_SAVE_TREATPLAN_DETAILINFO);
	}
	
	private void loadSavedTablet() {
		// Draws the parsed objects, then reselects free line and reapplies the stored color and
		// width so the tool buttons match.
		tablet.drawSavedObj();

		setDrawKind(Tablet.kMenuFreeLine);
		setDrawColor(m_clrLine);
		setDrawWidth(m_nLineWidth);
	}
	
	@Override
	protected void onDestroy() {
		Log.d("onDestroy", "PicControl : onDestroy()");
		super.onDestroy();
	}

	private void initialize() {
		
		// Pen
		pref = this.getSharedPreferences("kr.co.valnero.smartechart.Control.Pen.PenDrawingView", MODE_PRIVATE);	
		
		mSpenTextSize = pref.getFloat(PREFERENCES_TEXT_SIZE, mSpenTextSize);
		mSpenTextBGColor = pref.getInt(PREFERENCES_TEXT_BGCOLOR, mSpenTextBGColor);
		mSpenTextColor = pref.getInt(PREFERENCES_TEXT_COLOR, mSpenTextColor);
		mSpenTextStyle = pref.getInt(PREFERENCES_TEXT_STYLE, mSpenTextStyle);

		m_nLineWidth = pref.getFloat(PREFERENCES_PEN_WIDTH, m_nLineWidth);
		m_clrLine = pref.getInt(PREFERENCES_PEN_COLOR, m_clrLine);
		m_clrMarker = pref.getInt(PREFERENCES_MARKER_COLOR, m_clrMarker);
		
		txtView_Title = (TextView) findViewById(R.id.TextView_Title);
		
		linLayout_Header 		= (LinearLayout) findViewById(R.id.LinearLayout_Header);
		linLayout_ControlBar 	= (LinearLayout) findViewById(R.id.LinearLayout_TabletCommandBar);
		
		relLayout_PicList		= (RelativeLayout)findViewById(R.id.RelativeLayout_PicList);
		imgView_SelectedPic		= (ImageView)findViewById(R.id.ImageView_SelectedPic);
		
		// The Tablet view holds the drawing and is used by most methods below.
		tablet = (Tablet)findViewById(R.id.tablet);
		
		lstView_Pic 	= (ListView) findViewById(R.id.ListView_Pic);
		
		btn_Close		= (Button)findViewById(R.id.Button_Close);
		btn_Save 		= (Button) findViewById(R.id.Button_Save);
		btn_SaveFailList= (Button) findViewById(R.id.Button_SaveFailList);
		
		btn_Rec			= (Button) findViewById(R.id.Button_Rec);
		txtView_RecTime  = (TextView)findViewById(R.id.TextView_RecTime);
		
		btn_TreatKind	= (Button) findViewById(R.id.Button_TreatKind);
		btn_TreatPlanDetailInfo = (Button) findViewById(R.id.Button_TreatPlanDetailInfo);
		
		btn_PicGubun	= (Button) findViewById(R.id.Button_PicGubun);
		
		switchBtn_Drawing	= (Button) findViewById(R.id.Button_Drawing);
		switchBtn_Selecting = (Button) findViewById(R.id.Button_Selecting);
		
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
		
		imgBtnColor_Black	= (ImageButton) findViewById(R.id.ImageButton_Black);
		imgBtnColor_Red		= (ImageButton) findViewById(R.id.ImageButton_Red);
		imgBtnColor_Blue	= (ImageButton) findViewById(R.id.ImageButton_Blue);
		imgBtnColor_Green	= (ImageButton) findViewById(R.id.ImageButton_Green);
		imgBtnColor_Yellow	= (ImageButton) findViewById(R.id.ImageButton_Yellow);
		
		imgBtnWidth1 = (ImageButton) findViewById(R.id.ImageButton_Width1);
		imgBtnWidth2 = (ImageButton) findViewById(R.id.ImageButton_Width2);
		imgBtnWidth3 = (ImageButton) findViewById(R.id.ImageButton_Width3);
		
		btn_PatientInfo = (Button) findViewById(R.id.Button_PatientInfo);

		
		// The listeners below are assigned once, here.
		btn_Close.setOnClickListener(onClickEvent_Close);
		btn_Save.setOnClickListener(onClickEvent_Save);
		btn_SaveFailList.setOnClickListener(saveFailListClickListener);
		btn_Rec.setOnClickListener(recCompleteClickListener);
		
		btn_TreatKind.setOnClickListener(onClickEvent_TreatKind);
		btn_PicGubun.setOnClickListener(onClickEvent_PicGubun);
		btn_TreatPlanDetailInfo.setOnClickListener(onClickEvent_TreatPlanDetailInfo);
		
		imgView_SelectedPic.setOnClickListener(onClick_SelectedImage);
		
		switchBtn_Drawing.setOnTouchListener(switchBtnTouchListener);
		switchBtn_Selecting.setOnTouchListener(switchBtnTouchListener);

		imgBtnKind_Select.setOnClickListener(onClickEvent_Select);
		imgBtnKind_FreeLine.setOnClickListener(onClickEvent_FreeLine);
		imgBtnKind_Text.setOnClickListener(onClickEvent_Text);
		imgBtnKind_Image.setOnClickListener(onClickEvent_Image);
		imgBtnKind_Eraser.setOnClickListener(onClickEvent_Eraser);
		imgBtnKind_Clear.setOnClickListener(onClickEvent_Clear);
		imgBtnKind_Marker.setOnClickListener(onClickEvent_Marker); 
		imgBtnKind_Redo.setOnClickListener(onClickEvent_Redo);
		imgBtnKind_Undo.setOnClickListener(onClickEvent_Undo);
		imgBtnKind_TreatSet.setOnClickListener(onClickEvent_TreatSet);
		
		imgBtnColor_Black.setOnClickListener(onClickEvent_ColorBlack);
		imgBtnColor_Red.setOnClickListener(onClickEvent_ColorRed);
		imgBtnColor_Blue.setOnClickListener(onClickEvent_ColorBlue);
		imgBtnColor_Green.setOnClickListener(onClickEvent_ColorGreen);
		imgBtnColor_Yellow.setOnClickListener(onClickEvent_ColorYellow);
		
		imgBtnWidth1.setOnClickListener(onClickEvent_Width1);
		imgBtnWidth2.setOnClickListener(onClickEvent_Width2);
		imgBtnWidth3.setOnClickListener(onClickEvent_Width3);
		
		// The tablet starts on free line (Tablet.kMenuFreeLine) with the restored pen and marker colors.
		tablet.setDrawKind(Tablet.kMenuFreeLine);		
		tablet.setDrawColor(m_clrLine);	
		tablet.setLineWidth(m_nLineWidth); 
		tablet.setDrawMarkerColor(m_clrMarker);	

	}

	// change draw kind
	public void 	setDrawKind(int nPenKind) {
		// Every tool button is first tinted white, then the chosen one gray; a kind with no case
		// leaves all of them white.
		tablet.setDrawKind(nPenKind);
		setKindImage_Normal();
		switch(nPenKind) {
			case Tablet.kMenuFreeLine:
				imgBtnKind_FreeLine.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
				break;
			case Tablet.kMenuImage:
				imgBtnKind_Image.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
				break;
			case Tablet.kMenuText:
				imgBtnKind_Text.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
				break;
			case Tablet.kMenuMarker:
				imgBtnKind_Marker.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
				break;
			case Tablet.kMenuEraser:
				imgBtnKind_Eraser.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
				break;
			case Tablet.kMenuSelect:
				imgBtnKind_Select.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
				break;
			default:
				break;
		}
	}

	// change draw color
	public void setDrawColor(int nColor) {
		// Stores under the marker key or the pen key depending on the active tool; commit writes
		// at once.
		editor = pref.edit();
		if(tablet.getDrawKind() == Tablet.kMenuMarker) {
			editor.putInt(PREFERENCES_MARKER_COLOR, nColor);	
			tablet.setDrawMarkerColor(nColor);
		}else {
			tablet.setDrawColor(nColor);		
			editor.putInt(PREFERENCES_PEN_COLOR, nColor);
		}
		editor.commit();
	}

	// change draw width, image set
	public void	setDrawWidth(float nWidth) {
		// With the eraser active, choosing a width switches back to free line first so the width
		// applies to the pen.
		if(tablet.getDrawKind() == Tablet.kMenuEraser) {
			tablet.setDrawKind(Tablet.kMenuFreeLine);
			setKindImage_Normal();
			imgBtnKind_FreeLine.setImageDrawable(getResources().getDrawable(R.drawable.selected_freeline));
		}
		tablet.setLineWidth(nWidth);				
		editor = pref.edit();
		editor.putFloat(PREFERENCES_PEN_WIDTH, nWidth);
		editor.commit();
		setWidthImage_Normal();
		// Highlights a button only when the width equals one of the three constants; any other
		// stored width leaves all three normal.
		if(nWidth == Tablet.kMenuWidth1)
			imgBtnWidth1.setImageDrawable(getResources().getDrawable(R.drawable.selected_width1));
		else if(nWidth == Tablet.kMenuWidth2)
			imgBtnWidth2.setImageDrawable(getResources().getDrawable(R.drawable.selected_width2));
		else if(nWidth == Tablet.kMenuWidth3)
			imgBtnWidth3.setImageDrawable(getResources().getDrawable(R.drawable.selected_width3));
	}
	
	
	
	private void setChartSettingAndFilterList(String nDoctorId) {
		
		// Settings request with tag "QL" for the given doctor; HttpThread sends it and
		// setChartSettingAndFilterList parses the response.
		String strURL = appCommonClass.getRealURL("RequestPage.aspx");
		
		MultipartParams params = new MultipartParams();
		try {
			params.addMultipartContent("request", "CommonDatas");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "QL");
			params.addMultipartContent("doctorid", nDoctorId);
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_CHARTSETTING_INFO, strURL, params);
			else 
				new HttpThread().execute(REQUEST_CODE_DATA_CHARTSETTING_INFO, strURL, params);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} finally {}
	}
	
	private void getTreatPlanDetailInfo() {
		
		// Plan detail request with tag "Q9"; the response writes counsellor, state and two
		// categories into the patient info button.
		String strURL = appCommonClass.getRealURL("RequestPage.aspx");
		
		MultipartParams params = new MultipartParams();
		try {
			params.addMultipartContent("request", "TxTreatPlan");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "Q9");
			params.addMultipartContent("patientid", patientid);
			params.addMultipartContent("masterkey", strMasterKey);
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_PLANDATE, strURL, params);
			else 
				new HttpThread().execute(REQUEST_CODE_DATA_PLANDATE, strURL, params);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {}
	}
	
	public void loadTabletControl(String treatDoctorId, String imageKey) {
		// Fetches the background in the background, then lays out the screen in
		// SetBitmapThread.onPostExecute.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new SetBitmapThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, treatDoctorId, imageKey);
		else 
			new SetBitmapThread().execute(treatDoctorId, imageKey);
	}
	
	public void loadTabletControl() {
		// Read-only: no switch, save or tools, a touch-disabled tablet showing only the
		// background.
		if(!bEditable) {
			switchBtn_Drawing.setVisibility(View.GONE);
			switchBtn_Selecting.setVisibility(View.GONE);
			
			btn_Save.setVisibility(View.GONE);
			linLayout_ControlBar.setVisibility(View.GONE);
			
			tablet.setVisibility(View.VISIBLE);
			relLayout_PicList.setVisibility(View.GONE);
			
			tablet.setTouchable(false);
			tablet.clearView();
			tablet.setCanvasBitmap(mBackBitmap);
			
			txtView_Title.setText("Pic 입력 - PC");
		} else {
			// Editable and not from the image viewer: a new drawing shows the picked preview,
			// while an update goes straight to drawing with its kind name shown.
			if(!bImageViewerLoaded) {
				txtView_Title.setVisibility(View.GONE);
				
				if(!bUpdateMode)
					imgView_SelectedPic.setImageBitmap(mBackBitmap);
				else {
					findTreatKindName();
					
					bDrawingMode = true;
					
					switchBtn_Drawing.setVisibility(View.GONE);
					switchBtn_Selecting.setVisibility(View.GONE);
					
					txtView_Title.setVisibility(View.VISIBLE);
					
					relLayout_PicList.setVisibility(View.GONE);
					linLayout_ControlBar.setVisibility(View.VISIBLE);
					
					tablet.setVisibility(View.VISIBLE);
				}
			}
			else {
				// From the image viewer, drawing mode is forced and the picture list is never
				// offered.
				bDrawingMode = true;
				switchBtn_Drawing.setVisibility(View.GONE);
				switchBtn_Selecting.setVisibility(View.GONE);
				
				txtView_Title.setVisibility(View.VISIBLE);
				
				relLayout_PicList.setVisibility(View.GONE);
			}
			
			// Drawing mode enables touch and shows the kind button unless in plan mode; selection
			// mode shows the list and hides the tools.
			if(bDrawingMode) {
				tablet.setTouchable(true);
				
				switchBtn_Drawing.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_btn_switch_left_selected));
				switchBtn_Selecting.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_btn_switch_right_default));
				
				if (!bTreatPlanMode) 
					btn_TreatKind.setVisibility(View.VISIBLE);
			} else {
				btn_TreatKind.setVisibility(View.GONE);
				relLayout_PicList.setVisibility(View.VISIBLE);
				linLayout_ControlBar.setVisibility(View.GONE);
				
				switchBtn_Drawing.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_btn_switch_left_default));
				switchBtn_Selecting.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_btn_switch_right_selected));
			}
			
			if(mBackBitmap != null) {
				// An update with a named background is resized to fit; otherwise the bitmap is set
				// as is.
				if(bUpdateMode) {
					if(!mBackImageName.equals(""))
						tablet.setCanvasBitmapResize(mBackBitmap);
					else
						tablet.setCanvasBitmap(mBackBitmap);
					
					// If the edited picture is marked as a plan picture and this is not plan mode,
					// the detail button appears and its data is requested.
					if(picImageList != null)
					for(PicImage pic: picImageList) {
						if(pic.getPicImageKey().equals(strImageKey) && pic.getPicTreatPlanYN().equals("Y") && !bTreatPlanMode) {
							btn_TreatPlanDetailInfo.setVisibility(View.VISIBLE);
							bTratPlanPicMode = true;
							getTreatPlanDetailInfo();
							break;
						}
					}
				}
				else {
					// A new drawing drops cached bitmaps from every list entry and shows the
					// background as the preview.
					if(picImageList != null)
					for(PicImage pic : picImageList) {
						pic.clearBitmap();
					}
					imgView_SelectedPic.setImageBitmap(mBackBitmap);
				}

				// When picImageList is loaded, it must contain iImagePosition.
				if(picImageList != null)
					picImageList.get(iImagePosition).setPicBitmapImage(mBackBitmap);
			}
			
			// An update restores the original drawing size before starting AnnotationThread, which
			// downloads and parses the saved ink.
			if(bUpdateMode) {
				if(mOriWidth != null && mOriHeight != null) {
					tablet.setOriWidth(Integer.valueOf(mOriWidth));
					tablet.setOriHeight(Integer.valueOf(mOriHeight));
				}

				if(annotationThread != null)
					annotationThread.isInterrupted();

				annotationThread = new Thread(new AnnotationThread());
				annotationThread.start();
			}
			else {
				// A new drawing after rotation or from the viewer runs the mode switch again so
				// the tablet gets the current background.
				if(isDeviceRotated || bImageViewerLoaded) {
					int nId = 0;
					
					if(bDrawingMode) nId = switchBtn_Drawing.getId();
					else nId = switchBtn_Selecting.getId();
					
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						new SwitchBitmapThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nId);
					else 
						new SwitchBitmapThread().execute(nId);
				}
			}
		}
	}
	
	/**
	 * Parses strInkData into TabletObjects and replaces the tablet's list, without drawing;
	 * annotationHandler draws them later on the UI thread. An empty or null string leaves the
	 * tablet unchanged.
	 */
	private void loadAnnotations() {
		if(strInkData == null || strInkData.equals(""))
			return;
		
		try {
			ArrayList<TabletObject> objList = new ArrayList<TabletObject>();
			JSONArray saveData = new JSONArray(strInkData);

			int iLength = saveData.length();
			for(int i = 0; i < iLength; i++)
			{
				JSONObject record = saveData.getJSONObject(i);
				// Each record stores kind, width and color as strings, so they are parsed here.
				int kind = Integer.valueOf(record.getString("kind"));
				float width = Float.valueOf(record.getString("width"));
				int color = Integer.valueOf(record.getString("color"));
				// Strips quotes and spaces, then the outer brackets, and splits on commas:
				// ["10","20","30","40"] becomes 10,20,30,40 and four values.
				String strPoints = record.getString("points").replace('"', ' ').replace(" ", "");
				String[] points = strPoints.substring(1, strPoints.length() - 1).split(",");
				float x, y;
				TabletObject tabletObject = new TabletObject(kind);

				tabletObject.setLineWidth(width);
				tabletObject.setLineColor(color);

				// Values are read in x,y pairs; ++j consumes the y, so each pass moves two places
				// and the list must hold an even count.
				for(int j = 0; j < points.length; j++) {
					x = Float.valueOf(points[j]);
					y = Float.valueOf(points[++j]);

					// For kinds 0, 2 and 3 the first pair sets the start and each later pair the
					// end: after the first pair j is 1 (< 2), after the second it is 3.
					switch(kind) {
						case 0:
						case 2:
						case 3:
							if(j < 2)
								tabletObject.setStartPos(x, y);
							else
								tabletObject.setEndPos(x, y);
							break;
						// Kinds 1 and 6 keep every pair as a point of one free line.
						case 1:
						case 6:
							tabletObject.setLineWidth(width);
							tabletObject.addFreeLine(x, y);
							break;
						// Kind 5 uses the width as its text size and reads "text" with the first
						// pair.
						case 5:
							if(j < 2) {
								tabletObject.setStartPos(x, y);
								tabletObject.setTextSize(width);
								tabletObject.setText(record.getString("text"));
							}
							else
								tabletObject.setEndPos(x, y);
							break;
						// Kind 4 reads its "image" string with the first pair; any other kind
						// keeps no points.
						case 4:
							if(j < 2) {
								tabletObject.setLineWidth(width);
								tabletObject.setStartPos(x, y);
								tabletObject.setImage(record.getString("image"));
							}
							else
								tabletObject.setEndPos(x, y);
							break;
						default:
							break;
					}
				}

				objList.add(tabletObject);									
			}

			// Replaces the tablet's whole object list.
			tablet.setDrawedObjList(objList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same record format as loadAnnotations, but each object is added to the existing drawing, so
	 * a treat set is merged over the current strokes; kinds 0, 2 and 3 get no line width here.
	 */
	private void addAnnotations(String strInkData) {
		
		if(strInkData == null || strInkData.equals(""))
			return;
		
		try {
			JSONArray saveData = new JSONArray(strInkData);
			
			int iLength = saveData.length();
			for(int i = 0; i < iLength; i++)
			{
				JSONObject record = saveData.getJSONObject(i);
				int kind = Integer.valueOf(record.getString("kind"));
				float width = Float.valueOf(record.getString("width"));
				int color = Integer.valueOf(record.getString("color"));
				String strPoints = record.getString("points").replace('"', ' ').replace(" ", "");
				String[] points = strPoints.substring(1, strPoints.length() - 1).split(",");
				float x, y;
				TabletObject tabletObject = new TabletObject(kind);
				
				tabletObject.setLineColor(color);
				
				for(int j = 0; j < points.length; j++) {
					x = Float.valueOf(points[j]);
					y = Float.valueOf(points[++j]);
					
					switch(kind) {
					case 0:
					case 2:
					case 3:
						if(j < 2)
							tabletObject.setStartPos(x, y);
						else
							tabletObject.setEndPos(x, y);
						break;
					case 1:
					case 6:
						tabletObject.setLineWidth(width);
						tabletObject.addFreeLine(x, y);
						break;
					case 5:
						if(j < 2) {
							tabletObject.setStartPos(x, y);
							tabletObject.setTextSize(width);
							tabletObject.setText(record.getString("text"));
						}
						else
							tabletObject.setEndPos(x, y);
						break;
					case 4:
						if(j < 2) {
							tabletObject.setLineWidth(width);
							tabletObject.setStartPos(x, y);
							tabletObject.setImage(record.getString("image"));
						}
						else
							tabletObject.setEndPos(x, y);
						break;
					default:
						break;
					}
				}
				
				// Objects are added one by one; the caller redraws afterwards.
				tablet.addDrawObj(tabletObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setPicImageList(String nDoctorId) {
		
		// With no doctor id nothing is requested, so no picture list arrives and SetBitmapThread
		// is not started from here.
		if(nDoctorId == null)
			return;
		
		// List request with tag "S1"; HttpThread clears the old list, parses this one and then
		// loads the background.
		String strURL = appCommonClass.getRealURL("RequestPage.aspx");
		
		MultipartParams params = new MultipartParams();
		try {
			params.addMultipartContent("request", "TxChartViewInsertPic");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "S1");
			params.addMultipartContent("doctorid", nDoctorId);
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_PICLIST, strURL, params);
			else 
				new HttpThread().execute(REQUEST_CODE_DATA_PICLIST, strURL, params);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} finally {}
	}
	
	private void setPicImageList(InputStream in) {
		try {
			String sValue = ConvertUtilClass.getString(in);
			
			if(sValue == "")
				return;
			
			// A list is built only for a true "Result" with at least one row; otherwise
			// picImageList stays as clearList left it.
			JSONObject result = new JSONObject(sValue);
			if (result.getBoolean("Result")) 
			{
				JSONArray jArray = result.getJSONArray("Table");
				int length = jArray.length();
				
				if (length > 0) {
					
					picImageList = new ArrayList<PicImage>();
					
					for (int i = 0; i < length; i++) {
						
						JSONObject jsonData = jArray.getJSONObject(i);
						
						PicImage picImage = new PicImage();
						picImage.setDoctorId(jsonData.getString("C36"));
						picImage.setPicImageKey(jsonData.getString("C79"));
						picImage.setPicImageName(jsonData.getString("C30"));
						picImage.setPicTreatKind(jsonData.getString("C85"));
						picImage.setPicTreatPlanYN(jsonData.getString("C59"));
						picImage.setPicPreViewYN(jsonData.getString("C92"));
						
						// The group column is optional; a missing one becomes "", which the group
						// filter never matches with a non-empty name.
						if(jsonData.has("C60"))
							picImage.setPicGubun(jsonData.getString("C60"));
						else
							picImage.setPicGubun("");
						picImageList.add(picImage);
					}
					
					picImageListRow = new PicImageListRow(mContext, R.layout.ct_picimagerow, picImageList);
					lstView_Pic.setAdapter(picImageListRow);
					
					// While editable, the list stays hidden until the user switches to selection.
					if (bEditable)
						relLayout_PicList.setVisibility(View.GONE);
					else
						relLayout_PicList.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {}
	}
	
	private Bitmap getPicBitmapDown(String nDoctorId, String nImageKey) {
		
		// Blocking binary request with tag "S2" for one picture; it must run off the UI thread and
		// returns null when any step throws.
		String strURL = appCommonClass.getRealURL("RequestPage.aspx");
		
		MultipartParams params = new MultipartParams();
		try {
			params.addMultipartContent("request", "TxChartViewInsertPic");
			params.addMultipartContent("requesttype", "binary");
			params.addMultipartContent("tag", "S2");
			params.addMultipartContent("doctorid", nDoctorId);
			params.addMultipartContent("imagekey", nImageKey);

			InputStream in = MultipartPost.executeMultipartPost(params, strURL);
			return ConvertUtilClass.getBitmap(mContext, in);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {}
		return null;
	}
	
	private void clearList() {
		
		// The adapter is dropped only when the list view shows rows; the data list is then cleared
		// and released.
		if (lstView_Pic.getChildCount() > 0) {
			picImageListRow.clear();
			picImageListRow = null;
			
			lstView_Pic.setAdapter(picImageListRow);
		}
		
		if (picImageList != null) {
			if (picImageList.size() > 0) {
				picImageList.removeAll(picImageList);
				picImageList.clear();
				picImageList = null;
			}
		}
		System.gc();
	}
	

	// Tablet Command Bar Control - 선택된 도구 이미지 변경시 호출
	private void	setKindImage_Normal()
	{
		// Resets the tool buttons before setDrawKind tints the chosen one.
		imgBtnKind_Select.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		imgBtnKind_FreeLine.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		imgBtnKind_Text.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		imgBtnKind_Image.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		imgBtnKind_Eraser.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		imgBtnKind_Marker.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
	}	 
	
	// Tablet Command Bar Control - 선택된 색상 이미지 변경시 호출
	private void	setColorImage_Normal()
	{
		// Resets each color button to its normal image.
		imgBtnColor_Black.setImageDrawable(getResources().getDrawable(R.drawable.normal_black));
		imgBtnColor_Red.setImageDrawable(getResources().getDrawable(R.drawable.normal_red));
		imgBtnColor_Blue.setImageDrawable(getResources().getDrawable(R.drawable.normal_blue));
		imgBtnColor_Green.setImageDrawable(getResources().getDrawable(R.drawable.normal_green));
		imgBtnColor_Yellow.setImageDrawable(getResources().getDrawable(R.drawable.normal_yellow));
	}	 

	// Tablet Command Bar Control - 선택된 굵기 이미지 변경시 호출
	private void	setWidthImage_Normal()
	{
		// Resets the width buttons before setDrawWidth highlights the chosen one.
		imgBtnWidth1.setImageDrawable(getResources().getDrawable(R.drawable.normal_width1));
		imgBtnWidth2.setImageDrawable(getResources().getDrawable(R.drawable.normal_width2));
		imgBtnWidth3.setImageDrawable(getResources().getDrawable(R.drawable.normal_width3));
	}
	
	
	/***********************************************************************
	 * Audio REC Control 
	 * *********************************************************************/
	private void checkAudioRecState() {
		// With recording disabled in the app, both record controls are hidden; otherwise the
		// button shows stop or start for the current state.
		if (!appCommonClass.isUseAudioRec) {
			btn_Rec.setVisibility(View.GONE);
			txtView_RecTime.setVisibility(View.GONE);
		} else {
			btn_Rec.setVisibility(View.VISIBLE);
			txtView_RecTime.setVisibility(View.VISIBLE);
			
			if(appCommonClass.isRecording()) {
				btn_Rec.setBackgroundDrawable(null);
				btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstop));
				// The time view is handed to the recorder while recording is running.
				appCommonClass.audioRecorder.setRecordingTimeView(txtView_RecTime);
				txtView_RecTime.setText("녹음중");
			}
			else {
				btn_Rec.setBackgroundDrawable(null);
				btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstart));
				txtView_RecTime.setText("");
			}
		}
	}

	private void startAudioRecorder() {
		// Starts only when not already recording, creating the shared recorder if needed.
		if (!appCommonClass.isRecording()) {
			if (appCommonClass.audioRecorder == null)
				appCommonClass.audioRecorder = new AudioRecorder(mContext);
			
			appCommonClass.audioRecorder.StartRec();
			txtView_RecTime.setText("녹음중");
		}
	}
	
	/***********************************************************************
	 * Rotation Control
	 * *********************************************************************/

	private void setRequestedOrientation() {

		// If the current orientation differs from the drawing's, the screen is locked to
		// landscape, and iCurrOrientation is updated only when the drawing is landscape; e.g.
		// drawing LANDSCAPE, current SENSOR gives current LANDSCAPE. If they match, a lock other
		// than SENSOR is released.
		if(iCurrOrientation != iOrientation) {
			if(iOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				iCurrOrientation = iOrientation;
			}

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else
			if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);


	}

	@Override
	public void insertPaintDatas(String strDoctorId, String strInkData, Bitmap bitmapPre, Bitmap bitmapOriginal) {
		mSaveErrorMessage = null;
		try {	
			String cacheAnnotationFileName = null;
			// Cache name is <time>_<chart>_<name>_<key>_Pic, or a double underscore when there is
			// no key, so the key stays the fourth '_' field that didSelectedSaveFail reads.
			if(strImageKey != null && !strImageKey.equals(""))
				cacheAnnotationFileName = localCacheAnnotation(getImageFileName() + "_" + strImageKey + "_Pic");
			else
				cacheAnnotationFileName = localCacheAnnotation(getImageFileName() + "__Pic");

			// Each uploadFtpImage call makes a fresh timestamp name, so snapshot, background and
			// thumbnail get separate names; without FTP it only returns the name.
			String imageFtpName = uploadFtpImage("", bitmapPre);

			if(imageFtpName == null) {
				mSaveErrorMessage = "FTP File 저장 실패. Capture 이미지 저장에 실패했습니다.  [ insertPaintDatas ]";
				return;
			}
			
			Bitmap bitmapPreBackGround = tablet.getBackgroundBitmap();
			
			String preBackgroundImageFtpName = uploadFtpImage("", bitmapPreBackGround);

			String thumbnailName = uploadFtpImage("_Thumbnail", bitmapPre);

			if(thumbnailName == null) {
				mSaveErrorMessage = "FTP File 저장 실패. Thumbnail 이미지 저장에 실패했습니다.  [ insertPaintDatas ]";
				return;
			}

			String annotationFileName = uploadFtpAnnotation(getImageFileName() + "_Annotation", "/Scan/", appCommonClass.useFTPImageDownload);

			if(annotationFileName == null) {
				mSaveErrorMessage = "FTP File 저장 실패. Annotation 저장에 실패했습니다.  [ insertPaintDatas ]";
				return;
			}

			String originalImageFTPName = null;
			if(bImageViewerLoaded)
				originalImageFTPName = uploadFtpImage("_Original", bitmapOriginal);

			MultipartParams params = new MultipartParams();
			String strURL = appCommonClass.getRealURL("RequestPage.aspx");

			params.addMultipartContent("request", "TxChartViewInsertPic");
			params.addMultipartContent("requesttype", "json");

			// With FTP the files are already on the server, so tag "A1" sends names only;
			// otherwise tag "A10" also carries the image, annotation and background bytes.
			if(appCommonClass.useFTPImageDownload) {
				params.addMultipartContent("tag", "A1");
			}
			else {
				params.addMultipartContent("tag", "A10");
				params.addMultipartContent("predata", ConvertUtilClass.getByteArray(bitmapPre));
				params.addMultipartContent("viewerdata", ConvertUtilClass.getByteArray(bitmapPre));

				// Annotation
				params.addMultipartContent("annData", saveAnnotationFile(annotationFileName));
				params.addMultipartContent("mbackgroundData", ConvertUtilClass.getByteArray(bitmapPreBackGround));

				if(bImageViewerLoaded)
					params.addMultipartContent("originalviewerdata", bitmapCaptureByteArray);
			}

			params.addMultipartContent("patientid", patientid);
			params.addMultipartContent("userid", appCommonClass.currentDoctorID);
			params.addMultipartContent("doctorid", strTreatDoctorId);
			params.addMultipartContent("assistid", strAssistId);
			params.addMultipartContent("imagekey", strImageKey);
			params.addMultipartContent("kind", strKindCode);
			params.addMultipartContent("filterkindno", strFilterKindNo);
			params.addMultipartContent("savegubun", "C");
			// Snapshot size as "width,height", e.g. "1280,800".
			params.addMultipartContent("thumbnailsize", String.valueOf(bitmapPre.getWidth()) + "," + String.valueOf(bitmapPre.getHeight()));
			params.addMultipartContent("imageftpname", imageFtpName);
			params.addMultipartContent("thumbnailfilename", thumbnailName);
			params.addMultipartContent("annotationfilename", annotationFileName);
			params.addMultipartContent("backgroundimagename", preBackgroundImageFtpName);

			if(bImageViewerLoaded) {
				params.addMultipartContent("originalftpname", originalImageFTPName);
				// The ",MobileViwerImage" suffix on the orientation marks a drawing made on a
				// viewer capture.
				params.addMultipartContent("orientation", String.valueOf(iOrientation) + ",MobileViwerImage");
			}
			else
				params.addMultipartContent("orientation", String.valueOf(iOrientation));

			if(bTreatPlanMode) {
				params.addMultipartContent("masterkey", strMasterKey);
				params.addMultipartContent("detailKey", strDetailKey);
				params.addMultipartContent("title", strTitle);
				params.addMultipartContent("treatplan", "Y");
			}

			InputStream in = MultipartPost.executeMultipartPost(params, strURL);
			
			// Both bitmaps are recycled once the request is sent; neither may be used after this
			// point.
			bitmapPre.recycle();
			bitmapPreBackGround.recycle();
			
			String val = ConvertUtilClass.getString(in);
			if (in == null || val == "") {
				mSaveErrorMessage = "DB 저장 실패. Json 데이터가 null 값입니다. [ insertPainDatas ]";
				return;
			}

			JSONObject result = new JSONObject(val);
			if (result.getBoolean("Result")) {
				
				JSONObject jsonData = null;
				
				// Outside plan mode, the first returned row is copied into the result intent
				// extras for the caller; in plan mode only the new detail key is kept.
				if(!bTreatPlanMode) {
					JSONArray jsonArray = result.getJSONArray("Table");
					jsonData = jsonArray.getJSONObject(0);
					intentRecieved.putExtra("MDate", jsonData.getString("MDate"));
					intentRecieved.putExtra("KindName", jsonData.getString("KindName"));
					intentRecieved.putExtra("RealKindName", jsonData.getString("RealKindName"));
					intentRecieved.putExtra("KindNo", jsonData.getString("KindNo"));
					intentRecieved.putExtra("Tooth", jsonData.getString("Tooth"));
					intentRecieved.putExtra("MedicalName", jsonData.getString("MedicalName"));
					intentRecieved.putExtra("MedicalNo", jsonData.getString("MedicalNo"));
					intentRecieved.putExtra("Doctor", jsonData.getString("Doctor"));
					intentRecieved.putExtra("DoctorNo", jsonData.getString("DoctorNo"));
					intentRecieved.putExtra("Price", jsonData.getString("Price"));
					intentRecieved.putExtra("OrdNo", jsonData.getString("OrdNo"));
					intentRecieved.putExtra("ImageKey", jsonData.getString("ImageKey"));
					intentRecieved.putExtra("TxSelectNos", jsonData.getString("TxSelectNos"));
					intentRecieved.putExtra("TxSelectNames", jsonData.getString("TxSelectNames"));
					intentRecieved.putExtra("TxCount", jsonData.getString("TxCount"));
					intentRecieved.putExtra("MasterKey", jsonData.getString("MasterKey"));
					intentRecieved.putExtra("XRayYN", jsonData.getString("XRayYN"));
					intentRecieved.putExtra("ImportantYN", jsonData.getString("ImportantYN"));
					intentRecieved.putExtra("LastShow", jsonData.getString("LastShow"));
					intentRecieved.putExtra("DetailKey", jsonData.getString("DetailKey"));
					intentRecieved.putExtra("Height", jsonData.getString("Height"));
					intentRecieved.putExtra("ImgYN", jsonData.getString("ImgYN"));
					intentRecieved.putExtra("MobileYN", jsonData.getString("MobileYN"));
					intentRecieved.putExtra("ImageFtpName", jsonData.getString("ImageFtpName"));

					intentRecieved.putExtra("PatientID", patientid);
					intentRecieved.putExtra("ChartID", strChartId);
					intentRecieved.putExtra("TreatDoctorID", strTreatDoctorId);
				}
				else {
					JSONArray jsonArray = result.getJSONArray("Table");
					jsonData = jsonArray.getJSONObject(0);
					strDetailKey = jsonData.getString("Column1");
				}

				// The local cache copy is deleted only after the server accepts the record, so it
				// remains after a failed save.
				File localAnnotationFile = new File(cacheAnnotationFileName);
				localAnnotationFile.delete();

				// A forced detail save and an edit save both keep the returned master key and date
				// and switch to update mode; a plain save only sets the OK result, and saveHandler
				// then finishes.
				if (!isTreatPlanDetialClicked) { 
					if(isEditClicked) {
						strMasterKey = jsonData.getString("MasterKey");
						strMDate = jsonData.getString("MDate");
						bUpdateMode = true;
					}
					else
						setResult(RESULT_OK, intentRecieved);
				} else {
					strMasterKey = jsonData.getString("MasterKey");
					strMDate = jsonData.getString("MDate");
					bUpdateMode = true;
					bTratPlanPicMode = true;
				}
			} else {
				mSaveErrorMessage = result.getString("Message");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			mSaveErrorMessage = "Try Catch Error. [ insertPicDatas ] UnsupportedEncodingException :  " + e.getMessage() 
								+ e.getStackTrace().toString();
		} catch (Exception e) {
			e.printStackTrace();
			mSaveErrorMessage =	 "Try Catch Error. [ insertPicDatas ] Exception :  " + e.getMessage() 
								+ e.getStackTrace().toString();
		} finally {}
	}
	
	@Override
	public void updatePaintDatas(String strDoctorId, String strInkData, Bitmap bitmapPre, Bitmap bitmapOldOriginal, 
			String nMasterKey, String nImageKey) {
		// Same upload chain as insertPaintDatas, but with tag "U4" or "U10", the master key, plan
		// and preview fields, and a memo. On success it sets the result and finishes itself; on a
		// rejected save it sets RESULT_ERROR.
		mSaveErrorMessage = null;
		try {
			String cacheAnnotationFileName = null;
			if(strImageKey != null && !strImageKey.equals(""))
				cacheAnnotationFileName = localCacheAnnotation(getImageFileName() + "_" + strImageKey + "_Pic");
			else
				cacheAnnotationFileName = localCacheAnnotation(getImageFileName() + "__Pic");

			String imageFtpName = uploadFtpImage("", bitmapPre);

			if(imageFtpName == null) {
				mSaveErrorMessage = "FTP File 저장 실패. Capture 이미지 저장에 실패했습니다.  [ updatePainDatas ]";
				return;
			}

			Bitmap bitmapPreBackGround = tablet.getBackgroundBitmap();

			String preBackgroundImageFtpName = uploadFtpImage("", bitmapPreBackGround);

			String thumbnailName = uploadFtpImage("_Thumbnail", bitmapPre);

			if(thumbnailName == null) {
				mSaveErrorMessage = "FTP File 저장 실패. Thumbnail 이미지 저장에 실패했습니다.  [ updatePainDatas ]";
				return;
			}

			String annotationFileName = uploadFtpAnnotation(getImageFileName() + "_Annotation", "/Scan/", appCommonClass.useFTPImageDownload);

			if(annotationFileName == null) {
				mSaveErrorMessage = "FTP File 저장 실패. Annotation 저장에 실패했습니다.  [ updatePainDatas ]";
				return;
			}

			MultipartParams params = new MultipartParams();
			String strURL = appCommonClass.getRealURL("RequestPage.aspx");

			params.addMultipartContent("request", "TxChartViewInsertPic");
			params.addMultipartContent("requesttype", "json");

			if(appCommonClass.useFTPImageDownload) {
				params.addMultipartContent("tag", "U4");
			}
			else {
				params.addMultipartContent("tag", "U10");
				params.addMultipartContent("predata", ConvertUtilClass.getByteArray(bitmapPre));
				params.addMultipartContent("viewerdata", ConvertUtilClass.getByteArray(bitmapPre));

				// Annotation
				params.addMultipartContent("annData", saveAnnotationFile(annotationFileName));
				params.addMultipartContent("mbackgroundData", ConvertUtilClass.getByteArray(bitmapPreBackGround));
				if(bImageViewerLoaded )
					params.addMultipartContent("originalviewerdata", bitmapCaptureByteArray);
			}

			params.addMultipartContent("userid", appCommonClass.currentDoctorID);
			params.addMultipartContent("doctorid", strTreatDoctorId);
			params.addMultipartContent("assistid", strAssistId);
			params.addMultipartContent("masterkey", nMasterKey);
			// A viewer-loaded update sends an empty image key and clears the field too.
			if(bImageViewerLoaded)
				strImageKey = "";
			params.addMultipartContent("imagekey", strImageKey);
			params.addMultipartContent("filterkindno", strFilterKindNo);
			params.addMultipartContent("savegubun", "C");
			params.addMultipartContent("thumbnailsize", String.valueOf(bitmapPre.getWidth()) + "," + String.valueOf(bitmapPre.getHeight()));
			params.addMultipartContent("imageftpname", imageFtpName);
			params.addMultipartContent("thumbnailfilename", thumbnailName);
			params.addMultipartContent("annotationfilename", annotationFileName);
			params.addMultipartContent("backgroundimagename", preBackgroundImageFtpName);
			params.addMultipartContent("treatplanpicyn", (bTratPlanPicMode) ? "Y" : "N");
			params.addMultipartContent("preview", bPreViewYN ? "Y" : "N");
            params.addMultipartContent("memo", strMemo);
			
			if(bTreatPlanMode) {
				params.addMultipartContent("detailKey", strDetailKey);
				params.addMultipartContent("detailSeq", strDetailSeq);
				params.addMultipartContent("title", strTitle);
                params.addMultipartContent("submemo", strSubMemo);
				params.addMultipartContent("price", strPrice);
				params.addMultipartContent("treatplan", "Y");
			}

			// A non-empty original background name is sent so the server keeps the same original.
			if(!mSpenOriginalFileName.equals(""))
				params.addMultipartContent("originalftpname", mSpenOriginalFileName);
			
            if(bImageViewerLoaded) {
                params.addMultipartContent("originalftpname", mOriginalFileName);
                params.addMultipartContent("orientation", String.valueOf(iOrientation) + ",MobileViwerImage");
            }
            else 
                params.addMultipartContent("orientation", String.valueOf(iOrientation));
			
			InputStream in = MultipartPost.executeMultipartPost(params, strURL);
			
			bitmapPre.recycle();
			
			String val = ConvertUtilClass.getString(in);
			// An empty response is reported as a save failure.
			if (val == "") {
				mSaveErrorMessage = "DB 저장 실패. Json 데이터가 null 값입니다. [ updatePainDatas ]";
				return;
			}

			JSONObject result = new JSONObject(val);
			if (result.getBoolean("Result")) {
				
				JSONObject jsonData = null;
				
				if(!bTreatPlanMode) {
					JSONArray jsonArray = result.getJSONArray("Table");
					jsonData = jsonArray.getJSONObject(0);
					intentRecieved.putExtra("MDate", jsonData.getString("MDate"));
					intentRecieved.putExtra("KindName", jsonData.getString("KindName"));
					intentRecieved.putExtra("RealKindName", jsonData.getString("RealKindName"));
					intentRecieved.putExtra("KindNo", jsonData.getString("KindNo"));
					intentRecieved.putExtra("Tooth", jsonData.getString("Tooth"));
					intentRecieved.putExtra("MedicalName", jsonData.getString("MedicalName"));
					intentRecieved.putExtra("MedicalNo", jsonData.getString("MedicalNo"));
					intentRecieved.putExtra("Doctor", jsonData.getString("Doctor"));
					intentRecieved.putExtra("DoctorNo", jsonData.getString("DoctorNo"));
					intentRecieved.putExtra("Price", jsonData.getString("Price"));
					intentRecieved.putExtra("OrdNo", jsonData.getString("OrdNo"));
					intentRecieved.putExtra("ImageKey", jsonData.getString("ImageKey"));
					intentRecieved.putExtra("TxSelectNos", jsonData.getString("TxSelectNos"));
					intentRecieved.putExtra("TxSelectNames", jsonData.getString("TxSelectNames"));
					intentRecieved.putExtra("TxCount", jsonData.getString("TxCount"));
					intentRecieved.putExtra("MasterKey", jsonData.getString("MasterKey"));
					intentRecieved.putExtra("XRayYN", jsonData.getString("XRayYN"));
					intentRecieved.putExtra("ImportantYN", jsonData.getString("ImportantYN"));
					intentRecieved.putExtra("LastShow", jsonData.getString("LastShow"));
					intentRecieved.putExtra("DetailKey", jsonData.getString("DetailKey"));
					intentRecieved.putExtra("Height", jsonData.getString("Height"));
					intentRecieved.putExtra("ImgYN", jsonData.getString("ImgYN"));
					intentRecieved.putExtra("MobileYN", jsonData.getString("MobileYN"));
					intentRecieved.putExtra("ImageFtpName", jsonData.getString("ImageFtpName"));

					intentRecieved.putExtra("PatientID", patientid);
					intentRecieved.putExtra("ChartID", strChartId);
					intentRecieved.putExtra("TreatDoctorID", strTreatDoctorId);
				}

				File localAnnotationFile = new File(cacheAnnotationFileName);
				localAnnotationFile.delete();

				// finish() is called from this worker thread; saveHandler's success message
				// follows.
				setResult(RESULT_OK, intentRecieved);
				finish();

			} else {
				mSaveErrorMessage = result.getString("Message");
				setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			mSaveErrorMessage = "Try Catch Error. [ updatePicDatas ] UnsupportedEncodingException :  " + e.getMessage() 
					+ e.getStackTrace().toString();
		} catch (Exception e) {
			e.printStackTrace();
			mSaveErrorMessage =	 "Try Catch Error. [ updatePicDatas ] Exception :  " + e.getMessage() 
					+ e.getStackTrace().toString();
		} finally {}
	}
	
	public String getImageFileName() {
		String imageFileNameKey = "";

		// 17-digit timestamp to the millisecond, then chart id and patient name joined by '_';
		// getFtpDirectoryPath relies on the first eight characters being year, month and day.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

		long now = System.currentTimeMillis();
		String convertIntegerToDateString = "" + simpleDateFormat.format(now);

		imageFileNameKey += convertIntegerToDateString + "_" + strChartId + "_" + strPatientName;
		return imageFileNameKey;
	}
	
	public String getFtpDirectoryPath(String fileName, String ftpRootPath) {
		// Builds <root><chars 0–3>/<chars 4–5>/<chars 6–7>/, e.g. "12345678_x" under "/Scan/"
		// gives "/Scan/1234/56/78/"; names shorter than eight characters throw.
		String rsDirRoot = ftpRootPath;
		rsDirRoot += 
				fileName.substring(0, 4) + "/" +
				fileName.substring(4, 6) + "/" +
				fileName.substring(6, 8) + "/";
		return rsDirRoot;
	}
	
	/**
	 * Returns the named picture from the local cache, refreshing it first over FTP or HTTP
	 * depending on useFTPImageDownload; the local folders mirror the remote dated path. Blocking,
	 * so callers run it off the UI thread.
	 */
	private Bitmap getFtpImageBitmap(String fileName, String ftpRootPath) {
		
		if(fileName == null || fileName.equals(""))
			return null;
		
		String cachePath = (AppCommonClass.isSDCardMounted()) ? mContext.getExternalCacheDir().getAbsolutePath() : 
			mContext.getCacheDir().getAbsolutePath();
		String localDirRoot = cachePath + ftpRootPath;
		localDirRoot +=
				fileName.substring(0, 4) + "/" +
				fileName.substring(4, 6) + "/" +
				fileName.substring(6, 8) + "/";


		String remoteDirRoot = ftpRootPath;
		remoteDirRoot += 
				fileName.substring(0, 4) + "/" +
				fileName.substring(4, 6) + "/" +
				fileName.substring(6, 8) + "/";

		// A name without an extension is treated as ".jpg".
		if(!fileName.contains("."))
			fileName += ".jpg";

		if(appCommonClass.useFTPImageDownload) {
			FtpClientMgr ftpClient = new FtpClientMgr();
			String localFileName = localDirRoot + fileName;
			File downloadFile = new File(localFileName);
			if (ftpClient.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
				if (ftpClient.login("FTP_USER", "FTP_PASSWORD")) {
					ftpClient.setConnectMode(1);
					ftpClient.cd(remoteDirRoot);

					FTPFile[] ftpFileList = ftpClient.list();

					if(ftpFileList == null) {
						ftpClient.logout();
						ftpClient.disconnect();
						return null;
					}

					for(FTPFile ftpFile : ftpFileList)
						if(ftpFile.getName().equals(fileName)) {
							// Over FTP, the file is downloaded only when its remote size differs
							// from the cached copy; the cached file is decoded afterwards whether
							// or not a match was found.
							if(ftpFile.getSize() != downloadFile.length()) {
								if (!ftpClient.get(localDirRoot, fileName, FtpClientMgr.BINARY_FILE_TYPE)) {
									Log.d("FtpDownLoader","File DownLoad Failed!!");
								} else {
									Log.d("FtpDownLoader","File DownLoad Success!!");
								}
							} else {
								Log.d("FtpDownLoader","File is DownLoaded!!");
							}
						}
					ftpClient.logout();
					ftpClient.disconnect();
					return ConvertUtilClass.getBitmap(mContext, localDirRoot, fileName);
				} else {
					Log.d("FtpDownLoader","FTP Login Failed!!");
					ftpClient.disconnect();
					return null;
				}
			} else {
				Log.d("FtpDownLoader","FTP Connect Failed!!");
				return null;
			}
		} else {

			String serverUrl = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT +
					"/ImageData";

			serverUrl += remoteDirRoot;

			// Only spaces are escaped before the name is added to the URL.
			if(fileName.contains(" "))
				fileName = fileName.replace(" ", "%20");

			serverUrl += fileName;

			HttpClient client = AndroidHttpClient.newInstance("Android");
			HttpGet getRequest = new HttpGet(serverUrl);
			InputStream in = null;
			FileOutputStream fOut = null;

			try {
				HttpResponse response = client.execute(getRequest);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) { 
					Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + serverUrl); 
					return null;
				}

				HttpEntity entity = response.getEntity();

				if (entity != null) {
					try {
						in = entity.getContent();

						String folders_string = localDirRoot;
						String _Temp = "/";

						// mkdir makes one level at a time, so each prefix of the local path is
						// created in turn.
						String[] folderparts = folders_string.split("/");
						for (String part : folderparts) {
							_Temp = _Temp + part + "/";
							File tempDir = new File(_Temp);
							if (!tempDir.isDirectory())
								tempDir.mkdir();
						}

						File f = new File(localDirRoot, fileName);


						fOut = new FileOutputStream(f);

						int size = 0;
						byte[] buffer = new byte[1024];

						while( (size = in.read(buffer)) > 0 ) {
							fOut.write(buffer, 0, size);
						}

						fOut.close();
						in.close();
					} catch (Throwable e) {
						// a failed download still falls back to the locally cached file
					} finally {
						if (in != null) {
							in.close();
						}
						if (fOut != null) {
							fOut.close();
						}
						// The entity is consumed even after a failed copy, so the connection can
						// be released.
						entity.consumeContent();
					}

					return ConvertUtilClass.getBitmap(mContext, localDirRoot, fileName);
				}
			} catch (IOException e) {
				getRequest.abort();
				Log.w("download", "I/O error while retrieving bitmap from " + serverUrl, e);
			} catch (IllegalStateException e) {
				getRequest.abort();
				Log.w("download", "Incorrect URL: " + serverUrl);
			} catch (Exception e) {
				getRequest.abort();
				Log.w("download", "Error while retrieving bitmap from " + serverUrl, e);
			} finally {
				// The client is closed on every path out of the try.
				if ((client instanceof AndroidHttpClient)) {
					((AndroidHttpClient) client).close();
				}
			}
			return null;
		}
	}
	
	/**
	 * Downloads an annotation file the same way as getFtpImageBitmap, then stores its text in
	 * strInkData and its path in mLocalSAMMFilePath. A failed download leaves both fields
	 * unchanged; only the FTP branch appends ".spd" to a name without an extension.
	 */
	private void getFtpTextString(String fileName, String ftpRootPath) {
		
		if(fileName == null || fileName.equals(""))
			return;

		String cachePath = (AppCommonClass.isSDCardMounted()) ? mContext.getExternalCacheDir().getAbsolutePath() : 
			mContext.getCacheDir().getAbsolutePath();
		String localDirRoot = cachePath + ftpRootPath;
		localDirRoot += 
				fileName.substring(0, 4) + "/" +
				fileName.substring(4, 6) + "/" +
				fileName.substring(6, 8) + "/";

		String remoteDirRoot = ftpRootPath;
		remoteDirRoot += 
				fileName.substring(0, 4) + "/" +
				fileName.substring(4, 6) + "/" +
				fileName.substring(6, 8) + "/";

		if(appCommonClass.useFTPImageDownload) {
			FtpClientMgr ftpClient = new FtpClientMgr();
			if(!fileName.contains("."))
				fileName += ".spd";
			
			String localFileName = localDirRoot + fileName;
			File downloadFile = new File(localFileName);
			if (ftpClient.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
				if (ftpClient.login("FTP_USER", "FTP_PASSWORD")) {
					ftpClient.setConnectMode(1);
					ftpClient.cd(remoteDirRoot);

					FTPFile[] ftpFileList = ftpClient.list();

					if(ftpFileList == null) {
						ftpClient.logout();
						ftpClient.disconnect();
						return;
					}

					for(FTPFile ftpFile : ftpFileList)
						if(ftpFile.getName().equals(fileName)) {
							if(ftpFile.getSize() != downloadFile.length()) {
								if (!ftpClient.get(localDirRoot, fileName, FtpClientMgr.BINARY_FILE_TYPE)) {
									Log.d("FtpDownLoader","File DownLoad Failed!!");
								} else {
									Log.d("FtpDownLoader","File DownLoad Success!!");
								}
							} else {
								Log.d("FtpDownLoader","File is DownLoaded!!");
							}
						}

					strInkData = ConvertUtilClass.getStringFromTextFile(localDirRoot, fileName);
					mLocalSAMMFilePath = localDirRoot + fileName;
					ftpClient.logout();
					ftpClient.disconnect();
					return;
				} else {
					Log.d("FtpDownLoader","FTP Login Failed!!");
					ftpClient.disconnect();
					return;
				}
			} else {
				Log.d("FtpDownLoader","FTP Connect Failed!!");
				return;
			}
		} else {

			String serverUrl = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT +
					"/ImageData";

			serverUrl += remoteDirRoot;

			if(fileName.contains(" "))
				fileName = fileName.replace(" ", "%20");

			serverUrl += fileName;

			HttpClient client = AndroidHttpClient.newInstance("Android");
			HttpGet getRequest = new HttpGet(serverUrl);
			InputStream in = null;
			FileOutputStream fOut = null;

			try {
				HttpResponse response = client.execute(getRequest);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) { 
					Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + serverUrl); 
					return;
				}

				HttpEntity entity = response.getEntity();

				if (entity != null) {
					try {
						in = entity.getContent();

						String folders_string = localDirRoot;
						String _Temp = "/";

						String[] folderparts = folders_string.split("/");
						for (String part : folderparts) {
							_Temp = _Temp + part + "/";
							File tempDir = new File(_Temp);
							if (!tempDir.isDirectory())
								tempDir.mkdir();
						}

						File f = new File(localDirRoot, fileName);

						fOut = new FileOutputStream(f);

						int size = 0;
						byte[] buffer = new byte[1024];

						while( (size = in.read(buffer)) > 0 ) {
							fOut.write(buffer, 0, size);
						}

						strInkData = ConvertUtilClass.getStringFromTextFile(localDirRoot, fileName);
						mLocalSAMMFilePath = localDirRoot + fileName;

						fOut.close();
						in.close();
					} catch (Throwable e) {
						// a failed download leaves the annotation data unchanged
					} finally {
						if (in != null) {
							in.close();
						}
						if (fOut != null) {
							fOut.close();
						}
						entity.consumeContent();
					}
					return;
				}
			} catch (IOException e) {
				getRequest.abort();
				Log.w("download", "I/O error while retrieving bitmap from " + serverUrl, e);
			} catch (IllegalStateException e) {
				getRequest.abort();
				Log.w("download", "Incorrect URL: " + serverUrl);
			} catch (Exception e) {
				getRequest.abort();
				Log.w("download", "Error while retrieving bitmap from " + serverUrl, e);
			} finally {
				if ((client instanceof AndroidHttpClient)) {
					((AndroidHttpClient) client).close();
				}
			}
			return;
		}
	}
	
	/**
	 * Over FTP, writes the bitmap (the tablet capture when null) into the cache under a fresh
	 * timestamp name plus saveFilePre and ".jpg", uploads it to the dated folder under "/Scan/",
	 * and returns that name or null on any failure. Without FTP it returns the new name without
	 * writing.
	 */
	public String uploadFtpImage(String saveFilePre, Bitmap bitmap) {
		if(appCommonClass.useFTPImageDownload) {
			FtpClientMgr ftpClient = new FtpClientMgr();
			String localPath = null; 
			String uploadFilePre = "";
			if(saveFilePre == null)
				saveFilePre = "";

			FileOutputStream out = null;
			String fileExtension = ".jpg";
			if(bitmap == null) 
				bitmap = tablet.getCaptureBitmap(true);

			mFileName = getImageFileName();

			if(AppCommonClass.isSDCardMounted()) {
				localPath = mContext.getExternalCacheDir() + "/";
				uploadFilePre = mContext.getExternalCacheDir() + "/";
				try {
					out = new FileOutputStream(mContext.getExternalCacheDir() + "/" + 
							mFileName + saveFilePre + fileExtension);
					// PNG compression ignores the quality argument.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();

				} catch (IOException e) {
					e.printStackTrace();
					Log.d("Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving");

					return null;
				} 
			}
			else {
				localPath = mContext.getCacheDir() + "/";
				uploadFilePre = mContext.getCacheDir() + "/";

				try {
					out = new FileOutputStream(mContext.getCacheDir() + "/" + 
							mFileName + saveFilePre + fileExtension);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();

				} catch (IOException e) {
					e.printStackTrace();
					Log.d("Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving");

					return null;
				} 
			}
			
			// When useRansomwareDllSave is set, the file is also passed to
			// uploadFileFtpRansomwareDll before the regular FTP upload.
			if(appCommonClass.useRansomwareDllSave)
				appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, localPath, 
						getFtpDirectoryPath(mFileName, "/Scan/"), 
						mFileName + saveFilePre + fileExtension);

			if (ftpClient.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
				if (ftpClient.login("FTP_USER", "FTP_PASSWORD")) {
					ftpClient.setConnectMode(1);
					ftpClient.cd(getFtpDirectoryPath(mFileName, "/Scan/"));

					if (!ftpClient.put(uploadFilePre, mFileName + saveFilePre + fileExtension, FtpClientMgr.BINARY_FILE_TYPE, 1)) {
						Log.d("FtpUpLoad","File UpLoad Failed!!");
						ftpClient.logout();
						ftpClient.disconnect();
						return null;
					} else {
						ftpClient.logout();
						ftpClient.disconnect();
						return mFileName + saveFilePre + fileExtension;
					}
				} else {
					Log.d("FtpDownLoader","FTP Login Failed!!");
					ftpClient.disconnect();
					return null;
				}
			} else {
				Log.d("FtpDownLoader","FTP Connect Failed!!");
				return null;
			}
		} else {
			if(saveFilePre == null)
				saveFilePre = "";
			
			mFileName = getImageFileName();
			return mFileName + saveFilePre + ".jpg";
		}
	}
	
	/**
	 * Writes the drawing into the app's files directory rather than the cache and returns that
	 * path.
	 */
	public String localCacheAnnotation(String fileNameKey) {
		String localFileName = null;
		if(AppCommonClass.isSDCardMounted()) {
			localFileName = mContext.getExternalFilesDir(null) + "/" + 
					fileNameKey + ".spd";
		}
		else {
			localFileName = mContext.getFilesDir() + "/" + fileNameKey + ".spd";
		}
		
		tablet.getDrawData(localFileName);
		return localFileName;
	}
	
	/**
	 * Writes the drawing into the cache directory and returns the bytes getDrawData reports.
	 */
	public byte[] saveAnnotationFile(String annotationFileName) {
		String localFileName = null;
		
		if(AppCommonClass.isSDCardMounted()) {
			localFileName = mContext.getExternalCacheDir() + "/" + 
					annotationFileName + ".spd";
		}
		else {
			localFileName = mContext.getCacheDir() + "/" + annotationFileName + ".spd";
		}
		
		return tablet.getDrawData(localFileName);
	}
	
	/**
	 * Over FTP, writes the drawing to the cache and uploads it into the dated folder under
	 * rootPath, returning the ".spd" name or null; otherwise it only returns the name.
	 */
	public String uploadFtpAnnotation(String annotationFileName, String rootPath, boolean bUseFTPDownload) {
		if(bUseFTPDownload) {
			FtpClientMgr ftpClient = new FtpClientMgr();
			String localPath = null;
			String localFileName = null;
			if(AppCommonClass.isSDCardMounted()) {
				localPath = mContext.getExternalCacheDir() + "/";
				localFileName = mContext.getExternalCacheDir() + "/" + 
						annotationFileName + ".spd";
			}
			else {
				localPath = mContext.getCacheDir() + "/";
				localFileName = mContext.getCacheDir() + "/" + annotationFileName + ".spd";
			}

			tablet.getDrawData(localFileName);

			if(appCommonClass.useRansomwareDllSave)
				appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, localPath, 
						getFtpDirectoryPath(annotationFileName, "/Scan/"), 
						annotationFileName + ".spd");

			if (ftpClient.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
				if (ftpClient.login("FTP_USER", "FTP_PASSWORD")) {
					ftpClient.setConnectMode(1);
					ftpClient.cd(getFtpDirectoryPath(annotationFileName, rootPath));

					if (!ftpClient.put(localPath, annotationFileName + ".spd", FtpClientMgr.BINARY_FILE_TYPE, 1)) {
						Log.d("FtpUpLoad","File UpLoad Failed!!");
						ftpClient.logout();
						ftpClient.disconnect();
						return null;
					} else {
						ftpClient.logout();
						ftpClient.disconnect();
						return annotationFileName + ".spd";
					}
				} else {
					Log.d("FtpDownLoader","FTP Login Failed!!");
					ftpClient.disconnect();
					return null;
				}
			} else {
				Log.d("FtpDownLoader","FTP Connect Failed!!");
				return null;
			}
		} else
			return annotationFileName + ".spd";
	}
	
	private void setPicTreatPlanDetilInfo(InputStream in) 
	{
		try 
		{
			// Only the first row of a true result is used, to extend the patient info text.
			String sValue = ConvertUtilClass.getString(in);
			
			if(sValue == "")
				return;
			
			JSONObject result = new JSONObject(sValue);
			if (result.getBoolean("Result")) 
			{
				JSONArray jsonArray = result.getJSONArray("Table");
				
				if (jsonArray.length() > 0) 
				{
					JSONObject jsonData = jsonArray.getJSONObject(0);
					
					String strCounselor = jsonData.getString("C71Name");
					String strSituation = jsonData.getString("C70Name");
					String strCategoryGubun1 = jsonData.getString("C72Name");
					String strCategoryGubun2 = jsonData.getString("C73Name");
					
					btn_PatientInfo.setText(appCommonClass.currentPatientInfo + "      상담자=" + strCounselor + "    상태=" + strSituation + "    구분1=" + strCategoryGubun1 + "    구분2=" + strCategoryGubun2);
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}	
	
	private void findTreatKindName() {
		
		// An empty kind falls back to "8000" before the label lookup; without a match the button
		// text is left as it is.
		if(strFilterKindNo == null || strFilterKindNo.equals(""))
			strFilterKindNo = "8000";
		
		if(settingDataList != null) {
			for(SettingData data : settingDataList) {
				if(data.getCode().equals(strFilterKindNo)) {
					btn_TreatKind.setText(data.getCodeName());
					break;
				}
			}
		}
	}
	
	private void setChartSettingAndFilterList(InputStream in) {
		
		// The old list is dropped and a new empty one is created before parsing, so a failed
		// response leaves no kinds.
		if (settingDataList != null) {
			if (settingDataList.size() > 0) {
				settingDataList.removeAll(settingDataList);
				settingDataList.clear();
				settingDataList = null;
			}
		}
		
		settingDataList = new ArrayList<SettingData>();
		
		try {
			String sValue = ConvertUtilClass.getString(in);
			
			in.close();

			if(sValue == "")
				return;
			
			JSONObject result = new JSONObject(sValue);
			if (result.getBoolean("Result")) 
			{
				JSONArray jsonArray = result.getJSONArray("Table");
				int length = jsonArray.length();
				
				if (length > 0) 
				{
					for (int i = 0; i < length; i++) 
					{
						JSONObject jsonData = jsonArray.getJSONObject(i);
						SettingData settingData = new SettingData();
						settingData.setCode(jsonData.getString("Code"));
						settingData.setCodeName(jsonData.getString("CodeName"));
						settingData.setGubunUseYn(jsonData.getString("GubunUseYn"));
						// KindColor and ListColor must be integer text; a parse error ends the
						// loop through the catch with the rows added so far.
						settingData.setKindColor(Integer.valueOf(jsonData.getString("KindColor")));
						settingData.setListColor(Integer.valueOf(jsonData.getString("ListColor")));
						settingData.setFilterCk(jsonData.getString("FilterCk"));
						settingData.setDefaultYN(jsonData.getString("DefaultYn"));
						settingData.setUseYN(jsonData.getString("UseYn"));
						settingData.setGubun(jsonData.getString("Gubun"));
						settingData.setDisSeq(jsonData.getString("DisSeq"));
						// Only "M" rows in use are kept, and the one matching the current filter
						// kind labels the button.
						if(settingData.getGubun().equals("M") && settingData.getUseYN().equals("Y")) {
							settingDataList.add(settingData);
							
							if(settingData.getCode().equals(strFilterKindNo))
								btn_TreatKind.setText(settingData.getCodeName());
						}
					}
				}
			}
		} 
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			
		}
	}
	
	@Override
	public void insertAudioRec() {
		// The audio result code is set on the same intent the save methods fill.
		appCommonClass.saveAudioRec();

		setResult(AppCommonClass.RESULT_AUDIO_REC_SAVED, intentRecieved);
	}
	
	
	/*********************************************************************************************** 
	 * Insert Image [ Activity Callback Methods ]
	 ***********************************************************************************************/
	private void callPatientImageGalleryForInputImage(int requestCode) {
		// Opens the patient's images in select mode; the chosen image comes back as a content URI.
		Intent imagevIntent = new Intent(this, ImageViewer.class);
		imagevIntent.putExtra("patientid", patientid);
		imagevIntent.putExtra("ChartId", strChartId);
		imagevIntent.putExtra("PatientName", strPatientName);
		imagevIntent.putExtra("doctorid", appCommonClass.currentDoctorID);
		imagevIntent.putExtra("TreatDoctorId", strTreatDoctorId);
		imagevIntent.putExtra("TreatDoctorName", "");
		imagevIntent.putExtra("AssistId", "");
		imagevIntent.putExtra("AssistName", "");
		imagevIntent.putExtra("Mode", AppCommonClass.kFLAG_IMAGEVIEWER_IMAGE_SELECT);
		startActivityForResult(imagevIntent, requestCode);
	}
	
	private void callGalleryForInputImage(int requestCode) { 
		try 
		{  
			Intent intent = new Intent();  
			intent.setAction(Intent.ACTION_GET_CONTENT);  
			intent.setType("image/*");  
			intent.setClassName("com.cooliris.media","com.cooliris.media.Gallery");  
			startActivityForResult(intent, requestCode);  
		 }  
		 catch (ActivityNotFoundException e) {  
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			 		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			 		startActivityForResult(intent, requestCode);
		 	} else {
			 Intent intent = new Intent();  
			 intent.setAction(Intent.ACTION_GET_CONTENT);  
			 intent.setType("image/*");  
			 startActivityForResult(intent, requestCode);
		 	}
		}
	}
	
	private void callCameraForInputImage(int requestCode) {
		// The camera screen is told it was called for this view and which request code to answer
		// with.
		Intent imagevIntent = new Intent(this, CameraControl.class);
		imagevIntent.putExtra("CallSPenView", "Y");
		imagevIntent.putExtra("RequestCode", requestCode);
		startActivityForResult(imagevIntent, requestCode);
	}
	
	
	@Override
	public void dialogDismiss() {
		// System.gc() is only a hint to the runtime.
		if(qa != null) {
			qa.dismiss();
			qa = null;
			System.gc();
		}
	}
	
	@Override
	public void didSelectedTreatKind(SettingData settingData) {
		
		// The chosen kind becomes the filter kind sent with the next save.
		if(settingData != null)	{
			btn_TreatKind.setText(settingData.getCodeName());
			strFilterKindNo = settingData.getCode();
		}
	}
	
	@Override
	public void didSelectedTxEtcCode(String gubunType, TxEtcCode selectedItem) {
		
		btn_PicGubun.setText(selectedItem.getCodeName());
		
		ArrayList<PicImage> filterList = null;
		
		// An empty code shows the full list; any other code keeps pictures whose group equals the
		// chosen code's name.
		if(selectedItem.getCode().equals("")) {
			
			picImageListRow = new PicImageListRow(mContext, R.layout.ct_picimagerow, picImageList);
			lstView_Pic.setAdapter(picImageListRow);
		}
		else {
			
			filterList = new ArrayList<PicImage>();
			
			for(int i = 0 ; i < picImageList.size() ; i++) {
				if(picImageList.get(i).getPicGubun().equals(selectedItem.getCodeName())) {
					filterList.add(picImageList.get(i));
				}
				
				picImageListRow = new PicImageListRow(mContext, R.layout.ct_picimagerow, filterList);
				lstView_Pic.setAdapter(picImageListRow);
			}
		}
	}
	
	@Override
	public void didSelectedSaveFail(SaveFail saveFail) {
		
		// Restores a stored drawing from its local .spd file and switches to drawing. The path
		// stays in mLocalSAMMFilePath, so SaveThread deletes the file after the next save attempt.
		// As in SPicControl, the file name <time>_<chart>_<name>_<image key>_Pic names the picture
		// it was drawn on: another picture is loaded first, then the drawing goes onto it.
		if(saveFail == null)
			return;
		
		if(saveFail.getFilePath() == null || saveFail.getFilePath().equals(""))
			return;
		
		mLocalSAMMFilePath = saveFail.getFilePath();
		String[] strPaintSaveFailFile = saveFail.getFileName().split("_");
		// Example: file "T_C_N_K2_Pic" while strImageKey is "K1" gives part K2, so SetBitmapThread
		// loads picture K2 and then the drawing; with "K1" the drawing goes straight onto the
		// current background.
		if(strPaintSaveFailFile.length >= 4 && !strImageKey.equals(strPaintSaveFailFile[3]))
			new SetBitmapThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strTreatDoctorId, strPaintSaveFailFile[3], mLocalSAMMFilePath);
		else
			loadAnnotationFile(mLocalSAMMFilePath);
		
		bDrawingMode = true;
		relLayout_PicList.setVisibility(View.GONE);
	}
	
	private void loadAnnotationFile(String filePath) {
		// The full path is passed with an empty file name.
		String inkData = ConvertUtilClass.getStringFromTextFile(filePath, "");
		loadAnnotations(inkData);
	}
	
	public void loadAnnotations(String strInkData) {
		// Same parsing as the field-based version, but it takes the text as a parameter, replaces
		// the object list and draws at once, so it must run on the UI thread.
		if(strInkData == null || strInkData.equals(""))
			return;
		
		try {
			ArrayList<TabletObject> objList = new ArrayList<TabletObject>();
			JSONArray saveData = new JSONArray(strInkData);

			int iLength = saveData.length();
			for(int i = 0; i < iLength; i++)
			{
				JSONObject record = saveData.getJSONObject(i);
				int kind = Integer.valueOf(record.getString("kind"));
				float width = Float.valueOf(record.getString("width"));
				int color = Integer.valueOf(record.getString("color"));
				String strPoints = record.getString("points").replace('"', ' ').replace(" ", "");
				String[] points = strPoints.substring(1, strPoints.length() - 1).split(",");
				float x, y;
				TabletObject tabletObject = new TabletObject(kind);

				tabletObject.setLineColor(color);

				for(int j = 0; j < points.length; j++) {
					x = Float.valueOf(points[j]);
					y = Float.valueOf(points[++j]);

					switch(kind) {
						case 0:
						case 2:
						case 3:
							if(j < 2)
								tabletObject.setStartPos(x, y);
							else
								tabletObject.setEndPos(x, y);
							break;
						case 1:
						case 6:
							tabletObject.setLineWidth(width);
							tabletObject.addFreeLine(x, y);
							break;
						case 5:
							if(j < 2) {
								tabletObject.setStartPos(x, y);
								tabletObject.setTextSize(width);
								tabletObject.setText(record.getString("text"));
							}
							else
								tabletObject.setEndPos(x, y);
							break;
						case 4:
							if(j < 2) {
								tabletObject.setLineWidth(width);
								tabletObject.setStartPos(x, y);
								tabletObject.setImage(record.getString("image"));
							}
							else
								tabletObject.setEndPos(x, y);
							break;
						default:
							break;
					}
				}

				objList.add(tabletObject);									
			}

			tablet.setDrawedObjList(objList);
			tablet.drawSavedObj();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void openTreatSetControl() {
        
        // Lists the sets for kind "8000"; a pick returns through onActivityResult.
        Intent intent = new Intent(mContext, TreatSetControl.class);
        intent.putExtra("KindCode", "8000");
        intent.putExtra("TreatDoctorId", strTreatDoctorId);
        startActivityForResult(intent, AppCommonClass.REQUEST_CODE_INSERT_TREATSET);
    }
	
	private void insertTreatSet() {
        
        // Registers the current drawing as a set: the capture bytes, the annotation file name and
        // the screen size go in a tag "AT" request, and TreatSetHttpThread uploads the annotation
        // over FTP before posting.
        if(tablet.getDrawData() == null)
            return;
        
        String strURL = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams params = new MultipartParams();

        try {
         
        	// The name comes from getTreatSetFileName; the ".spd" extension is added in the
        	// request.
        	String annotationFileName = appCommonClass.getTreatSetFileName() + "_Annotation";
        	
            params.addMultipartContent("request", "TxChartView");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "AT");
            params.addMultipartContent("doctorid", strTreatDoctorId);
            params.addMultipartContent("kind", strKindCode);
           
            params.addMultipartContent("viewerdata", ConvertUtilClass.getByteArray(tablet.getCaptureBitmap(false)));
            params.addMultipartContent("annotationfilename", String.format("%s.spd", annotationFileName));
    		params.addMultipartContent("size", String.format("%s,%s", String.valueOf((int)appCommonClass.kWidthPixels), 
    				String.valueOf((int)appCommonClass.kHeightPixels)));

            new TreatSetHttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
            		REQUEST_CODE_DATA_SAVE_TREATSET, strURL, params, annotationFileName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {}
    }
	
	private void insertTreatSet(InputStream in) {
        try 
        {
            // Shows a confirmation on success only; a false result or a parse error shows nothing.
            String sValue = ConvertUtilClass.getString(in);
            
            in.close();

            if(sValue == "")
                return;
            
            JSONObject result = new JSONObject(sValue);
            if (result.getBoolean("Result")) 
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("상용구 저장");
                alertDialog
                .setMessage("저장 했습니다.")
                .setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }
                        );
                
                alertDialog.show();
            }
        } 
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            
        }
    }
    
    private void didSelectedTreatSet(String annotationFileName, String size) {
		// The download runs in the background and the set is merged over the current drawing
		// afterwards.
		new DownloadTreatSetThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, annotationFileName, size);
    }
	
	
	/*********************************************************************************************** 
	 * @name  Data Save & Load Thread
	 ***********************************************************************************************/
	
	private class SetBitmapThread extends AsyncTask<Object, Void, Boolean> {

		/**
		 * Chooses the background off the UI thread, then builds the screen in loadTabletControl().
		 * Arguments are [treat doctor id, image key, a failed save's drawing to put on it]. The
		 * result is always false and is ignored.
		 */
		String mAtTreatDoctorId = null;
		String mAtImageKey = null;
		String mAtLoadPath = null;
		
		protected Boolean doInBackground(Object... arg0) {

			// The third argument exists only when restoring a failed save onto another picture.
			if(arg0 != null && arg0.length > 0) {
				mAtTreatDoctorId = (String) arg0[0];
				
				if(arg0.length > 1)
					mAtImageKey = (String) arg0[1];

				if(arg0.length > 2)
					mAtLoadPath = (String) arg0[2];
			}

			// A read-only view fetches mFileName from the server cache.
			if(!bEditable) {
				mBackBitmap = getFtpImageBitmap(mFileName, "/Scan/");
			}
			else {
				if(!bImageViewerLoaded || bUpdateMode) {
					// Explicit keys win; otherwise the selected list entry supplies doctor, key,
					// preview flag, a memo when none is set and, for new drawings, the kind.
					if(mAtImageKey != null && !mAtImageKey.equals("")) {
						strTreatDoctorId = mAtTreatDoctorId; 
						strImageKey	= mAtImageKey;
					}
					else {
						// With no list and no key there is no background; onPostExecute still
						// builds the screen.
						if(picImageList == null)
							return false;

						PicImage picImage = picImageList.get(iImagePosition);
						strTreatDoctorId = picImage.getDoctorId();
						strImageKey = picImage.getPicImageKey();
						strPreViewYN = picImage.getPicPreViewYN();
						
						if(strMemo == null || strMemo.equals(""))
							strMemo = picImage.getPicImageName();

						if(!bUpdateMode)
							strFilterKindNo = picImage.getPicTreatKind();
					}
				}


				// Download order: original background name, then the named background, then the
				// picture by key; viewer and capture paths reuse bitmapCapture.
				if(!bImageViewerLoaded && !bImageViewerCaptured) {
					if(!mSpenOriginalFileName.equals(""))
						mBackBitmap = getFtpImageBitmap(mSpenOriginalFileName, "/Scan/");
					else if(!mBackImageName.equals(""))
						mBackBitmap = getFtpImageBitmap(mBackImageName, "/Scan/");
					else
						mBackBitmap = getPicBitmapDown(strTreatDoctorId, strImageKey);
				}
					
				else
					mBackBitmap = bitmapCapture;
			}

			return false;
		}

		/**
		 * Runs on the UI thread; a restored failed save is drawn onto the new background after the
		 * layout.
		 */
		protected void onPostExecute(Boolean result) {
			loadTabletControl();
			if(mAtLoadPath != null) {
				tablet.setCanvasBitmap(mBackBitmap);
				loadAnnotationFile(mAtLoadPath);
			}
		}

	}
	
	private class SwitchBitmapThread extends AsyncTask<Object, Void, Bitmap> {

		int mAtId;
		
		/**
		 * Only records the button id; all work happens in onPostExecute, so this just defers the
		 * switch to a later UI-thread turn.
		 */
		protected Bitmap doInBackground(Object... arg0) {

			if(arg0 != null && arg0.length > 0) {
				mAtId = (Integer) arg0[0];
			}
			
			return null;
		}

		protected void onPostExecute(Bitmap result) {
			switch(mAtId) {
				case R.id.Button_Drawing:
					// Drawing mode shows the tablet and tools and shows the detail button only for
					// a plan picture outside plan and capture modes.
					bDrawingMode = true;
					
					relLayout_PicList.setVisibility(View.GONE);
					linLayout_ControlBar.setVisibility(View.VISIBLE);
					
					tablet.setVisibility(View.VISIBLE);
					
					if(!bTreatPlanMode) 
						btn_TreatKind.setVisibility(View.VISIBLE);
					
					if(picImageList == null)
						btn_TreatPlanDetailInfo.setVisibility(View.GONE);
					else if(picImageList.get(iImagePosition).getPicTreatPlanYN().equals("Y") && 
							!bTreatPlanMode && !bImageViewerCaptured) 
						btn_TreatPlanDetailInfo.setVisibility(View.VISIBLE);			
					else
						btn_TreatPlanDetailInfo.setVisibility(View.GONE);
					
					// The tablet is reset and given the capture when one exists, otherwise the
					// background.
					tablet.recycleView();
					tablet.setTouchable(true);
					
					if(bitmapCapture != null)
						tablet.setCanvasBitmap(bitmapCapture);
					else 
						tablet.setCanvasBitmap(mBackBitmap);
					
					
					// Clicking free line reapplies the stored width and color and highlights that
					// tool.
					imgBtnKind_FreeLine.performClick();
					break;
				
				case R.id.Button_Selecting:
					bDrawingMode = false;
					
					relLayout_PicList.setVisibility(View.VISIBLE);
					btn_TreatKind.setVisibility(View.GONE);
					linLayout_ControlBar.setVisibility(View.GONE);
					
					tablet.setVisibility(View.GONE);
					
					break;
			}
		}

	}
	
	private class ChangeBitmapThread extends AsyncTask<Object, Void, Bitmap> {

		String mAtTreatDoctorId = null;
		String mAtImageKey = null;
		
		protected Bitmap doInBackground(Object... arg0) {

			if(arg0 != null && arg0.length > 0) {
				mAtTreatDoctorId = (String) arg0[0];
				
				if(arg0.length > 1)
					mAtImageKey = (String) arg0[1];
			}
			// Blocking fetch of the clicked picture; the result may be null.
			return getPicBitmapDown(mAtTreatDoctorId, mAtImageKey);
		}

		protected void onPostExecute(Bitmap result) {
			// The view is cleared before the old bitmap is recycled, so it never draws a recycled
			// bitmap.
			imgView_SelectedPic.setImageBitmap(null);
			if(mBackBitmap != null) {
				mBackBitmap.recycle();
				mBackBitmap = null;
			}
			mBackBitmap = result;
			imgView_SelectedPic.setImageBitmap(mBackBitmap);
		}

	}
	
	private class ReloadThread extends AsyncTask<Object, Void, Void> {

		Bitmap mAtBitmap;
		
		protected Void doInBackground(Object... arg0) {

			if(arg0 != null && arg0.length > 0) {
				mAtBitmap = (Bitmap) arg0[0];
			}
			// setPicImageList only queues an HttpThread, so this task finishes quickly and the
			// list arrives later.
			setPicImageList(strDoctorId);
			return null;
		}

		protected void onPostExecute(Void result) {
		}

	}
	
	public class AnnotationThread implements Runnable {

		/**
		 * Shows progress, downloads and parses the annotation on this thread, then asks the
		 * handler to draw it on the UI thread.
		 */
		public void run() {
			
			Message msg = new Message();
			msg.what = 1;
			annotationHandler.sendMessage(msg);
			
			boolean isNullAnnotationName = (mAnnotationFileName == null) ? true : (mAnnotationFileName.equals("")) ? true : false;
			// The download is skipped for a missing name, a new drawing or a stored-file
			// background; loadAnnotations then parses whatever strInkData already holds.
			if(!isNullAnnotationName && bUpdateMode && !bSPenEdit)
				getFtpTextString(mAnnotationFileName, "/Scan/");
			
			loadAnnotations();
			
			msg = new Message();
			msg.what = 2;
			annotationHandler.sendMessage(msg);
		}
		
	}
	
	public class SaveThread implements Runnable {

		public void run() {
			
			Message msg = new Message();
			msg.what = 1;
			saveHandler.sendMessage(msg);
			
			// Update mode posts an update; a throw is caught here so the handler still gets a
			// result.
			if(bUpdateMode)	{
				try {
					updatePaintDatas(strDoctorId, tablet.getDrawData(), tablet.getPICCaptureBitmap(), bitmapCapture, strMasterKey, strImageKey);
				}catch (Exception e) {
					mSaveErrorMessage = e.getMessage();
				}
			}
			else {
				// A new drawing records the device orientation at save time as its own.
				final Configuration orientation = getResources().getConfiguration();
				if(orientation.orientation == Configuration.ORIENTATION_PORTRAIT) {
					iOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				} else if(orientation.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					iOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
			
				insertPaintDatas(strDoctorId, tablet.getDrawData(), tablet.getPICCaptureBitmap(), bitmapCapture);
			}
			
			msg = new Message();
			// Message 2 on success, 3 when any step stored an error.
			if(mSaveErrorMessage == null)
				msg.what = 2;
			else
				msg.what = 3;
			
			// The restored or downloaded annotation file is deleted whether the save worked or
			// not.
			if(mLocalSAMMFilePath != null) {
				File tempFile = new File(mLocalSAMMFilePath);
				tempFile.delete();
			}
			saveHandler.sendMessage(msg);
		}
		
	}
	
	private class HttpThread extends AsyncTask<Object, Void, InputStream> {

		int mAtRequestCode;
		
		/**
		 * Arguments are [request code, URL, params]; the blocking post runs here and the stream
		 * goes to onPostExecute.
		 */
		protected InputStream doInBackground(Object... arg0) {

			if(arg0 != null && arg0.length > 0) {
				mAtRequestCode = (Integer) arg0[0];
			}
			return MultipartPost.executeMultipartPost((MultipartParams) arg0[2], (String) arg0[1]);
		}

		protected void onPostExecute(InputStream in) {

			// A null stream is ignored, so a failed request changes nothing on screen.
			if(in != null)
				switch(mAtRequestCode) {
					case REQUEST_CODE_DATA_PICLIST:
						// The old adapter and list are cleared, the new list is parsed and then
						// the background for the current key is loaded.
						clearList();
						setPicImageList(in);
						loadTabletControl(strTreatDoctorId, strImageKey);
						break;
					case REQUEST_CODE_DATA_CHARTSETTING_INFO:
						setChartSettingAndFilterList(in);
						break;
					case REQUEST_CODE_DATA_PLANDATE:
						setPicTreatPlanDetilInfo(in);
						break;
					default:
						break;
				}
		}

	}
	
	private class DownloadTreatSetThread  extends AsyncTask<Object, Void, String>{

		String mAtannotationFtpName = null;
		String mAtSize = null;
		
		/**
		 * Shows the shared progress dialog while the set downloads.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			
			prsDialog = ProgressDialog.show(mContext, "정보를 불러오는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
		}
		
		protected String doInBackground(Object... arg0) {

			// Arguments are the annotation file name and a "width,height" size.
			if(arg0 != null && arg0.length > 0) {
				mAtannotationFtpName = (String) arg0[0];
				mAtSize = (String) arg0[1];
			}
			
			// Cleared first so a failed download yields "" and addAnnotations returns early.
			strInkData = "";
			getFtpTextString(mAtannotationFtpName, "/Scan/");
			return strInkData;
		}

		protected void onPostExecute(String result) {
			
			// The size is split on ','; e.g. "1280,800" sets original width 1280 and height 800
			// before the objects are added.
			if(mAtSize.split(",").length > 0) {
                tablet.setOriWidth(Integer.valueOf(mAtSize.split(",")[0]));
                tablet.setOriHeight(Integer.valueOf(mAtSize.split(",")[1]));
            }
			
			addAnnotations(result);
			tablet.drawSavedObj();
			
			try {
				prsDialog.cancel();
				prsDialog.dismiss();
				prsDialog = null;
			} catch (Exception e) {
			}
			
			// The downloaded set file is deleted and the path cleared once it is drawn.
			if(mLocalSAMMFilePath != null) {
				File tempFile = new File(mLocalSAMMFilePath);
				tempFile.delete();
			}
			mLocalSAMMFilePath = "";
		}

	}
	
	private class TreatSetHttpThread extends AsyncTask<Object, Void, InputStream>{

		int mAtRequestCode;
		String mAtFileName;
		/**
		 * Arguments are [request code, URL, params, annotation name]; the name must be given,
		 * since the annotation is uploaded over FTP before the post.
		 */
		protected InputStream doInBackground(Object... arg0) {

			if(arg0 != null && arg0.length > 0) {
				mAtRequestCode = (Integer) arg0[0];
				if(arg0.length > 3)
					mAtFileName = (String) arg0[3];
			}
			
			if(!mAtFileName.equals(""))
				uploadFtpAnnotation(mAtFileName, "/Scan/", true);
			
			return MultipartPost.executeMultipartPost((MultipartParams) arg0[2], (String) arg0[1]);
		}

		protected void onPostExecute(InputStream in) {
			if(in != null)
				switch(mAtRequestCode) {
					case REQUEST_CODE_DATA_SAVE_TREATSET:
						insertTreatSet(in);
						break;
					default:
						break;
				}
		}

	}

	
	/*********************************************************************************************** 
	 * @name  PicImageListRow [Adapter & ViewHolderList]
	 ***********************************************************************************************/
	public class PicImageListRow extends ArrayAdapter<PicImage> {
		
		/**
		 * Adapter that shows a picture's name and group and handles row clicks; mItems may be the
		 * full list or a filtered copy.
		 */
		Integer mLayoutResourceId;
		ArrayList<PicImage> mItems;
		LayoutInflater inflater;
		PicImageViewHolder picImageViewHolder;
		InputStream inStream;
		
		public PicImageListRow(Context context, int resource, ArrayList<PicImage> items) {
            super(context, resource, items);
            
            // Also sets the activity's context and application fields from the given context.
            PicControl.this.mContext = context;
            appCommonClass= (AppCommonClass)context.getApplicationContext();
            mLayoutResourceId = resource;
            mItems = items;            
        }
		
		/*********************************************************************************************** 
		 * @name  PicImageViewHolderList Holder Index Number
		 * @brief Pre-img Customized ListAdapter
		 ***********************************************************************************************/
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows get the click listener; recycled rows are highlighted when they show the
			// selected picture and cleared otherwise.
			PicImage picImage = mItems.get(position);
			
			View pImageRowView = convertView;
			
			if (convertView == null) {
				picImageViewHolder = new PicImageViewHolder();
				
				inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				pImageRowView = inflater.inflate(mLayoutResourceId, null);
				
				picImageViewHolder.txtView_Name = (TextView) pImageRowView.findViewById(R.id.TextView_Name);
				picImageViewHolder.txtView_Description = (TextView) pImageRowView.findViewById(R.id.TextView_Description);
				
				pImageRowView.setTag(picImageViewHolder);		
				pImageRowView.setOnClickListener(pic_OnClickListener);
			} else {
				picImageViewHolder = (PicImageViewHolder) pImageRowView.getTag();	
				
				// Compares by image key against picImageList at iImagePosition, so the highlight
				// also works when the adapter holds a filtered copy.
				if (picImageList.get(iImagePosition).getPicImageKey().equals(picImage.getPicImageKey())) {
					pImageRowView.setBackgroundDrawable(null);
					pImageRowView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_selected));
				}
				else {
					pImageRowView.setBackgroundDrawable(null);
				}
			}
			
			picImageViewHolder.setPicImage(picImage);
			picImageViewHolder.txtView_Name.setText(picImage.getPicImageName());
			picImageViewHolder.txtView_Description.setText(picImage.getPicGubun());
			
			return pImageRowView;
		}
		
		/*********************************************************************************************** 
		 * @name  Pre-img Customized ListAdapter Item Click Listener Method
		 ***********************************************************************************************/
		private View.OnClickListener pic_OnClickListener = new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Only visible rows are unhighlighted before the clicked row is marked.
				for (int i = 0; i < lstView_Pic.getChildCount(); i++) {
					lstView_Pic.getChildAt(i).setBackgroundDrawable(null);
				}
				
				v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_selected));
				
				PicImageViewHolder picImageViewHolder = (PicImageViewHolder) v.getTag();
				PicImage picImage	= picImageViewHolder.getPicImage();
				
				// Filtered lists hold the same objects as picImageList, so indexOf finds the
				// full-list position.
				iImagePosition = picImageList.indexOf(picImage);
				
				// Cached bitmaps are dropped from every entry before the new one is marked
				// selected.
				for (PicImage pvi : picImageList) {
					pvi.clearBitmap();
				}
				
				picImage.select(true);
				
				strTreatDoctorId = picImage.getDoctorId();
				strImageKey = picImage.getPicImageKey();
				
				strTreatDoctorId = picImage.getDoctorId();
				strImageKey = picImage.getPicImageKey();
				strPreViewYN = picImage.getPicPreViewYN();
				strMemo = picImage.getPicImageName();
				// The clicked picture's kind becomes the filter kind, and findTreatKindName
				// updates the label.
				strFilterKindNo = picImage.getPicTreatKind();
				if(strMasterKey == null || strMasterKey.equals(""))
                    strMemo = picImage.getPicImageName();
				
				findTreatKindName();
				
				// Loads the clicked picture into the preview in the background.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					new ChangeBitmapThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strTreatDoctorId, strImageKey);
				else 
					new ChangeBitmapThread().execute(strTreatDoctorId, strImageKey);
				
			}
		};	

		
	}
	
	/***********************************************************************************************
	 * @name  PicImageList  ViewHolder
	 * @brief Pre-Img 리스트 홀더클래스
	 ***********************************************************************************************/
	public class PicImageViewHolder {
		
		/**
		 * Row state: the picture the row shows, read back by the click listener through the view
		 * tag.
		 */
		private PicImage picImage;
		
		TextView txtView_Name;
		TextView txtView_Description;
		Button button_Drawing;
		
		public void setPicImage(PicImage img) {
			this.picImage = img;
		}
		
		public PicImage getPicImage() {
			return picImage;
		}
	}
	
	/***********************************************************************************************
	 * @name  PictureList Chart Name ComparatorClass
	 * @brief 이미지 리스트 내 차트명 객체비교등록 클래스
	 ***********************************************************************************************/
	public class ChartNameComparator implements Comparator<PicImage> {
		
		/**
		 * With isAscended false, names sort A to Z; with it true, Z to A.
		 */
		public int compare(PicImage left, PicImage right) {
			if (!isAscended) {
				return left.getPicImageName().compareTo(right.getPicImageName());
			} else {
				return right.getPicImageName().compareTo(left.getPicImageName());
			}
		}
	}
}
