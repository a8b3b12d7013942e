/*
 * Checks that the WebView data-directory hook is among the application's registered hooks. It also
 * checks that running the hook in a secondary process sets the WebView data directory suffix to
 * that process name.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.ntunisdk.base.UniSdkApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/** The SdkApplication hooks that the Application runs. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationHooksTest {

    /**
     * Reads WebViewFactory's hidden static suffix by reflection; null means no suffix has been
     * set.
     */
    private static String webViewSuffix() throws Exception {
        return ReflectionHelpers.callStaticMethod(Class.forName("android.webkit.WebViewFactory"), "getDataDirectorySuffix");
    }

    @Test
    public void gmBridgeGivesASecondProcessItsOwnWebViewFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(UniSdkApplication.hooks.stream().anyMatch(h -> h instanceof ApplicationGMBridge));
        // Before the hook runs in the secondary process, no suffix is set.
        assertNull(webViewSuffix());

        ShadowApplication.setProcessName("com.netease.dwrg:gmwebview");
        // The hook is run directly here, after the process name is changed, rather than through
        // the registered instance.
        new ApplicationGMBridge(app).handleOnApplicationOnCreate(app, app);
        assertEquals("com.netease.dwrg:gmwebview", webViewSuffix());
    }
}
