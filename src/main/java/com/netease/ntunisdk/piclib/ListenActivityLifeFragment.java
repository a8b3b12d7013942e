/*
 * Uses an invisible fragment as a relay that starts another activity and receives its result
 * without owning the host activity. NoMyCtxFragmentManager adds a PureFragment or AndroidXFragment
 * carrying a request code, a target class name and a JSON payload. The fragment's onCreateView
 * launches the target through the fragment's own startActivityForResult, so the result returns to
 * its onActivityResult. handleOnActivityResult then detaches the fragment and routes the report
 * built by ResultHandler to the SDK manager; if the launch fails, the fragment is removed at once.
 */
package com.netease.ntunisdk.piclib;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

public class ListenActivityLifeFragment {

    private static final String TAG = ListenActivityLifeFragment.class.getSimpleName();

    /**
     * The target is looked up by class name inside the host's own package, and the payload travels
     * as the "json" string extra. Any object that is not an AndroidXFragment is treated as a
     * PureFragment.
     */
    private static void startTargetActivity(Activity activity, int REQ, String targetActivity, JSONObject jsonCache, Object obj) {
        try {
            ComponentName componentName = new ComponentName(activity.getPackageName(), targetActivity);
            Intent i = new Intent();
            i.setComponent(componentName);
            i.putExtra("json", jsonCache.toString());
            if (obj instanceof AndroidXFragment) {
                AndroidXFragment fragment = ((AndroidXFragment) obj);
                fragment.startActivityForResult(i, REQ);
            } else {
                PureFragment fragment = ((PureFragment) obj);
                fragment.startActivityForResult(i, REQ);
            }
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "startTargetActivity -> e: " + e);
            NoMyCtxFragmentManager.remove(activity, obj);
        }
    }

    /**
     * The host activity is read from the fragment itself; if the fragment is already detached and
     * that returns null, remove does nothing.
     */
    private static void removeFragmentFromActivity(Object obj) {
        try {
            Activity activity;

            if (obj instanceof AndroidXFragment) {
                activity = ((AndroidXFragment) obj).getActivity();
            } else {
                activity = ((Fragment) obj).getActivity();
            }

            NoMyCtxFragmentManager.remove(activity, obj);
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "removeFragmentFromActivity -> e: " + e);
        }
    }

    /**
     * The fragment is removed only for its own request code. It is removed before the result is
     * handled, so it is detached even if handling throws. A non-null report with a "requestChannel"
     * gets it as its "channel" and is sent through ntExtendFunc; one without goes to the game.
     */
    protected static void handleOnActivityResult(Object obj, int REQ_CODE, int requestCode, int resultCode, Intent data, JSONObject jsonCache) {
        try {
            UniSdkUtils.d(TAG, "handleOnActivityResult -> REQ_CODE: " + REQ_CODE);
            UniSdkUtils.d(TAG, "handleOnActivityResult -> requestCode: " + requestCode);
            UniSdkUtils.d(TAG, "handleOnActivityResult -> resultCode: " + resultCode);

            if (REQ_CODE == requestCode) {
                removeFragmentFromActivity(obj);

                // A null report sends nothing on either path.
                JSONObject report = ResultHandler.handleOnActivityResult(REQ_CODE, requestCode, resultCode, data, jsonCache);

                if (report != null) {
                    // Without a requestChannel the report goes straight back to the game.
                    if (TextUtils.isEmpty(report.optString("requestChannel"))) {
                        SdkMgr.getInst().extendFuncCall(report.toString());
                        return;
                    }
                    UniSdkUtils.d(TAG, "handleOnActivityResult -> ntExtendFunc");
                    // put can throw a JSONException; the outer catch logs it, and then nothing is
                    // sent.
                    report.put("channel", report.optString("requestChannel"));
                    SdkMgr.getInst().ntExtendFunc(report.toString());
                }
            }
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "handleOnActivityResult -> e: " + e);
        }
    }

    @SuppressWarnings("deprecation")
    public static class PureFragment extends android.app.Fragment {
        /**
         * NoMyCtxFragmentManager.add sets REQ_CODE, targetActivity and jsonCache before the
         * fragment is committed, so they are in place when onCreateView runs.
         */
        public int REQ_CODE;
        public String targetActivity;
        public JSONObject jsonCache;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            startTargetActivity(getActivity(), REQ_CODE, targetActivity, jsonCache, this);
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The result arrives here because the launch went through this fragment's own
            // startActivityForResult.
            super.onActivityResult(requestCode, resultCode, data);
            handleOnActivityResult(this, REQ_CODE, requestCode, resultCode, data, jsonCache);
        }
    }

    @SuppressWarnings("deprecation")
    public static class AndroidXFragment extends androidx.fragment.app.Fragment {
        /**
         * The same fields as in PureFragment, used when the host is an androidx FragmentActivity.
         */
        public int REQ_CODE;
        public String targetActivity;
        public JSONObject jsonCache;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            startTargetActivity(getActivity(), REQ_CODE, targetActivity, jsonCache, this);
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            handleOnActivityResult(this, REQ_CODE, requestCode, resultCode, data, jsonCache);
        }
    }
}
