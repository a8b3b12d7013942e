/*
 * Runs the whole pick, capture and edit flow for one request and hands the outcome back to the
 * caller through setResult with RES_CODE. The caller's JSON request, from the Intent, is parsed
 * into a shared ViewModelPicLib. onCreate then routes to one of four paths: photo-pick processing,
 * the album, direct editing, or camera capture. Fragments are opened by posting fully qualified
 * class names to the newFragment LiveData, which the observer pushes onto FragmentControl.
 * Permission answers come back through extendFunc and camera or import results through
 * onActivityResult, while selected media are post-processed by background tasks whose callbacks
 * fill a result array before sendMedia. initLiveData must run before any observer or setValue, and
 * initRequestOptions must fill the ViewModel before the routing at the end of onCreate.
 */
package com.netease.ntunisdk.piclib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.picedit.common.utils.PicEditCacheUtil;
import com.netease.ntunisdk.piclib.camera.CameraActivity;
import com.netease.ntunisdk.piclib.camera.CheckCameraAbility;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.ViewModelPicLib;
import com.netease.ntunisdk.piclib.fragment.EditMediaFragment;
import com.netease.ntunisdk.piclib.fragment.PreviewMediaFragment;
import com.netease.ntunisdk.piclib.fragment.ShowMediaFragment;
import com.netease.ntunisdk.piclib.loader.CheckImageTypeTask;
import com.netease.ntunisdk.piclib.loader.DeleteAbandonedMediaTask;
import com.netease.ntunisdk.piclib.loader.LoadMediaFromOtherTask;
import com.netease.ntunisdk.piclib.loader.LoadVideoCoverTask;
import com.netease.ntunisdk.piclib.loader.PhotoPickUrisTask;
import com.netease.ntunisdk.piclib.loader.PhotographTask;
import com.netease.ntunisdk.piclib.loader.ScaleImageLoadTask;
import com.netease.ntunisdk.piclib.thread.TaskExecutor;
import com.netease.ntunisdk.piclib.utils.BitmapCache;
import com.netease.ntunisdk.piclib.utils.EdgeToEdgeUtil;
import com.netease.ntunisdk.piclib.utils.FormatUtil;
import com.netease.ntunisdk.piclib.utils.FragmentControl;
import com.netease.ntunisdk.piclib.utils.FragmentSysStatusMap;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.PermissionManager;
import com.netease.ntunisdk.piclib.utils.PermissionRequest;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.utils.ScreenAdaptation;
import com.netease.ntunisdk.piclib.utils.SysStatusController;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;
import com.netease.ntunisdk.piclib.utils.UniExtendFuncHandler;
import com.netease.ntunisdk.piclib.view.ChooseDialog;
import com.netease.ntunisdk.piclib.view.LoadingCover;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicLibActivity extends FragmentActivity implements UniExtendFuncHandler.IExtendFuncListener {

    public static final String PIC_EDIT_RESULT = "pic_edit_result";
    private final String theLayout = "activity_us_pic_lib";
    /**
     * Static caches of the hardware probe, shared by every instance in the process so the probe
     * runs once; null means not yet probed.
     */
    private static volatile Boolean checkCameraHardwareCache;
    /**
     * Static result of the custom-camera capability probe; null means untested, and toCamera only
     * opens CameraActivity when this is non-null and true.
     */
    private static volatile Boolean checkCustomCameraCache;
    /**
     * Every outcome is returned with this one result code, and the caller tells them apart by the
     * "code" extra: 1 success with a "result" list, -999 error with an "error" message, -1
     * permission refused, 2 camera result ignored. Masking with 0xFFFF keeps the value in 0 to
     * 65535.
     */
    public static final int RES_CODE = Math.abs(2048371574) & 0xFFFF;
    /**
     * Permission request codes, masked to 16 bits like the other codes; PermissionRequest echoes
     * them back as "requestCode" in the JSON handed to extendFunc, which uses them to pick the
     * follow-up step.
     */
    public static final int REQUEST_STORAGE = Math.abs(1430575697) & 0xFFFF;
    public static final int REQUEST_CAMERA = Math.abs(-290989937) & 0xFFFF;
    public static final int REQUEST_CAMERA_STORAGE = Math.abs(63554251) & 0xFFFF;
    /**
     * Request codes for startActivityForResult: REQ_CODE for the system capture intent from
     * takeMedia, REQ_TO_CUSTOM_CAMERA_CODE for CameraActivity. Masking keeps them in the lower 16
     * bits that FragmentActivity accepts for request codes.
     */
    private final int REQ_CODE = Math.abs(740093162) & 0xFFFF;
    private final int REQ_TO_CUSTOM_CAMERA_CODE = Math.abs(1968341769) & 0xFFFF;
    /**
     * Root under which the "uni_sdk_pic_edit_cache" subfolder holds captured files; onCreate
     * aborts with an error when it is empty.
     */
    private String cacheDirPath;
    /**
     * Set in onStop and consumed in onResume, so the status-bar refresh only happens when
     * returning from a stopped state.
     */
    private boolean hasStopped;
    private ViewModelPicLib viewModelPicLib;
    private ChooseDialog chooseDialog;
    /**
     * Background tasks started by processMedia for the current batch; a non-empty list means
     * processing is still running, and a back press then cancels the tasks instead of leaving.
     */
    private final List<ScaleImageLoadTask> scaleImageLoadTasks = new LinkedList<>();
    /**
     * Batch stamp (start time in millis) given to every task of one processMedia run; callbacks
     * carrying any other stamp are dropped, and resetting it to 0 on cancel makes late callbacks
     * fail that check.
     */
    private long scaleImageLoadTasksTag;
    /**
     * Callback shared by all processing tasks of a batch; nulled when the batch is cancelled or
     * the activity is destroyed.
     */
    private ScaleImageLoadTask.OnScaleCallbackListener onScaleCallbackListener;
    /**
     * Callback for PhotoPickUrisTask, held by the activity while the task runs.
     */
    private PhotoPickUrisTask.OnPhotoPickHandleResultListener onPhotoPickHandleResultListener;
    /**
     * Content Uri and absolute path of the pending capture; both are saved in onSaveInstanceState
     * so a recreated activity can still process the camera result, and both are cleared when a
     * capture is cancelled.
     */
    private Uri uriFromCamera;
    private String fromCameraPath;
    private Activity mContext;
    private LoadingCover loadingCover;
    private FragmentControl fragmentControl;
    private int picLibContainerId;
    private static final String TAG = "PicLibActivity";

    /**
     * Set from the ENABLE_RTL property inside switchLanguage, which runs from attachBaseContext
     * before onCreate reads it.
     */
    private boolean enableRTL;
    /**
     * Process-wide language code set by the caller before launch; it is applied at attach time,
     * copied to CameraActivity, and decides the Arabic flag.
     */
    private static String language;

    public static void setLanguage(String lang) {
        language = lang;
    }

    public static String getLanguage() {
        return language;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The string cache is cleared first so that strings are looked up again under the locale
        // of the new base context.
        ResUtil.clearStringCache();
        super.attachBaseContext(switchLanguage(newBase));
    }

    /**
     * Returns the context to attach: unchanged when OtherUtils.checkLanguage rejects the language,
     * otherwise a configuration context carrying that locale. Failures are logged, and the
     * original context is returned so attaching always succeeds.
     */
    private Context switchLanguage(Context context) {
        try {
            // ENABLE_RTL only ever switches RTL on; any value other than 1 leaves the field at its
            // default false.
            int state = SdkMgr.getInst().getPropInt("ENABLE_RTL", 0);
            if (state == 1) {
                enableRTL = true;
            }

            if (!OtherUtils.checkLanguage(language)) {
                return context;
            }

            try {
                Locale locale = OtherUtils.createLocal(language);
                // The locale is set on a copy of the current configuration, so the resources' own
                // configuration is not modified.
                Configuration conf = new Configuration(context.getResources().getConfiguration());
                conf.setLocale(locale);
                context = context.createConfigurationContext(conf);
                // The custom camera gets the same language so its screens match this activity.
                CameraActivity.language = language;
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "switchLanguage -> e: " + e.getMessage());
            }
            return context;
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "switchLanguage -> ex: " + e);
        }

        return context;
    }

    /**
     * Sets arabFlag: an explicit language wins; otherwise the first system locale is used;
     * ENABLE_RTL forces true. Example: no language and system locale ar-EG gives true; language
     * "en" with ENABLE_RTL=1 also gives true.
     */
    private void recordArab() {
        viewModelPicLib.arabFlag = false;
        if (TextUtils.isEmpty(language)) {
            Locale locale = null;
            // From Android N the primary locale is the first entry of the LocaleList; older
            // versions only expose the single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = getResources().getConfiguration().getLocales();
                if (localeList != null && localeList.size() > 0) {
                    locale = localeList.get(0);
                }
            } else {
                locale = getResources().getConfiguration().locale;
            }
            if (locale != null) {
                viewModelPicLib.arabFlag = "ar".equals(locale.getLanguage());
            }
        } else {
            viewModelPicLib.arabFlag = "ar".equals(language);
        }

        if (enableRTL) {
            viewModelPicLib.arabFlag = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The new orientation is written back into the resources configuration so later reads of
        // getResources() see it before the status controller refreshes.
        super.onConfigurationChanged(newConfig);

        getResources().getConfiguration().orientation = newConfig.orientation;
        viewModelPicLib.sysStatusController.refreshCurrentState();
        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            UniSdkUtils.d(TAG, "onConfigurationChanged -> landscape");
            // For landscape and portrait, the ScreenRelative cache is reset and the new
            // configuration is published to observers so fragments can re-layout; other
            // orientation values only refresh the status state.
            ThreadUtils.ScreenRelative.resetCache();
            if (viewModelPicLib != null) {
                viewModelPicLib.configuration.setValue(newConfig);
            }
        } else if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
            UniSdkUtils.d(TAG, "onConfigurationChanged -> portrait");
            ThreadUtils.ScreenRelative.resetCache();
            if (viewModelPicLib != null) {
                viewModelPicLib.configuration.setValue(newConfig);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                // Restores a capture that was in progress when the activity was destroyed, so
                // onActivityResult can still find the file.
                uriFromCamera = savedInstanceState.getParcelable("uriFromCamera");
                fromCameraPath = savedInstanceState.getString("fromCameraPath");
            }

            setContentView(ResUtil.getLayoutId(this, theLayout));
            UniSdkUtils.d(TAG, "onCreate");
            cacheDirPath = PicEditCacheUtil.getCacheDirPath(this);
            UniSdkUtils.d(TAG, "onCreate -> cacheDirPath: " + cacheDirPath);
            // Without a cache directory nothing can be written, so the request ends with code
            // -999; checkSkipCameraPreview returns null here because the ViewModel does not exist
            // yet, so the plain error path runs.
            if (TextUtils.isEmpty(cacheDirPath)) {
                sendError("failed to get cacheDir");
                return;
            }
            UniSdkUtils.d(TAG, "onCreate -> enableRTL: " + enableRTL);
            if (enableRTL) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            ScreenAdaptation.reset();
            // Registers for permission-result callbacks delivered to extendFunc; onDestroy
            // unregisters it.
            UniExtendFuncHandler.register(this);
            // Captured photos and videos are written into this subfolder, so it is created up
            // front.
            File file = new File(cacheDirPath, "uni_sdk_pic_edit_cache");
            if (!file.exists()) {
                boolean mkdirs = file.mkdirs();
                UniSdkUtils.d(TAG, "onCreate -> mkdirs: " + mkdirs);
            }
            mContext = this;
            loadingCover = new LoadingCover(this, (ViewGroup) getWindow().getDecorView());

            picLibContainerId = ResUtil.getIdId(this, "fl_pic_lib_container");
            // The ViewModel is scoped to this activity and is shared with the fragments, which
            // read options and post navigation through it.
            viewModelPicLib = new ViewModelProvider(this, ConstLegacy.VMPFactory).get(ViewModelPicLib.class);
            viewModelPicLib.currentActivity = hashCode();
            // Order matters: the LiveData objects must exist before the observers below and before
            // initRequestOptions, and recordArab needs the ViewModel.
            initLiveData();
            initRequestOptions();
            recordArab();

            // The status controller must exist before the fragment observer calls updateState and
            // before onConfigurationChanged or onResume use it.
            viewModelPicLib.sysStatusController = new SysStatusController(this);
            int ori = getResources().getConfiguration().orientation;
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                viewModelPicLib.sysStatusController.setLandscapeStatusWhite(getWindow());
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                viewModelPicLib.sysStatusController.setPortraitStatusWhite(getWindow());
            }
            // Selection capacity comes from the maxNum that initRequestOptions settled, so it must
            // follow that call.
            viewModelPicLib.selectedHolder.setMaxSize(viewModelPicLib.mediaRequestOptions.maxNum);
            viewModelPicLib.density = getResources().getDisplayMetrics().density;

            fragmentControl = viewModelPicLib.fragmentControl;
            fragmentControl.setManager(getSupportFragmentManager());
            fragmentControl.setContainer(picLibContainerId);
            // Receives fully qualified fragment names; the text after the last dot picks the error
            // toast, e.g. "com.netease.ntunisdk.piclib.fragment.ShowMediaFragment" gives
            // "ShowMediaFragment". Two names are commands, not fragments: TakeMediaFragment starts
            // the camera and FinishCurrentFragment acts as a back press.
            viewModelPicLib.newFragment.observe(this, fragmentName -> {
                UniSdkUtils.d(TAG, "observe " + fragmentName);
                int beginIndex = fragmentName.lastIndexOf('.') + 1;
                String shortName = fragmentName.substring(beginIndex);
                String errorTip = ResUtil.getString(mContext, "picedit_unknown_mistake");
                switch (shortName) {
                    case "PreviewMediaFragment":
                        errorTip = ResUtil.getString(mContext, "picedit_preview_page_error");
                        break;
                    case "ShowMediaFragment":
                        errorTip = ResUtil.getString(mContext, "picedit_display_page_error");
                        break;
                    case "EditMediaFragment":
                        errorTip = ResUtil.getString(mContext, "picedit_edit_page_error");
                        break;
                    case "TakeMediaFragment":
                        // The camera only starts when capture is supported and the camera
                        // permission is already held; otherwise the permission request continues
                        // in extendFunc.
                        if (checkCameraAgain() && handlePermission(REQUEST_CAMERA, false)) {
                            toCamera();
                        }
                        return;
                    case "FinishCurrentFragment":
                        onBackPressed();
                        return;
                    default:
                        break;
                }
                // A fragment that fails to add only produces the page-specific toast; on success
                // the status bar is switched to the colour mapped for that fragment.
                boolean addFragment = fragmentControl.addFragment(fragmentName);
                if (!addFragment) {
                    Toast.makeText(getApplicationContext(), errorTip, Toast.LENGTH_SHORT).show();
                } else {
                    viewModelPicLib.sysStatusController.updateState(fragmentName, FragmentSysStatusMap.oriIsWhite(fragmentName));
                }
            });
            // true means the user confirmed the selection and processing starts; false is handled
            // like a back press.
            viewModelPicLib.sendSelected.observe(this, value -> {
                try {
                    if (value) {
                        processMedia();
                    } else {
                        onBackPressed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            viewModelPicLib.loadingCover.observe(this, value -> {
                try {
                    if (value) {
                        loadingCover.show();
                    } else {
                        loadingCover.dismiss();
                    }
                } catch (Exception e) {
                    UniSdkUtils.e(TAG, "loadingCover e: " + e.getMessage());
                }
            });

            checkCutout();

            // Routing order: photo-pick URIs take priority, then the album, then direct edit, and
            // any other method is treated as a camera request.
            if (viewModelPicLib.photoPickUris != null) {
                handlePhotoPickUris();
            } else if ("openAlbum".equals(viewModelPicLib.mediaRequestOptions.methodType)) {
                // When permission is missing, a request is started and extendFunc opens the album
                // once it is granted; after recreation (savedInstanceState non-null) the first
                // fragment is not pushed again.
                if (handlePermission(REQUEST_STORAGE, true)) {
                    if (savedInstanceState == null) {
                        viewModelPicLib.newFragment.setValue("com.netease.ntunisdk.piclib.fragment.ShowMediaFragment");
                    }
                }
            } else if ("editImage".equals(viewModelPicLib.mediaRequestOptions.methodType)) {
                toEditDirectly();
            } else {
                // After recreation the camera is not launched again, because the earlier capture's
                // result is delivered to onActivityResult.
                if (checkCameraAgain() && handlePermission(REQUEST_CAMERA_STORAGE, true)) {
                    if (savedInstanceState == null) {
                        toCamera();
                    }
                }
            }

        } catch (Exception e) {
            // Any failure during setup finishes the request through sendError instead of leaving a
            // half-built screen.
            sendError("exception: " + e);
        }
    }

    /**
     * Only when EdgeToEdgeUtil.useNewFeature is set, a root-view insets listener pads the content
     * by the display cutout's safe area. The insets are returned unchanged so normal dispatch
     * continues. Catching Throwable also covers errors from the cutout API on platforms that lack
     * it.
     */
    private void checkCutout() {
        try {
            if (!EdgeToEdgeUtil.useNewFeature) {
                return;
            }
            View decorView = getWindow().getDecorView();
            View rootView = decorView.getRootView();
            rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    DisplayCutout displayCutout = insets.getDisplayCutout();
                    if (displayCutout != null) {
                        updateEdge(displayCutout);
                    }
                    return insets;
                }
            });
        } catch (Throwable t) {
            UniSdkUtils.e(TAG, "checkCutout -> t: " + t);
        }
    }

    /**
     * Pads the root view by the cutout's safe insets on all four sides, e.g. an 80 px top notch
     * gives top padding 80 while the other sides stay 0.
     */
    private void updateEdge(DisplayCutout displayCutout) {
        try {
            View rootView = getWindow().getDecorView().getRootView();
            int left = displayCutout.getSafeInsetLeft();
            int top = displayCutout.getSafeInsetTop();
            int right = displayCutout.getSafeInsetRight();
            int bottom = displayCutout.getSafeInsetBottom();
            rootView.setPadding(left, top, right, bottom);
        } catch (Throwable t) {
            if (UniSdkUtils.isDebug) {
                t.printStackTrace();
            }
            UniSdkUtils.e(TAG, "updateEdge -> t: " + t);
        }
    }

    /**
     * Shows the loading cover and converts the picked URIs into entities on a background task. The
     * callback ends the request with "copy error" when it gets null, goes straight to editing in
     * single-jump mode, and otherwise opens the preview of all entities.
     */
    private void handlePhotoPickUris() {
        try {
            viewModelPicLib.loadingCover.setValue(true);
            ArrayList<String> photoPickUris = viewModelPicLib.photoPickUris;
            onPhotoPickHandleResultListener = new PhotoPickUrisTask.OnPhotoPickHandleResultListener() {
                @Override
                public void onPhotoPickEntities(LinkedList<MediaInfoEntity> entities) {
                    try {
                        viewModelPicLib.loadingCover.setValue(false);
                        if (entities == null) {
                            UniSdkUtils.e(TAG, "handlePhotoPickUris -> entities is null");
                            Intent intent = new Intent();
                            intent.putExtra("code", -999);
                            intent.putExtra("error", "copy error");
                            setResult(RES_CODE, intent);
                            finish();
                            return;
                        }
                        if (viewModelPicLib.singleJumpClip) {
                            MediaInfoEntity entity = entities.get(0);
                            // GIFs cannot enter the editor, so in single-jump mode a GIF ends the
                            // request with -999 after the toast.
                            if (entity.mediaType == ConstLegacy.MediaType.GIF) {
                                Toast.makeText(PicLibActivity.this, ResUtil.getString(PicLibActivity.this, "picedit_gif_not_supported"), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.putExtra("code", -999);
                                intent.putExtra("error", "cannot select gif");
                                setResult(RES_CODE, intent);
                                finish();
                                return;
                            }
                            viewModelPicLib.targetEditEntity = entity;
                            // selectedIndex is 1-based; 1 marks the entity as the first and only
                            // selection, matching the slot processMedia later fills.
                            viewModelPicLib.targetEditEntity.selectedIndex = 1;
                            viewModelPicLib.selectedHolder.addEntity(entity);
                            viewModelPicLib.newFragment.setValue("com.netease.ntunisdk.piclib.fragment.EditMediaFragment");
                            return;
                        }
                        // Only entities the task marked as selected (selectedIndex above 0) join
                        // the selection, but every entity is listed in the preview, which starts
                        // at the first item.
                        for (MediaInfoEntity entity : entities) {
                            if (entity.selectedIndex > 0) {
                                viewModelPicLib.selectedHolder.addEntity(entity);
                            }
                        }
                        viewModelPicLib.previewMediaData.list.clear();
                        viewModelPicLib.previewMediaData.list.addAll(entities);
                        viewModelPicLib.previewMediaData.position = 0;
                        viewModelPicLib.newFragment.setValue("com.netease.ntunisdk.piclib.fragment.PreviewMediaFragment");
                    } catch (Exception e) {
                        if (UniSdkUtils.isDebug) {
                            e.printStackTrace();
                        }
                        UniSdkUtils.e(TAG, "handlePhotoPickUris -> onPhotoPickEntities -> e: " + e);
                    }
                }
            };
            // The video limits passed here are already converted to milliseconds and bytes by
            // initRequestOptions.
            TaskExecutor.execute(new PhotoPickUrisTask(getApplicationContext(),
                    photoPickUris,
                    onPhotoPickHandleResultListener,
                    viewModelPicLib.videoMaxSelectDuration,
                    viewModelPicLib.videoMaxSelectSize,
                    viewModelPicLib.mediaRequestOptions.supportGif));
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "handlePhotoPickUris -> e: " + e);
        }
    }

    /**
     * Builds one still-image entity from the path and name given in the request, marks it selected
     * and directly edited, and opens the editor on it. It is added to selectedList directly,
     * without going through selectedHolder.addEntity.
     */
    private void toEditDirectly() {
        viewModelPicLib.isEditImage = true;
        MediaInfoEntity mediaInfoEntity;
        MediaInfoEntity entity = mediaInfoEntity = new MediaInfoEntity();
        entity.isDirectlyEdited = true;
        mediaInfoEntity.name = viewModelPicLib.toEditImageName;
        mediaInfoEntity.absolutePath = viewModelPicLib.toEditImagePath;
        mediaInfoEntity.mediaType = ConstLegacy.MediaType.SINGLE_FRAME_IMAGE;
        mediaInfoEntity.mediaTypeString = "image";
        mediaInfoEntity.selectedIndex = 1;

        // With onlyClip, single-jump mode is forced, so handleEditState lets back presses through
        // and popping the editor deselects the target.
        if (viewModelPicLib.onlyClip) {
            viewModelPicLib.singleJumpClip = true;
        }
        viewModelPicLib.selectedHolder.selectedList.add(mediaInfoEntity);
        viewModelPicLib.targetEditEntity = mediaInfoEntity;
        viewModelPicLib.newFragment.setValue("com.netease.ntunisdk.piclib.fragment.EditMediaFragment");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status state is refreshed only on return from a stop, and only below Android R.
        if (hasStopped) {
            hasStopped = false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                viewModelPicLib.sysStatusController.refreshCurrentState();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        hasStopped = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending capture Uri and path must survive process or activity recreation while the
        // camera app is in front.
        outState.putParcelable("uriFromCamera", uriFromCamera);
        outState.putString("fromCameraPath", fromCameraPath);
    }

    /**
     * Returns true when the permissions for requestCode are already granted. Otherwise it starts
     * an asynchronous request and returns false, so callers must stop there and let extendFunc
     * continue. Storage asks for media permissions matching the requested media type; every other
     * code asks for the camera permission.
     */
    private boolean handlePermission(int requestCode, boolean finishOnRefuse) {
        UniSdkUtils.i(TAG, "handlePermission");
        String[] permissions;
        if (requestCode == REQUEST_STORAGE) {
            permissions = PermissionManager.getMediaPermissions(this, viewModelPicLib.mediaRequestOptions.type);
        } else {
            permissions = PermissionManager.getCameraPermission();
        }
        boolean ok = OtherUtils.checkPermission(this, permissions);
        if (ok) {
            UniSdkUtils.i(TAG, "checkPermission result: true");
            return true;
        } else {
            doRequestPermission(requestCode, permissions, finishOnRefuse);
            UniSdkUtils.i(TAG, "checkPermission result: false");
            return false;
        }
    }

    @Override
    public void extendFunc(JSONObject jObj) {
        try {
            UniSdkUtils.d(TAG, "extendFunc -> json: " + jObj.toString());
            // PermissionRequest decides whether the JSON reports a grant; the echoed requestCode
            // picks the next step, the same one the synchronous path would have taken.
            boolean success = PermissionRequest.handleRequestResult(jObj);
            int requestCode = jObj.optInt("requestCode");
            if (success) {
                // Both camera codes only launch the camera, and only if capture is still
                // supported; checkCameraAgain finishes an openCamera request otherwise.
                if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_CAMERA_STORAGE) {
                    if (checkCameraAgain()) {
                        toCamera();
                    }
                } else if (requestCode == REQUEST_STORAGE) {
                    viewModelPicLib.newFragment.setValue("com.netease.ntunisdk.piclib.fragment.ShowMediaFragment");
                }
            } else {
                // The "finish" flag carries the finishOnRefuse value given to doRequestPermission;
                // when set, a refusal ends the request with code -1.
                if (jObj.optBoolean("finish")) {
                    Intent intent = new Intent();
                    intent.putExtra("code", -1);
                    setResult(RES_CODE, intent);
                    finish();
                }
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "extendFunc -> e: " + e.getMessage());
        }
    }

    /**
     * Dialog texts come from resources and can each be overridden by an SDK property; the "open
     * settings" message has no resource default and stays null unless its property is set.
     */
    private void doRequestPermission(int requestCode, String[] permissions, boolean finishOnRefuse) {
        String zhiDao = ResUtil.getString(this, "picedit_got_it");
        String cancel = ResUtil.getString(this, "picedit_cancel");
        String title;
        String rejectDialogMsg;
        String fromSettingsDialogMsg;
        if (requestCode == REQUEST_STORAGE) {
            title = ResUtil.getString(this, "picedit_need_permission_of_read_media");
            title = SdkMgr.getInst().getPropStr("UNISDK_PIC_EDIT_RW_PERMISSION_TIPS", title);
            rejectDialogMsg = ResUtil.getString(this, "picedit_reject_permission_of_storage_tip");
            rejectDialogMsg = SdkMgr.getInst().getPropStr("UNISDK_PIC_EDIT_REJECT_RW_PERMISSION_TIPS", rejectDialogMsg);
            fromSettingsDialogMsg = SdkMgr.getInst().getPropStr("UNISDK_PIC_EDIT_REFUSE_RW_PERMISSION_TIPS", null);
        } else {
            title = ResUtil.getString(this, "picedit_need_permission_of_camera");
            title = SdkMgr.getInst().getPropStr("UNISDK_PIC_EDIT_C_PERMISSION_TIPS", title);
            rejectDialogMsg = ResUtil.getString(this, "picedit_reject_permission_of_camera_tip");
            rejectDialogMsg = SdkMgr.getInst().getPropStr("UNISDK_PIC_EDIT_REJECT_C_PERMISSION_TIPS", rejectDialogMsg);
            fromSettingsDialogMsg = SdkMgr.getInst().getPropStr("UNISDK_PIC_EDIT_REFUSE_C_PERMISSION_TIPS", null);
        }
        try {
            // "finish" is the key under which finishOnRefuse is echoed back to extendFunc.
            PermissionRequest.requestPermission(this, requestCode,
                    permissions,
                    zhiDao, cancel, title, rejectDialogMsg, fromSettingsDialogMsg,
                    "finish", finishOnRefuse
            );
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "doRequestPermission -> e: " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        try {
            UniSdkUtils.d(TAG, "onDestroy");
            // Cleanup runs in its own try so that super.onDestroy is always reached even if one
            // step throws.
            UniExtendFuncHandler.unregister(this);
            // Background tasks are cancelled and the shared bitmap cache released here; the
            // listener is dropped so no processing callback reaches this activity afterwards.
            TaskExecutor.cancel();
            BitmapCache.getBitmapCache(this).release();
            onScaleCallbackListener = null;
            if (fragmentControl != null) {
                fragmentControl.clear();
            }
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Creates fresh LiveData on every onCreate, so values and observers left from a previous
     * instance sharing the ViewModel are dropped; this must run before anything observes or posts.
     */
    private void initLiveData() {
        viewModelPicLib.newFragment = new MutableLiveData<>();
        viewModelPicLib.notifyShowingDataUpdate = new MutableLiveData<>();
        viewModelPicLib.showBucket = new MutableLiveData<>();
        viewModelPicLib.sendSelected = new MutableLiveData<>();
        viewModelPicLib.processing = new MutableLiveData<>();
        viewModelPicLib.loadingCover = new MutableLiveData<>();
        viewModelPicLib.configuration = new MutableLiveData<>();
        viewModelPicLib.editState = new MutableLiveData<>();
    }

    /**
     * Launches the system capture app for a photo or video written to a timestamped file in the
     * cache folder, e.g. "IMG_<millis>.jpg". From Lollipop on, the target is shared through the
     * app's FileProvider with write permission granted. The path and Uri are stored first so
     * onActivityResult and onSaveInstanceState can find them.
     */
    public void takeMedia(ConstLegacy.MediaType type) {
        UniSdkUtils.d(TAG, "takeMedia, type: " + type);
        Intent intent = new Intent();
        String fileName;
        if (type == ConstLegacy.MediaType.VIDEO) {
            intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
            fileName = "VID_" + System.currentTimeMillis() + ".mp4";
        } else {
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        }
        File mediaFile = new File(new File(cacheDirPath, "uni_sdk_pic_edit_cache"), fileName);
        fromCameraPath = mediaFile.getAbsolutePath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The authority is the package name plus ".piclib.OtherWayFileProvider", so a provider
            // with that authority has to be declared by the host app.
            uriFromCamera = FileProvider.getUriForFile(this, getPackageName() + ".piclib.OtherWayFileProvider",
                    mediaFile);
        } else {
            uriFromCamera = Uri.fromFile(mediaFile);
        }
        UniSdkUtils.d(TAG, "uriFromCamera: " + uriFromCamera);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFromCamera);
        startActivityForResult(intent, REQ_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        UniSdkUtils.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            // A successful system capture is either dropped (openCamera with both
            // skipCameraPreview and ignoreCameraResult set, code 2) or handed to PhotographTask
            // behind the loading cover.
            if (requestCode == REQ_CODE && Activity.RESULT_OK == resultCode) {
                if (uriFromCamera != null && !TextUtils.isEmpty(uriFromCamera.toString())) {
                    if ("openCamera".equals(viewModelPicLib.mediaRequestOptions.methodType) &&
                            viewModelPicLib.skipCameraPreview && viewModelPicLib.ignoreCameraResult
                    ) {
                        ignoreCameraResult();
                        return;
                    }

                    viewModelPicLib.loadingCover.setValue(true);
                    TaskExecutor.execute(new PhotographTask(mContext, uriFromCamera.toString(), viewModelPicLib, fromCameraPath, false));
                    return;
                }
            }

            // A cancelled system capture forgets the pending file; only an openCamera request has
            // nothing else to show, so only then does the activity finish.
            if (requestCode == REQ_CODE && Activity.RESULT_CANCELED == resultCode) {
                uriFromCamera = null;
                fromCameraPath = null;
                if (viewModelPicLib.mediaRequestOptions.methodType.equals("openCamera")) {
                    finish();
                }
            } else if (requestCode == ShowMediaFragment.TO_OTHER && Activity.RESULT_OK == resultCode) {
                if (intent != null) {
                    viewModelPicLib.loadingCover.setValue(true);
                    TaskExecutor.execute(new LoadMediaFromOtherTask(intent, mContext, viewModelPicLib, loadingCover));
                } else {
                    Toast.makeText(this, ResUtil.getString(mContext, "picedit_add_failed"), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == REQ_TO_CUSTOM_CAMERA_CODE) {
                // the custom camera reports a capture with result code 1002
                boolean canceled = resultCode != 1002;
                if (!canceled && intent != null) {
                    boolean isFinish;
                    // "catch_result" carries the absolute path of the captured file; an empty
                    // value is treated like a cancel.
                    String ok = intent.getStringExtra("catch_result");
                    if (TextUtils.isEmpty(ok)) {
                        uriFromCamera = null;
                        fromCameraPath = null;
                        UniSdkUtils.d(TAG, "onActivityResult -> did not catch media");
                        isFinish = true;
                    } else {
                        if ("openCamera".equals(viewModelPicLib.mediaRequestOptions.methodType) &&
                                viewModelPicLib.skipCameraPreview && viewModelPicLib.ignoreCameraResult
                        ) {
                            ignoreCameraResult();
                            return;
                        }

                        // The Uri is rebuilt from the returned path so checkSkipCameraPreview can
                        // later fill a result entity from it.
                        File mediaFile = new File(ok);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            uriFromCamera = FileProvider.getUriForFile(this, getPackageName() + ".piclib.OtherWayFileProvider",
                                    mediaFile);
                        } else {
                            uriFromCamera = Uri.fromFile(mediaFile);
                        }
                        fromCameraPath = ok;
                        isFinish = false;
                        // The custom-camera path passes no Uri string, only the file path, and
                        // sets the final flag to true, unlike the system-capture call.
                        TaskExecutor.execute(new PhotographTask(mContext, null, viewModelPicLib, ok, true));
                    }
                    // canceled ends up true only when no file path came back, so a valid capture
                    // never finishes the activity here.
                    canceled = isFinish;
                } else {
                    uriFromCamera = null;
                    fromCameraPath = null;
                }
                if (canceled && "openCamera".equals(viewModelPicLib.mediaRequestOptions.methodType)) {
                    finish();
                }
            }
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the ViewModel from the "json" Intent extra. Locals start at defaults and are
     * overwritten key by key. If the extra is missing or malformed, the exception is logged and
     * the locals keep whatever was assigned before the failure, so later steps still run.
     */
    public void initRequestOptions() {
        String type = null, methodId = null;
        int maxNum = 9;
        int quality = 3;
        String imageFormat = null;
        String folder = null;
        String path = null;
        String name = null;
        String clipRatio = null;
        boolean singleSelected = false;
        boolean supportCamera = false;
        boolean supportImageEdit = false;
        boolean selectTogether = false;
        boolean singleJumpClip = false;
        boolean onlyClip = false;
        int videoMaxSelectDuration = 180;
        int videoMaxSelectSize = 0;
        boolean disableAddOther = false;
        boolean disableTransformJpeg = false;
        boolean supportGif = false;
        boolean useCustomCamera = false;
        ArrayList<String> photoPickUris = null;
        boolean skipCameraPreview = false;
        boolean ignoreCameraResult = false;
        List<String> ignoredFormatImage = new LinkedList<>();
        List<String> ignoredFormatVideo = new LinkedList<>();
        try {
            String json = getIntent().getStringExtra("json");
            JSONObject jsonObject = new JSONObject(json);
            methodId = jsonObject.optString("methodId");
            type = jsonObject.optString("type");
            // Only "video" or "image" are kept; anything else, including a missing key, becomes
            // null, which means both media types.
            if (!type.equals("video") && !type.equals("image")) type = null;
            supportCamera = jsonObject.optBoolean("supportCamera");
            // A missing key yields 0 here, and the openAlbum branch ignores values of 0 or less,
            // leaving mediaRequestOptions.maxNum as it was.
            maxNum = jsonObject.optInt("maxNum");
            supportGif = jsonObject.optBoolean("supportGif");
            folder = jsonObject.optString("folder");
            quality = jsonObject.optInt("quality", 3);
            selectTogether = jsonObject.optBoolean("selectTogether");
            singleSelected = jsonObject.optBoolean("singleSelected");
            supportImageEdit = jsonObject.optBoolean("supportImageEdit");
            clipRatio = jsonObject.optString("clipRatio");
            // singleJumpClip defaults to true when the key is absent, unlike the other flags.
            singleJumpClip = jsonObject.optBoolean("singleJumpClip", true);

            // Each listed format is routed to the image or the video ignore list by membership in
            // ConstLegacy's supported lists; names in neither list are dropped.
            JSONArray format = jsonObject.optJSONArray("ignoredFormat");
            if (format != null) {
                for (int i = 0; i < format.length(); i++) {
                    String s = format.getString(i);
                    if (ConstLegacy.SUPPORT_IMAGE.contains(s)) {
                        ignoredFormatImage.add(s);
                    } else if (ConstLegacy.SUPPORT_VIDEO.contains(s)) {
                        ignoredFormatVideo.add(s);
                    }
                }
            }

            path = jsonObject.optString("path");
            name = jsonObject.optString("name");
            imageFormat = jsonObject.optString("imageFormat");
            onlyClip = jsonObject.optBoolean("onlyClip");
            videoMaxSelectDuration = jsonObject.optInt("videoMaxSelectDuration", 180);
            videoMaxSelectSize = jsonObject.optInt("videoMaxSelectSize");
            useCustomCamera = jsonObject.optBoolean("useCustomCamera");
            disableAddOther = jsonObject.optBoolean("disableAddOther");
            disableTransformJpeg = jsonObject.optBoolean("disableTransformJpeg");
            // Photo-pick URIs come from a separate Intent extra, not from the JSON.
            photoPickUris = getIntent().getStringArrayListExtra("photoPickUris");
            skipCameraPreview = jsonObject.optBoolean("skipCameraPreview");
            ignoreCameraResult = jsonObject.optBoolean("ignoreCameraResult");
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "initRequestOptions -> e: " + e.getMessage());
        }
        // The ignore lists are set even after a parse failure, in which case both are empty.
        FormatUtil.setIgnoredImageFormat(ignoredFormatImage);
        FormatUtil.setIgnoredVideoFormat(ignoredFormatVideo);
        if ("image".equals(type)) {
            viewModelPicLib.mediaRequestOptions.type = ConstLegacy.MediaType.SINGLE_FRAME_IMAGE;
        } else if ("video".equals(type)) {
            viewModelPicLib.mediaRequestOptions.type = ConstLegacy.MediaType.VIDEO;
        }
        viewModelPicLib.useCustomCamera = useCustomCamera;
        viewModelPicLib.disableAddOther = disableAddOther;
        viewModelPicLib.mediaRequestOptions.quality = quality;
        // Camera support starts as the hardware probe result; in album mode the request's flag can
        // only turn it off, never on when the device lacks a camera.
        viewModelPicLib.mediaRequestOptions.supportCamera = checkCameraHardware();
        viewModelPicLib.mediaRequestOptions.methodType = methodId;
        if ("openAlbum".equals(methodId)) {
            if (maxNum > 0) {
                viewModelPicLib.mediaRequestOptions.maxNum = maxNum;
            }
            // selectTogether clears the type so both media kinds show; singleSelected is applied
            // after maxNum and overrides it with 1.
            if (selectTogether) {
                viewModelPicLib.mediaRequestOptions.type = null;
            }
            if (singleSelected) {
                viewModelPicLib.mediaRequestOptions.maxNum = 1;
            }
            if (viewModelPicLib.mediaRequestOptions.supportCamera) {
                viewModelPicLib.mediaRequestOptions.supportCamera = supportCamera;
            }
            viewModelPicLib.mediaRequestOptions.supportGif = supportGif;
        }
        // Folder is accepted only if non-blank and not starting with "/", so absolute paths are
        // ignored.
        if (folder != null && !"".equals(folder.trim()) && !folder.startsWith("/")) {
            viewModelPicLib.mediaRequestOptions.folder = folder;
        }
        viewModelPicLib.supportImageEdit = supportImageEdit;
        // "W:H" sets the crop ratio, e.g. "16:9" gives scaleX 16 and scaleY 9; a value without
        // exactly one colon leaves both unchanged.
        if (!TextUtils.isEmpty(clipRatio)) {
            String[] split = clipRatio.split(":");
            if (split.length == 2) {
                int x = 0, y = 0;
                try {
                    x = Integer.parseInt(split[0]);
                    y = Integer.parseInt(split[1]);
                } catch (Exception ignore) {
                    x = 0;
                }
                viewModelPicLib.scaleX = x;
                viewModelPicLib.scaleY = y;
            }
        }
        // Because && binds tighter than ||, single-jump needs still-image type, edit support, and
        // the flag together with either a one-item album or openCamera. Example: image album,
        // singleSelected, supportImageEdit and no flag given gives true.
        viewModelPicLib.singleJumpClip = viewModelPicLib.mediaRequestOptions.type == ConstLegacy.MediaType.SINGLE_FRAME_IMAGE && viewModelPicLib.supportImageEdit
                && (viewModelPicLib.mediaRequestOptions.maxNum == 1 && singleJumpClip || "openCamera".equals(methodId) && singleJumpClip);
        viewModelPicLib.toEditImagePath = path;
        viewModelPicLib.toEditImageName = name;
        viewModelPicLib.imageFormat = imageFormat;
        viewModelPicLib.onlyClip = onlyClip;
        viewModelPicLib.videoMaxSelectDurationOriginal = videoMaxSelectDuration;
        // Seconds become milliseconds (180 to 180000) and megabytes become bytes (50 to 52428800);
        // a size of 0 stays 0, and 2048 MB or more no longer fits in an int and wraps.
        viewModelPicLib.videoMaxSelectDuration = videoMaxSelectDuration * 1000;
        viewModelPicLib.videoMaxSelectSizeOriginal = videoMaxSelectSize;
        viewModelPicLib.videoMaxSelectSize = videoMaxSelectSize * 1024 * 1024;
        viewModelPicLib.disableTransformJpeg = disableTransformJpeg;
        viewModelPicLib.photoPickUris = photoPickUris;
        viewModelPicLib.skipCameraPreview = skipCameraPreview;
        viewModelPicLib.ignoreCameraResult = ignoreCameraResult;
    }

    /**
     * Emulators are always reported as having no camera, without touching the caches. For real
     * devices the hardware probe is cached statically; when the custom camera is requested, its
     * capability probe also runs once to fill checkCustomCameraCache for toCamera. The value
     * returned still equals the hardware result in both cases.
     */
    protected boolean checkCameraHardware() {
        UniSdkUtils.d(TAG, "checkCameraHardware");
        if (UniSdkUtils.isEmulator(this)) {
            return false;
        }
        if (checkCameraHardwareCache == null) {
            checkCameraHardwareCache = doCheckCameraHardware();
        }
        if (!checkCameraHardwareCache) {
            return false;
        }

        if (viewModelPicLib.useCustomCamera) {
            if (checkCustomCameraCache != null && checkCustomCameraCache) {
                return checkCustomCameraCache;
            }
            if (checkCustomCameraCache == null) {
                checkCustomCameraCache = doCheckCustomCamera();
                if (checkCustomCameraCache) {
                    return checkCustomCameraCache;
                }
            }
        }
        return checkCameraHardwareCache;
    }

    /**
     * Needs Lollipop; true as soon as any camera id supports the picture-and-video combination,
     * false when the id list is null or empty.
     */
    private boolean doCheckCustomCamera() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        String[] list = CheckCameraAbility.getCameraIdList(this);
        if (list == null || list.length == 0) {
            return false;
        } else {
            for (String s : list) {
                if (CheckCameraAbility.checkPictureVideoCombinationAbility(this, s)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A device counts as camera-capable only if it reports a camera feature and both image-capture
     * and video-capture intents resolve to some activity.
     */
    protected boolean doCheckCameraHardware() {
        UniSdkUtils.d(TAG, "doCheckCameraHardware");
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            UniSdkUtils.d(TAG, "has no camera");
            return false;
        }
        Intent intent_image = new Intent();
        intent_image.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> list1 = getPackageManager().queryIntentActivities(intent_image, PackageManager.MATCH_DEFAULT_ONLY);
        if (list1 == null || list1.size() == 0) {
            return false;
        } else {
            Intent intent_video = new Intent();
            intent_video.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
            List<ResolveInfo> list2 = getPackageManager().queryIntentActivities(intent_video, PackageManager.MATCH_DEFAULT_ONLY);
            return list2 != null && list2.size() != 0;
        }
    }

    /**
     * Returns whether capture is supported. When it is not and the request was openCamera, there
     * is nothing else to show, so it toasts and finishes.
     */
    private boolean checkCameraAgain() {
        if (!viewModelPicLib.mediaRequestOptions.supportCamera) {
            if ("openCamera".equals(viewModelPicLib.mediaRequestOptions.methodType)) {
                String tip = ResUtil.getString(mContext, "picedit_not_support_camera");
                Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
                finish();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the custom camera only when it was requested and its probe succeeded. With no media
     * type, a choose dialog, created once and reused, lets the user pick photo or video;
     * cancelling it finishes only an openCamera request.
     */
    private void toCamera() {
        if (viewModelPicLib.useCustomCamera && checkCustomCameraCache != null && checkCustomCameraCache) {
            toCustomCamera();
            return;
        }
        if (viewModelPicLib.mediaRequestOptions.type == null) {
            if (null == chooseDialog) {
                chooseDialog = new ChooseDialog(this, true, type -> {
                    if (type == ChooseDialog.ChooseClickListener.ClickType.IMAGE) {
                        takeMedia(ConstLegacy.MediaType.SINGLE_FRAME_IMAGE);
                    } else if (type == ChooseDialog.ChooseClickListener.ClickType.VIDEO) {
                        takeMedia(ConstLegacy.MediaType.VIDEO);
                    } else if (type == ChooseDialog.ChooseClickListener.ClickType.CANCEL) {
                        if ("openCamera".equals(viewModelPicLib.mediaRequestOptions.methodType)) {
                            finish();
                        }
                    }
                });
            }
            chooseDialog.show();
        } else {
            takeMedia(viewModelPicLib.mediaRequestOptions.type);
        }
    }

    /**
     * media_type is omitted when no type was requested; the limits are passed in milliseconds and
     * bytes, as converted by initRequestOptions.
     */
    private void toCustomCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        if (viewModelPicLib.mediaRequestOptions.type == ConstLegacy.MediaType.VIDEO) {
            intent.putExtra("media_type", CameraActivity.MediaType.VIDEO.toString());
        } else if (viewModelPicLib.mediaRequestOptions.type == ConstLegacy.MediaType.SINGLE_FRAME_IMAGE) {
            intent.putExtra("media_type", CameraActivity.MediaType.IMAGE.toString());
        }

        intent.putExtra("quality", viewModelPicLib.mediaRequestOptions.quality);
        intent.putExtra("video_size_limit", viewModelPicLib.videoMaxSelectSize);
        intent.putExtra("video_time_limit", viewModelPicLib.videoMaxSelectDuration);
        startActivityForResult(intent, REQ_TO_CUSTOM_CAMERA_CODE);
    }

    @Override
    public void onBackPressed() {
        try {
            // Each step returns false when it consumed the press, and the && chain stops there.
            // Order: cancel an import, cancel processing, leave edit state, hide the bucket list,
            // pop a fragment; only when every step passes does the activity handle back itself.
            // Any exception falls back to the default back behaviour.
            boolean pass = cancelLoadMediaFromOtherTask() && cancelImageCompressionTask();
            pass = pass && handleEditState();
            pass = pass && hideBucket();
            pass = pass && quitFragment();
            if (pass) {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    /**
     * Single-jump mode lets the press through; otherwise a non-zero editState is reset to 0 and
     * the press is consumed.
     */
    private boolean handleEditState() {
        if (viewModelPicLib.singleJumpClip) {
            return true;
        } else {
            Integer editState = viewModelPicLib.editState.getValue();
            if (editState == null || editState == 0) {
                return true;
            } else {
                viewModelPicLib.editState.setValue(0);
                return false;
            }
        }
    }

    private boolean cancelLoadMediaFromOtherTask() {
        // The running import task is reachable through a static field; cancelling it consumes the
        // press.
        if (LoadMediaFromOtherTask.loadMediaFromOtherTask != null) {
            LoadMediaFromOtherTask.loadMediaFromOtherTask.cancel();
            return false;
        }
        return true;
    }

    /**
     * Cancels the whole processing batch. Zeroing the stamp and nulling the listener make late
     * callbacks from cancelled tasks do nothing, and both overlays are cleared so the user can
     * pick again.
     */
    private boolean cancelImageCompressionTask() {
        if (scaleImageLoadTasks.size() > 0) {
            onScaleCallbackListener = null;
            scaleImageLoadTasksTag = 0;
            viewModelPicLib.loadingCover.setValue(false);
            viewModelPicLib.processing.setValue(false);
            for (ScaleImageLoadTask task : scaleImageLoadTasks) {
                task.cancel();
            }
            scaleImageLoadTasks.clear();
            return false;
        }
        return true;
    }

    /**
     * Pops the top fragment, using fragments[0] as the removed name and fragments[1] as the new
     * top for status state. It returns size == 1: with two fragments the press is consumed, and
     * with one the activity then finishes. With no fragments it returns true at once.
     */
    private boolean quitFragment() {
        try {
            int size = fragmentControl.getSize();
            if (size < 1) {
                return true;
            } else {
                String[] fragments = fragmentControl.removeFragment();
                if (fragments != null) {
                    // Leaving the editor in single-jump mode deselects the edit target so it is
                    // not reported as picked.
                    if (EditMediaFragment.class.getName().equals(fragments[0])) {
                        resetTargetEntityState();
                    }
                    viewModelPicLib.sysStatusController.removeState(fragments[0]);
                    viewModelPicLib.sysStatusController.refreshState(fragments[1]);
                    if ("openCamera".equals(viewModelPicLib.mediaRequestOptions.methodType)) {
                        // In openCamera mode, backing out of the last preview deletes the
                        // abandoned captures and selected files, clears the selection and reopens
                        // the camera instead of finishing.
                        if (size == 1 && PreviewMediaFragment.class.getName().equals(fragments[0])) {
                            LinkedList<String> camera = new LinkedList<>(viewModelPicLib.needToDeleteCameraMediaFiles);
                            for (MediaInfoEntity entity : viewModelPicLib.selectedHolder.selectedList) {
                                camera.add(entity.absolutePath);
                            }
                            TaskExecutor.execute(new DeleteAbandonedMediaTask(camera));
                            viewModelPicLib.selectedHolder.selectedList.clear();
                            toCamera();
                            return false;
                        }
                    }
                }
                return size == 1;
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "quitFragment -> e: " + e);
        }
        return true;
    }

    private boolean hideBucket() {
        // An open bucket list is closed first, and that consumes the back press.
        if (viewModelPicLib.showBucket.getValue() != null && viewModelPicLib.showBucket.getValue()) {
            viewModelPicLib.showBucket.setValue(false);
            return false;
        }
        return true;
    }

    /**
     * Builds the final result in selection order. Each selected entity, or its edited copy, gets a
     * cover task if it is a video, a scale task if it is an oversized or unsized still image, or a
     * type-check task for other still images; anything else passes through unchanged. Slots are
     * indexed by selectedIndex - 1, so indices must be 1..n and distinct.
     */
    private void processMedia() {
        viewModelPicLib.loadingCover.setValue(true);

        final MediaInfoEntity[] entities = new MediaInfoEntity[viewModelPicLib.selectedHolder.selectedList.size()];
        final boolean[] complete = new boolean[viewModelPicLib.selectedHolder.selectedList.size()];
        Arrays.fill(complete, false);
        // Target bounds come from the requested quality; they are the limits the size check below
        // compares against.
        int[] showSize = OtherUtils.getShowSize(this, viewModelPicLib.mediaRequestOptions.quality);
        UniSdkUtils.d(TAG, "showSize: " + showSize[0] + " " + showSize[1]);
        onScaleCallbackListener = (entity, tag) -> {
            try {
                // Callbacks from an older or cancelled batch carry a different stamp and are
                // dropped.
                if (tag != scaleImageLoadTasksTag) {
                    return;
                }
                entities[entity.selectedIndex - 1] = entity;
                complete[entity.selectedIndex - 1] = true;
                if (processCompleted(complete)) {
                    sendMedia(entities);
                }
            } catch (Exception e) {
                if (UniSdkUtils.isDebug) {
                    e.printStackTrace();
                }
                UniSdkUtils.e(TAG, "processMedia -> e: " + e.getMessage());
                sendError(e.getMessage());
            }
        };
        // The stamp is fixed before any task is created so every task of this batch carries the
        // same value.
        scaleImageLoadTasksTag = System.currentTimeMillis();
        for (MediaInfoEntity entity : viewModelPicLib.selectedHolder.selectedList) {
            int temp = entity.selectedIndex - 1;
            MediaInfoEntity realEntity = entity.editedEntity == null ? entity : entity.editedEntity;
            // The edited copy takes the original's selectedIndex so it lands in the same result
            // slot.
            if (entity.editedEntity != null) {
                realEntity.selectedIndex = entity.selectedIndex;
            }
            if (realEntity.mediaType == ConstLegacy.MediaType.VIDEO) {
                String[] cover = OtherUtils.getPreSufFix(realEntity.name, ".");
                String pre = cover[0];
                // The cover file name keeps the video's base name plus a timestamp, e.g.
                // "clip_<millis>_cover.jpg".
                String ext = "_" + System.currentTimeMillis() + "_cover.jpg";
                LoadVideoCoverTask task = new LoadVideoCoverTask(this, realEntity, showSize, onScaleCallbackListener, pre + ext, scaleImageLoadTasksTag);
                TaskExecutor.execute(task);
                scaleImageLoadTasks.add(task);
            } else {
                // Scaling is needed when quality is non-zero and the size is unknown or either
                // side exceeds either bound, so both sides must fit the smaller bound. Example
                // with bounds 1080x1920: 2000x1000 and 1000x1500 are scaled, 1000x1000 is not.
                if (viewModelPicLib.mediaRequestOptions.quality != 0 &&
                        realEntity.mediaType == ConstLegacy.MediaType.SINGLE_FRAME_IMAGE &&
                        (realEntity.width == 0 ||
                                realEntity.height == 0 ||
                                realEntity.width > showSize[0] ||
                                realEntity.height > showSize[1] ||
                                realEntity.width > showSize[1] ||
                                realEntity.height > showSize[0])
                ) {
                    String[] s = OtherUtils.getPreSufFix(realEntity.name, ".");
                    // Output name such as "photo_uni_sdk_thumb_<millis>.jpg"; a requested
                    // imageFormat such as "png" replaces the original extension.
                    String name = s[0] + "_uni_sdk_thumb_" + System.currentTimeMillis() + ".";
                    if (TextUtils.isEmpty(viewModelPicLib.imageFormat)) {
                        name += s[1];
                    } else {
                        name += viewModelPicLib.imageFormat;
                    }
                    ScaleImageLoadTask task = new ScaleImageLoadTask(PicLibActivity.this, realEntity, onScaleCallbackListener,
                            showSize, name, scaleImageLoadTasksTag, viewModelPicLib.mediaRequestOptions.quality, viewModelPicLib.imageFormat);
                    TaskExecutor.execute(task);
                    scaleImageLoadTasks.add(task);
                } else if (realEntity.mediaType == ConstLegacy.MediaType.SINGLE_FRAME_IMAGE) {
                    String[] s = OtherUtils.getPreSufFix(realEntity.name, ".");
                    String name = s[0] + "_" + System.currentTimeMillis();
                    CheckImageTypeTask task = new CheckImageTypeTask(PicLibActivity.this, realEntity, onScaleCallbackListener, name, scaleImageLoadTasksTag, viewModelPicLib.imageFormat, viewModelPicLib.disableTransformJpeg);
                    TaskExecutor.execute(task);
                    scaleImageLoadTasks.add(task);
                } else {
                    UniSdkUtils.d(TAG, "no process width: " + realEntity.width + " height: " + realEntity.height);
                    // No task was started, so the slot is filled synchronously.
                    entities[temp] = realEntity;
                    complete[temp] = true;
                }
            }
        }
        // Covers the case where no task was started, e.g. only pass-through items; an empty
        // selection sends an empty result at once.
        if (processCompleted(complete)) {
            sendMedia(entities);
        }
    }

    /**
     * True when every slot is done; as a side effect it clears the task list and hides the loading
     * cover. An empty array counts as done.
     */
    private boolean processCompleted(boolean[] complete) {
        for (boolean result : complete) {
            if (!result) {
                return false;
            }
        }
        scaleImageLoadTasks.clear();
        viewModelPicLib.loadingCover.setValue(false);
        return true;
    }

    /**
     * Returns a replacement array only for openCamera with skipCameraPreview and a pending
     * capture, and only when the first entity lacks a Uri or path; that entity is then filled from
     * the capture, typed "video" for ".mp4" and "image" otherwise. A null return means the input
     * stays as it is.
     */
    private MediaInfoEntity[] checkSkipCameraPreview(MediaInfoEntity[] entities) {
        try {
            if (viewModelPicLib == null || viewModelPicLib.mediaRequestOptions == null) {
                return null;
            }
            if (!"openCamera".equals(viewModelPicLib.mediaRequestOptions.methodType)) {
                return null;
            }
            if (!viewModelPicLib.skipCameraPreview) {
                return null;
            }
            if (uriFromCamera == null || TextUtils.isEmpty(uriFromCamera.toString())) {
                return null;
            }
            if (TextUtils.isEmpty(fromCameraPath)) {
                return null;
            }

            // sendError passes null, so an error can still be reported as success carrying the
            // captured file.
            if (entities == null) {
                entities = new MediaInfoEntity[1];
            }
            MediaInfoEntity e = entities[0];
            if (e == null) {
                e = new MediaInfoEntity();
                entities[0] = e;
            }

            if (e.uri == null || TextUtils.isEmpty(e.absolutePath)) {
                e.uri = uriFromCamera;
                e.absolutePath = fromCameraPath;

                if (fromCameraPath.endsWith(".mp4")) {
                    e.mediaTypeString = "video";
                } else {
                    e.mediaTypeString = "image";
                }

                return entities;
            }
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Ends the request with code 2 and no media list when the caller asked to ignore camera
     * results.
     */
    private void ignoreCameraResult() {
        Intent intent = new Intent();
        intent.putExtra("code", 2);
        setResult(RES_CODE, intent);
        finish();
    }

    /**
     * Returns the entities in selection order under "result" with code 1 and finishes;
     * checkSkipCameraPreview may first replace the array with the captured file.
     */
    private void sendMedia(MediaInfoEntity[] entities) {
        MediaInfoEntity[] set = checkSkipCameraPreview(entities);
        if (set != null) {
            entities = set;
        }
        Intent intent = new Intent();
        ArrayList<MediaInfoEntity> list = new ArrayList<>(entities.length);
        Collections.addAll(list, entities);
        intent.putParcelableArrayListExtra("result", list);
        intent.putExtra("code", 1);
        setResult(RES_CODE, intent);
        finish();
    }

    /**
     * Except when a skipped-preview capture can be returned as success, ends the request with code
     * -999 and the message under "error".
     */
    private void sendError(String error) {
        MediaInfoEntity[] entities = checkSkipCameraPreview(null);
        if (entities != null) {
            sendMedia(entities);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("code", -999);
        intent.putExtra("error", error);
        setResult(RES_CODE, intent);
        finish();
    }

    /**
     * Called when the editor is popped; in single-jump mode the target is deselected and removed,
     * so reopening starts with an empty selection.
     */
    private void resetTargetEntityState() {
        try {
            if (viewModelPicLib.singleJumpClip) {
                MediaInfoEntity temp = viewModelPicLib.targetEditEntity;
                UniSdkUtils.d(TAG, "targetEditEntity is null? -> " + (temp == null));
                if (temp != null) {
                    temp.selectedIndex = 0;
                    viewModelPicLib.selectedHolder.selectedList.remove(temp);
                }
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "resetTargetEntityState -> e: " + e.toString());
        }
    }
}
