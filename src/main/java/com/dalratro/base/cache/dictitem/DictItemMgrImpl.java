/*
 * Caches dictionary items from the dictItemDao Spring bean in two static maps keyed by group id:
 * one to an ordered item-id map, one to a list of the same items. refresh builds both maps aside
 * and swaps them in together under a lock, while readers take the current reference without
 * locking. If loading fails, the previous maps stay and the exception is rethrown.
 */
package com.dalratro.base.cache.dictitem;

import com.dalratro.base.dao.DictItemDao;
import com.dalratro.base.util.DateUtil;
import com.dalratro.base.util.SpringContextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DictItemMgrImpl implements DictItemMgr {

	private static byte[] lockflag = new byte[0]; // 刷新锁
	private static Map<String, LinkedHashMap<String, DictItemBean>> dataCache = new HashMap<String, LinkedHashMap<String, DictItemBean>>(); // 数据缓存
	private static Map<String, List<DictItemBean>> listCache = new HashMap<String, List<DictItemBean>>(); // 列表缓存

	public final void refresh() {
		String datetime = DateUtil.getDateTime();
		System.out.println("InvDictItemService[" + datetime + "]:: Try to refresh...");

		try {
			// 重新加载信息
			List<DictItemBean> dictItems = getCachedObjects();
			Map<String, LinkedHashMap<String, DictItemBean>> newDataCache = newDataCache(dictItems); // 根据群组
			Map<String, List<DictItemBean>> newListCache = newListCache(newDataCache); // 根据群组

			// 更换缓存
			synchronized (lockflag) {
				dataCache = newDataCache;
				listCache = newListCache;
			}

			datetime = DateUtil.getDateTime();
			System.out.println("InvDictItemService[" + datetime + "]:: dataSize=" + dictItems.size() + ", cacheSize="
					+ toString());
			System.out.println("InvDictItemService[" + datetime + "]:: Refresh finished!");
		} catch (Exception e) {
			System.out.println("InvDictItemService refresh failed:" + e.getMessage());
			// 刷新失败时保留原缓存，交由DictItem记录并在未初始化时下次重试
			throw e;
		}
	}

	private final List<DictItemBean> getCachedObjects() {
		DictItemBean dictItemBean = new DictItemBean();
		DictItemDao dictItemDao = (DictItemDao) SpringContextUtil.getBean("dictItemDao");
		return dictItemDao.queryDictItems(dictItemBean);
	}

	private final Map<String, LinkedHashMap<String, DictItemBean>> newDataCache(List<DictItemBean> dictItems) {
		String oldGroupId = null;
		String groupId = null;
		String itemId = null;
		Map<String, LinkedHashMap<String, DictItemBean>> dataMap = new HashMap<String, LinkedHashMap<String, DictItemBean>>();
		LinkedHashMap<String, DictItemBean> dictMap = new LinkedHashMap<String, DictItemBean>();
		for (DictItemBean dictItem : dictItems) {
			groupId = dictItem.getGroupId();
			// Groups consecutive items: a new group id closes the previous run, so items must
			// arrive ordered by group; a group id that returns after another is stored again and
			// replaces its earlier run.
			if (!groupId.equals(oldGroupId)) {
				if (dictMap != null && oldGroupId != null) {
					dataMap.put(oldGroupId, dictMap);
				}
				dictMap = new LinkedHashMap<String, DictItemBean>();
				oldGroupId = groupId;
			}
			itemId = dictItem.getItemId();
			// A repeated item id in one group keeps its first position but holds the later bean.
			dictMap.put(itemId, dictItem);
		}
		// Stores the last run; with an empty list this stores a null key with an empty map.
		// Example: groups A, A, B give A with two items and B with one.
		dataMap.put(oldGroupId, dictMap);
		return dataMap;
	}

	private final Map<String, List<DictItemBean>> newListCache(Map<String, LinkedHashMap<String, DictItemBean>> newDictItemCache) {
		Map<String, List<DictItemBean>> newDictListCache = new HashMap<String, List<DictItemBean>>();
		for (Map.Entry<String, LinkedHashMap<String, DictItemBean>> entry : newDictItemCache.entrySet()) {
			LinkedHashMap<String, DictItemBean> dictItemMap = entry.getValue();
			// Lists keep the loading order preserved by the LinkedHashMap.
			List<DictItemBean> dictItemList = new ArrayList<DictItemBean>(dictItemMap.values());
			newDictListCache.put(entry.getKey(), dictItemList);
		}
		return newDictListCache;
	}

	public final DictItemBean getDictItem(String group, String item) {
		// Reads the reference once so the lookup uses one snapshot even if refresh swaps
		// meanwhile.
		Map<String, LinkedHashMap<String, DictItemBean>> currentDataCache = dataCache;
		DictItemBean dictItem = null;
		Map<String, DictItemBean> itemMap = currentDataCache.get(group);
		if (itemMap != null) {
			dictItem = itemMap.get(item);
		}
		return dictItem;
	}

	public final List<DictItemBean> getDictItemList(String group) {
		Map<String, List<DictItemBean>> currentListCache = listCache;
		List<DictItemBean> list = currentListCache.get(group);
		if (list != null) {
			return list;
		}
		// A missing group yields a new empty list; a found group returns the cached list instance
		// itself.
		return new ArrayList<DictItemBean>();
	}

	public String toString() {
		// Reports the number of groups, used in the refresh log line.
		return String.valueOf(listCache.size());
	}
}
