/*
 * Holds a sub-table's rows with the key columns that link them to the main record. EformService
 * fills row from the database on read, and on save it deletes and re-inserts the rows.
 */
package ths.jdp.eform.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 子表的多行记录：关联主表的外键字段（key）、各行（row）及行的排序字段（orderby），
 * 绑定自 multirowtable[表名].key[字段]、multirowtable[表名].row[i].column[字段]、multirowtable[表名].orderby[i]
 */
public class EformRowModel {
    private Map<String, Object> key = new HashMap<String, Object>();
    private List<EformColumnsModel> row = new ArrayList<EformColumnsModel>();
    /**
     * Column names in sort order. EformService joins them with commas into the ORDER BY clause
     * when it reads the rows back.
     */
    private ArrayList<String> orderby = new ArrayList<String>();

    public Map<String, Object> getKey() {
        return key;
    }

    public void setKey(Map<String, Object> key) {
        this.key = key;
    }

    public List<EformColumnsModel> getRow() {
        return row;
    }

    public void setRow(List<EformColumnsModel> row) {
        this.row = row;
    }

    public ArrayList<String> getOrderby() {
        return orderby;
    }

    public void setOrderby(ArrayList<String> orderby) {
        this.orderby = orderby;
    }
}
