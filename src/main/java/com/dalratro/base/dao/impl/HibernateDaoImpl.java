/*
 * Persists and queries Hibernate-mapped entities through the HibernateTemplate inherited from
 * Spring's HibernateDaoSupport. Every write records a HibernateResourceLog before changing data:
 * when its boolean flag is true, or unconditionally for the DBInfoBean overloads and fakeDelete.
 * The log is built either from the session factory and the entity or from a ready DBInfoBean, and
 * the one-argument overloads pass true. The paged finders read the PageBean returned by
 * CommandContext.getPageBean, store the total row count in it, and apply the page offset and size
 * to the query inside a HibernateCallback.
 */
package com.dalratro.base.dao.impl;

import com.dalratro.base.action.CommandContext;
import com.dalratro.base.bean.DBInfoBean;
import com.dalratro.base.bean.PageBean;
import com.dalratro.base.constants.BaseConstants;
import com.dalratro.base.dao.HibernateDao;
import com.dalratro.base.log.ResourceLog;
import com.dalratro.base.log.hibernate.HibernateResourceLog;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * HibernateDao Impl
 */
public class HibernateDaoImpl extends HibernateDaoSupport implements HibernateDao {
	public static final Logger logger = Logger.getLogger(HibernateDaoImpl.class);

	/**
	 * by example & page 查询
	 *
	 * @param mappingObject 实体Bean
	 * @return List<?>
	 */
	public List<?> findByPage(Object mappingObject) {

		// --------------------------------------以下HQL拼凑，用于查询分页-----------------------------------------------
		StringBuffer sb = new StringBuffer();
		// Only the runtime class name of mappingObject is used; its field values never filter the
		// query, so it pages through every row of that entity.
		sb.append("from ");
		sb.append(mappingObject.getClass().getName());

		// --------------------------------------以下HQL拼凑，用于查询总记录数-------------------------------------------
		StringBuffer sbCount = new StringBuffer();
		sbCount.append("select count(*) from ");
		sbCount.append(mappingObject.getClass().getName());

		// ================获取分页信息======================================
		PageBean pageBean = CommandContext.getPageBean();

		// Locals read inside the anonymous HibernateCallback below must be final.
		final String hql = sb.toString();

		// 如果totalRows = 0，则查询表中所有数据总数
		if (pageBean.getTotalRows() == 0) {
			// The count runs only while totalRows is 0, so later pages reuse the stored total; the
			// single count value is parsed through its text form.
			int totalRows = Integer.parseInt(getHibernateTemplate().find(sbCount.toString()).get(0).toString());
			pageBean.setTotalRows(totalRows);
		}

		// 取得第一页起始记录位置
		final int firstIndex = pageBean.getStartOfPage(pageBean.getCurrentPage(), pageBean.getPageSize());

		// 取得每页记录数
		final int pageSize = pageBean.getPageSize();

		List<?> list = null;

		try {
			// executeFind runs the callback in a template-managed session, and setFirstResult and
			// setMaxResults cut the result to pageSize rows starting at firstIndex.
			list = getHibernateTemplate().executeFind(new HibernateCallback() {
				public Object doInHibernate(Session session) throws HibernateException, SQLException {
					Query query = session.createQuery(hql);
					query.setFirstResult(firstIndex);
					query.setMaxResults(pageSize);
					return query.list();
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return list;
	}

	/**
	 * 删除方法(记录日志)
	 *
	 * @param mappingBean 需要进行删除操作的hibernate映射类对象
	 */
	public void delete(Object mappingBean) {
		delete(mappingBean, true);
	}

	/**
	 * 删除方法(可设置是否记录日志)
	 *
	 * @param mappingBean 需要进行删除操作的hibernate映射类对象
	 */
	public void delete(Object mappingBean,boolean isRecordLog) {

		if (isRecordLog) {
			ResourceLog resourceLog = new HibernateResourceLog(getSessionFactory(),mappingBean);

			// 添加日志记录
			resourceLog.recordDeleteLog();
		}

		getHibernateTemplate().delete(mappingBean);
	}

	/**
	 * 删除方法(可设置是否记录日志)
	 *
	 * @param isRecordLog 是否需要记录日志 true:需要记录日志 false:不需要记录日志
	 */
	public void delete(String hql, boolean isRecordLog){
		// This String overload wins over delete(Object, boolean) whenever the argument's static
		// type is String. It runs hql as a bulk HQL statement instead of deleting a mapped object,
		// and the log receives the HQL text instead of an entity.
		if(isRecordLog){
			ResourceLog resourceLog = new HibernateResourceLog(getSessionFactory(),hql);
			// 添加日志记录
			resourceLog.recordDeleteLog();
		}


		// Takes a session from HibernateDaoSupport and opens its own transaction, which is
		// committed right after executeUpdate.
		Session session = super.getSession();

		// 开启事物
		Transaction trans = session.beginTransaction();

		Query query = session.createQuery(hql);
		query.executeUpdate();

		trans.commit();
	}

	/**
	 * 删除方法(记录日志和补充信息)
	 *
	 * @param mappingBean 需要进行删除操作的hibernate映射类对象
	 * @param logBean 操作记录bean
	 */
	public void delete(Object mappingBean,DBInfoBean logBean) {
		// Always logs, from the caller-filled DBInfoBean rather than from the entity, with no flag
		// to skip it.
		ResourceLog resourceLog = new HibernateResourceLog(logBean);

		resourceLog.addLogData();

		getHibernateTemplate().delete(mappingBean);
	}

	/**
	 * 删除方法(假删除，记录日志)
	 *
	 * @param mappingBean 当前删除对象
	 */
	public void fakeDelete(Object mappingBean) {
		// Soft delete: the entity is updated, not removed, and the log entry is an update record
		// tagged DELETE, so whatever state the caller set on the bean is what gets persisted.
		ResourceLog resourceLog = new HibernateResourceLog(getSessionFactory(),mappingBean);
		// 添加日志记录(删除)
		resourceLog.setOperateType(BaseConstants.RESOURCE_OPERATE_TYPE_DELETE);
		resourceLog.recordUpdateLog();

		getHibernateTemplate().update(mappingBean);
	}

	/**
	 * 新增方法(记录日志)
	 *
	 * @param mappingBean 需要进行插入操作的hibernate映射类对象
	 */
	public void add(Object mappingBean) {
		add(mappingBean, true);
	}

	/**
	 * 新增方法(可设置是否记录日志)
	 *
	 * @param mappingBean 需要进行插入操作的hibernate映射类对象
	 */
	public void add(Object mappingBean,boolean isRecordLog) {

		if (isRecordLog) {
			ResourceLog resourceLog = new HibernateResourceLog(getSessionFactory(),mappingBean);
			// 添加日志记录
			resourceLog.recordInsertLog();
		}

		getHibernateTemplate().save(mappingBean);
	}

	/**
	 * 新增方法(记录日志和补充信息)
	 *
	 * @param mappingBean 需要进行插入操作的hibernate映射类对象
	 * @param logBean 操作记录bean
	 */
	public void add(Object mappingBean,DBInfoBean logBean) {
		ResourceLog resourceLog = new HibernateResourceLog(logBean);
		resourceLog.addLogData();

		getHibernateTemplate().save(mappingBean);
	}

	/**
	 * 更新方法(记录日志)
	 *
	 * @param mappingBean 需要进行更新操作的hibernate映射类对象
	 */
	public void update(Object mappingBean) {
		update(mappingBean, true);
	}

	/**
	 * 更新方法(可设置是否记录日志)
	 *
	 * @param isRecordLog 是否需要记录日志 true:需要记录日志 false:不需要记录日志
	 */
	public void update(Object mappingBean, boolean isRecordLog) {

		if (isRecordLog) {
			ResourceLog resourceLog = new HibernateResourceLog(getSessionFactory(),mappingBean);

			resourceLog.recordUpdateLog();
		}

		getHibernateTemplate().update(mappingBean);
	}

	/**
	 * 更新方法(记录日志和补充信息)
	 *
	 * @param mappingBean 需要进行更新操作的hibernate映射类对象
	 * @param logBean 操作记录bean
	 */
	public void update(Object mappingBean,DBInfoBean logBean) {
		ResourceLog resourceLog = new HibernateResourceLog(logBean);
		resourceLog.addLogData();
		getHibernateTemplate().update(mappingBean);
	}

	/**
	 * by example & page查询
	 */
	public List<?> findByExampleAndPage(Object obj) {
		// 获取分页信息
		PageBean pageBean = CommandContext.getPageBean();

		// 取得第一页起始位置
		int firstIndex = pageBean.getStartOfPage(pageBean.getCurrentPage(),
				pageBean.getPageSize());

		// 取得每页记录数
		int pageSize = pageBean.getPageSize();

		// Uses the fields of obj as an example filter; unlike findByPage it neither counts rows
		// nor sets totalRows.
		return getHibernateTemplate().findByExample(obj, firstIndex,
				pageSize);
	}

	/**
	 * by HQL & page 查询
	 *
	 * @param hql hql语句
	 * @param countHql 总计查询hql
	 * @return
	 */
	public List<?> findByHQL(String hql,String countHql){
		List<?> list = null;
		try{
	     	// 获取分页信息
	     	PageBean pageBean = CommandContext.getPageBean();
	     	//未传入统计hql时，根据hql生成
	     	if(countHql==null){
	     		// For example, "from Order o where o.state = 1" becomes "select count(*) from
	     		// Order o where o.state = 1"; this only works for HQL that starts with its from
	     		// clause.
	     		countHql = "select count(*) " + hql;
	     	}
			//取得总记录数
			int totalRows = Integer.parseInt(getHibernateTemplate().find(countHql).get(0).toString());
			pageBean.setTotalRows(totalRows);
			// 取得第一页起始位置
			int firstIndex = 0;
			int maxIndex = 0;
			// A non-zero lastIndex selects an explicit window: startIndex 5 and lastIndex 15 fetch
			// 10 rows from offset 5. Otherwise the window is the current page, ending at
			// currentPage * pageSize.
			if(pageBean.getLastIndex()!=0){
				firstIndex = pageBean.getStartIndex();
				maxIndex = pageBean.getLastIndex();
			}else{
				firstIndex= pageBean.getStartOfPage(pageBean.getCurrentPage(), pageBean.getPageSize());
				maxIndex = pageBean.getCurrentPage()*pageBean.getPageSize();
			}
			//Hibernate的起始索引
			final int hibernateFirstIndex = firstIndex;
			//Hibernate的取得最大记录数-firstIndex
			final int hibernateMaxIndex = maxIndex-firstIndex;
			list = getHibernateTemplate().executeFind(new HibernateCallback(){
				public Object doInHibernate(Session session)
				throws HibernateException, SQLException {
					Query query = session.createQuery(hql);
					// 取得第一页起始位置
			     	query.setFirstResult(hibernateFirstIndex);
			     	// 取得每页记录数
			     	query.setMaxResults(hibernateMaxIndex);
					return query.list();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			throw e;
		}finally{
			// The HQL is logged whether the query succeeded or failed.
			logger.info(hql);
		}
		return list;
	}
	
	/**
	 * by HQL 查询
	 *
	 * @param hql hql语句
	 * @return
	 */
	public List<?> findByHQL(String hql){
		// Unpaged: returns every row the HQL selects and leaves the PageBean untouched.
		return getHibernateTemplate().find(hql); 
	}

	 /**
	 * FIND BY Primary Key 方法返回class mappingName
	 *
	 * @param mappingName hibernate映射类Class对象
	 * @param mappingKey 主键值
	 */
	public Object findByID(Class mappingName, String mappingKey){
		// HibernateTemplate.get returns null when no row has that key; the key is passed as a
		// String, so it must match the entity's identifier type.
		return getHibernateTemplate().get(mappingName , mappingKey);
	}

	/**
	 * 执行SQL语句，返回序列值
	 *
	 * @param sql
	 * @return
	 */
	public Object getUniqueIntergerBySQL(String sql){
		// Runs native SQL on the DAO's current session; uniqueResult yields null for no row and
		// throws when more than one row comes back.
		return getSession().createSQLQuery(sql).uniqueResult();
	}
}
