package com.netease.ntunisdk.ngsharecompat;

public final class R {
    public static final class color {
        public static final int unisdk__anti_addiction_font_13 = 2131361796;
        public static final int unisdk__anti_addiction_font_15 = 2131361797;
        public static final int unisdk__font_h15 = 2131361798;
        public static final int unisdk__font_h15_pressed = 2131361799;
        public static final int unisdk__font_h16 = 2131361800;
        public static final int unisdk__transparent = 2131361801;
        public static final int unisdk_alert_dialog__selector_font_h15 = 2131361802;
    }

    public static final class dimen {
        public static final int unisdk__anti_addiction_dialog_width = 2131230721;
        public static final int unisdk__anti_addiction_font_13 = 2131230722;
        public static final int unisdk__anti_addiction_font_15 = 2131230723;
        public static final int unisdk__btn_02_height = 2131230724;
        public static final int unisdk__btn_02_width = 2131230725;
        public static final int unisdk__dialog_content_max_height = 2131230726;
        public static final int unisdk__font_h15 = 2131230727;
        public static final int unisdk__font_h16 = 2131230728;
        public static final int unisdk__shadow_btn_02_landscape_height = 2131230729;
        public static final int unisdk__space_10 = 2131230730;
        public static final int unisdk__space_15 = 2131230731;
        public static final int unisdk__space_20 = 2131230732;
        public static final int unisdk__space_5 = 2131230733;
        public static final int unisdk__space_53 = 2131230734;
        public static final int unisdk__space_6 = 2131230735;
        public static final int unisdk__space_9 = 2131230736;
        public static final int unisdk__window_inner_02_height = 2131230737;
        public static final int unisdk__window_inner_02_width = 2131230738;
    }

    public static final class drawable {
        public static final int unisdk_alert_dialog__img_bg = 2130837686;
        public static final int unisdk_alert_dialog__negative_btn = 2130837687;
        public static final int unisdk_alert_dialog__negative_btn_normal = 2130837688;
        public static final int unisdk_alert_dialog__negative_btn_pressed = 2130837689;
        public static final int unisdk_alert_dialog__positive_btn = 2130837690;
        public static final int unisdk_alert_dialog__positive_btn_normal = 2130837691;
        public static final int unisdk_alert_dialog__positive_btn_pressed = 2130837692;
        public static final int unisdk_webview_close = 2130837693;
        public static final int unishare_compat_floating_circle = 2130838421;
    }

    public static final class id {
        public static final int progressBar1 = 2131427396;
        public static final int unisdk__alert_btn_divider = 2131427394;
        public static final int unisdk__alert_dialog_footer = 2131427389;
        public static final int unisdk__alert_dialog_selector = 2131427392;
        public static final int unisdk__alert_message = 2131427391;
        public static final int unisdk__alert_negative = 2131427393;
        public static final int unisdk__alert_positive = 2131427395;
        public static final int unisdk__alert_title = 2131427390;
    }

    public static final class layout {
        public static final int unisdk_alert_dialog_view = 2130903072;
        public static final int unisdk_webview_progressdialog = 2130903074;
    }

    public static final class string {
        public static final int unisdk_alert_dialog_info = 2131034229;
        public static final int unisdk_alert_dialog_positive = 2131034230;
        public static final int unisdk_alert_dialog_tips = 2131034231;
        public static final int unishare_compat_float_again_to_back = 2131034834;
        public static final int unishare_compat_float_agree = 2131034835;
        public static final int unishare_compat_float_message = 2131034836;
        public static final int unishare_compat_float_reject = 2131034837;
        public static final int unishare_compat_noapp_btn_download = 2131034838;
        public static final int unishare_compat_noapp_message = 2131034839;
        public static final int unishare_compat_noapp_title = 2131034840;
    }

    public static final class style {
        public static final int NeteaseUniSDK = 2131297034;
        public static final int NeteaseUniSDK_AlertDialog = 2131297047;
        public static final int NeteaseUniSDK_AntiAddiction = 2131297035;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme = 2131297036;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H13 = 2131297037;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H15 = 2131297038;
        public static final int NeteaseUniSDK_FontTheme = 2131297039;
        public static final int NeteaseUniSDK_FontTheme_H15 = 2131297040;
        public static final int NeteaseUniSDK_FontTheme_H16 = 2131297041;
        public static final int NeteaseUniSDK_Shadow = 2131297042;
        public static final int NeteaseUniSDK_Shadow_02 = 2131297043;
        public static final int NeteaseUniSDK_Window = 2131297044;
        public static final int NeteaseUniSDK_Window_02 = 2131297045;
        public static final int NeteaseUniSDK_Window_02_Dialog = 2131297046;
        public static final int unisdk_webview_dialog = 2131296282;
    }

    public static final class xml {
        public static final int sharecompat_file_paths = 2130968596;
    }

    public static final class bool {
        public static final int unisdk__config_landscape = 2131165184;
        public static final int unisdk_common_isTablet = 2131165185;
    }
}
