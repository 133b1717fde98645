/*
 * Exercises the treatment plan screen, opened from the chart's insert menu for patient 1003. Each
 * test makes a dated plan with newPlan and adds items through addMemo, the tree, the tablet or the
 * memo screen. It then drives buttons, popovers and dialogs and checks plan_masters, plan_tabs,
 * plan_rows and charts, matched on C45 by the plan key read from mMasterKey. Child screens are
 * reached with openNext, and once they finish their result is handed back with returnResult. cell
 * and query2 rethrow any exception from query unchecked, which lets them run inside waitFor
 * lambdas.
 */
package kr.co.valnero.smartechart.jobs;

import static kr.co.valnero.smartechart.jobs.NoteJobsTest.touch;
import static kr.co.valnero.smartechart.jobs.PictureJobsTest.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import kr.co.valnero.smartechart.AppTest;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Control.ImageViewerControl.ImageViewerControl;
import kr.co.valnero.smartechart.Control.TabletControl.TabletControl;
import kr.co.valnero.smartechart.Control.TxTreatPlanControl.TxTreatPlanControl;
import kr.co.valnero.smartechart.Control.TxTreatPlanControl.TxTreatPlanMemoControl;
import kr.co.valnero.smartechart.Control.TxTreatPlanControl.TxTreatPlanTreeControl;
import kr.co.valnero.smartechart.Tx.TxMainView;

/**
 * Treatment plans from the chart panel (치료계획, kind 0810), their tabs, decision and items.
 * Plans are made on patient 1003; the one with a drawing is dated before the seeded plan PM02, so that
 * no other test's screen opens on it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TreatPlanJobsTest extends AppTest {

	/** 새 계획 with a date, a memo item, 상태/계획자/비고1/종료일/메모, 저장; the plan's chart line reopens it. */
	@Test
	public void newPlanSavedAndReopened() throws Exception {
		TxMainView tx = openChart("1003");
		TxTreatPlanControl plan = newPlan(tx, 2025, 3, 5);
		String key = addMemo(plan, "임플란트 상담", "1500000");
		// C61 holds the date given to newPlan as yyyyMMdd: choose receives month 3 and passes 2 to
		// the 0-based picker, which is stored as 20250305.
		assertEquals("20250305", cell("SELECT C61 FROM plan_masters WHERE C45 = ?", key));

		// Each pick opens a code popover and taps a label; the database keeps the code behind each
		// label, checked below in C70, C71 and C72.
		pick(plan, R.id.Button_TxEtcCode, "진행중");
		pick(plan, R.id.Button_TreatPlaner, "이지은");
		pick(plan, R.id.Button_Bigo1, "가격 문의");
		click(plan, R.id.Button_Date);
		// The end date set here is stored as 20250630 in C21 and is shown as 2025-06-30 when the
		// plan is reopened.
		choose(2025, 6, 30);
		type(plan, R.id.EditText_PlanMemo, "보험 적용 문의");
		click(plan, R.id.Button_Save);
		waitFor("plan saved", plan::isFinishing);
		// The plan screen has finished, so its result is delivered to the chart screen before the
		// saved row is read.
		returnResult(tx, plan);
		Map<String, String> m = query("SELECT * FROM plan_masters WHERE C45 = ?", key).get(0);
		assertEquals("B0102|D002|B0201|20250630|보험 적용 문의", m.get("C70") + "|" + m.get("C71") + "|" + m.get("C72") + "|" + m.get("C21") + "|" + m.get("C52"));

		editRow(tx, key);                                 // the plan's line (0810) on the chart, 수정
		TxTreatPlanControl again = openNext(tx, TxTreatPlanControl.class);
		// The reload is complete once the status button reads 진행중 and the single memo row is
		// listed.
		waitFor("the plan reloaded", () -> text(again, R.id.Button_TxEtcCode).equals("진행중") && rows(again).getChildCount() == 1);
		assertEquals("2025-06-30", text(again, R.id.Button_Date));
		// The reopened screen edits the same plan, not a new one.
		assertEquals(key, field(again, "mMasterKey"));
	}

	/**
	 * A copied tab, a tab added with its first item, 계획확정 + 금액저장, 확정취소, 탭삭제, 전체삭제;
	 * then the plan made before it is shown with its item.
	 */
	@Test
	public void tabsDecisionAndDelete() throws Exception {
		TxMainView tx = openChart("1003");
		// This first plan, dated 2024-01-02 with one item, is the one expected to remain shown
		// after the second plan is deleted at the end.
		TxTreatPlanControl plan = newPlan(tx, 2024, 1, 2);
		addMemo(plan, "남는 계획", "10000");
		// 새 계획 opens the picker again; the second plan, dated 2025-04-01, owns the tabs below, and
		// key refers to it.
		click(plan, R.id.Button_NewPlan);
		choose(2025, 4, 1);
		String key = addMemo(plan, "1안 상담", "100000");
		// The key of the plan's only tab before copying; that tab is deleted later.
		String first = cell("SELECT DetailKey FROM plan_tabs WHERE C45 = ?", key);

		// Copying the tab duplicates its item, so 1안 상담 appears in two rows; Add makes a third
		// tab, which receives 3안 상담.
		click(plan, R.id.Button_Copy);
		waitFor("copied tab", () -> tabs(plan).getChildCount() == 2);
		click(plan, R.id.Button_Add);
		addMemo(plan, "3안 상담", "300000");
		// Ordering by Seq puts the newest tab last, and that tab's key is what the decision below
		// records.
		List<Map<String, String>> tabs = query("SELECT DetailKey FROM plan_tabs WHERE C45 = ? ORDER BY Seq", key);
		assertEquals(3, tabs.size());
		assertEquals(2, query("SELECT * FROM plan_rows WHERE C45 = ? AND MedicalName = '1안 상담'", key).size());
		String third = tabs.get(2).get("DetailKey");
		waitFor("third tab shown", () -> tabs(plan).getChildCount() == 3 && rows(plan).getChildCount() == 1);

		// Deciding applies to the shown third tab: the button reads 확정취소 while decided, and C77
		// holds that tab's key until the decision is cancelled, when C77 becomes empty.
		click(plan, R.id.Button_Decision);
		waitFor("decided", () -> text(plan, R.id.Button_Decision).equals("확정취소"));
		type(plan, R.id.EditText_TotalPrice, "280000");
		click(plan, R.id.Button_PriceSave);
		// The price is stored in C12 as typed, and mDecisionKey on the screen must match the third
		// tab.
		waitFor("price saved", () -> "280000".equals(cell("SELECT C12 FROM plan_masters WHERE C45 = ?", key)) && field(plan, "mDecisionKey").equals(third));
		assertEquals(third, cell("SELECT C77 FROM plan_masters WHERE C45 = ?", key));
		click(plan, R.id.Button_Decision);
		waitFor("decision cancelled", () -> "".equals(cell("SELECT C77 FROM plan_masters WHERE C45 = ?", key))
				&& text(plan, R.id.Button_Decision).equals("계획확정"));

		tabs(plan).getChildAt(0).performClick();          // the first tab, then 탭삭제
		click(plan, R.id.Button_DeleteTab);
		yes();
		waitFor("tab deleted", () -> tabs(plan).getChildCount() == 2);
		assertTrue(query("SELECT * FROM plan_tabs WHERE C45 = ? AND DetailKey = ?", key, first).isEmpty());
		// After 전체삭제 the plan_masters row is gone, while the plan's chart line stays with Deleted
		// set to Y.
		click(plan, R.id.Button_DeleteAll);
		yes();
		waitFor("plan deleted", () -> query2("SELECT * FROM plan_masters WHERE C45 = ?", key).isEmpty());
		assertEquals("Y", cell("SELECT Deleted FROM charts WHERE MasterKey = ?", key));
		// The screen then falls back to the plan made at the start of the test, whose single item
		// is 남는 계획.
		waitFor("the plan left shown with its item", () -> rows(plan).getChildCount() == 1 && find(rows(plan), "남는 계획") != null);
	}

	/**
	 * 서명: the plan's page to sign (S) is signed in the image editor, uploaded by FTP as the app does and recorded with
	 * the plan (SU); the next 서명 shows the signed page, and 닫기 on it leaves the signature kept.
	 */
	@Test
	public void signPlan() throws Exception {
		// The date 2023-02-03 reappears in the expected sign file name below.
		TxTreatPlanControl plan = newPlan(openChart("1003"), 2023, 2, 3);
		String key = addMemo(plan, "서명할 계획", "20000");
		click(plan, R.id.Button_Sign);
		ImageViewerControl sign = openNext(plan, ImageViewerControl.class);
		// The page counts as loaded once the latest dialog is no longer showing; the same signal
		// is used for the reload and for the close.
		waitFor("the page to sign shown", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse("a blank page to sign", inked(sign));
		draw(sign.findViewById(R.id.SPenDrawingView));
		click(sign, R.id.Button_Save);
		waitFor("signed page saved", sign::isFinishing);
		returnResult(plan, sign);
		// String.valueOf turns a missing SignFile into "null", which fails endsWith, so the poll
		// keeps waiting; a match ends in 20230203_, the key and _1.jpg.
		waitFor("plan signed (SU)", () -> String.valueOf(cell("SELECT SignFile FROM plan_masters WHERE C45 = ?", key)).endsWith("/20230203_" + key + "_1.jpg"));
		String signed = cell("SELECT SignFile FROM plan_masters WHERE C45 = ?", key);

		click(plan, R.id.Button_Sign);
		ImageViewerControl again = openNext(plan, ImageViewerControl.class);
		waitFor("the signed page loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue("the signature on the page shown", inked(again));
		click(again, R.id.Button_Close);
		returnResult(plan, again);
		waitFor("closed (SD)", () -> !ShadowDialog.getLatestDialog().isShowing());
		// Closing without saving must leave SignFile unchanged, so it is compared with the value
		// read after signing.
		assertEquals("the signature kept", signed, cell("SELECT SignFile FROM plan_masters WHERE C45 = ?", key));
	}

	/** Whether the image editor's drawing surface, which shows the page as its background, draws any ink. */
	private static boolean inked(ImageViewerControl viewer) {
		// The drawing surface is read by reflection, and the ink check spans its full bounds, from
		// 0,0 to its width and height.
		View page = (View) field(viewer.findViewById(R.id.SPenDrawingView), "mSpenSurfaceView");
		return dark(drawn(page), new Rect(0, 0, page.getWidth(), page.getHeight()));
	}

	/** A row marked 중요, its 진행처리 (완료) and its deletion. */
	@Test
	public void rowImportantStatusDelete() throws Exception {
		TxTreatPlanControl plan = newPlan(openChart("1003"), 2025, 5, 2);
		String key = addMemo(plan, "스케일링 계획", "50000");
		// A row must be selected before each action button; after 중요 the selection is cleared
		// (selectedTreat becomes null), so the row is selected again.
		select(plan, 0);
		click(plan, R.id.Button_Important);
		waitFor("important", () -> "Y".equals(cell("SELECT ImportantYN FROM plan_rows WHERE C45 = ?", key)) && field(plan, "selectedTreat") == null);
		select(plan, 0);
		click(plan, R.id.Button_Processing);
		shadowOfDialog().clickOnItem(1);                  // 완료
		// 완료 is stored as Status E and shown on the row as 완료.
		waitFor("row done", () -> "E".equals(cell("SELECT Status FROM plan_rows WHERE C45 = ?", key)));
		waitFor("shown 완료", () -> rows(plan).getChildCount() == 1 && text(rows(plan).getChildAt(0), R.id.TextView_Status).equals("완료"));
		select(plan, 0);
		click(plan, R.id.Button_Delete);
		yes();
		// query2 is used because this query runs inside the waitFor lambda.
		waitFor("row deleted", () -> query2("SELECT * FROM plan_rows WHERE C45 = ?", key).isEmpty());
	}

	/**
	 * 진료 (plan tree: tooth, item, save popup), the row edited in the memo screen, its teeth set
	 * done (치아처리), and a tablet drawing added to the same tab.
	 */
	@Test
	public void planItems() throws Exception {
		TxMainView tx = openChart("1003");
		TxTreatPlanControl plan = newPlan(tx, 2023, 7, 7);
		click(plan, R.id.Button_Tree);                    // makes the plan (A1), then the tree
		TxTreatPlanTreeControl tree = openNext(plan, TxTreatPlanTreeControl.class);
		// Touching tooth 16 loads the tree, and the wait ends once a 크라운 label is found anywhere
		// in the tree view.
		touch(tree.findViewById(R.id.tooth16));
		waitFor("plan tree (Q1)", () -> label(tree.findViewById(R.id.TreeView), "크라운") != null);
		label(tree.findViewById(R.id.TreeView), "크라운").performClick();
		// Tapping the item opens a save popover in which the SubMemo is typed.
		View save = popover().getContentView();
		type(save, R.id.EditText_SubMemo, "지르코니아");
		click(save, R.id.Button_Save);
		waitFor("tree item saved", tree::isFinishing);
		returnResult(plan, tree);
		String key = (String) field(plan, "mMasterKey");
		Map<String, String> row = query("SELECT * FROM plan_rows WHERE C45 = ?", key).get(0);
		// The row must carry kind Tooth, code U0100 and price 500000 from the tree item, and a
		// ToothNum starting with the touched tooth 16.
		assertEquals("Tooth|U0100|크라운|500000|지르코니아", row.get("Kind") + "|" + row.get("MedicalNo") + "|" + row.get("MedicalName") + "|" + row.get("Price") + "|" + row.get("SubMemo"));
		assertTrue(row.get("ToothNum"), row.get("ToothNum").startsWith("16"));

		select(plan, 0);
		click(plan, R.id.Button_Edit);
		TxTreatPlanMemoControl edit = openNext(plan, TxTreatPlanMemoControl.class);
		// The memo screen shows the price with grouping; the typed 450,000 is stored as 450000.
		assertEquals("500,000", text(edit, R.id.EditText_Price));
		type(edit, R.id.EditText_Price, "450,000");
		click(edit, R.id.Button_FSave);
		waitFor("row edited", edit::isFinishing);
		returnResult(plan, edit);
		assertEquals("450000", cell("SELECT Price FROM plan_rows WHERE C45 = ?", key));

		waitFor("row reloaded", () -> rows(plan).getChildCount() == 1 && text(rows(plan).getChildAt(0), R.id.TextView_Price).equals("450,000"));
		select(plan, 0);
		// 치아처리 opens a tooth popover; marking tooth 16 done turns ToothNum into 16/E.
		click(plan, R.id.Button_ToothProcessing);
		View teeth = popover().getContentView();
		touch(teeth.findViewById(R.id.tooth16));
		click(teeth, R.id.Button_Save);
		waitFor("tooth done", () -> "16/E".equals(cell("SELECT ToothNum FROM plan_rows WHERE C45 = ?", key)) && field(plan, "qa") == null);

		click(plan, R.id.Button_Tablet);
		TabletControl tc = openNext(plan, TabletControl.class);
		tc.onWindowFocusChanged(true);
		stroke(tc.findViewById(R.id.tablet), 40);
		click(tc, R.id.Button_Save);
		waitFor("drawing saved", tc::isFinishing);
		returnResult(plan, tc);
		// Casting DetailSeq to INT orders the rows numerically, putting the tree row first and the
		// tablet row second. Both share one DetailKey, the same tab, and the tablet row's C90
		// holds a comma-separated pair.
		List<Map<String, String>> rows = query("SELECT * FROM plan_rows WHERE C45 = ? ORDER BY CAST(DetailSeq AS INT)", key);
		assertEquals(2, rows.size());
		assertEquals(rows.get(0).get("DetailKey"), rows.get(1).get("DetailKey"));
		assertTrue(rows.get(1).get("C90"), "Tablet".equals(rows.get(1).get("Kind")) && rows.get(1).get("C90").contains(","));
		waitFor("both rows shown", () -> rows(plan).getChildCount() == 2);
	}

	/** A memo item the server refuses (its tab's row numbers cannot be counted) shows the refusal and keeps the entry. */
	@Test
	public void refusedMemoKeepsEntry() throws Exception {
		TxTreatPlanControl plan = newPlan(openChart("1003"), 2022, 8, 9);
		String key = addMemo(plan, "첫 메모", "10000");
		// A row with DetailSeq '-' is inserted into the plan's tab so that the next memo is
		// refused. Wrapping the insert in SELECT from FINAL TABLE lets query, which returns rows,
		// run it.
		query("SELECT C45 FROM FINAL TABLE (INSERT INTO plan_rows (C45, DetailKey, DetailSeq) SELECT C45, DetailKey, '-' FROM plan_tabs WHERE C45 = ?)", key);
		click(plan, R.id.Button_Memo);
		TxTreatPlanMemoControl m = openNext(plan, TxTreatPlanMemoControl.class);
		type(m, R.id.EditText_Memo, "거절될 메모");
		click(m, R.id.Button_ContinueSave);
		// The wait ends on either outcome: a cleared memo field or a showing alert. The assertion
		// then requires that the typed text is kept.
		waitFor("the reply", () -> "".equals(text(m, R.id.EditText_Memo))
				|| ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("거절될 메모", text(m, R.id.EditText_Memo));
		// OLD TABLE lets query run the delete that removes the inserted '-' row.
		query("SELECT C45 FROM OLD TABLE (DELETE FROM plan_rows WHERE C45 = ? AND DetailSeq = '-')", key);
	}

	/** Editing a plan tablet item whose size is not "w,h" opens the tablet editor with the display size. */
	@Test
	public void tabletItemWithoutSizeOpens() throws Exception {
		TxMainView tx = openChart("1003");
		tapText(tx.findViewById(R.id.LinearLayout_InsertMenu), "치료계획");
		TxTreatPlanControl plan = openNext(tx, TxTreatPlanControl.class);
		waitFor("plan dates", () -> chips(plan).getChildCount() > 0);
		// Clicks the date chip tagged PM02, the seeded plan, so that its tablet item is listed.
		for (int i = 0; i < chips(plan).getChildCount(); i++)
			if ("PM02".equals(chips(plan).getChildAt(i).getTag())) chips(plan).getChildAt(i).performClick();
		waitFor("PM02's tablet item", () -> rows(plan).getChildCount() == 1
				&& "PM02".equals(((kr.co.valnero.smartechart.Common.Info.TreatPlan) rows(plan).getItemAtPosition(0)).getMasterKey()));
		select(plan, 0);
		click(plan, R.id.Button_Edit);
		TabletControl tc = openNext(plan, TabletControl.class);
		// The OriWidth extra sent to the tablet editor must equal the application's kWidthPixels,
		// truncated to int and written as text.
		assertEquals(String.valueOf((int) ((kr.co.valnero.smartechart.Common.AppCommonClass) tc.getApplication()).kWidthPixels),
				tc.getIntent().getStringExtra("OriWidth"));
	}

	// ---------------------------------------------------------------------------------------------

	/** 치료계획 from the chart's insert menu, then 새 계획 and a date in the picker. */
	static TxTreatPlanControl newPlan(TxMainView tx, int year, int month, int day) {
		tapText(tx.findViewById(R.id.LinearLayout_InsertMenu), "치료계획");
		TxTreatPlanControl plan = openNext(tx, TxTreatPlanControl.class);
		// The wait accepts either date chips on the screen or an open date picker.
		waitFor("plan dates (Q)", () -> chips(plan).getChildCount() > 0 || ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		click(plan, R.id.Button_NewPlan);
		choose(year, month, day);
		assertEquals("-1", chips(plan).getChildAt(0).getTag());
		return plan;
	}

	/** 메모: a memo item with a price in the current tab; returns the plan's key. */
	static String addMemo(TxTreatPlanControl plan, String memo, String price) {
		// The key is read from mMasterKey only after the item is shown, so the caller gets the key
		// of the plan the item went to.
		click(plan, R.id.Button_Memo);
		TxTreatPlanMemoControl m = openNext(plan, TxTreatPlanMemoControl.class);
		type(m, R.id.EditText_Memo, memo);
		type(m, R.id.EditText_Price, price);
		click(m, R.id.Button_Save);
		waitFor("memo item saved", m::isFinishing);
		returnResult(plan, m);
		waitFor("memo item shown", () -> find(rows(plan), memo) != null);
		return (String) field(plan, "mMasterKey");
	}

	/** The text view showing the label, however deep. */
	static View label(View v, String label) {
		// Searches depth first and returns the first TextView whose whole text equals label. A
		// view is checked before its children, in child order, and null is returned if nothing
		// matches.
		if (v instanceof android.widget.TextView && label.equals(((android.widget.TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = label(((ViewGroup) v).getChildAt(i), label);
				if (found != null) return found;
			}
		return null;
	}

	/**
	 * The picker must be the latest dialog shown. month is 1-based here and is converted to the
	 * picker's 0-based month, so choose(2025, 6, 30) passes 5; idle then runs the work queued by
	 * the OK click.
	 */
	static void choose(int year, int month, int day) {
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Opens the code popover for the given button and taps the row with that label in the
	 * popover's ListView_EtcCode list.
	 */
	static void pick(TxTreatPlanControl plan, int button, String label) {
		click(plan, button);
		tapText(popover().getContentView().findViewById(R.id.ListView_EtcCode), label);
	}

	/**
	 * row is a child index among the list's laid-out views, not an adapter position, so the wait
	 * is for enough children to exist.
	 */
	static void select(TxTreatPlanControl plan, int row) {
		waitFor("row " + row, () -> rows(plan).getChildCount() > row);
		rows(plan).getChildAt(row).performClick();
		idle();
	}

	/**
	 * Confirms the latest alert dialog with its positive button, then idles so the confirmed
	 * action runs.
	 */
	static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Wraps the latest alert in its shadow so that item clicks such as clickOnItem can be made.
	 */
	static ShadowAlertDialog shadowOfDialog() {
		return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	static ListView rows(TxTreatPlanControl plan) {
		return plan.findViewById(R.id.ListView_TreatList);
	}

	static LinearLayout tabs(TxTreatPlanControl plan) {
		return plan.findViewById(R.id.LinearLayout_PlanViewer);
	}

	static ViewGroup chips(TxTreatPlanControl plan) {
		return plan.findViewById(R.id.LinearLayout_PlanDateViewer);
	}

	/**
	 * Every caller selects one column, so the first value of the first row is that cell; null is
	 * returned when there are no rows.
	 */
	static String cell(String sql, Object... args) {
		List<Map<String, String>> rows = query2(sql, args);
		return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
	}

	/**
	 * Lets query run inside lambdas by wrapping any exception in a RuntimeException.
	 */
	static List<Map<String, String>> query2(String sql, Object... args) {
		try {
			return query(sql, args);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
