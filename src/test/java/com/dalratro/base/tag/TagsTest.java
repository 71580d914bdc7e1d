/*
 * Renders two JSP tags into a MockPageContext and checks the text that reaches the mock response.
 * DictTextTag is tested against a dictionary row seeded through jdbc and reloaded into the
 * DictItem cache. PaginationTag builds its links from the request's pageBean and the search URL
 * and parameters held in CommandContext.
 */
package com.dalratro.base.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalratro.base.DbTestSupport;
import com.dalratro.base.action.CommandContext;
import com.dalratro.base.bean.PageBean;
import com.dalratro.base.cache.dictitem.DictItem;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

public class TagsTest extends DbTestSupport {
	private final MockHttpServletRequest request = new MockHttpServletRequest();
	private final MockHttpServletResponse response = new MockHttpServletResponse();
	private final MockPageContext pageContext = new MockPageContext(new MockServletContext(), request, response);

	private String printed() throws Exception {
		// The page writer buffers its output, so it must be flushed before the response holds the
		// text.
		pageContext.getOut().flush();
		return response.getContentAsString();
	}

	@Test
	public void dictTextPrintsTheItemName() throws Exception {
		// Deleting first lets the test rerun without duplicating the seeded row.
		jdbc.update("delete from CFG_DICT_ITEM where GROUPID = 'TAG_GROUP'");
		jdbc.update("insert into CFG_DICT_ITEM (ITEMID, ITEMNAME, GROUPID, STATUS, SORTORDER) values ('OK', 'Fine', 'TAG_GROUP', '1', 1)");
		// The cache is reloaded so the newly inserted row becomes visible to the tag.
		DictItem.refresh();
		DictTextTag tag = new DictTextTag();
		tag.setPageContext(pageContext);
		tag.setGroupId("TAG_GROUP");
		// The stored id is "OK", so the lookup is expected to ignore case.
		tag.setItemId("ok");
		tag.doStartTag();
		assertEquals("Fine", printed());
	}

	@Test
	public void paginationLinksAndExportButton() throws Exception {
		// UTF-8 lets the Chinese summary text read back intact.
		response.setCharacterEncoding("UTF-8");
		request.setContextPath("/app");
		PageBean pageBean = new PageBean();
		pageBean.setTotalRows(25);
		pageBean.setCurrentPage(2);
		request.setAttribute("pageBean", pageBean);
		CommandContext.setSearchURL("/app/list.action");
		CommandContext.setSearchParam(java.util.Collections.singletonMap("name", new String[] { "x" }));
		PaginationTag tag = new PaginationTag();
		tag.setPageContext(pageContext);
		tag.setIsExport("true");
		tag.setExportTableId("tbl");
		tag.doStartTag();
		tag.setIsSetExportParam("false");
		// Rendering twice, the second time with isSetExportParam false, yields both
		// showExportDiv(..., true) and showExportDiv(..., false) in the output.
		tag.doStartTag();
		String html = printed();
		String link = "location.href='/app/list.action?name=x&pageBean.totalRows=25&pageBean.currentPage=";
		for (String page : new String[] { "1", "1", "3", "3" }) {
			// Each match cuts the text just past it, so the links to page 1 and page 3 are sought
			// twice each, in that order.
			html = html.substring(html.indexOf(link + page + "&curtime=") + 1);
		}
		assertTrue(html.contains("showExportDiv('tbl', true)"));
		assertTrue(html.contains("showExportDiv('tbl', false)"));
		assertTrue(html.contains("/app/images/Common/pagination_last.gif"));
		pageBean.setCurrentPage(3);
		tag.doStartTag();
		// Page 3 of 25 rows at 10 per page shows rows 21 to 25.
		assertTrue(printed().contains("本页显示21-25条,共25条"));
	}
}
