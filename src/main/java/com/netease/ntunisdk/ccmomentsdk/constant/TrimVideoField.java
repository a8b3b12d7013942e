/*
 * Field-name strings for trimming, transcoding, merging and mixing media, with each value equal to
 * its field name.
 */
package com.netease.ntunisdk.ccmomentsdk.constant;

public interface TrimVideoField {
    String in_files = "in_files";
    String out_files = "out_files";
    String flag = "flag";

    /**
     * videoPath, imagePath and needProgress have snake_case twins below (video_path, image_path,
     * need_progress). The twins are different strings, so a lookup with one spelling misses a
     * value stored under the other.
     */
    String fileInput = "fileInput";
    String videoInput = "videoInput";
    String videoPath = "videoPath";
    String imagePath = "imagePath";
    String fileOutput = "fileOutput";

    String fileInputs = "fileInputs";
    String end = "end";
    String scale = "scale";
    String enable = "enable";
    String is_volume_ratio = "is_volume_ratio";
    String video_path = "video_path";
    String audio_path = "audio_path";
    String loop = "loop";
    String video_volume = "video_volume";
    String audio_volume = "audio_volume";
    String video_volume_ratio = "video_volume_ratio";
    String audio_volume_ratio = "audio_volume_ratio";
    String transcode_by_reference_video = "transcode_by_reference_video";
    String param = "param";
    String audioInput = "audioInput";
    String end_time = "end_time";
    String save_path = "save_path";
    String needProgress = "needProgress";
    String need_progress = "need_progress";
    String image_path = "image_path";
    String mode = "mode";
    String log_level = "log_level";
    String ref_file = "ref_file";
    /**
     * start/end and start_time/end_time are likewise distinct names.
     */
    String start = "start";
    String start_time = "start_time";
}
