package kr.co.valnero.smartechart.Control.ImageViewer.New;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.valnero.smartechart.Control.ImageViewer.Common.FtpDownLoader;
import kr.co.valnero.smartechart.Control.ImageViewer.Info.Image;
import kr.co.valnero.smartechart.R;

/**
 * 상세 보기(GHGallery) 이미지를 FTP로 받아 ImageView에 넣는다.
 * FtpDownLoader does the transfer (it keeps the file in the image's cache folder and fetches it
 * again only when the server's size differs); the decoded bitmaps are kept here in memory, keyed
 * by the Image, so paging back shows them at once. Tasks run one after another (execute), because
 * they share one FtpDownLoader and its FTP session.
 */
public class ImageDownloader {
	private final FtpDownLoader mFtpDownLoader;

	public ImageDownloader(Context context) {
		mFtpDownLoader = new FtpDownLoader(context);
	}

	/**
	 * Shows the cached bitmap, or a black placeholder while the download runs. A view that is
	 * given another image meanwhile cancels its earlier download.
	 */
	public void download(Image image, ImageView imageView) {
		Bitmap bitmap = getBitmapFromCache(image);

		if (bitmap == null) {
			if (cancelPotentialDownload(image, imageView)) {
				BitmapDownloaderTask task = new BitmapDownloaderTask(image, imageView);
				imageView.setImageDrawable(new DownloadedDrawable(task));
				task.execute();
			}
		} else {
			cancelPotentialDownload(image, imageView);
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Returns false when the view is already loading this image.
	 */
	private static boolean cancelPotentialDownload(Image image, ImageView imageView) {
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			if (bitmapDownloaderTask.image != image) {
				bitmapDownloaderTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				return ((DownloadedDrawable) drawable).getBitmapDownloaderTask();
			}
		}
		return null;
	}

	/**
	 * 다운로드 중 표시 : black placeholder that remembers its task.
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

	class BitmapDownloaderTask extends AsyncTask<Void, Void, Bitmap> {
		private final Image image;
		private final WeakReference<ImageView> imageViewReference;

		public BitmapDownloaderTask(Image image, ImageView imageView) {
			this.image = image;
			this.imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return mFtpDownLoader.getImageBitmap(image);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				return;
			}
			addBitmapToCache(image, bitmap);

			ImageView imageView = imageViewReference.get();
			// Only the view's latest task may set its image.
			if (imageView == null || getBitmapDownloaderTask(imageView) != this) {
				return;
			}
			if (bitmap == null) {
				// 서버에 그림이 없거나 받지 못한 경우
				imageView.setImageResource(R.drawable.img_bg_noimagedata);
			} else {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	// 최근 이미지 몇 장은 그대로, 나머지는 SoftReference로 보관
	private static final int HARD_CACHE_CAPACITY = 5;
	private final ConcurrentHashMap<Image, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<Image, SoftReference<Bitmap>>(HARD_CACHE_CAPACITY);
	private final HashMap<Image, Bitmap> sHardBitmapCache = new LinkedHashMap<Image, Bitmap>(HARD_CACHE_CAPACITY, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<Image, Bitmap> eldest) {
			if (size() > HARD_CACHE_CAPACITY) {
				sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
				return true;
			}
			return false;
		}
	};

	private void addBitmapToCache(Image image, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (sHardBitmapCache) {
				sHardBitmapCache.put(image, bitmap);
			}
		}
	}

	private Bitmap getBitmapFromCache(Image image) {
		synchronized (sHardBitmapCache) {
			Bitmap bitmap = sHardBitmapCache.get(image);
			if (bitmap != null) {
				return bitmap;
			}
		}

		SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(image);
		if (bitmapReference != null) {
			Bitmap bitmap = bitmapReference.get();
			if (bitmap != null) {
				return bitmap;
			}
			sSoftBitmapCache.remove(image);
		}
		return null;
	}
}
