package kr.co.valnero.smartechart.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kr.co.valnero.smartechart.AppTest;
import kr.co.valnero.smartechart.Control.InxTreeControl.InxTreeControl;
import kr.co.valnero.smartechart.Control.InxTreeControl.PopUpViews.InxPrescriptionList;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.TxMainView;

/** Insurance claim items and prescriptions. */
public class InxJobsTest extends AppTest {
	static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

	/**
	 * From the chart panel's 보험청구, a disease code by search, a tree bundle on tooth 16, a count step and a Korean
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
	 * 처방 opens the prescription list; a bundle's drugs, days and count steps and the pay division are saved;
	 * reopened, a long press deletes one drug and 삭제 the rest.
	 */
	@Test
	public void writesPrescription() throws Exception {
		TxMainView tx = loginAsDoctor1();
		openPatient(tx, "1003");
		InxTreeControl inx = NoteJobsTest.openFromInsertMenu(tx, "처방", InxTreeControl.class);
		waitFor("patient info (P)", () -> !text(inx, R.id.Button_PatientStatus).isEmpty());
		assertEquals("의료급여", text(inx, R.id.Button_UnionType));
		InxPrescriptionList pres = prescribeBundle(inx);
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

	/**
	 * A day that holds only a prescription loads again as a new day: 상병, a tooth and a bundle are stored as
	 * number 1 with its 주상병, and the prescription stays.
	 */
	@Test
	public void entersItemsOnPrescriptionOnlyDay() throws Exception {
		TxMainView tx = loginAsDoctor1();
		openPatient(tx, "1003");
		InxTreeControl inx = NoteJobsTest.openFromInsertMenu(tx, "처방", InxTreeControl.class);
		waitFor("today loaded (P follows Q)", () -> !text(inx, R.id.Button_PatientStatus).isEmpty());
		pickDate(inx, 2024, 2, 12, "초진");
		InxPrescriptionList pres = prescribeBundle(inx);
		click(pres, R.id.Button_Save);
		waitFor("saved", pres::isFinishing);
		returnResult(inx, pres);

		pickDate(inx, 2024, 2, 13, "재진");                 // the 12th is a visit before it
		pickDate(inx, 2024, 2, 12, "초진");                 // the day of the prescription again
		enterBundle(inx, "상아질 우식", R.id.tooth36);
		Map<String, String> item = query("SELECT i.* FROM inx_treats i JOIN inx_days d ON d.InxDayId = i.InxDayId"
				+ " WHERE d.PatientID = 'P0003' AND d.TreatDate = '20240312'").get(0);
		assertEquals("1", item.get("Num"));
		assertEquals("1", item.get("DiseaseKind"));
		assertEquals("36", item.get("ToothNumber"));
		assertEquals(2, query("SELECT * FROM prescriptions WHERE PatientID = 'P0003' AND TreatDate = '20240312'").size());
		click(inx, R.id.Button_Prescription);
		InxPrescriptionList again = openNext(inx, InxPrescriptionList.class);
		waitFor("the prescription listed (PB)", () -> NoteJobsTest.rowView(again.findViewById(R.id.ListView_Prescription), "이부프로펜정") != null);
	}

	/** 처방전: the prescription list opened and the 항생제 처방 bundle's drugs listed. */
	static InxPrescriptionList prescribeBundle(InxTreeControl inx) {
		click(inx, R.id.Button_Prescription);
		InxPrescriptionList pres = openNext(inx, InxPrescriptionList.class);
		View root = pres.getWindow().getDecorView();
		waitFor("bundle button", () -> find(root, "항생제 처방") != null);
		find(root, "항생제 처방").performClick();
		waitFor("bundle drugs", () -> NoteJobsTest.rowView(pres.findViewById(R.id.ListView_Prescription), "이부프로펜정") != null);
		return pres;
	}

	/** The date button: this day picked; waits until the day's division (초진 or 재진) is shown. */
	static void pickDate(InxTreeControl inx, int year, int month, int day, String treatDiv) {
		click(inx, R.id.Button_TreatDate);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the day loaded", () -> text(inx, R.id.Button_TreatDiv).equals(treatDiv));
	}

	/**
	 * 주상병 on number 2 makes number 1 부상병 on the server too; the doctor picker lists the working doctors
	 * and the pick becomes the number's and (주상병) the day's doctor; reopened with no prescription, 처방전 is blue.
	 */
	@Test
	public void keepsOneMainDiseaseAndPicksDoctor() throws Exception {
		TxMainView tx = loginAsDoctor1();
		openPatient(tx, "1001");
		InxTreeControl inx = NoteJobsTest.openFromInsertMenu(tx, "보험청구", InxTreeControl.class);
		enterBundle(inx, "상아질 우식", R.id.tooth16);
		waitFor("number 2", () -> inx.findViewById(R.id.Button_TreatNum2).isShown());
		click(inx, R.id.Button_TreatNum2);
		enterBundle(inx, "만성 치은염", R.id.tooth26);
		assertEquals("부상병", text(inx, R.id.Button_DiseaseKind));

		click(inx, R.id.Button_DiseaseKind);
		NoteJobsTest.clickRow(popover().getContentView().findViewById(R.id.ListView_TreatDoctor), "주상병");
		waitFor("number 1 부상병", () -> "2".equals(claim("P0001").get(0).get("DiseaseKind")));
		assertEquals("1", claim("P0001").get(1).get("DiseaseKind"));
		click(inx, R.id.Button_TreatDoctor);
		NoteJobsTest.clickRow(popover().getContentView().findViewById(R.id.ListView_TreatDoctor), "이지은");
		waitFor("day's doctor", () -> "D002".equals(day("P0001").get("TreatDoctorId")));
		assertEquals("D002", claim("P0001").get(1).get("DoctorID"));

		click(inx, R.id.Button_Close);
		returnResult(tx, inx);
		InxTreeControl again = NoteJobsTest.openFromInsertMenu(tx, "보험청구", InxTreeControl.class);
		waitFor("number 1 again", () -> text(again, R.id.Button_DiseaseKind).equals("부상병"));
		assertEquals("이지은", text(again, R.id.Button_TreatDoctor));
		assertEquals(R.drawable.selector_btn_blue, shadowOf(again.findViewById(R.id.Button_Prescription).getBackground()).getCreatedFromResId());
	}

	/**
	 * On 홍길동's 2024-05-01 (초진), + warns until a disease code is picked; searched items keep their tab's
	 * insurance division (약제 2, 치료재료 3); a
	 * resin filling first asks its cavity and surface (JX999forResin) and is stored with them once answered; a
	 * non-insured one keeps its division (4) once answered.
	 */
	@Test
	public void entersSearchedItems() throws Exception {
		TxMainView tx = loginAsDoctor1();
		openPatient(tx, "1001");
		InxTreeControl inx = NoteJobsTest.openFromInsertMenu(tx, "보험청구", InxTreeControl.class);
		waitFor("today (재진)", () -> text(inx, R.id.Button_TreatDiv).equals("재진"));
		pickDate(inx, 2024, 4, 1, "초진");
		NoteJobsTest.touch(inx.findViewById(R.id.teethControl).findViewById(R.id.tooth16));
		click(inx, R.id.ImageButton_InxItemAdd);              // no disease code picked on the new day yet
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertEquals("상병을 선택 해야 합니다.", String.valueOf(shadowOf(warning).getMessage()));
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(inx, R.id.Button_SearchDCode);
		NoteJobsTest.clickRow(popover().getContentView().findViewById(R.id.ListView_ItemsSearch), "상아질 우식");
		ListView items = inx.findViewById(R.id.ListView_InxTreatDetail);
		addBySearch(inx, R.id.Button_Medicine, "아목", "아목시실린캡슐");
		waitFor("medicine", () -> NoteJobsTest.rowView(items, "아목시실린캡슐") != null);
		assertEquals("2", claimed("AMX").get("InsuranceDiv"));
		addBySearch(inx, R.id.Button_TreatMaterial, "시멘트", "글래스아이오노머 시멘트");
		waitFor("material", () -> NoteJobsTest.rowView(items, "글래스아이오노머 시멘트") != null);
		assertEquals("3", claimed("B0101").get("InsuranceDiv"));

		addBySearch(inx, R.id.Button_Act, "복합레진", "광중합형 복합레진 충전(1면)");
		AlertDialog ask = resinPrompt();
		assertNull(claimed("U0239"));
		Spinner cavity = ask.findViewById(R.id.Spinner_Cavity);
		cavity.setSelection(2);
		waitFor("cavity 3", () -> cavity.getSelectedView() != null && NoteJobsTest.shows(cavity.getSelectedView(), "3"));
		idle();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("resin stored", () -> NoteJobsTest.rowView(items, "광중합형 복합레진 충전(1면)") != null);
		assertEquals("3/1", query("SELECT PNote FROM inx_particulars p JOIN inx_days d ON d.InxDayId = p.InxDayId"
				+ " WHERE d.PatientID = 'P0001' AND d.TreatDate = '20240501' AND p.PCode = 'JX999'").get(0).get("PNote"));

		query("SELECT Code FROM FINAL TABLE (INSERT INTO inx_items VALUES ('U0240', '복합레진 충전(2면) 비급여', '80000', 'N', '', '', '', '4'))");
		addBySearch(inx, R.id.Button_NonIns, "2면", "복합레진 충전(2면) 비급여");
		resinPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("non-insured resin stored", () -> NoteJobsTest.rowView(items, "복합레진 충전(2면) 비급여") != null);
		assertEquals("4", claimed("U0240").get("InsuranceDiv"));
	}

	/** Waits for the resin filling's cavity and surface prompt (not the save's progress dialog). */
	static AlertDialog resinPrompt() {
		waitFor("resin prompt", () -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
				&& ShadowAlertDialog.getLatestDialog().findViewById(R.id.Spinner_Cavity) != null);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Picks a disease code by search, touches a tooth and taps 레진 묶음; waits until the number shows its item. */
	static void enterBundle(InxTreeControl inx, String disease, int tooth) {
		View root = inx.getWindow().getDecorView();
		waitFor("tree bundle", () -> find(root, "레진 묶음") != null);
		click(inx, R.id.Button_SearchDCode);
		NoteJobsTest.clickRow(popover().getContentView().findViewById(R.id.ListView_ItemsSearch), disease);
		NoteJobsTest.touch(inx.findViewById(R.id.teethControl).findViewById(tooth));
		find(root, "레진 묶음").performClick();
		ListView items = inx.findViewById(R.id.ListView_InxTreatDetail);
		waitFor("bundle item", () -> NoteJobsTest.rowView(items, "광중합형 레진충전") != null);
	}

	/** The item search (+) on a tab: the word searched and the found row tapped. */
	static void addBySearch(InxTreeControl inx, int tab, String find, String name) {
		click(inx, R.id.ImageButton_InxItemAdd);
		View search = popover().getContentView();
		click(search, tab);
		type(search, R.id.EditText_ItemsSearch, find);
		click(search, R.id.Button_Search);
		NoteJobsTest.clickRow(search.findViewById(R.id.ListView_ItemsSearch), name);
	}

	/** 홍길동's claim item of 2024-05-01 with this code, or null. */
	static Map<String, String> claimed(String code) throws Exception {
		List<Map<String, String>> items = query("SELECT i.* FROM inx_treats i JOIN inx_days d ON d.InxDayId = i.InxDayId"
				+ " WHERE d.PatientID = 'P0001' AND d.TreatDate = '20240501' AND i.ItemsCode = ?", code);
		return items.isEmpty() ? null : items.get(0);
	}

	/** The claim day of a patient today. */
	static Map<String, String> day(String patientId) {
		try {
			return query("SELECT * FROM inx_days WHERE PatientID = ? AND TreatDate = ?", patientId, TODAY).get(0);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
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
