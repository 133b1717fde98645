/*
 * Turns a batch of handwritten strokes into recognized shapes and lines, adds them to the page
 * document, and plays a morphing animation from the raw strokes to their converted forms. A
 * message carrying the stroke list drives handleMessage, which runs the recognizer, attaches each
 * recognized line end to a nearby shape, and fills two SpenStrokeAnimation sets: one for strokes
 * that became shapes or lines, one for the strokes left over. A shared ValueAnimator then steps
 * from 0 to 1, and onUpdate passes each frame's strokes to the Listener until it reports the
 * finish and clears the per-run state. setPageDoc and setZoomRatio must be called before messages
 * arrive, since a null page doc makes messages be ignored and the zoom ratio scales the
 * recognizer's PPI.
 */
package com.samsung.android.sdk.pen.engine;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;

class SpenMorphingAnimationHandler extends Handler {
    private static final String TAG = "SpenMorphingAnimation";
    /**
     * Tolerance passed to findTopObjectAtPosition when looking for a shape under each end of a
     * recognized line.
     */
    private static final float RECOGNITION_CONNECTION_TRESHOLD = 70;

    private Context mContext = null;
    private SpenPageDoc mPageDoc = null;
    private Listener mListener = null;
    private SpenShapeRecognitionHandler mShapeRecognizer = null;
    /**
     * Objects returned by the last recognition; onUpdate reads it to choose the finish point and
     * treats null as no run in progress.
     */
    private ArrayList<SpenObjectBase> mRecognizedObject = null;
    /**
     * Per-run animation sets, built lazily in handleMessage and set back to null when a run
     * finishes or recognition returns null.
     */
    private SpenStrokeAnimation mRecogObjAnimator = null;
    private SpenStrokeAnimation mUnrecogObjAnimator = null;
    /**
     * Divides the screen PPI before recognition; it stays 0 until setZoomRatio is called.
     */
    private float mZoomRatio = 0;
    /**
     * Set true once a frame has been delivered and false again at finish; isRunning reports it.
     */
    private boolean mIsRunning = false;
    private ValueAnimator mAnimator;

    SpenMorphingAnimationHandler(Context context, Listener listener) {
        mContext = context;
        mListener = listener;

        mIsRunning = false;

        if (mShapeRecognizer == null) {
            try {
                // If the native recognition library can't be linked, the recognizer stays null, a
                // toast is shown, and handleMessage ignores every message.
                mShapeRecognizer = new SpenShapeRecognitionHandler(mContext, 0);
            } catch (UnsatisfiedLinkError e) {
                Toast.makeText(mContext, "Recognition library is not loaded.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (mShapeRecognizer == null) {
            return;
        }

        if (mPageDoc == null) {
            return;
        }

        @SuppressWarnings("unchecked")
        ArrayList<SpenObjectStroke> strokePointList = (ArrayList<SpenObjectStroke>)msg.obj;
        if (strokePointList == null) {
            return;
        }

        // A run still playing finishes on its own batch's state before this batch replaces it.
        if (mAnimator != null && mAnimator.isRunning()) mAnimator.end();

        if (mRecogObjAnimator == null) {
            mRecogObjAnimator = new SpenStrokeAnimation(11);
        }

        if (mUnrecogObjAnimator == null) {
            mUnrecogObjAnimator = new SpenStrokeAnimation(11);
        }

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Average of horizontal and vertical density, scaled by zoom: xdpi 400 and ydpi 420 give
        // 410, and a zoom ratio of 2 turns that into 205.
        float ppi = (metrics.xdpi + metrics.ydpi) / 2;
        ppi /= mZoomRatio;
        mShapeRecognizer.setPPI(ppi);

        mRecognizedObject = mShapeRecognizer.processRecognition(strokePointList);
        // No result means nothing to animate: the animation sets are discarded and no animation
        // starts.
        if (mRecognizedObject == null) {
            mRecogObjAnimator = null;
            mUnrecogObjAnimator = null;
            return;
        }

        if (mRecognizedObject.size() > 0) {
            SpenShapeStrokeConverter converter = new SpenShapeStrokeConverter();
            ArrayList<SpenObjectStroke> unrecogStrokes = new ArrayList<SpenObjectStroke>();
            int num = strokePointList.size();
            // One flag per incoming stroke, 1 meaning still unrecognized; strokes consumed by an
            // animated shape or line are cleared to 0, and the rest form the leftover set.
            byte[] recognized = new byte[num];
            for (int i = 0; i < num; i++) {
                recognized[i] = 1;
            }
            // Appended before the connection pass, so shapes from this same batch can be found
            // under line ends.
            mPageDoc.appendObjectList(mRecognizedObject);
            for (SpenObjectBase obj : mRecognizedObject) {
                // Type 7 objects animate with their own shape type as the arrow type; their raw
                // strokes come from the rawStrokeIndex extra, where each byte is an index into the
                // incoming list.
                if (obj.getType() == 7) {
                    ArrayList<SpenObjectStroke> recogStrokes = new ArrayList<SpenObjectStroke>();
                    ArrayList<SpenObjectStroke> animateStrokes = new ArrayList<SpenObjectStroke>();
                    int arrowType = 0;
                    if (obj.getType() == 7) {
                        arrowType = ((SpenObjectShape)obj).getShapeType();
                    }
                    byte[] rawIndex = obj.getExtraDataByteArray("rawStrokeIndex");
                    if (rawIndex != null) {
                        for (int i = 0; i < rawIndex.length; i++) {
                            recogStrokes.add(strokePointList.get(rawIndex[i]));
                            recognized[rawIndex[i]] = 0;
                        }
                    }
                    // The converter output is the set of target strokes the raw strokes morph
                    // into.
                    animateStrokes = converter.Convert(obj);
                    mRecogObjAnimator.add(recogStrokes, animateStrokes, arrowType);
                    continue;
                }
                // For type 8 lines, each end looks for the topmost shape within the tolerance and
                // takes its nearest magnetic connection point; a shape without a usable point
                // counts as no shape.
                if (obj.getType() == 8) {
                    SpenObjectLine line = (SpenObjectLine)obj;
                    PointF start = line.getConnectorPosition(0);
                    int stIndex = -1;
                    SpenObjectShape stShape = (SpenObjectShape)mPageDoc.findTopObjectAtPosition(70,
                            start.x, start.y, RECOGNITION_CONNECTION_TRESHOLD);
                    if (stShape != null) {
                        stIndex = stShape.getNearestMagneticConnectionPointIndex(start.x, start.y);
                        if (stIndex < 0) {
                            stShape = null;
                            stIndex = -1;
                        }
                    }

                    PointF end = line.getConnectorPosition(1);
                    int edIndex = -1;
                    SpenObjectShape edShape = (SpenObjectShape)mPageDoc.findTopObjectAtPosition(70,
                            end.x, end.y, RECOGNITION_CONNECTION_TRESHOLD);
                    if (edShape != null) {
                        edIndex = edShape.getNearestMagneticConnectionPointIndex(end.x, end.y);
                        if (edIndex < 0) {
                            edShape = null;
                            edIndex = -1;
                        }
                    }

                    // A connector line that touches no shape is removed from the page and not
                    // animated, so its raw strokes keep their flag and play as unrecognized;
                    // objects of any type other than 7 or 8 are likewise left out.
                    if (stShape == null && edShape == null && line.getLineType() == SpenObjectLine.LINE_TYPE_CONNECTOR) {
                        mPageDoc.removeObject(obj);
                    } else {
                        try {
                            // Squared distances are compared: a start 3 away (9) against an end 5
                            // away (25) attaches the start, and on a tie the end is attached.
                            if (stShape != null && stShape.equals(edShape) && stIndex == edIndex) {
                                // Both ends hit the same connection point: attach only the closer end
                                if ((Math.pow(start.x - edShape.getMagneticConnectionPoint(stIndex).x,2) + Math.pow(start.y - edShape.getMagneticConnectionPoint(stIndex).y, 2)) <
                                        (Math.pow(end.x - edShape.getMagneticConnectionPoint(edIndex).x,2) + Math.pow(end.y - edShape.getMagneticConnectionPoint(edIndex).y, 2))) {
                                    line.connect(0, stShape, stIndex);
                                } else {
                                    line.connect(1, edShape, edIndex);
                                }
                            } else {
                                if (stShape != null) {
                                    line.connect(0, stShape, stIndex);
                                }

                                if (edShape != null) {
                                    line.connect(1, edShape, edIndex);
                                }
                            }
                        } catch (java.lang.IllegalArgumentException e) {
                            Log.d(TAG, "begin shape: " + stShape + ", end shape: " + edShape);
                            e.printStackTrace();
                        } catch (java.lang.IndexOutOfBoundsException e) {
                            Log.d(TAG, "begin id: " + stIndex + ", end id: " + edIndex);
                            e.printStackTrace();
                        } catch (java.lang.IllegalStateException e) {
                            Log.d(TAG, "object isn't appended to pagedoc");
                            e.printStackTrace();
                        }

                        ArrayList<SpenObjectStroke> recogStrokes = new ArrayList<SpenObjectStroke>();
                        ArrayList<SpenObjectStroke> animateStrokes = new ArrayList<SpenObjectStroke>();
                        int arrowType = 0;
                        byte[] rawIndex = obj.getExtraDataByteArray("rawStrokeIndex");
                        if (rawIndex != null) {
                            for (int i = 0; i < rawIndex.length; i++) {
                                recogStrokes.add(strokePointList.get(rawIndex[i]));
                                recognized[rawIndex[i]] = 0;
                            }
                        }
                        animateStrokes = converter.Convert(obj);
                        // Lines take their arrow type from SpenStrokeAnimation.getArrowType rather
                        // than from a shape type.
                        arrowType = SpenStrokeAnimation.getArrowType(obj);
                        mRecogObjAnimator.add(recogStrokes, animateStrokes, arrowType);
                        continue;
                    }
                }
            }

            for (int i = 0; i < num; i++) {
                if (recognized[i] == 1) {
                    unrecogStrokes.add(strokePointList.get(i));
                }
            }
            // Only added when non-empty, so a batch with every stroke consumed has an empty
            // unrecognized set.
            if (unrecogStrokes.size() > 0) {
                mUnrecogObjAnimator.add(unrecogStrokes, null, 0);
            }
        } else {
            // Recognition found nothing: every stroke animates as unrecognized, and onUpdate ends
            // this run at the halfway value.
            ArrayList<SpenObjectStroke> unrecogStrokes = new ArrayList<SpenObjectStroke>();
            for (int i = 0; i < strokePointList.size(); i++) {
                unrecogStrokes.add(strokePointList.get(i));
            }
            mUnrecogObjAnimator.add(unrecogStrokes, null, 0);
        }

        // Created once and reused; each start replays 0 to 1 over 600 ms with the same update
        // listener.
        if (mAnimator == null) {
            mAnimator = new ValueAnimator();
            mAnimator.setFloatValues(0f, 1f);
            mAnimator.setDuration(600);
            mAnimator.addUpdateListener(onUpdate);
        }

        if (mAnimator.isRunning()) mAnimator.end();
        mAnimator.start();
    }

    public ValueAnimator.AnimatorUpdateListener onUpdate = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Null state means the run already finished or recognition failed, so later frames are
            // ignored.
            if (mRecognizedObject == null || (float) animation.getAnimatedValue() < 0) {
                return;
            }
            // With recognized objects the run ends at the final value 1; with none it ends once
            // the value reaches 0.5. Finishing clears the per-run state, so any frame after that
            // returns at the first check.
            if ((mRecognizedObject.size() > 0 && (float) animation.getAnimatedValue() == 1) ||
                    (mRecognizedObject.size() == 0 && (float) animation.getAnimatedValue() >= 0.5)) {
                mListener.onFinish();
                mIsRunning = false;
                mRecognizedObject = null;
                mRecogObjAnimator = null;
                mUnrecogObjAnimator = null;
            } else {
                if (mRecognizedObject == null || (float) animation.getAnimatedValue() < 0) {
                    return;
                }
                mIsRunning = true;
                // Both sets are sampled at the same animated fraction.
                mListener.onUpdate(mRecogObjAnimator.getAnimationStroke((float) animation.getAnimatedValue()),
                        mUnrecogObjAnimator.getAnimationStroke((float) animation.getAnimatedValue()));
            }
        }
    };

    public void setPageDoc(SpenPageDoc pageDoc) {
        mPageDoc = pageDoc;
    }

    public void setZoomRatio(float zoomRatio) {
        mZoomRatio = zoomRatio;
    }

    public float getZoomRatio() {
        return mZoomRatio;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * cancel stops without jumping to the final value, so onFinish is not sent and the per-run
     * state stays; mAnimator is dropped only when it was running, and the next message builds a
     * new one.
     */
    public void close() {
        if (mAnimator !=  null && mAnimator.isRunning()) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /**
     * onUpdate receives each frame's recognized and unrecognized stroke sets; onFinish is called
     * once at the end of a run.
     */
    public interface Listener {
        void onUpdate(ArrayList<SpenObjectBase> recognizedStrokes, ArrayList<SpenObjectBase> unrecognizedStrokes);
        void onFinish();
    }
}
