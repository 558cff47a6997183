/*
 * Stand-in for the platform's signed-in user: the login user named in the settings.
 */
package ths.jdp.core.web;

public class LoginUser {
	private String loginName;
	private String userName;
	private String deptCode;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}
}
