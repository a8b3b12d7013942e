package com.netease.dwrg;

public final class R {

	public static final class array {
		public static final int uni_gm_img_pick_dlg_items=0x7f060000;
		public static final int unisdk_country_codes=0x7f060001;
	}
	public static final class attr {
		/** 
        crop image style
	      <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
	or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
	*/
public static final int cropImageStyle=0x7f010000;
		/** 
        highlight color
	      <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
	"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
	<p>This may also be a reference to a resource (in the form
	"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
	theme attribute (in the form
	"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
	containing a value of this type.
	*/
public static final int highlightColor=0x7f010001;
		/** 
        Show handles
	      <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
	
	<p>This may also be a reference to a resource (in the form
	"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
	theme attribute (in the form
	"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
	containing a value of this type.
	*/
public static final int showHandles=0x7f010003;
		/** 
        Show thirds
	      <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
	
	
	*/
public static final int showThirds=0x7f010002;
  }
	public static final class bool {
		public static final int nxngpush_report_notification=0x7f070002;
		public static final int unisdk__config_landscape=0x7f070000;
		public static final int unisdk_common_isTablet=0x7f070001;
	}
	public static final class color {
		public static final int crop__button_bar=0x7f0a0001;
		public static final int crop__button_text=0x7f0a0002;
		public static final int crop__selector_focused=0x7f0a0003;
		public static final int crop__selector_pressed=0x7f0a0000;
		public static final int unisdk__anti_addiction_font_13=0x7f0a0004;
		public static final int unisdk__anti_addiction_font_15=0x7f0a0005;
		public static final int unisdk__font_h15=0x7f0a0006;
		public static final int unisdk__font_h15_pressed=0x7f0a0007;
		public static final int unisdk__font_h16=0x7f0a0008;
		public static final int unisdk__transparent=0x7f0a0009;
		public static final int unisdk_alert_dialog__selector_font_h15=0x7f0a000a;
	}
	public static final class dimen {
		public static final int crop__bar_height=0x7f080000;
		public static final int unisdk__anti_addiction_dialog_width=0x7f080001;
		public static final int unisdk__anti_addiction_font_13=0x7f080002;
		public static final int unisdk__anti_addiction_font_15=0x7f080003;
		public static final int unisdk__btn_02_height=0x7f080004;
		public static final int unisdk__btn_02_width=0x7f080005;
		public static final int unisdk__dialog_content_max_height=0x7f080006;
		public static final int unisdk__font_h15=0x7f080007;
		public static final int unisdk__font_h16=0x7f080008;
		public static final int unisdk__shadow_btn_02_landscape_height=0x7f080009;
		public static final int unisdk__space_10=0x7f08000a;
		public static final int unisdk__space_15=0x7f08000b;
		public static final int unisdk__space_20=0x7f08000c;
		public static final int unisdk__space_5=0x7f08000d;
		public static final int unisdk__space_53=0x7f08000e;
		public static final int unisdk__space_6=0x7f08000f;
		public static final int unisdk__space_9=0x7f080010;
		public static final int unisdk__window_inner_02_height=0x7f080011;
		public static final int unisdk__window_inner_02_width=0x7f080012;
	}
	public static final class drawable {
		public static final int battle_bg=0x7f020000;
		public static final int battle_matching_pic=0x7f020001;
		public static final int butcher_rank_pic_1=0x7f020002;
		public static final int butcher_rank_star=0x7f020003;
		public static final int civilian_rank_pic_1=0x7f020004;
		public static final int civilian_rank_star=0x7f020005;
		public static final int count_down_black=0x7f020006;
		public static final int crop__divider=0x7f020007;
		public static final int crop__ic_cancel=0x7f020008;
		public static final int crop__ic_done=0x7f020009;
		public static final int crop__selectable_background=0x7f02000a;
		public static final int crop__texture=0x7f02000b;
		public static final int crop__tile=0x7f02000c;
		public static final int edittext_bg=0x7f02000d;
		public static final int h55_black=0x7f02000e;
		public static final int ic_launcher=0x7f02000f;
		public static final int image_add=0x7f020010;
		public static final int image_appicon=0x7f020011;
		public static final int image_battle_bg_medium=0x7f020012;
		public static final int image_battle_highlight_pic=0x7f020013;
		public static final int image_battle_line=0x7f020014;
		public static final int image_battle_loading_bg_medium=0x7f020015;
		public static final int image_battle_rank_bg_mid=0x7f020016;
		public static final int image_battle_rank_pic=0x7f020017;
		public static final int image_bg_fullscreen=0x7f020018;
		public static final int image_black_bg=0x7f020019;
		public static final int image_black_bg_medium=0x7f02001a;
		public static final int image_blank=0x7f02001b;
		public static final int image_blue_bg_medium=0x7f02001c;
		public static final int image_blue_bg_small=0x7f02001d;
		public static final int image_butcher_star_medium_bg_h=0x7f02001e;
		public static final int image_caishi_line=0x7f02001f;
		public static final int image_calendar=0x7f020020;
		public static final int image_choose_big=0x7f020021;
		public static final int image_choose_small=0x7f020022;
		public static final int image_civilian_star_medium_bg_h=0x7f020023;
		public static final int image_cloudy_rainy=0x7f020024;
		public static final int image_condition_m=0x7f020025;
		public static final int image_condition_m_qunxiongzhulu=0x7f020026;
		public static final int image_condition_m_qunxiongzhulu2=0x7f020027;
		public static final int image_condition_m_zijinzhidian=0x7f020028;
		public static final int image_condition_m_zijinzhidian2=0x7f020029;
		public static final int image_condition_s=0x7f02002a;
		public static final int image_condition_s_qunxiongzhulu=0x7f02002b;
		public static final int image_condition_s_qunxiongzhulu2=0x7f02002c;
		public static final int image_condition_s_qunxiongzhulu_line=0x7f02002d;
		public static final int image_condition_s_zijinzhidian=0x7f02002e;
		public static final int image_condition_s_zijinzhidian2=0x7f02002f;
		public static final int image_display=0x7f020030;
		public static final int image_display_jianbian1=0x7f020031;
		public static final int image_display_jianbian2=0x7f020032;
		public static final int image_display_m=0x7f020033;
		public static final int image_dou5=0x7f020034;
		public static final int image_fengexian=0x7f020035;
		public static final int image_fengexian1=0x7f020036;
		public static final int image_flag_qxzl=0x7f020037;
		public static final int image_flag_qxzl_empty=0x7f020038;
		public static final int image_flag_zjzd=0x7f020039;
		public static final int image_flag_zjzd_empty=0x7f02003a;
		public static final int image_game_m=0x7f02003b;
		public static final int image_game_s=0x7f02003c;
		public static final int image_gold=0x7f02003d;
		public static final int image_icon_yi=0x7f02003e;
		public static final int image_level_qxzl_baijin1=0x7f02003f;
		public static final int image_level_qxzl_baijin2=0x7f020040;
		public static final int image_level_qxzl_baijin3=0x7f020041;
		public static final int image_level_qxzl_baiyin1=0x7f020042;
		public static final int image_level_qxzl_baiyin2=0x7f020043;
		public static final int image_level_qxzl_huangjin1=0x7f020044;
		public static final int image_level_qxzl_huangjin2=0x7f020045;
		public static final int image_level_qxzl_qingtong1=0x7f020046;
		public static final int image_level_qxzl_qingtong2=0x7f020047;
		public static final int image_level_qxzl_s_wangzhe=0x7f020048;
		public static final int image_level_qxzl_s_zuanshi1=0x7f020049;
		public static final int image_level_qxzl_s_zuanshi2=0x7f02004a;
		public static final int image_level_qxzl_s_zuanshi3=0x7f02004b;
		public static final int image_level_qxzl_s_zuasnhi4=0x7f02004c;
		public static final int image_level_qxzl_wangzhe=0x7f02004d;
		public static final int image_level_qxzl_zuanshi1=0x7f02004e;
		public static final int image_level_qxzl_zuanshi2=0x7f02004f;
		public static final int image_level_qxzl_zuanshi3=0x7f020050;
		public static final int image_level_qxzl_zuanshi4=0x7f020051;
		public static final int image_level_s_baijin1=0x7f020052;
		public static final int image_level_s_baijin2=0x7f020053;
		public static final int image_level_s_baijin3=0x7f020054;
		public static final int image_level_s_baiyin1=0x7f020055;
		public static final int image_level_s_baiyin2=0x7f020056;
		public static final int image_level_s_huangjin1=0x7f020057;
		public static final int image_level_s_huangjin2=0x7f020058;
		public static final int image_level_s_qingtong1=0x7f020059;
		public static final int image_level_s_qingtong2=0x7f02005a;
		public static final int image_level_zjzd_baijin1=0x7f02005b;
		public static final int image_level_zjzd_baijin2=0x7f02005c;
		public static final int image_level_zjzd_baijin3=0x7f02005d;
		public static final int image_level_zjzd_baiyin1=0x7f02005e;
		public static final int image_level_zjzd_baiyin2=0x7f02005f;
		public static final int image_level_zjzd_huangjin1=0x7f020060;
		public static final int image_level_zjzd_huangjin2=0x7f020061;
		public static final int image_level_zjzd_qingtong1=0x7f020062;
		public static final int image_level_zjzd_qingtong2=0x7f020063;
		public static final int image_level_zjzd_s_wangzhe=0x7f020064;
		public static final int image_level_zjzd_s_zuanshi1=0x7f020065;
		public static final int image_level_zjzd_s_zuanshi2=0x7f020066;
		public static final int image_level_zjzd_s_zuanshi3=0x7f020067;
		public static final int image_level_zjzd_s_zuanshi4=0x7f020068;
		public static final int image_level_zjzd_wangzhe=0x7f020069;
		public static final int image_level_zjzd_zuanshi1=0x7f02006a;
		public static final int image_level_zjzd_zuanshi2=0x7f02006b;
		public static final int image_level_zjzd_zuanshi3=0x7f02006c;
		public static final int image_level_zjzd_zuanshi4=0x7f02006d;
		public static final int image_login_big=0x7f02006e;
		public static final int image_login_small=0x7f02006f;
		public static final int image_mn_olivia=0x7f020070;
		public static final int image_npc_choose=0x7f020071;
		public static final int image_npc_login=0x7f020072;
		public static final int image_npc_shock=0x7f020073;
		public static final int image_npc_wink=0x7f020074;
		public static final int image_qxzl_jianbian=0x7f020075;
		public static final int image_qxzl_jianbian_big=0x7f020076;
		public static final int image_rainy_small=0x7f020077;
		public static final int image_rank_bg_small=0x7f020078;
		public static final int image_reborn=0x7f020079;
		public static final int image_red_bg_medium=0x7f02007a;
		public static final int image_red_bg_small=0x7f02007b;
		public static final int image_saishi_bg_medium=0x7f02007c;
		public static final int image_saishi_bg_small=0x7f02007d;
		public static final int image_saishi_logo=0x7f02007e;
		public static final int image_star_small_bg_h=0x7f02007f;
		public static final int image_vs_medium=0x7f020080;
		public static final int image_vs_small=0x7f020081;
		public static final int image_weibo=0x7f020082;
		public static final int image_word_bg_small=0x7f020083;
		public static final int image_xrock=0x7f020084;
		public static final int image_zjzd_jianbian=0x7f020085;
		public static final int image_zjzd_jianbian_big=0x7f020086;
		public static final int init=0x7f020087;
		public static final int init_engine=0x7f020088;
		public static final int nguwidgetkit_qingganpeiban_gengxinzhong_medium_previewimage=0x7f020089;
		public static final int nguwidgetkit_qingganpeiban_gengxinzhong_small_previewimage=0x7f02008a;
		public static final int nguwidgetkit_qingganpeiban_medium_previewimage=0x7f02008b;
		public static final int nguwidgetkit_qingganpeiban_small_previewimage=0x7f02008c;
		public static final int nguwidgetkit_qingganpeiban_weidenglu_medium_previewimage=0x7f02008d;
		public static final int nguwidgetkit_qingganpeiban_weidenglu_small_previewimage=0x7f02008e;
		public static final int nguwidgetkit_saishiyugao_gengxinzhong_medium_previewimage=0x7f02008f;
		public static final int nguwidgetkit_saishiyugao_gengxinzhong_small_previewimage=0x7f020090;
		public static final int nguwidgetkit_saishiyugao_medium_previewimage=0x7f020091;
		public static final int nguwidgetkit_saishiyugao_small_previewimage=0x7f020092;
		public static final int nguwidgetkit_saishiyugao_weidenglu_medium_previewimage=0x7f020093;
		public static final int nguwidgetkit_saishiyugao_weidenglu_small_previewimage=0x7f020094;
		public static final int nguwidgetkit_zhandoujingji_gengxinzhong_medium_previewimage=0x7f020095;
		public static final int nguwidgetkit_zhandoujingji_gengxinzhong_small_previewimage=0x7f020096;
		public static final int nguwidgetkit_zhandoujingji_medium_previewimage=0x7f020097;
		public static final int nguwidgetkit_zhandoujingji_small_previewimage=0x7f020098;
		public static final int nguwidgetkit_zhandoujingji_weidenglu_medium_previewimage=0x7f020099;
		public static final int nguwidgetkit_zhandoujingji_weidenglu_small_previewimage=0x7f02009a;
		public static final int notification=0x7f02009b;
		public static final int notify_panel_notification_icon_bg=0x7f02009c;
		public static final int race_logo=0x7f02009d;
		public static final int rank_pic_1=0x7f02009e;
		public static final int rank_star_2=0x7f02009f;
		public static final int saishi_bg=0x7f0200a0;
		public static final int saishi_empty_bg_medium=0x7f0200a1;
		public static final int saishi_empty_bg_small=0x7f0200a2;
		public static final int shot_large=0x7f0200a3;
		public static final int shot_medium=0x7f0200a4;
		public static final int shot_small=0x7f0200a5;
		public static final int top_star_medium=0x7f0200a6;
		public static final int top_star_small=0x7f0200a7;
		public static final int uni_comm_btn=0x7f0200a8;
		public static final int uni_comm_form_bkg=0x7f0200a9;
		public static final int uni_comm_ibtn_close=0x7f0200aa;
		public static final int uni_comm_ibtn_eyes=0x7f0200ab;
		public static final int uni_comm_ic_account=0x7f0200ac;
		public static final int uni_comm_ic_close_normal=0x7f0200ad;
		public static final int uni_comm_ic_close_pressed=0x7f0200ae;
		public static final int uni_comm_ic_delete=0x7f0200af;
		public static final int uni_comm_ic_eye_close=0x7f0200b0;
		public static final int uni_comm_ic_eye_open=0x7f0200b1;
		public static final int uni_comm_ic_password=0x7f0200b2;
		public static final int uni_comm_tiffany_bkg_normal=0x7f0200b3;
		public static final int uni_comm_tiffany_bkg_pressed=0x7f0200b4;
		public static final int uni_comm_white_bkg=0x7f0200b5;
		public static final int unisdk_alert_dialog__img_bg=0x7f0200b6;
		public static final int unisdk_alert_dialog__negative_btn=0x7f0200b7;
		public static final int unisdk_alert_dialog__negative_btn_normal=0x7f0200b8;
		public static final int unisdk_alert_dialog__negative_btn_pressed=0x7f0200b9;
		public static final int unisdk_alert_dialog__positive_btn=0x7f0200ba;
		public static final int unisdk_alert_dialog__positive_btn_normal=0x7f0200bb;
		public static final int unisdk_alert_dialog__positive_btn_pressed=0x7f0200bc;
		public static final int unisdk_webview_close=0x7f0200bd;
		public static final int weather_empty_bg=0x7f0200be;
		public static final int weather_medium_bg_1=0x7f0200bf;
		public static final int weather_medium_empty_bg=0x7f0200c0;
		public static final int weather_small_bg_1=0x7f0200c1;
		public static final int zhandou_bg_small=0x7f0200c2;
		public static final int zhandou_empty_bg_small=0x7f0200c3;
	}
	public static final class id {
		public static final int ButtonCancel=0x7f0b000e;
		public static final int ButtonComfirm=0x7f0b000d;
		public static final int ButtonRsyncAll=0x7f0b0047;
		public static final int always=0x7f0b0000;
		public static final int appIcon=0x7f0b0016;
		public static final int btn_cancel=0x7f0b000a;
		public static final int btn_done=0x7f0b000b;
		public static final int buttonRsyncScript=0x7f0b0048;
		public static final int buttonStartEngine=0x7f0b0046;
		public static final int changing=0x7f0b0001;
		public static final int crop_image=0x7f0b0009;
		public static final int description=0x7f0b001c;
		public static final int done_cancel_bar=0x7f0b0008;
		public static final int edit_text=0x7f0b000f;
		public static final int labelConnectServer=0x7f0b0049;
		public static final int labelDumpText=0x7f0b000c;
		public static final int labelUpdateStatus=0x7f0b004a;
		public static final int never=0x7f0b0002;
		public static final int notificationLayout=0x7f0b0015;
		public static final int one_image=0x7f0b0010;
		public static final int one_layout_frame=0x7f0b0011;
		public static final int one_layout_linear=0x7f0b0012;
		public static final int one_layout_relative=0x7f0b0013;
		public static final int one_text=0x7f0b0014;
		public static final int progressBar1=0x7f0b0044;
		public static final int progress_bar=0x7f0b001b;
		public static final int progress_bar_frame=0x7f0b001a;
		public static final int progress_text=0x7f0b0017;
		public static final int surfaceView1=0x7f0b0045;
		public static final int time_remaining=0x7f0b0019;
		public static final int title=0x7f0b0018;
		public static final int uni_comm_btn_exit=0x7f0b0022;
		public static final int uni_comm_btn_login=0x7f0b002a;
		public static final int uni_comm_btn_order_fail=0x7f0b0034;
		public static final int uni_comm_btn_order_suc=0x7f0b0033;
		public static final int uni_comm_btn_order_unknown=0x7f0b0035;
		public static final int uni_comm_btn_protocol_agree=0x7f0b0038;
		public static final int uni_comm_btn_protocol_confirm=0x7f0b0037;
		public static final int uni_comm_btn_protocol_reject=0x7f0b0039;
		public static final int uni_comm_btn_todo=0x7f0b0020;
		public static final int uni_comm_edit_account=0x7f0b0026;
		public static final int uni_comm_edit_psw=0x7f0b0029;
		public static final int uni_comm_ibtn_cancel_apis=0x7f0b001d;
		public static final int uni_comm_ibtn_cancel_exit=0x7f0b0021;
		public static final int uni_comm_ibtn_cancel_manager=0x7f0b002b;
		public static final int uni_comm_ibtn_cancel_protocol=0x7f0b0036;
		public static final int uni_comm_ibtn_cancel_usrinfo=0x7f0b003b;
		public static final int uni_comm_ic_account_left=0x7f0b0024;
		public static final int uni_comm_ic_account_right=0x7f0b0025;
		public static final int uni_comm_ic_cancel_login=0x7f0b0023;
		public static final int uni_comm_ic_cancel_pay=0x7f0b002f;
		public static final int uni_comm_ic_psw_left=0x7f0b0027;
		public static final int uni_comm_ic_psw_right=0x7f0b0028;
		public static final int uni_comm_id_apis=0x7f0b002d;
		public static final int uni_comm_id_logout=0x7f0b002c;
		public static final int uni_comm_id_orders=0x7f0b002e;
		public static final int uni_comm_tv_apis1=0x7f0b001e;
		public static final int uni_comm_tv_apis2=0x7f0b001f;
		public static final int uni_comm_tv_pid=0x7f0b0032;
		public static final int uni_comm_tv_price=0x7f0b0030;
		public static final int uni_comm_tv_product_info=0x7f0b0031;
		public static final int uni_comm_tv_usrinfo=0x7f0b003c;
		public static final int uni_comm_tv_usrinfo_title=0x7f0b003a;
		public static final int unisdk__alert_btn_divider=0x7f0b0042;
		public static final int unisdk__alert_dialog_footer=0x7f0b003d;
		public static final int unisdk__alert_dialog_selector=0x7f0b0040;
		public static final int unisdk__alert_message=0x7f0b003f;
		public static final int unisdk__alert_negative=0x7f0b0041;
		public static final int unisdk__alert_positive=0x7f0b0043;
		public static final int unisdk__alert_title=0x7f0b003e;
		public static final int widget_large_root=0x7f0b004b;
		public static final int widget_main_exit=0x7f0b0006;
		public static final int widget_main_login=0x7f0b0007;
		public static final int widget_main_roleid=0x7f0b0005;
		public static final int widget_main_server=0x7f0b0004;
		public static final int widget_medium_root=0x7f0b004c;
		public static final int widget_small_root=0x7f0b004d;
		public static final int widget_used_ids=0x7f0b0003;
	}
	public static final class layout {
		public static final int activity_ux_widget_receive=0x7f030000;
		public static final int activity_ux_widget_setting=0x7f030001;
		public static final int crop__activity_crop=0x7f030002;
		public static final int crop__layout_done_cancel=0x7f030003;
		public static final int dumpview=0x7f030004;
		public static final int inputview=0x7f030005;
		public static final int inputview2=0x7f030006;
		public static final int main=0x7f030007;
		public static final int one_image=0x7f030008;
		public static final int one_layout_frame=0x7f030009;
		public static final int one_layout_linear_h=0x7f03000a;
		public static final int one_layout_linear_v=0x7f03000b;
		public static final int one_layout_relative=0x7f03000c;
		public static final int one_text=0x7f03000d;
		public static final int one_text_bold=0x7f03000e;
		public static final int one_text_italic=0x7f03000f;
		public static final int qingganpeiban_medium_empty=0x7f030010;
		public static final int qingganpeiban_medium_snapshot=0x7f030011;
		public static final int qingganpeiban_small_empty=0x7f030012;
		public static final int qingganpeiban_small_snapshot=0x7f030013;
		public static final int saishiyugao_medium_empty=0x7f030014;
		public static final int saishiyugao_medium_snapshot=0x7f030015;
		public static final int saishiyugao_small_empty=0x7f030016;
		public static final int saishiyugao_small_snapshot=0x7f030017;
		public static final int status_bar_ongoing_event_progress_bar=0x7f030018;
		public static final int uni_comm_apis=0x7f030019;
		public static final int uni_comm_exit=0x7f03001a;
		public static final int uni_comm_login=0x7f03001b;
		public static final int uni_comm_manager=0x7f03001c;
		public static final int uni_comm_pay=0x7f03001d;
		public static final int uni_comm_protocol=0x7f03001e;
		public static final int uni_comm_uerinfo=0x7f03001f;
		public static final int unisdk_alert_dialog_view=0x7f030020;
		public static final int unisdk_login_loading_progressdialog=0x7f030021;
		public static final int unisdk_webview_progressdialog=0x7f030022;
		public static final int videoview=0x7f030023;
		public static final int welcomeview=0x7f030024;
		public static final int widget_large_empty=0x7f030025;
		public static final int widget_large_layout=0x7f030026;
		public static final int widget_large_snapshot=0x7f030027;
		public static final int widget_medium_empty=0x7f030028;
		public static final int widget_medium_layout=0x7f030029;
		public static final int widget_medium_snapshot=0x7f03002a;
		public static final int widget_small_empty=0x7f03002b;
		public static final int widget_small_layout=0x7f03002c;
		public static final int widget_small_snapshot=0x7f03002d;
		public static final int zhandoujingji_medium_empty=0x7f03002e;
		public static final int zhandoujingji_medium_snapshot=0x7f03002f;
		public static final int zhandoujingji_small_empty=0x7f030030;
		public static final int zhandoujingji_small_snapshot=0x7f030031;
	}
	public static final class string {
		public static final int NEED_CELLULAR_PERMISSION=0x7f05000d;
		public static final int app_name=0x7f05000e;
		public static final int crop__cancel=0x7f050000;
		public static final int crop__done=0x7f050001;
		public static final int crop__pick_error=0x7f050002;
		public static final int crop__saving=0x7f050003;
		public static final int crop__wait=0x7f050004;
		public static final int exit=0x7f05000f;
		public static final int exit_cht=0x7f050010;
		public static final int exit_jp=0x7f050011;
		public static final int export_ef_alert_cancel=0x7f050012;
		public static final int export_ef_alert_confirm=0x7f050013;
		public static final int export_ef_alert_message=0x7f050014;
		public static final int export_ef_alert_title=0x7f050015;
		public static final int kilobytes_per_second=0x7f050016;
		public static final int neox_abort=0x7f050017;
		public static final int neox_available=0x7f050018;
		public static final int neox_back=0x7f050019;
		public static final int neox_cancel=0x7f05001a;
		public static final int neox_close=0x7f05001b;
		public static final int neox_confirm=0x7f05001c;
		public static final int neox_confirm_cht=0x7f05001d;
		public static final int neox_confirm_jp=0x7f05001e;
		public static final int neox_dumpview_cancel=0x7f05001f;
		public static final int neox_dumpview_confirm=0x7f050020;
		public static final int neox_dumpview_label=0x7f050021;
		public static final int neox_forward=0x7f050022;
		public static final int neox_hello=0x7f050023;
		public static final int neox_ignore=0x7f050024;
		public static final int neox_launcher_adjust_res=0x7f050025;
		public static final int neox_launcher_asset_size_to_copy=0x7f050026;
		public static final int neox_launcher_auto_res=0x7f050027;
		public static final int neox_launcher_check_update=0x7f050028;
		public static final int neox_launcher_continue=0x7f050029;
		public static final int neox_launcher_copy_data=0x7f05002a;
		public static final int neox_launcher_copying=0x7f05002b;
		public static final int neox_launcher_data_dir=0x7f05002c;
		public static final int neox_launcher_data_sd=0x7f05002d;
		public static final int neox_launcher_device_test=0x7f05002e;
		public static final int neox_launcher_downloading=0x7f05002f;
		public static final int neox_launcher_external_sd=0x7f050030;
		public static final int neox_launcher_failure=0x7f050031;
		public static final int neox_launcher_failure_checkupdate=0x7f050032;
		public static final int neox_launcher_failure_engine=0x7f050033;
		public static final int neox_launcher_internal_sd=0x7f050034;
		public static final int neox_launcher_multithread_gpures=0x7f050035;
		public static final int neox_launcher_multithread_render=0x7f050036;
		public static final int neox_launcher_network_error=0x7f050037;
		public static final int neox_launcher_no_enough_space=0x7f050038;
		public static final int neox_launcher_not_wifi=0x7f050039;
		public static final int neox_launcher_start_game=0x7f05003a;
		public static final int neox_launcher_stop=0x7f05003b;
		public static final int neox_launcher_updating=0x7f05003c;
		public static final int neox_launcher_warn=0x7f05003d;
		public static final int neox_no=0x7f05003e;
		public static final int neox_pick_from_camera=0x7f05003f;
		public static final int neox_pick_from_library=0x7f050040;
		public static final int neox_pick_image=0x7f050041;
		public static final int neox_reload=0x7f050042;
		public static final int neox_retry=0x7f050043;
		public static final int neox_root=0x7f050044;
		public static final int neox_settings=0x7f050045;
		public static final int neox_settings_cht=0x7f050046;
		public static final int neox_settings_jp=0x7f050047;
		public static final int neox_unavailable=0x7f050048;
		public static final int neox_version_name=0x7f050049;
		public static final int neox_welcomeview_rsync_all=0x7f05004a;
		public static final int neox_welcomeview_rsync_script=0x7f05004b;
		public static final int neox_welcomeview_start_engine=0x7f05004c;
		public static final int neox_welcomeview_total_update_file_num=0x7f05004d;
		public static final int neox_welcomeview_updated_file_num=0x7f05004e;
		public static final int neox_yes=0x7f05004f;
		public static final int notification_download_complete=0x7f050050;
		public static final int notification_download_failed=0x7f050051;
		public static final int nxcrashhunter_appkey=0x7f050052;
		public static final int nxcrashhunter_project=0x7f050053;
		public static final int nxcrashhunter_url=0x7f050054;
		public static final int nxngpush_oppo_channel_id=0x7f050055;
		public static final int nxngpush_oppo_channel_name=0x7f050056;
		public static final int nxngpush_oppo_group_id=0x7f050057;
		public static final int nxngpush_oppo_group_name=0x7f050058;
		public static final int obb_file_checking=0x7f050059;
		public static final int obb_file_error_msg_1=0x7f05005a;
		public static final int obb_file_error_msg_1_cht=0x7f05005b;
		public static final int obb_file_error_msg_1_jp=0x7f05005c;
		public static final int obb_file_error_msg_2=0x7f05005d;
		public static final int obb_file_error_msg_2_cht=0x7f05005e;
		public static final int obb_file_error_msg_2_jp=0x7f05005f;
		public static final int permission_error_msg=0x7f050060;
		public static final int state_completed=0x7f050061;
		public static final int state_connecting=0x7f050062;
		public static final int state_downloading=0x7f050063;
		public static final int state_failed=0x7f050064;
		public static final int state_failed_cancelled=0x7f050065;
		public static final int state_failed_fetching_url=0x7f050066;
		public static final int state_failed_sdcard_full=0x7f050067;
		public static final int state_failed_unlicensed=0x7f050068;
		public static final int state_fetching_url=0x7f050069;
		public static final int state_idle=0x7f05006a;
		public static final int state_paused_by_request=0x7f05006b;
		public static final int state_paused_network_setup_failure=0x7f05006c;
		public static final int state_paused_network_unavailable=0x7f05006d;
		public static final int state_paused_roaming=0x7f05006e;
		public static final int state_paused_sdcard_unavailable=0x7f05006f;
		public static final int state_paused_wifi_disabled=0x7f050070;
		public static final int state_paused_wifi_unavailable=0x7f050071;
		public static final int state_unknown=0x7f050072;
		public static final int time_remaining=0x7f050073;
		public static final int time_remaining_notification=0x7f050074;
		public static final int uni_gm_f_close=0x7f050005;
		public static final int uni_gm_f_close_cancel=0x7f050006;
		public static final int uni_gm_f_close_confirm1=0x7f050007;
		public static final int uni_gm_f_close_confirm2=0x7f050008;
		public static final int uni_gm_f_close_sure=0x7f050009;
		public static final int uni_gm_f_msg=0x7f05000a;
		public static final int uni_gm_f_private=0x7f05000b;
		public static final int uni_gm_img_pick_dlg_title=0x7f05000c;
		public static final int unisdk_alert_dialog_info=0x7f050075;
		public static final int unisdk_alert_dialog_positive=0x7f050076;
		public static final int unisdk_alert_dialog_tips=0x7f050077;
		public static final int widget_large_description=0x7f050078;
		public static final int widget_medium_description=0x7f050079;
		public static final int widget_small_description=0x7f05007a;
	}
	public static final class style {
		public static final int ButtonBackground=0x7f090003;
		public static final int Crop=0x7f090004;
		public static final int Crop_ActionButton=0x7f090005;
		public static final int Crop_ActionButtonText=0x7f090006;
		public static final int Crop_ActionButtonText_Cancel=0x7f090007;
		public static final int Crop_ActionButtonText_Done=0x7f090008;
		public static final int Crop_DoneCancelBar=0x7f090009;
		public static final int NotificationText=0x7f090001;
		public static final int NotificationTextSecondary=0x7f090000;
		public static final int NotificationTextShadow=0x7f09000a;
		public static final int NotificationTitle=0x7f090002;
		public static final int UniAlertDialog=0x7f09000b;
		public static final int UniAlertDialog_AlertDialog=0x7f090018;
		public static final int UniAlertDialog_AntiAddiction=0x7f09000c;
		public static final int UniAlertDialog_AntiAddiction_FontTheme=0x7f09000d;
		public static final int UniAlertDialog_AntiAddiction_FontTheme_H13=0x7f09000e;
		public static final int UniAlertDialog_AntiAddiction_FontTheme_H15=0x7f09000f;
		public static final int UniAlertDialog_FontTheme=0x7f090010;
		public static final int UniAlertDialog_FontTheme_H15=0x7f090011;
		public static final int UniAlertDialog_FontTheme_H16=0x7f090012;
		public static final int UniAlertDialog_Shadow=0x7f090013;
		public static final int UniAlertDialog_Shadow_02=0x7f090014;
		public static final int UniAlertDialog_Window=0x7f090015;
		public static final int UniAlertDialog_Window_02=0x7f090016;
		public static final int UniAlertDialog_Window_02_Dialog=0x7f090017;
		public static final int UniCommTransparent=0x7f090019;
		public static final int unisdk_webview_dialog=0x7f09001a;
	}
	public static final class styleable {
		/** Attributes that can be used with a CropImageView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #CropImageView_highlightColor com.netease.dwrg:highlightColor}</code></td><td>highlight color</td></tr>
           <tr><td><code>{@link #CropImageView_showHandles com.netease.dwrg:showHandles}</code></td><td>Show handles</td></tr>
           <tr><td><code>{@link #CropImageView_showThirds com.netease.dwrg:showThirds}</code></td><td>Show thirds</td></tr>
           </table>
           @see #CropImageView_highlightColor
           @see #CropImageView_showHandles
           @see #CropImageView_showThirds
         */
public static final int[] CropImageView={
0x7f010001, 0x7f010002, 0x7f010003
};
		/**
	  <p>This symbol is the offset where the {@link com.netease.dwrg.R.attr#highlightColor}
	  attribute's value can be found in the {@link #CropImageView} array.


	  <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
	"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
	@attr name com.netease.dwrg:highlightColor
	*/
public static final int CropImageView_highlightColor=0;
		/**
	  <p>This symbol is the offset where the {@link com.netease.dwrg.R.attr#showHandles}
	  attribute's value can be found in the {@link #CropImageView} array.


	  <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".

	<p>This may also be a reference to a resource (in the form
	"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
	theme attribute (in the form
	"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
	containing a value of this type.
	@attr name com.netease.dwrg:showHandles
	*/
public static final int CropImageView_showHandles=2;
		/**
	  <p>This symbol is the offset where the {@link com.netease.dwrg.R.attr#showThirds}
	  attribute's value can be found in the {@link #CropImageView} array.


	  <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
	@attr name com.netease.dwrg:showThirds
	*/
public static final int CropImageView_showThirds=1;
	};
	public static final class xml {
		public static final int network_security_config=0x7f040000;
		public static final int qingganpeiban_medium=0x7f040001;
		public static final int qingganpeiban_small=0x7f040002;
		public static final int saishiyugao_medium=0x7f040003;
		public static final int saishiyugao_small=0x7f040004;
		public static final int widget_large=0x7f040005;
		public static final int widget_middle=0x7f040006;
		public static final int widget_small=0x7f040007;
		public static final int zhandoujingji_medium=0x7f040008;
		public static final int zhandoujingji_small=0x7f040009;
	}
}
