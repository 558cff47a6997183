/*
 * Each test starts from a fresh TD_F and reads the effect of designer calls from the form, row,
 * td, cell and link tables. It uses row strings of span and merge flags, td lookups by row and
 * column order, and cell positions. Static helpers take mvc and db as arguments, while the
 * instance helpers use the inherited fields.
 */
package ths.jdp.eform;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

/** The table-layout designer on a 3x3 form TD_F built through the designer's own handlers. */
public class TableDesignerTest extends EformTestBase {
	static final String P = "/eform/formdesign/formdesign_main_desgin_";

	/** Removes every TD_ form with its layout. */
	static void clean(JdbcTemplate db) {
		// Link rows are found through their tds, so they must be deleted before FORMTD is emptied;
		// the loop then removes children before forms.
		db.update("DELETE FROM JDP_EFORM_FORMTD_FORMCELL WHERE FORMTD_ID IN (SELECT FORMTD_ID FROM JDP_EFORM_FORMTD WHERE FORM_ID LIKE 'TD\\_%')");
		for (String t : new String[] { "FORMCELL", "FORMTD", "FORMROW", "FORM" })
			db.update("DELETE FROM JDP_EFORM_" + t + " WHERE FORM_ID LIKE 'TD\\_%'");
	}

	/** A TABLE form of cols columns opened in the designer: its base row. */
	static void form(MockMvc mvc, JdbcTemplate db, String id, int cols) throws Exception {
		db.update("INSERT INTO JDP_EFORM_FORM (FORM_ID, FORM_NAME, DESIGN_MODEL, TABLE_COL_NUM) VALUES (?, ?, 'TABLE', ?)", id, id, cols);
		// Opening the form in design mode makes the designer create its base row, with one td per
		// column.
		call(mvc, get(P + "formhtml_init.vm?isdesign=true&form_id=" + id));
	}

	static String call(MockMvc mvc, RequestBuilder req) throws Exception {
		// Every call must answer 200, and the body is decoded as UTF-8 so non-ASCII messages
		// compare correctly.
		return mvc.perform(req).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
	}

	String call(RequestBuilder req) throws Exception {
		return call(mvc, req);
	}

	/** the tds of TD_F, row by row */
	static final String TDS = " FROM JDP_EFORM_FORMTD TD JOIN JDP_EFORM_FORMROW R ON R.FORMROW_ID = TD.FORMROW_ID WHERE TD.FORM_ID = 'TD_F'";

	static List<Map<String, Object>> tds(JdbcTemplate db) {
		return db.queryForList("SELECT TD.*, R.FORMROW_ORDER" + TDS + " ORDER BY R.FORMROW_ORDER, TD.FORMTD_ORDER");
	}

	String td(int r, int c) {
		// r and c are FORMROW_ORDER and FORMTD_ORDER, both starting at 1, and merged-over tds
		// still count.
		return db.queryForObject("SELECT TD.FORMTD_ID" + TDS + " AND R.FORMROW_ORDER = ? AND TD.FORMTD_ORDER = ?", String.class, r, c);
	}

	/** "colspan/rowspan/merged" of each td of row r, x for none, e.g. "2/1/x x/x/1" */
	static String row(JdbcTemplate db, int r) {
		StringBuilder sb = new StringBuilder();
		// For example, a td spanning two columns followed by the td it covers gives "2/1/x x/x/1";
		// a plain td prints x for each null.
		for (Map<String, Object> td : tds(db))
			if (((Number) td.get("FORMROW_ORDER")).intValue() == r)
				sb.append(sb.length() > 0 ? " " : "").append(v(td.get("FORMTD_COLSPAN")) + "/" + v(td.get("FORMTD_ROWSPAN")) + "/" + v(td.get("IS_BE_MERGED")));
		return sb.toString();
	}

	static String v(Object o) {
		return o == null ? "x" : o.toString();
	}

	int colNum() {
		return db.queryForObject("SELECT TABLE_COL_NUM FROM JDP_EFORM_FORM WHERE FORM_ID = 'TD_F'", Integer.class);
	}

	void cell(String id, String tdId) throws Exception {
		String c = "table[JDP_EFORM_FORMCELL].column[";
		// The cell is posted with its td's own row, looked up first, and td_id links it to that
		// td.
		call(post(P + "savecell.vm").param("td_id", tdId).param("table[JDP_EFORM_FORMCELL].key[FORMCELL_ID]", id)
				.param(c + "FORM_ID]", "TD_F").param(c + "FORMROW_ID]", (String) db.queryForObject("SELECT FORMROW_ID FROM JDP_EFORM_FORMTD WHERE FORMTD_ID = ?", String.class, tdId))
				.param(c + "FORMCELL_TYPECODE]", "LABEL").param(c + "FORMCELL_DESCR]", id));
	}

	/** "td order/cell order" of cell id, e.g. "r1c2/3" */
	String where(String cellId) {
		Map<String, Object> m = db.queryForMap("SELECT R.FORMROW_ORDER, TD.FORMTD_ORDER, FC.FORMCELL_ORDER, FC.FORMROW_ID = TD.FORMROW_ID SAME FROM JDP_EFORM_FORMCELL FC"
				+ " JOIN JDP_EFORM_FORMTD_FORMCELL L ON L.FORMCELL_ID = FC.FORMCELL_ID JOIN JDP_EFORM_FORMTD TD ON TD.FORMTD_ID = L.FORMTD_ID"
				+ " JOIN JDP_EFORM_FORMROW R ON R.FORMROW_ID = TD.FORMROW_ID WHERE FC.FORMCELL_ID = ?", cellId);
		// SAME is compared as text with 1; a cell whose FORMROW_ID differs from its td's row gets
		// the suffix " other row".
		return "r" + m.get("FORMROW_ORDER") + "c" + m.get("FORMTD_ORDER") + "/" + m.get("FORMCELL_ORDER") + ("1".equals(m.get("SAME") + "") ? "" : " other row");
	}

	/** rows of JDP_EFORM_t of TD_F; links: to the TD_ cells */
	static int count(JdbcTemplate db, String t) {
		// A name containing an underscore, the link table FORMTD_FORMCELL, is counted by TD_ cell
		// ids; any other table is counted by FORM_ID TD_F.
		return db.queryForObject("SELECT COUNT(*) FROM JDP_EFORM_" + t + (t.contains("_") ? " WHERE FORMCELL_ID LIKE 'TD\\_%'" : " WHERE FORM_ID = 'TD_F'"), Integer.class);
	}

	@After
	public void cleanUp() {
		clean(db);
	}

	@Before
	public void build() throws Exception {
		clean(db);
		form(mvc, db, "TD_F", 3);
		assertEquals("x/x/x x/x/x x/x/x", row(db, 1));
		// Each call adds a row after the base row, so two calls give three rows of three tds.
		String base = db.queryForObject("SELECT FORMROW_ID FROM JDP_EFORM_FORMROW WHERE FORM_ID = 'TD_F' AND IS_BASE_ROW = 'true'", String.class);
		call(get(P + "addtableformrow.vm?row_id=" + base));
		call(get(P + "addtableformrow.vm?row_id=" + base));
		assertEquals(9, tds(db).size());
	}

	@Test
	public void addAndDeleteColumns() throws Exception {
		// Merging td(1,1) over td(1,2) gives the owner colspan 2 and flags the covered td as
		// merged rather than deleting it.
		call(get(P + "mergeTd.vm?merge_id=" + td(1, 1) + "&colspan=2&rowspan=1&deleteIds=" + td(1, 2)));
		cell("TD_C1", td(2, 3));
		// a column right of the owner joins its merge; the other rows get plain tds
		call(get(P + "addTdColumn.vm?tdId=" + td(1, 1)));
		assertEquals("x/x/x x/x/x x/x/x x/x/x", row(db, 2));
		assertEquals("3/1/x x/x/1 x/x/1 x/x/x", row(db, 1));
		assertEquals(4, colNum());
		// deleting a merged-over column narrows the owner; the owner's column splits it first
		call(get(P + "deleteTdColumn.vm?tdId=" + td(1, 2)));
		assertEquals("2/1/x x/x/1 x/x/x", row(db, 1));
		// Afterwards the formerly covered td has span 1/1 and merge flag 0. TD_C1 moves from
		// column 3 to 2 as the columns are renumbered.
		call(get(P + "deleteTdColumn.vm?tdId=" + td(1, 1)));
		assertEquals("1/1/0 x/x/x", row(db, 1));
		assertEquals(2, colNum());
		assertEquals("r2c2/1", where("TD_C1"));
		// Deleting column 2 also removes its cell and the link row.
		call(get(P + "deleteTdColumn.vm?tdId=" + td(3, 2)));
		assertEquals(0, count(db, "FORMCELL"));
		assertEquals(0, count(db, "FORMTD_FORMCELL"));
		// With one column left, the handler answers a message instead of deleting.
		assertEquals("不能删除列，表格至少保留1列", call(get(P + "deleteTdColumn.vm?tdId=" + td(2, 1))));
		assertEquals(3, tds(db).size());
		assertEquals(1, colNum());
		// more columns through the form properties add tds to every row; fewer change nothing
		call(post(P + "savetableform.vm").param("form[FORM_ID]", "TD_F").param("form[TABLE_COL_NUM]", "3"));
		call(post(P + "savetableform.vm").param("form[FORM_ID]", "TD_F").param("form[TABLE_COL_NUM]", "2"));
		assertEquals(9, tds(db).size());
		assertEquals(3, colNum());
	}

	@Test
	public void mergeThenSplit() throws Exception {
		cell("TD_C1", td(1, 1));
		cell("TD_C2", td(1, 2));
		cell("TD_C3", td(2, 2));
		// deleteIds lists every td the owner covers. Cells of covered tds move into the owner and
		// follow its own cell in order.
		call(get(P + "mergeTd.vm?merge_id=" + td(1, 1) + "&rowspan=2&colspan=2&deleteIds=" + td(1, 2) + "," + td(2, 1) + "," + td(2, 2)));
		assertEquals("2/2/x x/x/1 x/x/x", row(db, 1));
		assertEquals("x/x/1 x/x/1 x/x/x", row(db, 2));
		assertEquals("r1c1/1 r1c1/2 r1c1/3", where("TD_C1") + " " + where("TD_C2") + " " + where("TD_C3"));
		// Splitting gives the owner and the covered tds spans of 1/1, and the covered ones a merge
		// flag of 0.
		call(get(P + "splitTd.vm?td_id=" + td(1, 1)));
		assertEquals("1/1/x 1/1/0 x/x/x", row(db, 1));
		assertEquals("1/1/0 1/1/0 x/x/x", row(db, 2));
	}

	@Test
	public void addMoveAndDeleteRows() throws Exception {
		// Index 3 of the row-ordered td list is the first td of row 2.
		String r2 = (String) tds(db).get(3).get("FORMROW_ID");
		cell("TD_C1", td(2, 1));
		// The new row goes after r2 and takes order 3, pushing the old row 3 to order 4.
		call(get(P + "addtableformrow.vm?row_id=" + r2));
		assertEquals("x/x/x x/x/x x/x/x", row(db, 3));
		assertEquals("r2c1/1", where("TD_C1"));
		assertEquals(4, count(db, "FORMROW"));
		String r3 = (String) tds(db).get(6).get("FORMROW_ID");
		call(get(P + "deletetableformrow.vm?row_ids=" + r2 + "," + r3));
		assertEquals(6, tds(db).size());
		assertEquals(0, count(db, "FORMCELL"));
		assertEquals(0, count(db, "FORMTD_FORMCELL"));
		// moving needs formNextUpRow / formNextDownRow of the group designer
		String last = td(4, 1);
		// The deletes leave orders 1 and 4 without renumbering. UP swaps the row of order 4 with
		// the one above, so its td reaches order 1, and DOWN moves it back.
		call(get(P + "movetableformrow.vm?type=UP&row_id=" + tds(db).get(3).get("FORMROW_ID")));
		assertEquals(last, td(1, 1));
		call(get(P + "movetableformrow.vm?type=DOWN&row_id=" + tds(db).get(0).get("FORMROW_ID")));
		assertEquals(last, td(4, 1));
	}

	@Test
	public void putAndMoveCellsInTds() throws Exception {
		cell("TD_C1", td(1, 1));
		cell("TD_C2", td(1, 1));
		cell("TD_C3", td(1, 1));
		assertEquals("r1c1/1 r1c1/2 r1c1/3", where("TD_C1") + " " + where("TD_C2") + " " + where("TD_C3"));
		// Each move swaps a cell with its neighbour: C3 up gives C1 C3 C2, then C1 down gives C3
		// C1 C2.
		call(get(P + "movetabletdcell.vm?type=UP&cell_id=TD_C3"));
		call(get(P + "movetabletdcell.vm?type=DOWN&cell_id=TD_C1"));
		assertEquals("r1c1/2 r1c1/3 r1c1/1", where("TD_C1") + " " + where("TD_C2") + " " + where("TD_C3"));
		cell("TD_C4", td(3, 2));
		// Moving into another td appends after that td's existing cell, so TD_C1 gets order 2
		// there.
		call(get(P + "movetabletdcellto.vm?cell_id=TD_C1&td_id=" + td(3, 2)));
		assertEquals("r3c2/2", where("TD_C1"));
		// the cell belongs to its new row: deleting its old row keeps it
		call(get(P + "deletetableformrow.vm?row_ids=" + tds(db).get(0).get("FORMROW_ID")));
		assertEquals("r3c2/2", where("TD_C1"));
	}

	@Test
	public void saveTd() throws Exception {
		String id = td(2, 2);
		call(post(P + "savetd.vm").param("form[FORMTD_ID]", id).param("form[FORMTD_BORDER_TOP]", "2").param("form[FORMTD_PADDING_LEFT]", "5")
				.param("form[FORMTD_BACKGROUND]", "#eee").param("form[FORMTD_WIDTH]", "100px").param("form[FORMTD_STYLE]", "color:red;"));
		// The three borders not posted come back as 1.
		assertEquals("{FORMTD_BORDER_TOP=2, FORMTD_BORDER_RIGHT=1, FORMTD_BORDER_BOTTOM=1, FORMTD_BORDER_LEFT=1, FORMTD_PADDING_LEFT=5, FORMTD_BACKGROUND=#eee, FORMTD_WIDTH=100px, FORMTD_STYLE=color:red;}",
				db.queryForMap("SELECT FORMTD_BORDER_TOP, FORMTD_BORDER_RIGHT, FORMTD_BORDER_BOTTOM, FORMTD_BORDER_LEFT, FORMTD_PADDING_LEFT, FORMTD_BACKGROUND, FORMTD_WIDTH, FORMTD_STYLE"
						+ " FROM JDP_EFORM_FORMTD WHERE FORMTD_ID = ?", id).toString());
	}

	@Test
	public void clearForm() throws Exception {
		cell("TD_C1", td(2, 2));
		// Clearing removes every row, td, cell and link of the form and resets its column count to
		// 1.
		assertEquals("success", call(get(P + "clearTableForm.vm?formId=TD_F")));
		assertEquals(0, count(db, "FORMROW") + count(db, "FORMTD")
				+ count(db, "FORMCELL") + count(db, "FORMTD_FORMCELL"));
		assertEquals(1, colNum());
		// opened again, the designer gives it a base row of one td
		call(get(P + "formhtml_init.vm?isdesign=true&form_id=TD_F"));
		assertEquals("x/x/x", row(db, 1));
	}
}
