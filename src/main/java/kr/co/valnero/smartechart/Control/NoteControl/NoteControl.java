/*
 * Runs the screen where a patient chart note is written or edited: a text memo, pen strokes on a
 * canvas over an optional background image, selected teeth and an optional audio recording.
 * onCreate reads the patient, chart and note keys from the launch intent and sets up the views. In
 * update mode it starts AnnotationThread, which downloads the earlier background image and pen
 * data by FTP or HTTP and reports through annotationHandler messages 1 (show progress), 2 (apply)
 * and 3 (warn). The save buttons run DataSaveThread, which captures the canvas, calls the bitmap
 * overloads of insertNote or updateNote to upload files and post a multipart request, and copies
 * the returned row into intentRecieved as the activity result. A phrase list from the server fills
 * the ListView, and tapping a row appends it to the memo; saved pen drawings (treat sets) can be
 * uploaded, or picked in TreatSetControl and merged into the canvas.
 */
package kr.co.valnero.smartechart.Control.NoteControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import kr.co.valnero.smartechart.Common.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Ftp.FtpClientMgr;
import kr.co.valnero.smartechart.Common.Recorder.AudioRecorder;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.Pen.PenDrawingView;
import kr.co.valnero.smartechart.Control.Pen.TreatSetOnClickEventListener;
import kr.co.valnero.smartechart.Control.STabletControl.Tools.SPenSDKUtils;
import kr.co.valnero.smartechart.Control.TeethControl.TeethControl;
import kr.co.valnero.smartechart.Control.TreatSetControl.TreatSetControl;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.TxDataBaseMethodsInterface;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both data interfaces; the four-argument insertNote and updateNote overloads are the
 * text-only interface calls, while the five-argument ones with a Bitmap are what DataSaveThread
 * uses.
 */
public class NoteControl extends Activity implements TxDataBaseMethodsInterface.NoteInterface, TxDataBaseMethodsInterface.AudioRecInterface {
	/**
	 * Tooth picker whose getSelectedTeethStatus string is sent as the "teeth" field on every save;
	 * onCreate gives it the patient id after the views are loaded.
	 */
	TeethControl teethControl;

    /**
     * Public intent extra key; this class itself never reads it.
     */
    public static final String EXTRA_VIEW_FILE_PATH = "ExtraViewFilePath";
    /**
     * Request code passed as the first AsyncTask argument so HttpThread.onPostExecute can route
     * the response to setNoteList(InputStream).
     */
    private final int REQUEST_CODE_DATA_NOTELIST = 101;
    /**
     * Request code TreatSetHttpThread checks before handing a response to
     * insertTreatSet(InputStream).
     */
    private final int REQUEST_CODE_DATA_SAVE_TREATSET = 102;
    /**
     * Appended after each phrase picked from the list, so every tapped phrase ends on its own line
     * in the memo.
     */
    public final static String NEW_LINE = "\r\n";

	/**
	 * Passed to teethControl.setTouchable in loadTabletControl; this class never assigns it.
	 */
	boolean bEditable = true;
	
	/**
	 * Bound in initialize; the listeners are attached in onCreate, so initialize must run first.
	 */
	Button btn_Close, btn_Save, btn_Rec, btn_Tablet, btn_PatientInfo, btn_Text ,btn_SaveContinue;
	ImageView imgView_Tablet;
	TextView txtView_Title, txtView_RecTime;
	EditText edtText_Contents;
	ListView lstView_Message;
	private LinearLayout mMemoContainer;

	/**
	 * The launch intent, which also serves as the result intent: insertNote and updateNote write
	 * the server's returned row into it before setResult.
	 */
	Intent intentRecieved;
	Context mContext;
	AppCommonClass appCommonClass;
	NoteListRow noteListRow;
	private ProgressDialog prsDialog, prsSaveDialog;
	/**
	 * isExistDataLoaded turns true once message 2 has been handled; isSaveClose mirrors the last
	 * save result; mBolUseBackgroudLine is sent as "Y" or "N" in the usebackgroudline field.
	 */
	boolean isExistDataLoaded = false, isExistSavedData = false, isSaveClose = false, mBolVisibleTeeth = false, mBolUseBackgroudLine = false;
	/**
	 * Values copied from intent extras in onCreate and sent back in the save requests; mMemoData
	 * is the editor text with one trailing newline stripped when a save button is pressed.
	 */
	String patientid, strChartId, strMasterKey, strKindCode, strTooth, strNoteData, strPatientName, strDetailKey, strTreatDoctorId, strAssistId, mMemoData;
	/**
	 * Text content of the last downloaded .spd file; set to "" before each download so that an
	 * unchanged "" means nothing was read.
	 */
	private String strInkData;
	
	private byte[] baPreData;
	
	/**
	 * From the "Update" extra; selects updateNote over insertNote and the U tags over the A tags,
	 * stops the input-mode buttons from storing a preference, and is cleared after a
	 * save-and-continue so the next save creates a new note.
	 */
	boolean bUpdateMode;
	
	/**
	 * True only while onCreate runs; set to false as its last step.
	 */
	boolean mIsOnCreate = true;
	private String mSaveErrorMessage = null;
	
	/**
	 * Display height in pixels; 1280 or less gives a 500-pixel canvas and memo container, anything
	 * taller gives 800.
	 */
	private int mHeight = 0; 
	
	/**
	 * Name of the .spd pen data file of an existing note; non-empty makes update mode open with
	 * the canvas instead of the text editor.
	 */
	private String mAnnotationFileName;
	/**
	 * Background image name from the intent; uploadFtpImage overwrites it with a fresh timestamped
	 * name on each call.
	 */
	private String mFileName;
	/**
	 * Source marker from the intent: "C" (also used when the extra is missing or empty), "S", or
	 * any other value, which opens the note read-only.
	 */
	private String mMobileYN = ""; 
	
	/**
	 * Local path of the last .spd file downloaded; deleted after a successful save or after a
	 * treat set has been merged.
	 */
	private String mLocalSAMMFilePath = null;
	/**
	 * Set by the save-and-continue button; DataSaveThread.onPostExecute reads it to reset the form
	 * instead of finishing.
	 */
	private boolean mSaveContinue = false;
	
    /**
     * Set when MobileYN is "S".
     */
    private boolean bSPenEdit=false;
	
	/** Annotation */
    private PenDrawingView mSPenDrawingView;

    /**
     * Created on the main thread in onCreate, so handleMessage runs there even when
     * AnnotationThread posts from its worker thread.
     */
    private Handler annotationHandler;
    /**
     * Worker that runs AnnotationThread; only started in update mode.
     */
    private Thread annotationThread;
    private Bitmap m_bitmapBackground;
    String mSpenOriginalFileName = "";
    String mOriginalFileName = "";
    /**
     * Background bitmap decoded on the worker thread and given to the pen view when message 2
     * arrives.
     */
    private Bitmap mBackImage;
    /**
     * Preferences file named after the pen view class; it keeps the last chosen input mode under
     * AppCommonClass.PREFERENCES_INPUT_MODE.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * String height read from the "OriHeight" extra; DataSaveThread parses it with Integer.valueOf
     * to crop the capture when an original image name is set.
     */
    private String mOriHeight = "0";
 	private String mOriWidth = "0";
 	
 	// 1000: 태블릿 입력, 1001: 텍스트 입력
    private int mInputMode = AppCommonClass.kInputModeTablet;
    
	/**
	 * Read from the "FilterKindNo" extra in onCreate; the save requests send the kind code as
	 * filterkindno instead.
	 */
	private String strFilterKindNo;
	/**
	 * If set, the close button deletes the file at this path before finishing.
	 */
	private String mSAMMFilePath;

	/**
	 * Order matters: initialize binds the views, the intent is read, the canvas is set up, then
	 * the handler is created before loadTabletControl because that call may start
	 * AnnotationThread, which posts to the handler at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_notecontrol);
		mContext = this;
		
		appCommonClass = (AppCommonClass) getApplicationContext();

		initialize();
		
		intentRecieved = getIntent();
		
		// Title is the kind name followed by "입력"; a missing KindName extra shows "null" through
		// string concatenation.
		txtView_Title.setText(intentRecieved.getStringExtra("KindName") + " " + "입력");
		bUpdateMode = intentRecieved.getBooleanExtra("Update", false);

		patientid = intentRecieved.getStringExtra("Patientid");
		strChartId = intentRecieved.getStringExtra("ChartId");
		strPatientName = intentRecieved.getStringExtra("PatientName");
		strMasterKey = intentRecieved.getStringExtra("MasterKey");
		strDetailKey = intentRecieved.getStringExtra("DetailKey");
		strKindCode = intentRecieved.getStringExtra("KindCode");
		strTooth = intentRecieved.getStringExtra("Tooth");
		strNoteData = intentRecieved.getStringExtra("MedicalName");
		strTreatDoctorId = intentRecieved.getStringExtra("TreatDoctorId");
		strAssistId = intentRecieved.getStringExtra("AssistId");
		mMemoData = "";

		Log.e("에러났어","11111111111111111111");
		
		btn_Close.setOnClickListener(onClickEvent_Close);
		btn_Save.setOnClickListener(onClickEvent_Save);
		btn_SaveContinue.setOnClickListener(onClickEvent_SaveContinue);
		btn_Rec.setOnClickListener(recCompleteClickListener);
		btn_Text.setOnClickListener(onClickEvent_Text);
		btn_Tablet.setOnClickListener(onClickEvent_Tablet);

		strFilterKindNo = intentRecieved.getStringExtra("FilterKindNo");

		mAnnotationFileName = intentRecieved.getStringExtra("AnnotationFileName");
		mFileName = intentRecieved.getStringExtra("ImageFtpName");
		mMobileYN = intentRecieved.getStringExtra("MobileYN");
		mOriginalFileName = intentRecieved.getStringExtra("OriginalFileName");
		mOriWidth = intentRecieved.getStringExtra("OriWidth");
		mOriHeight = intentRecieved.getStringExtra("OriHeight");
		
		// Normalising a missing or empty value to "C" lets the later mMobileYN.equals calls run
		// without a null check.
		if(mMobileYN == null || mMobileYN.equals(""))
			mMobileYN = "C";
		// Example: MobileYN "S" with ImageFtpName "a.jpg" and no OriginalFileName gives
		// mSpenOriginalFileName "a.jpg"; an OriginalFileName "o.jpg" would replace it. A non-empty
		// value makes saves crop the capture to OriHeight and send originalftpname.
		if(mMobileYN.equals("S")){
			bSPenEdit = true;
			mSpenOriginalFileName = mFileName;
		}
		if(mOriginalFileName!=null && !mOriginalFileName.equals("")){
			mSpenOriginalFileName = mOriginalFileName;
		}
		
		initalizeSCanvas();
		
		// Message 1 shows the loading dialog; 2 applies the background, then for "C" replays the
		// saved strokes and allows touch, for "S" allows touch only, and for any other value locks
		// the canvas and hides the save button; 3 closes the dialog and warns that loading failed.
		annotationHandler = new Handler(){
            @Override
            public void handleMessage(Message msg){
            	if(msg.what == 1){
            		prsDialog = ProgressDialog.show(mContext, "정보를 불러오는 중입니다.","시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
            	}else if(msg.what == 2){
	            	if(mBackImage!=null){
	    				mSPenDrawingView.setTabletCanvasBitmap(mBackImage);
	    			}
	            	if(mMobileYN.equals("C")){
	            		loadSavedTablet();
	            		mSPenDrawingView.setTouchable(true);
	            	}else if(mMobileYN.equals("S")){
	            		mSPenDrawingView.setTouchable(true);
	            	}else{
	            		mSPenDrawingView.setTouchable(false);
	            		btn_Save.setVisibility(View.GONE);
	            		mSPenDrawingView.setEnableDrawing(false);
	            	}
            		// The try also covers the case where prsDialog is already null, so a missing
            		// dialog cannot stop isExistDataLoaded from being set.
            		try { prsDialog.cancel(); prsDialog.dismiss(); prsDialog = null; } catch(Exception e){}
					isExistDataLoaded = true;
            	}
            	else if(msg.what == 3){
            		try { prsDialog.cancel(); prsDialog.dismiss(); prsDialog = null; } catch(Exception e){}
            		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            		builder.setTitle("경고");
            		builder.setMessage("파일을 불러오는데 실패했습니다. 다시 시도해주세요.");
            		
            		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	dialog.dismiss();
                        }
            		});

    				builder.show();
            	}
            	
            	super.handleMessage(msg);
            }
        };
		
		// loadTabletControl reads only the teeth, kind code and note text; the byte and ink
		// arguments are not used there.
		loadTabletControl(strTooth, baPreData, strInkData, strKindCode, strNoteData);
		// The recorder lives on the application object so a recording can continue across
		// activities; it is created here only if none exists yet.
		if(appCommonClass.audioRecorder == null)
			appCommonClass.audioRecorder = new AudioRecorder(mContext);
		checkAudioRecState();
		
		// loadTabletControl has already chosen whether the editor is visible, so the keyboard is
		// opened only for text mode and kept hidden otherwise.
		if(edtText_Contents.getVisibility() == View.VISIBLE){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.showSoftInput(edtText_Contents, InputMethodManager.SHOW_IMPLICIT);
		}else{
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		
		if(appCommonClass.currentPatientInfo != null)
			btn_PatientInfo.setText(appCommonClass.currentPatientInfo);
		
		teethControl.setPatientId(patientid);
		
		mIsOnCreate = false;
	}
	
	@Override
	public void onWindowFocusChanged(boolean bFocus) {
		super.onWindowFocusChanged(bFocus);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // openTreatSetControl uses this request code.
        if(requestCode == AppCommonClass.REQUEST_CODE_INSERT_TREATSET) {
            // data is null when the picker closes without a result; otherwise its annotation file
            // name and "W,H" size start the treat set download.
            if (data != null) {
            	didSelectedTreatSet(data.getStringExtra("AnnotationFileName"), data.getStringExtra("Size"));
            }
        }
    }

    /**
     * Back asks for confirmation through SPenSDKUtils instead of finishing at once, so unsaved
     * strokes are not lost by accident.
     */
    @Override
    public void onBackPressed() {
		SPenSDKUtils.alertActivityFinish(this, "저장하지 않고 닫으시겠습니까?");
	}

	/**
	 * Puts the pen view in tablet mode with teeth and image-add controls hidden, free-line drawing
	 * selected, and its treat set button wired to onClickListener_TreatSetBtn.
	 */
	private void initalizeSCanvas() {

        mSPenDrawingView = (PenDrawingView)findViewById(R.id.PenDrawingView);
        mSPenDrawingView.setTabletMode(true);
        mSPenDrawingView.setVisibleTeethControl(false);
        mSPenDrawingView.setVisibleAddImage(false);
        
        mSPenDrawingView.setOnTreatSetButtonTouchEvent(onClickListener_TreatSetBtn);
        mSPenDrawingView.setDrawKindButton(PenDrawingView.kMenuFreeLine);
    }
		
	/**
	 * Binds every view, measures the display height that later sizing uses, and loads the saved
	 * input mode, which defaults to tablet.
	 */
	private void initialize(){
    	teethControl = (TeethControl)findViewById(R.id.teethControl);

		btn_Close = (Button) findViewById(R.id.Button_Close);
		btn_Save = (Button) findViewById(R.id.Button_Save);
		btn_SaveContinue = (Button)findViewById(R.id.Button_SaveContinue);
		btn_Rec = (Button) findViewById(R.id.Button_Rec);
		txtView_Title = (TextView) findViewById(R.id.TextView_Title);
		txtView_RecTime = (TextView) findViewById(R.id.TextView_RecTime);
		edtText_Contents = (EditText) findViewById(R.id.EditText_Contents);
		lstView_Message = (ListView) findViewById(R.id.ListView_Message);
		btn_Text = (Button)findViewById(R.id.Button_Text);
		btn_Tablet = (Button)findViewById(R.id.Button_Tablet);
		btn_Text.setTextColor(Color.WHITE);
		btn_Tablet.setTextColor(Color.WHITE);
		btn_PatientInfo = (Button)findViewById(R.id.Button_PatientInfo);

		imgView_Tablet = (ImageView)findViewById(R.id.canvas_default_background);
		mMemoContainer = (LinearLayout)findViewById(R.id.LinearLayout_MemoParent);
		
		// getDefaultDisplay().getHeight() gives the display height in pixels; only the 1280
		// threshold is applied to it.
		mHeight = getWindowManager().getDefaultDisplay().getHeight();
		this.pref = this.mContext.getSharedPreferences("kr.co.valnero.smartechart.Control.Pen.PenDrawingView", Context.MODE_PRIVATE);
		this.mInputMode = pref.getInt(AppCommonClass.PREFERENCES_INPUT_MODE, AppCommonClass.kInputModeTablet);
    }
	
    /**
     * Switches to text input; for a new note it stores memo mode so the next new note also opens
     * as text. Update mode leaves the preference alone.
     */
    private View.OnClickListener onClickEvent_Text = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!bUpdateMode){
				mInputMode = AppCommonClass.kInputModeMemo;
	    		editor = pref.edit();
	    		editor.putInt(AppCommonClass.PREFERENCES_INPUT_MODE, mInputMode);
	    		editor.commit();
			}
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			
			// If the editor is hidden it is shown and the container shrinks to 200 pixels when
			// nothing has been drawn; if already visible only the keyboard is dismissed.
			if(edtText_Contents.getVisibility() == View.GONE){
				edtText_Contents.setVisibility(View.VISIBLE);
				edtText_Contents.requestFocus();
				setmMemoContainerHeight();
				
		        imm.showSoftInput(edtText_Contents, InputMethodManager.SHOW_IMPLICIT);
			}
			else
				imm.hideSoftInputFromWindow(edtText_Contents.getWindowToken(), 0);
		}
    };
    
    /**
     * Switches to pen input: stores tablet mode for new notes, hides keyboard and editor, and
     * gives the container the full canvas height. Text already typed stays in the hidden editor
     * and is still saved.
     */
    private View.OnClickListener onClickEvent_Tablet = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!bUpdateMode){
				mInputMode = AppCommonClass.kInputModeTablet;
	    		editor = pref.edit();
	    		editor.putInt(AppCommonClass.PREFERENCES_INPUT_MODE, mInputMode);
	    		editor.commit();
			}
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtText_Contents.getWindowToken(), 0);
			
			if(mHeight<=1280){
				mMemoContainer.getLayoutParams().height = 500;
			}else{
				mMemoContainer.getLayoutParams().height = 800;
			}
			edtText_Contents.setVisibility(View.GONE);
		}
    };

	/**
	 * Finishes without setting a result, so the caller gets the default cancelled result unless an
	 * earlier save-and-continue set RESULT_OK.
	 */
	private View.OnClickListener onClickEvent_Close = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mSAMMFilePath != null && mSAMMFilePath!=""){
				File mTempFile = new File(mSAMMFilePath);
				mTempFile.delete();
			}
			finish();
		}
	};
	
	private View.OnClickListener onClickEvent_Save = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// "저장" always closes after a save, even when an earlier "저장후계속" was refused.
			mSaveContinue = false;
			// Nothing is saved when both the text is empty and the canvas holds no objects; the
			// user gets a warning instead.
			if(edtText_Contents.getText().length() < 1 && mSPenDrawingView.getObjectCount() == 0){
				AlertDialog.Builder builder = new AlertDialog.Builder(NoteControl.this);
		        builder.setTitle("경고");
		        builder.setMessage("노트 내용을 입력하세요.");
		        
		        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	dialog.dismiss();
		            }
		        });

		        builder.show();
			}else{
				// Removes one trailing "\n" only: "abc\n\n" becomes "abc\n", and "abc" is
				// unchanged. The length check avoids substring on an empty string.
				mMemoData = edtText_Contents.getText().toString();
				if(edtText_Contents.getText().length() >= 1) {
					if (mMemoData.substring(mMemoData.length() - 1, mMemoData.length()).equals("\n")) {
						mMemoData = mMemoData.substring(0, (mMemoData.length() - 1));
					}
				}
			
				// On Honeycomb and later the task goes to the thread pool so it does not wait
				// behind other AsyncTasks on the serial executor.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					new DataSaveThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}else{
					new DataSaveThread().execute();
				}
			}		
		}
	};
	
	/**
	 * Same checks and trimming as the save button, but with mSaveContinue set so a successful save
	 * clears the form and keeps the screen open.
	 */
	private View.OnClickListener onClickEvent_SaveContinue = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mSaveContinue = true;
			if(edtText_Contents.getText().length() < 1 && mSPenDrawingView.getObjectCount() == 0){
				AlertDialog.Builder builder = new AlertDialog.Builder(NoteControl.this);
		        builder.setTitle("경고");
		        builder.setMessage("노트 내용을 입력하세요.");
		        
		        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	dialog.dismiss();
		            }
		        });

		        builder.show();
			}else{
				mMemoData = edtText_Contents.getText().toString();
						if(edtText_Contents.getText().length() >= 1) {
							if (mMemoData.substring(mMemoData.length() - 1, mMemoData.length()).equals("\n")) {
								mMemoData = mMemoData.substring(0, (mMemoData.length() - 1));
							}
						}
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					new DataSaveThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}else{
					new DataSaveThread().execute();
				}
			}		
		}
	};
    
	/**
	 * Fills teeth and note text, requests the phrase list, sizes the canvas and chooses which
	 * input is visible, then starts the background load for an existing note.
	 */
	public void loadTabletControl(String teeth, byte[] baPreData, String strInkData, String strKindCode, String strNote){
		teethControl.setSelectedTeeth(teeth);
		teethControl.setTouchable(bEditable);

		edtText_Contents.setText(strNote);
		setNoteList(strKindCode);
		// The canvas is as wide as the device and 500 or 800 pixels tall, matching the container
		// heights below.
		mSPenDrawingView.setDeviceMaxWidth((int) appCommonClass.kWidthPixels);
		if(mHeight<=1280){
			mSPenDrawingView.setDeviceMaxHeight(500);
		}else{
			mSPenDrawingView.setDeviceMaxHeight(800);
		}
		// New notes follow the stored input mode; in memo mode the container is 200 pixels,
		// leaving space for the keyboard.
		if(!bUpdateMode) {
			if(mInputMode == AppCommonClass.kInputModeTablet){
				edtText_Contents.setVisibility(View.GONE);
				if(mHeight<=1280){
					mMemoContainer.getLayoutParams().height = 500;
				}else{
					mMemoContainer.getLayoutParams().height = 800;
				}
			}else{
				mMemoContainer.getLayoutParams().height = 200;
				edtText_Contents.setVisibility(View.VISIBLE);
			}
		}else{
			if(mHeight<=1280){
				mMemoContainer.getLayoutParams().height = 500;
			}else{
				mMemoContainer.getLayoutParams().height = 800;
			}
			if(mAnnotationFileName!=null && !mAnnotationFileName.equals("")){
				edtText_Contents.setVisibility(View.GONE);
			}else{
				edtText_Contents.setVisibility(View.VISIBLE);
				edtText_Contents.requestFocus();
			}
		}
		
		// Only update mode loads existing content; a new note needs no download.
		if(bUpdateMode && !isExistSavedData) {
			if(annotationThread != null)
				annotationThread.isInterrupted();
			annotationThread = new Thread(new AnnotationThread()); 
			annotationThread.start();
		}					
    }
	/**
	 * Runs on a worker thread because the FTP, HTTP and Glide calls block; UI work goes through
	 * annotationHandler. Message 1 is sent first so the dialog shows before the download starts,
	 * and exactly one of 2 or 3 ends each run.
	 */
	public class AnnotationThread  implements Runnable{
		@Override
		public void run() {
			Message message = new Message();
            message.what = 1;
            annotationHandler.sendMessage(message);
			// "C" notes load the optional original image, then the pen data; missing pen data is a
			// failure, while a missing background is not.
			if(mAnnotationFileName!=null && !mAnnotationFileName.equals("") && mMobileYN.equals("C") && bUpdateMode){
				if(!mSpenOriginalFileName.equals("")){
					mBackImage = getFtpPCImage(mSpenOriginalFileName, "/Scan/");
				}
				strInkData = "";
				getFtpSAMMFile (mAnnotationFileName, "/Scan/");
				// strInkData was set to the "" literal just above, so if no download assigns it
				// this check sees that same literal and reports failure.
				if(strInkData == ""){
					Message message1 = new Message();
		            message1.what = 3;
		            annotationHandler.sendMessage(message1);
		            return;
				}else{
					// Strokes are parsed on the worker thread; message 2 later calls drawSavedObj
					// on the main thread to show them.
					mSPenDrawingView.loadAnnotations(strInkData);
				}
			}else if(!mMobileYN.equals("C") && mFileName!=null && !mFileName.equals("")){
				mBackImage = getFtpPCImage(mFileName, "/Scan/");
				if(mBackImage == null){
					Message message1 = new Message();
		            message1.what = 3;
		            annotationHandler.sendMessage(message1);
		            return;
				}
			}
			Message message1 = new Message();
            message1.what = 2;
            annotationHandler.sendMessage(message1);
		}
	}
	/**
	 * Replays the strokes already parsed by loadAnnotations; called from message 2 for "C" notes
	 * only.
	 */
	private void loadSavedTablet(){
		mSPenDrawingView.drawSavedObj();
    }

	//서버에서 SAMM파일 받아오기
	private void getFtpSAMMFile (String strFileName, String strDirPath)	{
		if (strFileName == null || strFileName.equals("")) {
			return;
		}

		// External cache when the SD card is mounted, internal cache otherwise; the remote tree is
		// mirrored under it.
		String strLocalSaveDir = (AppCommonClass.isSDCardMounted() ? mContext.getExternalCacheDir() : mContext.getCacheDir()).getAbsolutePath();

		String localDir = strLocalSaveDir +strDirPath + strFileName.substring(0, 4) + "/" + strFileName.substring(4,6) + "/" + strFileName.substring( 6, 8 ) + "/";
		String remoteDir = strDirPath + strFileName.substring(0, 4) + "/" + strFileName.substring(4,6) + "/" + strFileName.substring( 6, 8 ) + "/";

		// The extension is added after the directories are derived, so it never affects them.
		if(!strFileName.contains(".")){
			strFileName += ".spd";
		}
		// Rejects any name whose canonical path lands outside the cache dir, for example one
		// containing "../"; strInkData then stays as it was.
		if(!isInsideDir(strLocalSaveDir, localDir, strFileName)){
			Log.w("FtpDownLoader", "Invalid file name: " + strFileName);
			return;
		}
		if(appCommonClass.useFTPImageDownload){
			FtpClientMgr fc = new FtpClientMgr();
			FTPFile[] ftpFiles;
			File mSaveFile = new File(localDir + strFileName);
			
			// ftp로 다운로드
			if(fc.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {

				if(fc.login("YOUR_FTP_USER", "YOUR_FTP_PASSWORD")){
					fc.setConnectMode(1);
					fc.cd(remoteDir);
					ftpFiles = fc.list();
					
					// With no listing the method returns before reading, leaving strInkData as it
					// was.
					if(ftpFiles == null)
						return;
					// Downloads only when the remote size differs from the cached file's size; a
					// missing local file has length 0, so a cached file of equal size is reused as
					// is.
					for (FTPFile file:ftpFiles) {
						if(file.getName().equals(strFileName)){
							if(file.getSize()!=mSaveFile.length()){
								if(!fc.get(localDir, strFileName, FtpClientMgr.BINARY_FILE_TYPE)){
									Log.d("FtpDownLoader", "File DownLoad Failed!!");
								}else {
									Log.d("FtpDownLoader", "File DownLoad Success!!");
								}
							}else{
								Log.d("FtpDownLoader", "File is DownLoaded!!");
							}
						}
					}
					// Reads whatever is now in the local file; mLocalSAMMFilePath records it so a
					// later save or merge can delete it.
					strInkData = ConvertUtilClass.getStringFromTextFile(localDir, strFileName);
					mLocalSAMMFilePath = localDir + strFileName;
					fc.logout();
					fc.disconnect();
				}else{
					Log.d("FtpDownLoader", "FTP Login Failed!!");
					fc.disconnect();
				}
			}else{
				Log.d("FtpDownLoader", "FTP Connect Failed!!");
			}
		}else{
			//http통신으로 다운로드
			String TheREQUEST = "http" + "://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
			
			AndroidHttpClient client = null;
			String HTTP_HOST = TheREQUEST;
			String  aURL = HTTP_HOST+remoteDir;
			if(strFileName.contains( " " ))
			{
				strFileName = strFileName.replace( " ", "%20" );
			}
			aURL+=strFileName;
			
			client = AndroidHttpClient.newInstance("Android");
			HttpGet getRequest = new HttpGet(aURL);
			try {
				HttpResponse response = client.execute(getRequest);
				final int statusCode = response.getStatusLine().getStatusCode();
				// Any status other than 200 ends the download with strInkData unchanged.
				if (statusCode != HttpStatus.SC_OK) {
					Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + aURL);
					return; 
				}

				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream inputStream = null;
		            try {
		                inputStream = entity.getContent();
		            	String tmp = "/";
		            	// Rebuilds localDir one path segment at a time and creates each missing
		            	// level, because mkdir creates only one directory.
		            	String[] Str = localDir.split("/");
		            	for(String S : Str){
		            		tmp +=S+"/";
		                	File mDir = new File(tmp);
		                	if(!mDir.isDirectory())
		        				mDir.mkdir();
		            	}
		                File mTempFile = new File(localDir,strFileName);
		                
		                FileOutputStream fos = new FileOutputStream(mTempFile);
		                int read = 0;
		                byte[] bufer = new byte[1024]; 
		             
		                // Copies the body in 1024-byte chunks until read returns 0 or less.
		                while ((read = inputStream.read(bufer)) > 0) {
		                    fos.write(bufer, 0, read);
		                }
		                
		                // The file is read back as text before the stream is closed; the caller
		                // only checks strInkData.
		                strInkData = ConvertUtilClass.getStringFromTextFile(localDir, strFileName);
		                mLocalSAMMFilePath = localDir + strFileName;
		                fos.close();
		                inputStream.close(); 
		                
		            } catch (Throwable e) {
		                // 파일 저장 중 오류는 무시하고 정리만 한다
		            }
	                // Closing here also covers a failure in the copy, after which the inner try
	                // left the stream open.
	                if (inputStream != null) {
	                    inputStream.close();
	                }
	                entity.consumeContent();
				}
			} catch (IOException e) {
				getRequest.abort();
				Log.w("download", "I/O error while retrieving bitmap from " + aURL, e);
			}catch (IllegalStateException e) {
	            getRequest.abort();
	            Log.w("download", "Incorrect URL: " + aURL);
	        }catch (Exception e) {
	            getRequest.abort();
	            Log.w("download", "Error while retrieving bitmap from " + aURL, e);
	        }  finally {
	            // The client is closed whatever the outcome.
	            if ((client instanceof AndroidHttpClient)) {
	                client.close();
	            }
	        }
		}
	}
	
	/**
	 * Compares canonical paths so "." and ".." are resolved first; appending the separator stops a
	 * sibling such as "/cacheX" from matching base "/cache". Example: base "/c", target
	 * "/c/Scan/a.spd" gives true, "/c/../d/a.spd" gives false. An IOException counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String dir, String fileName) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(dir, fileName).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	// C 등 (PC용) 촬영한  이미지 받아오기	
	private Bitmap getFtpPCImage(String strFileName, String strDirPath){
		
		if (strFileName == null || strFileName.equals("")) {
			return null;
		}
		
		String strLocalSaveDir = AppCommonClass.isSDCardMounted() ? mContext.getExternalCacheDir().getAbsolutePath() : mContext.getCacheDir().getAbsolutePath();
		String remoteDir = strDirPath + strFileName.substring(0, 4) + "/" + strFileName.substring(4,6) + "/" + strFileName.substring( 6, 8 ) + "/";
		String localDir = strLocalSaveDir+strDirPath + strFileName.substring(0, 4) + "/" + strFileName.substring(4,6) + "/" + strFileName.substring( 6, 8 ) + "/";
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		
		if(!strFileName.contains(".")){
			strFileName += ".jpg";
		}
		if(appCommonClass.useFTPImageDownload){
			FtpClientMgr fc = new FtpClientMgr();
			FTPFile[] ftpFiles;
			// The FTP path checks that the local target stays inside the cache before anything is
			// written.
			if(!isInsideDir(strLocalSaveDir, localDir, strFileName)){
				Log.w("FtpDownLoader", "Invalid file name: " + strFileName);
				return null;
			}
			File mSaveFile = new File(localDir + strFileName);
			
			Bitmap bitmap = null;
			
			if(fc.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
				if(fc.login("YOUR_FTP_USER", "YOUR_FTP_PASSWORD")){
					fc.setConnectMode(1);
					fc.cd(remoteDir);
					ftpFiles = fc.list();
					
					if(ftpFiles == null)
						return null;
					for (FTPFile file:ftpFiles) {
						if(file.getName().equals(strFileName)){
							// Same size comparison as for pen data: a cached file of equal size is
							// decoded without downloading.
							if(file.getSize()!=mSaveFile.length()){
								if(!fc.get(localDir, strFileName, FtpClientMgr.BINARY_FILE_TYPE)){
									Log.d("FtpDownLoader", "File DownLoad Failed!!");
								}else {
									Log.d("FtpDownLoader", "File DownLoad Success!!");
								}
							}else{
								Log.d("FtpDownLoader", "File is DownLoaded!!");
							}
						}
					}

					try{
						// inSampleSize 2 halves width and height (a quarter of the pixels); after
						// an OutOfMemoryError it retries at 4, and a second failure returns null.
						options.inSampleSize = 2;
						bitmap = BitmapFactory.decodeFile(localDir+strFileName, options);
						Log.d("FtpDownLoader", "Return Bitmap OK !!");
					}catch(OutOfMemoryError e){
						Log.d("FtpDownLoader", "Out of Memory !!");
						try{
							options.inSampleSize = 4;
							bitmap = BitmapFactory.decodeFile(localDir+strFileName, options);
							Log.d("FtpDownLoader", "Return Bitmap OK !!");
						}catch(OutOfMemoryError ee){
							return null;
						}
					}

					fc.logout();
					fc.disconnect();
					
					return bitmap;
				}else{
					Log.d("FtpDownLoader", "FTP Login Failed!!");
					fc.disconnect();
				}
			}else{
				Log.d("FtpDownLoader", "FTP Connect Failed!!");
			}
		}else{
			String TheREQUEST = "";
			// For "S" and "C" the image comes from the same /ImageData tree; Glide's get blocks
			// until the bitmap is ready, so this must run off the main thread as AnnotationThread
			// does.
			if(mMobileYN.equals("S")|| mMobileYN.equals("C")){
				TheREQUEST = "http" + "://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
				
				String HTTP_HOST = TheREQUEST;
				if(strFileName.contains( " " ))
				{
					strFileName = strFileName.replace( " ", "%20" );
				}
				String aURL = HTTP_HOST + remoteDir + strFileName;
				
				try {
					return Glide.with(mContext)
							.load(aURL)
							.asBitmap()
							.into(-1,-1)
							.get();
				} catch (ExecutionException e) { return null; } catch (InterruptedException e) { return null; }
			}else{
				// Other sources are served by RequestPage.aspx with request TxChartView, binary
				// type and tag Q2, keyed by master key, mobileyn and kind code.
				TheREQUEST = appCommonClass.getRealURL("RequestPage.aspx") + "?request=TxChartView&requesttype=binary&tag=Q2&masterkey="+strMasterKey+"&mobileyn="+mMobileYN+"&kind="+strKindCode;
				try {
					return Glide.with(mContext)
							.load(TheREQUEST)
							.asBitmap()
							.into(-1,-1)
							.get();
				} catch (ExecutionException e) { return null; } catch (InterruptedException e) { return null; }
			}
		}
		return null;
	}
    
	/**
	 * The memo container takes the full canvas height when strokes exist, so they stay visible;
	 * with an empty canvas it shrinks to 200 pixels.
	 */
	private void setmMemoContainerHeight()
	{		
		if(mSPenDrawingView.getObjectCount() >0){
			if(mHeight<=1280){
				mMemoContainer.getLayoutParams().height = 500;
			}else{
				mMemoContainer.getLayoutParams().height = 800;
			}
		}else{
			mMemoContainer.getLayoutParams().height = 200;
        }
	}
	
	/**
	 * Shows the record controls only when audio recording is enabled; while recording, the button
	 * shows the stop image and the time view is handed to the recorder.
	 */
	private void checkAudioRecState() {
		if(appCommonClass.isUseAudioRec) {
			btn_Rec.setVisibility(View.VISIBLE);
			txtView_RecTime.setVisibility(View.VISIBLE);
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
		}else{
			btn_Rec.setVisibility(View.GONE);
			txtView_RecTime.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing if a recording is already running; otherwise makes sure the shared recorder
	 * exists and starts it.
	 */
	private void startAudioRecorder() {
		if (!appCommonClass.isRecording()) {
			if(appCommonClass.audioRecorder == null)
				appCommonClass.audioRecorder = new AudioRecorder(mContext);
			appCommonClass.audioRecorder.StartRec();
			txtView_RecTime.setText("녹음중");
		}
	}

	/**
	 * Posts a TxChartView request with tag Q3, the doctor id and the kind code; HttpThread returns
	 * the stream on the main thread and routes it to setNoteList(InputStream) by its request code.
	 */
	private void setNoteList(String strKindCode){
		String TheREQUEST = appCommonClass.getRealURL("RequestPage.aspx");
        
        MultipartParams p = new MultipartParams();
		try { 
			p.addMultipartContent("request","TxChartView"); 		
			p.addMultipartContent("requesttype","json");
			p.addMultipartContent("tag","Q3");
			p.addMultipartContent("userid",appCommonClass.currentDoctorID);
			p.addMultipartContent("kind", strKindCode);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_NOTELIST, TheREQUEST, p);	
			}else{
				new HttpThread().execute(REQUEST_CODE_DATA_NOTELIST, TheREQUEST, p);	
			}
		} catch (UnsupportedEncodingException e) { 
			e.printStackTrace(); 
		}
	}
	
	/**
	 * Expects {"Result":true,"Table":[{"TxName":...}]}; each TxName becomes a row. An empty table
	 * clears the list, a false Result leaves the current adapter, and parse errors are only
	 * printed.
	 */
	private void setNoteList(InputStream inputStream)    {
        ArrayList<String> msgItems = new ArrayList<String>();

        try {
        	String strJSON = ConvertUtilClass.getString(inputStream);
			if(strJSON == "")
				return;
			
        	JSONObject ob =new JSONObject(strJSON);
			
			if(ob.getBoolean("Result")) {
				JSONArray jArray = ob.getJSONArray("Table");
				
	            int count=jArray.length();
	            if(count > 0){
	        		for(int i=0;i<count;i++) {
						JSONObject jsonObj	= jArray.getJSONObject(i);
						String 	TxName			= jsonObj.getString("TxName"); 				//진료명
				        
						msgItems.add(TxName);
					} 
	        		noteListRow = new NoteListRow(mContext, R.layout.ct_notecontrolrow, msgItems);
	        		lstView_Message.setAdapter(noteListRow);
	            }else{
	            	lstView_Message.setAdapter(null);
	            }
	            
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Saves a new note from the worker thread. With a bitmap it first gets image, thumbnail and
	 * annotation names (uploading each by FTP in FTP mode) and gives up on any null. It then posts
	 * the note, recycles the bitmap and copies the returned row into intentRecieved. On a server
	 * refusal it shows the server message on the UI thread and sets RESULT_ERROR.
	 */
	public boolean insertNote(String kind, String teeth, String Memo, Bitmap bitmap) {

        boolean IsOk = false;
        String annotationFileName = "";
        String thumbnailFileName = "";
        String imageFtpName = "";
        
        try {
	        //파일명, Bitmap, 종류
        		if(bitmap != null){
	        		// Each call builds its own name from the current time, so the image, thumbnail
	        		// and annotation names are generated separately.
	        		imageFtpName = uploadFtpImage("", bitmap, appCommonClass.useFTPImageDownload);
	        		if(imageFtpName == null){
	        			return false;
	        		}
	        		thumbnailFileName = uploadFtpImage("_Thumbnail", bitmap, appCommonClass.useFTPImageDownload);
	            	if(thumbnailFileName == null){
	        			return false;
	        		}
	            	annotationFileName = uploadFtpAnnotation(getImageFileName()+"_Annotation", "/Scan/", appCommonClass.useFTPImageDownload);
	            	if(annotationFileName == null){
	        			return false;
	        		}
        		}
            	
            	MultipartParams p = new MultipartParams();
            	String TheREQUEST = appCommonClass.getRealURL("RequestPage.aspx");
            	
        		p.addMultipartContent("request","TxChartViewInsertNote");
        		p.addMultipartContent("requesttype","json");
        		// A1 when the files went by FTP or there is no image; A10 when the image and pen
        		// bytes travel inside this request.
        		if(appCommonClass.useFTPImageDownload || bitmap == null){
        			p.addMultipartContent("tag","A1");	
        		}else{
        			p.addMultipartContent("tag","A10");
        		}
        		
        		if(bitmap != null){
        			// savegubun is fixed to "C" for new notes that carry an image.
        			p.addMultipartContent("savegubun","C");
        			p.addMultipartContent("filterkindno", kind);
        			p.addMultipartContent("imageftpname", imageFtpName);
        			p.addMultipartContent("thumbnailfilename", thumbnailFileName);
        			p.addMultipartContent("annotationfilename", annotationFileName);
        			// Without FTP the server gets the bitmap bytes twice (predata and viewerdata)
        			// and the pen data bytes from saveAnnotationFile.
        			if(!appCommonClass.useFTPImageDownload){
        				p.addMultipartContent("predata", ConvertUtilClass.getByteArray(bitmap));
        				p.addMultipartContent("viewerdata", ConvertUtilClass.getByteArray(bitmap));
        				p.addMultipartContent("annData", saveAnnotationFile(annotationFileName));
        			}
        			// thumbnailsize is "width,height" of the captured bitmap, for example
        			// "1280,800".
        			p.addMultipartContent("thumbnailsize", bitmap.getWidth() + "," + bitmap.getHeight());
        		}
        		
        		p.addMultipartContent("teethvisible","Y");
        		p.addMultipartContent("usebackgroudline",mBolUseBackgroudLine?"Y":"N");
        		p.addMultipartContent( "teeth", teeth );
        		p.addMultipartContent("patientid",patientid);
        		p.addMultipartContent("userid",appCommonClass.currentDoctorID);
        		p.addMultipartContent("doctorid",strTreatDoctorId);
        		p.addMultipartContent("kind", kind);
        		p.addMultipartContent( "memo", Memo );
        		p.addMultipartContent("assistid",strAssistId);
        		
        		// originalftpname is sent only when the note was built on an original image.
        		if(!mSpenOriginalFileName.equals("")){
        			p.addMultipartContent("originalftpname",mSpenOriginalFileName);
        		}
        		
        		InputStream inputStream = MultipartPost.executeMultipartPost(p, TheREQUEST);
				// The bitmap is recycled once the request is sent; callers must not use it
				// afterwards.
				if(bitmap !=null){
					bitmap.recycle();
				}
        		String strJSON = ConvertUtilClass.getString(inputStream);
    			
    			if(strJSON == "")
    				return false;
    			
    			JSONObject jsonObject            = new JSONObject(strJSON);
        		
        		IsOk = jsonObject.getBoolean("Result");
        		if(IsOk) {
    				// Only the first row of Table is read; every listed field must exist or
    				// getString throws and the save returns false.
    				JSONObject jsonObj	= jsonObject.getJSONArray("Table").getJSONObject(0);
    				intentRecieved.putExtra("MDate", jsonObj.getString("MDate")); // 0 진료일자 
    				intentRecieved.putExtra("KindName", jsonObj.getString("KindName")); // 0 종류명 
    				intentRecieved.putExtra("RealKindName", jsonObj.getString("RealKindName")); // 0 종류상세명 
    				intentRecieved.putExtra("KindNo", jsonObj.getString("KindNo")); // 0 종류번호 
    				intentRecieved.putExtra("Tooth", jsonObj.getString("Tooth"));//치아번호
    				intentRecieved.putExtra("MedicalName", jsonObj.getString("MedicalName")); // 0 진료명
    				intentRecieved.putExtra("MedicalNo", jsonObj.getString("MedicalNo")); // 0 진료번호
    				intentRecieved.putExtra("Doctor", jsonObj.getString("Doctor")); // 0 담당의 
    				intentRecieved.putExtra("DoctorNo", jsonObj.getString("DoctorNo")); // 0 담당의번호 
    				intentRecieved.putExtra("Price", jsonObj.getString("Price")); // 0 가격 
    				intentRecieved.putExtra("OrdNo", jsonObj.getString("OrdNo")); // 0 오더번호 
    				intentRecieved.putExtra("ImageKey", jsonObj.getString("ImageKey")); // 0 이미지 키
    				intentRecieved.putExtra("EtcMemos", jsonObj.getString("EtcMemos")); // 0 기타메모
    				intentRecieved.putExtra("TxSelectNos", jsonObj.getString("TxSelectNos")); // 0 진료선택(수가번호)
    				intentRecieved.putExtra("TxSelectNames", jsonObj.getString("TxSelectNames")); // 0 진료선택(수가명칭)
    				intentRecieved.putExtra("TxCount", jsonObj.getString("TxCount")); // 0 진료횟수
    				intentRecieved.putExtra("MasterKey", jsonObj.getString("MasterKey")); // 0 마스터키
    				intentRecieved.putExtra("XRayYN", jsonObj.getString("XRayYN")); // 0 엑스레이여부
    				intentRecieved.putExtra("ImportantYN", jsonObj.getString("ImportantYN")); // 0 중요여부
    				intentRecieved.putExtra("LastShow", jsonObj.getString("LastShow")); // 0 최종여부
    				intentRecieved.putExtra("DetailKey", jsonObj.getString("DetailKey")); // 0 디테일 키
    				intentRecieved.putExtra("Height", jsonObj.getString("Height")); // 0 Height
    				intentRecieved.putExtra("ImgYN", jsonObj.getString("ImgYN")); // 0 이미지YN
    				intentRecieved.putExtra("MobileYN", jsonObj.getString("MobileYN"));
    				intentRecieved.putExtra("ImageFtpName", jsonObj.getString("ImageFtpName")); 			
    			}else{
    				AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		        builder.setTitle("경고");
    		        builder.setMessage(jsonObject.getString("Message"));
    		        
    		        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
    		            public void onClick(DialogInterface dialog, int which) {
    		            	dialog.dismiss();
    		            }
    		        });

    		        // This runs on DataSaveThread's worker thread, so the dialog must be shown
    		        // through runOnUiThread.
    		        runOnUiThread(builder::show);
    		        setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
    		        return false;
    			}

        		
        } catch (UnsupportedEncodingException e) {
	    	e.printStackTrace();
	    	return false;
        } catch(Exception e){
    		e.printStackTrace();
    		return false;
    	}

        return true;
    }

	/**
	 * Same flow as the bitmap insertNote but sends tag U1 or U10, the master key of the note being
	 * changed, and savegubun from mMobileYN.
	 */
	public boolean updateNote(String kind, String teeth,String Memo, String masterKey, Bitmap bitmap) {

        boolean IsOk = false;
        String imageFtpName = "";
        String annotationFileName = "";
        String thumbnailFileName = "";
        
        try {
            	if(bitmap != null){
            		imageFtpName = uploadFtpImage("", bitmap, appCommonClass.useFTPImageDownload);
	        		if(imageFtpName == null){
	        			return false;
	        		}
	        		thumbnailFileName = uploadFtpImage("_Thumbnail", bitmap, appCommonClass.useFTPImageDownload);
	            	if(thumbnailFileName == null){
	        			return false;
	        		}
	            	annotationFileName = uploadFtpAnnotation(getImageFileName()+"_Annotation", "/Scan/", appCommonClass.useFTPImageDownload);
	            	if(annotationFileName == null){
	        			return false;
	        		}
            	}
            	
            	MultipartParams p = new MultipartParams();
            	String TheREQUEST = appCommonClass.getRealURL("RequestPage.aspx");
            	
        		p.addMultipartContent("request","TxChartViewInsertNote");
        		p.addMultipartContent("requesttype","json");
        		if(appCommonClass.useFTPImageDownload || bitmap == null){
        			p.addMultipartContent("tag","U1");
        		}else{
        			p.addMultipartContent("tag","U10");
        		}
        		
        		if(bitmap != null){
        			// Saving an image makes the note a "C" note, so savegubun below becomes "C"
        			// whatever the note's earlier source was.
        			mMobileYN= "C";
        			p.addMultipartContent("filterkindno", kind);
        			p.addMultipartContent("imageftpname", imageFtpName);
        			p.addMultipartContent("thumbnailfilename", thumbnailFileName);
        			p.addMultipartContent("annotationfilename", annotationFileName);
        			if(!appCommonClass.useFTPImageDownload){
        				p.addMultipartContent("predata", ConvertUtilClass.getByteArray(bitmap));
        				p.addMultipartContent("viewerdata", ConvertUtilClass.getByteArray(bitmap));
        				p.addMultipartContent("annData", saveAnnotationFile(annotationFileName)); // SAMM파일 생성됨
        			}
        			p.addMultipartContent("thumbnailsize", bitmap.getWidth() + "," + bitmap.getHeight());
        		}
        		p.addMultipartContent("savegubun",mMobileYN);
        		p.addMultipartContent("teethvisible","Y");
        		p.addMultipartContent("usebackgroudline",mBolUseBackgroudLine?"Y":"N");
        		p.addMultipartContent( "teeth", teeth );
        		p.addMultipartContent("patientid",patientid);
        		p.addMultipartContent("userid",appCommonClass.currentDoctorID);
        		p.addMultipartContent("doctorid",strTreatDoctorId);
        		p.addMultipartContent("kind", kind);
        		p.addMultipartContent( "memo", Memo );
        		p.addMultipartContent("masterkey",masterKey);
        		p.addMultipartContent("assistid",strAssistId);
        		
        		if(!mSpenOriginalFileName.equals("")){
        			p.addMultipartContent("originalftpname",mSpenOriginalFileName);
        		}
        		InputStream inputStream = MultipartPost.executeMultipartPost(p, TheREQUEST);
        		if(bitmap != null){
        			bitmap.recycle();
        		}
        		String strJSON = ConvertUtilClass.getString(inputStream);
    			
    			if(strJSON == "")
    				return false;
    			
    			JSONObject jsonObject            = new JSONObject(strJSON);
        		
        		IsOk = jsonObject.getBoolean("Result");
        		if(IsOk) {
    				JSONObject jsonObj	= jsonObject.getJSONArray("Table").getJSONObject(0);
    				intentRecieved.putExtra("MDate", jsonObj.getString("MDate")); // 0 진료일자 
    				intentRecieved.putExtra("KindName", jsonObj.getString("KindName")); // 0 종류명 
    				intentRecieved.putExtra("RealKindName", jsonObj.getString("RealKindName")); // 0 종류상세명 
    				intentRecieved.putExtra("KindNo", jsonObj.getString("KindNo")); // 0 종류번호 
    				intentRecieved.putExtra("Tooth", jsonObj.getString("Tooth"));//치아번호
    				intentRecieved.putExtra("MedicalName", jsonObj.getString("MedicalName")); // 0 진료명
    				intentRecieved.putExtra("MedicalNo", jsonObj.getString("MedicalNo")); // 0 진료번호
    				intentRecieved.putExtra("Doctor", jsonObj.getString("Doctor")); // 0 담당의 
    				intentRecieved.putExtra("DoctorNo", jsonObj.getString("DoctorNo")); // 0 담당의번호 
    				intentRecieved.putExtra("Price", jsonObj.getString("Price")); // 0 가격 
    				intentRecieved.putExtra("OrdNo", jsonObj.getString("OrdNo")); // 0 오더번호 
    				intentRecieved.putExtra("ImageKey", jsonObj.getString("ImageKey")); // 0 이미지 키
    				intentRecieved.putExtra("EtcMemos", jsonObj.getString("EtcMemos")); // 0 기타메모
    				intentRecieved.putExtra("TxSelectNos", jsonObj.getString("TxSelectNos")); // 0 진료선택(수가번호)
    				intentRecieved.putExtra("TxSelectNames", jsonObj.getString("TxSelectNames")); // 0 진료선택(수가명칭)
    				intentRecieved.putExtra("TxCount", jsonObj.getString("TxCount")); // 0 진료횟수
    				intentRecieved.putExtra("MasterKey", jsonObj.getString("MasterKey")); // 0 마스터키
    				intentRecieved.putExtra("XRayYN", jsonObj.getString("XRayYN")); // 0 엑스레이여부
    				intentRecieved.putExtra("ImportantYN", jsonObj.getString("ImportantYN")); // 0 중요여부
    				intentRecieved.putExtra("LastShow", jsonObj.getString("LastShow")); // 0 최종여부
    				intentRecieved.putExtra("DetailKey", jsonObj.getString("DetailKey")); // 0 디테일 키
    				intentRecieved.putExtra("Height", jsonObj.getString("Height")); // 0 Height
    				intentRecieved.putExtra("ImgYN", jsonObj.getString("ImgYN")); // 0 이미지YN
    				intentRecieved.putExtra("MobileYN", jsonObj.getString("MobileYN"));
    				intentRecieved.putExtra("ImageFtpName", jsonObj.getString("ImageFtpName")); 			
    			}else{
    				AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		        builder.setTitle("경고");
    		        builder.setMessage(jsonObject.getString("Message"));
    		        
    		        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
    		            public void onClick(DialogInterface dialog, int which) {
    		            	dialog.dismiss();
    		            }
    		        });

    		        runOnUiThread(builder::show);
    		        setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
    		        return false;
    			}

        		
        } catch (UnsupportedEncodingException e) {
	    	e.printStackTrace();
	    	return false;
        } catch(Exception e){
    		e.printStackTrace();
    		return false;
    	}

        return true;
    }

	/**
	 * Builds cache dir + "/" + name + ".spd" and returns the bytes that the pen view's getDrawData
	 * gives for that path.
	 */
	public byte[] saveAnnotationFile (String strFileName) {
        String strLocalSaveDir ="";
        
        if(AppCommonClass.isSDCardMounted()){
        	strLocalSaveDir = strLocalSaveDir+mContext.getExternalCacheDir();
    	}
    	else {
    		strLocalSaveDir = strLocalSaveDir+mContext.getCacheDir();
    	}
    	strLocalSaveDir = strLocalSaveDir+"/"+strFileName+ ".spd";

        return (mSPenDrawingView.getDrawData(strLocalSaveDir));
 	}

	/**
	 * Text-only interface insert: tag A1 with teeth, memo and ids, no image fields; the reply is
	 * handled like the bitmap overload.
	 */
	@Override
	public boolean insertNote(String kind, String teeth, String memo) {
		
		boolean IsOk = false;
		
		try {
        	MultipartParams p = new MultipartParams();
        	String TheREQUEST = appCommonClass.getRealURL("RequestPage.aspx");
        	
			p.addMultipartContent("request","TxChartViewInsertNote");
			p.addMultipartContent("requesttype","json");
        	p.addMultipartContent("tag","A1");
    		p.addMultipartContent( "teeth", teeth );
    		p.addMultipartContent("patientid",patientid);
    		p.addMultipartContent("userid",appCommonClass.currentDoctorID);
    		p.addMultipartContent("doctorid",strTreatDoctorId);
    		p.addMultipartContent("kind", kind);
    		p.addMultipartContent( "memo", memo );
    		p.addMultipartContent("assistid",strAssistId);

    		
    		InputStream inputStream = MultipartPost.executeMultipartPost(p, TheREQUEST);
    		String strJSON = ConvertUtilClass.getString(inputStream);
    		
    		if(strJSON == "")
    			return false;
    			
			JSONObject jsonObject            = new JSONObject(strJSON);
    		
    		IsOk = jsonObject.getBoolean("Result");
    		if(IsOk) {
				JSONObject jsonObj	= jsonObject.getJSONArray("Table").getJSONObject(0);
				intentRecieved.putExtra("MDate", jsonObj.getString("MDate")); // 0 진료일자 
				intentRecieved.putExtra("KindName", jsonObj.getString("KindName")); // 0 종류명 
				intentRecieved.putExtra("RealKindName", jsonObj.getString("RealKindName")); // 0 종류상세명 
				intentRecieved.putExtra("KindNo", jsonObj.getString("KindNo")); // 0 종류번호 
				intentRecieved.putExtra("Tooth", jsonObj.getString("Tooth"));//치아번호
				intentRecieved.putExtra("MedicalName", jsonObj.getString("MedicalName")); // 0 진료명
				intentRecieved.putExtra("MedicalNo", jsonObj.getString("MedicalNo")); // 0 진료번호
				intentRecieved.putExtra("Doctor", jsonObj.getString("Doctor")); // 0 담당의 
				intentRecieved.putExtra("DoctorNo", jsonObj.getString("DoctorNo")); // 0 담당의번호 
				intentRecieved.putExtra("Price", jsonObj.getString("Price")); // 0 가격 
				intentRecieved.putExtra("OrdNo", jsonObj.getString("OrdNo")); // 0 오더번호 
				intentRecieved.putExtra("ImageKey", jsonObj.getString("ImageKey")); // 0 이미지 키
				intentRecieved.putExtra("EtcMemos", jsonObj.getString("EtcMemos")); // 0 기타메모
				intentRecieved.putExtra("TxSelectNos", jsonObj.getString("TxSelectNos")); // 0 진료선택(수가번호)
				intentRecieved.putExtra("TxSelectNames", jsonObj.getString("TxSelectNames")); // 0 진료선택(수가명칭)
				intentRecieved.putExtra("TxCount", jsonObj.getString("TxCount")); // 0 진료횟수
				intentRecieved.putExtra("MasterKey", jsonObj.getString("MasterKey")); // 0 마스터키
				intentRecieved.putExtra("XRayYN", jsonObj.getString("XRayYN")); // 0 엑스레이여부
				intentRecieved.putExtra("ImportantYN", jsonObj.getString("ImportantYN")); // 0 중요여부
				intentRecieved.putExtra("LastShow", jsonObj.getString("LastShow")); // 0 최종여부
				intentRecieved.putExtra("DetailKey", jsonObj.getString("DetailKey")); // 0 디테일 키
				intentRecieved.putExtra("Height", jsonObj.getString("Height")); // 0 Height
				intentRecieved.putExtra("ImgYN", jsonObj.getString("ImgYN")); // 0 이미지YN
				intentRecieved.putExtra("MobileYN",jsonObj.getString("MobileYN"));
				intentRecieved.putExtra("ImageFtpName", jsonObj.getString("ImageFtpName")); 			
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle("경고");
		        builder.setMessage(jsonObject.getString("Message"));
		        
		        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	dialog.dismiss();
		            }
		        });

		        runOnUiThread(builder::show);
		        setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
		        return false;
			}

    		
    } catch (UnsupportedEncodingException e) {
    	e.printStackTrace();
    	return false;
    } catch(Exception e){
		e.printStackTrace();
		return false;
	}
		
		return true;
	}

	/**
	 * Text-only interface update: tag U1 with the master key; no image or savegubun fields are
	 * sent.
	 */
	@Override
	public boolean updateNote(String kind, String teeth, String Memo, String masterKey) {
		boolean IsOk = false;
		
		try {
        	MultipartParams p = new MultipartParams();
        	String TheREQUEST = appCommonClass.getRealURL("RequestPage.aspx");
        	
			p.addMultipartContent("request","TxChartViewInsertNote");
			p.addMultipartContent("requesttype","json");
        	p.addMultipartContent("tag","U1");
    		p.addMultipartContent( "teeth", teeth );
    		p.addMultipartContent("patientid",patientid);
    		p.addMultipartContent("userid",appCommonClass.currentDoctorID);
    		p.addMultipartContent("doctorid",strTreatDoctorId);
    		p.addMultipartContent("kind", kind);
    		p.addMultipartContent( "memo", Memo );
    		p.addMultipartContent("masterkey",masterKey);
    		p.addMultipartContent("assistid",strAssistId);
    		
    		InputStream inputStream = MultipartPost.executeMultipartPost(p, TheREQUEST);
    		String strJSON = ConvertUtilClass.getString(inputStream);
    		
    		if(strJSON == "")
    			return false;
    			
			JSONObject jsonObject            = new JSONObject(strJSON);
    		
    		IsOk = jsonObject.getBoolean("Result");
    		if(IsOk) {
				JSONObject jsonObj	= jsonObject.getJSONArray("Table").getJSONObject(0);
				intentRecieved.putExtra("MDate", jsonObj.getString("MDate")); // 0 진료일자 
				intentRecieved.putExtra("KindName", jsonObj.getString("KindName")); // 0 종류명 
				intentRecieved.putExtra("RealKindName", jsonObj.getString("RealKindName")); // 0 종류상세명 
				intentRecieved.putExtra("KindNo", jsonObj.getString("KindNo")); // 0 종류번호 
				intentRecieved.putExtra("Tooth", jsonObj.getString("Tooth"));//치아번호
				intentRecieved.putExtra("MedicalName", jsonObj.getString("MedicalName")); // 0 진료명
				intentRecieved.putExtra("MedicalNo", jsonObj.getString("MedicalNo")); // 0 진료번호
				intentRecieved.putExtra("Doctor", jsonObj.getString("Doctor")); // 0 담당의 
				intentRecieved.putExtra("DoctorNo", jsonObj.getString("DoctorNo")); // 0 담당의번호 
				intentRecieved.putExtra("Price", jsonObj.getString("Price")); // 0 가격 
				intentRecieved.putExtra("OrdNo", jsonObj.getString("OrdNo")); // 0 오더번호 
				intentRecieved.putExtra("ImageKey", jsonObj.getString("ImageKey")); // 0 이미지 키
				intentRecieved.putExtra("EtcMemos", jsonObj.getString("EtcMemos")); // 0 기타메모
				intentRecieved.putExtra("TxSelectNos", jsonObj.getString("TxSelectNos")); // 0 진료선택(수가번호)
				intentRecieved.putExtra("TxSelectNames", jsonObj.getString("TxSelectNames")); // 0 진료선택(수가명칭)
				intentRecieved.putExtra("TxCount", jsonObj.getString("TxCount")); // 0 진료횟수
				intentRecieved.putExtra("MasterKey", jsonObj.getString("MasterKey")); // 0 마스터키
				intentRecieved.putExtra("XRayYN", jsonObj.getString("XRayYN")); // 0 엑스레이여부
				intentRecieved.putExtra("ImportantYN", jsonObj.getString("ImportantYN")); // 0 중요여부
				intentRecieved.putExtra("LastShow", jsonObj.getString("LastShow")); // 0 최종여부
				intentRecieved.putExtra("DetailKey", jsonObj.getString("DetailKey")); // 0 디테일 키
				intentRecieved.putExtra("Height", jsonObj.getString("Height")); // 0 Height
				intentRecieved.putExtra("ImgYN", jsonObj.getString("ImgYN")); // 0 이미지YN
				intentRecieved.putExtra("MobileYN",jsonObj.getString("MobileYN"));
				intentRecieved.putExtra("ImageFtpName", jsonObj.getString("ImageFtpName")); 			
    		}else{
    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle("경고");
		        builder.setMessage(jsonObject.getString("Message"));
		        
		        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	dialog.dismiss();
		            }
		        });

		        runOnUiThread(builder::show);
		        setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
		        return false;
    		}
    } catch (UnsupportedEncodingException e) {
    	e.printStackTrace();
    	return false;
    } catch(Exception e){
		e.printStackTrace();
		return false;
	}
		
		return true;
	}

	/**
	 * isFtpDownload is the FTP setting. When it is false no file is written and only a fresh name is
	 * returned, because the bytes go in the multipart body instead. A null bitmap is replaced by a
	 * capture of the pen view.
	 */
	public String uploadFtpImage(String nameAppendix, Bitmap bitmap, boolean isFtpDownload){

        
        if(isFtpDownload){
            FtpClientMgr fcm;
            
            fcm = new FtpClientMgr();
            
            if(nameAppendix == null){
            	nameAppendix = "";
            }
            
            if(bitmap == null){
            	bitmap = mSPenDrawingView.getCaptureBitmap(false);
            }
            
            // Replaces mFileName with a new timestamped name, so the image and thumbnail calls get
            // different base names.
            mFileName = getImageFileName();
                   
            String strLocalSaveDir = null;
            String strLocalFile = null;
            
            if(AppCommonClass.isSDCardMounted()){
            	strLocalSaveDir = mContext.getExternalCacheDir()+"/";
            	strLocalFile = mContext.getExternalCacheDir()+"/"+mFileName + nameAppendix + ".jpg";
        	}
        	else {
        		strLocalSaveDir = mContext.getCacheDir()+"/";
        		strLocalFile = mContext.getCacheDir()+"/"+mFileName + nameAppendix + ".jpg";
            }
        	
            FileOutputStream outStream;
        	try {
        	    outStream = new FileOutputStream(strLocalFile);
        	    // The bitmap is compressed as PNG under a .jpg name; for PNG the quality value 100
        	    // is ignored.
        	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        	    
        	} 
        	catch (FileNotFoundException e) {
        	    e.printStackTrace();
        	    Log.d("Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving");
        	    return null;
        	}
        	
			// When useRansomwareDllSave is set the file is also passed to
			// uploadFileFtpRansomwareDll with the same dated directory.
			if (appCommonClass.useRansomwareDllSave) {
				appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, strLocalSaveDir, getFtpDirectoryPath(mFileName, "/Scan/"), mFileName + nameAppendix + ".jpg");
			}
        	
        	if(fcm.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
                if(fcm.login("YOUR_FTP_USER", "YOUR_FTP_PASSWORD")){
                    fcm.setConnectMode(1);
                    fcm.cd(getFtpDirectoryPath(mFileName, "/Scan/"));
                    // The remote directory comes from the first eight characters of the new name,
                    // matching the layout the download methods expect.
                    if(!fcm.put(strLocalSaveDir, mFileName + nameAppendix + ".jpg", FtpClientMgr.BINARY_FILE_TYPE, 1)){
                        Log.d("FtpUpLoad", "File UpLoad Failed!!");
                        fcm.logout();
                        fcm.disconnect();
                        return null;    				
                    }

                    fcm.logout();
                    fcm.disconnect();
                    // Returns only the file name; callers send it as imageftpname or
                    // thumbnailfilename.
                    return mFileName+nameAppendix+".jpg";
                }else{
                    // A login failure falls out of the branch to the final return null.
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    fcm.disconnect();
                }
            }else{
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                return null;
            }
        } 
        else{   
            if(nameAppendix == null){
            	nameAppendix = "";
            }
            
            mFileName = getImageFileName();
            return mFileName + nameAppendix + ".jpg";

        }
        
        return null;
    }
	
	/**
	 * Writes the pen data to the cache and uploads it by FTP when isFtpDownload is set. Otherwise it
	 * only returns the name with ".spd". A login failure falls through to null.
	 */
	public String uploadFtpAnnotation(String strFileName, String remotePath, boolean isFtpDownload){

        String strLocalSaveDir =null;
        String strLocalFile =null;

        if(isFtpDownload){
            
            
            if(AppCommonClass.isSDCardMounted()){
            	strLocalSaveDir = mContext.getExternalCacheDir()+"/";
            	strLocalFile = mContext.getExternalCacheDir()+"/"+strFileName + ".spd";
        	}
        	else {
        		strLocalSaveDir = mContext.getCacheDir()+"/";
        		strLocalFile = mContext.getCacheDir()+"/"+strFileName + ".spd";
            }
        	// getDrawData writes the pen data to strLocalFile so the put below finds it in
        	// strLocalSaveDir.
        	mSPenDrawingView.getDrawData(strLocalFile);

    		if(appCommonClass.useRansomwareDllSave) {
    			appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, strLocalSaveDir, getFtpDirectoryPath(strFileName, "/Scan/"), strFileName + ".spd");
    		}
        	
            FtpClientMgr fcm = new FtpClientMgr();
            
            if(fcm.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
                if(fcm.login("YOUR_FTP_USER", "YOUR_FTP_PASSWORD")){
                    fcm.setConnectMode(1);
                    // The upload directory follows remotePath, while the extra upload above always
                    // uses "/Scan/".
                    fcm.cd(getFtpDirectoryPath(strFileName, remotePath));
                    if(!fcm.put(strLocalSaveDir, strFileName + ".spd", FtpClientMgr.BINARY_FILE_TYPE, 1)){
                        Log.d("FtpUpLoad", "File UpLoad Failed!!");
                        fcm.logout();
                        fcm.disconnect();
                        return null;    				
                    }

                    fcm.logout();
                    fcm.disconnect();
                    return strFileName + ".spd";
                }else{
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    fcm.disconnect();
                }
            }else{
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                return null;
            }
        } 
        else{   
            return strFileName + ".spd";
        }
        
        return null;
    }
    
	/**
	 * Produces "<yyyyMMddHHmmssSSS>_<chartId>_<patientName>", 17 digits first, so
	 * getFtpDirectoryPath can split the date part; a null chart id or name is written as "null".
	 */
	public String getImageFileName () {
        String strImageFileName = "";
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

        strImageFileName += mSimpleDateFormat.format(System.currentTimeMillis());

        strImageFileName += "_" + strChartId + "_" + strPatientName;

        return strImageFileName;
    }
	
	/**
	 * Example: fileName "ABCDEFGHrest", path "/Scan/" gives "/Scan/ABCD/EF/GH/"; names under eight
	 * characters throw.
	 */
	public String getFtpDirectoryPath(String fileName, String path) {
        return path + fileName.substring(0, 4) + "/" + fileName.substring(4,6) + "/" + fileName.substring( 6, 8 )+"/";
    }
	
	/**
	 * Saves the recording through the application object and sets RESULT_AUDIO_REC_SAVED; a later
	 * note save replaces that result with RESULT_OK.
	 */
	@Override
	public void insertAudioRec() {
		appCommonClass.saveAudioRec();
		setResult(AppCommonClass.RESULT_AUDIO_REC_SAVED, intentRecieved);
	}
	
    /**
     * One button toggles recording: while recording it saves and marks isSavedAudioRec, otherwise
     * it starts recording; checkAudioRecState then updates the button image.
     */
    View.OnClickListener recCompleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(appCommonClass.isRecording()){
				insertAudioRec();
				appCommonClass.isSavedAudioRec = true;
				txtView_RecTime.setText("");
			}
			else
				startAudioRecorder();
			checkAudioRecState();
		}
	};
	
    /**
     * 목록의 문구를 클릭하면 입력란에 추가하는 클릭 리스너
     */
 	View.OnClickListener message_OnClickListener = new View.OnClickListener() {
 		@Override
		public void onClick(View view){
 			NoteViewHolder viewHolder = (NoteViewHolder)view.getTag();
 	 		TextView txtViewSentence = viewHolder.txtView_Contents; 

	 		// A hidden editor is shown first; for a new note the memo mode is also stored as the
	 		// preferred input.
	 		if(edtText_Contents.getVisibility() == View.GONE){
	 			if(!bUpdateMode){
	 				mInputMode = AppCommonClass.kInputModeMemo;
	 	    		editor = pref.edit();
	 	    		editor.putInt(AppCommonClass.PREFERENCES_INPUT_MODE, mInputMode);
	 	    		editor.commit();
	 			}
				setmMemoContainerHeight();
	 	        edtText_Contents.setVisibility( View.VISIBLE );
     		}
 	        // Appends phrase plus CRLF: text "a\r\n" and phrase "b" give "a\r\nb\r\n"; the cursor
 	        // is then moved to the end.
 	        edtText_Contents.setText( edtText_Contents.getText().toString() + txtViewSentence.getText().toString() + NEW_LINE );
 	        edtText_Contents.requestFocus();
 	        InputMethodManager imm= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
 	        imm.showSoftInput(edtText_Contents,InputMethodManager.SHOW_IMPLICIT);
 	        Selection.setSelection(edtText_Contents.getText(), edtText_Contents.length());
 		}
     };
     
    /**
     * The pen view's treat set button opens a two-choice dialog: the negative button stores the
     * current drawing as a treat set, the positive one opens the treat set list.
     */
    private TreatSetOnClickEventListener onClickListener_TreatSetBtn = new TreatSetOnClickEventListener() {
        @Override
        public void OnClick(View v) {
            AlertDialog.Builder alert					= new AlertDialog.Builder(NoteControl.this, android.R.style.Theme_DeviceDefault_Dialog_Alert);
            alert.setTitle("상용구 등록");

            alert.setNegativeButton("상용구등록 ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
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
     * The list screen gets the kind code and doctor id; its result comes back through
     * onActivityResult with REQUEST_CODE_INSERT_TREATSET.
     */
    private void openTreatSetControl() {
        Intent openIntent = new Intent ( mContext, TreatSetControl.class );
        openIntent.putExtra("KindCode", strKindCode);
        openIntent.putExtra("TreatDoctorId", strTreatDoctorId);
        startActivityForResult ( openIntent, AppCommonClass.REQUEST_CODE_INSERT_TREATSET );
    }

    /**
     * Does nothing when the pen view has no draw data. Otherwise it sends a capture of the canvas,
     * the .spd name and the device size as "W,H"; TreatSetHttpThread uploads the .spd by FTP
     * before posting.
     */
    private void insertTreatSet() {

        if ( mSPenDrawingView.getDrawData () == null )
            return;

        String TheREQUEST = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams p = new MultipartParams();
		
		try {
		    // Name comes from appCommonClass.getTreatSetFileName plus "_Annotation"; the request
		    // gets it with ".spd", and the FTP upload adds that extension itself.
		    String atannotationFileName = appCommonClass.getTreatSetFileName() + "_Annotation";
		    
			p.addMultipartContent("request", "TxChartView"); 		
			p.addMultipartContent("requesttype", "json");		
			p.addMultipartContent("tag", "AT");		
			p.addMultipartContent("doctorid",strTreatDoctorId);
    		p.addMultipartContent("kind", strKindCode);
    		
    		p.addMultipartContent("viewerdata", ConvertUtilClass.getByteArray(mSPenDrawingView.getCaptureBitmap(false)));
    		p.addMultipartContent("annotationfilename", String.format("%s.spd", atannotationFileName));
    		p.addMultipartContent("size", String.format("%s,%s", String.valueOf((int)appCommonClass.kWidthPixels), String.valueOf((int)appCommonClass.kHeightPixels) ));
    		
			new TreatSetHttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_SAVE_TREATSET, TheREQUEST, p, atannotationFileName);
				
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

    /**
     * Arguments are [request code, URL, MultipartParams, annotation file name]; the .spd file is
     * always uploaded by FTP here, whatever useFTPImageDownload says.
     */
    private class TreatSetHttpThread extends AsyncTask <Object, Void, InputStream> {
		int mAtRequestCode;
		String mAtFileName;
		@Override
		protected InputStream doInBackground(Object... object) {
			if(object!=null && object.length>0){
				mAtRequestCode = (Integer)object[0];
				if(object.length>3){
					mAtFileName = (String)object[3];
				}
			}
			if(!mAtFileName.equals("")){
				uploadFtpAnnotation(mAtFileName, "/Scan/", true);
			}
			return MultipartPost.executeMultipartPost((MultipartParams)object[2], (String)object[1]);
		}
		
        @Override
        protected void onPostExecute(InputStream inputStream) {
        	// A null stream means the post failed; nothing is shown.
        	if(inputStream != null){
        		if(mAtRequestCode == REQUEST_CODE_DATA_SAVE_TREATSET) {
        			insertTreatSet(inputStream);

        		}		
        	}
        }
	}
    
    /**
     * Shows a confirmation only when Result is true; a false result or a parse error gives no
     * message.
     */
    private void insertTreatSet(InputStream inputStream) {

        String strJSON = null;

        try {
        	strJSON = ConvertUtilClass.getString(inputStream);
        	inputStream.close();
        	
			if(strJSON == "")
				return;
			
			JSONObject ob =new JSONObject(strJSON);
			
			if(ob.getBoolean("Result")) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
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
     * Runs the download on the thread pool so the merge does not wait behind other AsyncTasks.
     */
    private void didSelectedTreatSet(String treatSetAnnotationFileName, String size) {

        new DownloadTreatSetThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, treatSetAnnotationFileName, size );
    }

	/**
	 * Downloads a chosen treat set's .spd file in the background and merges its strokes into the
	 * canvas on the main thread, scaled from the size the set was saved with.
	 */
	private class DownloadTreatSetThread extends AsyncTask<Object, Void, String> {
		String mAtannotationFtpName = null;
		String mAtSize = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prsDialog = ProgressDialog.show(mContext, "정보를 불러오는 중입니다.","시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
		}
		
		@Override
		protected String doInBackground(Object... obj) {
			
			if(obj!= null && obj.length > 0){
				mAtannotationFtpName = (String)obj[0];
				mAtSize = (String)obj[1];
			}
			// Cleared first so an empty result means the download produced nothing.
			strInkData = "";
			getFtpSAMMFile (mAtannotationFtpName, "/Scan/");

			return strInkData;
		}
		
		@Override
		protected void onPostExecute(String result){
			// An empty result only closes the progress dialog; the canvas is unchanged.
			if(result.equals("")) {
				try { prsDialog.cancel(); prsDialog.dismiss(); prsDialog = null; } catch(Exception e){}
				return;
			}
			
			// Size arrives as "W,H", for example "1280,800" gives original width 1280 and height
			// 800, so the strokes scale to this canvas.
			String[] mAtSizeArray = mAtSize.split(",");
			if(mAtSizeArray.length>0){
			mSPenDrawingView.setOriWidth(Integer.valueOf(mAtSize.split(",")[0]));
			mSPenDrawingView.setOriHeight(Integer.valueOf(mAtSize.split(",")[1]));
			}
    		// addAnnotations adds to the existing strokes, and drawSavedObj redraws them all.
    		mSPenDrawingView.addAnnotations(result);
    		mSPenDrawingView.drawSavedObj();
			
    		try { prsDialog.cancel(); prsDialog.dismiss(); prsDialog = null; } catch(Exception e){}
    		
			// The downloaded file is no longer needed once merged; the path is then cleared to "".
			if(mLocalSAMMFilePath != null){
				(new File(mLocalSAMMFilePath)).delete();
			}
			mLocalSAMMFilePath = "";
		}
	}
	
    /**
     * Captures the canvas and saves the note off the main thread, showing a spinner meanwhile; the
     * outcome decides between finishing and resetting the form.
     */
    private class DataSaveThread extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			prsSaveDialog = new ProgressDialog(mContext);
			prsSaveDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			prsSaveDialog.setTitle("정보를 저장하는 중입니다.");
			prsSaveDialog.setMessage("시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.");
			prsSaveDialog.show();
			
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Bitmap caputerBitmap = null;
			// A capture is made only when there are strokes or an original image; otherwise the
			// bitmap stays null and the overloads send a text-only request. With an original image
			// the capture is cropped to OriHeight from the top.
			if(mSPenDrawingView.getObjectCount() >0 || !mSpenOriginalFileName.equals("")){
				if(!mSpenOriginalFileName.equals("")){
					caputerBitmap = mSPenDrawingView.getCaptureBitmapFromTop(Integer.valueOf(mOriHeight));
				}else{
					caputerBitmap = mSPenDrawingView.getCaptureBitmap(false);
				}
			}
			boolean IsOk = false;
        	// Both paths send the same teeth status string and the trimmed memo text.
        	if(bUpdateMode) {
        		IsOk = updateNote(strKindCode, teethControl.getSelectedTeethStatus(), mMemoData, strMasterKey, caputerBitmap );
        	}
        	else {
        		IsOk = insertNote(strKindCode, teethControl.getSelectedTeethStatus(), mMemoData, caputerBitmap);
        	}
        	isSaveClose = IsOk;
			return IsOk;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(prsSaveDialog != null)
				prsSaveDialog.dismiss();
	    	super.onPostExecute(result);
	    	
	    	// On success the downloaded .spd is deleted and RESULT_OK returns intentRecieved with
	    	// the server's row. On failure the dialog just closes and the screen stays open.
	    	if(result == true){
	    		if(mLocalSAMMFilePath != null)
				{
					(new File(mLocalSAMMFilePath)).delete();
				}
		    	setResult(RESULT_OK, intentRecieved);
		    	// Save-and-continue turns the screen into a blank new note: insert mode, empty
		    	// text, clear canvas and no teeth selected.
		    	if(mSaveContinue){
		    		bUpdateMode = false;
		    		edtText_Contents.setText("");
		    		mSPenDrawingView.clearView();
		    		teethControl.clearTeeth();
		    		mSaveContinue = false;
		    	}else{
		    		finish();
		    	}
	    	}
		}
    }
 	
 	
 	/**
 	 * Adapter for the phrase list. The constructor assigns the activity's own mContext and
 	 * appCommonClass fields, since it is an inner class.
 	 */
 	public class NoteListRow extends ArrayAdapter<String> {
 		Integer mLayoutResourceId;
 		ArrayList<String> mItems;
 		LayoutInflater inflater;
 		InputStream inStream;
 		NoteViewHolder noteViewHolder;
 	    
 	    public NoteListRow(Context context, int layoutResourceId, ArrayList<String> items){
 	        super(context, layoutResourceId, items);
 	        
 	        mContext = context;
 	        appCommonClass = (AppCommonClass)mContext.getApplicationContext();
 	        
 	        mLayoutResourceId = layoutResourceId;
 	        mItems = items;
 	        
 	    }

 	    @Override
 	    public View getView(int position, View view, ViewGroup parent) {
 	    	
 	    	String item = mItems.get( position ); 	    		

 	        // New rows get their holder, background and click listener once; recycled rows reuse
 	        // the holder in their tag.
 	        if (view == null) { 
 	        	noteViewHolder = new NoteViewHolder();     
 	        	inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 	        	view = inflater.inflate(mLayoutResourceId, null);      
 	        	
 	        	noteViewHolder.txtView_Contents = (TextView)view.findViewById(R.id.TextView_Contents);
 	            
 	        	view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
 	        	view.setOnClickListener(message_OnClickListener);
 	        	view.setTag(noteViewHolder);
 	        } else {
 	        	noteViewHolder = (NoteViewHolder)view.getTag();
 	        } 	        
 	        noteViewHolder.txtView_Contents.setText(item);
 	        return view; 	        
 	    }
 	}

 	/**
 	 * Holds the row's text view so message_OnClickListener can read the tapped phrase.
 	 */
 	public class NoteViewHolder { 	
 		TextView txtView_Contents;
 	} 	
 	
    /**
     * Arguments are [request code, URL, MultipartParams]; the post runs in the background and the
     * response is routed on the main thread by request code.
     */
    private class HttpThread extends AsyncTask <Object, Void, InputStream> {
		int mAtRequestCode;
		@Override
		protected InputStream doInBackground(Object... object) {
			if(object!=null && object.length>0){
				mAtRequestCode = (Integer)object[0];
			}
			return MultipartPost.executeMultipartPost((MultipartParams)object[2], (String)object[1]);
		}
		
        @Override
        protected void onPostExecute(InputStream inputStream) {
        	if(inputStream != null){
        		if(mAtRequestCode == REQUEST_CODE_DATA_NOTELIST) {
	    			setNoteList(inputStream);

        		}		
        	}
        }
	}
}
