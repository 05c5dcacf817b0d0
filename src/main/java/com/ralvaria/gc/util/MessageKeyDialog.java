package com.ralvaria.gc.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvaria.gc.util.MessageContainer.MessageKey;
import com.ralvaria.gc.util.MessageContainer.MessageKeyWithIcon;

import java.util.Arrays;
import java.util.List;

/**
 * Dialog builder that uses {@link MessageKey} to provide values.
 * 
 *
 */
public class MessageKeyDialog {

	private AlertDialog.Builder builder;
	private List<? extends MessageKey> values;
	private Context context;
	private DialogInterface.OnClickListener listener;

	/**
	 * Constructor with list of values.
	 * 
	 * @param context
	 *            the current context.
	 * @param values
	 *            the values to show.
	 */
	public MessageKeyDialog(Context context, List<? extends MessageKey> values) {
		this.context = context;
		this.values = values;
		builder = new AlertDialog.Builder(context);
	}

	/**
	 * Constructor with array of values.
	 * 
	 * @param context
	 *            the current context.
	 * @param values
	 *            the values to show.
	 */
	public MessageKeyDialog(Context context, MessageKey[] values) {
		this.context = context;
		this.values = Arrays.asList(values);
		builder = new AlertDialog.Builder(context);
	}

	/**
	 * set Title by resource.
	 * 
	 * @param title
	 *            the resource if of title.
	 */
	public void setTitle(int title) {
		builder.setTitle(title);
	}

	/**
	 * set Title by string.
	 * 
	 * @param title
	 *            the title.
	 */
	public void setTitle(CharSequence title) {
		builder.setTitle(title);
	}

	/**
	 * Set a click on item listener.
	 * 
	 * @param listener
	 *            the listener to receive click event.
	 */
	public void setOnClickListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Show the list dialog.
	 */
	public void show() {
		// Each key is wrapped in a MessageContainer so the adapter's default toString() rendering
		// shows the localized message. asArray keeps the list order, so a click position is also
		// an index into values.
		ArrayAdapter adapter = new ArrayAdapter<MessageContainer<MessageKey>>(context, android.R.layout.simple_list_item_1,
				MessageContainer.asArray(this.context, this.values)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				// simple_list_item_1 holds its text in android.R.id.text1.
				TextView textView = (TextView) view.findViewById(android.R.id.text1);
				MessageContainer<MessageKey> container = getItem(position);
				MessageKey key = container.getValue();
				// Icon keys get the left padding on every side and a 10 pixel gap between the
				// start-side icon and the text; other keys get no icon.
				if (key instanceof MessageKeyWithIcon) {
					int padding = textView.getPaddingLeft();
					textView.setPadding(padding, padding, padding, padding);
					textView.setCompoundDrawablePadding(10);
					textView.setCompoundDrawablesWithIntrinsicBounds(
							((MessageKeyWithIcon) key).getIcon(), 0, 0, 0);
				} else {
					// A recycled row may still show the icon of an icon key.
					textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				return view;
			}
		};
		builder
		.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A listener is optional. Without one, a click only closes the dialog.
				if (listener != null) {
					listener.onClick(dialog, which);
				}
			}
		}).show();
	}

}
