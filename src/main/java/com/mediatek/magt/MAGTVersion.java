package com.mediatek.magt;

/**
 * A version as major.minor.patch; its code is major << 16 | minor << 8 | patch.
 */
public final class MAGTVersion {
    public static final MAGTVersion SDKVersion = new MAGTVersion(1, 0, 0);

    public final int major;
    public final int minor;
    public final int patch;

    public MAGTVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /** An error code (below zero) gives a negative major. */
    public static MAGTVersion FromCode(int code) {
        // For example, 0x010203 gives 1.2.3. Minor and patch keep eight bits each.
        return new MAGTVersion(code >> 16, (code >> 8) & 0xff, code & 0xff);
    }

    public int ToCode() {
        // A minor or patch above 255 spills into the field above it.
        return major << 16 | minor << 8 | patch;
    }

    public String ToString() {
        return major + "." + minor + "." + patch;
    }
}
