/*
 * Static logging helper: each level method appends a timestamped line to an in-memory buffer and
 * sends the message to Android's Log when that level's bit is set in flags. Both the buffer append
 * and the Log output happen only while the current LogPermission's shouldLog returns true. The
 * variants that take a Throwable add the stack trace only when ERROR_STACK (for e) or
 * GENERIC_STACK (for the others) is set. A second buffer, filled by addToBuffer, is kept apart
 * from the level logs and has its own getter and clear method.
 */
package de.evlabex.accept.sdk;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class L {

	public interface LogPermission {
		boolean shouldLog();
	}

	/**
	 * Each level is a separate bit so levels can be OR-ed together; the default flags enable the
	 * five levels but neither stack bit.
	 */
	public final static int DEBUG = 1;
	public final static int INFO = 2;
	public final static int ERROR = 4;
	public final static int VERBOSE = 8;
	public final static int WARNING = 16;
	public final static int ERROR_STACK = 64;
	public final static int GENERIC_STACK = 128;
	private static int flags = DEBUG | INFO | ERROR | VERBOSE | WARNING;
	private static String prefix = "";
	private static String empty = "N/A";

	/**
	 * Holds the lines written by the level methods. It grows without bound; 10000 is only the
	 * initial capacity.
	 */
	private static StringBuffer buffer = new StringBuffer(10000);

	private static String packagePrefix = null;

	private static StringBuffer logBuffer = new StringBuffer(10000);

	private static final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * The default permission allows all logging. setLogPermission ignores null, so a permission is
	 * always present.
	 */
	private static LogPermission perm = new LogPermission() {
		@Override public boolean shouldLog() { return true;}
	};

	public static void setFlags(int newFlags) {
		L.flags = newFlags;
	}
	
	public static void e(Object o, String msg){
		if (useLogs()) {
			L.buffer.append(LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis()))).append(" e: ").append(getName(o)).append("; ").append(msg).append("\n");
		}
		if (hasFlag(ERROR)) Log.e(getName(o), msg);
	}
	
	public static void e(Object o, String msg, Throwable t) {
		// The stack text goes to e(o, msg) as the message, so it reaches both the buffer and Log,
		// and that message starts with its own second timestamp.
		if(hasFlag(ERROR_STACK)) e(o, LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis())) +" :" + msg +"\n" + getStackString(t));
		else e(o, msg);

	}
	
	public static void i(Object o, String msg) {
		if (useLogs()) {
			L.buffer.append(LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis()))).append(" i: ").append(getName(o)).append("; ").append(msg).append("\n");
		}
		if (hasFlag(INFO)) Log.i(getName(o), msg);
	}
	
	public static void i(Object o, String msg, Throwable t) {
		if(hasFlag(GENERIC_STACK)) i(o, LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis())) +" :" + msg +"\n" + getStackString(t));
		else i(o, msg);

	}
	
	public static void d(Object o, String msg) {
		if (useLogs()) {
			L.buffer.append(LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis()))).append(" d: ").append(getName(o)).append("; ").append(msg).append("\n");
		}
		if (hasFlag( DEBUG)) Log.d(getName(o), msg);
	}
	
	public static void d(Object o, String msg, Throwable t) {
		if(hasFlag(GENERIC_STACK)) d(o, LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis())) +" :" + msg +"\n" + getStackString(t));
		else d(o, msg);

	}
	
	public static void v(Object o, String msg) {
		if (useLogs()) {
			L.buffer.append(LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis()))).append(" v: ").append(getName(o)).append("; ").append(msg).append("\n");
		}
		if (hasFlag( VERBOSE)) Log.v(getName(o), msg);
	}

	public static void v(Object o, String msg, Throwable t) {
		if(hasFlag(GENERIC_STACK)) v(o, LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis())) +" :" + msg +"\n" + getStackString(t));
		else v(o, msg);

	}
	
	public static void w(Object o, String msg) {
		if (useLogs()) {
			L.buffer.append(LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis()))).append(" w: ").append(getName(o)).append("; ").append(msg).append("\n");
		}
		if (hasFlag( WARNING)) Log.w(getName(o), msg);
	}

	public static void w(Object o, String msg, Throwable t) {
		if(hasFlag(GENERIC_STACK)) w(o, LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis())) +" :" + msg +"\n" + getStackString(t));
		else w(o, msg);
	

	}
	

	/**
	 * Builds the tag as prefix, a dash, then a name: the empty-string setting ("N/A" by default)
	 * for null, the string itself for a String, or otherwise the class name with this package
	 * removed. For example, prefix "SDK" and an object of de.evlabex.accept.sdk.GetUserRequest
	 * give "SDK-GetUserRequest".
	 */
	private static String getName(Object o) {
		if (o == null)
			return prefix + "-" + empty;
		else if (o instanceof String)
			return prefix+"-"+o.toString();

		try {
			// The package prefix is computed once and cached; if reading the package throws,
			// nothing is removed from class names.
			if (packagePrefix == null) packagePrefix = L.class.getPackage().getName() + ".";
		} catch (Exception e) {
			packagePrefix = "";
		}

		return prefix + "-" + o.getClass().getName().replace(packagePrefix, "");
	}

	private static String getStackString(Throwable t) {
		if (t == null)
			return "Stack is null";

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);

		return sw.toString();
	}

	private static boolean hasFlag(int flag) {
		// A level reaches Log only if its bit is set and permission allows it; the buffer append
		// depends on permission alone.
		return (L.flags & flag) > 0 && useLogs() ;
	}
	
	public static String getLogs() {
		return buffer.toString();
	}
	
	public static void clearLogs() {
		// Resetting the length keeps the allocated capacity, whereas clearLogBuffer replaces its
		// buffer with a new one.
		buffer.setLength(0);
	}
	
	public static void setLogPermission(LogPermission logPermission) {
		if (logPermission == null) return;
		perm = logPermission;
	}

	public static void setPrefix(String pPrefix) {
		prefix = pPrefix;
	}

	public static void setEmptyString(String pEmpty) {
		empty = pEmpty;
	}
	
	private static boolean useLogs() {
		if (perm == null)
			return false;
		return perm.shouldLog();
	}

	/**
	 * Unlike the level methods, this writes only to logBuffer and never to Log.
	 */
	public static void addToBuffer(String msg) {
		if (useLogs()) {
			logBuffer.append(LOG_DATE_FORMAT.format(new Date(System.currentTimeMillis()))).append(" : ").append(msg).append("\n");
		}
	}

	public static String getLogBuffer() {
		return logBuffer.toString();
	}

	public static void clearLogBuffer() {
		logBuffer = new StringBuffer(10000);
	}

}
