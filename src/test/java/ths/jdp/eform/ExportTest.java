/*
 * Checks the form designer's code export against metadata rows whose IDs start with EX_. fixture()
 * inserts a leave table with an item sub-table and two forms on it: group form EX_G holds the
 * sub-table, and TABLE form EX_B carries the workflow key leave. zip() posts the settings the
 * export page would send and unpacks the returned ZIP. The tests check the export page's model,
 * the ZIP's file names and key lines of generated code, then FormTemplateService's type and name
 * rules directly.
 */
package ths.jdp.eform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.util.StreamUtils;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.eform.model.formdesign.MetaTable;
import ths.jdp.eform.model.formdesign.export.ExportInfo;
import ths.jdp.eform.service.formdesign.FormTemplateService;

public class ExportTest extends EformTestBase {
	/**
	 * These are the expected folders inside the ZIP: J for the JSP pages under jspDirectory
	 * x/leave, P for the Java sources under project ths.jdp.app.
	 */
	private static final String J = "src/main/webapp/WEB-INF/jsp/x/leave/";
	private static final String P = "src/main/java/ths/jdp/app/";

	@Before
	@After
	public void clean() {
		// Each entry pairs a table suffix with the prefix of the ID column that picks its rows, so
		// FORMTD_FORMCELL is cleared by FORMTD_ID and FORMLIST by FORM_ID; the escaped underscore
		// in 'EX\\_%' matches only a literal EX_ prefix.
		for (String t : "METATABLE TABLE,METAFIELD FIELD,METARELATION RELATION,FORM FORM,FORMROW FORMROW,FORMCELL FORMCELL,FORMTD FORMTD,FORMTD_FORMCELL FORMTD,FORMLIST FORM".split(",")) {
			String[] tc = t.split(" ");
			db.update("DELETE FROM JDP_EFORM_" + tc[0] + " WHERE " + tc[1] + "_ID LIKE 'EX\\_%'");
		}
	}

	/** A leave table (ID, TITLE, DAYS, START_TIME, AMOUNT) with an item sub-table; group form EX_G holds the sub-table, table form EX_B has a workflow. */
	private void fixture() {
		// LEAVE_ID on the item table refers through EX_R to ID on the leave table. Sub-table cell
		// EX_G2 stores the table ID EX_T2 in FIELD_ID, and EX_G3 has no row but names EX_G2 as its
		// parent, so it sits inside the sub-table. Only EX_B gets tds, one per cell.
		db.batchUpdate("INSERT INTO JDP_EFORM_METATABLE (TABLE_ID, TABLE_CODE, TABLE_NAME) VALUES ('EX_T1', 'JDP_EX_LEAVE', '请假'), ('EX_T2', 'JDP_EX_LEAVE_ITEM', '明细')",
				"INSERT INTO JDP_EFORM_METAFIELD (FIELD_ID, TABLE_ID, FIELD_CODE, FIELD_DATATYPE, FIELD_ISPRIMARY, FIELD_ORDER) VALUES ('EX_F1', 'EX_T1', 'ID', 'VARCHAR(32)', 'true', 1),"
						+ " ('EX_F2', 'EX_T1', 'TITLE', 'VARCHAR', 'false', 2), ('EX_F3', 'EX_T1', 'DAYS', 'INT', 'false', 3), ('EX_F4', 'EX_T1', 'START_TIME', 'DATETIME', 'false', 4),"
						+ " ('EX_F5', 'EX_T1', 'AMOUNT', 'DECIMAL', 'false', 5), ('EX_F6', 'EX_T2', 'ITEM_ID', 'VARCHAR', 'true', 1), ('EX_F7', 'EX_T2', 'LEAVE_ID', 'VARCHAR', 'false', 2),"
						+ " ('EX_F8', 'EX_T2', 'ITEM_NAME', 'VARCHAR', 'false', 3)",
				"INSERT INTO JDP_EFORM_METARELATION (RELATION_ID, TABLE_ID, FIELD_CODE, R_TABLE_ID, R_FIELD_CODE) VALUES ('EX_R', 'EX_T2', 'LEAVE_ID', 'EX_T1', 'ID')",
				"INSERT INTO JDP_EFORM_FORM (FORM_ID, FORM_NAME, TABLE_ID, DESIGN_MODEL, BPM_PROC_KEY) VALUES ('EX_G', 'EX请假', 'EX_T1', 'BOOTSRAP', NULL), ('EX_B', 'EX流程', 'EX_T1', 'TABLE', 'leave')",
				"INSERT INTO JDP_EFORM_FORMROW (FORMROW_ID, FORM_ID, FORMROW_ORDER) VALUES ('EX_GR', 'EX_G', 1), ('EX_BR', 'EX_B', 1)",
				"INSERT INTO JDP_EFORM_FORMCELL (FORMCELL_ID, FORM_ID, FORMROW_ID, FIELD_ID, P_FORMCELL_ID, FORMCELL_TYPECODE, FORMCELL_DESCR, FORMCELL_ORDER) VALUES"
						+ " ('EX_G1', 'EX_G', 'EX_GR', 'EX_F2', NULL, 'INPUT', '标题', 1), ('EX_G2', 'EX_G', 'EX_GR', 'EX_T2', NULL, 'TABLE', '明细', 2),"
						+ " ('EX_G3', 'EX_G', NULL, 'EX_F8', 'EX_G2', 'INPUT', '名称', 1), ('EX_B1', 'EX_B', 'EX_BR', 'EX_F2', NULL, 'INPUT', '标题', 1),"
						+ " ('EX_B2', 'EX_B', 'EX_BR', 'EX_F4', NULL, 'DATE', '开始', 2)",
				"INSERT INTO JDP_EFORM_FORMTD (FORMTD_ID, FORM_ID, FORMROW_ID, FORMTD_ORDER) VALUES ('EX_BD1', 'EX_B', 'EX_BR', 1), ('EX_BD2', 'EX_B', 'EX_BR', 2)",
				"INSERT INTO JDP_EFORM_FORMTD_FORMCELL (FORMTD_ID, FORMCELL_ID) VALUES ('EX_BD1', 'EX_B1'), ('EX_BD2', 'EX_B2')",
				"INSERT INTO JDP_EFORM_FORMLIST (FORM_ID, FIELD_ID, FORMCELL_ID, FIELD_ORDERBY, FIELD_QUERY) VALUES ('EX_G', 'EX_F2', 'EX_G1', 1, 1), ('EX_B', 'EX_F2', 'EX_B1', 1, 1)");
	}

	/** Posts the export form as the page fills it in and returns the ZIP's entries by name. */
	private Map<String, String> zip(String formId, String... more) throws Exception {
		// Class settings are passed as dotted paths ending in .java; the module x and the
		// jspDirectory agree with the JSP paths set below.
		MockHttpServletRequestBuilder req = post("/eform/formexport/export_zip.vm").param("id", formId).param("metaTableId", "EX_T1")
				.param("project", "ths.jdp.app").param("subPackage", "x").param("jspDirectory", "x/leave")
				.param("modelClassPackage", "ths.jdp.app.model.Leave.java").param("controllerClassPackage", "ths.jdp.app.web.LeaveController.java")
				.param("serviceClassPackage", "ths.jdp.app.service.LeaveService.java").param("mapperClassPackage", "ths.jdp.app.mapper.LeaveMapper.java");
		for (String page : "list,edit,detail,bpmList,bpmEdit,bpmDetail".split(",")) {
			req.param(page + "Jsp", "/x/leave/" + page + ".jsp");
		}
		// The extra arguments are read as name/value pairs, so an odd count fails on the missing
		// value.
		for (int i = 0; i < more.length; i += 2) {
			req.param(more[i], more[i + 1]);
		}
		byte[] body = mvc.perform(req).andReturn().getResponse().getContentAsByteArray();
		// A TreeMap sorts the entries by name, which fixes the order the key-list assertion
		// compares against.
		Map<String, String> entries = new TreeMap<String, String>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(body))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				// copyToString reads only the current entry, up to where getNextEntry moves on to
				// the next one.
				entries.put(e.getName(), StreamUtils.copyToString(in, java.nio.charset.StandardCharsets.UTF_8));
			}
		}
		return entries;
	}

	@Test
	public void exportPageIsFilledFromTheMainAndSubTables() throws Exception {
		fixture();
		ModelAndView mav = mvc.perform(get("/eform/formdesign/formdesign_main_export.vm").param("formId", "EX_G"))
				.andExpect(forwardedUrl("/WEB-INF/jsp/eform/formdesign/formdesign_main_export.jsp")).andReturn().getModelAndView();
		MetaTable main = (MetaTable) mav.getModel().get("metaTable");
		// The table code JDP_EX_LEAVE gives the class name Leave and the lower-case schema leave,
		// and JDP_EX_LEAVE_ITEM gives LeaveItem.
		assertEquals("Leave", main.getTableState());
		assertEquals("leave", main.getTableSchema());
		List<?> subs = (List<?>) mav.getModel().get("subMetaTableList");
		assertEquals(1, subs.size());
		assertEquals("LeaveItem", ((MetaTable) subs.get(0)).getTableState());
		// an unknown form: the page opens without tables
		mav = mvc.perform(get("/eform/formdesign/formdesign_main_export.vm").param("formId", "EX_NONE")).andReturn().getModelAndView();
		assertNull(mav.getModel().get("metaTable"));
	}

	@Test
	public void groupFormZipHoldsMainAndSubTableCode() throws Exception {
		fixture();
		// Settings for a sub-table bind under subInfo, keyed by its table ID.
		String k = "subInfo[EX_T2].";
		Map<String, String> zip = zip("EX_G", k + "metaTableId", "EX_T2", k + "modelClassPackage", "ths.jdp.app.model.LeaveItem.java",
				k + "serviceClassPackage", "ths.jdp.app.service.LeaveItemService.java", k + "mapperClassPackage", "ths.jdp.app.mapper.LeaveItemMapper.java");
		// In sorted order LeaveItem.java precedes LeaveItems.java because '.' sorts before 's';
		// only the three plain pages appear for EX_G, which has no workflow key.
		assertEquals("[" + P + "model/Leave.java, " + P + "model/LeaveItem.java, " + P + "model/LeaveItems.java, " + P + "service/LeaveItemService.java, "
				+ P + "service/LeaveService.java, " + P + "web/LeaveController.java, src/main/resources/mapper/LeaveItemMapper.xml, "
				+ "src/main/resources/mapper/LeaveMapper.xml, " + J + "detail.jsp, " + J + "edit.jsp, " + J + "list.jsp]", zip.keySet().toString());
		String model = zip.get(P + "model/Leave.java");
		// The field types map VARCHAR(32) to String, INT to int, DATETIME to Date and DECIMAL to
		// BigDecimal, and column codes become camel-case names, as START_TIME becomes startTime.
		for (String line : new String[] { "package ths.jdp.app.model;", "public class Leave {", "private String id;", "private String title;",
				"private int days;", "private Date startTime;", "private BigDecimal amount;" }) {
			assertTrue(line, model.contains(line));
		}
		assertTrue(zip.get(P + "model/LeaveItem.java").contains("private String leaveId;"));
		assertTrue(zip.get("src/main/resources/mapper/LeaveMapper.xml").contains("#{startTime, jdbcType=TIMESTAMP}"));
		// ITEM_NAME of sub-table cell EX_G3 is bound as the first element of the list
		// leaveItemList.
		assertTrue(zip.get(J + "edit.jsp").contains("name=\"leaveItemList[0].itemName\""));
	}

	@Test
	public void tableWorkflowFormZipHoldsTheWorkflowPages() throws Exception {
		fixture();
		Map<String, String> zip = zip("EX_B");
		for (String page : "list,edit,detail,bpmList,bpmEdit,bpmDetail".split(",")) {
			assertTrue(page, zip.containsKey(J + page + ".jsp"));
		}
		// The six pages plus four further files.
		assertEquals(10, zip.size());
		// the table layout places the cells through their tds
		assertTrue(zip.get(J + "bpmEdit.jsp").contains("<form action=\"bpmSave.vm\""));
		// The DATE cell on START_TIME renders through fmt:formatDate with a full date-and-time
		// pattern.
		assertTrue(zip.get(J + "bpmEdit.jsp").contains("name=\"startTime\" value=\"<fmt:formatDate value='${model.startTime}' pattern='yyyy-MM-dd HH:mm:ss'/>\""));
		assertTrue(zip.get(P + "web/LeaveController.java").contains("return view(\"x/leave/bpmEdit\", id);"));
	}

	@Test
	public void templateRulesMapTypesAndNames() {
		FormTemplateService s = context.getBean(FormTemplateService.class);
		assertEquals("Date int BigDecimal String", s.getJavaType("DATETIME") + " " + s.getJavaType("BIGINT") + " " + s.getJavaType("NUMERIC(10)") + " " + s.getJavaType("NUMBER(10)"));
		// In these cases matching ignores case and the length suffix: datetime and TIMESTAMP(6)
		// both yield TIMESTAMP.
		assertEquals("TIMESTAMP TIMESTAMP DATE INTEGER NUMERIC VARCHAR", s.getJdbcType("datetime") + " " + s.getJdbcType("TIMESTAMP(6)") + " " + s.getJdbcType("DATE") + " "
				+ s.getJdbcType("INT") + " " + s.getJdbcType("NUMERIC") + " " + s.getJdbcType("VARCHAR2"));
		assertEquals("userName UserName aB", s.underline2Camel("USER_NAME", true) + " " + s.underline2Camel("USER_NAME", false) + " " + s.underline2Camel("A_B", false));
		// Code-name cells map to a lookup call on the named field's getter. Dictionary cells pass
		// their dictionary code and user cells do not, while a plain INPUT gets no call at all.
		assertEquals("getDictionaryNameByCode(\"T\", m.getCode(), formModel.getForm())", s.getDictionaryFunction("OPENRADIO", "m", "Code", "T"));
		assertEquals("getUserNameByLoginName(m.getCode())", s.getDictionaryFunction("CHECKBOXUSER", "m", "Code", null));
		assertEquals("", s.getDictionaryFunction("INPUT", "m", "Code", null));
		assertTrue(s.isCodeNameFormCell("RADIOROLE") && s.isCodeNameFormCell("RADIOPOSI") && s.isCodeNameFormCell("RADIOGROUP"));
		// the JSP folder derived from module and model stays when the list page is set after them
		ExportInfo info = new ExportInfo();
		// The folder x/leave comes from the module x and the model name Leave.
		info.setSubPackage("x");
		info.setModelClassPackage("ths.jdp.app.model.Leave.java");
		info.setListJsp("/x/leave/list.jsp");
		assertEquals("x/leave", info.getJspDirectory());
	}
}
