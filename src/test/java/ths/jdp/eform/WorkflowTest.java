/*
 * Tests the form's workflow list page against three main-table rows tied to process instances
 * BD_I1 to BD_I3 and a temporary JSON task file named by the jdp.bpm.api.context system property.
 * The list helper reduces each response to ID:TASK_ID_ text, so every assertion compares one short
 * string.
 */
package ths.jdp.eform;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ths.jdp.core.dao.base.Paging;

public class WorkflowTest extends EformTestBase {
	private File tasks;

	@Before
	public void setUp() throws Exception {
		BusinessDataTest.fixture(db, true);
		db.update("INSERT INTO eform.t_bd_main (ID, BD_NAME, BD_TYPE, INSTANCE_ID) VALUES ('BD_K1','BD_一','A','BD_I1'), ('BD_K2','BD_二','AB','BD_I2'), ('BD_K3','BD_三','A','BD_I3')");
		mvc.perform(get("/eform/formdesign/initFormList.vm").param("form[FORM_ID]", "BD_F1").param("form[TYPE]", "1"));
		tasks = File.createTempFile("bd_tasks", ".json");
		String task = "{\"id\":\"%s\",\"processDefinitionKey\":\"%s\",\"processInstanceId\":\"%s\",\"assignee\":\"%s\",\"done\":%s}";
		// Admin has one open task, BD_T1, and two done ones, BD_T2 under bd_other and BD_T4 on
		// BD_I3; BD_T3 is open but assigned to zhangsan, so it must stay out of admin's lists.
		Files.write(tasks.toPath(), ("[" + String.join(",", String.format(task, "BD_T1", "bd_proc", "BD_I1", "admin", false),
				String.format(task, "BD_T2", "bd_other", "BD_I2", "admin", true), String.format(task, "BD_T3", "bd_proc", "BD_I3", "zhangsan", false),
				String.format(task, "BD_T4", "bd_proc", "BD_I3", "admin", true)) + "]").getBytes("UTF-8"));
		System.setProperty("jdp.bpm.api.context", tasks.getPath());
	}

	@After
	public void tearDown() {
		// System properties are JVM-wide, so both are cleared here to keep one test's user and
		// task file out of the next.
		System.clearProperty("jdp.bpm.api.context");
		System.clearProperty("jdp.login.name");
		tasks.delete();
		BusinessDataTest.fixture(db, false);
	}

	/** ID:TASK_ID_ of each record of the list */
	@SuppressWarnings("unchecked")
	private String list(String... query) throws Exception {
		org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder request = get("/eform/formdesign/openFormBpmList.vm").param("formId", "BD_F1");
		// query holds name, value pairs; an odd count would index past its end.
		for (int i = 0; i < query.length; i += 2) {
			request.param(query[i], query[i + 1]);
		}
		Map<String, Object> model = mvc.perform(request).andReturn().getModelAndView().getModel();
		assertEquals(2, ((List<?>) model.get("handleStates")).size());
		List<String> ids = new ArrayList<String>();
		for (Map<String, Object> record : ((Paging<Map<String, Object>>) model.get("pageInfo")).getList()) {
			ids.add(record.get("ID") + ":" + record.get("TASK_ID_"));
		}
		return ids.toString();
	}

	@Test
	public void todoAndDoneListsOfTheSignedInUser() throws Exception {
		assertEquals("[BD_K1:BD_T1]", list());
		// The order-by carrying a semicolon must not break the page; the rows still come back as
		// K2 then K3.
		assertEquals("[BD_K2:BD_T2, BD_K3:BD_T4]", list("form[HANDLE_STATE]", "V_JDP_BPM_DONE_TASKS", "orderBy", "ID;DROP TABLE x"));
		// Ordering by BD_NAME is expected to put BD_三 ahead of BD_二, reversing the ID order.
		assertEquals("[BD_K3:BD_T4, BD_K2:BD_T2]", list("form[HANDLE_STATE]", "V_JDP_BPM_DONE_TASKS", "orderBy", "BD_NAME"));
		// BD_TYPE A must match exactly, so BD_K2 with type AB is left out.
		assertEquals("[BD_K3:BD_T4]", list("form[HANDLE_STATE]", "V_JDP_BPM_DONE_TASKS", "form[BD_TYPE]", "A"));
		System.setProperty("jdp.login.name", "lisi");
		assertEquals("[]", list());
	}
}
