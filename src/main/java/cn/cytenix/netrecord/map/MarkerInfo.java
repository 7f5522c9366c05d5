/*
 * Holds the attributes of one map marker for a cell site as a mutable bean: identifiers, position,
 * display data and paging values, each reached through a getter and a setter. The nested
 * interfaces group constants for the site technology, band, cell role and indoor or outdoor kind.
 * The setters accept any value, so nothing ties a field to those constants.
 */
package cn.cytenix.netrecord.map;

import java.util.HashMap;

import org.json.JSONArray;

public class MarkerInfo {
	/**
	 * Members of an interface are implicitly public static final, so these act as named string
	 * constants; setType still stores any text given to it.
	 */
	public interface Type {
		/** GSM基站 */
		public String GSM = "GSM";
		/** TD基站 */
		public String TD = "TD";
		/** LTE基站 */
		public String LTE = "LTE";
	}

	public interface PdType {
		/** 900频段 */
		public int _900 = 900;
		/** 1800频段 */
		public int _1800 = 1800;
	}

	/**
	 * Main is 0 and Other is -1, so a celltype of 0 does not mean unset: a new MarkerInfo starts
	 * at Other.
	 */
	public interface CellType {
		/** 主服小区 */
		public int Main = 0;
		/** 邻区 */
		public int Nrel = 1;
		/** 其他 */
		public int Other = -1;
	}

	/**
	 * Indoor is 0, the int default, so a bstype that was never set reads as Indoor.
	 */
	public interface BsType {
		/** 室内站 */
		public int Indoor = 0;
		/** 室外站 */
		public int Outdoor = 1;
	}

	private String type;
	/**
	 * Starts at the 900 band until setPdtype changes it.
	 */
	private int pdtype = PdType._900;
	private int celltype = CellType.Other;
	private int bstype;
	private String no;
	private String cellname;
	private int lac;
	private int TAC;
	private int ci;
	private int eNodeBID;
	private String SectorID;
	private int direction;
	private String PCI2;
	private String PCI;
	/**
	 * The coordinates are whole numbers, and this class applies no conversion to them.
	 */
	private int latitude;
	private int longitude;
	/**
	 * The map, array and JSONArray fields are kept by reference: setters store and getters return
	 * the same object, so a change made through any holder shows through.
	 */
	private HashMap<String, String> hashmap;
	private String[] str;
	private int icon;
	private String ctype;
	private String keyword;
	private String angle;
	private JSONArray array;
	/**
	 * The page index and page size are kept as strings and are never parsed here.
	 */
	private String pageindex;
	private String pagesize;
	private double avgspeed;

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public int getLac() {
		return lac;
	}

	public void setLac(int lac) {
		this.lac = lac;
	}

	public int getCi() {
		return ci;
	}

	public void setCi(int ci) {
		this.ci = ci;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getCellname() {
		return cellname;
	}

	public void setCellname(String cellname) {
		this.cellname = cellname;
	}

	public int getBstype() {
		return bstype;
	}

	public void setBstype(int bstype) {
		this.bstype = bstype;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getPdtype() {
		return pdtype;
	}

	public void setPdtype(int pdtype) {
		this.pdtype = pdtype;
	}

	public int getCelltype() {
		return celltype;
	}

	public void setCelltype(int celltype) {
		this.celltype = celltype;
	}

	public int getLatitude() {
		return latitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public int getLongitude() {
		return longitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public HashMap<String, String> getHashmap() {
		return hashmap;
	}

	public void setHashmap(HashMap<String, String> hashmap) {
		this.hashmap = hashmap;
	}

	public String[] getStr() {
		return str;
	}

	public void setStr(String[] str) {
		this.str = str;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getTAC() {
		return TAC;
	}

	/**
	 * Writes the field directly; the parameter is named tAC, so it does not shadow TAC.
	 */
	public void setTAC(int tAC) {
		TAC = tAC;
	}

	public int geteNodeBID() {
		return eNodeBID;
	}

	public void seteNodeBID(int eNodeBID) {
		this.eNodeBID = eNodeBID;
	}

	public String getSectorID() {
		return SectorID;
	}

	public void setSectorID(String sectorID) {
		SectorID = sectorID;
	}

	public String getPCI2() {
		return PCI2;
	}

	public void setPCI2(String pCI2) {
		PCI2 = pCI2;
	}

	public String getPCI() {
		return PCI;
	}

	public void setPCI(String pCI) {
		PCI = pCI;
	}

	public String getAngle() {
		return angle;
	}

	public void setAngle(String angle) {
		this.angle = angle;
	}

	public JSONArray getArray() {
		return array;
	}

	public void setArray(JSONArray array) {
		this.array = array;
	}

	public String getPageindex() {
		return pageindex;
	}

	public void setPageindex(String pageindex) {
		this.pageindex = pageindex;
	}

	public String getPagesize() {
		return pagesize;
	}

	public void setPagesize(String pagesize) {
		this.pagesize = pagesize;
	}

	public double getAvgspeed() {
		return avgspeed;
	}

	public void setAvgspeed(double avgspeed) {
		this.avgspeed = avgspeed;
	}

}
