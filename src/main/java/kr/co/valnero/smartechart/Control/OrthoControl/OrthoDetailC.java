/*
 * Shows a detail screen with up to five lists of ortho items and a pen drawing canvas with an
 * optional text memo. Each list is filled by its own asynchronous HTTP request, tagged with the
 * list's index. A worker thread loads either a background image by file name or, in "C" mode, an
 * original image plus saved annotation data. It reports to a handler with code 1 (loading), 2
 * (done) or 3 (failed). GetInsertTabletData captures the canvas, uploads image, thumbnail and
 * annotation over FTP when that is enabled, and returns their names and bytes. SetMobileYN, and
 * SetSpenModify where used, must be called before SetFileName or SetAnnotationFileName, because
 * those setters and the worker read the mode and original file name.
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
 * The views, lists, adapters, appCommonClass, mContext, mKind and the doctor and assistant ids
 * used here are not declared in this class, so they come from OrthoDetail.
 */
public class OrthoDetailC extends OrthoDetail
{
	/**
	 * Passed as the first HttpThread parameter; onPostExecute only hands a response to
	 * setOrthoList when the code matches this value.
	 */
	private final int REQUEST_CODE_DATA_ORTHODETAIL = 101;
	boolean bUpdateMode;
	boolean isExistDataLoaded = false;
	boolean isExistSavedData = false;
	boolean isSaveClose = false;
	boolean mBolVisibleTeeth = false;
	boolean mBolUseBackgroudLine = false;
	private String mFileName;
    String mSpenOriginalFileName = "";
    String mOriginalFileName = "";
	private Bitmap m_bitmapBackground;
	private PenDrawingView mSPenDrawingView;
	/**
	 * Mode flag that selects the load path. With the default "C", only SetAnnotationFileName
	 * starts loading and saved drawing settings are restored; any other value makes only
	 * SetFileName start loading.
	 */
	private String mMobileYN = "C";

    /**
     * Kept as strings; GetInsertTabletData parses mOriHeight with Integer.valueOf, so a
     * non-numeric value there throws NumberFormatException.
     */
    private String mOriWidth = "0", mOriHeight = "0";
	private String mCheckedOrthoNo;

	private ProgressDialog prsDialog;
	private Thread annotationThread;

    /**
     * Display height in pixels. Every sizing branch compares it with 1280 to choose a 500 or 800
     * pixel canvas and memo area.
     */
    private int mHeight = 0; //기기 높이

	private String mAnnotationFileName;
	private Handler annotationHandler;
	/**
	 * Filled by getFtpSAMMFile on the worker thread and read right after by AnnotationThread. The
	 * result comes back through this field, not through the method's return value.
	 */
	private String strInkData;
	private String mSAMMFilePath;

	/**
	 * Set on the worker thread by getFtpPCImage and applied to the canvas in the handler's code-2
	 * branch.
	 */
	private Bitmap mBackImage;
	private String mMasterKey;
	Button btn_Text;
	Button btn_Tablet;

	boolean bEditable = true;

	private LinearLayout mMemoContainer;

	/**
	 * Binds the title, list and memo views first, because setOrthoList writes the titles
	 * immediately while it starts one request per category.
	 */
	public OrthoDetailC(Context context, AttributeSet attrs, String kind, String treatDoctorId, String assistId, ArrayList<Ortho> kindDataInfo, String checkedOrthoNo)
	{
		super(context, attrs, R.layout.ct_orthodetail_c);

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
		mCheckedOrthoNo = checkedOrthoNo;
	    
	    setOrthoList(mKind, kindDataInfo);
	    initalizeControl();
	}
	
	/**
	 * Wires the two mode buttons, reads the display height, then sets up the canvas.
	 * initalizeSCanvas must run after mHeight is read, because it picks the canvas height from it.
	 * It also builds the handler that the worker thread reports to.
	 */
	private void initalizeControl()
	{
		btn_Text = (Button) findViewById(R.id.Button_Text);
		btn_Tablet = (Button) findViewById(R.id.Button_Tablet);

		btn_Text.setTextColor(Color.WHITE);
		btn_Tablet.setTextColor(Color.WHITE);

		btn_Text.setOnClickListener(onClickEvent_Text);
		btn_Tablet.setOnClickListener(onClickEvent_Tablet);

		mMemoContainer = (LinearLayout) this.findViewById(R.id.LinearLayout_MemoParent);
		WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        mHeight = display.getHeight();

        initalizeSCanvas();
		mSPenDrawingView.setDeviceMaxWidth((int)appCommonClass.kWidthPixels);

        // Example: a display 1280 pixels tall gets a 500 pixel memo area; one 1920 pixels tall
        // gets 800.
        if(mHeight <= 1280)
            mMemoContainer.getLayoutParams().height = 500;
        else
            mMemoContainer.getLayoutParams().height = 800;

		// The handler is created on the thread running this method, normally the UI thread, so the
		// dialogs and canvas updates here run there even though AnnotationThread sends the
		// messages.
		annotationHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					prsDialog = ProgressDialog.show(mContext,
							"정보를 불러오는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
				}
                else if (msg.what == 2) {
                    // Code 2 means loading succeeded. The background is applied only when one was
                    // loaded; in "C" mode the last pen settings and saved objects are restored
                    // afterwards. The progress dialog is then closed, and failures while closing
                    // are ignored.
                    if(mBackImage != null)
                        mSPenDrawingView.setTabletCanvasBitmap(mBackImage);

                    if (mMobileYN.equals("C")) {
                        loadSavedTablet();
                        mSPenDrawingView.setTouchable(true);
                    } else {
                        mSPenDrawingView.setTouchable(true);
                    }

                    try{
                        prsDialog.cancel();
                        prsDialog.dismiss();
                        prsDialog = null;
                    }
                    catch (Exception e){}

                    // Marks that the load finished.
                    isExistDataLoaded = true;
				}
                else if (msg.what == 3) {
                    // Code 3 means loading failed: the progress dialog is closed and a warning
                    // dialog with a single confirm button is shown.
                    try{
                        prsDialog.cancel();
                        prsDialog.dismiss();
                        prsDialog = null;
                    }
                    catch (Exception e){}

                    AlertDialog.Builder alter = new AlertDialog.Builder(mContext);
                    alter.setTitle("경고");
                    alter.setMessage("파일을 불러오는데 실패했습니다. 다시 시도해주세요.");
                    alter.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alter.show();
                }
				super.handleMessage(msg);
			}
		};

		// The memo starts hidden, so the canvas is shown first.
		edtText_Memo.setVisibility(View.GONE);
	}

	/**
	 * The first press shows the memo, focuses it, shrinks the container to 260 pixels and opens
	 * the keyboard. A press while the memo is already visible only hides the keyboard and leaves
	 * the memo shown.
	 */
	private View.OnClickListener onClickEvent_Text = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (edtText_Memo.getVisibility() == View.GONE)
			{
				edtText_Memo.setVisibility(View.VISIBLE);
                edtText_Memo.requestFocus();
                mMemoContainer.getLayoutParams().height = 260;
                imm.showSoftInput(edtText_Memo, InputMethodManager.SHOW_IMPLICIT);
			}
			else
			{
                imm.hideSoftInputFromWindow(edtText_Memo.getWindowToken(), 0);
			}
		}
	};

	/**
	 * Returns to drawing: hides the keyboard, restores the 500 or 800 pixel container height and
	 * hides the memo.
	 */
	private View.OnClickListener onClickEvent_Tablet = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtText_Memo.getWindowToken(), 0);

            if(mHeight <= 1280)
                mMemoContainer.getLayoutParams().height = 500;
            else
                mMemoContainer.getLayoutParams().height = 800;

            edtText_Memo.setVisibility(View.GONE);
		}
	};

	/**
	 * The canvas height cap follows the same 1280 pixel rule as the memo container. The view is
	 * put into tablet mode with the teeth control hidden (mBolVisibleTeeth starts false) and no
	 * background bitmap.
	 */
	private void initalizeSCanvas()
	{
		mSPenDrawingView = (PenDrawingView) findViewById(R.id.PenDrawingView);

        if(mHeight <= 1280)
            mSPenDrawingView.setDeviceMaxHeight(500);
        else
            mSPenDrawingView.setDeviceMaxHeight(800);

        mSPenDrawingView.setTabletMode(true);

        mSPenDrawingView.setVisibleTeethControl(mBolVisibleTeeth);
		m_bitmapBackground = null;
		mSPenDrawingView.setCanvasBitmap(m_bitmapBackground);
	}

	/**
	 * Has no effect unless the mode is "C". It stores the annotation name, turns on update mode so
	 * AnnotationThread takes the annotation branch, and starts a new loading thread.
	 */
	public void SetAnnotationFileName(String fileName)
	{
		if (!mMobileYN.equals("C"))	{
			return;
		}
		mAnnotationFileName = fileName;
        bUpdateMode = true;
		if (annotationThread != null) {
			annotationThread.isInterrupted();
		}

		annotationThread = new Thread(new AnnotationThread());
		annotationThread.start();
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
	 * Records the original image name and size. A non-empty name makes AnnotationThread load that
	 * image as the background, and makes GetInsertTabletData capture only the top mOriHeight
	 * pixels.
	 */
	public void SetSpenModify(String originalFileName, String originalWidth,
			String originalHeight) {
		mSpenOriginalFileName = originalFileName;
		mOriWidth = originalWidth;
		mOriHeight = originalHeight;
	}

	/**
	 * Has no effect in "C" mode. Otherwise it stores the background image name and starts a new
	 * loading thread, which takes the plain-image branch because bUpdateMode stays false.
	 */
	public void SetFileName(String fileName)
	{
		if (mMobileYN.equals("C")) {
			return;
		}

		mFileName = fileName;

		if (annotationThread != null) {
			annotationThread.isInterrupted();
		}

		annotationThread = new Thread(new AnnotationThread());
		annotationThread.start();
	}

	/**
	 * Only indexes 0 to 4 get a fresh list and a title; entries past index 4 still send a request.
	 * Each request carries its index as the fourth parameter, so the matching response fills the
	 * right list. Example: three categories give requests tagged 0, 1 and 2.
	 */
	private void setOrthoList(String strKind, ArrayList<Ortho> orthoList)
	{
		String url = appCommonClass.getRealURL("RequestPage.aspx");

		try
		{
			for (int idx = 0; idx < orthoList.size(); idx++)
			{
				if(idx == 0)
				{
                    orthoDetailListA = new ArrayList<>();
					txtView_TitleA.setText(orthoList.get(idx).getOrthoName());
				}
				else if(idx ==1)
				{
                    orthoDetailListB = new ArrayList<>();
					txtView_TitleB.setText(orthoList.get(idx).getOrthoName());
				}
				else if(idx ==2)
				{
                    orthoDetailListC = new ArrayList<>();
					txtView_TitleC.setText(orthoList.get(idx).getOrthoName());
				}
				else if(idx ==3)
				{
                    orthoDetailListD = new ArrayList<>();
					txtView_TitleD.setText(orthoList.get(idx).getOrthoName());
				}
				else if(idx ==4)
				{
                    orthoDetailListE = new ArrayList<>();
					txtView_TitleE.setText(orthoList.get(idx).getOrthoName());
				}

				MultipartParams params = new MultipartParams();
				params.addMultipartContent("request", "TxOrthoControl");
				params.addMultipartContent("requesttype", "json");
				params.addMultipartContent("tag", "Q6");
				// Each category's UpperKey is sent as levelkey, so the server returns that
				// category's child items.
				params.addMultipartContent("levelkey",orthoList.get(idx).getUpperKey());
				params.addMultipartContent("doctorid", mTreatDoctorId);

                // THREAD_POOL_EXECUTOR lets the requests run in parallel, so responses may arrive
                // in any order; routing by index keeps each one in its own list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {		//if api ver is higher HONEYCOMB , using multiple thread
                    new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_ORTHODETAIL, url, params, idx);
                } else {
                    new HttpThread().execute(REQUEST_CODE_DATA_ORTHODETAIL, url, params, idx);
                }
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Runs on the UI thread from onPostExecute. It parses {Result, Table[...]} and appends one
	 * Ortho per row to the list chosen by atIndex, then sets a new adapter on the matching
	 * ListView. It relies on the list created for that index in the other setOrthoList.
	 */
	private void setOrthoList(int atIndex, InputStream is)
	{
		try
		{
	          String jsonString = ConvertUtilClass.getString(is);

			if(jsonString == "")
			{
				return;
			}

			JSONObject jsonObject = new JSONObject(jsonString);
			boolean result = jsonObject.getBoolean("Result");
			JSONArray jsonTable = null;
			int info_count = 0;

			if (result)
			{
				jsonTable = jsonObject.getJSONArray("Table");
				info_count = jsonTable.length();

				// An empty table clears the matching list by setting a null adapter instead of
				// leaving an old one.
				if (info_count > 0)
				{
					for (int idx = 0; idx < info_count; idx++)
					{
						JSONObject orthoData = jsonTable.getJSONObject(idx);
						Ortho info = new Ortho();

						info.setChk(orthoData.getString("Chk"));
						info.setOrthoKey(orthoData.getString("OrthoKey"));
						info.setOrthoName(orthoData.getString("OrthoName"));
						info.setUpperKey(orthoData.getString("UpperKey"));

				        if(atIndex == 0)
				        {
                            orthoDetailListA.add(info);
                        }
				        else if(atIndex == 1)
				        {
                            orthoDetailListB.add(info);
				        }
				        else if(atIndex == 2)
				        {
                            orthoDetailListC.add(info);
				        }
				        else if(atIndex == 3)
				        {
                            orthoDetailListD.add(info);
				        }
				        else if(atIndex == 4)
				        {
                            orthoDetailListE.add(info);
				        }
					}

                    if(atIndex == 0)
                    {
                        orthoListRowA = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListA);
                        lstView_OrthoDetailA.setAdapter(orthoListRowA);
                    }
                    else if(atIndex == 1)
                    {
                        orthoListRowB = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListB);
                        lstView_OrthoDetailB.setAdapter(orthoListRowB);
                    }
                    else if(atIndex == 2)
                    {
                        orthoListRowC = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListC);
                        lstView_OrthoDetailC.setAdapter(orthoListRowC);
                    }
                    else if(atIndex == 3)
                    {
                        orthoListRowD = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListD);
                        lstView_OrthoDetailD.setAdapter(orthoListRowD);
                    }
                    else if(atIndex == 4)
                    {
                        orthoListRowE = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListE);
                        lstView_OrthoDetailE.setAdapter(orthoListRowE);
                    }
				}
                else
                {
                    if (atIndex == 0) {
                        lstView_OrthoDetailA.setAdapter(null);
                    } else if (atIndex == 1) {
                        lstView_OrthoDetailB.setAdapter(null);
                    } else if (atIndex == 2) {
                        lstView_OrthoDetailC.setAdapter(null);
                    } else if (atIndex == 3) {
                        lstView_OrthoDetailD.setAdapter(null);
                    } else if (atIndex == 4) {
                        lstView_OrthoDetailE.setAdapter(null);
                    }
                }
			}

            // Runs after every parsed response, including failed or empty ones, so the checked
            // item number is applied again as each list arrives.
            checkOrthoDetailData(mCheckedOrthoNo);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns false only when the canvas has objects and the memo is visible. In that case it also
	 * hides the memo and keyboard and restores the canvas height. Example: 3 objects with the memo
	 * open gives false; 0 objects gives true whatever the memo state.
	 */
	public boolean CheckDrawingDataExists()
	{
		int nCount = mSPenDrawingView.getObjectCount();

        if((nCount > 0) && (edtText_Memo.getVisibility() == View.VISIBLE))
        {
            edtText_Memo.setVisibility(View.GONE);

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtText_Memo.getWindowToken(), 0);

            if(mHeight <= 1280)
                mMemoContainer.getLayoutParams().height = 500;
            else
                mMemoContainer.getLayoutParams().height = 800;

            return false;
        }

		return true;
	}

	/**
	 * Has three outcomes. With nothing to save, it returns the seven-slot array with every slot
	 * null. If any upload fails, it returns null. Otherwise it returns a filled array. Callers
	 * must tell a null result apart from an all-null array.
	 */
	public Object[] GetInsertTabletData() {
        Object[] rtnValue = new Object[7];
        Bitmap tmpCapture = null;
        /*
        rtnValue[0] = Image file Name
        rtnValue[1] = Thumbnail file name
        rtnValue[2] = Annotation file name
        rtnValue[3] = Thumbnail byte array
        rtnValue[4] = Scan Image byte array
        rtnValue[5] = Annotation byte array
        rtnValue[6] = Captured image width & height
        */

        //0. Bitmap 판정
        if((mSPenDrawingView.getObjectCount() > 0) || !mSpenOriginalFileName.equals(""))
        {
            // When an original image is being edited, only the top mOriHeight pixels are captured,
            // so the saved image keeps the original's height.
            if(!mSpenOriginalFileName.equals(""))
                tmpCapture = mSPenDrawingView.getCaptureBitmapFromTop(Integer.valueOf(mOriHeight));
            else
                tmpCapture = mSPenDrawingView.getCaptureBitmap(false);
        }
        else
        {
            return rtnValue;
        }

        //1. FTP이미지 저장
        if(tmpCapture != null)
        {
            rtnValue[0] = uploadFtpImage("", tmpCapture, appCommonClass.useFTPImageDownload);

            if(rtnValue[0] == null)
                return null;

            //2. Thumbnail 저장
            rtnValue[1] = uploadFtpImage("_Thumbnail", tmpCapture, appCommonClass.useFTPImageDownload);

            if(rtnValue[1] == null)
                return null;

            //3. Annotation 이미지 저장
            String annotationString = mSPenDrawingView.getDrawData();
            // getImageFileName is called again, so this name carries its own timestamp rather than
            // reusing the one stored by uploadFtpImage.
            rtnValue[2] = uploadFtpAnnotation(getImageFileName()+"_Annotation", "/Scan/", appCommonClass.useFTPImageDownload, annotationString);
            if(rtnValue[2] == null)
                return null;

            rtnValue[3] = ConvertUtilClass.getByteArray(tmpCapture);
            rtnValue[4] = ConvertUtilClass.getByteArray(tmpCapture);
            rtnValue[5] = saveAnnotationFile((String)rtnValue[2]);
            // Stored as "width,height", for example "1200,800".
            rtnValue[6] = tmpCapture.getWidth() + "," + tmpCapture.getHeight();

            // Recycled last, after both byte arrays have been taken from it.
            tmpCapture.recycle();
        }

       return rtnValue;
    }

    /**
     * Builds a fresh timestamped name and stores it in mFileName as a side effect, so a later
     * AnnotationThread run would look up that name. Without FTP, it only returns
     * <name><postFix>.jpg. With FTP, it writes the bitmap to the cache directory and uploads it
     * into the dated /Scan/ folder. It returns null if the write, connection, login or upload
     * fails.
     */
    public String uploadFtpImage(String postFix, Bitmap capBitmap, boolean bUseFTPImageDownload) {
        String tmpRealFileName = "";

        if(bUseFTPImageDownload)
        {
            //1. Scan Image 파일 업로드
            FtpClientMgr clientMgr = new FtpClientMgr();

            if(postFix == null)
                postFix = "";

            // A null bitmap is replaced by a scaled capture of the canvas.
            if(capBitmap == null)
                capBitmap = mSPenDrawingView.getCaptureScaledBitmap();

            mFileName = getImageFileName();

            String sdCardPath = "";
            String mFilePath = "";
            // The external cache is used when the SD card is mounted, otherwise the internal
            // cache; the upload reads back from the same directory.
            if (AppCommonClass.isSDCardMounted()) {
                sdCardPath = mContext.getExternalCacheDir() + "/";
                mFilePath = mContext.getExternalCacheDir() + "/" + mFileName + postFix + ".jpg";
            } else {
                sdCardPath = mContext.getCacheDir() + "/";
                mFilePath = mContext.getCacheDir() + "/" + mFileName + postFix + ".jpg";
            }

            try {
                FileOutputStream out = new FileOutputStream(mFilePath);
                capBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving");
                return null;
            }

            // When useRansomwareDllSave is set, the file is also passed to
            // uploadFileFtpRansomwareDll, before and independent of the FTP result below.
            if(appCommonClass.useRansomwareDllSave)
                appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, sdCardPath, getFtpDirectoryPath(mFileName, "/Scan/"), mFileName + postFix + ".jpg");

            // Each failure path logs out if logged in and disconnects before returning null, so no
            // connection is left open.
            if (clientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
                if (clientMgr.login("FTP_USER", "FTP_PASSWORD")) {
                    clientMgr.setConnectMode(1);
                    clientMgr.cd(getFtpDirectoryPath(mFileName, "/Scan/"));

                    if (!clientMgr.put(sdCardPath, mFileName + postFix + ".jpg", FtpClientMgr.BINARY_FILE_TYPE, 1)) {
                        Log.d("FtpUpLoad", "File UpLoad Failed!!");
                        clientMgr.logout();
                        clientMgr.disconnect();
                        return null;
                    }

                    clientMgr.logout();
                    clientMgr.disconnect();
                    tmpRealFileName = mFileName + postFix + ".jpg";
                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    clientMgr.disconnect();
                    return null;
                }
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                return null;
            }
        }
        else
        {
            if(postFix == null)
                postFix = "";

            mFileName = getImageFileName();
            tmpRealFileName = mFileName + postFix + ".jpg";
        }

        return tmpRealFileName;
    }

    /**
     * Works like uploadFtpImage but writes the annotation text to <fileName>.spd. The FTP target
     * folder is built from subPath, while the uploadFileFtpRansomwareDll copy always goes under
     * /Scan/. It returns the .spd name, or null on a write or FTP failure.
     */
    public String uploadFtpAnnotation(String fileName, String subPath, boolean bUseFTPImageDownload, String annotationString) {
        String tmpRealFileName = "";

        if(bUseFTPImageDownload)
        {
            FtpClientMgr clientMgr = new FtpClientMgr();

            String sdCardPath = "";
            String mFilePath = "";

            File file;

            if (AppCommonClass.isSDCardMounted()) {
                sdCardPath = mContext.getExternalCacheDir() + "/";
                mFilePath = mContext.getExternalCacheDir() + "/" + fileName + ".spd";
            } else {
                sdCardPath = mContext.getCacheDir() + "/";
                mFilePath = mContext.getCacheDir() + "/" + fileName + ".spd";
            }

            file = new File(mFilePath);

            try {
                FileOutputStream fos = new FileOutputStream(file);
                // getBytes() uses the platform default charset, so the file encoding follows the
                // device default.
                fos.write(annotationString.getBytes());
                fos.close();
            } catch (IOException e) {
                return null;
            }

            if(appCommonClass.useRansomwareDllSave)
                appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, sdCardPath, getFtpDirectoryPath(fileName, "/Scan/"), fileName + ".spd");

            if (clientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
                if (clientMgr.login("FTP_USER", "FTP_PASSWORD")) {
                    clientMgr.setConnectMode(1);
                    clientMgr.cd(getFtpDirectoryPath(fileName, subPath));

                    if (!clientMgr.put(sdCardPath, fileName + ".spd", FtpClientMgr.BINARY_FILE_TYPE, 1)) {
                        Log.d("FtpUpLoad", "File UpLoad Failed!!");
                        clientMgr.logout();
                        clientMgr.disconnect();
                        return null;
                    }

                    clientMgr.logout();
                    clientMgr.disconnect();
                    tmpRealFileName = fileName + ".spd";
                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    clientMgr.disconnect();
                    return null;
                }
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                return null;
            }
        }
        else
        {
            tmpRealFileName = fileName + ".spd";
        }

        return tmpRealFileName;
    }

	/**
	 * Each call returns a new name: a 17-digit timestamp down to milliseconds, then the patient
	 * chart id and the patient name, joined by "_". Its first eight digits feed
	 * getFtpDirectoryPath.
	 */
	public String getImageFileName() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String tmpDate = ""+sdf.format(System.currentTimeMillis());

		return tmpDate + "_" + appCommonClass.recPatientChartId + "_" + appCommonClass.recPatientName;
	}

    /**
     * Splits the first eight characters into folder levels, for example "12345678_x" with "/Scan/"
     * gives "/Scan/1234/56/78/". Names shorter than eight characters throw
     * StringIndexOutOfBoundsException.
     */
    public String getFtpDirectoryPath(String tmpFileName, String subPath) {
        return subPath + tmpFileName.substring(0, 4) + "/" + tmpFileName.substring(4, 6) + "/" + tmpFileName.substring(6, 8) + "/";
    }

    /**
     * Restores the last pen kind, color and width, updates the matching buttons to them, then
     * redraws the saved objects.
     */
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
     * Returns null for a null or empty name, and adds ".jpg" when the name has no dot. It blocks
     * the calling thread and is only called from AnnotationThread. With FTP it fetches into a
     * dated cache folder; otherwise it loads the image through Glide from a URL.
     */
    private Bitmap getFtpPCImage(String fileName, String subPath) {
        Bitmap bitmap = null;

        if ((fileName == null) || (fileName.equals("")))
            return null;

        String sdCardPath = "";

        if (AppCommonClass.isSDCardMounted()) {
            sdCardPath = mContext.getExternalCacheDir().getAbsolutePath();
        } else {
            sdCardPath = mContext.getCacheDir().getAbsolutePath();
        }

        String webFilePath = subPath + fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";
        String cachePath = sdCardPath + subPath + fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";
        String fileNameWithExt = fileName;

        if (!fileName.contains("."))
            fileNameWithExt += ".jpg";

        if (appCommonClass.useFTPImageDownload)
        {
            FtpClientMgr clientMgr = new FtpClientMgr();
            File file = new File(cachePath + fileNameWithExt);

            if (clientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
                if (clientMgr.login("FTP_USER", "FTP_PASSWORD")) {
                    clientMgr.setConnectMode(1);
                    clientMgr.cd(webFilePath);

                    FTPFile[] dataList = clientMgr.list();
                    if (dataList == null) {
                        clientMgr.logout();
                        clientMgr.disconnect();
                        return null;
                    }

                    for (FTPFile ftpFile : dataList) {
                        if (ftpFile.getName().equals(fileNameWithExt)) {
                            // A download happens only when the server size differs from the cached
                            // file's length. A missing cache file has length 0, so it is
                            // downloaded; a same-size cached copy is reused.
                            if (ftpFile.getSize() != file.length()) {
                                if (!clientMgr.get(cachePath, fileNameWithExt, FtpClientMgr.BINARY_FILE_TYPE)) {
                                    Log.d("FtpDownLoader", "File DownLoad Failed!!");
                                } else {
                                    Log.d("FtpDownLoader", "File DownLoad Success!!");
                                }
                            } else {
                                Log.d("FtpDownLoader", "File is DownLoaded!!");
                            }
                        }
                    }

                    BitmapFactory.Options op = new BitmapFactory.Options();

                    try {
                        // inSampleSize 2 decodes at half width and height, a quarter of the
                        // pixels. After an OutOfMemoryError, 4 is tried, a sixteenth of the
                        // pixels; a second failure returns null.
                        op.inSampleSize = 2;
                        // The decode runs even when no listed file matched, in which case it
                        // relies on whatever is in the cache path.
                        bitmap = BitmapFactory.decodeFile(cachePath + fileNameWithExt, op);
                        Log.d("FtpDownLoader", "Return Bitmap OK !!");
                    } catch (OutOfMemoryError e) {
                        Log.d("FtpDownLoader", "Out of Memory !!");
                        op.inSampleSize = 4;
                        try {
                            bitmap = BitmapFactory.decodeFile(cachePath + fileNameWithExt, op);
                            Log.d("FtpDownLoader", "Return Bitmap OK !!");
                        } catch (OutOfMemoryError e1) {
                            clientMgr.logout();
                            clientMgr.disconnect();
                            return null;
                        }
                    }

                    clientMgr.logout();
                    clientMgr.disconnect();
                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    clientMgr.disconnect();
                    return null;
                }
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                return null;
            }
        } else {
            String imageUrl = "";

            // Modes "S" and "C" read the file from the web server's ImageData folder, with spaces
            // encoded as %20. Other modes ask RequestPage.aspx for the binary by master key, mode
            // and kind.
            if (mMobileYN.equals("S") || mMobileYN.equals("C")) {
                if (fileNameWithExt.contains(" "))
                    fileNameWithExt = fileNameWithExt.replace(" ", "%20");

                imageUrl = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData" + webFilePath + fileNameWithExt;
            } else {
                imageUrl = appCommonClass.getRealURL("RequestPage.aspx") + "?request=" + "TxChartView&requesttype=binary&tag=Q2&masterkey=" + mMasterKey + "&mobileyn=" + mMobileYN + "&kind=" + mKind;
            }

            try {
                // into(-1, -1).get() waits for the bitmap. An execution failure or interruption
                // returns null, which AnnotationThread reports as code 3.
                bitmap = Glide.with(mContext)
                        .load(imageUrl)
                        .asBitmap()
                        .into(-1, -1)
                        .get();
            } catch (ExecutionException e) {
                return null;
            } catch (InterruptedException e) {
                return null;
            }
        }

        return bitmap;
    }

	/**
	 * Builds <fileName>.spd in the same cache directory the uploads use, and returns the bytes
	 * that the drawing view gives for that path.
	 */
	public byte[] saveAnnotationFile(String fileName) {
		String mFilePath = "";

        if (AppCommonClass.isSDCardMounted()) {
            String sdCardPath = mContext.getExternalCacheDir() + "/";
            mFilePath = mContext.getExternalCacheDir() + "/" + fileName + ".spd";
        } else {
            String sdCardPath = mContext.getCacheDir() + "/";
            mFilePath = mContext.getCacheDir() + "/" + fileName + ".spd";
        }

        return mSPenDrawingView.getDrawData(mFilePath);
    }

	/**
	 * Returns "" on every path; the annotation text comes back through strInkData, which stays
	 * empty on failure. Names without a dot get ".spd". The FTP branch uses the same size check as
	 * getFtpPCImage. The HTTP branch saves the response into the dated cache folder, then reads it
	 * back.
	 */
	private String getFtpSAMMFile(String fileName, String subPath) {
		if ((fileName == null) || (fileName.equals("")))
			return "";

		String sdCardPath = "";

		if (AppCommonClass.isSDCardMounted()) {
			sdCardPath = mContext.getExternalCacheDir().getAbsolutePath();
		} else {
			sdCardPath = mContext.getCacheDir().getAbsolutePath();
		}

		String webFilePath = subPath + fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";
		String cachePath = sdCardPath + subPath + fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";
		String fileNameWithExt = fileName;

		if (!fileName.contains("."))
			fileNameWithExt += ".spd";

		if (appCommonClass.useFTPImageDownload)
		{
			FtpClientMgr clientMgr = new FtpClientMgr();
			File file = new File(cachePath + fileNameWithExt);

			if (clientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
				if (clientMgr.login("FTP_USER", "FTP_PASSWORD")) {
					clientMgr.setConnectMode(1);
					clientMgr.cd(webFilePath);

					FTPFile[] dataList = clientMgr.list();
					if (dataList == null) {
						clientMgr.logout();
						clientMgr.disconnect();
						return "";
					}

					for (FTPFile ftpFile : dataList) {
						if (ftpFile.getName().equals(fileNameWithExt)) {
							if (ftpFile.getSize() != file.length()) {
								if (!clientMgr.get(cachePath, fileNameWithExt, FtpClientMgr.BINARY_FILE_TYPE)) {
									Log.d("FtpDownLoader", "File DownLoad Failed!!");
								} else {
									Log.d("FtpDownLoader", "File DownLoad Success!!");
								}
							} else {
								Log.d("FtpDownLoader", "File is DownLoaded!!");
							}
						}
					}

					strInkData = ConvertUtilClass.getStringFromTextFile(cachePath, fileNameWithExt);
					clientMgr.logout();
					clientMgr.disconnect();

					return "";
				} else {
					Log.d("FtpDownLoader", "FTP Login Failed!!");
					clientMgr.disconnect();
					return "";
				}
			} else {
				Log.d("FtpDownLoader", "FTP Connect Failed!!");
				return "";
			}
		} else {
			if (fileNameWithExt.contains(" "))
				fileNameWithExt = fileNameWithExt.replace(" ", "%20");

			String sammFilePath = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData" + webFilePath + fileNameWithExt;

			HttpClient client = AndroidHttpClient.newInstance("Android");
			HttpGet getRequest = new HttpGet(sammFilePath);

			try {
				HttpResponse res = client.execute(getRequest);
				final int statusCode = res.getStatusLine().getStatusCode();

				if (statusCode != HttpStatus.SC_OK) {
					Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + sammFilePath);
					return "";
				}

				final HttpEntity entity = res.getEntity();
				if (entity != null) {
					InputStream inputStream = null;
					FileOutputStream out = null;
					try {
						inputStream = entity.getContent();

						// create each missing directory of the cache path
						String fPath = "/";
						// mkdir creates only the last level, so each segment of the cache path is
						// created in turn from the root. Example: "/a/b/" builds "/a/" and then
						// "/a/b/".
						String fNames[] = cachePath.split("/");
						int fNamesSize = fNames.length;
						for (int i = 0; i < fNamesSize; i++) {
							fPath = fPath + fNames[i] + "/";
							File destDir = new File(fPath);
							if (!destDir.isDirectory()) {
								destDir.mkdir();
							}
						}

						File file = new File(cachePath, fileNameWithExt);
						out = new FileOutputStream(file);

						// Copies in 1024-byte chunks until read returns no more data.
						byte[] buf = new byte[1024];
						int size = 0;
						while ((size = inputStream.read(buf)) > 0) {
							out.write(buf, 0, size);
						}

						// The text is read from the file while its output stream is still open.
						strInkData = ConvertUtilClass.getStringFromTextFile(cachePath, fileNameWithExt);

						out.close();
						inputStream.close();
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
							}
						}
						if (inputStream != null)
							inputStream.close();

						entity.consumeContent();
						return "";
					}
				}
			} catch (IOException e) {
				getRequest.abort();
				Log.w("download", "I/O error while retrieving bitmap from " + sammFilePath, e);
				return "";
			} catch (IllegalStateException e) {
				getRequest.abort();
				Log.w("download", "Incorrect URL: " + sammFilePath);
				return "";
			} catch (Exception e) {
				getRequest.abort();
				Log.w("download", "Error while retrieving bitmap from " + sammFilePath, e);
			} finally {
				// The client is closed on every exit from the try, including the error returns.
				if (client instanceof AndroidHttpClient) {
					((AndroidHttpClient) client).close();
				}
			}
		}

		return "";
	}

     /**
      * Runs on a worker thread, and code 1 is sent first so the progress dialog appears. Without
      * an annotation name, outside "C" mode or outside update mode, it loads only the background
      * from mFileName; a missing image sends code 3. Otherwise it loads the optional original
      * background and the annotation text, and empty text sends code 3. Code 2 is sent only on
      * success.
      */
     public class AnnotationThread implements Runnable {
        @Override
        public void run() {
            Message msg = new Message();

            msg.what = 1;
            annotationHandler.sendMessage(msg);

            if ((mAnnotationFileName == null) || (mAnnotationFileName.equals("")) || !(mMobileYN.equals("C")) || !bUpdateMode) {
                // With no mFileName the plain branch loads nothing but still reports success.
                if ((mFileName != null) && !(mFileName.equals(""))) {
                    mBackImage = getFtpPCImage(mFileName, "/Scan/");
                    if(mBackImage == null) {
                        msg = new Message();
                        msg.what = 3;
                        annotationHandler.sendMessage(msg);
                        return;
                    }
                }
            } else {
                if (!mSpenOriginalFileName.equals(""))
                    mBackImage = getFtpPCImage(mSpenOriginalFileName, "/Scan/");

                // Cleared first so that text from an earlier load cannot count as success when
                // this download fails.
                strInkData = "";
                getFtpSAMMFile(mAnnotationFileName, "/Scan/");
                if(strInkData == null || strInkData.equals("")) {
                    msg = new Message();
                    msg.what = 3;
                    annotationHandler.sendMessage(msg);
                    return;
                } else {
                    // Annotations are loaded here, before code 2 is sent, so in "C" mode the
                    // handler's loadSavedTablet runs after they are in place.
                    mSPenDrawingView.loadAnnotations(strInkData);
                }
            }

            msg = new Message();
            msg.what = 2;
            annotationHandler.sendMessage(msg);
        }
    }

    /**
     * Parameters are {request code, url, MultipartParams, list index}. The code and index are kept
     * in fields so that onPostExecute, on the UI thread, can route the response.
     */
    private class HttpThread extends AsyncTask<Object, Void, InputStream>
    {
        int mAtRequestCode, mAtIndex;
        @Override
        protected InputStream doInBackground(Object... params) {
            if((params != null) && (params.length > 0))
            {
                mAtRequestCode = (int) params[0];
                mAtIndex = (int) params[3];
            }

            return MultipartPost.executeMultipartPost((MultipartParams)params[2], (String)params[1]);
        }

        @Override
        protected void onPostExecute(InputStream httpResult)
        {
            // A null stream means the request failed; that list is left as it was and no checked
            // item is applied for it.
            if (httpResult != null)
            {
                if(mAtRequestCode == REQUEST_CODE_DATA_ORTHODETAIL)
                {
                    setOrthoList(mAtIndex, httpResult);
                }
            }
        }
    }
}
