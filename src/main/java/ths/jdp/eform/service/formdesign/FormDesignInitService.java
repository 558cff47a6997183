/*
 * Builds the first layout of an empty form from the metadata fields of its table and saves it in
 * one batch. initForm switches to the jdpeform data source when that source is registered. It
 * refuses a form that already has rows or cells, reads the form's design model and its fields in
 * FIELD_ORDER, and lets initBootStrap turn the fields into row and cell objects. The finally block
 * switches back to the default data source on every exit, including the early returns.
 */
package ths.jdp.eform.service.formdesign;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.core.model.Message;
import ths.jdp.eform.model.formdesign.Form;
import ths.jdp.eform.model.formdesign.FormCell;
import ths.jdp.eform.model.formdesign.FormRow;
import ths.jdp.eform.model.formdesign.MetaField;
import ths.jdp.eform.service.EformService;
import ths.jdp.eform.service.formdesign.initaction.FormCellTypeAction;
import ths.jdp.eform.service.formdesign.initaction.HiddenCellAction;
import ths.jdp.util.Tool;

@Service
public class FormDesignInitService extends EformService {
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	
	private final String sqlInitPackage = "ths.jdp.eform.service.formdesign.initmapper";
	
	public Message initForm(String formId,int colsNum) throws Exception {
		Message returnMessage = new Message();
		Map<String, Object> keyMap = new HashMap<String, Object>();
		keyMap.put("FORM_ID", formId);
		// 切换数据源
		if(DBContextHolder.getDataSourceIdList().contains("jdpeform")) {
			DBContextHolder.setDataSource("jdpeform");
		}
		try {
			// Existing rows or existing cells each stop initialization with state false, so a form
			// is only laid out once.
			List<Map<String, Object>> row_list = super.getListFromTable("JDP_EFORM_FORMROW", keyMap, Arrays.asList("FORMROW_ORDER"));
			if (row_list != null && row_list.size() > 0) {
				returnMessage.setState(false);
				returnMessage.setText("表单不为空，不能初始化");
				return returnMessage;
			}
			List<Map<String, Object>> cell_list = super.getListFromTable("JDP_EFORM_FORMCELL", keyMap, null);
			if (cell_list != null && cell_list.size() > 0) {
				returnMessage.setState(false);
				returnMessage.setText("表单不为空，不能初始化");
				return returnMessage;
			}
			Form formModel = super.getBeanFromTable("JDP_EFORM_FORM", keyMap, Form.class);
			String designModel = formModel.getDesignModel();
			String tableId = formModel.getTableId();
			Map<String, Object> tableMap = new HashMap<String, Object>();
			tableMap.put("TABLE_ID", tableId);
			List<MetaField> metaFieldList = super.getBeanListFromTable("JDP_EFORM_METAFIELD", tableMap, Arrays.asList("FIELD_ORDER"), MetaField.class);
			List<String> saveStatementIdList = new ArrayList<String>();
			List<Object> saveParamList = new ArrayList<Object>();
			// Only the model value BOOTSRAP, in any letter case, calls initBootStrap; the TABLE
			// branch adds nothing.
			if ("BOOTSRAP".equalsIgnoreCase(designModel)) {
				initBootStrap(saveParamList, formId, colsNum, metaFieldList);
			} else if ("TABLE".equalsIgnoreCase(designModel)) {
				//TODO 表格初始化
			}
			HiddenCellAction.layoutCell(saveParamList, colsNum);
			// Builds statement ids parallel to saveParamList, so index i of each list pairs a
			// FormRow with insertFormRow, or a FormCell with insertFormCell, for batchSave.
			for (int i = 0; i < saveParamList.size(); i++) {
				if (saveParamList.get(i) instanceof FormRow) {
					saveStatementIdList.add(sqlInitPackage + ".insertFormRow");
				} else if (saveParamList.get(i) instanceof FormCell) {
					saveStatementIdList.add(sqlInitPackage + ".insertFormCell");
				}
			}
			dao.batchSave(saveStatementIdList, saveParamList);
			returnMessage.setText("初始化成功!");
			return returnMessage;
		} finally {
			// 切换数据源回系统自带数据源
			DBContextHolder.setDefaultSource();
		}
	}
	
	
	private void initBootStrap(List<Object> saveParamList, String formId, int colsNum, List<MetaField> metaFieldList) {
		String formRowId = "";
		// Fields fill rows of colsNum cells. For example, with colsNum 3, fields 0 to 2 go in row
		// 0 and fields 3 to 5 in row 1. A new row with a fresh UUID is added before the first cell
		// of each row, and the later cells in that row reuse its id.
		for (int f = 0; f < metaFieldList.size(); f++) {
			MetaField metaField = metaFieldList.get(f);
			int row_num = f / colsNum;
			int rem_num = f % colsNum;
			if (rem_num == 0) {
				formRowId = Tool.getUUID();
				FormRow formRow = new FormRow();
				formRow.setFormrowId(formRowId);
				formRow.setFormId(formId);
				formRow.setFormrowOrder(row_num);
				saveParamList.add(formRow);
			}
			FormCell formCell = new FormCell();
			formCell.setFormcellId(Tool.getUUID());
			formCell.setFormrowId(formRowId);
			formCell.setFormId(formId);
			formCell.setFieldId(metaField.getFieldId());
			formCell.setFormcellDescr(metaField.getFieldName());
			// This is integer division of the 12-column grid: colsNum 3 gives width 4, and colsNum
			// 5 gives 2. A colsNum of 0 already fails at f / colsNum above when there is any
			// field.
			formCell.setFormcellWidth(String.valueOf(12/colsNum));// 表单单元格宽度 (格在栅格系统里面的宽度)
			formCell.setFormcellLablewidth("4"); //标签宽度 (格在栅格系统里面的宽度)
			formCell.setFormcellDefType("CUSTOM");
			formCell.setFormcellRequired("false");
			formCell.setFormcellReadonly("false");
			formCell.setFormcellLength(metaField.getFieldLength()/2); // 获取字段长度/2
			formCell.setFormcellSelectCanedit("false");
			// The order is the field's index across the whole form, not its position within its
			// row.
			formCell.setFormcellOrder(f);
			FormCellTypeAction.setFormCellType(formCell, metaField);
			saveParamList.add(formCell);
		}
	}
}
