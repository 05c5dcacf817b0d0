/*
 * Fills one help page with a dimmed backdrop and, when the page has a target, a cling image
 * centred on that target point, leaving only the cling's square undimmed. The constructor inflates
 * the page layout and fills in the title and content text from the model. onMeasure and
 * dispatchDraw each build a fresh TargetContext, so both always use the current screen size and
 * the resolved target point. onMeasure moves the text away from the target, and dispatchDraw
 * paints the backdrop before the child views so the text stays on top.
 */
package com.ralvaria.showcase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvaria.showcase.target.Target;
import com.ralvaria.slf.SLF;

/**
 * One page view for each ShowcasePageModel; the model must not be null, because init and every
 * measure and draw pass read it.
 */
public class ShowcasePage extends LinearLayout {

    private ShowcasePageModel model;
    /**
     * Fill paint in the backdrop colour, used for the four dimming rectangles drawn around the
     * cling.
     */
    private Paint eraserPaint;
    private int backgroundColour;
    private int primaryColor;
    private Drawable cling;
    private TextView title;
    private TextView content;

    public ShowcasePage(Context context, ShowcasePageModel model) {
        super(context);
        this.model = model;
        init(context);
    }

    /**
     * Must run after the model is set, because it reads the model's title and content resource
     * ids.
     */
    public void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The inflated layout is expected to place titleTextView and contentTextView inside a
        // RelativeLayout, since onMeasure casts their layout params to
        // RelativeLayout.LayoutParams.
        addView(inflater.inflate(R.layout.showcase_page_layout, this, false));

        eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        eraserPaint.setStyle(Paint.Style.FILL);

        cling = context.getResources().getDrawable(R.drawable.cling);
        // Black with alpha 190 out of 255, so the screen behind stays partly visible.
        backgroundColour = Color.argb(200 - 10, 0, 0, 0);
        eraserPaint.setColor(backgroundColour);
        primaryColor = context.getResources().getColor(R.color.primary);

        title = (TextView) findViewById(R.id.titleTextView);
        content = (TextView) findViewById(R.id.contentTextView);
        title.setText(model.getTitle());
        String text = context.getString(model.getContent());
        // Doubling each newline turns single line breaks in the string resource into blank lines
        // between paragraphs.
        text = text.replace("\n", "\n\n");
        content.setText(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A page without a target keeps the layout's own text placement.
        if (model.getTarget() != null) {
            TargetContext targetContext = new TargetContext(getContext(), model.getTarget());
            SLF.d("ShowcasePage onMeasure " + targetContext);

            // The title and content params are reset first on every pass, so offsets from an
            // earlier orientation or target do not build up.
            int clingWidth = cling.getIntrinsicWidth();
            ((RelativeLayout.LayoutParams) title.getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((RelativeLayout.LayoutParams) title.getLayoutParams()).leftMargin = 0;
            ((RelativeLayout.LayoutParams) title.getLayoutParams()).topMargin = 0;
            ((RelativeLayout.LayoutParams) content.getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((RelativeLayout.LayoutParams) content.getLayoutParams()).leftMargin = 0;
            ((RelativeLayout.LayoutParams) content.getLayoutParams()).topMargin = 0;
            // In portrait, only a target in the top half moves the title, down to the target's y
            // plus a third of the cling width. For example, y=200 and a cling 300 wide give a top
            // margin of 300.
            if (targetContext.getScreenHeight() > targetContext.getScreenWidth()) {
                if (targetContext.getY() < targetContext.getScreenHeight() / 2) {

                    ((RelativeLayout.LayoutParams) title.getLayoutParams()).topMargin = targetContext.getY() + clingWidth / 3;
                }
            } else {
                // In landscape, a target in the left half shifts both texts to its right (x=100
                // with a 300-wide cling gives a margin of 200). A target in the right half instead
                // caps their width at x minus a third of the cling width, so the text ends before
                // the target.
                if (targetContext.getX() < targetContext.getScreenWidth() / 2) {
                    ((RelativeLayout.LayoutParams) title.getLayoutParams()).leftMargin = targetContext.getX() + clingWidth / 3;
                    ((RelativeLayout.LayoutParams) content.getLayoutParams()).leftMargin = targetContext.getX() + clingWidth / 3;
                } else {
                    ((RelativeLayout.LayoutParams) title.getLayoutParams()).width = targetContext.x - clingWidth / 3;
                    ((RelativeLayout.LayoutParams) content.getLayoutParams()).width = targetContext.x - clingWidth / 3;
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Without a target the whole page is dimmed evenly.
        if (model.getTarget() == null) {
            canvas.drawColor(backgroundColour);
        } else {
            TargetContext targetContext = new TargetContext(getContext(), model.getTarget());

            int clingWidth = cling.getIntrinsicWidth();

            SLF.d("draw " + targetContext +
                    " cling:" + clingWidth + " delta:" + 0);

            // The bounds form a square with the cling's intrinsic width as its side, centred on
            // the target. For example, x=540 with a 400-wide cling gives left 340 and right 740.
            cling.setBounds(targetContext.getX() - clingWidth / 2, targetContext.getY() - clingWidth / 2,
                    targetContext.getX() + clingWidth / 2, targetContext.getY() + clingWidth / 2);
            cling.draw(canvas);
            Rect clingBounds = cling.getBounds();
            // Full-height strips to the left and right, then strips above and below limited to the
            // cling's own width. Together they dim everything except the cling square, and a strip
            // is skipped when the cling reaches that screen edge.
            if (clingBounds.left > 0) {
                canvas.drawRect(0, 0, clingBounds.left, targetContext.getScreenHeight(), eraserPaint);
            }
            if (clingBounds.right < targetContext.getScreenWidth()) {
                canvas.drawRect(clingBounds.right, 0, targetContext.getScreenWidth(), targetContext.getScreenHeight(), eraserPaint);
            }
            if (clingBounds.top > 0) {
                canvas.drawRect(clingBounds.left, 0, clingBounds.right, clingBounds.top, eraserPaint);
            }
            if (clingBounds.bottom < targetContext.getScreenHeight()) {
                canvas.drawRect(clingBounds.left, clingBounds.bottom, clingBounds.right, targetContext.getScreenHeight(), eraserPaint);
            }
        }

        // Children are drawn last, so the title and content appear over the dimming.
        super.dispatchDraw(canvas);
    }

    /**
     * Holds screen size and target position in pixels, read from the default display's metrics
     * when it is built.
     */
    private static class TargetContext {
        private int x, y, screenWidth, screenHeight, screenSize;

        public TargetContext(Context context, Target target) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;

            Point point = target.getPoint();

            screenSize = Math.max(screenWidth, screenHeight);
            // A negative coordinate counts back from the right or bottom edge. For example, x=-100
            // on a 1080-pixel-wide screen resolves to 980.
            x = point.x >= 0 ? point.x : screenWidth + point.x;
            y = point.y >= 0 ? point.y : point.y + screenHeight;
        }

        public int getScreenHeight() {
            return screenHeight;
        }

        public int getScreenWidth() {
            return screenWidth;
        }

        public int getScreenSize() {
            return screenSize;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        @Override
        public String toString() {
            return "TargetContext{" +
                    ", x=" + x +
                    ", y=" + y +
                    ", screenWidth=" + screenWidth +
                    "screenHeight=" + screenHeight +
                    ", screenSize=" + screenSize +
                    "}";
        }
    }
}
