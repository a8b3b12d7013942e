/*
 * Renders an app widget from JSON layout data. update starts one AsyncTask per widget id, which
 * fetches the view JSON through ViewUtil and scans its images off the main thread. onPostExecute
 * confirms the id still belongs to this provider and calls buildRemoteViews, which picks the root
 * layout by size, falls back to the per-language layout asset when the fetched view is empty, and
 * scales the design frame to the host's reported bounds. It then adds one RemoteViews per parsed
 * element, including children. Any null result is replaced by the subclass's default layout, and
 * below Android 12 the receiver disables its own component instead.
 */
package org.belnofen.widget.provider;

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

import org.belnofen.widget.R;
import org.belnofen.widget.provider.parser.BaseParser;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ImgManage;
import org.belnofen.widget.provider.view.support.ViewData;
import org.belnofen.widget.util.AssetHolder;
import org.belnofen.widget.util.LangUtil;
import org.belnofen.widget.util.LogUtil;
import org.belnofen.widget.util.ScreenUtil;
import org.belnofen.widget.util.ViewUtil;

/**
 * base provider that builds the widget from a figma layout file
 * the layout file name is appId + ".json" by default
 */
public abstract class BaseProvider extends AppWidgetProvider implements Provider {
    
    /**
     * Handed to each ImgManage so image loading can refer back to this provider.
     */
    protected BaseProvider mProvider = this;
    /**
     * Frame size of the most recently built layout; buildRemoteViews overwrites it on every build
     * and reads it back at once to compute the scale.
     */
    private int width;
    private int height;


    @Override
    public String getFigmaFilePath() {
        // With the default empty appId this resolves to ".json", so subclasses are expected to
        // override getAppId.
        return getAppId()+".json";
    }

    @Override
    public String getAppId() {
        return "";
    }

    @Override
    public JSONObject getView(Context context, int appWidgetId) {
        // Passes the runtime subclass's name, not BaseProvider's, along with its appId and size.
        return ViewUtil.getView(context,appWidgetId,getAppId(),getSize(),getClass().getName());
    }

    @Override
    public RemoteViews buildRemoteViews(Context context, AppWidgetManager appWidgetManager,
                                        int appWidgetId, ViewData viewData) {
        // The layout width and height setters used below exist only from API 31, so older devices
        // get null and thus the default layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Log.i("[widget_sdk]","Android版本过低:"+Build.VERSION.SDK_INT);
            return null;
        }
        RemoteViews rootView;
        // Only "small", "medium" and "large" are accepted; any other size yields null.
        if ("small".equals(getSize())) {
            rootView = new RemoteViews(context.getPackageName(), R.layout.widget_small_layout);
        } else if ("medium".equals(getSize())) {
            rootView = new RemoteViews(context.getPackageName(), R.layout.widget_medium_layout);
        } else if ("large".equals(getSize())) {
            rootView = new RemoteViews(context.getPackageName(), R.layout.widget_large_layout);
        } else {
            Log.i("[widget_sdk]","不正确的size:"+getSize());
            return null;
        }
        // The layout asset must exist even when the view data was already fetched, because a
        // missing file aborts the build.
        JSONObject layoutJSON = AssetHolder.getLayoutJSON(context,getFigmaFilePath());
        if (layoutJSON == null) {
            Log.i("[widget_sdk]","没有找到对应布局文件"+getFigmaFilePath());
            return null;
        }
        // Falls back to the asset only when the fetched view is null or empty; otherwise the
        // fetched view and its scanned images are used as they are.
        if (viewData.getView() == null ||viewData.getView().isEmpty()) {
            String language = LangUtil.getLang(context);
            JSONObject layout;
            //从Figma配置解析的布局信息的json数据，没有当前语言时使用默认语言
            if (layoutJSON.containsKey(language)) {
                layout = layoutJSON.getJSONObject(language);
            } else {
                // When the device language has no entry, the asset's "defaultLanguage" key names
                // the layout to use.
                language = layoutJSON.getString("defaultLanguage");
                layout = layoutJSON.getJSONObject(language);
            }
            JSONObject view = layout.getJSONObject("view");
            if (view == null) {
                Log.i("[widget_sdk]","布局文件view为空");
                return null;
            }
            ImgManage imgManage = new ImgManage(context,mProvider,appWidgetId);
            // Uses the same maximum-height and minimum-width pair as the scale computation below,
            // so images are scanned for the bounds they will be drawn at.
            imgManage.scanImg(view,appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT),
                    appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
            // Stored back into viewData so the parsers below read this view and its image set.
            viewData.setView(view);
            viewData.setImgManage(imgManage);
        }

        //计算当前figma文件中frame的size
        JSONObject frame = viewData.getView().getJSONObject("frame");
        setWidth(frame.getInteger("width"));
        setHeight(frame.getInteger("height"));
        //figma文件size与手机widget允许的最大size之间的比率
        int maxHeight = appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        int minWidth = appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        // The scale maps the design frame onto the host's reported widget bounds.
        float scale = ScreenUtil.getScale(getWidth(),getHeight(),minWidth,maxHeight);
        //new一个子RemoteViews
        RemoteViews childViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_relative);
        //清空子RemoteViews
        childViews.removeAllViews(R.id.one_layout_relative);
        //更新外size
        childViews.setViewLayoutWidth(R.id.one_layout_relative, getWidth()*scale, TypedValue.COMPLEX_UNIT_DIP);
        // Both sides use the same scale, which keeps the frame's aspect ratio; for example, a 170
        // by 100 frame at scale 2 becomes 340 by 200 dip.
        childViews.setViewLayoutHeight(R.id.one_layout_relative, getHeight()*scale, TypedValue.COMPLEX_UNIT_DIP);
        //开始填充RemoteViews
        JSONArray layoutArray = viewData.getView().getJSONArray("layout");
        for (int i = 0; i < layoutArray.size(); i++) {
            // Each top-level element is built inside its own try, so one failing element is logged
            // and skipped while the rest are still added.
            try {
                addLayout(context,appWidgetId,layoutArray.getJSONObject(i),viewData,scale,childViews);
            } catch (Exception e) {
                Log.e("[widget_sdk]","解析UI对象失败:"+LogUtil.errorMsg(e));
            }
        }
        //根据widget的size来添加对应的面板，然后把更新完的的新布局加在rootView的root上
        int rootViewId;
        if ("small".equals(getSize())) {
            rootViewId = R.id.widget_small_root;
        } else if ("medium".equals(getSize())) {
            rootViewId = R.id.widget_medium_root;
        } else if ("large".equals(getSize())) {
            rootViewId = R.id.widget_large_root;
        } else {
            Log.i("[widget_sdk]","不正确的size:"+getSize());
            return null;
        }
        // The root is cleared first so repeated builds replace, rather than stack onto, the
        // previous content.
        rootView.removeAllViews(rootViewId);
        rootView.addView(rootViewId, childViews);
        return rootView;
    }

    /**
     * 添加UI对象的入口
     */
    private void addLayout(Context context,int widgetId,JSONObject layout, ViewData viewData,float scale, RemoteViews views) {
        // The parser is chosen by the element's "eId"; when no parser is found or it yields no
        // remote view, the element and its whole subtree are skipped.
        BaseParser baseParser = BaseParser.getParser(context,widgetId,layout.getString("eId"),viewData,scale,this);
        if (baseParser != null) {
            MyView myView = baseParser.parse(context,viewData);
            if (myView != null && myView.remoteView() != null) {
                // Children are added after their parent into the same flat container, not nested,
                // so the add order is depth-first.
                views.addView(R.id.one_layout_relative, myView.remoteView());
                JSONArray children = layout.getJSONArray("children");
                if (children != null && !children.isEmpty()) {
                    for (int i = 0; i < children.size(); i++) {
                        addLayout(context,widgetId,children.getJSONObject(i),viewData,scale,views);
                    }
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Below Android 12 the component disables itself, so the system stops offering and
        // updating this widget; DONT_KILL_APP keeps the app process alive.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            /** 系统版本过低时，通过PackageManager将此组件禁掉 */
            ComponentName mExtremeReviverComponentName = new ComponentName(context, getClass());
            PackageManager packageManager = context.getPackageManager();
            packageManager.setComponentEnabledSetting(mExtremeReviverComponentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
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
        update(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One task per id, and each anonymous task captures its own appWidgetId.
        for (int i=0; i<appWidgetIds.length; i++){
            int appWidgetId = appWidgetIds[i];
            new AsyncTask<Integer, Integer, ViewData>() {

                @Override
                protected ViewData doInBackground(Integer... integers) {
                    // The JSON fetch and image scan run in the background; only the build and
                    // update run on the main thread, in onPostExecute.
                    JSONObject view = getView(context, appWidgetId);
                    ImgManage imgManage = new ImgManage(context,mProvider,appWidgetId);
                    imgManage.scanImg(view,appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT),
                            appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
                    // The view may be null or empty here; buildRemoteViews then loads it from the
                    // layout asset instead.
                    return new ViewData(view, imgManage);
                }

                @Override
                protected void onPostExecute(ViewData viewData) {
                    updateAppWidget(context,appWidgetManager,appWidgetId,viewData);
                }
            }.execute(0);
        }
    }

    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, ViewData viewData) {
        //判断当前的appWidgetId是否有效
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }
        boolean isExist = false;
        for (int id : appWidgetIds) {
            if (id == appWidgetId) {
                isExist = true;
                break;
            }
        }
        if (isExist) {
            Log.i("[widget_sdk]", "update appWidgetId:" + appWidgetId);
            RemoteViews newViews = buildRemoteViews(context, appWidgetManager, appWidgetId, viewData);
            if (newViews == null) {
                Log.i("[widget_sdk]","default layout");
                // 如果新layout为空，直接使用默认布局
                newViews = new RemoteViews(context.getPackageName(), getDefaultLayout());
            }
            // Only this single id is updated, so the other instances of the provider keep their
            // current views.
            appWidgetManager.updateAppWidget(new int[]{appWidgetId}, newViews);
        } else {
            Log.i("[widget_sdk]", "appWidgetId does not exist:" + appWidgetId);
        }
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public int getWidth() {
        return this.width;
    }
}
