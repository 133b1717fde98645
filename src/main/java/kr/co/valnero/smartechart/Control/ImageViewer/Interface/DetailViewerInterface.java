/*
 * Callback a detail view implements to receive a Bitmap to show and its Image record.
 */
package kr.co.valnero.smartechart.Control.ImageViewer.Interface;

import android.graphics.Bitmap;

import kr.co.valnero.smartechart.Control.ImageViewer.Info.Image;

public interface DetailViewerInterface {
	public void startPicControl(Bitmap bitmap);
	public void setImageInformation(Image image);
}
