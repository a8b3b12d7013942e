/*
 * Decodes one selected track of a file with MediaCodec on a dedicated thread and holds each output
 * buffer until a wall clock says it is due. Callers run initialize, then start. After that,
 * pauseCodec, resumeCodec, restart, seekTo and setRate only change fields under m_lock and notify.
 * The loop in m_decodeTask reads those requests at the top of each pass and applies seeks as an
 * extractor seek plus a codec flush. Each pass feeds at most one input sample and drains at most
 * one output buffer. Video output is copied into a back buffer and swapped into m_frame under
 * m_bufferLock, while audio PCM is written to the AudioTrack.
 */
package com.netease.neox.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One track of a media file, decoded by MediaCodec on its own thread for VideoPlayerMemory. Video
 * frames are kept in memory for lockVideoBuffer; audio goes to an AudioTrack. Frames are released
 * on a clock that starts at the first frame and runs at the play rate. Seek, restart, pause and
 * terminate are requests that the decoding thread picks up.
 */
public class CodecState
{
    private static final String TAG = "nxmedia";
    /**
     * Dequeue wait in microseconds, so one loop pass blocks at most about 10 ms on input and about
     * 10 ms on output, and new requests are seen promptly.
     */
    private static final long TIMEOUT_USEC = 10000;

    private final VideoPlayerMemory m_player;
    private boolean m_isAudio = false;
    private MediaExtractor m_extractor = null;
    private MediaCodec m_codec = null;
    private AudioTrack m_audioTrack = null;
    private Thread m_thread = null;

    /**
     * Guards the request flags, the clock and the end flags below, and is the monitor the decoding
     * thread waits on; every method that changes a request calls notifyAll on it.
     */
    private final Object m_lock = new Object();
    private boolean m_running = false;
    private boolean m_paused = false;
    /**
     * -1 means no pending seek; any value of 0 or more is a target in microseconds that the
     * decoding thread consumes once.
     */
    private long m_seekRequestUs = -1;
    /**
     * Set by restart; the decode loop turns it into a seek to 0 that does not report a seek
     * completion.
     */
    private boolean m_restartRequest = false;
    /**
     * m_inputDone stops feedInput once the end-of-stream buffer is queued; m_outputDone parks the
     * decode loop after the codec emits end of stream, until a seek or restart clears both.
     */
    private boolean m_inputDone = false;
    private boolean m_outputDone = false;

    private long m_durationUs = 0;
    private int m_width = 0;
    private int m_height = 0;
    private int m_colorFormat = 0;
    /**
     * Volatile because the decoding thread writes it and getStartTime reads it from the caller's
     * thread.
     */
    private volatile long m_startTimeUs = 0;
    /**
     * Scales media time to wall time in waitForPresentation and is also used as the AudioTrack
     * speed.
     */
    private float m_rate = 1.0f;
    /**
     * Kept so that an AudioTrack rebuilt after an output format change gets the same volume.
     */
    private float m_volumeLeft = 1.0f;
    private float m_volumeRight = 1.0f;
    /**
     * The clock: media time m_clockMediaUs was shown at m_clockSysNs; -1 until the next frame
     * sets it again (after start, resume, seek or a rate change).
     */
    private long m_clockMediaUs = -1;
    /**
     * Pairs with m_clockMediaUs: it is the elapsedRealtimeNanos reading taken when that media time
     * was anchored.
     */
    private long m_clockSysNs = 0;

    /**
     * Held by the consumer between lockVideoBuffer and unlockVideoBuffer, and by the decoder only
     * for the swap, so m_frame never changes while a reader holds it.
     */
    private final ReentrantLock m_bufferLock = new ReentrantLock();
    /**
     * m_frame is the newest complete frame handed out; m_backFrame is the array the decoder copies
     * into next, reused while the frame size stays the same.
     */
    private byte[] m_frame = null;
    private byte[] m_backFrame = null;

    CodecState(VideoPlayerMemory player)
    {
        m_player = player;
    }

    /**
     * Selects the first audio or video track of the file and sets up its decoder; false when the
     * file has no such track or it cannot be decoded.
     */
    boolean initialize(String path, boolean audio)
    {
        m_isAudio = audio;
        try
        {
            m_extractor = new MediaExtractor();
            m_extractor.setDataSource(path);
            MediaFormat format = null;
            for (int i = 0; i < m_extractor.getTrackCount(); ++i)
            {
                MediaFormat f = m_extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                // Only the first track whose MIME type has the wanted prefix is selected, so the
                // extractor returns samples from that track alone.
                if (mime != null && mime.startsWith(audio ? "audio/" : "video/"))
                {
                    m_extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            // With no matching track, the extractor is freed at once so the object holds nothing.
            if (format == null)
            {
                release();
                return false;
            }

            // Duration stays 0 when the container gives none, so getDuration then returns 0.
            if (format.containsKey(MediaFormat.KEY_DURATION))
            {
                m_durationUs = format.getLong(MediaFormat.KEY_DURATION);
            }
            m_codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            // No output surface is given, so decoded data stays in byte buffers that drainOutput
            // copies out.
            m_codec.configure(format, null, null, 0);

            if (audio)
            {
                int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                // Any channel count other than 1 is played as stereo.
                int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                int minSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
                // The buffer is the platform minimum but never less than 4096 bytes; for example,
                // a minimum of 3528 becomes 4096.
                m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096), AudioTrack.MODE_STREAM);
            }
            else
            {
                m_width = format.getInteger(MediaFormat.KEY_WIDTH);
                m_height = format.getInteger(MediaFormat.KEY_HEIGHT);
                // The colour format comes from the codec's output format; it stays 0 if absent and
                // may be updated later by an output format change in drainOutput.
                MediaFormat out = m_codec.getOutputFormat();
                if (out.containsKey(MediaFormat.KEY_COLOR_FORMAT))
                {
                    m_colorFormat = out.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                }
            }
            return true;
        }
        catch (Exception e)
        {
            // Any failure while opening or configuring frees whatever was already built and
            // reports false.
            Log.e(TAG, "CodecState initialize failed: " + e);
            release();
            return false;
        }
    }

    /**
     * Starts the codec and audio output and launches the decoding thread; a second call while the
     * thread exists does nothing, and a successful initialize must come first because m_codec is
     * used directly.
     */
    void start()
    {
        synchronized (m_lock)
        {
            if (m_thread != null)
            {
                return;
            }
            m_codec.start();
            if (m_audioTrack != null)
            {
                m_audioTrack.play();
            }
            m_running = true;
            m_paused = false;
            m_thread = new Thread(m_decodeTask, m_isAudio ? "AudioCodec" : "VideoCodec");
            m_thread.start();
        }
    }

    void pauseCodec()
    {
        synchronized (m_lock)
        {
            // Only the flag changes here; the decoding thread sees it either in
            // waitForPresentation, which drops the frame in hand, or at the top of its loop, where
            // it then waits.
            m_paused = true;
            if (m_audioTrack != null)
            {
                m_audioTrack.pause();
            }
            m_lock.notifyAll();
        }
    }

    void resumeCodec()
    {
        synchronized (m_lock)
        {
            m_paused = false;
            // Clearing the clock makes the next frame re-anchor it, so time spent paused does not
            // count as lateness and frames are not released in a burst.
            m_clockMediaUs = -1;
            if (m_audioTrack != null)
            {
                m_audioTrack.play();
            }
            m_lock.notifyAll();
        }
    }

    /**
     * Plays again from the beginning.
     */
    void restart()
    {
        synchronized (m_lock)
        {
            // A track not yet started is started first; its thread then picks up the request on
            // its first pass.
            if (m_thread == null)
            {
                start();
            }
            m_restartRequest = true;
            m_paused = false;
            if (m_audioTrack != null)
            {
                m_audioTrack.play();
            }
            m_lock.notifyAll();
        }
    }

    /**
     * Video seeks report back through triggerOnSeekComplete; before start the seek is done at
     * once.
     */
    void seekTo(long usec)
    {
        synchronized (m_lock)
        {
            if (m_thread == null)
            {
                if (m_extractor != null)
                {
                    // With no thread, the extractor is moved directly; SEEK_TO_PREVIOUS_SYNC lands
                    // on the sync sample at or before usec, so decoding can begin earlier than
                    // asked.
                    m_extractor.seekTo(usec, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    // Reports the requested time, not the time of the sync sample reached.
                    m_startTimeUs = usec;
                }
                if (!m_isAudio)
                {
                    m_player.triggerOnSeekComplete();
                }
                return;
            }
            // Only the latest target is kept, so a second seekTo before the thread picks the first
            // one up replaces it.
            m_seekRequestUs = usec;
            m_lock.notifyAll();
        }
    }

    /**
     * Ends the decoding thread and releases the decoder, the file and the audio output.
     */
    void terminate()
    {
        Thread thread;
        synchronized (m_lock)
        {
            // Clearing m_running and notifying under the lock wakes the thread from either of its
            // waits so it leaves the loop; release runs after join, so the codec is not freed
            // while the thread still uses it.
            m_running = false;
            thread = m_thread;
            m_lock.notifyAll();
        }
        if (thread != null)
        {
            try
            {
                thread.join();
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag; release still runs even if the join was cut short.
                Thread.currentThread().interrupt();
            }
        }
        release();
    }

    private void release()
    {
        // Frees the codec, the extractor and the audio track in that order, each behind a null
        // check so a second call does nothing. The codec is stopped only when a thread exists,
        // because start sets m_thread right after starting the codec.
        if (m_codec != null)
        {
            try
            {
                if (m_thread != null)
                {
                    m_codec.stop();
                }
                m_codec.release();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            m_codec = null;
        }
        if (m_extractor != null)
        {
            m_extractor.release();
            m_extractor = null;
        }
        if (m_audioTrack != null)
        {
            try
            {
                m_audioTrack.release();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            m_audioTrack = null;
        }
        m_thread = null;
    }

    /**
     * Presentation time of the last frame shown, in microseconds.
     */
    long getStartTime()
    {
        return m_startTimeUs;
    }

    /**
     * In milliseconds.
     */
    long getDuration()
    {
        return m_durationUs / 1000;
    }

    int getVideoWidth()
    {
        return m_width;
    }

    int getVideoHeight()
    {
        return m_height;
    }

    int getColorFormat()
    {
        return m_colorFormat;
    }

    /**
     * The latest decoded frame, in the decoder's colour format. A non-null return keeps the frame
     * locked until unlockVideoBuffer; null means no frame yet.
     */
    byte[] lockVideoBuffer()
    {
        // The lock is taken before m_frame is read, so a decoder swap cannot fall between the
        // check and the return.
        m_bufferLock.lock();
        if (m_frame == null)
        {
            m_bufferLock.unlock();
        }
        return m_frame;
    }

    void unlockVideoBuffer()
    {
        // The isHeldByCurrentThread check keeps a call made after a null return, or from another
        // thread, from throwing IllegalMonitorStateException.
        if (m_bufferLock.isHeldByCurrentThread())
        {
            m_bufferLock.unlock();
        }
    }

    @SuppressWarnings("deprecation")
    void setVolume(float left, float right)
    {
        // Stored even without an audio track, so a track rebuilt in drainOutput picks the values
        // up.
        m_volumeLeft = left;
        m_volumeRight = right;
        if (m_audioTrack != null)
        {
            m_audioTrack.setStereoVolume(left, right);
        }
    }

    void setRate(float rate)
    {
        synchronized (m_lock)
        {
            m_rate = rate;
            // The clock is reset so the new rate applies from the next frame instead of rescaling
            // time already elapsed; notifyAll wakes a frame waiting in waitForPresentation so it
            // recomputes its due time.
            m_clockMediaUs = -1;
            if (m_audioTrack != null)
            {
                try
                {
                    // Audio speed changes through PlaybackParams; a failure is only printed, so
                    // video pacing still follows the new rate.
                    m_audioTrack.setPlaybackParams(m_audioTrack.getPlaybackParams().setSpeed(rate));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            m_lock.notifyAll();
        }
    }

    /**
     * Body of the decoding thread. Each pass first takes pending requests under m_lock, then
     * either applies a seek or restart, or feeds one input sample and drains one output buffer. It
     * ends when m_running is cleared; any exception other than an interrupt is reported to the
     * player as an error.
     */
    private final Runnable m_decodeTask = new Runnable()
    {
        @Override
        public void run()
        {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            try
            {
                while (true)
                {
                    long seekUs;
                    boolean restart;
                    synchronized (m_lock)
                    {
                        // Waits while paused or finished, until a request comes.
                        while (m_running && (m_paused || m_outputDone) && m_seekRequestUs < 0 && !m_restartRequest)
                        {
                            m_lock.wait();
                        }
                        if (!m_running)
                        {
                            break;
                        }
                        // A restart wins over a pending seek and becomes a seek to 0; both
                        // requests are cleared here so each is applied only once.
                        seekUs = m_restartRequest ? 0 : m_seekRequestUs;
                        restart = m_restartRequest;
                        m_seekRequestUs = -1;
                        m_restartRequest = false;
                    }

                    if (seekUs >= 0)
                    {
                        // Flushing the codec drops queued input and output from before the jump,
                        // and flushing audio drops PCM already written, so old samples do not play
                        // afterwards.
                        m_extractor.seekTo(seekUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        m_codec.flush();
                        if (m_audioTrack != null)
                        {
                            m_audioTrack.flush();
                        }
                        synchronized (m_lock)
                        {
                            m_inputDone = false;
                            m_outputDone = false;
                            // Both end flags are cleared so decoding resumes even after reaching
                            // end of stream, and the clock re-anchors on the first frame after the
                            // jump.
                            m_clockMediaUs = -1;
                        }
                        // Reports the target time until the first frame shown after the seek
                        // replaces it.
                        m_startTimeUs = seekUs;
                        // Restarts never report seek completion, and audio instances never do, so
                        // only the video instance reports.
                        if (!restart && !m_isAudio)
                        {
                            m_player.triggerOnSeekComplete();
                        }
                        // Goes back to the request check before decoding again, so a pause or
                        // terminate that arrived during the seek takes effect first.
                        continue;
                    }

                    // Read without the lock; if a pause arrived after the check above, decoding is
                    // skipped and the next pass waits.
                    if (m_paused || m_outputDone)
                    {
                        continue;
                    }
                    feedInput();
                    drainOutput(info);
                }
            }
            catch (InterruptedException e)
            {
                Log.i(TAG, "CodecState interrupted");
            }
            catch (Exception e)
            {
                Log.e(TAG, "CodecState decoding failed: " + e);
                m_player.triggerOnError();
            }
        }
    };

    /**
     * Queues one compressed sample from the extractor into a free codec input buffer. Once
     * readSampleData returns a negative size, it queues an empty buffer flagged END_OF_STREAM
     * instead. A timed-out dequeue simply returns, and the caller moves on to draining output.
     */
    private void feedInput()
    {
        if (m_inputDone)
        {
            return;
        }
        int index = m_codec.dequeueInputBuffer(TIMEOUT_USEC);
        if (index < 0)
        {
            return;
        }
        ByteBuffer buffer = m_codec.getInputBuffer(index);
        int size = m_extractor.readSampleData(buffer, 0);
        if (size < 0)
        {
            m_codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            m_inputDone = true;
        }
        else
        {
            // The sample's own timestamp is passed so that output presentationTimeUs matches the
            // media timeline the clock uses; advance moves on only after the sample is queued.
            m_codec.queueInputBuffer(index, 0, size, m_extractor.getSampleTime(), 0);
            m_extractor.advance();
        }
    }

    /**
     * Takes at most one output buffer. A format change updates state and returns, and a timeout or
     * other negative index returns at once. A real buffer is waited on, copied out and released.
     * End of stream is checked after release, even for buffers that were dropped or empty.
     */
    private void drainOutput(MediaCodec.BufferInfo info) throws InterruptedException
    {
        int index = m_codec.dequeueOutputBuffer(info, TIMEOUT_USEC);
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
        {
            MediaFormat format = m_codec.getOutputFormat();
            if (!m_isAudio)
            {
                if (format.containsKey(MediaFormat.KEY_COLOR_FORMAT))
                {
                    m_colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                }
                // Width and height are replaced only when both keys are present, and the player is
                // then told the new size.
                if (format.containsKey(MediaFormat.KEY_WIDTH) && format.containsKey(MediaFormat.KEY_HEIGHT))
                {
                    m_width = format.getInteger(MediaFormat.KEY_WIDTH);
                    m_height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    m_player.triggerOnVideoSizeChanged(m_width, m_height);
                }
            }
            else if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE) && format.containsKey(MediaFormat.KEY_CHANNEL_COUNT))
            {
                int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                // A new AudioTrack is built only when the decoded sample rate or channel layout
                // differs from the current track; otherwise the existing track stays.
                if (sampleRate != m_audioTrack.getSampleRate() || channelConfig != m_audioTrack.getChannelConfiguration())
                {
                    int minSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
                    AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                            AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096), AudioTrack.MODE_STREAM);
                    // The swap runs under m_lock because pauseCodec, resumeCodec, restart and
                    // setRate touch m_audioTrack under the same lock; volume and a non-default
                    // rate are carried over, and play starts only when not paused.
                    synchronized (m_lock)
                    {
                        m_audioTrack.release();
                        m_audioTrack = track;
                        track.setStereoVolume(m_volumeLeft, m_volumeRight);
                        if (m_rate != 1.0f)
                        {
                            try
                            {
                                track.setPlaybackParams(track.getPlaybackParams().setSpeed(m_rate));
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        if (!m_paused)
                        {
                            track.play();
                        }
                    }
                }
            }
            return;
        }
        if (index < 0)
        {
            return;
        }

        // Empty buffers are never waited on; a frame dropped because of a pause or request is
        // still released to the codec below without being shown or played.
        boolean render = info.size > 0 && waitForPresentation(info.presentationTimeUs);
        if (render)
        {
            ByteBuffer buffer = m_codec.getOutputBuffer(index);
            buffer.position(info.offset);
            buffer.limit(info.offset + info.size);
            if (m_isAudio)
            {
                // Each audio buffer gets a new array of exactly info.size bytes for the write to
                // the track.
                byte[] pcm = new byte[info.size];
                buffer.get(pcm);
                m_audioTrack.write(pcm, 0, pcm.length);
            }
            else
            {
                // The copy goes into the back buffer outside the lock, so the lock is held only
                // for the reference swap; the previous front array becomes the next back buffer.
                if (m_backFrame == null || m_backFrame.length != info.size)
                {
                    m_backFrame = new byte[info.size];
                }
                buffer.get(m_backFrame);
                m_bufferLock.lock();
                byte[] tmp = m_frame;
                m_frame = m_backFrame;
                m_backFrame = tmp;
                m_bufferLock.unlock();
            }
            // Advances only for frames actually shown or played, so getStartTime does not move for
            // dropped frames.
            m_startTimeUs = info.presentationTimeUs;
        }
        // Released with render false because there is no output surface; the data has already been
        // copied.
        m_codec.releaseOutputBuffer(index, false);

        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
        {
            synchronized (m_lock)
            {
                m_outputDone = true;
            }
            // Only the video instance reports completion; audio just parks at the end.
            if (!m_isAudio)
            {
                m_player.triggerOnCompletion();
            }
        }
    }

    /**
     * Sleeps until the frame is due on the clock; false when a request (pause, seek, restart,
     * terminate) came meanwhile and the frame is dropped.
     */
    private boolean waitForPresentation(long ptsUs) throws InterruptedException
    {
        synchronized (m_lock)
        {
            // The first frame after a reset anchors the clock to itself and is therefore due at
            // once.
            if (m_clockMediaUs < 0)
            {
                m_clockMediaUs = ptsUs;
                m_clockSysNs = SystemClock.elapsedRealtimeNanos();
            }
            while (true)
            {
                if (!m_running || m_paused || m_seekRequestUs >= 0 || m_restartRequest)
                {
                    return false;
                }
                // The media distance is scaled by the rate. For example, with the clock anchored
                // at 1,000,000 us and a rate of 2.0, a frame at 1,500,000 us is due 500,000 * 1000
                // / 2 = 250,000,000 ns, which is 250 ms after the anchor.
                long dueNs = m_clockSysNs + (long) ((ptsUs - m_clockMediaUs) * 1000 / m_rate);
                // Integer division to milliseconds treats a frame less than 1 ms early as due;
                // after each wake the loop re-checks requests, since notifyAll from a setter also
                // ends the wait.
                long waitMs = (dueNs - SystemClock.elapsedRealtimeNanos()) / 1000000;
                if (waitMs <= 0)
                {
                    return true;
                }
                m_lock.wait(waitMs);
            }
        }
    }

    /**
     * Copies a YUV_420_888 image into NV21: the Y plane, then V and U interleaved at half
     * resolution, following each plane's row and pixel strides.
     */
    public static void convertYUV420ToNV21(Image image, byte[] out)
    {
        // out must hold at least width*height + 2*(width/2)*(height/2) bytes; for 640x480 that is
        // 307,200 luma bytes plus 153,600 chroma bytes, 460,800 in all.
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        int pos = 0;

        ByteBuffer y = planes[0].getBuffer();
        int yRowStride = planes[0].getRowStride();
        int yPixelStride = planes[0].getPixelStride();
        for (int row = 0; row < height; ++row)
        {
            for (int col = 0; col < width; ++col)
            {
                // Reading by absolute index with the strides skips row padding, so out is tightly
                // packed even when rowStride exceeds width.
                out[pos++] = y.get(row * yRowStride + col * yPixelStride);
            }
        }

        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        int uvRowStride = planes[1].getRowStride();
        // Both chroma planes are read with the U plane's strides, so one offset addresses each; V
        // comes first in every pair as NV21 requires.
        int uvPixelStride = planes[1].getPixelStride();
        for (int row = 0; row < height / 2; ++row)
        {
            for (int col = 0; col < width / 2; ++col)
            {
                int offset = row * uvRowStride + col * uvPixelStride;
                out[pos++] = v.get(offset);
                out[pos++] = u.get(offset);
            }
        }
    }
}
