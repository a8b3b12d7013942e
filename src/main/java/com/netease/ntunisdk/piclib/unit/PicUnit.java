/*
 * Holds the editing state of one picture: scale, original size, image and crop matrices,
 * finish-corner points, save location, sampling, rotation, brush and mosaic strokes, and text
 * overlays. A static map keyed by a stamp string lets screens store and look up each picture's
 * state. snapshotHistory and revertHistory work as a pair: the snapshot copies the stroke and text
 * collections, and the revert throws away later edits and puts that copy back. reset recycles
 * every stored text bitmap and empties the map.
 */
package com.netease.ntunisdk.piclib.unit;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;

import androidx.collection.ArrayMap;

import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.Serializable;
import java.util.Stack;

public class PicUnit implements Serializable {

    /**
     * Shared by all instances and created lazily by whichever static method runs first. A later
     * put with the same stamp replaces the earlier unit.
     */
    private static ArrayMap<String, PicUnit> sUnitRecordMap;

    public static void appendRecord(String stamp, PicUnit unit) {
        if (sUnitRecordMap == null)
            sUnitRecordMap = new ArrayMap<>();
        sUnitRecordMap.put(stamp, unit);
    }

    /**
     * Returns null when no unit was stored under the stamp.
     */
    public static PicUnit getRecord(String stamp) {
        if (sUnitRecordMap == null)
            sUnitRecordMap = new ArrayMap<>();
        return sUnitRecordMap.get(stamp);
    }

    /**
     * Text bitmaps are recycled before the map is cleared; otherwise they would stay allocated
     * after the last reference to their units is dropped.
     */
    public static void reset() {
        if (sUnitRecordMap == null)
            sUnitRecordMap = new ArrayMap<>();
        for (PicUnit unit : sUnitRecordMap.values()) {
            // A unit may have no text map yet, so it is skipped.
            if (unit.getTextEditMap() != null) {
                for (TextUnit textUnit : unit.getTextEditMap().values()) {
                    if (textUnit != null) {
                        textUnit.recycle();
                    }
                }
            }
        }
        sUnitRecordMap.clear();
    }

    /**
     * Marks whether this picture is currently selected.
     */
    private boolean isChooseed;
    /**
     * Glide cache signature for this picture, so a changed image can be given a new key.
     */
    private ObjectKey timeStamp;
    private float picScale;
    private float mOriImageWidth;
    private float mOriImageHeight;
    private Matrix mImageMatrix;
    private Matrix mCropMatrix;
    private Matrix mCropResetMatrix;
    private PointF leftTopForFinish;
    private PointF rightTopForFinish;
    private PointF leftBottomForFinish;
    private PointF rightBottomForFinish;
    private File saveImagePath;
    private Uri saveImageUri;
    /**
     * The live stroke and text collections edited by the user; the three pre fields below hold the
     * copies taken by snapshotHistory.
     */
    private Stack<PaintPathUnit> drawHistory;
    private Stack<PaintPathUnit> mosaicHistory;
    private ArrayMap<Long, TextUnit> textEditMap;
    private Stack<PaintPathUnit> preDrawHistory;
    private Stack<PaintPathUnit> preMosaicHistory;
    private ArrayMap<Long, TextUnit> preTextEditMap;
    /**
     * Rotation angle of the picture.
     */
    private int picAngle;
    private int sampleSize = 1; //采样率
    private Uri sampleUri;//采样的图片
    private Uri mosaicUri;

    public boolean isChooseed() {
        return isChooseed;
    }

    public void setChooseed(boolean chooseed) {
        isChooseed = chooseed;
    }

    public ObjectKey getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(ObjectKey timeStamp) {
        this.timeStamp = timeStamp;
    }

    public float getPicScale() {
        return picScale;
    }

    public void setPicScale(float picScale) {
        this.picScale = picScale;
    }

    public Matrix getmCropResetMatrix() {
        return mCropResetMatrix;
    }

    public void setmCropResetMatrix(Matrix mCropResetMatrix) {
        this.mCropResetMatrix = mCropResetMatrix;
    }

    public File getSaveImagePath() {
        return saveImagePath;
    }

    public void setSaveImagePath(File saveImagePath) {
        this.saveImagePath = saveImagePath;
    }

    public Uri getSaveImageUri() {
        return saveImageUri;
    }

    public void setSaveImageUri(Uri saveImageUri) {
        this.saveImageUri = saveImageUri;
    }

    public float getOriImageWidth() {
        return mOriImageWidth;
    }

    public void setOriImageWidth(float oriImageWidth) {
        this.mOriImageWidth = oriImageWidth;
    }

    public float getOriImageHeight() {
        return mOriImageHeight;
    }

    public void setOriImageHeight(float oriImageHeight) {
        this.mOriImageHeight = oriImageHeight;
    }

    public PointF getLeftTopForFinish() {
        return leftTopForFinish;
    }

    public void setLeftTopForFinish(PointF leftTopForFinish) {
        this.leftTopForFinish = leftTopForFinish;
    }

    public PointF getRightTopForFinish() {
        return rightTopForFinish;
    }

    public void setRightTopForFinish(PointF rightTopForFinish) {
        this.rightTopForFinish = rightTopForFinish;
    }

    public PointF getLeftBottomForFinish() {
        return leftBottomForFinish;
    }

    public void setLeftBottomForFinish(PointF leftBottomForFinish) {
        this.leftBottomForFinish = leftBottomForFinish;
    }

    public PointF getRightBottomForFinish() {
        return rightBottomForFinish;
    }

    public void setRightBottomForFinish(PointF rightBottomForFinish) {
        this.rightBottomForFinish = rightBottomForFinish;
    }

    public Matrix getmImageMatrix() {
        return mImageMatrix;
    }

    public void setmImageMatrix(Matrix mImageMatrix) {
        this.mImageMatrix = mImageMatrix;
    }

    public Matrix getmCropMatrix() {
        return mCropMatrix;
    }

    public void setmCropMatrix(Matrix mCropMatrix) {
        this.mCropMatrix = mCropMatrix;
    }

    public Stack<PaintPathUnit> getDrawHistory() {
        return drawHistory;
    }

    public void setDrawHistory(Stack<PaintPathUnit> drawHistory) {
        this.drawHistory = drawHistory;
    }

    public Stack<PaintPathUnit> getMosaicHistory() {
        return mosaicHistory;
    }

    public void setMosaicHistory(Stack<PaintPathUnit> mosaicHistory) {
        this.mosaicHistory = mosaicHistory;
    }

    public ArrayMap<Long, TextUnit> getTextEditMap() {
        return textEditMap;
    }

    public void setTextEditMap(ArrayMap<Long, TextUnit> textEditMap) {
        this.textEditMap = textEditMap;
    }

    public int getPicAngle() {
        return picAngle;
    }

    public void setPicAngle(int picAngle) {
        this.picAngle = picAngle;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    public Uri getSampleUri() {
        return sampleUri;
    }

    public void setSampleUri(Uri sampleUri) {
        this.sampleUri = sampleUri;
    }

    public Uri getMosaicUri() {
        return mosaicUri;
    }

    public void setMosaicUri(Uri mosaicUri) {
        this.mosaicUri = mosaicUri;
    }

    /**
     * Stack.clone copies only the stack and ArrayMap's copy constructor copies only the entries,
     * so the snapshots share the same PaintPathUnit and TextUnit objects as the live collections.
     * A null live collection gives a null snapshot.
     */
    public void snapshotHistory() {
        if (drawHistory != null) {
            preDrawHistory = (Stack<PaintPathUnit>) drawHistory.clone();
        } else {
            preDrawHistory = null;
        }
        if (mosaicHistory != null) {
            preMosaicHistory = (Stack<PaintPathUnit>) mosaicHistory.clone();
        } else {
            preMosaicHistory = null;
        }
        if (textEditMap != null) {
            preTextEditMap = new ArrayMap<>(textEditMap);
        } else {
            preTextEditMap = null;
        }
    }

    /**
     * If snapshotHistory was never called, each pre field is null, so all three histories become
     * null. The live collections are cleared before being replaced, so any caller still holding
     * one through a getter sees it emptied rather than left with the later edits.
     */
    public void revertHistory() {
        if (drawHistory != null) {
            drawHistory.clear();
        }
        drawHistory = preDrawHistory;
        if (mosaicHistory != null) {
            mosaicHistory.clear();
        }
        mosaicHistory = preMosaicHistory;
        if (textEditMap != null) {
            textEditMap.clear();
        }
        textEditMap = preTextEditMap;
    }

}
