package kr.co.valnero.smartechart.Control.ScanImageViewer;

import android.app.Activity;

import kr.co.valnero.smartechart.Control.ImageViewer.New.GHGallery;

/**
 * 스캔 이미지 갤러리 : the detail gallery (GHGallery) for ScanAdapter pages; each new page is
 * reported through ScanImageViewerInterface.setScanImageInformation.
 */
public class ScanGallery extends GHGallery {

	public ScanGallery(Activity activity, int imageViewResId) {
		super(activity, imageViewResId);
	}

	@Override
	protected void onPageSelected(Object item) {
		if (mActivity instanceof ScanImageViewerInterface) {
			((ScanImageViewerInterface) mActivity).setScanImageInformation((ScanImage) item);
		}
	}
}
