/*
 * Parcelable record of one sampled network reading: time, network type, access point, cell
 * identifiers, signal level, rate and coordinates. It can pass between Android components through
 * a Parcel, be written to JSON by toJSON(), or be shown as a one-line summary by toString().
 */
package cn.cytenix.netrecord.base.problem;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DataItem implements Parcelable {

	/**
	 * Reads fields in exactly the order writeToParcel writes them (time, network, ap, lac, ci,
	 * rxlev, speed, longitude, latitude); changing one side without the other mixes up values.
	 */
	public static final Parcelable.Creator<DataItem> CREATOR = new Creator<DataItem>() {
		@Override
		public DataItem createFromParcel(Parcel in) {
			DataItem dataItem = new DataItem();

			dataItem.time = in.readString();
			dataItem.network = in.readString();
			dataItem.ap = in.readString();
			dataItem.lac = in.readInt();
			dataItem.ci = in.readInt();
			dataItem.rxlev = in.readInt();
			dataItem.speed = in.readDouble();
			dataItem.longitude = in.readInt();
			dataItem.latitude = in.readInt();

			return dataItem;
		}

		@Override
		public DataItem[] newArray(int size) {
			return new DataItem[size];
		}
	};
	private String time = "";// 采集时间
	/**
	 * lac and ci start at -1 and rxlev at -200, and they keep these values when those readings are
	 * never set.
	 */
	private int lac = -1;// 位置区域编码
	private int ci = -1;// 小区编码
	private int rxlev = -200;// 接收信号
	private String network = "";// 网络类型
	private String ap = "";// 接入点名称
	private double speed = 0;// 速率
	private int longitude;// 经度
	private int latitude;// 纬度

	public DataItem() {
	}

	/**
	 * ap is not a parameter and stays empty until setAp is called.
	 */
	public DataItem(String time, String network, int lac, int ci, int rxlev, double speed, int longitude,
			int latitude) {
		super();
		this.time = time;
		this.network = network;
		this.lac = lac;
		this.ci = ci;
		this.rxlev = rxlev;
		this.speed = speed;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written to the parcel.
		return 0;
	}

	public String getAp() {
		return ap;
	}

	public int getCi() {
		return ci;
	}

	public int getLac() {
		return lac;
	}

	public int getLatitude() {
		return latitude;
	}

	public int getLongitude() {
		return longitude;
	}

	public String getNetwork() {
		return network;
	}

	public int getRxlev() {
		return rxlev;
	}

	public double getSpeed() {
		return speed;
	}

	public String getTime() {
		return time;
	}

	public void setAp(String ap) {
		this.ap = ap;
	}

	public void setCi(int ci) {
		this.ci = ci;
	}

	public void setLac(int lac) {
		this.lac = lac;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public void setRxlev(int rxlev) {
		this.rxlev = rxlev;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Keys match the field names; a NaN or infinite speed makes put throw, and the exception
	 * reaches the caller.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject jobj = new JSONObject();
		jobj.put("time", this.time);
		jobj.put("network", this.network);
		jobj.put("ap", this.ap);
		jobj.put("lac", this.lac);
		jobj.put("ci", this.ci);
		jobj.put("rxlev", this.rxlev);
		jobj.put("speed", this.speed);
		jobj.put("longitude", this.longitude);
		jobj.put("latitude", this.latitude);

		return jobj;
	}

	@Override
	public String toString() {
		// Omits time and coordinates. For example, network LTE, ap internet, lac 1, ci 2, rxlev
		// -80 and speed 512.4 give 网络:LTE,AP:internet,LAC:1,CI:2,电平:-80dBm,速率:512kb/s, since %.0f
		// rounds the rate.
		return String.format("网络:%s,AP:%s,LAC:%d,CI:%d,电平:%ddBm,速率:%.0fkb/s", network, ap, lac, ci, rxlev, speed);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(time);
		dest.writeString(network);
		dest.writeString(ap);
		dest.writeInt(lac);
		dest.writeInt(ci);
		dest.writeInt(rxlev);
		dest.writeDouble(speed);
		dest.writeInt(longitude);
		dest.writeInt(latitude);
	}
}
