/*
 * Serializable bean holding a form id and three property strings: the whole property JSON text
 * plus separate list and detail properties. Each is stored and returned exactly as set, with no
 * parsing here.
 */
package ths.jdp.eform.model.formdesign;

import java.io.Serializable;

/***
 * 表单属性JavaBean
 */
public class FormProp implements Serializable {
    /***
     * 表单属性json串
     */
    private String formPropStr;
    /***
     * 表单ID
     */
    private String formId;
    /***
     * 列表属性
     */
    private String formListProperty;
    /***
     * 详情属性
     */
    private String formDetailProperty;

    /**
     * Returns the JSON text as set. Nothing in this bean validates or decodes it.
     */
    public String getFormPropStr() {
        return formPropStr;
    }

    public void setFormPropStr(String formPropStr) {
        this.formPropStr = formPropStr;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormListProperty() {
        return formListProperty;
    }

    public void setFormListProperty(String formListProperty) {
        this.formListProperty = formListProperty;
    }

    public String getFormDetailProperty() {
        return formDetailProperty;
    }

    public void setFormDetailProperty(String formDetailProperty) {
        this.formDetailProperty = formDetailProperty;
    }
}
