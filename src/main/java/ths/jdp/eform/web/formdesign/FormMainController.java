/*
 * Serves the form-design main screen: an index page, a paged form list filtered by category, an
 * edit page that loads a form's table model with its category row, a save that turns the submitted
 * table model into SQL statements and runs them as a batch, and a delete by form id. Form data
 * travels as an EformTableModel, read by table name, with JDP_EFORM_FORM holding the form's own
 * columns.
 */
package ths.jdp.eform.web.formdesign;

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
import ths.jdp.custom.util.Tool;
import ths.jdp.eform.model.EformTableModel;
import ths.jdp.eform.service.formdesign.FormMainService;

/**
 * 表单主界面
 * 
 */
@Controller
public class FormMainController {
	@Autowired
	private FormMainService formMainService;

	@RequestMapping("/eform/formdesign/formdesign_index")
	public ModelAndView index(HttpServletRequest request) {
		ModelAndView mav = new ModelAndView("eform/formdesign/formdesign_index");
		// Requires a logged-in user, since the login user is dereferenced directly.
		mav.addObject("loginName", LoginCache.getLoginUser(request).getLoginName());

		return mav;
	}

	@RequestMapping("/eform/formdesign/formdesign_main_list")
	public ModelAndView list(Paging<Map<String, Object>> pageInfo, FormModel formModel,
			@RequestParam HashMap<String, String> paramMap) {
		// 默认排序为按照修改时间降序、id升序
		if (StringUtils.isEmpty(pageInfo.getOrderBy())) {
			pageInfo.setOrderBy(" F.MODIFY_TIME DESC");
		}
		// F.FORM_ID is always appended as a tie-breaker, so a client sort of "F.FORM_NAME" becomes
		// "F.FORM_NAME , F.FORM_ID" and rows keep a stable order across pages.
		pageInfo.setOrderBy(pageInfo.getOrderBy() + " , F.FORM_ID");

		// The category filter comes from the categoryId request parameter and is null when it is
		// absent.
		formModel.set("CATEGORY_ID", paramMap.get("categoryId"));
		ModelAndView result = new ModelAndView("eform/formdesign/formdesign_main_list");
		result.addObject("pageInfo", formMainService.list(pageInfo, formModel.getForm()));

		result.addObject("form", formModel.getForm());
		result.addObject("categoryId", paramMap.get("categoryId"));
		return result;
	}

	@RequestMapping("/eform/formdesign/formdesign_main_edit")
	public ModelAndView edit(HttpServletRequest request, EformTableModel eformTableModel) {
		// The submitted category id is read before getEformTableModel may replace the model; the
		// loaded form's own category wins when non-empty, otherwise the submitted one is kept.
		String categoryId = (String) eformTableModel.getTable().get("JDP_EFORM_FORM").getColumn().get("CATEGORY_ID");

		eformTableModel = formMainService.getEformTableModel(eformTableModel);

		HashMap<String, Object> map = new HashMap<String, Object>();
		if (!Tool.isNull((String) eformTableModel.getTable().get("JDP_EFORM_FORM").getColumn().get("CATEGORY_ID"))) {
			categoryId = (String) eformTableModel.getTable().get("JDP_EFORM_FORM").getColumn().get("CATEGORY_ID");
		}
		map.put("CATEGORY_ID", categoryId);

		Map<String, Object> categoryMap = formMainService.getMapFromTable("JDP_EFORM_CATEGORY", map);

		ModelAndView result = new ModelAndView("/eform/formdesign/formdesign_main_edit");
		result.addObject("loginName", LoginCache.getLoginUser(request).getLoginName());

		result.addObject("table", eformTableModel.getTable());
		result.addObject("categoryMap", categoryMap);

		return result;
	}

	@RequestMapping("/eform/formdesign/formdesign_main_save")
	@ResponseBody
	public String save(EformTableModel eformTableModel, HttpServletRequest request) {

		// 设置修改人和修改时间
		if (eformTableModel.getTable().get("JDP_EFORM_FORM") != null) {
			// The form row is stamped with the current user and time only when the submission
			// contains a JDP_EFORM_FORM table.
			eformTableModel.getTable().get("JDP_EFORM_FORM").getColumn()
					.put("MODIFY_USER", LoginCache.getLoginUser(request).getLoginName());
		}
		if (eformTableModel.getTable().get("JDP_EFORM_FORM") != null) {
			eformTableModel.getTable().get("JDP_EFORM_FORM").getColumn().put("MODIFY_TIME", Tool.getCurrentDetailTime());
		}

		List<String> sql_list = formMainService.getSqlListFromEformTableModel(eformTableModel);
		System.out.println("保存表单执行的SQL语句开始----------------------------------------------------");
		for (int i = 0; i < sql_list.size(); i++) {
			System.out.println(sql_list.get(i));
		}
		System.out.println("保存表单执行的SQL语句结束----------------------------------------------------");
		

		// Returns "success" whenever the batch runs without throwing.
		formMainService.batchSqlUpdate(sql_list);

		return "success";
	}

	@RequestMapping(value = "/eform/formdesign/formdesign_main_delete")
	@ResponseBody
	public String delete(String id) throws Exception {

		// Removes JDP_EFORM_FORM records whose FORM_ID equals the given id.
		formMainService.deleteTableRecords("JDP_EFORM_FORM", "FORM_ID", id);

		return "success";
	}

}
