/*
 * Writes list data to an xls workbook held in memory and sends it as the HTTP download. Calls must
 * run in order: construct, then createColTitleRow (which creates the sheet and header row), then
 * createDataRows once or more, then closeQuietly to write the response. rowNum carries across
 * createDataRows calls, so batches append below each other. Each cell value comes from a Map entry
 * or a bean property named by the column key. Cell styles are built once per workbook and shared.
 */
package com.dalratro.base.export.excel;

import com.dalratro.base.export.ExportParam;
import com.dalratro.base.export.ExportUtils;
import com.dalratro.base.export.Exporter;
import com.dalratro.base.util.CommonUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;

public class ExportXlsImpl extends ExportExcel implements Exporter {
	/** 日志 */
	private static Logger log = Logger.getLogger(ExportXlsImpl.class);
	/** 行数 */
	private int rowNum = 0;
	/** POI工作对象 */
	private HSSFWorkbook wb;
	/** 表单文件 */
	private HSSFSheet sheet;
	/** 普通行样式 */
	private HSSFCellStyle normalCellStyle;
	/** 列名所在行样式 */
	private HSSFCellStyle colTitleCellStyle;
	/** 导出参数 */
	private ExportParam param;
	/** 响应输出流 */
	private OutputStream os = null;

	/**
	 * 初始化创建HSSFWorkBook对象
	 * 
	 * @param exportParam
	 * @throws IOException
	 */
	public ExportXlsImpl(ExportParam exportParam) throws IOException {
		wb = new HSSFWorkbook();
		param = exportParam;
	}

	@Override
	public void createColTitleRow() throws IOException {
		// The sheet is named after the export file name; createDataRows depends on this sheet
		// existing.
		sheet = wb.createSheet(param.getFilename());
		int titleColumn = 0;
		// 设置列名 将列名称设置进去
		HSSFRow row = createRow(rowNum++);
		// Header cells follow columnNames order, and data cells use columnKeys at the same
		// indexes.
		for (String columnDesc : param.getColumnNames()) {
			createCell(row, titleColumn, columnDesc,
					this.getColTitleCellStyle());
			titleColumn++;
		}
	}

	@Override
	public void createDataRows(List<?> datas) throws IOException {

		for (Object bean : datas) {
			HSSFRow row = createRow(rowNum++);
			int colNum = 0;
			String value = null;
			for (String columnKey : param.getColumnKeys()) {
				value = "";
				// An empty key makes the cell show the column name at that index as fixed text.
				if ("".equals(columnKey)) {
					value = param.getColumnNames().get(colNum);
				} else {
					if (bean instanceof Map) {
						Map<String, Object> map = (Map<String, Object>) bean;
						// Map values go through CommonUtil.getStr and are trimmed; other beans are
						// read by property path with BeanUtils.
						value = CommonUtil.getStr(map.get(columnKey)).trim();
					} else {

						try {
							value = BeanUtils.getProperty(bean, columnKey);
						} catch (IllegalAccessException e) {
							log.error(e);
						} catch (InvocationTargetException e) {
							log.error(e);
						} catch (NoSuchMethodException e) {
							log.error(e);
						} catch (NestedNullException e) {
							// A null inside a nested path is logged at info level, and like the
							// other failures it leaves the cell empty.
							log.info(e);
						}

					}
				}
				createCell(row, colNum, value, this.getNormalCellStyle());

				colNum++;
			}
		}
		// Widths are recomputed after every batch. autoSizeColumn fits the content, then 1000
		// units (1/256 of a character each) add padding.
		for (int i = 0; i < param.getColumnNames().size(); i++) {
			sheet.autoSizeColumn(i);
			sheet.setColumnWidth(i, sheet.getColumnWidth(i) + COLUMN_ADD_WIDTH);
		}
	}

	@Override
	public void closeQuietly() {
		try {
			// The download name is the file name plus the format as its extension, such as
			// "report.xls".
			ExportUtils.setResponseInfo(param.getFilename() + "."
					+ param.getFileFormat());
			os = ExportUtils.getResponseOutputStream();
			wb.write(os);
		} catch (IOException e) {
			// On failure the response is reset so a partial workbook is not sent, and the error is
			// only logged.
			ExportUtils.resetResponse();
			log.error(e);
		} finally {
			// os stays null if the stream was never opened; flush checks for null and
			// IOUtils.closeQuietly accepts it.
			ExportUtils.flush(os);
			IOUtils.closeQuietly(os);
		}
	}

	/**
	 * 
	 * <p>
	 * 描述:取HSSF一般Cell样式
	 * </p>
	 * 
	 * @return
	 */
	private HSSFCellStyle getNormalCellStyle() {
		// Built lazily once, so every data cell shares one style instead of creating one per cell.
		if (normalCellStyle == null) {
			normalCellStyle = this.getBaseCellStyle();
		}
		return normalCellStyle;
	}

	/**
	 * 
	 * <p>
	 * 描述:取HSSF得列名行Cell样式
	 * </p>
	 * 
	 * @return
	 */
	private HSSFCellStyle getColTitleCellStyle() {
		if (colTitleCellStyle == null) {
			HSSFCellStyle cellStyle = this.getBaseCellStyle();
			// The header style is the base style plus a solid 25% grey fill.
			cellStyle.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
			cellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
			colTitleCellStyle = cellStyle;
		}
		return colTitleCellStyle;
	}

	/**
	 * 
	 * <p>
	 * 描述:取HSSF基础Cell样式
	 * </p>
	 * 
	 * @return
	 */
	private HSSFCellStyle getBaseCellStyle() {
		HSSFCellStyle cellStyle;
		cellStyle = wb.createCellStyle();
		// 设置样式
		cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);// 居中
		cellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		cellStyle.setWrapText(true);
		cellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);// 设置边框
		cellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		cellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
		cellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);

		// Each base style gets its own font: normal weight, DEFAULT_FONT_NAME, NORMAL_FONT_HEIGHT
		// points.
		HSSFFont font = wb.createFont();
		font.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
		font.setFontName(DEFAULT_FONT_NAME);
		font.setFontHeightInPoints(NORMAL_FONT_HEIGHT);

		cellStyle.setFont(font);
		return cellStyle;
	}

	/**
	 * 
	 * <p>
	 * 描述:创建Cell
	 * </p>
	 * 
	 * @param row
	 *            行
	 * @param cellNum
	 *            第几列
	 * @param value
	 *            值
	 * @param cellStyle
	 *            样式
	 * @return
	 */
	private HSSFCell createCell(HSSFRow row, int cellNum, String value,
			HSSFCellStyle cellStyle) {
		HSSFCell cell = row.createCell(cellNum);
		// Every cell is stored as a string, numbers included.
		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		cell.setCellValue(value);

		cell.setCellStyle(cellStyle);
		return cell;
	}

	/**
	 * 
	 * <p>
	 * 描述:创建行
	 * </p>
	 * 
	 * @param rowNum
	 *            行号
	 * @return
	 */
	private HSSFRow createRow(int rowNum) {
		// Each row is fixed at ROW_HEIGHT points.
		HSSFRow row = sheet.createRow(rowNum);
		row.setHeightInPoints(ROW_HEIGHT);
		return row;
	}
}
