// Stands in for the LINE SDK (com.linecorp.linesdk), a sign-in SDK that is not to be had: there is no LINE
// service behind it here. A permission asked for at sign-in; findScope knows the scopes made so far.
package com.linecorp.linesdk;

import java.util.HashMap;
import java.util.Map;

public class Scope {
    private static final Map<String, Scope> scopes = new HashMap<>();
    private final String code;

    public Scope(String code) {
        this.code = code;
        synchronized (scopes) {
            scopes.put(code, this);
        }
    }

    public static Scope findScope(String code) {
        synchronized (scopes) {
            return scopes.get(code);
        }
    }
}
