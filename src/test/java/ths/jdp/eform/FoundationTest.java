/*
 * Checks start-up and view resolution. The context must hold the licence configuration bean. Each
 * index .vm URL must answer 200, forward to its JSP under /WEB-INF/jsp/eform/ and set loginName to
 * admin in the model, and that JSP must exist on disk.
 */
package ths.jdp.eform;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;

import org.junit.Assert;
import org.junit.Test;

import ths.jdp.autoload.EformLicenseConfiguration;

public class FoundationTest extends EformTestBase {

	@Test
	public void indexPagesOpenTheirJsps() throws Exception {
		// start-up: the licence configuration was built, after the security configuration it depends on
		Assert.assertNotNull(context.getBean(EformLicenseConfiguration.class));
		for (String page : new String[] { "meta/definition/meta_index", "formdesign/formdesign_index" }) {
			String jsp = "/WEB-INF/jsp/eform/" + page + ".jsp";
			mvc.perform(get("/eform/" + page + ".vm")).andExpect(status().isOk())
					.andExpect(forwardedUrl(jsp)).andExpect(model().attribute("loginName", "admin"));
			// The forward alone does not prove the page exists, so the JSP is also looked up as a
			// file under src/main/webapp, relative to the directory the tests run in.
			Assert.assertTrue(jsp, new File("src/main/webapp" + jsp).isFile());
		}
	}

	@Test
	public void viewsNamedWithALeadingSlashOpenTheSameFolder() throws Exception {
		mvc.perform(get("/eform/formdesign/help/formprophelp.vm"))
				.andExpect(forwardedUrl("/WEB-INF/jsp/eform/formdesign/help/formprophelp.jsp"));
	}
}
