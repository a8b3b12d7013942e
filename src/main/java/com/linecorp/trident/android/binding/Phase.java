/*
 * Three phases, each carrying an int equal to its declaration order, so TridentSDK.getPhase can
 * map a native int back to a constant by indexing values().
 */
package com.linecorp.trident.android.binding;

public enum Phase {
    SandboxPhase(0),
    StagingPhase(1),
    ReleasePhase(2),
    ;

    @Override
    public String toString() {
        // Switches on the int because case labels need the compile-time constants declared below;
        // each branch returns the constant's own name.
        switch (this.value) {
            case SandboxPhaseValue:
                return "SandboxPhase";
            case StagingPhaseValue:
                return "StagingPhase";
            case ReleasePhaseValue:
                return "ReleasePhase";
            default:
                return "ReleasePhase";
        }
    }

    private final int value;

    Phase(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private static final int SandboxPhaseValue = 0;
    private static final int StagingPhaseValue = 1;
    private static final int ReleasePhaseValue = 2;
}
