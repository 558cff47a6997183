/*
 * Plain bean for one td cell of a designed form layout, tied to its form and row by id. It stores
 * spans, width, per-side borders, style, background, per-side padding, order and a merge flag,
 * each as a String. Units and formats are therefore left to whoever reads or writes them. What the
 * td contains is recorded separately, through FormTdFormCell pairs of td id and cell id.
 */
package ths.jdp.eform.model.formdesign;

/**
 * FormTd
 */ 
public class FormTd {


    private String formtdId;

    private String formId;

    private String formrowId;

    /**
     * Column and row spans are Strings; a td covering two columns would hold "2". Nothing here
     * checks that the value is a positive number.
     */
    private String formtdColspan;

    private String formtdRowspan;

    private String formtdWidth;

    /**
     * Each of the four border sides is set on its own; no shorthand value fills all four.
     */
    private String formtdBorderTop;

    private String formtdBorderBottom;

    private String formtdBorderLeft;

    private String formtdBorderRight;

    /**
     * Free style text, kept apart from the border, padding and background fields; nothing here
     * merges them.
     */
    private String formtdStyle;

    /**
     * Order is held as a String. Compared as text, "10" comes before "2", so numeric ordering
     * needs a parse first.
     */
    private String formtdOrder;

    /**
     * Merge flag stored as a String rather than a boolean; the values it takes are set by callers.
     */
    private String isBeMerged;


    private String formtdBackground;

    /**
     * Padding, like border, is stored per side with no shorthand value.
     */
    private String formtdPaddingTop;

    private String formtdPaddingBottom;

    private String formtdPaddingLeft;

    private String formtdPaddingRight;


    public String getFormtdId() {
        return formtdId;
    }

    public void setFormtdId(String formtdId) {
        this.formtdId = formtdId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormrowId() {
        return formrowId;
    }

    public void setFormrowId(String formrowId) {
        this.formrowId = formrowId;
    }

    public String getFormtdColspan() {
        return formtdColspan;
    }

    public void setFormtdColspan(String formtdColspan) {
        this.formtdColspan = formtdColspan;
    }

    public String getFormtdRowspan() {
        return formtdRowspan;
    }

    public void setFormtdRowspan(String formtdRowspan) {
        this.formtdRowspan = formtdRowspan;
    }

    public String getFormtdWidth() {
        return formtdWidth;
    }

    public void setFormtdWidth(String formtdWidth) {
        this.formtdWidth = formtdWidth;
    }

    public String getFormtdBorderTop() {
        return formtdBorderTop;
    }

    public void setFormtdBorderTop(String formtdBorderTop) {
        this.formtdBorderTop = formtdBorderTop;
    }

    public String getFormtdBorderBottom() {
        return formtdBorderBottom;
    }

    public void setFormtdBorderBottom(String formtdBorderBottom) {
        this.formtdBorderBottom = formtdBorderBottom;
    }

    public String getFormtdBorderLeft() {
        return formtdBorderLeft;
    }

    public void setFormtdBorderLeft(String formtdBorderLeft) {
        this.formtdBorderLeft = formtdBorderLeft;
    }

    public String getFormtdBorderRight() {
        return formtdBorderRight;
    }

    public void setFormtdBorderRight(String formtdBorderRight) {
        this.formtdBorderRight = formtdBorderRight;
    }

    public String getFormtdStyle() {
        return formtdStyle;
    }

    public void setFormtdStyle(String formtdStyle) {
        this.formtdStyle = formtdStyle;
    }

    public String getFormtdOrder() {
        return formtdOrder;
    }

    public void setFormtdOrder(String formtdOrder) {
        this.formtdOrder = formtdOrder;
    }

    public String getIsBeMerged() {
        return isBeMerged;
    }

    public void setIsBeMerged(String isBeMerged) {
        this.isBeMerged = isBeMerged;
    }

    public String getFormtdBackground() {
        return formtdBackground;
    }

    public void setFormtdBackground(String formtdBackground) {
        this.formtdBackground = formtdBackground;
    }

	public String getFormtdPaddingTop() {
		return formtdPaddingTop;
	}

	public void setFormtdPaddingTop(String formtdPaddingTop) {
		this.formtdPaddingTop = formtdPaddingTop;
	}

	public String getFormtdPaddingBottom() {
		return formtdPaddingBottom;
	}

	public void setFormtdPaddingBottom(String formtdPaddingBottom) {
		this.formtdPaddingBottom = formtdPaddingBottom;
	}

	public String getFormtdPaddingLeft() {
		return formtdPaddingLeft;
	}

	public void setFormtdPaddingLeft(String formtdPaddingLeft) {
		this.formtdPaddingLeft = formtdPaddingLeft;
	}

	public String getFormtdPaddingRight() {
		return formtdPaddingRight;
	}

	public void setFormtdPaddingRight(String formtdPaddingRight) {
		this.formtdPaddingRight = formtdPaddingRight;
	}
    
}
