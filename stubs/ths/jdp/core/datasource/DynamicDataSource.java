/*
 * Stand-in for the platform's routing data source: one pooled connection source per configured
 * id, chosen by DBContextHolder for the current thread.
 */
package ths.jdp.core.datasource;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.mariadb.jdbc.MariaDbPoolDataSource;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

import ths.jdp.core.context.PropertyConfigure;

public class DynamicDataSource extends AbstractRoutingDataSource {
	public DynamicDataSource() {
		Map<Object, Object> targets = new HashMap<Object, Object>();
		for (String id : DBContextHolder.getDataSourceIdList()) {
			try {
				String url = (String) PropertyConfigure.getProperty("jdp.datasource." + id + ".url");
				targets.put(id, new MariaDbPoolDataSource(url + (url.contains("?") ? "&" : "?")
						+ "user=" + PropertyConfigure.getProperty("jdp.datasource." + id + ".username")
						+ "&password=" + PropertyConfigure.getProperty("jdp.datasource." + id + ".password")));
			} catch (SQLException e) {
				throw new IllegalStateException("data source " + id + " is not configured right", e);
			}
		}
		setTargetDataSources(targets);
		setDefaultTargetDataSource(targets.get(DBContextHolder.getDataSourceIdList().get(0)));
	}

	@Override
	protected Object determineCurrentLookupKey() {
		return DBContextHolder.getDataSource();
	}
}
