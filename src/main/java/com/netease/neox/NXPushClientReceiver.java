/*
 * Receives new push device IDs. When the ID text contains "oppo", it creates a notification group
 * and channel whose IDs and names come from string resources.
 */
package com.netease.neox;

import android.content.Context;

import com.netease.neox.ngpush.R;
import com.netease.pushclient.PushClientReceiver;
import com.netease.pushclient.PushManager;

public class NXPushClientReceiver extends PushClientReceiver {
    @Override
    public void onGetNewDevId(Context context, String newDevId) {
        // contains is case-sensitive, so an ID that holds only "OPPO" in capitals skips channel
        // creation.
        if (newDevId.contains("oppo")) {
            String groupId = context.getString(R.string.nxngpush_oppo_group_id);
            String groupName = context.getString(R.string.nxngpush_oppo_group_name);
            String channelId = context.getString(R.string.nxngpush_oppo_channel_id);
            String channelName = context.getString(R.string.nxngpush_oppo_channel_name);
            PushManager.createPushChannel(groupId, groupName, channelId, channelName, true, true, true, null);
        }
    }
}
