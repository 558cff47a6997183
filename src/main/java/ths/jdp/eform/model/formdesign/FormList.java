/*
 * Extends a form cell with list-column settings: image, level, user and default ordering, width,
 * and integer query and dictionary-translation flags. It declares its own fieldId and formId and
 * overrides their accessors. On a FormList these values therefore live in the subclass fields, and
 * the same-named private fields in FormCell are not touched by these setters.
 */
package ths.jdp.eform.model.formdesign;

/**
 * FormList
 */ 
public class FormList extends FormCell {

    /**
     * Shadows FormCell's private fieldId. Only the overriding getFieldId and setFieldId below use
     * it.
     */
    private String fieldId;

    private String fieldImage;

    private int fieldLevel;

    /**
     * The int ordering and flag fields are primitive, so an unset value reads as 0, never null.
     */
    private int fieldUserOrderBy;


    private int fieldOrderBy;

    private String fieldWidth;

    private int fieldQuery;

    private int fieldTransDic;

    private String formId;



    @Override
    public String getFieldId() {
        return fieldId;
    }

    @Override
    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldImage() {
        return fieldImage;
    }

    public void setFieldImage(String fieldImage) {
        this.fieldImage = fieldImage;
    }

    public int getFieldLevel() {
        return fieldLevel;
    }

    public void setFieldLevel(int fieldLevel) {
        this.fieldLevel = fieldLevel;
    }

    public int getFieldUserOrderBy() {
        return fieldUserOrderBy;
    }

    public void setFieldUserOrderBy(int fieldUserOrderBy) {
        this.fieldUserOrderBy = fieldUserOrderBy;
    }

    public int getFieldOrderBy() {
        return fieldOrderBy;
    }

    public void setFieldOrderBy(int fieldOrderBy) {
        this.fieldOrderBy = fieldOrderBy;
    }

    public String getFieldWidth() {
        return fieldWidth;
    }

    public void setFieldWidth(String fieldWidth) {
        this.fieldWidth = fieldWidth;
    }

    public int getFieldQuery() {
        return fieldQuery;
    }

    public void setFieldQuery(int fieldQuery) {
        this.fieldQuery = fieldQuery;
    }

    public int getFieldTransDic() {
        return fieldTransDic;
    }

    public void setFieldTransDic(int fieldTransDic) {
        this.fieldTransDic = fieldTransDic;
    }

    @Override
    public String getFormId() {
        return formId;
    }

    @Override
    public void setFormId(String formId) {
        this.formId = formId;
    }


}
