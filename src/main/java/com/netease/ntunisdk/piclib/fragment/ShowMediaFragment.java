/*
 * Drives the local media picker screen: a grid of on-device images and videos with selection
 * counting, a drop-down list of folders (buckets), and preview, send, cancel and
 * pick-from-another-app actions. All state is shared through the activity-scoped ViewModelPicLib;
 * navigation happens by writing a fragment class name to newFragment, and sending or cancelling by
 * writing to sendSelected. onCreateView binds views and calls init, which wires listeners and
 * LiveData observers and then either loads media asynchronously or reuses the already loaded list.
 * The folder list is set up only once media exists, and three animators then slide it, fade a
 * cover and rotate an arrow together.
 */
package com.netease.ntunisdk.piclib.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.R;
import com.netease.ntunisdk.piclib.adapter.BucketRecAdapter;
import com.netease.ntunisdk.piclib.adapter.SelNumBaseAdapter;
import com.netease.ntunisdk.piclib.adapter.ShowLocalRecAdapter;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaBucketEntity;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.SelectedHolder;
import com.netease.ntunisdk.piclib.dataholder.ViewModelPicLib;
import com.netease.ntunisdk.piclib.loader.MediaLoader;
import com.netease.ntunisdk.piclib.observer.AdapterRefreshObserver;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.utils.ScreenAdaptation;
import com.netease.ntunisdk.piclib.view.ChooseDialog;

import java.util.LinkedList;
import java.util.List;

public class ShowMediaFragment extends HiddenStateChangedFragment {

    private static final String TAG = "ShowMediaFragment";

    private final String theLayout = "fragment_us_show_media";

    private RecyclerView rvLocal;
    private GridLayoutManager rvLocalLayoutManager;
    private RecyclerView rvBucket;
    private GridLayoutManager rvBucketLayoutManager;
    private LinearLayout llChooseBucket;
    private TextView tvChosenBucket;
    private TextView tvPreview;
    private Button btSend;
    int rippleDefaultId;
    int notOverId;
    int overId;

    /**
     * Request code for the external GET_CONTENT picker, masked to its low 16 bits so it is
     * non-negative and fits a 16-bit request code.
     */
    public static final int TO_OTHER = Math.abs(-1343182281) & 0xffff;
    private ImageView ivOther;

    private View vCover;
    private ImageView ivBucketShowFlag;
    private ImageView ivCancel;
    private RelativeLayout rlFunc;

    /**
     * Measured pixel height of the bucket list; showBucket animates translationY up to this value,
     * so it must be set by setRvBucketLayout before the list is shown.
     */
    private int rvBucketHeight;
    /**
     * These three values mirror the animators' latest values, so a reversal started mid-animation
     * continues from where the view currently is instead of jumping.
     */
    private float currentTranslationY;
    private float currentAlpha;
    private float currentRotation;
    private ObjectAnimator bucketAnimator;
    private ObjectAnimator coverAnimator;
    private ObjectAnimator bucketShowFlagAnimator;

    /**
     * Bucket chosen in the list; the grid switches to it only when the hide animation ends and it
     * differs from lastBucketPosition.
     */
    private int currentBucketPosition;
    private int lastBucketPosition;
    private ShowLocalRecAdapter adapterLocal;

    /**
     * Grid position opened for preview or edit, refreshed when this fragment is shown again; -1
     * means nothing to refresh.
     */
    private int clickPosition = -1;
    private ViewModelPicLib viewModelPicLib;

    /**
     * End angle of the bucket arrow while the list is open; init flips it to +180 when arabFlag is
     * set, so the arrow turns the other way.
     */
    private float targetRotation = -180;

    public static ShowMediaFragment newInstance() {
        return new ShowMediaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UniSdkUtils.d(TAG, "onCreateView");
        View view = inflater.inflate(ResUtil.getLayoutId(getContext(), theLayout), container, false);
        rvLocal = view.findViewById(ResUtil.getIdId(getContext(), "rv_us_pic_lib_local_media"));
        rvBucket = view.findViewById(ResUtil.getIdId(getContext(), "rv_us_pic_lib_bucket"));
        llChooseBucket = view.findViewById(ResUtil.getIdId(getContext(), "ll_us_pic_lib_choose_bucket"));
        tvChosenBucket = view.findViewById(ResUtil.getIdId(getContext(), "tv_us_pic_lib_bucket_name_show"));
        tvPreview = view.findViewById(ResUtil.getIdId(getContext(), "tv_us_pic_lib_preview"));
        btSend = view.findViewById(ResUtil.getIdId(getContext(), "bt_us_pic_lib_show_send"));
        vCover = view.findViewById(ResUtil.getIdId(getContext(), "v_us_pic_lib_show_cover"));
        ivBucketShowFlag = view.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_bucket_show_flag"));
        ivCancel = view.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_show_cancel"));
        ivOther = view.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_show_other"));
        rlFunc = view.findViewById(ResUtil.getIdId(getContext(), "rl_us_pic_lib_func"));
        // Scoped to the activity so the sibling preview, edit and take-media fragments share the
        // same selection and navigation state.
        viewModelPicLib = new ViewModelProvider(getActivity(), ConstLegacy.VMPFactory).get(ViewModelPicLib.class);
        init();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && clickPosition >= 0 && clickPosition < adapterLocal.getItemCount()) {
            adapterLocal.notifyItemChanged(clickPosition);
            viewModelPicLib.selectedHolder.addAdapter(adapterLocal.getData().get(clickPosition), adapterLocal, clickPosition, adapterLocal.getCurrentDataTag(), SelectedHolder.SelectedEntityState.UPDATE, false);
        }
    }

    private void init() {
        // The format strings below are fetched without arguments when arabFlag is set, and with
        // the original limits otherwise.
        if (viewModelPicLib.arabFlag) {
            targetRotation = 180;
        }
        if (viewModelPicLib.singleJumpClip) {
            rlFunc.setVisibility(View.GONE);
        }
        rvLocalLayoutManager = new GridLayoutManager(getContext(), ScreenAdaptation.getItemCount(getResources()));
        rvLocal.setLayoutManager(rvLocalLayoutManager);

        String overDuration;
        String overSize;
        if (viewModelPicLib.arabFlag) {
            overDuration = getString(R.string.picedit_select_over_duration);
            overSize = getString(R.string.picedit_select_over_size);
        } else {
            overDuration = getString(R.string.picedit_select_over_duration, viewModelPicLib.videoMaxSelectDurationOriginal);
            overSize = getString(R.string.picedit_select_over_size, viewModelPicLib.videoMaxSelectSizeOriginal);
        }
        adapterLocal = new ShowLocalRecAdapter(this, ScreenAdaptation.getItemHeight(getResources()), viewModelPicLib.mediaRequestOptions.supportCamera,
                viewModelPicLib.mediaRequestOptions.maxNum, viewModelPicLib.selectedHolder, getActivity(), viewModelPicLib.singleJumpClip, overDuration, overSize);
        adapterLocal.setOnItemTouchListener(new SelNumBaseAdapter.OnItemTouchListener() {
            @Override
            public void onItemClick(MediaInfoEntity entity, SelNumBaseAdapter<?> adapter, int position) {
                UniSdkUtils.d(TAG, "onItemClick sel index: " + entity.selectedIndex);
                // With camera support the first cell is the camera entry, so position 0 opens
                // TakeMediaFragment instead of a media item.
                if (viewModelPicLib.mediaRequestOptions.supportCamera && position == 0) {
                    viewModelPicLib.newFragment.setValue(TakeMediaFragment.class.getName());
                } else if (viewModelPicLib.singleJumpClip) {
                    // Single-jump mode skips selection: GIFs are ignored, and any other item
                    // becomes the edit target as the first and only selection before
                    // EditMediaFragment opens.
                    MediaInfoEntity entity1 = adapterLocal.getData().get(position);
                    if (entity1.mediaType == ConstLegacy.MediaType.GIF) {
                        return;
                    }
                    clickPosition = position;
                    viewModelPicLib.targetEditEntity = entity1;
                    viewModelPicLib.targetEditEntity.selectedIndex = 1;
                    viewModelPicLib.selectedHolder.selectedList.add(viewModelPicLib.targetEditEntity);
                    viewModelPicLib.newFragment.setValue(EditMediaFragment.class.getName());
                } else {
                    // The preview list is the current selection plus the clicked item if it is
                    // unselected; e.g. two selected and an unselected item clicked gives three
                    // entries with position 2.
                    viewModelPicLib.previewMediaData.list.clear();
                    viewModelPicLib.previewMediaData.list.addAll(viewModelPicLib.selectedHolder.selectedList);
                    if (entity.selectedIndex <= 0) {
                        clickPosition = position;
                        viewModelPicLib.previewMediaData.list.add(entity);
                    } else {
                        clickPosition = -1;
                    }
                    viewModelPicLib.previewMediaData.position = viewModelPicLib.previewMediaData.list.indexOf(entity);
                    UniSdkUtils.d(TAG, "onItemClick position: " + viewModelPicLib.previewMediaData.position);
                    viewModelPicLib.newFragment.setValue(PreviewMediaFragment.class.getName());
                }
            }

            @Override
            public void onItemSelected(MediaInfoEntity entity, SelNumBaseAdapter<?> adapter, int position) {
                // selectedIndex 0 means the item is not selected yet, so the tap adds it; any
                // other value removes it.
                if (entity.selectedIndex == 0) {
                    viewModelPicLib.selectedHolder.addEntity(entity, adapter, position, adapter.getCurrentDataTag(), SelectedHolder.SelectedEntityState.UPDATE);
                } else {
                    viewModelPicLib.selectedHolder.removeEntity(entity);
                }
            }
        });
        rvLocal.setAdapter(adapterLocal);
        addObserver(new AdapterRefreshObserver(adapterLocal));
        // showBucket drives the folder list; every open or close goes through this LiveData rather
        // than calling showBucket or hideBucket directly.
        viewModelPicLib.showBucket.observe(getViewLifecycleOwner(), show -> {
            if (show) {
                showBucket();
            } else {
                hideBucket();
            }
        });
        OtherUtils.cancelItemAnimator(rvLocal);
        // Below Lollipop rippleDefaultId stays 0 and updateFuncVisibility does not apply it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rippleDefaultId = ResUtil.getDrawableId(getContext(), "ripple_us_picedit_default");
        }
        notOverId = ResUtil.getDrawableId(getContext(), "shape_us_picedit_not_over");
        overId = ResUtil.getDrawableId(getContext(), "shape_us_picedit_over");

        viewModelPicLib.selectedHolder.observe(getViewLifecycleOwner(), this::updateFuncVisibility);

        // An empty list means nothing is loaded yet, so MediaLoader runs with a callback; a null
        // result is ignored and leaves the grid empty. Otherwise the cached buckets are shown and
        // the bottom bar is synced with the existing selection.
        if (viewModelPicLib.localMediaDataList.size() == 0) {
            UniSdkUtils.d(TAG, "load local");
            new MediaLoader(getContext()).loadMedia(viewModelPicLib.mediaRequestOptions.type,
                    ResUtil.getString(getContext(), "picedit_recent_projects"),
                    viewModelPicLib.mediaRequestOptions.supportGif,
                    viewModelPicLib.videoMaxSelectDuration,
                    viewModelPicLib.videoMaxSelectSize,
                    localMediaDataList -> {
                        if (localMediaDataList == null) {
                            return;
                        }
                        viewModelPicLib.localMediaDataList = localMediaDataList;
                        initShowLocalMedia();
                    });
        } else {
            initShowLocalMedia();
            if (viewModelPicLib.selectedHolder != null) {
                updateFuncVisibility(viewModelPicLib.selectedHolder.selectedList);
            }
        }
        // A newly captured item is put at the front of every bucket, with each offset incremented
        // to count it, and inserted in the grid just after the camera cell if there is one.
        viewModelPicLib.notifyShowingDataUpdate.observe(getViewLifecycleOwner(), mediaInfoEntity -> {
            for (MediaBucketEntity item : viewModelPicLib.localMediaDataList) {
                item.mediaList.add(0, mediaInfoEntity);
                item.offset++;
            }
            adapterLocal.getData().add(viewModelPicLib.mediaRequestOptions.supportCamera ? 1 : 0, mediaInfoEntity);
            // The item is auto-selected only outside single-jump mode, while below maxNum and when
            // within the size and duration limits; otherwise only the insertion is notified here.
            if (!viewModelPicLib.singleJumpClip
                    && viewModelPicLib.selectedHolder.selectedList.size() < viewModelPicLib.mediaRequestOptions.maxNum
                    && !mediaInfoEntity.overSize && !mediaInfoEntity.overDuration) {
                viewModelPicLib.selectedHolder.addEntity(mediaInfoEntity, adapterLocal, viewModelPicLib.mediaRequestOptions.supportCamera ? 1 : 0, adapterLocal.getCurrentDataTag(), SelectedHolder.SelectedEntityState.ADD);
            } else {
                adapterLocal.notifyItemInserted(viewModelPicLib.mediaRequestOptions.supportCamera ? 1 : 0);
            }
        });
        tvPreview.setOnClickListener(v -> {
            // Preview of the selection starts at its first item and does nothing while the
            // selection is empty.
            if (viewModelPicLib.selectedHolder.selectedList.size() > 0) {
                viewModelPicLib.previewMediaData.list.clear();
                viewModelPicLib.previewMediaData.list.addAll(viewModelPicLib.selectedHolder.selectedList);
                viewModelPicLib.previewMediaData.position = 0;
                viewModelPicLib.newFragment.setValue(PreviewMediaFragment.class.getName());
            }
        });
        ivCancel.setOnClickListener(v -> viewModelPicLib.sendSelected.setValue(false));
        btSend.setOnClickListener(v -> {
            // Sending needs at least one selection; the button then shows the sending text until
            // processing reports a value.
            if (viewModelPicLib.selectedHolder.selectedList.size() <= 0) {
                return;
            }
            btSend.setText(ResUtil.getString(getContext(), "picedit_sending"));
            viewModelPicLib.sendSelected.setValue(true);
        });
        // The other-app button is hidden below KitKat, when disabled, or when no activity handles
        // GET_CONTENT for the requested type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || viewModelPicLib.disableAddOther) {
            ivOther.setVisibility(View.GONE);
        } else {
            boolean checkOtherGetContent = checkOtherGetContent(viewModelPicLib.mediaRequestOptions.type);
            UniSdkUtils.d(TAG, "init -> checkOtherGetContent: " + checkOtherGetContent);
            if (checkOtherGetContent) {
                ivOther.setOnClickListener(v -> {
                    try {
                        // With no requested type the user chooses image or video in a dialog; any
                        // exception while opening the picker is only logged.
                        if (viewModelPicLib.mediaRequestOptions.type == null) {
                            new ChooseDialog(getContext(), false, type -> {
                                if (type == ChooseDialog.ChooseClickListener.ClickType.IMAGE) {
                                    toOther(ConstLegacy.MediaType.SINGLE_FRAME_IMAGE);
                                } else if (type == ChooseDialog.ChooseClickListener.ClickType.VIDEO) {
                                    toOther(ConstLegacy.MediaType.VIDEO);
                                }
                            }).show();
                        } else {
                            toOther(viewModelPicLib.mediaRequestOptions.type);
                        }
                    } catch (Exception e) {
                        UniSdkUtils.e(TAG, "init -> e: " + e.getMessage());
                    }
                });
            } else {
                ivOther.setVisibility(View.GONE);
            }
        }
        viewModelPicLib.processing.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Any non-null processing value restores the send button's label from the sending
                // text.
                if (aBoolean == null) {
                    return;
                }
                btSend.setText(ResUtil.getString(getContext(), "picedit_finish"));
            }
        });
        viewModelPicLib.configuration.observe(getViewLifecycleOwner(), configuration -> {
            try {
                // A switch to either orientation closes the bucket list, then both grids' column
                // counts, the bucket list height and the item height are recomputed for the new
                // screen. Any exception is logged, with a stack trace in debug builds, rather than
                // rethrown.
                if (Configuration.ORIENTATION_LANDSCAPE == configuration.orientation) {
                    viewModelPicLib.showBucket.setValue(false);
                } else if (Configuration.ORIENTATION_PORTRAIT == configuration.orientation) {
                    viewModelPicLib.showBucket.setValue(false);
                }
                rvLocalLayoutManager.setSpanCount(ScreenAdaptation.getItemCount(getResources()));
                rvBucketLayoutManager.setSpanCount(ScreenAdaptation.getBucketCount(getResources(), configuration.orientation));
                setRvBucketLayout(configuration.orientation);
                adapterLocal.setShowHeight(ScreenAdaptation.getItemHeight(getResources()));
            } catch (Exception e) {
                if (UniSdkUtils.isDebug) {
                    e.printStackTrace();
                }
                UniSdkUtils.e(TAG, "onConfigurationChanged -> e: " + e.getMessage());
            }
        });
    }

    /**
     * Styles the bottom bar from the selection: an empty list dims preview and send and shows no
     * count, while e.g. three items show the finish text followed by "(3)" on the highlighted
     * background.
     */
    private void updateFuncVisibility(LinkedList<MediaInfoEntity> list) {
        if (list.size() == 0) {
            tvPreview.setTextColor(ResUtil.getColor(getContext(), "pic_lib_minor_color"));
            String sendStr = ResUtil.getString(getContext(), "picedit_finish");
            btSend.setText(sendStr);
            btSend.setTextColor(ResUtil.getColor(getContext(), "pic_lib_white_alpha"));
            btSend.setBackgroundResource(notOverId);
            tvPreview.setBackground(null);
        } else {
            tvPreview.setTextColor(ResUtil.getColor(getContext(), "pic_lib_main_color"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tvPreview.setBackgroundResource(rippleDefaultId);
            }
            String sendStr = ResUtil.getString(getContext(), "picedit_finish");
            btSend.setText(sendStr + "(" + list.size() + ")");
            btSend.setTextColor(ResUtil.getColor(getContext(), "pic_lib_white"));
            btSend.setBackgroundResource(overId);
        }
    }

    /**
     * A video type needs a video picker and an image type an image picker; any other type,
     * including null, needs both. Any exception yields false.
     */
    private boolean checkOtherGetContent(ConstLegacy.MediaType mediaType) {
        boolean checkOtherGetContent = false;
        try {
            if (mediaType == ConstLegacy.MediaType.VIDEO) {
                checkOtherGetContent = checkOtherGetContentVideo();
            } else if (mediaType == ConstLegacy.MediaType.SINGLE_FRAME_IMAGE) {
                checkOtherGetContent = checkOtherGetContentImage();
            } else {
                if (checkOtherGetContentImage()) {
                    if (checkOtherGetContentVideo()) {
                        checkOtherGetContent = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return checkOtherGetContent;
    }

    private boolean checkOtherGetContentImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return doCheckOtherGetContent(intent);
    }

    private boolean checkOtherGetContentVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        return doCheckOtherGetContent(intent);
    }

    /**
     * True when at least one default-category activity resolves the intent; a null or empty
     * result, or any exception, gives false.
     */
    private boolean doCheckOtherGetContent(Intent intent) {
        try {
            List<ResolveInfo> resolveInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfoList != null && resolveInfoList.size() != 0) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Any type other than VIDEO opens the image picker; the result returns to the activity with
     * request code TO_OTHER.
     */
    private void toOther(ConstLegacy.MediaType mediaType) {
        Intent otherIntent = new Intent(Intent.ACTION_GET_CONTENT);
        if (mediaType == ConstLegacy.MediaType.VIDEO) {
            otherIntent.setType("video/*");
        } else {
            otherIntent.setType("image/*");
        }
        getActivity().startActivityForResult(otherIntent, TO_OTHER);
    }

    /**
     * Shows the first bucket; the bucket list is built only when that bucket holds media, so the
     * animators can stay null.
     */
    public void initShowLocalMedia() {
        UniSdkUtils.d(TAG, "initShowLocalMedia");
        adapterLocal.resetData(viewModelPicLib.localMediaDataList.get(0));
        if (viewModelPicLib.localMediaDataList.get(0).mediaList.size() > 0) {
            initBucket();
        }
    }

    /**
     * Height is whole rows of 90 dp, capped at two thirds of the second display metric; e.g.
     * density 3 and a value of 2400 give a 1600 limit and 270 px rows, so at most 5 rows, and 7
     * buckets in 2 columns need 4, giving 1080. The negative top margin of the same size hides the
     * list above its place until translationY brings it down.
     */
    public int setRvBucketLayout(int orientation) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rvBucket.getLayoutParams();
        int bucketCount = ScreenAdaptation.getBucketCount(getResources(), orientation);
        int heightLimit = (int) (ScreenAdaptation.getDisplayMetrics(getResources())[1] / 3f * 2);
        float itemHeight = 90 * viewModelPicLib.density;
        rvBucketHeight = (int) (itemHeight * Math.min((int) (heightLimit / itemHeight), (int) Math.ceil((float) viewModelPicLib.localMediaDataList.size() / bucketCount)));
        layoutParams.height = rvBucketHeight;
        layoutParams.setMargins(0, -rvBucketHeight, 0, 0);
        rvBucket.setLayoutParams(layoutParams);
        return bucketCount;
    }

    public void initBucket() {
        int bucketCount = setRvBucketLayout(getResources().getConfiguration().orientation);

        OtherUtils.cancelItemAnimator(rvBucket);
        rvBucketLayoutManager = new GridLayoutManager(getContext(), bucketCount);
        rvBucket.setLayoutManager(rvBucketLayoutManager);
        // The animators are created with a dummy end value; showBucket and hideBucket set the real
        // start and end values before each run.
        bucketAnimator = ObjectAnimator.ofFloat(rvBucket, "translationY", 0);
        int duration = 300;
        bucketAnimator.setDuration(duration);
        bucketAnimator.addUpdateListener(animation -> currentTranslationY = (float) animation.getAnimatedValue());
        bucketAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Starting from 0 means opening from hidden, so the list is made visible first.
                // Ending at 0 means it finished closed, so it is gone and a changed bucket is
                // loaded into the grid, which scrolls to the top.
                if (currentTranslationY == 0) {
                    rvBucket.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (currentTranslationY == 0) {
                    rvBucket.setVisibility(View.GONE);
                    if (lastBucketPosition != currentBucketPosition) {
                        adapterLocal.resetData(viewModelPicLib.localMediaDataList.get(currentBucketPosition));
                        rvLocal.scrollToPosition(0);
                        lastBucketPosition = currentBucketPosition;
                    }
                }
            }
        });
        coverAnimator = ObjectAnimator.ofFloat(vCover, "alpha", 0);
        coverAnimator.setDuration(duration);
        coverAnimator.addUpdateListener(animation -> currentAlpha = (float) animation.getAnimatedValue());
        coverAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The cover fades in and out with the list and is visible only while not fully
                // transparent.
                if (currentAlpha == 0) {
                    vCover.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (currentAlpha == 0) {
                    vCover.setVisibility(View.GONE);
                }
            }
        });

        bucketShowFlagAnimator = ObjectAnimator.ofFloat(ivBucketShowFlag, "rotation", 0);
        bucketShowFlagAnimator.setDuration(duration);
        bucketShowFlagAnimator.addUpdateListener(animation -> currentRotation = (float) animation.getAnimatedValue());

        // Tapping the cover closes the list unless it is known to be closed already.
        vCover.setOnClickListener(v -> {
            Boolean show = viewModelPicLib.showBucket.getValue();
            if (show != null && !show) {
                return;
            }
            viewModelPicLib.showBucket.setValue(false);
        });
        llChooseBucket.setOnClickListener(v -> {
            // A null showBucket value counts as closed, so the first tap opens the list.
            Boolean show = viewModelPicLib.showBucket.getValue();
            if (show == null) {
                show = false;
            }
            viewModelPicLib.showBucket.setValue(!show);
        });
        BucketRecAdapter adapter = new BucketRecAdapter(this, viewModelPicLib.localMediaDataList,
                position -> {
                    // Choosing a bucket updates the label at once and closes the list when it is
                    // visible; the grid data swap waits for the hide animation's end.
                    currentBucketPosition = position;
                    tvChosenBucket.setText(viewModelPicLib.localMediaDataList.get(currentBucketPosition).bucketName);
                    if (rvBucket.getVisibility() == View.VISIBLE) {
                        viewModelPicLib.showBucket.setValue(false);
                    }
                });
        rvBucket.setAdapter(adapter);
    }

    public void showBucket() {
        // A running animation is cancelled first, and all three restart from the tracked current
        // values, so a quick open after close reverses smoothly.
        if (bucketAnimator.isRunning()) {
            bucketAnimator.cancel();
            coverAnimator.cancel();
            bucketShowFlagAnimator.cancel();
        }
        bucketAnimator.setFloatValues(currentTranslationY, rvBucketHeight);
        coverAnimator.setFloatValues(currentAlpha, 1.0f);
        bucketShowFlagAnimator.setFloatValues(currentRotation, targetRotation);
        bucketAnimator.start();
        coverAnimator.start();
        bucketShowFlagAnimator.start();
    }

    public void hideBucket() {
        // bucketAnimator is null when initBucket never ran because the first bucket was empty, so
        // closing is then a no-op.
        if (bucketAnimator == null) {
            return;
        }
        if (bucketAnimator.isRunning()) {
            bucketAnimator.cancel();
            coverAnimator.cancel();
            bucketShowFlagAnimator.cancel();
        }
        bucketAnimator.setFloatValues(currentTranslationY, 0);
        coverAnimator.setFloatValues(currentAlpha, 0);
        bucketShowFlagAnimator.setFloatValues(currentRotation, 0);
        bucketAnimator.start();
        coverAnimator.start();
        bucketShowFlagAnimator.start();
    }

    @Override
    public void onDestroy() {
        if (bucketAnimator != null && bucketAnimator.isRunning()) {
            bucketAnimator.cancel();
        }
        if (coverAnimator != null && coverAnimator.isRunning()) {
            coverAnimator.cancel();
        }
        if (bucketShowFlagAnimator != null && bucketShowFlagAnimator.isRunning()) {
            bucketShowFlagAnimator.cancel();
        }
        super.onDestroy();
    }
}
