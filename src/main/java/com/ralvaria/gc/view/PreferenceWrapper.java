/*
 * A Preference that keeps the view it builds in onCreateView and hands that view to an optional
 * listener as soon as it exists; getView returns the same view later.
 */
package com.ralvaria.gc.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PreferenceWrapper extends Preference {

	public static abstract class OnWidgetCreateListener {
		public abstract void onCreate(View view);
	}

	private OnWidgetCreateListener onWidgetCreateListener;

	private View view;

	public PreferenceWrapper(Context context) {
		super(context);
	}

	public PreferenceWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreferenceWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PreferenceWrapper(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public void setOnWidgetCreateListener(
			OnWidgetCreateListener onWidgetCreateListener) {
		this.onWidgetCreateListener = onWidgetCreateListener;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// The listener has to be set before the preference view is created; if it is set later, it
		// is not called for a view already built.
		this.view = super.onCreateView(parent);
		
		if (this.onWidgetCreateListener != null) {
			this.onWidgetCreateListener.onCreate(this.view);
		}
		
		return this.view;
	}

	/**
	 * Null until onCreateView has run, and after that the view from the latest call.
	 */
	public View getView() {
		return view;
	}

}
