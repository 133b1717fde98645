/*
 * Supplies one image view per Image item to a list-style widget. It inflates ct_detailimage or
 * reuses a recycled view, then fills its ImageView in one of two ways. When useFTPImageDownload is
 * set, ImageDownloader loads the image. Otherwise a background task builds a web-server URL for
 * the image version and Glide loads that URL into the view. Each ImageView it hands out is also
 * recorded as a weak reference, and the count of these decides whether an OutOfMemoryError is
 * rethrown or retried.
 */
package kr.co.valnero.smartechart.Control.ImageViewer.Common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Control.ImageViewer.Info.Image;
import kr.co.valnero.smartechart.Control.ImageViewer.New.ImageDownloader;
import kr.co.valnero.smartechart.R;

public class ImageAdapter extends BaseAdapter {
	/**
	 * Weak references let the recorded views be collected; only the size of this list is ever
	 * used.
	 */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
	private Context mContext;
	AppCommonClass appCommonClass;
	private ArrayList<Image> mItems;
	private final ImageDownloader mImageDownloader;
	
	/**
	 * Only the three-argument constructor sets this, and the web path needs it, so that path
	 * requires that constructor.
	 */
	private RequestManager mGlideRequestManager;
	
	public ImageAdapter(Context context, ArrayList<Image> items) {
		this.mContext = context;
		appCommonClass = (AppCommonClass)mContext.getApplicationContext();
		this.mItems = items;
		this.mImageDownloader = new ImageDownloader(mContext);
	}
	
	public ImageAdapter(Context mContext, ArrayList<Image> items, RequestManager requestManager) {
		this.mContext = mContext;
		appCommonClass = (AppCommonClass)mContext.getApplicationContext();
		this.mItems = items;
		this.mImageDownloader = new ImageDownloader(mContext);
		this.mGlideRequestManager = requestManager;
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
		// The id comes from the item's hashCode, so two items that hash alike share an id.
		return mItems.get(position).hashCode();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;
		if (convertView == null) {
			// mContext must be an Activity, because its layout inflater is used here.
			view = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.ct_detailimage, parent, false);
			 
		} else {
			view = convertView;
		}

		final ImageView imageView = (ImageView) view.findViewById(R.id.ImageView_Detail);

		if(appCommonClass.useFTPImageDownload){
			try {
				mImageDownloader.download(mItems.get(position), imageView);
			} catch (OutOfMemoryError e) {
				// Rethrows while the recorded views number no more than the visible children.
				// Otherwise it clears the list, runs a collection and retries once with the same view.
				if (mRecycleList.size() <= parent.getChildCount()) {
					throw e;
				} else {
					mRecycleList.clear();
					System.gc();
					return getView(position, view, parent);
				}
			} 
		}else{
			WebServiceThread wst = new WebServiceThread();
			// The task reads its parameters in this order: the Image first, then the ImageView.
			wst.execute(mItems.get(position), imageView);
		}	
		// One entry is added on every call; the list is cleared only before a retry. It is read only for its size
		// in the check above.
		mRecycleList.add(new WeakReference<View>(imageView));
		return view;
		
	}
	
	/**
	 * Builds the image URL on a background thread, then has Glide load it into the view on the UI
	 * thread.
	 */
	private class WebServiceThread extends AsyncTask<Object, Void, String> {
		Image mAtImage;
		ImageView mAtImageView;
		protected String doInBackground(Object... parameters) {

			// With no parameters, mAtImage stays null and the URL building below throws.
			if (parameters != null && parameters.length > 0) {
				mAtImage = (Image) parameters[0];
				mAtImageView = (ImageView) parameters[1];
			}
			
			String targetUrl = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT;
			String paraImagePath = null;
			
			if(appCommonClass.isVersionImage == AppCommonClass.kVersionImageDentian){
				
				// Probe the "_8" variant; on failure use the plain file name
				paraImagePath = targetUrl = targetUrl + "/ImageData";
				targetUrl = paraImagePath
						+ mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage)
						+ mAtImage.getName(appCommonClass.isVersionImage) + "_8." + mAtImage.getExt();

				try {
					Bitmap bitmap = mGlideRequestManager.load(targetUrl).asBitmap().into(-1, -1).get();
				} catch (ExecutionException e) {
					targetUrl = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT;
					paraImagePath = targetUrl = targetUrl + "/ImageData";
					targetUrl = paraImagePath
							+ mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage)
							+ mAtImage.getName(appCommonClass.isVersionImage) + "." + mAtImage.getExt();
				} catch (InterruptedException e) {
					targetUrl = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT;
					paraImagePath = targetUrl = targetUrl + "/ImageData";
					targetUrl = paraImagePath
							+ mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage)
							+ mAtImage.getName(appCommonClass.isVersionImage) + "." + mAtImage.getExt();
				}catch (Exception e) {
					targetUrl = "http://" + appCommonClass.webServer_IP + ":" + appCommonClass.webServer_PORT;
					paraImagePath = targetUrl = targetUrl + "/ImageData";
					targetUrl = paraImagePath
							+ mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage)
							+ mAtImage.getName(appCommonClass.isVersionImage) + "." + mAtImage.getExt();
				}
			}else if(appCommonClass.isVersionImage == AppCommonClass.kVersionImageGenoray){
				// Genoray and CDX add no path segment, so their folder path follows the port
				// directly.
				targetUrl = targetUrl
						+ mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage)
						+ mAtImage.getName(appCommonClass.isVersionImage) + "." + mAtImage.getExt();
			}else if(appCommonClass.isVersionImage == AppCommonClass.kVersionImageCDX){
				targetUrl = targetUrl
						+ mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage)
						+ mAtImage.getName(appCommonClass.isVersionImage) + "." + mAtImage.getExt();
			}else{
				// Every version without its own branch reads from the ImageData2 path.
				targetUrl = targetUrl + "/ImageData2";
				targetUrl = targetUrl
						+ mAtImage.getFtpDirectoryPath(appCommonClass.isVersionImage)
						+ mAtImage.getName(appCommonClass.isVersionImage) + "." + mAtImage.getExt();
			}
			
			return targetUrl;
		}

		protected void onPostExecute(String result) {
			// Glide fetches the URL again here; the Dentian probe above only chose which name to
			// use.
			if (result != null) {
				mGlideRequestManager
				.load(result)
				.into(mAtImageView);
			}
		}
	}
}
