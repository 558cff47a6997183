/*
 * Sets a form cell's input type from one field's metadata. A primary key becomes a hidden input.
 * Any other field gets a text, number or date input according to its data-type text. A date cell
 * is also made read-only and given a date format. A field that cannot be null makes the cell
 * required.
 */
package ths.jdp.eform.service.formdesign.initaction;

import java.util.regex.Pattern;

import ths.jdp.custom.util.Tool;
import ths.jdp.eform.model.formdesign.FormCell;
import ths.jdp.eform.model.formdesign.MetaField;

public class FormCellTypeAction {

	/**
	 * 根据字段元数据设置单元格类型
	 * 
	 * @param formCell 单元格
	 * @param metaField 字段元数据
	 */
	public static void setFormCellType(FormCell formCell, MetaField metaField) {
			// 是否主键
			String fieldIsprimary = metaField.getFieldIsprimary();
			// 字段数据类型
			String fieldDatatype = "";
			// A null data type becomes an empty string, which matches none of the patterns below,
			// so the type code is left unchanged.
			if (metaField.getFieldDatatype() != null) {
				fieldDatatype = metaField.getFieldDatatype();
			} 

			if ("TRUE".equalsIgnoreCase(fieldIsprimary)) {
				formCell.setFormcellTypecode("INPUTHIDDEN");
			} else {
				// 字符型
				if (Pattern.compile("(VARCHAR)", Pattern.CASE_INSENSITIVE).matcher(fieldDatatype.toUpperCase()).find()) {
					formCell.setFormcellTypecode("INPUT");
				}
				// 数字型
				else if (Pattern.compile("(NUMBER)|(DECIMAL)", Pattern.CASE_INSENSITIVE).matcher(fieldDatatype.toUpperCase()).find()) {
					formCell.setFormcellTypecode("INPUTNUMBER");
				}
				// 日期型
				else if (Pattern.compile("(DATE)", Pattern.CASE_INSENSITIVE).matcher(fieldDatatype.toUpperCase())
						.find()) {
					formCell.setFormcellTypecode("DATE");
					formCell.setFormcellReadonly("TRUE");
					if (!Tool.isNull(metaField.getFieldDatetype())) {
						formCell.setFormcellDatetype(metaField.getFieldDatetype());
					} else {
						formCell.setFormcellDatetype("yyyy-MM-dd");
					}
				}
			}
			
			 // 如果不能为空，则必填
            if("false".equalsIgnoreCase(metaField.getFieldIsnull())){
            	formCell.setFormcellRequired("true");
            }
	}
}
