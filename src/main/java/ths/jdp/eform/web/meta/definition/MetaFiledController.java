/*
 * Serves the metadata field screens and their JSON queries, passing all storage work to
 * MetaFieldService. A field list is fetched only for a given table. Save stamps the modifying user
 * and time, then picks update or insert from FIELD_ID. Two delete endpoints return plain "error"
 * or "success". Read-only endpoints serialize service results with Jackson, and one counts how
 * many fields are marked as primary keys.
 */
package ths.jdp.eform.web.meta.definition;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.model.FormModel;
import ths.jdp.core.web.LoginCache;
import ths.jdp.core.web.base.BaseController;
import ths.jdp.custom.util.DateUtil;
import ths.jdp.eform.service.meta.definition.MetaFieldService;
import ths.jdp.eform.service.settings.dictionary.DictionaryUtils;

/**
 * 元数据字段Controller
 * 
 */
@Controller
public class MetaFiledController extends BaseController {	
	/**
	 * Every read and write of field records in these handlers goes through this one service.
	 */
	@Autowired
	private MetaFieldService metaFieldService;
	
	 /**
     * 字段清单
     * @param pageInfo
     * @param formModel
     * @return
     */
    @RequestMapping("/eform/meta/definition/meta_field_list")
    public ModelAndView list(Paging<Map<String,Object>> pageInfo,FormModel formModel){
        ModelAndView result = new ModelAndView("eform/meta/definition/meta_field_list");
        // When the request gives no ordering, fields are sorted by FIELD_ORDER ascending, so they
        // appear in their defined sequence.
        if(StringUtils.isEmpty(pageInfo.getOrderBy())){
            pageInfo.setOrderBy("FIELD_ORDER ASC");
        }
        Map<String,Object> data = formModel.getForm();
        String tableId = (String) data.get("TABLE_ID");
        // The service is queried only when TABLE_ID is non-blank. Otherwise the Paging object is
        // returned to the view exactly as Spring bound it from the request.
        if(StringUtils.isNotBlank(tableId)){
        	pageInfo = metaFieldService.list(pageInfo,data);
        }
        result.addObject("pageInfo", pageInfo);
        result.addObject("form", data);
        return result;
    }
    
    
    /**
     * 编辑字段
     * @param paramMap
     * @return
     */
    @RequestMapping("/eform/meta/definition/meta_field_edit")
    public ModelAndView toEdit(@RequestParam HashMap<String,String> paramMap) {
        ModelAndView result = new ModelAndView("eform/meta/definition/meta_field_edit");
        String fieldId = paramMap.get("fieldId");
        String tableId = paramMap.get("tableId");
        // Without a fieldId no fieldInfo is added, so the edit view opens empty. tableId is passed
        // through unchanged in both cases.
        if (StringUtils.isNotBlank(fieldId)) {
            result.addObject("fieldInfo", metaFieldService.getField(fieldId));
        }
        
        // Dictionaries are reloaded on every edit request. Each dictionary maps to its list of
        // entry maps, and the view reads them as dictionarys_map.
        Map<String,List<Map<String,String>>> dictionarys_map = DictionaryUtils.getDictionarys();
        result.addObject("dictionarys_map", dictionarys_map);
        
        result.addObject("tableId", tableId);
        return result;
    }
    
    /**
     * 保存字段
     * @param formModel
     * @param request
     * @return
     */
    @RequestMapping("/eform/meta/definition/saveField")
    @ResponseBody
    public String saveField(FormModel formModel, HttpServletRequest request){
        Map<String,Object> data = formModel.getForm();
     	// The modifier stamp is written into the submitted form map, so the service stores it with
     	// the record. The date format produces a 19-character text value.
     	data.put("MODIFY_USER", LoginCache.getLoginUser(request).getLoginName());
        data.put("MODIFY_DATE", DateUtil.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
        String fieldId = (String) data.get("FIELD_ID");
        // A FIELD_ID that is non-blank marks an existing record and leads to update. A null, empty
        // or whitespace-only FIELD_ID leads to insert.
        if(fieldId != null && !StringUtils.isBlank(fieldId)){
            metaFieldService.update(data);
        }else{
            metaFieldService.insert(data);
        }
        return "success";
    }
    
    /**
     * 删除字段
     * @param id
     * @return
     */
    @RequestMapping("/eform/meta/definition/deleteField")
    @ResponseBody
    public String delete(String id) {
        // A blank id returns "error" before any service call is made.
        if(StringUtils.isBlank(id))return "error";
        metaFieldService.delete(id);//批量删除
        return "success";
    }
    
    @RequestMapping("/eform/meta/definition/deleteFieldOne")
    @ResponseBody
    public String deleteOne(String id) {
        // Same blank-id guard as the batch delete, but the work is delegated to deleteOne instead.
        if(StringUtils.isBlank(id))return "error";
        metaFieldService.deleteOne(id); //一个一个删除
        return "success";
    }
    
    /**
     * 根据查询条件获取字段的json数组
     * @param queryMap
     * @return
     */
    @RequestMapping("/eform/meta/definition/fieldListJson")
    @ResponseBody
    public String fieldListJson(@RequestParam Map<String,Object> queryMap)throws Exception {
    	// Every request parameter becomes a query condition. The unpaged result is written as a
    	// JSON array, so an empty list yields "[]".
    	List<Map<String,Object>> fieldList = metaFieldService.listNoPage(queryMap);
    	ObjectMapper mapper = new ObjectMapper();
    	return mapper.writeValueAsString(fieldList);
    }
    
    /**
     * 根据字段id来取得相应的信息
     * @param fieldId
     * @return
     * @throws Exception
     */
    @RequestMapping("/eform/meta/definition/fieldJson")
    @ResponseBody
    public String fieldJson(String fieldId)throws Exception {
    	// If getField returns null, Jackson writes the text "null" rather than throwing.
    	Map<String,Object> field = metaFieldService.getField(fieldId);
    	ObjectMapper mapper = new ObjectMapper();
    	return mapper.writeValueAsString(field);
    }
    
    /*获得主键的个数*/
    @RequestMapping("/eform/meta/definition/getPrimaryKeyNum")
    @ResponseBody
    public String getPrimaryKeyNum(@RequestParam Map<String,Object> queryMap){
    	// Only values equal to the exact String "true" are counted. For example, FIELD_ISPRIMARY
    	// values "true", "false" and "true" give the response "2".
    	List<Map<String,Object>> fieldLists=metaFieldService.listNoPage(queryMap);
    	int num=0;
    	for(Map<String,Object> field:fieldLists ){
    		if("true".equals(field.get("FIELD_ISPRIMARY"))){
    			num=num+1;
    		}
    	}
    	return String.valueOf(num);
    }
    

}
