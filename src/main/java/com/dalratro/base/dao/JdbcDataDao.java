package com.dalratro.base.dao;

import com.dalratro.base.bean.DBInfoBean;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * JDBC数据操作接口
 *
 */
public interface JdbcDataDao {
	
	//基本操作
	/**
	 * 执行查询操作，返回List
	 *
	 * @param sql 
	 * @return
	 */
	public List<Map<String, String>> queryForList(String sql);
		
	/**
	 * 带参数的执行查询操作，返回List
	 *
	 * @param sql
	 * @param params 参数
	 * @return
	 */
	public List<Map<String, String>> queryForList(String sql, String[] params);
	
	/**
	 * 执行查询操作，返回Map
	 *
	 * @param sql 
	 * @return
	 */
	public Map<String, String> queryForMap(String sql);
	
	/**
	 * 带参数的执行查询操作，返回Map
	 *
	 * @param sql
	 * @param params 参数
	 * @return
	 */
	public Map<String, String> queryForMap(String sql, String[] params);
		
	/**
	 * 分页查询方法,参数：sql-SQL语句
	 *
	 * @param sql
	 * @return
	 */
	public List<Map<String, String>> findByPage(String sql);

	/**
	 * 带参数的分页查询方法,参数：sql-SQL语句, params-参数
	 *
	 * @param sql
	 * @param params
	 * @return
	 */
	public List<Map<String, String>> findByPage(String sql, String[] params);
	
	/**
	 * 查询单个数字,SQL中count语句使用
	 *
	 * @param sql
	 * @return
	 */
	public int queryForInt(String sql);	
	
	/**
	 * 查询数字
	 *
	 * @param sql
	 * @param params 参数
	 * @return
	 */
	public int queryForInt(String sql, String[] params);


	/**
	 * 更新操作(记录日志)
	 *
	 * @param sql
	 * @return
	 */
	public String modify(String sql);	
	
	/**
	 * 带参数的更新操作 (记录日志)
	 *
	 * @param sql
	 * @param params 参数
	 * @return
	 */
	public String modify(String sql, String[] params);
	
	/**
	 * 更新操作(可设置是否记录日志)
	 *
	 * @param sql
	 * @param isRecordLog 是否需要记录日志 true:需要记录日志 false:不需要记录日志
	 * @return
	 */
	public String modify(String sql, boolean isRecordLog);
	
	/**
	 * 带参数的更新操作 （可以设置是否记录日志）
	 *
	 * @param sql
	 * @param params 参数
	 * @param isRecordLog 是否需要记录日志 true:需要记录日志 false:不需要记录日志
	 * @return
	 */
	public String modify(String sql, String[] params, boolean isRecordLog);	
	
	/**
	 * 更新方法(记录日志和补充信息）
	 *
	 * @param sql 
	 * @param logBean 操作记录bean
	 * @return
	 */
	public String modify(String sql, DBInfoBean logBean);	
	
	/**
	 * 带参数的更新方法 （记录日志和补充信息）
	 *
	 * @param sql 
	 * @param params 参数
	 * @param logBean 操作记录bean
	 * @return
	 */
	public String modify(String sql, String[] params, DBInfoBean logBean);		
	
	/**
	 * 删除操作方法（记录日志）
	 *
	 * @param sql sql语句
	 * @return
	 */
	public String delete(String sql);	
	
	/**
	 * 带参数删除操作方法 (记录日志）
	 *
	 * @param sql sql语句
	 * @param params 参数
	 * @return
	 */
	public String delete(String sql, String[] params);	
	
	/**
	 * 删除操作(可设置是否记录日志)
	 *
	 * @param sql
	 * @param isRecordLog 是否需要记录日志 true:需要记录日志 false:不需要记录日志
	 * @return
	 */
	public String delete(String sql, boolean isRecordLog);	
	
	/**
	 * 带参数的删除操作 (可设置是否记录日志)
	 *
	 * @param sql
	 * @param params 参数
	 * @param isRecordLog 是否需要记录日志 true:需要记录日志 false:不需要记录日志
	 * @return
	 */
	public String delete(String sql, String[] params, boolean isRecordLog);
	
	/**
	 * 删除操作（记录日志和补充信息）
	 *
	 * @param sql 
	 * @param logBean 操作记录bean
	 * @return
	 */
	public String delete(String sql, DBInfoBean logBean);
	
	/**
	 * 带参数的删除操作（记录日志和补充信息）
	 *
	 * @param sql 
	 * @param params 参数
	 * @param logBean 操作记录bean
	 * @return
	 */
	public String delete(String sql, String[] params, DBInfoBean logBean);		

	/**
	 * 假删除操作方法（记录日志）
	 *
	 * @param sql sql语句
	 * @return
	 */
	public String fakeDelete(String sql);	
	
	/**
	 * 带参数假删除操作方法 (记录日志）
	 *
	 * @param sql sql语句
	 * @param params 参数
	 * @return
	 */
	public String fakeDelete(String sql, String[] params);	

	/**
	 * 执行存储过程，返回成功或ERROR
	 *
	 * @param sql 调用存储过程SQL语句
	 * @return
	 */
	public String procedureExecute(String sql);

	/**
	 * 获取参数ResultSet的执行SQL
	 *
	 * @param sql 调用存储过程SQL语句
	 * @return
	 */
	public ResultSet procedureExecuteReturnOnlyOneResult(String sql);

	/**
	 * 执行批处理SQL语句
	 *
	 * @param sqls
	 * @return
	 */
	public String batchUpdate(String[] sqls);
	
	/**
	 * 获取CLOB字段
	 *
	 * @param clobColumnName CLOB字段名称
	 * @param idName 主键名称
	 * @param idValue 主键值
	 * @param tableName 表名称
	 * @return 取得CLOB字段
	 */
	public String getClob(String clobColumnName, String idName, String idValue, String tableName);

	/**
	 *  更新CLOB字段
	 *
	 * @param clobColumnName CLOB字段名称
	 * @param data 更新内容
	 * @param idName 主键名称
	 * @param idValue 主键值
	 * @param tableName 表名称
	 * @return 更新结果 成功 ：true 失败 ERROR:message
	 */
	public String updateClob(String clobColumnName, String data, String idName, String idValue, String tableName);
	
	/**
	 * 获取JdbcTemplate
	 *
	 * @return
	 */
	public JdbcTemplate getJdbcTemplate();
}
