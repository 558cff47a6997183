/*
 * Stand-in for the workflow client's instance page: the instances of a task list, the SQL
 * filter on their ids, and each instance's tasks.
 */
package ths.jdp.api.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClientInstanceBean {
	private int instanceCount;
	private String instancesSql = "";
	private Map<String, List<Object>> instanceTaskMap = new LinkedHashMap<String, List<Object>>();

	public int getInstanceCount() {
		return instanceCount;
	}

	public void setInstanceCount(int instanceCount) {
		this.instanceCount = instanceCount;
	}

	public String getInstancesSql() {
		return instancesSql;
	}

	public void setInstancesSql(String instancesSql) {
		this.instancesSql = instancesSql;
	}

	public Map<String, List<Object>> getInstanceTaskMap() {
		return instanceTaskMap;
	}
}
