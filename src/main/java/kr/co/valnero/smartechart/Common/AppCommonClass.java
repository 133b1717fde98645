/*
 * Holds app-wide state as the Application subclass: server addresses, login and clinic details,
 * doctor lists, display rates and recording context live in public fields that other code reads
 * and writes directly, next to shared constant keys and codes. Contexts are kept per package name
 * through weak references, so the registry does not keep them from being collected. Server helpers
 * build URLs from webServer_IP and webServer_PORT, post multipart requests to RequestPage.aspx and
 * read a JSON reply carrying a Result flag. Saving a recording stops the recorder, then on a
 * background task derives an FTP path and name from the server's time, uploads the file and posts
 * the record. A separate helper makes a .dll-suffixed copy of a local file and sends it to the
 * image server over FTP.
 */
package kr.co.valnero.smartechart.Common;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.valnero.smartechart.Common.Ftp.FtpClientMgr;
import kr.co.valnero.smartechart.Common.Info.Doctor;
import kr.co.valnero.smartechart.Common.Recorder.AudioRecorder;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.ImageViewer.Info.Image;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppCommonClass extends Application {

    // region | changeActiveContext |
    private HashMap<String, WeakReference<Context>> contextObjects = new HashMap<String, WeakReference<Context>>(); // Context 저장
    /**
     * Returns null both when the name was never registered and when its Context has been
     * collected; in the second case the stale entry is also removed, so dead references don't pile
     * up. It is synchronized with the setter and the reset, so a lookup and its cleanup don't
     * interleave with them.
     */
    public synchronized Context getActiveContext(String pkgName) {
        WeakReference<Context> ref = contextObjects.get(pkgName); // Context저장하는 HashMap(=contextObjects)에서 pkgName으로 Context받아서
        if(ref == null) return null; // Context가 없다면 null
        Context contlocal = ref.get(); // ref의 Context를 받아서 contlocal로 세팅하고
        if(contlocal == null) contextObjects.remove(pkgName); // 만약 contlocal이 null일 경우 HashMap에서 remove
        return contlocal; // null이 아니면 받아와서 세팅한 contlocal을 return
    }

    /**
     * Replaces any earlier entry for the same name; a null cont stores a reference whose get()
     * yields null, which the next lookup then removes.
     */
    public synchronized void setActiveContext(String pkgName,Context cont) {
        WeakReference<Context> ref = new WeakReference<Context>(cont); // HashMap의 value타입이 WeakReference이므로
        contextObjects.put(pkgName,ref);
    }

    /**
     * Removing a name that is not registered does nothing.
     */
    public synchronized void resetActiveContext(String pkgName) {
        contextObjects.remove(pkgName);
    }
    //endregion

    // region | initializeInstance |
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can be
        // loaded by anything that runs later.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // Fields are reset before super.onCreate, so the empty strings and default row counts are
        // in place when startup continues.
        initialize();
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Only the fields set here get defaults; others such as the clinic fields,
     * easydentImageServer_IP and the rec* fields stay null until other code assigns them.
     */
    private void initialize() {
        webServer_IP = "";
        webServer_PORT = "";
        imageServer_IP = "";
        imageServer_PORT = "";
        login_ID = "";
        login_PW = "";
        doctorList = new ArrayList<Doctor>();
        strChartFilterCode = "";
        kPatientSearch_RowCount = 20;
        kThumbnailViewer_RowCount = 100;
        deviceName = "";
        visitId = "";
    }

    /**
     * Shared key names for login settings; callers look values up by these exact strings, so
     * changing one loses values stored under the old string.
     */
    public static final String kLogin_Id = "LoginId";
    public static final String kLogin_Pw = "LoginPw";
    public static final String kLogin_Cookie = "LoginCookie";
    public static final String kLoginDevice_Name = "DeviceName";
    public static final String kLoginWeb_Ip = "WebServerIp";
    public static final String kLoginWeb_Port = "WebServerPort";
    public static final String kLoginImage_Ip = "ImageServerIp";
    public static final String kLoginImage_Port = "ImageServerPort";

    /**
     * Screen metrics start at zero and null and only hold real values once other code assigns
     * them.
     */
    public float kScaledDensity = 0.0f;
    public float kWidthPixels = 0.0f;
    public float kHeightPixels = 0.0f;
    public String kLayoutKind = null;

    public static final int kInputModeTablet = 1000;
    public static final int kInputModeMemo = 1001;

    public static final int kFLAG_IMAGEVIEWER_IMAGE_VIEWER = 0;
    public static final int kFLAG_IMAGEVIEWER_IMAGE_SELECT = 1;

    public static final int kFLAG_DIVISIONIMAGEVIEWER_DIVISION_HORIZONTAL = 10;
    public static final int kFLAG_DIVISIONIMAGEVIEWER_DIVISION_VERTICAL = 11;
    public static final int kFLAG_DIVISIONIMAGEVIEWER_DIVISION_FULL = 12;
    public static final int kFLAG_DIVISIONIMAGEVIEWER_DIVISION_NON = 13;

    public String deviceName;
    public String login_ID;
    public String login_PW;
    public String webServer_IP;
    public String webServer_PORT;
    public String imageServer_IP;
    public String imageServer_PORT;

    public String easydentImageServer_IP;
    public String easydentImageServer_PORT;

    public String clinicName;
    public String clinicNo;
    public String clinicKind;
    public String clinicChiefName;
    public String clinicTelNo;

    public String currentPatientInfo;
    public String currentDoctorName;
    public String currentDoctorID;
    public ArrayList<Doctor> doctorList;
    public String strChartFilterCode;

    public int kPatientSearch_RowCount;
    public int kThumbnailViewer_RowCount;

    public static final String kPatientSearchDateFrom = "PatientSearchDateFrom";
    public static final String kPatientSearchDateTo = "PatientSearchDateTo";

    public static final String kCheckedChartFilterListA = "CheckedChartFilterListA";
    public static final String kCheckedChartFilterListB = "CheckedChartFilterListB";
    public static final String kCheckedChartFilterListC = "CheckedChartFilterListC";
    public static final String kCheckedChartFilterListD = "CheckedChartFilterListD";
    public static final String kCheckedChartFilterList = "CheckedChartFilterList";

    public static final String kCheckedDoctorList = "CheckedDoctorList";
    public static final String kCheckedViewLock = "CheckedViewLock";
    public static final String kCheckedViewXray = "CheckedViewXray";
    public static final String kCheckedViewOrdNo = "CheckedViewOrdNo";
    public static final String kCheckedViewPrice = "CheckedViewPrice";
    public static final String kCheckedViewDetail = "CheckedViewDetail";

    public String authorUpdate;
    public String authorDelete;

    /**
     * Image version codes; isVersionImage below defaults to kVersionImageDentian.
     */
    public static final int kVersionImageDentian = 31;
    public static final int kVersionImageEasydent = 32;
    public static final int kVersionImageRamy = 33;
    public static final int kVersionImageGenoray = 34;
    public static final int kVersionImageCDX = 35;
    public static final int kVersionImgaeDentium = 36;
    public static final int kVersionImgaeCareStream = 37;

    public static final String PREFERENCES_INPUT_MODE = "LastSelectInputMode";

    public boolean useGCM;
    public boolean useRansomwareDllSave;
    public boolean useInx;
    public String authorLock = "N";

    /**
     * Menu kind codes are strings rather than ints so leading zeros such as "0010" are kept;
     * saveAudioREC is called with kMenuKindCode_Audio as its kind.
     */
    public static final String kMenuKindCode_SearchOption = "0000";
    public static final String kMenuKindCode_CC = "0010";
    public static final String kMenuKindCode_Dx = "0020";
    public static final String kMenuKindCode_PI = "0030";
    public static final String kMenuKindCode_HPI = "0031";
    public static final String kMenuKindCode_PMH = "0040";
    public static final String kMenuKindCode_IMP = "0050";
    public static final String kMenuKindCode_PDH = "0060";
    public static final String kMenuKindCode_Note = "0070";
    public static final String kMenuKindCode_RootPipe = "0090";

    public static final String kMenuKindCode_ConsentForm = "8700";
    public static final String kMenuKindCode_Scan = "8800";
    public static final String kMenuKindCode_Xray = "8900";
    public static final String kMenuKindCode_Pic = "8000";
    public static final String kMenuKindCode_Inx = "1000";
    public static final String kMenuKindCode_Prescription = "1100";
    public static final String kMenuKindCode_Audio = "0900";
    public static final String kMenuKindCode_Tx = "2000";
    public static final String kMenuKindCode_Next = "0800";
    public static final String kMenuKindCode_TreatPlanMemo = "0810";
    public static final String kMenuKindCode_TreatPlanImage = "0830";
    public static final String kMenuKindCode_Tablet = "4000";
    public static final String kMenuKindCode_Ortho = "3010";

    public static final String kConsentFormKindCode_001 = "001";

    public String systemVersion = "I";
    public String mobileVersion = "FID";

    public boolean isVersionFullChart = true;
    public boolean isVersionIPro = true;
    public int isVersionImage = kVersionImageDentian;

    /**
     * Passed to the recorder's upload call, and in saveAudioREC it picks tag A11 with no bytes
     * attached or tag A20 with recData attached.
     */
    public boolean useFTPImageDownload = true;
    
    public static final int kMenuLeft_Alert = 0;
    public static final int kMenuLeft_Memo = 1;
    public static final int kMenuLeft_Family = 2;
    public static final int kMenuLeft_MedicalAlert = 3;
    public static final int kMenuLeft_Insurance = 4;
    public static final int kMenuLeft_Reservation = 5;
    public static final int kMenuLeft_Recall = 6;
    public static final int kMenuLeft_Receipt = 7;
    public static final int kMenuLeft_Sms = 8;
    public static final int kMenuLeft_Reception = 9;
    public static final int kMenuLeft_Introducer = 10;

    public static final int START_ACTIVITY_FOR_RESULT_INSERT = 1;
    public static final int START_ACTIVITY_FOR_RESULT_UPDATE = 2;
    public static final int RESULT_AUDIO_REC_SAVED = 4;
    public static final int RESULT_OK_CONTINUE_TX = 2001;
    public static final int REQUEST_CODE_INSERT_TREATSET = 5000;
    public static final int RESULT_OK_IMAGE_PATIENT = 990;
    public static final int RESULT_OK_IMAGE_INSERT = 8900;
    public static final int RESULT_ERROR = 3;

    public static final int REQUEST_SPEECH_INPUT = 9990;
    private static final int REQUEST_MICROPHONE = 3;

    public AudioRecorder audioRecorder;
    public String visitId;
    public boolean isRecFileSaving = false;

    /**
     * InsertAudioThread reads these fields when it runs in the background, so they must be set
     * before saveAudioRec and left alone until the upload ends; chart id and name must be
     * non-null, because getFTPFileName calls equals on them.
     */
    public String recPatientId;
    public String recPatientChartId;
    public String recPatientName;
    public String recTreatDoctorId;
    public String recAssistId;
    public boolean isSavedAudioRec = false;
    public boolean isUseAudioRec = false;
    public boolean isUseAutoAudioRec = false;
    public boolean isUseTabletTeethControl = false;
    public boolean isUseTabletBackLine = false;
    public String isUseTabletBackLineKind = "A";

    /**
     * Rates start at 1.0f and change only when other code assigns them.
     */
    public float rateTreatPlan = 1.0f;
    public float rateTablet = 1.0f;
    public float ratePic = 1.0f;
    public float rateXray = 1.0f;
    public float rateScan = 1.0f;


    private ArrayList<Image> imageList;

    public void setImageList(ArrayList<Image> list) {
        // Stores a copy of the list, so later changes to the caller's list don't show here, though
        // the Image objects are shared; a null list throws NullPointerException from the ArrayList
        // constructor.
        imageList = new ArrayList<>(list);
    }

    public ArrayList<Image> getImageList() {
        // Returns the stored list itself, not a copy, and null until setImageList has run.
        return imageList;
    }

    public String getRealURL(String s) {
        return "http://" + this.webServer_IP + ":" + this.webServer_PORT + "/" + s;
    }
    //endregion

    public static boolean isSDCardMounted() {
        // True only for MEDIA_MOUNTED; a read-only mount reports a different state and counts as
        // not mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public boolean isRecording() {
        // Without a recorder this reports not recording, and getRecordingTime reports "00:00", so
        // UI code can call both at any time.
        if (audioRecorder == null) return false;
        return audioRecorder.isRecording();
    }

    public String getRecordingTime() {
        if (audioRecorder == null) return "00:00";
        return audioRecorder.getRecordingTime();
    }

    public void saveAudioRec() {
        // Does nothing unless a recording is running; the recorder is stopped on the calling
        // thread first, and only then is the upload task started.
        if (audioRecorder != null && isRecording()) {
            audioRecorder.StopRec();
            // From Honeycomb on, execute() runs tasks one after another, so executeOnExecutor with
            // the thread pool lets this upload run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new InsertAudioThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else new InsertAudioThread().execute();
        }
    }

    private class InsertAudioThread extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Name and path each call getDateTimeServer, so there are two server round trips; if
            // the server time is unavailable, the name starts with "_" and the path is empty.
            String fileName = getFTPFileName(recPatientChartId, recPatientName, "REC");
            String filepath = getFTPFilePath("Medical");
            byte[] recData;
            // The returned bytes are only sent when useFTPImageDownload is false; otherwise
            // saveAudioREC ignores them.
            recData = audioRecorder.UploadFtpFile(filepath, fileName, useFTPImageDownload);
            return saveAudioREC(recPatientId, recTreatDoctorId, recAssistId, fileName, kMenuKindCode_Audio, "음성 진료 데이터", recData);
        }

        @Override
        protected void onPostExecute(Boolean result) {

        }
    }

    /**
     * Posts one multipart request and returns the server's Result flag; a reply that is not JSON,
     * lacks a boolean Result or fails in transit ends in an exception and false. userid is always
     * currentDoctorID, separate from the doctorId argument, and System.gc runs on every exit path.
     */
    public boolean saveAudioREC(String patientId, String doctorId, String assistId, String fileName, String kind, String note, byte[] recData) {
        String url = getRealURL("RequestPage.aspx");
        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "TxChartViewInsertAudio");
            params.addMultipartContent("requesttype", "json");
            if (useFTPImageDownload) {
                params.addMultipartContent("tag", "A11");
            } else {
                params.addMultipartContent("tag", "A20");
                params.addMultipartContent("recData", recData);
            }
            params.addMultipartContent("patientid", patientId);
            params.addMultipartContent("userid", currentDoctorID);
            params.addMultipartContent("doctorid", doctorId);
            params.addMultipartContent("assistid", assistId);
            params.addMultipartContent("filename", fileName);
            params.addMultipartContent("kind", kind);
            params.addMultipartContent("note", note);

            String dataStr = ConvertUtilClass.getString(MultipartPost.executeMultipartPost(params, url));
            if (dataStr == "") return false;
            JSONObject json = new JSONObject(dataStr);
            return json.getBoolean("Result");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            System.gc();
        }
    }


    /**
     * Strips trailing CR and LF characters one at a time by recursion, e.g. "abc\r\n" becomes
     * "abc\r" and then "abc"; trailing spaces stay, null or empty input comes back unchanged, and
     * each removed character adds one stack frame.
     */
    public String getEndNewlineRemove(String note) {
        if (note == null || note.equals("")) return note;
        String lastChar = String.valueOf(note.charAt(note.length() - 1));
        if (lastChar.equals("\r") || lastChar.equals("\n"))
            return getEndNewlineRemove(note.substring(0, note.length() - 1));
        return note;
    }

    /**
     * Asks the server for its time and returns the ServerDate field of the first Table row; a
     * false Result, an empty table or any exception gives "". Callers slice this string by
     * character position, so its layout matters.
     */
    public String getDateTimeServer() {
        String dateTime_server = "";
        String url = getRealURL("RequestPage.aspx");
        MultipartParams params = new MultipartParams();
        try {
            params.addMultipartContent("request", "CommonDatas");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "QT");

            String dataStr;
            dataStr = ConvertUtilClass.getString(MultipartPost.executeMultipartPost(params, url));
            if (dataStr == "") return "";
            JSONObject json = new JSONObject(dataStr);
            boolean result = json.getBoolean("Result");
            if (!result) return "";
            JSONArray arr = json.getJSONArray("Table");
            if (!(arr.length() > 0)) return "";
            JSONObject entity = arr.getJSONObject(0);
            dateTime_server = entity.getString("ServerDate");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }
        return dateTime_server;
    }

    public String getFTPFilePath(String kind) {
        // Takes characters 0-4, 5-7 and 8-10 of the server time, so a value like "YYYY-MM-DD
        // hh:mm" with kind "Medical" gives "/Medical/YYYY/MM/DD"; a value shorter than 10
        // characters gives "".
        String dateTimeServer = getDateTimeServer();
        String filepath = "";
        if (dateTimeServer.length() >= 10)
            filepath = "/" + kind + "/" + dateTimeServer.substring(0, 4) + "/" + dateTimeServer.substring(5, 7) + "/" + dateTimeServer.substring(8, 10);
        // Collapses a doubled slash, e.g. an empty kind turns "//YYYY/MM/DD" into "/YYYY/MM/DD".
        filepath = filepath.replace("//", "/");
        return filepath;
    }

    public String getFTPFileName(String patientChartNo, String patientName, String kind) {
        // Removes "-", spaces, ":" and "." from the server time, then appends each non-empty part
        // after an underscore: chart "C1", name "N" and kind "REC" give "<time>_C1_N_REC".
        String filename = getDateTimeServer().replace("-", "").replace(" ", "").replace(":", "").replace(".", "");
        if (!patientChartNo.equals(""))
            filename = filename + "_" + patientChartNo;
        if (!patientName.equals(""))
            filename = filename + "_" + patientName;
        if (!kind.equals(""))
            filename = filename + "_" + kind;
        return filename;
    }

    public String getTreatSetFileName() {
        String filename = "";
        // Uses the device clock, not the server's, to the millisecond, giving 17 digits followed
        // by "_Set".
        filename += new SimpleDateFormat("yyyyMMddHHmmssSSS").format(System.currentTimeMillis());
        filename += "_Set";
        return filename;
    }

    // Copies the file to a ".dll" copy and uploads that copy to the image server via FTP
    public void uploadFileFtpRansomwareDll(AppCommonClass appCommon, String filePath, String pathName, String filename) {
        // Connects and logs in before touching any local file, and only logs and returns on either
        // failure. Integer.valueOf throws NumberFormatException when imageServer_PORT is empty or
        // not numeric, and initialize leaves it empty.
        FtpClientMgr ftpClientMgr = new FtpClientMgr();
        if (ftpClientMgr.connect(appCommon.imageServer_IP, Integer.valueOf(appCommon.imageServer_PORT))) {
            if (ftpClientMgr.login("FTP_USER_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER")) {
                ftpClientMgr.setConnectMode(1);
                // The upload goes into pathName on the server, so the directory change has to come
                // before put.
                ftpClientMgr.cd(pathName);

                // filePath is joined by plain concatenation, so it must end with a separator:
                // "/data/x/" and "a.jpg" give source "/data/x/a.jpg" and copy "/data/x/a.jpg.dll".
                String fromFile = filePath + filename;
                String toFile = filePath + filename + ".dll";
                File originalFile = new File(fromFile);
                File convertFile = new File(toFile);

                FileInputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    inputStream = new FileInputStream(originalFile);
                    // FileOutputStream truncates any existing .dll copy, and transferTo then
                    // copies from offset 0 through the size read from the source channel.
                    outputStream = new FileOutputStream(convertFile);
                    FileChannel fcin = inputStream.getChannel();
                    FileChannel fcout = outputStream.getChannel();
                    long size = fcin.size();
                    fcin.transferTo(0, size, fcout);

                    fcout.close();
                    fcin.close();

                    outputStream.close();
                    inputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ftpClientMgr.logout();
                    ftpClientMgr.disconnect();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    ftpClientMgr.logout();
                    ftpClientMgr.disconnect();
                    return;
                } finally {
                    // These closes also run on the success path, where the streams are already
                    // closed; closing a closed stream has no effect, and on the failure paths this
                    // is what releases them.
                    try {
                        if (outputStream != null) outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (inputStream != null) inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // put is given the local directory and the .dll file name; the session is logged
                // out and disconnected whether the upload succeeds or fails, and the local .dll
                // copy stays on disk.
                if (ftpClientMgr.put(filePath, filename + ".dll", FtpClientMgr.BINARY_FILE_TYPE, 1)) {
                    ftpClientMgr.logout();
                    ftpClientMgr.disconnect();
                } else {
                    Log.d("FtpUpLoad", "File UpLoad Failed!!");
                    ftpClientMgr.logout();
                    ftpClientMgr.disconnect();
                }
            } else {
                Log.d("FtpDownLoader", "FTP Login Failed!!");
                ftpClientMgr.disconnect();
            }
        } else {
            Log.d("FtpDownLoader", "FTP Connect Failed!!");
        }
    }
}
