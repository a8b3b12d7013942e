/*
 * Checks EnvConfig's static settings: the init box URL built from host, version and test mode, and
 * how setters behave before and after init binds the "environment_config" preferences.
 */
package com.netease.environment.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnvConfigTest {
    @Test
    public void buildsTheInitBoxUrlAndKeepsStoredSettingsOverDefaults() {
        EnvConfig.setHost("initbox.example");
        EnvConfig.setVersion("3");
        assertEquals("https://initbox.example/initbox_android_3.html", InitBoxUrl.buildUrl());
        EnvConfig.setTestMode(true);
        // Test mode adds "test" after the version and before the extension.
        assertEquals("https://initbox.example/initbox_android_3test.html", InitBoxUrl.buildUrl());

        // before init nothing is stored: the field is the answer
        EnvConfig.setLocalUpdate(true);
        assertTrue(EnvConfig.isLocalUpdate());
        Context context = RuntimeEnvironment.getApplication();
        // Before init the setter wrote no "lu" entry, so only the field changed.
        assertFalse(context.getSharedPreferences("environment_config", Context.MODE_PRIVATE).contains("lu"));

        EnvConfig.init(context);
        EnvConfig.setMaskValue("###");
        EnvConfig.setF2hEnabled(false);
        // After init the setter writes through to the preferences, here under "rstr".
        assertEquals("###", context.getSharedPreferences("environment_config", Context.MODE_PRIVATE).getString("rstr", null));
        // a value stored in an earlier run wins over this run's field
        context.getSharedPreferences("environment_config", Context.MODE_PRIVATE).edit().putBoolean("f2h", true).commit();
        assertTrue(EnvConfig.isF2hEnabled());
        assertEquals("###", EnvConfig.getMaskValue());
    }
}
