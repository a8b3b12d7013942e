package com.netease.neox.media;

import android.app.Activity;

/**
 * Base of the engine's video players: the activity, the native handle the events go to (0 means
 * nobody listens), the rotation in quarter turns and the control calls every player offers.
 */
public abstract class VideoPlayerBase {

	protected Activity m_context = null;

	/**
	 * Read and written under the monitor of this, so an event that has checked m_handle != 0
	 * cannot race with destroy.
	 */
	protected long m_handle = 0;

	/**
	 * Not brought into 0 to 3 here; nativeRotate takes any integer.
	 */
	private int m_rotation = 0;

	public VideoPlayerBase(Activity context) {
		m_context = context;
	}

	public void setHandle(long handle) {
		synchronized (this) {
			m_handle = handle;
		}
	}

	public int getRotation() {
		return m_rotation;
	}

	/**
	 * Quarter turns, 0 to 3.
	 */
	public void setRotation(int rotation) {
		m_rotation = rotation;
	}

	/**
	 * Clears the handle, so no later event reaches native code.
	 */
	public void destroy() {
		setHandle(0);
	}

	public abstract boolean open(String path);

	public abstract int getCurrentPosition();

	public abstract int getDuration();

	public abstract int getVideoWidth();

	public abstract int getVideoHeight();

	public abstract boolean isLooping();

	public abstract void setLooping(boolean isLooping);

	public abstract boolean isPlaying();

	public abstract boolean isSeeking();

	public abstract void pause();

	public abstract void prepare();

	public abstract void reset();

	public abstract void seekTo(int msec);

	public abstract void start();

	public abstract void stop();

	public abstract void prepareAndStart();

	public abstract void setVolume(float volume);

	public abstract void setRate(float rate);

	/**
	 * Turns a column-major 4x4 texture matrix by the given quarter turns about the texture
	 * centre: m = m * T(0.5, 0.5) * R * T(-0.5, -0.5), R turning counterclockwise.
	 */
	static void nativeRotate(float[] m, int quarterTurns) {
		// Maps any integer to 0..3, e.g. -1 to 3 and 5 to 1.
		int q = ((quarterTurns % 4) + 4) % 4;
		if (q == 0) {
			return;
		}
		// Cosine and sine of q quarter turns.
		float c = (q == 2) ? -1f : 0f;
		float s = (q == 1) ? 1f : ((q == 3) ? -1f : 0f);
		float[] r = new float[16];
		r[0] = c;
		r[1] = s;
		r[4] = -s;
		r[5] = c;
		r[10] = 1f;
		// Translation of T(0.5, 0.5) * R * T(-0.5, -0.5); for q = 1 it is (1, 0), so corner (0, 0)
		// goes to (1, 0).
		r[12] = 0.5f - 0.5f * c + 0.5f * s;
		r[13] = 0.5f - 0.5f * s - 0.5f * c;
		r[15] = 1f;
		float[] res = new float[16];
		for (int col = 0; col < 4; ++col) {
			for (int row = 0; row < 4; ++row) {
				float sum = 0f;
				for (int k = 0; k < 4; ++k) {
					// Column-major: element (row, col) sits at col * 4 + row.
					sum += m[k * 4 + row] * r[col * 4 + k];
				}
				res[col * 4 + row] = sum;
			}
		}
		System.arraycopy(res, 0, m, 0, 16);
	}

	/**
	 * Static, so each event names its player only by the handle.
	 */
	public static native void nativeOnPrepared(long handle);

	public static native void nativeOnCompletion(long handle);

	public static native void nativeOnSeekComplete(long handle);

	public static native void nativeOnVideoSizeChanged(long handle, int width, int height);

	public static native void nativeOnError(long handle, int what, int extra);
}
