/*
 * Watches audio-device and call state on Android and forwards each change to a native voice engine
 * through nativeSendEvent, keyed by the mNativeInstance handle. init starts AudioRoutingThread,
 * whose looper runs initInThread to register the wired-headset and Bluetooth receivers, the
 * call-state and network listeners and the background hook, then sets the speakerphone. Receivers
 * and listeners report through sendEvent, or through sendEventDelay for Bluetooth connection
 * changes, and headset changes also re-run updateSpeaker. mRoutingEnabled gates nativeSendEvent
 * calls and SCO changes. dispose unregisters the receivers, detaches from WebRtcAudioInitializer
 * and stops the thread.
 */
package com.netease.cc.org.webrtc.voiceengine;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.netease.cc.org.webrtc.Logging;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebRtcAudioRouting {
    /**
     * Event codes passed as the event argument of nativeSendEvent; OFF and ON below are the
     * matching arg values for plug events.
     */
    private static final int EVENT_HEADSET_PLUGIN = 1;
    private static final int EVENT_BLUETOOTH_PLUGIN = 2;
    private static final int EVENT_BLUETOOTH_SCO_CHANGED = 3;
    private static final int EVENT_PHONE_CALL = 4;
    private static final int EVENT_GO_BACKGROUND = 5;
    private static final int OFF = 0;
    private static final int ON = 1;
    /**
     * Milliseconds that Bluetooth connect and disconnect notifications wait on mEventHandler
     * before reaching native code.
     */
    private static final int BLUETOOTH_NOTIFY_DELAY = 800;
    public static final String TAG = "AudioRoute";

    /**
     * Checked once inside initInThread; setting it false before init skips the call-state listener
     * entirely.
     */
    public static boolean phoneStatePermission = true;

    /**
     * Opaque native handle, passed unchanged as the first argument of every nativeSendEvent call.
     */
    private long mNativeInstance;
    /**
     * Created on the routing thread, so delayed events run there; stays null until initInThread
     * has run.
     */
    private Handler mEventHandler;
    private AudioRoutingThread mThread;
    private boolean mRoutingEnabled = true;
    
	private BTHeadsetBroadcastReceiver mBTHeadsetReceiver;
	private CCHeadsetReceiver ccHeadsetReceiver;
	private BluetoothAdapter mBTAdapter; 
	private BluetoothHeadset mBTHeadset;
	private android.bluetooth.BluetoothProfile.ServiceListener mBTHeadsetListener;
	
	private boolean mNeedSco = false; // 是否需要手动调用开启sco通道
	private boolean mScoStarted = false;
	/**
	 * These two flags record a registerReceiver call so dispose only unregisters receivers that
	 * were registered.
	 */
	private boolean mIsHeadSetRegistered = false;
	private boolean mIsBTHeadSetRegistered = false;

	private PhoneStateListener phonelistener = null;
	
	private final AudioManager audioManager;
	/**
	 * Held weakly; every use re-reads it and skips its work when the context has been collected.
	 */
	private WeakReference<Context> mContext;
    /**
     * Only stores state; nothing is registered until init is called.
     */
    WebRtcAudioRouting(Context context, long instance) {
        mNativeInstance = instance;
        mContext = new WeakReference<Context>(context);
        audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
    }

    
    /**
     * Returns at once; registration happens asynchronously on the new thread, so events may arrive
     * only after initInThread finishes.
     */
    public void init() {
    	mThread = new AudioRoutingThread();
    	mThread.start();
    }
    
    private void initInThread() {
    	// Created first, on the routing thread's prepared looper, because sendEventDelay drops
    	// events while this handler is null.
    	mEventHandler = new Handler();
    	initHeadSet();
    	initBluetooth();
    	if (phoneStatePermission) {
    	    initPhoneStateListener();
        }
        initBackgroundListener();
		initNetworkListener();
		// Runs last so the speaker state matches whatever headsets are already connected when
		// routing starts.
		updateSpeaker();
    }
    
    /**
     * If the context has already been collected, the unregister steps are skipped but the receiver
     * references are still dropped. The thread is stopped last, after the receivers are gone.
     */
    public void dispose() {
    	Logging.d(TAG, "AudioRouting dispose");

    	if (mBTAdapter != null) {
    		mBTAdapter = null;
    	}
    	if (mBTHeadsetListener != null) {
    		mBTHeadsetListener = null;
    	}
        Context context = mContext.get();
        if (context != null) {
			if (ccHeadsetReceiver != null && mIsHeadSetRegistered) {
				try {
					context.unregisterReceiver(ccHeadsetReceiver);
				} catch (Exception e) {
					Logging.d(TAG, "unable to unregisterReceiver ccHeadsetReceiver" + e.getMessage());
				}
				mIsHeadSetRegistered = false;
			}
			if (mBTHeadsetReceiver != null && mIsBTHeadSetRegistered) {
				try {
					context.unregisterReceiver(mBTHeadsetReceiver);
				} catch (Exception e) {
					Logging.d(TAG, "unable to unregisterReceiver mBTHeadsetReceiver" + e.getMessage());
				}
				mIsBTHeadSetRegistered = false;
			}

			// Clears the registration made in initBackgroundListener by handing the singleton a
			// null routing.
			WebRtcAudioInitializer.getInstance(context).setRouting(null);
        }

		ccHeadsetReceiver = null;
		mBTHeadsetReceiver = null;

        if (mThread != null) {
        	mThread.joinThread();
        }
    }
    
    /**
     * Runs on the caller's thread; the event is logged even when routing is disabled, but only
     * forwarded when enabled.
     */
    private void sendEvent(final int event, final int arg) {
        Logging.d(TAG, "sendEvent:" + event + " arg:" + arg);
        if (mRoutingEnabled) {
            nativeSendEvent(mNativeInstance, event, arg);
        }
    }
    
	/**
	 * mRoutingEnabled is read when the runnable fires, not when it is posted, so disabling routing
	 * within the delay suppresses the event. For a Bluetooth plug event the speaker is
	 * re-evaluated after the delay, reading the profile connection state as it stands then.
	 */
	private void sendEventDelay(final int event, final int arg, int millis) {
        Logging.d(TAG, "sendEventDelay:" + event + " arg:" + arg + " millis:" + millis);
		if (mEventHandler != null) {
			mEventHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
                    if (WebRtcAudioRouting.this.mRoutingEnabled) {
                        nativeSendEvent(WebRtcAudioRouting.this.mNativeInstance, event, arg);
                    }

                    if (event == EVENT_BLUETOOTH_PLUGIN)
                        updateSpeaker();
				}
			}, millis);
		}
	}

    private boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
	
	/**
	 * The ServiceListener is built whenever it is missing, but the receiver and profile proxy are
	 * only set up with BLUETOOTH permission and a default adapter. mBTHeadset is filled in later,
	 * asynchronously, when the headset profile proxy connects.
	 */
	private void initBluetooth() {
        Context context = mContext.get();
        if (context != null) {
        	  if (Build.VERSION.SDK_INT < 11 && context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
        		    Logging.d(TAG, "do not support BT monitoring on this device");
        		    return;
        	  }

              if (mBTHeadsetListener != null) {
              	  Logging.d(TAG, "Bluetooth service Listener already been initialized");
              } else {
              	  try {
              		   mBTHeadsetListener = new BluetoothProfile.ServiceListener() {

              			  public void onServiceConnected(int profile, BluetoothProfile proxy) {
              				  Logging.d(TAG,"onServiceConnected " + profile + " =? headset(" + BluetoothProfile.HEADSET + ")");
              				  if (profile == BluetoothProfile.HEADSET) {
          				      	    mBTHeadset = (BluetoothHeadset) proxy;
          				      	}
              			  }

              			  public void onServiceDisconnected(int profile) {
              				  Logging.d(TAG,"onServiceDisconnected " + profile + " =? headset(" + BluetoothProfile.HEADSET + ")");
              				  if (profile == BluetoothProfile.HEADSET) {
          				      	    mBTHeadset = null;
          				      	}
              			  }

              		   };
              	  } catch (Exception e) {
              		   Logging.d(TAG, "initialize failed: unable to create BluetoothProfile.ServiceListener, err=" + e.getMessage());
              	  }
              }

              if (!hasPermission(context, Manifest.permission.BLUETOOTH)) {
                  Logging.w(TAG, "lacks BLUETOOTH permission");
                  return;
              }

  		        try {
                mBTHeadsetReceiver = new BTHeadsetBroadcastReceiver();
            } catch (Exception e) {
            	  Logging.d(TAG, "unable to create BluetoothHeadsetBroadcastReceiver, err:" + e.getMessage());
            }

            mBTAdapter = BluetoothAdapter.getDefaultAdapter(); 
            // Without an adapter or listener, neither the proxy request nor the broadcast receiver
            // registration happens, so no Bluetooth events are reported.
            if (mBTAdapter == null || mBTHeadsetListener == null) {
                Logging.d(TAG, "initialize: failed to get bluetooth adapter!!");
            } else {
        	      try {
        		        mBTAdapter.getProfileProxy(context, mBTHeadsetListener, BluetoothProfile.HEADSET);
        	      } catch (Exception e) {
        		        Logging.d(TAG, "mBTAdapter.getProfileProxy err:" + e.getMessage());
        	      }

        	      // Connection changes and adapter power-off produce native events; SCO audio
        	      // updates are received only to be logged.
        	      IntentFilter bt = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        	      bt.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        	      bt.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        	      bt.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        	      try {
                      context.registerReceiver(mBTHeadsetReceiver, bt);
                  } catch (Exception e) {
                      Logging.d(TAG, "registerReceiver mBTHeadsetReceiver error: " + e);
                  }
              mIsBTHeadSetRegistered = true;
            }
    	
        }
	}

    /**
     * Reports call state twice: once for the state at start-up, and on every later change.
     */
    private void initPhoneStateListener()
    {
		Context context = mContext.get();
		if (context != null)
        {
			TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			phonelistener = new PhoneStateListener() {
				public void onCallStateChanged(int state, String incomingNumber) {
                    Logging.d(TAG, "onCallStateChanged " + state);
					// Any state other than idle, ringing or off-hook alike, marks a call as active
					// for both the playback and recording sides.
					WebRtcAudioTrack.setPhoneState(state != TelephonyManager.CALL_STATE_IDLE);
					WebRtcAudioRecord.setPhoneState(state != TelephonyManager.CALL_STATE_IDLE);

				    // Sends the raw TelephonyManager state as the arg, including idle, so native
				    // code sees the call ending too.
				    sendEvent(EVENT_PHONE_CALL , state);
					super.onCallStateChanged(state, incomingNumber);
				}

				protected void finalize() throws Throwable {
					Logging.d(TAG, "PhoneStateListener finalize");
					super.finalize();
				}
			};
			try
            {
				int state = telMgr.getCallState();
				// An idle state at start-up sends nothing; only a ringing or off-hook call is
				// reported immediately.
				if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK)
                {
                    Logging.d(TAG, "onCallStateInitialized " + state);
					WebRtcAudioTrack.setPhoneState(true);
					WebRtcAudioRecord.setPhoneState(true);
					sendEvent(EVENT_PHONE_CALL , state);
				}
			} catch (Exception e) {
				Logging.d(TAG, "initialize phone state error " + e);
			}

			try
            {
				telMgr.listen(phonelistener, PhoneStateListener.LISTEN_CALL_STATE);
			} catch (Exception e) {
				Logging.d(TAG, "listen phone state error " + e);
			}
		}
	}
    
	/**
	 * Reuses an existing receiver object across calls; the flag is set even when registration
	 * throws.
	 */
	private void initHeadSet() {
	    if (ccHeadsetReceiver == null) {
	    	ccHeadsetReceiver = new CCHeadsetReceiver();
	    }
        Context context = mContext.get();
        if (context != null) {
        	 try {
        	     context.registerReceiver(ccHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            } catch (Exception e) {
            	Logging.d(TAG, "registerReceiver ccHeadsetReceiver error: " + e);
            }
            mIsHeadSetRegistered = true;
        }
	}

	/**
	 * Forwards the status value unchanged as the arg of a background event.
	 */
	public void onBackgroundChange(final int status) {
		Logging.d(TAG, "onBackgroundChange status " + status);
		sendEvent(EVENT_GO_BACKGROUND, status);
	}

	/**
	 * Registers this instance with the WebRtcAudioInitializer singleton; dispose undoes it.
	 */
	private void initBackgroundListener() {
		Context context = mContext.get();
		if (context != null) {
			WebRtcAudioInitializer.getInstance(context).setRouting(this);
		}
	}

	/**
	 * Needs API level 24 or later and ACCESS_NETWORK_STATE. The callbacks only log which transport
	 * the default network uses; no event is sent to native code.
	 */
	private void initNetworkListener() {
		Context context = mContext.get();
		if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (WebRtcAudioUtils.hasPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
				try {
					ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
						@Override
						public void onAvailable(Network network) {
							super.onAvailable(network);

							NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
							if (networkCapabilities != null) {
								if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
									Logging.d(TAG, "network onAvailable cellular");
								} else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
									Logging.d(TAG, "network onAvailable wifi");
								} else {
									Logging.d(TAG, "network onAvailable other");
								}
							} else {
								Logging.d(TAG, "network onAvailable");
							}
						}

						@Override
						public void onLost(Network network) {
							super.onLost(network);

							// On loss the capabilities can come back null, which is why the plain
							// log line in the else branch exists.
							NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
							if (networkCapabilities != null) {
								if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
									Logging.d(TAG, "network onLost cellular");
								} else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
									Logging.d(TAG, "network onLost wifi");
								} else {
									Logging.d(TAG, "network onLost other");
								}
							} else {
								Logging.d(TAG, "network onLost");
							}
						}
					});
				} catch (Exception e) {
					Logging.d(TAG, "initNetworkListener addObserver error: " + e);
				}
			}
		}
	}

	/**
	 * Speakerphone is on only when neither a wired nor a Bluetooth headset is connected; for
	 * example, a wired headset plugged in gives true, so the speaker is switched off.
	 */
	private void updateSpeaker() {
		boolean isHeadSetPlugged = wiredHeadsetPlugged() || btHeadsetPlugged();
		Logging.d(TAG, "setSpeakerOn " + !isHeadSetPlugged);
		audioManager.setSpeakerphoneOn(isHeadSetPlugged ? false : true);
	}

	/**
	 * Stores the request even when routing is disabled; disableAudioRouting does not replay it, so
	 * a later enableSco call is what applies it.
	 */
	public void enableSco(boolean enable)
	{
		mNeedSco = enable;
		updateBtSco();
	}

	private void updateBtSco()
	{
		if (mRoutingEnabled)
		{
			if (mNeedSco) {
				startBtSco();
			} else {
		    	stopBtSco();
			}
		}
	}
	
	/**
	 * Runs on every call, even if SCO is already started. connectAudio is looked up by reflection
	 * on the headset proxy, and lookup or call failures are only printed.
	 */
	private void startBtSco() {
		mScoStarted = true;

        Logging.d(TAG, "startBtSco");
        audioManager.setBluetoothScoOn(true);
		audioManager.startBluetoothSco();
        if (mBTHeadset != null) {
	        try {
		      	    Method connect = mBTHeadset.getClass().getMethod("connectAudio");
				      	connect.invoke(mBTHeadset);
	        } catch (NoSuchMethodException e) {
				      	e.printStackTrace();
	        } catch (IllegalAccessException e) {
				      	e.printStackTrace();
	        } catch (InvocationTargetException e) {
	      		    e.printStackTrace();
	        }
        }
	}
	
	/**
	 * Does nothing unless startBtSco has run since the last stop, so enableSco(false) without a
	 * prior start leaves the audio manager untouched.
	 */
	private void stopBtSco() {
	    Logging.d(TAG, "stopBtSco");
		
		if (mScoStarted) {
            mScoStarted = false;
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
            if (mBTHeadset != null) {
   			    try {
                    Method disconnect = mBTHeadset.getClass().getMethod("disconnectAudio");
                    disconnect.invoke(mBTHeadset);
   		        } catch (NoSuchMethodException e) {
   		    	    e.printStackTrace();
   		        } catch (IllegalAccessException e) {
   		      		e.printStackTrace();
   		      	} catch (InvocationTargetException e) {
   		            e.printStackTrace();
   		        }
            }
		}
	}

	/**
	 * Affects later native events and SCO updates only; receivers and listeners stay registered.
	 */
	public void disableAudioRouting(boolean disbled) {
        mRoutingEnabled = !disbled;
    }

	private class AudioRoutingThread extends Thread {
		private volatile Looper mLooper;
		@Override
        public void run() {
			Looper.prepare();
			// mLooper is assigned before initInThread runs, so a joinThread call that arrives
			// while init is still running can quit it and Looper.loop returns at once.
			mLooper = Looper.myLooper();
            Logging.d(TAG, "AudioRoutingThread begin");
            initInThread();

			Looper.loop();
            Logging.d(TAG, "AudioRoutingThread exit");
        }
		
		/**
		 * Loops until the thread dies: while mLooper is still null it yields and retries,
		 * otherwise it quits the looper and joins. An interrupt is swallowed and the loop tries
		 * again.
		 */
		public void joinThread() {
			while (isAlive()) {
				try {
					Looper looper = mLooper;
					if (looper != null) {
						looper.quit();
						join();
					} else {
						Thread.yield();
					}
				} catch (InterruptedException e) {
					// Ignore.
				}
			}
		}
	}

	class CCHeadsetReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				// A missing extra defaults to 0 and is treated as unplugged; values other than 0
				// and 1 are ignored.
				int state = intent.getIntExtra("state", 0);
				if(state==1){
					Logging.d(TAG, "EVENT_HEADSET_PLUGIN, ON");
					sendEvent(EVENT_HEADSET_PLUGIN, ON);
					updateSpeaker();
				}
				else if(state==0){
					Logging.d(TAG, "EVENT_HEADSET_PLUGIN, OFF");
					sendEvent(EVENT_HEADSET_PLUGIN, OFF);
					updateSpeaker();
				}
			}
			
		}
	}
	
	private class BTHeadsetBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
              	// The -99 default falls into the default branch, so an intent without a state
              	// sends nothing; intermediate connecting or disconnecting states are ignored too.
              	int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -99);
            	switch (state) {
            	case BluetoothProfile.STATE_CONNECTED:
            		Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, connected ");
            		sendEventDelay(EVENT_BLUETOOTH_PLUGIN, 1, BLUETOOTH_NOTIFY_DELAY);
            		break;
            	case BluetoothProfile.STATE_DISCONNECTED:
            		Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, disconnected");
            		sendEventDelay(EVENT_BLUETOOTH_PLUGIN, 0, BLUETOOTH_NOTIFY_DELAY);
            		break;
            	default:
            		break;
            	}
			}
			else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
	             int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -99);
	             int prevState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -99);
	             Logging.d(TAG, "BT ACTION_SCO_AUDIO_STATE_UPDATED prev " + prevState + ", new " + state);
	        }
			else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
	             int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -99);
	             switch (state) {
	             case BluetoothAdapter.STATE_ON:
	                 Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, bluetooth turn on");
	                 break;
	             case BluetoothAdapter.STATE_OFF:
	                 Logging.d(TAG, "EVENT_BLUETOOTH_PLUGIN, bluetooth turn off");
	         		 // Adapter power-off is reported as a Bluetooth disconnect, with the same
	         		 // delay; power-on only logs and waits for a connection broadcast.
	         		 sendEventDelay(EVENT_BLUETOOTH_PLUGIN, 0, BLUETOOTH_NOTIFY_DELAY);
	                 break;
	             default:
	                 break;
	             }
	        }
		}
	}

    /**
     * Queries the default adapter on each call rather than mBTAdapter, so it still answers after
     * dispose has cleared that field.
     */
    public boolean btHeadsetPlugged() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return (adapter != null && BluetoothProfile.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothProfile.HEADSET));
    }

    public boolean wiredHeadsetPlugged() {
        return audioManager != null && audioManager.isWiredHeadsetOn();
    }

	private native void nativeSendEvent(long nativeRtpVoiceEngine, int event, int arg);
	private native void nativeCallStateChanged(int state);
}
