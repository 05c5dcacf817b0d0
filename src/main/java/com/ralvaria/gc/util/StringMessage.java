/*
 * Wraps a plain string as a MessageContainer.MessageKey whose text is toString and whose key is
 * always 0. from copies a list of strings into wrappers in the same order.
 */
package com.ralvaria.gc.util;

import java.util.ArrayList;
import java.util.List;

public class StringMessage implements MessageContainer.MessageKey {

	private String message;

	public StringMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}

	public static List<StringMessage> from(List<String> toLoad) {
		List<StringMessage> ret = new ArrayList<StringMessage>(toLoad.size());
		for (String item : toLoad) {
			ret.add(new StringMessage(item));
		}
		return ret;
	}

	@Override
	public int getMessageKey() {
		return 0;
	}
}
