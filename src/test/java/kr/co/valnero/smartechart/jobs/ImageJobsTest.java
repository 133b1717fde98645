/*
 * Robolectric tests that drive the image screens through real taps, starting from a logged-in
 * doctor's chart for patient 1001, and check both the views and the server's database and files.
 * Each test reaches its screen with openNext and polls with waitFor, because thumbnails, saves and
 * loads finish asynchronously. The helpers at the end share this work: openViewer gives the common
 * starting screen, thumbnails waits for the grid's count, and motion sends synthetic touches and
 * then idles the looper so each touch's handlers run before the next step. Native graphics mode
 * gives drawn bitmaps real pixels, which showsPicture inspects.
 */
package kr.co.valnero.smartechart.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import kr.co.valnero.smartechart.AppTest;
import kr.co.valnero.smartechart.Control.DivisionImageViewr.DivisionImageView;
import kr.co.valnero.smartechart.Control.DivisionImageViewr.DivisionImageViewer;
import kr.co.valnero.smartechart.Control.ImageViewer.DetailViewer;
import kr.co.valnero.smartechart.Control.ImageViewer.ImageViewer;
import kr.co.valnero.smartechart.Control.PicControl.PicControl;
import kr.co.valnero.smartechart.Control.ScanImageViewer.ScanImageViewer;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.TxMainView;

/** Images: viewer, x-rays by date, detail view, split-screen counselling, scans. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageJobsTest extends AppTest {

	/** 영상 lists the patient's x-rays as thumbnails fetched by FTP; the options panel filters by device and date. */
	@Test
	public void browseAndFilterImages() {
		ImageViewer viewer = openViewer();
		// The seed holds two images for this patient, so the grid is expected to fill to exactly
		// two.
		GridView grid = thumbnails(viewer, 2);
		// A null convertView builds a fresh row outside the grid; the FTP load still fills its
		// ImageView, so waiting on this detached row is enough.
		ImageView thumb = grid.getAdapter().getView(0, null, grid).findViewById(R.id.ImageView_Thumbnail);
		// An intrinsic width above zero rules out an empty placeholder drawable.
		waitFor("thumbnail picture (FTP)", () -> thumb.getDrawable() != null && thumb.getDrawable().getIntrinsicWidth() > 0);

		// Device IO with all dates keeps one of the two images; adding the Today option then keeps
		// none, so neither seeded image is dated today.
		setOptions(viewer, R.id.CheckBox_IO, R.id.RadioButton_All);
		thumbnails(viewer, 1);
		// The trailing spaces are part of the label as the viewer builds it, and assertEquals
		// compares exactly.
		assertEquals("페리아피컬   ", text(viewer, R.id.TextView_DeviceTypeInfo));
		setOptions(viewer, R.id.CheckBox_IO, R.id.RadioButton_Today);
		thumbnails(viewer, 0);
		assertEquals("기간 : 오늘", text(viewer, R.id.TextView_SetDateInfo));
	}

	/** Without FTP: the thumbnails come by GET from the web server. */
	@Test
	public void thumbnailsByHttp() {
		ImageViewer viewer = openViewer();
		((kr.co.valnero.smartechart.Common.AppCommonClass) viewer.getApplication()).useFTPImageDownload = false;
		try {
			GridView grid = thumbnails(viewer, 2);
			// Glide loads into a laid-out view: the grid's own row
			waitFor("thumbnail picture (GET)", () -> {
				// A detached getView row would not do here, because Glide loads only into a
				// laid-out view; child 1 is the second cell, and the child-count check covers a
				// grid not yet laid out.
				ImageView thumb = grid.getChildCount() < 2 ? null : grid.getChildAt(1).findViewById(R.id.ImageView_Thumbnail);
				return thumb != null && thumb.getDrawable() != null && thumb.getDrawable().getIntrinsicWidth() > 0;
			});
			// the adapter's loads run one after another (AsyncTask.execute), each waiting for Glide on this looper:
			// they end here, or the next test's serial tasks (FTP thumbnails) queue behind one left waiting
			android.os.AsyncTask<Void, Void, Void> last = new android.os.AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... none) {
					return null;
				}
			}.execute();
			waitFor("the thumbnail loads ended", () -> last.getStatus() == android.os.AsyncTask.Status.FINISHED);
		} finally {
			((kr.co.valnero.smartechart.Common.AppCommonClass) viewer.getApplication()).useFTPImageDownload = true;
		}
	}

	/** A chart row's x-ray button opens that date's image; swipe; 캡처 opens the picture editor on it. */
	@Test
	public void xrayOfRowToDetailAndCapture() {
		TxMainView tx = loginAsDoctor1();
		tx.onWindowFocusChanged(true); // as Android does once the screen is laid out (chart widths)
		openPatient(tx, "1001");
		// Open the filter, tick the x-ray view and close it again, so the chart rows show their
		// x-ray buttons.
		click(tx, R.id.Button_ChartFilter);
		click(tx, R.id.CheckBox_ViewXray);
		click(tx, R.id.Button_ChartFilter);
		ListView rows = tx.findViewById(R.id.ListView_TreatList);
		// A one-element array lets the lambda store the button it found; of the drawn rows, the
		// last one with a visible button wins.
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

		// The gallery is taken as the root layout's last child, and the swipe is sent to it.
		View gallery = ((android.view.ViewGroup) detail.findViewById(R.id.LinearLayout_Root)).getChildAt(
				((android.view.ViewGroup) detail.findViewById(R.id.LinearLayout_Root)).getChildCount() - 1);
		swipe(gallery);
		// The two images have different option texts, so a change in the text shows the swipe
		// moved to the next image.
		waitFor("next image after the swipe", () -> !text(detail, R.id.TextView_InfoOption).equals(first));

		click(detail, R.id.Button_Capture);
		// Capture passes a bitmap path; the file must exist and be non-empty for the editor to
		// open on it.
		Intent pic = nextStarted(detail);
		assertEquals(PicControl.class.getName(), pic.getComponent().getClassName());
		assertTrue(pic.getBooleanExtra("Capture", false));
		assertTrue(new File(pic.getStringExtra("CaptureBitmapPath")).length() > 0);
	}

	/** Tick two images, 4분할, draw, 저장 with a title (A1, picture on FTP /Album/), 상담목록 (Q1) shows it, 삭제 (D1). */
	@Test
	public void divisionCounselSaveListDelete() throws Exception {
		ImageViewer viewer = openViewer();
		GridView grid = thumbnails(viewer, 2);
		// performItemClick needs real child views, so this waits for laid-out cells and not just
		// the adapter count.
		waitFor("thumbnail cells", () -> grid.getChildCount() == 2);
		for (int i = 0; i < 2; i++) grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
		click(viewer, R.id.Button_DivisionFull);
		DivisionImageViewer division = openNext(viewer, DivisionImageViewer.class);
		DivisionImageView one = division.findViewById(R.id.DivisionImageView_DivisionImage1);
		DivisionImageView two = division.findViewById(R.id.DivisionImageView_DivisionImage2);
		waitFor("the ticked images in panes 1 and 2", () -> showsPicture(one) && showsPicture(two));
		// The four-way split shows pane 4 even though only two images were ticked.
		assertTrue(division.findViewById(R.id.DivisionImageView_DivisionImage4).isShown());
		// Three events 10 ms apart make one stroke inside pane 1; getDrawData then holds its
		// points.
		motion(one.mPenDrawingView, MotionEvent.ACTION_DOWN, 40, 40, 0);
		motion(one.mPenDrawingView, MotionEvent.ACTION_MOVE, 90, 60, 10);
		motion(one.mPenDrawingView, MotionEvent.ACTION_UP, 140, 90, 20);
		assertTrue(one.mPenDrawingView.getDrawData().contains("points"));

		click(division, R.id.Button_Save);
		AlertDialog title = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) title.findViewById(R.id.EditText_Input)).setText("임플란트 상담");
		title.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Because the query filters on Deleted = 'N', the same query sees the save (1 row) and the
		// delete (0 rows).
		String sql = "SELECT * FROM counsels WHERE PatientID = 'P0001' AND CounselTitle = '임플란트 상담' AND Deleted = 'N'";
		waitFor("counsel saved (A1)", () -> rows(sql) == 1);
		String file = query(sql).get(0).get("FileName");
		// The file name's first eight characters split 4/2/2 into folders, so a name starting
		// 20240506 lands in Album/2024/05/06/.
		assertTrue(new File(serverFolder(), "Album/" + file.substring(0, 4) + "/" + file.substring(4, 6) + "/" + file.substring(6, 8) + "/" + file).length() > 0);
		// The Save button showing again is taken as the save having finished before the list is
		// opened.
		waitFor("save done", () -> division.findViewById(R.id.Button_Save).isShown());

		click(division, R.id.Button_CounselList);
		ListView list = popover().getContentView().findViewById(R.id.ListView_Counsel);
		waitFor("the counsel in 상담목록", () -> list.getChildCount() > 0);
		View row = list.getChildAt(0);
		assertEquals("임플란트 상담", text(row, R.id.TextView_CounselTitle));
		// The date label has a fixed width and a trailing space, for example "2024년 05월 06일 ".
		assertTrue(text(row, R.id.TextView_CounselDate).matches("\\d{4}년 \\d{2}월 \\d{2}일 "));
		list.performItemClick(row, 0, list.getItemIdAtPosition(0));
		ImageView shown = division.findViewById(R.id.DivisionImageView_Counsel);
		waitFor("the saved counsel picture", () -> shown.getDrawable() != null);

		click(division, R.id.Button_Delete);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("counsel deleted (D1)", () -> rows(sql) == 0);
	}

	/** 이미지 삽입 -> 환자 이미지: the image picked in the viewer's select mode goes into the pane. */
	@Test
	public void insertPatientImageIntoPane() {
		ImageViewer viewer = openViewer();
		thumbnails(viewer, 2);
		click(viewer, R.id.Button_DivisionNon);
		DivisionImageViewer division = openNext(viewer, DivisionImageViewer.class);
		DivisionImageView pane = division.findViewById(R.id.DivisionImageView_DivisionImage1);
		// The pane's drawing view appears asynchronously, and an inserted image needs it to be
		// there.
		waitFor("the pane's drawing", () -> pane.mPenDrawingView != null);
		division.findViewById(R.id.insertBtn).performClick();
		// Item 0 of the insert menu is 환자 이미지, which opens the viewer in select mode.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		ImageViewer picker = openNext(division, ImageViewer.class);
		GridView grid = thumbnails(picker, 2);
		waitFor("thumbnail cells", () -> grid.getChildCount() == 2);
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		// Picking a thumbnail finishes the picker with a result, and returnResult hands that
		// result to the division screen.
		waitFor("image chosen", picker::isFinishing);
		returnResult(division, picker);
		// The inserted image shows up in the pane's draw data as an entry of kind 4.
		assertTrue(pane.mPenDrawingView.getDrawData().contains("\"kind\":\"4\""));
	}

	/** A scan row's 수정 opens the patient's scans by date; swipe; 메모수정 saves the memo (U8) and the chart shows it. */
	@Test
	public void scansSwipeAndMemo() throws Exception {
		// A second scan dated 2024-01-15, copied from the seeded one so it has real pixels;
		// REPLACE_EXISTING lets reruns overwrite it.
		File own = new File(serverFolder(), "Scan/2024/01/15/20240115_scan_1001.jpg");
		own.getParentFile().mkdirs();
		Files.copy(new File(serverFolder(), "Scan/2024/05/06/20240506_scan_1001.jpg").toPath(), own.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// SELECT ... FROM FINAL TABLE (INSERT ...) runs the insert through query; the bound
		// parameter stores the file name as ImageKey.
		query("SELECT MasterKey FROM FINAL TABLE (INSERT INTO charts (MasterKey, PatientID, MDate, KindNo, FilterKindNo, MedicalName, Memo,"
				+ " DoctorID, OrdNo, ImageKey, Width, Height, ImgYN, MobileYN) VALUES ('S0039', 'P0001', '2024-01-15', '8800', '8800',"
				+ " '스캔 - 교합', '교합', 'D001', '1', ?, '320', '240', 'Y', 'P'))", own.getName());
		TxMainView tx = loginAsDoctor1();
		tx.onWindowFocusChanged(true); // as Android does once the screen is laid out (chart widths)
		openPatient(tx, "1001");
		ListView chart = tx.findViewById(R.id.ListView_TreatList);
		// chartRow builds rows from the adapter, so it also finds rows that are scrolled off
		// screen.
		waitFor("the scan row", () -> chartRow(chart, "스캔 - 파노라마") != null);
		chartRow(chart, "스캔 - 파노라마").performClick();
		click(tx, R.id.Button_TreatEdit);
		ScanImageViewer scan = openNext(tx, ScanImageViewer.class);
		ListView dates = scan.findViewById(R.id.ListView_Scan);
		// Two dates are expected: the seeded scan and the one inserted above.
		waitFor("the scans by date", () -> dates.getAdapter() != null && dates.getAdapter().getCount() == 2);
		// The viewer opens on the newer date.
		assertEquals("2024-05-06", text(scan, R.id.TextView_Date));
		assertEquals("파노라마 스캔", text(scan, R.id.TextView_Memo));
		ViewGroup main = scan.findViewById(R.id.LinearLayout_Main);
		View gallery = main.getChildAt(main.getChildCount() - 1);
		waitFor("the scan picture", () -> { ImageView i = gallery.findViewById(R.id.ImageView_Scan); return i != null && i.getDrawable() != null; });
		swipe(gallery);
		// The leftward swipe moves to the older scan.
		assertEquals("2024-01-15", text(scan, R.id.TextView_Date));

		click(scan, R.id.Button_MemoEdit);
		// The edit field is preloaded with the memo stored for that row.
		assertEquals("교합", text(scan, R.id.EditText_Memo));
		type(scan, R.id.EditText_Memo, "교합 스캔 다시 봄");
		click(scan, R.id.Button_MemoModify);
		// Saving the memo finishes the viewer, and its result makes the chart reload.
		waitFor("memo saved (U8)", scan::isFinishing);
		assertEquals("교합 스캔 다시 봄", query("SELECT Memo FROM charts WHERE MasterKey = 'S0039'").get(0).get("Memo"));
		returnResult(tx, scan);
		waitFor("the chart shows the memo", () -> chartRow(chart, "스캔 - 교합 스캔 다시 봄") != null);
	}

	// ----- helpers -----

	static ImageViewer openViewer() {
		// Every viewer test reaches the viewer through the image list button on patient 1001's
		// chart.
		TxMainView tx = loginAsDoctor1();
		tx.onWindowFocusChanged(true); // as Android does once the screen is laid out (chart widths)
		openPatient(tx, "1001");
		click(tx, R.id.Button_ImageList);
		return openNext(tx, ImageViewer.class);
	}

	/** Whether the pane's drawing shows a picture (the seed's photos are dark on the blank white page). */
	static boolean showsPicture(DivisionImageView pane) {
		// The whole pane's area is checked for dark pixels, so a picture anywhere in it counts.
		return pane.mPenDrawingView != null && dark(drawn(pane.mPenDrawingView), new Rect(0, 0, pane.getWidth(), pane.getHeight()));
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

	static int rows(String sql) {
		try {
			// query throws a checked exception; wrapping it as an AssertionError lets rows run
			// inside waitFor lambdas and fails the test on a database error.
			return query(sql).size();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The chart row showing the words, drawn as the list draws it; null if none. */
	static View chartRow(ListView chart, String words) {
		// The adapter null check in the loop condition returns null until the list has an adapter;
		// a null convertView inflates a fresh row for each position.
		for (int i = 0; chart.getAdapter() != null && i < chart.getAdapter().getCount(); i++) {
			View row = chart.getAdapter().getView(i, null, chart);
			// contains matches part of the row's text, for example "스캔 - 교합" inside a longer
			// entry.
			if (text(row, R.id.TextView_Contents).contains(words)) return row;
		}
		return null;
	}

	static void swipe(View v) {
		// A leftward drag of 500 px in 20 ms, from x 600 to x 100 at the same height.
		motion(v, MotionEvent.ACTION_DOWN, 600, 200, 0);
		motion(v, MotionEvent.ACTION_MOVE, 400, 200, 10);
		motion(v, MotionEvent.ACTION_UP, 100, 200, 20);
	}

	static void motion(View v, int action, float x, float y, long dt) {
		// Each event takes the current time as its down time and adds dt for its event time;
		// metaState 0 means no modifier keys.
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t + dt, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// The event goes back to the pool after dispatch, and idle() then runs the work the touch
		// posted before the next event.
		e.recycle();
		idle();
	}
}
