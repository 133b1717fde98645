/*
 * Shows a consent form image on a drawing canvas, lets the user sign it with a chosen tool, colour
 * and line width, and sends the signed picture to the server. The picture goes either by FTP, with
 * only its file name in the request, or as bytes inside a multipart POST. onCreate reads the
 * patient and form data from the intent and wires the buttons. The form is drawn on the first
 * window focus, once the canvas has a measured size. The Save button starts SaveThread, which
 * brackets insertSignDatas with messages 1 and 2 to saveHandler. insertSignDatas sets isSaved from
 * the server's JSON reply, and the handler reads that flag to decide whether to close with 999.
 * The audio recorder lives on the application object, and its button and time label are refreshed
 * on create, on resume and after each record click.
 */
package kr.co.valnero.smartechart.Control.ConsentFormControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Ftp.FtpClientMgr;
import kr.co.valnero.smartechart.Common.Recorder.AudioRecorder;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.TabletControl.Tablet;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.Interface.TxDataBaseMethodsInterface;

import org.json.JSONObject;

/**
 * Implements AudioRecInterface through insertAudioRec, which the record button calls when it stops
 * a recording.
 */
public class ConsentFormSignControl extends Activity implements TxDataBaseMethodsInterface.AudioRecInterface {

    /**
     * Result sent to the caller when the signature was saved; 3 and 4 are set elsewhere for a
     * rejected save and a saved recording.
     */
    public static final int RESULT_CODE_SIGN_SAVED = 999;
    TextView txtView_Title;
    TextView txtView_RecTime;

    LinearLayout linLayout_ControlBar;
    /**
     * Drawing view that holds the form as its canvas bitmap; its captured bitmap is what gets
     * saved, by file or as request bytes.
     */
    Tablet tablet;
    Button btn_Close;
    Button btn_Save;
    Button btn_Rec;

    ImageButton imgBtnKind_Line;
    ImageButton imgBtnKind_FreeLine;
    ImageButton imgBtnKind_Rectangle;
    ImageButton imgBtnKind_Ellipse;
    ImageButton imgBtnKind_Eraser;
    ImageButton imgBtnKind_Clear;
    ImageButton imgBtnColor_Black;
    ImageButton imgBtnColor_Red;
    ImageButton imgBtnColor_Blue;
    ImageButton imgBtnColor_Green;
    ImageButton imgBtnColor_Yellow;
    ImageButton imgBtnWidth1;
    ImageButton imgBtnWidth2;
    ImageButton imgBtnWidth3;

    Context mContext;
    AppCommonClass appCommonClass;
    /**
     * Created in onCreate without a Looper, so it handles SaveThread's messages on the UI thread.
     */
    Handler saveHandler;

    private ProgressDialog prsSaveDialog;

    String mPatientId;
    String mChartId;
    String mPatientName;
    String mKindCode;
    String mAssistId;
    String mTreatDoctorId;
    /**
     * Set again on each save attempt by uploadFtpImage, so every attempt gets a fresh timestamped
     * name.
     */
    String mFileName;
    String[] mInfoDataArray;
    /**
     * From the "Signed" extra; when true the screen is read-only and setConsentFormImage loads
     * nothing.
     */
    boolean isSigned = false;
    boolean isSaved = false;    // 서버가 저장을 받아들였는지 여부

    /**
     * Encoded image bytes from the "Image" extra; decoded into the canvas background when the form
     * is editable.
     */
    byte[] mConsentFormByteArray;

    /**
     * Always the inverse of isSigned, set once in onCreate; it picks the branch taken in
     * loadSignControl.
     */
    boolean isEditable = false;

    Intent intentRecieved;
    /**
     * Kept so that a second Save tap is ignored while an earlier save is still running.
     */
    Thread saveThread;
    /**
     * Guards onWindowFocusChanged so that the form is loaded only once per activity instance.
     */
    boolean isFormLoaded = false;



    /**
     * Recording state lives on the application object and can change while this screen is in the
     * background, so the record button is redrawn on each resume.
     */
    @Override
    protected void onResume() {
        checkAudioRecState();
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        // Measured sizes are only known once the window has been laid out, so the form is loaded
        // here rather than in onCreate; loadSignControl reads tablet.getMeasuredWidth/Height and
        // would get zero earlier. This runs on every focus change, gained or lost, so the form is
        // loaded only the first time focus is gained.
        if(hasFocus && !isFormLoaded) {
            isFormLoaded = true;
            setConsentFormImage(mInfoDataArray);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_consentformsigncontrol);

        // The cast throws ClassCastException unless the application object is an AppCommonClass;
        // it supplies the server settings, feature flags and shared recorder read here.
        appCommonClass = (AppCommonClass)getApplicationContext();
        mContext = this;

        intentRecieved = getIntent();

        // Missing string and array extras come back null; getBooleanExtra falls back to false, so
        // an intent without "Signed" opens an editable form.
        mPatientId = intentRecieved.getStringExtra("PatientId");
        mChartId = intentRecieved.getStringExtra("ChartId");
        mPatientName = intentRecieved.getStringExtra("PatientName");
        mKindCode = intentRecieved.getStringExtra("KindCode");
        mTreatDoctorId = intentRecieved.getStringExtra("TreatDoctorId");
        mAssistId = intentRecieved.getStringExtra("AssistId");
        mInfoDataArray = intentRecieved.getStringArrayExtra("InfoDataArray");
        isSigned = intentRecieved.getBooleanExtra("Signed", false);
        mConsentFormByteArray = intentRecieved.getByteArrayExtra("Image");

        isEditable = !isSigned;

        // initialize must run before checkAudioRecState, which reads btn_Rec and txtView_RecTime.
        initialize();

        // The recorder is stored on the application object rather than on this activity, so a
        // later instance of this screen finds the same recorder.
        if(appCommonClass.audioRecorder == null) {
            appCommonClass.audioRecorder = new AudioRecorder(mContext);
        }
        checkAudioRecState();

        saveHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 1) {
                    // 정보 저장 시작
                    prsSaveDialog = ProgressDialog.show(mContext, "정보를 저장하는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
                }
                else if(msg.what == 2) {
                    // 정보 저장 완료
                    try {
                        // The catch absorbs a null dialog, for example when message 2 is handled
                        // after the dialog was already cleared.
                        prsSaveDialog.cancel();
                        prsSaveDialog.dismiss();
                        prsSaveDialog = null;
                    } catch (Exception err) { }

                    // Only a save the server accepted returns 999 and closes; after a failed or
                    // refused save the screen stays open with the signature (and the server's
                    // message, if any).
                    if(isSaved) {
                        setResult(RESULT_CODE_SIGN_SAVED);
                        finish();
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Looks up every view and attaches the click listeners. The tool bar starts hidden;
     * loadSignControl hides it again for a read-only form and leaves it unchanged otherwise.
     */
    private void initialize(){

        txtView_Title = (TextView)findViewById(R.id.TextView_Title);

        linLayout_ControlBar = (LinearLayout)findViewById(R.id.LinearLayout_TabletCommandBar);
        tablet = (Tablet) findViewById(R.id.tablet);
        btn_Close = (Button) findViewById(R.id.Button_Close);
        btn_Save = (Button) findViewById(R.id.Button_Save);
        btn_Rec = (Button)findViewById(R.id.Button_Rec);
        txtView_RecTime = (TextView)findViewById(R.id.TextView_RecTime);

        imgBtnKind_Line = (ImageButton) findViewById(R.id.ImageButton_Line);
        imgBtnKind_FreeLine = (ImageButton) findViewById(R.id.ImageButton_FreeLine);
        imgBtnKind_Rectangle = (ImageButton) findViewById(R.id.ImageButton_Rectangle);
        imgBtnKind_Ellipse = (ImageButton) findViewById(R.id.ImageButton_Ellipse);
        imgBtnKind_Eraser = (ImageButton) findViewById(R.id.ImageButton_Eraser);
        imgBtnKind_Clear = (ImageButton) findViewById(R.id.ImageButton_Clear);
        imgBtnColor_Black = (ImageButton) findViewById(R.id.ImageButton_Black);
        imgBtnColor_Red = (ImageButton) findViewById(R.id.ImageButton_Red);
        imgBtnColor_Blue = (ImageButton) findViewById(R.id.ImageButton_Blue);
        imgBtnColor_Green = (ImageButton) findViewById(R.id.ImageButton_Green);
        imgBtnColor_Yellow = (ImageButton) findViewById(R.id.ImageButton_Yellow);
        imgBtnWidth1 = (ImageButton) findViewById(R.id.ImageButton_Width1);
        imgBtnWidth2 = (ImageButton) findViewById(R.id.ImageButton_Width2);
        imgBtnWidth3 = (ImageButton) findViewById(R.id.ImageButton_Width3);

        btn_Close.setOnClickListener(onClickEvent_Close);
        btn_Save.setOnClickListener(onClickEvent_Save);
        btn_Rec.setOnClickListener(recCompleteClickListener);

        imgBtnKind_Line.setOnClickListener(onClickEvent_Line);
        imgBtnKind_FreeLine.setOnClickListener(onClickEvent_FreeLine);
        imgBtnKind_Rectangle.setOnClickListener(onClickEvent_Rectangle);
        imgBtnKind_Ellipse.setOnClickListener(onClickEvent_Ellipse);
        imgBtnKind_Eraser.setOnClickListener(onClickEvent_Eraser);
        imgBtnKind_Clear.setOnClickListener(onClickEvent_Clear);

        imgBtnKind_Line.setOnClickListener(onClickEvent_Line);
        imgBtnColor_Black.setOnClickListener(onClickEvent_ColorBlack);
        imgBtnColor_Red.setOnClickListener(onClickEvent_ColorRed);
        imgBtnColor_Blue.setOnClickListener(onClickEvent_ColorBlue);
        imgBtnColor_Green.setOnClickListener(onClickEvent_ColorGreen);
        imgBtnColor_Yellow.setOnClickListener(onClickEvent_ColorYellow);

        imgBtnWidth1.setOnClickListener(onClickEvent_Width1);
        imgBtnWidth2.setOnClickListener(onClickEvent_Width2);
        imgBtnWidth3.setOnClickListener(onClickEvent_Width3);

        linLayout_ControlBar.setVisibility(View.GONE);
    }

    /**
     * Runs on SaveThread. It gets an image name, first uploading the picture in FTP mode, then
     * posts a multipart request and stores the reply's "Result" in isSaved. An early return (no
     * name, or an empty reply) or any exception leaves isSaved as it was, so saveHandler keeps the
     * screen open.
     */
    private void insertSignDatas() {
        try {

            String retFtpImageNameTemp;
            InputStream retByteTemp;

            // A null name means the capture, file write or FTP step failed, so nothing is sent to
            // the server.
            retFtpImageNameTemp = uploadFtpImage(appCommonClass.useFTPImageDownload);

            if(retFtpImageNameTemp == null)
                return;

            MultipartParams reqParamsTemp = new MultipartParams();
            String strUrlTemp = appCommonClass.getRealURL("RequestPage.aspx");

            reqParamsTemp.addMultipartContent("request", "RxConsentForm");
            reqParamsTemp.addMultipartContent("requesttype", "json");
            // The tag depends on the mode; only the non-FTP "A10" request carries the captured
            // bitmap bytes itself as "predata".
            if(appCommonClass.useFTPImageDownload) {
                reqParamsTemp.addMultipartContent("tag", "A1");
            }
            else {
                reqParamsTemp.addMultipartContent("tag", "A10");
                reqParamsTemp.addMultipartContent("predata", ConvertUtilClass.getByteArray(tablet.getCaptureBitmap(true)));
            }
            reqParamsTemp.addMultipartContent("patientid", mPatientId);
            reqParamsTemp.addMultipartContent("userid", appCommonClass.currentDoctorID);
            reqParamsTemp.addMultipartContent("kind", mKindCode);
            reqParamsTemp.addMultipartContent("imageftpname", retFtpImageNameTemp);

            retByteTemp = MultipartPost.executeMultipartPost(reqParamsTemp, strUrlTemp);

            String result = ConvertUtilClass.getString(retByteTemp);

            // An empty reply is treated as no answer and is not parsed.
            if ("".equals(result))
                return;

            JSONObject resultJsonObj = new JSONObject(result);
            // A missing "Result" key makes getBoolean throw JSONException, which the generic catch
            // below swallows, leaving isSaved unchanged.
            boolean ExecResult = resultJsonObj.getBoolean("Result");
            isSaved = ExecResult;
            if (ExecResult == false) {
                // 처리 실패 Alert 발생
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("경고");
                dialog.setMessage(resultJsonObj.getString("Message"));
                dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // 저장 쓰레드에서 불리므로 경고창은 UI 쓰레드에서 띄운다
                runOnUiThread(dialog::show);
                // The error result is only recorded; the activity stays open. A later successful
                // save replaces it with 999, and Close returns it as is.
                setResult(AppCommonClass.RESULT_ERROR, intentRecieved);
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Returns the image file name with ".jpg", or null on any failure. In FTP mode it captures the
     * canvas, writes it to a cache file, optionally hands it to uploadFileFtpRansomwareDll, then
     * connects, logs in, changes to the dated folder and puts the file. Otherwise it only makes a
     * name, because the bytes travel in the request.
     */
    public String uploadFtpImage(boolean useFTPImageDownload) {

        if(useFTPImageDownload) {
            boolean retBooleanTemp;
            FtpClientMgr ftpImageUpload = new FtpClientMgr();
            FileOutputStream fileOutputStream = null;
            String filePath = null;
            String directoryPath = null;
            Bitmap caputerBitmap = tablet.getCaptureBitmap(true);
            mFileName = getImageFileName();

            // Uses the external cache when the SD card is mounted and the internal cache
            // otherwise; directoryPath and the file name are later passed separately to put.
            if (AppCommonClass.isSDCardMounted() == true) {
                directoryPath = mContext.getExternalCacheDir() + "/";
                filePath = mContext.getExternalCacheDir() + "/" + mFileName + ".jpg";
            } else {
                directoryPath = mContext.getCacheDir() + "/";
                filePath = mContext.getCacheDir() + "/" + mFileName + ".jpg";
            }
            try {
                fileOutputStream = new FileOutputStream(filePath);
                // The bitmap is recycled right after it is written and must not be used again;
                // insertSignDatas captures a fresh one when it needs bytes.
                caputerBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

                caputerBitmap.recycle();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d("Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving");
                // Only a failure to open the file is caught here; other exceptions reach the catch
                // in insertSignDatas.
                return null;
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // This extra upload uses the same remote folder. Its outcome is not checked, and the
            // regular FTP upload below runs in every case.
            if (appCommonClass.useRansomwareDllSave) {
                appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, directoryPath, getFtpDirectoryPath(mFileName, "/Scan/"), mFileName + ".jpg");
            }
            // Integer.valueOf throws NumberFormatException for a non-numeric port, and that
            // exception reaches insertSignDatas's catch.
            retBooleanTemp = ftpImageUpload.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT));
            if (retBooleanTemp) {
                retBooleanTemp = ftpImageUpload.login("<FTP_USER>", "<FTP_PASSWORD>");
                if (retBooleanTemp) {
                    ftpImageUpload.setConnectMode(1);
                    // The result of cd is not checked; only put's result decides success.
                    ftpImageUpload.cd(getFtpDirectoryPath(mFileName, "/Scan/"));
                    retBooleanTemp = ftpImageUpload.put(directoryPath , mFileName + ".jpg", FtpClientMgr.BINARY_FILE_TYPE, 1);

                    // Logout and disconnect run on both paths once login has succeeded; a failed
                    // login only disconnects.
                    if (!retBooleanTemp) {
                        Log.d("FtpUpLoad", "File UpLoad Failed!!");
                        ftpImageUpload.logout();
                        ftpImageUpload.disconnect();
                        return null;
                    }
                    ftpImageUpload.logout();
                    ftpImageUpload.disconnect();
                    return mFileName + ".jpg";
                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftpImageUpload.disconnect();
                    return null;

                }
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                return null;
            }
        }
        else {
            // No file is written in this mode; the name is still required because the request
            // sends it as "imageftpname".
            mFileName = getImageFileName();
            return mFileName + ".jpg";
        }
    }

    /**
     * The name is a millisecond timestamp followed by the chart id and the patient name, separated
     * by underscores. A null id or name is concatenated as the text "null", and two calls in the
     * same millisecond give the same name.
     */
    public String getImageFileName() {
        String fileName = "";

        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmssSSS");

        fileName += f.format(System.currentTimeMillis());
        fileName += "_" + mChartId;
        fileName += "_" + mPatientName;

        return fileName;

    }

    /**
     * Relies on the first eight characters being the yyyyMMdd part of a name from
     * getImageFileName; a shorter name throws StringIndexOutOfBoundsException. Example: "/Scan/"
     * with "12345678_..." gives "/Scan/1234/56/78/".
     */
    public String getFtpDirectoryPath(String fileName, String parentDirectory) {
        String temp;
        temp = parentDirectory;
        // yyyy/MM/dd taken from the timestamp prefix of the file name
        temp += fileName.substring(0, 4) + "/" + fileName.substring(4, 6) + "/" + fileName.substring(6, 8) + "/";
        return temp;
    }

    /**
     * Kind codes used here are Tablet.kMenuLine, kMenuFreeLine, kMenuRectangle, kMenuEllipse and
     * kMenuEraser. Any other value is still passed to the tablet, but no button is highlighted. All
     * buttons are reset first so at most one shows as selected.
     */
    public void setDrawKind(int kind) {
        tablet.setDrawKind(kind);
        setKindImage_Normal();

        switch (kind) {
            case Tablet.kMenuLine:
                imgBtnKind_Line.setImageDrawable(getResources().getDrawable(R.drawable.selected_line));
                break;

            case Tablet.kMenuFreeLine:
                imgBtnKind_FreeLine.setImageDrawable(getResources().getDrawable(R.drawable.selected_freeline));
                break;

            case Tablet.kMenuRectangle:
                imgBtnKind_Rectangle.setImageDrawable(getResources().getDrawable(R.drawable.selected_rectangle));
                break;

            case Tablet.kMenuEllipse:
                imgBtnKind_Ellipse.setImageDrawable(getResources().getDrawable(R.drawable.selected_ellipse));
                break;

            case Tablet.kMenuEraser:
                imgBtnKind_Eraser.setImageDrawable(getResources().getDrawable(R.drawable.selected_eraser));
                break;

            default:
                break;
        }
    }


    /**
     * Works like setDrawKind: the tablet always gets the colour, all colour buttons are reset, and
     * only the five Color constants matched below get a highlighted button.
     */
    public void setDrawColor(int color) {
        tablet.setDrawColor(color);
        setColorImage_Normal();

        switch (color) {
            case Color.BLACK:
                imgBtnColor_Black.setImageDrawable(getResources().getDrawable(R.drawable.selected_black));
                break;

            case Color.RED:
                imgBtnColor_Red.setImageDrawable(getResources().getDrawable(R.drawable.selected_red));
                break;

            case Color.BLUE:
                imgBtnColor_Blue.setImageDrawable(getResources().getDrawable(R.drawable.selected_blue));
                break;

            case Color.GREEN:
                imgBtnColor_Green.setImageDrawable(getResources().getDrawable(R.drawable.selected_green));
                break;

            case Color.YELLOW:
                imgBtnColor_Yellow.setImageDrawable(getResources().getDrawable(R.drawable.selected_yellow));
                break;
        }
    }

    /**
     * Also re-highlights the free line tool when it leaves eraser mode, so the tool bar keeps
     * matching the tablet's drawing kind.
     */
    public void setDrawWidth(float width) {
        // leaving eraser mode: switch back to free line
        if(tablet.getDrawKind() == Tablet.kMenuEraser) {
            tablet.setDrawKind(Tablet.kMenuFreeLine);
            setKindImage_Normal();
            imgBtnKind_FreeLine.setImageDrawable(getResources().getDrawable(R.drawable.selected_freeline));
        }
        tablet.setLineWidth(width);
        setWidthImage_Normal();

        // Exact float comparison: only kMenuWidth1 to kMenuWidth3 highlight a width button.
        if(width == Tablet.kMenuWidth1)
            imgBtnWidth1.setImageDrawable(getResources().getDrawable(R.drawable.selected_width1));
        else if(width == Tablet.kMenuWidth2)
            imgBtnWidth2.setImageDrawable(getResources().getDrawable(R.drawable.selected_width2));
        else if(width == Tablet.kMenuWidth3)
            imgBtnWidth3.setImageDrawable(getResources().getDrawable(R.drawable.selected_width3));
    }

    /**
     * Puts every tool button back to its normal image; it is called before one button is
     * highlighted.
     */
    private void setKindImage_Normal(){
        imgBtnKind_Line.setImageDrawable(getResources().getDrawable(R.drawable.normal_line));
        imgBtnKind_FreeLine.setImageDrawable(getResources().getDrawable(R.drawable.normal_freeline));
        imgBtnKind_Rectangle.setImageDrawable(getResources().getDrawable(R.drawable.normal_rectangle));
        imgBtnKind_Ellipse.setImageDrawable(getResources().getDrawable(R.drawable.normal_ellipse));
        imgBtnKind_Eraser.setImageDrawable(getResources().getDrawable(R.drawable.normal_eraser));
    }

    /**
     * Resets all five colour buttons; it is called before the chosen colour is highlighted.
     */
    private void setColorImage_Normal(){
        imgBtnColor_Black.setImageDrawable(getResources().getDrawable(R.drawable.normal_black));
        imgBtnColor_Red.setImageDrawable(getResources().getDrawable(R.drawable.normal_red));
        imgBtnColor_Blue.setImageDrawable(getResources().getDrawable(R.drawable.normal_blue));
        imgBtnColor_Green.setImageDrawable(getResources().getDrawable(R.drawable.normal_green));
        imgBtnColor_Yellow.setImageDrawable(getResources().getDrawable(R.drawable.normal_yellow));
    }

    /**
     * Resets the three width buttons; it is called before the matching width is highlighted.
     */
    private void setWidthImage_Normal(){
        imgBtnWidth1.setImageDrawable(getResources().getDrawable(R.drawable.normal_width1));
        imgBtnWidth2.setImageDrawable(getResources().getDrawable(R.drawable.normal_width2));
        imgBtnWidth3.setImageDrawable(getResources().getDrawable(R.drawable.normal_width3));
    }

    /**
     * Hides the record button and time label when audio recording is switched off. Otherwise it
     * shows them with a stop or start background that matches the shared recorder's state, and
     * while recording it gives the time label to the recorder.
     */
    private void checkAudioRecState() {
        if(!appCommonClass.isUseAudioRec){
            btn_Rec.setVisibility(View.GONE);
            txtView_RecTime.setVisibility(View.GONE);
        }
        else {
            btn_Rec.setVisibility(View.VISIBLE);
            txtView_RecTime.setVisibility(View.VISIBLE);
            if (appCommonClass.isRecording()) {
                btn_Rec.setBackgroundDrawable(null);
                btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstop));
                appCommonClass.audioRecorder.setRecordingTimeView(txtView_RecTime);
                txtView_RecTime.setText("녹음중");
            } else {
                btn_Rec.setBackgroundDrawable(null);
                btn_Rec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_btn_recstart));
                txtView_RecTime.setText("");
            }
        }
    }

    /**
     * Does nothing while a recording is already running; the recorder is created lazily here as
     * well, in case the one from onCreate is gone.
     */
    private void startAudioRecorder() {
        if(!appCommonClass.isRecording()) {
            if(appCommonClass.audioRecorder == null) {
                appCommonClass.audioRecorder = new AudioRecorder(mContext);
            }
            appCommonClass.audioRecorder.StartRec();
            txtView_RecTime.setText("녹음중");
        }
    }

    /**
     * Only an unsigned form is loaded; for a signed one the canvas is left as laid out.
     */
    private void setConsentFormImage(String[] infoDataArray) {
        if(isSigned == false){
            loadSignControl(mConsentFormByteArray);
        }
    }

    /**
     * Posts a binary "Q1" request and copies the whole response into a byte array in 1024-byte
     * chunks. It returns null when the post or the read throws.
     */
    private byte[] getConsentForm() {

        byte[] ret = null;
        String strUrlTemp = appCommonClass.getRealURL("RequestPage.aspx");
        MultipartParams reqParamsTemp = new MultipartParams();
        InputStream is;
        try {
            reqParamsTemp.addMultipartContent("request", "RxConsentForm");
            reqParamsTemp.addMultipartContent("requesttype", "binary");
            reqParamsTemp.addMultipartContent("tag", "Q1");

            is = MultipartPost.executeMultipartPost(reqParamsTemp, strUrlTemp);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[1024];
                int readBytes = -1;
                while((readBytes = is.read(buf, 0, buf.length)) != -1) {
                    bos.write(buf, 0, readBytes);
                }
                return bos.toByteArray();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
            finally {
                if(is != null) {
                    bos.close();
                    is.close();
                }
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        catch (Exception e) {

            e.printStackTrace();

        }
        return ret;
    }

    /**
     * Saves the recording through the application object and records the result code without
     * closing; a later successful signature save replaces this with 999.
     */
    @Override
    public void insertAudioRec() {
        appCommonClass.saveAudioRec();
        setResult(AppCommonClass.RESULT_AUDIO_REC_SAVED, intentRecieved);
    }

    /**
     * The record button toggles: while recording it saves and stops the recording, otherwise it
     * starts one. checkAudioRecState then redraws the button for the new state.
     */
    View.OnClickListener recCompleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(appCommonClass.isRecording()) {
                insertAudioRec();
                // Flag kept on the application object, so it outlives this activity.
                appCommonClass.isSavedAudioRec = true;
                txtView_RecTime.setText("");
            }
            else {
                startAudioRecorder();
            }

            checkAudioRecState();
        }
    };

    /**
     * Needs the canvas already measured. The read-only branch hides Save and the tool bar, blocks
     * touches, adds the bar's measured height to the drawable height and clears the view. The
     * editable branch sizes the tablet to the canvas and sets the decoded form image as its
     * bitmap.
     */
    public void loadSignControl(byte[] imageBytes) {

        if(isEditable == false){
            btn_Save.setVisibility(View.GONE);
            linLayout_ControlBar.setVisibility(View.GONE);
            tablet.setTouchable(false);
            tablet.deviceMaxWidth = tablet.getMeasuredWidth();
            tablet.deviceMaxHeight = tablet.getMeasuredHeight() + linLayout_ControlBar.getMeasuredHeight();
            tablet.clearView();

            txtView_Title.setText("정보동의서");
        }
        else{
            tablet.setTouchable(true);
            tablet.deviceMaxWidth = tablet.getMeasuredWidth();
            tablet.deviceMaxHeight = tablet.getMeasuredHeight();
            tablet.setCanvasBitmap(ConvertUtilClass.getBitmap(imageBytes));
        }
    }

    /**
     * Runs the save off the UI thread. Message 1 shows the progress dialog and message 2 closes it
     * and, when the save went through, finishes; both go through saveHandler so the dialog is
     * touched only on the UI thread.
     * insertSignDatas catches every Exception, so message 2 is sent even when the save fails.
     */
    public class SaveThread implements Runnable {

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            ConsentFormSignControl.this.saveHandler.sendMessage(msg);

            insertSignDatas();

            Message msg2 = new Message();
            msg2.what = 2;
            ConsentFormSignControl.this.saveHandler.sendMessage(msg2);
        }
    }

    /**
     * Closes without setting a result, so the caller gets whatever was set last, or the platform
     * default RESULT_CANCELED if nothing was set.
     */
    private View.OnClickListener onClickEvent_Close = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener onClickEvent_Save = new View.OnClickListener(){
        public void onClick(View v){
            // Ignores taps while a save thread is still alive, so only one upload and one progress
            // dialog run at a time.
            if(saveThread != null && saveThread.isAlive()) {
                return;
            }
            saveThread = new Thread(new SaveThread());
            saveThread.start();

        }
    };

    /**
     * The five tool listeners each pass their Tablet kind to setDrawKind, which updates the tablet
     * and the highlighted button together.
     */
    private View.OnClickListener onClickEvent_Line = new View.OnClickListener(){
        public void onClick(View uiView){
            setDrawKind(Tablet.kMenuLine);
        }
    };

    private View.OnClickListener onClickEvent_FreeLine = new View.OnClickListener(){
        public void onClick(View uiView){
            setDrawKind(Tablet.kMenuFreeLine);
        }
    };

    private View.OnClickListener onClickEvent_Rectangle = new View.OnClickListener(){
        public void onClick(View uiView){
            setDrawKind(Tablet.kMenuRectangle);
        }
    };

    private View.OnClickListener onClickEvent_Ellipse = new View.OnClickListener(){
        public void onClick(View uiView){
            setDrawKind(Tablet.kMenuEllipse);
        }
    };

    private View.OnClickListener onClickEvent_Eraser = new View.OnClickListener(){
        public void onClick(View uiView){
            setDrawKind(Tablet.kMenuEraser);
        }
    };

    /**
     * Erases the drawing without changing the tool, colour or width, and without touching the
     * button images.
     */
    private View.OnClickListener onClickEvent_Clear = new View.OnClickListener(){
        public void onClick(View uiView){
            tablet.clearView();
        }
    };

    /**
     * The colour listeners pass Color constants, all of which setDrawColor's switch matches, so a
     * tapped colour is always highlighted.
     */
    private View.OnClickListener onClickEvent_ColorBlack = new View.OnClickListener(){
        public void onClick(View uiView){
            setDrawColor(Color.BLACK);
        }
    };

    private View.OnClickListener onClickEvent_ColorRed = new View.OnClickListener(){
        public void onClick(View uiView){
            setDrawColor(Color.RED);
        }
    };

    private View.OnClickListener onClickEvent_ColorBlue = new View.OnClickListener(){
        public void onClick(View uiView){
            setDrawColor(Color.BLUE);
        }
    };

    private View.OnClickListener onClickEvent_ColorGreen = new View.OnClickListener(){
        public void onClick(View uiView){
            setDrawColor(Color.GREEN);
        }
    };

    private View.OnClickListener onClickEvent_ColorYellow = new View.OnClickListener(){
        public void onClick(View uiView){
            setDrawColor(Color.YELLOW);
        }
    };

    /**
     * The width listeners pass the exact Tablet width constants, which matches setDrawWidth's
     * exact float comparison.
     */
    private View.OnClickListener onClickEvent_Width1 = new View.OnClickListener(){
        public void onClick(View uiView){
            setDrawWidth(Tablet.kMenuWidth1);
        }
    };

    private View.OnClickListener onClickEvent_Width2 = new View.OnClickListener(){
        public void onClick(View uiView){
            setDrawWidth(Tablet.kMenuWidth2);
        }
    };

    private View.OnClickListener onClickEvent_Width3 = new View.OnClickListener(){
        public void onClick(View uiView){
            setDrawWidth(Tablet.kMenuWidth3);
        }
    };
}
