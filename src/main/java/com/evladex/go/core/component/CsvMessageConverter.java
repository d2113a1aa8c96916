/*
 * Spring asks supports() which return types this converter handles, then calls writeInternal(),
 * which sets the content type and download name, writes an optional byte order mark, the header
 * row, then one line per row through writeLine() and escape(). A null header list or row list just
 * leaves those lines out.
 */
package com.evladex.go.core.component;

import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.domain.model.CsvDatable;
import com.evladex.go.core.domain.model.CsvResponse;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.server.ServletServerHttpResponse;

/**
 * Writes a {@link CsvResponse} as CSV (RFC 4180: comma separated, CRLF line ends, cells with a
 * comma, quote or line break quoted, quotes doubled). UTF-8 output starts with a byte order
 * mark so that spreadsheet programs detect the charset. Reading CSV is not supported.
 */
public class CsvMessageConverter extends AbstractHttpMessageConverter<CsvResponse> {

	@Override
	protected boolean supports(Class<?> clazz) {
		return CsvResponse.class.isAssignableFrom(clazz);
	}

	@Override
	public boolean canRead(Class<?> clazz, MediaType mediaType) {
		// Returning false keeps Spring from choosing this converter for request bodies, so
		// readInternal() only runs if called directly.
		return false;
	}

	@Override
	protected CsvResponse readInternal(Class<? extends CsvResponse> clazz, HttpInputMessage inputMessage)
			throws IOException, HttpMessageNotReadableException {
		throw new HttpMessageNotReadableException("CSV request bodies are not supported.");
	}

	@Override
	protected void writeInternal(CsvResponse csv, HttpOutputMessage outputMessage)
			throws IOException, HttpMessageNotWritableException {
		// With no charset on the response, UTF-8 is used for both the header and the writer.
		Charset charset = csv.getCharset() != null ? csv.getCharset() : StandardCharsets.UTF_8;
		outputMessage.getHeaders().setContentType(new MediaType("text", "csv", charset));
		// The file name is set only when the servlet response is reachable; other output messages
		// get just the content type.
		if (outputMessage instanceof ServletServerHttpResponse) {
			WebUtil.setEncodedFilenameIfAbsent(csv.getFileName(),
					((ServletServerHttpResponse) outputMessage).getServletResponse());
		}

		Writer writer = new OutputStreamWriter(outputMessage.getBody(), charset);
		if (StandardCharsets.UTF_8.equals(charset)) {
			// Only UTF-8 output gets the byte order mark, so other charsets start straight with
			// the data.
			writer.write('\uFEFF');
		}
		if (csv.getHeaders() != null) {
			writeLine(writer, csv.getHeaders().toArray(new String[0]));
		}
		List<CsvDatable> rows = csv.getRows();
		if (rows != null) {
			for (CsvDatable row : rows) {
				writeLine(writer, row.getCsvData());
			}
		}
		// The writer is flushed but not closed, so the body stream stays open after writing.
		writer.flush();
	}

	private void writeLine(Writer writer, String[] cells) throws IOException {
		if (cells != null) {
			for (int i = 0; i < cells.length; i++) {
				if (i > 0) {
					writer.write(',');
				}
				writer.write(escape(cells[i]));
			}
		}
		// A null cells array still ends a line, giving an empty CRLF line.
		writer.write("\r\n");
	}

	private String escape(String cell) {
		if (cell == null) {
			return "";
		}
		// A cell needs quotes only if it holds a comma, quote, CR or LF; for example, say "hi"
		// becomes "say ""hi""" with its inner quotes doubled.
		if (cell.indexOf(',') < 0 && cell.indexOf('"') < 0 && cell.indexOf('\n') < 0 && cell.indexOf('\r') < 0) {
			return cell;
		}
		return "\"" + cell.replace("\"", "\"\"") + "\"";
	}
}
