/*
 * Struts-style action over the FRUIT group of CFG_DICT_ITEM. It lists one page of items, streams
 * all items to an export file batch by batch, fills a spreadsheet template, and renames one item
 * while writing a resource log. Every query binds GROUP_ID first, so no method reads or changes
 * rows of any other group. Callers set itemId and itemName before save runs, and the view reads
 * the listed page through getRows.
 */
package com.dalratro.example;

import com.dalratro.base.action.BaseAction;
import com.dalratro.base.bean.DBInfoBean;
import com.dalratro.base.constants.BaseConstants;
import com.dalratro.base.dao.JdbcDataDao;
import com.dalratro.base.export.Exporter;
import com.dalratro.base.export.ExporterFactory;
import com.dalratro.base.export.ExportUtils;
import com.dalratro.base.export.excel.template.ExportTemplateXlsImpl;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 示例：字典数据列表、导出、模板导出、保存
 */
public class DictItemAction extends BaseAction {

	private static final long serialVersionUID = 1L;

	/** 列表SQL **/
	private static final String LIST_SQL = "select ITEMID, ITEMNAME, IS_SHOW from CFG_DICT_ITEM where GROUPID = ? order by SORTORDER";

	/** 字典组 **/
	private static final String GROUP_ID = "FRUIT";

	/**
	 * Page found by the last list call; null until list runs.
	 */
	private List<Map<String, String>> rows;

	private String itemId;

	private String itemName;

	/**
	 * Looks the DAO bean up by the name jdbcDataDao on every call; nothing is cached in the
	 * action.
	 */
	private JdbcDataDao getJdbcDataDao() {
		return (JdbcDataDao) getWebApplicationContext().getBean("jdbcDataDao");
	}

	/**
	 * 分页列表
	 */
	public String list() {
		// The DAO tests show that findByPage takes page size and number from the PageBean in
		// CommandContext, which BaseAction's pageBean feeds, and stores the total row count back
		// on it.
		rows = getJdbcDataDao().findByPage(LIST_SQL, new String[] { GROUP_ID });
		return SUCCESS;
	}

	/**
	 * 导出(txt, csv, xls, xlsx)，按批次取数据
	 */
	public String export() throws IOException {
		Exporter exporter = ExporterFactory.getExporter("dict");
		// The title row has to be written before any data rows so that it heads the file.
		exporter.createColTitleRow();
		// Each pass exports the page the page bean points to after exportEnd has looked at it; the
		// loop runs only while exportEnd returns true.
		while (ExportUtils.exportEnd(pageBean)) {
			exporter.createDataRows(getJdbcDataDao().findByPage(LIST_SQL, new String[] { GROUP_ID }));
		}
		exporter.closeQuietly();
		// Returning null tells Struts to render no result view after the file output.
		return null;
	}

	/**
	 * 按模板template/export/dict.xls导出
	 */
	public String templateExport() {
		// queryForList takes the whole group in one list rather than one page, so the template
		// gets every item.
		List<Map<String, String>> datas = getJdbcDataDao().queryForList(LIST_SQL, new String[] { GROUP_ID });
		Map<String, String> head = new HashMap<String, String>();
		head.put("group", GROUP_ID);
		Map<String, String> tail = new HashMap<String, String>();
		// With three items, for example, tail maps count to "3".
		tail.put("count", String.valueOf(datas.size()));
		new ExportTemplateXlsImpl(getResponse(), "/dict.xls", "dict.xls").exportExcel(head, datas, tail);
		return null;
	}

	/**
	 * 修改字典名称，并记录资源日志
	 */
	public String save() {
		JdbcDataDao dao = getJdbcDataDao();
		// The order GROUPID then ITEMID matches both the pk column names below and the
		// where-clause placeholders.
		String[] key = { GROUP_ID, itemId };
		DBInfoBean logBean = new DBInfoBean();
		logBean.setTableName("CFG_DICT_ITEM");
		logBean.setOperateType(BaseConstants.RESOURCE_OPERATE_TYPE_UPDATE);
		logBean.setPkColumns(new String[] { "GROUPID", "ITEMID" });
		logBean.setPkColumnValues(key);
		// The old name is read before the update so that preInfo holds the value being replaced;
		// doing this after modify would log the new name twice.
		logBean.setPreInfo(new LinkedHashMap<String, Object>(
				dao.queryForMap("select ITEMNAME from CFG_DICT_ITEM where GROUPID = ? and ITEMID = ?", key)));
		Map<String, Object> nextInfo = new LinkedHashMap<String, Object>();
		nextInfo.put("ITEMNAME", itemName);
		logBean.setNextInfo(nextInfo);
		// The binds itemName, GROUP_ID, itemId follow the three placeholders in order.
		dao.modify("update CFG_DICT_ITEM set ITEMNAME = ? where GROUPID = ? and ITEMID = ?",
				new String[] { itemName, GROUP_ID, itemId }, logBean);
		return SUCCESS;
	}

	public List<Map<String, String>> getRows() {
		return rows;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
}
