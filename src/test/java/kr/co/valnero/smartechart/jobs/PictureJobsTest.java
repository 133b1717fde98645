/*
 * Drives the picture-note screens PicControl and SPicControl, the tablet screen TabletControl and
 * their side screens from a chart opened as the first doctor, then checks the saved charts rows
 * and the files in the server's Scan folder. A test opens a screen from the chart's insert menu
 * with tapText, gives its window focus so it loads, draws with stroke and motion on the Tablet
 * view, saves, waits for the activity to finish and passes its result back with returnResult.
 * Saved rows are read through rows, newest first, and the ink file is read for the drawn kinds and
 * text. Native graphics mode gives real bitmaps, so images compress and decode.
 */
package kr.co.valnero.smartechart.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import kr.co.valnero.smartechart.AppTest;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.Info.Treat;
import kr.co.valnero.smartechart.Control.CameraControl.CameraControl;
import kr.co.valnero.smartechart.Control.ImageViewer.DetailViewer;
import kr.co.valnero.smartechart.Control.ImageViewer.ImageViewer;
import kr.co.valnero.smartechart.Control.PicControl.PicControl;
import kr.co.valnero.smartechart.Control.SPicContrl.SPicControl;
import kr.co.valnero.smartechart.Control.TabletControl.Tablet;
import kr.co.valnero.smartechart.Control.TabletControl.TabletControl;
import kr.co.valnero.smartechart.Control.TxTreatPlanControl.PicTreatPlanDetailInfoControl;
import kr.co.valnero.smartechart.Tx.TxMainView;

/** Picture notes, images inserted into drawings, a picture's plan info, tablet drawings. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureJobsTest extends AppTest {

	/** 그림 from the chart's insert menu: Pic 구분, a picture, pen/marker/text/eraser/undo, 저장; editing reopens it. */
	@Test
	public void pictureNote() throws Exception {
		TxMainView tx = openChart("1002");
		tapText(tx.findViewById(R.id.LinearLayout_InsertMenu), "그림");
		PicControl pic = openNext(tx, PicControl.class);
		pic.onWindowFocusChanged(true);                   // the shown window gets focus: the load starts
		ListView pics = pic.findViewById(R.id.ListView_Pic);
		// Two template rows must be in before any filter is chosen.
		waitFor("picture list (S1)", () -> pics.getAdapter() != null && pics.getAdapter().getCount() == 2);

		click(pic, R.id.Button_PicGubun);
		ListView codes = popover().getContentView().findViewById(R.id.ListView_EtcCode);
		// Choosing a 구분 code filters the picture list down to one row.
		waitFor("Pic 구분 codes (QE B04)", () -> codes.getChildCount() == 2);
		tapText(codes, "구강 사진");
		assertEquals(1, pics.getAdapter().getCount());
		tapText(pics, "구강 정면");

		// drawingOf switches to the canvas; each tool button then changes what the next touches
		// draw.
		Tablet tablet = drawingOf(pic);
		stroke(tablet, 20);                               // pen
		click(pic, R.id.ImageButton_Marker);
		stroke(tablet, 120);
		click(pic, R.id.ImageButton_Text);
		// With the text tool a tap opens a dialog whose edit text becomes the note's text once the
		// positive button is clicked.
		motion(tablet, MotionEvent.ACTION_DOWN, 300, 300);
		motion(tablet, MotionEvent.ACTION_UP, 300, 300);
		AlertDialog textDialog = ShadowAlertDialog.getLatestAlertDialog();
		editIn(textDialog.getWindow().getDecorView()).setText("상악 우측 주의");
		textDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		click(pic, R.id.ImageButton_Eraser);
		motion(tablet, MotionEvent.ACTION_DOWN, 80, 140);  // on the marker line
		motion(tablet, MotionEvent.ACTION_UP, 80, 140);
		// The eraser on the marker stroke leaves no "kind":"6" item; the Undo after it brings the
		// item back, which the saved ink file confirms.
		assertFalse(tablet.getDrawData().contains("\"kind\":\"6\""));
		click(pic, R.id.ImageButton_Undo);
		// before is read just ahead of the save so the count check sees exactly one new row.
		int before = rows("P0002", "8000").size();
		click(pic, R.id.Button_Save);
		waitFor("picture saved", pic::isFinishing);
		returnResult(tx, pic);
		List<Map<String, String>> rows = rows("P0002", "8000");
		assertEquals(before + 1, rows.size());
		Map<String, String> row = rows.get(0);
		assertEquals("PT01", row.get("ImageKey"));
		// The ink file is found from AnnotationFtpName through scanFile; the assert message prints
		// the ink on failure.
		String ink = new String(Files.readAllBytes(scanFile(row.get("AnnotationFtpName")).toPath()), StandardCharsets.UTF_8);
		assertTrue(ink, ink.contains("상악 우측 주의") && ink.contains("\"kind\":\"6\""));
		assertTrue(scanFile(row.get("ImageFtpName")).length() > 0);

		// Editing the saved row by its master key reopens PicControl, polled until the drawn text
		// is back in the draw data.
		editRow(tx, row.get("MasterKey"));
		PicControl edit = openNext(tx, PicControl.class);
		edit.onWindowFocusChanged(true);
		Tablet reopened = edit.findViewById(R.id.tablet);
		waitFor("saved drawing reloaded", () -> reopened.getDrawData() != null && reopened.getDrawData().contains("상악 우측 주의"));
	}

	/**
	 * A picture save that fails (image server down) leaves its drawing; picked from 저장실패목록
	 * while another picture is chosen, it comes back on the picture it was drawn on and is saved with its key.
	 */
	@Test
	public void retryFailedPictureSave() throws Exception {
		TxMainView tx = openChart("1002");
		PicControl first = openPictures(tx);
		tapText(first.findViewById(R.id.ListView_Pic), "치아 배열도");
		stroke(drawingOf(first), 40);
		NoteJobsTest.saveWithImageServerDown(first);
		// A save with the image server down leaves one _Pic.spd file in the files dir picked by
		// isSDCardMounted; exactly one is expected.
		File[] left = (AppCommonClass.isSDCardMounted() ? first.getExternalFilesDir(null) : first.getFilesDir()).listFiles((d, n) -> n.endsWith("_Pic.spd"));
		assertEquals(1, left.length);
		click(first, R.id.Button_Close);
		returnResult(tx, first);

		// With another picture chosen, the retry must restore the one the drawing was made on; the
		// saved ImageKey shows which picture it was.
		PicControl second = openPictures(tx);
		tapText(second.findViewById(R.id.ListView_Pic), "구강 정면");
		Tablet tablet = drawingOf(second);
		click(second, R.id.Button_SaveFailList);
		// The failed-save popover row is found by the leftover file's name.
		NoteJobsTest.clickRow(popover().getContentView().findViewById(R.id.ListView_PostIt), left[0].getName());
		waitFor("the drawing back", () -> tablet.getDrawData() != null);
		click(second, R.id.Button_Save);
		waitFor("picture saved", second::isFinishing);
		assertEquals("PT02", rows("P0002", "8000").get(0).get("ImageKey"));
	}

	/** 이미지 in a drawing: 환자 이미지 (ImageViewer, select mode), 장치 이미지 (gallery), 촬영 이미지 (CameraControl). */
	@Test
	public void insertImage() throws Exception {
		TxMainView tx = openChart("1002");
		tapText(tx.findViewById(R.id.LinearLayout_InsertMenu), "태블릿");
		TabletControl tc = openNext(tx, TabletControl.class);
		tc.onWindowFocusChanged(true);
		Tablet tablet = tc.findViewById(R.id.tablet);
		// One small PNG in the cache dir serves as the picked result for both the viewer and the
		// gallery.
		File photo = new File(tc.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent picked = new Intent().setData(Uri.fromFile(photo));

		// Item 0 starts ImageViewer in mode 1 and item 1 the device picker; each RESULT_OK with
		// the file adds one image item to the draw data.
		Intent viewer = chooseImage(tc, 0);
		assertEquals(ImageViewer.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("Mode", 0));
		shadowOf(tc).receiveResult(viewer, Activity.RESULT_OK, picked);
		shadowOf(tc).receiveResult(chooseImage(tc, 1), Activity.RESULT_OK, picked);
		// Splitting on the kind 4 marker gives one more piece than there are matches, so length -
		// 1 counts image items: 2 here, 3 after the camera.
		assertEquals(2, tablet.getDrawData().split("\"kind\":\"4\"").length - 1);

		// photos counts camera images (DeviceType 'CA') before the capture, which must add exactly
		// one xrays row.
		int photos = query("SELECT * FROM xrays WHERE PatientID = 'P0002' AND DeviceType = 'CA'").size();
		chooseImage(tc, 2);
		CameraControl camera = openNext(tc, CameraControl.class);
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File shot = new File(AppCommonClass.isSDCardMounted() ? camera.getExternalFilesDir(null) : camera.getFilesDir(), "Camera_Temp.jpg");
		Files.copy(photo.toPath(), shot.toPath());            // the camera writes the file it was handed
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		waitFor("photo kept", camera::isFinishing);
		returnResult(tc, camera);
		assertEquals(3, tablet.getDrawData().split("\"kind\":\"4\"").length - 1);
		assertEquals(photos + 1, query("SELECT * FROM xrays WHERE PatientID = 'P0002' AND DeviceType = 'CA'").size());
	}

	/** Taps the image tool and the dialog's item; returns the Intent it starts. */
	static Intent chooseImage(Activity editor, int item) {
		click(editor, R.id.ImageButton_Image);
		// The image tool opens a list dialog; clicking the item by index starts an activity for
		// result, whose intent is returned for the caller to answer.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
		return shadowOf(editor).getNextStartedActivityForResult().intent;
	}

	/** 치료계획 picture: the detail button saves the picture, the plan info is saved (A7) and shown on the picture screen. */
	@Test
	public void pictureTreatPlanInfo() throws Exception {
		TxMainView tx = openChart("1001");
		tapText(tx.findViewById(R.id.LinearLayout_InsertMenu), "그림");
		PicControl pic = openNext(tx, PicControl.class);
		pic.onWindowFocusChanged(true);
		ListView pics = pic.findViewById(R.id.ListView_Pic);
		waitFor("picture list (S1)", () -> pics.getAdapter() != null && pics.getAdapter().getCount() == 2);
		tapText(pics, "치아 배열도");
		stroke(drawingOf(pic), 40);
		// The detail button saves the picture first, so the newest 8000 row's master key is what
		// the info screen receives.
		click(pic, R.id.Button_TreatPlanDetailInfo);
		PicTreatPlanDetailInfoControl info = openNext(pic, PicTreatPlanDetailInfoControl.class);
		String key = rows("P0001", "8000").get(0).get("MasterKey");
		assertEquals(key, info.getIntent().getStringExtra("masterkey"));

		click(info, R.id.Button_TxEtcCode);
		// Choosing 진행중 must store B0102 in C70 of the plan master whose C45 is the picture's key;
		// the picture screen's patient button then shows the state.
		tapText(popover().getContentView().findViewById(R.id.ListView_EtcCode), "진행중");
		click(info, R.id.Button_Save);
		waitFor("plan info saved", info::isFinishing);
		returnResult(pic, info);
		assertEquals("B0102", query("SELECT C70 FROM plan_masters WHERE C45 = ?", key).get(0).get("C70"));
		assertTrue(text(pic, R.id.Button_PatientInfo), text(pic, R.id.Button_PatientInfo).contains("상태=진행중"));
	}

	/** 태블릿: teeth panel and background lines off, pen tools, 저장후계속 then 저장: two drawings. */
	@Test
	public void tabletDrawing() throws Exception {
		TxMainView tx = openChart("1001");
		int before = rows("P0001", "4000").size();
		tapText(tx.findViewById(R.id.LinearLayout_InsertMenu), "태블릿");
		TabletControl tc = openNext(tx, TabletControl.class);
		tc.onWindowFocusChanged(true);
		// Teeth panel and background line are switched off; the first drawing's row records both
		// as N.
		click(tc, R.id.Button_TeethControl);
		click(tc, R.id.Button_BackgroundLine);
		click(tc, R.id.ImageButton_Red);
		click(tc, R.id.ImageButton_Width3);
		Tablet tablet = tc.findViewById(R.id.tablet);
		stroke(tablet, 30);
		// Save-and-continue stores one row and clears the canvas (draw data null) without closing
		// the screen.
		click(tc, R.id.Button_SaveContinue);
		waitFor("first drawing saved", () -> rows("P0001", "4000").size() == before + 1 && tablet.getDrawData() == null);
		stroke(tablet, 60);
		stroke(tablet, 90);
		click(tc, R.id.ImageButton_Undo);                 // the undo history starts again on the fresh canvas
		click(tc, R.id.Button_Save);
		waitFor("second drawing saved", tc::isFinishing);
		List<Map<String, String>> rows = rows("P0001", "4000");
		assertEquals(before + 2, rows.size());
		// Rows are newest first, so index 1 is the first drawing, whose flags were set before its
		// save, and index 0 is the second, whose ink must keep the red colour and the chosen
		// width.
		assertEquals("N", rows.get(1).get("TeethVisible"));
		assertEquals("N", rows.get(1).get("UseBackLine"));
		String ink = new String(Files.readAllBytes(scanFile(rows.get(0).get("AnnotationFtpName")).toPath()), StandardCharsets.UTF_8);
		assertTrue(ink, ink.contains("\"width\":\"6.0\"") && ink.contains("\"color\":\"" + android.graphics.Color.RED + "\""));
	}

	/** A drawing stays when the picture list is shown over it, and 저장 from the list saves it. */
	@Test
	public void drawingSavedFromPictureList() throws Exception {
		TxMainView tx = openChart("1002");
		PicControl pic = openPictures(tx);
		tapText(pic.findViewById(R.id.ListView_Pic), "구강 정면");
		Tablet tablet = drawingOf(pic);
		stroke(tablet, 20);
		View list = pic.findViewById(R.id.Button_Selecting);
		// A DOWN then UP on the selecting switch shows the picture list over the canvas, hiding
		// the tablet; the drawing is still saved from there.
		motion(list, MotionEvent.ACTION_DOWN, 1, 1);
		motion(list, MotionEvent.ACTION_UP, 1, 1);
		waitFor("picture list shown", () -> !tablet.isShown());
		int before = rows("P0002", "8000").size();
		click(pic, R.id.Button_Save);
		waitFor("picture saved", pic::isFinishing);
		assertEquals(before + 1, rows("P0002", "8000").size());
	}

	/** A tablet drawing of kind PDH, edited from the chart, shows and keeps its kind. */
	@Test
	public void tabletKindKeptOnEdit() throws Exception {
		TxMainView tx = openChart("1003");
		// The kind button reads 태블릿 once the kinds are loaded, and only then is PDH picked.
		TabletControl tc = NoteJobsTest.openFromInsertMenu(tx, "태블릿", TabletControl.class);
		tc.onWindowFocusChanged(true);
		waitFor("kinds (QL)", () -> text(tc, R.id.Button_TreatKind).equals("태블릿"));
		click(tc, R.id.Button_TreatKind);
		tapText(popover().getContentView().findViewById(R.id.ListView_TreatKind), "PDH");
		stroke(tc.findViewById(R.id.tablet), 30);
		click(tc, R.id.Button_Save);
		waitFor("drawing saved", tc::isFinishing);
		returnResult(tx, tc);
		// The PDH choice is found as FilterKindNo '0060' on a KindNo '4000' row of the patient,
		// and the edit must keep that value.
		String pdh = "SELECT MasterKey FROM charts WHERE PatientID = 'P0003' AND KindNo = '4000' AND FilterKindNo = '0060'";
		String key = query(pdh).get(0).get("MasterKey");

		editRow(tx, key);
		TabletControl edit = openNext(tx, TabletControl.class);
		edit.onWindowFocusChanged(true);
		waitFor("its kind shown", () -> text(edit, R.id.Button_TreatKind).equals("PDH"));
		Tablet reopened = edit.findViewById(R.id.tablet);
		waitFor("its drawing reloaded", () -> reopened.getDrawData() != null);
		click(edit, R.id.ImageButton_Text);
		motion(reopened, MotionEvent.ACTION_DOWN, 50, 40);  // on the saved stroke: a new text there
		motion(reopened, MotionEvent.ACTION_UP, 50, 40);
		// The text dialog only has to appear; it is dismissed and the free line tool adds a stroke
		// before the edit is saved.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		click(edit, R.id.ImageButton_FreeLine);
		stroke(reopened, 60);
		click(edit, R.id.Button_Save);
		waitFor("edit saved", edit::isFinishing);
		assertEquals("0060", query("SELECT FilterKindNo FROM charts WHERE MasterKey = ?", key).get(0).get("FilterKindNo"));
	}

	/** SPicControl (그림 on a Samsung below API 30) opened while the web server is unreachable has no kinds: Pic 구분 does nothing. */
	@Test
	public void sPenPicGubunWithoutSettings() {
		TxMainView tx = openChart("1002");
		ViewGroup menu = tx.findViewById(R.id.LinearLayout_InsertMenu);
		// The menu item is awaited before the port changes, so only the screen opening sees the
		// broken port.
		waitFor("그림 shown", () -> find(menu, "그림") != null);
		AppCommonClass app = (AppCommonClass) tx.getApplication();
		String port = app.webServer_PORT;
		// Port 1 makes the web server unreachable while SPicControl opens; the real port is put
		// back right after the screen is created.
		app.webServer_PORT = "1";
		SamsungScreensTest.asSamsungBelow30(() -> find(menu, "그림").performClick());
		SPicControl pic = openNext(tx, SPicControl.class);
		app.webServer_PORT = port;
		click(pic, R.id.Button_PicGubun);                  // no Pic 구분 codes popover, and no crash
		android.widget.PopupWindow shown = shadowOf(pic.getApplication()).getLatestPopupWindow();
		// Passes when no popup was shown, the last one is closed, or it is not the codes list.
		assertTrue(shown == null || !shown.isShowing() || shown.getContentView().findViewById(R.id.ListView_EtcCode) == null);
	}

	/**
	 * 캡처 from an image's detail view while the doctor has no picture templates (S1 has no rows):
	 * SPicControl (Samsung below API 30) and PicControl open on the captured image. In SPicControl
	 * a 저장 while the web server is unreachable warns and stays; 저장 again stores the line with
	 * the captured original.
	 */
	@Test
	public void captureWithoutPictureTemplates() throws Exception {
		// Changing C36 from D001 to D001- takes the doctor's templates away; FINAL TABLE lets the
		// update run through query, and the finally block puts the value back.
		query("SELECT C79 FROM FINAL TABLE (UPDATE pic_templates SET C36 = 'D001-' WHERE C36 = 'D001')");
		try {
			ImageViewer viewer = ImageJobsTest.openViewer();
			GridView grid = ImageJobsTest.thumbnails(viewer, 2);
			waitFor("thumbnail cells", () -> grid.getChildCount() == 2);
			// The long-press listener is called directly on the first cell to open DetailViewer.
			grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));  // long press
			DetailViewer detail = openNext(viewer, DetailViewer.class);
			SamsungScreensTest.asSamsungBelow30(() -> click(detail, R.id.Button_Capture));
			SPicControl sPic = openNext(detail, SPicControl.class);
			waitFor("the capture shown", () -> showsCapture(sPic));

			AppCommonClass app = (AppCommonClass) sPic.getApplication();
			String port = app.webServer_PORT;
			// With the port broken, the save ends with the button clickable again and a warning
			// shown; the port is restored before the second save.
			app.webServer_PORT = "1";
			int before = rows("P0001", "8000").size();
			click(sPic, R.id.Button_Save);
			waitFor("the failed save's end", () -> sPic.findViewById(R.id.Button_Save).isClickable());
			app.webServer_PORT = port;
			AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(warning.isShowing());
			warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			click(sPic, R.id.Button_Save);
			waitFor("picture saved", sPic::isFinishing);
			List<Map<String, String>> saved = rows("P0001", "8000");
			assertEquals(before + 1, saved.size());
			// The saved row must name the captured original, present as a non-empty file under
			// Scan.
			assertTrue(scanFile(saved.get(0).get("OriginalFtpName")).length() > 0);
			returnResult(detail, sPic);

			// Clicked outside the device-condition helper, the same capture opens PicControl on
			// the image.
			click(detail, R.id.Button_Capture);
			PicControl pic = openNext(detail, PicControl.class);
			waitFor("the capture shown", () -> showsCapture(pic));
		} finally {
			query("SELECT C79 FROM FINAL TABLE (UPDATE pic_templates SET C36 = 'D001' WHERE C36 = 'D001-')");
		}
	}

	/** Whether the picture screen's preview shows the background it loaded (the capture). */
	static boolean showsCapture(Activity pic) {
		android.graphics.drawable.Drawable shown = ((ImageView) pic.findViewById(R.id.ImageView_SelectedPic)).getDrawable();
		// Compared by identity: the preview's bitmap must be the very object held in the screen's
		// mBackBitmap field.
		return shown instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) shown).getBitmap() == field(pic, "mBackBitmap");
	}

	/** Selects the chart row of the master key and taps 수정. */
	static void editRow(TxMainView tx, String masterKey) {
		ListView chart = tx.findViewById(R.id.ListView_TreatList);
		View[] row = {null};
		// Rows on screen are matched by their Treat item's master key; the wait repeats until
		// layout shows the row, and the last match on screen is kept.
		waitFor("row " + masterKey + " on the chart", () -> {
			for (int i = 0; i < chart.getChildCount(); i++) {
				Object item = chart.getItemAtPosition(chart.getPositionForView(chart.getChildAt(i)));
				if (item instanceof Treat && ((Treat) item).getMasterKey().equals(masterKey)) row[0] = chart.getChildAt(i);
			}
			return row[0] != null;
		});
		// The row is clicked first, then 수정 opens its editor.
		row[0].performClick();
		click(tx, R.id.Button_TreatEdit);
	}

	static File scanFile(String name) throws Exception {
		// Characters 0 to 4, 4 to 6 and 6 to 8 of the name become three folders, e.g. "ABCDEFGH_x"
		// gives Scan/ABCD/EF/GH/ABCDEFGH_x.
		return new File(serverFolder(), "Scan/" + name.substring(0, 4) + "/" + name.substring(4, 6) + "/" + name.substring(6, 8) + "/" + name);
	}

	static List<Map<String, String>> rows(String patientId, String kind) {
		try {
			// Only rows not deleted, newest AddTime first with MasterKey breaking ties, so get(0)
			// is the latest save.
			return query("SELECT * FROM charts WHERE PatientID = ? AND KindNo = ? AND Deleted = 'N' ORDER BY AddTime DESC, MasterKey DESC", patientId, kind);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---------------------------------------------------------------------------------------------

	/** 그림 from the chart's insert menu, once its picture list (S1) is in. */
	static PicControl openPictures(TxMainView tx) {
		tapText(tx.findViewById(R.id.LinearLayout_InsertMenu), "그림");
		PicControl pic = openNext(tx, PicControl.class);
		pic.onWindowFocusChanged(true);                   // the shown window gets focus: the load starts
		ListView pics = pic.findViewById(R.id.ListView_Pic);
		// Same load wait as pictureNote: two template rows must be in before the caller picks one.
		waitFor("picture list (S1)", () -> pics.getAdapter() != null && pics.getAdapter().getCount() == 2);
		return pic;
	}

	static TxMainView openChart(String chartId) {
		TxMainView tx = loginAsDoctor1();
		tx.onWindowFocusChanged(true);                    // the shown window gets focus: the chart takes its sizes
		openPatient(tx, chartId);
		return tx;
	}

	/** Taps the child of a list or bar whose text (or a text inside it) is label. */
	static void tapText(ViewGroup parent, String label) {
		// find returns the direct child holding the label, so a list row is clicked, not the text
		// inside it.
		waitFor(label + " shown", () -> find(parent, label) != null);
		View row = find(parent, label);
		if (parent instanceof ListView) {
			ListView list = (ListView) parent;
			int pos = list.getPositionForView(row);
			// When the row has no click handler of its own performClick returns false, and the
			// list's item click is fired with the row's position and id.
			if (!row.performClick()) list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		} else row.performClick();
		idle();
	}

	static EditText editIn(View v) {
		// Depth-first search; the first EditText found is returned, null when there is none.
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = editIn(((ViewGroup) v).getChildAt(i));
				if (e != null) return e;
			}
		return null;
	}

	static View find(ViewGroup parent, String label) {
		// Returns the direct child of parent that is, or contains, a TextView with exactly the
		// label; a deeper match is reported as its top-level child.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof TextView && label.equals(((TextView) child).getText().toString())) return child;
			if (child instanceof ViewGroup && find((ViewGroup) child, label) != null) return child;
		}
		return null;
	}

	/** Switches PicControl to drawing (the 그리기 switch) and waits for the canvas. */
	static Tablet drawingOf(Activity pic) {
		View drawing = pic.findViewById(R.id.Button_Drawing);
		// The switch acts on a DOWN then UP pair; drawing mode counts as on once the kind button
		// is shown.
		motion(drawing, MotionEvent.ACTION_DOWN, 1, 1);
		motion(drawing, MotionEvent.ACTION_UP, 1, 1);
		Tablet tablet = pic.findViewById(R.id.tablet);
		waitFor("drawing mode", () -> pic.findViewById(R.id.Button_TreatKind).isShown());
		return tablet;
	}

	static void stroke(View v, float y) {
		motion(v, MotionEvent.ACTION_DOWN, 20, y);
		// A stroke goes from (20, y) through five moves of 30 right and 10 down to (170, y + 50);
		// with y = 120 the second move is (80, 140), where pictureNote's eraser taps.
		for (int i = 1; i <= 5; i++) motion(v, MotionEvent.ACTION_MOVE, 20 + 30 * i, y + 10 * i);
		motion(v, MotionEvent.ACTION_UP, 170, y + 50);
	}
}
