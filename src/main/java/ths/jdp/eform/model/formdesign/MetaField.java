/*
 * Holds the values that describe one field of a metadata table: its code and name, its data type,
 * length and precision, its flags, input type and dictionary, its sort order and the last-modify
 * info. Each property has a getter and setter that store the value as given, with no checks or
 * conversion. The table is kept twice, as the tableId string and as the metaTable reference, and
 * setting one never updates the other.
 */
package ths.jdp.eform.model.formdesign;

public class MetaField {
	private String  fieldId;
	private String  fieldCode;
	private String  fieldName;
	private String  fieldDatatype;
	/**
	 * fieldPrecision, fieldLength and fieldOrder are primitives, so they read 0 until set and can
	 * never be null.
	 */
	private int     fieldPrecision;
	private int     fieldLength;
	/**
	 * These flags are kept as strings, so their meaning depends on how callers compare them.
	 */
	private String  fieldIsprimary;
	private String  fieldIsnull;
	private String  fieldInputtype;
	private String  fieldDictionary;
	private String  fieldDatetype;
	private String  tableId;
	private String  modifyDate;
	private String  modifyUser;
	private int     fieldOrder;
	
	/**
	 * Set only through setMetaTable; it is not loaded or checked against tableId here.
	 */
	private MetaTable metaTable;
	
	public String getFieldId() {
		return fieldId;
	}
	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}
	public String getFieldCode() {
		return fieldCode;
	}
	public void setFieldCode(String fieldCode) {
		this.fieldCode = fieldCode;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getFieldDatatype() {
		return fieldDatatype;
	}
	public void setFieldDatatype(String fieldDatatype) {
		this.fieldDatatype = fieldDatatype;
	}
	public int getFieldPrecision() {
		return fieldPrecision;
	}
	public void setFieldPrecision(int fieldPrecision) {
		this.fieldPrecision = fieldPrecision;
	}
	public int getFieldLength() {
		return fieldLength;
	}
	public void setFieldLength(int fieldLength) {
		this.fieldLength = fieldLength;
	}
	public String getFieldIsprimary() {
		return fieldIsprimary;
	}
	public void setFieldIsprimary(String fieldIsprimary) {
		this.fieldIsprimary = fieldIsprimary;
	}
	public String getFieldIsnull() {
		return fieldIsnull;
	}
	public void setFieldIsnull(String fieldIsnull) {
		this.fieldIsnull = fieldIsnull;
	}
	public String getFieldInputtype() {
		return fieldInputtype;
	}
	public void setFieldInputtype(String fieldInputtype) {
		this.fieldInputtype = fieldInputtype;
	}
	public String getFieldDictionary() {
		return fieldDictionary;
	}
	public void setFieldDictionary(String fieldDictionary) {
		this.fieldDictionary = fieldDictionary;
	}
	public String getFieldDatetype() {
		return fieldDatetype;
	}
	public void setFieldDatetype(String fieldDatetype) {
		this.fieldDatetype = fieldDatetype;
	}
	public String getTableId() {
		return tableId;
	}
	public void setTableId(String tableId) {
		this.tableId = tableId;
	}
	public String getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
	public String getModifyUser() {
		return modifyUser;
	}
	public void setModifyUser(String modifyUser) {
		this.modifyUser = modifyUser;
	}
	public int getFieldOrder() {
		return fieldOrder;
	}
	public void setFieldOrder(int fieldOrder) {
		this.fieldOrder = fieldOrder;
	}
	public MetaTable getMetaTable() {
		return metaTable;
	}
	public void setMetaTable(MetaTable metaTable) {
		this.metaTable = metaTable;
	}
	
}
