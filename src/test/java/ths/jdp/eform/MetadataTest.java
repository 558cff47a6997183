/*
 * Exercises the metadata definition handlers for tables, fields and relations by posting form
 * parameters and then reading the metadata tables. setUp seeds two categories, MT_c2 under MT_c1.
 * Every table created has a t_mt_ code in an MT_ category, which the MINE query selects so clean
 * can remove the rows. The helpers post a request and then look the new id up in the database.
 */
package ths.jdp.eform;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.core.dao.base.Paging;

public class MetadataTest extends EformTestBase {
	private static final String U = "/eform/meta/definition/";
	/**
	 * Escaped underscores make LIKE match a literal underscore. substring(21) drops the leading
	 * "SELECT TABLE_ID FROM " and leaves a FROM clause that count can use.
	 */
	private static final String MINE = "SELECT TABLE_ID FROM JDP_EFORM_METATABLE WHERE TABLE_CODE LIKE 't\\_mt\\_%' AND CATEGORY_ID LIKE 'MT\\_%'";

	/** Calls the URL with name/value pairs; answers the body, the model in mav[0] when asked. */
	private String call(String url, ModelAndView[] mav, String... kv) throws Exception {
		MockHttpServletRequestBuilder r = post(U + url + ".vm");
		for (int i = 0; i < kv.length; i += 2) {
			r.param(kv[i], kv[i + 1]);
		}
		org.springframework.test.web.servlet.MvcResult res = mvc.perform(r).andReturn();
		// mav is an out parameter, a one-element array the caller reads afterwards; passing null
		// skips it.
		if (mav != null) {
			mav[0] = res.getModelAndView();
		}
		return res.getResponse().getContentAsString();
	}

	private String table(String cat, String code) throws Exception {
		call("saveTable", null, "form[CATEGORY_ID]", cat, "form[TABLE_CODE]", code, "form[TABLE_DATASOURCE]", "jdpeform", "form[TABLE_SCHEMA]", "eform");
		// The id is read back by table code, so the code must be unique among MINE rows.
		return db.queryForObject(MINE + " AND TABLE_CODE = ?", String.class, code);
	}

	private String field(String tableId, String code) throws Exception {
		// Only a field coded ID is posted as primary, and FIELD_LENGTH is sent empty.
		assertEquals("success", call("saveField", null, "form[TABLE_ID]", tableId, "form[FIELD_CODE]", code, "form[FIELD_LENGTH]", "",
				"form[FIELD_ISPRIMARY]", String.valueOf(code.equals("ID"))));
		return db.queryForObject("SELECT FIELD_ID FROM JDP_EFORM_METAFIELD WHERE TABLE_ID = ? AND FIELD_CODE = ?", String.class, tableId, code);
	}

	private int count(String sql, Object... args) {
		return db.queryForObject("SELECT COUNT(*) FROM " + sql, Integer.class, args);
	}

	private String relate(String b, String aid, String a, String id) throws Exception {
		return call("saveRelation", null, "form[TABLE_ID]", b, "form[TABLE_CODE]", "t_mt_b", "form[FIELD_CODE]", "A_ID", "form[FIELD_ID]", aid,
				"form[R_TABLE_ID]", a, "form[R_TABLE_CODE]", "t_mt_a", "form[R_FIELD_CODE]", "ID", "form[R_FIELD_ID]", id);
	}

	@Before
	public void setUp() {
		clean();
		db.update("INSERT INTO JDP_EFORM_CATEGORY VALUES ('MT_c1','MT','root','/root/MT_c1/','eform','eform',9),('MT_c2','MT2','MT_c1','/root/MT_c1/MT_c2/','eform','eform',1)");
	}

	@After
	public void clean() {
		for (String t : new String[] { "METAFIELD", "METARELATION", "METATABLE" }) {
			// MINE is wrapped in a derived table because MySQL will not delete from a table that a
			// direct subquery reads. METATABLE goes last because the other deletes find their rows
			// through it.
			db.update("DELETE FROM JDP_EFORM_" + t + " WHERE TABLE_ID IN (SELECT * FROM (" + MINE + ") X)");
		}
		db.update("DELETE FROM JDP_EFORM_FORM WHERE FORM_ID LIKE 'MT\\_%'");
		db.update("DELETE FROM JDP_EFORM_CATEGORY WHERE CATEGORY_ID LIKE 'MT\\_%'");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void tablesByCategoryAndSubcategory() throws Exception {
		String a = table("MT_c1", "t_mt_a"), b = table("MT_c2", "t_mt_b");
		ModelAndView[] mav = new ModelAndView[1];
		// Listing MT_c1 also counts tables of its subcategory MT_c2, so the total is 2 even with a
		// page size of 1. Sorting by TABLE_CODE DESC puts t_mt_b first, with category name MT2.
		call("meta_table_list", mav, "categoryId", "MT_c1", "pageSize", "1", "orderBy", "TABLE_CODE DESC");
		Paging<Map<String, Object>> p = (Paging<Map<String, Object>>) mav[0].getModel().get("pageInfo");
		assertEquals(2, p.getTotal());
		assertEquals("MT2", p.getList().get(0).get("CATEGORY_NAME"));
		call("meta_table_list", mav, "categoryId", "MT_c2");
		assertEquals(1, ((Paging<?>) mav[0].getModel().get("pageInfo")).getTotal());

		// Posting an existing TABLE_ID updates that table instead of adding a new one.
		call("saveTable", null, "form[TABLE_ID]", a, "form[TABLE_CODE]", "t_mt_a", "form[TABLE_NAME]", "表A", "form[TABLE_DATASOURCE]", "jdpeform");
		assertEquals("表A", db.queryForObject("SELECT TABLE_NAME FROM JDP_EFORM_METATABLE WHERE TABLE_ID = ?", String.class, a));
		call("meta_table_edit", mav, "tableId", a);
		Map<String, Object> form = (Map<String, Object>) mav[0].getModel().get("form");
		assertEquals("t_mt_a", ((Map<String, Object>) form.get("tableInfo")).get("TABLE_CODE"));
		assertEquals(true, ((List<String>) form.get("schemaList")).contains("eform"));

		// 表单引用时拒绝删除
		db.update("INSERT INTO JDP_EFORM_FORM (FORM_ID, TABLE_ID) VALUES ('MT_f', ?)", b);
		assertEquals("该元数据已被表单引用，无法删除！", call("deleteTableOne", null, "id", b));
		// The batch is refused as a whole: a is not referenced, yet both tables remain.
		assertEquals("所选择的元数据可能已被表单引用，无法批量删除！", call("deleteTable", null, "id", a + "," + b));
		assertEquals(2, count(MINE.substring(21)));
		db.update("DELETE FROM JDP_EFORM_FORM WHERE FORM_ID = 'MT_f'");
		field(a, "ID");
		// Deleting a table also removes its fields, as the zero count for a's ID field shows.
		assertEquals("success", call("deleteTable", null, "id", a + "," + b));
		assertEquals(0, count(MINE.substring(21)) + count("JDP_EFORM_METAFIELD WHERE TABLE_ID = ?", a));
	}

	@Test
	public void fieldsAndRelations() throws Exception {
		String a = table("MT_c1", "t_mt_a"), b = table("MT_c1", "t_mt_b");
		String id = field(a, "ID"), name = field(a, "NAME"), aid = field(b, "A_ID");
		// name, the second field of a, gets order 1.
		assertEquals(1, count("JDP_EFORM_METAFIELD WHERE FIELD_ID = ? AND FIELD_ORDER = 1", name));
		// 不分页时按 FIELD_ORDER，而非主键顺序
		String lo = id.compareTo(name) < 0 ? id : name, hi = lo == id ? name : id;
		// lo is whichever id sorts first. Giving it order 5 makes field order and id order
		// disagree, so hi appearing before lo in the JSON shows the list follows FIELD_ORDER.
		db.update("UPDATE JDP_EFORM_METAFIELD SET FIELD_ORDER = 5 WHERE FIELD_ID = ?", lo);
		String json = call("fieldListJson", null, "TABLE_ID", a);
		assertEquals(true, json.indexOf(hi) < json.indexOf(lo));
		assertEquals("1", call("getPrimaryKeyNum", null, "TABLE_ID", a));
		// Posting a FIELD_ID edits that field in place.
		call("saveField", null, "form[FIELD_ID]", name, "form[FIELD_CODE]", "NAME", "form[FIELD_LENGTH]", "20");
		assertEquals(1, count("JDP_EFORM_METAFIELD WHERE FIELD_ID = ? AND FIELD_LENGTH = 20", name));

		assertEquals("success", relate(b, aid, a, id));
		assertEquals(1, count("JDP_EFORM_METARELATION WHERE TABLE_ID = ? AND R_FIELD_ID = ?", b, id));
		// b already refers to a through A_ID, so a referring to b would close a cycle and is
		// refused; the reverse direction passes.
		assertEquals("failure", call("checkCirculeRefer", null, "tableId", a, "rTableId", b));
		assertEquals("success", call("checkCirculeRefer", null, "tableId", b, "rTableId", a));
		ModelAndView[] mav = new ModelAndView[1];
		call("meta_relation_list", mav, "form[TABLE_ID]", b);
		assertEquals(true, mav[0].getModel().get("form").toString().contains("rFiledList=[{"));

		// 删除关系只删关系，字段仍在
		assertEquals("success", call("deleteRelation", null, "id", aid));
		assertEquals(0, count("JDP_EFORM_METARELATION WHERE TABLE_ID = ?", b));
		assertEquals(1, count("JDP_EFORM_METAFIELD WHERE FIELD_ID = ?", aid));
		// A blank id is answered with "error" by each of the three delete handlers.
		for (String url : new String[] { "deleteRelation", "deleteField", "deleteFieldOne" }) {
			assertEquals("error", call(url, null, "id", " "));
		}
		relate(b, aid, a, id);
		// Deleting a field also drops the relations built on it: once the relation is restored,
		// removing A_ID leaves b with none.
		assertEquals("success", call("deleteField", null, "id", aid + "," + name));
		assertEquals(0, count("JDP_EFORM_METAFIELD WHERE FIELD_ID IN (?, ?)", aid, name) + count("JDP_EFORM_METARELATION WHERE TABLE_ID = ?", b));
	}
}
