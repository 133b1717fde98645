/*
 * Robolectric tests of TxMainView's chart panel, run against a local server and its database. Each
 * test logs in as a doctor through openChart and waits for the treatment list to load, since it
 * fills asynchronously. The tests then check the list, the insert menu and the delete flow against
 * rows read back from the charts table. rowShowing finds a row by its contents text by drawing
 * each adapter row fresh. newNote posts a note straight to the server, so the delete test acts on
 * a row it made itself.
 */
package kr.co.valnero.smartechart.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.valnero.smartechart.AppTest;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.ConsentFormListControl.ConsentFormListControl;
import kr.co.valnero.smartechart.Control.ImageViewer.ImageViewer;
import kr.co.valnero.smartechart.Control.InxTreeControl.InxTreeControl;
import kr.co.valnero.smartechart.Control.NextControl.NextControl;
import kr.co.valnero.smartechart.Control.NoteControl.NoteControl;
import kr.co.valnero.smartechart.Control.OrthoControl.OrthoControl;
import kr.co.valnero.smartechart.Control.PicControl.PicControl;
import kr.co.valnero.smartechart.Control.RootPipeControl.RootPipeControl;
import kr.co.valnero.smartechart.Control.ScanImageViewer.ScanImageViewer;
import kr.co.valnero.smartechart.Control.TabletControl.TabletControl;
import kr.co.valnero.smartechart.Control.TxTreatPlanControl.TxTreatPlanControl;
import kr.co.valnero.smartechart.Control.TxTreeControl.TxTreeControl;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.TxMainView;

/** The chart panel TxChartView: a patient's rows, the insert menu, deleting a row. */
public class ChartPanelTest extends AppTest {

	/** The rows of 홍길동 as the server holds them: one list row each, with kind, date, doctor and text. */
	@Test
	public void showsPatientRows() throws Exception {
		TxMainView tx = openChart("1001");
		ListView list = tx.findViewById(R.id.ListView_TreatList);
		// The list must show exactly as many rows as this patient has with Deleted = 'N', so
		// deleted rows must be left out.
		int held = query("SELECT MasterKey FROM charts WHERE PatientID = 'P0001' AND Deleted = 'N'").size();
		waitFor(held + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == held);

		// rowShowing matches on the contents text only; the kind, date and doctor cells are then
		// read from that same row.
		View row = rowShowing(list, "찬물에 시림");
		assertEquals("CC", text(row, R.id.TextView_KindName));
		assertEquals("2024-05-06", text(row, R.id.TextView_MDate));
		// The doctor cell shows two names, one per line, joined by a newline.
		assertEquals("김민수\n박소연", text(row, R.id.TextView_Doctor));
	}

	/** Each insert-menu button starts its kind's screen with the patient, doctor and kind under the keys that screen reads. */
	@Test
	public void insertMenuOpensEachKind() {
		TxMainView tx = openChart("1002");
		Map<String, Class<? extends Activity>> screens = new LinkedHashMap<>();
		// The eight note kinds all open NoteControl; each of the other thirteen entries below
		// names its own screen, 21 entries in all.
		for (String note : new String[] {"CC", "Dx", "PI", "HPI", "PMH", "IMP", "PDH", "Note"}) screens.put(note, NoteControl.class);
		screens.put("근관치료", RootPipeControl.class);
		screens.put("다음진료", NextControl.class);
		screens.put("치료계획", TxTreatPlanControl.class);
		screens.put("치료계획이미지", TxTreatPlanControl.class);
		screens.put("보험청구", InxTreeControl.class);
		screens.put("처방", InxTreeControl.class);
		screens.put("진료", TxTreeControl.class);
		screens.put("교정", OrthoControl.class);
		screens.put("태블릿", TabletControl.class);
		screens.put("그림", PicControl.class);
		screens.put("동의서", ConsentFormListControl.class);
		screens.put("스캔", ScanImageViewer.class);
		screens.put("X-Ray", ImageViewer.class);

		ViewGroup menu = tx.findViewById(R.id.LinearLayout_InsertMenu);
		// Waits until the menu holds one button per map entry (21), so every button below has an
		// expected screen.
		waitFor("insert menu", () -> menu.getChildCount() == screens.size());
		for (int i = 0; i < menu.getChildCount(); i++) {
			Button button = (Button) menu.getChildAt(i);
			String kind = button.getText().toString();
			// performClick returns true only when the button has a click listener, and the kind's
			// name is the failure message.
			assertTrue(kind, button.performClick());
			Intent intent = nextStarted(tx);
			assertEquals(kind, screens.get(kind).getName(), intent.getComponent().getClassName());
			Map<String, Object> extras = new LinkedHashMap<>();
			// Keys are lowercased, so screens that spell the key differently, such as PatientId
			// and patientid, are compared alike.
			for (String key : intent.getExtras().keySet()) extras.put(key.toLowerCase(), intent.getExtras().get(key));
			assertEquals(kind, "P0002", extras.get("patientid"));
			assertEquals(kind, "D001", extras.get("treatdoctorid"));
			// kindcode is checked only when the screen receives one; kindCode gives, for example,
			// "0010" for CC.
			if (extras.containsKey("kindcode")) assertEquals(kind, kindCode(kind), extras.get("kindcode"));
			if (extras.containsKey("update")) assertEquals(kind, false, extras.get("update"));
		}
	}

	/** A chosen row is deleted after the confirm (TxChartView D1) and leaves the list. */
	@Test
	public void deletesChosenRow() throws Exception {
		// The test deletes a row it creates itself, so the seeded rows stay as they are; key is
		// that row's MasterKey.
		String key = newNote("P0003", "ChartPanelTest 삭제");
		TxMainView tx = openChart("1003");
		ListView list = tx.findViewById(R.id.ListView_TreatList);
		waitFor("new row", () -> list.getAdapter() != null && rowShowing(list, "ChartPanelTest 삭제") != null);

		rowShowing(list, "ChartPanelTest 삭제").performClick();
		// Choosing a row shows the operation bar that holds the delete button.
		assertEquals(View.VISIBLE, tx.findViewById(R.id.LinearLayout_EtcOperation).getVisibility());
		click(tx, R.id.Button_TreatDelete);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains("삭제 하시겠습니까"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The count > 0 check keeps a list that is still empty while reloading from passing the
		// test early.
		waitFor("row gone", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0
				&& rowShowing(list, "ChartPanelTest 삭제") == null);
		// Deleting only sets the Deleted flag to Y; the row itself stays in the table.
		assertEquals("Y", query("SELECT Deleted FROM charts WHERE MasterKey = ?", key).get(0).get("Deleted"));
		assertEquals(View.GONE, tx.findViewById(R.id.LinearLayout_EtcOperation).getVisibility());
	}

	static TxMainView openChart(String chartId) {
		TxMainView tx = loginAsDoctor1();
		tx.onWindowFocusChanged(true); // the panel's width, as on a device once it is laid out
		openPatient(tx, chartId);
		ListView list = tx.findViewById(R.id.ListView_TreatList);
		// Returns once at least one row shows, so the chart used must have rows.
		waitFor("chart of " + chartId, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return tx;
	}

	/** The list row whose text shows the given words, drawn as the list draws it; null if none. */
	static View rowShowing(ListView list, String words) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView inflates a new row for each position, so rows that are not laid
			// out on screen are found too; the first match is returned.
			View row = adapter.getView(i, null, list);
			if (text(row, R.id.TextView_Contents).contains(words)) return row;
		}
		return null;
	}

	static String kindCode(String kindName) {
		// Maps a kind name to its code; any name missing from the table gives null.
		String[][] codes = {{"CC", "0010"}, {"Dx", "0020"}, {"PI", "0030"}, {"HPI", "0031"}, {"PMH", "0040"}, {"IMP", "0050"},
				{"PDH", "0060"}, {"Note", "0070"}, {"다음진료", "0800"}, {"교정", "3010"}, {"태블릿", "4000"}, {"그림", "8000"}};
		for (String[] code : codes) if (code[0].equals(kindName)) return code[1];
		return null;
	}

	/** A Note row of today made on the server as the note screen makes it (TxChartViewInsertNote A1). */
	static String newNote(String patientId, String memo) throws Exception {
		MultipartParams params = new MultipartParams();
		// The same fields the note screen sends for a Note (kind 0070) with request
		// TxChartViewInsertNote and tag A1.
		String[][] fields = {{"request", "TxChartViewInsertNote"}, {"requesttype", "json"}, {"tag", "A1"}, {"patientid", patientId},
				{"kind", "0070"}, {"filterkindno", "0070"}, {"teeth", ""}, {"memo", memo}, {"doctorid", "D001"}, {"assistid", ""},
				{"userid", "D001"}};
		for (String[] field : fields) params.addMultipartContent(field[0], field[1]);
		String reply = ConvertUtilClass.getString(MultipartPost.executeMultipartPost(params,
				"http://127.0.0.1:" + httpPort() + "/RequestPage.aspx"));
		// The JSON reply carries the new row's MasterKey in its Message field.
		return new org.json.JSONObject(reply).getString("Message");
	}
}
