/*
 * Stand-in for the platform's data source switch: the data source id of the current thread, read
 * by DynamicDataSource. The ids and their connections come from the settings (jdp.datasource.ids,
 * jdp.datasource.ID.url/username/password); the first id is the default.
 */
package ths.jdp.core.datasource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ths.jdp.core.context.PropertyConfigure;

public class DBContextHolder {
	private static final ThreadLocal<String> CURRENT = new ThreadLocal<String>();

	public static List<String> getDataSourceIdList() {
		List<String> ids = new ArrayList<String>();
		for (String id : Arrays.asList(String.valueOf(PropertyConfigure.getProperty("jdp.datasource.ids")).split(","))) {
			if (id.trim().length() > 0) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	/** An id that is not configured leaves the default data source in use. */
	public static void setDataSource(String dataSourceId) {
		if (dataSourceId != null && getDataSourceIdList().contains(dataSourceId)) {
			CURRENT.set(dataSourceId);
		} else {
			CURRENT.remove();
		}
	}

	public static String getDataSource() {
		String id = CURRENT.get();
		return id != null ? id : getDataSourceIdList().get(0);
	}

	public static void setDefaultSource() {
		CURRENT.remove();
	}

	/** The SQL dialect of the current data source: every configured source is MariaDB/MySQL. */
	public static String getDialet() {
		return "mysql";
	}
}
