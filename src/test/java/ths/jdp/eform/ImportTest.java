/*
 * Imports a live table's columns into the metadata tables twice. It checks that type Ignore leaves
 * existing field rows as they were, and that Update refreshes them from the table's column
 * comments. The tables and their metadata are removed before and after the test.
 */
package ths.jdp.eform;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ImportTest extends EformTestBase {
	/**
	 * The expected TABLE_ID is worked out by MySQL itself as the MD5 of the category, datasource,
	 * schema and table code sent by importTable, joined with dots.
	 */
	private static final String ID = "MD5('MT_imp.jdpeform.eform.t_mt_imp')";

	private String fields() {
		return db.queryForList("SELECT CONCAT_WS(' ', FIELD_ORDER, FIELD_CODE, FIELD_NAME, FIELD_DATATYPE, FIELD_LENGTH, FIELD_PRECISION,"
				+ " FIELD_ISPRIMARY, FIELD_ISNULL, FIELD_DATETYPE) FROM JDP_EFORM_METAFIELD WHERE TABLE_ID = " + ID + " ORDER BY FIELD_ORDER", String.class).toString();
	}

	private void importTable(String type) throws Exception {
		assertEquals("{\"operate\":\"true\",\"message\":\"操作成功！\"}", mvc.perform(post("/eform/meta/definition/importTables.vm")
				.param("allTable", "t_mt_imp,t_mt_none").param("schema", "eform").param("datasource", "jdpeform").param("type", type)
				.param("category_id", "MT_imp")).andReturn().getResponse().getContentAsString());
	}

	@Before
	@After
	public void clean() {
		// Dropping both tables first lets the test's CREATE TABLE succeed even after an earlier
		// run stopped halfway.
		db.update("DROP TABLE IF EXISTS t_mt_imp, t_mt1imp");
		db.update("DELETE FROM JDP_EFORM_METAFIELD WHERE TABLE_ID = " + ID);
		db.update("DELETE FROM JDP_EFORM_METATABLE WHERE CATEGORY_ID = 'MT_imp'");
	}

	@Test
	public void importIgnoreThenUpdate() throws Exception {
		db.update("CREATE TABLE t_mt_imp (ID VARCHAR(32) NOT NULL PRIMARY KEY COMMENT '主键', AMOUNT DECIMAL(10,2), BORN DATETIME, CNT INT NOT NULL) COMMENT '导入表'");
		db.update("CREATE TABLE t_mt1imp (X INT)"); // '_' is no wildcard
		importTable("Ignore");
		assertEquals("t_mt_imp 导入表 eform jdpeform", db.queryForObject("SELECT CONCAT_WS(' ', TABLE_CODE, TABLE_NAME, TABLE_SCHEMA, TABLE_DATASOURCE)"
				+ " FROM JDP_EFORM_METATABLE WHERE CATEGORY_ID = 'MT_imp' AND TABLE_ID = " + ID, String.class));
		// Each entry is order, code, name, type, length, precision, primary, nullable and date
		// format, with NULLs skipped by CONCAT_WS. Columns without a comment take their code as
		// name. DATETIME gets length 19 and a date format, and INT gets length 10. The missing
		// t_mt_none adds nothing.
		String first = "[0 ID 主键 VARCHAR 32 0 true false, 1 AMOUNT AMOUNT DECIMAL 10 2 false true, "
				+ "2 BORN BORN DATETIME 19 0 false true yyyy-MM-dd HH:mm:ss, 3 CNT CNT INT 10 0 false false]";
		assertEquals(first, fields());

		db.update("ALTER TABLE t_mt_imp MODIFY AMOUNT DECIMAL(10,2) COMMENT '金额'");
		importTable("Ignore");
		assertEquals(first, fields());
		importTable("Update");
		assertEquals(first.replace("AMOUNT AMOUNT", "AMOUNT 金额"), fields());
	}
}
