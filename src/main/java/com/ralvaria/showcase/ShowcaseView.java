/*
 * Full-screen help overlay that hosts a ViewPager of help pages and draws dot indicators below it.
 * show builds the view tree fresh and adds this view to the window manager, hide removes it, and
 * the attached flag keeps the two calls in step. Any key event on the focused root closes the
 * overlay.
 */
package com.ralvaria.showcase;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.List;

public class ShowcaseView extends LinearLayout {

    /**
     * The list is kept by reference and handed to each new adapter, so pages added to it before
     * the next show appear on that show.
     */
    private List<ShowcasePageModel> pageList;
    private Context context;
    private ViewPager pager;
    private ShowcasePagerAdapter adapter;
    private View root;
    private boolean attached;
    private Paint pagerPaint;

    public ShowcaseView(Context context, List<ShowcasePageModel> pageList) {
        super(context, null);
        this.context = context;
        this.pageList = pageList;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        invalidate();
    }

    /**
     * Runs on each show; removeAllViews drops the previous tree and a new adapter is made, so
     * pages are rebuilt every time.
     */
    private void init() {
        pagerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pagerPaint.setColor(Color.WHITE);
        pagerPaint.setStyle(Paint.Style.FILL);
        removeAllViews();

        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        root = inflater.inflate(R.layout.showcase_view_layout, this, false);

        pager = (ViewPager) root.findViewById(R.id.pager);
        adapter = new ShowcasePagerAdapter(context, pageList);
        pager.setAdapter(adapter);

        addView(root);

        // The root must be focusable, including in touch mode, to receive the key events that
        // close the overlay.
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        root.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                hide();
                return true;
            }
        });
    }

    public void show(Context context) {
        // Guards against adding this view to the window manager twice.
        if (attached) return;
        init();
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;

        setBackgroundColor(Color.TRANSPARENT);
        windowManager.addView(this, params);
        attached = true;
        invalidate();
    }

    /**
     * Uses the context given to the constructor, not the one passed to show.
     */
    public void hide() {
        if (attached) {
            WindowManager windowManager =
                    (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeViewImmediate(this);
            attached = false;
        }
    }

    public boolean isVisible() {
        return attached;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Dots are drawn after the children, so they sit on top of the pages; a single page shows
        // none.
        int count = adapter.getCount();
        if (count > 1) {
            int pagerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
            // Dot centres are spaced 20dp apart and centred horizontally. For example, 3 pages on
            // a 1080-pixel canvas at 60 px per 20dp start at 480, giving dots at 480, 540 and 600.
            int x = (canvas.getWidth() - (count - 1) * pagerRadius) / 2;
            int y = pager.getBottom() - pagerRadius;
            for (int i = 0; i < count; i++) {
                // The current page gets a 10-pixel radius and the others 5 pixels.
                if (i == pager.getCurrentItem()) {
                    canvas.drawCircle(x + i * pagerRadius, y, 10f, pagerPaint);
                } else {
                    canvas.drawCircle(x + i * pagerRadius, y, 5f, pagerPaint);
                }
            }
        }
    }
}
