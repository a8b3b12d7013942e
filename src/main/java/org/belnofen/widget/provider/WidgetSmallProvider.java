package org.belnofen.widget.provider;

import org.belnofen.widget.R;

/**
 * base provider of widget size is small
 */
public class WidgetSmallProvider  extends BaseProvider {

    /**
     * Must match the "small" check in BaseProvider, or the default snapshot is shown instead.
     */
    @Override
    public String getSize() {
        return "small";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_small_snapshot;
    }
}
