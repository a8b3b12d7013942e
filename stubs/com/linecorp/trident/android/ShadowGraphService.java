// Stands in for libtrident_graph_java (not to be had): the native methods of GraphService. It hands back the
// profile and friends given to TridentHost, and keeps the messages sent, while a user is signed in.
package com.linecorp.trident.android;

import com.linecorp.trident.android.binding.CallBackListener2;
import com.linecorp.trident.android.binding.CallBackListener3;
import com.linecorp.trident.android.binding.Error;
import com.linecorp.trident.android.graph.binding.GraphProfileResponse;
import com.linecorp.trident.android.graph.binding.GraphService;
import com.linecorp.trident.android.graph.binding.UserProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Vector;

@Implements(GraphService.class)
public class ShadowGraphService {
    @Implementation
    protected long nativeGetGraphService() {
        return TridentHost.GRAPH;
    }

    @Implementation
    protected static void nativeGraphGetProfile(long nativeHandler, CallBackListener3<Boolean, UserProfile, Error> listener) {
        if (TridentHost.signedIn() && TridentHost.profile != null) {
            listener.onCallback(true, TridentHost.profile, null);
        } else {
            listener.onCallback(false, null, TridentHost.notSignedIn());
        }
    }

    @Implementation
    protected static void nativeGraphGetGameFriends(long nativeHandler, int offset, int limit, CallBackListener3<Boolean, GraphProfileResponse, Error> listener) {
        friends(TridentHost.gameFriends, offset, limit, listener);
    }

    @Implementation
    protected static void nativeGraphGetNonGameFriends(long nativeHandler, int offset, int limit, CallBackListener3<Boolean, GraphProfileResponse, Error> listener) {
        friends(TridentHost.nonGameFriends, offset, limit, listener);
    }

    private static void friends(List<UserProfile> friends, int offset, int limit, CallBackListener3<Boolean, GraphProfileResponse, Error> listener) {
        if (TridentHost.signedIn()) {
            listener.onCallback(true, TridentHost.page(friends, offset, limit), null);
        } else {
            listener.onCallback(false, null, TridentHost.notSignedIn());
        }
    }

    @Implementation
    protected static void nativeGraphSendMessage(long nativeHandler, Vector<String> userKeys, String message, CallBackListener2<Boolean, Error> listener) {
        if (!TridentHost.signedIn()) {
            listener.onCallback(false, TridentHost.notSignedIn());
        } else if (userKeys == null || userKeys.isEmpty() || message == null) {
            listener.onCallback(false, TridentHost.error(GraphService.GraphServiceError.InvalidParameterError, "no receivers or message"));
        } else {
            TridentHost.send(userKeys, message);
            listener.onCallback(true, null);
        }
    }
}
