/*
 * Builds tiny HSSF templates whose cells hold "#key}" placeholders, runs ExportTemplateXlsImpl on
 * them with a head map, a list of records and a tail map, and reads the single-sheet result back
 * as text. The template helper writes each workbook to the test classpath, and exported turns the
 * output into one string the tests compare whole. The expected strings show record rows repeated
 * once per record, with the rows below the block pushed down.
 */
package com.dalratro.base.export;

import static org.junit.Assert.assertEquals;

import com.dalratro.base.export.excel.template.ExportTemplateXlsImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class ExportTemplateXlsImplTest {

	/**
	 * Writes template/export/{name} to the test classpath: sheet 0 the rows (null: no row; cells split on
	 * '|', empty: no cell, digits: a number cell), sheet 1 the record range.
	 */
	private static void template(String name, String range, String... rows) throws Exception {
		Workbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] != null) {
				Row row = sheet.createRow(i);
				// The -1 limit keeps trailing empty strings, so cell positions stay aligned:
				// "|#name}|5||#qty}" gives five parts, and cells 0 and 3 are left absent.
				String[] cells = rows[i].split("\\|", -1);
				for (int c = 0; c < cells.length; c++) {
					// Digit-only parts become numeric cells, so the tests can check that a number
					// such as 5 is copied into every record row.
					if (cells[c].matches("\\d+")) {
						row.createCell(c).setCellValue(Double.parseDouble(cells[c]));
					} else if (cells[c].length() > 0) {
						row.createCell(c).setCellValue(cells[c]);
					}
				}
			}
		}
		// The record range sits in the first cell of a second sheet; exported expects one sheet
		// back, so the export must drop it.
		wb.createSheet().createRow(0).createCell(0).setCellValue(range);
		// The classpath root must resolve to a directory on disk for the file to be written there,
		// while exported passes only "/" plus the file name to the exporter.
		File file = new File(new File(ExportTemplateXlsImplTest.class.getResource("/").toURI()), "template/export/" + name);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		wb.write(out);
		out.close();
	}

	private static Map<String, String> map(String key, String value) {
		return Collections.singletonMap(key, value);
	}

	private static Map<String, String> record(String name, String qty) {
		Map<String, String> record = new HashMap<String, String>();
		record.put("name", name);
		record.put("qty", qty);
		return record;
	}

	/**
	 * Each row's cells are formatted by DataFormatter and joined with ',', and every row ends with
	 * '|', e.g. "Title T|a|b|c|Total:9|".
	 */
	private static String exported(String name, List<Map<String, String>> records) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The head map supplies title=T and the tail map sum=9, so "#title}" and "#sum}" resolve
		// outside the record block.
		new ExportTemplateXlsImpl(response, "/" + name, "out.xls").exportExcel(map("title", "T"), records, map("sum", "9"));
		assertEquals("attachment; filename=out.xls", response.getHeader("Content-Disposition"));
		Workbook wb = new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray()));
		assertEquals(1, wb.getNumberOfSheets());
		StringBuilder text = new StringBuilder();
		for (int i = 0; i <= wb.getSheetAt(0).getLastRowNum(); i++) {
			Row row = wb.getSheetAt(0).getRow(i);
			// A missing row adds only its '|'; getLastCellNum is one past the last cell index, and
			// absent cells format as "".
			for (int c = 0; row != null && c < row.getLastCellNum(); c++) {
				text.append(c > 0 ? "," : "").append(new DataFormatter().formatCellValue(row.getCell(c)));
			}
			text.append('|');
		}
		return text.toString();
	}

	@Test
	public void recordsOfOneRowAndTailOnTheLastRow() throws Exception {
		// The range gives the first and last record rows counted from 1, so "2,2" marks the
		// "#name}" row; three records fill rows 2 to 4 and the total moves to row 5.
		template("one.xls", "2,2", "Title #title}", "#name}", "Total:#sum}");
		assertEquals("Title T|a|b|c|Total:9|",
				exported("one.xls", Arrays.asList(map("name", "a"), map("name", "b"), map("name", "c"))));
	}

	@Test
	public void recordsOnTheFirstRow() throws Exception {
		template("nohead.xls", "1,1", "#name}", "Total:#sum}");
		assertEquals("a|b|Total:9|", exported("nohead.xls", Arrays.asList(map("name", "a"), map("name", "b"))));
	}

	@Test
	public void recordsOfTwoRows() throws Exception {
		template("two.xls", "2,3", "Title #title}", "#name}", "#qty}", "Total:#sum}");
		// With a two-row block, each record emits both rows in order, giving a then 1, then b then
		// 2.
		assertEquals("Title T|a|1|b|2|Total:9|", exported("two.xls", Arrays.asList(record("a", "1"), record("b", "2"))));
	}

	@Test
	public void emptyRowsGapsAndNumberCellsInTheRecordRow() throws Exception {
		template("mixed.xls", "3,3", "Title #title}", null, "|#name}|5||#qty}", null, "Total:#sum}");
		// Template rows are title, blank, record, blank, total; each record row keeps the empty
		// cell 0, the number 5 and the gap at cell 3, and the blank rows stay in place.
		assertEquals("Title T||,a,5,,1|,b,5,,2||Total:9|", exported("mixed.xls", Arrays.asList(record("a", "1"), record("b", "2"))));
	}
}
