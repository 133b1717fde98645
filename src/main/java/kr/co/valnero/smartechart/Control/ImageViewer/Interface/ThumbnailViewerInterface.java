/*
 * Callback that reports the index of the selected thumbnail.
 */
package kr.co.valnero.smartechart.Control.ImageViewer.Interface;

public interface ThumbnailViewerInterface{
	public void didSelectedThumbnail(int selectedIndex);
}
