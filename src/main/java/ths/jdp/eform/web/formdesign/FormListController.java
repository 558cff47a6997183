/*
 * Serves the pages that list, view, edit, save and delete records of designed business forms, plus
 * the page for customizing list columns. The list handlers share one pattern: they read the form
 * definition and title fields from FormListService, turn the request's form map into filter
 * conditions, and page the main table in the form's own data source. They then call
 * initNameByCode, which rewrites stored codes, dates and organisation codes into display values in
 * place. Code that runs against a form's data source switches DBContextHolder first and restores
 * the default source in a finally block. The path-variable mappings only delegate to the plain
 * ones.
 */
package ths.jdp.eform.web.formdesign;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.sql.TIMESTAMP;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.api.BpmApi;
import ths.jdp.api.OuApi;
import ths.jdp.api.model.ClientInstanceBean;
import ths.jdp.api.tool.BpmUtils;
import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.core.model.FormModel;
import ths.jdp.core.web.LoginCache;
import ths.jdp.core.web.base.BaseController;
import ths.jdp.custom.util.Tool;
import ths.jdp.eform.model.EformColumnsModel;
import ths.jdp.eform.model.EformRowModel;
import ths.jdp.eform.model.EformTableModel;
import ths.jdp.eform.service.components.tree.TreeService;
import ths.jdp.eform.service.formdesign.BpmListService;
import ths.jdp.eform.service.formdesign.FormDesignService;
import ths.jdp.eform.service.formdesign.FormListService;
import ths.jdp.eform.service.settings.dictionary.DictionaryUtils;
import ths.jdp.eform.web.common.EformCommonService;
import ths.jdp.util.PKUtil;
import ths.jdp.util.SqlUtils;

/**
 * 表单列表Controller
 *
 */
@Controller
public class FormListController extends BaseController {

	/**
	 * Supplies form definitions, list titles, record loading, paging, deletes and batch SQL saves.
	 */
	@Autowired
	private FormListService formListService;

	/**
	 * Supplies form cells, their dictionary codes, table keys for a business key, and form
	 * properties.
	 */
	@Autowired
	private FormDesignService formDesignService;
	
	/**
	 * Used only through initDictionarys, which merges plain and SQL dictionaries with the current
	 * form values.
	 */
	@Autowired
	private EformCommonService eformCommonService;
	
	/**
	 * Used by initNameByCode to turn area and trade codes into names through the mapper chosen by
	 * "mapperid".
	 */
	@Autowired
	private TreeService treeService;
	
	/**
	 * Pages workflow-bound records in openFormBpmList, using the TABLE_CODE and INSTANCE_SQL
	 * entries placed in the form map.
	 */
	@Autowired
	private BpmListService bpmListService;
	
	/**
	 * Created directly rather than injected; initNameByCode uses it to turn user, department,
	 * role, position and group codes into names.
	 */
	private OuApi ouApi = new OuApi();


	/**
	 * 删除记录
	 * @return
	 */
	@RequestMapping("/eform/formdesign/formdesign_main_desgin_listhtml_delete")
	@ResponseBody
	public String delete(@RequestParam Map<String, String> paramMap) throws Exception {
		// All four values come straight from request parameters, and a missing one is passed on as
		// null.
		String dataSource = paramMap.get("dataSource");
		String tableName = paramMap.get("table_name");
		String pkName = paramMap.get("pk_name");
		String ids = paramMap.get("id");
		// The data source is switched before the delete so that it runs on the business form's
		// database. Any exception is printed and reported to the client as the text "error"
		// instead of being thrown.
		try {
			// 切换数据源
			DBContextHolder.setDataSource(dataSource);
			// 删除表记录
			formListService.deleteTableRecords(tableName, pkName, ids);
		} catch (Exception ex) {
			ex.printStackTrace();
			return "error";
		}finally {
			// Restores the default source on success and on failure, so later queries are not left
			// on the form's data source.
			DBContextHolder.setDefaultSource();
		}
		return "success";
	}

	
	/**
	 * 打开表单编辑dialog
	 *
	 * @return
	 */
	@RequestMapping("/eform/formdesign/formdesign_main_desgin_listhtml_edit")
	public ModelAndView edit(EformTableModel eformTableModel,String formId,String mainTableCode,String taskId,String processDefKey,String businessKey, FormModel eformVariable) throws Exception {
		ModelAndView mav = new ModelAndView("eform/formdesign/formdesign_main_desgin_listhtml_edit");
		mav.addObject("formId", formId);
		mav.addObject("mainTableCode", mainTableCode);
		mav.addObject("taskId", taskId);
		mav.addObject("processDefKey", processDefKey);
		String formParam = "";
		// Builds form[key]=value pairs from the bound form map in that map's iteration order, URL
		// encoding each value after String.valueOf. For example, {A=1, B=x y} gives
		// "&form[A]=1&form[B]=x+y".
		for(String key:eformVariable.getForm().keySet()){
			formParam += "&form[" + key + "]=" + URLEncoder.encode(String.valueOf(eformVariable.getForm().get(key)), "UTF-8");
		}
		// Drops the leading "&". An empty form map leaves an empty string.
		formParam = formParam.length() > 0 ? formParam.substring(1) : formParam;
		//未传入业务主键时生成新的主键值
		if(Tool.isNull(businessKey)){
			// With no business key supplied, a fresh UUID is used, so the dialog works on a new
			// record.
			businessKey = PKUtil.uuid();
		}
		// Keys are looked up from the form definition only when the request bound no single-row
		// tables. A null formId skips the lookup and leaves the model as it was bound.
		if(eformTableModel.getTable().isEmpty() && formId != null){
			formDesignService.getTableKeysByFormId(formId, businessKey, eformTableModel);
		}
		// The table-key pairs come first, and their trailing "&" joins them to the form pairs. The
		// business key comes last and is encoded once here, whereas getTableKeys encodes each key
		// value twice.
		mav.addObject("formParam", getTableKeys(eformTableModel) + formParam + "&businessKey="+ URLEncoder.encode(businessKey,("UTF-8")));
		mav.addObject("form", eformVariable.getForm());
		return mav;
	}

	/**
	 * 打开表单明细dialog
	 *
	 * @return
	 */
	@RequestMapping("/eform/formdesign/formdesign_main_desgin_listhtml_detail")
	public ModelAndView detail(String formId, String businessKey, HttpServletRequest request, FormModel eformVariable) throws Exception {
		ModelAndView mav = null;
		// DESIGN_MODEL in the form definition picks the template. The TABLE layout only needs
		// formParam, while every other value, including a missing one, gets the grouped layout
		// assembled below.
		Map<String,Object> form = formListService.getForm(formId);
		if (form.get("DESIGN_MODEL") != null && "TABLE".equals(form.get("DESIGN_MODEL").toString())) {
			// 表格模式
			mav = new ModelAndView("eform/formdesign/formdesign_main_design_table_detail");
			mav.addObject("formId", formId);
			String formParam = "";
			for(String key:eformVariable.getForm().keySet()){
				formParam += "&form[" + key + "]=" + URLEncoder.encode(String.valueOf(eformVariable.getForm().get(key)), "UTF-8");
			}
			formParam = formParam.length() > 0 ? formParam.substring(1) : formParam;
			EformTableModel eformTableModel = new EformTableModel();
			// Unlike edit, businessKey is not checked here, so table mode needs it:
			// URLEncoder.encode throws on null.
			formDesignService.getTableKeysByFormId(formId, businessKey, eformTableModel);
			mav.addObject("formParam", getTableKeys(eformTableModel) + formParam + "&businessKey="+ URLEncoder.encode(businessKey,("UTF-8")));
			mav.addObject("form", eformVariable.getForm());
		} else {
			// 分组模式
			mav = new ModelAndView("eform/formdesign/formdesign_main_design_listhtml_detail");
			// Copies each request parameter not already bound into the form map. A parameter with
			// several values is stored as its String array, and a single value is stored as a
			// plain string.
			Enumeration params = request.getParameterNames();
			String dataSource = request.getParameter("dataSource");
			while(params.hasMoreElements()){
				String name = params.nextElement().toString();
				String[] value = request.getParameterValues(name);
				if(value != null && !eformVariable.getForm().containsKey(name)){
					if(value.length > 1){
						eformVariable.getForm().put(name, value);
					}else{
						eformVariable.getForm().put(name, value[0]);
					}
				}
			}
			// Without a business key, no rows, record data or dictionaries are added, and the
			// grouped view receives no model objects at all.
			if(!Tool.isNull(businessKey)){
				businessKey = URLDecoder.decode(businessKey, "UTF-8");
				EformTableModel eformTableModel = new EformTableModel();
				// First the key entries for this business key are filled in from the form
				// definition, then the record's column values are loaded from dataSource into the
				// same model.
				formDesignService.getTableKeysByFormId(formId, businessKey, eformTableModel);
				formListService.getEformTableModel(eformTableModel, dataSource);
				//行
				Map<String, Object> keyMap = new HashMap<String, Object>();
				keyMap.put("FORM_ID", formId);
				List<Map<String, Object>> row_list = formListService.getListFromTable("JDP_EFORM_FORMROW",keyMap,Arrays.asList("FORMROW_ORDER"));
				//当前表单的所有字段
				List<Map<String, Object>> cell_list = formDesignService.formcells(formId);
				//叠加表对应的字段
				Map<String,List<Map<String, Object>>> table_cell_lists = new HashMap<String, List<Map<String, Object>>>();
				//将字段拼到所对应的行中
				for(Map<String, Object> row : row_list){
					// Every cell is revisited for every row, so its FIELD_* aliases are written
					// again on each pass. The aliases copy designer cell properties onto the names
					// initNameByCode reads, and FIELD_TRANSDIC "1" switches translation on. Each
					// cell needs FORMCELL_TYPECODE and FORMROW_ID, otherwise toString throws.
					for(Map<String, Object> cell : cell_list){
						cell.put("FIELD_INPUTTYPE", cell.get("FORMCELL_TYPECODE"));
						cell.put("FIELD_DATETYPE", cell.get("FORMCELL_DATETYPE"));
						cell.put("FIELD_TRANSDIC", "1");
						cell.put("FIELD_DICTIONARY", cell.get("FORMCELL_DICTIONARY"));
						// 非隐藏数据导航项,如果当前字段的FORMROW_ID和当前行的FORMROW_ID一致，则该字段放入当前行的FORMCELLS属性中
						if(!"INPUTHIDDEN".equals(cell.get("FORMCELL_TYPECODE").toString())
								&& cell.get("FORMROW_ID").toString().equals(row.get("FORMROW_ID").toString())){
							// 表格子字段信息
							if ("TABLE".equals(cell.get("FORMCELL_TYPECODE").toString())) {
								// A TABLE cell stands for a sub-table. Its own cells are nested
								// under FORMCELLS and also stored under "schema.code", so the
								// multi-row translation below can find them by the multirowtable
								// key.
								List<Map<String, Object>> table_cell_list = formDesignService.tableformcells(cell.get("FORMCELL_ID").toString());
								table_cell_lists.put(cell.get("TABLE_SCHEMA").toString()+"."+cell.get("TABLE_CODE").toString(), table_cell_list);
								cell.put("FORMCELLS", table_cell_list);
								// 获取子表中主键字段编码
								List<Map<String, Object>>  primaryColumns = formDesignService.getTablePrimaryColumn(cell.get("FIELD_ID").toString());
								// When several primary columns are returned, only the first one's
								// FIELD_CODE is kept.
								if(primaryColumns != null && primaryColumns.size() > 0){
									cell.put("PRIMARY_FIELD_CODE", primaryColumns.get(0).get("FIELD_CODE"));
								} 
							}
							// 如果当前行存在FORMCELLS属性则直接添加，不存在则新建列表再添加
							if(row.containsKey("FORMCELLS")){
								// The existing list is appended in place, and the put stores that
								// same list again.
								List<Map<String, Object>> rowFormCells = (List<Map<String, Object>>)row.get("FORMCELLS");
								rowFormCells.add(cell);
								row.put("FORMCELLS", rowFormCells);
							} else {
								List<Map<String, Object>> rowFormCells = new ArrayList<Map<String, Object>>();
								rowFormCells.add(cell);
								row.put("FORMCELLS", rowFormCells);
							}
						}
					}
				}
				// Collects the dictionary codes used by the form's cells and resolves them into
				// plain and SQL dictionary lists. These are then merged with the current form
				// values so that cascaded choices match the record.
				List<String> fieldDictionarys = formDesignService.getDictionaryList(formDesignService.getFormCellsByFormId(formId));
				Map<String, List<Map<String,String>>> dictionarys_map = DictionaryUtils.getDictionarysByCodes(fieldDictionarys);
				Map<String, List<Map<String,String>>> sql_dictionarys_map = DictionaryUtils.getSqlDictionarysByCodes(fieldDictionarys);
				Map<String, List<Map<String,String>>> dictionarys = eformCommonService.initDictionarys(dictionarys_map,sql_dictionarys_map,eformVariable.getForm());
				//根据字典code(或者id)将记录转换成字典name显示
				for(String key : eformTableModel.getTable().keySet()){
					// Each single-row table record is wrapped in a one-element page, because
					// initNameByCode only works on pages. Translation writes into the map returned
					// by getColumn(), using the full cell list of the form.
					Paging<Map<String, Object>> pageInfo = new Paging<Map<String, Object>>();
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					list.add(eformTableModel.getTable().get(key).getColumn());
					pageInfo.setList(list);
					initNameByCode(pageInfo, cell_list, dictionarys);
				}
				for(String key : eformTableModel.getMultirowtable().keySet()){
					Paging<Map<String, Object>> pageInfo = new Paging<Map<String, Object>>();
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					// A multi-row table's rows are gathered into one page so that all of them are
					// translated together.
					for(EformColumnsModel column : eformTableModel.getMultirowtable().get(key).getRow()){
						list.add(column.getColumn());
					}
					pageInfo.setList(list);
					// cell_list is replaced here, so multi-row tables are translated with their
					// sub-table cells only. A multirowtable key with no matching "schema.code"
					// TABLE cell is left untranslated.
					cell_list = table_cell_lists.get(key);
					if(cell_list != null){
						// Sub-table cells were not covered by the row loop above, so they get the
						// same FIELD_* aliases here before translation.
						for(Map<String, Object> cell : cell_list){
							cell.put("FIELD_INPUTTYPE", cell.get("FORMCELL_TYPECODE"));
							cell.put("FIELD_DATETYPE", cell.get("FORMCELL_DATETYPE"));
							cell.put("FIELD_TRANSDIC", "1");
							cell.put("FIELD_DICTIONARY", cell.get("FORMCELL_DICTIONARY"));
						}
						initNameByCode(pageInfo, cell_list, dictionarys);
					}
				}
				//返回前台赋值
				mav.addObject("rows", row_list);
				mav.addObject("table", eformTableModel.getTable());
				mav.addObject("multirowtable", eformTableModel.getMultirowtable());
				mav.addObject("businessKey", businessKey);
				mav.addObject("onlyView", request.getParameter("onlyView"));
				mav.addObject("jdpEformForm", formDesignService.getFormProp(formId));
			}
		}
		return mav;
	}

	/**
	 * 分组表单保存
	 *
	 * @param
	 * @return
	 */
	@RequestMapping("/eform/formdesign/formdesign_main_desgin_listhtml_save")
	@ResponseBody
	public String save(EformTableModel eformTableModel,String dataSource) throws Exception {
		// The service turns the bound model into SQL statements, which are printed to standard
		// output. They run as one batch on dataSource only when at least one was produced, and an
		// empty list still answers "success". Unlike delete, exceptions from the batch are thrown
		// to the caller.
		List<String> sql_list = formListService.getSqlListFromEformTableModel(eformTableModel, dataSource);
		System.out.println("保存表单执行的SQL语句开始----------------------------------------------------");
		for(int i = 0 ; i < sql_list.size() ; i++){
			System.out.println(sql_list.get(i));
		}
		System.out.println("保存表单执行的SQL语句结束----------------------------------------------------");
		if (sql_list.size() > 0) {
			// 在业务表单所在数据源(dataSource)执行
			formListService.batchSqlUpdate(sql_list, dataSource);
		}
		return "success";
	}

	/**
	 * 所有主键字段信息
	 * @return
	 */
	private String getTableKeys(EformTableModel eformTableModel) throws Exception{
		// Each pair written ends with "&", so the result either ends with "&" or is empty when the
		// model has no keys.
		StringBuilder sb = new StringBuilder();
		// 单条记录
		if(!eformTableModel.getTable().isEmpty()){
			for(String key : eformTableModel.getTable().keySet()){
				for(String columnKey : eformTableModel.getTable().get(key).getKey().keySet()){
					String value = eformTableModel.getTable().get(key).getKey().get(columnKey).toString();
					// Key values are URL encoded twice. For example, "a b" becomes "a+b" and then
					// "a%2Bb", and "a/b" becomes "a%2Fb" and then "a%252Fb". A null key value
					// makes toString throw.
					sb.append("table[").append(key).append("].key[").append(columnKey).append("]=").append(URLEncoder.encode(URLEncoder.encode(value, "UTF-8"), "UTF-8")).append("&");
				}
			}
		}
		// 多记录
		if(!eformTableModel.getMultirowtable().isEmpty()){
			for(String key : eformTableModel.getMultirowtable().keySet()){
				EformRowModel eformRowModel = eformTableModel.getMultirowtable().get(key);
				for(String columnKey : eformRowModel.getKey().keySet()){
					String value = eformRowModel.getKey().get(columnKey).toString();
					// Multi-row keys use the same double encoding as single-row keys, under the
					// multirowtable prefix.
					sb.append("multirowtable[").append(key).append("].key[").append(columnKey).append("]=").append(URLEncoder.encode(URLEncoder.encode(value, "UTF-8"), "UTF-8")).append("&");
				}
				// 子表字段排序
				ArrayList<String> orderByList = eformRowModel.getOrderby();
				if(orderByList != null && orderByList.size() > 0){
					int count = 0;
					for(String orderBy : orderByList){
						// Sort entries are numbered from 0 and appended without encoding. For
						// example, ["F1 ASC","F2"] for table T gives
						// "multirowtable[T].orderby[0]=F1 ASC&multirowtable[T].orderby[1]=F2&".
						sb.append("multirowtable[").append(key).append("].orderby[").append(count).append("]=").append(orderBy).append("&");
						count ++ ;
					}
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * 初始化表单列表并跳转到列表页面
	 *
	 * @param
	 * @return
	 */
	@RequestMapping("/eform/formdesign/initFormList")
	public void initFormList(HttpServletRequest request, HttpServletResponse response, FormModel formModel) throws Exception{
		// hideQuery为空时使用空串
		String hideQuery = request.getParameter("hideQuery") == null ? "" : request.getParameter("hideQuery");
		// The service prepares the list settings from the submitted form map. The redirect then
		// chooses the workflow list when TYPE is "1" and the plain list for any other value,
		// always with showDesign=true.
		formListService.initFormList(formModel.getForm());
		if("1".equals(formModel.getString("TYPE"))){
			response.sendRedirect(request.getContextPath()+"/eform/formdesign/openFormBpmList.vm?formId="+formModel.getString("FORM_ID")+"&showDesign=true&hideQuery="+hideQuery);
		}else{
			response.sendRedirect(request.getContextPath()+"/eform/formdesign/openFormList.vm?formId="+formModel.getString("FORM_ID")+"&showDesign=true&hideQuery="+hideQuery);
		}
	}
	
	@RequestMapping("/eform/formdesign/openFormList")
	public ModelAndView openFormList(HttpServletRequest request, String formId, Paging<Map<String, Object>> pageInfo, FormModel formModel) throws Exception {
		// Paged list of a form's main table, filtered by the submitted form map and shown with
		// dictionary names.
		ModelAndView result = new ModelAndView("eform/formdesign/formdesign_main_desgin_listhtml");
		System.out.println("DBContextHolder.getDataSource():"+DBContextHolder.getDataSource());
		// String.valueOf turns a missing column into the text "null", so these four strings are
		// never null.
		Map<String, Object> form = formListService.getForm(formId);
		String table_datasource =  String.valueOf(form.get("TABLE_DATASOURCE"));
		String mainTableCode = String.valueOf(form.get("TABLE_CODE"));
		String mainTableId =  String.valueOf(form.get("TABLE_ID"));
		String tableSchema = String.valueOf(form.get("TABLE_SCHEMA"));
		List<Map<String, Object>> titleList = formListService.getFormTitleList(formId);
		List<String> field_code_list = new ArrayList<String>();
		Map<String, Boolean> isDictionaryField = new HashMap<String, Boolean>();
		String mainPkColumn = "";
		if (titleList != null && titleList.size() > 0) {
			// Gathers every list field code and marks the fields that have a dictionary. The sort
			// fallback is a primary field that belongs to the main table, and when there are
			// several, the last one in title order wins.
			for(int i = 0 ; i < titleList.size() ; i ++){
				String field_isprimary = String.valueOf(titleList.get(i).get("FIELD_ISPRIMARY"));
				String field_code = String.valueOf(titleList.get(i).get("FIELD_CODE"));
				String table_id = String.valueOf(titleList.get(i).get("TABLE_ID"));
				if (mainTableId.equals(table_id) && "true".equalsIgnoreCase(field_isprimary)) {
					mainPkColumn = field_code;
				}
				field_code_list.add(field_code);
				if(!Tool.isNull(String.valueOf(titleList.get(i).get("FIELD_DICTIONARY")))){
					isDictionaryField.put(field_code, true);
				}
			}
		}
		Map<String, Object> queryMap = formModel.getForm();
		if (mainTableCode != null) {
			List<String> pkid_list = new ArrayList<String>();
			Map<String, Object> compare_map = new HashMap<String, Object>();
			Map<String, Object> data_map = new HashMap<String, Object>();
			//页面查询条件处理
			for(Map.Entry<String, Object> entry : queryMap.entrySet()){
				// 添加查询字段filed_code_list.contains用于判断界面中是否存在该筛选字段
				if(!entry.getKey().endsWith(":_DATE_") && !entry.getKey().endsWith("_THSNAME") && !Tool.isNull(String.valueOf(entry.getValue())) && field_code_list.contains(entry.getKey())) {
					// Each field is listed once. A dictionary field is marked for "=" comparison
					// and any other field for "like", with the submitted value stored in data_map.
					// For example, NAME=abc becomes a like filter, and STATUS=1 on a dictionary
					// field becomes an equality filter.
					if(!pkid_list.contains(entry.getKey())){
						pkid_list.add(entry.getKey());
						// 字典使用=查询
						if (isDictionaryField.containsKey(entry.getKey())) {
							compare_map.put(entry.getKey(),"=");
						} else {
							compare_map.put(entry.getKey(),"like");
						}
						data_map.put(entry.getKey(),entry.getValue());
					}
				}else if(entry.getKey().endsWith(":_DATE_")){
					// A key "F:_DATE_" carries the date pattern for field F. Stripping the
					// 7-character suffix from "CREATE_TIME:_DATE_" gives CREATE_TIME. Its
					// comparison becomes "datelike:<dialect>:<pattern>", with the value taken from
					// CREATE_TIME itself, which must be a String.
					String pkid = entry.getKey().substring(0, entry.getKey().length()-":_DATE_".length());
					if(!Tool.isNull((String)queryMap.get(pkid)) && field_code_list.contains(pkid)){
						// The date comparison wins over a plain filter on the same field in either
						// map order. The plain branch skips fields already listed, and this branch
						// overwrites the comparison.
						if(!pkid_list.contains(pkid)){
							pkid_list.add(pkid);
						}
						String dialet = DBContextHolder.getDialet();
						compare_map.put(pkid,"datelike:"+dialet+":"+entry.getValue());
						data_map.put(pkid,queryMap.get(pkid));
					}
				}else{
					// Entries that are not filters still go into data_map but add no column to
					// pkid_list.
					data_map.put(entry.getKey(),entry.getValue());
				}
			}
			String sql=SqlUtils.getSelectSql(tableSchema+"."+mainTableCode, pkid_list, compare_map, data_map,null);
			// 未指定排序时使用主键排序
			if (!Tool.isNull(pageInfo.getOrderBy()) && isOrderByValid(pageInfo.getOrderBy(), field_code_list)) {
				// A requested ORDER BY is appended only after isOrderByValid accepts every part of
				// it.
				sql += " ORDER BY " + pageInfo.getOrderBy();
			}else{
				// An empty or rejected sort is replaced by the main primary field. pageInfo
				// carries that field to the paging query instead of the SQL text.
				pageInfo.setOrderBy(mainPkColumn);
			}
			//在表单对应的数据源中分页查询
			pageInfo = formListService.getPageFromSql(pageInfo, sql, table_datasource);
		}

		// Unlike initFormList, this value is passed on as is and may be null.
		String hideQuery = request.getParameter("hideQuery");//隐藏查询菜单
		List<String> fieldDictionarys = formDesignService.getDictionaryList(formDesignService.getFormCellsByFormId(formId));
		//下拉框字典数据
		Map<String, List<Map<String,String>>> dictionarys_map = DictionaryUtils.getDictionarysByCodes(fieldDictionarys);
		//下拉框SQL字典数据
		Map<String, List<Map<String,String>>> sql_dictionarys_map = DictionaryUtils.getSqlDictionarysByCodes(fieldDictionarys);
		//级联字典数据
		Map<String, List<Map<String,String>>> dictionarys = eformCommonService.initDictionarys(dictionarys_map,sql_dictionarys_map,formModel.getForm());
		//返回数据到前台页面
		result.addObject("dictionarys",dictionarys);
		result.addObject("loginName", LoginCache.getLoginUser(request).getLoginName());
		result.addObject("titleList", titleList);
		// Unlike the String.valueOf reads above, TABLE_SCHEMA must be present here or toString
		// throws.
		result.addObject("mainTableCode", form.get("TABLE_SCHEMA").toString()+"."+mainTableCode);
		result.addObject("mainPkColumn", mainPkColumn);
		result.addObject("formId", formId);
		result.addObject("pageInfo", pageInfo);
		result.addObject("form", formModel.getForm());
		result.addObject("dataSource", table_datasource);
		result.addObject("showDesign", request.getParameter("showDesign"));
		result.addObject("hideQuery", hideQuery);
		result.addObject("onlyView", request.getParameter("onlyView"));
		result.addObject("jdpEformForm", formDesignService.getFormProp(formId));
		// 根据字典code(或者id)将记录转换成字典name显示
		initNameByCode(pageInfo,titleList, dictionarys);
		// initNameByCode rewrote the records of the same pageInfo already added to the model, so
		// the view shows the translated values.
		return result;
	}

	
	@RequestMapping("/eform/formdesign/formListCustom")
	public ModelAndView formListCustom(String formId) {
		ModelAndView result = new ModelAndView("eform/formdesign/formdesign_main_desgin_listhtml_custom");
		List<Map<String, Object>> titleList = formListService.getFormTitleList(formId);
		//数据权限等级字典
		List<Map<String, String>> fieldViewLevelList = DictionaryUtils.getDictionarysByCode("FIELD_VIEW_LEVEL");
		result.addObject("formId", formId);
		result.addObject("titleList", titleList);
		result.addObject("fieldViewLevelList", fieldViewLevelList);
		result.addObject("jdpEformForm", formDesignService.getFormProp(formId));
		return result;
	}
	
	@RequestMapping("/eform/formdesign/formListCustom_save")
	@ResponseBody
	public String formListCustomSave(FormModel formModel) {
		// Passes the whole submitted form map to the service and answers "success" whenever no
		// exception is thrown.
		Map<String, Object> form = formModel.getForm();
		formListService.formListCustomSave(form);
		return "success";
	}
	
	/**
	 * 表单流程列表查询
	 * @param request
	 * @param formId
	 * @param pageInfo
	 * @param formModel
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/eform/formdesign/openFormBpmList")
	public ModelAndView openFormBpmList(HttpServletRequest request, String formId, Paging<Map<String, Object>> pageInfo, FormModel formModel) throws Exception {
		ModelAndView  result = new ModelAndView("eform/formdesign/formdesign_main_desgin_bpmlisthtml");
		Map<String, Object> form = formListService.getForm(formId);
		String table_datasource =  String.valueOf(form.get("TABLE_DATASOURCE"));
		String mainTableCode = String.valueOf(form.get("TABLE_CODE"));
		String tableSchema = String.valueOf(form.get("TABLE_SCHEMA"));
		Map<String, Object> requestMap = formModel.getForm();
		String handleState = (String)requestMap.get("HANDLE_STATE");
		if (handleState == null) {
			handleState = "V_JDP_BPM_TODO_TASKS";
		}
		String loginName = LoginCache.getLoginUser(request).getLoginName();
		List<Map<String, Object>> titleList = formListService.getFormTitleList(formId);
		List<String> field_code_list = new ArrayList<String>();
		Map<String, Boolean> isDictionaryField = new HashMap<String, Boolean>();
		String mainPkColumn = "";
		if (titleList != null && titleList.size() > 0) {
			// Unlike openFormList, any primary field counts here regardless of its table, and the
			// last one found wins.
			for(int i=0;i<titleList.size();i++){
				String field_isprimary = String.valueOf(titleList.get(i).get("FIELD_ISPRIMARY"));
				String field_code = String.valueOf(titleList.get(i).get("FIELD_CODE"));
				if ("true".equalsIgnoreCase(field_isprimary)) {
					mainPkColumn = field_code;
				}
				field_code_list.add(field_code);
				if(!Tool.isNull(String.valueOf(titleList.get(i).get("FIELD_DICTIONARY")))){
					isDictionaryField.put(field_code, true);
				}
			}
		}
		result.addObject("loginName", loginName);
		result.addObject("titleList", titleList);
		if (mainTableCode != null) {
			//根据权限查询当前流程集合查询与主键集合查询表单流程实例
			BpmApi bpmApi = BpmApi.getInstance();
			// The workflow API context comes from configuration, and toString throws if the
			// property is missing.
			String url = PropertyConfigure.getProperty("jdp.bpm.api.context").toString();
			String processDefKey = form.get("BPM_PROC_KEY").toString();
			// BPM_PROC_KEY may list several process keys separated by commas. For example, "a,b"
			// queries the tasks of both a and b.
			List<String> processDefinitionKeys = Arrays.asList(processDefKey.split(","));
			List<LinkedHashMap<String, Object>> tasks = null;
			//查询已办/待办
			if ("V_JDP_BPM_DONE_TASKS".equals(handleState)) {
				//查询已办任务列表
				int finishStatus = 3;
				tasks = bpmApi.getDone(url,loginName,processDefinitionKeys,finishStatus,null,null,null);
			} else {
				tasks = bpmApi.getTodo(url,loginName,processDefinitionKeys,null,null,null);
			}
			// Builds an INSTANCE_ID filter from the task list, together with a map from instance
			// id to that instance's tasks.
			ClientInstanceBean clientInstanceBean = BpmUtils.assemblySqlByTaskList("INSTANCE_ID", tasks,1,10000);
			// When no instance matches, the main table is not queried, and pageInfo is returned as
			// it was bound.
			if(clientInstanceBean.getInstanceCount() > 0){
				// A null sort, or one that isOrderByValid rejects, is replaced by the primary
				// field. A value Tool.isNull treats as empty is left unchanged.
				if(pageInfo.getOrderBy() == null
						|| (!Tool.isNull(pageInfo.getOrderBy()) && !isOrderByValid(pageInfo.getOrderBy(), field_code_list))){
					pageInfo.setOrderBy(mainPkColumn);
				}
				//切换数据源到主表表单所在数据源
				DBContextHolder.setDataSource(table_datasource);
				try {
					String querySql = "";
					String dialet = DBContextHolder.getDialet();
					// Builds extra AND conditions for each list field with a value, doubling
					// single quotes in values. For example, NAME=O'Neil on a non-dictionary field
					// gives " AND NAME LIKE '%O''Neil%'". A date key needs its field present in
					// the map, otherwise toString throws.
					for(String key : requestMap.keySet()){
						if (key.endsWith("_THSNAME")||key.equals("HANDLE_STATE")) continue;
						if(Tool.isNull(String.valueOf(requestMap.get(key)))) continue;
						if(key.endsWith(":_DATE_")){
							// The text before the first ":" names the field whose value is
							// matched, and the key's own value is the date pattern.
							String field = key.split(":")[0];
							// 只查询界面中存在的字段
							if (!field_code_list.contains(field)) continue;
							String format = String.valueOf(requestMap.get(key));
							if(!Tool.isNull(requestMap.get(field).toString())){
								querySql += " AND " + SqlUtils.dateFieldToChar(field, format, dialet) + " LIKE '%"+ requestMap.get(field).toString().replace("'", "''") +"%'";
							}
						}else{
							// 如果存在查询日期则不需要进行字段查询
							if(requestMap.containsKey(key+":_DATE_")) continue;
							// 只查询界面中存在的字段
							if (!field_code_list.contains(key)) continue;
							// 字典使用=查询
							if (isDictionaryField.containsKey(key)) {
								querySql += " AND " + key + " = '"+ requestMap.get(key).toString().replace("'", "''") +"'";
							} else {
								querySql += " AND " + key + " LIKE '%"+ requestMap.get(key).toString().replace("'", "''") +"%'";
							}
						}
					}
					formModel.set("TABLE_CODE", tableSchema+"."+mainTableCode);
					// The workflow instance filter and the field conditions are joined into
					// INSTANCE_SQL for bpmListService.
					formModel.set("INSTANCE_SQL", clientInstanceBean.getInstancesSql() + " " + querySql);
					pageInfo = bpmListService.selectPage(pageInfo,formModel.getForm());
				} finally{
					// 不管什么情况都使用默认数据源
					DBContextHolder.setDefaultSource();
				}
				//存储实例的TASK_ID_
				for(Map<String, Object> entity : pageInfo.getList()){
					// Each record that belongs to a task instance gets the id of that instance's
					// first task in TASK_ID_.
					if(entity.get("INSTANCE_ID") != null && clientInstanceBean.getInstanceTaskMap().containsKey(entity.get("INSTANCE_ID").toString())){
						LinkedHashMap<String,Object> task = (LinkedHashMap<String,Object>)clientInstanceBean.getInstanceTaskMap().get(entity.get("INSTANCE_ID").toString()).get(0);
						entity.put("TASK_ID_", task.get("id").toString());
					}
				}
			}
			//可能关联多个流程，以逗号分隔
			result.addObject("processDefKey", form.get("BPM_PROC_KEY").toString());
		}
		List<String> fieldDictionarys = formDesignService.getDictionaryList(formDesignService.getFormCellsByFormId(formId));
		//下拉框字典数据
		Map<String, List<Map<String,String>>> dictionarys_map = DictionaryUtils.getDictionarysByCodes(fieldDictionarys);
		//下拉框SQL字典数据
		Map<String, List<Map<String,String>>> sql_dictionarys_map = DictionaryUtils.getSqlDictionarysByCodes(fieldDictionarys);
		//处理级联字典
		Map<String, List<Map<String,String>>> dictionarys = eformCommonService.initDictionarys(dictionarys_map,sql_dictionarys_map,formModel.getForm());
		result.addObject("dictionarys",dictionarys);
		result.addObject("handleStates", DictionaryUtils.getDictionarysByCode("HANDLE_STATE"));
		result.addObject("mainTableCode", form.get("TABLE_SCHEMA").toString()+"."+mainTableCode);
		result.addObject("mainPkColumn", mainPkColumn);
		result.addObject("formId", formId);
		result.addObject("pageInfo", pageInfo);
		result.addObject("form", requestMap);
		result.addObject("dataSource", table_datasource);
		result.addObject("showDesign", request.getParameter("showDesign"));
		result.addObject("hideQuery", request.getParameter("hideQuery"));
		result.addObject("jdpEformForm", formDesignService.getFormProp(formId));
		// 根据字典code(或者id)将记录转换成字典name显示
		initNameByCode(pageInfo,titleList, dictionarys);
		return result;
	}

	/**
	 * 排序字段只允许为表单列表中的字段，方向只允许ASC/DESC
	 */
	private boolean isOrderByValid(String orderBy, List<String> fieldCodes) {
		// Each comma-separated part must be a list field code, matched without regard to case,
		// optionally followed by ASC or DESC. "NAME desc, AGE" passes when both are list fields,
		// while "NAME DESC NULLS" fails on token count. A trailing comma is dropped by split, and
		// "A,,B" fails on its empty part.
		for (String part : orderBy.split(",")) {
			String[] tokens = part.trim().split("\\s+");
			if (tokens.length == 0 || tokens.length > 2) {
				return false;
			}
			boolean known = false;
			for (String code : fieldCodes) {
				if (code != null && code.equalsIgnoreCase(tokens[0])) {
					known = true;
					break;
				}
			}
			if (!known) {
				return false;
			}
			if (tokens.length == 2 && !"ASC".equalsIgnoreCase(tokens[1]) && !"DESC".equalsIgnoreCase(tokens[1])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 处理字典结果
	 * @param pageInfo
	 */
	private void initNameByCode(Paging<Map<String, Object>> pageInfo, List<Map<String, Object>> titleList, Map<String, List<Map<String, String>>> dictionarys) throws Exception{
		// Works only when both the page and the title list are non-empty, and it rewrites the
		// records in place.
		if(pageInfo != null && pageInfo.getList() != null && pageInfo.getList().size() > 0 && titleList != null && titleList.size() > 0){
			for(Map<String, Object> record : pageInfo.getList()){
				for (Map<String, Object> titleField : titleList) {
					//将时间类型的字段转化成指定格式显示
					if("DATE".equals(titleField.get("FIELD_INPUTTYPE")) && titleField.get("FIELD_DATETYPE") != null){
						String dateType = titleField.get("FIELD_DATETYPE").toString();
						Object dateObj = record.get(String.valueOf(titleField.get("FIELD_CODE")));
						String strDateTime = String.valueOf(dateObj);
						String str = null;
						SimpleDateFormat formatter = new SimpleDateFormat(dateType);
						try {

							str = formatter.format(formatter.parse(strDateTime));

						} catch (Exception e) {
							// When the string does not parse, a driver TIMESTAMP or a
							// java.util.Date is formatted directly. Any other type leaves the
							// value unchanged.
							if(dateObj instanceof TIMESTAMP){
								TIMESTAMP t = (TIMESTAMP) dateObj;
								try {
									str = formatter.format(t.dateValue());
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							} else if(dateObj instanceof java.util.Date){
								// MariaDB驱动返回的日期、时间类型
								str = formatter.format((java.util.Date) dateObj);
							}

						}
						if(str != null){
							record.put(String.valueOf(titleField.get("FIELD_CODE")), str);
						}
					}
					//判断是否需要翻译字典码和name
					if (titleField.get("FIELD_INPUTTYPE") != null && titleField.get("FIELD_TRANSDIC") != null && !"0".equals(String.valueOf(titleField.get("FIELD_TRANSDIC")))) {
						String formcell_typecode = String.valueOf(titleField.get("FIELD_INPUTTYPE"));
						if (("RADIOTREE".equals(formcell_typecode) 
								|| "CHECKBOXTREE".equals(formcell_typecode)
								|| "OPENRADIO".equals(formcell_typecode) 
								|| "OPENCHECKBOX".equals(formcell_typecode)
								|| "RADIO".equals(formcell_typecode) 
								|| "CHECKBOX".equals(formcell_typecode)
								|| "SELECT".equals(formcell_typecode)) 
								&& record.get(titleField.get("FIELD_CODE").toString()) != null) {
							String FORMCELL_NAME = "";
							if(titleField.get("FIELD_DICTIONARY") != null){
								List<Map<String, String>> dictionaryList = dictionarys.get(titleField.get("FIELD_DICTIONARY").toString());
								if(dictionaryList != null && dictionaryList.size() > 0){
									for(Map<String, String> dictionary : dictionaryList){
										// The stored value and each code are wrapped in commas, so
										// multi-value fields match whole codes. For example,
										// ",1,3," contains ",1," and ",3," but not ",13,", and the
										// matched names are joined with commas.
										if(("," + String.valueOf(record.get(titleField.get("FIELD_CODE").toString())) + ",").contains("," + dictionary.get("dictionary_code") + ",") || 
												("," + String.valueOf(record.get(titleField.get("FIELD_CODE").toString())) + ",").contains("," + dictionary.get("dictionary_id") + ",")){
											FORMCELL_NAME += (dictionary.get("dictionary_name") + ",");
										}
									}
									// When no entry matches, the raw value is used as the name. A
									// missing or empty dictionary writes no _THSNAME at all.
									record.put(titleField.get("FIELD_CODE").toString() + "_THSNAME", FORMCELL_NAME.length() == 0 ? String.valueOf(record.get(titleField.get("FIELD_CODE").toString())) : FORMCELL_NAME.substring(0, FORMCELL_NAME.length() - 1));
								}
							}
						} else if ("AREATREE".equals(formcell_typecode) && record.get(titleField.get("FIELD_CODE").toString()) != null) {
							// Area codes are looked up through the region tree mapper, and only
							// the first result's TREE_NAME is used.
							Map<String, Object> queryMap = new HashMap();
							queryMap.put("mapperid", "jdp_region_tree");
							queryMap.put("REGION_CODE", record.get(titleField.get("FIELD_CODE").toString()));
							List<Map<String, Object>> result = treeService.tree(queryMap);
							if (result != null && result.size() > 0) {
								record.put(titleField.get("FIELD_CODE").toString() + "_THSNAME", result.get(0).get("TREE_NAME"));
							}
						} else if ("TRADETREE".equals(formcell_typecode) && record.get(titleField.get("FIELD_CODE").toString()) != null) {
							Map<String, Object> queryMap = new HashMap();
							queryMap.put("mapperid", "jdp_trade_tree");
							queryMap.put("TRADECODE", record.get(titleField.get("FIELD_CODE").toString()));
							List<Map<String, Object>> result = treeService.tree(queryMap);
							if (result != null && result.size() > 0) {
								record.put(titleField.get("FIELD_CODE").toString() + "_THSNAME", result.get(0).get("TREE_NAME"));
							}
						}  else if (("RADIOUSER".equals(formcell_typecode) || "CHECKBOXUSER".equals(formcell_typecode)) && record.get(titleField.get("FIELD_CODE").toString()) != null){
							// The stored value is passed whole to OuApi. The returned names are
							// joined with commas, and substring(1) drops the leading one.
							List<Map<String, Object>>  results = ouApi.getUsersByLoginNames(record.get(titleField.get("FIELD_CODE").toString()).toString());
							if(results != null && results.size() > 0){
								String formcell_name = "" ;
								for(Map<String, Object> result : results){
									formcell_name += "," + result.get("USER_NAME").toString();
								}
								record.put(titleField.get("FIELD_CODE").toString()+"_THSNAME", formcell_name.substring(1));
							}
						} else if (("RADIODEPT".equals(formcell_typecode) || "CHECKBOXDEPT".equals(formcell_typecode)) && record.get(titleField.get("FIELD_CODE").toString()) != null){
							// Departments, roles, positions and groups follow the same
							// lookup-and-join pattern, each reading its own name column.
							List<Map<String, Object>>  results = ouApi.getDeptsByDeptCodes(record.get(titleField.get("FIELD_CODE").toString()).toString());
							if(results != null && results.size() > 0){
								String formcell_name = "" ;
								for(Map<String, Object> result : results){
									formcell_name += "," + result.get("DEPT_NAME").toString();
								}
								record.put(titleField.get("FIELD_CODE").toString()+"_THSNAME", formcell_name.substring(1));
							}
						}  else if (("RADIOROLE".equals(formcell_typecode) || "CHECKBOXROLE".equals(formcell_typecode)) && record.get(titleField.get("FIELD_CODE").toString()) != null){
							List<Map<String, Object>>  results = ouApi.getRolesByRoleCodes(record.get(titleField.get("FIELD_CODE").toString()).toString());
							if(results != null && results.size() > 0){
								String formcell_name = "" ;
								for(Map<String, Object> result : results){
									formcell_name += "," + result.get("ROLE_NAME").toString();
								}
								record.put(titleField.get("FIELD_CODE").toString()+"_THSNAME", formcell_name.substring(1));
							}
						} else if (("RADIOPOSI".equals(formcell_typecode) || "CHECKBOXPOSI".equals(formcell_typecode)) && record.get(titleField.get("FIELD_CODE").toString()) != null){
							List<Map<String, Object>>  results = ouApi.getPosisByPosiCodes(record.get(titleField.get("FIELD_CODE").toString()).toString());
							if(results != null && results.size() > 0){
								String formcell_name = "" ;
								for(Map<String, Object> result : results){
									formcell_name += "," + result.get("POSI_NAME").toString();
								}
								record.put(titleField.get("FIELD_CODE").toString()+"_THSNAME", formcell_name.substring(1));
							}
						} else if (("RADIOGROUP".equals(formcell_typecode) || "CHECKBOXGROUP".equals(formcell_typecode)) && record.get(titleField.get("FIELD_CODE").toString()) != null){
							List<Map<String, Object>>  results = ouApi.getGroupsByGroupCodes(record.get(titleField.get("FIELD_CODE").toString()).toString());
							if(results != null && results.size() > 0){
								String formcell_name = "" ;
								for(Map<String, Object> result : results){
									formcell_name += "," + result.get("GROUP_NAME").toString();
								}
								record.put(titleField.get("FIELD_CODE").toString()+"_THSNAME", formcell_name.substring(1));
							}
						}
					}
				}
			}
		}
	}
	
	/** 新url格式，formId作为路径变量 */
	
	/**
	 * 打开表单列表
	 * @param request
	 * @param formId
	 * @param pageInfo
	 * @param formModel
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/eform/formdesign/{formId}/openFormList")
	public ModelAndView openFormListNew(HttpServletRequest request, @PathVariable String formId, Paging<Map<String, Object>> pageInfo, FormModel formModel) throws Exception {
		// Same as openFormList, with formId taken from the URL path.
		return openFormList(request,formId, pageInfo, formModel);
	}
	
	/**
	 * 打开表单编辑dialog
	 *
	 * @return
	 */
	@RequestMapping("/eform/formdesign/{formId}/formdesign_main_desgin_listhtml_edit")
	public ModelAndView editNew(EformTableModel eformTableModel,@PathVariable String formId,String mainTableCode,String taskId,String processDefKey,String businessKey, FormModel eformVariable) throws Exception {
		// Same as edit, with formId taken from the URL path.
		return edit(eformTableModel,formId,mainTableCode,taskId,processDefKey,businessKey,eformVariable);
	}
	
	/**
	 * 打开表单明细dialog
	 *
	 * @return
	 */
	@RequestMapping("/eform/formdesign/{formId}/formdesign_main_desgin_listhtml_detail")
	public ModelAndView detailNew(@PathVariable String formId, String businessKey, HttpServletRequest request, FormModel eformVariable) throws Exception {
		// Same as detail, with formId taken from the URL path.
		return detail(formId,businessKey,request,eformVariable);
	}

	/**
	 * 检查设计表单是否有主键域
	 * @param formId 表单ID
	 * @return success(有)/非success(无)
	 */
	@RequestMapping("/eform/formdesign/checkContainPrimaryField")
	@ResponseBody
	public String checkContainPrimaryField(String formId){
		Map<String, Object> queryMap = new HashMap<String, Object>();
		queryMap.put("FORM_ID",formId);
		List<Map<String, Object>> primaryFields = formListService.checkContainPrimaryField(queryMap);
		// Any primary field returned means "success". A null or empty result returns the message
		// text, which the caller must tell apart from "success".
		if (primaryFields == null || primaryFields.isEmpty()){
			return "表单没有设置主键域，无法进行业务新增或编辑!";
		}
		return "success";
	}

}
