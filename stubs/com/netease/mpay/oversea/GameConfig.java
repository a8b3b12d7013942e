// Stands in for the game settings of the oversea sign-in SDK (com.netease.mpay.oversea), which is not to be
// had: the game id and key, the server and the language.
package com.netease.mpay.oversea;

public class GameConfig {
    final String gameId, appKey, baseUrl;
    final GameLanguage language;
    final boolean debug;

    public GameConfig(String gameId, String appKey, String baseUrl, GameLanguage language, boolean debug) {
        this.gameId = gameId;
        this.appKey = appKey;
        this.baseUrl = baseUrl;
        this.language = language;
        this.debug = debug;
    }

    /** Settings on the SDK's own server, which this stand-in does not have: no base url. */
    public static GameConfig genDefaultConfig(String gameId, String appKey, GameLanguage language, boolean debug) {
        return new GameConfig(gameId, appKey, null, language, debug);
    }
}
