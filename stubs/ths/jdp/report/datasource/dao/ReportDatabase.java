/*
 * Stand-in for the report module's database browser: the schemas (MariaDB databases) and
 * tables of a configured data source, from JDBC metadata.
 */
package ths.jdp.report.datasource.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import ths.jdp.core.context.SpringContextHelper;
import ths.jdp.core.datasource.DBContextHolder;

public class ReportDatabase {

	public List<String> getSchemas(String dataSourceId) throws Exception {
		List<String> schemas = new ArrayList<String>();
		DBContextHolder.setDataSource(dataSourceId);
		try (Connection con = SpringContextHelper.getBean(DataSource.class).getConnection();
				ResultSet rs = con.getMetaData().getCatalogs()) {
			while (rs.next()) {
				schemas.add(rs.getString("TABLE_CAT"));
			}
		} finally {
			DBContextHolder.setDefaultSource();
		}
		return schemas;
	}

	public List<String> getTables(String dataSourceId, String schema) throws Exception {
		List<String> tables = new ArrayList<String>();
		DBContextHolder.setDataSource(dataSourceId);
		try (Connection con = SpringContextHelper.getBean(DataSource.class).getConnection();
				ResultSet rs = con.getMetaData().getTables(schema, null, "%", new String[] { "TABLE" })) {
			while (rs.next()) {
				tables.add(rs.getString("TABLE_NAME"));
			}
		} finally {
			DBContextHolder.setDefaultSource();
		}
		return tables;
	}
}
