/*
 * Collects the settings and form-design data used to export code for one metadata table, and works
 * out derived values as setters run. Setting a model, service, controller or mapper class path
 * splits it into a package and a class name, and subPackage together with the model class name
 * yields jspDirectory. setFormCellList and setFormList build dictionary lists, the query list and
 * each cell's validation string, while setFormTdList rewrites each td's style in place.
 * initTableRelation groups tds by row and cells by td, so the list setters must run before it, and
 * resetCodeRepeat needs metaTable and formCellList set. subInfo holds nested ExportInfo objects by
 * key.
 */
package ths.jdp.eform.model.formdesign.export;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ths.jdp.custom.util.Tool;
import ths.jdp.eform.model.formdesign.FormCell;
import ths.jdp.eform.model.formdesign.FormList;
import ths.jdp.eform.model.formdesign.FormRow;
import ths.jdp.eform.model.formdesign.FormTd;
import ths.jdp.eform.model.formdesign.FormTdFormCell;
import ths.jdp.eform.model.formdesign.MetaField;
import ths.jdp.eform.model.formdesign.MetaTable;

public class ExportInfo {
	/**
	 * Compared with each cell's fieldId in setTableFormCellList to find the cell that stands for
	 * this table.
	 */
	private String metaTableId;
	
	private String project;
	private String subPackage;
	private String modelClassPackage;
	private String serviceClassPackage;
	private String controllerClassPackage;
	private String mapperClassPackage;
	private String listJsp;
	private String editJsp;
	private String detailJsp;

	private String bpmListJsp;
	private String bpmEditJsp;
	private String bpmDetailJsp;

	private String modelPackage;
	private String modelClassName;
	private String controllerPackage;
	private String controllerClassName;
	private String servicePackage;
	private String serviceClassName;
	private String mapperPackage;
	private String mapperClassName;
	/**
	 * Derived by setSubPackage and setModelClassPackage, and defaulted to "" by setListJsp, unless
	 * set directly.
	 */
	private String jspDirectory;

	private String primaryKey;
	private String foreignKey;

	private MetaTable metaTable;
	private List<MetaField> metaFieldList;

	/**
	 * Starts as an empty map, so getSubInfo returns null only after setSubInfo(null).
	 */
	private Map<String, ExportInfo> subInfo = new HashMap<String, ExportInfo>();

	private List<FormRow> formRowList;
	private List<FormCell> formCellList;
	private List<FormList> formList;
	/**
	 * Rebuilt by setFormList from the entries marked for query.
	 */
	private List<FormList> queryFormList;
	
	private List<String> formDictionaryList;
	private List<String> formListDictionaryList;

	private List<FormTd> formTdList;
	private List<FormTdFormCell> formTdFormCellList;
	private Map<String, List<FormTd>> formRowFormTdMap;	//key: formrow_id
	private Map<String, List<FormCell>> formTdFormCellMap;	//key: formtd_id

	public String getProject() {
		return project;
	}
	public void setProject(String project) {
		this.project = project;
	}
	public String getSubPackage() {
		return subPackage;
	}
	/**
	 * jspDirectory is recomputed only once modelClassName is known; setModelClassPackage repeats
	 * the same step, so these two setters can be called in either order.
	 */
	public void setSubPackage(String subPackage) {
		this.subPackage = subPackage;
		if (modelClassName != null &&
			this.subPackage != null) {
			// Leading and trailing dots are cut, runs of dots are collapsed, and dots become
			// slashes. For example, subPackage "..a..b." with model class "Order" gives "a..b.",
			// then "a..b", then "a.b", then "a/b", and the result is "a/b/order".
			this.jspDirectory = this.subPackage.replaceAll("^\\.+", "").replaceAll("\\.+$", "").replaceAll("\\.+", ".").replaceAll("\\.", "\\/") +
								"/" +
								modelClassName.toLowerCase();
		}
	}
	public String getModelClassPackage() {
		return modelClassPackage;
	}
	/**
	 * The path must contain a dot once ".java" is removed. For example, "com.x.model.Order.java"
	 * gives class "Order" and package "com.x.model". Without a dot, substring(0, -1) throws, and a
	 * null path throws on replaceFirst.
	 */
	public void setModelClassPackage(String modelClassPackage) {
		this.modelClassPackage = modelClassPackage;
		String str = this.modelClassPackage.replaceFirst("\\.java$", "");
		this.modelClassName = str.substring(str.lastIndexOf(".")+1);
		this.modelPackage = str.substring(0, str.lastIndexOf("."));
		if (modelClassName != null &&
			subPackage != null) {
			this.jspDirectory = subPackage.replaceAll("^\\.+", "").replaceAll("\\.+$", "").replaceAll("\\.+", ".").replaceAll("\\.", "\\/") +
								"/" +
								modelClassName.toLowerCase();
		}
	}
	public String getServiceClassPackage() {
		return serviceClassPackage;
	}
	/**
	 * Splits the path the same way setModelClassPackage does, so the same dot requirement applies.
	 */
	public void setServiceClassPackage(String serviceClassPackage) {
		this.serviceClassPackage = serviceClassPackage;
		String str = this.serviceClassPackage.replaceFirst("\\.java$", "");
		this.serviceClassName = str.substring(str.lastIndexOf(".")+1);
		this.servicePackage = str.substring(0, str.lastIndexOf("."));
	}
	public String getControllerClassPackage() {
		return controllerClassPackage;
	}
	public void setControllerClassPackage(String controllerClassPackage) {
		this.controllerClassPackage = controllerClassPackage;
		String str = this.controllerClassPackage.replaceFirst("\\.java$", "");
		this.controllerClassName = str.substring(str.lastIndexOf(".")+1);
		this.controllerPackage = str.substring(0, str.lastIndexOf("."));
	}
	public String getMapperClassPackage() {
		return mapperClassPackage;
	}
	public void setMapperClassPackage(String mapperClassPackage) {
		this.mapperClassPackage = mapperClassPackage;
		String str = this.mapperClassPackage.replaceFirst("\\.java$", "");
		this.mapperClassName = str.substring(str.lastIndexOf(".")+1);
		this.mapperPackage = str.substring(0, str.lastIndexOf("."));
	}
	public String getListJsp() {
		return listJsp;
	}
	/**
	 * jspDirectory becomes "" only if no earlier setter derived it, so later readers get a string
	 * rather than null; a later setSubPackage still overwrites it.
	 */
	public void setListJsp(String listJsp) {
		this.listJsp = listJsp;
		if (this.jspDirectory == null) {
			this.jspDirectory = "";
		}
	}
	public String getEditJsp() {
		return editJsp;
	}
	public void setEditJsp(String editJsp) {
		this.editJsp = editJsp;
	}
	public String getDetailJsp() {
		return detailJsp;
	}
	public void setDetailJsp(String detailJsp) {
		this.detailJsp = detailJsp;
	}
	public String getBpmListJsp() {
		return bpmListJsp;
	}
	public void setBpmListJsp(String bpmListJsp) {
		this.bpmListJsp = bpmListJsp;
	}
	public String getBpmEditJsp() {
		return bpmEditJsp;
	}
	public void setBpmEditJsp(String bpmEditJsp) {
		this.bpmEditJsp = bpmEditJsp;
	}
	public String getBpmDetailJsp() {
		return bpmDetailJsp;
	}
	public void setBpmDetailJsp(String bpmDetailJsp) {
		this.bpmDetailJsp = bpmDetailJsp;
	}
	public String getMetaTableId() {
		return metaTableId;
	}
	public void setMetaTableId(String metaTableId) {
		this.metaTableId = metaTableId;
	}
	
	public String getModelPackage() {
		return modelPackage;
	}
	public void setModelPackage(String modelPackage) {
		this.modelPackage = modelPackage;
	}
	public String getModelClassName() {
		return modelClassName;
	}
	/**
	 * Plain setter: unlike setModelClassPackage, it does not recompute jspDirectory.
	 */
	public void setModelClassName(String modelClassName) {
		this.modelClassName = modelClassName;
	}
	public String getControllerPackage() {
		return controllerPackage;
	}
	public void setControllerPackage(String controllerPackage) {
		this.controllerPackage = controllerPackage;
	}
	public String getControllerClassName() {
		return controllerClassName;
	}
	public void setControllerClassName(String controllerClassName) {
		this.controllerClassName = controllerClassName;
	}
	public String getServicePackage() {
		return servicePackage;
	}
	public void setServicePackage(String servicePackage) {
		this.servicePackage = servicePackage;
	}
	public String getServiceClassName() {
		return serviceClassName;
	}
	public void setServiceClassName(String serviceClassName) {
		this.serviceClassName = serviceClassName;
	}
	public String getMapperPackage() {
		return mapperPackage;
	}
	public void setMapperPackage(String mapperPackage) {
		this.mapperPackage = mapperPackage;
	}
	public String getMapperClassName() {
		return mapperClassName;
	}
	public void setMapperClassName(String mapperClassName) {
		this.mapperClassName = mapperClassName;
	}
	public String getJspDirectory() {
		return jspDirectory;
	}
	public void setJspDirectory(String jspDirectory) {
		this.jspDirectory = jspDirectory;
	}
	public String getPrimaryKey() {
		return primaryKey;
	}
	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}
	public String getForeignKey() {
		return foreignKey;
	}
	public void setForeignKey(String foreignKey) {
		this.foreignKey = foreignKey;
	}
	public Map<String, ExportInfo> getSubInfo() {
		return subInfo;
	}
	public void setSubInfo(Map<String, ExportInfo> subInfo) {
		this.subInfo = subInfo;
	}
	
	public MetaTable getMetaTable() {
		return metaTable;
	}
	public void setMetaTable(MetaTable metaTable) {
		this.metaTable = metaTable;
	}
	public List<MetaField> getMetaFieldList() {
		return metaFieldList;
	}
	public void setMetaFieldList(List<MetaField> metaFieldList) {
		this.metaFieldList = metaFieldList;
	}

	public List<FormRow> getFormRowList() {
		return formRowList;
	}
	public void setFormRowList(List<FormRow> formRowList) {
		this.formRowList = formRowList;
	}

	public List<FormCell> getFormCellList() {
		return formCellList;
	}
	/**
	 * formDictionaryList is recreated on every call, so a null or empty list leaves it empty. It
	 * gathers the distinct dictionaries of RADIO, CHECKBOX and SELECT cells in first-seen order;
	 * this type match uses List.contains, so it is case-sensitive.
	 */
	public void setFormCellList(List<FormCell> formCellList) {
		this.formCellList = formCellList;
		this.formDictionaryList = new ArrayList<String>();
		if (this.formCellList != null &&
			this.formCellList.size() > 0) {
			for (FormCell formCell : formCellList) {
				List<String> formCellTypeCodeList = new ArrayList<String>(Arrays.asList("RADIO,CHECKBOX,SELECT".split(",")));
				if (!Tool.isNull(formCell.getFormcellDictionary()) &&
					formCellTypeCodeList.contains(formCell.getFormcellTypecode()) &&
					!this.formDictionaryList.contains(formCell.getFormcellDictionary())) {
					this.formDictionaryList.add(formCell.getFormcellDictionary());
				}
				// Runs for every cell, not only dictionary cells, and writes into the cell objects
				// the caller passed in.
				formCell.setDataValidateEngine(getDataValidateEngine(formCell));
			}
		}
	}
	
	public List<FormList> getFormList() {
		return formList;
	}
	/**
	 * Only entries whose getFieldQuery() is 1 go into queryFormList, and only those add
	 * dictionaries. Both lists are reset on each call.
	 */
	public void setFormList(List<FormList> formList) {
		this.formList = formList;
		this.queryFormList = new ArrayList<FormList>();
		this.formListDictionaryList = new ArrayList<String>();
		if (this.formList != null &&
			this.formList.size() > 0) {
			for (FormList formCell : formList) {
				List<String> formCellTypeCodeList = new ArrayList<String>(Arrays.asList("RADIO,CHECKBOX,SELECT".split(",")));
				if (formCell.getFieldQuery() == 1) {
					this.queryFormList.add(formCell);
					if (!Tool.isNull(formCell.getFormcellDictionary()) &&
						formCellTypeCodeList.contains(formCell.getFormcellTypecode()) &&
						!this.formListDictionaryList.contains(formCell.getFormcellDictionary())) {
						this.formListDictionaryList.add(formCell.getFormcellDictionary());
					}
				}
			}
		}
	}
	public List<FormList> getQueryFormList() {
		return queryFormList;
	}
	public void setQueryFormList(List<FormList> queryFormList) {
		this.queryFormList = queryFormList;
	}
	public List<String> getFormDictionaryList() {
		return formDictionaryList;
	}
	public void setFormDictionaryList(List<String> formDictionaryList) {
		this.formDictionaryList = formDictionaryList;
	}
	public List<String> getFormListDictionaryList() {
		return formListDictionaryList;
	}
	public void setFormListDictionaryList(List<String> formListDictionaryList) {
		this.formListDictionaryList = formListDictionaryList;
	}
	public List<FormTd> getFormTdList() {
		return formTdList;
	}
	/**
	 * Each td's style is replaced by getTdStyle, which starts from the stored style, so calling
	 * this twice with the same objects appends the border and padding parts a second time.
	 */
	public void setFormTdList(List<FormTd> formTdList) {
		this.formTdList = formTdList;
		if (this.formTdList != null &&
			this.formTdList.size() > 0) {
			for (FormTd formTd : this.formTdList) {
				formTd.setFormtdStyle(getTdStyle(formTd));
			}
		}
	}
	public List<FormTdFormCell> getFormTdFormCellList() {
		return formTdFormCellList;
	}
	public void setFormTdFormCellList(List<FormTdFormCell> formTdFormCellList) {
		this.formTdFormCellList = formTdFormCellList;
	}
	public Map<String, List<FormTd>> getFormRowFormTdMap() {
		return formRowFormTdMap;
	}
	public void setFormRowFormTdMap(Map<String, List<FormTd>> formRowFormTdMap) {
		this.formRowFormTdMap = formRowFormTdMap;
	}
	public Map<String, List<FormCell>> getFormTdFormCellMap() {
		return formTdFormCellMap;
	}
	public void setFormTdFormCellMap(Map<String, List<FormCell>> formTdFormCellMap) {
		this.formTdFormCellMap = formTdFormCellMap;
	}

	/**
	 * Finds the first cell whose fieldId equals metaTableId, then keeps every cell whose parent id
	 * is that cell's id. For example, cells c1 (fieldId T1), c2 (parent c1) and c3 (parent c9)
	 * with metaTableId T1 give [c2]. The field is assigned directly, so no dictionary list or
	 * validation string is built here.
	 */
	public void setTableFormCellList(List<FormCell> totalFormCellList) {
		this.formCellList = new ArrayList<FormCell>();
		if (this.metaTableId == null ||
			totalFormCellList == null ||
			totalFormCellList.size() <= 0) {
			return;
		}

		String tableFormCellId = null;
		for (FormCell formCell : totalFormCellList) {
			if (metaTableId.equals(formCell.getFieldId())) {
				tableFormCellId = formCell.getFormcellId();
				break;
			}
		}
		if (tableFormCellId != null) {
			for (FormCell formCell : totalFormCellList) {
				if (tableFormCellId.equals(formCell.getpFormcellId())) {
					this.formCellList.add(formCell);
				}
			}
		}
	}
	
	/**
	 * Joins the matching rules with commas and wraps them as validate[...], or returns "" if none
	 * match. For example, a required INPUTNUMBER with field length 10, precision 2, cell length 12
	 * and max 100 gives "validate[required,decimal[10,2],maxSize[12],max[100]]". Type codes here
	 * are compared ignoring case.
	 */
	private String getDataValidateEngine(FormCell formCell) {
		String dataValidateEngine = "";
		if ("TRUE".equalsIgnoreCase(formCell.getFormcellRequired())) {
			if ("FILE".equalsIgnoreCase(formCell.getFormcellTypecode())) {
				dataValidateEngine = "funcCall[jdp_eform_checkFileRequired]";
			} else {
				dataValidateEngine = "required"; 
			}
		}
		// The decimal rule uses the field's length and precision, not the cell length.
		if ("INPUTNUMBER".equalsIgnoreCase(formCell.getFormcellTypecode())) {
			dataValidateEngine += (dataValidateEngine.length() == 0 ? "" : ",") + "decimal[" + formCell.getFieldLength() + "," + formCell.getFieldPrecision() + "]";
		}
		// A length rule is added only for a positive cell length: maxSize for INPUTNUMBER,
		// maxLength for INPUT, TEXTAREA and any type not listed below.
		if (formCell.getFormcellLength() != null &&
			formCell.getFormcellLength().intValue() > 0) {
			if ("INPUTNUMBER".equalsIgnoreCase(formCell.getFormcellTypecode())) {
				dataValidateEngine += (dataValidateEngine.length() == 0 ? "" : ",") + "maxSize[" + formCell.getFormcellLength() + "]";
			} else if ("INPUT".equalsIgnoreCase(formCell.getFormcellTypecode()) ||
					   "TEXTAREA".equalsIgnoreCase(formCell.getFormcellTypecode())) {
				dataValidateEngine += (dataValidateEngine.length() == 0 ? "" : ",") + "maxLength[" + formCell.getFormcellLength() + "]";
			} else if ("TABLE".equalsIgnoreCase(formCell.getFormcellTypecode()) ||
					   "DATE".equalsIgnoreCase(formCell.getFormcellTypecode()) ||
					   "LABEL".equalsIgnoreCase(formCell.getFormcellTypecode()) ||
					   "FILE".equalsIgnoreCase(formCell.getFormcellTypecode())) {
				// these types get no length rule
			} else {
				dataValidateEngine += (dataValidateEngine.length() == 0 ? "" : ",") + "maxLength[" + formCell.getFormcellLength() + "]";
			}
		}
		if (formCell.getFormcellMax() != null) {
			dataValidateEngine += (dataValidateEngine.length() == 0 ? "" : ",") + "max[" + formCell.getFormcellMax() + "]";
		}
		if (formCell.getFormcellMin() != null) {
			dataValidateEngine += (dataValidateEngine.length() == 0 ? "" : ",") + "min[" + formCell.getFormcellMin() + "]";
		}
		// Custom rules are appended as they stand and come last; resetCodeRepeat later searches
		// this text for its placeholder.
		if (formCell.getFormcellValidateRules() != null) {
			dataValidateEngine += (dataValidateEngine.length() == 0 ? "" : ",") + formCell.getFormcellValidateRules();
		}
		if (dataValidateEngine.length() > 0) {
			dataValidateEngine = "validate[" + dataValidateEngine + "]";
		}
		return dataValidateEngine;
	}

	/**
	 * Appends CSS to the td's existing style: a border value of "2" adds a zero-width border on
	 * that side, paddings get "px", and width sets both width and min-width with no unit added.
	 * For example, style "color:red" with top border "2" and left padding "5" gives "color:red
	 * border-top: 0px solid; padding-left: 5px;".
	 */
	private String getTdStyle(FormTd formTd) {
		String style = "";
		if (!Tool.isNull(formTd.getFormtdStyle())) {
			style = formTd.getFormtdStyle();
		}
		if ("2".equals(formTd.getFormtdBorderTop())) {
			style += " border-top: 0px solid;";
		}
		if ("2".equals(formTd.getFormtdBorderRight())) {
			style += " border-right: 0px solid;";
		}
		if ("2".equals(formTd.getFormtdBorderBottom())) {
			style += " border-bottom: 0px solid;";
		}
		if ("2".equals(formTd.getFormtdBorderLeft())) {
			style += " border-left: 0px solid;";
		}
		if (!Tool.isNull(formTd.getFormtdPaddingTop())) {
			style += " padding-top: " + formTd.getFormtdPaddingTop() + "px;";
		}
		if (!Tool.isNull(formTd.getFormtdPaddingRight())) {
			style += " padding-right: " + formTd.getFormtdPaddingRight() + "px;";
		}
		if (!Tool.isNull(formTd.getFormtdPaddingBottom())) {
			style += " padding-bottom: " + formTd.getFormtdPaddingBottom() + "px;";
		}
		if (!Tool.isNull(formTd.getFormtdPaddingLeft())) {
			style += " padding-left: " + formTd.getFormtdPaddingLeft() + "px;";
		}
		if (!Tool.isNull(formTd.getFormtdBackground())) {
			style += " background: " + formTd.getFormtdBackground() + ";";
		}
		if (!Tool.isNull(formTd.getFormtdWidth())) {
			style += " width: " + formTd.getFormtdWidth() + "; min-width: " + formTd.getFormtdWidth() + ";";
		}
		return style;
	}
	
	/**
	 * Both maps are rebuilt on each call, and tds keep their list order within a row. Cells map to
	 * tds through formTdFormCellList; if a cell id is linked twice, the last link wins, and a cell
	 * with no link is left out of formTdFormCellMap.
	 */
	public void initTableRelation() {
		this.formRowFormTdMap = new HashMap<String, List<FormTd>>();
		if (this.formTdList != null &&
			this.formTdList.size() > 0) {
			for (FormTd formTd : this.formTdList) {
				if (!this.formRowFormTdMap.containsKey(formTd.getFormrowId())) {
					this.formRowFormTdMap.put(formTd.getFormrowId(), new ArrayList<FormTd>());
				}
				this.formRowFormTdMap.get(formTd.getFormrowId()).add(formTd);
			}
		}
		
		this.formTdFormCellMap = new HashMap<String, List<FormCell>>();
		Map<String, String> formCellIdFormTdIdMap = new HashMap<String, String>();
		if (this.formTdFormCellList != null &&
			this.formTdFormCellList.size() > 0) {
			for (FormTdFormCell formTdFormCell : this.formTdFormCellList) {
				formCellIdFormTdIdMap.put(formTdFormCell.getFormCellId(), formTdFormCell.getFormTdId());
			}
		}
		if (this.formCellList != null &&
			this.formCellList.size() > 0) {
			for (FormCell formCell : this.formCellList) {
				if (formCellIdFormTdIdMap.containsKey(formCell.getFormcellId())) {
					if (!this.formTdFormCellMap.containsKey(formCellIdFormTdIdMap.get(formCell.getFormcellId()))) {
						this.formTdFormCellMap.put(formCellIdFormTdIdMap.get(formCell.getFormcellId()), new ArrayList<FormCell>());
					}
					this.formTdFormCellMap.get(formCellIdFormTdIdMap.get(formCell.getFormcellId())).add(formCell);
				}
			}
		}
	}
	
	/**
	 * Throws if formCellList or metaTable is null. Cells of other tables, or with a null tableId,
	 * are skipped. For cells of this table, the placeholder becomes
	 * checkRepeated['datasource','schema.table','fieldCode'], built from the metaTable values and
	 * the cell's field code.
	 */
	public void resetCodeRepeat() {
		for (FormCell formCell : this.formCellList) {
			if (!this.metaTable.getTableId().equals(formCell.getTableId())) {
				continue;
			}
			if (formCell.getDataValidateEngine() != null &&
				formCell.getDataValidateEngine().contains("funcCall[jdp_eform_ajaxCodeRepeated]")) {
				formCell.setDataValidateEngine(formCell.getDataValidateEngine().replace("funcCall[jdp_eform_ajaxCodeRepeated]", "checkRepeated['" + this.metaTable.getTableDatasource() + "','" + this.metaTable.getTableSchema() + "." + this.metaTable.getTableCode() + "','" + formCell.getFieldCode() + "']"));
			}
		}
	}

	/**
	 * Removes one leading slash and a trailing ".jsp", then wraps the result in double quotes:
	 * "/a/list.jsp" gives "\"a/list\"". A null argument throws.
	 */
	public String getViewPath(String jsp) {
		return "\"" + jsp.replaceFirst("^/", "").replaceFirst("\\.jsp$", "") + "\"";
	}
}
