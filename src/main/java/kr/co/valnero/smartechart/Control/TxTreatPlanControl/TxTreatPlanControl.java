/*
 * Manages one patient's treatment plans on screen, talking to the server through multipart posts
 * to RequestPage.aspx with request TxTreatPlan and a short tag that names the action. A load
 * starts with setTreatPlanDate, whose reply builds a strip of date chips, one per plan master.
 * Choosing a chip calls setTreatPlan, whose reply fills the tab strip (one tab per detail key) and
 * treatPlanList, and displayTreatPlanList then shows the rows of the current tab. Every request
 * runs through HttpThread or SignHttpThread, which hand the reply to a handler chosen by request
 * code on the UI thread; mMasterKey, mDetailKey, mDecisionKey and mSeq carry the selection between
 * these steps, with "-1" marking a date or tab not yet saved on the server. New rows are made in
 * child activities, and their results trigger a reload of the current master.
 */
package kr.co.valnero.smartechart.Control.TxTreatPlanControl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.TreatDoctor;
import kr.co.valnero.smartechart.Common.Info.TreatPlan;
import kr.co.valnero.smartechart.Common.Info.TxEtcCode;
import kr.co.valnero.smartechart.Common.Recorder.AudioRecorder;
import kr.co.valnero.smartechart.Common.http.AndroidHttpClient;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.ImageViewerControl.ImageViewerControl;
import kr.co.valnero.smartechart.Control.PicControl.PicControl;
import kr.co.valnero.smartechart.Control.PopoverDialog.QuickAction;
import kr.co.valnero.smartechart.Control.SPicContrl.SPicControl;
import kr.co.valnero.smartechart.Control.STabletControl.STabletControl;
import kr.co.valnero.smartechart.Control.TabletControl.TabletControl;
import kr.co.valnero.smartechart.Control.TeethControl.TeethView;
import kr.co.valnero.smartechart.Control.TxTreatPlanControl.PopUpViews.TxTreatPlanTeethView;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.QuickActionDialogInterface;
import kr.co.valnero.smartechart.Tx.Interface.TreatDoctorSelectedInderface;
import kr.co.valnero.smartechart.Tx.Interface.TxDataBaseMethodsInterface;
import kr.co.valnero.smartechart.Tx.Interface.TxEtcCodeSelectedInterface;
import kr.co.valnero.smartechart.Tx.PopoverView.TxEtcCodeView;
import kr.co.valnero.smartechart.Tx.Utils.TxImageDownloader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that implements the callbacks of four interfaces; of these, only didSelectedTxEtcCode,
 * dialogDismiss and insertAudioRec do any work here.
 */
public class TxTreatPlanControl extends Activity implements TxDataBaseMethodsInterface.AudioRecInterface, QuickActionDialogInterface,
		TxEtcCodeSelectedInterface, TreatDoctorSelectedInderface {//각종 인터페이스 구현
	/**
	 * Application object cast from getApplicationContext(). It supplies the server URL builder,
	 * the logged-in doctor id, the permission flags, the screen metrics and the shared audio
	 * recorder. TreatPlanListRow's constructor assigns it again from its own context.
	 */
	private AppCommonClass appCommonClass;
	private Intent intentRecieved;
	private Context mContext;
	/**
	 * Window width in pixels, read in onWindowFocusChanged. It stays 0 until the window first
	 * gains focus, and image rows in getView size themselves from it.
	 */
	public int mWidth;
	//var
	private String mPatientID;
	private String mTreatDoctorId;
	private String mTreatDoctorName;
	/**
	 * Today's date as eight digits, yyyyMMdd, built in onCreate. It seeds the new-plan date picker
	 * and is the fallback seed of the end-date picker.
	 */
	private String mCurDate;
	private String mPatientName;
	
	private String mChartId;
	/**
	 * Key of the selected plan master. "-1" means a date was picked, or nothing is loaded yet, and
	 * no master exists on the server; the add buttons then create the master first with tag A1
	 * before opening an editor.
	 */
	private String mMasterKey;
	/**
	 * Key of the selected tab within the master. "-1" marks a tab added only on screen, with no
	 * rows yet. The key is passed to the editors so that new rows land in this tab.
	 */
	private String mDetailKey;
	/**
	 * Sequence key of the selected row. It is sent with the row delete, status and important
	 * requests, and to the editors on update. It is set to null when a row is deselected.
	 */
	private String mDetailSeq;
	/**
	 * Detail key of the decided tab of this master, taken from the C77 field on load, or "-1" when
	 * there is none. The decided tab is drawn in red and shows the price panel.
	 */
	private String mDecisionKey;
	/**
	 * Next sequence number for a new row in the current tab: the last row's Seq plus one, or 0 for
	 * an empty tab. displayTreatPlanList derives it.
	 */
	private int mSeq; //로컬에서 0부터 사용
	/**
	 * The codes picked through TxEtcCodeView (status, planner, two remarks) and the end date as
	 * yyyyMMdd are held here. updateTreatPlanMaster sends them with tag CU. They are reset
	 * whenever another plan is loaded or a new date is picked.
	 */
	private String mStatus;
	private String mTreatPlaner;
	private String mBigo1;
	private String mBigo2;
	private String mEndDate;
	/**
	 * Master key passed in by the caller under "MasterKey". When it is set, setPlanDate selects
	 * the date chip with the same C45 key instead of the first one.
	 */
	private String mCallMasterKey;
	/**
	 * Sign file path and folder returned by the S request. openSignView passes them to the viewer,
	 * updateSifnFileInfo records them with tag SU, and deleteSignFile sends the folder with tag SD
	 * when signing is cancelled.
	 */
	private String mSignFilePath;
	private String mSignFolderPath;
	/**
	 * "Y" when the loaded master has a non-empty C56 field or after a successful sign update; "N"
	 * otherwise.
	 */
	private String mSignYN;
	/**
	 * Plan date of the current master. The date picker and saveTreatPlanMaster(InputStream) store
	 * it as yyyy-MM-dd, while setTreatPlanList stores C61 exactly as the server sends it.
	 * saveTreatPlanMaster(String) strips the dashes before sending.
	 */
	private String mPlanDate;
	/**
	 * Kind of the row being created or selected. An add button sets it before creating a master so
	 * that saveTreatPlanMaster(InputStream) knows which editor to open; that method then clears
	 * it. Row selection sets it from the row.
	 */
	private String mKind;//Tooth, Memo, Tablet, Image
	/**
	 * When true, getView hides each row's contents and shows its state text instead.
	 */
	private boolean mBusy = false;
	private boolean mSign = false;
	
	
	/**
	 * Request codes passed as the first argument of HttpThread or SignHttpThread; onPostExecute
	 * switches on them to pick the reply handler. REQUEST_CODE_UPDATE_TITLE has no case there, and
	 * REQUEST_CODE_DELETE_SIGNFILE has an empty one.
	 */
	private final int REQUEST_CODE_DATA_PLANDATE= 101;
	private final int REQUEST_CODE_DATA_PLANLIST= 102;
	private final int REQUEST_CODE_DELETE_PLANLISTROW= 111;
	private final int REQUEST_CODE_DELETE_PLANLISTTAB= 112;
	private final int REQUEST_CODE_INSERT_PLANLIST= 113;
	private final int REQUEST_CODE_SAVE_DECISIONPLAN= 114;
	private final int REQUEST_CODE_SAVE_UNDECISIONPLAN= 115;
	private final int REQUEST_CODE_UPDATE_PLANLIST= 116;
	private final int REQUEST_CODE_UPDATE_TITLE= 117;
	private final int REQUEST_CODE_UPDATE_STATUS= 118;
	private final int REQUEST_CODE_COPY_PLANTAB= 119;
	private final int REQUEST_CODE_DELETE_PLAN= 120;
	private final int REQUEST_CODE_UPDATE_SIGNINFO= 121;
	private final int REQUEST_CODE_GET_SIGNFILE= 122;
	private final int REQUEST_CODE_DELETE_SIGNFILE= 123;
	/**
	 * Request codes for startActivityForResult; onActivityResult maps them to a reload or to the
	 * sign-file update. The picture and tablet editors are started with the literal 1 instead.
	 */
	private final int START_ACTIVITY_FOR_TREE_INSERT= 1001;
	private final int START_ACTIVITY_FOR_MEMO_INSERT= 1002;
	private final int START_ACTIVITY_FOR_SIGN_INSERT= 1003;

	/**
	 * Item indexes of the status dialog built in statusProcessingClickListener. Each index maps to
	 * the status letter sent with tag US, and STATUS_N sends an empty status.
	 */
	private final int STATUS_I = 0; //진행
	private final int STATUS_E = 1; //완료
	private final int STATUS_B = 2; //보류
	private final int STATUS_C = 3; //취소
	private final int STATUS_N = 4; //초기화
	/**
	 * Text colour for rows flagged ImportantYN "Y", taken from the "ImportantColor" extra. -1, the
	 * default when the extra is absent, turns the highlight off in getView.
	 */
	private int mImportantColor;
	
	//view
	private Button btn_NewPlan;
	private Button btn_Save;
	private Button btn_Close;
	private Button btn_Add;
	private Button btn_Copy;
	private Button btn_Decision;
	private Button btn_DeleteAll;
	private Button btn_Sign;
	private Button btn_DeleteTab;
	private Button btn_Tree;
	private Button btn_Memo;
	private Button btn_Pic;
	private Button btn_Tablet;
	private Button btn_Rec;
	private Button btn_TxEtcCode;
	private Button btn_Bigo1;
	private Button btn_Bigo2;
	private Button btn_TreatPlaner;
	private Button btn_EndDate;
	private Button btn_PriceSave;
	private Button btn_Important;
	private Button btn_Edit;
	private Button btn_MemoEdit;
	private Button btn_Delete;
	private Button btn_ToothProcessing;
	private Button btn_Processing;
	private Button btn_PatientInfo;
	
	private TextView txtView_RecTime;
	private TextView txtView_TabTotalPrice;
	
	private LinearLayout linLayout_PlanDateViewer;
	private LinearLayout linLayout_PlanViewer;
	private LinearLayout linLayout_TreatInsertOperation;
	private LinearLayout linLayout_TreatEtcOperation;
	private LinearLayout linLayout_Price;
	private LinearLayout linLayout_TotalPrice;
	
	private HorizontalScrollView hScrollView_PlanDateViewer;
	private HorizontalScrollView hScrollView_PlanViewer;
	
	private ImageButton imgBtn_MoreLeft;
	private ImageButton imgBtn_MoreRight;
	private ImageButton imgBtn_MoreLeft2;
	private ImageButton imgBtn_MoreRight2;
	
	private EditText editText_TotalPrice;
	private EditText editText_PrePrice;
	private EditText editText_PayCount;
	private EditText editText_PayPrice;
	private EditText editText_PlanMemo;
	
	int mTeethWidth;
	int mDoctorWidth;
	/**
	 * The application's kScaledDensity truncated to an int. Chip and tab padding and text size
	 * only handle the values 1 and 2 when the screen height is at most 1280 pixels; other values
	 * keep the view defaults.
	 */
	int mScaledDensity;
	int mHorizentalWidth;
	
	ListView lstView_TreatList;

	/**
	 * Every row of the loaded master across all of its tabs; displayTreatPlanList filters it by
	 * detail key. It is null until a reply handler creates it.
	 */
	ArrayList<TreatPlan> treatPlanList;
	/**
	 * Row the user tapped or long-pressed. The edit, delete, memo and tooth-status buttons act on
	 * it and do nothing while it is null. It is cleared on every list reload.
	 */
	TreatPlan selectedTreat;
	/**
	 * Row whose teeth view was tapped; the tooth popup edits this row.
	 */
	TreatPlan modifyTreatPlan;
	TreatPlanListRow treatListRow;
	/**
	 * Current popover, kept so that dialogDismiss can close it.
	 */
	QuickAction qa;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_txtreatplancontrol);
        mContext = this;
        appCommonClass = (AppCommonClass) getApplicationContext();
        intentRecieved = getIntent();
		// The extras are read under the caller's own keys. The patient id, chart id and name are
		// forwarded to every editor and to the sign request.
		mPatientID =intentRecieved.getStringExtra("patientid");
		mChartId = intentRecieved.getStringExtra("ChartId");
		mPatientName = intentRecieved.getStringExtra("PatientName");
		mTreatDoctorId = intentRecieved.getStringExtra("TreatDoctorId");
		mTreatDoctorName = intentRecieved.getStringExtra("TreatDoctorName");
		mImportantColor = intentRecieved.getIntExtra("ImportantColor", -1);
		mCallMasterKey = intentRecieved.getStringExtra("MasterKey");

        hScrollView_PlanDateViewer = (HorizontalScrollView)findViewById(R.id.HorizontalScrollView_PlanDateViewer);
        hScrollView_PlanViewer = (HorizontalScrollView)findViewById(R.id.HorizontalScrollView_PlanViewer);
        btn_NewPlan = (Button) findViewById(R.id.Button_NewPlan);
        btn_Save = (Button) findViewById(R.id.Button_Save);
        btn_Close = (Button) findViewById(R.id.Button_Close);
        btn_Rec= (Button) findViewById(R.id.Button_Rec);
        btn_Add= (Button) findViewById(R.id.Button_Add);
        btn_Copy= (Button) findViewById(R.id.Button_Copy);
        btn_Decision= (Button) findViewById(R.id.Button_Decision);
        btn_DeleteAll= (Button) findViewById(R.id.Button_DeleteAll);
        btn_Sign= (Button) findViewById(R.id.Button_Sign);
        btn_DeleteTab= (Button) findViewById(R.id.Button_DeleteTab);
        btn_Tree = (Button) findViewById(R.id.Button_Tree);
        btn_Memo = (Button) findViewById(R.id.Button_Memo);
        btn_Pic = (Button) findViewById(R.id.Button_Pic);
        btn_Tablet = (Button) findViewById(R.id.Button_Tablet);
        btn_TxEtcCode = (Button) findViewById(R.id.Button_TxEtcCode);
        btn_Bigo1 = (Button) findViewById(R.id.Button_Bigo1);
        btn_Bigo2 = (Button) findViewById(R.id.Button_Bigo2);
        btn_TreatPlaner = (Button) findViewById(R.id.Button_TreatPlaner);
        btn_EndDate = (Button) findViewById(R.id.Button_Date);
        btn_PriceSave = (Button) findViewById(R.id.Button_PriceSave);
        btn_Important = (Button) findViewById(R.id.Button_Important);
        btn_Edit = (Button) findViewById(R.id.Button_Edit);
        btn_MemoEdit = (Button) findViewById(R.id.Button_MemoEdit);
        btn_Delete = (Button) findViewById(R.id.Button_Delete);
        btn_ToothProcessing = (Button) findViewById(R.id.Button_ToothProcessing);
        btn_Processing = (Button) findViewById(R.id.Button_Processing);
        
        txtView_RecTime = (TextView) findViewById(R.id.TextView_RecTime);
        
        linLayout_PlanDateViewer = (LinearLayout) findViewById(R.id.LinearLayout_PlanDateViewer);
        linLayout_PlanViewer = (LinearLayout) findViewById(R.id.LinearLayout_PlanViewer);
        linLayout_TreatInsertOperation = (LinearLayout) findViewById(R.id.LinearLayout_TreatInsertOperation);
        linLayout_TreatEtcOperation = (LinearLayout) findViewById(R.id.LinearLayout_TreatEtcOperation);
        linLayout_Price = (LinearLayout) findViewById(R.id.LinearLayout_Price);
        linLayout_TotalPrice = (LinearLayout) findViewById(R.id.LinearLayout_TotalPrice);
        
        imgBtn_MoreLeft = (ImageButton) findViewById(R.id.ImageButton_MoreLeft); 
        imgBtn_MoreRight= (ImageButton) findViewById(R.id.ImageButton_MoreRight); 
        imgBtn_MoreLeft2 = (ImageButton) findViewById(R.id.ImageButton_MoreLeft2); 
        imgBtn_MoreRight2= (ImageButton) findViewById(R.id.ImageButton_MoreRight2); 
        
        btn_PatientInfo = (Button) findViewById(R.id.Button_PatientInfo);
        
        lstView_TreatList = (ListView) findViewById(R.id.ListView_TreatList);
        
        txtView_TabTotalPrice = (TextView) findViewById(R.id.TextView_TabTotalPrice); 
        
        editText_TotalPrice= (EditText) findViewById(R.id.EditText_TotalPrice);
        editText_PrePrice= (EditText) findViewById(R.id.EditText_PrePrice);
        editText_PayCount= (EditText) findViewById(R.id.EditText_PayCount);
        editText_PayPrice= (EditText) findViewById(R.id.EditText_PayPrice);
        editText_PlanMemo= (EditText) findViewById(R.id.EditText_PlanMemo);
        
        btn_NewPlan.setOnClickListener(newPlanClickListener);
        btn_DeleteAll.setOnClickListener(deleteTreatPlanClickListener);
        btn_Sign.setOnClickListener(new OnClickListener(){ //서명: 계획의 서명할 페이지(S)를 받아 서명 화면을 연다
			@Override
			public void onClick(View view) {
				getSignFile();
			}
        });
        btn_Add.setOnClickListener(addClickListener);
        btn_Copy.setOnClickListener(copyClickListener);
        btn_Save.setOnClickListener(saveClickListener);
        btn_Decision.setOnClickListener(decisionClickListener);
        // The price-save button shares the decide listener, which branches on the clicked button's
        // own text. Only the unconfirm label sends D6; any other text stores the current tab as
        // decided and sends A6 with the price fields.
        btn_PriceSave.setOnClickListener(decisionClickListener);
        
        btn_TxEtcCode.setOnClickListener(txetccodeClickListener);
        btn_Bigo1.setOnClickListener(txetccodeClickListener);
        btn_Bigo2.setOnClickListener(txetccodeClickListener);
        btn_TreatPlaner.setOnClickListener(txetccodeClickListener);
        btn_EndDate.setOnClickListener(EndDateClickListener);
        btn_Edit.setOnClickListener(editClickListener);
        btn_MemoEdit.setOnClickListener(editMemoClickListener);
        btn_DeleteTab.setOnClickListener(deleteTreatPlanTabClickListener);
        btn_Delete.setOnClickListener(deleteTreatPlanRowClickListener);
        btn_ToothProcessing.setOnClickListener(teethStatusOnClickListener);
        btn_Processing.setOnClickListener(statusProcessingClickListener);
        btn_Important.setOnClickListener(importantClickListener);
        // The four add buttons share one pattern. With no saved master, they record the row kind
        // and create the master first with tag A1, and saveTreatPlanMaster(InputStream) opens the
        // matching editor once the key arrives. Otherwise the editor opens at once.
        btn_Tree.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				if(mMasterKey == "-1"){
					mKind = "Tooth";
					saveTreatPlanMaster(mPlanDate);					
				} else{
					openTxTreatPlanTreeControl();
				}
				return;
			}
        	
        });
        btn_Memo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				if(mMasterKey == "-1"){
					mKind = "Memo";
					saveTreatPlanMaster(mPlanDate);					
				} else{
					openTxTreatPlanMemoControl(false);
				}
				return;
			}
        	
        });
        btn_Pic.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				if(mMasterKey == "-1"){
					mKind = "Image";
					saveTreatPlanMaster(mPlanDate);					
				} else{
					openPicControl(false);
				}
				return;
			}
        	
        });
        btn_Tablet.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				if(mMasterKey == "-1"){
					mKind = "Tablet";
					saveTreatPlanMaster(mPlanDate);					
				} else{
					openTabletControl(false);
				}
				return;
			}
        	
        });
        btn_Rec.setOnClickListener(recCompleteClickListener);
        
        // Closing returns RESULT_OK with the received intent. This overwrites any result code that
        // insertAudioRec set earlier.
        btn_Close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, intentRecieved);
				finish();
			}
		});

        // During a drag, the left and right arrow hints are recomputed from the scroll offset.
        // Returning false lets the scroll view still handle the touch.
        hScrollView_PlanDateViewer.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_MOVE) {
					checkViewerStates(imgBtn_MoreLeft, imgBtn_MoreRight, hScrollView_PlanDateViewer,linLayout_PlanDateViewer);
				}
				
				return false;
			}
		});
        hScrollView_PlanViewer.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_MOVE) {
					checkViewerStates(imgBtn_MoreLeft2, imgBtn_MoreRight2, hScrollView_PlanViewer,linLayout_PlanViewer);
				}
				
				return false;
			}
		});

		mScaledDensity =(int) ((AppCommonClass)getApplicationContext()).kScaledDensity;
        // Starts the load chain: it resets the selection keys and asks for the patient's plan
        // dates with tag Q; setPlanDate handles the reply.
        setTreatPlanDate();
        
        // 기존 음성녹음기가 없는 경우 재 생성
        if( appCommonClass.audioRecorder == null )
        {
        	appCommonClass.audioRecorder = new AudioRecorder(mContext);
        }
        
        if(appCommonClass.currentPatientInfo != null)
        	btn_PatientInfo.setText(appCommonClass.currentPatientInfo);
        
        // 오디오 녹음 관련
   		checkAudioRecState();
   		
   		getWindow().setSoftInputMode(
	            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //키보드 숨기기
   		
   		// The date is formatted with dashes and the dashes are then stripped, leaving eight
   		// digits. The pickers parse the result by fixed substring positions 0-4, 4-6 and 6-8.
   		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
   		mCurDate = sdf.format(new Date()).replace("-",""); //오늘날짜
   		
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    		super.onWindowFocusChanged(hasFocus);
    		// Read on every focus change, so the value follows the current display; getView uses
    		// it for image rows.
    		mWidth = getWindowManager().getDefaultDisplay().getWidth();
			mTeethWidth = 188;
			mDoctorWidth = 120;
    }
	@Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Only RESULT_OK triggers work. The tree, memo, picture and tablet editors all reload
	        // the current master through setTreatPlan, while an OK from the sign viewer records
	        // the sign file with tag SU.
	        if(resultCode == RESULT_OK) { 
	        	switch(requestCode) {
	             case START_ACTIVITY_FOR_TREE_INSERT:	 	            	
	            	setTreatPlan(mMasterKey);
	                break; 
	             case START_ACTIVITY_FOR_MEMO_INSERT:
	                setTreatPlan(mMasterKey);
	                break; 
	             case START_ACTIVITY_FOR_SIGN_INSERT:
	            	updateSifnFileInfo();
	                break;
	        	case 1: //그림, 태블릿 화면에서 돌아옴
	        		setTreatPlan(mMasterKey);
	        		break;
	         	default:
	                break;             
	        	}
	     }else if(resultCode == RESULT_CANCELED) {
	    	 if(requestCode == START_ACTIVITY_FOR_SIGN_INSERT) {
	    		 deleteSignFile();
	    	 }
	     }
	}
	
	@Override
	protected void onDestroy() {
		// When the loaded master has no rows left, the empty master is deleted on the server with
		// tag D as the activity is destroyed; the guard also skips the -1 placeholder key. Any
		// reply still goes through HttpThread's REQUEST_CODE_DELETE_PLAN case.
		if(treatPlanList != null && treatPlanList.size() == 0 && mMasterKey !="-1" && mMasterKey !="") {
			String sRequestURL = appCommonClass.getRealURL("RequestPage.aspx");
		   	MultipartParams params = new MultipartParams();
			try {
				params.addMultipartContent("request", "TxTreatPlan");
				params.addMultipartContent("requesttype", "json");
				params.addMultipartContent("tag", "D");
				params.addMultipartContent("masterkey", mMasterKey);	
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	        		new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , REQUEST_CODE_DELETE_PLAN, sRequestURL, params);
	        	}else {
	        		new HttpThread().execute(REQUEST_CODE_DELETE_PLAN, sRequestURL, params);
	        	}
			}catch( Exception e) {
				e.printStackTrace();
			}finally {
				params = null;
				sRequestURL = null;				
			}
		}
		super.onDestroy();	
	}
	
	//plan list 
	private void addTreatPlanList(String sKind, String sMedicalNo, String sMedicalName, String sPrice, String sToothNumber){
		TreatPlan plan = new TreatPlan();
		plan.setMasterKey(mMasterKey);
		plan.setDetailKey(mDetailKey);
		plan.setDetailSeq("-1");
		plan.setMedicalNo(sMedicalNo);
		plan.setMedicalName(sMedicalName);
		plan.setMemo("");
		plan.setKind(sKind);
		plan.setPrice(sPrice);
		plan.setToothAll(sToothNumber);
		plan.setSEL2(sToothNumber);// 전체치아와 같은 값
		plan.setPicSize("0,0");
		plan.setFtpImageName("");
		SimpleDateFormat sdf = new SimpleDateFormat("yy.MM.dd", Locale.KOREA);		
		plan.setAddDate(sdf.format(new Date()));
		
		treatPlanList.add(plan);		
		displayTreatPlanList(mDetailKey);		
		
	}
	
	/**
	 * Resets every selection field to its empty state, then asks for the patient's plan dates with
	 * tag Q. The reply goes to setPlanDate, which fills the date chips and selects one.
	 */
	private void setTreatPlanDate() {
		String sRequestURL =  appCommonClass.getRealURL("RequestPage.aspx");
		MultipartParams params = new MultipartParams();
    	mMasterKey = "-1";
       	mDetailKey = "-1";
		mDetailSeq = "-1";
       	mDecisionKey = "-1";
       	mSeq = 0;
       	mStatus = "";
       	mTreatPlaner ="";
       	mBigo1 = "";
       	mBigo2 = "";
       	mEndDate = "";
       	mPlanDate="";
       	mSignYN = "N";
		try{
        	params.addMultipartContent("request", "TxTreatPlan");
        	params.addMultipartContent("requesttype", "json");
        	params.addMultipartContent("tag", "Q");
        	params.addMultipartContent("patientid", mPatientID);
			// From HONEYCOMB on, the task runs on the thread pool, so several requests can be in
			// flight at once; older platforms fall back to execute(). The arguments must stay in
			// the order request code, URL, params, because HttpThread reads them by index.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        		new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , REQUEST_CODE_DATA_PLANDATE, sRequestURL, params);
        	}else {
        		new HttpThread().execute(REQUEST_CODE_DATA_PLANDATE, sRequestURL, params);
        	}
			
        }catch( Exception e) {
        	
        	e.printStackTrace();
        }finally {
        	params = null;
        	sRequestURL = null;				
        }
	}
	/**
	 * Reloads one master with tag Q2 after clearing the master-level codes; setTreatPlanList
	 * rebuilds the tabs and rows from the reply. The decide button shows the confirm label until
	 * the reply says that a tab is decided.
	 */
	private void setTreatPlan(String sTreatPlanKey){
		btn_Decision.setText("계획확정");
		
		mStatus = "";
       	mTreatPlaner ="";
       	mBigo1 = "";
       	mBigo2 = "";
       	mEndDate = "";
       	mPlanDate = "";
       	String sRequestURL =  appCommonClass.getRealURL("RequestPage.aspx");
		MultipartParams params = new MultipartParams();
		try{
        	params.addMultipartContent("request", "TxTreatPlan");
        	params.addMultipartContent("requesttype", "json");
        	params.addMultipartContent("tag", "Q2");
        	params.addMultipartContent("masterkey", sTreatPlanKey);       	
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        		new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , REQUEST_CODE_DATA_PLANLIST, sRequestURL, params);
        		
        	}else {
        		new HttpThread().execute(REQUEST_CODE_DATA_PLANLIST, sRequestURL, params);
        	}
        }catch( Exception e) {
        	e.printStackTrace();
        }finally {
        	params = null;
        	sRequestURL = null;				
        }
	}
	
	/**
	 * Shows only the rows of one tab: it filters treatPlanList by detail key, sums the prices for
	 * the tab total and derives mSeq. For rows priced "10000" and "2500" the total is 12500, shown
	 * as "12,500". A price that Double.valueOf cannot parse throws to the caller.
	 */
	private void displayTreatPlanList(String sDetailKey){
		
		ArrayList<TreatPlan> fillterTreatPlanList = new ArrayList<TreatPlan>();
		
		double dTotalPrice = 0;
		for(int i = 0; i<treatPlanList.size();i++){ 
			if(sDetailKey.equals(treatPlanList.get(i).getDetailKey())){ //detailkey에 따라 필터한다. tab 선택했을때 해당 리스트 출력
				fillterTreatPlanList.add(treatPlanList.get(i));
				dTotalPrice = dTotalPrice + Double.valueOf(treatPlanList.get(i).getPrice());
			}
		}
		txtView_TabTotalPrice.setText(getPriceString(String.valueOf(dTotalPrice)));
			
		// With rows whose last Seq is "4", mSeq becomes 5; with no rows it is 0. Seq is parsed as
		// an int, so a non-numeric value throws.
		if(fillterTreatPlanList.size() > 0)
			mSeq = Integer.valueOf(fillterTreatPlanList.get(fillterTreatPlanList.size()-1).getSeq()) + 1; //마지막 항목 seq + 1
		else
			mSeq = 0;
			
		// A new adapter is built on every call, so the list also returns to the top.
		treatListRow = new TreatPlanListRow(mContext,R.layout.ct_txtreatplanrow,fillterTreatPlanList);
		lstView_TreatList.setAdapter(treatListRow);
    	lstView_TreatList.setSelectionFromTop(0, 0);
	}
	/**
	 * Shows or hides the left and right arrows of a horizontal strip. With the strip 500 pixels
	 * wide and the content 800: at scroll 0 only the right arrow shows; at scroll 300, 300 + 500 =
	 * 800, so only the left arrow shows; in between, both show. Content no wider than the strip
	 * hides both.
	 */
	public void checkViewerStates(ImageButton imgBtnPrevious2, ImageButton imgBtnNext2,HorizontalScrollView obj,LinearLayout objLinLayout) {
		int iScrollViewWidth = obj.getWidth();
		int iLinearLayoutWidth = objLinLayout.getWidth();
		if (iScrollViewWidth >= iLinearLayoutWidth){
			imgBtnPrevious2.setVisibility(View.INVISIBLE);
			imgBtnNext2.setVisibility(View.INVISIBLE);
		}else {
				int iScrolledWidth = obj.getScrollX();
				if (iScrolledWidth == 0){
					imgBtnPrevious2.setVisibility(View.INVISIBLE);
					imgBtnNext2.setVisibility(View.VISIBLE);
				}else if ((iScrolledWidth + iScrollViewWidth) == iLinearLayoutWidth) {
					imgBtnPrevious2.setVisibility(View.VISIBLE);
					imgBtnNext2.setVisibility(View.INVISIBLE);
				}else {
					imgBtnPrevious2.setVisibility(View.VISIBLE);
					imgBtnNext2.setVisibility(View.VISIBLE);
				}
		}
			
		
	}
//Thread 가져오기------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	@SuppressWarnings("deprecation")
	private class HttpThread extends AsyncTask <Object, Void, InputStream> {
		
		/**
		 * Request code of this task, read from the first argument; onPostExecute switches on it.
		 * Each HttpThread instance carries exactly one request.
		 */
		int mAtRequestCode;
		
		
		/**
		 * Runs the multipart post off the UI thread. obj[0] is the request code, obj[1] the URL
		 * and obj[2] the MultipartParams; the response stream is passed on to onPostExecute.
		 */
		@Override
		protected InputStream doInBackground(Object... obj) {
			
			if( obj != null && obj.length > 0 ){
				mAtRequestCode = (Integer)obj[0];
			}
			
			return MultipartPost.executeMultipartPost((MultipartParams)obj[2], (String)obj[1]);
		}
		 /**
		  * Dispatches on the UI thread, and a null stream does nothing. The reload-style codes are
		  * all parsed by setTreatPlanList, which uses the code to choose the tab selected
		  * afterwards.
		  */
		 protected void onPostExecute( InputStream is ) {
			 
			 if( is != null )
			 {
	
				 switch(mAtRequestCode)
				 {
					case REQUEST_CODE_DATA_PLANDATE:
						setPlanDate(is);
						break;
					case REQUEST_CODE_DATA_PLANLIST:			
					case REQUEST_CODE_DELETE_PLANLISTROW:	
					case REQUEST_CODE_DELETE_PLANLISTTAB:
					case REQUEST_CODE_UPDATE_STATUS:
					case REQUEST_CODE_COPY_PLANTAB:
						setTreatPlanList(is,mAtRequestCode);
						break;
					case REQUEST_CODE_INSERT_PLANLIST:
						saveTreatPlanMaster(is);
						break;
					case REQUEST_CODE_SAVE_DECISIONPLAN:
						saveDecision(is);
						break;
					case REQUEST_CODE_SAVE_UNDECISIONPLAN:
						saveUnDecision(is);
						break;
					case REQUEST_CODE_UPDATE_PLANLIST:
						updateTreatPlan(is);
						break;
					// For a master delete, deleteTreatPlanList handles the reply first, and
					// updateTreatPlan is then handed the same stream.
					case REQUEST_CODE_DELETE_PLAN:
						deleteTreatPlanList(is);
						updateTreatPlan(is);
						break;
					default:
				 }
			 }
	            
	   }
	}
	/**
	 * Reply to the SU request: a true Result marks the plan as signed by setting mSignYN to "Y".
	 * An empty reply returns early, and parse errors are only logged.
	 */
	private void updateSignFileInfo(InputStream is)
	{
		try {
			String sResult = ConvertUtilClass.getString(is);
			if( sResult == "" ) return;
			JSONObject objJSON = new JSONObject(sResult);
			
			if( objJSON.getBoolean("Result") == true )
			{
				mSignYN = "Y";
			}
			objJSON = null;
			sResult = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//치료계획 날짜 셋팅
	private void setPlanDate(InputStream is){
		// Reply to tag Q: rebuilds the date chips from the Table array. Each chip is tagged with
		// its C45 master key and shows the Title field as its text.
		try {
			String sResult = ConvertUtilClass.getString(is);
			if( sResult == "" ) return;
			// Both strips are cleared before parsing, so a reply that fails to parse leaves them
			// empty.
			this.linLayout_PlanDateViewer.removeAllViews();
			this.linLayout_PlanViewer.removeAllViews();
			JSONObject objJSON = new JSONObject(sResult);
			
			if( objJSON.getBoolean("Result") == true )
			{
				JSONArray jArray = objJSON.getJSONArray("Table");
				int iCount = jArray.length();
				int iSelectedIndex = 0;
				if( iCount > 0 ){
					treatPlanList = new ArrayList<TreatPlan>();
					for(int i =0; i < iCount; i++)
					{
						objJSON = jArray.getJSONObject(i);
						// Without a caller key, the first row's master is selected. With a caller
						// key, the row whose C45 equals it is selected. If no row matches,
						// mMasterKey keeps the "-1" set by setTreatPlanDate while the first chip
						// is still highlighted.
						if(mCallMasterKey == null){
							if(i == 0){
								mMasterKey = objJSON.getString("C45");
								iSelectedIndex = 0;
							}
						}else{
							if(mCallMasterKey.equals(objJSON.getString("C45"))){//부모창에서 넘어온 고유키와 동일
								mMasterKey = mCallMasterKey;
								iSelectedIndex = i;
								
							}
						}
						addTreatPlanDate(objJSON.getString("C70"), objJSON.getString("Title"), objJSON.getString("C45"),false);
					}
					linLayout_PlanDateViewer.getChildAt(iSelectedIndex).setBackgroundResource(R.drawable.action_item_selected); //저장된 계획 선택
					for(int i=0; i<linLayout_PlanDateViewer.getChildCount(); i++)
					linLayout_PlanDateViewer.getChildAt(i).setPadding(15, 10, 15, 10);
					setTreatPlan(mMasterKey); //선택적용
				}else{
					this.linLayout_Price.setVisibility(View.GONE);
					this.linLayout_TreatInsertOperation.setVisibility(View.GONE);
					// performClick runs newPlanClickListener, so the date picker opens without a
					// tap.
					btn_NewPlan.performClick();//신규등록창 띄우기
				}		
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reply to tag CU, and also used after a master delete. A true Result ends the activity with
	 * RESULT_OK; any other reply leaves the screen open.
	 */
	private void updateTreatPlan(InputStream is){ // 성공 시 결과 전달 후 종료
	try {
		String sResult = ConvertUtilClass.getString(is);
		if( sResult == "" ) return;
		JSONObject objJSON = new JSONObject(sResult);
		if( objJSON.getBoolean("Result") == true ){
			setResult(RESULT_OK, intentRecieved);
			finish();
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	}
	/**
	 * Reply handler for Q2 and for every action that reloads a master: row delete, tab delete,
	 * status or important change, and tab copy. Table holds the master fields in its first row,
	 * Table1 the tabs and Table2 all rows. treatPlanList, selectedTreat and mDecisionKey are reset
	 * first, so an empty reply leaves no old rows behind.
	 */
	private void setTreatPlanList(InputStream is,int requestCode){
		try {
			
			if(treatPlanList != null)
				treatPlanList.clear();
			else
				treatPlanList = new ArrayList<TreatPlan>();
			
			selectedTreat = null;
			mDecisionKey = "-1";
			
			String sResult = ConvertUtilClass.getString(is);
			if( sResult == "" ) return;
			JSONObject objJSON = new JSONObject(sResult);
			if( objJSON.getBoolean("Result") == true )
			{
				JSONArray jArray = objJSON.getJSONArray("Table");
				int iCount = jArray.length();
				
				// The amounts are shown with thousands separators. EndDate arrives with dashes,
				// and mEndDate keeps only its digits: yyyy-MM-dd becomes yyyyMMdd.
				if( iCount > 0 ){
					this.linLayout_TreatInsertOperation.setVisibility(View.VISIBLE);
					JSONObject objRow = jArray.getJSONObject(0);
					mDecisionKey = objRow.getString("C77");
				
					this.editText_TotalPrice.setText(getPriceString(objRow.getString("C12")));
					this.editText_PrePrice.setText(getPriceString(objRow.getString("C84")));
					this.editText_PayCount.setText(getPriceString(objRow.getString("C53")));
					this.editText_PayPrice.setText(getPriceString(objRow.getString("C50")));
					btn_EndDate.setText(objRow.getString("EndDate"));
					if(!objRow.getString("EndDate").equals("")){
						mEndDate = objRow.getString("EndDate").replace("-", "");
					}else{
						mEndDate = "";
					}
					this.editText_PlanMemo.setText(objRow.getString("C52"));
					
					mStatus = objRow.getString("C70");
					this.btn_TxEtcCode.setText(objRow.getString("C70Name"));
					mTreatPlaner = objRow.getString("C71");
					this.btn_TreatPlaner.setText(objRow.getString("C71Name"));
					mBigo1 = objRow.getString("C72");
					this.btn_Bigo1.setText(objRow.getString("C72Name"));
					mBigo2 = objRow.getString("C73");
					this.btn_Bigo2.setText(objRow.getString("C73Name"));
					mPlanDate= objRow.getString("C61");
					// The sign flag depends on C56 being present and non-empty; a missing field
					// counts as unsigned.
					if(objRow.has("C56")){
						if(objRow.getString("C56").equals("")){
							mSignYN = "N";
						}else{
							mSignYN = "Y";
						}
					}else{
						mSignYN = "N";
					}
				}
				this.linLayout_PlanViewer.removeAllViews();
				
				JSONArray jArrayTab = objJSON.getJSONArray("Table1");
				int iCountTab = jArrayTab.length();		
				if( iCountTab > 0 ){
					for(int i =0; i < iCountTab; i++) {
						JSONObject objTab = jArrayTab.getJSONObject(i);
						// An empty tab title becomes the default label followed by its 1-based
						// position, so the third untitled tab gets the suffix 3. The tab whose key
						// equals mDecisionKey is drawn as decided.
						addTreatPlanTab(objTab.getString("DetailKey"), objTab.getString("Title").equals("")?"치료계획" + String.valueOf(i+1):objTab.getString("Title"), 	mDecisionKey.equals(objTab.getString("DetailKey"))?true:false);
					}
				}else{
					// With no tabs, a single unsaved "-1" tab is shown so that rows can still be
					// added.
					addTreatPlanTab("-1", "치료계획1", false);
				}
				
				JSONArray jArrayPlan = objJSON.getJSONArray("Table2");
				int iCountPlan = jArrayPlan.length();
				if( iCountPlan > 0 ){
					for(int i =0; i < iCountPlan; i++)
					{
						objJSON = jArrayPlan.getJSONObject(i);
						TreatPlan plan = new TreatPlan();
						plan.setDetailKey(objJSON.getString("DetailKey"));
						plan.setDetailSeq(objJSON.getString("DetailSeq"));
						plan.setAddDate(objJSON.getString("C97"));
						plan.setImportantYN(objJSON.getString("ImportantYN"));
						plan.setIsRealTreat(objJSON.getString("IsRealTreat"));
						plan.setIsRealTreatNm(objJSON.getString("IsRealTreatNm"));
						plan.setKind(objJSON.getString("Kind"));
						plan.setMasterKey(objJSON.getString("MasterKey"));
						plan.setMedicalName(objJSON.getString("MedicalName"));
						plan.setMedicalNo(objJSON.getString("MedicalNo"));
						plan.setMemo(objJSON.getString("Memo"));
						plan.setPrice(objJSON.getString("Price"));
						plan.setTooth1(objJSON.getString("Tooth1"));
						plan.setTooth2(objJSON.getString("Tooth2"));
						plan.setTooth3(objJSON.getString("Tooth3"));
						plan.setTooth4(objJSON.getString("Tooth4"));
						plan.setToothAll(objJSON.getString("ToothAll"));
						plan.setToothPlan1(objJSON.getString("ToothPLAN1"));
						plan.setToothPlan2(objJSON.getString("ToothPLAN2"));
						plan.setToothPlan3(objJSON.getString("ToothPLAN3"));
						plan.setToothPlan4(objJSON.getString("ToothPLAN4"));
						plan.setToothPlan(objJSON.getString("ToothPLAN"));
						plan.setSeq(objJSON.getString("Seq"));					
						plan.setMobileYN(objJSON.getString("C85"));//image, table 정보
						plan.setFtpImageName(objJSON.getString("C87"));
						plan.setAnnotationFtpName(objJSON.getString("C88"));
						// C89 is optional in the reply. Every other field is read with getString,
						// which throws if the field is absent and so aborts the whole load.
						if (objJSON.has("C89"))
							plan.setOriginalFtpName(objJSON.getString("C89"));//원본파일
						plan.setPicSize(objJSON.getString("C90"));//origin size
						plan.setImageKey(objJSON.getString("C68"));
						treatPlanList.add(plan);
					}
				}
			}
			//TreatPlanList 세팅
			if(treatPlanList.size() > 0){
				// Choosing the tab to show: a tab delete jumps to the first row's tab, and a copy
				// jumps to the last row's tab. Otherwise the current mDetailKey is kept, unless it
				// is the unsaved marker.
				if(requestCode == REQUEST_CODE_DELETE_PLANLISTTAB){
					mDetailKey = treatPlanList.get(0).getDetailKey();
				}else if(requestCode == REQUEST_CODE_COPY_PLANTAB){
					mDetailKey = treatPlanList.get(treatPlanList.size()-1).getDetailKey();
				}
				// With no current tab, the decided tab wins. If no tab is decided, the tab of the
				// last Table2 row is used, because objJSON still holds that row after the loop.
				if(mDetailKey == "-1" ){
					if(mDecisionKey.equals("-1")||mDecisionKey.equals("")){//확정된 탭이 없으면 마지막 항목의 detailkey 사용
						mDetailKey = objJSON.getString("DetailKey");
						displayTreatPlanList(mDetailKey);
						findTab(mDetailKey);
					}else{
						displayTreatPlanList(mDecisionKey);
						findDecisionTab();
						mDetailKey = mDecisionKey;
					}
				}else{
					displayTreatPlanList(mDetailKey);
					// After a row delete that empties the current tab, the view moves to the tab
					// of the last row in the reply.
					if(requestCode == REQUEST_CODE_DELETE_PLANLISTROW){ //row 삭제 후 해당 탭에 row가 없으면 다른 detailkey 사용
						if(lstView_TreatList.getAdapter().getCount() == 0) {
							mDetailKey = objJSON.getString("DetailKey");
							displayTreatPlanList(mDetailKey);
						}
					}
					findTab(mDetailKey); // mDetailKey 와 Layout_PlanViewer[i] tag 비교해서 해당 view 선택
				}
			}else{
				// No rows at all: a tab delete reloads everything from the plan dates, while any
				// other action just empties the list and resets the tab key and the sequence.
				if(requestCode == REQUEST_CODE_DELETE_PLANLISTTAB){
					setTreatPlanDate(); //날짜, 탭, row 재수행.
				}else{
					mDetailKey = "-1";
					mSeq = 0;
					
					lstView_TreatList.setAdapter(null);
				}
			}
	
			objJSON = null;
			sResult = null;
			is = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reply to tag A1. It reads the new master key (C45) and date (C61, eight digits turned into
	 * yyyy-MM-dd by substring), tags the first chip with the key and opens the editor chosen by
	 * mKind. treatPlanList is cleared first because the new master has no rows.
	 */
	private void saveTreatPlanMaster(InputStream is) {
		try {
			if(treatPlanList != null)
				treatPlanList.clear();
	
			String sResult = ConvertUtilClass.getString(is);		
			if( sResult == "" ) return;
			JSONObject objJSON = new JSONObject(sResult);
			if( objJSON.getBoolean("Result") == true )
			{
				JSONArray jArray = objJSON.getJSONArray("Table");
				if( jArray.length() > 0 )//insert 된게 있다면...
				{
					objJSON = jArray.getJSONObject(0);
					mMasterKey = objJSON.getString("C45");
					String sDate = objJSON.getString("C61");
					mPlanDate = sDate.substring(0,4)+"-"+sDate.substring(4,6)+"-"+sDate.substring(6,8);
					// The chip at index 0 is the one addTreatPlanDate inserted for the picked date
					// with tag "-1". Giving it the real key lets later clicks reload this master.
					this.linLayout_PlanDateViewer.getChildAt(0).setTag(mMasterKey);
					this.linLayout_TreatInsertOperation.setVisibility(View.VISIBLE);
					this.txtView_TabTotalPrice.setText("");
					
					// Any kind other than Tooth, Tablet or Image, including an empty one, opens
					// the memo editor.
					if(mKind.equals("Tooth")){
						openTxTreatPlanTreeControl();	
					}else if(mKind.equals("Tablet")){
						openTabletControl(false);
					}else if(mKind.equals("Image")){
						openPicControl(false);
					}else{
						openTxTreatPlanMemoControl(false);
					}
					mKind = "";
				}
			}
			objJSON = null;
			sResult = null;
			is = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reply to tag A6. mDecisionKey was set before the request, so every failure path (empty
	 * reply, false Result, exception) resets it to -1. On success the decided tab turns red and
	 * the others black, and the date chip text becomes "[status]" plus the date, a newline and the
	 * tab title; the bracket part is left out when no status is set.
	 */
	private void saveDecision(InputStream is){
		try {
			String sResult = ConvertUtilClass.getString(is);
			if( sResult == "" ){
				mDecisionKey = "-1";
				return;
			}
			
			JSONObject objJSON = new JSONObject(sResult);
					
			if( objJSON.getBoolean("Result") == true )
			{
				String tabName = "";
				JSONArray jArray = objJSON.getJSONArray("Table");	
				if( jArray.length() > 0 )//insert 된게 있다면...
				{
					objJSON = jArray.getJSONObject(0);
					tabName = objJSON.getString("Title");
				}
				// 확정을 한 디테일키 제외 색 초기화
				for(int i = 0; i<linLayout_PlanViewer.getChildCount();i++){
					TextView tv = (TextView) linLayout_PlanViewer.getChildAt(i);
					if(!linLayout_PlanViewer.getChildAt(i).getTag().toString().equals(mDecisionKey)){
						tv.setTextColor(Color.BLACK);
					}else{
						tv.setTextColor(Color.RED);
					}
				}
				for(int i =0;i<linLayout_PlanDateViewer.getChildCount();i++){
					if(linLayout_PlanDateViewer.getChildAt(i).getTag().toString().equals(mMasterKey)){
						
						TextView txtPresent = (TextView) linLayout_PlanDateViewer.getChildAt(i);
						txtPresent
								.setText((btn_TxEtcCode.getText().toString()
										.equals("") ? "" : "[" + btn_TxEtcCode.getText().toString() + "]")
										+ mPlanDate
										+ "\n"
										+ tabName);
						break;
					}
				}
				// Re-formats the amounts the user typed by stripping and re-adding the commas,
				// then focuses the total field and shows the soft keyboard.
				this.linLayout_Price.setVisibility(View.VISIBLE);
				btn_Decision.setText("확정취소");
				this.editText_TotalPrice.setText(getPriceString(editText_TotalPrice.getText().toString().replace(",", "")));
				this.editText_PayPrice.setText(getPriceString(editText_PayPrice.getText().toString().replace(",", "")));
				this.editText_PrePrice.setText(getPriceString(editText_PrePrice.getText().toString().replace(",", "")));
				editText_TotalPrice.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				tabName = null;
			}else{
				mDecisionKey = "-1";
			}
			objJSON = null;
			sResult = null;
			is = null;
		} catch (Exception e) {
			mDecisionKey = "-1";
			e.printStackTrace();
		}
	}
	/**
	 * Reply to tag D6. It clears the decided tab's red colour, removes that tab's title from the
	 * date chip text, sets the four amounts to zero and hides the price panel. If no tab matches,
	 * the title stays empty and the chip text is left unchanged.
	 */
	private void saveUnDecision(InputStream is){
		try {
			TextView txtDatePresent;
			String sResult = ConvertUtilClass.getString(is);
			if( sResult == "" ) return;
			JSONObject objJSON = new JSONObject(sResult);
			String presentTitle = "";
			if( objJSON.getBoolean("Result") == true )
			{
				TextView txtPresent;
				for(int i = 0; i<linLayout_PlanViewer.getChildCount();i++){
					if(linLayout_PlanViewer.getChildAt(i).getTag().toString().equals(mDecisionKey)){
						txtPresent = (TextView) linLayout_PlanViewer.getChildAt(i);
						txtPresent.setTextColor(Color.BLACK);
						presentTitle = txtPresent.getText().toString();
						break;						
					}
				}
				mDecisionKey = "-1";
				for(int i = 0; i<this.linLayout_PlanDateViewer.getChildCount();i++){
					if(linLayout_PlanDateViewer.getChildAt(i).getTag().toString().equals(mMasterKey)){
						txtDatePresent = (TextView) linLayout_PlanDateViewer.getChildAt(i);
						txtDatePresent.setText(txtDatePresent.getText().toString().replace(presentTitle, ""));
						break;
					}
				}
				this.editText_PayCount.setText("0");
				this.editText_TotalPrice.setText("0");
				this.editText_PrePrice.setText("0");
				this.editText_PayPrice.setText("0");
				this.linLayout_Price.setVisibility(View.GONE);
				btn_Decision.setText("계획확정");
			}
			objJSON = null;
			sResult = null;
			is = null;
			txtDatePresent = null;
			presentTitle = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reply to tag D. It removes the chip of the deleted master, then either selects and reloads
	 * the first remaining chip or clears the tabs, the list and the panels when none remain.
	 * Removal needs a true Result, but the reselection runs in either case.
	 */
	private void deleteTreatPlanList(InputStream is) {
	try {
		String sResult = ConvertUtilClass.getString(is);		
		if( sResult == "" ) return;
		JSONObject objJSON = new JSONObject(sResult);
		if( objJSON.getBoolean("Result") == true )
		{
			for(int i = 0; i<linLayout_PlanDateViewer.getChildCount();i++){
				if(linLayout_PlanDateViewer.getChildAt(i).getTag().toString().equals(mMasterKey)){//날짜
					linLayout_PlanDateViewer.removeViewAt(i);// 해당 날짜 제거
					break;
				}						
			}
		}
		if(linLayout_PlanDateViewer.getChildCount()>0){
			linLayout_PlanDateViewer.getChildAt(0).setBackgroundResource(R.drawable.action_item_selected);
			mMasterKey = linLayout_PlanDateViewer.getChildAt(0).getTag().toString();//날짜 마스터키
			mDetailKey = "-1"; // as a date chip does: the reload picks that plan's decided or last tab
			setTreatPlan(mMasterKey); //선택적용		
		}else{
			this.linLayout_PlanViewer.removeAllViews();
			this.lstView_TreatList.setAdapter(null);
			this.linLayout_Price.setVisibility(View.GONE);
			this.linLayout_TreatInsertOperation.setVisibility(View.GONE);
			this.txtView_TabTotalPrice.setText("");
		}
		sResult = null;
		is = null;
		objJSON = null;
	} catch (Exception e) {
		e.printStackTrace();
	}
	}	
	//탭 선택 (텍스트뷰 tag값과 mDetailKey 비교)
	private void findDecisionTab(){
		// Highlights the decided tab and shows the price panel with the unconfirm label; it is
		// used when a reload lands on the decided tab.
		findTab(mDecisionKey);
		this.linLayout_Price.setVisibility(View.VISIBLE);
		btn_Decision.setText("확정취소");
	}
	@SuppressLint("ResourceType") 
	private void findTab(String sFindTabKey){
		// Selects the tab whose tag equals the key and clears the other tabs' backgrounds; if none
		// matches, the last tab is highlighted instead. Padding follows the density rule used when
		// tabs are built: on screens up to 1280 pixels high, density 1 gets 15/10 and density 2
		// gets 5/5.
		boolean bFind = false;
		for(int i = 0; i<linLayout_PlanViewer.getChildCount();i++){
			if(linLayout_PlanViewer.getChildAt(i).getTag().toString().equals(sFindTabKey)){//상세키
				linLayout_PlanViewer.getChildAt(i).setBackgroundResource(R.drawable.action_item_selected);
				if (appCommonClass.kHeightPixels<=1280){
					switch (mScaledDensity){
					case 1:	
						linLayout_PlanViewer.getChildAt(i).setPadding(15, 10, 15, 10);
						break;
					case 2:
						linLayout_PlanViewer.getChildAt(i).setPadding(5, 5, 5, 5);
						break;
					}
				}else
					linLayout_PlanViewer.getChildAt(i).setPadding(15, 10, 15, 10);
				bFind = true;
			
			}else// 선택되지 않은 탭 선택 해제
				linLayout_PlanViewer.getChildAt(i).setBackgroundResource(0);
		}	
		if(bFind == false){
			// 찾지 못하면 마지막 탭 선택
			linLayout_PlanViewer.getChildAt(linLayout_PlanViewer.getChildCount()-1).setBackgroundResource(R.drawable.action_item_selected);
			if (appCommonClass.kHeightPixels<=1280){
				switch (mScaledDensity){
				case 1:	
					linLayout_PlanViewer.getChildAt(linLayout_PlanViewer.getChildCount()-1).setPadding(15, 10, 15, 10);
					break;
				case 2:
					linLayout_PlanViewer.getChildAt(linLayout_PlanViewer.getChildCount()-1).setPadding(5, 5, 5, 5);
					break;
				}
			}else
				linLayout_PlanViewer.getChildAt(linLayout_PlanViewer.getChildCount()-1).setPadding(15, 10, 15, 10);
		}
		
			
	}

	//**********************************************************************************************************
	
	//Click Listener
	private OnClickListener teethStatusOnClickListener = new OnClickListener() {
		// Tooth-status popup for the selected row. Rows whose tooth list is empty or whitespace
		// are skipped. Closing the popup reloads the master.
		public void onClick(View view) {
			if (selectedTreat==null) 				
				return;
			if(!selectedTreat.getToothAll().trim().equals("")) { //단독치료가 아니면
			qa = new QuickAction(view);
			qa.setActionView(new TxTreatPlanTeethView(mContext, null,selectedTreat.getMasterKey(),selectedTreat.getDetailKey(),selectedTreat.getDetailSeq(),selectedTreat.getToothAll(),selectedTreat.getToothPlan()));
			qa.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setTreatPlan(mMasterKey);
			}

		});	
		qa.show();
		}
		}
	};
	private OnClickListener teethOnClickListener = new OnClickListener() {
		// Same popup, opened from a row's teeth view. The row is found through the view holder
		// that getView set as the teeth view's tag.
		public void onClick(View v) {
			TreatPlanViewHolder viewHolder = (TreatPlanViewHolder)v.getTag();
			if (viewHolder == null || viewHolder.getTreat() == null) 				
				return;
			modifyTreatPlan = viewHolder.getTreat();
			if (!modifyTreatPlan.getToothAll().equals("")){
				qa = new QuickAction(v);
				qa.setActionView(new TxTreatPlanTeethView(mContext, null,modifyTreatPlan.getMasterKey(),modifyTreatPlan.getDetailKey(),modifyTreatPlan.getDetailSeq(),modifyTreatPlan.getToothAll(),modifyTreatPlan.getToothPlan()));
				qa.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						setTreatPlan(mMasterKey);
					}

				});	
				qa.show();			
			}	
		} 		
	};
	private OnClickListener treat_OnClickListener = new OnClickListener (){ //lstView onClick
		// Row tap. Tapping the row that is already selected (same three keys and same position)
		// deselects it and hides the row tools. Any other tap selects the row, copies its keys
		// into the selection fields and hides the memo-edit button for Memo and Tooth rows.
		// SetTreatRowColor then redraws the highlight.
		@Override
		public void onClick(View view) {
			TreatPlanViewHolder viewHolder = (TreatPlanViewHolder)view.getTag();
			
			if (selectedTreat != null && viewHolder.getTreat().getMasterKey().equals(selectedTreat.getMasterKey()) && viewHolder.getTreat().getDetailKey().equals(selectedTreat.getDetailKey()) && viewHolder.getTreat().getDetailSeq().equals(selectedTreat.getDetailSeq()) &&  viewHolder.position==iTreatCurrentPosition) {				
				 
				didSelectedPosition(viewHolder.position);
				selectedTreat = null;
				linLayout_TreatEtcOperation.setVisibility(View.GONE);
				mDetailSeq = null;
				mKind =null;
			} else {			
				didSelectedPosition(viewHolder.position);
				selectedTreat = null;
				selectedTreat = viewHolder.getTreat();
				linLayout_TreatEtcOperation.setVisibility(View.VISIBLE);
				mMasterKey =selectedTreat.getMasterKey();
				mDetailKey =selectedTreat.getDetailKey();
				mDetailSeq =selectedTreat.getDetailSeq();
				mKind = selectedTreat.getKind();
				if(mKind.equals("Memo")||mKind.equals("Tooth")){
					btn_MemoEdit.setVisibility(View.GONE);
				}else{
					btn_MemoEdit.setVisibility(View.VISIBLE);
				}
				
			}
			SetTreatRowColor(view);//해당 view 배경색 지정
		}
	};
	private OnLongClickListener treat_OnLongClickListener = new OnLongClickListener(){

		@Override
		public boolean onLongClick(View view) {
			// Long press opens the row's editor directly after an update-permission check;
			// authorUpdate "N" shows a warning instead. Tablet and Image rows open only when
			// MobileYN is "S", and other kinds open the memo editor. Returning true consumes the
			// press, so no tap follows it.
			if(appCommonClass.authorUpdate.equals("N")){
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle("경고");
				alert.setMessage("수정권한이 없습니다.");		
	    	    alert.setPositiveButton("닫기", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
	    	    	dialog.dismiss();
					
				}}
	    	    );
	    	    alert.show();
				return false;
			}
			TreatPlanViewHolder viewHolder = (TreatPlanViewHolder)view.getTag();
			 if (viewHolder == null) 				
				return true;
			 selectedTreat = null; 
			 selectedTreat = viewHolder.getTreat();
			 if (selectedTreat==null) 				
				return true;
			 
			mMasterKey =selectedTreat.getMasterKey();
			mDetailKey =selectedTreat.getDetailKey();
			mDetailSeq =selectedTreat.getDetailSeq();
			mKind = selectedTreat.getKind();
				
			didSelectedPosition(viewHolder.position);
			for (int i=0;i< lstView_TreatList.getChildCount();i++){
				lstView_TreatList.getChildAt(i).setBackgroundDrawable(null);
			}
			view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_selected));
			
			if(mKind.equals("Tablet")){
				if(selectedTreat.getMobileYN().equals("S")){
					openTabletControl(true);
				}
			}else if(mKind.equals("Image")){
				if(selectedTreat.getMobileYN().equals("S")){
					openPicControl(true);
				}
			}else{
				openTxTreatPlanMemoControl(true);
		 		
			}
			return true;
		}
	};
	private OnClickListener newPlanClickListener = new OnClickListener (){ //날짜 버튼 클릭
		// Opens a date picker seeded from mCurDate. DatePickerDialog months are zero-based, hence
		// the minus one; the chosen date arrives in dateSetListener.
		@Override
		public void onClick(View v) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
			Date date = new Date();
			DatePickerDialog dialog = new DatePickerDialog(mContext, dateSetListener, Integer.parseInt(mCurDate.substring(0,4)), Integer.parseInt(mCurDate.substring(4,6))-1, Integer.parseInt(mCurDate.substring(6,8)));
			dialog.show();
			sdf = null;
			date = null;
			dialog = null;
		}		
	};
	private OnClickListener EndDateClickListener = new OnClickListener (){ //날짜 버튼 클릭
		// End-date picker seeded from the saved end date, or from today when there is none.
		// Cancelling clears the end date; a chosen date is kept.
		@Override
		public void onClick(View v) {
			String sDate = mCurDate;
			if(!mEndDate.equals("")){
				sDate = mEndDate;
			}
			DatePickerDialog dialog = new DatePickerDialog(mContext, enddateSetListener, Integer.parseInt(sDate.substring(0,4)), Integer.parseInt(sDate.substring(4,6))-1, Integer.parseInt(sDate.substring(6,8)));
	     	dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface arg0) {
				}
	     	});
	     	dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					mEndDate = "";
					btn_EndDate.setText("");
				}
	     	});
			dialog.show();

		}		
	};
	private OnClickListener editClickListener = new OnClickListener (){ //수정 버튼 클릭
		// Edit button: Tablet and Image rows open their editor only when MobileYN is "S" or "C",
		// and all other kinds go to the memo editor in update mode.
		@Override
		public void onClick(View view) {
			if (selectedTreat==null) 				
				return;
			linLayout_TreatEtcOperation.setVisibility(View.GONE);
			if(selectedTreat.getKind().equals("Tablet")){
				if(selectedTreat.getMobileYN().equals("S")||selectedTreat.getMobileYN().equals("C")){
					openTabletControl(true);
				}
			}else if(selectedTreat.getKind().equals("Image")){
				if(selectedTreat.getMobileYN().equals("S")||selectedTreat.getMobileYN().equals("C")){
					openPicControl(true);
				}
			}else{
				openTxTreatPlanMemoControl(true); 
			}
		}
	}; 
	private OnClickListener editMemoClickListener = new OnClickListener (){ //수정 버튼 클릭
		// Opens the memo editor in update mode for any selected row kind, Tablet and Image rows
		// included.
		@Override
		public void onClick(View view) {
			if (selectedTreat==null) 				
				return;
			openTxTreatPlanMemoControl(true);
		}
	}; 
	private OnClickListener saveClickListener = new OnClickListener (){ //저장
		// Save sends the master-level codes, the end date and the plan memo with tag CU. On
		// success, updateTreatPlan finishes the activity.
		@Override
		public void onClick(View v) {
			updateTreatPlanMaster();
		}		
	};
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			// A new plan date was chosen. The handler clears every master-level field and control,
			// empties the tabs and inserts a selected chip keyed "-1" at the front; nothing goes
			// to the server until a row is added. monthOfYear is zero-based, so month 0 becomes
			// "01", and day 7 becomes "07".
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {   // 사용자가 날짜(일)를 선택했을 때 이벤트 처리

			String sDate = String.valueOf(year)+String.format("%02d", monthOfYear+1)+String.format("%02d", dayOfMonth);
			mMasterKey = "-1";
		   	mDetailKey = "-1";
		   	mSeq = 0;
		   	linLayout_Price.setVisibility(View.GONE);
		   	mBigo1 = "";
	       	mBigo2 = "";
	       	mEndDate = "";
	       	mTreatPlaner ="";
	       	mStatus = "";
	       	mPlanDate="";
	       	mSignYN = "N";
	       	editText_PayCount.setText("0");
	       	editText_PayPrice.setText("0");
	       	editText_PrePrice.setText("0");
	       	editText_TotalPrice.setText("0");
	       	editText_PlanMemo.setText("");
	       	btn_Bigo1.setText("");
	       	btn_Bigo2.setText("");
	       	btn_TreatPlaner.setText("");
	       	btn_EndDate.setText("");
	       	btn_TxEtcCode.setText("");
	       	mPlanDate = sDate.substring(0,4)+"-"+sDate.substring(4,6)+"-"+sDate.substring(6,8);
	       	linLayout_PlanViewer.removeAllViews();
	       	addTreatPlanDate("", mPlanDate+"\n", "-1",true);
		}
	};  
	private DatePickerDialog.OnDateSetListener enddateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {   // 사용자가 날짜(일)를 선택했을 때 이벤트 처리

	    // 선택한 년월일로 버튼의 글을 변경한다.
		mEndDate = String.valueOf(year)+String.format("%02d", monthOfYear+1)+String.format("%02d", dayOfMonth);
		// mEndDate stays as eight digits for the server; only the button text shows dashes,
		// inserted after positions 4 and 6.
		btn_EndDate.setText(mEndDate.substring(0,4)+"-"+mEndDate.substring(4,6)+"-"+mEndDate.substring(6,8));
	}
};
	private OnClickListener txetccodeClickListener = new OnClickListener (){ 
		
		@Override
		public void onClick(View v) {
			// Picks the code list by button id: status is B01, the two remarks are B02 and B03,
			// and any other button (the planner button) uses kind Doctor. didSelectedTxEtcCode
			// branches on these same kind strings.
			String sTitle;
			String sKind;
			if(((Button)v).getId() == R.id.Button_TxEtcCode) {
				sTitle = "상태";
				sKind = "B01";
			} else if(((Button)v).getId() == R.id.Button_Bigo1) {
				sTitle = "비고1";
				sKind = "B02";
			} else if(((Button)v).getId() == R.id.Button_Bigo2) {
				sTitle = "비고2";
				sKind = "B03";
			}else {
				sTitle = "상담자";
				sKind = "Doctor";
			}
			
			qa = new QuickAction(v);
			qa.setActionView(new TxEtcCodeView(mContext, null,sTitle,sKind));
			qa.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});	
			qa.show();
			
		}				
	};
	OnClickListener addClickListener = new OnClickListener (){ //탭 추가
		@Override
		public void onClick(View v) {
			// Adding a tab needs a saved master and a saved current tab, so at most one unsaved
			// tab can be added in a row. The new tab gets key "-1" and an empty list.
			if (mMasterKey.equals("-1") || mMasterKey.equals("") || mDetailKey.equals("-1")) {
				return;
			}			
			addTreatPlanTab("-1", "치료계획", false);
			mDetailKey = "-1";
			mSeq = 0;
			lstView_TreatList.setAdapter(null);
		}		
	};
	OnClickListener copyClickListener = new OnClickListener (){ //탭 복사
		@Override
		public void onClick(View v) {
		
			// Copying needs a selected saved tab; null and the -1 marker are rejected.
			if( mDetailKey == null ||  mDetailKey == "-1"){ // 탭이 선택되지 않았을때
				return;
			}else{
				copyTreatPlanTab();
			}
			
		}		
	};
	OnClickListener decisionClickListener = new OnClickListener (){ //계획확정
		@Override
		public void onClick(View v) {
			// Branches on the button's label. The unconfirm label sends D6; any other label makes
			// the current tab mDecisionKey before A6 is sent, and saveDecision(InputStream) undoes
			// that if the server refuses.
			if(((Button)v).getText().toString().equals("확정취소")){
				saveUnDecision();
			}else{
				mDecisionKey = mDetailKey;
				saveDecision();
			}
			
		}		
	};
	OnClickListener statusProcessingClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Shows the five statuses. The chosen index maps through the STATUS_ constants to the
			// letter sent with tag US for the selected row, and the reply reloads the master.
			String[] items = new String[]{"진행","완료","보류","취소","초기화"};
			AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
			ab.setTitle("치료계획 진행상태");
			ab.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
				  switch(i){
				  case STATUS_I:
					  updateTreatPlanStatus("I");
					  break;
				  case STATUS_E:
					  updateTreatPlanStatus("E");
					  break;
				  case STATUS_B:
					  updateTreatPlanStatus("B");
					  break;
				  case STATUS_C:
					  updateTreatPlanStatus("C");
					  break;
				  case STATUS_N:
					  updateTreatPlanStatus("");
					  break;
				  }
				  dialog.dismiss();
				}
			});
			ab.show();
		}
		
	};
	 OnClickListener deleteTreatPlanClickListener = new OnClickListener (){ //날짜 삭제
		@Override 
		public void onClick(View v) {
			// Deleting a whole plan master needs delete permission and at least one date chip.
			// After confirmation, tag D is sent and deleteTreatPlanList updates the chips.
			if(appCommonClass.authorDelete.equals("N")){
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle("경고");
				alert.setMessage(R.string.alert_author_delete);		
	    	    alert.setPositiveButton("닫기", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
	    	    	dialog.dismiss();
					
				}}
	    	    );
	    	    alert.show();
				return;
			}
			if(linLayout_PlanDateViewer.getChildCount()==0){
				return;
			}
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			alert.setTitle("삭제 경고");
			alert.setMessage("삭제 하시겠습니까?");

		    alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
					
					String sRequestURL = appCommonClass.getRealURL("RequestPage.aspx");
			    	MultipartParams params = new MultipartParams();
					try{
						params.addMultipartContent("request", "TxTreatPlan");
						params.addMultipartContent("requesttype", "json");
						params.addMultipartContent("tag", "D");
						params.addMultipartContent("masterkey", mMasterKey);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			         		new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , REQUEST_CODE_DELETE_PLAN, sRequestURL, params);
			         	}else {
			         		new HttpThread().execute(REQUEST_CODE_DELETE_PLAN, sRequestURL, params);
			         	}
					}catch( Exception e) {
						e.printStackTrace();
					}finally {
						sRequestURL = null;
						params = null;
					}
					
			    }
		    });

		    alert.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        }});
		    
		    alert.show();
			
		}		
	};
 OnClickListener deleteTreatPlanTabClickListener = new OnClickListener (){ //탭 삭제
		@Override
		public void onClick(View v) {
			// Deleting a tab: the confirmation message names the tab found by mDetailKey, or is
			// blank if none is found, and tag D1 is then sent. setTreatPlanList moves to the first
			// row's tab, or reloads all dates when no rows remain.
			if(appCommonClass.authorDelete.equals("N")){
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle("경고");
				alert.setMessage(R.string.alert_author_delete);		
	    	    alert.setPositiveButton("닫기", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
	    	    	dialog.dismiss();
					
				}}
	    	    );
	    	    alert.show();
				return;
			}

			String title = "";
			try{
				for(int i = 0; i<linLayout_PlanViewer.getChildCount();i++){
					if(linLayout_PlanViewer.getChildAt(i).getTag().toString().equals(mDetailKey)){
						TextView txt = (TextView) linLayout_PlanViewer.getChildAt(i);
						title = txt.getText().toString();
						break;						
					}
				}
			}catch(Exception e){
				
			}
			
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			alert.setTitle("삭제 경고");
			alert.setMessage(title+"을(를) 삭제 하시겠습니까?");

		    alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
					
					String sRequestURL = appCommonClass.getRealURL("RequestPage.aspx");
			    	MultipartParams params = new MultipartParams();
					try{
						params.addMultipartContent("request", "TxTreatPlan");
						params.addMultipartContent("requesttype", "json");
						params.addMultipartContent("tag", "D1");
						params.addMultipartContent("masterkey", mMasterKey);
						params.addMultipartContent("detailkey", mDetailKey);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			         		new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , REQUEST_CODE_DELETE_PLANLISTTAB, sRequestURL, params);
			         	}else {
			         		new HttpThread().execute(REQUEST_CODE_DELETE_PLANLISTTAB, sRequestURL, params);
			         	}

					}catch( Exception e) {
						e.printStackTrace();
					}finally {
						params = null;
					}					
			    }
		    });

		    alert.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        }});
		    
		    alert.show();
		}		
	};
 OnClickListener deleteTreatPlanRowClickListener = new OnClickListener (){ //row 삭제
		@Override
		public void onClick(View v) {
			// Deleting the selected row needs delete permission and a selection. Tag D2 sends the
			// row's three keys and its kind, and the reply reloads the master.
			if(appCommonClass.authorDelete.equals("N")){
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle("경고");
				alert.setMessage(R.string.alert_author_delete);		
	    	    alert.setPositiveButton("닫기", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
	    	    	dialog.dismiss();
					
				}}
	    	    );
	    	    alert.show();
				return;
			}
			if (selectedTreat==null) 				
				return;
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			alert.setTitle("삭제 경고");
			alert.setMessage("삭제 하시겠습니까?");

		    alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
					
					String sRequestURL = appCommonClass.getRealURL("RequestPage.aspx");
			    	MultipartParams params = new MultipartParams();
					try{
						params.addMultipartContent("request", "TxTreatPlan");
						params.addMultipartContent("requesttype", "json");
						params.addMultipartContent("tag", "D2");
						params.addMultipartContent("masterkey", mMasterKey);	
						params.addMultipartContent("detailkey", mDetailKey);	
						params.addMultipartContent("detailseq", mDetailSeq);	
						params.addMultipartContent("kind", mKind);	
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			         		new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , REQUEST_CODE_DELETE_PLANLISTROW, sRequestURL, params);
			         	}else {
			         		new HttpThread().execute(REQUEST_CODE_DELETE_PLANLISTROW, sRequestURL, params);
			         	}

					}catch( Exception e) {
						e.printStackTrace();
					}finally {
						params = null;
					}					
			    }
		    });

		    alert.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        }});
		    
		    alert.show();
			
		}
		
 };
 View.OnClickListener importantClickListener = new View.OnClickListener()
 {

	 @Override
		public void onClick(View v) {
			// Sends tag UI with the selected row's keys and the current user. It reuses
			// REQUEST_CODE_UPDATE_STATUS, so the reply reloads the master the same way a status
			// change does. Nothing is sent without a saved master.
			if(mMasterKey.equals("") || mMasterKey.equals("-1"))
				return;
			
			String sRequsetURL = appCommonClass.getRealURL("RequestPage.aspx");
			MultipartParams params = new MultipartParams();
			try{
				params.addMultipartContent("request", "TxTreatPlan");
				params.addMultipartContent("requesttype", "json");
				params.addMultipartContent("tag", "UI");
				params.addMultipartContent("userid", appCommonClass.currentDoctorID);
				params.addMultipartContent("masterkey", mMasterKey);
				params.addMultipartContent("detailkey", mDetailKey);	
				params.addMultipartContent("detailseq", mDetailSeq);	
				params.addMultipartContent("kind", mKind);	
			

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	         		new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , REQUEST_CODE_UPDATE_STATUS, sRequsetURL, params);
	         	}else {
	         		new HttpThread().execute(REQUEST_CODE_UPDATE_STATUS, sRequsetURL, params);
	         	}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				params = null;
				sRequsetURL = null;
			}
		}
 };
 View.OnClickListener recCompleteClickListener = new View.OnClickListener()
 {
	 @Override
	 public void onClick(View v) {
		 // One button both starts and stops recording. While recording, it saves the clip and
		 // marks it as saved; otherwise it starts the recorder. The button image is refreshed
		 // either way.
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
 //****************************************************************************************************
private void addTreatPlanDate(String sTitle, String sPlanDate,String sTag, boolean bChange) {
	// Creates a clickable date chip whose tag is the master key and whose text is sPlanDate. With
	// bChange, the chip goes first, is selected, and a default unsaved tab is added for the new
	// plan; without it, the chip is appended unselected.
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT, 0);
	TextView tView = new TextView(mContext);
	tView.setFocusable(true);
	tView.setClickable(true);
	tView.setBackgroundColor(Color.TRANSPARENT);
	tView.setGravity(Gravity.CENTER);
	tView.setText(sPlanDate);
	tView.setTag(sTag);
	if (appCommonClass.kHeightPixels<=1280){
		switch (mScaledDensity){
		case 1:	
			tView.setPadding(15, 10, 15, 10);
			tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			break;
		case 2:
			tView.setPadding(5, 5, 5, 5);
			tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			break;
		}
	}else {
		tView.setPadding(15, 10, 15, 10);
		tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	}
	
	tView.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Chip clicks are refused while a recording runs; the user must stop the recording
			// first.
			if(appCommonClass.isRecording()){
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle("작업실패");
				alert.setMessage("녹음중입니다. 녹음을 완료한 후 다시 시도해주세요.");		
	    	    alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
	    	    	dialog.dismiss();
					
				}});
	    	    alert.show();
				return;
			}
			// Clears every chip's highlight and resets its padding before highlighting the clicked
			// chip.
			for (int i=0; i< linLayout_PlanDateViewer.getChildCount();i++){
				linLayout_PlanDateViewer.getChildAt(i).setBackgroundColor(0);
				linLayout_PlanDateViewer.getChildAt(i).setPadding(15, 10, 15, 10);
				if (appCommonClass.kHeightPixels<=1280){
					switch (mScaledDensity){
					case 1:	
						linLayout_PlanDateViewer.getChildAt(i).setPadding(15, 10, 15, 10);
						break;
					case 2:
						linLayout_PlanDateViewer.getChildAt(i).setPadding(5, 5, 5, 5);
						break;
					}
				}else
					linLayout_PlanDateViewer.getChildAt(i).setPadding(15, 10, 15, 10);
			}
			v.setBackgroundResource(R.drawable.action_item_selected);
			if (appCommonClass.kHeightPixels<=1280){
				switch (mScaledDensity){
				case 1:	
					v.setPadding(15, 10, 15, 10);
					break;
				case 2:
					v.setPadding(5, 5, 5, 5);
					break;
				}
			}else
				v.setPadding(15, 10, 15, 10);
			
			// Reloads with mDetailKey set to "-1", so setTreatPlanList selects the decided tab, or
			// the last row's tab when no tab is decided.
			mMasterKey = (String) v.getTag(); //TextView tag 고유키
			mDetailKey = "-1";
			if(mMasterKey != null){
				setTreatPlan(mMasterKey);
			}
		} 
	});
	 	
	tView.setLayoutParams(layoutParams);
	if(bChange) {			
		// Index 0 puts the new date first; the loop below removes the highlight from the other
		// chips.
		linLayout_PlanDateViewer.addView(tView, 0);
		linLayout_PlanDateViewer.getChildAt(0).setBackgroundResource(R.drawable.action_item_selected);
		if (appCommonClass.kHeightPixels<=1280){
			switch (mScaledDensity){
			case 1:	
				tView.setPadding(15, 10, 15, 10);
				break;
			case 2:
				tView.setPadding(5, 5, 5, 5);
				break;
			}
		}else
			tView.setPadding(15, 10, 15, 10);

		for (int i=1; i < linLayout_PlanDateViewer.getChildCount(); i++){
			linLayout_PlanDateViewer.getChildAt(i).setBackgroundColor(0);
		}
		// A new plan starts with one unsaved tab, so the add buttons have a tab to put rows in.
		addTreatPlanTab("-1", "치료계획1", false);
		this.linLayout_TreatInsertOperation.setVisibility(View.VISIBLE); 	
	} else  {		
		linLayout_PlanDateViewer.addView(tView, linLayout_PlanDateViewer.getChildCount());
	}		
	
	
}
//신규등록 addTabBTN 
private void addTreatPlanTab(String sKey, String sTitle, final boolean bDecision) {

	// Adds a tab to the strip, tagged with its detail key. Each call also sets the price panel,
	// shown for a decided tab and hidden otherwise, so after a reload the panel matches the last
	// tab added until later code changes it. A "-1" key marks an unsaved tab, which is selected
	// and empties the list.
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT, 0);
	final TextView tView = new TextView(mContext);
	tView.setFocusable(true);
	tView.setClickable(true);
	
	if(bDecision){
		tView.setTextColor(Color.RED); //확정 빨간색
		this.linLayout_Price.setVisibility(View.VISIBLE);
	}else {
		this.linLayout_Price.setVisibility(View.GONE);
	}
	tView.setGravity(Gravity.CENTER);
	tView.setText(sTitle);
	tView.setTag(sKey);
	
	if (appCommonClass.kHeightPixels<=1280){
		switch (mScaledDensity){
		case 1:	
			tView.setPadding(15, 10, 15, 10);
			tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			break;
		case 2:
			tView.setPadding(5, 5, 5, 5);
			tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			break;
		}
	}else {
		tView.setPadding(15, 10, 15, 10);
		tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	}	
	if (sKey == "-1") {
		for(int i = 0; i<linLayout_PlanViewer.getChildCount();i++){ 
			linLayout_PlanViewer.getChildAt(i).setBackgroundColor(0);
		}
		tView.setBackgroundResource(R.drawable.action_item_selected); //새 탭 선택 배경
		lstView_TreatList.setAdapter(null); // 리스트 초기화
		
	} else {
		tView.setBackgroundColor(Color.TRANSPARENT); 
	}
	tView.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if(appCommonClass.isRecording()){
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle("작업실패");
				alert.setMessage("녹음중입니다. 녹음을 완료한 후 다시 시도해주세요.");		
	    	    alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
	    	    	dialog.dismiss();
					
				}}
	    	    );
	    	    alert.show();
				return;
			}
			
			// Clicking a tab keyed "-1" does nothing. Any other tab shows its rows and sets the
			// price panel and the decide label according to whether it is the decided tab.
			mDetailKey = (String) v.getTag(); //addTreatPlanTextView tag.
			if (mDetailKey != "-1") {
				displayTreatPlanList(mDetailKey); //해당 탭의 리스트 출력
				findTab(mDetailKey);
				if(mDecisionKey.equals(mDetailKey))
				{
					linLayout_Price.setVisibility(View.VISIBLE);
					btn_Decision.setText("확정취소");
				}else{
					linLayout_Price.setVisibility(View.GONE);
					btn_Decision.setText("계획확정");
				}
			}
			
		}
	});
	
	tView.setOnLongClickListener(new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// Long press renames the tab. The text is changed on screen at once and sent with tag
			// CT under mDetailKey.
			if(appCommonClass.isRecording()){
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle("작업실패");
				alert.setMessage("녹음중입니다. 녹음을 완료한 후 다시 시도해주세요.");		
	    	    alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
	    	    	dialog.dismiss();
					
				}}
	    	    );
	    	    alert.show();
				return false;
			}
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			alert.setTitle("치료계획명을 변경합니다");
			alert.setMessage("치료계획명을 입력하여 주세요.");
			
			final EditText input = new EditText(mContext); 
			input.setText(tView.getText().toString());
			alert.setView(input);
			alert.setPositiveButton("저장", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {
			  String value = input.getText().toString();
			  tView.setText(value);
			  updateTreatPlanTitle(tView.getText().toString());
			  dialog.dismiss();
		  }
			});
			alert.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			  dialog.dismiss();             
			  }
			});
			alert.show();
			
			return false;
		}
	});

	tView.setLayoutParams(layoutParams);
	
	linLayout_PlanViewer.addView(tView);		

}
private void copyTreatPlanTab(){
	// Copies the current tab on the server with tag C under a default name numbered after the
	// existing tabs; with two tabs, the new title ends in 3. setTreatPlanList handles the reply
	// and selects the tab of the last row.
	if (mMasterKey.equals("") || mMasterKey.equals("-1")) {
		return;
	}			
	
	String sRequestURL = appCommonClass.getRealURL("RequestPage.aspx");
	MultipartParams params = new MultipartParams(); 
	try{
		params.addMultipartContent("request", "TxTreatPlan");
		params.addMultipartContent("requesttype", "json");
		params.addMultipartContent("tag", "C");
		params.addMultipartContent("userid", appCommonClass.currentDoctorID);
		params.addMultipartContent("masterkey", mMasterKey);
		params.addMultipartContent("detailkey", mDetailKey);
		params.addMultipartContent("title", "치료계획"+Integer.toString(linLayout_PlanViewer.getChildCount()+1)); 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
     		new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , REQUEST_CODE_COPY_PLANTAB, sRequestURL, params);
     	}else {	
     		new HttpThread().execute(REQUEST_CODE_COPY_PLANTAB, sRequestURL, params);
     	}

	}catch( Exception e) {
		e.printStackTrace();
	}finally {
		params = null;
	}
}
	
	//detailview 처리
	private void changeSelectedTreatPlan(TreatPlan plan) {
		
		// Copies the price, memo and detail title from the edited plan into the rows of
		// treatPlanList that match its three keys, then clears modifyTreatPlan.
		for(int i = 0; i<treatPlanList.size();i++){
			if(plan.getMasterKey() == treatPlanList.get(i).getMasterKey() && plan.getDetailKey() == treatPlanList.get(i).getDetailKey() && plan.getDetailSeq() == treatPlanList.get(i).getDetailSeq()){
				treatPlanList.get(i).setPrice(plan.getPrice());
				treatPlanList.get(i).setMemo(plan.getMemo());	
				treatPlanList.get(i).setDetailTitle(plan.getDetailTitle());//디테일 타이틀
			}
		}
		modifyTreatPlan = null;
	}	
	public void didSelectedPosition(int iPosition) { 
		iTreatCurrentPosition = iPosition;
	}
	/**
	 * Position of the selected row in the current adapter; -1 means none. Row taps compare against
	 * it to detect a second tap on the same row, and getView uses it to draw the highlight.
	 */
	int iTreatCurrentPosition = -1;
	
	/**
	 * Stores the chosen code and shows its name on the matching button. The kind strings are those
	 * set in txetccodeClickListener, and any other kind is treated as the planner. A null code
	 * changes nothing; the values are sent only on the next save.
	 */
	@Override
	public void didSelectedTxEtcCode(String sKind, TxEtcCode etcCode) {
		if(etcCode != null){
			if(sKind.equals("B01")){
				this.btn_TxEtcCode.setText(etcCode.getCodeName());
				mStatus = etcCode.getCode();
			} else if(sKind.equals("B02")){
				this.btn_Bigo1.setText(etcCode.getCodeName());
				mBigo1 = etcCode.getCode();
			} else if(sKind.equals("B03")){
				this.btn_Bigo2.setText(etcCode.getCodeName());
				mBigo2 = etcCode.getCode();
			}else{
				this.btn_TreatPlaner.setText(etcCode.getCodeName());
				mTreatPlaner = etcCode.getCode();
			}
		}
		
	}
	
	@Override
	public void didSelectedTreatDoctor(TreatDoctor doctor) {
		
	}

	/**
	 * Formats an amount with thousands separators and no decimals: "1234567" gives "1,234,567",
	 * "1234567.8" rounds to "1,234,568", and "" gives "0". Text that Double.valueOf cannot parse,
	 * including text that already contains commas, throws NumberFormatException.
	 */
	private String getPriceString(String sPrice){
		DecimalFormat format;
		if(sPrice.equals("")||sPrice.equals(null)){
			return "0";
		}else{
			format = new DecimalFormat("#,##0");
			return format.format(Double.valueOf(sPrice));
		}
		
	}
	//**********************************************************************************************************
	//Inner class
	private class TreatPlanViewHolder{
		/**
		 * View holder kept as the row's tag, so recycled rows skip findViewById. statusTextColors
		 * saves the original status colours so that a recycled row can be reset to them.
		 */
		LinearLayout linLayout_Contents, linLayout_Etc, linLayout_SubMemo, linLayout_Xray,linLayout_Width;
		TextView txtView_Status, txtView_SubMemo, txtView_Contents,txtView_Price,txtView_AddDate,txtView_State;
		TeethView teethView;
		ImageView imgView_Contents;
		int position;
		RelativeLayout relativeLayout_ImageView;
		ColorStateList statusTextColors;
		private TreatPlan treat;
		
		public void setTreat(TreatPlan treat){
			this.treat = treat;
			
		}
		public TreatPlan getTreat(){
			return treat;
		}
	}
	//**********************************************************************************************************
	public class TreatPlanListRow extends ArrayAdapter<TreatPlan> {
		Integer mLayoutResourceId;
		ArrayList<TreatPlan> mItems;
		TreatPlanViewHolder treatViewHolder;
		LayoutInflater inflater;
		InputStream inStream;
		/**
		 * Downloader used for the FTP image path; the constructor sets it to CORRECT mode.
		 */
		private final TxImageDownloader mTxImageDownloader = new TxImageDownloader();

		public TreatPlanListRow(Context context, int layoutResourceId,	ArrayList<TreatPlan> items) {
			super(context, layoutResourceId, items);
			// Reassigns the outer activity's appCommonClass from the adapter's context.
			appCommonClass = (AppCommonClass)context.getApplicationContext();
			mLayoutResourceId = layoutResourceId;
			mItems = items;
			mTxImageDownloader.setMode(TxImageDownloader.Mode.CORRECT);   
		}
		/**
		 * Bounds-checked lookup that returns null for a position past the end instead of throwing.
		 */
		public TreatPlan getItems(int position) {
			if ( mItems != null && mItems.size() > position ) {
				return mItems.get( position );
			} else {
				return null;
			}
		}
		/**
		 * Builds or recycles a row. Every field is reset before it is filled, because a recycled
		 * row keeps the previous plan's text, colours, strike-through and image. Tooth and Memo
		 * rows show text; other kinds show an image scaled to the width left beside the row's
		 * other columns.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			
			final TreatPlan treatPlan = mItems.get(position);
				
			if (row == null) { // Fixed Layout 
				treatViewHolder = new TreatPlanViewHolder();
				inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(mLayoutResourceId, null);
				treatViewHolder.setTreat(treatPlan);
				treatViewHolder.linLayout_Contents = (LinearLayout) row.findViewById(R.id.LinearLayout_Contents);
				treatViewHolder.linLayout_Etc = (LinearLayout) row.findViewById(R.id.LinearLayout_Etc);
				treatViewHolder.linLayout_SubMemo = (LinearLayout) row.findViewById(R.id.LinearLayout_SubMemo);
				treatViewHolder.txtView_Status = (TextView) row.findViewById(R.id.TextView_Status);
				treatViewHolder.statusTextColors = treatViewHolder.txtView_Status.getTextColors();
				treatViewHolder.teethView = (TeethView) row.findViewById(R.id.TeethView);
				treatViewHolder.txtView_SubMemo = (TextView) row.findViewById(R.id.TextView_SubMemo);
				treatViewHolder.txtView_Contents = (TextView) row.findViewById(R.id.TextView_Contents);
				treatViewHolder.txtView_Price = (TextView) row.findViewById(R.id.TextView_Price);
				treatViewHolder.imgView_Contents = (ImageView) row.findViewById(R.id.ImageView_Contents);
				treatViewHolder.txtView_AddDate = (TextView) row.findViewById(R.id.TextView_AddDate);
				treatViewHolder.txtView_State = (TextView) row.findViewById(R.id.TextView_State);
				treatViewHolder.relativeLayout_ImageView = (RelativeLayout) row.findViewById(R.id.RelativeLayout_ImageView);
				row.setOnClickListener(treat_OnClickListener);
				row.setOnLongClickListener(treat_OnLongClickListener);
				row.setTag(treatViewHolder);
				// The teeth view also carries the holder, so teethOnClickListener can find the
				// row's plan.
				treatViewHolder.teethView.setTag(treatViewHolder);
			} else { // Recycle Layout
				treatViewHolder = (TreatPlanViewHolder) row.getTag();
				treatViewHolder.setTreat(treatPlan);
				treatViewHolder.teethView.setTag(treatViewHolder);
			}
			if (mBusy == false) {						
				treatViewHolder.position = position;
				treatViewHolder.txtView_Status.setText(null);
				treatViewHolder.teethView.setTeeth(null);
				treatViewHolder.txtView_SubMemo.setText(null);
				treatViewHolder.txtView_Price.setText(null);
				treatViewHolder.txtView_Contents.setText(null);				
				treatViewHolder.imgView_Contents.setBackgroundDrawable(null);
				treatViewHolder.imgView_Contents.setTag(R.id.ImageView_Contents, null);
				treatViewHolder.txtView_Status.setText(treatPlan.getIsRealTreatNm());
				treatViewHolder.txtView_Status.setTextColor(treatViewHolder.statusTextColors);
				// The strike-through flag is cleared with a bit mask before the status branch; C
				// and B set it again.
				treatViewHolder.txtView_Status.setPaintFlags(treatViewHolder.txtView_Status.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				
				
				if(treatPlan.getIsRealTreat().equals("E")) {
					treatViewHolder.txtView_Status.setTextColor(Color.BLUE);
				}else if(treatPlan.getIsRealTreat().equals("I")) {
					treatViewHolder.txtView_Status.setTextColor(Color.GREEN);
				}else if(treatPlan.getIsRealTreat().equals("C")){
					treatViewHolder.txtView_Status.setTextColor(Color.RED);
					treatViewHolder.txtView_Status.setPaintFlags(treatViewHolder.txtView_Status.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
				}else if(treatPlan.getIsRealTreat().equals("B")){
					treatViewHolder.txtView_Status.setPaintFlags(treatViewHolder.txtView_Status.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
				}
				
				treatViewHolder.teethView.setTeeth(treatPlan.getToothAll(), Color.BLUE, treatPlan.getTooth1(),treatPlan.getTooth2(),treatPlan.getTooth3(),treatPlan.getTooth4(),treatPlan.getToothPlan1(),treatPlan.getToothPlan2(),treatPlan.getToothPlan3(),treatPlan.getToothPlan4());
				treatViewHolder.teethView.setOnClickListener(teethOnClickListener);
				treatViewHolder.txtView_SubMemo.setText(treatPlan.getMemo());
				treatViewHolder.txtView_Price.setText(getPriceString(treatPlan.getPrice()));//콤마추가			
				if(selectedTreat != null){
					// Highlights by master key and stored position; SetTreatRowColor below
					// repaints using all three keys.
					if (selectedTreat.getMasterKey().equals(treatPlan.getMasterKey()) && treatViewHolder.position==iTreatCurrentPosition) {
						row.setBackgroundDrawable(null);
						row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_selected));
					}else{
						row.setBackgroundDrawable(null);
					}
				}
				treatViewHolder.linLayout_SubMemo.setVisibility(View.VISIBLE);
				treatViewHolder.txtView_AddDate.setVisibility(View.GONE);
				
				SetTreatRowColor(row);
				// Colour precedence: the important colour when the caller passed one and the row
				// is flagged; otherwise the row's MedicalNameColor parsed as an int when it is not
				// "0"; otherwise black. Only the important branch also colours the memo and price.
				if(mImportantColor!=-1&&treatPlan.getImportantYN().equals("Y")){
					treatViewHolder.txtView_Contents.setTextColor(mImportantColor);
					treatViewHolder.txtView_SubMemo.setTextColor(mImportantColor);
					treatViewHolder.txtView_Price.setTextColor(mImportantColor);
				}else if(!treatPlan.getMedicalNameColor().equals("0")){
					treatViewHolder.txtView_Contents.setTextColor(Integer.parseInt(treatPlan.getMedicalNameColor()));
				}else{
					treatViewHolder.txtView_Contents.setTextColor(Color.BLACK);
				}
				
				treatViewHolder.txtView_AddDate.setText(treatPlan.getAddDate());
				
				//치아가 없을경우 치아뷰 감춤
				if((treatPlan.getKind().equals("Tablet") && treatViewHolder.teethView.getTeeth().equals(""))||treatPlan.getKind().equals("Image")){
					// Image rows always hide the teeth view; Tablet rows hide it only when no
					// teeth are set.
					treatViewHolder.teethView.setVisibility(View.GONE);
				}else{
					treatViewHolder.teethView.setVisibility(View.VISIBLE);
				}
				treatViewHolder.linLayout_Contents.setVisibility(View.VISIBLE);
				treatViewHolder.txtView_State.setVisibility(View.GONE);
				
				if(treatPlan.getKind().equals("Tooth")||treatPlan.getKind().equals("Memo")){
					treatViewHolder.relativeLayout_ImageView.setVisibility(View.GONE);
					treatViewHolder.txtView_Contents.setVisibility(View.VISIBLE);
					treatViewHolder.txtView_Contents.setText(treatPlan.getMedicalName());
				}else{ //이미지 표시
					treatViewHolder.relativeLayout_ImageView.setVisibility(View.VISIBLE);
					treatViewHolder.txtView_Contents.setVisibility(View.GONE);	
					String sUrl = appCommonClass.getRealURL("RequestPage.aspx");
					// Image width is the window width minus the measured widths of the etc column,
					// the memo column and the status text, with 90, 230 and 45 pixels used for any
					// column not measured yet. With mWidth 1280 and nothing measured: 1280 - 90 -
					// 230 - 45 = 915.
					int iImageWidth = mWidth;
					if(treatViewHolder.linLayout_Etc.getMeasuredWidth() != 0)
						iImageWidth -= treatViewHolder.linLayout_Etc.getMeasuredWidth();
				 	else
				 		iImageWidth -= 90;
					if(treatViewHolder.linLayout_SubMemo.getMeasuredWidth() != 0)
						iImageWidth -= treatViewHolder.linLayout_SubMemo.getMeasuredWidth();
					else
						iImageWidth -= 230;
					if(treatViewHolder.txtView_Status.getMeasuredWidth() != 0)
						iImageWidth -= treatViewHolder.txtView_Status.getMeasuredWidth();
					else
						iImageWidth -= 45;
					
					int iOImageWidth = 0;
					int iOImageHeight = 0;
					// PicSize holds "width,height" of the original image. Without two parts both
					// values stay 0, and a zero width falls back to the window width. The display
					// height is the original height multiplied by ConvertUtilClass.getRate of the
					// original and target widths.
					String[] sPicSize = treatPlan.getPicSize().split(",");
					if(sPicSize.length>1){
						iOImageWidth = Integer.valueOf(sPicSize[0]);
						iOImageHeight = Integer.valueOf(sPicSize[1]);
					}
					if(iOImageWidth == 0)
						iOImageWidth = mWidth;									
					
					int iImageHeight = (int)(iOImageHeight * ConvertUtilClass.getRate(iOImageWidth, iImageWidth));
				
					// The ImageView is sized before loading, so the row has its final height even
					// before the image arrives.
					treatViewHolder.imgView_Contents.getLayoutParams().width = iImageWidth;
					treatViewHolder.imgView_Contents.getLayoutParams().height = iImageHeight;
					try{
						if(treatPlan.getKind().equals("Tablet")||treatPlan.getKind().equals("Image")){
							// MobileYN "P" images come from the server by query with tag Q7, and
							// the task always downloads them itself because the original width
							// passed is 0.
							if(treatPlan.getMobileYN().equals("P")){
								String sUrl2 = sUrl + "?request=TxTreatPlan&requesttype=binary&tag=Q7&masterkey="+treatPlan.getMasterKey()+"&detailkey="+treatPlan.getDetailKey() +"&detailseq="+treatPlan.getDetailSeq();
								new ImageDownTask(sUrl2,treatViewHolder.imgView_Contents,iImageWidth, 0, iImageHeight).execute();
							}else {

								// Other images come either through TxImageDownloader, keyed by the
								// row's three keys joined together, or from the web server's
								// ImageData folder.
								if(appCommonClass.useFTPImageDownload){
									mTxImageDownloader.download(mContext,treatPlan.getMasterKey()+treatPlan.getDetailKey()+treatPlan.getDetailSeq(), treatPlan.getFtpImageName(),treatViewHolder.imgView_Contents,null,iImageWidth,false,null);
								}else{
								
									String sFTPimgUrl = treatPlan.getFtpImageName();
									// The file name's first eight characters give the folder
									// levels: a name starting "12345678" maps to /Scan/1234/56/78/
									// followed by the name. A shorter name throws
									// StringIndexOutOfBoundsException, which the catch below logs.
									String sFTPimgPath ="/Scan/"+sFTPimgUrl.substring(0, 4)+"/"+sFTPimgUrl.substring(4, 6)+"/"+sFTPimgUrl.substring(6, 8)+"/"+sFTPimgUrl;
									String sUrl2 = "http://"+appCommonClass.webServer_IP+":"+appCommonClass.webServer_PORT+"/ImageData";
									sUrl2 +=sFTPimgPath;
									new ImageDownTask(sUrl2,treatViewHolder.imgView_Contents,iImageWidth, iOImageWidth, iImageHeight).execute();
									
								}
										
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}

			} else {
				 treatViewHolder.linLayout_Contents.setVisibility(View.INVISIBLE);
				 treatViewHolder.txtView_State.setVisibility(View.VISIBLE);
			} 
			treatViewHolder.txtView_Price.setVisibility(View.VISIBLE);
			return row;
		}
	}
	/**
	 * Redraws the selection for every visible row and then for the given row, which may be a row
	 * still being built in getView and not yet a child of the list.
	 */
	private void SetTreatRowColor(View view) {
		int iChildCount = lstView_TreatList.getChildCount();
		
		for(int i=0; i < iChildCount; i++) {
			SetTreatRowColorAt(lstView_TreatList.getChildAt(i));
		}
		SetTreatRowColorAt(view);

	}
	/**
	 * Row background: transparent, light grey for a completed E row, and the selection drawable
	 * when the row matches selectedTreat on all three keys, which overrides the grey. Views
	 * without a holder are skipped.
	 */
	private void SetTreatRowColorAt(View view) {
		
		TreatPlanViewHolder holder = (TreatPlanViewHolder)view.getTag();
		if(holder == null) return;
		TreatPlan treatplan = holder.getTreat();			
		
		view.setBackgroundDrawable(null);
		view.setBackgroundColor(Color.TRANSPARENT);
		
		//완료된 치료는 회색으로 배경색 변경
		if(treatplan.getIsRealTreat().equals("E"))
			view.setBackgroundColor(Color.LTGRAY);
		
		if(selectedTreat != null) {
			if (treatplan.getMasterKey().equals(selectedTreat.getMasterKey()) && treatplan.getDetailKey().equals(selectedTreat.getDetailKey()) && treatplan.getDetailSeq().equals(selectedTreat.getDetailSeq())) {
				view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_selected));
			}
		}
	}

	/**
	 * Opens the tooth-based editor for the current master and tab with the next sequence number; a
	 * RESULT_OK reply reloads the master.
	 */
	private void openTxTreatPlanTreeControl(){
		Intent intent = new Intent(mContext, TxTreatPlanTreeControl.class);
		intent.putExtra("Patientid", mPatientID);
		intent.putExtra("TreatDoctorId", mTreatDoctorId);
		intent.putExtra("UserId", appCommonClass.currentDoctorID);
		intent.putExtra("MasterKey", mMasterKey);
		intent.putExtra("DetailKey", mDetailKey);
		intent.putExtra("Seq", mSeq);
		startActivityForResult(intent, START_ACTIVITY_FOR_TREE_INSERT);
	}
	/**
	 * Opens the memo editor. A new row gets mSeq; an update passes the selected row's own Seq and
	 * its fields, so selectedTreat must be set when bUpdate is true.
	 */
	private void openTxTreatPlanMemoControl(boolean bUpdate){
		
		Intent intent = new Intent(mContext, TxTreatPlanMemoControl.class);
		intent.putExtra("Patientid", mPatientID);
		intent.putExtra("TreatDoctorId", mTreatDoctorId);
		intent.putExtra("UserId", appCommonClass.currentDoctorID);
		intent.putExtra("MasterKey", mMasterKey);
		intent.putExtra("DetailKey", mDetailKey);
		intent.putExtra("Seq", bUpdate==true?Integer.valueOf(selectedTreat.getSeq()):mSeq);
		if(bUpdate==true){
			intent.putExtra("DetailSeq", mDetailSeq);
			intent.putExtra("Memo", selectedTreat.getMedicalName());
			intent.putExtra("SubMemo", selectedTreat.getMemo());
			intent.putExtra("Price", selectedTreat.getPrice());
			intent.putExtra("ToothNum", selectedTreat.getToothAll());
			intent.putExtra("MedicalNo", selectedTreat.getMedicalNo());
			intent.putExtra("Kind", selectedTreat.getKind());
			intent.putExtra("Status", selectedTreat.getIsRealTreat());
			intent.putExtra("Update", true);
		}
		startActivityForResult(intent, START_ACTIVITY_FOR_MEMO_INSERT);
	}
	/**
	 * Sends tag A6 for mDecisionKey with the amounts stripped of commas, the end date, and the
	 * decided tab's title looked up by tag (empty when not found).
	 */
	private void saveDecision(){
		String sRequestURL = appCommonClass.getRealURL("RequestPage.aspx");
		MultipartParams params = new MultipartParams();
		try{
			params.addMultipartContent("request", "TxTreatPlan");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "A6");
			params.addMultipartContent("userid", appCommonClass.currentDoctorID);
			params.addMultipartContent("masterkey", mMasterKey);
			params.addMultipartContent("detailkey", mDecisionKey);
			params.addMultipartContent("totalsum", this.editText_TotalPrice.getText().toString().replace(",", ""));
			params.addMultipartContent("preprice", this.editText_PrePrice.getText().toString().replace(",", ""));
			params.addMultipartContent("payprice", this.editText_PayPrice.getText().toString().replace(",", ""));
			params.addMultipartContent("paycount", this.editText_PayCount.getText().toString().replace(",", ""));
			params.addMultipartContent("enddate", mEndDate.replace("-", ""));
			String sResult = "";
			try{
				for(int i = 0; i<linLayout_PlanViewer.getChildCount();i++){
					if(linLayout_PlanViewer.getChildAt(i).getTag().toString().equals(mDecisionKey)){
						TextView txtPresent = (TextView) linLayout_PlanViewer.getChildAt(i);
					    sResult = txtPresent.getText().toString();	
					    break;
					}
				}
			}catch(Exception e){
				
			}
			params.addMultipartContent("title", sResult);
	       	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        		new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , REQUEST_CODE_SAVE_DECISIONPLAN, sRequestURL, params);
        	}else {
        		new HttpThread().execute(REQUEST_CODE_SAVE_DECISIONPLAN, sRequestURL, params);
        	}
			sRequestURL = null;
			params = null;
			sResult = null;
		}catch( Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Sends tag D6 with the user and the master key only; no tab key is included.
	 */
	private void saveUnDecision(){
		String sRequestURL = appCommonClass.getRealURL("RequestPage.aspx");
		MultipartParams params = new MultipartParams();
		try{
			params.addMultipartContent("request", "TxTreatPlan");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "D6");
			params.addMultipartContent("userid", appCommonClass.currentDoctorID);
			params.addMultipartContent("masterkey", mMasterKey);
			
	       	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        		new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , REQUEST_CODE_SAVE_UNDECISIONPLAN, sRequestURL, params);
        	}else {
        		new HttpThread().execute(REQUEST_CODE_SAVE_UNDECISIONPLAN, sRequestURL, params);
        	}
			sRequestURL = null;
			params = null;
		}catch( Exception e) {
			e.printStackTrace();
		}
	}

	// 치료계획 마스터 생성
	private void saveTreatPlanMaster(String sQueryDate) {
		// Creates the plan master with tag A1 for the given date, sent as digits only: yyyy-MM-dd
		// becomes yyyyMMdd. The current mMasterKey is sent as well, and
		// saveTreatPlanMaster(InputStream) handles the reply.
		String sRequestURL = appCommonClass.getRealURL("RequestPage.aspx");
		MultipartParams params = new MultipartParams();
		try{		
			params.addMultipartContent("request", "TxTreatPlan");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "A1");
			params.addMultipartContent("patientid", mPatientID);
			params.addMultipartContent("masterkey", mMasterKey);
			params.addMultipartContent("plandate", sQueryDate.replace("-", ""));
			params.addMultipartContent("userid", appCommonClass.currentDoctorID);
			params.addMultipartContent("doctorid", mTreatDoctorId);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        		new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , REQUEST_CODE_INSERT_PLANLIST, sRequestURL, params);
        	}else {
        		new HttpThread().execute(REQUEST_CODE_INSERT_PLANLIST, sRequestURL, params);
        	}
		

		}catch( Exception e) {
			e.printStackTrace();
		}finally {
			sRequestURL = null;
			params = null;
		}
	}
	
	
	private void updateTreatPlanMaster() {
		if (mMasterKey.equals("") || mMasterKey.equals("-1")) {
			return;
		}
		
		String sRequestURL = appCommonClass.getRealURL("RequestPage.aspx");
		MultipartParams params = new MultipartParams();
		try{		
			params.addMultipartContent("request", "TxTreatPlan");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "CU");
			params.addMultipartContent("patientid", mPatientID);
			params.addMultipartContent("masterkey", mMasterKey);
			params.addMultipartContent("userid", appCommonClass.currentDoctorID);
			params.addMultipartContent("doctorid", mTreatDoctorId);
			params.addMultipartContent("status", mStatus);
			params.addMultipartContent("enddate", mEndDate);
			params.addMultipartContent("treatplaner", mTreatPlaner);
			params.addMultipartContent("temp1", mBigo1);
			params.addMultipartContent("temp2", mBigo2);
			params.addMultipartContent("planmemo", this.editText_PlanMemo.getText().toString());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        		new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , REQUEST_CODE_UPDATE_PLANLIST, sRequestURL, params);
        	}else {
        		new HttpThread().execute(REQUEST_CODE_UPDATE_PLANLIST, sRequestURL, params);
        	}
		

		}catch( Exception e) {
			e.printStackTrace();
		}finally {
			sRequestURL = null;
			params = null;
		}
	}
	/**
	 * Sends the new tab title with tag CT. HttpThread has no case for this request code, so the
	 * reply is not read and the text already set on screen stays.
	 */
	private void updateTreatPlanTitle(String sTitle) {
		if (mMasterKey.equals("") || mMasterKey.equals("-1")) {
			return;
		}
		
		String sRequestURL = appCommonClass.getRealURL("RequestPage.aspx");
		MultipartParams params = new MultipartParams();
		try{
			
			params.addMultipartContent("request", "TxTreatPlan");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "CT");
			params.addMultipartContent("userid", appCommonClass.currentDoctorID);
			params.addMultipartContent("masterkey", mMasterKey);
			params.addMultipartContent("detailkey", mDetailKey);
			params.addMultipartContent("title", sTitle); 
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        		new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , REQUEST_CODE_UPDATE_TITLE, sRequestURL, params);
        	}else {
        		new HttpThread().execute(REQUEST_CODE_UPDATE_TITLE, sRequestURL, params);
        	}
		

		}catch( Exception e) {
			e.printStackTrace();
		}finally {
			sRequestURL = null;
			params = null;
		}
	}
	/**
	 * Sends the row status with tag US for the current selection keys; an empty string resets the
	 * status. The reply reloads the master.
	 */
	private void updateTreatPlanStatus(String sStatus) {
		if (mMasterKey.equals("") || mMasterKey.equals("-1")) {
			return;
		}
		
		String sRequestURL = appCommonClass.getRealURL("RequestPage.aspx");
		MultipartParams params = new MultipartParams();
		try{
			params.addMultipartContent("request", "TxTreatPlan");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "US");
			params.addMultipartContent("userid", appCommonClass.currentDoctorID);
			params.addMultipartContent("masterkey", mMasterKey);		
			params.addMultipartContent("detailkey", mDetailKey);	
			params.addMultipartContent("detailseq", mDetailSeq);
			params.addMultipartContent("kind", mKind);
			params.addMultipartContent("status", sStatus);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	       		new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , REQUEST_CODE_UPDATE_STATUS, sRequestURL, params);
	       	}else {
	       		new HttpThread().execute(REQUEST_CODE_UPDATE_STATUS, sRequestURL, params);
	       	}
		}catch( Exception e) {
			e.printStackTrace();
		}finally {
			sRequestURL = null;
			params = null;
		}
	}
	//*******************************************************************************************************
	// 오디오 녹음 관련 
  	@Override
  	public void insertAudioRec()
  	{
  		// Saves the clip through the application object and sets RESULT_AUDIO_REC_SAVED as the
  		// result; pressing Close later replaces it with RESULT_OK.
  		appCommonClass.saveAudioRec();
  		setResult(AppCommonClass.RESULT_AUDIO_REC_SAVED, intentRecieved);
  	}

  	/**
  	 * Hides the record button and timer when audio recording is off. Otherwise it shows the stop
  	 * image and attaches the timer view while recording, or the start image with an empty timer
  	 * when idle.
  	 */
  	private void checkAudioRecState()
  	{
  		if( !appCommonClass.isUseAudioRec )
  		{
  			btn_Rec.setVisibility(View.GONE);
  			txtView_RecTime.setVisibility(View.GONE);
  		}
  		else
  		{
  			btn_Rec.setVisibility(View.VISIBLE);
  			txtView_RecTime.setVisibility(View.VISIBLE);
  			if( appCommonClass.isRecording() )
  			{
  				btn_Rec.setBackgroundDrawable(null);
  				btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstop));
  				appCommonClass.audioRecorder.setRecordingTimeView(txtView_RecTime);
  				txtView_RecTime.setText("녹음중");
  			}
  			else
  			{
  				btn_Rec.setBackgroundDrawable(null);
  				btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstart));
  				txtView_RecTime.setText("");
  			}
  		}
  	}
  	
  	/**
  	 * Creates the shared recorder on demand and starts it; this does nothing while a recording is
  	 * already running.
  	 */
  	private void startAudioRecorder()
  	{
  		if( !appCommonClass.isRecording() )
  		{
  			if( appCommonClass.audioRecorder == null )
  			{
  				appCommonClass.audioRecorder = new AudioRecorder(mContext);
  			}
  			appCommonClass.audioRecorder.StartRec();
  			txtView_RecTime.setText("녹음중");
  		}
  	}
	/**
	 * Loads one row image. The constructor tags the ImageView with the URL and shows a
	 * placeholder. onPostExecute drops its result when the view's tag has changed since then,
	 * which happens when the list reuses the row for another plan.
	 */
	@SuppressLint("HandlerLeak") 
	class ImageDownTask extends AsyncTask<Void, Void, Bitmap>{
		
		private String mAtUrl;
		private ImageView mAtImageView;
		private int mAtImageWith;
		private int mAtOImageWidth;
		private int mAtOImageHeight;
		
		public ImageDownTask(String sUrl,ImageView imgView, int iImageWidth, int iOImageWidth, int iOImageHeigth) {
			this.mAtUrl = sUrl;
			this.mAtImageView = imgView;
			this.mAtImageWith = iImageWidth;
			this.mAtOImageWidth = iOImageWidth; 
			this.mAtOImageHeight = iOImageHeigth;
			mAtImageView.setTag(R.id.ImageView_Contents, sUrl);
			mAtImageView.setImageResource(R.drawable.placeholder);
		}
		@Override
		protected Bitmap doInBackground(Void... params) {
			// When both the width and the height are known, nothing is downloaded here and Glide
			// fetches the image at that size. Otherwise the image is downloaded and decoded in
			// full.
			if(mAtOImageWidth != 0 &&  mAtOImageHeight != 0 )
				return null;
			
			return getUrlImageSize(mAtUrl); //이미지 사이즈 계산
		}
		@Override
		protected void onPostExecute(Bitmap result){
			if( isCancelled() || !mAtUrl.equals(mAtImageView.getTag(R.id.ImageView_Contents)) ){
				return;
			}
			
			if( result != null ){
				try{
					mAtImageView.setImageBitmap(result);
				}catch(Exception e){
					Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			else{
				try{
					// Glide is told to skip both the memory and disk caches, so every bind fetches
					// the image again; a failure shows the no-image drawable.
					Glide.with(mContext)
						.load(mAtUrl)
						.asBitmap()
						.error(R.drawable.img_bg_noimagedata)
						.placeholder(R.drawable.placeholder)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.skipMemoryCache(true)
						.override(mAtImageWith, mAtOImageHeight)
						.into(mAtImageView);
				}catch(Exception e){
					Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				
			}
			
		}
		
	}
	/**
	 * Downloads and decodes an image with a plain HTTP GET. It returns null for a non-200 status,
	 * for a body that does not decode (the null bitmap throws and is caught), or for any I/O
	 * error. The connection manager is shut down in every case.
	 */
	private Bitmap getUrlImageSize(String sUrl){//이미지를 받아 크기 확인
		Point p = new Point();
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(sUrl);
		try{
			HttpResponse response = httpClient.execute(request);
			final int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode!=HttpStatus.SC_OK){
				Log.w("ImageDownloader","Error " + statusCode + " while retrieving bitmap from "+sUrl);
				return null;
			}
			final HttpEntity entity = response.getEntity();
			if(entity!=null){
				InputStream atInputStream = null;
				try{
					atInputStream = entity.getContent();
					Bitmap atBitmap = BitmapFactory.decodeStream(new FlushedInputStream(atInputStream));
					p.x = atBitmap.getWidth();
					p.y = atBitmap.getHeight();
					return atBitmap;
				}finally{
					if(atInputStream!=null){
						atInputStream.close();
					}
					entity.consumeContent();
				}
			}
		} catch(IOException e){
			request.abort();
			Log.w("LOG_TAG","I/O error while retrieving bitmap from " +sUrl,e);
		}catch(IllegalStateException e){
			request.abort();
			Log.w("LOG_TAG","Incorrect URL: "+ sUrl);
		}catch(Exception e){
			request.abort();
			Log.w("LOG_TAG","Error while retrieving bitmap from " +sUrl,e);
		}finally {
			if((httpClient instanceof AndroidHttpClient)){
				((AndroidHttpClient)httpClient).close();
			}
			httpClient.getConnectionManager().shutdown();
		}
		return null;
		
	}
	/**
	 * Stream wrapper whose skip keeps going until n bytes are skipped or the stream ends. When the
	 * underlying skip returns 0, one byte is read instead: for n = 100 and a stream that stalls
	 * after 60, that read counts as one more skipped byte and the loop continues. A -1 read ends
	 * the loop early with the total so far.
	 */
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream){
			super(inputStream);
		}
		
		@Override
		public long skip(long n) throws IOException{
			long totalBytesSkipped = 0L;
			while(totalBytesSkipped < n) {
				
				long bytesSkipped = in.skip(n -  totalBytesSkipped);
				if(bytesSkipped == 0L) {
					int b = read();
					if(b < 0) {
						break; //함수종료
					}else {
						bytesSkipped = 1; //1byte read
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
		
	}
	/**
	 * Reply to tag S: takes FilePath and FolderPath from the first Table row and opens the sign
	 * viewer. With no rows, the viewer is not opened.
	 */
	private void insertSignData(InputStream in){
		
		try{
			String sResult = ConvertUtilClass.getString(in);
			if( sResult == "" ) return;
			
			JSONObject objJSON = new JSONObject(sResult);
			if(objJSON.getBoolean("Result") == true)
			{
				JSONArray jArray = objJSON.getJSONArray("Table");
				int iCount = jArray.length();
				if( iCount > 0 ){
					objJSON = jArray.getJSONObject(0);
					mSignFilePath = objJSON.getString("FilePath");
					mSignFolderPath = objJSON.getString("FolderPath");
					// 파일 이름을 얻었으므로 그림 보기 액티비티 시작
					openSignView(false);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			in = null;
		}
		return;
	}
	/**
	 * Records the sign file on the master with tag SU after the viewer returns OK;
	 * updateSignFileInfo handles the reply and sets mSignYN.
	 */
	private void updateSifnFileInfo(){
		String sRequestURL = appCommonClass.getRealURL("RequestPage.aspx");
		MultipartParams params = new MultipartParams();
		try{
			params.addMultipartContent("tag", "SU");
			params.addMultipartContent("request", "TxTreatPlan");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("masterkey", mMasterKey);
			params.addMultipartContent("signfile", mSignFilePath);
			params.addMultipartContent("folderpath", mSignFolderPath);
			params.addMultipartContent("userid", appCommonClass.currentDoctorID);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				new SignHttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , REQUEST_CODE_UPDATE_SIGNINFO, sRequestURL, params);
	       	}else {
	       		new SignHttpThread().execute(REQUEST_CODE_UPDATE_SIGNINFO, sRequestURL, params);
	       	}
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}finally{
			params = null;
			sRequestURL =null;
			System.gc();	
		}
	}
	
	/**
	 * Sends the sign folder with tag SD after the viewer was cancelled. SignHttpThread does
	 * nothing with the reply.
	 */
	private void deleteSignFile(){
		String sRequestURL = appCommonClass.getRealURL("RequestPage.aspx");
		MultipartParams params = new MultipartParams();
		try{
			params.addMultipartContent("tag", "SD");
			params.addMultipartContent("request", "TxTreatPlan");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("folderpath", mSignFolderPath);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				new SignHttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , REQUEST_CODE_DELETE_SIGNFILE, sRequestURL, params);
	       	}else {
	       		new SignHttpThread().execute(REQUEST_CODE_DELETE_SIGNFILE, sRequestURL, params);
	       	}
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}finally{
			params = null;
			sRequestURL =null;
			System.gc();	
		}
	}
	/**
	 * Asks the server for a sign file with tag S for the master and its decided tab, sending the
	 * chart id and the patient name. insertSignData opens the viewer with the result.
	 */
	private void getSignFile(){
		String sRequestURL = appCommonClass.getRealURL("RequestPage.aspx");
		MultipartParams params = new MultipartParams();
		try{
			params.addMultipartContent("tag", "S");
			params.addMultipartContent("request", "TxTreatPlan");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("masterkey", mMasterKey);
			params.addMultipartContent("detailkey", mDecisionKey);
			params.addMultipartContent("chartid", mChartId);
			params.addMultipartContent("patientname", mPatientName);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				new SignHttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , REQUEST_CODE_GET_SIGNFILE, sRequestURL, params);
	       	}else {
	       		new SignHttpThread().execute(REQUEST_CODE_GET_SIGNFILE, sRequestURL, params);
	       	}
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}finally{
			params = null;
			sRequestURL =null;
			System.gc();	
		}
	}
	
	@SuppressWarnings("deprecation")
	private class SignHttpThread extends AsyncTask <Object, Void, InputStream> {
		int mAtRequestCode;
		ProgressDialog progressDialog;
		
		@Override
		protected InputStream doInBackground(Object... obj) {
			if(obj != null && obj.length > 0){
				mAtRequestCode = (Integer)obj[0];
			}
			return MultipartPost.executeMultipartPost((MultipartParams)obj[2], (String)obj[1]);
		}
		/**
		 * Closes the progress dialog before dispatching, so it is dismissed even when the reply is
		 * null.
		 */
		protected void onPostExecute(InputStream is){
			if(progressDialog != null)
				progressDialog.dismiss();
			
			if(is != null){
				switch(mAtRequestCode){
				case REQUEST_CODE_UPDATE_SIGNINFO:
					updateSignFileInfo(is);
					break;
				case REQUEST_CODE_GET_SIGNFILE:
					insertSignData(is);
					break;
				case REQUEST_CODE_DELETE_SIGNFILE:
					break;
				}
			}
		}
		
		@Override
		protected void onPreExecute(){
			// Shows a spinner while the request runs. Its cancel button only closes the dialog and
			// does not stop the task.
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("Data DownLoad");
			progressDialog.setMessage("잠시 기다려주세요.");
			progressDialog.setButton("취소",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					dialog.cancel();
				}
			});
			progressDialog.show();
			super.onPreExecute();
		}
	}
	/**
	 * Opens the sign viewer for the current master with the file and folder from the S reply; the
	 * result comes back under START_ACTIVITY_FOR_SIGN_INSERT.
	 */
	private void openSignView(boolean bUpdate){
		Intent intent = new Intent(mContext, ImageViewerControl.class);
		intent.putExtra("Update", bUpdate);
		intent.putExtra("patientid", mPatientID);
		intent.putExtra("ChartId", mChartId);
		intent.putExtra("MasterKey", mMasterKey);
		intent.putExtra("PatientName", mPatientName);
		intent.putExtra("FilePath", mSignFilePath);
		intent.putExtra("FolderPath", mSignFolderPath);
		((TxTreatPlanControl)mContext).startActivityForResult(intent, START_ACTIVITY_FOR_SIGN_INSERT);
	}
	
	/**
	 * Chooses the picture editor. The S variant is used for updates of MobileYN "S" rows, or for
	 * new pictures when Build.BRAND matches the brand string in the code, in both cases only below
	 * Android R. The title of the current tab is passed along.
	 */
	private void openPicControl(boolean update){
		Intent intent;
		if(update){
			if(selectedTreat.getMobileYN().equals("S") && Build.VERSION.SDK_INT <Build.VERSION_CODES.R) {
				intent = new Intent(mContext, SPicControl.class);
			} else {
				intent = new Intent(mContext, PicControl.class);
			}
		}else{
			if(Build.BRAND.equals("samsung") && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
				intent = new Intent(mContext, SPicControl.class);
			} else {	
				intent = new Intent(mContext, PicControl.class);
			}
		}
		
		intent.putExtra("Update", update);
		intent.putExtra("Editable", true);				
		intent.putExtra("patientid", mPatientID);
		intent.putExtra("ChartId", mChartId);
		intent.putExtra("PatientName", mPatientName);
		intent.putExtra("MasterKey", mMasterKey);
		intent.putExtra("DetailKey", mDetailKey);
		
		intent.putExtra("DoctorId",appCommonClass.currentDoctorID);
		intent.putExtra("AssistId","");
		intent.putExtra("Orientation", "1");
		// "Orientation" is put twice; Intent extras keep the last value for a key, so the int 4
		// replaces the string.
		intent.putExtra("Orientation", 4);
		intent.putExtra("KindCode", "8000"); //하드코딩임
		intent.putExtra("FilterKindNo", "8000");//하드코딩임
		intent.putExtra("TreatDoctorId", mTreatDoctorId);
		intent.putExtra("TrreatPlan",true);
		
		if(update){
			intent.putExtra("MobileGubun", selectedTreat.getMobileYN());
			intent.putExtra("DetailSeq", selectedTreat.getDetailSeq());
			intent.putExtra("ImageKey", selectedTreat.getImageKey());
			intent.putExtra("ImageFtpName", selectedTreat.getFtpImageName());
			intent.putExtra("AnnotationFileName",selectedTreat.getAnnotationFtpName());
			intent.putExtra("OriginalFileName",selectedTreat.getOriginalFtpName());
			intent.putExtra("SubMemo", selectedTreat.getMemo());
			intent.putExtra("Price", selectedTreat.getPrice().replace(",", ""));
		}
			
		String sResult = "";
		try{
			for(int i = 0; i<linLayout_PlanViewer.getChildCount();i++){
				if(linLayout_PlanViewer.getChildAt(i).getTag().toString().equals(mDetailKey)){
					TextView txtPresent = (TextView) linLayout_PlanViewer.getChildAt(i);
				    sResult = txtPresent.getText().toString();	
				    break;
				}
			}
		}catch(Exception e){
			
		}
		intent.putExtra("Title", sResult);			
		((TxTreatPlanControl)mContext).startActivityForResult(intent, 1);
	}
	/**
	 * Chooses between the tablet editors with the same rule as openPicControl. For updates, the
	 * original size comes from PicSize when it has both parts; otherwise the screen size is sent.
	 */
	private void openTabletControl(boolean update){
		Intent intent;	
		if(update){
			if(selectedTreat.getMobileYN().equals("S") && Build.VERSION.SDK_INT <Build.VERSION_CODES.R) {
				intent = new Intent(mContext, STabletControl.class);
			} else {	
				intent = new Intent(mContext, TabletControl.class);
			}
		}else{
			if(Build.BRAND.equals("samsung") && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
				intent = new Intent(mContext, STabletControl.class);
			} else {	
				intent = new Intent(mContext, TabletControl.class);
			}
		}
		intent.putExtra("Update", update);
		intent.putExtra("Editable", true);
		intent.putExtra("Patientid", mPatientID);
		intent.putExtra("ChartId", mChartId);
		intent.putExtra("MasterKey", mMasterKey);
		intent.putExtra("DetailKey", mDetailKey);
		intent.putExtra("DetailSeq", mDetailSeq);
		intent.putExtra("PatientName", mPatientName);
		intent.putExtra("KindCode", "4000"); //하드코딩임
		intent.putExtra("FilterKindNo", "4000");//하드코딩임
		if(update){
			intent.putExtra("MobileGubun", selectedTreat.getMobileYN());
			intent.putExtra("Tooth", selectedTreat.getToothAll());
			intent.putExtra("ImageFtpName", selectedTreat.getFtpImageName());
			intent.putExtra("AnnotationFileName",selectedTreat.getAnnotationFtpName());
			intent.putExtra("OriginalFileName",selectedTreat.getOriginalFtpName());
			intent.putExtra("SubMemo", selectedTreat.getMemo());
			intent.putExtra("Price", selectedTreat.getPrice().replace(",", ""));
			
			String sPicSize = selectedTreat.getPicSize();
			// PicSize is expected as "width,height"; without both parts the display size is sent.
			if(sPicSize.split(",").length>1){
				intent.putExtra("OriWidth", sPicSize.split(",")[0]);
				intent.putExtra("OriHeight", sPicSize.split(",")[1]);
			}else{
				intent.putExtra("OriWidth", String.valueOf((int) appCommonClass.kWidthPixels));
				intent.putExtra("OriHeight", String.valueOf((int) appCommonClass.kHeightPixels));
			}
		}
			
		intent.putExtra("TreatDoctorId", mTreatDoctorId);
		intent.putExtra("AssistId","");
		intent.putExtra("TreatPlan",true);
		String sResult = "";
		try{
			for(int i = 0; i<linLayout_PlanViewer.getChildCount();i++){
				if(linLayout_PlanViewer.getChildAt(i).getTag().toString().equals(mDetailKey)){
					TextView txtPresent = (TextView) linLayout_PlanViewer.getChildAt(i);
				    sResult = txtPresent.getText().toString();	
				    break;
				}
			}
		}catch(Exception e){
			
		}
		intent.putExtra("Title", sResult);		
		
		((TxTreatPlanControl)mContext).startActivityForResult(intent, 1);
	}
	
	/**
	 * Closes the current popover, if one is showing, and clears the reference to it.
	 */
	@Override
	public void dialogDismiss() {
		if (qa != null){
			qa.dismiss();
			qa = null;
			System.gc();
		}
		
	}
	
}
