package kr.co.valnero.smartechart;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import kr.co.valnero.smartechart.Common.Info.SimplePatient;
import kr.co.valnero.smartechart.Tx.TxMainView;

/**
 * Base of the app's job tests: the app as Android starts it (launcher LoginView, AppCommonClass as
 * the Application) under Robolectric, against the stand-in clinic server (stubs/server).
 * <p>
 * The server is started once per JVM on 127.0.0.1 (free ports, fresh temp folder). Robolectric loads
 * test classes in one class loader per sandbox, so the running server is kept in the System
 * properties and reached through reflection; every sandbox sees the same server and database.
 * Before each test LoginView's settings (as LoginSetting writes them) point at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public abstract class AppTest {
	private static final String SERVER = "smartechart.test.server";
	private static final String HTTP_PORT = "smartechart.test.httpPort";
	private static final String FTP_PORT = "smartechart.test.ftpPort";
	/** LoginView's and LoginSetting's preferences file. */
	public static final String LOGIN_PREFS = "kr.co.valnero.smartechart.loginview";
	public static final long TIMEOUT_MS = 60000;
	private static final Map<Activity, ActivityController<?>> controllers = new IdentityHashMap<>();
	private static final Set<Activity> stopped = Collections.newSetFromMap(new IdentityHashMap<>());

	@Before
	public void pointAppAtServer() throws Exception {
		controllers.clear();
		stopped.clear();
		// FileProvider keeps its roots in a static cache, but each test has its own data folder
		((Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
				android.support.v4.content.FileProvider.class, "sCache")).clear();
		startServer();
		// the keys LoginSetting.didLoginSetting writes and LoginView.onStart reads
		loginPrefs().edit()
				.putString("DeviceName", "")
				.putString("WebServerIp", "127.0.0.1")
				.putString("WebServerPort", httpPort())
				.putString("ImageServerIp", "127.0.0.1")
				.putString("ImageServerPort", ftpPort())
				.commit();
	}

	/** Starts the stand-in server unless this JVM already runs it. */
	public static synchronized void startServer() throws Exception {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(SERVER) != null) return;
			int http = freePort(), ftp = freePort();
			File folder = Files.createTempDirectory("clinicserver").toFile();
			Object server = clinicserver.ClinicServer.start(http, ftp, folder);
			System.setProperty(HTTP_PORT, "" + http);
			System.setProperty(FTP_PORT, "" + ftp);
			System.getProperties().put(SERVER, server);
		}
	}

	public static String httpPort() {
		return System.getProperty(HTTP_PORT);
	}

	public static String ftpPort() {
		return System.getProperty(FTP_PORT);
	}

	/** Rows of a query on the server's database, every value a string. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> query(String sql, Object... args) throws Exception {
		Object server = System.getProperties().get(SERVER);
		Method query = server.getClass().getMethod("query", String.class, Object[].class);
		return (List<Map<String, String>>) query.invoke(server, sql, args);
	}

	/** The server's file folder (FTP root and stored files). */
	public static File serverFolder() throws Exception {
		Object server = System.getProperties().get(SERVER);
		return (File) server.getClass().getMethod("getFolder").invoke(server);
	}

	public static SharedPreferences loginPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(LOGIN_PREFS, 0);
	}

	/** Starts LoginView as the launcher does. */
	public static LoginView startLoginView() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), LoginView.class.getName());
		return open(LoginView.class, launcher);
	}

	/**
	 * Types id and password on LoginView and taps the login button; returns the TxMainView that
	 * opens, once it has its doctor (CommonDatas QK) and chart settings (QL).
	 */
	public static TxMainView login(LoginView loginView, String id, String password) {
		type(loginView, R.id.EditText_Login_Id, id);
		type(loginView, R.id.EditText_Login_Pw, password);
		click(loginView, R.id.imgButton_Login);
		TxMainView tx = openNext(loginView, TxMainView.class);
		waitFor("TxMainView's doctor (CommonDatas QK)", () -> !text(tx, R.id.Button_TreatDoctor).isEmpty());
		waitFor("TxMainView's chart settings (CommonDatas QL)",
				() -> ((ViewGroup) tx.findViewById(R.id.LinearLayout_InsertMenu)).getChildCount() > 0);
		return tx;
	}

	/** Starts the program and logs in as doctor 1 (password 1). */
	public static TxMainView loginAsDoctor1() {
		return login(startLoginView(), "1", "1");
	}

	/**
	 * Opens a patient in TxMainView as the user does: 환자검색 popover, chart number typed, 검색,
	 * tap on the patient's row; waits until the panels have the patient (the chart panel, when it
	 * is the one shown, shows it in its header).
	 */
	public static void openPatient(TxMainView tx, String chartId) {
		click(tx, R.id.Button_PatientSearch);
		View search = popover().getContentView();
		type(search, R.id.EditText_PatientSearch, chartId);
		click(search, R.id.Button_Search);
		ListView list = search.findViewById(R.id.ListView_PatientSearch);
		int[] row = {-1};
		waitFor("patient " + chartId + " in the search list", () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (((SimplePatient) list.getItemAtPosition(i)).getChartid().equals(chartId)) row[0] = i;
			}
			return row[0] >= 0;
		});
		list.performItemClick(list.getChildAt(row[0]), row[0], list.getItemIdAtPosition(row[0]));
		View chart = tx.findViewById(R.id.TxChartView);
		waitFor("patient " + chartId + " loaded in TxMainView", () -> {
			SimplePatient loaded = (SimplePatient) field(chart, "patientManager");
			return loaded != null && loaded.getChartid().equals(chartId);
		});
		if (chart.isShown()) assertTrue(text(tx, R.id.TextView_PatientInfo).contains("(" + chartId + ")"));
	}

	public static void type(Activity activity, int id, String text) {
		type(activity.getWindow().getDecorView(), id, text);
	}

	public static void type(View root, int id, String text) {
		EditText edit = root.findViewById(id);
		edit.setText(text);
		idle();
	}

	public static void click(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
	}

	public static void click(View root, int id) {
		View view = root.findViewById(id);
		assertTrue("can be tapped: " + root.getResources().getResourceEntryName(id),
				view.isShown() && view.isEnabled() && view.isClickable());
		view.performClick();
		idle();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return String.valueOf(((TextView) root.findViewById(id)).getText());
	}

	/** The popover (QuickAction) showing now; its content is popover().getContentView(). */
	public static PopupWindow popover() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("a popover is showing", popup != null && popup.isShowing());
		return popup;
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the condition holds, running the main looper meanwhile (AsyncTasks work on
	 * background threads and post their results to it) and letting its clock follow the time
	 * waited (delayed posts, animations); fails after TIMEOUT_MS.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Waits for the next Intent the activity starts (any kind: an app screen, the browser, ...). */
	public static Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		waitFor("an activity started by " + from.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Waits until the activity starts the given screen and opens it with the Intent it was given, as
	 * Android does: the starting screen is paused, the new one created, started and resumed, and the
	 * starting screen stopped unless the new one floats (dialog theme). Intents started for other
	 * screens before it are skipped.
	 */
	public static <T extends Activity> T openNext(Activity from, Class<T> screen) {
		Intent[] next = new Intent[1];
		waitFor(screen.getSimpleName() + " started by " + from.getClass().getSimpleName(), () -> {
			Intent i = shadowOf(from).getNextStartedActivity();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) next[0] = i;
			return next[0] != null;
		});
		ActivityController<?> below = controllers.get(from);
		if (below != null) below.pause();
		T opened = open(screen, next[0]);
		if (below != null) below.windowFocusChanged(false);
		if (below != null && !opened.getWindow().isFloating()) {
			below.stop();
			stopped.add(from);
		}
		return opened;
	}

	/**
	 * A finished screen's result goes back to the screen that started it, as Android does: the
	 * finished one is paused, the one below restarted (if stopped), gets onActivityResult and is
	 * resumed, then the finished one is stopped and destroyed.
	 */
	public static void returnResult(Activity from, Activity finished) {
		assertTrue(finished.getClass().getSimpleName() + " finished", finished.isFinishing());
		ActivityController<?> top = controllers.remove(finished), below = controllers.get(from);
		if (top != null) top.pause();
		if (below != null && stopped.remove(from)) below.restart();
		shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		if (below != null) below.resume().windowFocusChanged(true);
		if (top != null) top.windowFocusChanged(false).stop().destroy();
		idle();
	}

	/** Opens a screen with an Intent (create, start, resume, visible, window focus). */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true);
		controllers.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	/** A field of the app's object that no view shows (e.g. what a screen has loaded). */
	public static Object field(Object of, String name) {
		for (Class<?> c = of.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(of);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name + " in " + of.getClass());
	}

	/** A tap in the middle of the view. */
	public static void touch(View v) {
		motion(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
		motion(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/** A press held in the middle of the view until it counts as a long press, then let go. */
	public static void longPress(View v) {
		motion(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		motion(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/** A short pen stroke on the view. */
	public static void draw(View v) {
		motion(v, MotionEvent.ACTION_DOWN, 20, 20);
		for (int i = 1; i <= 5; i++) motion(v, MotionEvent.ACTION_MOVE, 20 + 20 * i, 20 + 10 * i);
		motion(v, MotionEvent.ACTION_UP, 120, 70);
	}

	/** What the view shows now, drawn as the screen draws it (@GraphicsMode NATIVE). */
	public static Bitmap drawn(View v) {
		Bitmap picture = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(picture));
		return picture;
	}

	/** Whether the area of the picture holds something dark (text, ink, a photo) and not only a blank page. */
	public static boolean dark(Bitmap picture, Rect area) {
		for (int x = Math.max(area.left, 0); x < Math.min(area.right, picture.getWidth()); x++)
			for (int y = Math.max(area.top, 0); y < Math.min(area.bottom, picture.getHeight()); y++)
				if (Color.red(picture.getPixel(x, y)) < 128) return true;
		return false;
	}

	public static void motion(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		idle();
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}
}
