/*
 * Renders an app widget from a JSON layout asset plus fetched data. update reads the stored role
 * info, fetches a WidgetUpdateInfo off the main thread when there is role info, and passes it to
 * updateAppWidget, which pushes views to the widget ids. buildRemoteViews picks the outer layout
 * for this size and selects the element array for the size from the layout JSON. It then creates a
 * scaled container and turns each element into views through a parser found by the element's type.
 * When that gives null, the layout's "empty" section is tried, then the subclass's static empty
 * layout.
 */
package org.belnofen.widget.parse.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.parse.R;
import org.belnofen.widget.parse.api.ApiUtil;
import org.belnofen.widget.parse.handler.WidgetUtil;
import org.belnofen.widget.parse.model.WidgetRoleInfo;
import org.belnofen.widget.parse.model.WidgetUpdateInfo;
import org.belnofen.widget.parse.provider.parser.StateParser;
import org.belnofen.widget.parse.provider.parser.base.BaseParser;
import org.belnofen.widget.parse.provider.parser.util.DataMerge;
import org.belnofen.widget.parse.util.AssetHolder;
import org.belnofen.widget.parse.util.LogUtil;
import org.belnofen.widget.parse.util.ScreenUtil;

public abstract class BaseProvider extends AppWidgetProvider implements UXProvider {

    @Override
    public WidgetUpdateInfo getLayoutInfo(Context context, WidgetRoleInfo widgetRoleInfo) {
        // Runs inside doInBackground in update, so this network work stays off the main thread. It
        // uses the subclass's widget id and size.
        return ApiUtil.getLayoutInfo(context, widgetRoleInfo, getUXWidgetId(), getUXWidgetSize());
    }

    @Override
    public RemoteViews buildRemoteViews(Context context, AppWidgetManager appWidgetManager, WidgetUpdateInfo widgetUpdateInfo) {
        RemoteViews remoteViews;
        // Requires API 31 because setViewLayoutWidth and setViewLayoutHeight on RemoteViews, used
        // below, exist only from that level.
        if (Build.VERSION.SDK_INT < 31) {
            Log.i("[UXWidget]", "Android版本过低:" + Build.VERSION.SDK_INT);
            return null;
        } else if (widgetUpdateInfo == null) {
            Log.i("[UXWidget]", "获取widgetUpdateInfo失败");
            return null;
        }
        // Only "small", "medium" and "large" are accepted, and any other size string yields null.
        if ("small".equals(getUXWidgetSize())) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_small_layout);
        } else if ("medium".equals(getUXWidgetSize())) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_medium_layout);
        } else if ("large".equals(getUXWidgetSize())) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_large_layout);
        } else {
            Log.i("[UXWidget]", "不正确的widgetSize:" + getUXWidgetSize());
            return null;
        }

        JSONObject viewJSON = AssetHolder.getLayoutJSON(context, getFigmaFilePath());
        if (viewJSON == null) {
            Log.i("[UXWidget]", "没有找到对应布局文件" + getFigmaFilePath());
            return null;
        }
        JSONObject langeConfig = AssetHolder.getConfigJSON(context);

        JSONArray uiArr;
        // An unbound update uses the "unbind" section only when the layout file has one.
        // Otherwise, even a default unbound WidgetUpdateInfo renders the normal array for this
        // size with empty data.
        if (widgetUpdateInfo.isUnBind() && viewJSON.containsKey("unbind")) {
            uiArr = viewJSON.getJSONObject("unbind").getJSONArray(getUXWidgetSize());
        } else {
            // If the layout file has no array for this size, null is returned so the empty layout
            // is used instead.
            uiArr = viewJSON.getJSONArray(getUXWidgetSize());
        }
        if (uiArr == null) {
            return null;
        }

        JSONObject widgetData = widgetUpdateInfo.getData();
        float padding;
        // getFloat returns null when the key is absent, which gives the default padding of 40. A
        // value present in the data overrides it.
        if (widgetData.getFloat("padding") == null) {
            padding = 40f;
        } else {
            padding = widgetData.getFloat("padding");
        }
        // 计算缩放比例
        float scale = ScreenUtil.getScale(context, getUXWidgetSize(), getWidth(), padding);

        RemoteViews rootLayout = new RemoteViews(context.getPackageName(), R.layout.one_layout_relative);
        // 将容器设置为全尺寸
        rootLayout.removeAllViews(R.id.one_layout_relative);
        // The design width and height are scaled into dp. For example, a small widget at 155x155
        // with a scale of 2 gets a 310x310 dp container.
        rootLayout.setViewLayoutWidth(R.id.one_layout_relative, getWidth() * scale, TypedValue.COMPLEX_UNIT_DIP);
        rootLayout.setViewLayoutHeight(R.id.one_layout_relative, getHeight() * scale, TypedValue.COMPLEX_UNIT_DIP);

        // Elements are added in array order, so later elements are added after earlier ones in the
        // container. Each element sits in its own try, so a bad element is logged and skipped
        // while the rest still render.
        for (int i = 0; i < uiArr.size(); i++) {
            try {
                JSONObject uiObj = uiArr.getJSONObject(i);
                String type = uiObj.getString("type");
                BaseParser baseParser = BaseParser.getParser(context, type, scale, this);
                //找不到对应的解析器就不处理,不影响后续
                if (baseParser != null) {
                    DataMerge dataMerge = new DataMerge(uiObj, langeConfig, widgetData);
                    // A StateParser receives the container and its id and works on them itself.
                    // Other parsers return one view, which is added here.
                    if (baseParser instanceof StateParser) {
                        ((StateParser) baseParser).initState(context, dataMerge, rootLayout, R.id.one_layout_relative);
                    } else {
                        rootLayout.addView(R.id.one_layout_relative, baseParser.parse(context, dataMerge).remoteView());
                    }
                }
            } catch (Exception e) {
                Log.e("[UXWidget]", "解析UI对象失败:" + LogUtil.errorMsg(e));
                e.printStackTrace();
            }
        }
        // Picks the root id inside the outer layout chosen at the top, using the same size string.
        int layoutId;
        if ("small".equals(getUXWidgetSize())) {
            layoutId = R.id.widget_small_root;
        } else if ("medium".equals(getUXWidgetSize())) {
            layoutId = R.id.widget_medium_root;
        } else if ("large".equals(getUXWidgetSize())) {
            layoutId = R.id.widget_large_root;
        } else {
            Log.i("[UXWidget]", "不正确的widgetSize:" + getUXWidgetSize());
            return null;
        }
        // 将容器添加到widget
        remoteViews.removeAllViews(layoutId);
        remoteViews.addView(layoutId, rootLayout);
        return remoteViews;
    }

    /**
     * Same steps as buildRemoteViews, but it reads the layout's "empty" section, passes no data to
     * DataMerge and uses a fixed padding of 60. It returns null when any step fails.
     */
    public RemoteViews buildEmptyRemoteViews(Context context) {
        RemoteViews remoteViews;
        if (Build.VERSION.SDK_INT < 31) {
            Log.i("[UXWidget]", "Android版本过低:" + Build.VERSION.SDK_INT);
            return null;
        }

        if ("small".equals(getUXWidgetSize())) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_small_layout);
        } else if ("medium".equals(getUXWidgetSize())) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_medium_layout);
        } else if ("large".equals(getUXWidgetSize())) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_large_layout);
        } else {
            Log.i("[UXWidget]", "不正确的widgetSize:" + getUXWidgetSize());
            return null;
        }

        JSONObject viewJSON = AssetHolder.getLayoutJSON(context, getFigmaFilePath());
        if (viewJSON == null) {
            Log.i("[UXWidget]", "没有找到对应布局文件" + getFigmaFilePath());
            return null;
        }
        JSONObject langeConfig = AssetHolder.getConfigJSON(context);
        //没有对应的空数据布局
        if (!viewJSON.containsKey("empty")) {
            return null;
        }
        JSONArray uiArr = viewJSON.getJSONObject("empty").getJSONArray(getUXWidgetSize());
        if (uiArr == null) {
            return null;
        }
        // 计算缩放比例
        float scale = ScreenUtil.getScale(context, getUXWidgetSize(), getWidth(), 60f);

        RemoteViews rootLayout = new RemoteViews(context.getPackageName(), R.layout.one_layout_relative);
        // 将容器设置为全尺寸
        rootLayout.removeAllViews(R.id.one_layout_relative);
        rootLayout.setViewLayoutWidth(R.id.one_layout_relative, getWidth() * scale, TypedValue.COMPLEX_UNIT_DIP);
        rootLayout.setViewLayoutHeight(R.id.one_layout_relative, getHeight() * scale, TypedValue.COMPLEX_UNIT_DIP);


        for (int i = 0; i < uiArr.size(); i++) {
            try {
                JSONObject uiObj = uiArr.getJSONObject(i);
                String type = uiObj.getString("type");
                BaseParser baseParser = BaseParser.getParser(context, type, scale, this);
                //找不到对应的解析器就不处理,不影响后续
                if (baseParser != null) {
                    DataMerge dataMerge = new DataMerge(uiObj, langeConfig, null);
                    if (baseParser instanceof StateParser) {
                        ((StateParser) baseParser).initState(context, dataMerge, rootLayout, R.id.one_layout_relative);
                    } else {
                        rootLayout.addView(R.id.one_layout_relative, baseParser.parse(context, dataMerge).remoteView());
                    }
                }
            } catch (Exception e) {
                Log.e("[UXWidget]", "解析UI对象失败:" + LogUtil.errorMsg(e));
                e.printStackTrace();
            }
        }
        int layoutId;
        if ("small".equals(getUXWidgetSize())) {
            layoutId = R.id.widget_small_root;
        } else if ("medium".equals(getUXWidgetSize())) {
            layoutId = R.id.widget_medium_root;
        } else if ("large".equals(getUXWidgetSize())) {
            layoutId = R.id.widget_large_root;
        } else {
            Log.i("[UXWidget]", "不正确的widgetSize:" + getUXWidgetSize());
            return null;
        }
        // 将容器添加到widget
        remoteViews.removeAllViews(layoutId);
        remoteViews.addView(layoutId, rootLayout);
        return remoteViews;
    }

    @Override
    public String getConfigFilePath() {
        // Subclasses that return a path override this, as the three size providers do.
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Below API 31 the provider disables its own component, keeping the app process alive. The
        // broadcast is not passed on, so onUpdate never runs on those versions.
        if (Build.VERSION.SDK_INT < 31) {
            ComponentName componentName = new ComponentName(context, getClass());

            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Runs update after the framework's handling for every onUpdate broadcast.
        update(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetRoleInfo widgetRoleInfo = WidgetUtil.getRoleInfo(context);
        //没设置就先更新无数据布局
        if (widgetRoleInfo == null) {
            Log.i("[UXWidget]", "update: empty widgetRoleInfo");
            updateAppWidget(context, appWidgetManager, appWidgetIds, new WidgetUpdateInfo());
        } else {
            Log.i("[UXWidget]", "update: WidgetRoleInfo" + JSONObject.toJSONString(widgetRoleInfo));
            // 异步更新数据
            new AsyncTask<Integer, Integer, WidgetUpdateInfo>() {
                @Override
                protected WidgetUpdateInfo doInBackground(Integer... voids) {
                    return getLayoutInfo(context, widgetRoleInfo);
                }

                @Override
                protected void onPostExecute(WidgetUpdateInfo result) {
                    updateAppWidget(context, appWidgetManager, appWidgetIds, result);
                }
            }.execute(0);
        }
    }

    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, WidgetUpdateInfo widgetUpdateInfo) {
        //更新所有appWidgetId
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            ComponentName thisWidget = new ComponentName(context, getClass());
            appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            if (appWidgetIds == null || appWidgetIds.length == 0) {
                return;
            }
        }
        Log.i("[UXWidget]", "updateAppWidget:" + getUXWidgetId());
        // Fallback order: the data layout, then the JSON "empty" layout, then the static layout
        // resource, so a non-null view always reaches the manager.
        RemoteViews views = buildRemoteViews(context, appWidgetManager, widgetUpdateInfo);
        if (views == null) {
            Log.i("[UXWidget]", "empty layout");
            views = buildEmptyRemoteViews(context);
            //还是没有 就显示静态的
            if (views == null) {
                Log.i("[UXWidget]", "default empty layout");
                views = new RemoteViews(context.getPackageName(), getEmptyLayout());
            }
        }
        Log.i("[UXWidget]", "updateAppWidget:" + JSONObject.toJSONString(appWidgetIds));
        appWidgetManager.updateAppWidget(appWidgetIds, views);

        // Called only after the views have been pushed, so early returns for missing widget ids
        // record nothing.
        WidgetUtil.recordWidgetUpdate(context, this);
    }
}
