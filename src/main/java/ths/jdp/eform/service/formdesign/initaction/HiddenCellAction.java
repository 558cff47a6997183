/*
 * Splits a mixed list into rows and cells, then fills the rows in order with colsNum visible cells
 * each by setting each cell's row id. Hidden-input cells are skipped and keep their row. The same
 * list is returned with its cells changed in place.
 */
package ths.jdp.eform.service.formdesign.initaction;

import java.util.ArrayList;
import java.util.List;

import ths.jdp.eform.model.formdesign.FormCell;
import ths.jdp.eform.model.formdesign.FormRow;

public class HiddenCellAction {

	/**
	 * 按列数将单元格分配到各行
	 * 
	 * @param saveParamList 行与单元格集合
	 * @param colsNum 每行列数
	 * @return
	 */
	public static List<Object> layoutCell(List<Object> saveParamList, int colsNum) {
		List<Object> formRowList = new ArrayList<Object>();
		List<Object> formCellList = new ArrayList<Object>();
		for (int i = 0; i < saveParamList.size(); i++) {
			if (saveParamList.get(i) instanceof FormRow) {
				formRowList.add(saveParamList.get(i));
			} else if (saveParamList.get(i) instanceof FormCell) {
				formCellList.add(saveParamList.get(i));
			}
		}
		int count = 0;
		// 根据列数平均分配单元格至每行
		for (Object object : formCellList) {
			FormCell thisFormCell = (FormCell) object;
			// formrow-hidden不参与计算
			if ("INPUTHIDDEN".equalsIgnoreCase(thisFormCell.getFormcellTypecode())) {

			} else {
				// With colsNum 3, the fourth visible cell has count 3, and 3/3 = 1 picks the
				// second row. The row list must hold enough rows for every visible cell.
				thisFormCell.setFormrowId(((FormRow) formRowList.get(count / colsNum)).getFormrowId());
				count += 1;
			}
		}
		return saveParamList;
	}
}
