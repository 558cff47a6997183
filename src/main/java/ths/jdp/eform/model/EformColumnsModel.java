/*
 * Holds one record as two column-to-value maps: key for the identifying columns and column for the
 * rest. Both start empty, so no null check is needed unless a setter passes null.
 */
package ths.jdp.eform.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 一条记录：主键字段（key）与其余字段（column），绑定自 table[表名].key[字段] 与 table[表名].column[字段]
 */
public class EformColumnsModel {
    /**
     * Column names map to the values that pick out the record. EformService turns them into WHERE
     * conditions when it reads, updates or creates a record.
     */
    private Map<String, Object> key = new HashMap<String, Object>();
    private Map<String, Object> column = new HashMap<String, Object>();

    public Map<String, Object> getKey() {
        return key;
    }

    public void setKey(Map<String, Object> key) {
        this.key = key;
    }

    public Map<String, Object> getColumn() {
        return column;
    }

    public void setColumn(Map<String, Object> column) {
        this.column = column;
    }
}
