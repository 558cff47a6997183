/*
 * Bean for a metadata relation reduced to one column code, filled by name from a relation query
 * result.
 */
package ths.jdp.eform.model.formdesign;

/**
 * MetaTableRelation 元数据表关系（JDP_EFORM_METARELATION），fieldCode为关联字段
 */
public class MetaTableRelation {
    private String fieldCode;

    public String getFieldCode() {
        return fieldCode;
    }

    public void setFieldCode(String fieldCode) {
        this.fieldCode = fieldCode;
    }
}
