/*
 * Request classes for the open chat HTTP API, each fixing its method, URL path and body for one
 * operation. Every subclass passes its path segments to the shared constructor, which calls
 * wrapUrl to join them onto the configured domain. Most paths put config.authenticationType in as
 * a segment. getHeaders in the base adds the app id and user token to the inherited headers map,
 * and subclasses add a Content-Type. The two image uploads send a multipart form: writeDataHeader
 * and writeDataTail write the part header and the closing boundary that must surround the image
 * bytes returned by getBodyJSON.
 */
package com.netease.ntunisdk.openchat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.netease.ntunisdk.net.Request;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class OpenChatRequest extends Request {

    /**
     * Supplies the domain for the URL, the appId header and, for most subclasses, the
     * authenticationType path segment.
     */
    protected OpenChatApiConfig config;
    /**
     * Sent unchanged as the X-Linegame-UserToken header; a null token is put into the map as null.
     */
    protected String token;

    /**
     * GET /api/{authenticationType}/v1/openchats, with the query string appended as given.
     */
    public static class GetAllRoomList extends OpenChatRequest {
        private JSONObject data;

        /**
         * 获取 openChat 列表
         *
         * @param config
         *         open chat SDK 的配置
         */
        public GetAllRoomList(OpenChatApiConfig config, String token, String queryStr, JSONObject data) {
            super(config, "GET", token, queryStr, "/api/", config.authenticationType, "/v1/openchats");
            // A null argument is replaced by an empty object, so the field is never null.
            if (data == null) {
                data = new JSONObject();
            }
            this.data = data;
        }

        @Override
        public HashMap<String, String> getHeaders() {
            HashMap<String, String> headers = super.getHeaders();
            headers.put("Content-Type", "application/json");
            return headers;
        }

        @Override
        public byte[] getBodyJSON() {
            return null;
        }

    }

    /**
     * GET /api/{authenticationType}/v1/openchats/members/me/chats, with an optional string body.
     */
    public static class GetJoinedRoomList extends OpenChatRequest {
        private String data;

        /**
         *获取加入的聊天室列表
         * @param config
         *         open chat SDK 的配置
         */
        public GetJoinedRoomList(OpenChatApiConfig config, String token, String data, String queryStr) {
            super(config, "GET", token, queryStr, "/api/", config.authenticationType, "/v1/openchats/members/me/chats");
            this.data = data;
        }

        @Override
        public HashMap<String, String> getHeaders() {
            HashMap<String, String> headers = super.getHeaders();
            headers.put("Content-Type", "application/json");
            return headers;
        }


        @Override
        public byte[] getBodyJSON() {
            // An empty or null string sends no body rather than an empty one.
            if (TextUtils.isEmpty(data))
                return null;
            byte[] d = null;
            // The body is encoded as UTF-8; if encoding throws, d is still null and no body is
            // sent.
            try {
                d = data.getBytes("UTF-8");
                return d;
            }
            catch (Exception e) {
            }
            return d;
        }


    }

    /**
     * 创建聊天室
     */
    public static class CreateRoom extends OpenChatRequest {

        JSONObject bodyJSON;

        /**
         * POST /api/{authenticationType}/v1/openchats with a JSON object body, for example
         * RoomInfo.toJsonStr parsed into an object.
         */
        public CreateRoom(OpenChatApiConfig config, String token, JSONObject bodyJSON) {
            super(config, "POST", token, null, "/api/", config.authenticationType, "/v1/openchats");
            this.bodyJSON = bodyJSON;
        }

        @Override
        public byte[] getBodyJSON() {
            // A null object gives no body; otherwise the object is serialized and encoded with the
            // platform default charset.
            return bodyJSON != null ? bodyJSON.toString().getBytes() : null;
        }

        @Override
        public HashMap<String, String> getHeaders() {
            // The base getHeaders fills the inherited headers field and returns that same map, so
            // writing to the field here changes the map that is returned.
            super.getHeaders();
            headers.put("Content-Type", "application/json");
            return headers;
        }
    }

    /**
     * 加入聊天室
     */
    public static class JoinRoom extends OpenChatRequest {

        private String bodyJson;

        /**
         * @param config open chat SDK 的配置
         */
        public JoinRoom(OpenChatApiConfig config, String token, String roomId, String bodyJson) {
            // roomId is joined inside a single segment, so a roomId of "r1" gives the path
            // /v1/openchats/r1/join after the /api/{authenticationType} prefix.
            super(config, "POST", token, null, "/api/", config.authenticationType, "/v1/openchats/" + roomId + "/join");
            this.bodyJson = bodyJson;
        }

        @Override
        public byte[] getBodyJSON() {
            // The string is sent as it stands, encoded with the platform default charset.
            return bodyJson.getBytes();
        }

        @Override
        public HashMap<String, String> getHeaders() {
            super.getHeaders();
            headers.put("Content-Type", "application/json");
            return headers;
        }
    }

    /**
     * 获取聊天室信息
     */
    public static class GetRoomInfo extends OpenChatRequest {

        /**
         * @param config open chat SDK 的配置
         */
        public GetRoomInfo(OpenChatApiConfig config, String token, String roomId) {
            super(config, "GET", token, null, "/api/", config.authenticationType, "/v1/openchats/", roomId);
        }
    }

    /**
     * 检查是否已加入聊天室
     */
    public static class CheckJoinedRoom extends OpenChatRequest {

        /**
         * @param config open chat SDK 的配置
         */
        public CheckJoinedRoom(OpenChatApiConfig config, String token, String roomId) {
            // Same prefix as GetRoomInfo, with /members/me/status added after the room id.
            super(config, "GET", token, null, "/api/", config.authenticationType, "/v1/openchats/", roomId, "/members/me/status");
        }
    }

    /**
     * 发送聊天信息
     */
    public static class SendMessages extends OpenChatRequest {

        private String messages;

        /**
         * @param config open chat SDK 的配置
         */
        public SendMessages(OpenChatApiConfig config, String token, String roomId, String chatId, String message) {
            // This path carries no authenticationType segment: "/api/linegame/v1/openchats/" loses
            // its trailing slash and gets "/" before "r1/chats/c1/message/send".
            super(config, "POST", token, null, "/api/linegame/v1/openchats/", roomId + "/chats/" + chatId + "/message/send");
            this.messages = message;
        }

        @Override
        public HashMap<String, String> getHeaders() {
            super.getHeaders();
            headers.put("Content-Type", "application/json");
            return headers;
        }

        @Override
        public byte[] getBodyJSON() {
            // The message string is the whole JSON body, encoded as UTF-8; a null message gives no
            // body.
            try {
                if (messages != null) {
                    return messages.getBytes("UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 检测是否同意openchat协议
     */
    public static class CheckAgreement extends OpenChatRequest {

        /**
         * @param config open chat SDK 的配置
         */
        public CheckAgreement(OpenChatApiConfig config, String token) {
            // The only request whose path sits under /open-chat-gateway, with no /api or
            // authenticationType segment.
            super(config, "GET", token, null, "/open-chat-gateway/v1.0/agreement");
        }
    }

    /**
     * Subclasses pass the HTTP method string ("GET", "POST", "PUT") as id. The full URL is built
     * from config.domain, queryStr and the path segments before the base constructor runs.
     */
    public OpenChatRequest(OpenChatApiConfig config, String id, String token, String queryStr, String... servicesPrefix) {
        super(id, wrapUrl(config.domain, queryStr, servicesPrefix));
        this.token = token;
        this.config = config;
    }

    /**
     * Joins the path segments so that each one is preceded by exactly one slash. An empty segment
     * still adds a lone "/", and queryStr is appended with no separator of its own.
     */
    protected static String wrapUrl(String domain, String queryStr, String... servicesPrefix) {
        StringBuilder urlBuilder = new StringBuilder();
        if (!domain.startsWith("http://") && !domain.startsWith("https://")) {
            urlBuilder.append("https://");
        }
        urlBuilder.append(domain);
        for (String str : servicesPrefix) {
            // Only one trailing slash is removed: "a//" becomes "a/", so a double slash would
            // still appear in the URL.
            if (str.endsWith("/")) {
                // A segment that is just "/" adds nothing, so the "/" that follows it comes from
                // the next segment.
                if (str.length() == 1) {
                    continue;
                }
                str = str.substring(0, str.length() - 1);
            }
            if (!str.startsWith("/")) {
                urlBuilder.append("/");
            }
            urlBuilder.append(str);
        }

        // queryStr must already start with "?", as QueryStringBuilder.build produces by default;
        // an empty or null queryStr adds nothing.
        if (!TextUtils.isEmpty(queryStr)) {
            urlBuilder.append(queryStr); // queryStr has ? prefix
        }
        return urlBuilder.toString();
    }

    /**
     * Each call writes both auth headers into the same inherited map, so repeated calls overwrite
     * the values instead of adding duplicates.
     */
    @Override
    public HashMap<String, String> getHeaders() {
        headers.put("X-Linegame-AppId", config.appId);
        headers.put("X-Linegame-UserToken", token);
        return headers;
    }

    @Override
    public byte[] getBodyJSON() {
        return null;
    }

    /**
     * These do nothing by default, so requests other than the two multipart image uploads send
     * just the getBodyJSON bytes.
     */
    @Override
    public void writeDataHeader(DataOutputStream request) {
    }

    @Override
    public void writeDataTail(DataOutputStream request) {
    }

    /**
     * 上传图片
     */
    public static class UpdateUserImage extends OpenChatRequest {
        private static final String LINE_FEED = "\r\n";
        private String imagePath;
        String attachmentFileName;
        /**
         * Generated once per instance. The Content-Type header and the body delimiters must come
         * from the same instance's value to match.
         */
        String BOUNDARY = "--" + UUID.randomUUID().toString();


        public UpdateUserImage(OpenChatApiConfig config, String token, String roomId, String imgPath) {
            super(config, "PUT", token, null, "/api/", config.authenticationType, "/v1/openchats/", roomId, "/members/me/profile/image");

            this.imagePath = imgPath;

            // Only the last part of the path is sent as the form filename; the file is read later,
            // in loadImage.
            File file = new File(imagePath);
            this.attachmentFileName = file.getName();
        }


        @Override
        public HashMap<String, String> getHeaders() {
            super.getHeaders();
            // The header declares the boundary as "--" plus a UUID, so each body delimiter line is
            // "--" followed by that value.
            headers.put("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            return headers;
        }

        @Override
        public void writeDataHeader(DataOutputStream request) {
            try {
                // Opens the single form part named "file". The blank line written after the part
                // headers separates them from the image bytes.
                request.writeBytes("--" + BOUNDARY + LINE_FEED);
                request.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""
                        + attachmentFileName + "\"" + LINE_FEED);
                request.writeBytes("Content-Type: image/jpeg" + LINE_FEED);
                request.writeBytes(LINE_FEED);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void writeDataTail(DataOutputStream request) {
            try {
                // The line break ends the image data, and the boundary followed by "--" closes the
                // multipart body.
                request.writeBytes(LINE_FEED);
                request.writeBytes("--" + BOUNDARY + "--" + LINE_FEED);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public byte[] getBodyJSON() {
            return loadImage();
        }

        private byte[] loadImage() {
            // Decodes the file and re-encodes it in memory, choosing the format from the path's
            // ending. The check is case-sensitive, so "a.JPG" falls through to WEBP.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (imagePath.endsWith("jpg") || imagePath.endsWith("jpeg")){
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            }else if (imagePath.endsWith("png")){
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            }else{
                bitmap.compress(Bitmap.CompressFormat.WEBP, 80, baos);
            }

            // The bytes are copied out before the stream is closed. Closing a
            // ByteArrayOutputStream does not clear its buffer.
            byte[] bytes = baos.toByteArray();

            try {
                baos.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            return bytes;
        }
    }

    /**
     * 更新群头像
     */
    public static class UpdateRoomImage extends OpenChatRequest {
        private static final String LINE_FEED = "\r\n";
        private String imagePath;
        String attachmentFileName;
        String BOUNDARY = "--" + UUID.randomUUID().toString();


        public UpdateRoomImage(OpenChatApiConfig config, String token, String roomId, String imgPath) {
            super(config, "PUT", token, null, "/api/", config.authenticationType, "/v1/openchats/", roomId, "/profile/image");

            this.imagePath = imgPath;

            File file = new File(imagePath);
            this.attachmentFileName = file.getName();
        }


        @Override
        public HashMap<String, String> getHeaders() {
            super.getHeaders();
            headers.put("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            return headers;
        }

        @Override
        public void writeDataHeader(DataOutputStream request) {
            try {
                request.writeBytes("--" + BOUNDARY + LINE_FEED);
                request.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""
                        + attachmentFileName + "\"" + LINE_FEED);
                request.writeBytes("Content-Type: image/jpeg" + LINE_FEED);
                request.writeBytes(LINE_FEED);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void writeDataTail(DataOutputStream request) {
            try {
                request.writeBytes(LINE_FEED);
                request.writeBytes("--" + BOUNDARY + "--" + LINE_FEED);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public byte[] getBodyJSON() {
            return loadImage();
        }

        private byte[] loadImage() {
            // Same conversion as UpdateUserImage.loadImage, but at quality 100 instead of 80.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (imagePath.endsWith("jpg") || imagePath.endsWith("jpeg")){
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }else if (imagePath.endsWith("png")){
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }else{
                bitmap.compress(Bitmap.CompressFormat.WEBP, 100, baos);
            }

            byte[] bytes = baos.toByteArray();

            try {
                baos.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            return bytes;
        }
    }

    /**
     * PUT /api/{authenticationType}/v1/openchats/{roomId}/members/me/profile/displayName with a
     * string body.
     */
    public static class UpdateDisplayName extends OpenChatRequest {

        private String data;

        /**
         * 更新显示名称
         *
         * @param config open chat SDK 的配置
         */
        public UpdateDisplayName(OpenChatApiConfig config, String token, String roomId, String data) {
            super(config, "PUT", token, null, "/api/", config.authenticationType, "/v1/openchats/", roomId, "/members/me/profile/displayName");

            this.data = data;
        }

        @Override
        public byte[] getBodyJSON() {
            // Empty or null data sends no body; otherwise the data goes as UTF-8, and an encoding
            // failure also leaves the body null.
            if (TextUtils.isEmpty(data))
                return null;
            byte[] d = null;
            try {
                d = data.getBytes("UTF-8");
                return d;
            }
            catch (Exception e) {
            }
            return d;
        }

        @Override
        public HashMap<String, String> getHeaders() {
            HashMap<String, String> headers = super.getHeaders();
            headers.put("Content-Type", "application/json");
            return headers;
        }
    }
}
