/*
 * Drives the "list" exporter from ExporterFactory over a mock request and response, exporting a
 * map, a filled UserBean and an empty UserBean in txt, csv, xls and xlsx. Each export reads its
 * format and column list from request parameters and writes into the shared response. The tests
 * also check when workbook formats fall back to text, how ExportParam splits column specs, and
 * which row windows ExportUtils.exportEnd walks through. setUp is called again between exports to
 * get a fresh request, response and page bean.
 */
package com.dalratro.base.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalratro.base.DbTestSupport;
import com.dalratro.base.action.CommandContext;
import com.dalratro.base.bean.PageBean;
import com.dalratro.base.bean.UserBean;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class ExportTest {
	private MockHttpServletRequest request;
	private MockHttpServletResponse response;
	private PageBean pageBean;

	@Before
	public void setUp() {
		request = new MockHttpServletRequest();
		// A spec reads key@group@_@title: "userName@_@User" has no group, while
		// "belongNode@UNIT@_@单位" has group UNIT.
		request.addParameter("columnNames", new String[] { "userName@_@User", "belongNode@UNIT@_@单位" });
		response = DbTestSupport.struts(request);
		pageBean = new PageBean();
		// retTotalRows and the exporter are given no page bean, so they are expected to read this
		// one from CommandContext.
		CommandContext.setPageBean(pageBean);
	}

	/**
	 * The format must be set before the factory call; the title row then precedes the data rows,
	 * and closeQuietly ends the output before the header is read.
	 */
	private String export(String format) throws Exception {
		request.setParameter("fileFormat", format);
		Exporter exporter = ExporterFactory.getExporter("list");
		exporter.createColTitleRow();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userName", 12);
		UserBean bean = new UserBean();
		bean.setUserName("bo");
		bean.setBelongNode("N2");
		exporter.createDataRows(Arrays.asList(map, bean, new UserBean()));
		exporter.closeQuietly();
		return response.getHeader("Content-Disposition");
	}

	@Test
	public void textExports() throws Exception {
		assertEquals("attachment; filename=list.txt", export("txt"));
		// The map lacks belongNode, giving "12,", and the empty bean gives ","; every line ends in
		// CRLF, and csv is expected to match txt.
		assertEquals("User,单位\r\n12,\r\nbo,N2\r\n,\r\n", response.getContentAsString());
		setUp();
		assertEquals("attachment; filename=list.csv", export("csv"));
		assertEquals("User,单位\r\n12,\r\nbo,N2\r\n,\r\n", response.getContentAsString());
	}

	@Test
	public void workbookExports() throws Exception {
		for (String format : new String[] { "xls", "xlsx" }) {
			setUp();
			assertEquals("attachment; filename=list." + format, export(format));
			Sheet sheet = WorkbookFactory.create(new ByteArrayInputStream(response.getContentAsByteArray())).getSheet("list");
			// A last row index of 3 means the title row plus three data rows; the Integer 12 is
			// expected back as the string "12".
			assertEquals(3, sheet.getLastRowNum());
			assertEquals("User", sheet.getRow(0).getCell(0).getStringCellValue());
			Row row = sheet.getRow(1);
			assertEquals("12", row.getCell(0).getStringCellValue());
			assertEquals("", row.getCell(1).getStringCellValue());
			assertEquals("N2", sheet.getRow(2).getCell(1).getStringCellValue());
		}
	}

	@Test
	public void overTheRowCapWorkbooksTurnToText() throws Exception {
		// 60001 rows with range All are over the cap, so both xls and xlsx are expected to produce
		// a .txt file.
		pageBean.setTotalRows(60001);
		request.setParameter("range", "All");
		assertEquals("attachment; filename=list.txt", export("xls"));
		setUp();
		pageBean.setTotalRows(60001);
		request.setParameter("range", "All");
		assertEquals("attachment; filename=list.txt", export("xlsx"));
		setUp();
		request.setParameter("range", "Pages");
		request.setParameter("startPage", "1");
		request.setParameter("endPage", "6001");
		// A csv export keeps its own extension even past the cap.
		assertEquals("attachment; filename=list.csv", export("csv"));
		request.setParameter("endPage", "6000");
		// The default page size here is 10, as the window test shows, so pages 1 to 6000 give
		// 60000 rows, which is still within the cap, while 3001 pages of 20 give 60020 and are
		// over it.
		assertFalse(ExportUtils.retTotalRows());
		pageBean.setPageSize(20);
		request.setParameter("endPage", "3001");
		assertTrue(ExportUtils.retTotalRows());
	}

	@Test
	public void exportParamReadsKeyGroupAndName() {
		ExportParam param = ExportUtils.getExportParam();
		assertEquals(Arrays.asList("User", "单位"), param.getColumnNames());
		assertEquals(Arrays.asList("userName", "belongNode"), param.getColumnKeys());
		assertNull(param.getColumnGroupIds().get(0));
		assertEquals("UNIT", param.getColumnGroupIds().get(1));
	}

	/** Runs exportEnd until it ends and lists each window as startIndex-lastIndex. */
	private List<String> windows(int totalRows, String range) {
		pageBean.setTotalRows(totalRows);
		request.setParameter("range", range);
		List<String> windows = new java.util.ArrayList<String>();
		while (ExportUtils.exportEnd(pageBean)) {
			windows.add(pageBean.getStartIndex() + "-" + pageBean.getLastIndex());
		}
		return windows;
	}

	@Test
	public void exportEndWindows() {
		// Range All reads in batches of 2000 rounded up to whole pages: 25 rows give 0-30, and
		// 4500 rows give three windows ending at 6000.
		assertEquals(Collections.singletonList("0-30"), windows(25, "All"));
		setUp();
		assertEquals(Arrays.asList("0-2000", "2000-4000", "4000-6000"), windows(4500, "All"));
		setUp();
		request.setParameter("startPage", "2");
		request.setParameter("endPage", "4");
		// Pages 2 to 4 of size 10 span (2-1)*10=10 to 4*10=40, and page 3 alone spans 20 to 30.
		assertEquals(Collections.singletonList("10-40"), windows(100, "Pages"));
		setUp();
		pageBean.setCurrentPage(3);
		assertEquals(Collections.singletonList("20-30"), windows(100, "Current"));
		setUp();
		pageBean.setTotalRows(100);
		// With no range parameter, a single window is returned and the next call ends.
		assertTrue(ExportUtils.exportEnd(pageBean));
		assertFalse(ExportUtils.exportEnd(pageBean));
	}
}
