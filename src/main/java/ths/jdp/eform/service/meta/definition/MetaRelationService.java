/*
 * Keeps join relations between metadata tables, each linking a field of one table to a field of
 * another. saveRelation replaces a table's whole relation set from parallel comma-separated lists.
 * The delete methods remove relations by table or field ids, so the table and field services can
 * cascade their deletes. Reads use the inherited dao for maps and a typed dao for
 * MetaTableRelation.
 */
package ths.jdp.eform.service.meta.definition;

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
import ths.jdp.core.service.base.BaseService;
import ths.jdp.eform.model.formdesign.MetaTableRelation;
import ths.jdp.util.PKUtil;

@Service
public class MetaRelationService extends BaseService {
    protected final Logger log = LoggerFactory.getLogger(this.getClass());

    private final String sqlPackage = "ths.jdp.eform.mapper.Meta";
    
    private final String modelSqlPackage = "ths.jdp.eform.mapper.MetaTableRelationMapper";
    
    @Autowired
    @Qualifier("jdpDao") protected IDao<MetaTableRelation> modelDao;

    public List<Map<String, Object>> list(Map<String, Object> queryMap) {
        return dao.list(queryMap, sqlPackage + ".relationList");
    }

    public void saveRelation(Map<String, Object> data) {
        // This replaces rather than merges: every relation of the table is removed first, so a
        // blank FIELD_CODE leaves the table with no relations.
        this.dao.delete(data.get("TABLE_ID"), sqlPackage + ".deleteRelationByTableId");
        String fieldCode = (String) data.get("FIELD_CODE");
        if (StringUtils.isNotBlank(fieldCode)) {
	        List<Map<String, Object>> batchInsert = new ArrayList<Map<String, Object>>();
	        String[] fieldCodes = fieldCode.split(",");
			// The lists are parallel by position. Each must have at least as many entries as
			// FIELD_CODE, or the loop throws ArrayIndexOutOfBoundsException. For example,
			// FIELD_CODE "A,B" with R_TABLE_ID "t1,t2" gives the rows (A,t1) and (B,t2).
			String[] fieldIds = ((String) data.get("FIELD_ID")).split(",");

	        String[] rTableIds = ((String) data.get("R_TABLE_ID")).split(",");
	        String[] rTableCodes = ((String) data.get("R_TABLE_CODE")).split(",");
	        String[] rFieldCodes = ((String)data.get("R_FIELD_CODE")).split(",");
	        String[] rFieldIds = ((String)data.get("R_FIELD_ID")).split(",");

	        // The join type is set on data before the copies are made, so every row inherits it.
	        data.put("RELATION_TYPE", "INNER JOIN");
	        
	        for (int i = 0; i < fieldCodes.length; i++) {
                // Each row copies data to keep shared keys such as TABLE_ID, then overwrites the
                // per-row keys with the i-th entries.
                Map<String, Object> paramMap = new HashMap<String, Object>(data);
                paramMap.put("RELATION_ID", PKUtil.uuid());
                paramMap.put("FIELD_CODE", fieldCodes[i]);
				paramMap.put("FIELD_ID", fieldIds[i]);
                paramMap.put("R_TABLE_ID", rTableIds[i]);
                paramMap.put("R_TABLE_CODE", rTableCodes[i]);
                paramMap.put("R_FIELD_CODE", rFieldCodes[i]);
                paramMap.put("R_FIELD_ID", rFieldIds[i]);
                batchInsert.add(paramMap);
            }
	        if (batchInsert.size() > 0)
		        dao.batchInsert(sqlPackage + ".insertRelation", batchInsert);
        }
    }

	public void deleteRelationByTableId(String tableId) {
		dao.delete(tableId, sqlPackage + ".deleteRelationByTableId");
	}

	public void deleteRelationByTableIds(String[] tableIds) {
		dao.delete(tableIds, sqlPackage + ".deleteRelationByTableIds");
	}

	public void deleteRelationByFieldId(String fieldId) {
		dao.delete(fieldId, sqlPackage + ".deleteRelationByFieldId");
	}

	public void deleteRelationByFieldIds(String[] fieldIds) {
		dao.delete(fieldIds, sqlPackage + ".deleteRelationByFieldIds");
	}

	public MetaTableRelation selectByTableIdAndRTableId(String tableId, String rTableId) {
		Map<String, Object> queryMap = new HashMap<String, Object>();
	    queryMap.put("TABLE_ID", tableId);
	    queryMap.put("R_TABLE_ID", rTableId);
		return modelDao.get(queryMap, modelSqlPackage + ".selectByTableIdAndRTableId");
	}
}
