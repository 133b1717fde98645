package kr.co.valnero.smartechart.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.valnero.smartechart.AppTest;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Info.PatientManager;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;
import kr.co.valnero.smartechart.Control.NoteControl.NoteControl;
import kr.co.valnero.smartechart.Control.TeethControl.TeethControl;
import kr.co.valnero.smartechart.Control.TeethControl.Tooth;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.PopoverView.MedicalAlertView;
import kr.co.valnero.smartechart.Tx.PopoverView.TreatImportPopList;
import kr.co.valnero.smartechart.Tx.TxMainView;

/** The chart tools of TxMainView: filter, doctor, assistants, important rows, caution, alerts, post-its. */
public class ChartToolJobsTest extends AppTest {

	/** Only the ticked kinds are listed after 저장, and the choice and options stay with the login. */
	@Test
	public void filter() throws Exception {
		TxMainView tx = open("1001");
		click(tx, R.id.Button_ChartFilter);
		assertEquals(View.VISIBLE, tx.findViewById(R.id.LinearLayout_Filter).getVisibility());
		ListView kinds = tx.findViewById(R.id.ListView_ChartFilter);
		for (int i = 0; i < kinds.getAdapter().getCount(); i++) {
			View row = kinds.getAdapter().getView(i, null, kinds);
			if (text(row, R.id.TextView_CodeName).equals("진료")) row.performClick();
		}
		click(tx, R.id.CheckBox_ViewPrice);
		click(tx, R.id.Button_FilterSave);

		int treatments = query("SELECT MasterKey FROM charts WHERE PatientID = 'P0001' AND KindNo = '2000' AND Deleted = 'N'").size();
		ListView list = tx.findViewById(R.id.ListView_TreatList);
		waitFor("treatments only", () -> list.getAdapter() != null && list.getAdapter().getCount() == treatments);
		SharedPreferences prefs = tx.getSharedPreferences("kr.co.valnero.smartechart.Tx", 0);
		assertEquals("2000", prefs.getString("CheckedChartFilterList1", ""));
		assertTrue(prefs.getBoolean("CheckedViewPrice1", false));

		TxMainView again = open("1001");
		ListView list2 = again.findViewById(R.id.ListView_TreatList);
		assertEquals(treatments, list2.getAdapter().getCount());
	}

	/** A text filter turns the button into 상세필터닫기; tapping it lists every row again. */
	@Test
	public void textFilterAndItsClearing() {
		TxMainView tx = open("1001");
		ListView list = tx.findViewById(R.id.ListView_TreatList);
		int all = list.getAdapter().getCount();
		click(tx, R.id.Button_ChartFilter);
		type(tx, R.id.EditText_Search, "레진");
		click(tx, R.id.Button_FilterSave);
		assertEquals("상세필터닫기", text(tx, R.id.Button_ChartFilter));
		waitFor("레진 rows", () -> list.getAdapter() != null && list.getAdapter().getCount() < all && list.getAdapter().getCount() > 0);
		click(tx, R.id.Button_ChartFilter);
		assertEquals("필터", text(tx, R.id.Button_ChartFilter));
		waitFor("all rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == all);
	}

	/** A picked doctor becomes the treating doctor and clears the assistant; 변경 moves a row to a doctor. */
	@Test
	public void treatDoctor() throws Exception {
		String key = newNote("P0003", "ChartToolJobsTest 진료의");
		TxMainView tx = open("1003");
		click(tx, R.id.Button_TreatDoctor);
		ListView doctors = popover().getContentView().findViewById(R.id.ListView_TreatDoctor);
		waitFor("doctors", () -> doctors.getAdapter() != null && doctors.getAdapter().getCount() == 3);
		doctors.performItemClick(null, 1, 1);
		idle();
		assertEquals("이지은", text(tx, R.id.Button_TreatDoctor));
		assertEquals(" ", text(tx, R.id.Button_Assist));

		ListView list = tx.findViewById(R.id.ListView_TreatList);
		waitFor("new row", () -> list.getAdapter() != null && rowShowing(list, "ChartToolJobsTest 진료의") != null);
		rowShowing(list, "ChartToolJobsTest 진료의").performClick();
		click(tx, R.id.Button_TreatDoctorChange);
		ListView change = popover().getContentView().findViewById(R.id.ListView_TreatDoctor);
		waitFor("doctors", () -> change.getAdapter() != null && change.getAdapter().getCount() == 3);
		change.performItemClick(change.getAdapter().getView(2, null, change), 2, 2);
		click(popover().getContentView(), R.id.Button_Save);
		waitFor("row's doctor", () -> "D003".equals(cell("SELECT DoctorID FROM charts WHERE MasterKey = ?", key)));
	}

	/** The ticked assistant is kept: shown on the button and ticked when the popover opens again. */
	@Test
	public void assists() {
		TxMainView tx = open("1003");
		waitFor("the patient's assistant", () -> text(tx, R.id.Button_Assist).equals("정하늘"));
		click(tx, R.id.Button_TreatDoctor);
		ListView doctors = popover().getContentView().findViewById(R.id.ListView_TreatDoctor);
		waitFor("doctors", () -> doctors.getAdapter() != null && doctors.getAdapter().getCount() == 3);
		doctors.performItemClick(null, 0, 0); // 김민수, whose assistants are 박소연 and 최유진
		click(tx, R.id.Button_Assist);
		ListView assists = popover().getContentView().findViewById(R.id.ListView_Assist);
		waitFor("assists", () -> assists.getAdapter() != null && assists.getAdapter().getCount() == 3);
		rowShowing(assists, "최유진").performClick();
		assertEquals("최유진", text(tx, R.id.Button_Assist));

		tx.dialogDismiss(); // the popover closes (its view is torn down) and opens again
		click(tx, R.id.Button_Assist);
		ListView again = popover().getContentView().findViewById(R.id.ListView_Assist);
		waitFor("assists", () -> again.getAdapter() != null && again.getAdapter().getCount() == 3);
		assertTrue(((kr.co.valnero.smartechart.Common.Info.Assist) again.getAdapter().getItem(2)).getChecked());
	}

	/** A row marked for the popup is offered once; confirming it clears its mark on the server. */
	@Test
	public void importantRows() throws Exception {
		String key = newNote("P0003", "ChartToolJobsTest 중요");
		post("TxChartView", "UP", "masterkey", key, "treatimportpop", "Y", "userid", "D001");
		TxMainView tx = open("1003");
		waitFor("popup", () -> popover().getContentView() instanceof android.view.ViewGroup
				&& ((android.view.ViewGroup) popover().getContentView()).getChildAt(0) instanceof TreatImportPopList);
		View popup = popover().getContentView();
		rowShowing(popup.findViewById(R.id.ListView_TreatKind), "ChartToolJobsTest 중요").performClick();
		click(popup, R.id.Button_ImportYN);
		waitFor("mark cleared", () -> "N".equals(cell("SELECT TreatImportPop FROM charts WHERE MasterKey = ?", key)));
	}

	/** The caution text typed is saved for the patient. */
	@Test
	public void caution() throws Exception {
		TxMainView tx = open("1003");
		click(tx, R.id.Button_Caution);
		View caution = popover().getContentView();
		type(caution, R.id.EditText_Content, "라텍스 알레르기 주의");
		click(caution, R.id.Button_Save);
		waitFor("saved", () -> "라텍스 알레르기 주의".equals(cell("SELECT EtcMemos FROM patients WHERE ID = 'P0003'")));
	}

	/** A post-it is added, edited and deleted. */
	@Test
	public void postIts() throws Exception {
		TxMainView tx = open("1003");
		click(tx, R.id.Button_PostIt);
		View view = popover().getContentView();
		type(view, R.id.EditText_Content, "ChartToolJobsTest 포스트잇");
		click(view, R.id.Button_Save);
		String sql = "SELECT PostIt FROM postits WHERE PatientID = 'P0003' AND PostIt LIKE 'ChartToolJobsTest%'";
		waitFor("added", () -> "ChartToolJobsTest 포스트잇".equals(cell(sql)));

		ListView list = view.findViewById(R.id.ListView_PostIt);
		waitFor("listed", () -> rowShowing(list, "ChartToolJobsTest 포스트잇") != null);
		list.performItemClick(rowShowing(list, "ChartToolJobsTest 포스트잇"), 0, 0);
		type(view, R.id.EditText_Content, "ChartToolJobsTest 수정");
		click(view, R.id.Button_Save);
		waitFor("edited", () -> "ChartToolJobsTest 수정".equals(cell(sql)));

		waitFor("listed", () -> rowShowing(list, "ChartToolJobsTest 수정") != null);
		list.performItemClick(rowShowing(list, "ChartToolJobsTest 수정"), 0, 0);
		click(view, R.id.Button_Delete);
		waitFor("deleted", () -> cell(sql) == null);
	}

	/**
	 * The ticked alerts and a remark typed on a long press (which leaves the tick) are kept and
	 * shown on the button; an alert ticked and unticked again is not stored.
	 */
	@Test
	public void medicalAlerts() throws Exception {
		TxMainView tx = open("1003");
		click(tx, R.id.Button_MedicalAlert);
		View view = popover().getContentView();
		ListView list = view.findViewById(R.id.ListView_MedicalAlert);
		waitFor("alerts (Q11)", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		View row = null;
		for (int i = 0; i < list.getChildCount(); i++)
			if (PatientInfoJobsTest.allText(list.getChildAt(i)).contains("고혈압")) row = list.getChildAt(i);
		row.performClick();
		longPress(row);
		AlertDialog remark = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(remark).getView()).setText("경계성");
		remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		rowShowing(list, "당뇨").performClick(); // the last ticked row has no remark
		rowShowing(list, "심장질환").performClick();
		rowShowing(list, "심장질환").performClick();
		click(view, R.id.Button_Save);
		waitFor("shown on the button (Q3)", () -> text(tx, R.id.Button_MedicalAlert).equals("고혈압(경계성),당뇨"));
		assertEquals("[{AlertID=A01, CheckYn=Y, Remark=경계성}, {AlertID=A02, CheckYn=Y, Remark=}]",
				query("SELECT AlertID, CheckYn, Remark FROM patient_alerts WHERE PatientID = 'P0003' ORDER BY AlertID").toString());
	}

	/** A save the server refuses (the patient is no longer on record) shows the server's message. */
	@Test
	public void refusedAlertSaveShowsServersMessage() throws Exception {
		TxMainView tx = open("1003");
		PatientManager gone = new PatientManager();
		gone.setPatientid("P0999");
		MedicalAlertView view = new MedicalAlertView(tx, null, gone); // as the chart panel's button makes it
		ListView list = view.findViewById(R.id.ListView_MedicalAlert);
		waitFor("alerts (Q11)", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		rowShowing(list, "당뇨").performClick();
		view.findViewById(R.id.Button_Save).performClick();
		waitFor("the server's message", () -> "환자 정보가 없습니다.".equals(TreatmentEntryJobsTest.message()));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** In the note screen's teeth, 설정 marks an implant, an extraction and a pontic; 확인 redraws them. */
	@Test
	public void teethStatus() throws Exception {
		TxMainView tx = loginAsDoctor1();
		openPatient(tx, "1003");
		NoteControl note = NoteJobsTest.openFromInsertMenu(tx, "Note", NoteControl.class);
		TeethControl teeth = note.findViewById(R.id.teethControl);
		click(teeth, R.id.Button_Set);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View set = shadowOf(dialog).getView();
		String[] numbers = {"16", "26", "36"}, flags = {"I", "E", "P"};
		int[] modes = {R.id.ToggleButton_I, R.id.ToggleButton_E, R.id.ToggleButton_P}, ids = {R.id.tooth16, R.id.tooth26, R.id.tooth36};
		for (int i = 0; i < 3; i++) {
			String number = numbers[i], flag = flags[i];
			click(set, modes[i]);
			NoteJobsTest.touch(set.findViewById(ids[i]));
			waitFor("tooth " + number + " saved (S3)", () -> flag.equals(cell(
					"SELECT TeethFlag FROM teeth_status WHERE PatientID = 'P0003' AND TeethNo = ?", number)));
		}
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 확인
		for (int i = 0; i < 3; i++) {
			Tooth tooth = teeth.findViewById(ids[i]);
			String flag = flags[i];
			waitFor("tooth " + numbers[i] + " redrawn (QT)", () -> tooth.getToothStatus().equals(flag));
		}
	}

	static TxMainView open(String chartId) {
		TxMainView tx = loginAsDoctor1();
		tx.onWindowFocusChanged(true);
		openPatient(tx, chartId);
		ListView list = tx.findViewById(R.id.ListView_TreatList);
		waitFor("chart of " + chartId, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return tx;
	}

	/** The row (drawn as the list draws it) whose text shows the words; null if none. */
	static View rowShowing(ListView list, String words) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (PatientInfoJobsTest.allText(row).contains(words)) return row;
		}
		return null;
	}

	static String cell(String sql, Object... args) {
		try {
			java.util.List<java.util.Map<String, String>> rows = query(sql, args);
			return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A call of RequestPage.aspx made as another client of the clinic makes it. */
	static JSONObject post(String request, String tag, String... fields) throws Exception {
		MultipartParams params = new MultipartParams();
		params.addMultipartContent("request", request);
		params.addMultipartContent("requesttype", "json");
		params.addMultipartContent("tag", tag);
		for (int i = 0; i < fields.length; i += 2) params.addMultipartContent(fields[i], fields[i + 1]);
		return new JSONObject(ConvertUtilClass.getString(MultipartPost.executeMultipartPost(params,
				"http://127.0.0.1:" + httpPort() + "/RequestPage.aspx")));
	}

	/** A Note row of today, as the note screen saves it (TxChartViewInsertNote A1); its key. */
	static String newNote(String patientId, String memo) throws Exception {
		return post("TxChartViewInsertNote", "A1", "patientid", patientId, "kind", "0070", "filterkindno", "0070", "teeth", "",
				"memo", memo, "doctorid", "D001", "assistid", "", "userid", "D001").getString("Message");
	}
}
