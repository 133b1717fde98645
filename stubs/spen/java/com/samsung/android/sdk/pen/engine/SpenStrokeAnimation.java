package com.samsung.android.sdk.pen.engine;

import android.graphics.PointF;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;

import java.util.ArrayList;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenStrokeAnimation: morphs groups of hand-drawn
 * strokes into the strokes of the shapes they were recognized as. getAnimationStroke(t) gives
 * the frame at t (0 = as drawn, 1 = the shape), in steps equal parts; a group without target
 * strokes stays as drawn.
 */
class SpenStrokeAnimation {
    private final int mSteps;
    private final ArrayList<Group> mGroups = new ArrayList<Group>();

    private static class Group {
        ArrayList<SpenObjectStroke> from;
        ArrayList<SpenObjectStroke> to;
        int arrowType;
    }

    SpenStrokeAnimation(int steps) {
        mSteps = Math.max(2, steps);
    }

    void add(ArrayList<SpenObjectStroke> from, ArrayList<SpenObjectStroke> to, int arrowType) {
        Group group = new Group();
        group.from = from;
        group.to = to;
        group.arrowType = arrowType;
        mGroups.add(group);
    }

    /**
     * The stand-in's lines carry no arrow heads.
     */
    static int getArrowType(SpenObjectBase object) {
        return 0;
    }

    ArrayList<SpenObjectBase> getAnimationStroke(float t) {
        float step = Math.round(Math.max(0, Math.min(1, t)) * (mSteps - 1)) / (float) (mSteps - 1);
        ArrayList<SpenObjectBase> frame = new ArrayList<SpenObjectBase>();
        for (Group group : mGroups) {
            if (group.to == null) {
                frame.addAll(group.from);
                continue;
            }
            PointF[] source = joinPoints(group.from);
            for (SpenObjectStroke target : group.to) {
                PointF[] dest = target.getPoints();
                PointF[] points = new PointF[dest.length];
                for (int i = 0; i < dest.length; i++) {
                    PointF s = source.length == 0 ? dest[i] : source[(int) ((long) i * (source.length - 1) / Math.max(1, dest.length - 1))];
                    points[i] = new PointF(s.x + (dest[i].x - s.x) * step, s.y + (dest[i].y - s.y) * step);
                }
                SpenObjectStroke stroke = new SpenObjectStroke("com.samsung.android.sdk.pen.pen.preload.InkPen", points,
                        target.getPressures(), target.getTimeStamps());
                stroke.setPenSize(target.getPenSize());
                stroke.setColor(group.from.isEmpty() ? target.getColor() : group.from.get(0).getColor());
                frame.add(stroke);
            }
        }
        return frame;
    }

    private static PointF[] joinPoints(ArrayList<SpenObjectStroke> strokes) {
        ArrayList<PointF> points = new ArrayList<PointF>();
        for (SpenObjectStroke stroke : strokes) {
            for (PointF p : stroke.getPoints()) {
                points.add(p);
            }
        }
        return points.toArray(new PointF[points.size()]);
    }
}
