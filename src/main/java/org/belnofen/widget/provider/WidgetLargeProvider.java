package org.belnofen.widget.provider;

import org.belnofen.widget.R;

/**
 * base provider of widget size is large
 */
public class WidgetLargeProvider  extends BaseProvider {

    /**
     * Must match one of the "small", "medium" or "large" checks in BaseProvider.buildRemoteViews,
     * or no layout is built.
     */
    @Override
    public String getSize() {
        return "large";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_large_snapshot;
    }
}
