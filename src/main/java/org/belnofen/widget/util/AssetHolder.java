/*
 * Reads a JSON file from the app's assets line by line and parses it into one object, returning
 * null when the asset cannot be opened, read or parsed.
 */
package org.belnofen.widget.util;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetHolder {

    public static JSONObject getLayoutJSON(Context context, String fileName) {
        StringBuilder buf = new StringBuilder();
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            BufferedReader json = new BufferedReader(new InputStreamReader(inputStream));
            String str;
            while ((str = json.readLine()) != null) {
                // Lines are rejoined with a newline so the parsed text keeps the file's line
                // breaks.
                buf.append(str).append("\n");
            }
            inputStream.close();
            return JSONObject.parseObject(buf.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
