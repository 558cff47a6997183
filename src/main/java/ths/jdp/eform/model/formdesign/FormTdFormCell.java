/*
 * Pairs one form td id with one form cell id, recording which cell sits in which td. A td holding
 * several cells needs one pair per cell.
 */
package ths.jdp.eform.model.formdesign;

/**
 * FormTdFormCell类
 *
 * @Description: 用于保存formTd与formCell的对应关系
 */
public class FormTdFormCell {
    private String formTdId;
    private String formCellId;

    public String getFormTdId() {
        return formTdId;
    }

    public void setFormTdId(String formTdId) {
        this.formTdId = formTdId;
    }

    public String getFormCellId() {
        return formCellId;
    }

    public void setFormCellId(String formCellId) {
        this.formCellId = formCellId;
    }
}
