package com.samsung.android.sdk.pen.document;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenPageDoc: one page of a note, kept in memory. It
 * holds the background (color, image and image mode: 0 center, 1 stretch, 2 fit, 3 tile), the
 * objects in drawing order (last on top), the selected object and an undo/redo history. Every
 * change of the object list is one history step; the listener hears each commit and each change
 * of undoable/redoable.
 */
public class SpenPageDoc {
    public interface HistoryListener {
        void onCommit(SpenPageDoc page);

        void onUndoable(SpenPageDoc page, boolean undoable);

        void onRedoable(SpenPageDoc page, boolean redoable);
    }

    /**
     * One undone or redone step, handed to the surface view to redraw.
     */
    public static class HistoryUpdateInfo {
        final RectF rect;

        HistoryUpdateInfo(RectF rect) {
            this.rect = rect;
        }
    }

    final int mWidth;
    final int mHeight;
    int mBackgroundColor = Color.WHITE;
    int mBackgroundImageMode = 0;
    Bitmap mBackgroundImage;
    ArrayList<SpenObjectBase> mObjects = new ArrayList<SpenObjectBase>();
    SpenObjectBase mSelected;
    final SpenNoteDoc mNote;

    private final ArrayList<ArrayList<SpenObjectBase>> mUndo = new ArrayList<ArrayList<SpenObjectBase>>();
    private final ArrayList<ArrayList<SpenObjectBase>> mRedo = new ArrayList<ArrayList<SpenObjectBase>>();
    private HistoryListener mHistoryListener;

    SpenPageDoc(SpenNoteDoc note, int width, int height) {
        mNote = note;
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public void setBackgroundImageMode(int mode) {
        mBackgroundImageMode = mode;
    }

    /**
     * Reads the image at path now; null (or an unreadable file) removes the background image.
     */
    public void setBackgroundImage(String path) {
        mBackgroundImage = path == null ? null : BitmapFactory.decodeFile(path);
    }

    public void setHistoryListener(HistoryListener listener) {
        mHistoryListener = listener;
    }

    /**
     * Counts every object and ignores includeInvisible, unlike the pen SDK, where false leaves
     * hidden objects out of the count.
     */
    public int getObjectCount(boolean includeInvisible) {
        return mObjects.size();
    }

    public ArrayList<SpenObjectBase> getObjectList() {
        return new ArrayList<SpenObjectBase>(mObjects);
    }

    public SpenObjectBase getObject(int index) {
        return mObjects.get(index);
    }

    public int getObjectIndex(SpenObjectBase object) {
        return mObjects.indexOf(object);
    }

    public void appendObject(SpenObjectBase object) {
        ArrayList<SpenObjectBase> before = getObjectList();
        mObjects.add(object);
        object.mPage = this;
        commit(before);
    }

    public void appendObjectList(ArrayList<SpenObjectBase> objects) {
        ArrayList<SpenObjectBase> before = getObjectList();
        for (SpenObjectBase object : objects) {
            mObjects.add(object);
            object.mPage = this;
        }
        commit(before);
    }

    public void removeObject(SpenObjectBase object) {
        ArrayList<SpenObjectBase> before = getObjectList();
        if (mObjects.remove(object)) {
            object.mPage = null;
            if (mSelected == object) {
                mSelected = null;
            }
            commit(before);
        }
    }

    public void removeAllObject() {
        ArrayList<SpenObjectBase> before = getObjectList();
        for (SpenObjectBase object : mObjects) {
            object.mPage = null;
        }
        mObjects.clear();
        mSelected = null;
        commit(before);
    }

    /**
     * Moves the object step places towards the top (negative: towards the bottom).
     */
    public void moveObjectIndex(SpenObjectBase object, int step, boolean isUpdate) {
        int index = mObjects.indexOf(object);
        if (index < 0 || step == 0) {
            return;
        }
        ArrayList<SpenObjectBase> before = getObjectList();
        int target = Math.max(0, Math.min(mObjects.size() - 1, index + step));
        mObjects.remove(index);
        mObjects.add(target, object);
        commit(before);
    }

    public void selectObject(SpenObjectBase object) {
        mSelected = object != null && mObjects.contains(object) ? object : null;
    }

    /**
     * The topmost object whose rectangle, widened by tolerance, holds (x, y) and whose type is in
     * typeFilter (bit 1 << (type - 1) per object type); null when there is none.
     */
    public SpenObjectBase findTopObjectAtPosition(int typeFilter, float x, float y, float tolerance) {
        for (int i = mObjects.size() - 1; i >= 0; i--) {
            SpenObjectBase object = mObjects.get(i);
            if ((typeFilter & (1 << (object.getType() - 1))) == 0) {
                continue;
            }
            RectF rect = object.getRect();
            rect.inset(-tolerance, -tolerance);
            if (rect.contains(x, y)) {
                return object;
            }
        }
        return null;
    }

    public boolean isUndoable() {
        return !mUndo.isEmpty();
    }

    public boolean isRedoable() {
        return !mRedo.isEmpty();
    }

    public HistoryUpdateInfo[] undo() {
        if (mUndo.isEmpty()) {
            return new HistoryUpdateInfo[0];
        }
        boolean wasRedoable = isRedoable();
        mRedo.add(getObjectList());
        restore(mUndo.remove(mUndo.size() - 1));
        notifyState(true, wasRedoable);
        return new HistoryUpdateInfo[]{new HistoryUpdateInfo(new RectF(0, 0, mWidth, mHeight))};
    }

    public HistoryUpdateInfo[] redo() {
        if (mRedo.isEmpty()) {
            return new HistoryUpdateInfo[0];
        }
        boolean wasRedoable = isRedoable();
        boolean wasUndoable = isUndoable();
        mUndo.add(getObjectList());
        restore(mRedo.remove(mRedo.size() - 1));
        notifyState(wasUndoable, wasRedoable);
        return new HistoryUpdateInfo[]{new HistoryUpdateInfo(new RectF(0, 0, mWidth, mHeight))};
    }

    public void clearHistory() {
        boolean wasUndoable = isUndoable();
        boolean wasRedoable = isRedoable();
        mUndo.clear();
        mRedo.clear();
        notifyState(wasUndoable, wasRedoable);
    }

    private void restore(ArrayList<SpenObjectBase> objects) {
        for (SpenObjectBase object : mObjects) {
            object.mPage = null;
        }
        mObjects = objects;
        for (SpenObjectBase object : mObjects) {
            object.mPage = this;
        }
        if (!mObjects.contains(mSelected)) {
            mSelected = null;
        }
        mNote.pageEdited(this);
    }

    private void commit(ArrayList<SpenObjectBase> before) {
        boolean wasUndoable = isUndoable();
        boolean wasRedoable = isRedoable();
        mUndo.add(before);
        mRedo.clear();
        mNote.pageEdited(this);
        if (mHistoryListener != null) {
            mHistoryListener.onCommit(this);
        }
        notifyState(wasUndoable, wasRedoable);
    }

    private void notifyState(boolean wasUndoable, boolean wasRedoable) {
        if (mHistoryListener == null) {
            return;
        }
        if (wasUndoable != isUndoable()) {
            mHistoryListener.onUndoable(this, isUndoable());
        }
        if (wasRedoable != isRedoable()) {
            mHistoryListener.onRedoable(this, isRedoable());
        }
    }
}
