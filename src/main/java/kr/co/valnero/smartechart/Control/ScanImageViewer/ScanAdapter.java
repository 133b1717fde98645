/*
 * Supplies one view per scanned image to an adapter-backed list or grid. getView inflates or
 * reuses the row layout and starts an ImageDownTask for that position. The task's background
 * thread calls getImageBitmap, and its result is set on that row's ImageView on the UI thread.
 * getImageBitmap picks its source from the shared AppCommonClass flag. Over FTP it refreshes a
 * local cache file when the server size differs and decodes it downsampled; otherwise it loads a
 * web server URL through Glide at reduced size.
 */
package kr.co.valnero.smartechart.Control.ScanImageViewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.Ftp.FtpClientMgr;
import kr.co.valnero.smartechart.R;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class ScanAdapter extends BaseAdapter {
 
    private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
    private Context mContext;
    private ArrayList<ScanImage> mItems;
    private final ScanDownloader mScanDownloader;
    private AppCommonClass mAppCommonClass;
 
    /**
     * The caller's list is kept by reference, so later changes to it show up in getCount. The
     * Context must be an Activity, because getView casts it to one to get the inflater.
     */
    public ScanAdapter(Context c, ArrayList<ScanImage> items, AppCommonClass appcommonclass) {
        this.mContext = c;
        this.mItems = items;
        mScanDownloader = new ScanDownloader(mContext);
        this.mAppCommonClass = appcommonclass;
    }
 
    @Override
    public int getCount() {
        return mItems.size();
    }
 
    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode widened to long, so items with equal hash codes get equal
        // ids.
        return mItems.get(position).hashCode();
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView imageView = null;
        // A recycled convertView is reused as is; only the ImageView lookup and the load are
        // redone for the new position.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
        	convertView = inflater.inflate(R.layout.ct_scanimage, parent, false);
        }
        imageView = (ImageView) convertView.findViewById(R.id.ImageView_Scan);

        // A new task starts on every call, so rebinding a position, for example when scrolling
        // back to it, loads and decodes its image again.
        ImageDownTask task = new ImageDownTask(mItems.get(position), imageView);
        // 비동기 작업 시작
        task.execute();


        return convertView;
    }
 
    /**
     * Runs on the task's background thread. It returns null on connect, login, listing or decode
     * failure, otherwise the decoded bitmap. CacheFileName is plain concatenation, so CachedPath
     * must end with a separator to point inside that directory.
     */
    private Bitmap getImageBitmap(ScanImage mImage){

        Bitmap returnBitmap = null;
        int divRatio;
        //파일이 캐시되어 저장된 디렉토리 설정
        String CachedPath = mImage.getImageCachedPath();
        //이미지이름 설정
        String ImgName = mImage.getImageKey();
        //이미지 파일이 저장될 이름 까지 포함한 Full 경로명 설정
        String CacheFileName = CachedPath + ImgName;

        // 캐시할 파일 객체 생성
        File cacheFile = new File(CacheFileName);


        //다운로드
        if (mAppCommonClass.useFTPImageDownload) {
            // 다운로드에 사용할 FTP 객체
            FtpClientMgr ftpClientMgr = new FtpClientMgr();
            //이미지 서버 연결(AppCommonClass 에서 설정된 IP와 Port로 연결)
            if (ftpClientMgr.connect(mAppCommonClass.imageServer_IP,
                    Integer.valueOf(mAppCommonClass.imageServer_PORT))) {
                // 이미지 서버 로그인
                if (ftpClientMgr.login("FTP_USER", "FTP_PASSWORD")) {
                    // FTP 연결 모드 설정
                    ftpClientMgr.setConnectMode(1);
                    // FTP Directory 설정
                    ftpClientMgr.cd(mImage.getFtpDirectoryPath());

                    // 해당 설정된 Ftp 디렉토리의 파일 List
                    FTPFile[] fileList = ftpClientMgr.list();

                    //디렉토리에 파일이 없거나 에러발생시 NULL 값 반환
                    if (fileList == null) {
                        // Logs out and disconnects before returning, so a failed or empty listing
                        // does not leave the session open.
                        ftpClientMgr.logout();
                        ftpClientMgr.disconnect();
                        return null;
                    }

                    // Downloads only when a server file has the cached name and a size different
                    // from the local copy. A missing cache file has length 0, so any non-empty
                    // server file is fetched. If no name matches, nothing is downloaded, but the
                    // decode below still tries the existing cache file.
                    for (FTPFile file : fileList) {
                        //파일리스트중 현재 이미지의 이름과 같은(로컬에 Caching된 것이 아니라 Server상의 것) 파일이 있는 경우
                        if (file.getName().equals(ImgName)) {
                            //이미 캐시되어 저장되어 있는 이미지와 사용할 이미지의 사이즈가 다른 경우
                            if (file.getSize() != cacheFile.length()) {
                                //File DownLoading
                                if (ftpClientMgr.get(CachedPath, ImgName, FTPClient.BINARY_FILE_TYPE))
                                    Log.d("FtpDownLoader", "File DownLoad Success!!");
                                else
                                    Log.d("FtpDownLoader", "File DownLoad Failed!!");
                            } else {
                                //파일이 이미 다운로드 되있음을 Logging
                                Log.d("FtpDownLoader", "File is DownLoaded!!");
                            }
                        }
                    }
                    //FTP 연결 해제
                    ftpClientMgr.logout();
                    ftpClientMgr.disconnect();


                    // Decoding happens after the session is closed, whether or not a download took
                    // place.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inSampleSize 2, a 2000x1500 image decodes as 1000x750, a quarter of the
                    // pixels. On OutOfMemoryError it retries at 4, giving 500x375. decodeFile
                    // returns null instead of throwing for a missing or undecodable file, and that
                    // null is passed on.
                    try {
                  	  //일단 1/2로 줄여서 읽어본다.
                    	options.inSampleSize = 2;
                    	returnBitmap = BitmapFactory.decodeFile(CacheFileName,options);
                    	Log.d("FtpDownLoader", "Return Bitmap OK !!");
                    }catch(OutOfMemoryError e) {
                  	  Log.d("FtpDownLoader", "Out of Memory !!");

                  	  divRatio = 4;
                  	  //메모리부족으로 못읽었으면 1/4로 줄여서 다시 읽는다.
                  	  options.inSampleSize = divRatio;
                  	  try {
                     	returnBitmap = BitmapFactory.decodeFile(CacheFileName,options);
                     	Log.d("FtpDownLoader", "Return Bitmap OK !!");
                  	  }catch(OutOfMemoryError f) {
                  		  return null;
                  	  }
                    }
                } else {
                    Log.d("FtpDownLoader", "FTP Login Failed!!");
                    // Login failed while the connection is open, so it is closed before returning
                    // null.
                    ftpClientMgr.disconnect();
                    return null;
                }
            } else {
                Log.d("FtpDownLoader", "FTP Connect Failed!!");
                return null;
            }
        }else{
            //웹서버로 부터 다운로드 받는 부분
            String imgUrl = "http://" + mAppCommonClass.webServer_IP + ":" + mAppCommonClass.webServer_PORT + "/ImageData" + mImage.getFtpDirectoryPath() + mImage.getImageKey();
            // The first request only learns the full width and height. The second loads the same
            // URL at half of each, so 1600x1200 becomes 800x600; after an OutOfMemoryError a third
            // asks for a quarter, 400x300. The blocking get() calls are valid only off the main
            // thread, which doInBackground provides. ExecutionException or InterruptedException
            // yields null.
            try {
                Bitmap bit = Glide.with(mContext)
                        .load(imgUrl)
                        .asBitmap()
                        .into(-1,-1)
                        .get();
                try {
                    returnBitmap = Glide.with(mContext)
                            .load(imgUrl)
                            .asBitmap()
                            .into(bit.getWidth()/2,bit.getHeight()/2)
                            .get();
                    Log.d("FtpDownLoader", "Return Bitmap OK !!");
                }catch(OutOfMemoryError e) {
                    Log.d("FtpDownLoader", "Out of Memory !!");
                    //메모리부족으로 못읽었으면 1/4로 줄여서 다시 읽는다.
                    returnBitmap = Glide.with(mContext)
                            .load(imgUrl)
                            .asBitmap()
                            .into(bit.getWidth()/4,bit.getHeight()/4)
                            .get();
                }
            } catch (ExecutionException e) {
                return null;
            } catch (InterruptedException e) {
                return null;
            }

        }

        return returnBitmap;
    }

    public void recycle(){
    }
    
    /**
     * Binds one item to the ImageView that was current when getView ran. The result, null
     * included, goes to that view.
     */
    class ImageDownTask extends AsyncTask<Void, Void, Bitmap> {
        private ScanImage mAtScanImage;
        private ImageView mAtImageView;
    
        public ImageDownTask(ScanImage atImage, ImageView atImageView) {
            mAtScanImage = atImage;
            mAtImageView = atImageView;
        }
    
        @Override
        protected Bitmap doInBackground(Void... voids) {
            // As an inner class it reaches the outer adapter's settings and context, which keeps
            // the adapter referenced until the task finishes.
            return ScanAdapter.this.getImageBitmap(mAtScanImage);
        }
    
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) return;  // 만약 요청이 취소된 이미지라면 화면에 표시하지 않고 끝낸다.
            // A null bitmap clears the view's image rather than keeping the previous one.
            mAtImageView.setImageBitmap(bitmap);
        }
    }
    
}
