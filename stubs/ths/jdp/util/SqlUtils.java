/*
 * Stand-in for the platform's SQL text builders. Values are written as SQL literals: quotes and
 * backslashes escaped, null and "" as NULL, numbers bare. Callers run the text they get.
 */
package ths.jdp.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SqlUtils {

	public static String getSelectSql(String table, List<String> pkids, Map<String, Object> data, List<String> orderBy) {
		return getSelectSql(table, pkids, null, data, orderBy);
	}

	/**
	 * SELECT * FROM table WHERE each pkid compares with its value in data: "=" (the default),
	 * "like" (contains), or "datelike:DIALECT:FORMAT" (the date written in FORMAT contains it).
	 */
	public static String getSelectSql(String table, List<String> pkids, Map<String, Object> compare, Map<String, Object> data, List<String> orderBy) {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table).append(" WHERE 1=1");
		if (pkids != null) {
			for (String pkid : pkids) {
				Object value = data == null ? null : data.get(pkid);
				String op = compare == null || compare.get(pkid) == null ? "=" : compare.get(pkid).toString();
				if (op.equalsIgnoreCase("like")) {
					sql.append(" AND ").append(pkid).append(" LIKE ").append(literal("%" + value + "%"));
				} else if (op.startsWith("datelike:")) {
					String[] parts = op.split(":", 3);
					sql.append(" AND ").append(dateFieldToChar(pkid, parts[2], parts[1])).append(" LIKE ").append(literal("%" + value + "%"));
				} else {
					sql.append(" AND ").append(condition(pkid, value));
				}
			}
		}
		if (orderBy != null && !orderBy.isEmpty()) {
			sql.append(" ORDER BY ").append(String.join(", ", orderBy));
		}
		return sql.toString();
	}

	public static String getSelectCountSql(String table, List<String> pkids, Map<String, Object> data) {
		return getSelectSql(table, pkids, data, null).replaceFirst("^SELECT \\* ", "SELECT COUNT(*) C ");
	}

	public static String getInsertSql(String table, Map<String, Object> data) {
		List<String> columns = new ArrayList<String>(data.keySet());
		List<String> values = new ArrayList<String>();
		for (String column : columns) {
			values.add(literal(data.get(column)));
		}
		return "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES (" + String.join(", ", values) + ")";
	}

	public static String getUpdateSql(String table, Map<String, Object> data, List<String> pkids) {
		List<String> sets = new ArrayList<String>();
		List<String> where = new ArrayList<String>();
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			if (!pkids.contains(entry.getKey())) {
				sets.add(entry.getKey() + " = " + literal(entry.getValue()));
			}
		}
		for (String pkid : pkids) {
			where.add(condition(pkid, data.get(pkid)));
		}
		return "UPDATE " + table + " SET " + String.join(", ", sets) + " WHERE " + String.join(" AND ", where);
	}

	/** The field as text in a Java date format (yyyy MM dd HH mm ss), for the dialect. */
	public static String dateFieldToChar(String field, String format, String dialet) {
		if ("oracle".equalsIgnoreCase(dialet)) {
			return "TO_CHAR(" + field + ", " + literal(format.replace("HH", "HH24").replace("mm", "MI")) + ")";
		}
		String mysqlFormat = format.replace("yyyy", "%Y").replace("MM", "%m").replace("dd", "%d")
				.replace("HH", "%H").replace("mm", "%i").replace("ss", "%s");
		return "DATE_FORMAT(" + field + ", " + literal(mysqlFormat) + ")";
	}

	private static String condition(String column, Object value) {
		String literal = literal(value);
		return "NULL".equals(literal) ? column + " IS NULL" : column + " = " + literal;
	}

	public static String literal(Object value) {
		if (value == null || "".equals(value)) {
			return "NULL";
		}
		if (value instanceof Number) {
			return value.toString();
		}
		String text = value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value) : value.toString();
		return "'" + text.replace("\\", "\\\\").replace("'", "''") + "'";
	}
}
