/*
 * Plugin named "cclive" that keeps the activity from onCreate, creates and tracks CCPlayer
 * objects, and forwards activity resume and pause to each of them. The message and live-data
 * methods pass straight through to the CCMsgSdk singleton and the static CCLiveDataSdk calls. Most
 * lifecycle hooks are empty.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.CCMsgSdk.CCMsgSdk;
import com.netease.cc.cclivedatasdk.CCLiveDataSdk;

import java.util.ArrayList;
import java.util.List;

public class PluginCCLive extends PluginBase {

    @Override
    public String getName() {
        return "cclive";
    }

    private Activity m_context = null;
    /**
     * Players are added and removed under the plugin lock; the list is what onResume and onPause
     * walk.
     */
    private ArrayList<CCPlayer> m_players = new ArrayList<>();

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    public void onResume(Activity activity) {
        for (CCPlayer player : m_players) {
            player.onResume();
        }
    }

    public void onPause(Activity activity) {
        for (CCPlayer player : m_players) {
            player.onPause();
        }
    }

    public void onBackPressed(Activity activity) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        m_context = activity;
    }

    public void onRestart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public boolean supportHardwareDecoder() {
        return true;
    }

    /**
     * Players receive the activity stored by onCreate, so onCreate must run first.
     */
    public CCPlayer createCCPlayer() {
        synchronized (this) {
            CCPlayer player = new CCPlayer(m_context);
            m_players.add(player);
            return player;
        }
    }

    /**
     * Destroys the player before removing it from the list; null is ignored.
     */
    public void destroyCCPlayer(CCPlayer player) {
        synchronized (this) {
            if (player != null) {
                player.destroy();
                m_players.remove(player);
            }
        }
    }

    public int controlMsg(String command, int subSid) {
        return CCMsgSdk.shareInstance().control(command, subSid);
    }

    /**
     * Returns null, not an empty array, when there are no messages.
     */
    public String[] fetchMsg() {
        List msgList = CCMsgSdk.shareInstance().fetchMessage();
        String[] msgs = null;
        if (msgList != null && !msgList.isEmpty()) {
            msgs = (String[]) msgList.toArray(new String[msgList.size()]);
        }
        return msgs;
    }

    public int controlLiveData(String param) {
        return CCLiveDataSdk.control(param);
    }

    public String fetchLiveData() {
        return CCLiveDataSdk.getData();
    }

}
