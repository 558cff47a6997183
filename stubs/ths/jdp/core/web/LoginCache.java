/*
 * Stand-in for the platform's sign-in: there is no sign-in service here, so every request is
 * made by the login user configured as jdp.login.name / jdp.login.username / jdp.login.deptcode.
 */
package ths.jdp.core.web;

import javax.servlet.http.HttpServletRequest;

import ths.jdp.core.context.PropertyConfigure;

public class LoginCache {
	public static LoginUser getLoginUser(HttpServletRequest request) {
		return getLoginUser();
	}

	public static LoginUser getLoginUser() {
		LoginUser user = new LoginUser();
		user.setLoginName((String) PropertyConfigure.getProperty("jdp.login.name"));
		user.setUserName((String) PropertyConfigure.getProperty("jdp.login.username"));
		user.setDeptCode((String) PropertyConfigure.getProperty("jdp.login.deptcode"));
		return user;
	}
}
