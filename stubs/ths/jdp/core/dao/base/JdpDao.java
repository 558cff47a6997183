/*
 * Stand-in for the platform's jdpDao: runs MyBatis statements by id on the routing data source.
 * Paging counts the statement's rows and reads one page with the order-by appended, on the same
 * connection MyBatis uses.
 */
package ths.jdp.core.dao.base;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.scripting.defaults.DefaultParameterHandler;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("jdpDao")
public class JdpDao<T> implements IDao<T> {
	@Autowired
	private SqlSessionTemplate sqlSession;

	@Autowired
	private DataSource dataSource;

	public List<T> list(Object param, String statementId) {
		return sqlSession.selectList(statementId, param);
	}

	@SuppressWarnings("unchecked")
	public Paging<T> list(Paging<T> pageInfo, Object param, String statementId) {
		MappedStatement ms = sqlSession.getConfiguration().getMappedStatement(statementId);
		BoundSql boundSql = ms.getBoundSql(param);
		DefaultParameterHandler handler = new DefaultParameterHandler(ms, param, boundSql);
		List<Map<String, Object>> rows = page(pageInfo, boundSql.getSql(), handler::setParameters);
		pageInfo.setList((List<T>) (List<?>) rows);
		return pageInfo;
	}

	/** Interface of a setter of statement parameters, so that plain SQL and MyBatis SQL page alike. */
	public interface ParameterSetter {
		void setParameters(PreparedStatement ps) throws SQLException;
	}

	/**
	 * Sets pageInfo's total and returns the rows of its page. The order-by is appended unless the
	 * SQL ends with its own ORDER BY (one outside quoted values).
	 */
	public List<Map<String, Object>> page(Paging<?> pageInfo, String sql, ParameterSetter setter) {
		String countSql = "SELECT COUNT(*) FROM (" + sql + ") PAGE_T";
		String pageSql = sql;
		if (pageInfo.getOrderBy() != null && pageInfo.getOrderBy().trim().length() > 0
				&& !sql.matches("(?is).*\\bORDER\\s+BY\\b[^']*")) {
			pageSql += " ORDER BY " + pageInfo.getOrderBy();
		}
		pageSql += " LIMIT " + (long) (pageInfo.getPageNo() - 1) * pageInfo.getPageSize() + ", " + pageInfo.getPageSize();
		Connection con = DataSourceUtils.getConnection(dataSource);
		try {
			try (PreparedStatement ps = con.prepareStatement(countSql)) {
				setter.setParameters(ps);
				try (ResultSet rs = ps.executeQuery()) {
					rs.next();
					pageInfo.setTotal(rs.getLong(1));
				}
			}
			try (PreparedStatement ps = con.prepareStatement(pageSql)) {
				setter.setParameters(ps);
				try (ResultSet rs = ps.executeQuery()) {
					return toMaps(rs);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("paging failed: " + pageSql, e);
		} finally {
			DataSourceUtils.releaseConnection(con, dataSource);
		}
	}

	private static List<Map<String, Object>> toMaps(ResultSet rs) throws SQLException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		ResultSetMetaData md = rs.getMetaData();
		while (rs.next()) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				Object value = rs.getObject(i);
				if (value != null) {
					row.put(md.getColumnLabel(i), value);
				}
			}
			rows.add(row);
		}
		return rows;
	}

	public T get(Object param, String statementId) {
		List<T> rows = sqlSession.selectList(statementId, param);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public int insert(Object param, String statementId) {
		return sqlSession.insert(statementId, param);
	}

	public int update(Object param, String statementId) {
		return sqlSession.update(statementId, param);
	}

	public int delete(Object param, String statementId) {
		return sqlSession.delete(statementId, param);
	}

	@Transactional
	public int batchInsert(String statementId, List<?> params) {
		int count = 0;
		for (Object param : params) {
			count += sqlSession.insert(statementId, param);
		}
		return count;
	}

	@Transactional
	public int batchUpdate(String statementId, List<?> params) {
		int count = 0;
		for (Object param : params) {
			count += sqlSession.update(statementId, param);
		}
		return count;
	}

	@Transactional
	public void batchSave(List<String> statementIds, List<Object> params) {
		for (int i = 0; i < statementIds.size(); i++) {
			sqlSession.insert(statementIds.get(i), params.get(i));
		}
	}

	@Transactional
	public void jdbcBatchSave(List<String> sqlList) {
		Connection con = DataSourceUtils.getConnection(dataSource);
		try (Statement st = con.createStatement()) {
			for (String sql : sqlList) {
				st.executeUpdate(sql);
			}
		} catch (SQLException e) {
			throw new IllegalStateException("SQL failed: " + e.getMessage(), e);
		} finally {
			DataSourceUtils.releaseConnection(con, dataSource);
		}
	}
}
