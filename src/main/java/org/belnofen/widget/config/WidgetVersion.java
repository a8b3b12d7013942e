package org.belnofen.widget.config;

/**
 * Gux widget SDK 当前版本号
 */
public class WidgetVersion {
    /**
     * Integer version of this SDK, set by hand in this file.
     */
    public static final int SDK_VERSION = 3;
}
