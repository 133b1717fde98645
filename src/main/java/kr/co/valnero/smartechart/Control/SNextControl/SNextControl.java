/*
 * Runs a chart-note editor screen that combines typed text, an S Pen drawing, selected teeth and a
 * list of reusable "Next" snippets fetched from the server. onCreate copies the patient and note
 * keys from the launching Intent and wires the buttons. loadNextControl then selects the teeth,
 * requests the snippet list and, in update mode, starts AnnotationThread, which downloads an
 * annotation file or background image and reports progress to annotationHandler with message codes
 * 1, 2 and 3. Snippet list, add/edit and delete calls go through HttpThread, whose request code
 * routes each response to its parser. Saving runs DataSaveThread: it captures the drawing, uploads
 * the files through FTP or only names them, posts the note with insertNote or updateNote, and
 * returns the server's row in intentRecieved as the activity result.
 */
package kr.co.valnero.smartechart.Control.SNextControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import kr.co.valnero.smartechart.Common.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Selection;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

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
import kr.co.valnero.smartechart.Common.Info.NextCode;
import kr.co.valnero.smartechart.Common.Info.NextCodeType;
import kr.co.valnero.smartechart.Common.Info.SaveFail;
import kr.co.valnero.smartechart.Common.Recorder.AudioRecorder;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.PopoverDialog.QuickAction;
import kr.co.valnero.smartechart.Control.STabletControl.Tools.SPenSDKUtils;
import kr.co.valnero.smartechart.Control.Spen.SPenDrawingView;
import kr.co.valnero.smartechart.Control.TeethControl.TeethControl;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.NextCodeTypeSelectedInderface;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;
import kr.co.valnero.smartechart.Tx.Interface.SaveFailSelectedInderface;
import kr.co.valnero.smartechart.Tx.Interface.TxDataBaseMethodsInterface;
import kr.co.valnero.smartechart.Tx.PopoverView.NextCodeTypeList;
import kr.co.valnero.smartechart.Tx.PopoverView.SaveFailView;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The implemented interfaces are callbacks from the popovers and the recorder:
 * didSelectedNextCodeType, dialogDismiss, didSelectedSaveFail and insertAudioRec are all defined
 * further down in this class.
 */
public class SNextControl extends Activity implements NextCodeTypeSelectedInderface, QuickActionDialogInterface, SaveFailSelectedInderface, TxDataBaseMethodsInterface.AudioRecInterface{


//----------------------------------------------------------------------
// Private Components......
//----------------------------------------------------------------------
    TeethControl teethControl;				//치아캔버스 처리해주는 컨트롤.
    
    
    /**
     * Current snippet category; its code filters the snippet list and is sent when adding a
     * snippet. initialize creates a blank instance, so the first list request in onCreate uses
     * that blank instance's code until didSelectedNextCodeType replaces it.
     */
    NextCodeType mNextCodeType;

    
    /**
     * Spinner for the annotation load; created on message 1 and dismissed and nulled on message 2
     * or 3 in annotationHandler.
     */
    private ProgressDialog prsDialog;
    /**
     * Spinner owned by DataSaveThread, shown in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog prsSaveDialog;
    
	Button btn_Close;
	Button btn_Save;
	Button btn_SaveContinue;
	Button btn_NextCodeType;
	Button btn_MemoAdd;
	Button btn_Stt;
	Button btn_Rec;
    Button btn_SaveFailList;
    Button btn_PatientInfo;
	
	TextView txtView_Title;
    TextView txtView_RecTime;

	EditText edtText_Contents;
	EditText edtText_MemoAdd;
	
	ListView lstView_Message;

	
    Intent intentRecieved;
    
    AppCommonClass appCommonClass;
    
    private Button btn_Text;
    private Button btn_Tablet;
    
    
    /**
     * Request codes passed as the first AsyncTask argument of HttpThread; onPostExecute switches
     * on them to choose setNextList, updateNext or deleteNext for the response stream.
     */
    private final int REQUEST_CODE_DATA_NEXTLIST = 101;
    private final int REQUEST_CODE_DATA_NEXTUPDATE = 102;
    private final int REQUEST_CODE_DATA_NEXTDELETE = 103;
    
    
    //Update 모드이면 true 신규입력일 경우 false
    boolean bUpdateMode = false;
    
    
    //환자정보
    String patientid;
	/**
	 * Chart id and patient name are appended to every generated upload file name by
	 * getImageFileName.
	 */
	String strChartId;
	String strPatientName;
	/**
	 * Sent as "masterkey" by updateNote and used in the web image URL built in getFtpPCImage.
	 */
	String strMasterKey;
	String strDetailKey;
    String strKindCode;
    String strTooth;
    String strNoteData;
    String strTreatDoctorId;
    String strAssistId;
    
    boolean bEditable = true;
    
    //memo
    String mMemoData;
    
    //next list
    ArrayList<NextCode> mNextCodeList;
    /**
     * Adapter for lstView_Message, rebuilt from mNextCodeList on each non-empty list response and
     * released by clearAdapter.
     */
    NextCodeListRow mNextCodeListRow;

    //quick action
    QuickAction qa;
    /**
     * Set to this activity in onCreate; NextCodeListRow's constructor assigns it again with the
     * context it is given, which is this same field's value.
     */
    Context mContext;
    
    /**
     * Set true by annotationHandler once message 2 has applied the downloaded annotation or
     * background.
     */
    boolean isExistDataLoaded = false;
    /**
     * Read by loadNextControl; the annotation download starts only while this is false.
     */
    boolean isExistSavedData = false;
    /**
     * Mirrors the last DataSaveThread result.
     */
    boolean isSaveClose = false;
    boolean mBolVisibleTeeth = false;			//셋팅값 치아아이콘 표시
    /**
     * Sent to the server as "usebackgroudline" with value Y or N on insert and update.
     */
    boolean mBolUseBackgroudLine = false;		//셋팅값 전체라인 표시

    
    //에노테이션 동기화를 위한 핸들러
    private Handler annotationHandler;
    /**
     * Worker that runs AnnotationThread; replaced each time loadNextControl starts a new download.
     */
    private Thread annotationThread;
    /**
     * Annotation file name from the Intent; when non-empty in update mode with MobileYN "S",
     * AnnotationThread downloads it and the editor starts hidden.
     */
    private String mAnnotationFileName;
    /**
     * Written by the worker thread in AnnotationThread and read by annotationHandler only after
     * message 2 is posted, so the handler sees the downloaded image.
     */
    private Bitmap mBackImage;
    /**
     * Starts as the Intent's "ImageFtpName" and is overwritten with a freshly generated name by
     * each uploadFtpImage call.
     */
    private String mFileName;
    /**
     * Keeps onWindowFocusChanged from resizing the memo area until onCreate has finished setting
     * visibility.
     */
    boolean mIsOnCreate = true;
    /**
     * Failure text shown by DataSaveThread's warning dialog; insertNote and updateNote fill it on
     * an upload failure or a server refusal.
     */
    private String mSaveErrorMessage = null;
    /**
     * Container whose height switches between a short layout (200 or 300) while typing and a tall
     * layout (450 or 750) for drawing.
     */
    private LinearLayout mMemoContainer;
    /**
     * Display height in pixels; 1280 or less selects the smaller height of each pair.
     */
    private int mHeight = 0;
    
    
    /**
     * Save mode: "P" skips the capture in DataSaveThread, "S" lets AnnotationThread load an
     * annotation, "C" makes getFtpPCImage use the static image URL; updateNote forces it to "S"
     * when it has a capture and sends it as "savegubun".
     */
    private String mMobileYN = "";								//첨부할 Annotaion Local/Web Toggle
    /**
     * Local path of the downloaded annotation, set by getFtpSAMMFile and loaded into the drawing
     * view by message 2.
     */
    private String mSAMMFilePath;								//첨부할 Annotation의 파일 Path
    /**
     * Path of a failed-save file chosen in the SaveFailView popover; deleted after the next
     * successful save.
     */
    private String mLocalSAMMFilePath = null;					//로컬에 저장되어진 SAMM
    
    private SPenDrawingView mSPenDrawingView;
    
    public static final String NEW_LINE = "\r\n";
    public static final String EXTRA_VIEW_FILE_PATH = "ExtraViewFilePath";

    
    /**
     * Set by the save-and-continue button; onPostExecute then resets the form instead of
     * finishing.
     */
    private boolean mSaveContinue = false;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	setContentView(R.layout.ct_snextcontrol);
		
        // mContext and appCommonClass must be set before initialize and the handlers use them.
        mContext = this;
        appCommonClass = (AppCommonClass)getApplicationContext();
        
        //xml variable 선언
        initialize();
        
		// 인텐트로 넘어온 값을 전역변수로 초기화
		intentRecieved = getIntent();
		
		// Decides whether loadNextControl starts the annotation download and whether
		// DataSaveThread calls updateNote or insertNote.
		bUpdateMode = intentRecieved.getBooleanExtra("Update",false);
			        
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
        mAnnotationFileName = intentRecieved.getStringExtra("AnnotationFileName");
        mFileName = intentRecieved.getStringExtra("ImageFtpName");
        mMobileYN = intentRecieved.getStringExtra("MobileYN");
        // A missing or empty mode becomes "S", so later equals calls on mMobileYN have a value and
        // AnnotationThread may take its annotation branch.
        if(mMobileYN == null || mMobileYN.equals("")) mMobileYN = "S";

        mMemoData = "";
        mNextCodeList = new ArrayList<NextCode>();
        
        
        
        //버튼 클릭 이벤트
        btn_Close.setOnClickListener(onClickEvent_Close);
        btn_SaveFailList.setOnClickListener(saveFailListClickListener);
        btn_Save.setOnClickListener(onClickEvent_Save);
        btn_SaveContinue.setOnClickListener(onClickEvent_SaveContinue);
        btn_NextCodeType.setOnClickListener(nextCodeTypeClickListener);
        btn_MemoAdd.setOnClickListener(memoAdd_OnClickListener);
        
        btn_Rec.setOnClickListener(recCompleteClickListener);
        btn_Stt.setOnClickListener(sttClickListener);
        
        btn_Text.setOnClickListener(onClickEvent_Text);
        btn_Tablet.setOnClickListener(onClickEvent_Tablet);

        edtText_MemoAdd.setCursorVisible(false);
        
        
        Display display = getWindowManager().getDefaultDisplay();
        mHeight = display.getHeight();
        
        // Order matters: loadNextControl can start AnnotationThread at once, which posts to
        // annotationHandler and loads into mSPenDrawingView, so the canvas and the handler must
        // exist first.
        initalizeSCanvas();
        
        initHandler();
        
        loadNextControl(strTooth, mNextCodeType.getCode(), strNoteData);
        
		// The recorder lives on the application object and is created here only if absent, so
		// checkAudioRecState can attach the time view to it when recording is already running.
		if (appCommonClass.audioRecorder == null)
        	appCommonClass.audioRecorder = new AudioRecorder(mContext);
        
        // 음성녹취버튼 유효화
        checkAudioRecState();
        
        // loadNextControl has already chosen the editor's visibility; the keyboard is offered only
        // when the editor is shown (update mode without an annotation), otherwise it is kept
        // hidden.
        if(edtText_Contents.getVisibility() == View.VISIBLE) {
        	InputMethodManager mgr = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE); 
        	mgr.showSoftInput(edtText_Contents, InputMethodManager.SHOW_IMPLICIT);
        }else {
        	this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        if(appCommonClass.currentPatientInfo != null)
        	btn_PatientInfo.setText(appCommonClass.currentPatientInfo);
        
        //치아 컨트롤에 환자 코드 전달
        teethControl.setPatientId(patientid);
        //로딩 완료 후 OnCreate 상태 해제
        mIsOnCreate = false;
	}
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	// After onCreate, each focus change restores the short memo height while the editor is
    	// visible, for example mHeight 1280 gives 200 and 1920 gives 300.
    	if(!mIsOnCreate) {
	    	if(edtText_Contents.getVisibility() == View.VISIBLE) {
	    		if(mHeight <= 1280)
	    			mMemoContainer.getLayoutParams().height = 200;
	    		else 
	    			mMemoContainer.getLayoutParams().height = 300;
	    	}
    	}
		super.onWindowFocusChanged(hasFocus);
	}

    // SPen 동작에 맞게 오버라이딩
    @Override
    public void onBackPressed() {
    	// Back asks for confirmation through SPenSDKUtils instead of closing at once; the close
    	// button, by contrast, calls finish directly.
    	SPenSDKUtils.alertActivityFinish(this, "저장하지 않고 닫으시겠습니까?");
    }

	
	/*
	 * @brief	노트 저장 스레드
	 */
	private class DataSaveThread extends AsyncTask<Void, Void, Boolean> {
		
		/**
		 * DataSaveThread shows a blocking spinner here on the UI thread, performs the network save
		 * in doInBackground, and either resets or closes the screen in onPostExecute.
		 */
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

	        // Cleared before each save; a failure that does not set it, such as an exception
	        // inside insertNote, shows the dialog with an empty message.
	        mSaveErrorMessage = "";
			mMemoData = edtText_Contents.getText().toString();

	        //마지막 줄바꿈 제거
	        if(edtText_Contents.getText().length() >= 1 && mMemoData.substring(mMemoData.length()-1, mMemoData.length()).equals("\n")) {
	        	mMemoData = mMemoData.substring(0, mMemoData.length()-1);
	        }

	        Bitmap caputerBitmap = null;
	        //P 모드가 아닌 경우 캡쳐 생성.
	        if(!mMobileYN.equals("P")) {
	        	caputerBitmap = mSPenDrawingView.getSaveCaptureBitmap(false, false, true);
	        }
	        
	        boolean isSaveSuccess = false;
			if(bUpdateMode){
				
				isSaveSuccess = updateNote(strKindCode, teethControl.getSelectedTeethStatus(), mMemoData, strMasterKey, caputerBitmap);
			}else{
				isSaveSuccess = insertNote(strKindCode, teethControl.getSelectedTeethStatus(), mMemoData, caputerBitmap);
			}
			// Both the field and the return value carry the same success flag to onPostExecute.
			isSaveClose = isSaveSuccess;
			return isSaveSuccess;
			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {

			// The spinner is dismissed before either branch so an error dialog is not hidden
			// behind it.
			if(prsSaveDialog != null) prsSaveDialog.dismiss();
			
			if(result){
				
				// A file loaded from the failed-save list is no longer needed once the note is on
				// the server.
				if(mLocalSAMMFilePath != null) {
					File localFile = new File(mLocalSAMMFilePath);
					localFile.delete();
				}
				// intentRecieved now holds the server's row copied by insertNote or updateNote, so
				// the caller receives it with RESULT_OK.
				setResult(RESULT_OK, intentRecieved);
				
	        	// Continue mode switches to insert mode so the next save creates a new note
	        	// instead of updating the same master key, then clears text, drawing and teeth for
	        	// the next entry.
	        	if(mSaveContinue) {
	        		bUpdateMode = false;
	        		edtText_Contents.setText("");
	        		mSPenDrawingView.removeAllObject();
	        		teethControl.clearTeeth();
	        		mSaveContinue = false;
	        	}else
	        		finish();
			}else{
				
				// Failure keeps the screen open with the text from mSaveErrorMessage so the user
				// can retry.
				AlertDialog.Builder alert = new AlertDialog.Builder(SNextControl.this);
	    		alert.setTitle("경고");
	    		alert.setMessage(mSaveErrorMessage);
	    		alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
	    		alert.show();
			}
		}
		
	}
	
	/**
	 * HttpThread expects exactly three arguments in order: an Integer request code, the URL String
	 * and the MultipartParams; a null stream from the post is ignored in onPostExecute.
	 */
	private class HttpThread extends AsyncTask<Object, Void, InputStream> {
		
		int mAtRequestCode;
		
		@Override
		protected InputStream doInBackground(Object... params) {
				
			
			// Only the request code is guarded; the URL and params are read by position
			// regardless.
			if(params != null && params.length > 0)
				mAtRequestCode = (Integer)params[0];
			
			return MultipartPost.executeMultipartPost((MultipartParams)params[2], (String)params[1]);
		}
		
		@Override
		protected void onPostExecute(InputStream in) {
			
			if(in != null){
				// Runs on the UI thread, so the parsers may update views and show dialogs
				// directly.
				switch (mAtRequestCode) {
				case REQUEST_CODE_DATA_NEXTLIST:
					setNextList(in);
					break;
				case REQUEST_CODE_DATA_NEXTUPDATE:
					updateNext(in);
					break;

				case REQUEST_CODE_DATA_NEXTDELETE:
					deleteNext(in);
					
				}
			}
			
		}
		
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Speech results arrive here from promptSpeechInput; the first entry of EXTRA_RESULTS is
		// the recognizer's top match.
		if (requestCode == AppCommonClass.REQUEST_SPEECH_INPUT) {
	        	 
	        if (resultCode == RESULT_OK && data != null) {
	        	
	        	
	        	ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	        	
	        	// Clicking the text button makes a hidden editor visible; if the editor is already
	        	// visible the same click only hides the keyboard.
	        	btn_Text.performClick();
	        	
	        	// Appends with a space separator, for example "left" plus "molar" gives "left
	        	// molar".
	        	edtText_Contents.setText(edtText_Contents.getText().toString() + " "+ text.get(0));
	        }
	         
	    }
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * @brief Layout OutLet
	 */
	private void initialize(){
		
		// Binds layout views; must run before any listener is set, and it creates a blank
		// NextCodeType that the first list request uses.
		teethControl = (TeethControl)this.findViewById(R.id.teethControl);
		
		mNextCodeType = new NextCodeType();
		
		btn_Close = (Button)this.findViewById(R.id.Button_Close);
		btn_Save = (Button)this.findViewById(R.id.Button_Save);
		btn_SaveContinue = (Button)this.findViewById(R.id.Button_SaveContinue);
		btn_NextCodeType = (Button)this.findViewById(R.id.Button_NextCodeType);
		btn_MemoAdd = (Button)this.findViewById(R.id.Button_MemoAdd);
		btn_Stt = (Button)this.findViewById(R.id.Button_STT);
		btn_Rec = (Button)this.findViewById(R.id.Button_Rec);
        btn_SaveFailList = (Button)this.findViewById(R.id.Button_SaveFailList);

		txtView_Title = (TextView)this.findViewById(R.id.TextView_Title);
		txtView_RecTime = (TextView)this.findViewById(R.id.TextView_RecTime);

		edtText_Contents = (EditText)this.findViewById(R.id.EditText_Contents);
		edtText_MemoAdd = (EditText)this.findViewById(R.id.EditText_Memo);
		
		lstView_Message = (ListView)this.findViewById(R.id.ListView_Message);
		
		btn_PatientInfo = (Button) 	findViewById(R.id.Button_PatientInfo);
		
		btn_Text = (Button) findViewById(R.id.Button_Text);
		btn_Tablet = (Button) findViewById(R.id.Button_Tablet);
		
		btn_Text.setTextColor(Color.WHITE);
		btn_Tablet.setTextColor(Color.WHITE);
		
		
		mMemoContainer = (LinearLayout)findViewById(R.id.LinearLayout_MemoParent);
	}

	/**
	 * @brief 캔버스 초기화
	 */
	private void initalizeSCanvas(){
		// The pen SDK's string resource maps are registered before the drawing view is looked up.
		SPenSDKUtils.addTalkbackAndDescriptionStringResourceMap(SPenSDKUtils.getSettingLayoutLocaleResourceMap(true, true, true, true));
		SPenSDKUtils.getSettingLayoutStringResourceMap(true, true, true, true);
		
		mSPenDrawingView = (SPenDrawingView)findViewById(R.id.SPenDrawingView);
		
		//치아 상태 셋팅
		mSPenDrawingView.setVisibleTeethControl(false);
		mSPenDrawingView.setVisibleInsertButton(false);


	}
	
	/**
	 * @brief annotation 로딩 상태(시작/완료/실패)를 처리하는 핸들러.
	 */
	private void initHandler(){
		// Created in onCreate on the UI thread, so handleMessage runs there even when
		// AnnotationThread posts from its worker: 1 shows the spinner, 2 applies what was
		// downloaded, 3 reports failure.
		annotationHandler = new Handler(){
    		
    		@Override
    		public void handleMessage(Message msg) {
    			if(msg.what == 1){
        			prsDialog = ProgressDialog.show(mContext, "정보를 불러오는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.",true);
        		}else if(msg.what == 2){
        			
    				// An empty path means nothing was downloaded; the empty if-body skips loading
    				// and falls through to the background-image step.
    				if(mSAMMFilePath == null || mSAMMFilePath.equals(""));
    				else {
	        			// A file that cannot be loaded is turned into message 3; Message.obtain
	        			// copies msg because the original is still being dispatched.
	        			if(!mSPenDrawingView.loadNoteFile(mSAMMFilePath)) {
	        				msg.what = 3;
	        				annotationHandler.sendMessage(Message.obtain(msg));
	        				return;
	        			}
    				}
        			
            		// A background image fetched for an existing image note is shown read-only:
            		// drawing is disabled and the save button hidden.
            		if(mFileName != null && mBackImage != null) {
            			
            			mSPenDrawingView.setBackgroundImage(mBackImage, SPenDrawingView.BACKGROUND_IMAGE_MODE_TOP);
            			//배경 이미지를 수정 못하게 한다.
            			mSPenDrawingView.setEnableDrawing(false);

            			btn_Save.setVisibility(View.GONE);
            		}
            		
        			// prsDialog may already be null, so any exception from closing it is ignored.
        			try{
                		prsDialog.cancel();
                		prsDialog.dismiss();
                		prsDialog = null;
        			}catch (Exception e) {
					}
        			
        			isExistDataLoaded = true;
        			
        		}else if(msg.what == 3){
        			try{
                		prsDialog.cancel();
                		prsDialog.dismiss();
                		prsDialog = null;
        			}catch (Exception e) {
					}
        			
            		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
    	    		alert.setTitle("경고");
    	    		alert.setMessage("파일을 불러오는데 실패했습니다. 다시 시도해주세요.");
    	    		alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    });
    	    		alert.show();
        		}
    			super.handleMessage(msg);
    		}
    	};
	}

	/**
	 * @brief 음성인식 화면 호출
	 */
	private void promptSpeechInput() {
		// Opens the free-form speech recognizer for Korean; the result returns through
		// onActivityResult, and if no recognizer is installed the exception is swallowed and
		// nothing happens.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.stt_title));
		try {
			startActivityForResult(intent, AppCommonClass.REQUEST_SPEECH_INPUT);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * @brief 녹음 사용 여부와 녹음 상태에 따라 녹음 버튼 표시
	 */
	private void checkAudioRecState() {
		// When recording is disabled in settings both the button and its time label are hidden and
		// nothing else is checked.
		if (!appCommonClass.isUseAudioRec) {
			btn_Rec.setVisibility(View.GONE);
			txtView_RecTime.setVisibility(View.GONE);
			return;
		}
		btn_Rec.setVisibility(View.VISIBLE);
		txtView_RecTime.setVisibility(View.VISIBLE);
		// While recording, the button shows the stop drawable and the recorder updates
		// txtView_RecTime; otherwise it shows the start drawable and the label is cleared.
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
	 * @brief 녹음 시작
	 */
	private void startAudioRecorder() {
		// Does nothing if a recording is already running; the recorder is created on demand if
		// onCreate's instance is missing.
		if (!appCommonClass.isRecording()) {
			if (appCommonClass.audioRecorder == null)
				appCommonClass.audioRecorder = new AudioRecorder(mContext);
			appCommonClass.audioRecorder.StartRec();
			txtView_RecTime.setText("녹음중");
		}
	}
	
	/**
	 * @brief 닫기 버튼 이벤트
	 * @return
	 */
	private OnClickListener onClickEvent_Close = new OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// Closes without the confirmation that onBackPressed asks for.
			finish();
		}
	};
	
	OnClickListener saveFailListClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View pV) {
			
			// Shows the SaveFailView popover anchored to the button; a chosen entry comes back
			// through didSelectedSaveFail.
			qa = new QuickAction(pV);
			qa.setActionView(new SaveFailView(SNextControl.this, null, "0800"));
			qa.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					
				}
			});
			qa.show();
			
		}
	};

	/**
	 * @brief 계속 저장 버튼 이벤트
	 * @return
	 */
	private OnClickListener onClickEvent_SaveContinue = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Tells onPostExecute to reset the form instead of finishing after a successful save.
			mSaveContinue = true;
			mSPenDrawingView.closeSettingView();
			
			// The capture here only validates input; DataSaveThread captures again when it runs.
			// "P" mode passes false as the last flag, other modes true.
			Bitmap caputerBitmap = null;
	        //P 모드가 아닌 경우 캡쳐 생성.
	        if(!mMobileYN.equals("P")) {
	        	caputerBitmap = mSPenDrawingView.getSaveCaptureBitmap(false, false, true);
	        }else 
	        	caputerBitmap = mSPenDrawingView.getSaveCaptureBitmap(false, false, false);
			// Saving is refused only when the text is empty and the capture call returns null.
			if(edtText_Contents.getText().length() < 1 && caputerBitmap == null) {
				AlertDialog.Builder alr = new AlertDialog.Builder(SNextControl.this);
				alr.setTitle("경고");
				alr.setMessage("노트 내용을 입력하세요.");
				alr.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alr.show();
				return;
			}
			
	        // On newer platforms the task runs on the thread pool instead of the default serial
	        // executor, so it does not queue behind other AsyncTasks.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        	DataSaveThread data = new DataSaveThread();
	        	
	        	data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        }else{
	        	new DataSaveThread().execute();
	        }
		
		}
	};
	
	/**
	 * @brief 저장 버튼 이벤트
	 * @return
	 */
	private OnClickListener onClickEvent_Save = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The pen setting panel is closed before the capture is taken.
			mSPenDrawingView.closeSettingView();
			
			Bitmap caputerBitmap = null;
	        //P 모드가 아닌 경우 캡쳐 생성.
	        if(!mMobileYN.equals("P")) {
	        	caputerBitmap = mSPenDrawingView.getSaveCaptureBitmap(false, false, true);
	        }else 
	        	caputerBitmap = mSPenDrawingView.getSaveCaptureBitmap(false, false, false);
			// Same validation as the continue button: empty text and a null capture stop the save
			// with a warning.
			if(edtText_Contents.getText().length() < 1 && caputerBitmap == null) {
				AlertDialog.Builder alr = new AlertDialog.Builder(SNextControl.this);
				alr.setTitle("경고");
				alr.setMessage("노트 내용을 입력하세요.");
				alr.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alr.show();
				return;
			}
			
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        	DataSaveThread data = new DataSaveThread();
	        	
	        	data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        }else{
	        	new DataSaveThread().execute();
	        }
		
		}
	};
	
	/**
	 * @brief Next 타입 선택 버튼 클릭 이벤트
	 * @return
	 */
	private OnClickListener nextCodeTypeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The popover receives the current type; the user's pick returns through
			// didSelectedNextCodeType.
			qa = new QuickAction(v);
			qa.setActionView(new NextCodeTypeList(mContext, null, mNextCodeType));
			qa.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					
				}
			});
			qa.show();
		}
	};
	
	/**
	 * @brief Next 추가 클릭 이벤트
	 * @return
	 */
	private View.OnClickListener memoAdd_OnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// Empty input is ignored; otherwise a NextCode with the current type and no seq is
			// sent through updateNext, and a successful response clears the input and reloads the
			// list.
			if(edtText_MemoAdd.getText().toString().equals(""))return;
			
			NextCode nextCode = new NextCode();
			nextCode.setCode(mNextCodeType.getCode());
			
			updateNext(nextCode, edtText_MemoAdd.getText().toString());
		}
	};
	
	/**
	 * @brief 음성인식 클릭 이벤트
	 * @return
	 */
	OnClickListener sttClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			promptSpeechInput();
		}
	};

	private OnClickListener onClickEvent_Text = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			InputMethodManager inputMgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			
			// Toggles typing: a hidden editor is shown with the short memo height and the
			// keyboard; a visible one only gets its keyboard hidden and stays shown.
			if(edtText_Contents.getVisibility() == View.GONE) {
				edtText_Contents.setVisibility(View.VISIBLE);
				edtText_Contents.requestFocus();				
				if(mHeight <= 1280)
					mMemoContainer.getLayoutParams().height = 200;
				else 
					mMemoContainer.getLayoutParams().height = 300;
				inputMgr.showSoftInput(edtText_Contents, InputMethodManager.SHOW_IMPLICIT);
			}else{
				inputMgr.hideSoftInputFromWindow(edtText_Contents.getWindowToken(),0);  
			}
			
		}
};
	
	private OnClickListener onClickEvent_Tablet = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			InputMethodManager inputMgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			
			// Switches to drawing: hides the keyboard, gives the memo container the tall height
			// (450 or 750) and hides the editor.
			inputMgr.hideSoftInputFromWindow(edtText_Contents.getWindowToken(),0);
			
			if(mHeight <= 1280)
    			mMemoContainer.getLayoutParams().height = 450;
    		else 
    			mMemoContainer.getLayoutParams().height = 750;
			
			edtText_Contents.setVisibility(View.GONE);		

		}
	};
	
	/**
	 * @brief 녹음 시작/완료 클릭 이벤트
	 * @return
	 */
	OnClickListener recCompleteClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// When recording, the tap saves the recording through insertAudioRec and marks it
			// saved; otherwise it starts one. checkAudioRecState then redraws the button for the
			// new state.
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
	
	/**
	 * @brief 업데이트 클릭 이벤트
	 * @return
	 */
	OnClickListener update_OnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every visible row is reset to display mode first, so at most one row is in edit mode
			// after the tap.
			for (int i=0; i<lstView_Message.getChildCount(); i++) {
				((NextCodeViewHolder)lstView_Message.getChildAt(i).getTag()).edtText_Note.setVisibility(View.GONE);
				((NextCodeViewHolder)lstView_Message.getChildAt(i).getTag()).txtView_Note.setVisibility(View.VISIBLE);
			}
			
			// The update button's tag is the row's holder, set once in getView when the row is
			// inflated.
			NextCodeViewHolder holder = (NextCodeViewHolder)v.getTag();
			holder.edtText_Note.setVisibility(View.VISIBLE);
			holder.txtView_Note.setVisibility(View.GONE);
			
			// The editor starts with the row's current text and the cursor at its end.
			holder.edtText_Note.setText(holder.txtView_Note.getText());
			
			Selection.setSelection(holder.edtText_Note.getText(), holder.edtText_Note.length());
		}
	};
	
	/**
	 * @brief 엔터키 클릭시 Next 내용 수정
	 * @return
	 */
	private OnEditorActionListener onEditorActionListener = new OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the Done action saves; the editor's tag is the NextCode of the row it currently
			// shows, refreshed on each getView.
			if(actionId == EditorInfo.IME_ACTION_DONE){
				
				NextCode nextCode = (NextCode) v.getTag();
				updateNext(nextCode, v.getText().toString());
				
				// The list is requested again right away, and updateNext's response handler
				// requests it once more after the server confirms.
				setNextList(mNextCodeType.getCode());
			}
			
			// Returning false leaves the default Done handling to the keyboard.
			return false;
		}
	};
	
	
	/**
	 * @brief 삭제 버튼 클릭 이벤트
	 * @return
	 */
	private OnClickListener deleteNext_OnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The delete button's tag is set to the row's current NextCode on each getView, so
			// recycled rows delete the item they display.
			final NextCode nextCode = (NextCode) v.getTag();
			
			final AlertDialog.Builder alertDialogBuilder= new AlertDialog.Builder(mContext);
			alertDialogBuilder.setTitle("삭제 경고");
			alertDialogBuilder.setMessage("삭제 하시겠습니까?");
			alertDialogBuilder.setPositiveButton("예",new DialogInterface.OnClickListener() {
							 
				public void onClick(DialogInterface dialog,int id) {
					 deleteNext(nextCode);
				}
			});
			alertDialogBuilder.setNegativeButton("아니오",new DialogInterface.OnClickListener() {
							 
				public void onClick(DialogInterface dialog,int id) {
					return;
				}
			});
			alertDialogBuilder.show();
		}
	};
		
	
	/**
	 * @brief 리스트 선택 클릭 이벤트
	 * @return
	 */
	OnClickListener message_OnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// All rows drop back to display mode before the tapped note is used.
			for (int i=0; i<lstView_Message.getChildCount(); i++) {
				((NextCodeViewHolder)lstView_Message.getChildAt(i).getTag()).edtText_Note.setVisibility(View.GONE);
				((NextCodeViewHolder)lstView_Message.getChildAt(i).getTag()).txtView_Note.setVisibility(View.VISIBLE);
			}
			
			TextView text_Note = ((NextCodeViewHolder)v.getTag()).txtView_Note;
			
			// A hidden editor is shown with the short memo height before text is added.
			if(edtText_Contents.getVisibility() == View.GONE) {
				if(mHeight <= 1280)
					mMemoContainer.getLayoutParams().height = 200;
				else 
					mMemoContainer.getLayoutParams().height = 300;
				edtText_Contents.setVisibility(View.VISIBLE);
			}
			// The snippet is appended followed by CRLF, for example content "A" and note "B" give
			// "AB\r\n".
			edtText_Contents.setText(edtText_Contents.getText().toString() + text_Note.getText().toString() + "\r\n");
			edtText_Contents.requestFocus();
			InputMethodManager mgr = (InputMethodManager)getSystemService(SNextControl.this.INPUT_METHOD_SERVICE); 
			mgr.showSoftInput(edtText_Contents, InputMethodManager.SHOW_IMPLICIT);
			
			Selection.setSelection(edtText_Contents.getText(), edtText_Contents.length());
		}
	};

	
	/**
	 * @brief 치아 컨트롤 로드 및 next list 셋팅
	 * @return
	 */
	public void loadNextControl(String tooth, String code, String note) {
		
		// Fills the screen for the given note: teeth and text first, then the snippet list
		// request, an optional annotation download, the tall memo height, and finally the editor's
		// visibility.
		teethControl.setSelectedTeeth(tooth);
		
		
		//반드시 넣어야 함.
		
		edtText_Contents.setText(note);
		
		setNextList(code);
		
	    // Only update mode downloads a previously saved annotation or background image.
	    if(bUpdateMode && isExistSavedData == false) {
	    	
	    	if(annotationThread != null) {
	    		annotationThread.isInterrupted();
	    	}
	    	// 에노테이션을 동기화 시켜준다.
	    	annotationThread = new Thread(new AnnotationThread());
	    	annotationThread.start();
	    }
	    
	    
	    
		
	    //화면 높이에 따라 메모 영역 높이 설정
	    if(mHeight <= 1280)
			mMemoContainer.getLayoutParams().height = 450;
		else 
			mMemoContainer.getLayoutParams().height = 750;
		
		// A new note or a note with an annotation opens in drawing mode with the editor hidden; an
		// update without an annotation opens with the editor visible and focused.
		if(bUpdateMode == false) 
			edtText_Contents.setVisibility(View.GONE);
		else if(mAnnotationFileName != null && !mAnnotationFileName.equals(""))
			edtText_Contents.setVisibility(View.GONE);
		else {
			edtText_Contents.setVisibility(View.VISIBLE);
			edtText_Contents.requestFocus();
		}
	}

	/**
	 * @brief Next 리스트 조회
	 * @param code 조회할 Next 데이터의 타입
	 * @return
	 */
	private void setNextList(String code) {
		
		// The code is trimmed before sending; a null code would throw here before any request is
		// made.
		code = code.trim();
		
		String urlString = appCommonClass.getRealURL("RequestPage.aspx");
		try {
			
			MultipartParams params = new MultipartParams();
			params.addMultipartContent("request", "TxNextControl");
			params.addMultipartContent("requesttype", "json");
			// Tag "Q5" is the list query; the response is parsed by setNextList(InputStream).
			params.addMultipartContent("tag", "Q5");
			params.addMultipartContent("userid", appCommonClass.currentDoctorID);
			params.addMultipartContent("code", code);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,REQUEST_CODE_DATA_NEXTLIST, urlString, params);
	        }else{
	        	new HttpThread().execute(REQUEST_CODE_DATA_NEXTLIST, urlString, params);
	        }
	        
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}finally{
		
		}
	}
	
	/**
	 * @brief Next 리스트 OnPostExecute, Next 리스트 출력함
	 * @param in
	 * @return
	 */
	private void setNextList(InputStream in) {
		
		try {
			
			// Reads the whole response as text before parsing.
			String jsonBuf = ConvertUtilClass.getString(in);
			if(jsonBuf == "")return;
			
			JSONObject jsonRoot = new JSONObject(jsonBuf);
			
			// A false Result leaves the list unchanged; parse errors are only printed.
			if(jsonRoot.getBoolean("Result")){
				
				JSONArray jsonArray = jsonRoot.getJSONArray("Table");
				
				int count = jsonArray.length();
				
				// A non-empty table replaces the list and adapter; an empty table clears the view
				// by setting a null adapter.
				if(count>0){
					
					clearNextCodeList();
					clearAdapter();
					
					mNextCodeList = new ArrayList<NextCode>();
					
					for(int i = 0; i<count; i++){
						
						NextCode next = new NextCode();
						JSONObject json = jsonArray.getJSONObject(i);
						
						// Each row must have Seq, Note, Code and CodeName, or getString throws and
						// the remaining rows are skipped.
						next.setSeq(json.getString("Seq"));
						next.setNote(json.getString("Note"));
						next.setCode(json.getString("Code"));
						next.setCodeName(json.getString("CodeName"));
						
						mNextCodeList.add(next);
					}
					
					mNextCodeListRow = new NextCodeListRow(mContext, R.layout.ct_nextcontrolrow, mNextCodeList);
					lstView_Message.setAdapter(mNextCodeListRow);
					
				}else{
					
					lstView_Message.setAdapter(null);
				}
				
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
		}
	
	}

	
	/**
	 * @brief Next 수정
	 * @param nextCode 수정할 Next 데이터
	 * @param note 수정할 내용
	 * @return
	 */
	private void updateNext(NextCode nextCode, String note) {
		
		// Sends tag "A" with code, seq and note; used both for new snippets (seq not set) and for
		// edits from the list.
		String urlString = appCommonClass.getRealURL("RequestPage.aspx");
		try {
			
			MultipartParams params = new MultipartParams();
			params.addMultipartContent("request", "TxNextControl");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "A");
			params.addMultipartContent("userid", appCommonClass.currentDoctorID);
			params.addMultipartContent("code", nextCode.getCode());
			params.addMultipartContent("seq", nextCode.getSeq());
			params.addMultipartContent("note", note);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,REQUEST_CODE_DATA_NEXTUPDATE, urlString, params);
	        }else{
	        	new HttpThread().execute(REQUEST_CODE_DATA_NEXTUPDATE, urlString, params);
	        }
	        
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}finally{
		
		}
	}
	
	/**
	 * @brief Next 수정, OnPostExecute, Next 수정을 성공한 경우 Next 목록을 다시 확인
	 * @param in
	 * @return
	 */
	private void updateNext(InputStream in) {
		
		try {
			
			String jsonBuf = ConvertUtilClass.getString(in);
			if(jsonBuf == "")return;
			
			JSONObject jsonRoot = new JSONObject(jsonBuf);
			
			// A server refusal shows its Message; success clears the add box and reloads the
			// current type's list.
			if(!jsonRoot.getBoolean("Result")){
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
	    		alert.setTitle("경고");
	    		alert.setMessage(jsonRoot.getString("Message"));
	    		alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
	    		alert.show();
			}else{
				
				edtText_MemoAdd.setText("");
				setNextList(mNextCodeType.getCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
		}
	
	}
	
	/**
	 * @brief Next 삭제
	 * @param nextCode 삭제할 Next 데이터
	 * @return
	 */
	private void deleteNext(NextCode nextCode) {
		
		// Deletion sends only tag "D" and the seq; the response goes to deleteNext(InputStream).
		String urlString = appCommonClass.getRealURL("RequestPage.aspx");
		try {
			
			MultipartParams params = new MultipartParams();
			params.addMultipartContent("request", "TxNextControl");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "D");
			params.addMultipartContent("userid", appCommonClass.currentDoctorID);
			params.addMultipartContent("seq", nextCode.getSeq());
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,REQUEST_CODE_DATA_NEXTDELETE, urlString, params);
	        }else{
	        	new HttpThread().execute(REQUEST_CODE_DATA_NEXTDELETE, urlString, params);
	        }
	        
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}finally{
		
		}
	}
	
	/**
	 * @brief Next 삭제, OnPostExecute, Next 삭제를 성공한 경우 Next 목록을 다시 확인
	 * @param in
	 * @return
	 */
	private void deleteNext(InputStream in) {
		
		try {
			
			String jsonBuf = ConvertUtilClass.getString(in);
			if(jsonBuf == "")return;
			
			JSONObject jsonRoot = new JSONObject(jsonBuf);
			
			// Same handling as updateNext(InputStream) except the add box is left as it is.
			if(!jsonRoot.getBoolean("Result")){
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
	    		alert.setTitle("경고");
	    		alert.setMessage(jsonRoot.getString("Message"));
	    		alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
	    		alert.show();
			}else{
				
				setNextList(mNextCodeType.getCode());
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
		}
	
	}
	

	private void clearNextCodeList(){
		
		// Empties and nulls the list only when it has items; the caller assigns a new list right
		// after.
		if(mNextCodeList != null && mNextCodeList.size() > 0){
			
			mNextCodeList.removeAll(mNextCodeList);
			mNextCodeList.clear();
			mNextCodeList = null;
		}
	}
	private void clearAdapter(){
		
		// Only acts when the list view shows rows, then detaches the adapter by setting it to
		// null.
		if(lstView_Message.getChildCount() > 0){
			mNextCodeListRow.clear();
			mNextCodeListRow = null;
			lstView_Message.setAdapter(mNextCodeListRow);
		}
	}
	
	public NextCodeType getmNextCodeType() {
	
		return mNextCodeType;
	}

	public void setmNextCodeType(NextCodeType pMNextCodeType) {
	
		mNextCodeType = pMNextCodeType;
	}
	
	@Override
	public void didSelectedNextCodeType(NextCodeType pCodeType) {

		// Called by the NextCodeTypeList popover; stores the type, labels the button, and reloads
		// the list for its code.
		mNextCodeType = pCodeType;
		
		String name = mNextCodeType.getCodeName().trim();
		
		// A blank name becomes a single space for the button label.
		if(name.equals("") || name == null){
			name = " ";
		}
		
		btn_NextCodeType.setText(name);
		
		setNextList(pCodeType.getCode());
	}

	@Override
	public void didSelectedSaveFail(SaveFail pSaveFail) {

		// Loads a failed-save file into the canvas and remembers its path so onPostExecute deletes
		// it after a successful save.
		if(pSaveFail != null && pSaveFail.getFilePath() != null && !pSaveFail.getFilePath().equals("")) {
			mLocalSAMMFilePath = pSaveFail.getFilePath();
			mSPenDrawingView.loadNoteFile(mLocalSAMMFilePath);
		}
	}
	
	/**
	 * Adapter rows show a snippet's note and code name, with an inline editor and update and
	 * delete buttons.
	 */
	public class NextCodeListRow extends ArrayAdapter<NextCode>{
		
		ArrayList<NextCode> mItems;
		Integer mLayoutResourceId;
		
		public NextCodeListRow(Context context, int textViewResourceId, ArrayList<NextCode> objects) {
			
			super(context, textViewResourceId, objects);
			
			// These assignments write the activity's fields, since the adapter has none of its
			// own.
			mContext = context;
			appCommonClass = (AppCommonClass)context.getApplicationContext();
			mLayoutResourceId = textViewResourceId;
			mItems = objects;
			
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Listeners and the holder tag are set once when a row is inflated; the per-item tags
			// and texts below are refreshed on every call because recycled rows show other items.
			NextCode mItem = mItems.get(position);
			
			NextCodeViewHolder holder;
			
			if(convertView == null){ 
				
				holder = new NextCodeViewHolder();
				
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with a null parent, so the row's root layout parameters from XML are
				// not applied against the list.
				convertView = inflater.inflate(mLayoutResourceId, null);
				
				holder.edtText_Note = (EditText)convertView.findViewById(R.id.EditText_Note);
				holder.txtView_Note = (TextView)convertView.findViewById(R.id.TextView_Note);
				holder.txtView_CodeName = (TextView)convertView.findViewById(R.id.TextView_CodeName);
				
				holder.imgBtn_Update = (ImageButton)convertView.findViewById(R.id.ImageButton_Update);
				holder.imgBtn_Delete = (ImageButton)convertView.findViewById(R.id.ImageButton_Delete);
				
				holder.nextCode = mItem;
				
				// Rows start in display mode; the update button switches one row to its editor.
				holder.edtText_Note.setVisibility(View.GONE);
				holder.edtText_Note.setOnEditorActionListener(onEditorActionListener);
				
				holder.imgBtn_Update.setOnClickListener(update_OnClickListener);
				holder.imgBtn_Update.setTag(holder);
				
				holder.imgBtn_Delete.setOnClickListener(deleteNext_OnClickListener);
				
				convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
				convertView.setOnClickListener(message_OnClickListener);
				convertView.setTag(holder);	
				
				
				
			}else{
				
				holder = (NextCodeViewHolder) convertView.getTag();
				
			}
			
			// Delete and editor tags carry the NextCode, while the update button and the row carry
			// the holder.
			holder.imgBtn_Delete.setTag(mItem);
			holder.edtText_Note.setTag(mItem);
			
			holder.txtView_Note.setText(mItem.getNote());
			holder.txtView_CodeName.setText(mItem.getCodeName());
			
			
			return convertView;
		}
	}
	
	/**
	 * Holder for one row's views, stored as the row's tag so click handlers can reach its editor
	 * and text view.
	 */
	public class NextCodeViewHolder{
		
		NextCode nextCode;
		
		EditText edtText_Note;
		TextView txtView_Note;
		TextView txtView_CodeName;
		
		ImageButton imgBtn_Update;
		ImageButton imgBtn_Delete;
	}
	@Override
	public void dialogDismiss() {

		// Called when a popover asks to close; drops the reference and requests garbage
		// collection.
		if (qa != null) {
			qa.dismiss();
			qa = null;
			System.gc();
		}
	}
	
	/**
	 * Text-only insert that blocks on the network, so it must be called off the main thread; the
	 * success branch copies the server row into intentRecieved.
	 */
	public boolean insertNote(String pKind, final String pTeeth, String pMemo) {

		InputStream in = null;
		
		String urlString = "";
		String jsonBuf = "";
		boolean bResult = false;

		MultipartParams params;

		try {
			
			params = new MultipartParams();
			
			urlString = appCommonClass.getRealURL("RequestPage.aspx");
			
			params.addMultipartContent("request", "TxChartViewInsertNote");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "A1");
			params.addMultipartContent("teeth", pTeeth);
			params.addMultipartContent("patientid", patientid);
			params.addMultipartContent("userid", appCommonClass.currentDoctorID);
			params.addMultipartContent("doctorid", strTreatDoctorId);
			params.addMultipartContent("kind", pKind);
			params.addMultipartContent("memo", pMemo);
			params.addMultipartContent("assistid", strAssistId);
			
			in =  MultipartPost.executeMultipartPost(params, urlString);

			jsonBuf = ConvertUtilClass.getString(in);
			if(jsonBuf == "") return bResult;
			
			JSONObject jsonRoot = new JSONObject(jsonBuf);
			
			// The first table row is copied into intentRecieved under the same keys so the caller
			// receives the new note's data.
			if(jsonRoot.getBoolean("Result")){
				
				JSONArray jsonArray = jsonRoot.getJSONArray("Table");
				
				JSONObject jsonObject = jsonArray.getJSONObject(0);

				intentRecieved.putExtra("MDate", jsonObject.getString("MDate"));
				intentRecieved.putExtra("KindName", jsonObject.getString("KindName"));
				intentRecieved.putExtra("RealKindName", jsonObject.getString("RealKindName"));
				intentRecieved.putExtra("KindNo", jsonObject.getString("KindNo"));
				intentRecieved.putExtra("Tooth", jsonObject.getString("Tooth"));
				intentRecieved.putExtra("MedicalName", jsonObject.getString("MedicalName"));
				intentRecieved.putExtra("MedicalNo", jsonObject.getString("MedicalNo"));
				intentRecieved.putExtra("Doctor", jsonObject.getString("Doctor"));
				intentRecieved.putExtra("DoctorNo", jsonObject.getString("DoctorNo"));
				intentRecieved.putExtra("Price", jsonObject.getString("Price"));
				intentRecieved.putExtra("OrdNo", jsonObject.getString("OrdNo"));
				intentRecieved.putExtra("ImageKey", jsonObject.getString("ImageKey"));
				intentRecieved.putExtra("EtcMemos", jsonObject.getString("EtcMemos"));
				intentRecieved.putExtra("TxSelectNos", jsonObject.getString("TxSelectNos"));
				intentRecieved.putExtra("TxSelectNames", jsonObject.getString("TxSelectNames"));
				intentRecieved.putExtra("TxCount", jsonObject.getString("TxCount"));
				
				intentRecieved.putExtra("MasterKey", jsonObject.getString("MasterKey"));
				intentRecieved.putExtra("XRayYN", jsonObject.getString("XRayYN"));
				intentRecieved.putExtra("ImportantYN", jsonObject.getString("ImportantYN"));
				intentRecieved.putExtra("LastShow", jsonObject.getString("LastShow"));
				intentRecieved.putExtra("DetailKey", jsonObject.getString("DetailKey"));
				intentRecieved.putExtra("Height", jsonObject.getString("Height"));
				//에노테이션 적용시 추가
				intentRecieved.putExtra("ImgYN", jsonObject.getString("ImgYN"));
				intentRecieved.putExtra("MobileYN", jsonObject.getString("MobileYN"));
				intentRecieved.putExtra("ImageFtpName", jsonObject.getString("ImageFtpName"));

				bResult = true;
			}else{
				
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    		alert.setTitle("경고");
	    		alert.setMessage(jsonRoot.getString("Message"));
	    		alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
	    		// The alert is posted to the UI thread because this method runs on a worker.
	    		runOnUiThread(alert::show);
				bResult = false;
				
				// Sets an error result now; a later successful save replaces it with RESULT_OK.
				setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
			}
			
			return bResult;
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return bResult;
		}catch (Exception e) {
			e.printStackTrace();
			return bResult;
		}finally{	
			
		}
	}
	
	/**
	 * Writes the current drawing to a .spd file in external files storage when mounted, otherwise
	 * internal files storage, and returns that path, for example name "X" gives ".../X.spd".
	 */
	public String localCacheAnnotation(String fileName) {
		
		String mDefaultPath;
		if(AppCommonClass.isSDCardMounted())
			mDefaultPath = mContext.getExternalFilesDir(null).toString() + "/" + fileName + ".spd";
		else
			mDefaultPath = mContext.getFilesDir().toString() + "/" + fileName + ".spd";
		mSPenDrawingView.getNoteFile(mDefaultPath);
		return mDefaultPath;
	}
	
	/**
	 * Inserts a note: with a capture it first caches the drawing locally and uploads image,
	 * thumbnail and annotation in that order, stopping at the first failure with mSaveErrorMessage
	 * set; then it posts the note and copies the server row into intentRecieved.
	 */
	public boolean insertNote(String pKind, final String pTeeth, String pMemo, Bitmap pCaptureBitmap) {

		InputStream in = null;
		
		String urlString = "";
		String jsonBuf = "";
		boolean bResult = false;

		MultipartParams params;

		try {
			
			// This timestamped name is used only for the local temporary .spd copy, which is
			// deleted after success.
			String currentTime = getImageFileName();
			String pAnnotationFileName = "";
			String pThumbnailFileName = "";
			String pImageFileName = "";
			String localFileName = "";
			
			if(pCaptureBitmap != null) {
				localFileName = localCacheAnnotation(currentTime + "_Temp_Next");
				
				// A null bitmap makes uploadFtpImage take a fresh capture for the full image; each
				// upload call generates its own name with getImageFileName, so names may differ in
				// their millisecond digits.
				pImageFileName = uploadFtpImage("", null, appCommonClass.useFTPImageDownload);
				if(pImageFileName == null) {
					mSaveErrorMessage = "FTP File 저장 실패. Capture 이미지 저장에 실패했습니다.  [ insertPaintDatas ]";
					return bResult;
				}
				
				pThumbnailFileName = uploadFtpImage("_Thumbnail", pCaptureBitmap, appCommonClass.useFTPImageDownload);
				if(pThumbnailFileName == null) {
					mSaveErrorMessage = "FTP File 저장 실패. Thumbnail 이미지 저장에 실패했습니다.  [ insertPaintDatas ]";
					return bResult;
				}
				
				pAnnotationFileName = uploadFtpAnnotation(getImageFileName() + "_Annotation", "/Scan/", appCommonClass.useFTPImageDownload);
				if(pAnnotationFileName == null) {
					mSaveErrorMessage = "FTP File 저장 실패. Annotation 저장에 실패했습니다.  [ insertPaintDatas ]";
					return bResult;
				}
			}

			params = new MultipartParams();
			
			urlString = appCommonClass.getRealURL("RequestPage.aspx");
			
			params.addMultipartContent("request", "TxChartViewInsertNote");
			params.addMultipartContent("requesttype", "json");
			// Without FTP the image data travel inside the request, marked by tag "A10"; otherwise
			// "A1".
			if(!appCommonClass.useFTPImageDownload && pCaptureBitmap != null)
				params.addMultipartContent("tag", "A10");
			else
				params.addMultipartContent("tag", "A1");
			
			if(pCaptureBitmap != null) {
				//SAVE_GUBUN가 S일 때 미리보기와 본화면 데이터도 저장해준다.
				params.addMultipartContent("savegubun", "S");
				params.addMultipartContent("filterkindno", pKind);
				params.addMultipartContent("imageftpname", pImageFileName);
				params.addMultipartContent("thumbnailfilename", pThumbnailFileName);
				params.addMultipartContent("annotationfilename", pAnnotationFileName);
				// Without FTP the preview bytes, the viewer bytes and the annotation file bytes
				// are sent inline.
				if(!appCommonClass.useFTPImageDownload) {
					params.addMultipartContent("predata", mSPenDrawingView.getSaveCaptureByteArray(true, false, false));
					params.addMultipartContent("viewerdata", mSPenDrawingView.getSaveCaptureByteArray(false, false, false));
					params.addMultipartContent("annData", saveAnnotationFile(pAnnotationFileName));
				}
				// Sent as "width,height", for example an 800 by 600 capture gives "800,600".
				params.addMultipartContent("thumbnailsize", pCaptureBitmap.getWidth() + "," + pCaptureBitmap.getHeight());
			}
			params.addMultipartContent("teethvisible", "Y");
			params.addMultipartContent("usebackgroudline", mBolUseBackgroudLine?"Y":"N");
			params.addMultipartContent("teeth", pTeeth);
			params.addMultipartContent("patientid", patientid);
			params.addMultipartContent("userid", appCommonClass.currentDoctorID);
			params.addMultipartContent("doctorid", strTreatDoctorId);
			params.addMultipartContent("kind", pKind);
			params.addMultipartContent("memo", pMemo);
			params.addMultipartContent("assistid", strAssistId);
			
			in =  MultipartPost.executeMultipartPost(params, urlString);

			jsonBuf = ConvertUtilClass.getString(in);
			if(jsonBuf == "") return bResult;
			
			JSONObject jsonRoot = new JSONObject(jsonBuf);
			
			if(jsonRoot.getBoolean("Result")){
				
				JSONArray jsonArray = jsonRoot.getJSONArray("Table");
				
				JSONObject jsonObject = jsonArray.getJSONObject(0);

				intentRecieved.putExtra("MDate", jsonObject.getString("MDate"));
				intentRecieved.putExtra("KindName", jsonObject.getString("KindName"));
				intentRecieved.putExtra("RealKindName", jsonObject.getString("RealKindName"));
				intentRecieved.putExtra("KindNo", jsonObject.getString("KindNo"));
				intentRecieved.putExtra("Tooth", jsonObject.getString("Tooth"));
				intentRecieved.putExtra("MedicalName", jsonObject.getString("MedicalName"));
				intentRecieved.putExtra("MedicalNo", jsonObject.getString("MedicalNo"));
				intentRecieved.putExtra("Doctor", jsonObject.getString("Doctor"));
				intentRecieved.putExtra("DoctorNo", jsonObject.getString("DoctorNo"));
				intentRecieved.putExtra("Price", jsonObject.getString("Price"));
				intentRecieved.putExtra("OrdNo", jsonObject.getString("OrdNo"));
				intentRecieved.putExtra("ImageKey", jsonObject.getString("ImageKey"));
				intentRecieved.putExtra("EtcMemos", jsonObject.getString("EtcMemos"));
				intentRecieved.putExtra("TxSelectNos", jsonObject.getString("TxSelectNos"));
				intentRecieved.putExtra("TxSelectNames", jsonObject.getString("TxSelectNames"));
				intentRecieved.putExtra("TxCount", jsonObject.getString("TxCount"));
				
				intentRecieved.putExtra("MasterKey", jsonObject.getString("MasterKey"));
				intentRecieved.putExtra("XRayYN", jsonObject.getString("XRayYN"));
				intentRecieved.putExtra("ImportantYN", jsonObject.getString("ImportantYN"));
				intentRecieved.putExtra("LastShow", jsonObject.getString("LastShow"));
				intentRecieved.putExtra("DetailKey", jsonObject.getString("DetailKey"));
				intentRecieved.putExtra("Height", jsonObject.getString("Height"));
				//에노테이션 적용시 추가
				intentRecieved.putExtra("ImgYN", jsonObject.getString("ImgYN"));
				intentRecieved.putExtra("MobileYN", jsonObject.getString("MobileYN"));
				intentRecieved.putExtra("ImageFtpName", jsonObject.getString("ImageFtpName"));

				// With no capture localFileName is empty and the delete has nothing to remove.
				File localFile = new File(localFileName);
				localFile.delete();
				
				bResult = true;
			}else{
				
				// A server refusal is reported through mSaveErrorMessage, shown later by
				// onPostExecute.
				mSaveErrorMessage = jsonRoot.getString("Message");
				bResult = false;
				
				setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
			}
			
			return bResult;
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return bResult;
		}catch (Exception e) {
			e.printStackTrace();
			return bResult;
		}finally{	
			
		}
	}
	
	/**
	 * Updates an existing note by master key with the same upload sequence as insertNote; tags are
	 * "U10" or "U1", and savegubun is always sent from mMobileYN.
	 */
	public boolean updateNote(String pKind, final String pTeeth, String pMemo, String pMasterKey, Bitmap pCaptureBitmap) {

		InputStream in = null;
		
		String urlString = "";
		String jsonBuf = "";
		
		
		boolean bResult = false;
		
		MultipartParams params;

		try {
			
			String currentTime = getImageFileName();
			String pAnnotationFileName = "";
			String pThumbnailFileName = "";
			String pImageFileName = "";
			String localFileName = "";
			
			if(pCaptureBitmap != null) {
				// Timestamped local cache of the drawing, deleted after the server confirms.
				localFileName = localCacheAnnotation(currentTime + "_Temp_Next");
				
				pImageFileName = uploadFtpImage("", null, appCommonClass.useFTPImageDownload);
				if(pImageFileName == null) {
					mSaveErrorMessage = "FTP File 저장 실패. Capture 이미지 저장에 실패했습니다.  [ insertPaintDatas ]";
					return bResult;
				}
				
				pThumbnailFileName = uploadFtpImage("_Thumbnail", pCaptureBitmap, appCommonClass.useFTPImageDownload);
				if(pThumbnailFileName == null) {
					mSaveErrorMessage = "FTP File 저장 실패. Thumbnail 이미지 저장에 실패했습니다.  [ insertPaintDatas ]";
					return bResult;
				}
				
				pAnnotationFileName = uploadFtpAnnotation(getImageFileName() + "_Annotation", "/Scan/", appCommonClass.useFTPImageDownload);
				if(pAnnotationFileName == null) {
					mSaveErrorMessage = "FTP File 저장 실패. Annotation 저장에 실패했습니다.  [ insertPaintDatas ]";
					return bResult;
				}
			}
			
			params = new MultipartParams();
			
			urlString = appCommonClass.getRealURL("RequestPage.aspx");
			
			params.addMultipartContent("request", "TxChartViewInsertNote");
			params.addMultipartContent("requesttype", "json");
			// Without FTP and with a capture the inline-data tag "U10" is used, otherwise "U1".
			if(!appCommonClass.useFTPImageDownload && pCaptureBitmap != null)
				params.addMultipartContent("tag", "U10");
			else
				params.addMultipartContent("tag", "U1");
			
			if(pCaptureBitmap != null) {
				//SAVE_GUBUN가 S일 때 미리보기와 본화면 데이터도 저장해준다.
				mMobileYN = "S";
				params.addMultipartContent("filterkindno", pKind);
				params.addMultipartContent("imageftpname", pImageFileName);
				params.addMultipartContent("thumbnailfilename", pThumbnailFileName);
				params.addMultipartContent("annotationfilename", pAnnotationFileName);
				if(!appCommonClass.useFTPImageDownload) {
					params.addMultipartContent("predata", mSPenDrawingView.getSaveCaptureByteArray(true, false, false));
					params.addMultipartContent("viewerdata", mSPenDrawingView.getSaveCaptureByteArray(false, false, false));
					params.addMultipartContent("annData", saveAnnotationFile(pAnnotationFileName));
				}
				params.addMultipartContent("thumbnailsize", pCaptureBitmap.getWidth() + "," + pCaptureBitmap.getHeight());
			}
			// Sent even without a capture, so a "P" note keeps its mode on update.
			params.addMultipartContent("savegubun", mMobileYN);
			params.addMultipartContent("teethvisible", "Y");
			params.addMultipartContent("usebackgroudline", mBolUseBackgroudLine?"Y":"N");
			params.addMultipartContent("teeth", pTeeth);
			params.addMultipartContent("patientid", patientid);
			params.addMultipartContent("userid", appCommonClass.currentDoctorID);
			params.addMultipartContent("doctorid", strTreatDoctorId);
			params.addMultipartContent("kind", pKind);
			params.addMultipartContent("memo", pMemo);
			params.addMultipartContent("masterkey", pMasterKey);
			params.addMultipartContent("assistid", strAssistId);

			in =  MultipartPost.executeMultipartPost(params, urlString);

			jsonBuf = ConvertUtilClass.getString(in);
			if(jsonBuf == "") return bResult;
			
			JSONObject jsonRoot = new JSONObject(jsonBuf);
			
			// Like insertNote, the first table row replaces the Intent extras returned to the
			// caller.
			if(jsonRoot.getBoolean("Result")){
				
				JSONArray jsonArray = jsonRoot.getJSONArray("Table");
				
				JSONObject jsonObject = jsonArray.getJSONObject(0);

				intentRecieved.putExtra("MDate", jsonObject.getString("MDate"));
				intentRecieved.putExtra("KindName", jsonObject.getString("KindName"));
				intentRecieved.putExtra("RealKindName", jsonObject.getString("RealKindName"));
				intentRecieved.putExtra("KindNo", jsonObject.getString("KindNo"));
				intentRecieved.putExtra("Tooth", jsonObject.getString("Tooth"));
				intentRecieved.putExtra("MedicalName", jsonObject.getString("MedicalName"));
				intentRecieved.putExtra("MedicalNo", jsonObject.getString("MedicalNo"));
				intentRecieved.putExtra("Doctor", jsonObject.getString("Doctor"));
				intentRecieved.putExtra("DoctorNo", jsonObject.getString("DoctorNo"));
				intentRecieved.putExtra("Price", jsonObject.getString("Price"));
				intentRecieved.putExtra("OrdNo", jsonObject.getString("OrdNo"));
				intentRecieved.putExtra("ImageKey", jsonObject.getString("ImageKey"));
				intentRecieved.putExtra("EtcMemos", jsonObject.getString("EtcMemos"));
				intentRecieved.putExtra("TxSelectNos", jsonObject.getString("TxSelectNos"));
				intentRecieved.putExtra("TxSelectNames", jsonObject.getString("TxSelectNames"));
				intentRecieved.putExtra("TxCount", jsonObject.getString("TxCount"));
				
				intentRecieved.putExtra("MasterKey", jsonObject.getString("MasterKey"));
				intentRecieved.putExtra("XRayYN", jsonObject.getString("XRayYN"));
				intentRecieved.putExtra("ImportantYN", jsonObject.getString("ImportantYN"));
				intentRecieved.putExtra("LastShow", jsonObject.getString("LastShow"));
				intentRecieved.putExtra("DetailKey", jsonObject.getString("DetailKey"));
				intentRecieved.putExtra("Height", jsonObject.getString("Height"));
				//에노테이션 적용시 추가
				intentRecieved.putExtra("ImgYN", jsonObject.getString("ImgYN"));
				intentRecieved.putExtra("MobileYN", jsonObject.getString("MobileYN"));
				intentRecieved.putExtra("ImageFtpName", jsonObject.getString("ImageFtpName"));
				
				File localFile = new File(localFileName);
				localFile.delete();

				bResult = true;
			}else{
				
				mSaveErrorMessage = jsonRoot.getString("Message");
				bResult = false;
				
				setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
			}
			
			return bResult;
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return bResult;
		}catch (Exception e) {
			e.printStackTrace();
			return bResult;
		}finally{
			
		}
		
	}
	
	
	/**
	 * @brief Annotation 파일 또는 배경 이미지를 불러오는 스레드
	 */
	public class AnnotationThread implements Runnable{
		
		/**
		 * Runs on a worker: posts 1 to show the spinner, downloads the annotation (update mode
		 * with "S") or else the background image, and posts 3 on failure or 2 when done or when
		 * there was nothing to fetch.
		 */
		@Override
		public void run() {
			// A new Message is built for each post because a sent message belongs to the queue.
			Message msg = new Message();
			msg.what = 1;
			annotationHandler.sendMessage(msg);
			
			if(mAnnotationFileName != null && !mAnnotationFileName.equals("") && mMobileYN.equals("S") && bUpdateMode){
				if(!getFtpSAMMFile(mAnnotationFileName, "/Scan/")) {
					msg = new Message();
					msg.what = 3;
					annotationHandler.sendMessage(msg);
					return;
				}
			}else if(mFileName != null && !mFileName.equals("")){
				//백그라운드 이미지를 설정해주기 위한 이미지 다운로드
				mBackImage = getFtpPCImage(mFileName, "/Scan/");
				if(mBackImage == null){
    				msg = new Message();
    				msg.what = 3;
    				annotationHandler.sendMessage(msg);
    				return;
				}
			}
			msg = new Message();
			msg.what = 2;
			annotationHandler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Downloads an annotation into the cache folder and sets mSAMMFilePath. The name must have at
	 * least eight characters: characters 0–4, 4–6 and 6–8 become folders, e.g. a name starting
	 * "12345678" under "/Scan/" gives "/Scan/1234/56/78/".
	 */
	private boolean getFtpSAMMFile(String fileName, String directory){
		

		String mDefaultPath = "";
		String mFirstPath = "";
		
		if(fileName == null || fileName.equals(""))return false;
		
		 if(AppCommonClass.isSDCardMounted()){
	 		mFirstPath = mContext.getExternalCacheDir().getAbsolutePath();
	 	 }
	 	 else{
	 		mFirstPath =mContext.getCacheDir().getAbsolutePath();
	 	 }
		 
		 mDefaultPath = mFirstPath + directory + fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";
		 String remotePath = directory + fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";
		
		 // A name without an extension is given ".spd".
		 if(!fileName.contains("."))
			 fileName = fileName + ".spd";
		 if(appCommonClass.useFTPImageDownload) {
			 FtpClientMgr ftpClientMgr = new FtpClientMgr();
			 String localFilePath = mDefaultPath + fileName;
			 
			 File checkFile = new File(localFilePath); 
			 
			//연결이 되면
			if(ftpClientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))){
						
				//로그인
				if(ftpClientMgr.login("FTP_USER", "FTP_PASSWORD")){
	
					//다운로드
					ftpClientMgr.setConnectMode(1);
					ftpClientMgr.cd(remotePath);
					
					FTPFile[] ftpFileList = ftpClientMgr.list();

					if(ftpFileList == null) {
						ftpClientMgr.logout();
						ftpClientMgr.disconnect();
						return false;
					}
					
					for (FTPFile ftpFile : ftpFileList) {
						if (ftpFile.getName().equals(fileName)) {
							// Downloads only when the remote size differs from the cached file's
							// length; a missing local file has length 0, so it is fetched.
							if (ftpFile.getSize() != checkFile.length()) {
	
								if (!ftpClientMgr.get(mDefaultPath, fileName, FtpClientMgr.BINARY_FILE_TYPE)) {
									Log.d("FtpDownLoader", "File DownLoad Failed!!");
								} else {
									Log.d("FtpDownLoader",
											"File DownLoad Success!!");
								}
							} else {
								Log.d("FtpDownLoader", "File is DownLoaded!!");
							}
						}
					}
					
					// A downloaded ".ams" file is renamed to ".spd" so the drawing view loads it.
					if (fileName.contains(".ams")) {
						File amsFile = new File(mDefaultPath, fileName);
						fileName = fileName.replace(".ams", ".spd");
						File spdFile = new File(mDefaultPath, fileName);

						amsFile.renameTo(spdFile);
					}
					mSAMMFilePath = mDefaultPath + fileName;
					
					ftpClientMgr.logout();
					ftpClientMgr.disconnect();
					
					return true;
				}else{
					Log.d("FtpDownLoader", "FTP Login Failed!!");
					ftpClientMgr.disconnect();
				}
			}else{
				Log.d("FtpDownLoader", "FTP Connect Failed!!");
			}
		
		 }
		 else {
			// Without FTP the file is read over HTTP from the web server's ImageData folder with
			// the same dated path; spaces in the name are sent as "%20".
			final String BASE_URL = "http://"+appCommonClass.webServer_IP+":"+appCommonClass.webServer_PORT+"/ImageData";
			 
			String url = BASE_URL + remotePath;
			
			if(fileName.contains(" ")) {
				fileName = fileName.replace(" ", "%20");
			}
			
			url += fileName;
						
			HttpClient client = AndroidHttpClient.newInstance("Android");
			final HttpGet getRequest = new HttpGet(url);
				
			try {
				
				HttpResponse response = client.execute(getRequest);
				final int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) { 
					Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url); 
					return false;
				}
					
				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream inputStream = null;
					FileOutputStream os = null;
					try {
						inputStream = entity.getContent(); 
						
						// Creates each folder of the cache path in turn, from the root down,
						// before writing the file.
						String[] dirs = mDefaultPath.split("/");
						String fileDir = "/";
						File file;
						for (String dir : dirs) {
							fileDir += dir + "/";
							file = new File(fileDir);
							if (!file.isDirectory())
								file.mkdir();
						}
						
						// The local copy always gets the ".spd" extension, whatever the remote
						// one.
						fileName = fileName.replace(".ams", ".spd");
						file = new File(mDefaultPath, fileName);

						os = new FileOutputStream(file);
						byte[] bytes = new byte[1024];
						int read = 0;
						// Copies in 1024-byte chunks until read returns zero or less.
						while ((read = inputStream.read(bytes)) > 0) {
							os.write(bytes, 0, read);
						}
						mSAMMFilePath = mDefaultPath + fileName;
						os.close();
						inputStream.close();
					}
					catch (Throwable e) {
						// 파일 저장 중 오류가 나면 실패로 처리
						if (os != null) os.close();
						return false;
					}
					finally { 
						if (inputStream != null) { 
							inputStream.close(); 
						}
						entity.consumeContent(); 
					}
					return true;
				} 
			} 
			catch (IOException e) { 
				getRequest.abort(); 
				Log.w("download", "I/O error while retrieving bitmap from " + url, e); 
			}
			catch (IllegalStateException e) { 
				getRequest.abort(); 
				Log.w("download", "Incorrect URL: " + url); 
			}
			catch (Exception e) { 
				getRequest.abort(); 
				Log.w("download", "Error while retrieving bitmap from " + url, e); 
			}
			finally { 
				// The client is closed in every case, including the early return for a non-200
				// status.
				if ((client instanceof AndroidHttpClient)) { 
					((AndroidHttpClient) client).close(); 
				} 
			}
		}
		
		return false;
	}
	
	/**
	 * Fetches a background image using the same dated folder rules as getFtpSAMMFile, adding
	 * ".jpg" when there is no extension; returns null on any failure.
	 */
	private Bitmap getFtpPCImage(String fileName, String directory) {

		Bitmap rBitmap = null;
		String mDefaultPath = "";
		String mFirstPath = "";
		
		if(fileName == null || fileName.equals(""))return null;
		
		 if(AppCommonClass.isSDCardMounted()){
	 		mFirstPath = mContext.getExternalCacheDir().getAbsolutePath();
	 	 }
	 	 else{
	 		mFirstPath =mContext.getCacheDir().getAbsolutePath();
	 	 }
		 
		 mDefaultPath = mFirstPath + directory + fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";
		 String remotePath = directory + fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";
		
		 if(!fileName.contains("."))
			 fileName = fileName + ".jpg";
		 if(appCommonClass.useFTPImageDownload) {
			 FtpClientMgr ftpClientMgr = new FtpClientMgr();
			 String localFilePath = mDefaultPath + fileName;
			 
			 File checkFile = new File(localFilePath); 
			 
			//연결이 되면
			if(ftpClientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))){
						
				//로그인
				if(ftpClientMgr.login("FTP_USER", "FTP_PASSWORD")){
	
					//다운로드
					ftpClientMgr.setConnectMode(1);
					ftpClientMgr.cd(remotePath);
					
					FTPFile[] ftpFileList = ftpClientMgr.list();
	
					if(ftpFileList == null) {
						ftpClientMgr.logout();
						ftpClientMgr.disconnect();
						return null;
					}
					
					for (FTPFile ftpFile : ftpFileList) {
						if (ftpFile.getName().equals(fileName)) {
							// Downloads only when the cached file's length differs from the remote
							// size.
							if (ftpFile.getSize() != checkFile.length()) {
	
								if (!ftpClientMgr.get(mDefaultPath, fileName, FtpClientMgr.BINARY_FILE_TYPE)) {
									Log.d("FtpDownLoader", "File DownLoad Failed!!");
								} else {
									Log.d("FtpDownLoader",
											"File DownLoad Success!!");
								}
							} else {
								Log.d("FtpDownLoader", "File is DownLoaded!!");
							}
						}
					}
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					try {
						// Decodes at half size, e.g. 2000x1500 becomes 1000x750; on
						// OutOfMemoryError it retries at quarter size (500x375) and returns null
						// if that also fails.
						options.inSampleSize = 2;
						rBitmap = BitmapFactory.decodeFile(localFilePath, options);
						Log.d("FtpDownLoader", "Return Bitmap OK !!");
					}catch(OutOfMemoryError e) {
						Log.d("FtpDownLoader", "Out of Memory !!");
						options.inSampleSize = 4;
						try {
							rBitmap = BitmapFactory.decodeFile(localFilePath, options);
							Log.d("FtpDownLoader", "Return Bitmap OK !!");
						}catch(OutOfMemoryError e2) {
							ftpClientMgr.logout();
							ftpClientMgr.disconnect();
							return null;
						}
					}
					
					ftpClientMgr.logout();
					ftpClientMgr.disconnect();
					
					return rBitmap;
				}else{
					Log.d("FtpDownLoader", "FTP Login Failed!!");
					ftpClientMgr.disconnect();
				}
			}else{
				Log.d("FtpDownLoader", "FTP Connect Failed!!");
			}
		
		 }
		 else {
			    String url = "";
				// Mode "C" reads the file from the web ImageData folder; other modes ask
				// RequestPage for the note's binary image by master key, mode and kind.
				if(mMobileYN.equals("C")){
		 			
			 		final String BASE_URL = "http://"+appCommonClass.webServer_IP+":"+appCommonClass.webServer_PORT+"/ImageData";
					
					url = BASE_URL + remotePath + fileName;
			 	}else {
			 		
			 		url = appCommonClass.getRealURL("RequestPage.aspx") + "?request=TxChartView&requesttype=binary&tag=Q2&masterkey="+strMasterKey+"&mobileyn="+mMobileYN+"&kind="+strKindCode;
			 	}
				
				try {
					// Glide's blocking get waits for the decoded bitmap, which is acceptable only
					// because this runs on AnnotationThread's worker.
					rBitmap = Glide.with(mContext).load(url).asBitmap().into(-1, -1).get();
				} catch (ExecutionException e) {
					return null;
				} catch (InterruptedException e) {
					return null;
				}
		}
		
		return rBitmap;
	}
	
	/**
	 * Writes the drawing to "<filename>.spd" in the cache folder (external when mounted) and
	 * returns the bytes getNoteFile gives, which insertNote and updateNote send as "annData".
	 */
	public byte[] saveAnnotationFile(String filename) {
		String mDefaultPath = "";
		
		
		if(AppCommonClass.isSDCardMounted()){
	 		mDefaultPath = mContext.getExternalCacheDir() + "/";
			mDefaultPath = mContext.getExternalCacheDir() + "/" + filename+".spd";
	 	}
	 	else{
	 		mDefaultPath = mContext.getCacheDir() + "/";
			mDefaultPath = mContext.getCacheDir() + "/" + filename+".spd";
	 	}
		return mSPenDrawingView.getNoteFile(mDefaultPath);
	}
	
	/**
	 * With FTP it writes the bitmap to the cache folder, uploads it into the dated folder for a
	 * new name and returns "<name><postFix>.jpg", or null on failure; without FTP it returns such
	 * a name and writes nothing.
	 */
	public String uploadFtpImage(String postFix, Bitmap saveData, boolean useFtp) {
		
		String mLocalDir = "";
		String mDefaultPath = "";
		
		if(useFtp) {
			FtpClientMgr ftpClientMgr = new FtpClientMgr();
			
			if(postFix == null) postFix = "";
			
			if(saveData == null) {
				// A null bitmap means the full-size capture with all flags false.
				saveData = mSPenDrawingView.getSaveCaptureBitmap(false, false, false);
			}
			
	 		// A new timestamped name is generated and stored in the field for each call.
	 		mFileName = getImageFileName();
	 	
	 		if(AppCommonClass.isSDCardMounted()){
	 			mLocalDir = mContext.getExternalCacheDir() + "/";
	 			mDefaultPath = mContext.getExternalCacheDir() + "/" + mFileName + postFix + ".jpg";
	 	 }
	 	 else{
	 		 mLocalDir = mContext.getCacheDir() + "/";
	 		 mDefaultPath = mContext.getCacheDir() + "/" + mFileName + postFix + ".jpg";
	 	 }
		 

		FileOutputStream mFOS = null;

		// 이미지 파일로 저장
		try {
			mFOS = new FileOutputStream(mDefaultPath);
			
			// Stored as PNG under a ".jpg" name; PNG ignores the quality value 100. The bitmap is
			// recycled after writing, so the caller's bitmap no longer has pixel data.
			saveData.compress(Bitmap.CompressFormat.PNG, 100, mFOS);
			saveData.recycle();
			try {
				mFOS.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.d("Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving");
			return null;
		} 
		
		// When enabled, the file is also sent through the application's own upload helper before
		// the regular FTP upload.
		if(appCommonClass.useRansomwareDllSave){
			appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, mLocalDir, getFtpDirectoryPath(mFileName, "/Scan/"), mFileName + postFix + ".jpg");
		}
		//로컬에 저장한 이미지 파일을 FTP 서버로 전송.
			
			//연결이 되면
			if(ftpClientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))){
	
				//로그인
				if(ftpClientMgr.login("FTP_USER", "FTP_PASSWORD")){
	
					//업로드
					ftpClientMgr.setConnectMode(1);
					// The remote folder comes from the new name's first eight characters, as in
					// getFtpDirectoryPath.
					ftpClientMgr.cd(getFtpDirectoryPath(mFileName, "/Scan/"));
					if(!ftpClientMgr.put(mLocalDir, mFileName + postFix +".jpg", FtpClientMgr.BINARY_FILE_TYPE, 1)){
	
						Log.d("FtpUpLoad", "File UpLoad Failed!!");
						
						ftpClientMgr.logout();
						ftpClientMgr.disconnect();
						return null;
						
					}
					
					ftpClientMgr.logout();
					ftpClientMgr.disconnect();
					
					return mFileName + postFix +".jpg";
	
				} else {
					Log.d("FtpDownLoader", "FTP Login Failed!!");
					ftpClientMgr.disconnect();
					return null;
				}
	
			} else {
				Log.d("FtpDownLoader", "FTP Connect Failed!!");
				return null;
			}
	
		}
		else {
			// A null postfix is treated as empty, as in the FTP branch.
			if(postFix == null) postFix = "";
			mFileName = getImageFileName();
			return mFileName + postFix +".jpg";
		}
	}

	/**
	 * With FTP it writes the drawing to "<fileName>.spd" in the cache folder, uploads it into the
	 * dated folder under directory and returns that file name, or null on failure; without FTP it
	 * returns the name without writing.
	 */
	public String uploadFtpAnnotation(String fileName, String directory, boolean useFtp) {
		String mLocalDir = "";
		String mDefaultPath = "";
		
		if(useFtp) {
			FtpClientMgr ftpClientMgr = new FtpClientMgr();
			
			if(AppCommonClass.isSDCardMounted()){
		 		mLocalDir = mContext.getExternalCacheDir() + "/";
				mDefaultPath = mContext.getExternalCacheDir() + "/" + fileName+".spd";
		 	}
		 	else{
		 		mLocalDir = mContext.getCacheDir() + "/";
				mDefaultPath = mContext.getCacheDir() + "/" + fileName+".spd";
		 	}
			
			mSPenDrawingView.getNoteFile(mDefaultPath);
			
			// The helper upload always targets "/Scan/", while the regular upload below uses the
			// directory argument.
			if(appCommonClass.useRansomwareDllSave){
				appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, mLocalDir, getFtpDirectoryPath(fileName, "/Scan/"), fileName + ".spd");
			}
			//연결이 되면
			if(ftpClientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))){
	
				//로그인
				if(ftpClientMgr.login("FTP_USER", "FTP_PASSWORD")){
	
					//업로드
					ftpClientMgr.setConnectMode(1);
					ftpClientMgr.cd(getFtpDirectoryPath(fileName, directory));
					if(!ftpClientMgr.put(mLocalDir, fileName+".spd", FtpClientMgr.BINARY_FILE_TYPE, 1))
					{
	
						Log.d("FtpUpLoad", "File UpLoad Failed!!");
						
						ftpClientMgr.logout();
						ftpClientMgr.disconnect();
						return null;
						
					}
					
					ftpClientMgr.logout();
					ftpClientMgr.disconnect();
					
					return fileName+".spd";
	
				} else {
					Log.d("FtpDownLoader", "FTP Login Failed!!");
					ftpClientMgr.disconnect();
					return null;
				}
	
			} else {
				Log.d("FtpDownLoader", "FTP Connect Failed!!");
				return null;
			}
		}
		else {
			return fileName+".spd";
		}
	}
	
	/**
	 * @brief 저장할 이미지 파일 이름
	 * @return yyyyMMddHHmmssSSS_차트ID_환자이름
	 *  */
	
	public String getImageFileName() {
		// Produces 17 timestamp digits followed by "_chartId_patientName"; the first eight digits
		// later become the year/month/day folders.
		String currentTime = "";
		
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		long now = System.currentTimeMillis();
		currentTime = fmt.format(now);
		currentTime = currentTime + "_" + this.strChartId + "_" + this.strPatientName;

		return  currentTime;
	}
	
	/** 
	 * @함수명 : getFtpDirectoryPath 
	 * @함수설명 : FTP 이미지 경로
	 * @param fileName
	 * @param directory
	 * @return
	 */
	public String getFtpDirectoryPath(String fileName, String directory) {
		// Splits the first eight characters into 4/2/2 folders, e.g. "12345678_x" with "/Scan/"
		// gives "/Scan/1234/56/78/"; shorter names throw StringIndexOutOfBoundsException.
		return directory + fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";
	}

	@Override
	public void insertAudioRec() {
		
		// 음성녹음파일 업로드 및 DB저장
		appCommonClass.saveAudioRec();
		setResult(AppCommonClass.RESULT_AUDIO_REC_SAVED, intentRecieved);
	}
}
