package kr.co.valnero.smartechart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program: the stand-in clinic server, then the launcher Activity LoginView (with
 * AppCommonClass as the Application) under Robolectric, its settings pointing at the server on
 * 127.0.0.1; draws the screen it shows into LoginView.png in the build folder and prints where.
 * Not a test (the normal test run skips it):
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
	@Test
	public void start() throws Exception {
		System.out.println("clinic server: http://127.0.0.1:" + httpPort() + "/RequestPage.aspx, ftp://127.0.0.1:"
				+ ftpPort() + "/, files in " + serverFolder());
		LoginView loginView = startLoginView();
		idle();
		View screen = loginView.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("buildDir", "target"), "LoginView.png").getAbsoluteFile();
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("LoginView is showing (" + screen.getWidth() + "x" + screen.getHeight() + "); screenshot: " + png);
	}
}
