package com.dalratro.base.export;

import java.io.IOException;
import java.util.List;

/**
 * Call createColTitleRow first, then createDataRows once or more, then closeQuietly.
 */
public interface Exporter {

	/**
	 * 设置列标题
	 * @throws IOException
	 */
	void createColTitleRow() throws IOException;

	/**
	 * 创建数据行
	 * @param datas
	 * @throws IOException
	 */
	void createDataRows(List<?> datas) throws IOException;

	void closeQuietly();
}
