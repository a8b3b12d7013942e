/*
 * Defines two string constants naming widget states.
 */
package org.belnofen.widget.parse.config;

public class WidgetNormal {
    /**
     * 未绑定
     */
    public static final String UNBIND = "unbind";

    /**
     * 空闲
     */
    public static final String EMPTY = "empty";
}
