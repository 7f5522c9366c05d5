package cn.cytenix.netrecord.ui;

/**
 * Bit flags that can be combined with OR; the composite values are unions of the single bits.
 */
public class LocationGravity {
	/*
	1 << 0  =  0001     0x1  左
	1 << 1  =  0010     0x2  右
	1 << 2  =  0100     0x4  上
	1 << 3  =  1000     0x8  下
	1 << 4  =  10000　            0x10 中
	*/
	public static final int LEFT = 0x1;
	public static final int RIGHT = 0x2;
	public static final int TOP = 0x4;
	public static final int BOTTOM = 0x8;
	
	public static final int CENTER = 0x10;

	public static final int LEFT_TOP = LEFT | TOP;
	public static final int RIGHT_TOP = RIGHT | TOP;
	public static final int LEFT_BOTTOM = LEFT | BOTTOM;
	public static final int RIGHT_BOTTOM = RIGHT | BOTTOM;
	
	/**
	 * Equal to TOP | CENTER, 0x4 | 0x10.
	 */
	public static final int TOP_CENTER = 0x14;		//TOP | CENTER
	public static final int BOTTOM_CENTER = 0x18;	//BOTTOM | CENTER

}
