/*
 * Maps the first system locale to a language code: Simplified Chinese tags give zh-CN,
 * Traditional, Taiwan or Hong Kong tags give zh-TW, and others give the primary subtag, so en-US
 * becomes en; below API level 24 it returns null.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.os.Build;

public class LangUtil {

    public static String getLang(Context context){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            return null;
        }

        String result = context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
        if (result.startsWith("zh-Hans") || result.startsWith("zh-CN")) {
            return "zh-CN";
        } else if (result.startsWith("zh-Hant") || result.startsWith("zh-TW") || result.startsWith("zh-HK")) {
            return "zh-TW";
        } else {
            return result.split("-")[0];
        }
    }
}
