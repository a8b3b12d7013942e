/*
 * Builds an Instagram "add to story" intent from a ShareInfo and launches it. The title is read as
 * the path of an interactive asset file, the text and description as background colours, and the
 * type picks a background image or video file. If an image share has no path but holds a bitmap,
 * the bitmap is saved first and share is called again from the save callback. Each failure path
 * reports inst.shareFinished(false). A successful launch goes through startActivityForResult with
 * CODE, so the result comes back under that request code.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;

class InstagramShare {
    private static final String TAG = "InstagramShare";
    /**
     * Bit flags OR-ed into shareFlag to record which media were attached; e.g. asset plus video
     * gives 0x1 | 0x4 = 0x5.
     */
    private static final int TYPE_NONE = 0x0;
    private static final int TYPE_FT_ONLY = 0x1;
    private static final int TYPE_BG_IMAGE = 0x2;
    private static final int TYPE_BG_VIDEO = 0x4;

    private static final String MEDIA_TYPE_IMAGE = "image/*";
    private static final String MEDIA_TYPE_VIDEO = "video/*";
    /**
     * Masking with 0xFFFF keeps the request code in 0..65535, even if Math.abs returns a negative
     * value for Integer.MIN_VALUE.
     */
    static final int CODE = Math.abs(TAG.hashCode()) & 0xFFFF;

    static void share(final Activity activity, ShareInfo shareInfo, final SdkFacebook inst) {
        final String type = shareInfo.getType();//TYPE_IMAGE,TYPE_VIDEO. [optional]
        final String image = shareInfo.getImage();//type:TYPE_IMAGE,if null or "", will use bitmapData . [optional]
        final String video = shareInfo.getVideoUrl();//type:TYPE_VIDEO. [optional]
        final String ft = shareInfo.getTitle();
        final String bgTop = shareInfo.getText();
        final String bgBottom = shareInfo.getDesc();
        final String webUrl = shareInfo.getLink();

        final Intent intent = new Intent("com.instagram.share.ADD_TO_STORY");
        String fbId = SdkMgr.getInst().getPropStr("FACEBOOK_APPID");
        // The FACEBOOK_APPID property wins; the facebook_app_id string resource is used only when
        // that property is null or empty.
        intent.putExtra("source_application", TextUtils.isEmpty(fbId) ? activity.getString(R.string.facebook_app_id) : fbId);
        // setFlags replaces every flag, so it must come before addFlags, or NEW_TASK would be
        // wiped.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (!TextUtils.isEmpty(webUrl)) {
            intent.putExtra("content_url", webUrl);
        }

        try {
            int shareFlag = TYPE_NONE;
            boolean hasMedia = false;
            // The asset is attached only if the path names an existing file; a missing file is
            // skipped silently rather than failing.
            if (!TextUtils.isEmpty(ft) && new File(ft).exists()) {
                Uri fileUri = inst.getUriForFile(ft);
                intent.putExtra("interactive_asset_uri", fileUri);
                intent.setType(MEDIA_TYPE_IMAGE);
                // The intent flag alone is paired with an explicit grant so the
                // com.instagram.android package can read the content URI.
                activity.grantUriPermission("com.instagram.android", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareFlag |= TYPE_FT_ONLY;
                hasMedia = true;
            }
            // A colour is passed only when it starts with "#"; any other text is ignored without
            // error.
            if (!TextUtils.isEmpty(bgTop) && bgTop.startsWith("#")) {
                intent.putExtra("top_background_color", bgTop);
            }
            if (!TextUtils.isEmpty(bgBottom) && bgBottom.startsWith("#")) {
                intent.putExtra("bottom_background_color", bgBottom);
            }
            if ("TYPE_IMAGE".equals(type)) {
                // Returning here stops this call from launching anything; the callback either
                // reports failure or re-enters share with the ShareInfo it is given.
                if (TextUtils.isEmpty(image) && shareInfo.getShareBitmap() != null) {
                    SaveBitmapAsyncTask.save(activity, shareInfo, new FbMediaProcessCallback() {
                        @Override
                        public void done(boolean success, ShareInfo shareInfo) {
                            if (!success) {
                                inst.shareFinished(false);
                            } else {
                                InstagramShare.share(activity, shareInfo, inst);
                            }
                        }
                    });
                    return;
                } else if (!TextUtils.isEmpty(image) && new File(image).exists()) {
                    Uri fileUri = inst.getUriForFile(image);
                    // setDataAndType overrides the image type set for the asset, so the last
                    // attached medium decides the intent type.
                    intent.setDataAndType(fileUri, MEDIA_TYPE_IMAGE);
                    activity.grantUriPermission("com.instagram.android", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareFlag |= TYPE_BG_IMAGE;
                    hasMedia = true;
                }
            }
            if ("TYPE_VIDEO".equals(type)) {
                if (!TextUtils.isEmpty(video) && new File(video).exists()) {
                    Uri fileUri = inst.getUriForFile(video);
                    intent.setDataAndType(fileUri, MEDIA_TYPE_VIDEO);
                    activity.grantUriPermission("com.instagram.android", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareFlag |= TYPE_BG_VIDEO;
                    hasMedia = true;
                }
            }

            // With no asset, image or video file found, nothing can be shared, so the call fails
            // instead of opening an empty story.
            if (!hasMedia) {
                UniSdkUtils.e(TAG, "parameters not ready, please check your ShareInfo: " + shareInfo);
                inst.shareFinished(false);
                return;
            }

            // When only the asset was attached, an existing image file (checked first) or video
            // file becomes the background whatever the type says; e.g. type null with asset and
            // image files present yields flag 0x1 and an image background.
            if (shareFlag == TYPE_FT_ONLY) {
                if (!TextUtils.isEmpty(image) && new File(image).exists()) {
                    Uri fileUri = inst.getUriForFile(image);
                    intent.setDataAndType(fileUri, MEDIA_TYPE_IMAGE);
                    activity.grantUriPermission("com.instagram.android", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else if (!TextUtils.isEmpty(video) && new File(video).exists()) {
                    Uri fileUri = inst.getUriForFile(video);
                    intent.setDataAndType(fileUri, MEDIA_TYPE_VIDEO);
                    activity.grantUriPermission("com.instagram.android", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }

            // An unresolved intent counts as failure only below Android R; from R on the launch is
            // attempted anyway, and an ActivityNotFoundException lands in the catch below.
            if (activity.getPackageManager().resolveActivity(intent, 0) == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                UniSdkUtils.e(TAG, "can not handle this intent: " + intent);
                inst.shareFinished(false);
            } else {
                activity.startActivityForResult(intent, CODE);
            }
        } catch (Exception e) {
            // Any exception, including one from getUriForFile or the launch, ends the share as
            // failed.
            e.printStackTrace();
            inst.shareFinished(false);
        }
    }
}
