/*
 * JSP tag that renders a pager for the PageBean found under a request attribute, by default named
 * pageBean. doStartTag takes the search URL and parameters from CommandContext, escapes them, and
 * builds one HTML string with first, previous, next, last and reload links, an optional export
 * button, a row-range label and an inline script for jumping to a typed page. Each link carries
 * the total row count, the target page under the bean name as prefix, and a timestamp parameter.
 * The fields below the attributes hold per-render state, and the output is printed once while the
 * body is skipped.
 */
package com.dalratro.base.tag;

import com.dalratro.base.action.CommandContext;
import com.dalratro.base.bean.PageBean;
import com.dalratro.base.util.CommonUtil;
import com.dalratro.base.util.DateUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 分页标签
 * @file   PaginationTag.java
 */
public class PaginationTag extends TagSupport {

    private static final long serialVersionUID = -3491785414501869212L;
    private static Logger log = Logger.getLogger(PaginationTag.class);

    // 页面参数
    private String pageBean;
    private String url;
    private String params;
    private String asyn;
    private String isExport;
    private String exportTableId;
    private String isSetExportParam;

    private PageBean ourPageInfo;
    private StringBuffer sb;

    private int currentPage;
    private int totalPages;
    private int totalRows;

    @Override
    public int doStartTag() throws JspException {
        // 设置变量
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        JspWriter out = pageContext.getOut();
        String path = request.getContextPath();

        if(StringUtils.isEmpty(pageBean)) {
            pageBean = "pageBean";
        }
        // Overwrites any url or params set on the tag, so those setters have no effect on the
        // output.
        this.url = CommonUtil.getStr(CommandContext.getSearchURL());
        this.params = CommonUtil.getStr(CommandContext.getSearchParam());
        // The script-escaped forms go inside the script block; the attr forms are HTML-escaped as
        // well because they sit inside onclick attributes.
        String scriptUrl = StringEscapeUtils.escapeJavaScript(url);
        String scriptParams = StringEscapeUtils.escapeJavaScript(params);
        String attrUrl = StringEscapeUtils.escapeHtml(scriptUrl);
        String attrParams = StringEscapeUtils.escapeHtml(scriptParams);

        // Anything other than a case-insensitive true becomes false.
        if(StringUtils.isEmpty(asyn) || !"true".equalsIgnoreCase(asyn)) {
            asyn = "false";
        }

        // The attribute must hold a PageBean, since a null here throws at the next read.
        ourPageInfo = (PageBean) request.getAttribute(pageBean);

        sb = new StringBuffer();
        this.currentPage = ourPageInfo.getCurrentPage();
        this.totalPages = ourPageInfo.getTotalPages();
        this.totalRows = ourPageInfo.getTotalRows();
        int pageSize = ourPageInfo.getPageSize();
        // 将分页信息保存到请求中
        request.setAttribute("pageBean", ourPageInfo);
        request.setAttribute("totalRows", totalRows);
        request.setAttribute("currentPage", currentPage);
        
        // 向页面写内容
        int prevPage = ourPageInfo.getUpPage();
        int nextPage = ourPageInfo.getDownPage();
        // Example: bean name pageBean and 42 rows give &pageBean.totalRows=42.
        String totalRowsP = new StringBuilder("&").append(pageBean).append(".totalRows=")
                .append(ourPageInfo.getTotalRows()).toString();
        // The timestamp makes every generated link differ from one render to the next.
        String curtimeP = new StringBuilder("&curtime=")
                .append(DateUtil.getDateByFormatString("yyyyMMddHHmmssSS")).toString();

        sb.append("<table class='pageTable pageTableBorder' width='100%'>");
        sb.append("    <tr>");
        sb.append("        <td>");
        sb.append("            <table class='pageTable' align='left'>");
        sb.append("                <tr>");
        // params follows the ? directly, so an empty value yields ?&pageBean.totalRows=..., still
        // a valid query.
        sb.append(new StringBuilder("                    <td><img src='").append(path)
                .append("/images/Common/pagination_first.gif' class='pageImg' onclick=\"javascript:location.href='")
                .append(attrUrl).append("?").append(attrParams).append(totalRowsP).append("&").append(pageBean).append(".currentPage=")
                .append(1).append(curtimeP).append("';\"/></td>").toString());
        sb.append(new StringBuilder("                    <td><img src='").append(path)
                .append("/images/Common/pagination_prev.gif'  class='pageImg' onclick=\"javascript:location.href='")
                .append(attrUrl).append("?").append(attrParams).append(totalRowsP).append("&").append(pageBean).append(".currentPage=")
                .append(prevPage).append(curtimeP).append("';\"/></td>").toString());
        // The input calls pageEnterSearch without an argument, so the function falls back to
        // window.event.
        sb.append(new StringBuilder("                    <td><font color='#9AC6FF'>|</font> 页:<input name='textfield' type='text' onkeyup='pageEnterSearch();' id='pageInput' style='width:20px'"
                + "class='pageInput'/>共").append(totalPages).append("页  <font color='#9AC6FF'>|</font></td>").toString());
        sb.append(new StringBuilder("                    <td><img src='").append(path)
                .append("/images/Common/pagination_next.gif'  class='pageImg' onclick=\"javascript:location.href='")
                .append(attrUrl).append("?").append(attrParams).append(totalRowsP).append("&").append(pageBean).append(".currentPage=")
                .append(nextPage).append(curtimeP).append("';\"/></td>").toString());
        sb.append(new StringBuilder("                    <td><img src='").append(path)
                .append("/images/Common/pagination_last.gif'  class='pageImg' onclick=\"javascript:location.href='")
                .append(attrUrl).append("?").append(attrParams).append(totalRowsP).append("&").append(pageBean).append(".currentPage=")
                .append(totalPages).append(curtimeP).append("';\"/></td>").toString());
        // Reloads the current page and swaps the icon to the loading image first.
        sb.append(new StringBuilder("                    <td><font color='#9AC6FF'>|</font> <img src='").append(path)
                .append("/images/Common/pagination_load.png' class='pageImg' onclick=\"javascript:this.src='")
                .append(path).append("/images/Common/pagination_loading.gif';location.href='")
                .append(attrUrl).append("?").append(attrParams).append(totalRowsP).append("&").append(pageBean).append(".currentPage=")
                .append(currentPage).append(curtimeP).append("';\"/></td>").toString());
        // Shown only when isExport is exactly true; showExportDiv gets false only when
        // isSetExportParam is exactly false, and true for any other value including null.
        if("true".equals(isExport)) {
            if("false".equals(isSetExportParam)) {
                sb.append(new StringBuilder("                <td><font color='#9AC6FF'>|</font> <img src='")
                        .append(path).append("/images/Common/export.gif' class='pageImg' onclick=\"javascript:showExportDiv('")
                        .append(exportTableId).append("', false);\"/></td>").toString());
            } else {
                sb.append(new StringBuilder("                <td><font color='#9AC6FF'>|</font> <img src='")
                        .append(path).append("/images/Common/export.gif' class='pageImg' onclick=\"javascript:showExportDiv('")
                        .append(exportTableId).append("', true);\"/></td>").toString());
            }
        }
        sb.append("                </tr>");
        sb.append("            </table>");
        sb.append("        </td>");
        // Example: page 3, size 10, 25 rows gives 21-25; with 0 rows both ends clamp to 0, giving
        // 0-0.
        sb.append(new StringBuilder("        <td align='right'>本页显示").append(Math.min((currentPage-1)*pageSize+1, totalRows)).append("-").append(Math.min(currentPage*pageSize, totalRows)).append("条,共")
                .append(ourPageInfo.getTotalRows()).append("条</td>").toString());
        sb.append("    </tr>");
        sb.append("</table>");
        sb.append("<script type='text/javascript'>");
        // Relies on jQuery being loaded on the page.
        sb.append(new StringBuilder("$('#pageInput').val(").append(currentPage).append(");").toString());
        sb.append("function pageEnterSearch(e) {");
        sb.append("    e = e ? e : window.event;");
        sb.append("    var code = e.which ? e.which : e.keyCode;");
        sb.append("    if(13 == code){");
        sb.append("        pageSearch();");
        sb.append("    }");
        sb.append("}");
        sb.append("function pageSearch() {");
        sb.append("    var inputVal = $('#pageInput').val();");
        // Non-numeric or below 1 resets the box to 1, above totalPages clamps to totalPages,
        // before navigating.
        sb.append("    if(inputVal < 1 || !/^\\d+$/.test(inputVal)){");
        sb.append("        $('#pageInput').val(1);");
        sb.append("    }");
        sb.append(new StringBuilder("    if(inputVal > ").append(totalPages).append("){").toString());
        sb.append(new StringBuilder("        $('#pageInput').val(").append(totalPages).append(");").toString());
        sb.append("    }");
        // Built from the script-escaped values, since this string lives in a JavaScript literal
        // rather than an attribute.
        sb.append(new StringBuilder("    location.href='").append(scriptUrl).append("?").append(scriptParams).append(totalRowsP).append("&").append(pageBean)
        .append(".currentPage='+$('#pageInput').val()+'").append(curtimeP).append("';").toString());
        sb.append("}");
        sb.append("</script>");
        
        try{
            out.print(sb.toString());
        } catch (IOException e) {
            log.error(e);
        }

        return SKIP_BODY;
    }


    @Override
    public int doAfterBody() throws JspException {
        return EVAL_BODY_AGAIN;
    }


    @Override
    public int doEndTag() throws JspException {
        return EVAL_PAGE;
    }


    /**
     * Resets pageBean, url, params and asyn; the export attributes and per-render fields keep
     * their values.
     */
    @Override
    public void release() {
        // 始终在该方法中将标签属性值释放
        pageBean = null;
        url = null;
        params = null;
        asyn = null;
    }


    public void setPageBean(String pageBean) {
        this.pageBean = pageBean;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    public void setParams(String params) {
        this.params = params;
    }


    public void setAsyn(String asyn) {
        this.asyn = asyn;
    }


    public void setExportTableId(String exportTableId) {
        this.exportTableId = exportTableId;
    }


    public void setIsExport(String isExport) {
        this.isExport = isExport;
    }


    public void setIsSetExportParam(String isSetExportParam) {
        this.isSetExportParam = isSetExportParam;
    }


}
