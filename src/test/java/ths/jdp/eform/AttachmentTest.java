/*
 * Drives the attachment pages through mock MVC by uploading text files under two business keys. It
 * then checks the JDP_EFORM_FILE row, the stored file on disk, list filtering by business and
 * sub-business key, the download bytes and header, and deletion. An empty upload must be refused
 * and must leave no row.
 */
package ths.jdp.eform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import ths.jdp.custom.util.DateUtil;
import ths.jdp.eform.service.components.uploader.UploaderUtil;

public class AttachmentTest extends EformTestBase {
	/**
	 * URL prefix shared by the attachment pages; each page name is appended with ".vm".
	 */
	private static final String U = "/eform/formdesign/formdesign_main_";

	/**
	 * Runs before and after each test so that rows left by an earlier run do not change the list
	 * counts. Files written to disk are not removed.
	 */
	@Before
	@After
	public void clean() {
		db.update("DELETE FROM JDP_EFORM_FILE WHERE BUSINESS_KEY IN ('AT_K1', 'AT_K2')");
	}

	/**
	 * Posts one file in the jdp_eform_file part with input file id AT_F. It returns the raw JSON
	 * reply, whose fileId names the new row.
	 */
	private String upload(String name, String content, String key, String subKey) throws Exception {
		MockMultipartFile file = new MockMultipartFile("jdp_eform_file", name, "text/plain", content.getBytes(StandardCharsets.UTF_8));
		return mvc.perform(multipart(U + "uploadfile.vm").file(file).param("businessKey", key).param("inputFileId", "AT_F")
				.param("subBusinessKey", subKey)).andReturn().getResponse().getContentAsString();
	}

	/**
	 * params holds a name and a value, plus an optional sub-business key as a third item; with
	 * only two items, subBusinessKey is sent with a null value.
	 */
	private MockHttpServletResponse call(String page, String... params) throws Exception {
		return mvc.perform(get(U + page + ".vm").param("inputFileId", "AT_F").param(params[0], params[1])
				.param("subBusinessKey", params.length > 2 ? params[2] : null)).andReturn().getResponse();
	}

	@Test
	public void uploadListDownloadDelete() throws Exception {
		String id = JSONObject.fromObject(upload("附件.txt", "附件内容", "AT_K1", null)).getString("fileId");
		upload("a.txt", "a", "AT_K1", null);
		// a name without a suffix is kept without one
		String plain = JSONObject.fromObject(upload("README", "r", "AT_K2", null)).getString("fileId");
		// The stored path is today's date folder, a slash and the bare file id.
		assertEquals(DateUtil.getCurrentDateAsString() + "/" + plain, db.queryForObject("SELECT FILE_PATH FROM JDP_EFORM_FILE WHERE FILE_ID = ?", String.class, plain));
		upload("b.txt", "b", "AT_K2", "AT_S");

		Map<String, Object> row = db.queryForMap("SELECT * FROM JDP_EFORM_FILE WHERE FILE_ID = ?", id);
		String path = DateUtil.getCurrentDateAsString() + "/" + id + ".txt";
		// Joining the columns with "|" checks name, suffix, input id, creating user and path in
		// one comparison. The path is date/fileId.txt.
		assertEquals("附件.txt|txt|AT_F|admin|" + path, row.get("FILE_NAME") + "|" + row.get("FILE_SUFFIX") + "|"
				+ row.get("INPUT_FILE_ID") + "|" + row.get("CREATE_USER") + "|" + row.get("FILE_PATH"));
		// The file is found through UploaderUtil, so this also checks that the relative path
		// resolves under the configured folder.
		assertEquals("附件内容", new String(Files.readAllBytes(new File(UploaderUtil.getAbsolutePath(path)).toPath()), "UTF-8"));

		assertEquals(2, JSONArray.fromObject(call("filelist", "businessKey", "AT_K1").getContentAsString()).size());
		// AT_K2 has one file without a sub key and one with AT_S. Filtering by AT_S returns b.txt
		// first, and an unknown sub key returns nothing.
		JSONArray k2 = JSONArray.fromObject(call("filelist", "businessKey", "AT_K2", "AT_S").getContentAsString());
		assertEquals("b.txt", k2.getJSONObject(0).getString("FILE_NAME"));
		assertEquals(0, JSONArray.fromObject(call("filelist", "businessKey", "AT_K2", "AT_X").getContentAsString()).size());

		MockHttpServletResponse file = call("exportfile", "fileId", id);
		assertArrayEquals("附件内容".getBytes(StandardCharsets.UTF_8), file.getContentAsByteArray());
		// The header is expected to carry the name's default-charset bytes read back as
		// ISO-8859-1.
		assertEquals("attachment;filename=" + new String("附件.txt".getBytes(), "ISO-8859-1"),
				file.getHeader("Content-Disposition"));

		assertEquals("success", call("deletefile", "fileId", id).getContentAsString());
		JSONArray k1 = JSONArray.fromObject(call("filelist", "businessKey", "AT_K1").getContentAsString());
		assertEquals(1, k1.size());
		assertEquals("a.txt", k1.getJSONObject(0).getString("FILE_NAME"));
	}

	@Test
	public void emptyFileIsRefused() throws Exception {
		// The reply reports code 0 for an empty file.
		assertEquals(0, JSONObject.fromObject(upload("e.txt", "", "AT_K1", null)).getInt("code"));
		assertEquals(0, JSONArray.fromObject(call("filelist", "businessKey", "AT_K1").getContentAsString()).size());
	}
}
