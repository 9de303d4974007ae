// Stand-in for the room SDK's string helpers (the vendor's SDK is not available here).
package yaya.tlv.util;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
