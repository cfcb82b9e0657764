package com.obdetro.iptv;

public final class R {
    private R() {
    }

    public static final class color {
        public static int rnx_accent_cyan = 2131099733;
        public static int rnx_accent_magenta = 2131099734;
        public static int rnx_background = 2131099735;
        public static int rnx_background_card = 2131099736;
        public static int rnx_background_elevated = 2131099737;
        public static int rnx_border = 2131099738;
        public static int rnx_live_badge = 2131099739;
        public static int rnx_primary_blue = 2131099740;
        public static int rnx_primary_purple = 2131099741;
        public static int rnx_text_muted = 2131099742;
        public static int rnx_text_primary = 2131099743;
        public static int rnx_text_secondary = 2131099744;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131230899;
        public static int ic_launcher_foreground = 2131230900;
        public static int ic_rnx_logo = 2131230901;
        public static int tv_banner = 2131230918;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class string {
        public static int about_app = 2131755035;
        public static int account_active = 2131755036;
        public static int account_connections = 2131755037;
        public static int account_expiration = 2131755038;
        public static int account_server = 2131755039;
        public static int account_status = 2131755040;
        public static int account_unlimited = 2131755041;
        public static int account_user = 2131755042;
        public static int action_cancel = 2131755043;
        public static int action_continue = 2131755044;
        public static int action_play = 2131755045;
        public static int action_retry = 2131755046;
        public static int action_see_all = 2131755047;
        public static int action_view_series = 2131755048;
        public static int add_to_my_list = 2131755049;
        public static int app_name = 2131755051;
        public static int badge_new = 2131755052;
        public static int cat_all = 2131755060;
        public static int cat_favorites = 2131755061;
        public static int cat_other = 2131755062;
        public static int categories_button = 2131755063;
        public static int category_count = 2131755064;
        public static int category_none_found = 2131755065;
        public static int category_search_hint = 2131755066;
        public static int cd_add_favorite = 2131755067;
        public static int cd_back = 2131755068;
        public static int cd_clear = 2131755069;
        public static int cd_close = 2131755070;
        public static int cd_hide_password = 2131755071;
        public static int cd_remove_continue = 2131755072;
        public static int cd_remove_favorite = 2131755073;
        public static int cd_search = 2131755074;
        public static int cd_settings = 2131755075;
        public static int cd_show_password = 2131755076;
        public static int cd_watched = 2131755077;
        public static int continue_episode = 2131755080;
        public static int continue_watching = 2131755081;
        public static int crash_reports_description = 2131755082;
        public static int crash_reports_title = 2131755083;
        public static int demo_account = 2131755086;
        public static int duration_minutes = 2131755088;
        public static int empty_catalog = 2131755089;
        public static int empty_category = 2131755090;
        public static int empty_continue = 2131755091;
        public static int empty_episodes = 2131755092;
        public static int empty_favorites = 2131755093;
        public static int empty_favorites_channels = 2131755094;
        public static int empty_favorites_movies = 2131755095;
        public static int empty_favorites_series = 2131755096;
        public static int empty_section = 2131755097;
        public static int epg_loading = 2131755098;
        public static int epg_next = 2131755099;
        public static int epg_now = 2131755100;
        public static int epg_unavailable = 2131755101;
        public static int episode_code = 2131755102;
        public static int error_account_inactive = 2131755103;
        public static int error_auth_failed = 2131755104;
        public static int error_catalog = 2131755105;
        public static int error_catalog_partial = 2131755106;
        public static int error_empty_fields = 2131755107;
        public static int error_invalid_response = 2131755108;
        public static int error_invalid_url = 2131755109;
        public static int error_network = 2131755110;
        public static int error_no_browser = 2131755111;
        public static int error_not_found = 2131755112;
        public static int error_unknown = 2131755113;
        public static int help_support = 2131755166;
        public static int in_my_list = 2131755167;
        public static int language_system = 2131755170;
        public static int language_title = 2131755171;
        public static int live_badge = 2131755172;
        public static int live_categories = 2131755173;
        public static int live_channels = 2131755174;
        public static int loading_catalog = 2131755175;
        public static int loading_entertainment = 2131755176;
        public static int loading_episodes = 2131755177;
        public static int login_connect = 2131755178;
        public static int login_connecting = 2131755179;
        public static int login_demo_description = 2131755180;
        public static int login_demo_title = 2131755181;
        public static int login_enter_demo = 2131755182;
        public static int login_help = 2131755183;
        public static int login_password = 2131755184;
        public static int login_password_hint = 2131755185;
        public static int login_remember = 2131755186;
        public static int login_server = 2131755187;
        public static int login_server_help = 2131755188;
        public static int login_server_hint = 2131755189;
        public static int login_tab_demo = 2131755190;
        public static int login_tab_xtream = 2131755191;
        public static int login_username = 2131755192;
        public static int login_username_hint = 2131755193;
        public static int logout = 2131755194;
        public static int logout_confirm = 2131755195;
        public static int logout_demo = 2131755196;
        public static int minutes_left = 2131755254;
        public static int movie_categories = 2131755255;
        public static int my_account = 2131755256;
        public static int nav_home = 2131755257;
        public static int nav_live_tv = 2131755258;
        public static int nav_movies = 2131755259;
        public static int nav_my_list = 2131755260;
        public static int nav_series = 2131755261;
        public static int next_episode = 2131755263;
        public static int now_playing = 2131755265;
        public static int play_episode = 2131755266;
        public static int player_aspect_ratio = 2131755267;
        public static int player_channels = 2131755268;
        public static int player_episodes = 2131755269;
        public static int player_error_forbidden = 2131755270;
        public static int player_error_format = 2131755271;
        public static int player_error_generic = 2131755272;
        public static int player_error_network = 2131755273;
        public static int player_error_not_found = 2131755274;
        public static int player_error_server = 2131755275;
        public static int player_exit_fullscreen = 2131755276;
        public static int player_forward = 2131755277;
        public static int player_fullscreen = 2131755278;
        public static int player_next_channel = 2131755279;
        public static int player_next_episode = 2131755280;
        public static int player_next_in = 2131755281;
        public static int player_pause = 2131755282;
        public static int player_play = 2131755283;
        public static int player_play_now = 2131755284;
        public static int player_previous_channel = 2131755285;
        public static int player_previous_episode = 2131755286;
        public static int player_resumed_from = 2131755287;
        public static int player_rewind = 2131755288;
        public static int player_start_over = 2131755289;
        public static int player_tracks = 2131755290;
        public static int privacy_policy = 2131755291;
        public static int provider_disclaimer = 2131755292;
        public static int recently_added = 2131755295;
        public static int recently_added_movies = 2131755296;
        public static int recently_updated_series = 2131755297;
        public static int search_hint = 2131755298;
        public static int search_no_results = 2131755300;
        public static int search_placeholder = 2131755301;
        public static int searching = 2131755302;
        public static int season_number = 2131755303;
        public static int seasons_many = 2131755304;
        public static int seasons_one = 2131755305;
        public static int series_categories = 2131755307;
        public static int settings_general = 2131755308;
        public static int settings_privacy_support = 2131755309;
        public static int settings_title = 2131755310;
        public static int slogan = 2131755311;
        public static int speed_disclaimer = 2131755312;
        public static int speed_error = 2131755313;
        public static int speed_idle = 2131755314;
        public static int speed_jitter = 2131755315;
        public static int speed_measuring_download = 2131755316;
        public static int speed_measuring_ping = 2131755317;
        public static int speed_ping = 2131755318;
        public static int speed_restart = 2131755319;
        public static int speed_result_4k = 2131755320;
        public static int speed_result_fhd = 2131755321;
        public static int speed_result_hd = 2131755322;
        public static int speed_result_slow = 2131755323;
        public static int speed_start = 2131755324;
        public static int speed_test_title = 2131755325;
        public static int sync_catalog = 2131755331;
        public static int sync_started = 2131755332;
        public static int syncing = 2131755333;
        public static int track_number = 2131755338;
        public static int tracks_audio = 2131755339;
        public static int tracks_forced = 2131755340;
        public static int tracks_none = 2131755341;
        public static int tracks_off = 2131755342;
        public static int tracks_subtitles = 2131755343;
        public static int type_channel = 2131755344;
        public static int type_movie = 2131755345;
        public static int type_series = 2131755346;
        public static int up_next = 2131755347;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_RNXIPTV = 2131820852;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int locales_config = 2131951618;

        private xml() {
        }
    }
}
