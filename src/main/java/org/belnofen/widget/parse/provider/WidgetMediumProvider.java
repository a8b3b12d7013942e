/*
 * Configures the medium widget: the size string "medium", the id "default_medium_widget" from
 * which both asset names are built, a static empty layout, and a 329x155 design size.
 */
package org.belnofen.widget.parse.provider;

import org.belnofen.widget.parse.R;

public class WidgetMediumProvider extends BaseProvider {

    @Override
    public String getUXWidgetId() {
        return "default_medium_widget";
    }

    @Override
    public String getUXWidgetSize() {
        return "medium";
    }

    @Override
    public String getFigmaFilePath() {
        return getUXWidgetId() + ".json";
    }

    @Override
    public String getConfigFilePath() {
        // Gives "default_medium_widget_setting.json", derived from the id, so the two stay in
        // step.
        return getUXWidgetId() + "_setting.json";
    }

    @Override
    public int getEmptyLayout() {
        return R.layout.widget_medium_empty;
    }

    @Override
    public int getWidth() {
        return 329;
    }

    @Override
    public int getHeight() {
        // Together with the width 329, this sets the container at 329 by 155 times the scale.
        return 155;
    }
}
