/*
 * Immutable holder for the four values the widget API calls need: domain, game id, token and order
 * id. All four are set once in the constructor and only read afterwards.
 */
package org.belnofen.widget.parse.config;

/**
 * API settings handed to WidgetHolder.initConfig.
 */
public class WidgetApiConfig {
    private final String apiDomain;
    private final String gameId;
    private final String token;
    private final String orderId;

    /**
     * No value is checked, so nulls are stored as given.
     */
    public WidgetApiConfig(String apiDomain, String gameId, String token, String orderId) {
        this.apiDomain = apiDomain;
        this.gameId = gameId;
        this.token = token;
        this.orderId = orderId;
    }

    public String getApiDomain() {
        return apiDomain;
    }

    public String getGameId() {
        return gameId;
    }

    public String getToken() {
        return token;
    }

    public String getOrderId() {
        return orderId;
    }
}
