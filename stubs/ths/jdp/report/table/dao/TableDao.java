/*
 * Stand-in for the report module's table reader: a table's code, remarks and columns from the
 * JDBC metadata of the current data source (MariaDB reports databases as catalogs, so the
 * schema is looked up as the catalog).
 */
package ths.jdp.report.table.dao;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Repository;

import ths.jdp.report.table.bean.MetadataTable;
import ths.jdp.report.table.bean.MetadataTableColumn;

@Repository
public class TableDao {
	@Autowired
	private DataSource dataSource;

	/** The table, or null when the schema has no table of that name. */
	public MetadataTable getTable(String datasource, String schema, String tableName) throws SQLException {
		Connection con = DataSourceUtils.getConnection(dataSource);
		try {
			DatabaseMetaData md = con.getMetaData();
			// the name as a pattern: '_' and '%' taken literally
			String esc = md.getSearchStringEscape();
			String pattern = tableName.replace(esc, esc + esc).replace("_", esc + "_").replace("%", esc + "%");
			MetadataTable table = null;
			try (ResultSet rs = md.getTables(schema, null, pattern, null)) {
				if (rs.next()) {
					table = new MetadataTable();
					table.setCode(tableName);
					table.setSchema(schema);
					table.setDatasource(datasource);
					String remarks = rs.getString("REMARKS");
					table.setName(remarks == null || remarks.isEmpty() ? tableName : remarks);
					table.setDescription(remarks);
				}
			}
			if (table == null) {
				return null;
			}
			Set<String> keys = new HashSet<String>();
			try (ResultSet rs = md.getPrimaryKeys(schema, null, tableName)) {
				while (rs.next()) {
					keys.add(rs.getString("COLUMN_NAME").toUpperCase());
				}
			}
			try (ResultSet rs = md.getColumns(schema, null, pattern, null)) {
				while (rs.next()) {
					MetadataTableColumn column = new MetadataTableColumn();
					String code = rs.getString("COLUMN_NAME");
					String remarks = rs.getString("REMARKS");
					column.setCode(code);
					column.setDisplayName(remarks == null || remarks.isEmpty() ? code : remarks);
					column.setDataType(rs.getString("TYPE_NAME"));
					column.setLength(rs.getInt("COLUMN_SIZE"));
					column.setPrecision(rs.getInt("DECIMAL_DIGITS"));
					column.setIsPrimary(String.valueOf(keys.contains(code.toUpperCase())));
					column.setIsNull(String.valueOf(rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls));
					if (column.getDataType().toUpperCase().contains("DATE")) {
						column.setDateType(column.getDataType().toUpperCase().contains("TIME") ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
					}
					table.getListTableColumn().add(column);
				}
			}
			return table;
		} finally {
			DataSourceUtils.releaseConnection(con, dataSource);
		}
	}
}
