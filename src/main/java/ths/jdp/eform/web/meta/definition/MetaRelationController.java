/*
 * Handles relations between metadata tables. One page shows a table's candidate related tables,
 * its fields, and its existing relations, each with the related table's fields. Other endpoints
 * save a relation with modifier stamps, delete one, and check for cycles. The list handler reuses
 * one form map as the query for several service calls and rewrites TABLE_ID between them, so the
 * order of the puts decides which table each call sees. The cycle check walks the relation graph
 * one level at a time.
 */
package ths.jdp.eform.web.meta.definition;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.model.FormModel;
import ths.jdp.core.web.LoginCache;
import ths.jdp.core.web.base.BaseController;
import ths.jdp.custom.util.DateUtil;
import ths.jdp.eform.model.settings.category.Category;
import ths.jdp.eform.service.meta.definition.MetaFieldService;
import ths.jdp.eform.service.meta.definition.MetaRelationService;
import ths.jdp.eform.service.meta.definition.MetaTableService;
import ths.jdp.eform.service.settings.category.CategoryService;

/**
 * 元数据之间取得关系Controller
 * 
 */

@Controller
public class MetaRelationController extends BaseController {

    /**
     * Four services are injected. Tables, fields, relations and categories are each read through
     * their own service.
     */
    @Autowired
    private MetaFieldService metaFieldService;
    @Autowired
    private MetaRelationService metaRelationService;
    @Autowired
    private MetaTableService metaTableService;		
    @Autowired
    private CategoryService categoryService;
    
    /**
     * 关系list
     * @param formModel
     * @param pageInfo
     * @param loginName
     * @param tableCode
     * @return
     */
    @RequestMapping("/eform/meta/definition/meta_relation_list")
    public ModelAndView list(FormModel formModel,Paging<Map<String,Object>> pageInfo,String loginName,String tableCode){
        // The view name is meta_table_relation, which differs from the mapped path.
        ModelAndView result = new ModelAndView("eform/meta/definition/meta_table_relation");
        Map<String,Object> data = formModel.getForm();
		String tableId = (String)data.get("TABLE_ID");
		// The three lists start empty, so the view gets every key even when no TABLE_ID is given.
		List<Map<String,Object>> tableList = new ArrayList<Map<String,Object>>();//取得可选的表
		List<Map<String, Object>> fieldList = new ArrayList<Map<String, Object>>();// 取得该表的字段信息
		List<Map<String,Object>> relationList = new ArrayList<Map<String,Object>>();//取得主表上的关系
		// A page size of 100000 lets the single paged table query return all candidate tables in
		// one page.
		pageInfo.setPageSize(100000);//一次取出全部表
		if(StringUtils.isNotBlank(tableId)){
			// The current table's category supplies the app code and category type. Together with
			// loginName, they select a category tree, which is passed on to the table query under
			// CATEGORYS.
			Map<String, Object> table = metaTableService.getTable(tableId);
			Category category = categoryService.select(table.get("CATEGORY_ID").toString());
			Map<String, Object> queryParam = new HashMap<String, Object>();
	        queryParam.put("jdpAppCode", category.getJdpAppCode());
	        queryParam.put("categoryTypeId", category.getCategoryTypeId());
	        queryParam.put("loginName", loginName);
			List<Map<String,Object>> categorys = categoryService.tree(queryParam);
			data.put("CATEGORYS", categorys);
			// The data source and schema are copied from the current table into the query map used
			// for the candidate table list.
			data.put("TABLE_DATASOURCE", table.get("TABLE_DATASOURCE"));
			data.put("TABLE_SCHEMA", table.get("TABLE_SCHEMA"));
			tableList = metaTableService.list(pageInfo, data).getList();
			// TABLE_ID is reasserted so the field and relation queries that read the same map
			// target the current table.
			data.put("TABLE_ID", tableId);
			fieldList = metaFieldService.listNoPage(data);
			relationList = metaRelationService.list(data);
			// For each relation, TABLE_ID is briefly set to R_TABLE_ID so the shared map fetches
			// the related table's fields. The result is stored on the relation as rFiledList,
			// which costs one query per relation.
			for(Map<String, Object> relation : relationList){
				data.put("TABLE_ID", relation.get("R_TABLE_ID"));
				relation.put("rFiledList",metaFieldService.listNoPage(data));
			}
			// TABLE_ID is restored after the loop. Without this, the form sent to the view would
			// name the last related table instead of the current one.
			data.put("TABLE_ID", tableId);
			data.put("TABLE_CODE", table.get("TABLE_CODE"));
		}	
		// A tableCode request parameter overrides the TABLE_CODE taken from the table record, and
		// applies even when TABLE_ID is blank.
		if(tableCode != null) data.put("TABLE_CODE", tableCode);
		// All three lists go into the form map, so the view reads everything under "form".
		data.put("relationList",relationList);
		data.put("tableList",tableList);
		data.put("fieldList", fieldList);
        result.addObject("form", data);
        return result;
    }
    
    /**
     * 关系信息的保存
     * @param formModel
     * @param request
     * @return
     */
    @RequestMapping("/eform/meta/definition/saveRelation")
    @ResponseBody
    public String saveRelation(FormModel formModel,HttpServletRequest request){
    	Map<String,Object> data = formModel.getForm();
    	// This handler stamps the time under MODIFY_TIME, while the field and table saves use
    	// MODIFY_DATE.
    	data.put("MODIFY_USER", LoginCache.getLoginUser(request).getLoginName());
        data.put("MODIFY_TIME", DateUtil.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
        metaRelationService.saveRelation(data);
        return "success";
    }
    
    /**
     * 删除表关系
     * @param id
     * @return
     */
    @RequestMapping("/eform/meta/definition/deleteRelation")
    @ResponseBody
    public String deleteRelation(String id) {
        // A blank id returns "error". Otherwise the id is handed to deleteRelationByFieldId.
        if(StringUtils.isBlank(id))return "error";
        metaRelationService.deleteRelationByFieldId(id);
        return "success";
    }
    /**
     * 检查循环引用
     * @param tableId
     * @param rTableId
     * @return
     */
    @RequestMapping("/eform/meta/definition/checkCirculeRefer")
    @ResponseBody
    public String checkCirculeRefer(String tableId, String rTableId){
    	// The search starts from rTableId, the proposed target. The tables it already relates to
    	// form the first frontier.
    	Map<String,Object> queryMap=new HashMap<String,Object>();
    	queryMap.put("TABLE_ID", rTableId);
    	List<Map<String,Object>> relationList = metaRelationService.list(queryMap);
    	Set<String> rTableSet = new HashSet<String>();
    	for (Map<String, Object> tempMap : relationList) {
			rTableSet.add((String) tempMap.get("R_TABLE_ID"));
		}
    	Set<String> tempSet;
    	// Each round checks every table in the frontier. Reaching tableId means the target already
    	// leads back to the source. Reaching rTableId means the target leads back to itself.
    	// Either case returns "failure". For example, with B→C and C→A on record, a proposed A→B
    	// gives frontier {C} and then {A}, which fails. The check returns "success" once a round
    	// finds no further relations.
    	while(rTableSet != null && !rTableSet.isEmpty()){
    		// The next frontier is collected in a set, so a table reached from several tables in
    		// one round is queried only once.
    		tempSet = new HashSet<String>();
    		for(String r: rTableSet){
    			if(StringUtils.equals(tableId, r)){
    				return "failure";
    			}
    			if(StringUtils.equals(rTableId, r)){
    				return "failure";
    			}
    			Map<String,Object> tempQueryMap = new HashMap<String,Object>();
    			tempQueryMap.put("TABLE_ID", r);
    			List<Map<String,Object>> rTableRelationList = metaRelationService.list(tempQueryMap);
    			for (Map<String, Object> tempMap : rTableRelationList) {
    				tempSet.add((String) tempMap.get("R_TABLE_ID"));
    			}
    		}
    		rTableSet = tempSet;
    	}
    	return "success";
    }
}
