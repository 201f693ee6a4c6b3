package com.fenlenix.de.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

/**
 * Provides utility methods that will be needed all around the project.
 */
public class Utility {

	/**
	 * This interface represents an object that is supposed to execute custom code when the callee method has successfully completed its operation.
	 */
	public interface OperationCompletedListener<T> {
		void onOperationCompleted(T returnValue);
	}

	/**
	 * Indicates whether log operations are enabled.
	 */
	private static boolean logEnabled = true;

	/**
	 * Sets whether the log operations should be done or not.
	 * 
	 * @param enabled
	 *            True to enable log, false to stop it.
	 */
	public static void setLogEnabled(boolean enabled) {
		// This is static and applies to every log method in the process. It starts enabled.
		logEnabled = enabled;
	}

	/**
	 * Indicates whether the log should be handled or not.
	 * 
	 * @return True if the log is enabled, false otherwise.
	 */
	public static boolean isLogEnabled() {
		return logEnabled;
	}

	/**
	 * Utility method to prevent application snapshot for the specified activity.
	 * 
	 * @param activity
	 *            Activity for which we want to enable the snapshot protection.
	 */
	public static void preventApplicationSnapshot(Activity activity) {
		// FLAG_SECURE blocks screenshots and the recent-apps preview for this activity's window
		// only. Other activities need their own call.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
	}

	/**
	 * Logs the passed intent.
	 * 
	 * @param intent
	 *            Intent to log.
	 */
	public static void logIntent(Intent intent) {
		// The stack walk is called directly from here, so the tag names the caller of logIntent.
		logD(getCallerClassAndMethodName(), "Logging intent: " + intent.toString());

		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}

		// for each extra, log key and value
		for (String key : bundle.keySet()) {
			logD(getCallerClassAndMethodName(), "Intent extras - key: " + key + " value: " + bundle.get(key));
		}
	}

	/**
	 * Logs the passed message using the debug Android log system.
	 * 
	 * @param tag
	 *            Object that is triggering this log message.
	 * @param message
	 *            Message to show.
	 */
	public static void logD(String tag, String message) {
		if (isLogEnabled())
			Log.d(tag, message);
	}

	/**
	 * Logs the passed message using the debug Android log system.
	 * 
	 * @param message
	 *            Message to show.
	 */
	public static void logD(String message) {
		// The caller name is computed only when logging is enabled. The overloads that take a tag
		// skip the stack walk entirely.
		if (isLogEnabled())
			Log.d(getCallerClassAndMethodName(), message);
	}

	/**
	 * Logs the passed message and exception using the debug Android log system.
	 * 
	 * @param tag
	 *            Object that is triggering this log message.
	 * @param message
	 *            Message to show.
	 * @param exception
	 *            Exception triggered.
	 */
	public static void logD(String tag, String message, Exception exception) {
		if (isLogEnabled())
			Log.d(tag, message, exception);
	}

	/**
	 * Logs the passed message and exception using the debug Android log system.
	 * 
	 * @param message
	 *            Message to show.
	 * @param exception
	 *            Exception triggered.
	 */
	public static void logD(String message, Exception exception) {
		if (isLogEnabled())
			Log.d(getCallerClassAndMethodName(), message, exception);
	}

	/**
	 * Logs the passed message using the info Android log system.
	 * 
	 * @param tag
	 *            Object that is triggering this log message.
	 * @param message
	 *            Message to show.
	 */
	public static void logI(String tag, String message) {
		if (isLogEnabled())
			Log.i(tag, message);
	}

	/**
	 * Logs the passed message using the info Android log system.
	 * 
	 * @param message
	 *            Message to show.
	 */
	public static void logI(String message) {
		if (isLogEnabled())
			Log.i(getCallerClassAndMethodName(), message);
	}

	/**
	 * Logs the passed message using the warning Android log system.
	 * 
	 * @param tag
	 *            Object that is triggering this log message.
	 * @param message
	 *            Message to show.
	 */
	public static void logW(String tag, String message) {
		if (isLogEnabled())
			Log.w(tag, message);
	}

	/**
	 * Logs the passed message using the warning Android log system.
	 * 
	 * @param message
	 *            Message to show.
	 */
	public static void logW(String message) {
		if (isLogEnabled())
			Log.w(getCallerClassAndMethodName(), message);
	}

	/**
	 * Logs the passed message using the error Android log system.
	 * 
	 * @param tag
	 *            Object that is triggering this log message.
	 * @param message
	 *            Message to show.
	 */
	public static void logE(String tag, String message) {
		if (isLogEnabled())
			Log.e(tag, message);
	}

	/**
	 * Logs the passed message using the error Android log system.
	 * 
	 * @param message
	 *            Message to show.
	 */
	public static void logE(String message) {
		if (isLogEnabled())
			Log.e(getCallerClassAndMethodName(), message);
	}

	/**
	 * Logs the passed message and exception using the error Android log system.
	 * 
	 * @param tag
	 *            Object that is triggering this log message.
	 * @param message
	 *            Message to show.
	 * @param exception
	 *            Exception data.
	 */
	public static void logE(String tag, String message, Exception exception) {
		if (isLogEnabled())
			Log.e(tag, message, exception);
	}

	/**
	 * Logs the passed message and exception using the error Android log system.
	 * 
	 * @param message
	 *            Message to show.
	 * @param exception
	 *            Exception triggered.
	 */
	public static void logE(String message, Exception exception) {
		if (isLogEnabled())
			Log.e(getCallerClassAndMethodName(), message, exception);
	}

	/**
	 * Returns the simple class name, method name and line number of the caller of the calling logging method.
	 * 
	 * @return Caller info in the form "Class : method : line".
	 */
	private static String getCallerClassAndMethodName() {
		// Frame 0 is this method, frame 1 is the public log method, and frame 2 is its caller.
		// Routing through an extra helper would make index 2 name the wrong frame.
		final StackTraceElement[] ste = new Throwable().getStackTrace();
		String methodName = ste[2].getMethodName();
		String className = ste[2].getClassName();
		return className.substring(className.lastIndexOf(".") + 1) + " : " + methodName + " : " + ste[2].getLineNumber();
	}

}
