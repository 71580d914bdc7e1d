package com.dalratro.base.cache.dictitem;

import java.util.List;

public interface DictItemMgr {

	/**
	 * 刷新缓存
	 */
	void refresh();

	/**
	 * 获取字典列表
	 * 
	 * @param group
	 *            字典组
	 * @return
	 */
	List<DictItemBean> getDictItemList(String group);

	/**
	 * 获取字典bean
	 * 
	 * @param group
	 *            字典组
	 * @param item
	 *            编号
	 * @return
	 */
	DictItemBean getDictItem(String group, String item);
}
