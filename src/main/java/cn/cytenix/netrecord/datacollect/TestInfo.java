/*
 * Carries the cell readings recorded with a test result (LAC, CI, signal level, network and
 * data-service type, LTE SNR and PCI, GSM LAC and CI) and turns them into a JSONObject. Each
 * TestInfo subclass calls getJSONObject first and then adds its own fields to the object it
 * returns.
 */
package cn.cytenix.netrecord.datacollect;

import org.json.JSONObject;

public class TestInfo {	
	
	private int lac;
	private int ci;
	private int rxlev;
	private String networktype="";
	private String dstype="";
	
	private float lteSnr;
	private int ltePci;
	private int gsmlac;
	private int gsmci;

	public int getCi() {
		return ci;
	}

	public String getDstype() {
		return dstype;
	}

	public int getGsmci() {
		return gsmci;
	}

	public int getGsmlac() {
		return gsmlac;
	}

	/**
	 * The JSON keys for the LTE values are snr and pci, not the field names. Any exception is
	 * printed and the partly filled object is still returned; org.json rejects a NaN or infinite
	 * lteSnr, so in that case pci, gsmlac and gsmci are left out.
	 */
	public JSONObject getJSONObject() {
		JSONObject jobj= new JSONObject();
		try {
			 jobj.put("lac", this.lac);
			 jobj.put("ci", this.ci);
			 jobj.put("rxlev",this.rxlev);
			 jobj.put("networktype", this.networktype);
			 jobj.put("dstype", this.dstype);
			 
			 jobj.put("snr", this.lteSnr);
			 jobj.put("pci",this.ltePci);
			 
			 jobj.put("gsmlac",this.gsmlac);
			 jobj.put("gsmci",this.gsmci);
			 
		} catch (Exception e) {
				 e.printStackTrace();
			 }
		return jobj;
	}

	public int getLac() {
		return lac;
	}

	public int getLtePci() {
		return ltePci;
	}

	public float getLteSnr() {
		return lteSnr;
	}

	public String getNetworktype() {
		return networktype;
	}

	public int getRxlev() {
		return rxlev;
	}

	public void setCi(int ci) {
		this.ci = ci;
	}

	public void setDstype(String dstype) {
		this.dstype = dstype;
	}

	public void setGsmci(int gsmci) {
		this.gsmci = gsmci;
	}

	public void setGsmlac(int gsmlac) {
		this.gsmlac = gsmlac;
	}

	public void setLac(int lac) {
		this.lac = lac;
	}

	public void setLtePci(int ltePci) {
		this.ltePci = ltePci;
	}

	public void setLteSnr(float lteSnr) {
		this.lteSnr = lteSnr;
	}

	public void setNetworktype(String networktype) {
		this.networktype = networktype;
	}

	public void setRxlev(int rxlev) {
		this.rxlev = rxlev;
	}
	
}
