/*
 * Declares the OpenChat operations a game can call. Each one takes the user's token and reports
 * its outcome through an OpenChatCallback instead of returning a value. Room operations identify
 * the room by an openChatId string. Paged list queries take their options as a JSONObject.
 */
package com.netease.ntunisdk.openchat;

import android.app.Activity;

import org.json.JSONObject;

public interface OpenChatApi {
    void checkAgreement(String token, OpenChatCallback callback);

    void checkRoomStatus(String token, String openChatId, OpenChatCallback callback);

    void createRoom(String token, JSONObject roomInfo, OpenChatCallback callback);

    void getAllRooms(String token, JSONObject roomsInfo, OpenChatCallback callback);

    void getJoinedRooms(String token, JSONObject roomsInfo, String language, OpenChatCallback callback);

    void getRoomInfo(String token, String openChatId, OpenChatCallback callback);

    void hasJoined(String token, String openChatId, OpenChatCallback callback);

    void joinRoom(String token, String openChatId, String inviteTicket, OpenChatCallback callback);

    /**
     * This is the only operation that needs an Activity, and the only one whose openChatId is an
     * int rather than a String.
     */
    void openAgreement(Activity activity, String token, JSONObject openChatTosInfo, int openChatId, OpenChatCallback callback);

    void sendMessages(String token, String openChatId, String messageType, String messageBody, OpenChatCallback callback);

    void updateMyDisplayNameInRoom(String token, String openChatId, String displayName, OpenChatCallback callback);

    void updateMyPictureInRoom(String token, String openChatId, String imagePath, OpenChatCallback callback);

    void updateRoomPicture(String token, String openChatId, String imagePath, OpenChatCallback callback);
}
