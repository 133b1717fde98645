package kr.co.valnero.smartechart.Common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import kr.co.valnero.smartechart.Common.Info.Doctor;
import kr.co.valnero.smartechart.Common.Info.SettingData;

/**
 * Static conversions between streams, files, bitmaps, bytes and strings.
 */
public class ConvertUtilClass {

    /**
     * Reads the whole stream (a server reply) as UTF-8 text. A null, empty or unreadable stream
     * gives the literal "", which callers test with ==.
     */
    public static String getString(InputStream inputStream) throws UnsupportedEncodingException {
        if (inputStream == null)
            return "";

        byte[] bytes;
        try {
            bytes = readAll(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        if (bytes.length == 0)
            return "";

        return new String(bytes, "UTF-8");
    }

    /**
     * Reads the text file dir/fileName as UTF-8. A caller with a full path passes it as dir and ""
     * as fileName. A missing or unreadable file gives "".
     */
    public static String getStringFromTextFile(String dir, String fileName) {
        File file = new File(dir, fileName);
        if (!file.isFile())
            return "";

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            return new String(readAll(fileInputStream), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 비트맵 -> PNG 바이트 (서버 전송용)
    public static byte[] getByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Decodes an image stream (a server reply); null when there is no stream or no image in it.
     */
    public static Bitmap getBitmap(Context context, InputStream inputStream) {
        if (inputStream == null)
            return null;

        return BitmapFactory.decodeStream(inputStream);
    }

    /**
     * Decodes the cached image file dir/fileName; null when it is missing or not an image.
     */
    public static Bitmap getBitmap(Context context, String dir, String fileName) {
        File file = new File(dir, fileName);
        if (!file.isFile())
            return null;

        return BitmapFactory.decodeFile(file.getPath());
    }

    public static Bitmap getBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * target / origin: multiply a height by getRate(width, newWidth) to keep the aspect ratio at
     * the new width.
     */
    public static double getRate(int origin, int target) {
        return (double) target / origin;
    }

    /**
     * The ids of the checked doctors joined with separator ("" when none is checked).
     */
    public static String getDoctorId(ArrayList<Doctor> doctors, String separator) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Doctor doctor : doctors) {
            if (!doctor.isChecked())
                continue;

            if (!first)
                builder.append(separator);
            first = false;
            builder.append(doctor.getDoctorId());
        }
        return builder.toString();
    }

    /**
     * The codes of the checked items joined with separator ("" when none is checked).
     */
    public static String getCode(ArrayList<SettingData> settingDatas, String separator) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (SettingData settingData : settingDatas) {
            if (!settingData.isChecked())
                continue;

            if (!first)
                builder.append(separator);
            first = false;
            builder.append(settingData.getCode());
        }
        return builder.toString();
    }

    private static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
        return outputStream.toByteArray();
    }
}
