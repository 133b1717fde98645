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
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import kr.co.valnero.smartechart.Control.Pen.PenDrawingView;
import kr.co.valnero.smartechart.R;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ortho detail view for kinds 3010, 3020 and 3090 on devices without the S Pen SDK: three
 * category lists, a text memo and a PenDrawingView drawing area. Twin of SOrthoDetailA.
 */
public class OrthoDetailA extends OrthoDetail {

	public static final String EXTRA_VIEW_FILE_PATH = "ExtraViewFilePath";

	private String mMobileYN = "C";
	
	private String mSAMMFilePath;
	private String mFileName;
	private String mMasterKey;
	private String mAnnotationFileName;
	String mSpenOriginalFileName = "";
	private String mOriWidth = "0", mOriHeight = "0";
	
	private LinearLayout mMemoContainer;
	private FrameLayout mTabletContainer;
	private FrameLayout mLayoutContainer;
	private RelativeLayout mCanvasContainer;
	
	private byte[] baPreData;
	private Bitmap mBackImage;
	private Bitmap m_bitmapBackground;
	Button btn_Text;
	Button btn_Tablet;

	private final String TAG = "Pen Sample";
	boolean bEditable = true;
	boolean isExistDataLoaded = false;
	boolean isExistSavedData = false;
	boolean isSaveClose = false;
	boolean mBolVisibleTeeth = false;
	boolean mBolUseBackgroudLine = false;
	boolean bUpdateMode;
	private String mSaveErrorMessage = null;
	private int mHeight = 0;

	private ProgressDialog prsDialog;
	private ProgressDialog prsSaveDialog;

	private PenDrawingView mSPenDrawingView;

	private String strFilterKindNo;
	private String strInkData;
	
	/**
	 * Request code for the ortho detail inquiry
	 */
	private final int REQUEST_CODE_DATA_ORTHODETAIL = 101;
	/**
	 * Message handler when Data call
	 */
	private Handler annotationHandler;
	private Thread annotationThread;
	/**
	 * Checked Ortho Key
	 */
	private String mCheckedOrthoNo;
	
	public OrthoDetailA(Context context, AttributeSet attrs, String kind, String doctorId, String assistId,
			java.util.ArrayList<Ortho> lstOrtho, String checkedOrtho) {
		super(context, attrs, R.layout.ct_orthodetail_a);

		/** ListView & TextView Setting. */
		txtView_TitleA = (TextView)viewOrthoView.findViewById(R.id.TextView_TitleA);
		txtView_TitleB = (TextView)viewOrthoView.findViewById(R.id.TextView_TitleB);
		txtView_TitleC = (TextView)viewOrthoView.findViewById(R.id.TextView_TitleC);
		
		lstView_OrthoDetailA = (ListView)viewOrthoView.findViewById(R.id.ListView_A);
		lstView_OrthoDetailB = (ListView)viewOrthoView.findViewById(R.id.ListView_B);
		lstView_OrthoDetailC = (ListView)viewOrthoView.findViewById(R.id.ListView_C);

		/** EditText Setting. */
		edtText_Memo = (EditText)viewOrthoView.findViewById(R.id.EditText_Contents);

		mKind = kind;
		mTreatDoctorId = doctorId;
		mAssistId = assistId;
		mCheckedOrthoNo = checkedOrtho;
		// The list requests start here, while the lists' adapters are still unset; they fill in
		// later as responses arrive.
		setOrthoList(mKind, lstOrtho);
		
		initalizeControl();
	}

	/**
	 * Function to initalize Control.
	 */
	private void initalizeControl()
	{
		btn_Text = (Button)findViewById(R.id.Button_Text);
		btn_Tablet = (Button)findViewById(R.id.Button_Tablet);

		btn_Text.setTextColor(Color.WHITE);
		btn_Tablet.setTextColor(Color.WHITE);

		btn_Text.setOnClickListener(onClickEvent_Text);
		btn_Tablet.setOnClickListener(onClickEvent_Tablet);
		
		mMemoContainer = (LinearLayout)findViewById(R.id.LinearLayout_MemoParent);
		mTabletContainer = (FrameLayout)findViewById(R.id.FrameLayout_Main);

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		mHeight = display.getHeight();
		
		initalizeSCanvas();
		mSPenDrawingView.setDeviceMaxWidth((int)appCommonClass.kWidthPixels);

		// Displays up to 1280 px tall get the smaller memo area. The same 500/800 pair is restored
		// in onClickEvent_Tablet.
		if(mHeight <= 1280)
			mMemoContainer.getLayoutParams().height = 500;
		else
			mMemoContainer.getLayoutParams().height = 800;

		// Handler.
		annotationHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == 1)
				{
					prsDialog = ProgressDialog.show(mContext, "정보를 불러오는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);	
				}			
				else if (msg.what == 2)
				{					
					// Set the data to the Canvas.
					if(mBackImage != null)
						mSPenDrawingView.setTabletCanvasBitmap(mBackImage);

					// Mode "C" draws the saved objects that AnnotationThread loaded; either way the
					// canvas stays editable.
					if(mMobileYN.equals("C")) {
						loadSavedTablet();
						mSPenDrawingView.setTouchable(true);
					} else {
						mSPenDrawingView.setTouchable(true);
					}

					try
					{
						if (prsDialog != null)
						{
							prsDialog.cancel();
							prsDialog.dismiss();
							prsDialog = null;
						}
					} 
					catch (Exception e) {}
					
					isExistDataLoaded = true;
				}
				else if (msg.what == 3)
				{	
					try
					{
						prsDialog.cancel();
						prsDialog.dismiss();
						prsDialog = null;
					}
					catch (Exception e){}

					AlertDialog.Builder dlgWarning = new AlertDialog.Builder(mContext);
					dlgWarning.setTitle("경고");
					dlgWarning.setMessage("파일을 불러오는데 실패했습니다. 다시 시도해주세요.");
					dlgWarning.setPositiveButton("확인",
							new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{				
							dialog.dismiss();
						}
					}
							);
					dlgWarning.show();
				}

				super.handleMessage(msg);
			}
		};

		edtText_Memo.setVisibility(View.GONE);
	}

	private void initalizeSCanvas()
	{		
		mSPenDrawingView = (PenDrawingView)findViewById(R.id.PenDrawingView);

		if(mHeight <= 1280)
			mSPenDrawingView.setDeviceMaxHeight(500);
		else
			mSPenDrawingView.setDeviceMaxHeight(800);

		mSPenDrawingView.setTabletMode(true);

		mSPenDrawingView.setVisibleTeethControl(false);
		m_bitmapBackground = null;
		mSPenDrawingView.setCanvasBitmap(m_bitmapBackground);
	}

	/**
	 * Requests the detail list of each ortho group.
	 * @param kind
	 * @param lstOrtho
	 */
	private void setOrthoList(String kind, ArrayList<Ortho> lstOrtho)
	{
		String strURL = appCommonClass.getRealURL("RequestPage.aspx");

		try 
		{
			for(int i = 0 ; i < lstOrtho.size() ; ++i)
			{
				// Only the first five groups get a title and a fresh list. A sixth or later entry
				// still sends a request, but its index matches no list when the response arrives.
				// An empty list sends nothing.
				if(i == 0) {
					orthoDetailListA = new ArrayList<>(); 
					txtView_TitleA.setText(lstOrtho.get(i).getOrthoName());
				} else if(i == 1) {
					orthoDetailListB = new ArrayList<>();
					txtView_TitleB.setText(lstOrtho.get(i).getOrthoName());
				} else if(i == 2) {
					orthoDetailListC = new ArrayList<>();				
					txtView_TitleC.setText(lstOrtho.get(i).getOrthoName());
				} else if(i == 3) {
					orthoDetailListD = new ArrayList<>();
					txtView_TitleD.setText(lstOrtho.get(i).getOrthoName());
				} else if(i == 4) {
					orthoDetailListE = new ArrayList<>();
					txtView_TitleE.setText(lstOrtho.get(i).getOrthoName());
				}
					
				MultipartParams params = new MultipartParams();

				params.addMultipartContent("request", "TxOrthoControl");
				params.addMultipartContent("requesttype", "json");
				params.addMultipartContent("tag", "Q6");

				params.addMultipartContent("levelkey", lstOrtho.get(i).getUpperKey());
				params.addMultipartContent("doctorid",mTreatDoctorId);
				
				// The pool executor lets the per-group requests run in parallel. Their responses
				// can come back in any order, so the loop index travels with each request to pick
				// the right list.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_ORTHODETAIL, strURL, params, i);
				else
					new HttpThread().execute(REQUEST_CODE_DATA_ORTHODETAIL, strURL, params, i);
			}
			
		}

		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the list at the given index from the server response.
	 */
	private void setOrthoList(int atRequestCode, InputStream is)
	{
		String result = "";

		try
		{
			result = ConvertUtilClass.getString(is);

			// An empty body leaves that list's adapter untouched rather than cleared.
			if("".equals(result)) return;

			JSONObject wr = new JSONObject(result);

			if(wr.getBoolean("Result"))
			{
				JSONArray jsonTBLResult = wr.getJSONArray("Table");

				int iDataLen = jsonTBLResult.length();
				if(iDataLen > 0)
				{
					Ortho ortho;
					for(int i = 0 ; i < iDataLen ; ++i)
					{

						JSONObject jsonObj = jsonTBLResult.getJSONObject(i);

						// Ortho Data 설정.
						ortho = new Ortho(); 
						ortho.setChk(jsonObj.getString("Chk"));
						ortho.setOrthoKey(jsonObj.getString("OrthoKey"));
						ortho.setOrthoName(jsonObj.getString("OrthoName"));
						ortho.setUpperKey(jsonObj.getString("UpperKey"));

						// 첫번째 List를 위한 Data
						if(atRequestCode == 0)
							orthoDetailListA.add(ortho);
						// 두번째 List를 위한 Data
						else if(atRequestCode == 1)
							orthoDetailListB.add(ortho);
						else if(atRequestCode == 2)
							orthoDetailListC.add(ortho);
						else if(atRequestCode == 3)
							orthoDetailListD.add(ortho);
						else if(atRequestCode == 4)
							orthoDetailListE.add(ortho);

					}
					
					if(atRequestCode == 0) {
						orthoListRowA = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListA);						
						lstView_OrthoDetailA.setAdapter(orthoListRowA);
					} else if(atRequestCode == 1) {
						orthoListRowB = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListB);
						lstView_OrthoDetailB.setAdapter(orthoListRowB);
					} else if(atRequestCode == 2) {
						orthoListRowC = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListC);
						lstView_OrthoDetailC.setAdapter(orthoListRowC);
					} else if(atRequestCode == 3) {
						orthoListRowD = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListD);
						lstView_OrthoDetailD.setAdapter(orthoListRowD);
					} else if(atRequestCode == 4) {
						orthoListRowE = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListE);
						lstView_OrthoDetailE.setAdapter(orthoListRowE);
					}
				}
				else
				{
					// A successful reply with no rows clears the list, so an earlier adapter does
					// not stay on screen.
					if(atRequestCode == 0) lstView_OrthoDetailA.setAdapter(null);
					else if(atRequestCode == 1) lstView_OrthoDetailB.setAdapter(null);
					else if(atRequestCode == 2) lstView_OrthoDetailC.setAdapter(null);
					else if(atRequestCode == 3) lstView_OrthoDetailD.setAdapter(null);
					else if(atRequestCode == 4) lstView_OrthoDetailE.setAdapter(null);
				}
			} 

			// This runs once per successful response, so the checked key is reapplied every time
			// another list fills in.
			checkOrthoDetailData(mCheckedOrthoNo);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Tablet Text Button Click EventHandler
	 */
	private View.OnClickListener onClickEvent_Text = new View.OnClickListener() {
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

			if (edtText_Memo.getVisibility() == View.GONE)
			{
				edtText_Memo.setVisibility(View.VISIBLE);
				edtText_Memo.requestFocus();

				// Showing the memo shrinks the area to 260 to leave room for the soft keyboard.
				// The tablet button puts back 500/800.
				mMemoContainer.getLayoutParams().height = 260;
				imm.showSoftInput(edtText_Memo, InputMethodManager.SHOW_IMPLICIT); // 소프트 키패드 보여주기

			}
			else
			{
				imm.hideSoftInputFromWindow(edtText_Memo.getWindowToken(),0);
			}
		}
	};

	private View.OnClickListener onClickEvent_Tablet = new View.OnClickListener() {
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtText_Memo.getWindowToken(),0);
			
			if(mHeight <= 1280)
				mMemoContainer.getLayoutParams().height = 500;
			else
				mMemoContainer.getLayoutParams().height = 800;
			edtText_Memo.setVisibility(View.GONE);
		}
	};

	/**
	 * Input Annotation Data to Show
	 */
	public void SetAnnotationFileName(String annotationFileName)
	{
		// Only mode "C" loads an annotation file, so SetMobileYN must be called before this. With
		// neither name set, the thread still sends 1 then 2 and the canvas stays empty.
		if(!mMobileYN.equals("C"))
			return;
		
		mAnnotationFileName = annotationFileName;
		bUpdateMode = true;
		if(annotationThread != null)
			annotationThread.isInterrupted();

		annotationThread = new Thread(new AnnotationThread());
		annotationThread.start();
	}
	
	public void SetMobileYN(String aYN) {
		mMobileYN = aYN;
	}

	public void SetMasterKey(String aMasterKey) {
		mMasterKey = aMasterKey;
	}

	/**
	 * Background image of a drawing saved in mode "C" and its size; GetInsertTabletData captures
	 * from the top of that height when a background is set.
	 */
	public void SetSpenModify(String originalFileName, String originalWidth, String originalHeight) {
		mSpenOriginalFileName = originalFileName;
		mOriWidth = originalWidth;
		mOriHeight = originalHeight;
	}
	
	public void SetFileName(String aFileName) {
		// This is the counterpart of SetAnnotationFileName: only modes other than "C" load a plain
		// background image.
		if(mMobileYN.equals("C"))
			return;
		
		mFileName = aFileName;
		if(annotationThread != null)
			annotationThread.isInterrupted();

		annotationThread = new Thread(new AnnotationThread());
		annotationThread.start();
	}
	
	/**
	 * Thread Class for Annotation
	 */
	public class AnnotationThread implements Runnable
	{
		@Override
		public void run()
		{
			// Message 1 goes out before the blocking download, so the dialog is up first. Every
			// path then ends with exactly one message 2 or 3.
			Message msg = new Message();
			msg.what = 1;
			annotationHandler.sendMessage(msg);
			// This branch needs bUpdateMode, which only SetAnnotationFileName sets, so it runs
			// only for mode "C". Other modes fall through to the background image when mFileName
			// is set.
			if(mAnnotationFileName != null && !mAnnotationFileName.equals("") && mMobileYN.equals("C") && bUpdateMode) {
				if(!mSpenOriginalFileName.equals(""))
					mBackImage = getFtpPCImage(mSpenOriginalFileName, "/Scan/");

				strInkData = "";
				boolean flag = getFtpSAMMFile(mAnnotationFileName, "/Scan/");
				
				if(!flag || strInkData == null || strInkData.equals("")) {
					msg = new Message();
					msg.what = 3;
					annotationHandler.sendMessage(msg);
					return;
				}
				mSPenDrawingView.loadAnnotations(strInkData);
			} else if(mFileName != null && !mFileName.equals("")) {
				mBackImage = getFtpPCImage(mFileName, "/Scan/");
				if(mBackImage == null) {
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

	private void loadSavedTablet() {
		mSPenDrawingView.setLastDrawKind();
		mSPenDrawingView.setLastDrawColor();
		mSPenDrawingView.setLastDrawWidth();

		mSPenDrawingView.setDrawKindButton(mSPenDrawingView.getLastDrawKind());
		mSPenDrawingView.setDrawColorButton(mSPenDrawingView.getLastDrawColor());
		mSPenDrawingView.setDrawWidthButton(mSPenDrawingView.getLastDrawWidth());

		mSPenDrawingView.drawSavedObj();
	}

	/**
	 * Downloads the annotation (drawing data text) file into the cache and reads it into
	 * strInkData.
	 */
	private boolean getFtpSAMMFile(String aFileName, String aPHImageUrl) {
		if(aFileName == null || aFileName.equals("")) {
			return false;
		}

		FtpClientMgr ftpManager; 
		String ftpPath = "";
		String localPath = "";
		boolean flag;

		String strFolderPath = "";
		if(AppCommonClass.isSDCardMounted())
			strFolderPath = mContext.getExternalCacheDir().getAbsolutePath();
		else
    		strFolderPath = mContext.getCacheDir().getAbsolutePath();
		// The remote folder comes from the first eight characters of the name: 0-3, 4-5 and 6-7
		// become three levels. For example, "ABCDEFGH_x" with "/Scan/" gives "/Scan/ABCD/EF/GH/".
		// A name shorter than eight characters throws StringIndexOutOfBoundsException here, before
		// any download starts.
		ftpPath = aPHImageUrl + aFileName.substring(0, 4) + "/" + aFileName.substring(4, 6) + "/" + aFileName.substring(6, 8) + "/";
		localPath = strFolderPath + aPHImageUrl + aFileName.substring(0, 4) + "/" + aFileName.substring(4, 6) + "/" + aFileName.substring(6, 8) + "/";
		
		// A name without an extension is treated as a drawing data file.
		if(!aFileName.contains("."))
		{
			aFileName = aFileName + ".spd";	 
		}

		if(appCommonClass.useFTPImageDownload)
		{
			ftpManager = new FtpClientMgr();

			File localFile = new File(localPath + aFileName);

			flag = ftpManager.connect(appCommonClass.imageServer_IP,Integer.valueOf(appCommonClass.imageServer_PORT));

			if(flag){
				String id = "FTP_USER";
				String pwd = "FTP_PASSWORD";

				flag = ftpManager.login(id, pwd);
				if(flag){
					// passive mode
					ftpManager.setConnectMode(1);

					ftpManager.cd(ftpPath);

					FTPFile[] ftps = ftpManager.list();

					if(ftps == null)
					{
						ftpManager.logout();
						ftpManager.disconnect();
						return false;
					}

					flag = false;
					for(FTPFile ftp:ftps){

						if(!ftp.getName().equals(aFileName))
						{
							continue;
						}
						flag = true;
						// The file is downloaded only when the remote size differs from the local
						// length. A missing local file has length 0, so any non-empty remote file
						// is fetched, and an unchanged one is reused from cache.
						if(ftp.getSize() != localFile.length())
						{
							// binary transfer
							flag = ftpManager.get(localPath, aFileName, FtpClientMgr.BINARY_FILE_TYPE);
							if(flag==false)
							{
								Log.d("FtpDownLoader","File DownLoad Failed!!");	
							}
							else
							{
								Log.d("FtpDownLoader","File DownLoad Success!!");

							}
						}
						else
						{
							Log.d("FtpDownLoader","File is DownLoaded!!");
						}
					}
					
					if(!flag)
					{
						ftpManager.logout();
						ftpManager.disconnect();
						return false;
					}
					strInkData = ConvertUtilClass.getStringFromTextFile(localPath, aFileName);
					ftpManager.logout();
					ftpManager.disconnect();
				} else {
					Log.d("FtpDownLoader","FTP Login Failed!!");
					ftpManager.disconnect();
					return false;
				}

			} else {
				Log.d("FtpDownLoader","FTP Connect Failed!!");
				return false;
			}
		}
		else
		{
			String serverUrl = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
			aPHImageUrl = serverUrl + ftpPath;
			// Only spaces are escaped, because the URL is built by string concatenation; other
			// characters pass through unchanged.
			if(aFileName.contains(" ")) {
				aFileName = aFileName.replace(" ", "%20");
			}
			aPHImageUrl = aPHImageUrl + aFileName;

			final HttpClient client = AndroidHttpClient.newInstance("Android");
			final HttpGet getRequest = new HttpGet(aPHImageUrl);

			try
			{

				HttpResponse response = client.execute(getRequest);
				final int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK)
				{
					Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + aPHImageUrl);
					return false;
				}

				final HttpEntity entity = response.getEntity();

				if (entity != null)
				{
					InputStream inputStream = null;
					FileOutputStream fos = null;
					try
					{
						inputStream = entity.getContent();

						String folderPath = "/";
						// Directories are made one level at a time from the root, since mkdir does
						// not create missing parents.
						for(String path : localPath.split("/"))
						{
							folderPath +=path+"/";
							File dir = new File(folderPath);
							if(!dir.isDirectory()){
								dir.mkdir(); 
							}
						}
						
						File localFile = new File(localPath, aFileName);
						fos = new FileOutputStream(localFile);
						    
						byte[] buffer = new byte[1024];
						int len1 = 0;
						while ( (len1 = inputStream.read(buffer)) > 0 )
						{
							fos.write(buffer, 0 , len1);
						}

						fos.close();
						inputStream.close();

						strInkData = ConvertUtilClass.getStringFromTextFile(localPath, aFileName);
					}
					catch (Throwable e)
					{
						// a failed write leaves strInkData empty, which the caller reports
						if (fos != null)
						{
							fos.close();
						}
						if (inputStream != null)
						{
							inputStream.close();                        
						}
						entity.consumeContent();
						return true;
					}
					if (inputStream != null)
					{
						inputStream.close();                        
					}
					entity.consumeContent();
				}
				else
				{
					return false;
				}
			}
			catch (IOException e)
			{
				getRequest.abort();
				Log.w("download", "I/O error while retrieving bitmap from " + aPHImageUrl, e);
				return false;
			}
			catch (IllegalStateException e)
			{
				getRequest.abort();
				Log.w("download", "Incorrect URL: " + aPHImageUrl);
				return false;
			}
			catch (Exception e)
			{
				getRequest.abort();
				Log.w("download", "Error while retrieving bitmap from " + aPHImageUrl, e);
				return false;
			}
			finally
			{   
				// The client is closed on every return path, including the early error returns
				// above.
				if ((client instanceof AndroidHttpClient))
				{
					((AndroidHttpClient) client).close();
				}
			}
		}		
		return true;
	}

	private Bitmap getFtpPCImage(String aFileName, String aPHImageUrl) {		
		
		if(aFileName == null || aFileName.equals("")) {
			return null;
		}
		
		FtpClientMgr ftpManager; 
		String ftpPath = "";
		String localPath = "";
		boolean flag;

		String strFolderPath = "";
		if(AppCommonClass.isSDCardMounted())
			strFolderPath = mContext.getExternalCacheDir().getAbsolutePath();
		else
    		strFolderPath = mContext.getCacheDir().getAbsolutePath();
		ftpPath = aPHImageUrl + aFileName.substring(0, 4) + "/" + aFileName.substring(4, 6) + "/" + aFileName.substring(6, 8) + "/";
		localPath = strFolderPath + aPHImageUrl + aFileName.substring(0, 4) + "/" + aFileName.substring(4, 6) + "/" + aFileName.substring(6, 8) + "/";
		
		if(!aFileName.contains("."))
		{
			aFileName = aFileName + ".jpg";			
		}

		if(appCommonClass.useFTPImageDownload)
		{
			ftpManager = new FtpClientMgr();

			File localFile = new File(localPath + aFileName);

			flag = ftpManager.connect(appCommonClass.imageServer_IP,Integer.valueOf(appCommonClass.imageServer_PORT));

			if(flag){
				String id = "FTP_USER";
				String pwd = "FTP_PASSWORD";

				flag = ftpManager.login(id, pwd);
				if(flag){
					// passive mode
					ftpManager.setConnectMode(1);

					ftpManager.cd(ftpPath);

					FTPFile[] ftps = ftpManager.list();

					if(ftps == null)
					{
						ftpManager.logout();
						ftpManager.disconnect();
						return null;
					}

					for(FTPFile ftp:ftps){

						if(!ftp.getName().equals(aFileName))
						{
							continue;
						}
						if(ftp.getSize() != localFile.length())
						{
							// binary transfer
							flag = ftpManager.get(localPath, aFileName, FtpClientMgr.BINARY_FILE_TYPE);
							if(flag==false)
							{
								Log.d("FtpDownLoader","File DownLoad Failed!!");	
							}
							else
							{
								Log.d("FtpDownLoader","File DownLoad Success!!");

							}
						}
						else
						{
							Log.d("FtpDownLoader","File is DownLoaded!!");
						}
					}
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					Bitmap picture = null;
					try {
						// A sample size of 2 halves each dimension, so it decodes a quarter of the
						// pixels. On OutOfMemoryError it retries at 4, which is one sixteenth; if
						// that also fails, the method returns null.
						options.inSampleSize = 2;
						picture = BitmapFactory.decodeFile(localPath+aFileName, options);
						Log.d("FtpDownLoader","Return Bitmap OK !!");
					}
					catch(OutOfMemoryError e) {
						Log.d("FtpDownLoader","Out of Memory !!");
						try {
							options.inSampleSize = 4;
							picture = BitmapFactory.decodeFile(localPath+aFileName, options);
							Log.d("FtpDownLoader","Return Bitmap OK !!");
						} catch(OutOfMemoryError ex) {
							ftpManager.logout();
							ftpManager.disconnect();
							return null;
						}
						
					}
					
					
					ftpManager.logout();
					ftpManager.disconnect();

					return picture;

				} else {
					Log.d("FtpDownLoader","FTP Login Failed!!");
					ftpManager.disconnect();
					return null;
				}

			} else {
				Log.d("FtpDownLoader","FTP Connect Failed!!");
				return null;
			}

		}
		else
		{
			String serverUrl;
			// Modes "S" and "C" read the image from the web image folder. Every other mode fetches
			// it through RequestPage using mMasterKey and mKind, so those must be set first.
			if(mMobileYN.equals("S") || mMobileYN.equals("C")) {
				if(aFileName.contains(" "))
					aFileName = aFileName.replace(" ", "%20");
				serverUrl = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
				aPHImageUrl = serverUrl + ftpPath + aFileName;
			} else {
				aPHImageUrl = appCommonClass.getRealURL("RequestPage.aspx") + "?request=TxChartView&requesttype=binary&tag=Q2"+
						"&masterkey="+mMasterKey+"&mobileyn="+mMobileYN + "&kind=" + mKind;
			}

			try {
				// get() blocks until the bitmap is ready, so this may only run off the UI thread;
				// AnnotationThread calls it that way. Any load failure becomes null, which the
				// thread reports as message 3.
				return Glide.with(mContext).load(aPHImageUrl)
						.asBitmap()
						.into(-1, -1).get();
			} catch (ExecutionException e) {
				return null;
			} catch (InterruptedException e) {
				return null;
			}
		}
	}
	
	/**
	 * The request array is positional: [0] request code, [1] URL, [2] MultipartParams, [3] list
	 * index. Index 3 must be an Integer or the cast throws. onPostExecute runs on the UI thread,
	 * which lets setOrthoList set adapters directly.
	 */
	private class HttpThread extends AsyncTask<Object, Void, InputStream>	{
		int mAtRequestCode;
		int mAtIndex;
		@Override
		protected InputStream doInBackground(Object... request) {			
			if(request != null && request.length > 0) {
				mAtRequestCode = (Integer) request[0];
				mAtIndex = (Integer) request[3]; 
			}				
			return MultipartPost.executeMultipartPost((MultipartParams) request[2], (String) request[1]);
		}
		
		@Override
		protected void onPostExecute(InputStream result) {
			if(result != null) {
				if(mAtRequestCode == REQUEST_CODE_DATA_ORTHODETAIL)
					setOrthoList(mAtIndex, result);
			}
		}

	}
	
	/**
	 * Called before saving. When there is a drawing while the memo is open, it closes the memo,
	 * restores the drawing area and returns false; otherwise true.
	 */
	public boolean CheckDrawingDataExists()
	{
		int nCount = mSPenDrawingView.getObjectCount();

		if(nCount > 0 && edtText_Memo.getVisibility() == View.VISIBLE)
		{
			edtText_Memo.setVisibility(View.GONE);

			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtText_Memo.getWindowToken(),0);

			if(mHeight <= 1280)
				mMemoContainer.getLayoutParams().height = 500;
			else
				mMemoContainer.getLayoutParams().height = 800;

			return false;
		}

		return true;
	}
	
	
	/**
	 * The result has seven slots: 0 image name, 1 thumbnail name, 2 annotation name, 3 and 4
	 * capture bytes, 5 drawing data bytes, 6 "width,height". With no drawing and no saved
	 * background, it returns all seven as null. It returns null instead if any of the three
	 * uploads fails.
	 */
	public Object[] GetInsertTabletData() {
		Bitmap dmpBMP = null;
		// Get Drawing Bitmap.	
		
		if(mSPenDrawingView.getObjectCount() > 0 || !mSpenOriginalFileName.equals("")) {
			// A drawing made on a saved background is captured from the top down to the
			// background's original height.
			if(!mSpenOriginalFileName.equals(""))
				dmpBMP = mSPenDrawingView.getCaptureBitmapFromTop(Integer.valueOf(mOriHeight));
			else
				dmpBMP = mSPenDrawingView.getCaptureBitmap(false);
		}

		Object result[] = new Object[7];

		if(dmpBMP != null) {
			// Each upload builds its own name from the clock, so the three file names need not
			// share a timestamp.
			String strFileName = uploadFtpImage("", dmpBMP, appCommonClass.useFTPImageDownload);
			if(strFileName == null)
				return null;

			String strThumFileName = uploadFtpImage("_Thumbnail", dmpBMP, appCommonClass.useFTPImageDownload);
			if(strThumFileName == null)
				return null;

			String strAnnFileName = uploadFtpAnnotation(getImageFileName() + "_Annotation", "/Scan/", appCommonClass.useFTPImageDownload, mSPenDrawingView.getDrawData());
			if(strAnnFileName == null)
				return null;

			result[0] = strFileName;
			result[1] = strThumFileName;
			result[2] = strAnnFileName;

			result[3] = ConvertUtilClass.getByteArray(dmpBMP);

			result[4] = ConvertUtilClass.getByteArray(dmpBMP);
			result[5] = saveAnnotationFile(strAnnFileName);

			result[6] = dmpBMP.getWidth()+","+dmpBMP.getHeight();

			dmpBMP.recycle();

			return result;
		}
		else
			return result;
	}
	
	public String uploadFtpImage(String aSuffix, Bitmap aBitmap, boolean aUseFtp) {
		if(aUseFtp) {
			FtpClientMgr ftpManager = new FtpClientMgr();

			if(aSuffix == null) aSuffix= "";

			if(aBitmap == null)
				aBitmap = mSPenDrawingView.getCaptureScaledBitmap();

			String fileName = "";
			fileName = getImageFileName();
			String strFolderPath = "";
			String filePath ="";
			// mFileName is overwritten with the new base name, without suffix or extension.
			mFileName = fileName;
			if(AppCommonClass.isSDCardMounted()){
				strFolderPath = mContext.getExternalCacheDir() + "/";
				filePath = mContext.getExternalCacheDir()+ "/" + fileName + aSuffix + ".jpg";
			}else{
				strFolderPath = mContext.getCacheDir()+"/";
				filePath = mContext.getCacheDir()+"/"+ fileName + aSuffix + ".jpg";
			}

			try{
				// The bitmap is not recycled here: GetInsertTabletData uses it again.
				FileOutputStream caputerCanvas = new FileOutputStream(filePath);
				aBitmap.compress(Bitmap.CompressFormat.PNG, 100, caputerCanvas); //Save the Bitmap to Local Phone
				caputerCanvas.close();
			}catch(IOException e){
				e.printStackTrace();
				Log.d("Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving");
				return null;
			}
			
			boolean flag;

			if(appCommonClass.useRansomwareDllSave)
				appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, strFolderPath, getFtpDirectoryPath(fileName, "/Scan/"), fileName + aSuffix + ".jpg");
			flag = ftpManager.connect(appCommonClass.imageServer_IP,Integer.valueOf(appCommonClass.imageServer_PORT));
			if(flag){
				String id = "FTP_USER";
				String pwd = "FTP_PASSWORD";
				flag = ftpManager.login(id, pwd);
				if(flag){
					// passive mode
					ftpManager.setConnectMode(1);
					ftpManager.cd(getFtpDirectoryPath(fileName, "/Scan/"));

					// binary transfer, put
					flag = ftpManager.put(strFolderPath, fileName + aSuffix + ".jpg", FtpClientMgr.BINARY_FILE_TYPE, 1);

					if(flag==false){
						Log.d("FtpUpLoad","File UpLoad Failed!!");
						ftpManager.logout();
						ftpManager.disconnect();
						return null;
					}else{
						ftpManager.logout();
						ftpManager.disconnect();	
						return fileName + aSuffix + ".jpg";
					}
				}else{
					Log.d("FtpDownLoader","FTP Login Failed!!");
					ftpManager.disconnect();
					return null;
				}					
			}else{
				Log.d("FtpDownLoader","FTP Connect Failed!!");
				return null;
			}
		} else {
			// Without FTP, nothing is written or sent; the method only builds the name the caller
			// stores.
			if(aSuffix == null) aSuffix= "";

			String fileName = "";
			fileName = getImageFileName();
			mFileName = fileName;

			return fileName + aSuffix + ".jpg";
		}
	}
	
	public String uploadFtpAnnotation(String aFileName, String aPCImageUrl, boolean aUseFtp, String annotationString) {
		if(aUseFtp) {
			FtpClientMgr ftpManager = new FtpClientMgr();

			String fileName = aFileName;
			String strFolderPath = "";
			String filePath = "";
			boolean flag;

			if(AppCommonClass.isSDCardMounted()){
				strFolderPath = mContext.getExternalCacheDir() + "/";
				filePath = mContext.getExternalCacheDir() + "/" + fileName + ".spd";
			}else{
				strFolderPath = mContext.getCacheDir() + "/";
				filePath = mContext.getCacheDir() + "/" + fileName + ".spd";
			}

			// The drawing data must be written to the local cache before the put, since the
			// upload reads it from strFolderPath.
			try {
				FileOutputStream fos = new FileOutputStream(new File(filePath));
				fos.write(annotationString.getBytes());
				fos.close();
			} catch (IOException e) {
				return null;
			}

			if(appCommonClass.useRansomwareDllSave)
				appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, strFolderPath, getFtpDirectoryPath(fileName, "/Scan/"), fileName + ".spd");
			flag = ftpManager.connect(appCommonClass.imageServer_IP,Integer.valueOf(appCommonClass.imageServer_PORT));
			if(flag){
				String id = "FTP_USER";
				String pwd = "FTP_PASSWORD";
				flag = ftpManager.login(id, pwd);
				if(flag){
					// passive mode
					ftpManager.setConnectMode(1);
					ftpManager.cd(getFtpDirectoryPath(fileName, aPCImageUrl));

					// binary transfer, put
					flag = ftpManager.put(strFolderPath, fileName + ".spd", FtpClientMgr.BINARY_FILE_TYPE, 1);

					if(flag==false){
						Log.d("FtpUpLoad","File UpLoad Failed!!");
						ftpManager.logout();
						ftpManager.disconnect();
						return null;
					}else{
						ftpManager.logout();
						ftpManager.disconnect();
						return fileName + ".spd";
					}
				}else{
					Log.d("FtpDownLoader","FTP Login Failed!!");
					ftpManager.disconnect();
					return null;
				}					
			}else{
				Log.d("FtpDownLoader","FTP Connect Failed!!");
				return null;
			}
		} else {
			// Without FTP, no drawing data file is produced here; only the name is returned.
			return aFileName + ".spd";
		}
	}

	/**
	 * The seventeen-digit timestamp must stay at the front: getFtpDirectoryPath and the download
	 * methods take their folder levels from its first eight characters. Each call reads the clock
	 * again, so two calls a few milliseconds apart return different names.
	 */
	public String getImageFileName(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String fileName = "";

		Long curTime = System.currentTimeMillis();

		fileName += sdf.format(curTime);

		fileName += "_" + appCommonClass.recPatientChartId + "_" + appCommonClass.recPatientName;

		return fileName;
	}
	
	public String getFtpDirectoryPath(final String aFileNm, String aPCImageUrl){
		String fileName = aFileNm;
		
		// The name is split into folders at 0-3, 4-5 and 6-7, so "ABCDEFGH_x" under "/Scan/" maps
		// to "/Scan/ABCD/EF/GH/". Names from getImageFileName start with yyyyMMdd, so this yields
		// year/month/day folders. Any name shorter than eight characters throws.
		fileName = aPCImageUrl + fileName.substring(0,4) + "/" + fileName.substring(4,6) + "/" + fileName.substring(6,8) +"/";
		return fileName;
	}
	

	public byte[] saveAnnotationFile(String aFileName) {
		String filePath = "";

		if(AppCommonClass.isSDCardMounted()){
			filePath = mContext.getExternalCacheDir() + "/";
			filePath = mContext.getExternalCacheDir() + "/" + aFileName + ".spd";
		}else{
			filePath = mContext.getCacheDir() + "/";
			filePath = mContext.getCacheDir() + "/" + aFileName + ".spd";
		}

		// The drawing data is written to the cache path and its bytes are returned for slot 5 of
		// GetInsertTabletData.
		return mSPenDrawingView.getDrawData(filePath);
	}
}
