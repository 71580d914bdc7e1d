/*
 * Exercises HibernateDaoImpl on a T_PERSON table mapped by Person.hbm.xml. It covers add, update,
 * delete and fake delete with their log rows, logs built from a DBInfoBean, paging through the
 * PageBean in CommandContext, and HQL deletes with and without logging. The session factory is
 * built once per class from the shared data source. Each test recreates five people, empties the
 * log, signs in bob and sets a new PageBean.
 */
package com.dalratro.base.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalratro.base.DbTestSupport;
import com.dalratro.base.action.CommandContext;
import com.dalratro.base.bean.DBInfoBean;
import com.dalratro.base.bean.PageBean;
import com.dalratro.base.dao.impl.HibernateDaoImpl;
import com.dalratro.base.log.ResourceLog;
import com.dalratro.base.log.hibernate.HibernateResourceLog;

import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

public class HibernateDaoImplTest extends DbTestSupport {
	private static HibernateDaoImpl dao;
	private static final String PERSON_2 = "ID[ID]:2@_@NAME[NAME]:p2@_@ACTIVE[ACTIVE]:1@_@BIRTHDAY[BIRTHDAY]:2000-01-02 00:00:00.0@_@STATUS[STATUS]:1";

	@BeforeClass
	public static void buildSessionFactory() throws Exception {
		// The factory is built by hand, and afterPropertiesSet has to run before getObject can
		// return a SessionFactory.
		LocalSessionFactoryBean factory = new LocalSessionFactoryBean();
		factory.setDataSource((DataSource) context.getBean("dataSource"));
		factory.setMappingResources(new String[] { "com/dalratro/base/dao/Person.hbm.xml" });
		Properties properties = new Properties();
		properties.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL5Dialect");
		factory.setHibernateProperties(properties);
		factory.afterPropertiesSet();
		dao = new HibernateDaoImpl();
		dao.setSessionFactory(factory.getObject());
	}

	@Before
	public void setUp() {
		// Dropping and recreating the table lets every test start from ids 1 to 5 with status 1.
		jdbc.execute("drop table if exists T_PERSON");
		jdbc.execute("create table T_PERSON (ID VARCHAR2(20) primary key, NAME VARCHAR2(50), ACTIVE NUMBER(1), BIRTHDAY DATE, STATUS VARCHAR2(2))");
		for (int i = 1; i <= 5; i++) {
			jdbc.update("insert into T_PERSON values (?, ?, 1, date '2000-01-02', '1')", "" + i, "p" + i);
		}
		jdbc.update("delete from cfg_resource_log");
		signIn("bob");
		CommandContext.setPageBean(new PageBean());
	}

	private static Person person(String id) {
		// Returns null for a missing id, which the assertNull checks below depend on.
		return (Person) dao.findByID(Person.class, id);
	}

	@Test
	public void addUpdateDeleteAndFakeDeleteAreLogged() {
		// STATUS is logged as 1 even though the constructor receives no status.
		dao.add(new Person("9", "Ann", true, java.sql.Date.valueOf("1999-12-31")));
		assertEquals("ID[ID]:9@_@NAME[NAME]:Ann@_@ACTIVE[ACTIVE]:1@_@BIRTHDAY[BIRTHDAY]:1999-12-31 00:00:00@_@STATUS[STATUS]:1",
				logRow("INSERT").get("NEXT_INFO"));
		assertEquals("bob", logRow("INSERT").get("USER_NAME"));

		Person p = person("2");
		p.setName("Bea");
		p.setActive(false);
		dao.update(p);
		// An update writes the stored row as PRE_INFO and the changed entity as NEXT_INFO.
		assertEquals(PERSON_2, logRow("UPDATE").get("PRE_INFO"));
		assertEquals("ID[ID]:2@_@NAME[NAME]:Bea@_@ACTIVE[ACTIVE]:0@_@BIRTHDAY[BIRTHDAY]:2000-01-02 00:00:00@_@STATUS[STATUS]:1",
				logRow("UPDATE").get("NEXT_INFO"));
		assertEquals("Bea", person("2").getName());

		dao.delete(person("3"));
		// Only the first 27 characters are compared: 8 for the ID, 3 for @_@, 13 for the NAME and
		// 3 more for @_@.
		assertEquals("ID[ID]:3@_@NAME[NAME]:p3@_@", logRow("DELETE").get("PRE_INFO").toString().substring(0, 27));
		assertNull(person("3"));

		// Clearing the log makes the fake delete's row the only DELETE row.
		jdbc.update("delete from cfg_resource_log");
		p = person("4");
		p.setStatus("0");
		// fakeDelete is logged as DELETE on T_PERSON, but the row stays, now with status 0.
		dao.fakeDelete(p);
		assertEquals("T_PERSON", logRow("DELETE").get("TABLE_NAME"));
		assertEquals("0", person("4").getStatus());
	}

	@Test
	public void dbInfoBeanVariantLogsTheGivenBean() {
		DBInfoBean bean = new DBInfoBean();
		bean.setTableName("T_PERSON");
		bean.setOperateType("INSERT");
		bean.setPkColumns(new String[] { "ID" });
		bean.setPkColumnValues(new String[] { "8" });
		// With a bean, PK_COL_VALUE comes from the bean.
		dao.add(new Person("8", "Hal", false, null), bean);
		assertEquals("8", logRow("INSERT").get("PK_COL_VALUE"));
		assertEquals("Hal", person("8").getName());
	}

	@Test
	public void logsBuiltByTheCallerFollowTheirOperateType() {
		// A log built from an entity follows the operate type set on it before recordLog runs.
		ResourceLog log = new HibernateResourceLog(dao.getSessionFactory(), person("2"));
		log.setOperateType("UPDATE");
		log.recordLog();
		assertEquals(PERSON_2.replace(".0", ""), logRow("UPDATE").get("NEXT_INFO"));

		DBInfoBean bean = new DBInfoBean();
		bean.setTableName("T_PERSON");
		bean.setPkColumns(new String[] { "ID" });
		bean.setPkColumnValues(new String[] { "8" });
		bean.setNextInfo(Collections.<String, Object> singletonMap("NAME", "Hal"));
		// A log built from a bean writes only the given nextInfo.
		new HibernateResourceLog(bean).recordInsertLog();
		assertEquals("NAME[NAME]:Hal", logRow("INSERT").get("NEXT_INFO"));
	}

	@Test
	public void pagingFollowsThePageBean() {
		PageBean pageBean = CommandContext.getPageBean();
		pageBean.setPageSize(2);
		pageBean.setCurrentPage(3);
		// Size 2 and page 3 over 5 rows leave only the fifth row, and the total of 5 is stored on
		// the bean.
		List<?> list = dao.findByPage(new Person());
		assertEquals(1, list.size());
		assertEquals(5, pageBean.getTotalRows());

		Person example = new Person();
		example.setName("p4");
		pageBean.setCurrentPage(1);
		assertEquals("4", ((Person) dao.findByExampleAndPage(example).get(0)).getId());

		pageBean.setCurrentPage(2);
		// The second HQL is used only for counting: 4 rows have id above '1'. Page 2 of the list
		// still begins at id 3.
		list = dao.findByHQL("from Person order by id", "select count(*) from Person where id > '1'");
		assertEquals("3", ((Person) list.get(0)).getId());
		assertEquals(4, pageBean.getTotalRows());
		// The range from start page 1 to last page 2 with size 2 covers indexes 0 to 4, so 4 rows
		// from id 1 are returned regardless of the current page.
		pageBean.setStartPage(1);
		pageBean.setLastPage(2);
		list = dao.findByHQL("from Person order by id", null);
		assertEquals(4, list.size());
		assertEquals("1", ((Person) list.get(0)).getId());

		// The one-argument form returns every row without paging.
		assertEquals(5, dao.findByHQL("from Person").size());
		assertEquals("5", dao.getUniqueIntergerBySQL("select count(*) from T_PERSON").toString());
	}

	@Test
	public void deleteByHql() {
		// true logs the deleted row with its key; the false call on the next line deletes without
		// logging, so only one log row remains.
		dao.delete("delete from Person where id = '2' and status = '1'", true);
		assertEquals(PERSON_2, logRow("DELETE").get("PRE_INFO"));
		assertEquals("2", logRow("DELETE").get("PK_COL_VALUE"));
		assertNull(person("2"));
		dao.delete("delete from Person where id = '3'", false);
		assertNull(person("3"));
		assertEquals(1, jdbc.queryForInt("select count(*) from cfg_resource_log"));
	}
}
