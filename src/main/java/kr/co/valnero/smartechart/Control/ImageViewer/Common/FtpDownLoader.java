/*
 * Fetches dental image files from an FTP server into a local cache folder, then hands them back as
 * a downsampled Bitmap or as a file Uri. Each public method opens its own session on the one
 * shared client (connect, login, change directory, then list or download) and closes it before
 * decoding or returning. The two getImageBitmap overloads download only when the server's file
 * size differs from the cached file's length. getImageUri downloads only when the cached file is
 * missing, trying the "_8" file name before the plain one.
 */
package kr.co.valnero.smartechart.Control.ImageViewer.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.Ftp.FtpClientMgr;
import kr.co.valnero.smartechart.Control.ImageViewer.Info.Image;
import kr.co.valnero.smartechart.Control.ScanImageViewer.ScanImage;

import org.apache.commons.net.ftp.FTPFile;

public class FtpDownLoader {
	/**
	 * One client serves every method; each method connects, logs out and disconnects on its own.
	 */
	private FtpClientMgr sFtp;
	private AppCommonClass app;

	/**
	 * These fields feed every login; getImageUri's Ramy branch overwrites both, and the new values
	 * stay for all later calls on this instance.
	 */
	private String ftpId = "<FTP_USER>";
	private String Password = "<FTP_PASSWORD>";

	public FtpDownLoader(Context context){		
		app = (AppCommonClass)context.getApplicationContext();
		sFtp = new FtpClientMgr();		
	}

	public Bitmap getImageBitmap(Image image){
		FTPFile[] files = null;

		FTPFile file = null;

		String SERVER_IP = "";
		int SERVER_PORT = 0;

		// Only the Dentian version uses imageServer_IP; every other version uses
		// easydentImageServer_IP.
		if(app.isVersionImage == AppCommonClass.kVersionImageDentian){
			SERVER_IP = app.imageServer_IP;
		}else{
			SERVER_IP = app.easydentImageServer_IP;
		}
		// The port always comes from imageServer_PORT, whatever the version; a non-numeric value
		// makes Integer.valueOf throw NumberFormatException.
		SERVER_PORT = Integer.valueOf(app.imageServer_PORT);

		String imageCachePath = image.getImageCachedPath(app.isVersionImage);
		String target = image.getName(app.isVersionImage) + "." +image.getExt();
		String FileName = imageCachePath +   target;

		final File filePath = new File(FileName);

		// A failed connect returns null at once, while a failed login disconnects first.
		if(sFtp.connect(SERVER_IP , SERVER_PORT)){
			if(sFtp.login(ftpId, Password)){
				sFtp.setConnectMode(1);
				sFtp.cd(image.getFtpDirectoryPath(app.isVersionImage));					
				files = sFtp.list();
			}else{
				Log.d("FtpDownLoader", "FTP Login Failed!!");	
				sFtp.disconnect();
				return null;
			}
		}else{
			Log.d("FtpDownLoader", "FTP Connect Failed!!");
			return null;
		}

		if(files == null){
			sFtp.logout();
			sFtp.disconnect();
			return null;
		}

		// Download only when the cached copy is missing or its size differs from the server's
		int size = files.length;			
		for(int loop =0; loop <size; loop++){
			file = files[loop];
			String filename = file.getName();

			// A missing cached file has length 0, so a 20480-byte server file triggers a download;
			// a 0-byte server file with no cache does not.
			if(filename.equals(target)){
				long size1 = file.getSize();
				long size2 = filePath.length();
				if(size1 != size2){
					if (!sFtp.get(imageCachePath, target, FtpClientMgr.BINARY_FILE_TYPE)) {

						Log.d("FtpDownLoader", "FTP File Get Failed!!");	
					}else{
						Log.d("TEST", "FTPDown File");
					}
				}
			}
		}

		sFtp.logout();
		sFtp.disconnect();

		// inSampleSize 2 halves each side, so a 2000x1000 image decodes as 1000x500.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		Bitmap retBitmap = null;
		try {
			opt.inSampleSize = 2;
			// This decodes even when the download failed, so an older cached copy still comes
			// back; with no readable file, decodeFile gives null.
			retBitmap =  BitmapFactory.decodeFile(FileName, opt);
		} catch (OutOfMemoryError e) {
			retBitmap = null;
		}
		return retBitmap;		
	}

	/**
	 * Same flow as the Image overload, but it always uses imageServer_IP and the image key is the
	 * file name, with no extension added.
	 */
	public Bitmap getImageBitmap(ScanImage image){
		String imageCachePath = image.getImageCachedPath();
		String target = image.getImageKey();
		String FileName = imageCachePath +  target;


		FTPFile[] files = null;

		FTPFile file = null;

		final File filePath = new File(FileName);

		if(sFtp.connect(app.imageServer_IP , Integer.valueOf(app.imageServer_PORT))){
			if(sFtp.login(ftpId, Password)){
				sFtp.setConnectMode(1);
				sFtp.cd(image.getFtpDirectoryPath());					
				files = sFtp.list();
			}else{
				Log.d("FtpDownLoader", "FTP Login Failed!!");	
				sFtp.disconnect();
				return null;
			}
		}else{
			Log.d("FtpDownLoader", "FTP Connect Failed!!");
			return null;
		}

		if(files == null){
			sFtp.logout();
			sFtp.disconnect();
			return null;
		}

		int size = files.length;			
		for(int loop =0; loop <size; loop++){
			file = files[loop];
			String filename = file.getName();

			if(filename.equals(target)){
				long size1 = file.getSize();
				long size2 = filePath.length();
				if(size1 != size2){
					if (!sFtp.get(imageCachePath, target, FtpClientMgr.BINARY_FILE_TYPE)) {

						Log.d("FtpDownLoader", "FTP File Get Failed!!");	
					}else{
						Log.d("TEST", "FTPDown File");
					}
				}
			}
		}

		sFtp.logout();
		sFtp.disconnect();

		BitmapFactory.Options opt = new BitmapFactory.Options();
		Bitmap retBitmap = null;
		try {
			opt.inSampleSize = 2;
			retBitmap =  BitmapFactory.decodeFile(FileName, opt);
		} catch (OutOfMemoryError e) {
			retBitmap = null;
		}
		return retBitmap;		
	}

	/**
	 * The server and port depend on the version: Dentian uses the image server, Ramy uses the
	 * easydent server and port, and all others use the easydent IP with the image port.
	 */
	public Uri getImageUri(Image image){
		String SERVER_IP = "";
		int SERVER_PORT = 0;

		if(app.isVersionImage == AppCommonClass.kVersionImageDentian){
			SERVER_IP = app.imageServer_IP;
			SERVER_PORT = Integer.valueOf(app.imageServer_PORT);
		}else if( app.isVersionImage == AppCommonClass.kVersionImageRamy){
			SERVER_IP = app.easydentImageServer_IP;
			SERVER_PORT = Integer.valueOf(app.easydentImageServer_PORT);
			ftpId = "<FTP_USER_ALT>";
			Password = "<FTP_PASSWORD_ALT>";
		}else if( app.isVersionImage == AppCommonClass.kVersionImageGenoray){
			SERVER_IP = app.easydentImageServer_IP;
			SERVER_PORT = Integer.valueOf(app.imageServer_PORT);
		}else if( app.isVersionImage == AppCommonClass.kVersionImageCDX){
			SERVER_IP = app.easydentImageServer_IP;
			SERVER_PORT = Integer.valueOf(app.imageServer_PORT);
		}else{
			SERVER_IP = app.easydentImageServer_IP;
			SERVER_PORT = Integer.valueOf(app.imageServer_PORT);
		}

		String imageCachePath = image.getImageCachedPath(app.isVersionImage);
		String target = image.getName(app.isVersionImage) + "." +image.getExt();

		File file = new File(imageCachePath + target);

		// An existing cached file is returned without contacting the server, whatever its size.
		if(!file.exists()){
			if(sFtp.connect(SERVER_IP , SERVER_PORT)){
				if(sFtp.login(ftpId, Password)){
					sFtp.setConnectMode(1);
					sFtp.cd(image.getFtpDirectoryPath(app.isVersionImage));
					// Try the "_8" variant first, fall back to the plain file name
					String sTempFile = image.getName(app.isVersionImage) + "_8." +image.getExt();
					if (!sFtp.get(imageCachePath, sTempFile, FtpClientMgr.BINARY_FILE_TYPE)) {
						sFtp.logout();
						sFtp.disconnect();

						// The session is reopened because the first one was closed after the "_8"
						// attempt failed.
						if(sFtp.connect(SERVER_IP , SERVER_PORT)){
							if(sFtp.login(ftpId, Password)){
								sFtp.setConnectMode(1);
								sFtp.cd(image.getFtpDirectoryPath(app.isVersionImage));
								sTempFile = image.getName(app.isVersionImage) + "." +image.getExt();
								if (!sFtp.get(imageCachePath, sTempFile, FtpClientMgr.BINARY_FILE_TYPE)) {
									sFtp.logout();
									sFtp.disconnect();
									// This is the only null result; every other failed connect or
									// login still returns the Uri.
									return null;
								}
								sFtp.logout();
							}
							sFtp.disconnect();
						}
					}else{
						sFtp.logout();
						sFtp.disconnect();

						File OldFile = new File(imageCachePath + image.getName(app.isVersionImage) + "_8." + image.getExt());
						// The "_8" copy takes the plain name so the next call finds it; delete
						// removes it only if the rename left it in place.
						OldFile.renameTo(file);
						OldFile.delete();
					}
				}else{
					sFtp.disconnect();
				}
			}

		}

		// The Uri points to the plain-named path even if nothing was downloaded there.
		return Uri.fromFile(file); 
	}	
}
