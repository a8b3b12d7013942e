/*
 * Builds a rich-text block as one relative layout. Each entry of the node's "children" array is
 * parsed with the parser matching its "type", and the resulting remote view is added into that
 * layout.
 */
package org.belnofen.widget.parse.provider.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.provider.parser.base.BaseParser;
import org.belnofen.widget.parse.provider.parser.util.DataMerge;
import org.belnofen.widget.parse.provider.view.MyRelative;
import org.belnofen.widget.parse.provider.view.MyView;

public class RichTextParser extends BaseParser {

    public RichTextParser(Context context, float scale, UXProvider uxProvider) {
        super(context, scale, uxProvider);
    }

    @Override
    public MyView parse(Context context, DataMerge dataMerge) {
        JSONArray uiArr = dataMerge.getJSONArray("children");
        // 将各个子元素放入同一个相对布局
        MyRelative myRelative = new MyRelative(context,uxProvider);
        // Children are added in array order, so a later child is appended after an earlier one.
        for(int i = 0; i < uiArr.size(); i++) {
            JSONObject uiObj = uiArr.getJSONObject(i);
            String type = uiObj.getString("type");
            BaseParser parser = BaseParser.getParser(context, type, scale, uxProvider);
            // A type with no parser is skipped silently. Each child gets a fresh DataMerge built
            // from its own UI object plus the parent's language config and original http data, so
            // translation and http lookups carry down to it.
            if(parser != null) {
                DataMerge childDataMerge = new DataMerge(uiObj, dataMerge.langConfig, dataMerge.originHttpData);
                MyView myView = parser.parse(context, childDataMerge);
                myRelative.remoteView().addView(myRelative.getId(), myView.remoteView());
            }
        }
        return myRelative;
    }
}
