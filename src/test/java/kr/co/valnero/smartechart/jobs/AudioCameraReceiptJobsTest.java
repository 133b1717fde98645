package kr.co.valnero.smartechart.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kr.co.valnero.smartechart.AppTest;
import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Control.CameraControl.CameraControl;
import kr.co.valnero.smartechart.Control.ImageViewer.ImageViewer;
import kr.co.valnero.smartechart.LoginView;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.TxMainView;

/** Audio recording and playing, the clinical photo, the receipt chart popovers. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioCameraReceiptJobsTest extends AppTest {
	static final byte[] VOICE = "3gp 녹음 데이터".getBytes(StandardCharsets.UTF_8);

	/** Rec starts the microphone; a second tap stops it, the file goes by FTP to /Medical/<date>, the row to the chart. */
	@Test
	public void recordConsultation() throws Exception {
		TxMainView tx = loginAsDoctor1();
		openPatient(tx, "1002");
		int before = audioRows("P0002").size();
		record(tx);
		click(tx, R.id.Button_MainMenu);                      // leaving is refused while recording
		assertEquals("녹음중입니다. 녹음을 완료한 후 다시 시도해주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(tx.isFinishing());
		click(tx, R.id.Button_Rec);
		List<Map<String, String>> rows = waitForAudioRow("P0002", before);
		Map<String, String> row = rows.get(0);
		assertEquals("음성 진료 데이터", row.get("Memo"));
		assertTrue(row.get("ImageKey"), row.get("ImageKey").endsWith("_1002_김영희_REC"));
		assertArrayEquals(VOICE, Files.readAllBytes(serverFile(row.get("ImageKey")).toPath()));
		assertEquals("", text(tx, R.id.TextView_RecTime));
		// the save and the chart's reload run side by side; opening the patient again shows the row
		openPatient(tx, "1002");
		ListView list = tx.findViewById(R.id.ListView_TreatList);
		waitFor("audio row in the chart", () -> {
			if (list.getAdapter() == null) return false;         // the chart is reloading
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (row.get("MasterKey").equals(((kr.co.valnero.smartechart.Common.Info.Treat) list.getAdapter().getItem(i)).getMasterKey())) return true;
			return false;
		});
	}

	/** Without FTP (A20): returning to the login screen (back key) stops the recording and saves it with the bytes. */
	@Test
	public void loginScreenStopsRecording() throws Exception {
		LoginView login = startLoginView();
		TxMainView tx = login(login, "1", "1");
		AppCommonClass app = (AppCommonClass) tx.getApplication();
		app.useFTPImageDownload = false;
		openPatient(tx, "1003");
		int before = audioRows("P0003").size();
		record(tx);
		tx.onBackPressed();                                   // the back key leaves the chart
		returnResult(login, tx);
		assertFalse(app.isRecording());
		Map<String, String> row = waitForAudioRow("P0003", before).get(0);
		assertArrayEquals(VOICE, Files.readAllBytes(serverFile(row.get("ImageKey")).toPath()));
	}

	/** The play button of an audio row fetches the file by FTP and plays it; a second tap stops. */
	@Test
	public void playRecordedRow() throws Exception {
		TxMainView tx = loginAsDoctor1();
		openPatient(tx, "1002");
		int before = audioRows("P0002").size();
		record(tx);
		click(tx, R.id.Button_Rec);
		String key = waitForAudioRow("P0002", before).get(0).get("ImageKey");
		openPatient(tx, "1002");                              // as in recordConsultation: the reload may have run before the save
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		AppCommonClass app = (AppCommonClass) tx.getApplication();

		ListView list = tx.findViewById(R.id.ListView_TreatList);
		View[] shown = {null};
		waitFor("audio row selected", () -> {                // a reload still under way redraws the rows: tap again
			View row = rowOf(list, key);
			if (row == null) return false;
			if (row.findViewById(R.id.Button_AudioPlay).isShown()) return (shown[0] = row.findViewById(R.id.Button_AudioPlay)) != null;
			row.performClick();
			return false;
		});
		View play = shown[0];
		play.performClick();
		waitFor("playing", app.audioRecorder::isPlaying);
		waitFor("file fetched", () -> new File(app.audioRecorder.getAudioFilePath()).exists());
		assertTrue(app.audioRecorder.getAudioFilePath().endsWith(key + ".3gp"));
		assertArrayEquals(VOICE, Files.readAllBytes(new File(app.audioRecorder.getAudioFilePath()).toPath()));
		play.performClick();
		idle();
		assertFalse(app.audioRecorder.isPlaying());
	}

	/** The camera button opens CameraControl; the photo joins the patient's images and the viewer opens on it. */
	@Test
	public void clinicalPhoto() throws Exception {
		TxMainView tx = loginAsDoctor1();
		openPatient(tx, "1002");
		int photos = query("SELECT * FROM xrays WHERE PatientID = 'P0002' AND DeviceType = 'CA'").size();
		click(tx, R.id.Button_ImageCamera);
		CameraControl camera = openNext(tx, CameraControl.class);
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File shot = new File(AppCommonClass.isSDCardMounted() ? camera.getExternalFilesDir(null) : camera.getFilesDir(), "Camera_Temp.jpg");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		waitFor("photo saved", camera::isFinishing);
		assertEquals(AppCommonClass.RESULT_OK_IMAGE_INSERT, shadowOf(camera).getResultCode());
		String name = shadowOf(camera).getResultIntent().getStringExtra("ImageFileName");
		returnResult(tx, camera);

		ImageViewer viewer = openNext(tx, ImageViewer.class);
		assertEquals(name, viewer.getIntent().getStringExtra("ImageFileName"));
		List<Map<String, String>> rows = query("SELECT * FROM xrays WHERE PatientID = 'P0002' AND DeviceType = 'CA' ORDER BY Image_Date DESC");
		assertEquals(photos + 1, rows.size());
		Map<String, String> row = rows.stream().filter(r -> r.get("Image_ID").equals(name)).findFirst().get();
		assertTrue(new File(serverFolder(), row.get("Medical_Path") + "/" + row.get("Medical_Name")).length() > 0);
		assertTrue(new File(serverFolder(), row.get("Thumbnail_Path") + "/" + row.get("Thumbnail_Name")).length() > 0);
	}

	/** Starts recording with the Rec button; the microphone (the test) writes the recorder's output file. */
	static void record(TxMainView tx) throws Exception {
		AppCommonClass app = (AppCommonClass) tx.getApplication();
		click(tx, R.id.Button_Rec);
		assertTrue(app.isRecording());
		assertEquals("녹음중", text(tx, R.id.TextView_RecTime));
		MediaRecorder recorder = (MediaRecorder) field(app.audioRecorder, "mRecorder");
		Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), VOICE);
	}

	static List<Map<String, String>> audioRows(String patient) throws Exception {
		return query("SELECT MasterKey, Memo, ImageKey FROM charts WHERE PatientID = ? AND KindNo = '0900' ORDER BY MasterKey DESC", patient);
	}

	static List<Map<String, String>> waitForAudioRow(String patient, int before) throws Exception {
		waitFor("audio row saved", () -> {
			try {
				return audioRows(patient).size() == before + 1;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return audioRows(patient);
	}

	/** The recording as the FTP server keeps it: Medical/yyyy/MM/dd/<name>.3gp, the date from the name. */
	static File serverFile(String name) throws Exception {
		return new File(serverFolder(), "Medical/" + name.substring(0, 4) + "/" + name.substring(4, 6) + "/" + name.substring(6, 8) + "/" + name + ".3gp");
	}

	static View rowOf(ListView list, String imageKey) {
		for (int i = 0; i < list.getChildCount(); i++) {
			Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			if (imageKey.equals(((kr.co.valnero.smartechart.Common.Info.Treat) item).getImageKey())) return list.getChildAt(i);
		}
		return null;
	}
}
