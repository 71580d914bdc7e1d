/*
 * Checks the DictItem cache against the rows of a private T_GROUP group in CFG_DICT_ITEM. It
 * covers which items are served and in what order, how ids are matched, and the rule that database
 * changes appear only after refresh. Each test starts from three freshly inserted rows followed by
 * a refresh.
 */
package com.dalratro.base.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalratro.base.DbTestSupport;
import com.dalratro.base.cache.dictitem.DictItem;
import com.dalratro.base.cache.dictitem.DictItemBean;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class DictItemTest extends DbTestSupport {

	@Before
	public void setUp() {
		jdbc.update("delete from CFG_DICT_ITEM where GROUPID = 'T_GROUP'");
		String insert = "insert into CFG_DICT_ITEM (ITEMID, ITEMNAME, GROUPID, STATUS, IS_SHOW, CREATEDATE, SORTORDER)"
				+ " values (?, ?, 'T_GROUP', ?, '1', sysdate, ?)";
		// B has sort order 1 and A has 2, so B is listed first; C has status 0.
		jdbc.update(insert, "B", "Bee", "1", 1);
		jdbc.update(insert, "A", "Ay", "1", 2);
		jdbc.update(insert, "C", "Off", "0", 3);
		DictItem.refresh();
	}

	@Test
	public void listItemNameAndRefresh() {
		List<DictItemBean> items = DictItem.getDictItemList("T_GROUP");
		// Only two items: C, with status 0, is left out.
		assertEquals(2, items.size());
		assertEquals("B", items.get(0).getItemId());
		assertEquals("2", items.get(1).getSortOrder());
		assertEquals("Ay", DictItem.getDictItem("T_GROUP", "A").getItemName());
		assertNull(DictItem.getDictItem("T_GROUP", "C"));
		// Lower-case "a" still finds A, so id lookup ignores case; an unknown id such as "ZZ"
		// comes back as itself.
		assertEquals("Ay", DictItem.getDictItemName("T_GROUP", "a"));
		assertEquals("ZZ", DictItem.getDictItemName("T_GROUP", "ZZ"));

		jdbc.update("update CFG_DICT_ITEM set ITEMNAME = 'Ay2' where GROUPID = 'T_GROUP' and ITEMID = 'A'");
		// The update is invisible until refresh reloads the cache.
		assertEquals("Ay", DictItem.getDictItemName("T_GROUP", "A"));
		DictItem.refresh();
		assertEquals("Ay2", DictItem.getDictItemName("T_GROUP", "A"));
	}

	@Test
	public void aFailedRefreshKeepsTheCacheAndIsTriedAgain() throws Exception {
		// as before the first refresh
		Field inited = DictItem.class.getDeclaredField("inited");
		inited.setAccessible(true);
		inited.set(null, false);
		// With the table renamed the load fails, yet the lookup still answers from the cache.
		// finally restores the table even when the assertion fails, so later tests keep working.
		jdbc.execute("rename table CFG_DICT_ITEM to CFG_DICT_ITEM_OFF");
		try {
			assertEquals("Ay", DictItem.getDictItemName("T_GROUP", "A"));
		} finally {
			jdbc.execute("rename table CFG_DICT_ITEM_OFF to CFG_DICT_ITEM");
		}
		jdbc.update("update CFG_DICT_ITEM set ITEMNAME = 'Ay2' where GROUPID = 'T_GROUP' and ITEMID = 'A'");
		// The next lookup sees Ay2, so the failed load left inited unset and the load was tried
		// again.
		assertEquals("Ay2", DictItem.getDictItemName("T_GROUP", "A"));
	}
}
