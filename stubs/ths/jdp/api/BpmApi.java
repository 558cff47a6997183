/*
 * Stand-in for the workflow engine's client: the engine is not rebuilt. Tasks are read from the
 * JSON data file that the url names ("classpath:..." or a file path): a list of
 * {id, processDefinitionKey, processInstanceId, assignee, done, processEnded}.
 */
package ths.jdp.api;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

public class BpmApi {
	private static final BpmApi INSTANCE = new BpmApi();

	public static BpmApi getInstance() {
		return INSTANCE;
	}

	/** The user's open tasks of those processes. */
	public List<LinkedHashMap<String, Object>> getTodo(String url, String loginName, List<String> processDefinitionKeys,
			Integer start, Integer limit, String orderBy) throws Exception {
		return select(url, loginName, processDefinitionKeys, false, 3);
	}

	/**
	 * The user's done tasks of those processes: finishStatus 1 while the process runs, 2 once it
	 * has ended, 3 either.
	 */
	public List<LinkedHashMap<String, Object>> getDone(String url, String loginName, List<String> processDefinitionKeys,
			int finishStatus, Integer start, Integer limit, String orderBy) throws Exception {
		return select(url, loginName, processDefinitionKeys, true, finishStatus);
	}

	private List<LinkedHashMap<String, Object>> select(String url, String loginName, List<String> keys, boolean done,
			int finishStatus) throws Exception {
		List<LinkedHashMap<String, Object>> result = new ArrayList<LinkedHashMap<String, Object>>();
		for (LinkedHashMap<String, Object> task : read(url)) {
			boolean ended = Boolean.TRUE.equals(task.get("processEnded"));
			if (loginName.equals(task.get("assignee")) && keys.contains(task.get("processDefinitionKey"))
					&& done == Boolean.TRUE.equals(task.get("done"))
					&& (finishStatus == 3 || (finishStatus == 2) == ended)) {
				result.add(task);
			}
		}
		return result;
	}

	private List<LinkedHashMap<String, Object>> read(String url) throws Exception {
		InputStream in = url.startsWith("classpath:")
				? getClass().getClassLoader().getResourceAsStream(url.substring("classpath:".length()))
				: new java.io.FileInputStream(new File(url));
		try {
			return new ObjectMapper().readValue(in, new TypeReference<List<LinkedHashMap<String, Object>>>() {
			});
		} finally {
			in.close();
		}
	}
}
