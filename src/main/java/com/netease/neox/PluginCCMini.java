/*
 * Plugin named "ccmini" that loads CCVoiceEngine with the application context in onCreate, then
 * exposes start, close, control and data calls on it; onCreate must run before the others. control
 * and getJsonData return only the result field of the engine's reply.
 */
package com.netease.neox;

import android.app.Activity;
import android.os.Bundle;

import com.netease.cc.voice.CCVoiceEngine;

public class PluginCCMini extends PluginBase {

    @Override
    public String getName() {
        return "ccmini";
    }


    private Activity m_activity;

    public PluginCCMini() {}

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        m_activity = activity;
        CCVoiceEngine.Load(m_activity.getApplicationContext());
    }

    public int start() {
        return CCVoiceEngine.StartCCMini(m_activity, true);
    }

    public void close() {
        CCVoiceEngine.CloseCCMini();
    }

    public String control(String msg, int sid) {
        return CCVoiceEngine.ControlMini(msg, sid).result;
    }

    public String getJsonData() {
        return CCVoiceEngine.GetJsonData().result;
    }
}
