package kr.co.valnero.smartechart.Control.CameraControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Common.Ftp.FtpClientMgr;
import kr.co.valnero.smartechart.Common.http.MultipartParams;
import kr.co.valnero.smartechart.Common.http.MultipartPost;

/**
 * 촬영 이미지: takes a photo with the device's camera, keeps it as the patient's camera image
 * (device type "CA") on the image server and hands it back to the caller.
 *
 * Extras: CallSPenView "N" (TxMainView camera button, with patientid, ChartId, PatientName,
 * TreatDoctorId, AssistId) answers RESULT_OK_IMAGE_INSERT (8900) with ImageFileName, the image's
 * name in the image viewer. CallSPenView "Y" (picture, tablet and consent editors, which put only
 * RequestCode) answers RESULT_OK with the photo's Uri as data, and the patient is the one loaded
 * in TxMainView (AppCommonClass.rec*). A cancelled camera answers RESULT_CANCELED.
 *
 * On the image server the photo is stored the way the image viewer reads images of version 31:
 * /Medical/yyyy/MM/dd/<name>.jpg and the reduced /Thumbnail/yyyy/MM/dd/<name>_8.jpg, then
 * registered with ImageViewer A2 (files sent by FTP) or A20 (FTP off: files in the request).
 */
public class CameraControl extends Activity {

	private final int REQUEST_CODE_IMAGE_CAPTURE = 100;

	private Context mContext;
	private AppCommonClass appCommonClass;
	private Intent intentRecieved;

	private String mCallSPenView;
	private int mRequestCode;

	private String patientid;
	private String strChartId;
	private String strTreatDoctorId;
	private String strAssistId;

	private String mTempImagePath;
	private String mImageFileName;
	private Uri mImageUri;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		appCommonClass = (AppCommonClass) getApplicationContext();
		intentRecieved = getIntent();

		mCallSPenView = intentRecieved.getStringExtra("CallSPenView");
		mRequestCode = intentRecieved.getIntExtra("RequestCode", 0);

		// The editors put no patient: the photo belongs to the patient loaded in TxMainView.
		patientid = intentRecieved.getStringExtra("patientid");
		if (patientid == null) patientid = appCommonClass.recPatientId;
		strChartId = intentRecieved.getStringExtra("ChartId");
		if (strChartId == null) strChartId = appCommonClass.recPatientChartId;
		strTreatDoctorId = intentRecieved.getStringExtra("TreatDoctorId");
		if (strTreatDoctorId == null) strTreatDoctorId = appCommonClass.recTreatDoctorId;
		strAssistId = intentRecieved.getStringExtra("AssistId");
		if (strAssistId == null) strAssistId = appCommonClass.recAssistId;

		// The camera writes the photo here. Same place as the other temp pictures of the app.
		if (AppCommonClass.isSDCardMounted())
			mTempImagePath = mContext.getExternalFilesDir(null) + "/Camera_Temp.jpg";
		else
			mTempImagePath = mContext.getFilesDir() + "/Camera_Temp.jpg";

		// A screen rebuilt while the camera was open gets its result; it does not open the camera
		// again.
		if (savedInstanceState == null)
			startCamera();
	}

	private void startCamera() {
		File tempFile = new File(mTempImagePath);
		if (tempFile.exists()) tempFile.delete();

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, android.support.v4.content.FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempFile));
		cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		try {
			startActivityForResult(cameraIntent, REQUEST_CODE_IMAGE_CAPTURE);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode != REQUEST_CODE_IMAGE_CAPTURE)
			return;

		// 촬영 취소
		if (resultCode != RESULT_OK) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new SaveImageThread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			new SaveImageThread().execute();
	}

	/**
	 * Makes the upright photo and its thumbnail, stores them on the image server and registers
	 * them. Result: whether the server has the image; mImageUri stays null when the camera left
	 * no readable photo.
	 */
	private class SaveImageThread extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(mContext, "이미지를 저장하는 중입니다.", "잠시 기다려주세요.", true);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Photo at half size, thumbnail ("_8") at an eighth, both turned upright.
			Bitmap image = getUprightBitmap(mTempImagePath, 2);
			if (image == null)
				return false;
			Bitmap thumbnail = getUprightBitmap(mTempImagePath, 8);
			if (thumbnail == null)
				return false;

			// One clock reading gives both the name and the date folders.
			long now = System.currentTimeMillis();
			mImageFileName = getImageFileName(now);
			String imageDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);

			String strSaveDir;
			if (AppCommonClass.isSDCardMounted())
				strSaveDir = mContext.getExternalCacheDir() + "/";
			else
				strSaveDir = mContext.getCacheDir() + "/";

			if (!saveBitmapFile(image, strSaveDir, mImageFileName + ".jpg"))
				return false;
			if (!saveBitmapFile(thumbnail, strSaveDir, mImageFileName + "_8.jpg"))
				return false;

			// The image goes back to the editors even when the server keeps no copy.
			mImageUri = Uri.fromFile(new File(strSaveDir, mImageFileName + ".jpg"));

			if (appCommonClass.useFTPImageDownload) {
				if (!uploadFtpImage(strSaveDir, mImageFileName + ".jpg", getFtpDirectoryPath(imageDate, "/Medical/")))
					return false;
				if (!uploadFtpImage(strSaveDir, mImageFileName + "_8.jpg", getFtpDirectoryPath(imageDate, "/Thumbnail/")))
					return false;
			}

			return insertCameraImage(imageDate, image, thumbnail);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {}

			// 촬영한 이미지를 읽을 수 없음
			if (mImageUri == null) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			}

			if (result) {
				finishWithImage(true);
				return;
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			alert.setTitle("경고");
			alert.setMessage("이미지를 서버에 저장하지 못했습니다.");
			alert.setCancelable(false);
			alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finishWithImage(false);
				}
			});
			alert.show();
		}
	}

	/**
	 * The editors take the photo back whether or not the server kept it; TxMainView only opens the
	 * image viewer on a saved image.
	 */
	private void finishWithImage(boolean saved) {
		Intent intent = new Intent();

		if ("Y".equals(mCallSPenView)) {
			intent.setData(mImageUri);
			intent.putExtra("RequestCode", mRequestCode);
			setResult(RESULT_OK, intent);
		} else if (saved) {
			intent.putExtra("ImageFileName", mImageFileName);
			setResult(AppCommonClass.RESULT_OK_IMAGE_INSERT, intent);
		} else {
			setResult(RESULT_CANCELED);
		}

		finish();
	}

	/**
	 * Decodes the photo reduced by sampleSize and turns it by its EXIF orientation. Null when the
	 * file is missing or cannot be decoded.
	 */
	private Bitmap getUprightBitmap(String path, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;

		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			Log.d("CameraControl", "Out of Memory !!");
			return null;
		}
		if (bitmap == null)
			return null;

		int rotationAngle = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			if (orientation != null) rotationAngle = Integer.parseInt(orientation);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (rotationAngle == ExifInterface.ORIENTATION_ROTATE_90)
			bitmap = rotateImage(bitmap, 90);
		else if (rotationAngle == ExifInterface.ORIENTATION_ROTATE_180)
			bitmap = rotateImage(bitmap, 180);
		else if (rotationAngle == ExifInterface.ORIENTATION_ROTATE_270)
			bitmap = rotateImage(bitmap, 270);

		return bitmap;
	}

	private Bitmap rotateImage(Bitmap bitmap, int angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);

		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private boolean saveBitmapFile(Bitmap bitmap, String strSaveDir, String fileName) {
		try {
			FileOutputStream fos = new FileOutputStream(strSaveDir + fileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * The image viewer takes the patient id from the second "_" part of the name and the device
	 * type from the fourth: yyyyMMddHHmmssSSS_<patient id>_<chart id>_CA.
	 */
	public String getImageFileName(long now) {
		String fileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(now);

		return fileName + "_" + patientid + "_" + strChartId + "_CA";
	}

	/**
	 * "yyyy-MM-dd..." under "/Medical/" gives "/Medical/yyyy/MM/dd/", the folders the image
	 * viewer reads for the image's date.
	 */
	public String getFtpDirectoryPath(String imageDate, String subDirectory) {
		return subDirectory + imageDate.substring(0, 4) + "/" + imageDate.substring(5, 7) + "/" + imageDate.substring(8, 10) + "/";
	}

	private boolean uploadFtpImage(String strSaveDir, String fileName, String ftpDirectory) {
		FtpClientMgr ftpClientMgr = new FtpClientMgr();

		if (appCommonClass.useRansomwareDllSave)
			appCommonClass.uploadFileFtpRansomwareDll(appCommonClass, strSaveDir, ftpDirectory, fileName);

		if (ftpClientMgr.connect(appCommonClass.imageServer_IP, Integer.valueOf(appCommonClass.imageServer_PORT))) {
			if (ftpClientMgr.login("FTP_USER", "FTP_PASSWORD")) {
				ftpClientMgr.setConnectMode(1);

				ftpClientMgr.cd(ftpDirectory);

				if (!ftpClientMgr.put(strSaveDir, fileName, FtpClientMgr.BINARY_FILE_TYPE, 1)) {
					Log.d("FtpUpLoad", "File UpLoad Failed!!");
					ftpClientMgr.logout();
					ftpClientMgr.disconnect();
					return false;
				}

				ftpClientMgr.logout();
				ftpClientMgr.disconnect();
				return true;
			} else {
				Log.d("FtpDownLoader", "FTP Login Failed!!");
				ftpClientMgr.disconnect();
				return false;
			}
		} else {
			Log.d("FtpDownLoader", "FTP Connect Failed!!");
			return false;
		}
	}

	/**
	 * 촬영 이미지 저장: registers the image in the patient's image list (A2), or with FTP off
	 * sends the photo and thumbnail along (A20, file parts predata and viewerdata).
	 */
	private boolean insertCameraImage(String imageDate, Bitmap image, Bitmap thumbnail) {
		String url = appCommonClass.getRealURL("RequestPage.aspx");
		MultipartParams params = new MultipartParams();
		try {
			params.addMultipartContent("request", "ImageViewer");
			params.addMultipartContent("requesttype", "json");
			if (appCommonClass.useFTPImageDownload) {
				params.addMultipartContent("tag", "A2");
			} else {
				params.addMultipartContent("tag", "A20");
				params.addMultipartContent("predata", ConvertUtilClass.getByteArray(image));
				params.addMultipartContent("viewerdata", ConvertUtilClass.getByteArray(thumbnail));
			}
			params.addMultipartContent("patientid", patientid);
			params.addMultipartContent("chartid", strChartId);
			params.addMultipartContent("userid", appCommonClass.currentDoctorID);
			params.addMultipartContent("doctorid", strTreatDoctorId);
			params.addMultipartContent("assistid", strAssistId);
			params.addMultipartContent("kind", AppCommonClass.kMenuKindCode_Xray);
			params.addMultipartContent("devicetype", "CA");
			params.addMultipartContent("imagefilename", mImageFileName);
			params.addMultipartContent("imageext", "jpg");
			params.addMultipartContent("imagedate", imageDate);

			String dataStr = ConvertUtilClass.getString(MultipartPost.executeMultipartPost(params, url));
			if (dataStr == "") return false;
			JSONObject json = new JSONObject(dataStr);
			return json.getBoolean("Result");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
