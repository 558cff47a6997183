/*
 * Manages table metadata records and imports tables read from a data source into the table and
 * field metadata stores. importTables derives stable ids from each table's category, datasource,
 * schema and code, and skips or keeps already known tables according to the import mode. It builds
 * one insert-or-update statement per field and per table through getUpdateOrInsertSql, which
 * probes each row by primary key. Table statements are saved before field statements. Deleting
 * tables also deletes their fields and relations through MetaFieldService and MetaRelationService.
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
import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.service.base.BaseService;
import ths.jdp.eform.model.formdesign.MetaTable;
import ths.jdp.report.table.bean.MetadataTable;
import ths.jdp.report.table.bean.MetadataTableColumn;
import ths.jdp.util.PKUtil;
import ths.jdp.util.SqlUtils;
import ths.jdp.util.Tool;

@Service
public class MetaTableService extends BaseService {

    protected final Logger log = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private MetaFieldService metaFieldService;

    @Autowired
    private MetaRelationService metaRelationService;

    private final String sqlPackage = "ths.jdp.eform.mapper.Meta";
    
    /**
     * The get statement in this namespace executes the SQL text placed under the key SQL in the
     * parameter map. The text is built with SqlUtils.
     */
    private final String dynamicsqlPackage = "ths.jdp.eform.mapper.dynamic.sql";

    private final String modelSqlPackage = "ths.jdp.eform.mapper.MetaTableMapper";
    
    @Autowired
    @Qualifier("jdpDao") protected IDao<MetaTable> modelDao;

    public Paging<Map<String, Object>> list(Paging<Map<String, Object>> pageInfo, Map<String, Object> queryMap) {
        return dao.list(pageInfo, queryMap,
                sqlPackage + ".list");
    }

    /**
     * 导入
     * 
     * @param tables
     * @param category_id
     * @param opttype
     * @param loginid
     */
    public void importTables(List<MetadataTable> tables, String category_id, String opttype, String loginid) {

        // sqlList collects table statements and sqlColumnList collects field statements. They are
        // kept apart so that tables are saved in the first batch call and fields in the second.
        List<String> sqlList = new ArrayList<String>();
        List<String> sqlColumnList = new ArrayList<String>();
        // 所有的表
        Map<String, Map<String, Object>> allTableMap = new HashMap<String, Map<String, Object>>();
        // 用于查询所有已有表的SQL
        Map<String, Object> queryParam = new HashMap<String, Object>();
        String selectSql = SqlUtils.getSelectSql("jdp_eform_metatable", null, null, null);
        queryParam.put("SQL", selectSql);
        //存在的表集合
        List<Map<String, Object>> select_listTableMap = dao.list(queryParam, dynamicsqlPackage+".get");
        // Every existing table row, indexed by TABLE_ID. It is used to test whether an imported
        // table is already known.
        for (int i = 0; i < select_listTableMap.size(); i++) {
            allTableMap.put(String.valueOf(select_listTableMap.get(i).get("TABLE_ID")), select_listTableMap.get(i));
        }
        // Ignore mode sets the list slot of each already known table to null, so the main loop
        // skips both the table and its fields; the caller's list is changed in place. Every other
        // mode keeps all tables, and getUpdateOrInsertSql then updates rows that exist and inserts
        // the rest.
        if ("Ignore".equalsIgnoreCase(opttype)) {
            for (int i = 0; i < tables.size(); i++) {
                MetadataTable table = tables.get(i);
                // The id is the MD5 of category, datasource, schema and code joined by dots, so
                // importing the same table into the same category again yields the same id.
                if (allTableMap.get(Tool.getMD5(category_id + "." + table.getDatasource() + "." + table.getSchema() + "." + table.getCode())) != null) {
                    tables.set(i, null);
                }
            }
        } else if ("Update".equalsIgnoreCase(opttype)) {
            for (int i = 0; i < tables.size(); i++) {
                MetadataTable table = tables.get(i);
                String table_id = Tool.getMD5(category_id + "." + table.getDatasource() + "." + table.getSchema() + "." + table.getCode());
                // Update mode only touches tables already stored. It reads their field rows by
                // TABLE_ID and stamps each imported column with the table id.
                if (allTableMap.get(table_id) != null) {
                    // 所有的字段
                    Map<String, Map<String, Object>> allColumnMap = new HashMap<String, Map<String, Object>>();
                    List<String> column_pkid = new ArrayList<String>();
                    Map<String, Object> dataMap = new HashMap<String, Object>();
                    column_pkid.add("TABLE_ID");
                    dataMap.put("TABLE_ID", table_id);
                    selectSql = SqlUtils.getSelectSql("jdp_eform_metafield", column_pkid, dataMap, null);
                    queryParam.put("SQL", selectSql);
                    // 存在的字段
                    List<Map<String, Object>> select_listColumnMap = dao.list(queryParam, dynamicsqlPackage+".get");
                    for (int j = 0; j < select_listColumnMap.size(); j++) {
                        allColumnMap.put(String.valueOf(select_listColumnMap.get(j).get("FIELD_ID")), select_listColumnMap.get(j));
                    }

                    List<MetadataTableColumn> listTableColumn = table.getListTableColumn();
                    for (MetadataTableColumn metadataTableColumn : listTableColumn) 
                    {
                        String column_id = Tool.getMD5(table_id+ metadataTableColumn.getCode());
                        if(allColumnMap.get(column_id)!=null)
                            ;
                        // The main loop falls back to this stamped value when the table has no
                        // code.
                        metadataTableColumn.setTable(table_id);
                    }
                }
            }
        }

        // 逐一笔处理
        for (int i = 0; i < tables.size(); i++) {
            MetadataTable table = tables.get(i);
            if (table != null) {
                // 表ID，MD5加密，区分大小写
                String tableId = Tool.getMD5(category_id + "." + table.getDatasource() + "." + table.getSchema() + "." + table.getCode());
                // 表CODE
                String tableCode = table.getCode();
                // 字段集合
                List<MetadataTableColumn> listTableColumn = table.getListTableColumn();
                // 循环生成字段SQL
                for (int j = 0; j < listTableColumn.size(); j++) {
                    MetadataTableColumn tableColumn = listTableColumn.get(j);
                    // 没有CODE的字段跳过
                    if (Tool.isNull(tableColumn.getCode())) {
                        continue;
                    }
                    Map<String, Object> column_data_map = new HashMap<String, Object>();
                    List<String> column_pkid_list = new ArrayList<String>();
                    // A table with a code uses its derived id. Without a code, the column's own
                    // table value is used, which Update mode stamps for already known tables.
                    tableId = (tableCode != null ? tableId : tableColumn.getTable());
                    // The field id is the MD5 of the table id followed directly by the field code,
                    // so a reimport maps to the same field row.
                    column_data_map.put("FIELD_ID", Tool.getMD5(String.valueOf(tableId + tableColumn.getCode())));// tableId+字段CODE MD5加密
                    column_data_map.put("FIELD_CODE",tableColumn.getCode());// 编码
                    column_data_map.put("FIELD_NAME",tableColumn.getDisplayName());// 名称
                    column_data_map.put("FIELD_DATATYPE", tableColumn.getDataType());// 数据类型
                    column_data_map.put("FIELD_PRECISION", tableColumn.getPrecision());// 精度
                    column_data_map.put("FIELD_LENGTH", tableColumn.getLength());// 长度
                    column_data_map.put("FIELD_ISPRIMARY", tableColumn.getIsPrimary());// 是否主键
                    column_data_map.put("FIELD_ISNULL", tableColumn.getIsNull());// 是否为空
                    column_data_map.put("FIELD_INPUTTYPE", tableColumn.getInputType());// 输入类型
                    column_data_map.put("FIELD_DICTIONARY", tableColumn.getDictionary());// 数据字典名
                    column_data_map.put("FIELD_DATETYPE", tableColumn.getDateType());// 日期类型
                    column_data_map.put("TABLE_ID", tableId);// 外键，前部处理
                    column_data_map.put("MODIFY_DATE", Tool.getCurrentDetailTime());// 更新日期
                    column_data_map.put("MODIFY_USER", loginid);// 更新人
                    // The order is the column's position in the imported list, counting columns
                    // skipped for lacking a code, so gaps can appear.
                    column_data_map.put("FIELD_ORDER", j);// 字段顺序
                    column_pkid_list.add("FIELD_ID");
                    sqlColumnList.add(getUpdateOrInsertSql("JDP_EFORM_METAFIELD", column_data_map, column_pkid_list));
                }

                // 没有CODE的表跳过
                if (Tool.isNull(table.getCode())) {
                    continue;
                }
                Map<String, Object> table_data_map = new HashMap<String, Object>();
                List<String> table_pkid_list = new ArrayList<String>();
                table_data_map.put("TABLE_ID", tableId);// 表ID
                table_data_map.put("CATEGORY_ID", category_id);// categoryId
                table_data_map.put("TABLE_CODE",table.getCode());// 编码
                table_data_map.put("TABLE_NAME",table.getName());// 名称
                table_data_map.put("TABLE_SCHEMA", table.getSchema());// SCHEMA
                table_data_map.put("TABLE_DATASOURCE", table.getDatasource());// 数据源
                table_data_map.put("TABLE_STATE", "true");// 状态
                table_data_map.put("TABLE_DESCRIPTION",table.getDescription());// 描述
                table_data_map.put("MODIFY_DATE", Tool.getCurrentDetailTime());// 更新日期
                table_data_map.put("MODIFY_USER", loginid);// 更新人
                table_pkid_list.add("TABLE_ID");
                sqlList.add(getUpdateOrInsertSql("JDP_EFORM_METATABLE", table_data_map, table_pkid_list));
            }
        }

        System.out.println(sqlList);

        // 批量保存TABLE
        if (sqlList.size() > 0) {
            for (int i = 0; i < sqlList.size(); i++) {
                System.out.println(sqlList.get(i));
            }
            // Table statements go to jdbcBatchSave in one call before the field statements, which
            // go in a second call.
            dao.jdbcBatchSave(sqlList);
        }

        // 批量保存COLUMN
        if (sqlColumnList.size() > 0) {
            for (int i = 0; i < sqlColumnList.size(); i++) {
                System.out.println(sqlColumnList.get(i));
            }
            dao.jdbcBatchSave(sqlColumnList);
        }
    }

    /**
     * 判断需要新增还是更新
     * 
     * @param table
     * @param dataMap
     * @param pkid_list
     */
    private String getUpdateOrInsertSql(String table, Map<String, Object> dataMap, List<String> pkid_list) {
        // Chooses between update and insert by counting rows whose primary key columns in
        // pkid_list equal the values in dataMap. Rows are probed while statements are being built,
        // before any batch runs, so two imported rows with the same new id both become inserts.
        Map<String, Object> queryParam = new HashMap<String, Object>();
        // 按主键统计记录数
        String countSql = SqlUtils.getSelectCountSql(table, pkid_list, dataMap);
        queryParam.put("SQL", countSql);
        //判断记录是否存在
        Map<String, Object> count_map = dao.get(queryParam, dynamicsqlPackage+".get");
        // The count comes back under C. A missing result, a missing or empty C, or a count of 0
        // gives an insert. Any other value, e.g. 1, gives an update keyed by pkid_list.
        if (count_map != null  && count_map.get("C") != null && !Tool.isNull(String.valueOf(count_map.get("C")))&& !"0".equals(String.valueOf(count_map.get("C")))) {
             // 更新
            return  SqlUtils.getUpdateSql(table, dataMap, pkid_list);
        }
        // 插入
        return SqlUtils.getInsertSql(table, dataMap);
    }

    /**
     * query single table by id
     * 
     * @param tableId
     * @return table
     * */
    public Map<String, Object> getTable(String tableId) {
        return dao.get(tableId, sqlPackage + ".getTable");
    }

    /**
     * insert a table
     * 
     * @param data
     * */
    public void insert(Map<String, Object> data) {
        // The id here is a random UUID, unlike the MD5 ids derived by importTables, so a later
        // import of the same table will not share its id.
        data.put("TABLE_ID", PKUtil.uuid());
        dao.insert(data, sqlPackage + ".insertTable");
    }

    /**
     * update a table
     * 
     * @param data
     * */
    public void update(Map<String, Object> data) {
        dao.update(data, sqlPackage + ".updateTable");
    }

    /**
     * delete tables by comma separated ids
     * 
     * @param ids
     * */
    public void delete(String ids) {
        // An empty id string does nothing. Otherwise the same comma-split ids remove the tables,
        // then their fields, then their relations.
        if (StringUtils.isEmpty(ids)) {
            return;
        }
        dao.delete(ids.split(","), sqlPackage + ".deleteTable");
        metaFieldService.deleteFieldByTableIds(ids.split(","));
        metaRelationService.deleteRelationByTableIds(ids.split(","));
    }

    /**
     * delete single table by id
     * 
     * @param id
     * */
    public void deleteOne(String id) {
        // This is the same cascade for a single id.
        if (StringUtils.isEmpty(id)) {
            return;
        }
        dao.delete(id, sqlPackage + ".deleteTableOne");
        metaFieldService.deleteFieldByTableId(id);
        metaRelationService.deleteRelationByTableId(id);
    }

	public List<Map<String, Object>> selectFormsWithTable(String id) {
		Map<String, Object> queryMap = new HashMap<String, Object>();
		// An id that Tool.isNull treats as empty returns null rather than an empty list. Otherwise
		// the comma-separated ids are passed as an array under TABLE_IDS.
		if (Tool.isNull(id)) {
			return null;
		}
		queryMap.put("TABLE_IDS", id.split(","));
		return dao.list(queryMap, sqlPackage + ".selectFormsWithTable");
	}

    public MetaTable selectById(String id) {
        return modelDao.get(id, modelSqlPackage + ".selectById");
    }

    public List<MetaTable> selectSubByFormId(String formId) {
	    Map<String, Object> queryMap = new HashMap<String, Object>();
	    // The typed mapper statement takes the form id under the key formId.
	    queryMap.put("formId", formId);

        return modelDao.list(queryMap, modelSqlPackage + ".selectSubByFormId");
    }

    public MetaTable selectByFormId(String formId) {
	    return modelDao.get(formId, modelSqlPackage + ".selectByFormId");
    }


}
