package org.belnofen.widget.parse;

public final class R {

    public static final class string {
        public static final int app_name = 2131034126;
        public static final int widget_large_description = 2131034232;
        public static final int widget_medium_description = 2131034233;
        public static final int widget_small_description = 2131034234;
    }

    public static final class drawable {
        public static final int shot_large = 2130837667;
        public static final int shot_medium = 2130837668;
        public static final int shot_small = 2130837669;
    }

    public static final class layout {
        public static final int one_image = 2130903048;
        public static final int one_layout_frame = 2130903049;
        public static final int one_layout_linear_h = 2130903050;
        public static final int one_layout_linear_v = 2130903051;
        public static final int one_layout_relative = 2130903052;
        public static final int one_text = 2130903053;
        public static final int one_text_bold = 2130903054;
        public static final int one_text_italic = 2130903055;
        public static final int widget_large_empty = 2130903077;
        public static final int widget_large_layout = 2130903078;
        public static final int widget_large_snapshot = 2130903079;
        public static final int widget_medium_empty = 2130903080;
        public static final int widget_medium_layout = 2130903081;
        public static final int widget_medium_snapshot = 2130903082;
        public static final int widget_small_empty = 2130903083;
        public static final int widget_small_layout = 2130903084;
        public static final int widget_small_snapshot = 2130903085;
        public static final int activity_ux_widget_setting = 2130903041;
        public static final int activity_ux_widget_receive = 2130903040;
    }

    public static final class id {
        public static final int widget_large_root = 2131427403;
        public static final int widget_medium_root = 2131427404;
        public static final int widget_small_root = 2131427405;
        public static final int one_image = 2131427344;
        public static final int one_layout_frame = 2131427345;
        public static final int one_layout_linear = 2131427346;
        public static final int one_layout_relative = 2131427347;
        public static final int one_text = 2131427348;
        public static final int widget_main_server = 2131427332;
        public static final int widget_main_roleid = 2131427333;
        public static final int widget_main_exit = 2131427334;
        public static final int widget_main_login = 2131427335;
        public static final int widget_used_ids = 2131427331;
    }

    public static final class xml {
        public static final int widget_large = 2130968581;
        public static final int widget_middle = 2130968582;
        public static final int widget_small = 2130968583;
    }
}
