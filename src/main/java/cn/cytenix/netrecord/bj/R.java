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
        public static final int marker_lte_out_180 = 0x7f0201db;
        public static final int marker_lte_out_190 = 0x7f0201dc;
        public static final int marker_lte_out_20 = 0x7f0201dd;
        public static final int marker_lte_out_200 = 0x7f0201de;
        public static final int marker_lte_out_210 = 0x7f0201df;
        public static final int marker_lte_out_220 = 0x7f0201e0;
        public static final int marker_lte_out_230 = 0x7f0201e1;
        public static final int marker_lte_out_240 = 0x7f0201e2;
        public static final int marker_lte_out_250 = 0x7f0201e3;
        public static final int marker_lte_out_260 = 0x7f0201e4;
        public static final int marker_lte_out_270 = 0x7f0201e5;
        public static final int marker_lte_out_280 = 0x7f0201e6;
        public static final int marker_lte_out_290 = 0x7f0201e7;
        public static final int marker_lte_out_30 = 0x7f0201e8;
        public static final int marker_lte_out_300 = 0x7f0201e9;
        public static final int marker_lte_out_310 = 0x7f0201ea;
        public static final int marker_lte_out_320 = 0x7f0201eb;
        public static final int marker_lte_out_330 = 0x7f0201ec;
        public static final int marker_lte_out_340 = 0x7f0201ed;
        public static final int marker_lte_out_350 = 0x7f0201ee;
        public static final int marker_lte_out_40 = 0x7f0201ef;
        public static final int marker_lte_out_50 = 0x7f0201f0;
        public static final int marker_lte_out_60 = 0x7f0201f1;
        public static final int marker_lte_out_70 = 0x7f0201f2;
        public static final int marker_lte_out_80 = 0x7f0201f3;
        public static final int marker_lte_out_90 = 0x7f0201f4;
        public static final int markertd_indoor = 0x7f0201f5;
        public static final int markertd_out_00 = 0x7f0201f6;
        public static final int markertd_out_10 = 0x7f0201f7;
        public static final int markertd_out_100 = 0x7f0201f8;
        public static final int markertd_out_110 = 0x7f0201f9;
        public static final int markertd_out_120 = 0x7f0201fa;
        public static final int markertd_out_130 = 0x7f0201fb;
        public static final int markertd_out_140 = 0x7f0201fc;
        public static final int markertd_out_150 = 0x7f0201fd;
        public static final int markertd_out_160 = 0x7f0201fe;
        public static final int markertd_out_170 = 0x7f0201ff;
        public static final int markertd_out_180 = 0x7f020200;
        public static final int markertd_out_190 = 0x7f020201;
        public static final int markertd_out_20 = 0x7f020202;
        public static final int markertd_out_200 = 0x7f020203;
        public static final int markertd_out_210 = 0x7f020204;
        public static final int markertd_out_220 = 0x7f020205;
        public static final int markertd_out_230 = 0x7f020206;
        public static final int markertd_out_240 = 0x7f020207;
        public static final int markertd_out_250 = 0x7f020208;
        public static final int markertd_out_260 = 0x7f020209;
        public static final int markertd_out_270 = 0x7f02020a;
        public static final int markertd_out_280 = 0x7f02020b;
        public static final int markertd_out_290 = 0x7f02020c;
        public static final int markertd_out_30 = 0x7f02020d;
        public static final int markertd_out_300 = 0x7f02020e;
        public static final int markertd_out_310 = 0x7f02020f;
        public static final int markertd_out_320 = 0x7f020210;
        public static final int markertd_out_330 = 0x7f020211;
        public static final int markertd_out_340 = 0x7f020212;
        public static final int markertd_out_350 = 0x7f020213;
        public static final int markertd_out_40 = 0x7f020214;
        public static final int markertd_out_50 = 0x7f020215;
        public static final int markertd_out_60 = 0x7f020216;
        public static final int markertd_out_70 = 0x7f020217;
        public static final int markertd_out_80 = 0x7f020218;
        public static final int markertd_out_90 = 0x7f020219;
        public static final int medal_short_icon = 0x7f02021a;
        public static final int more_btn_normal = 0x7f02021b;
        public static final int more_btn_pressed = 0x7f02021c;
        public static final int more_btn_selector = 0x7f02021d;
        public static final int near_filter_popup = 0x7f02021e;
        public static final int nerl = 0x7f02021f;
        public static final int nerl2 = 0x7f020220;
        public static final int netrxlevscan_top_div_h_line = 0x7f020221;
        public static final int nextpage = 0x7f020222;
        public static final int off = 0x7f020223;
        public static final int on = 0x7f020224;
        public static final int pan_gis_bg = 0x7f020225;
        public static final int phone_point = 0x7f020226;
        public static final int phone_title = 0x7f020227;
        public static final int pingreen = 0x7f020228;
        public static final int pinorrg = 0x7f020229;
        public static final int pinred = 0x7f02022a;
        public static final int pm_tips = 0x7f02022b;
        public static final int pm_title = 0x7f02022c;
        public static final int pop = 0x7f02022d;
        public static final int popup_pointer_button_normal = 0x7f02022e;
        public static final int progress_horizontal = 0x7f02022f;
        public static final int protocal_down = 0x7f020230;
        public static final int public_globe = 0x7f020231;
        public static final int public_globe2 = 0x7f020232;
        public static final int qrcode = 0x7f020233;
        public static final int rcd_cancel_bg = 0x7f020234;
        public static final int rcd_cancel_icon = 0x7f020235;
        public static final int report_problem = 0x7f020236;
        public static final int results_icon_cell = 0x7f020237;
        public static final int results_icon_cell_jk = 0x7f020238;
        public static final int results_icon_g3 = 0x7f020239;
        public static final int results_icon_g3_jk = 0x7f02023a;
        public static final int results_icon_lte = 0x7f02023b;
        public static final int results_icon_lte_jk = 0x7f02023c;
        public static final int results_icon_wifi = 0x7f02023d;
        public static final int results_icon_wifi_jk = 0x7f02023e;
        public static final int results_row_hit = 0x7f02023f;
        public static final int results_row_up = 0x7f020240;
        public static final int rf = 0x7f020241;
        public static final int rf2 = 0x7f020242;
        public static final int rru_scale = 0x7f020243;
        public static final int rxlev_0 = 0x7f020244;
        public static final int rxlev_1 = 0x7f020245;
        public static final int rxlev_2 = 0x7f020246;
        public static final int rxlev_3 = 0x7f020247;
        public static final int rxlev_4 = 0x7f020248;
        public static final int sanjiao = 0x7f020249;
        public static final int saved = 0x7f02024a;
        public static final int sc_am_check_box = 0x7f02024b;
        public static final int sc_am_checkbox_checked = 0x7f02024c;
        public static final int sc_am_checkbox_unable = 0x7f02024d;
        public static final int sc_am_checkbox_unchecked = 0x7f02024e;
        public static final int scan_selected = 0x7f02024f;
        public static final int scan_start = 0x7f020250;
        public static final int scan_start_press = 0x7f020251;
        public static final int scan_stop = 0x7f020252;
        public static final int scan_stop_press = 0x7f020253;
        public static final int scan_unselected = 0x7f020254;
        public static final int scenestest_helper_gps = 0x7f020255;
        public static final int scenestest_helper_marker = 0x7f020256;
        public static final int scenestest_helper_start = 0x7f020257;
        public static final int scenestest_progress = 0x7f020258;
        public static final int search_gis = 0x7f020259;
        public static final int search_gis_selected = 0x7f02025a;
        public static final int search_local = 0x7f02025b;
        public static final int selection_btn_normal = 0x7f02025c;
        public static final int selection_btn_pressed = 0x7f02025d;
        public static final int selector = 0x7f02025e;
        public static final int selector_btn_playback = 0x7f02025f;
        public static final int self_icon = 0x7f020260;
        public static final int setting_selected = 0x7f020261;
        public static final int setting_unselected = 0x7f020262;
        public static final int shape = 0x7f020263;
        public static final int shape_bg_record_tip = 0x7f020264;
        public static final int shape_btn_record_normal = 0x7f020265;
        public static final int shape_btn_record_pressed = 0x7f020266;
        public static final int shape_left = 0x7f020267;
        public static final int shape_press = 0x7f020268;
        public static final int shape_right = 0x7f020269;
        public static final int shoot_icon_folder = 0x7f02026a;
        public static final int speed_needle = 0x7f02026b;
        public static final int speed_needle_jk = 0x7f02026c;
        public static final int speed_title = 0x7f02026d;
        public static final int spinner_ab_default_light_mz = 0x7f02026e;
        public static final int switch_button_left = 0x7f02026f;
        public static final int switch_button_left_pressed = 0x7f020270;
        public static final int switch_button_right = 0x7f020271;
        public static final int switch_button_right_pressed = 0x7f020272;
        public static final int switch_widget_4x1_bg = 0x7f020273;
        public static final int system_info_btn = 0x7f020274;
        public static final int tab_diy = 0x7f020275;
        public static final int tab_diy_normal = 0x7f020276;
        public static final int tab_diy_pressed = 0x7f020277;
        public static final int tab_gis_checked = 0x7f020278;
        public static final int tab_gis_unchecked = 0x7f020279;
        public static final int tab_history_selected = 0x7f02027a;
        public static final int tab_history_selected_jk = 0x7f02027b;
        public static final int tab_history_unchecked_jk = 0x7f02027c;
        public static final int tab_history_unselected = 0x7f02027d;
        public static final int tab_history_unselected_jk = 0x7f02027e;
        public static final int tab_item_selected = 0x7f02027f;
        public static final int tab_item_textcolor = 0x7f020280;
        public static final int tab_item_unselected = 0x7f020281;
        public static final int tab_pm_selected = 0x7f020282;
        public static final int tab_pm_unselected = 0x7f020283;
        public static final int tab_reback = 0x7f020284;
        public static final int tab_reback_normal = 0x7f020285;
        public static final int tab_reback_pressed = 0x7f020286;
        public static final int tab_selected_bottom_line = 0x7f020287;
        public static final int tab_selected_bottom_line_selected = 0x7f020288;
        public static final int tab_selected_bottom_line_unselected = 0x7f020289;
        public static final int tab_selsected = 0x7f02028a;
        public static final int tab_setting_selected = 0x7f02028b;
        public static final int tab_setting_unselected = 0x7f02028c;
        public static final int tab_speed_checked = 0x7f02028d;
        public static final int tab_speed_selected = 0x7f02028e;
        public static final int tab_speed_unchecked = 0x7f02028f;
        public static final int tab_speed_unselected = 0x7f020290;
        public static final int tab_task = 0x7f020291;
        public static final int tab_task_normal = 0x7f020292;
        public static final int tab_task_pressed = 0x7f020293;
        public static final int tab_textcolor = 0x7f020294;
        public static final int tab_unselected = 0x7f020295;
        public static final int textselected = 0x7f020296;
        public static final int tick = 0x7f020297;
        public static final int title2 = 0x7f020298;
        public static final int title_tip = 0x7f020299;
        public static final int tl_currcell = 0x7f02029a;
        public static final int tl_gsm = 0x7f02029b;
        public static final int tl_lte = 0x7f02029c;
        public static final int tl_td = 0x7f02029d;
        public static final int toast_bg = 0x7f02029e;
        public static final int toolbar_location_btn_selector = 0x7f02029f;
        public static final int toolbar_search_btn_selector = 0x7f0202a0;
        public static final int toolbar_selection_btn_selector = 0x7f0202a1;
        public static final int toolbar_type_btn_selector = 0x7f0202a2;
        public static final int type_btn_normal = 0x7f0202a3;
        public static final int type_btn_pressed = 0x7f0202a4;
        public static final int unsaved = 0x7f0202a5;
        public static final int up = 0x7f0202a6;
        public static final int up3 = 0x7f0202a7;
        public static final int upa = 0x7f0202a8;
        public static final int upload_gif3 = 0x7f0202a9;
        public static final int upload_to_cloud = 0x7f0202aa;
        public static final int upload_wait = 0x7f0202ab;
        public static final int util_loading = 0x7f0202ac;
        public static final int video_close = 0x7f0202ad;
        public static final int video_open = 0x7f0202ae;
        public static final int video_play = 0x7f0202af;
        public static final int video_stop = 0x7f0202b0;
        public static final int voice_rcd_hint = 0x7f0202b1;
        public static final int warn_press = 0x7f0202b2;
        public static final int warn_unpress = 0x7f0202b3;
        public static final int welcomebg = 0x7f0202b4;
        public static final int wheel_bg = 0x7f0202b5;
        public static final int wheel_val = 0x7f0202b6;
        public static final int wlan_center = 0x7f0202b7;
        public static final int wlan_content = 0x7f0202b8;
        public static final int wlan_div = 0x7f0202b9;
        public static final int wlan_div_v = 0x7f0202ba;
        public static final int wlan_down = 0x7f0202bb;
        public static final int wyzj = 0x7f0202bc;
        public static final int x = 0x7f0202bd;
	}
	public static final class id {
        public static final int a = 0x7f0c03e4;
        public static final int action_settings = 0x7f0c041f;
        public static final int add = 0x7f0c0326;
        public static final int addr = 0x7f0c03b2;
        public static final int associatedelay1 = 0x7f0c01f6;
        public static final int associatedelay10 = 0x7f0c01ff;
        public static final int associatedelay2 = 0x7f0c01f7;
        public static final int associatedelay3 = 0x7f0c01f8;
        public static final int associatedelay4 = 0x7f0c01f9;
        public static final int associatedelay5 = 0x7f0c01fa;
        public static final int associatedelay6 = 0x7f0c01fb;
        public static final int associatedelay7 = 0x7f0c01fc;
        public static final int associatedelay8 = 0x7f0c01fd;
        public static final int associatedelay9 = 0x7f0c01fe;
        public static final int autoCompleteTextView1 = 0x7f0c03bc;
        public static final int autoCompleteTextView2 = 0x7f0c03bd;
        public static final int avg_associatedelay = 0x7f0c01f4;
        public static final int avg_associatesuccess_rate = 0x7f0c01f5;
        public static final int avg_ftpdown = 0x7f0c0207;
        public static final int avg_ftpupdate = 0x7f0c0209;
        public static final int avg_openhttpdown = 0x7f0c0417;
        public static final int avg_openpagedelay = 0x7f0c0416;
        public static final int b = 0x7f0c03e5;
        public static final int back = 0x7f0c0035;
        public static final int background = 0x7f0c000d;
        public static final int barChartForOneKeyTest1 = 0x7f0c0257;
        public static final int bartoollayout = 0x7f0c0068;
        public static final int bbinfo = 0x7f0c040e;
        public static final int bbnumv = 0x7f0c040f;
        public static final int bmapView = 0x7f0c0075;
        public static final int bmapView_swicth = 0x7f0c00e9;
        public static final int bottom_left_btn = 0x7f0c007a;
        public static final int bottom_navigation = 0x7f0c014c;
        public static final int bottom_right_btn = 0x7f0c007b;
        public static final int btn_add = 0x7f0c0355;
        public static final int btn_aplist = 0x7f0c03cb;
        public static final int btn_back = 0x7f0c005e;
        public static final int btn_byself = 0x7f0c031c;
        public static final int btn_call = 0x7f0c00ad;
        public static final int btn_camera = 0x7f0c0243;
        public static final int btn_cancel = 0x7f0c010c;
        public static final int btn_cannel = 0x7f0c03ab;
        public static final int btn_clc_addr = 0x7f0c03c1;
        public static final int btn_clc_jz = 0x7f0c03b5;
        public static final int btn_clc_ly = 0x7f0c03b7;
        public static final int btn_clc_ly_num = 0x7f0c03b9;
        public static final int btn_clc_remark = 0x7f0c03c5;
        public static final int btn_clc_scenestype1 = 0x7f0c03c0;
        public static final int btn_clc_scenestype2 = 0x7f0c03c3;
        public static final int btn_clear = 0x7f0c034f;
        public static final int btn_clear_addr = 0x7f0c03c6;
        public static final int btn_clear_floor = 0x7f0c03c8;
        public static final int btn_clear_locationnumber = 0x7f0c0351;
        public static final int btn_clear_scenes3 = 0x7f0c034e;
        public static final int btn_clear_websitename = 0x7f0c0319;
        public static final int btn_clear_websiteurl = 0x7f0c031b;
        public static final int btn_cmcc = 0x7f0c01ed;
        public static final int btn_cover = 0x7f0c0006;
        public static final int btn_custom = 0x7f0c010a;
        public static final int btn_del = 0x7f0c01aa;
        public static final int btn_delay = 0x7f0c0315;
        public static final int btn_delete = 0x7f0c01b9;
        public static final int btn_directsubmit = 0x7f0c02fd;
        public static final int btn_done = 0x7f0c01a9;
        public static final int btn_edit = 0x7f0c01b8;
        public static final int btn_gps = 0x7f0c0342;
        public static final int btn_info = 0x7f0c0067;
        public static final int btn_left = 0x7f0c01ea;
        public static final int btn_marker = 0x7f0c0347;
        public static final int btn_netType = 0x7f0c0002;
        public static final int btn_ok = 0x7f0c0108;
        public static final int btn_oneKey = 0x7f0c0010;
        public static final int btn_opinion = 0x7f0c02bd;
        public static final int btn_play = 0x7f0c03f2;
        public static final int btn_play_call = 0x7f0c02aa;
        public static final int btn_play_online = 0x7f0c02b6;
        public static final int btn_rank_gsm = 0x7f0c013c;
        public static final int btn_rank_lte = 0x7f0c013f;
        public static final int btn_rank_td = 0x7f0c013d;
        public static final int btn_rank_wlan = 0x7f0c013e;
        public static final int btn_record_call = 0x7f0c02ab;
        public static final int btn_record_online = 0x7f0c02b7;
        public static final int btn_register = 0x7f0c0324;
        public static final int btn_right = 0x7f0c01eb;
        public static final int btn_route = 0x7f0c0316;
        public static final int btn_rr = 0x7f0c0296;
        public static final int btn_save = 0x7f0c00ba;
        public static final int btn_scan = 0x7f0c035d;
        public static final int btn_search = 0x7f0c0231;
        public static final int btn_selectfile = 0x7f0c0166;
        public static final int btn_setting = 0x7f0c00ef;
        public static final int btn_share = 0x7f0c0356;
        public static final int btn_speed = 0x7f0c0314;
        public static final int btn_start = 0x7f0c023f;
        public static final int btn_stop = 0x7f0c0065;
        public static final int btn_submit = 0x7f0c030d;
        public static final int btn_swcs = 0x7f0c0005;
        public static final int btn_switch = 0x7f0c0365;
        public static final int btn_test = 0x7f0c00fd;
        public static final int btn_test_history = 0x7f0c0358;
        public static final int btn_test_scan = 0x7f0c0357;
        public static final int btn_test_setting = 0x7f0c0359;
        public static final int btn_testsubmit = 0x7f0c02fe;
        public static final int btn_video = 0x7f0c000f;
        public static final int btn_voice = 0x7f0c0007;
        public static final int btn_wlan = 0x7f0c0011;
        public static final int btn_wlcs = 0x7f0c0004;
        public static final int btntest = 0x7f0c03d9;
        public static final int button = 0x7f0c016d;
        public static final int c = 0x7f0c03e6;
        public static final int call_pj_1 = 0x7f0c02d5;
        public static final int call_pj_2 = 0x7f0c02d6;
        public static final int call_title_tv1 = 0x7f0c029c;
        public static final int call_tv1 = 0x7f0c029d;
        public static final int call_tv10 = 0x7f0c02a6;
        public static final int call_tv11 = 0x7f0c02a7;
        public static final int call_tv12 = 0x7f0c02a8;
        public static final int call_tv2 = 0x7f0c029e;
        public static final int call_tv3 = 0x7f0c029f;
        public static final int call_tv4 = 0x7f0c02a0;
        public static final int call_tv5 = 0x7f0c02a1;
        public static final int call_tv6 = 0x7f0c02a2;
        public static final int call_tv7 = 0x7f0c02a3;
        public static final int call_tv8 = 0x7f0c02a4;
        public static final int call_tv9 = 0x7f0c02a5;
        public static final int cb_covers_indoor = 0x7f0c02ec;
        public static final int cb_covers_outdoor = 0x7f0c02ed;
        public static final int cb_lc = 0x7f0c0240;
        public static final int cb_nettype_2g = 0x7f0c02e8;
        public static final int cb_nettype_3g = 0x7f0c02e9;
        public static final int cb_nettype_4g = 0x7f0c02ea;
        public static final int cb_onekeytest_isusingcustomphonenumber = 0x7f0c025a;
        public static final int cellname = 0x7f0c01a1;
        public static final int cetter = 0x7f0c0263;
        public static final int ch = 0x7f0c0295;
        public static final int chart_download = 0x7f0c0379;
        public static final int chart_rxlevel = 0x7f0c0406;
        public static final int chart_upload = 0x7f0c037a;
        public static final int check = 0x7f0c03dd;
        public static final int checkBox1 = 0x7f0c0124;
        public static final int chronometer_single = 0x7f0c0400;
        public static final int chronometer_total = 0x7f0c0401;
        public static final int ci = 0x7f0c0214;
        public static final int circleprogress = 0x7f0c0139;
        public static final int common_top = 0x7f0c01ee;
        public static final int content = 0x7f0c0234;
        public static final int cur_speed = 0x7f0c0249;
        public static final int cur_speed_ftp = 0x7f0c024e;
        public static final int cur_speed_upload = 0x7f0c024b;
        public static final int d = 0x7f0c03e7;
        public static final int delete_history = 0x7f0c041e;
        public static final int detialviewlayout = 0x7f0c0105;
        public static final int detialviewlayoutTop = 0x7f0c0103;
        public static final int divider = 0x7f0c0156;
        public static final int dns_linear_layout = 0x7f0c0246;
        public static final int down = 0x7f0c0267;
        public static final int down_pb = 0x7f0c019d;
        public static final int e = 0x7f0c03e8;
        public static final int ed_gsmpd = 0x7f0c026d;
        public static final int ed_gsmpl_d = 0x7f0c026c;
        public static final int ed_gsmpl_u = 0x7f0c026b;
        public static final int ed_ltepd = 0x7f0c0262;
        public static final int ed_ltepl = 0x7f0c0261;
        public static final int ed_search = 0x7f0c0233;
        public static final int et_addr = 0x7f0c02e7;
        public static final int et_addr_jz = 0x7f0c03b4;
        public static final int et_addr_ly = 0x7f0c03b6;
        public static final int et_addr_ly_num = 0x7f0c03b8;
        public static final int et_call_count = 0x7f0c00d0;
        public static final int et_call_timedexlength = 0x7f0c00d4;
        public static final int et_call_timelength = 0x7f0c00d2;
        public static final int et_callcount = 0x7f0c025d;
        public static final int et_calltimelength = 0x7f0c025c;
        public static final int et_des = 0x7f0c0309;

        public static final int et_floor = 0x7f0c03c7;
        public static final int et_ftp_addr = 0x7f0c0159;
        public static final int et_ftp_filesize_upload = 0x7f0c016a;
        public static final int et_ftp_password = 0x7f0c015f;
        public static final int et_ftp_port = 0x7f0c015b;
        public static final int et_ftp_testtimelength = 0x7f0c0161;
        public static final int et_ftp_threads = 0x7f0c0163;
        public static final int et_ftp_username = 0x7f0c015d;
        public static final int et_glcount = 0x7f0c00b8;
        public static final int et_locationnumber = 0x7f0c0350;
        public static final int et_opinion = 0x7f0c02bb;
        public static final int et_overtime = 0x7f0c00ca;
        public static final int et_phonenumber = 0x7f0c025b;
        public static final int et_pingcount = 0x7f0c00c8;
        public static final int et_problemaddr_jz = 0x7f0c030a;
        public static final int et_problemaddr_ly = 0x7f0c030b;
        public static final int et_problemaddr_ly_num = 0x7f0c030c;
        public static final int et_pwd = 0x7f0c00b6;
        public static final int et_remark = 0x7f0c03c4;
        public static final int et_rzcount = 0x7f0c00b9;
        public static final int et_scenes_name = 0x7f0c0038;
        public static final int et_scenestype1 = 0x7f0c03bf;
        public static final int et_scenestype2 = 0x7f0c03c2;
        public static final int et_scenestype3 = 0x7f0c034d;
        public static final int et_testcount = 0x7f0c00bf;
        public static final int et_testovertime = 0x7f0c00d6;
        public static final int et_testtimedex = 0x7f0c00c4;
        public static final int et_testtimelength = 0x7f0c00c1;
        public static final int et_threads = 0x7f0c00c6;
        public static final int et_timedex = 0x7f0c00cc;
        public static final int et_user = 0x7f0c00b3;
        public static final int et_websitename = 0x7f0c0318;
        public static final int et_websiteurl = 0x7f0c031a;
        public static final int et_zeroratetimelength = 0x7f0c00ee;
        public static final int f = 0x7f0c03e9;
        public static final int fftv_23g_cellname = 0x7f0c0220;
        public static final int fftv_avgspeed = 0x7f0c03f6;
	}
	public static final class layout {
        public static final int activity_pm_detaiy_view=0x7f030000;
        public static final int activity_pm_main_view=0x7f030001;
        public static final int addftpview=0x7f030002;
        public static final int addscenesview=0x7f030003;
        public static final int addurlview=0x7f030004;
        public static final int alarmfilterview=0x7f030005;
        public static final int automation_test=0x7f030006;
        public static final int automation_test_overlay_info=0x7f030007;
        public static final int basemap_overlaylayout=0x7f030008;
        public static final int basemapview=0x7f030009;
        public static final int bj_gps_state_layout=0x7f03000a;
        public static final int bmapview=0x7f03000b;
        public static final int bottom_item=0x7f03000c;
        public static final int bottomitemview=0x7f03000d;
        public static final int call_overlay_left=0x7f03000e;
        public static final int call_overlay_right=0x7f03000f;
        public static final int calldiallayout=0x7f030010;
        public static final int callview=0x7f030011;
        public static final int cmccsettingview=0x7f030012;
        public static final int configview_dns=0x7f030013;
        public static final int configview_ftp=0x7f030014;
        public static final int configview_http=0x7f030015;
        public static final int configview_idle=0x7f030016;
        public static final int configview_ping=0x7f030017;
        public static final int configview_video=0x7f030018;
        public static final int configview_voice=0x7f030019;
        public static final int configview_web=0x7f03001a;
        public static final int covertest_tllayout=0x7f03001b;
        public static final int covertestcurrcelllistlayout=0x7f03001c;
        public static final int covertestcurrltecelllistlaylout=0x7f03001d;
        public static final int covertestnrelcelllistlayout=0x7f03001e;
        public static final int covertestrealtimerebackview=0x7f03001f;
        public static final int covertestrebackview=0x7f030020;
        public static final int customprogressdialog=0x7f030021;
        public static final int databusinesslisten_settinglayout=0x7f030022;
        public static final int databusinesslistview=0x7f030023;
        public static final int dataupdatelayout=0x7f030024;
        public static final int dateview=0x7f030025;
        public static final int detialview=0x7f030026;
        public static final int dialogview=0x7f030027;
        public static final int dialogview2=0x7f030028;
        public static final int dns_linear_layout_row=0x7f030029;
        public static final int donespeedtestview=0x7f03002a;
        public static final int down_history_detail_list_item=0x7f03002b;
        public static final int down_history_list_item=0x7f03002c;
        public static final int downtestmain=0x7f03002d;
        public static final int dwon_test_item_layout=0x7f03002e;
        public static final int emptyview2=0x7f03002f;
        public static final int ftp_history_list_item=0x7f030030;
        public static final int ftpsettingview=0x7f030031;
        public static final int gismap_overlaylayout=0x7f030032;
        public static final int gismapview=0x7f030033;
        public static final int gps_state_layout=0x7f030034;
        public static final int gps_state_layout_jk=0x7f030035;
        public static final int guideview=0x7f030036;
        public static final int head=0x7f030037;
        public static final int history_detail=0x7f030038;
        public static final int history_detail_jk=0x7f030039;
        public static final int history_detail_list_item=0x7f03003a;
        public static final int history_detail_list_item2=0x7f03003b;
        public static final int history_detail_list_item2_jk=0x7f03003c;
        public static final int history_map=0x7f03003d;
        public static final int history_map_jk=0x7f03003e;
        public static final int history_map_listview_test_item=0x7f03003f;
        public static final int history_map_listview_test_item_jk=0x7f030040;
        public static final int history_onekeytest_list_item=0x7f030041;
        public static final int history_speedtest_list_item=0x7f030042;
        public static final int history_speedtest_list_item_jk=0x7f030043;
        public static final int history_videotest_list_item=0x7f030044;
        public static final int history_voicetest_list_item=0x7f030045;
        public static final int historylist_emtryview=0x7f030046;
        public static final int historyupdate=0x7f030047;
        public static final int http_linear_layout_row=0x7f030048;
        public static final int internettest_itemview=0x7f030049;
        public static final int layout_btn_back=0x7f03004a;
        public static final int layout_loadapk=0x7f03004b;
        public static final int layout_titletext=0x7f03004c;
        public static final int listfooter_more=0x7f03004d;
        public static final int listformat_gis_search=0x7f03004e;
        public static final int listformat_gis_search2=0x7f03004f;
        public static final int listformat_giscell=0x7f030050;
        public static final int listformat_map_selected=0x7f030051;
        public static final int listformat_map_tap=0x7f030052;
        public static final int listformat_offlinemap=0x7f030053;
        public static final int listformat_onekeytesturl=0x7f030054;
        public static final int listformat_overlay=0x7f030055;
        public static final int listformat_scan_cell=0x7f030056;
        public static final int listformat_scan_history=0x7f030057;
        public static final int listformat_scan_nrel=0x7f030058;
        public static final int listformat_scenestest=0x7f030059;
        public static final int listformat_scenestest_tasklist=0x7f03005a;
        public static final int listformat_scenestestdetial_item=0x7f03005b;
        public static final int listformat_scenestestreback=0x7f03005c;
        public static final int listformat_scenestestrebacktouchpoint=0x7f03005d;
        public static final int listformat_simpleselected=0x7f03005e;
        public static final int listformat_speedtest_resultitemview=0x7f03005f;
        public static final int listformat_titlepopup=0x7f030060;
        public static final int listformat_upload=0x7f030061;
        public static final int listformat_versioninfo=0x7f030062;
        public static final int listformat_voicelistentestlist=0x7f030063;
        public static final int listformat_voicetest_resultitem=0x7f030064;
        public static final int ltegsview=0x7f030065;
        public static final int main_waln_common_top=0x7f030066;
        public static final int main_wlan=0x7f030067;
        public static final int main_wlan_gl=0x7f030068;
        public static final int main_wlan_rz=0x7f030069;
        public static final int main_wlan_testspeed=0x7f03006a;
        public static final int mainview=0x7f03006b;
        public static final int mainwhithnrelcellpopview=0x7f03006c;
        public static final int mapcellsearch=0x7f03006d;
        public static final int mapcellsearch2=0x7f03006e;
        public static final int notification_version=0x7f03006f;
        public static final int offlinemapdownloadview=0x7f030070;
        public static final int one_key_test_dw=0x7f030071;
        public static final int onekeytest=0x7f030072;
        public static final int onekeytest_dw_setting=0x7f030073;
        public static final int onekeytest_submitdialog2=0x7f030074;
        public static final int onekeytesthistorytestrecordlistlayout=0x7f030075;
        public static final int onekeytestreportlayout=0x7f030076;
        public static final int onekeytestreportview_dw=0x7f030077;
        public static final int onekeytestresultview_dw=0x7f030078;
        public static final int onekeytestsettingdialog=0x7f030079;
        public static final int pagebottom=0x7f03007a;
        public static final int pdhsview=0x7f03007b;
        public static final int phoneinfolayout=0x7f03007c;
        public static final int ping_linear_layout_row=0x7f03007d;
        public static final int pingview=0x7f03007e;
        public static final int pm_tips_layout=0x7f03007f;
        public static final int pm_wlcs_item=0x7f030080;
        public static final int pmmainview_dy=0x7f030081;
        public static final int popuplayout=0x7f030082;
        public static final int popview=0x7f030083;
        public static final int popview2=0x7f030084;
        public static final int popview_scenestestreback=0x7f030085;
        public static final int problemreported_bottom=0x7f030086;
        public static final int problemreported_center_call=0x7f030087;
        public static final int problemreported_center_online=0x7f030088;
        public static final int problemreported_center_opinion=0x7f030089;
        public static final int problemreported_center_opinion_mian=0x7f03008a;
        public static final int problemreported_center_questionnaire=0x7f03008b;
        public static final int problemreportedview=0x7f03008c;
        public static final int problemreportedview2=0x7f03008d;
        public static final int problemreportedview2_call=0x7f03008e;
        public static final int problemreportedview2_common=0x7f03008f;
        public static final int problemreportedview2_covers=0x7f030090;
        public static final int problemreportedview2_online=0x7f030091;
        public static final int problemreportedview2_submitbuttonlayout=0x7f030092;
        public static final int problemreportview_dw=0x7f030093;
        public static final int professional_work_testing=0x7f030094;
        public static final int professionalworkaddnewwebsitedialog=0x7f030095;
        public static final int professionalworkaddtestwebsite=0x7f030096;
        public static final int radiobutton=0x7f030097;
        public static final int register_layout=0x7f030098;
        public static final int report_title_onekeytest=0x7f030099;
        public static final int report_title_speedtest=0x7f03009a;
        public static final int report_title_speedtest_jk=0x7f03009b;
        public static final int report_title_videotest=0x7f03009c;
        public static final int report_title_voicetest=0x7f03009d;
        public static final int reportdetialview=0x7f03009e;
        public static final int reportmainview=0x7f03009f;
        public static final int scenestest=0x7f0300a0;
        public static final int scenestest_dns=0x7f0300a1;
        public static final int scenestest_dns_itemlayout=0x7f0300a2;
        public static final int scenestest_ftp=0x7f0300a3;
        public static final int scenestest_ftp_itemlayout=0x7f0300a4;
        public static final int scenestest_http=0x7f0300a5;
        public static final int scenestest_http_itemlayout=0x7f0300a6;
        public static final int scenestest_idle=0x7f0300a7;
        public static final int scenestest_ping=0x7f0300a8;
        public static final int scenestest_ping_itemlayout=0x7f0300a9;
        public static final int scenestest_video=0x7f0300aa;
        public static final int scenestest_video_itemlayout=0x7f0300ab;
        public static final int scenestest_voice=0x7f0300ac;
        public static final int scenestest_voice_itemlayout=0x7f0300ad;
        public static final int scenestest_web=0x7f0300ae;
        public static final int scenestest_web_itemlayout=0x7f0300af;
        public static final int scenestestdetial_itemlayout=0x7f0300b0;
        public static final int scenestestdetialview=0x7f0300b1;
        public static final int scenestestlistview=0x7f0300b2;
        public static final int scenestestrebackview=0x7f0300b3;
        public static final int scenestestview=0x7f0300b4;
        public static final int shareview=0x7f0300b5;
        public static final int signalacquisition_bottomview=0x7f0300b6;
        public static final int signalacquisition_history=0x7f0300b7;
        public static final int signalacquisition_scan=0x7f0300b8;
        public static final int signalacquisition_setting=0x7f0300b9;
        public static final int signalacquisitionview=0x7f0300ba;
        public static final int simple_spinner_dropdownview=0x7f0300bb;
        public static final int simple_spinner_item=0x7f0300bc;
        public static final int simple_spinner_item2=0x7f0300bd;
        public static final int speed_test_city_rank_item=0x7f0300be;
        public static final int speedftp_dw_setting=0x7f0300bf;
        public static final int speedtest_dw_setting=0x7f0300c0;
        public static final int speedtest_video_setting=0x7f0300c1;
        public static final int speedtest_xz_setting=0x7f0300c2;
        public static final int speedtesthistorytestrecordlistlayout=0x7f0300c3;
        public static final int speedtestmainview_website=0x7f0300c4;
        public static final int speedtestofftpview=0x7f0300c5;
        public static final int speedtestofhttptestview=0x7f0300c6;
        public static final int speedtestofhttpview=0x7f0300c7;
        public static final int speedtestofhttpview_dw=0x7f0300c8;
        public static final int speedtestofhttpview_jk=0x7f0300c9;
        public static final int speedtestreportevaluatelayout=0x7f0300ca;
        public static final int speedtestsettingview=0x7f0300cb;
        public static final int submitdialog=0x7f0300cc;
        public static final int submitdialog2=0x7f0300cd;
        public static final int submitdialog3=0x7f0300ce;
        public static final int submitdialog_dw=0x7f0300cf;
        public static final int submitdialog_jk=0x7f0300d0;
        public static final int submitdialog_kf=0x7f0300d1;
        public static final int submitdialog_sh=0x7f0300d2;
        public static final int system_info=0x7f0300d3;
        public static final int systemsettingview=0x7f0300d4;
        public static final int systemsettingview_over=0x7f0300d5;
        public static final int telphoneview=0x7f0300d6;
        public static final int testtaskvoiceview=0x7f0300d7;
        public static final int testurlview=0x7f0300d8;
        public static final int title_popup=0x7f0300d9;
        public static final int toolsview=0x7f0300da;
        public static final int town_rank_layout=0x7f0300db;
        public static final int typeitem=0x7f0300dc;
        public static final int uploadview=0x7f0300dd;
        public static final int util_progresslayout=0x7f0300de;
        public static final int video_item_layout=0x7f0300df;
        public static final int video_main_layout=0x7f0300e0;
        public static final int video_report_layout=0x7f0300e1;
        public static final int video_submit_dialog=0x7f0300e2;
        public static final int video_test_item_layout=0x7f0300e3;
        public static final int video_test_main_layout=0x7f0300e4;
        public static final int video_test_submit_dialog=0x7f0300e5;
        public static final int videotesthistorytestrecordlistlayout=0x7f0300e6;
        public static final int videotestreportevaluatelayout=0x7f0300e7;
        public static final int voice_layout=0x7f0300e8;
        public static final int voice_submitlayout=0x7f0300e9;
        public static final int voice_test_report_layout=0x7f0300ea;
        public static final int voicelistentest_settinglayout=0x7f0300eb;
        public static final int voicelistentestlistmainview=0x7f0300ec;
        public static final int voicelistentestview=0x7f0300ed;
        public static final int voicetest_dw_setting=0x7f0300ee;
        public static final int voicetesthistorytestrecordlistlayout=0x7f0300ef;
        public static final int voicetestreportevaluatelayout=0x7f0300f0;
        public static final int voicetestwithmap=0x7f0300f1;
        public static final int websiteadddialog=0x7f0300f2;
        public static final int websitesetting=0x7f0300f3;
        public static final int webview_linear_layout_row=0x7f0300f4;
        public static final int welcomeview=0x7f0300f5;
        public static final int wifi_list_item=0x7f0300f6;
        public static final int wifi_scan_layout=0x7f0300f7;
        public static final int wlantest_common_top=0x7f0300f8;
        public static final int wlantest_testlistviewformat=0x7f0300f9;
        public static final int wlantestgllaout=0x7f0300fa;
        public static final int wlantestgllayoutitemview=0x7f0300fb;
        public static final int wlantestmainview=0x7f0300fc;
        public static final int wlantestptlaout=0x7f0300fd;
        public static final int wlantestrzlaout=0x7f0300fe;
        public static final int wlantestrzlayoutitemview=0x7f0300ff;
        public static final int wlantestspeedtestlayout=0x7f030100;
	}
	public static final class menu {
        public static final int delete_history_record=0x7f0b0000;
        public static final int main=0x7f0b0001;
	}
	public static final class string {
        public static final int action_settings=0x7f050010;
        public static final int alarmlevel=0x7f05003e;
        public static final int app_name=0x7f050000;
        public static final int call_tv1=0x7f0501d4;
        public static final int call_tv10=0x7f0501dd;
        public static final int call_tv11=0x7f0501de;
        public static final int call_tv12=0x7f0501df;
        public static final int call_tv2=0x7f0501d5;
        public static final int call_tv3=0x7f0501d6;
        public static final int call_tv4=0x7f0501d7;
        public static final int call_tv5=0x7f0501d8;
        public static final int call_tv6=0x7f0501d9;
        public static final int call_tv7=0x7f0501da;
        public static final int call_tv8=0x7f0501db;
        public static final int call_tv9=0x7f0501dc;
        public static final int cancle=0x7f0500c2;
        public static final int city=0x7f05003c;
        public static final int companyname=0x7f0501f8;
        public static final int contentDescription=0x7f05001d;
        public static final int crash=0x7f05000c;
        public static final int currentversion=0x7f0501f7;
        public static final int default_satellite_count=0x7f05001a;
        public static final int default_satellite_usecount=0x7f05001c;
        public static final int devicetype=0x7f050040;
        public static final int down_apn=0x7f0501be;
        public static final int down_avgspeed=0x7f0501c2;
        public static final int down_currentspeed=0x7f0501c1;
        public static final int down_datalenght=0x7f0501c6;
        public static final int down_nettype=0x7f0501c0;
        public static final int down_pjsddl=0x7f0501c4;
        public static final int down_testwz=0x7f0501c3;
        public static final int down_title=0x7f0501bf;
        public static final int down_xztime=0x7f0501c5;
        public static final int downloadTrafficLimit=0x7f050200;
        public static final int dw_tv1=0x7f0501cb;
        public static final int dw_tv2=0x7f0501cc;
        public static final int dw_tv3=0x7f0501cd;
        public static final int dw_tv4=0x7f0501ce;
        public static final int dw_tv5=0x7f0501cf;
        public static final int dw_tv6=0x7f0501d0;
        public static final int dw_tv7=0x7f0501d1;
        public static final int dw_tv8=0x7f0501d2;
        public static final int gps_accuracy=0x7f050019;
        public static final int gps_back=0x7f050013;
        public static final int gps_close=0x7f050016;
        public static final int gps_latitude=0x7f050018;
        public static final int gps_longtude=0x7f050017;
        public static final int gps_main_title=0x7f050014;
        public static final int gps_model_name=0x7f050012;
        public static final int gps_state=0x7f050015;
        public static final int gsm_head=0x7f05001e;
        public static final int gsm_num1=0x7f05001f;
        public static final int gsm_num2=0x7f050020;
        public static final int gsm_num3=0x7f050021;
        public static final int gsm_num4=0x7f050022;
        public static final int gsm_num5=0x7f050023;
        public static final int gsm_num6=0x7f050024;
        public static final int hello_world=0x7f050011;
        public static final int http_msg_arg2_input_prarm_error=0x7f050008;
        public static final int http_msg_arg2_other_error=0x7f050007;
        public static final int http_msg_arg2_pass_error=0x7f05000b;
        public static final int http_msg_arg2_pri_prohibit=0x7f050006;
        public static final int http_msg_arg2_session_invalid=0x7f050009;
        public static final int http_msg_arg2_unknown_error=0x7f05000a;
        public static final int imsi=0x7f05000d;
        public static final int input_hint=0x7f05003d;
        public static final int internettest_addwebsite_title=0x7f05018b;
        public static final int internettest_byself=0x7f05018d;
        public static final int internettest_cancel=0x7f05018e;
        public static final int internettest_dns=0x7f050167;
        public static final int internettest_ftp=0x7f05016d;
        public static final int internettest_ftp_dl=0x7f05016e;
        public static final int internettest_ftp_dl_avgspeed=0x7f05016f;
        public static final int internettest_ftp_dl_maxspeed=0x7f050170;
        public static final int internettest_ftp_ul=0x7f050171;
        public static final int internettest_ftp_ul_avgspeed=0x7f050172;
        public static final int internettest_ftp_ul_maxspeed=0x7f050173;
        public static final int internettest_history_ftpdownloadspeed=0x7f050193;
        public static final int internettest_history_httpspeed=0x7f050192;
        public static final int internettest_history_nettype=0x7f05018f;
        public static final int internettest_history_pingdelay=0x7f050191;
        public static final int internettest_history_testtime=0x7f050190;
        public static final int internettest_http_avgspeed=0x7f05016b;
        public static final int internettest_http_dl=0x7f050169;
        public static final int internettest_http_maxspeed=0x7f05016c;
        public static final int internettest_http_ul=0x7f05016a;
        public static final int internettest_islc=0x7f050160;
        public static final int internettest_item_delay=0x7f050177;
        public static final int internettest_item_finishtime=0x7f05017e;
        public static final int internettest_item_ip=0x7f050176;
        public static final int internettest_item_jitter=0x7f050179;
        public static final int internettest_item_lossrate=0x7f05017a;
        public static final int internettest_item_response=0x7f050178;
        public static final int internettest_item_site=0x7f05017b;
        public static final int internettest_item_speed=0x7f05017c;
        public static final int internettest_item_websize=0x7f05017d;
        public static final int internettest_item_url=0x7f050175;
        public static final int internettest_lc=0x7f050166;
        public static final int internettest_ok=0x7f05018c;
        public static final int internettest_ping=0x7f050168;
        public static final int internettest_report=0x7f05017f;
        public static final int internettest_setting=0x7f05015f;
        public static final int internettest_starttest=0x7f050165;
        public static final int internettest_stradd=0x7f050195;
        public static final int internettest_testcount=0x7f050161;
        public static final int internettest_testcount_hint=0x7f050162;
        public static final int internettest_testtimedex=0x7f050163;
        public static final int internettest_testtimedex_hint=0x7f050164;
        public static final int internettest_testtype_delaytest=0x7f050188;
        public static final int internettest_testtype_routetest=0x7f050189;
        public static final int internettest_testtype_speedtest=0x7f050187;
        public static final int internettest_testtype_stoptest=0x7f05018a;
        public static final int internettest_title=0x7f05015e;
        public static final int internettest_type_complex=0x7f050180;
        public static final int internettest_type_game=0x7f050186;
        public static final int internettest_type_music=0x7f050185;
        public static final int internettest_type_news=0x7f050181;
        public static final int internettest_type_shopping=0x7f050183;
        public static final int internettest_type_social=0x7f050182;
        public static final int internettest_type_vedio=0x7f050184;
        public static final int internettest_web=0x7f050174;
        public static final int internettest_websiteaddr=0x7f050197;
        public static final int internettest_websitebyselfsetting=0x7f050194;
        public static final int internettest_websitename=0x7f050196;
        public static final int isTrafficLimit=0x7f0501ff;
        public static final int loadfinish=0x7f050005;
        public static final int loading=0x7f05004a;
        public static final int lte2_head1=0x7f050033;
        public static final int lte2_num1=0x7f050034;
        public static final int lte2_num2=0x7f050035;
        public static final int lte2_num3=0x7f050036;
        public static final int lte2_num4=0x7f050037;
        public static final int lte2_num5=0x7f050038;
        public static final int lte2_num6=0x7f050039;
        public static final int lte2_num7=0x7f05003a;
        public static final int lte_head1=0x7f05002c;
        public static final int lte_num1=0x7f05002d;
        public static final int lte_num2=0x7f05002e;
        public static final int lte_num3=0x7f05002f;
        public static final int lte_num4=0x7f050030;
        public static final int lte_num5=0x7f050031;
        public static final int lte_num6=0x7f050032;
        public static final int main_title=0x7f0501f9;
        public static final int main_title_dw=0x7f0501fa;
        public static final int main_title_specialty=0x7f050204;
        public static final int mainview_ci=0x7f05004d;
        public static final int mainview_eci=0x7f050050;
        public static final int mainview_lac=0x7f05004c;
        public static final int mainview_lte=0x7f050051;
        public static final int mainview_tac=0x7f05004f;
        public static final int mainview_unknown=0x7f05004e;
        public static final int map_title=0x7f050127;
        public static final int network_timeout=0x7f050004;
        public static final int offline=0x7f05004b;
        public static final int offlinemapdownloadview_title=0x7f0501f6;
        public static final int onekeytest_callcount=0x7f0501a3;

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
