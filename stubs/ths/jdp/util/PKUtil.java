/*
 * Stand-in for the platform's key maker: 32-character UUIDs.
 */
package ths.jdp.util;

public class PKUtil {
	public static String uuid() {
		return Tool.getUUID();
	}
}
