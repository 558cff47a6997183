/*
 * Reads and updates form records through the shared "jdpDao" DAO, and empties a table-type form.
 * Each call builds its statement id from the mapper namespace and a statement name. clearTableForm
 * runs in one transaction. It first deletes the form's cell links, then its cells, then its tds
 * and last its rows, all by form id. It then sets the form's column count back to "1".
 */
package ths.jdp.eform.service.formdesign;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ths.jdp.core.dao.base.IDao;
import ths.jdp.eform.model.formdesign.Form;

@Service("EFORM_FormService")
public class FormService {
	/**
	 * Namespace prefix for statement ids; each method appends a name, e.g. ".selectById" gives
	 * "ths.jdp.eform.mapper.FormMapper.selectById".
	 */
	private final String sqlPackage = "ths.jdp.eform.mapper.FormMapper";

	@Autowired
	@Qualifier("jdpDao")
	protected IDao<Form> dao;

	@Autowired
	private FormRowService formRowService;

	@Autowired
	private FormTdService formTdService;

	@Autowired
	private FormCellService formCellService;

	@Autowired
	private FormTdFormCellService formTdFormCellService;

	public Form selectById(String id) {
		return dao.get(id, sqlPackage + ".selectById");
	}

	public int updateTableColNum(Form form) {
		return dao.update(form, sqlPackage + ".updateTableColNum");
	}

	/**
	 * 清空Table类型表单内容 *
	 * @Title:clearTableForm 
	 * @param formId
	 */
	@Transactional
	public void clearTableForm(String formId) {
		// The four deletes run in this fixed order, from the td-cell links out to the rows, and
		// all of them sit inside the method's transaction.
		formTdFormCellService.deleteByFormId(formId);
		formCellService.deleteByFormId(formId);
		formTdService.deleteByFormId(formId);
		formRowService.deleteByFormId(formId);

		// A new Form with only formId and tableColNum set is passed to updateTableColNum, so no
		// other loaded values are sent with it.
		Form form = new Form();
		form.setFormId(formId);
		form.setTableColNum("1");
		updateTableColNum(form);
	}
}
