/*
 * Holds paging state for one query and derives page totals, neighbour pages and row offsets from
 * the current page, page size and row count. setStartPage and setLastPage compute indexes from the
 * page size at that moment, so set the size first.
 */
package com.dalratro.base.bean;

public class PageBean {

	/** 当前页数 **/
	private int currentPage = 1;

	/** 每页显示记录数 **/
	private int pageSize = 10;
	
	/** 上页 **/
	private int upPage;
	
	/** 下页 **/
	private int downPage;

	/** 总记录数 **/
	private int totalRows;

	/** 总页数 **/
	private int totalPages;

	/** 查询的起始页 **/
	private int startPage;
	
	/** 查询的截止页 **/
	private int lastPage;
	
	/** 查询的起始索引 **/
	private int startIndex;
	
	/** 查询的结束索引 **/
	private int lastIndex;

	/**
	 * 获得总页数
	 */
	public int getTotalPages() {
		// Ceiling division: 25 rows at 10 per page give (25+9)/10 = 3; zero rows give 0, reported
		// as one page.
		totalPages = (totalRows + pageSize - 1) / pageSize;
		totalPages = totalPages == 0 ? 1 : totalPages;
		return totalPages;
	}

	public int getStartOfPage(int page, int pageSize) {
		// Zero-based offset of a page's first row: page 3 with size 10 gives 20.
		return ((page - 1) * pageSize);
	}

	/**
	 * 上页
	 */
	public int getUpPage() {
		return currentPage > 1 ? currentPage - 1 : currentPage;
	}

	/**
	 * 下页
	 */
	public int getDownPage() {
		// Reads the totalPages field, which only setTotalPages or a prior getTotalPages call
		// updates.
		return totalPages > currentPage ? currentPage + 1 : currentPage;
	}

	/**
	 * 设置上页
	 */
	public void setUpPage(int upPage) {
		this.upPage = upPage;
	}

	/**
	 * 设置下页
	 */
	public void setDownPage(int downPage) {
		this.downPage = downPage;
	}

	/**
	 * 取得总数
	 */
	public int getTotalRows() {
		return totalRows;
	}

	/**
	 * 设置总数
	 */
	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows; 
	}

	/**
	 * 设置总页数
	 */
	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	/**
	 * 取得每页显示条数
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 设置每页显示条数
	 */
	public void setPageSize(int pageSize) {
		// 每页条数须大于0(总页数按它相除)，否则保持原值
		if (pageSize > 0) {
			this.pageSize = pageSize;
		}
	}
	
	/**
     * 取得当前页
     */
	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * 设置当前页
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * 取得查询的起始索引
	 */
	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * 取得查询的结束索引
	 */
	public int getLastIndex() {
		return lastIndex;
	}

	/**
	 * 取得查询的起始页
	 */
	public int getStartPage() {
		return startPage;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
		// Converts the one-based page to a zero-based offset: page 3 at size 10 gives startIndex
		// 20, page 0 gives 0.
		if(startPage > 0) startPage--;
		this.startIndex = this.pageSize * startPage;
	}

	/**
	 * 取得查询的截止页
	 */
	public int getLastPage() {
		return lastPage;
	}

	public void setLastPage(int lastPage) {
		this.lastPage = lastPage;
		// Page 3 at size 10 gives lastIndex 30, the offset just past that page.
		this.lastIndex = this.pageSize * lastPage;
	}

}
