/*
 * Plain bean describing one row of a designed form layout. It holds the row id, owning form id,
 * row type id and type, height, display order, last modifier and modification time, and a base-row
 * flag. Every value except the order is a String kept as given.
 */
package ths.jdp.eform.model.formdesign;

/**
 * FormRow
 */ 
public class FormRow {


    /**
     * FormTd and FormCell each carry a formrowId field of the same name.
     */
    private String formrowId;

    private String formId;

    private String formrowTypeid;

    private String formrowType;

    private String formrowHeight;

    /**
     * Primitive int, so a row whose order was never set reports 0 rather than null.
     */
    private int formrowOrder;

    private String modifyUser;

    /**
     * Kept as text; no date format is applied or checked here.
     */
    private String modifyTime;

    /**
     * A String flag, not a boolean; its accepted values are decided by callers.
     */
    private String isBaseRow;

    public String getFormrowId() {
        return formrowId;
    }

    public void setFormrowId(String formrowId) {
        this.formrowId = formrowId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormrowTypeid() {
        return formrowTypeid;
    }

    public void setFormrowTypeid(String formrowTypeid) {
        this.formrowTypeid = formrowTypeid;
    }

    public String getFormrowType() {
        return formrowType;
    }

    public void setFormrowType(String formrowType) {
        this.formrowType = formrowType;
    }

    public String getFormrowHeight() {
        return formrowHeight;
    }

    public void setFormrowHeight(String formrowHeight) {
        this.formrowHeight = formrowHeight;
    }

    public int getFormrowOrder() {
        return formrowOrder;
    }

    public void setFormrowOrder(int formrowOrder) {
        this.formrowOrder = formrowOrder;
    }

    public String getModifyUser() {
        return modifyUser;
    }

    public void setModifyUser(String modifyUser) {
        this.modifyUser = modifyUser;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getIsBaseRow() {
        return isBaseRow;
    }

    public void setIsBaseRow(String isBaseRow) {
        this.isBaseRow = isBaseRow;
    }
}
