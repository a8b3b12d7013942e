/*
 * Describes where recording takes frames from, and exposes only getters. The source can be a
 * MediaProjection for screen capture, a GL texture with a shared EGLContext and rotation data, or
 * a Vulkan HardwareBuffer, CCVkImage or CCHBuffer. The nested Builder sets these fields through
 * methods that return the builder, and build copies them into a new RecordConfig that CCRecord
 * passes to RecordLib.StartCapture.
 */
package com.netease.cc;

import android.hardware.HardwareBuffer;
import android.media.projection.MediaProjection;
import android.opengl.EGLContext;

import com.netease.cc.ccvkimage.CCHBuffer;
import com.netease.cc.ccvkimage.CCVkImage;

import java.util.Arrays;

public class RecordConfig {
    private MediaProjection mediaProjection = null;

    // 外部传入的共享EGLContext
    private EGLContext sharedContext = null;
    /**
     * -1 means no game texture was supplied; the builder uses the same default.
     */
    private int gameTextureId = -1;

    // 记录视频的旋转角度信息
    private Object[] rotationInfo = null;

    /**
     * build never assigns this field, so it always stays LANDSCAPE; the builder's videoOrientation
     * is copied into screenOrientation instead.
     */
    private int videoOrientation = Constants.SCREEN_ORIENTATION_LANDSCAPE;
    // 是否根据主窗口的大小信息,调整视频的分辨率
    private boolean adaptiveWithScreenSize = true;
    /**
     * No getter exposes this field; only toString reads it.
     */
    private int screenOrientation;

    private HardwareBuffer vkHardwareBuffer = null;
    private CCVkImage ccVkImage = null;
    private CCHBuffer cchBuffer = null;

    public int getGameTextureId() {
        return gameTextureId;
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public Object[] getRotationInfo() {
        return rotationInfo;
    }

    public EGLContext getSharedContext() {
        return sharedContext;
    }

    public HardwareBuffer getVkHardwareBuffer() {
        return vkHardwareBuffer;
    }

    public CCVkImage getCcVkImage()
    {
        return ccVkImage;
    }

    public CCHBuffer getCchBuffer()
    {
        return cchBuffer;
    }

    @Override
    public String toString() {
        return "RecordConfig{" +
                ", videoOrientation=" + videoOrientation +
                ", adaptiveWithScreenSize=" + adaptiveWithScreenSize +
                ", screenOrientation=" + screenOrientation +
                ", mediaProjection=" + mediaProjection +
                ", gameTextureId=" + gameTextureId +
                ", vkHardwareBuffer=" + vkHardwareBuffer +
                ", ccVkImage=" + ccVkImage +
                ", cchBuffer=" + cchBuffer +
                ", sharedContext=" + sharedContext +
                ", rotationInfo=" + Arrays.toString(rotationInfo) +
                '}';
    }

    /**
     * Fields start with nothing selected. Setters may be chained in any order, and a repeated call
     * overwrites the earlier value.
     */
    public static final class Builder {

        private MediaProjection mediaProjection = null;
        private EGLContext sharedContext = null;
        private int gameTextureId = -1;
        private int videoOrientation = Constants.SCREEN_ORIENTATION_LANDSCAPE;
        private boolean adaptiveWithScreenSize = true;
        private Object[] rotationInfo = null;

        private HardwareBuffer vkHardwareBuffer = null;
        private CCVkImage ccVkImage = null;
        private CCHBuffer cchBuffer = null;


        public Builder() {
        }

        //构造录屏
        public Builder withScreenCapture(MediaProjection mediaProjection){
            this.mediaProjection = mediaProjection;
            return this;
        }

        /**
         * Texture id, context and rotation data are set together, so a later call replaces all
         * three.
         */
        public Builder withGameTexture(int textureId, EGLContext sharedContext, Object[] rotationInfo){
            this.gameTextureId = textureId;
            this.sharedContext = sharedContext;
            this.rotationInfo = rotationInfo;
            return this;
        }

        /**
         * The three withVulkanCapture overloads fill separate fields, so several Vulkan sources
         * and a projection can all be set at once; the builder does not choose between them.
         */
        public Builder withVulkanCapture(HardwareBuffer buffer) {
            this.vkHardwareBuffer = buffer;
            return this;
        }

        public Builder withVulkanCapture(CCVkImage image) {
            this.ccVkImage = image;
            return this;
        }
        public Builder withVulkanCapture(CCHBuffer hBuffer) {
            this.cchBuffer = hBuffer;
            return this;
        }

        /**
         * Each call makes a new config. Object references and the rotationInfo array are shared
         * with the builder, not copied.
         */
        public RecordConfig build() {
            RecordConfig config = new RecordConfig();

            config.mediaProjection = mediaProjection;
            config.gameTextureId = gameTextureId;
            config.sharedContext = sharedContext;
            config.rotationInfo = rotationInfo;


            config.adaptiveWithScreenSize = adaptiveWithScreenSize;
            config.screenOrientation = videoOrientation;

            config.vkHardwareBuffer = vkHardwareBuffer;
            config.ccVkImage = ccVkImage;
            config.cchBuffer = cchBuffer;

            return config;
        }

    }
}
