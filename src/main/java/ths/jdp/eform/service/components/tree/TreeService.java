/*
 * Runs the tree statement named by queryMap's mapperid under the Tree mapper namespace and returns
 * its rows.
 */
package ths.jdp.eform.service.components.tree;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

import ths.jdp.core.service.base.BaseService;

/**
 * 树形数据服务：queryMap 中的 mapperid 指定树（jdp_region_tree 行政区划、jdp_trade_tree 行业），
 * 结果为 TREE_ID、TREE_NAME、PARENT_ID
 */
@Service
public class TreeService extends BaseService {

	private final String sqlPackage = "ths.jdp.eform.mapper.Tree";

	public List<Map<String, Object>> tree(Map<String, Object> queryMap) {
		// With mapperid jdp_trade_tree, the statement id is
		// ths.jdp.eform.mapper.Tree.jdp_trade_tree; a missing mapperid gives "...Tree.null".
		return dao.list(queryMap, sqlPackage + "." + queryMap.get("mapperid"));
	}
}
