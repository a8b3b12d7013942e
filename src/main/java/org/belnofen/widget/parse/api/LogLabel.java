/*
 * Holds the shared tag string passed to android.util.Log calls, such as those in ApiUtil.
 */
package org.belnofen.widget.parse.api;

/**
 * log前缀，方便查找日志
 *
 */
public class LogLabel {
    public static final String WIDGET = "[UXWidget]";
}
