package cn.cytenix.netrecord.cmcc.util;

/**
 * The configuration file holds no such section or item.
 */
public class ItemNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public ItemNotFoundException(String message) {
		super(message);
	}
}
