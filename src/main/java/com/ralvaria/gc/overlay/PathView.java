package com.ralvaria.gc.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Draws the S Pen's path. The parser adds points from its own thread, so the path is guarded and
 * the view is redrawn through postInvalidate.
 */
public class PathView extends View {

	private final Path path = new Path();

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PathView(Context context) {

		super(context);
		paint.setColor(Color.argb(160, 0, 153, 204));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	/**
	 * Extends the path to the point, in screen pixels.
	 */
	public void drawTo(float x, float y) {

		synchronized (path) {

			// The first point after a reset starts a new subpath at the pen; each later point
			// joins it with a straight line.
			if (path.isEmpty()) {

				path.moveTo(x, y);
			} else {

				path.lineTo(x, y);
			}
		}
		// postInvalidate rather than invalidate, because this runs on the parser's thread and not
		// on the UI thread.
		postInvalidate();
	}

	/**
	 * Clears the path.
	 */
	public void hide(Context context) {

		synchronized (path) {

			path.reset();
		}
		// Also called from the parser's thread, so the redraw is posted the same way.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The same lock as drawTo and hide, so the path never changes while it is being drawn.
		synchronized (path) {

			canvas.drawPath(path, paint);
		}
	}
}
