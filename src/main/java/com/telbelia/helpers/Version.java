package com.telbelia.helpers;

/**
 * A "major.minor.patch" version. A provider is compatible with a consumer when both have the same
 * major version and the provider's minor version is at least the consumer's.
 */
public class Version implements Comparable<Version> {

    private final int major;
    private final int minor;
    private final int patch;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * Parses "major[.minor[.patch]]"; anything after a non-digit in a part (such as "-beta") is ignored.
     *
     * @throws IllegalArgumentException when the text holds no version
     */
    public static Version parse(String version) {
        if (version == null) {
            throw new IllegalArgumentException("version must not be null");
        }
        String[] parts = version.trim().split("\\.");
        int[] numbers = new int[3];
        for (int i = 0; i < parts.length && i < 3; i++) {
            String part = parts[i];
            int end = 0;
            while (end < part.length() && Character.isDigit(part.charAt(end))) {
                end++;
            }
            if (end == 0) {
                if (i == 0) {
                    throw new IllegalArgumentException("Not a version: " + version);
                }
                break;
            }
            numbers[i] = Integer.parseInt(part.substring(0, end));
        }
        return new Version(numbers[0], numbers[1], numbers[2]);
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getPatch() {
        return patch;
    }

    /**
     * @param consumer the version the caller was built against
     * @return true when this (provider) version serves the consumer version
     */
    public boolean isCompatible(Version consumer) {
        return consumer != null && major == consumer.major && minor >= consumer.minor;
    }

    @Override
    public int compareTo(Version other) {
        if (major != other.major) {
            return Integer.compare(major, other.major);
        }
        if (minor != other.minor) {
            return Integer.compare(minor, other.minor);
        }
        return Integer.compare(patch, other.patch);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Version)) return false;
        Version version = (Version) o;
        return major == version.major && minor == version.minor && patch == version.patch;
    }

    @Override
    public int hashCode() {
        return (major * 31 + minor) * 31 + patch;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
