/*
 * Writes list data to an xlsx workbook held in memory and sends it as the HTTP download, following
 * the same steps as the xls exporter. After construction, createColTitleRow must run first because
 * it creates the sheet and header row. createDataRows then appends batches, with rowNum carrying
 * across calls, and closeQuietly writes the workbook to the response. Values come from a Map entry
 * or a bean property named by each column key, and the two cell styles are built once and shared.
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
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 *描述:xlsx相关导出 
 *
 */
public class ExportXlsxImpl extends ExportExcel implements Exporter {
	/** 日志 */
	private static Logger log = Logger.getLogger(ExportXlsxImpl.class);
	/** 行数 */
	private int rowNum = 0;
	/** POI工作对象 */
	private XSSFWorkbook wb;	
	/** 表单文件 */
	private XSSFSheet sheet;
	/** 普通行样式 */
	private XSSFCellStyle normalCellStyle;	
	/** 列名所在行样式 */
	private XSSFCellStyle colTitleCellStyle;	
	/** 导出参数 */
	private ExportParam param;
	/** 响应输出流 */
	private OutputStream os = null;
	
	/**
	 * 初始化创建XSSFWorkbook对象
	 * @param exportParam
	 */
	public ExportXlsxImpl(ExportParam exportParam) throws IOException {
		wb = new XSSFWorkbook();
		param = exportParam;
	}
	@Override
	public void createColTitleRow() {
		// The sheet is named after the export file name; createDataRows writes into this sheet.
		sheet = wb.createSheet(param.getFilename());
		int titleColumn = 0;
		// 设置列名 将列名称设置进去
		XSSFRow row = createRow(rowNum++);
		// Header order is columnNames, matched index for index with columnKeys in the data rows.
		for (String columnDesc : param.getColumnNames()) {
			createCell(row, titleColumn, columnDesc, this.getColTitleCellStyle());
			titleColumn++;
		}
	}
	@Override
	public void createDataRows(List<?> datas) {

		for (Object bean : datas) {
			XSSFRow row = createRow(rowNum++);
			int colNum = 0;
			String value = null;
			for (String columnKey : param.getColumnKeys()) {
				// The value starts as null, so a failed property read below leaves null rather
				// than an empty string.
				value = null;
				// An empty key puts the column name at that index into every row as fixed text.
				if ("".equals(columnKey)) {
					value = param.getColumnNames().get(colNum);
				} else {
					if (bean instanceof Map) {
						Map<String, Object> map = (Map<String, Object>) bean;
						// Map entries are converted with CommonUtil.getStr and trimmed; other
						// beans are read by property path with BeanUtils.
						value = CommonUtil.getStr(map.get(columnKey)).trim();
					}else{
						
						try {
							value = BeanUtils.getProperty(bean, columnKey);
						} catch (IllegalAccessException e) {
							log.error(e);
						} catch (InvocationTargetException e) {
							log.error(e);
						} catch (NoSuchMethodException e) {
							log.error(e);
						} catch (NestedNullException e) {
							// A null inside a nested property path is logged only at info level.
							log.info(e);
						}
						
					}
				}
				createCell(row, colNum, value, this.getNormalCellStyle());

				colNum++;
			}
		}
		// Runs after each batch. Every column is auto-sized to its content, then widened by 1000
		// units of 1/256 character.
		for (int i = 0; i < param.getColumnNames().size(); i++) {
			sheet.autoSizeColumn(i);
			sheet.setColumnWidth(i, sheet.getColumnWidth(i) + COLUMN_ADD_WIDTH);
		}
	}	
	
	public void closeQuietly(){
		try {
			// The download name is the file name plus the format, such as "report.xlsx".
			ExportUtils.setResponseInfo(param.getFilename() + "." + param.getFileFormat());
			os = ExportUtils.getResponseOutputStream();

			wb.write(os);

		} catch (IOException e) {
			// On an IOException the response is reset and the error logged; nothing is rethrown.
			ExportUtils.resetResponse();
			log.error(e);
		} finally {
			// Flush and close both run even when opening the stream failed and os is still null.
			ExportUtils.flush(os);
			IOUtils.closeQuietly(os);
		}
	}
	
	/**
	 * 
	 * <p>描述:取XSSF一般Cell样式 </p>
	 * @return
	 */
	private XSSFCellStyle getNormalCellStyle() {
		// Created on first use and shared by all data cells of this workbook.
		if (normalCellStyle == null){
			normalCellStyle = this.getBaseCellStyle();
		}
		return normalCellStyle;
	}

	/**
	 * 
	 * <p>描述:取XSSF得列名行Cell样式</p>
	 * @return
	 */
	private XSSFCellStyle getColTitleCellStyle() {
		if (colTitleCellStyle == null) {
			XSSFCellStyle cellStyle = this.getBaseCellStyle();
			// The header style adds a solid 25% grey fill to the base style.
			cellStyle.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
			cellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
			colTitleCellStyle = cellStyle;
		}
		return colTitleCellStyle;
	}

	/**
	 * 
	 * <p>描述:取XSSF基础Cell样式</p>
	 * @return
	 */
	private XSSFCellStyle getBaseCellStyle(){
		XSSFCellStyle cellStyle;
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
		XSSFFont font = wb.createFont();
		font.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
		font.setFontName(DEFAULT_FONT_NAME);
		font.setFontHeightInPoints(NORMAL_FONT_HEIGHT);

		cellStyle.setFont(font);
		return cellStyle;
	}

	
	/**
	 * 
	 * <p>描述:创建Cell</p>
	 * @param row
	 * @param cellNum 
	 * @param value
	 * @param cellStyle
	 * @return
	 */
	private XSSFCell createCell(XSSFRow row, int cellNum, String value, XSSFCellStyle cellStyle) {
		XSSFCell cell = row.createCell(cellNum);
		// All cells are typed as strings, whatever the source value was.
		cell.setCellType(HSSFCell.CELL_TYPE_STRING); 
		cell.setCellValue(value);

		cell.setCellStyle(cellStyle);
		return cell;
	}

	/**
	 * 
	 * <p>描述:创建行</p>
	 * @param rowNum 行号
	 * @return
	 */
	private XSSFRow createRow(int rowNum) {
		XSSFRow row = sheet.createRow(rowNum);
		// Row height is fixed at ROW_HEIGHT points for header and data rows alike.
		row.setHeightInPoints(ROW_HEIGHT);
		return row;
	}	
}
