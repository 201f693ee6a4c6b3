/*
 * Holds a mutable major.minor.build triple, orders versions by comparing the three fields in turn,
 * and parses dotted strings, falling back to 0.0.0 for any malformed input.
 */
package it.jalritix.bcl.utility;

/**
 * Versione.
 * 
 * 
 */
public class Version {

	private int major;

	private int minor;

	private int build;

	/** Costruttore. */
	public Version(int major, int minor, int build) {
		this.major = major;
		this.minor = minor;
		this.build = build;
	}

	/** Versione di default (major=minor=build=0) */
	public Version() {
		this(0, 0, 0);
	}

	/**
	 * Major decides first, then minor, then build; for 1.2.3 against 1.3.0 the majors tie and
	 * minor 2 < 3, so true, while equal versions give false.
	 */
	public boolean isLowerThan(Version comparingVers) {
		if (major < comparingVers.getMajor()) {
			return true;
		} else if (major == comparingVers.getMajor()) {
			if (minor < comparingVers.minor) {
				return true;
			} else if (minor == comparingVers.getMinor() && build < comparingVers.getBuild()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Because it only negates isLowerThan, equal versions return true.
	 */
	public boolean isHigherEqualThan(Version comparingVers) {
		return !this.isLowerThan(comparingVers);
	}

	/**
	 * Takes a Version rather than an Object, so it overloads Object.equals instead of overriding
	 * it.
	 */
	public boolean equals(Version comparingVers) {
		return getMajor() == comparingVers.getMajor() && getMinor() == comparingVers.getMinor()
				&& getBuild() == comparingVers.getBuild();
	}

	public String asString() {
		return major + "." + minor + "." + build;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public void setBuild(int build) {
		this.build = build;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getBuild() {
		return build;
	}

	/**
	 * La versione deve essere nel formato M.m.b, altrimenti tornerà una versione di default (0.0.0).
	 * 
	 * @see Version#Version()
	 */
	public static Version tryParse(String value) {
		if (value != null) {
			String[] parts = value.split("\\.");

			if (parts.length == 3) {
				int major = 0;
				int minor = 0;
				int build = 0;

				// For "1.x.3" major is already 1 when minor fails, so the catch resets all three.
				try {
					major = Integer.parseInt(parts[0]);
					minor = Integer.parseInt(parts[1]);
					build = Integer.parseInt(parts[2]);
				} catch (NumberFormatException e) {
					// Una qualunque parte non numerica produce la versione 0.0.0
					major = 0;
					minor = 0;
					build = 0;
				}

				return new Version(major, minor, build);
			}
		}

		return new Version();
	}

	@Override
	public String toString() {
		return (major + "." + minor + "." + build);
	}

	public static Version zero() {
		return new Version(0, 0, 0);
	}
}
