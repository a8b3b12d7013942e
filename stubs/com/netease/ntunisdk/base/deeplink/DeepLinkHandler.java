// Stands in for the UniSDK base's deep-link helper (com.netease.ntunisdk.base.deeplink), which is
// not to be had: it opens the link that the game's "toApp" call names.
package com.netease.ntunisdk.base.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

public class DeepLinkHandler {

    /**
     * Opens params' "url" in the app that handles it, limited to "packageName" when given. Returns
     * false when there is no url or no app takes it.
     */
    public static boolean toApp(Context context, JSONObject params) {
        String url = params.optString("url");
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        String pkg = params.optString("packageName");
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            UniSdkUtils.w("DeepLinkHandler", "toApp: " + e.getMessage());
            return false;
        }
    }
}
