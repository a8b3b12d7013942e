// Stands in for the LINE SDK (com.linecorp.linesdk), a sign-in SDK that is not to be had: there is no LINE
// service behind it here. What a sign-in asks for: scopes, UI locale and bot prompt.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.List;
import java.util.Locale;

public class LineAuthenticationParams {
    public enum BotPrompt {
        normal,
        aggressive
    }

    final List<Scope> scopes;
    final Locale uiLocale;
    final BotPrompt botPrompt;

    LineAuthenticationParams(Builder builder) {
        scopes = builder.scopes;
        uiLocale = builder.uiLocale;
        botPrompt = builder.botPrompt;
    }

    public static class Builder {
        private List<Scope> scopes;
        private Locale uiLocale;
        private BotPrompt botPrompt;

        public Builder scopes(List<Scope> scopes) {
            this.scopes = scopes;
            return this;
        }

        public Builder uiLocale(Locale uiLocale) {
            this.uiLocale = uiLocale;
            return this;
        }

        public Builder botPrompt(BotPrompt botPrompt) {
            this.botPrompt = botPrompt;
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(this);
        }
    }
}
