/*
 * Runs end-to-end checks of form BD_F1 against two real tables, a main table and a sub-table
 * linked by MAIN_ID. fixture builds the tables, metadata, layout and a two-item dictionary before
 * each test and removes them afterwards. The helpers post and read pages the way the rendered form
 * does. The tests cover building the list columns, saving and re-saving records with sub rows, and
 * list queries with dictionary, date and order-by conditions. They also cover deletion, edit and
 * detail pages in both layouts, list column settings and the primary-field check.
 */
package ths.jdp.eform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import ths.jdp.core.dao.base.Paging;

public class BusinessDataTest extends EformTestBase {
	/**
	 * Qualified table names as they appear inside the posted field names: schema eform plus the
	 * table codes.
	 */
	static final String MAIN = "eform.t_bd_main", SUB = "eform.t_bd_sub";

	/** Drops the BD_ fixture; with create, builds a group form on t_bd_main with the sub-table t_bd_sub. */
	static void fixture(JdbcTemplate db, boolean create) {
		// Each entry is "TABLE IDCOLUMN", and replacing the space gives, for example, DELETE FROM
		// JDP_EFORM_FORMLIST WHERE FORM_ID LIKE 'BD\_%'. The backslash escapes the underscore for
		// LIKE, so it matches a literal underscore rather than any one character.
		for (String t : "FORMLIST FORM_ID,FORMTD_FORMCELL FORMTD_ID,FORMTD FORMTD_ID,FORMCELL FORMCELL_ID,FORMROW FORMROW_ID,FORM FORM_ID,METATABLE TABLE_ID,METAFIELD FIELD_ID,METARELATION RELATION_ID,DICTIONARY_TREE TREE_ID,DICTIONARY DICTIONARY_ID".split(",")) {
			db.update("DELETE FROM JDP_EFORM_" + t.replace(" ", " WHERE ") + " LIKE 'BD\\_%'");
		}
		// IF EXISTS lets the cleanup run even when the tables were never created.
		db.execute("DROP TABLE IF EXISTS eform.t_bd_sub, eform.t_bd_main");
		if (!create) {
			return;
		}
		db.execute("CREATE TABLE eform.t_bd_main (ID VARCHAR(64) PRIMARY KEY, BD_NAME VARCHAR(100), BD_TYPE VARCHAR(10), BD_DAY DATE, INSTANCE_ID VARCHAR(64))");
		db.execute("CREATE TABLE eform.t_bd_sub (SUB_ID VARCHAR(64) PRIMARY KEY, MAIN_ID VARCHAR(64), ITEM VARCHAR(100))");
		db.update("INSERT INTO JDP_EFORM_METATABLE (TABLE_ID, TABLE_CODE, TABLE_SCHEMA, TABLE_DATASOURCE) VALUES ('BD_TM','t_bd_main','eform','jdpeform'), ('BD_TS','t_bd_sub','eform','jdpeform')");
		db.update("INSERT INTO JDP_EFORM_METAFIELD (FIELD_ID, TABLE_ID, FIELD_CODE, FIELD_NAME, FIELD_ISPRIMARY) VALUES ('BD_M1','BD_TM','ID','编号','true'),"
				+ "('BD_M2','BD_TM','BD_NAME','名称','false'), ('BD_M3','BD_TM','BD_TYPE','类型','false'), ('BD_M4','BD_TM','BD_DAY','日期','false'),"
				+ "('BD_M5','BD_TM','INSTANCE_ID','实例','false'), ('BD_S1','BD_TS','SUB_ID','子编号','true'), ('BD_S2','BD_TS','MAIN_ID','主表','false'), ('BD_S3','BD_TS','ITEM','事项','false')");
		// Links sub-table column MAIN_ID to main-table column ID.
		db.update("INSERT INTO JDP_EFORM_METARELATION (RELATION_ID, TABLE_ID, TABLE_CODE, FIELD_ID, FIELD_CODE, R_TABLE_ID, R_TABLE_CODE, R_FIELD_ID, R_FIELD_CODE)"
				+ " VALUES ('BD_REL','BD_TS','t_bd_sub','BD_S2','MAIN_ID','BD_TM','t_bd_main','BD_M1','ID')");
		// Group layout, with two process keys in one comma-separated value.
		db.update("INSERT INTO JDP_EFORM_FORM (FORM_ID, FORM_NAME, TABLE_ID, DESIGN_MODEL, BPM_PROC_KEY) VALUES ('BD_F1','业务','BD_TM','GROUP','bd_proc,bd_other')");
		db.update("INSERT INTO JDP_EFORM_FORMROW (FORMROW_ID, FORM_ID, FORMROW_ORDER) VALUES ('BD_R1','BD_F1',1), ('BD_R2','BD_F1',2)");
		// Row 1 holds name, type (a SELECT on dictionary BD_DIC), date (a DATE shown as
		// yyyy/MM/dd) and the TABLE cell BD_C5 for the sub-table. The children BD_C7 (SUB_ID,
		// order 1) and BD_C6 (ITEM, order 2) point to BD_C5 through P_FORMCELL_ID. Row 2 holds
		// only the hidden ID cell.
		db.update("INSERT INTO JDP_EFORM_FORMCELL (FORMCELL_ID, FORM_ID, FORMROW_ID, P_FORMCELL_ID, FIELD_ID, FORMCELL_DESCR, FORMCELL_TYPECODE, FORMCELL_DATETYPE, FORMCELL_DICTIONARY, FORMCELL_ORDER) VALUES"
				+ " ('BD_C1','BD_F1','BD_R2',NULL,'BD_M1','编号','INPUTHIDDEN',NULL,NULL,1), ('BD_C2','BD_F1','BD_R1',NULL,'BD_M2','名称','INPUT',NULL,NULL,2),"
				+ " ('BD_C3','BD_F1','BD_R1',NULL,'BD_M3','类型','SELECT',NULL,'BD_DIC',3), ('BD_C4','BD_F1','BD_R1',NULL,'BD_M4','日期','DATE','yyyy/MM/dd',NULL,4),"
				+ " ('BD_C5','BD_F1','BD_R1',NULL,'BD_TS','明细','TABLE',NULL,NULL,5), ('BD_C6','BD_F1','BD_R1','BD_C5','BD_S3','事项','INPUT',NULL,NULL,2),"
				+ " ('BD_C7','BD_F1','BD_R1','BD_C5','BD_S1','子编号','INPUTHIDDEN',NULL,NULL,1)");
		db.update("INSERT INTO JDP_EFORM_DICTIONARY_TREE (TREE_ID, TREE_CODE, TREE_NAME) VALUES ('BD_DIC','BD_DIC','类型')");
		// Code A is a prefix of code AB, which the exact-match query check depends on.
		db.update("INSERT INTO JDP_EFORM_DICTIONARY (DICTIONARY_ID, TREE_ID, DICTIONARY_CODE, DICTIONARY_NAME, DICTIONARY_ORDER) VALUES ('BD_D1','BD_DIC','A','甲',1), ('BD_D2','BD_DIC','AB','乙',2)");
	}

	@Before
	public void setUp() {
		fixture(db, true);
	}

	@After
	public void tearDown() {
		fixture(db, false);
	}

	MvcResult run(MockHttpServletRequestBuilder request) throws Exception {
		return mvc.perform(request).andReturn();
	}

	Map<String, Object> model(MockHttpServletRequestBuilder request) throws Exception {
		return run(request).getModelAndView().getModel();
	}

	@SuppressWarnings("unchecked")
	List<Map<String, Object>> records(String... query) throws Exception {
		// query holds alternating names and values, so its length must be even. Returns the
		// records on the current page.
		MockHttpServletRequestBuilder request = post("/eform/formdesign/BD_F1/openFormList.vm");
		for (int i = 0; i < query.length; i += 2) {
			request.param(query[i], query[i + 1]);
		}
		return ((Paging<Map<String, Object>>) model(request).get("pageInfo")).getList();
	}

	/** Saves a record with two sub rows through the save URL, as the rendered form posts it. */
	String save(String id, String name, String type) throws Exception {
		// Field names follow the EformTableModel binding. The two rows are posted with SUB_IDs
		// id_2 then id_1, so ordering by SUB_ID reverses the post order. Returns the reply body.
		return run(post("/eform/formdesign/formdesign_main_desgin_listhtml_save.vm").param("dataSource", "jdpeform")
				.param("table[" + MAIN + "].key[ID]", id).param("table[" + MAIN + "].column[BD_NAME]", name)
				.param("table[" + MAIN + "].column[BD_TYPE]", type).param("table[" + MAIN + "].column[BD_DAY]", "2024-03-05")
				.param("multirowtable[" + SUB + "].key[MAIN_ID]", id)
				.param("multirowtable[" + SUB + "].row[0].column[SUB_ID]", id + "_2").param("multirowtable[" + SUB + "].row[0].column[ITEM]", "b")
				.param("multirowtable[" + SUB + "].row[1].column[SUB_ID]", id + "_1").param("multirowtable[" + SUB + "].row[1].column[ITEM]", "a"))
				.getResponse().getContentAsString();
	}

	void initList() throws Exception {
		// Builds BD_F1's list columns, which are the JDP_EFORM_FORMLIST rows that the list pages
		// read.
		run(get("/eform/formdesign/initFormList.vm").param("form[FORM_ID]", "BD_F1"));
	}

	@Test
	public void initFormListListsTheMainTableCellsOnce() throws Exception {
		// A plain request redirects to the list page; form[TYPE]=1 sends it to the process list
		// instead.
		assertEquals("/eform/formdesign/openFormList.vm?formId=BD_F1&showDesign=true&hideQuery=",
				run(get("/eform/formdesign/initFormList.vm").param("form[FORM_ID]", "BD_F1")).getResponse().getRedirectedUrl());
		assertEquals("/eform/formdesign/openFormBpmList.vm?formId=BD_F1&showDesign=true&hideQuery=", run(get("/eform/formdesign/initFormList.vm")
				.param("form[FORM_ID]", "BD_F1").param("form[TYPE]", "1")).getResponse().getRedirectedUrl());
		// in the form's order: row 1 holds 名称 类型 日期, row 2 编号
		assertEquals("[BD_C2, BD_C3, BD_C4, BD_C1]", db.queryForList(
				"SELECT FORMCELL_ID FROM JDP_EFORM_FORMLIST WHERE FORM_ID = 'BD_F1' ORDER BY FIELD_ORDERBY", String.class).toString());
		// table layout: row, then td, then cell
		db.update("DELETE FROM JDP_EFORM_FORMLIST WHERE FORM_ID = 'BD_F1'");
		// Row R1 holds td T1 (type) and T2 (name, date), and row R2 holds T3 (ID), so the expected
		// order becomes type, name, date, ID.
		db.update("INSERT INTO JDP_EFORM_FORMTD (FORMTD_ID, FORM_ID, FORMROW_ID, FORMTD_ORDER) VALUES ('BD_T1','BD_F1','BD_R1',1), ('BD_T2','BD_F1','BD_R1',2), ('BD_T3','BD_F1','BD_R2',1)");
		db.update("INSERT INTO JDP_EFORM_FORMTD_FORMCELL VALUES ('BD_T2','BD_C2'), ('BD_T1','BD_C3'), ('BD_T2','BD_C4'), ('BD_T3','BD_C1')");
		initList();
		assertEquals("[BD_C3, BD_C2, BD_C4, BD_C1]", db.queryForList(
				"SELECT FORMCELL_ID FROM JDP_EFORM_FORMLIST WHERE FORM_ID = 'BD_F1' ORDER BY FIELD_ORDERBY", String.class).toString());
	}

	@Test
	public void saveListQueryAndDelete() throws Exception {
		initList();
		// K1 gets type AB and K2 type A, for the exact-match check below.
		assertEquals("success", save("BD_K1", "BD_一号", "AB"));
		save("BD_K2", "BD_二号", "A");
		// Ordering by SUB_ID gives a then b, since BD_K1_1 holds a.
		assertEquals("[a, b]", db.queryForList("SELECT ITEM FROM eform.t_bd_sub WHERE MAIN_ID = 'BD_K1' ORDER BY SUB_ID", String.class).toString());
		// a second save updates the record and replaces its sub rows
		save("BD_K1", "BD_一号改", "AB");
		// The re-save leaves one renamed main row and still two sub rows, not four.
		assertEquals(1, (int) db.queryForObject("SELECT COUNT(*) FROM eform.t_bd_main WHERE BD_NAME = 'BD_一号改'", Integer.class));
		assertEquals(2, (int) db.queryForObject("SELECT COUNT(*) FROM eform.t_bd_sub WHERE MAIN_ID = 'BD_K1'", Integer.class));

		// The name condition matches part of the name, so only K1 is found. Its type shows the
		// dictionary name for AB, and its date uses the cell's yyyy/MM/dd pattern.
		List<Map<String, Object>> found = records("form[BD_NAME]", "一号");
		assertEquals(1, found.size());
		assertEquals("乙", found.get(0).get("BD_TYPE_THSNAME"));
		assertEquals("2024/03/05", found.get(0).get("BD_DAY"));
		// a dictionary field matches by =, so A does not find AB
		assertEquals("BD_K2", records("form[BD_TYPE]", "A").get(0).get("ID"));
		assertEquals(1, records("form[BD_TYPE]", "A").size());
		// The ":_DATE_" field gives the pattern the date condition is written in. 2024/03 with
		// yyyy/MM matches both records, while 2023 with yyyy matches none.
		assertEquals(2, records("form[BD_DAY]", "2024/03", "form[BD_DAY:_DATE_]", "yyyy/MM").size());
		assertEquals(0, records("form[BD_DAY]", "2023", "form[BD_DAY:_DATE_]", "yyyy").size());
		// a date condition on a column that is not in the list is not queried
		assertEquals(2, records("form[INSTANCE_ID]", "x", "form[INSTANCE_ID:_DATE_]", "yyyy").size());
		// a valid order-by is used, anything else falls back to the primary key
		assertEquals("BD_K2", records("orderBy", "BD_NAME desc").get(0).get("ID"));
		// An order-by followed by an extra statement gives way to the primary key. pageSize 1
		// keeps the total at 2 while the page holds only K1.
		Map<String, Object> m = model(get("/eform/formdesign/openFormList.vm").param("formId", "BD_F1").param("orderBy", "BD_NAME desc;DELETE FROM x").param("pageSize", "1"));
		@SuppressWarnings("unchecked")
		Paging<Map<String, Object>> page = (Paging<Map<String, Object>>) m.get("pageInfo");
		assertEquals("ID", page.getOrderBy());
		assertEquals(2, page.getTotal());
		assertEquals("BD_K1", page.getList().get(0).get("ID"));
		assertEquals("ID", m.get("mainPkColumn"));

		// a failed delete is reported
		assertEquals("error", run(post("/eform/formdesign/formdesign_main_desgin_listhtml_delete.vm").param("dataSource", "jdpeform")
				.param("table_name", MAIN).param("pk_name", "NO_SUCH").param("id", "BD_K1")).getResponse().getContentAsString());
		// ids are comma-separated, so both records are deleted in one call and the list is empty
		// afterwards.
		assertEquals("success", run(post("/eform/formdesign/formdesign_main_desgin_listhtml_delete.vm").param("dataSource", "jdpeform")
				.param("table_name", MAIN).param("pk_name", "ID").param("id", "BD_K1,BD_K2")).getResponse().getContentAsString());
		assertEquals(0, records().size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void editAndDetailPages() throws Exception {
		save("BD_K1", "BD_一号", "AB");
		Map<String, Object> m = model(get("/eform/formdesign/BD_F1/formdesign_main_desgin_listhtml_edit.vm").param("businessKey", "BD_K1"));
		// formParam carries the main key, the sub-table link key and the sub cells' columns as
		// orderby in cell order (SUB_ID first, ITEM second), then the business key after a double
		// ampersand.
		assertEquals("table[" + MAIN + "].key[ID]=BD_K1&multirowtable[" + SUB + "].key[MAIN_ID]=BD_K1&multirowtable[" + SUB
				+ "].orderby[0]=SUB_ID&multirowtable[" + SUB + "].orderby[1]=ITEM&&businessKey=BD_K1", m.get("formParam"));
		// a new record gets a new business key
		String fresh = (String) model(get("/eform/formdesign/formdesign_main_desgin_listhtml_edit.vm").param("formId", "BD_F1")).get("formParam");
		// The back-reference \1 requires the generated business key to equal the new record's ID.
		assertTrue(fresh, fresh.matches("table\\[eform.t_bd_main\\]\\.key\\[ID\\]=(\\w+)&.*businessKey=\\1"));
		// the record's keys given without a business key: a business key is still made
		fresh = (String) model(get("/eform/formdesign/formdesign_main_desgin_listhtml_edit.vm").param("formId", "BD_F1").param("table[" + MAIN + "].key[ID]", "BD_K1")).get("formParam");
		assertTrue(fresh, fresh.matches("table\\[eform.t_bd_main\\]\\.key\\[ID\\]=BD_K1&.*businessKey=\\w+"));

		// Detail page reached through the form id path segment; it forwards to the group layout's
		// JSP.
		MvcResult detail = run(get("/eform/formdesign/BD_F1/formdesign_main_desgin_listhtml_detail.vm").param("businessKey", "BD_K1").param("dataSource", "jdpeform"));
		assertEquals("/WEB-INF/jsp/eform/formdesign/formdesign_main_design_listhtml_detail.jsp", detail.getResponse().getForwardedUrl());
		m = detail.getModelAndView().getModel();
		Map<String, Object> column = ((Map<String, ths.jdp.eform.model.EformColumnsModel>) m.get("table")).get(MAIN).getColumn();
		assertEquals("乙", column.get("BD_TYPE_THSNAME"));
		assertEquals("2024/03/05", column.get("BD_DAY"));
		// The first sub row is a because rows are read back sorted by SUB_ID.
		assertEquals("a", ((Map<String, ths.jdp.eform.model.EformRowModel>) m.get("multirowtable")).get(SUB).getRow().get(0).getColumn().get("ITEM"));
		List<Map<String, Object>> cells = (List<Map<String, Object>>) ((List<Map<String, Object>>) m.get("rows")).get(0).get("FORMCELLS");
		// Row 1 has four top-level cells: name, type, date and the TABLE cell. The TABLE cell,
		// fourth, reports the sub-table's primary key column.
		assertEquals(4, cells.size());
		assertEquals("SUB_ID", cells.get(3).get("PRIMARY_FIELD_CODE"));

		// With layout TABLE, and the form id given as a parameter instead of a path segment, the
		// table JSP is used and formParam still starts with the record key.
		db.update("UPDATE JDP_EFORM_FORM SET DESIGN_MODEL = 'TABLE' WHERE FORM_ID = 'BD_F1'");
		detail = run(get("/eform/formdesign/formdesign_main_desgin_listhtml_detail.vm").param("formId", "BD_F1").param("businessKey", "BD_K1"));
		assertEquals("/WEB-INF/jsp/eform/formdesign/formdesign_main_design_table_detail.jsp", detail.getResponse().getForwardedUrl());
		assertTrue(((String) detail.getModelAndView().getModel().get("formParam")).startsWith("table[" + MAIN + "].key[ID]=BD_K1&"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void customiseListColumns() throws Exception {
		initList();
		Map<String, Object> m = model(get("/eform/formdesign/formListCustom.vm").param("formId", "BD_F1"));
		assertEquals(4, ((List<?>) m.get("titleList")).size());
		assertEquals(3, ((List<?>) m.get("fieldViewLevelList")).size());
		// Settings are parallel comma-separated lists in FIELD_ID order, and a missing or empty
		// entry leaves that setting empty. For example, FIELD_WIDTH 80,,120 gives BD_M4 no width,
		// and FIELD_LEVEL 2,1,1, gives it no level.
		assertEquals("success", run(post("/eform/formdesign/formListCustom_save.vm").param("form[FORM_ID]", "BD_F1")
				.param("form[FIELD_ID]", "BD_M3,BD_M2,BD_M1,BD_M4").param("form[FIELD_IMAGE]", "1,0,0")
				.param("form[FIELD_LEVEL]", "2,1,1,").param("form[FIELD_USERORDERBY]", "1,0,0,0")
				.param("form[FIELD_WIDTH]", "80,,120").param("form[FIELD_QUERY]", "1,1,0,0").param("form[FIELD_TRANSDIC]", "0,1,1,1"))
				.getResponse().getContentAsString());
		List<Map<String, Object>> titles = (List<Map<String, Object>>) model(get("/eform/formdesign/formListCustom.vm").param("formId", "BD_F1")).get("titleList");
		// The saved FIELD_ID order becomes the column order, so BD_TYPE comes first. Its width
		// comes back as text and its level as a number.
		assertEquals("BD_TYPE", titles.get(0).get("FIELD_CODE"));
		assertEquals("80", titles.get(0).get("FIELD_WIDTH"));
		assertEquals(2, titles.get(0).get("FIELD_LEVEL"));
		assertEquals(null, titles.get(3).get("FIELD_WIDTH"));
		assertEquals(null, titles.get(3).get("FIELD_LEVEL"));
		assertEquals("[BD_M3, BD_M2, BD_M1, BD_M4]", db.queryForList(
				"SELECT FIELD_ID FROM JDP_EFORM_FORMLIST WHERE FORM_ID = 'BD_F1' ORDER BY FIELD_ORDERBY", String.class).toString());
		// a column no longer translated shows no dictionary name
		save("BD_K1", "BD_一号", "AB");
		assertEquals(null, records().get(0).get("BD_TYPE_THSNAME"));
	}

	@Test
	public void checkContainPrimaryField() throws Exception {
		// The form has a cell for ID, the main table's primary field. Removing cell BD_C1 makes
		// the reply a message about the primary key.
		assertEquals("success", run(get("/eform/formdesign/checkContainPrimaryField.vm").param("formId", "BD_F1")).getResponse().getContentAsString());
		db.update("DELETE FROM JDP_EFORM_FORMCELL WHERE FORMCELL_ID = 'BD_C1'");
		assertTrue(run(get("/eform/formdesign/checkContainPrimaryField.vm").param("formId", "BD_F1")).getResponse().getContentAsString().contains("主键"));
	}
}
