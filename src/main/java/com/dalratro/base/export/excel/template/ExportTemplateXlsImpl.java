/*
 * Fills an .xls template loaded from the classpath and streams it to an HTTP response. Sheet 0
 * holds the layout, and sheet 1 holds a 1-based "first,last" row pair marking the block of rows
 * that is repeated for each record. The cell text after '#', minus its last character, is a key
 * into the supplied maps. exportExcel runs head, body and tail in order, and the shared cursor
 * rownum carries the current row from one step to the next. exportTail finishes by calling
 * exportEnd, which writes the workbook. setExportParam must run before any export step.
 */
package com.dalratro.base.export.excel.template;

import com.dalratro.base.export.ExportConstants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

public class ExportTemplateXlsImpl extends ExportTemplateExcel {

	private static final Logger logger = Logger.getLogger(ExportTemplateXlsImpl.class);
	
	// 生成的excel下载时使用的响应
	private HttpServletResponse response;
	// 模板文件全名
	private String templateName;
	// 生成文件全名
	private String fileName;

	/**
	 * Workbook read from the template, edited in place and written out in exportEnd.
	 */
	private Workbook templatewb;
	private Sheet templateSheet;
	private Sheet rangeSheet;

	// 数据开始行
	private int firstRow;
	// 数据结束行
	private int lastRow;
	// 当前行
	private int rownum;

	/**
	 * With this constructor, setExportParam must be called before exporting, since every field it
	 * sets is used by the export steps.
	 */
	public ExportTemplateXlsImpl() {
	}

	public ExportTemplateXlsImpl(HttpServletResponse response,
			String templateName, String fileName) {
		setExportParam(response, templateName, fileName);
	}

	@Override
	public void exportExcel(Map<String, String> reportHead,
			List<Map<String, String>> reportDatas,
			Map<String, String> reportTail) {
		// 导出报表抬头
		exportHead(reportHead);
		// 导出数据
		exportBody(reportDatas);
		// 导出报表尾
		exportTail(reportTail);
	}

	@Override
	public void setExportParam(HttpServletResponse response, String templateName, String fileName) {
		this.response = response;
		this.templateName = templateName;
		this.fileName = fileName;
		try {
			// The resource path is the template directory constant plus the given name; a read
			// failure is logged and rethrown as IllegalArgumentException.
			templatewb = new HSSFWorkbook(ExportTemplateXlsImpl.class
					.getClassLoader().getResourceAsStream(
							ExportConstants.IM_EXPORTCONFIG_TEMPLATEDIR + this.templateName));
		} catch (IOException e) {
			logger.error(e, e);
			throw new IllegalArgumentException("模板文件无法读取:" + this.templateName, e);
		}
		// The template must have at least two sheets: index 1 holds the range and index 0 the
		// layout.
		rangeSheet = templatewb.getSheetAt(1);
		templateSheet = templatewb.getSheetAt(0);
		String range;

		// 第二个sheet中每行第一个"开始行,结束行"格式的单元格给出数据区域
		for (Row row : rangeSheet) {
			// The break leaves only this row's cell loop, so a later row containing a comma
			// overrides earlier ones and the last match wins.
			for (Cell cell : row) {
				range = getCellContents(cell.getCellType(), cell);
				if(range.contains(",")){
					String[] rangeRows = range.split(",");
					// Converts the 1-based rows to POI's 0-based indices, so "3,4" gives firstRow
					// 2 and lastRow 3.
					firstRow = Integer.parseInt(rangeRows[0])-1;
					lastRow = Integer.parseInt(rangeRows[1])-1;
					break;
				}
			}
		}
	}

	/**
	 * 输出报表抬头
	 * @param reportHead
	 */
	@Override
	public void exportHead(Map<String, String> reportHead) {
		// 只处理数据开始行之前的抬头行，模板没有抬头时不处理
		for (int i = rownum; i < firstRow; i++) {
			String cellValue;
			Row row = templateSheet.getRow(i);
			// 空行没有单元格，跳过但仍计入行数
			if (row != null) {
				for (Cell cell : row) {
					cellValue = getCellContents(cell.getCellType(), cell);
					if (cellValue.contains("#")) {
						int index = cellValue.indexOf("#");
						// For "Date: #date#" the key is "date" and the cell becomes "Date: " plus
						// the mapped value; a missing key appends the text "null".
						String key = cellValue.substring(index + 1, cellValue.length() - 1);
						// 替换模板中的变量值为实际值
						cell.setCellValue(cellValue.substring(0, index) + reportHead.get(key));
					}
				}
			}
			rownum++;
			if (rownum >= firstRow) {
				return;
			}
		}
	}
	@Override
	public void exportBody(List<Map<String, String>> reportDatas) {
		// 每条数据占用的行数
		int numRow = lastRow - firstRow + 1;
		// 开始插入行数
		int next = rownum + 1;
		// 数据集合行数
		int reportDatasRowsNum = reportDatas.size();
		// 如果数据集合大于1，则将后续行下移以腾出新增行
		if (reportDatasRowsNum > 1) {
			// Moves every row below the record block down by (n-1)*numRow; with firstRow 2,
			// lastRow 3 and 3 records, rows 4 to the end shift down 4, keeping heights and
			// comments.
			templateSheet.shiftRows(rownum + numRow, templateSheet.getLastRowNum(),
					reportDatasRowsNum * numRow - numRow, true, true);
		}
		// 模板行数按数据集合行数循环插入对应的行数
		while (reportDatasRowsNum > 1) {
			// next starts at rownum+1 because insertRow reads from startRow-1: next 3 copies rows
			// 2-3 to 4-5, then next 5 copies 4-5 to 6-7.
			insertRow(templateSheet, next, numRow);
			next = next + numRow;
			reportDatasRowsNum--;
		}
		// 判断模板是否有相同的跨行合并格式 如果有则将新增的行一并合并
		if (reportDatas.size() > 1) {
			// 模板的跨行合并数量
			int numMergedRegions = templateSheet.getNumMergedRegions();
			// Only regions that start on the block's first row are repeated; merges starting lower
			// in the block are not copied.
			for (int n = 0; n < numMergedRegions; n++) {
				CellRangeAddress cellRange = templateSheet.getMergedRegion(n);
				// 只有从数据开始行开始的合并区域才进行以下处理
				if (firstRow == cellRange.getFirstRow()) {
					CellRangeAddress rangeAdd = null;
					// 如果当前合并跨行信息为第一行到第一行则对其后面的新增行进行合并
					if (cellRange.getFirstRow() == cellRange.getLastRow()) {
						// A one-row merge is repeated on each of the following n*numRow-1 rows, so
						// with a two-row block it also lands on the second row of every record.
						for (int merged = 1; merged < reportDatas.size() * numRow; merged++) {
							rangeAdd = new CellRangeAddress(cellRange.getFirstRow() + merged,
									cellRange.getLastRow() + merged,
									cellRange.getFirstColumn(), cellRange.getLastColumn());
							templateSheet.addMergedRegion(rangeAdd);
						}
					} else {
						// 如果不是一行合并多行的情况 则将新增加的行按原有格式处理
						for (int merged = 1; merged < reportDatas.size(); merged++) {
							// A multi-row merge is copied with a stride of numRow, once for each
							// added record.
							rangeAdd = new CellRangeAddress(cellRange.getFirstRow() + numRow * merged,
									cellRange.getLastRow() + numRow* merged, cellRange.getFirstColumn(), cellRange.getLastColumn());
							templateSheet.addMergedRegion(rangeAdd);
						}
					}
				}
			}
		}
		// 循环数据集合
		for (Map<String, String> dataMap : reportDatas) {
			// 按行数循环插入同一模板格式数据
			for (int recordRow = 0; recordRow < numRow; recordRow++) {
				Row row = templateSheet.getRow(rownum);
				// 循环一行中的列数
				for (Cell cell : row) {
					String cellValue = getCellContents(cell.getCellType(), cell);
					// 将动态数据放入单元格内
					if (cellValue.contains("#")) {
						String key = cellValue.substring(cellValue.indexOf("#") + 1, cellValue.length() - 1);
						// Unlike the head and tail, the whole cell text is replaced by the value,
						// dropping any text before '#'.
						cell.setCellValue(dataMap.get(key));
					}
				}
				rownum++;
			}
		}
	}
	/**
	 * 导出报表尾
	 * @param reportTail
	 */
	@Override
	public void exportTail(Map<String, String> reportTail) {
		// A null tail skips the placeholder replacement, but the workbook is still written.
		if(reportTail != null){
			for (int i = rownum; i <= templateSheet.getLastRowNum(); i++) {
				String cellValue;
				Row row = templateSheet.getRow(i);
				// 空行没有单元格，跳过但仍计入行数
				if (row != null) {
					for (Cell cell : row) {
						cellValue = getCellContents(cell.getCellType(), cell);
						if (cellValue.contains("#")) {
							int index = cellValue.indexOf("#");
							String key = cellValue.substring(index + 1, cellValue.length() - 1);
							// 替换模板中的变量值为实际值
							cell.setCellValue(cellValue.substring(0, index) + reportTail.get(key));
						}
					}
				}
				rownum++;
			}
		}
		// The download happens here, so exportExcel needs no separate exportEnd call.
		exportEnd();
	}

	/**
	 * 将生成的excel写入响应输出流
	 */
	@Override
	public void exportEnd() {
		try {
			// Drops the range sheet so the download contains only the filled layout.
			templatewb.removeSheetAt(1);
			StringBuilder content = new StringBuilder("attachment; filename=");
			// The name is encoded as GBK bytes and carried through ISO-8859-1, so the header holds
			// the raw GBK bytes of the name.
			content.append(new String(fileName.getBytes("GBK"), "ISO-8859-1"));
			// Clears any headers or buffered body already set on the response before the file is
			// sent.
			response.reset();
			response.setCharacterEncoding("GBK");
			response.setContentType("application/unknown");
			response.addHeader("Content-Disposition", content.toString());
			// Write failures are only logged, so callers get no exception.
			templatewb.write(response.getOutputStream());
		} catch (UnsupportedEncodingException e) {
			logger.error(e, e);
		} catch (IOException e) {
			logger.error(e, e);
		}
	}

	/**
	 * 行拷贝
	 * @param sheet 需要处理的sheet
	 * @param startRow 开始插入行
	 * @param num 插入行数
	 */
	private void insertRow(Sheet sheet, int startRow, int num) {
		for (int i = 0; i < num; i++) {
			// Copies source rows startRow-1 to startRow+num-2 onto the num rows directly below
			// them.
			Row sourceRow = sheet.getRow(startRow - 1 + i);
			Row targetRow = sheet.createRow(startRow - 1 + num + i);
			for (short m = sourceRow.getFirstCellNum(); m < sourceRow
					.getLastCellNum(); m++) {
				Cell sourceCell = sourceRow.getCell(m);
				// 行中间没有单元格的列不复制
				if (sourceCell == null) {
					continue;
				}
				Cell targetCell = targetRow.createCell(m);
				targetCell.setCellStyle(sourceCell.getCellStyle());
				// The type is set before the value so the typed setter below matches it.
				targetCell.setCellType(sourceCell.getCellType());
				// 数字(含日期)、布尔和公式单元格按各自类型复制
				switch (sourceCell.getCellType()) {
				case Cell.CELL_TYPE_NUMERIC:
					targetCell.setCellValue(sourceCell.getNumericCellValue());
					break;
				case Cell.CELL_TYPE_BOOLEAN:
					targetCell.setCellValue(sourceCell.getBooleanCellValue());
					break;
				case Cell.CELL_TYPE_FORMULA:
					targetCell.setCellFormula(sourceCell.getCellFormula());
					break;
				// String and blank cells, and any other type, are copied as string values.
				default:
					targetCell.setCellValue(sourceCell.getStringCellValue());
				}
			}
		}
	}

	private String getCellContents(int cellType, Cell cell) {
		String cellStr = "";
		switch (cellType) {
		case Cell.CELL_TYPE_STRING:
			cellStr = cell.getStringCellValue();
			break;
		case Cell.CELL_TYPE_NUMERIC:
			if (DateUtil.isCellDateFormatted(cell)) {
				DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = cell.getDateCellValue();
				cellStr = sdf.format(date);
			} else {
				// Whole numbers lose the trailing ".0", so 3.0 becomes "3" while 3.5 stays "3.5".
				cellStr = String.valueOf(cell.getNumericCellValue());
				if(cellStr.endsWith(".0"))
					cellStr = cellStr.substring(0, cellStr.length() - 2);
			}
			break;
		case Cell.CELL_TYPE_FORMULA:
			// A formula is read through its cached result type, so its last computed value is
			// returned rather than the formula text.
			cellStr = getCellContents(cell.getCachedFormulaResultType(), cell);
			break;
		case Cell.CELL_TYPE_BLANK:
			cellStr = "";
			break;
		case Cell.CELL_TYPE_BOOLEAN:
			cellStr = String.valueOf(cell.getBooleanCellValue());
			break;
		default:
			cellStr = cell.toString();
			break;
		}
		return cellStr;
	}
}
