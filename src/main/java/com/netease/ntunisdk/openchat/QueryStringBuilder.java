/*
 * Builds a URL query string from key/value pairs that are URL-encoded as UTF-8. For example,
 * ("a","1") then ("b","x y") builds "?a=1&b=x+y", or "a=1&b=x+y" when isNeedQuestionMark is false.
 */
package com.netease.ntunisdk.openchat;

import android.text.TextUtils;

import java.net.URLEncoder;

public class QueryStringBuilder {
    private StringBuilder query;
    private boolean isNeedQuestionMark = true;

    public QueryStringBuilder(boolean isNeedQuestionMark) {
        query = new StringBuilder();
        this.isNeedQuestionMark = isNeedQuestionMark;
    }

    public QueryStringBuilder() {
        this(true);
    }

    public QueryStringBuilder addParam(String key, String value) {
        // A pair with an empty or null key or value is dropped without adding anything.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return this;
        }

        if (query.length() > 0) {
            query.append("&");
        }

        String k;
        String v;

        try {
            k = URLEncoder.encode(key, "UTF-8");
            v = URLEncoder.encode(value, "UTF-8");
        }
        catch (Exception e) {
            return this;
        }

        query.append(k)
                .append("=")
                .append(v);

        return this;
    }


    public String build() {
        String str = query.toString();
        // With no pairs the result is "", even when a question mark is wanted.
        if (query.length() == 0) {
            return "";

        }
        if (!isNeedQuestionMark) {
            return str;
        }

        if (str.startsWith("?")) {
            return str;
        }
        return "?" + str;
    }
}
