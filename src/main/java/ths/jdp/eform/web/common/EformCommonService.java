/*
 * Builds the item lists that forms show for dictionary fields, and formats date values for
 * display. initDictionarys copies the static items, then runs each SQL dictionary on its own data
 * source and appends the returned rows as items. getDictionarysByTreeId narrows the same work to
 * one tree code. Switching data sources uses the thread-wide DBContextHolder setting, and the
 * default is always restored.
 */
package ths.jdp.eform.web.common;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

import oracle.sql.TIMESTAMP;
import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.eform.service.EformService;

/**
 * 表单公共服务：字典（静态字典与SQL字典）与日期值的格式化
 */
@Service
public class EformCommonService extends EformService {

	/**
	 * 合并静态字典与SQL字典：SQL字典在其数据源上执行，结果的 CODE、NAME 列（不区分大小写）
	 * 作为字典项的 dictionary_code（也作 dictionary_id）与 dictionary_name
	 */
	public Map<String, List<Map<String, String>>> initDictionarys(Map<String, List<Map<String, String>>> dictionarys_map,
			Map<String, List<Map<String, String>>> sql_dictionarys_map, Map<String, Object> eformVariable) {
		Map<String, List<Map<String, String>>> result = new LinkedHashMap<String, List<Map<String, String>>>();
		if (dictionarys_map != null) {
			for (Map.Entry<String, List<Map<String, String>>> entry : dictionarys_map.entrySet()) {
				// Each static list is copied, so appending SQL items below leaves the caller's
				// lists unchanged.
				result.put(entry.getKey(), new ArrayList<Map<String, String>>(entry.getValue()));
			}
		}
		if (sql_dictionarys_map != null) {
			for (Map.Entry<String, List<Map<String, String>>> entry : sql_dictionarys_map.entrySet()) {
				// A code present in both maps gets its SQL items after its static ones.
				List<Map<String, String>> list = result.containsKey(entry.getKey()) ? result.get(entry.getKey()) : new ArrayList<Map<String, String>>();
				for (Map<String, String> sqlDictionary : entry.getValue()) {
					if (StringUtils.isBlank(sqlDictionary.get("dic_sql"))) {
						continue;
					}
					// The query runs on the named source. The finally restores the default even if
					// the query fails, so later calls on this thread do not stay on that source.
					DBContextHolder.setDataSource(sqlDictionary.get("dic_datasource"));
					try {
						for (Map<String, Object> row : getListFromSql(sqlDictionary.get("dic_sql"))) {
							Map<String, String> lower = new HashMap<String, String>();
							for (Map.Entry<String, Object> column : row.entrySet()) {
								// Keys are lower-cased so that CODE, Code and code all match.
								// String.valueOf turns a NULL column into the text "null".
								lower.put(column.getKey().toLowerCase(), String.valueOf(column.getValue()));
							}
							Map<String, String> dictionary = new HashMap<String, String>();
							// The code also serves as the id, since a query row carries no
							// separate id.
							dictionary.put("dictionary_id", lower.get("code"));
							dictionary.put("dictionary_code", lower.get("code"));
							dictionary.put("dictionary_name", lower.get("name"));
							list.add(dictionary);
						}
					} finally {
						DBContextHolder.setDefaultSource();
					}
				}
				result.put(entry.getKey(), list);
			}
		}
		return result;
	}

	/** 一个字典树编码的字典项（静态与SQL） */
	public List<Map<String, String>> getDictionarysByTreeId(String treeCode, Map<String, List<Map<String, String>>> dictionarys,
			Map<String, List<Map<String, String>>> sqlDictionarys, Map<String, Object> paramMap) {
		Map<String, List<Map<String, String>>> staticMap = new HashMap<String, List<Map<String, String>>>();
		Map<String, List<Map<String, String>>> sqlMap = new HashMap<String, List<Map<String, String>>>();
		// Only this code's entries are passed on, so only its SQL dictionaries are run.
		if (dictionarys != null && dictionarys.get(treeCode) != null) {
			staticMap.put(treeCode, dictionarys.get(treeCode));
		}
		if (sqlDictionarys != null && sqlDictionarys.get(treeCode) != null) {
			sqlMap.put(treeCode, sqlDictionarys.get(treeCode));
		}
		List<Map<String, String>> list = initDictionarys(staticMap, sqlMap, paramMap).get(treeCode);
		// A code found in neither map gives an empty list rather than null.
		return list == null ? new ArrayList<Map<String, String>>() : list;
	}

	/** 日期值（Date、时间类型或文本）按 format 格式化为文本；文本原样返回 */
	public String getFormatDateValue(Object value, String format) throws Exception {
		if (value instanceof TIMESTAMP) {
			// dateValue can throw SQLException, which is why the method declares Exception.
			value = ((TIMESTAMP) value).dateValue();
		} else if (value instanceof LocalDateTime) {
			value = Date.from(((LocalDateTime) value).atZone(ZoneId.systemDefault()).toInstant());
		} else if (value instanceof LocalDate) {
			// Java time values are placed in the system default zone, and a LocalDate becomes
			// midnight of that day.
			value = Date.from(((LocalDate) value).atStartOfDay(ZoneId.systemDefault()).toInstant());
		}
		if (value instanceof Date) {
			// java.sql.Date and Timestamp extend Date and are formatted here too. For example,
			// 2024-03-05 with yyyy/MM/dd gives 2024/03/05.
			return new SimpleDateFormat(format).format((Date) value);
		}
		// Anything else, text included, goes through String.valueOf, so null gives "null".
		return String.valueOf(value);
	}
}
