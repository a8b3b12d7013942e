/*
 * Wraps three native libraries and Android media APIs for video editing. Merge and audio-mix
 * requests are taken as lists or JSON options and passed to native methods. Cover extraction
 * searches a video for a frame that is not black. Probing turns FFmpeg probe output into a JSON
 * object that always has the same keys. Transcoding converts a list of files one after another to
 * the frame size and audio format of a reference video, blocking between files. Its progress and
 * results reach the caller only through the listener passed to setListener, which must be set
 * before transcodeVideoByMediaCodec runs.
 */
package com.netease.cc.videoedit;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.netease.cc.videoedit.ffmpeg.FFmpegCmd;
import com.netease.cc.videoedit.ffmpeg.FFmpegUtil;
import com.netease.cc.videoedit.ffmpeg.FileUtil;
import com.netease.cc.videoedit.ffmpeg.handler.FFmpegHandler;
import com.netease.cc.videoedit.ffmpeg.handler.JsonParseTool;
import com.netease.cc.videoedit.ffmpeg.handler.MediaBean;
import com.netease.cc.videoedit.transcoder.Transcoder;
import com.netease.cc.videoedit.transcoder.TranscoderListener;
import com.netease.cc.videoedit.transcoder.TranscoderOptions;
import com.netease.cc.videoedit.transcoder.sink.DefaultDataSink;
import com.netease.cc.videoedit.transcoder.strategy.DefaultAudioStrategy;
import com.netease.cc.videoedit.transcoder.strategy.DefaultVideoStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrimVideo {
  private static final String TAG = "TrimVideo";

  /**
   * Bound to the main looper in the constructor and shared with the FFmpegHandler.
   */
  private Handler mHandler;
  private FFmpegHandler ffmpegHandler;
  private TrimVideoListener mListener;
  private boolean isJointing   = false;
  /**
   * Retry budget for getCover: the first five failed attempts use key frames, the next five use
   * exact frames. getCover copies it to a local, so every call starts with the full budget.
   */
  private int     maxRetryCover = 10;

  static {
    try {
      System.loadLibrary("loghelp");
      System.loadLibrary("ccffmpeg");
      System.loadLibrary("trimvideo");
    } catch (Throwable e) {
      // Load errors are only printed. If a library is missing, its native methods throw
      // UnsatisfiedLinkError when first called.
      e.printStackTrace();
    }
  }

  public TrimVideo() {
    this.mHandler = new Handler(Looper.getMainLooper());
    this.ffmpegHandler = new FFmpegHandler(this.mHandler);
  }

  // 1 : enable ; 0 : disable
  public void enableLog(boolean enable) {
    int result = enable ? 1 : 0;
    enableNativeLog(result);
  }

  public native int trim(String path, String dst, int startTime, int endTime);

  /**
   * mergeVideoList counts a return value of 0 as success and any other value as failure.
   */
  public native int merge(String jsonParam, String dst, int flag);

  public native int addaudio(String video, String audio, String output);

  /**
   * isvolumeratio tells native code whether the two volume arguments are ratios or absolute
   * levels. mixAudio passes start_time and end_time as the two timelapse values.
   */
  public native int mixaudio(String video, String audio, String output,
                             double videovolume, double audiovolume, boolean isvolumeratio, long timelapseononevideo, long timelapseontwovideo, int times);

  public native void enableNativeLog(int isEnable);

  /**
   * The two flags are distinct bits (1 and 2) and are passed unchanged to the native merge.
   */
  public static final int MERGE_FLAG_NO_AUDIO = (0x01 << 0);
  public static final int MERGE_FLAG_NO_VIDEO = (0x01 << 1);

  /*
   * 传给 merge 的 JSON：
   * {
   * 'first_file':'', 合并的第一个视频文件
   * 'file_list_array':[], 其余的视频文件列表
   * }
   */
 public boolean mergeVideoList(ArrayList<String> fileList, String dst, int flag) {
   // With fewer than two files, no native call is made. Example: [a, b, c] becomes
   // {"first_file":"a","file_list_array":["b","c"]}.
   int count = fileList.size();

   if (count < 2) {
     return false;
   } else {
     JSONObject root = new JSONObject();
     try {
       root.put("first_file", fileList.get(0));
       JSONArray array = new JSONArray();
       for (int i = 1; i < count; i++) {
         array.put(fileList.get(i));
       }
       root.put("file_list_array", array);

       String params = root.toString();
       int result;
       if (params != "") {
         Log.d(TAG, "==========" + params);
         result = merge(params, dst, flag);
       } else {
         result = -1;
       }
       return result == 0;
     } catch (JSONException e) {
       e.printStackTrace();
       return false;
     }
   }
 }

  public String getSDCartPath() {
    return Environment.getExternalStorageDirectory().getAbsolutePath();
  }

  /**
   * All eleven keys are read with throwing getters, so a missing or mistyped key stops before any
   * native call. The method then returns 0, the same as for null input. Otherwise it returns the
   * native result.
   */
  public int mixAudio(JSONObject audioJson) {
    int result = 0;
    if (audioJson != null) {
      try {
        String video_file = audioJson.getString("video_path");
        String audio_file = audioJson.getString("audio_path");
        String save_file = audioJson.getString("save_path");
        long arrayStartTime = audioJson.getLong("start_time");
        long arrayEndTime = audioJson.getLong("end_time");
        double video_volumb = audioJson.getDouble("video_volume");
        double audio_volumb = audioJson.getDouble("audio_volume");
        int times = audioJson.getInt("loop");
        int isvolumratio = audioJson.getInt("is_volume_ratio");//1 表示音量比例控制，否则表示音量大小控制
        double volumeratiovide = audioJson.getDouble("video_volume_ratio");//視頻と音声の音量比
        double volumeratiomusic = audioJson.getDouble("audio_volume_ratio");//視頻と音声の音量比
        // When is_volume_ratio is 1, the two ratio values are passed and the absolute volumes are
        // ignored; for any other value it is the reverse.
        if (isvolumratio == 1) {
          result = mixaudio(video_file, audio_file, save_file, volumeratiovide, volumeratiomusic, true, arrayStartTime, arrayEndTime, times);
        } else {
          result = mixaudio(video_file, audio_file, save_file, video_volumb, audio_volumb, false, arrayStartTime, arrayEndTime, times);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * Returns true only if four sampled pixels (top-left, center and two random ones) all equal
   * Color.BLACK exactly. Near-black or transparent pixels therefore count as not black. A null or
   * recycled bitmap returns false.
   */
  public boolean blackBmpCheck(Bitmap bmp) {
    boolean ret = true;
    if (bmp == null || bmp.isRecycled()) {
      return !ret;
    }
    // The random positions change on every call, so a partly black frame can be judged differently
    // from one call to the next.
    Random random = new Random();
    int w = bmp.getWidth();
    int h = bmp.getHeight();
    int randW1 = random.nextInt(w);
    int randW2 = random.nextInt(w);
    int randH1 = random.nextInt(h);
    int randH2 = random.nextInt(h);

    int colorleftup = bmp.getPixel(0, 0);
    int colorcenter = bmp.getPixel(w / 2, h / 2);
    int randcolor1 = bmp.getPixel(randW1, randH1);
    int randcolor2 = bmp.getPixel(randW2, randH2);

    if (Color.BLACK != colorleftup) {
      ret = false;
    } else if (Color.BLACK != colorcenter) {
      ret = false;
    } else if (Color.BLACK != randcolor1) {
      ret = false;
    } else if (Color.BLACK != randcolor2) {
      ret = false;
    }

    return ret;
  }

  /**
   * 按比例缩放 bmp 后保存到文件，原图会被回收（缩放结果就是原图时除外）
   */
  public boolean saveBmpToFile(Bitmap bmp, String fileName, Bitmap.CompressFormat format, float scal) {
    // These early returns happen before bmp is touched, so on these paths the caller's bitmap is
    // not recycled.
    if (bmp == null) {
      return false;
    }
    if (fileName == null || fileName.isEmpty()) {
      return false;
    }
    Matrix matrix = new Matrix();
    matrix.postScale(scal, scal); //长和宽放大缩小的比例
    // Example: a scale of 0.5 on a 1280x720 bitmap gives 640x360. The filter flag smooths the
    // scaled pixels.
    Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    // After this point the caller must not use bmp unless it was returned unchanged as the result.
    if (resizeBmp != bmp) {
      bmp.recycle();
    }
    try {
      File file = new File(fileName);
      // Deleting and then recreating the file means the new image replaces any earlier content.
      if (file.exists()) {
        file.delete();
      }
      file.createNewFile();
      FileOutputStream out = new FileOutputStream(fileName);
      // Quality 100 is the highest JPEG quality; PNG is lossless and ignores this value.
      resizeBmp.compress(format, 100, out);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Reads video_path, image_path, mode (0 gives PNG, any other value gives JPEG) and scale.
   * Returns true once a cover has been written. Returns false for null input, a missing key, a
   * null first frame or a runtime error, such as a duration that cannot be parsed.
   */
  public boolean getCover(JSONObject jsonObject) {
    int maxRetryCover = this.maxRetryCover;
    if (jsonObject != null) {
      MediaMetadataRetriever Media = new MediaMetadataRetriever();
      String video_path, cover_path;
      try {
        video_path = jsonObject.getString("video_path");
        cover_path = jsonObject.getString("image_path");
        int mode = jsonObject.getInt("mode");
        float scal = (float) jsonObject.getDouble("scale");
        Log.i(TAG, "video_path is : " + video_path);
        File file = new File(video_path);
        Media.setDataSource(file.getAbsolutePath());
        // The duration metadata is in milliseconds and is cut to whole seconds, e.g. 12345 becomes
        // 12. A clip shorter than one second gives 0, so every retry then asks for time 0.
        int time = Integer.parseInt(Media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        time = time / 1000;
        Log.i(TAG, "video_path is : " + time);
        Bitmap bmp = Media.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        Bitmap.CompressFormat compressFormat = mode == 0 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        if (bmp != null && !blackBmpCheck(bmp)) {
          return saveBmpToFile(bmp, cover_path, compressFormat, scal);
        }
        // A null first frame skips all retries and the method returns false.
        if (bmp != null) {
          // 首帧为黑图时，先取关键帧重试，再取最近帧重试
          for (int i = 1; maxRetryCover > 5; i++) {
            Bitmap frame = Media.getFrameAtTime(i * time / 5 * 1000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null || blackBmpCheck(frame)) {
              maxRetryCover--;
            } else {
              return saveBmpToFile(frame, cover_path, compressFormat, scal);
            }
          }
          // i starts again at 1, so the same timestamps are tried with exact frames instead of
          // nearby key frames, for up to five more attempts.
          for (int i = 1; maxRetryCover > 0; i++) {
            Bitmap frame = Media.getFrameAtTime(i * time / 5 * 1000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
            if (frame == null || blackBmpCheck(frame)) {
              maxRetryCover--;
            } else {
              return saveBmpToFile(frame, cover_path, compressFormat, scal);
            }
          }
          Log.e(TAG, "get blackbmp as cover");
          // After ten failed attempts, the black first frame is saved so a cover file is still
          // produced.
          return saveBmpToFile(bmp, cover_path, compressFormat, scal);
        }
      } catch (JSONException | RuntimeException e) {
        e.printStackTrace();
      } finally {
        try {
          // Runs on every path, including the early returns, so the retriever is always released.
          Media.release();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return false;
  }

  /**
   * 获取视频的编码、宽高、帧率及音频等信息。
   *
   * @return 当前视频的信息
   */
  public JSONObject probeMediaInfo(String probeFile) {
    // The probe runs synchronously and blocks the calling thread until it finishes.
    String probeResult = FFmpegCmd.executeProbeSynchronize(FFmpegUtil.probeFormat(probeFile));
    Log.i(TAG, "probe result " + probeResult);
    MediaBean mb = JsonParseTool.parseMediaFormat(probeResult);
    // Null means the probe output could not be parsed into a MediaBean.
    if (mb == null) {
      return null;
    }

    JSONObject result = null;
    try {
      // The template gives every key a default, so callers always see the same key set. Video
      // fields keep their defaults for a file with no video stream, and audio fields for a file
      // with no audio stream. The time-base and bitrate keys are never overwritten here.
      result = new JSONObject("{\"video_path\" : \"null\",\"video_codec_name\" : \"null\",\"video_profile_name\" : \"null\",\"video_profile\" : 0,\"video_level\" : 0,\"video_r_frame_rate\" : 0,\"video_avg_frame_rate\" : 0,\"video_codec_time_base\" : 0,\"video_time_base\" : 0,\"video_bitrate\" : 0,\"video_width\" : 0,\"video_height\" : 0,\"audio_codec_name\" : \"null\",\"audio_sample_rate\" : 0,\"audio_time_base\" : 0,\"audio_channels\" : 0,\"audio_channel_layout\" : \"null\",\"flag\" : 0 }");

      if (mb.getVideoBean() != null) {
        result.put("video_path", probeFile);
        result.put("video_codec_name", mb.getVideoBean().getVideoCodec());
        result.put("video_profile", mb.getVideoBean().getProfile());
        // H.264 profile 编号：66 Baseline，77 Main，88 Extended，578 Constrained Baseline
        switch (mb.getVideoBean().getProfile()) {
          case "77":
            result.put("video_profile_name", "main");
            break;
          case "88":
            result.put("video_profile_name", "extended");
            break;
          case "100":
            result.put("video_profile_name", "high");

            break;
          case "66":
          case "578":
          default:
            result.put("video_profile_name", "baseline");
            break;
        }
        result.put("video_level", mb.getVideoBean().getLevel());
        result.put("video_r_frame_rate", mb.getVideoBean().getFrameRate());
        result.put("video_avg_frame_rate", mb.getVideoBean().getAvgFrameRate());
        result.put("video_width", mb.getVideoBean().getWidth());
        result.put("video_height", mb.getVideoBean().getHeight());
        result.put("flag", 0);
      }
      if (mb.getAudioBean() != null) {
        result.put("audio_codec_name", mb.getAudioBean().getAudioCodec());
        result.put("audio_sample_rate", mb.getAudioBean().getSampleRate());
        result.put("audio_channels", mb.getAudioBean().getChannels());
        result.put("audio_channel_layout", mb.getAudioBean().getChannelLayout());
      }
    } catch (JSONException e) {
      // If a put fails, the partly filled object is still returned.
      e.printStackTrace();
    }
    return result;
  }

  /**
   * 使用 MediaCodec 将 in_files 转码为 out_files，不能在主线程调用
   *
   * @param param JSON格式：
   *              {
   *              transcode_by_reference_video: {
   *              in_files[list]
   *              out_files[list]
   *              参考文件用于获取转码参数
   *              ref_file[string]
   *              log_level[int]
   *              }
   *              }
   * @return 0 : 处理结束 , <0 : 转码失败
   */
  public int transcodeVideoByMediaCodec(JSONObject param) {
    // The method blocks while waiting on each transcode, so it returns -103 when called on the
    // main thread.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      Log.e(TAG, "transcodeVideoByMediaCodec can't run on main thread");
      return -103;
    }

    // Returns -100 for any missing parameter object or file array, and -101 when the two arrays
    // differ in length.
    if (param == null) {
      Log.e(TAG, "fail to transcode video by ref video. json object is null.");
      return -100;
    }
    JSONObject jsonTranscode = param.optJSONObject("transcode_by_reference_video");
    if (jsonTranscode == null) {
      Log.e(TAG, "transcode_by_reference_video json object is null.");
      return -100;
    }

    JSONArray outFiles = jsonTranscode.optJSONArray("out_files");
    JSONArray inFiles = jsonTranscode.optJSONArray("in_files");
    String refVideo = jsonTranscode.optString("ref_file", "");

    if (outFiles == null || inFiles == null) {
      Log.e(TAG, "none transcode files specified. in[" + inFiles + "] out[" + outFiles + "]");
      return -100;
    } else if (outFiles.length() != inFiles.length()) {
      Log.e(TAG, "transcode different amount of in files and out files.");
      return -101;
    }
    jsonTranscode.optInt("log_level");

    int width = 0, height = 0, fps = 0, sampleRate = 0, channels = 0;

    JSONObject refResult = null;
    if (refVideo != null) {
      refResult = probeMediaInfo(refVideo);
    }

    if (refResult != null) {
      sampleRate = refResult.optInt("audio_sample_rate");
      fps = refResult.optInt("video_avg_frame_rate");
      channels = refResult.optInt("audio_channels");

      width = refResult.optInt("video_width");
      height = refResult.optInt("video_height");
    } else {
      // Without a usable reference, outputs fall back to 44100 Hz mono audio at 1280x720.
      Log.e(TAG, "Failed to probe reference video. set default sample rate[44100] and channels[1].");
      sampleRate = 44100;
      channels = 1;
      width = 1280;
      height = 720;
    }
    Log.d(TAG, "sample rate-" + sampleRate + " fps-" + fps + " channels-" + channels + " width-" + width + " height-" + height);

    // Monitor shared by this thread and the listener callbacks that signal the end of each file.
    final Object transcoded = new Object();

    //依次转码
    for (int i = 0; i < inFiles.length(); i++) {
      String inFile = inFiles.optString(i);
      String outFile = outFiles.optString(i);
      // Returns -102 at the first missing input. Files earlier in the list have already been
      // handed to the transcoder.
      if (!FileUtil.checkFileExist(inFile)) {
        return -102;
      }
      File outFolderFile = new File(outFile).getParentFile();
      // The output's parent folder is created before the sink writes to it.
      FileUtil.ensureDir(outFolderFile.getAbsolutePath());

      // A one-element array so the anonymous listener can set it. It is created anew for each
      // file, so one file's finished state never carries over to the next.
      final boolean[] finished = new boolean[1];
      TranscoderOptions.Builder builder = Transcoder.into(new DefaultDataSink(outFile));
      builder.addDataSource(inFile);
      builder.setListener(new TranscoderListener() {
            @Override
            public void onTranscodeProgress(double progress) {
              // mListener is used without a null check, so setListener must have been called
              // before transcoding starts.
              mListener.onTranscodeProgress(progress);
            }

            @Override
            public void onTranscodeCompleted(int code) {
              Log.d(TAG, "[Transcode] completed transcoding.");
              // The flag is set while holding the lock, before notify, so a waiter that arrives
              // later still sees the file as done.
              synchronized (transcoded) {
                finished[0] = true;
                transcoded.notify();
              }
              mListener.onTranscodeCompleted(code);
            }

            @Override
            public void onTranscodeCanceled() {
              synchronized (transcoded) {
                finished[0] = true;
                transcoded.notify();
              }
              Log.d(TAG, "[Transcode] canceled transcoding.");
              mListener.onTranscodeCanceled();
            }

            @Override
            public void onTranscodeFailed(Throwable exception) {
              Log.e(TAG, "[Transcode] failed to transcode.");
              synchronized (transcoded) {
                finished[0] = true;
                transcoded.notify();
              }
              mListener.onTranscodeFailed(exception);
            }
          })
          .setAudioTrackStrategy(DefaultAudioStrategy.builder().channels(channels).sampleRate(sampleRate).build())
          .setVideoTrackStrategy(DefaultVideoStrategy.exact(height, width).build())
          .transcode();

      //串行转码，等待当前文件结束后再处理下一个
      if (i < inFiles.length() - 1) {
        synchronized (transcoded) {
          try {
            // Looping on the flag covers spurious wakeups and a callback that already fired before
            // wait was reached.
            while (!finished[0]) {
              transcoded.wait();
            }
          } catch (InterruptedException e1) {
            e1.printStackTrace();
          }
        }
      }
    }

    isJointing = false;
    return 0;
  }

  public void setListener(TrimVideoListener l) {
    this.mListener = l;
  }

  /**
   * Receives every callback forwarded from each file's transcode listener.
   */
  public interface TrimVideoListener {
    void onTranscodeProgress(double progress);

    void onTranscodeCompleted(int code);

    void onTranscodeCanceled();

    void onTranscodeFailed(Throwable exception);
  }

}
