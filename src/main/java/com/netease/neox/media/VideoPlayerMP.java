/*
 * Wraps an Android MediaPlayer as a VideoPlayerBase backend. open chooses a data source, and the
 * playback controls post their MediaPlayer calls onto the activity's UI thread. MediaPlayer
 * callbacks are forwarded to native code through m_handle while holding this object's lock, and
 * are skipped when the handle is 0. Control calls and callbacks share three pieces of state:
 * m_start_after_prepare decides whether onPrepared starts playback, m_seeking_count tracks seeks
 * still in flight, and m_width/m_height drop repeated size events. After destroy's posted work
 * nulls m_player, most methods do nothing or return 0 or false.
 */
package com.netease.neox.media;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoPlayerMP extends VideoPlayerBase implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, 
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {
	
	/**
	 * Last size sent to native code. reset and destroy zero it, so the first size from a new
	 * source is always reported.
	 */
	private int m_width = 0;
	private int m_height = 0;
	
	MediaPlayer m_player = null;
	
	/**
	 * Set by prepareAndStart, cleared by prepare, and cleared by onPrepared once it has started
	 * playback.
	 */
	private boolean m_start_after_prepare = false;
	
	/**
	 * A count rather than a flag: two seeks issued before the first completes keep isSeeking true
	 * until both completions arrive. It is atomic because callers may read it while the UI thread
	 * writes it.
	 */
	private AtomicInteger m_seeking_count = new AtomicInteger(0);
	
	public VideoPlayerMP(Activity context) {
		super(context);
		
		m_context = context;
		m_player = new MediaPlayer();
		
		// API 21 and later describe the audio with AudioAttributes; older releases fall back to
		// the music stream type.
		if(Build.VERSION.SDK_INT >= 21) {
			m_player.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
		} else {
			m_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		
		m_player.setOnPreparedListener(this);
		m_player.setOnCompletionListener(this);
		m_player.setOnVideoSizeChangedListener(this);
		m_player.setOnSeekCompleteListener(this);
		m_player.setOnErrorListener(this);
	};
	
	@Override
	public boolean open(final String path) {
		{
			if(m_player == null)
				return false;
			
			// try parse as uri, then as a file, then as an asset
			
			try {
				Uri uri = Uri.parse(path);	// The parse method doesn't need read/write permission
				// A string with a scheme is absolute and goes to the URI source. A plain path has
				// no scheme and falls through to the file check, then the asset check.
				if(uri != null && uri.isAbsolute()) {
					m_player.setDataSource(m_context, uri);
					return true;
				} else {
					File file = new File(path);
					if(file.exists()) {
						FileInputStream fStream = new FileInputStream(file);
						m_player.setDataSource(fStream.getFD());
						fStream.close();
						return true;
					} else {
						// Last resort: a path that is neither a URI nor an existing file is looked
						// up in the APK assets. A missing asset throws an IOException, which is
						// caught below.
						AssetFileDescriptor asset = m_context.getAssets().openFd(path);
						m_player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
						return true;
					}
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			
			return false;
		}
	}

	@Override
	public int getCurrentPosition() {
		return m_player != null ? m_player.getCurrentPosition() : 0;
	}

	@Override
	public int getDuration() {
		return m_player != null ? m_player.getDuration() : 0;
	}

	@Override
	public int getVideoWidth() {
		return m_player != null ? m_player.getVideoWidth() : 0;
	}

	@Override
	public int getVideoHeight() {
		return m_player != null ? m_player.getVideoHeight() : 0;
	}

	@Override
	public boolean isLooping() {
		return m_player != null ? m_player.isLooping() : false;
	}

	@Override
	public void setLooping(boolean isLooping) {
		if(m_player != null)
			m_player.setLooping(isLooping);
	}

	@Override
	public boolean isPlaying() {
		if(m_player != null) {
			try {
				return m_player.isPlaying();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean isSeeking() {
		return m_seeking_count.get() > 0;
	}

	@Override
	public void pause() {
		if(m_context != null) {
			// The control methods are asynchronous. They return before the player is touched, so a
			// query made right afterwards may still see the old state.
			m_context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(m_player != null) {
						try {
							m_player.pause();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	@Override
	public void prepare() {
		if(m_context != null) {
			m_context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(m_player != null) {
						try {
							// Clearing the flag stops an earlier prepareAndStart from
							// auto-starting this preparation.
							m_start_after_prepare = false;
							m_player.prepareAsync();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	@Override
	public void reset() {
		if(m_context != null) {
			m_context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(m_player != null) {
						m_player.reset();
					}
					// Zeroing the size means the same dimensions after a new open still count as a
					// change and reach native code.
					m_width = 0;
					m_height = 0;
					m_seeking_count.set(0);
				}
			});
		}
	}

	@Override
	public void seekTo(final int msec) {
		if(m_context != null) {
			m_context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(m_player != null) {
						try {
							m_player.seekTo(msec);
							// The count rises only after seekTo returns without throwing, so a
							// rejected seek cannot leave isSeeking stuck at true.
							m_seeking_count.incrementAndGet();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} 
					}
				}
			});
		}
	}

	@Override
	public void start() {
		if(m_context != null) {
			m_context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(m_player != null) {
						try {
							m_player.start();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	@Override
	public void stop() {
		
		if(m_context != null) {
			m_context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(m_player != null) {
						try {
							m_player.stop();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	@Override
	public void prepareAndStart() {
		if(m_context != null) {
			m_context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(m_player != null) {
						try {
							m_start_after_prepare = true;
							m_player.prepareAsync();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		
		if(m_context != null) {
			m_context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(m_player != null) {
						// The player is reset before release. m_player is nulled afterwards, so
						// later posted runnables and the getters see null and skip the player.
						m_player.reset();
						try {
                            m_player.release();
                        } catch(Exception e) {
						    e.printStackTrace();
                        }
                        m_player = null;
					}
					m_seeking_count.set(0);
					
					m_width = 0;
					m_height = 0;
				}
			});
		}
	}
	
	@Override
	public void setVolume(final float volume) {
		// Runs on the caller's thread, not the UI thread. The lock serialises it with the
		// callbacks.
		synchronized(this) {
			if(m_player != null) {
				m_player.setVolume(volume, volume);
			}
		}
	}

	@Override
	public void setRate(final float rate) {
		synchronized(this) {
			// Speed changes need API 23. On older releases the call is silently ignored.
			if(m_player != null && Build.VERSION.SDK_INT >= 23) {
				try {
					m_player.setPlaybackParams(m_player.getPlaybackParams().setSpeed(rate));
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		synchronized(this) {
			if(m_handle != 0) {
				nativeOnSeekComplete(m_handle);
			}
			// The decrement happens even when the handle is 0, which keeps the count balanced with
			// seekTo.
			m_seeking_count.decrementAndGet();
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		synchronized(this) {
			if(m_handle != 0) {
				// Example: reports of 1280x720 and then 1280x720 again forward only the first; a
				// later 640x360 is forwarded.
				if(m_width != width || m_height != height) {
					m_width = width;
					m_height = height;
					nativeOnVideoSizeChanged(m_handle, width, height);
				}
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		synchronized(this) {
			if(m_handle != 0) {
				nativeOnCompletion(m_handle);
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		synchronized(this) {
			if(m_handle != 0) {
				nativeOnPrepared(m_handle);
				// Start playback here when requested through prepareAndStart()
				if(m_start_after_prepare) {
					// The flag is cleared before starting, so a later preparation triggered by
					// plain prepare does not auto-start.
					m_start_after_prepare = false;
					try {
						mp.start();
	                } catch(IllegalStateException e) {
					    e.printStackTrace();
                    }
				}
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		synchronized(this) {
			if(m_handle != 0) {
				nativeOnError(m_handle, what, extra);
			}
		}
		// Returning false marks the error as unhandled, so MediaPlayer also invokes onCompletion
		// afterwards.
		return false;
	}

}
