/*
 * Runs SQL through a Spring JdbcTemplate, which must be injected with setJdbcTemplate before use.
 * The query methods return rows as column-name maps and rethrow failures after logging them. The
 * write, procedure, batch and CLOB-update methods instead return "true" on success, or "ERROR:"
 * plus the message when a DataAccessException occurs. Write overloads funnel into modifyCommon or
 * deleteCommon, optionally recording a JdbcResourceLog first, and a logging failure is only
 * written to the logger so the statement still runs. findByPage wraps the given SQL in a count
 * query and a LIMIT window driven by the PageBean from CommandContext.
 */
package com.dalratro.base.dao.impl;

import com.dalratro.base.action.CommandContext;
import com.dalratro.base.bean.DBInfoBean;
import com.dalratro.base.bean.PageBean;
import com.dalratro.base.constants.BaseConstants;
import com.dalratro.base.dao.JdbcDataDao;
import com.dalratro.base.log.ResourceLog;
import com.dalratro.base.log.jdbc.JdbcResourceLog;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.jdbc.core.CallableStatementCreator;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.support.AbstractLobCreatingPreparedStatementCallback;
import org.springframework.jdbc.core.support.AbstractLobStreamingResultSetExtractor;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobCreator;
import org.springframework.jdbc.support.lob.LobHandler;
import org.springframework.util.FileCopyUtils;

/**
 * JDBC数据操作
 *
 */
public class JdbcDataDaoImpl implements JdbcDataDao {
	
	public static final Logger logger = Logger.getLogger(JdbcDataDaoImpl.class);

	private JdbcTemplate jdbcTemplate;
	
	/**
	 * 执行查询操作，返回List，无参数
	 */	
	public List<Map<String,String>> queryForList(String sql){
		return queryForList(sql, null);
	}	
			
	/**
	 * 带参数的执行查询操作，返回List
	 */
	public List<Map<String,String>> queryForList(String sql, String[] params){
		// Raw types are used because JdbcTemplate returns maps of Object values; numbers and dates
		// keep their JDBC types even though the declared map type says String.
		List rtnList = new ArrayList();
		try{
			// A null params array runs the statement with no bind values.
			rtnList = jdbcTemplate.queryForList(sql, params);
		}  
		catch(Exception e){
			logger.error(e);
			throw e;
		}
		finally{
			logger.info(sql);
		}
		return rtnList;
	}
	
	/**
	 * 执行查询操作，返回Map，无参数
	 */	
	public Map<String,String> queryForMap(String sql){
		return queryForMap(sql, null);
	}	
			
	/**
	 * 带参数的执行查询操作，返回Map
	 */
	public Map<String,String> queryForMap(String sql, String[] params){
		Map rtnMap = new HashMap();
		try{
			// No matching row raises EmptyResultDataAccessException, which becomes an empty map;
			// more than one row raises a different exception, which is logged and rethrown.
			rtnMap = jdbcTemplate.queryForMap(sql, params);
		}  
		catch(EmptyResultDataAccessException e){
			// 没有记录时返回空Map
		}
		catch(Exception e){
			logger.error(e);
			throw e;
		}
		finally{
			logger.info(sql);
		}
		return rtnMap;
	}
	
	/**
	 * 分页查询方法
	 */	
	public List<Map<String,String>> findByPage(String sql){
		return findByPage(sql, null);
	}
	
	/**
	 * 带参数的分页查询方法
	 */ 
	public List<Map<String,String>> findByPage(String sql, String[] params) {
		
		// 取得总行数
		PageBean pageBean = CommandContext.getPageBean();
		// The count runs only while totalRows is 0, so a PageBean that already holds a total skips
		// it; the original SQL becomes a derived table named total.
		if(pageBean.getTotalRows()==0){				
			String totalRowsSql =  "select count(1) from ("+sql+") as total";
		
			// The same params bind into the wrapped SQL, since wrapping adds no placeholders.
			int totalRows = queryForInt(totalRowsSql,params);		
			
			pageBean.setTotalRows(totalRows);
		}
		
		// 取得第一页起始位置
		int firstIndex = 0;
		int maxIndex = 0;
		// With lastIndex 0, currentPage 3 and pageSize 10, maxIndex is 30; if getStartOfPage
		// returns 20, the SQL ends with "limit 20,10", that is offset 20 and 10 rows. A non-zero
		// lastIndex uses the startIndex to lastIndex window instead.
		if(pageBean.getLastIndex()!=0){
			firstIndex = pageBean.getStartIndex();
			maxIndex = pageBean.getLastIndex();
		}else{
			firstIndex= pageBean.getStartOfPage(pageBean.getCurrentPage(), pageBean.getPageSize());
			maxIndex = pageBean.getCurrentPage()*pageBean.getPageSize();
		}
		// LIMIT offset,count is MySQL-style syntax, so the wrapped SQL must run on a database that
		// accepts it.
		String strSql = "select * from (" + sql + ") as total";
		// limit 起始位置,记录数
		strSql += " limit "+firstIndex+","+(maxIndex-firstIndex);
	
		return queryForList(strSql,params);	
		
	}
	
	/**
	 * 执行查询操作
	 * 查询单个数字  例如:count(，无参数
	 */				
	public int queryForInt(String sql){
		return queryForInt(sql, null);
	}	
			
	/**
	 * 带参数的查询方法
	 * 查询单个数字  例如:count(
	 */
	public int queryForInt(String sql, String[] params){
		int count = 0;
		try{
			// queryForInt expects one row with one numeric column; count is logged in finally,
			// which after a failure shows the initial 0.
			count = jdbcTemplate.queryForInt(sql, params);
		}
		catch(Exception e){
			logger.error(e);
			throw e;
		}
		finally{
			logger.info(sql);
			logger.info(count);
		}
		return count;
	}

		
	/**
	 * 更新操作的公共处理方法
	 */
	private String modifyCommon(String sql, String[] params){
		String rtnMsg = BaseConstants.BOOL_TRUE;	
		try {
			// Zero affected rows is not an error: the method still returns "true" and only logs a
			// warning. Only DataAccessException becomes an "ERROR:" message; other runtime
			// exceptions propagate.
			int rowCount = jdbcTemplate.update(sql, params);
			if(rowCount<=0){
				logger.warn("更新或删除记录为0.");
			}
		} catch (DataAccessException e) {	
			logger.error(e);
			rtnMsg = "ERROR:"+e.getMessage();
		}		
		finally {
			logger.info(sql);
		}	
		
		return rtnMsg;
	}
	
	/**
	 * 更新操作(记录日志)
	 */	
	public String modify(String sql){
		return modify(sql, true);
	}
		
	/**
	 * 带参数的更新操作 (记录日志)
	 */	
	public String modify(String sql, String[] params){
		return modify(sql, params, true);
	}
			
	/**
	 * 更新操作(可设置是否记录日志)
	 */	
	public String modify(String sql, boolean isRecordLog){				
		return modify(sql, null, isRecordLog);
	}
	
	/**
	 * 带参数的更新操作 （可以设置是否记录日志）
	 */
	public String modify(String sql, String[] params, boolean isRecordLog){		
		// The log entry is built from the SQL text and written before the update runs; any failure
		// while logging is logged and swallowed, so it never blocks the statement.
		if(isRecordLog){
			try{
				ResourceLog resourceLog = new JdbcResourceLog(sql);
				resourceLog.recordLog();
			}
			catch(Exception e){
				logger.error(e);				
			}			
		}
		return modifyCommon(sql, params);
	}			
	
	/**
	 * 更新操作(记录日志和补充信息)
	 */
	public String modify(String sql, DBInfoBean logBean){
		return modify(sql, null, logBean);		
	}
	
	/**
	 * 带参数的更新操作(记录日志和补充信息)
	 */
	public String modify(String sql, String[] params, DBInfoBean logBean){		
		try{
			// The log entry comes from the caller-filled DBInfoBean instead of the SQL text.
			ResourceLog resourceLog = new JdbcResourceLog(logBean);
			resourceLog.addLogData();
		}
		catch(Exception e){
			logger.error(e);				
		}			
		
		return modifyCommon(sql, params);
	}		
	
	/**
	 * 删除操作的公共处理方法
	 */
	private String deleteCommon(String sql, String[] params){
		String rtnMsg = BaseConstants.BOOL_TRUE;	
		try {			
			// Unlike modifyCommon, the affected row count is ignored, so deleting nothing raises
			// no warning.
			jdbcTemplate.update(sql, params);
			
		} catch (DataAccessException e) {	
			logger.error(e);
			rtnMsg = "ERROR:"+e.getMessage();
		}		
		finally {
			logger.info(sql);
		}	
		
		return rtnMsg;
	}
	
	/**
	 * 删除操作(记录日志)
	 */	
	public String delete(String sql){
		return delete(sql, true);
	}
	
	/**
	 * 带参数的删除操作 (记录日志)
	 */	
	public String delete(String sql, String[] params){
		return delete(sql, params, true);
	}
		
	/**
	 * 删除操作(可设置是否记录日志)
	 */	
	public String delete(String sql, boolean isRecordLog){		
		return delete(sql, null, isRecordLog);
	}
	
	/**
	 * 带参数的删除操作(可设置是否记录日志)	
	 */
	public String delete(String sql, String[] params, boolean isRecordLog){	
					
		if(isRecordLog){
			try{
				ResourceLog resourceLog = new JdbcResourceLog(sql);
				resourceLog.recordLog();
			}
			catch(Exception e){
				logger.error(e);				
			}			
		}	
		
		return deleteCommon(sql, params);		
	}	
	
	/**
	 * 删除操作(记录日志和补充信息)
	 */
	public String delete(String sql, DBInfoBean logBean){
		return delete(sql, null, logBean);
	}
	
	/**
	 * 带参数的删除操作(记录日志和补充信息)
	 */ 
	public String delete(String sql, String[] params, DBInfoBean logBean){
		try{
			ResourceLog resourceLog = new JdbcResourceLog(logBean);
			resourceLog.recordLog();
		}
		catch(Exception e){
			logger.error(e);				
		}			
		
		return deleteCommon(sql, params);
	}
		
	/**
	 * 假删除操作方法（记录日志）
	 */
	public String  fakeDelete(String sql){	
		return  fakeDelete(sql, null);
	}	
	
	/**
	 * 带参数假删除操作方法 (记录日志）
	 */
	public String  fakeDelete(String sql, String[] params){					
		
		try{
			// The change is recorded as an update log tagged DELETE; the statement then runs
			// through modify with logging off, so only this one entry is written.
			ResourceLog resourceLog = new JdbcResourceLog(sql);
			// 添加日志记录(删除)
			resourceLog.setOperateType(BaseConstants.RESOURCE_OPERATE_TYPE_DELETE);		
			resourceLog.recordUpdateLog();
		}
		catch(Exception e){
			logger.error(e);				
		}				
		
		return  modify(sql, params, false);
	}

	/**
	 * Stored Procedure 方法(无参数JUST EXCUTE)
	 */
	public String procedureExecute(String sql){
		String rtnMsg = BaseConstants.BOOL_TRUE;
		try {
			// Runs the text as a single statement with no parameters and no result handling.
			jdbcTemplate.execute(sql);
		} catch (DataAccessException e) {
			logger.error(e);
			rtnMsg = "ERROR:"+e.getMessage();			
		}	
		finally {
			logger.info(sql);
		}
		return rtnMsg;
	}

	/**
	 * Stored Procedure 方法(返回第一个输出参数的游标结果集)
	 */
	public ResultSet procedureExecuteReturnOnlyOneResult(String sql){

		// Expects a call whose first placeholder is an OUT cursor, for example "{call
		// some_proc(?)}".
		ResultSet rs = jdbcTemplate.execute(
	            new CallableStatementCreator() {
	                public CallableStatement createCallableStatement(Connection con)
	                                                                                throws SQLException {
	                    CallableStatement cs = null;
	                    try {
	                        cs = con.prepareCall(sql);
	                        // -10: Oracle游标类型
	                        cs.registerOutParameter(1,-10);
	                    } catch (SQLException e) {
							logger.error(e);
							// Closes the half-built statement before rethrowing, because the
							// template never received it and so cannot close it.
							JdbcUtils.closeStatement(cs);
							throw e;
	                    }
	                    return cs;
	                }
	            },
	            new CallableStatementCallback<ResultSet>() {
	                public ResultSet doInCallableStatement(CallableStatement cs) throws SQLException {
	                    ResultSet rs = null;
	                    try {
	                        cs.execute();
	                        // 语句和连接在返回后关闭，游标结果集复制为离线结果集返回
	                        CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
	                        // populate copies every row of the cursor into memory, so a large
	                        // result is held entirely on the heap.
	                        crs.populate((ResultSet) cs.getObject(1));
	                        rs = crs;
	                    } catch (SQLException e) {
						logger.error(e);
						throw e;
	                    }
	                    return rs;
	                }
	            });
		return  rs;
	}

	/**
	 * 执行批处理SQL语句
	 * @param sqls
	 * @return
	 */
	public String batchUpdate(String[] sqls){
		String rtnMsg = BaseConstants.BOOL_TRUE;
		try {
			// JdbcTemplate sends the statements as a JDBC batch when the driver supports batching;
			// the per-statement update counts are discarded.
			this.getJdbcTemplate().batchUpdate(sqls);
		} catch (DataAccessException e) {			
			logger.error(e);
			rtnMsg = "ERROR:"+e.getMessage();
		}			
		finally {
			// Logs the number of statements, for example 批处理sql数：3 for three statements.
			logger.info("批处理sql数："+sqls.length);
		}	
		
		return rtnMsg;
	}

	/**
	 * 获取CLOB字段
	 * @param clobColumnName CLOB字段名称
	 * @param idName 主键名称
	 * @param idValue 主键值
	 * @param tableName 表名称
	 * @return 取得CLOB字段
	 */
	public String getClob(String clobColumnName, String idName, String idValue, String tableName) {

		// sql语句
		String sql = "SELECT " + clobColumnName + " from " + tableName + " where " + idName + "=?";

		// Column, table and key-column names are concatenated into the SQL text, so they must be
		// plain identifiers; only idValue is bound. The extractor streams the CLOB of the matching
		// row into this StringWriter.
		final Writer writer = new StringWriter();
		final LobHandler lobHandler = new DefaultLobHandler();
		getJdbcTemplate().query(sql, new Object[] { idValue }, new AbstractLobStreamingResultSetExtractor() {
			protected void streamData(ResultSet rs) throws SQLException,
					IOException, DataAccessException {
				FileCopyUtils.copy(lobHandler.getClobAsCharacterStream(rs, clobColumnName), writer);
			}
		});

		return writer.toString();

	}

	/**
	 * 更新CLOB字段
	 * @param clobColumnName CLOB字段名称
	 * @param data 更新内容
	 * @param idName 主键名称
	 * @param idValue 主键值
	 * @param tableName 表名称
	 * @return 更新结果 成功 ：true 失败 ERROR:message
	 */
	public String updateClob(String clobColumnName ,
		final String data, String idName, final String idValue,String tableName){
		//更新结果
		String rtnMsg = BaseConstants.BOOL_TRUE;

		// Declared outside the try so that the finally block can log it.
		String sql = null;
		try{
			final LobHandler lobHandler = new DefaultLobHandler();

			// Placeholder 1 is the CLOB value and placeholder 2 is the key, matching the order
			// used in setValues below.
			sql = "UPDATE "+ tableName + " set "+clobColumnName+"=? WHERE " + idName + "=?";
			getJdbcTemplate().execute(sql, new AbstractLobCreatingPreparedStatementCallback(lobHandler) {

				protected void setValues(PreparedStatement ps, LobCreator lobCreator) throws SQLException {
					lobCreator.setClobAsString(ps, 1, data);
					ps.setString(2, idValue);
				}
			});
		} catch (DataAccessException e) {
			logger.error(e);
			rtnMsg = "ERROR:"+e.getMessage();
		}	
		
		finally {

			logger.info(sql);

		}	
		
		return rtnMsg;
		
	}
	
	/**
	 * Standalone entry point that loads a Spring context from the given XML file, fetches the
	 * systemManageDao bean and prints the result of a sysdate query.
	 */
	public static void main(String[] args) {

			ApplicationContext context = new FileSystemXmlApplicationContext("/src/xml/spring/applicationContext_systemManage.xml");
			JdbcDataDaoImpl sys= (JdbcDataDaoImpl)context.getBean("systemManageDao");

			System.out.println(sys.queryForList("select sysdate from dual"));
		}
	
	//get,set
	/**
	 * @return the jdbcTemplate
	 */
	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	/**
	 * @param jdbcTemplate the jdbcTemplate to set
	 */
	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		// The only place jdbcTemplate is assigned; it must run before any query or update.
		this.jdbcTemplate = jdbcTemplate;
	}
}
