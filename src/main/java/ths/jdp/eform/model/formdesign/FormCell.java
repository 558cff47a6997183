package ths.jdp.eform.model.formdesign;

/**
 * FormCell
 */ 
public class FormCell extends MetaField {
    /**
     * 表单cellId
     */
    private String formcellId;
    /**
     * 表单ID
     */
    private String formId;
    /**
     * 表单rowId
     */
    private String formrowId;
    /**
     * 表单cell描述
     */
    private String formcellDescr;
    /**
     * 表单cell描述结束位置
     */
    private String formcellDescrend;
    /**
     * 表单cell类型编码
     */
    private String formcellTypecode;
    /**
     * 表单cell类型
     */
    private String formcellType;
    /**
     * 表单cell日期类型
     */
    private String formcellDatetype;
    /**
     * 表单cell信息
     */
    private String formcellMessage;
    /**
     * 表单cell宽度
     */
    private String formcellWidth;
    /**
     * 表单cell高度
     */
    private String formcellHeight;
    /**
     * 表单cell长度
     */
    private Integer formcellLength;
    /**
     * 表单ceil是否必须的
     */
    private String formcellRequired;
    /**
     * 表单ceil最大值
     */
    private Integer formcellMax;
    /**
     * 表单ceil最小值
     */
    private Integer formcellMin;
    /**
     * 表单ceil默认值
     */
    private String formcellDef;
    /**
     * 表单ceil顺序
     */
    private Integer formcellOrder;
    private Integer formcellMedian;
    /**
     * 字段ID
     */
    private String fieldId;
    /**
     * 表单ceil标签宽度
     */
    private String formcellLablewidth;
    /**
     * 表单ceil冗余字段（用于存放字典ID或下拉框关联表单信息）
     */
    private String formcellDictionary;
    /**
     * 表单ceil关联表单弹出窗宽度
     */
    private String formcellOpenwidth;
    /**
     * 表单ceil关联表单弹出窗高度
     */
    private String formcellOpenheight;
    /**
     * 表单ceil父formcellId
     */
    private String pFormcellId;
    /**
     * 表单ceil表格的列数
     */
    private int formcellTableColumnNum;
    /**
     * 表单ceil校验规则
     */
    private String formcellValidateRules;
    /**
     * 表单ceil是否只读
     */
    private String formcellReadonly;
    /**
     * 表单ceil表格数据初始化模式
     */
    private int formcellTableRowInitNum;
    /**
     * 表单ceil默认值来源
     */
    private String formcellDefType;
    /**
     * 表单ceil表格的列宽
     */
    private String formcellTableColumnWidth;
    /**
     * 表单ceil表格同行样式
     */
    private String formcellStyle;
    /**
     * 表单ceil复选框、单选按钮控件是否换行
     */
    private String formcellLabelShowline;
    /**
     * 表单ceil下拉框控件是否可编辑
     */
    private String formcellSelectCanedit;
    /**
     * 表单ceil详情页标题
     */
    private String formcellTitle;
    /**
     * 表单ceil表格是否隐藏按钮列
     */
    private String formcellTableHidebtncol;
    /**
     * 表单ceil标签对齐方式
     */
    private String formcellLabelAlign;

    /**
     * 表单ceil扩充字段
     */
    private String shownameFieldId;
    /**
     * This is assigned separately from shownameFieldId, and neither setter updates the other, so
     * the two can disagree.
     */
    private MetaField shownameMetaField;

    /**
     * 表单ceil数据校验引擎
     */
    private String dataValidateEngine;


    /**
     * The three file limits are stored as text, and this class does no conversion or range check
     * on them.
     */
    private String formCellFileLimitNum;
    private String formCellFileLimitSize;
    private String formCellFileLimitType;




    /**
     * @return Returns the formcellId.
     */
    public String getFormcellId() {
        return formcellId;
    }
    /**
     * @param formcellId The formcellId to set.
     */
    public void setFormcellId(String formcellId) {
        this.formcellId = formcellId;
    }
    /**
     * @return Returns the formId.
     */
    public String getFormId() {
        return formId;
    }
    /**
     * @param formId The formId to set.
     */
    public void setFormId(String formId) {
        this.formId = formId;
    }
    /**
     * @return Returns the formrowId.
     */
    public String getFormrowId() {
        return formrowId;
    }
    /**
     * @param formrowId The formrowId to set.
     */
    public void setFormrowId(String formrowId) {
        this.formrowId = formrowId;
    }
    /**
     * @return Returns the formcellDescr.
     */
    public String getFormcellDescr() {
        return formcellDescr;
    }
    /**
     * @param formcellDescr The formcellDescr to set.
     */
    public void setFormcellDescr(String formcellDescr) {
        this.formcellDescr = formcellDescr;
    }
    /**
     * @return Returns the formcellDescrend.
     */
    public String getFormcellDescrend() {
        return formcellDescrend;
    }
    /**
     * @param formcellDescrend The formcellDescrend to set.
     */
    public void setFormcellDescrend(String formcellDescrend) {
        this.formcellDescrend = formcellDescrend;
    }
    /**
     * @return Returns the formcellTypecode.
     */
    public String getFormcellTypecode() {
        return formcellTypecode;
    }
    /**
     * @param formcellTypecode The formcellTypecode to set.
     */
    public void setFormcellTypecode(String formcellTypecode) {
        this.formcellTypecode = formcellTypecode;
    }
    /**
     * @return Returns the formcellType.
     */
    public String getFormcellType() {
        return formcellType;
    }
    /**
     * @param formcellType The formcellType to set.
     */
    public void setFormcellType(String formcellType) {
        this.formcellType = formcellType;
    }
    /**
     * @return Returns the formcellDatetype.
     */
    public String getFormcellDatetype() {
        return formcellDatetype;
    }
    /**
     * @param formcellDatetype The formcellDatetype to set.
     */
    public void setFormcellDatetype(String formcellDatetype) {
        this.formcellDatetype = formcellDatetype;
    }
    /**
     * @return Returns the formcellMessage.
     */
    public String getFormcellMessage() {
        return formcellMessage;
    }
    /**
     * @param formcellMessage The formcellMessage to set.
     */
    public void setFormcellMessage(String formcellMessage) {
        this.formcellMessage = formcellMessage;
    }
    /**
     * @return Returns the formcellWidth.
     */
    public String getFormcellWidth() {
        // Width and height are kept as text, so a value may carry a unit, and nothing here parses
        // it.
        return formcellWidth;
    }
    /**
     * @param formcellWidth The formcellWidth to set.
     */
    public void setFormcellWidth(String formcellWidth) {
        this.formcellWidth = formcellWidth;
    }
    /**
     * @return Returns the formcellHeight.
     */
    public String getFormcellHeight() {
        return formcellHeight;
    }
    /**
     * @param formcellHeight The formcellHeight to set.
     */
    public void setFormcellHeight(String formcellHeight) {
        this.formcellHeight = formcellHeight;
    }
    /**
     * @return Returns the formcellLength.
     */
    public Integer getFormcellLength() {
        // This is an Integer, not an int, so it returns null when unset, and auto-unboxing null
        // into an int throws NullPointerException.
        return formcellLength;
    }
    /**
     * @param formcellLength The formcellLength to set.
     */
    public void setFormcellLength(Integer formcellLength) {
        this.formcellLength = formcellLength;
    }
    /**
     * @return Returns the formcellRequired.
     */
    public String getFormcellRequired() {
        // The required flag is a string, and this class does not check which values are allowed.
        return formcellRequired;
    }
    /**
     * @param formcellRequired The formcellRequired to set.
     */
    public void setFormcellRequired(String formcellRequired) {
        this.formcellRequired = formcellRequired;
    }
    /**
     * @return Returns the formcellMax.
     */
    public Integer getFormcellMax() {
        // Max and min are stored independently, and nothing here checks that min is not above max.
        return formcellMax;
    }
    /**
     * @param formcellMax The formcellMax to set.
     */
    public void setFormcellMax(Integer formcellMax) {
        this.formcellMax = formcellMax;
    }
    /**
     * @return Returns the formcellMin.
     */
    public Integer getFormcellMin() {
        return formcellMin;
    }
    /**
     * @param formcellMin The formcellMin to set.
     */
    public void setFormcellMin(Integer formcellMin) {
        this.formcellMin = formcellMin;
    }
    /**
     * @return Returns the formcellDef.
     */
    public String getFormcellDef() {
        return formcellDef;
    }
    /**
     * @param formcellDef The formcellDef to set.
     */
    public void setFormcellDef(String formcellDef) {
        this.formcellDef = formcellDef;
    }
    /**
     * @return Returns the formcellOrder.
     */
    public Integer getFormcellOrder() {
        // This is null when no order was set, so code that sorts by it must handle null before
        // unboxing.
        return formcellOrder;
    }
    /**
     * @param formcellOrder The formcellOrder to set.
     */
    public void setFormcellOrder(Integer formcellOrder) {
        this.formcellOrder = formcellOrder;
    }
    /**
     * @return Returns the formcellMedian.
     */
    public Integer getFormcellMedian() {
        // It is a nullable Integer like formcellLength, and the same unboxing rule applies.
        return formcellMedian;
    }
    /**
     * @param formcellMedian The formcellMedian to set.
     */
    public void setFormcellMedian(Integer formcellMedian) {
        this.formcellMedian = formcellMedian;
    }
    /**
     * @return Returns the fieldId.
     */
    @Override
    public String getFieldId() {
        // This overrides MetaField and reads the field declared in this class, so callers holding
        // a MetaField reference also get this value.
        return fieldId;
    }
    /**
     * @param fieldId The fieldId to set.
     */
    @Override
    public void setFieldId(String fieldId) {
        // It writes only the field declared in this class and never calls the MetaField setter.
        this.fieldId = fieldId;
    }
    /**
     * @return Returns the formcellLablewidth.
     */
    public String getFormcellLablewidth() {
        return formcellLablewidth;
    }
    /**
     * @param formcellLablewidth The formcellLablewidth to set.
     */
    public void setFormcellLablewidth(String formcellLablewidth) {
        this.formcellLablewidth = formcellLablewidth;
    }
    /**
     * @return Returns the formcellDictionary.
     */
    public String getFormcellDictionary() {
        return formcellDictionary;
    }
    /**
     * @param formcellDictionary The formcellDictionary to set.
     */
    public void setFormcellDictionary(String formcellDictionary) {
        this.formcellDictionary = formcellDictionary;
    }
    /**
     * @return Returns the formcellOpenwidth.
     */
    public String getFormcellOpenwidth() {
        return formcellOpenwidth;
    }
    /**
     * @param formcellOpenwidth The formcellOpenwidth to set.
     */
    public void setFormcellOpenwidth(String formcellOpenwidth) {
        this.formcellOpenwidth = formcellOpenwidth;
    }
    /**
     * @return Returns the formcellOpenheight.
     */
    public String getFormcellOpenheight() {
        return formcellOpenheight;
    }
    /**
     * @param formcellOpenheight The formcellOpenheight to set.
     */
    public void setFormcellOpenheight(String formcellOpenheight) {
        this.formcellOpenheight = formcellOpenheight;
    }
    /**
     * @return Returns the pFormcellId.
     */
    public String getpFormcellId() {
        // The lowercase p keeps the JavaBeans property name as pFormcellId. A getter named
        // getPFormcellId would expose the property as PFormcellId instead.
        return pFormcellId;
    }
    /**
     * @param pFormcellId The pFormcellId to set.
     */
    public void setpFormcellId(String pFormcellId) {
        // It uses the same lowercase-p naming as the getter, so both map to one bean property.
        this.pFormcellId = pFormcellId;
    }
    /**
     * @return Returns the formcellTableColumnNum.
     */
    public int getFormcellTableColumnNum() {
        // This is a primitive int that defaults to 0 when never set, so 0 and unset cannot be told
        // apart.
        return formcellTableColumnNum;
    }
    /**
     * @param formcellTableColumnNum The formcellTableColumnNum to set.
     */
    public void setFormcellTableColumnNum(int formcellTableColumnNum) {
        this.formcellTableColumnNum = formcellTableColumnNum;
    }
    /**
     * @return Returns the formcellValidateRules.
     */
    public String getFormcellValidateRules() {
        // The rules are kept as one opaque string, and this class neither parses nor validates
        // them.
        return formcellValidateRules;
    }
    /**
     * @param formcellValidateRules The formcellValidateRules to set.
     */
    public void setFormcellValidateRules(String formcellValidateRules) {
        this.formcellValidateRules = formcellValidateRules;
    }
    /**
     * @return Returns the formcellReadonly.
     */
    public String getFormcellReadonly() {
        // The read-only flag is a string like formcellRequired, and its value is not checked here.
        return formcellReadonly;
    }
    /**
     * @param formcellReadonly The formcellReadonly to set.
     */
    public void setFormcellReadonly(String formcellReadonly) {
        this.formcellReadonly = formcellReadonly;
    }
    /**
     * @return Returns the formcellTableRowInitNum.
     */
    public int getFormcellTableRowInitNum() {
        // As with the column count, an unset value reads as 0.
        return formcellTableRowInitNum;
    }
    /**
     * @param formcellTableRowInitNum The formcellTableRowInitNum to set.
     */
    public void setFormcellTableRowInitNum(int formcellTableRowInitNum) {
        this.formcellTableRowInitNum = formcellTableRowInitNum;
    }
    /**
     * @return Returns the formcellDefType.
     */
    public String getFormcellDefType() {
        return formcellDefType;
    }
    /**
     * @param formcellDefType The formcellDefType to set.
     */
    public void setFormcellDefType(String formcellDefType) {
        this.formcellDefType = formcellDefType;
    }
    /**
     * @return Returns the formcellTableColumnWidth.
     */
    public String getFormcellTableColumnWidth() {
        // The column widths are held as a single string for the whole table, and any splitting per
        // column is not done in this class.
        return formcellTableColumnWidth;
    }
    /**
     * @param formcellTableColumnWidth The formcellTableColumnWidth to set.
     */
    public void setFormcellTableColumnWidth(String formcellTableColumnWidth) {
        this.formcellTableColumnWidth = formcellTableColumnWidth;
    }
    /**
     * @return Returns the formcellStyle.
     */
    public String getFormcellStyle() {
        return formcellStyle;
    }
    /**
     * @param formcellStyle The formcellStyle to set.
     */
    public void setFormcellStyle(String formcellStyle) {
        this.formcellStyle = formcellStyle;
    }
    /**
     * @return Returns the formcellLabelShowline.
     */
    public String getFormcellLabelShowline() {
        return formcellLabelShowline;
    }
    /**
     * @param formcellLabelShowline The formcellLabelShowline to set.
     */
    public void setFormcellLabelShowline(String formcellLabelShowline) {
        this.formcellLabelShowline = formcellLabelShowline;
    }
    /**
     * @return Returns the formcellSelectCanedit.
     */
    public String getFormcellSelectCanedit() {
        return formcellSelectCanedit;
    }
    /**
     * @param formcellSelectCanedit The formcellSelectCanedit to set.
     */
    public void setFormcellSelectCanedit(String formcellSelectCanedit) {
        this.formcellSelectCanedit = formcellSelectCanedit;
    }
    /**
     * @return Returns the formcellTitle.
     */
    public String getFormcellTitle() {
        return formcellTitle;
    }
    /**
     * @param formcellTitle The formcellTitle to set.
     */
    public void setFormcellTitle(String formcellTitle) {
        this.formcellTitle = formcellTitle;
    }
    /**
     * @return Returns the formcellTableHidebtncol.
     */
    public String getFormcellTableHidebtncol() {
        return formcellTableHidebtncol;
    }
    /**
     * @param formcellTableHidebtncol The formcellTableHidebtncol to set.
     */
    public void setFormcellTableHidebtncol(String formcellTableHidebtncol) {
        this.formcellTableHidebtncol = formcellTableHidebtncol;
    }
    /**
     * @return Returns the formcellLabelAlign.
     */
    public String getFormcellLabelAlign() {
        return formcellLabelAlign;
    }

    /**
     * @param formcellLabelAlign The formcellLabelAlign to set.
     */
    public void setFormcellLabelAlign(String formcellLabelAlign) {
        this.formcellLabelAlign = formcellLabelAlign;
    }

    /**
     * 获取扩充字段
     * */
    public String getShownameFieldId() {
        return shownameFieldId;
    }

    /**
     * 设置扩充字段
     * */
    public void setShownameFieldId(String shownameFieldId) {
        this.shownameFieldId = shownameFieldId;
    }

    /**
     * 获取扩充字段
     * */
    public MetaField getShownameMetaField() {
        // This may be null even when shownameFieldId is set, since the two are assigned
        // separately.
        return shownameMetaField;
    }

    /**
     * 设置扩充字段
     * */
    public void setShownameMetaField(MetaField shownameMetaField) {
        this.shownameMetaField = shownameMetaField;
    }

    public String getDataValidateEngine() {
        return dataValidateEngine;
    }

    public void setDataValidateEngine(String dataValidateEngine) {
        this.dataValidateEngine = dataValidateEngine;
    }

    public String getFormCellFileLimitNum() {
        return formCellFileLimitNum;
    }

    public void setFormCellFileLimitNum(String formCellFileLimitNum) {
        this.formCellFileLimitNum = formCellFileLimitNum;
    }

    public String getFormCellFileLimitSize() {
        return formCellFileLimitSize;
    }

    public void setFormCellFileLimitSize(String formCellFileLimitSize) {
        this.formCellFileLimitSize = formCellFileLimitSize;
    }

    public String getFormCellFileLimitType() {
        return formCellFileLimitType;
    }

    public void setFormCellFileLimitType(String formCellFileLimitType) {
        this.formCellFileLimitType = formCellFileLimitType;
    }
}
