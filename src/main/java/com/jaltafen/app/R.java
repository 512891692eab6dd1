package com.jaltafen.app;

public final class R {

    private R() {}

    public static final class color {
        private color() {}
        public static int ic_launcher_background = 0x7f05004c;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f070084;
        public static int ic_launcher_foreground = 0x7f070085;
        public static int nav_fridge = 0x7f07008d;
        public static int nav_me = 0x7f07008e;
        public static int nav_search = 0x7f07008f;
        public static int splash = 0x7f07009f;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 0x7f0b001c;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_foreground = 0x7f0c0001;
        public static int ic_launcher_round = 0x7f0c0002;
    }

    public static final class string {
        private string() {}
        public static int admob_banner_unit_id = 0x7f0e001b;
        public static int admob_native_unit_id = 0x7f0e001c;
        public static int app_name = 0x7f0e0023;
        public static int custom_url_scheme = 0x7f0e003f;
        public static int package_name = 0x7f0e0055;
        public static int pangle_application_id = 0x7f0e0056;
        public static int pangle_me_banner_placement_id = 0x7f0e0057;
        public static int pangle_search_placement_id = 0x7f0e0058;
        public static int title_activity_main = 0x7f0e005f;
    }

    public static final class style {
        private style() {}
        public static int AppTheme = 0x7f0f0006;
        public static int AppTheme_NoActionBar = 0x7f0f0007;
        public static int AppTheme_NoActionBarLaunch = 0x7f0f0008;
    }

    public static final class xml {
        private xml() {}
        public static int config = 0x7f110001;
        public static int file_paths = 0x7f110002;
    }
}
