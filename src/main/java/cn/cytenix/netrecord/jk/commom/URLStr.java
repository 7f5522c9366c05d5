/*
 * Relative URL paths for uploading speed-test data and fetching the external IP.
 */
package cn.cytenix.netrecord.jk.commom;

public class URLStr {
    public static final String url_fetool_uploaddata = "/submit/DataSpeedTest.aspx";
    public static final String url_fetool_getextip = "/ipparse/GetExtIP.aspx";
}
