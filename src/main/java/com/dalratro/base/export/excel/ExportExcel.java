/*
 * Font, row height and column padding constants shared by the xls and xlsx exporters that extend
 * this class.
 */
package com.dalratro.base.export.excel;

public class ExportExcel {

	/** 列标题字体高度 */
	protected static final short COL_TITLE_FONT_HEIGHT = 18;

	/** 普通字体高度 */
	protected static final short NORMAL_FONT_HEIGHT = 11;

	/** 默认字体 */
	protected static final String DEFAULT_FONT_NAME = "宋体";

	/** 行高 */
	protected static final short ROW_HEIGHT = 16;

	/** 增加宽度 */
	protected static final int COLUMN_ADD_WIDTH = 1000;

}
