package com.netease.ntunisdk.modules.permission;

public final class R {
	private R() {}

	public static final class id {
		public static final int netease_permissionkit_sdk__content = 2131428179;
		public static final int netease_permissionkit_sdk__dialog_ui_btn_positive = 2131428181;
		public static final int netease_permissionkit_sdk__dialog_ui_btn_negative = 2131428180;
		public static final int netease_permissionkit_sdk__dialog_ui_button_bg = 2131428182;
		public static final int netease_permissionkit_sdk__divide_line = 2131428188;
		public static final int netease_permissionkit_sdk__toast_content = 2131428189;
		public static final int dialog_ui_btn_2=2131428178;
		public static final int netease_permissionkit_sdk__dialog_ui_cb =2131428184;
		public static final int netease_permissionkit_sdk__dialog_ui_cb_tv=2131428185;
		public static final int netease_permissionkit_sdk__dialog_ui_rl=2131428186;
		public static final int netease_permissionkit_sdk__dialog_ui_button_rl = 2131428183;
		public static final int netease_permissionkit_sdk__dialog_ui_rootview = 2131428187;
		public static final int permission_02_selector = 2131428190;
		public static final int permission_btn_01_pressed = 2131428191;
		public static final int permission_btn_02_normal = 2131428192;
		public static final int permission_btn_02_pressed = 2131428193;

		private id() {}
	}

	public static final class layout {
		public static final int netease_permissionkit_sdk__dialog_ui = 2130903331;
		public static final int netease_permissionkit_sdk__toast_layout = 2130903332;

		private layout() {}
	}

	public static final class drawable {
		public static final int netease_permissionkit_sdk__permission_btn_01_normal = 2130838414;
		public static final int netease_permissionkit_sdk__permission_popup_bg = 2130838420;
		public static final int netease_permissionkit_sdk__permission_btn_01_pressed = 2130838415;
		public static final int netease_permissionkit_sdk__permission_btn_02_normal = 2130838416;
		public static final int netease_permissionkit_sdk__permission_btn_02_pressed = 2130838417;
		public static final int netease_permissionkit_sdk__permission_line = 2130838418;
		public static final int netease_permissionkit_sdk__toast_background = 2130838419;
		public static final int netease_permissionkit_sdk__dialog_ui_right_btn = 2130838413;
		public static final int netease_permissionkit_sdk__dialog_ui_left_btn=2130838412;

		private drawable() {}
	}

	public static final class color {
		public static final int netease_permissionkit_sdk__pe_1 = 2131362197;
		public static final int netease_permissionkit_sdk__pe_2 = 2131362198;
		public static final int netease_permissionkit_sdk__pe_3 = 2131362199;
		public static final int netease_permissionkit_sdk__pe_5 = 2131362200;

		private color() {}
	}

	public static final class dimen {
		public static final int netease_permissionkit_sdk__height_15 = 2131231462;
		public static final int netease_permissionkit_sdk__height_35 = 2131231463;
		public static final int netease_permissionkit_sdk__margin_15 = 2131231464;
		public static final int netease_permissionkit_sdk__margin_20 = 2131231465;
		public static final int netease_permissionkit_sdk__margin_minus_2 = 2131231466;
		public static final int netease_permissionkit_sdk__margin_minus_7 = 2131231467;
		public static final int netease_permissionkit_sdk__padding_5 = 2131231468;
		public static final int netease_permissionkit_sdk__text_12 = 2131231469;
		public static final int netease_permissionkit_sdk__text_15 = 2131231470;
		public static final int netease_permissionkit_sdk__width_1 = 2131231471;
		public static final int netease_permissionkit_sdk__width_280 = 2131231472;

		private dimen() {}
	}

	public static final class string {
		public static final int netease_permissionkit_sdk__cancel = 2131034829;
		public static final int netease_permissionkit_sdk__continue = 2131034830;
		public static final int netease_permissionkit_sdk__goto_settings = 2131034831;
		public static final int netease_permissionkit_sdk__goto_settings_tip = 2131034832;
		public static final int netease_permissionkit_sdk__refuse_tip = 2131034833;

		private string() {}
	}

	public static final class integer {
		public static final int netease_permissionkit_sdk__line_2 = 2131623970;
		public static final int netease_permissionkit_sdk__line_3 = 2131623971;
		public static final int netease_permissionkit_sdk__line_6 = 2131623972;

		private integer() {}
	}
}
