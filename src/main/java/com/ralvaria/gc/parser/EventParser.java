/*
 * Sets the contract each event parser fulfils and lists the parser kinds; each ParserEnum constant
 * pairs its implementing class with the string resource that names it.
 */
package com.ralvaria.gc.parser;

import android.content.Context;

import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gclib.R;

public interface EventParser {

	public enum ParserEnum implements MessageContainer.MessageKey {

		NOT_DETECTED(null, R.string.ParserEnum_NOT_DETECTED),
		ICS_DEFAULT(IcsDefaultEventParser.class, R.string.ParserEnum_ICS_DEFAULT),
		HC_DEFAULT(HcDefaultEventParser.class, R.string.ParserEnum_HC_DEFAULT),
		SPEN(SpenEventParser.class, R.string.ParserEnum_SPEN),
		HC_EGALAXI2C(HcEgalaxi2cEventParser.class, R.string.ParserEnum_HC_EGALAXI2C),
		HC_FT5X(HcFt5x_tsEventParser.class, R.string.ParserEnum_HC_FT5X),
		HC_NTRIG(HcNtrigEventParser.class, R.string.ParserEnum_HC_NTRIG);

		private Class<? extends AbstractEventParser> parserClass;

		private int messageKey;

		private ParserEnum(Class<? extends AbstractEventParser> parserClass, int messageKey) {

			this.parserClass = parserClass;
			this.messageKey = messageKey;
		}

		/**
		 * Returns null for NOT_DETECTED, which has no implementing class.
		 */
		public Class<? extends AbstractEventParser> getParserClass() {

			return parserClass;
		}

		@Override
		public int getMessageKey() {

			return messageKey;
		}
	}

	public ParserEnum getParserName();

	public void parse(String line) throws Exception;

	public void shutdown(Context context);
}
