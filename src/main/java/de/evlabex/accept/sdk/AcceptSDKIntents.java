package de.evlabex.accept.sdk;

/**
 * Intent action names for events of the terminal session.
 */
public class AcceptSDKIntents {
	/**
	 * Action sent when the session is terminated.
	 */
	public static final String SESSION_TERMINATED = "session_terminated";
}
