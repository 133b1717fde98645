package kr.co.valnero.smartechart.jobs;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kr.co.valnero.smartechart.AppTest;
import kr.co.valnero.smartechart.Control.InxTreeControl.InxTreeControl;
import kr.co.valnero.smartechart.Control.InxTreeControl.PopUpViews.InxPrescriptionList;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.TxMainView;

/** Insurance claim items and prescriptions (issue 20, J47-J48). */
public class InxJobsTest extends AppTest {
	static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

	/**
	 * J47: from the chart panel's 보험청구, a disease code by search, a tree bundle on tooth 16, a count step and a Korean
	 * note; each reaches the server, and reopening shows them with the totals the server computes from the items.
	 */
	@Test
	public void entersClaimItems() throws Exception {
		TxMainView tx = loginAsDoctor1();
		openPatient(tx, "1002");
		InxTreeControl inx = NoteJobsTest.openFromInsertMenu(tx, "보험청구", InxTreeControl.class);
		View root = inx.getWindow().getDecorView();
		waitFor("tree bundle", () -> find(root, "레진 묶음") != null);

		click(inx, R.id.Button_SearchDCode);
		ListView found = popover().getContentView().findViewById(R.id.ListView_ItemsSearch);
		NoteJobsTest.clickRow(found, "상아질 우식");
		assertEquals("상아질 우식", text(inx, R.id.Button_DCode));
		assertEquals("주상병", text(inx, R.id.Button_DiseaseKind));

		NoteJobsTest.touch(inx.findViewById(R.id.teethControl).findViewById(R.id.tooth16));
		find(root, "레진 묶음").performClick();
		ListView items = inx.findViewById(R.id.ListView_InxTreatDetail);
		waitFor("bundle item", () -> NoteJobsTest.rowView(items, "광중합형 레진충전") != null);
		assertEquals("60,000", text(inx, R.id.EditText_TotalPrice));
		Map<String, String> item = claim("P0002").get(0);
		assertEquals("16", item.get("ToothNumber"));
		assertEquals("K02.1", item.get("DCode"));

		NoteJobsTest.rowView(items, "광중합형 레진충전").findViewById(R.id.ImageButton_Increase).performClick();
		waitFor("count saved", () -> text(inx, R.id.EditText_TotalPrice).equals("90,000"));
		type(inx, R.id.EditText_TreatNote, "마취 후 시행");
		click(inx, R.id.Button_SaveTreatNote);
		waitFor("note saved", () -> "마취 후 시행".equals(claim("P0002").get(0).get("TreatNote")));
		assertEquals("1.5", claim("P0002").get(0).get("Count"));

		click(inx, R.id.Button_Close);
		returnResult(tx, inx);
		InxTreeControl again = NoteJobsTest.openFromInsertMenu(tx, "보험청구", InxTreeControl.class);
		ListView shown = again.findViewById(R.id.ListView_InxTreatDetail);
		waitFor("items again", () -> NoteJobsTest.rowView(shown, "광중합형 레진충전") != null);
		assertEquals("1.5", text(NoteJobsTest.rowView(shown, "광중합형 레진충전"), R.id.TextView_Cnt));
		assertEquals("90,000", text(again, R.id.EditText_TotalPrice));
		assertEquals("마취 후 시행", text(again, R.id.EditText_TreatNote));
		assertEquals("상아질 우식", text(again, R.id.Button_DCode));
	}

	/**
	 * J48: 처방 opens the prescription list; a bundle's drugs, days and count steps and the pay division are saved;
	 * reopened, a long press deletes one drug and 삭제 the rest.
	 */
	@Test
	public void writesPrescription() throws Exception {
		TxMainView tx = loginAsDoctor1();
		openPatient(tx, "1003");
		InxTreeControl inx = NoteJobsTest.openFromInsertMenu(tx, "처방", InxTreeControl.class);
		waitFor("patient info (P)", () -> !text(inx, R.id.Button_PatientStatus).isEmpty());
		click(inx, R.id.Button_Prescription);
		InxPrescriptionList pres = openNext(inx, InxPrescriptionList.class);
		View root = pres.getWindow().getDecorView();
		waitFor("bundle button", () -> find(root, "항생제 처방") != null);
		find(root, "항생제 처방").performClick();
		ListView drugs = pres.findViewById(R.id.ListView_Prescription);
		waitFor("bundle drugs", () -> NoteJobsTest.rowView(drugs, "이부프로펜정") != null);
		click(pres, R.id.ImageButton_DIncrease);
		click(pres, R.id.ImageButton_DIncrease);
		click(pres, R.id.ImageButton_CIncrease);
		click(pres, R.id.Button_MediPayDiv);
		NoteJobsTest.clickRow(popover().getContentView().findViewById(R.id.ListView_TreatDoctor), "비급여");
		click(pres, R.id.Button_Save);
		waitFor("saved", pres::isFinishing);
		List<Map<String, String>> saved = query("SELECT * FROM prescriptions WHERE PatientID = 'P0003' AND TreatDate = ? ORDER BY PresID", TODAY);
		assertEquals(2, saved.size());
		assertEquals("아목시실린캡슐", saved.get(0).get("Name"));
		assertEquals("3", saved.get(0).get("Days"));
		assertEquals("2", saved.get(1).get("Count"));
		assertEquals("4", saved.get(1).get("MediPayDiv"));
		returnResult(inx, pres);

		click(inx, R.id.Button_Prescription);
		InxPrescriptionList again = openNext(inx, InxPrescriptionList.class);
		ListView stored = again.findViewById(R.id.ListView_Prescription);
		View[] row = {null};
		waitFor("stored drugs", () -> {
			for (int i = 0; i < stored.getChildCount(); i++) if (NoteJobsTest.shows(stored.getChildAt(i), "이부프로펜정")) row[0] = stored.getChildAt(i);
			return row[0] != null;
		});
		assertEquals("1", text(again, R.id.EditText_Seq));
		row[0].findViewById(R.id.LinearLayout_Row).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("one drug deleted", () -> prescriptions("P0003") == 1);
		click(again, R.id.Button_Delete);
		waitFor("all deleted", () -> prescriptions("P0003") == 0);
	}

	static int prescriptions(String patientId) {
		try {
			return query("SELECT PresID FROM prescriptions WHERE PatientID = ? AND TreatDate = ?", patientId, TODAY).size();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The claim items of a patient today, as the server holds them. */
	static List<Map<String, String>> claim(String patientId) {
		try {
			return query("SELECT i.* FROM inx_treats i JOIN inx_days d ON d.InxDayId = i.InxDayId WHERE d.PatientID = ? AND d.TreatDate = ?"
					+ " ORDER BY i.Num, i.ListIndex", patientId, TODAY);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The shown text view with exactly this text, or null. */
	static View find(View v, String shown) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(shown)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View in = find(((ViewGroup) v).getChildAt(i), shown);
				if (in != null) return in;
			}
		return null;
	}
}
