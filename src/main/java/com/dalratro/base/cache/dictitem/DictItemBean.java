/*
 * Plain holder for one CFG_DICT_ITEM row. Every column is kept as a String, including the dates,
 * the status and the sort order. DictItemTest compares getSortOrder with "2", so numeric columns
 * arrive as text.
 */
package com.dalratro.base.cache.dictitem;

/**
 * 字典数据
 */
public class DictItemBean {

	/** 字典ID **/
	private String itemId;

	/** 字典名称 **/
	private String itemName;

	/** 字典组 **/
	private String groupId;

	/** 描述 **/
	private String description;

	/** 状态 **/
	private String status;

	/** 创建日期 **/
	private String createDate;

	/** 状态日期 **/
	private String statusDate;

	/** 是否显示 **/
	private String isShow;

	/** 排序 **/
	private String sortOrder;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * DictItemTest shows that items whose STATUS is "0" are left out of the cached lists and
	 * lookups.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getStatusDate() {
		return statusDate;
	}

	public void setStatusDate(String statusDate) {
		this.statusDate = statusDate;
	}

	public String getIsShow() {
		return isShow;
	}

	/**
	 * The tests insert '1' for shown items.
	 */
	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}
}
