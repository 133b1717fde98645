package kr.co.valnero.smartechart.jobs;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import kr.co.valnero.smartechart.AppTest;
import kr.co.valnero.smartechart.Control.ConsentFormControl.ConsentFormControl;
import kr.co.valnero.smartechart.Control.ConsentFormListControl.ConsentFormListControl;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.TxMainView;

/**
 * The patient information panel RxPatientView: its eleven side lists and the consent state.
 * The panel marks a menu row by its place among the list's children, so all eleven rows must show at
 * once, as on the clinic's tablets: a taller screen than AppTest's, for this host's larger text rows.
 */
@Config(qualifiers = "w1280dp-h1000dp-land-mdpi")
public class PatientInfoJobsTest extends AppTest {

	/** The header masks the resident number; each menu row shows its list of the server's rows. */
	@Test
	public void sideLists() {
		TxMainView tx = showPatientInfo("1001");
		waitFor("header", () -> text(tx, R.id.TextView_PatientName).equals("홍길동"));
		assertEquals("800101-1******", text(tx, R.id.TextView_PatientSsn));

		String[] shows = {"페니실린 알레르기", "다음 내원 시 스케일링 예정", "이철수", "약물 알레르기", "국민건강보험공단", "미방문",
				"6개월 검진", "레진충전", "내일 오전 10시 진료 예약입니다.", "DESK1", "김영희"};
		ListView menu = tx.findViewById(R.id.ListView_MenuList);
		LinearLayout main = tx.findViewById(R.id.LinearLayout_MainInfo);
		for (int i = 0; i < shows.length; i++) {
			menu.getChildAt(i).performClick();
			String words = shows[i];
			waitFor("list " + i, () -> main.getChildCount() == 1 && ((ListView) main.getChildAt(0)).getAdapter() != null
					&& allText(((ListView) main.getChildAt(0)).getAdapter().getView(0, null, main)).contains(words));
		}
	}

	/** The consent button follows RxConsentForm Q4 and opens the form; the list gets what its fields are filled with. */
	@Test
	public void consentState() {
		TxMainView tx = showPatientInfo("1002");
		View panel = tx.findViewById(R.id.RxPatientView); // the chart panel has a consent button of its own
		Button consent = panel.findViewById(R.id.Button_ConsentForm);
		waitFor("(X)", () -> consent.getText().toString().equals("정보동의서(X)"));
		assertEquals(Color.RED, consent.getCurrentTextColor());

		tx.didSelectedPatient("P0001", "1001", "", null); // as the search popover's row does
		waitFor("(O)", () -> consent.getText().toString().equals("정보동의서(O)"));
		assertEquals(Color.BLUE, consent.getCurrentTextColor());

		click(panel, R.id.Button_ConsentForm);
		Intent form = nextStarted(tx);
		assertEquals(ConsentFormControl.class.getName(), form.getComponent().getClassName());
		assertEquals("001", form.getStringExtra("KindCode"));
		assertTrue(form.getBooleanExtra("BolSignedConsentFrom", false));

		click(panel, R.id.Button_ConsentFormList);
		Intent list = nextStarted(tx);
		assertEquals(ConsentFormListControl.class.getName(), list.getComponent().getClassName());
		assertEquals("010-1234-5678", list.getStringExtra("Phone"));
		assertEquals("서울시 강남구 테헤란로 1 101호", list.getStringExtra("Addr"));
		assertEquals("김민수", list.getStringExtra("TreatDoctorName"));
	}

	/**
	 * A list without rows leaves no rows of the list shown before (here the introducer list, whose row of
	 * the patient's introducer shows the stored relation).
	 */
	@Test
	public void emptyListClearsTheLastOne() {
		TxMainView tx = showPatientInfo("1002");
		ListView menu = tx.findViewById(R.id.ListView_MenuList);
		LinearLayout main = tx.findViewById(R.id.LinearLayout_MainInfo);
		menu.getChildAt(10).performClick();
		waitFor("introducer", () -> main.getChildCount() == 1 && ((ListView) main.getChildAt(0)).getChildCount() > 0);
		assertEquals("직장 상사", text(((ListView) main.getChildAt(0)).getChildAt(0), R.id.TextView_Rst));
		menu.getChildAt(4).performClick();
		idle();
		waitFor("no insurance rows", () -> ((ListView) main.getChildAt(0)).getAdapter() == null);
	}

	/** Opens the patient, then the patient-info switch as a finger lifts from it. */
	static TxMainView showPatientInfo(String chartId) {
		TxMainView tx = loginAsDoctor1();
		tx.onWindowFocusChanged(true);
		openPatient(tx, chartId);
		long now = SystemClock.uptimeMillis();
		tx.findViewById(R.id.Button_PatientInfo).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		ListView menu = tx.findViewById(R.id.ListView_MenuList);
		waitFor("menu", () -> menu.getChildCount() == 11);
		return tx;
	}

	static String allText(View view) {
		if (view instanceof TextView) return ((TextView) view).getText() + "\n";
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(allText(((ViewGroup) view).getChildAt(i)));
		return text.toString();
	}
}
