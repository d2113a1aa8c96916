package com.evladex.go.core.component;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.InternalServerErrorException;

/**
 * An .xlsx workbook to be sent as a download, and the reading and making of the one-sheet
 * workbooks the admin imports and exports (a header row, then one row per line).
 */
public class WorkbookFile {

	private final Workbook workbook;

	private final String fileName;

	public WorkbookFile(Workbook workbook, String fileName) {
		this.workbook = workbook;
		this.fileName = fileName;
	}

	public Workbook getWorkbook() {
		return workbook;
	}

	/** Sends the workbook as a download. */
	public void writeFile(HttpServletResponse response) {
		try {
			response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
			String encoded = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
			response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName.replaceAll("[^\\x20-\\x7e]|\"", "_")
					+ "\"; filename*=UTF-8''" + encoded);
			OutputStream out = response.getOutputStream();
			workbook.write(out);
			out.flush();
		} catch (IOException e) {
			throw new InternalServerErrorException("Failure to stream workbook", e);
		}
	}

	/** A one-sheet workbook: the header row, then the rows. */
	public static Workbook newWorkbook(String sheetName, String[] header, List<String[]> rows) {
		XSSFWorkbook workbook = new XSSFWorkbook();
		Sheet sheet = workbook.createSheet(sheetName);
		writeRow(sheet.createRow(0), header);
		int index = 1;
		for (String[] cells : rows) {
			writeRow(sheet.createRow(index++), cells);
		}
		for (int i = 0; i < header.length; i++) {
			sheet.setColumnWidth(i, 20 * 256);
		}
		return workbook;
	}

	private static void writeRow(Row row, String[] cells) {
		for (int i = 0; i < cells.length; i++) {
			row.createCell(i).setCellValue(cells[i] == null ? "" : cells[i]);
		}
	}

	/** The rows of the first sheet of an uploaded workbook, as text, its header row left out; blank rows too. */
	public static List<String[]> readRows(File file) {
		List<String[]> rows = new ArrayList<>();
		DataFormatter formatter = new DataFormatter();
		try (Workbook workbook = WorkbookFactory.create(file, null, true)) {
			Sheet sheet = workbook.getSheetAt(0);
			for (Row row : sheet) {
				if (row.getRowNum() == 0) {
					continue;
				}
				String[] cells = new String[Math.max(0, row.getLastCellNum())];
				boolean blank = true;
				for (int i = 0; i < cells.length; i++) {
					Cell cell = row.getCell(i);
					cells[i] = cell == null ? "" : formatter.formatCellValue(cell).trim();
					blank &= cells[i].isEmpty();
				}
				if (!blank) {
					rows.add(cells);
				}
			}
		} catch (IOException | RuntimeException e) {
			throw new BadRequestException("not a readable Excel file", e);
		}
		return rows;
	}
}
