/*
 * Stand-in for the platform's view resolver: JSPs under the prefix, whether the controller names
 * the view with a leading slash ("/eform/x") or without ("eform/x").
 */
package ths.jdp.core.web;

import org.springframework.web.servlet.view.AbstractUrlBasedView;
import org.springframework.web.servlet.view.InternalResourceViewResolver;

public class JspViewResolver extends InternalResourceViewResolver {
	@Override
	protected AbstractUrlBasedView buildView(String viewName) throws Exception {
		return super.buildView(viewName.replaceFirst("^/+", ""));
	}
}
