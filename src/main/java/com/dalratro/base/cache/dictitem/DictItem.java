package com.dalratro.base.cache.dictitem;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * DICT_ITEM 字典数据缓存
 */
public class DictItem {

	/** log **/
	private static final Logger log = Logger.getLogger(DictItem.class);

	/** flag **/
	private static boolean inited = false;

	/** 接口实例 **/
	private static DictItemMgr instance = new DictItemMgrImpl();

	/**
	 * 获取字典数据列表
	 * 
	 * @param group
	 *            字典组
	 * @return
	 */
	public static List<DictItemBean> getDictItemList(String group) {
		if (!inited) {
			refresh();
		}
		return instance.getDictItemList(group);
	}

	/**
	 * 获取字典对象
	 * 
	 * @param group
	 *            字典组
	 * @param item
	 *            字典ID
	 * @return
	 */
	public static DictItemBean getDictItem(String group, String item) {
		if (!inited) {
			refresh();
		}
		return instance.getDictItem(group, item);
	}

	/**
	 * 获取字典名称
	 * 
	 * @param groupId
	 *            字典组
	 * @param itemId
	 *            字典ID
	 * @return
	 */
	public static String getDictItemName(String groupId, String itemId) {
		itemId = itemId.toUpperCase();
		DictItemBean dictItem = getDictItem(groupId, itemId);

		if (dictItem != null) {
			return dictItem.getItemName();
		}
		return itemId;
	}

	/**
	 * 刷新
	 */
	public static synchronized void refresh() {
		try {
			instance.refresh();
			inited = true;
		} catch (Exception e) {
			log.error("InvDictItem.refresh::", e);
		}
	}
}
