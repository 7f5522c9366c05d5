package cn.cytenix.netrecord.bj;

/**
 * 所有外部可引用的resource都会在这里自动生成
 *
 */
public final class R {

	public static final class string {

		public static final int version = 2131034113;

		public static final int server_host_debug = 2131034115;

		public static final int server_host_debug2 = 2131034127;

		public static final int server_host_release = 2131034114;

		public static final int server_host_release2 = 2131034126;

		public static final int versioninfo = 2131034171;
		public static final int satellite_info = 2131034139;

		public static final int td_head = 2131034149;
		public static final int td_num1 = 2131034150;
		public static final int td_num2 = 2131034151;


		public static final int specialty = 2131034175;
		public static final int td_num3 = 2131034152;
		public static final int td_num4 = 2131034153;
		public static final int td_num5 = 2131034154;
		public static final int td_num6 = 2131034155;

		public static final int register = 2131034185;

		public static final int submitdialog_mainscenes = 2131034194;
		public static final int submitdialog_mainscenes_hint = 2131034195;
		public static final int submitdialog_addr = 2131034196;
		public static final int submitdialog_addr_hint = 2131034197;
		public static final int submitdialog_subscenes = 2131034198;
		public static final int submitdialog_subscenes_hint = 2131034199;

		public static final int submitdialog_remark = 2131034200;
		public static final int submitdialog_bsname = 2131034201;
		public static final int submitdialog_buildingname = 2131034202;
		public static final int submitdialog_bfname = 2131034203;
		public static final int submitdialog_testpoint = 2131034204;
		public static final int submitdialog_testpoint_1 = 2131034205;
		public static final int submitdialog_testpoint_2 = 2131034206;
		public static final int submitdialog_testpoint_3 = 2131034207;
		public static final int submitdialog_testpoint_4 = 2131034208;
		public static final int submitdialog_testpoint_5 = 2131034209;

		public static final int share_title = 2131034210;

		public static final int share_btn = 2131034211;
		public static final int share_person = 2131034212;

		public static final int share_person_hint = 2131034213;

		public static final int share_downlaodapk_url = 2131034214;

		public static final int speedtest_http_title = 2131034215;

		public static final int speedtest_http_nettype = 2131034216;
		public static final int speedtest_http_currspeed = 2131034217;
		public static final int speedtest_http_avgspeed = 2131034218;
		public static final int speedtest_http_testtime = 2131034219;
		public static final int speedtest_http_speed = 2131034220;
		public static final int speedtest_http_replytime = 2131034221;
		public static final int speedtest_http_delay2 = 2131034249;

		public static final int speedtest_http_upload = 2131034222;
		public static final int speedtest_http_download = 2131034223;
		public static final int speedtest_http_delay = 2131034224;
		public static final int speedtest_http_delay_unit = 2131034225;
		public static final int speedtest_http_dlspeed = 2131034226;
		public static final int speedtest_http_ulspeed = 2131034227;
		public static final int speedtest_http_dlmaxspeed = 2131034228;
		public static final int speedtest_http_ulmaxspeed = 2131034229;
		public static final int speedtest_http_totalflow = 2131034230;

		public static final int speedtest_http_pm_gsm = 2131034231;
		public static final int speedtest_http_pm_td = 2131034232;
		public static final int speedtest_http_pm_wlan = 2131034233;
		public static final int speedtest_http_pm_lte = 2131034234;
		public static final int speedtest_http_pm_city = 2131034235;

		public static final int speedtest_http_pm_town = 2131034236;
		public static final int speedtest_http_pm_personnum = 2131034237;
		public static final int speedtest_http_pm_citynum = 2131034238;
		public static final int speedtest_http_pm_testcount = 2131034239;
		public static final int speedtest_http_pm_avgspeed = 2131034240;
		public static final int speedtest_http_curtestrecord_empty = 2131034241;
		public static final int speedtest_http_url = 2131034242;
		public static final int speedtest_http_type = 2131034243;
		public static final int speedtest_http_maxspeed = 2131034244;
		public static final int speedtest_http_downloadtime = 2131034245;
		public static final int speedtest_http_speed2 = 2131034246;

		public static final int speedtest_http_speed_ul = 2131034247;
		public static final int speedtest_http_speed_dl = 2131034248;

		public static final int speedtest_ftp_delay = 2131034250;
		public static final int speedtest_http_lac = 2131034251;
		public static final int speedtest_http_ci = 2131034252;
		public static final int speedtest_http_longitude = 2131034253;
		public static final int speedtest_http_latitude = 2131034254;
		public static final int speedtest_http_testdetial_title = 2131034255;

		public static final int speedtest_http_dw_maxspeed = 2131034256;
		public static final int speedtest_http_dw_avgspeed = 2131034257;

		public static final int speedtest_http_dw_totalflow = 2131034258;
		public static final int speedtest_http_dw_delay = 2131034259;

		public static final int speedtest_http_dw_setting = 2131034260;

		public static final int speedtest_http_dw_setting_islc = 2131034261;

		public static final int speedtest_http_dw_setting_testcount = 2131034262;
		public static final int speedtest_http_dw_setting_testcount_hint = 2131034263;

		public static final int speedtest_http_dw_setting_testtimelength = 2131034264;
		public static final int speedtest_http_dw_setting_testtimelength_hint = 2131034265;

		public static final int speedtest_http_dw_setting_testtimedex = 2131034266;
		public static final int speedtest_http_dw_setting_testtimedex_hint = 2131034267;

		public static final int speedtest_protocal = 2131034268;
		public static final int speedtest_protocal_http = 2131034269;
		public static final int speedtest_protocal_ftp = 2131034270;

		public static final int speedtest_threads = 2131034271;

		public static final int speedtest_threads_1 = 2131034272;

		public static final int speedtest_threads_2 = 2131034273;

		public static final int speedtest_threads_4 = 2131034274;

		public static final int speedtest_threads_8 = 2131034275;

		public static final int speedtest_threads_16 = 2131034276;

		public static final int speedtest_unit = 2131034277;

		public static final int speedtest_unit_kbyteps = 2131034278;

		public static final int speedtest_unit_kbitps = 2131034279;

		public static final int speedtest_ok = 2131034280;

		public static final int speedtest_cancel = 2131034281;

		public static final int speedtest_http = 2131034282;

		public static final int speedtest_ftp = 2131034283;

		public static final int speed_nc = 2131034284;

		public static final int speed_zxc = 2131034285;

		public static final int speed_mt = 2131034286;

		public static final int speed_qc = 2131034287;

		public static final int speed_fj = 2131034288;

		public static final int speed_hj = 2131034289;

		public static final int speed_nc2 = 2131034290;

		public static final int speed_zxc2 = 2131034291;

		public static final int speed_mt2 = 2131034292;

		public static final int speed_qc2 = 2131034293;

		public static final int speed_fj2 = 2131034294;

		public static final int speed_hj2 = 2131034295;

		public static final int submitdialog_1 = 2131034296;

		public static final int submitdialog_2 = 2131034297;

		public static final int wlanlist = 2131034298;

		public static final int systeminfo = 2131034299;

		public static final int testaddr = 2131034300;

		public static final int time_ss = 2131034301;

		public static final int prompt_scenes = 2131034302;

		public static final int tab_task = 2131034303;

		public static final int tab_diy = 2131034304;

		public static final int tab_reback = 2131034305;

		public static final int webname = 2131034307;
		public static final int websites = 2131034308;
		public static final int scenestest_baseconfig = 2131034309;
		public static final int scenestest_scenesname = 2131034310;
		public static final int scenestest_scenesname_hint = 2131034311;
		public static final int scenestest_save = 2131034312;
		public static final int scenestest_new = 2131034313;
		public static final int scenestest_type = 2131034314;
		public static final int scenestest_testconfig = 2131034315;
		public static final int scenestest_testgroup = 2131034316;
		public static final int scenestest_testpurpose = 2131034317;
		public static final int scenestest_testaddr = 2131034318;
		public static final int scenestest_tasktime = 2131034319;
		public static final int scenestest_testperiod = 2131034320;
		public static final int scenestest_testurl = 2131034321;

		public static final int scenestest_add = 2131034322;

		public static final int scenestest_update = 2131034323;

		public static final int scenestest_ok = 2131034324;

		public static final int scenestest_stop = 2131034325;
		public static final int scenestest_init = 2131034326;
		public static final int scenestest_testcount = 2131034327;
		public static final int scenestest_testcount_hint = 2131034328;
		public static final int scenestest_testtimedex = 2131034329;
		public static final int scenestest_testtimedex_hint = 2131034330;
		public static final int scenestest_testtimedex2_hint = 2131034331;
		public static final int scenestest_testtimelength = 2131034332;
		public static final int scenestest_testtimelength_hint = 2131034333;
		public static final int scenestest_threads = 2131034334;
		public static final int scenestest_threads_hint = 2131034335;
		public static final int scenestest_pingcount = 2131034336;
		public static final int scenestest_pingcount_hint = 2131034337;

		public static final int scenestest_overtime = 2131034338;

		public static final int scenestest_overtime_hint = 2131034339;

		public static final int scenestest_videotest = 2131034340;

		public static final int scenestest_callnumber = 2131034341;

		public static final int scenestest_callcount = 2131034342;

		public static final int scenestest_callcount_hint = 2131034343;

		public static final int scenestest_calltimelength = 2131034344;

		public static final int scenestest_calltimelength_hint = 2131034345;

		public static final int scenestest_calltimedex = 2131034346;

		public static final int scenestest_calltimedex_hint = 2131034347;

		public static final int scenestest_modify = 2131034348;

		public static final int scenestest_delete = 2131034349;

		public static final int scenestest_ftp_download = 2131034350;

		public static final int scenestest_ftp_upload = 2131034351;

		public static final int scenestest_phonenumber = 2131034352;

		public static final int scenestest_maxrxlev = 2131034353;

		public static final int scenestest_minrxlev = 2131034354;

		public static final int scenestest_avgrxlev = 2131034355;

		public static final int scenestest_url = 2131034356;

		public static final int scenestest_ip = 2131034357;

		public static final int scenestest_delay_ms = 2131034358;

		public static final int scenestest_speed_kbps = 2131034359;

		public static final int scenestest_loserate = 2131034360;

		public static final int scenestest_finish_ms = 2131034361;

		public static final int scenestest_dl_avgspeed = 2131034362;

		public static final int scenestest_dl_maxspeed = 2131034363;

		public static final int scenestest_ul_avgspeed = 2131034364;

		public static final int scenestest_ul_maxspeed = 2131034365;

		public static final int scenestest_waittime = 2131034366;

		public static final int scenestest_avgspeed = 2131034367;

		public static final int scenestest_downloadtime = 2131034368;

		public static final int scenestest_totalflow = 2131034369;

		public static final int scenestest_fluency = 2131034370;
		public static final int scenestest_loading = 2131034371;

		public static final int scenestest_ftpconfig = 2131034372;

		public static final int scenestest_addr = 2131034373;

		public static final int scenestest_addr_hint = 2131034374;

		public static final int scenestest_port = 2131034375;

		public static final int scenestest_port_hint = 2131034376;

		public static final int scenestest_username = 2131034377;

		public static final int scenestest_username_hint = 2131034378;

		public static final int scenestest_password = 2131034379;

		public static final int scenestest_password_hint = 2131034380;

		public static final int scenestest_downloadconfig = 2131034381;

		public static final int scenestest_downloadfile = 2131034382;

		public static final int scenestest_downloadfile_hint = 2131034383;

		public static final int scenestest_downloadfilesize = 2131034384;

		public static final int scenestest_uploadconfig = 2131034385;

		public static final int scenestest_uploadfilesize = 2131034386;

		public static final int scenestest_uploadfilesize_hint = 2131034387;

		public static final int scenestest_longitude = 2131034388;

		public static final int scenestest_latitude = 2131034389;

		public static final int scenestest_accuracy = 2131034390;

		public static final int scenestest_gps = 2131034391;

		public static final int scenestest_marker = 2131034392;

		public static final int scenestest_starttest = 2131034393;

		public static final int scenestest_prompt_testpurpose = 2131034394;

		public static final int scenestest_remarkinfo = 2131034395;

		public static final int scenestest_remarkinfo_hint = 2131034396;

		public static final int scenestest_scenes1 = 2131034397;

		public static final int scenestest_scenes2 = 2131034398;

		public static final int scenestest_scenes3 = 2131034399;

		public static final int scenestest_scenes3_hint = 2131034400;

		public static final int scenestest_locationcode = 2131034401;

		public static final int scenestest_locationcode_hint = 2131034402;

		public static final int systeminfo_wirelessinfo = 2131034403;//无线

		public static final int systeminfo_terminalinfo = 2131034404;//终端

		public static final int systeminfo_wifiinfo = 2131034405;//WIFI信息

		public static final int systeminfo_locationinfo = 2131034406;//定位信息

		public static final int videotest_title = 2131034408;

		public static final int videotest_btn_stop = 2131034409;

		public static final int videotest_nettype = 2131034410;

		public static final int videotest_currprogress = 2131034411;

		public static final int videotest_avgspeed = 2131034412;

		public static final int videotest_curspeed = 2131034413;

		public static final int videotest_waittime = 2131034414;

		public static final int videotest_downloadtime = 2131034415;

		public static final int videotest_totalflow = 2131034416;

		public static final int videotest_fluency = 2131034417;

		public static final int videotest_noresult = 2131034418;

		public static final int videotest_history_testtime = 2131034419;

		public static final int videotest_history_speed = 2131034420;

		public static final int voicetest_title = 2131034421;

		public static final int voicetest_lc = 2131034422;

		public static final int voicetest_phonenumber_0 = 2131034423;
		public static final int voicetest_phonenumber_1 = 2131034424;
		public static final int voicetest_phonenumber_2 = 2131034425;
		public static final int voicetest_phonenumber_3 = 2131034426;
		public static final int voicetest_phonenumber_4 = 2131034427;
		public static final int voicetest_phonenumber_5 = 2131034428;
		public static final int voicetest_phonenumber_6 = 2131034429;
		public static final int voicetest_phonenumber_7 = 2131034430;
		public static final int voicetest_phonenumber_8 = 2131034431;
		public static final int voicetest_phonenumber_9 = 2131034432;
		public static final int voicetest_phonenumber_c = 2131034433;
		public static final int voicetest_illustrate_15 = 2131034434;
		public static final int voicetest_illustrate_30 = 2131034435;
		public static final int voicetest_illustrate_60 = 2131034436;
		public static final int voicetest_submit_title = 2131034437;
		public static final int voicetest_hangup_manual = 2131034439;
		public static final int voicetest_hangup_auto = 2131034438;
		public static final int voicetest_satisfaction_1 = 2131034440;
		public static final int voicetest_satisfaction_2 = 2131034441;
		public static final int voicetest_satisfaction_3 = 2131034442;
		public static final int voicetest_satisfaction_4 = 2131034443;
		public static final int voicetest_satisfaction_5 = 2131034444;
		public static final int voicetest_nettype = 2131034445;
		public static final int voicetest_cgi = 2131034446;
		public static final int voicetest_timelength = 2131034447;
		public static final int voicetest_rxlev = 2131034448;
		public static final int voicetest_setting = 2131034449;
		public static final int voicetest_islc = 2131034450;
		public static final int voicetest_testtimelength = 2131034451;
		public static final int voicetest_testtimelength_hint = 2131034452;
		public static final int voicetest_testcount = 2131034453;
		public static final int voicetest_testcount_hint = 2131034454;
		public static final int voicetest_testtimedex = 2131034455;
		public static final int voicetest_testtimedex_hint = 2131034456;
		public static final int voicetest_history_testtime = 2131034457;
		public static final int voicetest_history_testtimelength = 2131034458;
		public static final int voicetest_history_rxlev = 2131034459;
		public static final int voicetest_report_title = 2131034460;
		public static final int voicetest_stoptest = 2131034461;

		public static final int report_title = 2131034520;

		public static final int report_detial_title = 2131034521;

		public static final int report_tab_evaluate = 2131034522;

		public static final int report_tab_result = 2131034523;

		public static final int report_tab_environment = 2131034524;

		public static final int onekeytest_isusingcustomphonenumber = 2131034525;

		public static final int onekeytest_customconfig = 2131034526;

		public static final int onekeytest_callphonenumber = 2131034527;

		public static final int onekeytest_callphonenumber_hint = 2131034528;

		public static final int onekeytest_calltimelength = 2131034529;

		public static final int onekeytest_calltimelength_hint = 2131034530;

		public static final int onekeytest_callcount_hint = 2131034532;

		public static final int wlan_title = 2131034533;

		public static final int wlan_avg_associatedelay = 2131034534;

		public static final int wlan_avg_associatesuccess_race = 2131034535;

		public static final int wlan_associatedelay1 = 2131034536;

		public static final int wlan_associatedelay2 = 2131034537;

		public static final int wlan_associatedelay3 = 2131034538;

		public static final int wlan_associatedelay4 = 2131034539;

		public static final int wlan_associatedelay5 = 2131034540;

		public static final int wlan_associatedelay6 = 2131034541;

		public static final int wlan_associatedelay7 = 2131034542;

		public static final int wlan_associatedelay8 = 2131034543;

		public static final int wlan_associatedelay9 = 2131034544;

		public static final int wlan_associatedelay10 = 2131034545;

		public static final int wlan_associateIstrue = 2131034546;

		public static final int wlan_defaultvalue = 2131034547;

		public static final int wlan_avg_ftpupdate = 2131034548;

		public static final int wlan_avg_ftpdown = 2131034549;

		public static final int wlan_aplist = 2131034550;

		public static final int wlan_aplist2 = 2131034551;

		public static final int video_nettype = 2131034552;

		public static final int video_test_currentspeed = 2131034553;

		public static final int video_test_currentprogress = 2131034554;

		public static final int video_test_maxspeed = 2131034555;

		public static final int video_test_avgspeed = 2131034556;

		public static final int video_test_datalenght = 2131034557;

		public static final int problemreported_questionnaire = 2131034569;

		public static final int problemreported_online = 2131034568;

		public static final int problemreported_call = 2131034567;

		public static final int problemreported_opinion = 2131034570;

		public static final int problemreported_pj_dw = 2131034579;

		public static final int online_tv1 = 2131034592;

		public static final int online_tv2 = 2131034593;

		public static final int online_tv3 = 2131034594;

		public static final int online_tv4 = 2131034595;

		public static final int online_vedio_tv1 = 2131034596;

		public static final int online_vedio_tv2 = 2131034597;

		public static final int online_vedio_tv3 = 2131034598;

		public static final int online_vedio_tv4 = 2131034599;

		public static final int online_vedio_tv5 = 2131034600;

		public static final int problemreported_pj = 2131034601;

		public static final int problemreported_pj_cs = 2131034602;

		public static final int problemreported_pj_call = 2131034603;

		public static final int problemreported_wt1 = 2131034604;

		public static final int problemreported_wt2 = 2131034605;

		public static final int problemreported_wt3 = 2131034606;

		public static final int problemreported_wt4 = 2131034607;

		public static final int problemreported_wt5 = 2131034608;

		public static final int opinion_wt1 = 2131034609;

		public static final int problemreported_option1 = 2131034610;

		public static final int problemreported_option2 = 2131034611;

		public static final int problemreported_option3 = 2131034612;

		public static final int problemreported_option4 = 2131034613;

		public static final int uploadTrafficLimit = 2131034625;

		public static final int problemreport_prompt_scenes1 = 2131034626;
		public static final int problemreport_prompt_scenes2 = 2131034627;

		public static final int versiontype = 2131034619;
		public static final int submitdialog_3 = 2131034620;
		public static final int url_loadingapk = 2131034621;
		// 一键配置key
		public static final int onekeytestconfigkey = 2131034622;

		/** 下拉刷新的字符串 */
		public static final int p2refresh_head_load_more = 2131034177;
		public static final int p2refresh_end_load_more = 2131034178;
		public static final int p2refresh_end_click_load_more = 2131034179;
		public static final int p2refresh_release_refresh = 2131034180;
		public static final int p2refresh_pull_to_refresh = 2131034181;
		public static final int p2refresh_doing_head_refresh = 2131034182;
		public static final int p2refresh_doing_end_refresh = 2131034183;
		public static final int p2refresh_refresh_lasttime = 2131034184;

	}

	public static final class style {

		public static final int NoTitle = 2131361792;

		/**
		 * Application theme style.
		 */
		public final static int AppTheme = 2131361799;

		public final static int AppBaseTheme = 2131361798;

		public static final int VideoTestItemTitleStyle = 2131361793;

		public static final int VideoTestItemStyle = 2131361794;

		public static final int dialog = 2131361795;

		public static final int mainview_type1_textstyle = 2131361796;

		public static final int mystyle = 2131361797;

		/**
		 * 卫星状态界面返回键Style
		 */
		public static final int gps_main_back = 2131361801;

		/**
		 * 卫星状态界面标题Style
		 */
		public static final int gps_main_title = 2131361800;

	}

	public static final class styleable {

		/**
		 * Attributes that can be used with a CircleProgressBar.
		 */
		public static final int[] CircleProgressBar = {2130771968, 2130771969, 2130771970, 2130771971,
				2130771972};
		/**
		 * Offset of the Inside_Interval attribute in the {@link #CircleProgressBar} array.
		 */
		public static final int CircleProgressBar_Inside_Interval = 4;
		/**
		 * Offset of the Paint_Color attribute in the {@link #CircleProgressBar} array.
		 */
		public static final int CircleProgressBar_Paint_Color = 3;
		/**
		 * Offset of the Paint_Width attribute in the {@link #CircleProgressBar} array.
		 */
		public static final int CircleProgressBar_Paint_Width = 2;
		/**
		 * Offset of the fill attribute in the {@link #CircleProgressBar} array.
		 */
		public static final int CircleProgressBar_fill = 1;
		/**
		 * Offset of the max attribute in the {@link #CircleProgressBar} array.
		 */
		public static final int CircleProgressBar_max = 0;
		/**
		 * Attributes that can be used with a FontFitTextView.
		 */
		public static final int[] FontFitTextView = {2130771973, 2130771974};
		/**
		 * Offset of the maxtextsize attribute in the {@link #FontFitTextView} array.
		 */
		public static final int FontFitTextView_maxtextsize = 1;
		/**
		 * Offset of the mintextsize attribute in the {@link #FontFitTextView} array.
		 */
		public static final int FontFitTextView_mintextsize = 0;
		/**
		 * Attributes that can be used with a ScrollViewLimitByMaxHeight.
		 */
		public static final int[] ScrollViewLimitByMaxHeight = {2130771975};
		/**
		 * Offset of the maxheight attribute in the {@link #ScrollViewLimitByMaxHeight} array.
		 */
		public static final int ScrollViewLimitByMaxHeight_maxheight = 0;
	}

}
