/*
 * Runs the form catalogue through its controller URLs. save() posts a form in the table-map shape
 * the page sends and reads back its ID by name. names() turns the list page's paging model into a
 * compact text of the total and the rows. One test creates, lists, edits, updates and deletes
 * forms in a test category, with cleanup before and after removing forms named GD_ and the GD_CAT
 * category.
 */
package ths.jdp.eform;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.eform.model.EformColumnsModel;

/** Forms: list (category, literal search, order, paging), edit, save, delete. */
public class FormsTest extends EformTestBase {
	/**
	 * This is the parameter prefix for the JDP_EFORM_FORM entry of the table map: key[...] holds
	 * the primary key, column[...] the other columns.
	 */
	private static final String F = "table[JDP_EFORM_FORM].";

	@Before
	@After
	public void clean() {
		db.update("DELETE FROM JDP_EFORM_FORM WHERE FORM_NAME LIKE 'GD\\_%'");
		db.update("DELETE FROM JDP_EFORM_CATEGORY WHERE CATEGORY_ID = 'GD_CAT'");
	}

	private String save(String id, String name) throws Exception {
		mvc.perform(post("/eform/formdesign/formdesign_main_save.vm").param(F + "key[FORM_ID]", id)
				.param(F + "column[FORM_NAME]", name).param(F + "column[CATEGORY_ID]", "GD_CAT")
				.param(F + "column[DESIGN_MODEL]", "BOOTSRAP")).andExpect(content().string("success"));
		// An empty ID makes the save insert a new row, so the ID is found by name, which has to be
		// unique among forms for this lookup to work.
		return db.queryForObject("SELECT FORM_ID FROM JDP_EFORM_FORM WHERE FORM_NAME = ?", String.class, name);
	}

	@SuppressWarnings("unchecked")
	private String names(MockHttpServletRequestBuilder request) throws Exception {
		Paging<Map<String, Object>> page = (Paging<Map<String, Object>>) mvc.perform(request).andReturn()
				.getModelAndView().getModel().get("pageInfo");
		// The total counts all matches while the list holds only the current page, as in
		// "2:GD_a_b/GD cat," for two hits shown one per page.
		String names = page.getTotal() + ":";
		for (Map<String, Object> f : page.getList()) {
			names += f.get("FORM_NAME") + "/" + f.get("CATEGORY_NAME") + ",";
		}
		return names;
	}

	@Test
	public void createSearchEditDelete() throws Exception {
		db.update("INSERT INTO JDP_EFORM_CATEGORY (CATEGORY_ID, CATEGORY_NAME) VALUES ('GD_CAT', 'GD cat')");
		String id = save("", "GD_a_b");
		save("", "GD_axb");
		// Backdating the first form makes it sort first by MODIFY_TIME.
		db.update("UPDATE JDP_EFORM_FORM SET MODIFY_TIME = '2000-01-01' WHERE FORM_ID = ?", id);
		assertEquals("admin", db.queryForObject("SELECT MODIFY_USER FROM JDP_EFORM_FORM WHERE FORM_ID = ?", String.class, id));

		String list = "/eform/formdesign/formdesign_main_list.vm";
		// "_" typed by the user is no wildcard; no categoryId means every category
		assertEquals("1:GD_a_b/GD cat,", names(get(list).param("form[FORM_NAME]", "_a_b")));
		assertEquals("2:GD_axb/GD cat,GD_a_b/GD cat,", names(get(list).param("categoryId", "GD_CAT")));
		// Ordered by F.MODIFY_TIME with a page size of 1, the backdated GD_a_b fills page one
		// while the total stays 2.
		assertEquals("2:GD_a_b/GD cat,", names(get(list).param("categoryId", "GD_CAT")
				.param("orderBy", "F.MODIFY_TIME").param("pageSize", "1")));
		// The % sign is literal as well, so a%b matches neither name.
		assertEquals("0:", names(get(list).param("categoryId", "GD_CAT").param("form[FORM_NAME]", "a%b")));
		// Under category root no GD_ form is found, even though the name matches.
		assertEquals("0:", names(get(list).param("categoryId", "root").param("form[FORM_NAME]", "GD_a")));

		Map<String, Object> model = mvc.perform(get("/eform/formdesign/formdesign_main_edit.vm").param(F + "key[FORM_ID]", id))
				.andExpect(forwardedUrl("/WEB-INF/jsp/eform/formdesign/formdesign_main_edit.jsp")).andReturn()
				.getModelAndView().getModel();
		assertEquals("GD_a_b", ((Map<String, EformColumnsModel>) model.get("table")).get("JDP_EFORM_FORM").getColumn().get("FORM_NAME"));
		assertEquals("GD cat", ((Map<?, ?>) model.get("categoryMap")).get("CATEGORY_NAME"));
		// A new form opened with only a category still gets that category's name.
		model = mvc.perform(get("/eform/formdesign/formdesign_main_edit.vm").param(F + "column[CATEGORY_ID]", "GD_CAT"))
				.andReturn().getModelAndView().getModel();
		assertEquals("GD cat", ((Map<?, ?>) model.get("categoryMap")).get("CATEGORY_NAME"));

		// Saving with an existing ID updates in place: the same ID comes back under the new name.
		assertEquals(id, save(id, "GD_a_b2"));
		mvc.perform(post("/eform/formdesign/formdesign_main_delete.vm").param("id", id)).andExpect(content().string("success"));
		List<?> left = db.queryForList("SELECT FORM_NAME FROM JDP_EFORM_FORM WHERE FORM_NAME LIKE 'GD\\_%'", String.class);
		assertEquals("[GD_axb]", left.toString());
	}
}
