/*
 * Offers generic reads and writes on a table named by the caller, building SQL whose ?
 * placeholders follow the order in which values are bound. It also translates a whole
 * EformTableModel to and from the database. Reads fill the submitted model in place, with one
 * lookup per table. Saves either run directly through saveTableRecord or come back from
 * getSqlListFromEformTableModel as statement text for a caller to run, for instance through
 * batchSqlUpdate. Methods taking a dataSource name set DBContextHolder for the current thread and
 * restore the default in a finally block.
 */
package ths.jdp.eform.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

import ths.jdp.core.dao.base.JdpDao;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.core.service.base.BaseService;
import ths.jdp.eform.model.EformColumnsModel;
import ths.jdp.eform.model.EformRowModel;
import ths.jdp.eform.model.EformTableModel;
import ths.jdp.util.PKUtil;
import ths.jdp.util.SqlUtils;
import ths.jdp.util.Tool;

/**
 * 表单服务基类：按表名读写记录的通用方法，以及表单提交数据（EformTableModel）的读取与保存。
 * 表名、字段名由程序给出，字段值以参数传入；"" 与 null 同样按空值（NULL）处理。
 */
public class EformService extends BaseService {

	/**
	 * Every query and update built in this class runs through a JdbcTemplate over this data
	 * source.
	 */
	@Autowired
	private DataSource dataSource;

	/**
	 * Used only for the paged query in getPageFromSql.
	 */
	@Autowired
	private JdpDao<Map<String, Object>> jdpDao;

	/**
	 * JdbcTemplate is a light wrapper, so a fresh one per call keeps no state between statements.
	 */
	private JdbcTemplate jdbc() {
		return new JdbcTemplate(dataSource);
	}

	/**
	 * Numbers and java.util.Date, including subclasses such as java.sql.Timestamp, pass through
	 * unchanged. Anything else is bound as its string; for example, Boolean.TRUE becomes "true".
	 */
	private static Object value(Object value) {
		if (value == null || "".equals(value)) {
			return null;
		}
		return value instanceof Number || value instanceof java.util.Date ? value : value.toString();
	}

	/** SELECT * FROM table WHERE 各条件字段 = 值 [ORDER BY ...]，参数依次放入 args */
	private static String selectSql(String table, Map<String, Object> keyMap, List<String> orderBy, List<Object> args) {
		// The "1=1" lets every condition start with AND; with no conditions, all rows are
		// selected. Example: keyMap {ID: "K1", NAME: ""} gives "... WHERE 1=1 AND ID = ? AND NAME
		// IS NULL" with args ["K1"].
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table).append(" WHERE 1=1");
		if (keyMap != null) {
			for (Map.Entry<String, Object> entry : keyMap.entrySet()) {
				Object value = value(entry.getValue());
				// A blank value becomes IS NULL and adds no argument, because "= NULL" never
				// matches in SQL.
				if (value == null) {
					sql.append(" AND ").append(entry.getKey()).append(" IS NULL");
				} else {
					sql.append(" AND ").append(entry.getKey()).append(" = ?");
					args.add(value);
				}
			}
		}
		if (orderBy != null && !orderBy.isEmpty()) {
			// Entries are inserted as given, so each may carry a direction, such as "ITEM DESC".
			sql.append(" ORDER BY ").append(String.join(", ", orderBy));
		}
		return sql.toString();
	}

	public List<Map<String, Object>> getListFromTable(String table, Map<String, Object> keyMap, List<String> orderBy) {
		List<Object> args = new ArrayList<Object>();
		// selectSql fills args before args.toArray() runs, because Java evaluates arguments left
		// to right.
		return jdbc().queryForList(selectSql(table, keyMap, orderBy, args), args.toArray());
	}

	/** 以 data 中 pkids 所列字段为条件查询 */
	public List<Map<String, Object>> getListFromTable(String table, List<String> pkids, Map<String, Object> data) {
		Map<String, Object> keyMap = new LinkedHashMap<String, Object>();
		for (String pkid : pkids) {
			// A pkid missing from data puts null into the condition, which selectSql turns into IS
			// NULL.
			keyMap.put(pkid, data.get(pkid));
		}
		return getListFromTable(table, keyMap, null);
	}

	/** 第一条符合条件的记录，没有时为 null */
	public Map<String, Object> getMapFromTable(String table, Map<String, Object> keyMap) {
		List<Map<String, Object>> list = getListFromTable(table, keyMap, null);
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> getBeanListFromTable(String table, Map<String, Object> keyMap, List<String> orderBy, Class<T> type) {
		List<Object> args = new ArrayList<Object>();
		BeanPropertyRowMapper<T> mapper = new BeanPropertyRowMapper<T>(type);
		// Primitive bean properties get 0 or false for NULL columns instead of failing the
		// mapping.
		mapper.setPrimitivesDefaultedForNullValue(true);
		return jdbc().query(selectSql(table, keyMap, orderBy, args), mapper, args.toArray());
	}

	public <T> T getBeanFromTable(String table, Map<String, Object> keyMap, Class<T> type) {
		List<T> list = getBeanListFromTable(table, keyMap, null, type);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<Map<String, Object>> getListFromSql(String sql) {
		// The statement runs as given, with nothing bound.
		return jdbc().queryForList(sql);
	}

	/** 按主键新增或更新一条记录 */
	public void saveTableRecord(String table, List<String> pkids, Map<String, Object> data) {
		Map<String, Object> keyMap = new LinkedHashMap<String, Object>();
		for (String pkid : pkids) {
			keyMap.put(pkid, data.get(pkid));
		}
		List<Object> args = new ArrayList<Object>();
		// An empty table name is passed only so that the WHERE part can be cut out. For keys {ID:
		// "K1"}, where becomes " WHERE 1=1 AND ID = ?" with args ["K1"].
		String where = selectSql("", keyMap, null, args);
		where = where.substring(where.indexOf(" WHERE "));
		// The row count decides between update and insert.
		Integer count = jdbc().queryForObject("SELECT COUNT(*) FROM " + table + where, Integer.class, args.toArray());
		List<String> columns = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			// On update the key columns stay out of SET, since they already form the WHERE clause.
			if (count > 0 && pkids.contains(entry.getKey())) {
				continue;
			}
			columns.add(entry.getKey());
			values.add(value(entry.getValue()));
		}
		if (count > 0) {
			// Only key columns were given and the row exists, so there is nothing to change.
			if (columns.isEmpty()) {
				return;
			}
			// SET values come first and WHERE args last, matching the placeholder order. With data
			// {ID: K1, NAME: x} and pkids [ID], this gives "UPDATE T SET NAME = ? WHERE 1=1 AND ID
			// = ?" bound to [x, K1].
			values.addAll(args);
			jdbc().update("UPDATE " + table + " SET " + String.join(" = ?, ", columns) + " = ?" + where, values.toArray());
		} else {
			// An insert writes every data column, key columns included, with one ? each.
			String marks = String.join(", ", Collections.nCopies(columns.size(), "?"));
			jdbc().update("INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES (" + marks + ")", values.toArray());
		}
	}

	/** 删除主键字段值在 ids（逗号分隔）中的记录 */
	public void deleteTableRecords(String table, String pkName, String ids) {
		if (Tool.isNull(ids)) {
			return;
		}
		// For "a,b" the statement becomes "IN (?, ?)" bound to "a" and "b".
		String[] idArray = ids.split(",");
		String marks = String.join(", ", Collections.nCopies(idArray.length, "?"));
		// The cast passes the array itself as the varargs, giving one value per ?.
		jdbc().update("DELETE FROM " + table + " WHERE " + pkName + " IN (" + marks + ")", (Object[]) idArray);
	}

	/** 在一个事务中执行 SQL 语句 */
	public void batchSqlUpdate(List<String> sqlList) {
		dao.jdbcBatchSave(sqlList);
	}

	/** 在 dataSource 数据源的一个事务中执行 SQL 语句 */
	public void batchSqlUpdate(List<String> sqlList, String dataSource) {
		// The named source applies to this thread only. The finally resets it even when a
		// statement fails, so later work on the thread does not run on it.
		DBContextHolder.setDataSource(dataSource);
		try {
			dao.jdbcBatchSave(sqlList);
		} finally {
			DBContextHolder.setDefaultSource();
		}
	}

	/** 在 dataSource 数据源上分页查询 sql */
	public Paging<Map<String, Object>> getPageFromSql(Paging<Map<String, Object>> pageInfo, String sql, String dataSource) {
		DBContextHolder.setDataSource(dataSource);
		try {
			// The empty callback means this method binds no parameters itself.
			pageInfo.setList(jdpDao.page(pageInfo, sql, ps -> {
			}));
		} finally {
			DBContextHolder.setDefaultSource();
		}
		return pageInfo;
	}

	public EformTableModel getEformTableModel(EformTableModel eformTableModel) {
		// A null data source name is handed on to DBContextHolder.
		return getEformTableModel(eformTableModel, null);
	}

	/**
	 * 按提交的主键读取各表记录：table 中有主键值的表读入其字段，multirowtable 中有外键值的子表读入其各行
	 * （按 orderby 字段排序）
	 */
	public EformTableModel getEformTableModel(EformTableModel eformTableModel, String dataSource) {
		DBContextHolder.setDataSource(dataSource);
		try {
			for (Map.Entry<String, EformColumnsModel> entry : eformTableModel.getTable().entrySet()) {
				// A table whose key values are all blank is left as submitted, which is the case
				// for a new record.
				if (hasValue(entry.getValue().getKey())) {
					Map<String, Object> record = getMapFromTable(entry.getKey(), entry.getValue().getKey());
					if (record != null) {
						// Database values overwrite submitted columns of the same name; submitted
						// columns the record lacks stay.
						entry.getValue().getColumn().putAll(record);
					}
				}
			}
			for (Map.Entry<String, EformRowModel> entry : eformTableModel.getMultirowtable().entrySet()) {
				EformRowModel rowModel = entry.getValue();
				if (hasValue(rowModel.getKey())) {
					// Submitted rows are cleared first so that they are replaced rather than added
					// to. Each row read back fills only column, and its key map stays empty.
					rowModel.getRow().clear();
					for (Map<String, Object> record : getListFromTable(entry.getKey(), rowModel.getKey(), rowModel.getOrderby())) {
						EformColumnsModel row = new EformColumnsModel();
						row.getColumn().putAll(record);
						rowModel.getRow().add(row);
					}
				}
			}
		} finally {
			DBContextHolder.setDefaultSource();
		}
		return eformTableModel;
	}

	/**
	 * An empty map gives false. For example, {ID: null, NAME: "x"} gives true because one value is
	 * set.
	 */
	private static boolean hasValue(Map<String, Object> map) {
		for (Object value : map.values()) {
			if (value != null && !Tool.isNull(value.toString())) {
				return true;
			}
		}
		return false;
	}

	public List<String> getSqlListFromEformTableModel(EformTableModel eformTableModel) {
		return getSqlListFromEformTableModel(eformTableModel, null);
	}

	/**
	 * 提交数据转为保存语句：table 中主键全空的记录取新主键（写回 key）后新增，已存在的更新，否则新增；
	 * multirowtable 中的子表先删除外键下的原有行，再逐行新增（各行带上外键值）。
	 */
	public List<String> getSqlListFromEformTableModel(EformTableModel eformTableModel, String dataSource) {
		List<String> sqlList = new ArrayList<String>();
		DBContextHolder.setDataSource(dataSource);
		try {
			for (Map.Entry<String, EformColumnsModel> entry : eformTableModel.getTable().entrySet()) {
				Map<String, Object> key = entry.getValue().getKey();
				Map<String, Object> data = new LinkedHashMap<String, Object>(entry.getValue().getColumn());
				boolean exists = false;
				// Keys with no value each get a new uuid, written into the submitted key map so
				// the caller can see the new ids. An empty key map stays empty.
				if (!hasValue(key)) {
					for (String pkid : key.keySet()) {
						key.put(pkid, PKUtil.uuid());
					}
				} else {
					// A single lookup tells whether the record already exists.
					exists = getMapFromTable(entry.getKey(), key) != null;
				}
				// Key values override column values of the same name.
				data.putAll(key);
				if (!exists) {
					sqlList.add(SqlUtils.getInsertSql(entry.getKey(), data));
				} else if (data.size() > key.size()) {
					sqlList.add(SqlUtils.getUpdateSql(entry.getKey(), data, new ArrayList<String>(key.keySet())));
				}
			}
			for (Map.Entry<String, EformRowModel> entry : eformTableModel.getMultirowtable().entrySet()) {
				Map<String, Object> key = entry.getValue().getKey();
				// A sub-table without a link value is skipped entirely: its rows are neither
				// deleted nor inserted.
				if (!hasValue(key)) {
					continue;
				}
				List<String> keyColumns = new ArrayList<String>(key.keySet());
				// "SELECT * FROM t WHERE ..." is turned into "DELETE FROM t WHERE ...", which
				// needs the text from getSelectSql to start with "SELECT * ". It is listed before
				// the inserts so the old rows are gone when the new ones arrive.
				sqlList.add(SqlUtils.getSelectSql(entry.getKey(), keyColumns, key, null).replaceFirst("^SELECT \\* ", "DELETE "));
				for (EformColumnsModel row : entry.getValue().getRow()) {
					// Null rows and rows whose column values are all blank are not inserted.
					if (row == null || !hasValue(row.getColumn())) {
						continue;
					}
					Map<String, Object> data = new LinkedHashMap<String, Object>(row.getColumn());
					data.putAll(row.getKey());
					// The link key is applied last, so its value wins over any row value with the
					// same name.
					data.putAll(key);
					sqlList.add(SqlUtils.getInsertSql(entry.getKey(), data));
				}
			}
		} finally {
			DBContextHolder.setDefaultSource();
		}
		return sqlList;
	}
}
