package cn.cytenix.netrecord.cmcc;

public final class R {
	public static final class color {
		public static final int hint_color = 2131165187;
		public static final int itemcolor = 2131165188;
		public static final int itemcolor_press = 2131165189;
		public static final int pressed_bgcolor = 2131165185;
		public static final int pressed_bgcolor2 = 2131165186;
		public static final int titlecolor = 2131165184;
		public static final int titletextcolor_checked = 2131165191;
		public static final int titletextcolor_unchecked = 2131165190;
	}

	public static final class dimen {
		public static final int isfixedimsi = 2131099648;
		public static final int voicetest_isneetchecktopactivity = 2131099649;
	}

	public static final class drawable {
		public static final int bg_button = 2130837545;
		public static final int bg_progress = 2130837587;
		public static final int bg_toast_util = 2130837645;
		public static final int medal_short_icon = 2130838042;
		public static final int switch_widget_4x1_bg = 2130838131;
		public static final int util_loading = 2130838188;
	}

	public static final class id {
		public static final int btn_stop = 2131492965;
		
		public static final int id_tv_loadingmsg = 2131493101;
		public static final int loadingImageView = 2131493100;
		
		public static final int rxlevChartView = 2131493851;
		public static final int tv_HF = 2131493850;
		
		public static final int tv_cgi = 2131493326;
		public static final int tv_content = 2131493464;
		public static final int tv_title = 2131492865;
	}

	public static final class layout {
		public static final int testtaskvoiceview = 2130903255;
		public static final int util_progresslayout = 2130903262;
	}

	public static final class string {
		public static final int app_name = 2131034112;
		public static final int crash = 2131034124;

		public static final int http_msg_arg2_input_prarm_error = 2131034120;
		public static final int http_msg_arg2_other_error = 2131034119;
		public static final int http_msg_arg2_pass_error = 2131034123;
		public static final int http_msg_arg2_pri_prohibit = 2131034118;
		public static final int http_msg_arg2_session_invalid = 2131034121;
		public static final int http_msg_arg2_unknown_error = 2131034122;
		public static final int imsi = 2131034125;

		public static final int loadfinish = 2131034117;
		public static final int network_timeout = 2131034116;

		public static final int server_host_debug = 2131034115;
		public static final int server_host_debug2 = 2131034127;
		public static final int server_host_release = 2131034114;
		public static final int server_host_release2 = 2131034126;
		public static final int version = 2131034113;
	}
}
