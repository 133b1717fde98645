/*
 * Builds an orthodontic detail panel that fills up to five titled lists from server queries, lets
 * the user draw on an S Pen canvas or type a memo, and packages the drawing for saving. The
 * constructor binds the views, then setOrthoList(kind, list) starts one background multipart POST
 * per top-level entry. Each HttpThread result comes back on the UI thread to setOrthoList(index,
 * stream), which parses the JSON table into the matching list and adapter. SetAnnotationFileName
 * or SetFileName starts an AnnotationThread that downloads a note file or a background image and
 * reports to annotationHandler with message codes 1, 2 and 3. GetInsertTabletData captures the
 * canvas, uploads an image, a thumbnail and a note file, and returns their names and bytes in a
 * seven-slot array.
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
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

public class SOrthoDetailC extends OrthoDetail
{
	boolean bEditable = true;
	/**
	 * Set true only by SetAnnotationFileName; AnnotationThread needs it, together with mode "S",
	 * to take the note-file branch.
	 */
	boolean bUpdateMode;
	/**
	 * Becomes true only after message 2 finishes applying loaded data; a failed note load leaves
	 * it false.
	 */
	boolean isExistDataLoaded = false;
	boolean isExistSavedData = false;
	boolean isSaveClose = false;
	boolean mBolVisibleTeeth = false;
	boolean mBolUseBackgroudLine = false;
	private Thread annotationThread;
	private final int REQUEST_CODE_DATA_ORTHODETAIL = 101;
	private String mAnnotationFileName;
	/**
	 * Mode flag checked by most methods: "S" loads note files, other values load background
	 * images, "P" skips capture and "C" picks the plain image URL.
	 */
	private String mMobileYN = "S";
	/**
	 * Written by SetFileName for loading and overwritten by uploadFtpImage with each new
	 * timestamped name.
	 */
	private String mFileName;
	/**
	 * Local path of the downloaded note file, set by getFtpSAMMFile on the worker thread and read
	 * by the handler on the UI thread.
	 */
	private String mSAMMFilePath;
	/**
	 * Decoded background image, filled by the worker thread before it posts message 2.
	 */
	private Bitmap mBackImage;
	private LinearLayout mMemoContainer;
	/**
	 * Screen height in pixels; 1280 or less selects the smaller memo container heights (450 or
	 * 200, against 750 or 300).
	 */
	private int mHeight = 0;
	private SPenDrawingView mSPenDrawingView;

	private Handler annotationHandler;
	private ProgressDialog prsDialog;

	/**
	 * mMasterKey is only used in the non-"C" web URL of getFtpPCImage; mCheckedOrthoNo is passed
	 * to checkOrthoDetailData after each list response.
	 */
	private String mMasterKey, mCheckedOrthoNo;

	Button btn_Text;
	Button btn_Tablet;

	/**
	 * The title and list views must be bound before setOrthoList, which writes the titles
	 * immediately. The requests it starts deliver results through onPostExecute on the UI thread,
	 * so none can run until this constructor returns and initalizeControl has finished.
	 */
	public SOrthoDetailC(Context context, AttributeSet attrs, String kind, String treatDoctorId, String assistId, 
			ArrayList<Ortho> orthoList, String selectedOrthoNo)
	{
		super(context, attrs, R.layout.ct_sorthodetail_c);

		txtView_TitleA = (TextView) viewOrthoView.findViewById(R.id.TextView_TitleA);
		txtView_TitleB = (TextView) viewOrthoView.findViewById(R.id.TextView_TitleB);
		txtView_TitleC = (TextView) viewOrthoView.findViewById(R.id.TextView_TitleC);
		txtView_TitleD = (TextView) viewOrthoView.findViewById(R.id.TextView_TitleD);

		lstView_OrthoDetailA = (ListView) viewOrthoView.findViewById(R.id.ListView_A);
		lstView_OrthoDetailB = (ListView) viewOrthoView.findViewById(R.id.ListView_B);
		lstView_OrthoDetailC = (ListView) viewOrthoView.findViewById(R.id.ListView_C);
		lstView_OrthoDetailD = (ListView) viewOrthoView.findViewById(R.id.ListView_D);
	
		edtText_Memo = (EditText) viewOrthoView.findViewById(R.id.EditText_Contents);

		mKind = kind;

		mTreatDoctorId = treatDoctorId;
		mAssistId = assistId;
		mCheckedOrthoNo = selectedOrthoNo;

		setOrthoList(mKind, orthoList);

		initalizeControl();

	}

	/**
	 * Wires the Text and Tablet buttons, sizes the memo container, prepares the canvas and creates
	 * the handler that applies loaded data.
	 */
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
		// With a height of 1280 the container gets 450 pixels; with 1600 it gets 750.
		if (mHeight <= 1280)
			mMemoContainer.getLayoutParams().height = 450;
		else
			mMemoContainer.getLayoutParams().height = 750;

		// SPenSDK Init
		initalizeSCanvas();
		
		// Created on the thread running the constructor, so messages posted from AnnotationThread
		// are handled there. Code 1 shows the progress dialog, 2 applies loaded data and 3
		// dismisses it and shows a failure alert.
		annotationHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if (msg.what == 1)
				{
					prsDialog = ProgressDialog.show(mContext, "정보를 불러오는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
				}
				else if (msg.what == 2)
				{
					// The note-file branch needs a non-empty path and mode "S". If loading fails,
					// code 3 is posted and the early return skips marking data as loaded.
					if (mSAMMFilePath != null && mMobileYN.equals("S")
							&& !mSAMMFilePath.equals(""))
					{
						if (mSPenDrawingView.loadNoteFile(mSAMMFilePath) == false)
						{
							annotationHandler.sendEmptyMessage(3);
							return;
						}
					}
					else if (mFileName != null && mBackImage != null)
					{
						// Background images are shown on top with drawing disabled, so image-mode
						// records are view-only.
						mSPenDrawingView.setBackgroundImage(mBackImage, SPenDrawingView.BACKGROUND_IMAGE_MODE_TOP);
						mSPenDrawingView.setEnableDrawing(false);
					}

					// Exceptions from a missing or already closed dialog are ignored so the flag
					// below is still set.
					try
					{
						prsDialog.cancel();
						prsDialog.dismiss();
						prsDialog = null;
					} catch (Exception ex)
					{
					}

					isExistDataLoaded = true;

				} else if (msg.what == 3)
				{
					try
					{
						prsDialog.cancel();
						prsDialog.dismiss();
						prsDialog = null;
					} catch (Exception ex)
					{
					}

					AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					alert.setTitle("경고");
					alert.setMessage("파일을 불러오는데 실패했습니다. 다시 시도해주세요.");
					alert.setPositiveButton("확인", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					alert.show();
				}
				super.handleMessage(msg);
			}
		};
		
		// The memo field starts hidden; only the Text button reveals it.
		edtText_Memo.setVisibility(GONE);
	}

	/**
	 * Builds the S Pen setting resource maps, then finds the drawing view and hides its teeth and
	 * insert controls.
	 */
	private void initalizeSCanvas()
	{
		HashMap<String, String> spenResource = SPenSDKUtils.getSettingLayoutLocaleResourceMap(true, true, true, true);
		SPenSDKUtils.addTalkbackAndDescriptionStringResourceMap(spenResource);
		spenResource = SPenSDKUtils.getSettingLayoutStringResourceMap(true, true, true, true);

		mSPenDrawingView = (SPenDrawingView) findViewById(R.id.SPenDrawingView);
		mSPenDrawingView.setVisibleTeethControl(false);
		mSPenDrawingView.setVisibleInsertButton(false);
	}

	/**
	 * For each top-level entry, resets the list at that position, shows its name as the column
	 * title and asks the server for its children. Entries past index 4 still send a request, but
	 * setOrthoList(index, stream) has no branch for them, so their rows are dropped.
	 */
	private void setOrthoList(String kind, ArrayList<Ortho> orthoList)
	{
		String oRequestPageURL = "";
		oRequestPageURL = appCommonClass.getRealURL("RequestPage.aspx");
		try
		{
			
			for (int i = 0; i < orthoList.size(); i++)
			{
				if (i == 0)
				{
					orthoDetailListA = new ArrayList<Ortho>();
					txtView_TitleA.setText(orthoList.get(i).getOrthoName());
				} else if (i == 1)
				{
					orthoDetailListB = new ArrayList<Ortho>();
					txtView_TitleB.setText(orthoList.get(i).getOrthoName());
				} else if (i == 2)
				{
					orthoDetailListC = new ArrayList<Ortho>();
					txtView_TitleC.setText(orthoList.get(i).getOrthoName());
				} else if (i == 3)
				{
					orthoDetailListD = new ArrayList<Ortho>();
					txtView_TitleD.setText(orthoList.get(i).getOrthoName());
				} else if (i == 4)
				{
					orthoDetailListE = new ArrayList<Ortho>();
					txtView_TitleE.setText(orthoList.get(i).getOrthoName());
				}

				// Tag Q6 requests the rows under this entry's UpperKey for the treating doctor.
				MultipartParams mParams = new MultipartParams();
				mParams.addMultipartContent("request", "TxOrthoControl");
				mParams.addMultipartContent("requesttype", "json");
				mParams.addMultipartContent("tag", "Q6");
				mParams.addMultipartContent("levelkey", orthoList.get(i).getUpperKey());
				mParams.addMultipartContent("doctorid", mTreatDoctorId);

				// On API 11 and later the thread pool executor lets the column requests run in
				// parallel. The argument order (request code, URL, params, index) must match how
				// HttpThread unpacks them.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					HttpThread oAsyncTask = new HttpThread();
					oAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_ORTHODETAIL, oRequestPageURL, mParams, i);
				} else
					new HttpThread().execute(REQUEST_CODE_DATA_ORTHODETAIL, oRequestPageURL, mParams, i);

			}
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Expects {"Result": bool, "Table": [{"Chk", "OrthoKey", "OrthoName", "UpperKey"}, ...]}. Each
	 * row is added to the list for index, and a new adapter is then attached to that column. A
	 * result with zero rows clears the column's adapter, and a false Result leaves the column
	 * unchanged.
	 */
	private void setOrthoList(int index, InputStream instream)
	{

		try
		{
			String jsonString = ConvertUtilClass.getString(instream);
			if (jsonString == "")
				return;

			JSONObject jObj = new JSONObject(jsonString);

			if (jObj.getBoolean("Result"))
			{
				JSONArray jData = jObj.getJSONArray("Table");
				int nMaxCount = jData.length();
				if (nMaxCount > 0)
				{
					for (int i = 0; i < nMaxCount; i++)
					{
						JSONObject curData = jData.getJSONObject(i);
						Ortho item = new Ortho();

						item.setChk(curData.getString("Chk"));
						item.setOrthoKey(curData.getString("OrthoKey"));
						item.setOrthoName(curData.getString("OrthoName"));
						item.setUpperKey(curData.getString("UpperKey"));

						if (index == 0)
							orthoDetailListA.add(item);
						else if (index == 1)
							orthoDetailListB.add(item);
						else if (index == 2)
							orthoDetailListC.add(item);
						else if (index == 3)
							orthoDetailListD.add(item);
						else if (index == 4)
							orthoDetailListE.add(item);
					}

					// The adapter is built only after every row is added, so each column gets one
					// adapter per response.
					if (index == 0)
					{
						orthoListRowA = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListA);
						lstView_OrthoDetailA.setAdapter(orthoListRowA);
					} else if (index == 1)
					{
						orthoListRowB = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListB);
						lstView_OrthoDetailB.setAdapter(orthoListRowB);
					} else if (index == 2)
					{
						orthoListRowC = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListC);
						lstView_OrthoDetailC.setAdapter(orthoListRowC);
					} else if (index == 3)
					{
						orthoListRowD = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListD);
						lstView_OrthoDetailD.setAdapter(orthoListRowD);
					} else if (index == 4)
					{
						orthoListRowE = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListE);
						lstView_OrthoDetailE.setAdapter(orthoListRowE);
					}

				} else
				{
					if (index == 0)
						lstView_OrthoDetailA.setAdapter(null);
					else if (index == 1)
						lstView_OrthoDetailB.setAdapter(null);
					else if (index == 2)
						lstView_OrthoDetailC.setAdapter(null);
					else if (index == 3)
						lstView_OrthoDetailD.setAdapter(null);
					else if (index == 4)
						lstView_OrthoDetailE.setAdapter(null);
				}
			}

			// Runs after every response, including empty or false ones. Responses can arrive in
			// any order, so it runs once per completed column.
			checkOrthoDetailData(mCheckedOrthoNo);

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Ignored unless the mode is "S", so SetMobileYN must be called first. Stores the name,
	 * switches on update mode and starts a new loading thread.
	 */
	public void SetAnnotationFileName(String fileName)
	{
		if (!mMobileYN.equals("S"))
			return;

		mAnnotationFileName = fileName;
		bUpdateMode = true;

		if (annotationThread != null)
		{
			annotationThread.isInterrupted();
		}

		annotationThread = new Thread(new AnnotationThread());
		annotationThread.start(); // run 스레드 시작
	}

	/**
	 * Runs off the UI thread because the FTP and HTTP downloads block. It talks to the UI only
	 * through annotationHandler.
	 */
	public class AnnotationThread implements Runnable
	{
		public AnnotationThread()
		{

		}

		@Override
		public void run()
		{
			// Code 1 is sent before the download so the progress dialog is up while it runs.
			Message msg = new Message();
			msg.what = 1;
			annotationHandler.sendMessage(msg);

			// The note file wins when a name is set in "S" update mode; otherwise a non-empty
			// mFileName loads a background image. If neither holds, the thread posts 2 straight
			// away.
			if (mAnnotationFileName != null
					&& !mAnnotationFileName.equals("") && mMobileYN.equals("S") &&  bUpdateMode == true)
			{
				if (getFtpSAMMFile(mAnnotationFileName, "/Scan/") == false)
				{
					msg = new Message();
					msg.what = 3;
					annotationHandler.sendMessage(msg);
					return;
				}
			} else if (mFileName != null && !mFileName.equals(""))
			{
				// A null image from getFtpPCImage means the download or decode failed, and code 3
				// is posted.
				mBackImage = getFtpPCImage(mFileName, "/Scan/");
				if (mBackImage == null)
				{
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
	 * Must be set before SetAnnotationFileName or SetFileName, since both check the mode on entry.
	 */
	public void SetMobileYN(String mobileYN)
	{
		mMobileYN = mobileYN;
	}

	public void SetMasterKey(String masterKey)
	{
		mMasterKey = masterKey;
	}

	/**
	 * The counterpart of SetAnnotationFileName: ignored in mode "S" and starts the image-loading
	 * thread otherwise.
	 */
	public void SetFileName(String fileName)
	{
		if (mMobileYN.equals("S"))
			return;

		this.mFileName = fileName;

		if (annotationThread != null)
		{
			annotationThread.isInterrupted();
		}

		annotationThread = new Thread(new AnnotationThread());
		annotationThread.start(); // run 스레드 시작
	}

	/**
	 * Fetches a note file into the cache and sets mSAMMFilePath. The first eight characters of the
	 * name pick the folder: "ABCDEFGH_x" maps to "/Scan/ABCD/EF/GH/" both on the server and under
	 * the cache root. Names shorter than eight characters make substring throw.
	 */
	private boolean getFtpSAMMFile(String fileName, String subDirectory)
	{
		if (fileName == null)
			return false;

		if (fileName.equals(""))
			return false;

		String workingPath = "";
		if (AppCommonClass.isSDCardMounted())
			workingPath = mContext.getExternalCacheDir().getAbsolutePath();
		else
			workingPath = mContext.getCacheDir().getAbsolutePath();
		String directory = subDirectory + fileName.substring(0, 4) + "/"
				+ fileName.substring(4, 6) + "/"
				+ fileName.substring(6, 8) + "/";
		String sdCardPath = workingPath + subDirectory + fileName.substring(0, 4) + "/"
				+ fileName.substring(4, 6) + "/"
				+ fileName.substring(6, 8) + "/";

		// A name without a dot is taken to be a note file and gets ".spd".
		if (fileName.contains(".") == false)
			fileName += ".spd";

		// The useFTPImageDownload flag chooses between FTP and the web server's ImageData path.
		if (appCommonClass.useFTPImageDownload) // FTP 사용
		{
			FtpClientMgr ftpClient = new FtpClientMgr();

			String sdFileFullPath = sdCardPath + fileName;
			File localFile = new File(sdFileFullPath);

			if (ftpClient.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT)))
			{
				if (ftpClient.login("FTP_USER", "FTP_PASSWORD"))
				{
					ftpClient.setConnectMode(1);

					ftpClient.cd(directory);
					FTPFile[] ftpFiles = ftpClient.list();
					if (ftpFiles == null)
					{
						ftpClient.logout();
						ftpClient.disconnect();
						return false;
					}

					int length = ftpFiles.length;
					for (int i = 0; i < length; i++)
					{
						if (ftpFiles[i].getName().equals(fileName))
						{
							// A missing local file has length 0, so the file is downloaded unless
							// a same-sized cached copy already exists.
							if (ftpFiles[i].getSize() != localFile.length())
							{
								boolean bret = ftpClient.get(sdCardPath, fileName, FtpClientMgr.BINARY_FILE_TYPE);
								if (bret == false)
								// Download 실패
								{
									Log.d("FtpDownLoader", "File DownLoad Failed!!");
								}
								else
								{
									Log.d("FtpDownLoader", "File DownLoad Success!!");
								}
							} else
							{
								Log.d("FtpDownLoader", "File is DownLoaded!!");
							}

						}
					}

					// Server ".ams" files are renamed to ".spd" locally, so the stored path always
					// ends in ".spd".
					if (fileName.contains(".ams") == true)
					{
						File ams = new File(sdCardPath, fileName);
						fileName = fileName.replace(".ams", ".spd");
						File spd = new File(sdCardPath, fileName);

						ams.renameTo(spd);
					}

					// Once the listing succeeds, the path is set and true is returned whether or
					// not a matching file was downloaded; loadNoteFile in the handler then decides
					// success.
					mSAMMFilePath = sdCardPath + fileName;

					ftpClient.logout();
					ftpClient.disconnect();
					return true;
				}
				else
				{
					Log.d("FtpDownLoader", "FTP Login Failed!!"); // FTP 로그인 실패
					ftpClient.disconnect(); // 연결된 FTP 추출

					return false;
				}
			}
			else
			{
				Log.d("FtpDownLoader", "FTP Connect Failed!!"); // FTP 접속 실패

				return false;
			}
		} else
		// Web 사용
		{
			String url = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
			url += directory;
			// url에 공백 문자가 있을 경우 모두 '%20'으로 대체
			if (fileName.contains(" "))
				fileName = fileName.replace(" ", "%20");

			url += fileName;

			AndroidHttpClient client = null;

			client = AndroidHttpClient.newInstance("Android");
			HttpGet getRequest = new HttpGet(url);

			try
			{
				HttpResponse response = client.execute(getRequest);
				final int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK)
				{
					Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url);
					return false;
				}

				final HttpEntity entity = response.getEntity();
				if (entity != null)
				{
					InputStream is = null;
					try
					{
						is = entity.getContent();

						// 폴더가 없는 경우 추가
						String[] createDir = sdCardPath.split("/");
						String tempDir = "/";
						for (String str : createDir)
						{
							tempDir += str + "/";
							File file = new File(tempDir);
							if (!file.isDirectory())
								file.mkdir();
						}

						// The local copy is saved under ".spd" even when the server name ends in
						// ".ams".
						fileName = fileName.replace(".ams", ".spd"); // SPD 파일일 경우 .ams 확장자
						File sdfile = new File(sdCardPath, fileName);
						FileOutputStream fos = new FileOutputStream(sdfile);
						try
						{
							int read = 0;
							byte[] bufferBytes = new byte[1024];

							while ((read = is.read(bufferBytes)) > 0)
								fos.write(bufferBytes, 0, read);

							// The path is published only after the whole body has been copied.
							mSAMMFilePath = sdCardPath + fileName;
						} finally
						{
							fos.close();
						}
						is.close();
					} catch (Throwable t)
					{
						// errors while copying the content are reported as a failure
						return false;
					} finally
					{
						if (is != null)
							is.close();

						entity.consumeContent();
					}
				}
				else
					return false;
			} catch (IOException e)
			{
				getRequest.abort();
				Log.w("download", "I/O error while retrieving bitmap from " + url, e);
				return false;
			} catch (IllegalStateException e)
			{
				getRequest.abort();
				Log.w("download", "Incorrect URL: " + url);
				return false;
			} catch (Exception e)
			{
				getRequest.abort();
				Log.w("download", "Error while retrieving bitmap from " + url, e);
				return false;
			} finally
			{
				// The HTTP client is closed on every exit path, including the early returns.
				if (client instanceof AndroidHttpClient)
					client.close();
			}

			return true;
		}
	}

	/**
	 * Returns the decoded background image, or null on any failure. It uses the same dated folder
	 * rules as getFtpSAMMFile, with ".jpg" as the default extension.
	 */
	private Bitmap getFtpPCImage(String fileName, String subDirectory)
	{
		if (fileName == null)
			return null;

		if (fileName.equals(""))
			return null;

		String workingPath = "";
		if (AppCommonClass.isSDCardMounted())
			workingPath = mContext.getExternalCacheDir().getAbsolutePath();
		else
			workingPath = mContext.getCacheDir().getAbsolutePath();
		String directory = subDirectory + fileName.substring(0, 4) + "/"
				+ fileName.substring(4, 6) + "/"
				+ fileName.substring(6, 8) + "/";
		String sdCardPath = workingPath + subDirectory + fileName.substring(0, 4) + "/"
				+ fileName.substring(4, 6) + "/"
				+ fileName.substring(6, 8) + "/";

		if (fileName.contains(".") == false)
			fileName += ".jpg";

		if (appCommonClass.useFTPImageDownload) // FTP 사용
		{
			FtpClientMgr ftpClient = new FtpClientMgr();

			String sdFileFullPath = sdCardPath + fileName;
			File localFile = new File(sdFileFullPath);

			Bitmap retImage = null;
			if (ftpClient.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT)))
			{
				if (ftpClient.login("FTP_USER", "FTP_PASSWORD"))
				{
					ftpClient.setConnectMode(1);

					ftpClient.cd(directory);
					FTPFile[] ftpFiles = ftpClient.list();
					if (ftpFiles == null)
					{
						ftpClient.logout();
						ftpClient.disconnect();
						return null;
					}

					int length = ftpFiles.length;
					for (int i = 0; i < length; i++)
					{
						if (ftpFiles[i].getName().equals(fileName))
						{
							if (ftpFiles[i].getSize() != localFile.length())
							{
								boolean bret = ftpClient.get(sdCardPath, fileName, FtpClientMgr.BINARY_FILE_TYPE);
								if (bret == false)
								// Download 실패
								{
									Log.d("FtpDownLoader", "File DownLoad Failed!!");
								}
								else
								{
									Log.d("FtpDownLoader", "File DownLoad Success!!");
								}
							} else
							{
								Log.d("FtpDownLoader", "File is DownLoaded!!");
							}

						}
					}
					// Decoding at inSampleSize 2 halves each side, so a 4000x3000 scan becomes
					// 2000x1500. After an OutOfMemoryError it retries at 4, giving 1000x750.
					// decodeFile returns null when the file is absent or unreadable.
					BitmapFactory.Options options = new BitmapFactory.Options();
					boolean error = false;
					try
					{
						options.inSampleSize = 2;
						retImage = BitmapFactory.decodeFile(sdFileFullPath, options);
						Log.d("FtpDownLoader", "Return Bitmap OK !!");
					} catch (java.lang.OutOfMemoryError e)
					{
						error = true;
						Log.d("FtpDownLoader", "Out of Memory !!");
					}
					if (error)
					{
						try
						{
							options.inSampleSize = 4;
							retImage = BitmapFactory.decodeFile(sdFileFullPath, options);
							Log.d("FtpDownLoader", "Return Bitmap OK !!");
						} catch (java.lang.OutOfMemoryError e)
						{
							ftpClient.logout();
							ftpClient.disconnect();
							return null;
						}
					}
					ftpClient.logout();
					ftpClient.disconnect();
					return retImage;
				} else
				{
					Log.d("FtpDownLoader", "FTP Login Failed!!"); // FTP 로그인 실패
					ftpClient.disconnect(); // 연결된 FTP 추출
					return null;
				}
			}
			else
			{
				Log.d("FtpDownLoader", "FTP Connect Failed!!"); // FTP 접속 실패
				return null;
			}
		} else
		// Web 사용
		{
			// Mode "C" reads the file from ImageData. Other modes ask RequestPage with tag Q2 for
			// the record identified by the master key, mode and kind.
			String Url = "";
			if (mMobileYN.equals("C"))
			{
				Url = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
				Url += directory;
				Url += fileName;
			}
			else
			{
				Url = appCommonClass.getRealURL("RequestPage.aspx") 
						+ "?request=TxChartView&requesttype=binary&tag=Q2" + "&masterkey="
						+ mMasterKey + "&mobileyn=" + mMobileYN + "&kind="
						+ mKind;
			}

			try
			{
				// get() blocks until Glide finishes, so this may only run off the UI thread, as it
				// does from AnnotationThread. An execution or interrupt failure yields null.
				return Glide.with(mContext).load(Url).asBitmap().into(-1, -1).get();
			} catch (ExecutionException e)
			{
				return null;
			} 
			catch (InterruptedException e)
			{
				return null;
			}
		}
	}
	
	/**
	 * Closes any open pen or eraser setting panel on the canvas.
	 */
	public void setOrthoSpenCloseSettingView()
	{
		mSPenDrawingView.closeSettingView();
	}
	

	/**
	 * Returns null if any upload fails. In mode "P", or when there is no capture, it returns an
	 * array of seven nulls. Otherwise the slots hold, in order: image name, thumbnail name, note
	 * file name, two capture byte arrays with different first flags, note file bytes, and
	 * "width,height" such as "1200,800".
	 */
	public Object[] GetInsertTabletData()
	{
		Bitmap caputerBitmap = null;
		Object[] rtnObjects = new Object[7];
		if (mMobileYN.equals("P") == false)
		{
			caputerBitmap = mSPenDrawingView.getSaveCaptureBitmap(false, false, true);
		}
		
		//스크린 캡쳐 데이터를 저장한다.
		String screenCaputreFileName = "";
		String screenCaputreThumbnailFileName = "";
		String annotationFileName = "";
		byte[] screenCaputreByteBitmap = null;
		byte[] ReadOnly_screenCaptureByteBitmap = null;
		byte[] spdFileByte = null;		
		

		if (caputerBitmap != null) // SAMM Data Capture
		{
			// The empty suffix with a null bitmap makes uploadFtpImage take its own full capture.
			// The thumbnail call reuses the capture taken here.
			screenCaputreFileName = this.uploadFtpImage("", null, appCommonClass.useFTPImageDownload);
			if (screenCaputreFileName == null)
				return null;

			screenCaputreThumbnailFileName = this.uploadFtpImage("_Thumbnail", caputerBitmap, appCommonClass.useFTPImageDownload);
			if (screenCaputreThumbnailFileName == null)
				return null;

			// Each call to getImageFileName takes a fresh timestamp, so the three uploaded names
			// need not share the same prefix.
			annotationFileName = this.uploadFtpAnnotation(getImageFileName() + "_Annotation", "/Scan/", appCommonClass.useFTPImageDownload);
			if (annotationFileName == null)
				return null;

			screenCaputreByteBitmap = mSPenDrawingView.getSaveCaptureByteArray(true, false, false);
			ReadOnly_screenCaptureByteBitmap = mSPenDrawingView.getSaveCaptureByteArray(false, false, false);
			spdFileByte = this.saveAnnotationFile(annotationFileName);
			String screenCaptureBitmapWH = caputerBitmap.getWidth() + "," + caputerBitmap.getHeight();
			
			rtnObjects[0] = screenCaputreFileName;
			rtnObjects[1] = screenCaputreThumbnailFileName;
			rtnObjects[2] = annotationFileName;
			rtnObjects[3] = screenCaputreByteBitmap;
			rtnObjects[4] = ReadOnly_screenCaptureByteBitmap;
			rtnObjects[5] = spdFileByte;
			rtnObjects[6] = screenCaptureBitmapWH; 
			
			return rtnObjects;
		}
		else
			return rtnObjects;
	}	
	
	/**
	 * With FTP, names the file mFileName plus the suffix plus ".jpg", writes the bitmap to the
	 * cache root and uploads it into the dated /Scan folder. It returns the stored name, or null
	 * on a write or FTP failure. Without FTP it writes nothing and only returns the new name.
	 */
	public String uploadFtpImage(String name, Bitmap image, boolean useFtp)
	{
		if (useFtp)
		{
			FtpClientMgr ftpClient = new FtpClientMgr();
			OutputStream outputStream = null;
			if (name == null)
				name = "";
			// A null bitmap means the full canvas capture is used.
			if (image == null)
				image = mSPenDrawingView.getSaveCaptureBitmap(false, false, false);
			
			mFileName = this.getImageFileName();
			String fileFullPathInDevice = "";
			String directoryPathInDevice = "";

			if (AppCommonClass.isSDCardMounted())
			{
				File sdcard = mContext.getExternalCacheDir();
				directoryPathInDevice = sdcard + "/";

				fileFullPathInDevice = mContext.getExternalCacheDir() + "/" + mFileName + name + ".jpg";
			}
			else
			{
				File cacheDir = mContext.getCacheDir();
				directoryPathInDevice = cacheDir + "/";

				fileFullPathInDevice = mContext.getCacheDir() + "/" + mFileName + name + ".jpg";
			}

			try
			{
				outputStream = new FileOutputStream(fileFullPathInDevice);
				// The bitmap is compressed into the cache file and then recycled.
				image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				image.recycle();
				outputStream.close();
			} catch (IOException e1)
			{
				e1.printStackTrace();
				Log.d("Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving");
				return null;
			}

			// When useRansomwareDllSave is set, the same local file is also passed to
			// uploadFileFtpRansomwareDll with the dated server directory.
			if (appCommonClass.useRansomwareDllSave)
				appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, directoryPathInDevice, getFtpDirectoryPath(mFileName, "/Scan/"),
						mFileName + name + ".jpg");

			if (ftpClient.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT)))
			{
				if (ftpClient.login("FTP_USER", "FTP_PASSWORD"))
				{
					ftpClient.setConnectMode(1);

					// The server folder comes from the first eight characters of the timestamped
					// name: year, month and day.
					ftpClient.cd(getFtpDirectoryPath(mFileName, "/Scan/"));
					if (!ftpClient.put(directoryPathInDevice, mFileName + name + ".jpg", FtpClientMgr.BINARY_FILE_TYPE, 1))
					{
						Log.d("FtpUpLoad", "File UpLoad Failed!!");
						ftpClient.logout();
						ftpClient.disconnect();
						return null;
					}
					else
					{
						ftpClient.logout();
						ftpClient.disconnect();
						return mFileName + name + ".jpg";
					}
				} else
				{
					Log.d("FtpDownLoader", "FTP Login Failed!!"); // FTP 로그인 실패
					ftpClient.disconnect();

					return null;
				}
			}
			else
			{
				Log.d("FtpDownLoader", "FTP Connect Failed!!"); // FTP 접속 실패
				return null;
			}
		} else
		{
			if (name == null)
				name = "";
			mFileName = this.getImageFileName();

			return mFileName + name + ".jpg";
		}
	}

	/**
	 * Writes the canvas note to the cache root as the given name plus ".spd" and returns the bytes
	 * that getNoteFile produces.
	 */
	public byte[] saveAnnotationFile(String annotationFileName)
	{
		String fileFullPathInDevice = "";
		if (AppCommonClass.isSDCardMounted())
		{
			fileFullPathInDevice = mContext.getExternalCacheDir() + "/" + annotationFileName + ".spd";
		}
		else
		{
			fileFullPathInDevice = mContext.getCacheDir() + "/" + annotationFileName + ".spd";
		}
		
		return mSPenDrawingView.getNoteFile(fileFullPathInDevice);
	}

	/**
	 * Writes the canvas note to the cache root, then uploads it into the folder built from
	 * directory and the name's date prefix. The optional extra upload always targets "/Scan/".
	 * Without FTP it returns the name without writing anything.
	 */
	public String uploadFtpAnnotation(String name, String directory, boolean useFtp)
	{
		if (useFtp)
		{
			FtpClientMgr ftpClient = new FtpClientMgr();
			String directoryPathInDevice = "";
			String fileFullPathInDevice = "";
			if (AppCommonClass.isSDCardMounted())
			{
				File sdcard = mContext.getExternalCacheDir();
				directoryPathInDevice = sdcard + "/";

				fileFullPathInDevice = mContext.getExternalCacheDir() + "/" + name + ".spd";
			}
			else
			{
				File cacheDir = mContext.getCacheDir();
				directoryPathInDevice = cacheDir + "/";

				fileFullPathInDevice = mContext.getCacheDir() + "/" + name + ".spd";
			}

			mSPenDrawingView.getNoteFile(fileFullPathInDevice);

			if (appCommonClass.useRansomwareDllSave)
				appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, directoryPathInDevice, getFtpDirectoryPath(name, "/Scan/"), name + ".spd");

			if (ftpClient.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT)))
			{
				if (ftpClient.login("FTP_USER", "FTP_PASSWORD"))
				{
					ftpClient.setConnectMode(1);

					ftpClient.cd(getFtpDirectoryPath(name, directory));
					if (!ftpClient.put(directoryPathInDevice, name + ".spd", FtpClientMgr.BINARY_FILE_TYPE, 1))
					{
						Log.d("FtpUpLoad", "File UpLoad Failed!!");
						ftpClient.logout();
						ftpClient.disconnect();
						return null;
					}
					else
					{
						ftpClient.logout();
						ftpClient.disconnect();
						return name + ".spd";
					}
				} else
				{
					Log.d("FtpDownLoader", "FTP Login Failed!!"); // FTP 로그인 실패
					ftpClient.disconnect();

					return null;
				}
			}
			else
			{
				Log.d("FtpDownLoader", "FTP Connect Failed!!"); // FTP 접속 실패
				return null;
			}
		} else
		{
			return (name + ".spd");
		}
	}

	/**
	 * Produces "yyyyMMddHHmmssSSS_chartId_patientName". Its first eight characters are the date
	 * that getFtpDirectoryPath splits into /Scan/yyyy/MM/dd/.
	 */
	public String getImageFileName()
	{
		String imageName = "";
		// 현재 시간을 msec으로 구한다.
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		// 날짜 양식을 만든다.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmssSSS");

		imageName = sdfNow.format(date);
		return imageName + "_" + appCommonClass.recPatientChartId + "_" + appCommonClass.recPatientName;
	}

	/**
	 * Requires at least eight characters; "ABCDEFGH..." with "/Scan/" gives "/Scan/ABCD/EF/GH/".
	 */
	public String getFtpDirectoryPath(String fileName, String subDirectory)
	{
		return subDirectory + fileName.substring(0, 4) + "/"
				+ fileName.substring(4, 6) + "/"
				+ fileName.substring(6, 8) + "/";
	}
	
	/**
	 * The first press shows the memo, shrinks the container to 200 or 300 pixels to leave room for
	 * the keyboard, and opens it. Later presses, while the memo is visible, only hide the
	 * keyboard.
	 */
	private OnClickListener onClickEvent_Text = new OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			
			
			if (edtText_Memo.getVisibility() == View.GONE)
			{
				edtText_Memo.setVisibility(View.VISIBLE);
				edtText_Memo.requestFocus();
				if (mHeight <= 1280)
					mMemoContainer.getLayoutParams().height = 200;
				else
					mMemoContainer.getLayoutParams().height = 300;
				
				imm.showSoftInput(edtText_Memo, InputMethodManager.SHOW_IMPLICIT);
				
			}
			else
			{
				imm.hideSoftInputFromWindow(edtText_Memo.getWindowToken(), 0);
			}
			

		}
	};

	/**
	 * Switches back to drawing: hides the keyboard and the memo and restores the 450 or 750 pixel
	 * height.
	 */
	private OnClickListener onClickEvent_Tablet = new OnClickListener() {

		@Override
		public void onClick(View v)
		{
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtText_Memo.getWindowToken(), 0);
			if (mHeight <= 1280)
				mMemoContainer.getLayoutParams().height = 450;
			else
				mMemoContainer.getLayoutParams().height = 750;
			
			edtText_Memo.setVisibility(View.GONE);
		}
	};

	
	
	/**
	 * Arguments are (request code, URL, params, column index). The code and index are kept in
	 * fields so onPostExecute can route the stream on the UI thread.
	 */
	private class HttpThread extends AsyncTask<Object, Void, InputStream>
	{
		int mAtRequestCode;
		int mAtIndex;

		@Override
		protected InputStream doInBackground(Object... arg0)
		{
			if (arg0 != null && arg0.length > 0)
			{
				mAtRequestCode = (Integer) arg0[0]; // requestCode
				mAtIndex = (Integer) arg0[3];
			}

			return MultipartPost.executeMultipartPost((MultipartParams) arg0[2], (String) arg0[1]);
		}

		@Override
		protected void onPostExecute(InputStream instream)
		{
			// A null stream from a failed POST leaves that column as it was.
			if (instream == null)
				return;
			switch (mAtRequestCode)
			{

			case REQUEST_CODE_DATA_ORTHODETAIL:
				setOrthoList(mAtIndex, instream);
				break;
			}
		}

	}

}
