/*
 * Hosts the image editor for the shared ViewModelPicLib's targetEditEntity, building a
 * MatrixImageView over that image so the user can draw, apply mosaic, add text and crop. The field
 * currentEditState (0 none, 1 draw, 2 mosaic, 3 text, 4 crop) is changed only by switchFunc. That
 * method mirrors the state to viewModelPicLib.editState, swaps the tool panels, text input and
 * crop bar, and sets mView's mode. createNewMatrixImage builds a fresh mView at start and after
 * each configuration change, carrying graffiti, mosaic and text history across. editComplete
 * stores that history in editedInfoMap and passes the view to SaveEditedBitmapTask on a background
 * executor, while clip-only mode hides the function bar and opens straight into cropping.
 */
package com.netease.ntunisdk.piclib.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.dataholder.EditedInfo;
import com.netease.ntunisdk.piclib.dataholder.ViewModelPicLib;
import com.netease.ntunisdk.piclib.loader.SaveEditedBitmapTask;
import com.netease.ntunisdk.piclib.thread.TaskExecutor;
import com.netease.ntunisdk.piclib.unit.PaintPathUnit;
import com.netease.ntunisdk.piclib.unit.PicUnit;
import com.netease.ntunisdk.piclib.unit.TextUnit;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.utils.ViewFuncManager;
import com.netease.ntunisdk.piclib.view.ColorMagazineView;
import com.netease.ntunisdk.piclib.view.EditTextInputManager;
import com.netease.ntunisdk.piclib.view.MatrixImageView;

import java.util.Stack;

@SuppressWarnings("ALL")
public class EditMediaFragment extends Fragment {
    /**
     * The layout is looked up by resource name through ResUtil at runtime, not through a generated
     * R constant.
     */
    private final String theLayout = "fragment_us_edit_media";
    private static final String TAG = "EditMediaFragment";

    LinearLayout llCancel;
    ViewFuncManager viewFuncManager;
    EditTextInputManager editTextInputManager;

    ImageView ivGraffiti;
    ImageView ivMosaic;
    ImageView ivEditText;
    ImageView ivCrop;
    LinearLayout llFunc;
    RelativeLayout rlCropB;
    ImageView ivCropCancel;
    ImageView ivCropRevert;
    ImageView ivCropDone;
    Button btEditComplete;

    /**
     * Set only in switchFunc, and always before editState is updated, so the editState observer
     * sees the new value.
     */
    int currentEditState;
    private final int NOTHING = 0;
    private final int DRAW = 1;
    private final int MOSAICS = 2;
    // further edit states: 3 = adding text, 4 = cropping


    private ViewModelPicLib viewModelPicLib;
    FrameLayout flImageRecreateContainer;

    /**
     * True when the view model asks for clipping alone, through either singleJumpClip or onlyClip.
     */
    private boolean justClip;

    private PicUnit picUnit;
    View drawingToolsView;
    ImageView ivDrawRevoke;
    View mosaicToolsView;
    ImageView ivMosaicRevoke;
    /**
     * Stays 0 until the first draw or mosaic switch, when it is filled lazily from the
     * "pic_lib_main_color" resource.
     */
    int selectedColor;

    /**
     * Holds the text unit being edited. When it is non-null, the next text output updates that
     * unit instead of adding a new one.
     */
    private TextUnit tu;

    /**
     * Caches the drawable from the first Glide load so later rebuilds of mView reuse it instead of
     * loading again.
     */
    Drawable mResource;
    private Uri targetUri;
    private String targetPath;

    private MatrixImageView mView;

    /**
     * Runs the delayed matrix setup after an image arrives; onDestroy sets mView to null while
     * these runnables may still be pending.
     */
    Handler delayHandler;
    /**
     * Kept in a field so onDestroy can cancel a save that is still running.
     */
    SaveEditedBitmapTask saveEditedBitmapTask;

    int croppingMargin;

    public static EditMediaFragment newInstance() {
        return new EditMediaFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root_view = inflater.inflate(ResUtil.getLayoutId(getContext(), theLayout), container, false);
        // Any exception thrown while wiring the views is only printed, and the inflated root is
        // returned either way.
        try {
            init(root_view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root_view;
    }

    String drawTag = "draw";
    /**
     * Must run after viewFuncManager exists, because the panel is registered under drawTag. The
     * listeners read mView when clicked, so they always act on the current view even after it is
     * rebuilt.
     */
    private void initDrawTools() {
        drawingToolsView = LayoutInflater.from(getContext()).inflate(ResUtil.getLayoutId(getContext(), "view_edit_drawing_tools"), null, false);
        ivDrawRevoke = drawingToolsView.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_edit_draw_revoke"));
        // Mirrors the undo icon horizontally when arabFlag is set.
        if (viewModelPicLib.arabFlag) {
            ivDrawRevoke.setScaleX(-1);
        }
        ivDrawRevoke.setOnClickListener(v -> mView.undo());
        ColorMagazineView colorMagazineView = drawingToolsView.findViewById(ResUtil.getIdId(getContext(), "cmv_us_pic_lib_edit_draw_color_magazine"));
        // Every colour picked in the magazine is passed straight to the current mView as its brush
        // colour.
        colorMagazineView.setOnColorChangedListener(integer -> mView.setColor(integer));

        viewFuncManager.addView(drawTag, drawingToolsView);
    }

    String mosaicTag = "mosaic";
    /**
     * Builds the mosaic panel in the same way as the draw panel and registers it under mosaicTag.
     */
    private void initMosaicTools() {
        mosaicToolsView = LayoutInflater.from(getContext()).inflate(ResUtil.getLayoutId(getContext(), "view_edit_mosaic_tools"), null, false);
        ivMosaicRevoke = mosaicToolsView.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_edit_mosaic_revoke"));
        if (viewModelPicLib.arabFlag) {
            ivMosaicRevoke.setScaleX(-1);
        }
        ivMosaicRevoke.setOnClickListener(v -> mView.mosaicUndo());

        viewFuncManager.addView(mosaicTag, mosaicToolsView);
    }


    /**
     * All wiring depends on viewModelPicLib.targetEditEntity being set. When it is null, every
     * view field stays null and nothing is shown or loaded.
     */
    public void init(View root_view) {
        viewModelPicLib = new ViewModelProvider(getActivity(), ConstLegacy.VMPFactory).get(ViewModelPicLib.class);
        if (viewModelPicLib.targetEditEntity != null) {
            // Converts 20 dp into pixels; for example, a density of 3.0 gives a margin of 60.
            croppingMargin = (int) (viewModelPicLib.density * 20);

            llCancel = root_view.findViewById(ResUtil.getIdId(getContext(), "ll_us_pic_lib_edit_cancel"));

            ivGraffiti = root_view.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_edit_command_graffiti"));
            ivMosaic = root_view.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_edit_command_mosaic"));
            ivEditText = root_view.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_edit_command_edit_text"));
            ivCrop = root_view.findViewById(ResUtil.getIdId(getContext(),
                    "iv_us_pic_lib_edit_command_crop"));
            llFunc = root_view.findViewById(ResUtil.getIdId(getContext(), "ll_us_pic_lib_edit_func"));

            btEditComplete = root_view.findViewById(ResUtil.getIdId(getContext(), "bt_us_pic_lib_edit_complete"));

            FrameLayout flDrawingToolsContainer = root_view.findViewById(ResUtil.getIdId(getContext(), "fl_us_pic_lib_edit_drawing_tools_container"));

            flImageRecreateContainer = root_view.findViewById(ResUtil.getIdId(getContext(), "fl_us_pic_lib_edit_image_recreate_container"));

            rlCropB = root_view.findViewById(ResUtil.getIdId(getContext(),
                    "rl_us_pic_lib_edit_crop_func_b"));
            ivCropCancel = root_view.findViewById(ResUtil.getIdId(getContext(),
                    "iv_us_pic_lib_edit_crop_cancel"));
            ivCropRevert = root_view.findViewById(ResUtil.getIdId(getContext(),
                    "iv_us_pic_lib_edit_crop_revert"));
            ivCropDone = root_view.findViewById(ResUtil.getIdId(getContext(),
                    "iv_us_pic_lib_edit_crop_done"));


            // The tool container must be wrapped before initDrawTools and initMosaicTools, since
            // both add panels to this manager.
            viewFuncManager = new ViewFuncManager(flDrawingToolsContainer);
            initDrawTools();
            initMosaicTools();

            targetUri = viewModelPicLib.targetEditEntity.uri;
            targetPath = viewModelPicLib.targetEditEntity.absolutePath;

            delayHandler = new Handler();

            llCancel.setOnClickListener(v -> {
                // Cancelling only sends false on sendSelected; whoever observes that value decides
                // what happens next.
                viewModelPicLib.sendSelected.setValue(false);
            });


            if (viewModelPicLib.arabFlag) {
                ivCropRevert.setScaleX(-1);
                ImageView ivReturn = root_view.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_edit_return"));
                ivReturn.setScaleX(-1);
            }

            justClip = viewModelPicLib.singleJumpClip || viewModelPicLib.onlyClip;
            // In clip-only mode both the function bar and the cancel row are hidden from the
            // start.
            if (justClip) {
                llFunc.setVisibility(View.GONE);
                switchFuncVisibility(false);
            }

            // Tapping the active tool again turns it off by switching to state 0.
            ivGraffiti.setOnClickListener(v -> {
                if (currentEditState != DRAW) {
                    switchFunc(DRAW);
                } else {
                    switchFunc(NOTHING);
                }
            });
            ivMosaic.setOnClickListener(v -> {
                if (currentEditState != MOSAICS) {
                    switchFunc(MOSAICS);
                } else {
                    switchFunc(NOTHING);
                }
            });

            // The input manager is attached to the root view and the activity window. Its show and
            // dismiss callbacks keep currentEditState at 3 while the input is open.
            editTextInputManager = new EditTextInputManager((ViewGroup) root_view, getActivity().getWindow());
            editTextInputManager.setOnShowOrDismissListener(new EditTextInputManager.OnShowOrDismissListener() {
                @Override
                public void onShow() {
                    switchFunc(3);
                }

                @Override
                public void onDismiss() {
                    switchFunc(NOTHING);

                    // Below Android R (API 30), the system status state is refreshed again after
                    // the text input closes.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        viewModelPicLib.sysStatusController.refreshCurrentState();
                    }
                }
            });
            // A null message is ignored. Otherwise a new TextUnit is added when none is pending,
            // or the pending one from setEditText is updated. tu is then cleared so the next
            // output makes a new unit.
            editTextInputManager.setOnOutputListener((msg, color) -> {
                if (msg != null) {
                    if (EditMediaFragment.this.tu == null) {
                        EditMediaFragment.this.tu = new TextUnit();
                        EditMediaFragment.this.tu.setText(msg);
                        EditMediaFragment.this.tu.setColor(color);
                        mView.addText(EditMediaFragment.this.tu);
                    } else {
                        EditMediaFragment.this.tu.setText(msg);
                        EditMediaFragment.this.tu.setColor(color);
                        mView.updateText(EditMediaFragment.this.tu);
                    }
                    UniSdkUtils.i("Emoji", "containsEmoji: " + OtherUtils.containsEmoji(EditMediaFragment.this.tu.getText()));
                    EditMediaFragment.this.tu = null;
                    mView.postInvalidate();
                }
            });
            // Clears the text and sets a transparent colour before opening, so new text starts
            // empty. Tapping while already in state 3 switches to draw, not to state 0.
            ivEditText.setOnClickListener(v -> {
                editTextInputManager.setText("");
                editTextInputManager.setColor(Color.TRANSPARENT);
                if (currentEditState != 3) {
                    switchFunc(3);
                } else {
                    switchFunc(DRAW);
                }
            });

            ivCrop.setOnClickListener(v -> {
                if (currentEditState != 4) {
                    switchFunc(4);
                } else {
                    switchFunc(NOTHING);
                }
            });

            ivCropRevert.setOnClickListener(v -> {
                // Resetting the crop box only has an effect while crop mode is active.
                if (mView.isCropping()) {
                    mView.resetCrop();
                }
            });

            ivCropCancel.setOnClickListener(v -> {
                // In clip-only mode, cancelling the crop leaves the editor, because there is no
                // other function to go back to.
                if (justClip) {
                    viewModelPicLib.sendSelected.setValue(false);
                } else {
                    switchFunc(NOTHING);
                }
            });

            ivCropDone.setOnClickListener(v -> {
                // If cropping, the crop is applied and crop mode is turned off through
                // setIsCrop(false). If not cropping, setIsCrop(true) starts it instead.
                boolean is_crop = mView.isCropping();
                if (is_crop) {
                    mView.setRealCrop();
                    mView.setCropImage();

                    if (!justClip) {
                        switchFunc(NOTHING);
                    }
                }
                mView.setIsCrop(!is_crop);

                // In clip-only mode, finishing the crop also finishes the whole edit.
                if (justClip) {
                    // 单独抠图，完成后，返回预览
                    editComplete();
                }
            });

            viewModelPicLib.editState.observe(getViewLifecycleOwner(), state -> {
                // Resets the screen when another component sets editState to 0. Because switchFunc
                // sets currentEditState before posting, its own post of 0 finds currentEditState
                // at 0, so the reset does not call itself again.
                if (state == NOTHING && currentEditState > 0) {
                    switchFunc(NOTHING);
                }
            });

            viewModelPicLib.configuration.observe(getViewLifecycleOwner(), configuration -> {
                // On a configuration change, the text input and crop bar are reset and mView is
                // rebuilt. The rebuild keeps the edit history, but a crop in progress is dropped.
                editTextInputManager.reset();

                switchCropFuncVisibility(false);
                createNewMatrixImage();
            });

            btEditComplete.setOnClickListener(v -> {
                editComplete();
            });

            createNewMatrixImage();
        }
    }

    /**
     * Applies edit mode code from 0 to 4. For draw and mosaic it highlights one tool icon, enables
     * painting and shows that tool's panel. Any other code disables painting and clears both
     * highlights. It then opens or closes the text input and crop mode to match.
     */
    private void switchFunc(int code) {
        currentEditState = code;
        viewModelPicLib.editState.setValue(code);

        if (code == DRAW || code == MOSAICS) {
            // A resolved colour of 0 also fails this check, so the resource would be fetched again
            // on the next call.
            if (selectedColor == 0) {
                selectedColor = ResUtil.getColor(getContext(), "pic_lib_main_color");
            }

            if (code == DRAW) {
                ivMosaic.clearColorFilter();

                mView.setState(DRAW);

                ivGraffiti.setColorFilter(selectedColor);
            } else {
                ivGraffiti.clearColorFilter();

                mView.setState(MOSAICS);

                ivMosaic.setColorFilter(selectedColor);
            }
            mView.enablePaint(true);

            // Chooses the panel from the state mView reports, which was set just above.
            setTools(mView.getState());
        } else {
            mView.setState(NOTHING);
            mView.enablePaint(false);

            ivGraffiti.clearColorFilter();
            ivMosaic.clearColorFilter();

            if (viewFuncManager.isShowing()) {
                viewFuncManager.dismiss();
            }
        }

        if (code == 3) {
            if (!editTextInputManager.isShowing()) {
                editTextInputManager.show();
            }
        }
        if (code != 3 && editTextInputManager.isShowing()) {
            editTextInputManager.dismiss();
        }

        if (code == 4) {
            if (!mView.isCropping()) {
                mView.setIsCrop(true);
                switchCropFuncVisibility(true);
            }
        }

        // Leaving crop mode without pressing done resets the crop box before turning crop off, so
        // an unconfirmed crop is discarded.
        if (code != 4 && mView.isCropping()) {
            mView.setIsCrop(false);
            mView.resetCrop();

            mView.setCropImage();

            switchCropFuncVisibility(false);
        }

        // The cancel row and function bar show for states 0, 1 and 2, and are hidden for 3 (text)
        // and 4 (crop).
        switchFuncVisibility(code == NOTHING || code == DRAW || code == MOSAICS);
    }

    /**
     * Shows the loading cover and returns to state 0 unless in clip-only mode. It stores the
     * current graffiti, mosaic and text history under the target entity, so a later rebuild with
     * no mView restores them. The bitmap is then saved off the main thread.
     */
    private void editComplete() {
        viewModelPicLib.loadingCover.setValue(true);

        if (!justClip) {
            switchFunc(NOTHING);
        }

        EditedInfo editedInfo = new EditedInfo();
        editedInfo.graffitiHistory = mView.getHistory();
        editedInfo.mosaicHistory = mView.getMosaicHistory();
        editedInfo.textUnitMap = mView.getTextUnitMap();
        viewModelPicLib.editedInfoMap.put(viewModelPicLib.targetEditEntity, editedInfo);

        saveEditedBitmapTask = new SaveEditedBitmapTask(mView, viewModelPicLib, getContext(), viewModelPicLib.targetEditEntity, btEditComplete);
        TaskExecutor.execute(saveEditedBitmapTask);
    }

    private void switchCropFuncVisibility(boolean open) {
        if (open) {
            rlCropB.setVisibility(View.VISIBLE);
        } else {
            rlCropB.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the history from the previous mView if one exists, such as after a configuration
     * change, or otherwise from editedInfoMap. It then creates a new MatrixImageView, restores the
     * history, and loads or reuses the image. The matrix setup is posted 100 ms later.
     */
    private void createNewMatrixImage() {
        flImageRecreateContainer.removeAllViews();

        Stack<PaintPathUnit> lastHistory = null;
        Stack<PaintPathUnit> lastHistoryM = null;
        ArrayMap<Long, TextUnit> lastTextUnitMap = null;
        if (mView != null) {
            lastHistory = mView.getHistory();
            lastHistoryM = mView.getMosaicHistory();
            lastTextUnitMap = mView.getTextUnitMap();
        } else {
            EditedInfo editedInfo = viewModelPicLib.editedInfoMap.get(viewModelPicLib.targetEditEntity);
            if (editedInfo != null) {
                if (editedInfo.graffitiHistory != null) {
                    lastHistory = editedInfo.graffitiHistory;
                }
                if (editedInfo.mosaicHistory != null) {
                    lastHistoryM = editedInfo.mosaicHistory;
                }
                if (editedInfo.textUnitMap != null) {
                    lastTextUnitMap = editedInfo.textUnitMap;
                }
            }
        }

        mView = new MatrixImageView(getContext());
        // Uses a fixed-ratio crop box only when scaleX is non-zero and equals scaleY; for example,
        // 1 and 1 gives a square box, while 0 and 0 does not.
        if (viewModelPicLib.scaleX != 0 && viewModelPicLib.scaleX == viewModelPicLib.scaleY) {
            mView.setStableCropBox(true);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mView.setLayoutParams(params);

        picUnit = new PicUnit();
        // Each rebuild starts from a fresh PicUnit, so only the histories carry over and the image
        // matrix does not.
        picUnit.snapshotHistory();
        mView.setPicUnit(picUnit);

        if (lastHistory != null) {
            mView.setHistory(lastHistory);
        }

        if (lastHistoryM != null) {
            mView.setMosaicHistory(lastHistoryM);
        }

        if (lastTextUnitMap != null) {
            mView.setTextUnitMap(lastTextUnitMap);
        }

        flImageRecreateContainer.addView(mView);

        int[] point_max = OtherUtils.getShowSize(getContext(), 5);
        int max_w = point_max[0];
        int max_h = point_max[1];
        // Fits the entity's width and height, adjusted for orientation, into the display bounds
        // from getShowSize. Glide is asked to decode at this size.
        int[] realShowWH = OtherUtils.getRealShowWH(max_w, max_h, viewModelPicLib.targetEditEntity.width, viewModelPicLib.targetEditEntity.height, viewModelPicLib.targetEditEntity.orientation);
        UniSdkUtils.d(TAG, "createNewMatrixImage -> realShowWH w: "+realShowWH[0]+"  ; h: "+realShowWH[1]);

        if (mResource == null) {
            RequestOptions options = new RequestOptions()
                    .override(realShowWH[0], realShowWH[1]);
            // The content URI is preferred over the absolute path. If both are null, no image is
            // loaded.
            if (targetUri != null) {
                Glide.with(getContext()).load(targetUri)
                        .apply(options)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Caches the drawable for later rebuilds and hands the display
                                // size to mView before the delayed matrix setup.
                                mResource = resource;
                                mView.setTheImageShowWidthHeight(realShowWH[0], realShowWH[1]);

                                delayHandler.postDelayed(() -> {
                                    try {
                                        if (picUnit.getmImageMatrix() != null) {
                                            mView.setScaleType(ImageView.ScaleType.MATRIX);
                                        }
                                        mView.doMatrix();

                                        if (justClip) {
                                            mView.setIsCrop(true);
                                            switchCropFuncVisibility(true);
                                        }
                                    } catch (Exception e) {

                                    }
                                }, 100);

                                // Returning false lets Glide still place the drawable into mView
                                // itself.
                                return false;
                            }
                        }).into(mView);
            } else if (targetPath != null) {
                Glide.with(getContext()).load(targetPath)
                        .apply(options)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                mResource = resource;
                                mView.setTheImageShowWidthHeight(realShowWH[0], realShowWH[1]);

                                delayHandler.postDelayed(() -> {
                                    try {
                                        if (picUnit.getmImageMatrix() != null) {
                                            mView.setScaleType(ImageView.ScaleType.MATRIX);
                                        }
                                        mView.doMatrix();

                                        if (justClip) {
                                            mView.setIsCrop(true);
                                            switchCropFuncVisibility(true);
                                        }
                                    } catch (Exception e) {

                                    }
                                }, 100);

                                return false;
                            }
                        }).into(mView);
            }
        } else {
            mView.setTheImageShowWidthHeight(realShowWH[0], realShowWH[1]);

            // With a cached drawable, no load is needed; the image is set inside the delayed
            // runnable. The null check covers a runnable that runs after onDestroy.
            delayHandler.postDelayed(() -> {
                try {
                    if (mView != null) {
                        mView.setImageDrawable(mResource);

                        if (picUnit.getmImageMatrix() != null) {
                            mView.setScaleType(ImageView.ScaleType.MATRIX);
                        }
                        mView.doMatrix();

                        if (justClip) {
                            mView.setIsCrop(true);
                            switchCropFuncVisibility(true);
                        }
                    }
                } catch (Exception e) {

                }
            }, 100);
        }

        // lastDrawing drops repeated reports of the same drawing state. The bars are hidden while
        // a stroke is in progress and shown again afterwards.
        mView.setDrawCallback(new MatrixImageView.DrawingCallback() {
            public boolean lastDrawing = false;
            @Override
            public void callback(boolean isDrawing) {
                if (lastDrawing == isDrawing) {
                    return;
                }
                lastDrawing = isDrawing;
                switchFuncVisibility(!isDrawing);
            }

            @Override
            public void EditTextCallBack(String msg, int color) {
                editTextInputManager.setText(msg);
                editTextInputManager.setColor(color);
                if (currentEditState != 3) {
                    switchFunc(3);
                } else {
                    switchFunc(DRAW);
                }
            }

            @Override
            public void setEditText(TextUnit textUnit) {
                // Records the unit being re-edited, so the next text output updates it instead of
                // adding a copy.
                EditMediaFragment.this.tu = textUnit;
            }

            @Override
            public void setUndoEnable(boolean enabled) {
                // The draw undo icon is fully opaque when undo is possible and dimmed to 0.6
                // otherwise.
                ivDrawRevoke.setAlpha(enabled ? 1f : 0.6f);
            }
        });

        // In clip-only mode the state is left as is, because the delayed image setup turns on crop
        // mode instead.
        if (!justClip

        ) {
            switchFunc(NOTHING);
        }
    }

    /**
     * Shows the panel registered for the draw or mosaic tag and sets its undo icon's opacity from
     * mView.isHistoryEmpty. Any other state dismisses the panel.
     */
    private void setTools(int state) {
        if (state == DRAW) {
            viewFuncManager.show(drawTag);

            ivDrawRevoke.setAlpha(mView.isHistoryEmpty() ? 0.6f : 1f);
        } else if (state == MOSAICS) {
            viewFuncManager.show(mosaicTag);

            ivMosaicRevoke.setAlpha(mView.isHistoryEmpty() ? 0.6f : 1f);
        } else {
            viewFuncManager.dismiss();
        }
    }

    /**
     * 控制功能区显示/隐藏
     * @param isShow 是否显示
     */
    private void switchFuncVisibility(Boolean isShow) {
        // A null argument toggles the current visibility. The visibility of llCancel stands for
        // both views, and INVISIBLE keeps their layout space.
        if (isShow == null) {
            isShow = llCancel.getVisibility() != View.VISIBLE;
        }
        // Nothing changes when the requested state already matches, so repeated calls are cheap.
        if (isShow && llCancel.getVisibility() != View.VISIBLE) {
            llCancel.setVisibility(View.VISIBLE);
            llFunc.setVisibility(View.VISIBLE);
        } else if (!isShow && llCancel.getVisibility() == View.VISIBLE) {
            llCancel.setVisibility(View.INVISIBLE);
            llFunc.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Cancels any save still running, drops mView so pending runnables that check it skip
            // their work, and releases the input manager. Exceptions here are logged, not thrown.
            if (saveEditedBitmapTask != null) {
                saveEditedBitmapTask.cancel();
            }
            mView = null;
            if (editTextInputManager != null) {
                editTextInputManager.release();
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onDestroy -> e: "+e.toString());
        }
    }
}
