/*
 * Shows a full-screen preview pager of media items above a horizontal strip of the items currently
 * selected. From here the user can select or deselect the shown item, open it in the editor, go
 * back, or send the selection. State is shared through an activity-scoped ViewModelPicLib:
 * previewMediaData supplies the pager list and start position, selectedHolder keeps the selection
 * and the adapters showing each entity, and LiveData fields carry actions out (sendSelected,
 * newFragment) and updates in (processing, configuration). init wires everything once from
 * onCreateView, onHiddenChanged refreshes rows when the fragment is shown again, and onPause and
 * onDestroyView stop and then release the pager's media player.
 */
package com.netease.ntunisdk.piclib.fragment;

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
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.R;
import com.netease.ntunisdk.piclib.adapter.PrevListAdapter;
import com.netease.ntunisdk.piclib.adapter.PrevPagerAdapter;
import com.netease.ntunisdk.piclib.adapter.SelNumBaseAdapter;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.dataholder.EntityInfoWithAdapter;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.SelectedHolder;
import com.netease.ntunisdk.piclib.dataholder.ViewModelPicLib;
import com.netease.ntunisdk.piclib.observer.AdapterRefreshObserver;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.ResUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * onHiddenChanged from the base class is overridden below to refresh the edited page and the
 * tracked rows when this fragment becomes visible again.
 */
public class PreviewMediaFragment extends HiddenStateChangedFragment {

    private static final String TAG = "PreviewMediaFragment";

    /**
     * The layout is looked up by name through ResUtil at runtime instead of through a generated
     * R.layout constant.
     */
    private final String theLayout = "fragment_us_preview_media";

    private ViewModelPicLib viewModelPicLib;
    private TextView tvSelectedIndex;
    private TextView tvEdit;
    private PrevPagerAdapter prevPagerAdapter;
    private PrevListAdapter prevListAdapter;

    private String videoMaxSelectDurationTips;
    private String videoMaxSelectSizeTips;

    /**
     * Index into previewMediaData.list of the page shown first; it must be a valid index, because
     * list.get(initPosition) is called with no bounds check.
     */
    private int initPosition;

    /**
     * Page shown in the pager right now, set at start and in onPageSelected; the select button and
     * the edit button both read it.
     */
    private int currentPagerPosition;

    /**
     * Stays -1 until the edit button is tapped; after that it holds the page sent to the editor so
     * that page can be redrawn on return.
     */
    private int toEditPosition = -1;

    /**
     * For each entity, weak references to the adapters that display it; it is filled in init from
     * selectedHolder's map and when an item is added, and onHiddenChanged walks it to refresh
     * rows.
     */
    private HashMap<MediaInfoEntity, List<WeakReference<SelNumBaseAdapter<?>>>> entitiesWithAdapter = new HashMap<>();

    public static PreviewMediaFragment newInstance() {
        return new PreviewMediaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View root = inflater.inflate(ResUtil.getLayoutId(getContext(), theLayout), container, false);
        // Any exception during wiring is only printed and the inflated view is still returned, so
        // the screen may come up partly wired.
        try {
            init(root);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * When arabFlag is set, the back arrow is mirrored horizontally with scaleX -1 to fit a
     * right-to-left layout.
     */
    private void handleArabLayout(View root) {
        if (viewModelPicLib.arabFlag) {
            ((ImageView) root.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_preview_return"))).setScaleX(-1);
        }
    }

    private void init(View root) {
        tvSelectedIndex = root.findViewById(ResUtil.getIdId(getContext(), "tv_us_pic_lib_preview_pager_selected_index"));
        FrameLayout flSelected = root.findViewById(ResUtil.getIdId(getContext(), "fl_us_pic_lib_preview_pager_selected"));
        Button btSend = root.findViewById(ResUtil.getIdId(getContext(), "bt_us_pic_lib_preview_send"));
        tvEdit = root.findViewById(ResUtil.getIdId(getContext(), "tv_us_pic_lib_edit"));
        ViewPager2 vpPager = root.findViewById(ResUtil.getIdId(getContext(), "vp_us_pic_lib_preview_pager"));
        RecyclerView rvList = root.findViewById(ResUtil.getIdId(getContext(), "rv_us_pic_lib_preview_list"));
        LinearLayout llBack = root.findViewById(ResUtil.getIdId(getContext(), "ll_us_pic_lib_preview_back"));

        RelativeLayout rlFunc = root.findViewById(ResUtil.getIdId(getContext(), "rl_us_pic_lib_preview_func"));
        RelativeLayout rvTop = root.findViewById(ResUtil.getIdId(getContext(), "rv_us_pic_lib_preview_top"));
        RelativeLayout rvBg = root.findViewById(ResUtil.getIdId(getContext(), "rv_us_pic_lib_preview_bg"));
        View vTop = root.findViewById(ResUtil.getIdId(getContext(), "v_us_pic_lib_preview_func_top"));

        FrameLayout flRvBg = root.findViewById(ResUtil.getIdId(getContext(), "fl_us_pic_lib_preview_rv_bg"));

        // Scoped to the activity, so other fragments of the same activity get this same instance
        // and its shared state; ConstLegacy.VMPFactory creates it.
        viewModelPicLib = new ViewModelProvider(getActivity(), ConstLegacy.VMPFactory).get(ViewModelPicLib.class);

        handleArabLayout(root);

        initPosition = viewModelPicLib.previewMediaData.position;

        // Initial visibility: with a non-empty selection the strip background is shown and the top
        // spacer is hidden; the selectedHolder observer keeps this in step later.
        if (viewModelPicLib.selectedHolder.selectedList.size() > 0) {
            flRvBg.setVisibility(View.VISIBLE);
            vTop.setVisibility(View.INVISIBLE);
        }

        llBack.setOnClickListener((View v) -> {
            // Posting false on sendSelected asks to leave the preview without sending.
            viewModelPicLib.sendSelected.setValue(false);
        });

        btSend.setOnClickListener((View v) -> {
            // Tapping send with nothing selected does nothing; otherwise the label switches to the
            // sending text and true is posted, and the processing observer later resets the label.
            if (viewModelPicLib.selectedHolder.selectedList.size() <= 0) {
                return;
            }
            btSend.setText(ResUtil.getString(getContext(), "picedit_sending"));
            viewModelPicLib.sendSelected.setValue(true);
        });

        int resNotOver = ResUtil.getDrawableId(getContext(), "shape_us_picedit_not_over");
        int resOver = ResUtil.getDrawableId(getContext(), "shape_us_picedit_over");

        // Restyles the send button on each selection change: with 3 items selected it becomes the
        // opaque "over" style with the finish text plus "(3)" and the strip is shown; with none it
        // turns translucent and the strip background is hidden.
        viewModelPicLib.selectedHolder.observe(getViewLifecycleOwner(), selectedList -> {
            if (selectedList.size() > 0) {
                btSend.setTextColor(ResUtil.getColor(getContext(), "pic_lib_white"));
                btSend.setBackgroundResource(resOver);
                btSend.setText(ResUtil.getString(getContext(), "picedit_finish") + "(" + viewModelPicLib.selectedHolder.selectedList.size() + ")");
                if (flRvBg.getVisibility() != View.VISIBLE) {
                    flRvBg.setVisibility(View.VISIBLE);
                }
                if (vTop.getVisibility() == View.VISIBLE) {
                    vTop.setVisibility(View.INVISIBLE);
                }
            } else {
                btSend.setTextColor(ResUtil.getColor(getContext(), "pic_lib_white_alpha"));
                btSend.setBackgroundResource(resNotOver);
                btSend.setText(ResUtil.getString(getContext(), "picedit_finish"));
                if (flRvBg.getVisibility() == View.VISIBLE) {
                    flRvBg.setVisibility(View.INVISIBLE);
                }
                if (vTop.getVisibility() != View.VISIBLE) {
                    vTop.setVisibility(View.VISIBLE);
                }
            }
        });

        // The pager adapter is given the same list object that previewMediaData holds, so
        // positions in both refer to the same entities.
        prevPagerAdapter = new PrevPagerAdapter(this, viewModelPicLib.previewMediaData.list);

        // Edit is offered only for SINGLE_FRAME_IMAGE items, and setEditVisibility further
        // requires supportImageEdit.
        setEditVisibility(viewModelPicLib.previewMediaData.list.get(initPosition).mediaType == ConstLegacy.MediaType.SINGLE_FRAME_IMAGE);

        vpPager.setAdapter(prevPagerAdapter);
        vpPager.setCurrentItem(initPosition);

        currentPagerPosition = initPosition;

        // A selectedIndex above zero means the entity is selected and is shown as the badge text,
        // e.g. 2 shows "2"; zero or below clears the badge.
        int initialIndex = prevPagerAdapter.getData().get(initPosition).selectedIndex;

        updateSelectedState(initialIndex > 0, String.valueOf(initialIndex));

        // On each page change the badge, currentPagerPosition, the strip highlight, the strip
        // scroll and the edit button are all updated for the new entity.
        vpPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                MediaInfoEntity currentEntity = prevPagerAdapter.getData().get(position);

                int selectIndex = currentEntity.selectedIndex;

                updateSelectedState(selectIndex > 0, String.valueOf(selectIndex));

                currentPagerPosition = position;

                prevListAdapter.updateItem(currentEntity);

                rvList.smoothScrollToPosition(position);

                setEditVisibility(currentEntity.mediaType == ConstLegacy.MediaType.SINGLE_FRAME_IMAGE);

            }
        });

        // Tapping a page toggles the surrounding controls. The first tap hides the function bar,
        // top bar and strip, turns the background black and reports false to sysStatusController
        // under this class name. The next tap restores them, with the strip shown only when the
        // selection is non-empty. The returned value is the new visibility of the controls.
        prevPagerAdapter.setOnItemClickListener(() -> {
            if (rlFunc.getVisibility() == View.VISIBLE) {
                rlFunc.setVisibility(View.GONE);
                rvTop.setVisibility(View.GONE);
                flRvBg.setVisibility(View.GONE);
                rvBg.setBackgroundColor(ResUtil.getColor(getContext(), "pic_lib_black"));
                viewModelPicLib.sysStatusController.updateState(getClass().getName(), false);
                return false;
            } else {
                rlFunc.setVisibility(View.VISIBLE);
                rvTop.setVisibility(View.VISIBLE);
                if (viewModelPicLib.selectedHolder.selectedList.size() > 0 && flRvBg.getVisibility() != View.VISIBLE) {
                    flRvBg.setVisibility(View.VISIBLE);
                } else if (viewModelPicLib.selectedHolder.selectedList.size() == 0 && flRvBg.getVisibility() == View.VISIBLE) {
                    flRvBg.setVisibility(View.GONE);
                }
                rvBg.setBackgroundColor(ResUtil.getColor(getContext(), "pic_lib_white"));
                viewModelPicLib.sysStatusController.updateState(getClass().getName(), true);
                return true;
            }
        });

        rvList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Item animations on the strip are cancelled through OtherUtils.
        OtherUtils.cancelItemAnimator(rvList);

        // The strip gets its own list object holding the same entities; clearing
        // previewListSelected on each one leaves at most the initial entity marked, through the
        // check below.
        List<MediaInfoEntity> copiedEntities = new ArrayList<>(viewModelPicLib.selectedHolder.selectedList.size());

        for (MediaInfoEntity entity : viewModelPicLib.selectedHolder.selectedList) {
            entity.previewListSelected = false;
            copiedEntities.add(entity);
        }

        // The entity shown first in the pager is marked in the strip, if it is selected.
        if (copiedEntities.contains(prevPagerAdapter.getData().get(initPosition))) {
            prevPagerAdapter.getData().get(initPosition).previewListSelected = true;
        }

        prevListAdapter = new PrevListAdapter(this, copiedEntities, viewModelPicLib.selectedHolder, getContext());

        // Registers prevListAdapter with selectedHolder for every copied entity at its row index,
        // using the UPDATE state and the adapter's current data tag.
        for (int i = 0; i < copiedEntities.size(); i++) {
            MediaInfoEntity entity = copiedEntities.get(i);
            viewModelPicLib.selectedHolder.addAdapter(
                    entity,
                    prevListAdapter,
                    i,
                    prevListAdapter.getCurrentDataTag(),
                    SelectedHolder.SelectedEntityState.UPDATE,
                    false
            );
        }

        // onItemSelected is intentionally empty here, and only taps on strip items take effect.
        prevListAdapter.setOnItemTouchListener(new SelNumBaseAdapter.OnItemTouchListener() {
            @Override
            public void onItemSelected(MediaInfoEntity pEntity, SelNumBaseAdapter<?> pAdapter, int position) {

            }

            @Override
            public void onItemClick(MediaInfoEntity pEntity, SelNumBaseAdapter<?> pAdapter, int position) {
                // indexOf returns -1 when the entity is not in the pager list, and then nothing
                // happens; nothing happens either when the entity is already on screen. Otherwise
                // the target page is redrawn before the pager jumps to it.
                int positionInPager = prevPagerAdapter.getData().indexOf(pEntity);
                if (currentPagerPosition != positionInPager && positionInPager >= 0) {
                    prevPagerAdapter.notifyItemChanged(positionInPager);
                    vpPager.setCurrentItem(positionInPager);
                }
            }
        });

        // Each time an item is added to the strip, the strip scrolls to its last row so the new
        // item is visible.
        prevListAdapter.setOnAddedListener(() -> {
            rvList.smoothScrollToPosition(prevListAdapter.getItemCount() - 1);
        });

        rvList.setAdapter(prevListAdapter);

        rvList.smoothScrollToPosition(initPosition);

        // Registers the strip adapter through the base class's addObserver as an
        // AdapterRefreshObserver.
        addObserver(new AdapterRefreshObserver(prevListAdapter));

        // Remember which adapters show each entity so they can be refreshed when this fragment is shown again
        ArrayMap<MediaInfoEntity, LinkedList<EntityInfoWithAdapter>> allEntityInfoWithAdapter = viewModelPicLib.selectedHolder.getMap();

        Set<MediaInfoEntity> keySet = allEntityInfoWithAdapter.keySet();

        // Every entity known to selectedHolder gets a list here, even if empty, and only adapter
        // references that are still live are copied into it.
        for (MediaInfoEntity key : keySet) {

            List<WeakReference<SelNumBaseAdapter<?>>> existedAdapters = entitiesWithAdapter.get(key);
            if (existedAdapters == null) {
                existedAdapters = new LinkedList<>();
                entitiesWithAdapter.put(key, existedAdapters);
            }

            LinkedList<EntityInfoWithAdapter> linkedList = allEntityInfoWithAdapter.get(key);
            if (linkedList == null) {
                continue;
            }
            for (EntityInfoWithAdapter entityInfoWithAdapter : linkedList) {
                if (entityInfoWithAdapter.adapterRef.get() != null) {
                    existedAdapters.add(entityInfoWithAdapter.adapterRef);
                }
            }
        }

        // The two video tip strings are built on the first tap and then reused; in the Arabic
        // variant they are used without format arguments.
        flSelected.setOnClickListener(v -> {
            try {
                if (videoMaxSelectDurationTips == null || videoMaxSelectSizeTips == null) {
                    if (viewModelPicLib.arabFlag) {
                        videoMaxSelectDurationTips = getString(R.string.picedit_select_over_duration);
                        videoMaxSelectSizeTips = getString(R.string.picedit_select_over_size);
                    } else {
                        videoMaxSelectDurationTips = getString(R.string.picedit_select_over_duration, viewModelPicLib.videoMaxSelectDurationOriginal);
                        videoMaxSelectSizeTips = getString(R.string.picedit_select_over_size, viewModelPicLib.videoMaxSelectSizeOriginal);
                    }
                }

                // Checks run in this order: GIF when GIFs are not supported, over duration, then
                // over size; each case shows a toast and leaves the selection unchanged.
                MediaInfoEntity currentEntity = prevPagerAdapter.getData().get(currentPagerPosition);
                if (currentEntity.mediaType == ConstLegacy.MediaType.GIF && !viewModelPicLib.mediaRequestOptions.supportGif) {
                    Toast.makeText(getActivity(), ResUtil.getString(getActivity(), "picedit_gif_not_supported"), Toast.LENGTH_SHORT).show();
                } else if (currentEntity.overDuration) {
                    Toast.makeText(getActivity(), videoMaxSelectDurationTips, Toast.LENGTH_SHORT).show();
                } else if (currentEntity.overSize) {
                    Toast.makeText(getActivity(), videoMaxSelectSizeTips, Toast.LENGTH_SHORT).show();
                } else {
                    if (currentEntity.selectedIndex > 0) {
                        viewModelPicLib.selectedHolder.removeEntity(currentEntity);
                    } else {
                        // When an entity is added that was not tracked yet, the strip adapter is
                        // recorded for it so that onHiddenChanged can refresh its row later.
                        List<WeakReference<SelNumBaseAdapter<?>>> adapterRefList = entitiesWithAdapter.get(currentEntity);
                        if (adapterRefList == null) {
                            adapterRefList = new LinkedList<>();
                            adapterRefList.add(new WeakReference<>(prevListAdapter));
                            entitiesWithAdapter.put(currentEntity, adapterRefList);
                        }
                        viewModelPicLib.selectedHolder.addEntity(currentEntity, prevListAdapter, -1, prevListAdapter.getCurrentDataTag(), SelectedHolder.SelectedEntityState.ADD);
                    }
                    // The badge is read back from selectedIndex after selectedHolder has updated
                    // it, so it shows the holder's numbering.
                    updateSelectedState(currentEntity.selectedIndex > 0, String.valueOf(currentEntity.selectedIndex));
                }
            } catch (Exception e) {
                // Exceptions from the toggle are logged rather than thrown, so a failed tap leaves
                // the screen running.
                UniSdkUtils.e(TAG, "init -> e: " + e);
            }
        });

        // Puts the shown entity in targetEditEntity and requests EditMediaFragment by its class
        // name through newFragment.
        tvEdit.setOnClickListener((View v) -> {
            viewModelPicLib.targetEditEntity = prevPagerAdapter.getData().get(currentPagerPosition);
            toEditPosition = currentPagerPosition;
            viewModelPicLib.newFragment.setValue("com.netease.ntunisdk.piclib.fragment.EditMediaFragment");
        });

        // Any processing update puts the plain finish text back on the send button, replacing the
        // sending text.
        viewModelPicLib.processing.observe(getViewLifecycleOwner(), process -> btSend.setText(ResUtil.getString(getContext(), "picedit_finish")));

        // Configuration changes are passed on to the pager adapter.
        viewModelPicLib.configuration.observe(getViewLifecycleOwner(), configuration1 -> {
            prevPagerAdapter.configurationChanged();
        });

        // Applies the observer's non-empty styling once when the view is created with items
        // already selected; with an empty selection the layout's defaults stay in place.
        if (viewModelPicLib.selectedHolder.selectedList.size() > 0) {
            btSend.setTextColor(ResUtil.getColor(getContext(), "pic_lib_white"));
            btSend.setBackgroundResource(resOver);
            btSend.setText(ResUtil.getString(getContext(), "picedit_finish") + "(" + viewModelPicLib.selectedHolder.selectedList.size() + ")");
            if (flRvBg.getVisibility() != View.VISIBLE) {
                flRvBg.setVisibility(View.VISIBLE);
            }
            if (vTop.getVisibility() == View.VISIBLE) {
                vTop.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * fakeVisibility is forced to false when image editing is unsupported, and the view is only
     * changed when its current state differs from the wanted one.
     */
    private void setEditVisibility(boolean fakeVisibility) {

        if (!viewModelPicLib.supportImageEdit) {
            fakeVisibility = false;
        }

        if (tvEdit.getVisibility() == View.VISIBLE && !fakeVisibility) {
            tvEdit.setVisibility(View.GONE);
        } else if (tvEdit.getVisibility() != View.VISIBLE && fakeVisibility) {
            tvEdit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // toEditPosition is never reset, so every later show redraws that page again.
        if (!hidden && toEditPosition >= 0) {
            prevPagerAdapter.notifyItemChanged(toEditPosition);
        }
        // For each tracked entity, each adapter still alive redraws the row where it finds that
        // entity; cleared references and adapters that no longer hold the entity are skipped.
        if (!hidden && entitiesWithAdapter.size() > 0) {
            Set<MediaInfoEntity> keys = entitiesWithAdapter.keySet();
            for (MediaInfoEntity key : keys) {
                List<WeakReference<SelNumBaseAdapter<?>>> adapterRefList = entitiesWithAdapter.get(key);
                if (adapterRefList != null) {
                    for (WeakReference<SelNumBaseAdapter<?>> adapterRef : adapterRefList) {
                        SelNumBaseAdapter<?> adapter = adapterRef.get();
                        if (adapter != null) {
                            int position = adapter.getData().indexOf(key);
                            if (position >= 0) {
                                adapter.notifyItemChanged(position);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The badge takes the selected state and shows txt only when selected; otherwise it is left
     * empty.
     */
    public void updateSelectedState(boolean selected, String txt) {
        tvSelectedIndex.setSelected(selected);
        tvSelectedIndex.setText(selected ? txt : "");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops when the fragment pauses, while the player is only released in
        // onDestroyView, once the pager's views are gone.
        prevPagerAdapter.stopMediaPlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        prevPagerAdapter.destroyMediaPlayer();
    }
}
