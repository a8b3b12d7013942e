/*
 * Supplies the cookie operations for the deprecated CookieSyncManager route: removals go straight
 * to the CookieManager singleton, and syncing runs through a CookieSyncManager created from a
 * Context.
 */
package com.galratix.android.sdk.olgid.net.cookie.legacy;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.galratix.android.sdk.olgid.net.cookie.DmmOlgIdCookieUtil;

/**
 * Cookie管理ユーティリティ.
 * CookieSyncManager を使用する旧API用の実装.
 *
 */
///CLOVER:OFF
@SuppressWarnings("deprecation")
public final class DmmOlgIdLegacyCookieUtil extends DmmOlgIdCookieUtil {

	@Override
    protected void removeAllCookie() {
        CookieManager.getInstance().removeAllCookie();
    }

	@Override
    protected void removeExpiredCookie() {
        CookieManager.getInstance().removeExpiredCookie();
    }

	@Override
    protected void startSync(final Context context) {
        CookieSyncManager.createInstance(context).startSync();
    }

	@Override
	protected void sync() {
        // This reuses the manager built by startSync(Context), so that method must run first;
        // CookieSyncManager.getInstance throws IllegalStateException before createInstance has
        // been called.
        CookieSyncManager.getInstance().startSync();
	}
}
///CLOVER:ON
