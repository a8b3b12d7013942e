package com.netease.ntunisdk.base.utils;

import android.content.Context;

public class ResUtils {

    /**
     * Looks a resource up by name and type in the app's package; 0 when there is none.
     */
    public static int getResId(Context context, String name, String type) {
        // Looks only under the app's package name; a resource of any other package gives 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
