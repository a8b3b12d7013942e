/*
 * Expands a state node into a caller-supplied root RemoteViews. It reads the name of the selected
 * child list, parses each listed child with the parser for its "type", and adds the child's remote
 * view under viewId. A nested state node is not turned into a view of its own; it recurses into
 * the same root and viewId.
 */
package org.belnofen.widget.parse.provider.parser;

import android.content.Context;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.provider.parser.base.BaseParser;
import org.belnofen.widget.parse.provider.parser.util.DataMerge;
import org.belnofen.widget.parse.provider.view.MyView;

public class StateParser extends BaseParser{
    public StateParser(Context context, float scale, UXProvider uxProvider) {
        super(context,scale, uxProvider);
    }

    public void initState(Context context, DataMerge dataMerge, RemoteViews rootLayout, int viewId) {
        // The string found here is the key of the array that holds the children to render.
        String selectedState = dataMerge.getStringFrom2Key("selectedState", "selected");
        JSONArray uiArr = dataMerge.getJSONArray(selectedState);
        for(int i = 0; i < uiArr.size(); i++) {
            JSONObject uiObj = uiArr.getJSONObject(i);
            String type = uiObj.getString("type");
            BaseParser parser = getParser(context, type, scale, uxProvider);
            // Unknown types are skipped. Each child receives a DataMerge that carries the parent's
            // language config and original http data.
            if(parser != null) {
                DataMerge childDataMerge = new DataMerge(uiObj, dataMerge.langConfig, dataMerge.originHttpData);
                if(parser instanceof StateParser) {
                    // 嵌套的状态直接添加到同一个根布局
                    ((StateParser)parser).initState(context, childDataMerge, rootLayout, viewId);
                }else {
                    MyView myView = parser.parse(context, childDataMerge);
                    rootLayout.addView(viewId, myView.remoteView());
                }
            }
        }
    }
}
