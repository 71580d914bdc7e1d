/*
 * Pins PageBean's paging arithmetic and the text layout of ExceptionUtil.errorDetails.
 */
package com.dalratro.base.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalratro.base.exception.ExceptionUtil;

import org.junit.Test;

public class RulesTest {

	@Test
	public void pageBeanRules() {
		PageBean bean = new PageBean();
		// Even with no rows there is one page, and the previous page of page 1 is 1.
		assertEquals(1, bean.getTotalPages());
		assertEquals(1, bean.getUpPage());
		bean.setTotalRows(25);
		bean.setCurrentPage(3);
		// 25 rows in pages of 10 give 3 pages; the page before 3 is 2, and the page after the last
		// page stays 3.
		assertEquals(3, bean.getTotalPages());
		assertEquals(2, bean.getUpPage());
		assertEquals(3, bean.getDownPage());
		bean.setCurrentPage(2);
		assertEquals(3, bean.getDownPage());
		// Page 2 with size 10 starts at index (2-1)*10 = 10.
		assertEquals(10, bean.getStartOfPage(2, 10));
		bean.setStartPage(0);
		assertEquals(0, bean.getStartIndex());
		bean.setStartPage(3);
		bean.setLastPage(4);
		// startPage 3 gives (3-1)*10 = 20 and lastPage 4 gives 4*10 = 40.
		assertEquals(20, bean.getStartIndex());
		assertEquals(40, bean.getLastIndex());
	}

	@Test
	public void errorDetailsWithAChainOfCauses() {
		// A null exception gives an empty string.
		assertEquals("", ExceptionUtil.errorDetails(null));
		Exception e = new Exception("top", new IllegalStateException("mid", new RuntimeException("root")));
		String details = ExceptionUtil.errorDetails(e);
		// The text opens with the class, " : " and the message, followed by frames indented four
		// spaces; the causes are listed after them.
		assertTrue(details.startsWith("java.lang.Exception : top\n    at com.dalratro.base.bean.RulesTest"));
		assertTrue(details.endsWith("\nCaused by: java.lang.IllegalStateException: mid\n    at java.lang.RuntimeException: root\n"));
	}
}
