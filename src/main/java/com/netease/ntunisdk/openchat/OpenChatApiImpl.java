/*
 * Implements the OpenChat operations on top of one OpenChatApiConfig, which the constructor builds
 * from its six arguments. Every operation except openAgreement follows the same path. It creates
 * an OpenChatTask from a new OpenChatResponse, an OpenChatRequest subtype built from the shared
 * config plus the call's arguments, and a wrapper callback, then calls start(). The wrapper logs
 * the outcome under TAG and forwards it unchanged to the caller's callback when that callback is
 * not null. openAgreement instead checks its inputs and opens UniLineOpenChatTosActivity.
 */
package com.netease.ntunisdk.openchat;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.ntunisdk.UniLineOpenChatTosActivity;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.tasks.OpenChatTask;

import org.json.JSONObject;

public class OpenChatApiImpl implements OpenChatApi {
    /**
     * Log tag used by every log line in this class, including those written inside the wrapper
     * callbacks.
     */
    private static final String TAG = "LineGame-OpenChat";
    /**
     * Set once in the constructor and handed to every request and to the terms activity, so all
     * calls use the same app id, endpoints and phase.
     */
    private OpenChatApiConfig config;

    public OpenChatApiImpl(String appId, String url, String domain, String version, String phase, String authenticationType) {
        this.config = new OpenChatApiConfig(appId, url, domain, version, phase, authenticationType);
    }

    /**
     * Exposes the config's derived key, so a caller can compare it through
     * OpenChatApiConfig.isTheSame to decide whether settings changed.
     */
    public String getKey() {
        return this.config.key;
    }

    /**
     * Sends the same GetRoomInfo request that getRoomInfo sends; only the log label differs. A
     * null callback is accepted, in which case the outcome is only logged.
     */
    public void checkRoomStatus(String token, String openChatId, final OpenChatCallback callback) {
        new OpenChatTask(new OpenChatResponse(), new OpenChatRequest.GetRoomInfo(this.config, token, openChatId), new OpenChatCallback() {
            public void onSuccess(String response) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "checkRoomStatus: [Success]:" + response);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onSuccess(response);
                }
            }

            public void onFailed(int code, String message) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "checkRoomStatus: [Failure]:" + message + ",code :" + code);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onFailed(code, message);
                }
            }
        }).start();
    }

    /**
     * Builds a CheckAgreement request from the config and token alone. The server's response
     * string is passed to the caller untouched.
     */
    public void checkAgreement(String token, final OpenChatCallback callback) {
        new OpenChatTask(new OpenChatResponse(), new OpenChatRequest.CheckAgreement(this.config, token), new OpenChatCallback() {
            public void onSuccess(String response) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "checkAgreement: [Success]:" + response);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onSuccess(response);
                }
            }

            public void onFailed(int code, String message) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "checkAgreement: [Failure]:" + message + ",code :" + code);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onFailed(code, message);
                }
            }
        }).start();
    }

    /**
     * This is the only operation that checks its inputs before doing work. An empty token, or a
     * config that fails isOK, ends the call here.
     */
    public void openAgreement(Activity activity, String token, JSONObject openChatTosInfo, int openChatId, final OpenChatCallback callback) {
        if (TextUtils.isEmpty(token) || !this.config.isOK()) {
            // On bad input the caller receives code 3, which is ApiResult.ERROR_PARAMS, with an
            // empty message. If the callback is null, the call returns without reporting anything.
            if (callback != null) {
                UniSdkUtils.i(TAG, "parameters error :" + (openChatTosInfo != null ? openChatTosInfo.toString() : ""));
                callback.onFailed(3, "");
                return;
            }
            return;
        }
        UniSdkUtils.i(TAG, "openAgreement");
        // Launches the terms screen with the fixed gateway path and the terms info serialized as
        // JSON text, or an empty string when it is null. The screen reports back through the
        // wrapper below, which logs success without the response body.
        UniLineOpenChatTosActivity.start(activity, this.config, token, "/open-chat-gateway/v1.0/terms", openChatTosInfo != null ? openChatTosInfo.toString() : "", openChatId, new OpenChatCallback() {
            public void onSuccess(String response) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "openAgreement: [Success]");
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onSuccess(response);
                }
            }

            public void onFailed(int code, String message) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "openAgreement: [Failure]:" + message + ",code :" + code);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onFailed(code, message);
                }
            }
        });
    }

    /**
     * roomInfo is captured as final so that the success log can include it next to the server
     * response.
     */
    public void createRoom(String token, final JSONObject roomInfo, final OpenChatCallback callback) {
        new OpenChatTask(new OpenChatResponse(), new OpenChatRequest.CreateRoom(this.config, token, roomInfo), new OpenChatCallback() {
            public void onSuccess(String response) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "createRoom: [Success]:" + response + ", roomInfo:" + roomInfo);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onSuccess(response);
                }
            }

            public void onFailed(int code, String message) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "createRoom: [Failure]:" + message + ",code :" + code);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onFailed(code, message);
                }
            }
        }).start();
    }

    /**
     * The log lines inside this wrapper carry the createRoom label and include openChatId, so
     * search the logs by that label.
     */
    public void getRoomInfo(String token, final String openChatId, final OpenChatCallback callback) {
        new OpenChatTask(new OpenChatResponse(), new OpenChatRequest.GetRoomInfo(this.config, token, openChatId), new OpenChatCallback() {
            public void onSuccess(String response) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "createRoom: [Success]:" + response + ", openChatSDK:" + openChatId);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onSuccess(response);
                }
            }

            public void onFailed(int code, String message) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "createRoom: [Failure]:" + message + ",code :" + code);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onFailed(code, message);
                }
            }
        }).start();
    }

    /**
     * roomsInfo must not be null, because it is read directly below. Missing keys fall back to
     * org.json defaults: an empty string, false, or the -1 sentinel for limit.
     */
    public void getAllRooms(String token, JSONObject roomsInfo, final OpenChatCallback callback) {
        UniSdkUtils.i(TAG, "getAllRooms: roomsInfo:" + roomsInfo);
        String sort = roomsInfo.optString("sort");
        String tags = roomsInfo.optString("tags");
        String continuationToken = roomsInfo.optString("continuationToken");
        // filterByUserRegion is always sent, as "true" or "false", even when the key is absent.
        boolean filterByUserRegion = roomsInfo.optBoolean("filterByUserRegion");
        // -1 marks that no limit was given. In that case the parameter name passed to the builder
        // below is empty instead of "limit". For example, {"limit":20} adds limit=20, while {}
        // passes an empty name with the value "-1".
        int limit = roomsInfo.optInt("limit", -1);
        // The built query string and the original roomsInfo object are both handed to
        // GetAllRoomList.
        new OpenChatTask(new OpenChatResponse(), new OpenChatRequest.GetAllRoomList(this.config, token, new QueryStringBuilder().addParam("sort", sort).addParam("tags", tags).addParam("continuationToken", continuationToken).addParam("filterByUserRegion", String.valueOf(filterByUserRegion)).addParam(limit == -1 ? "" : "limit", String.valueOf(limit)).build(), roomsInfo), new OpenChatCallback() {
            public void onSuccess(String response) {
                // The text labelled roomsInfo in this log repeats the response, not the request
                // options.
                UniSdkUtils.i(OpenChatApiImpl.TAG, "getAllRooms: [Success]:" + response + ", roomsInfo:" + response);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onSuccess(response);
                }
            }

            public void onFailed(int code, String message) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "getAllRooms: [Failure]:" + message + ",code :" + code);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onFailed(code, message);
                }
            }
        }).start();
    }

    /**
     * roomsInfo must not be null. Only continuationToken and limit are read from it, and language
     * goes to the request as a separate argument.
     */
    public void getJoinedRooms(String token, JSONObject roomsInfo, String language, final OpenChatCallback callback) {
        int limit = roomsInfo.optInt("limit", -1);
        // limit uses the same -1 convention as getAllRooms, so an absent limit passes an empty
        // parameter name. The wrapper's log lines are labelled joinRoom.
        new OpenChatTask(new OpenChatResponse(), new OpenChatRequest.GetJoinedRoomList(this.config, token, language, new QueryStringBuilder().addParam("continuationToken", roomsInfo.optString("continuationToken")).addParam(limit == -1 ? "" : "limit", String.valueOf(limit)).build()), new OpenChatCallback() {
            public void onSuccess(String response) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "joinRoom: [Success]:" + response);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onSuccess(response);
                }
            }

            public void onFailed(int code, String message) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "joinRoom: [Failure]:" + message + ",code :" + code);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onFailed(code, message);
                }
            }
        }).start();
    }

    /**
     * inviteTicket goes into the JoinRoom request along with the room id. Whatever the server
     * accepts or rejects comes back through onSuccess or onFailed.
     */
    public void joinRoom(String token, String openChatId, String inviteTicket, final OpenChatCallback callback) {
        new OpenChatTask(new OpenChatResponse(), new OpenChatRequest.JoinRoom(this.config, token, openChatId, inviteTicket), new OpenChatCallback() {
            public void onSuccess(String response) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "joinRoom: [Success]:" + response);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onSuccess(response);
                }
            }

            public void onFailed(int code, String message) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "joinRoom: [Failure]:" + message + ",code :" + code);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onFailed(code, message);
                }
            }
        }).start();
    }

    /**
     * Builds a CheckJoinedRoom request for one room. The answer is whatever string the server
     * returns, forwarded as it is.
     */
    public void hasJoined(String token, String openChatId, final OpenChatCallback callback) {
        new OpenChatTask(new OpenChatResponse(), new OpenChatRequest.CheckJoinedRoom(this.config, token, openChatId), new OpenChatCallback() {
            public void onSuccess(String response) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "hasJoined: [Success]:" + response);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onSuccess(response);
                }
            }

            public void onFailed(int code, String message) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "hasJoined: [Failure]:" + message + ",code :" + code);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onFailed(code, message);
                }
            }
        }).start();
    }

    /**
     * imagePath is passed to the UpdateRoomImage request as given; this method neither checks nor
     * reads the file.
     */
    public void updateRoomPicture(String token, String openChatId, String imagePath, final OpenChatCallback callback) {
        new OpenChatTask(new OpenChatResponse(), new OpenChatRequest.UpdateRoomImage(this.config, token, openChatId, imagePath), new OpenChatCallback() {
            public void onSuccess(String response) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "updateRoomPicture: [Success]:" + response);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onSuccess(response);
                }
            }

            public void onFailed(int code, String message) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "updateRoomPicture: [Failure]:" + message + ",code :" + code);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onFailed(code, message);
                }
            }
        }).start();
    }

    /**
     * The wrapper's log lines carry the updateMyPictureInRoom label, even though this call sends
     * an UpdateDisplayName request.
     */
    public void updateMyDisplayNameInRoom(String token, String openChatId, String displayName, final OpenChatCallback callback) {
        new OpenChatTask(new OpenChatResponse(), new OpenChatRequest.UpdateDisplayName(this.config, token, openChatId, displayName), new OpenChatCallback() {
            public void onSuccess(String response) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "updateMyPictureInRoom: [Success]:" + response);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onSuccess(response);
                }
            }

            public void onFailed(int code, String message) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "updateMyPictureInRoom: [Failure]:" + message + ",code :" + code);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onFailed(code, message);
                }
            }
        }).start();
    }

    /**
     * Sends an UpdateUserImage request with the path as given, changing the caller's own picture
     * in one room rather than the room's picture.
     */
    public void updateMyPictureInRoom(String token, String openChatId, String imagePath, final OpenChatCallback callback) {
        new OpenChatTask(new OpenChatResponse(), new OpenChatRequest.UpdateUserImage(this.config, token, openChatId, imagePath), new OpenChatCallback() {
            public void onSuccess(String response) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "updateMyPictureInRoom: [Success]:" + response);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onSuccess(response);
                }
            }

            public void onFailed(int code, String message) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "updateMyPictureInRoom: [Failure]:" + message + ",code :" + code);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onFailed(code, message);
                }
            }
        }).start();
    }

    /**
     * messageType and messageBody are passed unchanged to the SendMessages request; no validation
     * or encoding happens at this level.
     */
    public void sendMessages(String token, String openChatId, String messageType, String messageBody, final OpenChatCallback callback) {
        new OpenChatTask(new OpenChatResponse(), new OpenChatRequest.SendMessages(this.config, token, openChatId, messageType, messageBody), new OpenChatCallback() {
            public void onSuccess(String response) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "sendMessages: [Success]:" + response);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onSuccess(response);
                }
            }

            public void onFailed(int code, String message) {
                UniSdkUtils.i(OpenChatApiImpl.TAG, "sendMessages: [Failure]:" + message + ",code :" + code);
                OpenChatCallback openChatCallback = callback;
                if (openChatCallback != null) {
                    openChatCallback.onFailed(code, message);
                }
            }
        }).start();
    }
}
