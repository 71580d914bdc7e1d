/*
 * JSP tag that writes the dictionary display name DictItem.getDictItemName returns for its groupId
 * and itemId attributes and renders no body. A write failure is logged rather than thrown, so the
 * page keeps rendering, and release clears both attributes.
 */
package com.dalratro.base.tag;

import com.dalratro.base.cache.dictitem.DictItem;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * 字典显示文本标签
 * @file   DictTextTag.java
 */
public class DictTextTag extends TagSupport{

    private static final long serialVersionUID = -3491785414501869212L;
    private static Logger log = Logger.getLogger(DictTextTag.class);
    private String groupId;
    private String itemId;

    @Override
    public int doStartTag() throws JspException {
        JspWriter out = pageContext.getOut();
        String itemName = DictItem.getDictItemName(groupId, itemId);
        try {
            // If the lookup yields null, JspWriter.print writes the text null.
            out.print(itemName);
        } catch (IOException e) {
            log.error(e);
        }
        return SKIP_BODY;
    }
    
    
    @Override
    public int doAfterBody() throws JspException {
        // Not reached while doStartTag returns SKIP_BODY.
        return EVAL_BODY_AGAIN;
    }
    
    
    @Override
    public int doEndTag() throws JspException {
        return EVAL_PAGE;
    }
    
    
    @Override
    public void release() {
        // 始终在该方法中将标签属性值释放
        groupId = null;
        itemId = null;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }


    public String getGroupId() {
        return groupId;
    }


    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    
}
