package com.ralvaria.gc.util;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.util.AttributeSet;

import com.ralvaria.gc.util.MessageContainer.MessageKey;
import com.ralvaria.gc.util.MessageContainer.MessageKeyWithIcon;

import java.util.Arrays;
import java.util.List;

/**
 * Preference that uses reference message key to fill the list of value
 * 
 *
 */
public class MessageKeyPreference extends Preference {

	/**
	 * Stays null until setValues is called, and onClick needs it to be set.
	 */
	private List<? extends MessageKey> values;

	/**
	 * Constructor with context style def style attribute and id.
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 * @param defStyleRes
	 */
	public MessageKeyPreference(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	/**
	 * Constructor with context style def style attribute.
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MessageKeyPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Constructor with context and attributes.
	 * 
	 * @param context
	 * @param attrs
	 */
	public MessageKeyPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor with context.
	 * 
	 * @param context
	 */
	public MessageKeyPreference(Context context) {
		super(context);
	}

	/**
	 * Set values to show.
	 * 
	 * @param values
	 *            message keys.
	 */
	public void setValues(MessageKey... values) {
		// Arrays.asList gives a fixed-size list backed by the given array.
		this.values = Arrays.asList(values);
	}

	/**
	 * Set values to show.
	 * 
	 * @param values
	 *            message keys.
	 */
	public void setValues(List<? extends MessageKey> values) {
		this.values = values;
	}

	/**
	 * Select current value.
	 * 
	 * @param value
	 */
	public void setCurrentValue(MessageKey value) {
		// The summary always changes. The icon changes only for icon keys, so a key without an
		// icon leaves any earlier icon in place.
		setSummary(MessageContainer.valueOf(getContext(), value));
		if (value instanceof MessageKeyWithIcon) {
			setIcon(((MessageKeyWithIcon) value).getIcon());
		}
	}

	/**
	 * Set current value by string.
	 * 
	 * @param value
	 */
	public void setCurrentValue(String value) {
		// Only the summary is set here. The icon is not changed.
		setSummary(value);
	}

	@Override
	protected void onClick() {
		MessageKeyDialog dialog = new MessageKeyDialog(getContext(), this.values);
		dialog.setTitle(getTitle());
		dialog.setOnClickListener(new DialogInterface.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog lists every value in order, so which indexes values directly.
				MessageKey value = values.get(which);
				setCurrentValue(value);
				// The summary is updated before the listener runs, and the listener's return value
				// is ignored, so it cannot veto the change.
				if (getOnPreferenceChangeListener() != null) {
					getOnPreferenceChangeListener().onPreferenceChange(MessageKeyPreference.this, value);
				}
			}
		});
		dialog.show();
	}
}
