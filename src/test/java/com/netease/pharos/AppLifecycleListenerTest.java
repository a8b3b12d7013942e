/*
 * Checks that the process-wide AppLifecycleListener, once the ApplicationPharos hook registers it,
 * follows an activity into the background and back and reports each change to its callbacks.
 */
package com.netease.pharos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.neox.NeoXClient;
import com.netease.neox.NeoXTestBase;
import com.netease.ntunisdk.ApplicationPharos;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class AppLifecycleListenerTest extends NeoXTestBase {

    @Test
    public void tellsForegroundFromBackground() {
        // the listener is one per process: a fresh one for this test's application, which the
        // UniSDK application runs the ApplicationPharos hook on
        ReflectionHelpers.setStaticField(AppLifecycleListener.class, "sInstance", null);
        Application app = RuntimeEnvironment.getApplication();
        new ApplicationPharos(app).handleOnApplicationOnCreate(app, app);
        AppLifecycleListener listener = AppLifecycleListener.getInstance();
        // hasRegister shows that the hook registered the listener with the application.
        assertTrue(listener.hasRegister);
        List<String> changes = new ArrayList<>();
        // Records each state the listener reports, as a string.
        listener.addCallback(changes::add);

        ActivityController<NeoXClient> controller = Robolectric.buildActivity(NeoXClient.class).setup();
        controller.pause().stop();
        assertTrue(listener.isBackground());
        controller.restart().start().resume();
        assertFalse(listener.isBackground());
        // Building the activity already brings a foreground report, so three changes are expected.
        assertEquals(List.of("foreground", "background", "foreground"), changes);
    }
}
