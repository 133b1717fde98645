/*
 * Shows a five-column detail panel of orthodontic items beside a pen drawing canvas, and saves
 * what is drawn to an image server. The constructor sends one multipart HTTP request per top-level
 * row through HttpThread, and each response fills one titled list in setOrthoList.
 * SetAnnotationFileName or SetFileName starts an AnnotationThread, which fetches a background
 * image and ink data over FTP or HTTP and reports to annotationHandler with message 1 (loading), 2
 * (done) or 3 (failed). SetMobileYN and SetSpenModify must be called before those loaders, because
 * mMobileYN decides which loader runs and which URL is built. GetInsertTabletData captures the
 * canvas, uploads the image, thumbnail and annotation, and returns their names and bytes.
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
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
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
 * Uses the ct_orthodetail_e layout and fills the title, list and memo fields that OrthoDetail
 * declares.
 */
public class OrthoDetailE extends OrthoDetail {

	/**
	 * Tags each HttpThread request so onPostExecute passes only matching responses to
	 * setOrthoList.
	 */
	private final int REQUEST_CODE_DATA_ORTHODETAIL = 101;

	Button btn_Text;
	Button btn_Tablet;

	boolean bEditable = true;
	boolean isExistDataLoaded = false;
	boolean isExistSavedData = false;
	boolean isSaveClose = false;
	boolean mBolVisibleTeeth = false;
	boolean mBolUseBackgroudLine = false;
	/**
	 * Mode flag. "C" loads through SetAnnotationFileName and restores saved pen state; "C" and "S"
	 * fetch images from the web server's /ImageData path; any other value uses the RequestPage
	 * binary query.
	 */
	private String mMobileYN = "C";
	String mSpenOriginalFileName = "";
	String mOriginalFileName = "";
	/**
	 * Read with Integer.valueOf in GetInsertTabletData, so SetSpenModify must pass a numeric
	 * string whenever it gives a background file name.
	 */
	private String mOriHeight = "0";
	private String mOriWidth = "0";

	private Handler annotationHandler;
	private Thread annotationThread;

	private String mAnnotationFileName;
	private Bitmap mBackImage;
	private String mFileName;
	private String mMasterKey;
	private String mSAMMFilePath;
	private LinearLayout mMemoContainer;
	private ProgressDialog prsDialog;
	/**
	 * Filled as a side effect of getFtpSAMMFile and read by AnnotationThread; the method's return
	 * value is not used.
	 */
	private String strInkData;
	boolean bUpdateMode;
	private int mHeight = 0;
	private PenDrawingView mSPenDrawingView;
	private Bitmap m_bitmapBackground;
	private String mCheckedOrthoNo;

	public OrthoDetailE(Context context, AttributeSet attrs,
						String kind, String treatDoctorId, String assistId, ArrayList<Ortho> orthoList,
						String checkedOrthoNo) {
		// The superclass inflates the layout into viewOrthoView, so the lookups below depend on
		// this call coming first.
		super(context, attrs, R.layout.ct_orthodetail_e);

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

		mKind = kind;
		mTreatDoctorId = treatDoctorId;
		mAssistId = assistId;
		mCheckedOrthoNo = checkedOrthoNo;

		// The title TextViews must already be found, because this call writes the titles at once;
		// the list contents arrive later from background requests.
		setOrthoList(mKind,orthoList);

		initalizeControl();
	}

	private void initalizeControl() {
		btn_Text = (Button)findViewById(R.id.Button_Text);
		btn_Tablet = (Button)findViewById(R.id.Button_Tablet);
		btn_Text.setTextColor(Color.WHITE);
		btn_Tablet.setTextColor(Color.WHITE);
		btn_Text.setOnClickListener(onClickEvent_Text);
		btn_Tablet.setOnClickListener(onClickEvent_Tablet);

		mMemoContainer = (LinearLayout)findViewById(R.id.LinearLayout_MemoParent);
		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// initalizeSCanvas reads mHeight, so the height must be known before that call.
		mHeight = manager.getDefaultDisplay().getHeight();
		initalizeSCanvas();
		mSPenDrawingView.setDeviceMaxWidth((int)appCommonClass.kWidthPixels);
		// A display 1280 pixels tall gives a 500-pixel memo area and one 1920 pixels tall gives
		// 800; initalizeSCanvas uses the same cut-off for the canvas height.
		if(mHeight <= 1280) {
			mMemoContainer.getLayoutParams().height = 500;
		}else{
			mMemoContainer.getLayoutParams().height = 800;
		}

		// Created on the constructing thread, so AnnotationThread can post here from its worker
		// and all dialog and canvas work runs on this thread's Looper.
		annotationHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 1) {
					prsDialog = ProgressDialog.show(mContext, "정보를 불러오는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);

				}
				else if (msg.what == 2) {
					if (mBackImage != null) {
						mSPenDrawingView.setTabletCanvasBitmap(mBackImage);
					}

					// In "C" mode the last pen kind, colour and width are restored and saved
					// objects are redrawn after the background is set.
					if (mMobileYN.equals("C")) {
						loadSavedTablet();
						mSPenDrawingView.setTouchable(true);
					}
					else {
						mSPenDrawingView.setTouchable(true);
					}
					// Any exception is swallowed here, so a null or already closed dialog does not
					// stop isExistDataLoaded from being set.
					try {
						prsDialog.cancel();
						prsDialog.dismiss();
						prsDialog = null;
					}
					catch(Exception e) {

					}

					// Set only on the success message; a failure (message 3) leaves it unchanged.
					isExistDataLoaded = true;
				}
				else if (msg.what == 3) {
					// Failure path: the progress dialog is closed first so the warning alert is
					// not hidden behind it.
					try {
						prsDialog.cancel();
						prsDialog.dismiss();
						prsDialog = null;
					}
					catch (Exception e) {

					}

					AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
					dlg.setTitle("경고");
					dlg.setMessage("파일을 불러오는데 실패했습니다. 다시 시도해주세요.");
					dlg.setPositiveButton("확인",new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dlg.show();
				}

				super.handleMessage(msg);
			}
		};

		// The memo starts hidden; the Text button shows it and the Tablet button hides it again.
		edtText_Memo.setVisibility(View.GONE);

	}

	/**
	 * The canvas starts with a null background; AnnotationThread supplies the image later through
	 * setTabletCanvasBitmap.
	 */
	private void initalizeSCanvas() {

		mSPenDrawingView = (PenDrawingView) findViewById(R.id.PenDrawingView);

		mSPenDrawingView.setVisibleTeethControl(false);

		if(mHeight <= 1280) {
			mSPenDrawingView.setDeviceMaxHeight(500);
		}else{
			mSPenDrawingView.setDeviceMaxHeight(800);
		}

		mSPenDrawingView.setTabletMode(true);
		m_bitmapBackground = null;
		mSPenDrawingView.setCanvasBitmap(m_bitmapBackground);
	}

	/**
	 * If the memo is hidden, this shows it, shrinks the container to 260 pixels and opens the
	 * keyboard. If the memo is already shown, it only closes the keyboard and leaves the field
	 * visible.
	 */
	private View.OnClickListener onClickEvent_Text = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			InputMethodManager pen_textMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

			if(edtText_Memo.getVisibility()==View.GONE) {
				edtText_Memo.setVisibility(View.VISIBLE);
				edtText_Memo.requestFocus();
				mMemoContainer.getLayoutParams().height = 260;
				pen_textMethodManager.showSoftInput(edtText_Memo, InputMethodManager.SHOW_IMPLICIT);
			}
			else {
				pen_textMethodManager.hideSoftInputFromWindow(edtText_Memo.getWindowToken(), 0);
			}

		}
	};

	/**
	 * Runs on a plain Thread because the FTP, Glide and HTTP calls below block. Message 1 is
	 * always sent first, so the progress dialog appears before message 2 or 3 can close it.
	 */
	public class AnnotationThread implements Runnable {

		@Override
		public void run() {
			// 태블릿을 로붇할 시 핸들 메시지를 보내 프로그래스 다이얼로그를 띄운다.
			Message msg = new Message();
			msg.what = 1;
			annotationHandler.sendMessage(msg);

			// Annotation branch: applies only in "C" mode after SetAnnotationFileName has set
			// bUpdateMode. It loads an optional background from SetSpenModify's file name and then
			// the ink data.
			if (mAnnotationFileName != null && !mAnnotationFileName.equals("")
					&& mMobileYN.equals("C") && bUpdateMode) {
				if (!mSpenOriginalFileName.equals("")) {
					mBackImage = getFtpPCImage(mSpenOriginalFileName, "/Scan/");
				}

				// Cleared so that ink left over from an earlier load is not taken as a successful
				// read.
				strInkData = "";
				getFtpSAMMFile(mAnnotationFileName, "/Scan/");
	
				// A missing or empty ink file reports failure, even when the background image
				// loaded.
				if (strInkData == null || strInkData.equals("")) {
					msg = new Message();
					msg.what = 3;
					annotationHandler.sendMessage(msg);
					return;
				}
	
				mSPenDrawingView.loadAnnotations(strInkData);
			}
			else if (mFileName != null && !mFileName.equals("")) {
				mBackImage = getFtpPCImage(mFileName, "/Scan/");

				if (mBackImage == null) {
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
	 * Ignored unless the mode is "C", so SetMobileYN must be called first. Each call starts a new
	 * loader thread.
	 */
	public void SetAnnotationFileName(String fileName) {
		if (!mMobileYN.equals("C")) return;

		mAnnotationFileName = fileName;
		bUpdateMode = true;

		if (annotationThread != null) {
			annotationThread.isInterrupted();
		}

		annotationThread = new Thread(new AnnotationThread());
		annotationThread.start();
	}

	public void SetMobileYN(String mobileYN) {
		mMobileYN = mobileYN;
	}

	public void SetMasterKey(String masterKey) {
		mMasterKey = masterKey;
	}

	/**
	 * Stores the background image name and its original size. Call it before SetAnnotationFileName
	 * so the thread sees the name; GetInsertTabletData also reads these values.
	 */
	public void SetSpenModify(String fileName, String OriWidth, String OriHeight) {
		mSpenOriginalFileName = fileName;
		mOriWidth = OriWidth;
		mOriHeight = OriHeight;
	}

	/**
	 * Counterpart of SetAnnotationFileName for every mode other than "C": it loads only a
	 * background image from fileName.
	 */
	public void SetFileName(String fileName) {
		if (mMobileYN.equals("C")) return;

		mFileName = fileName;
		if (annotationThread != null) {
			annotationThread.isInterrupted();
		}

		annotationThread = new Thread(new AnnotationThread());
		annotationThread.start();
	}

	/**
	 * For each row, the first five indexes create list A to E and set that column's title; every
	 * row then gets a Q6 request keyed by its UpperKey. With three rows, lists A to C are created
	 * and requests tagged 0, 1 and 2 run in parallel. Rows past index 4 still send requests, but
	 * no column matches their index.
	 */
	private void setOrthoList(String kind, ArrayList<Ortho> rowItems) {
		String requestURL = appCommonClass.getRealURL("RequestPage.aspx");

		try {
			for (int i=0; i<rowItems.size(); i++) {
				if (i == 0) {
					orthoDetailListA = new ArrayList<Ortho>();
					txtView_TitleA.setText(rowItems.get(i).getOrthoName());
				}
				else if(i == 1) {
					orthoDetailListB = new ArrayList<Ortho>();
					txtView_TitleB.setText(rowItems.get(i).getOrthoName());
				}
				else if(i == 2){
					orthoDetailListC = new ArrayList<Ortho>();
					txtView_TitleC.setText(rowItems.get(i).getOrthoName());
				}
				else if(i == 3) {
					orthoDetailListD = new ArrayList<Ortho>();
					txtView_TitleD.setText(rowItems.get(i).getOrthoName());
				}
				else if(i == 4) {
					orthoDetailListE = new ArrayList<Ortho>();
					txtView_TitleE.setText(rowItems.get(i).getOrthoName());
				}

				MultipartParams mParams = new MultipartParams();
				mParams.addMultipartContent("request", "TxOrthoControl");
				mParams.addMultipartContent("requesttype", "json");
				mParams.addMultipartContent("tag","Q6");
				mParams.addMultipartContent("levelkey", rowItems.get(i).getUpperKey());
				mParams.addMultipartContent("doctorid", mTreatDoctorId);
				// From HONEYCOMB on, the thread-pool executor lets the per-column requests run at
				// the same time rather than one after another.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					new HttpThread().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_ORTHODETAIL, requestURL, mParams, i);
				}
				else {
					new HttpThread().execute(REQUEST_CODE_DATA_ORTHODETAIL, requestURL, mParams, i);
				}

			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the UI thread from onPostExecute. It parses {"Result": bool, "Table": [...]}, turns
	 * each entry into an Ortho for column atIndex, then installs a new adapter. An empty Table
	 * clears that column's adapter.
	 */
	private void setOrthoList(int atIndex, InputStream inputStream) {
		try {
			String jsonString = ConvertUtilClass.getString(inputStream);
			if(jsonString == "") {
				return;
			}
			JSONObject jsonParseRoot = new JSONObject(jsonString);
			boolean isResultCheck = jsonParseRoot.getBoolean("Result");
			if(isResultCheck) {
		    	JSONArray jsonParseArray = jsonParseRoot.getJSONArray("Table");

				int jsonArrayCount = jsonParseArray.length();
				// The adapter is built once, after all entries are added, so the list is set in
				// one step rather than row by row.
				if(jsonArrayCount > 0) {
					for (int i=0; i<jsonArrayCount; i++) {
						JSONObject jsonChoiceObject = jsonParseArray.getJSONObject(i);

						Ortho ortho = new Ortho();
						ortho.setChk(jsonChoiceObject.getString("Chk"));
						ortho.setOrthoKey(jsonChoiceObject.getString("OrthoKey"));
						ortho.setOrthoName(jsonChoiceObject.getString("OrthoName"));
						ortho.setUpperKey(jsonChoiceObject.getString("UpperKey"));

						if(atIndex == 0) {
							orthoDetailListA.add(ortho);
						}
						else if(atIndex == 1) {
							orthoDetailListB.add(ortho);
						}
						else if(atIndex == 2) {
							orthoDetailListC.add(ortho);
						}
						else if(atIndex == 3) {
							orthoDetailListD.add(ortho);
						}
						else if(atIndex == 4) {
							orthoDetailListE.add(ortho);
						}
					}

					if(atIndex == 0) {
						orthoListRowA = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListA);
						lstView_OrthoDetailA.setAdapter(orthoListRowA);
					}
					else if(atIndex == 1) {
						orthoListRowB = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListB);
						lstView_OrthoDetailB.setAdapter(orthoListRowB);
					}
					else if(atIndex == 2) {
						orthoListRowC = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListC);
						lstView_OrthoDetailC.setAdapter(orthoListRowC);
					}
					else if(atIndex == 3) {
						orthoListRowD = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListD);
						lstView_OrthoDetailD.setAdapter(orthoListRowD);
					}
					else if(atIndex == 4) {
						orthoListRowE = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListE);
						lstView_OrthoDetailE.setAdapter(orthoListRowE);
					}
				}
				else {
					if(atIndex == 0) {
						lstView_OrthoDetailA.setAdapter(null);
					}
					else if(atIndex == 1) {
						lstView_OrthoDetailB.setAdapter(null);
					}
					else if(atIndex == 2) {
						lstView_OrthoDetailC.setAdapter(null);
					}
					else if(atIndex == 3) {
						lstView_OrthoDetailD.setAdapter(null);
					}
					else if(atIndex == 4) {
						lstView_OrthoDetailE.setAdapter(null);
					}
				}
			}
			// Runs after every response, and even when Result is false, so the checked item is
			// applied again as each column arrives.
			checkOrthoDetailData(mCheckedOrthoNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a decoded background image or null. The server folder comes from the first eight
	 * characters of the name: "ABCDEFGHxyz" with "/Scan/" gives "/Scan/ABCD/EF/GH/". A shorter
	 * name makes substring throw.
	 */
	private Bitmap getFtpPCImage(String fileName, String ftpDownPath) {
		FtpClientMgr ftpClient;
		String strFtpPath = "";

		if (fileName == null)return null;
		if (fileName.equals("")) return null;
		String path = "";
		if (AppCommonClass.isSDCardMounted()) {
			path = mContext.getExternalCacheDir().getAbsolutePath();
		}
		else {
			path = mContext.getCacheDir().getAbsolutePath();
		}

		strFtpPath = ftpDownPath
				+ fileName.substring(0, 4) + "/"
				+ fileName.substring(4, 6) + "/"
				+ fileName.substring(6, 8) + "/";

		String strFtpSavePath = path + ftpDownPath
				+ fileName.substring(0, 4) + "/"
				+ fileName.substring(4, 6) + "/"
				+ fileName.substring(6, 8) + "/";

		// A name without an extension is treated as a .jpg file.
		if (fileName.contains(".") == false)
			fileName = fileName + ".jpg";

		if (appCommonClass.useFTPImageDownload) {
			ftpClient = new FtpClientMgr();
			if (ftpClient.connect(appCommonClass.imageServer_IP,
					Integer.valueOf(appCommonClass.imageServer_PORT))) {
				if (ftpClient.login("<ftp-user>",
						"<ftp-password>")) {
					// passive mode
					ftpClient.setConnectMode(1);
					ftpClient.cd(strFtpPath);
					FTPFile[] files = ftpClient.list();
					if (files == null) {
						ftpClient.logout();
						ftpClient.disconnect();
						return null;
					}
					
					File filePC = new File(strFtpSavePath + fileName);
					
					// Downloads only when the server size differs from the cached file. A missing
					// cache file has length 0, so a 2048-byte server file is fetched, while a file
					// of equal size is reused.
					for (FTPFile file : files) {
						if (file.getName().equals(fileName)) {
							long fileSize = file.getSize();
							long fileSizePC = filePC.length();
							if (fileSize != fileSizePC) {
								if (!ftpClient.get(strFtpSavePath, fileName,
										2)) {
									Log.d("FtpDownLoader", "File DownLoad Failed!!");
								} 
								else {
									Log.d("FtpDownLoader", "File DownLoad Success!!");
								}
							} 
							else {
								Log.d("FtpDownLoader", "File is DownLoaded!!");
							}
						}
					}
					
					// Decoding reads from the cache path even if no listing entry matched; in that
					// case decodeFile finds no file there.
					Bitmap image = null;
					BitmapFactory.Options options = new BitmapFactory.Options();
					try {
						// A sample size of 2 halves each side, so 2000x1500 decodes to 1000x750.
						// After an OutOfMemoryError, 4 is tried instead, giving 500x375.
						options.inSampleSize = 2;
						image = BitmapFactory.decodeFile(strFtpSavePath + fileName,	options);
						Log.d("FtpDownLoader", "Return Bitmap OK !!");
					} catch (OutOfMemoryError e) {
						Log.d("FtpDownLoader", "Out of Memory !!");
						try {
							options.inSampleSize = 4;
							image = BitmapFactory.decodeFile(strFtpSavePath + fileName,	options);
							Log.d("FtpDownLoader", "Return Bitmap OK !!");
						} catch (OutOfMemoryError err) {
							ftpClient.logout();
							ftpClient.disconnect();
							return null;
						}
					}
					ftpClient.logout();
					ftpClient.disconnect();
					return image;
				} 
				else {
					Log.d("FtpDownLoader", "FTP Login Failed!!");
					ftpClient.disconnect();
					return null;
				}
		
			}
			else {
				Log.d("FtpDownLoader", "FTP Connect Failed!!");
				return null;
			}	
		}
		else {
			
			// HTTP branch. Spaces in the name become %20 so the URL stays valid; other modes ask
			// RequestPage for the image by master key, mode and kind.
			String imageUrl = "";
			
			if (mMobileYN.equals("S") || mMobileYN.equals("C")) {
				String encodedFileName = fileName;
				if(encodedFileName.contains(" ")) {
					encodedFileName = encodedFileName.replace(" ", "%20");						
				}
				
				imageUrl = "http://" + appCommonClass.webServer_IP + ":"
						+ appCommonClass.webServer_PORT + "/ImageData"
						+ strFtpPath + encodedFileName;
			}
			else {
				imageUrl = appCommonClass.getRealURL("RequestPage.aspx")
						+ "?request=TxChartView&requesttype=binary&tag=Q2&masterkey=" + mMasterKey + "&mobileyn=" + mMobileYN
						+ "&kind=" + mKind;	
			}
			
			Bitmap bitmap = null;
			
			try {
				// Glide's get() blocks until the bitmap is ready, so this must run off the UI
				// thread, as it does from AnnotationThread. A failed or interrupted load returns
				// null.
				bitmap = Glide.with(mContext)
						.load(imageUrl)
						.asBitmap()
						.into(-1, -1)
						.get();	
			}
			catch(ExecutionException e) {
				
			}
			catch (InterruptedException e) {
				
			}
			
			return bitmap;
		}
	}

	/**
	 * Uses the same dated folder scheme as getFtpPCImage, with .spd as the default extension. Its
	 * result goes only into strInkData; every return path gives an empty string.
	 */
	private String getFtpSAMMFile(String fileName, String ftpDownPath) {
		FtpClientMgr ftpClient;
		String strFtpPath = "";

		if (fileName == null)return "";
		if (fileName.equals(""))return "";

		String path = "";
		if (AppCommonClass.isSDCardMounted()) {
			path = mContext.getExternalCacheDir().getAbsolutePath();
		}
		else {
			path = mContext.getCacheDir().getAbsolutePath();
		}

		strFtpPath = ftpDownPath
				+ fileName.substring(0, 4) + "/"
				+ fileName.substring(4, 6) + "/"
				+ fileName.substring(6, 8) + "/";

		String strFtpSavePath = path + ftpDownPath
				+ fileName.substring(0, 4) + "/"
				+ fileName.substring(4, 6) + "/"
				+ fileName.substring(6, 8) + "/";

		if (fileName.contains(".") == false)
			fileName = fileName + ".spd";
		
		if (appCommonClass.useFTPImageDownload) {
			ftpClient = new FtpClientMgr();
			if (ftpClient.connect(appCommonClass.imageServer_IP,
					Integer.valueOf(appCommonClass.imageServer_PORT))) {
				if (ftpClient.login("<ftp-user>",
						"<ftp-password>")) {
					// passive mode
					ftpClient.setConnectMode(1);
					ftpClient.cd(strFtpPath);
					FTPFile[] files = ftpClient.list();
					if (files == null) {
						ftpClient.logout();
						ftpClient.disconnect();
						return "";
					}
					
					File filePC = new File(strFtpSavePath + fileName);
					
					for (FTPFile file : files) {
						if (file.getName().equals(fileName)) {
							long fileSize = file.getSize();
							long fileSizePC = filePC.length();
							if (fileSize != fileSizePC) {
								if (!ftpClient.get(strFtpSavePath, fileName,
										2)) {
									Log.d("FtpDownLoader", "File DownLoad Failed!!");
								} 
								else {
									Log.d("FtpDownLoader", "File DownLoad Success!!");
								}
							} 
							else {
								Log.d("FtpDownLoader", "File is DownLoaded!!");
							}
						}
					}
					
					// Reads the cached file whether or not the download above succeeded, so stale
					// cached ink can still be used.
					strInkData = ConvertUtilClass.getStringFromTextFile(strFtpSavePath, fileName);
				
					ftpClient.logout();
					ftpClient.disconnect();
				} 
				else {
					Log.d("FtpDownLoader", "FTP Login Failed!!");
					ftpClient.disconnect();
				}	
		
			}
			else {
				Log.d("FtpDownLoader", "FTP Connect Failed!!");
			}
		}
		else {
			String imageUrl = "http://" + appCommonClass.webServer_IP + ":" 
					+ appCommonClass.webServer_PORT + "/ImageData" + strFtpPath;
			
			if (fileName.contains(" ")) {
				fileName = fileName.replace(" ", "%20");
			}
			
			imageUrl = imageUrl + fileName;
			
			HttpClient client = AndroidHttpClient.newInstance("Android");
			final HttpGet getRequest = new HttpGet(imageUrl);
	        
	        try {
	        	
	            HttpResponse response = client.execute(getRequest);
	            final int statusCode = response.getStatusLine().getStatusCode();
	            if (statusCode != HttpStatus.SC_OK) {
	                Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + imageUrl);
	                return "";
	            }

	            final HttpEntity entity = response.getEntity();
	            if (entity != null) {
	                InputStream inputStream = null;
	                FileOutputStream os = null;
	                try {
	                    inputStream = entity.getContent();

	                    // mkdir creates a single level, so the save path is rebuilt from the root
	                    // one segment at a time and each missing folder is created in turn.
	                    String[] strArr = strFtpSavePath.split("/");
	                    
	                    File mFile = null;
	                    String strCombinePath = "/";
	                    for (int idx=0; idx<strArr.length; idx++) {
	                    	strCombinePath = strCombinePath + strArr[idx] + "/";
	                    	mFile = new File(strCombinePath);
	                    	if (!mFile.isDirectory()) {
	                    		mFile.mkdir();	
	                    	}
	                    }
	                    
	                    File filePC = new File(strFtpSavePath, fileName);
				
	                    os = new FileOutputStream(filePC);
	                    int bytesRead = 0;
	                    byte[] buffer = new byte[1024];
	                    // Copies in 1 KB chunks until read returns 0 or -1.
	                    while ((bytesRead = inputStream.read(buffer)) > 0) {
	                       os.write(buffer, 0, bytesRead);
	                	}
	                    
	                    strInkData = ConvertUtilClass.getStringFromTextFile(strFtpSavePath, fileName);
	                    os.close();
	                    inputStream.close();
	                } catch (Throwable t) {
	                    // a failed file save leaves strInkData unchanged
	                } finally {
	                    if (os != null) {
	                        os.close();
	                    }
	                    if (inputStream != null) {
	                        inputStream.close();
	                    }
	                    entity.consumeContent();
	                }
	            }
	        } catch (IOException e) {
	            getRequest.abort();
	            Log.w("download", "I/O error while retrieving bitmap from " + imageUrl, e);
	        } catch (IllegalStateException e) {
	            getRequest.abort();
	            Log.w("download", "Incorrect URL: " + imageUrl);
	        } catch (Exception e) {
	            getRequest.abort();
	            Log.w("download", "Error while retrieving bitmap from " + imageUrl, e);
	        } finally {
	            // AndroidHttpClient holds a connection manager, so it is closed on every exit
	            // path.
	            if ((client instanceof AndroidHttpClient)) {
	                ((AndroidHttpClient) client).close();
	            }
	        }
		}

		return "";
	}

	/**
	 * Returns false only when something is drawn and the memo is open. In that case it first
	 * closes the memo and keyboard and restores the container height. It returns true in every
	 * other case, including an empty canvas.
	 */
	public boolean CheckDrawingDataExists() {
		if (mSPenDrawingView.getObjectCount() > 0
				&& edtText_Memo.getVisibility() == View.VISIBLE) {
			edtText_Memo.setVisibility(View.GONE);

			InputMethodManager pen_textMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			pen_textMethodManager.hideSoftInputFromWindow(edtText_Memo.getWindowToken(), 0);
			if(mHeight <= 1280) {
				mMemoContainer.getLayoutParams().height = 500;
			}else{
				mMemoContainer.getLayoutParams().height = 800;
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns a seven-slot array: image name, thumbnail name, annotation name, PNG bytes twice,
	 * the bytes from saveAnnotationFile, and "width,height". All slots stay null when there is
	 * nothing to save; any failed upload returns null.
	 */
	public Object [] GetInsertTabletData() {
		Object [] rutnValue = new Object[7];

		Bitmap bitmap = null;
		if (mSPenDrawingView.getObjectCount() > 0
				|| !mSpenOriginalFileName.equals("")) {

			// With a background from SetSpenModify, only the top mOriHeight pixels are captured,
			// so the result matches the original image height.
			if (!mSpenOriginalFileName.equals("")) {
				bitmap = mSPenDrawingView
						.getCaptureBitmapFromTop(Integer.valueOf(mOriHeight));
			}
			else {
				bitmap = mSPenDrawingView.getCaptureBitmap(false);
			}
		}
		
		if (bitmap != null) {
			// ImageFile
			String imageUploadFileName = uploadFtpImage(
					"", bitmap, appCommonClass.useFTPImageDownload);
			if (imageUploadFileName == null) return null;

			String thumbnailUploadFileName = uploadFtpImage(
					"_Thumbnail", bitmap, appCommonClass.useFTPImageDownload);
			if (thumbnailUploadFileName == null) return null;

			String annotationsString = mSPenDrawingView.getDrawData();
			
			// Save Annotation either on PC or on DB.
			String strAnno = uploadFtpAnnotation(getImageFileName()
					+ "_Annotation", "/Scan/",
					appCommonClass.useFTPImageDownload, annotationsString);

			if (strAnno == null) return null;

			rutnValue[0] = imageUploadFileName;
			rutnValue[1] = thumbnailUploadFileName;
			rutnValue[2] = strAnno;
			rutnValue[3] = ConvertUtilClass
					.getByteArray(bitmap);
			rutnValue[4] = ConvertUtilClass
					.getByteArray(bitmap);
			rutnValue[5] = saveAnnotationFile(strAnno);
			// For an 800x600 capture this stores "800,600".
			rutnValue[6] = bitmap.getWidth() + ","
					+ bitmap.getHeight();

			// The bitmap is recycled here, so callers get only the byte copies and must not use
			// this bitmap again.
			bitmap.recycle();
		}

		return rutnValue;
	}

	/**
	 * "ABCDEFGH_1_x" with "/Scan/" gives "/Scan/ABCD/EF/GH/". For names from getImageFileName this
	 * is the year, month and day folder. The name needs at least eight characters.
	 */
	public String getFtpDirectoryPath(String strImageName,
			String strFileKindPath) {
		return strFileKindPath + strImageName.substring(0, 4) + "/"
				+ strImageName.substring(4, 6) + "/"
				+ strImageName.substring(6, 8) + "/";
	}

	/**
	 * With ftpDownFlag set, this writes the bitmap to the cache as PNG data under a .jpg name,
	 * optionally passes that file to uploadFileFtpRansomwareDll, then uploads it to the dated
	 * /Scan/ folder. It returns the file name, or null on any failure. Without the flag, it only
	 * makes and returns a new name.
	 */
	public String uploadFtpImage(String fileNameSubString, Bitmap bitmap,
			boolean ftpDownFlag) {
		FtpClientMgr ftpClient;

		if (ftpDownFlag) { // downFlag = true

			String path = "";

			ftpClient = new FtpClientMgr();
						
			if (fileNameSubString == null) fileNameSubString = "";
			if (bitmap == null) bitmap = mSPenDrawingView.getCaptureScaledBitmap();

			// Overwrites the shared mFileName, which SetFileName also uses for loading.
			mFileName = getImageFileName();

			if (AppCommonClass.isSDCardMounted()) {
				path = mContext.getExternalCacheDir() + "/";
			} 
			else {
				path = mContext.getCacheDir() + "/";
			}
			
			// save bitmap to the cache directory.
			FileOutputStream fileOutputStream = null;
			if (AppCommonClass.isSDCardMounted()) {
				try {
					fileOutputStream = new FileOutputStream(mContext
							.getExternalCacheDir() + "/" + mFileName
							+ fileNameSubString+".jpg");
					bitmap.compress(Bitmap.CompressFormat.PNG, 100,
							fileOutputStream);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Log.d("Error Message",
							"RxQuestionView : saveDrawData() : caputerBitmap Saving");
					return null;
				}
			} else {
				try {
					fileOutputStream = new FileOutputStream(mContext
							.getCacheDir() + "/" + mFileName + fileNameSubString+".jpg");
					bitmap.compress(Bitmap.CompressFormat.PNG, 100,
							fileOutputStream);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Log.d("Error Message",
							"RxQuestionView : saveDrawData() : caputerBitmap Saving");
					return null;
				}
			}
			
			// Closing must succeed before upload, so the file on disk is complete; the close
			// result decides between continuing and returning null.
			try {
				fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

			// The result of this extra copy is not checked; only the FTP put below decides
			// success.
			if (appCommonClass.useRansomwareDllSave) {
				appCommonClass.uploadFileFtpRansomwareDll(appCommonClass,
						path,
						getFtpDirectoryPath(mFileName,
								"/Scan/"), mFileName
						+ fileNameSubString+".jpg");
			} 

			if (ftpClient.connect(appCommonClass.imageServer_IP,
					Integer.valueOf(appCommonClass.imageServer_PORT))) {
				if (ftpClient.login("<ftp-user>",
						"<ftp-password>")) {
					
					// passive mode
					ftpClient.setConnectMode(1);
					ftpClient.cd(getFtpDirectoryPath(mFileName,
							"/Scan/"));
					
					if (!ftpClient.put(path,
							mFileName + fileNameSubString+".jpg", 2,
							1)) {
						Log.d("FtpUpLoad", "File UpLoad Failed!!");
						ftpClient.logout();
						ftpClient.disconnect();
						return null;
					}
					
					ftpClient.logout();
					ftpClient.disconnect();
				} 
				else {
					Log.d("FtpDownLoader", "FTP Login Failed!!");
					ftpClient.disconnect();
					return null;
				}
			}
			else {
				Log.d("FtpDownLoader", "FTP Connect Failed!!");
				return null;
			}
			return mFileName + fileNameSubString+".jpg";

		} else {
			if (fileNameSubString == null) fileNameSubString = "";
			mFileName = getImageFileName();			
			return mFileName + fileNameSubString+".jpg";
		}
	}
	
	/**
	 * Same flow as uploadFtpImage for annotation text: write fileName.spd to the cache, optionally
	 * pass it to uploadFileFtpRansomwareDll, then FTP it to the dated folder under ftpUpPath. It
	 * returns the .spd name, or null on failure.
	 */
	public String uploadFtpAnnotation(String fileName, String ftpUpPath,
			boolean ftpDownFlag, String strAnnotationData) {
		FtpClientMgr ftpClient;
		if (ftpDownFlag) { // downFlag = true
			ftpClient = new FtpClientMgr();

			String path = "";

			// save the annotation data to the cache directory.
			File annotationFile;
			FileOutputStream fileOutputStream = null;
			if (AppCommonClass.isSDCardMounted()) {
				path = mContext.getExternalCacheDir() + "/";
				annotationFile = new File(mContext.getExternalCacheDir() + "/"
						+ fileName + ".spd");
			}
			else {
				path = mContext.getCacheDir() + "/";
				annotationFile = new File(mContext.getCacheDir() + "/"
						+ fileName + ".spd");
			}	
			
			try {
				fileOutputStream = new FileOutputStream(annotationFile);
				// getBytes() with no argument encodes using the platform default charset.
				fileOutputStream.write(strAnnotationData.getBytes());
				fileOutputStream.close();
			}
			catch (IOException localIOException) {
				return null;
			}
			
			if (appCommonClass.useRansomwareDllSave) {
				appCommonClass.uploadFileFtpRansomwareDll(appCommonClass,
						path,
						getFtpDirectoryPath(fileName,
								"/Scan/"), fileName
						+ ".spd");
			}

			if (ftpClient.connect(appCommonClass.imageServer_IP,
					Integer.valueOf(appCommonClass.imageServer_PORT))) {
				if (ftpClient.login("<ftp-user>",
						"<ftp-password>")) {
					// passive mode
					ftpClient.setConnectMode(1);
					ftpClient.cd(getFtpDirectoryPath(fileName, ftpUpPath));
					if (!ftpClient.put(path, fileName + ".spd",
							2, 1)) {
						Log.d("FtpUpLoad", "File UpLoad Failed!!");
						ftpClient.logout();
						ftpClient.disconnect();
						return null;
					}
					
					ftpClient.logout();
					ftpClient.disconnect();
				} 
				else {
					Log.d("FtpDownLoader", "FTP Login Failed!!");
					ftpClient.disconnect();
					return null;
				}
			} 
			else {
				Log.d("FtpDownLoader", "FTP Connect Failed!!");
				return null;
			}
			return fileName + ".spd";

		} 
		else {
			return fileName + ".spd";
		}
	}
	
	/**
	 * Builds names such as "yyyyMMddHHmmssSSS_<chartId>_<patientName>". The leading eight digits
	 * give the date folder through getFtpDirectoryPath.
	 */
	public String getImageFileName() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String formatTime = formatter
				.format(System.currentTimeMillis());

		return formatTime + "_" + appCommonClass.recPatientChartId
				+ "_" + appCommonClass.recPatientName;
	}
	
	/**
	 * Builds a cache path by appending .spd to fileName and returns whatever the drawing view's
	 * getDrawData gives for that path.
	 */
	public byte[] saveAnnotationFile(String fileName) {
		
		String localFilePath = "";
		if (AppCommonClass.isSDCardMounted()) {		
			localFilePath = mContext.getExternalCacheDir() + "/"
					+ fileName + ".spd";
		}
		else {
			localFilePath = mContext.getCacheDir() + "/"
					+ fileName + ".spd";
		}	
		
		return mSPenDrawingView.getDrawData(localFilePath);
	}

	/**
	 * Closes the keyboard, restores the height chosen at start-up and hides the memo, undoing what
	 * the Text button opened.
	 */
	private View.OnClickListener onClickEvent_Tablet = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			InputMethodManager pen_textMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			pen_textMethodManager.hideSoftInputFromWindow(edtText_Memo.getWindowToken(), 0);

 			if(mHeight <= 1280) {
 				mMemoContainer.getLayoutParams().height = 500;
 			}else{
 				mMemoContainer.getLayoutParams().height = 800;
 			}
			edtText_Memo.setVisibility(View.GONE);
		}
	};

	/**
	 * The setLast* calls come first so that the getLast* values used on the buttons are current
	 * before saved objects are redrawn.
	 */
	private void loadSavedTablet() {
		// 마지막 실행값 가져오기
		mSPenDrawingView.setLastDrawKind();
		mSPenDrawingView.setLastDrawColor();
		mSPenDrawingView.setLastDrawWidth();

		// 마지막 실행값 설정
		mSPenDrawingView
				.setDrawKindButton(mSPenDrawingView.getLastDrawKind());
		mSPenDrawingView.setDrawColorButton(mSPenDrawingView
				.getLastDrawColor());
		mSPenDrawingView.setDrawWidthButton(mSPenDrawingView.getLastDrawWidth());
		mSPenDrawingView.drawSavedObj();
	}

	/**
	 * Expects params as [request code, URL, MultipartParams, column index]. doInBackground posts
	 * off the UI thread; onPostExecute passes the stream to setOrthoList on the UI thread. A null
	 * stream leaves the column empty.
	 */
	private class HttpThread extends AsyncTask<Object, Void, InputStream> {
		int mAtRequestCode;
		int mAtIndex;

		@Override
		protected InputStream doInBackground(Object... params) {
			if(params != null && params.length>0) {
				mAtRequestCode = (Integer) params[0];	//요청코드
				mAtIndex = (Integer) params[3];
			}

			return MultipartPost.executeMultipartPost((MultipartParams) params[2], (String)params[1]);
		}

		protected void onPostExecute(InputStream mResultIs) {
			if(mResultIs != null) {
				if (mAtRequestCode == REQUEST_CODE_DATA_ORTHODETAIL) {
					setOrthoList(mAtIndex, mResultIs);
				}
			}
		}
	}



}
