/*
 * Stand-in for the platform's service base class: hands the jdpDao to its services.
 */
package ths.jdp.core.service.base;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

import ths.jdp.core.dao.base.IDao;

public abstract class BaseService {
	@Autowired
	@Qualifier("jdpDao")
	protected IDao<Map<String, Object>> dao;
}
