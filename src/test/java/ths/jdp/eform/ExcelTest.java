/*
 * Drives the form designer's Excel import end to end. sheet() builds a small xlsx in memory,
 * upload() posts it as a multipart request to the import URL, and labels() reads back from the
 * database which cells landed in which row and td. Both tests first build the 2-column TABLE form
 * TD_F through TableDesignerTest's helpers. Cleanup runs before and after each test, so the fixed
 * ID TD_F never carries rows from one test into the next.
 */
package ths.jdp.eform;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static ths.jdp.eform.TableDesignerTest.call;
import static ths.jdp.eform.TableDesignerTest.count;
import static ths.jdp.eform.TableDesignerTest.row;

import java.io.ByteArrayOutputStream;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

/** Excel to table form, and clean form, on the 2-column TABLE form TD_F. */
public class ExcelTest extends EformTestBase {
	static final String P = "/eform/formdesign/formdesign_main_";

	@Before
	@After
	public void cleanUp() throws Exception {
		TableDesignerTest.clean(db);
	}

	/** 3x3: A1 the number 12, B1 "姓名" centred over B1:C1 (no C1); row 2 empty; A3 "a", no B3, C3 "c" right; column A 100px wide */
	static byte[] sheet() throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook();
		Sheet s = wb.createSheet();
		// The width is in 1/256ths of a character, so 3200 is 12.5 characters; the clean import
		// later reports this column as 100px, against 64px for the untouched column B.
		s.setColumnWidth(0, 3200);
		Row r = s.createRow(0);
		r.createCell(0).setCellValue(12);
		r.createCell(1).setCellValue("姓名");
		r.getCell(1).setCellStyle(style(wb, HorizontalAlignment.CENTER));
		// C1 is never created, so only B1 yields a label (r2c2) and nothing appears for column 3
		// in that row.
		s.addMergedRegion(new CellRangeAddress(0, 0, 1, 2));
		// Row index 1 is never created, so the sheet's second row stays empty; it still becomes
		// form row 3 without labels, which is why A3 and C3 show up as r4.
		r = s.createRow(2);
		r.createCell(0).setCellValue("a");
		r.createCell(2).setCellValue("c");
		r.getCell(2).setCellStyle(style(wb, HorizontalAlignment.RIGHT));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	static CellStyle style(XSSFWorkbook wb, HorizontalAlignment a) {
		CellStyle cs = wb.createCellStyle();
		cs.setAlignment(a);
		return cs;
	}

	String upload(String name, byte[] bytes, String clean) throws Exception {
		// The t.xls case below sends the same valid bytes and is rejected, so the suffix of the
		// name alone decides there; isCleanForm "true" clears the layout before importing.
		return call(mvc, multipart(P + "importexceltoform.vm").file(new MockMultipartFile("excelfile", name, null, bytes))
				.param("formId", "TD_F").param("isCleanForm", clean));
	}

	/** the cells with their tds, row by row: "r2c1 12 LABEL left" */
	String labels() {
		// ORDER BY 1 sorts the built text itself, so r2c2 precedes r4c1; this matches
		// row-then-column order only while orders stay single-digit, as here.
		return db.queryForList("SELECT CONCAT('r', R.FORMROW_ORDER, 'c', TD.FORMTD_ORDER, ' ', FC.FORMCELL_DESCR, ' ', FC.FORMCELL_TYPECODE, ' ', FC.FORMCELL_LABEL_ALIGN)"
				+ " FROM JDP_EFORM_FORMCELL FC JOIN JDP_EFORM_FORMTD_FORMCELL L ON L.FORMCELL_ID = FC.FORMCELL_ID JOIN JDP_EFORM_FORMTD TD ON TD.FORMTD_ID = L.FORMTD_ID"
				+ " JOIN JDP_EFORM_FORMROW R ON R.FORMROW_ID = TD.FORMROW_ID WHERE FC.FORM_ID = 'TD_F' ORDER BY 1", String.class).toString();
	}

	@Test
	public void importSheetThenCleanFirst() throws Exception {
		TableDesignerTest.form(mvc, db, "TD_F", 2);
		mvc.perform(get(P + "importexceltoform.vm?formId=TD_F")).andExpect(forwardedUrl("/WEB-INF/jsp/eform/formdesign/formdesign_main_importexceltoform.jsp"));
		assertEquals("success", upload("t.xlsx", sheet(), "false"));
		// the base row widens to the sheet's 3 columns; the sheet's rows follow it
		assertEquals("x/x/x x/x/x x/x/x", row(db, 1));
		assertEquals("x/x/x 2/1/x x/x/1", row(db, 2));
		assertEquals("x/x/x x/x/x x/x/x", row(db, 3));
		assertEquals("x/x/x x/x/x x/x/x", row(db, 4));
		assertEquals(3, (int) db.queryForObject("SELECT TABLE_COL_NUM FROM JDP_EFORM_FORM WHERE FORM_ID = 'TD_F'", Integer.class));
		// Sheet row 1 maps to form row 2, behind the base row. The number 12 comes back as "12",
		// B1's centring and C3's right alignment carry over, and unstyled cells default to left.
		String labels = "[r2c1 12 LABEL left, r2c2 姓名 LABEL center, r4c1 a LABEL left, r4c3 c LABEL right]";
		assertEquals(labels, labels());
		// cleaned first: only the base row and the sheet's rows, the base row's widths from the sheet
		assertEquals("success", upload("t.xlsx", sheet(), "true"));
		// The base row plus three sheet rows: the first import's rows are replaced, not doubled.
		assertEquals(4, count(db, "FORMROW"));
		assertEquals(labels, labels());
		assertEquals("[100px, 64px, null]", db.queryForList("SELECT FORMTD_WIDTH" + TableDesignerTest.TDS + " AND FORMROW_ORDER = 1 ORDER BY FORMTD_ORDER", String.class).toString());
		// Rejected uploads, empty or with an xls suffix, answer with a message and leave the four
		// rows untouched.
		assertEquals("文件为空", upload("t.xlsx", new byte[0], "true"));
		assertEquals("请上传后缀为xlsx的Excel文件", upload("t.xls", sheet(), "true"));
		assertEquals(4, count(db, "FORMROW"));
	}

	@Test
	public void cleanFormLeavesNoLayout() throws Exception {
		TableDesignerTest.form(mvc, db, "TD_F", 2);
		upload("t.xlsx", sheet(), "false");
		// The cell IDs are read before cleaning because, once the cells are deleted, the link
		// table can only be checked through them.
		String cells = String.join("','", db.queryForList("SELECT FORMCELL_ID FROM JDP_EFORM_FORMCELL WHERE FORM_ID = 'TD_F'", String.class));
		assertEquals("success", call(mvc, post(P + "cleanform.vm").param("formId", "TD_F")));
		assertEquals(0, count(db, "FORMROW") + count(db, "FORMTD") + count(db, "FORMCELL")
				+ db.queryForObject("SELECT COUNT(*) FROM JDP_EFORM_FORMTD_FORMCELL WHERE FORMCELL_ID IN ('" + cells + "')", Integer.class));
	}
}
