/*
 * Spring MVC controller for a form designer whose forms are made of rows, tds and cells. Each URL
 * under /eform/formdesign either renders a JSP view (designer page, property panel, rendered form,
 * export page, pickers, Excel import page) or answers an AJAX call. Most calls hand their
 * parameters to FormDesignService or a sibling service and reply with the text success. Cell
 * saving builds SQL from the bound EformTableModel and runs it as one batch, and tables with their
 * own columns get extra setup afterwards. Attachment endpoints save uploads under a date-named
 * directory, record them in JDP_EFORM_FILE, and list, download and delete them through that table.
 */
package ths.jdp.eform.web.formdesign;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.core.model.FormModel;
import ths.jdp.core.web.LoginCache;
import ths.jdp.core.web.base.BaseController;
import ths.jdp.custom.util.DateUtil;
import ths.jdp.custom.util.Tool;
import ths.jdp.eform.model.EformColumnsModel;
import ths.jdp.eform.model.EformTableModel;
import ths.jdp.eform.model.formdesign.Form;
import ths.jdp.eform.model.formdesign.FormProp;
import ths.jdp.eform.model.formdesign.MetaTable;
import ths.jdp.eform.service.components.uploader.UploaderUtil;
import ths.jdp.eform.service.formdesign.FormCellService;
import ths.jdp.eform.service.formdesign.FormDesignService;
import ths.jdp.eform.service.formdesign.FormListService;
import ths.jdp.eform.service.formdesign.FormService;
import ths.jdp.eform.service.formdesign.FormTdService;
import ths.jdp.eform.service.formdesign.FormTemplateService;
import ths.jdp.eform.service.meta.definition.MetaTableService;
import ths.jdp.eform.service.settings.dictionary.DictionaryUtils;
import ths.jdp.util.JsonUtil;
import ths.jdp.util.PKUtil;

/**
 * 表单设计：表单设计控制层
 */
@Controller
public class FormDesignController extends BaseController {

	@Autowired
	private FormDesignService formDesignService;

	@Autowired
	private FormListService formListService;

	/**
	 * The qualifier selects the bean registered as EFORM_FormService, so injection still works
	 * when more than one FormService bean exists.
	 */
	@Autowired
	@Qualifier("EFORM_FormService")
	private FormService formService;

	/**
	 * Used only by export, to load the main table and the sub tables of a form.
	 */
	@Autowired
	private MetaTableService metaTableService;
	
	/**
	 * Used only by getModelClassNameByTableCode for the underscore-to-camel conversion.
	 */
	@Autowired
	private FormTemplateService formTemplateService;
	
    /**
     * Used only by moveCell, for a move described by cell and neighbour ids rather than by a step.
     */
    @Autowired
    private FormCellService formCellService;
    
    /**
     * Handles td split and adding or deleting a td column; merging and the other td operations go
     * through formDesignService.
     */
    @Autowired
    private FormTdService formTdService;

	/**
	 * 表单设计：表单中心表单查询
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin")
	public ModelAndView desgin(HttpServletRequest request, EformTableModel eformTableModel, final String form_id,
			FormModel eformVariable) {
		// The bound model is replaced by what the service returns, and only its table map is
		// passed to the view.
		eformTableModel = formDesignService.getEformTableModel(eformTableModel);
		ModelAndView modelAndView = new ModelAndView("/eform/formdesign/formdesign_main_desgin");
		modelAndView.addObject("table", eformTableModel.getTable());
		modelAndView.addObject("form_id", form_id);
		modelAndView.addObject("form", formListService.getForm(form_id));

		// Turns every form variable into a query-string fragment, e.g. a=1 and b=x give
		// &form[a]=1&form[b]=x, so the page can pass the same variables on; values are appended as
		// they stand.
		String formParam = "";
		for (String key : eformVariable.getForm().keySet()) {
			formParam += "&form[" + key + "]=" + eformVariable.getForm().get(key);
		}
		modelAndView.addObject("formParam", formParam);
		return modelAndView;
	}

	/**
	 * 表单设计：表单属性
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_properties")
	public ModelAndView properties(HttpServletRequest request, String selectType, final String form_id, String row_id,
			String cell_id) {
		ModelAndView modelAndView = new ModelAndView("/eform/formdesign/formdesign_main_desgin_properties");
		Map<String, Object> cellMap = null;
		Map<String, Object> rowMap = null;

		// 表、行、td及td内容的属性
		if (selectType != null && (selectType.equals("table") || selectType.equals("table_td")
				|| selectType.equals("table_tr") || selectType.equals("td_cell"))) {

			String td_id = request.getParameter("td_id");
			Map<String, Object> tdMap = null;
			if (!Tool.isNull(td_id)) {
				tdMap = formDesignService.getTd(td_id);
				modelAndView.addObject("tdMap", tdMap);

				// The row is found through the td's FORMROW_ID, and only when a td was found.
				if (tdMap != null && !tdMap.isEmpty()) {
					rowMap = formDesignService.getFormRow(tdMap.get("FORMROW_ID").toString());
					modelAndView.addObject("trMap", rowMap);
				}
			}

		} else {
			// Any other selectType, null included, loads a cell by cell_id.
			cellMap = formDesignService.getFormCell(cell_id);
			// A child cell with no bound field takes TABLE_CODE from its parent cell, found
			// through P_FORMCELL_ID.
			if (cellMap.get("P_FORMCELL_ID") != null && cellMap.get("FIELD_ID") == null) {
				cellMap.put("TABLE_CODE",
						formDesignService.getFormCell(cellMap.get("P_FORMCELL_ID").toString()).get("TABLE_CODE"));
			}
			// An explicit row_id wins; when it is blank, the cell's own FORMROW_ID is used.
			rowMap = formDesignService.getFormRow(
					Tool.isNull(row_id) && (cellMap != null) && cellMap.get("FORMROW_ID") != null
					? cellMap.get("FORMROW_ID").toString()
							: row_id);

			modelAndView.addObject("cellMap", cellMap);
			modelAndView.addObject("rowMap", rowMap);
		}

		// Form properties, the form and the dictionaries are added whichever branch ran.
		FormProp formProp = formDesignService.getFormProp(form_id);
		modelAndView.addObject("form", formListService.getForm(form_id));
		modelAndView.addObject("formProp", formProp.getFormPropStr());// 表单属性

		modelAndView.addObject("formDetailProperty", formProp.getFormDetailProperty());// 明细表属性

		modelAndView.addObject("form_id", form_id);
		modelAndView.addObject("selectType", selectType);

		Map<String, List<Map<String, String>>> dictionarys_map = DictionaryUtils.getDictionarys();
		modelAndView.addObject("dictionarys_map", dictionarys_map);

		return modelAndView;
	}

	/**
	 * 表单设计：向表单中心添加一行
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_saverow")
	public @ResponseBody String saveRow(HttpServletRequest request, final String form_id, String row_id)
			throws Exception {
		// The service returns the row id (saveCell uses it), but this endpoint ignores it.
		formDesignService.saveRow(form_id, row_id);
		return "success";
	}

	/**
	 * 表单设计：删除表单中心中的一行
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_deleterow")
	public @ResponseBody String deleteRow(HttpServletRequest request, final String row_id) throws Exception {
		// The row is removed first and then every cell whose FORMROW_ID points at it, so none of
		// its cells are left.
		formDesignService.deleteTableRecords("JDP_EFORM_FORMROW", "FORMROW_ID", row_id);
		formDesignService.deleteTableRecords("JDP_EFORM_FORMCELL", "FORMROW_ID", row_id);
		return "success";
	}

	/**
	 * 表单设计：表单中心移动一行
	 * 
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_moverow")
	public @ResponseBody String moveRow(HttpServletRequest request, String row_id, int step) throws Exception {
		formDesignService.moveRow(row_id, step);
		return "success";
	}

	/**
	 * 表单设计：保存明细表form中设置属性
	 * 
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_savetableform")
	public @ResponseBody String saveTableForm(HttpServletRequest request, FormModel formModel) throws Exception {
		formDesignService.saveTableForm(formModel.getForm());
		return "success";
	}

	/**
	 * 表单设计：清除明细表form中的设置属性
	 * 
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_clearTableForm")
	public @ResponseBody String clearTableForm(@RequestParam String formId) throws Exception {
		formService.clearTableForm(formId);
		return "success";
	}

	/**
	 * 表单设计：保存跨行列的Td
	 * 
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_savetd")
	public @ResponseBody String saveTd(HttpServletRequest request, FormModel formModel) throws Exception {
		// Each border flag that was not sent is set to 1 before saving; flags that were sent, 0
		// included, keep their value.
		if (formModel.get("FORMTD_BORDER_TOP") == null) {
			formModel.set("FORMTD_BORDER_TOP", 1);
		}
		if (formModel.get("FORMTD_BORDER_RIGHT") == null) {
			formModel.set("FORMTD_BORDER_RIGHT", 1);
		}
		if (formModel.get("FORMTD_BORDER_BOTTOM") == null) {
			formModel.set("FORMTD_BORDER_BOTTOM", 1);
		}
		if (formModel.get("FORMTD_BORDER_LEFT") == null) {
			formModel.set("FORMTD_BORDER_LEFT", 1);
		}
		formDesignService.saveTd(formModel.getForm());
		return "success";
	}

	/**
	 * 表单设计：表单中行添加明细表中的行
	 * 
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_addtableformrow")
	public @ResponseBody String addTableFormRow(String row_id) throws Exception {
		formDesignService.addTableFormRow(row_id);
		return "success";
	}

	/**
	 * 表单设计：删除明细表中的行
	 * 
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_deletetableformrow")
	public @ResponseBody String deleteTableFormRow(String row_ids) throws Exception {
		formDesignService.deleteTableFormRow(row_ids);
		return "success";
	}

	/**
	 * 表单设计：移动明细表中的行
	 * 
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_movetableformrow")
	public @ResponseBody String moveTableFormRow(String row_id, String type) throws Exception {
		formDesignService.moveTableFormRow(row_id, type);
		return "success";
	}

	/**
	 * 表单设计：移动明细表中的元素
	 * 
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_movetabletdcell")
	public @ResponseBody String moveTableTdCell(String cell_id, String type) throws Exception {
		formDesignService.moveTableTdCell(cell_id, type);
		return "success";
	}

	/**
	 * 表单设计：移动明细表中的元素到另一个td中
	 * 
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_movetabletdcellto")
	public @ResponseBody String moveTableTdCellTo(String cell_id, String td_id) throws Exception {
		formDesignService.moveTableTdCellTo(cell_id, td_id);
		return "success";
	}

	/**
	 * 表单设计：合并明细表中的td
	 * 
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_mergeTd")
	public @ResponseBody String mergeTd(String merge_id, String rowspan, String colspan, String deleteIds[])
			throws Exception {
		// deleteIds is bound from repeated request parameters; rowspan and colspan are passed as
		// the strings received.
		formDesignService.mergeTd(merge_id, rowspan, colspan, deleteIds);
		return "success";
	}

	/**
	 * 表单设计：拆分明细表中的td
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_splitTd")
	public @ResponseBody String splitTd(String td_id) throws Exception {
		formTdService.splitTd(td_id);
		return "success";
	}

	/**
	 * 表单设计：明细表中td添加列
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_addTdColumn")
	public @ResponseBody String addTdColumn(String tdId) throws Exception {
		formTdService.addTdColumn(tdId);
		return "success";
	}

	/**
	 * 表单设计：明细表中td删除列
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_deleteTdColumn")
	public @ResponseBody String deleteTdColumn(String tdId) throws Exception {
		// Returns the service's own reply text rather than a fixed success.
		return formTdService.deleteTdColumn(tdId);
	}

	/**
	 * 表单设计：保存表单单元
	 */
	@SuppressWarnings("unused")
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_savecell")
	public @ResponseBody String saveCell(HttpServletRequest request, EformTableModel eformTableModel) throws Exception {
		// A blank td_id means the cell sits directly in a form row; otherwise it is placed inside
		// that td.
		String td_id = request.getParameter("td_id");
		if (Tool.isNull(td_id)) {
			// An order is set only when FORMCELL_ORDER is blank, so an edited cell keeps its
			// place.
			if (Tool.isNull(eformTableModel.getTable().get("JDP_EFORM_FORMCELL").getColumn().get("FORMCELL_ORDER")
					+ "")) {// 如果是修改，则可以不拖动单元格
				String formrow_id = eformTableModel.getTable().get("JDP_EFORM_FORMCELL").getColumn().get("FORMROW_ID")
						+ "";
				// With no row given, a new row is created for the form (null row id) and its id is
				// written back into the cell.
				if (Tool.isNull(formrow_id)) {
					formrow_id = formDesignService.saveRow(
							eformTableModel.getTable().get("JDP_EFORM_FORMCELL").getColumn().get("FORM_ID") + "",
							null);
					eformTableModel.getTable().get("JDP_EFORM_FORMCELL").getColumn().put("FORMROW_ID", formrow_id);
				}
				// The new cell goes after the highest order in the row, e.g. a maximum of 3 gives
				// order 4.
				int formcell_order = formDesignService.getFormRowMaxCellOrder(formrow_id) + 1;
				eformTableModel.getTable().get("JDP_EFORM_FORMCELL").getColumn().put("FORMCELL_ORDER", formcell_order);
			}
		} else {

			// The cell key is read with toString, so in the td branch FORMCELL_ID must be present
			// in the model.
			String formCellId = eformTableModel.getTable().get("JDP_EFORM_FORMCELL").getKey().get("FORMCELL_ID")
					.toString();

			if (Tool.isNull(eformTableModel.getTable().get("JDP_EFORM_FORMCELL").getColumn().get("FORMCELL_ORDER")
					+ "")) {// 如果是修改，则可以不拖动单元格
				// Same rule as above, but the highest order is counted within the td.
				int formcell_order = formDesignService.getTdMaxCellOrder(td_id) + 1;
				eformTableModel.getTable().get("JDP_EFORM_FORMCELL").getColumn().put("FORMCELL_ORDER", formcell_order);
			}

			// td_id 不为空时,同时写入JDP_EFORM_FORMTD_FORMCELL
			EformColumnsModel td_formcell = new EformColumnsModel();
			td_formcell.getKey().put("FORMTD_ID", td_id);
			td_formcell.getKey().put("FORMCELL_ID", formCellId);

			eformTableModel.getTable().put("JDP_EFORM_FORMTD_FORMCELL", td_formcell);
		}
		// SQL is built from every table in the model, printed to standard output, then run in one
		// batch call.
		List<String> sql_list = formDesignService.getSqlListFromEformTableModel(eformTableModel);
		System.out.println("保存表单执行的SQL语句开始----------------------------------------------------");
		for (int i = 0; i < sql_list.size(); i++) {
			System.out.println(sql_list.get(i));
		}
		System.out.println("保存表单执行的SQL语句结束----------------------------------------------------");
		formDesignService.batchSqlUpdate(sql_list);

		// Runs after the batch so the TABLE-type cell already exists; a blank column count becomes
		// 0, and non-numeric text makes parseInt throw.
		if ("TABLE".equalsIgnoreCase(eformTableModel.getTable().get("JDP_EFORM_FORMCELL").getColumn()
				.get("FORMCELL_TYPECODE") + "")) {
			String tableColumnNum = eformTableModel.getTable().get("JDP_EFORM_FORMCELL").getColumn()
					.get("FORMCELL_TABLE_COLUMN_NUM") + "";
			formDesignService.saveTableFormCell(
					(eformTableModel.getTable().get("JDP_EFORM_FORMCELL")).getKey().get("FORMCELL_ID") + "",
					Integer.parseInt(Tool.isNull(tableColumnNum) ? "0" : tableColumnNum));
		}

		return "success";
	}

	/**
	 * 表单设计：删除表单元素
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_deletecell")
	public @ResponseBody String deleteCell(HttpServletRequest request, final String cell_id) throws Exception {
		// The second delete matches cells whose parent is this cell, which reaches direct children
		// only.
		formDesignService.deleteTableRecords("JDP_EFORM_FORMCELL", "FORMCELL_ID", cell_id);
		formDesignService.deleteTableRecords("JDP_EFORM_FORMCELL", "P_FORMCELL_ID", cell_id);
		return "success";
	}

	/**
	 * 表单设计：表单单元移动
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_movecell")
	public @ResponseBody String moveCell(HttpServletRequest request, String cell_id, Integer step) throws Exception {
		// With no cell_id, the move is given by the moved cell, the cell it followed, the target
		// row and the cell to follow there; otherwise the cell is moved by step.
		if (Tool.isNull(cell_id)) {
			String cellId = request.getParameter("cellId");
			String startAfterCellId = request.getParameter("startAfterCellId");
			String endRowId = request.getParameter("endRowId");
			String endAfterCellId = request.getParameter("endAfterCellId");
			formCellService.moveCell(cellId, startAfterCellId, endRowId, endAfterCellId);

		} else {
			formDesignService.moveCell(cell_id, step);
		}

		return "success";
	}

	/**
	 * 表单设计：表单画面展示
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_formhtml")
	public ModelAndView formHtml(HttpServletRequest request, final String form_id, final String dataSource,
								 String businessKey, EformTableModel eformTableModel, final boolean isdesign,
			boolean isDetail, FormModel eformVariable) throws Exception {
		// The container has already decoded parameters once; businessKey is decoded once more
		// here.
		if (!Tool.isNull(businessKey)) {
			businessKey = URLDecoder.decode(businessKey, "UTF-8");
		}

		// Every key value of every table is URL-decoded in place; a null value becomes the text
		// null through + "".
		for (String key : eformTableModel.getTable().keySet()) {
			for (String columnKey : eformTableModel.getTable().get(key).getKey().keySet()) {
				eformTableModel.getTable().get(key).getKey().put(columnKey,
						URLDecoder.decode(eformTableModel.getTable().get(key).getKey().get(columnKey) + "", "UTF-8"));
			}
		}

		// Same decoding for the multi-row tables.
		for (String key : eformTableModel.getMultirowtable().keySet()) {
			for (String columnKey : eformTableModel.getMultirowtable().get(key).getKey().keySet()) {
				eformTableModel.getMultirowtable().get(key).getKey().put(columnKey,
						URLDecoder.decode(
								eformTableModel.getMultirowtable().get(key).getKey().get(columnKey) + "", "UTF-8"));
			}
		}

		// Current time and login user are added as form variables and overwrite request values
		// with the same names; a logged-in user is required.
		eformVariable.getForm().put("CUR_DATE", DateUtil.getCurrentDateTimeAsString());
		eformVariable.getForm().put("CUR_LOGINNAME", LoginCache.getLoginUser(request).getLoginName());
		eformVariable.getForm().put("CUR_LOGINUSER", Tool.transBean2Map(LoginCache.getLoginUser(request)));

		String formHtml = formDesignService.getFormHtml(form_id, eformTableModel, isdesign, eformVariable.getForm(),
				false);

		ModelAndView modelAndView = new ModelAndView("/eform/formdesign/formdesign_main_desgin_formhtml");
		modelAndView.addObject("form_id", form_id);
		// 表单样式
		FormProp formProp = formDesignService.getFormProp(form_id);

		// 明细展示时使用明细表属性
		if (isDetail) {
			modelAndView.addObject("formHtml",
					formHtml + (formProp.getFormDetailProperty() == null ? "" : formProp.getFormDetailProperty()));
		} else {
			modelAndView.addObject("formHtml",
					formHtml + (formProp.getFormPropStr() == null ? "" : formProp.getFormPropStr()));
		}
		modelAndView.addObject("isdesign", isdesign);
		modelAndView.addObject("dataSource", dataSource);
		modelAndView.addObject("businessKey", businessKey);
		modelAndView.addObject("handleState", eformVariable.getForm().get("handleState"));
		// Uses the no-argument getLoginUser, unlike the request-based lookups above.
		modelAndView.addObject("curLoginUser", JsonUtil.toJson(LoginCache.getLoginUser()));

		return modelAndView;
	}

	/**
	 * 表单设计：表单画面展示（异步）
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_formhtml_init")
	public @ResponseBody String formHtmlInit(HttpServletRequest request, final String form_id, EformTableModel eformTableModel,
			final boolean isdesign, FormModel eformVariable) throws Exception {
		// Adds the same built-in variables as formHtml but does not URL-decode the model.
		eformVariable.getForm().put("CUR_DATE", DateUtil.getCurrentDateTimeAsString());
		eformVariable.getForm().put("CUR_LOGINNAME", LoginCache.getLoginUser(request).getLoginName());
		eformVariable.getForm().put("CUR_LOGINUSER", Tool.transBean2Map(LoginCache.getLoginUser(request)));
		String formHtml = formDesignService.getFormHtml(form_id, eformTableModel, isdesign, eformVariable.getForm(),
				false);

		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("form_id", form_id);
		// Unlike formHtml, the property string is appended without a null check, so a null adds
		// the text null.
		resultMap.put("formHtml", formHtml + formDesignService.getFormProp(form_id).getFormPropStr());

		// The reply is a JSON object with form_id and formHtml.
		return JSONObject.fromObject(resultMap).toString();
	}

	/**
	 * 表单设计：选择个表单组件
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_choose_formcell")
	public ModelAndView chooseFormCell(String formcell_type_code) {
		ModelAndView modelAndView = new ModelAndView("/eform/formdesign/formdesign_main_desgin_choose_formcell");

		Map<String, List<Map<String, String>>> dictionarys_map = DictionaryUtils.getDictionarys();
		modelAndView.addObject("dictionarys_map", dictionarys_map);

		modelAndView.addObject("formcell_type_code", formcell_type_code);
		return modelAndView;
	}

	/**
	 * 表单设计：选择元信息
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_choose_meta")
	public ModelAndView chooseMeta(@RequestParam Map<String, Object> paramMap) {

		ModelAndView mv = new ModelAndView("/eform/formdesign/formdesign_main_desgin_choose_meta");

		// 将参数添加至jsp
		for (String name : paramMap.keySet()) {
			// Each request parameter reaches the JSP under its own name.
			mv.addObject(name, paramMap.get(name));
		}

		return mv;
	}

	/**
	 * 保存表单属性
	 * 
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_save_formprop")
	public @ResponseBody String saveFormProp(@RequestParam Map<String, Object> paramMap) {
		formDesignService.saveFormProp(paramMap);
		return "success";
	}

	/**
	 * 表单属性帮助
	 */
	@RequestMapping(value = "/eform/formdesign/help/formprophelp")
	public ModelAndView formPropHelp(@RequestParam Map<String, String> paramMap) {
		return new ModelAndView("/eform/formdesign/help/formprophelp");
	}

	/**
	 * 表单设计：表单校验
	 * 
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_desgin_validate")
	public @ResponseBody String formValidate(@RequestParam Map<String, Object> paramMap) {

		// String.valueOf turns a missing formId into the text null.
		String formId = String.valueOf(paramMap.get("formId"));
		StringBuilder sb = formDesignService.formValidate(formId, paramMap);

		// An empty builder means no messages, so success is returned; otherwise the collected
		// messages are returned.
		return sb.length() > 0 ? sb.toString() : "success";
	}

	/**
	 * 表单设计：导出代码
	 * 
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_export")
	public ModelAndView export(String formId) {
		ModelAndView mav = new ModelAndView("/eform/formdesign/formdesign_main_export");
		Form form = formService.selectById(formId);
		MetaTable metaTable = null;
		// For an unknown form id, only formId reaches the view.
		if (form != null) {
			// 主表信息
			metaTable = metaTableService.selectById(form.getTableId());
			String modelClassName = null;
			if (metaTable != null) {
				// The derived class name goes into tableState, and its lowercase form into
				// tableSchema, for the export view.
				modelClassName = getModelClassNameByTableCode(metaTable.getTableCode());
				metaTable.setTableState(modelClassName);
				metaTable.setTableSchema(modelClassName.toLowerCase());
				mav.addObject("metaTable", metaTable);
			}
			
			// 子表信息
			List<MetaTable> subMetaTableList = metaTableService.selectSubByFormId(formId);
			// Sub tables get the class name in tableState only.
			if(subMetaTableList != null && subMetaTableList.size() > 0){
				for (MetaTable subMetaTable : subMetaTableList) {
					modelClassName = getModelClassNameByTableCode(subMetaTable.getTableCode());
					subMetaTable.setTableState(modelClassName);
				}
				mav.addObject("subMetaTableList", subMetaTableList);
			}
			
			mav.addObject("form", form);
		}
		mav.addObject("formId", formId);
		return mav;
	}
	
	/**
	 * 根据code生成实体类名
	 */
	private String getModelClassNameByTableCode(String tableCode) {
		// e.g. JDP_EFORM_USER_INFO splits into four parts; parts from index 2 on are joined back
		// as USER_INFO and then passed to underline2Camel. A code with two or fewer parts is used
		// whole, and a null code throws at split.
		String modelClassName = null;
		
		String[] arr = tableCode.split("_");
		if(arr.length > 2){ // 只取JDP_XX_XXXXX中后面的XXXXX作为类名
			for (int i = 2; i < arr.length; i++) {
				if(modelClassName == null){
					modelClassName = arr[i];
				}else{
					modelClassName = modelClassName + "_" + arr[i];
				}
			}
		}else{
			modelClassName = tableCode;
		}
		
		modelClassName = formTemplateService.underline2Camel(modelClassName, false); // 转为实体类名（下划线转驼峰、首字母大写）
		
		return modelClassName;
	}

	/**
	 * 附件-列表查询
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_filelist", produces = "application/json;charset=UTF-8")
	public @ResponseBody String filelist(@RequestParam String businessKey, final String inputFileId, final String subBusinessKey) throws Exception {
		Map<String, Object> data_map = new HashMap<String, Object>();
		data_map.put("BUSINESS_KEY", businessKey);
		data_map.put("INPUT_FILE_ID", inputFileId);

		// The key column list must match the keys put into data_map; SUB_BUSINESS_KEY filters
		// results only when it was sent.
		String piIdStr = "BUSINESS_KEY,INPUT_FILE_ID";

		// 子业务信息
		if (!Tool.isNull(subBusinessKey)) {
			piIdStr = piIdStr + ",SUB_BUSINESS_KEY";
			data_map.put("SUB_BUSINESS_KEY", subBusinessKey);
		}

		List<Map<String, Object>> result = this.formListService.getListFromTable("JDP_EFORM_FILE",
				Arrays.asList(piIdStr.split(",")), data_map);
		// A null result becomes an empty list, so the reply is [].
		if (result == null) {
			result = new ArrayList<Map<String, Object>>();
		}
		return JsonUtil.toJson(result);
	}

	/**
	 * 文件下载
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_exportfile")
	public void exportfile(@RequestParam final String fileId, HttpServletResponse response) throws Exception {
		Map<String, Object> key_map = new HashMap<String, Object>();
		key_map.put("FILE_ID", fileId);
		// A missing record makes file null and the next line throw; FILE_PATH is stored relative
		// and resolved by UploaderUtil.
		Map<String, Object> file = this.formListService.getMapFromTable("JDP_EFORM_FILE", key_map);
		String filePath = UploaderUtil.getAbsolutePath(file.get("FILE_PATH").toString());
		InputStream bis = new FileInputStream(filePath);
		try {
			// The file name's bytes in the platform default charset are read back as ISO-8859-1,
			// so each byte passes into the header unchanged.
			response.addHeader("Content-Disposition", "attachment;filename="
					+ new String(file.get("FILE_NAME").toString().getBytes(), "ISO-8859-1"));
			response.setContentType("multipart/form-data");
			BufferedOutputStream out = new BufferedOutputStream(response.getOutputStream());
			int len = 0;
			byte[] bytes = new byte[1024];
			// Copies the file in chunks of 1024 bytes and flushes after each chunk.
			while ((len = bis.read(bytes)) != -1) {
				out.write(bytes, 0, len);
				out.flush();
			}
			out.close();
		} finally {
			// The input stream is closed even when writing fails; the output is closed only after
			// a full copy.
			bis.close();
		}
	}

	/**
	 * 附件-删除
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_deletefile")
	public @ResponseBody String deletefile(@RequestParam String fileId) throws Exception {
		// Only the database record is removed; the stored file is left in place by this method.
		this.formListService.deleteTableRecords("JDP_EFORM_FILE", "FILE_ID", fileId);
		return "success";
	}

	/**
	 * 附件-上传
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_uploadfile", produces = "application/json;charset=UTF-8")
	public @ResponseBody String uploadfile(@RequestParam(value = "jdp_eform_file") MultipartFile file,
			@RequestParam String businessKey, @RequestParam String inputFileId, String subBusinessKey,
			HttpServletRequest request) throws Exception {
		// An empty upload gets the code 0 reply and writes nothing.
		if (!file.isEmpty()) {
			String fileName = file.getOriginalFilename();// 文件名称
			// On disk the file is named by a uuid plus the original suffix, e.g. report.v2.pdf
			// keeps .pdf and README gets no suffix.
			String pk = PKUtil.uuid();
			String suffix = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));// 后缀（含点），无后缀时为空
			// Files are grouped in a directory named by the current date under the upload root,
			// and the directory is created when missing.
			String filePath = DateUtil.getCurrentDateAsString() + "/";// 文件路径
			String dicPath = UploaderUtil.getAbsolutePath(filePath);
			// 建立目录
			File dic = new File(dicPath);
			if (!dic.exists()) {
				dic.mkdirs();
			}

			// 转存文件
			file.transferTo(new File(dicPath + pk + suffix));

			// 数据库信息
			Map<String, Object> data_map = new HashMap<String, Object>();
			data_map.put("FILE_ID", pk);
			data_map.put("FILE_NAME", fileName);
			data_map.put("FILE_PATH", filePath + pk + suffix);
			// Stored without the dot, e.g. .pdf becomes pdf; an empty suffix stays empty.
			data_map.put("FILE_SUFFIX", suffix.replaceFirst("^\\.", ""));
			data_map.put("BUSINESS_KEY", businessKey);
			data_map.put("SUB_BUSINESS_KEY", subBusinessKey);
			data_map.put("INPUT_FILE_ID", inputFileId);
			data_map.put("CREATE_TIME", DateUtil.getCurrentDateTimeAsString());
			data_map.put("CREATE_USER", LoginCache.getLoginUser(request).getLoginName());

			this.formListService.saveTableRecord("JDP_EFORM_FILE", Arrays.asList("FILE_ID"), data_map);
			// The reply is built by hand with unquoted keys and the original file name inserted as
			// is.
			return "{code: 1, msg: \"上传成功\", fileName: \"" + fileName + "\", fileId: \"" + pk + "\",filePath:\""
					+ filePath + pk + suffix + "\"}";
		}
		return "{code: 0, msg: \"上传失败，文件不存在\"}";
	}

	/**
	 * 表单设计：Excel生成表单
	 * 
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_importexceltoform", method = RequestMethod.GET)
	public ModelAndView importExcelToForm(String formId) {
		// GET only shows the import page; the POST mapping with the same URL does the import.
		ModelAndView mv = new ModelAndView("eform/formdesign/formdesign_main_importexceltoform");

		mv.addObject("formId", formId);
		return mv;
	}

	/**
	 * 表单设计：excel生成表单，import
	 * 
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_importexceltoform", method = RequestMethod.POST)
	public @ResponseBody String importExcelToForm(@RequestParam(value = "excelfile") MultipartFile file, String formId,
			String isCleanForm, HttpServletRequest request) throws Exception {

		// Returns a plain message instead of success for an empty file or a name not ending in
		// .xlsx; the check is case-sensitive, so .XLSX is refused.
		if (file.isEmpty()) {
			return "文件为空";
		}
		if (!file.getOriginalFilename().endsWith(".xlsx")) {
			return "请上传后缀为xlsx的Excel文件";
		}

		// try-with-resources closes both the workbook and the stream; the service returns null on
		// success or a message to show.
		try (InputStream in = file.getInputStream(); Workbook workbook = WorkbookFactory.create(in)) {
			String result = formDesignService.importExcelToForm(formId, workbook, isCleanForm);
			return result == null ? "success" : result;
		}
	}

	/**
	 * 表单设计：清空表单
	 * 
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_cleanform", method = RequestMethod.POST)
	public @ResponseBody String cleanForm(String formId, HttpServletRequest request) throws Exception {

		formDesignService.cleanForm(formId);
		return "success";
	}
}
