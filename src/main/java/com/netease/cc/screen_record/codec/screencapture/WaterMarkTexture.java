/*
 * Keeps a watermark bitmap, uploads it as an OpenGL texture and works out where its quad sits in
 * the -1..1 clip space of the target video, along with vertically flipped texture coordinates.
 * setBitmap stores a private copy and the placement settings. init stores the target and render
 * sizes. Vertices are computed in updateVertexArr only once both the sizes and the bitmap size are
 * known, so either call may come first. initTexture, updateTexture and getTextureId do the GL
 * upload, and resetOpenGlData and release free GL and bitmap state.
 */
package com.netease.cc.screen_record.codec.screencapture;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.netease.cc.screen_record.codec.WaterMarkInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class WaterMarkTexture {
    /**
     * -1 means no texture has been uploaded yet; getTextureId and resetOpenGlData both test for
     * it.
     */
    private int mTextureId = -1;
    private FloatBuffer mWaterMarkVerticesCoord = null;
    private FloatBuffer mWaterMarkTextureCoord = null;
    /**
     * Pending copy of the bitmap, kept only until initTexture uploads it.
     */
    private Bitmap      mBitmap = null;
    private int         mInputWidth = 0;
    private int         mInputHeight = 0;

    private int                             mTargetVideoWidth = 0;
    private int                             mTargetVideoHeight = 0;
    private boolean                         mExternalWaterMark = false;
    /**
     * Desired watermark width in pixels; 0, or any value not smaller than the bitmap width, leaves
     * the size unscaled.
     */
    private int                             mWaterMarkWidth = 0;
    /**
     * -1 means no offset; offset placement is used only when both X and Y are zero or more.
     */
    private int                             mExternalWaterMarkOffsetLTX = -1;
    private int                             mExternalWaterMarkOffsetLTY = -1;
    private WaterMarkInfo.LOCATION_BASE     mExternalWaterMarkLB = WaterMarkInfo.LOCATION_BASE.RIGHT_BOTTOM;
    private int                             mRenderVideoWidth = 0;
    private int                             mRenderVideoHeight = 0;
    private boolean                         mWaterMarkInCenterRegion = true;

    public WaterMarkTexture()
    {

    }

    public void init(int TargetVideoWidth, int TargetVideoHeight,
                     int RenderVideoWidth, int RenderVideoHeight,
                     boolean WaterMarkInCenterRegion)
    {
        mTargetVideoWidth   = TargetVideoWidth;
        mTargetVideoHeight  = TargetVideoHeight;
        mRenderVideoWidth   = RenderVideoWidth;
        mRenderVideoHeight  = RenderVideoHeight;
        mWaterMarkInCenterRegion = WaterMarkInCenterRegion;
        // Both buffers are direct and in native order so GL can read them, and they are sized at 4
        // bytes per float of CUBE.
        if(mWaterMarkVerticesCoord == null) {
            mWaterMarkVerticesCoord = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        }
        // 顶点坐标&上下反向的纹理坐标转换为OpenGL格式
        if(mWaterMarkTextureCoord == null) {
            mWaterMarkTextureCoord = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            // The flipped texture coordinates are written once, when the buffer is created, and
            // never change afterwards.
            mWaterMarkTextureCoord.put(CCVProgram.CCVideo_VerticalFlip_TextureCords).position(0);
        }

        // If setBitmap ran before init, the vertices it skipped are built here.
        if(mInputWidth > 0 && mInputHeight > 0) {
            updateVertexArr(mInputWidth,  mInputHeight);
        }
    }

    private void updateVertexArr(int TextureWidth, int TextureHeight)
    {
        // Until init has supplied all four sizes, or while no bitmap size is known, the old vertex
        // buffer is left unchanged.
        boolean InitParams = (mRenderVideoHeight > 0 && mRenderVideoWidth > 0 && mTargetVideoHeight > 0 && mTargetVideoWidth > 0);
        if (!InitParams || TextureWidth <= 0 || TextureHeight <= 0) {
            return;
        }

        float WaterMarkScaleTimes = 1.0f;
        float TextureWidth_F = TextureWidth;
        float TextureHeight_F = TextureHeight;
        // Example: a 200 px wide bitmap with mWaterMarkWidth 100 gives a scale of 0.5. Only the
        // external placements below apply it.
        if (mWaterMarkWidth > 0 && mWaterMarkWidth < TextureWidth) {
            WaterMarkScaleTimes = mWaterMarkWidth / TextureWidth_F;
        }

        final float TexturePadding = 2.0f;
        final float PixelPadding = 50.0f;
        float NormalizationScaleX = 1.0f;
        float NormalizationScaleY = 1.0f;
        // Clip space spans 2 units, so both branches reach X = 2/width and Y = 2/height. For
        // 1280x720 that is about 0.00156 and 0.00278 per pixel.
        if (mTargetVideoWidth > mTargetVideoHeight) {
            NormalizationScaleY = TexturePadding / (float)mTargetVideoHeight;
            NormalizationScaleX = NormalizationScaleY * mTargetVideoHeight / mTargetVideoWidth;
        } else {
            NormalizationScaleX = TexturePadding / (float)mTargetVideoWidth;
            NormalizationScaleY = NormalizationScaleX * mTargetVideoWidth / mTargetVideoHeight;
        }

        if (mWaterMarkInCenterRegion) {
            // When the render area is smaller than the target, sizes shrink by the same ratio. For
            // a 1280x720 target and a 960x540 render this is 0.75.
            float NormalZoomRatio = (mTargetVideoWidth > mRenderVideoWidth)? (mRenderVideoWidth * 1.0f/ mTargetVideoWidth) : (mRenderVideoHeight * 1.0f/ mTargetVideoHeight);
            NormalizationScaleX *= NormalZoomRatio;
            NormalizationScaleY *= NormalZoomRatio;
        }

        float StartX = 1.0f;// 水印右下角X
        float StartY = 1.0f;// 水印右下角Y
        float PaddingNX = PixelPadding * NormalizationScaleX;
        float PaddingNY = PixelPadding * NormalizationScaleY;
        float WaterMarkNWidth = TextureWidth_F * NormalizationScaleX;
        float WaterMarkNHeight = TextureHeight_F * NormalizationScaleY;

        if (mExternalWaterMarkOffsetLTX >= 0 && mExternalWaterMarkOffsetLTY >= 0) {
            // With explicit offsets the size skips the zoom ratio and uses unscaled pixel-to-clip
            // factors.
            WaterMarkNWidth = TextureWidth_F * TexturePadding / mTargetVideoWidth;
            WaterMarkNHeight = TextureHeight_F * TexturePadding / mTargetVideoHeight;
        }

        if (mWaterMarkInCenterRegion) {
            // Height is checked first, so only one axis moves its edge inward. With a 720 target
            // and 540 render height, StartY becomes 0.75.
            if (mTargetVideoHeight > mRenderVideoHeight) {
                StartY = (float)mRenderVideoHeight/mTargetVideoHeight;
                StartX = 1.0f;
            } else if (mTargetVideoWidth > mRenderVideoWidth) {
                StartY = 1.0f;
                StartX = (float)mRenderVideoWidth/ mTargetVideoWidth;
            }
        }

        float RightX = 1.0f;
        float LeftX = 1.0f;
        float TopY = 1.0f;
        float BottomY = 1.0f;
        if (!mExternalWaterMark)
        {
            // Built-in watermark: the quad ends 50 scaled pixels short of StartX and StartY, at
            // full bitmap size.
            LeftX = StartX - PaddingNX - WaterMarkNWidth;
            BottomY = StartY - PaddingNY - WaterMarkNHeight;
        }
        else if (mExternalWaterMarkOffsetLTX >= 0 && mExternalWaterMarkOffsetLTY >= 0)
        {
            // Left-Top Y偏移
            TopY = StartY * 1.0f - mExternalWaterMarkOffsetLTY * TexturePadding/ mTargetVideoHeight;

            switch (mExternalWaterMarkLB) {
                case RIGHT_TOP:
                    LeftX = StartX * 1.0f - mExternalWaterMarkOffsetLTX * TexturePadding / mTargetVideoWidth - WaterMarkNWidth * WaterMarkScaleTimes;
                    BottomY = TopY - WaterMarkNHeight * WaterMarkScaleTimes;
                    break;
                case LEFT_BOTTOM:
                    // Left cases measure X from the left edge -StartX, and bottom cases measure Y
                    // from the bottom edge -StartY.
                    LeftX = StartX * -1.0f + mExternalWaterMarkOffsetLTX * TexturePadding / mTargetVideoWidth;
                    BottomY = StartY * -1.0f + mExternalWaterMarkOffsetLTY * TexturePadding/ mTargetVideoHeight;
                    break;
                case LEFT_TOP:
                    LeftX = StartX * -1.0f + mExternalWaterMarkOffsetLTX * TexturePadding / mTargetVideoWidth;
                    BottomY = TopY - WaterMarkNHeight * WaterMarkScaleTimes;
                    break;
                default:
                    // RIGHT_BOTTOM and any other base fall here: inset from the right edge, raised
                    // from the bottom edge.
                    LeftX = StartX * 1.0f - mExternalWaterMarkOffsetLTX * TexturePadding / mTargetVideoWidth - WaterMarkNWidth * WaterMarkScaleTimes;
                    BottomY = StartY * -1.0f + mExternalWaterMarkOffsetLTY * TexturePadding/ mTargetVideoHeight;
                    break;
            }
        } else {
            // 无偏移参数时默认放在右下角
            LeftX = StartX - WaterMarkNWidth * WaterMarkScaleTimes;
            // Flush with the right edge and 25 scaled pixels above the bottom edge.
            BottomY = StartY * -1.0f + NormalizationScaleY * 25.0f;
        }
        // Every branch fixes only the left and bottom edges; right and top follow from the scaled
        // size.
        RightX = LeftX + WaterMarkNWidth * WaterMarkScaleTimes;
        TopY = BottomY + WaterMarkNHeight * WaterMarkScaleTimes;
        // Corners run left-bottom, right-bottom, left-top, right-top, matching the index order of
        // the texture coordinates.
        final float[] VerticesCoord = {
                LeftX, BottomY,
                RightX, BottomY,
                LeftX, TopY,
                RightX, TopY,
        };

        // 顶点坐标&上下反向的纹理坐标转换为OpenGL格式
        if(mWaterMarkVerticesCoord == null) {
            mWaterMarkVerticesCoord = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        }
        if(mWaterMarkTextureCoord == null) {
            mWaterMarkTextureCoord = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            mWaterMarkTextureCoord.put(CCVProgram.CCVideo_VerticalFlip_TextureCords).position(0);
        }
        // Rewinding to 0 lets the reader start from the first vertex.
        mWaterMarkVerticesCoord.put(VerticesCoord).position(0);
    }

    /**
     * Passes the old id to GlUtil.loadTexture, then drops the pending copy so later calls don't
     * upload again; it belongs on the thread that owns the GL context.
     */
    public void initTexture()
    {
        if(mBitmap != null) {
            mTextureId = GlUtil.loadTexture(mBitmap, mTextureId, true);
            mBitmap = null;
        }
    }

    /**
     * Returns -1 if no bitmap was ever set.
     */
    public int updateTexture()
    {
        initTexture();
        updateVertexArr(mInputWidth, mInputHeight);
        return mTextureId;
    }

    public FloatBuffer getRBVertex(){
        return mWaterMarkVerticesCoord;
    }

    /**
     * The texture is uploaded on first use.
     */
    public int getTextureId(){
        if(mTextureId == -1)
            updateTexture();
        return mTextureId;
    }

    public FloatBuffer getFBTexture(){
        return mWaterMarkTextureCoord;
    }

    public void setExternalWaterMark(boolean isExternal) {
        mExternalWaterMark = isExternal;
    }

    /**
     * A null bitmap is ignored and every earlier setting stays. The copy is immutable and leaves
     * the caller free to recycle its own bitmap.
     */
    public void setBitmap(Bitmap bitmap, int waterMarkWidth, int externalWaterMarkOffsetLTX, int externalWaterMarkOffsetLTY,
                          WaterMarkInfo.LOCATION_BASE eExternalWaterMarkBaseLB) {
        if(bitmap != null) {
            mBitmap = bitmap.copy(bitmap.getConfig(), false);
            mInputWidth = mBitmap.getWidth();
            mInputHeight = mBitmap.getHeight();
            mWaterMarkWidth = waterMarkWidth;
            mExternalWaterMarkOffsetLTX = externalWaterMarkOffsetLTX;
            mExternalWaterMarkOffsetLTY = externalWaterMarkOffsetLTY;
            mExternalWaterMarkLB = eExternalWaterMarkBaseLB;
            updateVertexArr(mInputWidth,  mInputHeight);
        }
    }

    /**
     * glDeleteTextures needs the current GL context. The nulled buffers are recreated, with the
     * flipped coordinates refilled, by init or updateVertexArr.
     */
    public void resetOpenGlData() {
        if (mTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = -1;
        }

        mWaterMarkVerticesCoord = null;
        mWaterMarkTextureCoord = null;
    }

    public void release() {
        // Only a copy not yet uploaded is still held here, since initTexture drops its reference.
        if(mBitmap != null) {
            if(mBitmap.isRecycled() == false)
                mBitmap.recycle();
            mBitmap = null;
        }

        resetOpenGlData();
    }
}
