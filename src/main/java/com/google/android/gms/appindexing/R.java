package com.google.android.gms.appindexing;

public final class R {
    private R() {}

    public static final class attr {
        public static final int circleCrop = 2130968714;
        public static final int imageAspectRatio = 2130968908;
        public static final int imageAspectRatioAdjust = 2130968909;
        private attr() {}
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131099744;
        public static final int common_signin_btn_dark_text_default = 2131099745;
        public static final int common_signin_btn_dark_text_disabled = 2131099746;
        public static final int common_signin_btn_dark_text_focused = 2131099747;
        public static final int common_signin_btn_dark_text_pressed = 2131099748;
        public static final int common_signin_btn_default_background = 2131099749;
        public static final int common_signin_btn_light_text_default = 2131099750;
        public static final int common_signin_btn_light_text_disabled = 2131099751;
        public static final int common_signin_btn_light_text_focused = 2131099752;
        public static final int common_signin_btn_light_text_pressed = 2131099753;
        public static final int common_signin_btn_text_dark = 2131099754;
        public static final int common_signin_btn_text_light = 2131099755;
        private color() {}
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131230851;
        public static final int common_ic_googleplayservices = 2131230852;
        private drawable() {}
    }

    public static final class id {
        public static final int adjust_height = 2131296327;
        public static final int adjust_width = 2131296328;
        public static final int none = 2131296729;
        public static final int normal = 2131296730;
        public static final int wrap_content = 2131297119;
        private id() {}
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361800;
        private integer() {}
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131755053;
        public static final int auth_google_play_services_client_google_display_name = 2131755054;
        public static final int common_android_wear_notification_needs_update_text = 2131755103;
        public static final int common_android_wear_update_text = 2131755104;
        public static final int common_android_wear_update_title = 2131755105;
        public static final int common_google_play_services_api_unavailable_text = 2131755106;
        public static final int common_google_play_services_enable_button = 2131755107;
        public static final int common_google_play_services_enable_text = 2131755108;
        public static final int common_google_play_services_enable_title = 2131755109;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131755110;
        public static final int common_google_play_services_install_button = 2131755111;
        public static final int common_google_play_services_install_text_phone = 2131755112;
        public static final int common_google_play_services_install_text_tablet = 2131755113;
        public static final int common_google_play_services_install_title = 2131755114;
        public static final int common_google_play_services_invalid_account_text = 2131755115;
        public static final int common_google_play_services_invalid_account_title = 2131755116;
        public static final int common_google_play_services_needs_enabling_title = 2131755117;
        public static final int common_google_play_services_network_error_text = 2131755118;
        public static final int common_google_play_services_network_error_title = 2131755119;
        public static final int common_google_play_services_notification_needs_update_title = 2131755120;
        public static final int common_google_play_services_notification_ticker = 2131755121;
        public static final int common_google_play_services_sign_in_failed_text = 2131755122;
        public static final int common_google_play_services_sign_in_failed_title = 2131755123;
        public static final int common_google_play_services_unknown_issue = 2131755124;
        public static final int common_google_play_services_unsupported_text = 2131755125;
        public static final int common_google_play_services_unsupported_title = 2131755126;
        public static final int common_google_play_services_update_button = 2131755127;
        public static final int common_google_play_services_update_text = 2131755128;
        public static final int common_google_play_services_update_title = 2131755129;
        public static final int common_google_play_services_updating_text = 2131755130;
        public static final int common_google_play_services_updating_title = 2131755131;
        public static final int common_open_on_phone = 2131755132;
        private string() {}
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {2130968714, 2130968908, 2130968909};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        private styleable() {}
    }
}
