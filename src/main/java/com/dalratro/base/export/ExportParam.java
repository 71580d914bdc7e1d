/*
 * Holds the settings of one export as plain properties: the file format, the file name, and three
 * per-column lists of titles, row-map keys and dictionary groups.
 */
package com.dalratro.base.export;

import java.util.List;

/**
 * 导出参数
 */
public class ExportParam {

	/** 文件类型 **/
	private String fileFormat;

	/** 文件名 **/
	private String filename;

	/** 列名 **/
	private List<String> columnNames;

	/** 列key **/
	private List<String> columnKeys;

	/** 列字典组 **/
	private List<String> columnGroupIds;

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public List<String> getColumnNames() {
		return columnNames;
	}

	/**
	 * Stores the list reference without copying, so later changes to the caller's list show
	 * through here.
	 */
	public void setColumnNames(List<String> columnNames) {
		this.columnNames = columnNames;
	}

	public List<String> getColumnKeys() {
		return columnKeys;
	}

	/**
	 * Same as the column names: no copy is taken.
	 */
	public void setColumnKeys(List<String> columnKeys) {
		this.columnKeys = columnKeys;
	}

	public List<String> getColumnGroupIds() {
		return columnGroupIds;
	}

	public void setColumnGroupIds(List<String> columnGroupIds) {
		this.columnGroupIds = columnGroupIds;
	}
}
