package com.netease.pharos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.neox.NeoXClient;
import com.netease.neox.NeoXTestBase;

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
        // a fresh listener for this test's application (it is one per process)
        ReflectionHelpers.setStaticField(AppLifecycleListener.class, "sInstance", null);
        AppLifecycleListener listener = AppLifecycleListener.getInstance();
        listener.attachApplication(RuntimeEnvironment.getApplication());
        List<String> changes = new ArrayList<>();
        listener.addCallback(changes::add);

        ActivityController<NeoXClient> controller = Robolectric.buildActivity(NeoXClient.class).setup();
        controller.pause().stop();
        assertTrue(listener.isBackground());
        controller.restart().start().resume();
        assertFalse(listener.isBackground());
        assertEquals(List.of("foreground", "background", "foreground"), changes);
    }
}
