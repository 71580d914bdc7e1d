/*
 * Keeps one map per thread for values set during a request, such as the request, response, paging
 * bean and search state, so static calls anywhere on that thread can read them. Values stay until
 * close clears the map or remove drops a key, so a reused thread otherwise keeps them into its
 * next request. Search parameters are flattened into a query string without paging keys, and the
 * session lookup can swap in a shared session held by another web application.
 */
package com.dalratro.base.action;

import com.dalratro.base.bean.PageBean;
import com.dalratro.base.util.WebUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 命令上下文类
 * 用于在整个web工程中按线程传递变量
 * 
 */
public class CommandContext {
    /** 日志 */
    protected final static Logger log = Logger.getLogger(CommandContext.class);

    private final static String SEARCH_URL = "SEARCH_URL";
    private final static String SEARCH_PARAM = "SEARCH_PARAM";
    private final static String PAGE_BEAN = "PAGE_BEAN";
    private final static String HTTP_SERVLET_REQUEST = "HTTP_SERVLET_REQUEST";
    private final static String HTTP_SERVLET_RESPONSE = "HTTP_SERVLET_RESPONSE";

    /**
     * 每个线程独立的上下文Map
     */
    protected static class ThreadLocalMap extends ThreadLocal<Object> {
        /**
         * Each thread gets its own empty HashMap on its first get.
         */
        public Object initialValue () {
            return new HashMap<Object, Object>();
        }
    }
    /** 线程变量 */
    private static ThreadLocalMap contextManager = new ThreadLocalMap();

    @SuppressWarnings("unchecked")
    protected static Map<Object, Object> getContext() {
        return (Map<Object, Object>) contextManager.get();
    }

    /**
     * Empties this thread's map but keeps the map itself.
     */
    public static void close() {
        getContext().clear();
    }

    protected static void put(Object key, Object value) {
        getContext().put(key, value);
    }

    protected static Object get(Object key) {
        return getContext().get(key);
    }

    public static void remove(Object key) {
        getContext().remove(key);
    }

    /**
     * Returns def when the key is absent or mapped to null; any other value is turned into text by
     * toString.
     */
    protected static String getString(String key, String def) {
        Object value = getContext().get(key);
        if (value != null)
        {
            return value.toString();
        }
        return def;
    }

    // 设置查询的url
    public static void setSearchURL(String url) {
        try {
            // If decoding fails, the undecoded url is stored after logging.
            url = URLDecoder.decode(url, "UTF-8"); // 转码
        } catch (UnsupportedEncodingException e) {
            log.error("url转码失败！", e);
        }
        put(SEARCH_URL, url);
    }

    public static String getSearchURL() {
        return getString(SEARCH_URL, StringUtils.EMPTY);
    }

    // 设置查询参数，忽略分页相关参数
    public static void setSearchParam(Map<String, String[]> parameterMap) {
        StringBuffer buffer = new StringBuffer(StringUtils.EMPTY);
        if (parameterMap != null && !parameterMap.isEmpty()) {
            Iterator<Map.Entry<String, String[]>> entries = parameterMap.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, String[]> entry = entries.next();
                String key = entry.getKey();
                // Skips keys containing currentPage or totalRows anywhere, the exact key curtime
                // and keys starting with jmpage; for example {name:[a,b], currentPage:[2]} becomes
                // name=a,b&.
                if (key.indexOf("currentPage") == -1 && key.indexOf("totalRows") == -1
                        && !"curtime".equals(key) && !key.startsWith("jmpage")) {
                    // Multiple values of one key are joined by commas.
                    String value = StringUtils.join(entry.getValue(), ",");
                    buffer.append(key).append("=").append(value).append("&");
                }
            }
        }
        String paramStr = StringUtils.EMPTY;
        // Drops the trailing ampersand, so the example above yields name=a,b; with no kept keys
        // the result is empty.
        if (buffer.length() > 1) {
            paramStr = buffer.substring(0, buffer.length() - 1);
        }
        put(SEARCH_PARAM, paramStr);
    }

    public static String getSearchParam() {
        return getString(SEARCH_PARAM, StringUtils.EMPTY);
    }

    // 分页参数
    public static PageBean getPageBean() {
        return (PageBean) get(PAGE_BEAN);
    }

    public static void setPageBean(PageBean pageBean) {
        put(PAGE_BEAN, pageBean);
    }

    //  请求对象
    public static void setRequest(HttpServletRequest request) {
        put(HTTP_SERVLET_REQUEST, request);
    }

    public static HttpServletRequest getRequest() {
        return (HttpServletRequest) get(HTTP_SERVLET_REQUEST);
    }


    //  响应对象
    public static void setResponse(HttpServletResponse response) {
        put(HTTP_SERVLET_RESPONSE, response);
    }

    public static HttpServletResponse getResponse() {
        return (HttpServletResponse) get(HTTP_SERVLET_RESPONSE);
    }

    public static HttpSession getGlobalSession() {
        // Requires setRequest on this thread first; creates the local session if none exists, and
        // that session is the fallback result.
        HttpSession session = CommandContext.getRequest().getSession(true);
        ServletContext servletContext = session.getServletContext();  //当前servletContext
        String globalSessionId = WebUtils.getCookieByName("GLOBAL_SESSION_ID"); // 获取全局session id
        // getContext returns null when the container does not allow cross-context access, leaving
        // the local session in use.
        ServletContext securitySC = servletContext.getContext("/securityManage"); //安全 servletContext
        if (globalSessionId != null && securitySC != null) {
            // Looks up a context attribute named by the cookie value; a missing attribute keeps
            // the local session.
            HttpSession globalSession = (HttpSession)securitySC.getAttribute(globalSessionId);
            if (globalSession != null) {
                session = globalSession;
            }
        }
        return session;
    }
}
