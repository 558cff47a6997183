/*
 * Plain bean for one form definition. It has one property per column of the form table and is
 * filled by property name.
 */
package ths.jdp.eform.model.formdesign;

/**
 * Form 表单定义（JDP_EFORM_FORM）
 */
public class Form {
    private String formId;
    private String formName;
    /**
     * Id of the metadata table the form's fields come from; it matches a MetaTable tableId.
     */
    private String tableId;
    /**
     * A layout code; DesignModelEnum lists the codes BOOTSRAP and TABLE.
     */
    private String designModel;
    /**
     * A column count kept as text rather than as a number.
     */
    private String tableColNum;
    private String bpmProcKey;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getDesignModel() {
        return designModel;
    }

    public void setDesignModel(String designModel) {
        this.designModel = designModel;
    }

    public String getTableColNum() {
        return tableColNum;
    }

    public void setTableColNum(String tableColNum) {
        this.tableColNum = tableColNum;
    }

    public String getBpmProcKey() {
        return bpmProcKey;
    }

    public void setBpmProcKey(String bpmProcKey) {
        this.bpmProcKey = bpmProcKey;
    }
}
