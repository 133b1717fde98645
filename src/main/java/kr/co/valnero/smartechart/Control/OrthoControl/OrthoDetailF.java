/*
 * Drives an orthodontic chart screen that has two parts: a pen drawing canvas, with an optional
 * background image and saved ink fetched from the image server, and a server-backed list of
 * reusable note phrases. Loading starts when SetMobileYN and then SetAnnotationFileName or
 * SetFileName are called. A worker thread downloads the files over FTP or HTTP and reports
 * progress to annotationHandler on the UI thread, which installs the bitmap and ink. Saving goes
 * through GetInsertTabletData, which captures the canvas, uploads the image, thumbnail and ink,
 * and returns names and bytes. Note-list reads and edits go through HttpThread, whose request code
 * selects the response parser.
 */
package kr.co.valnero.smartechart.Control.OrthoControl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import kr.co.valnero.smartechart.Common.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import java.util.concurrent.ExecutionException;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Ftp.FtpClientMgr;
import kr.co.valnero.smartechart.Common.Info.Ortho;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.Pen.PenDrawingView;
import kr.co.valnero.smartechart.R;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class OrthoDetailF extends OrthoDetail
{
    private LinearLayout mMemoContainer;
    /**
     * Ink text read from the downloaded annotation file; getFtpSAMMFile fills it and
     * AnnotationThread checks it afterwards, because that method's return value is always an empty
     * string.
     */
    private String strInkData;
    /**
     * Used only in the request-page URL that getFtpPCImage builds when the mode is neither "S" nor
     * "C".
     */
    private String mMasterKey;
    private PenDrawingView mSPenDrawingView;
    /**
     * Shared between two flows: SetFileName stores the background file to fetch, and every
     * uploadFtpImage call overwrites it with a freshly stamped capture name.
     */
    private String mFileName;
    /**
     * Annotation (ink) file name that AnnotationThread loads in "C" mode; set only through
     * SetAnnotationFileName.
     */
    private String mAnnotationFileName;
    /**
     * Worker that runs AnnotationThread; each load request replaces it with a new thread.
     */
    private Thread annotationThread;
    private Handler annotationHandler;
    /**
     * Background bitmap that the worker thread writes and the handler's message 2 hands to the
     * canvas on the UI thread.
     */
    private Bitmap mBackImage;
    /**
     * Progress dialog shown on message 1 and dismissed on message 2 or 3; it can be null outside
     * that window.
     */
    private ProgressDialog prsDialog;

    /**
     * Appended after each note phrase that a row click copies into the memo, so every phrase ends
     * on its own line.
     */
    public static final String 	NEW_LINE 						= "\r\n";
    /**
     * Request codes travel as params[0] of HttpThread and pick which parser handles the response
     * in onPostExecute.
     */
    private final int REQUEST_CODE_DATA_ORTHODETAIL				= 101;
    private final int REQUEST_CODE_DATA_ORTHOINSERT				= 102;
    private final int REQUEST_CODE_DATA_ORTHOUPDATE				= 103;
    private final int REQUEST_CODE_DATA_ORTHODELETE				= 104;
    /**
     * Adapter for the note list; setOrthoList(InputStream) replaces it on every reload, and the
     * update and delete parsers call notifyDataSetChanged on it.
     */
    private OrthoTodoNoteListRow orthoTodoNoteListRow;

    /**
     * Set true only by SetAnnotationFileName; AnnotationThread takes the ink-loading branch only
     * while it is true.
     */
    boolean bUpdateMode;
    boolean bEditable = true;
    boolean isExistDataLoaded = false;
    boolean isExistSavedData = false;
    boolean isSaveClose = false;
    boolean	mBolVisibleTeeth = false;
    boolean	mBolUseBackgroudLine = false;
    /**
     * Load mode. "C" loads a saved annotation and its optional background, any other value loads a
     * single background file. "S" and "C" also fetch images by direct URL instead of the request
     * page.
     */
    private String 	mMobileYN = "C";
    /**
     * Background image name for an existing drawing, set by SetSpenModify; when non-empty, it is
     * loaded behind the ink and saving captures only the top mOriHeight pixels.
     */
    String	mSpenOriginalFileName = "";
    String	mOriginalFileName = "";
    /**
     * Kept as strings and parsed with Integer.valueOf only when a capture is made, so a
     * non-numeric value fails at save time, not when it is set.
     */
    private String 	mOriHeight = "0";
    private String 	mOriWidth = "0";
    /**
     * Raw display height in pixels; at 1280 or below, the memo container and canvas use 500, above
     * it 800 (for example, 1920 gives 800).
     */
    private int mHeight = 0;

    private final int minDelta = 1000;
    private long focusTime = 0;
    private View focusTarget = null;

    private Bitmap m_bitmapBackground;

    private String mCheckedOrthoNo;

    Button               btn_Text, btn_Tablet, btn_MemoAdd;
    EditText   edtText_MemoAdd;

    /**
     * Builds the screen, stores doctor, assistant and kind, and immediately asks the server for
     * the note list; the reply is applied later on the UI thread.
     */
    public OrthoDetailF(Context context, AttributeSet attrs, String p_mKind, String p_mTreatDoctorId, String p_mAssistId, ArrayList<Ortho> p_OrthoList, String p_OrthoNo)
    {
        // The parent inflates the F-variant layout into viewOrthoView, so the list, title and memo
        // views are looked up there.
        super(context, attrs, R.layout.ct_orthodetail_f);

        txtView_TitleA = (TextView)viewOrthoView.findViewById(R.id.TextView_TitleA);
        lstView_OrthoDetailA = (ListView)viewOrthoView.findViewById(R.id.ListView_A);
        edtText_Memo = (EditText) viewOrthoView.findViewById(R.id.EditText_Contents);

        mKind = p_mKind;
        mTreatDoctorId = p_mTreatDoctorId;
        mAssistId = p_mAssistId;
        mCheckedOrthoNo = p_OrthoNo;

        // Starts the asynchronous Q1 list request before the buttons are wired; the response
        // arrives through HttpThread.onPostExecute after the constructor has returned.
        setOrthoList(mKind);

        initalizeControl();
    }

    /**
     * Wires the text, tablet and add-note buttons, sizes the memo container and canvas to the
     * display height, and creates annotationHandler. Because the handler is created here without a
     * Looper argument, it is bound to the thread running the constructor, which lets
     * AnnotationThread post UI work back to it.
     */
    private void initalizeControl() {
        btn_Text = (Button) findViewById(R.id.Button_Text);
        btn_Tablet = (Button) findViewById(R.id.Button_Tablet);
        btn_Text.setTextColor(Color.WHITE);
        btn_Tablet.setTextColor(Color.WHITE);

        edtText_MemoAdd = (EditText) findViewById(R.id.EditText_Memo);
        btn_MemoAdd = (Button) findViewById(R.id.Button_MemoAdd);

        btn_Text.setOnClickListener(onClickEvent_Text);
        btn_Tablet.setOnClickListener(onClickEvent_Tablet);
        btn_MemoAdd.setOnClickListener(memoAdd_OnClickListener);

        mMemoContainer = (LinearLayout) findViewById(R.id.LinearLayout_MemoParent);

        // getHeight on the default display gives the pixel height used for the two size classes
        // below.
        mHeight = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

        // Add Drawing Canvas
        initalizeSCanvas();
        // Passes the device width kept by the application object as an int limit for the canvas;
        // initalizeSCanvas must run first so that mSPenDrawingView is not null.
        mSPenDrawingView.setDeviceMaxWidth((int)(appCommonClass.kWidthPixels));

        // Same 500/800 rule that initalizeSCanvas, the tablet button and CheckDrawingDataExists
        // apply, so the container and canvas stay the same height.
        if(mHeight <= 1280)
            mMemoContainer.getLayoutParams().height = 500;
        else
            mMemoContainer.getLayoutParams().height = 800;

        // 1: show progress, 2: loading finished, 3: loading failed
        annotationHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Messages are handled in the order the worker sends them, so the dialog from
                // message 1 already exists when message 2 or 3 dismisses it.
                if(msg.what == 1)
                    prsDialog = ProgressDialog.show(mContext, "정보를 불러오는 중입니다.", "시간이 다소 오래걸릴수 있습니다. 잠시 기다려주세요.", true);
                else if(msg.what == 2)
                {
                    // With no background fetched, the canvas keeps whatever bitmap it already has.
                    if(mBackImage != null)
                        mSPenDrawingView.setTabletCanvasBitmap(mBackImage);

                    // In "C" mode the ink loaded by the worker is drawn, and the pen tool, color
                    // and width are restored; both branches then allow touch input.
                    if(mMobileYN.equals("C"))
                    {
                        loadSavedTablet();
                        mSPenDrawingView.setTouchable(true);
                    }
                    else
                    {
                        mSPenDrawingView.setTouchable(true);
                    }

                    // Any exception while closing the dialog is swallowed, so the load still ends
                    // with the data marked as loaded.
                    try
                    {
                        prsDialog.cancel();
                        prsDialog.dismiss();
                        prsDialog = null;
                    }
                    catch(Exception e) {}

                    // Set only after a successful load; failures (message 3) leave it false.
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
                    catch(Exception e) {}

                    // Show Error Message
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    // Failure alert with a single confirm button that only dismisses it; nothing
                    // is retried automatically.
                    alertDialogBuilder.setTitle("경고");
                    alertDialogBuilder.setMessage("파일을 불러오는데 실패했습니다. 다시 시도해주세요.");
                    alertDialogBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            arg0.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                }
                // Passes the message on to the base Handler after the custom handling.
                super.handleMessage(msg);
            }
        };

        // The screen opens in drawing mode, with the text memo hidden.
        edtText_Memo.setVisibility(View.GONE);
    }

    /**
     * Configures the pen canvas: height class from mHeight, tablet mode on, tooth control hidden
     * and no background bitmap. It must run after mHeight is read, because the height choice
     * depends on it.
     */
    private void initalizeSCanvas() {
        mSPenDrawingView = (PenDrawingView) findViewById(R.id.PenDrawingView);

        if(mHeight <= 1280)
            mSPenDrawingView.setDeviceMaxHeight(500);
        else
            mSPenDrawingView.setDeviceMaxHeight(800);

        mSPenDrawingView.setTabletMode(true);
        mSPenDrawingView.setVisibleTeethControl(false);

        // Clears the background field and hands null to the canvas, so a new screen starts with an
        // empty canvas until a download supplies mBackImage.
        m_bitmapBackground = null;
        mSPenDrawingView.setCanvasBitmap(m_bitmapBackground);
    }

    /**
     * Restores the pen state and redraws saved strokes. The last kind, color and width must be set
     * before they are read back to sync the toolbar buttons, and drawSavedObj comes last so it
     * draws with the restored settings.
     */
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
     * Toggles text entry. If the memo is hidden, it is shown, focused and the container shrinks to
     * 260 pixels with the soft keyboard opened. If it is already visible, only the keyboard is
     * hidden and the memo stays on screen.
     */
    private View.OnClickListener onClickEvent_Text = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager inputManager = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            // getVisibility() 함수 사용
            if (edtText_Memo.getVisibility() == View.GONE) {
                edtText_Memo.setVisibility(View.VISIBLE);
                edtText_Memo.requestFocus();
                mMemoContainer.getLayoutParams().height = 260;
                inputManager.showSoftInput(edtText_Memo,
                        InputMethodManager.SHOW_IMPLICIT);
            } else {
                inputManager.hideSoftInputFromWindow(
                        edtText_Memo.getWindowToken(), 0); // 종료
            }
        }
    };

    /**
     * Returns to drawing mode: hides the keyboard, restores the 500/800 container height and hides
     * the memo, undoing what the text button did.
     */
    private View.OnClickListener onClickEvent_Tablet = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager inputManager = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(edtText_Memo.getWindowToken(),
                    0); // 종료

            if (mHeight <= 1280)
                mMemoContainer.getLayoutParams().height = 500;
            else
                mMemoContainer.getLayoutParams().height = 800;
            edtText_Memo.setVisibility(View.GONE);
        }
    };

    /**
     * Starts loading a saved annotation. It works only in "C" mode, so SetMobileYN must be called
     * first, and it sets bUpdateMode, which the worker requires for the ink branch. Call
     * SetSpenModify beforehand if the drawing has a background image.
     */
    public void SetAnnotationFileName(String filePath)
    {
        if(!mMobileYN.equals("C"))
            return;

        mAnnotationFileName = filePath;
        bUpdateMode = true;

        if(annotationThread != null)
            annotationThread.isInterrupted();

        // Each call starts a new worker, and that worker posts its own progress, success or
        // failure messages.
        annotationThread = new Thread(new AnnotationThread());
        annotationThread.start();
    }

    public void SetMobileYN(String tabletYN)
    {
        mMobileYN = tabletYN;
    }

    public void SetMasterKey(String masterKey)
    {
        mMasterKey = masterKey;
    }

    /**
     * Records the background image name and its original size for an existing drawing; it must
     * precede SetAnnotationFileName to have that image loaded behind the ink.
     */
    public void SetSpenModify(String spen_file_name, String width, String height)
    {
        mSpenOriginalFileName = spen_file_name;
        mOriWidth = width;
        mOriHeight = height;
    }

    /**
     * Starts loading a plain background file in every mode except "C", the mirror of
     * SetAnnotationFileName; the worker takes its mFileName branch.
     */
    public void SetFileName(String filePath)
    {
        if(mMobileYN.equals("C"))
            return;

        mFileName = filePath;

        if(annotationThread != null)
            annotationThread.isInterrupted();

        annotationThread = new Thread(new AnnotationThread());
        annotationThread.start();
    }

    /**
     * Fetches an ink file into the cache and stores its text in strInkData; the return value is
     * always an empty string, so callers read the field. The name needs at least eight characters,
     * because characters 0-4, 4-6 and 6-8 become the folder levels. For example, "12345678_x" with
     * "/Scan/" maps to "/Scan/1234/56/78/" on the server and to the same relative path under the
     * cache directory.
     */
    private String getFtpSAMMFile(String annotationFile, String ftpPath)
    {
        String strFullPath = "";
        String strSubPath = "";
        String strImageUrl = "";
        String strLocalPath = "";

        // Files are stored under {ftpPath}yyyy/MM/dd/, taken from the first 8 characters of the name
        if(annotationFile == null || annotationFile.equals(""))
            return "";

        // External cache when the SD card is mounted, else internal cache; the same choice is made
        // by every cache path in this class.
        if(AppCommonClass.isSDCardMounted())
            strFullPath = mContext.getExternalCacheDir().getAbsolutePath();
        else
            strFullPath = mContext.getCacheDir().getAbsolutePath();

        strSubPath = ftpPath + annotationFile.substring(0, 4) + "/" + annotationFile.substring(4, 6) + "/" + annotationFile.substring(6, 8) + "/";
        strLocalPath = strFullPath + ftpPath + annotationFile.substring(0, 4) + "/" + annotationFile.substring(4, 6) + "/" + annotationFile.substring(6, 8) + "/";

        // A name without a dot gets ".spd" appended; the folder was already derived from the bare
        // name.
        if(!annotationFile.contains("."))
            annotationFile += ".spd";

        if(appCommonClass.useFTPImageDownload)
        {
            // Download Annotation File
            FtpClientMgr mgr = new FtpClientMgr();
            String imgPath = strLocalPath + annotationFile;
            File localFile = new File(imgPath);

            // The image server port is stored as a string and parsed here; a non-numeric value
            // throws before any connection attempt.
            if(mgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT)))
            {
                if(mgr.login("ftp_user_placeholder", "ftp_password_placeholder"))
                {
                    mgr.setConnectMode(1);
                    mgr.cd(strSubPath);

                    // A null listing ends the session and returns with strInkData unchanged, which
                    // AnnotationThread then reports as a failure.
                    FTPFile[] fileList = mgr.list();
                    if(fileList == null) { mgr.logout(); mgr.disconnect(); return ""; }

                    for(FTPFile ftpFile : fileList)
                    {
                        if(ftpFile.getName().equals(annotationFile))
                        {
                            // Downloads only when the remote size differs from the cached copy; a
                            // missing local file has length 0, so it is fetched unless the remote
                            // file is empty too.
                            if(ftpFile.getSize() != localFile.length())
                            {
                                if(!mgr.get(strLocalPath, annotationFile, FTP.BINARY_FILE_TYPE))
                                {
                                    Log.d("FtpDownLoader", "File DownLoad Failed!!");
                                }
                                else
                                {
                                    Log.d("FtpDownLoader", "File DownLoad Success!!");
                                }
                            }
                            else
                            {
                                Log.d("FtpDownLoader", "File is DownLoaded!!");
                            }
                        }
                    }
                    // Reads the cached file even when no listing entry matched, so a copy from an
                    // earlier session can still supply the ink.
                    strInkData = ConvertUtilClass.getStringFromTextFile(strLocalPath, annotationFile);

                    mgr.logout();
                    mgr.disconnect();
                }
                else
                {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    mgr.disconnect();
                }
            }
            else
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
        }
        else
        {
            // HTTP fallback: the same dated folder is served under /ImageData on the web server.
            strImageUrl = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData" + strSubPath ;

            // Spaces are percent-encoded by hand; other URL-unsafe characters are left as they
            // are.
            if(annotationFile.contains(" "))
                annotationFile = annotationFile.replace(" ", "%20");
            final String url = strImageUrl + annotationFile;

            AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
            final HttpGet getRequest = new HttpGet(url);
            HttpResponse httpResponse = null;

            try
            {
                httpResponse = client.execute(getRequest);

                final int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode != HttpStatus.SC_OK) {
                    Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url);
                    return "";
                }

                final HttpEntity entity = httpResponse.getEntity();
                if (entity != null)
                {
                    InputStream inputStream = null;
                    OutputStream output = null;
                    try
                    {
                        inputStream = entity.getContent();

                        // Create every folder of the local path
                        String[] dirArray = strLocalPath.split("/");
                        // Builds each prefix of the local path in turn, because mkdir creates only
                        // one level at a time.
                        String strDirPath = "/";
                        for(String dir : dirArray)
                        {
                            strDirPath = strDirPath + dir + "/";

                            File folder = new File(strDirPath);
                            if(!folder.isDirectory())	// Is there Directory ?
                                folder.mkdir();			// Create Directory
                        }

                        File file = new File(strLocalPath, annotationFile);

                        output = new FileOutputStream(file);

                        // Copies the body in 1 KB chunks until read returns no more bytes.
                        byte[] buffer = new byte[1024];
                        int bytesRead = 0;
                        while ((bytesRead = inputStream.read(buffer)) > 0) {
                            output.write(buffer, 0, bytesRead);
                        }

                        strInkData = ConvertUtilClass.getStringFromTextFile(strLocalPath, annotationFile);

                        output.close();
                        inputStream.close();
                    }
                    catch (Throwable e)
                    {
                        // Errors while saving the downloaded file are ignored
                    }
                    finally
                    {
                        if (output != null) {
                            output.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        // Consuming the entity releases the connection even after a failed write.
                        entity.consumeContent();
                    }
                }
            }
            catch (IOException e)
            {
                getRequest.abort();
                Log.w("download", "I/O error while retrieving bitmap from " + url, e);
            }
            catch (IllegalStateException e)
            {
                getRequest.abort();
                Log.w("download", "Incorrect URL: " + url);
            }
            catch (Exception e)
            {
                getRequest.abort();
                Log.w("download", "Error while retrieving bitmap from " + url, e);
            } finally {
                // The client is closed on every path, including the early return for a non-200
                // status.
                if (client instanceof AndroidHttpClient)
                    client.close();
            }
        }

        return "";
    }

    /**
     * Returns the background bitmap for a dated file name (".jpg" added when it has no extension),
     * or null. The FTP path downloads into the cache as getFtpSAMMFile does and decodes the file;
     * the HTTP path loads through Glide. The name must have at least eight characters for the
     * folder slicing.
     */
    private Bitmap getFtpPCImage(String pcImage, String ftpPath)
    {
        String strFullPath = "";
        String strSubPath = "";
        String strImageUrl = "";
        String strLocalPath = "";

        // Files are stored under {ftpPath}yyyy/MM/dd/, taken from the first 8 characters of the name
        if(pcImage == null || pcImage.equals(""))
            return null;

        if(AppCommonClass.isSDCardMounted())
            strFullPath = mContext.getExternalCacheDir().getAbsolutePath();
        else
            strFullPath = mContext.getCacheDir().getAbsolutePath();

        strSubPath = ftpPath + pcImage.substring(0, 4) + "/" + pcImage.substring(4, 6) + "/" + pcImage.substring(6, 8) + "/";
        strLocalPath = strFullPath + ftpPath + pcImage.substring(0, 4) + "/" + pcImage.substring(4, 6) + "/" + pcImage.substring(6, 8) + "/";

        if(!pcImage.contains("."))
            pcImage += ".jpg";

        if(appCommonClass.useFTPImageDownload)
        {
            // Download Image File
            FtpClientMgr mgr = new FtpClientMgr();
            String imgPath = strLocalPath + pcImage;
            File localFile = new File(imgPath);

            if(mgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT)))
            {
                if(mgr.login("ftp_user_placeholder", "ftp_password_placeholder"))
                {
                    mgr.setConnectMode(1);
                    mgr.cd(strSubPath);

                    FTPFile[] fileList = mgr.list();
                    if(fileList == null) { mgr.logout(); mgr.disconnect(); return null; }

                    for(FTPFile ftpFile : fileList)
                    {
                        if(ftpFile.getName().equals(pcImage))
                        {
                            if(ftpFile.getSize() != localFile.length())
                            {
                                if(!mgr.get(strLocalPath, pcImage, FTP.BINARY_FILE_TYPE))
                                {
                                    Log.d("FtpDownLoader", "File DownLoad Failed!!");
                                }
                                else
                                {
                                    Log.d("FtpDownLoader", "File DownLoad Success!!");
                                }
                            }
                            else
                            {
                                Log.d("FtpDownLoader", "File is DownLoaded!!");
                            }
                        }
                    }

                    BitmapFactory.Options op = new BitmapFactory.Options();
                    Bitmap retVal = null;

                    try
                    {
                        // A sample size of 2 halves both dimensions, a quarter of the pixels.
                        // After an OutOfMemoryError a second try uses 4, one sixteenth; if that
                        // also fails, null is returned.
                        op.inSampleSize = 2;
                        retVal = BitmapFactory.decodeFile(imgPath, op);
                        Log.d("FtpDownLoader", "Return Bitmap OK !!");
                    }
                    catch(OutOfMemoryError ex)
                    {
                        Log.d("FtpDownLoader", "Out of Memory !!");
                        op.inSampleSize = 4;
                        try { retVal = BitmapFactory.decodeFile(imgPath, op); Log.d("FtpDownLoader", "Return Bitmap OK !!"); } catch(OutOfMemoryError ex2) { mgr.logout(); mgr.disconnect(); return null; }
                    }

                    mgr.logout();
                    mgr.disconnect();

                    return retVal;
                }
                else
                {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    mgr.disconnect();
                }
            }
            else
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
        }
        else
        {
            // "S" and "C" read the file straight from /ImageData; other modes ask the request page
            // (tag Q2) for the image by master key, mode and kind.
            if(mMobileYN.equals("S") || mMobileYN.equals("C"))
            {
                strImageUrl = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT + "/ImageData" + strSubPath ;
                if(pcImage.contains(" "))
                    pcImage = pcImage.replace(" ", "%20");
                strImageUrl += pcImage;
            }
            else
            {
                strImageUrl = appCommonClass.getRealURL("RequestPage.aspx") + "?request=TxChartView&requesttype=binary&tag=Q2&masterkey=" + mMasterKey + "&mobileyn=" + mMobileYN + "&kind=" + mKind;
            }

            Bitmap bm = null;
            try {
                // get() blocks until Glide has the full-size bitmap, which is why this runs on
                // AnnotationThread; load errors and interruption both yield null.
                bm = Glide.with(mContext)
                        .load(strImageUrl)
                        .asBitmap()
                        .into(-1,-1).get();
            } catch (ExecutionException e) {
                return null;
            } catch (InterruptedException e) {
                return null;
            }
            return bm;
        }

        return null;
    }

    /**
     * Returns false, after collapsing the text memo back to drawing layout, only when the canvas
     * holds objects while the memo is visible; in every other case it returns true without
     * changing anything.
     */
    public boolean CheckDrawingDataExists()
    {
        if(mSPenDrawingView.getObjectCount() > 0 && edtText_Memo.getVisibility() == View.VISIBLE)
        {
            edtText_Memo.setVisibility(View.GONE);

            InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(edtText_Memo.getWindowToken(), 0);	// 종료

            if(mHeight <= 1280)
                mMemoContainer.getLayoutParams().height = 500;
            else
                mMemoContainer.getLayoutParams().height = 800;

            return false;
        }

        return true;
    }

    /**
     * Captures and uploads the drawing for saving. The result holds image name, thumbnail name,
     * annotation name, image bytes, thumbnail bytes, annotation bytes and "width,height". When
     * nothing is drawn and there is no background, or the capture is null, all seven slots stay
     * null. Any failed upload returns null instead.
     */
    public Object[] GetInsertTabletData()
    {
        String chartImg = "";
        String thumbImg = "";
        String annotationFileName = "";
        byte[] chartBinary = null;
        byte[] thumbBinary = null;
        Object[] items = new Object[7];	// { chart, thumb, annotation, chartBinary, thumbBinary, annotationBinary, "width,height" }

        Bitmap captureBitmap = null;

        // An edit of an existing drawing is saved even with zero new strokes, because its
        // background alone makes it worth capturing.
        if(mSPenDrawingView.getObjectCount() > 0 || !mSpenOriginalFileName.equals(""))
        {
            if(!mSpenOriginalFileName.equals(""))	// PC 이미지가 있는 경우
            {
                // With a background, the capture is cut to the original image height from the top,
                // so the saved image keeps the background's size.
                captureBitmap = mSPenDrawingView.getCaptureBitmapFromTop(Integer.valueOf(mOriHeight));
            }
            else
            {
                captureBitmap = mSPenDrawingView.getCaptureBitmap(false);
            }

            if(captureBitmap != null)
            {
                // The thumbnail bytes come from the same full-size capture, so both arrays hold
                // the same image.
                chartBinary = ConvertUtilClass.getByteArray(captureBitmap);
                thumbBinary = ConvertUtilClass.getByteArray(captureBitmap);

                // 1. Chart Upload
                chartImg = uploadFtpImage("", captureBitmap, appCommonClass.useFTPImageDownload);
                if(chartImg == null)
                    return null;
                // 2. Thumbnail Upload
                thumbImg = uploadFtpImage("_Thumbnail", captureBitmap, appCommonClass.useFTPImageDownload);
                if(thumbImg == null)
                    return null;
                // 3. Annotation Upload
                String annotationData = mSPenDrawingView.getDrawData();
                // getImageFileName is called again here, so the annotation name carries its own
                // timestamp; the upload returns it with ".spd" added.
                annotationFileName = uploadFtpAnnotation(getImageFileName() + "_Annotation", "/Scan/", appCommonClass.useFTPImageDownload, annotationData);
                if(annotationFileName == null)
                    return null;

                items[0] = chartImg;
                items[1] = thumbImg;
                items[2] = annotationFileName;
                items[3] = chartBinary;
                items[4] = thumbBinary;
                items[5] = saveAnnotationFile(annotationFileName);
                // Size string such as "1200,800", read before recycle frees the bitmap.
                items[6] = captureBitmap.getWidth() + "," + captureBitmap.getHeight();
                // Recycled after its bytes are copied; the returned array holds only names, byte
                // arrays and strings.
                captureBitmap.recycle();
            }
        }

        return items;
    }

    // 테블릿 이미지 업로드
    public String uploadFtpImage(String section, Bitmap captureBitmap, boolean isUseFtp)
    {
        // With FTP, the capture is written to the cache and uploaded to /Scan/ plus the dated
        // folder taken from the new name; the stored name, such as
        // "<stamp>_<chart>_<name>_Thumbnail.jpg", is returned, or null on any failure. Both
        // branches reset mFileName to a new timestamped name.
        if(isUseFtp)
        {
            String captureFilePath = "";
            String strFullPath = "";

            FtpClientMgr mgr = new FtpClientMgr();

            if(section == null)
                section = "";

            // A null bitmap falls back to the canvas's scaled capture.
            if(captureBitmap == null)
                captureBitmap = mSPenDrawingView.getCaptureScaledBitmap();

            mFileName = getImageFileName();

            // Make Bitmap File Save
            if(AppCommonClass.isSDCardMounted())
            {
                strFullPath = mContext.getExternalCacheDir() + "/";
                captureFilePath = mContext.getExternalCacheDir() + "/" + mFileName + section + ".jpg";
            }
            else
            {
                strFullPath = mContext.getCacheDir() + "/";
                captureFilePath = mContext.getCacheDir() + "/" + mFileName + section + ".jpg";
            }

            try
            {
                FileOutputStream fos = new FileOutputStream(captureFilePath);
                // Quality 100 on the bitmap encoder; the file keeps the ".jpg" name used for the
                // upload.
                captureBitmap.compress(CompressFormat.PNG, 100, fos);
                fos.close();
            } catch(IOException e) {
                e.printStackTrace();
                Log.d("Error Message", "RxQuestionView : saveDrawData() : caputerBitmap Saving");
                return null;
            }

            // ransomware protection code start
            if( appCommonClass.useRansomwareDllSave )
            {
                // When useRansomwareDllSave is set, the same cached file is also passed to
                // uploadFileFtpRansomwareDll before the normal FTP upload.
                appCommonClass.uploadFileFtpRansomwareDll( appCommonClass, strFullPath, getFtpDirectoryPath( mFileName, "/Scan/" ), mFileName + section + ".jpg" );
            }
            // ransomware protection code end

            if(mgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT)))
            {
                if(mgr.login("ftp_user_placeholder", "ftp_password_placeholder"))
                {
                    mgr.setConnectMode(1);
                    // The dated folder comes from the first eight characters of the new name, that
                    // is, its date part.
                    mgr.cd(getFtpDirectoryPath(mFileName, "/Scan/"));

                    if(!mgr.put(strFullPath, mFileName + section + ".jpg", FTP.BINARY_FILE_TYPE, 1))
                    {
                        Log.d("FtpUpLoad", "File UpLoad Failed!!");

                        mgr.logout();
                        mgr.disconnect();
                        return null;
                    }

                    mgr.logout();
                    mgr.disconnect();
                    return mFileName + section + ".jpg";
                }
                else
                {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    mgr.disconnect();

                    return null;
                }
            }
            else
            {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
            }

            // A failed connection also returns null, which makes GetInsertTabletData return null.
            return null;
        }
        else
        {
            // Without FTP, nothing is written or sent; only the name is returned, and the bytes in
            // GetInsertTabletData's array carry the image.
            if(section == null)
                section = "";

            mFileName = getImageFileName();

            return mFileName + section + ".jpg";
        }
    }

    /**
     * Same flow as uploadFtpImage for ink text. The text is written to "<filePath>.spd" in the
     * cache, optionally copied through uploadFileFtpRansomwareDll, and put into section plus the
     * dated folder. It returns the file name with ".spd", or null when writing, login or upload
     * fails.
     */
    public String uploadFtpAnnotation(String filePath, String section, boolean isUseFtp, String annotationData)
    {
        String scanFilePath = "";
        String strFullPath = "";

        if(isUseFtp)
        {
            FtpClientMgr mgr = new FtpClientMgr();

            // Make Annotation File Save
            if(AppCommonClass.isSDCardMounted())
            {
                strFullPath = mContext.getExternalCacheDir() + "/";
                scanFilePath = mContext.getExternalCacheDir() + "/" + filePath + ".spd";
            }
            else
            {
                strFullPath = mContext.getCacheDir() + "/";
                scanFilePath = mContext.getCacheDir() + "/" + filePath + ".spd";
            }

            File captureScanFileSave = new File(scanFilePath);

            try
            {
                FileOutputStream fos = new FileOutputStream(captureScanFileSave);
                // getBytes uses the platform default charset.
                fos.write(annotationData.getBytes());
                fos.close();
            }
            catch (IOException e)
            {
                return null;
            }

            // ransomware protection code start
            if( appCommonClass.useRansomwareDllSave )
            {
                appCommonClass.uploadFileFtpRansomwareDll( appCommonClass, strFullPath, getFtpDirectoryPath( filePath, "/Scan/" ), filePath + ".spd" );
            }
            // ransomware protection code end

            if(mgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT)))
            {
                if(mgr.login("ftp_user_placeholder", "ftp_password_placeholder"))
                {
                    mgr.setConnectMode(1);
                    // The upload folder uses the section argument, while the extra copy above
                    // always targets /Scan/; GetInsertTabletData passes "/Scan/", so the two agree
                    // there.
                    mgr.cd(getFtpDirectoryPath(filePath, section));

                    if(!mgr.put(strFullPath, filePath + ".spd", FTP.BINARY_FILE_TYPE, 1))
                    {
                        Log.d("FtpUpLoad", "File UpLoad Failed!!");

                        mgr.logout();
                        mgr.disconnect();
                        return null;
                    }

                    mgr.logout();
                    mgr.disconnect();
                    return filePath + ".spd";
                }
                else
                {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    mgr.disconnect();

                    return null;
                }
            }
            else
            {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
            }

            return null;
        }
        else
        {
            // Without FTP, the extended name is returned and nothing is written.
            return filePath + ".spd";
        }
    }

    /**
     * Builds "<17-digit timestamp>_<chart id>_<patient name>" from the current time. Its first
     * eight characters are the yyyyMMdd part that getFtpDirectoryPath splits into folders, so
     * names made here always slice cleanly.
     */
    public String getImageFileName()
    {
        String retVal = "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        retVal = sdf.format(System.currentTimeMillis());
        retVal += "_";
        retVal += appCommonClass.recPatientChartId;
        retVal += "_";
        retVal += appCommonClass.recPatientName;

        return retVal;
    }

    /**
     * Turns the first eight characters into three folder levels under type; for example,
     * ("12345678_x", "/Scan/") gives "/Scan/1234/56/78/". Names shorter than eight characters
     * throw.
     */
    public String getFtpDirectoryPath(String filePath, String type)
    {
        return type + filePath.substring(0, 4) + "/" + filePath.substring(4, 6) + "/" + filePath.substring(6, 8) + "/";
    }

    /**
     * Builds a cache path of the given name plus ".spd" and returns the byte array the canvas's
     * getDrawData produces for that path.
     */
    public byte[] saveAnnotationFile(String scanImageFile)
    {
        String scanFilePath = "";
        String strFullPath = "";

        // Make Annotation File Save
        if(AppCommonClass.isSDCardMounted())
        {
            strFullPath = mContext.getExternalCacheDir() + "/";
            scanFilePath = strFullPath + scanImageFile + ".spd";
        }
        else
        {
            strFullPath = mContext.getCacheDir() + "/";
            scanFilePath = strFullPath + scanImageFile + ".spd";
        }

        return mSPenDrawingView.getDrawData(scanFilePath);
    }

    /**
     * Drops the detail list only when it has entries; an empty list is kept, not set to null.
     */
    private void clearOrthoDetailList()
    {
        if(orthoDetailListA != null && orthoDetailListA.size() > 0)
        {
            orthoDetailListA.removeAll(orthoDetailListA);
            orthoDetailListA.clear();
            orthoDetailListA = null;
        }
    }

    /**
     * Clears the adapter and detaches it only when the list view currently shows rows.
     */
    private void clearAdapter()
    {
        if(lstView_OrthoDetailA.getChildCount() > 0)
        {
            orthoTodoNoteListRow.clear();
            orthoTodoNoteListRow = null;
            lstView_OrthoDetailA.setAdapter(orthoTodoNoteListRow);
        }
    }

    /**
     * Background loader. It always posts 1 first, then exactly one of 2 (success) or 3 (failure).
     * Annotation mode loads the optional background and then the ink, and fails only when no ink
     * text is obtained. File mode loads the background and fails when it is null. With neither
     * name set, it goes straight to 2.
     */
    public class AnnotationThread implements Runnable
    {
        @Override
        public void run()
        {
            // A new Message is made for each send, because a sent message belongs to the queue and
            // cannot be reused.
            Message msg = new Message();
            msg.what = 1;	// Make Dialog
            annotationHandler.sendMessage(msg);

            // All four conditions are needed; SetAnnotationFileName supplies the name, the mode
            // check and bUpdateMode together.
            if(mAnnotationFileName != null && !mAnnotationFileName.equals("") && mMobileYN.equals("C") && bUpdateMode)
            {
                if(!mSpenOriginalFileName.equals(""))
                {
                    // A missing background is not a failure here; the ink is still loaded and the
                    // canvas keeps its current background.
                    mBackImage = getFtpPCImage(mSpenOriginalFileName, "/Scan/");
                }

                // Cleared first, so leftover ink from an earlier load cannot make a failed
                // download look successful.
                strInkData = "";
                getFtpSAMMFile(mAnnotationFileName, "/Scan/");			// Loads strInkData
                if(strInkData == null || strInkData.equals(""))
                {
                    msg = new Message();
                    msg.what = 3;	// Failure
                    annotationHandler.sendMessage(msg);
                    return;
                }
                // The parsed ink is handed to the canvas on this worker thread; message 2 then
                // draws it on the UI thread.
                mSPenDrawingView.loadAnnotations(strInkData);
            }
            else if(mFileName != null && !mFileName.equals(""))
            {
                // File mode has no ink, so a null background is the only failure case.
                mBackImage = getFtpPCImage(mFileName, "/Scan/");
                if(mBackImage == null)
                {
                    msg = new Message();
                    msg.what = 3;	// Failure
                    annotationHandler.sendMessage(msg);
                    return;
                }
            }

            msg = new Message();
            msg.what = 2;	// Drawing Thread Loading
            annotationHandler.sendMessage(msg);
        }
    }

    /**
     * Posts a multipart request off the UI thread and routes the response by request code. Params:
     * [0] request code, [1] URL, [2] MultipartParams, [3] optional Ortho for update and delete.
     */
    @SuppressLint("NewApi")
    private class HttpThread extends AsyncTask<Object, Void, InputStream>
    {
        int mAtRequestCode;
        int mAtIndex;
        Ortho currentOrtho;

        @Override
        protected InputStream doInBackground(Object... params)
        {
            if(params != null && params.length > 0) mAtRequestCode = (Integer)params[0];	// Request Index
            if(params.length > 3) currentOrtho = (Ortho)params[3];								// Ortho class

            // Blocks on the network in the background; the returned stream is read later, on the
            // UI thread, by the parser.
            return MultipartPost.executeMultipartPost((MultipartParams)params[2], (String)params[1]);

        }
        @Override
        protected void onPostExecute(InputStream result)
        {
            // A null response is dropped silently, so the list and any local edits stay as they
            // are.
            if(result != null)
            {
                switch(mAtRequestCode)
                {
                    case REQUEST_CODE_DATA_ORTHODETAIL:        setOrthoList(result);                                  break;
                    case REQUEST_CODE_DATA_ORTHOINSERT:        insertTodoNote(result);                                 break;
                    case REQUEST_CODE_DATA_ORTHOUPDATE:        updateOrthoTodoNote(result, currentOrtho);				break;
                    case REQUEST_CODE_DATA_ORTHODELETE:        deleteTodoNote(result, currentOrtho);                   break;
                }
            }
        }
    }

    /**
     * Requests the note phrases for the current kind and doctor (tag Q1). The detail list is
     * replaced before sending, so the response appends to a fresh list and a reload never
     * duplicates rows.
     */
    private void setOrthoList(String p_Kind)
    {
        String strHttpUrl = "";
        strHttpUrl = appCommonClass.getRealURL("RequestPage.aspx");
        HttpThread httpThread;
        MultipartParams params;

        try
        {
            orthoDetailListA = new ArrayList<Ortho>();
            params = new MultipartParams();
            params.addMultipartContent("request", "TxOrthoControl");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "Q1");
            params.addMultipartContent("kind", mKind);
            params.addMultipartContent("doctorid", mTreatDoctorId);

            // From Honeycomb on, execute() runs tasks one after another, so the thread pool is
            // chosen to let requests run side by side.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                httpThread = new HttpThread();
                httpThread.executeOnExecutor(AsyncTask. THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_ORTHODETAIL, strHttpUrl, params);
            }
            else
            {
                httpThread = new HttpThread();
                httpThread.execute(REQUEST_CODE_DATA_ORTHODETAIL, strHttpUrl, params);
            }

        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses {"Result":bool,"Table":[{"Chk","TxCode","TxName"},...]}. Each row becomes an Ortho
     * appended to orthoDetailListA, and a new adapter is set. An empty table clears the list view.
     * A false Result or a parse error changes nothing.
     */
    private void setOrthoList(InputStream in)
    {
        try
        {
            String Source = ConvertUtilClass.getString(in);
            if(Source == "") return;
            else
            {
                JSONObject json = new JSONObject(Source);
                boolean bResult = json.getBoolean("Result");
                if(bResult)
                {
                    JSONArray	jsonTable			= json.getJSONArray("Table");
                    int						tableLength 		= jsonTable.length();

                    if(tableLength > 0)
                    {
                        JSONObject							jsonRow		= null;
                        for (int i = 0; i < tableLength; i++)
                        {
                            jsonRow = jsonTable.getJSONObject(i);

                            Ortho orthoDetail = new Ortho();

                            orthoDetail.setChk(jsonRow.getString("Chk"));
                            orthoDetail.setOrthoKey(jsonRow.getString("TxCode"));
                            orthoDetail.setOrthoName(jsonRow.getString("TxName"));
                            // Notes here have no parent, so the upper key is always empty.
                            orthoDetail.setUpperKey("");

                            orthoDetailListA.add(orthoDetail);
                        }
                        orthoTodoNoteListRow = new OrthoTodoNoteListRow(mContext, R.layout.ct_orthodetail_frow, orthoDetailListA);
                        lstView_OrthoDetailA.setAdapter(orthoTodoNoteListRow);	// Set Adapter
                    }
                    else
                    {
                        lstView_OrthoDetailA.setAdapter(null);
                    }
                }
            }
        }
        catch (Exception ex)
        {   ex.printStackTrace();	}
    }
    /**
     * Sends a rename (tag U2) for one note. The local Ortho takes the new name before the request,
     * so the list shows it at once; the response parser either keeps it or reloads from the
     * server.
     */
    private void updateOrthoTodoNote(String p_NoteText, Ortho p_Ortho)
    {
        String strHttpUrl = "";
        strHttpUrl = appCommonClass.getRealURL("RequestPage.aspx");

        HttpThread httpThread;
        MultipartParams params = null;

        try
        {
            params = new MultipartParams();
            params.addMultipartContent("request", "TxOrthoControl");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "U2");
            params.addMultipartContent("kind", mKind);
            params.addMultipartContent("doctorid",mTreatDoctorId);
            params.addMultipartContent("orthoTxCode", p_Ortho.getOrthoKey());
            params.addMultipartContent("orthoTxName", p_NoteText);

            p_Ortho.setOrthoName(p_NoteText);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                httpThread = new HttpThread();
                httpThread.executeOnExecutor(AsyncTask. THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_ORTHOUPDATE, strHttpUrl, params, p_Ortho);
            }
            else
            {
                httpThread = new HttpThread();
                httpThread.execute(REQUEST_CODE_DATA_ORTHOUPDATE, strHttpUrl, params, p_Ortho);
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * On failure, the list is reloaded to drop the local rename and the server message is shown;
     * on success, the adapter is only refreshed to show the new name.
     */
    private void updateOrthoTodoNote(InputStream in, Ortho tempOrtho)
    {
        try
        {
            String Source = ConvertUtilClass.getString(in);
            if(Source == "") return;
            else
            {
                JSONObject json = new JSONObject(Source);
                boolean bResult = json.getBoolean("Result");
                if(!bResult)
                {
                    setOrthoList(mKind);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setTitle("경고");
                    alertDialogBuilder.setMessage(json.getString("Message"));
                    alertDialogBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            arg0.dismiss();
                        }
                    });
                    alertDialogBuilder.show();

                }
                else
                {
                    orthoTodoNoteListRow.notifyDataSetChanged();

                }
            }
        }
        catch (Exception ex)
        {   ex.printStackTrace();	}
    }
    /**
     * Sends a delete (tag D1) for the note's code; the row stays until a successful response
     * removes it.
     */
    private void deleteTodoNote(Ortho p_Ortho)
    {
        String strHttpUrl = "";
        strHttpUrl = appCommonClass.getRealURL("RequestPage.aspx");

        HttpThread httpThread;
        MultipartParams params = null;

        try
        {
            params = new MultipartParams();
            params.addMultipartContent("request", "TxOrthoControl");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "D1");
            params.addMultipartContent("kind", mKind);
            params.addMultipartContent("doctorid", mTreatDoctorId);
            params.addMultipartContent("orthoTxCode", p_Ortho.getOrthoKey());

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                httpThread = new HttpThread();
                httpThread.executeOnExecutor(AsyncTask. THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_ORTHODELETE, strHttpUrl, params, p_Ortho);
            }
            else
            {
                httpThread = new HttpThread();
                httpThread.execute(REQUEST_CODE_DATA_ORTHODELETE, strHttpUrl, params, p_Ortho);
            }

        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the Ortho from the backing list only after the server confirms; otherwise its
     * message is shown and the row stays.
     */
    private void deleteTodoNote(InputStream p_In, Ortho p_Ortho)
    {
        try
        {
            String Source = ConvertUtilClass.getString(p_In);
            if(Source == "") return;
            else
            {
                JSONObject json = new JSONObject(Source);

                boolean bResult = json.getBoolean("Result");
                if(!bResult)
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setTitle("경고");
                    alertDialogBuilder.setMessage(json.getString("Message"));
                    alertDialogBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            arg0.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                }
                else
                {
                    orthoDetailListA.remove(p_Ortho);
                    orthoTodoNoteListRow.notifyDataSetChanged();
                }
            }
        }
        catch (Exception ex)
        {   ex.printStackTrace();	}
    }

    /**
     * Sends a new phrase (tag A2); no local row is added, since the success path reloads the whole
     * list.
     */
    private void insertTodoNote(String p_NoteText)
    {
        String strHttpUrl = "";
        strHttpUrl = appCommonClass.getRealURL("RequestPage.aspx");

        HttpThread httpThread;
        MultipartParams params = null;

        try
        {
            params = new MultipartParams();
            params.addMultipartContent("request", "TxOrthoControl");
            params.addMultipartContent("requesttype", "json");
            params.addMultipartContent("tag", "A2");
            params.addMultipartContent("kind", mKind);
            params.addMultipartContent("doctorid",mTreatDoctorId);
            params.addMultipartContent("orthoTxName", p_NoteText);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                httpThread = new HttpThread();
                httpThread.executeOnExecutor(AsyncTask. THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_ORTHOINSERT, strHttpUrl, params);
            }
            else
            {
                httpThread = new HttpThread();
                httpThread.execute(REQUEST_CODE_DATA_ORTHOINSERT, strHttpUrl, params);
            }


        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * On success, the list is fetched again with setOrthoList(mKind); on failure, the server's
     * message is shown.
     */
    private void insertTodoNote(InputStream p_In)
    {
        try
        {
            String Source = ConvertUtilClass.getString(p_In);
            if(Source == "") return;
            else
            {
                JSONObject	json = new JSONObject(Source);

                boolean bResult = json.getBoolean("Result");
                if(!bResult)
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setTitle("경고");
                    alertDialogBuilder.setMessage(json.getString("Message"));
                    alertDialogBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            arg0.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                }
                else
                {
                    setOrthoList(mKind);
                }
            }
        }
        catch (Exception ex)
        {   ex.printStackTrace();	}
    }

    /**
     * Ignores an empty input; the text is sent as is and the field is not cleared here.
     */
    private View.OnClickListener memoAdd_OnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (edtText_MemoAdd.getText().toString().equals(""))
                return;

            insertTodoNote(edtText_MemoAdd.getText().toString());
        }
    };

    /**
     * Row views and the row's Ortho. The ortho field is set only when a row is first inflated;
     * listeners read the current item from view tags, which getView refreshes on every bind.
     */
    public class TodoNoteViewHolder
    {
        Ortho ortho;
        EditText edtText_Note;
        TextView txtView_Note;
        ImageButton imgBtn_Update;
        ImageButton imgBtn_Delete;
    }

    /**
     * Adapter over orthoDetailListA that shows each phrase as text, with a hidden editor plus
     * update and delete buttons.
     */
    public class OrthoTodoNoteListRow extends ArrayAdapter<Ortho>
    {
        int			lastFocussedPosition				= -1;

        Integer		mLayoutResourceId;
        ArrayList<Ortho> mItems;
        TodoNoteViewHolder									todoNoteCodeViewHolder;
        InputStream 										inStream;
        LayoutInflater										inflater;
        private Handler handler = new Handler();

        /**
         * Also overwrites the outer mContext and appCommonClass with the given context and its
         * application object.
         */
        public OrthoTodoNoteListRow(Context context, int layoutResourceId, ArrayList<Ortho>tempItem)
        {
            super(context, layoutResourceId, tempItem);
            OrthoDetailF.this.mContext 			= context;
            appCommonClass = (AppCommonClass) context.getApplicationContext();

            mLayoutResourceId	= layoutResourceId;
            mItems				= tempItem;
        }
        /**
         * View-holder pattern: new rows are inflated and wired once, recycled rows reuse the
         * holder from their tag, and every bind refreshes the item tags and text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row = convertView;
            Ortho mOrthoDetail = mItems.get(position);

            if(row == null)
            {
                todoNoteCodeViewHolder = new TodoNoteViewHolder();

                inflater = (LayoutInflater) OrthoDetailF.this.mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(mLayoutResourceId, null);

                todoNoteCodeViewHolder.edtText_Note = (EditText) row.findViewById(R.id.EditText_Note);
                todoNoteCodeViewHolder.txtView_Note	= (TextView) row.findViewById(R.id.TextView_Note);
                todoNoteCodeViewHolder.imgBtn_Update = (ImageButton) row.findViewById(R.id.ImageButton_Update);
                todoNoteCodeViewHolder.imgBtn_Delete = (ImageButton) row.findViewById(R.id.ImageButton_Delete);

                // The editor starts hidden; the update button switches a row between display and
                // edit.
                todoNoteCodeViewHolder.ortho = mOrthoDetail;
                todoNoteCodeViewHolder.edtText_Note.setVisibility(View.GONE);

                todoNoteCodeViewHolder.edtText_Note.setOnEditorActionListener(onEditorActionListener);
                todoNoteCodeViewHolder.imgBtn_Update.setOnClickListener(update_OnClickListener);
                // The update button carries the holder, so its listener can switch that row's
                // views.
                todoNoteCodeViewHolder.imgBtn_Update.setTag(todoNoteCodeViewHolder);
                todoNoteCodeViewHolder.imgBtn_Delete.setOnClickListener(deleteNote_OnClickListener);

                // setBackgroundDrawable is the older call that works on every API level the
                // executor check allows.
                row.setBackgroundDrawable(OrthoDetailF.this.mContext.getResources().getDrawable(R.drawable.action_item_btn));
                row.setOnClickListener(message_OnClickListener);
                row.setTag(todoNoteCodeViewHolder);
            }
            else
            {
                todoNoteCodeViewHolder = (TodoNoteViewHolder) row.getTag();
            }

            // Re-tagged on every bind, so a recycled row's delete and edit actions target the item
            // now shown, not the one it was created for.
            todoNoteCodeViewHolder.imgBtn_Delete.setTag(mOrthoDetail);
            todoNoteCodeViewHolder.edtText_Note.setTag(mOrthoDetail);
            todoNoteCodeViewHolder.txtView_Note.setText(mOrthoDetail.getOrthoName());

            return row;
        }
    }

    /**
     * Saves a row edit when the keyboard's Done action fires, using the text and the Ortho tagged
     * on the editor.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {

                updateOrthoTodoNote(v.getText().toString(), (Ortho)v.getTag());
            }
            // Returning false leaves the action unconsumed, so the default Done handling still
            // runs.
            return false;
        }

    };

    /**
     * Puts one row into edit mode: shows the memo at 260 pixels, resets every visible row to
     * display mode, then fills the chosen row's editor with its text, selects all of it and opens
     * the keyboard.
     */
    private OnClickListener update_OnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(edtText_Memo.getVisibility() == View.GONE)
            {
                edtText_Memo.setVisibility(View.VISIBLE);
                mMemoContainer.getLayoutParams().height = 260;
            }
            // Only rows currently attached to the list view are reset.
            for(int i = 0; i < lstView_OrthoDetailA.getChildCount(); i++)
            {
                ((TodoNoteViewHolder)lstView_OrthoDetailA.getChildAt(i).getTag()).edtText_Note.setVisibility(View.GONE);
                ((TodoNoteViewHolder)lstView_OrthoDetailA.getChildAt(i).getTag()).txtView_Note.setVisibility(View.VISIBLE);
            }

            TodoNoteViewHolder temp = (TodoNoteViewHolder) v.getTag();

            temp.edtText_Note.setVisibility(View.VISIBLE);
            temp.txtView_Note.setVisibility(View.GONE);

            temp.edtText_Note.setText(temp.txtView_Note.getText());

            Editable etext = temp.edtText_Note.getText();
            Selection.setSelection(etext, 0, etext.length());
            temp.edtText_Note.requestFocus();

            InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(temp.edtText_Note, InputMethodManager.SHOW_IMPLICIT);
        }
    };

    /**
     * Asks for confirmation before deleting; only the positive button sends the request, and the
     * negative one only closes the dialog.
     */
    private OnClickListener deleteNote_OnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            final Ortho p_Ortho = (Ortho) v.getTag();

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            alertDialogBuilder.setTitle("삭제 경고");
            alertDialogBuilder.setMessage("삭제 하시겠습니까?");
            alertDialogBuilder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1)
                {
                    deleteTodoNote(p_Ortho);
                }
            });
            alertDialogBuilder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                }
            });

            alertDialogBuilder.show();
        }
    };

    /**
     * Row click appends the phrase to the memo. Existing text "A\r\n" plus phrase "B" becomes
     * "A\r\nB\r\n", and the caret moves to the end. Any row in edit mode is reset first, and the
     * memo is shown at 260 pixels if hidden.
     */
    private OnClickListener message_OnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            for(int i = 0; i < lstView_OrthoDetailA.getChildCount(); i++)
            {
                ((TodoNoteViewHolder)lstView_OrthoDetailA.getChildAt(i).getTag()).edtText_Note.setVisibility(View.GONE);
                ((TodoNoteViewHolder)lstView_OrthoDetailA.getChildAt(i).getTag()).txtView_Note.setVisibility(View.VISIBLE);
            }

            TextView txtViewMemo = ((TodoNoteViewHolder)v.getTag()).txtView_Note;

            if(edtText_Memo.getVisibility() == View.GONE)
            {
                mMemoContainer.getLayoutParams().height = 260;
                edtText_Memo.setVisibility(View.VISIBLE);

            }
            edtText_Memo.setText(edtText_Memo.getText().toString() + txtViewMemo.getText().toString() + NEW_LINE);
            edtText_Memo.requestFocus();

            InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(edtText_Memo, InputMethodManager.SHOW_IMPLICIT);

            Editable etext = edtText_Memo.getText();
            // Caret placed after the appended line, so typing continues at the end.
            Selection.setSelection(etext, edtText_Memo.length());
        }
    };
}
