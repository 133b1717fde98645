/*
 * Wraps one Apache Commons Net FTPClient so that callers get true, false or null instead of
 * IOExceptions. The usual order is connect, then optionally setConnectMode, then login and cd,
 * then the file and directory calls, and finally logout and disconnect. Every method works on the
 * same client, so its connection, file type and current remote directory carry over from one call
 * to the next. In a transfer, the remote file is the last name part of filename, taken in the
 * current remote directory.
 */
package kr.co.valnero.smartechart.Common.Ftp;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpClientMgr {
    /**
     * put's mode argument: 0 appends to the remote file and 1 stores it with storeFile. Any other
     * value makes put return false.
     */
    private final int APPEND_MODE = 0;
    private final int PUT_MODE = 1;
    /**
     * These are passed straight to FTPClient.setFileType, so they match Commons Net's
     * FTP.ASCII_FILE_TYPE (0) and FTP.BINARY_FILE_TYPE (2).
     */
    public static final int ASCII_FILE_TYPE = 0;
    public static final int BINARY_FILE_TYPE = 2;

    private final int ACTIVE_MODE = 0;
    private final int PASSIVE_MODE = 1;

    /**
     * The single client that all methods share. It keeps the connection, login, file type and
     * working directory between calls.
     */
    private FTPClient ftpClient;

    public FtpClientMgr() {
        ftpClient = new FTPClient();
        ftpClient.setConnectTimeout(10 * 1000);    // time-out
    }

    // connect to FTP Server
    public boolean connect(String host, int port) {
        try {
            // Set before connect so that commands and replies, including non-ASCII file names, use
            // UTF-8.
            ftpClient.setControlEncoding("UTF8");
            ftpClient.connect(host, port);

            int reply = ftpClient.getReplyCode();
            // The socket can open while the server greets with a code outside 2xx. That reply
            // counts as failure and the socket is closed.
            if (!FTPReply.isPositiveCompletion(reply)) {
                disconnect();
                return false;
            }
        } catch (IOException exx) {
            disconnect();
            return false;
        }
        return true;
    }

    // FTP connect Mode set - Active or Passive
    public void setConnectMode(int mode) {
        try {
            // This only changes how later transfers and listings open data connections. Commons
            // Net resets the mode on connect, so call this after connect.
            if (mode == ACTIVE_MODE) {
                ftpClient.enterLocalActiveMode();
            }
            else if(mode == PASSIVE_MODE) {
                ftpClient.enterLocalPassiveMode();
            }
        }
        catch (Exception exx) {
            disconnect();
        }
    }

    // login to FTP Server
    public boolean login(String id, String pwd) {
        try {
            boolean isLogin = ftpClient.login(id, pwd);
            // A refused login still sends QUIT through logout before returning false.
            if(!isLogin) {
                ftpClient.logout();
                return false;
            }
        } catch (IOException exx) {
            return false;
        }
        return true;
    }

    // change directory on FTP Server - tries to create the directory first
    public boolean cd(String curDir) {
        try {
            // The result of mkdir is ignored, so a directory that already exists still lets the
            // change go ahead. Only changeWorkingDirectory decides what cd returns.
            mkdir(curDir);
            boolean isCd = ftpClient.changeWorkingDirectory(curDir);
            if(!isCd)
                return false;
        }
        catch(IOException exx) {
            return false;
        }
        return true;
    }

    // FTP file download
    public boolean get(String localDir, String filename, int filetype) {
        try {
            // The file type is kept on the shared client, so it is set again for each transfer. A
            // failure here stops before anything local is touched.
            boolean isGet = ftpClient.setFileType(filetype);
            if(!isGet)
                return false;
        }
        catch (IOException exx) {
            return false;
        }

        File localFile = null;
        FileOutputStream oFileOutputStream = null;

        // Builds the local path one level at a time from the root. For example, "/sdcard/app/dl"
        // splits into "", "sdcard", "app" and "dl", which gives "//", "//sdcard/", "//sdcard/app/"
        // and "//sdcard/app/dl/". File reads these as "/", "/sdcard", "/sdcard/app" and
        // "/sdcard/app/dl", and each missing level is made with one mkdir.
        String[] arrDir = localDir.split("/");
        String strDir = "/";

        for(String dir : arrDir) {
            strDir += dir + "/";
            File f = new File(strDir);
            if(!f.isDirectory())
                f.mkdir();
        }

        // A failure here is only logged. The FileOutputStream below then throws, and get returns
        // false.
        File directory = new File(localDir);
        if (!directory.isDirectory()) {
            if (!directory.mkdir()) {
                // could not create directory !
                Log.d("File Message", "Make Directory failed!!!");
            }
        }

        localFile = new File(localDir, filename);
        try {
            // Opening the stream creates or truncates the local file, so an older copy is gone
            // even if the download then fails.
            oFileOutputStream = new FileOutputStream(localFile);
        } catch (FileNotFoundException exx) {
            return false;
        }

        try {
            // The remote name is the last part of filename, resolved against the current remote
            // directory. A failed retrieveFile or a zero-length result is deleted and reported as
            // failure.
            boolean isRetrieved = ftpClient.retrieveFile(localFile.getName(), oFileOutputStream);
            oFileOutputStream.close();

            if (!isRetrieved || localFile.length() == 0) {
                localFile.delete();
                return false;
            }
        } catch (IOException exx) {
            // The stream is closed before the partial file is deleted. A close error is ignored
            // because the result is already false.
            try {
                oFileOutputStream.close();
            } catch (IOException exx1) {

            }
            localFile.delete();
            return false;
        }
        return true;
    }

    // FTP file upload
    public boolean put(String localDir, String filename, int filetype, int mode) {
        try {
            boolean isPut = ftpClient.setFileType(filetype);
            if(!isPut)
                return false;
        } catch (IOException exx) {
            return false;
        }

        File localFile = null;
        FileInputStream oFileInputStream = null;

        // The source is localDir/filename, but the remote name is only its last part. For example,
        // "/data/x" with "sub/a.txt" reads /data/x/sub/a.txt and writes a.txt in the current
        // remote directory.
        localFile = new File(localDir, filename);
        try {
            oFileInputStream = new FileInputStream(localFile);
        } catch (FileNotFoundException exx) {
            return false;
        }

        try {
            boolean isMode = false;
            if (mode == APPEND_MODE)
            {
                isMode = ftpClient.appendFile(localFile.getName(), oFileInputStream);
                if (!isMode)
                    return false;
            }
            else if (mode == PUT_MODE)
            {
                isMode = ftpClient.storeFile(localFile.getName(), oFileInputStream);
                if (!isMode)
                    return false;
            }
            else
                return false;
        } catch (IOException exx) {
            return false;
        } finally {
            // Runs on every exit from the try, including the early false returns, so the local
            // stream is always closed.
            try {
                oFileInputStream.close();
            } catch (IOException exx1) {

            }
        }
        return true;
    }

    // FTP file name list
    public String[] ls() {
        // An empty directory gives an empty array and a listing error gives null, so callers must
        // tell the two apart. The names come in the server's order.
        FTPFile[] ftpFile = null;

        try {
            ftpFile = ftpClient.listFiles();
        } catch (IOException exx) {
            return null;
        }

        if (ftpFile == null)
            return null;

        String[] list = new String[ftpFile.length];
        String listFile = null;

        for (int ii = 0; ii < list.length; ii++) {
            listFile = ftpFile[ii].getName();

            list[ii] = listFile;
        }
        return list;
    }

    /**
     * The same listing as ls, but it keeps the FTPFile entries with their type, size and
     * timestamp. It returns null on error.
     */
    public FTPFile[] list() {
        FTPFile[] ftpFile = null;

        try {
            ftpFile = ftpClient.listFiles();
        } catch (IOException exx) {
            return null;
        }

        if (ftpFile == null)
            return null;

        return ftpFile;
    }

    // rename FTP file
    public boolean rename(String from, String to) {
        try {
            boolean isRename = ftpClient.rename(from, to);
            if(!isRename)
                return false;
        }
        catch (IOException exx)
        {
            return false;
        }
        return true;
    }

    // remove FTP file
    public boolean rm(String filePath) {
        try {
            boolean isRemove = ftpClient.deleteFile(filePath);
            if(!isRemove)
                return false;
        } catch (IOException exx) {
            return false;
        }
        return true;
    }

    // make FTP directory
    public boolean mkdir(String dir) {
        try {
            boolean isDir = ftpClient.makeDirectory(dir);
            if (!isDir)
                return false;
        }
        catch(IOException exx) {
            return false;
        }
        return true;
    }

    // remove FTP directory
    public boolean rmdir(String dir) {
        try {
            boolean isDir = ftpClient.removeDirectory(dir);
            if (!isDir)
                return false;
        }
        catch(IOException exx) {
            return false;
        }
        return true;
    }

    // logout FTP Server
    public boolean logout() {
        try {
            // Sends QUIT but leaves the socket open, so disconnect is still needed afterwards.
            boolean isLogout = ftpClient.logout();
            if(!isLogout)
                return false;
        } catch (IOException exx) {
            return false;
        }
        return true;
    }

    // disconnect FTP Server
    public void disconnect() {
        try {
            // Does nothing when the client is not connected, so it can be called repeatedly, as
            // connect and setConnectMode do. An IOException on close is dropped.
            if (ftpClient != null && ftpClient.isConnected()) {
                ftpClient.disconnect();
            }
        } catch (IOException exx) {

        }
    }
}
