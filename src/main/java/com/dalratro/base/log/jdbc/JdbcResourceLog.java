/*
 * Parses an INSERT, UPDATE or DELETE statement into a DBInfoBean holding the table name, its
 * primary-key columns and their values, and the column/value pairs the statement touches. The
 * constructor upper-cases the text outside single quotes and picks a parser by the leading
 * keyword. Each parser fills the parallel colNames/colValues arrays, masking inner commas with
 * replaceSplit, and then calls setPkColumnValues to normalise the values and pick out key values.
 * Key columns, and column lists for INSERT statements without one, come from Oracle dictionary
 * views through jdbcDataDao. setNextInfo later lays the parsed pairs over the bean's prior values.
 */
package com.dalratro.base.log.jdbc;

import com.dalratro.base.bean.DBInfoBean;
import com.dalratro.base.log.ResourceLogImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class JdbcResourceLog extends ResourceLogImpl {
    
    
    
    /**
     * After parsing this holds the upper-cased copy of the statement, which every parser searches
     * for keywords.
     */
    private String sql;
    
    
    /**
     * Filled by the parsers so that index i of colNames pairs with index i of colValues; both stay
     * null when built from a ready bean, which setNextInfo checks.
     */
    private String[] colNames;
    private String[] colValues;
    
    
    /**
     * Parsing and dictionary queries run inside the constructor, so jdbcDataDao must already be
     * usable here.
     */
    public JdbcResourceLog(String sql) {
        this.sql = sql;
        dbInfoBean = getTableInfoBySql();
    }
    
    
    
    public JdbcResourceLog(DBInfoBean logBean){
        this.dbInfoBean=logBean;
    }
    
    
    @Override
    public DBInfoBean setNextInfo() {
        // 直接设置的日志bean没有sql可解析，沿用其变更后信息
        if (colNames == null) {
            return dbInfoBean;
        }
        // Example: preInfo {ID=1, NAME=old} with UPDATE T SET NAME='new' WHERE ID=1 gives {ID=1,
        // NAME=new}; prior key order is kept and new columns are appended.
        LinkedHashMap<String, Object> nextInfoMap = new LinkedHashMap<String, Object>();
        Object[] preColNames = new Object[0];
        //获取之前的属性值,如果为插入，则等于空
        if (!"INSERT".equals(dbInfoBean.getOperateType())) {
            // For UPDATE and DELETE the prior values must already be set on the bean, since a null
            // map throws here.
            Map<String, Object> preInfoMap = dbInfoBean.getPreInfo();
            preColNames = preInfoMap.keySet().toArray();
            for (int i = 0; i < preColNames.length; i++) {
                nextInfoMap.put(String.valueOf(preColNames[i]), preInfoMap.get(preColNames[i]));
            }
        }
        //用sql语句中解析出的列值覆盖之前的属性值
        for (int i = 0; i < colNames.length; i++) {
            nextInfoMap.put(colNames[i], colValues[i]);
        }
        dbInfoBean.setNextInfo(nextInfoMap);
        return dbInfoBean;
    }
    
    
    /**
     * 通过sql获取日志记录所需要的保存信息
     * @return
     */
    private DBInfoBean getTableInfoBySql() {
        // 只将引号外的关键字、表名和列名转为大写，引号内的值保持原样
        String[] quoteParts = sql.split("'", -1);
        // Limit -1 keeps empty pieces, so even indexes are always outside quotes. Example: update
        // t set n='a,b' where id=1 becomes UPDATE T SET N='a,b' WHERE ID=1.
        for (int i = 0; i < quoteParts.length; i += 2) {
            quoteParts[i] = quoteParts[i].toUpperCase();
        }
        sql = StringUtils.join(quoteParts, "'");
        dbInfoBean = new DBInfoBean();
        // Any statement not starting with INSERT or UPDATE is parsed as a DELETE.
        if (sql.trim().startsWith("INSERT")) {
            // 解析sql语句
            setInsertTableInfo();
        } else if (sql.trim().startsWith("UPDATE")) {
            setUpdateTableInfo();
        } else {
            setDeleteTableInfo();
        }
        return dbInfoBean;
    }
    
    
    
    private void setDeleteTableInfo(){
        operateType = "DELETE";
        /*
         * 从sql语句中获取操作的表名
         */
        int fromIndex = sql.indexOf("FROM");
        String deleteSql = "";
        if(fromIndex>0){
            deleteSql = sql.substring(fromIndex+4).trim();
        }else{
            deleteSql = sql.substring(sql.indexOf("DELETE")+6).trim();
        }
        // The table name ends at the first space, so it must be followed by one or substring
        // throws.
        String tableName = deleteSql.substring(0, deleteSql.indexOf(" "));
        dbInfoBean.setTableName(tableName);
        dbInfoBean.setPkColumns(queryPkColumns(tableName));
        /*
         * 从sql语句中获取操作列的名称及其对应的值
         */
        deleteSql = deleteSql.substring(deleteSql.indexOf("WHERE") + 5).trim();
        // Example: T_USER WHERE ID=5 AND CODE IN ('X') leaves two conditions, names ID and CODE,
        // values 5 and ('X'). Each condition must contain = or IN, otherwise index 1 below throws.
        String[] deleteColumnArray = deleteSql.split(" AND ");
        colNames = new String[deleteColumnArray.length];
        colValues = new String[deleteColumnArray.length];
        for (int i = 0; i < deleteColumnArray.length; i++) {
            String[] colMapArray = deleteColumnArray[i].split("=| IN ", 2);
            colNames[i] = colMapArray[0].trim();
            colValues[i] = colMapArray[1].trim();
        }
        setPkColumnValues();
    }
    
    private void setUpdateTableInfo(){
        operateType = "UPDATE";
        /*
         * 从sql语句中获取操作的表名
         */
        String updateSql = sql.substring(sql.indexOf("UPDATE") + 6).trim();
        String tableName = updateSql.substring(0, updateSql.indexOf(" "));
        dbInfoBean.setTableName(tableName);
        dbInfoBean.setPkColumns(queryPkColumns(tableName));
        /*
         * 从sql语句中获取操作列的名称及其值
         */
        List<String> updateColumnList = new ArrayList<String>();
        // The SET part runs up to WHERE, so a WHERE clause is required. Example: SET NAME='a,b',
        // AGE=3 WHERE ID=1 gives NAME='a@_@b', AGE=3 and ID=1; condition columns land in colNames
        // too.
        String setSql = updateSql.substring(updateSql.indexOf("SET") + 3, updateSql.indexOf("WHERE")).trim();
        setSql = replaceSplit(setSql);
        updateColumnList.addAll(Arrays.asList(setSql.split(",")));
        String whereSql = updateSql.substring(updateSql.indexOf("WHERE") + 6).trim();
        updateColumnList.addAll(Arrays.asList(whereSql.split(" AND ")));
        colNames = new String[updateColumnList.size()];
        colValues = new String[updateColumnList.size()];
        for (int i = 0; i < updateColumnList.size(); i++) {
            // Limit 2 keeps any later = as part of the value.
            String[] colMapArray = updateColumnList.get(i).split("=", 2);
            colNames[i] = colMapArray[0].trim();
            colValues[i] = colMapArray[1].trim();
        }
        setPkColumnValues();
    }    
    
    private void setInsertTableInfo(){
        operateType = "INSERT";
        /*
         * 从sql语句中获取操作表名
         */
        String insertSql = sql.substring(sql.indexOf("INTO") + 4).trim();
        String tableName = insertSql.substring(0, insertSql.indexOf(" "));
        dbInfoBean.setTableName(tableName);
        dbInfoBean.setPkColumns(queryPkColumns(tableName));
        /*
         * 从sql语句中获取操作列的名称及其对应的值
         */
        String[] insertColumnArray = insertSql.split("VALUES", 2);
        // Values lie between the first ( and the last ) after VALUES: VALUES (1, 'a,b') yields 1
        // and 'a@_@b'.
        String colValuesStr = insertColumnArray[1].substring(insertColumnArray[1].indexOf("(") + 1,
                insertColumnArray[1].lastIndexOf(")"));
        colValuesStr  = replaceSplit(colValuesStr );
        colValues = colValuesStr.split(",");
        // 如果sql中用"("和")"给出了字段名列表则直接解析，否则查询该表的全部字段
        if (insertColumnArray[0].indexOf("(") > 0) {
            String insertColNamesStr = insertColumnArray[0];
            colNames = insertColNamesStr.substring(insertColNamesStr.indexOf("(") + 1,
                    insertColNamesStr.indexOf(")")).trim().split("\\s*,\\s*");
        } else {
            // Values are paired with names by position, so without a column list they must follow
            // the table's column_id order.
            colNames = queryColumns(tableName);
        }
        // 获取主键字段及其值,在每次获取字段信息后必须调用
        setPkColumnValues();
    }
    
    
    private String replaceSplit(String colValuesStr){
        int openIndex = colValuesStr.indexOf("(");
        int closeIndex = colValuesStr.indexOf(")");
        // Runs only when a ( after index 0 has a ) after it; each group ends at its first ).
        if(closeIndex>openIndex&&openIndex>0){
            String callStr = colValuesStr.substring(openIndex,closeIndex+1);
            String beforeStr = colValuesStr.substring(0,openIndex);
            String afterStr = colValuesStr.substring(closeIndex+1);
            while(closeIndex>openIndex){
                colValuesStr = beforeStr.concat(callStr.replaceAll(",", "@_@")).concat(afterStr);
                // 替换后字符串变长，下一组括号的位置从替换后的")"算起
                closeIndex = colValuesStr.length() - afterStr.length() - 1;
                // The next pair is searched in afterStr and shifted past the current ); when
                // afterStr has neither bracket both indexes equal closeIndex and the loop ends.
                openIndex = afterStr.indexOf("(") + closeIndex+1;
                closeIndex = afterStr.indexOf(")") + closeIndex+1;
                callStr = colValuesStr.substring(openIndex,closeIndex+1);
                beforeStr = colValuesStr.substring(0,openIndex);
                afterStr = colValuesStr.substring(closeIndex+1);
            }
        }
        
        // 引号内的逗号也替换为@_@，引号外的逗号只分隔各值(或各赋值)
        String[] quoteParts = colValuesStr.split("'", -1);
        // Odd indexes of a quote split are the quoted parts.
        for (int i = 1; i < quoteParts.length; i += 2) {
            quoteParts[i] = quoteParts[i].replaceAll(",", "@_@");
        }
        return StringUtils.join(quoteParts, "'");
    }
    
        
    
    /**
     * Besides collecting key values it rewrites both arrays in place: T.ID becomes ID, and values
     * are unmasked and unquoted.
     */
    private void setPkColumnValues(){
        String[] pkColumns = dbInfoBean.getPkColumns();
        Integer[] pkColIndex = new Integer[pkColumns.length];
        String[] pkColumnValues = new String[pkColumns.length];
        for(int i=0;i<colNames.length;i++){
            String colName = colNames[i];
            if(colName.indexOf(".")>0){
                colNames[i] = colName.substring(colName.indexOf(".")+1);
            }
        }
        for (int i = 0; i < pkColumns.length; i++) {
            for (int j = 0; j < colNames.length; j++) {
                // Exact match, relying on the upper-casing in getTableInfoBySql; the first
                // matching column wins.
                if (pkColumns[i].equals(colNames[j])) {
                    pkColIndex[i] = j;
                    break;
                }
            }
        }
        
        for (int i = 0; i < colValues.length; i++) {
            String colValue = colValues[i].trim();
            int splitIndexLeft = colValue.indexOf("(");
            int splitIndexRight = colValue.indexOf(")");
            // A value with ( after index 0 is reduced to its first argument, so NVL(A@_@0) becomes
            // A; ('X') keeps its brackets and ends as (X).
            if(splitIndexLeft > 0 && splitIndexRight > 0){
                colValue = colValue.substring(splitIndexLeft + 1, splitIndexRight);
                int splitIndex = colValue.indexOf("@_@");
                if(splitIndex>0){
                    colValue = colValue.substring(0, splitIndex);
                }
            }
            colValue=colValue.replaceAll("@_@",",");
            colValues[i] = colValue.replaceAll("'","");
        }
        for (int i = 0; i < pkColumnValues.length; i++) {
            // A key column absent from the statement is recorded as the text null.
            pkColumnValues[i] = pkColIndex[i] != null ? colValues[pkColIndex[i]] : "null";
        }
        dbInfoBean.setPkColumnValues(pkColumnValues);
    }
    
    
    
    /**
     * Reads key columns (constraint type P) from user_constraints and user_cons_columns; tableName
     * is compared as given. No rows gives an empty array and so no key values.
     */
    private String[] queryPkColumns(String tableName){
        StringBuffer sqlSb = new StringBuffer();
        sqlSb.append("select cu.owner, cu.constraint_name, cu.table_name, cu.column_name")
                .append(" from user_cons_columns cu,user_constraints au")
                .append(" where cu.constraint_name = au.constraint_name")
                .append(" and au.constraint_type='P' and au.table_name='"+tableName+"'");
        List<Map<String,String>> pkColumnInfos = jdbcDataDao.queryForList(sqlSb.toString());
        if(pkColumnInfos.size()==0){
            return new String[0];
        }
        String[] pkCols = new String[pkColumnInfos.size()];
        for(int i=0;i<pkColumnInfos.size();i++){
            pkCols[i] = pkColumnInfos.get(i).get("COLUMN_NAME");
        }
        return pkCols;
    }
    
    
    
    /**
     * Lists the table's columns ordered by column_id; only COLUMN_NAME is read from each row.
     */
    private String[] queryColumns(String tableName){
        StringBuffer sqlSb = new StringBuffer();
        sqlSb.append("select t.column_name, c.comments, t.data_type, t.data_length, t.nullable, t.column_id, t.low_value, t.high_value")
                .append(" from user_tab_columns t,user_col_comments c")
                .append(" where t.table_name=c.table_name and t.column_name=c.column_name and t.table_name='"+tableName+"'")
                .append(" order by column_id");
        List<Map<String,String>> columns = jdbcDataDao.queryForList(sqlSb.toString());
        if(columns.size()==0){
            return new String[0];
        }
        String[] rtnCols = new String[columns.size()];
        for(int i=0;i<columns.size();i++){
            rtnCols[i] = columns.get(i).get("COLUMN_NAME");
        }
        
        return rtnCols;
    }
    
    
}
