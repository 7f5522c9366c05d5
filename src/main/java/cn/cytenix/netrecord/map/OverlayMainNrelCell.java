/*
 * Shows a popup for a tapped measurement point, listing its main serving cell and any neighbour
 * cells, and draws lines from each cell's site to the main cell. Cell site positions come from a
 * server request in queryCellInfo. Answers arrive in handleMessage, are cached in geoPoints, and
 * are drawn if they match the current request. queryNrel starts each request and resets the old
 * lines, labels and popup, while hidePop ends it. Clicking a row in the popup moves the map to
 * that cell's cached position.
 */
package cn.cytenix.netrecord.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.datacollect.TestInfoNCell;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.util.DensityUtil;
import cn.cytenix.util.MtnosHttpHandler;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.NetWorkUtil;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.map.TextItem;
import com.baidu.mapapi.map.TextOverlay;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OverlayMainNrelCell extends ItemizedOverlay<OverlayItem>
		implements Handler.Callback, View.OnClickListener
{

	private Context context;
	private MapView mapView;
	private View view;
	private LinearLayout linearLayout;
	private TextView tv_cellinfo;
	private GraphicsOverlay graphicsOverlay;
	private TextOverlay textOverlay;
	private PopupOverlay popupOverlay;
	/**
	 * Relative path of the server endpoint that returns a cell's position, passed to NetWorkUtil.
	 */
	private String url_index = "/wlan/GetCellInfo.aspx";
	/**
	 * Cache of cell positions from the server, looked up with MGeoPoint.equals; entries are never
	 * removed.
	 */
	private List<MGeoPoint> geoPoints = new ArrayList<MGeoPoint>();
	/**
	 * Index 0 colours the main-cell line and index 1 the neighbour lines, chosen by drawLine's
	 * type.
	 */
	private Symbol.Color[] colors = new Symbol.Color[]
	{ (new Symbol()).new Color(255, 255, 167, 19),
			(new Symbol()).new Color(255, 186, 117, 220) };
	/**
	 * Neighbour cells of the current request, used to match late server answers to lines.
	 */
	private List<MGeoPoint> currRequstNrelCells = new ArrayList<MGeoPoint>();
	/**
	 * Main cell of the current request, with its level held in radius; null means no request is
	 * active and drawLine does nothing.
	 */
	private MGeoPoint currRequestMainCell = null;

	public OverlayMainNrelCell(Context context, Drawable drawable, MapView mapView)
	{
		super(drawable, mapView);
		this.context = context;
		this.mapView = mapView;
		// The graphics and text overlays are made here but attached only in queryNrel.
		graphicsOverlay = new GraphicsOverlay(this.mapView);
		popupOverlay = new PopupOverlay(this.mapView,
				new PopupClickListener()
				{

					@Override
					public void onClickedPopup(int arg0)
					{
					}
				});
		textOverlay = new TextOverlay(mapView);
	}

	/**
	 * Inflates a new popup view, so each queryNrel starts from an empty layout.
	 */
	private void initPopView()
	{
		view = View.inflate(context, R.layout.mainwhithnrelcellpopview, null);
		tv_cellinfo = (TextView) view.findViewById(R.id.tv_cellinfo);
		linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
	}

	/**
	 * Clearing currRequestMainCell makes later server answers only fill the cache.
	 */
	public void hidePop()
	{
		popupOverlay.hidePop();
		currRequestMainCell = null;
		currRequstNrelCells.clear();
		graphicsOverlay.removeAll();
		textOverlay.removeAll();
		mapView.refresh();
	}

	public void queryNrel(MGeoPoint mgp)
	{
		MyLog.d("maplog", "****queryNrel*****");
		if (!mapView.getOverlays().contains(graphicsOverlay))
		{
			mapView.getOverlays().add(graphicsOverlay);
		}
		if (!mapView.getOverlays().contains(textOverlay))
		{
			mapView.getOverlays().add(textOverlay);
		}
		// Must run before the text and list are filled, since it replaces the view and its
		// children.
		initPopView();
		popupOverlay.hidePop();
		currRequstNrelCells.clear();
		graphicsOverlay.removeAll();
		textOverlay.removeAll();
		linearLayout.removeAllViews();
		// Types other than 23G, LTE and SINR leave the header text as the layout defines it.
		if (mgp.getType().equals("23G"))
		{
			tv_cellinfo.setText(String.format("LAC:%d CI:%d \n电平:%ddBm",
					mgp.getLac(), mgp.getCi(), mgp.getRxlev()));
		} else if (mgp.getType().equals("LTE"))
		{
			// Splits the LTE cell id into an eNB part and an 8-bit cell part: 74565 (0x12345)
			// gives 291 and 69.
			int enbid=mgp.getCi() >> 8;
			int cid=mgp.getCi() & 0xff;
			tv_cellinfo.setText(String.format("TAC:%d ECI:%d-%d \n电平:%ddBm",
					mgp.getLac(), enbid, cid,mgp.getRxlev()));
		}
		else if (mgp.getType().equals("SINR"))
		{
			int enbid=mgp.getCi() >> 8;
			int cid=mgp.getCi() & 0xff;
			// For SINR, the level field holds tenths, so 125 is shown as 12.5.
			tv_cellinfo.setText(String.format("TAC:%d ECI:%d-%d \nSINR:%.1f",
					mgp.getLac(), enbid, cid,mgp.getRxlev()/10f));
		}
		// The tag "lac_ci" is parsed back in onClick.
		tv_cellinfo.setTag(mgp.getLac() + "_" + mgp.getCi());
		tv_cellinfo.setOnClickListener(this);
		currRequestMainCell = new MGeoPoint(mgp.getLatitudeE6(),
				mgp.getLongitudeE6());
		currRequestMainCell.setLac(mgp.getLac());
		currRequestMainCell.setCi(mgp.getCi());
		currRequestMainCell.setRadius(mgp.getRxlev()); // 此处为主服务小区电平
		// A cached position is drawn at once; otherwise a request is sent and handleMessage draws
		// the line when the answer comes.
		if (geoPoints.contains(currRequestMainCell))
		{
			drawLine(0, geoPoints.get(geoPoints.indexOf(currRequestMainCell)));
		} else
		{
			// The request uses the network type, not the display type, and queryCellInfo skips
			// types it does not send.
			queryCellInfo(mgp.getNetworktype(), mgp.getLac(), mgp.getCi());
		}
		// 邻区请求
		String nrelString = mgp.getNrelString();
		if (!TextUtils.isEmpty(nrelString))
		{
			try
			{
				// A malformed array stops all neighbour parsing, while a bad single entry is
				// caught inside the loop and skipped.
				JSONArray jarray = new JSONArray(nrelString);
				for (int i = 0; i < jarray.length(); i++)
				{
					try
					{
						TestInfoNCell infoNCell = new Gson().fromJson(jarray
								.optString(i), TestInfoNCell.class);
						// Entries with a LAC or CI of -1 are skipped, giving them no line, no row
						// and no request.
						if (infoNCell == null || infoNCell.getLac() == -1
								|| infoNCell.getCi() == -1)
							continue;
						// Coordinates stay 0,0; only LAC, CI and level are used to match cached or
						// answered cells.
						final MGeoPoint gptmp = new MGeoPoint(0, 0);
						gptmp.setLac(infoNCell.getLac());
						gptmp.setCi(infoNCell.getCi());
						gptmp.setRxlev(infoNCell.getRxlev());
						currRequstNrelCells.add(gptmp);
						if (geoPoints.contains(gptmp))
						{
							drawLine(1,
									geoPoints.get(geoPoints.indexOf(gptmp)));
						} else
						{
							queryCellInfo(mgp.getNetworktype(), infoNCell
									.getLac(), infoNCell.getCi());
						}
						TextView tv = new TextView(context);
						tv.setText(String.format("LAC:%d CI:%d \n电平:%ddBm",
								infoNCell.getLac(), infoNCell.getCi(),
								infoNCell.getRxlev()));
						tv.setTextColor(Color.BLACK);
						tv.setTextSize(14);
						tv.setPadding(0, DensityUtil.dip2px(context, 5), 0,
								DensityUtil.dip2px(context, 5));
						tv.setTag(infoNCell.getLac() + "_" + infoNCell.getCi());
						tv.setOnClickListener(this);
						linearLayout.addView(tv);
						// A separator follows each row except the last array entry, so a skipped
						// last entry can leave a trailing separator.
						if (i < jarray.length() - 1)
						{
							View view = new View(context);
							view.setBackgroundColor(Color.GRAY);
							LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, 1);
							linearLayout.addView(view, llp);
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// With no neighbour rows, a "(无)" placeholder is shown so the list is never empty.
		if (linearLayout.getChildCount() == 0)
		{
			TextView tv = new TextView(context);
			tv.setText("(无)");
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(14);
			tv.setPadding(0, DensityUtil.dip2px(context, 5), 0, DensityUtil
					.dip2px(context, 5));
			linearLayout.addView(tv);
		}
		popupOverlay.showPopup(view, mgp.getGeoPoint(), 0);
	}

	/**
	 * Sends a request without a progress dialog; the answer goes to handleMessage through
	 * MtnosHttpHandler.
	 */
	private void queryCellInfo(String type, int lac, int ci)
	{
		MyLog.d("maplog", String.format("Type:%s LAC:%d,CI:%d", type, lac, ci));
		// Only GSM, TD and LTE send a request; any other type gets no line.
		if (type.equals("GSM") || type.equals("TD") || type.equals("LTE"))
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("type", type);
			params.put("lac", lac);
			params.put("ci", ci);
			NetWorkUtil
					.getInstance()
					.startOneHttpRequestWithParamsWithoutShowProgress(context,
							new MtnosHttpHandler(this, context)
									.setNetworkAbnormal(false), url_index,
							params);
		}
	}

	/**
	 * type 0 marks the main cell and 1 a neighbour, and it picks the colour.
	 */
	private void drawLine(int type, GeoPoint gp)
	{
		if (currRequestMainCell != null)
		{
			Geometry lineGeometry = new Geometry();
			Symbol lineSymbol = new Symbol();
			lineGeometry.setPolyLine(new GeoPoint[]
			{ gp, currRequestMainCell.getGeoPoint() });
			Symbol.Color color = colors[type % colors.length];
			lineSymbol.setLineSymbol(color, DensityUtil.dip2px(context, 1));
			Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
			graphicsOverlay.setData(lineGraphic);
			mapView.refresh();
			// Distance in metres, from the SDK, between the cell and the main cell.
			double distance = DistanceUtil.getDistance(gp, currRequestMainCell
					.getGeoPoint());
			// Lines of 50 metres or less get no distance label.
			if (distance > 50)
			{
				TextItem textItem = new TextItem();
				textItem.fontSize = 12;
				textItem.fontColor = color;
				textItem.bgColor = (new Symbol()).new Color(150, 80, 80, 80);
				// The label sits at the midpoint of the E6 coordinates: latitudes 39900000 and
				// 39910000 give 39905000.
				textItem.pt = new GeoPoint((gp.getLatitudeE6() + currRequestMainCell
						.getGeoPoint().getLatitudeE6()) / 2, (gp
						.getLongitudeE6() + currRequestMainCell.getGeoPoint()
						.getLongitudeE6()) / 2);
				textItem.text = String.format("%.0f米", distance);
				textItem.align = 2;
				textOverlay.addText(textItem);
				mapView.refresh();
			}

		}
	}

	/**
	 * Handles a server answer: caches the cell's position and draws its line if it belongs to the
	 * current request.
	 */
	@Override
	public boolean handleMessage(Message msg)
	{
		if (msg.obj != null)
		{
			JSONObject jobj = ((JSONObject) msg.obj).optJSONObject("Datas");
			if (jobj != null)
			{
				int lac = jobj.optInt("LAC");
				int ci = jobj.optInt("CI");
				String cellname = jobj.optString("小区名称");
				// The raw longitude and latitude values are divided by ten and passed to MGeoPoint
				// as its coordinates.
				int longitude = jobj.optInt("经度") / 10;
				int latitude = jobj.optInt("纬度") / 10;
				String nettype = jobj.optString("网络类型");
				MGeoPoint mGeoPoint = new MGeoPoint(latitude, longitude);
				mGeoPoint.setLac(lac);
				mGeoPoint.setCi(ci);
				mGeoPoint.setLacciCenterName(cellname);
				mGeoPoint.setType(nettype);
				// The server position is converted from WGS-84 to Baidu coordinates before it is
				// cached or drawn.
				mGeoPoint.setGeoPoint(CoordinateConvert.fromWgs84ToBaidu(mGeoPoint
						.getGeoPoint()));
				// Added with no duplicate check, so the same cell can be cached more than once.
				geoPoints.add(mGeoPoint);
				if (currRequestMainCell != null)
				{
					if (currRequestMainCell.getLac() == lac
							&& currRequestMainCell.getCi() == ci)
					{
						drawLine(0, mGeoPoint);
					} else
					{
						// Every neighbour entry with the same LAC and CI gets a line.
						for (MGeoPoint geoPoint : currRequstNrelCells)
						{
							if (geoPoint.getLac() == lac
									&& geoPoint.getCi() == ci)
							{
								drawLine(1, mGeoPoint);
							}
						}
					}
				}
			}
		}
		// Returns false after handling, whether or not the answer matched.
		return false;
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			// A missing tag or a bad number throws, and the catch shows the same toast.
			String tag = v.getTag().toString();
			int lac = Integer.valueOf(tag.split("_")[0]);
			int ci = Integer.valueOf(tag.split("_")[1]);
			MGeoPoint mgp = new MGeoPoint(0, 0);
			mgp.setLac(lac);
			mgp.setCi(ci);
			// The probe has only LAC and CI set, so the match depends on MGeoPoint.equals.
			int index = geoPoints.indexOf(mgp);
			if (index != -1)
			{
				mapView.getController().animateTo(
						geoPoints.get(index).getGeoPoint());
			} else
			{
				IToast.show(context, "未获取到该小区位置信息", 16);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			IToast.show(context, "未获取到该小区位置信息", 16);
		}
	}
}
