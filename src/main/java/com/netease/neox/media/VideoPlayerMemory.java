/*
 * Plays a video file by driving one CodecState for video and an optional second one for audio from
 * a dedicated worker thread. Public calls such as start, pause, stop, prepare and reset don't
 * touch the codecs directly: they post a request code into a single shared slot under m_sync and
 * wake the worker. The worker reads and clears that slot, then dispatches on the current m_state
 * to a per-state handler that performs the transition. Codec callbacks come back through the
 * package-private trigger methods, which forward to native listeners and set flags that the worker
 * loop picks up. open must succeed before any request has an effect, and once the worker exits the
 * player is finalized for good.
 */
package com.netease.neox.media;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoPlayerMemory extends VideoPlayerBase
{
    private static final int TIMEOUT_USEC = 10000;
    /**
     * Path passed to open, reused by handlePrepare to initialize both codecs.
     */
    private String m_dataSource;

    private static final int STATE_PREINIT = 0;
    private static final int STATE_INIT = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_PLAYING = 4;
    private static final int STATE_COMPLETE = 5;
    private static final int STATE_PAUSED = 6;
    private static final int STATE_STOPPED = 7;
    private static final int STATE_FINALIZED = 8;

    private static final int REQ_NON = 0;
    private static final int REQ_OPEN = 1;
    private static final int REQ_PREPARE = 2;
    private static final int REQ_START = 3;
    private static final int REQ_STOP = 4;
    private static final int REQ_PAUSE = 5;
    private static final int REQ_FINALIZE = 6;

    private MediaMetadataRetriever m_metadata;
  
    private CodecState m_video;
    private CodecState m_audio;

    /**
     * Monitor guarding m_state, m_request, m_isRunning and the codec references, and used as the
     * worker's wake-up channel.
     */
    private final Object m_sync = new Object();
    /**
     * Set by prepareAndStart and consumed by handlePrepare to chain a start once preparation
     * finishes.
     */
    private boolean m_start_after_prepare = false;
    /**
     * Cleared only by the worker's own startup; the worker's loop and handlers exit when it is
     * false at their next check.
     */
    private volatile boolean m_isRunning = false;

    private int m_state;
    /**
     * Holds one pending request, not a queue. A newer request overwrites an unread one, so pause()
     * followed by start() before the worker wakes delivers only REQ_START.
     */
    private int m_request;
    /**
     * Set by triggerOnCompletion and consumed once per completion by handleLoop; start and prepare
     * clear it so a stale completion cannot end new playback.
     */
    private boolean m_isComplete = false;
    
    private boolean m_isLooping;

    /**
     * Counts seeks issued to the video codec and not yet reported complete; isSeeking is true
     * while it is above zero.
     */
    private AtomicInteger m_seekingCount = new AtomicInteger(0);

    public VideoPlayerMemory(Activity context)
    {
        super(context);
        m_state = STATE_PREINIT;
    }

    /**
     * Opens the source only from STATE_PREINIT, reads its rotation, then launches the worker and
     * blocks until it has started. Returns false on any failure, leaving m_metadata released and
     * null.
     */
    @Override
    public boolean open(String path)
    {
        boolean result = false;
        if (m_state != STATE_PREINIT)
        {
            Log.e("nxmedia", "VideoPlayer has already been openend or has been finalized!");
        }
        else
        {
            try
            {
                m_metadata = new MediaMetadataRetriever();
                m_metadata.setDataSource(path);
                m_dataSource = path;
                updateMovieInfo();

                // The worker sets m_isRunning and notifies under m_sync. Checking the flag first
                // avoids waiting forever if the worker got there before this thread took the lock.
                new Thread(m_movieTask, "MovieTask").start();
                
                synchronized(m_sync)
                {
                    if (!m_isRunning)
                    {
                        m_sync.wait();
                    }
                }
              
                result = true;
            }
            catch(Exception e)
            {
                e.printStackTrace();
                if (m_metadata != null)
                {
                    try
                    {
                        m_metadata.release();
                    }
                    catch(Exception _e)
                    {
                        _e.printStackTrace();
                    }
                    m_metadata = null;
                }
            }
        }  
        return result;
    }

    /**
     * Worker loop. Each pass snapshots and clears the request under the lock, runs the handler for
     * the current state, then checks for completion. A handler returning false, an interrupt or
     * any exception ends the loop, including the IllegalStateException thrown by
     * ErrorInvalidState.
     */
    private final Runnable m_movieTask = new Runnable()
    {
        @Override
        public final void run()
        {
            int req;
            boolean local_isRunning;
            
            try
            {
                synchronized(m_sync)
                {
                    m_isRunning = true;
                    local_isRunning = true;
                    m_request = REQ_NON;
                    m_sync.notifyAll();
                    // State becomes INIT only after open has been released, so requests posted
                    // from then on are handled by processInit.
                    m_state = STATE_INIT;
                }

                while(local_isRunning)
                {
                    try
                    {
                        synchronized(m_sync)
                        {
                            local_isRunning = m_isRunning;
                            req = m_request;
                            // Clearing the slot here means each request is seen by exactly one
                            // handler call.
                            m_request = REQ_NON;
                        }
                        if (!local_isRunning)
                        {
                            break;
                        }

                        switch(m_state)
                        {
                            case STATE_INIT:
                            {
                                local_isRunning = processInit(req);
                                break;
                            }

                            case STATE_PREPARING:
                            {
                                local_isRunning = true;
                                break;
                            }

                            case STATE_PREPARED:
                            {
                                local_isRunning = processPrepared(req);
                                break;
                            }

                            case STATE_PLAYING:
                            {
                                local_isRunning = processPlaying(req);
                                break;
                            }

                            case STATE_COMPLETE:
                            {
                                local_isRunning = processComplete(req);
                                break;
                            }

                            case STATE_PAUSED:
                            {
                                local_isRunning = processPaused(req);
                                break;
                            }

                            case STATE_STOPPED:
                            {
                                local_isRunning = processStopped(req);
                                break;
                            }
                        }

                        // Runs after every handler call, whatever the state, so a completion
                        // reported during playback is turned into STATE_COMPLETE or a loop restart
                        // on the next pass.
                        handleLoop();
                    }
                    catch (InterruptedException e)
                    {
                        break;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        break;
                    }
                }
            }
            finally
            {
                // Runs on every exit path, so the codecs and the metadata retriever are always
                // released and the state ends as STATE_FINALIZED.
                handleFinalize();
            }
        }
    };

    /**
     * Before preparation only prepare and finalize are valid; any other request throws via
     * ErrorInvalidState and ends the worker. When no new request is pending, the worker then
     * sleeps until the next notify.
     */
    private boolean processInit(int req) throws InterruptedException
    {
        boolean local_isRunning = true;
        switch(req)
        {
            case REQ_NON:
            {
                break;
            }

            case REQ_PREPARE:
            {
                handlePrepare();
                break;
            }

            case REQ_FINALIZE:
            {
                local_isRunning = false;
                break;
            }

            default:
            {
                Log.e("nxmedia", "VideoPlayer has not been prepared!");
                ErrorInvalidState();
            }
        }

        synchronized(m_sync)
        {
            local_isRunning &= m_isRunning;
            if (local_isRunning && m_request == REQ_NON)
            {
                m_sync.wait();
            }
        }
        return local_isRunning;
    }


    /**
     * Start and stop are honoured here; pause is accepted but does nothing. Other unhandled
     * requests, including a repeated prepare, fall to the default branch and are dropped while the
     * worker sleeps.
     */
    private boolean processPrepared(int req) throws InterruptedException
    {
        boolean local_isRunning = true;
        switch(req)
        {
            case REQ_OPEN:
            {
                ErrorInvalidState();
                break;
            }

            case REQ_START:
            {
                handleStart();
                break;
            }

            case REQ_STOP:
            {
                handleStop();
                break;
            }

            case REQ_PAUSE:
            {
                break;
            }

            case REQ_FINALIZE:
            {
                local_isRunning = false;
                break;
            }

            default:
            {
                synchronized(m_sync)
                {
                    if (m_request == REQ_NON)
                    {
                        m_sync.wait();
                    }
                }
            }
        }

        synchronized(m_sync)
        {
            local_isRunning &= m_isRunning;
        }
        return local_isRunning;
    }

    /**
     * Never waits, so while playing the loop keeps cycling and handleLoop can notice completion
     * promptly. A start or open request arriving here is ignored.
     */
    private boolean processPlaying(int req)
    {
        boolean local_isRunning = true;
        switch(req)
        {
            case REQ_PREPARE:
            {
                ErrorInvalidState();
                break;
            }

            case REQ_STOP:
            {
                handleStop();
                break;
            }

            case REQ_PAUSE:
            {
                handlePause();
                break;
            }

            case REQ_FINALIZE:
            {
                local_isRunning = false;
                break;
            }
        }

        synchronized(m_sync)
        {
            local_isRunning &= m_isRunning;
        }
        return local_isRunning;
    }

    /**
     * Only a new prepare or a finalize moves on from stopped; start and pause throw via
     * ErrorInvalidState.
     */
    private boolean processStopped(int req) throws InterruptedException, IOException
    {
        boolean local_isRunning = true;
        switch(req)
        {
            case REQ_PREPARE:
            {
                handlePrepare();
                break;
            }

            case REQ_START:
            case REQ_PAUSE:
            {
                ErrorInvalidState();
                break;
            }

            case REQ_FINALIZE:
            {
                local_isRunning = false;
                break;
            }

            default:
            {
                synchronized(m_sync)
                {
                    if (m_request == REQ_NON)
                    {
                        m_sync.wait();
                    }
                }
            }
        }

        synchronized(m_sync)
        {
            local_isRunning &= m_isRunning;
        }
        return local_isRunning;
    }

    /**
     * From paused, start resumes and stop tears the codecs down; a second pause falls to the
     * default branch and is ignored.
     */
    private boolean processPaused(int req) throws InterruptedException
    {
        boolean local_isRunning = true;
        switch(req)
        {
            case REQ_PREPARE:
            {
                ErrorInvalidState();
                break;
            }

            case REQ_START:
            {
                handleStart();
                break;
            }

            case REQ_STOP:
            {
                handleStop();
                break;
            }

            case REQ_FINALIZE:
            {
                local_isRunning = false;
                break;
            }

            default:
            {
                synchronized(m_sync)
                {
                    if (m_request == REQ_NON)
                    {
                        m_sync.wait();
                    }
                }
            }
        }

        synchronized(m_sync)
        {
            local_isRunning &= m_isRunning;
        }
        return local_isRunning;
    }

    /**
     * Entered through handleLoop when playback ends without looping; start restarts both codecs
     * from the beginning.
     */
    private boolean processComplete(int req) throws InterruptedException
    {
        boolean local_isRunning = true;
        switch(req)
        {
            case REQ_PREPARE:
            {
                ErrorInvalidState();
                break;
            }

            case REQ_START:
            {
                handleStart();
                break;
            }

            case REQ_STOP:
            {
                handleStop();
                break;
            }

            case REQ_FINALIZE:
            {
                local_isRunning = false;
                break;
            }

            default:
            {
                synchronized(m_sync)
                {
                    if (m_request == REQ_NON)
                    {
                        m_sync.wait();
                    }
                }
            }
        }

        synchronized(m_sync)
        {
            local_isRunning &= m_isRunning;
        }
        return local_isRunning;
    }

    /**
     * Rotation is stored in quarter turns: a metadata value of "270" gives 270 / 90 = 3. Below API
     * 17 the key is not read and rotation stays 0.
     */
    private void updateMovieInfo()
    {
        setRotation(0);
        if (Build.VERSION.SDK_INT >= 17)
        {
            String rotation = m_metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (!TextUtils.isEmpty(rotation))
            {
                setRotation(Integer.parseInt(rotation) / 90);
            }
        }
    }

    /**
     * Runs on the worker thread, so the per-state handlers see PREPARING only briefly. A video
     * codec that fails to initialize is fatal through ErrorInvalidState, while a missing or failed
     * audio track just leaves m_audio null and playback runs silent.
     */
    private void handlePrepare()
    {
        synchronized(m_sync)
        {
            if (m_state == STATE_STOPPED || m_state == STATE_INIT)
            {
                m_state = STATE_PREPARING;
            }
            else
            {
                ErrorInvalidState();
                return;
            }
        }
        
        m_video = new CodecState(this);
        if (!m_video.initialize(m_dataSource, false))
        {
            m_video = null;
            ErrorInvalidState();
            return;
        }

        m_audio = new CodecState(this); 
        if (!m_audio.initialize(m_dataSource, true))
        {
            m_audio = null;
        }

        synchronized(m_sync)
        {
            m_state = STATE_PREPARED;
        }

        // Native listeners, and the chained start, only happen when a native handle is attached;
        // otherwise m_start_after_prepare stays set.
        if (m_handle != 0)
        {
            nativeOnPrepared(m_handle);
            if(m_start_after_prepare)
            {
                m_start_after_prepare = false;
                // start() posts REQ_START from the UI thread. The worker handles it after this
                // method returns and processPrepared runs, since the worker cannot post to itself
                // while busy here.
                m_context.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        start();
                    }
                });
            }
        }
    }

    /**
     * Both references are nulled, so after a stop the getters return 0 and lockVideoBuffer returns
     * null until the next prepare.
     */
    private void stopThreads()
    {
        if (m_video != null)
        {
            m_video.terminate();
            m_video = null;
        }

        if (m_audio != null)
        {
            m_audio.terminate();
            m_audio = null;
        }
    }

    /**
     * Once the state is STATE_FINALIZED, open rejects further calls, so this instance cannot be
     * reused.
     */
    private void handleFinalize()
    {
        stopThreads();
        if (m_metadata != null) 
        {
            try
            {
                m_metadata.release();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            m_metadata = null;
        }

        synchronized(m_sync)
        {
            m_state = STATE_FINALIZED;
        }
    }

    /**
     * Stopping twice is a silent no-op. Stopping from INIT or PREPARING is an error, and
     * processInit throws before reaching here for a stop request.
     */
    private void handleStop()
    {
        synchronized (m_sync)
        {
            switch (m_state)
            {
            case STATE_PREPARED:
            case STATE_PLAYING:
            case STATE_PAUSED:
            case STATE_COMPLETE:
                break;
            case STATE_STOPPED:
                return;
            default:
                ErrorInvalidState();
                return;
            }
        }

        // Codecs are terminated outside the lock so that getters and seekTo calls are not blocked
        // while the codecs shut down.
        stopThreads();
        synchronized(m_sync)
        {
            m_state = STATE_STOPPED;
        }
    }

    /**
     * Chooses how to run the codecs from the prior state. From PAUSED it resumes in place, from
     * COMPLETE it restarts from the beginning, and from PREPARED it starts fresh. The state flips
     * to PLAYING under the lock before the codec calls.
     */
    private void handleStart() throws InterruptedException
    {
        boolean resuming = false;
        boolean restarting = false;
        synchronized (m_sync)
        {
            if(m_state == STATE_PLAYING)
            {
                return;
            }

            if (m_state != STATE_PREPARED && m_state != STATE_PAUSED && m_state != STATE_COMPLETE)
            {
                ErrorInvalidState();
                return;
            }

            if(m_state == STATE_PAUSED)
            {
                resuming = true;
            }
            else if (m_state == STATE_COMPLETE)
            {
                restarting = true;
            }

            m_state = STATE_PLAYING;
        }

        if (restarting)
        {
            if (m_video != null)
            {
                m_video.restart();
            }

            if (m_audio != null)
            {
                m_audio.restart();
            }
        }
        else if(resuming)
        {
            if (m_video != null)
            {
                m_video.resumeCodec();
            }

            if (m_audio != null)
            {
                m_audio.resumeCodec();
            }
        }
        else
        {
            if (m_video != null)
            {
                m_video.start();
            }

            if (m_audio != null)
            {
                m_audio.start();
            }
        }
    }

    /**
     * Only a playing player can pause; a repeat pause returns quietly and any other state throws.
     */
    private void handlePause()
    {
        synchronized(m_sync)
        {
            if(m_state == STATE_PAUSED)
            {
                return;
            }
            if(m_state != STATE_PLAYING)
            {
                ErrorInvalidState();
                return;
            }
            m_state = STATE_PAUSED;
        }

        if (m_video != null)
        {
            m_video.pauseCodec();
        }

        if (m_audio != null)
        {
            m_audio.pauseCodec();
        }
    }

    /**
     * Consumes one completion flag. Without looping it parks the player in STATE_COMPLETE. With
     * looping it restarts both codecs and the state stays PLAYING.
     */
    private void handleLoop() throws InterruptedException
    {
        synchronized(m_sync)
        {
            if (m_isComplete)
            {
                m_isComplete = false;
                
                if (!m_isLooping)
                {
                    m_state = STATE_COMPLETE;
                }
                else
                {
                    if (m_video != null)
                    {
                        m_video.restart();
                    }

                    if (m_audio != null)
                    {
                        m_audio.restart();
                    }
                }
            }
        }
    }

    /**
     * getStartTime is divided by 1000, matching the microsecond units seekTo sends to the codec;
     * for example 2,500,000 reports 2500.
     */
    @Override
    public int getCurrentPosition()
    {
        synchronized(m_sync)
        {
            return m_video != null ? (int)(m_video.getStartTime() / 1000) : 0;
        }
    }

    @Override
    public int getDuration()
    {
        synchronized(m_sync)
        {
            return m_video != null ? (int)m_video.getDuration() : 0;
        }
    }

    @Override
    public int getVideoWidth()
    {
        synchronized(m_sync)
        {
            return m_video != null ? m_video.getVideoWidth() : 0;
        }
    }
    
    @Override
    public int getVideoHeight()
    {
        synchronized(m_sync)
        {
            return m_video != null ? m_video.getVideoHeight() : 0;
        }
    }
      
    @Override
    public boolean isLooping()
    {
        return m_isLooping;
    }

    @Override
    public void setLooping(boolean isLooping)
    {
        m_isLooping = isLooping;
    }

    @Override
    public boolean isPlaying()
    {
        return m_state == STATE_PLAYING;
    }

    /**
     * Queues a pause for the worker and returns at once; the state changes only when the worker
     * handles it.
     */
    @Override
    public void pause()
    {
        synchronized (m_sync)
        {
            m_request = REQ_PAUSE;
            m_sync.notifyAll();
        }
    }

    /**
     * Ignored while playing. It cancels any pending auto-start from prepareAndStart and clears a
     * stale completion before queueing the prepare.
     */
    @Override
    public void prepare()
    { 
        synchronized (m_sync)
        {
            if (m_state != STATE_PLAYING)
            {
                m_start_after_prepare = false;
                m_isComplete = false;
                m_request = REQ_PREPARE;
                m_sync.notifyAll();
            }
        }
    }

    /**
     * Asks the worker to exit; handleFinalize then releases everything and the player cannot be
     * reopened.
     */
    @Override
    public void reset()
    {
        synchronized (m_sync)
        {
            m_request = REQ_FINALIZE;
            m_sync.notifyAll();
        }
    }
   
    @Override
    public void seekTo(int msec)
    {
        synchronized (m_sync)
        {
            // Widening before the multiply avoids int overflow for long positions. For example,
            // 1500 ms becomes 1,500,000 µs.
            long usec = (long)msec * 1000;
            if (m_video != null)
            {
                // Only video seeks are counted, so the count matches the seek-complete callbacks
                // that triggerOnSeekComplete decrements.
                m_seekingCount.incrementAndGet();
                m_video.seekTo(usec);
            }

            if (m_audio != null)
            {
                m_audio.seekTo(usec);
            }
        }
    } 

    @Override
    public void start()
    {
        synchronized (m_sync)
        {
            if (m_state != STATE_PLAYING)
            {
                m_request = REQ_START;
                // Clearing the flag keeps a completion recorded before this start from sending the
                // new playback straight to STATE_COMPLETE.
                m_isComplete = false;
                m_sync.notifyAll();
            }
        }
    }

    @Override
    public void stop()
    {
        synchronized(m_sync)
        {
            if (m_state != STATE_STOPPED)
            {
                m_request = REQ_STOP;
                m_sync.notifyAll();
            }
        }
    }
 
    /**
     * Same as prepare, but handlePrepare will post a start() once preparation succeeds and a
     * native handle is attached.
     */
    @Override
    public void prepareAndStart()
    {
        synchronized (m_sync)
        {
            if (m_state != STATE_PLAYING)
            {
                m_start_after_prepare = true;
                m_request = REQ_PREPARE;
                m_sync.notifyAll();
            }
        }
    }

    /**
     * Reports a generic error to the native side when a handle is attached, then always throws. On
     * the worker thread this ends the loop and finalizes the player.
     */
    private void ErrorInvalidState()
    {
        if (m_handle != 0)
        {
            nativeOnError(m_handle, 0, 0);
        }
        throw new IllegalStateException("invalid state:" + m_state);
    }
 
    /**
     * Returns null when there is no video codec. A buffer obtained here is expected to be released
     * through unlockVideoBuffer.
     */
    public byte[] lockVideoBuffer()
    {
        synchronized (m_sync)
        {
            return m_video != null ? m_video.lockVideoBuffer() : null;
        }
    }

    public void unlockVideoBuffer()
    {
        synchronized (m_sync)
        {
            if (m_video != null)
            {
                m_video.unlockVideoBuffer();
            }
        }
    }

    public int getColorFormat()
    {
        synchronized (m_sync)
        {
            return m_video != null ? m_video.getColorFormat() : 0;
        }
    }

    void triggerOnError() 
    {
        if (m_handle != 0)
        {
            nativeOnError(m_handle, 0, 0);
        }
    }
    
    /**
     * The count is decremented even when no native handle is attached, so isSeeking stays in step
     * with the seeks issued.
     */
    void triggerOnSeekComplete()
    {
        if (m_handle != 0)
        {
            nativeOnSeekComplete(m_handle);
        }
        m_seekingCount.decrementAndGet();
    }

    void triggerOnVideoSizeChanged(int width, int height)
    {
        if (m_handle != 0)
        {
            nativeOnVideoSizeChanged(m_handle, width, height);
        }
    }

    /**
     * Only records the completion; the state change happens later on the worker thread in
     * handleLoop.
     */
    void triggerOnCompletion()
    {
        if (m_handle != 0)
        {
            nativeOnCompletion(m_handle);
        }
        m_isComplete = true;
    }

    @Override
    public void setVolume(float volume)
    {
        synchronized (m_sync)
        {
            if (m_audio != null)
            {
                m_audio.setVolume(volume, volume);
            }
        }
    }

    @Override
    public void setRate(float rate)
    {
        synchronized (m_sync)
        {
            if (m_video != null) {
                m_video.setRate(rate);
            }
            if (m_audio != null) {
                m_audio.setRate(rate);
            }
        }
    }

    @Override
    public boolean isSeeking() 
    {
        return m_seekingCount.get() > 0;
    }
}
