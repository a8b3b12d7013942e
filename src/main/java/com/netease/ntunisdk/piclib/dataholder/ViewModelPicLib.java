/*
 * Holds shared state in one ViewModel: request options, preview data, the bucket list, the
 * SelectedHolder, and the flags and LiveData used for editing, camera, cover loading and
 * processing. It holds data only and has no methods. The LiveData fields declared without an
 * initializer start as null. editedInfoMap is keyed by entity identity, because MediaInfoEntity
 * does not override equals or hashCode.
 */
package com.netease.ntunisdk.piclib.dataholder;

import android.content.res.Configuration;

import androidx.collection.ArrayMap;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.netease.ntunisdk.piclib.utils.FragmentControl;
import com.netease.ntunisdk.piclib.utils.SysStatusController;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Every field is public and is read or written directly; only the LiveData fields give observers
 * change notifications.
 */
public class ViewModelPicLib extends ViewModel {

    // 配置变化监听
    public MutableLiveData<Configuration> configuration;

    // 通知展示数据更新
    public MutableLiveData<MediaInfoEntity> notifyShowingDataUpdate;

    public int scaleX;
    public int scaleY;

    // 待编辑的实体
    public MediaInfoEntity targetEditEntity;

    /**
     * This and the other initialized fields below are created eagerly, unlike the LiveData fields,
     * so they are never null on a fresh instance.
     */
    public MediaRequestOptions mediaRequestOptions = new MediaRequestOptions();

    public PreviewData previewMediaData = new PreviewData();

    public List<MediaBucketEntity> localMediaDataList = new ArrayList<>();

    // 已选择的数据
    public SelectedHolder selectedHolder = new SelectedHolder();

    public boolean arabFlag = false;

    /**
     * 是否显示相册窗口
     */
    public MutableLiveData<Boolean> showBucket;

    /**
     * 编辑状态
     */
    public MutableLiveData<Integer> editState;

    public FragmentControl fragmentControl = new FragmentControl();

    public MutableLiveData<String> newFragment;

    /**
     * 发送已选择的数据
     */
    public MutableLiveData<Boolean> sendSelected;

    // 图片是否支持编辑
    public boolean supportImageEdit;

    // 是否是编辑图片
    public boolean isEditImage;

    // 待编辑的图片地址，配合isEditImage使用
    public String toEditImagePath;

    // 待编辑的图片文件名
    public String toEditImageName;

    // 封面加载状态
    public MutableLiveData<Boolean> loadingCover;

    /**
     * 屏幕密度
     */
    public float density;

    public int currentActivity;

    /**
     * 视频选择限制参数
     */
    public int videoMaxSelectSize;
    public int videoMaxSelectSizeOriginal;

    /**
     * Milliseconds: 180 * 1000 = 180000, the same limit as the 180 seconds below, expressed in the
     * unit that MediaInfoEntity.duration uses.
     */
    public int videoMaxSelectDuration = 180 * 1000;
    public int videoMaxSelectDurationOriginal = 180;

    /**
     * 仅裁剪
     */
    public boolean onlyClip;

    // 单选后直接跳转裁剪
    public boolean singleJumpClip;

    // 状态栏、虚拟键显示控制
    public SysStatusController sysStatusController;

    // 是否忽略拍摄结果
    public boolean ignoreCameraResult;

    // 是否跳过拍摄预览
    public boolean skipCameraPreview;

    // 是否使用自定义拍照界面
    public boolean useCustomCamera;

    // 图片格式
    public String imageFormat;

    // 处理中状态
    public MutableLiveData<Boolean> processing;

    // 是否不转换jpeg
    public boolean disableTransformJpeg;

    public boolean disableAddOther;

    // 需要删除的拍摄媒体文件路径
    public List<String> needToDeleteCameraMediaFiles = new LinkedList<>();

    // 通过picker选择的图片
    public ArrayList<String> photoPickUris;

    /**
     * 已编辑的信息，根据编辑前的媒体建立索引
     */
    public ArrayMap<MediaInfoEntity, EditedInfo> editedInfoMap = new ArrayMap<>();
}
