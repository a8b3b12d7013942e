/*
 * Loads JSON from the app's assets. getLayoutJSON reads a named file line by line and parses it
 * with fastjson, and getConfigJSON does the same for the file name that WidgetUtil keeps.
 */
package org.belnofen.widget.parse.util;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.belnofen.widget.parse.handler.WidgetUtil;

public class AssetHolder {

    /**
     * Returns null when the file cannot be opened, read or parsed; the stack trace is printed, and
     * callers must handle the null.
     */
    public static JSONObject getLayoutJSON(Context context, String fileName) {
        StringBuilder buf = new StringBuilder();
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            // Uses the platform default charset, which is UTF-8 on Android.
            BufferedReader json = new BufferedReader(new InputStreamReader(inputStream));
            String str;
            while ((str = json.readLine()) != null) {
                // readLine strips line ends, so a newline is added back to keep line breaks inside
                // the text.
                buf.append(str).append("\n");
            }
            inputStream.close();
            return JSONObject.parseObject(buf.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The language and image tables, from the assets file set by setTranslationReferenceAssetsFile.
     */
    public static JSONObject getConfigJSON(Context context) {
        return getLayoutJSON(context, WidgetUtil.getTranslationReferenceAssetsFile(context));
    }
}
