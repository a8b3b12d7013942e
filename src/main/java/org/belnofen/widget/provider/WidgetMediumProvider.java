package org.belnofen.widget.provider;

import org.belnofen.widget.R;

/**
 * base provider of widget size is medium
 */
public class WidgetMediumProvider extends BaseProvider {

    /**
     * Must match the "medium" check in BaseProvider, or the default snapshot is shown instead.
     */
    @Override
    public String getSize() {
        return "medium";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_medium_snapshot;
    }
}
