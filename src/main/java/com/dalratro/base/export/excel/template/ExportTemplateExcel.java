/*
 * Abstract template for Excel export, where a subclass fills a report head, a data body and a tail
 * and then writes the result. The no-argument exportEnd() finishes the workbook. The
 * exportEnd(PageBean) overload is a separate paging helper for large queries. It reports whether
 * pages remain and, if so, moves the bean's start and last page to the next batch. The batch size
 * comes from the configured row limit.
 */
package com.dalratro.base.export.excel.template;

import com.dalratro.base.bean.PageBean;
import com.dalratro.base.export.ExportConstants;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public abstract class ExportTemplateExcel {
    
    /**
     * 设置导出excel参数
     * @param response
     * @param templateName 
     * @param fileName 
     */
	public abstract void setExportParam(HttpServletResponse response, String templateName, String fileName);
	
    /**
     * 导出excel的抬头
     * @param reportHead
     */
    public abstract void exportHead(Map<String, String> reportHead);
    
    /**
     * 导出excel数据
     * @param reportDatas
     */
    public abstract void exportBody(List<Map<String, String>> reportDatas);
    
    /**
     * 导出excel的报表尾
     * @param reportTail
     */
    public abstract void exportTail(Map<String, String> reportTail);

    /**
     * 导出excel结束
     */
    public abstract void exportEnd();
    
    /**
     * 导出excel
     * @param reportHead
     * @param reportDatas
     * @param reportTail
     */
    public abstract void exportExcel(Map<String, String> reportHead,
			List<Map<String, String>> reportDatas,
			Map<String, String> reportTail);
	
    /**
     * 查询数据量较大时，需要分次导出
     * @param pageBean
     * @return 是否还有剩余页需要导出
     */
    public boolean exportEnd(PageBean pageBean){
        int lastNum = pageBean.getLastPage();
        int pageSize = pageBean.getPageSize();
        // Ceiling division: 25 rows with pageSize 10 gives (25+9)/10 = 3 pages; a pageSize of 0
        // throws ArithmeticException.
        int totalPage = (pageBean.getTotalRows()+pageSize-1)/pageSize;
        // Once the last exported page reaches the total page count nothing is left; otherwise the
        // bean is advanced in place before returning true.
        if (lastNum >= totalPage) {
            return false;
        }else{
            setBeginEndNum(pageBean); // 设置下次导出的起始位置
        }
        return true;
    }

    /**
     * 查询数据量较大时，设置下次导出的起止页
     * @param pageBean
     */
    private void setBeginEndNum(PageBean pageBean){
        int pageSize = pageBean.getPageSize();
        int totalPage = (pageBean.getTotalRows()+pageSize-1)/pageSize;
        int totalnum = ExportConstants.IM_EXPORTCONFIG_LISTMAXEXPORT;
        // Pages per batch, rounded up; for example a limit of 1000 rows with pageSize 100 gives 10
        // pages.
        int lastPage = (totalnum+pageSize-1)/pageSize;
        // Above the limit the window slides forward by one batch after the last page, for example
        // from 1..10 to 11..20; otherwise a single window covers pages 0 through totalPage.
        if (pageBean.getTotalRows() > totalnum) {
            int lastNum = pageBean.getLastPage();
            pageBean.setStartPage(lastNum+1);
            pageBean.setLastPage(lastNum+lastPage);
        }else{
            pageBean.setStartPage(0);
            pageBean.setLastPage(totalPage);
        }
    }
}
