/*
 * Plain bean for one category, filled by property name from the Category mapper's select results.
 */
package ths.jdp.eform.model.settings.category;

/**
 * Category 分类（JDP_EFORM_CATEGORY）
 */
public class Category {
    /**
     * Id passed to CategoryService.select to load one category.
     */
    private String categoryId;
    private String categoryName;
    /**
     * Application code; together with categoryTypeId it places a category under one application
     * and one category type.
     */
    private String jdpAppCode;
    private String categoryTypeId;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getJdpAppCode() {
        return jdpAppCode;
    }

    public void setJdpAppCode(String jdpAppCode) {
        this.jdpAppCode = jdpAppCode;
    }

    public String getCategoryTypeId() {
        return categoryTypeId;
    }

    public void setCategoryTypeId(String categoryTypeId) {
        this.categoryTypeId = categoryTypeId;
    }
}
