/*
 * Stand-in for the platform's data access interface: each call runs the MyBatis statement whose
 * id it is given. JdpDao implements it as the jdpDao bean.
 */
package ths.jdp.core.dao.base;

import java.util.List;

public interface IDao<T> {
	List<T> list(Object param, String statementId);

	/** One page of the statement's rows, with the total, ordered by pageInfo's order-by. */
	Paging<T> list(Paging<T> pageInfo, Object param, String statementId);

	T get(Object param, String statementId);

	int insert(Object param, String statementId);

	int update(Object param, String statementId);

	int delete(Object param, String statementId);

	int batchInsert(String statementId, List<?> params);

	int batchUpdate(String statementId, List<?> params);

	/** Runs statementIds.get(i) with params.get(i), all in one transaction. */
	void batchSave(List<String> statementIds, List<Object> params);

	/** Runs plain SQL texts, all in one transaction. */
	void jdbcBatchSave(List<String> sqlList);
}
