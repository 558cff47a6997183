/*
 * Manages metadata table records. It covers a category-filtered paged list, import of physical
 * table structures from a chosen data source, add and edit views, save, and two deletes. Both
 * deletes refuse when forms reference the table. Import switches the active data source through
 * DBContextHolder while reading structures, then restores the default in a finally block before
 * persisting. The add, edit and import views list data source ids from DBContextHolder, and the
 * edit view also gets schemas from ReportDatabase.
 */
package ths.jdp.eform.web.meta.definition;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.core.model.FormModel;
import ths.jdp.core.web.LoginCache;
import ths.jdp.core.web.base.BaseController;
import ths.jdp.custom.util.DateUtil;
import ths.jdp.custom.util.Tool;
import ths.jdp.eform.model.settings.category.Category;
import ths.jdp.eform.service.meta.definition.MetaTableService;
import ths.jdp.eform.service.settings.category.CategoryService;
import ths.jdp.report.datasource.dao.ReportDatabase;
import ths.jdp.report.table.bean.MetadataTable;
import ths.jdp.report.table.dao.TableDao;

/**
 * 元数据表Controller
 * 
 */
@Controller
public class MetaTableController extends BaseController {
	
	/**
	 * MetaTableService holds the stored metadata tables.
	 */
	@Autowired
	private MetaTableService metaTableService;
	
	/**
	 * CategoryService expands a category into the categories under its path.
	 */
	@Autowired
	private CategoryService categoryService;
	
    /**
     * tableDao is used only by the import handler, to read each table's structure from the chosen
     * data source.
     */
    @Autowired
    protected TableDao tableDao;
    
    /**
     * 表清单
     * @param pageInfo
     * @param formModel
     * @param paramMap
     * @return
     */
	@RequestMapping("/eform/meta/definition/meta_table_list")
	public ModelAndView list(Paging<Map<String, Object>> pageInfo,
			FormModel formModel, @RequestParam HashMap<String, String> paramMap) {
		// With no ordering requested, the most recently modified tables come first.
		if (StringUtils.isEmpty(pageInfo.getOrderBy())) {
			pageInfo.setOrderBy("MODIFY_DATE DESC");
		}
		// TABLE_ID is always appended as a tiebreaker. For example, "TABLE_NAME ASC" becomes
		// "TABLE_NAME ASC , TABLE_ID".
		pageInfo.setOrderBy(pageInfo.getOrderBy() + " , TABLE_ID");
		List<Map<String, Object>> categorys = new ArrayList<Map<String, Object>>();
		// 这段代码用来查看categoryId的下面还有多少分类的id
		Map<String, Object> queryParam = new HashMap<String, Object>();
		// The categories under the requested categoryId's path are each reduced to a map holding
		// only TREE_ID and collected into CATEGORYS.
		queryParam.put("CATEGORY_ID", paramMap.get("categoryId"));
		List<Category> queryResults = categoryService.selectUnderPath(queryParam);
		for (Category temp : queryResults) {
			Map<String, Object> category = new HashMap<String, Object>();
			category.put("TREE_ID", temp.getCategoryId());
			categorys.add(category);
		}
		// CATEGORYS is set before the list query so the query receives it.
		formModel.set("CATEGORYS", categorys);
		ModelAndView result = new ModelAndView("eform/meta/definition/meta_table_list");
		result.addObject("pageInfo", metaTableService.list(pageInfo, formModel.getForm()));
		// CATEGORY_ID is put only after the query has run, so this put reaches the view's form but
		// not the list call.
		formModel.set("CATEGORY_ID", paramMap.get("categoryId"));
		result.addObject("form", formModel.getForm());
		return result;
	}

    /**
     * 显示导入表
     * @param formModel
     * @return
     */
	@RequestMapping("/eform/meta/definition/meta_table_showimport")
	public ModelAndView tableShowImport(FormModel formModel) {
		List<String> dataSourceIdList = DBContextHolder.getDataSourceIdList();
		ModelAndView result = new ModelAndView("eform/meta/definition/meta_table_showimport");
		// String.valueOf turns a missing TABLE_ID into the text "null", so whether the table is
		// loaded depends on how Tool.isNull treats that text.
		if (!Tool.isNull(String.valueOf(formModel.get("TABLE_ID")))) {
			result.addObject("table", metaTableService.getTable(formModel.get("TABLE_ID").toString()));
		}
		result.addObject("form", formModel.getForm());
		result.addObject("dataSourceIdList", dataSourceIdList);
		return result;
	}

    /**
     * 导入表
     * @param paramMap
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping("/eform/meta/definition/importTables")
    @ResponseBody
    public String importTables(@RequestParam HashMap<String,String> paramMap, HttpServletRequest request) throws Exception{
        
        // Table names arrive as one comma-separated allTable value.
        String[] tableNames = paramMap.get("allTable").split(",");
        String schema = paramMap.get("schema");
        String datasource = paramMap.get("datasource");
        String opttype = paramMap.get("type");
        String category_id = paramMap.get("category_id");
        String loginid= LoginCache.getLoginUser(request).getLoginName(); 
        List<MetadataTable> tables = new ArrayList<MetadataTable>();
        // The data source is switched before reading. The finally block restores the default even
        // if a read throws, so the import below runs against the default source.
        DBContextHolder.setDataSource(datasource);
        try {
            for(int i=0;i<tableNames.length;i++){
                String tableName = tableNames[i];
                // Entries that Tool.isNull rejects are skipped. Names for which getTable returns
                // null are silently dropped from the import.
                if(!Tool.isNull(tableName)){
                    MetadataTable table = tableDao.getTable(datasource, schema, tableName);
                    if(null != table)tables.add(table);
                }
            }
        } finally {
            DBContextHolder.setDefaultSource();
        }
        // Only the structures that were found are imported, together with the target category, the
        // operation type and the current login name.
        metaTableService.importTables(tables, category_id, opttype, loginid);
        Map<String,String> resultMap = new HashMap<String,String>();
        resultMap.put("message", "操作成功！");
        resultMap.put("operate", "true"); 
        // The reply is a JSON object built with json-lib, holding a message and operate set to
        // "true".
        return JSONObject.fromObject(resultMap).toString();
    }
    
    /**
     * 创建元数据表
     * @param formModel
     * @return
     */
	@RequestMapping("/eform/meta/definition/meta_table_add")
	public ModelAndView toAdd(FormModel formModel) {
		// Add reuses the edit view without tableInfo, supplying only the data source id list.
		ModelAndView result = new ModelAndView("eform/meta/definition/meta_table_edit");
		Map<String, Object> data = formModel.getForm();
		List<String> dataSourceIdList = DBContextHolder.getDataSourceIdList();
		data.put("dataSourceIdList", dataSourceIdList);
		result.addObject("form", data);
		return result;
	}
    
    /**
     * 保存元数据表
     * @param formModel
     * @param request
     * @return
     * @throws Exception
     */
	@RequestMapping("/eform/meta/definition/saveTable")
    @ResponseBody
    public String saveTable(FormModel formModel, HttpServletRequest request) throws Exception {
        Map<String,Object> data = formModel.getForm();
        data.put("MODIFY_USER", LoginCache.getLoginUser(request).getLoginName());
        data.put("MODIFY_DATE", DateUtil.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
        // Every save sets TABLE_STATE to "true", whether it inserts or updates.
        data.put("TABLE_STATE", "true");
        String tableId = (String) data.get("TABLE_ID");
        // A non-blank TABLE_ID leads to update. A null or blank TABLE_ID leads to insert.
        if(tableId != null && !StringUtils.isBlank(tableId)){
            metaTableService.update(data);
        }else{
        	metaTableService.insert(data);
        }
        // The whole form map is returned as JSON. It includes the submitted fields, the stamps,
        // TABLE_STATE and flag "success".
        data.put("flag","success");
        ObjectMapper mapper = new ObjectMapper();     
        return mapper.writeValueAsString(data);
    }
    	
    /**
     * 编辑表
     * @param formModel
     * @param tableId
     * @param request
     * @return
     * @throws Exception
     */
	@RequestMapping("/eform/meta/definition/meta_table_edit")
	public ModelAndView toEdit(FormModel formModel,@RequestParam String tableId,HttpServletRequest request) throws Exception{
		// tableId is a required request parameter, so Spring rejects a request that omits it
		// before this method runs.
		ModelAndView result = new ModelAndView("eform/meta/definition/meta_table_edit");
		String loginName = LoginCache.getLoginUser(request).getLoginName();
		result.addObject("loginName", loginName);
		Map<String, Object> data = formModel.getForm();
		Map<String,Object> tableInfo = metaTableService.getTable(tableId);
		List<String> dataSourceIdList = DBContextHolder.getDataSourceIdList();
		data.put("tableInfo", tableInfo);
		data.put("dataSourceIdList", dataSourceIdList);

		ReportDatabase rptdb = new ReportDatabase();
		List<String> schemaList = new ArrayList<String>();
		// Schemas are looked up only when the table has a non-blank TABLE_DATASOURCE. Otherwise
		// the view receives an empty schemaList.
		if(tableInfo!=null && StringUtils.isNotBlank((String)tableInfo.get("TABLE_DATASOURCE"))){
			//查询数据源下的schema，供下拉框使用
			schemaList = rptdb.getSchemas((String)tableInfo.get("TABLE_DATASOURCE"));
		}
		data.put("schemaList", schemaList);
        result.addObject("form", data);
		return result;
	}
	
    /**
     * 删除表
     * @param id
     * @return
     */
    @RequestMapping("/eform/meta/definition/deleteTable")
    @ResponseBody
    public String delete(String id) {
    	// If any form uses this table, a message is returned instead of "success" and nothing is
    	// deleted. Callers must therefore treat any reply other than "success" as a refusal.
    	List<Map<String, Object>> forms = this.metaTableService.selectFormsWithTable(id);
    	if(forms != null && forms.size() > 0) {
    		return "所选择的元数据可能已被表单引用，无法批量删除！";
    	}
        metaTableService.delete(id);
        return "success";
    }
    /**
     * 删除表(一个一个删除)
     * @param id
     * @return
     */
    @RequestMapping("/eform/meta/definition/deleteTableOne")
    @ResponseBody
    public String deleteOne(String id) {
    	// Same form-reference guard as the batch delete, with a message for a single table, before
    	// deleteOne runs.
    	List<Map<String, Object>> forms = this.metaTableService.selectFormsWithTable(id);
    	if(forms != null && forms.size() > 0) {
    		return "该元数据已被表单引用，无法删除！";
    	}
    	metaTableService.deleteOne(id);
        return "success";
    }
}
