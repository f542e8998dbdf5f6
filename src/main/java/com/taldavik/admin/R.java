package com.taldavik.admin;

public final class R {

    public static final class id {
        public static int layout_main = 2131363834;

        private id() {
        }
    }

    private R() {
    }

    public static final class dimen {
        public static int peper_row_height = 2131166073;
        public static int peper_width = 2131166074;
        public static int type_dimen = 2131166122;

        private dimen() {
        }
    }

    public static final class color {
        public static int back_mat = 2131099792;
        public static int url_web = 2131100554;

        private color() {
        }
    }

    public static final class string {
        public static int app_name = 2131886288;
        public static int app_title = 2131886289;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131951627;
        public static int AppThemeFullAcc = 2131951628;
        public static int AppThemeFullBar = 2131951629;
        public static int AppTranslucent = 2131951630;
        public static int AppTranslucentFull = 2131951631;

        private style() {
        }
    }

    public static final class xml {
        public static int locales_config = 2132082689;
        public static int provider_paths = 2132082690;

        private xml() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131231258;
        public static int ic_launcher_foreground = 2131231259;
        public static int splash = 2131231371;
        public static int splash_text_ar = 2131231372;
        public static int splash_text_en = 2131231373;

        private drawable() {
        }
    }

    public static final class layout {
        public static int test = 2131558875;

        private layout() {
        }
    }
}
