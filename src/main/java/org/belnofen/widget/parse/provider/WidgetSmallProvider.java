/*
 * Configures the small widget: the size string "small", the id "default_small_widget" from which
 * both asset names are built, a static empty layout, and a 155x155 design size.
 */
package org.belnofen.widget.parse.provider;

import org.belnofen.widget.parse.R;

public class WidgetSmallProvider extends BaseProvider {

    @Override
    public String getUXWidgetId() {
        return "default_small_widget";
    }

    @Override
    public String getUXWidgetSize() {
        return "small";
    }

    @Override
    public String getFigmaFilePath() {
        // Gives "default_small_widget.json", the layout asset read by BaseProvider.
        return getUXWidgetId() + ".json";
    }

    @Override
    public String getConfigFilePath() {
        return getUXWidgetId() + "_setting.json";
    }

    @Override
    public int getEmptyLayout() {
        return R.layout.widget_small_empty;
    }

    @Override
    public int getWidth() {
        // The width matches the height of 155, so the scaled container is square.
        return 155;
    }

    @Override
    public int getHeight() {
        return 155;
    }
}
