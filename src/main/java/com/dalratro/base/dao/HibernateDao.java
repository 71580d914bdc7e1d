package com.dalratro.base.dao;

import java.util.List;

/**
 *
 *  hibernate访问接口
 */
public interface HibernateDao {

	/**
	 * 分页方法
	 *
	 * @param obj 列表显示对象
	 * @return
	 */
	public List<?> findByPage(Object obj);

	/**
	 * 删除方法(记录日志)
	 * @param mappingBean 需要进行删除操作的hibernate映射类对象
	 */
	public void delete(Object mappingBean);

	/**
	 * 删除方法(可设置是否记录日志)
	 * @param mappingBean 需要进行删除操作的hibernate映射类对象
	 */
	public void delete(Object mappingBean, boolean isRecordLog);

	/**
	 * 删除方法(假删除)
	 *
	 * @param mappingBean 当前删除对象
	 */
	public void fakeDelete(Object mappingBean);

	/**
	 * 新增方法(记录日志)
	 * @param mappingBean 需要进行新增操作的hibernate映射类对象
	 */
	public void add(Object mappingBean);

	/**
	 * 新增方法(可设置是否记录日志)
	 * @param mappingBean 需要进行新增操作的hibernate映射类对象
	 */
	public void add(Object mappingBean, boolean isRecordLog);

	/**
	 * 更新方法(记录日志)
	 * @param mappingBean 需要进行更新操作的hibernate映射类对象
	 */
	public void update(Object mappingBean);

	/**
	 * 更新方法(可设置是否记录日志)
	 * @param mappingBean 需要进行更新操作的hibernate映射类对象
	 */
	public void update(Object mappingBean, boolean isRecordLog);

	/**
	 * by example & page查询
	 * @param obj 提供查询的hibernate映射类对象
	 * @return
	 */
	public List<?> findByExampleAndPage(Object obj);

	/**
	 * by HQL & page 查询
	 *
	 * @param hql hql语句
	 * @param hqlCount 统计hql语句
	 * @return
	 */
	public List<?> findByHQL(String hql,String hqlCount);

	/**
	 * by HQL 查询
	 *
	 * @param hql hql语句
	 * @return
	 */
	public List<?> findByHQL(String hql);

	/**
	 * FIND BY Primary Key
	 * 
	 * @param mappingName hibernate映射类Class对象
	 * @param mappingKey 主键值
	 * @return
	 */
	public Object findByID(Class<?> mappingName, String mappingKey);

	/**
	 * 执行SQL语句，返回唯一结果,一般是序列值
	 * @param sql
	 * @return
	 */
	public Object getUniqueIntergerBySQL(String sql);
}
