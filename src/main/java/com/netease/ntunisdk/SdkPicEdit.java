/*
 * Bridges JSON extendFunc requests from the host SDK to a picture library: opening the album or
 * camera, editing an image, saving a file into the system album, and clearing a temporary cache.
 * handleExtendFunc parses each request and dispatches it by methodId. checkParam validates options
 * before toPicLibActivity launches the picker, whose result comes back through sdkOnActivityResult
 * using the request kept in jsonCache. Without storage permission, saving takes two steps:
 * saveMedia2Album stores the request in the saved fields and asks for permission, then the later
 * requestPermission reply runs handleSaving on a worker thread. Every outcome is written back into
 * the request JSON and sent through extendFuncCall.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.picedit.common.utils.PicEditCacheUtil;
import com.netease.ntunisdk.piclib.NoMyCtxFragmentManager;
import com.netease.ntunisdk.piclib.PhotoPickerChecker;
import com.netease.ntunisdk.piclib.PicLibActivity;
import com.netease.ntunisdk.piclib.ResultHandler;
import com.netease.ntunisdk.piclib.camera.CameraActivity;
import com.netease.ntunisdk.piclib.camera.RequestAudioPermission;
import com.netease.ntunisdk.piclib.camera.RequestCallbackListener;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.utils.EdgeToEdgeUtil;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.PermissionManager;
import com.netease.ntunisdk.piclib.utils.PermissionRequest;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;
import com.netease.ntunisdk.piclib.utils.UniExtendFuncHandler;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkPicEdit extends SdkBase {

    /**
     * Holds lowercase extensions only, so checkParam rejects a non-empty imageFormat such as
     * "PNG", while an omitted format passes.
     */
    private static final HashSet<String> imageFormatSet = new HashSet<>(Arrays.asList("png", "jpeg", "jpg"));
    private static final String TAG = "SdkPicEdit";
    private static final String CHANNEL = "pic_edit";
    private static final String VERSION = "1.7.1";
    private static final String UNI_VERSION = "1.7.1";
    /**
     * Masked with 0xFFFF so the value stays within 0..65535. The requestCode echoed in a
     * requestPermission reply is compared with it to recognise this plugin's own storage prompt.
     */
    private static final int REQUEST_QUERY_WRITE = Math.abs(147581669) & 0xFFFF;
    /**
     * Used for every picker launch and passed to ResultHandler, so sdkOnActivityResult can pick
     * out results that belong to this plugin.
     */
    public static final int REQ_CODE = Math.abs(-899931846) & 0xFFFF;

    /**
     * Localized context that saveMedia2Album builds when the language changes; it stays null until
     * then.
     */
    private Context picEditContext;
    /**
     * savedMediaType, savedJsonInput and savedPath, together with folder, hold the latest
     * saveAlbum request between the permission prompt and handleSaving. A newer saveAlbum
     * overwrites them.
     */
    private ConstLegacy.MediaType savedMediaType;
    private JSONObject savedJsonInput;
    private String savedPath;
    private String folder;
    /**
     * Last language applied to picEditContext, so the context and the string cache are rebuilt
     * only when the language actually changes.
     */
    private String lastLanguage;
    /**
     * Raw code from a setLanguage request. It overrides the LANGUAGE_CODE property in both the
     * saving and the picker flows.
     */
    private String languageFromUniExtendFunc;

    public SdkPicEdit(Context ctx) {
        super(ctx);
        // Marks the plugin as having no payment and as a secondary channel, and registers the
        // pic_edit feature name.
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature(CHANNEL, true);
    }

    // 优先使用切换语言后的上下文
    private Context getCurrentContext() {
        if (this.picEditContext != null){
            return this.picEditContext;
        }

        return this.myCtx;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void init(OnFinishInitListener l) {
        // Initialisation reports success (0) at once. The edge-to-edge check runs afterwards, and
        // its outcome is copied to CameraActivity so the camera screen uses the same layout mode.
        if (l != null) {
            l.finishInit(0);
        }

        EdgeToEdgeUtil.check(this.myCtx);
        CameraActivity.useEdgeToEdgeNewFeature = EdgeToEdgeUtil.useNewFeature;
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    protected String getUniSDKVersion() {
        return UNI_VERSION;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    public void openManager() {

    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void extendFunc(String jsonInput) {
        handleExtendFunc(jsonInput);
    }

    @Override
    public void extendFunc(String jsonInput, final Object... obj) {
        handleExtendFunc(jsonInput, obj);
    }

    // 一个插件实例-一份json配置信息
    private JSONObject jsonCache;

    private void handleExtendFunc(String jsonInput, final Object... obj) {
        UniSdkUtils.d(TAG, "extendFunc json content: " + jsonInput);

        try {
            // Any parse or dispatch exception is caught below and only printed, so a malformed
            // request gets no callback.
            final JSONObject jsonObject = new JSONObject(jsonInput);
            final String methodId = jsonObject.optString("methodId");

            // setLanguage only stores the language, and returns before channel filtering.
            if ("setLanguage".equals(methodId)) {
                languageFromUniExtendFunc = jsonObject.optString("language");
                return;
            }

            // Requests without a channel field are handled; those that name another channel are
            // ignored.
            if (jsonObject.has("channel")) {
                final String subChannel = jsonObject.optString("channel");

                if (!CHANNEL.equals(subChannel)) {
                    return;
                }
            }

            if (UniSdkUtils.isDebug) {
                UniSdkUtils.d(TAG, "handleExtendFunc -> RequestAudioPermission.DISABLE_UNISDK_PERMISSION_REFUSE_TIPS: " +
                    SdkMgr.getInst().getPropInt("DISABLE_UNISDK_PERMISSION_REFUSE_TIPS", -1));
            }

            switch (methodId) {
                case "requestPermission":
                    final int requestCode = jsonObject.optInt("requestCode");
                    // This plugin's own storage request either resumes the pending save or reports
                    // failure with result 2. Other request codes belong to the picture library and
                    // are broadcast to its listeners.
                    if (REQUEST_QUERY_WRITE == requestCode) {
                        if (PermissionRequest.handleRequestResult(jsonObject)) {
                            handleSaving();
                        } else {
                            noWritePermission2Save(2);
                        }
                    } else {
                        // Code 1001 also restores the permission-refusal tips setting before the
                        // listeners are notified.
                        if (jsonObject.optInt("requestCode") == 1001) {
                            RequestAudioPermission.recoverDisableUnisdkPermissionRefuseTips();
                        }
                        UniExtendFuncHandler.notifyAllListener(jsonObject);
                        RequestCallbackListener.notifyAllListener(jsonObject);
                    }
                    break;
                case "saveAlbum":
                    saveMedia2Album(jsonObject);
                    break;
                case "openCamera":
                case "openAlbum":
                    checkOpenAlbumOrCamera(jsonObject, obj);
                    break;
                case "editImage":
                    checkEditImage(jsonObject);
                    break;
                case "cleanPhotoTemp":
                    cleanPhotoTemp(jsonObject);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears everything inside the uni_sdk_pic_edit_cache folder under the cache root on a new
     * thread, but keeps the folder itself.
     */
    private void cleanPhotoTemp(JSONObject source) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String cacheRootPath = PicEditCacheUtil.getCacheDirPath(myCtx);

                    if (!TextUtils.isEmpty(cacheRootPath)) {
                        File rootDir = new File(cacheRootPath, "uni_sdk_pic_edit_cache");

                        if (rootDir.exists()) {
                            File[] files = rootDir.listFiles();

                            if (files != null) {
                                for (File file : files) {
                                    // Subdirectories are emptied first because File.delete fails
                                    // on a non-empty directory; the delete call below then removes
                                    // the emptied directory or the plain file.
                                    if (file.isDirectory()) {
                                        deleteDir(file);
                                    }

                                    file.delete();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    if (UniSdkUtils.isDebug) {
                        e.printStackTrace();
                    }

                    UniSdkUtils.e(TAG, "cleanPhotoTemp -> e: " + e);
                }

                try {
                    // Runs after the catch block, so the caller receives result 1 even when the
                    // deletion threw.
                    source.put("result", 1);
                    extendFuncCall(source.toString());
                } catch (Exception ignore) {
                }
            }
        }).start();
    }

    /**
     * Deletes the contents of dir recursively, depth first, but not dir itself, because the caller
     * deletes it. It returns quietly when listFiles gives null, for example when dir cannot be
     * read.
     */
    private void deleteDir(File dir) {
        File[] files = dir.listFiles();

        if (files == null) {
            return;
        }

        for (File file: files) {
            if (file.isDirectory()) {
                deleteDir(file);
            }

            file.delete();
        }
    }

    private void checkEditImage(JSONObject jsonInput) throws JSONException {
        // An empty or missing path gives new File(""), which does not exist, so that case is
        // reported as "path does not exist".
        String path = jsonInput.optString("path");
        File file = new File(path);

        if (!file.exists()) {
            injectEditError(jsonInput, "path does not exist");
            extendFuncCall(jsonInput.toString());
            return;
        }

        // checkParam returns true only after it has already sent an error callback, so the caller
        // just stops.
        if (checkParam(jsonInput)) {
            return;
        }

        toPicLibActivity(jsonInput);
    }

    private void checkOpenAlbumOrCamera(JSONObject jsonInput, Object... obj) throws JSONException {
        if (checkParam(jsonInput)) {
            return;
        }

        toPicLibActivity(jsonInput, obj);
    }

    /**
     * Checks the options in order and stops at the first failure, which it writes through
     * injectEditError and sends. Absent numbers fall back to optInt defaults: quality 0 passes the
     * 0..5 range, videoMaxSelectDuration 180 passes the at-least-1 rule, and videoMaxSelectSize
     * 180 passes the non-negative rule.
     */
    private boolean checkParam(JSONObject jsonInput) throws JSONException {
        String imageFormat = jsonInput.optString("imageFormat");

        if (!TextUtils.isEmpty(imageFormat) && !imageFormatSet.contains(imageFormat)) {
            injectEditError(jsonInput, "unsupported image format");
            extendFuncCall(jsonInput.toString());
            return true;
        }

        int quality = jsonInput.optInt("quality");

        if (quality < 0 || quality > 5) {
            injectEditError(jsonInput, "quality is out of range");
            extendFuncCall(jsonInput.toString());
            return true;
        }

        String clipRatio = jsonInput.optString("clipRatio");

        if (!TextUtils.isEmpty(clipRatio)) {
            // Needs exactly two integer parts. "16:9" passes, while "16:9:1", "a:b" and "16:"
            // fail; for "16:", split drops the trailing empty part and leaves one item.
            String[] items = clipRatio.split(":");
            boolean isValid = false;

            if (items.length == 2) {
                try {
                    Integer.parseInt(items[0]);
                    Integer.parseInt(items[1]);
                    isValid = true;
                } catch (Exception ignored) {

                }
            }

            if (!isValid) {
                injectEditError(jsonInput, "invalid clipRatio");
                extendFuncCall(jsonInput.toString());
                return true;
            }
        }

        int videoMaxSelectDuration = jsonInput.optInt("videoMaxSelectDuration", 180);

        if (videoMaxSelectDuration < 1) {
            injectEditError(jsonInput, "invalid videoMaxSelectDuration");
            extendFuncCall(jsonInput.toString());
            return true;
        }

        int videoMaxSelectSize = jsonInput.optInt("videoMaxSelectSize", 180);

        if (videoMaxSelectSize < 0) {
            injectEditError(jsonInput, "invalid videoMaxSelectSize");
            extendFuncCall(jsonInput.toString());
            return true;
        }

        return false;
    }

    /**
     * Marks the request as failed (result 2). The counts are fixed at one item, one image and no
     * video, whatever the request type.
     */
    private void injectEditError(JSONObject jsonInput, String msg) throws JSONException {
        jsonInput.put("result", 2);
        jsonInput.put("platform", "android");
        jsonInput.put("allNum", 1);
        jsonInput.put("imageNum", 1);
        jsonInput.put("videoNum", 0);
        jsonInput.put("msg", msg);
    }

    /**
     * Reports a refused storage permission for the pending save held in savedJsonInput, with code
     * 8 and the given result; the only caller passes 2.
     */
    private void noWritePermission2Save(int result) {
        int errorCode = 8;
        try {
            JSONObject jsonSub = new JSONObject();
            jsonSub.put("code", errorCode);
            jsonSub.put("complete", true);
            jsonSub.put("index", 1);
            jsonSub.put("error", "无写入权限");
            jsonSub.put("success", false);
            savedJsonInput.put("data", jsonSub);
            savedJsonInput.put("result", result);
            savedJsonInput.put("platform", "android");
            savedJsonInput.put("allNum", 1);
            savedJsonInput.put("imageNum", 0);
            savedJsonInput.put("videoNum", 0);
            savedJsonInput.put("msg", "no permission");
        } catch (Exception e) {
            try {
                savedJsonInput.put("result", 2);
                savedJsonInput.putOpt("msg", e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        callback(savedJsonInput.toString());
    }

    private void saveMedia2Album(JSONObject jsonInput) {
        UniSdkUtils.d(TAG, "saveMedia2Album");
        String path = jsonInput.optString("path");
        String type = jsonInput.optString("type");
        // Blank folders and absolute paths such as "/DCIM" are replaced with null before being
        // passed to insertMedia2Album.
        folder = jsonInput.optString("folder");

        if ("".equals(folder.trim()) || folder.startsWith("/")) {
            folder = null;
        }

        ConstLegacy.MediaType dataType = null;

        // Only the exact strings "image" and "video" are recognised. Any other type leaves
        // dataType null, which produces error 99 below.
        if (type.equals("image")) {
            dataType = ConstLegacy.MediaType.SINGLE_FRAME_IMAGE;
        } else if (type.equals("video")){
            dataType = ConstLegacy.MediaType.VIDEO;
        }

        int errorCode = 0;
        File file = new File(path);
        String language = null;
        // Language priority: the LANGUAGE_CODE property first, replaced by any setLanguage value.
        // The result decides which localized strings the permission prompt uses.
        String webLanguageCode = SdkMgr.getInst().getPropStr("LANGUAGE_CODE", "");

        if (!TextUtils.isEmpty(webLanguageCode)) {
            language = transformLanguage(webLanguageCode);
        }

        // 通过extendFunc设置的语言优先
        if (!TextUtils.isEmpty(languageFromUniExtendFunc)) {
            language = transformLanguage(languageFromUniExtendFunc);
        }

        // Rebuilding only on change avoids clearing the string cache on every save. For example,
        // "ZH_TW" becomes "zh-Hant", and a later "ZH_HK" maps to the same tag, so nothing is
        // rebuilt.
        if (language != null && !language.equals(lastLanguage)) {
            ResUtil.clearStringCache();
            lastLanguage = language;

            Locale locale = OtherUtils.createLocal(language);
            Configuration configuration = new Configuration(myCtx.getResources().getConfiguration());
            configuration.setLocale(locale);
            picEditContext = myCtx.createConfigurationContext(configuration);
        }

        try {
            JSONObject jsonSub = new JSONObject();

            // A missing file takes priority over an unknown type, so the code is 5 rather than 99
            // when both apply.
            if (!file.exists() || dataType == null) {
                if (!file.exists()) {
                    errorCode = 5;
                    jsonSub.put("code", errorCode);
                    jsonSub.put("complete", true);
                    jsonSub.put("index", 1);
                    jsonSub.put("error", OtherUtils.parseErrorByCode(errorCode));
                    jsonSub.put("success", false);
                    jsonInput.put("data", jsonSub);
                    jsonInput.put("result", 2);
                    jsonInput.put("msg", "path does not exist");
                    jsonInput.put("platform", "android");
                    jsonInput.put("allNum", 1);
                    jsonInput.put("imageNum", dataType == ConstLegacy.MediaType.SINGLE_FRAME_IMAGE ? 1 : 0);
                    jsonInput.put("videoNum", dataType == ConstLegacy.MediaType.VIDEO ? 1 : 0);
                    callback(jsonInput.toString());
                } else {
                    errorCode = 99;
                    jsonSub.put("code", errorCode);
                    jsonSub.put("complete", true);
                    jsonSub.put("index", 1);
                    jsonSub.put("error", "检查输入");
                    jsonSub.put("success", false);
                    jsonInput.put("data", jsonSub);
                    jsonInput.put("result", 2);
                    jsonInput.put("msg", "check the media type");
                    jsonInput.put("platform", "android");
                    jsonInput.put("allNum", 1);
                    jsonInput.put("imageNum", 0);
                    jsonInput.put("videoNum", 0);
                    callback(jsonInput.toString());
                }
            } else {

                // 保存本次状态，供handleSaving使用
                savedMediaType = dataType;
                // handleSaving and noWritePermission2Save read these fields, so they must be set
                // before either of them can run.
                savedJsonInput = jsonInput;
                savedPath = path;

                boolean hasWritePermission = false;
                boolean useTiramisuPermissions = PermissionManager.useTiramisuPermissions(myCtx);

                // Devices on the newer media permission model skip the write-permission check; on
                // others, WRITE_EXTERNAL_STORAGE must already be granted.
                if (useTiramisuPermissions ||
                        OtherUtils.checkPermission(myCtx, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    hasWritePermission = true;
                }

                if (hasWritePermission) {
                    handleSaving();
                } else {
                    UniSdkUtils.d(TAG, "saveMedia2Album -> no permission");

                    String permissionTip = SdkMgr.getInst().getPropStr("UNISDK_PIC_EDIT_W_PERMISSION_TIPS",
                            ResUtil.getString(getCurrentContext(), "picedit_need_permission_of_storage_write"));
                    String permissionTipOK = ResUtil.getString(getCurrentContext(), "picedit_got_it");
                    String permissionTipCancel = ResUtil.getString(getCurrentContext(), "picedit_cancel");
                    String rejectPermissionTip = SdkMgr.getInst().getPropStr("UNISDK_PIC_EDIT_REJECT_W_PERMISSION_TIPS",
                            ResUtil.getString(getCurrentContext(), "picedit_reject_permission_of_storage_write_tip"));
                    String refuseTip = SdkMgr.getInst().getPropStr("UNISDK_PIC_EDIT_REFUSE_W_PERMISSION_TIPS", null);
                    // The answer arrives later as a requestPermission extendFunc carrying
                    // REQUEST_QUERY_WRITE, which then calls handleSaving or
                    // noWritePermission2Save. Host properties can replace the default tip texts.
                    PermissionRequest.requestPermission(null, REQUEST_QUERY_WRITE,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionTipOK, permissionTipCancel,
                        permissionTip, rejectPermissionTip, refuseTip);
                }
            }
        } catch (Exception e) {
            // A JSON failure still sends a callback, with result 2 and the exception message.
            try {
                jsonInput.put("result", 2);
                jsonInput.putOpt("msg", e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            callback(jsonInput.toString());
        }
    }

    /**
     * Inserts the saved file into the album on a new thread, then posts the callback to the UI
     * thread through the Activity held in myCtx.
     */
    private void handleSaving() {
        UniSdkUtils.d(TAG, "handleSaving ->");
        // 固定本次请求的状态，后续请求覆盖字段不影响子线程
        final String savedPath = this.savedPath;
        final ConstLegacy.MediaType savedMediaType = this.savedMediaType;
        final String folder = this.folder;
        final JSONObject savedJsonInput = this.savedJsonInput;

        // 在子线程中保存
        new Thread(() -> {
            // Code 6 is the failure code used when insertMedia2Album returns null, and it becomes
            // 0 on success. The result is therefore 1 on success and 2 otherwise.
            int code = 6;
            try {
                JSONObject jsonSub = new JSONObject();
                Uri uri = null;
                String absolutePath = null;

                MediaInfoEntity entity = new ThreadUtils.MediaRelative().insertMedia2Album(myCtx, savedPath, savedMediaType, folder);

                if (entity != null) {
                    code = 0;
                    absolutePath = entity.absolutePath;
                    uri = entity.uri;
                }

                jsonSub.put("code", code);
                jsonSub.put("complete", true);
                jsonSub.put("index", 1);
                jsonSub.put("path", absolutePath);
                jsonSub.put("uri", uri);

                if (code == 0) {
                    jsonSub.put("success", true);
                } else {
                    jsonSub.put("success", false);
                    jsonSub.put("error", OtherUtils.parseErrorByCode(code));
                }

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(jsonSub);
                // data holds a one-element array describing the single saved item.
                savedJsonInput.put("data", jsonArray);
                savedJsonInput.put("result", code == 0 ? 1 : 2);

                if (code != 0) {
                    savedJsonInput.put("msg", "failed to save media");
                }

                savedJsonInput.put("platform", "android");
                savedJsonInput.put("allNum", 1);
                savedJsonInput.put("imageNum", savedMediaType == ConstLegacy.MediaType.SINGLE_FRAME_IMAGE ? 1 : 0);
                savedJsonInput.put("videoNum", savedMediaType == ConstLegacy.MediaType.VIDEO ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    savedJsonInput.put("result", 2);
                    savedJsonInput.putOpt("msg", e.getMessage());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            ((Activity) myCtx).runOnUiThread(() -> callback(savedJsonInput.toString()));
        }).start();
    }

    /**
     * Sets the picker language, then launches PicLibActivity in one of three ways.
     * PhotoPickerChecker may handle the request itself, and a true return ends here. Otherwise an
     * Activity passed as obj[0] hosts the picker through NoMyCtxFragmentManager, or else myCtx
     * starts it for REQ_CODE.
     */
    private void toPicLibActivity(JSONObject jsonInput, Object... obj) {
        UniSdkUtils.d(TAG, "toPicLibActivity");
        // Stored before launch so that sdkOnActivityResult can attach the result to this request.
        jsonCache = jsonInput;

        String language = null;
        String langFromWeb = SdkMgr.getInst().getPropStr("LANGUAGE_CODE", "");

        if (!TextUtils.isEmpty(langFromWeb)) {
            language = transformLanguage(langFromWeb);
        }

        // 通过extendFunc设置的语言优先
        if (!TextUtils.isEmpty(languageFromUniExtendFunc)) {
            language = transformLanguage(languageFromUniExtendFunc);
        }

        // 本次调用传入的语言优先级最高
        String langFromExtendFunc = jsonInput.optString("language");

        // The per-call value is used as given, without transformLanguage, whereas the other two
        // sources are mapped first.
        if (!TextUtils.isEmpty(langFromExtendFunc)) {
            language = langFromExtendFunc;
        }

        PicLibActivity.setLanguage(language);

        if (PhotoPickerChecker.checkExtendFuncJson(this.myCtx, jsonInput, REQ_CODE, obj)) {
            return;
        }

        if (obj != null && obj.length > 0) {
            Object object = obj[0];

            if (object instanceof Activity) {
                NoMyCtxFragmentManager.add((Activity) object, REQ_CODE, PicLibActivity.class.getName(), jsonInput);
                return;
            }
        }

        Intent intent = new Intent(this.myCtx, PicLibActivity.class);
        // The request travels to the activity as a JSON string extra named "json".
        intent.putExtra("json", jsonInput.toString());
        ((Activity)this.myCtx).startActivityForResult(intent, REQ_CODE);
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // ResultHandler combines the activity result with the cached request, and a null
            // return means there is nothing to report.
            JSONObject result = ResultHandler.handleOnActivityResult(REQ_CODE, requestCode, resultCode, data, jsonCache);

            if (result != null) {
                String requestChannel = jsonCache.optString("requestChannel");

                // Without requestChannel the result goes back to the caller. With one, the result
                // is tagged with that channel and sent through SdkMgr so that another plugin
                // receives it.
                if (TextUtils.isEmpty(requestChannel)) {
                    callback(result.toString());
                } else {
                     // 交予基座转发给其它插件
                    result.put("channel", requestChannel);
                    SdkMgr.getInst().ntExtendFunc(result.toString());
                }
            }
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }

            UniSdkUtils.e(TAG, "sdkOnActivityResult -> e:" + e);
        }
    }

    /**
     * Single exit point for results: it logs the JSON and hands it to extendFuncCall.
     */
    private void callback(String jsonStr) {
        UniSdkUtils.d(TAG, "extendFuncCall s: " + jsonStr);
        extendFuncCall(jsonStr);
    }

    /**
     * Maps host language codes to locale tags, for example "ES_EUR" to "es" and "IN" to "id".
     * Codes are matched case-sensitively, and any unlisted code returns an empty string.
     */
    private String transformLanguage(String language){
        UniSdkUtils.d(TAG, "transformLanguage -> language: " + language);
        String targetLanguage = "";

        switch(language){
            case "ZH_TW":
            case "ZH_HK":
            case "ZH_HANT":
                targetLanguage = "zh-Hant";
                break;
            case "ZH_CN":
            case "ZH_HANS":
                targetLanguage = "zh-Hans";
                break;
            case "EN":
                targetLanguage = "en";
                break;
            case "RU":
                targetLanguage = "ru";
                break;
            case "JA":
                targetLanguage = "ja";
                break;
            case "KO":
                targetLanguage = "ko";
                break;
            case "ES":
            case "ES_EUR":
                targetLanguage = "es";
                break;
            case "PT":
            case "PT_EUR":
                targetLanguage = "pt";
                break;
            case "FR":
                targetLanguage = "fr";
                break;
            case "IN":
                targetLanguage = "id";
                break;
            case "DE":
                targetLanguage = "de";
                break;
            case "TR":
                targetLanguage = "tr";
                break;
            case "AR":
                targetLanguage = "ar";
                break;
            case "TH":
                targetLanguage = "th";
                break;
            default:
        }

        return targetLanguage;
    }
}
