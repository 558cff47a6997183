/*
 * Reads data dictionaries directly from the dictionary tables with JDBC and groups them by tree
 * code. Static items come from joining items to their trees. SQL dictionaries come from tree rows
 * whose DIC_SQL is set; they are returned as text, and EformCommonService.initDictionarys is what
 * runs them. Every single-code and all-codes call goes through the ByCodes methods, whose map
 * keeps the order in which rows arrive.
 */
package ths.jdp.eform.service.settings.dictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

import ths.jdp.core.context.SpringContextHelper;

/**
 * 数据字典工具类：字典树按编码（TREE_CODE）区分；静态字典项为 dictionary_id、dictionary_code、dictionary_name，
 * SQL字典为 dic_sql（查询语句，返回 CODE、NAME 列）与 dic_datasource（执行的数据源）
 */
public class DictionaryUtils {

	/**
	 * Builds a fresh JdbcTemplate over the DataSource bean from the Spring context on each call,
	 * since these static methods have no injected fields.
	 */
	private static JdbcTemplate jdbc() {
		return new JdbcTemplate(SpringContextHelper.getBean(DataSource.class));
	}

	/** 所有静态字典，键为字典树编码 */
	public static Map<String, List<Map<String, String>>> getDictionarys() {
		return getDictionarysByCodes(null);
	}

	/** 字典树编码的静态字典项，没有时为空列表 */
	public static List<Map<String, String>> getDictionarysByCode(String treeCode) {
		// The code is wrapped in a one-element list. A code with no items has no map entry, which
		// is why an empty list is the fallback.
		List<Map<String, String>> list = getDictionarysByCodes(Collections.singletonList(treeCode)).get(treeCode);
		return list == null ? new ArrayList<Map<String, String>>() : list;
	}

	/** 所列字典树编码（为 null 时为全部）的静态字典，键为字典树编码 */
	public static Map<String, List<Map<String, String>>> getDictionarysByCodes(List<String> treeCodes) {
		Map<String, List<Map<String, String>>> result = new LinkedHashMap<String, List<Map<String, String>>>();
		// An empty list returns at once, since "IN ()" with no values is not valid SQL.
		if (treeCodes != null && treeCodes.isEmpty()) {
			return result;
		}
		String sql = "SELECT T.TREE_CODE, D.DICTIONARY_ID, D.DICTIONARY_CODE, D.DICTIONARY_NAME FROM JDP_EFORM_DICTIONARY D"
				+ " JOIN JDP_EFORM_DICTIONARY_TREE T ON T.TREE_ID = D.TREE_ID";
		if (treeCodes != null) {
			// Adds one placeholder per code; for example, [BD_DIC, X] gives "WHERE T.TREE_CODE IN
			// (?, ?)", bound in list order.
			sql += " WHERE T.TREE_CODE IN (" + String.join(", ", Collections.nCopies(treeCodes.size(), "?")) + ")";
		}
		// Sorting by tree code first keeps each tree's rows together, and DICTIONARY_ORDER then
		// sets the item order within each list.
		sql += " ORDER BY T.TREE_CODE, D.DICTIONARY_ORDER";
		for (Map<String, Object> row : jdbc().queryForList(sql, treeCodes == null ? new Object[0] : treeCodes.toArray())) {
			Map<String, String> dictionary = new HashMap<String, String>();
			dictionary.put("dictionary_id", (String) row.get("DICTIONARY_ID"));
			dictionary.put("dictionary_code", (String) row.get("DICTIONARY_CODE"));
			dictionary.put("dictionary_name", (String) row.get("DICTIONARY_NAME"));
			add(result, (String) row.get("TREE_CODE"), dictionary);
		}
		return result;
	}

	/** 所有SQL字典，键为字典树编码 */
	public static Map<String, List<Map<String, String>>> getSqlDictionarys() {
		return getSqlDictionarysByCodes(null);
	}

	/** 字典树编码的SQL字典，没有时为 null */
	public static List<Map<String, String>> getSqlDictionarysByCode(String treeCode) {
		return getSqlDictionarysByCodes(Collections.singletonList(treeCode)).get(treeCode);
	}

	/** 所列字典树编码（为 null 时为全部）的SQL字典，键为字典树编码 */
	public static Map<String, List<Map<String, String>>> getSqlDictionarysByCodes(List<String> treeCodes) {
		Map<String, List<Map<String, String>>> result = new LinkedHashMap<String, List<Map<String, String>>>();
		if (treeCodes != null && treeCodes.isEmpty()) {
			return result;
		}
		// Trees without a query are excluded, so only SQL dictionaries appear.
		String sql = "SELECT TREE_CODE, DIC_SQL, DIC_DATASOURCE FROM JDP_EFORM_DICTIONARY_TREE WHERE DIC_SQL IS NOT NULL";
		if (treeCodes != null) {
			sql += " AND TREE_CODE IN (" + String.join(", ", Collections.nCopies(treeCodes.size(), "?")) + ")";
		}
		for (Map<String, Object> row : jdbc().queryForList(sql, treeCodes == null ? new Object[0] : treeCodes.toArray())) {
			Map<String, String> dictionary = new HashMap<String, String>();
			dictionary.put("dic_sql", (String) row.get("DIC_SQL"));
			dictionary.put("dic_datasource", (String) row.get("DIC_DATASOURCE"));
			add(result, (String) row.get("TREE_CODE"), dictionary);
		}
		return result;
	}

	/**
	 * Appends entry to treeCode's list, creating the list on first use. For example, two rows for
	 * BD_DIC give one key holding a two-item list.
	 */
	private static void add(Map<String, List<Map<String, String>>> result, String treeCode, Map<String, String> entry) {
		if (!result.containsKey(treeCode)) {
			result.put(treeCode, new ArrayList<Map<String, String>>());
		}
		result.get(treeCode).add(entry);
	}
}
