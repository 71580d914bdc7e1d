/*
 * Static helpers for exporting list data to a download, all reading the current Struts request and
 * response. getExportParam parses the column list from the request. exportEnd and setBeginEndNum
 * drive batch export: each call checks the pages already written and sets the next page window on
 * the PageBean. retTotalRows decides whether the export exceeds the Excel row limit, and
 * setResponseInfo, getResponseOutputStream and flush prepare and finish the download stream. The
 * range parameter is "All", "Pages" or anything else, which means the current page.
 */
package com.dalratro.base.export;

import com.dalratro.base.action.CommandContext;
import com.dalratro.base.bean.PageBean;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;

/**
 * 导出工具类
 * 
 */
public class ExportUtils {
	private static Logger log = Logger.getLogger(ExportUtils.class);

	/**
	 * 取得响应流
	 * 
	 * @return
	 * @throws IOException
	 */
	public static OutputStream getResponseOutputStream() throws IOException {
		HttpServletResponse response = ServletActionContext.getResponse();
		return response.getOutputStream();
	}

	/**
	 * 设置响应信息
	 * 
	 * @param filename
	 * @throws IOException
	 */
	public static void setResponseInfo(String filename) throws IOException {
		StringBuilder content = new StringBuilder(
				"attachment; filename=");
		// 防止中文乱码
		content.append(new String(filename.getBytes("GBK"), "ISO-8859-1"));
		HttpServletResponse response = ServletActionContext.getResponse();
		// Reset clears any headers and buffered body set earlier, so this must run before anything
		// is written to the response.
		response.reset();
		response.setCharacterEncoding("GBK");
		response.setContentType("application/unknown");
		// The name is re-encoded as GBK bytes read as ISO-8859-1, so the header carries the GBK
		// bytes unchanged for the client to decode.
		response.addHeader("Content-Disposition", content.toString());
	}

	/**
	 * 重置response
	 */
	public static void resetResponse() {
		HttpServletResponse response = ServletActionContext.getResponse();
		response.reset();
	}


	/**
	 * 调用处需自行关闭流
	 * @param os
	 */
	public static void flush(OutputStream os) {
		// Only flushes; closing stays with the caller. An IOException is logged and swallowed.
		try {
			if (os != null) {
				os.flush();
			}
		} catch (IOException e) {
			log.error(e);
		}
	}

	/**
	 * 返回文件输出流
	 * 
	 * @param filename
	 * @return
	 * @throws IOException
	 */
	public static OutputStream getFileOutputStream(String filename)
			throws IOException {
		// Creates the file, or truncates an existing one.
		return new FileOutputStream(filename);
	}

	/**
	 * 获取导出参数
	 * 
	 * @return
	 */
	public static ExportParam getExportParam() {
		// Expects at least one columnNames parameter; each value is split into key, optional group
		// id and display name.
		HttpServletRequest request = ServletActionContext.getRequest();
		ExportParam param = new ExportParam();
		param.setFileFormat(request.getParameter("fileFormat"));
		Map<String, String[]> paramMap = request.getParameterMap();
		String[] colNames = paramMap.get("columnNames");
		List<String> columnNames = new ArrayList<String>();
		List<String> columnKeys = new ArrayList<String>();
		List<String> columnGroupIds = new ArrayList<String>();
		for (int i = 0; i < colNames.length; i++) {
			// Example: "userName@g1@_@User" splits into "userName@g1" and "User", then
			// "userName@g1" splits into key "userName" and group "g1".
			String[] columnsNameKey = colNames[i].split("@_@");// columnName@_@columnKey
			String[] columnsGroupIdsKey = columnsNameKey[0].split("@");// columnKey@columnGroupIds
			// A value without "@_@" is logged and gets an empty name, so columnNames stays aligned
			// index for index with columnKeys.
			try {
				columnNames.add(columnsNameKey[1]);
			} catch (Exception e) {
				log.error("页面filename中列名不能为空");
				columnNames.add("");
			}
			columnKeys.add(columnsGroupIdsKey[0]);
			if (columnsGroupIdsKey.length > 1) {
				columnGroupIds.add(columnsGroupIdsKey[1]);
			} else {
				// A null group id keeps columnGroupIds the same length as columnKeys.
				columnGroupIds.add(null);
			}
		}
		param.setColumnNames(columnNames);
		param.setColumnKeys(columnKeys);
		param.setColumnGroupIds(columnGroupIds);
		return param;
	}

	/**
	 * Excel导出,判断导出是否结束,并设置要导出的页数
	 * @param bean
	 *            控制器分页信息
	 * @return
	 */
	public static boolean exportEnd(PageBean bean) {
		// getLastPage holds the last page of the batch already written; false means export is
		// finished, true means a new window was set. pageSize must be positive, since it divides
		// below.
		int endPage = bean.getLastPage();
		HttpServletRequest request = ServletActionContext.getRequest();
		String range = request.getParameter("range");
		int pageSize = bean.getPageSize();
		int totalPage = (bean.getTotalRows() + pageSize - 1) / pageSize;
		int lastPage = NumberUtils.toInt(request.getParameter("endPage"));// 结束页数
		if ("All".equals(range)) {// 全部导出
			if (endPage >= totalPage) {
				return false;
			}
		} else if ("Pages".equals(range)) {// 部分导出
			if ((endPage >= lastPage) || (endPage >= totalPage)) {
				return false;
			}
		} else {// 当前页导出，其他或缺少的range同样只导出当前页
			if (endPage >= bean.getCurrentPage()) {
				return false;
			}
		}
		setBeginEndNum(bean);
		return true;
	}

	/**
	 * @param bean
	 *            分页信息
	 */
	private static void setBeginEndNum(PageBean bean) {
		// Example for "All": 4500 rows at 100 per page give 45 pages and maxPage 20. Successive
		// windows are 1..20, 21..40 and 41..60, and then exportEnd stops because 60 >= 45.
		HttpServletRequest request = ServletActionContext.getRequest();
		int pageSize = bean.getPageSize();
		int totalPage = (bean.getTotalRows() + pageSize - 1) / pageSize;

		String range = request.getParameter("range");
		int startPage = NumberUtils.toInt(request.getParameter("startPage"));
		int lastPage = NumberUtils.toInt(request.getParameter("endPage"));
		int maxRows = ExportConstants.IM_EXPORTCONFIG_LISTMAXEXPORT;// 最大导出条数
		// maxPage is the number of pages that fits in one batch of IM_EXPORTCONFIG_LISTMAXEXPORT
		// rows, rounded up.
		int maxPage = (maxRows + pageSize - 1) / pageSize;
		int endPage = bean.getLastPage();
		if ("All".equals(range)) {
			if (bean.getTotalRows() > maxRows) {
				bean.setStartPage(endPage + 1);
				bean.setLastPage(endPage + maxPage);
			} else {
				bean.setStartPage(0);
				bean.setLastPage(totalPage);
			}
		} else if ("Pages".equals(range)) {
			int totals = 0;
			// A start page of 0 is treated as page 1, so the row estimate counts lastPage pages
			// instead of adding one.
			if (startPage == 0) {
				totals = (lastPage - startPage) * pageSize;
				startPage = 1;
			} else {
				totals = (lastPage - startPage + 1) * pageSize;
			}
			int thisLastPage = maxPage;
			// The window is cut short so it never passes the requested end page.
			if ((lastPage - endPage) < maxPage) {
				thisLastPage = lastPage - endPage;
			}
			if (totals > maxRows) {
				// Example for "Pages" 3..30 at 100 per page: the estimate is 2800 rows, over 2000.
				// The first batch (lastPage 0) is 3..22, the next is 23..30 because only 8 pages
				// remain, and then exportEnd stops.
				if (endPage != 0) {
					bean.setStartPage(endPage + 1);
					bean.setLastPage(endPage + thisLastPage);
				} else {
					bean.setStartPage(startPage);
					bean.setLastPage(startPage + maxPage - 1);
				}
			} else {
				bean.setStartPage(startPage);
				bean.setLastPage(lastPage);
			}
		} else {
			bean.setStartPage(bean.getCurrentPage());
			bean.setLastPage(bean.getCurrentPage());
		}
	}

	/**
	 * 判断要导出的数据是否超出Excel单个文件的数据上限
	 * 
	 * @return
	 */
	public static boolean retTotalRows() {
		HttpServletRequest request = ServletActionContext.getRequest();
		PageBean pageBean = CommandContext.getPageBean();
		int startPage = NumberUtils.toInt(request.getParameter("startPage"));// 开始页数
		int lastPage = NumberUtils.toInt(request.getParameter("endPage"));// 结束页数
		int pageSize = pageBean.getPageSize();// 每页条数
		int total = pageBean.getTotalRows();
		int maxRows = ExportConstants.IM_EXPORTCONFIG_MAXNUMBERS;// 导出Excel最大条数
		String range = request.getParameter("range");
		// The row count for "Pages" is estimated as pages times pageSize, so a short last page is
		// still counted in full. The current-page range always returns false.
		if ("All".equals(range)) {
			if (total > maxRows) {
				return true;
			}
		} else if ("Pages".equals(range)) {
			int totals = 0;
			if (startPage == 0) {
				// Example: pages 1..700 at 100 per page give 70000, over the 60000 limit.
				totals = (lastPage - startPage) * pageSize;
			} else {
				totals = (lastPage - startPage + 1) * pageSize;
			}
			if (totals > maxRows) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取导出文件分隔符
	 * 
	 * @return
	 */
	public static String getListSeparator() {
		HttpServletRequest request = ServletActionContext.getRequest();
		String fileFormat = request.getParameter("fileFormat");
		// Excel formats get CRLF; every other format gets a single space.
		if (ExportConstants.IM_EXPORTUTIL_FILEFORMAT_XLS.equalsIgnoreCase(fileFormat)
				|| ExportConstants.IM_EXPORTUTIL_FILEFORMAT_XLSX.equalsIgnoreCase(fileFormat)) {
			return ExportConstants.IM_EXPORTUTIL_SEPARATOR;
		} else {
			return " ";
		}
	}

}
