/*
 * Defines the two form layout modes as constants. Each holds a code string equal to its constant
 * name and a display description.
 */
package ths.jdp.eform.enums;

/**
 * DesignModelEnum类
 *
 * @Description: 表单设计模式（分组布局、表格布局）
 */
public enum DesignModelEnum {
    BOOTSRAP("BOOTSRAP", "分组布局"),
    TABLE("TABLE", "表格布局");

    private String code;
    private String desc;

    DesignModelEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
