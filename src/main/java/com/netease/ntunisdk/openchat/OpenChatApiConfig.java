/*
 * Holds the endpoint settings that every OpenChat request shares: app id, url, domain, version,
 * phase and authentication type. It also holds a key derived from these settings through
 * Utils.genKey, and isTheSame compares that key against another. The class is Parcelable, and
 * OpenChatApiImpl passes an instance to UniLineOpenChatTosActivity.start.
 */
package com.netease.ntunisdk.openchat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class OpenChatApiConfig implements Parcelable {
    public static final Parcelable.Creator<OpenChatApiConfig> CREATOR = new Parcelable.Creator<OpenChatApiConfig>() {
        public OpenChatApiConfig createFromParcel(Parcel in) {
            return new OpenChatApiConfig(in);
        }

        public OpenChatApiConfig[] newArray(int size) {
            return new OpenChatApiConfig[size];
        }
    };
    public final String appId;
    public String authenticationType = "linegame";
    public final String domain;
    public final String key;
    public String phase = "RELEASE";
    public final String url;
    public final String version;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. authenticationType is not
     * in the parcel, so a copy read back keeps the "linegame" default.
     */
    protected OpenChatApiConfig(Parcel in) {
        this.appId = in.readString();
        this.domain = in.readString();
        this.version = in.readString();
        this.phase = in.readString();
        this.key = in.readString();
        this.url = in.readString();
    }

    public OpenChatApiConfig(String appId2, String url2, String domain2, String version2, String phase2, String authenticationType2) {
        this.appId = appId2;
        this.version = version2;
        // A null or empty phase leaves the field at "RELEASE". The key below, however, is built
        // from the raw phase argument, not from this field.
        if (!TextUtils.isEmpty(phase2)) {
            this.phase = phase2;
        }
        this.url = url2;
        this.domain = domain2;
        this.authenticationType = authenticationType2;
        this.key = Utils.genKey(appId2, url2, domain2, version2, phase2);
    }

    /**
     * An empty or null argument returns false before equals is called.
     */
    public boolean isTheSame(String key2) {
        if (TextUtils.isEmpty(key2)) {
            return false;
        }
        return this.key.equals(key2);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appId);
        dest.writeString(this.domain);
        dest.writeString(this.version);
        dest.writeString(this.phase);
        dest.writeString(this.key);
        dest.writeString(this.url);
    }

    public boolean isOK() {
        // Parses as (domain and url both empty) ? false : (true && appId non-empty). It therefore
        // requires a non-empty appId and at least one of domain or url. For example, an empty
        // domain with url and appId set gives true.
        return (TextUtils.isEmpty(this.domain) && TextUtils.isEmpty(this.url)) ? false : true && !TextUtils.isEmpty(this.appId);
    }
}
