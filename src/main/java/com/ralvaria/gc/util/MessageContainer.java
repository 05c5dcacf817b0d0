package com.ralvaria.gc.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A parameter controller to fill string message from string id.
 * 
 *
 * @param <T>
 *            kind of {@link MessageKey} used.
 */
public class MessageContainer<T extends MessageContainer.MessageKey> {

	/**
	 * Interface to provide a key message.
	 */
	public interface MessageKey {
		/**
		 * Get a key message.
		 * 
		 * @return return string resource.
		 */
		int getMessageKey();
	}

	/**
	 * Inteface to provide message key with icon resource if needed.
	 */
	public interface MessageKeyWithIcon extends MessageKey {
		/**
		 * Get icon.
		 * 
		 * @return return icon resource.
		 */
		int getIcon();
	}

	/**
	 * Interface to provide visibility of a key.
	 */
	public interface Hideable {
		/**
		 * get the visibility of key.
		 * 
		 * @param context
		 *            the context used to decide the visibility state.
		 * @return true to hide key from user interface false otherwise.
		 */
		boolean isHidden(Context context);
	}

	private T value;
	private Context context;

	private MessageContainer(Context context, T value) {
		this.value = value;
		// The application context is kept, so the container does not hold on to the caller's
		// context, such as an activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * get value.
	 * 
	 * @return The value.
	 */
	public T getValue() {
		return this.value;
	}

	/**
	 * ArrayAdapter renders items through toString(), so this is the text a list shows for the key.
	 */
	@Override
	public String toString() {
		return valueOf(this.context, value);
	}

	/**
	 * return the string of message key.
	 * 
	 * @param context
	 *            the current context.
	 * @param value
	 *            the message key.
	 * @return string message.
	 */
	public static String valueOf(Context context, MessageKey value) {
		// A zero key means there is no string resource, so the key's own toString() is shown
		// instead.
		if (value.getMessageKey() != 0) {
			return context.getString(value.getMessageKey());
		} else {
			return value.toString();
		}
	}

	/**
	 * Convert key array to container array.
	 * 
	 * @param context
	 *            the current context.
	 * @param values
	 *            the array to convert.
	 * @return array of message container.
	 */
	public static <T extends MessageKey> MessageContainer<T>[] asArray(Context context, T... values) {
		return asArray(context, Arrays.asList(values));
	}

	/**
	 * Convert key array to container array.
	 * 
	 * @param context
	 *            the current context.
	 * @param values
	 *            the list to convert.
	 * @return array of message container.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends MessageKey> MessageContainer<T>[] asArray(Context context, List<? extends T> values) {
		// A raw array is built because generic arrays cannot be created. The unchecked conversion
		// on return is suppressed above.
		MessageContainer[] messages = new MessageContainer[values.size()];
		for (int i = 0; i < values.size(); i++) {
			messages[i] = new MessageContainer<T>(context, values.get(i));
		}
		return messages;
	}

	/**
	 * Convert value array to container array that is not {@link Hideable#isHidden(Context)}.
	 * 
	 * @param context
	 *            the current activity context.
	 * @param values
	 *            the array to convert.
	 * @return an array of message container.
	 */
	public static <T extends MessageKey> MessageContainer<T>[] asArrayVisibleOnly(Context context, T... values) {
		// Hidden values are left out, so positions in the result may no longer match positions in
		// values.
		List<MessageContainer<T>> list = new ArrayList<MessageContainer<T>>(values.length);
		for (int i = 0; i < values.length; i++) {
			// Every value must implement Hideable, or this cast throws ClassCastException.
			if (!((Hideable) values[i]).isHidden(context)) {
				list.add(new MessageContainer(context, values[i]));
			}
		}
		return list.toArray(new MessageContainer[list.size()]);
	}

}
