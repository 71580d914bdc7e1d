/*
 * Loads active dictionary items (STATUS = 1) through the inherited JDBC query helper and maps each
 * result row into a new DictItemBean. Only the group id of the filter bean narrows the query. Rows
 * come back sorted by group, then by sort order, and TO_CHAR turns both dates into YYYY-MM-DD
 * text.
 */
package com.dalratro.base.dao.impl;

import com.dalratro.base.cache.dictitem.DictItemBean;
import com.dalratro.base.dao.DictItemDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class DictItemDaoImpl extends JdbcDataDaoImpl implements DictItemDao {
	
	public List<DictItemBean> queryDictItems(DictItemBean dictItemBean) {
		StringBuffer sqlSb = new StringBuffer();
		sqlSb.append("SELECT T.ITEMID,T.ITEMNAME,T.GROUPID,T.DESCRIPTION,T.STATUS,IS_SHOW,TO_CHAR(T.CREATEDATE,'YYYY-MM-DD') CREATEDATE,TO_CHAR(T.STATUSDATE,'YYYY-MM-DD') STATUSDATE,T.SORTORDER");
		sqlSb.append(" FROM CFG_DICT_ITEM T WHERE T.STATUS = 1");
		String[] params = null;
		// A null or empty group id leaves params null, so every active item of every group is
		// returned.
		if (StringUtils.isNotEmpty(dictItemBean.getGroupId())) {
			sqlSb.append(" AND T.GROUPID = ?");
			params = new String[] { dictItemBean.getGroupId() };
		}
		sqlSb.append(" ORDER BY GROUPID, SORTORDER");
		
		List<Map<String, String>> rtnList = this.queryForList(sqlSb.toString(), params);
		List<DictItemBean> dictItemList = new ArrayList<DictItemBean>();
		for (Map<String, String> map : rtnList) {
			DictItemBean dictItem = new DictItemBean();
			dictItem.setItemId(map.get("ITEMID"));
			dictItem.setItemName(map.get("ITEMNAME"));
			dictItem.setGroupId(map.get("GROUPID"));
			dictItem.setDescription(map.get("DESCRIPTION"));
			dictItem.setStatus(map.get("STATUS"));
			dictItem.setCreateDate(map.get("CREATEDATE"));
			dictItem.setStatusDate(map.get("STATUSDATE"));
			dictItem.setIsShow(map.get("IS_SHOW"));
			// ObjectUtils.toString turns the sort value into text and keeps a missing value as
			// null rather than the string "null".
			dictItem.setSortOrder(ObjectUtils.toString(map.get("SORTORDER"), null));
			dictItemList.add(dictItem);
		}
		
		return dictItemList;
	}

}
