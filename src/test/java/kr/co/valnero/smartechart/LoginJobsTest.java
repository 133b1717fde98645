package kr.co.valnero.smartechart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Tx.TxMainView;

/** Login and settings, each started at LoginView. */
public class LoginJobsTest extends AppTest {

	/** What is typed in the settings popover is what the next login uses. */
	@Test
	public void serverSettings() {
		loginPrefs().edit().clear().commit(); // nothing set yet: the popover proposes its defaults
		LoginView loginView = startLoginView();
		click(loginView, R.id.Button_Setting);
		PopupWindow popover = popover();
		View setting = popover.getContentView();
		assertEquals("203.0.113.10", text(setting, R.id.EditText_WebServer_Ip));
		type(setting, R.id.EditText_DeviceName, "진료실 1");
		type(setting, R.id.EditText_WebServer_Ip, "127.0.0.1 ");
		type(setting, R.id.EditText_WebServer_Port, httpPort());
		type(setting, R.id.EditText_ImgServer_Ip, "127.0.0.1");
		type(setting, R.id.EditText_ImgServer_Port, ftpPort());
		popover.dismiss(); // a touch outside closes it
		idle();

		assertEquals("127.0.0.1", loginPrefs().getString("WebServerIp", null));
		assertEquals("진료실 1", loginPrefs().getString("DeviceName", null));
		TxMainView tx = login(loginView, "1", "1");
		AppCommonClass app = (AppCommonClass) tx.getApplication();
		assertEquals("http://127.0.0.1:" + httpPort() + "/RequestPage.aspx", app.getRealURL("RequestPage.aspx"));
		assertEquals(ftpPort(), app.imageServer_PORT);
	}

	/** Log in; TxMainView opens with the doctor list, its doctor, settings, clinic and alerts. */
	@Test
	public void loginOpensTxMainView() throws Exception {
		TxMainView tx = login(startLoginView(), "1", "1");
		AppCommonClass app = (AppCommonClass) tx.getApplication();
		assertFalse(tx.isFinishing());
		assertEquals("D001", app.currentDoctorID); // L1
		assertEquals(query("SELECT DoctorID FROM doctors WHERE RetireDate = ''").size(), app.doctorList.size()); // Q1
		assertEquals("김민수", text(tx, R.id.Button_TreatDoctor)); // QK (QL: login waited for the insert menu)
		waitFor("clinic (CommonDatas QC)", () -> "발네로치과의원".equals(app.clinicName));
		waitFor("confirm alerts (CommonDatas QM)", () -> field(tx, "treatConfirmAlertList") != null
				&& ((List<?>) field(tx, "treatConfirmAlertList")).size() == app.doctorList.size());
	}

	/** A wrong password shows the server's message and stays on LoginView, which can log in after. */
	@Test
	public void wrongPassword() {
		LoginView loginView = startLoginView();
		type(loginView, R.id.EditText_Login_Id, "1");
		type(loginView, R.id.EditText_Login_Pw, "9");
		click(loginView, R.id.imgButton_Login);
		AlertDialog[] dialog = new AlertDialog[1];
		waitFor("the server's message", () -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
				&& dialog[0].isShowing() && "경고".equals(String.valueOf(shadowOf(dialog[0]).getTitle())));
		assertEquals("아이디 또는 비밀번호가 맞지 않습니다.", String.valueOf(shadowOf(dialog[0]).getMessage()));
		assertFalse(loginView.isFinishing());
		assertNull(shadowOf(loginView).getNextStartedActivity());

		dialog[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("D001", ((AppCommonClass) login(loginView, "1", "1").getApplication()).currentDoctorID);
	}

	/** 취소 on the login's progress dialog stays on LoginView, which can log in after. */
	@Test
	public void cancelledLogin() throws Exception {
		LoginView loginView = startLoginView();
		type(loginView, R.id.EditText_Login_Id, "1");
		type(loginView, R.id.EditText_Login_Pw, "1");
		loginView.findViewById(R.id.imgButton_Login).performClick();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		// one task at a time, so that 취소 comes before the login's answer is handled
		while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing())) {
			assertTrue("the login's progress", System.currentTimeMillis() < end);
			if (main.isIdle()) Thread.sleep(5);
			else main.runOneTask();
		}
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the login button back", () -> loginView.findViewById(R.id.imgButton_Login).isClickable());
		assertNull(shadowOf(loginView).getNextStartedActivity());
		assertEquals("D001", ((AppCommonClass) login(loginView, "1", "1").getApplication()).currentDoctorID);
	}

	/** The remember box keeps id and password for the next start; without it they are cleared. */
	@Test
	public void rememberBox() {
		LoginView loginView = startLoginView();
		click(loginView, R.id.CheckBox_Cookie);
		login(loginView, "2", "2");
		LoginView next = startLoginView();
		assertEquals("2", text(next, R.id.EditText_Login_Id));
		assertEquals("2", text(next, R.id.EditText_Login_Pw));
		assertTrue(((android.widget.CheckBox) next.findViewById(R.id.CheckBox_Cookie)).isChecked());

		click(next, R.id.CheckBox_Cookie);
		login(next, "2", "2");
		assertEquals("", text(startLoginView(), R.id.EditText_Login_Id));
	}

	/** Korean typed on LoginView reaches the server intact (doctor D003 logs in as 최원장 / 비번3). */
	@Test
	public void koreanIdAndPassword() {
		TxMainView tx = login(startLoginView(), "최원장", "비번3");
		assertEquals("D003", ((AppCommonClass) tx.getApplication()).currentDoctorID);
		assertEquals("최서연", text(tx, R.id.Button_TreatDoctor));
	}

	/** The manual link opens the browser. */
	@Test
	public void manualLink() {
		LoginView loginView = startLoginView();
		click(loginView, R.id.Button_HomePage);
		Intent browser = nextStarted(loginView);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http", browser.getData().getScheme());
		assertEquals("www.manual.example", browser.getData().getHost());
	}

	/** 로그아웃 returns to LoginView, which can log in again. */
	@Test
	public void logout() {
		LoginView loginView = startLoginView();
		TxMainView tx = login(loginView, "1", "1");
		assertEquals("로그아웃", text(tx, R.id.Button_MainMenu));
		click(tx, R.id.Button_MainMenu);
		returnResult(loginView, tx);
		assertFalse(loginView.isFinishing());
		assertTrue(loginView.findViewById(R.id.imgButton_Login).isClickable());
		assertEquals("D002", ((AppCommonClass) login(loginView, "2", "2").getApplication()).currentDoctorID);
	}
}
