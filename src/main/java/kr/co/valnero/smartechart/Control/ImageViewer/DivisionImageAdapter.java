/*
 * Backs a list of image thumbnails, with each row showing the thumbnail, the date and an option
 * label. getView reuses rows through a ViewHolder kept in the row's tag and starts an async load
 * on every bind: either a download through FtpDownLoader, or a web URL built for the configured
 * image server and loaded with Glide. The ImageView is tagged with the Image it was bound for, and
 * each task only applies its result while that tag is still the same object, so a recycled row
 * never shows a late thumbnail from an earlier position. Long-pressing a row starts a drag that
 * carries its Image as local state.
 */
package kr.co.valnero.smartechart.Control.ImageViewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Control.ImageViewer.Common.FtpDownLoader;
import kr.co.valnero.smartechart.Control.ImageViewer.Info.Image;
import kr.co.valnero.smartechart.R;

public class DivisionImageAdapter extends ArrayAdapter<Image> {

	Context mContext;
	AppCommonClass appCommonClass;
	
	ArrayList<Image> mItems;
	int mLayoutResourceId;

	ViewHolder viewHolder;

	/**
	 * FtpThread checks this code before applying a result as a thumbnail.
	 */
	private final int REQUEST_CODE_DATA_THUMBNAILS = 101;
	private final FtpDownLoader mFtpDownLoader;
	
	public DivisionImageAdapter(Context context,
			int layoutResourceId, ArrayList<Image> data) {
		super(context, layoutResourceId, data);

		mFtpDownLoader = new FtpDownLoader(context);
		this.mContext = context;
		this.mItems = data;
		this.mLayoutResourceId = layoutResourceId;
		
		appCommonClass = (AppCommonClass) mContext.getApplicationContext();
	}
	
	static class ViewHolder {
		private ImageView imgView_Thumbnail;
		private TextView txtView_Date;
		private TextView txtView_Option;
		private Image image;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Image image = mItems.get(position);
		
		View view = convertView;

		if (view == null) {
			LayoutInflater inflator = ((LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE));
			viewHolder = new ViewHolder();
			
			view = inflator.inflate(mLayoutResourceId, null);
			viewHolder.imgView_Thumbnail = (ImageView) view.findViewById(R.id.ImageView_DivisionImageThumbnail);
			viewHolder.txtView_Date = (TextView) view.findViewById(R.id.TextView_Date);
			viewHolder.txtView_Option = (TextView) view.findViewById(R.id.TextView_Option);

			view.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.action_item_btn));
			view.setOnLongClickListener(thumbnailOnLongClickListener);

			view.setTag(viewHolder);
		} else {
			
			viewHolder = (ViewHolder) view.getTag();
		}
		
		String optionTxt = image.getSimpleOption();
		
		// For VI and IO device images with a tooth number other than "0", the label is that number
		// in brackets; for example, tooth "16" gives "[16]". Otherwise the simple option is shown.
		if(image.getDeviceType().equals("VI") || image.getDeviceType().equals("IO")){
			if(image.getToothNo().equals("0")){
				optionTxt = image.getSimpleOption();
			}else{
				optionTxt = "[" + image.getToothNo() + "]";
			}
		}
		
		// Cancels any Glide load still aimed at this recycled view and blanks it, so the previous
		// row's picture doesn't linger until the new load finishes.
		Glide.clear(viewHolder.imgView_Thumbnail);
		viewHolder.imgView_Thumbnail.setImageBitmap(null);
		// The image is stored under this id as the tag key, and both tasks compare it by identity
		// (==) in onPostExecute to drop stale results.
		viewHolder.imgView_Thumbnail.setTag(R.id.ImageView_DivisionImageThumbnail, image);
		viewHolder.image = image;

		if(appCommonClass.useFTPImageDownload){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The params must come in the order request code, image, view, matching the casts
				// in FtpThread.
				new FtpThread().execute(REQUEST_CODE_DATA_THUMBNAILS,image,viewHolder.imgView_Thumbnail);
			} else {
				new FtpThread().execute(REQUEST_CODE_DATA_THUMBNAILS,image,viewHolder.imgView_Thumbnail);
			}
		}else{
			new WebServiceThread().execute(image,viewHolder.imgView_Thumbnail);
		}
		
		viewHolder.txtView_Date.setText(image.getDate());
		viewHolder.txtView_Option.setText(optionTxt);

		
		return view;
	}
	
	private View.OnLongClickListener thumbnailOnLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			
			ViewHolder holder = (ViewHolder) v.getTag();
			
			// The holder's Image is passed as the drag's local state so a drop target can read it;
			// no ClipData is sent.
			v.startDrag(null, new View.DragShadowBuilder(v), holder.image, 0);
			
			return true;
		}
	};


	private class FtpThread extends AsyncTask<Object, Void, Uri> {

		Image mAtImage;
		ImageView mAtImageView;
		int mAtRequestCode;
		
		/**
		 * Runs the download on a worker thread and returns the Uri from the downloader. A null Uri
		 * leaves the view blank.
		 */
		@Override
		protected Uri doInBackground(Object... params) {
			
			if(params != null && params.length > 0){
				mAtRequestCode = (Integer) params[0];
				mAtImage = (Image) params[1];
				mAtImageView = (ImageView) params[2];
			}
			
			return mFtpDownLoader.getImageUri(mAtImage);
			
		}

		@Override
		protected void onPostExecute(Uri tempFilePath) {
			
			if(tempFilePath != null){
				// The result is applied only if the row is still bound to the same Image it was
				// started for.
				if(mAtRequestCode == REQUEST_CODE_DATA_THUMBNAILS && mAtImageView.getTag(R.id.ImageView_DivisionImageThumbnail) == mAtImage){
					mAtImageView.setImageURI(tempFilePath);
				}
			}
		}
	}
	private class WebServiceThread extends AsyncTask<Object, Void, String> {

		Image mAtImage;
		ImageView mAtImageView;
		
		/**
		 * Builds the image URL from the web server IP and port, with the path chosen by the
		 * isVersionImage setting.
		 */
		@Override
		protected String doInBackground(Object... params) {
			String url = null;
			
			if(params != null && params.length > 0){
				mAtImage = (Image) params[0];
				mAtImageView = (ImageView) params[1];
			}
			
			url = "http://" +
					appCommonClass.webServer_IP +
					":" +
					appCommonClass.webServer_PORT;

			if(appCommonClass.isVersionImage == AppCommonClass.kVersionImageDentian){
				url = url + "/ImageData";
				url = url + mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage)
						+ mAtImage.getName(appCommonClass.isVersionImage) + "_8." + mAtImage.getExt();
				try {
					Bitmap bitmap = Glide.with(mContext)
					.load(url)
					.asBitmap()
					.into(-1, -1).get();
					
				} catch (ExecutionException e) {
					// "_8" image could not be loaded: fall back to the original file
					url = "http://" +
							appCommonClass.webServer_IP +
							":" +
							appCommonClass.webServer_PORT;
							url = url + "/ImageData";
							url = url + mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage)
									+ mAtImage.getName(appCommonClass.isVersionImage) + "." + mAtImage.getExt();
				} catch (InterruptedException e) {
					
					url = "http://" +
							appCommonClass.webServer_IP +
							":" +
							appCommonClass.webServer_PORT;
							url = url + "/ImageData";
							url = url + mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage)
							+ mAtImage.getName(appCommonClass.isVersionImage) + "." + mAtImage.getExt();
				}
			}else{
				// Genoray and CDX append the directory path straight after the port. Any other
				// version uses the /ImageData2 prefix.
				if(appCommonClass.isVersionImage == AppCommonClass.kVersionImageGenoray){
					url = url + ""
							+ mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage)
							+ mAtImage.getName(appCommonClass.isVersionImage) + "." + mAtImage.getExt();
				}else if(appCommonClass.isVersionImage == AppCommonClass.kVersionImageCDX){
					url = url + ""
							+ mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage)
							+ mAtImage.getName(appCommonClass.isVersionImage) + "." + mAtImage.getExt();
				}
				else{
					url = url + "/ImageData2";
					url = url + mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage)
							+ mAtImage.getName(appCommonClass.isVersionImage) + "." + mAtImage.getExt();
				}
			}
			
			return url;
			
		}
		
		@Override
		protected void onPostExecute(String url) {
			// Glide loads the URL into the view only if the view is still bound to the same Image.
			if(url != null && mAtImageView.getTag(R.id.ImageView_DivisionImageThumbnail) == mAtImage){
				Glide.with(mContext).load(url).asBitmap().into(mAtImageView);
			}
		}
	}
	
	private class ImageDownTask extends AsyncTask<Void,Void,Boolean>{

		private String mAtUrl;
		private ImageView mAtImageView;
		/**
		 * Shows the placeholder when the task is constructed, on the thread that creates it,
		 * before any load begins.
		 */
		public ImageDownTask(String url, ImageView imageView) {
			mAtUrl = url;
			mAtImageView = imageView;

			mAtImageView.setImageResource(R.drawable.placeholder);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			Glide.with(mContext).load(mAtUrl).asBitmap().into(mAtImageView);
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			if(isCancelled()){ // Task가 cancel된 상태면 리턴
	            return;

			}
		}
	}
}
