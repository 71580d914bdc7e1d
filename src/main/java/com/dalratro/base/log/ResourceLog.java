/*
 * Declares how one data change is recorded as a resource log entry: set the operation type,
 * capture the row's state before and after the change, then write the log record.
 */
package com.dalratro.base.log;

import com.dalratro.base.bean.DBInfoBean;

public interface ResourceLog {
    /**
     *  记录日志
     */
    public void recordLog();

    /**
     * 记录新增数据
     */
    public void recordInsertLog();

    /**
     * 记录删除数据
     */
    public void recordDeleteLog();

    /**
     * 记录更新数据
     */
    public void recordUpdateLog();

    /**
     * 新增资源日志
     */
    public void addLogData();

    /**
     * 设置变更前资源信息
     */
    public void setPreInfo();

    /**
     * 设置变更后资源信息
     */
    public DBInfoBean setNextInfo();

    /**
     * 设置日志记录类型
     * @param operateType 操作类型(INSERT|UPDATE|DELETE)
     */
    public void setOperateType(String operateType);
}
