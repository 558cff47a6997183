/*
 * Stand-in for the platform's resource paths: CONF_PATH is the conf folder on the classpath
 * (src/main/resources/conf), unless the jdp.conf.path setting names another.
 */
package ths.jdp.custom.util.res;

import java.io.File;

import ths.jdp.core.context.PropertyConfigure;

public class Path {
	public static final String CONF_PATH = confPath();

	private static String confPath() {
		Object configured = PropertyConfigure.getProperty("jdp.conf.path");
		if (configured != null) {
			return configured.toString();
		}
		try {
			return new File(Path.class.getClassLoader().getResource("conf").toURI()).getAbsolutePath();
		} catch (Exception e) {
			throw new IllegalStateException("conf folder not found on the classpath", e);
		}
	}
}
