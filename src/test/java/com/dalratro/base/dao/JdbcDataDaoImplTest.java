/*
 * Exercises the systemManageDao JdbcDataDao on a T_DEMO table. It covers queries with and without
 * binds, paging through the PageBean in CommandContext, and the log row written by each insert,
 * update, delete and fake delete. It also covers DBInfoBean variants, batch, procedure and CLOB
 * calls, and the "ERROR:" answers for bad SQL. Each test recreates seven rows, empties
 * cfg_resource_log, signs in alice of unit N1 and sets a new PageBean.
 */
package com.dalratro.base.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalratro.base.DbTestSupport;
import com.dalratro.base.action.CommandContext;
import com.dalratro.base.bean.DBInfoBean;
import com.dalratro.base.bean.PageBean;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class JdbcDataDaoImplTest extends DbTestSupport {
	private JdbcDataDao dao;

	@Before
	public void setUp() {
		dao = (JdbcDataDao) context.getBean("systemManageDao");
		jdbc.execute("drop table if exists T_DEMO");
		jdbc.execute("create table T_DEMO (ID VARCHAR2(20) primary key, NAME VARCHAR2(50), STATUS VARCHAR2(2), MEMO CLOB)");
		for (int i = 1; i <= 7; i++) {
			jdbc.update("insert into T_DEMO (ID, NAME, STATUS) values (?, ?, '1')", "" + i, "n" + i);
		}
		jdbc.update("delete from cfg_resource_log");
		signIn("alice");
		CommandContext.setPageBean(new PageBean());
	}

	@Test
	public void queriesWithAndWithoutParameters() {
		assertEquals(7, dao.queryForInt("select count(*) from T_DEMO"));
		assertEquals(1, dao.queryForInt("select count(*) from T_DEMO where NAME = ?", new String[] { "n3" }));
		// Rows come back as maps from column name to string value; ID > '5' matches 6 and 7.
		List<Map<String, String>> rows = dao.queryForList("select ID from T_DEMO where ID > ? order by ID", new String[] { "5" });
		assertEquals("[{ID=6}, {ID=7}]", rows.toString());
		assertEquals(7, dao.queryForList("select * from T_DEMO").size());
		assertEquals("n2", dao.queryForMap("select NAME from T_DEMO where ID = ?", new String[] { "2" }).get("NAME"));
		// A query with no matching row yields an empty map, not null.
		assertEquals(Collections.emptyMap(), dao.queryForMap("select NAME from T_DEMO where ID = 'x'"));
	}

	@Test
	public void findByPageCountsAndReturnsThePage() {
		PageBean pageBean = CommandContext.getPageBean();
		pageBean.setPageSize(3);
		pageBean.setCurrentPage(3);
		// Size 3 and page 3 over 7 rows leave only ID 7, and the total of 7 is stored on the bean.
		assertEquals("[{ID=7}]", dao.findByPage("select ID from T_DEMO order by ID").toString());
		assertEquals(7, pageBean.getTotalRows());
		// With start and last page both 2, rows 4 to 6 come back although the current page is
		// still 3.
		pageBean.setStartPage(2);
		pageBean.setLastPage(2);
		assertEquals("[{ID=4}, {ID=5}, {ID=6}]",
				dao.findByPage("select ID from T_DEMO where STATUS = ? order by ID", new String[] { "1" }).toString());
	}

	@Test
	public void insertUpdateAndDeleteEachWriteOneLogRow() {
		// modify answers the string "true". The log takes table, key and NEXT_INFO from the insert
		// text, in the statement's column order, and user and unit from the session user.
		assertEquals("true", dao.modify("insert into T_DEMO (NAME, ID, STATUS) values ('eight', 8, 1)"));
		Map<String, Object> row = logRow("INSERT");
		assertEquals("T_DEMO", row.get("TABLE_NAME"));
		assertEquals("ID", row.get("PK_COL_NAME"));
		assertEquals("8", row.get("PK_COL_VALUE"));
		assertEquals("NAME[NAME]:eight@_@ID[ID]:8@_@STATUS[STATUS]:1", row.get("NEXT_INFO"));
		assertEquals("alice", row.get("USER_NAME"));
		assertEquals("N1", row.get("UNIT_ID"));

		dao.modify("update T_DEMO set STATUS = 0, NAME = 'x' where ID = '2'");
		row = logRow("UPDATE");
		// An update logs the whole row before and after, MEMO included as null.
		assertEquals("ID[ID]:2@_@NAME[NAME]:n2@_@STATUS[STATUS]:1@_@MEMO[MEMO]:null", row.get("PRE_INFO"));
		assertEquals("ID[ID]:2@_@NAME[NAME]:x@_@STATUS[STATUS]:0@_@MEMO[MEMO]:null", row.get("NEXT_INFO"));
		assertEquals("x", dao.queryForMap("select NAME from T_DEMO where ID = '2'").get("NAME"));

		dao.delete("delete from T_DEMO where ID = '3'");
		row = logRow("DELETE");
		assertEquals("3", row.get("PK_COL_VALUE"));
		assertEquals("ID[ID]:3@_@NAME[NAME]:n3@_@STATUS[STATUS]:1@_@MEMO[MEMO]:null", row.get("PRE_INFO"));
		// The count is back at 7 because one row was inserted and one deleted.
		assertEquals(7, dao.queryForInt("select count(*) from T_DEMO"));
	}

	@Test
	public void functionCallValuesAreLoggedByTheirFirstArgument() {
		// Values written as NVL(...) are logged by their first argument.
		dao.modify("insert into T_DEMO (NAME, ID, STATUS) values (NVL('nine', 'x'), NVL('9', '0'), NVL('1', '0'))");
		assertEquals("NAME[NAME]:nine@_@ID[ID]:9@_@STATUS[STATUS]:1", logRow("INSERT").get("NEXT_INFO"));
	}

	@Test
	public void fakeDeleteIsLoggedAsDelete() {
		// fakeDelete writes a single DELETE row whose NEXT_INFO holds the row after the update,
		// and the row itself is kept.
		dao.fakeDelete("update T_DEMO set STATUS = '0' where ID = '4'");
		assertEquals("ID[ID]:4@_@NAME[NAME]:n4@_@STATUS[STATUS]:0@_@MEMO[MEMO]:null", logRow("DELETE").get("NEXT_INFO"));
		assertEquals(1, dao.queryForInt("select count(*) from cfg_resource_log"));
		assertEquals("0", dao.queryForMap("select STATUS from T_DEMO where ID = '4'").get("STATUS"));
	}

	@Test
	public void dbInfoBeanVariantsLogTheGivenBean() {
		DBInfoBean bean = new DBInfoBean();
		bean.setTableName("T_DEMO");
		bean.setPkColumns(new String[] { "ID" });
		bean.setPkColumnValues(new String[] { "5" });
		// No operate type is set on the bean, yet the delete is logged as DELETE, with key values
		// taken from the bean.
		dao.delete("delete from T_DEMO where ID = ?", new String[] { "5" }, bean);
		assertEquals("ID[ID]:5@_@NAME[NAME]:n5@_@STATUS[STATUS]:1@_@MEMO[MEMO]:null", logRow("DELETE").get("PRE_INFO"));

		bean = new DBInfoBean();
		bean.setTableName("T_DEMO");
		bean.setOperateType("RESTORE");
		bean.setPkColumns(new String[0]);
		bean.setPkColumnValues(new String[0]);
		// The bean's own type RESTORE is logged as given, even with empty key arrays.
		dao.modify("update T_DEMO set NAME = 'r' where ID = '6'", bean);
		assertEquals("T_DEMO", logRow("RESTORE").get("TABLE_NAME"));
	}

	@Test
	public void nothingIsLoggedWithoutASignedInUser() {
		// With no user in the session the delete still runs, but no log row is written.
		signIn(null);
		assertEquals("true", dao.delete("delete from T_DEMO where ID = '1'"));
		assertEquals(0, dao.queryForInt("select count(*) from cfg_resource_log"));
		assertEquals(6, dao.queryForInt("select count(*) from T_DEMO"));
	}

	@Test
	public void batchProcedureAndClob() {
		// Both statements of the batch take effect: 7 rows drop to 6, and ID 2 is renamed.
		assertEquals("true", dao.batchUpdate(new String[] { "delete from T_DEMO where ID = '1'",
				"update T_DEMO set NAME = 'b' where ID = '2'" }));
		assertEquals(6, dao.queryForInt("select count(*) from T_DEMO"));
		jdbc.execute("create or replace procedure P_DEMO as begin update T_DEMO set NAME = 'p' where ID = '3'; end;");
		assertEquals("true", dao.procedureExecute("call P_DEMO()"));
		assertEquals("p", dao.queryForMap("select NAME from T_DEMO where ID = '3'").get("NAME"));

		// Arguments in order: column, text, key column, key value, table.
		assertEquals("true", dao.updateClob("MEMO", "long text", "ID", "4", "T_DEMO"));
		assertEquals("long text", dao.getClob("MEMO", "ID", "4", "T_DEMO"));
	}

	@Test
	public void badSqlAnswersError() {
		// Failures come back as strings starting with "ERROR:" instead of as exceptions.
		assertTrue(dao.modify("update NO_SUCH_TABLE set A = 1 where B = 2", false).startsWith("ERROR:"));
		assertTrue(dao.delete("delete from NO_SUCH_TABLE where B = 2", false).startsWith("ERROR:"));
		assertTrue(dao.procedureExecute("call NO_SUCH_PROC()").startsWith("ERROR:"));
		assertTrue(dao.batchUpdate(new String[] { "delete from NO_SUCH_TABLE" }).startsWith("ERROR:"));
	}
}
