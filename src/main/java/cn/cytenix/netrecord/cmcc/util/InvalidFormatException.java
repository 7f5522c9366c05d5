package cn.cytenix.netrecord.cmcc.util;

/**
 * The item's value in the configuration file cannot be read as an object.
 */
public class InvalidFormatException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidFormatException(String message) {
		super(message);
	}
}
