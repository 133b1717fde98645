package com.samsung.android.sdk.pen.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenNoteDoc: a note of pages kept in memory, saved to
 * and opened from the path it is given.
 *
 * File format (the stand-in's own): a data block followed by a 12-byte trailer (block length as
 * int, then the 8 ASCII bytes "SPENNOTE"), so a note saved after other bytes in one stream (a PNG
 * capture, as the callers do) is found from the end of the file. The block holds the format
 * version, the default page size, the last edited page and each page with its background (the
 * image as PNG) and its objects.
 */
public class SpenNoteDoc {
    private static final String TAG = "SpenNoteDoc";
    private static final byte[] MAGIC = "SPENNOTE".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] CLIP_MAGIC = "SPENCLIP".getBytes(StandardCharsets.US_ASCII);
    private static final int VERSION = 1;

    private final int mWidth;
    private final int mHeight;
    private final ArrayList<SpenPageDoc> mPages = new ArrayList<SpenPageDoc>();
    private int mLastEditedPageIndex = 0;

    public SpenNoteDoc(Context context, int width, int height) throws IOException {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Opens the note saved at path. width is the width the note is shown at; the stand-in keeps
     * pages at their saved size.
     */
    public SpenNoteDoc(Context context, String path, int width, int mode) throws IOException {
        byte[] file = Files.readAllBytes(new File(path).toPath());
        int end = file.length - MAGIC.length;
        if (end < 4 || !Arrays.equals(Arrays.copyOfRange(file, end, file.length), MAGIC)) {
            throw new SpenUnsupportedTypeException("not a note file: " + path);
        }
        int length = ((file[end - 4] & 0xFF) << 24) | ((file[end - 3] & 0xFF) << 16)
                | ((file[end - 2] & 0xFF) << 8) | (file[end - 1] & 0xFF);
        int start = end - 4 - length;
        if (length < 0 || start < 0) {
            throw new SpenUnsupportedTypeException("broken note file: " + path);
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(file, start, length));
        int version = in.readInt();
        if (version != VERSION) {
            throw new SpenUnsupportedVersionException("note format version " + version);
        }
        mWidth = in.readInt();
        mHeight = in.readInt();
        int lastEdited = in.readInt();
        int pageCount = in.readInt();
        for (int i = 0; i < pageCount; i++) {
            SpenPageDoc page = new SpenPageDoc(this, in.readInt(), in.readInt());
            page.mBackgroundColor = in.readInt();
            page.mBackgroundImageMode = in.readInt();
            byte[] png = new byte[in.readInt()];
            in.readFully(png);
            if (png.length > 0) {
                page.mBackgroundImage = BitmapFactory.decodeByteArray(png, 0, png.length);
            }
            page.mObjects = readObjects(in, page);
            mPages.add(page);
        }
        mLastEditedPageIndex = lastEdited;
    }

    public int getPageCount() {
        return mPages.size();
    }

    public SpenPageDoc getPage(int index) {
        return mPages.get(index);
    }

    public int getLastEditedPageIndex() {
        return mLastEditedPageIndex;
    }

    public SpenPageDoc appendPage() {
        return appendPage(mWidth, mHeight);
    }

    public SpenPageDoc appendPage(int width, int height) {
        SpenPageDoc page = new SpenPageDoc(this, width, height);
        mPages.add(page);
        mLastEditedPageIndex = mPages.size() - 1;
        return page;
    }

    public void removePage(int index) {
        mPages.remove(index);
        if (mLastEditedPageIndex >= mPages.size()) {
            mLastEditedPageIndex = Math.max(0, mPages.size() - 1);
        }
    }

    void pageEdited(SpenPageDoc page) {
        int index = mPages.indexOf(page);
        if (index >= 0) {
            mLastEditedPageIndex = index;
        }
    }

    public void save(String path, boolean isTemplate) throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            save(out, isTemplate);
        } finally {
            out.close();
        }
    }

    public void save(OutputStream stream, boolean isTemplate) throws IOException {
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(block);
        out.writeInt(VERSION);
        out.writeInt(mWidth);
        out.writeInt(mHeight);
        out.writeInt(mLastEditedPageIndex);
        out.writeInt(mPages.size());
        for (SpenPageDoc page : mPages) {
            out.writeInt(page.mWidth);
            out.writeInt(page.mHeight);
            out.writeInt(page.mBackgroundColor);
            out.writeInt(page.mBackgroundImageMode);
            if (page.mBackgroundImage == null) {
                out.writeInt(0);
            } else {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                page.mBackgroundImage.compress(Bitmap.CompressFormat.PNG, 100, png);
                out.writeInt(png.size());
                png.writeTo(out);
            }
            writeObjects(out, page.mObjects);
        }
        out.flush();
        DataOutputStream trailer = new DataOutputStream(stream);
        block.writeTo(trailer);
        trailer.writeInt(block.size());
        trailer.write(MAGIC);
        trailer.flush();
    }

    /**
     * Writes copies of the objects to path (the clipboard of the selection menu).
     */
    public void backupObjectList(ArrayList<SpenObjectBase> objects, String path) {
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(path));
            try {
                out.write(CLIP_MAGIC);
                writeObjects(out, objects);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "backupObjectList: " + path, e);
        }
    }

    /**
     * New objects read from a file written by backupObjectList; empty when it cannot be read.
     */
    public ArrayList<SpenObjectBase> restoreObjectList(String path) {
        try {
            byte[] file = Files.readAllBytes(new File(path).toPath());
            if (file.length >= CLIP_MAGIC.length
                    && Arrays.equals(Arrays.copyOf(file, CLIP_MAGIC.length), CLIP_MAGIC)) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(file,
                        CLIP_MAGIC.length, file.length - CLIP_MAGIC.length));
                return readObjects(in, null);
            }
        } catch (IOException e) {
            Log.e(TAG, "restoreObjectList: " + path, e);
        }
        return new ArrayList<SpenObjectBase>();
    }

    /**
     * Drops the pages without saving.
     */
    public void discard() {
        mPages.clear();
    }

    /**
     * Closes the note without saving.
     */
    public void close() {
        mPages.clear();
    }

    private static void writeObjects(DataOutputStream out, ArrayList<SpenObjectBase> objects) throws IOException {
        out.writeInt(objects.size());
        for (SpenObjectBase object : objects) {
            SpenObjectBase.write(out, object);
        }
    }

    private static ArrayList<SpenObjectBase> readObjects(DataInputStream in, SpenPageDoc page) throws IOException {
        int count = in.readInt();
        ArrayList<SpenObjectBase> objects = new ArrayList<SpenObjectBase>(count);
        for (int i = 0; i < count; i++) {
            SpenObjectBase object = SpenObjectBase.read(in);
            object.mPage = page;
            objects.add(object);
        }
        return objects;
    }
}
