/*
 * Turns raw sensor angles into one of four orientations. When the system auto-rotate setting is on
 * and the orientation has changed since the last reading, it requests sensor portrait or sensor
 * landscape on the UI thread.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

/*
* 重力感应监听者
* */
class OrientationListener extends OrientationEventListener {
    private Activity m_context = null;
    // last detected orientation in degrees, -1 if unknown
    private int m_orientation = -1;
    public OrientationListener(Activity context) {
        super(context);
        m_context = context;
    }

    @Override
    public void onOrientationChanged(int rotation) {
		if (m_context == null || m_context.isFinishing()) {
			return;
		}
        int lastOrientaion = m_orientation;
        if (ORIENTATION_UNKNOWN == rotation) {
            m_orientation = ORIENTATION_UNKNOWN;
            return;
        } else if (rotation >= 0 && rotation < 45 || rotation > 315) {
            m_orientation = 0;
        } else if (rotation > 225 && rotation < 315) {
            m_orientation = 90;
        } else if (rotation > 45 && rotation < 135) {
            m_orientation = 270;
        } else if (rotation > 135 && rotation < 225) {
            m_orientation = 180;
			// The upside-down range records 180 but returns before any request. A later reading of
			// 10 then differs from 180 and counts as a change to portrait.
			return;
        }
        boolean orientationChanged = false;
        ContentResolver resolver = m_context.getContentResolver();
        try {
            boolean enableRotation = Settings.System.getInt(resolver,
                    Settings.System.ACCELEROMETER_ROTATION) != 0; // 获取重力感应设置
            if (!enableRotation) {
                return;
            }
        } catch (Settings.SettingNotFoundException e) {
            // A missing setting is only logged, and the flow then goes on as if auto-rotate were
            // enabled.
            e.printStackTrace();
        }
        if (lastOrientaion != m_orientation) {
            orientationChanged = true;
        }
        if (orientationChanged) {
            m_context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any other value (90 or 270) picks sensor landscape, which lets the sensor
                    // choose the landscape side.
                    if (m_orientation == 0) {
						m_context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    } else {
						m_context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                }
            });

        }

    }
}
