/*
 * Shrinks an image file in place until its JPEG encoding fits a byte budget, then reports the
 * outcome to a Handler. handle checks the file and, on a new thread, encodes the full-size bitmap
 * at quality 50. If that fits, a binary search over qualities 60–100 looks for a larger output
 * still within budget; otherwise compressImage searches for a scale factor, first in tenths and
 * then in hundredths. The chosen bytes overwrite the source file and sendMessage posts the path or
 * a failure. start and compressCount are instance fields, so overlapping runs on one instance
 * would share them.
 */
package com.netease.ntunisdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressImage {

    private static final String TAG = "CatchScrS/CompressImage";
    /**
     * Byte budget, compared with ByteArrayOutputStream.size() of each encoding.
     */
    private final int limitSize;
    private final Handler mHandler;
    /**
     * Set when handle begins; sendMessage subtracts it to log the elapsed time.
     */
    private long start;
    /**
     * Encodings tried in the current search, logged on success; reset by compressOnlyBaseQuality
     * and compressImage.
     */
    public int compressCount;
    /**
     * Put in arg1 of success messages together with what = 2.
     */
    public static final int COMPRESSED_TEG = 101;

    public CompressImage(final int limitSize, final Handler handler) {
        this.limitSize = limitSize;
        mHandler = handler;
    }

    /**
     * A missing file sends the failure message at once on the caller's thread. If decodeFile
     * returns null, bitmap.compress throws inside compressImageImpl, which returns null, so
     * preCompress reports tag -1.
     */
    public void handle(final String path) {
        UniSdkUtils.d(TAG, "handle -> " + path);
        start = System.currentTimeMillis();
        File source = new File(path);
        if (!source.exists()) {
            sendMessage(null); // failure
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);

                    Object[] objects = preCompress(bitmap);
                    int tag = (int) objects[0];
                    switch (tag) {
                        case -1: // failure
                            sendMessage(null);
                            break;

                        case 0: // 50 quality is just equal to limitSize
                        case 1: // 50 quality is smaller than limitSize
                            ByteArrayOutputStream baos = (ByteArrayOutputStream) objects[1];
                            String savePath0 = saveCompressedImage(baos, path);
                            sendMessage(savePath0);
                            break;

                        case 2: // 50 quality is bigger than limitSize
                            // compressImage decodes the file again and sends its own message.
                            compressImage(path);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Success carries what 2, the saved path in obj and COMPRESSED_TEG in arg1; a null path is
     * sent as what -1 with an error string.
     */
    private void sendMessage(String savePath) {
        Message msg = Message.obtain();
        if (savePath != null) {
            msg.what = 2;
            msg.obj = savePath;
            msg.arg1 = COMPRESSED_TEG;

            long compressedImageSize = new File(savePath).length();
            long time = System.currentTimeMillis() - start;
            UniSdkUtils.d(TAG, "compressedImageSize -> " + compressedImageSize + " ; compressCount -> " + compressCount + " ; time cost -> " + time);
        } else {
            msg.what = -1;
            msg.obj = "failed to compress image";
        }
        mHandler.sendMessage(msg);
    }

    /**
     * Writes over the file at path, replacing the source image; returns path on success, null when
     * baos is null or writing throws.
     */
    private String saveCompressedImage(ByteArrayOutputStream baos, String path) {
        if (baos != null) {
            try {
                File imageFile = new File(path);
                FileOutputStream fos = new FileOutputStream(imageFile);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();

                return path;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    /**
     * Result tag:
     * -1: compression failed
     * 0: quality(50) == limitSize
     * 1: quality(50) < limitSize
     * 2: quality(50) > limitSize
     */
    private Object[] preCompress(Bitmap bitmap) throws IOException {
        UniSdkUtils.d(TAG, "preCompress -> ");
        // Scale 1 means no resizing, so this measures the full-size image at quality 50.
        ByteArrayOutputStream baos = compressImageImpl(bitmap, 1);

        if (baos == null) {
            return new Object[]{-1, null};
        }

        if (baos.size() == limitSize) {
            return new Object[]{0, baos};
        } else if (baos.size() < limitSize) {
            // The quality-50 output already fits, so try higher qualities and keep the best one
            // that still fits.
            baos = compressOnlyBaseQuality(bitmap, baos);
            return new Object[]{1, baos};
        } else {
            return new Object[]{2, null};
        }
    }

    /**
     * Searches quality steps 6..10, each times 10, keeping the highest encoding below limitSize.
     * Example: 80 fits, so min becomes 9; 90 is too large, so max becomes 8 and the loop ends with
     * the quality-80 bytes. If none fit, the quality-50 stream passed in is returned.
     */
    private ByteArrayOutputStream compressOnlyBaseQuality(Bitmap bitmap, ByteArrayOutputStream baos) throws IOException {
        UniSdkUtils.d(TAG, "compressOnlyBaseQuality -> ");
        compressCount = 0;
        int maxQuality = 10, minQuality = 6;
        while (minQuality <= maxQuality) {
            compressCount++;
            int avgQuality = (maxQuality + minQuality) / 2;
            ByteArrayOutputStream tempBaos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, (avgQuality * 10), tempBaos);

            if (tempBaos.size() < limitSize) {
                baos = tempBaos;
                minQuality = avgQuality + 1;
            } else if (tempBaos.size() == limitSize) {
                baos = tempBaos;
                break;
            } else {
                maxQuality = avgQuality - 1;
            }
        }

        return baos;
    }

    private void compressImage(String path) {
        UniSdkUtils.d(TAG, "compressImage -> " + path);
        String savePath = null;
        try {
            float baseV = 0, v = 1;
            ByteArrayOutputStream baos = null;
            compressCount = 0;

            Bitmap bitmap = BitmapFactory.decodeFile(path);

            // Round 1 searches scales in steps of 0.1 from zero; round 2 refines from the round-1
            // result in steps of 0.01. An exact size match stops after round 1.
            for (int i = 1; i <= 2; i++) {
                v *= 0.1f;
                Object[] objects = binarySearchBase(bitmap, v, baseV);
                baseV = (Float) objects[0];
                baos = (ByteArrayOutputStream) objects[1];
                if ((boolean) objects[2]) {
                    break;
                }
            }

            savePath = saveCompressedImage(baos, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendMessage(savePath);
    }


    /**
     * Searches i in 1..9 for the largest scale baseV + i*v whose encoding stays under limitSize.
     * Example with baseV 0 and v 0.1: 0.5 is too large, so right is 5 and i is 2; 0.2 fits, so
     * left and result are 2 and i is 3; 0.3 is too large, so right is 3 and the loop ends with
     * baseV 0.2.
     */
    private Object[] binarySearchBase(Bitmap bitmap, float v, float baseV) throws Exception {
        UniSdkUtils.d(TAG, "binarySearchBase -> ");
        int left = 0, right = 10;
        int i = 5;
        int result = 0;
        ByteArrayOutputStream baos = null;
        boolean equal = false;
        while (left + 1 < right) {
            float temp_result = baseV + i * v;
            ByteArrayOutputStream temp_baso = compressImageImpl(bitmap, temp_result);
            if (temp_baso == null) {
                throw new Exception("failed to compress image");
            }

            UniSdkUtils.d(TAG, "v: " + temp_result + " ; temp_size -> " + temp_baso.size());
            if (limitSize < temp_baso.size()) {
                right = i;
                i = (left + right) / 2;
            } else if (limitSize == temp_baso.size()) {
                equal = true;
                baos = temp_baso;
                break;
            } else {
                left = i;
                result = i;
                baos = temp_baso;
                i = (left + right) / 2;
            }
        }

        baseV = baseV + result * v;
        // When even the smallest scale tried in round 1 is too large, this gives the fallback
        // encoding and round 2 a positive scale, 0.01.
        if (baseV == 0) {
            baseV = 0.01f;
        }
        // No tried scale fit, so encode at the chosen base scale; this output can still exceed
        // limitSize.
        if (baos == null) {
            baos = compressImageImpl(bitmap, baseV);
        }

        return new Object[]{baseV, baos, equal};
    }

    private ByteArrayOutputStream compressImageImpl(Bitmap bitmap, float v) {
        UniSdkUtils.d(TAG, "compressImageImpl -> ");
        ByteArrayOutputStream baos;
        boolean result;
        try {
            compressCount++;
            baos = new ByteArrayOutputStream();
            // Scale 1 skips the matrix and encodes the source bitmap directly.
            if (v == 1) {
                result = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            } else {
                Matrix matrix = new Matrix();
                matrix.setScale(v, v);
                // Filtered scaled copy, recycled right after encoding; the source bitmap is kept
                // for later attempts.
                Bitmap temp_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                result = temp_bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                temp_bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // compress returning false is treated like an exception and yields null.
        if (result) {
            return baos;
        } else {
            return null;
        }
    }
}
