package com.talvoro.cryptoapp;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_config = 2131230916;
        public static int ic_launcher_background = 2131230918;
        public static int ic_launcher_foreground = 2131230919;
        public static int ic_refresh = 2131230931;
        public static int splash = 2131231010;
        public static int widget_preview = 2131231014;
        public static int widget_preview2 = 2131231015;

        private drawable() {
        }
    }

    public static final class id {
        public static int chart_image = 2131296390;
        public static int coinListView = 2131296401;
        public static int coin_item_layout = 2131296402;
        public static int coin_list_view = 2131296403;
        public static int coin_logo = 2131296404;
        public static int coin_name = 2131296405;
        public static int coin_prct = 2131296406;
        public static int coin_price = 2131296407;
        public static int coin_price_change = 2131296408;
        public static int config_widget = 2131296421;
        public static int refresh_button = 2131296688;
        public static int rootLayout = 2131296696;
        public static int searchView = 2131296710;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131492893;
        public static int activity_widget_config = 2131492894;
        public static int coin_item = 2131492899;
        public static int top_coins_widget_layout = 2131493000;
        public static int widget_layout = 2131493001;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_background = 2131623937;
        public static int ic_launcher_foreground = 2131623938;
        public static int ic_launcher_round = 2131623939;

        private mipmap() {
        }
    }

    public static final class string {
        public static int admob_app_id = 2131820571;
        public static int androidClientId = 2131820573;
        public static int app_client_id = 2131820576;
        public static int app_name = 2131820577;
        public static int custom_url_scheme = 2131820642;
        public static int default_web_client_id = 2131820644;
        public static int facebook_app_id = 2131820650;
        public static int facebook_client_token = 2131820651;
        public static int fb_login_protocol_scheme = 2131820655;
        public static int gcm_defaultSenderId = 2131820665;
        public static int google_api_key = 2131820669;
        public static int google_app_id = 2131820670;
        public static int google_crash_reporting_api_key = 2131820671;
        public static int google_storage_bucket = 2131820672;
        public static int package_name = 2131820806;
        public static int project_id = 2131820815;
        public static int server_client_id = 2131820828;
        public static int title_activity_main = 2131820835;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131886091;
        public static int AppTheme_NoActionBar = 2131886092;
        public static int AppTheme_NoActionBarLaunch = 2131886093;

        private style() {
        }
    }

    public static final class xml {
        public static int config = 2132017153;
        public static int data_extraction_rules = 2132017154;
        public static int file_paths = 2132017155;
        public static int top_coins_widget_info = 2132017158;
        public static int widget_info = 2132017159;

        private xml() {
        }
    }

    public static final class color {
        public static int ic_launcher_background = 2131099777;

        private color() {
        }
    }
}
