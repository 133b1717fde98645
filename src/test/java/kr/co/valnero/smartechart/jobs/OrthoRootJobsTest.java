/*
 * Drives the ortho chart and root canal screens through their views, starting from the treatment
 * main view, then checks the stored rows. Each test logs in, opens a patient, opens a screen from
 * the insert menu with the helpers imported from NoteJobsTest, acts on it, and polls with waitFor
 * until the screen or the database shows the result before asserting. The local helpers scope view
 * lookups to the ortho detail area. They also wrap query so that lookups can run inside wait
 * conditions and in helpers without a throws clause.
 */
package kr.co.valnero.smartechart.jobs;

import static kr.co.valnero.smartechart.jobs.NoteJobsTest.*;
import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kr.co.valnero.smartechart.AppTest;
import kr.co.valnero.smartechart.Control.OrthoControl.OrthoControl;
import kr.co.valnero.smartechart.Control.RootPipeControl.RootPipeControl;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.TxMainView;

/** Ortho chart and root canal measurements. Native graphics: the pen canvas copies its pixels. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrthoRootJobsTest extends AppTest {

	/**
	 * 교정 from the insert menu (3010): a tick, a tooth and a memo, "계속" stores it (A1) and
	 * clears the screen; tab 교정 진행 (3060): elastics, a tick and a drawing, "저장" stores it with
	 * its files; the chart row reopens with what was saved and an edit changes it (U5).
	 */
	@Test
	public void orthoChart() throws Exception {
		TxMainView tx = openPatient1();
		OrthoControl ortho = openFromInsertMenu(tx, "교정", OrthoControl.class);
		ViewGroup tabs = ortho.findViewById(R.id.LinearLayout_TabMenu);
		// Eleven tabs is the full menu, the same count as the kinds table in tabsAndTodoNotes;
		// clicking before they are built would find no row.
		waitFor("tabs", () -> tabs.getChildCount() == 11);
		clickRow(list(ortho, R.id.ListView_A), "브라켓 부착");
		// The lookup is scoped to teethControl because the elastic control also has a tooth13 view
		// (used below), and an unscoped findViewById could return that one instead.
		touch(ortho.findViewById(R.id.teethControl).findViewById(R.id.tooth13));
		click(ortho, R.id.Button_Text);
		type(ortho, R.id.EditText_Contents, "상악 브라켓 J45");
		// 계속 stores the entry but keeps the screen open, so the test waits on the stored row
		// rather than on the screen finishing.
		click(ortho, R.id.Button_Continue);
		waitFor("first entry saved", () -> rows("상악 브라켓 J45").size() == 1);
		Map<String, String> first = rows("상악 브라켓 J45").get(0);
		assertEquals("3010", first.get("KindNo"));
		assertEquals("OI10", first.get("MedicalNo"));
		assertEquals("브라켓 부착", first.get("MedicalName"));
		assertEquals("13", first.get("Tooth"));
		// The content field is looked up again on each poll, since it may be rebuilt while the
		// screen clears; the check passes only once it exists and is empty.
		waitFor("screen cleared", () -> ortho.findViewById(R.id.EditText_Contents) != null && text(ortho, R.id.EditText_Contents).isEmpty());

		tab(ortho, "교정 진행");
		View elastic = ortho.findViewById(R.id.elasticControl);
		// The elastic teeth are only shown on the 교정 진행 tab, so this also checks that the tab
		// switch took effect.
		assertTrue(elastic.isShown());
		touch(elastic.findViewById(R.id.tooth13));
		touch(elastic.findViewById(R.id.tooth43));
		clickRow(list(ortho, R.id.ListView_A), "0.014 NiTi");
		draw(ortho.findViewById(R.id.PenDrawingView).findViewById(R.id.tablet));
		click(ortho, R.id.Button_Save);
		waitFor("OrthoControl closed", ortho::isFinishing);
		Map<String, String> second = query("SELECT * FROM charts WHERE PatientID = 'P0001' AND KindNo = '3060' AND MedicalNo = 'OI08'").get(0);
		// The two touched teeth are stored joined with a comma in touch order: 13 then 43 gives
		// "13,43".
		assertEquals("13,43", second.get("Tooth"));
		assertTrue(scanFile(second.get("ImageFtpName")).length() > 0);
		assertTrue(scanFile(second.get("AnnotationFtpName")).length() > 0);
		// Hands the closed screen's result back to the main view so its chart list reloads with
		// the new rows.
		returnResult(tx, ortho);

		ListView chart = tx.findViewById(R.id.ListView_TreatList);
		// chartRow matches by substring of the row's contents text, because a chart line can show
		// more than the ortho name alone.
		waitFor("chart row", () -> chartRow(chart, "브라켓 부착") != null);
		chartRow(chart, "브라켓 부착").performClick();
		click(tx, R.id.Button_TreatEdit);
		OrthoControl edit = openNext(tx, OrthoControl.class);
		waitFor("saved tick shown", () -> rowView(list(edit, R.id.ListView_A), "브라켓 부착") != null
				&& ((CheckBox) rowView(list(edit, R.id.ListView_A), "브라켓 부착").findViewById(R.id.CheckBox_Ortho)).isChecked());
		assertEquals("상악 브라켓 J45", text(edit, R.id.EditText_Contents));
		type(edit, R.id.EditText_Contents, "상악 브라켓 고침 J45");
		click(edit, R.id.Button_Save);
		waitFor("edit saved", edit::isFinishing);
		// The same MasterKey before and after proves the edit rewrote the first entry rather than
		// adding a new line.
		assertEquals(first.get("MasterKey"), rows("상악 브라켓 고침 J45").get(0).get("MasterKey"));
	}

	/** An ortho entry the server refuses shows the server's message; the screen stays open with result code 3. */
	@Test
	public void refusedOrthoShowsServersMessage() throws Exception {
		OrthoControl ortho = openFromInsertMenu(openPatient1(), "교정", OrthoControl.class);
		clickRow(list(ortho, R.id.ListView_A), "브라켓 부착");
		saveIsRefused(ortho);
	}

	/**
	 * Every ortho tab builds its plain detail view (OrthoDetailA..F) with its first group (Q5); the to-do tab adds (A2),
	 * edits (U2) and deletes (D1) a note.
	 */
	@Test
	public void tabsAndTodoNotes() throws Exception {
		OrthoControl ortho = openFromInsertMenu(openPatient1(), "교정", OrthoControl.class);
		ViewGroup tabs = ortho.findViewById(R.id.LinearLayout_TabMenu);
		LinearLayout main = ortho.findViewById(R.id.LinearLayout_Main);
		// One child in LinearLayout_Main means the first tab's detail view has replaced any
		// earlier one.
		waitFor("tabs and the first detail", () -> tabs.getChildCount() == 11 && main.getChildCount() == 1);
		// Each entry gives the tab label, the detail class suffix and the expected first group
		// title; the two to-do tabs have no title, so their entries hold only two values.
		String[][] kinds = {{"교정", "A", "교정 장치"}, {"상담", "A", "상담 내용"}, {"종료", "A", "종료 확인"}, {"진단", "B", "골격"}, {"장치", "B", "장치 종류"},
				{"교정 진행", "C", "와이어"}, {"장착", "C", "장착 부위"}, {"분석", "D", "측모 분석"}, {"유지", "E", "유지 장치"}, {"다음 할 일", "F"}, {"할 일", "F"}};
		for (String[] kind : kinds) {
			tab(ortho, kind[0]);
			waitFor(kind[0] + " detail", () -> main.getChildCount() == 1);
			// The tab label is the failure message, so a mismatch names the tab that built the
			// wrong view.
			assertEquals(kind[0], "OrthoDetail" + kind[1], main.getChildAt(0).getClass().getSimpleName());
			if (kind.length > 2) assertEquals(kind[0], kind[2], text(main.getChildAt(0), R.id.TextView_TitleA));
		}

		// After the loop the last tab clicked is 할 일, so ListView_A is now its to-do list.
		ListView todos = list(ortho, R.id.ListView_A);
		type(ortho, R.id.EditText_Memo, "새 할 일 J45");
		click(ortho, R.id.Button_MemoAdd);
		waitFor("added note listed", () -> rowView(todos, "새 할 일 J45") != null);
		// TxCode is kept as the note's key, because the name changes on edit and the row vanishes
		// on delete.
		String code = held("SELECT TxCode FROM ortho_todos WHERE TxName = ? AND Kind = '3091'", "새 할 일 J45").get(0).get("TxCode");

		View row = rowView(todos, "새 할 일 J45");
		row.findViewById(R.id.ImageButton_Update).performClick();
		EditText note = row.findViewById(R.id.EditText_Note);
		note.setText("고친 할 일 J45");
		note.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor("edited note", () -> "고친 할 일 J45".equals(todoName(code)));
		assertNotNull(rowView(todos, "고친 할 일 J45"));

		rowView(todos, "고친 할 일 J45").findViewById(R.id.ImageButton_Delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("note gone", () -> rowView(todos, "고친 할 일 J45") == null);
		assertNull(todoName(code));
	}

	/**
	 * 근관치료 from the insert menu: today's date, tooth 16 lists its canals (Q1), WL, a tick
	 * and a reference, a canal added (SelectRootControl), 저장 (A1); the saved treatment is listed
	 * (Q2) and selected again with its values.
	 */
	@Test
	public void measureRootCanal() throws Exception {
		TxMainView tx = openPatient1();
		RootPipeControl root = openFromInsertMenu(tx, "근관치료", RootPipeControl.class);
		// Uses the same yyyy-MM-dd form as the date button's label.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		waitFor("new entry of today", () -> text(root, R.id.Button_Date).equals(today));
		ListView canals = root.findViewById(R.id.ListView_InsertRootPipe);
		touch(root.findViewById(R.id.tooth16));
		// Touching tooth 16 fills the canal list with its three canals.
		waitFor("canals of 16", () -> canals.getAdapter() != null && canals.getAdapter().getCount() == 3);

		View mb = rowView(canals, "MB");
		((EditText) mb.findViewById(R.id.EditText_WL)).setText("20.5");
		((CheckBox) mb.findViewById(R.id.CheckBox_F)).setChecked(true);
		((EditText) mb.findViewById(R.id.EditText_Reference)).setText("MB 교두");
		click(root, R.id.Button_AddRoot);
		popup().findViewById(R.id.Button_AddMB2).performClick();
		popup().findViewById(R.id.Button_Confirm).performClick();
		// Confirming the added MB2 canal grows the list from three rows to four.
		assertEquals(4, canals.getAdapter().getCount());
		click(root, R.id.Button_Save);

		ListView saved = root.findViewById(R.id.ListView_InsertedRootPipe);
		waitFor("saved treatment listed", () -> saved.getAdapter() != null && saved.getAdapter().getCount() > 0);
		// The row is picked by today's date and the canal name MB; the assertions below show which
		// column holds each value entered on that row.
		Map<String, String> row = query("SELECT * FROM root_pipes WHERE PatientID = 'P0001' AND C28 = ? AND C26 = 'MB'", today).get(0);
		assertEquals("20.5", row.get("C46"));
		assertEquals("Y", row.get("F"));
		assertEquals("MB 교두", row.get("C64"));
		assertEquals("Y", row.get("Chk"));
		// MB2 shares MB's C84 value, so the added canal went into the same treatment.
		assertEquals(1, query("SELECT * FROM root_pipes WHERE C84 = ? AND C26 = 'MB2'", row.get("C84")).size());
		// C84 is the MasterKey of the chart line, and that line carries tooth 16.
		assertEquals("16", query("SELECT Tooth FROM charts WHERE MasterKey = ?", row.get("C84")).get(0).get("Tooth"));
		waitFor("saved values shown again", () -> canals.getAdapter() != null && rowView(canals, "MB") != null
				&& text(rowView(canals, "MB"), R.id.EditText_WL).equals("20.5"));
		// These checks use the laid-out child rather than an adapter-built view, because only
		// laid-out views have real widths.
		assertTrue(canals.getChildAt(0).findViewById(R.id.EditText_Reference).getWidth() > 100); // MB's reference has room
		assertEquals(canals.getChildAt(0).findViewById(R.id.CheckBox_04).getWidth(), canals.getChildAt(0).findViewById(R.id.CheckBox_06).getWidth()); // .06 in full
		// Once a saved treatment is selected its date can no longer be changed.
		assertFalse(root.findViewById(R.id.Button_Date).isEnabled());
	}

	/**
	 * A treatment on a picked date is filed under that date; unticking a saved canal deletes
	 * it (D1), 치아삭제 deletes a tooth's canals (D3), 삭제 the whole treatment (D2) and a new
	 * entry of today follows.
	 */
	@Test
	public void pickDateAndDelete() throws Exception {
		TxMainView tx = loginAsDoctor1();
		openPatient(tx, "1003");
		RootPipeControl root = openFromInsertMenu(tx, "근관치료", RootPipeControl.class);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		waitFor("new entry of today", () -> text(root, R.id.Button_Date).equals(today));
		click(root, R.id.Button_Date);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based: 0 means January, so the button should show 2024-01-15.
		picker.updateDate(2024, 0, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2024-01-15", text(root, R.id.Button_Date));
		ListView canals = root.findViewById(R.id.ListView_InsertRootPipe);
		touch(root.findViewById(R.id.tooth16));
		waitFor("canals of 16", () -> canals.getAdapter() != null && canals.getAdapter().getCount() == 3);
		touch(root.findViewById(R.id.tooth17));
		waitFor("canals of 16, 17", () -> canals.getAdapter() != null && canals.getAdapter().getCount() == 6);
		// Each canal gets a WL of "2" followed by its index, so row 0 gets "20" and row 5 gets
		// "25".
		for (int i = 0; i < 6; i++) ((EditText) canals.getAdapter().getView(i, null, canals).findViewById(R.id.EditText_WL)).setText("2" + i);
		click(root, R.id.Button_Save);
		// pipes orders by C34 and then by C27 as a number, so index 0 is the first canal of tooth
		// 16.
		waitFor("6 canals saved", () -> pipes("P0003").size() == 6);
		String key = pipes("P0003").get(0).get("C84");
		// The chart line carries the picked date, not today's date.
		assertEquals("2024-01-15", held("SELECT MDate FROM charts WHERE MasterKey = ?", key).get(0).get("MDate"));
		waitFor("saved treatment selected", () -> !root.findViewById(R.id.Button_Date).isEnabled() && rowView(canals, "DB") != null
				&& text(canals.getAdapter().getView(0, null, canals), R.id.EditText_WL).equals("20"));

		((CheckBox) canals.getAdapter().getView(0, null, canals).findViewById(R.id.CheckBox_Chk)).setChecked(false);
		// Unticking a saved canal asks for confirmation; the delete happens only after the
		// positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("canal deleted", () -> pipes("P0003").size() == 5);

		// The rebuilt list shows six rows again, although only five are still stored.
		waitFor("list again", () -> canals.getAdapter() != null && canals.getAdapter().getCount() == 6);
		// Row 5 is the last of tooth 17's three canals, since tooth 16's three come first;
		// clicking it selects tooth 17 for 치아삭제.
		canals.getAdapter().getView(5, null, canals).performClick();
		click(root, R.id.Button_ToothDelete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Five stored canals less tooth 17's remaining three leaves two.
		waitFor("tooth 17 deleted", () -> pipes("P0003").size() == 2);
		assertTrue(held("SELECT * FROM root_pipes WHERE C84 = ? AND C34 = '17'", key).isEmpty());

		waitFor("treatment selected again", () -> !root.findViewById(R.id.Button_Date).isEnabled());
		click(root, R.id.Button_Delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("treatment deleted", () -> pipes("P0003").isEmpty());
		// Deleting the treatment flags its chart line as deleted rather than removing it.
		assertEquals("Y", held("SELECT Deleted FROM charts WHERE MasterKey = ?", key).get(0).get("Deleted"));
		// After the delete the screen starts a new entry dated today, with the date button enabled
		// again.
		waitFor("new entry", () -> text(root, R.id.Button_Date).equals(today) && root.findViewById(R.id.Button_Date).isEnabled());
	}

	/**
	 * 김영희's treatment of 2024-05-06, opened from the chart and saved untouched (A1): showing
	 * its ticked options checks no canal, so its unchecked canals stay unchecked.
	 */
	@Test
	public void savedUntouchedKeepsCanalsUnchecked() throws Exception {
		TxMainView tx = loginAsDoctor1();
		openPatient(tx, "1002");
		// TreatmentEntryJobsTest.chartRow returns the list index of the line, or a negative value
		// until the line is listed.
		waitFor("row M0008 on the chart", () -> TreatmentEntryJobsTest.chartRow(tx, "M0008") >= 0);
		TreatmentEntryJobsTest.row(tx.findViewById(R.id.ListView_TreatList), TreatmentEntryJobsTest.chartRow(tx, "M0008")).performClick();
		click(tx, R.id.Button_TreatEdit);
		RootPipeControl root = openNext(tx, RootPipeControl.class);
		ListView canals = root.findViewById(R.id.ListView_InsertRootPipe);
		waitFor("its canals shown", () -> canals.getAdapter() != null && rowView(canals, "ML") != null
				&& text(rowView(canals, "MB"), R.id.EditText_WL).equals("20.5"));
		click(root, R.id.Button_Save);
		// The save button being enabled again is the sign that the save and the reload have both
		// finished.
		waitFor("saved and reloaded", () -> root.findViewById(R.id.Button_Save).isEnabled());
		// Both MB and ML stay stored with Chk 'N', so showing the options ticked a canal in
		// neither of them.
		assertEquals(2, held("SELECT * FROM root_pipes WHERE C84 = 'M0008' AND C26 IN ('MB', 'ML') AND Chk = 'N'").size());
	}

	/**
	 * The ordering by C34 and then by C27 as a number puts the rows in a fixed order, so tests can
	 * pick rows by index.
	 */
	private static List<Map<String, String>> pipes(String patient) {
		return held("SELECT * FROM root_pipes WHERE PatientID = ? ORDER BY C34, CAST(C27 AS INT)", patient);
	}

	/**
	 * Both lookups stay inside orthoView and wait for the current detail view to contain the id,
	 * because the detail is built after the tab is chosen.
	 */
	private static ListView list(OrthoControl ortho, int id) {
		View view = ortho.findViewById(R.id.orthoView);
		waitFor("ortho detail", () -> view.findViewById(id) != null);
		return view.findViewById(id);
	}

	/**
	 * Clicks every tab whose label matches exactly, then idles so the click's work finishes before
	 * the caller looks at the detail view.
	 */
	private static void tab(OrthoControl ortho, String label) {
		ViewGroup tabs = ortho.findViewById(R.id.LinearLayout_TabMenu);
		for (int i = 0; i < tabs.getChildCount(); i++)
			if (((TextView) tabs.getChildAt(i)).getText().toString().equals(label)) tabs.getChildAt(i).performClick();
		idle();
	}

	/** The chart panel's row whose text shows the words, or null. */
	private static View chartRow(ListView chart, String words) {
		// Unlike NoteJobsTest.rowView, which needs an exact text match, this matches a substring
		// of one field.
		ListAdapter adapter = chart.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, chart);
			if (text(row, R.id.TextView_Contents).contains(words)) return row;
		}
		return null;
	}

	/**
	 * Only rows not flagged as deleted are returned, so a soft-deleted copy with the same memo is
	 * not counted.
	 */
	private static List<Map<String, String>> rows(String memo) {
		return held("SELECT * FROM charts WHERE Memo = ? AND Deleted = 'N'", memo);
	}

	/**
	 * Returns null when no row has the code, which tabsAndTodoNotes reads as the note being
	 * deleted.
	 */
	private static String todoName(String code) {
		List<Map<String, String>> r = held("SELECT TxName FROM ortho_todos WHERE TxCode = ?", code);
		return r.isEmpty() ? null : r.get(0).get("TxName");
	}

	/**
	 * Turns a failing query into an AssertionError, so the callers and their wait conditions need
	 * no checked exception handling.
	 */
	private static List<Map<String, String>> held(String sql, Object... args) {
		try {
			return query(sql, args);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
