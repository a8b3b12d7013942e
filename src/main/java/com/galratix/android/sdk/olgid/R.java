package com.galratix.android.sdk.olgid;

public final class R {
	
	public static final class raw{
		public static final int cacert_develop = 0x7f110001;
		public static final int cacert_one_time = 0x7f110002;
		public static final int cacert_staging = 0x7f110003;
	}

	public static final class string {
		public static final int app_name = 0x7f05000e;
		public static final int error_network_message 				= 0x7f0502b4;
		public static final int error_no_network_message 			= 0x7f0502b5;
		public static final int error_system_message 				= 0x7f0502b6;
		public static final int dmm_olgid_sdk_activity_title_register_profile	= 0x7f050295;
		public static final int dmm_olgid_sdk_already_register_profile 			= 0x7f050296;
		public static final int dmm_olgid_sdk_black_status_user 				= 0x7f050297;
		public static final int dmm_olgid_sdk_cannot_get_application_info 		= 0x7f050298;
		public static final int dmm_olgid_sdk_close 							= 0x7f050299;
		public static final int dmm_olgid_sdk_logical_error_title 				= 0x7f05029a;
		public static final int dmm_olgid_sdk_login_title 						= 0x7f05029b;
		public static final int dmm_olgid_sdk_network_error_body 				= 0x7f05029c;
		public static final int dmm_olgid_sdk_network_error_title 				= 0x7f05029d;
		public static final int dmm_olgid_sdk_network_status_error 				= 0x7f05029e;
		public static final int dmm_olgid_sdk_register_title 					= 0x7f05029f;
		public static final int dmm_olgid_sdk_sandbox_login_activity_title 		= 0x7f0502a0;
		public static final int dmm_olgid_sdk_sandbox_login_announce 			= 0x7f0502a1;
		public static final int dmm_olgid_sdk_sandbox_login_button_alternative 	= 0x7f0502a2;
		public static final int dmm_olgid_sdk_sandbox_login_connecting 			= 0x7f0502a3;
		public static final int dmm_olgid_sdk_sandbox_login_connection_failed 	= 0x7f0502a4;
		public static final int dmm_olgid_sdk_sandbox_login_copyright 			= 0x7f0502a5;
		public static final int dmm_olgid_sdk_sandbox_login_grade_error 		= 0x7f0502a6;
		public static final int dmm_olgid_sdk_sandbox_login_id_hint 			= 0x7f0502a7;
		public static final int dmm_olgid_sdk_sandbox_login_parse_failed 			= 0x7f0502a8;
		public static final int dmm_olgid_sdk_sandbox_login_password_hint 			= 0x7f0502a9;
		public static final int dmm_olgid_sdk_sandbox_login_save_id 				= 0x7f0502aa;
		public static final int dmm_olgid_sdk_sdk_version 							= 0x7f0502ab;
		public static final int dmm_olgid_sdk_toast_already_registered 				= 0x7f0502ac;
		public static final int dmm_olgid_sdk_toast_success_registered 				= 0x7f0502ad;
		public static final int dmm_olgid_sdk_user_check_error_title 				= 0x7f0502ae;
		public static final int dmm_olgid_sdk_user_check_fatal_error 				= 0x7f0502af;
		public static final int dmm_olgid_sdk_withdrawed_user 						= 0x7f0502b0;
		public static final int dmmopenauth_login_cancel_btn 						= 0x7f0502b2;
		public static final int dmmopenauth_login_title 							= 0x7f0502b3;
	}
	
	public static final class style {
		public static final int AppBaseTheme 	= 0x7f090331;
		public static final int AppTheme 		= 0x7f090332;
		public static final int detail_dialog 	= 0x7f09033d;
		public static final int dmm_olgid_sdk_sandbox_login 	= 0x7f09033e;
	}
	
	public static final class drawable {
		public static final int bg_dialog_detail 						= 0x7f02036c;
		public static final int btn_ancel 	 							= 0x7f020370;
		public static final int dmm_olgid_sdk_sandbox_background_line_shadow   			= 0x7f020371;
		public static final int dmm_olgid_sdk_sandbox_background_login_area 			= 0x7f020372;
		public static final int dmm_olgid_sdk_sandbox_button_login   					= 0x7f02036d;
		public static final int dmm_olgid_sdk_sandbox_button_login_selected   			= 0x7f020373;
		public static final int dmm_olgid_sdk_sandbox_button_login_unselected   		= 0x7f020374;
		public static final int dmm_olgid_sdk_sandbox_checkbox_background   			= 0x7f02036e;
		public static final int dmm_olgid_sdk_sandbox_copyright   						= 0x7f020375;
		public static final int dmm_olgid_sdk_sandbox_login_checkbox_off   				= 0x7f020376;
		public static final int dmm_olgid_sdk_sandbox_login_checkbox_on   				= 0x7f020377;
		public static final int dmmopenauth_cancel_btn_state 							= 0x7f02036f;
	}
	
	public static final class layout {
		public static final int activity_login_full_screen 						= 0x7f030115;
		public static final int dmm_olgid_sdk_activity_fragment_base 			= 0x7f030116;
		public static final int dmm_olgid_sdk_fragment_sandbox_login 			= 0x7f030117;
		public static final int dmm_olgid_sdk_fragment_webview 					= 0x7f030118;
		public static final int fragment_login 									= 0x7f030119;
		public static final int fragment_login_full_screen 						= 0x7f03011a;
		public static final int fragment_register 								= 0x7f03011b;
	}

	public static final class id {
		public static final int btn2 							= 0x7f0b0324;
		public static final int cancel 							= 0x7f0b0325;
		public static final int close_btn_fragment 				= 0x7f0b0338;
		public static final int contents_area 					= 0x7f0b0336;
		public static final int dmm_olgid_sdk_fragment_activity_cancel 			= 0x7f0b032b;
		public static final int dmm_olgid_sdk_fragment_activity_title 			= 0x7f0b032a;
		public static final int dmm_olgid_sdk_fragment_activity_title_layout 	= 0x7f0b0328;
		public static final int dmm_olgid_sdk_fragment_base 					= 0x7f0b032c;
		public static final int dmm_olgid_sdk_sandbox_login_announce    		= 0x7f0b032d;
		public static final int dmm_olgid_sdk_sandbox_login_button_area    		= 0x7f0b0331;
		public static final int dmm_olgid_sdk_sandbox_login_button    	  		= 0x7f0b0332;
		public static final int dmm_olgid_sdk_sandbox_login_checkbox_save_id    = 0x7f0b032f;
		public static final int dmm_olgid_sdk_sandbox_login_copyright    	  	= 0x7f0b0334;
		public static final int dmm_olgid_sdk_sandbox_login_id          		= 0x7f0b032e;
		public static final int dmm_olgid_sdk_sandbox_login_line_shadow    		= 0x7f0b0333;
		public static final int dmm_olgid_sdk_sandbox_login_password         	= 0x7f0b0330;
		public static final int dmm_olgid_sdk_title_progress                    = 0x7f0b0329;
		public static final int dmm_olgid_sdk_webview                           = 0x7f0b0335;
		public static final int dmm_register_fragment_base      = 0x7f0b033a;
		public static final int login_base_screen      			= 0x7f0b0322;
		public static final int login_fragment_area 			= 0x7f0b0326;
		public static final int login_title 					= 0x7f0b0323;
		public static final int register_base_screen 			= 0x7f0b0327;
		public static final int webview         = 0x7f0b0337;
		public static final int webview_full_screen  			= 0x7f0b0339;
	}
	
	public static final class dimen {
		public static final int activity_horizontal_margin  	= 0x7f0802a4;
		public static final int activity_vertical_margin 		= 0x7f0802a5;
		public static final int dmm_olgid_sdk_sandbox_login_announce_margin    	= 0x7f0802ac;
		public static final int dmm_olgid_sdk_sandbox_login_announce_padding    = 0x7f0802ad;
		public static final int dmm_olgid_sdk_sandbox_login_announce_text_size  = 0x7f0802ae;
		public static final int dmm_olgid_sdk_sandbox_login_area_vertical_margin          	= 0x7f0802af;
		public static final int dmm_olgid_sdk_sandbox_login_button_bottom_margin    		= 0x7f0802b0;
		public static final int dmm_olgid_sdk_sandbox_login_button_horizontal_margin    	= 0x7f0802b1;
		public static final int dmm_olgid_sdk_sandbox_login_button_top_margin     			= 0x7f0802b2;
		public static final int dmm_olgid_sdk_sandbox_login_copyright_bottom_margin  		= 0x7f0802b3;
		public static final int dmm_olgid_sdk_sandbox_login_copyright_top_margin     		= 0x7f0802b4;
		public static final int dmm_olgid_sdk_sandbox_login_id_horizontal_margin    		= 0x7f0802b5;
		public static final int dmm_olgid_sdk_sandbox_login_id_text_size    				= 0x7f0802b6;
		public static final int dmm_olgid_sdk_sandbox_login_id_vertical_margin     			= 0x7f0802b7;
		public static final int dmm_olgid_sdk_sandbox_login_password_text_size    			= 0x7f0802b8;
		public static final int dmm_olgid_sdk_sandbox_login_password_vertical_margin  		= 0x7f0802b9;
		public static final int dmm_olgid_sdk_sandbox_login_text_size     					= 0x7f0802ba;
	}
	
	public static final class color {
		public static final int dmm_olgid_sdk_sandbox_red=0x7f0a017e;
	}
	
}
