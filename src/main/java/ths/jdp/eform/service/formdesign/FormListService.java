/*
 * Handles the list-view settings of eform forms. It reads a form's list columns, its form record
 * and its cells, saves per-column list settings in one batch, and builds code-to-name maps for
 * columns that show dictionary values. The map-based statements go through the inherited dao under
 * the designlistmapper namespace with FORM_ID keys. selectByFormId instead uses modelDao with the
 * FormListMapper namespace and a formId key.
 */
package ths.jdp.eform.service.formdesign;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ths.jdp.core.dao.base.IDao;
import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.eform.model.formdesign.FormList;
import ths.jdp.eform.service.EformService;
import ths.jdp.eform.service.settings.dictionary.DictionaryUtils;

@Service
public class FormListService extends EformService {
	
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	
	private final String sqlPackage = "ths.jdp.eform.service.formdesign.designlistmapper";

	private final String modelSqlPackage = "ths.jdp.eform.mapper.FormListMapper";

	/**
	 * This is the same jdpDao bean, typed for FormList, so selectByFormId returns model objects
	 * instead of maps.
	 */
	@Autowired
	@Qualifier("jdpDao")
	protected IDao<FormList> modelDao;
	
	public void initFormList(Map<String, Object> data){
		dao.insert(data,this.sqlPackage+".initFormList");
	} 
	
	public List<Map<String, Object>> getFormTitleList(String formId) {
		Map<String, Object> keyMap = new HashMap<String, Object>();
		keyMap.put("FORM_ID", formId);
		return dao.list(keyMap,this.sqlPackage+".getFormListByFormId");
	}
	
	public Map<String, Object> getForm(String formId) {
		Map<String, Object> keyMap = new HashMap<String, Object>();
		keyMap.put("FORM_ID", formId);
		return dao.get(keyMap, this.sqlPackage+".formtable");
	}
	
	public List<Map<String, Object>> getFormCells(String formId) {
		Map<String, Object> keyMap = new HashMap<String, Object>();
		keyMap.put("FORM_ID", formId);
		return dao.list(keyMap, this.sqlPackage+".formcells");
	}
	
	/**
	 * 字典转换
	 * @param treeCodes
	 * @return
	 */
	public Map<String, Map<String, Object>> getListDictionary (List<String> treeCodes) {
		// The result maps each tree code to its own code-to-name map. An empty list of codes gives
		// an empty map, and a repeated code rebuilds and replaces its entry.
		Map<String, Map<String, Object>> allDictionaryMap = new HashMap<String, Map<String, Object>>();
		for (String treeCode : treeCodes) {
			
			List<Map<String, String>> sqlDictionarys = DictionaryUtils.getSqlDictionarysByCode(treeCode);
			List<Map<String, String>> dictionarys = DictionaryUtils.getDictionarysByCode(treeCode);
			if (dictionarys == null) {
				dictionarys = new ArrayList<Map<String,String>>();
			}
			Map<String, Object> dictionaryMap = new HashMap<String, Object>();
			// Static dictionary entries go in first, skipping any without a code. The SQL
			// dictionaries below then overwrite entries that have the same code.
			for (Map<String, String> tempMap : dictionarys) {
				if(tempMap.get("dictionary_code") != null)
					dictionaryMap.put(tempMap.get("dictionary_code"), tempMap.get("dictionary_name"));
			}
			if (sqlDictionarys != null) {
				for (Map<String, String> sqlDictionary : sqlDictionarys) {
					String sql = sqlDictionary.get("dic_sql");
					String dataSource = sqlDictionary.get("dic_datasource");
					if (StringUtils.isNotBlank(sql)) {
						// Each query runs on its own data source; the default is restored after it,
						// whether it succeeds or fails.
						DBContextHolder.setDataSource(dataSource);
						List<Map<String, Object>> listFromSql;
						try {
							listFromSql = super.getListFromSql(sql);
						} finally {
							DBContextHolder.setDefaultSource();
						}
						// Row keys are lower-cased and values turned into text, so a row with CODE
						// 7 and NAME Open becomes code 7 and name Open. A null column value
						// becomes the text null, so only a row with no code column at all is
						// skipped.
						for (Map<String, Object> tempMap : listFromSql) {
							Map<String, Object> transMap = new HashMap<String, Object>();
							for (Map.Entry<String, Object> entry : tempMap.entrySet()) {
								String key = String.valueOf(entry.getKey()).toLowerCase();
								String value = String.valueOf(entry.getValue());
								transMap.put(key, value);
							}
							if(transMap.get("code") != null)
								dictionaryMap.put((String)transMap.get("code"), transMap.get("name"));
						}
					}
				}
			}
			allDictionaryMap.put(treeCode, dictionaryMap);
		}
		return allDictionaryMap;
	}
	
	public void formListCustomSave(Map<String,Object> form){
		List<Map<String,Object>> paramList=new ArrayList<>();
		String formId = (String) form.get("FORM_ID");
		// FIELD_ID sets how many columns are saved, and the other comma lists are read by position
		// alongside it. If FIELD_ID or any of the other keys is missing, the split call fails on
		// null.
		String fieldIds[] = ((String)form.get("FIELD_ID")).split(",");
		String fieldImages[] = ((String)form.get("FIELD_IMAGE")).split(",");
		String fieldLevels[] = ((String)form.get("FIELD_LEVEL")).split(",");
	    String fieldUserOrderBys[] = ((String)form.get("FIELD_USERORDERBY")).split(",");
		String fieldWidths[] = ((String)form.get("FIELD_WIDTH")).split(",");
		String fieldQuerys[] = ((String)form.get("FIELD_QUERY")).split(",");
		String fieldTransDics[] = ((String)form.get("FIELD_TRANSDIC")).split(",");

		// Empty entries in the middle are kept: a FIELD_WIDTH of 10,,20 gives the second column an
		// empty width, while 10,, leaves the second and third columns null.
		for(int i=0;i<fieldIds.length;i++){
			Map<String,Object> paraMap = new HashMap<String,Object>();
			paraMap.put("FIELD_ID",fieldIds[i]);
			// String.split drops trailing empty entries, e.g. "a,b,," gives two items, so any list
			// may run short; a missing entry becomes null.
			if(i>=fieldImages.length){
				paraMap.put("FIELD_IMAGE",null);
			}else{
				paraMap.put("FIELD_IMAGE",fieldImages[i]);
			}
			
			paraMap.put("FIELD_LEVEL",i<fieldLevels.length ? fieldLevels[i] : null);
			paraMap.put("FIELD_USERORDERBY",i<fieldUserOrderBys.length ? fieldUserOrderBys[i] : null);
			if(i>=fieldWidths.length){
				paraMap.put("FIELD_WIDTH",null);
			}else{
				paraMap.put("FIELD_WIDTH",fieldWidths[i]);
			}
			paraMap.put("FIELD_QUERY",i<fieldQuerys.length ? fieldQuerys[i] : null);
			paraMap.put("FIELD_TRANSDIC",i<fieldTransDics.length ? fieldTransDics[i] : null);
		    // FIELD_ORDERBY is the column's 1-based position in FIELD_ID; for example, the third
		    // id gets 3.
		    paraMap.put("FIELD_ORDERBY",i+1);
		    paraMap.put("FORM_ID",formId);
		    paramList.add(paraMap);
		}
		dao.batchUpdate(this.sqlPackage+".formListCustomSave",paramList);
	}
	
	public List<Map<String,Object>> checkContainPrimaryField(Map<String, Object> queryMap){
		return dao.list(queryMap, this.sqlPackage+".checkContainPrimaryField");
	}

	/**
	 * 根据id获取表单
	 * @param formId
	 * @return
	 */
	public List<FormList> selectByFormId(String formId) {
		Map<String,Object> queryMap = new HashMap<String, Object>();
		queryMap.put("formId", formId);
		return modelDao.list(queryMap, modelSqlPackage+".selectByFormId");
	}
}
