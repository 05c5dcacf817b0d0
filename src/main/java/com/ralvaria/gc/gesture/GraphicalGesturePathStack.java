/*
 * Records a graphical gesture from several pointers at once, keeping each pointer's points in its
 * own list. Points are thinned so that consecutive kept points lie more than the threshold apart,
 * and null entries mark breaks where the pointer jumped. finishRecording merges the lists, ordered
 * by where each stroke starts, into one null-separated path. If that path holds a real stroke, it
 * is kept with its start points and bounds as the last result, and the current buffers are cleared
 * either way.
 */
package com.ralvaria.gc.gesture;

import android.graphics.PointF;
import android.graphics.Rect;

import com.ralvaria.gc.gesture.ContinuousGestureRecognizer.Pt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphicalGesturePathStack implements GraphicalGesturePathListener {

    private Map<Integer, List<Pt>> currentGesturePathMap;
    private List<Pt> currentStartPoints;

    private List<Pt> lastStartPoints;
    private List<Pt> lastGesturePath;
    private Rect bounds;
    private Rect lastBounds = new Rect();
    /**
     * Pending position from moveTo, consumed by the next drawTo on any pointer.
     */
    private Pt movePt = null;
    private float threshold;

    public GraphicalGesturePathStack(float touchDistanceThreshold) {
        this.currentGesturePathMap = new HashMap<>();
        this.currentStartPoints = new ArrayList<>();
        this.threshold = touchDistanceThreshold;
    }

    @Override
    public void moveTo(int pointerId, int x, int y) {
        movePt = new Pt(x, y);
    }

    private List<Pt> getList(int pointerId) {
        List<Pt> list = currentGesturePathMap.get(pointerId);
        if (list == null) {
            list = new ArrayList<>();
            currentGesturePathMap.put(pointerId, list);
        }
        return list;
    }

    /**
     * Grows a box around every drawn position, including ones later dropped by thinning.
     */
    private void updateBounds(int x, int y) {
        if (bounds == null) {
            bounds = new Rect(x,y,x,y);
        } else {
            bounds.left = Math.min(bounds.left, x);
            bounds.right = Math.max(bounds.right, x);
            bounds.top = Math.min(bounds.top, y);
            bounds.bottom = Math.max(bounds.bottom, y);
        }
    }

    public int getWidth() {
        return lastBounds != null ? lastBounds.width() : 0;
    }

    public int getHeight() {
        return lastBounds != null ? lastBounds.height() : 0;
    }

    @Override
    public void drawTo(int pointerId, int x, int y) {
        updateBounds(x, y);

        Pt pt, last;
        List<Pt> list = getList(pointerId);

        if (list.isEmpty()) {
            last = null;
        } else {
            last = list.get(list.size() - 1);
        }

        // A pending move farther than the threshold from the last kept point starts a new stroke:
        // null, then the move point. If the list is still empty, the move point is discarded.
        if (movePt != null) {
            if (!list.isEmpty() && PointF.length(last.x - movePt.x, last.y - movePt.y) > threshold) {
                list.add(null);
                list.add(movePt);
            }
            movePt = null;
        }

        // With threshold 10 and last kept point (0,0), (6,8) is exactly 10 away and dropped, while
        // (9,12) at 15 is kept. The distance is taken from the point kept before any move point
        // added above.
        if (last == null || PointF.length(last.x - x, last.y - y) > threshold) {
            pt = new Pt(x, y);
            if (list.isEmpty()) {
                currentStartPoints.add(new Pt(x, y));
            }
            list.add(pt);
        }
    }

    @Override
    public void finishRecording() {
        List<Pt> result = traverse();

        // A recording without a stroke of two or more points leaves the previous result in place.
        if (result != null && result.size() > 1) {
            lastStartPoints = currentStartPoints;
            lastGesturePath = result;
            lastBounds = bounds;
        }
        currentStartPoints = new ArrayList<>();

        currentGesturePathMap.clear();
        bounds = null;
    }

    public List<Pt> getLastGesturePath() {
        return lastGesturePath;
    }

    public void reset() {
        lastGesturePath = null;
        currentGesturePathMap.clear();
    }

    /**
     * Sorts strokes by their first point's distance from (0,0); when two differ by less than 100,
     * the distance from (5000,0) decides. For starts (100,0) and (0,150), the first wins at 4900
     * against about 5002. No list is empty, because drawTo always keeps a pointer's first point.
     */
    private List<Pt> traverse() {
        List<List<Pt>> lists = new ArrayList<>(currentGesturePathMap.values());
        Collections.sort(lists, new Comparator<List<Pt>>() {
            @Override
            public int compare(List<Pt> lhs, List<Pt> rhs) {
                float f = PointF.length(lhs.get(0).x, lhs.get(0).y) - PointF.length(rhs.get(0).x, rhs.get(0).y);
                if (Math.abs(f) < 100) {
                    f = PointF.length(5000 - lhs.get(0).x, lhs.get(0).y) - PointF.length(5000 - rhs.get(0).x, rhs.get(0).y);
                }
                if (f == 0) {
                    return 0;
                } else {
                    return f>0?1:-1;
                }
            }
        });
        List<Pt> result = new ArrayList<>();
        boolean validStroke = false;
        boolean first = true;
        for (List<Pt> points : lists) {
            if (first) {
                first = false;
            } else {
                result.add(null);
            }
            result.addAll(points);
            if (points.size() >= 2) {
                validStroke = true;
            }
        }
        return validStroke?result:null;
    }

    public List<Pt> getStartPoints() {
        return lastStartPoints;
    }
}
