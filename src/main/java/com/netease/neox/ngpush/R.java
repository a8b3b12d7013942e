package com.netease.neox.ngpush;

public final class R {

    public static final class anim {
    }

    public static final class attr {
    }

    public static final class bool {
        public static final int nxngpush_report_notification = 2131165186;
    }

    public static final class color {
    }

    public static final class dimen {
    }

    public static final class drawable {
        public static final int notify_panel_notification_icon_bg = 2130837660;
    }

    public static final class id {
        public static final int title = 2131427352;
    }

    public static final class integer {
    }

    public static final class layout {
    }

    public static final class string {
        public static final int neox_root = 2131034180;
        public static final int nxngpush_oppo_group_id = 2131034199;
        public static final int nxngpush_oppo_group_name = 2131034200;
        public static final int nxngpush_oppo_channel_id = 2131034197;
        public static final int nxngpush_oppo_channel_name = 2131034198;
    }

    public static final class style {
    }

    public static final class styleable {
    }
}
