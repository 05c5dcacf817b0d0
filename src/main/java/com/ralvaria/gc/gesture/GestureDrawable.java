/*
 * Draws a preview of a gesture into the drawable's bounds, as either a recorded point template or
 * a list of motion directions, with optional trigger zones, a border, arrowheads and a diagonal
 * cross when disabled. draw() recomputes the working bounds, optionally squaring them, and scales
 * stroke widths and corner radii from the smaller side before any drawing. It then paints
 * triggers, the border and the gesture, preferring the template when one is set. The direction
 * list is built as relative paths around the origin, shrunk if it exceeds 70% of the bounds, and
 * centred. The two setGesture overloads are mutually exclusive, each clearing the other's source.
 */
package com.ralvaria.gc.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.ralvaria.gc.Motion;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gclib.R;

import java.util.List;

public class GestureDrawable extends Drawable {
    /**
     * Main stroke for gesture lines; its width and corner effect are overwritten on every draw
     * from the current size, so the values set in init only hold until then.
     */
    private Paint paint;
    private Paint pointerPaint;
    private Paint borderPaint;
    private Paint disabledPaint;
    private Paint triggerPaint;
    private Paint triggerCornerPaint;

    /**
     * Gesture lines, start-point circles and arrowheads live in three separate paths so each gets
     * its own paint; all three are reset and transformed together in onDrawPath so they stay
     * aligned.
     */
    private Path path = new Path();
    private Path startPointPath = new Path();
    private Path pointerPath = new Path();
    private Paint startPaint;
    /**
     * At most one of gesturePath and gestureTemplate is non-null after any setter call; draw
     * checks the template first.
     */
    private List<Motion.Direction> gesturePath;
    private ContinuousGestureRecognizer.Template gestureTemplate;
    /**
     * Copy of the bounds made at the start of each draw; the trigger, template, path and pointer
     * helpers read it, so they only give correct results when reached from draw.
     */
    private Rect drawableBounds;
    private boolean gestureEnabled = true;

    private boolean drawPointer;
    private boolean drawBorder;
    private boolean square = false;
    private boolean hide;
    /**
     * Values of zero or less make the getters below fall back to the superclass values.
     */
    private int intrinsicWidth;
    private int intrinsicHeight;

    private RectF gestureBounds = new RectF();
    private RectF canvasBounds = new RectF();
    /**
     * Number of parallel strokes or spokes for a single-direction gesture; the rotational, pinch
     * and expand kinds treat 1 as 4.
     */
    private int pointCount;

    /**
     * When null no trigger zones are drawn; each entry is drawn in order, so later zones paint
     * over earlier ones.
     */
    private TriggerEnum[] triggers;
    private Context context;

    /**
     * init runs before the context is stored, using the context passed in rather than the field.
     */
    public GestureDrawable(Context context) {
        init(context);
        this.context = context;
    }

    public GestureDrawable(Context context, int intrinsicWidth, int intrinsicHeight) {
        init(context);
        this.context = context;
        this.intrinsicWidth = intrinsicWidth;
        this.intrinsicHeight = intrinsicHeight;
    }

    public void setSquare(boolean square) {
        this.square = square;
    }

    /**
     * Stores the array as given; passing no arguments gives an empty array, which draws no zones
     * but is not null.
     */
    public void setTriggers(TriggerEnum ... triggerEnums) {
        this.triggers = triggerEnums;
    }

    public void setDrawPointer(boolean drawPointer) {
        this.drawPointer = drawPointer;
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        // A positive size given to the three-argument constructor wins; otherwise the superclass
        // default applies.
        return intrinsicWidth > 0 ? intrinsicWidth : super.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight > 0 ? intrinsicHeight : super.getIntrinsicHeight();
    }

    /**
     * startPaint, borderPaint and disabledPaint are copied from an earlier paint, so they inherit
     * its stroke style and round cap before their own overrides; disabledPaint shares the border
     * colour but with a thicker line.
     */
    private void init(Context context) {
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.gesture_path));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(10));
        paint.setStrokeWidth(5);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        pointerPaint = new Paint();
        pointerPaint.setColor(context.getResources().getColor(R.color.gesture_path));
        pointerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        startPaint = new Paint(paint);
        startPaint.setColor(context.getResources().getColor(R.color.gesture_start));
        startPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint(paint);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(context.getResources().getColor(R.color.gesture_border));
        disabledPaint = new Paint(borderPaint);
        disabledPaint.setStrokeWidth(5);
        triggerPaint = new Paint();
        triggerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        triggerPaint.setStrokeWidth(1);
        triggerPaint.setColor(context.getResources().getColor(R.color.gesture_trigger));
        triggerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        triggerCornerPaint = new Paint(triggerPaint);
        // Corner effect gives rounded ends; draw replaces it each frame with a radius scaled to
        // size.
        triggerCornerPaint.setPathEffect(new CornerPathEffect(10));
    }

    /**
     * Clears the direction list so the template alone is drawn.
     */
    public void setGesture(ContinuousGestureRecognizer.Template gestureTemplate) {
        this.gestureTemplate = gestureTemplate;
        this.gesturePath = null;
    }

    public ContinuousGestureRecognizer.Template getGestureTemplate() {
        return gestureTemplate;
    }

    /**
     * pointCount is only read when the list has exactly one entry.
     */
    public void setGesture(List<Motion.Direction> gesturePath, int pointCount) {
        this.gestureTemplate = null;
        this.gesturePath = gesturePath;
        this.pointCount = pointCount;
    }

    /**
     * With both sources null, draw still paints triggers, border and the disabled cross, but no
     * gesture.
     */
    public void resetGesture() {
        this.gestureTemplate = null;
        this.gesturePath = null;
    }

    /**
     * Hiding suppresses only the gesture itself; triggers, border and the disabled cross are still
     * drawn.
     */
    public void setHide(boolean hide) {
        this.hide = hide;
    }

    @Override
    public void draw(Canvas canvas) {
        // Working on a copy keeps the squaring step below from changing the drawable's bounds
        // until setBounds is called explicitly.
        drawableBounds = new Rect(getBounds());
        // Example: bounds 200x100 give size 100; when square, offsetX is 50 and offsetY 0, so a
        // 100x100 area is centred horizontally.
        int size = Math.min(drawableBounds.width(), drawableBounds.height());
        if(square) {
            int offsetX = (drawableBounds.width() - size) / 2;
            int offsetY = (drawableBounds.height() - size) / 2;
            drawableBounds.set(drawableBounds.left + offsetX, drawableBounds.top + offsetY, drawableBounds.left + offsetX + size, drawableBounds.top + offsetY + size);
            // Stores the squared rect as the real bounds, so on the next draw width and height
            // already match and the offsets are zero.
            setBounds(drawableBounds);
        }
        // Example: size 100 gives a corner radius of 10 and a stroke width of about 6.67 for the
        // gesture and start paints.
        float cornerRaidus = size / 10f;
        paint.setPathEffect(new CornerPathEffect(cornerRaidus));
        triggerCornerPaint.setPathEffect(new CornerPathEffect(cornerRaidus));
        borderPaint.setPathEffect(new CornerPathEffect(cornerRaidus));
        paint.setStrokeWidth(size / 15f);
        startPaint.setStrokeWidth(size / 15f);
        // Triggers come first so the border and gesture are painted over them.
        if(triggers != null) {
            drawTriggers(canvas);
        }
        if(drawBorder) {
            canvas.drawRect(drawableBounds, borderPaint);
        }
        if(gestureTemplate != null) {
            onDrawTemplate(canvas);
        } else {
            onDrawPath(canvas);
        }
        // The cross is inset by the corner radius on both ends so it stays clear of the rounded
        // corners.
        if(!gestureEnabled) {
            canvas.drawLine(drawableBounds.left + cornerRaidus, drawableBounds.top + cornerRaidus, drawableBounds.right - cornerRaidus, drawableBounds.bottom - cornerRaidus, disabledPaint);
            canvas.drawLine(drawableBounds.left + cornerRaidus, drawableBounds.bottom - cornerRaidus, drawableBounds.right - cornerRaidus, drawableBounds.top + cornerRaidus, disabledPaint);
        }
    }

    /**
     * Zones sit in a band one tenth of the width thick along each edge, and each edge is split
     * into three between the corner squares. All measures come from the width, so vertical zones
     * match the height only for square bounds. Example: width 100 gives cornerSize 10,
     * cornerCenter 5 and thirdLeft (80/3)+10 = 36, so left, centre and right thirds span 10..36,
     * 36..64 and 64..90.
     */
    private void drawTriggers(Canvas canvas) {
        int cornerSize = drawableBounds.width() / 10;
        int cornerCenter = cornerSize/2;
        int thirdLeft = (drawableBounds.width() - 2*cornerSize) / 3 + cornerSize;
        for(TriggerEnum trigger : triggers) {
            switch (trigger) {
                case BOTTOM:
                    // Whole-edge zones draw a rounded band, then a sharp rectangle over its inner
                    // half, so only the corners on the outer edge stay rounded.
                    canvas.drawRect(drawableBounds.left, drawableBounds.bottom - cornerSize, drawableBounds.right, drawableBounds.bottom, triggerCornerPaint);
                    canvas.drawRect(drawableBounds.left, drawableBounds.bottom - cornerSize, drawableBounds.right, drawableBounds.bottom - cornerCenter, triggerPaint);
                    break;
                case BOTTOM_LEFT_THIRD:
                    canvas.drawRect(drawableBounds.left + cornerSize, drawableBounds.bottom - cornerSize, drawableBounds.left + thirdLeft, drawableBounds.bottom, triggerPaint);
                    break;
                case BOTTOM_CENTER_THIRD:
                    canvas.drawRect(drawableBounds.left + thirdLeft, drawableBounds.bottom - cornerSize, drawableBounds.right - thirdLeft, drawableBounds.bottom, triggerPaint);
                    break;
                case BOTTOM_RIGHT_THIRD:
                    canvas.drawRect(drawableBounds.right - thirdLeft, drawableBounds.bottom - cornerSize, drawableBounds.right - cornerSize, drawableBounds.bottom, triggerPaint);
                    break;
                case TOP:
                    canvas.drawRect(drawableBounds.left, drawableBounds.top, drawableBounds.right, drawableBounds.top + cornerSize, triggerCornerPaint);
                    canvas.drawRect(drawableBounds.left, drawableBounds.top + cornerCenter, drawableBounds.right, drawableBounds.top + cornerSize, triggerPaint);
                    break;
                case TOP_LEFT_THIRD:
                    canvas.drawRect(drawableBounds.left + cornerSize, drawableBounds.top, drawableBounds.left + thirdLeft, drawableBounds.top + cornerSize, triggerPaint);
                    break;
                case TOP_CENTER_THIRD:
                    canvas.drawRect(drawableBounds.left + thirdLeft, drawableBounds.top, drawableBounds.right - thirdLeft, drawableBounds.top + cornerSize, triggerPaint);
                    break;
                case TOP_RIGHT_THIRD:
                    canvas.drawRect(drawableBounds.right - thirdLeft, drawableBounds.top, drawableBounds.right - cornerSize, drawableBounds.top + cornerSize, triggerPaint);
                    break;
                case LEFT:
                    canvas.drawRect(drawableBounds.left, drawableBounds.top, drawableBounds.left + cornerSize, drawableBounds.bottom, triggerCornerPaint);
                    canvas.drawRect(drawableBounds.left + cornerCenter, drawableBounds.top, drawableBounds.left +cornerSize, drawableBounds.bottom, triggerPaint);
                    break;
                case LEFT_TOP_CORNER:
                    canvas.drawRect(drawableBounds.left, drawableBounds.top, drawableBounds.left + cornerSize, drawableBounds.top + cornerSize, triggerCornerPaint);
                    break;
                case LEFT_TOP_THIRD:
                    canvas.drawRect(drawableBounds.left, drawableBounds.top+cornerSize, drawableBounds.left + cornerSize, drawableBounds.top + thirdLeft, triggerPaint);
                    break;
                case LEFT_CENTER_THIRD:
                    canvas.drawRect(drawableBounds.left, drawableBounds.top+thirdLeft, drawableBounds.left + cornerSize, drawableBounds.bottom - thirdLeft, triggerPaint);
                    break;
                case LEFT_BOTTOM_THIRD:
                    canvas.drawRect(drawableBounds.left, drawableBounds.bottom - thirdLeft, drawableBounds.left + cornerSize, drawableBounds.bottom -cornerSize, triggerPaint);
                    break;
                case LEFT_BOTTOM_CORNER:
                    canvas.drawRect(drawableBounds.left, drawableBounds.bottom - cornerSize, drawableBounds.left + cornerSize, drawableBounds.bottom, triggerCornerPaint);
                    break;
                case RIGHT:
                    canvas.drawRect(drawableBounds.right - cornerSize, drawableBounds.top, drawableBounds.right, drawableBounds.bottom, triggerCornerPaint);
                    canvas.drawRect(drawableBounds.right - cornerSize, drawableBounds.top, drawableBounds.right - cornerCenter, drawableBounds.bottom, triggerPaint);
                    break;
                case RIGHT_TOP_CORNER:
                    canvas.drawRect(drawableBounds.right - cornerSize, drawableBounds.top, drawableBounds.right, drawableBounds.top + cornerSize, triggerCornerPaint);
                    break;
                case RIGHT_TOP_THIRD:
                    canvas.drawRect(drawableBounds.right - cornerSize, drawableBounds.top + cornerSize, drawableBounds.right, drawableBounds.top + thirdLeft, triggerPaint);
                    break;
                case RIGHT_CENTER_THIRD:
                    canvas.drawRect(drawableBounds.right - cornerSize, drawableBounds.top + thirdLeft, drawableBounds.right, drawableBounds.bottom - thirdLeft, triggerPaint);
                    break;
                case RIGHT_BOTTOM_THIRD:
                    canvas.drawRect(drawableBounds.right - cornerSize, drawableBounds.bottom - thirdLeft, drawableBounds.right, drawableBounds.bottom - cornerSize, triggerPaint);
                    break;
                case RIGHT_BOTTOM_CORNER:
                    canvas.drawRect(drawableBounds.right - cornerSize, drawableBounds.bottom - cornerSize, drawableBounds.right, drawableBounds.bottom, triggerCornerPaint);
                    break;
                case MIDDLE:
                    canvas.drawRect(drawableBounds.left + cornerSize, drawableBounds.top + cornerSize, drawableBounds.right - cornerSize, drawableBounds.bottom - cornerSize, triggerPaint);
                    break;
                case HALF_TOP:
                    // Half zones use width/2 as the midline; the second rectangle squares off the
                    // corners at the midline, leaving the outer ones rounded.
                    canvas.drawRect(drawableBounds.left, drawableBounds.top, drawableBounds.right, drawableBounds.top + drawableBounds.width()/2, triggerCornerPaint);
                    canvas.drawRect(drawableBounds.left, drawableBounds.top + thirdLeft, drawableBounds.right, drawableBounds.top + drawableBounds.width()/2, triggerPaint);
                    break;
                case HALF_BOTTOM:
                    canvas.drawRect(drawableBounds.left, drawableBounds.top + drawableBounds.width()/2, drawableBounds.right, drawableBounds.bottom, triggerCornerPaint);
                    canvas.drawRect(drawableBounds.left, drawableBounds.top + drawableBounds.width()/2, drawableBounds.right, drawableBounds.bottom - thirdLeft, triggerPaint);
                    break;
            }
        }
    }

    /**
     * Draws the template inside a margin of one tenth on each side, with a dot at the start of
     * every stroke. Start dots are drawn on the canvas inside the loop, before the line path, so
     * the lines cover them.
     */
    private void onDrawTemplate(Canvas canvas) {
        if(gestureTemplate != null && !hide) {
            path.reset();
            int heightFraction = drawableBounds.height() / 10;
            int widthFraction = drawableBounds.width() / 10;
            // Integer division throughout: 100x100 bounds give fractions of 10 and a radius of 5;
            // 200x200 give 10; 40x40 give 2, raised to the floor of 3.
            float circleRadius = Math.min(10, Math.min(widthFraction, heightFraction) / 2);
            circleRadius = Math.max(circleRadius, 3);

            // The inset box starts at one tenth of the width and height; the returned points are
            // then shifted by the bounds' left and top when drawn.
            List<ContinuousGestureRecognizer.Pt> normalized = ContinuousGestureRecognizer.normalize(
                    gestureTemplate.pts, widthFraction, heightFraction, drawableBounds.width() - widthFraction * 2, drawableBounds.height() - heightFraction * 2
            );

            float left = drawableBounds.left;
            float top = drawableBounds.top;
            if(gestureTemplate != null) {
                boolean first = true;
                for(ContinuousGestureRecognizer.Pt pt : normalized) {
                    // a null point separates strokes; the next point starts a new one
                    if(pt == null) {
                        first = true;
                    } else {
                        if(first) {
                            path.moveTo(pt.x + left, pt.y + top);
                            canvas.drawCircle(pt.x + left, pt.y + top, circleRadius, startPaint);
                            first = false;
                        } else {
                            path.lineTo(pt.x + left, pt.y + top);
                        }
                    }
                }
            }
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Builds the gesture around the origin, measures only the line path, scales it down if it is
     * too large, then moves all three paths by the same offset to centre it. Start circles and
     * arrowheads are not part of the measured bounds.
     */
    private void onDrawPath(Canvas canvas) {
        if(gesturePath != null && !hide) {
            path.reset();
            startPointPath.reset();
            pointerPath.reset();
            canvasBounds.left = drawableBounds.left;
            canvasBounds.top = drawableBounds.top;
            canvasBounds.right = drawableBounds.right;
            canvasBounds.bottom = drawableBounds.bottom;
            // Integer division: a smaller side of 100 gives 5, 300 gives 10 (the cap), and 40
            // gives 2, raised to 3.
            float circleRadius = Math.min(10, Math.min(drawableBounds.width(), drawableBounds.height()) / 20);
            circleRadius = Math.max(circleRadius, 3);
            // Only a list of exactly one entry uses the single-segment builder; an empty list goes
            // to the multi-segment one.
            if(gesturePath.size() == 1) {
                prepareSingleSegmentPath(canvas, circleRadius);
            } else {
                prepareMultiSegmentPath(canvas, circleRadius);
            }

            path.computeBounds(gestureBounds, true);

            // Example: bounds 100x100 and a gesture 130x65 give factors 0.538 and 1.077, so 0.538
            // is used and the gesture becomes 70x35. A zero-width gesture yields an infinite width
            // factor, so min picks the height factor.
            if(gestureBounds.width() > drawableBounds.width() * 0.7 || gestureBounds.height() > drawableBounds.height() * 0.7) {
                float width = drawableBounds.width() / gestureBounds.width() * 0.7f;
                float height = drawableBounds.height() / gestureBounds.height() * 0.7f;
                float scaleFactor = Math.min(width, height);
                Matrix scaleMatrix = new Matrix();
                // The pivot does not affect final placement, because the bounds are recomputed
                // after scaling and the centring below uses them.
                scaleMatrix.postScale(scaleFactor, scaleFactor, gestureBounds.width() / 2, gestureBounds.height() / 2);
                path.transform(scaleMatrix);
                startPointPath.transform(scaleMatrix);
                pointerPath.transform(scaleMatrix);
                path.computeBounds(gestureBounds, true);
            }

            // Example: bounds left 0, width 100 and a gesture with left -65, width 65 give xOffset
            // 17.5 + 65 = 82.5, so the gesture spans 17.5..82.5.
            float xOffset = (drawableBounds.width() - gestureBounds.width()) / 2 - gestureBounds.left + drawableBounds.left;
            float yOffset = (drawableBounds.height() - gestureBounds.height()) / 2 - gestureBounds.top + drawableBounds.top;
            path.offset(xOffset, yOffset);
            startPointPath.offset(xOffset, yOffset);
            pointerPath.offset(xOffset, yOffset);
            // Start circles go under the line and arrowheads go on top.
            canvas.drawPath(startPointPath, startPaint);
            canvas.drawPath(path, paint);
            if(drawPointer) {
                canvas.drawPath(pointerPath, pointerPaint);
            }

        }
    }

    /**
     * Chains one relative line per direction from the origin, each 65% of the bounds' width or
     * height, so a long list can exceed the bounds and is then scaled down by the caller. This
     * builder never calls drawPointer, so pointerPath stays empty. Directions without a case here,
     * such as CW, CCW and HOLD, add no segment but still become previous.
     */
    private void prepareMultiSegmentPath(Canvas canvas, float circleRadius) {
        float mod = 0;

        float height = drawableBounds.height() * .65f;
        float width = drawableBounds.width() * .65f;
        // Example: circleRadius 5 gives a reversal shift of 10.
        float r = circleRadius * 2;
        Motion.Direction previous = null;

        // Guards the empty list, which reaches this method because only size one goes elsewhere.
        if(!gesturePath.isEmpty()) {
            startPointPath.addCircle(0, 0, circleRadius, Path.Direction.CW);
        }

        // a segment reversing the previous one is shifted by r so the lines don't overlap
        for(Motion.Direction direction : gesturePath) {
            switch(direction) {
                case UP:
                    // The shift applies only if the previous segment was unshifted, so UP, DOWN,
                    // UP yields a shifted, slightly slanted second line and an unshifted third:
                    // (0,0) to (0,-h), to (r,0), to (r,-h).
                    if(previous == Motion.Direction.DOWN && mod == 0) {
                        mod = r;
                    } else {
                        mod = 0;
                    }
                    path.rLineTo(mod, -height);
                    break;
                case DOWN:
                    if(previous == Motion.Direction.UP && mod == 0) {
                        mod = r;
                    } else {
                        mod = 0;
                    }
                    path.rLineTo(mod, height);
                    break;
                case LEFT:
                    if(previous == Motion.Direction.RIGHT && mod == 0) {
                        mod = r;
                    } else {
                        mod = 0;
                    }
                    path.rLineTo(-width, mod);
                    break;
                case RIGHT:
                    if(previous == Motion.Direction.LEFT && mod == 0) {
                        mod = r;
                    } else {
                        mod = 0;
                    }
                    path.rLineTo(width, mod);
                    break;
                case UP_LEFT:
                    if(previous == Motion.Direction.DOWN_RIGHT && mod == 0) {
                        mod = r;
                    } else {
                        mod = 0;
                    }
                    // Diagonal reversals add the shift to both components, offsetting the line
                    // along the diagonal.
                    path.rLineTo(-width + mod, -height + mod);
                    break;
                case DOWN_LEFT:
                    if(previous == Motion.Direction.UP_RIGHT && mod == 0) {
                        mod = r;
                    } else {
                        mod = 0;
                    }
                    path.rLineTo(-width + mod, height + mod);
                    break;
                case UP_RIGHT:
                    if(previous == Motion.Direction.DOWN_LEFT && mod == 0) {
                        mod = r;
                    } else {
                        mod = 0;
                    }
                    path.rLineTo(width + mod, -height + mod);
                    break;
                case DOWN_RIGHT:
                    if(previous == Motion.Direction.UP_LEFT && mod == 0) {
                        mod = r;
                    } else {
                        mod = 0;
                    }
                    path.rLineTo(width + mod, height + mod);
                    break;
                // mod accumulates, so consecutive taps draw growing rings: with radius 3, the
                // first gives 9 and the second 18. The oval is centred on the origin, not on the
                // current point. After a tap mod is non-zero, so the next segment's reversal check
                // fails and it is drawn unshifted.
                case TAP:
                    mod += 3*circleRadius;
                    RectF oval = new RectF(-mod, -mod, mod, mod);
                    // Two 50-degree arcs on opposite sides (-50..0 and 130..180) form a broken
                    // ring.
                    path.addArc(oval, -50, 50);
                    path.addArc(oval, 130, 50);
                    break;
                case PINCH:
                case EXPAND:
                    // Draws four spokes of a third of the size, moving back to the centre after
                    // each, so the current point ends where it started; pinch and expand look the
                    // same here.
                    path.rLineTo(width/3, height/3);
                    path.rMoveTo(-width/3, -height/3);
                    path.rLineTo(-width/3, height/3);
                    path.rMoveTo(width/3, -height/3);
                    path.rLineTo(width/3, -height/3);
                    path.rMoveTo(-width/3, height/3);
                    path.rLineTo(-width/3, -height/3);
                    path.rMoveTo(width/3, height/3);
                    break;
            }
            previous = direction;
        }
    }

    /**
     * Draws one direction pointCount times as parallel strokes spaced r apart, each with a start
     * circle at its origin and an arrowhead at its tip. A pointCount of zero draws nothing for the
     * straight and hold kinds, and also zero spokes for the rotational ones, since pts is then 0.
     */
    private void prepareSingleSegmentPath(Canvas canvas, float circleRadius) {
        float xMod = 0;

        float height = drawableBounds.height() * .65f;
        float width = drawableBounds.width() * .65f;
        // Spacing is four times the circle radius so parallel strokes' start circles don't touch.
        float r = circleRadius * 4;

        Motion.Direction direction = gesturePath.get(0);
        switch(direction) {
            case UP:
                for(int i = 0; i < pointCount; i++) {
                    xMod = r;
                    if(i > 0) {
                        // Moves from the previous tip back down and across by r to start the next
                        // stroke. Example: radius 5, height 65, two points give lines (0,0) to
                        // (0,-65) and (20,0) to (20,-65).
                        path.rMoveTo(xMod, height);
                    }
                    path.rLineTo(0, -height);
                    startPointPath.addCircle(i*xMod, 0, circleRadius, Path.Direction.CW);
                    // Pointer angles are degrees of rotation from an upward-pointing arrow, so UP
                    // is 0 and DOWN is 180.
                    drawPointer(i*xMod, -height, 0);
                }
                break;
            case DOWN:
                for(int i = 0; i < pointCount; i++) {
                    xMod = r;
                    if(i > 0) {
                        path.rMoveTo(xMod, -height);
                    }
                    path.rLineTo(0, height);
                    startPointPath.addCircle(i*xMod, 0, circleRadius, Path.Direction.CW);
                    drawPointer(i*xMod, height, 180);
                }
                break;
            case LEFT:
                for(int i = 0; i < pointCount; i++) {
                    xMod = r;
                    if(i > 0) {
                        path.rMoveTo(width, xMod);
                    }
                    path.rLineTo(-width, 0);
                    startPointPath.addCircle(0, i*xMod, circleRadius, Path.Direction.CW);
                    drawPointer(-width, (int) xMod * i, -90);
                }
                break;
            case RIGHT:
                for(int i = 0; i < pointCount; i++) {
                    xMod = r;
                    if(i > 0) {
                        path.rMoveTo(-width, xMod);
                    }
                    path.rLineTo(width, 0);
                    startPointPath.addCircle(0, i*xMod, circleRadius, Path.Direction.CW);
                    drawPointer(width, (int) xMod * i, 90);
                }
                break;
            case UP_LEFT:
                for(int i = 0; i < pointCount; i++) {
                    if(i > 0) {
                        // The move returns from the tip and steps by (r,-r), matching the start
                        // circle placed at (i*r, -i*r).
                        path.rMoveTo(r + width, -r + height);
                    }
                    path.rLineTo(-width, -height);
                    startPointPath.addCircle(i*r, i*-r, circleRadius, Path.Direction.CW);
                    drawPointer(i*r - width, i*-r - height, -45);
                }
                break;
            case UP_RIGHT:
                for(int i = 0; i < pointCount; i++) {
                    if(i > 0) {
                        path.rMoveTo(r - width, r + height);
                    }
                    path.rLineTo(width, -height);
                    startPointPath.addCircle(i*r, i*r, circleRadius, Path.Direction.CW);
                    drawPointer(i*r + width, i*r - height, 45);
                }
                break;
            case DOWN_LEFT:
                for(int i = 0; i < pointCount; i++) {
                    if(i > 0) {
                        path.rMoveTo(r + width, r - height);
                    }
                    path.rLineTo(-width, height);
                    startPointPath.addCircle(i*r, i*r, circleRadius, Path.Direction.CW);
                    drawPointer(i*r - width, i*r + height, -135);
                }
                break;
            case DOWN_RIGHT:
                for(int i = 0; i < pointCount; i++) {
                    if(i > 0) {
                        path.rMoveTo(-r - width, r-height);
                    }
                    path.rLineTo(width, height);
                    startPointPath.addCircle(-i*r, i*r, circleRadius, Path.Direction.CW);
                    drawPointer(-i*r + width, i*r + height, 135);
                }
                break;
            // Draws pts short strokes around an ellipse, each from 80% of the radius to 90% at an
            // angle π/5 lower; sin gives x and cos gives y, so angle 0 is straight below the
            // centre. Starting at -π/4 with four points places strokes every quarter turn.
            case CW: {
                int pts = pointCount == 1 ? 4 : pointCount;
                double degInc = (2 * Math.PI) / pts;
                double currentDegree = -(Math.PI/4);
                for(int i = 0; i < pts; i++) {
                    float dx2 = (float) Math.sin(currentDegree) * width * .8f;
                    float dy2 = (float) Math.cos(currentDegree) * height * .8f;
                    // CCW below is identical except the end angle is π/5 higher and the pointer
                    // angle base is 90 instead of 270.
                    double endDegree = currentDegree - (Math.PI/5);
                    float dx3 = (float) Math.sin(endDegree) * width * .9f;
                    float dy3 = (float) Math.cos(endDegree) * height * .9f;

                    path.moveTo(dx2, dy2);
                    startPointPath.addCircle(dx2, dy2, circleRadius, Path.Direction.CW);
                    path.lineTo(dx3, dy3);
                    drawPointer(dx3, dy3, 270 - (float) Math.toDegrees(currentDegree));
                    currentDegree += degInc;
                }
                break;
            }
            case CCW: {
                int pts = pointCount == 1 ? 4 : pointCount;
                double degInc = (2 * Math.PI) / pts;
                double currentDegree = -(Math.PI/4);
                for(int i = 0; i < pts; i++) {
                    float dx2 = (float) Math.sin(currentDegree) * width * .8f;
                    float dy2 = (float) Math.cos(currentDegree) * height * .8f;
                    double endDegree = currentDegree + (Math.PI/5);
                    float dx3 = (float) Math.sin(endDegree) * width * .9f;
                    float dy3 = (float) Math.cos(endDegree) * height * .9f;

                    path.moveTo(dx2, dy2);
                    startPointPath.addCircle(dx2, dy2, circleRadius, Path.Direction.CW);
                    path.lineTo(dx3, dy3);
                    drawPointer(dx3, dy3, 90 - (float) Math.toDegrees(currentDegree));
                    currentDegree += degInc;
                }
                break;
            }
            // Ignores pointCount; the arcs use radius r, four times the circle radius, around a
            // single start circle.
            case TAP:
                startPointPath.addCircle(0, 0, circleRadius, Path.Direction.CW);
                RectF rect = new RectF(-r, -r, r, r);
                path.addArc(rect, -50, 50);
                path.addArc(rect, 130, 50);
                break;
            // Each spoke runs inward from the full radius to 20% of it, with the arrowhead at the
            // inner end.
            case PINCH :{
                int pts = pointCount == 1 ? 4 : pointCount;
                double degInc = (2*Math.PI) / pts;
                double currentDegree = -(Math.PI/4);
                for(int i = 0; i < pts; i++) {
                    float x = (float) Math.sin(currentDegree) * width;
                    float y = (float) Math.cos(currentDegree) * height;
                    startPointPath.addCircle(x, y, circleRadius, Path.Direction.CW);
                    path.moveTo(x, y);
                    path.lineTo(x * .2f, y * .2f);
                    drawPointer(x*.2f, y*.2f, 0-(float)Math.toDegrees(currentDegree));

                    currentDegree+=degInc;
                }
                break;
            }
            // Each spoke runs outward from 30% of the radius to the full radius, with the
            // arrowhead at the outer end.
            case EXPAND: {
                int pts = pointCount == 1 ? 4 : pointCount;
                double degInc = (2*Math.PI) / pts;
                double currentDegree = -(Math.PI/4);
                for(int i = 0; i < pts; i++) {
                    float x2 = (float) Math.sin(currentDegree) * width;
                    float x1 = x2 * .3f;
                    float y2 = (float) Math.cos(currentDegree) * height;
                    float y1 = y2 * .3f;
                    startPointPath.addCircle(x1, y1, circleRadius, Path.Direction.CW);
                    path.moveTo(x1, y1);
                    path.lineTo(x2, y2);
                    drawPointer(x2, y2, 180-(float)Math.toDegrees(currentDegree));

                    currentDegree+=degInc;
                }
                break;
            }
            // Places points on a two-column grid with spacing 2r; a last point other than index 3
            // moves to (r,r). Example: pointCount 3 gives (0,0), (2r,0), (r,r); pointCount 1 gives
            // (r,r); pointCount 4 keeps (2r,2r).
            case HOLD:{
                for(int i = 0; i < pointCount; i++) {
                    float x = 0, y = 0;
                    if(i % 2 == 0) {
                        x = 0;
                    } else {
                        x = 2 * r;
                    }
                    y = (i / 2) * r * 2;
                    if(i != 3 && i == pointCount - 1) {
                        x = y = r;
                    }
                    startPointPath.addCircle(x, y, circleRadius, Path.Direction.CW);
                    path.addCircle(x,y,circleRadius/2, Path.Direction.CW);
                    // The outer ring adds the current stroke width, which draw has just set to
                    // size/15, so ring spacing scales with the drawable.
                    path.addCircle(x, y, circleRadius+paint.getStrokeWidth(), Path.Direction.CW);
                }
                break;
            }
        }
    }

    /**
     * Appends an arrowhead whose tip is at the given point, rotated about that point by angle
     * degrees; skipped entirely when pointers are off. Unrotated, the tip is height/3 above y and
     * the base height below the tip, 2*size wide. Example: 100x100 bounds give a tip at (x,
     * y-6.67) and base corners (x-20, y+13.33) and (x+20, y+13.33).
     */
    private void drawPointer(float x, float y, float angle) {
        if(!drawPointer) {
            return;
        }
        float size = drawableBounds.width() * .2f;
        float height = drawableBounds.height() * .2f;
        Matrix m = new Matrix();
        m.postRotate(angle, 0, 0);
        float[] p = new float[] {-size, height, size*2, 0, 0, -height/3};
        float[] px = new float[p.length];
        // Offsets are rotated about the origin and then added to (x, y), so rotation happens
        // around the target point; angle 0 uses the offsets unchanged.
        if(angle != 0) {
            m.mapPoints(px, p);
        } else {
            px = p;
        }
        pointerPath.moveTo(x + px[4], y + px[5]);
        pointerPath.rLineTo(px[0], px[1]);
        pointerPath.rLineTo(px[2], px[3]);
        pointerPath.close();
    }

    /**
     * When false, draw adds a diagonal cross on top of everything else.
     */
    public void setGestureEnabled(boolean gestureEnabled) {
        this.gestureEnabled = gestureEnabled;
    }

    /**
     * Alpha requests are ignored, so paints keep their resource colours.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        // Reports unknown opacity since strokes and fills cover only part of the bounds.
        return PixelFormat.UNKNOWN;
    }
}
