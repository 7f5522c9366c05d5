/*
 * Public static string keys, each equal to its field name, for location values.
 */
package cn.cytenix.netrecord.jk;

public class BDLocationUFV {

    public static String 	BDLNG = "BDLNG";
    public static String 	BDLAT = "BDLAT";
    public static String	BDACCERY = "BDACCERY";
    public static String 	BDLOCATION = "BDLOCATION";
    public static String	BDSAVETIME = "BDSAVETIME";
}
