package cn.cytenix.netrecord.cmcc.util;

/**
 * The configuration file has not been loaded, or could not be read.
 */
public class FileNotLoadedException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileNotLoadedException(String message) {
		super(message);
	}
}
