package kr.co.valnero.smartechart.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.valnero.smartechart.AppTest;
import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Control.NextControl.NextControl;
import kr.co.valnero.smartechart.Control.NoteControl.NoteControl;
import kr.co.valnero.smartechart.Control.OrthoControl.OrthoControl;
import kr.co.valnero.smartechart.Control.TabletControl.Tablet;
import kr.co.valnero.smartechart.Control.TabletControl.TabletControl;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.TxMainView;

/** Notes and next visit. Native graphics: the pen canvas copies its RGB_565 pixels. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteJobsTest extends AppTest {

	/**
	 * A CC note from the insert menu with a phrase, Korean text, a tooth and a drawing:
	 * "저장후계속" stores it (A1, drawing by FTP) and clears the screen, "저장" stores the next one and
	 * closes; the chart shows the row; editing the row (U1) changes it.
	 */
	@Test
	public void writeNote() throws Exception {
		TxMainView tx = openPatient1();
		NoteControl note = openFromInsertMenu(tx, "CC", NoteControl.class);
		TextView text = note.findViewById(R.id.EditText_Contents);
		clickRow(note.findViewById(R.id.ListView_Message), "씹을 때 아픔");
		text.setText(text.getText() + "어금니 J26");
		touch(note.findViewById(R.id.tooth16));
		draw(note.findViewById(R.id.tablet));
		click(note, R.id.Button_SaveContinue);
		waitFor("first note saved", () -> text.getText().length() == 0);
		assertFalse(note.isFinishing());

		Map<String, String> row = query("SELECT * FROM charts WHERE Memo LIKE '%어금니 J26'").get(0);
		assertEquals("씹을 때 아픔\r\n어금니 J26", row.get("Memo"));
		assertEquals("0010", row.get("KindNo"));
		assertTrue(row.get("Tooth").startsWith("16"));
		assertTrue(scanFile(row.get("ImageFtpName")).length() > 0);
		assertTrue(scanFile(row.get("AnnotationFtpName")).length() > 0);

		text.setText("두번째 노트 J26");
		click(note, R.id.Button_Save);
		waitFor("NoteControl closed", note::isFinishing);
		returnResult(tx, note);
		waitFor("chart row", () -> rowView(tx.findViewById(R.id.ListView_TreatList), "두번째 노트 J26") != null);

		rowView(tx.findViewById(R.id.ListView_TreatList), "두번째 노트 J26").performClick();
		click(tx, R.id.Button_TreatEdit);
		NoteControl edit = openNext(tx, NoteControl.class);
		TextView editText = edit.findViewById(R.id.EditText_Contents);
		assertEquals("두번째 노트 J26", editText.getText().toString());
		editText.setText("고친 노트 J26");
		click(edit, R.id.Button_Save);
		waitFor("edited note saved", edit::isFinishing);
		assertEquals(1, query("SELECT * FROM charts WHERE Memo = ?", "고친 노트 J26").size());
		assertEquals(0, query("SELECT * FROM charts WHERE Memo = ?", "두번째 노트 J26").size());
	}

	/** An empty note is refused with a warning; after a refused "저장후계속", "저장" closes. */
	@Test
	public void saveAfterRefusedContinueCloses() throws Exception {
		TxMainView tx = openPatient1();
		NoteControl note = openFromInsertMenu(tx, "Note", NoteControl.class);
		click(note, R.id.Button_SaveContinue);
		assertEquals("노트 내용을 입력하세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		((TextView) note.findViewById(R.id.EditText_Contents)).setText("계속 거절 뒤 저장");
		click(note, R.id.Button_Save);
		waitFor("NoteControl closed", note::isFinishing);
		assertEquals(1, query("SELECT * FROM charts WHERE Memo = ?", "계속 거절 뒤 저장").size());
	}

	/** A note the server refuses shows the server's message; the screen stays open with result code 3. */
	@Test
	public void refusedNoteShowsServersMessage() throws Exception {
		NoteControl note = openFromInsertMenu(openPatient1(), "Note", NoteControl.class);
		((TextView) note.findViewById(R.id.EditText_Contents)).setText("거절될 노트");
		saveIsRefused(note);
	}

	/** The next visit: code type 보철 (G1) narrows the phrases (Q5), a phrase and a drawing, save. */
	@Test
	public void planNextVisit() throws Exception {
		TxMainView tx = openPatient1();
		NextControl next = openFromInsertMenu(tx, "다음진료", NextControl.class);
		click(next, R.id.Button_NextCodeType);
		clickRow(popup().findViewById(R.id.ListView_TreatDoctor), "보철");
		assertEquals("보철", text(next, R.id.Button_NextCodeType));
		ListView phrases = next.findViewById(R.id.ListView_Message);
		waitFor("phrases of 보철", () -> phrases.getAdapter() != null && phrases.getAdapter().getCount() == 1);
		clickRow(phrases, "크라운 셋팅");
		draw(next.findViewById(R.id.tablet));
		click(next, R.id.Button_Save);
		waitFor("NextControl closed", next::isFinishing);

		// a phrase ends in CRLF and only the LF is dropped (NoteControl's comment tells the same)
		List<Map<String, String>> rows = query("SELECT * FROM charts WHERE KindNo = '0800' AND Memo = ? AND ImgYN = 'Y'", "크라운 셋팅\r");
		assertEquals(1, rows.size());
		assertTrue(scanFile(rows.get(0).get("ImageFtpName")).length() > 0);
	}

	/** A next visit the server refuses shows the server's message and keeps the screen open. */
	@Test
	public void refusedNextVisitShowsServersMessage() throws Exception {
		NextControl next = openFromInsertMenu(openPatient1(), "다음진료", NextControl.class);
		((TextView) next.findViewById(R.id.EditText_Contents)).setText("거절될 다음진료");
		saveIsRefused(next);
	}

	/** A next visit whose drawing can't reach the image server tells why and stays open. */
	@Test
	public void nextVisitWithImageServerDownTellsWhy() throws Exception {
		NextControl next = openFromInsertMenu(openPatient1(), "다음진료", NextControl.class);
		draw(next.findViewById(R.id.tablet));
		saveWithImageServerDown(next);
		assertFalse(next.isFinishing());
	}

	/** Next-visit phrases: add (A), edit a row and Done (A with its seq), delete (D). */
	@Test
	public void keepNextPhrases() throws Exception {
		TxMainView tx = openPatient1();
		NextControl next = openFromInsertMenu(tx, "다음진료", NextControl.class);
		ListView phrases = next.findViewById(R.id.ListView_Message);
		type(next, R.id.EditText_Memo, "새 문구 J28");
		click(next, R.id.Button_MemoAdd);
		waitFor("added phrase listed", () -> rowView(phrases, "새 문구 J28") != null);
		String seq = query("SELECT Seq FROM next_phrases WHERE Note = ?", "새 문구 J28").get(0).get("Seq");

		View row = rowView(phrases, "새 문구 J28");
		row.findViewById(R.id.ImageButton_Update).performClick();
		EditText edit = row.findViewById(R.id.EditText_Note);
		assertEquals("새 문구 J28", edit.getText().toString());
		edit.setText("고친 문구 J28");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor("edited phrase listed", () -> rowView(phrases, "고친 문구 J28") != null);
		assertEquals("고친 문구 J28", query("SELECT Note FROM next_phrases WHERE Seq = ?", seq).get(0).get("Note"));

		rowView(phrases, "고친 문구 J28").findViewById(R.id.ImageButton_Delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("phrase gone", () -> rowView(phrases, "고친 문구 J28") == null);
		assertEquals(0, query("SELECT Note FROM next_phrases WHERE Seq = ?", seq).size());
	}

	/** The dictation button asks the device's recogniser; its text goes to the memo field. */
	@Test
	public void dictate() throws Exception {
		TxMainView tx = openPatient1();
		OrthoControl ortho = openFromInsertMenu(tx, "교정", OrthoControl.class);
		waitFor("ortho detail", () -> ortho.findViewById(R.id.EditText_Contents) != null);
		click(ortho, R.id.Button_STT);
		Intent asked = shadowOf(ortho).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		assertEquals("ko-KR", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

		ArrayList<String> heard = new ArrayList<>();
		heard.add("윗니 브라켓 부착");
		heard.add("윗니 브래킷");
		shadowOf(ortho).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		idle();
		assertTrue(text(ortho, R.id.EditText_Contents).endsWith(" 윗니 브라켓 부착"));
	}

	/**
	 * A tablet save that fails (image server down) leaves its file; SaveFailView lists it, a
	 * picked entry is drawn again on a new canvas, a ticked entry is deleted.
	 */
	@Test
	public void retryFailedSave() throws Exception {
		TxMainView tx = openPatient1();
		TabletControl first = openFromInsertMenu(tx, "태블릿", TabletControl.class);
		draw(first.findViewById(R.id.tablet));
		saveWithImageServerDown(first);
		File files = AppCommonClass.isSDCardMounted() ? first.getExternalFilesDir(null) : first.getFilesDir();
		File[] left = files.listFiles((d, n) -> n.contains("_Temp_Tablet"));
		assertEquals(1, left.length);
		click(first, R.id.Button_Close);
		returnResult(tx, first);

		TabletControl second = openFromInsertMenu(tx, "태블릿", TabletControl.class);
		Tablet canvas = second.findViewById(R.id.tablet);
		assertNull(canvas.getDrawData());
		click(second, R.id.Button_SaveFailList);
		clickRow(popup().findViewById(R.id.ListView_PostIt), left[0].getName());
		assertTrue(canvas.getDrawData().contains("\"120.0\",\"70.0\""));

		click(second, R.id.Button_SaveFailList);
		ListView list = popup().findViewById(R.id.ListView_PostIt);
		View row = rowView(list, left[0].getName());
		touch(row.findViewById(R.id.CheckBox_FileName));
		popup().findViewById(R.id.Button_SelectedDelete).performClick();
		assertFalse(left[0].exists());
		assertNull(rowView(list, left[0].getName()));
	}

	// ----- helpers -----

	static TxMainView openPatient1() {
		TxMainView tx = loginAsDoctor1();
		openPatient(tx, "1001");
		return tx;
	}

	/** 저장 while the image server can't be reached: waits for the failed save's message, then puts the server's port back. */
	static void saveWithImageServerDown(Activity screen) {
		AppCommonClass app = (AppCommonClass) screen.getApplication();
		String ftpPort = app.imageServer_PORT;
		app.imageServer_PORT = "1";
		click(screen, R.id.Button_Save);
		waitFor("save failed", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("FTP File 저장 실패"));
		app.imageServer_PORT = ftpPort;
	}

	static <T extends Activity> T openFromInsertMenu(TxMainView tx, String kind, Class<T> screen) {
		ViewGroup menu = tx.findViewById(R.id.LinearLayout_InsertMenu);
		Button[] found = new Button[1];
		waitFor("insert menu " + kind, () -> {
			for (int i = 0; i < menu.getChildCount(); i++)
				if (((Button) menu.getChildAt(i)).getText().toString().equals(kind)) found[0] = (Button) menu.getChildAt(i);
			return found[0] != null;
		});
		found[0].performClick();
		return openNext(tx, screen);
	}

	static View popup() {
		return popover().getContentView();
	}

	/** The row (as the list's adapter makes it) that shows the text, or null; waits for the list first. */
	static View rowView(ListView list, String shown) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (shows(row, shown)) return row;
		}
		return null;
	}

	static void clickRow(ListView list, String shown) {
		waitFor("row " + shown, () -> rowView(list, shown) != null);
		View row = rowView(list, shown);
		if (!row.performClick()) list.performItemClick(row, indexOf(list, shown), 0);
		idle();
	}

	static int indexOf(ListView list, String shown) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (shows(list.getAdapter().getView(i, null, list), shown)) return i;
		return -1;
	}

	static boolean shows(View v, String shown) {
		if (v instanceof TextView && !(v instanceof EditText)) return ((TextView) v).getText().toString().equals(shown);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), shown)) return true;
		return false;
	}

	/**
	 * Takes the key the server would give its next chart line, so that saving a new line is refused, then taps 저장: the
	 * warning gives the server's message, which names the key, and the screen stays open with result code 3.
	 */
	static void saveIsRefused(Activity screen) throws Exception {
		String taken = query("SELECT MasterKey FROM FINAL TABLE (INSERT INTO charts (MasterKey, Deleted) VALUES (CONCAT('M', NEXT VALUE FOR keys + 1), 'Y'))")
				.get(0).get("MasterKey");
		click(screen, R.id.Button_Save);
		waitFor("the server's message", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(taken);
		});
		assertFalse(screen.isFinishing());
		assertEquals(AppCommonClass.RESULT_ERROR, shadowOf(screen).getResultCode());
	}

	/** A file the app put on the image server's /Scan/yyyy/MM/dd folder. */
	static File scanFile(String name) throws Exception {
		return new File(serverFolder(), "Scan/" + name.substring(0, 4) + "/" + name.substring(4, 6) + "/" + name.substring(6, 8) + "/" + name);
	}
}
