/*
 * Records microphone audio to a 3GP file in the app cache, plays such files back, and moves them
 * between the device and an image server over FTP or HTTP. Recording always writes
 * cacheRoot/temp.3gp. UploadFtpFile then moves that file under a save path with the caller's name
 * and uploads it, after which resetCachedPath restores the cache root and the "temp" name.
 * Playback goes through SetPlayFile, which builds a Medical folder path from the name's first
 * eight characters and downloads the file if it is absent, and then StartPlay. The application's
 * isRecFileSaving flag decides whether the cache is wiped after an upload, and an AsyncTask
 * refreshes an elapsed-time label while recording.
 */
package kr.co.valnero.smartechart.Common.Recorder;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import kr.co.valnero.smartechart.Common.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.Ftp.FtpClientMgr;
import kr.co.valnero.smartechart.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class AudioRecorder 
{
	private Context mContext;
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	
	/**
	 * Recording state, REC_STOP or RECORDING. StartRec sets it before configuring the recorder so
	 * that a failure can set it back.
	 */
	private int mRecState = REC_STOP;
	private static final int REC_STOP = 0;
	private static final int RECORDING = 1;
	
	/**
	 * Playback state, set to PLAYING before preparation so that a failed prepare can fall back to
	 * PLAY_STOP and skip start.
	 */
	private int mPlayerState = PLAY_STOP;
	private static final int PLAY_STOP = 0;
	private static final int PLAYING = 1;
	private static final int PLAY_PAUSE = 2;
	
	private Button btnPlayer;
	/**
	 * Uptime in milliseconds when recording began, set by both StartRec and the timer task's
	 * onPreExecute; getRecordingTime subtracts it from the current uptime.
	 */
	private long mRecordingStartTime = -1;
	private TextView mRecordingTimeView;
	
    private UpdateRecTime updateRecTime;
	
	/**
	 * Directory used for playback and, during upload, the remote directory passed to the FTP cd;
	 * it stays null until SetPlayFile or UploadFtpFile assigns it.
	 */
	private String mFilePath;
	/**
	 * Local directory the recorder writes into, normally the cache root; UploadFtpFile extends it
	 * by the save path for the duration of an upload.
	 */
	private String mFileCachedPath;
	/**
	 * Base name without extension. resetCachedPath sets it back to "temp", so each new recording
	 * overwrites the same cache file.
	 */
	private String mFileName = "temp";
	private String mFileExt = ".3gp";
	
	private AppCommonClass appCommonClass;
	///////////////////////////////////////////////////////
	// Reset Cache Path
	///////////////////////////////////////////////////////
	public AudioRecorder(Context context)
	{
		mContext = context;
        // The cast requires the application object to be an AppCommonClass, which supplies the
        // server addresses and the isRecFileSaving flag.
        appCommonClass = (AppCommonClass)mContext.getApplicationContext();
		resetCachedPath();
		
	}

	public String getAudioFilePath(){
		return mFilePath + "/" + mFileName + mFileExt;
	}
	
	/**
	 * Returns 0 when no player exists, for example after StopPlay has released it.
	 */
	public int getPlayerDuration(){
		int iRet = 0;
		if(mPlayer != null)
			iRet = mPlayer.getDuration();
		return iRet;
	}
	
	/**
	 * Restores the play icon on the previous button and stops any current playback before
	 * switching, so the completion listener does not update a button that has been replaced.
	 */
	public void SetBtnPlayer(Button _btnPlayer) {
		if(this.btnPlayer != null)
			this.btnPlayer.setBackgroundResource(R.drawable.img_icon_play);
		
		if(mPlayerState == PLAYING)//재생버튼 눌린 상태에서 파일 변경시 우선 실행중지
			StopPlay();
			
		btnPlayer = _btnPlayer;
	}
	
	public void setRecordingTimeView(TextView _mRecordingTimeView) {
		if(mRecordingTimeView != null)
			mRecordingTimeView = _mRecordingTimeView;
	}
	
	public void UpdateRecTimeThread(TextView  _mRecordingTimeView){
		updateRecTime = null;
		// From Honeycomb on, execute() runs tasks serially, so the thread pool executor keeps this
		// long-running timer from holding up other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			updateRecTime = (UpdateRecTime)new UpdateRecTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _mRecordingTimeView);
		}
		else{
			updateRecTime = (UpdateRecTime)new UpdateRecTime().execute(_mRecordingTimeView);
		}	
	}

	/**
	 * Returns the task's stop flag, which is true once stop() has been called; UpdateRecTimeThread
	 * must have run first, because updateRecTime is dereferenced here.
	 */
	public boolean isRunUpdateRecTimeThread(){
		return updateRecTime.isCancel;
	}
	public void stopUpdateRecTimeThread(){
		// stop only raises a flag, and the background loop notices it after at most one one-second
		// sleep. Clearing the view keeps any later progress or post-execute update from writing to
		// it.
		if(updateRecTime != null){
			updateRecTime.stop();//background task를 중지합니다.
			this.mRecordingTimeView = null;
		}
	}
    
    /**
     * Creates the path one level at a time from the root, because File.mkdir creates only the last
     * component; for example, "/a/b" splits into "", "a" and "b", giving /a and then /a/b. Returns
     * the argument unchanged so that calls can be chained.
     */
    private String makeDir(String pathName){
    	
    	String arr_temp[] = pathName.split("/");
    	String strDir = "/";
    	File f = null;
    	for(String strDirName : arr_temp){
    		strDir += strDirName + "/";
			f = new File(strDir);
	   		 if(!f.isDirectory())
	   			 f.mkdir();
    	}

		 f = new File(pathName);
		 if(!f.isDirectory()){
			 if(!f.mkdir())
				 Log.d( "File Message", "Make Directory failed!!!");
		 } 		 	
    	
    	return pathName;
    }
    
    /**
     * Background timer that stamps a start time, then publishes getRecordingTime once a second
     * until recording stops or stop() is called; the label is updated on the UI thread.
     */
    private class UpdateRecTime extends AsyncTask<TextView, String, Void> {
    	boolean isCancel = false;

    	protected void onPreExecute() {
    		isCancel = false;
    		// Overwrites the start time set by StartRec, so the label counts from the moment the
    		// timer began.
    		mRecordingStartTime = SystemClock.uptimeMillis();
			super.onPreExecute();
		}
    	
    	@Override
    	protected Void doInBackground(TextView... params) {
    		// Stored in the outer field so that stopUpdateRecTimeThread can detach it.
    		mRecordingTimeView = params[0];
    		String strTime;
    		// The loop ends when StopRec changes the state or when stop sets isCancel.
    		while(isRecording() && !isCancel) {
    			strTime = getRecordingTime();
    			publishProgress(strTime);

    			try{
    				Thread.sleep(1000);
    			}catch (InterruptedException ex) {
					ex.printStackTrace();
				}
    		}
    		return null;
    	}
    	@Override
    	protected void onProgressUpdate(String... values) {
    		if( mRecordingTimeView != null ) mRecordingTimeView.setText(values[0]);
    		super.onProgressUpdate(values);
    	}
    	@Override
    	protected void onPostExecute(Void result) {
			// Resets the label once the loop ends, unless the view has been detached.
			if( mRecordingTimeView != null ) mRecordingTimeView.setText("00:00");
			super.onPostExecute(result);

			cancel(true);
    	}
    	
    	@Override
    	protected void onCancelled() {
			super.onCancelled();
		}
	    

		/**
		 * Sets the flag read by doInBackground; onCancelled here only runs the base implementation
		 * and does not cancel the task.
		 */
		protected void stop(){
	        isCancel= true;
	        onCancelled();
		}
    }
	///////////////////////////////////////////////////////
	// Make Recording Audio File
	///////////////////////////////////////////////////////
	public void StartRec()
	{
		if( isRecording() == false )
		{
			// A recorder released by StopRec is null, so a new one is created; an existing one is
			// reset to its initial state.
			if( mRecorder == null )
			{
				mRecorder = new MediaRecorder();
				mRecorder.reset();
			}
			else
				mRecorder.reset();
			
			// Points the output back at cacheRoot/temp.3gp and recreates the cache directory if a
			// previous upload deleted it.
			resetCachedPath();
			
			mRecState = RECORDING;
			mRecordingStartTime = SystemClock.uptimeMillis();

			try
			{
				// MediaRecorder needs this order: source, format, encoder, output file, prepare,
				// then start.
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				mRecorder.setOutputFile(mFileCachedPath+"/"+mFileName + mFileExt);
				
				mRecorder.prepare();
	            mRecorder.start();
				// Marks a recording that has not been uploaded yet; while the flag is true, the
				// upload methods leave the cache in place.
				appCommonClass.isRecFileSaving = true;
			}
			catch(IllegalStateException ex)
			{
				// On failure the recorder stays allocated but the state is stopped, so the next
				// StartRec resets it and tries again.
				mRecState = REC_STOP;
				Toast.makeText(mContext, "IllegalStateException", Toast.LENGTH_LONG).show();
			}
			catch(IOException ex)
			{
				mRecState = REC_STOP;
				Toast.makeText(mContext, "IOException", Toast.LENGTH_LONG).show();
			}			
		}
	}
	
	public void StopRec()
	{
		if( isRecording() == true )
		{
			mRecState = REC_STOP;
			try	{
				// stop throws if no valid data was recorded, for example when called right after
				// start. The exception is ignored, and the finally block still releases the
				// recorder.
				mRecorder.stop(); 
			}
			catch(Exception e){}
			finally	{
				// Restores the "temp" name; the recorded file stays at cacheRoot/temp.3gp for
				// UploadFtpFile to move.
				resetCachedPath();
				mRecorder.release();
				mRecorder = null;
			}
		}
	}
	
	///////////////////////////////////////////////////////
	// Start Playing Audio File
	///////////////////////////////////////////////////////
	
    public boolean SetPlayFile(String _fileName){
    	// Returns false only for a null or empty name; a failed download still returns true.
    	if(_fileName == null) return false;
    	if(_fileName.length() <= 0) return false;
    	// Names of ten or more characters select cacheRoot/Medical/ followed by characters 0-3,
    	// 4-5 and 6-7 as nested folders, so ABCDEFGHIJ gives .../Medical/ABCD/EF/GH. Shorter names
    	// keep the previous mFilePath.
    	if(_fileName.length() >= 10){    		
    		mFilePath = mFileCachedPath + "/Medical/" + _fileName.substring(0,4) + "/"
    				                  + _fileName.substring(4,6) + "/"
    				                  + _fileName.substring(6,8);       	
    	}
    	mFileName = _fileName;
    	File mCheckFile = new File(mFilePath, mFileName+mFileExt);
        // The download runs synchronously on the calling thread.
        if(!mCheckFile.exists()) getFtpAudio();

		return true;
    }
    
    /**
     * Fetches mFileName.3gp into mFilePath, by FTP from the image server when useFTPImageDownload
     * is set and otherwise by HTTP GET from the web server's ImageData path. Both use the same
     * eight-character folder layout as SetPlayFile, and failures are only logged.
     */
    private void getFtpAudio(){    	
		if(mFileName == null || mFileName.equals("")) return;
		
		if(appCommonClass.useFTPImageDownload){
			FtpClientMgr    mFtpClientMgr  = new FtpClientMgr();			
			String ftp_PATH = "/Medical/" + mFileName.substring(0,4) + "/"
	          + mFileName.substring(4,6) + "/"
	          + mFileName.substring(6,8) + "/";
				
			if(mFtpClientMgr.connect(appCommonClass.imageServer_IP,Integer.valueOf(appCommonClass.imageServer_PORT)))
			{
				if(mFtpClientMgr.login("<FTP_USER>","<FTP_PASSWORD>"))
				{
						mFtpClientMgr.setConnectMode(1);
						mFtpClientMgr.cd(ftp_PATH);
						
						if(mFtpClientMgr.get(mFilePath, mFileName+mFileExt, FtpClientMgr.BINARY_FILE_TYPE))
							Log.d( "FtpDownLoader", "File DownLoad Success!!");
						else
							Log.d( "FtpDownLoader", "File DownLoad Failed!!");
						mFtpClientMgr.logout();
						mFtpClientMgr.disconnect();
				}
				else
				{
					Log.d( "FtpDownLoader", "FTP Login Failed!!");
					mFtpClientMgr.disconnect();
				}
			}
			else
				Log.d( "FtpDownLoader", "FTP Connect Failed!!");			
		}
		else{
			final String strImageHttp = "http://"+appCommonClass.webServer_IP+":"+appCommonClass.webServer_PORT+"/ImageData";
			final String strHttpServerDir = strImageHttp + "/Medical/"
								+ mFileName.substring(0,4) + "/"
						        + mFileName.substring(4,6) + "/"
						        + mFileName.substring(6,8) + "/";

			String strHttpServer =  strHttpServerDir + mFileName + mFileExt;
			
	        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
	        
	        final HttpGet getRequest = new HttpGet(strHttpServer);	
	        try {
	            HttpResponse response = httpClient.execute(getRequest);
	            final int statusCode = response.getStatusLine().getStatusCode();

	            // Any status other than 200 ends the download with nothing written.
	            if (statusCode != HttpStatus.SC_OK) {
	                Log.w("ImageDownloader", "Error " + statusCode +" while retrieving bitmap from " + strHttpServer);
	                return;
	            }
	            
				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream inputStream = null;
					try {
						// getting contents from the stream 
						inputStream = entity.getContent();
				   		//경로의 디렉토리 생성 (mkdirs 메소드 그래도 사용가능하다)
				   		String arr_temp[] = mFilePath.split("/");
				   		String filePath = "/";
				   		File f = null;
				   		for(String strDirName : arr_temp){
				   			filePath += strDirName + "/";
				   			f = new File(filePath);
				   			if(!f.isDirectory())
				   				f.mkdir();
				   		}		
				   		//파일 다운로드
				   		File file = new File(mFilePath,  mFileName + mFileExt);
				   		
				   		// Opened in append mode; SetPlayFile calls this only when the file does
				   		// not exist, so writing starts on an empty file.
				   		FileOutputStream out  = new FileOutputStream(file, true);
				   		byte[] buffer = new byte[1024]; // create a buffer 
						int len = -1;
				   		try {
				   			while((len = inputStream.read(buffer)) > 0)
				   				out.write(buffer, 0, len);
				   		} catch(IOException e) {
				   			// A read error closes and deletes the partial file, then rethrows to
				   			// the outer catch, which aborts the request.
				   			out.close();
				   			file.delete();
				   			throw e;
				   		}
				   		out.close();
				   		inputStream.close();
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
						entity.consumeContent();
					}
				}
	        }catch(final IOException e){
	            // 스트림 중지 
	            getRequest.abort();
	            Log.w("download", "I/O error while retrieving bitmap from " + strHttpServer, e);
	            
	        }catch (final IllegalStateException e){
	            // 스트림 중지 
	            getRequest.abort();
	            Log.w("download", "Incorrect URL: " + strHttpServer);
	        }catch (final Exception e){
	            // 스트림 중지 
	            getRequest.abort();
	            Log.w("download", "Error while retrieving bitmap from " + strHttpServer, e);
	        }finally{
	            // Closes the client on every path, including the early return on a bad status.
	            if (httpClient instanceof AndroidHttpClient)
	                httpClient.close();
			}	
		}
    }
    
	public void StartPlay()
	{
		if(isPlaying() == false)
		{
			// Set before preparing so that the catch below can prevent the start.
			mPlayerState = PLAYING;
			if( mPlayer == null )	{
				mPlayer = new MediaPlayer();
			}
			else
				mPlayer.reset();
			
			mPlayer.setOnCompletionListener(onCompletionListener);
		
			// mFilePath 디렉토리에 Audio 파일이 있는지 확인해야 함.
			String playFileName = mFilePath + "/" + mFileName + mFileExt;
			
			Log.v("ProgressRecorder", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03f8\ufffd ==========> " + playFileName);		
			
			try
			{
				// prepare is synchronous, so a missing or unreadable file fails here and sets the
				// state back to stopped.
				mPlayer.setDataSource(playFileName);
				mPlayer.prepare();
			}
			catch(Exception e)
			{
				mPlayerState = PLAY_STOP;
				Log.v("ProgressRecorder", "\ufffd\u0335\ufffd\ufffd \ufffd\u00f7\ufffd\ufffd\u033e\ufffd Prepare Error ==========> " + e);
			}
			
			if(mPlayerState == PLAYING){
				try	{
					mPlayer.start();
				}catch(Exception e){
					Toast.makeText(mContext, "error : " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}	
		}
	}
	
	public void StopPlay()
	{
		// Releases the player and clears the reference, so the next StartPlay creates a new one.
		if(isPlaying() == true)
		{
			mPlayerState = PLAY_STOP;
			
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	//////////////////////////////////////////////////////
	// Get ftp directory path
	//////////////////////////////////////////////////////
	public String getFtpDirectoryPath(String _fileName, String rootPath){
   		// Appends the first four, next two and next two characters of the name as folders, so
   		// "/Medical/" with ABCDEFGH gives "/Medical/ABCD/EF/GH/".
   		String filePath			= rootPath;
   		filePath 				+= _fileName.substring(0,4) + "/";
   		filePath 				+= _fileName.substring(4,6) + "/";
   		filePath				+= _fileName.substring(6,8) + "/";
   		return filePath;
	}
	///////////////////////////////////////////////////////
	// FTP UpLoad Audio file
	///////////////////////////////////////////////////////
	private boolean uploadFtpFile(){
		FtpClientMgr    mFtpClientMgr  = new FtpClientMgr();
		
        // When this option is on, the file is also passed to the application's separate upload
        // routine, independently of the FTP transfer below.
        if(appCommonClass.useRansomwareDllSave){
			//랜섬웨어 보안 저장
    		String localPath        = mFileCachedPath + "/";
    		String remotePath       = this.getFtpDirectoryPath(mFileName, "/Medical/");
     		String remoteFileName	= mFileName + mFileExt;
     		appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, localPath, remotePath, remoteFileName);	
        }        
        if(mFtpClientMgr.connect(appCommonClass.imageServer_IP,Integer.valueOf(appCommonClass.imageServer_PORT)))
        {
            if(mFtpClientMgr.login("<FTP_USER>","<FTP_PASSWORD>"))
            {
            	mFtpClientMgr.setConnectMode(1);
            	mFtpClientMgr.cd(mFilePath);
            	if(mFtpClientMgr.put(mFileCachedPath, mFileName+mFileExt, FtpClientMgr.BINARY_FILE_TYPE, 1))
            	{
            		mFtpClientMgr.logout();
            		mFtpClientMgr.disconnect();
            		// The flag is cleared after any put attempt, whether it succeeds or fails,
            		// which lets the caller wipe the cache; a connect or login failure leaves it
            		// set, so the recording is kept.
            		appCommonClass.isRecFileSaving = false;
            		return true;
            	}
            	else
            	{
            		Log.d( "FtpUpLoad", "File UpLoad Failed!!");
            		mFtpClientMgr.logout();
            		mFtpClientMgr.disconnect();
            		appCommonClass.isRecFileSaving = false;
            		return false;
            	}
            }
            else
            {
                Log.d( "FtpDownLoader", "FTP Login Failed!!");
                mFtpClientMgr.disconnect();
            }
        }
        else
            Log.d( "FtpDownLoader", "FTP Connect Failed!!");
		
		return false;
	}
	
	/**
	 * savePath is appended directly to the cache root, so it needs a leading slash. For example,
	 * with cache root C, savePath /x and fCPR N, C/temp.3gp moves to C/x/N.3gp and is uploaded
	 * into the remote directory /x.
	 */
	public void UploadFtpFile(final String savePath, final String fCPR)
	{
		mFilePath = savePath;
		
		makeDir(mFileCachedPath+mFilePath);
		
		File file = new File(mFileCachedPath, mFileName + mFileExt);
		File copyfile = new File(mFileCachedPath+mFilePath, fCPR + mFileExt);
		
		file.renameTo(copyfile);	
		
		// uploadFtpFile reads the moved file's folder and name from these two fields.
		mFileCachedPath += mFilePath;	
		mFileName = fCPR;
		
		uploadFtpFile();
		resetCachedPath();
		
		String filePath = "";
		if(AppCommonClass.isSDCardMounted()){
			filePath = mContext.getExternalCacheDir().getAbsolutePath();
		}
		else{
			filePath = mContext.getCacheDir().getAbsolutePath();
		}

		// Once the upload has reached the put step, the whole cache directory, this recording
		// included, is deleted; the next resetCachedPath recreates it.
		if(!appCommonClass.isRecFileSaving)
			deleteFiles(makeDir(filePath));
	}
	
	/**
	 * Moves the file the same way as the other overload. With isUpload false the file is read into
	 * memory and returned instead of uploaded; with isUpload true the result is null.
	 */
	public byte[] UploadFtpFile(final String savePath, final String fCPR, boolean isUpload)
	{
		mFilePath = savePath;
		byte[] audioData = null;
		makeDir(mFileCachedPath + mFilePath);
		
		File file = new File(mFileCachedPath, mFileName + mFileExt);
		File copyfile = new File(mFileCachedPath + mFilePath, fCPR + mFileExt);
	    file.renameTo(copyfile);	
		
		mFileCachedPath += mFilePath;	
		mFileName = fCPR;
		if(isUpload) uploadFtpFile();
		else{
			int iFileLength = (int)copyfile.length();
			audioData = new byte[iFileLength];
			FileInputStream in = null;
			try{
				in = new FileInputStream(copyfile);
		        in.read(audioData);
		        for(int i=0; i<audioData.length; i++){System.out.print((char)audioData[i]);}
		        in.close();
			}catch(FileNotFoundException ex){
				System.out.println("File Not Found.");
				ex.printStackTrace();
				// A read failure deletes the moved copy; the array is already allocated by then,
				// so a zero-filled array of the file's length is returned.
				copyfile.delete();
			}catch(IOException ex){
				System.out.println("Error Reading The File.");
				ex.printStackTrace();
				copyfile.delete();
			}finally{
				if(in != null){
					try{ in.close(); }catch(IOException e){}
				}
			}
		}
		// Always runs here, as in the other overload.
		resetCachedPath();
		
		String filePath = "";
		if(AppCommonClass.isSDCardMounted()){
			filePath = mContext.getExternalCacheDir().getAbsolutePath();
		}
		else{
			filePath = mContext.getCacheDir().getAbsolutePath();
		}
		
		// This branch does not clear isRecFileSaving itself, so when no upload ran, deletion
		// depends on the flag's current value.
		if(!appCommonClass.isRecFileSaving)
			deleteFiles(makeDir(filePath));
		return audioData;
	}
	/**
	 * Deletes files depth-first and then removes the directory itself; a doubled slash from a path
	 * ending in "/" is collapsed first.
	 */
	public void deleteFiles(String path) {
		String root_sd = path+"/";
		root_sd = root_sd.replace("//", "/");
		File path_files = new File(root_sd);
	    File[] files = path_files.listFiles();
	    
	    for(File tempFile : files){
	    	File del_file = tempFile;
	    	if(del_file.isDirectory()){
	    		deleteFiles(del_file.getAbsolutePath());
	    	}
	    	else{
	    		del_file.delete();
	    	}
	    }
	    
	    File del_path = new File(root_sd);
	    del_path.delete();
	}	
	
	public boolean isRecording()
	{
		return (mRecState == RECORDING);
	}
	
	public boolean isPlaying()
	{
		return (mPlayerState == PLAYING);
	}

	public void resetCachedPath()
	{
		String filePath = "";
		if(AppCommonClass.isSDCardMounted()){
			filePath = mContext.getExternalCacheDir().getAbsolutePath();
		}
		else{
			filePath = mContext.getCacheDir().getAbsolutePath();
		}
		
		mFileCachedPath = makeDir(filePath);	
		mFileName = "temp";
	}
	
	/**
	 * Formats elapsed seconds as MM:SS, or as HH:MM:SS from one hour on. For example, 75 s gives
	 * 01:15, and 3725 s gives timeSec 62, timeHour 1, then minutes 02 and seconds 05, so 01:02:05.
	 */
	public String getRecordingTime()
	{
		if( isRecording() == false )
			return "00:00";

		long timeNow = SystemClock.uptimeMillis();
		long timeDiff = (timeNow - mRecordingStartTime) / 1000;
		long timeSec = timeDiff / 60;
		long timeHour = timeSec / 60;
		timeSec -= timeHour * 60;
		
		String strRemain = Long.toString(timeDiff - (timeDiff / 60) * 60);
		
		if( strRemain.length() < 2 )
			strRemain = "0" + strRemain;

		String strTime = Long.toString(timeSec);
		if( strTime.length() < 2 )
			strTime = "0" + strTime;
		strTime += ":" + strRemain;
		
		if( timeHour > 0 )
		{
			String strHour = Long.toString(timeHour);
			if( strHour.length() < 2 )
				strHour = "0" + strHour;

			strTime = strHour + ":" + strTime;
		}

		return strTime;
	}
	
	/**
	 * When playback reaches its end, marks it stopped and shows the play icon. The player is kept
	 * and reset by the next StartPlay, and btnPlayer must have been set by SetBtnPlayer.
	 */
	private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer pMediaPlayer)
		{
			mPlayerState = PLAY_STOP;
			btnPlayer.setBackgroundResource(R.drawable.img_icon_play);
		}
	};
}
