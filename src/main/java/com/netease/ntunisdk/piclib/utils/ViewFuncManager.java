/*
 * Shows at most one registered view at a time inside the given container, switching by tag.
 * addView only records a view, while show calls dismiss first and then attaches the view for the
 * tag.
 */
package com.netease.ntunisdk.piclib.utils;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class ViewFuncManager {
    private final HashMap<String, View> viewMap = new HashMap<>();
    private final ViewGroup container;
    private View showingView;
    private String currentTag = "";

    public ViewFuncManager(ViewGroup container) {
        this.container = container;
    }

    /**
     * 注册View
     *
     * @param tag tag
     * @param view view
     */
    public void addView(String tag, View view) {
        // Registering a tag again replaces the stored view but does not touch one already shown.
        viewMap.put(tag, view);
    }


    /**
     * 显示指定view
     *
     * @param tag tag
     */
    public void show(String tag) {
        // Because dismiss runs first, an unknown tag leaves nothing shown and currentTag empty.
        dismiss();
        View view = viewMap.get(tag);
        if (view != null) {
            this.currentTag = tag;
            this.showingView = view;
            container.addView(view);
        }
    }

    /**
     * 关闭view
     */
    public void dismiss() {
        if (showingView != null) {
            container.removeView(showingView);
            showingView = null;
        }
        currentTag = "";
    }

    public boolean isShowing() {
        return showingView != null;
    }

    public String getCurrentTag() {
        return currentTag;
    }

}
