/*
 * Drives game recording in the cc_moment module by sending extend calls through SdkMgr with
 * NeoXClient set up as the activity, and collects every reply the listener receives. A session has
 * an order: calls before ccGameRecordInit are refused, recording needs a started capture, and
 * after ccGameRecordUnInit commands are refused again. The other tests cover pushed RGBA and
 * Vulkan images, microphone permission and screen capture permission, and each one starts with
 * init. When a call yields a callback as well as its reply, the tests read the last reply for the
 * result.
 */
package com.netease.ntunisdk.ccmomentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import com.netease.neox.NeoXClient;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Game recording through the cc_moment module, as the game reaches it: NeoXClient, SdkMgr, SdkCcMoment. */
@RunWith(RobolectricTestRunner.class)
public class CcMomentRecordTest {
    /**
     * Kept so that the activity can be paused, stopped and destroyed after each test.
     */
    private ActivityController<NeoXClient> controller;
    /**
     * Filled by the extend listener and cleared at the start of each call.
     */
    private final List<JSONObject> replies = new ArrayList<>();

    @Before
    public void start() {
        controller = Robolectric.buildActivity(NeoXClient.class).setup();
        // A reply that is not JSON fails the test and shows the raw text.
        SdkMgr.getInst().setExtendFuncListener(json -> {
            try {
                replies.add(new JSONObject(json));
            } catch (Exception e) {
                throw new AssertionError(json, e);
            }
        });
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    /** Sends one call and returns the replies it brought. */
    private List<JSONObject> call(String methodId, String fields, Object... objs) throws Exception {
        // Replies are collected synchronously during ntExtendFunc, so the copy holds exactly this
        // call's replies; a later call clearing the list leaves the copy unchanged.
        replies.clear();
        String json = "{\"channel\":\"cc_moment\",\"methodId\":\"" + methodId + "\"" + (fields.isEmpty() ? "" : "," + fields) + "}";
        SdkMgr.getInst().ntExtendFunc(json, objs);
        return new ArrayList<>(replies);
    }

    /**
     * Fails and prints all the replies unless there is exactly one.
     */
    private static JSONObject only(List<JSONObject> replies) {
        assertEquals(replies.toString(), 1, replies.size());
        return replies.get(0);
    }

    @Test
    public void recordsFromInitToUnInit() throws Exception {
        // respCode 3 before init shows that stop is refused until the module is set up; after
        // init, starting a record with no capture gives -11.
        assertEquals(3, only(call("ccGameRecordStop", "\"recordType\":0")).getInt("respCode"));
        assertEquals(0, only(call("ccGameRecordInit", "\"jsonParam\":{\"appKey\":\"k\"}")).getInt("result"));
        assertEquals(-11, only(call("ccGameRecordStartRecord", "\"jsonParam\":{}")).getInt("result"));

        // 5, null and an Object array go beside the JSON as extra arguments; capture first sends a
        // ccJsonCallback with cmd StartCapture, then the reply with result 0.
        List<JSONObject> capture = call("ccGameRecordStartCapture", "\"jsonParam\":{\"captureType\":1}", 5, null, new Object[]{0});
        assertEquals(2, capture.size());
        assertEquals("ccJsonCallback", capture.get(0).getString("methodId"));
        assertEquals("StartCapture", capture.get(0).getJSONObject("result").getString("cmd"));
        assertEquals(0, capture.get(1).getInt("result"));

        assertEquals(0, only(call("ccGameRecordStartRecord", "\"jsonParam\":{}")).getInt("result"));
        // doNotCallback false asks for a reply, and without the field no reply comes.
        assertEquals(0, only(call("pushGameVoiceData", "\"doNotCallback\":false", (Object) new byte[8])).getInt("respCode"));
        assertEquals(0, call("pushGameVoiceData", "", (Object) new byte[8]).size());
        Method[] holder = new Method[1];
        // The call fills holder with a static Method that the game can invoke to push voice data
        // without another extend call.
        call("pushGameVoiceDataEfficiently", "", (Object) holder);
        holder[0].invoke(null, new byte[8], 0);
        // SetPlayerID with an id succeeds, an empty command object gives result -1, and a string
        // in place of an object gives respCode 2.
        assertEquals(0, only(call("ccGameRecordExecuteCommand", "\"jsonCommand\":{\"cmd\":\"SetPlayerID\",\"id\":\"p\"}")).getInt("result"));
        assertEquals(-1, only(call("ccGameRecordExecuteCommand", "\"jsonCommand\":{}")).getInt("result"));
        assertEquals(2, only(call("ccGameRecordExecuteCommand", "\"jsonCommand\":\"SetPlayerID\"")).getInt("respCode"));
        assertEquals(0, only(call("ccGameRecordStop", "\"recordType\":0")).getInt("respCode"));

        // UnInit stops capture first, so the StopCapture callback arrives before the reply; after
        // that, commands are refused with respCode 3.
        List<JSONObject> unInit = call("ccGameRecordUnInit", "");
        assertEquals("StopCapture", unInit.get(0).getJSONObject("result").getString("cmd"));
        assertEquals(0, unInit.get(1).getInt("respCode"));
        assertEquals(3, only(call("ccGameRecordExecuteCommand", "\"jsonCommand\":{\"cmd\":\"x\"}")).getInt("respCode"));
    }

    @Test
    public void capturesPushedRgbaAndVulkanImages() throws Exception {
        call("ccGameRecordInit", "\"jsonParam\":{}");
        // Pushing RGBA before any capture accepts it gives respCode 3.
        assertEquals(3, only(call("ccPushRGBA", "", (Object) new byte[64])).getInt("respCode"));
        // captureType 3 needs jsonRGBA or jsonVkImage, and 4 is out of range; both are refused
        // with a parameter-error message that names the field.
        JSONObject none = only(call("ccGameRecordStartCapture", "\"jsonParam\":{\"captureType\":3}"));
        assertEquals("参数错误，请检查：jsonRGBA or jsonVkImage", none.getString("respMsg"));
        assertEquals("参数错误，请检查：captureType", only(call("ccGameRecordStartCapture", "\"jsonParam\":{\"captureType\":4}")).getString("respMsg"));

        // A 4 by 4 RGBA frame takes 4 × 4 × 4 = 64 bytes, which is the size pushed below.
        List<JSONObject> rgba = call("ccGameRecordStartCapture", "\"jsonParam\":{\"captureType\":3},\"jsonRGBA\":{\"width\":4,\"height\":4}");
        assertEquals(0, rgba.get(rgba.size() - 1).getInt("result"));
        assertEquals(0, only(call("ccPushRGBA", "\"doNotCallback\":false", (Object) new byte[64])).getInt("result"));
        Method[] holder = new Method[1];
        // The holder gets a Method that returns 0 when called with the bytes and their length; a
        // holder of length 2 is refused with respCode 2.
        assertEquals(0, only(call("ccPushRGBAEfficiently", "", (Object) holder)).getInt("respCode"));
        assertEquals(0, holder[0].invoke(null, new byte[64], 64));
        assertEquals(2, only(call("ccPushRGBAEfficiently", "", (Object) new Method[2])).getInt("respCode"));

        // With jsonVkImage the last reply carries a vkImage handle, 0 here, and releaseCCVkImage
        // then succeeds.
        List<JSONObject> vk = call("ccGameRecordStartCapture", "\"jsonParam\":{\"captureType\":3},\"jsonVkImage\":{\"vkDevice\":1,\"width\":4,\"height\":4}");
        assertEquals(0, vk.get(vk.size() - 1).getLong("vkImage"));
        assertEquals(0, only(call("releaseCCVkImage", "")).getInt("respCode"));
    }

    @Test
    public void asksThePermissionKitForTheMicrophone() throws Exception {
        call("ccGameRecordInit", "\"jsonParam\":{}");
        String mic = "\"jsonParam\":{\"captureType\":1,\"enableMic\":1}";
        // With RECORD_AUDIO not granted and micAudioIsNecessary true, the call is answered with
        // respCode 4.
        JSONObject refused = only(call("ccGameRecordStartCapture", mic + ",\"micAudioIsNecessary\":true"));
        assertEquals("ccGameRecordStartCapture", refused.getString("methodId"));
        assertEquals(4, refused.getInt("respCode"));

        // When the mic is optional, capture starts anyway, and the refuse-tips property keeps the
        // 0 set here.
        SdkMgr.getInst().setPropInt("DISABLE_UNISDK_PERMISSION_REFUSE_TIPS", 0);
        List<JSONObject> optional = call("ccGameRecordStartCapture", mic);
        assertEquals(0, optional.get(optional.size() - 1).getInt("result"));
        assertEquals(0, SdkMgr.getInst().getPropInt("DISABLE_UNISDK_PERMISSION_REFUSE_TIPS", -1));

        // Once the permission is granted, a necessary mic no longer blocks capture.
        shadowOf(controller.get().getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        List<JSONObject> granted = call("ccGameRecordStartCapture", mic + ",\"micAudioIsNecessary\":true");
        assertEquals(0, granted.get(granted.size() - 1).getInt("result"));
    }

    @Test
    public void asksForScreenCaptureThroughTheActivity() throws Exception {
        call("ccGameRecordInit", "\"jsonParam\":{}");
        // enable must be a boolean: 1 gives respCode 2 and true gives 0.
        assertEquals(2, only(call("enableNewPermissionPolicy", "\"enable\":1")).getInt("respCode"));
        assertEquals(0, only(call("enableNewPermissionPolicy", "\"enable\":true")).getInt("respCode"));
        ShadowActivity activity = shadowOf((Activity) controller.get());
        String screen = "\"jsonParam\":{\"captureType\":2}";

        // Screen capture replies nothing at once; it starts the system screen capture intent for a
        // result.
        assertEquals(0, call("ccGameRecordStartCapture", screen).size());
        ShadowActivity.IntentForResult asked = activity.getNextStartedActivityForResult();
        Intent expected = ((MediaProjectionManager) controller.get().getSystemService(MediaProjectionManager.class)).createScreenCaptureIntent();
        assertEquals(expected.getComponent(), asked.intent.getComponent());
        replies.clear();
        // A cancelled result is answered with the -1 error message.
        activity.receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals("-1: Cannot Get Screen Projection Permission", only(replies).getString("errorMsg"));

        call("ccGameRecordStartCapture", screen);
        asked = activity.getNextStartedActivityForResult();
        assertNotNull(asked);
        replies.clear();
        // Robolectric's MediaProjectionManager hands out no projection.
        activity.receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        // A RESULT_OK with no projection gives errorCode 1 and the -2 message.
        JSONObject reply = only(replies);
        assertEquals(1, reply.getInt("errorCode"));
        assertEquals("-2: Cannot Get Screen Projection", reply.getString("errorMsg"));
    }
}
