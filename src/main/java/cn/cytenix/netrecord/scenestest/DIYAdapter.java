/*
 * Backs a list of Scenes rows, each showing a number, name, type and description, with an
 * edit/delete panel that a tap on the row's arrow area slides open or shut. showlist holds one
 * expanded flag per row, kept parallel to datas. getView reads the flag to draw the arrow and
 * panel, the rl_img click handler flips it and animates, and remove drops the entry from both
 * lists together. Taps on edit or delete pass the row position to the registered
 * OnDIYClickListener, and nothing is reported when none is set.
 */
package cn.cytenix.netrecord.scenestest;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.R;

import java.util.ArrayList;
import java.util.List;

public class DIYAdapter extends BaseAdapter {
    private Context context;
    private List<Scenes> datas = new ArrayList<Scenes>();
    /**
     * One flag per entry of datas, matched by index, where true means the edit panel is open; it
     * must stay as long as datas or showlist.get(position) in getView throws.
     */
    private List<Boolean> showlist = new ArrayList<Boolean>();
    private OnDIYClickListener mOnDIYClickListener = null;

    public DIYAdapter(Context context, List<Scenes> datas) {
        super();
        this.context = context;
        // The caller's list is stored as given, so if its size changes outside remove,
        // initshowlist must be called to resize showlist.
        this.datas = datas;
        showlist.clear();
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                showlist.add(false);
            }
        }
    }

    public void remove(int position) {
        datas.remove(position);
        // Removing the same index from both lists keeps flags aligned: deleting row 1 when the
        // flags are [false, true, false] leaves [false, false].
        showlist.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds showlist to datas' current size with every row collapsed, discarding any open
     * panels.
     */
    public void initshowlist() {
        showlist.clear();
        for (int i = 0; i < datas.size(); i++) {
            showlist.add(false);
        }
    }

    public int getCount() {
        return datas.size();
    }

    public Scenes getItem(int position) {
        return datas.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after a remove.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // A row view is inflated once and its holder cached in the tag; recycled views reuse
            // that holder, so every field below is set again for the new position.
            convertView = View.inflate(context, R.layout.listformat_scenestest, null);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_sitetype = (TextView) convertView.findViewById(R.id.tv_sitetype);
            holder.tv_des = (TextView) convertView.findViewById(R.id.tv_testdes);
            holder.rl_img = (RelativeLayout) convertView.findViewById(R.id.rl_img);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.rl_edit = (RelativeLayout) convertView.findViewById(R.id.rl_edit);
            holder.btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
            holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Display numbers start at 1: position 0 shows "1".
        holder.tv_num.setText(position + 1 + "");
        holder.tv_name.setText("场景名称:" + datas.get(position).getName());
        holder.tv_sitetype.setText("场景类型:" + datas.get(position).getType());
        holder.tv_des.setText("测试项:" + datas.get(position).getDes());
        holder.img.setImageResource(showlist.get(position) ? R.drawable.bg_up : R.drawable.bg_down);
        holder.rl_edit.setVisibility(showlist.get(position) ? View.VISIBLE : View.GONE);
        // Positions go into tags instead of being captured, so the listeners read whichever row
        // the recycled view currently shows.
        holder.btn_edit.setTag(position);
        holder.btn_delete.setTag(position);
        holder.rl_img.setTag(holder);
        // The arrow image is kept under a second tag key so the click handler can reach it from
        // the clicked header alone.
        holder.rl_img.setTag(-1, holder.img);
        holder.img.setTag(position);
        holder.rl_img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImageView img = (ImageView) v.getTag(-1);
                if (v.getTag() instanceof ViewHolder) {
                    final ViewHolder tmp = (ViewHolder) v.getTag();
                    // The image's tag holds the row position set a few lines above.
                    int position = Integer.valueOf(img.getTag().toString());
                    showlist.set(position, !showlist.get(position));
                    if (showlist.get(position)) {
                        tmp.rl_edit.setVisibility(View.VISIBLE);
                        // Opening rotates the arrow from 0 to 180 degrees; closing rotates it from
                        // 0 to -180.
                        showAnimation(img, 180, 0);
                        Animation anim_delete = AnimationUtils.loadAnimation(context, R.anim.view_push_left_in);
                        tmp.btn_delete.startAnimation(anim_delete);
                        Animation anim_edit = AnimationUtils.loadAnimation(context, R.anim.view_push_right_in);
                        tmp.btn_edit.startAnimation(anim_edit);
                    } else {
                        showAnimation(img, -180, 0);
                        Animation anim_delete = AnimationUtils.loadAnimation(context, R.anim.view_push_right_out);
                        tmp.btn_delete.startAnimation(anim_delete);
                        Animation anim_edit = AnimationUtils.loadAnimation(context, R.anim.view_push_left_out);
                        anim_edit.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            // The panel is hidden only after the edit button's slide-out ends, so
                            // the buttons visibly leave before the space collapses.
                            public void onAnimationEnd(Animation animation) {
                                tmp.rl_edit.setVisibility(View.GONE);
                            }
                        });
                        tmp.btn_edit.startAnimation(anim_edit);
                    }
                    // The arrow drawable is swapped to match the new flag, the same choice getView
                    // makes when binding.
                    img.setImageResource(showlist.get(position) ? R.drawable.bg_up : R.drawable.bg_down);
                }
            }
        });

        holder.btn_edit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (mOnDIYClickListener != null) {
                    // The tag is the position set during binding, passed to the callback
                    // unchanged.
                    int id = Integer.valueOf(v.getTag().toString());
                    mOnDIYClickListener.OnEdit(id);
                }
            }
        });
        holder.btn_delete.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (mOnDIYClickListener != null) {
                    int id = Integer.valueOf(v.getTag().toString());
                    mOnDIYClickListener.OnDelete(id);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView tv_des, tv_num, tv_name, tv_sitetype;
        RelativeLayout rl_img;
        ImageView img;
        RelativeLayout rl_edit;
        Button btn_edit, btn_delete;
    }

    /**
     * Rotates about the image's centre using its current laid-out size, over 300 ms, and fillAfter
     * keeps the final angle on screen afterwards; for a 40-pixel-wide image the pivot x is 20.
     */
    public synchronized void showAnimation(ImageView img, float todegrees, float fromdegrees) {
        float centerX = img.getWidth() / 2.0f;
        float centerY = img.getHeight() / 2.0f;
        RotateAnimation rotateAnimation = new RotateAnimation(fromdegrees, todegrees,
                centerX, centerY);
        rotateAnimation.setDuration(300);
        rotateAnimation.setFillAfter(true);
        img.startAnimation(rotateAnimation);
    }

    public void setOnDIYClickListener(OnDIYClickListener mOnDIYClickListener) {
        this.mOnDIYClickListener = mOnDIYClickListener;
    }

    /**
     * Both callbacks receive the adapter position of the tapped row, which is also its index in
     * datas.
     */
    public interface OnDIYClickListener {
        public void OnEdit(int position);

        public void OnDelete(int position);
    }
}
