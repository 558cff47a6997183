/*
 * Builds a downloadable zip of generated source code for one form, written straight into the HTTP
 * response. The endpoint loads the form's rows, cells and list settings, plus table cells for
 * table-layout forms, into ExportInfo, then writes the sub-table code before the main-table code
 * into one ZipOutputStream. Each entry is rendered by FormTemplateService from a parameter map
 * holding the form, today's date, the ExportInfo for that table and the template service itself.
 * ExportInfo is the shared state: each sub-table entry in its sub-info map gets its own metadata,
 * primary key and foreign key before rendering.
 */
package ths.jdp.eform.web.formdesign;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

import ths.jdp.core.web.base.BaseController;
import ths.jdp.custom.util.Tool;
import ths.jdp.eform.enums.DesignModelEnum;
import ths.jdp.eform.enums.FormTemplateEnum;
import ths.jdp.eform.model.formdesign.Form;
import ths.jdp.eform.model.formdesign.MetaField;
import ths.jdp.eform.model.formdesign.MetaTableRelation;
import ths.jdp.eform.model.formdesign.export.ExportInfo;
import ths.jdp.eform.service.formdesign.FormCellService;
import ths.jdp.eform.service.formdesign.FormListService;
import ths.jdp.eform.service.formdesign.FormRowService;
import ths.jdp.eform.service.formdesign.FormService;
import ths.jdp.eform.service.formdesign.FormTdFormCellService;
import ths.jdp.eform.service.formdesign.FormTdService;
import ths.jdp.eform.service.formdesign.FormTemplateService;
import ths.jdp.eform.service.meta.definition.MetaFieldService;
import ths.jdp.eform.service.meta.definition.MetaRelationService;
import ths.jdp.eform.service.meta.definition.MetaTableService;
import ths.jdp.util.DateUtils;

@Controller
public class FormExportController extends BaseController {
	
	@Autowired
	private FormService formService;
	@Autowired
	private MetaTableService metaTableService;
	@Autowired
	private MetaFieldService metaFieldService;
	@Autowired
	private MetaRelationService metaRelationService;
	@Autowired
	private FormTemplateService formTemplateService;
	@Autowired
	private FormCellService formCellService;
	@Autowired
	private FormListService formListService;
	@Autowired
	private FormRowService formRowService;
	@Autowired
	private FormTdService formTdService;
	@Autowired
	private FormTdFormCellService formTdFormCellService;

	/**
	 * An unknown form id writes no headers and no zip, so the response stays empty. exportInfo is
	 * bound by Spring from request parameters, so the caller supplies its package names, class
	 * names and JSP paths.
	 */
	@RequestMapping("/eform/formexport/export_zip")
	public void exportZip(@RequestParam String id, ExportInfo exportInfo, HttpServletResponse response) throws Exception {
		Form form = formService.selectById(id);
		if (form != null) {
			// Strips leading and trailing slashes and collapses repeated ones, e.g.
			// "//hr///leave/" becomes "hr/leave"; the JSP directory must be non-null.
			exportInfo.setJspDirectory(exportInfo.getJspDirectory().replaceAll("^/+|/+$", "").replaceAll("/+", "/"));
			// 导出zip包名称
			String zipName = form.getFormName() + "_代码.zip";
			
			// 将返回的结果写入到response中
			response.setCharacterEncoding("UTF-8");
			response.setContentType("APPLICATION/OCTET-STREAM");
			// The name's UTF-8 bytes are reinterpreted as ISO-8859-1 so they pass through the
			// header byte for byte, letting clients that read the header as UTF-8 show a non-ASCII
			// form name.
			response.setHeader("Content-Disposition", "attachment; filename="
					+ new String( zipName.getBytes("UTF-8"), "ISO-8859-1"));
			
			//建立zip输出流
			ZipOutputStream out = new ZipOutputStream(response.getOutputStream());
			
			// 列表
			exportInfo.setFormRowList(formRowService.selectByFormId(id));
			// The cell list must be set before createSubTableCode runs, because that method hands
			// it to every sub-table's ExportInfo.
			exportInfo.setFormCellList(formCellService.selectByFormId(id));
			exportInfo.setFormList(formListService.selectByFormId(id));
			
			// 表格
			if (DesignModelEnum.TABLE.getCode().equals(form.getDesignModel())) {
				exportInfo.setFormTdList(formTdService.selectByFormId(id));
				exportInfo.setFormTdFormCellList(formTdFormCellService.selectByFormId(id));
				// Called only after both table lists above are loaded, and only for table-layout
				// forms.
				exportInfo.initTableRelation();
			}
			
			// 导出子表代码
			this.createSubTableCode(form, exportInfo, out, response);
			
			// 导出主表代码
			this.createMainTableCode(form, exportInfo, out, response);
			
			// Closing writes the zip's central directory, without which the archive cannot be
			// opened; it also closes the response output stream.
			out.close();

		}
	}

	/**
	 * Renders the main table's model, controller, service, mapper and list JSP, then edit and
	 * detail JSPs chosen by design model. A form with a process key gets the process list, edit
	 * and detail JSPs too, so either layout yields 7 entries without a process key and 9 with one.
	 */
	private void createMainTableCode(Form form, ExportInfo exportInfo, ZipOutputStream out,
			HttpServletResponse response) throws Exception {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("form", form);
		paramMap.put("CREATE_DATE", DateUtils.convertDate2String(new Date(), "yyyy-MM-dd"));
		
		exportInfo.setMetaTable(metaTableService.selectById(exportInfo.getMetaTableId()));
		exportInfo.resetCodeRepeat();
		List<MetaField> metaFieldList = metaFieldService.selectByTableId(exportInfo.getMetaTableId());
		exportInfo.setMetaFieldList(metaFieldList);
		// The primary key is the code of the first field whose flag is exactly the string "true";
		// it stays null when the field list is null, empty or has no such field, and later flagged
		// fields are ignored.
		String primaryKey = null; // 主键字段代码
		if (metaFieldList != null && metaFieldList.size() > 0) {
			for (MetaField metaField : metaFieldList) {
				if ("true".equals(metaField.getFieldIsprimary())) {
					primaryKey = metaField.getFieldCode();
					break;
				}
			}
		}
		exportInfo.setPrimaryKey(primaryKey);
		paramMap.put("exportInfo", exportInfo);
		// Entry paths below turn package dots into folders, e.g. package "a.b" with class "Leave"
		// gives "src/main/java/a/b/Leave.java"; JSP paths lose leading slashes and go under
		// src/main/webapp/WEB-INF/jsp/.
		paramMap.put("formTemplateService", formTemplateService);
		
		// model
		writeZipEntry(out, response, paramMap, FormTemplateEnum.MAIN_MODEL, "src/main/java/" + exportInfo.getModelPackage().replaceAll("\\.", "/") + "/" + exportInfo.getModelClassName() + ".java");
		// controller
		writeZipEntry(out, response, paramMap, FormTemplateEnum.MAIN_CONTROLLER, "src/main/java/" + exportInfo.getControllerPackage().replaceAll("\\.", "/") + "/" + exportInfo.getControllerClassName() + ".java");
		// service
		writeZipEntry(out, response, paramMap, FormTemplateEnum.MAIN_SERVICE, "src/main/java/" + exportInfo.getServicePackage().replaceAll("\\.", "/") + "/" + exportInfo.getServiceClassName() + ".java");
		// mapper
		writeZipEntry(out, response, paramMap, FormTemplateEnum.MAIN_MAPPER, "src/main/resources/mapper/" + exportInfo.getMapperClassName() + ".xml");
		
		// jsp
		writeZipEntry(out, response, paramMap, FormTemplateEnum.LIST, "src/main/webapp/WEB-INF/jsp/" + exportInfo.getListJsp().replaceFirst("^/+", ""));
		
		// 存在流程
		if (!Tool.isNull(form.getBpmProcKey())) {
			// Added only when Tool.isNull reports a process key on the form.
			writeZipEntry(out, response, paramMap, FormTemplateEnum.BPM_LIST, "src/main/webapp/WEB-INF/jsp/" + exportInfo.getBpmListJsp().replaceFirst("^/+", ""));
		}
		
		// 表格样式
		if (DesignModelEnum.TABLE.getCode().equals(form.getDesignModel())) {
			// 编辑页面
			writeZipEntry(out, response, paramMap, FormTemplateEnum.TABLE_EDIT, "src/main/webapp/WEB-INF/jsp/" + exportInfo.getEditJsp().replaceFirst("^/+", ""));
			// 查看页面
			writeZipEntry(out, response, paramMap, FormTemplateEnum.TABLE_DETAIL, "src/main/webapp/WEB-INF/jsp/" + exportInfo.getDetailJsp().replaceFirst("^/+", ""));
			
			// 存在流程
			if (!Tool.isNull(form.getBpmProcKey())) {
				// Table-layout forms use the table variants of the process edit and detail
				// templates.
				writeZipEntry(out, response, paramMap, FormTemplateEnum.BPM_TABLE_EDIT, "src/main/webapp/WEB-INF/jsp/" + exportInfo.getBpmEditJsp().replaceFirst("^/+", ""));
				writeZipEntry(out, response, paramMap, FormTemplateEnum.BPM_TABLE_DETAIL, "src/main/webapp/WEB-INF/jsp/" + exportInfo.getBpmDetailJsp().replaceFirst("^/+", ""));
			}
		} else {
			// 编辑页面
			writeZipEntry(out, response, paramMap, FormTemplateEnum.EDIT, "src/main/webapp/WEB-INF/jsp/" + exportInfo.getEditJsp().replaceFirst("^/+", ""));
			// 查看页面
			writeZipEntry(out, response, paramMap, FormTemplateEnum.DETAIL, "src/main/webapp/WEB-INF/jsp/" + exportInfo.getDetailJsp().replaceFirst("^/+", ""));
			
			// 存在流程
			if (!Tool.isNull(form.getBpmProcKey())) {
				// Non-table forms use the plain process edit and detail templates.
				writeZipEntry(out, response, paramMap, FormTemplateEnum.BPM_EDIT, "src/main/webapp/WEB-INF/jsp/" + exportInfo.getBpmEditJsp().replaceFirst("^/+", ""));
				writeZipEntry(out, response, paramMap, FormTemplateEnum.BPM_DETAIL, "src/main/webapp/WEB-INF/jsp/" + exportInfo.getBpmDetailJsp().replaceFirst("^/+", ""));
			}
		}
	}
	
	/**
	 * For each sub-table in the sub-info map, fills that entry's ExportInfo and writes its model,
	 * model collection, service and mapper; no controller or JSP is written for sub-tables.
	 * Returns at once when the map is empty.
	 */
	private void createSubTableCode(Form form, ExportInfo exportInfo, ZipOutputStream out,
			HttpServletResponse response) throws Exception {
		if (exportInfo.getSubInfo().isEmpty()) {
			return;
		}
		
		// Sub-tables are written in the map's key iteration order.
		for (String key : exportInfo.getSubInfo().keySet()) {
			ExportInfo subExportInfo = exportInfo.getSubInfo().get(key);
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("form", form);
			paramMap.put("CREATE_DATE", DateUtils.convertDate2String(new Date(), "yyyy-MM-dd"));
			
			subExportInfo.setMetaTable(metaTableService.selectById(subExportInfo.getMetaTableId()));
			// Every sub-table receives the whole form's cell list, not a subset for its own table.
			subExportInfo.setTableFormCellList(exportInfo.getFormCellList());
			subExportInfo.resetCodeRepeat();
			List<MetaField> metaFieldList = metaFieldService.selectByTableId(subExportInfo.getMetaTableId());
			subExportInfo.setMetaFieldList(metaFieldList);
			String primaryKey = null; // 主键字段代码
			if (metaFieldList != null && metaFieldList.size() > 0) {
				for (MetaField metaField : metaFieldList) {
					if ("true".equals(metaField.getFieldIsprimary())) {
						primaryKey = metaField.getFieldCode();
						break;
					}
				}
			}
			subExportInfo.setPrimaryKey(primaryKey);
			
			// Looks up the relation from this sub-table to the main table; it must exist, since
			// the next line dereferences it.
			MetaTableRelation metaTableRelation = metaRelationService.selectByTableIdAndRTableId(subExportInfo.getMetaTableId(), exportInfo.getMetaTableId());
			// 获取关联主表的外键
			subExportInfo.setForeignKey(metaTableRelation.getFieldCode());
			
			paramMap.put("exportInfo", subExportInfo);
			paramMap.put("formTemplateService", formTemplateService);
			
			// model
			writeZipEntry(out, response, paramMap, FormTemplateEnum.SUB_MODEL, "src/main/java/" + subExportInfo.getModelPackage().replaceAll("\\.", "/") + "/" + subExportInfo.getModelClassName() + ".java");
			// The collection class takes the model class name plus "s", e.g. "Item" gives
			// "Items.java".
			writeZipEntry(out, response, paramMap, FormTemplateEnum.SUB_MODELS, "src/main/java/" + subExportInfo.getModelPackage().replaceAll("\\.", "/") + "/" + subExportInfo.getModelClassName() + "s.java");
			// service
			writeZipEntry(out, response, paramMap, FormTemplateEnum.SUB_SERVICE, "src/main/java/" + subExportInfo.getServicePackage().replaceAll("\\.", "/") + "/" + subExportInfo.getServiceClassName() + ".java");
			// mapper
			writeZipEntry(out, response, paramMap, FormTemplateEnum.SUB_MAPPER, "src/main/resources/mapper/" + subExportInfo.getMapperClassName() + ".xml");
		}
	}
	
	/**
	 * Each entry is rendered fully in memory as a string, encoded as UTF-8, written and closed
	 * before the next putNextEntry; flushBuffer then pushes the bytes so far to the client,
	 * committing the response.
	 */
	private void writeZipEntry(ZipOutputStream out, HttpServletResponse response, Map<String, Object> paramMap, FormTemplateEnum formTemplateEnum, String entryPath) throws Exception {
		// Two entries with the same path make putNextEntry throw a ZipException, e.g. two
		// sub-tables sharing a model class name.
		out.putNextEntry(new ZipEntry(entryPath));
		out.write(formTemplateService.getExportTemplate(paramMap, formTemplateEnum).getBytes("UTF-8"));
		out.flush();
		out.closeEntry();
		response.flushBuffer();
	}
}
