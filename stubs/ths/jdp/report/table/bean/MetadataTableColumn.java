/*
 * Stand-in for the report module's column description, read from JDBC metadata by TableDao.
 * Primary key and nullability are the texts "true" / "false".
 */
package ths.jdp.report.table.bean;

public class MetadataTableColumn {
	private String code;
	private String displayName;
	private String dataType;
	private int precision;
	private int length;
	private String isPrimary;
	private String isNull;
	private String inputType;
	private String dictionary;
	private String dateType;
	private String table;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getIsPrimary() {
		return isPrimary;
	}

	public void setIsPrimary(String isPrimary) {
		this.isPrimary = isPrimary;
	}

	public String getIsNull() {
		return isNull;
	}

	public void setIsNull(String isNull) {
		this.isNull = isNull;
	}

	public String getInputType() {
		return inputType;
	}

	public String getDictionary() {
		return dictionary;
	}

	public String getDateType() {
		return dateType;
	}

	public void setDateType(String dateType) {
		this.dateType = dateType;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}
}
