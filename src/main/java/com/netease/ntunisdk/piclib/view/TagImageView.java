/*
 * An ImageView that carries a string mark for the image request it shows or is loading.
 * setCustomTag overwrites the mark, and resetCustomTag clears it only while it still equals the
 * given tag, so a request that finishes late cannot wipe a newer request's mark.
 */
package com.netease.ntunisdk.piclib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView 带一个加载标记，记录当前显示（或正在加载）的是哪个请求
 */
public class TagImageView extends ImageView {

    /**
     * Null until setCustomTag is called, and null again after a matching resetCustomTag.
     */
    private String customTag;

    public TagImageView(Context context) {
        super(context);
    }

    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TagImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public String getCustomTag() {
        return customTag;
    }

    public void setCustomTag(String customTag) {
        this.customTag = customTag;
    }

    /**
     * 仅当标记仍是 tag 时清除，较新的请求不受影响
     */
    public void resetCustomTag(String tag) {
        // A null tag never clears anything; because equals is called on tag, a null customTag
        // simply fails the match.
        if (tag != null && tag.equals(customTag)) {
            customTag = null;
        }
    }
}
