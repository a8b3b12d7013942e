/*
 * Holds one picture's edits so they can be kept and handed back to an editing view.
 */
package com.netease.ntunisdk.piclib.dataholder;

import androidx.collection.ArrayMap;

import com.netease.ntunisdk.piclib.unit.PaintPathUnit;
import com.netease.ntunisdk.piclib.unit.TextUnit;

import java.util.Stack;

/**
 * 一张图片的编辑记录：涂鸦、马赛克和文字
 */
public class EditedInfo {
    /**
     * Graffiti and mosaic strokes, with the newest stroke on top.
     */
    public Stack<PaintPathUnit> graffitiHistory;
    public Stack<PaintPathUnit> mosaicHistory;
    /**
     * Text units keyed by number.
     */
    public ArrayMap<Long, TextUnit> textUnitMap;
}
