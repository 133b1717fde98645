/*
 * Shows image thumbnails as checkable rows, one per Image, and loads each thumbnail in the
 * background. getView fills a recycled row through a ViewHolder, tags its ImageView with the row's
 * Image, and starts either an FTP task that returns a Uri or a web task that builds an HTTP URL
 * for Glide. Each task draws its result only if the view's tag still holds the same Image. Check
 * state is kept in a boolean array indexed by position and a list of positions in the order they
 * were checked, and setChecked keeps the two in step.
 */
package kr.co.valnero.smartechart.Control.ImageViewer.Common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import kr.co.valnero.smartechart.Common.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Control.ImageViewer.Info.Image;
import kr.co.valnero.smartechart.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Each row shows a thumbnail, a date, an option label and a checkbox. Server address, image
 * version and the choice between FTP and web loading are read from the application object on every
 * load.
 */
public class ThumbnailImageAdapter extends ArrayAdapter<Image> {

	/**
	 * Passed to each FtpThread and compared again in its onPostExecute, so only results started
	 * with this code are drawn.
	 */
	private final int REQUEST_CODE_DATA_THUMBNAILS = 101;

	Context mContext;
	int mLayoutResourceId;
	ArrayList<Image> mItems;
	/**
	 * A single downloader serves every FtpThread this adapter starts.
	 */
	private final FtpDownLoader mFtpDownLoader;
	AppCommonClass appCommonClass;
	/**
	 * Overwritten on every getView call and used only within that call; each row keeps its own
	 * holder as its tag.
	 */
	ViewHolder viewHolder;

	public ThumbnailImageAdapter(Context context, int layoutResourceId, ArrayList<Image> items)
	{
		super(context, layoutResourceId, items);

		// The null replacement only affects mItems and the array size below; the superclass has
		// already been given the original argument.
		if (items == null) items = new ArrayList<Image>();

		mFtpDownLoader = new FtpDownLoader(context);

		mContext = context;
		appCommonClass = (AppCommonClass) mContext.getApplicationContext();
		mItems = items;
		mLayoutResourceId = layoutResourceId;

		// Sized once from the item count at construction. Positions at or beyond this length are
		// ignored by setChecked.
		isCheckedConfirm = new boolean[mItems.size()];

		mCheckedPositionList = new ArrayList<Integer>();
	}

	private boolean[] isCheckedConfirm;

	/**
	 * Holds checked positions in the order they were checked, without duplicates, because a
	 * position is added only when its flag turns on.
	 */
	private ArrayList<Integer> mCheckedPositionList;

	/**
	 * Toggles one position, so calling twice restores the original state. For example, checking 3
	 * and then 1 gives [3, 1], and unchecking 3 then leaves [1].
	 */
	public void setChecked(int position)
	{
		if (isCheckedConfirm.length > position)
		{
			isCheckedConfirm[position] = !isCheckedConfirm[position];

			if (isCheckedConfirm[position])
			{
				mCheckedPositionList.add(position);
			}
			else
			{
				// Rebuilds the list without the unchecked position. The old list is cleared before
				// being replaced, so a list obtained earlier from getCheckedIndex ends up empty.
				ArrayList<Integer> tempList = new ArrayList<Integer>();

				for (Integer checkIndex : mCheckedPositionList)
				{
					if (checkIndex != position)
						tempList.add(checkIndex);
				}

				mCheckedPositionList.clear();
				mCheckedPositionList = tempList;
			}
		}
	}

	/**
	 * Returns the live list, not a copy. Callers see later checks, but not removals, which swap in
	 * a new list.
	 */
	public ArrayList<Integer> getCheckedIndex()
	{
		return mCheckedPositionList;
	}

	/**
	 * Images come back in check order, not list order.
	 */
	public ArrayList<Image> getCheckedImages()
	{
		ArrayList<Image> temp = new ArrayList<Image>();

		for (Integer checkedIndex : mCheckedPositionList)
		{
			temp.add(mItems.get(checkedIndex));
		}

		return temp;
	}

	/**
	 * Counts from the boolean array, so it matches the size of the position list as long as only
	 * setChecked changes them.
	 */
	public int getCheckedCount()
	{
		int cnt = 0;

		for (int i = 0; i < isCheckedConfirm.length; i++)
		{
			if (isCheckedConfirm[i]) cnt++;
		}

		return cnt;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		final Image mAtImage = mItems.get(position);

		if (row == null)
		{
			viewHolder = new ViewHolder();

			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(mLayoutResourceId, null);

			viewHolder.imgView_Thumbnail = (ImageView) row.findViewById(R.id.ImageView_Thumbnail);

			viewHolder.txtView_Date = (TextView) row.findViewById(R.id.TextView_Date);

			viewHolder.txtView_Option = (TextView) row.findViewById(R.id.TextView_Option);

			viewHolder.chkBox_Image = (CheckBox) row.findViewById(R.id.CheckBox_Image);
			// The checkbox cannot take focus or clicks, so the tap goes to the row, and the
			// checkmark only reflects isCheckedConfirm set through setChecked.
			viewHolder.chkBox_Image.setFocusable(false);
			viewHolder.chkBox_Image.setClickable(false);

			row.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.action_item_btn));

			row.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) row.getTag();
		}

		String strOption = mAtImage.getSimpleOption();

		// For device types VI and IO with a real tooth number, the label shows that number in
		// brackets. For example, tooth "12" gives "[12]", while "0" or "" keeps the simple option.
		if(mAtImage.getDeviceType().equals("VI") || mAtImage.getDeviceType().equals("IO") ){
			if(!mAtImage.getToothNo().equals("0") && !mAtImage.getToothNo().equals("")) {
				strOption = "[" + mAtImage.getToothNo() + "]";
			}else strOption = mAtImage.getSimpleOption();
		}

		// Cancels any Glide load still aimed at this recycled view and blanks the old picture, so
		// the previous row's thumbnail does not show while the new one loads.
		Glide.clear(viewHolder.imgView_Thumbnail);
		viewHolder.imgView_Thumbnail.setImageBitmap(null);
		// The background tasks compare this tag by identity when they finish, so a late result for
		// a row that has since been recycled is dropped.
		viewHolder.imgView_Thumbnail.setTag(R.id.ImageView_Thumbnail, mAtImage);

		// A new task starts on every getView call, including when a row is rebound during
		// scrolling.
		if (appCommonClass.useFTPImageDownload) {
			new FtpThread().execute(REQUEST_CODE_DATA_THUMBNAILS, mAtImage, viewHolder.imgView_Thumbnail);
		} else {
			new WebServiceThread().execute(mAtImage, viewHolder.imgView_Thumbnail);
		}

		viewHolder.txtView_Date.setText(mAtImage.getDate());

		viewHolder.txtView_Option.setText(strOption);
		viewHolder.chkBox_Image.setChecked(isCheckedConfirm[position]);

		return row;
	}

	/**
	 * Parameters must be passed in the order request code, Image, ImageView, as cast in
	 * doInBackground.
	 */
	private class FtpThread extends AsyncTask<Object, Void, Uri>
	{
		int mAtRequestCode;
		Image mAtImage;
		ImageView mAtImageView;

		@Override
		protected Uri doInBackground(Object... params)
		{
			if (params != null && params.length > 0)
			{
				mAtRequestCode = (Integer) params[0];
				mAtImage = (Image) params[1];
				mAtImageView = (ImageView) params[2];
			}

			// The download runs off the main thread, and only the resulting Uri is handed back to
			// onPostExecute.
			return mFtpDownLoader.getImageUri(mAtImage);
		}

		@Override
		protected void onPostExecute(Uri result)
		{
			if (result != null && mAtRequestCode == REQUEST_CODE_DATA_THUMBNAILS
					&& mAtImageView.getTag(R.id.ImageView_Thumbnail) == mAtImage)
			{
				mAtImageView.setImageURI(result);
			}
		}
	}

	/**
	 * Builds the image URL on a background thread and leaves the actual loading and display to
	 * Glide in onPostExecute. Parameters are the Image, then its ImageView.
	 */
	private class WebServiceThread extends AsyncTask<Object, Void, String>
	{
		Image mAtImage;
		ImageView mAtImageView;

		@Override
		protected String doInBackground(Object... params)
		{
			if (params != null && params.length > 0)
			{
				mAtImage = (Image) params[0];
				mAtImageView = (ImageView) params[1];
			}

			String strImageFilePath = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT;

			if(appCommonClass.isVersionImage == AppCommonClass.kVersionImageDentian){
				strImageFilePath += "/ImageData"
						+ mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage) + mAtImage.getName(appCommonClass.isVersionImage)
						+ "_8." + mAtImage.getExt();

				strImageFilePath = strImageFilePath.replace("Thumbnail", "Medical");

				// 큰이미지 존재하는지 체크
				try {
					// The blocking get() fetches the whole image only to learn whether it exists;
					// the bitmap is discarded and only the choice of URL depends on it. This must
					// stay off the main thread.
					Bitmap bmpTemp = Glide
							.with(mContext)
							.load(strImageFilePath)
							.asBitmap()
							.into(-1, -1)
							.get();
				} catch (ExecutionException e) {
					// If the load fails, the URL falls back to the name without "_8", for example
					// .../ImageData/Medical/A/x.jpg.
					strImageFilePath = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT;
					strImageFilePath += "/ImageData"
							+ mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage) + mAtImage.getName(appCommonClass.isVersionImage)
							+ "." + mAtImage.getExt();

					strImageFilePath = strImageFilePath.replace("Thumbnail", "Medical");
				} catch (InterruptedException e) {
					strImageFilePath = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT;
					strImageFilePath += "/ImageData"
							+ mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage) + mAtImage.getName(appCommonClass.isVersionImage)
							+ "." + mAtImage.getExt();

					strImageFilePath = strImageFilePath.replace("Thumbnail", "Medical");
				}
			}else if(appCommonClass.isVersionImage == AppCommonClass.kVersionImageGenoray) {
				// These two image versions append the path directly after the port, with no
				// ImageData prefix and no Thumbnail replacement.
				strImageFilePath += mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage) + mAtImage.getName(appCommonClass.isVersionImage)
						+ "." + mAtImage.getExt();
			}else if(appCommonClass.isVersionImage == AppCommonClass.kVersionImageCDX){
				strImageFilePath += mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage) + mAtImage.getName(appCommonClass.isVersionImage)
						+ "." + mAtImage.getExt();
			}else{
				// Any other version uses the ImageData2 prefix.
				strImageFilePath += "/ImageData2"
						+ mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage) + mAtImage.getName(appCommonClass.isVersionImage)
						+ "." + mAtImage.getExt();
			}
			return strImageFilePath;
		}

		@Override
		protected void onPostExecute(String str)
		{
			if (str != null && mAtImageView.getTag(R.id.ImageView_Thumbnail) == mAtImage) {
				// Activity.isDestroyed exists only from API 17, so older devices fall back to
				// isFinishing. The context must be an Activity, or the cast fails.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (!((Activity) mContext).isDestroyed()) {
						Glide.with(mContext)
								.load(str)
								.into(mAtImageView);
					}
				} else {
					if (!((Activity) mContext).isFinishing()) {
						Glide.with(mContext)
								.load(str)
								.into(mAtImageView);
					}
				}
			}
		}
	}

	/**
	 * Builds the same URL as WebServiceThread, but downloads and decodes the bitmap itself through
	 * HttpClient instead of Glide.
	 */
	private class WebServiceThread2 extends AsyncTask<Object, Void, Bitmap> {
		Image mAtImage;
		ImageView mAtImageView;

		@Override
		protected Bitmap doInBackground(Object... params) {
			if (params != null && params.length > 0) {
				mAtImage = (Image) params[0];
				mAtImageView = (ImageView) params[1];
			}

			String strImageFilePath = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT;

			if(appCommonClass.isVersionImage == AppCommonClass.kVersionImageDentian){
				strImageFilePath += "/ImageData"
						+ mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage) + mAtImage.getName(appCommonClass.isVersionImage)
						+ "_8." + mAtImage.getExt();

				strImageFilePath = strImageFilePath.replace("Thumbnail", "Medical");

				// 큰이미지 존재하는지 체크
				try {
					Bitmap bmpTemp = Glide
							.with(mContext)
							.load(strImageFilePath)
							.asBitmap()
							.into(-1, -1)
							.get();
				} catch (ExecutionException e) {
					strImageFilePath = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT;
					strImageFilePath += "/ImageData"
							+ mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage) + mAtImage.getName(appCommonClass.isVersionImage)
							+ "." + mAtImage.getExt();

					strImageFilePath = strImageFilePath.replace("Thumbnail", "Medical");
				} catch (InterruptedException e) {
					strImageFilePath = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT;
					strImageFilePath += "/ImageData"
							+ mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage) + mAtImage.getName(appCommonClass.isVersionImage)
							+ "." + mAtImage.getExt();

					strImageFilePath = strImageFilePath.replace("Thumbnail", "Medical");
				}
			} else if(appCommonClass.isVersionImage == AppCommonClass.kVersionImageGenoray) {
				strImageFilePath += mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage) + mAtImage.getName(appCommonClass.isVersionImage)
						+ "." + mAtImage.getExt();
			} else if(appCommonClass.isVersionImage == AppCommonClass.kVersionImageCDX) {
				strImageFilePath += mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage) + mAtImage.getName(appCommonClass.isVersionImage)
						+ "." + mAtImage.getExt();
			}else{
				strImageFilePath += "/ImageData2"
						+ mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage) + mAtImage.getName(appCommonClass.isVersionImage)
						+ "." + mAtImage.getExt();
			}

			HttpClient client = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(strImageFilePath);

			try {
				HttpResponse response = client.execute(getRequest);
				int statusCode = response.getStatusLine().getStatusCode();
				// A non-200 status yields null, so onPostExecute leaves the view unchanged.
				if (statusCode != HttpStatus.SC_OK) {
					Log.w("ThunbnailImageAdapter", "Error " + statusCode + " while retrieving bitmap from " + strImageFilePath);
					return null;
				}

				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream inputStream = null;
					try {
						inputStream = entity.getContent();
						return BitmapFactory.decodeStream(inputStream);
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
						entity.consumeContent();
					}
				}
			} catch (IOException e) {
				getRequest.abort();
				Log.w("LOG_TAG", "I/O error while retrieving bitmap from " + strImageFilePath, e);
			} catch (IllegalStateException e) {
				getRequest.abort();
				Log.w("LOG_TAG", "Incorrect URL: " + strImageFilePath);
			} catch (Exception e) {
				getRequest.abort();
				Log.w("LOG_TAG", "Error while retrieving bitmap from " + strImageFilePath, e);
			} finally {
				if (client instanceof AndroidHttpClient) {
					((AndroidHttpClient) client).close();
				}
				// The connection manager is shut down after every request, so each call uses a
				// fresh client.
				client.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (!((Activity) mContext).isDestroyed()) {
						mAtImageView.setImageBitmap(bitmap);
					}
				} else {
					if (!((Activity) mContext).isFinishing()) {
						mAtImageView.setImageBitmap(bitmap);
					}
				}
			}
		}
	}

	/**
	 * Stored as the row's tag so that recycled rows skip findViewById.
	 */
	private class ViewHolder
	{
		private ImageView imgView_Thumbnail;
		private TextView txtView_Date;
		private TextView txtView_Option;
		private CheckBox chkBox_Image;
	}
}
