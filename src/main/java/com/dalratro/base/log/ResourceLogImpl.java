/*
 * Records a change to one table row as a row in cfg_resource_log. recordLog picks the insert,
 * update or delete path, and each path fills the shared DBInfoBean in a fixed order. First it
 * fixes the type. Then it captures the before state (update, delete) by querying the row by
 * primary key, and the after state (insert, update) through the subclass's setNextInfo. Last,
 * addLogData turns both states into text and inserts one log row with the logged-in user. A
 * subclass must supply setNextInfo and set dbInfoBean before recordLog is called.
 */
package com.dalratro.base.log;

import com.dalratro.base.action.CommandContext;
import com.dalratro.base.bean.DBInfoBean;
import com.dalratro.base.bean.UserBean;
import com.dalratro.base.cache.dictitem.DictItem;
import com.dalratro.base.dao.JdbcDataDao;
import com.dalratro.base.util.GUID;
import com.dalratro.base.util.SpringContextUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;

/**
 * 资源操作日志记录实现类
 */
public abstract class ResourceLogImpl implements ResourceLog {
    private final static Logger logger = Logger.getLogger(ResourceLogImpl.class);

    /**
     * jdbcTemplate
     */
    protected static JdbcDataDao jdbcDataDao;
    /**
     * 操作类型(INSERT|UPDATE|DELETE)
     */
    protected String operateType;
    /**
     * 数据相关信息
     */
    protected DBInfoBean dbInfoBean;

    public ResourceLogImpl() {
        // The DAO field is static, so all instances share it and each new instance loads it again
        // from the Spring context.
        jdbcDataDao = (JdbcDataDao) SpringContextUtil.getBean("jdbcDataDao");
    }

    /**
     * 记录日志
     */
    public void recordLog() {
        // The type set on the bean (setOperateType) wins over the one parsed from the SQL. Any type
        // other than INSERT or UPDATE, including null, takes the delete path.
        String type = StringUtils.defaultIfEmpty(dbInfoBean.getOperateType(), operateType);
        if ("INSERT".equals(type)) {
            //新增数据
            recordInsertLog();
        } else if ("UPDATE".equals(type)) {
            //更新操作
            recordUpdateLog();
        } else  {
            //删除操作
            recordDeleteLog();
        }
    }

    /**
     * 记录新增数据
     */
    public void recordInsertLog() {
        // The type goes through setOperateType, so a type already on the bean is kept. It must be
        // set before setNextInfo, which reads it to decide whether to start from the before state.
        setOperateType("INSERT");
        setNextInfo();
        addLogData();
    }

    /**
     * 记录删除数据
     */
    public void recordDeleteLog() {
        setOperateType("DELETE");
        setPreInfo();
        addLogData();
    }

    /**
     * 记录更新数据
     */
    public void recordUpdateLog() {
        setOperateType("UPDATE");
        // The before state is captured first because setNextInfo may copy it and use its values
        // for columns it does not read itself.
        setPreInfo();
        setNextInfo();
        addLogData();
    }

    @Override
    public void addLogData() {
        StringBuffer sqlSb = new StringBuffer();
        HttpSession session = CommandContext.getGlobalSession();
        // With no logged-in user in the session, no log row is written and only an error is
        // logged.
        UserBean userBean = (UserBean) session.getAttribute("LOGIN_USER");
        if (userBean != null) {
            // Key names and values are joined with commas, e.g. columns {"ID","CODE"} give
            // "ID,CODE".
            String pkColumns=parsePkColumns(dbInfoBean.getPkColumns());
            String pkColumnsValue=parsePkColumns(dbInfoBean.getPkColumnValues());
            String preInfoStr=parseDataInfo(dbInfoBean.getPreInfo(),dbInfoBean.getTableName());
            String nextInfoStr=parseDataInfo(dbInfoBean.getNextInfo(),dbInfoBean.getTableName());
            sqlSb.append("insert into cfg_resource_log")
                    .append("(LOG_ID,TABLE_NAME,TABLE_COMMENT,PK_COL_NAME,PK_COL_VALUE,PRE_INFO,NEXT_INFO,OPERATE_TYPE,USER_NAME,UNIT_ID) values(")
                    .append("?,?,?,?,?,?,?,?,?,?)");
            // 值以绑定参数传入，null 按原样写为 "null"
            Object[] params = {
                    String.valueOf(new GUID()),
                    String.valueOf(dbInfoBean.getTableName()),
                    String.valueOf(DictItem.getDictItemName(dbInfoBean.getTableName(), dbInfoBean.getTableName())),
                    String.valueOf(pkColumns),
                    String.valueOf(pkColumnsValue),
                    String.valueOf(preInfoStr),
                    String.valueOf(nextInfoStr),
                    String.valueOf(dbInfoBean.getOperateType()),
                    String.valueOf(userBean.getUserName()),
                    String.valueOf(userBean.getBelongNode())};
            try {
                // A database failure is only logged here, so the exception never reaches the
                // caller of recordLog.
                jdbcDataDao.getJdbcTemplate().update(sqlSb.toString(), params);
            } catch (DataAccessException e) {
                logger.error(e.toString());
            }
        }else {
            logger.error("未登陆或未配置登陆拦截器,记录日志失败。");
        }
    }
    public void setPreInfo(){
        dbInfoBean.setPreInfo(queryDataInfo());
    }

    @Override
    public void setOperateType(String operateType) {
        // Only the first type set on the bean is kept. Later calls, including the ones made by the
        // record methods, leave it unchanged.
        if (StringUtils.isEmpty(dbInfoBean.getOperateType())){
            dbInfoBean.setOperateType(operateType);
        }
    }

    public abstract DBInfoBean setNextInfo();

    /**
     * 查询当前数据信息
     * @return 当前数据，无数据时返回空Map
     */
    public Map<String,Object> queryDataInfo(){
        // With no key value there is no row to look up, so the before state is an empty map.
        if (dbInfoBean.getPkColumnValues().length==0){
            return new LinkedHashMap<String,Object>();
        }
        //构造查询SQL语句
        StringBuffer sqlSb = new StringBuffer();
        // With key columns {"ID","CODE"} this builds "select * from T where rownum = 1 and ID=?
        // and CODE=?" and binds each value as a string. The value array must be at least as long
        // as the column array.
        sqlSb.append("select * from ").append(dbInfoBean.getTableName())
                .append(" where rownum = 1");
        Object[] pkValues = new Object[dbInfoBean.getPkColumns().length];
        for (int i=0;i<dbInfoBean.getPkColumns().length;i++){
            sqlSb.append(" and ").append(dbInfoBean.getPkColumns()[i]).append("=?");
            pkValues[i] = String.valueOf(dbInfoBean.getPkColumnValues()[i]);
        }
        // Only the first matching row is used, and no match gives an empty map.
        List<Map<String,Object>> dataList = jdbcDataDao.getJdbcTemplate().queryForList(sqlSb.toString(), pkValues);
        if (dataList.size() > 0){
            return dataList.get(0);
        }else {
            return new LinkedHashMap<String, Object>();
        }
    }

    private String parseDataInfo(Map<String,?> dataInfo,String tableName) {
        StringBuffer dataInfoSb = new StringBuffer();
        if (dataInfo != null) {
            for (String colName : dataInfo.keySet()) {
                String colValue = String.valueOf(dataInfo.get(colName));
                String colComment = DictItem.getDictItemName(tableName,colName);
                dataInfoSb.append("@_@").append(colComment).append("[").append(colName).append("]:").append(colValue);
            }
            if (dataInfoSb.length() > 0){
                return dataInfoSb.substring("@_@".length());
            }
        }
        return dataInfoSb.toString();
    }

    /**
     * Expects a non-null array; an empty array gives an empty string.
     */
    private String parsePkColumns(String[] pkColumns){
        StringBuffer pkColsSb = new StringBuffer();
        for (int i=0;i<pkColumns.length;i++){
            pkColsSb.append(",").append(pkColumns[i]);
        }
        if (pkColsSb.length() > 0){
            return pkColsSb.substring(",".length());
        }
        return pkColsSb.toString();
    }
}
