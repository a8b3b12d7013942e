package com.netease.ntunisdk.ccmomentsdk;

public final class R {
	private R() {}

	public static final class string {
		public static final int unisdk_ccmt_permission_tips = 0x7f050cc0;
		public static final int unisdk_ccmt_permission_to_setting_ression = 0x7f050cc1;
		public static final int unisdk_ccmt_permission_refuse_tip = 0x7f050cc2;
	}
}
