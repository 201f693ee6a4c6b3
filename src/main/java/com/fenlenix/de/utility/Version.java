package com.fenlenix.de.utility;

/**
 * Provides a class that represents software version numbers.
 */
public class Version {

	/**
	 * Major version number.
	 */
	private int major;

	/**
	 * Minor version number.
	 */
	private int minor;

	/**
	 * Build version number.
	 */
	private int build;

	/**
	 * Parameterized constructor.
	 * 
	 * @param major
	 *            Major version number.
	 * @param minor
	 *            Minor version number.
	 * @param build
	 *            Build version number.
	 */
	public Version(int major, int minor, int build) {
		this.major = major;
		this.minor = minor;
		this.build = build;
	}

	/**
	 * Parameterless constructor. Will instantiate current class with zero values.
	 */
	public Version() {
		this(0, 0, 0);
	}

	/**
	 * Indicates whether the current version is lower than of the version passed as parameter.
	 * 
	 * @param b
	 *            Version to check against the current one.
	 * @return true if the current version is lower than the passed one. False otherwise.
	 */
	public boolean isLowerThan(Version b) {

		// Hierarchical comparison between the three versions.

		if (major < b.getMajor())
			return true;

		if (major == b.getMajor()) {
			// same major
			if (minor < b.minor)
				return true;

			if (minor == b.getMinor()) {
				// same minor

				if (build >= b.getBuild())
					return false;
				// This is reached with the same major and minor and a lower build. For example,
				// 1.2.3 against 1.2.4 gives true, while 1.2.3 against 1.2.3 gives false.
				return true;
			}

		}
		// This is reached when major is higher, or minor is higher with the same major. For
		// example, 2.0.0 against 1.9.9 gives false.
		return false;
	}

	/**
	 * Indicates whether the current version is higher or equal than the version passed as parameter.
	 * 
	 * @param b
	 *            Version to check against the current one.
	 * @return true if the current version is higher than or equal to the passed one. False otherwise.
	 */
	public boolean isHigherEqualThan(Version b) {
		// Equal versions count as higher-or-equal, so 1.2.3 against 1.2.3 gives true.
		return !isLowerThan(b);
	}

	/**
	 * Indicates whether the current version is equal to the version passed as parameter.
	 * 
	 * @param b
	 *            Version to check against the current one.
	 * @return true if the current version is equal to the passed one. False otherwise.
	 */
	public boolean equalsVersion(Version b) {
		// This compares by value, but equals() and hashCode() are not overridden, so collections
		// compare Version objects by identity.
		return getMajor() == b.getMajor() && getMinor() == b.getMinor() && getBuild() == b.getBuild();
	}

	/**
	 * Allows conversion to string.
	 * 
	 * @return This instance as a string.
	 */
	public String asString() {
		String ret = "";

		// The output always has three parts, so a Version parsed from "4.1" prints "4.1.0".
		ret += major + ".";
		ret += minor + ".";
		ret += build;

		return ret;
	}

	/**
	 * Converts this class to its String representation.
	 * 
	 * @return This instance as a string.
	 */
	@Override
	public String toString() {
		return asString();
	}

	/**
	 * Sets current version major value.
	 * 
	 * @param major
	 *            New major value.
	 */
	public void setMajor(int major) {
		this.major = major;
	}

	/**
	 * Sets current version minor value.
	 * 
	 * @param minor
	 *            New minor value.
	 */
	public void setMinor(int minor) {
		this.minor = minor;
	}

	/**
	 * Sets current version build value.
	 * 
	 * @param build
	 *            New build value.
	 */
	public void setBuild(int build) {
		this.build = build;
	}

	/**
	 * Obtain current version major value.
	 * 
	 * @return Current major value.
	 */
	public int getMajor() {
		return major;
	}

	/**
	 * Obtain current version minor value.
	 * 
	 * @return Current minor value.
	 */
	public int getMinor() {
		return minor;
	}

	/**
	 * Obtain current version build value.
	 * 
	 * @return Current build value.
	 */
	public int getBuild() {
		return build;
	}

	/**
	 * Obtains an instance of this class by parsing the specified string. Returns a Version object with 0.0.0 if a
	 * <code>NumberFormatException</code> is thrown or if the string is not of the type number.number or number.number.number
	 * 
	 * @param versionString
	 *            The text to parse.
	 * @return An instance of this class if the text parsed was well formed, otherwise an instance of this class with zero values.
	 */
	public static Version tryParse(String versionString) {
		if (versionString != null) {

			// The dot is escaped because split takes a regex. Trailing empty parts are dropped, so
			// "1.2." parses as 1.2.0.
			String[] splitString = versionString.split("\\.");
			if (splitString.length == 3) {

				int major = 0;
				int minor = 0;
				int build = 0;

				// One bad part resets all three numbers. For example, "1.x.3" gives 0.0.0, not
				// 1.0.3, and "1.2.3-beta" also gives 0.0.0.
				try {
					major = Integer.parseInt(splitString[0]);
					minor = Integer.parseInt(splitString[1]);
					build = Integer.parseInt(splitString[2]);
				} catch (NumberFormatException e) {
					// Fallback to zero version in case of parsing problems.
					major = 0;
					minor = 0;
					build = 0;
				}

				return new Version(major, minor, build);

			} else if (splitString.length == 2) {
				// Two-part strings always get build 0, so "4.1" becomes 4.1.0. Four or more parts
				// fall through to zero.
				int major = 0;
				int minor = 0;
				int build = 0;

				try {
					major = Integer.parseInt(splitString[0]);
					minor = Integer.parseInt(splitString[1]);
				} catch (NumberFormatException e) {
					// Fallback to zero version in case of parsing problems.
					major = 0;
					minor = 0;
				}

				return new Version(major, minor, build);

			}

		}
		// Invalid string or invalid pattern.
		return Version.zero();
	}

	/**
	 * Provides an instance of the current class with all zero values.
	 * 
	 * @return An instance of this class with only zero values.
	 */
	public static Version zero() {
		// A new instance is created on every call because Version is mutable through its setters.
		return new Version(0, 0, 0);
	}
}
