/*
 * Picks an Exporter from the request's fileFormat. An export over the Excel row limit is switched
 * to txt unless csv was asked for. The two-argument overload builds the ExportParam from the
 * request's columns and overrides its file name and format.
 */
package com.dalratro.base.export;

import com.dalratro.base.export.excel.ExportXlsImpl;
import com.dalratro.base.export.excel.ExportXlsxImpl;
import com.dalratro.base.export.txt.ExportTxtImpl;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

/**
 * 导出器工厂
 * 
 */
public class ExporterFactory {

	/**
	 * 获取导出接口实例
	 * @return
	 * @throws IOException
	 */
	public static Exporter getExporter(String fileName) throws IOException {
		HttpServletRequest request = ServletActionContext.getRequest();
		String fileFormat = request.getParameter("fileFormat");
		
		if (ExportUtils.retTotalRows()) {
			// 超出范围，采用txt格式导出
			if(!ExportConstants.IM_EXPORTUTIL_FILEFORMAT_CSV.equalsIgnoreCase(fileFormat)){
				fileFormat = ExportConstants.IM_EXPORTUTIL_FILEFORMAT_TXT;
			}
		}

		return getExporter(fileFormat, fileName);
	}

	/**
	 * The fileFormat argument replaces the format that getExportParam read from the request.
	 */
	public static Exporter getExporter(String fileFormat, String fileName) throws IOException{
		ExportParam exportParam = ExportUtils.getExportParam();
		exportParam.setFilename(fileName);
		exportParam.setFileFormat(fileFormat);
		Exporter exporter = null;
		// 判断导出文件后缀
		if (ExportConstants.IM_EXPORTUTIL_FILEFORMAT_XLS
				.equalsIgnoreCase(fileFormat)) {// 是否导出Excel
			exporter = new ExportXlsImpl(exportParam);
		}else if(ExportConstants.IM_EXPORTUTIL_FILEFORMAT_XLSX
				.equalsIgnoreCase(fileFormat)){// 是否导出Excel
			exporter = new ExportXlsxImpl(exportParam);
		} else {// 否则导出文本
			// csv, txt and any other or missing format all go to the text exporter.
			exporter = new ExportTxtImpl(exportParam);
		}
		return exporter;
	}
}
