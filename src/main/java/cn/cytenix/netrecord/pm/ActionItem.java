package cn.cytenix.netrecord.pm;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 弹出菜单(TitlePopup)的一项：文字和图标，图标资源为-1时不显示图标
 */
public class ActionItem
{
	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Context context, String title, int drawableId)
	{
		this.mTitle = title;
		this.mDrawable = drawableId == -1 ? null : context.getResources().getDrawable(drawableId);
	}
}
