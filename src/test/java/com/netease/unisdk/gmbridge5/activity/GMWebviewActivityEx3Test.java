/*
 * Starts GMWebviewActivityEx3 with the extras the GM bridge passes. It checks that they land in
 * static settings, that the shared web view is shown and loads the URL, and that destroying the
 * activity clears the i18n texts and kills the process.
 */
package com.netease.unisdk.gmbridge5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridge5.data.I18nInfo;
import com.netease.unisdk.gmbridge5.data.I18nManager;
import com.netease.unisdk.gmbridge5.log.NgLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** The GM web page screen, started by an intent as the GM bridge starts it. */
@RunWith(RobolectricTestRunner.class)
public class GMWebviewActivityEx3Test {
    @Test
    public void takesItsSettingsFromTheIntentShowsThePageAndClearsThemOnDestroy() {
        I18nInfo texts = new I18nInfo();
        texts.mFloatClose = "Tap to close";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GMWebviewActivityEx3.class)
                .putExtra("URL", "https://gm.example/faq")
                .putExtra("ORIENTATION", 6)
                .putExtra("WEBVIEW_BACKGROUND_COLOR", "#202020")
                .putExtra("USERAGENT_CHANNEL", "chan1")
                .putExtra("IS_HAS_START_UP", true)
                .putExtra("NGLOG_ISDEBUG", true)
                .putExtra(GMWebviewActivityEx3.GM_I18N_INFO, texts);
        // setup runs create, start and resume, which read the extras.
        ActivityController<GMWebviewActivityEx3> controller = Robolectric.buildActivity(GMWebviewActivityEx3.class, intent).setup();

        assertEquals(6, GmSettings.ORIENTATION);
        assertEquals("#202020", GmSettings.WEBVIEW_BACKGROUND_COLOR);
        assertTrue(GmSettings.IS_HAS_START_UP);
        assertTrue(NgLog.isDebug);
        assertEquals("Tap to close", I18nManager.getI18nInfo().mFloatClose);
        // The content view is the static web view held by GMWebviewActivity.
        assertSame(GMWebviewActivity.mWebView, shadowOf(controller.get()).getContentView());
        assertEquals("https://gm.example/faq", shadowOf(GMWebviewActivity.mWebView).getLastLoadedUrl());
        // The channel extra is appended to the user agent after a space.
        assertTrue(GMWebviewActivity.mWebView.getSettings().getUserAgentString().endsWith(" chan1"));

        // Destroy clears the texts read from the intent and ends the process, which ShadowProcess
        // records rather than actually killing the JVM running the tests.
        controller.pause().stop().destroy();
        assertNull(I18nManager.getI18nInfo());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
