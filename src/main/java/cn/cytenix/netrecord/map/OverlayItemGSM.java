/*
 * Draws cell-site markers on a Baidu MapView as an itemized overlay. Each marker's picture depends
 * on its site type, its band type and its direction, taken in ten-degree steps. Markers stay in
 * markerlist whether or not the overlay is shown. addToMapView attaches the overlay and draws the
 * whole list; addOverlayItem appends markers and, while attached, draws only the new ones;
 * removeSelf detaches the overlay and clears the drawn items but keeps the list. Drawing runs
 * through a Handler in batches of 100 items, with a map refresh after each, and a tap passes the
 * tapped item's point to an optional listener.
 */
package cn.cytenix.netrecord.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.MyLog;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class OverlayItemGSM extends ItemizedOverlay<OverlayItem>
{

	/**
	 * Every marker handed to addOverlayItem, in order. removeSelf does not clear it, so a later
	 * addToMapView can draw all of them again.
	 */
	private List<MarkerInfo> markerlist = new ArrayList<MarkerInfo>();

	/**
	 * Drawables loaded once in the constructor, 36 per band. Slot i is the picture for index i =
	 * |direction % 360 / 10|, so slot 0 covers 0-9 degrees and slot 35 covers 350-359.
	 */
	private Drawable[] marker1800 = null;
	private Drawable[] marker900 = null;
	private Drawable markerindoor = null;

	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that creates
	 * this overlay; initItems runs all of its drawing there.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Resource ids in the same 36-slot order as marker1800. getMarker returns these ids, while
	 * drawing uses the preloaded drawables.
	 */
	private int[] marker_1800_resids = { R.drawable.marker1800_00, R.drawable.marker1800_10, R.drawable.marker1800_20, R.drawable.marker1800_30,
			R.drawable.marker1800_40, R.drawable.marker1800_50, R.drawable.marker1800_60, R.drawable.marker1800_70, R.drawable.marker1800_80,
			R.drawable.marker1800_90, R.drawable.marker1800_100, R.drawable.marker1800_110, R.drawable.marker1800_120, R.drawable.marker1800_130,
			R.drawable.marker1800_140, R.drawable.marker1800_150, R.drawable.marker1800_160, R.drawable.marker1800_170, R.drawable.marker1800_180,
			R.drawable.marker1800_190, R.drawable.marker1800_200, R.drawable.marker1800_210, R.drawable.marker1800_220, R.drawable.marker1800_230,
			R.drawable.marker1800_240, R.drawable.marker1800_250, R.drawable.marker1800_260, R.drawable.marker1800_270, R.drawable.marker1800_280,
			R.drawable.marker1800_290, R.drawable.marker1800_300, R.drawable.marker1800_310, R.drawable.marker1800_320, R.drawable.marker1800_330,
			R.drawable.marker1800_340, R.drawable.marker1800_350 };

	private int[] marker_900_resids = { R.drawable.marker900_00, R.drawable.marker900_10, R.drawable.marker900_20, R.drawable.marker900_30,
			R.drawable.marker900_40, R.drawable.marker900_50, R.drawable.marker900_60, R.drawable.marker900_70, R.drawable.marker900_80, R.drawable.marker900_90,
			R.drawable.marker900_100, R.drawable.marker900_110, R.drawable.marker900_120, R.drawable.marker900_130, R.drawable.marker900_140,
			R.drawable.marker900_150, R.drawable.marker900_160, R.drawable.marker900_170, R.drawable.marker900_180, R.drawable.marker900_190,
			R.drawable.marker900_200, R.drawable.marker900_210, R.drawable.marker900_220, R.drawable.marker900_230, R.drawable.marker900_240,
			R.drawable.marker900_250, R.drawable.marker900_260, R.drawable.marker900_270, R.drawable.marker900_280, R.drawable.marker900_290,
			R.drawable.marker900_300, R.drawable.marker900_310, R.drawable.marker900_320, R.drawable.marker900_330, R.drawable.marker900_340,
			R.drawable.marker900_350 };

	private OnTapListener mOnTapListener = null;

	private Context mContext;

	private MapView mapview;

	/**
	 * Reads every marker drawable once here, so drawing can index arrays instead of reading
	 * resources for each marker. The context must be non-null because its resources are read
	 * immediately.
	 */
	public OverlayItemGSM(Drawable drawable, MapView mapview, Context context)
	{
		super(drawable, mapview);
		this.mContext = context;
		this.mapview = mapview;
		marker1800 = new Drawable[] { mContext.getResources().getDrawable(R.drawable.marker1800_00),
				mContext.getResources().getDrawable(R.drawable.marker1800_10), mContext.getResources().getDrawable(R.drawable.marker1800_20),
				mContext.getResources().getDrawable(R.drawable.marker1800_30), mContext.getResources().getDrawable(R.drawable.marker1800_40),
				mContext.getResources().getDrawable(R.drawable.marker1800_50), mContext.getResources().getDrawable(R.drawable.marker1800_60),
				mContext.getResources().getDrawable(R.drawable.marker1800_70), mContext.getResources().getDrawable(R.drawable.marker1800_80),
				mContext.getResources().getDrawable(R.drawable.marker1800_90),
				mContext.getResources().getDrawable(R.drawable.marker1800_100), mContext.getResources().getDrawable(R.drawable.marker1800_110),
				mContext.getResources().getDrawable(R.drawable.marker1800_120), mContext.getResources().getDrawable(R.drawable.marker1800_130),
				mContext.getResources().getDrawable(R.drawable.marker1800_140), mContext.getResources().getDrawable(R.drawable.marker1800_150),
				mContext.getResources().getDrawable(R.drawable.marker1800_160), mContext.getResources().getDrawable(R.drawable.marker1800_170),
				mContext.getResources().getDrawable(R.drawable.marker1800_180),
				mContext.getResources().getDrawable(R.drawable.marker1800_190), mContext.getResources().getDrawable(R.drawable.marker1800_200),
				mContext.getResources().getDrawable(R.drawable.marker1800_210), mContext.getResources().getDrawable(R.drawable.marker1800_220),
				mContext.getResources().getDrawable(R.drawable.marker1800_230), mContext.getResources().getDrawable(R.drawable.marker1800_240),
				mContext.getResources().getDrawable(R.drawable.marker1800_250), mContext.getResources().getDrawable(R.drawable.marker1800_260),
				mContext.getResources().getDrawable(R.drawable.marker1800_270), mContext.getResources().getDrawable(R.drawable.marker1800_280),
				mContext.getResources().getDrawable(R.drawable.marker1800_290), mContext.getResources().getDrawable(R.drawable.marker1800_300),
				mContext.getResources().getDrawable(R.drawable.marker1800_310), mContext.getResources().getDrawable(R.drawable.marker1800_320),
				mContext.getResources().getDrawable(R.drawable.marker1800_330), mContext.getResources().getDrawable(R.drawable.marker1800_340),
				mContext.getResources().getDrawable(R.drawable.marker1800_350) };

		marker900 = new Drawable[] { mContext.getResources().getDrawable(R.drawable.marker900_00), mContext.getResources().getDrawable(R.drawable.marker900_10),
				mContext.getResources().getDrawable(R.drawable.marker900_20), mContext.getResources().getDrawable(R.drawable.marker900_30),
				mContext.getResources().getDrawable(R.drawable.marker900_40), mContext.getResources().getDrawable(R.drawable.marker900_50),
				mContext.getResources().getDrawable(R.drawable.marker900_60), mContext.getResources().getDrawable(R.drawable.marker900_70),
				mContext.getResources().getDrawable(R.drawable.marker900_80),
				mContext.getResources().getDrawable(R.drawable.marker900_90), mContext.getResources().getDrawable(R.drawable.marker900_100),
				mContext.getResources().getDrawable(R.drawable.marker900_110), mContext.getResources().getDrawable(R.drawable.marker900_120),
				mContext.getResources().getDrawable(R.drawable.marker900_130), mContext.getResources().getDrawable(R.drawable.marker900_140),
				mContext.getResources().getDrawable(R.drawable.marker900_150), mContext.getResources().getDrawable(R.drawable.marker900_160),
				mContext.getResources().getDrawable(R.drawable.marker900_170),
				mContext.getResources().getDrawable(R.drawable.marker900_180), mContext.getResources().getDrawable(R.drawable.marker900_190),
				mContext.getResources().getDrawable(R.drawable.marker900_200), mContext.getResources().getDrawable(R.drawable.marker900_210),
				mContext.getResources().getDrawable(R.drawable.marker900_220), mContext.getResources().getDrawable(R.drawable.marker900_230),
				mContext.getResources().getDrawable(R.drawable.marker900_240), mContext.getResources().getDrawable(R.drawable.marker900_250),
				mContext.getResources().getDrawable(R.drawable.marker900_260), mContext.getResources().getDrawable(R.drawable.marker900_270),
				mContext.getResources().getDrawable(R.drawable.marker900_280), mContext.getResources().getDrawable(R.drawable.marker900_290),
				mContext.getResources().getDrawable(R.drawable.marker900_300), mContext.getResources().getDrawable(R.drawable.marker900_310),
				mContext.getResources().getDrawable(R.drawable.marker900_320), mContext.getResources().getDrawable(R.drawable.marker900_330),
				mContext.getResources().getDrawable(R.drawable.marker900_340), mContext.getResources().getDrawable(R.drawable.marker900_350) };
		markerindoor = mContext.getResources().getDrawable(R.drawable.marker_indoor);
	}

	/**
	 * Returns a drawable resource id by the same rule initItems uses for drawables: indoor sites
	 * get the single indoor picture, and all other sites get their band's picture for their
	 * direction.
	 */
	public int getMarker(MarkerInfo markerInfo)
	{
		int marker_indoor;
		if (markerInfo.getBstype() == MarkerInfo.BsType.Indoor)
		{
			marker_indoor = R.drawable.marker_indoor;
		}
		else
		{
			// The result is always in 0..35 for any int. For example, 135 gives 13, and 370 gives
			// 10 / 10 = 1. A negative direction of -25 gives -25 / 10 = -2, then abs gives 2,
			// because Java's % and / keep the sign and truncate toward zero.
			int makerid = Math.abs(markerInfo.getDirection() % 360 / 10);
			// Any band type other than _1800 uses the 900 set.
			marker_indoor = markerInfo.getPdtype() == MarkerInfo.PdType._1800 ? marker_1800_resids[makerid] : marker_900_resids[makerid];

		}
		return marker_indoor;
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes affect what a later addToMapView
	 * draws.
	 */
	public List<MarkerInfo> getItems()
	{
		return markerlist;
	}

	public void addToMapView()
	{
		// The check stops the overlay from being added twice and its markers from being drawn
		// twice.
		if (!mapview.getOverlays().contains(this))
		{
			mapview.getOverlays().add(this);
			// Draws the full stored list, including markers added while the overlay was off the
			// map.
			initItems(markerlist);
		}
	}

	public void removeSelf()
	{
		if (mapview.getOverlays().contains(this))
		{
			mapview.getOverlays().remove(this);
			// Drops only the drawn items; markerlist is untouched, so the next addToMapView
			// rebuilds them all without duplicates.
			removeAll();
		}
	}

	/**
	 * The parameter hides the field: addToMapView passes the full list and addOverlayItem passes
	 * only the new markers. The work is posted to mHandler, so the list is read later on the
	 * handler's thread, not at call time.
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
					// Same direction index as getMarker, so both methods pick the same picture.
					int makerid = Math.abs(markerInfo.getDirection() % 360 / 10);
					// The indoor check comes before the band check, and each item reuses a shared
					// drawable from the preloaded arrays.
					oi.setMarker(markerInfo.getBstype() == MarkerInfo.BsType.Indoor ? markerindoor : markerInfo.getPdtype() == MarkerInfo.PdType._1800 ? marker1800[makerid] : marker900[makerid]);
					oi.setAnchor(1);
					items.add(oi);
					// Items go to the overlay in batches of 100, each followed by a refresh. For
					// example, 250 markers make batches of 100, 100 and 50.
					if (items.size() >= 100)
					{
						addItems(items);
						items.clear();
					}
				}
				// Hands over the remaining items. An empty input list leads to no addItems call at
				// all.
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
		// Any exception from adding or refreshing is printed and swallowed, so the loop in
		// initItems goes on with the next batch.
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
	 * Null is ignored. New markers are appended to markerlist, and only these new ones are drawn
	 * now when the overlay is on the map; otherwise addToMapView draws them later.
	 */
	public void addOverlayItem(List<MarkerInfo> markerlist)
	{
		if (markerlist != null)
		{
			this.markerlist.addAll(markerlist);
			if (mapview.getOverlays().contains(this))
			{
				// Passing the argument rather than the field keeps earlier markers from being
				// added a second time.
				initItems(markerlist);
			}
		}
	}

	@Override
	protected boolean onTap(int index)
	{
		MyLog.d("devlog", "GSM->onTap1");
		if (mOnTapListener != null)
		{
			// index is the item's position on the overlay, and the listener receives only that
			// item's point.
			mOnTapListener.OnTap(getItem(index).getPoint());
		}
		// Reports the tap as handled even when no listener is set.
		return true;
	}

	public void setOnTapListener(OnTapListener mOnTapListener)
	{
		this.mOnTapListener = mOnTapListener;
	}
}
