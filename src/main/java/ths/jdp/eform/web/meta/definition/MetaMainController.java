/*
 * Renders the metadata definition main page and gives the view the current user's login name as
 * loginName.
 */
package ths.jdp.eform.web.meta.definition;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.core.web.LoginCache;

/**
 * 元数据定义主页面Controller
 * 
 *
 */
@Controller
public class MetaMainController {
	
    /**
     * 元数据定义主界面
     * @param request
     * @return
     */
	@RequestMapping("/eform/meta/definition/meta_index")
	public ModelAndView index(HttpServletRequest request){
		ModelAndView mav = new ModelAndView("eform/meta/definition/meta_index");
		// LoginCache resolves the user from this request, and only the login name is exposed.
		mav.addObject("loginName", LoginCache.getLoginUser(request).getLoginName());
		return mav;
	}
	
}
