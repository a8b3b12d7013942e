/*
 * Defines the camera operations the media code uses, whichever Android camera API backs them, plus
 * the shared facing values.
 */
package com.netease.neox.media.camera;

public interface IHWCamera {

    boolean bindTexture(int textureId);
    void updateTexture();
    void close();

    boolean startPreview();
    void stopPreview();

    int[] getSupportedPreviewSizes();
    boolean setPreviewSize(int width, int height);
    int[] getPreviewSize();

    void onStop();
    void onResume();

    boolean isPreviewReady();
    int getRotation();
    int getFacing();
    int getIndex();

    byte[] lockBuffer();
    void unlockBuffer();

    /**
     * Values returned by getFacing and by the static getCameraFacing helpers.
     */
    int FACING_BACK = 0;
    int FACING_FRONT = 1;
    int FACING_EXTERNAL = 2;
}
