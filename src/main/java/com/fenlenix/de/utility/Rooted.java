package com.fenlenix.de.utility;

import android.os.Build;

import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import java.io.File;

import org.slf4j.Logger;

/**
 * Utility class that indicates whether the current device has been rooted.
 */
public class Rooted {

	/**
	 * Logger instance of this class.
	 */
	private static final Logger LOGGER = DELoggerFactory.getLogger(Rooted.class);

	/**
	 * Variable that indicates whether the current device is rooted or not
	 */
	private static Boolean isRooted = null;

	/**
	 * Checks whether the current device is rooted. The result is cached after the first call.
	 * 
	 * @return true if any of the root checks succeeds, false otherwise.
	 */
	public static boolean isDeviceRooted() {
		// A null value means not yet checked. After the first call the cached answer is returned
		// without re-running any check.
		if (isRooted == null) {
			// The flag is set to true before the checks run, so if one of them throws, later calls
			// report the device as rooted.
			isRooted = true;
			// Short-circuit evaluation means the "su" process is only started when all three file
			// and tag checks fail.
			if (!(checkRootMethod1() || checkRootMethod2() || checkRootMethod3() || executeShellCommand("su"))) {
				LOGGER.debug("The device is not rooted.");
				isRooted = false;
			} else {
				LOGGER.debug("The device is rooted.");
			}
		}
		return isRooted;
	}

	/**
	 * Checks root possibility by looking for test-keys in the build tags.
	 */
	private static boolean checkRootMethod1() {
		String buildTags = Build.TAGS;
		return buildTags != null && buildTags.contains("test-keys");
	}

	/**
	 * Checks root possibility by looking for the Superuser app.
	 */
	private static boolean checkRootMethod2() {
		try {
			File file = new File("/system/app/Superuser.apk");
			if (file.exists()) {
				return true;
			}
		} catch (Exception e1) {
			// ignore
		}
		return false;
	}

	/**
	 * Checks root possibility by looking for the SuperSU app.
	 */
	private static boolean checkRootMethod3() {
		try {
			File file = new File("/system/app/SuperSU.apk");
			if (file.exists()) {
				return true;
			}
		} catch (Exception e1) {
			// ignore
		}
		return false;
	}

	/**
	 * Tries to start the command and destroys the started process.
	 * 
	 * @return true if the command could be started, false otherwise.
	 */
	private static boolean executeShellCommand(String command) {
		Process process = null;
		try {
			// Success only means the command could be started. The process is destroyed in the
			// finally block without waiting for it or reading its output.
			process = Runtime.getRuntime().exec(command);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (process != null) {
				try {
					process.destroy();
				} catch (Exception e) {
					// nothing
				}
			}
		}
	}

}
