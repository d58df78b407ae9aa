package com.dorrifen.banking.commons.util;

/**
 * This class defines a <code>Version</code> object, providing methods to
 * access and compare <code>Version</code>'s.
 */
public class Version implements Comparable<Version> {
    /**
     * <code>String</code> <code>SPLIT_REGEX</code> to split version info.
     */
    private static final String SPLIT_REGEX = "\\.";

    /**
     * <code>String</code> <code>VERSION_REGEX</code> to match the version
     * string.
     */
    private static final String VERSION_REGEX = "[0-9]+(\\.[0-9]+)*";

    /**
     * <code>String</code> <code>APP_VERSION_REGEX</code> to match the app version
     * string majorversion.minorversion (three digits maximum each).
     */
    private static final String APP_VERSION_REGEX = "[0-9]{1,3}\\.?[0-9]{1,3}";

    /**
     * Version in the <code>String</code> format (Immutable)
     */
    private String version;

    /**
     * Constituent information of the version (Immutable)
     */
    private String[] parts;

    /**
     * Accessor for version.
     *
     * @return The <code>String</code> version
     */
    public final String get() {
        return version;
    }

    /**
     * This will create a <code>Version</code> object using the supplied version
     * string and parse the content to inspect for major, minor and micro
     * segments. The values contained within each segment are not checked.
     *
     * @param version The <code>String</code> version
     * @throws VersionSyntaxException If this instance is unable to understand
     *                                the supplied <code>String</code> version
     */
    public Version(String version) throws VersionSyntaxException {
        if (null == version) {
            throw new VersionSyntaxException("Version can not be null");
        }
        // Only dot-separated digit groups pass: "1.2.10" is accepted, while "", "1.", ".1", "v1"
        // and "1.2-beta" throw.
        if (!version.matches(VERSION_REGEX)) {
            throw new VersionSyntaxException("Invalid version format '"
                    + version + "'");
        }
        this.version = version;
        // After the check above, every part is a non-empty run of digits, which compareTo relies
        // on when parsing.
        this.parts = version.split(SPLIT_REGEX);
    }

    /**
     * Utility method to parse the version string into a <code>Version</code>.
     *
     * @param version The <code>String</code> a version string like 1.1.0
     * @return version the <code>Version</code> corresponding to the param version.
     * @throws IllegalArgumentException if the param version is not conform to the current
     *                                  version pattern.
     */
    public static Version parseVersion(String version) {
        try {
            return new Version(version);
        } catch (VersionSyntaxException ex) {
            // Rethrows as an unchecked exception, keeping the message and the original cause.
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }

    /**
     * Utility method to validate whether the input is an valid version string
     *
     * @param version the string to be checked
     * @return boolean to indicate the input is an valid version string
     */
    public static boolean isVersionString(String version) {
        return checkVersionString(version, VERSION_REGEX);
    }

    /**
     * Utility method to validate whether the input is an valid app version string
     *
     * @param version the string to be checked
     * @return boolean to indicate that the input is a valid app version string
     */
    public static boolean isAppVersionString(String version) {
        // The dot is optional, so "1.2" and "10.25" pass, and so do "12" and "123456"; "1" alone
        // and "1.2.3" fail.
        return checkVersionString(version, APP_VERSION_REGEX);
    }

    /**
     * Utility method to validate whether the input for a version string
     * is an valid format string
     *
     * @param version the string to be checked
     * @param regex the regex to be used to perform the match
     * @return boolean to indicate the input for a version string
     * is an valid format string
     */
    private static boolean checkVersionString(String version, String regex) {
        // A null input gives false instead of throwing, and the whole string must match.
        return version != null && version.matches(regex);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Version that) {
        int result = 0;
        if (that == null) {
            // A null argument sorts before every version.
            result = 1;
            return result;
        } else {
            // Missing trailing parts count as 0, so 1.2 equals 1.2.0; parts compare as numbers, so
            // 1.10 is after 1.9.
            int length = Math.max(parts.length, that.parts.length);
            for (int index = 0; index < length; index++) {
                int thisPart;
                int thatPart;
                if (index < parts.length) {
                    // Each part is parsed as an int, so it must fit in int range.
                    thisPart = Integer.parseInt(parts[index]);
                } else {
                    thisPart = 0;
                }
                if (index < that.parts.length) {
                    thatPart = Integer.parseInt(that.parts[index]);
                } else {
                    thatPart = 0;
                }
                if (thisPart < thatPart) {
                    result = -1;
                    return result;
                }
                if (thisPart > thatPart) {
                    result = 1;
                    return result;
                }
            }
        }
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object that) {
        boolean result = true;
        if (!(that instanceof Version)) {
            result = false;
        } else if (this == that || compareTo((Version) that) == 0) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Determine if this <code>Version</code> is before a <code>Version</code>.
     *
     * @param that
     * @return boolean value.
     */
    public boolean isBefore(Version that) {
        // A null argument gives false instead of an exception.
        if (that == null || this == that) {
            return false;
        }
        return compareTo(that) < 0;
    }

    /**
     * Determine if this <code>Version</code> is after a <code>Version</code>.
     *
     * @param that
     * @return boolean value.
     */
    public boolean isAfter(Version that) {
        // A null argument gives false instead of an exception.
        if (that == null || this == that) {
            return false;
        }
        return compareTo(that) > 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Returns the text as given, so "01.0" prints unchanged even though it equals "1".
        return version;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Summing ignores part order, so 1.2 and 2.1 share a hash; this is allowed because only
        // equal versions must hash alike.
        int hash = 0;
        for (String part : parts) {
            // leading zeros are ignored so equal versions (e.g. 1.0 and 1, 01 and 1) hash alike
            hash += part.replaceFirst("^0+", "").hashCode();
        }
        return hash * 13;
    }
}
