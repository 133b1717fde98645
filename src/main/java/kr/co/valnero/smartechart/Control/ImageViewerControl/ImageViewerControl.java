/*
 * Shows up to five server-hosted images as backgrounds of a pen drawing view, lets the user draw
 * on each, and uploads the results. onCreate turns the comma-separated FilePath extra into
 * thumbnail URLs and the local file names in fileList, while a background thread caches pages two
 * onward as local images. Switching thumbnails saves the current page's capture and note file
 * before loading the next page's note and downloading its background. Save waits for that caching
 * thread, saves the current page, then uploads every listed file by FTP or HTTP multipart; Close
 * deletes the cached files instead.
 */
package kr.co.valnero.smartechart.Control.ImageViewerControl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Ftp.FtpClientMgr;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.Spen.SPenDrawingView;
import kr.co.valnero.smartechart.R;

public class ImageViewerControl extends Activity {
    Context mContext;
    AppCommonClass appCommonClass;
    Intent intentRecieved;

    Button btn_Close;
    Button btn_Save;
    Button btn_Thumbnail1;
    Button btn_Thumbnail2;
    Button btn_Thumbnail3;
    Button btn_Thumbnail4;
    Button btn_Thumbnail5;
    private Button btn_PatientInfo;


    LinearLayout linearLayout_LeftMenu;

    private Handler saveHandler;
    private Thread saveThread;

    private String mPatientID;
    private String mChartId;
    private String mPatientName;
    private String mTreatDoctorId;
    /**
     * Comma-separated relative image paths; each is appended to the web server's /Temp/ URL, and
     * the part after its last '/' becomes the local file name.
     */
    private String mSignFilePath;
    private String mSignFolderPath;

    /**
     * Local file names in the same order as the paths, so entry i belongs to thumbnail i+1; each
     * page's note file uses the same name with ".jpg" replaced by ".spd".
     */
    public ArrayList<String> fileList;

    private SPenDrawingView mSPenDrawingView;

    private String mSaveDirectory;
    /**
     * Name of the page now shown in the drawing view; the literal "" means no page is waiting to
     * be saved.
     */
    private String mSaveFieName;

    private Handler filesaveHandler;
    private Thread filesaveThread;
    private ProgressDialog progressDialog;

    private ProgressDialog prsSaveDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ct_imageviewercontrol);

        mContext=this;
        appCommonClass=(AppCommonClass) mContext.getApplicationContext();
        appCommonClass=(AppCommonClass) this.getApplicationContext();

        intentRecieved=getIntent();
        mPatientID = intentRecieved.getStringExtra("patientid");
        mChartId = intentRecieved.getStringExtra("ChartId");
        mPatientName = intentRecieved.getStringExtra("PatientName");
        mTreatDoctorId = intentRecieved.getStringExtra("TreatDoctorId");
        mSignFilePath = intentRecieved.getStringExtra("FilePath");  // 업로드된 이미지 경로들을 , 기준으로
        mSignFolderPath = intentRecieved.getStringExtra("FolderPath"); // 업로드할 경로를 알려줌

        btn_Close=(Button) findViewById(R.id.Button_Close);
        btn_Save=(Button) findViewById(R.id.Button_Save);

        btn_Thumbnail1=(Button) findViewById(R.id.Button_Thumbnail1);
        btn_Thumbnail2=(Button) findViewById(R.id.Button_Thumbnail2);
        btn_Thumbnail3=(Button) findViewById(R.id.Button_Thumbnail3);
        btn_Thumbnail4=(Button) findViewById(R.id.Button_Thumbnail4);
        btn_Thumbnail5=(Button) findViewById(R.id.Button_Thumbnail5);

        linearLayout_LeftMenu = (LinearLayout) findViewById(R.id.LinearLayout_LeftMenu);

        mSPenDrawingView = (SPenDrawingView) findViewById(R.id.SPenDrawingView);
        btn_PatientInfo=(Button) findViewById(R.id.Button_PatientInfo);

        // Every local path is built by plain concatenation with a file name, hence the trailing
        // slash.
        if(AppCommonClass.isSDCardMounted() )
            mSaveDirectory=mContext.getExternalCacheDir()+"/";
        else
            mSaveDirectory=mContext.getCacheDir()+"/";

        mSaveFieName ="";

        fileList = new ArrayList<>();

        // The FilePath extra must be present, or split throws. For example, "a/1.jpg,b/2.jpg"
        // gives two visible thumbnails and fileList ["1.jpg", "2.jpg"].
        String[] myImgPaths = mSignFilePath.split(",");

        // Paths past the fifth still get a fileList entry but no thumbnail button.
        for(int i=0; i<myImgPaths.length; i++) {
            getSelectedConsentFormImage(myImgPaths[i], i);
        }

        btn_Close.setOnClickListener(closeButtonClickListener);
        btn_Thumbnail1.setOnClickListener(thumbnailButtonClickListener);
        btn_Thumbnail2.setOnClickListener(thumbnailButtonClickListener);
        btn_Thumbnail3.setOnClickListener(thumbnailButtonClickListener);
        btn_Thumbnail4.setOnClickListener(thumbnailButtonClickListener);
        btn_Thumbnail5.setOnClickListener(thumbnailButtonClickListener);
        btn_Save.setOnClickListener(saveButtonClickListener);

        //Set Default
        mSPenDrawingView.setVisibleTeethControl(false);
        mSPenDrawingView.setVisiblePreSetButton(false);
        mSPenDrawingView.setVisibleSimpleMenuToolbar(false);
        mSPenDrawingView.setVisibleMainMenuToolbar(false);

        if(appCommonClass.currentPatientInfo != null){
            btn_PatientInfo.setText(appCommonClass.currentPatientInfo);
        }

        // Shows page 1: mSaveFieName is still "", so nothing is saved first. This runs before
        // saveHandler and FileSaveThread exist, and the thumbnail path uses neither.
        btn_Thumbnail1.performClick();

        // Runs on the UI thread for SaveThread: 1 opens the progress dialog, 2 closes it and
        // returns RESULT_OK, 3 closes it but keeps the activity open so Save can be tapped again.
        saveHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 1) {

                    prsSaveDialog = ProgressDialog.show(mContext, "정보를 저장하는 중입니다.",
                            "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);

                }
                else if (msg.what == 2) {

                    try {
                        // If the dialog is null or already gone, the exception is swallowed so the
                        // result is still set and the activity still finishes.
                        prsSaveDialog.cancel();
                        prsSaveDialog.dismiss();
                        prsSaveDialog=null;
                    }
                    catch (Exception e)
                    {

                    }

                    //정상 처리
                    setResult(RESULT_OK, intentRecieved);
                    finish();
                }
                else if (msg.what == 3) {
                    if (prsSaveDialog != null) {
                        prsSaveDialog.dismiss();
                        prsSaveDialog = null;
                    }
                }
                super.handleMessage(msg);
            }
        };

        // Receives the start (1) and end (2) messages from FileSaveThread, but takes no action on
        // either.
        filesaveHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };


        // SaveThread joins this thread, so uploads never read a page file it is still writing.
        filesaveThread = new Thread(new FileSaveThread());
        filesaveThread.start();

    }

    /**
     * Builds s plus the first eight characters split 4/2/2, e.g. "12345678a.jpg" with "/Scan/"
     * gives "/Scan/1234/56/78/"; names shorter than eight characters make substring throw.
     */
    private String getFtpDirectoryPath(String fileName, String s) {
        String strFolderName="";
        strFolderName = s + fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";
        return strFolderName;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //                                          Close  Open Button Process Function and Listener                                         //
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    View.OnClickListener closeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i;
            // FileSaveThread and thumbnail switching write these files even if Save is never
            // tapped, so each image and its .spd note is removed here.
            for(i =0; i<fileList.size(); i++)   // 저장 안했어도 파일 만들어 지므로 삭제처리
            {
                File file=new File(mSaveDirectory+fileList.get(i));
                file.delete();
                file=new File((mSaveDirectory+fileList.get(i)).replace(".jpg", ".spd"));
                file.delete();
            }


            setResult(RESULT_CANCELED,intentRecieved);
            finish();
        }
    };

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //                                          Treat Save Button Process Function and Listener                                         //
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    View.OnClickListener saveButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps made while an upload is still running are ignored, so only one SaveThread runs
            // at a time.
            if (saveThread != null && saveThread.isAlive()) {
                return;
            }
            saveThread = new Thread(new SaveThread());
            saveThread.start();

        }
    };
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //                                          CheckImage                                         //
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private View.OnClickListener thumbnailButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button selectedThumbnailButton = (Button) v;

            if (v == null) {
                return;
            }
            // Reference comparison; it works because the empty value is always the literal "" set
            // in onCreate and saveSignFileToDevice.
            if (mSaveFieName != "") {
                saveSignFileToDevice();
            }

            // The outgoing page was captured above, so its strokes can be cleared before the next
            // page's note loads.
            mSPenDrawingView.removeAllObject();

            // Button text must be its 1-based number: "3" selects fileList.get(2).
            mSaveFieName = fileList.get(Integer.parseInt(selectedThumbnailButton.getText().toString()) - 1);

            String sTmpPath = mSaveDirectory + mSaveFieName.replace(".jpg", ".spd");

            // A note file exists only if this page was saved earlier, so strokes come back when
            // the user returns to it.
            if (new File(sTmpPath).isFile()) {
                mSPenDrawingView.loadNoteFile(mSaveDirectory + mSaveFieName.replace(".jpg", ".spd"));
            }

            // The background is always fetched again from the button's tag URL, not read from the
            // local copy.
            ImageDownTask mImageDownTask = new ImageDownTask(selectedThumbnailButton.getTag().toString());
            mImageDownTask.execute();

        }
    };

    private class ImageViewHolder {
        private String filePath;
        ImageView imgView_Contents;
        int position;

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }

    class ImageDownTask extends AsyncTask<Void, Void, Bitmap> {
        private String mAtUrl;

        public ImageDownTask(String strAtUrl) {
            mAtUrl = strAtUrl;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("Data DownLoad");
            progressDialog.setMessage("잠시 기다려주세요.");
            // Cancel only closes the dialog; the task keeps running, and onPostExecute still
            // applies the image because isCancelled() stays false.
            progressDialog.setButton("취소", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {

            Bitmap txBackGroundImageBitmap = null;

            // Glide's future blocks this worker thread until the image arrives; either exception
            // leaves the result null.
            try {

                // URL 통한 이미지 처리
                txBackGroundImageBitmap = Glide.with(mContext).load(mAtUrl).asBitmap().into(-1, -1).get();


            } catch (final ExecutionException e) {
                e.printStackTrace();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            return txBackGroundImageBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (progressDialog != null)
                progressDialog.dismiss();
            if (isCancelled()) {
                return;
            }
            // On a failed download, no new background is set.
            if (result == null) {
                return;
            }
            mSPenDrawingView.setBackgroundImage(result, SPenDrawingView.BACKGROUND_IMAGE_MODE_TOP);
        }
    }

    private void getSelectedConsentFormImage(String atSelectedImagePath, int atIndex) {

        String sCurrentImagepath = "";

        sCurrentImagepath = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/Temp/";

        String strPreFolderPath="";

        strPreFolderPath = sCurrentImagepath + atSelectedImagePath;

        // Only indices 0 to 4 map to thumbnail buttons.
        if(atIndex == 0) {
            btn_Thumbnail1.setVisibility(View.VISIBLE);
            btn_Thumbnail1.setTag(strPreFolderPath);
        } else if(atIndex == 1) {
            btn_Thumbnail2.setVisibility(View.VISIBLE);
            btn_Thumbnail2.setTag(strPreFolderPath);
        } else if(atIndex == 2) {
            btn_Thumbnail3.setVisibility(View.VISIBLE);
            btn_Thumbnail3.setTag(strPreFolderPath);
        } else if(atIndex == 3) {
            btn_Thumbnail4.setVisibility(View.VISIBLE);
            btn_Thumbnail4.setTag(strPreFolderPath);
        } else if(atIndex == 4) {
            btn_Thumbnail5.setVisibility(View.VISIBLE);
            btn_Thumbnail5.setTag(strPreFolderPath);
        }

        // Keeps the text after the last '/', e.g. "x/y/3.jpg" gives "3.jpg"; with no slash,
        // lastIndexOf returns -1 and the whole path is kept.
        fileList.add(atSelectedImagePath.substring(atSelectedImagePath.lastIndexOf('/')+1, atSelectedImagePath.length()));
    }

    /** Writes the bitmap to path as a PNG; a failure is only printed. */
    private static void writePng(Bitmap bitmap, String path) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shares the activity monitor with FileSaveThread's write block, so the caching thread cannot
     * check and overwrite a page while it is being saved. Clearing mSaveFieName at the end stops a
     * later switch from saving the same page again.
     */
    private synchronized void saveSignFileToDevice() {

        Bitmap resultBitmap = mSPenDrawingView.getSaveCaptureBitmap(false, true, false);

        String resultPath = mSaveDirectory + mSaveFieName;

        writePng(resultBitmap, resultPath);

        String strNoteFilePath = "";
        strNoteFilePath = resultPath.replace(".jpg", ".spd");

        // Gives the view the .spd path next to the image, which the thumbnail listener later
        // passes to loadNoteFile.
        mSPenDrawingView.getNoteFile(strNoteFilePath);

        mSaveFieName = "";
    }

    private class SaveThread implements Runnable {


        public void run() {
            // Steps: show the dialog, wait for caching, save the current page, upload, then report
            // success or failure.
            Message msgProgress = new Message();
            msgProgress.what = 1;
            saveHandler.sendMessage(msgProgress);

            try {
                // Makes sure pages two onward are cached before the upload reads them; if
                // interrupted, the save goes ahead anyway.
                filesaveThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            saveSignFileToDevice();
            try {
                // Only a returned boolean posts message 2 or 3.
                boolean success = uploadSignFile(appCommonClass.useFTPImageDownload);
                Message msg = new Message();
                if (success == true) {
                    msg.what = 2;
                } else {
                    msg.what = 3;
                }
                saveHandler.sendMessage(msg);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * On the FTP path, success means every file was uploaded. An empty fileList returns true on
     * either path.
     */
    private boolean uploadSignFile(boolean atUseFTP) throws UnsupportedEncodingException {  //atUseFTP TRUE일 경우 FTP업로드 처리

        if (atUseFTP) {

            FtpClientMgr mfc_ftpMgr = new FtpClientMgr();

            for (int i = 0; i < fileList.size(); i++) {

                String imagePath = mSaveDirectory + fileList.get(i);
                String noteFileName = mSaveDirectory + fileList.get(i).replace(".jpg", ".spd");

                // Opens a new connection for each file. Any connect, login or put failure returns
                // false, but earlier files are already uploaded and their local copies deleted.
                if (mfc_ftpMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT)) == true) {
                    if (mfc_ftpMgr.login("FTP_USER", "FTP_PASSWORD") == true) {

                        mfc_ftpMgr.setConnectMode(1);

                        // 파일명 앞 8자리(yyyyMMdd)로 /Scan/yyyy/MM/dd/ 경로 지정
                        mfc_ftpMgr.cd(getFtpDirectoryPath(fileList.get(i), "/Scan/"));

                        // Only the image goes to the server over FTP; its note file is deleted
                        // locally once the image upload succeeds.
                        if (!mfc_ftpMgr.put(mSaveDirectory, fileList.get(i), FtpClientMgr.BINARY_FILE_TYPE, 1)) {
                            Log.d("FtpUpLoad", "File UpLoad Failed!!");

                            mfc_ftpMgr.logout();
                            mfc_ftpMgr.disconnect();
                            return false;
                        } else {

                            File file = new File(imagePath);
                            file.delete();

                            file = new File(noteFileName);
                            file.delete();

                            mfc_ftpMgr.logout();
                            mfc_ftpMgr.disconnect();
                        }


                    } else {
                        Log.d("FtpDownLoader", "FTP Login Failed!!");
                        mfc_ftpMgr.disconnect();
                        return false;
                    }
                } else {
                    Log.d("FtpDownLoader", "FTP Connect Failed!!");
                    return false;
                }
            }
            return true;
        }

        // HTTP path: each page is posted as a multipart request to RequestPage.aspx, with the
        // decoded local image as bytes in "predata".
        for (int i = 0; i < fileList.size(); i++) {

            String noteFileName = mSaveDirectory + fileList.get(i).replace(".jpg", ".spd");

            String url = appCommonClass.getRealURL("RequestPage.aspx");

            final  MultipartParams params = new MultipartParams();
            params.addMultipartContent("tag", "SP");
            params.addMultipartContent("request", "TxTreatPlan");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("predata", ConvertUtilClass.getByteArray(  BitmapFactory.decodeFile(mSaveDirectory +fileList.get(i))));
            // The FolderPath extra plus a trailing slash tells the server where to store the file
            // named in "signfile".
            params.addMultipartContent("folderpath", mSignFolderPath + "/");
            params.addMultipartContent("signfile", fileList.get(i) );

            MultipartPost.executeMultipartPost(params, url);

            // Local files are deleted after each post no matter how it went, and this path then
            // returns true.
            File file = new File(mSaveDirectory + fileList.get(i));
            file.delete();

            file = new File(noteFileName);
            file.delete();

        }
        return true;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //                                              Update Image Thread                                           //
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private class FileSaveThread implements Runnable {

        public void run() {
            // Pages start at index 1, since page 1 is shown first and is written by
            // saveSignFileToDevice on a thumbnail switch or on Save.
            Message msgProgress = new Message();
            msgProgress.what = 1;
            filesaveHandler.sendMessage(msgProgress);

            String imagePath;

            Bitmap pageBitmap = null;

            String imgURL = "";

            // 의료사고 동의서   // 동의서 썸네일의 갯수만큼 for문
            for (int i = 1; i < fileList.size(); i++) {

                imagePath = mSaveDirectory + fileList.get(i);

                // Takes the download URL from the thumbnail matching index i (index 1 is thumbnail
                // 2).
                if(i==1) {

                    imgURL = btn_Thumbnail2.getTag().toString();

                } else if(i==2) {

                    imgURL = btn_Thumbnail3.getTag().toString();

                } else if(i==3) {

                    imgURL = btn_Thumbnail4.getTag().toString();

                } else if(i==4) {

                    imgURL = btn_Thumbnail5.getTag().toString();

                }

                try {

                    // A blocking download on this thread, done without the lock so page saves are
                    // not held up while it runs.
                    pageBitmap = Glide.with(mContext).load(imgURL).asBitmap().into(-1, -1).get();

                    // Writes only if the file does not exist yet, so a page the user has already
                    // drawn on and saved is not replaced by the plain image.
                    synchronized (ImageViewerControl.this) {
                        if (!new File(imagePath).exists()) {
                            writePng(pageBitmap, imagePath);
                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }


            }


            // Sent after the loop ends, even if some downloads failed.
            Message msg = new Message();
            msg.what = 2;
            filesaveHandler.sendMessage(msg);
        }
    }



}
