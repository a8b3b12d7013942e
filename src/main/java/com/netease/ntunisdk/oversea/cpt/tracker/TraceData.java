/*
 * Models one trace event as a name, a status and an optional JSON object of event details, which
 * toJson serialises for Monitor. Subclasses fill the details through an addEventData method and
 * may replace the serialised shape, as ServerApiData does for server call records.
 */
package com.netease.ntunisdk.oversea.cpt.tracker;

import android.text.TextUtils;

import org.json.JSONObject;

public abstract class TraceData {

    /**
     * Sentinel status: toJson leaves out the status key when an event carries this value.
     */
    private static final int NO_STATUS = 9999;
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_USER_ACTION = 2;

    public TraceData(String eventName, int status) {
        this.name = eventName;
        this.status = status;
    }

    public String name;
    public int status;
    public int type = TYPE_LOGIN;

    protected JSONObject mJSONObject;

    /**
     * Replaces any earlier details with a fresh object; an empty or null type leaves that object
     * empty.
     */
    protected TraceData addEventData(String type, int status) {
        mJSONObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(type)) {
                mJSONObject.put("login_type", type);
            }
        } catch (Exception ignore) { }
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("event_name", name);
            if (status != NO_STATUS) {
                json.put("status", status);
            }
            if (mJSONObject != null) {
                json.put("event_data", mJSONObject);
            }
        } catch (Exception ignore) { }
        return json;
    }

    public static class ServerApiData extends TraceData {

        private int rawCode;

        public ServerApiData(int rawCode) {
            super("server-api", rawCode);
            this.rawCode = rawCode;
        }

        /**
         * A separate overload, not the base two-argument method; it sets every server field at
         * once. org.json drops a key whose value is null, so a null method, url or ip leaves that
         * key out.
         */
        protected TraceData addEventData(String method, int status,
                                         String url, String httpdnsReqIp, String ipFrom, boolean httpdns, long elapsed) {
            mJSONObject = new JSONObject();
            try {
                mJSONObject.put("method", method);
                mJSONObject.put("url", url);
                mJSONObject.put("rawcode", rawCode);
                mJSONObject.put("status_code", status);
                mJSONObject.put("elapsed_time", elapsed);
                mJSONObject.put("ip_from", ipFrom);
                mJSONObject.put("http_dns", httpdns);
                mJSONObject.put("http_dns_reqip", httpdnsReqIp);
            } catch (Exception ignore) { }
            return this;
        }

        @Override
        public JSONObject toJson() {
            return mJSONObject;
        }
    }

}
