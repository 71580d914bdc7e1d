/*
 * Streams a comma-separated text export to the HTTP download response in GBK. The constructor
 * opens the response stream and sets the download file name from the parameters. createColTitleRow
 * writes the header line, then createDataRows writes one CRLF-terminated line per map or bean.
 * Values are joined as they are, without quoting. closeQuietly must be called last, so the
 * buffered writer flushes its text to the stream.
 */
package com.dalratro.base.export.txt;

import com.dalratro.base.export.ExportParam;
import com.dalratro.base.export.ExportUtils;
import com.dalratro.base.export.Exporter;
import com.dalratro.base.util.CommonUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class ExportTxtImpl implements Exporter {

	private static final Logger log = Logger.getLogger(ExportTxtImpl.class);	
	private static final String DATA_SEPARATOR = ",";

	private BufferedWriter bw;
	private OutputStream out;
	private ExportParam param;
	
	public ExportTxtImpl(ExportParam param) throws IOException {
		this.param = param;
		
		this.out = ExportUtils.getResponseOutputStream();
		ExportUtils.setResponseInfo(param.getFilename() + "." + param.getFileFormat());
		// Written in GBK, the charset setResponseInfo declares.
		bw = new BufferedWriter(new OutputStreamWriter(this.out, "GBK"));
	}

	public void createColTitleRow() throws IOException {
		String colStr = CommonUtil.join(param.getColumnNames(), DATA_SEPARATOR);
		bw.write(colStr);	
		bw.write("\r\n");   
	}

	@SuppressWarnings("unchecked")
	public void createDataRows(List<?> datas) throws IOException {
		
		for (Object bean : datas) {      
			StringBuilder str = new StringBuilder();
			int colnum = 0;
			String value = null;

			for (String columnKey : param.getColumnKeys()) {
				value = null;
				// An empty key makes the column a constant holding its column name; colnum keeps
				// keys and names aligned by position.
				if ("".equals(columnKey)) { 
					value = param.getColumnNames().get(colnum);
				} else if(bean instanceof Map){
					Map map = (Map<String, Object>)bean;
					value = CommonUtil.getStr(map.get(columnKey));
				} else { 
					// A failed lookup is logged and leaves value null, which is written as an empty
					// field, like a null property.
					try {
						// The property is read through BeanUtils, so nested paths such as "a.b"
						// resolve; a null in the path raises NestedNullException, which is logged
						// at info level.
						value = BeanUtils.getProperty(bean, columnKey);
					} catch (IllegalAccessException e) {
						log.error(e);
					} catch (InvocationTargetException e) {
						log.error(e);
					} catch (NoSuchMethodException e) {
						log.error(e);
					} catch (NestedNullException e) {
						log.info(e);
					}
				}
				// Each value is prefixed with the separator, and the first one is stripped when
				// written: a and b build ",a,b", written as "a,b".
				str.append(DATA_SEPARATOR).append(CommonUtil.getStr(value));
				colnum++;
			}

			// With no column keys the builder stays empty and no line is written for that record.
			if(str.length() > 0){
				bw.write(str.substring(1));
				bw.write("\r\n");
			}
		}
	}

	public void closeQuietly() {
		// The writer is closed first so its buffered text is flushed into out before out itself is
		// closed.
		IOUtils.closeQuietly(bw);
		IOUtils.closeQuietly(out);
	}

}
