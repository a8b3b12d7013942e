/*
 * Carries the localised texts for the SDK's dialogs, menus and permission prompts as 22 public
 * string fields. A caller fills the fields and puts the object into an Intent. The receiving side
 * rebuilds it through CREATOR, which calls the Parcel constructor. writeToParcel and that
 * constructor must handle the same fields in the same order, because the Parcel stores only values
 * and no names.
 */
package com.netease.unisdk.gmbridge5.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Plain holder with no checks: any field may be null, and a null field stays null after it is
 * parcelled and read back.
 */
public class I18nInfo implements Parcelable {


    /**
     * 国际化字符串
     * sdk的系统对话框内容
     **/
    public String mASButtonTitleCamera; //弹出底部菜单-按钮【拍照】字样
    public String mASButtonTitleLibrary; //弹出底部菜单-按钮【从相册选择】
    public String mFloatAlertTittle1;//弹窗标题
    public String mFloatAlertTittle2;//弹窗内容
    public String mSaveImageTittle;//保存图片弹窗标题
    public String mFloatAlertCancel;//弹窗取消
    public String mFloatAlertOk;//弹窗确定
    public String mSaveImageCancel;//保存图片取消
    public String mSaveImageOk;//保存图片确定
    public String mFloatClose;//点击这里关闭弹层

    public String mSetCameraPermissionInAppTip;//前台设置相机权限，有权限

    public String mCameraPermissionInAppTip;//前台请求相机权限，确定
    public String mRecordPermissionInAppTip;//前台请求录音权限，确定

    public String mStoragePermissionInAppTip;// 请求存储权限，确定
    public String mNeedCameraPermission;//请求相机权限，需要
    public String mNeedStoragePermission;// 请求存储权限，需要
    public String mNeedRecordPermission;//请求录音权限，需要

    public String mSetRecordPermissionInAppTip;//前台设置录音权限，有权限
    public String mSetStoragePermissionInAppTip;//前台设置存储权限，有权限
    public String mSaveImageSuccessTip; // 保存图片成功
    public String mSaveImageFailTip; //保存图片失败
    public String mOpenCameraFailTip; //打开相机失败

    /**
     * Lists all 22 fields for logging, with a null field shown as 'null'. Its order follows
     * neither the declarations nor the Parcel.
     */
    @Override
    public String toString() {
        return "I18nInfo{" +
                "mASButtonTitleCamera='" + mASButtonTitleCamera + '\'' +
                ", mASButtonTitleLibrary='" + mASButtonTitleLibrary + '\'' +
                ", mFloatAlertTittle1='" + mFloatAlertTittle1 + '\'' +
                ", mFloatAlertTittle2='" + mFloatAlertTittle2 + '\'' +
                ", mFloatAlertCancel='" + mFloatAlertCancel + '\'' +
                ", mFloatAlertOk='" + mFloatAlertOk + '\'' +
                ", mFloatClose='" + mFloatClose + '\'' +
                ", mSaveImageTittle='" + mSaveImageTittle + '\'' +
                ", mSaveImageCancel='" + mSaveImageCancel + '\'' +
                ", mSaveImageOk='" + mSaveImageOk + '\'' +
                ", mSetCameraPermissionInAppTip='" + mSetCameraPermissionInAppTip + '\'' +
                ", mCameraPermissionInAppTip='" + mCameraPermissionInAppTip + '\'' +
                ", mRecordPermissionInAppTip='" + mRecordPermissionInAppTip + '\'' +
                ", mStoragePermissionInAppTip='" + mStoragePermissionInAppTip + '\'' +
                ", mNeedCameraPermission='" + mNeedCameraPermission + '\'' +
                ", mNeedStoragePermission='" + mNeedStoragePermission + '\'' +
                ", mNeedRecordPermission='" + mNeedRecordPermission + '\'' +
                ", mSetRecordPermissionInAppTip='" + mSetRecordPermissionInAppTip + '\'' +
                ", mSetStoragePermissionInAppTip='" + mSetStoragePermissionInAppTip + '\'' +
                ", mSaveImageSuccessTip='" + mSaveImageSuccessTip + '\'' +
                ", mSaveImageFailTip='" + mSaveImageFailTip + '\'' +
                ", mOpenCameraFailTip='" + mOpenCameraFailTip + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as read in I18nInfo(Parcel)
        dest.writeString(this.mASButtonTitleCamera);
        dest.writeString(this.mASButtonTitleLibrary);
        dest.writeString(this.mFloatAlertTittle1);
        dest.writeString(this.mFloatAlertTittle2);
        dest.writeString(this.mSaveImageTittle);
        dest.writeString(this.mFloatAlertCancel);
        dest.writeString(this.mFloatAlertOk);
        dest.writeString(this.mSaveImageCancel);
        dest.writeString(this.mSaveImageOk);
        dest.writeString(this.mFloatClose);
        dest.writeString(this.mSetCameraPermissionInAppTip);
        dest.writeString(this.mCameraPermissionInAppTip);
        // From here the Parcel order departs from the declaration order. Every field is a string,
        // so if the two methods ever disagree, reading throws no error and texts simply land in
        // the wrong fields.
        dest.writeString(this.mNeedCameraPermission);
        dest.writeString(this.mNeedStoragePermission);
        dest.writeString(this.mSetRecordPermissionInAppTip);
        dest.writeString(this.mSetStoragePermissionInAppTip);
        dest.writeString(this.mRecordPermissionInAppTip);
        dest.writeString(this.mStoragePermissionInAppTip);
        dest.writeString(this.mNeedRecordPermission);
        dest.writeString(this.mSaveImageSuccessTip);
        dest.writeString(this.mSaveImageFailTip);
        dest.writeString(this.mOpenCameraFailTip);
    }


    /**
     * Leaves all fields null; callers set the ones they need directly.
     */
    public I18nInfo() {

    }

    /**
     * Reads the 22 strings in the order writeToParcel wrote them. For example, the twelfth value
     * read goes into mCameraPermissionInAppTip because it was the twelfth written.
     */
    protected I18nInfo(Parcel in) {
        this.mASButtonTitleCamera = in.readString();
        this.mASButtonTitleLibrary = in.readString();
        this.mFloatAlertTittle1 = in.readString();
        this.mFloatAlertTittle2 = in.readString();
        this.mSaveImageTittle =in.readString();
        this.mFloatAlertCancel = in.readString();
        this.mFloatAlertOk = in.readString();
        this.mSaveImageCancel = in.readString();
        this.mSaveImageOk = in.readString();
        this.mFloatClose = in.readString();
        this.mSetCameraPermissionInAppTip = in.readString();
        this.mCameraPermissionInAppTip = in.readString();
        this.mNeedCameraPermission = in.readString();
        this.mNeedStoragePermission=in.readString();
        this.mSetRecordPermissionInAppTip = in.readString();
        this.mSetStoragePermissionInAppTip = in.readString();
        this.mRecordPermissionInAppTip = in.readString();
        this.mStoragePermissionInAppTip = in.readString();
        this.mNeedRecordPermission = in.readString();
        this.mSaveImageSuccessTip = in.readString();
        this.mSaveImageFailTip = in.readString();
        this.mOpenCameraFailTip = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild the object, for example from
     * getParcelableExtra.
     */
    public static final Creator<I18nInfo> CREATOR = new Creator<I18nInfo>() {
        @Override
        public I18nInfo createFromParcel(Parcel source) {
            return new I18nInfo(source);
        }

        @Override
        public I18nInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size; the framework fills it.
            return new I18nInfo[size];
        }
    };
}
