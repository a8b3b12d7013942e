/*
 * Adds and removes the relay fragments of ListenActivityLifeFragment on a host activity. It uses
 * the androidx fragment manager when the host is a FragmentActivity and the platform manager
 * otherwise. add configures a new fragment and commits it under a unique tag, and remove acts only
 * on a fragment that its manager still finds under that tag. Failures in either method are logged,
 * not thrown.
 */
package com.netease.ntunisdk.piclib;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

public class NoMyCtxFragmentManager {

    private static final String TAG = NoMyCtxFragmentManager.class.getSimpleName();

    /**
     * Callers must pass a non-null payload; a null one throws during the copy, the error is logged
     * and no fragment is added.
     */
    public static void add(Activity activity, int REQ, String targetActivity, JSONObject jsonCache) {
        try {
            if (activity instanceof FragmentActivity) {
                UniSdkUtils.d(TAG,"add in fa");

                FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                FragmentTransaction fragmentT = fragmentManager.beginTransaction();

                ListenActivityLifeFragment.AndroidXFragment fragment = new ListenActivityLifeFragment.AndroidXFragment();
                fragment.setRetainInstance(false);
                fragment.REQ_CODE = REQ;
                fragment.targetActivity = targetActivity;
                // The payload is copied by serialising and reparsing it, so later edits to the
                // caller's object do not reach the fragment.
                fragment.jsonCache = new JSONObject(jsonCache.toString());
                // The tag is the class's simple name, an underscore and the current time in
                // milliseconds, which gives remove a tag to find.
                fragmentT.add(fragment, fragment.getClass().getSimpleName() + "_" + System.currentTimeMillis());
                // commit only schedules the transaction; the fragment's onCreateView, and with it
                // the launch, runs once the manager executes it.
                fragmentT.commit();
            } else {
                UniSdkUtils.d(TAG,"add in a");

                android.app.FragmentManager fragmentManager = activity.getFragmentManager();
                android.app.FragmentTransaction fragmentT = fragmentManager.beginTransaction();

                ListenActivityLifeFragment.PureFragment fragment = new ListenActivityLifeFragment.PureFragment();
                fragment.setRetainInstance(false);
                fragment.REQ_CODE = REQ;
                fragment.targetActivity = targetActivity;
                fragment.jsonCache = new JSONObject(jsonCache.toString());
                fragmentT.add(fragment, fragment.getClass().getSimpleName() + "_" + System.currentTimeMillis());
                fragmentT.commit();
            }
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "add -> e: " + e);
        }
    }

    /**
     * obj is cast according to the host's type, which matches the fragment kind add chose for that
     * host; a null activity returns early.
     */
    public static void remove(Activity activity, Object obj) {
        if (activity == null) {
            return;
        }
        try {
            if (activity instanceof FragmentActivity) {
                androidx.fragment.app.Fragment fragment = ((androidx.fragment.app.Fragment) obj);
                FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                if (fragmentManager.findFragmentByTag(fragment.getTag()) != null) { //去除执行两次(必须先findFragmentByTag)
                    FragmentTransaction fragmentT = fragmentManager.beginTransaction();
                    fragmentT.remove(fragment);
                    // commit throws IllegalStateException once the host has saved its state; that
                    // exception is caught and logged, and the fragment stays in place.
                    fragmentT.commit();
                    UniSdkUtils.d(TAG,"remove from fa");
                }
            } else {
                android.app.Fragment fragment = ((android.app.Fragment) obj);
                android.app.FragmentManager fragmentManager = activity.getFragmentManager();
                if (fragmentManager.findFragmentByTag(fragment.getTag()) != null) { //去除执行两次(必须先findFragmentByTag)
                    android.app.FragmentTransaction fragmentT = fragmentManager.beginTransaction();
                    fragmentT.remove(fragment);
                    fragmentT.commit();
                    UniSdkUtils.d(TAG,"remove from a");
                }
            }
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "remove -> e: " + e);
        }
    }
}
