/*
 * Renders forms through the formhtml handlers and inspects the returned HTML with regular
 * expressions. fixtures creates the real tables with one main record and two sub rows. It also
 * writes the metadata, a two-entry dictionary, both forms, their rows and cells, and two tds for
 * the table form. Every metadata id starts with RD_, which clean deletes by prefix before and
 * after each test. Finally a test posts the rendered inputs back to the save handler.
 */
package ths.jdp.eform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Forms rendered as HTML: a group-layout form RD_FG and a table-layout form RD_FT over t_rd_main with sub-table t_rd_sub. */
public class RenderTest extends EformTestBase {
	/**
	 * MAIN and SUB are the parameter-name prefixes the rendered inputs carry for the main table
	 * and the multi-row sub-table.
	 */
	private static final String URL = "/eform/formdesign/formdesign_main_desgin_formhtml", MAIN = "table[eform.t_rd_main].", SUB = "multirowtable[eform.t_rd_sub].";

	@Before
	public void fixtures() {
		clean();
		db.execute("CREATE TABLE t_rd_main (ID VARCHAR(64) PRIMARY KEY, NAME VARCHAR(100), DAY DATETIME, KIND VARCHAR(20), USR VARCHAR(64))");
		db.execute("CREATE TABLE t_rd_sub (SUB_ID VARCHAR(64) PRIMARY KEY, MAIN_ID VARCHAR(64), ITEM VARCHAR(100))");
		// The name holds a double quote so that escaping inside value attributes can be checked.
		db.update("INSERT INTO t_rd_main VALUES ('RD_1', 'Al\"ce', '2024-05-06 13:14:15', 'B', 'zhangsan')");
		db.update("INSERT INTO t_rd_sub VALUES ('RD_S1', 'RD_1', 'item1'), ('RD_S2', 'RD_1', 'item2')");
		db.update("INSERT INTO JDP_EFORM_METATABLE (TABLE_ID, TABLE_CODE, TABLE_SCHEMA, TABLE_DATASOURCE) VALUES ('RD_TM', 't_rd_main', 'eform', 'jdpeform'), ('RD_TS', 't_rd_sub', 'eform', 'jdpeform')");
		db.update("INSERT INTO JDP_EFORM_METAFIELD (FIELD_ID, TABLE_ID, FIELD_CODE, FIELD_ISPRIMARY, FIELD_ORDER) VALUES ('RD_F1', 'RD_TM', 'ID', 'true', 1), ('RD_F2', 'RD_TM', 'NAME', 'false', 2),"
				+ " ('RD_F3', 'RD_TM', 'DAY', 'false', 3), ('RD_F4', 'RD_TM', 'KIND', 'false', 4), ('RD_F5', 'RD_TM', 'USR', 'false', 5), ('RD_S1', 'RD_TS', 'SUB_ID', 'true', 1), ('RD_S3', 'RD_TS', 'ITEM', 'false', 3)");
		db.update("INSERT INTO JDP_EFORM_METARELATION (RELATION_ID, TABLE_ID, TABLE_CODE, FIELD_CODE, R_TABLE_ID, R_TABLE_CODE, R_FIELD_CODE) VALUES ('RD_R', 'RD_TS', 't_rd_sub', 'MAIN_ID', 'RD_TM', 't_rd_main', 'ID')");
		db.update("INSERT INTO JDP_EFORM_DICTIONARY_TREE (TREE_ID, TREE_CODE) VALUES ('RD_DT', 'RD_KIND')");
		db.update("INSERT INTO JDP_EFORM_DICTIONARY VALUES ('RD_D1', 'RD_DT', 'A', '甲', 1), ('RD_D2', 'RD_DT', 'B', '乙', 2)");
		// RD_FG has no DESIGN_MODEL and renders as a group layout, while RD_FT is a two-column
		// TABLE layout. Only RD_FG has a FORM_PROPERTY, which appears after its HTML.
		db.update("INSERT INTO JDP_EFORM_FORM (FORM_ID, TABLE_ID, DESIGN_MODEL, TABLE_COL_NUM, FORM_PROPERTY) VALUES ('RD_FG', 'RD_TM', NULL, NULL, '<i>RDPROP</i>'), ('RD_FT', 'RD_TM', 'TABLE', 2, NULL)");
		db.update("INSERT INTO JDP_EFORM_FORMROW (FORMROW_ID, FORM_ID, FORMROW_ORDER) VALUES ('RD_RG', 'RD_FG', 1), ('RD_RT', 'RD_FT', 1)");
		String[][] cells = { // id, form, parent, field, type, dictionary, default type, default
				{ "RD_G1", "RD_FG", null, "RD_F1", "INPUTHIDDEN", null, null, null }, { "RD_G2", "RD_FG", null, "RD_F2", "INPUT", null, null, null },
				{ "RD_G3", "RD_FG", null, "RD_F3", "DATE", null, null, null }, { "RD_G4", "RD_FG", null, "RD_F4", "SELECT", "RD_KIND", null, null },
				{ "RD_G5", "RD_FG", null, "RD_F5", "RADIOUSER", null, "VARIABLE", "CUR_LOGINNAME" },
				{ "RD_G6", "RD_FG", null, null, "INPUT", null, "CUSTOM", "RD默认" }, { "RD_G7", "RD_FG", null, null, "INPUT", null, "FORMCELL_RELATION", "{RD_G2}+1" },
				{ "RD_G8", "RD_FG", null, "RD_TS", "TABLE", null, null, null }, { "RD_G9", "RD_FG", "RD_G8", "RD_S3", "INPUT", null, "CUSTOM", "RD新" },
				{ "RD_T1", "RD_FT", null, "RD_F1", "INPUTHIDDEN", null, null, null }, { "RD_T2", "RD_FT", null, "RD_F4", "RADIO", "RD_KIND", null, null },
				{ "RD_T3", "RD_FT", null, null, "INPUT", null, "CUSTOM", "RD默认" } };
		for (String[] c : cells) {
			// Every cell gets width 12, label width 3, date format yyyy-MM-dd and two initial
			// sub-table rows. Its order is the id from index 4 on, so RD_G7 gets 7.
			db.update("INSERT INTO JDP_EFORM_FORMCELL (FORMCELL_ID, FORM_ID, P_FORMCELL_ID, FIELD_ID, FORMCELL_TYPECODE, FORMCELL_DICTIONARY, FORMCELL_DEF_TYPE, FORMCELL_DEF,"
					+ " FORMROW_ID, FORMCELL_WIDTH, FORMCELL_LABLEWIDTH, FORMCELL_DATETYPE, FORMCELL_TABLE_ROW_INIT_NUM, FORMCELL_ORDER)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, '12', '3', 'yyyy-MM-dd', 2, ?)", c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[1].equals("RD_FG") ? "RD_RG" : "RD_RT", c[0].substring(4));
		}
		// TD1 spans two columns and holds all three RD_FT cells. TD2 is flagged as merged, so it
		// must not be drawn.
		db.update("INSERT INTO JDP_EFORM_FORMTD (FORMTD_ID, FORM_ID, FORMROW_ID, FORMTD_ORDER, FORMTD_COLSPAN, IS_BE_MERGED) VALUES ('RD_TD1', 'RD_FT', 'RD_RT', 1, '2', NULL), ('RD_TD2', 'RD_FT', 'RD_RT', 2, NULL, '1')");
		db.update("INSERT INTO JDP_EFORM_FORMTD_FORMCELL VALUES ('RD_TD1', 'RD_T1'), ('RD_TD1', 'RD_T2'), ('RD_TD1', 'RD_T3')");
	}

	@After
	public void clean() {
		// Pairs of table suffix and id column; FORMTD_FORMCELL is cleared by its FORMTD_ID.
		String[] t = "METATABLE TABLE_ID METAFIELD FIELD_ID METARELATION RELATION_ID DICTIONARY_TREE TREE_ID DICTIONARY DICTIONARY_ID FORM FORM_ID FORMROW FORMROW_ID FORMCELL FORMCELL_ID FORMTD FORMTD_ID FORMTD_FORMCELL FORMTD_ID".split(" ");
		for (int i = 0; i < t.length; i += 2) {
			db.update("DELETE FROM JDP_EFORM_" + t[i] + " WHERE " + t[i + 1] + " LIKE 'RD\\_%'");
		}
		db.execute("DROP TABLE IF EXISTS t_rd_main, t_rd_sub");
	}

	private String html(String formId, String... params) throws Exception {
		MockHttpServletRequestBuilder request = get(URL + ".vm").param("form_id", formId);
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		// The HTML is taken from the model attribute formHtml, not from the response body.
		return (String) mvc.perform(request).andExpect(status().isOk()).andReturn().getModelAndView().getModel().get("formHtml");
	}

	/** the value attribute of the element with this id or name */
	private static String val(String html, String id) {
		// Finds id= or name= equal to the quoted id, then the first value attribute after it in
		// the same tag; [^>]* keeps the match inside that tag. Answers null when there is no
		// match.
		Matcher m = Pattern.compile("(id|name)=\"" + Pattern.quote(id) + "\"[^>]*value=\"([^\"]*)\"").matcher(html);
		return m.find() ? m.group(2) : null;
	}

	@Test
	public void groupLayoutShowsTheRecordDictionaryNamesAndDefaults() throws Exception {
		// Passing the main key loads record RD_1 into the form.
		String h = html("RD_FG", MAIN + "key[ID]", "RD_1");
		assertTrue(h, h.contains("name=\"" + MAIN + "key[ID]\"") && h.contains("name=\"" + MAIN + "column[NAME]\""));
		assertEquals("RD_1", val(h, "RD_G1"));
		// The quote stored in the name comes out as &quot;.
		assertEquals("Al&quot;ce", val(h, "RD_G2"));
		assertTrue(h, h.contains("value=\"B\" selected>乙</option>"));
		// The user cell shows a display name in a separate _NAME input next to the stored login.
		assertEquals("张三", val(h, "RD_G5_NAME"));
		assertEquals("RD默认", val(h, "RD_G6"));
		assertTrue(h.endsWith("<i>RDPROP</i>"));
	}

	@Test
	public void tableLayoutDrawsTdsWithTheirCellsAndSelectsTdsInDesignMode() throws Exception {
		String h = html("RD_FT", MAIN + "key[ID]", "RD_1");
		// The merged td RD_TD2 is skipped entirely, and outside design mode no selectTd handler is
		// written.
		assertTrue(h, h.contains("<td id=\"RD_TD1\" colspan=\"2\"") && !h.contains("RD_TD2") && !h.contains("selectTd"));
		// The hidden key cell sits in a display:none wrapper ahead of the first <table>.
		assertTrue(h, h.indexOf("display:none;") < h.indexOf("id=\"RD_T1\"") && h.indexOf("id=\"RD_T1\"") < h.indexOf("<table"));
		assertEquals("RD_1", val(h, "RD_T1"));
		assertTrue(h, h.contains("value=\"B\" checked>乙</label>"));
		assertEquals("RD默认", val(h, "RD_T3"));
		// In design mode, with no key, tds and cells get click handlers for the designer.
		h = html("RD_FT", "isdesign", "true");
		assertTrue(h, h.contains("onclick=\"selectTd('RD_TD1')\"") && h.contains("selectFormCell('RD_RT','RD_T2', 'TABLE')"));
	}

	@Test
	public void initAnswersTheHtmlAsJson() throws Exception {
		// The _init variant answers JSON that carries form_id and the same formHtml.
		JSONObject json = JSONObject.fromObject(mvc.perform(get(URL + "_init.vm").param("form_id", "RD_FG").param(MAIN + "key[ID]", "RD_1"))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
		assertEquals("RD_FG", json.get("form_id"));
		assertTrue(json.getString("formHtml").endsWith("<i>RDPROP</i>"));
		assertEquals("Al&quot;ce", val(json.getString("formHtml"), "RD_G2"));
	}

	@Test
	public void datesVariablesRelationsAndSubTableRowsRenderAndThePostedFormSaves() throws Exception {
		// With no key the form shows defaults. The VARIABLE CUR_LOGINNAME default gives the login
		// admin, the relation default becomes a script reading RD_G2, and each of the two initial
		// sub rows gets its own new 32-character key.
		String h = html("RD_FG");
		assertEquals("admin", val(h, "RD_G5"));
		assertTrue(h, h.contains("t=document.getElementById(\"RD_G7\");if(t)t.value=$(\"#RD_G2\").val()+1;"));
		// Sub-table cell ids end in the zero-based row index, so RD_G9_1 is the second row.
		assertEquals("RD新", val(h, "RD_G9_1"));
		String newKey = val(h, SUB + "row[0].key[SUB_ID]");
		assertEquals(32, newKey.length());
		assertNotEquals(newKey, val(h, SUB + "row[1].key[SUB_ID]"));

		// Keying the sub-table by MAIN_ID loads both sub rows, and the DATETIME is cut to the
		// cell's yyyy-MM-dd format.
		h = html("RD_FG", MAIN + "key[ID]", "RD_1", SUB + "key[MAIN_ID]", "RD_1");
		assertEquals("2024-05-06", val(h, "RD_G3"));
		assertEquals("item2", val(h, "RD_G9_1"));
		assertEquals("RD_S2", val(h, SUB + "row[1].key[SUB_ID]"));
		assertEquals("RD_1", val(h, SUB + "key[MAIN_ID]"));

		MockHttpServletRequestBuilder save = post("/eform/formdesign/formdesign_main_desgin_listhtml_save.vm");
		// Every input is posted back with its value unescaped, except the main NAME and the first
		// sub row's ITEM, which are changed. The save must update both tables.
		Matcher m = Pattern.compile("<input[^>]*? name=\"([^\"]*)\"[^>]*? value=\"([^\"]*)\"").matcher(h);
		while (m.find()) {
			save.param(m.group(1), m.group(1).endsWith("[NAME]") ? "RD改" : m.group(1).endsWith("row[0].column[ITEM]") ? "item1改" : m.group(2).replace("&quot;", "\""));
		}
		mvc.perform(save).andExpect(status().isOk());
		assertEquals("RD改", db.queryForObject("SELECT NAME FROM t_rd_main WHERE ID = 'RD_1'", String.class));
		assertEquals("item1改,item2", db.queryForObject("SELECT GROUP_CONCAT(ITEM ORDER BY SUB_ID) FROM t_rd_sub WHERE MAIN_ID = 'RD_1'", String.class));
	}
}
