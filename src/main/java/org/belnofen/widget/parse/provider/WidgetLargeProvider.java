/*
 * Configures the large widget: the size string "large", the id "default_large_widget" from which
 * both asset names are built, a static empty layout, and a 329x345 design size.
 */
package org.belnofen.widget.parse.provider;

import org.belnofen.widget.parse.R;

public class WidgetLargeProvider extends BaseProvider {

    @Override
    public String getUXWidgetId() {
        return "default_large_widget";
    }

    @Override
    public String getUXWidgetSize() {
        return "large";
    }

    @Override
    public String getFigmaFilePath() {
        // Gives "default_large_widget.json", so a change to the id renames the expected assets.
        return getUXWidgetId() + ".json";
    }

    @Override
    public String getConfigFilePath() {
        return getUXWidgetId() + "_setting.json";
    }

    @Override
    public int getEmptyLayout() {
        return R.layout.widget_large_empty;
    }

    @Override
    public int getWidth() {
        // Multiplied by the scale in BaseProvider, so 329 at a scale of 2 becomes 658 dp.
        return 329;
    }

    @Override
    public int getHeight() {
        return 345;
    }
}
