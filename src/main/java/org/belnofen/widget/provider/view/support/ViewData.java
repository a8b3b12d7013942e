/*
 * Pairs one view JSON with the ImgManage that scanned it, so renderers can reach both the element
 * data and its cached images.
 */
package org.belnofen.widget.provider.view.support;

import com.alibaba.fastjson.JSONObject;

public class ViewData {
    private JSONObject view;
    private ImgManage imgManage;

    public ViewData(JSONObject view, ImgManage imgManage) {
        this.view = view;
        this.imgManage = imgManage;
    }

    public JSONObject getView() {
        return view;
    }

    public void setView(JSONObject view) {
        this.view = view;
    }

    public ImgManage getImgManage() {
        return imgManage;
    }

    public void setImgManage(ImgManage imgManage) {
        this.imgManage = imgManage;
    }

    /**
     * Throws NullPointerException when the view has no elements object, and returns null for an
     * unknown id.
     */
    public JSONObject getElement(String eId) {
        JSONObject element = this.view.getJSONObject("elements").getJSONObject(eId);
        return element;
    }
}
