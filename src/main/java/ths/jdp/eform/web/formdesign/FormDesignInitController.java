/*
 * Exposes one POST endpoint that asks the form-design init service to initialise a form's rows,
 * tables and table rows and columns, then returns the service's Message serialised as a JSON
 * string.
 */
package ths.jdp.eform.web.formdesign;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import ths.jdp.core.model.Message;
import ths.jdp.core.web.base.BaseController;
import ths.jdp.eform.service.formdesign.FormDesignInitService;
import ths.jdp.eform.service.formdesign.FormListService;

/**
 * 描述：表单初始化过程（包含表行初始化、表格初始化和表格行列初始化）
 */
@Controller
public class FormDesignInitController extends BaseController{
	@Autowired
	private FormDesignInitService formDesignInitService;
	@Autowired
	private FormListService formListService;
	
	/**
	 * 描述：表单初始化
	 * @param formId
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/eform/formdesign/formdesign_main_initform", method = RequestMethod.POST)
	@ResponseBody
	public String initForm(String formId, HttpServletRequest request) throws Exception{
		// The second argument is always the fixed value 2, so every call from this endpoint runs
		// the same initialisation mode of the service.
		Message message = formDesignInitService.initForm(formId, 2);
		
		//封装对象为json字符串并返回
		return JSONObject.fromObject(message).toString();
		
	}
}
