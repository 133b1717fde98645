/*
 * Loads scan images into image views, either by posting multipart parameters to a server or by
 * fetching a file over FTP into a local cache directory, and keeps the decoded bitmaps in memory.
 * Two parallel paths exist, one keyed by a master key string and one keyed by a Treat, and each
 * checks its cache first. On a miss, any task already bound to the same view is cancelled and a
 * new download starts in the way the current mode selects. In CORRECT mode the view gets a black
 * placeholder drawable that weakly references its task, so later requests and the finishing task
 * can tell which task owns the view. Finished bitmaps are scaled to the requested width, kept in a
 * five-entry LRU map that spills into soft references, and each path's caches are cleared ten
 * seconds after that path's last download call.
 */
package kr.co.valnero.smartechart.Tx.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Ftp.FtpClientMgr;
import kr.co.valnero.smartechart.Common.Info.PatientManager;
import kr.co.valnero.smartechart.Common.Info.Treat;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.R;

import org.apache.commons.net.ftp.FTPFile;

public class TxImageDownloader {

    private static final String LOG_TAG = "ImageDownloader";
    /**
     * Target width shared by every call on this instance; each download call overwrites it, and
     * running tasks compare bitmap widths against whatever value it holds when they finish.
     */
    int mImageWidth=0;

    /**
     * Set only by the master key download; the FTP fetch and the no-image drawable both read it,
     * so the Treat task checks it for null before use.
     */
    Context mContext;
    AppCommonClass appCommonClass;
    /**
     * NO_ASYNC_TASK fetches on the calling thread, NO_DOWNLOADED_DRAWABLE starts a task without
     * marking the view, and CORRECT marks the view with a placeholder that holds its task.
     */
    public enum Mode {NO_ASYNC_TASK, NO_DOWNLOADED_DRAWABLE, CORRECT}
    /**
     * Starts in the synchronous mode, so a caller that never calls setMode does its network work
     * on the calling thread.
     */
    private Mode mode = Mode.NO_ASYNC_TASK;

    /**
     * Restarts the Treat purge timer on every call, so the Treat caches survive only while calls
     * keep coming less than ten seconds apart.
     */
    public void download(Treat treat, String url, ImageView imageView, MultipartParams mpParams, int oImageWidth) {

        resetTreatPurgeTimer();
        mImageWidth = oImageWidth;
        Bitmap bitmap = getTreatBitmapFromCache(treat);

        // bitmap이 없을때 서버에서 다운로드한다.
        if (bitmap == null) {
            forceDownload(treat, url, imageView, mpParams, oImageWidth, true);

            // bitmap이 있을때는 크기만 변경해준다.
        } else {

            int nImageWidth = mImageWidth;
            // The height is the bitmap's height multiplied by the rate that getRate returns for
            // the bitmap's width and the target width, so both dimensions change by the same
            // factor.
            int nImageHeight = (int) (bitmap.getHeight() * ConvertUtilClass.getRate(bitmap.getWidth(), nImageWidth));

            if (bitmap != null) {
                if (bitmap.getWidth() != mImageWidth) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, nImageWidth, nImageHeight, true);
                }
            }

            // Cancels a task still loading a different Treat into this view, so that task cannot
            // later replace the cached bitmap shown here.
            cancelPotentialDownload(treat, imageView);
            // Writes the size straight into the existing layout params, so the view must already
            // have layout params when this runs.
            imageView.getLayoutParams().width = nImageWidth;
            imageView.getLayoutParams().height = nImageHeight;
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Master key path: also records the context and casts the application context to
     * AppCommonClass, which supplies the image server address for FTP fetches.
     */
    public void download(Context c, String masterKey, String directory, ImageView imageView, MultipartParams mpParams, int oImageWidth, boolean enableNetworkChart, PatientManager patientManager) {

        resetPurgeTimer();
        mContext = c;
        appCommonClass = (AppCommonClass) mContext.getApplicationContext();
        mImageWidth = oImageWidth;

        Bitmap bitmap = getBitmapFromCache(masterKey);
        // bitmap이 없을때 서버에서 다운로드한다.
        if (bitmap == null) {
            // Passes false for the URL mode, so a task started here fetches over FTP and uses the
            // directory argument as the file name.
            forceDownload(masterKey, directory, imageView, mpParams, oImageWidth, false, enableNetworkChart, patientManager);

        // bitmap이 있을때는 크기만 변경해준다.
        } else {
            int nImageWidth = mImageWidth;
            int nImageHeight = (int) (bitmap.getHeight() * ConvertUtilClass.getRate(bitmap.getWidth(), nImageWidth));

            if (bitmap != null) {
                if (bitmap.getWidth() != mImageWidth) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, nImageWidth, nImageHeight, true);
                }
            }

            cancelPotentialDownload(masterKey, imageView);
            imageView.getLayoutParams().width = nImageWidth;
            imageView.getLayoutParams().height = nImageHeight;
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * A null directory clears the view and starts nothing; when cancelPotentialDownload reports
     * that the same key is already loading for this view, nothing new is started either.
     */
    private void forceDownload(String masterKey, String directory, ImageView imageView, MultipartParams mpParams, int oImageWidth, boolean isDownLoadUrlMode, boolean enableNetworkChart, PatientManager patientManager) {
        if (directory == null) {
            imageView.setImageDrawable(null);
            return;
        }

        if (cancelPotentialDownload(masterKey, imageView)) {
            switch (mode) {
                case NO_ASYNC_TASK:
                    // Blocks the calling thread for the whole request, and stores the result under
                    // the directory string rather than under the master key.
                    Bitmap bitmap = downloadBitmap(directory, mpParams);
                    addBitmapToCache(directory, bitmap);
                    imageView.setImageBitmap(bitmap);
                    break;

                case NO_DOWNLOADED_DRAWABLE:
                    // No placeholder is set, so a later call cannot find or cancel this task; its
                    // result is still applied because the mode is not CORRECT.
                    BitmapDownloaderTask task = new BitmapDownloaderTask(masterKey, imageView, mpParams, oImageWidth, isDownLoadUrlMode, enableNetworkChart, patientManager);
                    // From Honeycomb on, execute runs tasks one at a time, so the thread pool
                    // executor is used to let several images download in parallel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, directory);
                    } else {
                        task.execute(directory);
                    }
                    break;

                case CORRECT:
                    task = new BitmapDownloaderTask(masterKey, imageView, mpParams, oImageWidth, isDownLoadUrlMode,  enableNetworkChart, patientManager);
                    // The placeholder is set before the task starts, so a request that arrives
                    // during the download finds this task on the view.
                    DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
                    imageView.setImageDrawable(downloadedDrawable);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, directory);
                    } else {
                        task.execute(directory);
                    }
                    break;
            }
        }
    }

    /**
     * Treat path: its only caller passes true for the URL mode, so its tasks use the multipart
     * download rather than FTP.
     */
    private void forceDownload(Treat treat, String url, ImageView imageView, MultipartParams mpParams, int oImageWidth, boolean isDownLoadUrlMode) {
        if (url == null) {
            imageView.setImageDrawable(null);
            return;
        }

        if (cancelPotentialDownload(treat, imageView)) {
            switch (mode) {
                case NO_ASYNC_TASK:
                    Bitmap bitmap = downloadBitmap(url, mpParams);
                    addBitmapToCache(url, bitmap);
                    imageView.setImageBitmap(bitmap);
                    break;

                case NO_DOWNLOADED_DRAWABLE:
                    TreatBitmapDownloaderTask task = new TreatBitmapDownloaderTask(treat, imageView, mpParams, oImageWidth, isDownLoadUrlMode);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                    } else {
                        task.execute(url);
                    }
                    break;

                case CORRECT:
                    task = new TreatBitmapDownloaderTask(treat, imageView, mpParams, oImageWidth, isDownLoadUrlMode);
                    TreatDownloadedDrawable downloadedDrawable = new TreatDownloadedDrawable(task);
                    imageView.setImageDrawable(downloadedDrawable);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                    } else {
                        task.execute(url);
                    }
                    break;
            }
        }
    }

    /**
     * Returns true when a new download should start: the view has no task, or its task is for
     * another key and is cancelled here. For example, a view loading key A asked for key B cancels
     * A and returns true; asked for A again, it returns false.
     */
    private static boolean cancelPotentialDownload(String masterKey, ImageView imageView) {
        BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

        if (bitmapDownloaderTask != null) {
            String bitmapMasterKey = bitmapDownloaderTask.masterKey;
            if ((bitmapMasterKey == null) || (!bitmapMasterKey.equals(masterKey))) {
                bitmapDownloaderTask.cancel(true);
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * The task's Treat counts as the same request only when both its master key and its memo value
     * compare equal with ==; any other case cancels the task and allows a new download.
     */
    private static boolean cancelPotentialDownload(Treat treat, ImageView imageView) {
        TreatBitmapDownloaderTask bitmapDownloaderTask = getTreatBitmapDownloaderTask(imageView);

        if (bitmapDownloaderTask != null) {
            Treat bitmapTreat = bitmapDownloaderTask.treat;
            if ((bitmapTreat == null) ||
                    (!(bitmapTreat.getMasterKey() == treat.getMasterKey() && bitmapTreat.getEtcMemos() == (treat.getEtcMemos()) ))) {
                bitmapDownloaderTask.cancel(true);
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Fetches one file by FTP into the cache directory and decodes it; a null or empty name
     * returns null without connecting.
     */
    private Bitmap getFtpImageBitmap(String fileName, String FtpPath, boolean enableNetworkChart, PatientManager patientManager) {
        String localPath;
        File downloadFileName;
        if (fileName != null && !fileName.equals("")) {
            FtpClientMgr ftpClientMgr = new FtpClientMgr();
            Bitmap bitmap;
            String dir;
            // Uses the external cache directory when the SD card is mounted, otherwise the
            // internal one.
            if (AppCommonClass.isSDCardMounted())
            {
                dir = mContext.getExternalCacheDir().getAbsolutePath();
            }else{
                dir = mContext.getCacheDir().getAbsolutePath();
            }

            String destLocalPath;
            String destRemotePath;
            String serverAddress;
            int serverPort;

            localPath = fileName;

            // The first eight characters of the name become three nested folders, locally and
            // remotely; for example "ABCDEFGH12" maps to "ABCD/EF/GH/". Names shorter than eight
            // characters make substring throw.
            destLocalPath = dir+FtpPath+localPath.substring(0, 4)+"/"+localPath.substring(4, 6)+ "/"+localPath.substring(6, 8) + "/";
            destRemotePath = FtpPath+localPath.substring(0, 4) + "/" +localPath.substring(4, 6) + "/"+ localPath.substring(6, 8) + "/";


            // The extension is added after the folders are derived, so only a name with no dot
            // gets ".jpg".
            if(!fileName.contains(".")){
                localPath = localPath + ".jpg";
            }

            downloadFileName = new File(destLocalPath+localPath);

            if(enableNetworkChart) {
                // The network chart server string is split on its colon into host and port; a
                // value without a port part makes the index or the number parse throw.
                serverAddress = patientManager.getCurrentNetworkInfo().getFtpServer().split(":")[0];
                serverPort = Integer.valueOf(patientManager.getCurrentNetworkInfo().getFtpServer().split(":")[1]);

            } else {

                serverAddress = appCommonClass.imageServer_IP;
                serverPort = Integer.valueOf(appCommonClass.imageServer_PORT);

            }


            if (ftpClientMgr.connect(serverAddress, serverPort)) {
                String user="<FTP_USER>";
                String pw="<FTP_PASSWORD>";
                if (ftpClientMgr.login(user, pw)) {
                    ftpClientMgr.setConnectMode(1);
                    ftpClientMgr.cd(destRemotePath);
                    FTPFile []list = ftpClientMgr.list();
                    // A failed listing ends the session and returns null before any local file is
                    // read.
                    if(list == null) {
                        ftpClientMgr.logout();
                        ftpClientMgr.disconnect();
                        return null;
                    }
                    // A file is fetched only when its remote size differs from the local file's
                    // length; File.length gives 0 for a missing file, so a missing local copy of a
                    // non-empty remote file is always fetched.
                    for (FTPFile aList : list) {
                        if (aList.getName().equals(localPath)) {
                            if (aList.getSize() != downloadFileName.length()) {
                                if(!ftpClientMgr.get(destLocalPath, localPath, FtpClientMgr.BINARY_FILE_TYPE)){
                                    Log.d("FtpDownLoader", "File DownLoad Failed!!");
                                }else {
                                    Log.d("FtpDownLoader", "File DownLoad Success!!");
                                }
                            }else {
                                Log.d("FtpDownLoader", "File is DownLoaded!!");
                            }
                        }
                    }
                    ftpClientMgr.logout();
                    ftpClientMgr.disconnect();
                    // The local file is decoded even when no matching remote name was listed or
                    // the transfer failed, so an existing local copy can still be returned.
                    bitmap = ConvertUtilClass.getBitmap(mContext, destLocalPath, localPath);
                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    ftpClientMgr.disconnect();
                    bitmap = null;
                }
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                bitmap =null;
            }
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * Clears only the master key caches; the Treat caches are left as they are.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        clearCache();
    }

    /**
     * Posts the multipart parameters to the URL and decodes the response stream; the stream is
     * closed in finally, and any exception is logged and turned into a null result, which the
     * tasks show as the no-image drawable.
     */
    Bitmap downloadBitmap(String url, MultipartParams mpParams) {
        InputStream inputStream = null;
        try {
            try {
                inputStream = MultipartPost.executeMultipartPost(mpParams, url);
                return BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            Log.w(LOG_TAG, "I/O error while retrieving bitmap from " + url, e);
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, "Incorrect URL: " + url);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while retrieving bitmap from " + url, e);
        }
        return null;
    }

    /**
     * Wraps the response so the bitmap decoder gets complete skips even when the underlying stream
     * skips zero bytes before its end.
     */
    static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            // Loops until n bytes are skipped; when skip makes no progress, one byte is read
            // instead. For example, skip(10) where the stream skips 4 and then 0 reads one byte,
            // reaching 5, and continues; a read of -1 ends the loop early and returns the short
            // count.
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    int b = read();
                    if (b < 0) {
                        break;
                    } else {
                        bytesSkipped = 1;
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

    /**
     * Black placeholder that marks a view as owned by a running task; the weak reference keeps the
     * view from holding the task alive, so get may return null once the task is collected.
     */
    static class DownloadedDrawable extends ColorDrawable {
        private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
            super(Color.BLACK);
            bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
        }

        public BitmapDownloaderTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }

    /**
     * Returns a task only while the view's current drawable is the placeholder; once a bitmap has
     * been set, the view reports no task.
     */
    private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadedDrawable) {
                DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }

    /**
     * Inner class, so it reads and writes the downloader's context, caches, mode and shared width.
     */
    class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        private String masterKey;
        private MultipartParams mpParams;
        private int mOImageWidth;
        private boolean isDownLoadUrlMode;
        private boolean enableNetworkChart;
        private PatientManager patientManager;
        /**
         * Held weakly so a view that has gone away can be collected while its download is still
         * running.
         */
        private final WeakReference<ImageView> imageViewReference;

        public BitmapDownloaderTask(String masterKey, ImageView imageView, MultipartParams mpParams, int oImageWidth, boolean isDownLoadUrlMode, boolean enableNetworkChart, PatientManager patientManager) {
            this.imageViewReference = new WeakReference<ImageView>(imageView);
            this.masterKey= masterKey;
            this.mpParams = mpParams;
            this.mOImageWidth = oImageWidth;
            this.isDownLoadUrlMode = isDownLoadUrlMode;
            this.enableNetworkChart = enableNetworkChart;
            this.patientManager = patientManager;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // download 혹은 FTP에서 이미지를 가져온다.
            if(this.isDownLoadUrlMode) {
                return downloadBitmap(params[0], this.mpParams);
            } else {
                // Remote files are looked up under the "/Scan/" folder, with the executed argument
                // as the file name.
                return getFtpImageBitmap(params[0],"/Scan/", this.enableNetworkChart, this.patientManager);
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task discards its result, so nothing is cached or shown.
            if (isCancelled()) {
                return;
            }

            // 다운로드 및 FTP로 그림이 없을때, imageview size에 맞는 그림을 보여준다.
            if (bitmap == null) {
                ImageView imageView = imageViewReference.get();
                if (imageView == null) {
                    return;
                }
                // With no image, the view keeps its current width and gets a fixed height of 80
                // pixels; the RelativeLayout params mean the view is expected to sit in a
                // RelativeLayout.
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(imageView.getWidth(), 80));
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_bg_noimagedata));
                return;
            }

            // 읽어온 이미지를 imageview 크기와 비교하여 같지 않으면 resize하여 보여준다.
            int nImageWidth = mOImageWidth;
            int nImageHeight = (int) (bitmap.getHeight() * ConvertUtilClass.getRate(bitmap.getWidth(), nImageWidth));

            if (bitmap != null) {
                // Scaling is skipped only when the bitmap's width already matches the shared width
                // field, while the target size comes from this task's own width.
                if ( bitmap.getWidth()!= mImageWidth) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, nImageWidth, nImageHeight, true);
                }
            }

            // Cached after scaling, so a later hit for this key already has the scaled size.
            addBitmapToCache(masterKey, bitmap);

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
                // In CORRECT mode the bitmap is applied only if the view still shows this task's
                // placeholder; otherwise a newer request owns the view. In the other modes it is
                // always applied to a live view.
                if (imageView != null && ((this == bitmapDownloaderTask) || (mode != Mode.CORRECT))) {
                    imageView.getLayoutParams().width= nImageWidth;
                    imageView.getLayoutParams().height= nImageHeight;
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

    }


    /**
     * Static, so it is shared by every downloader instance; it holds the entries pushed out of the
     * hard cache, and the garbage collector may clear them.
     */
    private static final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(2);
    /**
     * Access-ordered map, so reads move an entry to the end; after each put, if more than five
     * entries remain, the least recently used one moves to the soft cache. For example, adding a
     * sixth key moves the oldest-used key to soft references.
     */
    private final HashMap<String, Bitmap> sHardBitmapCache = new LinkedHashMap<String, Bitmap>(2, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            if (size() > HARD_CACHE_CAPACITY) {
                sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
                return true;
            } else
                return false;
        }
    };
    private static final int HARD_CACHE_CAPACITY = 5;
    /**
     * Ten seconds, in milliseconds.
     */
    private static final int DELAY_BEFORE_PURGE = 10 * 1000;

    private void addBitmapToCache(String masterKey, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (sHardBitmapCache) {
                sHardBitmapCache.put(masterKey, bitmap);
            }
        }
    }

    /**
     * A hard cache hit is removed and put back so that it becomes the most recently used entry. A
     * soft hit is returned without being moved back to the hard cache, and a reference the
     * collector has cleared is removed.
     */
    private Bitmap getBitmapFromCache(String masterKey) {
        synchronized (sHardBitmapCache) {
            final Bitmap bitmap = sHardBitmapCache.get(masterKey);
            if (bitmap != null) {
                sHardBitmapCache.remove(masterKey);
                sHardBitmapCache.put(masterKey, bitmap);
                return bitmap;
            }
        }

        SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(masterKey);
        if (bitmapReference != null) {
            final Bitmap bitmap = bitmapReference.get();
            if (bitmap != null) {
                return bitmap;
            } else {
                sSoftBitmapCache.remove(masterKey);
            }
        }

        return null;
    }

    /**
     * Also empties the static soft cache, which affects every downloader instance.
     */
    public void clearCache() {
        sHardBitmapCache.clear();
        sSoftBitmapCache.clear();
    }

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * downloader, which must have one.
     */
    private final Handler purgeHandler = new Handler();
    private final Runnable purger = new Runnable() {
        public void run() {
            clearCache();
        }
    };

    /**
     * Removing the pending purge before posting a new one means the caches are cleared ten seconds
     * after the last call, not after the first.
     */
    private void resetPurgeTimer() {
        purgeHandler.removeCallbacks(purger);
        purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
    }


    /**
     * Keyed by Treat objects, so lookups depend on Treat's equals and hashCode; static and shared
     * across instances like the string soft cache.
     */
    private static final ConcurrentHashMap<Treat, SoftReference<Bitmap>> sSoftTreatBitmapCache = new ConcurrentHashMap<Treat, SoftReference<Bitmap>>(2);

    /**
     * Same flow as the master key task, but the FTP branch always uses the image server from the
     * application settings instead of the network chart server.
     */
    class TreatBitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        private Treat treat;
        private MultipartParams mpParams;
        private int mOImageWidth;
        private boolean isDownLoadUrlMode;
        private final WeakReference<ImageView> imageViewReference;

        public TreatBitmapDownloaderTask(Treat treat, ImageView imageView, MultipartParams mpParams, int oImageWidth, boolean isDownLoadUrlMode) {
            this.imageViewReference = new WeakReference<ImageView>(imageView);
            this.treat= treat;
            this.mpParams = mpParams;
            this.mOImageWidth = oImageWidth;
            this.isDownLoadUrlMode = isDownLoadUrlMode;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            if(this.isDownLoadUrlMode) {
                return downloadBitmap(params[0], this.mpParams);
            } else {
                return getFtpImageBitmap(params[0],"/Scan/", false, null);
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                return;
            }

            if (bitmap == null) {
                ImageView imageView = imageViewReference.get();
                // The context is null when only the Treat path has been used on this instance,
                // since only the master key download sets it.
                if (imageView == null || mContext==null) {
                    return;
                }

                // Falls back to the requested width when the view has not been measured yet; for
                // example, a view whose width is still 0, asked for width 600, gets 600 by 80.
                int tWidth = imageView.getWidth()==0?mOImageWidth:imageView.getWidth();
                imageView.setLayoutParams(new LinearLayout.LayoutParams(tWidth, 80));
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_bg_noimagedata));
                return;
            }

            int nImageWidth = mOImageWidth;
            int nImageHeight = (int) (bitmap.getHeight() * ConvertUtilClass.getRate(bitmap.getWidth(), nImageWidth));

            if (bitmap != null) {
                if ( bitmap.getWidth()!= mImageWidth) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, nImageWidth, nImageHeight, true);
                }
            }

            // Cached under the Treat, so the next download for an equal Treat skips the network.
            addTreatBitmapToCache(treat, bitmap);

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                TreatBitmapDownloaderTask bitmapDownloaderTask = getTreatBitmapDownloaderTask(imageView);
                if (imageView != null && ((this == bitmapDownloaderTask) || (mode != Mode.CORRECT))) {
                    imageView.getLayoutParams().width= nImageWidth;
                    imageView.getLayoutParams().height= nImageHeight;
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Separate placeholder class so that each path finds only its own kind of task on a view.
     */
    static class TreatDownloadedDrawable extends ColorDrawable {
        private final WeakReference<TreatBitmapDownloaderTask> treatBitmapDownloaderTaskReference;

        public TreatDownloadedDrawable(TreatBitmapDownloaderTask bitmapDownloaderTask) {
            super(Color.BLACK);
            treatBitmapDownloaderTaskReference = new WeakReference<TreatBitmapDownloaderTask>(bitmapDownloaderTask);

        }

        public TreatBitmapDownloaderTask getTreatBitmapDownloaderTask() {

            return treatBitmapDownloaderTaskReference.get();
        }
    }

    /**
     * Returns the Treat task only while the view shows a Treat placeholder, and null after a
     * bitmap has replaced it.
     */
    private static TreatBitmapDownloaderTask getTreatBitmapDownloaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof TreatDownloadedDrawable) {
                TreatDownloadedDrawable downloadedDrawable = (TreatDownloadedDrawable) drawable;
                return downloadedDrawable.getTreatBitmapDownloaderTask();
            }
        }
        return null;
    }

    /**
     * Same five-entry LRU policy as the string cache, spilling into the Treat soft cache.
     */
    private final HashMap<Treat, Bitmap> sHardTreatBitmapCache = new LinkedHashMap<Treat, Bitmap>(2, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Treat, Bitmap> eldest) {
            if (size() > HARD_CACHE_CAPACITY) {
                sSoftTreatBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
                return true;
            } else
                return false;
        }
    };

    private void addTreatBitmapToCache(Treat treat, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (sHardTreatBitmapCache) {
                sHardTreatBitmapCache.put(treat, bitmap);
            }
        }
    }

    /**
     * Same lookup order as the string cache: refresh a hard hit, return a live soft hit, and drop
     * a cleared soft reference.
     */
    private Bitmap getTreatBitmapFromCache(Treat treat) {
        synchronized (sHardTreatBitmapCache) {
            final Bitmap bitmap = sHardTreatBitmapCache.get(treat);
            if (bitmap != null) {
                sHardTreatBitmapCache.remove(treat);
                sHardTreatBitmapCache.put(treat, bitmap);
                return bitmap;
            }
        }

        SoftReference<Bitmap> bitmapReference = sSoftTreatBitmapCache.get(treat);
        if (bitmapReference != null) {
            final Bitmap bitmap = bitmapReference.get();
            if (bitmap != null) {
                return bitmap;
            } else {
                sSoftTreatBitmapCache.remove(treat);
            }
        }
        return null;
    }

    /**
     * Also empties the static Treat soft cache, which is shared by every instance.
     */
    public void clearTreatCache() {
        sHardTreatBitmapCache.clear();
        sSoftTreatBitmapCache.clear();
    }

    private final Handler purgeTreatHandler = new Handler();
    private final Runnable purgerTreat = new Runnable() {
        public void run() {
            clearTreatCache();
        }
    };

    /**
     * Restarted by every Treat download call, so these caches are cleared ten seconds after the
     * last such call.
     */
    private void resetTreatPurgeTimer() {
        purgeTreatHandler.removeCallbacks(purgerTreat);
        purgeTreatHandler.postDelayed(purgerTreat, DELAY_BEFORE_PURGE);
    }

}
