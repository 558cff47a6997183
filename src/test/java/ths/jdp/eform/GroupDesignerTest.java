/*
 * Drives the group-layout designer with posted requests and checks each result by reading the
 * form, row and cell tables directly. A test seeds metadata with fixture and calls handlers
 * through call, or through cell for cell saves. It then compares layout strings built from
 * FORMROW_ORDER and FORMCELL_ORDER. Every row the tests create carries a GD_ form id or the GD_T
 * table id, so clean, run before and after each test, can delete them by prefix, children first.
 */
package ths.jdp.eform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Group-layout designer: initialise, rows, cells and their orders, properties, validation. */
public class GroupDesignerTest extends EformTestBase {
	/**
	 * U is the shared prefix of the designer handler URLs; C prefixes each posted cell parameter
	 * so it binds to table[JDP_EFORM_FORMCELL].
	 */
	private static final String U = "/eform/formdesign/formdesign_main_desgin_";
	private static final String C = "table[JDP_EFORM_FORMCELL].";

	@Before
	@After
	public void clean() {
		// Cells go first, then rows, then forms, so no child outlives its form. The escaped
		// underscore makes LIKE match only ids that really start with GD_.
		for (String t : new String[] { "FORMCELL", "FORMROW", "FORM" }) {
			db.update("DELETE FROM JDP_EFORM_" + t + " WHERE FORM_ID LIKE 'GD\\_%'");
		}
		db.update("DELETE FROM JDP_EFORM_METAFIELD WHERE TABLE_ID = 'GD_T'");
		db.update("DELETE FROM JDP_EFORM_METATABLE WHERE TABLE_ID = 'GD_T'");
	}

	/** A form GD_F of a five-field table GD_T (key first), and an empty form GD_E. */
	private void fixture() {
		db.update("INSERT INTO JDP_EFORM_METATABLE (TABLE_ID, TABLE_CODE, TABLE_NAME, TABLE_SCHEMA) VALUES ('GD_T', 't_gd_person', 'GD person', 'eform')");
		// Each entry is code, data type, length and nullable flag. The loop index becomes
		// FIELD_ORDER, and only index 0, the ID field, is marked primary.
		String[] f = { "ID,VARCHAR,32,false", "NAME,VARCHAR,50,false", "AGE,DECIMAL,8,true", "BIRTH,DATE,10,true", "NOTE,VARCHAR,200,true" };
		for (int i = 0; i < f.length; i++) {
			String[] p = f[i].split(",");
			db.update("INSERT INTO JDP_EFORM_METAFIELD (FIELD_ID, TABLE_ID, FIELD_CODE, FIELD_NAME, FIELD_DATATYPE, FIELD_LENGTH,"
					+ " FIELD_ISPRIMARY, FIELD_ISNULL, FIELD_ORDER) VALUES (?, 'GD_T', ?, ?, ?, ?, ?, ?, ?)", "GD_" + p[0], p[0],
					"GD " + p[0], p[1], Integer.valueOf(p[2]), i == 0 ? "true" : "false", p[3], i);
		}
		// Both forms start with no rows: the init handler fills GD_F, and the tests build GD_E by
		// hand.
		db.update("INSERT INTO JDP_EFORM_FORM (FORM_ID, FORM_NAME, TABLE_ID, DESIGN_MODEL) VALUES ('GD_F', 'GD form', 'GD_T', 'BOOTSRAP'),"
				+ " ('GD_E', 'GD empty', 'GD_T', 'BOOTSRAP')");
	}

	private String call(String url, String... params) throws Exception {
		MockHttpServletRequestBuilder r = post(url);
		// params must alternate name and value; each pair becomes one request parameter.
		for (int i = 0; i < params.length; i += 2) {
			r.param(params[i], params[i + 1]);
		}
		return mvc.perform(r).andReturn().getResponse().getContentAsString();
	}

	/** The rows of a form as "order:descr descr..," (cells by order, each followed by its order). */
	private String layout(String formId) {
		String s = "";
		// For example, a row of order 1 holding cells a (order 1) and c (order 2) gives "1:a1 c2
		// ,". A row with no top-level cells still adds "n:,".
		for (Map<String, Object> r : db.queryForList("SELECT * FROM JDP_EFORM_FORMROW WHERE FORM_ID = ? ORDER BY FORMROW_ORDER", formId)) {
			s += r.get("FORMROW_ORDER") + ":";
			// Column cells of a TABLE cell have P_FORMCELL_ID set, so they are left out and only
			// the row's own cells show.
			for (Map<String, Object> c : db.queryForList("SELECT * FROM JDP_EFORM_FORMCELL WHERE FORMROW_ID = ?"
					+ " AND P_FORMCELL_ID IS NULL ORDER BY FORMCELL_ORDER", r.get("FORMROW_ID"))) {
				s += c.get("FORMCELL_DESCR") + "" + c.get("FORMCELL_ORDER") + " ";
			}
			s += ",";
		}
		return s;
	}

	private String id(String table, String where) {
		// The where text is pasted into the SQL. queryForObject fails unless exactly one GD_ row
		// matches, so callers must pick a condition that is unique.
		return db.queryForObject("SELECT " + table + "_ID FROM JDP_EFORM_" + table + " WHERE FORM_ID LIKE 'GD\\_%' AND " + where, String.class);
	}

	/** Saves a cell of GD_E as the properties form posts it; more holds name/value pairs overriding the defaults. */
	private String cell(String row, String descr, String... more) throws Exception {
		// A LinkedHashMap keeps the defaults in order, and a later pair in more with the same key
		// replaces a default, as when an edit passes key[FORMCELL_ID].
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("key[FORMCELL_ID]", "");
		p.put("column[FORM_ID]", "GD_E");
		// A null row leaves FORMROW_ID out of the request. The tests show that both this and an
		// empty row id make the handler create a row.
		if (row != null) {
			p.put("column[FORMROW_ID]", row);
		}
		p.put("column[FORMCELL_ORDER]", "");
		p.put("column[FORMCELL_TYPECODE]", "INPUT");
		p.put("column[FORMCELL_DESCR]", descr);
		for (int i = 0; i < more.length; i += 2) {
			p.put(more[i], more[i + 1]);
		}
		MockHttpServletRequestBuilder r = post(U + "savecell.vm");
		p.forEach((k, v) -> r.param(C + k, v));
		assertEquals("success", mvc.perform(r).andReturn().getResponse().getContentAsString());
		// The saved cell is found again by its description, so descriptions must be unique among
		// the GD_ forms.
		return id("FORMCELL", "FORMCELL_DESCR = '" + p.get("column[FORMCELL_DESCR]") + "'");
	}

	@Test
	public void initBuildsRowsOfTwoCellsOnceOnly() throws Exception {
		fixture();
		assertEquals("{\"state\":true,\"text\":\"初始化成功!\"}", call("/eform/formdesign/formdesign_main_initform.vm", "formId", "GD_F"));
		// the hidden key stays apart; the other fields fill rows of two
		assertEquals("0:GD ID0 GD NAME1 GD AGE2 ,1:GD BIRTH3 GD NOTE4 ,2:,", layout("GD_F"));
		// Cell types follow the field data types: the key becomes INPUTHIDDEN, DECIMAL becomes
		// INPUTNUMBER and DATE becomes DATE. Only the two non-nullable fields are required.
		assertEquals("[INPUTHIDDEN true, INPUT true, INPUTNUMBER false, DATE false, INPUT false]", db.queryForList(
				"SELECT CONCAT(FORMCELL_TYPECODE, ' ', FORMCELL_REQUIRED) FROM JDP_EFORM_FORMCELL WHERE FORM_ID = 'GD_F' ORDER BY FORMCELL_ORDER",
				String.class).toString());
		// A form that already has cells is refused, and the layout afterwards is the same as
		// before.
		assertEquals("{\"state\":false,\"text\":\"表单不为空，不能初始化\"}", call("/eform/formdesign/formdesign_main_initform.vm", "formId", "GD_F"));
		assertEquals("0:GD ID0 GD NAME1 GD AGE2 ,1:GD BIRTH3 GD NOTE4 ,2:,", layout("GD_F"));
	}

	@Test
	public void rowsAreAddedInsertedMovedAndDeleted() throws Exception {
		fixture();
		for (int i = 0; i < 3; i++) {
			assertEquals("success", call(U + "saverow.vm", "form_id", "GD_E"));
		}
		String r1 = id("FORMROW", "FORMROW_ORDER = 1"), r3 = id("FORMROW", "FORMROW_ORDER = 3");
		cell(r1, "a");
		cell(r3, "c");
		// Passing row_id inserts the new row after that row. It takes order 2, and the old rows 2
		// and 3 shift to 3 and 4.
		call(U + "saverow.vm", "form_id", "GD_E", "row_id", r1);
		assertEquals("1:a1 ,2:,3:,4:c1 ,", layout("GD_E"));
		// step is relative: row c moves from order 4 up two to order 2, and the rows in between
		// shift down by one.
		assertEquals("success", call(U + "moverow.vm", "row_id", r3, "step", "-2"));
		assertEquals("1:a1 ,2:c1 ,3:,4:,", layout("GD_E"));
		// Row a moves from order 1 down three to order 4, and the others close up to 1 to 3.
		call(U + "moverow.vm", "row_id", r1, "step", "3");
		assertEquals("1:c1 ,2:,3:,4:a1 ,", layout("GD_E"));
		// Deleting a row renumbers the rest and removes its cells, so only c's cell is left.
		assertEquals("success", call(U + "deleterow.vm", "row_id", r1));
		assertEquals("1:c1 ,2:,3:,", layout("GD_E"));
		assertEquals(1, (int) db.queryForObject("SELECT COUNT(*) FROM JDP_EFORM_FORMCELL WHERE FORM_ID = 'GD_E'", Integer.class));
	}

	@Test
	public void cellsAreSavedMovedAndDeletedInOrder() throws Exception {
		fixture();
		// Saving with an empty row id creates GD_E's first row, so the "1=1" lookup finds that
		// single row.
		String a = cell("", "a"), r1 = id("FORMROW", "1=1");
		String b = cell(r1, "b"), c = cell(r1, "c"), d = cell(r1, "d");
		// an edited cell keeps its place
		cell(r1, "b", "key[FORMCELL_ID]", b, "column[FORMCELL_ORDER]", "2", "column[FORMCELL_DESCR]", "B");
		assertEquals("1:a1 B2 c3 d4 ,", layout("GD_E"));
		String mv = U + "movecell.vm";
		// movecell places the cell after endAfterCellId in endRowId and renumbers the row from 1.
		// Moving d after B gives a1 d2 B3 c4.
		assertEquals("success", call(mv, "cellId", d, "endRowId", r1, "endAfterCellId", b));
		assertEquals("1:a1 d2 B3 c4 ,", layout("GD_E"));
		call(mv, "cellId", a, "endRowId", r1, "endAfterCellId", c);
		assertEquals("1:d1 B2 a3 c4 ,", layout("GD_E"));
		// The literal "undefined" places the cell last in the row, as an empty id does in the
		// later call.
		call(mv, "cellId", d, "endRowId", r1, "endAfterCellId", "undefined");
		assertEquals("1:B1 a2 c3 d4 ,", layout("GD_E"));
		String e = cell(null, "e"); // no row given: the cell gets a new row
		// When a cell moves across rows, both rows are renumbered from 1, so row 1 closes its gap.
		call(mv, "cellId", a, "endRowId", id("FORMROW", "FORMROW_ORDER = 2"), "endAfterCellId", e);
		assertEquals("1:B1 c2 d3 ,2:a1 e2 ,", layout("GD_E"));
		call(mv, "cellId", c, "endRowId", id("FORMROW", "FORMROW_ORDER = 2"), "endAfterCellId", "");
		assertEquals("1:B1 d2 ,2:a1 e2 c3 ,", layout("GD_E"));
		// The cell_id and step form of movecell shifts a cell within its row. c at order 3 with
		// step -2 lands at 1, and step 1 then takes it to 2.
		call(mv, "cell_id", c, "step", "-2");
		assertEquals("1:B1 d2 ,2:c1 a2 e3 ,", layout("GD_E"));
		call(mv, "cell_id", c, "step", "1");
		assertEquals("1:B1 d2 ,2:a1 c2 e3 ,", layout("GD_E"));

		// a TABLE cell gets and loses column cells; its cells' panel shows the sub-table
		String t = cell(r1, "t", "column[FORMCELL_TYPECODE]", "TABLE", "column[FIELD_ID]", "GD_T",
				"column[FORMCELL_TABLE_COLUMN_NUM]", "3");
		// A TABLE cell with column number 3 gets three child cells with numbered titles. They
		// carry P_FORMCELL_ID, so layout shows only t, at order 3.
		String cols = "SELECT FORMCELL_DESCR FROM JDP_EFORM_FORMCELL WHERE P_FORMCELL_ID = ? ORDER BY FORMCELL_ORDER";
		assertEquals("[标题1, 标题2, 标题3]", db.queryForList(cols, String.class, t).toString());
		assertEquals("1:B1 d2 t3 ,2:a1 c2 e3 ,", layout("GD_E"));
		// The properties page of a column cell reports the parent's sub-table code and the row of
		// the TABLE cell, here r1.
		Map<String, Object> m = mvc.perform(get(U + "properties.vm").param("form_id", "GD_E").param("cell_id",
				id("FORMCELL", "FORMCELL_DESCR = '标题2'"))).andExpect(forwardedUrl("/WEB-INF/jsp/eform/formdesign/formdesign_main_desgin_properties.jsp"))
				.andReturn().getModelAndView().getModel();
		assertEquals("t_gd_person", ((Map<?, ?>) m.get("cellMap")).get("TABLE_CODE"));
		assertEquals(r1, ((Map<?, ?>) m.get("rowMap")).get("FORMROW_ID"));
		// Saving the same TABLE cell with column number 1 drops its extra column cells and keeps
		// the first.
		cell(r1, "t", "key[FORMCELL_ID]", t, "column[FORMCELL_ORDER]", "3", "column[FORMCELL_TYPECODE]", "TABLE",
				"column[FORMCELL_TABLE_COLUMN_NUM]", "1");
		assertEquals("[标题1]", db.queryForList(cols, String.class, t).toString());
		// a TABLE cell without a number of first rows: the form still shows
		assertTrue(call(U + "formhtml_init.vm", "form_id", "GD_E").startsWith("{\"form_id\":\"GD_E\""));
		// GD_E held a, B, c, d, e, t and one column cell. A count of 4 after deleting t and d
		// shows the column cell went with t.
		assertEquals("success", call(U + "deletecell.vm", "cell_id", t));
		assertEquals("success", call(U + "deletecell.vm", "cell_id", d));
		assertEquals(4, (int) db.queryForObject("SELECT COUNT(*) FROM JDP_EFORM_FORMCELL WHERE FORM_ID = 'GD_E'", Integer.class));
	}

	@Test
	public void propertiesAndValidation() throws Exception {
		fixture();
		// Validation answers "success" or messages each ending in <br/>. An empty form gets a
		// single message.
		assertEquals("表单不能为空<br/>", call(U + "validate.vm", "formId", "GD_E"));
		call("/eform/formdesign/formdesign_main_initform.vm", "formId", "GD_F");
		assertEquals("success", call(U + "validate.vm", "formId", "GD_F"));
		// Three breakages at once: a key shorter than 32, and a number field and a date field
		// shown as plain INPUT. Each gives its own message, in field order.
		db.update("UPDATE JDP_EFORM_METAFIELD SET FIELD_LENGTH = 20 WHERE FIELD_ID = 'GD_ID'");
		db.update("UPDATE JDP_EFORM_FORMCELL SET FORMCELL_TYPECODE = 'INPUT' WHERE FIELD_ID IN ('GD_AGE', 'GD_BIRTH')");
		assertEquals("【GD ID】主键必须为字符串类型，且长度大于32位<br/>【GD AGE】为数字，设置了文本框，必须添加“数字验证”<br/>"
				+ "【GD BIRTH】必须为日期类型<br/>", call(U + "validate.vm", "formId", "GD_F"));
		// With the key's cell removed, the form no longer binds the primary key. endsWith is used
		// because the earlier messages still come first.
		db.update("DELETE FROM JDP_EFORM_FORMCELL WHERE FIELD_ID = 'GD_ID'");
		assertTrue(call(U + "validate.vm", "formId", "GD_F").endsWith("表单未绑定数据表主键<br/>"));

		// The saved properties return in the properties model: FORM_PROPERTY as formProp and
		// FORM_DETAIL_PROPERTY as formDetailProperty.
		assertEquals("success", call(U + "save_formprop.vm", "FORM_ID", "GD_F", "FORM_PROPERTY", "<style/>",
				"FORM_LIST_PROPERTY", "l", "FORM_DETAIL_PROPERTY", "d"));
		String name = id("FORMCELL", "FIELD_ID = 'GD_NAME'");
		Map<String, Object> m = mvc.perform(get(U + "properties.vm").param("form_id", "GD_F").param("cell_id", name))
				.andReturn().getModelAndView().getModel();
		assertEquals("<style/>|d|GD NAME", m.get("formProp") + "|" + m.get("formDetailProperty") + "|"
				+ ((Map<?, ?>) m.get("cellMap")).get("FIELD_NAME"));
		mvc.perform(get(U.replace("_desgin_", "_desgin") + ".vm").param("form_id", "GD_F"))
				.andExpect(forwardedUrl("/WEB-INF/jsp/eform/formdesign/formdesign_main_desgin.jsp"));
		mvc.perform(get(U + "choose_formcell.vm")).andExpect(forwardedUrl("/WEB-INF/jsp/eform/formdesign/formdesign_main_desgin_choose_formcell.jsp"));
		mvc.perform(get(U + "choose_meta.vm").param("TABLE_ID", "GD_T"))
				.andExpect(forwardedUrl("/WEB-INF/jsp/eform/formdesign/formdesign_main_desgin_choose_meta.jsp"));
	}
}
