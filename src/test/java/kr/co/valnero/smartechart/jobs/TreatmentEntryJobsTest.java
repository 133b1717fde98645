package kr.co.valnero.smartechart.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

import kr.co.valnero.smartechart.AppTest;
import kr.co.valnero.smartechart.Common.Info.Treat;
import kr.co.valnero.smartechart.Common.Info.TreatSet;
import kr.co.valnero.smartechart.Control.NoteControl.NoteControl;
import kr.co.valnero.smartechart.Control.Pen.PenDrawingView;
import kr.co.valnero.smartechart.Control.TreatSetControl.TreatSetControl;
import kr.co.valnero.smartechart.Control.TxTreeControl.TxTreeControl;
import kr.co.valnero.smartechart.Control.TxTreeControl.TxTreeSelect;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.TxMainView;

/** Treatment entry: fee tree, edit a treatment, ADA memo, phrase drawings. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TreatmentEntryJobsTest extends AppTest {

	/**
	 * A fee line with an option (whose count dialog, closed, changes nothing), tooth, rate and note, 저장후계속 (TxMainView opens the tree again,
	 * now with the patient's name), then a drawing and 저장후닫기; both are on the server and the chart.
	 * The first, edited from the chart, keeps its tooth.
	 */
	@Test
	public void enterTreatmentFromFeeTree() throws Exception {
		TxMainView tx = openPatient3();
		TxTreeControl tree = openFromInsertMenu(tx, "진료", TxTreeControl.class);
		TxTreeSelect select = openTreeItem(tree);

		click(masterRow(select, 0), R.id.ImageButton_Increase);
		ListView details = select.findViewById(R.id.ListView_SubList);
		waitFor("options (TxTreeSelect QB)", () -> details.getAdapter() != null);
		closeCountDialog(row(details, 0));
		click(row(details, 0), R.id.ImageButton_Increase);
		touch(select.findViewById(R.id.tooth16));
		type(select, R.id.EditText_TreatRate, "10");
		type(select, R.id.EditText_Contents, "J22 레진 메모");
		click(select, R.id.Button_SaveContinue);
		waitFor("first treatment saved", select::isFinishing);
		returnResult(tree, select);
		returnResult(tx, tree);

		Map<String, String> first = one("SELECT * FROM charts WHERE Memo = 'J22 레진 메모'");
		assertEquals("P0003", first.get("PatientID"));
		assertEquals("2000", first.get("KindNo"));
		assertEquals("16", first.get("Tooth"));
		assertEquals("U0010,U0011", first.get("TxSelectNos"));
		assertEquals("90000", first.get("Price"));
		assertEquals("교합면(1.0)", one("SELECT * FROM chart_fees WHERE MasterKey = ? AND MedicalNo = 'U0011'",
				first.get("MasterKey")).get("SelectionName"));

		tree = openNext(tx, TxTreeControl.class);
		assertEquals("이철수", tree.getIntent().getStringExtra("PatientName"));
		select = openTreeItem(tree);
		type(select, R.id.EditText_Contents, "J22 그림");
		draw(select.findViewById(R.id.tablet));
		click(select, R.id.Button_SaveClose);
		waitFor("second treatment saved", select::isFinishing);
		returnResult(tree, select);
		returnResult(tx, tree);

		Map<String, String> second = one("SELECT * FROM charts WHERE Memo = 'J22 그림'");
		String drawing = second.get("ImageFtpName");
		assertTrue(drawing, drawing.endsWith("_1003_이철수.jpg"));
		assertTrue("uploaded", new File(serverFolder(), "Scan/" + drawing.substring(0, 4) + "/" + drawing.substring(4, 6) + "/"
				+ drawing.substring(6, 8) + "/" + drawing).isFile());
		waitFor("both on the chart", () -> chartRow(tx, first.get("MasterKey")) >= 0 && chartRow(tx, second.get("MasterKey")) >= 0);

		select = editFromChart(tx, first.get("MasterKey"));
		type(select, R.id.EditText_Contents, "J22 레진 고침");
		click(select, R.id.Button_SaveClose);
		waitFor("edit saved", select::isFinishing);
		returnResult(tx, select);
		assertEquals("16", one("SELECT Tooth FROM charts WHERE Memo = 'J22 레진 고침' AND Deleted = 'N'").get("Tooth"));
	}

	/**
	 * A treatment edited from the chart moves to a new master key with its new fee lines; the
	 * count dialog, closed, changes nothing.
	 */
	@Test
	public void editTreatment() throws Exception {
		addTreatment("TJ23", "J23 전");
		TxMainView tx = openPatient3();
		TxTreeSelect select = editFromChart(tx, "TJ23");
		assertEquals(1, ((ListView) select.findViewById(R.id.ListView_ParentList)).getAdapter().getCount());
		assertEquals("J23 전", text(select, R.id.EditText_Contents));

		closeCountDialog(masterRow(select, 0));
		click(masterRow(select, 0), R.id.ImageButton_Increase);
		type(select, R.id.EditText_Contents, "J23 후");
		click(select, R.id.Button_SaveClose);
		waitFor("edit saved", select::isFinishing);
		returnResult(tx, select);

		assertEquals("Y", one("SELECT Deleted FROM charts WHERE MasterKey = 'TJ23'").get("Deleted"));
		Map<String, String> moved = one("SELECT * FROM charts WHERE Memo = 'J23 후' AND Deleted = 'N'");
		assertEquals("U0010,U0011", moved.get("TxSelectNos"));
		assertEquals("2", one("SELECT Count FROM chart_fees WHERE MasterKey = ? AND MedicalNo = 'U0011'", moved.get("MasterKey")).get("Count"));
		waitFor("moved row on the chart", () -> chartRow(tx, moved.get("MasterKey")) >= 0 && chartRow(tx, "TJ23") < 0);
	}

	/**
	 * A save the server refuses (the line was deleted meanwhile) shows the server's message and
	 * keeps the screen open with its input.
	 */
	@Test
	public void refusedSaveShowsServersMessageAndKeepsInput() throws Exception {
		addTreatment("TS8", "S8 전");
		TxMainView tx = openPatient3();
		TxTreeSelect select = editFromChart(tx, "TS8");
		query("SELECT MasterKey FROM OLD TABLE (DELETE FROM charts WHERE MasterKey = 'TS8')");
		type(select, R.id.EditText_Contents, "S8 후");
		click(select, R.id.Button_SaveClose);
		waitFor("the server's message", () -> "수정할 진료 내역이 없습니다.".equals(message()));
		assertFalse(select.isFinishing());
		assertEquals("S8 후", text(select, R.id.EditText_Contents));
	}

	/**
	 * The memo icon of a counted fee line lists the ADA memos; the picked one goes into the line. A minus
	 * at count 0 keeps it at 0, so one plus counts it once.
	 */
	@Test
	public void pickAdaMemo() throws Exception {
		TxMainView tx = openPatient3();
		TxTreeSelect select = openTreeItem(openFromInsertMenu(tx, "진료", TxTreeControl.class));
		View row = masterRow(select, 0);
		click(row, R.id.ImageButton_Decrease);
		click(row, R.id.ImageButton_Increase);
		click(row, R.id.ImageButton_Memo);
		PopupWindow memoList = popover();
		View popup = memoList.getContentView();
		ListView memos = popup.findViewById(R.id.ListView_ADAMemo);
		waitFor("ADA memos (TxTreeControl QA)", () -> memos.getAdapter() != null && memos.getAdapter().getCount() > 0);
		memos.performItemClick(null, 0, 0);
		popup.findViewById(R.id.Button_Save).performClick();
		idle();
		String summary = text(select, R.id.TextView_Contents);
		assertTrue(summary, summary.contains("레진 1면(1.0) : Resin-based composite - one surface"));
		assertFalse(memoList.isShowing());
	}

	/**
	 * On a note, 상용구등록 keeps the drawing as a set; 상용구보기 lists it (kind, doctor), a picked
	 * set is drawn onto the canvas, and the set can be deleted.
	 */
	@Test
	public void phraseDrawings() throws Exception {
		TxMainView tx = openPatient3();
		NoteControl note = openFromInsertMenu(tx, "CC", NoteControl.class);
		draw(note.findViewById(R.id.tablet));
		int before = query("SELECT * FROM treat_sets").size();
		click(note, R.id.ImageButton_TreatSet);
		dialogButton(DialogInterface.BUTTON_NEGATIVE);                           // 상용구등록
		waitFor("set saved", () -> "저장 했습니다.".equals(message()));
		assertEquals(before + 1, query("SELECT * FROM treat_sets").size());
		Map<String, String> set = one("SELECT * FROM treat_sets ORDER BY KeyID DESC LIMIT 1");
		assertEquals("0010", set.get("Kind"));

		TreatSetControl sets = openSets(note);
		ListView list = sets.findViewById(R.id.Listview_TreatSet);
		waitFor("sets (TxChartView TS)", () -> position(list, set.get("KeyID")) >= 0);
		row(list, position(list, set.get("KeyID"))).performLongClick();
		returnResult(note, sets);
		PenDrawingView canvas = note.findViewById(R.id.PenDrawingView);
		waitFor("set drawn onto the canvas", () -> canvas.getObjectCount() == 2);    // its stroke added to the one drawn

		TreatSetControl again = openSets(note);
		ListView list2 = again.findViewById(R.id.Listview_TreatSet);
		waitFor("sets", () -> position(list2, set.get("KeyID")) >= 0);
		click(row(list2, position(list2, set.get("KeyID"))), R.id.ImageButton_Delete);
		dialogButton(DialogInterface.BUTTON_POSITIVE);                           // 예
		waitFor("set deleted (TxChartView DT)", () -> position(list2, set.get("KeyID")) < 0);
		assertTrue(query("SELECT * FROM treat_sets WHERE KeyID = ?", set.get("KeyID")).isEmpty());
	}

	// ----- helpers -----

	static TxMainView openPatient3() {
		TxMainView tx = loginAsDoctor1();
		openPatient(tx, "1003");
		return tx;
	}

	static <T extends Activity> T openFromInsertMenu(TxMainView tx, String kind, Class<T> screen) {
		ViewGroup menu = tx.findViewById(R.id.LinearLayout_InsertMenu);
		Button[] found = new Button[1];
		waitFor("insert menu " + kind, () -> {
			for (int i = 0; i < menu.getChildCount(); i++)
				if (((Button) menu.getChildAt(i)).getText().toString().equals(kind)) found[0] = (Button) menu.getChildAt(i);
			return found[0] != null;
		});
		found[0].performClick();
		return openNext(tx, screen);
	}

	/** A treatment line of 레진충전 (with a 레진 1면 fee line) for patient 1003, made on the server. */
	static void addTreatment(String key, String memo) throws Exception {
		query("SELECT MasterKey FROM FINAL TABLE (INSERT INTO charts (MasterKey, PatientID, MDate, KindNo, FilterKindNo, Tooth, MedicalNo,"
				+ " MedicalName, Memo, EtcMemos, DoctorID, Price, OrdNo, ImageKey, DetailKey, MobileYN) VALUES (?, 'P0003',"
				+ " FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), '2000', '2000', '16', 'U0010', '레진충전', ?, ?, 'D001', '100000', '9', 'G01', 'T101', 'C'))",
				key, memo, memo);
		query("SELECT MasterKey FROM FINAL TABLE (INSERT INTO chart_fees (MasterKey, MedicalNo, MedicalName, Count, Price, TreatPrice)"
				+ " VALUES (?, 'U0010', '레진충전', '1', '100000', '100000'), (?, 'U0011', '레진 1면', '1', '100000', '100000'))", key, key);
	}

	/** Picks the chart line and taps 수정; waits for its saved fee lines. */
	static TxTreeSelect editFromChart(TxMainView tx, String key) {
		waitFor("row " + key + " on the chart", () -> chartRow(tx, key) >= 0);
		row(tx.findViewById(R.id.ListView_TreatList), chartRow(tx, key)).performClick();
		click(tx, R.id.Button_TreatEdit);
		TxTreeSelect select = openNext(tx, TxTreeSelect.class);
		ListView masters = select.findViewById(R.id.ListView_ParentList);
		waitFor("saved fee lines (TxTreeSelect QC)", () -> masters.getAdapter() != null);
		return select;
	}

	/** Opens 보존 > 충전 > 레진충전 and waits for its fee lines. */
	static TxTreeSelect openTreeItem(TxTreeControl tree) {
		View root = tree.getWindow().getDecorView();
		waitFor("fee tree (TxTreeControl Q3, Q4)", () -> withText(root, "충전") != null);
		withText(root, "충전").performClick();
		withText(root, "레진충전").performClick();
		TxTreeSelect select = openNext(tree, TxTreeSelect.class);
		ListView masters = select.findViewById(R.id.ListView_ParentList);
		waitFor("fee lines (TxTreeSelect QA)", () -> masters.getAdapter() != null);
		return select;
	}

	/** 상용구보기 from the note's set button. */
	static TreatSetControl openSets(NoteControl note) {
		click(note, R.id.ImageButton_TreatSet);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		return openNext(note, TreatSetControl.class);
	}

	static void dialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	/** A locked line is not opened for editing by a doctor without the lock right (이지은). */
	@Test
	public void lockedTreatmentIsNotEdited() throws Exception {
		addTreatment("TLOCK", "잠긴 진료");
		query("SELECT MasterKey FROM FINAL TABLE (UPDATE charts SET Lock = 'Y' WHERE MasterKey = 'TLOCK')");
		TxMainView tx = login(startLoginView(), "2", "2");
		openPatient(tx, "1003");
		waitFor("row TLOCK on the chart", () -> chartRow(tx, "TLOCK") >= 0);
		row(tx.findViewById(R.id.ListView_TreatList), chartRow(tx, "TLOCK")).performClick();
		while (shadowOf(tx).getNextStartedActivity() != null) ; // what the start asked for
		click(tx, R.id.Button_TreatEdit);
		assertEquals("잠김글 입니다.", message());
		assertNull(shadowOf(tx).getNextStartedActivity());
	}

	/** A long press on the line's count opens its dialog, and 닫기 leaves the count as it was. */
	static void closeCountDialog(View line) {
		longPress(line.findViewById(R.id.TextView_Cnt));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	static int position(ListView list, String keyId) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			if (((TreatSet) a.getItem(i)).getMasterKey().equals(keyId)) return i;
		return -1;
	}

	static View masterRow(TxTreeSelect select, int position) {
		return row(select.findViewById(R.id.ListView_ParentList), position);
	}

	/** The list's row view at position (laid out, or else made by its adapter). */
	static View row(ListView list, int position) {
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		return child != null ? child : list.getAdapter().getView(position, null, list);
	}

	static int chartRow(TxMainView tx, String masterKey) {
		ListAdapter a = ((ListView) tx.findViewById(R.id.ListView_TreatList)).getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			if (((Treat) a.getItem(i)).getMasterKey().equals(masterKey)) return i;
		return -1;
	}

	static TextView withText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	static Map<String, String> one(String sql, Object... args) throws Exception {
		List<Map<String, String>> rows = query(sql, args);
		assertEquals(sql, 1, rows.size());
		return rows.get(0);
	}
}
