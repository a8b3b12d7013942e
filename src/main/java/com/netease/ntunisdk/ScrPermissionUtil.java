/*
 * Runtime-permission helpers. toReqPermission may show an explanation dialog, depending on the
 * rationale state and SDK features, before calling requestPermissions. Cancelling that dialog goes
 * to OnDenyCallback. showFailureHint may show a toast and then posts a JSON message listing the
 * still-denied permissions to SdkBase.extendFuncCall. Both post their UI and SDK work through the
 * caller's Handler, and a static pair of flags caches whether the Alerter class can be loaded.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.view.Alerter;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

class ScrPermissionUtil {
    /**
     * Set once by showDialog so the reflective class lookup runs only on its first call; sHasAlter
     * then picks Alerter or AlertDialog.
     */
    private static boolean sHasCheckAlter;
    private static boolean sHasAlter;


    /**
     * getIdentifier yields 0 when no string resource has that name, which the caller below checks
     * for.
     */
    private static int getStringId(Context context, final String strKey) {
        return context.getResources().getIdentifier(strKey, "string", context.getPackageName());
    }

    /**
     * Returns "" instead of throwing when the named string resource does not exist.
     */
    public static String getString(Context context, final String strKey) {
        int strId = getStringId(context, strKey);
        if (strId <= 0) {
            return "";
        }
        return getString(context, strId);
    }

    private static String getString(Context context, int strId) {
        return context.getString(strId);
    }

    static void toReqPermission(final Activity activity, Handler handler, final int reqCode, final String[] permissions, final OnDenyCallback callback) {
        // if denied, we will show a tips for permission reason.
        if (handler == null) return;

        // showTips becomes true as soon as any permission should show a rationale, and the loop
        // stops there.
        boolean showTips = false;
        for (String p: permissions) {
            if (!showTips) {
                showTips = ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
                continue;
            }
            break;
        }

        final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(activity, permissions, reqCode);
            }
        };
        final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onDeny();
                }
            }
        };
        // The rationale dialog needs both a rationale state and the UI feature; the tips feature
        // alone shows a dialog on every request. Both let the UNISDK_CSCR_PERMISSION_TIPS property
        // override the default text, and both call requestPermissions only from the OK button.
        if (showTips && SdkMgr.getInst().hasFeature("ENABLE_UNISDK_PERMISSION_UI")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String DEFAULT_TIPS = getString(activity, "unisdk_scr_permission_message");
                    final String newTips = SdkMgr.getInst().getPropStr("UNISDK_CSCR_PERMISSION_TIPS", DEFAULT_TIPS);

                    showDialog(activity, newTips, getString(activity, android.R.string.ok), getString(activity, android.R.string.cancel),
                            okListener, cancelListener);
                }
            });
        } else if (SdkMgr.getInst().hasFeature("ENABLE_UNISDK_PERMISSION_TIPS")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String DEFAULT_TIPS = getString(activity, "unisdk_scr_permission_tips");
                    final String newTips = SdkMgr.getInst().getPropStr("UNISDK_CSCR_PERMISSION_TIPS", DEFAULT_TIPS);

                    showDialog(activity, newTips, getString(activity, android.R.string.ok), getString(activity, android.R.string.cancel),
                            okListener, cancelListener);
                }
            });
        } else {
            // With neither feature enabled, permissions are requested at once and no dialog or
            // deny callback is involved.
            ActivityCompat.requestPermissions(activity, permissions, reqCode);
        }
    }

    private static void showDialog(Activity activity, String tips, String okText, String cancelText,
                                   DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        if (!sHasCheckAlter) {
            try {
                Class.forName("com.netease.ntunisdk.base.view.Alerter");
                sHasAlter = true;
            } catch (Exception e) {
            }
            sHasCheckAlter = true;
        }
        // Alerter is used when its class loaded; otherwise a plain AlertDialog shows the same text
        // and listeners, with cancel on the neutral button.
        if (sHasAlter) {
            Alerter a = new Alerter(activity);
            a.showDialog(null, tips, okText, okListener, cancelText, cancelListener, null);
        } else {
            new AlertDialog.Builder(activity)
                    .setMessage(tips)
                    .setPositiveButton(okText, okListener)
                    .setNeutralButton(cancelText, cancelListener)
                    .create()
                    .show();
        }
    }

    interface OnDenyCallback {
        void onDeny();
    }

    // Show a hint and notify the SDK of the denied permissions
    static void showFailureHint(Activity activity, Handler handler, final String channel, String... permissions) {
        // The toasts appear only with the UI feature on; the SDK notification below is sent either
        // way.
        if (SdkMgr.getInst().hasFeature("ENABLE_UNISDK_PERMISSION_UI")) {
            boolean hasNever = false;

            for (String s: permissions) {
                // hasNever is true for a permission that is not granted and needs no rationale;
                // the loop stops at the first such permission, which picks the "deny_more" toast.
                hasNever = ContextCompat.checkSelfPermission(activity, s) != PackageManager.PERMISSION_GRANTED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(activity, s);

                if (hasNever) break;
            }

            if (hasNever) {
                Toast.makeText(activity, getString(activity, "unisdk_scr_permission_deny_more"), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, getString(activity, "unisdk_scr_permission_deny"), Toast.LENGTH_LONG).show();
            }
        }

        // notify SDK
        final HashSet<String> denySet = new HashSet<>();
        // The denied set is taken on the calling thread; the HashSet drops duplicates and does not
        // keep argument order.
        for (String s: permissions) {
            if (ContextCompat.checkSelfPermission(activity, s) != PackageManager.PERMISSION_GRANTED) {
                denySet.add(s);
            }
        }
        // Without a handler the SDK is never told about the denial.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SdkBase inst = (SdkBase) SdkMgr.getInst();

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.putOpt("channel", channel);
                        jsonObject.putOpt("methodId", "uniSDKPermissionDenied");
                        JSONArray permissionsArray = new JSONArray();
                        JSONArray dontAskAgainArray = new JSONArray();

                        // The two arrays stay parallel, e.g. permissions
                        // ["android.permission.CAMERA"] with dontAskAgain [true] when the camera
                        // permission is denied and no rationale is to be shown.
                        for (String s: denySet) {
                            permissionsArray.put(s);
                            // `ActivityCompat.shouldShowRequestPermissionRationale(activity, s)` return true if user deny
                            // but not select "don't ask again"
                            dontAskAgainArray.put(!ActivityCompat.shouldShowRequestPermissionRationale(activity, s));
                        }

                        jsonObject.putOpt("permissions", permissionsArray);
                        jsonObject.putOpt("dontAskAgain", dontAskAgainArray);

                    } catch (Exception e) {

                    }

                    // A JSON error is swallowed, so whatever fields were set before it are still
                    // sent.
                    inst.extendFuncCall(jsonObject.toString());
                }
            });
        }
    }
}
