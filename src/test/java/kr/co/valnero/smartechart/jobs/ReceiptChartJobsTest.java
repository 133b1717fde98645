/*
 * Runs a receipt entry from chart 1002's 수납 popover through to the server. It fills the price,
 * assistant, content and a drawing, then checks the receipt_charts row, the signature popover and
 * the memo popover that follow in turn, and the files saved in the server folder. The shown helper
 * stores the popover it reads in a field, and the final isShowing check uses that field.
 */
package kr.co.valnero.smartechart.jobs;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Spinner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import kr.co.valnero.smartechart.AppTest;
import kr.co.valnero.smartechart.Control.ReceiptChartControl.PopUpView.ReceiptChartMemo;
import kr.co.valnero.smartechart.Control.ReceiptChartControl.PopUpView.SSignView;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.TxMainView;

/** The receipt chart popovers of the chart panel's 수납 button. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptChartJobsTest extends AppTest {

	/** An entry (date, price, assistant, content, drawing), then its signature and its memo reach the server. */
	@Test
	public void receiptEntrySignatureMemo() throws Exception {
		TxMainView tx = ChartToolJobsTest.open("1002");
		click(tx, R.id.Button_ReceiptChart);
		View add = popover().getContentView();
		Spinner assists = add.findViewById(R.id.spinner1);
		// The assistant list fills after the popover opens, so the spinner is polled until it
		// holds three entries.
		waitFor("assistants (TxReceiptChart QD)", () -> assists.getAdapter() != null && assists.getAdapter().getCount() == 3);
		type(add, R.id.EditText_ReceiptPrice, "12345");
		// The price field shows digits grouped as they are typed, while the stored Price keeps the
		// plain 12345.
		assertEquals("12,345", text(add, R.id.EditText_ReceiptPrice));
		type(add, R.id.EditText_Content, "ReceiptChartJobsTest 스케일링");
		draw(add.findViewById(R.id.SPenDrawingView));
		click(add, R.id.Button_Save);

		waitFor("the signature popover", () -> shown() instanceof SSignView);
		List<Map<String, String>> rows = query("SELECT ReceiptChartID AS \"id\", PatientID AS \"patient\", Price AS \"price\","
				+ " AssistID AS \"assist\", ReceiptDate AS \"date\", Annotation AS \"drawing\" FROM receipt_charts WHERE Content = ?",
				"ReceiptChartJobsTest 스케일링");
		assertEquals(1, rows.size());
		Map<String, String> row = rows.get(0);
		assertEquals("P0002", row.get("patient"));
		assertEquals("12345", row.get("price"));
		assertEquals("N001", row.get("assist"));
		// ReceiptDate is expected to be today, formatted yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), row.get("date"));
		// Annotation names the drawing file relative to the server folder.
		assertTrue(new File(serverFolder(), row.get("drawing")).isFile());

		draw(shown().findViewById(R.id.SPenDrawingView));
		click(shown(), R.id.Button_Save);
		assertTrue(shown() instanceof ReceiptChartMemo);
		type(shown(), R.id.EditText_Content, "카드 결제, 영수증 발급");
		click(shown(), R.id.Button_Save);
		// popover was last set by the shown() call in the memo's save click, so this checks that
		// the same window has closed.
		assertFalse(popover.isShowing());

		String memo = "SELECT Memo FROM receipt_charts WHERE ReceiptChartID = ?", sign = "SELECT Sign FROM receipt_charts WHERE ReceiptChartID = ?";
		// Memo and Sign are polled until the memo text matches and Sign is no longer empty.
		waitFor("memo and signature saved", () -> "카드 결제, 영수증 발급".equals(ChartToolJobsTest.cell(memo, row.get("id")))
				&& !"".equals(ChartToolJobsTest.cell(sign, row.get("id"))));
		assertTrue(new File(serverFolder(), ChartToolJobsTest.cell(sign, row.get("id"))).isFile());
	}

	/**
	 * Set by each shown() call, so it holds the last popover read.
	 */
	private PopupWindow popover;

	/** The popup view the showing popover (QuickAction) holds. */
	private View shown() {
		popover = popover();
		return ((ViewGroup) popover.getContentView()).getChildAt(0);
	}
}
