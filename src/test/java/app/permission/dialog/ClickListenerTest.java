/*
 * Robolectric test of AllowClickListener and RefuseClickListener attached to plain buttons. A
 * click always dismisses the PermissionDialog the listener was built with, and also calls the
 * matching method of the dialog's listener field f when f is set.
 */
package app.permission.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.Button;

import com.netease.ntunisdk.modules.permission.ui.PermissionDialog;
import com.netease.ntunisdk.modules.permission.ui.PermissionDialogListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClickListenerTest {
    @Test
    public void theButtonsCallTheDialogsListenerAndDismissIt() {
        // setup drives the activity through create, start and resume before the dialog is built on
        // it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        PermissionDialog dialog = new PermissionDialog(activity);
        Button allow = new Button(activity);
        Button refuse = new Button(activity);
        allow.setOnClickListener(new AllowClickListener(dialog));
        refuse.setOnClickListener(new RefuseClickListener(dialog));

        // with no listener a tap only dismisses
        dialog.show();
        allow.performClick();
        assertFalse(dialog.isShowing());

        // f is assigned after the listeners were built, so the calls below show that the listeners
        // read f at click time.
        dialog.f = new PermissionDialogListener() {
            @Override
            public void allow() {
                calls.add("allow");
            }

            @Override
            public void refuse() {
                calls.add("refuse");
            }
        };
        // Each click needs a fresh show, because the previous click dismissed the dialog.
        dialog.show();
        allow.performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        refuse.performClick();
        assertFalse(dialog.isShowing());
        // The exact order shows that each button reached its own callback once, and that the first
        // click, made before f was set, recorded nothing.
        assertEquals(List.of("allow", "refuse"), calls);
    }
}
