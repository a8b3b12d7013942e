/* Stand-in for the UniSDK framework (not available here): holds the main SdkBase, copies the app's config (the
 * asset ntunisdk_config, a JSON object) into its props, and builds the channel modules named in the manifest
 * meta-data "unisdk_modules" as new SdkX(activity), then init(listener). The main base forwards the Activity
 * lifecycle and the game's account and social calls to the modules. */
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SdkMgr {
    private static final String TAG = "UniSDK Mgr";
    static final Map<String, SdkBase> modules = new LinkedHashMap<>();
    private static SdkBase inst;

    public static SdkBase getInst() {
        if (inst == null) {
            inst = new Main(null);
        }
        return inst;
    }

    public static String getBaseVersion() {
        return "1.0";
    }

    public static void start(Activity activity) {
        getInst().myCtx = activity;
        loadConfig(activity);
        modules.clear();
        for (String name : metaList(activity, "unisdk_modules")) {
            String channel = null;
            try {
                SdkBase module = (SdkBase) Class.forName(name).getConstructor(Context.class).newInstance(activity);
                channel = module.getChannel();
                modules.put(channel, module);
                module.init(code -> UniSdkUtils.i(TAG, "module " + name + " finishInit " + code));
            } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
                modules.remove(channel);
                UniSdkUtils.w(TAG, "module not started: " + name + " " + e);
            }
        }
    }

    /** Each key of the asset ntunisdk_config becomes a prop of the same name. */
    private static void loadConfig(Context context) {
        try (InputStream in = context.getAssets().open("ntunisdk_config")) {
            JSONObject config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                String key = keys.next();
                getInst().setPropStr(key, config.optString(key));
            }
        } catch (IOException | JSONException e) {
            UniSdkUtils.w(TAG, "no UniSDK config: " + e);
        }
    }

    static List<String> metaList(Context context, String key) {
        List<String> out = new ArrayList<>();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            String value = meta == null ? null : meta.getString(key);
            if (value != null) {
                for (String name : value.split(",")) {
                    if (!name.trim().isEmpty()) {
                        out.add(name.trim());
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            UniSdkUtils.e(TAG, e.toString());
        }
        return out;
    }

    /**
     * The main base: the game's own UniSDK instance. Login and logout go to the module of the main channel, a share
     * to the module that a module's specialShareChannel names (else to every module), the lifecycle and the account
     * queries to every module.
     */
    static class Main extends SdkBase {
        Main(Context context) {
            super(context);
        }

        @Override
        public void init(OnFinishInitListener listener) {
            listener.finishInit(0);
        }

        /** The game's main channel, from the prop CHANNEL (e.g. "netease_global"). */
        @Override
        public String getChannel() {
            return getPropStr("CHANNEL", "unisdk");
        }

        @Override
        public void login() {
            SdkBase module = modules.get(getChannel());
            if (module != null) module.login();
        }

        @Override
        public void logout() {
            SdkBase module = modules.get(getChannel());
            if (module != null) module.logout();
        }

        @Override
        public void share(ShareInfo info) {
            for (SdkBase module : modules.values()) {
                SdkBase special = modules.get(module.specialShareChannel(info));
                if (special != null) {
                    special.share(info);
                    return;
                }
            }
            for (SdkBase module : modules.values()) module.share(info);
        }

        @Override
        public void queryMyAccount() {
            for (SdkBase module : modules.values()) module.queryMyAccount();
        }

        @Override
        public void queryFriendList() {
            for (SdkBase module : modules.values()) module.queryFriendList();
        }

        @Override
        public void queryFriendListInGame() {
            for (SdkBase module : modules.values()) module.queryFriendListInGame();
        }

        @Override
        public void sdkOnResume() {
            for (SdkBase module : modules.values()) module.sdkOnResume();
        }

        @Override
        public void sdkOnPause() {
            for (SdkBase module : modules.values()) module.sdkOnPause();
        }

        @Override
        public void sdkOnRestart() {
            for (SdkBase module : modules.values()) module.sdkOnRestart();
        }

        @Override
        public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
            for (SdkBase module : modules.values()) module.sdkOnActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void exit() {
            for (SdkBase module : modules.values()) module.exit();
        }
    }
}
