/*
 * Stand-in for the platform's page holder: page number (from 1), page size, order-by, total and
 * the rows of the page. Spring binds pageNo, pageSize and orderBy from the request.
 */
package ths.jdp.core.dao.base;

import java.util.ArrayList;
import java.util.List;

public class Paging<T> {
	private int pageNo = 1;
	private int pageSize = 10;
	private long total;
	private String orderBy;
	private List<T> list = new ArrayList<T>();

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo < 1 ? 1 : pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize < 1 ? 10 : pageSize;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public long getTotalPage() {
		return (total + pageSize - 1) / pageSize;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}
}
