/*
 * Stand-in for the report module's table description, read from JDBC metadata by TableDao.
 */
package ths.jdp.report.table.bean;

import java.util.ArrayList;
import java.util.List;

public class MetadataTable {
	private String code;
	private String name;
	private String schema;
	private String datasource;
	private String description;
	private List<MetadataTableColumn> listTableColumn = new ArrayList<MetadataTableColumn>();

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<MetadataTableColumn> getListTableColumn() {
		return listTableColumn;
	}
}
