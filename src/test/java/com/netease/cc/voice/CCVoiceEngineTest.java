/*
 * Builds the client activity, takes its "ccmini" plugin, and checks the answers it gives when the
 * voice library cannot be loaded. start returns -2 yet still creates the plugin's directory under
 * external files. The control and data calls answer with empty strings, and setting the audio
 * format after close returns -1.
 */
package com.netease.cc.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.netease.neox.NeoXClient;
import com.netease.neox.PluginCCMini;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** CC mini voice through NeoXClient's "ccmini" plugin, with the voice library absent. */
@RunWith(RobolectricTestRunner.class)
public class CCVoiceEngineTest {
    @Test
    public void answersWithItsFallbacksWithoutTheVoiceLibrary() {
        NeoXClient client = Robolectric.buildActivity(NeoXClient.class).setup().get();
        PluginCCMini mini = (PluginCCMini) client.getPlugin("ccmini");
        shadowOf(client.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        assertEquals(-2, mini.start());
        assertTrue(new File(client.getExternalFilesDir(null), "ccmini").isDirectory());
        assertEquals("", mini.control("mute", 1));
        assertEquals("", mini.getJsonData());
        mini.close();
        assertEquals(-1, CCVoiceEngine.SetAudioFormat(48000));
    }
}
