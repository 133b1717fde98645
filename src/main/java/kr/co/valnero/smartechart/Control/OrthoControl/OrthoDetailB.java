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
import java.util.Date;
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
 * Ortho detail view for kinds 3030 and 3050 on devices without the S Pen SDK: five category
 * lists, a text memo and a PenDrawingView drawing area. Twin of SOrthoDetailB.
 */
public class OrthoDetailB extends OrthoDetail {
	/**
	 * Marks HttpThread results that belong to setOrthoList.
	 */
	private final int REQUEST_CODE_DATA_ORTHODETAIL = 101;
	
	private Bitmap mBackImage;
	private Bitmap m_bitmapBackground;

	private PenDrawingView mSPenDrawingView;
	
	private String mCheckedOrthoNo;

	boolean bEditable = true;
	boolean isExistDataLoaded = false;
	boolean isExistSavedData = false;
	boolean isSaveClose = false;
	
	boolean mBolVisibleTeeth  = false;
	boolean mBolUseBackgroudLine  = false;

	/////////////////////////////////////
	// Annotation Images
	private ProgressDialog prsDialog;
	private Handler annotationHandler;
	private Thread annotationThread;
	private String mSAMMFilePath;
	private String strInkData;
    /**
     * Mode values used here are "S", "C" and "P"; the default is "C".
     */
    private String mMobileYN = "C";
    
    boolean bUpdateMode;

	private String mAnnotationFileName;
	String mSpenOriginalFileName = "";
	private String mOriWidth = "0", mOriHeight = "0";
	private LinearLayout mMemoContainer;
	private int mHeight = 0;
	private String mMasterKey;
	private String mFileName;
	Button btn_Text;
	Button btn_Tablet;

	// 생성자
	public OrthoDetailB(Context context, AttributeSet attrs, String Kind, String Doctor, String Assist, ArrayList<Ortho> orthoList, String checkedNo) {
		super(context, attrs, R.layout.ct_orthodetail_b);

		// Views are looked up first because setOrthoList writes the titles right away.
		txtView_TitleA = (TextView) viewOrthoView.findViewById(R.id.TextView_TitleA);
		txtView_TitleB = (TextView) viewOrthoView.findViewById(R.id.TextView_TitleB);
		txtView_TitleC = (TextView) viewOrthoView.findViewById(R.id.TextView_TitleC);
		txtView_TitleD = (TextView) viewOrthoView.findViewById(R.id.TextView_TitleD);
		txtView_TitleE = (TextView) viewOrthoView.findViewById(R.id.TextView_TitleE);
		
		lstView_OrthoDetailA = (ListView) viewOrthoView.findViewById(R.id.ListView_A);
		lstView_OrthoDetailB = (ListView) viewOrthoView.findViewById(R.id.ListView_B);
		lstView_OrthoDetailC = (ListView) viewOrthoView.findViewById(R.id.ListView_C);
		lstView_OrthoDetailD = (ListView) viewOrthoView.findViewById(R.id.ListView_D);
		lstView_OrthoDetailE = (ListView) viewOrthoView.findViewById(R.id.ListView_E);
		
		edtText_Memo = (EditText) viewOrthoView.findViewById(R.id.EditText_Contents);

		this.mKind = Kind;
		this.mTreatDoctorId = Doctor;
		this.mAssistId = Assist;
		this.mCheckedOrthoNo = checkedNo;

		setOrthoList(mKind, orthoList);
		initalizeControl();
	}


	private void initalizeControl()
	{
		btn_Text = (Button) findViewById(R.id.Button_Text);
		btn_Tablet = (Button) findViewById(R.id.Button_Tablet);
		
		
		btn_Text.setTextColor(Color.WHITE);
		btn_Tablet.setTextColor(Color.WHITE);
		
		btn_Text.setOnClickListener(onClickEvent_Text);
		btn_Tablet.setOnClickListener(onClickEvent_Tablet);
	    
		mMemoContainer = (LinearLayout) findViewById(R.id.LinearLayout_MemoParent);

		
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		mHeight = display.getHeight();
		
		initalizeSCanvas();
		mSPenDrawingView.setDeviceMaxWidth((int)appCommonClass.kWidthPixels);
		
		// Screens up to 1280 px tall get the smaller memo area. Text mode shrinks it to 260.
		if(mHeight<=1280)
			mMemoContainer.getLayoutParams().height = 500;
		else
			mMemoContainer.getLayoutParams().height = 800;
		
		// The Handler binds to the looper of the thread that builds this view, so the dialogs and
		// drawing below run there. Codes: 1 shows progress, 2 shows the loaded data, 3 reports
		// failure.
		annotationHandler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			if(msg.what == 1)
    			{
    				prsDialog = ProgressDialog.show(mContext, "정보를 불러오는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
    			}
    			else if(msg.what == 2)
    			{
    				// The background image goes under the canvas. In "C" mode the saved objects
    				// that AnnotationThread loaded are drawn; either way the canvas stays editable.
    				if(mBackImage != null)
    					mSPenDrawingView.setTabletCanvasBitmap(mBackImage);

    				if(mMobileYN.equals("C"))
    				{
    					loadSavedTablet();
    					mSPenDrawingView.setTouchable(true);
    				}
    				else
    				{
    					mSPenDrawingView.setTouchable(true);
    				}
    					
					// The dialog may already be gone; any failure while closing it is ignored.
					try{
						prsDialog.cancel();
						prsDialog.dismiss();
						prsDialog = null;
					}
					catch(Exception ex) {}
						
					isExistDataLoaded = true;
    			}
				else if(msg.what == 3)
				{
					try
					{
						prsDialog.cancel();
						prsDialog.dismiss();
						prsDialog = null;
					}
					catch(Exception ex) {}
				
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("경고");
					builder.setMessage("파일을 불러오는데 실패했습니다. 다시 시도해주세요.");
					builder.setPositiveButton("확인", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							paramDialogInterface.dismiss();
						}   })
					.show();	
				}    		
    			super.handleMessage(msg);
    		}
        };
        edtText_Memo.setVisibility(View.GONE);
	}

	
	private void initalizeSCanvas() {
		mSPenDrawingView = (PenDrawingView) findViewById(R.id.PenDrawingView);

		if(mHeight<=1280)
			mSPenDrawingView.setDeviceMaxHeight(500);
		else
			mSPenDrawingView.setDeviceMaxHeight(800);

		mSPenDrawingView.setTabletMode(true);

		mSPenDrawingView.setVisibleTeethControl(mBolVisibleTeeth);
		m_bitmapBackground = null;
		mSPenDrawingView.setCanvasBitmap(m_bitmapBackground);
	}
	
	private void setOrthoList(String kind, ArrayList<Ortho> orthoList) {
		String strURL = appCommonClass.getRealURL("RequestPage.aspx");
		
		try {
			MultipartParams params;
			for (int i=0; i<orthoList.size(); i++) {
				if (i == 0) {
					// The list for each column is created before its request is sent, so the
					// response can append to it. Only the first five groups get a column.
					orthoDetailListA = new ArrayList<>();
					txtView_TitleA.setText(orthoList.get(i).getOrthoName());
				} else if (i == 1) {
					orthoDetailListB = new ArrayList<>();
					txtView_TitleB.setText(orthoList.get(i).getOrthoName());
				} else if (i == 2) {
					orthoDetailListC = new ArrayList<>();
					txtView_TitleC.setText(orthoList.get(i).getOrthoName());
				} else if (i == 3) {
					orthoDetailListD = new ArrayList<>();
					txtView_TitleD.setText(orthoList.get(i).getOrthoName());
				} else if (i == 4) {
					orthoDetailListE = new ArrayList<>();
					txtView_TitleE.setText(orthoList.get(i).getOrthoName());
				}
				
				params = new MultipartParams();
				params.addMultipartContent("request", "TxOrthoControl");
				params.addMultipartContent("requesttype", "json");
				params.addMultipartContent("tag", "Q6");
				params.addMultipartContent("levelkey", orthoList.get(i).getUpperKey());
				params.addMultipartContent("doctorid", mTreatDoctorId);
	            // On the thread pool the requests run at the same time and may finish in any
	            // order. Each one carries its index back to the right column.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        			new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_ORTHODETAIL, strURL, params, i);    
				} else {
        			new HttpThread().execute(REQUEST_CODE_DATA_ORTHODETAIL, strURL, params, i);    
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setOrthoList(int idx, InputStream is) {
		try {
			String strJson = ConvertUtilClass.getString(is);
			if (strJson == "") return;
			
			JSONObject root = new JSONObject(strJson);
			
			// When Result is false the column stays as it was, but the checked state is still
			// applied.
			if (root.getBoolean("Result")) {
				
				JSONArray result = root.getJSONArray("Table");
				int itemCount = result.length();
				
				if (itemCount > 0) {
					for (int i=0; i<itemCount; i++) {
						JSONObject obj = result.getJSONObject(i);
						
						Ortho orthoDetail = new Ortho();
						orthoDetail.setChk(obj.getString("Chk"));
						orthoDetail.setOrthoKey(obj.getString("OrthoKey"));
						orthoDetail.setOrthoName(obj.getString("OrthoName"));
						orthoDetail.setUpperKey(obj.getString("UpperKey"));
						
						if (idx == 0)
							orthoDetailListA.add(orthoDetail);
						else if (idx == 1)
							orthoDetailListB.add(orthoDetail);
						else if (idx == 2)
							orthoDetailListC.add(orthoDetail);
						else if (idx == 3)
							orthoDetailListD.add(orthoDetail);
						else if (idx == 4)
							orthoDetailListE.add(orthoDetail);
					}
					
					if (idx == 0)
						{
						orthoListRowA = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListA);
						lstView_OrthoDetailA.setAdapter(orthoListRowA);
						}
					else if (idx == 1)
						{
						orthoListRowB = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListB);
						lstView_OrthoDetailB.setAdapter(orthoListRowB);
						}
					else if (idx == 2)
						{
						orthoListRowC = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListC);
						lstView_OrthoDetailC.setAdapter(orthoListRowC);
						}
					else if (idx == 3)
						{
						orthoListRowD = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListD);
						lstView_OrthoDetailD.setAdapter(orthoListRowD);
						}
					else if (idx == 4)
						{
						orthoListRowE = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListE);
						lstView_OrthoDetailE.setAdapter(orthoListRowE);
						}
				} else {
					// An empty table clears the column instead of leaving stale rows.
					if (idx == 0) lstView_OrthoDetailA.setAdapter(null);
					else if (idx == 1) lstView_OrthoDetailB.setAdapter(null);
					else if (idx == 2) lstView_OrthoDetailC.setAdapter(null);
					else if (idx == 3) lstView_OrthoDetailD.setAdapter(null);
					else if (idx == 4) lstView_OrthoDetailE.setAdapter(null);
				}
			}
			
			// Runs after every response, so the checked rows are applied again as each column
			// arrives.
			checkOrthoDetailData(mCheckedOrthoNo);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void SetAnnotationFileName(String sammName)
	{
		// Drawing data loads only in "C" mode and images only in other modes, so SetMobileYN must
		// come before either setter.
		if(!mMobileYN.equals("C"))
			return;
		
		mAnnotationFileName = sammName;
		
		bUpdateMode = true;
		
		if(annotationThread!= null)
			annotationThread.isInterrupted();
					
		annotationThread = new Thread(new AnnotationThread());
		annotationThread.start();
	}

	public class AnnotationThread implements Runnable {
		public void run() {
			// Progress is shown before the blocking download. Every path then ends in code 2 or
			// code 3 so the dialog gets closed.
			Message msg = new Message();
			msg.what = 1;
			annotationHandler.sendMessage(msg);
					
			// bUpdateMode is set only by SetAnnotationFileName, so a load started by SetFileName
			// always takes the image branch.
			if(mAnnotationFileName != null && !mAnnotationFileName.equals("") && mMobileYN.equals("C") && bUpdateMode)
			{
				if(!mSpenOriginalFileName.equals(""))
					mBackImage = getFtpPCImage(mSpenOriginalFileName, "/Scan/");

				strInkData = "";
				if(!getFtpSAMMFile(mAnnotationFileName, "/Scan/") || strInkData == null || strInkData.equals(""))
				{
					Message msgError = new Message();
					msgError.what = 3;
					annotationHandler.sendMessage(msgError);
					return;
				}
				mSPenDrawingView.loadAnnotations(strInkData);
			}
			else
			{
				if(mFileName != null && !mFileName.equals(""))
				{
    				mBackImage = getFtpPCImage(mFileName, "/Scan/");
					if(mBackImage==null)
					{
						Message msgError = new Message();
						msgError.what = 3;
						annotationHandler.sendMessage(msgError);
						return;
					}
				}
			}
			
			Message msgSend = new Message();
			msgSend.what = 2;
			annotationHandler.sendMessage(msgSend);
		}
	}
	
    public void SetMobileYN(String mobileYN)
    {
    	mMobileYN = mobileYN;

    }
    
    public void SetMasterKey(String masterKey)
    {
    	mMasterKey = masterKey;
    }

    /**
     * Background image of a drawing saved in "C" mode and its size; GetInsertTabletData captures
     * from the top of that height when a background is set.
     */
    public void SetSpenModify(String originalFileName, String originalWidth, String originalHeight)
    {
    	mSpenOriginalFileName = originalFileName;
    	mOriWidth = originalWidth;
    	mOriHeight = originalHeight;
    }
	
    public void SetFileName(String fileName)
    {
    	if(mMobileYN.equals("C"))
    		return;
    	
    	mFileName = fileName;
    	
		if(annotationThread!= null)
			annotationThread.isInterrupted();
		
		annotationThread = new Thread(new AnnotationThread());
		annotationThread.start();

    }

    private void loadSavedTablet()
    {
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
    private boolean getFtpSAMMFile(String aFileName, String aFolderPath)
	{		
		if(aFileName == null || aFileName.equals(""))
			return false;
		
		String sPath = "";

		// Files are cached on external storage when it is mounted, otherwise in internal cache.
		if(AppCommonClass.isSDCardMounted())
			sPath = mContext.getExternalCacheDir().getAbsolutePath();
		else
			sPath = mContext.getCacheDir().getAbsolutePath();
		
		// The first eight characters of the name pick the server folder as three parts of 4, 2 and
		// 2 characters, e.g. "12345678_x" gives "/Scan/1234/56/78/". Names shorter than eight
		// characters throw here.
		aFolderPath = aFolderPath + aFileName.substring(0,4) + "/" + aFileName.substring(4,6) + "/" + aFileName.substring(6,8) + "/";
		sPath = sPath+aFolderPath;
		
		// A name without an extension is looked up as an ".spd" drawing data file.
		if(!aFileName.contains("."))
		{
			aFileName = aFileName + ".spd";
		}
		
		if(appCommonClass.useFTPImageDownload)
		{
			FtpClientMgr ftp = new FtpClientMgr(); 

			String mFilePath = sPath + aFileName;
			File file = new File(mFilePath);
			
			// The port setting must parse as an integer, or this throws on the worker thread.
			if(ftp.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT)))
			{
				if(ftp.login("<ftp-user>", "<ftp-password>"))
				{
					ftp.setConnectMode(1);

					ftp.cd(aFolderPath);
														
					FTPFile[] ftpfiles = ftp.list();
						
					if(ftpfiles == null)
					{
						ftp.logout();
						ftp.disconnect();
						return false;
					}
											
					for (FTPFile ftpfile : ftpfiles)
					{
						// 해당 위치에 파일이 존재 할경우 파일 다운로드 진행
						if (ftpfile.getName().equals(aFileName))
						{
							// 기존 다운로드된 파일과 서버의 파일크기가 다를경우 다운로드 진행
							if (ftpfile.getSize() != file.length())
							{
								if (!ftp.get(sPath, aFileName, FtpClientMgr.BINARY_FILE_TYPE))
									Log.d("FtpDownLoader", "File DownLoad Failed!!");							
								else
									Log.d("FtpDownLoader", "File DownLoad Success!!");
							}
							else
								Log.d("FtpDownLoader", "File is DownLoaded!!");						
						}														
					}
					
					// This is reached whenever the listing succeeded, even if no entry matched. In
					// that case strInkData stays empty and AnnotationThread reports it through
					// code 3.
					strInkData = ConvertUtilClass.getStringFromTextFile(sPath, aFileName);
					
					ftp.logout();
					ftp.disconnect();
					return true;
				}
				else
				{
					Log.d("FtpDownLoader", "FTP Login Failed!!");
					ftp.disconnect();
				}
			}
			else
				Log.d("FtpDownLoader", "FTP Connect Failed!!");
		}
		else
		{
			final String mURL = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
				
			final String folderURL = mURL + aFolderPath;
				
			String fileName = aFileName;
			
			final String mStorePath = sPath;

			if(fileName.contains(" "))
			{
				fileName = fileName.replace(" ", "%20");
			}
				
			String strFullUrl = folderURL+fileName;

			final HttpClient client = AndroidHttpClient.newInstance("Android");
			final HttpGet getRequest = new HttpGet(strFullUrl);
			try {
				HttpResponse response = client.execute(getRequest);
				final int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) { 
					Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + strFullUrl);
					return false;
				}
							
				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream inputStream = null;
					FileOutputStream fos = null;
					try {
						inputStream = entity.getContent();	
						
						// Creates each level of the cache path in turn, because mkdir makes only
						// one directory at a time.
						String[] folders = mStorePath.split("/");
			            String folderPath = "/";
			            for(String folder:folders) {
			                folderPath += folder + "/";
			                File folderFile = new File(folderPath);
			                if(!folderFile.isDirectory())
			                    folderFile.mkdir();
			            }
						
						// The local copy keeps the %20-encoded name. It is written anew, so an
						// earlier copy does not get the download appended to it.
						aFileName = fileName;
						File file = new File(mStorePath, aFileName);
						fos = new FileOutputStream(file);
						
						byte[] buffer = new byte[1024];
						
						int bufCount = 0;

						while((bufCount = inputStream.read(buffer))> 0)
						{
							fos.write(buffer, 0, bufCount);	
						}
						
						fos.close();
						inputStream.close();

						strInkData = ConvertUtilClass.getStringFromTextFile(mStorePath, aFileName);
							
					} catch (Throwable t) {
						// errors while writing are ignored here; strInkData then stays empty
					} finally {
						if (fos != null) {
							fos.close();
						}
						if (inputStream != null) {
							inputStream.close();
						}
						entity.consumeContent();
					}
					return true;
				}
			} catch (IOException e) {
				getRequest.abort();
				Log.w("download", "I/O error while retrieving bitmap from " + strFullUrl, e);
			} catch (IllegalStateException e) {
				getRequest.abort();
				Log.w("download", "Incorrect URL: " + strFullUrl);
			} catch (Exception e) {
				getRequest.abort();
				Log.w("download", "Error while retrieving bitmap from " + strFullUrl, e);
			} finally {
				if ((client instanceof AndroidHttpClient)) {
					((AndroidHttpClient) client).close();
				}
			}
		}
		return false;
	}
	
    private Bitmap getFtpPCImage(String aFileName, String aFolderPath)
    {
    	if(aFileName==null)
    		return null;
    	
    	if(aFileName.equals(""))
    		return null;
    	
    	Bitmap mBitmap;
    	
    	String sPath;
    	
		if(AppCommonClass.isSDCardMounted())
			sPath = mContext.getExternalCacheDir().getAbsolutePath();
		else
			sPath = mContext.getCacheDir().getAbsolutePath();
		
		aFolderPath = aFolderPath + aFileName.substring(0,4) + "/" + aFileName.substring(4,6) + "/" + aFileName.substring(6,8) + "/";
		sPath = sPath+aFolderPath;
		
		if(!aFileName.contains("."))
		{
			aFileName = aFileName + ".jpg";
		}
			
		if(appCommonClass.useFTPImageDownload)
		{
			FtpClientMgr ftp = new FtpClientMgr(); 
			
			String mFilePath = sPath + aFileName;			
			File file = new File(mFilePath);
			
			if(ftp.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT)))
			{
				if(ftp.login("<ftp-user>", "<ftp-password>"))
				{
					ftp.setConnectMode(1);
			
					ftp.cd(aFolderPath);
														
					FTPFile[] ftpfiles = ftp.list();
					
					if(ftpfiles == null)
					{
						ftp.logout();
						ftp.disconnect();
						return null;
					}
											
					for (FTPFile ftpfile : ftpfiles){
						// 해당 위치에 파일이 존재 할경우 파일 다운로드 진행
						if (ftpfile.getName().equals(aFileName))
						{			
							// 기존 다운로드된 파일과 서버의 파일크기가 다를경우 다운로드 진행
							if (ftpfile.getSize() != file.length())
							{
								if (!ftp.get(sPath, aFileName, FtpClientMgr.BINARY_FILE_TYPE))
									Log.d("FtpDownLoader", "File DownLoad Failed!!");							
								else
									Log.d("FtpDownLoader", "File DownLoad Success!!");
							}
							else
								Log.d("FtpDownLoader", "File is DownLoaded!!");
							
						}								
					}				
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					
					try{
						// First decode at half size, e.g. 2000x1500 becomes 1000x750. On
						// OutOfMemoryError, retry at quarter size (500x375). A second failure
						// returns null.
						options.inSampleSize = 2;
						mBitmap = BitmapFactory.decodeFile(mFilePath, options);
						Log.d("FtpDownLoader", "Return Bitmap OK !!");
					}catch(OutOfMemoryError e) { 
						Log.d("FtpDownLoader", "Out of Memory !!");
						options.inSampleSize = 4;
						
						
						try{
							mBitmap = BitmapFactory.decodeFile(mFilePath, options);
							Log.d("FtpDownLoader", "Return Bitmap OK !!");
						}
						catch(OutOfMemoryError er) { 
							ftp.logout();
							ftp.disconnect();
							return null; 
						}
					}
					
					ftp.logout();
					ftp.disconnect();
		            return mBitmap;
				}
				else
				{
					Log.d("FtpDownLoader", "FTP Login Failed!!");
					ftp.disconnect();
				}
			}
			else
				Log.d("FtpDownLoader", "FTP Connect Failed!!");
			
	        return null;
		}
		else
		{
    		String strURL ="";
    		
    		// "S" and "C" modes read the file straight from the ImageData path. Other modes go
    		// through RequestPage, so SetMasterKey must be called before loading.
    		if (mMobileYN.equals("S") || mMobileYN.equals("C")){
    			String mURL = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
    			
    			String folderURL = mURL + aFolderPath;
    			
    			if(aFileName.contains(" "))
    				aFileName = aFileName.replace(" ", "%20");

    			strURL = folderURL+aFileName;
    		}
    		else
    			strURL = appCommonClass.getRealURL("RequestPage.aspx") + "?request=TxChartView&requesttype=binary&tag=Q2&masterkey=" + mMasterKey + "&mobileyn=" + mMobileYN + "&kind="+ mKind;
    		
			try {    			
				// get() blocks until the image arrives, so this must run off the UI thread, as
				// AnnotationThread does.
				mBitmap = Glide.with(mContext).load(strURL).asBitmap().into(-1, -1).get();
				return mBitmap;
			} catch (ExecutionException e) {
			} catch (InterruptedException e) {
			}		
		}
    	return null;    	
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

    		InputMethodManager mMgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    		mMgr.hideSoftInputFromWindow(edtText_Memo.getWindowToken(), 0);

    		if(mHeight<=1280)
    			mMemoContainer.getLayoutParams().height = 500;
    		else
    			mMemoContainer.getLayoutParams().height = 800;

    		return false;
    	}

    	return true;
    }
    
	
	/**
	 * Result layout: 0 background name, 1 thumbnail name, 2 annotation name, 3 and 4 capture
	 * bytes, 5 drawing data bytes, 6 "width,height". With no drawing and no saved background
	 * nothing is captured, so all seven slots stay null. Any failed upload returns null instead.
	 */
	public Object[] GetInsertTabletData()
	{
		Bitmap saveBitmap = null;
		
		if(mSPenDrawingView.getObjectCount() > 0 || !mSpenOriginalFileName.equals(""))
		{
			// A drawing on a saved background is captured from the top down to the background's
			// original height.
			if(!mSpenOriginalFileName.equals(""))
				saveBitmap = mSPenDrawingView.getCaptureBitmapFromTop(Integer.valueOf(mOriHeight));
			else
				saveBitmap = mSPenDrawingView.getCaptureBitmap(false);
		}
		
		Object[] mObject = new Object[7];
		
		if(saveBitmap!= null)
		{
			// Each upload call makes a new name through getImageFileName, so the background,
			// thumbnail and annotation names can carry different timestamps.
			String mBackgroundPath = uploadFtpImage("", saveBitmap, appCommonClass.useFTPImageDownload);
			
			if(mBackgroundPath == null)
				return null;

			String mThumbnailPath = uploadFtpImage("_Thumbnail", saveBitmap, appCommonClass.useFTPImageDownload);
			
			if(mThumbnailPath == null)
				return null;
			
			String mOverlayPath = uploadFtpAnnotation(getImageFileName()+"_Annotation", "/Scan/", appCommonClass.useFTPImageDownload, mSPenDrawingView.getDrawData());
			
			if(mOverlayPath == null)
				return null;
			
			mObject[0] = mBackgroundPath;
			mObject[1] = mThumbnailPath;
			mObject[2] = mOverlayPath;
			mObject[3] = ConvertUtilClass.getByteArray(saveBitmap);
			mObject[4] = ConvertUtilClass.getByteArray(saveBitmap);
			mObject[5] = saveAnnotationFile(mOverlayPath);
			mObject[6] = saveBitmap.getWidth() + "," + saveBitmap.getHeight();

			saveBitmap.recycle();
		}
				
		return mObject;
	}
	
	public String uploadFtpImage(String fileNameAdd, Bitmap captureBitmap, boolean bUseFTPImageDownload)
	{
		if (bUseFTPImageDownload)
		{
			FtpClientMgr ftp = new FtpClientMgr();
			
			if (fileNameAdd == null)
				fileNameAdd = "";
			
			if (captureBitmap == null)
				captureBitmap = mSPenDrawingView.getCaptureScaledBitmap();
						
			String sPath;
			String savePath;
					
			mFileName = this.getImageFileName();
			
			if(AppCommonClass.isSDCardMounted())
 			{
 				sPath = mContext.getExternalCacheDir() + "/";
 				savePath = mContext.getExternalCacheDir() + "/" +	mFileName + fileNameAdd + ".jpg";
 			}
			else
 			{
 				sPath = mContext.getCacheDir() + "/";
 				savePath =  mContext.getCacheDir() + "/" + mFileName + fileNameAdd + ".jpg";
 			}
		
			try {
				// The bitmap is not recycled here: GetInsertTabletData uses it again.
				FileOutputStream fOut = new FileOutputStream(savePath); 
				captureBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.close();

		  	} catch (IOException e) {
		  		e.printStackTrace();
				Log.d("Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving");
				return null;
		  	}
			
			if (appCommonClass.useRansomwareDllSave) {
				appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, sPath, getFtpDirectoryPath(mFileName, "/Scan/"), mFileName + fileNameAdd + ".jpg");
			}

			if (ftp.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {

				if(ftp.login("<ftp-user>", "<ftp-password>")) {
					
					ftp.setConnectMode(1);
					
					ftp.cd(getFtpDirectoryPath(mFileName, "/Scan/"));

					if (!ftp.put(sPath, mFileName + fileNameAdd + ".jpg", FtpClientMgr.BINARY_FILE_TYPE, 1))
					{
						Log.d("FtpUpLoad", "File UpLoad Failed!!");
						ftp.logout();
						ftp.disconnect();
					}
					else
					{
						ftp.logout();
						ftp.disconnect();
						return mFileName + fileNameAdd + ".jpg";
					}
				}
				else
				{
					Log.d("FtpDownLoader", "FTP Login Failed!!");
					ftp.disconnect();
				}
			}
			else
				Log.d("FtpDownLoader", "FTP Connect Failed!!");
		
		}
		else
		{
			// Without FTP nothing is written or sent; only the name the server expects is
			// returned.
			if (fileNameAdd == null)
				fileNameAdd = "";

			mFileName = this.getImageFileName();
			
			return mFileName + fileNameAdd + ".jpg";
		}

		return null;
	}
	
	public String uploadFtpAnnotation(String fileName, String saveDirectory, boolean bUseFTPImageDownload, String annotationString) {
		//annotationdata
		if (bUseFTPImageDownload)
		{
			String sPath;
			String savePath;
			FtpClientMgr ftp = new FtpClientMgr();

			if(AppCommonClass.isSDCardMounted())
			{
 				sPath = mContext.getExternalCacheDir() + "/";			
 				savePath = mContext.getExternalCacheDir() + "/" +	fileName + ".spd";
 			}
			else
 			{
 				sPath = mContext.getCacheDir() + "/";					
 				savePath =  mContext.getCacheDir() + "/" + fileName + ".spd";
 			}

			try {
				FileOutputStream fos = new FileOutputStream(new File(savePath));
				fos.write(annotationString.getBytes());
				fos.close();
			} catch (IOException e) {
				return null;
			}
			
			if (appCommonClass.useRansomwareDllSave) {
				appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, sPath, getFtpDirectoryPath(fileName, "/Scan/"), fileName + ".spd");
			}
			
			if (ftp.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {

				if(ftp.login("<ftp-user>", "<ftp-password>")) {
				
					ftp.setConnectMode(1);
					ftp.cd(getFtpDirectoryPath(fileName, saveDirectory));
								
					if (!ftp.put(sPath, fileName + ".spd", FtpClientMgr.BINARY_FILE_TYPE, 1)) {
						Log.d("FtpUpLoad", "File UpLoad Failed!!");
						ftp.logout();
						ftp.disconnect();
					}
					else
					{
						ftp.logout();
						ftp.disconnect();
						return fileName + ".spd";
					}
				}
				else {
					Log.d("FtpDownLoader", "FTP Login Failed!!");
					ftp.disconnect();
				}
			}
			else
				Log.d("FtpDownLoader", "FTP Connect Failed!!");
		}
		else 
		{
			// Without FTP the drawing data file is not written here; only its name is returned.
			return fileName + ".spd";
		}

		return null;
	}
	
	/**
	 * The name starts with a 17-digit timestamp and then the chart id and patient name. Only its
	 * first eight characters decide the folder through getFtpDirectoryPath. Two calls in the same
	 * millisecond give the same name.
	 */
	public String getImageFileName()
	{	
		String mImageName = "";
		
		long mNow = System.currentTimeMillis();
		
		Date mDate = new Date(mNow);
		
		SimpleDateFormat mSimplDate = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		
		mImageName = mSimplDate.format(mDate);

		mImageName += "_" + appCommonClass.recPatientChartId + "_" + appCommonClass.recPatientName;
		
		return mImageName;
	}
	
	public String getFtpDirectoryPath(String fileNamePost, String directoryNamePre)
	{
		String directoryName = "";
		
		// Same 4/2/2 split as the loaders use: "12345678_x" with "/Scan/" gives
		// "/Scan/1234/56/78/". The name needs at least eight characters.
		directoryName = directoryNamePre + fileNamePost.substring(0,4) + "/" + fileNamePost.substring(4,6) + "/" + fileNamePost.substring(6,8) + "/";

		return directoryName;
	}
	
	public byte[] saveAnnotationFile(String mAnnotationName)
	{
		String sPath;
		String savePath;

		if(AppCommonClass.isSDCardMounted())
		{
			sPath = mContext.getExternalCacheDir() + "/";			
			savePath = mContext.getExternalCacheDir() + "/" +  mAnnotationName + ".spd";
		}
		else
		{
			sPath = mContext.getCacheDir() + "/";					
			savePath = mContext.getCacheDir() + "/" +  mAnnotationName + ".spd";
		}

		return mSPenDrawingView.getDrawData(savePath);
		
	}

	private View.OnClickListener onClickEvent_Text = new View.OnClickListener()
	{
		public void onClick(View v) {
			InputMethodManager mMgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			 
			// A second tap only hides the keyboard; the memo stays visible until the tablet button
			// is pressed.
			if(edtText_Memo.getVisibility()==View.GONE)
			{
				edtText_Memo.setVisibility(View.VISIBLE);
				edtText_Memo.requestFocus();
				
				mMemoContainer.getLayoutParams().height = 260;

			    mMgr.showSoftInput(edtText_Memo, InputMethodManager.SHOW_IMPLICIT);
			}
			else
			{
				mMgr.hideSoftInputFromWindow(edtText_Memo.getWindowToken(), 0);
			}
		}
	};
	
	private View.OnClickListener onClickEvent_Tablet = new View.OnClickListener()	
	{
		public void onClick(View v) {
			InputMethodManager mMgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			
			mMgr.hideSoftInputFromWindow(edtText_Memo.getWindowToken(), 0);
			
			// Restores the drawing-mode height that text mode reduced.
			if(mHeight<=1280)
				mMemoContainer.getLayoutParams().height = 500;
			else
				mMemoContainer.getLayoutParams().height = 800;			
			
				edtText_Memo.setVisibility(View.GONE);
		}
	};
	
	private class HttpThread extends AsyncTask<Object, Void, InputStream> {
		int mAtRequestCode;
		int mAtIndex;

		@Override
		protected InputStream doInBackground(Object... args) {
			if (args != null && args.length > 0) {
				mAtRequestCode = (Integer)args[0];
				mAtIndex = (Integer)args[3];
			}
			// Argument order: request code, URL, params, column index.
			return MultipartPost.executeMultipartPost((MultipartParams)args[2], (String)args[1]);
		}

		@Override
		protected void onPostExecute(InputStream response) {
			if (response != null) {
				if (mAtRequestCode == REQUEST_CODE_DATA_ORTHODETAIL)
					setOrthoList(mAtIndex, response);
			}
		}
	}

}
