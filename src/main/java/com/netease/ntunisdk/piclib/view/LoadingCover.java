/*
 * Shows and hides a full-size cover over a given parent. The cover is inflated on the first show
 * and reused afterwards. An isShowing flag keeps it from being added twice or removed when it is
 * absent.
 */
package com.netease.ntunisdk.piclib.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.ntunisdk.piclib.utils.ResUtil;

public class LoadingCover {

    private final Context mContext;
    private final ViewGroup mParent;
    private View coverView;
    private boolean isShowing;

    public LoadingCover(Context context, ViewGroup parent) {
        mContext = context;
        mParent = parent;
    }

    private View getCoverView() {
        if (coverView == null) {
            int layoutId = ResUtil.getLayoutId(mContext, "view_activity_cover");
            // Inflated against mParent without attaching, then given MATCH_PARENT params so that
            // it fills the parent once added.
            coverView = LayoutInflater.from(mContext).inflate(layoutId, mParent, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            coverView.setLayoutParams(params);
        }
        return coverView;
    }

    public void show() {
        if (isShowing) {
            return;
        }
        View view = getCoverView();
        mParent.addView(view);
        isShowing = true;
    }

    public void dismiss() {
        if (isShowing) {
            // coverView is non-null here, because isShowing becomes true only after getCoverView
            // has created it.
            mParent.removeView(coverView);
            isShowing = false;
        }
    }
}
