/*
 * Draws LTE cell-site markers on a Baidu MapView as an itemized overlay. Indoor sites get one
 * indoor picture, and every other site gets an outdoor picture chosen by its direction in
 * ten-degree steps. markerlist keeps every marker even while the overlay is detached. addToMapView
 * attaches the overlay and draws the whole list, addOverlayItem appends markers and draws only the
 * new ones while attached, and removeSelf detaches the overlay and clears the drawn items. Drawing
 * is posted to a Handler and handed to the map in batches of 100, with a refresh after each.
 */
package cn.cytenix.netrecord.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import cn.cytenix.netrecord.base.R;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class OverlayItemLTE extends ItemizedOverlay<OverlayItem>
{
	/**
	 * Every marker given to addOverlayItem, kept after removeSelf so that addToMapView can redraw
	 * them all.
	 */
	private List<MarkerInfo> markerlist = new ArrayList<MarkerInfo>();

	/**
	 * Thirty-six outdoor drawables loaded in the constructor. Slot i covers directions whose
	 * |direction % 360 / 10| equals i, so 0-9 degrees use slot 0 and 350-359 use slot 35.
	 */
	private Drawable[] marker_out = null;

	/**
	 * Resource ids in the same slot order as marker_out, returned by getMarker.
	 */
	private int[] marker_out_resids = { R.drawable.marker_lte_out_00, R.drawable.marker_lte_out_10, R.drawable.marker_lte_out_20, R.drawable.marker_lte_out_30,
			R.drawable.marker_lte_out_40, R.drawable.marker_lte_out_50, R.drawable.marker_lte_out_60, R.drawable.marker_lte_out_70, R.drawable.marker_lte_out_80,
			R.drawable.marker_lte_out_90, R.drawable.marker_lte_out_100, R.drawable.marker_lte_out_110, R.drawable.marker_lte_out_120,
			R.drawable.marker_lte_out_130, R.drawable.marker_lte_out_140, R.drawable.marker_lte_out_150, R.drawable.marker_lte_out_160,
			R.drawable.marker_lte_out_170, R.drawable.marker_lte_out_180, R.drawable.marker_lte_out_190, R.drawable.marker_lte_out_200,
			R.drawable.marker_lte_out_210, R.drawable.marker_lte_out_220, R.drawable.marker_lte_out_230, R.drawable.marker_lte_out_240,
			R.drawable.marker_lte_out_250, R.drawable.marker_lte_out_260, R.drawable.marker_lte_out_270, R.drawable.marker_lte_out_280,
			R.drawable.marker_lte_out_290, R.drawable.marker_lte_out_300, R.drawable.marker_lte_out_310, R.drawable.marker_lte_out_320,
			R.drawable.marker_lte_out_330, R.drawable.marker_lte_out_340, R.drawable.marker_lte_out_350
	};

	private Drawable markerindoor = null;

	/**
	 * Bound to the looper of the thread that creates the overlay, which is where initItems does
	 * its drawing.
	 */
	private Handler mHandler = new Handler();

	private OnTapListener mOnTapListener = null;

	private Context mContext;

	private MapView mapview;

	/**
	 * Loads all outdoor drawables and the indoor drawable once, so drawing only indexes arrays.
	 * The context must be non-null.
	 */
	public OverlayItemLTE(Drawable drawable, MapView mapview, Context context)
	{
		super(drawable, mapview);
		this.mContext = context;
		this.mapview = mapview;
		marker_out = new Drawable[] { mContext.getResources().getDrawable(R.drawable.marker_lte_out_00),
				mContext.getResources().getDrawable(R.drawable.marker_lte_out_10), mContext.getResources().getDrawable(R.drawable.marker_lte_out_20),
				mContext.getResources().getDrawable(R.drawable.marker_lte_out_30), mContext.getResources().getDrawable(R.drawable.marker_lte_out_40),
				mContext.getResources().getDrawable(R.drawable.marker_lte_out_50), mContext.getResources().getDrawable(R.drawable.marker_lte_out_60),
				mContext.getResources().getDrawable(R.drawable.marker_lte_out_70), mContext.getResources().getDrawable(R.drawable.marker_lte_out_80),
				mContext.getResources().getDrawable(R.drawable.marker_lte_out_90), mContext.getResources().getDrawable(R.drawable.marker_lte_out_100),
				mContext.getResources().getDrawable(R.drawable.marker_lte_out_110), mContext.getResources().getDrawable(R.drawable.marker_lte_out_120),
				mContext.getResources().getDrawable(R.drawable.marker_lte_out_130), mContext.getResources().getDrawable(R.drawable.marker_lte_out_140),
				mContext.getResources().getDrawable(R.drawable.marker_lte_out_150), mContext.getResources().getDrawable(R.drawable.marker_lte_out_160),
				mContext.getResources().getDrawable(R.drawable.marker_lte_out_170), mContext.getResources().getDrawable(R.drawable.marker_lte_out_180),
				mContext.getResources().getDrawable(R.drawable.marker_lte_out_190), mContext.getResources().getDrawable(R.drawable.marker_lte_out_200),
				mContext.getResources().getDrawable(R.drawable.marker_lte_out_210), mContext.getResources().getDrawable(R.drawable.marker_lte_out_220),
				mContext.getResources().getDrawable(R.drawable.marker_lte_out_230), mContext.getResources().getDrawable(R.drawable.marker_lte_out_240),
				mContext.getResources().getDrawable(R.drawable.marker_lte_out_250), mContext.getResources().getDrawable(R.drawable.marker_lte_out_260),
				mContext.getResources().getDrawable(R.drawable.marker_lte_out_270), mContext.getResources().getDrawable(R.drawable.marker_lte_out_280),
				mContext.getResources().getDrawable(R.drawable.marker_lte_out_290), mContext.getResources().getDrawable(R.drawable.marker_lte_out_300),
				mContext.getResources().getDrawable(R.drawable.marker_lte_out_310), mContext.getResources().getDrawable(R.drawable.marker_lte_out_320),
				mContext.getResources().getDrawable(R.drawable.marker_lte_out_330), mContext.getResources().getDrawable(R.drawable.marker_lte_out_340),
				mContext.getResources().getDrawable(R.drawable.marker_lte_out_350) };
		markerindoor = mContext.getResources().getDrawable(R.drawable.marker_lte_indoor);
	}

	/**
	 * Returns a resource id by the same rule initItems uses for drawables: indoor sites get the
	 * indoor id, and all others get the outdoor id for their direction.
	 */
	public int getMarker(MarkerInfo markerInfo)
	{
		int marker_lte_indoor;
		if(markerInfo.getBstype() == MarkerInfo.BsType.Indoor)
		{
			marker_lte_indoor = R.drawable.marker_lte_indoor;
		}
		else
		{
			// Integer division truncates toward zero. For example, 275 gives 27, 725 gives 5 /
			// 10... rather 725 % 360 = 5, so index 0. A direction of -95 gives -9, which abs turns
			// into 9.
			int makerid = Math.abs(markerInfo.getDirection()%360/10);
			marker_lte_indoor = marker_out_resids[makerid];
		}
		return marker_lte_indoor;
	}

	public void addToMapView()
	{
		// Prevents a second add, which would draw every marker twice.
		if (!mapview.getOverlays().contains(this))
		{
			mapview.getOverlays().add(this);
			initItems(markerlist);
		}
	}

	public void removeSelf()
	{
		if (mapview.getOverlays().contains(this))
		{
			mapview.getOverlays().remove(this);
			// Clears only the drawn items; markerlist stays intact for a later addToMapView.
			removeAll();
		}
	}

	/**
	 * Returns the live list, so a caller's changes affect later redraws.
	 */
	public List<MarkerInfo> getItems()
	{
		return markerlist;
	}

	/**
	 * The parameter hides the field: it is the full list when called from addToMapView and only
	 * the new markers when called from addOverlayItem. The list is read when the posted Runnable
	 * runs, not when this method is called.
	 */
	private synchronized void initItems(final List<MarkerInfo> markerlist)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				List<OverlayItem> items = new ArrayList<OverlayItem>();
				GeoPoint gp;
				OverlayItem oi;
				for (MarkerInfo markerInfo : markerlist)
				{
					gp = new GeoPoint(markerInfo.getLatitude(), markerInfo.getLongitude());
					oi = new OverlayItem(gp, "", "");
					int makerid = Math.abs(markerInfo.getDirection() % 360 / 10);
					// Indoor sites ignore direction, and all other sites share the preloaded
					// drawable for their slot.
					oi.setMarker(markerInfo.getBstype() == MarkerInfo.BsType.Indoor ? markerindoor : marker_out[makerid]);
					oi.setAnchor(1);
					items.add(oi);
					// Items are flushed every 100, so 130 markers give one batch of 100 and then
					// one of 30, each with a refresh.
					if (items.size() >= 100)
					{
						addItems(items);
						items.clear();
					}
				}
				// Flushes the remainder. An empty input list makes no addItems call.
				if (items.size() > 0)
				{
					addItems(items);
				}
			}
		});
	}

	/**
	 * 添加点
	 * 
	 * @param items
	 */
	private synchronized void addItems(List<OverlayItem> items)
	{
		// Exceptions are printed and swallowed, so one failing batch does not stop the ones after
		// it.
		try
		{
			addItem(items);
			mapview.refresh();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Null is ignored. New markers are kept in markerlist and drawn now if the overlay is on the map.
	 */
	public void addOverlayItem(List<MarkerInfo> markerlist)
	{
		if (markerlist != null)
		{
			this.markerlist.addAll(markerlist);
			if (mapview.getOverlays().contains(this))
			{
				// Draws only the argument list, so markers that are already drawn are not added
				// again.
				initItems(markerlist);
			}
		}
	}

	@Override
	protected boolean onTap(int index)
	{
		if (mOnTapListener != null)
		{
			// Passes the tapped item's point, taken from the overlay's drawn items by index.
			mOnTapListener.OnTap(getItem(index).getPoint());
		}
		// The tap counts as handled even with no listener set.
		return true;
	}

	public void setOnTapListener(OnTapListener mOnTapListener)
	{
		this.mOnTapListener = mOnTapListener;
	}
}
