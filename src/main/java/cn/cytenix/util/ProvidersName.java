/*
 * Four fixed provider values, with UNKNOWN as the fallback.
 */
package cn.cytenix.util;

public enum ProvidersName {
	CMCC, CUCC, CTCC, UNKNOWN
}
