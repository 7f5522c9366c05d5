/*
 * Shows a ranking screen with seven test-category tabs, each a list of city rows that one HTTP
 * request fills when the screen is created. onCreate binds the views, tags each tab button and
 * each sort radio group with an index from 0 to 6, and wires seven SimpleAdapters to display
 * lists. handleMessage parses the response into a full list and a sorted display list per
 * category. Tab clicks swap the visible panel and record the tab label. The network popup and the
 * radio groups rebuild display lists from the full lists through Util.pmSort, and tapping a row
 * opens PmDetaiyView for that city.
 */
package cn.cytenix.netrecord.pm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.pm.TitlePopup.OnItemOnClickListener;
import cn.cytenix.netrecord.ui.SwitchingAnim;
import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the seven tab buttons, the checked-change listener for the seven
 * sort radio groups, and the Handler callback that receives the ranking response.
 */
public class PmMainView extends BaseActivity implements OnClickListener,
		OnCheckedChangeListener, Handler.Callback
{

	/**
	 * Horizontal scroller holding the tab buttons; its edge callbacks drive the visibility of
	 * bottom_left and bottom_right.
	 */
	private ScrollViewCustom mScrollViewCustom;
	private TextView bottom_left;
	private TextView bottom_right;
	private Button btn_netType;
	private TitlePopup titlePopup;
	/**
	 * The tab buttons carry Integer tags 0 to 6 set in onCreate; onClick reads those tags to
	 * decide which panel to show.
	 */
	private Button btn_wlcs, btn_swcs, btn_cover, btn_voice, btn_video,
			btn_oneKey, btn_wlan;
	private RelativeLayout rl_wlcs, rl_swcs, rl_cover, rl_voice, rl_video,
			rl_oneKey, rl_wlan;
	/**
	 * Sort selectors, one per tab, tagged 0 to 6 so that onCheckedChanged knows which category's
	 * lists to rebuild.
	 */
	private RadioGroup ll_wlcs_header, ll_swcs_header, ll_cover_header,
			ll_voice_header, ll_video_header, ll_oneKey_header, ll_wlan_header;
	private ListView listView_wlcs, listView_swcs, listView_cover,
			listView_voice, listView_video, listView_oneKey, listView_wlan;

	/**
	 * Request path. Its hashCode is also the msg.what value handleMessage accepts, so the string
	 * must stay the same for both uses.
	 */
	private String OutUrl = "/uep/TestCityRanking.aspx";
	private TextView title;
	/**
	 * Current network filter passed to Util.pmSort and to the detail screen; it starts as the same
	 * value the popup's last item sets.
	 */
	private String cellName = "全部";
	/**
	 * Label of the selected tab, sent as "type" to the detail screen; its initial value matches
	 * tab 0, which onCreate marks selected.
	 */
	private String tabState = "无线测速";
	/**
	 * The *_all lists keep every parsed row of a category, so any later filter or sort starts from
	 * the complete data.
	 */
	private List<HashMap<String, String>> statList_wlcs_all = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> statList_swcs_all = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> statList_cover_all = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> statList_voice_all = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> statList_video_all = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> statList_oneKey_all = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> statList_wlan_all = new ArrayList<HashMap<String, String>>();
	/**
	 * Display lists. Each adapter holds a reference to one of them, so they are only cleared and
	 * refilled, never reassigned, or the adapter would keep showing the old list.
	 */
	private List<HashMap<String, String>> statList_wlcs = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> statList_swcs = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> statList_cover = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> statList_voice = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> statList_video = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> statList_oneKey = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> statList_wlan = new ArrayList<HashMap<String, String>>();

	private SimpleAdapter adapter_wlcs;
	private SimpleAdapter adapter_swcs;
	private SimpleAdapter adapter_cover;
	private SimpleAdapter adapter_voice;
	private SimpleAdapter adapter_video;
	private SimpleAdapter adapter_oneKey;
	private SimpleAdapter adapter_wlan;

	/**
	 * Chooses the speed unit suffix in handleMessage: 1 gives " KB/s", any other value gives "
	 * kbps".
	 */
	private static int ybType;
	private SharedPreferences sp;
	/**
	 * True only until the "first" preference has been written once; it controls the one-time tips
	 * popup.
	 */
	private boolean isFirstUse = true;
	private PopupWindow popupWindow;
	private RelativeLayout bg;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm_main_view);

		// The flag is read and then set to false right away, so the tips popup shows only while
		// the stored value is still missing or true.
		sp = getSharedPreferences("first", 0);
		isFirstUse = sp.getBoolean("first", true);
		sp.edit().putBoolean("first", false).commit();

		mScrollViewCustom = (ScrollViewCustom) findViewById(R.id.mscroll);
		bottom_left = (TextView) findViewById(R.id.tv_left);
		bottom_right = (TextView) findViewById(R.id.tv_right);
		title = (TextView) findViewById(R.id.tv_title);
		btn_netType = (Button) findViewById(R.id.btn_netType);
		btn_wlcs = (Button) findViewById(R.id.btn_wlcs);
		btn_swcs = (Button) findViewById(R.id.btn_swcs);
		btn_cover = (Button) findViewById(R.id.btn_cover);
		btn_voice = (Button) findViewById(R.id.btn_voice);
		btn_video = (Button) findViewById(R.id.btn_video);
		btn_oneKey = (Button) findViewById(R.id.btn_oneKey);
		btn_wlan = (Button) findViewById(R.id.btn_wlan);
		rl_wlcs = (RelativeLayout) findViewById(R.id.rl_wlcs);
		rl_swcs = (RelativeLayout) findViewById(R.id.rl_swcs);
		rl_cover = (RelativeLayout) findViewById(R.id.rl_cover);
		rl_voice = (RelativeLayout) findViewById(R.id.rl_voice);
		rl_video = (RelativeLayout) findViewById(R.id.rl_video);
		rl_oneKey = (RelativeLayout) findViewById(R.id.rl_oneKey);
		rl_wlan = (RelativeLayout) findViewById(R.id.rl_wlan);
		listView_wlcs = (ListView) findViewById(R.id.listview_wlcs);
		listView_swcs = (ListView) findViewById(R.id.listview_swcs);
		listView_cover = (ListView) findViewById(R.id.listview_cover);
		listView_voice = (ListView) findViewById(R.id.listview_voice);
		listView_video = (ListView) findViewById(R.id.listview_video);
		listView_oneKey = (ListView) findViewById(R.id.listview_oneKey);
		listView_wlan = (ListView) findViewById(R.id.listview_wlan);

		ll_wlcs_header = (RadioGroup) findViewById(R.id.ll_wlcs_header);
		ll_swcs_header = (RadioGroup) findViewById(R.id.ll_swcs_header);
		ll_cover_header = (RadioGroup) findViewById(R.id.ll_cover_header);
		ll_voice_header = (RadioGroup) findViewById(R.id.ll_voice_header);
		ll_video_header = (RadioGroup) findViewById(R.id.ll_video_header);
		ll_oneKey_header = (RadioGroup) findViewById(R.id.ll_oneKey_header);
		ll_wlan_header = (RadioGroup) findViewById(R.id.ll_wlan_header);

		// Radio group tags must line up with the button tags and with the index branches in
		// onCheckedChanged.
		ll_wlcs_header.setTag(0);
		ll_swcs_header.setTag(1);
		ll_cover_header.setTag(2);
		ll_voice_header.setTag(3);
		ll_video_header.setTag(4);
		ll_oneKey_header.setTag(5);
		ll_wlan_header.setTag(6);

		ll_wlcs_header.setOnCheckedChangeListener(this);
		ll_swcs_header.setOnCheckedChangeListener(this);
		ll_cover_header.setOnCheckedChangeListener(this);
		ll_voice_header.setOnCheckedChangeListener(this);
		ll_video_header.setOnCheckedChangeListener(this);
		ll_oneKey_header.setOnCheckedChangeListener(this);
		ll_wlan_header.setOnCheckedChangeListener(this);

		btn_wlcs.setTag(0);
		btn_swcs.setTag(1);
		btn_cover.setTag(2);
		btn_voice.setTag(3);
		btn_video.setTag(4);
		btn_oneKey.setTag(5);
		btn_wlan.setTag(6);

		// Tab 0 starts selected to match the initial tabState; the other panels rely on their
		// layout defaults until the first click.
		btn_wlcs.setSelected(true);

		btn_wlcs.setOnClickListener(this);
		btn_swcs.setOnClickListener(this);
		btn_cover.setOnClickListener(this);
		btn_voice.setOnClickListener(this);
		btn_video.setOnClickListener(this);
		btn_oneKey.setOnClickListener(this);
		btn_wlan.setOnClickListener(this);

		// All seven adapters share one row layout and the same six keys; handleMessage fills
		// exactly these keys, plus "kind", which is not shown.
		adapter_wlcs = new SimpleAdapter(PmMainView.this, statList_wlcs,
				R.layout.pm_wlcs_item, new String[]
				{ "pm", "city", "people_count", "addr_count", "test_count",
						"speed" }, new int[]
				{ R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5,
						R.id.text6 });
		adapter_swcs = new SimpleAdapter(PmMainView.this, statList_swcs,
				R.layout.pm_wlcs_item, new String[]
				{ "pm", "city", "people_count", "addr_count", "test_count",
						"speed" }, new int[]
				{ R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5,
						R.id.text6 });
		adapter_cover = new SimpleAdapter(PmMainView.this, statList_cover,
				R.layout.pm_wlcs_item, new String[]
				{ "pm", "city", "people_count", "addr_count", "test_count",
						"speed" }, new int[]
				{ R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5,
						R.id.text6 });
		adapter_voice = new SimpleAdapter(PmMainView.this, statList_voice,
				R.layout.pm_wlcs_item, new String[]
				{ "pm", "city", "people_count", "addr_count", "test_count",
						"speed" }, new int[]
				{ R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5,
						R.id.text6 });
		adapter_video = new SimpleAdapter(PmMainView.this, statList_video,
				R.layout.pm_wlcs_item, new String[]
				{ "pm", "city", "people_count", "addr_count", "test_count",
						"speed" }, new int[]
				{ R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5,
						R.id.text6 });
		adapter_oneKey = new SimpleAdapter(PmMainView.this, statList_oneKey,
				R.layout.pm_wlcs_item, new String[]
				{ "pm", "city", "people_count", "addr_count", "test_count",
						"speed" }, new int[]
				{ R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5,
						R.id.text6 });
		adapter_wlan = new SimpleAdapter(PmMainView.this, statList_wlan,
				R.layout.pm_wlcs_item, new String[]
				{ "pm", "city", "people_count", "addr_count", "test_count",
						"speed" }, new int[]
				{ R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5,
						R.id.text6 });
		listView_wlcs.setAdapter(adapter_wlcs);
		listView_swcs.setAdapter(adapter_swcs);
		listView_cover.setAdapter(adapter_cover);
		listView_voice.setAdapter(adapter_voice);
		listView_video.setAdapter(adapter_video);
		listView_oneKey.setAdapter(adapter_oneKey);
		listView_wlan.setAdapter(adapter_wlan);
		// The popup must be built before the netType button can show it.
		initTimePopup();
		btn_netType.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SwitchingAnim.ClickEffect(PmMainView.this, btn_netType);
				titlePopup.show(v);
			}
		});
		// A 30-day window is requested; every item click passes the same "30" so the detail screen
		// covers the same range.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("days", "30");
		NetWorkUtil.getInstance().startOneHttpRequestWithParams(
				PmMainView.this, new MtnosHttpHandler(PmMainView.this, this),
				OutUrl, params, true, "数据加载中...");

		listView_wlcs.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// The row map comes from the adapter at the tapped position, so it is the sorted
				// display row and not a row of the full list.
				HashMap<String, String> map = (HashMap<String, String>) adapter_wlcs
						.getItem(position);
				Intent intent = new Intent(PmMainView.this, PmDetaiyView.class);
				intent.putExtra("days", "30");
				// tabState always matches this list here, because a list is only visible while its
				// own tab is selected.
				intent.putExtra("type", tabState);
				intent.putExtra("net", cellName);
				intent.putExtra("city", map.get("city"));
				intent.putExtra("testType", "wlcs");
				startActivity(intent);
			}
		});

		listView_swcs.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				HashMap<String, String> map = (HashMap<String, String>) adapter_swcs
						.getItem(position);
				Intent intent = new Intent(PmMainView.this, PmDetaiyView.class);
				intent.putExtra("days", "30");
				intent.putExtra("type", tabState);
				intent.putExtra("net", cellName);
				intent.putExtra("city", map.get("city"));
				intent.putExtra("testType", "swcs");
				startActivity(intent);
			}
		});
		listView_cover.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				HashMap<String, String> map = (HashMap<String, String>) adapter_cover
						.getItem(position);
				Intent intent = new Intent(PmMainView.this, PmDetaiyView.class);
				intent.putExtra("days", "30");
				intent.putExtra("type", tabState);
				intent.putExtra("net", cellName);
				intent.putExtra("city", map.get("city"));
				intent.putExtra("testType", "cover");
				startActivity(intent);
			}
		});
		listView_voice.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				HashMap<String, String> map = (HashMap<String, String>) adapter_voice
						.getItem(position);
				Intent intent = new Intent(PmMainView.this, PmDetaiyView.class);
				intent.putExtra("days", "30");
				intent.putExtra("type", tabState);
				intent.putExtra("net", cellName);
				intent.putExtra("city", map.get("city"));
				intent.putExtra("testType", "voice");
				startActivity(intent);
			}
		});
		listView_video.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				HashMap<String, String> map = (HashMap<String, String>) adapter_video
						.getItem(position);
				Intent intent = new Intent(PmMainView.this, PmDetaiyView.class);
				intent.putExtra("days", "30");
				intent.putExtra("type", tabState);
				intent.putExtra("net", cellName);
				intent.putExtra("city", map.get("city"));
				intent.putExtra("testType", "video");
				startActivity(intent);
			}
		});
		listView_oneKey.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				HashMap<String, String> map = (HashMap<String, String>) adapter_oneKey
						.getItem(position);
				Intent intent = new Intent(PmMainView.this, PmDetaiyView.class);
				intent.putExtra("days", "30");
				intent.putExtra("type", tabState);
				intent.putExtra("net", cellName);
				intent.putExtra("city", map.get("city"));
				intent.putExtra("testType", "oneKey");
				startActivity(intent);
			}
		});
		listView_wlan.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// Reads the row through the ListView's adapter, which is adapter_wlan, so the
				// result equals the other handlers' direct adapter lookup.
				HashMap<String, String> map = (HashMap<String, String>) listView_wlan
						.getAdapter().getItem(position);
				Intent intent = new Intent(PmMainView.this, PmDetaiyView.class);
				intent.putExtra("days", "30");
				intent.putExtra("type", tabState);
				intent.putExtra("net", cellName);
				intent.putExtra("city", map.get("city"));
				intent.putExtra("testType", "wlan");
				startActivity(intent);
			}
		});
		mScrollViewCustom.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// On finger lift the scroller starts polling for the end of the scroll. Returning
				// false lets the scroll view still handle the touch itself.
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					mScrollViewCustom.startScrollerTask();
				}
				return false;
			}
		});

		mScrollViewCustom
				.setOnScrollStopListner(new ScrollViewCustom.OnScrollStopListner()
				{

					@Override
					public void onScrollToRightEdge()
					{
						bottomcontrol(2);
					}

					@Override
					public void onScrollToMiddle()
					{
						bottomcontrol(1);
					}

					@Override
					public void onScrollToLeftEdge()
					{
						bottomcontrol(0);
					}

					@Override
					public void onScrollStoped()
					{

					}
				});
		// The popup is posted 100 ms later, because showing a PopupWindow before the activity
		// window is attached fails for lack of a window token.
		if (isFirstUse)
		{
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run()
				{
					bg = (RelativeLayout) findViewById(R.id.background);
					view = LayoutInflater.from(PmMainView.this).inflate(
							R.layout.pm_tips_layout, null);
					popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					popupWindow.showAtLocation(bg, Gravity.TOP, 0, 0);
					// Tapping anywhere on the full-screen tips view closes it. onTouchEvent and
					// onKeyDown also close it.
					view.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v)
						{
							popupWindow.dismiss();
						}
					});
				}
			}, 100);
		}
	}

	/**
	 * Shows scroll hints: 0 (left edge) hides the left hint, 1 (middle) shows both, and 2 (right
	 * edge) hides the right hint. Any other value leaves both as they are.
	 */
	private void bottomcontrol(int state)
	{
		if (state == 0)
		{
			bottom_left.setVisibility(View.INVISIBLE);
			bottom_right.setVisibility(View.VISIBLE);
		} else if (state == 1)
		{
			bottom_left.setVisibility(View.VISIBLE);
			bottom_right.setVisibility(View.VISIBLE);
		} else if (state == 2)
		{
			bottom_left.setVisibility(View.VISIBLE);
			bottom_right.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Handles only the tab buttons. The Integer tag selects one index, and every button, panel and
	 * list is set from that single value, so exactly one tab appears selected and visible.
	 */
	@Override
	public void onClick(View v)
	{
		try
		{
			int selectIndex = (Integer) v.getTag();
			btn_wlcs.setSelected(selectIndex == 0);
			btn_swcs.setSelected(selectIndex == 1);
			btn_cover.setSelected(selectIndex == 2);
			btn_voice.setSelected(selectIndex == 3);
			btn_video.setSelected(selectIndex == 4);
			btn_oneKey.setSelected(selectIndex == 5);
			btn_wlan.setSelected(selectIndex == 6);
			// The selected tab's text is opaque white; all the others are opaque gray.
			btn_wlcs.setTextColor(selectIndex == 0 ? 0xFFFFFFFF : 0xFF808080);
			btn_swcs.setTextColor(selectIndex == 1 ? 0xFFFFFFFF : 0xFF808080);
			btn_cover.setTextColor(selectIndex == 2 ? 0xFFFFFFFF : 0xFF808080);
			btn_voice.setTextColor(selectIndex == 3 ? 0xFFFFFFFF : 0xFF808080);
			btn_video.setTextColor(selectIndex == 4 ? 0xFFFFFFFF : 0xFF808080);
			btn_oneKey.setTextColor(selectIndex == 5 ? 0xFFFFFFFF : 0xFF808080);
			btn_wlan.setTextColor(selectIndex == 6 ? 0xFFFFFFFF : 0xFF808080);
			rl_wlcs.setVisibility(selectIndex == 0 ? View.VISIBLE : View.GONE);
			rl_swcs.setVisibility(selectIndex == 1 ? View.VISIBLE : View.GONE);
			rl_cover.setVisibility(selectIndex == 2 ? View.VISIBLE : View.GONE);
			rl_voice.setVisibility(selectIndex == 3 ? View.VISIBLE : View.GONE);
			rl_video.setVisibility(selectIndex == 4 ? View.VISIBLE : View.GONE);
			rl_oneKey.setVisibility(selectIndex == 5 ? View.VISIBLE : View.GONE);
			rl_wlan.setVisibility(selectIndex == 6 ? View.VISIBLE : View.GONE);
			listView_wlcs.setVisibility(selectIndex == 0 ? View.VISIBLE
					: View.GONE);
			listView_swcs.setVisibility(selectIndex == 1 ? View.VISIBLE
					: View.GONE);
			listView_cover.setVisibility(selectIndex == 2 ? View.VISIBLE
					: View.GONE);
			listView_voice.setVisibility(selectIndex == 3 ? View.VISIBLE
					: View.GONE);
			listView_video.setVisibility(selectIndex == 4 ? View.VISIBLE
					: View.GONE);
			listView_oneKey.setVisibility(selectIndex == 5 ? View.VISIBLE
					: View.GONE);
			listView_wlan.setVisibility(selectIndex == 6 ? View.VISIBLE
					: View.GONE);
			// The label stored here travels to the detail screen as "type"; a tag outside 0 to 6
			// leaves the previous label in place.
			switch (selectIndex)
			{
			case 0:
				tabState = "无线测速";
				break;
			case 1:
				tabState = "上网测试";
				break;
			case 2:
				tabState = "覆盖测试";
				break;
			case 3:
				tabState = "语音测试";
				break;
			case 4:
				tabState = "视频测试";
				break;
			case 5:
				tabState = "一键测试";
				break;
			case 6:
				tabState = "WLAN测试";
				break;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the network filter popup, 90 dp wide. Item positions follow the order of the
	 * addAction calls: 0 GSM, 1 TD, 2 LTE, 3 WIFI, 4 the all value.
	 */
	private void initTimePopup()
	{
		titlePopup = new TitlePopup(this, DensityUtil.dip2px(this, 90),
				LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this, "GSM", -1));
		titlePopup.addAction(new ActionItem(this, "TD", -1));
		titlePopup.addAction(new ActionItem(this, "LTE", -1));
		titlePopup.addAction(new ActionItem(this, "WIFI", -1));
		titlePopup.addAction(new ActionItem(this, "全部", -1));

		titlePopup.setItemOnClickListener(new OnItemOnClickListener()
		{
			@Override
			public void onItemClick(ActionItem item, int position)
			{
				// A position outside 0 to 4 keeps the previous cellName and title, but the lists
				// below are still rebuilt.
				if (position == 0)
				{
					cellName = "GSM";
					title.setText("测试排名(GSM)");
				} else if (position == 1)
				{
					cellName = "TD";
					title.setText("测试排名(TD)");
				} else if (position == 2)
				{
					cellName = "LTE";
					title.setText("测试排名(LTE)");
				} else if (position == 3)
				{
					cellName = "WIFI";
					title.setText("测试排名(WIFI)");
				} else if (position == 4)
				{
					cellName = "全部";
					title.setText("测试排名(全部)");
				}
				// Every category is rebuilt from its full list with the default sort field 5 and
				// the new network, so a sort chosen earlier through a radio group is replaced
				// here.
				statList_wlcs.clear();
				statList_wlcs.addAll(Util.pmSort(statList_wlcs_all, 5, cellName));
				adapter_wlcs.notifyDataSetChanged();

				statList_swcs.clear();
				statList_swcs.addAll(Util.pmSort(statList_swcs_all, 5, cellName));
				adapter_swcs.notifyDataSetChanged();

				statList_cover.clear();
				statList_cover.addAll(Util.pmSort(statList_cover_all, 5,
						cellName));
				adapter_cover.notifyDataSetChanged();

				statList_voice.clear();
				statList_voice.addAll(Util.pmSort(statList_voice_all, 5,
						cellName));
				adapter_voice.notifyDataSetChanged();

				statList_video.clear();
				statList_video.addAll(Util.pmSort(statList_video_all, 5,
						cellName));
				adapter_video.notifyDataSetChanged();

				statList_oneKey.clear();
				statList_oneKey.addAll(Util.pmSort(statList_oneKey_all, 5,
						cellName));
				adapter_oneKey.notifyDataSetChanged();

				statList_wlan.clear();
				statList_wlan.addAll(Util.pmSort(statList_wlan_all, 5, cellName));
				adapter_wlan.notifyDataSetChanged();

			}
		});
	}

	/**
	 * Rebuilds one category's display list when its sort selection changes. The group tag picks
	 * the category, and the checked button's String tag, parsed as an int, replaces the default 5
	 * in the Util.pmSort call.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		try
		{
			int selectIndex = (Integer) group.getTag();
			// The checked button is looked up through the activity, so its id must be unique in
			// the layout; a missing button or a non-numeric tag throws and is only printed.
			RadioButton rb = (RadioButton) findViewById(group
					.getCheckedRadioButtonId());
			int index = Integer.parseInt((String) rb.getTag());
			if (selectIndex == 0)
			{
				// Only tags above 1 trigger a rebuild; choosing a button tagged 0 or 1 leaves the
				// list as it is.
				if (index > 1)
				{
					statList_wlcs.clear();
					statList_wlcs
							.addAll(Util.pmSort(statList_wlcs_all, index, cellName));
					adapter_wlcs.notifyDataSetChanged();
				}
			} else if (selectIndex == 1)
			{
				if (index > 1)
				{
					statList_swcs.clear();
					statList_swcs
							.addAll(Util.pmSort(statList_swcs_all, index, cellName));
					adapter_swcs.notifyDataSetChanged();
				}
			} else if (selectIndex == 2)
			{
				if (index > 1)
				{
					statList_cover.clear();
					statList_cover
							.addAll(Util.pmSort(statList_cover_all, index, cellName));
					adapter_cover.notifyDataSetChanged();
				}
			} else if (selectIndex == 3)
			{
				if (index > 1)
				{
					statList_voice.clear();
					statList_voice
							.addAll(Util.pmSort(statList_voice_all, index, cellName));
					adapter_voice.notifyDataSetChanged();
				}
			} else if (selectIndex == 4)
			{
				if (index > 1)
				{
					statList_video.clear();
					statList_video
							.addAll(Util.pmSort(statList_video_all, index, cellName));
					adapter_video.notifyDataSetChanged();
				}
			} else if (selectIndex == 5)
			{
				if (index > 1)
				{
					statList_oneKey.clear();
					statList_oneKey
							.addAll(Util.pmSort(statList_oneKey_all, index, cellName));
					adapter_oneKey.notifyDataSetChanged();
				}
			} else if (selectIndex == 6)
			{
				if (index > 1)
				{
					statList_wlan.clear();
					statList_wlan
							.addAll(Util.pmSort(statList_wlan_all, index, cellName));
					adapter_wlan.notifyDataSetChanged();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Parses the ranking response. Seven arrays are read, named "Datas" for i = 0 and "Datas" + (i
	 * + 1) otherwise, so i = 1 reads "Datas2" and i = 6 reads "Datas7".
	 */
	@Override
	public boolean handleMessage(Message msg)
	{
		// Messages with any other what are ignored, but true is still returned.
		if (msg.what == OutUrl.hashCode())
		{
			JSONObject obj = (JSONObject) msg.obj;
			try
			{
				for (int i = 0; i < 7; i++)
				{
					JSONArray jsonArray;
					if (i == 0)
						jsonArray = obj.getJSONArray("Datas");
					else
						jsonArray = obj.getJSONArray("Datas" + (i + 1));
					MyLog.i("ling", jsonArray.toString());
					// An empty array leaves that category's lists unchanged, so rows from any
					// earlier load would remain.
					if (jsonArray.length() > 0)
					{
						HashMap<String, String> itemMap;
						List<HashMap<String, String>> statList = new ArrayList<HashMap<String, String>>();
						String unit = "";
						// Only arrays 0, 1, 5 and 6 get a unit suffix on their speed value; the
						// others show the bare number.
						if (i == 0 || i == 1 || i == 5 || i == 6)
						{
							if (ybType == 1)
							{
								unit = " KB/s";
							} else
							{
								unit = " kbps";
							}
						}
						// Each row is a JSON array: index 0 kind, 1 city, 2 to 4 integer counts, 5
						// a double speed. Rank "pm" is 1-based in server order, so j = 0 gives
						// "1".
						for (int j = 0; j < jsonArray.length(); j++)
						{
							JSONArray csArray = jsonArray.getJSONArray(j);
							itemMap = new HashMap<String, String>();
							itemMap.put("pm", j + 1 + "");
							itemMap.put("kind", csArray.getString(0));
							itemMap.put("city", csArray.getString(1));
							itemMap.put("people_count", csArray.getInt(2) + "");
							itemMap.put("addr_count", csArray.getInt(3) + "");
							itemMap.put("test_count", csArray.getInt(4) + "");
							// The speed is rounded to a whole number by %.0f: for example 1234.6
							// becomes "1235", and with ybType not 1 the result is "1235 kbps".
							itemMap.put("speed", String.format("%.0f",
									csArray.getDouble(5)) + unit);
							statList.add(itemMap);
						}
						// The display list gets the sorted and filtered rows for the current
						// cellName, while the full list keeps every parsed row for later rebuilds.
						if (i == 0)
						{
							statList_wlcs.clear();
							statList_wlcs_all.clear();
							statList_wlcs.addAll(Util.pmSort(statList, 5,
									cellName));
							statList_wlcs_all.addAll(statList);
							adapter_wlcs.notifyDataSetChanged();
						} else if (i == 1)
						{
							statList_swcs.clear();
							statList_swcs_all.clear();
							statList_swcs
									.addAll(Util.pmSort(statList, 5, cellName));
							statList_swcs_all.addAll(statList);
							adapter_swcs.notifyDataSetChanged();
						} else if (i == 2)
						{
							statList_cover.clear();
							statList_cover_all.clear();
							statList_cover.addAll(Util
									.pmSort(statList, 5, cellName));
							statList_cover_all.addAll(statList);
							adapter_cover.notifyDataSetChanged();
						} else if (i == 3)
						{
							statList_voice.clear();
							statList_voice_all.clear();
							statList_voice
									.addAll(Util.pmSort(statList, 5, cellName));
							statList_voice_all.addAll(statList);
							adapter_voice.notifyDataSetChanged();
						} else if (i == 4)
						{
							statList_video.clear();
							statList_video_all.clear();
							statList_video
									.addAll(Util.pmSort(statList, 5, cellName));
							statList_video_all.addAll(statList);
							adapter_video.notifyDataSetChanged();
						} else if (i == 5)
						{
							statList_wlan.clear();
							statList_wlan_all.clear();
							statList_wlan.addAll(Util
									.pmSort(statList, 5, cellName));
							statList_wlan_all.addAll(statList);
							adapter_wlan.notifyDataSetChanged();
						} else if (i == 6)
						{
							statList_oneKey.clear();
							statList_oneKey_all.clear();
							statList_oneKey.addAll(Util.pmSort(statList, 5,
									cellName));
							statList_oneKey_all.addAll(statList);
							adapter_oneKey.notifyDataSetChanged();
						}
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * Any touch that reaches the activity closes the tips popup if it is open; the event is still
	 * passed to the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (popupWindow != null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first closes an open tips popup and returns without calling super, so the activity
		// stays open. Once the popup is closed, Back behaves as usual.
		if (popupWindow != null
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& popupWindow.isShowing())
		{
			popupWindow.dismiss();
			return false;
		} else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
}
