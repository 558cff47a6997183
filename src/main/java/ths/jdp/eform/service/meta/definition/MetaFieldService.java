/*
 * Spring service for field metadata records. It runs named mapper statements through the inherited
 * dao for maps and through an injected typed dao for MetaField objects. Insert gives each field a
 * new UUID and the next order number. Deleting fields by id also removes relations naming those
 * fields through MetaRelationService, while the table-scoped deletes leave relations to the
 * caller.
 */
package ths.jdp.eform.service.meta.definition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ths.jdp.core.dao.base.IDao;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.service.base.BaseService;
import ths.jdp.eform.model.formdesign.MetaField;
import ths.jdp.util.PKUtil;
import ths.jdp.util.Tool;

@Service
public class MetaFieldService extends BaseService {

	@Autowired
	private MetaRelationService metaRelationService;

	/**
	 * Map-based statement namespace, also used by the table and relation services.
	 */
	private final String sqlPackage = "ths.jdp.eform.mapper.Meta";

	private final String modelSqlPackage = "ths.jdp.eform.mapper.MetaFieldMapper";
	
	@Autowired
    @Qualifier("jdpDao") protected IDao<MetaField> modelDao;

	public Paging<Map<String, Object>> list(Paging<Map<String, Object>> pageInfo, Map<String, Object> queryMap) {
		return dao.list(pageInfo, queryMap, sqlPackage + ".fieldList");
	}

	/**
	 * query single field by id
	 * @param fieldId
	 * @return field
	 * */
	public Map<String, Object> getField(String fieldId) {
		return dao.get(fieldId, sqlPackage + ".getField");
	}

	/**
	 * insert a field
	 * @param data
	 * */
	public void insert(Map<String, Object> data){
		data.put("FIELD_ID", PKUtil.uuid());
		// 先获取最大ORDER
		Map<String, Object> resultMap = dao.get(data, sqlPackage + ".selectMaxFieldOrder");
		// With no result row the order starts at 0. When Tool.isNull reports the max as empty, the
		// max counts as 0 and the field gets order 1. Otherwise the field gets max plus one, e.g.
		// max 4 gives order 5.
		if (null == resultMap){
			data.put("FIELD_ORDER", 0);
		} else {
			String orderStr = String.valueOf(resultMap.get("MAX_ORDER"));
			if (Tool.isNull(orderStr)) {
				orderStr = "0";
			}
			int maxOrder = Integer.valueOf(orderStr);
			data.put("FIELD_ORDER", maxOrder + 1);
		}
		dao.insert(data, sqlPackage + ".insertField");
	}

	/**
	 * update a field
	 * @param data
	 * */
	public void update(Map<String, Object> data) {
		dao.update(data, sqlPackage + ".updateField");
	}

	/**
	 * delete single field by id
	 * @param id
	 * */
	public void deleteOne(String id) {
		dao.delete(id, sqlPackage + ".deleteFieldOne");
		metaRelationService.deleteRelationByFieldId(id);
	}

	public void deleteFieldByTableId(String tableId) {
		dao.delete(tableId, sqlPackage + ".deleteFieldByTableId");
	}

	public void deleteFieldByTableIds(String[] tableIds) {
		dao.delete(tableIds, sqlPackage + ".deleteFieldByTableIds");
	}

	/**
	 * query fields without paging
	 * @param queryMap
	 * @return fields
	 * */
	public List<Map<String, Object>> listNoPage(Map<String , Object> queryMap){
		return dao.list(queryMap, sqlPackage + ".fieldList");
	}

	/**
	 * delete fields by comma separated ids
	 * @param ids
	 * */
	public void delete(String ids) {
		// Ids are comma separated, and the same split list drives both the field delete and the
		// relation cleanup.
		dao.delete(ids.split(","), sqlPackage + ".deleteField");
		metaRelationService.deleteRelationByFieldIds(ids.split(","));

	}

    public List<MetaField> selectByTableId(String tableId) {
	    Map<String, Object> queryMap = new HashMap<String, Object>();
	    queryMap.put("TABLE_ID", tableId);

        return modelDao.list(queryMap, modelSqlPackage + ".selectByTableId");
    }


}
