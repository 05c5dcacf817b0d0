/*
 * Draws a diagram of a gesture on the view's canvas, from one of two sources: a recognizer
 * template made of points, or a list of directions with a finger count. Each setGesture overload
 * stores its own source and clears the other, and resetGesture clears both, so at most one is set
 * when onDraw picks between them. A template is fitted into an inset box and traced stroke by
 * stroke. A direction list is first built around the origin into two reusable paths (lines and
 * start circles), then moved to the canvas centre and shrunk when it is too large. Stroke width
 * and corner rounding follow the canvas size and are recomputed on every draw.
 */
package com.ralvaria.gc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvaria.gc.Motion;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer;
import com.ralvaria.gclib.R;

import java.util.List;

public class GestureImageView extends ImageView {
    /**
     * Main stroke paint; init sets its style, but onDraw resizes it and the draw helpers recolour
     * it each time.
     */
    private Paint paint;
    /**
     * Copied from paint in init, so it shares the stroke style; it differs only in colour and is
     * used for start-point circles.
     */
    private Paint startPaint;
    /**
     * Reused on each draw and reset before it is rebuilt, so nothing carries over between frames.
     */
    private Path path                                        = new Path();
    /**
     * Holds the start-point circles, kept apart from path so they can be drawn with startPaint.
     */
    private Path startPointPath                              = new Path();
    private ContinuousGestureRecognizer.Template gestureTemplate;
    private List<Motion.Direction> gesturePath;
    /**
     * Finger count for a direction gesture; only the single-direction drawing reads it.
     */
    private int pointCount;
    private boolean gestureEnabled   = true;
    /**
     * Filled by computeBounds in onDrawPath and used there for centring and scaling.
     */
    private RectF bounds             = new RectF();
    private RectF canvasBounds       = new RectF();
    private boolean hide;

    public GestureImageView(Context context) {
        super(context);
        init();
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.gesture_path));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(10));
        paint.setStrokeWidth(5);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        startPaint = new Paint(paint);
        startPaint.setColor(getResources().getColor(R.color.gesture_start));
        startPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Selecting a template clears any direction list, so onDraw draws the template.
     */
    public void setGesture(ContinuousGestureRecognizer.Template gestureTemplate) {
        this.gestureTemplate = gestureTemplate;
        this.gesturePath = null;
        postInvalidate();
    }

    /**
     * Clears the template, because onDraw would otherwise prefer it over this direction list.
     */
    public void setGesture(List<Motion.Direction> multiSegmentPath, int pointCount) {
        this.gestureTemplate = null;
        this.gesturePath = multiSegmentPath;
        this.pointCount = pointCount;
        postInvalidate();
    }

    public void resetGesture() {
        this.gestureTemplate = null;
        this.gesturePath = null;
        postInvalidate();
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes depend on the shorter side: a 200 by 400 canvas gives corner radius 20 and stroke
        // width 10, which replaces the fixed values set in init.
        final float dimension = Math.min(canvas.getWidth(), canvas.getHeight());
        paint.setPathEffect(new CornerPathEffect(dimension / 10f));
        paint.setStrokeWidth(dimension / 20f);
        startPaint.setStrokeWidth(dimension / 20f);

        if (gestureTemplate != null) {
            onDrawTemplate(canvas);
        } else {
            onDrawPath(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * The box passed to normalize leaves a tenth of each side as margin: a 200 by 300 canvas gives
     * lx 20 and ly 30, so the points are fitted into a 160 by 240 box whose corner is at (20, 30).
     * The same numbers give a point size of min(10, 20 / 2) = 10, clamped to at least 3.
     */
    private void onDrawTemplate(Canvas canvas) {
        if (gestureTemplate == null || hide) return;
        path.reset();
        int lx = canvas.getWidth() / 10;
        int ly = canvas.getHeight() / 10;
        float pointSize = Math.max(Math.min(10, Math.min(lx, ly) / 2), 3);
        List<ContinuousGestureRecognizer.Pt> normalized =
                ContinuousGestureRecognizer.normalize(gestureTemplate.pts, lx, ly,
                        canvas.getWidth() - (2 * lx), canvas.getHeight() - (2 * ly));
        // The colour is chosen at draw time, so a change of gestureEnabled shows on the next
        // redraw.
        if (gestureEnabled) {
            paint.setColor(getResources().getColor(R.color.gesture_path));
        } else {
            paint.setColor(getResources().getColor(R.color.gesture_path_disabled));
        }
        if (gestureTemplate != null) {
            boolean isFirstPoint = true;
            // Each stroke starts with a moveTo and a start circle, so strokes are not joined to
            // one another.
            for (ContinuousGestureRecognizer.Pt point : normalized) {
                // a null point separates strokes
                if (point == null) {
                    isFirstPoint = true;
                    continue;
                }
                if (isFirstPoint) {
                    path.moveTo(point.x, point.y);
                    canvas.drawCircle(point.x, point.y, pointSize, startPaint);
                    isFirstPoint = false;
                } else {
                    path.lineTo(point.x, point.y);
                }
            }
        }
        canvas.drawPath(path, paint);
    }

    private void onDrawPath(Canvas canvas) {
        if (gesturePath == null || hide) return;
        path.reset();
        startPointPath.reset();

        canvasBounds.left = 0;
        canvasBounds.top = 0;
        canvasBounds.right = canvas.getWidth();
        canvasBounds.bottom = canvas.getHeight();

        // Integer division, then clamped to the range 3 to 10: a 120 px short side gives 6, a 400
        // px side gives 10, and a 40 px side gives 3.
        float pointSize = Math.max(Math.min(10, Math.min(canvas.getWidth(), canvas.getHeight()) / 20), 3);
        if (gestureEnabled) {
            paint.setColor(getResources().getColor(R.color.gesture_path));
        } else {
            paint.setColor(getResources().getColor(R.color.gesture_path_disabled));
        }

        // A single direction is drawn once per finger; several directions are chained into one
        // connected stroke.
        if (gesturePath.size() == 1) {
            prepareSingleSegmentPath(canvas, pointSize);
        } else {
            prepareMultiSegmentPath(canvas, pointSize);
        }

        // Bounds come from the line path only. They are measured before the offset, which does not
        // change width or height, so they still hold for the scale step below.
        path.computeBounds(bounds, true);

        // Moves the bounding box to the centre: with a 200 px wide canvas and a path spanning -50
        // to 50, dx is (200 - 100) / 2 - (-50) = 100, so the path then spans 50 to 150.
        float dx = ((canvas.getWidth() - bounds.width()) / 2) - bounds.left;
        float dy = ((canvas.getHeight() - bounds.height()) / 2) - bounds.top;
        path.offset(dx,dy);
        startPointPath.offset(dx,dy);

        // Paths wider or taller than 70% of the canvas are scaled down to 70% on their larger
        // side: a 160 px wide path on a 200 px canvas gives sx = 200 / 160 * 0.7 = 0.875.
        if (bounds.width() > canvas.getWidth() * .7 || bounds.height() > canvas.getHeight() * .7) {
            float sx = canvas.getWidth() / bounds.width() * .7f;
            float sy = canvas.getHeight() / bounds.height() * .7f;
            final float scale = Math.min(sx, sy);

            // The scale is applied to the canvas only long enough to read its matrix. After
            // restore the canvas is unscaled again, and the scaling is carried by the transformed
            // paths. Because the scale pivots on the canvas centre, the centred path stays
            // centred.
            canvas.save();
            canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
            Matrix matrix = canvas.getMatrix();
            canvas.restore();

            path.transform(matrix);
            startPointPath.transform(matrix);
        }

        canvas.drawPath(startPointPath, startPaint);
        canvas.drawPath(path, paint);
    }

    private void prepareMultiSegmentPath(Canvas canvas, float pointSize) {
        if (gesturePath.isEmpty()) return;

        // rLineTo steps with no earlier moveTo start from the origin, which is where this start
        // circle sits.
        startPointPath.addCircle(0, 0, pointSize, Path.Direction.CW);

        // Every straight step spans 65% of the canvas in each axis it moves along.
        float w = canvas.getWidth() * .65f;
        float h = canvas.getHeight() * .65f;
        Motion.Direction lastDirection = null;
        float increase = 0;
        // Offset used to push a reversing stroke aside, twice the point size.
        float spacing = 2 * pointSize;
        for (Motion.Direction step : gesturePath) {
            switch (step) {
                case TAP:
                    // increase grows by 3 * pointSize with each tap, so repeated taps give nested
                    // arcs around the origin. The arcs are centred on the origin, not on the
                    // current pen position.
                    increase += 3 * pointSize;
                    path.addArc(new RectF(-increase, -increase, increase, increase), -50, 50);
                    path.addArc(new RectF(-increase , -increase, increase, increase), 180 - 50, 50);
                    break;
                // a stroke reversing the previous one is shifted aside so both stay visible
                case RIGHT:
                    // Only the first reversal is offset. For RIGHT, LEFT, RIGHT, the LEFT step
                    // gets increase = spacing, but the next RIGHT sees a non-zero increase and so
                    // moves by 0.
                    increase = (lastDirection == Motion.Direction.LEFT && increase == 0) ? spacing : 0;
                    path.rLineTo(w, increase);
                    break;
                case LEFT:
                    increase = (lastDirection == Motion.Direction.RIGHT && increase == 0) ? spacing : 0;
                    path.rLineTo(-w, increase);
                    break;
                case DOWN:
                    increase = (lastDirection == Motion.Direction.UP && increase == 0) ? spacing : 0;
                    path.rLineTo(increase, h);
                    break;
                case UP:
                    increase = (lastDirection == Motion.Direction.DOWN && increase == 0) ? spacing : 0;
                    path.rLineTo(increase, -h);
                    break;
                case UP_LEFT:
                    increase = (lastDirection == Motion.Direction.DOWN_RIGHT && increase == 0) ? spacing : 0;
                    // On diagonals the offset is added to both axes, which shifts the end point
                    // towards the lower right.
                    path.rLineTo(-w + increase, -h + increase);
                    break;
                case UP_RIGHT:
                    increase = (lastDirection == Motion.Direction.DOWN_LEFT && increase == 0) ? spacing : 0;
                    path.rLineTo(w + increase, -h + increase);
                    break;
                case DOWN_RIGHT:
                    increase = (lastDirection == Motion.Direction.UP_LEFT && increase == 0) ? spacing : 0;
                    path.rLineTo(w + increase, h + increase);
                    break;
                case DOWN_LEFT:
                    increase = (lastDirection == Motion.Direction.UP_RIGHT && increase == 0) ? spacing : 0;
                    path.rLineTo(-w + increase, h + increase);
                    break;
                case PINCH:
                case EXPAND:
                    // Draws four diagonal arms of a third of w and h from the current point,
                    // returning there after each arm, so the pen ends where it began and increase
                    // stays unchanged.
                    path.rLineTo(w / 3, h / 3);
                    path.rMoveTo(-w / 3, -h / 3);
                    path.rLineTo(-w / 3, h / 3);
                    path.rMoveTo(w / 3, -h / 3);
                    path.rLineTo(w/3, -h /3 );
                    path.rMoveTo(-w/3, h/3);
                    path.rLineTo(-w/3, -h/3);
                    path.rMoveTo(w/3, h/3);
                    break;
            }
            lastDirection = step;
        }
    }

    /**
     * Draws one direction repeated pointCount times, one copy per finger, each offset by
     * 2 * spacing; a pointCount of 0 draws nothing.
     */
    private void prepareSingleSegmentPath(Canvas canvas, float pointSize) {
        float w = canvas.getWidth() * .65f;
        float h = canvas.getHeight() * .65f;

        float spacing = 2 * pointSize;

        switch (gesturePath.get(0)) {
            case TAP:
                startPointPath.addCircle(0,0, pointSize, Path.Direction.CW);

                // Tap arcs use a radius of twice the spacing, one arc above right and one below
                // left of the start circle.
                float r = 2 * spacing;
                path.addArc(new RectF(-r, -r, r, r), -50, 50);
                path.addArc(new RectF(-r, -r, r, r), 180 - 50, 50);
                break;
            case RIGHT:
                // With pointSize 10, spacing is 20 and each extra copy sits 40 px lower, matching
                // its start circle.
                for (int i = 0; i < pointCount; ++i) {
                    if (i > 0) {
                        path.rMoveTo(-w, 2 * spacing);
                    }
                    path.rLineTo(w, 0);
                    startPointPath.addCircle(0, i * 2 * spacing, pointSize, Path.Direction.CW);
                }
                break;
            case LEFT:
                for (int i = 0; i < pointCount; ++i) {
                    if (i > 0) {
                        path.rMoveTo(w, 2 * spacing);
                    }
                    path.rLineTo(-w, 0);
                    startPointPath.addCircle(0, i * 2 * spacing, pointSize, Path.Direction.CW);
                }
                break;
            case DOWN:
                for (int i = 0; i < pointCount; ++i) {
                    if (i > 0) {
                        path.rMoveTo(2 * spacing, -h);
                    }
                    path.rLineTo(0, h);
                    startPointPath.addCircle(i * 2 * spacing, 0, pointSize, Path.Direction.CW);
                }
                break;
            case UP:
                for (int i = 0; i < pointCount; ++i) {
                    if (i > 0) {
                        path.rMoveTo(2 * spacing, h);
                    }
                    path.rLineTo(0, -h);
                    startPointPath.addCircle(i * 2 * spacing, 0, pointSize, Path.Direction.CW);
                }
                break;
            case UP_LEFT:
                for (int i = 0; i < pointCount; ++i) {
                    // Returns to the previous start, shifted by (+2 * spacing, -2 * spacing),
                    // which matches the circle offset for copy i.
                    if (i > 0) {
                        path.rMoveTo(2 * spacing + w, -2 * spacing + h);
                    }
                    path.rLineTo(-w, -h);
                    startPointPath.addCircle(2 * spacing * i, -2 * spacing * i, pointSize, Path.Direction.CW);
                }
                break;
            case DOWN_RIGHT:
                for (int i = 0; i < pointCount; ++i) {
                    if (i > 0) {
                        // Returns to the previous start, shifted by (-2 * spacing, +2 * spacing),
                        // in line with the circle placed below.
                        path.rMoveTo(-2 * spacing - w, 2 * spacing - h);
                    }
                    path.rLineTo(w, h);
                    startPointPath.addCircle(-2 * spacing * i, 2 * spacing * i, pointSize, Path.Direction.CW);
                }
                break;
            case UP_RIGHT:
                for (int i = 0; i < pointCount; ++i) {
                    if (i > 0) {
                        // Undoes the (w, -h) line and shifts both axes by +2 * spacing, matching
                        // the circle at (2 * spacing * i, 2 * spacing * i).
                        path.rMoveTo(2 * spacing - w, 2 * spacing + h);
                    }
                    path.rLineTo(w, -h);
                    startPointPath.addCircle(2 * spacing * i, 2 * spacing * i, pointSize, Path.Direction.CW);
                }
                break;
            case DOWN_LEFT:
                for (int i = 0; i < pointCount; ++i) {
                    if (i > 0) {
                        // Undoes the (-w, h) line and shifts both axes by +2 * spacing, as the
                        // circle position below does.
                        path.rMoveTo(2 * spacing + w, 2 * spacing - h);
                    }
                    path.rLineTo(-w, h);
                    startPointPath.addCircle(2 * spacing * i, 2 * spacing * i, pointSize, Path.Direction.CW);
                }
                break;
            case PINCH: {
                final int PARTS = pointCount;
                // Fingers sit around an ellipse with half-axes w and h, starting at -45 degrees
                // and spaced evenly. With two fingers, alpha is -45 and then 135 degrees, which
                // gives opposite diagonals. Each line runs inward to 20% of the radius.
                double alpha = -Math.PI / 4;
                double beta = Math.PI * 2 / PARTS;

                for (int i = 0; i < PARTS; ++i) {
                    float s = (float) Math.sin(alpha);
                    float c = (float) Math.cos(alpha);

                    float x = w * s;
                    float y = h * c;

                    startPointPath.addCircle(x, y, pointSize, Path.Direction.CW);

                    path.moveTo(x, y);
                    path.lineTo(x * .2f, y * .2f);

                    alpha += beta;
                }
                break;
            }
            // The reverse of PINCH: each finger starts at 30% of the ellipse radius and its line
            // runs outward to the full radius.
            case EXPAND: {
                final int PARTS = pointCount;
                double beta = Math.PI * 2 / PARTS;
                double alpha = -Math.PI / 4;

                for (int i = 0; i < PARTS; ++i) {
                    float s = (float) Math.sin(alpha);
                    float c = (float) Math.cos(alpha);

                    float outerX = w * s;
                    float outerY = h * c;
                    float x = outerX * .3f;
                    float y = .3f * outerY;

                    startPointPath.addCircle(x, y, pointSize, Path.Direction.CW);

                    path.moveTo(x, y);
                    path.lineTo(outerX, outerY);

                    alpha += beta;
                }
                break;
            }
            case HOLD:
                for (int i = 0; i < pointCount; ++i) {
                    // Points fill two columns 4 * spacing apart, two per row.
                    float x = (i % 2 == 0) ? 0 : 4 * spacing;
                    float y = (i / 2) * 4 * spacing;

                    // The last point moves to the middle (2 * spacing, 2 * spacing) unless it is
                    // the fourth: 3 points give (0,0), (4s,0), (2s,2s), while 4 give a square.
                    if (i != 3 && i == (pointCount-1)) {
                        x = 2 * spacing;
                        y = x;
                    }

                    startPointPath.addCircle(x, y, pointSize, Path.Direction.CW);

                    path.addCircle(x, y, pointSize / 2, Path.Direction.CW);
                    // The outer ring radius uses the stroke width that onDraw set, so the ring
                    // grows with the canvas.
                    path.addCircle(x, y, paint.getStrokeWidth() + pointSize, Path.Direction.CW);
                }
                break;
            // Arrows start on an ellipse at 80% of w and h and end on one at 90%. The end angle is
            // smaller than the start angle, while CCW adds the same step instead.
            case CW: {
                final int NPTS = pointCount;
                float RATIO = .8f;
                float RADIUS = .9f;

                double alpha = -Math.PI / 4;
                double beta = Math.PI * 2 / NPTS;

                for (int i = 0; i < NPTS; ++i) {
                    float sx = (float) Math.sin(alpha) * w * RATIO;
                    float sy = (float) Math.cos(alpha) * h * RATIO;
                    // each arrow spans a tenth of a turn
                    double endAlpha = alpha - 0.6283185307179586;
                    float ex = (float) Math.sin(endAlpha) * w * RADIUS;
                    float ey = (float) Math.cos(endAlpha) * h * RADIUS;

                    path.moveTo(sx, sy);
                    startPointPath.addCircle(sx, sy, pointSize, Path.Direction.CW);
                    path.lineTo(ex, ey);
                    alpha += beta;
                }
                break;
            }
            case CCW: {
                final int NPTS2 = pointCount;
                float RATIO2 = .8f;
                float RADIUS2 = .9f;

                double alpha = -Math.PI / 4;
                double beta = Math.PI * 2 / NPTS2;

                for (int i = 0; i < NPTS2; ++i) {
                    float sx = (float) Math.sin(alpha) * w * RATIO2;
                    float sy = (float) Math.cos(alpha) * h * RATIO2;
                    // each arrow spans a tenth of a turn
                    double endAlpha = alpha + 0.6283185307179586;
                    float ex = (float) Math.sin(endAlpha) * w * RADIUS2;
                    float ey = (float) Math.cos(endAlpha) * h * RADIUS2;

                    path.moveTo(sx, sy);
                    startPointPath.addCircle(sx, sy, pointSize, Path.Direction.CW);
                    path.lineTo(ex, ey);
                    alpha += beta;
                }
                break;
            }
        }
    }

    /**
     * Read only when drawing, to choose between the normal and the disabled path colour.
     */
    public void setGestureEnabled(boolean enabled) {
        this.gestureEnabled = enabled;
    }
}
