package kr.co.valnero.smartechart.jobs;

import static kr.co.valnero.smartechart.jobs.PictureJobsTest.openChart;
import static kr.co.valnero.smartechart.jobs.PictureJobsTest.tapText;
import static org.junit.Assert.*;

import android.os.Build;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import kr.co.valnero.smartechart.AppTest;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Common.Info.TreatPlan;
import kr.co.valnero.smartechart.Control.SConsentFormListControl.SConsentFormListControl;
import kr.co.valnero.smartechart.Control.STabletControl.STabletControl;
import kr.co.valnero.smartechart.Control.TxTreatPlanControl.TxTreatPlanControl;
import kr.co.valnero.smartechart.Tx.TxMainView;

/**
 * The S Pen screens their callers start on a Samsung below API 30 open as their plain
 * twins. Only the tap runs as such a device; the rest of the test runs on SDK 35.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SamsungScreensTest extends AppTest {

	/** The plan screen's Tablet button on the seeded plan PM02 (patient 1003) opens STabletControl. */
	@Test
	public void planTabletOpensSTabletControl() {
		TxMainView tx = openChart("1003");
		tapText(tx.findViewById(R.id.LinearLayout_InsertMenu), "치료계획");
		TxTreatPlanControl plan = openNext(tx, TxTreatPlanControl.class);
		android.view.ViewGroup chips = plan.findViewById(R.id.LinearLayout_PlanDateViewer);
		waitFor("plan dates", () -> chips.getChildCount() > 0);
		for (int i = 0; i < chips.getChildCount(); i++)
			if ("PM02".equals(chips.getChildAt(i).getTag())) chips.getChildAt(i).performClick();
		android.widget.ListView rows = plan.findViewById(R.id.ListView_TreatList);
		waitFor("PM02's tab", () -> "PD02".equals(field(plan, "mDetailKey")) && rows.getChildCount() == 1
				&& "PM02".equals(((TreatPlan) rows.getItemAtPosition(0)).getMasterKey()));
		asSamsungBelow30(() -> plan.findViewById(R.id.Button_Tablet).performClick());
		STabletControl tablet = openNext(plan, STabletControl.class);
		assertEquals("P0003|1003|PM02|PD02|1안", tablet.getIntent().getStringExtra("Patientid") + "|" + field(tablet, "strChartId")
				+ "|" + field(tablet, "strMasterKey") + "|" + field(tablet, "strDetailKey") + "|" + field(tablet, "strTitle"));
		assertTrue(text(tablet, R.id.Button_PatientInfo).contains("(1003)"));
	}

	/** RxPatientView's 동의서 목록 (patient 1001) opens SConsentFormListControl with the forms to sign. */
	@Test
	public void consentListOpensSConsentFormListControl() {
		TxMainView tx = ConsentJobsTest.patientPanel("1001");
		asSamsungBelow30(() -> tx.findViewById(R.id.RxPatientView).findViewById(R.id.Button_ConsentFormList).performClick());
		SConsentFormListControl list = openNext(tx, SConsentFormListControl.class);
		assertEquals("P0001|1001|010-1234-5678|김민수", field(list, "mPatientId") + "|" + field(list, "mChartId") + "|"
				+ field(list, "mCellPhone") + "|" + field(list, "mTreatDoctorName"));
		assertTrue(text(list, R.id.Button_PatientInfo).contains("(1001)"));
		waitFor("forms to sign (Q)", () -> PictureJobsTest.find(list.findViewById(R.id.ListView_ConsentFormList), "임플란트 수술 동의서") != null);
	}

	/** Runs the tap as a Samsung device below API 30, then puts the device back. */
	static void asSamsungBelow30(Runnable tap) {
		int sdk = Build.VERSION.SDK_INT;
		String brand = Build.BRAND;
		try {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
			ShadowBuild.setBrand("samsung");
			tap.run();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
			ShadowBuild.setBrand(brand);
		}
	}
}
