package com.samsung.android.sdk.pen.document;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenObjectBase: an object on a page (stroke, text box,
 * image, shape, line) with its rectangle in page coordinates and named extra data. Each kind
 * draws itself with Canvas and writes itself to a note file.
 */
public abstract class SpenObjectBase {
    static final int TYPE_STROKE = 1;
    static final int TYPE_TEXT_BOX = 4;
    static final int TYPE_IMAGE = 5;
    static final int TYPE_SHAPE = 7;
    static final int TYPE_LINE = 8;

    private final int mType;
    RectF mRect = new RectF();
    private final HashMap<String, byte[]> mExtraBytes = new HashMap<String, byte[]>();
    /** The page that holds this object, or null. */
    SpenPageDoc mPage;

    SpenObjectBase(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public RectF getRect() {
        return new RectF(mRect);
    }

    public byte[] getExtraDataByteArray(String key) {
        return mExtraBytes.get(key);
    }

    public void setExtraDataByteArray(String key, byte[] value) {
        if (value == null) {
            mExtraBytes.remove(key);
        } else {
            mExtraBytes.put(key, value);
        }
    }

    abstract void draw(Canvas canvas);

    abstract void writeData(DataOutputStream out) throws IOException;

    abstract void readData(DataInputStream in) throws IOException;

    static void write(DataOutputStream out, SpenObjectBase object) throws IOException {
        out.writeInt(object.mType);
        out.writeFloat(object.mRect.left);
        out.writeFloat(object.mRect.top);
        out.writeFloat(object.mRect.right);
        out.writeFloat(object.mRect.bottom);
        out.writeInt(object.mExtraBytes.size());
        for (Map.Entry<String, byte[]> entry : object.mExtraBytes.entrySet()) {
            out.writeUTF(entry.getKey());
            out.writeInt(entry.getValue().length);
            out.write(entry.getValue());
        }
        object.writeData(out);
    }

    static SpenObjectBase read(DataInputStream in) throws IOException {
        int type = in.readInt();
        SpenObjectBase object;
        switch (type) {
            case TYPE_STROKE:
                object = new SpenObjectStroke();
                break;
            case TYPE_TEXT_BOX:
                object = new SpenObjectTextBox();
                break;
            case TYPE_IMAGE:
                object = new SpenObjectImage();
                break;
            case TYPE_SHAPE:
                object = new SpenObjectShape();
                break;
            case TYPE_LINE:
                object = new SpenObjectLine();
                break;
            default:
                throw new IOException("unknown object type " + type);
        }
        object.mRect.set(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
        int extraCount = in.readInt();
        for (int i = 0; i < extraCount; i++) {
            String key = in.readUTF();
            byte[] value = new byte[in.readInt()];
            in.readFully(value);
            object.mExtraBytes.put(key, value);
        }
        object.readData(in);
        return object;
    }
}
