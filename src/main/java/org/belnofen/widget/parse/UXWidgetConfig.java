/*
 * Version constants for the widget module, as a name and a number.
 */
package org.belnofen.widget.parse;

public abstract class UXWidgetConfig {
    public static final String VERSION_NAME = "1.2.4";
    public static final int VERSION = 24;
}
