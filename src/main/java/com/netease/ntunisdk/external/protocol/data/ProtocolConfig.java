/*
 * Holds protocol link entries parsed from a JSON response and picks one for a given country,
 * language or url. parseConfig builds the config from the "data" object, and getProtocol is then
 * called on the result to find an entry. Both share the protocols list and defaultProtocolConfig,
 * which only parseConfig fills in.
 */
package com.netease.ntunisdk.external.protocol.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProtocolConfig {
    public String defaultLanguage;
    public Protocol defaultProtocolConfig;
    public ArrayList<Protocol> protocols = new ArrayList<>();

    /**
     * Country takes priority: when country is non-empty, language is never checked, even if no
     * entry lists that country. The first matching entry in list order wins.
     */
    public Protocol getProtocol(String country, String language, String url) {
        if (!TextUtils.isEmpty(country)) {
            Iterator<Protocol> iterator = protocols.iterator();
            while (iterator.hasNext()) {
                Protocol candidate = iterator.next();
                if (candidate.countries.contains(country)) {
                    return candidate;
                }
            }
        } else if (!TextUtils.isEmpty(language)) {
            Iterator<Protocol> languageIterator = protocols.iterator();
            while (languageIterator.hasNext()) {
                Protocol languageCandidate = languageIterator.next();
                if (languageCandidate.language.equals(language)) {
                    return languageCandidate;
                }
            }
        }
        // No match: fall back to the default, or to a protocol built from the given url
        if (TextUtils.isEmpty(url)) {
            // defaultProtocolConfig is null when parsing found no entry whose language equals
            // default_language, so callers can get null here.
            return defaultProtocolConfig;
        } else if (SDKRuntime.getInstance().isIPMode()) {
            // In IP mode the given url is ignored and the default is returned instead.
            return defaultProtocolConfig;
        } else {
            // The built protocol carries only the url: id is 0, tag and language are null and
            // countries is empty.
            Protocol protocol = new Protocol();
            protocol.url = url;
            return protocol;
        }
    }

    /**
     * Returns null when json or its "data" object is missing; an absent url_list gives a config
     * with no protocols and no default.
     */
    public static ProtocolConfig parseConfig(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return null;
        }
        ProtocolConfig protocolConfig = new ProtocolConfig();
        protocolConfig.defaultLanguage = data.optString("default_language", "");
        JSONArray urlList = data.optJSONArray("url_list");
        if (urlList != null) {
            for (int i = 0; i < urlList.length(); i++) {
                JSONObject item = urlList.optJSONObject(i);
                if (item != null) {
                    Protocol protocol = new Protocol();
                    String url = item.optString("url");
                    // Items with an empty or missing url are skipped entirely, so they can never
                    // become the default either.
                    if (!TextUtils.isEmpty(url)) {
                        protocol.url = url;
                        protocol.id = item.optInt("id");
                        protocol.tag = item.optString("tag");
                        protocol.language = item.optString("language");
                        protocol.isLauncherShow = item.optBoolean("launch_show", false);
                        // Country list is read from "code", or from "country" when "code" is absent
                        JSONArray codes = item.optJSONArray("code");
                        if (codes == null) {
                            codes = item.optJSONArray("country");
                        }
                        if (codes != null) {
                            for (int j = 0; j < codes.length(); j++) {
                                // Empty strings in the array are dropped, so countries may end up
                                // empty.
                                String code = codes.optString(j);
                                if (!TextUtils.isEmpty(code)) {
                                    protocol.countries.add(code);
                                }
                            }
                        }
                        // Each match overwrites the default, so the last one wins: with default
                        // "en" and two "en" entries with ids 1 then 2, the default is id 2.
                        if (!TextUtils.isEmpty(protocolConfig.defaultLanguage) && protocolConfig.defaultLanguage.equals(protocol.language)) {
                            protocolConfig.defaultProtocolConfig = protocol;
                        }
                        protocolConfig.protocols.add(protocol);
                    }
                }
            }
        }
        return protocolConfig;
    }

    public static class Protocol {
        public int id;
        public boolean isLauncherShow = false;
        public String language;
        public String tag;
        public String url;
        public ArrayList<String> countries = new ArrayList<>();
    }
}
