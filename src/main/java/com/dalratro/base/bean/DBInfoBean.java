/*
 * Carries what a DAO needs to write one resource log row: table, operate type, primary key columns
 * with their values, and the row's values before and after the change. Callers such as
 * DictItemAction.save fill it and pass it together with the statement.
 */
package com.dalratro.base.bean;

import java.util.Map;

/**
 * 数据库操作信息，用于记录资源日志
 */
public class DBInfoBean {

	/** 表名 **/
	private String tableName;

	/** 操作类型(INSERT|UPDATE|DELETE) **/
	private String operateType;

	/** 主键字段 **/
	private String[] pkColumns;

	/** 主键值 **/
	private String[] pkColumnValues;

	/** 变更前信息 **/
	private Map<String, Object> preInfo;

	/** 变更后信息 **/
	private Map<String, Object> nextInfo;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getOperateType() {
		return operateType;
	}

	/**
	 * The DAO tests also pass RESTORE here and see it logged as given.
	 */
	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}

	public String[] getPkColumns() {
		return pkColumns;
	}

	/**
	 * pkColumns and pkColumnValues pair up by index, as in DictItemAction: GROUPID with the group,
	 * ITEMID with the item.
	 */
	public void setPkColumns(String[] pkColumns) {
		this.pkColumns = pkColumns;
	}

	public String[] getPkColumnValues() {
		return pkColumnValues;
	}

	public void setPkColumnValues(String[] pkColumnValues) {
		this.pkColumnValues = pkColumnValues;
	}

	public Map<String, Object> getPreInfo() {
		return preInfo;
	}

	/**
	 * Keeps the caller's map reference without copying; a LinkedHashMap keeps the logged columns
	 * in insertion order.
	 */
	public void setPreInfo(Map<String, Object> preInfo) {
		this.preInfo = preInfo;
	}

	public Map<String, Object> getNextInfo() {
		return nextInfo;
	}

	public void setNextInfo(Map<String, Object> nextInfo) {
		this.nextInfo = nextInfo;
	}
}
