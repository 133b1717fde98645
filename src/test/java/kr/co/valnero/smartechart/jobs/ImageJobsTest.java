package kr.co.valnero.smartechart.jobs;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import kr.co.valnero.smartechart.AppTest;
import kr.co.valnero.smartechart.Control.ImageViewer.DetailViewer;
import kr.co.valnero.smartechart.Control.ImageViewer.ImageViewer;
import kr.co.valnero.smartechart.Control.PicControl.PicControl;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.TxMainView;

/** Images: viewer, x-rays by date, detail view, split-screen counselling, scans (J35-J39). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageJobsTest extends AppTest {

	/** J35: 영상 lists the patient's x-rays as thumbnails fetched by FTP; the options panel filters by device and date. */
	@Test
	public void j35_browseAndFilterImages() {
		ImageViewer viewer = openViewer();
		GridView grid = thumbnails(viewer, 2);
		ImageView thumb = grid.getAdapter().getView(0, null, grid).findViewById(R.id.ImageView_Thumbnail);
		waitFor("thumbnail picture (FTP)", () -> thumb.getDrawable() != null && thumb.getDrawable().getIntrinsicWidth() > 0);

		setOptions(viewer, R.id.CheckBox_IO, R.id.RadioButton_All);
		thumbnails(viewer, 1);
		assertEquals("페리아피컬   ", text(viewer, R.id.TextView_DeviceTypeInfo));
		setOptions(viewer, R.id.CheckBox_IO, R.id.RadioButton_Today);
		thumbnails(viewer, 0);
		assertEquals("기간 : 오늘", text(viewer, R.id.TextView_SetDateInfo));
	}

	/** J35 without FTP: the thumbnails come by GET from the web server. */
	@Test
	public void j35_thumbnailsByHttp() {
		ImageViewer viewer = openViewer();
		((kr.co.valnero.smartechart.Common.AppCommonClass) viewer.getApplication()).useFTPImageDownload = false;
		try {
			GridView grid = thumbnails(viewer, 2);
			// Glide loads into a laid-out view: the grid's own row
			waitFor("thumbnail picture (GET)", () -> {
				ImageView thumb = grid.getChildCount() < 2 ? null : grid.getChildAt(1).findViewById(R.id.ImageView_Thumbnail);
				return thumb != null && thumb.getDrawable() != null && thumb.getDrawable().getIntrinsicWidth() > 0;
			});
		} finally {
			((kr.co.valnero.smartechart.Common.AppCommonClass) viewer.getApplication()).useFTPImageDownload = true;
		}
	}

	/** J36 + J37: a chart row's x-ray button opens that date's image; swipe; 캡처 opens the picture editor on it. */
	@Test
	public void j36_j37_xrayOfRowToDetailAndCapture() {
		TxMainView tx = loginAsDoctor1();
		tx.onWindowFocusChanged(true); // as Android does once the screen is laid out (chart widths)
		openPatient(tx, "1001");
		click(tx, R.id.Button_ChartFilter);
		click(tx, R.id.CheckBox_ViewXray);
		click(tx, R.id.Button_ChartFilter);
		ListView rows = tx.findViewById(R.id.ListView_TreatList);
		View[] xray = {null};
		waitFor("a row with an x-ray button", () -> {
			for (int i = 0; i < rows.getChildCount(); i++) {
				View b = rows.getChildAt(i).findViewById(R.id.Button_Xray);
				if (b != null && b.getVisibility() == View.VISIBLE) xray[0] = b;
			}
			return xray[0] != null;
		});
		xray[0].performClick();
		ImageViewer viewer = openNext(tx, ImageViewer.class);
		DetailViewer detail = openNext(viewer, DetailViewer.class);
		assertEquals("2024-05-06", text(detail, R.id.TextView_InfoDate));
		String first = text(detail, R.id.TextView_InfoOption);

		View gallery = ((android.view.ViewGroup) detail.findViewById(R.id.LinearLayout_Root)).getChildAt(
				((android.view.ViewGroup) detail.findViewById(R.id.LinearLayout_Root)).getChildCount() - 1);
		swipe(gallery);
		waitFor("next image after the swipe", () -> !text(detail, R.id.TextView_InfoOption).equals(first));

		click(detail, R.id.Button_Capture);
		Intent pic = nextStarted(detail);
		assertEquals(PicControl.class.getName(), pic.getComponent().getClassName());
		assertTrue(pic.getBooleanExtra("Capture", false));
		assertTrue(new File(pic.getStringExtra("CaptureBitmapPath")).length() > 0);
	}

	// ----- helpers -----

	static ImageViewer openViewer() {
		TxMainView tx = loginAsDoctor1();
		tx.onWindowFocusChanged(true); // as Android does once the screen is laid out (chart widths)
		openPatient(tx, "1001");
		click(tx, R.id.Button_ImageList);
		return openNext(tx, ImageViewer.class);
	}

	static GridView thumbnails(ImageViewer viewer, int count) {
		GridView grid = viewer.findViewById(R.id.GridView_Thumbnail);
		waitFor(count + " thumbnails", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
		return grid;
	}

	/** Options tab, tick only the given device and date option, back to the thumbnails tab. */
	static void setOptions(ImageViewer viewer, int device, int dateOption) {
		touch(viewer.findViewById(R.id.Button_ImageViewerOption));
		((android.widget.CheckBox) viewer.findViewById(device)).setChecked(true);
		((android.widget.RadioButton) viewer.findViewById(dateOption)).setChecked(true);
		touch(viewer.findViewById(R.id.Button_ThumbnailViewer));
	}

	static void touch(View v) {
		motion(v, MotionEvent.ACTION_DOWN, 5, 5, 0);
		motion(v, MotionEvent.ACTION_UP, 5, 5, 10);
	}

	static void swipe(View v) {
		motion(v, MotionEvent.ACTION_DOWN, 600, 200, 0);
		motion(v, MotionEvent.ACTION_MOVE, 400, 200, 10);
		motion(v, MotionEvent.ACTION_UP, 100, 200, 20);
	}

	static void motion(View v, int action, float x, float y, long dt) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t + dt, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		idle();
	}
}
