package cn.cytenix.netrecord.bj;

/**
 * Resource identifier constants.
 */
public final class R {
	public static final class anim {
		/** 组件点击按钮动画
		 */
		public static final int button_alpha=0x7f040000;
		public static final int da_push_down_in=0x7f040001;
		public static final int down=0x7f040002;
		public static final int lefttoright=0x7f040003;
		public static final int lefttoright2=0x7f040004;
		public static final int out_to_right=0x7f040005;
		public static final int push_down_out=0x7f040006;
		public static final int push_up_in=0x7f040007;
		public static final int righttoleft=0x7f040008;
		public static final int righttoleft2=0x7f040009;
		public static final int up=0x7f04000a;
		public static final int view_push_down_in=0x7f04000b;
		public static final int view_push_down_out=0x7f04000c;
		public static final int view_push_left_in=0x7f04000d;
		public static final int view_push_left_out=0x7f04000e;
		public static final int view_push_right_in=0x7f04000f;
		public static final int view_push_right_out=0x7f040010;
		public static final int view_push_up_in=0x7f040011;
		public static final int view_push_up_out=0x7f040012;
		public static final int wlxyqkrb_left2right=0x7f040013;
		public static final int wlyxqkrb_right2left=0x7f040014;
		public static final int zoomin=0x7f040015;
		public static final int zoomout=0x7f040016;
	}
	public static final class array {
		public static final int alarmlevel=0x7f090008;
		public static final int devicetype=0x7f09000a;
		public static final int down_website=0x7f090016;
		public static final int down_websiteurl=0x7f090017;
		public static final int gsm_pduan=0x7f090007;
		public static final int guideimageresids=0x7f090024;
		public static final int lte_pduan=0x7f090003;
		public static final int mapSearch_type=0x7f09000b;
		public static final int onekeytest_testtype=0x7f090018;
		public static final int onekeytest_testtype_defalut=0x7f090019;
		public static final int problemreport_scenes1=0x7f09001a;
		public static final int problemreport_scenes2_1=0x7f09001b;
		public static final int problemreport_scenes2_2=0x7f09001c;
		public static final int problemreport_scenes2_3=0x7f09001d;
		public static final int problemreport_scenes2_4=0x7f09001e;
		public static final int problemreport_scenes2_5=0x7f09001f;
		public static final int problemreport_scenes2_6=0x7f090020;
		public static final int problemreport_scenes2_7=0x7f090021;
		public static final int problemreport_scenes2_8=0x7f090022;
		public static final int problemreport_scenes2_9=0x7f090023;
		public static final int sp_juli=0x7f090001;
		public static final int sp_pingduan=0x7f090000;
		public static final int sp_sbname=0x7f090002;
		public static final int specialty=0x7f090009;
		public static final int td_pd=0x7f090006;
		public static final int td_pduan=0x7f090004;
		public static final int td_pl=0x7f090005;
		public static final int tl_gsm_color=0x7f09000d;
		public static final int tl_gsm_text=0x7f09000c;
		public static final int tl_lte_color=0x7f090011;
		public static final int tl_lte_sinr_color=0x7f090013;
		public static final int tl_lte_sinr_text=0x7f090012;
		public static final int tl_lte_text=0x7f090010;
		public static final int tl_td_color=0x7f09000f;
		public static final int tl_td_text=0x7f09000e;
		public static final int wifi_website2=0x7f090014;
		public static final int wifi_websiteurl=0x7f090015;
	}
	public static final class attr {
		public static final int Inside_Interval=0x7f010004;
		public static final int Paint_Color=0x7f010003;
		public static final int Paint_Width=0x7f010002;
		public static final int fill=0x7f010001;
		public static final int max=0x7f010000;
		public static final int maxheight=0x7f010007;
		public static final int maxtextsize=0x7f010006;
		public static final int mintextsize=0x7f010005;
	}
	public static final class color {
		public static final int aliceblue=0x7f070032;
		public static final int antiquewhite=0x7f070028;
		public static final int aqua=0x7f070082;
		public static final int aquamarine=0x7f070067;
		public static final int azure=0x7f070030;
		public static final int backgroudblue1=0x7f0700ae;
		public static final int backgroudblue2=0x7f0700af;
		public static final int backgroudorang1=0x7f0700ac;
		public static final int backgroudorang2=0x7f0700ad;
		public static final int beige=0x7f07002d;
		/**蓝白相间的背景色
		 */
		public static final int bg=0x7f070091;
		public static final int bg2=0x7f070092;
		public static final int bg_color=0x7f07011e;
		public static final int bg_main_textcolor=0x7f07009b;
		public static final int bgcolor=0x7f0700a8;
		public static final int bisque=0x7f070014;
		public static final int bk=0x7f07009e;
		public static final int black=0x7f070090;
		public static final int blanchedalmond=0x7f070012;
		public static final int blue=0x7f07008c;
		public static final int blue1=0x7f0700b6;
		public static final int blue10=0x7f0700bf;
		public static final int blue11=0x7f0700c0;
		public static final int blue12=0x7f0700c1;
		public static final int blue13=0x7f0700c2;
		public static final int blue14=0x7f0700c3;
		public static final int blue2=0x7f0700b7;
		public static final int blue3=0x7f0700b8;
		public static final int blue4=0x7f0700b9;
		public static final int blue5=0x7f0700ba;
		public static final int blue6=0x7f0700bb;
		public static final int blue7=0x7f0700bc;
		public static final int blue8=0x7f0700bd;
		public static final int blue9=0x7f0700be;
		/**设置项目的分割线
		 */
		public static final int blue_line=0x7f0700b5;
		public static final int bluegray=0x7f070098;
		public static final int blueviolet=0x7f070060;
		public static final int brown=0x7f070055;
		public static final int burlywood=0x7f07003a;
		public static final int cadetblue=0x7f070072;
		/**周边小区下方说明颜色
		 */
		public static final int chart1=0x7f070116;
		public static final int chart2=0x7f070117;
		public static final int chart3=0x7f070118;
		public static final int chart4=0x7f070119;
		public static final int chart5=0x7f07011a;
		/**实时监控折线图颜色
		 */
		public static final int chartline=0x7f07009f;
		public static final int chartreuse=0x7f070068;
		public static final int chocolate=0x7f070045;
		public static final int circularringcolorblue=0x7f07011f;
		public static final int color1=0x7f07010a;
		public static final int color10=0x7f070113;
		public static final int color11=0x7f070114;
		public static final int color12=0x7f070115;
		public static final int color2=0x7f07010b;
		public static final int color3=0x7f07010c;
		public static final int color4=0x7f07010d;
		public static final int color5=0x7f07010e;
		public static final int color6=0x7f07010f;
		public static final int color7=0x7f070110;
		public static final int color8=0x7f070111;
		public static final int color9=0x7f070112;
		public static final int coral=0x7f07001d;
		public static final int cornflowerblue=0x7f070071;
		public static final int cornsilk=0x7f07000e;
		public static final int crimson=0x7f07003d;
		/**当前小区信息背景显示框的字体颜色
		 */
		public static final int currentcolor=0x7f0700a7;
		public static final int cyan=0x7f070083;
		public static final int darkblue=0x7f07008e;
		public static final int darkcyan=0x7f070089;
		public static final int darkgoldenrod=0x7f07004d;
		public static final int darkgray=0x7f070054;
		public static final int darkgreen=0x7f07008b;
		public static final int darkkhaki=0x7f07004a;
		public static final int darkmagenta=0x7f07005e;
		public static final int darkolivegreen=0x7f070073;
		public static final int darkorange=0x7f07001c;
		public static final int darkorchid=0x7f070057;
		public static final int darkred=0x7f07005f;
		public static final int darksalmon=0x7f070037;
		public static final int darkseagreen=0x7f07005c;
		public static final int darkslateblue=0x7f070076;
		public static final int darkslategray=0x7f07007c;
		public static final int darkturquoise=0x7f070087;
		public static final int darkviolet=0x7f070059;
		public static final int deeppink=0x7f070021;
		public static final int deepskyblue=0x7f070088;
		public static final int dimgray=0x7f07006f;
		public static final int dodgerblue=0x7f070080;
		public static final int firebrick=0x7f07004e;
		public static final int floralwhite=0x7f07000c;
		public static final int forestgreen=0x7f07007e;
		public static final int fuchsia=0x7f070022;
		public static final int gainsboro=0x7f07003c;
		public static final int ghostwhite=0x7f07002a;
		public static final int gold=0x7f070018;
		public static final int goldenrod=0x7f07003f;
		public static final int gray=0x7f070063;
		public static final int gray_black=0x7f07009a;
		public static final int green=0x7f0700a1;
		public static final int green1=0x7f0700d2;
		public static final int green10=0x7f0700db;
		public static final int green11=0x7f0700dc;
		public static final int green12=0x7f0700dd;
		public static final int green13=0x7f0700de;
		public static final int green14=0x7f0700df;
		public static final int green2=0x7f0700d3;
		public static final int green3=0x7f0700d4;
		public static final int green4=0x7f0700d5;
		public static final int green5=0x7f0700d6;
		public static final int green6=0x7f0700d7;
		public static final int green7=0x7f0700d8;
		public static final int green8=0x7f0700d9;
		public static final int green9=0x7f0700da;
		public static final int greenyellow=0x7f070052;
		public static final int hint_color=0x7f070003;
		public static final int honeydew=0x7f070031;
		public static final int hotpink=0x7f07001e;
		public static final int indianred=0x7f070047;
		public static final int indigo=0x7f070074;
		public static final int itemcolor=0x7f070004;
		public static final int itemcolor_press=0x7f070005;
		public static final int ivory=0x7f070008;
		public static final int kdvalue=0x7f0700a2;
		public static final int khaki=0x7f070033;
		public static final int lavender=0x7f070038;
		public static final int lavenderblush=0x7f070010;
		public static final int lawngreen=0x7f070069;
		/**level=0-0.5,信号最差颜色
		 */
		public static final int legend_color1=0x7f070123;
		public static final int legend_color2=0x7f070124;
		public static final int legend_color3=0x7f070125;
		public static final int legend_color4=0x7f070126;
		public static final int legend_color5=0x7f070127;
		public static final int legend_color6=0x7f070128;
		public static final int legend_color7=0x7f070129;
		public static final int legend_color8=0x7f07012a;
		public static final int lemonchiffon=0x7f07000d;
		public static final int lightblue=0x7f070053;
		public static final int lightcoral=0x7f070034;
		public static final int lightcyan=0x7f070039;
		public static final int lightgoldenrodyellow=0x7f070026;
		public static final int lightgray=0x7f070042;
		public static final int lightgreen=0x7f07005b;
		public static final int lightgrey=0x7f070043;
		public static final int lightpink=0x7f07001a;
		public static final int lightsalmon=0x7f07001b;
		public static final int lightseagreen=0x7f07007f;
		public static final int lightskyblue=0x7f070061;
		public static final int lightslategray=0x7f07006b;
		public static final int lightsteelblue=0x7f070050;
		public static final int lightyellow=0x7f070009;
		public static final int lime=0x7f070085;
		public static final int limegreen=0x7f07007b;
		public static final int line_color=0x7f070099;
		public static final int linechartgridlinecolor=0x7f070121;
		/**实时监控折线图颜色
		 */
		public static final int linecolor=0x7f070122;
		public static final int linen=0x7f070027;
		/**ListView itemColor
		 */
		public static final int listviewitemcolor1=0x7f070120;
		public static final int magenta=0x7f070023;
		public static final int maroon=0x7f070066;
		public static final int mediumaquamarine=0x7f070070;
		public static final int mediumblue=0x7f07008d;
		public static final int mediumorchid=0x7f07004c;
		public static final int mediumpurple=0x7f07005a;
		public static final int mediumseagreen=0x7f07007a;
		public static final int mediumslateblue=0x7f07006a;
		public static final int mediumspringgreen=0x7f070086;
		public static final int mediumturquoise=0x7f070075;
		public static final int mediumvioletred=0x7f070048;
		public static final int menu_bg=0x7f07009c;
		public static final int midnightblue=0x7f070081;
		public static final int mintcream=0x7f07002b;
		public static final int mistyrose=0x7f070013;
		public static final int moccasin=0x7f070015;
		public static final int mytoolbar3bg=0x7f07009d;
		public static final int navajowhite=0x7f070016;
		public static final int navy=0x7f07008f;
		/**网络状况背景底色
		 */
		public static final int nettypecolor=0x7f0700a6;
		public static final int nettypetextcolor=0x7f0700b0;
		public static final int numbercolor=0x7f0700b3;
		public static final int numbercolor_press=0x7f0700b2;
		public static final int oldlace=0x7f070025;
		public static final int olive=0x7f070064;
		public static final int olivedrab=0x7f07006d;
		public static final int orange=0x7f0700a0;
		public static final int orange1=0x7f0700ee;
		public static final int orange10=0x7f0700f7;
		public static final int orange11=0x7f0700f8;
		public static final int orange12=0x7f0700f9;
		public static final int orange13=0x7f0700fa;
		public static final int orange14=0x7f0700fb;
		public static final int orange2=0x7f0700ef;
		public static final int orange3=0x7f0700f0;
		public static final int orange4=0x7f0700f1;
		public static final int orange5=0x7f0700f2;
		public static final int orange6=0x7f0700f3;
		public static final int orange7=0x7f0700f4;
		public static final int orange8=0x7f0700f5;
		public static final int orange9=0x7f0700f6;
		public static final int orangered=0x7f070020;
		public static final int orchid=0x7f070040;
		public static final int palegoldenrod=0x7f070035;
		public static final int palegreen=0x7f070058;
		public static final int paleturquoise=0x7f070051;
		public static final int palevioletred=0x7f07003e;
		public static final int papayawhip=0x7f070011;
		public static final int peachpuff=0x7f070017;
		public static final int peru=0x7f070046;
		public static final int pink=0x7f070019;
		public static final int plum=0x7f07003b;
		public static final int powderblue=0x7f07004f;
		/**点击button时颜色改变处理
		 */
		public static final int pressed_bgcolor=0x7f070001;
		public static final int pressed_bgcolor2=0x7f070002;
		public static final int purple=0x7f070065;
		public static final int purple1=0x7f0700c4;
		public static final int purple10=0x7f0700cd;
		public static final int purple11=0x7f0700ce;
		public static final int purple12=0x7f0700cf;
		public static final int purple13=0x7f0700d0;
		public static final int purple14=0x7f0700d1;
		public static final int purple2=0x7f0700c5;
		public static final int purple3=0x7f0700c6;
		public static final int purple4=0x7f0700c7;
		public static final int purple5=0x7f0700c8;
		public static final int purple6=0x7f0700c9;
		public static final int purple7=0x7f0700ca;
		public static final int purple8=0x7f0700cb;
		public static final int purple9=0x7f0700cc;
		public static final int red=0x7f070024;
		public static final int red1=0x7f0700e0;
		public static final int red10=0x7f0700e9;
		public static final int red11=0x7f0700ea;
		public static final int red12=0x7f0700eb;
		public static final int red13=0x7f0700ec;
		public static final int red14=0x7f0700ed;
		public static final int red2=0x7f0700e1;
		public static final int red3=0x7f0700e2;
		public static final int red4=0x7f0700e3;
		public static final int red5=0x7f0700e4;
		public static final int red6=0x7f0700e5;
		public static final int red7=0x7f0700e6;
		public static final int red8=0x7f0700e7;
		public static final int red9=0x7f0700e8;
		public static final int rosybrown=0x7f07004b;
		public static final int royalblue=0x7f070078;
		public static final int saddlebrown=0x7f07005d;
		public static final int salmon=0x7f070029;
		public static final int sandybrown=0x7f07002f;
		public static final int seagreen=0x7f07007d;
		public static final int seashell=0x7f07000f;
		public static final int sgcolor=0x7f0700a3;
		public static final int sienna=0x7f070056;
		public static final int silver=0x7f070049;
		public static final int skyblue=0x7f070062;
		public static final int slateblue=0x7f07006e;
		public static final int slategray=0x7f07006c;
		public static final int snow=0x7f07000b;
		public static final int speed_bp_text_color=0x7f0700b4;
		public static final int springgreen=0x7f070084;
		public static final int steelblue=0x7f070077;
		/**tagTitle底色
		 */
		public static final int tabcolor=0x7f070095;
		/**tagTitle前景色
		 */
		public static final int tabtext=0x7f070096;
		public static final int tan=0x7f070044;
		public static final int teal=0x7f07008a;
		public static final int testlistcol1color=0x7f0700aa;
		/**测试列表的第二列颜色
		 */
		public static final int testlistcol2color=0x7f0700ab;
		/**测试列表显示标题颜色
		 */
		public static final int testlisttitlecolor=0x7f0700a9;
		/**内容蓝色系1色
		 */
		public static final int textcolor1=0x7f07011b;
		/**内容蓝色系2色
		 */
		public static final int textcolor2=0x7f07011c;
		/**内容蓝色系3色
		 */
		public static final int textcolor3=0x7f07011d;
		public static final int thistle=0x7f070041;
		/**时间 电量背景栏颜色
		 */
		public static final int timebar=0x7f070097;
		public static final int titlecolor=0x7f070000;
		public static final int titletextcolor_checked=0x7f070007;
		public static final int titletextcolor_unchecked=0x7f070006;
		public static final int toast=0x7f0700a5;
		public static final int tomato=0x7f07001f;
		public static final int touming=0x7f070094;
		public static final int turquoise=0x7f070079;
		public static final int violet=0x7f070036;
		public static final int visiable=0x7f070093;
		public static final int wheat=0x7f07002e;
		public static final int white=0x7f0700a4;
		public static final int whitesmoke=0x7f07002c;
		public static final int wlan_title=0x7f0700b1;
		public static final int yellow=0x7f07000a;
		public static final int yellow1=0x7f0700fc;
		public static final int yellow10=0x7f070105;
		public static final int yellow11=0x7f070106;
		public static final int yellow12=0x7f070107;
		public static final int yellow13=0x7f070108;
		public static final int yellow14=0x7f070109;
		public static final int yellow2=0x7f0700fd;
		public static final int yellow3=0x7f0700fe;
		public static final int yellow4=0x7f0700ff;
		public static final int yellow5=0x7f070100;
		public static final int yellow6=0x7f070101;
		public static final int yellow7=0x7f070102;
		public static final int yellow8=0x7f070103;
		public static final int yellow9=0x7f070104;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f060012;
		public static final int activity_vertical_margin=0x7f060013;
		public static final int aplist_enablesetting=0x7f06002f;
		public static final int btn_call_pj_1=0x7f060033;
		public static final int button_wlan_test_layout_height=0x7f06000e;
		/**是否能进行语音设置
		 */
		public static final int cansettingvoice=0x7f06001e;
		/**语音是否支持设置默认值
		 */
		public static final int cansettingvoice_defalut=0x7f060021;
		/**是否通过网站的开关选择网站
		 */
		public static final int cansettingwebsite=0x7f06001f;
		/**网站是否支持设置默认值
		 */
		public static final int cansettingwebsite_defalut=0x7f060022;
		public static final int cc_top=0x7f060008;
		public static final int cc_w=0x7f060009;
		/**是否打开本地数据采集,开启打开的模式
		 */
		public static final int datacollect_boot_open=0x7f06002b;
		/**是否是后台运行模式
		 */
		public static final int datacollect_busy=0x7f06002d;
		/**是否开启本地数据采集默认值
		 */
		public static final int datacollect_default=0x7f06002a;
		/**是否开启本地数据采集
		 */
		public static final int datacollect_enablesetting=0x7f060029;
		/**后台运行间歇时间
		 */
		public static final int datacollect_idle=0x7f06002c;
		/**历史记录是否能查看
		 */
		public static final int datahistory_enablesetting=0x7f06002e;
		/**主功能菜单是否服务器控制
		 */
		public static final int funcorderbyserver=0x7f060014;
		public static final int hasdatacollect=0x7f060028;
		public static final int isShowUrlTip=0x7f060038;
		public static final int isfixedimsi=0x7f060000;
		public static final int keepScreenOn=0x7f06001c;
		public static final int lac_ci_textsize=0x7f06000f;
		public static final int latitude=0x7f060015;
		public static final int latitude_max=0x7f06001a;
		public static final int latitude_min=0x7f06001b;
		public static final int longitude=0x7f060016;
		public static final int longitude_max=0x7f060018;
		public static final int longitude_min=0x7f060019;
		public static final int map_needopengps=0x7f060017;
		public static final int needopengps=0x7f060020;
		/**是否开启当前gps的显示默认值
		 */
		public static final int needopengps_defalut=0x7f060023;
		public static final int problemhasopinion=0x7f060034;
		public static final int rebackmethod_drawline=0x7f060027;
		public static final int scenestest_name_alias=0x7f060031;
		public static final int searchshow=0x7f060035;
		public static final int share_enanles=0x7f060037;
		public static final int speedtest_rankcanclick=0x7f060024;
		public static final int test_btn_top=0x7f06000d;
		public static final int testaddr=0x7f060032;
		public static final int testresuttitleheigth=0x7f060002;
		public static final int testresuttitleheigth2=0x7f060003;
		public static final int testresuttitletextsize=0x7f060004;
		public static final int testresuttitletextsizewifi=0x7f060005;
		public static final int testtask_enable=0x7f060030;
		/**是否有语音视频测试的设置项
		 */
		public static final int video_cansetting=0x7f060025;
		public static final int video_haslc=0x7f060026;
		public static final int video_test_item_height=0x7f060011;
		public static final int video_view_height=0x7f060010;
		/**语音是否支持日志采集
		 */
		public static final int voice_haslc=0x7f06001d;
		/**是否进行语音侦听方式选择
		 */
		public static final int voicelistenenable=0x7f060036;
		public static final int voicetest_isneetchecktopactivity=0x7f060001;
		public static final int wlantitlesize=0x7f060007;
		public static final int wlantitlesize2=0x7f060006;
		public static final int ybp_h=0x7f06000a;
		public static final int ybp_w=0x7f06000b;
		public static final int ybp_wh=0x7f06000c;
	}
	public static final class drawable {
		public static final int add_image=0x7f020000;
		public static final int amp1=0x7f020001;
		public static final int amp2=0x7f020002;
		public static final int amp3=0x7f020003;
		public static final int amp4=0x7f020004;
		public static final int amp5=0x7f020005;
		public static final int amp6=0x7f020006;
		public static final int amp7=0x7f020007;
		public static final int app_icon=0x7f020008;
		public static final int arrow=0x7f020009;
		public static final int arrow_mini=0x7f02000a;
		public static final int auto_track=0x7f02000b;
		public static final int auto_track_btn=0x7f02000c;
		public static final int auto_track_cancle=0x7f02000d;
		public static final int back=0x7f02000e;
		public static final int back_arrow=0x7f02000f;
		public static final int backpage=0x7f020010;
		public static final int basedatas=0x7f020011;
		public static final int basedatas2=0x7f020012;
		public static final int baseparams=0x7f020013;
		public static final int baseparams2=0x7f020014;
		public static final int bg_allviewbackground=0x7f020015;
		public static final int bg_basedatas=0x7f020016;
		public static final int bg_baseparams=0x7f020017;
		public static final int bg_bottom=0x7f020018;
		public static final int bg_bottom_check=0x7f020019;
		public static final int bg_bottom_tab=0x7f02001a;
		public static final int bg_bottom_tab_gis=0x7f02001b;
		public static final int bg_bottom_tab_history=0x7f02001c;
		public static final int bg_bottom_tab_speed=0x7f02001d;
		public static final int bg_btn_call=0x7f02001e;
		public static final int bg_btn_call_15=0x7f02001f;
		public static final int bg_btn_call_30=0x7f020020;
		public static final int bg_btn_call_60=0x7f020021;
		public static final int bg_btn_orange_normal=0x7f020022;
		public static final int bg_btn_orange_press=0x7f020023;
		public static final int bg_btn_orange_unenable=0x7f020024;
		public static final int bg_btn_start=0x7f020025;
		public static final int bg_btn_start_disable=0x7f020026;
		public static final int bg_btn_start_normal=0x7f020027;
		public static final int bg_btn_start_pressed=0x7f020028;
		public static final int bg_button=0x7f020029;
		public static final int bg_cell1=0x7f02002a;
		public static final int bg_cell_jk=0x7f02002b;
		public static final int bg_cellperformance=0x7f02002c;
	}
}
