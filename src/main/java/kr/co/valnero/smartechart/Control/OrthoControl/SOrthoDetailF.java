/*
 * Builds a treatment detail panel that combines a server-backed list of note rows with a pen
 * drawing canvas. The constructor posts a request for the rows by kind and doctor. HttpThread runs
 * each request off the UI thread and passes the response, by request code, to the matching parse
 * method, which fills orthoDetailListA and its adapter. SetAnnotationFileName or SetFileName
 * starts AnnotationThread, which downloads a saved note file or a background image into the cache
 * and reports through annotationHandler messages 1, 2 and 3. GetInsertTabletData captures the
 * canvas, uploads its files, and returns names and bytes for saving. SetMobileYN must be called
 * before the file-name setters, because both of them check mMobileYN.
 */
package kr.co.valnero.smartechart.Control.OrthoControl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import kr.co.valnero.smartechart.Common.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import kr.co.valnero.smartechart.Common.Info.Ortho;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.STabletControl.Tools.SPenSDKUtils;
import kr.co.valnero.smartechart.Control.Spen.SPenDrawingView;
import kr.co.valnero.smartechart.R;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

public class SOrthoDetailF extends OrthoDetail {

	private String mCheckedOrthoNo = "";
	/**
	 * Adapter over orthoDetailListA. It is rebuilt on each successful list load, and the update
	 * and delete handlers use it to refresh the rows. It stays null until the first non-empty list
	 * arrives.
	 */
	private OrthoTodoNoteListRow orthoTodoNoteListRow;
	
	private SPenDrawingView   mSPenDrawingView;
	boolean bEditable = true;
	/**
	 * Set to true only when message 2 finishes applying the downloaded content.
	 */
	boolean isExistDataLoaded = false;
	boolean isExistSavedData = false;
	boolean isSaveClose = false;
	/**
	 * Progress dialog shown by message 1 and dismissed by message 2 or message 3.
	 */
	private ProgressDialog prsDialog;
	boolean mBolVisibleTeeth = false;
	boolean mBolUseBackgroudLine = false;
	/**
	 * Written by AnnotationThread and read by the handler on message 2, so it carries the decoded
	 * image across threads.
	 */
	private Bitmap mBackImage;
	/**
	 * getFtpSAMMFile slices characters 0-4, 4-6 and 6-8 of this name into directory levels, so it
	 * needs at least eight characters.
	 */
	private String mAnnotationFileName;
	/**
	 * Holds the background image name passed to SetFileName. uploadFtpImage also overwrites it
	 * with each newly generated upload name.
	 */
	private String mFileName;
	boolean bUpdateMode;
	private Thread annotationThread;
	private Handler annotationHandler;
	/**
	 * Local cache path of the downloaded note file. getFtpSAMMFile sets it, and message 2 reads
	 * it.
	 */
	private String mSAMMFilePath;
	private String mMasterKey;
	/**
	 * Mode flag with default "S". "S" selects the note-file path, and any other value selects the
	 * background-image path. "C" picks the plain ImageData URL in getFtpPCImage, and "P" skips the
	 * canvas capture in GetInsertTabletData.
	 */
	private String mMobileYN = "S";
	
	//Text / Tablet 버튼
	EditText edtText_MemoAdd;
	Button btn_MemoAdd;
	Button btn_Text;
	Button btn_Tablet;
	private LinearLayout mMemoContainer;
	/**
	 * Display height in pixels. It chooses between the small and the large memo container heights.
	 */
	private int mHeight = 0;
	
	//Code Upadte,Delete,Insert Parameters
	private final int REQUEST_CODE_DATA_ORTHODETAIL = 101;
	private final int REQUEST_CODE_DATA_ORTHOINSERT = 102;
	private final int REQUEST_CODE_DATA_ORTHOUPDATE = 103;
	private final int REQUEST_CODE_DATA_ORTHODELETE = 104;
	
	private final int minDelta = 1000;
	private long focusTime = 0;
	private View focusTarget = null;
	
	/**
	 * The kind and doctor fields are assigned before setOrthoList because the request is built
	 * from mKind and mTreatDoctorId. The request is asynchronous, so initalizeControl runs before
	 * the response arrives, and the adapter is attached later.
	 */
	public SOrthoDetailF(Context context, AttributeSet attrs, String nKind, String strDoctorCode, String strAssistantCode, ArrayList<Ortho> al_Tag, String checkedOrthoNo){
		super(context, attrs, R.layout.ct_sorthodetail_f);
		// initalize controls
		txtView_TitleA= (TextView)viewOrthoView.findViewById(R.id.TextView_TitleA);
		lstView_OrthoDetailA = (ListView)viewOrthoView.findViewById(R.id.ListView_A);
		edtText_Memo = (EditText)viewOrthoView.findViewById(R.id.EditText_Contents);
		mKind = nKind;
		mTreatDoctorId = strDoctorCode;
		mAssistId = strAssistantCode;
		mCheckedOrthoNo = checkedOrthoNo;
		setOrthoList(mKind);		
		
		initalizeControl();
	}
	
	/**
	 * Wires the Text, Tablet and add-memo buttons, sizes the memo container, prepares the canvas,
	 * and creates the handler that receives AnnotationThread results.
	 */
	private void initalizeControl(){
		//Memo Text/Tablet Button Control
		btn_Text  = (Button)findViewById(R.id.Button_Text);
		btn_Tablet= (Button)findViewById(R.id.Button_Tablet);
		btn_Text.setTextColor(Color.WHITE);
		btn_Tablet.setTextColor(Color.WHITE);
		
		edtText_MemoAdd = (EditText)findViewById(R.id.EditText_Memo);
		btn_MemoAdd = (Button)findViewById(R.id.Button_MemoAdd);
		btn_Text.setOnClickListener(onClickEvent_Text);
		btn_Tablet.setOnClickListener(onClickEvent_Tablet);
		btn_MemoAdd.setOnClickListener(memoAdd_OnClickListener);
		mMemoContainer = (LinearLayout)findViewById(R.id.LinearLayout_MemoParent);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		mHeight = wm.getDefaultDisplay().getHeight();
		// For example, a 1280-pixel-tall display gets a 450-pixel container, and a 1920-pixel
		// display gets 750. The Tablet button restores these same values.
		if (mHeight  <= 1280 ){
			mMemoContainer.getLayoutParams().height = 450;
		} else {
			mMemoContainer.getLayoutParams().height = 750;
		}
		
		//Initalize Canvas
		initalizeSCanvas();
		// The Handler binds to the looper of the thread running this method. AnnotationThread
		// posts here so that dialogs and canvas changes run on that thread.
		annotationHandler = new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				// Message 1 comes first from AnnotationThread and shows a loading dialog that
				// cannot be cancelled.
				if(msg.what==1)
				{
					prsDialog = ProgressDialog.show(mContext, "정보를 불러오는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
				}
				else if(msg.what==2)
				{
					// 백그라운드 이미지 설정
					if(mSAMMFilePath != null && mMobileYN.equals("S") && !mSAMMFilePath.equals("")) {
						if(!mSPenDrawingView.loadNoteFile(mSAMMFilePath)) {
							annotationHandler.sendEmptyMessage(3);
							return;
						}
					} else {
						// In the other modes, a downloaded background image is pinned to the top
						// and drawing is turned off. If either value is null, nothing is applied,
						// but the dialog is still closed.
						if(mFileName != null && mBackImage != null) {
							mSPenDrawingView.setBackgroundImage(mBackImage, SPenDrawingView.BACKGROUND_IMAGE_MODE_TOP);
							mSPenDrawingView.setEnableDrawing(false);
						}
					}
	
					// Exceptions here, for example when prsDialog is already null, are ignored so
					// that the load still counts as done.
					try {
						prsDialog.cancel();
						prsDialog.dismiss();
						prsDialog = null;
					} catch (Exception e) {
						// 무시한다.
					}
	
					isExistDataLoaded = true;
				}
				else if (msg.what==3)
				{
					try {
						prsDialog.cancel();
						prsDialog.dismiss();
						prsDialog = null;
					} catch (Exception e) {
						// 무시한다.
					}
					AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mContext);
					alert_confirm.setTitle("경고");
					alert_confirm.setMessage("파일을 불러오는데 실패했습니다. 다시 시도해주세요.");
					alert_confirm.setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					alert_confirm.show();
				}
				
				super.handleMessage(msg);
			};
		};		
		
		// The panel starts in canvas mode with the text memo hidden; the Text button brings the
		// memo back.
		edtText_Memo.setVisibility(View.GONE);
	}
	
	/**
	 * Registers the pen SDK's setting-layout string resources before the view is looked up, then
	 * hides the canvas's teeth control and insert button.
	 */
	private void initalizeSCanvas(){
		SPenSDKUtils.addTalkbackAndDescriptionStringResourceMap(SPenSDKUtils.getSettingLayoutLocaleResourceMap(true,true,true,true));
		SPenSDKUtils.getSettingLayoutStringResourceMap(true,true,true, true);

		mSPenDrawingView = (SPenDrawingView) findViewById(R.id.SPenDrawingView);
		mSPenDrawingView.setVisibleTeethControl(false);
		mSPenDrawingView.setVisibleInsertButton(false);
	}
	
	/**
	 * Sends the list query with tag Q1, built from mKind and mTreatDoctorId. The response comes
	 * back through HttpThread to setOrthoList(InputStream).
	 */
	private void setOrthoList(String nKind){
		String strURL = appCommonClass.getRealURL("RequestPage.aspx");
		try{
			// A new empty list replaces the old one before the request is sent. The response then
			// fills this fresh list, so reloading after an insert or a failed update does not
			// duplicate rows.
			orthoDetailListA = new ArrayList<Ortho>();
			MultipartParams multipartParams = new MultipartParams();
			multipartParams.addMultipartContent("request", "TxOrthoControl");
			multipartParams.addMultipartContent("requesttype", "json");
			multipartParams.addMultipartContent("tag", "Q1");
			multipartParams.addMultipartContent("kind", mKind);
			multipartParams.addMultipartContent("doctorid", mTreatDoctorId);

			// On HONEYCOMB and later, the thread pool executor lets requests run in parallel
			// instead of queuing on the serial default executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_ORTHODETAIL, strURL, multipartParams);
			else
				new HttpThread().execute(REQUEST_CODE_DATA_ORTHODETAIL, strURL, multipartParams);
		}
		catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Parses a JSON object shaped as Result plus a Table array of Chk, TxCode and TxName entries
	 * into Ortho rows, then attaches a new adapter. An empty table detaches the adapter. When
	 * Result is false, the list view is left as it was, and parse errors are only printed.
	 */
	private void setOrthoList(InputStream inputStream){
		try{
			String strResult = "";
			strResult = ConvertUtilClass.getString(inputStream);
			if(strResult == ""){return;}
			
			JSONObject jsObj = new JSONObject(strResult);
			if(jsObj.getBoolean("Result") == true){
				JSONArray jsTable = jsObj.getJSONArray("Table");
				int len = jsTable.length();
				if(len > 0){
					for(int idx = 0; idx < len; idx++){
						JSONObject jsC1 = jsTable.getJSONObject(idx);
						
						Ortho orthoEntity = new Ortho();
						orthoEntity.setChk(jsC1.getString("Chk"));
						orthoEntity.setOrthoKey(jsC1.getString("TxCode"));
						orthoEntity.setOrthoName(jsC1.getString("TxName"));
						// These rows have no parent code, so the upper key is blank.
						orthoEntity.setUpperKey(""); //Code setting 
						orthoDetailListA.add(orthoEntity);
					}
					orthoTodoNoteListRow  = new OrthoTodoNoteListRow(mContext, R.layout.ct_orthodetail_frow, orthoDetailListA);						
					lstView_OrthoDetailA.setAdapter(orthoTodoNoteListRow);
				}
				else
					lstView_OrthoDetailA.setAdapter(null);				
			}
		} catch(Exception e1){
			e1.printStackTrace();
		}
	}
	
	/**
	 * Ignored unless the mode is "S". Otherwise it stores the note file name, sets update mode,
	 * and starts a new AnnotationThread on each call.
	 */
	public void SetAnnotationFileName(String sFileName)	{
		if(!mMobileYN.equals("S")) return;
		mAnnotationFileName = sFileName;
		bUpdateMode = true;
		if(annotationThread != null)
			annotationThread.isInterrupted();
		annotationThread = new Thread(new AnnotationThread());
		annotationThread.start();
	}

	public void SetMobileYN(String sMobileYN) {
		mMobileYN = sMobileYN;
	}
	
	public void SetMasterKey(String sMasterKey) {
		mMasterKey = sMasterKey;
	}
	
	/**
	 * The counterpart for modes other than "S": it stores the background image name and starts a
	 * new AnnotationThread.
	 */
	public void SetFileName(String sFileName) {
		if(mMobileYN.equals("S")) return;
		mFileName = sFileName;
		if(annotationThread != null)
			annotationThread.isInterrupted();
		annotationThread = new Thread(new AnnotationThread());
		annotationThread.start();
	}
	
	/**
	 * Runs on a plain thread and always posts message 1 first. It then posts message 3 and stops
	 * on a failed download, or message 2 once the content is ready.
	 */
	public class AnnotationThread implements Runnable	{
		@Override
		public void run() {
			android.os.Message msg = new android.os.Message();
			msg.what = 1;
			annotationHandler.sendMessage(msg);
			// The note-file branch needs a non-empty name, mode "S" and update mode. Otherwise a
			// non-empty mFileName takes the image branch. With neither, message 2 follows directly
			// and only closes the dialog.
			if(mAnnotationFileName != null && !mAnnotationFileName.equals("") && mMobileYN.equals("S") && bUpdateMode){
				boolean bResult = getFtpSAMMFile(mAnnotationFileName, "/Scan/");
				if(!bResult) {
					msg = new android.os.Message();
					msg.what = 3;
					annotationHandler.sendMessage(msg);
					return;
				}
			} else if(mFileName != null && !mFileName.equals("")) {
				mBackImage = getFtpPCImage(mFileName, "/Scan/");
				if(mBackImage == null) {
					msg = new android.os.Message();
					msg.what = 3;
					annotationHandler.sendMessage(msg);
					return ;
				}
			}
			msg = new android.os.Message();
			msg.what = 2;
			annotationHandler.sendMessage(msg);
		}
	}

	/**
	 * Downloads a note file into a cache mirror of the server's dated folders and records its
	 * local path in mSAMMFilePath. The FTP or HTTP route is chosen by useFTPImageDownload. It
	 * returns false for a null or empty name and on any connection, status or I/O failure.
	 */
	private boolean getFtpSAMMFile(String strFileName, String strDefaultPath) {
		if(strFileName == null || strFileName.equals("")) return false;

		String strLPath = "";
		if(AppCommonClass.isSDCardMounted()) {
			strLPath = mContext.getExternalCacheDir().getAbsolutePath();
		} else {
			strLPath = mContext.getCacheDir().getAbsolutePath();
		}
		// For example, the name "12345678_x" with "/Scan/" gives remote folder "/Scan/1234/56/78/"
		// and the same path under the cache directory.
		String strNewDirectory = strDefaultPath + strFileName.substring(0, 4) + "/" + strFileName.substring(4, 6) + "/" + strFileName.substring(6, 8) + "/";
		String strNewLDirectory = strLPath + strDefaultPath + strFileName.substring(0, 4) + "/" + strFileName.substring(4, 6) + "/" + strFileName.substring(6, 8) + "/";
		String strDownFileName = strFileName;                   
		// A name without any dot gets the ".spd" extension.
		if(!strDownFileName.contains(".")) strDownFileName += ".spd";

		String imgURL = "";

		// FTP route: after login, it lists the remote folder and downloads the matching entry only
		// when its size differs from the cached file's length (0 if the file is absent). It
		// returns true once the listing is non-null, whether or not a matching entry was found.
		if(appCommonClass.useFTPImageDownload) { // FTP 연동시
			FtpClientMgr ftp = new FtpClientMgr();
			FTPFile[] ftpFile;
			String strCashFilelPath = strNewLDirectory + strDownFileName;
			File fCash = new File(strCashFilelPath);
			if(ftp.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
				if(ftp.login("ftp_user", "ftp_password")) {
					ftp.setConnectMode(1);
					ftp.cd(strNewDirectory);
					ftpFile = ftp.list();

					if(ftpFile == null) {
						ftp.logout();
						ftp.disconnect();
						return false;
					}

					for(FTPFile f : ftpFile) {
						if(f.getName().equals(strDownFileName)) {
							if(f.getSize() != fCash.length()) {
								if(ftp.get(strNewLDirectory, strDownFileName, FtpClientMgr.BINARY_FILE_TYPE) == false)	{
									Log.d("FtpDownLoader", "File DownLoad Failed!!");
								} else {
									Log.d("FtpDownLoader", "File DownLoad Success!!");
								}
							} else {
								Log.d("FtpDownLoader", "File is DownLoaded!!");
							}
						}
					}
					// A file fetched with the ".ams" extension is renamed to ".spd" in the cache,
					// and the path recorded afterwards uses the ".spd" name.
					if(strDownFileName.contains(".ams")) {	// FTP 에서 받는 확장자가 .ams 인경우, spd 확장자로 변경함.
						File file = new File(strNewLDirectory, strDownFileName);
						strDownFileName = strDownFileName.replace(".ams", ".spd");
						File newfile = new File(strNewLDirectory, strDownFileName);
						file.renameTo(newfile);	
					}
					mSAMMFilePath = strNewLDirectory + strDownFileName;
					ftp.logout();
					ftp.disconnect();
					return true;
				}
				else {
					Log.d("FtpDownLoader", "FTP Login Failed!!");
					ftp.disconnect();
					return false;
				}
			}
			else {
				Log.d("FtpDownLoader", "FTP Connect Failed!!");
				return false;
			}
		}
		else {
			// HTTP route: the URL is the web server's ImageData root plus the dated folder and the
			// file name, with spaces encoded as %20.
			imgURL = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
			imgURL += strNewDirectory;

			if(strDownFileName.contains(" ")) strDownFileName = strDownFileName.replace(" ", "%20");
			imgURL += strDownFileName;
		}

		// Only the HTTP route reaches this point, because every FTP path has already returned.
		HttpClient client = AndroidHttpClient.newInstance("Android");
		HttpGet getRequest = new HttpGet(imgURL);

		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) { 
				Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + imgURL); 
				return false;
			}

			HttpEntity entity = response.getEntity();
			if (entity != null) { 
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();

					// 디렉토리를 생성한다.
					String[] strTokens = strNewLDirectory.split("/");
					int nLen = strTokens.length;
					String strDirTmp = "/";
					for(int idx = 0; idx < nLen; idx++){
						strDirTmp = strDirTmp + strTokens[idx] + "/";
						File newDirPath = new File(strDirTmp);						
						if(newDirPath.isDirectory()){}
						else {newDirPath.mkdir();}
					}					

					// A ".ams" download is saved under the ".spd" name so that loadNoteFile finds
					// a consistent extension.
					if(strDownFileName.contains(".ams")) {
						strDownFileName = strDownFileName.replace(".ams", ".spd");
					}

					// 파일을 내부 저장소에 저장한다.
					File fileToSave = new File(strNewLDirectory, strDownFileName);
					// Copies the response body to the cache file in chunks of up to 1024 bytes
					// until read returns 0 or less.
					FileOutputStream outStream = new FileOutputStream(fileToSave);
					try {
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = inputStream.read(buffer)) > 0) {
							outStream.write(buffer, 0, len);
						}
					} finally {
						outStream.close();
					}

					mSAMMFilePath = strNewLDirectory + strDownFileName;

					outStream.close();
					inputStream.close();
				} catch (Throwable t) {
					if(inputStream != null) inputStream.close();
					entity.consumeContent();
					return false;
				}
				if(inputStream != null) inputStream.close();
				entity.consumeContent();
				return true;
			}
		} catch (IOException e) {
			getRequest.abort();
			Log.w("download", "I/O error while retrieving bitmap from " + imgURL, e);
		} catch (IllegalStateException e) {
			getRequest.abort();
			Log.w("download", "Incorrect URL: " + imgURL);
		} catch (Exception e) {
			getRequest.abort();
			Log.w("download", "Error while retrieving bitmap from " + imgURL, e);
		} finally {
			if (client instanceof AndroidHttpClient) ((AndroidHttpClient)client).close();
		}
		return false;
	}

	/**
	 * Fetches a background image. FTP mode reuses the dated-folder cache scheme and decodes the
	 * cached file; otherwise Glide loads it from a URL. It returns null for an empty name and on
	 * any failure, and AnnotationThread turns null into message 3.
	 */
	private Bitmap getFtpPCImage(String strFileName, String strDefaultPath){	
		if(strFileName == null || strFileName.equals("")) return null;

		String strLPath = "";
		if(AppCommonClass.isSDCardMounted()) {
			strLPath = mContext.getExternalCacheDir().getAbsolutePath();
		} else {
			strLPath = mContext.getCacheDir().getAbsolutePath();
		}

		String strNewDirectory = strDefaultPath + strFileName.substring(0, 4) + "/" + strFileName.substring(4, 6) + "/" + strFileName.substring(6, 8) + "/";
		String strNewLDirectory = strLPath + strDefaultPath + strFileName.substring(0, 4) + "/" + strFileName.substring(4, 6) + "/" + strFileName.substring(6, 8) + "/";
		String strDownFileName = strFileName;                   
		// A name without any dot gets the ".jpg" extension.
		if(!strDownFileName.contains(".")) strDownFileName += ".jpg";

		String imgURL = "";

		if(appCommonClass.useFTPImageDownload) {
			FtpClientMgr ftp = new FtpClientMgr();
			FTPFile[] ftpFile;
			String strCashFilePath = strNewLDirectory + strDownFileName;
			File fCash = new File(strCashFilePath);
			if(ftp.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
				if(ftp.login("ftp_user", "ftp_password")) {
					ftp.setConnectMode(1);
					ftp.cd(strNewDirectory);
					ftpFile = ftp.list();

					if(ftpFile == null) {
						ftp.logout();
						ftp.disconnect();
						return null;
					}

					for(FTPFile f : ftpFile) {
						if(f.getName().equals(strDownFileName)) {
							if(f.getSize() != fCash.length()) {
								if(ftp.get(strNewLDirectory, strDownFileName, FtpClientMgr.BINARY_FILE_TYPE) == false)	{
									Log.d("FtpDownLoader", "File DownLoad Failed!!");
								} else {
									Log.d("FtpDownLoader", "File DownLoad Success!!");
								}
							} else {
								Log.d("FtpDownLoader", "File is DownLoaded!!");
							}
						}
					}

					Bitmap mBitmap = null;
					BitmapFactory.Options o = new BitmapFactory.Options();

					try {
						// The image is decoded at half size in each dimension first, and on
						// OutOfMemoryError retried at quarter size. For example, a 2000x1500 file
						// gives 1000x750, then 500x375.
						o.inSampleSize = 2;
						mBitmap = BitmapFactory.decodeFile(strCashFilePath, o);
						Log.d("FtpDownLoader", "Return Bitmap OK !!");
					} catch (OutOfMemoryError e) {
						Log.d("FtpDownLoader", "Out of Memory !!");

						try {
							o.inSampleSize = 4;
							mBitmap = BitmapFactory.decodeFile(strCashFilePath, o);
							Log.d("FtpDownLoader", "Return Bitmap OK !!");
						} catch(OutOfMemoryError ex) {
							ftp.logout();
							ftp.disconnect();
							return null;
						}
					}

					ftp.logout();
					ftp.disconnect();
					return mBitmap;
				}
				else {
					Log.d("FtpDownLoader", "FTP Login Failed!!");
					ftp.disconnect();
					return null;
				}
			}
			else {
				Log.d("FtpDownLoader", "FTP Connect Failed!!");
				return null;
			}
		}
		else {
			// Mode "C" reads the file from the ImageData folder. The other modes request binary
			// image data from RequestPage with tag Q2, the master key, the mode and the kind.
			if(mMobileYN.equals("C")) {
				imgURL = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
				imgURL += strNewDirectory + strDownFileName;
			} else {
				imgURL = appCommonClass.getRealURL("RequestPage.aspx");
				imgURL += "?request=" + "TxChartView" + "&requesttype=" + "binary" 
						+ "&tag=" + "Q2" + "&masterkey=" + mMasterKey 
						+ "&mobileyn=" + mMobileYN + "&kind=" + mKind;
			}

			Bitmap mBitmap = null;
			try {
				// get() blocks until Glide finishes, which is why this method is called only from
				// AnnotationThread. Execution or interruption errors give null.
				mBitmap = Glide.with(mContext).load(imgURL).asBitmap().into(-1, -1).get();
			} catch (ExecutionException e) {
				mBitmap = null;
			} catch (InterruptedException e) {
				mBitmap = null;
			}

			return mBitmap;
		}
	}
	

	
	/**
	 * Closes the pen setting panel of the canvas.
	 */
	public void setOrthoSpenCloseSettingView(){
		mSPenDrawingView.closeSettingView();
	}
	
	// 태블릿 저장
	public Object[] GetInsertTabletData()	{
		Bitmap teethImg = null;
		if(!mMobileYN.equals("P")) teethImg = mSPenDrawingView.getSaveCaptureBitmap(false, false, true);

		String strScanFileName = "";
		String strThumbName = "";
		String strAnnotationName = "";
		byte[] fullSizeCaptureBytes = null;
		byte[] thumbnailCaptureBytes = null;

		Object[] rDatas = new Object[7];
		if(teethImg != null) {
			// With a null bitmap, uploadFtpImage takes its own capture for the full image. Each
			// call generates a fresh timestamped name, so each file's name is built separately.
			strScanFileName = uploadFtpImage("", null, appCommonClass.useFTPImageDownload); // ScanFileName  업로드
			if(strScanFileName == null) return null; // 작업 실패... 예외처리

			strThumbName = uploadFtpImage("_Thumbnail", teethImg, appCommonClass.useFTPImageDownload); // Thumbnail  업로드
			if(strThumbName == null) return null; // 작업 실패... 예외처리

			// The note file name reuses the timestamp, chart id and patient name pattern, followed
			// by "_Annotation".
			strAnnotationName = getImageFileName() + "_Annotation";
			strAnnotationName = uploadFtpAnnotation(strAnnotationName, "/Scan/", appCommonClass.useFTPImageDownload); // Annotation  업로드

			if(strAnnotationName == null) return null; // 작업 실패... 예외처리

			fullSizeCaptureBytes = mSPenDrawingView.getSaveCaptureByteArray(true, false, false);
			thumbnailCaptureBytes = mSPenDrawingView.getSaveCaptureByteArray(false, false, false);				

			rDatas[0] = strScanFileName; // 파라미터 설정
			rDatas[1] = strThumbName;
			rDatas[2] = strAnnotationName;
			rDatas[3] = fullSizeCaptureBytes;
			rDatas[4] = thumbnailCaptureBytes;
			rDatas[5] = saveAnnotationFile(strAnnotationName);
			rDatas[6] = teethImg.getWidth()+","+teethImg.getHeight();
			
			return rDatas;
		}

		return rDatas;
	}

	// 이미지 업로드
	public String uploadFtpImage(String strPostFixName, Bitmap aBitmap, boolean bUpload) {
		if(bUpload) {	// FTP 사용시
			FtpClientMgr ftp = new FtpClientMgr();
			if(strPostFixName == null) strPostFixName = "";
			Bitmap bitmap = aBitmap;

			// With no bitmap given, a fresh capture of the canvas is used.
			if(bitmap == null) {
				bitmap = mSPenDrawingView.getSaveCaptureBitmap(false, false, false);
			}

			mFileName = getImageFileName();

			FileOutputStream out;
			String strLDirPath = "";
			String strLFilePath = "";
			if(AppCommonClass.isSDCardMounted()) {
				strLDirPath = mContext.getExternalCacheDir() + "/";
				strLFilePath = strLDirPath + mFileName + strPostFixName + ".jpg";
			} else {
				strLDirPath = mContext.getCacheDir() + "/";
				strLFilePath = strLDirPath + mFileName + strPostFixName + ".jpg";
			}
			try {
				out = new FileOutputStream(strLFilePath);
				// The bitmap is recycled after it is written, so a bitmap passed in here no longer
				// holds pixel data afterwards.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				bitmap.recycle();
			}
			catch(FileNotFoundException e) {
				e.printStackTrace();
				Log.d("Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving");
				return null;
			}
			catch(IOException e) {
				e.printStackTrace();
				return null;
			}

			// When useRansomwareDllSave is on, the file is also sent through appCommonClass to the
			// same dated remote folder before the regular FTP upload.
			if(appCommonClass.useRansomwareDllSave){
				String strRemote = getFtpDirectoryPath(mFileName, "/Scan/");

				appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, strLDirPath, strRemote, mFileName + strPostFixName + ".jpg");
			}

			// FTP 접속
			if(ftp.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
				if(ftp.login("ftp_user", "ftp_password")) {
					ftp.setConnectMode(1);
					// The remote folder comes from the first eight characters of the generated
					// name. Its yyyyMMdd prefix yields a yyyy/MM/dd path under /Scan/.
					ftp.cd(getFtpDirectoryPath(mFileName, "/Scan/"));	// 경로 설정

					if(ftp.put(strLDirPath, mFileName + strPostFixName + ".jpg", FtpClientMgr.BINARY_FILE_TYPE, 1) == false) {
						Log.d("FtpUpLoad", "File UpLoad Failed!!");
						ftp.logout();
						ftp.disconnect();
						return null;
					}
					ftp.logout();
				} else {
					Log.d("FtpDownLoader", "FTP Login Failed!!");
					ftp.disconnect();
					return null;
				}
			}
			else {
				Log.d("FtpDownLoader", "FTP Connect Failed!!");
				return null;
			}

			ftp.disconnect();
			return mFileName + strPostFixName + ".jpg";
		} else { // FTP 미사용시
			if(strPostFixName == null) strPostFixName = "";
			mFileName = getImageFileName();
			return mFileName + strPostFixName + ".jpg";
		}
	}

	// Annotation 업로드
	public String uploadFtpAnnotation(String strFileName, String strRootPath, boolean bUpload) {
		if(bUpload) {	// FTP 사용시
			FtpClientMgr ftp = new FtpClientMgr();
			String dirLPath = "";
			String fileLPath = "";

			if(AppCommonClass.isSDCardMounted()) {
				dirLPath = mContext.getExternalCacheDir() + "/";
				fileLPath = dirLPath + strFileName + ".spd";
			} else {
				dirLPath = mContext.getCacheDir() + "/";
				fileLPath = dirLPath + strFileName + ".spd";
			}

			mSPenDrawingView.getNoteFile(fileLPath);

			if(appCommonClass.useRansomwareDllSave){
				String strRemote = getFtpDirectoryPath(strFileName, "/Scan/");

				appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, dirLPath, strRemote, strFileName + ".spd");
			}

			// ftp 연결
			if(ftp.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
				if(ftp.login("ftp_user", "ftp_password")) {
					ftp.setConnectMode(1);
					ftp.cd(getFtpDirectoryPath(strFileName, strRootPath));

					if(ftp.put(dirLPath, strFileName + ".spd", FtpClientMgr.BINARY_FILE_TYPE, 1) == false) {
						Log.d("FtpUpLoad", "File UpLoad Failed!!");
						ftp.logout();
						ftp.disconnect();
						return null; //FTP Server 전송 오류
					}
					ftp.logout();
				} else {
					Log.d("FtpDownLoader", "FTP Login Failed!!");
					ftp.disconnect();
					return null;
				}
			}
			else {
				Log.d("FtpDownLoader", "FTP Connect Failed!!");
				return null;
			}

			ftp.disconnect();
			return strFileName + ".spd";
		} else { // FTP 미사용시
			return strFileName + ".spd";
		}
	}

	/**
	 * The 17-digit timestamp prefix comes first so that getFtpDirectoryPath can slice the year,
	 * month and day from it. The result looks like yyyyMMddHHmmssSSS_chartId_patientName.
	 */
	public String getImageFileName() {
		String strMobileFileName = "";
		SimpleDateFormat date = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		strMobileFileName += date.format(System.currentTimeMillis());
		strMobileFileName += "_" + appCommonClass.recPatientChartId + "_" +  appCommonClass.recPatientName;
		return strMobileFileName;		
	}

	/**
	 * For example, the name "12345678abc" with root "/Scan/" gives "/Scan/1234/56/78/". The name
	 * must have at least eight characters.
	 */
	public String getFtpDirectoryPath(String strFileName, String strRoot) {
		return strRoot + strFileName.substring(0, 4) + "/" + strFileName.substring(4, 6) + "/" + strFileName.substring(6, 8) + "/";
	}

	/**
	 * Writes the canvas note file to the cache under strFileName plus ".spd" and returns the bytes
	 * that getNoteFile produces.
	 */
	public byte[] saveAnnotationFile(String strFileName) {
		String fileLPath = "";

		if(AppCommonClass.isSDCardMounted()) {
			fileLPath = mContext.getExternalCacheDir() + "/";
			fileLPath = fileLPath + strFileName + ".spd";
		} else {
			fileLPath = mContext.getCacheDir() + "/";
			fileLPath = fileLPath + strFileName + ".spd";
		}

		return mSPenDrawingView.getNoteFile(fileLPath);
	}

	/********************************ListView - Adapter Claass & Custom Define Control********************************/
	public class TodoNoteViewHolder {
		TextView txtView_Note;		
		EditText edtText_Note;
		ImageButton imgBtn_Update;
		ImageButton imgBtn_Delete;
		Ortho ortho;
	}		
	
	/**
	 * Adapter for the note rows. Each row has a label, a hidden inline editor, and Update and
	 * Delete buttons.
	 */
	public class OrthoTodoNoteListRow extends ArrayAdapter<Ortho>{
		InputStream inStream;
		LayoutInflater inflater;
		Integer mLayoutResourceId;
		ArrayList<Ortho> mItems;
		TodoNoteViewHolder todoNoteCodeViewHolder;
		
		int lastFocussedPosition = -1;	
		private Handler handler = new Handler();
		
		
		public OrthoTodoNoteListRow(Context context, int layoutResourceId, ArrayList<Ortho> items) {
			super(context, layoutResourceId, items);
			mContext = context;
			appCommonClass=(AppCommonClass)context.getApplicationContext();
			mLayoutResourceId= layoutResourceId;
			mItems = items;
		}
		
		/**
		 * Inflates a row and wires its listeners only when no recycled view is given. On every
		 * call, the current item is attached to the Delete button and the editor so that delete
		 * and inline edit act on the row's present item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {		
			View view = convertView;
			Ortho ortho = mItems.get(position);
			
			if(view == null)
			{
				todoNoteCodeViewHolder = new TodoNoteViewHolder();
				inflater= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(mLayoutResourceId, null);

				todoNoteCodeViewHolder.edtText_Note = (EditText)view.findViewById(R.id.EditText_Note);
				todoNoteCodeViewHolder.txtView_Note = (TextView)view.findViewById(R.id.TextView_Note);
				todoNoteCodeViewHolder.imgBtn_Update = (ImageButton)view.findViewById(R.id.ImageButton_Update);
				todoNoteCodeViewHolder.imgBtn_Delete = (ImageButton)view.findViewById(R.id.ImageButton_Delete);
				todoNoteCodeViewHolder.ortho = ortho;	
				
				todoNoteCodeViewHolder.edtText_Note.setVisibility(View.GONE);
				todoNoteCodeViewHolder.edtText_Note.setOnEditorActionListener(onEditorActionListener);
				todoNoteCodeViewHolder.imgBtn_Update.setOnClickListener(update_OnClickListener);
				todoNoteCodeViewHolder.imgBtn_Update.setTag(todoNoteCodeViewHolder);
				todoNoteCodeViewHolder.imgBtn_Delete.setOnClickListener(deleteNote_OnClickListener);
				// A row click appends the row's label to the memo through message_OnClickListener.
				view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.action_item_btn));
				view.setOnClickListener(message_OnClickListener);
					
				view.setTag(todoNoteCodeViewHolder);
			}
			else{		
					todoNoteCodeViewHolder = (TodoNoteViewHolder) view.getTag();
			}
			
			todoNoteCodeViewHolder.imgBtn_Delete.setTag(ortho);	
			todoNoteCodeViewHolder.edtText_Note.setTag(ortho);	
			todoNoteCodeViewHolder.txtView_Note.setText(ortho.getOrthoName());
			return view;
		}
	}
	
	/********************************OrthoDetail Action Button Event********************************/
	View.OnClickListener update_OnClickListener = new View.OnClickListener() {
		public void onClick(View v) {			
			int cnt = -1;
			TodoNoteViewHolder currentTag = null;
			
			//메모장 열기
			if(edtText_Memo.getVisibility() == View.GONE){
				edtText_Memo.setVisibility(View.VISIBLE);
				mMemoContainer.getLayoutParams().height = 260;
			}
			
			//Others Visible Gone
			for(cnt = 0;cnt < lstView_OrthoDetailA.getChildCount();cnt++){
				((TodoNoteViewHolder)lstView_OrthoDetailA.getChildAt(cnt).getTag()).edtText_Note.setVisibility(View.GONE);
				((TodoNoteViewHolder)lstView_OrthoDetailA.getChildAt(cnt).getTag()).txtView_Note.setVisibility(View.VISIBLE);
			}
			
			currentTag=(TodoNoteViewHolder) v.getTag();
			currentTag.edtText_Note.setVisibility(View.VISIBLE);
			currentTag.txtView_Note.setVisibility(View.GONE);
			currentTag.edtText_Note.setText(currentTag.txtView_Note.getText());
			
			Editable etext = currentTag.edtText_Note.getText();					
			Selection.setSelection(etext, 0,etext.length()); //커서 위치 조정
			currentTag.edtText_Note.requestFocus();
			
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(currentTag.edtText_Note, InputMethodManager.SHOW_IMPLICIT);
			
		}
	};	
	
	/**
	 * If the memo is hidden, the button shows it, shrinks the container to 200 pixels (display
	 * height 1280 or less) or 300 pixels, and raises the keyboard. If the memo is already visible,
	 * the button only lowers the keyboard, and the memo stays.
	 */
	private View.OnClickListener onClickEvent_Text = new View.OnClickListener() {	
		public void onClick(View v) {
			
			//메모장 열기
			InputMethodManager immIME = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(edtText_Memo.getVisibility() == View.GONE){				
				edtText_Memo.setVisibility(View.VISIBLE);
				edtText_Memo.requestFocus();				
				//Small View Control
				if (mHeight  <= 1280 ){
					mMemoContainer.getLayoutParams().height = 200;
				} else {
					mMemoContainer.getLayoutParams().height = 300;
				}				
				immIME.showSoftInput(edtText_Memo, InputMethodManager.SHOW_IMPLICIT);
			}else{
				//키보드 내리기
				immIME.hideSoftInputFromWindow(edtText_Memo.getWindowToken(), 0);
			}			
		}
	};
	
	
	/**
	 * Returns to canvas mode: lowers the keyboard, restores the large container height, and hides
	 * the memo.
	 */
	private View.OnClickListener onClickEvent_Tablet = new View.OnClickListener() {	
		public void onClick(View v) {		
			//키보드 내리기
			InputMethodManager immIME = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			immIME.hideSoftInputFromWindow(edtText_Memo.getWindowToken(), 0);

			//Large Memo Panel Control setting 			
			if(mHeight  <= 1280 ){
				mMemoContainer.getLayoutParams().height = 450;
			} else {
				mMemoContainer.getLayoutParams().height = 750;	
			}			

			//Tablet 그림판
			edtText_Memo.setVisibility(View.GONE);
		}
	};
	
	/********************************<Edit Text Event>********************************/
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener(){
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(actionId == EditorInfo.IME_ACTION_DONE) {
				Ortho ortho = (Ortho)v.getTag();
				updateOrthoTodoNote(ortho, v.getText().toString());				
			}
			return false;
		}
	};
	
	
	/********************************<OrthoTodoNote Action Events>********************************/
	private View.OnClickListener deleteNote_OnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			final Ortho deleteOrtho = (Ortho)v.getTag();				
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("삭제 경고");
			builder.setMessage("삭제 하시겠습니까?");
			builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	deleteTodoNote(deleteOrtho);
			    }
			});
			builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {}
			});  
			builder.show();			
		}
	};
	
	/**
	 * Collapses every visible row editor, then appends the tapped row's label and a CRLF to the
	 * memo, opening it at 260 pixels if hidden. The cursor is then moved to the end.
	 */
	View.OnClickListener message_OnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			//Others Visible Gone
			for(int cnt = 0;cnt < lstView_OrthoDetailA.getChildCount();cnt++){
				((TodoNoteViewHolder)lstView_OrthoDetailA.getChildAt(cnt).getTag()).edtText_Note.setVisibility(View.GONE);
				((TodoNoteViewHolder)lstView_OrthoDetailA.getChildAt(cnt).getTag()).txtView_Note.setVisibility(View.VISIBLE);
			}
				
			TodoNoteViewHolder holder = null; //초기화
			holder = (TodoNoteViewHolder)v.getTag();
			TextView textTemp = holder.txtView_Note;
			
			if(edtText_Memo.getVisibility() == View.GONE){
				mMemoContainer.getLayoutParams().height = 260;
				edtText_Memo.setVisibility(View.VISIBLE);
			}
			edtText_Memo.setText(edtText_Memo.getText().toString()+textTemp.getText().toString()+NEW_LINE);
			edtText_Memo.requestFocus();		
			
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(edtText_Memo, InputMethodManager.SHOW_IMPLICIT);
			Editable etext = edtText_Memo.getText();
			Selection.setSelection(etext, edtText_Memo.length()); //커서 위치
		}
	};
	
	
	/********************************<Memo Event>********************************/
	//Memo Add OnClick Listener
	private View.OnClickListener memoAdd_OnClickListener = new View.OnClickListener() {	
		public void onClick(View v) {			
			if(edtText_MemoAdd.getText().toString().equals("")) return;
			insertTodoNote(edtText_MemoAdd.getText().toString());
		}
	};
	
	/********************************HTTP Get/Post********************************/
	private class HttpThread extends AsyncTask<Object, Void, InputStream>{
		int mAtRequestCode;
		int mAtIndex;
		Ortho currentOrtho; //업데이트 및 삭제 대상
		String mAtPrevName;
		@Override
		protected InputStream doInBackground(Object... data) {
			if (data != null && data.length > 0)
				mAtRequestCode = (Integer)data[0];
			if (data.length > 4)
				mAtPrevName = (String)data[4];
			if (data.length > 3)
				currentOrtho = (Ortho)data[3];	
			
			return MultipartPost.executeMultipartPost((MultipartParams)data[2], (String)data[1]); 
		}
		
		@Override
		protected void onPostExecute(InputStream instream) {
			// A null response means the post failed. For an update, the row gets its previous name
			// back, which undoes the early rename done before the request.
			if (instream == null) {
				if (mAtRequestCode == REQUEST_CODE_DATA_ORTHOUPDATE && currentOrtho != null)
					currentOrtho.setOrthoName(mAtPrevName);
				return;
			}
			switch (mAtRequestCode) {
			case REQUEST_CODE_DATA_ORTHODETAIL:								
				setOrthoList(instream);				
				break;					
			case REQUEST_CODE_DATA_ORTHOINSERT:				
				insertTodoNote(instream);
				break;	
			case REQUEST_CODE_DATA_ORTHOUPDATE:				
				updateOrthoTodoNote(instream,currentOrtho);
				break;	
			case REQUEST_CODE_DATA_ORTHODELETE:				
				deleteTodoNote(instream,currentOrtho);
				break;		
			}
		}
	}	
	
	
	/********************************UpDate Event********************************/
	private void updateOrthoTodoNote(Ortho ortho,String currentTxName) {
		String strURL = appCommonClass.getRealURL("RequestPage.aspx");		
		MultipartParams multipartParams = new MultipartParams();
		try{
			multipartParams.addMultipartContent("request", "TxOrthoControl");
			multipartParams.addMultipartContent("requesttype", "json");		
			multipartParams.addMultipartContent("tag", "U2");
			multipartParams.addMultipartContent("kind", mKind);
			multipartParams.addMultipartContent("doctorid", mTreatDoctorId);
			multipartParams.addMultipartContent("orthoTxCode", ortho.getOrthoKey());
			multipartParams.addMultipartContent("orthoTxName", currentTxName);			
			String prevTxName = ortho.getOrthoName();
			ortho.setOrthoName(currentTxName);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_ORTHOUPDATE, strURL, multipartParams, ortho, prevTxName);
			else
				new HttpThread().execute(REQUEST_CODE_DATA_ORTHOUPDATE, strURL, multipartParams, ortho, prevTxName);			
		}
		catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
	}
	

	
	/**
	 * Success redraws the rows with the already-applied name. If the server reports failure, the
	 * whole list is reloaded from the server to drop the local rename, and the server's Message is
	 * shown.
	 */
	private void updateOrthoTodoNote(InputStream inputStream, Ortho tag){
		try{
			String strResult = "";
			strResult = ConvertUtilClass.getString(inputStream);
			if(strResult == ""){return;}
			
			JSONObject jsObj = new JSONObject(strResult);
			if(jsObj.getBoolean("Result") == true){
				orthoTodoNoteListRow.notifyDataSetChanged();	
			}			
			else // 실패
			{
				setOrthoList(mKind);
				AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mContext);
				alert_confirm.setTitle("경고");
				alert_confirm.setMessage(jsObj.getString("Message"));
				alert_confirm.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alert_confirm.show();
			}
		}
		catch(Exception e1){
			e1.printStackTrace();
		}
	}
	
	/********************************Delete Event********************************/	
	private void deleteTodoNote(Ortho ortho)
	{
		String strURL = appCommonClass.getRealURL("RequestPage.aspx");				
		MultipartParams multipartParams = new MultipartParams();
		try{
			multipartParams.addMultipartContent("request", "TxOrthoControl");
			multipartParams.addMultipartContent("requesttype", "json");		
			multipartParams.addMultipartContent("tag", "D1");
			multipartParams.addMultipartContent("kind", mKind);
			multipartParams.addMultipartContent("doctorid", mTreatDoctorId);
			multipartParams.addMultipartContent("orthoTxCode", ortho.getOrthoKey());
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_ORTHODELETE, strURL, multipartParams, ortho);
			else
				new HttpThread().execute(REQUEST_CODE_DATA_ORTHODELETE, strURL, multipartParams, ortho);			
		}
		catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * On success, removes the item from the backing list and redraws the rows. On failure, shows
	 * the server's Message and keeps the row.
	 */
	private void deleteTodoNote(InputStream inputStream, Ortho tag){
		try{
			String strResult = "";
			strResult = ConvertUtilClass.getString(inputStream);
			if(strResult == ""){return;}
			
			JSONObject jsObj = new JSONObject(strResult);
			if(jsObj.getBoolean("Result") == true){
				
				orthoDetailListA.remove(tag);
				orthoTodoNoteListRow.notifyDataSetChanged();	
			}
			else
			{
				AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mContext);
				alert_confirm.setTitle("경고");
				alert_confirm.setMessage(jsObj.getString("Message"));
				alert_confirm.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alert_confirm.show();
			}
			
		}catch(Exception e1){
			e1.printStackTrace();
		}	
	}

	 
	/********************************Insert Event********************************/
	public static final String NEW_LINE = "\r\n";
	/**
	 * Sends tag A2 with the new name only. The server supplies the row's code, which is why
	 * success triggers a full reload instead of a local add.
	 */
	private void insertTodoNote(String todoTxName){	
		String strURL = appCommonClass.getRealURL("RequestPage.aspx");				
		MultipartParams multipartParams = new MultipartParams();	

		try{
			multipartParams.addMultipartContent("request", "TxOrthoControl");
			multipartParams.addMultipartContent("requesttype", "json");		
			multipartParams.addMultipartContent("tag", "A2");
			multipartParams.addMultipartContent("kind", mKind);
			multipartParams.addMultipartContent("doctorid", mTreatDoctorId);
			multipartParams.addMultipartContent("orthoTxName", todoTxName);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_ORTHOINSERT, strURL, multipartParams);
			else
				new HttpThread().execute(REQUEST_CODE_DATA_ORTHOINSERT, strURL, multipartParams);					
		}
		catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Success reloads the whole list so that the new row appears with its server code. Failure
	 * shows the server's Message.
	 */
	private void insertTodoNote(InputStream inputStream){
		try{
			String strResult = "";
			strResult = ConvertUtilClass.getString(inputStream);
			if(strResult == ""){return;}
			
			JSONObject jsObj = new JSONObject(strResult);
			if(jsObj.getBoolean("Result") == true){				
				setOrthoList(mKind);	
			}
			else
			{
				AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mContext);
				alert_confirm.setTitle("경고");
				alert_confirm.setMessage(jsObj.getString("Message"));
				alert_confirm.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alert_confirm.show();
			}
		}
		catch(Exception e1){
			e1.printStackTrace();
		}
	}
	
	/********************************Delete All Data********************************/
	private void clearOrthoDetailList(){
		if(orthoDetailListA != null && orthoDetailListA.size() > 0){
			orthoDetailListA.removeAll(orthoDetailListA);    
			orthoDetailListA.clear();
			orthoDetailListA = null;
		}
	}
	
	/**
	 * Acts only while the list view shows rows. It empties the adapter and detaches it from the
	 * list view.
	 */
	private void clearAdapter(){
		if(lstView_OrthoDetailA.getChildCount() > 0){
			orthoTodoNoteListRow.clear();
			orthoTodoNoteListRow = null;
			lstView_OrthoDetailA.setAdapter(orthoTodoNoteListRow);
		}
	}		
}
