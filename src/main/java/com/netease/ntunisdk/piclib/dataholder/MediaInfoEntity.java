/*
 * Holds one picture's or video's metadata and selection state as public fields, and writes itself
 * to an Android Parcel and rebuilds itself from one, so it can be passed through Intents and
 * Bundles. writeToParcel and the Parcel constructor handle the same fields in the same order; a
 * field added to one must be added at the same position in the other, or every later read shifts.
 * It does not override equals or hashCode, so the holders' lists and maps find an entity by
 * identity.
 */
package com.netease.ntunisdk.piclib.dataholder;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.netease.ntunisdk.piclib.constant.ConstLegacy;

/**
 * 描述图片/视频属性
 */
public class MediaInfoEntity implements Parcelable {

    /**
     * 名称
     */
    public String name;

    /**
     * 图片/视频路径
     */
    public Uri uri;

    /**
     * 图片/视频R id
     */
    public int resId;

    /**
     * 图片/视频的绝对路径
     */
    public String absolutePath;

    /**
     * MIME类型
     */
    public String mimeType;

    /**
     * 所属相册名
     */
    public String bucketName;

    /**
     * 宽，单位：像素
     */
    public int width;

    /**
     * 高，单位：像素
     */
    public int height;

    /**
     * 视频长度，单位：毫秒
     */
    public int duration;

    /**
     * 图片/视频大小，单位：字节
     */
    public long size;

    /**
     * 选择顺序
     */
    public int selectedIndex;

    /**
     * Media类型
     */
    public ConstLegacy.MediaType mediaType;

    /**
     * Media类型字符串
     */
    public String mediaTypeString;

    /**
     * 方向
     */
    public int orientation;

    public String suffix;
    public String cover;

    /**
     * 编辑后的图片实体
     */
    public MediaInfoEntity editedEntity;

    /**
     * 用于在预览列表中被选中
     */
    public boolean previewListSelected;

    /**
     * 是否直接进入编辑
     */
    public boolean isDirectlyEdited;

    /**
     * 超过选择的视频限制长度
     */
    public boolean overDuration;

    /**
     * 超过选择的视频限制大小
     */
    public boolean overSize;

    public MediaInfoEntity() {
    }

    /**
     * 浅拷贝，不包含previewListSelected
     */
    public MediaInfoEntity(MediaInfoEntity source) {
        // Copies every field except previewListSelected, which stays false; uri and editedEntity
        // are shared references rather than copies, so a change to the edited entity shows through
        // both objects.
        this.name = source.name;
        this.uri = source.uri;
        this.resId = source.resId;
        this.absolutePath = source.absolutePath;
        this.mimeType = source.mimeType;
        this.bucketName = source.bucketName;
        this.width = source.width;
        this.height = source.height;
        this.duration = source.duration;
        this.size = source.size;
        this.selectedIndex = source.selectedIndex;
        this.mediaType = source.mediaType;
        this.mediaTypeString = source.mediaTypeString;
        this.orientation = source.orientation;
        this.suffix = source.suffix;
        this.cover = source.cover;
        this.editedEntity = source.editedEntity;
        this.isDirectlyEdited = source.isDirectlyEdited;
        this.overDuration = source.overDuration;
        this.overSize = source.overSize;
    }

    /**
     * Reads in exactly the order writeToParcel writes. mediaType is neither written nor read, so
     * an unparcelled entity has a null mediaType and only mediaTypeString carries the type.
     */
    protected MediaInfoEntity(Parcel in) {
        name = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        resId = in.readInt();
        absolutePath = in.readString();
        mimeType = in.readString();
        bucketName = in.readString();
        width = in.readInt();
        height = in.readInt();
        duration = in.readInt();
        size = in.readLong();
        selectedIndex = in.readInt();
        mediaTypeString = in.readString();
        orientation = in.readInt();
        suffix = in.readString();
        cover = in.readString();
        // editedEntity is itself a MediaInfoEntity, so a full entity is nested here; a null
        // written by writeParcelable reads back as null.
        editedEntity = in.readParcelable(MediaInfoEntity.class.getClassLoader());
        // Booleans travel as one byte each, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        previewListSelected = in.readByte() != 0;
        isDirectlyEdited = in.readByte() != 0;
        overDuration = in.readByte() != 0;
        overSize = in.readByte() != 0;
    }

    /**
     * Parcel uses this to recreate entities and arrays of them, including the nested editedEntity.
     */
    public static final Creator<MediaInfoEntity> CREATOR = new Creator<MediaInfoEntity>() {
        @Override
        public MediaInfoEntity createFromParcel(Parcel in) {
            return new MediaInfoEntity(in);
        }

        @Override
        public MediaInfoEntity[] newArray(int size) {
            return new MediaInfoEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are among the written contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(uri, flags);
        dest.writeInt(resId);
        dest.writeString(absolutePath);
        dest.writeString(mimeType);
        dest.writeString(bucketName);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeInt(selectedIndex);
        // Only the string form of the media type is written.
        dest.writeString(mediaTypeString);
        dest.writeInt(orientation);
        dest.writeString(suffix);
        dest.writeString(cover);
        dest.writeParcelable(editedEntity, flags);
        dest.writeByte((byte) (previewListSelected ? 1 : 0));
        dest.writeByte((byte) (isDirectlyEdited ? 1 : 0));
        dest.writeByte((byte) (overDuration ? 1 : 0));
        dest.writeByte((byte) (overSize ? 1 : 0));
    }
}
