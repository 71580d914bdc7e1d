package com.dalratro.base.export;

/**
 * 导出常量
 */
public class ExportConstants {
	public static final String IM_EXPORTUTIL_FILEFORMAT_TXT = "txt";// 文件类型
																	// TXT

	public static final String IM_EXPORTUTIL_FILEFORMAT_CSV = "csv";// 文件类型
																	// CSV

	public static final String IM_EXPORTUTIL_FILEFORMAT_XLS = "xls";// 文件类型
																	// XLS

	public static final String IM_EXPORTUTIL_FILEFORMAT_XLSX = "xlsx";// 文件类型
																		// XLSX
	public static final String IM_EXPORTUTIL_SEPARATOR = "\r\n";// 分隔符 默认回车换行
																// 根据要导出的文件类型不同而更改
	// 综合查询中导出配置类
	// 导出时TXT导出条件数
	public static final int IM_EXPORTCONFIG_LISTMAXEXPORT = 2000;
	// excel单个文件的数据上限
	public static final int IM_EXPORTCONFIG_MAXNUMBERS = 60000;
	// excel模板文件目录
	public static final String IM_EXPORTCONFIG_TEMPLATEDIR = "template/export";

}
