/*
 * Stores the layout of electronic forms as form, row, table-cell (td) and control records and
 * turns that layout into HTML, with values taken from an EformTableModel. A form uses one of two
 * layouts: in row mode controls hang directly off ordered rows, and in TABLE mode rows hold
 * ordered tds that hold controls. getFormHtml loads everything and hands each row, or the whole
 * table, to a renderer. Each renderer calls getFormCellHtml per control, which fills in values,
 * defaults, validation and style before a template is applied. Hidden controls and relation
 * expressions are collected in lists passed down these calls and written out at the end. The
 * editing methods keep the ORDER columns consistent when rows or controls move, merge tds, import
 * an Excel sheet as label controls and check a form's field bindings.
 */
package ths.jdp.eform.service.formdesign;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ths.jdp.api.OuApi;
import ths.jdp.core.dao.base.IDao;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.eform.model.EformColumnsModel;
import ths.jdp.eform.model.EformRowModel;
import ths.jdp.eform.model.EformTableModel;
import ths.jdp.eform.model.formdesign.FormCell;
import ths.jdp.eform.model.formdesign.FormProp;
import ths.jdp.eform.service.EformService;
import ths.jdp.eform.service.components.tree.TreeService;
import ths.jdp.eform.service.settings.dictionary.DictionaryUtils;
import ths.jdp.eform.web.common.EformCommonService;
import ths.jdp.util.PKUtil;
import ths.jdp.util.SqlUtils;
import ths.jdp.util.Tool;

@Service
public class FormDesignService extends EformService {

	protected final Logger log =  LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Prefix of every mapper statement id used here; each dao call appends a statement name such
	 * as ".form" or ".formcells".
	 */
	private final String sqlPackage = "ths.jdp.eform.service.formdesign.designmapper";
	
	@Autowired
	private TreeService treeService;
	
	/**
	 * Created directly, not injected; used only by formCellValue to turn stored user, department,
	 * role, position and group codes into display names.
	 */
	private OuApi ouApi = new OuApi();
	
	@Autowired
	private EformCommonService eformCommonService;
	
	@Autowired
	private FormCellService formCellService;
	
	/**
	 * Maps a POI horizontal alignment code to a CSS text-align value. It is static and filled once
	 * at class load, with CENTER, LEFT and RIGHT only; importExcelToForm falls back to "left" for
	 * any other alignment.
	 */
	private static Map<Short, String> cellAlignMap = new HashMap<Short, String>();
	
	@Autowired
	@Qualifier("jdpDao")
	protected IDao<FormProp> propDao;
	
	static{
		cellAlignMap.put(HorizontalAlignment.CENTER.getCode(), "center");
		cellAlignMap.put(HorizontalAlignment.LEFT.getCode(), "left");
		cellAlignMap.put(HorizontalAlignment.RIGHT.getCode(), "right");
	}
	
	/**
	 * 表单列表
	 * @param pageInfo
	 * @param queryMap
	 * @return
	 */
	public Paging<Map<String,Object>> list(Paging<Map<String, Object>> pageInfo, Map<String, Object> queryMap){
		// Paging and filtering are left to the "list" mapper statement; queryMap is passed through
		// unchanged.
		return dao.list(pageInfo, queryMap, sqlPackage + ".list");
	}
	
	/** 获取表单级别的行 */
	public Map<String,Object> getFormRow(String rowId){
		Map<String,Object> keyMap = new HashMap<String,Object>();
		keyMap.put("FORMROW_ID", rowId);
		// Returns the JDP_EFORM_FORMROW record whose FORMROW_ID matches, read through the base
		// class.
		return super.getMapFromTable("JDP_EFORM_FORMROW", keyMap);
	}
	
	/** 保存行数据 */
	public String saveRow(String form_id, String row_id) throws Exception{
		// Passes a null isBaseRow so that the IS_BASE_ROW column is left out of the new record.
		return this.saveRow(form_id, row_id, null);
	}
	
	/** 保存行数据 */
	public String saveRow(String form_id, String row_id, Boolean isBaseRow) throws Exception{
		// Inserts a new row. With no reference row it is appended at the end; otherwise it goes
		// directly below the reference row and the rows under it are pushed down first. The new
		// row id is returned.
		Map<String,Object> data_map = new HashMap<String,Object>();
		data_map.put("FORM_ID", form_id);
		if(Tool.isNull(row_id)){//如果为空代表添加在末尾
			// getFormMaxRowOrder returns 0 for a form with no rows, so the first row gets order 1;
			// with a current maximum of 4 the new row gets 5.
			int formrow_order = this.getFormMaxRowOrder(form_id) + 1;
			data_map.put("FORMROW_ORDER", formrow_order);
		}else{//当前位置的下一行
			Map<String,Object> formRow = this.getFormRow(row_id);
			// The new row takes the reference row's order plus one. For a reference row at order 3
			// the new row gets 4.
			data_map.put("FORMROW_ORDER", Integer.parseInt(formRow.get("FORMROW_ORDER").toString()) + 1);
			
			Map<String,Object> queryParam = new HashMap<String,Object>();
			queryParam.put("FORM_ID", form_id);
			queryParam.put("FORMROW_ORDER", formRow.get("FORMROW_ORDER"));
			// Each row that formNextDownRow returns for the reference order moves down by one,
			// which frees the slot before the insert. Rows at orders 4 and 5 become 5 and 6.
			List<Map<String,Object>> list = dao.list(queryParam, sqlPackage + ".formNextDownRow");
			if(list != null && list.size() > 0){
				List<String> sqlList = new ArrayList<String>();
				for(Map<String,Object> rowData : list){
					// queryParam is reused as the update map: FORM_ID stays and FORMROW_ID and
					// FORMROW_ORDER are overwritten on every pass, so each UPDATE is keyed on that
					// row's FORMROW_ID.
					queryParam.put("FORMROW_ID", rowData.get("FORMROW_ID"));
					queryParam.put("FORMROW_ORDER", Integer.parseInt(rowData.get("FORMROW_ORDER").toString()) + 1);
					sqlList.add(SqlUtils.getUpdateSql("JDP_EFORM_FORMROW", queryParam, Arrays.asList("FORMROW_ID")));
				}
				// The shift is run before the insert below, so for a moment two rows never share
				// the new order.
				super.batchSqlUpdate(sqlList);
			}
		}
		// The parameter is reused to hold the new row's generated id, and that id is what the
		// method returns.
		row_id = PKUtil.uuid();
		data_map.put("FORMROW_ID", row_id);
		if(isBaseRow != null)
			data_map.put("IS_BASE_ROW", isBaseRow);
		this.saveTableRecord("JDP_EFORM_FORMROW", Arrays.asList("FORMROW_ID"), data_map);
		return row_id;
	}
	
	/** 保存列数据 */
	public void saveTd(String form_id, String row_id, int order) throws Exception{
		// Creates one empty td in the row. Callers pass 1-based orders, such as i+1 in their
		// column loops.
		Map<String,Object> data_map = new HashMap<String,Object>();
		data_map.put("FORMTD_ID", PKUtil.uuid());
		data_map.put("FORM_ID", form_id);
		data_map.put("FORMROW_ID", row_id);
		data_map.put("FORMTD_ORDER", order);
		saveTableRecord("JDP_EFORM_FORMTD", Arrays.asList("FORMTD_ID"), data_map);
	}

	/**
	 * Moves a row by step positions. A negative step moves it up, a positive step moves it down
	 * and zero does nothing. The row takes the order of the farthest neighbour passed over, and
	 * each neighbour passed over shifts one place toward the row's old position.
	 */
	public void moveRow(String row_id, int step) {
		Map<String,Object> queryParam = new HashMap<String,Object>();
		queryParam.put("FORMROW_ID", row_id);
		Map<String,Object> thisData_map = dao.get(queryParam, sqlPackage + ".formrow");
		
		String form_id = String.valueOf(thisData_map.get("FORM_ID"));
		String formrow_order = String.valueOf(thisData_map.get("FORMROW_ORDER"));

		List<Map<String,Object>> nextData_list = new ArrayList<Map<String,Object>>();
		queryParam.put("FORM_ID", form_id);
		queryParam.put("FORMROW_ORDER", formrow_order);
		
		if(step < 0){//上移
			List<Map<String,Object>> list = dao.list(queryParam, sqlPackage + ".formNextUpRow");
			// This needs at least -step rows above the current one; with fewer, list.get throws
			// IndexOutOfBoundsException.
			for(int i = 0; i < -step;i++){
				nextData_list.add(list.get(i));
			}
		}else if(step > 0){//下移
			List<Map<String,Object>> list = dao.list(queryParam, sqlPackage + ".formNextDownRow");
			// Likewise this needs at least step rows below.
			for(int i = 0; i < step;i++){
				nextData_list.add(list.get(i));
			}
		}
		
		if(nextData_list != null && nextData_list.size() > 0){
			List<String> sqlList = new ArrayList<String>();
			// One map is reused for every statement; getUpdateSql returns a String built at call
			// time, so later changes to the map do not alter statements already in sqlList.
			Map<String,Object> dataMap = new HashMap<String,Object>();
			dataMap.put("FORMROW_ID", row_id);
			// Example, if the mapper lists the nearest neighbours first: a row at order 3 moved
			// down by 2 passes rows at 4 and 5. It takes order 5, and those rows become 3 and 4.
			dataMap.put("FORMROW_ORDER", nextData_list.get(nextData_list.size() - 1).get("FORMROW_ORDER"));
			sqlList.add(SqlUtils.getUpdateSql("JDP_EFORM_FORMROW", dataMap, Arrays.asList("FORMROW_ID")));
			for(Map<String,Object> nextData : nextData_list){
				dataMap.put("FORMROW_ID", nextData.get("FORMROW_ID"));
				// Moving down, each neighbour passed over gains one place upward (order - 1);
				// moving up, each gains one place downward (order + 1).
				dataMap.put("FORMROW_ORDER", Integer.parseInt(nextData.get("FORMROW_ORDER").toString()) - (step > 0 ? 1 : -1));
				sqlList.add(SqlUtils.getUpdateSql("JDP_EFORM_FORMROW", dataMap, Arrays.asList("FORMROW_ID")));
			}
			super.batchSqlUpdate(sqlList);
		}
	}
	
	/**
	 * 已废弃
	 * @param cell_id
	 * @param step
	 */
	@Deprecated
	public void moveCell(String cell_id, int step) {
		Map<String,Object> queryParam = new HashMap<String,Object>();
		queryParam.put("FORMCELL_ID", cell_id);
		Map<String,Object> thisData_map = dao.get(queryParam, sqlPackage + ".formcell");
		
		String form_id = String.valueOf(thisData_map.get("FORM_ID"));
		String formrow_id = String.valueOf(thisData_map.get("FORMROW_ID"));
		String formcell_order = String.valueOf(thisData_map.get("FORMCELL_ORDER"));

		List<Map<String,Object>> nextData_list = new ArrayList<Map<String,Object>>();
		queryParam.put("FORM_ID", form_id);
		queryParam.put("FORMROW_ID", formrow_id);
		queryParam.put("FORMCELL_ORDER", formcell_order);
		
		if(step < 0){//上移
			List<Map<String,Object>> list = dao.list(queryParam, sqlPackage + ".formNextUpCell");
			for(int i = 0; i < -step;i++){
				nextData_list.add(list.get(i));
			}
		}else if(step > 0){//下移
			List<Map<String,Object>> list = dao.list(queryParam, sqlPackage + ".formNextDownCell");
			for(int i = 0; i < step;i++){
				nextData_list.add(list.get(i));
			}
		}
		
		if(nextData_list != null && nextData_list.size() > 0){
			List<String> sqlList = new ArrayList<String>();
			Map<String,Object> dataMap = new HashMap<String,Object>();
			dataMap.put("FORMCELL_ID", cell_id);
			// Unlike moveRow, the new order is the control's own order plus step. For example,
			// order 3 with step -2 becomes 1, and the two controls passed over each gain one.
			dataMap.put("FORMCELL_ORDER", Integer.parseInt(formcell_order) + step);
			sqlList.add(SqlUtils.getUpdateSql("JDP_EFORM_FORMCELL", dataMap, Arrays.asList("FORMCELL_ID")));
			for(Map<String,Object> nextData : nextData_list){
				dataMap.put("FORMCELL_ID", nextData.get("FORMCELL_ID"));
				dataMap.put("FORMCELL_ORDER", Integer.parseInt(nextData.get("FORMCELL_ORDER").toString()) - (step > 0 ? 1 : -1));
				sqlList.add(SqlUtils.getUpdateSql("JDP_EFORM_FORMCELL", dataMap, Arrays.asList("FORMCELL_ID")));
			}
			super.batchSqlUpdate(sqlList);
		}
	}

	/**
	 * 获取控件属性配置
	 * @return
	 */
	public Map<String,Object> getFormCell(String cellId){
		
		// Returns an empty map when no control has this id, so callers get an empty map rather
		// than null.
		Map<String,Object> cellMap = new HashMap<String, Object>();
		
		Map<String,Object> keyMap = new HashMap<String,Object>();
		keyMap.put("FORMCELL_ID", cellId);
		List<Map<String,Object>> cell_list = dao.list(keyMap, this.sqlPackage + ".formcell");//获取控件信息（第一次）
		if(cell_list.size() > 0){
			cellMap = cell_list.get(0);
			// A list-type (TABLE) control is read again with its type code added to the query.
			// Then the primary and foreign key columns of the table it is bound to are attached,
			// with FIELD_ID used as the TABLE_ID.
			if("TABLE".equalsIgnoreCase(cellMap.get("FORMCELL_TYPECODE").toString())){//为列表类型去获取子控件
				keyMap.put("FORMCELL_TYPECODE", cellMap.get("FORMCELL_TYPECODE"));
				cell_list = dao.list(keyMap, this.sqlPackage + ".formcell");
				if(cell_list.size() > 0){
					
					cellMap = cell_list.get(0);
					
					Map<String,Object> queryParam = new HashMap<String,Object>();
					queryParam.put("TABLE_ID", cellMap.get("FIELD_ID"));
					List<Map<String,Object>> primaryColumns = dao.list(queryParam, sqlPackage + ".getTablePrimaryColumn");//查询主键值
					if(primaryColumns != null && primaryColumns.size() > 0){
						for(Map<String,Object> primaryColumn : primaryColumns){
							// Builds a comma-joined list: the first name is stored as it is, and
							// later ones are appended after a comma. Primary fields ID then CODE
							// give "ID,CODE".
							if(cellMap.containsKey("primaryFieldNames"))
								cellMap.put("primaryFieldNames", cellMap.get("primaryFieldNames").toString() + "," + primaryColumn.get("FIELD_NAME").toString());
							else
								cellMap.put("primaryFieldNames", primaryColumn.get("FIELD_NAME"));
						}
					}
					
					List<Map<String,Object>> foreignColumns = dao.list(queryParam, sqlPackage + ".getTableForeignColumn");//查询关联表外键值
					if(foreignColumns != null && foreignColumns.size() > 0){
						for(Map<String,Object> foreignColumn : foreignColumns){
							// Same joining for foreign key field names, under a separate key.
							if(cellMap.containsKey("foreignFieldNames"))
								cellMap.put("foreignFieldNames", cellMap.get("foreignFieldNames").toString() + "," + foreignColumn.get("FIELD_NAME").toString());
							else
								cellMap.put("foreignFieldNames", foreignColumn.get("FIELD_NAME"));
						}
					}
					
				}
			}
		}
		return cellMap;
	}
	
	/**
	 * Renders a whole form. isdesign adds the click and hover handlers the designer needs, and
	 * isExport writes template placeholders instead of live values and re-indents the result.
	 * eformVariable supplies default values and dictionary parameters.
	 */
	public String getFormHtml(String form_id, EformTableModel eformTableModel, boolean isdesign, Map<String, Object> eformVariable, boolean isExport) throws Exception{
		
		Map<String,Object> keyMap = new HashMap<String,Object>();
		keyMap.put("FORM_ID", form_id);
		Map<String,Object> formMap = dao.get(keyMap, this.sqlPackage + ".form");//表单
		
		// Rows come back sorted by FORMROW_ORDER, which sets the order in which they are rendered.
		List<Map<String,Object>> row_list = super.getListFromTable("JDP_EFORM_FORMROW", keyMap, Arrays.asList("FORMROW_ORDER"));
		List<Map<String,Object>> cell_list = dao.list(keyMap, this.sqlPackage + ".formcells");//行控件（没有controler信息）
		//存放当前控件字典
		List<String> fieldDictionarys = this.getDictionaryList(this.getFormCellsByFormId(form_id));
		Map<String, List<Map<String, String>>> dictionarys_map = DictionaryUtils.getDictionarysByCodes(fieldDictionarys);//字典信息dictionarys 
		Map<String, List<Map<String, String>>> sql_dictionarys_map = DictionaryUtils.getSqlDictionarysByCodes(fieldDictionarys);//sql字典
		Map<String, List<Map<String, String>>> dictionarys = this.eformCommonService.initDictionarys(dictionarys_map, sql_dictionarys_map, eformVariable);
		
		Map<String,List<Map<String,Object>>> rows_map = new HashMap<String,List<Map<String,Object>>>();
		// Controls are grouped by FORMROW_ID so that each row renderer can look up its own
		// controls.
		for(int i = 0; i < cell_list.size();i++){
		
			Map<String,Object> formCell_map = cell_list.get(i);
			// Every control gets the same merged dictionary map; getFormCellHtml uses it to pick
			// its own DICTIONARY_LIST.
			formCell_map.put("dictionarys", dictionarys);//放入dictionarys字典
			
			String formrow_id = String.valueOf(formCell_map.get("FORMROW_ID"));
			if(rows_map.get(formrow_id) == null){
				rows_map.put(formrow_id, new ArrayList<Map<String,Object>>());
			}
			rows_map.get(formrow_id).add(formCell_map);
		
		}
		
		String table_datasource = String.valueOf(formMap.get("TABLE_DATASOURCE"));
		// This replaces only the local reference; the caller's variable still points at whatever
		// it passed in, and the result is used only inside this call.
		eformTableModel = super.getEformTableModel(eformTableModel, table_datasource);
		
		// Both lists are filled by the renderers called below and read after all rows are done.
		List<Map<String,Object>> hiddenCells = new ArrayList<Map<String,Object>>();//隐藏列域控件
		List<String> formcellRelation = new ArrayList<String>();//字段之间的关系
		
		StringBuilder formHtml = new StringBuilder();
		// Only a DESIGN_MODEL equal to "TABLE" selects the table layout; any other value,
		// including null, uses the row layout.
		boolean isTableDesignModel = formMap.get("DESIGN_MODEL") != null && "TABLE".equals(formMap.get("DESIGN_MODEL"));
		//表格模式
		if(isTableDesignModel)
			formHtml.append(this.getFormTableHtml(formMap, row_list, dictionarys, eformTableModel, isdesign, hiddenCells, eformVariable, formcellRelation, isExport));
		else if (row_list != null && row_list.size() > 0){//列表模式
			for (int i = 0; i < row_list.size(); i++) {
				Map<String, Object> row = row_list.get(i);
				// The schema is copied onto each row so getFormRowHtml can pass it to controls,
				// which use it to qualify TABLE_CODE.
				row.put("TABLE_SCHEMA", formMap.get("TABLE_SCHEMA"));
				formHtml.append(this.getFormRowHtml(row, rows_map, eformTableModel, isdesign, hiddenCells, eformVariable, formcellRelation, isExport));
			}
		}
		
		// Each relation entry has the form "expression=targetCellId", built in formCellDefValue.
		// Only the first {...} placeholder in an entry is found; its inner id becomes the map key
		// and is swapped for a jQuery value lookup. "{A}*2=B" is stored under A as
		// "$("#A").val()*2=B". Entries with no braces are left out.
		if(formcellRelation != null && formcellRelation.size() > 0){
			Pattern pattern = Pattern.compile("\\{.*?\\}");
			
			Map<String, List<String>> relationMap = new HashMap<String, List<String>>();
			
			for(String relation : formcellRelation){
				Matcher matcher = pattern.matcher(relation);
				if (matcher.find()){//找到一个
					String key = matcher.group();
					String id = key.substring(1, key.length() - 1);
					
					if(!relationMap.containsKey(id)){
						List<String> list = new ArrayList<String>();
						list.add(relation.replace(key, "$(\"#" + id + "\").val()"));
						relationMap.put(id, list);
					}else{
						relationMap.get(id).add(relation.replace(key, "$(\"#" + id + "\").val()"));
					}
				}
			}
			Map<String, Object> formCell = new HashMap<String,Object>();
			formCell.put("relationMap", relationMap);
			// The RELATION_SCRIPT template receives the grouped relations under "relationMap" and
			// emits them after the form body.
			formHtml.append(FormDesignUtils.getHtmlFromTemplate("RELATION_SCRIPT", formCell, isExport));
		}
		
		// Each variable is written as "&key=value" in the map's iteration order, so {a=1, b=2} can
		// give "&a=1&b=2"; values are not URL-encoded, only HTML-escaped below.
		String eformVariableStr = "";
		if (eformVariable != null) {
			for (String key : eformVariable.keySet()) {
				eformVariableStr += "&" + key + "=" + String.valueOf(eformVariable.get(key));
			}
		}
		if(isExport){
			// On export, a template placeholder is written in place of the live variable string.
			formHtml.append("\r\n").append("<input type=\"hidden\" id=\"eformVariable\" name=\"eformVariable\" value=\"${eformVariable }\"/>");
		}else{
			formHtml.append("\r\n").append("<input type=\"hidden\" id=\"eformVariable\" name=\"eformVariable\" value=\"" + StringEscapeUtils.escapeHtml(eformVariableStr) + "\"/>");
		}
		String result = formHtml.toString();
		
		// Hidden controls go into a span placed in front of the rest of the HTML. It is visible in
		// the designer and hidden with display:none at run time. The dataSource input appears only
		// when at least one hidden control exists.
		if(hiddenCells.size() > 0){//处理HIDDEN控件
			StringBuilder sb = new StringBuilder();
			sb.append("<span");
			if(isdesign)//设计器
				sb.append(">").append("\r\n");
			else //运行
				sb.append(" style=\"display:none;\">").append("\r\n");
			for(Map<String,Object> formCell : hiddenCells){
				sb.append(this.getFormCellHtml(formCell, eformTableModel, isdesign, eformVariable, formcellRelation, isExport));
			}
			if(isExport){
				sb.append("<input type=\"hidden\" id=\"dataSource\" name=\"dataSource\" value=\"${dataSource }\"/>").append("\r\n");
			}else{
				sb.append("<input type=\"hidden\" id=\"dataSource\" name=\"dataSource\" value=\"" + table_datasource + "\"/>").append("\r\n");
			}
			sb.append("</span>").append("\r\n");
			result = sb.toString() + result;
		}
		// getFormatHtml needs at least one CRLF, which the eformVariable input above always
		// supplies.
		if(isExport)
			result = this.getFormatHtml(result);
		return result;
		
	}
	
	/**
	 * Stores TABLE_COL_NUM on the form, appends a base row flagged IS_BASE_ROW and gives it one td
	 * per column with orders starting at 1. For three columns that is one row with tds 1, 2 and 3.
	 */
	private void initTable(Map<String, Object> form) throws Exception {
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("FORM_ID", form.get("FORM_ID"));
		params.put("TABLE_COL_NUM", form.get("TABLE_COL_NUM"));
		this.saveTableRecord("JDP_EFORM_FORM", Arrays.asList("FORM_ID"), params);
		String row_id = saveRow(form.get("FORM_ID").toString(), null, true);
		for(int i =0; i < Integer.parseInt(form.get("TABLE_COL_NUM").toString()); i++){
			saveTd(form.get("FORM_ID").toString(), row_id, i+1);
		}
	}

	/**
	 * Renders the TABLE layout. tds are grouped under their rows and controls under their tds,
	 * then the whole structure is handed to a single table template instead of being rendered row
	 * by row.
	 */
	@SuppressWarnings("unchecked")
	public String getFormTableHtml(Map<String,Object> formMap, List<Map<String,Object>> row_list, Map<String, List<Map<String, String>>> dictionarys, EformTableModel eformTableModel, boolean isdesign, 
			List<Map<String, Object>> hiddenCells, Map<String, Object> eformVariable, List<String> formcellRelation, boolean isExport) throws Exception {
		
		Map<String,Object> keyMap = new HashMap<String,Object>();
		keyMap.put("FORM_ID", formMap.get("FORM_ID").toString());
		
		// A table-mode form with no rows is set up on its first render, which writes to the
		// database; the rows are then read again so the new base row is included.
		if(row_list.size() == 0){
			this.initTable(formMap);
			row_list = super.getListFromTable("JDP_EFORM_FORMROW", keyMap, Arrays.asList("FORMROW_ORDER"));
		}
		
		List<Map<String,Object>> td_list = dao.list(keyMap, sqlPackage + ".getTdByFormId");//行列信息
		List<Map<String,Object>> td_cell_list = dao.list(keyMap, sqlPackage + ".getTdCellByFormId");//行列的控件（没有controler信息）
		
		// Dictionaries are passed only for the control grouping, so only controls get
		// DICTIONARY_LIST; tds are grouped as they are.
		Map<String,List<Map<String,Object>>> row_td_map = listToMap(td_list, "FORMROW_ID", null);
		Map<String,List<Map<String,Object>>> td_cell_map = listToMap(td_cell_list, "FORMTD_ID", dictionarys);
		
		for(Map<String,Object> td : td_list){

			// Builds FORMTD_STYLE on the td map before the template reads it.
			this.initTdStyle(td);
			
			if(td_cell_map.containsKey(td.get("FORMTD_ID").toString())){
				
				for(Map<String,Object> formCell : td_cell_map.get(td.get("FORMTD_ID").toString())){
					
					formCell.put("dictionarys", dictionarys);
					
					// The designer click handler passes 'TABLE' as a third argument, which sets it
					// apart from the row-mode handler in getFormRowHtml.
					if(isdesign)//设计器
						formCell.put("DESIGNCELLONCLICK", "onclick =\"selectFormCell('"+formCell.get("FORMROW_ID").toString()+"','"+formCell.get("FORMCELL_ID").toString()+"', 'TABLE')\"");
						
					
					// Hidden controls get no HTML here and are rendered later by getFormHtml. They
					// still stay in the td's FORMCELLS list, without an HTML entry.
					if(formCell.get("FORMCELL_TYPECODE") != null && formCell.get("FORMCELL_TYPECODE").toString().equals("INPUTHIDDEN")){//隐藏列域类型的控件放入隐藏列表
						hiddenCells.add(formCell);
						continue;
					}
					
					formCell.put("HTML", this.getFormCellHtml(formCell, eformTableModel, isdesign, eformVariable, formcellRelation, isExport));
				}
				
				// The template reads each control's rendered HTML from the FORMCELLS list on the
				// td.
				td.put("FORMCELLS", td_cell_map.get(td.get("FORMTD_ID").toString()));
			}
		}
		
		for(Map<String,Object> row : row_list){

			// Rows that have no tds get no FORMTDS entry.
			if(row_td_map.containsKey(row.get("FORMROW_ID").toString())){
				row.put("FORMTDS", row_td_map.get(row.get("FORMROW_ID").toString()));
			}
		}
		Map<String,Object> paramMap = new HashMap<String, Object>();
		paramMap.put("FORM", formMap);
		paramMap.put("FORMROWS", row_list);
		paramMap.put("IS_DESIGN", isdesign);
		return FormDesignUtils.getTableHtmlFromTemplate(paramMap, isExport);
	}
	
	/**
	 * Turns td settings into inline CSS. A border flag of "2" removes that side's border. Padding
	 * values get "px" added, and width is used unchanged for both width and min-width. A top flag
	 * of 2 with a left padding of 5 gives " border-top: 0px solid; padding-left: 5px;".
	 */
	private void initTdStyle(Map<String, Object> td){
		
		String style = "";
		if("2".equals(String.valueOf(td.get("FORMTD_BORDER_TOP"))))
			style += " border-top: 0px solid;";
		if("2".equals(String.valueOf(td.get("FORMTD_BORDER_RIGHT"))))
			style += " border-right: 0px solid;";
		if("2".equals(String.valueOf(td.get("FORMTD_BORDER_BOTTOM"))))
			style += " border-bottom: 0px solid;";
		if("2".equals(String.valueOf(td.get("FORMTD_BORDER_LEFT"))))
			style += " border-left: 0px solid;";
		if(!Tool.isNull(String.valueOf(td.get("FORMTD_PADDING_TOP"))))
			style += " padding-top: " + td.get("FORMTD_PADDING_TOP").toString() + "px;";
		if(!Tool.isNull(String.valueOf(td.get("FORMTD_PADDING_RIGHT"))))
			style += " padding-right: " + td.get("FORMTD_PADDING_RIGHT").toString() + "px;";
		if(!Tool.isNull(String.valueOf(td.get("FORMTD_PADDING_BOTTOM"))))
			style += " padding-bottom: " + td.get("FORMTD_PADDING_BOTTOM").toString() + "px;";
		if(!Tool.isNull(String.valueOf(td.get("FORMTD_PADDING_LEFT"))))
			style += " padding-left: " + td.get("FORMTD_PADDING_LEFT").toString() + "px;";
		if(!Tool.isNull(String.valueOf(td.get("FORMTD_BACKGROUND"))))
			style += " background: " + td.get("FORMTD_BACKGROUND").toString() + ";";
		if(!Tool.isNull(String.valueOf(td.get("FORMTD_WIDTH"))))
			style += " width: " + td.get("FORMTD_WIDTH").toString() + "; min-width: " + td.get("FORMTD_WIDTH").toString() + ";";
		if(td.get("FORMTD_STYLE") != null)
			style = td.get("FORMTD_STYLE").toString() + style;
		td.put("FORMTD_STYLE", style);
	}
	
	/**
	 * Groups entities by the string value of the given key, keeping list order inside each group.
	 * Every entity needs a non-null value for that key, or toString throws. When dictionaries are
	 * passed, each entity also gets the list for its FORMCELL_DICTIONARY.
	 */
	private Map<String,List<Map<String,Object>>> listToMap(List<Map<String,Object>> list, String key, Map<String, List<Map<String,String>>> dictionarys){
		Map<String,List<Map<String,Object>>> result = new HashMap<String,List<Map<String,Object>>>();
		
		for(Map<String,Object> entity : list){
			
			String formcell_dictionary = String.valueOf(entity.get("FORMCELL_DICTIONARY"));
			if(dictionarys != null && !Tool.isNull(formcell_dictionary)){
				entity.put("DICTIONARY_LIST", dictionarys.get(formcell_dictionary));
			}
			
			if(result.containsKey(entity.get(key).toString())){
				result.get(entity.get(key).toString()).add(entity);
			}else{
				List<Map<String,Object>> mapList = new ArrayList<Map<String,Object>>();
				mapList.add(entity);
				result.put(entity.get(key).toString(), mapList);
			}
		}
		
		return result;
	}

	/**
	 * Renders one row in row mode: renders its controls one after another, then wraps them in the
	 * ROWHTML template. Hidden controls are handed back through hiddenCells instead of being
	 * rendered.
	 */
	public String getFormRowHtml(Map<String, Object> row, Map<String, List<Map<String, Object>>> rows_map, EformTableModel eformTableModel, boolean isdesign, 
			List<Map<String, Object>> hiddenCells, Map<String, Object> eformVariable, List<String> formcellRelation, boolean isExport) throws DocumentException{
		//控件
		String formRowHtml = "";
		String formrow_id = String.valueOf(row.get("FORMROW_ID"));
		List<Map<String, Object>> formCells = rows_map.get(formrow_id);
		
		if (formCells != null) {
			for (int i = 0; i < formCells.size(); i++) {
				
				Map<String, Object> formCell = formCells.get(i);
				// getFormCellHtml prefixes TABLE_CODE with this schema, so it must be set before
				// that call.
				formCell.put("TABLE_SCHEMA", row.get("TABLE_SCHEMA"));//列表模式下需要
				
				String formcell_id = String.valueOf(formCell.get("FORMCELL_ID"));
				if(isdesign)
					formCell.put("DESIGNCELLONCLICK", "onclick =\"selectFormCell('"+formrow_id+"','"+formcell_id+"')\"");
				
				// Empty message and description are set to "" so the template has a value to
				// print.
				if(Tool.isNull(String.valueOf(formCell.get("FORMCELL_MESSAGE")))){
					formCell.put("FORMCELL_MESSAGE", "");
				}
				if(Tool.isNull(String.valueOf(formCell.get("FORMCELL_DESCR")))){
					formCell.put("FORMCELL_DESCR", "");
				}
				
				if(formCell.get("FORMCELL_TYPECODE") != null && formCell.get("FORMCELL_TYPECODE").toString().equals("INPUTHIDDEN")){//隐藏列域类型的控件放入隐藏列表
					hiddenCells.add(formCell);
					continue;
				}
				// Control HTML is joined in the order of the grouped list, which is the order the
				// formcells query returned.
				formRowHtml += this.getFormCellHtml(formCell, eformTableModel, isdesign, eformVariable, formcellRelation, isExport);
			}
		}
		// The row map itself is the template model: CONTENT holds the joined control HTML, and the
		// design handlers are added only in the designer.
		row.put("isdesign", isdesign);
		if(isdesign){
			row.put("DESIGNROWONCLICK", "onclick=\"selectFormRow('"+formrow_id+"','')\"");
			row.put("DESIGNROWMOSEOVER", "onmouseover=\"rowMouseOver(this);\"");
			row.put("DESIGNROWMOSEOUT", "onmouseout=\"rowMouseOut(this);\"");
		}
		row.put("INITROWCLASS", "initrow");
		row.put("CONTENT", formRowHtml);
	    formRowHtml = FormDesignUtils.getHtmlFromTemplate("ROWHTML", row, isExport);
			    
		return formRowHtml;			
	}

	/**
	 * Prepares one control map for its template. It sets the remaining label width and dictionary
	 * list, qualifies TABLE_CODE, and adds validation or, for list controls, child controls and
	 * key columns. It then fills values from the model, applies defaults and style, and renders
	 * the template named by the type code.
	 */
	@SuppressWarnings("unchecked")
	public String getFormCellHtml(Map<String, Object> formCell, EformTableModel eformTableModel, boolean isdesign, Map<String, Object> eformVariable, 
			List<String> formcellRelation, boolean isExport)
			throws DocumentException {
		
		String formcell_typecode = String.valueOf(formCell.get("FORMCELL_TYPECODE"));
		
		String formcell_lablewidth = String.valueOf(formCell.get("FORMCELL_LABLEWIDTH"));
		// Widths are treated as a 12-column split, so a label width of 3 leaves 9 for the input.
		if(Tool.isInt(formcell_lablewidth))
			formCell.put("FORMCELL_LABLEWIDTH_REMAIN", 12 - Integer.parseInt(formcell_lablewidth));
		
		String formcell_dictionary = String.valueOf(formCell.get("FORMCELL_DICTIONARY"));
		if(formCell.get("dictionarys") != null){
			Map<String, List<Map<String, String>>> dictionarys = (Map<String, List<Map<String, String>>>)formCell.get("dictionarys");
			formCell.put("DICTIONARY_LIST", dictionarys.get(formcell_dictionary)); 
		}
		if(formCell.get("TABLE_CODE") != null){
			// Turns "T" into "SCHEMA.T". A control map must go through here only once, because a
			// second pass would add the schema again.
			formCell.put("TABLE_CODE", formCell.get("TABLE_SCHEMA").toString() + "." + formCell.get("TABLE_CODE").toString());
		}
		
		// Ordinary controls get a validation string; a list (TABLE) control instead loads its
		// child controls and the key columns of its child table.
		if(!"TABLE".equalsIgnoreCase(formcell_typecode)){
			this.dataValidationEngine(formCell);
		}else{//列表
			
			Map<String, Object> queryParam = new HashMap<String, Object>();
			queryParam.put("P_FORMCELL_ID", formCell.get("FORMCELL_ID"));
			// The child controls of the list control, selected by P_FORMCELL_ID; each child's
			// TABLE_CODE is qualified the same way.
			List<Map<String, Object>> table_formcells = dao.list(queryParam, sqlPackage + ".tableformcells");//是field为信息，有controler
			
			if(table_formcells != null && table_formcells.size() > 0){
				for(Map<String, Object> table_formcell : table_formcells){
					if(table_formcell.get("TABLE_CODE") != null)
						table_formcell.put("TABLE_CODE", formCell.get("TABLE_SCHEMA").toString() + "." + table_formcell.get("TABLE_CODE").toString());
					table_formcell.put("isdesign", isdesign);
					// Children get dictionary lists, designer click handlers and validation
					// strings only when the parent carries the dictionarys map.
					if(formCell.get("dictionarys") != null){
						Map<String, List<Map<String, String>>> dictionarys = (Map<String, List<Map<String, String>>>)formCell.get("dictionarys");
						table_formcell.put("DICTIONARY_LIST", dictionarys.get(String.valueOf(table_formcell.get("FORMCELL_DICTIONARY")))); 
						if(isdesign)
							table_formcell.put("DESIGNTABLEFORMCELLONCLICK", "onclick=\"selectTableFormCell(this,'"+table_formcell.get("FORMROW_ID").toString()+"','"+table_formcell.get("P_FORMCELL_ID").toString()+"','"+table_formcell.get("FORMCELL_ID").toString()+"')\"");
						this.dataValidationEngine(table_formcell);
					}
				}
				formCell.put("TABLE_FORMCELLS", table_formcells);
			}
			
			// queryParam keeps P_FORMCELL_ID and now also carries TABLE_ID for the key-column
			// statements.
			queryParam.put("TABLE_ID", formCell.get("FIELD_ID"));
			List<Map<String,Object>> primaryColumns = dao.list(queryParam, sqlPackage + ".getTablePrimaryColumn");//查询主键值
			if(primaryColumns != null){
				for(Map<String,Object> primaryColumn : primaryColumns){
					primaryColumn.put("TABLE_CODE", formCell.get("TABLE_SCHEMA").toString() + "." + primaryColumn.get("TABLE_CODE").toString());
				}
			}
			formCell.put("primaryColumns", primaryColumns);
			
			List<Map<String,Object>> foreignColumns = dao.list(queryParam, sqlPackage + ".getTableForeignColumn");//查询关联表外键值
			if(foreignColumns != null){
				for(Map<String,Object> foreignColumn : foreignColumns){
					foreignColumn.put("TABLE_CODE", formCell.get("TABLE_SCHEMA").toString() + "." + foreignColumn.get("TABLE_CODE").toString());
					// Both the child table and the table it references (R_TABLE_CODE) are
					// qualified with the schema.
					foreignColumn.put("R_TABLE_CODE", formCell.get("TABLE_SCHEMA").toString() + "." + foreignColumn.get("R_TABLE_CODE").toString());
				}
			}
			formCell.put("foreignColumns", foreignColumns);
		}
		
		if(eformTableModel != null){
			
			Map<String, EformColumnsModel> table = eformTableModel.getTable();
			Map<String, EformRowModel> multirowtable = eformTableModel.getMultirowtable();
			
			if(table != null){
				String table_code = String.valueOf(formCell.get("TABLE_CODE"));
				String field_code = String.valueOf(formCell.get("FIELD_CODE"));
				// A field bound to a primary key reads its value from the model's key map; any
				// other field reads from the column map.
				this.formCellValue(formCell, table, table_code, field_code, "true".equals(String.valueOf(formCell.get("FIELD_ISPRIMARY"))));//为控件赋值
				
				if(formCell.get("foreignColumns") != null){
					for(Map<String,Object> foreignColumn : (List<Map<String, Object>>)formCell.get("foreignColumns")){
						table_code = String.valueOf(foreignColumn.get("R_TABLE_CODE"));
						field_code = String.valueOf(foreignColumn.get("R_FIELD_CODE"));
						// Foreign key columns read their value from the key map of the referenced
						// table, so new child rows point at the parent record.
						this.formCellValue(foreignColumn, table, table_code, field_code, true);//为控件赋值
					}
				}
			}
			
			formCell.put("multirowtable", multirowtable);
			
			if(formCell.get("primaryColumns") != null){
				
				String table_code = String.valueOf(formCell.get("TABLE_CODE"));

				// When the child table has no loaded rows, each primary column gets
				// FORMCELL_TABLE_ROW_INIT_NUM new UUIDs, one per blank starting row. An init count
				// of 2 gives two ids, and a null count gives an empty list.
				if(multirowtable == null || multirowtable.isEmpty() || multirowtable.get(table_code) == null || multirowtable.get(table_code).getRow().size() == 0){
					for(Map<String,Object> primaryColumn : (List<Map<String, Object>>)formCell.get("primaryColumns")){
						List<String> formCellValue = new ArrayList<String>();
						for (int i = 0; formCell.get("FORMCELL_TABLE_ROW_INIT_NUM") != null && i < Integer.parseInt(formCell.get("FORMCELL_TABLE_ROW_INIT_NUM").toString()); i++) {// 未设初始行数时没有行
							formCellValue.add(PKUtil.uuid());
						}
						primaryColumn.put("FORMCELL_VALUE", formCellValue);
					}
				}
				
			}
			
			if(formCell.get("TABLE_FORMCELLS") != null){
				String table_code = String.valueOf(formCell.get("TABLE_CODE"));
				// For each loaded child row, each child control's value is worked out against a
				// one-row table. The value and display name are then moved into that row's column
				// map, under FIELD_CODE and FIELD_CODE + "_FORMCELL_NAME". For example, AMOUNT
				// gives AMOUNT and AMOUNT_FORMCELL_NAME.
				if(multirowtable != null && !multirowtable.isEmpty() && multirowtable.get(table_code) != null && multirowtable.get(table_code).getRow().size() > 0){
					for(EformColumnsModel rowColumns : multirowtable.get(table_code).getRow()){
						for(Map<String, Object> table_formcell : (List<Map<String, Object>>)formCell.get("TABLE_FORMCELLS")){
							
							Map<String, EformColumnsModel> subTable = new HashMap<String, EformColumnsModel>();
	                        subTable.put(table_code, rowColumns);
							
							if(table_formcell.get("FIELD_CODE") != null){
								
								formCellValue(table_formcell, subTable, table_code, table_formcell.get("FIELD_CODE").toString(), false);

								rowColumns.getColumn().put(table_formcell.get("FIELD_CODE").toString(), table_formcell.get("FORMCELL_VALUE"));
								// The values are removed from the child control map so the next
								// row does not start with this row's value.
								table_formcell.remove("FORMCELL_VALUE");
								rowColumns.getColumn().put(table_formcell.get("FIELD_CODE").toString() + "_FORMCELL_NAME", table_formcell.get("FORMCELL_NAME"));
								table_formcell.remove("FORMCELL_NAME");
							}
							
						}
						
						if(formCell.get("foreignColumns") != null){
							for(Map<String,Object> foreignColumn : (List<Map<String, Object>>)formCell.get("foreignColumns")){
								// Overwritten on every row, so once the loop ends each foreign
								// column holds the value from the last row.
								foreignColumn.put("FORMCELL_VALUE", rowColumns.getColumn().get(String.valueOf(foreignColumn.get("FIELD_CODE"))));//子表行的外键字段
							}
						}
					}
				}else{
					// With no loaded rows, child controls get their defaults instead of stored
					// values.
					for(Map<String, Object> table_formcell : (List<Map<String, Object>>)formCell.get("TABLE_FORMCELLS")){

						if(table_formcell.get("FIELD_CODE") != null){
							this.formCellDefValue(table_formcell, eformVariable, formcellRelation);
						}
						
					}
				}
				
			}
			
		}
		
		// Defaults run after the stored values, so by formCellDefValue's rule they fill only empty
		// values, or primary fields.
		this.formCellDefValue(formCell, eformVariable, formcellRelation);
		this.formCellStyle(formCell);
		
		if(!Tool.isNull(String.valueOf(formCell.get("FORMCELL_VALUE"))) && "CHECKBOX".equalsIgnoreCase(formcell_typecode)){
			// A checkbox value "a,b" becomes ",a,b".
			formCell.put("FORMCELL_VALUE", "," + String.valueOf(formCell.get("FORMCELL_VALUE"))); 
		}
		
	    // The type code also serves as the template name.
	    return FormDesignUtils.getHtmlFromTemplate(formcell_typecode, formCell, isExport);
	    		
	}

	/**
	 * Starts from the stored FORMCELL_STYLE and, for labels, adds text-align. FORMCELL_STYLE is
	 * written back only when the result is not empty.
	 */
	private void formCellStyle(Map<String, Object> formCell) {
		String style = "";
		String formcell_typecode = String.valueOf(formCell.get("FORMCELL_TYPECODE"));
		
		if(formCell.get("FORMCELL_STYLE") != null){
			style = formCell.get("FORMCELL_STYLE").toString();
		}
		
		if("LABEL".equals(formcell_typecode) && formCell.get("FORMCELL_LABEL_ALIGN") != null){
			style += " text-align: " + formCell.get("FORMCELL_LABEL_ALIGN").toString() + ";";
		}
		
		if(!style.equals("")){
			formCell.put("FORMCELL_STYLE", style);
		}
	}

	@SuppressWarnings("unchecked")
	private void formCellDefValue(Map<String, Object> formCell, Map<String, Object> eformVariable, List<String> formcellRelation){
		
		if(eformVariable == null)
			return;
		
    	if((Tool.isNull(String.valueOf(formCell.get("FORMCELL_VALUE"))) || "true".equals(String.valueOf(formCell.get("FIELD_ISPRIMARY")))) && !Tool.isNull(String.valueOf(formCell.get("FORMCELL_DEF_TYPE")))){
    		if("CUSTOM".equals(formCell.get("FORMCELL_DEF_TYPE").toString()) && !Tool.isNull(String.valueOf(formCell.get("FORMCELL_DEF")))){//自定义
    			formCell.put("FORMCELL_VALUE", formCell.get("FORMCELL_DEF").toString());
    		}else if("VARIABLE".equals(formCell.get("FORMCELL_DEF_TYPE").toString()) && !Tool.isNull(String.valueOf(formCell.get("FORMCELL_DEF")))){//选择变量
    			String variableKey = formCell.get("FORMCELL_DEF").toString();
    			Object value = eformVariable.get(variableKey);
    			if(variableKey.startsWith("CUR_LOGINUSER.")){//登录用户
    				// Only the part after the first dot is used, so "CUR_LOGINUSER.USER_NAME"
    				// reads USER_NAME from the map stored under CUR_LOGINUSER.
    				String key = variableKey.split("\\.")[1];
    				value = ((Map<String, Object>)eformVariable.get("CUR_LOGINUSER")).get(key);
    			}
    			formCell.put("FORMCELL_VALUE", value);
    		}
			
    	}
		if(formCell.get("FORMCELL_DEF_TYPE") != null && "FORMCELL_RELATION".equals(formCell.get("FORMCELL_DEF_TYPE").toString()) && !Tool.isNull(String.valueOf(formCell.get("FORMCELL_DEF")))){
			// With FORMCELL_DEF "{A}+{B}" on control C, this adds "{A}+{B}=C", which getFormHtml
			// then files under A.
			formcellRelation.add(formCell.get("FORMCELL_DEF").toString() + "=" + formCell.get("FORMCELL_ID").toString());
		}
		
	}
	
	/**
	 * Sets FORMCELL_VALUE from the model entry for table_code, using the key map or the column map
	 * as keyValue chooses. It then sets FORMCELL_NAME for display: from SHOWNAME_FIELD_CODE if one
	 * is set, otherwise by control type. It does nothing when the model has no entry for the
	 * table.
	 */
	@SuppressWarnings("unchecked")
	private void formCellValue(Map<String, Object> formCell, Map<String, EformColumnsModel> table, String table_code, String field_code,
			boolean keyValue){
		
		if(table.get(table_code) != null){
			
			if(table.get(table_code).getKey() == null && table.get(table_code).getColumn() == null){
				return;
			}
			
			if(keyValue)
				formCell.put("FORMCELL_VALUE", table.get(table_code).getKey().get(field_code));
			else
				formCell.put("FORMCELL_VALUE", table.get(table_code).getColumn().get(field_code));
			
			if(!Tool.isNull(String.valueOf(formCell.get("SHOWNAME_FIELD_CODE")))){
				formCell.put("FORMCELL_NAME", table.get(table_code).getColumn().get(formCell.get("SHOWNAME_FIELD_CODE")));
			}else{
				
				String formcell_typecode = String.valueOf(formCell.get("FORMCELL_TYPECODE"));
				String formcell_datetype = String.valueOf(formCell.get("FORMCELL_DATETYPE"));
				// A DATE control with a pattern is formatted through eformCommonService, then
				// parsed and formatted again with that pattern. Any exception is swallowed,
				// leaving the raw value set above.
				if("DATE".equals(formcell_typecode) && !Tool.isNull(formcell_datetype) && table.get(table_code).getColumn().get(field_code) != null){//日期型格式化一下
					try{
						String formCellValue = this.eformCommonService.getFormatDateValue(table.get(table_code).getColumn().get(field_code), formcell_datetype);
						SimpleDateFormat formatter = new SimpleDateFormat(formcell_datetype);
						String str = formatter.format(formatter.parse(formCellValue));
						formCell.put("FORMCELL_VALUE", str);
					}catch (Exception e) {
					}
				
				}else if (("OPENRADIO".equals(formcell_typecode) || "OPENCHECKBOX".equals(formcell_typecode) || "RADIOTREE".equals(formcell_typecode) || "CHECKBOXTREE".equals(formcell_typecode) 
							|| "CHECKBOX".equals(formcell_typecode) || "RADIO".equals(formcell_typecode) || "SELECT".equals(formcell_typecode))//展现内容
						&& formCell.get("DICTIONARY_LIST") != null && table.get(table_code).getColumn().get(field_code) != null) {
					String FORMCELL_NAME = "";
					for (Map<String, String> dictionary : (List<Map<String, String>>)formCell.get("DICTIONARY_LIST")) {
						// Codes are matched inside comma-wrapped strings, so a stored value "1,3"
						// becomes ",1,3," and matches entries whose code or id is 1 or 3. Their
						// names are joined as "A,C", and the trailing comma is cut off below.
						if (("," + table.get(table_code).getColumn().get(field_code).toString() + ",").contains("," + dictionary.get("dictionary_code") + ",") || ("," + table.get(table_code).getColumn().get(field_code).toString() + ",").contains("," + dictionary.get("dictionary_id") + ",")){
							FORMCELL_NAME += dictionary.get("dictionary_name") + ",";
						}
					}
					formCell.put("FORMCELL_NAME", FORMCELL_NAME.length() == 0 ? "" : FORMCELL_NAME.substring(0, FORMCELL_NAME.length() - 1));
				}else if("AREATREE".equals(formcell_typecode) && table.get(table_code).getColumn().get(field_code) != null ){
					
					Map<String, Object> queryMap = new HashMap<String, Object>();
					// Region codes are resolved through the tree service; only the first result's
					// TREE_NAME is used.
					queryMap.put("mapperid", "jdp_region_tree");
					queryMap.put("REGION_CODE", table.get(table_code).getColumn().get(field_code));
					List<Map<String, Object>> result = this.treeService.tree(queryMap);
					if(result != null && result.size() > 0){
						formCell.put("FORMCELL_NAME", result.get(0).get("TREE_NAME"));
					}
					
				}else if("TRADETREE".equals(formcell_typecode) && table.get(table_code).getColumn().get(field_code) != null ){
					
					Map<String, Object> queryMap = new HashMap<String, Object>();
					// Same lookup as the region tree, using the trade tree mapper.
					queryMap.put("mapperid", "jdp_trade_tree");
					queryMap.put("TRADECODE", table.get(table_code).getColumn().get(field_code));
					List<Map<String, Object>> result = this.treeService.tree(queryMap);
					if(result != null && result.size() > 0){
						formCell.put("FORMCELL_NAME", result.get(0).get("TREE_NAME"));
					}
					
				}else if(("RADIOUSER".equals(formcell_typecode) || "CHECKBOXUSER".equals(formcell_typecode)) && table.get(table_code).getColumn().get(field_code) != null ){//用户
					
					// The stored value is passed as it is, and the names found are joined with
					// commas; substring(1) drops the leading comma.
					List<Map<String, Object>> results = ouApi.getUsersByLoginNames(table.get(table_code).getColumn().get(field_code).toString());
					if(results != null && results.size() > 0){
						String formcell_name = "";
						for(Map<String, Object> result : results){
							formcell_name += "," + result.get("USER_NAME").toString();
						}
						formCell.put("FORMCELL_NAME", formcell_name.substring(1));
					}
					
				}else if(("RADIODEPT".equals(formcell_typecode) || "CHECKBOXDEPT".equals(formcell_typecode)) && table.get(table_code).getColumn().get(field_code) != null ){//部门
					
					// Same scheme for departments, using DEPT_NAME.
					List<Map<String, Object>> results = ouApi.getDeptsByDeptCodes(table.get(table_code).getColumn().get(field_code).toString());
					if(results != null && results.size() > 0){
						String formcell_name = "";
						for(Map<String, Object> result : results){
							formcell_name += "," + result.get("DEPT_NAME").toString();
						}
						formCell.put("FORMCELL_NAME", formcell_name.substring(1));
					}
					
				}else if(("RADIOROLE".equals(formcell_typecode) || "CHECKBOXROLE".equals(formcell_typecode)) && table.get(table_code).getColumn().get(field_code) != null ){//角色
					
					// Same scheme for roles, using ROLE_NAME.
					List<Map<String, Object>> results = ouApi.getRolesByRoleCodes(table.get(table_code).getColumn().get(field_code).toString());
					if(results != null && results.size() > 0){
						String formcell_name = "";
						for(Map<String, Object> result : results){
							formcell_name += "," + result.get("ROLE_NAME").toString();
						}
						formCell.put("FORMCELL_NAME", formcell_name.substring(1));
					}
					
				}else if(("RADIOPOSI".equals(formcell_typecode) || "CHECKBOXPOSI".equals(formcell_typecode)) && table.get(table_code).getColumn().get(field_code) != null ){//岗位
					
					// Same scheme for positions, using POSI_NAME.
					List<Map<String, Object>> results = ouApi.getPosisByPosiCodes(table.get(table_code).getColumn().get(field_code).toString());
					if(results != null && results.size() > 0){
						String formcell_name = "";
						for(Map<String, Object> result : results){
							formcell_name += "," + result.get("POSI_NAME").toString();
						}
						formCell.put("FORMCELL_NAME", formcell_name.substring(1));
					}
					
				}else if(("RADIOGROUP".equals(formcell_typecode) || "CHECKBOXGROUP".equals(formcell_typecode)) && table.get(table_code).getColumn().get(field_code) != null ){//群组
					
					// Same scheme for groups, using GROUP_NAME.
					List<Map<String, Object>> results = ouApi.getGroupsByGroupCodes(table.get(table_code).getColumn().get(field_code).toString());
					if(results != null && results.size() > 0){
						String formcell_name = "";
						for(Map<String, Object> result : results){
							formcell_name += "," + result.get("GROUP_NAME").toString();
						}
						formCell.put("FORMCELL_NAME", formcell_name.substring(1));
					}
					
				}
				
			}
		}
		
	}

	
	/**
	 * Builds the validate[...] string the front end reads. A required INPUT of length 50 gives
	 * "validate[required,maxLength[50]]". An optional INPUTNUMBER first gives
	 * "validate[,custom[number]]", which the final replace turns into "validate[custom[number]]".
	 * A control with no rules gives "validate[]".
	 */
	private void dataValidationEngine(Map<String, Object> formCell){
		String formcell_typecode = String.valueOf(formCell.get("FORMCELL_TYPECODE"));
		String dataValidationEngine = "validate[";
		if ("TRUE".equalsIgnoreCase(String.valueOf(formCell.get("FORMCELL_REQUIRED")))) {//是否必输项
			// A required FILE control is checked by a named function call instead of plain
			// required.
			if("FILE".equalsIgnoreCase(formcell_typecode))//文件形必输项
				dataValidationEngine += "funcCall[jdp_eform_checkFileRequired]";
			else
				dataValidationEngine += "required";
		}

		if("INPUTNUMBER".equalsIgnoreCase(formcell_typecode)){//数字
			dataValidationEngine += ",custom[number]";
		}

		if(formCell.get("FORMCELL_LENGTH") != null && formCell.get("FORMCELL_LENGTH").toString().length() > 0){
			
			if ("INPUTNUMBER".equalsIgnoreCase(formcell_typecode)){//数字
				dataValidationEngine += ",maxSize[" + formCell.get("FORMCELL_LENGTH").toString() + "]";
			}else if ("INPUT".equalsIgnoreCase(formcell_typecode) || "TEXTAREA".equalsIgnoreCase(formcell_typecode)) {//文本框
				dataValidationEngine += ",maxLength[" + formCell.get("FORMCELL_LENGTH").toString() + "]";
			}else if ("RADIO".equalsIgnoreCase(formcell_typecode) || "CHECKBOX".equalsIgnoreCase(formcell_typecode) || "SELECT".equalsIgnoreCase(formcell_typecode)
					|| "TABLE".equalsIgnoreCase(formcell_typecode) || "LABEL".equalsIgnoreCase(formcell_typecode) || "FILE".equalsIgnoreCase(formcell_typecode)) {//不需要校验

			}else{
				// Any other type, such as dictionary-based pickers, gets its length checked by a
				// custom function.
				dataValidationEngine += ",funcCall[jdp_eform_dic_maxLength[" + formCell.get("FORMCELL_LENGTH").toString() + "]]";
			}
			
		}
		
		if(!Tool.isNull(String.valueOf(formCell.get("FORMCELL_MAX")))){
			dataValidationEngine += ",max[" + String.valueOf(formCell.get("FORMCELL_MAX")) + "]";
		}
		if(!Tool.isNull(String.valueOf(formCell.get("FORMCELL_MIN")))){
			dataValidationEngine += ",min[" + String.valueOf(formCell.get("FORMCELL_MIN")) + "]";
		}
		
		if(!Tool.isNull(String.valueOf(formCell.get("FORMCELL_VALIDATE_RULES")))){//扩展校验规则
			// A comma is added only if a rule already follows "validate["; a leading comma from
			// the earlier steps is removed at the end.
			if(!dataValidationEngine.equals("validate[")){//已经有规则
				dataValidationEngine += ","; 
			}
			dataValidationEngine += String.valueOf(formCell.get("FORMCELL_VALIDATE_RULES"));
		}
		
		
		dataValidationEngine += "]";
		formCell.put("DATAVALIDATIONENGINE", dataValidationEngine.replace("validate[,", "validate["));
	}
	
	/**
	 * 获取表单签的最大rowOrder
	 * @param form_id
	 * @return
	 */
	public int getFormMaxRowOrder(String form_id){
		// 0 when the form has no rows or the maximum is null; saveRow adds one to this.
		int result = 0;
		Map<String,Object> row = dao.get(form_id, sqlPackage + ".formMaxRowOrder");
		if(row != null && row.get("MAX_ROW_ORDER") != null)
			result = Integer.parseInt(row.get("MAX_ROW_ORDER").toString());
		return result;
	}
	
	/**
	 * 获取行中当前最大的cellorder
	 * @param form_id
	 * @return
	 */
	public int getFormRowMaxCellOrder(String form_id){
		// Same scheme as getFormMaxRowOrder, using the formRowMaxCellOrder statement.
		int result = 0;
		Map<String,Object> cell = dao.get(form_id, sqlPackage + ".formRowMaxCellOrder");
		if(cell != null && cell.get("MAX_CELL_ORDER") != null)
			result = Integer.parseInt(cell.get("MAX_CELL_ORDER").toString());
		return result;
	}
	
	/**
	 * 获取单元格中当前最大的cellorder
	 * @param td_id
	 * @return
	 */
	public int getTdMaxCellOrder(String td_id){
		// 0 for an empty td, so the next control placed there gets order 1.
		int result = 0;
		Map<String,Object> cell = dao.get(td_id, sqlPackage + ".getTdMaxCellOrder");
		if(cell != null && cell.get("MAX_CELL_ORDER") != null)
			result = Integer.parseInt(cell.get("MAX_CELL_ORDER").toString());
		return result;
	}
	
	/**
	 * 保存列表控件的内部控件
	 * @param tableFormcellId
	 * @param columnNum
	 * @throws Exception 
	 */
	public void saveTableFormCell(String tableFormcellId, int columnNum) throws Exception{
		// Makes a list control have exactly columnNum child controls. With too many, it deletes
		// from the end of the list down to columnNum, and a columnNum of 0 or less changes
		// nothing. With too few, it inserts new required INPUT children whose orders follow the
		// last child's order.
		Map<String,Object> queryParam = new HashMap<String,Object>();
		queryParam.put("P_FORMCELL_ID", tableFormcellId);
		List<Map<String, Object>> table_formcells = dao.list(queryParam, sqlPackage + ".tableformcells");
		
		if(table_formcells.size() > columnNum && columnNum > 0){//要删除
			for(int i = table_formcells.size() - 1; i >= columnNum; i--){//删除
				deleteTableRecords("JDP_EFORM_FORMCELL", "FORMCELL_ID", table_formcells.get(i).get("FORMCELL_ID").toString());
			}
		}else if(table_formcells.size() < columnNum){//要保存
			List<String> sqlList = new ArrayList<String>();
			Map<String,Object> dataMap = new HashMap<String,Object>();
			int order = 0;
			// The size is read before the parent is added below, so the loop inserts columnNum
			// minus the original count.
			int table_formcells_size = table_formcells.size();
			if(table_formcells_size == 0){
				// With no children yet, the parent's own record is used as the source of FORM_ID
				// and FORMROW_ID, and P_FORMCELL_ID is set to the parent id; orders start at 1.
				Map<String, Object> tableFormCell = this.getFormCell(tableFormcellId);
				tableFormCell.put("P_FORMCELL_ID", tableFormcellId);
				table_formcells.add(tableFormCell);
			}else{
				order = Integer.parseInt(table_formcells.get(table_formcells.size() - 1).get("FORMCELL_ORDER").toString());
			}
			for(int i = 0; i < columnNum - table_formcells_size; i++){
				dataMap.put("FORMCELL_ID", PKUtil.uuid());
				dataMap.put("FORMCELL_DESCR", "标题" + (order + (i + 1)));
				// With two children and last order 2, columnNum 5 inserts orders 3, 4 and 5, each
				// with a description numbered the same way.
				dataMap.put("FORMCELL_ORDER", order + (i + 1));
				dataMap.put("FORM_ID", table_formcells.get(table_formcells.size() - 1).get("FORM_ID"));
				dataMap.put("FORMROW_ID", table_formcells.get(table_formcells.size() - 1).get("FORMROW_ID"));
				dataMap.put("FORMCELL_TYPECODE", "INPUT");
				dataMap.put("FORMCELL_DATETYPE", "yyyy-MM-dd");
				dataMap.put("FORMCELL_WIDTH", "12");
				dataMap.put("FORMCELL_REQUIRED", "true");
				dataMap.put("FORMCELL_LABLEWIDTH", "0");
				dataMap.put("P_FORMCELL_ID", table_formcells.get(table_formcells.size() - 1).get("P_FORMCELL_ID"));
				sqlList.add(SqlUtils.getInsertSql("JDP_EFORM_FORMCELL", dataMap));
			}
			super.batchSqlUpdate(sqlList);
		}
	}
	
	/**
	 * 保存表单属性
	 * @param paramMap
	 */
	public void saveFormProp(Map<String,Object> paramMap){
		// Form properties are updated by the updateFormProp statement with paramMap passed
		// unchanged.
		dao.update(paramMap, sqlPackage + ".updateFormProp");
	}
	
	public FormProp getFormProp(String formId){
		FormProp formProp = propDao.get(formId, sqlPackage + ".getFormProp");
		// A null property string is replaced by "", so callers get a string back; the lookup
		// itself must find a record.
		if(formProp.getFormPropStr() == null){
			formProp.setFormPropStr("");
		}
		return formProp;
	}
	
	/**
	 * Seeds eformTableModel with businessKey as the value of each bound key field, so a later load
	 * can find the record. MAIN keys go into the single-record table map. SUB keys go into the
	 * multi-row map, along with sort fields. It does nothing when businessKey is empty.
	 */
	public void getTableKeysByFormId(String form_id, String businessKey, EformTableModel eformTableModel) throws Exception{

		if(Tool.isNull(businessKey)){
			return;
		}
		// The key arrives URL-encoded and is decoded as UTF-8, so "a%2Cb" becomes "a,b".
		businessKey = URLDecoder.decode(businessKey, "UTF-8"); 
		Map<String, Object> queryParam = new HashMap<String, Object>();
		queryParam.put("FORM_ID", form_id);

		Map<String,Object> formMap = dao.get(queryParam, sqlPackage + ".form");
		List<Map<String, Object>> keys = dao.list(queryParam, sqlPackage + ".getTableKeysByFormId");
		
		if(keys != null && keys.size() > 0){
			List<FormCell> orderFormCellList = this.formCellService.selectOrderFormCellByFormId(form_id);
			// Sort fields of controls are grouped by table id; they become each child table's
			// orderby list below.
			Map<String, ArrayList<String>> orderMap = new HashMap<String, ArrayList<String>>();
			if(orderFormCellList != null && orderFormCellList.size() > 0){
				for(FormCell orderFormCell : orderFormCellList){
					if(!orderMap.containsKey(orderFormCell.getTableId())){
						orderMap.put(orderFormCell.getTableId(), new ArrayList<String>());
					}
					orderMap.get(orderFormCell.getTableId()).add(orderFormCell.getFieldCode());
				}
			}
			
			Map<String, Map<String, Object>> mainKeys = new HashMap<String, Map<String, Object>>();
			String table, fieldCode;
			for(Map<String, Object> key : keys){
				// Table names are qualified with the form's schema so they match the TABLE_CODE
				// values getFormCellHtml builds.
				table = formMap.get("TABLE_SCHEMA").toString() + "." + key.get("TABLE_CODE").toString();
				fieldCode = key.get("FIELD_CODE").toString();
				
				if("MAIN".equals(key.get("TYPE").toString())){
					
					// MAIN keys are kept by table id so that SUB entries without a TABLE_CODE can
					// find them.
					mainKeys.put(key.get("TABLE_ID").toString(), key);
					
					if(eformTableModel.getTable().containsKey(table)){
						eformTableModel.getTable().get(table).getKey().put(fieldCode, businessKey);
					}else{
						EformColumnsModel eformColumnsModel = new EformColumnsModel();
						eformColumnsModel.getKey().put(fieldCode, businessKey);
						eformTableModel.getTable().put(table, eformColumnsModel);
					}
					
				}else if("SUB".equals(key.get("TYPE").toString())){
					
					if(key.get("TABLE_CODE") != null){
						
						if(key.get("FIELD_CODE") == null)
							continue;
						
						if(eformTableModel.getMultirowtable().containsKey(table)){
							eformTableModel.getMultirowtable().get(table).getKey().put(fieldCode, businessKey);
						}else{
							EformRowModel eformRowModel = new EformRowModel();
							eformRowModel.getKey().put(fieldCode, businessKey);
							eformTableModel.getMultirowtable().put(table, eformRowModel);
						}
					}else{
						// A SUB entry without a TABLE_CODE reuses the MAIN key with the same
						// TABLE_ID. This works only if that MAIN entry came earlier in keys;
						// otherwise nothing is set.
						if(mainKeys.containsKey(key.get("TABLE_ID").toString())){
							table = formMap.get("TABLE_SCHEMA").toString() + "." + mainKeys.get(key.get("TABLE_ID").toString()).get("TABLE_CODE").toString();
							if(eformTableModel.getMultirowtable().containsKey(table)){
								eformTableModel.getMultirowtable().get(table).getKey().put(mainKeys.get(key.get("TABLE_ID").toString()).get("FIELD_CODE").toString(), businessKey);
							}else{
								EformRowModel eformRowModel = new EformRowModel();
								eformRowModel.getKey().put(mainKeys.get(key.get("TABLE_ID").toString()).get("FIELD_CODE").toString(), businessKey);
								eformTableModel.getMultirowtable().put(table, eformRowModel);
							}
						}
					}
					
					//查询并设置排序字段
					if(orderMap.containsKey(key.get("TABLE_ID").toString()) && eformTableModel.getMultirowtable().get(table) != null){
						eformTableModel.getMultirowtable().get(table).setOrderby(orderMap.get(key.get("TABLE_ID").toString()));
					}
					
				}

			}
			
		}
		

	}
	
	public List<Map<String,Object>> getFormCellsByFormId(String formId){
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("FORM_ID", formId);
		return dao.list(paramMap, sqlPackage + ".getFormCellsByFormId");
	}
	
	/**
	 * 查询表单行列信息
	 */
	public List<Map<String, Object>> formcells(String formId) {
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("FORM_ID", formId);
		return dao.list(paramMap, sqlPackage + ".formcells");
	}
	/**
	 * 查询表单列表中行列信息
	 */
	public List<Map<String, Object>> tableformcells(String tableFormCellId){
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("P_FORMCELL_ID", tableFormCellId);
		return dao.list(paramMap, sqlPackage + ".tableformcells");
	}

	/**
	 * 表单校验
	 * @param formId
	 * @param paramMap
	 * @return
	 */
	public StringBuilder formValidate(String formId, Map<String, Object> paramMap) {
		StringBuilder sb = new StringBuilder();
		List<Map<String, Object>> formCells = this.getFormCellsByFormId(formId);
		if(formCells == null || formCells.size() == 0){
			sb.append("表单不能为空<br/>");
		}else{
			
			// Type code to display name, used in messages; extended entries replace native ones
			// that have the same code.
			Map<String, String> cellDictionarys = new HashMap<String, String>();
			for (Map<String, String> dictionary : DictionaryUtils.getDictionarysByCode("FORMCELL_TYPE_NATIVE")) {
				cellDictionarys.put(dictionary.get("dictionary_code"), dictionary.get("dictionary_name"));
			}
			for (Map<String, String> dictionary : DictionaryUtils.getDictionarysByCode("FORMCELL_TYPE_EXTEND")) {
				cellDictionarys.put(dictionary.get("dictionary_code"), dictionary.get("dictionary_name"));
			}		
			
			Map<String, Map<String, Object>> tables = new HashMap<String, Map<String, Object>>();
			for(Map<String, Object> formCell : formCells){//所有表
				if("TABLE".equals(String.valueOf(formCell.get("FORMCELL_TYPECODE")))){
					
					// Tables bound by list controls are recorded by TABLE_CODE so that the next
					// loop can reject top-level controls bound to them.
					tables.put(String.valueOf(formCell.get("TABLE_CODE")), formCell);
					
					Map<String, Object> queryParam = new HashMap<String, Object>();
					queryParam.put("TABLE_ID", formCell.get("FIELD_ID"));
					List<Map<String,Object>> primaryColumns = dao.list(queryParam, sqlPackage + ".getTablePrimaryColumn");//查询主键值
					if(primaryColumns != null && primaryColumns.size() > 0){
						List<String> primaryFields = new ArrayList<String>();
						for(Map<String,Object> primaryColumn : primaryColumns){
							primaryFields.add(primaryColumn.get("FIELD_ID").toString());
						}
						List<Map<String,Object>> foreignColumns = dao.list(queryParam, sqlPackage + ".getTableForeignColumn");//查询关联表绑定的外键字段
						if(foreignColumns != null && foreignColumns.size() > 0){
							for(Map<String,Object> foreignColumn : foreignColumns){
								// Reported at most once per list control, at the first foreign
								// column that is also a primary key column.
								if(primaryFields.contains(foreignColumn.get("FIELD_ID").toString())){
									sb.append("【" + String.valueOf(formCell.get("TABLE_NAME")) + "】主键值与外键值不能相等<br/>");
									break;
								}
							}
						}
					}else{
						sb.append("【" + String.valueOf(formCell.get("TABLE_NAME")) + "】子表元数据没有主键<br/>");
					}
				}
			}
			
			boolean hasBindPrimary = false;
			for(Map<String, Object> formCell : formCells){
				
				String fieldDateType = String.valueOf(formCell.get("FIELD_DATATYPE")).toUpperCase();
				String formCellTypeCode = String.valueOf(formCell.get("FORMCELL_TYPECODE"));
				
				if(formCell.get("P_FORMCELL_ID") == null && tables.containsKey(String.valueOf(formCell.get("TABLE_CODE"))) && !"TABLE".equals(formCellTypeCode)){//主表字段不能绑定列表中的表
					sb.append("【" + String.valueOf(formCell.get("FIELD_NAME")) + "】字段，必须在子表中<br/>");
				}
				
				if(formCell.get("P_FORMCELL_ID") == null && "true".equals(String.valueOf(formCell.get("FIELD_ISPRIMARY")))){//主表主键
					hasBindPrimary = true;
					// Any type containing CHAR passes when its length is null or at least 32.
					// VARCHAR of 36 passes, while VARCHAR of 20 or any NUMBER fails.
					if(fieldDateType.contains("CHAR") && (formCell.get("FIELD_LENGTH") == null || Integer.parseInt(String.valueOf(formCell.get("FIELD_LENGTH"))) >= 32)){
						//符合数据
					}else{
						sb.append("【" + String.valueOf(formCell.get("FIELD_NAME")) + "】主键必须为字符串类型，且长度大于32位<br/>");
					}
				}
				
				if("INSTANCE_ID".equals(String.valueOf(formCell.get("FIELD_CODE")))){
					sb.append("【INSTANCE_ID】为工作流实例ID字段，不能绑定控件<br/>");
				}
				
				if("DATE".equals(fieldDateType) && !"DATE".equals(formCellTypeCode)){ //字段为日期型，需为日期型
					sb.append("【" + String.valueOf(formCell.get("FIELD_NAME")) + "】必须为日期类型<br/>");
				}
				
				// Matched by substring, so for example BIGINT, NUMBER and DECIMAL all count as
				// numeric.
				if(fieldDateType.contains("INT") || fieldDateType.contains("NUM") || fieldDateType.contains("FLOAT") || fieldDateType.contains("DOUBLE") || fieldDateType.contains("DECIMAL")){//数字类型
					
					String formCellValidateRules = String.valueOf(formCell.get("FORMCELL_VALIDATE_RULES"));
					if("INPUTNUMBER".equals(formCellTypeCode)){ //数字控件
						//不需要校验
					}else if("INPUT".equals(formCellTypeCode)){//文本形输入框
						// A text box bound to a numeric field must have validation rules that
						// mention integer or onlyNumberSp.
						if(formCellValidateRules.contains("integer") || formCellValidateRules.contains("onlyNumberSp")){
							//符合数据
						}else{
							sb.append("【" + String.valueOf(formCell.get("FIELD_NAME")) + "】为数字，设置了文本框，必须添加“数字验证”<br/>");
						}
					}else if("INPUTHIDDEN".equals(formCellTypeCode)){//隐藏域
						sb.append("【" + String.valueOf(formCell.get("FIELD_NAME")) + "】为数字，请确保隐藏域控件值为数字<br/>");
					}else if("RADIO".equals(formCellTypeCode) || "SELECT".equals(formCellTypeCode) || "OPENRADIO".equals(formCellTypeCode) || "CHECKBOX".equals(formCellTypeCode)//选择框
							|| "OPENCHECKBOX".equals(formCellTypeCode) || "RADIOTREE".equals(formCellTypeCode) || "CHECKBOXTREE".equals(formCellTypeCode)){
						
						String formCellDictionary = String.valueOf(formCell.get("FORMCELL_DICTIONARY"));
						// The dictionary is resolved with paramMap, and the first code that is not
						// numeric is reported, once per control.
						List<Map<String, String>> dictionarys = this.eformCommonService.getDictionarysByTreeId(formCellDictionary, DictionaryUtils.getDictionarys(), DictionaryUtils.getSqlDictionarys(), paramMap);
						for(Map<String, String> dictionary : dictionarys){
							if(!Tool.isNull(dictionary.get("dictionary_code")) && !StringUtils.isNumeric(dictionary.get("dictionary_code"))){
								sb.append("【" + String.valueOf(formCell.get("FIELD_NAME")) + "】为数字，绑定的字典值含非数字类型<br/>");
								break;
							}
						}
					}else{
						sb.append("【" + String.valueOf(formCell.get("FIELD_NAME")) + "】为数字，不能选择" + cellDictionarys.get(formCellTypeCode) + "控件<br/>");
					}
					
				}
				
			}
			
			if(!hasBindPrimary){
				sb.append("表单未绑定数据表主键<br/>");
			}
			
		}
		
		return sb;
	}
	
	public List<String> getDictionaryList(List<Map<String, Object>> formCells){
		// Distinct, non-empty dictionary codes in the order first seen.
		List<String> fieldDictionarys = new ArrayList<String>();
		if(formCells != null){
			for(Map<String,Object> formCell : formCells){
				if(!Tool.isNull(String.valueOf(formCell.get("FORMCELL_DICTIONARY"))) && !fieldDictionarys.contains(formCell.get("FORMCELL_DICTIONARY").toString())){
					fieldDictionarys.add(formCell.get("FORMCELL_DICTIONARY").toString());
				}
			}
		}
		return fieldDictionarys;
	}

	/**
	 * 查询列表格
	 * @param td_id
	 * @return
	 */
	public Map<String, Object> getTd(String td_id) {
		// The td record is looked up by its id through the getTd statement.
		return dao.get(td_id, sqlPackage + ".getTd");
	}

	/**
	 * 保存table布局表单基本信息
	 * @param params
	 * @throws Exception 
	 */
	@Transactional
	public void saveTableForm(Map<String, Object> params) throws Exception {
		
		Map<String,Object> keyMap = new HashMap<String,Object>();
		keyMap.put("FORM_ID", params.get("FORM_ID").toString());
		Map<String, Object> form = dao.get(keyMap, this.sqlPackage + ".form");//表单
		List<Map<String, Object>> row_list = super.getListFromTable("JDP_EFORM_FORMROW", keyMap, Arrays.asList("FORMROW_ORDER"));
		int tableColNum = Integer.parseInt(params.get("TABLE_COL_NUM").toString());
		if(tableColNum > Integer.parseInt(form.get("TABLE_COL_NUM").toString())){//增加列
			for (int i = Integer.parseInt(form.get("TABLE_COL_NUM").toString()); i < tableColNum; i++) {
				for (Map<String, Object> row : row_list) {
					this.saveTd(params.get("FORM_ID").toString(), row.get("FORMROW_ID").toString(), i+1);
				}
			}
			this.saveTableRecord("JDP_EFORM_FORM", Arrays.asList("FORM_ID"), params);
		}
	}

	/**
	 * 删除列表行
	 * @param row_ids
	 * @throws Exception
	 */
	@Transactional
	public void deleteTableFormRow(String row_ids) throws Exception {
		// Ids are comma-separated. For each row, the td-control links go first, then controls, tds
		// and the row itself, so no child is left pointing at a deleted parent. The remaining rows
		// keep their orders.
		String[] rowIds = row_ids.split(",");
		for (String row_id : rowIds) {
			dao.delete(row_id, this.sqlPackage + ".deleteTdCellRelatioinByFormRowId");
			deleteTableRecords("JDP_EFORM_FORMCELL", "FORMROW_ID", row_id);
			deleteTableRecords("JDP_EFORM_FORMTD", "FORMROW_ID", row_id);
			deleteTableRecords("JDP_EFORM_FORMROW", "FORMROW_ID", row_id);
		}
	}

	/**
	 * 插入列表行
	 * @param row_id
	 * @throws Exception
	 */
	@Transactional
	public void addTableFormRow(String row_id) throws Exception {
		// Adds a row directly below row_id, which pushes the rows under it down, and gives it as
		// many tds as the form has columns.
		Map<String,Object> row = this.getFormRow(row_id);
		Map<String, Object> keyMap = new HashMap<String,Object>();
		keyMap.put("FORM_ID", row.get("FORM_ID").toString());
		Map<String, Object> form = dao.get(keyMap, this.sqlPackage + ".form");
		String newRowId = this.saveRow(row.get("FORM_ID").toString(), row_id);
		for(int i = 0; i < Integer.parseInt(form.get("TABLE_COL_NUM").toString()); i++){
			this.saveTd(row.get("FORM_ID").toString(), newRowId, i+1);
		}
	}
	
	public void saveTd(Map<String, Object> form) throws Exception {
		this.saveTableRecord("JDP_EFORM_FORMTD", Arrays.asList("FORMTD_ID"), form);
	}

	/**
	 * 移动列表行
	 * @param row_id
	 * @param type
	 * @throws Exception 
	 */
	@Transactional
	public void moveTableFormRow(String row_id, String type) throws Exception {
		// Swaps orders with the first row the mapper returns. Any type other than "UP" (any case)
		// counts as down, and nothing happens when no neighbour exists.
		Map<String, Object> formRow = getFormRow(row_id);
		List<Map<String, Object>> list = null;
		if (type.equalsIgnoreCase("UP"))
			list = dao.list(formRow, this.sqlPackage + ".formNextUpRow");
		else {
			list = dao.list(formRow, this.sqlPackage + ".formNextDownRow");
		}
		if (list != null && list.size() > 0) {
			Map<String,Object> data = new HashMap<String,Object>();
			data.put("FORMROW_ID", formRow.get("FORMROW_ID"));
			// A row at 3 and its neighbour at 4 trade orders to become 4 and 3.
			data.put("FORMROW_ORDER", list.get(0).get("FORMROW_ORDER"));
			this.saveTableRecord("JDP_EFORM_FORMROW", Arrays.asList("FORMROW_ID"), data);
			data.clear();
			data.put("FORMROW_ID", list.get(0).get("FORMROW_ID"));
			data.put("FORMROW_ORDER", formRow.get("FORMROW_ORDER"));
			this.saveTableRecord("JDP_EFORM_FORMROW", Arrays.asList("FORMROW_ID"), data);
		}
	}

	/**
	 * 合并表格单元
	 * @param merge_id
	 * @param rowspan
	 * @param colspan
	 * @param deleteIds
	 * @throws Exception 
	 */
	@Transactional
	public void mergeTd(String merge_id, String rowspan, String colspan,
			String[] deleteIds) throws Exception {
		// The surviving td gets the spans. Each absorbed td has its controls renumbered past the
		// survivor's current maximum, moved into the survivor, and is flagged IS_BE_MERGED with
		// its spans cleared.
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("FORMTD_ID", merge_id);
		data.put("FORMTD_ROWSPAN", rowspan);
		data.put("FORMTD_COLSPAN", colspan);
		this.saveTableRecord("JDP_EFORM_FORMTD", Arrays.asList("FORMTD_ID"), data);
		
		for(String deleteId : deleteIds){
			// The maximum is read again on every pass, so controls from each absorbed td land
			// after those already moved in.
			int maxOrder = this.getTdMaxCellOrder(merge_id);
			if(maxOrder > 0){
				data.clear();
				data.put("FORMTD_ID", deleteId);
				data.put("MAX_ORDER", maxOrder);
				dao.update(data, this.sqlPackage + ".updateCellOrderByTdId");
			}
			data.clear();
			data.put("FORMTD_ID", deleteId);
			data.put("MERGE_ID", merge_id);
			dao.update(data, this.sqlPackage + ".mergeTdCell");
			data.clear();
			data.put("FORMTD_ID", deleteId);
			data.put("FORMTD_COLSPAN", "");
			data.put("FORMTD_ROWSPAN", "");
			data.put("IS_BE_MERGED", 1);
			this.saveTableRecord("JDP_EFORM_FORMTD", Arrays.asList("FORMTD_ID"), data);
		}
	}

	/**
	 * 移动控件-上下
	 * @param cell_id
	 * @param type
	 * @throws Exception 
	 */
	@Transactional
	public void moveTableTdCell(String cell_id, String type) throws Exception {
		// Swaps orders with the first neighbour the mapper returns within the td; any type other
		// than "UP" means down.
		Map<String, Object> formCell = getFormCell(cell_id);
		List<Map<String, Object>> list = null;
		if (type.equalsIgnoreCase("UP"))
			list = dao.list(formCell, this.sqlPackage + ".tdNextUpCell");
		else {
			list = dao.list(formCell, this.sqlPackage + ".tdNextDownCell");
		}
		if (list != null && list.size() > 0) {
			Map<String,Object> data = new HashMap<String,Object>();
			data.put("FORMCELL_ID", formCell.get("FORMCELL_ID"));
			data.put("FORMCELL_ORDER", list.get(0).get("FORMCELL_ORDER"));
			this.saveTableRecord("JDP_EFORM_FORMCELL", Arrays.asList("FORMCELL_ID"), data);
			data.clear();
			data.put("FORMCELL_ID", list.get(0).get("FORMCELL_ID"));
			data.put("FORMCELL_ORDER", formCell.get("FORMCELL_ORDER"));
			this.saveTableRecord("JDP_EFORM_FORMCELL", Arrays.asList("FORMCELL_ID"), data);
		}
	}

	/**
	 * 移动控件-到单元格
	 * @param cell_id
	 * @param td_id
	 * @throws Exception 
	 */
	@Transactional
	public void moveTableTdCellTo(String cell_id, String td_id) throws Exception {
		Map<String, Object> formTd = getTd(td_id);
		if(formTd != null && !formTd.isEmpty()){
			// The control is appended to the end of the target td, at the current maximum plus
			// one; an unknown td leaves everything unchanged.
			int maxOrder = this.getTdMaxCellOrder(td_id);
			Map<String,Object> data = new HashMap<String,Object>();
			data.put("FORMCELL_ID", cell_id);
			data.put("FORMTD_ID", td_id);
			data.put("FORMCELL_ORDER", maxOrder + 1);
			dao.update(data, this.sqlPackage + ".updateTdCell");
			dao.update(data, this.sqlPackage + ".updateFormCellOrder");
		}
	}

	/**
	 * Imports the first sheet. Each sheet row becomes a new form row after the existing ones, and
	 * each column becomes a td with merge spans. Each non-empty cell's text becomes a LABEL
	 * control linked to its td. All inserts are collected and run in one batch at the end. It
	 * always returns null.
	 */
	@Transactional
	public String importExcelToForm(String formId, Workbook workbook, String isCleanForm) throws Exception {
		
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("FORM_ID", formId);
		Map<String, Object> form = dao.get(params, this.sqlPackage + ".form");
		
		Sheet sheet = workbook.getSheetAt(0);
		
		// getLastRowNum is zero-based, so a sheet with rows 0 to 9 gives 10.
		int rows = sheet.getLastRowNum() + 1;
		int cols = sheetMaxCols(sheet);
		// Every imported row gets as many tds as the wider of the form and the sheet, so it lines
		// up with the existing rows.
		int tableCols = Integer.parseInt(form.get("TABLE_COL_NUM").toString()) > cols ? Integer.parseInt(form.get("TABLE_COL_NUM").toString()) : cols;
		if("true".equals(isCleanForm)){
			this.cleanForm(formId);
			// Clearing resets the form to the sheet's width and creates a new base row before any
			// imported rows are numbered.
			form.put("TABLE_COL_NUM", cols);
			this.initTable(form);
			tableCols = cols;
		}
		List<String> sqlList = new ArrayList<String>();
		// Read after initTable, so after a clear the base row keeps order 1 and imported rows
		// start at 2.
		int formMaxRowOrder = this.getFormMaxRowOrder(formId);
		for(int i=0;i<rows;i++){
			Row row = sheet.getRow(i);
			Map<String,Object> formrow = new HashMap<String, Object>();
			String FORMROW_ID = PKUtil.uuid();
			formrow.put("FORMROW_ID", FORMROW_ID);
			formrow.put("FORM_ID", formId);
			formrow.put("FORMROW_ORDER", formMaxRowOrder + i + 1);
			for(int j=0;j<tableCols;j++){
				Map<String,Object> formtd = new HashMap<String, Object>();
				String FORMTD_ID = PKUtil.uuid();
				formtd.put("FORMTD_ID", FORMTD_ID);
				formtd.put("FORMROW_ID", FORMROW_ID);
				formtd.put("FORM_ID", formId);
				formtd.put("FORMTD_ORDER", j+1);
				// Merge information is worked out for every td position, including positions with
				// no Row object.
				setTdMergeInfo(sheet, i,j , formtd);// 被合并的单元格可能不在行中
				if(row != null && row.getLastCellNum() > j){// 空行没有Row
					String cellValue = new DataFormatter().formatCellValue(row.getCell(j));// 无单元格为空，数字等按显示文本
					if(!Tool.isNull(cellValue)){
						Map<String,Object> formcell = new HashMap<String, Object>();
						String FORMCELL_ID = PKUtil.uuid();
						formcell.put("FORMCELL_ID", FORMCELL_ID);
						formcell.put("FORMROW_ID", FORMROW_ID);
						formcell.put("FORM_ID", formId);
						formcell.put("FORMCELL_DESCR", cellValue);
						formcell.put("FORMCELL_TYPECODE", "LABEL");
						formcell.put("FORMCELL_WIDTH", "12");
						// Each imported td holds at most one control, so every label gets order 1.
						formcell.put("FORMCELL_ORDER", "1");
						formcell.put("FORMCELL_LABLEWIDTH", "0");
						formcell.put("FORMCELL_LABEL_SHOWLINE", "false");
						if(cellAlignMap.get(row.getCell(j).getCellStyle().getAlignment().getCode()) != null){
							formcell.put("FORMCELL_LABEL_ALIGN", cellAlignMap.get(row.getCell(j).getCellStyle().getAlignment().getCode()));
						}else{
							formcell.put("FORMCELL_LABEL_ALIGN", "left");
						}
						sqlList.add(SqlUtils.getInsertSql("JDP_EFORM_FORMCELL", formcell));
						
						Map<String,Object> td_cell = new HashMap<String, Object>();
						td_cell.put("FORMTD_ID", FORMTD_ID);
						td_cell.put("FORMCELL_ID", FORMCELL_ID);
						sqlList.add(SqlUtils.getInsertSql("JDP_EFORM_FORMTD_FORMCELL", td_cell));
					}
				}
				sqlList.add(SqlUtils.getInsertSql("JDP_EFORM_FORMTD", formtd));
			}
			sqlList.add(SqlUtils.getInsertSql("JDP_EFORM_FORMROW", formrow));
		}
		params.clear();
		params.put("FORM_ID", formId);
		params.put("TABLE_COL_NUM", cols);
		// This runs before the batch, so it adds tds only to rows that already existed; the
		// imported rows were built with tableCols tds already.
		this.saveTableForm(params);
		
		if("true".equals(isCleanForm)){
			params.clear();
			params.put("FORM_ID", formId);
			params.put("IS_BASE_ROW", "true");
			Map<String, Object> baseRow = super.getMapFromTable("JDP_EFORM_FORMROW", params);
			params.clear();
			params.put("FORMROW_ID", baseRow.get("FORMROW_ID"));
			List<Map<String,Object>> td_list = super.getListFromTable("JDP_EFORM_FORMTD", params, Arrays.asList("FORMTD_ORDER"));
			for(int i=0;i<cols-1;i++){
				// POI column widths are in 1/256 of a character, and dividing by 32 gives the px
				// value stored here; 2048 becomes "64px". Only the first cols-1 base tds get a
				// width.
				td_list.get(i).put("FORMTD_WIDTH", (sheet.getColumnWidth(i)/32)+"px");
				this.saveTableRecord("JDP_EFORM_FORMTD", Arrays.asList("FORMTD_ID"), td_list.get(i));
			}
		}
		
		if(sqlList != null && sqlList.size() > 0){
			// The import inserts run last, after the form's column count and base widths are set.
			batchSqlUpdate(sqlList);
		}
		return null;
	}
	
	/**
	 * The first merged region that contains the cell decides. Its top-left cell gets the spans and
	 * every other cell in it is flagged as merged. A region over rows 0-1 and columns 0-2 gives
	 * (0,0) rowspan 2 and colspan 3, and flags (1,2).
	 */
	private void setTdMergeInfo(Sheet sheet, int row, int column, Map<String, Object> formtd) { 
		int sheetMergeCount = sheet.getNumMergedRegions(); 
		for (int i = 0; i < sheetMergeCount; i++) { 
			CellRangeAddress range = sheet.getMergedRegion(i); 
			int firstColumn = range.getFirstColumn(); 
			int lastColumn = range.getLastColumn(); 
			int firstRow = range.getFirstRow(); 
			int lastRow = range.getLastRow(); 
			if(row >= firstRow && row <= lastRow){ 
				if(column >= firstColumn && column <= lastColumn){
					if(row == firstRow && column == firstColumn){
						formtd.put("FORMTD_ROWSPAN", lastRow - firstRow + 1);
						formtd.put("FORMTD_COLSPAN", lastColumn - firstColumn + 1);
					}else{
						formtd.put("IS_BE_MERGED", 1);
					}
					break;
				} 
			} 
		} 
	} 

	@Transactional
	public void cleanForm(String formId) throws Exception {
		// Links between tds and controls are deleted first, then controls, tds and rows, children
		// before parents.
		dao.delete(formId, this.sqlPackage + ".deleteTdCellRelatioinByFormId");
		deleteTableRecords("JDP_EFORM_FORMCELL", "FORM_ID", formId);
		deleteTableRecords("JDP_EFORM_FORMTD", "FORM_ID", formId);
		deleteTableRecords("JDP_EFORM_FORMROW", "FORM_ID", formId);
	}
	
	public void initForm(String formId, int colsNum){
		Map<String,Object> keyMap = new HashMap<String,Object>();
		keyMap.put("FORM_ID", formId);
		Map<String,Object> formMap = dao.get(keyMap, this.sqlPackage + ".form");//表单
		List<Map<String,Object>> row_list = super.getListFromTable("JDP_EFORM_FORMROW", keyMap, Arrays.asList("FORMROW_ORDER"));
		List<Map<String,Object>> cell_list = dao.list(keyMap, this.sqlPackage + ".formcells");//行控件
		
	}
	
	private int sheetMaxCols(Sheet sheet){
		// The widest lastCellNum among the rows that exist; 0 for an empty sheet, and -1 from a
		// row with no cells never exceeds it.
		int maxCols = 0;
		for(int i=0; i<=sheet.getLastRowNum(); i++){
			if(sheet.getRow(i) != null && maxCols < sheet.getRow(i).getLastCellNum())
				maxCols = sheet.getRow(i).getLastCellNum();
		}
		return maxCols;
	}
	
	/**
	 * Re-indents exported HTML: tabs are removed, each line is trimmed, and every line after the
	 * first gets nine tabs plus the depth getIndent works out from it and the line before.
	 */
	private String getFormatHtml(String html) {
        html = leftTrim(html.replaceAll("\t", ""));
        StringBuilder rstSb = new StringBuilder();
        Pattern pattern = Pattern.compile("\r\n");
        Matcher matcher = pattern.matcher(html);
        // The find result is not checked; matcher.end() throws unless the text contains a CRLF.
        matcher.find();
        int indent = 0;
        int start = 0;
        String str = html.substring(start, matcher.end());
        if (!"".equals(str.trim())) {
            rstSb.append(str);
        }
        start = matcher.end(); // 下区间的开始位置为上区间的结束位置;
        while (str != null) {
            if (matcher.find()) {
                String nextStr = html.substring(start, matcher.end());
                start = matcher.end();
                indent = getIndent(str, nextStr, indent);
                // 每行先加9个制表符，再按层级缩进
                for (int i = 0; i < 9; i++)
                    rstSb.append("\t");
                for (int i = 0; i < indent; i++)
                    rstSb.append("\t");
                str = nextStr;
                rstSb.append(str);
            } else {
                // 处理最后一行
                if (html.length() > start)
                    rstSb.append(html.substring(start));
                str = null;
            }
        }
        return rstSb.toString();
    }
	
	/**
	 * Splits on CRLF, trims each part and ends each with CRLF, including a last part that had
	 * none; blank lines stay as empty lines.
	 */
	private static String leftTrim(String html) {
        StringBuilder rstSb = new StringBuilder();
        Pattern pattern = Pattern.compile("\r\n");
        Matcher matcher = pattern.matcher(html);
        matcher.find();
        int start = 0;
        String str = html.substring(start, matcher.end()).trim();
        rstSb.append(str).append("\r\n");
        start = matcher.end();
        while (str != null) {
            if (matcher.find()) {
                String nextStr = html.substring(start, matcher.end()).trim();
                start = matcher.end();
                str = nextStr;
                rstSb.append(str).append("\r\n");
            } else {
                if (html.length() > start)
                    rstSb.append(html.substring(start).trim()).append("\r\n");
                str = null;
            }
        }
        return rstSb.toString();
    }
	
	/**
	 * Works out the next line's depth from the current line and the next one. An opening tag left
	 * open adds one, and one whose attributes run onto the next line adds two. Closing lines and
	 * content lines ending in ">" take depth away. Any exception is printed and the depth is
	 * returned unchanged.
	 */
	private int getIndent(String str, String nextStr, int indent) {
        try {
            if (str.startsWith("<") && !str.startsWith("</")) {// 开始标签
                // Gets the tag name: "<td>\r\n" becomes "<td \r\n", the first space is at index 3,
                // and so "td" is used.
                String tag = str.substring(1, str.replaceAll(">"," ").indexOf(" "));
                if (str.endsWith("/>\r\n") || str.endsWith("</" + tag + ">\r\n") || str.contains("</" + tag)) {
                    if (nextStr.startsWith("</"))
                        indent--;
                } else {
                    if (str.endsWith(">\r\n")) {
                        if (!nextStr.startsWith("</"))
                            indent++;
                    } else {
                        indent += 2;
                    }
                }
            } else {
                if (nextStr.startsWith("</")) {// 结束标签
                    if (str.endsWith("/>\r\n"))
                        indent -= 2;
                    indent--;
                } else {
                    if (!str.startsWith("<")) { // 标签内容所在行
                        if (str.endsWith(">\r\n")) {
                            if (str.endsWith("/>\r\n"))
                                indent--;
                            indent--;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return indent;
    }
	
	/**
	 * 查询表的主键信息
	 * @param tableId
	 * @return
	 */
	public List<Map<String,Object>> getTablePrimaryColumn(String tableId){
		Map<String, Object> queryMap = new HashMap<String, Object>();
		queryMap.put("TABLE_ID", tableId);
		// Selects the primary key columns of a metadata table by its TABLE_ID, through the same
		// statement the renderers use.
		return this.dao.list(queryMap, sqlPackage + ".getTablePrimaryColumn");//查询主键值
	}
	
}
