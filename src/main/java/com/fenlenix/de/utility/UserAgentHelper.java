package com.fenlenix.de.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import org.slf4j.Logger;

public class UserAgentHelper {

	private static final Logger LOGGER = DELoggerFactory.getLogger(UserAgentHelper.class);

	/**
	 * This stays null until initialize() has run.
	 */
	private static String userAgent = null;

	private static boolean initialized = false;

	/**
	 * Returns the content of the "User-Agent" header in the http requests.
	 * 
	 * @return String that will be used as user-agent value, or null if userAgent has not been initialized
	 */
	public static String getUserAgent() {
		return userAgent;
	}

	/**
	 * Initializes the static User-Agent value for http requests. Only the first call builds the value; later calls have no effect.
	 */
	public static void initialize(Context context) {
		// Only the first call builds the value. The check is not synchronized against concurrent
		// first calls.
		if (initialized) {

			// Nothing to do

		} else {

			userAgent = buildUserAgent(context);
			LOGGER.info("User-Agent value: " + userAgent);

		}

		initialized = true;
	}

	/**
	 * Build useragent value for http requests
	 * 
	 * @param context
	 *            Context
	 * @return userAgent value in the form appName/appVersion (Phone; Android OS version; Scale/density)
	 */
	private static String buildUserAgent(Context context) {
		LOGGER.info("buildUserAgent called");
		PackageManager pm = null;
		// Each default remains for any piece that fails. If everything fails, the result is
		// "(Unknown)/n.a. (Phone; Android n.a.; Scale/0.00)".
		String appVersion = "n.a.";

		String appName = "(Unknown)";
		String osVersion = "n.a.";
		String screenDensity = "0.00";

		try {
			pm = context.getPackageManager();
			// A failure here is caught by the outer block, which skips the app name, OS version
			// and density, so those keep their defaults.
			appVersion = pm.getPackageInfo(context.getPackageName(), 0).versionName;
			ApplicationInfo ai;

			try {
				ai = pm.getApplicationInfo(context.getPackageName(), 0);
				appName = pm.getApplicationLabel(ai).toString();
			} catch (final PackageManager.NameNotFoundException e) {
				LOGGER.warn("NameNotFoundException : {}", e.getMessage(), e);
			}

			osVersion = Build.VERSION.RELEASE;
			screenDensity = Float.toString(Device.getScreenDensity(context));

		} catch (Exception e) {
			LOGGER.warn("Exception in buildUserAgent : {}", e.getMessage(), e);
		}
		// For example, app "App", version "1.2", Android "10" and density 2.0 give "App/1.2
		// (Phone; Android 10; Scale/2.0)".
		return appName + "/" + appVersion + " (Phone; Android " + osVersion + "; Scale/" + screenDensity + ")";
	}
}
