/*
 * Carries one submitted form as two maps keyed by table name: single-record tables and multi-row
 * sub-tables. EformService reads records into this same object and builds its save statements from
 * it.
 */
package ths.jdp.eform.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 表单提交的数据：单记录表（table，键为表名）与多记录子表（multirowtable，键为表名）
 */
public class EformTableModel {
    private Map<String, EformColumnsModel> table = new HashMap<String, EformColumnsModel>();
    /**
     * Sub-tables are kept apart from table so that each one can hold many rows under one link key.
     */
    private Map<String, EformRowModel> multirowtable = new HashMap<String, EformRowModel>();

    public Map<String, EformColumnsModel> getTable() {
        return table;
    }

    public void setTable(Map<String, EformColumnsModel> table) {
        this.table = table;
    }

    public Map<String, EformRowModel> getMultirowtable() {
        return multirowtable;
    }

    public void setMultirowtable(Map<String, EformRowModel> multirowtable) {
        this.multirowtable = multirowtable;
    }
}
