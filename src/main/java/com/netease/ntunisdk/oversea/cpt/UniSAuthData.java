/*
 * Holds a user's sdkUid and sign; note that the constructor takes sign first.
 */
package com.netease.ntunisdk.oversea.cpt;

public final class UniSAuthData {

    // sdkUid
    public String sdkUid;

    // sign
    public String sign;

    public UniSAuthData(String sign, String sdkUid) {
        this.sign = sign;
        this.sdkUid = sdkUid;
    }
}
