/*
 * Builds an orthodontic detail panel with up to five titled lists filled from server queries, plus
 * a pen canvas that can load a saved background image and ink annotations and save new ones. The
 * constructor sends one multipart request per top-level Ortho entry through HttpThread, and each
 * response is parsed by setOrthoList(int, InputStream) into list slot A to E.
 * SetAnnotationFileName (mode "C") or SetFileName (other modes) starts AnnotationThread, which
 * downloads files on a worker thread and reports to annotationHandler with code 1 (show progress),
 * 2 (loaded) or 3 (failed). GetInsertTabletData captures the canvas and uploads the image,
 * thumbnail and annotation, returning their names and bytes. SetMobileYN, SetMasterKey and
 * SetSpenModify must be called before the loading setters, because the worker reads those fields.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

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

public class OrthoDetailD extends OrthoDetail {
    /**
     * Tags the HttpThread tasks started by setOrthoList; onPostExecute parses a result only when
     * the task's request code equals this value.
     */
    private final int REQUEST_CODE_DATA_ORTHODETAIL = 101;

    /**
     * Worker that runs AnnotationThread; SetAnnotationFileName and SetFileName each assign a newly
     * started one here.
     */
    private Thread annotationThread;
    /**
     * Created inside initalizeControl, so it runs on the looper of the thread that built the view;
     * the worker posts codes 1, 2 and 3 to it so all dialog and canvas updates happen there.
     */
    private Handler annotationHandler;
    private ProgressDialog prsDialog;
    /**
     * Name of the .spd ink file to load; it is set only by SetAnnotationFileName, which accepts it
     * only in mode "C".
     */
    private String mAnnotationFileName;
    /**
     * Filled as a side effect of getFtpSAMMFile, whose return value is always the empty string;
     * AnnotationThread resets this to "" before the call and treats a value that is still null or
     * empty as a failed load.
     */
    private String strInkData;
    private Bitmap m_bitmapBackground;
    boolean bUpdateMode, bEditable = true;
    private String mMasterKey;
    /**
     * Read by both loading setters, AnnotationThread and getFtpPCImage. "S" and "C" fetch images
     * as static files under /ImageData, and any other value fetches them through the RequestPage
     * query.
     */
    private String mMobileYN = "C"; // 기본은 태블릿[C], PC는[S]
    /**
     * Set to true by annotationHandler after a code-2 message; it stays false after a failure.
     */
    boolean isExistDataLoaded = false;
    boolean isExistSavedData = false;
    boolean isSaveClose = false;
    boolean mBolVisibleTeeth = false;
    boolean mBolUseBackgroudLine = false;
    private String mCheckedOrthoNo;

    // Tablet mode
    Button btn_Text, btn_Tablet;
    /**
     * Pen canvas bound in initalizeSCanvas; the loading, capture and memo-toggle code all depend
     * on it.
     */
    private PenDrawingView mSPenDrawingView;
    private LinearLayout mMemoContainer;
    /**
     * Raw pixel height of the default display. A height of 1280 or less selects 500 px for the
     * memo container and the canvas maximum height; anything taller selects 800 px, so a 1600 px
     * display gets 800.
     */
    private int mHeight;

    /**
     * Background image of an existing pen drawing, set by SetSpenModify. An empty value means a
     * fresh drawing; in GetInsertTabletData it decides between a top-cropped capture and a full
     * capture.
     */
    String mSpenOriginalFileName = "";
    String mOriginalFileName = "";
    /**
     * Stored as strings and parsed with Integer.valueOf in GetInsertTabletData, so the height must
     * be numeric whenever mSpenOriginalFileName is non-empty, or a NumberFormatException follows.
     */
    private String mOriWidth = "0";
    private String mOriHeight = "0";
    /**
     * Background bitmap decoded on the worker thread; annotationHandler applies it to the canvas
     * only when it handles code 2.
     */
    private Bitmap mBackImage;
    /**
     * Image name loaded by SetFileName in non-"C" modes; uploadFtpImage also overwrites it with
     * each newly generated name.
     */
    private String mFileName;
    private String mSAMMFilePath;

    public OrthoDetailD(Context context, AttributeSet attrs, String kind, String treatDoctorId, String assistId, ArrayList<Ortho> orthoListData, String checkedOrthoNo) {
        // The superclass inflates ct_orthodetail_d; the title, list and memo views below are
        // looked up in that inflated view.
        super(context, attrs, R.layout.ct_orthodetail_d);

        txtView_TitleA = viewOrthoView.findViewById(R.id.TextView_TitleA);
        txtView_TitleB = viewOrthoView.findViewById(R.id.TextView_TitleB);
        txtView_TitleC = viewOrthoView.findViewById(R.id.TextView_TitleC);
        txtView_TitleD = viewOrthoView.findViewById(R.id.TextView_TitleD);
        txtView_TitleE = viewOrthoView.findViewById(R.id.TextView_TitleE);

        lstView_OrthoDetailA = viewOrthoView.findViewById(R.id.ListView_A);
        lstView_OrthoDetailB = viewOrthoView.findViewById(R.id.ListView_B);
        lstView_OrthoDetailC = viewOrthoView.findViewById(R.id.ListView_C);
        lstView_OrthoDetailD = viewOrthoView.findViewById(R.id.ListView_D);
        lstView_OrthoDetailE = viewOrthoView.findViewById(R.id.ListView_E);

        edtText_Memo = viewOrthoView.findViewById(R.id.EditText_Contents);

        this.mKind = kind;
        this.mTreatDoctorId = treatDoctorId;
        this.mAssistId = assistId;
        this.mCheckedOrthoNo = checkedOrthoNo;

        // The title and list views must be bound before this call, because setOrthoList writes
        // each title right away; the list rows arrive later through HttpThread.onPostExecute.
        setOrthoList(mKind, orthoListData);
        initalizeControl();
    }

    private void initalizeControl() {
        //Tablet mode
        btn_Text = findViewById(R.id.Button_Text);
        btn_Tablet = findViewById(R.id.Button_Tablet);
        btn_Text.setTextColor(Color.WHITE);
        btn_Tablet.setTextColor(Color.WHITE);

        btn_Text.setOnClickListener(onClickEvent_Text);
        btn_Tablet.setOnClickListener(onClickEvent_Tablet);

        mMemoContainer = findViewById(R.id.LinearLayout_MemoParent);

        // Tablet mode.
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Read before initalizeSCanvas and the container sizing below, both of which branch on
        // this height.
        mHeight = display.getHeight();

        // Must run before the next statement, because it is what assigns mSPenDrawingView.
        initalizeSCanvas();

        /* (S)Spen기본위치정보 세팅 */
        mSPenDrawingView.setDeviceMaxWidth((int) appCommonClass.kWidthPixels);
        // Keeps the memo container height equal to the canvas maximum height chosen in
        // initalizeSCanvas, since both use the same 1280 px threshold.
        if (mHeight <= 1280) {
            mMemoContainer.getLayoutParams().height = 500;
        } else {
            mMemoContainer.getLayoutParams().height = 800;
        }
        /* (E)Spen기본위치정보 세팅 */

        annotationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Code 1 is always the first message AnnotationThread posts, so prsDialog exists
                // by the time code 2 or 3 from the same run is handled on this queue.
                if (msg.what == 1) {
                    prsDialog = ProgressDialog.show(mContext, "정보를 불러오는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
                } else if (msg.what == 2) {
                    // A background that failed to download leaves mBackImage null; in that case
                    // the canvas keeps its current bitmap instead of receiving a null one.
                    if (mBackImage != null)
                        mSPenDrawingView.setTabletCanvasBitmap(mBackImage);

                    // Both branches enable touch. Only mode "C" also restores the last pen kind,
                    // color and width and redraws the objects that loadAnnotations parsed on the
                    // worker.
                    if (mMobileYN.equals("C")) {
                        loadSavedTablet();
                        mSPenDrawingView.setTouchable(true); // 수정모드로 활성화
                    } else
                        mSPenDrawingView.setTouchable(true); // 수정모드로 활성화

                    // Any exception raised while closing the dialog is ignored, so the loaded flag
                    // below is still set.
                    try {
                        prsDialog.cancel();
                        prsDialog.dismiss();
                        prsDialog = null;
                    } catch (Exception e) {
                    }

                    /* 데이터 로딩 성공 Flag*/
                    isExistDataLoaded = true;
                } else if (msg.what == 3) {
                    try {
                        prsDialog.cancel();
                        prsDialog.dismiss();
                        prsDialog = null;
                    } catch (Exception e) {
                    }

                    // Closes the progress dialog and shows a warning with a single button;
                    // isExistDataLoaded stays false, so the panel counts as not loaded.
                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

                    alert.setTitle("경고");
                    alert.setMessage("파일을 불러오는데 실패했습니다. 다시 시도해주세요.");
                    alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

                    alert.show();
                }
                super.handleMessage(msg);
            }
        };

        // The memo editor starts hidden, and only the Text button shows it.
        edtText_Memo.setVisibility(EditText.GONE);
    }


    private void initalizeSCanvas() {
        // Uses the same 1280 px threshold as the memo container so the canvas fits inside it;
        // tablet mode is on and the teeth control is hidden.
        mSPenDrawingView = findViewById(R.id.PenDrawingView);
        if (mHeight <= 1280) {
            mSPenDrawingView.setDeviceMaxHeight(500);
        } else {
            mSPenDrawingView.setDeviceMaxHeight(800);
        }
        mSPenDrawingView.setTabletMode(true);

        mSPenDrawingView.setVisibleTeethControl(false);

        // CanvusBitmap
        m_bitmapBackground = null;
        mSPenDrawingView.setCanvasBitmap(m_bitmapBackground);
    }

    private void loadSavedTablet() {
        // The three setters load the last-used pen settings into the view first, because the
        // button setters that follow read them back through the getters; after that the saved
        // objects are redrawn.
        mSPenDrawingView.setLastDrawKind();
        mSPenDrawingView.setLastDrawColor();
        mSPenDrawingView.setLastDrawWidth();
        mSPenDrawingView.setDrawKindButton(mSPenDrawingView.getLastDrawKind());
        mSPenDrawingView.setDrawColorButton(mSPenDrawingView.getLastDrawColor());
        mSPenDrawingView.setDrawWidthButton(mSPenDrawingView.getLastDrawWidth());
        mSPenDrawingView.drawSavedObj();
    }

    /**
     * For each top-level entry, the first five indexes get a title and a fresh empty detail list,
     * and every entry sends a tag Q6 request with its UpperKey and the doctor id. Its index is
     * passed along so the response fills the same slot; responses for index 5 and above match no
     * slot, so their rows are not stored.
     */
    private void setOrthoList(String kind, ArrayList<Ortho> orthoListData) {
        Ortho tmpOrthoData;
        String realURL = appCommonClass.getRealURL("RequestPage.aspx");

        try {
            MultipartParams multipartParams;

            for (int i = 0; i < orthoListData.size(); i++) {

                tmpOrthoData = orthoListData.get(i);

                // For example, with three entries, slots A, B and C get titles and lists and three
                // requests are sent, while D and E keep whatever they held before.
                if (i == 0) {
                    orthoDetailListA = new ArrayList<Ortho>();
                    txtView_TitleA.setText(tmpOrthoData.getOrthoName());
                } else if (i == 1) {
                    orthoDetailListB = new ArrayList<Ortho>();
                    txtView_TitleB.setText(tmpOrthoData.getOrthoName());
                } else if (i == 2) {
                    orthoDetailListC = new ArrayList<Ortho>();
                    txtView_TitleC.setText(tmpOrthoData.getOrthoName());
                } else if (i == 3) {
                    orthoDetailListD = new ArrayList<Ortho>();
                    txtView_TitleD.setText(tmpOrthoData.getOrthoName());
                } else if (i == 4) {
                    orthoDetailListE = new ArrayList<Ortho>();
                    txtView_TitleE.setText(tmpOrthoData.getOrthoName());
                }

                multipartParams = new MultipartParams();
                multipartParams.addMultipartContent("request", "TxOrthoControl");
                multipartParams.addMultipartContent("requesttype", "json");
                multipartParams.addMultipartContent("tag", "Q6");
                multipartParams.addMultipartContent("levelkey", orthoListData.get(i).getUpperKey());
                multipartParams.addMultipartContent("doctorid", mTreatDoctorId);

                // From API 11 on, plain execute runs tasks one after another, so the thread-pool
                // executor is used to let the per-slot requests run in parallel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new HttpThread().executeOnExecutor(HttpThread.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_ORTHODETAIL, realURL, multipartParams, i);
                } else {
                    new HttpThread().execute(REQUEST_CODE_DATA_ORTHODETAIL, realURL, multipartParams, i);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread from onPostExecute. It reads the whole stream as text and parses an
     * object with a boolean Result and a Table array, turning each row's Chk, OrthoKey, OrthoName
     * and UpperKey into an Ortho in slot idx. It then reapplies the checked selection; any parse
     * error or missing key is printed and the slot is left unchanged.
     */
    private void setOrthoList(int idx, InputStream inputStream) {
        try {
            String jsonStr = ConvertUtilClass.getString(inputStream);

            if (jsonStr == "")
                return;

            JSONObject jsonOutput = new JSONObject(jsonStr);

            boolean result = jsonOutput.getBoolean("Result");
            if (result) {
                JSONArray jsonArr = jsonOutput.getJSONArray("Table");

                int jsonArrSize = jsonArr.length();
                // For example, a Table with four rows adds four Ortho items to slot idx and then
                // gives its ListView a new adapter over them; an empty Table clears that
                // ListView's adapter.
                if (jsonArrSize > 0) {
                    for (int i = 0; i < jsonArrSize; i++) {
                        JSONObject jsonObject = jsonArr.getJSONObject(i);

                        Ortho orthoData;

                        orthoData = new Ortho();

                        orthoData.setChk(jsonObject.getString("Chk"));
                        orthoData.setOrthoKey(jsonObject.getString("OrthoKey"));
                        orthoData.setOrthoName(jsonObject.getString("OrthoName"));
                        orthoData.setUpperKey(jsonObject.getString("UpperKey"));

                        if (idx == 0)
                            orthoDetailListA.add(orthoData);
                        else if (idx == 1)
                            orthoDetailListB.add(orthoData);
                        else if (idx == 2)
                            orthoDetailListC.add(orthoData);
                        else if (idx == 3)
                            orthoDetailListD.add(orthoData);
                        else if (idx == 4)
                            orthoDetailListE.add(orthoData);
                    }

                    // The adapter is built only after all rows are added, so one adapter instance
                    // wraps the complete list.
                    if (idx == 0) {
                        orthoListRowA = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListA);
                        lstView_OrthoDetailA.setAdapter(orthoListRowA);
                    } else if (idx == 1) {
                        orthoListRowB = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListB);
                        lstView_OrthoDetailB.setAdapter(orthoListRowB);
                    } else if (idx == 2) {
                        orthoListRowC = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListC);
                        lstView_OrthoDetailC.setAdapter(orthoListRowC);
                    } else if (idx == 3) {
                        orthoListRowD = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListD);
                        lstView_OrthoDetailD.setAdapter(orthoListRowD);
                    } else if (idx == 4) {
                        orthoListRowE = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListE);
                        lstView_OrthoDetailE.setAdapter(orthoListRowE);
                    }
                } else {
                    if (idx == 0)
                        lstView_OrthoDetailA.setAdapter(null);
                    else if (idx == 1)
                        lstView_OrthoDetailB.setAdapter(null);
                    else if (idx == 2)
                        lstView_OrthoDetailC.setAdapter(null);
                    else if (idx == 3)
                        lstView_OrthoDetailD.setAdapter(null);
                    else if (idx == 4)
                        lstView_OrthoDetailE.setAdapter(null);
                }
            }

            // Runs after each response, including one whose Result is false, so the selection in
            // mCheckedOrthoNo is reapplied as each slot fills in.
            checkOrthoDetailData(mCheckedOrthoNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs off the UI thread and communicates only through annotationHandler. The tablet update
     * path loads an optional background plus required ink data; the other path loads one required
     * image when a file name is set.
     */
    public class AnnotationThread implements Runnable {
        @Override
        public void run() {
            Message theMessage = new Message();
            // Posted first so the progress dialog appears before any network work starts.
            theMessage.what = 1;
            annotationHandler.sendMessage(theMessage);

            // All four conditions are met only after SetAnnotationFileName has run in mode "C".
            // SetFileName runs only in other modes and never sets bUpdateMode, so it always takes
            // the else branch.
            if (mAnnotationFileName != null && !mAnnotationFileName.equals("") && mMobileYN.equals("C") && bUpdateMode) { // Tablet mode and Update
                // SPD Image Load처리
                if (!mSpenOriginalFileName.equals(""))
                    mBackImage = getFtpPCImage(mSpenOriginalFileName, "/Scan/");

                // Cleared so ink text left from an earlier load is not mistaken for a fresh
                // success.
                strInkData = "";
                getFtpSAMMFile(mAnnotationFileName, "/Scan/");

                // For example, if the FTP connection fails, getFtpSAMMFile never assigns
                // strInkData, it stays "", and code 3 shows the failure alert.
                if (strInkData == null || strInkData.equals("")) {
                    theMessage = new Message();
                    theMessage.what = 3;
                    annotationHandler.sendMessage(theMessage);
                    return;
                }

                // Parses the ink data into the canvas on this worker thread; the objects are drawn
                // later by drawSavedObj when code 2 is handled.
                mSPenDrawingView.loadAnnotations(strInkData);
            } else { // Mobile mode or PC Update mode
                // With no file name, no image is requested and code 2 is still posted, so the
                // canvas becomes touchable without a background.
                if (mFileName != null && !mFileName.equals("")) { // 이미지 파일이 있을경우
                    mBackImage = getFtpPCImage(mFileName, "/Scan/");
                    if (mBackImage == null) {
                        theMessage = new Message();
                        theMessage.what = 3;
                        annotationHandler.sendMessage(theMessage);
                        return;
                    }
                }
            }

            theMessage = new Message();
            theMessage.what = 2;
            annotationHandler.sendMessage(theMessage);
        }
    }

    /**
     * Must be called before SetAnnotationFileName or SetFileName, because each of those returns
     * early depending on this mode.
     */
    public void SetMobileYN(String mobileYN) {
        this.mMobileYN = mobileYN;
    }

    /**
     * Used only when getFtpPCImage builds the RequestPage image URL, which happens for modes other
     * than "S" and "C".
     */
    public void SetMasterKey(String masterKey) {
        this.mMasterKey = masterKey;
    }

    public void SetAnnotationFileName(String name) {
        // Ignored outside mode "C"; in that mode it also turns on update mode and starts a new
        // load.
        if (!mMobileYN.equals("C")) return;

        mAnnotationFileName = name;
        bUpdateMode = true;

        if (annotationThread != null) annotationThread.isInterrupted();
        annotationThread = new Thread(new AnnotationThread());
        annotationThread.start();
    }

    /**
     * Call this before SetAnnotationFileName so that AnnotationThread sees the background name
     * when it runs; the height is used later to crop the capture.
     */
    public void SetSpenModify(String originalFileName, String width, String height) {
        mSpenOriginalFileName = originalFileName;
        mOriWidth = width;
        mOriHeight = height;
    }

    public void SetFileName(String name) {
        // Ignored in mode "C"; otherwise it stores the image name and starts a load.
        if (mMobileYN.equals("C")) return;

        mFileName = name;

        // 우선 이미지부터 load 하고 나서 처리한다.
        if (annotationThread != null) annotationThread.isInterrupted();
        annotationThread = new Thread(new AnnotationThread());
        annotationThread.start();
    }

    /**
     * Puts the ink file into the cache directory under the same date subpath it has on the server,
     * using FTP when useFTPImageDownload is set and an HTTP GET under /ImageData otherwise. The
     * text is handed back through strInkData and never through the return value.
     */
    private String getFtpSAMMFile(String fileName, String savedSubDir) {
        String ftpDir, ftpDirPath, localDirPath, localFilePath, imageURL;

        if (fileName == null || fileName.equals(""))
            return "";

        String rootDir = AppCommonClass.isSDCardMounted() ? mContext.getExternalCacheDir().getAbsolutePath() : mContext.getCacheDir().getAbsolutePath();

        // 파일명 앞 8자리(yyyyMMdd)로 날짜별 하위 경로를 만든다.
        ftpDir = savedSubDir;
        // The first eight characters of the name become three directory levels; for example, a
        // name beginning "12345678" with "/Scan/" gives "/Scan/1234/56/78/".
        ftpDirPath = ftpDir + fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";
        localDirPath = rootDir + ftpDir + fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";
        // The .spd extension is added only after the paths are built, and only when the name has
        // no dot.
        if (!fileName.contains(".")) {
            fileName += ".spd";
        }

        if (appCommonClass.useFTPImageDownload) {

            FtpClientMgr ftpClientMgr = new FtpClientMgr();
            localFilePath = localDirPath + fileName;

            File downLoadFile = new File(localFilePath);

            if (ftpClientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
                if (ftpClientMgr.login("YOUR_FTP_USER", "YOUR_FTP_PASSWORD")) {
                    ftpClientMgr.setConnectMode(1);
                    ftpClientMgr.cd(ftpDirPath);
                    FTPFile[] files = ftpClientMgr.list();

                    if (files == null) {
                        ftpClientMgr.logout();
                        ftpClientMgr.disconnect();
                        return "";
                    }

                    for (FTPFile oneFile : files) {
                        if (oneFile.getName().equals(fileName)) {
                            // The file is downloaded only when its size differs from the cached
                            // copy's length. A missing local file has length 0, so any non-empty
                            // server file is fetched, while an equal-length cached file is reused.
                            if (oneFile.getSize() != downLoadFile.length()) {
                                boolean isDownLoad = ftpClientMgr.get(localDirPath, fileName, FtpClientMgr.BINARY_FILE_TYPE);
                                if (!isDownLoad) {
                                    Log.d("FtpDownLoader", "File DownLoad Failed!!");
                                } else {
                                    Log.d("FtpDownLoader", "File DownLoad Success!!");
                                }
                            } else {
                                Log.d("FtpDownLoader", "File is DownLoaded!!");
                            }
                        }
                    }

                    // The cached file is read whether or not the download succeeded, so a copy
                    // cached earlier can still supply the ink data.
                    strInkData = ConvertUtilClass.getStringFromTextFile(localDirPath, fileName);

                    ftpClientMgr.logout();
                    ftpClientMgr.disconnect();

                    return "";
                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftpClientMgr.disconnect();
                    return "";
                }
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                return "";
            }
        } else {
            // The HTTP source mirrors the FTP layout: the same date subpath placed under
            // /ImageData on the web server.
            String urlDirPath = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData" + ftpDirPath;

            // Only spaces are percent-encoded; other characters go into the URL unchanged.
            if (fileName.contains(" ")) {
                fileName = fileName.replace(" ", "%20");
            }

            imageURL = urlDirPath + fileName;
            HttpClient client = AndroidHttpClient.newInstance("Android");

            HttpGet getRequest = new HttpGet(imageURL);

            try {
                HttpResponse response = client.execute(getRequest);
                final int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode != HttpStatus.SC_OK) {
                    Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + imageURL);
                    return "";
                }

                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        is = entity.getContent();

                        // Creates the local path one level at a time, because File.mkdir makes
                        // only a single directory and fails when the parent is missing.
                        String[] directorys = localDirPath.split("/");

                        String path = "/";
                        for (String directory : directorys) {
                            path += directory + "/";
                            File file = new File(path);
                            if (!file.isDirectory()) {
                                file.mkdir();
                            }
                        }

                        File tmpFile = new File(localDirPath, fileName);
                        fos = new FileOutputStream(tmpFile);

                        byte[] data = new byte[1024];
                        int count = 0;

                        // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                        while ((count = is.read(data)) > 0) {
                            fos.write(data, 0, count);
                        }

                        strInkData = ConvertUtilClass.getStringFromTextFile(localDirPath, fileName);

                        fos.close();
                        is.close();
                    } catch (Throwable e) {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                        entity.consumeContent();
                        return "";
                    }

                    if (is != null) {
                        is.close();
                    }
                    entity.consumeContent();
                    return "";
                }
            } catch (IOException e) {
                getRequest.abort();
                Log.w("download", "I/O error while retrieving bitmap from " + imageURL, e);
            } catch (IllegalStateException e) {
                getRequest.abort();
                Log.w("download", "Incorrect URL: " + imageURL);
            } catch (Exception e) {
                getRequest.abort();
                Log.w("download", "Error while retrieving bitmap from " + imageURL, e);
            } finally {
                // The finally block closes the client on every path, including the early returns
                // inside the try.
                if ((client instanceof AndroidHttpClient))
                    ((AndroidHttpClient) client).close();
            }
        }

        return "";
    }

    /**
     * Returns the decoded background or null. With FTP it caches the file and decodes it locally;
     * otherwise Glide fetches it synchronously. Glide's get() blocks, which is acceptable because
     * AnnotationThread is the only caller.
     */
    private Bitmap getFtpPCImage(String fileName, String directory) {
        Bitmap bitmap = null;

        if (fileName == null || fileName.equals(""))
            return null;

        String rootDir = AppCommonClass.isSDCardMounted() ? mContext.getExternalCacheDir().getAbsolutePath() : mContext.getCacheDir().getAbsolutePath();

        String ftpDir, ftpDirPath, localDirPath, localFilePath;
        ftpDir = directory;
        ftpDirPath = ftpDir + fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";
        localDirPath = rootDir + ftpDir + fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";
        if (!fileName.contains(".")) {
            // A name without an extension defaults to .jpg, after the date path has been taken
            // from the bare name.
            fileName += ".jpg";
        }

        if (appCommonClass.useFTPImageDownload) {
            FtpClientMgr ftpClientMgr = new FtpClientMgr();
            localFilePath = localDirPath + fileName;

            File downLoadFile = new File(localFilePath);

            if (ftpClientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
                if (ftpClientMgr.login("YOUR_FTP_USER", "YOUR_FTP_PASSWORD")) {
                    ftpClientMgr.setConnectMode(1);
                    ftpClientMgr.cd(ftpDirPath);
                    FTPFile[] files = ftpClientMgr.list();

                    if (files == null) {
                        ftpClientMgr.logout();
                        ftpClientMgr.disconnect();
                        return null;
                    }

                    for (FTPFile oneFile : files) {
                        if (oneFile.getName().equals(fileName)) {
                            if (oneFile.getSize() != downLoadFile.length()) {
                                boolean isDownLoad = ftpClientMgr.get(localDirPath, fileName, FtpClientMgr.BINARY_FILE_TYPE);
                                if (!isDownLoad) {
                                    Log.d("FtpDownLoader", "File DownLoad Failed!!");
                                } else {
                                    Log.d("FtpDownLoader", "File DownLoad Success!!");
                                }
                            } else {
                                Log.d("FtpDownLoader", "File is DownLoaded!!");
                            }
                        }
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();

                    try {
                        // A sample size of 2 halves each side, so a 2000x1500 image decodes to
                        // 1000x750 at a quarter of the memory; after an OutOfMemoryError, 4 gives
                        // 500x375.
                        options.inSampleSize = 2;
                        bitmap = BitmapFactory.decodeFile(localFilePath, options);

                        Log.d("FtpDownLoader", "Return Bitmap OK !!");
                    } catch (OutOfMemoryError e) {
                        Log.d("FtpDownLoader", "Out of Memory !!");

                        options.inSampleSize = 4;

                        try {
                            bitmap = BitmapFactory.decodeFile(localFilePath, options);

                            Log.d("FtpDownLoader", "Return Bitmap OK !!");
                        } catch (OutOfMemoryError ex) {
                            // If the second decode also runs out of memory, the method logs out
                            // and returns null.
                            ftpClientMgr.logout();
                            ftpClientMgr.disconnect();
                            return null;
                        }
                    }

                    ftpClientMgr.logout();
                    ftpClientMgr.disconnect();
                    return bitmap;
                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftpClientMgr.disconnect();
                    return null;
                }
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                return null;
            }
        } else {
            String imageURL;

            // Modes "S" and "C" fetch the static file; any other mode asks RequestPage with tag
            // Q2, the master key, the mode and the kind, so SetMasterKey must have been called
            // first.
            if (mMobileYN.equals("S") || mMobileYN.equals("C")) {
                String urlDirPath = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData" + ftpDirPath;

                if (fileName.contains(" ")) {
                    fileName = fileName.replace(" ", "%20");
                }

                imageURL = urlDirPath + fileName;
            } else {
                imageURL = appCommonClass.getRealURL("RequestPage.aspx")
                        + "?request=TxChartView&requesttype=binary&tag=Q2"
                        + "&masterkey=" + mMasterKey + "&mobileyn=" + mMobileYN + "&kind=" + mKind;
            }

            FutureTarget<Bitmap> futureTarget = Glide.with(mContext).
                    load(imageURL).
                    asBitmap().
                    into(-1, -1);

            try {
                bitmap = futureTarget.get();
            } catch (ExecutionException e) {
                bitmap = null;
            } catch (InterruptedException e) {
                bitmap = null;
            }

            return bitmap;
        }
    }

    //imagesave -------------------------------------------------------------------------------------------------------------------
    public boolean CheckDrawingDataExists() {
        // Returns false only when the canvas holds objects while the memo editor is showing. In
        // that case it first hides the editor and keyboard and restores the container height, so a
        // second call returns true; every other case returns true with no changes.
        if (mSPenDrawingView.getObjectCount() > 0 && edtText_Memo.getVisibility() == EditText.VISIBLE) {
            edtText_Memo.setVisibility(EditText.GONE);

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtText_Memo.getWindowToken(), 0);

            if (mHeight <= 1280) {
                mMemoContainer.getLayoutParams().height = 500;
            } else {
                mMemoContainer.getLayoutParams().height = 800;
            }

            return false;
        }

        return true;
    }

    public Object[] GetInsertTabletData() {
        // The seven slots hold the image name, thumbnail name, annotation name, two byte arrays of
        // the capture, the annotation bytes and a "width,height" string. A blank canvas with no
        // background returns all seven as null, and any failed upload returns null instead of an
        // array.
        Object[] returnValues = new Object[7];

        Bitmap captureBitmap = null;

        // With a background, the capture is always cropped from the top to the original height,
        // whether or not anything was drawn; with no background, a full capture is taken only when
        // there are objects.
        if (mSPenDrawingView.getObjectCount() <= 0) {
            if (mSpenOriginalFileName.equals(""))
                return returnValues;
            else
                captureBitmap = mSPenDrawingView.getCaptureBitmapFromTop(Integer.valueOf(mOriHeight));
        } else {
            if (mSpenOriginalFileName.equals(""))
                captureBitmap = mSPenDrawingView.getCaptureBitmap(false);
            else
                captureBitmap = mSPenDrawingView.getCaptureBitmapFromTop(Integer.valueOf(mOriHeight));
        }

        if (captureBitmap != null) {
            // Each uploadFtpImage call generates its own millisecond timestamp, so the image,
            // thumbnail and annotation names can differ in their time part; the thumbnail is made
            // from the same bitmap.
            String imageFileName = uploadFtpImage("", captureBitmap, appCommonClass.useFTPImageDownload);
            if (imageFileName == null) return null;

            String thumbnailFileName = uploadFtpImage("_Thumbnail", captureBitmap, appCommonClass.useFTPImageDownload);
            if (thumbnailFileName == null) return null;

            String strSAMMData = mSPenDrawingView.getDrawData();
            // uploadFtpAnnotation hands back this base name with ".spd" appended, and that
            // returned name is what goes into the array and into saveAnnotationFile.
            String annotationFileName = getImageFileName() + "_Annotation";
            annotationFileName = uploadFtpAnnotation(annotationFileName, "/Scan/", appCommonClass.useFTPImageDownload, strSAMMData);
            if (annotationFileName == null) return null;


            returnValues[0] = imageFileName;
            returnValues[1] = thumbnailFileName;
            returnValues[2] = annotationFileName;
            returnValues[3] = ConvertUtilClass.getByteArray(captureBitmap);
            returnValues[4] = ConvertUtilClass.getByteArray(captureBitmap);
            returnValues[5] = saveAnnotationFile(annotationFileName);
            returnValues[6] = captureBitmap.getWidth() + "," + captureBitmap.getHeight();

            // The bitmap is recycled only after every byte array and its size have been taken from
            // it, so it must not be used after this line.
            captureBitmap.recycle();
        }

        return returnValues;
    }

    /**
     * With FTP enabled, this writes the bitmap to the cache as name + indicator + ".jpg", uploads
     * it to the date folder under /Scan/, and returns the bare file name, or null if the write,
     * connect, login or put fails. Without FTP, nothing is written and only a newly generated name
     * is returned.
     */
    public String uploadFtpImage(String imageIndicator, Bitmap captureBitmap, boolean useFtpUpload) {
        if (useFtpUpload) {
            FtpClientMgr ftpClientMgr = new FtpClientMgr();

            if (imageIndicator == null) imageIndicator = "";

            // A null bitmap is replaced by the canvas's scaled capture.
            if (captureBitmap == null) captureBitmap = mSPenDrawingView.getCaptureScaledBitmap();

            FileOutputStream fos;
            String ftpFilePath, localFilePath, ftpDirPath, localDirPath;

            // This overwrites the shared mFileName, which SetFileName and AnnotationThread also
            // read.
            mFileName = getImageFileName();

            if (AppCommonClass.isSDCardMounted()) {
                localDirPath = mContext.getExternalCacheDir() + "/";
                localFilePath = mContext.getExternalCacheDir() + "/" + mFileName + imageIndicator + ".jpg";
            } else {
                localDirPath = mContext.getCacheDir() + "/";
                localFilePath = mContext.getCacheDir() + "/" + mFileName + imageIndicator + ".jpg";
            }

            try {
                fos = new FileOutputStream(localFilePath);

                captureBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving");
                return null;
            }

            // 랜섬웨어 감지 DLL사용하기 위한 부분
            if (appCommonClass.useRansomwareDllSave) {
                // When enabled, the same cached file is also passed to the application's extra
                // upload routine before the normal FTP upload; its outcome does not affect what
                // this method returns.
                appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, localDirPath, getFtpDirectoryPath(mFileName, "/Scan/"), mFileName + imageIndicator + ".jpg");
            }

            ftpDirPath = getFtpDirectoryPath(mFileName, "/Scan/");
            ftpFilePath = mFileName + imageIndicator + ".jpg";

            if (ftpClientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
                if (ftpClientMgr.login("YOUR_FTP_USER", "YOUR_FTP_PASSWORD")) {
                    ftpClientMgr.setConnectMode(1);
                    ftpClientMgr.cd(ftpDirPath);

                    boolean isUpLoad = ftpClientMgr.put(localDirPath, ftpFilePath, FtpClientMgr.BINARY_FILE_TYPE, 1);
                    if (!isUpLoad) {
                        Log.d("FtpUpLoad", "File UpLoad Failed!!");
                        ftpClientMgr.logout();
                        ftpClientMgr.disconnect();
                        return null;
                    }
                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftpClientMgr.disconnect();
                    return null;
                }
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                return null;
            }

            // Reached only after a successful put; every failure path above logs out or
            // disconnects on its own before returning null.
            ftpClientMgr.logout();
            ftpClientMgr.disconnect();

            return ftpFilePath;
        } else {
            if (imageIndicator == null) imageIndicator = "";

            mFileName = getImageFileName();

            return mFileName + imageIndicator + ".jpg";
        }
    }

    /**
     * Works like uploadFtpImage for ink data. The text is written to cache as name + ".spd" using
     * the platform default charset, uploaded to savedSubDir's date folder, and the bare file name
     * is returned, or null on any failure. Without FTP, only the file name is returned.
     */
    public String uploadFtpAnnotation(String annotationFileName, String savedSubDir, boolean useFtpUpload, String strSAMMData) {
        if (useFtpUpload) {
            File localFile;
            FileOutputStream fos;
            String ftpFilePath, localFilePath, ftpDirPath, localDirPath;

            FtpClientMgr ftpClientMgr = new FtpClientMgr();

            if (AppCommonClass.isSDCardMounted()) {
                localDirPath = mContext.getExternalCacheDir() + "/";
                localFilePath = mContext.getExternalCacheDir() + "/" + annotationFileName + ".spd";
            } else {
                localDirPath = mContext.getCacheDir() + "/";
                localFilePath = mContext.getCacheDir() + "/" + annotationFileName + ".spd";
            }

            localFile = new File(localFilePath);

            try {
                fos = new FileOutputStream(localFile);
                fos.write(strSAMMData.getBytes());
                fos.close();
            } catch (IOException e) {
                return null;
            }

            // 랜섬웨어 감지 DLL사용하기 위한 부분
            if (appCommonClass.useRansomwareDllSave) {
                // This extra upload always targets /Scan/, while the normal upload below uses
                // savedSubDir; the shown caller passes "/Scan/", so the two match.
                appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, localDirPath, getFtpDirectoryPath(annotationFileName, "/Scan/"), annotationFileName + ".spd");
            }

            ftpDirPath = getFtpDirectoryPath(annotationFileName, savedSubDir);
            ftpFilePath = annotationFileName + ".spd";

            if (ftpClientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
                if (ftpClientMgr.login("YOUR_FTP_USER", "YOUR_FTP_PASSWORD")) {
                    ftpClientMgr.setConnectMode(1);
                    ftpClientMgr.cd(ftpDirPath);

                    boolean isUpLoad = ftpClientMgr.put(localDirPath, ftpFilePath, FtpClientMgr.BINARY_FILE_TYPE, 1);
                    if (!isUpLoad) {
                        Log.d("FtpUpLoad", "File UpLoad Failed!!");
                        ftpClientMgr.logout();
                        ftpClientMgr.disconnect();
                        return null;
                    }
                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftpClientMgr.disconnect();
                    return null;
                }
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                return null;
            }

            ftpClientMgr.logout();
            ftpClientMgr.disconnect();

            return ftpFilePath;
        } else {
            // No file is written in this branch, so it simply returns the name with its extension.
            return annotationFileName + ".spd";
        }
    }

    /**
     * Produces a name of the form yyyyMMddHHmmssSSS_chartId_patientName; its first eight
     * characters, the date, are what getFtpDirectoryPath turns into folders.
     */
    public String getImageFileName() {
        String tmpFileName = "";

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        tmpFileName = df.format(System.currentTimeMillis());

        return tmpFileName + "_" + appCommonClass.recPatientChartId + "_" + appCommonClass.recPatientName;
    }

    public String getFtpDirectoryPath(String ftpFileName, String savedSubDir) {
        // Splits the first eight characters into folders; for example, "12345678_x" with "/Scan/"
        // gives "/Scan/1234/56/78/". A name shorter than eight characters throws
        // StringIndexOutOfBoundsException.
        return savedSubDir + ftpFileName.substring(0, 4) + "/" + ftpFileName.substring(4, 6) + "/" + ftpFileName.substring(6, 8) + "/";
    }

    /**
     * Builds a cache path from the given name plus ".spd" and returns whatever bytes the canvas
     * produces for that path.
     */
    public byte[] saveAnnotationFile(String annotationFileName) {
        String localFilePath, localDirPath;

        if (AppCommonClass.isSDCardMounted()) {
            localDirPath = mContext.getExternalCacheDir() + "/";
            localFilePath = mContext.getExternalCacheDir() + "/" + annotationFileName + ".spd";
        } else {
            localDirPath = mContext.getCacheDir() + "/";
            localFilePath = mContext.getCacheDir() + "/" + annotationFileName + ".spd";
        }

        return mSPenDrawingView.getDrawData(localFilePath);
    }

    //tabletmode control--------------------------------------------------------------------------------------------------------
    private View.OnClickListener onClickEvent_Text = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // On the first press the memo editor is shown, focused and given a 260 px container
            // with the soft keyboard. Later presses while it is visible only hide the keyboard,
            // and the editor stays open.
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (edtText_Memo.getVisibility() == EditText.GONE) {
                edtText_Memo.setVisibility(EditText.VISIBLE);
                edtText_Memo.requestFocus();
                mMemoContainer.getLayoutParams().height = 260;
                inputManager.showSoftInput(edtText_Memo, InputMethodManager.SHOW_IMPLICIT);
            } else {
                inputManager.hideSoftInputFromWindow(edtText_Memo.getWindowToken(), 0);
            }
        }
    };

    private View.OnClickListener onClickEvent_Tablet = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // Undoes the Text button: hides the keyboard, resets the container to 500 or 800 px
            // using the same display threshold, and hides the editor.
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(edtText_Memo.getWindowToken(), 0);

            if (mHeight <= 1280) {
                mMemoContainer.getLayoutParams().height = 500;
            } else {
                mMemoContainer.getLayoutParams().height = 800;
            }

            edtText_Memo.setVisibility(EditText.GONE);
        }
    };

    /**
     * The parameters must be passed in the order request code (Integer), URL (String),
     * MultipartParams, slot index (Integer), which is how setOrthoList calls it. The post runs in
     * the background and the result is routed on the UI thread.
     */
    private class HttpThread extends AsyncTask<Object, Void, InputStream> {
        int mAtRequestCode;
        int mAtIndex;


        /**
         * @see AsyncTask#doInBackground(Object...)
         */
        protected InputStream doInBackground(Object... params) {

            // Stores the code and index in fields so that onPostExecute can route the stream to
            // the right slot.
            if (params != null && params.length > 0) {
                mAtRequestCode = (Integer) params[0];
                mAtIndex = (Integer) params[3];
            }
            return MultipartPost.executeMultipartPost((MultipartParams) params[2], (String) params[1]);
        }

        /**
         * @see AsyncTask#onPostExecute(Object)
         */
        @Override
        protected void onPostExecute(InputStream result) {
            // A null stream from a failed post is ignored, leaving that slot's ListView without an
            // adapter.
            if (result != null && mAtRequestCode == REQUEST_CODE_DATA_ORTHODETAIL) {
                setOrthoList(mAtIndex, result);
            }
        }
    }
}
