/*
 * Spring picks this converter through supports() for ExcelResponse return values. writeInternal()
 * checks the workbook, sets the download name when the servlet response is reachable, then streams
 * the workbook into the body.
 */
package com.evladex.go.core.component;

import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.domain.model.ExcelResponse;

import java.io.IOException;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.server.ServletServerHttpResponse;

/**
 * Writes an {@link ExcelResponse}'s workbook through Apache POI (an XSSFWorkbook gives an .xlsx
 * file) as a download under its file name, then closes the workbook. Reading is not supported.
 */
public class ExcelMessageConverter extends AbstractHttpMessageConverter<ExcelResponse> {

	@Override
	protected boolean supports(Class<?> clazz) {
		return ExcelResponse.class.isAssignableFrom(clazz);
	}

	@Override
	public boolean canRead(Class<?> clazz, MediaType mediaType) {
		return false;
	}

	@Override
	protected ExcelResponse readInternal(Class<? extends ExcelResponse> clazz, HttpInputMessage inputMessage)
			throws IOException, HttpMessageNotReadableException {
		throw new HttpMessageNotReadableException("Excel request bodies are not supported.");
	}

	@Override
	protected void writeInternal(ExcelResponse excel, HttpOutputMessage outputMessage)
			throws IOException, HttpMessageNotWritableException {
		Workbook workbook = excel.getWorkbook();
		if (workbook == null) {
			// A missing workbook fails before anything is written, so no header or partial body
			// goes out.
			throw new HttpMessageNotWritableException("The Excel response has no workbook.");
		}
		if (outputMessage instanceof ServletServerHttpResponse) {
			WebUtil.setEncodedFilenameIfAbsent(excel.getFileName(),
					((ServletServerHttpResponse) outputMessage).getServletResponse());
		}
		// The workbook is closed in the finally block, so it is released even when writing or
		// flushing throws.
		try {
			workbook.write(outputMessage.getBody());
			outputMessage.getBody().flush();
		} finally {
			workbook.close();
		}
	}
}
