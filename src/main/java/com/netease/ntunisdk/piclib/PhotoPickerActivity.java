/*
 * Runs the system photo picker and forwards the chosen media to PicLibActivity. It reads a JSON
 * request from the "json" extra, chooses single or multiple selection and a media filter from it,
 * then launches the picker. The chosen Uris go with the same JSON to PicLibActivity, whose result
 * is passed back unchanged when it carries PicLibActivity.RES_CODE. Empty selections and errors
 * also finish with RES_CODE, carrying code -1 or -999.
 */
package com.netease.ntunisdk.piclib;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings({"rawtypes", "unchecked"})
public class PhotoPickerActivity extends FragmentActivity {
    private static final String TAG = PhotoPickerActivity.class.getSimpleName();
    // Masking with 0xFFFF keeps the value between 0 and 65535.
    private static final int REQ_CODE = Math.abs(PhotoPickerActivity.class.getSimpleName().hashCode()) & 0xFFFF;

    private ActivityResultLauncher<Intent> launcher;
    // True when the activity is recreated from saved state; the picker is then not launched again.
    private boolean restored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < 34) {
            overridePendingTransition(0, 0);
        } else {
            // From API 34 on, overrideActivityTransition replaces overridePendingTransition to
            // suppress the opening animation.
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, 0, 0);
        }
        restored = savedInstanceState != null;
        pick();
    }

    public void pick() {
        try {
            // Both launchers are registered during onCreate, as the activity result API requires.
            // They are registered in the same order on every creation, so a result still pending
            // across a recreation reaches the new callbacks.
            launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> { //联动PicLibActivity
                try {
                    int resultCode = result.getResultCode();
                    UniSdkUtils.d(TAG, "registerForActivityResult -> resultCode: " + resultCode);
                    if (resultCode == PicLibActivity.RES_CODE) {
                        //透传上一个页面的吐出参数
                        Intent data = result.getData();
                        setResult(PicLibActivity.RES_CODE, data);
                    }
                    // For any other result code, the activity finishes without setting a result,
                    // so the caller gets the default cancelled result.
                    finish();
                } catch (Exception e) {
                    if (UniSdkUtils.isDebug) {
                        UniSdkUtils.e(TAG, "registerForActivityResult -> e: " + e);
                    }
                    UniSdkUtils.e(TAG, "registerForActivityResult -> e: " + e);
                    finishWithError("" + e);
                }
            });

            //启动图片选择器
            String json = getIntent().getStringExtra("json");
            JSONObject jsonObject = new JSONObject(json);

            String type = jsonObject.optString("type");
            // Example: a missing maxNum or a maxNum of -3 both become 9.
            int maxNum = jsonObject.optInt("maxNum", 9);
            if (maxNum <= 0) {
                maxNum = 9;
            }

            //若选择“单选”，则覆盖“最大选择数量”的描述
            if (jsonObject.optBoolean("singleSelected")) {
                maxNum = 1;
            }

            // A type of "image" or "video" narrows the picker; any other value, including a
            // missing type, allows both.
            ActivityResultContracts.PickVisualMedia.VisualMediaType visualMediaType;
            if ("image".equals(type)) {
                visualMediaType = ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE;
            } else if ("video".equals(type)) {
                visualMediaType = ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE;
            } else {
                visualMediaType = ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE;
            }

            // The multiple-selection contract needs a limit above 1, so a limit of exactly 1 goes
            // to the single picker.
            if (maxNum > 1) { //多选
                ActivityResultLauncher<PickVisualMediaRequest> l = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(maxNum), uris -> {
                    handleSelectedUris(uris, json);
                });
                if (!restored) {
                    l.launch(new PickVisualMediaRequest.Builder().setMediaType(visualMediaType).build());
                }
            } else {
                //单选
                ActivityResultLauncher<PickVisualMediaRequest> l = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), (uri) -> {
                    try {
                        List uris = new LinkedList();
                        // A cancelled single pick gives a null Uri and therefore an empty list.
                        if (uri != null) {
                            uris.add(uri);
                        }
                        handleSelectedUris(uris, json);
                    } catch (Exception e1) {
                        // A null list makes handleSelectedUris throw on isEmpty, which it then
                        // turns into finishWithError.
                        handleSelectedUris(null, json);
                    }
                });
                if (!restored) {
                    l.launch(new PickVisualMediaRequest.Builder().setMediaType(visualMediaType).build());
                }
            }
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                UniSdkUtils.e(TAG, "pick -> e: " + e);
            }
            UniSdkUtils.e(TAG, "pick -> e: " + e);
            finishWithError("exception: " + e);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Suppresses the closing animation after finishing, matching what onCreate does on
        // opening.
        if (Build.VERSION.SDK_INT < 34) {
            overridePendingTransition(0, 0);
        } else {
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, 0);
        }
    }

    // An empty list ends with code -1. Otherwise the Uris become strings and go with the original
    // JSON to PicLibActivity, through the launcher registered in pick; that launcher's callback
    // then finishes this activity.
    private void handleSelectedUris(List<Uri> list, String json) {
        try {
            if (list.isEmpty()) {
                Intent intent = new Intent();
                intent.putExtra("code", -1);
                setResult(PicLibActivity.RES_CODE, intent);
                finish();
            } else {
                ArrayList<String> strings = new ArrayList<>(list.size());
                for (Uri uri : list) {
                    strings.add(uri.toString());
                }
                Intent intent = new Intent(this, PicLibActivity.class);
                intent.putExtra("json", json);
                intent.putStringArrayListExtra("photoPickUris", strings);
                launcher.launch(intent);
            }
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                UniSdkUtils.e(TAG, "handleSelectedUris -> e: " + e);
            }
            UniSdkUtils.e(TAG, "handleSelectedUris -> e: " + e);
            finishWithError("" + e);
        }
    }

    private void finishWithError(String message) {
        Intent intent = new Intent();
        intent.putExtra("code", -999);
        // Prefixing an empty string turns a null message into the text "null".
        intent.putExtra("error", "" + message);
        setResult(PicLibActivity.RES_CODE, intent);
        finish();
    }
}
