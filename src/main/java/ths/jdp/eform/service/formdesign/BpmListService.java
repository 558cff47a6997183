/*
 * Runs paged BPM list queries: selectPage hands the caller's paging object and filter map straight
 * to the inherited dao's list statement in this mapper namespace.
 */
package ths.jdp.eform.service.formdesign;

import java.util.Map;

import org.springframework.stereotype.Service;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.service.base.BaseService;

@Service
public class BpmListService extends BaseService
{
	private final String sqlPackage = "ths.jdp.eform.mapper.BpmList";
	
	public Paging<Map<String,Object>> selectPage(Paging<Map<String, Object>> pageInfo, Map<String, Object> queryMap)
	{
		return dao.list(pageInfo, queryMap, this.sqlPackage + ".list");
	}
}
