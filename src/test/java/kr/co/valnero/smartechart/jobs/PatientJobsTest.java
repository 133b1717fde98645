/*
 * Drives the doctor's main screen TxMainView through patient search, the waiting list, opening and
 * finishing a chart, the patient photo, family and introducer links, the branch chart, the
 * assistant choice and recordings, checking both the screen and the server database. Each test
 * logs in as the first doctor through start or open, acts on views, popovers and dialogs, then
 * polls with waitFor until the screen or a db query shows the expected state. Rows are mostly read
 * through the adapter's getView, so checks do not depend on layout; shown and laidOut give a real
 * child of the list where a click or long press needs one.
 */
package kr.co.valnero.smartechart.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kr.co.valnero.smartechart.AppTest;
import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Rx.PatientInfo.ListView.FamilyListView;
import kr.co.valnero.smartechart.Rx.PatientInfo.ListView.IntroducerListView;
import kr.co.valnero.smartechart.Tx.TxMainView;

/** Patient search, waiting list, opening and finishing a chart, photo, related patients, branch chart. */
public class PatientJobsTest extends AppTest {

	@Test
	public void searchInEachModeAndOpenTheRow() {
		TxMainView tx = start();
		click(tx, R.id.Button_PatientSearch);
		View search = popover().getContentView();
		// Each search clicks the mode button before typing, and the result is compared as the
		// List.toString of the trimmed names, so an expected string with one bracketed entry means
		// exactly one row.
		search(search, R.id.Button_ChartID, "홍길동", "[홍길동 [1001]]");
		search(search, R.id.Button_Ssn, "900505", "[김영희 [1002]]");
		search(search, R.id.Button_ChartID, "ㅎㄱㄷ", "[홍길동 [1001]]"); // initial consonants
		search(search, R.id.Button_CelNo, "3456-7890", "[이철수 [1003]]");
		search(search, R.id.Button_Crm, "VIP", "[홍길동 [1001]]");
		// A search with no hit is expected to hide the list, which expectRows checks for the "[]"
		// case, and to show the message view instead.
		search(search, R.id.Button_ChartID, "없는환자", "[]");
		assertEquals(View.VISIBLE, search.findViewById(R.id.TextView_Message).getVisibility());
		// The visit mode searches by a date range rather than by text, so both date buttons get
		// the day and null leaves the text field untouched.
		setText(search, R.id.Button_DateFrom, "2024-05-06");
		setText(search, R.id.Button_DateTo, "2024-05-06");
		search(search, R.id.Button_Visit, null, "[홍길동 [1001]]");
		assertEquals(View.GONE, search.findViewById(R.id.EditText_PatientSearch).getVisibility()); // the dates replace it

		// The text field is emptied before each checkbox filter so the filter alone decides which
		// rows come back.
		setText(search, R.id.EditText_PatientSearch, "");
		search.findViewById(R.id.CheckBox_App).performClick(); // today's appointments
		expectRows(search, "[김영희 [1002]]");
		search(search, R.id.Button_ChartID, "없는환자", "[]");
		List<String> inTreatment = new ArrayList<>();
		// The expected in-treatment rows come from the visits table in the same "name [chartId]"
		// form and chart order as the list, so the check follows whatever visits today holds with
		// status '2'.
		for (Map<String, String> r : db("SELECT CONCAT(p.Name, ' [', p.ChartID, ']') AS n FROM visits v JOIN patients p ON p.ID = v.PatientID"
				+ " WHERE v.VisitStatus = '2' AND v.VisitDate = FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd') ORDER BY p.ChartID"))
			inTreatment.add(r.get("n"));
		setText(search, R.id.EditText_PatientSearch, "");
		search.findViewById(R.id.CheckBox_Treat).performClick(); // in treatment today
		expectRows(search, inTreatment.toString());

		search(search, R.id.Button_ChartID, "1003", "[이철수 [1003]]");
		ListView list = search.findViewById(R.id.ListView_PatientSearch);
		// performItemClick on a freshly built row view loads that patient, which the header then
		// shows as name and chart id.
		list.performItemClick(row(list, 0), 0, 0);
		waitForPatient(tx, "이철수 (1003)");
	}

	@Test
	public void waitingListStatusSortAndStart() {
		TxMainView tx = start();
		click(tx, R.id.Button_WaitPatient);
		View wait = popover().getContentView();
		ListView list = wait.findViewById(R.id.ListView_WaitPatient);
		// count is -1 while the adapter is null, so waiting for at least three rows also waits for
		// the first load.
		waitFor("waiting list", () -> count(list) >= 3);

		assertTrue(((android.widget.RadioButton) wait.findViewById(R.id.RadioButton_GubunSort)).isChecked()); // setting E/024

		// The second row of the doctor picker narrows the list to one doctor; the wait button is
		// clicked again to reload with that choice.
		click(wait, R.id.Button_DoctorCheck);
		row(wait.findViewById(R.id.ListView_Doctor), 1).performClick(); // 이지은 only
		click(wait, R.id.Button_WaitPatient);
		// Expected counts are taken from today's visits in the database, not fixed numbers, so the
		// check follows the seeded data.
		int ofD002 = db("SELECT VisitID FROM visits WHERE DoctorID = 'D002' AND VisitDate = FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd')").size();
		waitFor("이지은's patients", () -> count(list) == ofD002 && texts(list, R.id.TextView_DoctorName).stream().allMatch("이지은"::equals));
		// Clicking the same doctor row again undoes the narrowing, so every visit of today must
		// come back.
		click(wait, R.id.Button_DoctorCheck);
		row(wait.findViewById(R.id.ListView_Doctor), 1).performClick();
		click(wait, R.id.Button_WaitPatient);
		int today = db("SELECT VisitID FROM visits WHERE VisitDate = FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd')").size();
		waitFor("every doctor's patients", () -> count(list) == today);

		// CheckBox_Visit on keeps only status '1' visits; clicked again it restores the full list
		// before the name sort is checked.
		wait.findViewById(R.id.CheckBox_Visit).performClick();
		int registered = db("SELECT VisitID FROM visits WHERE VisitStatus = '1' AND VisitDate = FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd')").size();
		waitFor("registered only", () -> count(list) == registered);
		wait.findViewById(R.id.CheckBox_Visit).performClick();
		wait.findViewById(R.id.RadioButton_NameSort).performClick();
		wait.findViewById(R.id.CheckBox_Asc).performClick();
		// The shown names are compared with a sorted copy of themselves, so the list must be in
		// String natural order after trimming.
		waitFor("sorted by name", () -> count(list) >= 3 && names(list).equals(sorted(names(list))));

		// the registered patient: 차트보기 opens the chart without a start flag, 진료시작 sets it
		row(list, position(list, "홍길동")).performClick();
		// The negative button opens the chart only, so the visit status must still read '1'
		// afterwards.
		dialogButton(AlertDialog.BUTTON_NEGATIVE);
		waitForPatient(tx, "홍길동 (1001)");
		assertEquals("1", db("SELECT VisitStatus FROM visits WHERE VisitID = 'V1001'").get(0).get("VisitStatus"));

		click(tx, R.id.Button_WaitPatient);
		ListView again = popover().getContentView().findViewById(R.id.ListView_WaitPatient);
		waitFor("waiting list", () -> count(again) >= 3);
		row(again, position(again, "홍길동")).performClick();
		// The positive button starts treatment, which the server records as status '2' for the
		// same visit; the write is polled because it arrives later.
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		waitFor("visit V1001 started", () -> "2".equals(db("SELECT VisitStatus FROM visits WHERE VisitID = 'V1001'").get(0).get("VisitStatus")));
	}

	@Test
	public void openingAPatientFillsTheScreen() {
		TxMainView tx = open("1001");
		// Waiting on the assist button text makes sure the patient's load has finished before the
		// other fields are read.
		waitFor("doctor and assist of the patient", () -> text(tx, R.id.Button_Assist).equals("박소연"));
		assertEquals("김민수", text(tx, R.id.Button_TreatDoctor));
		assertNotNull(((ImageView) tx.findViewById(R.id.ImageView_PatientPicture)).getDrawable());
		assertEquals(View.GONE, tx.findViewById(R.id.TextView_PatientPictureText).getVisibility());
		assertEquals(-256, ((ColorDrawable) tx.findViewById(R.id.TextView_PatientInfo).getBackground()).getColor()); // the name on the patient colour
		assertEquals("약물 알레르기", text(tx, R.id.Button_MedicalAlert));
		assertEquals(View.VISIBLE, tx.findViewById(R.id.Button_NetworkChart).getVisibility());
		// The chart list is looked up inside TxChartView because TxNetworkChartView holds a list
		// with the same id.
		ListView rows = tx.findViewById(R.id.TxChartView).findViewById(R.id.ListView_TreatList);
		waitFor("chart rows", () -> contents(rows).contains("레진충전"));
	}

	@Test
	public void finishingTheVisitSetsItsFlagAndClearsTheScreen() {
		TxMainView tx = start();
		click(tx, R.id.Button_WaitPatient);
		ListView list = popover().getContentView().findViewById(R.id.ListView_WaitPatient);
		waitFor("waiting list", () -> count(list) >= 3);
		row(list, position(list, "김영희")).performClick(); // in treatment: opens at once
		waitForPatient(tx, "김영희 (1002)");

		// After the confirmation the header is emptied at once, while the status '3' write reaches
		// the database later and is polled for.
		click(tx, R.id.Button_TreatComplete);
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("", text(tx, R.id.TextView_PatientInfo));
		waitFor("visit V1002 finished", () -> "3".equals(db("SELECT VisitStatus FROM visits WHERE VisitID = 'V1002'").get(0).get("VisitStatus")));
	}

	@Test
	public void newPatientPhotoIsShownAndUploaded() throws Exception {
		TxMainView tx = open("1003");
		tx.findViewById(R.id.ImageView_PatientPicture).performClick();
		// The photo click starts a capture intent; the test then plays the camera by writing the
		// temp file itself.
		Intent camera = nextStarted(tx);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The folder follows AppCommonClass.isSDCardMounted: the external files dir when it is
		// true, else the internal files dir.
		File photo = new File(AppCommonClass.isSDCardMounted() ? tx.getExternalFilesDir(null) : tx.getFilesDir(), "Picture_Temp.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.BLUE);
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Answering the capture intent with RESULT_OK makes the screen read the file; idle runs
		// the posted work before the image view is checked.
		shadowOf(tx).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
		assertNotNull(((ImageView) tx.findViewById(R.id.ImageView_PatientPicture)).getDrawable());
		assertEquals(View.GONE, tx.findViewById(R.id.TextView_PatientPictureText).getVisibility());
		// The upload completes later, so the stored path is polled, then the same relative path is
		// checked for a non-empty file in the server folder.
		waitFor("photo stored", () -> "Patient/P0003.png".equals(db("SELECT Photo FROM patients WHERE ID = 'P0003'").get(0).get("Photo")));
		assertTrue(new File(serverFolder(), "Patient/P0003.png").length() > 0);
	}

	@Test
	public void longPressOnFamilyOrIntroducerOpensThatPatient() {
		TxMainView tx = open("1001");
		View rx = tx.findViewById(R.id.RxPatientView);
		ListView menu = rx.findViewById(R.id.ListView_MenuList);
		// tap sends only ACTION_UP, the event the panel switch acts on.
		tap(tx.findViewById(R.id.Button_PatientInfo));
		shown(menu, 2).performClick(); // 가족사항
		waitFor("family list", () -> find(rx, FamilyListView.class) != null);
		// The long press goes to a row laid out in the list, since a row built by getView has no
		// list around it.
		laidOut(find(rx, FamilyListView.class)).performLongClick();
		waitForPatient(tx, "이철수 (1003)");

		// Reopening the first patient resets the panel so the introducer row can be reached from
		// the menu again.
		openPatient(tx, "1001");
		tap(tx.findViewById(R.id.Button_PatientInfo));
		shown(menu, 10).performClick(); // 소개환자 (scrolled to)
		waitFor("introduced patients", () -> find(rx, IntroducerListView.class) != null);
		laidOut(find(rx, IntroducerListView.class)).performLongClick();
		waitForPatient(tx, "김영희 (1002)");
	}

	@Test
	public void branchChartPickAndXray() {
		// The preference is written before login so the branch chart rows show the X-ray button.
		RuntimeEnvironment.getApplication().getSharedPreferences("kr.co.valnero.smartechart.Tx", 0).edit()
				.putBoolean("CheckedViewXray1", true).commit(); // filter option "X-ray" of login 1
		TxMainView tx = open("1001");
		ListView rows = tx.findViewById(R.id.TxNetworkChartView).findViewById(R.id.ListView_TreatList);
		tap(tx.findViewById(R.id.Button_NetworkChart));
		waitFor("branch chart of B01", () -> contents(rows).contains("레진충전"));
		assertEquals("네트워크명 : 발네로치과 분당점", text(tx, R.id.TextView_NetworkChartInfo));

		// The X-ray button is taken from the row of the treatment found in the branch chart, built
		// fresh by the adapter.
		View xray = row(rows, contents(rows).indexOf("레진충전")).findViewById(R.id.Button_Xray);
		assertEquals(View.VISIBLE, xray.getVisibility());
		xray.performClick();
		Intent viewer = nextStarted(tx);
		assertEquals("kr.co.valnero.smartechart.Control.ImageViewer.ImageViewer", viewer.getComponent().getClassName());
		assertEquals("2024-05-06", viewer.getStringExtra("ImageDate"));

		tap(tx.findViewById(R.id.Button_NetworkChart)); // second tap: branch picker
		// The picker holds two branches; choosing the second reloads the same rows list with that
		// branch's chart and changes the header line.
		ListView branches = popover().getContentView().findViewById(R.id.ListView_NetworkInfo);
		assertEquals(2, branches.getAdapter().getCount());
		row(branches, 1).performClick();
		waitFor("branch chart of B02", () -> contents(rows).contains("치수염"));
		assertEquals("네트워크명 : 발네로치과 판교점", text(tx, R.id.TextView_NetworkChartInfo));
	}

	/** Slip: TxMainView kept an empty assistant after a choice, so every AssistId it passed on was "". */
	@Test
	public void chosenAssistantGoesWithTheImageViewer() {
		TxMainView tx = open("1001");
		waitFor("assist of the patient", () -> text(tx, R.id.Button_Assist).equals("박소연"));
		// Choosing the third row of the assistant popover must carry that assistant's id and name
		// into the image viewer's extras.
		click(tx, R.id.Button_Assist);
		ListView assists = popover().getContentView().findViewById(R.id.ListView_Assist);
		waitFor("assistants", () -> count(assists) == 3);
		row(assists, 2).performClick(); // 최유진
		click(tx, R.id.Button_ImageList);
		Intent viewer = nextStarted(tx);
		assertEquals("N002", viewer.getStringExtra("AssistId"));
		assertEquals("최유진", viewer.getStringExtra("AssistName"));
	}

	/** A recording was filed under the doctor and assistant of the patient opened before. */
	@Test
	public void recordingIsFiledUnderThePatientsOwnDoctor() {
		TxMainView tx = open("1003");
		waitFor("doctor of the patient", () -> text(tx, R.id.Button_TreatDoctor).equals("이지은"));
		// Recordings are rows of KindNo '0900', newest first; before is counted first so the wait
		// ends only when a new row lands.
		String sql = "SELECT DoctorID, AssistID FROM charts WHERE PatientID = 'P0003' AND KindNo = '0900' ORDER BY AddTime DESC";
		int before = db(sql).size();
		// The record button is clicked twice, then the saved row is polled for.
		click(tx, R.id.Button_Rec);
		click(tx, R.id.Button_Rec);
		waitFor("recording saved", () -> db(sql).size() > before);
		// The new row must carry the doctor and assistant of the patient now open.
		assertEquals("D002", db(sql).get(0).get("DoctorID"));
		assertEquals("N003", db(sql).get(0).get("AssistID"));
	}

	// ----------------------------------------------------------------------------------------------

	/** Logs in; the window then gets focus, as on a device (TxMainView takes its chart sizes there). */
	private static TxMainView start() {
		TxMainView tx = loginAsDoctor1();
		tx.onWindowFocusChanged(true);
		return tx;
	}

	/**
	 * open adds AppTest.openPatient to start and does not wait for the header, so each test waits
	 * on the field it needs.
	 */
	private static TxMainView open(String chartId) {
		TxMainView tx = start();
		openPatient(tx, chartId);
		return tx;
	}

	/** Picks the mode, types (null: no text), searches and waits for the rows expected ("[]": none). */
	private static void search(View search, int mode, String find, String expected) {
		search.findViewById(mode).performClick();
		if (find != null) setText(search, R.id.EditText_PatientSearch, find);
		search.findViewById(R.id.Button_Search).performClick();
		expectRows(search, expected);
	}

	private static void expectRows(View search, String expected) {
		ListView list = search.findViewById(R.id.ListView_PatientSearch);
		// "[]" means no hit, so the list must be GONE; any other value needs a visible list with
		// an adapter and exactly those names in order.
		waitFor("rows " + expected, () -> expected.equals("[]") ? list.getVisibility() == View.GONE
				: list.getVisibility() == View.VISIBLE && list.getAdapter() != null && names(list).toString().equals(expected));
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		// Trimming lets the comparison ignore blanks before or after the name in the name view.
		for (String name : texts(list, R.id.TextView_Name)) names.add(name.trim());
		return names;
	}

	private static List<String> contents(ListView list) {
		return texts(list, R.id.TextView_Contents);
	}

	/** The text of a view of each row. */
	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		// Each row is built by getView, so the text comes from the adapter's data and rows off
		// screen count too; with no adapter count is -1 and the list stays empty.
		for (int i = 0; i < count(list); i++) texts.add(text(row(list, i), id));
		return texts;
	}

	private static List<String> sorted(List<String> list) {
		List<String> s = new ArrayList<>(list);
		// Sorting a copy leaves the list under test untouched.
		Collections.sort(s);
		return s;
	}

	private static int position(ListView list, String name) {
		List<String> names = names(list);
		// startsWith lets a row match when its text goes on past the name, and the first match
		// wins; fail throws, so -1 is only there to compile.
		for (int i = 0; i < names.size(); i++) if (names.get(i).startsWith(name)) return i;
		fail(name + " not in " + names);
		return -1;
	}

	private static int count(ListView list) {
		// -1 for a missing adapter keeps waits such as count(list) >= 3 false and makes texts
		// return nothing.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** The first row as the list shows it (a long press needs the row in its list). */
	private static View laidOut(ListView list) {
		return shown(list, 0);
	}

	/** The row at the position as the list shows it, scrolled to as the user does. */
	private static View shown(ListView list, int position) {
		// setSelection scrolls to the row; the wait holds until layout puts the position between
		// the first and last visible ones, e.g. position 10 with first visible 7 gives child index
		// 3.
		list.setSelection(position);
		waitFor("row " + position + " shown", () -> list.getChildCount() > 0 && list.getFirstVisiblePosition() <= position
				&& position <= list.getLastVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new view each time, not attached to the
		// list.
		return list.getAdapter().getView(position, null, list);
	}

	private static void waitForPatient(TxMainView tx, String header) {
		waitFor(header, () -> text(tx, R.id.TextView_PatientInfo).startsWith(header));
	}

	private static void dialogButton(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		// idle runs what the button click posted before the caller checks the screen.
		idle();
	}

	private static void setText(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/** A touch released on the view (the panel switches act on ACTION_UP). */
	private static void tap(View view) {
		// Event time and position are 0; only the action is set.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	private static <T extends View> T find(View root, Class<T> type) {
		// Depth-first over children in order; the first view of the type is returned, null when
		// there is none.
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}

	private static List<Map<String, String>> db(String sql) {
		try {
			// Checked exceptions from query are wrapped so lambdas given to waitFor can run SQL.
			return query(sql);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
