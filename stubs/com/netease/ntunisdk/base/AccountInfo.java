/* Stand-in for the UniSDK framework (not available here): an account as a module reports it (own profile or a
 * friend). */
package com.netease.ntunisdk.base;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo {
    private String accountId, nickname, icon, statusMessage, remark;
    private boolean inGame;
    private int rank;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setInGame(boolean inGame) {
        this.inGame = inGame;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public static String json2Str(AccountInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("accountId", info.accountId);
            json.putOpt("nickname", info.nickname);
            json.putOpt("icon", info.icon);
            json.putOpt("statusMessage", info.statusMessage);
            json.putOpt("remark", info.remark);
            json.put("inGame", info.inGame);
            json.put("rank", info.rank);
        } catch (JSONException e) {
            UniSdkUtils.e("UniSDK AccountInfo", e.toString());
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return json2Str(this);
    }
}
