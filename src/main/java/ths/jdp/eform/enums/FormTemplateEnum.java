/*
 * Enumerates the eighteen form code-generation templates, with codes 1 to 18 in declaration order.
 * Each constant carries a numeric code, a description and the name of its XML template file. The
 * constants are grouped as main-table classes, sub-table classes, plain pages and BPM workflow
 * pages.
 */
package ths.jdp.eform.enums;

/**
 * FormTemplateEnum类
 *
 * @Description: 表单初始化模板枚举类
 */
public enum FormTemplateEnum {
    MAIN_MODEL(1,"主表Model类","main_model.xml"),
    MAIN_CONTROLLER(2,"主表Controller类","main_controller.xml"),
    MAIN_SERVICE(3,"主表Service类","main_service.xml"),
    MAIN_MAPPER(4,"主表Mapper文件","main_mapper.xml"),
    SUB_MODEL(5,"子表Model类","sub_model.xml"),
    SUB_MODELS(6,"子表Models类","sub_models.xml"),
    SUB_SERVICE(7,"子表Service类","sub_service.xml"),
    SUB_MAPPER(8,"子表Mapper文件","sub_mapper.xml"),
    DETAIL(9,"详情页面","detail.xml"),
    EDIT(10,"编辑页面","edit.xml"),
    LIST(11,"列表页面","list.xml"),
    TABLE_EDIT(12,"表格模式编辑页面","table_edit.xml"),
    TABLE_DETAIL(13,"表格模式详情页面","table_detail.xml"),
    BPM_LIST(14,"工作流列表页面","bpm_list.xml"),
    BPM_EDIT(15,"工作流编辑页面","bpm_edit.xml"),
    BPM_DETAIL(16,"工作流详情页面","bpm_detail.xml"),
    BPM_TABLE_EDIT(17,"工作流表格模式编辑页面","bpm_table_edit.xml"),
    BPM_TABLE_DETAIL(18,"工作流表格模式详情页面","bpm_table_detail.xml");


    /**
     * The constructor sets these once per constant. The setters below overwrite them on the single
     * shared constant instance, so a change is seen by every user of that constant in the running
     * JVM.
     */
    private int code;
    private String desc;
    private String templateFileName;

    FormTemplateEnum(int code, String desc,String templateFileName){
        this.code = code;
        this.desc = desc;
        this.templateFileName = templateFileName;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * File name as given in the declaration, for example LIST returns list.xml and
     * BPM_TABLE_DETAIL returns bpm_table_detail.xml.
     */
    public String getTemplateFileName() {
        return templateFileName;
    }

    public void setTemplateFileName(String templateFileName) {
        this.templateFileName = templateFileName;
    }
}
