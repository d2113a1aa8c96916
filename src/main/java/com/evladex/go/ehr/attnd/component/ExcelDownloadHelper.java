package com.evladex.go.ehr.attnd.component;

import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.component.WorkbookFile;
import com.evladex.go.ehr.attnd.domain.model.AttndCompanyStatusModel;
import com.evladex.go.ehr.attnd.domain.model.AttndMonthlyRecordModel;
import com.evladex.go.ehr.attnd.domain.model.AttndRecordModel;

/**
 * The attendance downloads: a month's sheet of the users' days, and the header rows of the day
 * lists, of a user's own days and of the statistics (whose rows the download adds).
 */
@Component
public class ExcelDownloadHelper {

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	/** A row a user: his name, department, each day's clock-in and clock-out (or statuses), and his counts. */
	public XSSFWorkbook makeMonthlyExcel(List<AttndMonthlyRecordModel> models, String logMonth) {
		YearMonth month = TimeHelper.month(logMonth);
		List<String> header = new ArrayList<>(Arrays.asList(columns("name", "dept")));
		for (int day = 1; day <= month.lengthOfMonth(); day++) {
			header.add(String.valueOf(day));
		}
		header.addAll(Arrays.asList(columns("workdays", "late", "early", "worktime")));
		List<String[]> rows = new ArrayList<>();
		for (AttndMonthlyRecordModel model : models) {
			String[] cells = new String[header.size()];
			cells[0] = model.getUserName();
			cells[1] = model.getDeptName();
			for (AttndRecordModel record : model.getRecords()) {
				String statuses = record.statusNames();
				cells[1 + Integer.parseInt(record.getLogDate().substring(8))] = record.getClockIn() == null ? statuses
						: record.getClockIn() + "-" + (record.getClockOut() == null ? "" : record.getClockOut()) + (statuses.isEmpty() ? "" : " " + statuses);
			}
			int last = cells.length - 4;
			cells[last] = String.valueOf(model.getWorkDays());
			cells[last + 1] = String.valueOf(model.getLateDays());
			cells[last + 2] = String.valueOf(model.getEarlyDays());
			cells[last + 3] = TimeHelper.duration(model.getWorkMinutes());
			rows.add(cells);
		}
		return (XSSFWorkbook) WorkbookFile.newWorkbook(month.toString(), header.toArray(new String[0]), rows);
	}

	/** The header of a day's list of users, with the positions where they are recorded. */
	public XSSFWorkbook getRecordListHeader(boolean isUseGps) {
		String[] header = columns("name", "dept", "date", "clockin", "clockout", "worktime", "late", "early", "status", "gps.clockin", "gps.clockout");
		return header(isUseGps ? header : Arrays.copyOf(header, 9));
	}

	public XSSFWorkbook getMyRecordHeader() {
		return header(columns("date", "clockin", "clockout", "worktime", "late", "early", "status"));
	}

	/** The period on the first row, the header of the counts and of the statuses on the second. */
	public XSSFWorkbook getStatHeader(List<AttndCompanyStatusModel> statuses, Date startDate, Date endDate) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String[] header = Stream.concat(Arrays.stream(columns("name", "dept", "recorddays", "workdays", "absentdays", "late", "early", "worktime")),
				statuses.stream().map(AttndCompanyStatusModel::getName)).toArray(String[]::new);
		return (XSSFWorkbook) WorkbookFile.newWorkbook("stat", new String[] { format.format(startDate) + " ~ " + format.format(endDate) },
				Collections.singletonList(header));
	}

	private XSSFWorkbook header(String[] header) {
		return (XSSFWorkbook) WorkbookFile.newWorkbook("attnd", header, Collections.<String[]>emptyList());
	}

	private String[] columns(String... names) {
		return Arrays.stream(names).map(name -> messageSourceHelper.getMessage("ehr.excel." + name)).toArray(String[]::new);
	}
}
