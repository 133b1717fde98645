/*
 * A LinearLayout that shows a patient's stored images as a paged thumbnail grid, and either
 * returns a chosen image to the hosting ImageViewer or opens it in DetailViewer. setImageList
 * clears the list and posts the first page request. HttpThread sends the multipart POST off the UI
 * thread, and its onPostExecute parses the JSON rows into imageList and rebuilds the adapter.
 * Scrolling to the end starts DoComplecatedJob, which blocks on mPageLatch until that page's
 * HttpThread counts it down. A tap in return mode downloads the full image over HTTP or FTP on a
 * worker thread, and imageFtpHandler caches it and finishes the activity with its Uri. The context
 * is cast to ImageViewer on both paths.
 */
package kr.co.valnero.smartechart.Control.ImageViewer.Views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Ftp.FtpClientMgr;
import kr.co.valnero.smartechart.Common.Info.Assist;
import kr.co.valnero.smartechart.Common.Info.TreatDoctor;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.ImageViewer.Common.ThumbnailImageAdapter;
import kr.co.valnero.smartechart.Control.ImageViewer.DetailViewer;
import kr.co.valnero.smartechart.Control.ImageViewer.ImageViewer;
import kr.co.valnero.smartechart.Control.ImageViewer.Info.Image;
import kr.co.valnero.smartechart.Control.ImageViewer.Info.ImageOption;
import kr.co.valnero.smartechart.Control.ImageViewer.Interface.ThumbnailViewerInterface;
import kr.co.valnero.smartechart.R;

import org.apache.commons.net.ftp.FTPFile;
import org.json.JSONArray;
import org.json.JSONObject;

public class ThumbnailViewer extends LinearLayout implements ThumbnailViewerInterface {

	/**
	 * Request codes travel as the first AsyncTask argument. 101 only loads a page. 102 also opens
	 * the row whose date matches strParam, and 103 opens the row whose name matches it.
	 */
	private final int REQUEST_CODE_DATA_THUMBNAILS = 101;
	private final int REQUEST_CODE_DATA_THUMBNAILS_XRAYIMAGE = 102;
	private final int REQUEST_CODE_DATA_THUMBNAILS_INSERTCAMERAIMAGE = 103;

	Context mContext;

	LayoutInflater inflater;
    View thisView;
	AppCommonClass appCommonClass;

	/**
	 * The owner must set these public fields before calling setImageList. imageOption is read for
	 * the labels even when bApplyImageOption is false, and mTreatDoctor and mAssist are
	 * dereferenced in didSelectedThumbnail.
	 */
	public String patientid;
	public String strPatientName;
	public String strChartID;
	public String doctorid;
    public TreatDoctor mTreatDoctor;
    public Assist mAssist;
	public ImageOption imageOption;

	/**
	 * Rows from all loaded pages, in arrival order; each page appends here. clearImageDataList
	 * swaps in a new instance, so an adapter built earlier keeps the old list.
	 */
	public ArrayList<Image> imageList;
	ThumbnailImageAdapter tImageAdapter;

	GridView gridView_Thumbnail;
    TextView txtView_DeviceTypeInfo;
	TextView txtView_SetDateInfo;

	private boolean mBusy = false;

	private Handler imageFtpHandler;
	/**
	 * iTreatCurrentCount is set to the grid's item count when the user scrolls to the end, and
	 * iTreatTotalCount comes from the server's TotalCount. When the two are equal,
	 * DoComplecatedJob cancels itself instead of requesting another page.
	 */
	public int iTreatCurrentCount = 0, iTreatTotalCount = 0;

    ProgressDialog progressDialog;
	DoComplecatedJob doComplecatedJob;

	/**
	 * Written on the UI thread by a tap and read by ImageFtpThread to pick which row to download.
	 */
	private int mSelectIndex;
	/**
	 * Hand-off slot from the download thread to imageFtpHandler; the handler clears it after
	 * saving.
	 */
	private Bitmap mSelectImageBitmap;

	/**
	 * Holds the most recently started download thread. An older thread compares itself to this and
	 * drops its result, so only the latest tap reaches the handler.
	 */
	private volatile Thread imageFtpThread;

	/**
	 * Created by DoComplecatedJob just before it requests a page, and counted down by
	 * HttpThread.onPostExecute. It stays null for loads started by setImageList.
	 */
	private volatile CountDownLatch mPageLatch;

	public boolean bImageSelectReturn = false;
	public boolean bApplyImageOption = true;// false이면 이미지 옵션 없이 전체목록 조회

	public ThumbnailViewer(Context context, AttributeSet attrs) {

		super(context, attrs);

		this.mContext = context;
		appCommonClass = (AppCommonClass) this.mContext.getApplicationContext();

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without being attached and then added as the single child, so the
		// findViewById calls below search inside it.
		thisView = inflater.inflate(R.layout.ct_thumbnailviewer, this, false);
        this.addView(thisView);

		txtView_DeviceTypeInfo = findViewById(R.id.TextView_DeviceTypeInfo);
		txtView_SetDateInfo = findViewById(R.id.TextView_SetDateInfo);

		imageList = new ArrayList<>();

		gridView_Thumbnail = findViewById(R.id.GridView_Thumbnail);
		gridView_Thumbnail.setOnItemClickListener(imageOnItemClickListener);
		gridView_Thumbnail.setOnScrollListener(imageOnScrollListener);
		gridView_Thumbnail.setOnItemLongClickListener(imageOnItemLongClickListener);

		// Built on the constructing UI thread, so handleMessage runs there and may touch the file
		// system and the activity; only what == 1 does anything.
		imageFtpHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				if(msg.what == 1)
				{


					// A failed download leaves the slot null; the activity then stays open and the
					// user can tap again.
					if(mSelectImageBitmap == null)
					{

						return;
					}

					FileOutputStream fosImage = null;
					String strCacheSavingPath = "";


					if(AppCommonClass.isSDCardMounted())
						strCacheSavingPath = mContext.getExternalCacheDir() + "/selectimage.jpg";

					else
						strCacheSavingPath = mContext.getCacheDir() + "/selectimage.jpg";

					try
					{
						fosImage = new FileOutputStream(strCacheSavingPath);
						// PNG is lossless, so the quality argument 100 has no effect.
						mSelectImageBitmap.compress( Bitmap.CompressFormat.PNG, 100, fosImage);
						fosImage.close();

						// The slot is cleared so a later failed download is seen as null rather
						// than reusing this bitmap.
						mSelectImageBitmap = null;

					}
					catch (IOException e)
					{
						e.printStackTrace();
						Log.e("Error Message", "ThumbnailViewer : imageOnClickListener : ImageView Bitmap Saving.");
						return;
					}

					File file = new File(strCacheSavingPath);
					Uri uri = Uri.fromFile(file);

					// The cast requires the view to live inside an ImageViewer, which returns the
					// cached file's Uri with RESULT_OK.
					ImageViewer activity = (ImageViewer)mContext;

					Intent retIntent = new Intent();
					retIntent.setData(uri);
					activity.finishActivityForResult(retIntent, Activity.RESULT_OK);

				}

				super.handleMessage(msg);
			}
		};
	}


	/**
	 * Builds the multipart form for one page of rows and starts an HttpThread tagged with the
	 * request code. strParam is forwarded only for the X-ray and camera cases and is null
	 * otherwise. If adding a field throws, the exception is printed and no request is sent.
	 */
	private void setImageDataList(int iStartIndex, int iRowCount, boolean isXrayImageRequest, boolean isInsertCameraImageRequest, String strParam) {

		String strRealURL = appCommonClass.getRealURL("RequestPage.aspx");

		MultipartParams params = new MultipartParams();
		try {
			params.addMultipartContent("request", "ImageViewer");
			params.addMultipartContent("requesttype", "json");
			params.addMultipartContent("tag", "A1");
			params.addMultipartContent("doctorid", doctorid);
			params.addMultipartContent("patientid", patientid);
			params.addMultipartContent("chartid", strChartID);
			params.addMultipartContent("rowcount", String.valueOf(iRowCount));
			params.addMultipartContent("startindex", String.valueOf(iStartIndex));
			// With bApplyImageOption false, the request sends no device filter, date option 0, and
			// the range 1900-01-01 to 2100-12-31, and imageOption is not read here.
			params.addMultipartContent("devicetype", !bApplyImageOption ? "" : imageOption.getDeviceType());
			params.addMultipartContent("dateoption", !bApplyImageOption ? "0" : String.valueOf(imageOption.getDataOption()));
			params.addMultipartContent("datefrom", !bApplyImageOption ? "1900-01-01" : imageOption.getDateFrom());
			params.addMultipartContent("dateto", !bApplyImageOption ? "2100-12-31" : imageOption.getDateTo());

			params.addMultipartContent("mobileversion", appCommonClass.mobileVersion);
            params.addMultipartContent("patientname", appCommonClass.recPatientName);


			// If both flags are true, the X-ray request code wins.
			if (isXrayImageRequest) {

				// On HONEYCOMB and later, plain execute runs tasks one at a time. DoComplecatedJob
				// waits inside its doInBackground for this request, so the request goes to the
				// thread pool; otherwise it would queue behind the job and never run.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_THUMBNAILS_XRAYIMAGE, strRealURL, params, iStartIndex, iRowCount, strParam);
				}
				else
				{
					new HttpThread().execute(REQUEST_CODE_DATA_THUMBNAILS_XRAYIMAGE, strRealURL, params, iStartIndex, iRowCount, strParam);
				}
			} else if (isInsertCameraImageRequest) {

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_THUMBNAILS_INSERTCAMERAIMAGE, strRealURL, params, iStartIndex, iRowCount, strParam);
				}
				else
				{
					new HttpThread().execute(REQUEST_CODE_DATA_THUMBNAILS_INSERTCAMERAIMAGE, strRealURL, params, iStartIndex, iRowCount, strParam);
				}

			} else {

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					new HttpThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, REQUEST_CODE_DATA_THUMBNAILS, strRealURL, params, iStartIndex, iRowCount, null);
				}
				else
				{
					new HttpThread().execute(REQUEST_CODE_DATA_THUMBNAILS, strRealURL, params, iStartIndex, iRowCount, null);
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (Exception exToSuper)
		{
			exToSuper.printStackTrace();
		}
	}

	/**
	 * Arguments are, in order: request code, URL, params, start index, row count and strParam.
	 * doInBackground copies them into fields so onPostExecute, on the UI thread, can route the
	 * response.
	 */
	private class HttpThread extends AsyncTask<Object, Void, InputStream>	{

		int mAtRequestCode;
		int mAtStartIndex;
		int mAtRowCount;
		String mAtStrParam;

		@Override protected InputStream doInBackground(Object... inStr) {

			if(inStr != null)
			{
				if(inStr.length > 0)
				{
					mAtRequestCode = (int) inStr[0];
					mAtStartIndex = (int) inStr[3];
					mAtRowCount = (int) inStr[4];
					mAtStrParam = (String)inStr[5];
				}
			}

			return MultipartPost.executeMultipartPost((MultipartParams) inStr[2], (String) inStr[1]);
		}

		@Override protected void onPostExecute(InputStream is) {

			if(is != null) {

				switch (mAtRequestCode) {
					case REQUEST_CODE_DATA_THUMBNAILS:
						setImageDataList(mAtStartIndex, mAtRowCount, is);
						break;
					case REQUEST_CODE_DATA_THUMBNAILS_XRAYIMAGE:
						setImageDataList(mAtStartIndex, mAtRowCount, is);
						// getMatchedFirstIndex returns 0 when no row has that date, so
						// DetailViewer then opens on the first image.
						int findedIndex = getMatchedFirstIndex(mAtStrParam);
						didSelectedThumbnail(findedIndex);
						break;
					case REQUEST_CODE_DATA_THUMBNAILS_INSERTCAMERAIMAGE:
						setImageDataList(mAtStartIndex, mAtRowCount, is);
						int findedIndex1 = getMatchedIndex(mAtStrParam);
						didSelectedThumbnail(findedIndex1);
						break;
					}
			}

			// Counted down whether or not a stream arrived, so a waiting DoComplecatedJob is
			// released even when the request fails.
			if(mPageLatch != null)
				mPageLatch.countDown();
		}
	}

	/**
	 * Reads the whole response, closes it, and parses it as JSON. When "Result" is true, each
	 * "Table" row becomes an Image appended to imageList. Any parse or I/O exception is printed,
	 * and the adapter is still rebuilt from whatever rows were added.
	 */
	private void setImageDataList(int iStartIndex, int iRowCount, InputStream is) {

		try
		{

			//************************************************************************
			// convert response to string
			//************************************************************************
			String result = ConvertUtilClass.getString(is);
			//************************************************************************
			// close connection
			//************************************************************************
			is.close();
			//************************************************************************

			if(result == "")
			{
				return;
			}


			//************************************************************************
			// convert result(string) to json-object
			//************************************************************************
			JSONObject jsonResponse = new JSONObject(result);
			// getBoolean throws if "Result" is missing. That lands in the catch below, leaving
			// imageList unchanged for this page.
			if(jsonResponse.getBoolean("Result"))
			{
				JSONArray jsonArray = jsonResponse.getJSONArray("Table");
				int count = jsonArray.length();

				if(count > 0)
				{


					// The cache directory is chosen once per page and given to every Image built
					// from it, matching the directory the handler uses for the selected file.
					boolean isSDCardMounted = AppCommonClass.isSDCardMounted();
					String strCachePath = "";

					if(isSDCardMounted)
						strCachePath = mContext.getExternalCacheDir().getAbsolutePath();

					else
						strCachePath = mContext.getCacheDir().getAbsolutePath();

					for (int i = 0; i < count; i++)
					{
						// The row object replaces jsonResponse, so after the loop it holds the
						// last row and TotalCount below is read from that row. If this page is
						// empty but earlier pages exist, TotalCount is read from the top-level
						// response instead.
						jsonResponse = jsonArray.getJSONObject(i);

						//이미지, 차트 정보 담기
						Image imageItem = new Image(strCachePath,
														jsonResponse.getString("Image_Date"),
														jsonResponse.getString("Image_ID"),
														jsonResponse.getString("Image_Ext"),
														"Thumbnail",
														jsonResponse.getString("Image_Option"),
														jsonResponse.getString("Tooth_No"),
														jsonResponse.getString("Thumbnail_Path"),
														jsonResponse.getString("Medical_Path"),
														jsonResponse.getString("Thumbnail_Name"),
														jsonResponse.getString("Medical_Name"));


						imageList.add(imageItem);
					}
				}

				if(imageList.size() > 0)
				{
					// Integer.valueOf throws on a non-numeric value. The catch then keeps the
					// previous total, and the rows from this page stay appended.
					iTreatTotalCount = Integer.valueOf(jsonResponse.getString("TotalCount"));// 저장되어있는 이미지의 갯수를 toatalcount로 가져옴.
				}
			}
			//************************************************************************
		}
		catch(Exception e)
		{

			e.printStackTrace();
		}

		// A new adapter over the whole list replaces the old one after each page, so the grid
		// returns to the top; DoComplecatedJob scrolls it back afterwards.
		tImageAdapter = new ThumbnailImageAdapter(mContext, R.layout.ct_thumbnailimagerow, imageList);
		gridView_Thumbnail.setAdapter(tImageAdapter);
	}

	/**
	 * Loads the next page when the grid is scrolled to its end. doInBackground launches an
	 * HttpThread request and waits until it has finished, so the new rows are appended before
	 * this task's onPostExecute runs.
	 */
	private class DoComplecatedJob extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected void onPreExecute() {

			// Equal counts mean every row is already shown. Cancelling in onPreExecute stops
			// doInBackground from running, and onCancelled follows instead of onPostExecute.
			if(iTreatTotalCount != iTreatCurrentCount)
			{
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setTitle("Data DownLoad");
				progressDialog.setMessage("잠시 기다려주세요.");
				progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "취소", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel(true) interrupts the thread blocked in await. That exception is
						// swallowed and onCancelled dismisses the dialog, but the HttpThread
						// already started still appends its rows.
						doComplecatedJob.cancel(true);
					}
				});
				progressDialog.show();
			}
			else
			{
				this.cancel(true);
			}

			super.onPreExecute();
		}


		@Override
		protected Integer doInBackground(Integer... params) {

			// The latch is created before the request is posted, so HttpThread's countDown cannot
			// run before it exists.
			mPageLatch = new CountDownLatch(1);
			// The start index is the grid's current item count; for example, 30 rows shown means
			// the next page starts at index 30.
			addDataAtBottom(params[0], appCommonClass.kThumbnailViewer_RowCount);
			try
			{
				mPageLatch.await();
			}
			catch (InterruptedException e)
			{
			}
			// The start index is returned as the scroll target for onPostExecute.
			return params[0];
		}

		@Override
		protected void onPostExecute(Integer result) {

			if(imageList.size() > 0)
			{
				tImageAdapter = new ThumbnailImageAdapter(mContext, R.layout.ct_thumbnailimagerow, imageList);
			}

			gridView_Thumbnail.setAdapter(tImageAdapter);
			// Scrolls to the last row shown before the load; for a start index of 30 that is
			// position 29.
			gridView_Thumbnail.setSelection(result - 1);

			if(progressDialog != null)
				progressDialog.dismiss();

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {

			if(progressDialog != null)
				progressDialog.dismiss();

			super.onCancelled();
		}
	}

	private void addDataAtTop(int StartIndex, int RowCount) {

		setImageDataList(StartIndex, RowCount, false, false, null);
	}

	private void addDataAtBottom(int StartIndex, int RowCount) {

		setImageDataList(StartIndex, RowCount, false, false, null);
	}

	/**
	 * Marks the tapped cell checked and redraws it through getView with its existing view. In
	 * return mode, it interrupts any running download and starts a new one for this position.
	 */
	private AdapterView.OnItemClickListener imageOnItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			mSelectIndex = position;

			if(tImageAdapter != null)
			{
				tImageAdapter.setChecked(position);
				tImageAdapter.getView(position, v, gridView_Thumbnail);
			}

			if(bImageSelectReturn)
			{
				Toast.makeText(mContext,"click", Toast.LENGTH_SHORT);

				if(imageFtpThread != null)
				{
					// An interrupt can end a Glide wait inside getImageBitmap early. Even without
					// that, the old thread's identity check keeps it from posting.
					imageFtpThread.interrupt();
				}

				imageFtpThread = new Thread(new ImageFtpThread());
				imageFtpThread.start();
			}
		}
	};

	/**
	 * Runs on a worker thread. It fetches the selected row with its save type set to "Medical",
	 * stores the bitmap only if this thread is still the current one, and then signals
	 * imageFtpHandler.
	 */
	public class ImageFtpThread implements Runnable
	{
		@Override
		public void run() {

			Message msg = new Message();
			msg.what = 1;

			Image selectImage = imageList.get(mSelectIndex);
			selectImage.setSaveType("Medical");

			Bitmap selectBitmap = getImageBitmap(selectImage);
			// A newer tap replaced imageFtpThread while this download ran, so this result is
			// dropped silently.
			if(Thread.currentThread() != imageFtpThread)
				return;
			mSelectImageBitmap = selectBitmap;


			imageFtpHandler.sendMessage(msg);

		}
	}

	/**
	 * Blocks on network I/O and Glide futures, so it must run off the main thread. One of two
	 * routes is taken: over HTTP with Glide when useFTPImageDownload is false and isVersionImage
	 * is not the value that forces FTP, or else over FTP into the cache and then decoding from the
	 * file. Null is returned on failure.
	 */
	private Bitmap getImageBitmap(Image image) {
		
		// Ftp Setting
		FtpClientMgr ftpClient = new FtpClientMgr();
		String strId = "<FTP_USER>", strPwd = "<FTP_PASSWORD>";

		String strServerIP = "";
		int sPort=0;

		// FTP 다운로드용 서버 설정
		if(appCommonClass.useFTPImageDownload || appCommonClass.isVersionImage == AppCommonClass.kVersionImageRamy )
		{
			if(appCommonClass.isVersionImage == AppCommonClass.kVersionImageDentian)
			{
				strServerIP = appCommonClass.imageServer_IP;
				sPort = Integer.valueOf(appCommonClass.imageServer_PORT);
			}
			else if(appCommonClass.isVersionImage == AppCommonClass.kVersionImageRamy)
			{
				strServerIP = appCommonClass.easydentImageServer_IP;
				sPort = Integer.valueOf(appCommonClass.easydentImageServer_PORT);
				// 어드센터 이미지 서버용 계정
				strId = "<ADCENTER_FTP_USER>";
				strPwd = "<ADCENTER_FTP_PASSWORD>";
			}
			else
			{
				strServerIP = appCommonClass.easydentImageServer_IP;
				sPort = Integer.valueOf(appCommonClass.imageServer_PORT);
			}

		}

		// 웹 서버에서 이미지 로드
		if(!appCommonClass.useFTPImageDownload && appCommonClass.isVersionImage != AppCommonClass.kVersionImageRamy)
		{
			// Base URL built from webServer_IP and webServer_PORT; each branch below appends the
			// image's directory path, name and extension, with a folder prefix that differs by
			// isVersionImage.
			String strIP = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT;
			String strDataPath;
			String strChartDirDataPath = "";


			strDataPath = strIP;
			// For this value, the "_8"-suffixed file under /ImageData is tried first. If that load
			// fails or is interrupted, the path falls back to the same name without the suffix.
			// Whichever path is kept is loaded again below.
			if(appCommonClass.isVersionImage == AppCommonClass.kVersionImageDentian)
			{
				strDataPath = strDataPath + "/ImageData";
				strChartDirDataPath = strDataPath + image.getFtpDirectoryPath(appCommonClass.isVersionImage) + image.getName(appCommonClass.isVersionImage) + "_8" + "." + image.getExt();
				Bitmap bitmap = null;
				try
				{
					bitmap = Glide.with(mContext).load(strChartDirDataPath).asBitmap().into(-1, -1).get();

				}
				catch (ExecutionException e)
				{
					// 썸네일 이미지가 없으면 원본 이미지 패스로 설정함.
					strDataPath = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT;
					strDataPath = strDataPath + "/ImageData";
					strDataPath = strDataPath + image.getFtpDirectoryPath(appCommonClass.isVersionImage);
					String strImageName = image.getName(appCommonClass.isVersionImage);

					strChartDirDataPath = strDataPath + strImageName + "." + image.getExt();
				}
				catch (InterruptedException e)
				{
					strDataPath = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT;
					strDataPath = strDataPath + "/ImageData";
					strDataPath = strDataPath + image.getFtpDirectoryPath(appCommonClass.isVersionImage);
					String strImageName = image.getName(appCommonClass.isVersionImage);

					strChartDirDataPath = strDataPath + strImageName + "." + image.getExt();
				}


			}
			else if(appCommonClass.isVersionImage == AppCommonClass.kVersionImageGenoray)
			{
				//level up : imageData2 제거
				strChartDirDataPath = strDataPath + image.getFtpDirectoryPath(appCommonClass.isVersionImage) + image.getName(appCommonClass.isVersionImage) + "." + image.getExt();
			}
			else if(appCommonClass.isVersionImage == AppCommonClass.kVersionImageCDX)
			{
				strChartDirDataPath = strDataPath + image.getFtpDirectoryPath(appCommonClass.isVersionImage) + image.getName(appCommonClass.isVersionImage) + "." + image.getExt();
			}
			else
				//타사폴더 : imageData2
				strChartDirDataPath = strDataPath + "/ImageData2" + image.getFtpDirectoryPath(appCommonClass.isVersionImage) + image.getName(appCommonClass.isVersionImage) + "." + image.getExt();

			Bitmap bitmap = null;
			try
			{
				// 원본 크기를 확인한 뒤 1/4 크기로 다시 로드
				bitmap = Glide.with(mContext).load(strChartDirDataPath).asBitmap().into(-1, -1).get();

				// Both branches request a quarter of each side; for example, a 2000x1600 original
				// is requested at 500x400. If that second load fails, the full-size bitmap from
				// the first load is returned. If the first load fails, the result is null.
				if(bitmap.getWidth() < 3000 && bitmap.getHeight() < 3000)
					bitmap = Glide.with(mContext).load(strChartDirDataPath).asBitmap().into(bitmap.getWidth() / 4, bitmap.getHeight() / 4).get();
				else
					bitmap = Glide.with(mContext).load(strChartDirDataPath).asBitmap().into(bitmap.getWidth() / 4, bitmap.getHeight() / 4).get();

			}
			catch (ExecutionException e)
			{
			}
			catch (InterruptedException e)
			{
				// An interrupt returns null; the handler then sees an empty slot and does nothing.
				return null;
			}
			return bitmap;
		}

		// FTP 서버에서 이미지 다운로드
		String strDirPath = image.getImageCachedPath(appCommonClass.isVersionImage);
		String strSaveFileName = image.getName(appCommonClass.isVersionImage) + "." + image.getExt();
		String strSaveCacheFileName = image.getName(appCommonClass.isVersionImage) + "_8" + "." + image.getExt();
		String strFullSaveCachePath = strDirPath + strSaveFileName;

		File cacheFile = new File(strFullSaveCachePath);

		if(ftpClient.connect(strServerIP, sPort))
		{
			if(ftpClient.login(strId, strPwd))
			{
				// Thumbnail Download Check
				int iThumbnailDownLoadDone = 0;

				// passive mode
				ftpClient.setConnectMode(1);

				String ftpPath = image.getFtpDirectoryPath(appCommonClass.isVersionImage);
				ftpClient.cd(ftpPath);

				// FTP Download
				FTPFile[] ftpFiles = ftpClient.list();
				if(ftpFiles == null)
				{
					ftpClient.logout();
					ftpClient.disconnect();
					return null;
				}

				int ftpFilesLength = ftpFiles.length;

				for(int i=0; i < ftpFilesLength; i++)
				{
					// File names are compared without regard to case.
					if(ftpFiles[i].getName().toUpperCase().equals(strSaveCacheFileName.toUpperCase()))
					{
						// 썸네일 이미지를 받아 캐시 파일명으로 저장 (2 : binary)
						if(ftpFiles[i].getSize() != cacheFile.length())
						{
							if(ftpClient.get(strDirPath, strSaveCacheFileName, FtpClientMgr.BINARY_FILE_TYPE))
							{
								File thumncail = new File(strDirPath + strSaveCacheFileName);
								thumncail.renameTo(cacheFile);
								thumncail.delete();

								iThumbnailDownLoadDone = 1;
								break;
							}
							else
							{
								ftpClient.logout();
								ftpClient.disconnect();
							}
						}
						else
						{
							Log.d("FtpDownLoader", "File is DownLoaded!!");
							iThumbnailDownLoadDone = 1;
						}
					}
				}

				// If Thumbnail is not exist, Download Original Image
				if(iThumbnailDownLoadDone == 0)
				{
					// Falls back to the full original only when the thumbnail was neither fetched
					// nor found already cached.
					for(int i=0; i < ftpFilesLength; i++)
					{
						if (ftpFiles[i].getName().toUpperCase().equals(strSaveFileName.toUpperCase()))
						{
							if (!ftpClient.get(strDirPath, strSaveFileName, FtpClientMgr.BINARY_FILE_TYPE)) {
								ftpClient.logout();
								ftpClient.disconnect();

								return null;
							}
							break;
						}
					}
				}

				// The session is closed before decoding, so memory use while decoding does not
				// overlap the open connection.
				ftpClient.logout();
				ftpClient.disconnect();

				//---------------------------------
				// Create Bitmap From File
				//---------------------------------
				Bitmap tempSelectBitmap = null;

				BitmapFactory.Options mOption = new BitmapFactory.Options();

				// Load Original Image
				try
				{
					// inSampleSize 2 halves each side; for example, 4000x3000 decodes to
					// 2000x1500. After an OutOfMemoryError, the retry with 4 gives 1000x750.
					// decodeFile returns null when the file is missing or unreadable.
					mOption.inSampleSize = 2;
					tempSelectBitmap = BitmapFactory.decodeFile(strFullSaveCachePath, mOption);
					Log.d("FtpDownLoader", "Return Bitmap OK !!");
				}
				catch (OutOfMemoryError e)
				{
					Log.d("FtpDownLoader", "Out of Memory !!");
					mOption.inSampleSize = 4;
					try
					{
						tempSelectBitmap = BitmapFactory.decodeFile(strFullSaveCachePath, mOption);
						Log.d("FtpDownLoader", "Return Bitmap OK !!");
					}
					catch (OutOfMemoryError e1)
					{
						return null;
					}
				}

				return tempSelectBitmap;
			}
			else
			{
				// A login failure disconnects and falls through to the null return.
				Log.d("FtpDownLoader", "FTP Login Failed!!");
				ftpClient.disconnect();
			}
		}
		else
		{
			Log.d("FtpDownLoader", "FTP Connect Failed!!");
		}

		return null;
	}


	/**
	 * Public entry for a fresh load. It empties the list, refreshes both filter labels from
	 * imageOption, and requests the first page from index 0 with the app-wide row count.
	 */
	public void setImageList(boolean isXrayImageRequest, boolean isInsertCameraImageRequest, String strParam) {

		clearImageDataList();
		txtView_DeviceTypeInfo.setText(getSelectedDeviceType(imageOption));
		txtView_SetDateInfo.setText(getSelectedSetDate(imageOption));

		setImageDataList(0, appCommonClass.kThumbnailViewer_RowCount, isXrayImageRequest, isInsertCameraImageRequest, strParam);
	}

	/**
	 * Only the four ImageOption.DATEOPTION_* values have a label. Any other value gives an empty string.
	 */
	private String getSelectedSetDate(ImageOption option) {

		String setdate = "";

		switch (option.getDataOption()) {
		case ImageOption.DATEOPTION_ALL:
			setdate = "기간 : 전체목록";
			break;
		case ImageOption.DATEOPTION_TODAY:
			setdate = "기간 : 오늘";
			break;
		case ImageOption.DATEOPTION_LAST30:
			setdate = "기간 : 지난 30일";
			break;
		case ImageOption.DATEOPTION_SETDATE:
			setdate = "기간 : " + option.getDateFrom() + " ~ " + option.getDateTo();
			break;
		default:
			break;
		}

		return setdate;
	}

	/**
	 * The device type is a comma-separated list of quoted codes; for example, "'PA','CT'" gives
	 * two labels, each followed by three spaces. Codes not listed for the current isVersionImage
	 * group are skipped. If nothing matched, including an empty filter, the full label set for
	 * that group is shown.
	 */
	private String getSelectedDeviceType(ImageOption option) {

		String selecteddevicetype = "";
		String[] devicetypes = option.getDeviceType().split(",");

		for (String type : devicetypes) {

            if(appCommonClass.isVersionImage == AppCommonClass.kVersionImageDentian|| appCommonClass.isVersionImage == AppCommonClass.kVersionImageEasydent)
            {
				if(type.equals("'PA'"))
				{
					selecteddevicetype += "파노라마   ";
				}
				else if(type.equals("'CE'"))
				{
					selecteddevicetype += "세팔로   ";
				}
				else if(type.equals("'IO'"))
				{
					selecteddevicetype += "페리아피컬   ";
				}
				else if(type.equals("'VI'"))
				{
					selecteddevicetype += "구강카메라   ";
				}
				else if(type.equals("'CT'"))
				{
				    selecteddevicetype += "CT   ";
				}
				else if(type.equals("'CA'"))
				{
					selecteddevicetype += "디카   ";
				}
				else if(type.equals("'IM'"))
				{
					selecteddevicetype += "IM   ";
				}
            }
            else
            {
                if (type.equals("'PX'")) { selecteddevicetype += "PX   "; }
                else if (type.equals("'DX'")) { selecteddevicetype += "DX   "; }
                else if (type.equals("'IO'")) { selecteddevicetype += "IO   "; }
                else if (type.equals("'OT'")) { selecteddevicetype += "OT   "; }
                else if (type.equals("'기타'")) { selecteddevicetype += "기타   "; }
                else if (type.equals("'CA'")) { selecteddevicetype += "디카   "; }
                else if (type.equals("'IM'")) { selecteddevicetype += "IM   "; }
            }

		}

        if(appCommonClass.isVersionImage == AppCommonClass.kVersionImageDentian|| appCommonClass.isVersionImage == AppCommonClass.kVersionImageEasydent)
		{
			if(selecteddevicetype.equals(""))
			{
				selecteddevicetype = "파노라마   세팔로   페리아피컬   구강카메라   CT   디카   IM";
			}
		}
		else
		{
			if(selecteddevicetype.equals(""))
			{
				selecteddevicetype = "PX   DX   IO   OT   기타";
			}
		}



		return selecteddevicetype;
	}

	/**
	 * The adapter is cleared and detached only when the grid has child views. The list is emptied
	 * and then replaced by a new instance.
	 */
	public void clearImageDataList() {

		if(gridView_Thumbnail.getChildCount() > 0 )
		{
			tImageAdapter.clear();
			tImageAdapter = null;
			gridView_Thumbnail.setAdapter(tImageAdapter);
		}

		if(imageList != null && imageList.size() > 0) {
			imageList.removeAll(imageList);
			imageList.clear();
			imageList = new ArrayList<>();
		}
	}

	/**
	 * Returns the first row whose date equals the input, or 0 when none does or the list is empty.
	 */
	public int getMatchedFirstIndex(String strInputDate)
	{
		for(int i=0; i<imageList.size(); i++)
		{
			if(imageList.get(i).getDate().equals(strInputDate))
				return i;
		}

		return 0;
	}

	/**
	 * Same search as above, comparing the name for the current isVersionImage; it also falls back
	 * to 0.
	 */
	public int getMatchedIndex(String strInputName)
	{
		for(int i=0; i<imageList.size(); i++)
		{
			if(imageList.get(i).getName(appCommonClass.isVersionImage).equals(strInputName))
				return i;
		}

		return 0;
	}

	/**
	 * Returns null before any page has been loaded, since the adapter is created only by a page
	 * load.
	 */
	public ArrayList<Image> getCheckedImages() {
		if(tImageAdapter == null)
			return null;
		
		return tImageAdapter.getCheckedImages();
	}
	
	public int getCheckedCount()
	{
		if(tImageAdapter == null)
			return 0;
		else
			return tImageAdapter.getCheckedCount();
	}

	/**
	 * When scrolling stops with the last item fully in the visible range, the list is not empty,
	 * and no page job is running, the next page job starts. For example, 30 items with the first
	 * visible at 18 and 12 children gives 18 + 12 = 30.
	 */
	private AbsListView.OnScrollListener imageOnScrollListener = new AbsListView.OnScrollListener()
					{
						public void onScrollStateChanged(AbsListView view, int scrollState)
						{
							switch (scrollState)
							{
								case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 스크롤 멈춤
									mBusy = false;
									int count = view.getCount();

									if (count == (view.getFirstVisiblePosition() + view.getChildCount()) && count != 0
											&& (doComplecatedJob == null || doComplecatedJob.getStatus() == AsyncTask.Status.FINISHED))
									{

										iTreatCurrentCount = count;// 현재 리스트뷰에 나오는 목록 갯수
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
										{
											doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, count);

										}
										else
										{
											doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().execute(count);
										}
									}
									break;
							}
						}

						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
						{
						}
					};

	/**
	 * In return mode, a long press does nothing. Otherwise it opens the pressed image in
	 * DetailViewer.
	 */
	private AdapterView.OnItemLongClickListener imageOnItemLongClickListener = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			if(bImageSelectReturn)
				return false;

			didSelectedThumbnail(position);

			return false;
		}
	};

	/**
	 * Publishes imageList through appCommonClass for DetailViewer, then starts it with the
	 * patient, chart, doctor and assistant data and the starting index. Activity.RESULT_FIRST_USER
	 * is used as the request code.
	 */
	@Override
	public void didSelectedThumbnail(int imageindex) {

		//ImageData 정리
		appCommonClass.setImageList(imageList);

		Intent intent = new Intent(mContext, DetailViewer.class);
		intent.putExtra("patientid", patientid);
		intent.putExtra("ChartId", strChartID);
		intent.putExtra("PatientName", strPatientName);
		intent.putExtra("doctorid", doctorid);
		intent.putExtra("selectedindex", imageindex);

        intent.putExtra("TreatDoctorId", mTreatDoctor.getCode());
        intent.putExtra("TreatDoctorName", mTreatDoctor.getCodeName());

        intent.putExtra("AssistId", mAssist.getCode());
        intent.putExtra("AssistName", mAssist.getCodeName());

		ImageViewer activity = (ImageViewer)mContext;
		activity.startActivityForResult(intent, Activity.RESULT_FIRST_USER);
	}
}
