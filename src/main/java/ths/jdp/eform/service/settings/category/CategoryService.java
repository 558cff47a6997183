/*
 * Reads categories through named statements in the Category mapper namespace. Category beans come
 * through modelDao, and tree rows come back as plain maps through the inherited dao.
 */
package ths.jdp.eform.service.settings.category;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ths.jdp.core.dao.base.IDao;
import ths.jdp.core.service.base.BaseService;
import ths.jdp.eform.model.settings.category.Category;

/**
 * 分类服务
 */
@Service
public class CategoryService extends BaseService {

	private final String sqlPackage = "ths.jdp.eform.mapper.Category";

	/**
	 * The jdpDao bean typed for Category, so its results map onto Category beans.
	 */
	@Autowired
	@Qualifier("jdpDao")
	protected IDao<Category> modelDao;

	/**
	 * categoryId is the only parameter passed to the select statement.
	 */
	public Category select(String categoryId) {
		return modelDao.get(categoryId, sqlPackage + ".select");
	}

	/**
	 * 应用（jdpAppCode）与分类类型（categoryTypeId）下的分类树，每个节点为 TREE_ID、TREE_NAME、PARENT_ID
	 */
	public List<Map<String, Object>> tree(Map<String, Object> queryParam) {
		return dao.list(queryParam, sqlPackage + ".tree");
	}

	/**
	 * CATEGORY_ID 所指分类及其下所有分类；没有给出 CATEGORY_ID 时为空
	 */
	public List<Category> selectUnderPath(Map<String, Object> queryParam) {
		return modelDao.list(queryParam, sqlPackage + ".selectUnderPath");
	}
}
