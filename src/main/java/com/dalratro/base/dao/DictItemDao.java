/*
 * Declares a single query that takes a DictItemBean as its filter and returns a list of
 * DictItemBean.
 */
package com.dalratro.base.dao;

import com.dalratro.base.cache.dictitem.DictItemBean;

import java.util.List;

public interface DictItemDao {	
	/** 
	 * 字典表数据查询
	 * @param dictItemBean
	 * @return List<DictItemBean>
	 */
	public List<DictItemBean> queryDictItems(DictItemBean dictItemBean);
}
