/*
 * Stand-in for the workflow client's helpers: turns a task list into the instances of one page,
 * an " AND column IN (...)" filter on their ids, and each instance's tasks.
 */
package ths.jdp.api.tool;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import ths.jdp.api.model.ClientInstanceBean;
import ths.jdp.util.SqlUtils;

public class BpmUtils {
	public static ClientInstanceBean assemblySqlByTaskList(String column, List<LinkedHashMap<String, Object>> tasks, int pageNo, int pageSize) {
		ClientInstanceBean bean = new ClientInstanceBean();
		LinkedHashMap<String, List<Object>> all = new LinkedHashMap<String, List<Object>>();
		for (LinkedHashMap<String, Object> task : tasks) {
			String instanceId = String.valueOf(task.get("processInstanceId"));
			if (!all.containsKey(instanceId)) {
				all.put(instanceId, new ArrayList<Object>());
			}
			all.get(instanceId).add(task);
		}
		List<String> literals = new ArrayList<String>();
		int index = 0;
		for (String instanceId : all.keySet()) {
			if (index >= (pageNo - 1) * pageSize && index < pageNo * pageSize) {
				bean.getInstanceTaskMap().put(instanceId, all.get(instanceId));
				literals.add(SqlUtils.literal(instanceId));
			}
			index++;
		}
		bean.setInstanceCount(literals.size());
		if (!literals.isEmpty()) {
			bean.setInstancesSql(" AND " + column + " IN (" + String.join(", ", literals) + ")");
		}
		return bean;
	}
}
