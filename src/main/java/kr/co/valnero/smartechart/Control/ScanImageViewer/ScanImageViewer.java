/*
 * Shows a patient's scanned images in a gallery beside a date list, lets the user edit the
 * selected image's memo and preview flag, and can record and upload an audio note. onCreate reads
 * the patient and chart keys from the launching intent and starts a background multipart request.
 * HttpThread passes the response to a parser chosen by request code, and that parser builds the
 * list adapter and the gallery. selectedIndex ties the date list, the gallery and the memo save
 * together, and masterKey picks the first selection. Saving a memo returns the server's updated
 * chart row to the caller through the result intent and closes the screen.
 */
package kr.co.valnero.smartechart.Control.ScanImageViewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Recorder.AudioRecorder;
import kr.co.valnero.smartechart.Common.Utils.RecycleUtils;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.TxDataBaseMethodsInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanImageViewer extends Activity implements ScanImageViewerInterface, TxDataBaseMethodsInterface.AudioRecInterface{
	Context mContext;
	
	//스캔 이미지 
	ScanImageListRow mScanImageListRow;
	/**
	 * Replaced as a whole each time a response is parsed; the list rows, the gallery adapter and
	 * saveMemo all index into it with selectedIndex.
	 */
	ArrayList<ScanImage> mScanList;	
	ScanGallery mGallery;
	ListView lstView_Scan;
	
	private ScanAdapter mAdapter;
	
	AppCommonClass appCommonClass;
	
	// 수신자료
	String doctorid, patientid, strChartId, patientName, masterKey, strTreatDoctorId, strAssistId, strFilterKindNo;
	Intent intentRecieved;
	
	LinearLayout linLayout_Main, linLayout_Header, linLayout_MemoEdit;
	Button btn_Close, btn_ScanList, btn_MemoEdit, btn_MemoModify, btn_MemoCancel,btn_Rec;
	TextView txtView_Date, txtView_Memo,txtView_RecTime;
	EditText edtText_Memo;
	CheckBox chkBox_PreView;
	
	/**
	 * Cached size of mScanList, set after the first list load and used as the loop bound when
	 * matching a gallery selection by TxKey.
	 */
	int mScanListCount;
	/**
	 * Position of the current image in mScanList; it starts at 0 and keeps its value when no TxKey
	 * matches masterKey.
	 */
	int selectedIndex;
	
	/**
	 * Request codes travel as the first AsyncTask argument so onPostExecute knows which parser to
	 * call.
	 */
	private final int REQUEST_CODE_DATA_SCANLIST = 101; 
	private final int REQUEST_CODE_DATA_SCANMODIFY = 102; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ct_scanimageviewer);
		
		
		// The application object is cast to AppCommonClass; it holds the current doctor, the
		// server URL builder and the shared audio recorder.
		appCommonClass = (AppCommonClass)getApplicationContext();
		
		mContext = this;
		
		// 현재 뷰
		linLayout_Main = (LinearLayout)findViewById(R.id.LinearLayout_Main);	
		linLayout_Header = (LinearLayout)findViewById(R.id.LinearLayout_Header);
		
		btn_Close = (Button)findViewById(R.id.Button_Close);		
		btn_ScanList = (Button)findViewById(R.id.Button_ScanList);		
		btn_MemoEdit = (Button)findViewById(R.id.Button_MemoEdit);	
		
		txtView_Date = (TextView)findViewById(R.id.TextView_Date);	
		txtView_Memo = (TextView)findViewById(R.id.TextView_Memo);	
		
		linLayout_MemoEdit = (LinearLayout)findViewById(R.id.LinearLayout_MemoEdit);		
		edtText_Memo = (EditText)findViewById(R.id.EditText_Memo);		
		btn_MemoModify = (Button)findViewById(R.id.Button_MemoModify);	
		btn_MemoCancel = (Button)findViewById(R.id.Button_MemoCancel);	
		
		btn_Rec= (Button)findViewById(R.id.Button_Rec);
		txtView_RecTime = (TextView)findViewById(R.id.TextView_RecTime);
		
		lstView_Scan = (ListView)findViewById(R.id.ListView_Scan);
		chkBox_PreView = (CheckBox)findViewById(R.id.Checkbox_PreView);
		
		// close button 
		btn_Close.setOnClickListener(closeClickListener);
		
		btn_ScanList.setOnClickListener(scanListClickListener);		
		btn_MemoEdit.setOnClickListener(memoEditClickListener);		
		btn_MemoModify.setOnClickListener(memoModifyClickListener);
		btn_MemoCancel.setOnClickListener(memoCancelClickListener);
		
		btn_Rec.setOnClickListener(recCompleteClickListener);
		
		// 수신자료
		intentRecieved = getIntent();
		
		// The logged-in doctor comes from the application, while the patient, chart and selection
		// keys come from the launching intent; a missing extra leaves its field null.
		doctorid = appCommonClass.currentDoctorID;
		patientid = intentRecieved.getStringExtra("Patientid");
		strChartId = intentRecieved.getStringExtra("ChartId");				
		patientName = intentRecieved.getStringExtra("PatientName");	
		masterKey = intentRecieved.getStringExtra("MasterKey");			
		
		strTreatDoctorId = intentRecieved.getStringExtra("TreatDoctorId");			
		strAssistId = intentRecieved.getStringExtra("AssistId");	
		strFilterKindNo = intentRecieved.getStringExtra("FilterKindNo");
		
		// The gallery and the date list only appear once this asynchronous request returns.
		getScanImageList();
	}
	
	/**
	 * Hides the record controls when audio recording is turned off in the application. Otherwise
	 * it shows a stop or start button depending on whether the shared recorder is running, and
	 * while recording it hands the time label to the recorder so the recorder can update it.
	 */
	private void checkAudioRecState(){
		
		if (!appCommonClass.isUseAudioRec) {
			
			btn_Rec.setVisibility(View.GONE);			
			txtView_RecTime.setVisibility(View.GONE);	
			
		}else{
						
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
			
		}
		
	}
	
	/**
	 * Creates the shared recorder on first use and starts it only when nothing is recording, so a
	 * second tap cannot restart a running recording.
	 */
	private void startAudioRecorder() {
		if (!appCommonClass.isRecording()) {
			if (appCommonClass.audioRecorder == null) {
				appCommonClass.audioRecorder = new AudioRecorder(mContext);
			}
			appCommonClass.audioRecorder.StartRec();
			txtView_RecTime.setText("녹음중");			
		}
		
	}
	
	// Memo 편집 버튼 클릭
	private void memoEditClick(){
		
		// Acts as a toggle: closing hides the editor and the soft keyboard without saving, and
		// opening fills the editor from the displayed memo.
		if (linLayout_MemoEdit.getVisibility() == View.VISIBLE) {
			
			linLayout_MemoEdit.setVisibility(View.INVISIBLE);
			txtView_Memo.setVisibility(View.VISIBLE);			
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);       
			imm.hideSoftInputFromWindow(edtText_Memo.getWindowToken(), 0);
			
		} else {
			
			// Opening is refused when there are no images, since the preview checkbox reads
			// mScanList at selectedIndex.
			if (mScanList == null || mScanList.isEmpty()) return;
			linLayout_MemoEdit.setVisibility(View.VISIBLE);
			txtView_Memo.setVisibility(View.GONE);	
			
			edtText_Memo.setText(txtView_Memo.getText().toString());
			// Only an exact "Y" checks the box; any other value leaves it unchecked.
			chkBox_PreView.setChecked(mScanList.get(selectedIndex).getPreView().equals("Y")?true:false);
			
			int txtLen = edtText_Memo.length();
			// Places the cursor after the existing text, e.g. a 12-character memo puts it at
			// position 12.
			if (txtLen > 0)  edtText_Memo.setSelection(txtLen);
			
		}
		
	}
	
	private boolean isSDCardMounted() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		    return true;
		} else {
		    return false;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (mAdapter != null) {
			// onPause detached the adapter, so it is reattached here at the remembered position;
			// before the first response mAdapter is null and nothing is done.
			mGallery.setAdapter(mAdapter,selectedIndex);
		}
	}

	@Override
	protected void onPause() {
		Log.d("onPause()", "DetailViewer : onPause()");
		// Detaches the gallery adapter while the screen is not visible; onResume restores it.
		if (mGallery != null) mGallery.setAdapter(null);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clears the cache directory chosen by external storage state, the same test used to pick
		// where image paths point.
		if (isSDCardMounted()) {
			RecycleUtils.clearApplicationCache(getExternalCacheDir());	
		} else {
			RecycleUtils.clearApplicationCache(getCacheDir());	
		}
	}
		

	
	@Override
	public void setScanImageInformation(ScanImage _scanImage) {
		
		txtView_Date.setText(_scanImage.getDate());
		txtView_Memo.setText(_scanImage.getMemo());
				
		// If several entries share a TxKey, the last one wins.
		for (int i = 0; i < mScanListCount; i++) {
			
			if (mScanList.get(i).getTxKey().equals(_scanImage.getTxKey())) {			
				selectedIndex = i;
				masterKey = _scanImage.getTxKey();				
			}
			
		}
				
		// Every visible row is reset to the normal background, and then the selected row, if it is
		// on screen, is highlighted.
		for (int i = 0; i < lstView_Scan.getChildCount(); i++) {			
			
			lstView_Scan.getChildAt(i).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
			// 리스트의 자식 뷰는 화면에 보이는 행만 가지므로 첫 표시 위치만큼 보정
			View selectedView = lstView_Scan.getChildAt(selectedIndex - lstView_Scan.getFirstVisiblePosition());
			// For example, with selectedIndex 7 and first visible position 5, child 2 is
			// highlighted; when the selection is scrolled off, getChildAt returns null and nothing
			// is highlighted.
			if (selectedView != null) {
				selectedView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_selected));
			}
			
		}
	}
	
	private void getScanImageList(){
		
		// Builds a multipart form that names the server handler, asks for JSON and filters by
		// patient id and kind; getModifyScanImageList sends the same form.
		String RealURL = appCommonClass.getRealURL("RequestPage.aspx");
		
		MultipartParams param = new MultipartParams();
		
		try {
			
			param.addMultipartContent("request","ScanImageViewer");
			param.addMultipartContent("requesttype","json");
			param.addMultipartContent("tag","QN");
			
			param.addMultipartContent("patientid",patientid);
			param.addMultipartContent("kind", "8800");
			
			// From Honeycomb on, the task is put on the thread pool executor so it is not queued
			// behind other AsyncTasks on the serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,REQUEST_CODE_DATA_SCANLIST, RealURL, param);
			}else {
				new HttpThread().execute(REQUEST_CODE_DATA_SCANLIST, RealURL, param);
			}
			
		} catch (UnsupportedEncodingException e) {		
			
			e.printStackTrace();
			
		} finally{
			
			System.gc();
			
		}
	}
	
	/**
	 * Parses the list response on the UI thread: reads Result and, on success, turns each row of
	 * Table into a ScanImage whose files live under the cache directory.
	 */
	private void getScanImageList(InputStream _inputStream){
	
		ArrayList<ScanImage> scanImageList = new ArrayList<ScanImage>();
		
		try{
			
			String json = ConvertUtilClass.getString(_inputStream);
			
			
			if (json != ""){
				
				JSONObject jo = new JSONObject(json);
				Boolean ok = jo.getBoolean("Result");				
				
				JSONArray jaScanImage;
				JSONObject objS;
				
				int intScanCount;
				
				if (ok) {

					jaScanImage = jo.getJSONArray("Table");
					intScanCount = jaScanImage.length();
					
					if (intScanCount > 0) {
						
						// The cache directory is chosen once for all rows.
						String cacheDir = AppCommonClass.isSDCardMounted() ? getExternalCacheDir().getAbsolutePath() : getCacheDir().getAbsolutePath();
						
						for (int c = 0; c < intScanCount; c++) {

							objS = jaScanImage.getJSONObject(c);
							
							scanImageList.add(new ScanImage( 	cacheDir, 
							objS.getString("Date"), 
							objS.getString("Memo"), 
							objS.getString("ImageKey"), 
							objS.getString("TxKey"),
							objS.getString("ScanPreView"),
							objS.getString("ImageSize")));
							
						}						
					}					
				}					
				
				// This runs even when Result is false, so the screen is still built, with an empty
				// list.
				mScanList = scanImageList;	
				mScanImageListRow = new ScanImageListRow(mContext, R.layout.ct_scanimagerow, mScanList);		        
				lstView_Scan.setAdapter(mScanImageListRow);
				
				// The date list and the gallery get the same list object, so a position in one is
				// the same position in the other.
				mAdapter = new ScanAdapter(this, mScanList, appCommonClass); 
				mScanListCount = mScanList.size();			
				
				// Selects the entry whose TxKey equals the masterKey from the intent; if none
				// matches, selectedIndex keeps its value.
				for (int i = 0; i < mScanListCount; i++) {					
					
					if (mScanList.get(i).getTxKey().equals(masterKey)) {
						selectedIndex = i;						
					}
					
				}
				
				// The gallery is created in code and appended to the main layout. Its touches are
				// forwarded to onGalleryTouchEvent through the touch listener.
				mGallery =  new ScanGallery(this, R.id.ImageView_Scan);
				mGallery.setFadingEdgeLength(0);
				mGallery.setAdapter(mAdapter, selectedIndex);
				// 이벤트 위임 
				mGallery.setOnTouchListener(galleryOnTouchListener);

				LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);					
				linLayout_Main.addView(mGallery, linearParam);
				
				// The record controls are set up here, once the list has loaded.
				checkAudioRecState();
				
			}else {
				
				mScanList = scanImageList;	
				
			}			
			
		}catch(Exception e){
			
			e.printStackTrace();
			
		} finally{
			
			System.gc();
			
		}		
		
	}
	
	/**
	 * Sends the same list request as getScanImageList but tags it with the modify request code,
	 * which decides how onPostExecute routes the response.
	 */
	private void getModifyScanImageList(){
		
		String RealURL = appCommonClass.getRealURL("RequestPage.aspx");
		
		MultipartParams param = new MultipartParams();
		
		try {
			
			param.addMultipartContent("request","ScanImageViewer");
			param.addMultipartContent("requesttype","json");
			param.addMultipartContent("tag","QN");
			
			param.addMultipartContent("patientid",patientid);
			param.addMultipartContent("kind", "8800");
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,REQUEST_CODE_DATA_SCANMODIFY, RealURL, param);
			}else {
				new HttpThread().execute(REQUEST_CODE_DATA_SCANMODIFY, RealURL, param);
			}
			
		} catch (UnsupportedEncodingException e) {		
			
			e.printStackTrace();
			
		} finally{
			
			System.gc();
			
		}
	}
	
	/**
	 * Rebuilds the list after a change. Unlike the first load, the image size is built from
	 * separate Width and Height fields, e.g. 1024 and 768 give "1024,768".
	 */
	private void getModifyScanImageList(InputStream _inputStream){
	
		ArrayList<ScanImage> scanImageList = new ArrayList<ScanImage>();
		
		try{
			
			String json = ConvertUtilClass.getString(_inputStream);
				
			if (json != ""){
				
				JSONObject jo = new JSONObject(json);
				Boolean ok = jo.getBoolean("Result");				
				
				JSONArray jaScanImage;
				JSONObject objS;
				
				int intScanCount;
				
				if (ok) {

					jaScanImage = jo.getJSONArray("Table");
					intScanCount = jaScanImage.length();
					
					if (intScanCount > 0) {
						
						String cacheDir = AppCommonClass.isSDCardMounted() ? getExternalCacheDir().getAbsolutePath() : getCacheDir().getAbsolutePath();
						
						for (int c = 0; c < intScanCount; c++) {

							objS = jaScanImage.getJSONObject(c);
							
							String imageSize = objS.getString("Width") + "," + objS.getString("Height");
							scanImageList.add(new ScanImage(
							cacheDir, 
							objS.getString("Date"), 
							objS.getString("Memo"), 
							objS.getString("ImageKey"), 
							objS.getString("TxKey"),
							objS.getString("ScanPreView"),
							imageSize)
							);
						}						
					}					
				}					
				
				mScanList = scanImageList;	
				
				// Relies on a first load having created mAdapter and mGallery. The old adapter is
				// recycled, the gallery is pointed at the new one at the same selectedIndex, and
				// the memo editor is then toggled, which closes it if it was open.
				mAdapter.recycle();
				mAdapter = null;
				mAdapter = new ScanAdapter(mContext, mScanList, appCommonClass); 
				mScanImageListRow = new ScanImageListRow(mContext, R.layout.ct_scanimagerow, mScanList);		        
				lstView_Scan.setAdapter(mScanImageListRow);
				
				mGallery.setAdapter(mAdapter, selectedIndex);				
				memoEditClick();				
				
			}else {
				
				mScanList = scanImageList;	
				
			}			
			
		}catch(Exception e){
			
			e.printStackTrace();
			
		} finally{
			
			System.gc();
			
		}		
		
	}
	
	// 메모수정
	private void saveMemo(){
		
		// Posts the edited memo and preview flag for the selected image, together with the user,
		// doctor, assistant and filter values; it requires mScanList to hold an entry at
		// selectedIndex.
		String RealURL = appCommonClass.getRealURL("RequestPage.aspx");

		MultipartParams param = new MultipartParams();
		
		try {
			
			param.addMultipartContent("request","TxChartViewInsertScan");
			param.addMultipartContent("requesttype","json");
			param.addMultipartContent("tag","U8");		
			param.addMultipartContent("txkey",mScanList.get(selectedIndex).getTxKey());
			
			param.addMultipartContent("userid",doctorid);
			param.addMultipartContent("doctorid",strTreatDoctorId);
			param.addMultipartContent("patientid",patientid);
			param.addMultipartContent("assistid",strAssistId);	
			param.addMultipartContent("filterkindno",strFilterKindNo);				
			
			param.addMultipartContent("memo",edtText_Memo.getText().toString());				
			// The checkbox maps to "Y" or "N", the same values that memoEditClick reads back.
			param.addMultipartContent("preview", chkBox_PreView.isChecked()?"Y":"N");	
			param.addMultipartContent("imageSize", mScanList.get(selectedIndex).getImageSize());	
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The response is routed with REQUEST_CODE_DATA_SCANMODIFY, which onPostExecute
				// sends to saveMemo(InputStream).
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,REQUEST_CODE_DATA_SCANMODIFY, RealURL, param);
			}else {
				new HttpThread().execute(REQUEST_CODE_DATA_SCANMODIFY, RealURL, param);
			}
			
		} catch (UnsupportedEncodingException e) {			
			
			e.printStackTrace();
			
		}
	}
	
	// 메모수정
	private boolean saveMemo(InputStream _inputStream){
		
		// Returns true only when the server reports success. In that case the first row of Table
		// is copied into the launching intent and returned to the caller with RESULT_OK, and the
		// screen closes.
		try{
			
			String json = ConvertUtilClass.getString(_inputStream);
	
			if (json != ""){
				
				JSONObject jo = new JSONObject(json);
				boolean ok = jo.getBoolean("Result");
				
				JSONArray ja_Table;
				JSONObject jObj;
				
				if(ok){
					
					ja_Table = jo.getJSONArray("Table");	
					// Only row 0 is read; an empty Table throws, and the exception is caught and
					// gives false.
					jObj = ja_Table.getJSONObject(0);		
					
					intentRecieved.putExtra("MDate",jObj.getString("MDate"));
					intentRecieved.putExtra("KindName",jObj.getString("KindName"));
					intentRecieved.putExtra("RealKindName",jObj.getString("RealKindName"));
					intentRecieved.putExtra("KindNo",jObj.getString("KindNo"));
					intentRecieved.putExtra("Tooth",jObj.getString("Tooth"));
					intentRecieved.putExtra("MedicalName",jObj.getString("MedicalName"));
					intentRecieved.putExtra("MedicalNo",jObj.getString("MedicalNo"));
					intentRecieved.putExtra("Doctor",jObj.getString("Doctor"));
					intentRecieved.putExtra("DoctorNo",jObj.getString("DoctorNo"));
					intentRecieved.putExtra("Price",jObj.getString("Price"));
					intentRecieved.putExtra("OrdNo",jObj.getString("OrdNo"));
					intentRecieved.putExtra("ImageKey",jObj.getString("ImageKey"));
					intentRecieved.putExtra("EtcMemos",jObj.getString("EtcMemos"));
					intentRecieved.putExtra("TxSelectNos",jObj.getString("TxSelectNos"));
					intentRecieved.putExtra("TxSelectNames",jObj.getString("TxSelectNames"));
					intentRecieved.putExtra("TxCount",jObj.getString("TxCount"));
					intentRecieved.putExtra("MasterKey",jObj.getString("MasterKey"));
					intentRecieved.putExtra("XRayYN",jObj.getString("XRayYN"));
					intentRecieved.putExtra("ImportantYN",jObj.getString("ImportantYN"));
					intentRecieved.putExtra("LastShow",jObj.getString("LastShow"));
					
					intentRecieved.putExtra("DetailKey",jObj.getString("DetailKey"));	
					intentRecieved.putExtra("Height",jObj.getString("Height"));
					intentRecieved.putExtra("ImgYN",jObj.getString("ImgYN"));
					intentRecieved.putExtra("MobileYN",jObj.getString("MobileYN"));
					intentRecieved.putExtra("ImageFtpName",jObj.getString("ImageFtpName"));
					
					setResult(RESULT_OK,intentRecieved);
					finish();
					
					return true;
					
				} else {
					
					// On failure the server's Message is shown and RESULT_ERROR is set at once;
					// the screen closes only when the user confirms the dialog.
					AlertDialog.Builder alertLogin = new AlertDialog.Builder(ScanImageViewer.this);   	
					alertLogin.setTitle("경고");   	
					alertLogin.setMessage(jo.getString("Message"));   	
					alertLogin.setPositiveButton("확인", new DialogInterface.OnClickListener() {      	
					public void onClick(DialogInterface dialog, int which) { 		
						dialog.dismiss();  
						finish();
						}  
					});   	
					alertLogin.show();
					setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
					return false;	
					
				}			
			} else { 
				
				return false;
				
			}
		}catch(Exception e){
			
			e.printStackTrace();
			return false;
			
		}
	}	

	/**
	 * Per-row holder stored as the row view's tag; it keeps the ScanImage currently bound to that
	 * row so the click listener can find it.
	 */
	public class ScanImageViewHolder {
		
		private ScanImage  scanImage;
		TextView txtView_Date;
		
		public void setScanImage(ScanImage _scanImage){
			
			scanImage = _scanImage;			
			
		}
		
		public ScanImage getScanImage(){
			
			return scanImage;
			
		}		
		
	}
	
	/**
	 * List adapter for the date column; rows are recycled through the holder, and the row at
	 * selectedIndex gets the selected background.
	 */
	public class ScanImageListRow extends ArrayAdapter<ScanImage> {

		Integer mLayoutResourceId;
		LayoutInflater inflater;
		ScanImageViewHolder scanImageViewHolder;	
		ArrayList<ScanImage> mItems;
		InputStream inStream;	
		
		public ScanImageListRow(Context context, int layoutResourceId, ArrayList<ScanImage> objects) {
			super(context, layoutResourceId, objects);
 
			// These assign the enclosing activity's mContext and appCommonClass fields.
			mContext = context;
			appCommonClass = (AppCommonClass)context.getApplicationContext();
			mLayoutResourceId = layoutResourceId;		
			mItems = objects;		
			
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = convertView;
			ScanImage scanImage = mItems.get(position);
		
			
			if (view == null) {
				
				// Each new view gets the same click listener. Which image a row stands for is read
				// from the holder at click time, so recycled views stay correct.
				scanImageViewHolder = new ScanImageViewHolder();
			
				inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(mLayoutResourceId, null);
				
				scanImageViewHolder.txtView_Date =  (TextView)view.findViewById(R.id.TextView_Date);
				

				
				view.setOnClickListener(scanDate_OnClickListener);				
				view.setTag(scanImageViewHolder);
				
			} else {				
				scanImageViewHolder = (ScanImageViewHolder) view.getTag();				
			}
			
			scanImageViewHolder.setScanImage(scanImage);	
			scanImageViewHolder.txtView_Date.setText(scanImage.getDate());	
			
			// The selection background is applied on every call, so recycled rows follow the
			// current selection.
			if (position == selectedIndex) {
				view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_selected));
			} else {
				view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
			}
			
			return view;
		}	
		
		private View.OnClickListener scanDate_OnClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
			
				// Resets only the visible rows and then highlights the tapped one; rows scrolled
				// in later take their background from getView.
				for (int i = 0; i < lstView_Scan.getChildCount(); i++) {		
					lstView_Scan.getChildAt(i).setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
				}				
					
				v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_selected));				
				
				ScanImageViewHolder scanImageViewHolder = (ScanImageViewHolder)v.getTag();					
				
				ScanImage scanImage = scanImageViewHolder.getScanImage() ;		
				// indexOf on mScanList gives -1 if the image is not in the current list.
				selectedIndex = mScanList.indexOf(scanImage);
				
				// Setting the gallery adapter again moves the gallery to the tapped image.
				mGallery.setAdapter(mAdapter, selectedIndex);
			}					
		};	
		
	};
	
	/**
	 * Runs a multipart POST off the UI thread; the arguments are the request code, the URL and the
	 * MultipartParams, in that order.
	 */
	private class HttpThread extends AsyncTask<Object, Void, InputStream> {
		
		int mAtRequestCode;
		
		protected InputStream doInBackground(Object... values) {	
			
			if (values != null && values.length > 0) {
				mAtRequestCode=(Integer) values[0];
			}
			
			// values[1] and values[2] are read even when the length check fails, so callers must
			// pass all three arguments.
			return MultipartPost.executeMultipartPost((MultipartParams) values[2] , (String) values[1]) ;
				
		}

		protected void onPostExecute(InputStream _inputStream){
			
			// A null stream from the POST is ignored, so a failed request leaves the screen
			// unchanged.
			if (_inputStream != null) {
				switch (mAtRequestCode) {
				
				case  REQUEST_CODE_DATA_SCANLIST:
					getScanImageList(_inputStream);
					break;
					
				case  REQUEST_CODE_DATA_SCANMODIFY:
					saveMemo(_inputStream);
					break;
					
				}
			}
		 }
	}
	
	/**
	 * Routes raw touch events to the gallery's own handler, whose return value reports whether the
	 * event was consumed.
	 */
	private View.OnTouchListener galleryOnTouchListener = new View.OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			
			return mGallery.onGalleryTouchEvent(event);

		}

	};
	
	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View _v) {
			
			// Views under the main layout are recycled before the screen finishes.
			RecycleUtils.recursiveRecycle(linLayout_Main);
			finish();
			
		}
		
	};	
	
	private View.OnClickListener memoEditClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		
			memoEditClick();
			
		}
	};
	
	private View.OnClickListener scanListClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		
			// Toggles the date list between shown and gone; the gallery keeps its selection.
			if (lstView_Scan.getVisibility() == View.VISIBLE) {
				lstView_Scan.setVisibility(View.GONE);
			} else {
				lstView_Scan.setVisibility(View.VISIBLE);
			}
			
		}
	};
	
	private View.OnClickListener memoModifyClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		
			saveMemo();
			
		}
	};
	
	private View.OnClickListener memoCancelClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		
			memoEditClick();
			
		}
	};
	
	/**
	 * Acts as a start and stop toggle. If recording, it stops and saves the recording and marks it
	 * saved in the application; otherwise it starts a recording. checkAudioRecState then redraws
	 * the button.
	 */
	View.OnClickListener recCompleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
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
	
	@Override
	public void insertAudioRec(){
		
		// Does nothing when nothing is recording. Otherwise the FTP file name is built from the
		// chart id and patient name before the recorder stops, the file is uploaded and its bytes
		// returned, and the recording is saved with the treating doctor and assistant.
		if (appCommonClass.isRecording()) {
			
			String ftpFileName = appCommonClass.getFTPFileName(strChartId, patientName, "REC");				
			
			appCommonClass.audioRecorder.StopRec();
			
			byte[] recData = appCommonClass.audioRecorder.UploadFtpFile(appCommonClass.getFTPFilePath("Medical"), 
					ftpFileName, appCommonClass.useFTPImageDownload);	
			
			
			appCommonClass.saveAudioREC(patientid ,                     //환자 ID
										strTreatDoctorId,   			//DoctorID
										strAssistId,    				//AssistID
										ftpFileName,          			//녹음파일명
										"0900",               			//KindNo
										"음성 진료 데이터",                //진료기록 이름						
										recData
										);   			 				//녹음 byte배열파일				

			// Sets the result so the caller can tell a recording was saved; the screen stays open.
			setResult(AppCommonClass.RESULT_AUDIO_REC_SAVED, intentRecieved);
				

		}
		
		
	}

}
