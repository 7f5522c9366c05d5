/*
 * Holds display settings for one navigation entry: text, its color resource and size, a background
 * resource, and a drawable resource with the side it sits on. Values are only stored and returned
 * here.
 */
package cn.cytenix.netrecord.ui;

public class NavigationItem {

	private String text;
	/**
	 * -1 marks no resource set. The no-argument constructor leaves all three resource ids at -1,
	 * text and drawableGravity null, and textSize 0.
	 */
	private int textColorResId = -1;
	private int textSize;
	private int backgroundResId = -1;
	private int drawableResId = -1;
	private DrawableGravity drawableGravity;

	public NavigationItem() {
	}

	/**
	 * Parameter order differs from field order: the drawable and its gravity come before the
	 * background.
	 */
	public NavigationItem(String text, int textColorResId, int textSize,int drawableResId, DrawableGravity drawableGravity,int backgroundResId) {
		this.text = text;
		this.textColorResId = textColorResId;
		this.textSize = textSize;
		this.drawableResId = drawableResId;
		this.drawableGravity = drawableGravity;
		this.backgroundResId = backgroundResId;
	}

	public DrawableGravity getDrawableGravity() {
		return drawableGravity;
	}

	public void setDrawableGravity(DrawableGravity drawableGravity) {
		this.drawableGravity = drawableGravity;
	}

	public int getDrawableResId() {
		return drawableResId;
	}

	public void setDrawableResId(int drawableResId) {
		this.drawableResId = drawableResId;
	}

	public int getBackgroundResId() {
		return backgroundResId;
	}

	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getTextColorResId() {
		return textColorResId;
	}

	public void setTextColorResId(int textColorResId) {
		this.textColorResId = textColorResId;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Side on which the drawable is placed.
	 */
	public enum DrawableGravity {
		LEFT, RIGHT, TOP, BOTTOM
	}

}
