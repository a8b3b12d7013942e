package com.netease.ntunisdk.openchat;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Each operation reports its outcome through the given callback instead of a return value.
 */
public interface OpenChatApi {
    void checkAgreement(String str, OpenChatCallback openChatCallback);

    void checkRoomStatus(String str, String str2, OpenChatCallback openChatCallback);

    /**
     * Takes the token, then a JSON description of the room to create.
     */
    void createRoom(String str, JSONObject jSONObject, OpenChatCallback openChatCallback);

    void getAllRooms(String str, JSONObject jSONObject, OpenChatCallback openChatCallback);

    /**
     * The trailing string is a language passed with the request; paging options go in the JSON
     * object.
     */
    void getJoinedRooms(String str, JSONObject jSONObject, String str2, OpenChatCallback openChatCallback);

    void getRoomInfo(String str, String str2, OpenChatCallback openChatCallback);

    void hasJoined(String str, String str2, OpenChatCallback openChatCallback);

    void joinRoom(String str, String str2, String str3, OpenChatCallback openChatCallback);

    /**
     * The int is passed on as the open chat id to the terms screen, unlike the other methods,
     * which take it as a string.
     */
    void openAgreement(Activity activity, String str, JSONObject jSONObject, int i, OpenChatCallback openChatCallback);

    /**
     * Takes the token, room id, message type and message body, in that order.
     */
    void sendMessages(String str, String str2, String str3, String str4, OpenChatCallback openChatCallback);

    void updateMyDisplayNameInRoom(String str, String str2, String str3, OpenChatCallback openChatCallback);

    void updateMyPictureInRoom(String str, String str2, String str3, OpenChatCallback openChatCallback);

    void updateRoomPicture(String str, String str2, String str3, OpenChatCallback openChatCallback);
}
