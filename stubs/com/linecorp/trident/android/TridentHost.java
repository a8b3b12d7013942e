// Stands in for the Trident native runtime (libtrident_java, libtrident_graph_java and the plugin libraries named
// in the activity meta-data), which is not to be had. Under Robolectric, the app's host here, the Shadow* classes
// beside this file take the bindings' native methods and keep the runtime's state here: initialize completes with
// the configuration it is given, a sign-in gives a user key and token, and the graph service hands back the profile
// and friends it is given (profile, gameFriends, nonGameFriends) and keeps each message sent. Lifecycle calls
// relayed to it and plugins registered are kept in calls.
package com.linecorp.trident.android;

import com.linecorp.trident.android.binding.AuthManager;
import com.linecorp.trident.android.binding.AuthProvider;
import com.linecorp.trident.android.binding.Error;
import com.linecorp.trident.android.binding.Phase;
import com.linecorp.trident.android.binding.TridentBaseConfig;
import com.linecorp.trident.android.binding.TridentConfiguration;
import com.linecorp.trident.android.binding.TridentSDK;
import com.linecorp.trident.android.graph.binding.GraphProfileResponse;
import com.linecorp.trident.android.graph.binding.GraphService;
import com.linecorp.trident.android.graph.binding.UserProfile;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

public class TridentHost {
    static final long SDK = 1, AUTH = 2, SERVICES = 3, GRAPH = 4;
    static final String VERSION = "host";
    private static final long TOKEN_LIFETIME_MILLIS = 3600 * 1000L;

    public static UserProfile profile;
    public static final List<UserProfile> gameFriends = new ArrayList<>();
    public static final List<UserProfile> nonGameFriends = new ArrayList<>();
    public static final List<Map.Entry<List<String>, String>> sentMessages = new ArrayList<>();
    public static final List<String> calls = new ArrayList<>();

    static boolean initialized;
    static String appId, language, uuid;
    static Phase phase;
    static AuthProvider provider;
    static String userKey, accessToken;
    static long tokenCreated;
    /** When the access token runs out (milliseconds); it can be moved to let it run out. */
    public static long tokenExpire;

    /** Back to a runtime that has not started (Robolectric keeps static state from one test to the next). */
    public static void reset() {
        profile = null;
        gameFriends.clear();
        nonGameFriends.clear();
        sentMessages.clear();
        calls.clear();
        initialized = false;
        appId = language = uuid = null;
        phase = null;
        signOut();
        TridentNative.setStarted(false);
    }

    static Error error(int code, String message) {
        Error error = new Error();
        error.setCode(code);
        error.setMessage(message);
        return error;
    }

    static Error initialize(Vector<TridentBaseConfig> configs) {
        if (configs == null || configs.isEmpty() || !(configs.get(0) instanceof TridentConfiguration)) {
            return error(TridentSDK.InitializationError.TridentConfigurationMissingError, "no configuration");
        }
        TridentConfiguration config = (TridentConfiguration) configs.get(0);
        appId = config.getApplicationIdentifier();
        phase = config.getApplicationPhase();
        language = config.getUILanguageByCode();
        uuid = UUID.randomUUID().toString();
        initialized = true;
        TridentNative.setStarted(true);
        return null;
    }

    static Error signIn(AuthProvider by) {
        if (!initialized) {
            return error(AuthManager.AuthManagerError.AuthManagerTridentSDKNotInitializedError, "not initialized");
        }
        provider = by;
        userKey = profile != null ? profile.getUserKey() : UUID.randomUUID().toString();
        return refresh();
    }

    static Error refresh() {
        if (userKey == null) {
            return error(AuthManager.AuthManagerError.AuthManagerNotAuthorizedError, "not signed in");
        }
        accessToken = UUID.randomUUID().toString();
        tokenCreated = System.currentTimeMillis();
        tokenExpire = tokenCreated + TOKEN_LIFETIME_MILLIS;
        return null;
    }

    static void signOut() {
        provider = null;
        userKey = accessToken = null;
        tokenCreated = tokenExpire = 0;
    }

    static boolean signedIn() {
        return accessToken != null && System.currentTimeMillis() < tokenExpire;
    }

    static Error notSignedIn() {
        return error(GraphService.GraphServiceError.InvalidCredentialError, "not signed in");
    }

    static GraphProfileResponse page(List<UserProfile> friends, int offset, int limit) {
        GraphProfileResponse response = new GraphProfileResponse();
        response.m_offset = offset;
        response.m_limit = limit;
        response.m_total = friends.size();
        int from = Math.min(Math.max(offset, 0), friends.size());
        response.m_userProfiles = new Vector<>(friends.subList(from, Math.min(from + Math.max(limit, 0), friends.size())));
        response.m_count = response.m_userProfiles.size();
        return response;
    }

    static void send(Vector<String> userKeys, String message) {
        sentMessages.add(new AbstractMap.SimpleEntry<>(new ArrayList<>(userKeys), message));
    }
}
