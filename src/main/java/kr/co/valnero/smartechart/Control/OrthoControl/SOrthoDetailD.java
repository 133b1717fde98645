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

public class SOrthoDetailD extends OrthoDetail {

    private LinearLayout mMemoContainer;
    private String mFileName;
    private String mSAMMFilePath;
    private String mAnnotationFileName;
    private String mMasterKey;
    private String mMobileYN = "S";
    private Bitmap mBackImage;
    private SPenDrawingView mSPenDrawingView;
    private Handler annotationHandler;
    private Thread annotationThread;
    private ProgressDialog prsDialog;
    boolean bUpdateMode, bEditable = true, isExistDataLoaded = false, isExistSavedData = false;

    private int mHeight = 0;

    private String mCheckedOrthoNo;
    private final int REQUEST_CODE_DATA_ORTHODETAIL = 101;
    boolean isSaveClose = false;
    boolean mBolVisibleTeeth = false;
    boolean mBolUseBackgroudLine = false;
    Button btn_Text, btn_Tablet;

    public SOrthoDetailD(Context context, AttributeSet attrs, String strKind, String strDoctor, String strAssist, ArrayList<Ortho> list, String strCheckedOrthoNo) {
        super(context, attrs, R.layout.ct_sorthodetail_d);

        // 특정 교정 차트를 선택했을 경우 해당 교정 차트만을 표시하기 위한 교정 차트 소분류 값
        mCheckedOrthoNo = strCheckedOrthoNo;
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

        // These are set before setOrthoList because each request reads mTreatDoctorId. The title
        // and list views above must already be bound because setOrthoList writes the titles.
        mKind = strKind;
        mTreatDoctorId = strDoctor;
        mAssistId = strAssist;

        setOrthoList(mKind, list);

        initalizeControl();
    }

    private void initalizeControl() {

        btn_Text = (Button) findViewById(R.id.Button_Text);
        btn_Tablet = (Button) findViewById(R.id.Button_Tablet);
        btn_Text.setTextColor(Color.WHITE);
        btn_Tablet.setTextColor(Color.WHITE);
        btn_Text.setOnClickListener(onClickEvent_Text);
        btn_Tablet.setOnClickListener(onClickEvent_Tablet);

        mMemoContainer = (LinearLayout) findViewById(R.id.LinearLayout_MemoParent);
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mHeight = display.getHeight();
        // The display height in pixels picks the layout: 1280 or less counts as the smaller
        // screen.
        if (mHeight <= 1280)
            mMemoContainer.getLayoutParams().height = 450;
        else
            mMemoContainer.getLayoutParams().height = 750;

        // S펜 설정
        initalizeSCanvas();

        // Annotation 불러오는 핸들러
        annotationHandler = new Handler() {
            // Runs on the thread that created the view and is the only place AnnotationThread
            // touches the UI. 1 opens the progress dialog, 2 applies the loaded note or background
            // and closes it, 3 closes it and shows the failure alert. Messages are handled in the
            // order sent, so 1 is always handled before 2 or 3 from the same run.
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    prsDialog = ProgressDialog.show(mContext, "정보를 불러오는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
                }
                else if (msg.what == 2) {

                    // The tablet note file takes priority. The PC image is used only when there is
                    // no note path or the flag is not "S".
                    if (mSAMMFilePath != null && mMobileYN.equals("S") && !mSAMMFilePath.equals("")) {

                        boolean isSAM = mSPenDrawingView.loadNoteFile(mSAMMFilePath);
                        if (isSAM == false) {

                            // 실패 시 경고 표시
                            msg.what = 3;
                            // On a failed note load, the failure is handed to the what == 3
                            // branch. That branch closes the progress dialog and warns.
                            annotationHandler.sendMessage(Message.obtain(msg));
                            return;
                        }
                    } else {

                        if (mFileName != null && mBackImage != null) {

                            // PC 이미지 넣어주기
                            mSPenDrawingView.setBackgroundImage(mBackImage, SPenDrawingView.BACKGROUND_IMAGE_MODE_TOP);
                            mSPenDrawingView.setEnableDrawing(false);
                        }
                    }

                    // Any failure closing the dialog, including a null prsDialog, is ignored so
                    // that isExistDataLoaded is still set.
                    try {
                        prsDialog.cancel();
                        prsDialog.dismiss();
                        prsDialog = null;
                    } catch (Exception ex) {
                    }
                    // This flag is set only on the success path. What 3 leaves it unchanged.
                    isExistDataLoaded = true;
                } else if (msg.what == 3) {
                    try {
                        prsDialog.cancel();
                        prsDialog.dismiss();
                        prsDialog = null;
                    } catch (Exception ex) {

                    }

                    AlertDialog.Builder msgBuilder = new AlertDialog.Builder(mContext);
                    msgBuilder.setTitle("경고");
                    msgBuilder.setMessage("파일을 불러오는데 실패했습니다. 다시 시도해주세요.");
                    msgBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {// 사용자 결정에 따라서 행동을 지시하는 리스너
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss(); // 닫기가 선택되면 창 닫음
                        }
                    });
                    msgBuilder.show(); // 메시지 상자를 보여줌..
                }
                super.handleMessage(msg);
            }
        };

        // The text editor starts hidden, so the drawing area is what shows first.
        edtText_Memo.setVisibility(View.GONE);
    }

    private void initalizeSCanvas() {

        // The setting layout string maps are registered before the drawing view is looked up.
        SPenSDKUtils.addTalkbackAndDescriptionStringResourceMap(SPenSDKUtils.getSettingLayoutLocaleResourceMap(true, true, true, true));
        SPenSDKUtils.getSettingLayoutStringResourceMap(true, true, true, true);
        mSPenDrawingView = (SPenDrawingView) findViewById(R.id.SPenDrawingView);
        mSPenDrawingView.setVisibleTeethControl(false);
        mSPenDrawingView.setVisibleInsertButton(false);
    }

    /**
     * Does the network work off the UI thread and reports only through annotationHandler. If
     * neither name applies, it still sends 2, so the dialog closes with nothing loaded.
     */
    public class AnnotationThread implements Runnable {
        @Override
        public void run() {

            Message msg = new Message();
            msg.what = 1;
            annotationHandler.sendMessage(msg);
            //============================ ANNOTATION

            // Getting Annotation File
            if (mAnnotationFileName != null && !mAnnotationFileName.equals("") && mMobileYN.equals("S") && bUpdateMode == true) {
                if (!getFtpSAMMFile(mAnnotationFileName, "/Scan/")) {
                    msg = new Message();
                    msg.what = 3;
                    annotationHandler.sendMessage(msg);
                    return;
                }
            } else if (mFileName != null && !mFileName.equals("")) {
                mBackImage = getFtpPCImage(mFileName, "/Scan/");
                if (mBackImage == null) { // 실패

                    // 배경 이미지를 가져오지 못한 경우 경고 표시
                    msg = new Message();
                    msg.what = 3;
                    annotationHandler.sendMessage(msg);
                    return;
                }
            }

            msg = new Message();
            msg.what = 2;
            annotationHandler.sendMessage(msg);

            //============================ ANNOTATION
        }
    }

    private class HttpThread extends AsyncTask<Object, Void, InputStream> {

        int mAtRequestCode;
        int mAtIndex;

        @Override
        protected InputStream doInBackground(Object... params) {
            // 데이터 전송
            // params => [0]:RequestCode, [1]:RequestURL, [2]:(MultipartParams) requestArguments, [3]:Index
            if (params != null && params.length > 0) {
                mAtRequestCode = (Integer)params[0];

                // 응답을 채울 목록의 순번
                mAtIndex = (Integer)params[3];
            }

            return MultipartPost.executeMultipartPost((MultipartParams) params[2], (String)params[1]);
        }

        @Override
        protected void onPostExecute(InputStream result) {
            if (result != null) {
                switch (mAtRequestCode) {
                    case REQUEST_CODE_DATA_ORTHODETAIL :
                        setOrthoList(mAtIndex, result);
                        break;
                }
            }
        }
    }

    /**
     * Only the first five entries get a title and a fresh list. The list is created before its
     * request is sent, so a response always has a list to add to. Entries past index 4 still send
     * a request, but their response fills no column.
     */
    private void setOrthoList(String strKind, ArrayList<Ortho> list) {
        String strRequestURL = appCommonClass.getRealURL("RequestPage.aspx");
        try {
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    orthoDetailListA = new ArrayList<>();
                    txtView_TitleA.setText(list.get(i).getOrthoName());
                }
                else if (i == 1) {
                    orthoDetailListB = new ArrayList<>();
                    txtView_TitleB.setText(list.get(i).getOrthoName());
                }
                else if (i == 2) {
                    orthoDetailListC = new ArrayList<>();
                    txtView_TitleC.setText(list.get(i).getOrthoName());
                }
                else if (i == 3) {
                    orthoDetailListD = new ArrayList<>();
                    txtView_TitleD.setText(list.get(i).getOrthoName());
                }
                else if (i == 4) {
                    orthoDetailListE = new ArrayList<>();
                    txtView_TitleE.setText(list.get(i).getOrthoName());
                }

                MultipartParams params = new MultipartParams();
                params.addMultipartContent("request", "TxOrthoControl");
                params.addMultipartContent("requesttype", "json");
                params.addMultipartContent("tag", "Q6");
                // The detail rows for a column are looked up by the heading's upper key and the
                // treating doctor.
                params.addMultipartContent("levelkey", list.get(i).getUpperKey());     // 상위 키 사용
                params.addMultipartContent("doctorid", mTreatDoctorId);               // 담당의 id

                // Android 3.0 이상에서는 요청이 병렬로 처리되도록 THREAD_POOL_EXECUTOR 사용
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_ORTHODETAIL, strRequestURL, params, i);
                else
                    new HttpThread().execute(REQUEST_CODE_DATA_ORTHODETAIL, strRequestURL, params, i);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The expected response is {"Result":bool,"Table":[{Chk,OrthoKey,OrthoName,UpperKey}]}. A
     * missing key throws JSONException, which is caught below, and checkOrthoDetailData is then
     * skipped for this response.
     */
    private void setOrthoList(int atIndex, InputStream is) {
        try {
            String strResult = ConvertUtilClass.getString(is);
            if (strResult == "") {
                return;
            }

            JSONObject json = new JSONObject(strResult);
            if(json.getBoolean("Result")) {
                JSONArray table = json.getJSONArray("Table");
                int nCount = table.length();

                // An empty table clears that column's adapter. A false Result leaves the column as
                // it was.
                if (nCount > 0) {
                    for (int i = 0; i < nCount; i++) {
                        JSONObject root = table.getJSONObject(i);
                        Ortho orthoData = new Ortho();

                        orthoData.setChk(root.getString("Chk"));
                        orthoData.setOrthoKey(root.getString("OrthoKey"));
                        orthoData.setOrthoName(root.getString("OrthoName"));
                        orthoData.setUpperKey(root.getString("UpperKey"));

                        if (atIndex == 0) {
                            orthoDetailListA.add(orthoData);
                        }
                        else if (atIndex == 1) {
                            orthoDetailListB.add(orthoData);
                        }
                        else if (atIndex == 2) {
                            orthoDetailListC.add(orthoData);
                        }
                        else if (atIndex == 3) {
                            orthoDetailListD.add(orthoData);
                        }
                        else if (atIndex == 4) {
                            orthoDetailListE.add(orthoData);
                        }
                    }

                    if (atIndex == 0) {
                        orthoListRowA = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListA);
                        lstView_OrthoDetailA.setAdapter(orthoListRowA);
                    }
                    else if (atIndex == 1) {
                        orthoListRowB = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListB);
                        lstView_OrthoDetailB.setAdapter(orthoListRowB);
                    }
                    else if (atIndex == 2) {
                        orthoListRowC = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListC);
                        lstView_OrthoDetailC.setAdapter(orthoListRowC);
                    }
                    else if (atIndex == 3) {
                        orthoListRowD = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListD);
                        lstView_OrthoDetailD.setAdapter(orthoListRowD);
                    }
                    else if (atIndex == 4) {
                        orthoListRowE = new OrthoListRow(mContext, R.layout.ct_orthodetailrow, orthoDetailListE);
                        lstView_OrthoDetailE.setAdapter(orthoListRowE);
                    }

                } else {
                    if (atIndex == 0) {
                        lstView_OrthoDetailA.setAdapter(null);
                    }
                    else if (atIndex == 1) {
                        lstView_OrthoDetailB.setAdapter(null);
                    }
                    else if (atIndex == 2) {
                        lstView_OrthoDetailC.setAdapter(null);
                    }
                    else if (atIndex == 3) {
                        lstView_OrthoDetailD.setAdapter(null);
                    }
                    else if (atIndex == 4) {
                        lstView_OrthoDetailE.setAdapter(null);
                    }
                }
            }

            // 현재 교정 리스트 중 조건과 일치하는 항목이 있을 시 해당 항목을 자동으로 띄워줌
            checkOrthoDetailData(mCheckedOrthoNo);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Ignored unless the mobile flag is "S", so SetMobileYN must come first. Each call starts a
     * new loader thread.
     */
    public void SetAnnotationFileName(String strFileName) {
        if (!mMobileYN.equals("S")) {
            return;
        }

        mAnnotationFileName = strFileName;

        // Update mode makes AnnotationThread take the note-file branch instead of the PC image
        // branch.
        bUpdateMode = true;
        if (annotationThread != null)
            annotationThread.isInterrupted();
        annotationThread = new Thread(new AnnotationThread());
        annotationThread.start();
    }

    public void SetMobileYN(String strMobileYN) {
        mMobileYN = strMobileYN;
    }

    public void SetMasterKey(String strMasterKey) {
        mMasterKey = strMasterKey;
    }

    /**
     * Only non-tablet flags load the PC image. Under "S" the name is not even stored.
     */
    public void SetFileName(String strFileName) {
        if (mMobileYN.equals("S")) { // Tablet 이므로.
            return;
        }

        mFileName = strFileName;
        if (annotationThread != null)
            annotationThread.isInterrupted();
        annotationThread = new Thread(new AnnotationThread());
        annotationThread.start();
    }

    private boolean getFtpSAMMFile(String strFileName, String strBasePath) {
        // An empty name returns false, which the caller turns into the load-failure warning.
        if (strFileName == null || strFileName.equals("")) {
            return false;
        }

        String strAbsoluteBackPath;
        if (AppCommonClass.isSDCardMounted())
            strAbsoluteBackPath = mContext.getExternalCacheDir().getAbsolutePath();
        else
            strAbsoluteBackPath = mContext.getCacheDir().getAbsolutePath();

        // The server folder comes from the first eight characters of the name, split 4/2/2, so
        // "12345678_x" maps to "/Scan/1234/56/78/". A name shorter than eight characters throws
        // StringIndexOutOfBoundsException before any download starts.
        String strFolderPath = strBasePath + strFileName.substring(0, 4) + "/" + strFileName.substring(4, 6) + "/" + strFileName.substring(6, 8) + "/";
        String strAbsolutePath = strAbsoluteBackPath + strBasePath + strFileName.substring(0, 4) + "/" + strFileName.substring(4, 6) + "/" + strFileName.substring(6, 8) + "/";
        // A name without an extension is taken to be a note file.
        if (!strFileName.contains(".")) {
            strFileName += ".spd";
        }

        if(appCommonClass.useFTPImageDownload) {
            FtpClientMgr ftpClient = new FtpClientMgr();

            String filePath = strAbsolutePath + strFileName;
            File fDownNew = new File(filePath);
            if (ftpClient.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {//ip,port객체생성
                if (ftpClient.login("<FTP_USER>", "<FTP_PASSWORD>"))//로그인
                {
                    ftpClient.setConnectMode(1);
                    ftpClient.cd(strFolderPath);
                    FTPFile[] fFileList = ftpClient.list();

                    if (fFileList == null) {
                        ftpClient.logout();//로그아웃
                        ftpClient.disconnect();//접속 해제
                        return false;
                    }

                    for (FTPFile fInFile : fFileList) {
                        if (fInFile.getName().equals(strFileName)) {

                            // A missing local file has length 0, so any non-empty remote file is
                            // downloaded. A cached copy is reused only when its size matches the
                            // server listing.
                            if (fInFile.getSize() != fDownNew.length()) //다른경우
                            {
                                if (ftpClient.get(strAbsolutePath, strFileName, FtpClientMgr.BINARY_FILE_TYPE) == false) //다운로드
                                {
                                    Log.d("FtpDownLoader", "File DownLoad Failed!!");
                                } else {
                                    Log.d("FtpDownLoader", "File DownLoad Success!!");
                                }
                            } else           //다운로드 할 파일거 기존에 있는거랑 같은사이즈일때
                            {
                                Log.d("FtpDownLoader", "File is DownLoaded!!");
                            }
                        }
                    }
                    // The note is loaded from a .spd path, so an .ams download is renamed in
                    // place. mSAMMFilePath then points at the renamed file.
                    if (strFileName.contains(".ams")) {
                        File file = new File(strAbsolutePath, strFileName);
                        strFileName = strFileName.replace(".ams", ".spd");
                        File newFile = new File(strAbsolutePath, strFileName);
                        file.renameTo(newFile);
                    }
                    // Returns true once the listing succeeds, even if no entry matched or the
                    // download failed. A missing file then shows up when loadNoteFile fails in the
                    // handler, which switches to the warning.
                    mSAMMFilePath = strAbsolutePath + strFileName;

                    ftpClient.logout();//로그아웃
                    ftpClient.disconnect();//접속 해제
                    return true;
                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftpClient.disconnect();
                }
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
            }
        }
        else {
            String strWebSrc = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
            strWebSrc += strFolderPath;
            // Only spaces are escaped in the URL, and the local file keeps its original name.
            if (strFileName.contains(" ")) {
                strFileName = strFileName.replace(" ", "%20");
            }
            strWebSrc += strFileName;

            AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
            HttpGet httpGet = new HttpGet(strWebSrc);
            try {
                try {
                    HttpResponse response = httpClient.execute(httpGet);
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode != HttpStatus.SC_OK) {
                        Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + strWebSrc);
                        return false;
                    }

                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        InputStream inStream = null;
                        try {
                            inStream = entity.getContent();
                            String tempPath = "/";
                            // mkdir creates only one level, so the cache path is built from the
                            // root one folder at a time. Folders that already exist are skipped.
                            String[] paths = strAbsolutePath.split("/");
                            for (String folder : paths) {
                                tempPath += folder + "/";
                                File dir = new File(tempPath);
                                if (!dir.isDirectory()) {
                                    dir.mkdir();
                                }
                            }

                            // Whatever the server extension, the file is stored under the .spd
                            // name, matching the FTP branch after its rename.
                            String strSPDFile = strFileName.replace(".ams", ".spd");
                            File file = new File(strAbsolutePath, strSPDFile);
                            FileOutputStream fOutput = new FileOutputStream(file);
                            try {
                                byte[] data = new byte[1024];
                                int count;
                                while ((count = inStream.read(data)) > 0) {
                                    fOutput.write(data, 0, count);
                                }
                            } finally {
                                fOutput.close();
                            }

                            mSAMMFilePath = strAbsolutePath + strSPDFile;

                            inStream.close();

                            return true;
                        } finally {
                            if (inStream != null) {
                                inStream.close();
                            }
                            entity.consumeContent();
                        }
                    }
                } catch (IOException e) {
                    httpGet.abort();
                    Log.w("download", "I/O error while retrieving bitmap from " + strWebSrc, e);
                } catch (IllegalStateException e) {
                    httpGet.abort();
                    Log.w("download", "Incorrect URL: " + strWebSrc);
                } catch (Exception e) {
                    httpGet.abort();
                    Log.w("download", "Error while retrieving bitmap from " + strWebSrc, e);
                }
            } finally {
                if ((httpClient instanceof AndroidHttpClient)) {
                    httpClient.close();
                }
            }
        }

        return false;
    }

    private Bitmap getFtpPCImage(String strFile, String strBasePath) {
        if (strFile == null || strFile.equals("")) {
            return null;
        }

        String strTempFile = strFile;

        String strAbsoluteBackPath;
        if (AppCommonClass.isSDCardMounted())
            strAbsoluteBackPath = mContext.getExternalCacheDir().getAbsolutePath();
        else
            strAbsoluteBackPath = mContext.getCacheDir().getAbsolutePath();

        String strFolderPath = strBasePath + strTempFile.substring(0, 4) + "/" + strTempFile.substring(4, 6) + "/" + strTempFile.substring(6, 8) + "/";
        String strAbsolutePath = strAbsoluteBackPath + strBasePath + strTempFile.substring(0, 4) + "/" + strTempFile.substring(4, 6) + "/" + strTempFile.substring(6, 8) + "/";
        // A name without an extension is taken to be a JPEG.
        if (!strTempFile.contains(".")) {
            strTempFile += ".jpg";
        }

        if(appCommonClass.useFTPImageDownload) {
            FtpClientMgr ftpClient = new FtpClientMgr();

            String filePath = strAbsolutePath + strTempFile;
            File fDownNew = new File(filePath);
            if (ftpClient.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {//ip,port객체생성
                if (ftpClient.login("<FTP_USER>", "<FTP_PASSWORD>"))//로그인
                {
                    ftpClient.setConnectMode(1);
                    ftpClient.cd(strFolderPath);
                    FTPFile[] fFileList = ftpClient.list();

                    // A failed listing returns null before any decode is attempted.
                    if (fFileList == null) {
                        ftpClient.logout();//로그아웃
                        ftpClient.disconnect();//접속 해제
                        return null;
                    }

                    for (FTPFile fInFile : fFileList) {
                        if (fInFile.getName().equals(strTempFile)) {

                            if (fInFile.getSize() != fDownNew.length()) //다른경우
                            {
                                if (ftpClient.get(strAbsolutePath, strTempFile, FtpClientMgr.BINARY_FILE_TYPE) == false) //다운로드
                                {
                                    Log.d("FtpDownLoader", "File DownLoad Failed!!");
                                } else {
                                    Log.d("FtpDownLoader", "File DownLoad Success!!");
                                }
                            } else           //다운로드 할 파일거 기존에 있는거랑 같은사이즈일때
                            {
                                Log.d("FtpDownLoader", "File is DownLoaded!!");
                            }
                        }
                    }
                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftpClient.disconnect();
                    return null;
                }
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                return null;
            }

            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            try {
                // A sample size of 2 halves each side, so a 4000x3000 scan decodes to 2000x1500 at
                // a quarter of the memory. After an OutOfMemoryError it retries at 4, giving
                // 1000x750. A second failure returns null, which the caller reports as a load
                // failure.
                options.inSampleSize = 2;
                bitmap = BitmapFactory.decodeFile(strAbsolutePath + strTempFile, options);
                Log.d("FtpDownLoader", "Return Bitmap OK !!");
            } catch (OutOfMemoryError e) {
                Log.d("FtpDownLoader", "Out of Memory !!");
                options.inSampleSize = 4;
                try {
                    bitmap = BitmapFactory.decodeFile(strAbsolutePath + strTempFile, options);
                    Log.d("FtpDownLoader", "Return Bitmap OK !!");
                } catch (OutOfMemoryError e1) {
                    ftpClient.logout();//로그아웃
                    ftpClient.disconnect();//접속 해제
                    return null;
                }
            }


            ftpClient.logout();//로그아웃
            ftpClient.disconnect();//접속 해제
            return bitmap;
        }
        else {
            String strWebSrc = null;
            // With flag "C" the image file is fetched straight from ImageData. Any other flag asks
            // the request page for it by master key and kind, so SetMasterKey must be called
            // first.
            if (mMobileYN.equals("C")) {
                strWebSrc = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData";
                strWebSrc += strFolderPath;
                strWebSrc += strTempFile;
            } else
                strWebSrc = appCommonClass.getRealURL("RequestPage.aspx") + "?" +
                        "request=TxChartView&" +
                        "requesttype=binary&" +
                        "tag=Q2&" +
                        "masterkey=" + mMasterKey + "&" + "mobileyn=" + mMobileYN + "&kind=" + mKind;

            try {
                // get() blocks until Glide has the bitmap, so this must run off the UI thread.
                // AnnotationThread is the caller. Either exception returns null and leads to the
                // warning dialog.
                return Glide
                        .with(this.mContext)
                        .load(strWebSrc)
                        .asBitmap()
                        .into(-1, -1)
                        .get();
            } catch (ExecutionException e) {
                return null;
            } catch (InterruptedException e) {
                return null;
            }
        }
    }

    public void setOrthoSpenCloseSettingView() {
        mSPenDrawingView.closeSettingView();
    }


    /**
     * The result layout is: [0] image name, [1] thumbnail name, [2] annotation name, [3] and [4]
     * capture bytes, [5] note file bytes, [6] "width,height". Under flag "P" there is no capture,
     * so all seven slots are null. Any failed upload returns null instead of the array.
     */
    public Object[] GetInsertTabletData() {
        Bitmap bitmap = null;
        if (mMobileYN.equals("P" )== false) {

            bitmap = mSPenDrawingView.getSaveCaptureBitmap(false, false, true);

        }

        // 순서대로
        Object[] object = new Object[7];

        if (bitmap != null) {

            String strFileName = this.uploadFtpImage("", null,appCommonClass.useFTPImageDownload);
            if (strFileName == null) {

                // FTP 업로드 실패
                return null;
            }

            object[0] = strFileName;

            strFileName = this.uploadFtpImage("_Thumbnail", bitmap,appCommonClass.useFTPImageDownload);
            if (strFileName == null) {

                // FTP 업로드 실패
                return null;
            }

            object[1] = strFileName;

            // Save Annotation File
            strFileName = this.uploadFtpAnnotation(this.getImageFileName() + "_Annotation", "/Scan/",appCommonClass.useFTPImageDownload);
            if (strFileName == null) {

                // FTP 업로드 실패
                return null;
            }
            object[2] = strFileName;

            byte[] byteImage = this.mSPenDrawingView.getSaveCaptureByteArray(true, false, false);
            object[3] = byteImage;

            byteImage = this.mSPenDrawingView.getSaveCaptureByteArray(false, false, false);
            object[4] = byteImage;

            byteImage = saveAnnotationFile(strFileName);
            object[5] = byteImage;

            // Stored as text, e.g. a 1600x1200 capture gives "1600,1200".
            object[6] = (bitmap.getWidth() + "," + bitmap.getHeight());

        }

        return object;
    }

    public String uploadFtpImage(String strAddName, Bitmap bitmAddImage, boolean isUseFTP)
    {
        if(isUseFTP) {
            FtpClientMgr ftpClient = new FtpClientMgr();

            if (strAddName == null) {

                strAddName = "";
            }

            // UPLOAD 할 이미지 가져오기
            if (bitmAddImage == null)
                bitmAddImage = this.mSPenDrawingView.getSaveCaptureBitmap(false, false, false);

            // Each call takes a fresh timestamped name and overwrites mFileName. The returned name
            // therefore matches only the file written by this call.
            mFileName = this.getImageFileName();

            // Save Image File
            String strLocalFilePath;
            String strLocalDirPath;

            // 로컬 경로
            if (AppCommonClass.isSDCardMounted()) {
                strLocalDirPath = mContext.getExternalCacheDir() + "/";
                strLocalFilePath = mContext.getExternalCacheDir() + "/" + mFileName + strAddName + ".jpg";
            } else {
                strLocalDirPath = mContext.getCacheDir() + "/";
                strLocalFilePath = mContext.getCacheDir() + "/" + mFileName + strAddName + ".jpg";
            }

            FileOutputStream fosCaptureImage;
            try {
                // The cache file and the FTP upload share the name mFileName + strAddName +
                // ".jpg". put reads it from strLocalDirPath, which is the same cache directory.
                fosCaptureImage = new FileOutputStream(strLocalFilePath);
                bitmAddImage.compress(Bitmap.CompressFormat.PNG, 100, fosCaptureImage);
                fosCaptureImage.close();
                // The bitmap passed in is recycled here, so the caller must not draw or compress
                // it afterwards.
                bitmAddImage.recycle();
            } catch (IOException e) {
                e.printStackTrace();
                android.util.Log.d("Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving");
                return null;
            }

            // RANSOMWARE 와 함께사용시.
            if (appCommonClass.useRansomwareDllSave) {
                appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, strLocalDirPath, this.getFtpDirectoryPath(mFileName, "/Scan/"), mFileName + strAddName + ".jpg");
            }

            // FTP 저장.
            if (ftpClient.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT)))
            {//ip,port객체생성
                if (ftpClient.login("<FTP_USER>", "<FTP_PASSWORD>"))//로그인
                {
                    ftpClient.setConnectMode(1);
                    ftpClient.cd(this.getFtpDirectoryPath(mFileName, "/Scan/"));

                    if (!ftpClient.put(strLocalDirPath, mFileName + strAddName + ".jpg", FtpClientMgr.BINARY_FILE_TYPE, 1))//업로드
                    {
                        Log.d("FtpUpLoad", "File UpLoad Failed!!");
                        // Every failure after a successful login logs out and disconnects before
                        // returning null. The caller treats null as an upload failure.
                        ftpClient.logout();//로그아웃
                        ftpClient.disconnect();//접속 해제
                        return null;
                    }

                    ftpClient.logout();//로그아웃
                    ftpClient.disconnect();//접속 해제
                } else {           //로그인 실패
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftpClient.disconnect();
                    return null;   //함수 종료
                }
            } else {         //접속 실패
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                return null;
            }

            return mFileName + strAddName + ".jpg";
        }
        else{

            // Without FTP nothing is written or sent. Only the name is produced so the caller can
            // fill its result slots.
            if (strAddName == null) {
                strAddName = "";
            }

            mFileName = this.getImageFileName();
            return mFileName + strAddName + ".jpg";
        }
    }

    public String uploadFtpAnnotation(String strFileName, String strFTPPath, boolean isUseFTP)
    {
        if(isUseFTP) {
            FtpClientMgr ftpClient = new FtpClientMgr();

            String strLocalDirPath;
            String strLocalFilePath;

            // 로컬 경로
            if (AppCommonClass.isSDCardMounted()) {
                strLocalDirPath = mContext.getExternalCacheDir() + "/";
                strLocalFilePath = mContext.getExternalCacheDir() + "/" + strFileName + ".spd";
            } else {
                strLocalDirPath = mContext.getCacheDir() + "/";
                strLocalFilePath = mContext.getCacheDir() + "/" + strFileName + ".spd";
            }

            // 로컬에 주석 저장.
            mSPenDrawingView.getNoteFile(strLocalFilePath);

            // Ransomware 와 함께 사용시
            if (appCommonClass.useRansomwareDllSave) {
                appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, strLocalDirPath, this.getFtpDirectoryPath(strFileName, "/Scan/"), strFileName + ".spd");
            }



            if (ftpClient.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT)))
            {//ip,port객체생성
                if (ftpClient.login("<FTP_USER>", "<FTP_PASSWORD>"))//로그인
                {
                    ftpClient.setConnectMode(1);
                    // strFileName starts with a getImageFileName stamp, so its first eight
                    // characters give the dated folder under strFTPPath.
                    ftpClient.cd(this.getFtpDirectoryPath(strFileName, strFTPPath));

                    if (!ftpClient.put(strLocalDirPath, strFileName + ".spd", FtpClientMgr.BINARY_FILE_TYPE, 1))//업로드
                    {
                        Log.d("FtpUpLoad", "File UpLoad Failed!!");
                        ftpClient.logout();//로그아웃
                        ftpClient.disconnect();//접속 해제
                        return null;
                    }

                    ftpClient.logout();//로그아웃
                    ftpClient.disconnect();//접속 해제
                } else {           //로그인 실패
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftpClient.disconnect();
                    return null;   //함수 종료
                }
            } else {         //접속 실패
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                return null;
            }

            return strFileName + ".spd";
        }
        else{

            return strFileName + ".spd";
        }
    }

    public String getImageFileName() {

        String strImageName = "";
        // The 17-digit yyyyMMddHHmmssSSS stamp is the source of the folder split, so its first
        // eight characters must stay the date. Two calls in the same millisecond for the same
        // patient produce the same name.
        strImageName += new SimpleDateFormat("yyyyMMddHHmmssSSS").format(System.currentTimeMillis());

        return strImageName + "_" + appCommonClass.recPatientChartId +
                "_" + appCommonClass.recPatientName;
    }

    /**
     * Same 4/2/2 split as the download paths, so uploads land in the folder those paths read from.
     * getImageFileName names start with yyyyMMdd, which meets the eight-character minimum.
     */
    public String getFtpDirectoryPath(String fileName, String basePath) {
        return basePath +
                fileName.substring(0, 4) +
                "/" +
                fileName.substring(4, 6) +
                "/" +
                fileName.substring(6, 8) +
                "/";
    }

    /**
     * getNoteFile writes the note to the cache path, and its result is returned as the bytes for
     * the caller's array.
     */
    public byte[] saveAnnotationFile(String strFileName) {

        // save SAMM
        String strSavePathTemp;
        if (AppCommonClass.isSDCardMounted())
            strSavePathTemp = mContext.getExternalCacheDir() + "/" + strFileName + ".spd";
        else
            strSavePathTemp = mContext.getCacheDir() + "/" + strFileName + ".spd";

        return mSPenDrawingView.getNoteFile(strSavePathTemp);
    }

    private View.OnClickListener onClickEvent_Text = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            // Opening the editor shrinks the memo area to make room for the keyboard: 200 at
            // heights up to 1280 px, otherwise 300. A second press only hides the keyboard and
            // leaves the editor visible.
            if (edtText_Memo.getVisibility() == View.GONE ) {

                edtText_Memo.setVisibility(View.VISIBLE);
                edtText_Memo.requestFocus();
                if (mHeight <= 1280)
                    mMemoContainer.getLayoutParams().height = 200;
                else
                    mMemoContainer.getLayoutParams().height = 300;
                imm.showSoftInput(edtText_Memo, InputMethodManager.SHOW_IMPLICIT);
            }
            else {

                imm.hideSoftInputFromWindow(edtText_Memo.getWindowToken(), 0);
            }
        }
    };

    private View.OnClickListener onClickEvent_Tablet = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtText_Memo.getWindowToken(), 0);
            // This restores the default memo heights used at start-up, 450 or 750. The editor is
            // hidden and the drawing area gets the space back.
            if (mHeight <= 1280)
                mMemoContainer.getLayoutParams().height = 450;
            else
                mMemoContainer.getLayoutParams().height = 750;
            edtText_Memo.setVisibility(View.GONE);
        }
    };
}
