package com.mediatek.magt;

/**
 * The vsync timing the game paces its frames on (see MAGTService.getTimeToNextVSync2). Times are
 * System.nanoTime() values.
 */
final class VsyncFrameState {
    /** The frame time must be worked out again. */
    boolean dirty = true;
    /** The target fps or vsync support changed and is not yet sent to the service. */
    boolean optionChanged;
    /** Vsync pacing is on: the service gave a max support fps. */
    boolean offsetEnabled;
    /**
     * A change here sets dirty, so that frameTime is worked out again.
     */
    int targetFps;
    long offset;
    long startTime;
    /** Time between the frames of the target fps, a whole number of vsync periods. */
    long frameTime;
    /** The last vsync seen and the next three frame times after it. */
    long vsync0;
    long vsync1;
    long vsync2;
    long vsync3;
}
