/*
 * Lists and deletes the link records between form tds and form cells, selecting by form id or by
 * td order. Both DAO fields come from the same "jdpDao" bean with different type parameters.
 * deleteByFormTdOrder passes a FormTd to this mapper's statement, which is why it goes through the
 * FormTd-typed DAO.
 */
package ths.jdp.eform.service.formdesign;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ths.jdp.core.dao.base.IDao;
import ths.jdp.eform.model.formdesign.FormTd;
import ths.jdp.eform.model.formdesign.FormTdFormCell;

@Service
public class FormTdFormCellService {
	private final String sqlPackage = "ths.jdp.eform.mapper.FormTdFormCellMapper";

	@Autowired
	@Qualifier("jdpDao")
	protected IDao<FormTdFormCell> dao;
	
	/**
	 * Same "jdpDao" bean typed for FormTd, so a FormTd can be passed as the parameter of this
	 * mapper's deleteByFormTdOrder statement.
	 */
	@Autowired
	@Qualifier("jdpDao")
	private IDao<FormTd> formTdDao;

	/**
	 * The form id is wrapped in a map under the key "formId", which is the parameter name the
	 * statement receives.
	 */
	public List<FormTdFormCell> selectByFormId(String formId) {
		Map<String, Object> queryMap = new HashMap<String, Object>();
		queryMap.put("formId", formId);
		return dao.list(queryMap, sqlPackage + ".selectByFormId");
	}
	
	public int deleteByFormTdOrder(FormTd formTd) {
		return formTdDao.delete(formTd, sqlPackage + ".deleteByFormTdOrder");
	}
	
	public int deleteByFormId(String formId) {
		return dao.delete(formId, sqlPackage + ".deleteByFormId");
	}
}
