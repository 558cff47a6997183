/*
 * Stand-in for the platform's settings holder: reads classpath config/eform.properties;
 * a JVM system property of the same name overrides a value.
 */
package ths.jdp.core.context;

import java.io.InputStream;
import java.util.Properties;

public class PropertyConfigure {
	private static final Properties PROPERTIES = new Properties();

	static {
		try (InputStream in = PropertyConfigure.class.getClassLoader().getResourceAsStream("config/eform.properties")) {
			if (in != null) {
				PROPERTIES.load(new java.io.InputStreamReader(in, "UTF-8"));
			}
		} catch (Exception e) {
			throw new IllegalStateException("config/eform.properties cannot be read", e);
		}
	}

	public static Object getProperty(String key) {
		return System.getProperty(key, PROPERTIES.getProperty(key));
	}
}
