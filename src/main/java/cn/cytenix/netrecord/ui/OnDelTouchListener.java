/*
 * Deletes a ListView row after a quick rightward swipe across it. onTouch stores the down point
 * and, on release, hands it to doMove. doMove checks the gesture and slides the row out with the
 * out_to_right animation. When that animation ends, it deletes the record by its "id" value
 * through SignalacquisitionDB, removes the map from datas and refreshes the adapter.
 */
package cn.cytenix.netrecord.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.db.SignalacquisitionDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnDelTouchListener implements View.OnTouchListener {
	private List<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();

	private Context context;

	private BaseAdapter mAdapter;

	private float beginX = 0;
	private float beginY = 0;

	private boolean isDone = false;

	public OnDelTouchListener(Context context,
							  List<HashMap<String, Object>> datas, BaseAdapter adapter) {
		super();
		this.context = context;
		this.datas = datas;
		this.mAdapter = adapter;
	}

	@Override
	public boolean onTouch(View view, MotionEvent e) {
		boolean ret = false;

		// Only UP returns the doMove result; DOWN, MOVE and CANCEL return false, so the ListView
		// keeps handling scrolls and clicks.
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			beginX = e.getX();
			beginY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			ret = doMove(view, e, beginX, beginY);
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}

		return ret;
	}

	private boolean doMove(final View view, final MotionEvent e, final float oldX, final float oldY) {
		isDone = false;

		ListView listView = (ListView) view;
		if (listView == null)
			return isDone;

		// Both points must map to the same row. Example: down at x=40 and up at x=220 after 300 ms
		// gives 180 > 150 and 300 < 400, so the row is removed. Distances are raw pixels.
		final int oldIndex = listView.pointToPosition((int) oldX, (int) oldY);
		final int endIndex = listView.pointToPosition((int) e.getX(), (int) e.getY());
		long time = (e.getEventTime() - e.getDownTime());
		// a quick swipe to the right on one row deletes it
		if (oldIndex == endIndex && e.getX() - oldX > 150 && time < 400) {
			isDone = true;
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
					context, R.anim.out_to_right);
			hyperspaceJumpAnimation
					.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Deletion waits for the animation end, so the row stays visible while
							// it slides out.
							int index = oldIndex;

							SignalacquisitionDB.Delete_forreback(context,
									datas.get(index).get("id").toString());
							datas.remove(index);
							mAdapter.notifyDataSetChanged();
							IToast.show(context, "删除成功!", 16);

						}
					});
			// Converts the adapter position into a child index. If the row has no child view, the
			// animation never starts and nothing is deleted, yet true is returned.
			if (listView.getChildCount() > oldIndex
					- listView.getFirstVisiblePosition() && oldIndex >= 0) {
				listView.getChildAt(
						oldIndex - listView.getFirstVisiblePosition())
						.startAnimation(hyperspaceJumpAnimation);
			}
			hyperspaceJumpAnimation.reset();
		}

		return isDone;
	}
}
