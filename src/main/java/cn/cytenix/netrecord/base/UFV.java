/*
 * Holds only shared constants: string keys under which settings, records and UI positions are
 * stored and read back, many with a matching _DEFAULT value beside them, plus integer codes for
 * FTP test types and CMCC authentication states and two millisecond durations. The class has no
 * state and no methods, so callers read the fields directly and must use the same key string on
 * both the writing and the reading side.
 */
package cn.cytenix.netrecord.base;

/**
 * Every member is public static final, so the int and String values are compile-time constants
 * that get copied into the code of any class that uses them; changing one here needs those classes
 * rebuilt to take effect.
 */
public class UFV {
	/**
	 * The stored value ends in _NEW and so differs from the field name; code must go through the
	 * field, not the name, to reach the same entry.
	 */
	public static final String SYS_SETTING_CONFIG = "SYS_SETTING_CONFIG_NEW";
	public static final String CMCCInfo = "CMCCInfo";
	/* 下载设置 */
	// 下载测试
	public static final String DOWN_CONFIG = "DOWN_CONFIG";
	/**
	 * DOWN_LC, VIDEO_LC, VOICE_LC, WLCS_LC and OKT_LC all default to false, so each of these
	 * switches starts off until a value is stored under its key.
	 */
	public static final String DOWN_LC = "DOWN_LC";
	public static final boolean DOWN_LC_DEFAULT = false;

	/**
	 * Unlike its neighbours, this key has no _DEFAULT constant, so its reader must supply its own
	 * fallback.
	 */
	public static final String DOWN_DWONONCE = "DOWN_DWONONCE";
	public static final String DOWN_TEST_COUNT = "DOWN_TEST_COUNT";
	/**
	 * The download count defaults to 4 and the TIMEDEX value to 5; their units are fixed by the
	 * code that reads them, not here.
	 */
	public static final int DOWN_TEST_COUNT_DEFAULT = 4;
	public static final String DOWN_TEST_TIMEDEX = "DOWN_TEST_TIMEDEX";
	public static final int DOWN_TEST_TIMEDEX_DEFAULT = 5;
	// 地址
	public static final String DOWN_TEST_CHOSEWZ = "DOWN_TEST_CHOSEWZ";
	// 十分钟
	public static final int TEN_MINUTE = 10 * 60 * 1000;
	public static final String IMSI = "IMSI";

	/* 专题测试 */
	public static final String TEST_CONFIG = "TEST_CONFIG";
	/* 语音测试 */
	public static final String VOICE_CONFIG = "VOICE_CONFIG";
	public static final String VOICE_TEST_COUNT = "VOICE_TEST_COUNT";
	public static final int VOICE_TEST_COUNT_DEFAULT = 5;
	public static final String VOICE_TEST_TIMEDEX = "VOICE_TEST_TIMEDEX";
	public static final int VOICE_TEST_TIMEDEX_DEFAULT = 1;
	public static final String VOICE_TESTINDEX = "VOICE_TESTINDEX";
	/**
	 * The stored key text is VOICE_TEST_TIMELENGTH, without the _INDEX suffix the field name
	 * carries.
	 */
	public static final String VOICE_TEST_TIMELENGTH_INDEX = "VOICE_TEST_TIMELENGTH";
	/**
	 * Index 0 selects the first entry of VOICE_TEST_TIMELENGTH_ITEMS, 15000 ms; valid indexes run
	 * from 0 to 2.
	 */
	public static final int VOICE_TEST_TIMELENGTH_INDEX_DEFAULT = 0;
	// 通话时长定义
	public static final int[] VOICE_TEST_TIMELENGTH_ITEMS = { 15 * 1000, 30 * 1000, 60 * 1000 };
	public static final String VOICE_LC = "VOICE_LC";
	public static final boolean VOICE_LC_DEFAULT = false;

	/* WXCS设置 */
	public static final String WXCS_CONFIG = "WXCS_CONFIG";
	public static final String WXCS_IP = "WXCS_IP";

	/* 视频测试 设置 */
	public static final String VIDEO_CONFIG = "VIDEO_CONFIG";
	public static final String VIDEO_TEST_COUNT = "VIDEO_TEST_COUNT";
	/**
	 * The video count default of 60 is far above the 4 used for download and the 5 used for voice.
	 */
	public static final int VIDEO_TEST_COUNT_DEFAULT = 60;
	public static final String VIDEO_TEST_TIMEDEX = "VIDEO_TEST_TIMEDEX";
	public static final int VIDEO_TEST_TIMEDEX_DEFAULT = 5;
	public static final String VIDEO_LC = "VIDEO_LC";
	public static final boolean VIDEO_LC_DEFAULT = false;

	/* 网络连接 设置 */
	public static final String WLCS_CONFIG = "WLCS_CONFIG";
	public static final String WLCS_LC = "WLCS_LC";
	public static final boolean WLCS_LC_DEFAULT = false;
	/**
	 * Here the _DEFAULT constant comes before its key, the reverse of the other groups.
	 */
	public static final int WLCS_TEST_COUNT_DEFAULT = 2;
	public static final String WLCS_TEST_COUNT = "WLCS_TEST_COUNT";
	public static final String WLCS_TEST_TIMEDEX = "WLCS_TEST_TIMEDEX";
	public static final int WLCS_TEST_TIMEDEX_DEFAULT = 5;
	/**
	 * The FTP variants use keys of their own, so the FTP connection length is stored apart from
	 * the WLCS_TEST_TIMELENGTH value below even though both default to 15.
	 */
	public static final String WLCS_CONFIG_FTP = "WLCS_CONFIG_FTP";
	public static final String WLCS_TEST_TIMELENGTH_FTP = "WLCS_TEST_TIMELENGTH_FTP";
	public static final int WLCS_TEST_TIMELENGTH_DEFAULT_FTP = 15;

	// 连接时长
	public static final String WLCS_TEST_TIMELENGTH = "WLCS_TEST_TIMELENGTH";
	public static final int WLCS_TEST_TIMELENGTH_DEFAULT = 15;

	/* SIGNALACQUISITION_VOICETEST_CONFIG 设置：信号采集——语音测试 */
	public static final String SIGNALACQUISITION_VOICETEST_CONFIG = "SIGNALACQUISITION_VOICETEST_CONFIG";
	/* SIGNALACQUISITION_COVERTEST_CONFIG 设置：信号采集——覆盖测试 */
	public static final String SIGNALACQUISITION_COVERTEST_CONFIG = "SIGNALACQUISITION_COVERTEST_CONFIG";

	/* OKT 设置 */
	public static final String ONEKEYTEST_CONFIG = "ONEKEYTEST_CONFIG";
	public static final String ONEKEYTEST_WEBSITE_SELECTED_LIST = "ONEKEYTEST_WEBSITE_SELECTED_LIST";
	public static final String OKT_LC = "OKT_LC";
	public static final boolean OKT_LC_DEFAULT = false;
	public static final String OKT_TEST_COUNT = "OKT_TEST_COUNT";
	/**
	 * One-key-test runs default to a single count, and the call section below defaults to one call
	 * of length 15.
	 */
	public static final int OKT_TEST_COUNT_DEFAULT = 1;
	public static final String OKT_TEST_TIMEDEX = "OKT_TEST_TIMEDEX";
	public static final int OKT_TEST_TIMEDEX_DEFAULT = 5;
	/* OKT_CALL 设置 */
	public static final String OKT_CALL_PHONENUMBER = "OKT_CALL_PHONENUMBER";
	/**
	 * Kept as a String rather than an int so the number is stored and dialled as text.
	 */
	public static final String OKT_CALL_PHONENUMBER_DEFAULT = "10086";
	public static final String OKT_USING_CUSTOM_CALL_PHONENUMBER = "OKT_USING_CUSTOM_CALL_PHONENUMBER";
	/**
	 * Starts false, so a custom number is not used until this flag is stored as true.
	 */
	public static final boolean OKT_USING_CUSTOM_CALL_PHONENUMBER_DEFAULT = false;
	public static final String OKT_CALL_COUNT = "OKT_CALL_COUNT";
	public static final int OKT_CALL_COUNT_DEFAULT = 1;
	public static final String OKT_CALL_TIME_LENGTH = "OKT_CALL_TIME_LENGTH";
	public static final int OKT_CALL_TIME_LENGTH_DEFAULT = 15;

	public static final String SPEEDTEST_WEBSITE_SELECTED_LIST = "SPEEDTEST_WEBSITE_SELECTED_LIST";

	/* FTP 测试类型 */
	public static final int CMCCFTP_DONE = 100000;
	/**
	 * DOWNLOAD and UPLOAD reuse 100001 and 100002, the same values as CMCC_RZ_RZSUCCESS and
	 * CMCC_RZ_RZFAIL, so a code can only be read correctly when the receiver knows which group it
	 * came from.
	 */
	public static final int CMCCFTP_DOWNLOAD = 100001;
	public static final int CMCCFTP_UPLOAD = 100002;
	public static final int CMCCFTP_SPEED_INS = 111111;
	public static final String LASTUPDATE_VERSION = "LASTUPDATE_VERSION";
	public static final String LASTUPDATE_VERSION_INFO = "LASTUPDATE_VERSION_INFO";
	public static final String HISTORY_VERSION_INFO = "HISTORY_VERSION_INFO";
	public static final String SAVEDATA_CAPACITY = "SAVEDATA_CAPACITY";
	// 位置信息
	public static final String ADDR_RECORD = "ADDR_RECORD";
	public static final String ADDR_RECORD_DW = "ADDR_RECORD_DW";
	public static final String LAST_LOGIN_TIME = "LAST_LOGIN_TIME";
	public static final String HISTORY_RECORD = "HISTORY_RECORD";

	public static final String APPUSAGE_COLLECT_FRQ = "";
	// 五分钟
	public static final int FIVE_MINUTE = 5 * 60 * 1000;
	public static final String ZERORATETIMELENGTH = "ZERORATETIMELENGTH";
	public static final int ZERORATETIMELENGTH_DEFAULT = 10;

	public static final String ACQUISITION_FREQUENCY = "ACQUISITION_FREQUENCY";// 采集频率
	public static final String ACQUISITION_LENGTH = "ACQUISITION_LENGTH";
	public static final String PROTOCAL = "PROTOCAL";// 采集协议
	/**
	 * These values are lowercase, unlike most keys here; key lookups are case-sensitive, so the
	 * exact text must be kept.
	 */
	public static final String LACCI_INFO = "lacciinfo";
	public static final String TACCI_INFO = "tacciinfo";
	public static final String SCENES2 = "SCENES2";// 场景

	public static final String THREADS = "THREADS";
	/**
	 * THREADS defaults to 4 and UNIT to 1 when no value is stored.
	 */
	public static final int THREADS_DEFAULT = 4;
	public static final String UNIT = "UNIT";
	public static final int UNIT_DEFAULT = 1;

	/* 自动数据上传设置 */
	public static final String ACQUISITIONDATA_SUBMISSION = "ACQUISITIONDATA_SUBMISSION";
	public static final String VOICELISTENTESTTIMELENGTH = "VOICELISTENTESTTIMELENGTH";
	public static final int VOICELISTENTESTTIMELENGTH_DEFAULT = 15;
	/**
	 * The field is named VOICELISTENINFO but stores under VOICELISTENLIST.
	 */
	public static final String VOICELISTENINFO = "VOICELISTENLIST";
	public static final String DATABUSINESSLISTENINFO = "DATABUSINESSLISTENINFO";

	public static final String USERINFO_USERGROUP = "usergroup";

	/* 悬浮窗位置的Key(FOR SharedPreferences) */
	public static final String VI_KEY_IS_RIGHT = "vi_float_is_right";
	public static final String VI_KEY_FLOAT_Y = "vi_float_y";
	/**
	 * Despite the VT prefix, its value begins with vi_, so it belongs with VI_KEY_FLOAT_Y and
	 * VI_KEY_IS_RIGHT rather than with the FV_ keys.
	 */
	public static final String VT_KEY_FLOAT_X = "vi_float_x";
	public static final String FV_KEY_FLOAT_X = "fv_float_x";
	public static final String FV_KEY_IS_RIGHT = "fv_float_is_right";
	public static final String FV_KEY_FLOAT_Y = "fv_float_y";
	public static final String FV_KEY_DISPLAY_ON_HOME = "fv_display_on_home";
	public static final String FV_KEY_SHOWDETIAL = "fv_show_detail";
	/***** VoiceTest *****/
	// VoiceTest name
	public static final String VOICETEST_NAME = "voicetest_floating";
	// VoiceTest state
	public static final String VOICETEST_STATE = "State";

	/***** Crash Info *****/
	public static final String CRASH_CONTENT_HASHCODE = "CRASH_CONTENT_HASHCODE";
	public static final String CRASH_CONTENT = "CRASH_CONTENT";
	public static final String CRASH_INFO = "CRASH_INFO";
	/**
	 * The stored key is the bare word LASTTIME, not one prefixed with CRASH_ like its neighbours.
	 */
	public static final String CRASH_LASTTIME = "LASTTIME";

	public static final String ADDR_RECORD_KF = "ADDR_RECORD_KF";
	// 地图信息
	public static final String MAP_INFO = "MAP_INFO";
	public static final String MAP_INFO_LONGITUDE = "longitude";
	public static final String MAP_INFO_LATITUDE = "latitude";
	public static final String MAP_IFNO_ZOOMLEVEL = "zoomlevel";
	public static final String IDLE_ENABLE = "IDLE_ENABLE";
	public static final int IDLE_COLLECT_FRQ_DEFAULT = 10;
	/**
	 * The field spelling differs from its value OFFLINE_FLAG; lookups must go through the field.
	 */
	public static final String OFFILNE_FLAG = "OFFLINE_FLAG";
	public static final String OFFLINE_CONFIG = "OFFLINE_CONFIG";
	// 配置信息
	public static final String FUNC_CONFIG = "FUNC_CONFIG";
	public static final String VOICETEST = "VoiceTest";
	public static final String ADDR_SCENES = "ADDR_SCENES";// 场景
	public static final String USERINFO = "userinfo";
	public static final String USERINFO_PHONENUMBER = "phonenumber";
	public static final String USERINFO_FUNCLIST = "funclist";
	public static final String USERINFO_REGIONLIST = "regionList";
	public static final String USERINFO_FUNCSHOWNAMELIST = "funcshownamelists";
	public static final String CALL_PHONENUMBER = "CALL_PHONENUMBER";
	/* 投诉电话相关 */
	public static final String PHONE_NUMBER = "PHONE_NUMBER";
	/* 帮助界面版本信息 */
	public final static String HELPER_VERSION = "helper_version";
	/* OfflineBack线程的运行时间间隔 */
	public final static String OFFLINE_CHECKNETWORK_TIMEDEX = "OFFLINE_CHECKNETWORK_TIMEDEX";
	/**
	 * Initial value for the OFFLINE_CHECKNETWORK_TIMEDEX setting; its name does not follow the key
	 * plus _DEFAULT pattern, so searching by that pattern will miss it.
	 */
	public final static int OFFLINE_CHECKNET_STARTTIMEDEX = 10;
	public static final String FLOATVIEW_NAME = "floatview";
	public static final String glcount = "glcount";
	/**
	 * glcount falls back to 4 and rzcount to 2.
	 */
	public static final int glcount_default = 4;
	public static final String rzcount = "rzcount";
	public static final int rzcount_default = 2;
	/**
	 * 900001 does not collide with either the 1000xx FTP codes or the authentication codes.
	 */
	public static final int FTP_TEST = 900001;

	// cmcc 账号
	public static final String cmccuser = "cmccuser";
	public static final String cmccpwd = "cmccpwd";
	/* CMCC 认证状态 */
	public static final int CMCC_RZ_RZSUCCESS = 100001;
	/**
	 * The authentication codes run without gaps from 100001 to 100011, so each value marks exactly
	 * one state within this group.
	 */
	public static final int CMCC_RZ_RZFAIL = 100002;
	public static final int CMCC_RZ_XXSUCCESS = 100003;
	public static final int CMCC_RZ_XXFAIL = 100004;
	public static final int CMCC_RZ_RZVAILD = 100005;
	public static final int CMCC_RZ_CXRZ = 100006;
	public static final int CMCC_RZ_CXRZSUCCESS = 100007;
	public static final int CMCC_RZ_CXRZFIAL = 100008;
	public static final int CMCC_RZ_CXXXSUCCESS = 100009;
	public static final int CMCC_RZ_OTHERCONNECT = 100010;
	public static final int CMCC_RZ_CXXXFAILD = 100011;

}
