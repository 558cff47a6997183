/*
 * Looks up and deletes form rows through FormRowMapper statements on the jdpDao bean.
 * selectByFormId sends a formId map key, while selectById and deleteByFormId pass the id string
 * itself as the statement parameter.
 */
package ths.jdp.eform.service.formdesign;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ths.jdp.core.dao.base.IDao;
import ths.jdp.eform.model.formdesign.FormRow;

/**
 * FormRow 	行服务类
 *
 */
@Service
public class FormRowService {
	
	private final String sqlPackage = "ths.jdp.eform.mapper.FormRowMapper";
	
	@Autowired
	@Qualifier("jdpDao")
	protected IDao<FormRow> dao;
	
	public List<FormRow> selectByFormId(String formId){
		Map<String,Object> queryMap = new HashMap<String, Object>();
		queryMap.put("formId", formId);
		return dao.list(queryMap, this.sqlPackage+".selectByFormId");
	}
	
	public FormRow selectById(String formRowId) {
		return dao.get(formRowId, this.sqlPackage+".selectById");
	}

	public int deleteByFormId(String formId) {
		return dao.delete(formId, this.sqlPackage+".deleteByFormId");
	}
}
