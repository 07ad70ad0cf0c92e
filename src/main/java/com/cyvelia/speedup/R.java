package com.cyvelia.speedup;

public final class R {

    public static final class attr {
    }

    public static final class drawable {
        public static final int appman = 2130837504;
        public static final int appman_e = 2130837505;
        public static final int appman_j = 2130837506;
        public static final int appman_pressed = 2130837507;
        public static final int appman_pressed_e = 2130837508;
        public static final int appman_pressed_j = 2130837509;
        public static final int bbg = 2130837510;
        public static final int bbg_jp = 2130837511;
        public static final int bbg_kor = 2130837512;
        public static final int blackbtn = 2130837513;
        public static final int bluebtn = 2130837514;
        public static final int btn = 2130837515;
        public static final int btn_appman = 2130837516;
        public static final int btn_appman_e = 2130837517;
        public static final int btn_appman_j = 2130837518;
        public static final int btn_default = 2130837519;
        public static final int btn_default_e = 2130837520;
        public static final int btn_default_j = 2130837521;
        public static final int btn_exit = 2130837522;
        public static final int btn_exit_e = 2130837523;
        public static final int btn_exit_j = 2130837524;
        public static final int btn_fastest = 2130837525;
        public static final int btn_fastest_e = 2130837526;
        public static final int btn_fastest_j = 2130837527;
        public static final int btn_go = 2130837528;
        public static final int default_e = 2130837529;
        public static final int default_j = 2130837530;
        public static final int default_pressed_e = 2130837531;
        public static final int default_pressed_j = 2130837532;
        public static final int defaultbtn = 2130837533;
        public static final int defaultbtn_pressed = 2130837534;
        public static final int exit = 2130837535;
        public static final int exit_e = 2130837536;
        public static final int exit_j = 2130837537;
        public static final int exit_pressed = 2130837538;
        public static final int exit_pressed_e = 2130837539;
        public static final int exit_pressed_j = 2130837540;
        public static final int fastest = 2130837541;
        public static final int fastest_e = 2130837542;
        public static final int fastest_j = 2130837543;
        public static final int fastest_pressed = 2130837544;
        public static final int fastest_pressed_e = 2130837545;
        public static final int fastest_pressed_j = 2130837546;
        public static final int go = 2130837547;
        public static final int go_pressed = 2130837548;
        public static final int icon = 2130837549;
        public static final int listview_divider = 2130837550;
        public static final int power48 = 2130837551;
        public static final int preview1 = 2130837552;
        public static final int preview2 = 2130837553;
        public static final int previewblack = 2130837554;
        public static final int previewwhite = 2130837555;
        public static final int rounded_rect = 2130837556;
        public static final int rounded_rect_black = 2130837557;
        public static final int sbsicon = 2130837558;
        public static final int whitebtn = 2130837559;
        public static final int widget_green_bar = 2130837560;
        public static final int widget_orange_bar = 2130837561;
        public static final int widget_red_bar = 2130837562;
        public static final int widgetgb = 2130837563;
        public static final int widgetgb2 = 2130837564;
    }

    public static final class id {
        public static final int appDesc = 2131230730;
        public static final int appIcon = 2131230728;
        public static final int appLV = 2131230721;
        public static final int appName = 2131230729;
        public static final int autoWLButton = 2131230744;
        public static final int bbg = 2131230735;
        public static final int bestBtn = 2131230737;
        public static final int cacheCleanBtn = 2131230736;
        public static final int cleanAll = 2131230722;
        public static final int dataNetworkCB = 2131230733;
        public static final int defaultBtn = 2131230739;
        public static final int exitBtn = 2131230740;
        public static final int explainLabel = 2131230742;
        public static final int fastestBtn = 2131230738;
        public static final int imageButton1 = 2131230727;
        public static final int imageButton2 = 2131230726;
        public static final int imageView1 = 2131230723;
        public static final int indic = 2131230747;
        public static final int meminfo = 2131230749;
        public static final int memoryLabel = 2131230743;
        public static final int memtotal = 2131230750;
        public static final int notifyIconCB = 2131230734;
        public static final int progressBar = 2131230731;
        public static final int selectedCB = 2131230745;
        public static final int speedupwidget = 2131230746;
        public static final int taskcount = 2131230748;
        public static final int textView1 = 2131230724;
        public static final int textView2 = 2131230725;
        public static final int total = 2131230720;
        public static final int uninstallBtn = 2131230732;
        public static final int versionInfoLabel = 2131230741;
    }

    public static final class layout {
        public static final int cachecleaner = 2130903040;
        public static final int cachecleaner_dlg = 2130903041;
        public static final int cachecleaneritems = 2130903042;
        public static final int datanetworkdlg = 2130903043;
        public static final int main = 2130903044;
        public static final int taskkiller = 2130903045;
        public static final int whitelist = 2130903046;
        public static final int whitelistitems = 2130903047;
        public static final int widget_layout = 2130903048;
        public static final int widget_layout_black = 2130903049;
        public static final int widget_layout_small = 2130903050;
        public static final int widget_layout_white = 2130903051;
    }

    public static final class raw {
        public static final int steampack = 2131034112;
    }

    public static final class string {
        public static final int addon = 2131099687;
        public static final int allow = 2131099679;
        public static final int app_name = 2131099648;
        public static final int application_error = 2131099681;
        public static final int autowhitelist = 2131099688;
        public static final int availablememory = 2131099670;
        public static final int buy_button = 2131099677;
        public static final int cancel = 2131099657;
        public static final int cleancache = 2131099653;
        public static final int congratulations = 2131099659;
        public static final int count = 2131099664;
        public static final int dataconfig = 2131099683;
        public static final int datanetwork = 2131099682;
        public static final int dlgautowhitelist = 2131099689;
        public static final int dlgautowhitelistfinish = 2131099690;
        public static final int dont_allow = 2131099680;
        public static final int managewhitelist = 2131099668;
        public static final int memfree = 2131099671;
        public static final int memtotal = 2131099672;
        public static final int message_clean = 2131099660;
        public static final int message_default = 2131099662;
        public static final int message_fastest = 2131099663;
        public static final int message_go = 2131099661;
        public static final int networkreset = 2131099684;
        public static final int notice = 2131099658;
        public static final int notifyicon = 2131099686;
        public static final int ok = 2131099656;
        public static final int programrunning = 2131099665;
        public static final int programrunning_small = 2131099666;
        public static final int quit_button = 2131099678;
        public static final int retry_button = 2131099676;
        public static final int sbstring = 2131099685;
        public static final int systemapp = 2131099655;
        public static final int taskskilled = 2131099667;
        public static final int uninstall = 2131099654;
        public static final int unlicensed_dialog_body = 2131099675;
        public static final int unlicensed_dialog_retry_body = 2131099674;
        public static final int unlicensed_dialog_title = 2131099673;
        public static final int whitelistexplain = 2131099669;
        public static final int widget1x1 = 2131099651;
        public static final int widget2x1 = 2131099652;
        public static final int widgetblack = 2131099650;
        public static final int widgetwhite = 2131099649;
    }

    public static final class style {
        public static final int mdm_theme = 2131165184;
    }

    public static final class xml {
        public static final int widget_info = 2130968576;
        public static final int widget_info_black = 2130968577;
        public static final int widget_info_small = 2130968578;
        public static final int widget_info_white = 2130968579;
    }
}
