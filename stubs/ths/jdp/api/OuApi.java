/*
 * Stand-in for the platform's organisation service (users, departments, roles, positions,
 * groups): names are looked up by code in the data file ou.properties on the classpath
 * (user.CODE=name, dept.CODE=name, role.CODE=name, posi.CODE=name, group.CODE=name).
 */
package ths.jdp.api;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class OuApi {
	private static final Properties NAMES = new Properties();

	static {
		try (Reader in = new InputStreamReader(OuApi.class.getClassLoader().getResourceAsStream("ou.properties"), "UTF-8")) {
			NAMES.load(in);
		} catch (Exception e) {
			throw new IllegalStateException("ou.properties cannot be read", e);
		}
	}

	/** One row per comma-separated code that has a name: {codeKey: code, nameKey: name}. */
	private List<Map<String, Object>> lookup(String kind, String codes, String codeKey, String nameKey) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String code : codes.split(",")) {
			String name = NAMES.getProperty(kind + "." + code.trim());
			if (name != null) {
				Map<String, Object> row = new HashMap<String, Object>();
				row.put(codeKey, code.trim());
				row.put(nameKey, name);
				rows.add(row);
			}
		}
		return rows;
	}

	public List<Map<String, Object>> getUsersByLoginNames(String loginNames) {
		return lookup("user", loginNames, "LOGIN_NAME", "USER_NAME");
	}

	public List<Map<String, Object>> getDeptsByDeptCodes(String deptCodes) {
		return lookup("dept", deptCodes, "DEPT_CODE", "DEPT_NAME");
	}

	public List<Map<String, Object>> getRolesByRoleCodes(String roleCodes) {
		return lookup("role", roleCodes, "ROLE_CODE", "ROLE_NAME");
	}

	public List<Map<String, Object>> getPosisByPosiCodes(String posiCodes) {
		return lookup("posi", posiCodes, "POSI_CODE", "POSI_NAME");
	}

	public List<Map<String, Object>> getGroupsByGroupCodes(String groupCodes) {
		return lookup("group", groupCodes, "GROUP_CODE", "GROUP_NAME");
	}
}
