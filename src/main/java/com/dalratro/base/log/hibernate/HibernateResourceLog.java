/*
 * Builds the after state for resource logging from Hibernate mapping metadata. An instance is made
 * from a mapped entity (table and key read from the entity), from a delete HQL string (table and
 * key value parsed from its text), or from a ready DBInfoBean. setNextInfo turns the entity's
 * mapped properties into a map from column to value. putPropertyValue converts each value to text:
 * associations become the related entity's identifier, booleans become 1 or 0, and dates become
 * formatted strings. The SessionFactory sits in a static field shared by all instances.
 */
package com.dalratro.base.log.hibernate;

import com.dalratro.base.bean.DBInfoBean;
import com.dalratro.base.log.ResourceLogImpl;
import com.dalratro.base.util.DateUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.EntityMode;
import org.hibernate.SessionFactory;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.hibernate.type.BooleanType;
import org.hibernate.type.DateType;
import org.hibernate.type.Type;

public class HibernateResourceLog extends ResourceLogImpl {
    private final static Logger logger = Logger.getLogger(HibernateResourceLog.class);

    /**
     * sessionFactory
     */
    private static SessionFactory sessionFactory;
    /**
     * 操作对象
     */
    private Object object;

    public HibernateResourceLog(SessionFactory sessionFactory, Object object) {
        // The factory field is static, so this replaces the factory used by every instance.
        HibernateResourceLog.sessionFactory = sessionFactory;
        this.object = object;
        dbInfoBean = getTableInfoByObj();
    }

    /**
     * 通过删除HQL(delete from Entity where property = value and ...)解析表名，主键名称，主键值
     *
     * @param sessionFactory sessionFactory
     * @param hql 删除HQL
     */
    public HibernateResourceLog(SessionFactory sessionFactory, String hql) {
        HibernateResourceLog.sessionFactory = sessionFactory;
        // For "delete from User where id = '5'", the text after FROM (found in any case) is "User
        // where id = '5'". Its first word, "User", is the entity name, which getImportedClassName
        // maps to the mapped class name for the metadata lookup.
        String deleteHql = hql.substring(hql.toUpperCase().indexOf("FROM") + 4).trim();
        String entityName = deleteHql.split("\\s+")[0];
        AbstractEntityPersister classMetadata = (AbstractEntityPersister) sessionFactory.getClassMetadata(
                ((SessionFactoryImplementor) sessionFactory).getImportedClassName(entityName));
        dbInfoBean = new DBInfoBean();
        dbInfoBean.setTableName(classMetadata.getTableName());
        dbInfoBean.setPkColumns(classMetadata.getIdentifierColumnNames());
        // 主键不在条件中时记录"null"
        String pkValue = "null";
        // Conditions are split on AND in any case. When a condition's left side equals the
        // identifier property name, its right side with single quotes removed becomes the key, so
        // "id = '5'" gives "5". Only one key value is stored, whatever the number of identifier
        // columns.
        String whereHql = deleteHql.substring(deleteHql.toUpperCase().indexOf("WHERE") + 5).trim();
        for (String condition : whereHql.split("(?i)\\s+AND\\s+")) {
            String[] colMapArray = condition.split("=", 2);
            if (classMetadata.getIdentifierPropertyName().equals(colMapArray[0].trim())) {
                pkValue = colMapArray[1].trim().replaceAll("'", "");
            }
        }
        dbInfoBean.setPkColumnValues(new String[] { pkValue });
    }

    /**
     * 直接设置记录日志bean
     *
     * @param logBean 日志数据bean
     */
    public HibernateResourceLog(DBInfoBean logBean) {
        // Sets neither object nor sessionFactory; setNextInfo keeps the bean's own after state.
        dbInfoBean = logBean;
    }

    @Override
    public DBInfoBean setNextInfo() {
        // 直接设置的日志bean没有映射对象可解析，沿用其变更后信息
        if (object == null) {
            return dbInfoBean;
        }
        LinkedHashMap<String,Object> nextInfoMap = new LinkedHashMap<String, Object>();
        // For update and delete, the map starts as a copy of the before state, so columns not
        // handled below keep their old values. This needs setPreInfo to have run first.
        if (!("INSERT".equals(dbInfoBean.getOperateType()))) {
            Map<String,Object> preInfoMap = dbInfoBean.getPreInfo();
            Object[] preColNames = preInfoMap.keySet().toArray();
            for (int i=0;i<preColNames.length;i++){
                nextInfoMap.put(String.valueOf(preColNames[i]),preInfoMap.get(preColNames[i]));
            }
        }
        try {
            AbstractEntityPersister classMetadata = (AbstractEntityPersister) sessionFactory.getClassMetadata(object.getClass());
            String pkPropertyName = classMetadata.getIdentifierPropertyName();
            // The identifier is written under the first identifier column only, and it is skipped
            // when its type is a collection.
            if (!(classMetadata.getPropertyType(pkPropertyName).isCollectionType())){
                String[] pkColumns = classMetadata.getIdentifierColumnNames();
                String pkPropertyValue = BeanUtils.getProperty(object,pkPropertyName);
                nextInfoMap.put(pkColumns[0],pkPropertyValue);
            }
            String[] propertyNames = classMetadata.getPropertyNames();
            boolean[] isUpdateFlags = classMetadata.getPropertyUpdateability();
            boolean[] isInsertFlags = classMetadata.getPropertyInsertability();
            for(int i=0;i<propertyNames.length;i++){
                String propertyName = propertyNames[i];
                String[] propertyColumns = classMetadata.getPropertyColumnNames(propertyName);
                // Properties that are both insertable and updatable, or every property on insert,
                // are read from the entity. The others take the before value of their first
                // column.
                if((isUpdateFlags[i] && isInsertFlags[i]) || "INSERT".equals(dbInfoBean.getOperateType())){
                    putPropertyValue(nextInfoMap,propertyName);
                }else {
                    nextInfoMap.put(propertyColumns[0],dbInfoBean.getPreInfo().get(propertyColumns[0]));
                }
            }
        } catch (IllegalAccessException e) {
            logger.error(e);
        } catch (InvocationTargetException e) {
            logger.error(e);
        } catch (NoSuchMethodException e) {
            logger.error(e);
        }
        // This is reached even after a reflection failure, so a partly filled map is still stored
        // as the after state.
        dbInfoBean.setNextInfo(nextInfoMap);
        return dbInfoBean;
    }

    /**
     * 通过对象解析出来表名，主键名称，主键值
     *
     * @return 表信息，主键为集合类型时返回null
     */
    private DBInfoBean getTableInfoByObj() {
        AbstractEntityPersister classMetadata = (AbstractEntityPersister) sessionFactory.getClassMetadata(object.getClass());
        dbInfoBean = new DBInfoBean();
        dbInfoBean.setTableName(classMetadata.getTableName());

        String pkPropertyName = classMetadata.getIdentifierPropertyName();
        if (!(classMetadata.getPropertyType(pkPropertyName).isCollectionType())) {
            String[] pkColumns = classMetadata.getIdentifierColumnNames();
            dbInfoBean.setPkColumns(pkColumns);
            // If the identifier getter fails, the error is logged and the stored key value stays
            // empty.
            String pkPropertyValue = "";
            try {
                pkPropertyValue = BeanUtils.getProperty(object, pkPropertyName);
            } catch (IllegalAccessException e) {
                logger.error(e);
            } catch (InvocationTargetException e) {
                logger.error(e);
            } catch (NoSuchMethodException e) {
                logger.error(e);
            }
            String[] pkPropertyValues = {pkPropertyValue};
            dbInfoBean.setPkColumnValues(pkPropertyValues);
            return dbInfoBean;
        }
        return null;
    }

    /**
     * Writes one property under its first mapped column. Collection properties are skipped and add
     * nothing to the map.
     */
    private void putPropertyValue(LinkedHashMap<String, Object> nextInfoMap, String propertyName) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        AbstractEntityPersister classMetadata = (AbstractEntityPersister) sessionFactory.getClassMetadata(object.getClass());
        String[] propertyColumns = classMetadata.getPropertyColumnNames(propertyName);
        Type propertyType = classMetadata.getPropertyType(propertyName);
        String propertyValue = BeanUtils.getProperty(object, propertyName);
        // A non-empty association is recorded as the related entity's identifier, read through
        // that entity's own metadata. A null related object is recorded as null.
        if (propertyType.isEntityType() && StringUtils.isNotEmpty(propertyValue)) {
            Object fkObj = classMetadata.getPropertyValue(object, propertyName, EntityMode.POJO);
            if (fkObj != null) {
                AbstractEntityPersister fkClassMetadata = (AbstractEntityPersister) sessionFactory.getClassMetadata(fkObj.getClass());
                String fkPkPropertyName = fkClassMetadata.getIdentifierPropertyName();
                if (propertyColumns.length > 0) {
                    String fkPkPropertyValue = BeanUtils.getProperty(fkObj, fkPkPropertyName);
                    nextInfoMap.put(propertyColumns[0],fkPkPropertyValue );
                }
            }else {
                nextInfoMap.put(propertyColumns[0],null);
            }
        } else if (!propertyType.isCollectionType()) {
            if (propertyType instanceof BooleanType) {
                // BeanUtils gives the value as text, so "true" in any case becomes "1" and
                // anything else, null included, becomes "0".
                nextInfoMap.put(propertyColumns[0],"true".equalsIgnoreCase(propertyValue) ? "1" : "0");
            } else if (propertyType instanceof DateType) {
                // The Date is read from the entity itself rather than as BeanUtils text, then
                // formatted with DateUtil.getDateTime.
                Date date = (Date) classMetadata.getPropertyValue(object, propertyName, EntityMode.POJO);
                String dateStr = DateUtil.getDateTime(date);
                if (propertyColumns.length > 0) {
                    nextInfoMap.put(propertyColumns[0],dateStr );
                }
            } else {
                // Other simple types keep the text form that BeanUtils produced.
                if (propertyColumns.length > 0){
                    nextInfoMap.put(propertyColumns[0],propertyValue);
                }
            }
        }
    }
}
