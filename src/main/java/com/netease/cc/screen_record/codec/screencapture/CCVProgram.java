/*
 * Compiles one GL ES 2.0 program per instance, choosing the fragment shader by two flags: external
 * OES or 2D sampling, and with or without the lookup table. draw binds the source on texture unit
 * 0 and the table on unit 1, feeds the quad's positions and texture coordinates as two floats per
 * vertex, draws a four-vertex triangle strip and unbinds everything again. A GL context must be
 * current for construction, draw and release.
 */
package com.netease.cc.screen_record.codec.screencapture;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.netease.cc.screen_record.codec.log.CCLog;

import java.nio.FloatBuffer;

/**
 * GL program that draws a texture (2D, or external OES as from a SurfaceTexture) on a quad. With
 * a lookup table it also maps the colours through a 512x512 LUT of 8x8 tiles of 64x64, mixed with
 * the source by the intensity.
 */
public class CCVProgram {
    private static final String TAG = "CCVProgram";

    // texture coordinates of CUBE for a picture whose first row is at t = 0
    public static final float[] CCVideo_TextureCords = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    // the same, upside down: for bitmaps uploaded with the first row on top
    public static final float[] CCVideo_VerticalFlip_TextureCords = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    /**
     * Positions pass straight through; texture coordinates are transformed by uTexMatrix, which is
     * the identity when draw gets no matrix.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * Example for blue 0.5: blue becomes 31.5, so tile 31 sits at column 7, row 3 and tile 32 at
     * column 0, row 4, each tile being 0.125 of the table. rg shifts by half a texel and scales by
     * one texel less than a tile, so samples stay inside the tile's texel centres. The two samples
     * are mixed half and half, then mixed with the source by uIntensity, keeping the source alpha.
     */
    private static final String LUT_FUNCTION =
            "uniform sampler2D sLut;\n" +
            "uniform float uIntensity;\n" +
            "vec4 lut(vec4 color) {\n" +
            "    float blue = color.b * 63.0;\n" +
            "    vec2 q1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));\n" +
            "    vec2 q2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));\n" +
            "    vec2 rg = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n" +
            "    vec4 c1 = texture2D(sLut, q1 * 0.125 + rg);\n" +
            "    vec4 c2 = texture2D(sLut, q2 * 0.125 + rg);\n" +
            "    vec4 mapped = mix(c1, c2, fract(blue));\n" +
            "    return mix(color, vec4(mapped.rgb, color.a), uIntensity);\n" +
            "}\n";

    private final boolean mOes;
    private final boolean mLut;
    private int mProgram;
    private final int mPositionLoc;
    private final int mTexCoordLoc;
    private final int mTexMatrixLoc;
    private final int mLutLoc;
    private final int mIntensityLoc;
    private final float[] mIdentity = new float[16];

    public CCVProgram(boolean oes) {
        this(oes, false);
    }

    public CCVProgram(boolean oes, boolean lut) {
        mOes = oes;
        mLut = lut;
        Matrix.setIdentityM(mIdentity, 0);
        // sTexture is never set through glUniform, so it keeps the default unit 0, where draw
        // binds the source. OES sources need the extension line and samplerExternalOES.
        String fragment = (oes ? "#extension GL_OES_EGL_image_external : require\n" : "") +
                "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                (oes ? "uniform samplerExternalOES sTexture;\n" : "uniform sampler2D sTexture;\n") +
                (lut ? LUT_FUNCTION : "") +
                "void main() {\n" +
                (lut ? "    gl_FragColor = lut(texture2D(sTexture, vTextureCoord));\n"
                        : "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n") +
                "}\n";
        mProgram = createProgram(VERTEX_SHADER, fragment);
        mPositionLoc = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mTexCoordLoc = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        mTexMatrixLoc = GLES20.glGetUniformLocation(mProgram, "uTexMatrix");
        // These locations are -1 for a program without a table; draw uses them only when mLut is
        // set.
        mLutLoc = lut ? GLES20.glGetUniformLocation(mProgram, "sLut") : -1;
        mIntensityLoc = lut ? GLES20.glGetUniformLocation(mProgram, "uIntensity") : -1;
    }

    public void draw(int textureId, float[] texMatrix, FloatBuffer vertices, FloatBuffer texCoords) {
        draw(textureId, texMatrix, vertices, texCoords, -1, 0f);
    }

    /**
     * @param lutTextureId the lookup table texture, for a program made with a LUT
     * @param intensity    0 keeps the source colours, 1 takes the table's
     */
    public void draw(int textureId, float[] texMatrix, FloatBuffer vertices, FloatBuffer texCoords,
                     int lutTextureId, float intensity) {
        int target = mOes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        if (mLut) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTextureId);
            GLES20.glUniform1i(mLutLoc, 1);
            GLES20.glUniform1f(mIntensityLoc, intensity);
        }
        GLES20.glUniformMatrix4fv(mTexMatrixLoc, 1, false, texMatrix != null ? texMatrix : mIdentity, 0);
        // The positions are reset because glVertexAttribPointer reads from the buffer's current
        // position. A stride of 8 is two floats of four bytes.
        vertices.position(0);
        GLES20.glEnableVertexAttribArray(mPositionLoc);
        GLES20.glVertexAttribPointer(mPositionLoc, 2, GLES20.GL_FLOAT, false, 8, vertices);
        texCoords.position(0);
        GLES20.glEnableVertexAttribArray(mTexCoordLoc);
        GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        // Four vertices drawn as a triangle strip make a quad of two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mPositionLoc);
        GLES20.glDisableVertexAttribArray(mTexCoordLoc);
        // Unbinds the table on unit 1 and switches back to unit 0, so the unbind that follows
        // clears the source texture rather than unit 1.
        if (mLut) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
        GLES20.glBindTexture(target, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        // Zeroed after deletion, so a second release does nothing.
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        // Failures throw RuntimeException, which callers such as VideoEncoder.startEncode catch as
        // a failed start.
        if (program == 0) {
            throw new RuntimeException("glCreateProgram failed");
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("link program: " + log);
        }
        // Shaders can be flagged for deletion once linked; GL frees them together with the
        // program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A failed compile is logged with the shader type and the driver's log, the shader is
        // deleted, and the error is thrown.
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            CCLog.e(TAG, "compile shader " + type + ": " + log);
            throw new RuntimeException("compile shader: " + log);
        }
        return shader;
    }
}
