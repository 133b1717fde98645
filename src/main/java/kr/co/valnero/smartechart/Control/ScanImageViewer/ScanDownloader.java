package kr.co.valnero.smartechart.Control.ScanImageViewer;

import android.content.Context;

/**
 * ScanAdapter의 다운로드 도우미. ScanAdapter only constructs it and loads its pages itself
 * (getImageBitmap, over FTP or the web server), so it holds nothing.
 */
public class ScanDownloader {

	public ScanDownloader(Context context) {
	}
}
