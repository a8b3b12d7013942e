/* Stand-in for CC's screen-capture permission helper (a library not available here): asks the system for a
 * MediaProjection through startActivityForResult and hands it to the caller's callback once the host activity
 * forwards the result. Under the new permission policy the granted result is kept and used again. */
package com.netease.cc.mediaprojection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.Log;

public class MediaProjectionUtils {
    private static final String TAG = "MediaProjectionUtils";
    private static final int REQUEST_CODE = 10665;

    private static boolean newPermissionPolicy;
    private static Intent permissionData;
    private static ReqMediaProjectionCallback pending;

    public interface ReqMediaProjectionCallback {
        void onSuccess(int requestCode, int resultCode, MediaProjection mediaProjection);

        void onError(int errorCode, String errorMsg);
    }

    public static void enableNewPermissionPolicy(boolean enable) {
        newPermissionPolicy = enable;
    }

    public static void RequestMediaProjection(Activity activity, ReqMediaProjectionCallback callback) {
        if (newPermissionPolicy && permissionData != null) {
            MediaProjection projection = project(activity, Activity.RESULT_OK, (Intent) permissionData.clone());
            if (projection != null) {
                callback.onSuccess(REQUEST_CODE, Activity.RESULT_OK, projection);
                return;
            }
        }
        pending = callback;
        activity.startActivityForResult(manager(activity).createScreenCaptureIntent(), REQUEST_CODE);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        ReqMediaProjectionCallback callback = pending;
        pending = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            permissionData = null;
            callback.onError(-1, "Cannot Get Screen Projection Permission");
            return;
        }
        if (newPermissionPolicy) {
            permissionData = (Intent) data.clone();
        }
        MediaProjection projection = project(activity, resultCode, data);
        if (projection == null) {
            callback.onError(-2, "Cannot Get Screen Projection");
        } else {
            callback.onSuccess(requestCode, resultCode, projection);
        }
    }

    private static MediaProjectionManager manager(Activity activity) {
        return (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    private static MediaProjection project(Activity activity, int resultCode, Intent data) {
        try {
            return manager(activity).getMediaProjection(resultCode, data);
        } catch (RuntimeException e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }
}
