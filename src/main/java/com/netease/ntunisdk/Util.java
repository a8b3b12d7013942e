/*
 * Turns a phase name into the Phase constant with that exact name, returning ReleasePhase for null
 * or unknown names.
 */
package com.netease.ntunisdk;

import com.linecorp.trident.android.binding.Phase;

class Util {

    static Phase convertToPhase(String phaseName) {
        final Phase[] phases = Phase.values();
        for (Phase phase : phases) {
            if (phase.name().equals(phaseName)) {
                return phase;
            }
        }
        return Phase.ReleasePhase;
    }
}
