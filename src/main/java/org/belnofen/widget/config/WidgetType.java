package org.belnofen.widget.config;

/**
 * widget的种类
 */
public class WidgetType {

    /**
     * 普通的widget
     */
    public static final String NORMAL = "normal";

    /**
     * 空的widget
     */
    public static final String EMPTY = "empty";

    /**
     * 异常情况的widget
     */
    public static final String EXCEPTION = "exception";
}
