/*
 * Map point that carries a cell's identity and measurements with its coordinates: LAC, CI, signal
 * level, network type, record type, neighbour-cell text, radius and time. The values are plain
 * fields set through setters, and equality is decided by the cell identity alone.
 */
package cn.cytenix.netrecord.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 地图点，主要用于显示标注点列表
 */
public class MGeoPoint extends GeoPoint {


	/**
	 * -1 marks CI and LAC as not set; a new point has both at -1 until a setter runs.
	 */
	private int Ci = -1;
	private int Lac = -1;
	private String lacciCenterName = "";
	private String networktype = "";
	private String nrelString = ""; // 邻小区描述
	private float radius = 0; //半径
	private int Rxlev = 99;
	/**
	 * Takes one of the Type constants; a new point is 23G until it is set otherwise.
	 */
	private String type = Type._23G;
	private String time = "";// 本条记录的时间

	/**
	 * 地图点
	 * 
	 * @param lat
	 *            纬度
	 * @param longt
	 *            经度
	 */
	public MGeoPoint(int lat, int longt)
	{
		super(lat, longt);
	}

	public MGeoPoint(int latitudee6, int longitudee6, int rxlev)
	{
		this(latitudee6, longitudee6);
		this.Rxlev = rxlev;
	}

	public MGeoPoint copy()
	{
		// Builds a new point at the same coordinates and copies LAC, CI, centre name, network
		// type, neighbour text, radius, time and type onto it.
		MGeoPoint gp = new MGeoPoint(this.getLatitudeE6(), this.getLongitudeE6());
		gp.setLac(Lac);
		gp.setCi(Ci);
		gp.setLacciCenterName(lacciCenterName);
		gp.setNetworktype(networktype);
		gp.setNrelString(nrelString);
		gp.setRadius(radius);
		gp.setTime(time);
		gp.setType(type);
		return gp;
	}

	@Override
	public boolean equals(Object arg0)
	{
		boolean rst = false;
		// Two points are equal when their CI and LAC match, whatever their coordinates; the
		// argument must be an MGeoPoint, or the cast throws.
		rst = Ci == ((MGeoPoint) arg0).getCi() && Lac == ((MGeoPoint) arg0).getLac();
		return rst;
	}

	public int getCi()
	{
		return Ci;
	}

	public GeoPoint getGeoPoint()
	{
		// Returns a new plain GeoPoint, so callers can change it without moving this point.
		return new GeoPoint(this.getLatitudeE6(), this.getLongitudeE6());
	}

	public int getLac()
	{
		return Lac;
	}

	public String getLacciCenterName()
	{
		return lacciCenterName;
	}

	public String getNetworktype()
	{
		return networktype;
	}

	public String getNrelString()
	{
		return nrelString;
	}

	public float getRadius()
	{
		return radius;
	}

	public int getRxlev()
	{
		return Rxlev;
	}

	public String getType()
	{
		return type;
	}

	public void setCi(int ci)
	{
		Ci = ci;
	}

	public void setGeoPoint(GeoPoint gp)
	{
		// Copies only the coordinates and keeps this point's cell fields.
		this.setLatitudeE6(gp.getLatitudeE6());
		this.setLongitudeE6(gp.getLongitudeE6());
	}

	public void setLac(int lac)
	{
		Lac = lac;
	}

	public void setLacciCenterName(String lacciCenterName)
	{
		this.lacciCenterName = lacciCenterName;
	}

	public void setNetworktype(String networktype)
	{
		this.networktype = networktype;
	}

	public void setNrelString(String nrelString)
	{
		this.nrelString = nrelString;
	}

	public void setRadius(float radius)
	{
		this.radius = radius;
	}

	public void setRxlev(int rxlev)
	{
		Rxlev = rxlev;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getTime()
	{
		return time;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public String toString()
	{
		// Example: LAC 4201 and CI 12345 at 30123456, 120123456 with rxlev 99 give
		// "lac:4201-ci:12345-latitude:30123456-longitude120123456-rxlev:99;".
		return "lac:" + Lac + "-ci:" + Ci + "-latitude:" + this.getLatitudeE6() + "-longitude" + this.getLongitudeE6() + "-rxlev:" + this.getRxlev() + ";";
	}

	/**
	 * String values that are stored in the type field.
	 */
	public interface Type
	{
		public static final String _23G = "23G";
		public static final String LTE = "LTE";
		public static final String SINR = "SINR";
	}
}
