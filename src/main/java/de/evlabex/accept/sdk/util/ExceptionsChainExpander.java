/*
 * Joins the messages of a throwable and its causes with " > ", stopping at a null cause or a null
 * message.
 */
package de.evlabex.accept.sdk.util;

public class ExceptionsChainExpander {

	public static final String expandMessages(Throwable t) {
		if (t == null) {
			return "";
		} else if (t.getMessage() == null) {
			return "";
		}

		return t.getMessage() + " > " + (expandMessages(t.getCause()));
	}

}
