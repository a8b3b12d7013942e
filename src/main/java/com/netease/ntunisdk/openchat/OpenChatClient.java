/*
 * Routes OpenChat requests, named by a string, to helpers that check the JSON arguments and then
 * call the matching method on the API object built in init. The client is a single shared
 * instance, and init must run before any request because the helpers use openChatApi without a
 * null check. Every request's result passes through a wrapper in executeOpenChatApi that watches
 * for auth error codes, signs in once through the Line Game wrapper and reruns the request with
 * the new token. Failures reach the caller as a numeric code plus JSON text carrying the same code
 * and a msg: 3 bad input or token, 4 missing storage permission, 5 sign-in needed, 6 auth failure
 * after a retry, 9 unknown api.
 */
package com.netease.ntunisdk.openchat;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.netease.ntunisdk.UniLineGameApiWrapper;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * One client serves the whole process; the constructor is private, so instances come only from
 * getInstance.
 */
public class OpenChatClient {
    private final static String TAG = "OpenChat";

    /**
     * Request code handed to openAgreement whenever the terms-of-use screen is opened; it is
     * public so other code can compare against the same value.
     */
    public final static int TOS_REQ_CODE = 113;

    /**
     * Pending callbacks keyed by an id; the concurrent map lets lookups from other threads proceed
     * without outside locking.
     */
    private ConcurrentHashMap<String, OpenChatCallback> mCallbacks =
            new ConcurrentHashMap<String, OpenChatCallback>();

    private UniLineGameApiWrapper uniLineGameApiWrapper;
    private static OpenChatClient instance = null;
    private OpenChatApiImpl openChatApi;

    private OpenChatClient() {}

    /**
     * Creates the instance lazily; the second null check inside the class lock stops two threads
     * that both saw null from each building their own client.
     */
    public static OpenChatClient getInstance() {
        if (instance == null) {
            synchronized (OpenChatClient.class) {
                if (instance == null) {
                    instance = new OpenChatClient();
                }
            }
        }
        return instance;
    }

    /**
     * Removes as it returns, so each stored callback is handed out at most once and a second call
     * with the same id gets null.
     */
    public OpenChatCallback getCallback(String callbackId) {
        return mCallbacks.remove(callbackId);
    }

    /**
     * Must run before openChatApi; config must not be null, because genOpenChatApi reads it
     * without a check. The cast holds because genOpenChatApi always builds an OpenChatApiImpl.
     */
    public void init(JSONObject config, String appId, UniLineGameApiWrapper uniLineGameApiWrapper) {
        openChatApi = (OpenChatApiImpl) genOpenChatApi(config, appId);
        this.uniLineGameApiWrapper = uniLineGameApiWrapper;
    }

    /**
     * Each setting falls back to a default when its key is absent. For example, config {} with
     * defaultAppId "abc" yields appId "abc", version "v1.0", url "", phase "RELEASE" and authType
     * "linegame", while config {"phase":"DEBUG"} changes only the phase.
     */
    private OpenChatApi genOpenChatApi(JSONObject config, String defaultAppId) {
        String appId = config.optString("appId", defaultAppId);
        String apiDomain = config.optString("apiDomain", "openchat-bridge-channel.line-apps.com");
        String version = config.optString("version", "v1.0");
        String url = config.optString("url", "");
        String phase = config.optString("phase", "RELEASE");
        String authType = config.optString("authType", "linegame");
        return new OpenChatApiImpl(appId, url, apiDomain, version, phase, authType);
    }

    /**
     * Synchronized so overlapping login attempts from concurrent retries do not start in parallel
     * on this client. With no wrapper, the caller fails at once with code 5 and no login is tried.
     * On success nextTask gets the new sign-in's token.
     */
    private synchronized void login(final OpenChatCallback nextTask, final OpenChatCallback cb) {
        if (uniLineGameApiWrapper != null) {
            UniSdkUtils.i(TAG, " Line Game login : start");
            uniLineGameApiWrapper.login(new UniLineGameApiWrapper.OnFetchCredentialCallback() {
                @Override
                public void onSuccess(String data) {
                    UniSdkUtils.i(TAG, " Line Game login : Success!");
                    if (nextTask != null) {
                        nextTask.onSuccess(data);
                    }
                }

                // The wrapper's own errcode and errmsg are dropped; the caller always sees code 5
                // with a JSON message.
                @Override
                public void onFailed(int errcode, String errmsg) {
                    UniSdkUtils.i(TAG, " Line Game login : onFailed!");
                    JSONObject errmsgjson = new JSONObject();
                    try {
                        errmsgjson.put("code", 5);
                        errmsgjson.put("msg", "require login");
                    } catch (Exception e) {
                    }
                    cb.onFailed(5, errmsgjson.toString());
                }

                // Unlike the failure path, a skipped sign-in reports the plain text "require
                // login" rather than JSON, so callers parsing msg as JSON must allow for both
                // forms.
                @Override
                public void onSkip() {
                    cb.onFailed(5, "require login");
                }
            });
        } else {
            UniSdkUtils.i(TAG, "openChatApi: login failed");
            JSONObject errmsgjson = new JSONObject();
            try {
                errmsgjson.put("code", 5);
                errmsgjson.put("msg", "require login");
            } catch (Exception e) {
            }
            cb.onFailed(5, errmsgjson.toString());
        }
    }

    /**
     * Public entry point: api picks the operation, token is the current sign-in token, and
     * jsonObject carries the operation's arguments.
     */
    public void openChatApi(final Activity activity, final String api, final String token, final JSONObject jsonObject,
                            final OpenChatCallback cb) {
        UniSdkUtils.i(TAG, "openChatApi: start");
        // Clearing the flag here, and not in executeOpenChatApi, gives each top-level request
        // exactly one sign-in retry, while the rerun after a sign-in still sees the flag set.
        Runtime.getInstance().resetRetryLogin();
        executeOpenChatApi(activity, api, token, jsonObject, cb);
    }

    /**
     * Can run twice for one request: first with the caller's token, then again from the login
     * callback with the new token. The second run shares the retry flag, so another auth error
     * then ends in code 6 instead of looping.
     */
    private void executeOpenChatApi(final Activity activity, final String api, final String token, final JSONObject jsonObject,
                                    final OpenChatCallback cb) {
        handOutApi(activity, api, token, jsonObject, new OpenChatCallback() {
            @Override
            public void onSuccess(String response) {
                if (cb != null) {
                    cb.onSuccess(response);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                // The original code is kept unless an auth error on an already-retried request
                // turns it into 6.
                int retErrCode = errorCode;
                if (errorMessage != null) {
                    try {
                        // errorMessage must be JSON text for auth errors to be seen; plain text
                        // throws here, is caught below and is reported unchanged.
                        JSONObject errJson = new JSONObject(errorMessage);
                        errJson.optInt("statusCode", 0);
                        String code = errJson.optString("code", "");
                        // The forbidden code is compared without regard to case, but the two
                        // prefixes are case sensitive: "plug_api_forbidden" triggers a sign-in,
                        // while "plug_api_auth_expired" does not and is passed straight to the
                        // caller.
                        if ("PLUG_API_FORBIDDEN".equalsIgnoreCase(code)
                                || code.startsWith("PLUG_API_AUTH")
                                || code.startsWith("COMMONAUTH_")) {
                            // Retry once after a fresh login; a second auth failure reports code 6
                            if (!Runtime.getInstance().hasRetryLogin()) {
                                Runtime.getInstance().setHasRetryLogin();
                                UniSdkUtils.i(TAG, "openChatApi: need login!");
                                // On login success the whole request is run again with the new
                                // sign-in's token; on login failure or skip the caller gets code 5
                                // instead, and the original server error is not reported.
                                login(new OpenChatCallback() {
                                    @Override
                                    public void onSuccess(String newToken) {
                                        executeOpenChatApi(activity, api, newToken, jsonObject, cb);
                                    }

                                    @Override
                                    public void onFailed(int errorCode, String errorMessage) {
                                        // not called: login reports its failures to cb itself
                                    }
                                }, cb);
                                // Returning here leaves the caller's callback to be answered by
                                // the rerun request or by login's code 5.
                                return;
                            } else {
                                // The server's errorMessage is still passed along, only the code
                                // changes.
                                retErrCode = 6;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached for non-auth errors, for messages that are not JSON and for a second
                // auth failure.
                cb.onFailed(retErrCode, errorMessage);
            }
        });

    }

    /**
     * Switches on the api string, so a null api throws before any callback is called; every named
     * case hands the same cb through, so the retry wrapper sees each outcome.
     */
    private void handOutApi(Activity activity, String api, final String token, final JSONObject jsonObject,
                            final OpenChatCallback cb) {
        switch (api) {
            case "createRoom":
                createRoom(token, jsonObject, cb);
                break;

            case "getRoomInfo":
                getRoomInfo(token, jsonObject, cb);
                break;

            case "joinRoom":
                joinRoom(token, jsonObject, cb);
                break;

            // Two names lead to the same membership check.
            case "checkRoomHasJoined":
            case "checkJoinedRoom":
                checkRoomHasJoined(token, jsonObject, cb);
                break;

            case "updateRoomProfileName":
                updateProfileName(activity, token,jsonObject,cb);
                break;

            case "updateRoomImage":
                updateRoomImage(activity,token,jsonObject,cb);
                break;

            case "updateRoomProfileImage":
                updateMyImageInRoom(activity,token,jsonObject,cb);
                break;

            case "sendMessage":
                sendMessagesToOpenChatRoom(token, jsonObject, cb);
                break;

            case "getJoinedRoomList":
                getJoinedRooms(token,jsonObject,cb);
                break;

            case "getAllRoomList":
                getAllRooms(token,jsonObject,cb);
                break;

            case "openChatTos":
                openChatTos(activity, token, jsonObject, cb);
                break;

            case "checkStatusOfTermsOfUser":
                checkOpenChatTos(token, jsonObject, cb);
                break;

            case "checkOpenChatRoomHasCreated":
                checkOpenChatRoomHasCreated(token, jsonObject, cb);
                break;

            // Unknown names fail at once with code 9 and the rejected name inside msg.
            default:
                JSONObject hintMessageJson = new JSONObject();
                try {
                    hintMessageJson.put("code", 9);
                    hintMessageJson.put("msg", "not support:" + api);
                } catch (Exception e) {
                }
                cb.onFailed(9, hintMessageJson.toString());
                break;
        }
    }

    /**
     * The activity argument is not read; only openchatId and bodyJSON are used.
     */
    private void updateProfileName(Activity activity,final String token, final JSONObject jsonObject,
                                   final OpenChatCallback cb){
        if (jsonObject == null) {
            UniSdkUtils.i(TAG, "updateProfileName : Error, JSONObject is Null!");
            JSONObject hintMessage = new JSONObject();
            try {
                hintMessage.put("code", 3);
                hintMessage.put("msg", "JSONObject is Null!");
            } catch (Exception e) {
            }
            cb.onFailed(3, hintMessage.toString());
            return;
        }
        UniSdkUtils.i(TAG, "updateProfileName:" + jsonObject.toString());
        String openChatId = jsonObject.optString("openchatId");
        try {
            // bodyJSON may arrive as a nested object or as JSON text; when it is missing,
            // optString gives "" and parsing "" throws, so the caller gets code 3 "JSONObject is
            // Error!".
            JSONObject bodyJson = jsonObject.optJSONObject("bodyJSON");
            if (bodyJson == null) {
                String bodyString = jsonObject.optString("bodyJSON");
                bodyJson = new JSONObject(bodyString);
            }

            String body = bodyJson.toString();
            UniSdkUtils.i(TAG, "updateProfileName: messages:" + body);
            openChatApi.updateMyDisplayNameInRoom(token, openChatId, body, cb);
        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.i(TAG, "updateProfileName : messages is Error!");
            JSONObject hintMessage = new JSONObject();
            try {
                hintMessage.put("code", 3);
                hintMessage.put("msg", "JSONObject is Error!");
            } catch (Exception ex) {
            }
            cb.onFailed(3, hintMessage.toString());
        }
    }

    /**
     * Checks the image path before uploading: files under the app's own data or external-files
     * parent directories skip the permission check, all other paths need READ_EXTERNAL_STORAGE or
     * fail with code 4.
     */
    private void updateRoomImage(Activity activity, final String token, final JSONObject jsonObject,
                                   final OpenChatCallback cb) {
        if (jsonObject == null) {
            UniSdkUtils.i(TAG, "updateRoomImage : Error, JSONObject is Null!");
            JSONObject hintMessage = new JSONObject();
            try {
                hintMessage.put("code", 3);
                hintMessage.put("msg", "updateRoomImage : Error, JSONObject is Null!");
            } catch (Exception e) {
            }
            cb.onFailed(3, hintMessage.toString());
            return;
        }
        UniSdkUtils.i(TAG, "updateRoomImage:" + jsonObject.toString());
        String openChatId = jsonObject.optString("openchatId");
        String filepath = jsonObject.optString("filepath");
        UniSdkUtils.i(TAG, "filepath:" + filepath);
        // Files inside the app's own directories need no storage permission
        boolean mustHasStoragePermission = true;
        // Canonical paths resolve ".." and links before the prefix test. For example, if
        // getFilesDir() is /data/user/0/app/files, its parent /data/user/0/app matches
        // /data/user/0/app/cache/a.png. If anything throws, such as getExternalFilesDir returning
        // null, the flag stays true and the permission is required.
        try {
            File file = new File(filepath);
            if (file.getCanonicalPath().startsWith(activity.getFilesDir().getParentFile().getCanonicalPath())
                    || file.getCanonicalPath().startsWith(activity.getExternalFilesDir("").getParentFile().getCanonicalPath())) {
                mustHasStoragePermission = false;
            }
        }catch (Throwable ignored) {
        }
        // The upload starts only when the path was found to be app-owned or the permission is
        // granted.
        if(mustHasStoragePermission && ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            UniSdkUtils.i(TAG, "updateRoomImage : Error, Need READ_EXTERNAL_STORAGE permission!");
            JSONObject hintMessage = new JSONObject();
            try {
                hintMessage.put("code", 4);
                hintMessage.put("msg", "Need READ_EXTERNAL_STORAGE permission!");
            } catch (Exception e) {
            }
            cb.onFailed(4, hintMessage.toString());
            return;
        }
        openChatApi.updateRoomPicture(token, openChatId, filepath, cb);
    }

    /**
     * Follows the same path and permission rules as updateRoomImage but updates the caller's own
     * picture in the room; the failure log reuses the updateRoomImage label.
     */
    private void updateMyImageInRoom(Activity activity, final String token, final JSONObject jsonObject,
                                   final OpenChatCallback cb) {
        if (jsonObject == null) {
            JSONObject hintMessage = new JSONObject();
            try {
                hintMessage.put("code", 3);
                hintMessage.put("msg", "JSONObject is Null!");
            } catch (Exception e) {
            }
            cb.onFailed(3, hintMessage.toString());
            return;
        }
        UniSdkUtils.i(TAG, "updateMyImageInRoom:" + jsonObject.toString());
        String openChatId = jsonObject.optString("openchatId");
        String filepath = jsonObject.optString("filepath");
        // Files inside the app's own directories need no storage permission
        boolean mustHasStoragePermission = true;
        try {
            File file = new File(filepath);
            if (file.getCanonicalPath().startsWith(activity.getFilesDir().getParentFile().getCanonicalPath())
                    || file.getCanonicalPath().startsWith(activity.getExternalFilesDir("").getParentFile().getCanonicalPath())) {
                mustHasStoragePermission = false;
            }
        }catch (Throwable ignored) {
        }
        if(mustHasStoragePermission && ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            UniSdkUtils.i(TAG, "updateRoomImage : Error, Need READ_EXTERNAL_STORAGE permission!");
            JSONObject hintMessage = new JSONObject();
            try {
                hintMessage.put("code", 4);
                hintMessage.put("msg", "Need READ_EXTERNAL_STORAGE permission!");
            } catch (Exception e) {
            }
            cb.onFailed(4, hintMessage.toString());
            return;
        }
        UniSdkUtils.i(TAG, "filepath:" + filepath);
        openChatApi.updateMyPictureInRoom(token, openChatId, filepath, cb);
    }

    /**
     * bodyJSON is not parsed or checked here: it is passed on as text, "" when absent, together
     * with the whole request object.
     */
    private void getJoinedRooms(final String token, final JSONObject jsonObject, final OpenChatCallback cb) {
        if (jsonObject == null) {
            UniSdkUtils.i(TAG, "getJoinedRooms : Error, JSONObject is Null!");
            JSONObject hintMessage = new JSONObject();
            try {
                hintMessage.put("code", 3);
                hintMessage.put("msg", "JSONObject is Null!");
            } catch (Exception e) {
            }
            cb.onFailed(3, hintMessage.toString());
            return;
        }
        UniSdkUtils.i(TAG, "getJoinedRooms:\n" + jsonObject);
        String bodyJson = jsonObject.optString("bodyJSON");
        openChatApi.getJoinedRooms(token, jsonObject, bodyJson, cb);
    }

    /**
     * Only the null check happens here; the whole request object is passed on unchanged.
     */
    private void getAllRooms(final String token, final JSONObject jsonObject, final OpenChatCallback cb) {
        if (jsonObject == null) {
            UniSdkUtils.i(TAG, "checkOpenChatTos : Error, JSONObject is Null!");
            JSONObject hintMessage = new JSONObject();
            try {
                hintMessage.put("code", 3);
                hintMessage.put("msg", "JSONObject is Null!");
            } catch (Exception e) {
            }
            cb.onFailed(3, hintMessage.toString());
            return;
        }
        UniSdkUtils.i(TAG, "getAllRooms:\n" + jsonObject);
        openChatApi.getAllRooms(token, jsonObject, cb);
    }

    /**
     * Needs a non-empty token as well as the request object; both failures are reported as code 3.
     */
    private void sendMessagesToOpenChatRoom(final String token, final JSONObject jsonObject,
                                            final OpenChatCallback cb) {
        if (jsonObject == null) {
            UniSdkUtils.i(TAG, "sendMessagesToOpenChatRoom : Error, JSONObject is Null!");
            JSONObject hintMessage = new JSONObject();
            try {
                hintMessage.put("code", 3);
                hintMessage.put("msg", "JSONObject is Null!");
            } catch (Exception e) {
            }
            cb.onFailed(3, hintMessage.toString());
            return;
        }
        // Unlike most operations, an empty token is refused here before any network call, so it
        // does not reach the auth-retry path.
        if (TextUtils.isEmpty(token)) {
            UniSdkUtils.i(TAG, "sendMessagesToOpenChatRoom : Error, invalid token!");
            JSONObject hintMessage = new JSONObject();
            try {
                hintMessage.put("code", 3);
                hintMessage.put("msg", "Error, invalid token!");
            } catch (Exception e) {
            }
            cb.onFailed(3, hintMessage.toString());
            return;
        }
        UniSdkUtils.i(TAG, "sendMessagesToOpenChatRoom:\n" + jsonObject);
        String openChatId = jsonObject.optString("openchatId");
        // The chatId key supplies the room account id; openchatId and chatId both default to ""
        // when absent.
        String chatRoomAccountId = jsonObject.optString("chatId");
        try {
            JSONObject bodyJson = jsonObject.optJSONObject("bodyJSON");
            if (bodyJson == null) {
                String bodyString = jsonObject.optString("bodyJSON");
                bodyJson = new JSONObject(bodyString);
            }

            // The body is re-serialised from the parsed object, so text input is sent in
            // normalised form. On a parse failure msg echoes the whole request.
            String body = bodyJson.toString();
            UniSdkUtils.i(TAG, "sendMessagesToOpenChatRoom: messages:" + body);
            openChatApi.sendMessages(token, openChatId, chatRoomAccountId, body, cb);
        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.i(TAG, "sendMessagesToOpenChatRoom : messages is Error!");
            JSONObject hintMessage = new JSONObject();
            try {
                hintMessage.put("code", 3);
                hintMessage.put("msg", "body is error:" + jsonObject);
            } catch (Exception ex) {
            }
            cb.onFailed(3, hintMessage.toString());
        }
    }

    /**
     * The request object must be non-null but is not read further; only the token goes to
     * checkAgreement.
     */
    private void checkOpenChatTos(final String token, final JSONObject jsonObject, final OpenChatCallback cb) {
        if (jsonObject == null) {
            UniSdkUtils.i(TAG, "checkOpenChatTos : Error, JSONObject is Null!");
            JSONObject hintMessage = new JSONObject();
            try {
                hintMessage.put("code", 3);
                hintMessage.put("msg", "JSONObject is Null!");
            } catch (Exception e) {
            }
            cb.onFailed(3, hintMessage.toString());
            return;
        }
        UniSdkUtils.i(TAG, "checkOpenChatTos:\n" + jsonObject);
        openChatApi.checkAgreement(token, cb);
    }

    /**
     * Does not reject a null jsonObject; it goes to openAgreement as given. An empty or null token
     * fails with code 3 "invalid token".
     */
    private void openChatTos(Activity activity, final String token, JSONObject jsonObject, OpenChatCallback cb) {
        UniSdkUtils.i(TAG, "openChatTos: " + jsonObject);
        if (!TextUtils.isEmpty(token)) {
            openChatApi.openAgreement(activity, token, jsonObject, TOS_REQ_CODE, cb);
        } else {
            JSONObject hintMessage = new JSONObject();
            try {
                hintMessage.put("code", 3);
                hintMessage.put("msg", "invalid token");
            } catch (Exception e) {
            }
            cb.onFailed(3, hintMessage.toString());
        }
    }

    /**
     * An empty openchatId is not rejected here, unlike getRoomInfo and checkRoomHasJoined; "" is
     * passed to checkRoomStatus.
     */
    private void checkOpenChatRoomHasCreated(final String token, final JSONObject jsonObject, final OpenChatCallback cb) {
        if (jsonObject == null) {
            UniSdkUtils.i(TAG, "checkOpenChatRoomHasCreated : Error, JSONObject is Null!");
            JSONObject hintMessage = new JSONObject();
            try {
                hintMessage.put("code", 3);
                hintMessage.put("msg", "JSONObject is Null!");
            } catch (Exception e) {
            }
            cb.onFailed(3, hintMessage.toString());
            return;
        }
        UniSdkUtils.i(TAG, "checkOpenChatRoomHasCreated:\n" + jsonObject);
        String openChatId = jsonObject.optString("openchatId");
        openChatApi.checkRoomStatus(token, openChatId, cb);
    }

    /**
     * Both a null request object and a missing or empty openchatId fail early with code 3.
     */
    private void getRoomInfo(final String token, final JSONObject jsonObject, final OpenChatCallback cb) {
        if (jsonObject == null) {
            UniSdkUtils.i(TAG, "getRoomInfo : Error, JSONObject is Null!");
            JSONObject hintMessage = new JSONObject();
            try {
                hintMessage.put("code", 3);
                hintMessage.put("msg", "JSONObject is Null!");
            } catch (Exception e) {
            }
            cb.onFailed(3, hintMessage.toString());
            return;
        }
        UniSdkUtils.i(TAG, "getRoomInfo:\n" + jsonObject);
        String openChatId = jsonObject.optString("openchatId");
        if (TextUtils.isEmpty(openChatId)) {
            UniSdkUtils.i(TAG, "getRoomInfo : Error, openChatId is Null!");
            JSONObject hintMessage = new JSONObject();
            try {
                hintMessage.put("code", 3);
                hintMessage.put("msg", "openChatId is null!");
            } catch (Exception e) {
            }
            cb.onFailed(3, hintMessage.toString());
            return;
        }
        openChatApi.getRoomInfo(token, openChatId, cb);
    }

    private void createRoom(final String token, final JSONObject jsonObject, final OpenChatCallback cb) {
        if (jsonObject == null) {
            UniSdkUtils.i(TAG, "createRoom : Error, JSONObject is Null!");
            JSONObject hintMessage = new JSONObject();
            try {
                hintMessage.put("code", 3);
                hintMessage.put("msg", "JSONObject is Null!");
            } catch (Exception e) {
            }
            cb.onFailed(3, hintMessage.toString());
            return;
        }
        UniSdkUtils.i(TAG, "createRoom:\n" + jsonObject);
        JSONObject roomInfo;
        try {
            // optString also covers a nested bodyJSON object, because org.json returns its JSON
            // text; a missing key gives "", which fails to parse and reports code 3 with the
            // request echoed.
            String roomInfoString = jsonObject.optString("bodyJSON");
            roomInfo = new JSONObject(roomInfoString);
        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.i(TAG, "createRoom : RoomInfo is Error!");
            JSONObject hintMessage = new JSONObject();
            try {
                hintMessage.put("code", 3);
                hintMessage.put("msg", "JSONObject is error:" + jsonObject);
            } catch (Exception ex) {
            }
            cb.onFailed(3, hintMessage.toString());
            return;
        }

        UniSdkUtils.i(TAG, "createOpenChatRoom: roomInfo:" + roomInfo.toString());
        openChatApi.createRoom(token, roomInfo, cb);
    }

    /**
     * The body is checked for valid JSON but sent on as text; a missing or empty body ends in the
     * generic code 3 at the bottom instead of a request.
     */
    private void joinRoom(final String token, final JSONObject jsonObject, final OpenChatCallback cb) {
        if (jsonObject == null) {
            UniSdkUtils.i(TAG, "joinOpenChatRoom : Error, JSONObject is Null!");
            JSONObject hintMessage = new JSONObject();
            try {
                hintMessage.put("code", 3);
                hintMessage.put("msg", "JSONObject is Null!");
            } catch (Exception e) {
            }
            cb.onFailed(3, hintMessage.toString());
            return;
        }
        UniSdkUtils.i(TAG, "joinOpenChatRoom:\n" + jsonObject);
        String openChatId = jsonObject.optString("openchatId");
        // The outer catch handles only unexpected errors and then falls through to the generic
        // failure below.
        try {
            JSONObject bodyJson = jsonObject.optJSONObject("bodyJSON");
            String body;
            if (bodyJson == null) {
                body = jsonObject.optString("bodyJSON");
            } else {
                body = bodyJson.toString();
            }
            // Non-empty text that does not parse gets its own message, "request body is error!",
            // and returns at once.
            if (!TextUtils.isEmpty(body)) {
                try {
                    new JSONObject(body);
                } catch (Exception e) {
                    JSONObject hintMessage = new JSONObject();
                    try {
                        hintMessage.put("code", 3);
                        hintMessage.put("msg", "request body is error!");
                    } catch (Exception ex) {
                    }
                    cb.onFailed(3, hintMessage.toString());
                    return;
                }

                openChatApi.joinRoom(token, openChatId, body, cb);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the body is empty or an unexpected exception was caught; the log line
        // carries the send-message label.
        UniSdkUtils.i(TAG, "sendMessagesToOpenChatRoom : messages is Error!");
        JSONObject hintMessage = new JSONObject();
        try {
            hintMessage.put("code", 3);
            hintMessage.put("msg", "JSONObject is Error!");
        } catch (Exception ex) {
        }
        cb.onFailed(3, hintMessage.toString());
    }

    /**
     * A null request object or an empty openchatId fails with code 3 before hasJoined is called.
     */
    private void checkRoomHasJoined(final String token, final JSONObject jsonObject, final OpenChatCallback cb) {
        if (jsonObject == null) {
            UniSdkUtils.i(TAG, "checkRoomHasJoined : Error, JSONObject is Null!");
            JSONObject hintMessage = new JSONObject();
            try {
                hintMessage.put("code", 3);
                hintMessage.put("msg", "JSONObject is Null!");
            } catch (Exception e) {
            }
            cb.onFailed(3, hintMessage.toString());
            return;
        }
        UniSdkUtils.i(TAG, "checkRoomHasJoined:\n" + jsonObject);
        String openChatId = jsonObject.optString("openchatId");
        if(TextUtils.isEmpty(openChatId)){
            UniSdkUtils.i(TAG, "checkRoomHasJoined : Error, openchatId is Null!");
            JSONObject hintMessage = new JSONObject();
            try {
                hintMessage.put("code", 3);
                hintMessage.put("msg", "openchatId is Null!");
            } catch (Exception e) {
            }
            cb.onFailed(3, hintMessage.toString());
            return;
        }
        openChatApi.hasJoined(token, openChatId, cb);
    }
}
