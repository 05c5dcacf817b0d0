package com.ralvaria.gc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows can be reordered and removed by dragging. A long press on a row lifts it and
 * the row follows the finger; released, it is dropped where the finger is, or removed when it was
 * dragged sideways by more than half the list's width. Released where it was lifted, the list's
 * context menu shows as after a plain long press. Positions passed to the listeners do not count
 * header views.
 */
public class TouchListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;

	private final int touchSlop;
	private float lastX, lastY;
	/** The lifted row, null while no row is dragged. */
	private View dragView;
	private int dragFrom;
	private float startX, startY;
	private boolean moved;
	private boolean showingMenu;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setChildrenDrawingOrderEnabled(true);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int from = position - getHeaderViewsCount();
				// Headers, and the menu asked for on release, keep the list's own long press.
				if (showingMenu || from < 0 || from >= getDataCount()) {
					return false;
				}
				dragView = view;
				dragFrom = from;
				startX = lastX;
				startY = lastY;
				moved = false;
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
		});
	}

	public void setDropListener(DropListener l) {
		this.dropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		this.removeListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragView == null) {
			lastX = ev.getX();
			lastY = ev.getY();
			return super.onTouchEvent(ev);
		}
		float dx = ev.getX() - startX;
		float dy = ev.getY() - startY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
				moved = true;
			}
			dragView.setTranslationX(dx);
			dragView.setTranslationY(dy);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			endDrag(true, dx, ev.getY());
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag(false, dx, ev.getY());
			break;
		}
		return true;
	}

	private void endDrag(boolean release, float dx, float y) {
		View view = dragView;
		dragView = null;
		view.setTranslationX(0);
		view.setTranslationY(0);
		invalidate();
		if (!release) {
			return;
		}
		if (!moved) {
			showingMenu = true;
			showContextMenuForChild(view);
			showingMenu = false;
		} else if (removeListener != null && Math.abs(dx) > getWidth() / 2) {
			removeListener.remove(dragFrom);
		} else if (dropListener != null) {
			dropListener.drop(dragFrom, positionAt(y));
		}
	}

	/**
	 * The data position of the row under y, by the rows' places in the layout (the lifted row is
	 * only drawn elsewhere); above the rows the first, below them the last.
	 */
	private int positionAt(float y) {
		int index = getChildCount() - 1;
		for (int i = 0; i < getChildCount(); i++) {
			if (y < getChildAt(i).getBottom()) {
				index = i;
				break;
			}
		}
		int position = getFirstVisiblePosition() + index - getHeaderViewsCount();
		return Math.max(0, Math.min(position, getDataCount() - 1));
	}

	private int getDataCount() {
		return getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	/**
	 * The lifted row is drawn last, above the rows it passes.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int dragIndex = dragView == null ? -1 : indexOfChild(dragView);
		if (dragIndex < 0) {
			return i;
		}
		if (i == childCount - 1) {
			return dragIndex;
		}
		return i >= dragIndex ? i + 1 : i;
	}
}
