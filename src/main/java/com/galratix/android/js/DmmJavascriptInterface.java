/*
 * Lets JavaScript in a web page call handlers registered by name in the app. Handlers are put into
 * the map returned by getCommandMap. executeCommand looks up the command name, converts the JSON
 * text into a flat map of its top-level entries and passes both to the handler.
 */
package com.galratix.android.js;

import android.webkit.JavascriptInterface;

import com.galratix.android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * オンラインゲームと連携した機能を提供
 */
public class DmmJavascriptInterface  {

    /**
     * Keys are command names; registration works by putting into the map that getCommandMap
     * exposes directly.
     */
    private Map<String, DmmJavascriptInterfaceCommand> commandMap = new HashMap<String, DmmJavascriptInterfaceCommand>();


    /**
     * The annotation makes this method callable from page script once the object is added to a
     * WebView.
     */
    @JavascriptInterface
    public void executeCommand(final String command, final String json) {

        final DmmJavascriptInterfaceCommand comm = commandMap.get(command);
        Log.d("Command: " + command);
        Log.d("json: " + json);
        // An unregistered command is ignored after being logged, and its JSON is never parsed.
        if(comm!=null) {
            try {
                Map<String, Object> params = new HashMap<String, Object>();
                // The text must be a JSON object; malformed text or an array throws JSONException,
                // which is caught below, so the handler is not called.
                JSONObject jsonObj = new JSONObject(json);
                for (Iterator<String> it = jsonObj.keys(); it.hasNext();) {
                    String key = it.next();
                    if (jsonObj.has(key)) {
                        // Values keep their org.json types: {"a":1,"b":{"c":2}} gives a mapped to
                        // an Integer and b to a JSONObject, and JSON null becomes JSONObject.NULL.
                        params.put(key, jsonObj.get(key));
                    }
                }
                comm.execute(command, params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public Map<String, DmmJavascriptInterfaceCommand> getCommandMap() {
        return commandMap;
    }

}
