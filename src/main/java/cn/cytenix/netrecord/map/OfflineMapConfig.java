/*
 * Holds one offline map entry: a city id that defaults to 0, and a sub-city id where -1 means the
 * whole city is used.
 */
package cn.cytenix.netrecord.map;

/**
 * 离线地图配置文件的对象
 */
public class OfflineMapConfig {
	/**
	 * 城市id
	 */
	private int cityId = 0;
	/**
	 * 下级城市id，-1表示不指定下级城市
	 */
	private int chliedrenCityId = -1;

	/**
	 * 默认构造函数
	 */
	public OfflineMapConfig() {
	}

	/**
	 * 构造函数
	 */
	public OfflineMapConfig(int cityId, int chliedrenCityId) {
		// Both values are stored unchecked; passing -1 as the second leaves no sub-city chosen.
		this.cityId = cityId;
		this.chliedrenCityId = chliedrenCityId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public int getChliedrenCityId() {
		return chliedrenCityId;
	}

	public void setChliedrenCityId(int chliedrenCityId) {
		this.chliedrenCityId = chliedrenCityId;
	}
}
