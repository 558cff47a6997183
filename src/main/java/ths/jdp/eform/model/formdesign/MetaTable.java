/*
 * Plain bean for one metadata table entry. It names a database table that forms are built on and
 * says where that table lives.
 */
package ths.jdp.eform.model.formdesign;

/**
 * MetaTable 元数据表（JDP_EFORM_METATABLE）
 */
public class MetaTable {
    private String tableId;
    /**
     * Table name without schema. Joined as schema.code it gives the qualified name; for example,
     * eform and t_bd_main give eform.t_bd_main.
     */
    private String tableCode;
    private String tableName;
    private String tableSchema;
    /**
     * Name of the data source the table is reached through, kept as text.
     */
    private String tableDatasource;
    private String tableState;

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getTableCode() {
        return tableCode;
    }

    public void setTableCode(String tableCode) {
        this.tableCode = tableCode;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableSchema() {
        return tableSchema;
    }

    public void setTableSchema(String tableSchema) {
        this.tableSchema = tableSchema;
    }

    public String getTableDatasource() {
        return tableDatasource;
    }

    public void setTableDatasource(String tableDatasource) {
        this.tableDatasource = tableDatasource;
    }

    public String getTableState() {
        return tableState;
    }

    public void setTableState(String tableState) {
        this.tableState = tableState;
    }
}
