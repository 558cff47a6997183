/*
 * Reads and reorders form cells, which are the controls placed inside form rows, through mapper
 * statements on the shared jdpDao. The lookups and order shifts are each a single statement call.
 * moveCell combines them: it loads the moved cell and the target row, shifts the orders of the
 * neighbouring cells, then saves the moved cell's new row and order in one transaction.
 */
package ths.jdp.eform.service.formdesign;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ths.jdp.core.dao.base.IDao;
import ths.jdp.custom.util.Tool;
import ths.jdp.eform.model.formdesign.FormCell;
import ths.jdp.eform.model.formdesign.FormTd;

@Service
public class FormCellService
{
	private final String sqlPackage = "ths.jdp.eform.mapper.FormCellMapper";
	@Autowired
	@Qualifier("jdpDao")
	protected IDao<FormCell> dao;
	/**
	 * This is the same jdpDao bean as dao, typed for FormTd, so deleteByFormTdOrder can pass a
	 * FormTd to a statement in the FormCell namespace.
	 */
	@Autowired
	@Qualifier("jdpDao")
	private IDao<FormTd> formTdDao;
	
	public List<FormCell> selectByFormId(String formId){
		Map<String,Object> queryMap = new HashMap<String, Object>();
		queryMap.put("formId", formId);
		return dao.list(queryMap, this.sqlPackage+".selectByFormId");
	}
	
	public FormCell selectById(String id){
		return dao.get(id, this.sqlPackage+".selectById");
	}
	
	public List<FormCell> selectByFormRowId(String formRowId) {
		Map<String,Object> queryMap = new HashMap<String, Object>();
		queryMap.put("formRowId", formRowId);
		return dao.list(queryMap, this.sqlPackage+".selectByFormRowId");
	}
	
	public int updateFormCellOrder(FormCell formCell){
		return dao.update(formCell, this.sqlPackage+".updateFormCellOrder");
	}
	
	/**
	 * 之后的orderby 向下移位。
	 * @param formCell
	 * @return
	 */
	public int updateNextFormCellOrderDown(FormCell formCell){
		return dao.update(formCell, this.sqlPackage+".updateNextFormCellOrderDown");
	}
	
	/**
	 * 之后的orderby 向上移位
	 * @param formCell
	 * @return
	 */
	public int updateNextFormCellOrderUp(FormCell formCell){
		return dao.update(formCell, this.sqlPackage+".updateNextFormCellOrderUp");
	}

	/**
	 * 移动表单控件
	 * @param cellId 移动表单控件的id
	 * @param startAfterCellId 原来的控件 前一个的index
	 * @param endRowId 移动到的行id
	 * @param endAfterCellId 落在原来控件后面的index
	 */
	@Transactional
	public void moveCell(String cellId,String startAfterCellId,String endRowId,String endAfterCellId){
		
		// If the id matches no cell, nothing is changed. The Spring transaction makes every shift
		// below and the final update commit or roll back together.
		FormCell formCell = selectById(cellId);
		if(formCell != null){
			List<FormCell> endRowFormCellList = selectByFormRowId(endRowId);//落在目标行的控件列表
			FormCell endAfterFormCell = null;
			// If the id is empty by Tool.isNull, or is the literal text undefined,
			// endAfterFormCell stays null, and the branches below treat that as having no cell to
			// land after.
			if (!Tool.isNull(endAfterCellId) && !"undefined".equals(endAfterCellId)) {
				endAfterFormCell = selectById(endAfterCellId); // 落在endRow下的哪个控件后面
			}
			if(formCell.getFormrowId().equals(endRowId)){//行id没变,就是在一行里移动
				
				if(endAfterFormCell == null){//落在表格最前面
					updateNextFormCellOrderUp(formCell);
					int formCellOrder=0;
					if(endRowFormCellList ==null ||endRowFormCellList.size()==0)
						formCellOrder=0;
					else
						formCellOrder = endRowFormCellList.get(endRowFormCellList.size()-1).getFormcellOrder();//拿到最后一个
					formCell.setFormcellOrder(formCellOrder);
				}else{
					// This branch moves a cell earlier in the same row. For example, a cell at
					// order 5 dropped after the cell at order 2 has its in-memory order raised to
					// 6 before its trailing cells are shifted up, and it ends with order 2.
					if(formCell.getFormcellOrder()>endAfterFormCell.getFormcellOrder()){
						updateNextFormCellOrderDown(endAfterFormCell);
						formCell.setFormcellOrder(formCell.getFormcellOrder()+1);
						updateNextFormCellOrderUp(formCell);
					}else if(formCell.getFormcellOrder()<endAfterFormCell.getFormcellOrder()){
						updateNextFormCellOrderUp(formCell);
						endAfterFormCell.setFormcellOrder(endAfterFormCell.getFormcellOrder()-1);
						updateNextFormCellOrderDown(endAfterFormCell);
					}
					formCell.setFormcellOrder(endAfterFormCell.getFormcellOrder());
				}
			}else{
				// Closes the gap the cell leaves in its old row, then renumbers the target row.
				updateNextFormCellOrderUp(formCell);
				formCell.setFormrowId(endRowId);
				if(endAfterFormCell == null){//落在表格最前面
					int formCellOrder=0;
					// The cell is appended one past the last cell in the target-row list, which
					// was read before any shift. For example, a last order of 3 gives 4, and an
					// empty row gives 0.
					if(endRowFormCellList ==null ||endRowFormCellList.size()==0)
						formCellOrder=0;
					else
						formCellOrder = endRowFormCellList.get(endRowFormCellList.size()-1).getFormcellOrder()+1;//拿到最后一个
					formCell.setFormcellOrder(formCellOrder);
				}else{
					updateNextFormCellOrderDown(endAfterFormCell);
					formCell.setFormcellOrder(endAfterFormCell.getFormcellOrder());
				}
			}
			// Saves the moved cell's row id and order, only after all the neighbour shifts above.
			updateFormCellOrder(formCell);
		}
	}

	public int deleteByFormTdOrder (FormTd formTd) {
		return formTdDao.delete(formTd, sqlPackage+".deleteByFormTdOrder");
	}

	public int deleteByFormId (String formId) {
		return dao.delete(formId, sqlPackage+".deleteByFormId");
	}

	/**
	 * 根据id获取表单控件(不包含合并或隐藏的单元格 排除rowspan或者colspan为-1的单元格)
	 * @param formId
	 * @return
	 */
	public List<FormCell> selectOrderFormCellByFormId (String formId) {
		Map<String, Object> queryMap = new HashMap<String, Object>();
		queryMap.put("formId", formId);
		return dao.list(queryMap, sqlPackage+".selectOrderFormCellByFormId");
	}
}
