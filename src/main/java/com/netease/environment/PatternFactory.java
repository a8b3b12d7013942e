package com.netease.environment;

import lib.regex.standard.impl.DefaultPattern;

import com.netease.environment.regex.Pattern;

/**
 *
 * Pattern Factory creating the Pattern implementation in use
 */
public class PatternFactory {
    /**
     * Every pattern goes through the default implementation, whatever flags are passed.
     */
    public static Pattern create(String regex, int flags) {
        return new DefaultPattern(regex, flags);
    }

    /**
     * Always reports false, so callers checking this treat the factory as disabled.
     */
    public static boolean isEnabled() {
        return false;
    }
}
