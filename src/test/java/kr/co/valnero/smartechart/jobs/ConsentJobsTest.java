package kr.co.valnero.smartechart.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import kr.co.valnero.smartechart.AppTest;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.Info.SignedConsentFormImage;
import kr.co.valnero.smartechart.Control.ConsentFormControl.ConsentFormControl;
import kr.co.valnero.smartechart.Control.ConsentFormControl.ConsentFormSignControl;
import kr.co.valnero.smartechart.Control.ConsentFormListControl.ConsentFormListControl;
import kr.co.valnero.smartechart.Control.Pen.PenDrawingView;
import kr.co.valnero.smartechart.Tx.TxMainView;

/** The information consent form with its signature, custom consent forms. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsentJobsTest extends AppTest {

	/**
	 * 정보동의서 from the patient panel: fields filled from the patient, a typed representative,
	 * 입력완료 shows them as plain text, 서명, sign, 저장: the stored form shows what was typed; the state turns to (O).
	 */
	@Test
	public void infoConsentForm() throws Exception {
		TxMainView tx = patientPanel("1003");
		int before = consents("P0003").size();
		View panel = tx.findViewById(R.id.RxPatientView);
		Button consent = panel.findViewById(R.id.Button_ConsentForm);
		waitFor("consent state (Q4)", () -> consent.getText().toString().startsWith("정보동의서("));
		click(panel, R.id.Button_ConsentForm);
		ConsentFormControl form = openNext(tx, ConsentFormControl.class);
		waitFor("patient on the form (Q1, Q2)", () -> form.findViewById(R.id.EditText_PatientName) != null
				&& text(form, R.id.EditText_PatientName).equals("이철수"));
		type(form, R.id.EditText_LegalRepresentativeName, "이영수");
		click(form, R.id.Button_InputComplete);
		TextView typed = form.findViewById(R.id.TextView_LegalRepresentativeName);
		assertTrue(typed.isShown() && typed.getText().toString().equals("이영수"));
		ViewGroup info = (ViewGroup) ((ViewGroup) form.findViewById(R.id.LinearLayout_Main)).getChildAt(0);  // the form as it is captured
		Rect at = new Rect();
		typed.getDrawingRect(at);
		info.offsetDescendantRectToMyCoords(typed, at);
		click(form, R.id.Button_Sign);
		ConsentFormSignControl sign = openNext(form, ConsentFormSignControl.class);
		PictureJobsTest.stroke(sign.findViewById(R.id.tablet), 200);
		click(sign, R.id.Button_Save);
		click(sign, R.id.Button_Save);                     // a second tap while it saves
		waitFor("signature saved", sign::isFinishing);
		((Thread) field(sign, "saveThread")).join(TIMEOUT_MS);
		returnResult(form, sign);
		assertTrue(form.isFinishing());
		List<Map<String, String>> rows = consents("P0003");
		assertEquals(before + 1, rows.size());
		String name = rows.get(0).get("FileName");
		assertTrue(name, name.endsWith("_1003_이철수.jpg"));
		// the stored picture holds the form from its top left, scaled to fit: the typed name is where the form showed it
		Bitmap stored = BitmapFactory.decodeFile(PictureJobsTest.scanFile(name).getPath());
		float scale = Math.min(stored.getWidth() / (float) info.getWidth(), stored.getHeight() / (float) info.getHeight());
		assertTrue(dark(stored, new Rect((int) (at.left * scale), (int) (at.top * scale), (int) (at.right * scale), (int) (at.bottom * scale))));
		returnResult(tx, form);
		waitFor("(O)", () -> consent.getText().toString().equals("정보동의서(O)"));
	}

	/**
	 * 동의서 목록 (list mode: nothing to save yet): a picked template shows with its fields filled
	 * from the patient, a tap on its picture opens it for drawing, it is signed and saved (A1); back in
	 * the list the signed form is picked, opened by its picture, signed again and updated (U4); then deleted (D2).
	 */
	@Test
	public void customConsentForms() throws Exception {
		TxMainView tx = patientPanel("1001");
		int before = PictureJobsTest.rows("P0001", "8700").size();
		click(tx.findViewById(R.id.RxPatientView), R.id.Button_ConsentFormList);
		ConsentFormListControl list = openNext(tx, ConsentFormListControl.class);
		assertFalse(list.findViewById(R.id.Button_Save).isShown() || list.findViewById(R.id.Button_ConsentFormList).isShown());
		PictureJobsTest.tapText(list.findViewById(R.id.ListView_ConsentFormList), "임플란트 수술 동의서");
		PenDrawingView pen = list.findViewById(R.id.PenDrawingView);
		waitFor("fields filled from the patient (Q2, Q3)", () -> pen.getDrawData() != null && pen.getDrawData().contains("홍길동")
				&& pen.getDrawData().contains("010-1234-5678") && pen.getDrawData().contains("테헤란로 1 101호") && pen.getDrawData().contains("김민수"));
		tapOn(list, list.findViewById(R.id.ImageView_ConsentForm));
		click(pen, R.id.ImageButton_FreeLine);
		PictureJobsTest.stroke(list.findViewById(R.id.tablet), 300);
		click(list, R.id.Button_Save);
		waitFor("form saved (A1)", () -> PictureJobsTest.rows("P0001", "8700").size() == before + 1);
		Map<String, String> saved = PictureJobsTest.rows("P0001", "8700").get(0);
		assertEquals("CF01", saved.get("ImageKey"));
		waitFor("its ink stored", () -> ink(saved).contains("홍길동") && ink(saved).contains("\"kind\":\"1\""));

		ListView signed = list.findViewById(R.id.ListView_InsertedDataList);
		waitFor("signed form listed (Q1)", () -> rowOf(signed, saved.get("MasterKey")) != null);
		rowOf(signed, saved.get("MasterKey")).performClick();
		waitFor("signed form and its ink loaded", ConsentJobsTest::noDialogShowing);
		tapOn(list, list.findViewById(R.id.ImageView_ConsentForm));
		waitFor("drawing reloaded", ConsentJobsTest::noDialogShowing);
		click(pen, R.id.ImageButton_FreeLine);
		PictureJobsTest.stroke(list.findViewById(R.id.tablet), 400);
		click(list, R.id.Button_Save);
		waitFor("form updated (U4)", () -> !PictureJobsTest.rows("P0001", "8700").get(0).get("AnnotationFtpName").equals(saved.get("AnnotationFtpName")));
		List<Map<String, String>> rows = PictureJobsTest.rows("P0001", "8700");
		assertEquals(before + 1, rows.size());
		assertEquals(saved.get("MasterKey"), rows.get(0).get("MasterKey"));
		waitFor("the old ink and one stroke more", () -> ink(saved).split("\"kind\"").length + 1 == ink(rows.get(0)).split("\"kind\"").length);

		waitFor("list again", () -> rowOf(signed, saved.get("MasterKey")) != null);
		rowOf(signed, saved.get("MasterKey")).performClick();
		click(list, R.id.Button_Delete);
		dialogSaying("삭제 하시겠습니까?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("form deleted (D2)", () -> PictureJobsTest.rows("P0001", "8700").size() == before);
	}

	/** On a consent form's drawing, two undos after moving the first of two strokes take back the move, then the second stroke. */
	@Test
	public void undoAfterMoveTakesBackTheMoveThenTheLastStroke() {
		TxMainView tx = patientPanel("1001");
		click(tx.findViewById(R.id.RxPatientView), R.id.Button_ConsentFormList);
		ConsentFormListControl list = openNext(tx, ConsentFormListControl.class);
		PictureJobsTest.tapText(list.findViewById(R.id.ListView_ConsentFormList), "임플란트 수술 동의서");
		PenDrawingView pen = list.findViewById(R.id.PenDrawingView);
		waitFor("fields filled", () -> pen.getDrawData() != null && pen.getDrawData().contains("홍길동"));
		tapOn(list, list.findViewById(R.id.ImageView_ConsentForm));
		View tablet = list.findViewById(R.id.tablet);
		click(pen, R.id.ImageButton_FreeLine);
		PictureJobsTest.stroke(tablet, 300);
		PictureJobsTest.stroke(tablet, 400);
		click(pen, R.id.ImageButton_Select);
		motion(tablet, MotionEvent.ACTION_DOWN, 80, 320);  // picks the first stroke
		motion(tablet, MotionEvent.ACTION_UP, 80, 320);
		motion(tablet, MotionEvent.ACTION_DOWN, 80, 320);  // and drags it
		motion(tablet, MotionEvent.ACTION_MOVE, 500, 600);
		motion(tablet, MotionEvent.ACTION_UP, 500, 600);
		click(pen, R.id.ImageButton_Undo);
		click(pen, R.id.ImageButton_Undo);
		assertTrue(pen.getDrawData().contains("\"points\":[\"20.0\",\"300.0\"") && !pen.getDrawData().contains("\"points\":[\"20.0\",\"400.0\""));
	}

	/**
	 * A signature that is not saved keeps the sign screen and the form open: with the image
	 * server down nothing is stored; a save the server refuses (the patient is no longer on record)
	 * shows the server's message.
	 */
	@Test
	public void failedSignatureSaveKeepsBothScreens() throws Exception {
		loginAsDoctor1();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsentFormControl.class)  // as RxPatientView puts it
				.putExtra("TreatDoctorId", "D001").putExtra("AssistId", "").putExtra("PatientId", "P0999").putExtra("ChartId", "1999")
				.putExtra("PatientName", "삭제됨").putExtra("KindCode", "001").putExtra("BolSignedConsentFrom", false)
				.putExtra("ConSentDate", "").putExtra("Seq", "").putExtra("CodeName", "").putExtra("FileName", "");
		ConsentFormControl form = open(ConsentFormControl.class, intent);
		waitFor("form (Q1)", () -> form.findViewById(R.id.EditText_PatientName) != null);
		click(form, R.id.Button_InputComplete);
		click(form, R.id.Button_Sign);
		ConsentFormSignControl sign = openNext(form, ConsentFormSignControl.class);
		PictureJobsTest.stroke(sign.findViewById(R.id.tablet), 200);
		AppCommonClass app = (AppCommonClass) sign.getApplication();
		String ftpPort = app.imageServer_PORT;
		app.imageServer_PORT = "1";
		Dialog earlier = ShadowDialog.getLatestDialog();
		click(sign, R.id.Button_Save);
		waitFor("save ended", () -> ShadowDialog.getLatestDialog() != earlier && !ShadowDialog.getLatestDialog().isShowing());
		app.imageServer_PORT = ftpPort;
		assertFalse(sign.isFinishing());

		click(sign, R.id.Button_Save);
		dialogSaying("환자 정보가 없습니다.");
		assertFalse(sign.isFinishing());
		assertFalse(form.isFinishing());
		assertEquals(0, consents("P0999").size());
	}

	/** A finger's tap where the view shows on the screen (whatever shows on top there gets it). */
	static void tapOn(Activity screen, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
		View window = screen.getWindow().getDecorView();
		motion(window, MotionEvent.ACTION_DOWN, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
		motion(window, MotionEvent.ACTION_UP, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
	}

	/** The showing alert with this message (the screen's progress dialogs come and go meanwhile). */
	static AlertDialog dialogSaying(String message) {
		AlertDialog[] found = {null};
		waitFor("a dialog saying " + message, () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		return found[0];
	}

	static boolean noDialogShowing() {
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return false;
		return true;
	}

	static String ink(Map<String, String> row) {
		try {
			return new String(Files.readAllBytes(PictureJobsTest.scanFile(row.get("AnnotationFtpName")).toPath()), StandardCharsets.UTF_8);
		} catch (Exception notYet) {
			return "";  // not uploaded yet
		}
	}

	/** The shown row of the signed list holding the form of the master key. */
	static View rowOf(ListView signed, String masterKey) {
		for (int i = 0; i < signed.getChildCount(); i++) {
			int position = signed.getFirstVisiblePosition() + i;
			if (((SignedConsentFormImage) signed.getItemAtPosition(position)).getMasterKey().equals(masterKey)) return signed.getChildAt(i);
		}
		return null;
	}

	static List<Map<String, String>> consents(String patientId) throws Exception {
		return query("SELECT * FROM privacy_consents WHERE PatientID = ? ORDER BY Seq DESC", patientId);
	}

	/** Opens the patient, then the patient-info panel (its switch as a finger lifts from it). */
	static TxMainView patientPanel(String chartId) {
		TxMainView tx = loginAsDoctor1();
		tx.onWindowFocusChanged(true);
		openPatient(tx, chartId);
		long now = SystemClock.uptimeMillis();
		tx.findViewById(R.id.Button_PatientInfo).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		return tx;
	}
}
