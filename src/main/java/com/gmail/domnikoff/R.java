package com.gmail.domnikoff;

public final class R {

    public static final class array {
        public static final int entries = 2131230720;
        public static final int entries_skin = 2131230726;
        public static final int entries_Logs = 2131230724;
        public static final int entries2 = 2131230722;
        public static final int entry_values = 2131230721;
        public static final int entry_values_skin = 2131230727;
        public static final int entry_values_Logs = 2131230725;
        public static final int entry_values2 = 2131230723;
    }

    public static final class attr {
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
    }

    public static final class drawable {
        public static final int circ_background = 2130837504;
        public static final int circ_green = 2130837505;
        public static final int circ_red = 2130837506;
        public static final int city_background = 2130837507;
        public static final int city_focus = 2130837508;
        public static final int city_normal = 2130837509;
        public static final int city_press = 2130837510;
        public static final int fon = 2130837511;
        public static final int ic_launcher = 2130837512;
        public static final int minus_background = 2130837513;
        public static final int minus_focus = 2130837514;
        public static final int minus_normal = 2130837515;
        public static final int minus_press = 2130837516;
        public static final int plus_background = 2130837517;
        public static final int plus_focus = 2130837518;
        public static final int plus_normal = 2130837519;
        public static final int plus_press = 2130837520;
        public static final int road_background = 2130837521;
        public static final int road_focus = 2130837522;
        public static final int road_normal = 2130837523;
        public static final int road_press = 2130837524;
        public static final int setlimit_background = 2130837525;
        public static final int setlimit_focus = 2130837526;
        public static final int setlimit_normal = 2130837527;
        public static final int setlimit_press = 2130837528;
    }

    public static final class id {
        public static final int Auto_limit = 2131427330;
        public static final int action_settings = 2131427340;
        public static final int adView = 2131427338;
        public static final int button1 = 2131427336;
        public static final int button3 = 2131427331;
        public static final int button4 = 2131427332;
        public static final int button_minus = 2131427335;
        public static final int button_plus = 2131427337;
        public static final int et1 = 2131427334;
        public static final int relativeLayout1 = 2131427339;
        public static final int tv2 = 2131427328;
        public static final int tv3 = 2131427329;
        public static final int tv4 = 2131427333;
    }

    public static final class layout {
        public static final int main = 2130903040;
        public static final int main_l = 2130903041;
    }

    public static final class menu {
        public static final int main = 2131361792;
    }

    public static final class raw {
        public static final int auto_limit = 2131034112;
        public static final int bells = 2131034113;
    }

    public static final class string {
        public static final int Exit = 2131165188;
        public static final int action_settings = 2131165185;
        public static final int admob_publisher_id = 2131165204;
        public static final int app_name = 2131165184;
        public static final int hello_world = 2131165186;
        public static final int name_City = 2131165191;
        public static final int name_Logs = 2131165202;
        public static final int name_Screen_Alarm = 2131165205;
        public static final int name_Screen_on = 2131165200;
        public static final int name_Trace = 2131165192;
        public static final int name_Vibro_on = 2131165201;
        public static final int name_minus = 2131165206;
        public static final int name_plus = 2131165207;
        public static final int name_pref_City = 2131165195;
        public static final int name_pref_Kmps = 2131165194;
        public static final int name_pref_Pay = 2131165197;
        public static final int name_pref_Skin = 2131165198;
        public static final int name_pref_Trace = 2131165196;
        public static final int name_pref_lang = 2131165193;
        public static final int name_setLimit = 2131165199;
        public static final int name_skin = 2131165203;
        public static final int name_tv2 = 2131165189;
        public static final int name_tv3 = 2131165190;
        public static final int speedlimit = 2131165187;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
    }

    public static final class xml {
        public static final int pref = 2130968576;
    }
}
