/*
 * Implements an orthodontic detail view on top of OrthoDetail: up to five category lists filled
 * from the server, a pen drawing canvas, and a memo field that can be shown or hidden. The
 * constructor binds the title and list views, then sends one HttpThread request per category. Each
 * response is parsed on the UI thread into that slot's list and adapter. SetAnnotationFileName and
 * SetFileName start an AnnotationThread that downloads a saved note file or a background image by
 * FTP or HTTP, reporting to annotationHandler with what codes 1 (busy), 2 (loaded) and 3 (failed).
 * GetInsertTabletData captures the canvas, uploads the image, thumbnail and note file, and returns
 * their names and bytes. mMobileYN decides which load and save paths apply, so set it before the
 * file-name setters.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Inherited fields such as the title views, list views, lists, adapters, edtText_Memo, mContext
 * and appCommonClass come from OrthoDetail and are filled in here.
 */
public class SOrthoDetailE extends OrthoDetail {

    /**
     * isExistDataLoaded becomes true only after the handler finishes a successful load (message
     * 2).
     */
    boolean bEditable = true,  isExistDataLoaded = false, isExistSavedData = false,
            isSaveClose = false,  mBolVisibleTeeth = false,  mBolUseBackgroudLine = false;

    /**
     * Mode flag, "S" by default. With "S", SetAnnotationFileName loads a note file and SetFileName
     * does nothing. "P" skips the canvas capture in GetInsertTabletData. "C" makes getFtpPCImage
     * use a direct /ImageData URL.
     */
    private String mMobileYN = "S";

    private SPenDrawingView mSPenDrawingView;

    /**
     * Base name of the note file that AnnotationThread downloads. Its first eight characters
     * select the remote folder.
     */
    private String mAnnotationFileName;

    /**
     * Name of the background image to load. uploadFtpImage also overwrites it with each newly
     * generated name.
     */
    private String mFileName;

    private String mMasterKey;

    /**
     * Local path of the downloaded note file. getFtpSAMMFile sets it on the worker thread, and the
     * handler reads it when message 2 arrives.
     */
    private String mSAMMFilePath;

    /**
     * Created by handler message 1 and dismissed and cleared by message 2 or 3.
     */
    private ProgressDialog prsDialog;

    /**
     * Written by AnnotationThread before it posts message 2 and read by the handler afterwards, so
     * the message order hands the bitmap across threads.
     */
    private Bitmap mBackImage;

    private Handler annotationHandler;

    private Thread annotationThread;

    private String mCheckedOrthoNo;

    Button btn_Tablet,  btn_Text;

    private LinearLayout mMemoContainer;

    /**
     * Display height in pixels. At most 1280 selects the smaller memo container heights used
     * throughout.
     */
    private int mHeight = 0;

    /**
     * Set only by SetAnnotationFileName. AnnotationThread needs it to take the note-file branch.
     */
    boolean bUpdateMode;

    /**
     * The title and list views must be bound before setOrthoList, which writes the titles. The
     * checked number is stored first because every asynchronous response passes it to
     * checkOrthoDetailData.
     */
    public SOrthoDetailE(Context context , AttributeSet attrs , String strKind , String strTreatDoctor , String strAssistId , ArrayList<Ortho> arrList , String pCheckOrthoNo){
        super(context, attrs, R.layout.ct_sorthodetail_e);

        txtView_TitleA = (TextView)viewOrthoView.findViewById(R.id.TextView_TitleA);
        txtView_TitleB = (TextView)viewOrthoView.findViewById(R.id.TextView_TitleB);
        txtView_TitleC = (TextView)viewOrthoView.findViewById(R.id.TextView_TitleC);
        txtView_TitleD = (TextView)viewOrthoView.findViewById(R.id.TextView_TitleD);
        txtView_TitleE = (TextView)viewOrthoView.findViewById(R.id.TextView_TitleE);

        lstView_OrthoDetailA = (ListView)viewOrthoView.findViewById(R.id.ListView_A);
        lstView_OrthoDetailB = (ListView)viewOrthoView.findViewById(R.id.ListView_B);
        lstView_OrthoDetailC = (ListView)viewOrthoView.findViewById(R.id.ListView_C);
        lstView_OrthoDetailD = (ListView)viewOrthoView.findViewById(R.id.ListView_D);
        lstView_OrthoDetailE = (ListView)viewOrthoView.findViewById(R.id.ListView_E);

        edtText_Memo                            = (EditText)viewOrthoView.findViewById(R.id.EditText_Contents);

        mKind           = strKind;
        mTreatDoctorId  = strTreatDoctor;
        mAssistId       = strAssistId;
        mCheckedOrthoNo = pCheckOrthoNo;

        // Only starts the requests; the lists are filled later when each HttpThread finishes.
        setOrthoList(mKind , arrList);

        initalizeControl();
    }

    /***================================================
     * 컨트롤 초기화
     ==================================================*/
    private final int REQUEST_CODE_DATA_ORTHODETAIL = 101;

    /**
     * Wires the two buttons, sizes the memo container, sets up the canvas, and creates the handler
     * that AnnotationThread reports to.
     */
    private void initalizeControl(){
        btn_Text = (Button)findViewById(R.id.Button_Text);
        btn_Tablet = (Button)findViewById(R.id.Button_Tablet);

        btn_Text.setTextColor(Color.WHITE);
        btn_Tablet.setTextColor(Color.WHITE);

        btn_Text.setOnClickListener(onClickEvent_Text);
        btn_Tablet.setOnClickListener(onClickEvent_Tablet);

        mMemoContainer = (LinearLayout)findViewById(R.id.LinearLayout_MemoParent);

        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        // Read once here and reused by both click listeners.
        mHeight = wm.getDefaultDisplay().getHeight();

        // For example, a 1280-pixel-high display gets a 450-pixel container and a 1920-pixel
        // display gets 750.
        if(mHeight <= 1280) {
            mMemoContainer.getLayoutParams().height = 450;
        }else{
            mMemoContainer.getLayoutParams().height = 750;
        }

        // The canvas is configured before the handler exists because handler messages draw into
        // mSPenDrawingView.
        initalizeSCanvas();

        // The no-argument Handler binds to the looper of the thread building this view, so
        // messages sent from AnnotationThread run on that thread and can safely touch dialogs and
        // views.
        annotationHandler = new Handler() {

            // 외부 쓰레드에서 메시지가 오면 수행된다.

            public void handleMessage(Message msg) {

                // 메인 UI 작업을 한다.

                if (msg.what == 1) {

                    // Message 1 shows an indeterminate progress dialog that stays up until message
                    // 2 or 3.
                    prsDialog = ProgressDialog.show(mContext, "정보를 불러오는 중입니다.",
                            "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);

                }else if(msg.what==2){

                    // The note file loads only in mode "S" when a non-empty path was set. If
                    // loading fails, message 3 is re-posted and the method returns before
                    // dismissing, so the failure branch closes the dialog and shows the alert.
                    if(mSAMMFilePath != null && mMobileYN.equals("S") && !mSAMMFilePath.equals("")) {
                        boolean result = mSPenDrawingView.loadNoteFile(mSAMMFilePath);

                        if (!result) {
                            annotationHandler.sendEmptyMessage(3);
                            return;
                        }
                    }
                    else if(mFileName != null && mBackImage != null) {
                        // Otherwise a downloaded background image is placed at the top of the
                        // canvas and drawing is turned off.
                        mSPenDrawingView.setBackgroundImage(mBackImage, SPenDrawingView.BACKGROUND_IMAGE_MODE_TOP);
                        mSPenDrawingView.setEnableDrawing(false);
                    }
                    // Exceptions here are swallowed, for example when prsDialog is already null.
                    try{
                        prsDialog.cancel();
                        prsDialog.dismiss();
                        prsDialog = null;
                    }
                    catch(Exception ee){}
                    // Reached only after a successful load.
                    isExistDataLoaded = true;
                }else if(msg.what==3){  // failed
                    // Failure path from AnnotationThread or from a failed note-file load: closes
                    // the progress dialog, then shows a warning with a single confirm button.
                    try{
                        prsDialog.cancel();
                        prsDialog.dismiss();
                        prsDialog = null;
                    }
                    catch(Exception ee){}
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("경고");
                    builder.setMessage("파일을 불러오는데 실패했습니다. 다시 시도해주세요.");
                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                }

                super.handleMessage(msg);
            }

        };

        // The memo starts hidden; the Text button reveals it.
        edtText_Memo.setVisibility(View.GONE);
    }

    /***================================================
     * ㅅ펜 캔버스 생성함수 설정
     ==================================================*/
    private void initalizeSCanvas(){
        // Builds the setting-layout resource map and hands it to SPenSDKUtils before the drawing
        // view is looked up and configured.
        HashMap<String, Integer> talkbackLocalResourceMap = SPenSDKUtils
                .getSettingLayoutLocaleResourceMap(true, true, true, true);

        SPenSDKUtils.addTalkbackAndDescriptionStringResourceMap(talkbackLocalResourceMap);

        // Set dictionary String <-> ID

        HashMap<String, Integer> localStringResourceMap = SPenSDKUtils
                .getSettingLayoutStringResourceMap(true, true, true, true);

        // Hides the teeth and insert controls, so this canvas offers drawing only.
        mSPenDrawingView = (SPenDrawingView)findViewById(R.id.SPenDrawingView);

        mSPenDrawingView.setVisibleTeethControl(false); // 치아 버튼 같은거 안띄우게 하는거
        mSPenDrawingView.setVisibleInsertButton(false); // 이미지 불러오기 같은거 안띄우게 하는거 (갤러리에서 불러오는거 같은거)
    }

    /***================================================
     * ortho 부위 list 요청 함수
     ==================================================*/
    private void setOrthoList(String strKind , ArrayList<Ortho> arrList){

        // All category requests go to the same RequestPage.aspx endpoint.
        String strServer = appCommonClass.getRealURL("RequestPage.aspx");

        MultipartParams mParams = null;

        int index = 0;

        try {
            // Only indexes 0 to 4 get a title and a list. Later entries still send a request, but
            // the response parser stores nothing for them.
            for(index = 0 ; index < arrList.size() ; index ++ ) {

                // Each slot gets a fresh empty list before its request starts, so the response
                // handler always has a list to add rows to.
                if (index == 0) {
                    orthoDetailListA = new ArrayList<>();
                    txtView_TitleA.setText(arrList.get(index).getOrthoName());
                } else if (index == 1) {
                    orthoDetailListB = new ArrayList<>();
                    txtView_TitleB.setText(arrList.get(index).getOrthoName());
                } else if(index == 2){
                    orthoDetailListC = new ArrayList<>();
                    txtView_TitleC.setText(arrList.get(index).getOrthoName());
                } else if(index == 3){
                    orthoDetailListD = new ArrayList<>();
                    txtView_TitleD.setText(arrList.get(index).getOrthoName());
                } else if(index == 4){
                    orthoDetailListE = new ArrayList<>();
                    txtView_TitleE.setText(arrList.get(index).getOrthoName());
                }

                // Each category builds its own parameters because levelkey carries that category's
                // UpperKey. The tag is Q6 and the doctor id is sent with it.
                mParams = new MultipartParams();
                mParams.addMultipartContent("request", "TxOrthoControl");
                mParams.addMultipartContent("requesttype", "json");
                mParams.addMultipartContent("tag", "Q6");
                mParams.addMultipartContent("levelkey", arrList.get(index).getUpperKey());
                mParams.addMultipartContent("doctorid", mTreatDoctorId);

                // From Honeycomb on, the thread pool lets the five requests run in parallel
                // instead of one after another. Older versions use plain execute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Argument order matters: doInBackground reads the request code, URL,
                    // parameters and slot index from positions 0, 1, 2 and 3.
                    new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_ORTHODETAIL, strServer, mParams, index);
                } else {
                    new HttpThread().execute(REQUEST_CODE_DATA_ORTHODETAIL, strServer, mParams, index);
                }
            }
        } catch(UnsupportedEncodingException e){
            e.printStackTrace();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /***================================================
     * ortho 부위 list 받은 이후 리스트 클래스 생성
     ==================================================*/
    private void setOrthoList(int AtIndex, InputStream AtInStream){
        // Runs on the UI thread from onPostExecute. It reads the whole stream and expects JSON
        // with a boolean Result and a Table array of Chk, OrthoKey, OrthoName and UpperKey rows.
        try {
            final String strResult = ConvertUtilClass.getString(AtInStream);

            // An empty response ends here and skips checkOrthoDetailData.
            if(strResult == ""){
                return;
            }

            JSONObject jsonObject = new JSONObject(strResult);

            boolean bReuslt = jsonObject.getBoolean("Result");

            // When Result is false the slot is left as it was, but checkOrthoDetailData still
            // runs.
            if(bReuslt) {
                JSONArray jsonArray = jsonObject.getJSONArray("Table");
                int length = jsonArray.length();

                // For example, three rows for index 1 add three Ortho records to orthoDetailListB,
                // then one adapter is built for list B.
                if (length > 0) {
                    for (int j = 0; j < length; j++) {
                        JSONObject jsonObjectinner = jsonArray.getJSONObject(j);
                        Ortho recOrtho = new Ortho();
                        recOrtho.setChk(jsonObjectinner.getString("Chk") );
                        recOrtho.setOrthoKey(jsonObjectinner.getString("OrthoKey"));
                        recOrtho.setOrthoName(jsonObjectinner.getString("OrthoName"));
                        recOrtho.setUpperKey(jsonObjectinner.getString("UpperKey"));

                        if(AtIndex == 0){
                            orthoDetailListA.add(recOrtho);
                        }
                        else if(AtIndex == 1){
                            orthoDetailListB.add(recOrtho);
                        }
                        else if(AtIndex == 2){
                            orthoDetailListC.add(recOrtho);
                        }
                        else if(AtIndex == 3){
                            orthoDetailListD.add(recOrtho);
                        }
                        else if(AtIndex == 4){
                            orthoDetailListE.add(recOrtho);
                        }
                    }

                    // The adapter is created once, after all rows are added, rather than per row.
                    if (AtIndex == 0) {
                        orthoListRowA = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListA);
                        lstView_OrthoDetailA.setAdapter(orthoListRowA);
                    } else if (AtIndex == 1) {
                        orthoListRowB = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListB);
                        lstView_OrthoDetailB.setAdapter(orthoListRowB);
                    } else if (AtIndex == 2) {
                        orthoListRowC = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListC);
                        lstView_OrthoDetailC.setAdapter(orthoListRowC);
                    } else if (AtIndex == 3) {
                        orthoListRowD = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListD);
                        lstView_OrthoDetailD.setAdapter(orthoListRowD);
                    } else if (AtIndex == 4) {
                        orthoListRowE = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListE);
                        lstView_OrthoDetailE.setAdapter(orthoListRowE);
                    }
                }else{
                    // An empty Table clears that slot's list view.
                    if (AtIndex == 0) {
                        lstView_OrthoDetailA.setAdapter(null);
                    }else if (AtIndex == 1) {
                        lstView_OrthoDetailB.setAdapter(null);
                    }else if (AtIndex == 2) {
                        lstView_OrthoDetailC.setAdapter(null);
                    }else if (AtIndex == 3) {
                        lstView_OrthoDetailD.setAdapter(null);
                    }else if (AtIndex == 4) {
                        lstView_OrthoDetailE.setAdapter(null);
                    }
                }
            }

            // Runs after every parsed response, so with five categories it runs up to five times,
            // each time seeing only the lists that have arrived so far.
            checkOrthoDetailData(mCheckedOrthoNo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works only in mode "S", so SetMobileYN must come first. It sets bUpdateMode so
     * AnnotationThread takes the note-file branch, then starts a new loader thread.
     */
    public void SetAnnotationFileName(String pFileName){
        if(mMobileYN.equals("S") == false)
            return;

        mAnnotationFileName = pFileName;
        bUpdateMode = true;

        if(annotationThread != null)
            annotationThread.isInterrupted();

        // Each call starts a new thread. The previous one, if any, keeps running.
        annotationThread = new Thread(new AnnotationThread());

        annotationThread.start();
    }

    public void SetMobileYN(String pYN){
        mMobileYN = pYN;
    }

    public void SetMasterKey(String pMasterKey){
        mMasterKey = pMasterKey;
    }

    /**
     * The counterpart of SetAnnotationFileName: it is ignored in mode "S" and, in any other mode,
     * loads mFileName as a background image.
     */
    public void SetFileName(String pFileName){
        if(mMobileYN.equals("S") )
            return;

        mFileName = pFileName;

        if(annotationThread != null)
            annotationThread.isInterrupted();

        annotationThread = new Thread(new AnnotationThread());

        annotationThread.start();
    }

    /**
     * Background loader. It always posts 1 first, then either 3 and stops, or 2 at the end.
     */
    public class AnnotationThread implements Runnable{

        @Override
        public void run() {
            // The progress dialog is requested through the handler because it must be created on
            // the handler's thread, not this worker thread.
            Message msg = new Message();
            msg.what = 1;

            annotationHandler.sendMessage(msg);

            // Takes the note branch only with a non-empty name, mode "S" and bUpdateMode set.
            // Otherwise it tries the background image. If neither name is set, it goes straight to
            // message 2 without loading anything.
            if(mAnnotationFileName != null && mAnnotationFileName.equals("") == false && mMobileYN.equals("S") && bUpdateMode){
                if(getFtpSAMMFile(mAnnotationFileName, "/Scan/") == false){
                    Message msgFailed = new Message();
                    msgFailed.what = 3;
                    annotationHandler.sendMessage(msgFailed);
                    return;
                }
            }
            else {
                if (mFileName != null && mFileName.equals("") == false) {
                    // A null bitmap from the FTP decode or from Glide is reported as failure.
                    mBackImage = getFtpPCImage(mFileName, "/Scan/");
                    if(mBackImage == null){
                        Message msgFailed = new Message();
                        msgFailed.what = 3;
                        annotationHandler.sendMessage(msgFailed);
                        return;
                    }
                }
            }

            // Message 2 makes the handler apply mSAMMFilePath or mBackImage to the canvas.
            Message msgSucess = new Message();
            msgSucess.what = 2;
            annotationHandler.sendMessage(msgSucess);
        }
    }

    /**
     * The first tap shows the memo, shrinks the container to 200 or 300 pixels and opens the
     * keyboard. Taps while the memo is visible only hide the keyboard and leave the memo shown.
     */
    private View.OnClickListener onClickEvent_Text = new View.OnClickListener(){
        @Override
        public void onClick(final View viewParam){
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if(edtText_Memo.getVisibility() == View.GONE) {
                edtText_Memo.setVisibility(View.VISIBLE);
                edtText_Memo.requestFocus();

                if(mHeight <= 1280){
                    mMemoContainer.getLayoutParams().height = 200;
                }else{
                    mMemoContainer.getLayoutParams().height = 300;
                }

                // SHOW_IMPLICIT asks for the keyboard without forcing it.
                imm.showSoftInput(edtText_Memo, InputMethodManager.SHOW_IMPLICIT);
            }else{
                imm.hideSoftInputFromWindow(edtText_Memo.getWindowToken(), 0);
            }
        }
    };

    /**
     * Returns to drawing mode: hides the keyboard, restores the 450 or 750 pixel container and
     * hides the memo.
     */
    private View.OnClickListener onClickEvent_Tablet = new View.OnClickListener(){
        @Override
        public void onClick(final View viewParam){
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtText_Memo.getWindowToken(), 0);

            if(mHeight <= 1280){
                mMemoContainer.getLayoutParams().height = 450;
            }else{
                mMemoContainer.getLayoutParams().height = 750;
            }

            edtText_Memo.setVisibility(View.GONE);
        }
    };

    /**
     * Downloads a note file into the app cache under the same folder layout as the server, and on
     * success stores the local path in mSAMMFilePath.
     */
    private boolean getFtpSAMMFile(String filename, String ftpDir){
        if(filename == null || filename.equals("") )
            return false;

        // Cache Directory Set
        String path = "";
        // Uses the external cache when the SD card is mounted, otherwise internal cache. The
        // remote folder is appended to either root.
        if(AppCommonClass.isSDCardMounted()) {
            path = mContext.getExternalCacheDir().getAbsolutePath();
        }else{
            path = mContext.getCacheDir().getAbsolutePath();
        }

        // Splits the first eight characters 4/2/2. A name starting with 12345678 maps to
        // /Scan/1234/56/78/. Names shorter than eight characters throw.
        ftpDir  = ftpDir + filename.substring(0, 4) + "/" + filename.substring(4, 6) + "/" + filename.substring(6, 8) + "/";

        String localPath = path + ftpDir;

        // A name without an extension gets .spd.
        if(filename.contains(".") == false)
            filename = filename + ".spd";

        if(appCommonClass.useFTPImageDownload){
            FtpClientMgr ftpCliMgr = new FtpClientMgr();
            String strPath = localPath + filename;

            // If no local copy exists, its length is 0, so a size mismatch forces a download.
            File f = new File(strPath);
            if(ftpCliMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))){
                if(ftpCliMgr.login("FTP_USER","FTP_PASSWORD")){
                    ftpCliMgr.setConnectMode(1);
                    ftpCliMgr.cd(ftpDir);
                    boolean isDownloaded = false;
                    // A null listing logs out and fails without touching mSAMMFilePath.
                    FTPFile[] list = ftpCliMgr.list();
                    if(list == null){
                        ftpCliMgr.logout();
                        ftpCliMgr.disconnect();
                        return false;
                    } else {
                        for(FTPFile item:list) {
                            if(item.getName().equals(filename)) {
                                // The download is skipped when the cached file already matches the
                                // server size.
                                if(item.getSize() != f.length()){
                                    isDownloaded = ftpCliMgr.get(localPath, filename, FtpClientMgr.BINARY_FILE_TYPE);
                                    if(isDownloaded==false){
                                        Log.d("FtpDownLoader", "File DownLoad Failed!!");
                                    }else{
                                        Log.d("FtpDownLoader", "File DownLoad Success!!");
                                    }
                                }else{
                                    Log.d("FtpDownLoader", "File is DownLoaded!!");
                                }
                            }
                        }
                    }

                    // A downloaded .ams file is renamed to .spd locally, and the stored path
                    // points at the renamed file.
                    if(filename.contains(".ams")){
                        File file = new File(localPath, filename);
                        filename = filename.replace(".ams",".spd");
                        File targetFile = new File(localPath, filename);
                        file.renameTo(targetFile);
                    }

                    // Set whether or not a listing entry matched, so after a successful login this
                    // path returns true.
                    mSAMMFilePath = localPath + filename;

                    ftpCliMgr.logout();
                    ftpCliMgr.disconnect();
                    return true;
                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftpCliMgr.disconnect();
                }
            }else{
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
            }
        }else{
            // Without FTP, the file is fetched over HTTP from the web server's /ImageData tree
            // using the same dated folder.
            String webServerAddr;
            {
                webServerAddr = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
                webServerAddr = webServerAddr + ftpDir;
            }

            // Only spaces are percent-encoded; no other characters in the name are escaped.
            final String Url = filename.contains(" ") ? webServerAddr + filename.replace(" ", "%20") : webServerAddr + filename;

            // AndroidHttpClient is not allowed to be used from the main thread
            final HttpClient client = AndroidHttpClient.newInstance("Android");
            // Runs on AnnotationThread, which satisfies AndroidHttpClient's rule against use on
            // the main thread.
            final HttpGet getRequest = new HttpGet(Url);

            try {
                HttpResponse response = client.execute(getRequest);
                final int statusCode = response.getStatusLine().getStatusCode();
                // Any status other than 200 fails without writing a file.
                if (statusCode != HttpStatus.SC_OK) {
                    Log.w("ImageDownloader", "Error " + statusCode +
                            " while retrieving bitmap from " + Url);
                    return false;
                }

                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream inputStream = null;
                    FileOutputStream fileOutput = null;
                    try {
                        inputStream = entity.getContent();

                        // Creates each missing directory level from the root down, because mkdir
                        // makes only one level per call.
                        String []folders = localPath.split("/");
                        String dirpath = "/";

                        for(String item : folders){
                            dirpath += item + "/";
                            File dir = new File(dirpath);
                            if(!dir.isDirectory()){
                                dir.mkdir();
                            }
                        }
                        // The file is saved under a .spd name even when the server file is .ams.
                        filename = filename.replace(".ams",".spd");

                        File file = new File(localPath, filename);
                        fileOutput = new FileOutputStream(file, false);

                        // Copies in 1 KB chunks until read returns -1 at end of stream.
                        byte[] buffer = new byte[1024];
                        int bufferLength = 0; //Used to store a temporary size of the buffer

                        while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
                            fileOutput.write(buffer, 0, bufferLength);
                        }

                        // Set only after the whole body has been written.
                        mSAMMFilePath = localPath + filename;

                        fileOutput.close();
                        inputStream.close();

                        // The finally block still runs after this return, closing the streams and
                        // consuming the entity.
                        return true;
                    } catch (Throwable e) {
                        // 저장 중 오류가 나면 정리 후 실패로 처리한다.
                    } finally {
                        if (fileOutput != null) {
                            fileOutput.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        // Consuming the entity releases the HTTP connection.
                        entity.consumeContent();
                    }
                    // Reached only when reading or writing the body threw.
                    return false;
                }
            } catch (IOException e) {
                // Each failure aborts the request so the connection is not left half-read.
                getRequest.abort();
                Log.w("download", "I/O error while retrieving bitmap from " + Url, e);
            } catch (IllegalStateException e) {
                getRequest.abort();
                Log.w("download", "Incorrect URL: " + Url);
            } catch (Exception e) {
                getRequest.abort();
                Log.w("download", "Error while retrieving bitmap from " + Url, e);
            } finally {
                // The client is closed on every HTTP outcome, including early returns.
                if ((client instanceof AndroidHttpClient)) {
                    ((AndroidHttpClient) client).close();
                }
            }
        }

        // Reached after an FTP connect or login failure, a null HTTP entity, or a caught
        // exception.
        return false;
    }

    /**
     * Returns the background image as a Bitmap, or null on any failure. The FTP mode caches and
     * decodes the file; the HTTP mode loads it through Glide.
     */
    private Bitmap getFtpPCImage(String filename, String ftpDir){
        if(filename == null || filename.equals("") )
            return null;

        Bitmap bitmap = null;

        // Cache Directory Set
        String path = "";
        if(AppCommonClass.isSDCardMounted()) {
            path = mContext.getExternalCacheDir().getAbsolutePath();
        }else{
            path = mContext.getCacheDir().getAbsolutePath();
        }

        ftpDir  = ftpDir + filename.substring(0, 4) + "/" + filename.substring(4, 6) + "/" + filename.substring(6, 8) + "/";

        String localPath = path + ftpDir;

        // A name without an extension gets .jpg.
        if(filename.contains(".") == false)
            filename = filename + ".jpg";

        if(appCommonClass.useFTPImageDownload){
            FtpClientMgr ftpCliMgr = new FtpClientMgr();
            String strPath = localPath + filename;

            File f = new File(strPath);
            if(ftpCliMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))){
                if(ftpCliMgr.login("FTP_USER","FTP_PASSWORD")){
                    ftpCliMgr.setConnectMode(1);
                    ftpCliMgr.cd(ftpDir);
                    boolean isDownloaded = false;
                    FTPFile[] list = ftpCliMgr.list();
                    if(list == null){
                        ftpCliMgr.logout();
                        ftpCliMgr.disconnect();
                        return null;
                    } else {
                        for(FTPFile item:list) {
                            if(item.getName().equals(filename)) {
                                if(item.getSize() != f.length()){
                                    isDownloaded = ftpCliMgr.get(localPath, filename, FtpClientMgr.BINARY_FILE_TYPE);
                                    if(isDownloaded==false){
                                        Log.d("FtpDownLoader", "File DownLoad Failed!!");
                                    }else{
                                        Log.d("FtpDownLoader", "File DownLoad Success!!");
                                    }
                                }else{
                                    Log.d("FtpDownLoader", "File is DownLoaded!!");
                                }
                            }
                        }
                    }
                    try {
                        BitmapFactory.Options bfo = new BitmapFactory.Options();
                        // inSampleSize 2 halves each dimension, so a 2000x1500 image decodes as
                        // 1000x750.
                        bfo.inSampleSize = 2;
                        // Returns null if the file was never downloaded, which AnnotationThread
                        // reports as failure.
                        bitmap = BitmapFactory.decodeFile(strPath, bfo);
                        Log.d("FtpDownLoader", "Return Bitmap OK !!");
                    }catch(OutOfMemoryError e){
                        Log.d("FtpDownLoader", "Out of Memory !!");
                        BitmapFactory.Options bfo = new BitmapFactory.Options();
                        // On OutOfMemoryError it retries at a quarter of each dimension (2000x1500
                        // becomes 500x375). A second failure returns null after logging out.
                        bfo.inSampleSize = 4;

                        try {
                            bitmap = BitmapFactory.decodeFile(strPath,bfo);
                            Log.d("FtpDownLoader", "Return Bitmap OK !!");
                        }catch(OutOfMemoryError e2){
                            ftpCliMgr.logout();
                            ftpCliMgr.disconnect();
                            return null;
                        }
                    }
                    ftpCliMgr.logout();
                    ftpCliMgr.disconnect();
                    return bitmap;
                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftpCliMgr.disconnect();
                }
            }else{
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
            }
        }else{
            String webServerAddr;
            // Mode "C" fetches the file directly from /ImageData. Other modes ask RequestPage.aspx
            // (tag Q2) by masterkey, mobileyn and kind, and the file name is not used.
            if(mMobileYN.equals("C"))
            {
                webServerAddr = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
                webServerAddr = webServerAddr + ftpDir + filename;
            }
            else
            {
                webServerAddr = appCommonClass.getRealURL("RequestPage.aspx") + "?request=TxChartView&requesttype=binary&tag=Q2&masterkey=" + mMasterKey + "&mobileyn=" + mMobileYN + "&kind=" + mKind;
            }

            try {
                // get() blocks the calling thread until Glide delivers the bitmap. It is called
                // here from AnnotationThread. Execution and interruption errors become null.
                return Glide.with(mContext).load(webServerAddr).asBitmap().into(-1, -1).get();
            } catch (ExecutionException e) {
                return null;
            } catch (InterruptedException e) {
                return null;
            }
        }

        // Reached when an FTP connect or login fails.
        return null;
    }

    /**
     * Closes any open pen settings panel on the canvas.
     */
    public void setOrthoSpenCloseSettingView(){
        mSPenDrawingView.closeSettingView();
    }

    /***================================================
     * S펜 이미지 저장 데이터 생성 함수
     ==================================================*/
    public Object[] GetInsertTabletData(){
        // Mode "P" skips the capture and returns seven null slots. Otherwise a failure in any of
        // the three uploads returns null instead of a partial array.
        Bitmap captureBitmap = null;

        if(mMobileYN.equals("P") == false) {
            captureBitmap = mSPenDrawingView.getSaveCaptureBitmap(false, false, true);
        }

        // Slots: 0 original image name, 1 thumbnail name, 2 note file name, 3 and 4 canvas bytes
        // captured with different flags, 5 note file bytes, 6 width and height as text such as
        // "1200,800".
        Object[] arrayData = new Object[7];
        if(captureBitmap != null) {
            // Passing a null bitmap makes uploadFtpImage capture its own full canvas image. The
            // empty suffix keeps the plain generated name.
            String originalImage = uploadFtpImage("", null, appCommonClass.useFTPImageDownload);
            if (originalImage == null)
                return null;

            // The thumbnail is the captured bitmap with the _Thumbnail suffix. In FTP mode
            // uploadFtpImage recycles the bitmap it writes.
            String thumbnail = uploadFtpImage("_Thumbnail", captureBitmap, appCommonClass.useFTPImageDownload);
            if (thumbnail == null)
                return null;

            // Each getImageFileName call takes a new millisecond timestamp, so this name's stamp
            // can differ from the two image names.
            String annotationFileName = uploadFtpAnnotation(getImageFileName() + "_Annotation", "/Scan/", appCommonClass.useFTPImageDownload);
            if (annotationFileName == null)
                return null;

            arrayData[0] = originalImage;
            arrayData[1] = thumbnail;
            arrayData[2] = annotationFileName;
            arrayData[3] = mSPenDrawingView.getSaveCaptureByteArray(true, false, false);
            arrayData[4] = mSPenDrawingView.getSaveCaptureByteArray(false, false, false);
            // Writes the note file into the cache again and stores its bytes.
            arrayData[5] = saveAnnotationFile(annotationFileName);
            arrayData[6] = String.valueOf(captureBitmap.getWidth()) + "," + String.valueOf(captureBitmap.getHeight());
        }
        return arrayData;
    }

    /**
     * In FTP mode, saves the bitmap to the cache as PNG data under a .jpg name, uploads it to the
     * dated remote folder, and returns the file name, or null on failure. Without FTP it only
     * generates and returns the name. Either way mFileName is replaced.
     */
    public String uploadFtpImage(String fileNameAppend, Bitmap bitmap, boolean mUseFTPImageDownload) {
        if (mUseFTPImageDownload) {
            FtpClientMgr ftpCliMgr = new FtpClientMgr();

            if (fileNameAppend == null)
                fileNameAppend = "";

            // A missing bitmap is replaced by a fresh canvas capture.
            if (bitmap == null)
                bitmap = mSPenDrawingView.getSaveCaptureBitmap(false, false, false);

            // A new timestamped name for every call; it also decides the remote folder.
            mFileName = getImageFileName();
            String localPath = "";
            String uploadPath = "";
            String remotePath = "";

                if (AppCommonClass.isSDCardMounted()) {
                    uploadPath = mContext.getExternalCacheDir() + "/";
                    localPath = mContext.getExternalCacheDir() + "/" + mFileName + fileNameAppend + ".jpg";
                    // The remote folder comes from the first eight characters of the generated
                    // name.
                    remotePath = getFtpDirectoryPath(mFileName, "/Scan/");
                } else {
                    uploadPath = mContext.getCacheDir() + "/";
                    localPath = mContext.getCacheDir() + "/" + mFileName + fileNameAppend + ".jpg";
                    remotePath = getFtpDirectoryPath(mFileName, "/Scan/");
                }


                FileOutputStream cacheStream = null;
                try {
                    cacheStream = new FileOutputStream(localPath);
                    // The quality value 100 has no effect for lossless PNG. The bitmap is recycled
                    // right after, so the caller must not draw it again.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, cacheStream);
                    bitmap.recycle();
                    bitmap = null;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    android.util.Log.d("Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving");
                    return null;
                } finally {
                    if (cacheStream != null) {
                        try {
                            cacheStream.close();
                        } catch (IOException e) {
                        }
                    }
                }

                // When useRansomwareDllSave is set, the cached file is also handed to
                // appCommonClass.uploadFileFtpRansomwareDll before the regular FTP upload.
                if (appCommonClass.useRansomwareDllSave)
                    appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, uploadPath, remotePath, mFileName + fileNameAppend + ".jpg");

                // Passive-mode setting, folder change and upload happen only after connect and
                // login succeed.
                if (ftpCliMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
                    if (ftpCliMgr.login("FTP_USER", "FTP_PASSWORD")) {
                        ftpCliMgr.setConnectMode(1);

                        ftpCliMgr.cd(remotePath);

                        // 이미지 업로드
                        if (ftpCliMgr.put(uploadPath, mFileName + fileNameAppend + ".jpg", FtpClientMgr.BINARY_FILE_TYPE, 1) == false) {
                            Log.d("FtpUpLoad", "File UpLoad Failed!!");
                        } else {
                            ftpCliMgr.logout();
                            ftpCliMgr.disconnect();

                            // The file name, not the path, is the success value.
                            return mFileName + fileNameAppend + ".jpg";
                        }

                        ftpCliMgr.logout();
                        ftpCliMgr.disconnect();
                    } else {
                        Log.d("FtpDownLoader", "FTP Login Failed!!");
                        ftpCliMgr.disconnect();
                    }
                } else {
                    Log.d("FtpDownLoader", "FTP Connect Failed!!");
                }
        } else {
            if (fileNameAppend == null)
                fileNameAppend = "";

            mFileName = getImageFileName();

            return mFileName + fileNameAppend + ".jpg";
        }

        // Reached after a failed connect, login or upload.
        return null;
    }

    /**
     * Writes the canvas note file to the cache as fileName.spd, uploads it by FTP, and returns
     * that name, or null on failure. Without FTP it returns the name and writes nothing.
     */
    public String uploadFtpAnnotation(String fileName, String remotePrefix, boolean mUseFTPImageDownload) {
        if (mUseFTPImageDownload) {
            FtpClientMgr ftpCliMgr = new FtpClientMgr();

            String localPath = "";
            String uploadPath = "";
            String remotePath = "";

                if (AppCommonClass.isSDCardMounted()) {
                    uploadPath = mContext.getExternalCacheDir() + "/";
                    localPath = mContext.getExternalCacheDir() + "/" + fileName + ".spd";
                    remotePath = getFtpDirectoryPath(fileName, "/Scan/");
                } else {
                    uploadPath = mContext.getCacheDir() + "/";
                    localPath = mContext.getCacheDir() + "/" + fileName + ".spd";
                    remotePath = getFtpDirectoryPath(fileName, "/Scan/");
                }


                // The cached note file must exist before either upload path reads it.
                mSPenDrawingView.getNoteFile(localPath);

                // As in uploadFtpImage, the optional extra upload always targets the /Scan/
                // folder.
                if (appCommonClass.useRansomwareDllSave)
                    appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, uploadPath, remotePath, fileName + ".spd");

                if (ftpCliMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
                    if (ftpCliMgr.login("FTP_USER", "FTP_PASSWORD")) {
                        ftpCliMgr.setConnectMode(1);

                        // The FTP target folder uses remotePrefix.
                        ftpCliMgr.cd(getFtpDirectoryPath(fileName, remotePrefix));

                        // 주석 파일 업로드
                        if (ftpCliMgr.put(uploadPath, fileName + ".spd", FtpClientMgr.BINARY_FILE_TYPE, 1) == false) {
                            Log.d("FtpUpLoad", "File UpLoad Failed!!");
                        } else {
                            ftpCliMgr.logout();
                            ftpCliMgr.disconnect();

                            return fileName + ".spd";
                        }

                        ftpCliMgr.logout();
                        ftpCliMgr.disconnect();
                    } else {
                        Log.d("FtpDownLoader", "FTP Login Failed!!");
                        ftpCliMgr.disconnect();
                    }
                } else {
                    Log.d("FtpDownLoader", "FTP Connect Failed!!");
                }
        } else {
            return fileName + ".spd";
            }

        return null;
    }

    /**
     * Builds a 17-digit timestamp followed by "_", the chart id, "_" and the patient name from
     * appCommonClass. The first eight digits are the year, month and day, which
     * getFtpDirectoryPath splits into folders.
     */
    public String getImageFileName() {
        String fileName = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        fileName += sdf.format(System.currentTimeMillis());

        fileName += "_" + appCommonClass.recPatientChartId + "_" + appCommonClass.recPatientName;

        return fileName;
    }

    /**
     * For a name starting with 12345678 and prefix "/Scan/", returns /Scan/1234/56/78/. The name
     * must have at least eight characters.
     */
    public String getFtpDirectoryPath(String fileName, String remotePath){
        return remotePath + fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";
    }

    /**
     * Chooses the same cache root as the upload methods and returns the bytes that getNoteFile
     * produces while writing pFileName.spd.
     */
    public byte[] saveAnnotationFile(String pFileName){
        String lFileName = "";

        if (AppCommonClass.isSDCardMounted())
            lFileName = mContext.getExternalCacheDir() + "/" + pFileName + ".spd";
        else
            lFileName = mContext.getCacheDir() + "/" + pFileName + ".spd";

        return mSPenDrawingView.getNoteFile(lFileName);
    }

    /***================================================
     * asynctask 외부 응답 함수 받기
     ==================================================*/
    private class HttpThread extends AsyncTask<Object, Void, InputStream> {

        /**
         * Filled in doInBackground and read in onPostExecute, which Android runs afterwards on the
         * UI thread.
         */
        int mAtRequestCode;
        int mAtIndex;

        @Override
        protected InputStream doInBackground(Object... params) {
            if(params != null){
                if(params.length > 0) {
                    mAtRequestCode = (Integer)params[0];
                    mAtIndex = (Integer)params[3];
                }
            }

            // Posts params[2] to the URL in params[1]. The stream may be null if the post fails.
            return MultipartPost.executeMultipartPost((MultipartParams) params[2], (String) params[1]);
        }

        @Override
        protected void onPostExecute(InputStream result) {
            // A null result is ignored, so that slot keeps the empty list created before the
            // request.
            if(result != null) {
                if (mAtRequestCode == REQUEST_CODE_DATA_ORTHODETAIL) {
                    setOrthoList(mAtIndex, result);
                }
            }
        }
    }

}
