/*
 * Exports departments to Excel and imports them back as a background admin job. A fresh upload
 * (file rows) and a corrected reupload (model rows) both become string-array rows and go through
 * run. run starts a DEPT_EXCEL job in ImportJobRunner and passes each row to
 * deptWebService.importDept. Job results are read back through getLines, either as a workbook or
 * as models. formHeader supplies the shared column header for the list export, the blank form and
 * the result files.
 */
package com.evladex.go.core.service;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.component.ImportJobRunner;
import com.evladex.go.core.component.ImportJobRunner.Line;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.CsvParser;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.component.WorkbookFile;
import com.evladex.go.core.constants.CsvFieldConstants;
import com.evladex.go.core.domain.AdminJob;
import com.evladex.go.core.domain.model.AdminJobStatusModel;
import com.evladex.go.core.domain.model.DeptExcelModel;
import com.evladex.go.core.domain.model.DeptExcelResultModel;
import com.evladex.go.core.domain.model.SimpleDeptModel;
import com.evladex.go.core.domain.model.UploadAttachModel;

/**
 * Departments in Excel: the list and the upload form as workbooks, and uploads of the form run as
 * an admin job whose rows are written as the department CSV import writes them (codes already
 * there are changed).
 */
@Service
@Transactional(readOnly = true)
public class DeptExcelService {

	/**
	 * This key ties starting a job to reading its latest status, so both must use the same value.
	 */
	static final String DEPT_EXCEL_JOB = "DEPT_EXCEL";

	@Autowired
	private DeptWebService deptWebService;

	@Autowired
	private ImportJobRunner importJobRunner;

	@Autowired
	private AttachFileHelper attachFileHelper;

	@Autowired
	private ConfigProvider configProvider;

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	/** Runs the rows of an uploaded workbook in the upload form as the company's department Excel job. */
	@Transactional
	public void uploadDepartmentByExcel(Long companyId, Long userId, UploadAttachModel excelModel) {
		if (excelModel == null || excelModel.getFilePath() == null) {
			throw new BadRequestException("no uploaded file");
		}
		List<String[]> rows;
		try {
			// Reads the temp copy of the upload by host and path. A read failure becomes a
			// BadRequestException so it reaches the caller as a client error.
			rows = WorkbookFile.readRows(attachFileHelper.getTempFile(excelModel.getHostId(), excelModel.getFilePath()));
		} catch (IOException e) {
			throw new BadRequestException("cannot read the uploaded file", e);
		}
		run(companyId, userId, excelModel.getFileName(), rows);
	}

	/** Runs rows the admin corrected as a new department Excel job. */
	@Transactional
	public void reuploadDepartment(Long companyId, Long userId, List<DeptExcelModel> models) {
		if (models == null || models.isEmpty()) {
			throw new BadRequestException("no rows");
		}
		// Corrected rows have no source file, so the file name passed on is null.
		run(companyId, userId, null, models.stream().map(DeptExcelModel::toCells).collect(Collectors.toList()));
	}

	private void run(Long companyId, Long userId, String fileName, List<String[]> rows) {
		AdminJob job;
		try {
			// An IllegalStateException from start is reported as a bad request saying the job is
			// already running.
			job = importJobRunner.start(companyId, userId, DEPT_EXCEL_JOB);
		} catch (IllegalStateException e) {
			throw new BadRequestException("the job is already running", e);
		}
		// Every row is handed to importDept with this company and the flag set to true.
		importJobRunner.run(job, rows, row -> deptWebService.importDept(companyId, row, true));
	}

	public AdminJobStatusModel getLatestJobStatus(Long companyId) {
		return importJobRunner.getLatestJobStatus(companyId, DEPT_EXCEL_JOB);
	}

	public WorkbookFile getJobResultExcelFile(Long jobId) {
		return resultFile(jobId, false);
	}

	public WorkbookFile getJobResultFailsExcelFile(Long jobId) {
		return resultFile(jobId, true);
	}

	private WorkbookFile resultFile(Long jobId, boolean failsOnly) {
		String[] form = formHeader();
		// The form header is built once, and its width is passed to resultCells so each row's
		// result columns line up under the two added headers. For example, 6 form columns give an
		// 8-column header, with the result in column 6 and the reason in column 7.
		String[] header = withResultColumns(form);
		List<String[]> rows = importJobRunner.getLines(jobId, failsOnly).stream().map(line -> resultCells(line, form.length))
				.collect(Collectors.toList());
		return new WorkbookFile(WorkbookFile.newWorkbook("result", header, rows), "department_upload_result.xlsx");
	}

	public List<DeptExcelResultModel> getJobResultModel(Long jobId) {
		// false asks for every line; getJobResultFailsModel passes true to get failed lines only.
		return importJobRunner.getLines(jobId, false).stream().map(this::toResultModel).collect(Collectors.toList());
	}

	public List<DeptExcelResultModel> getJobResultFailsModel(Long jobId) {
		return importJobRunner.getLines(jobId, true).stream().map(this::toResultModel).collect(Collectors.toList());
	}

	private DeptExcelResultModel toResultModel(Line line) {
		// Parses the stored CSV data back into form columns, then adds the line number, status and
		// message from the job line.
		DeptExcelModel row = DeptExcelModel.of(CsvParser.fromLine(line.item.getData()));
		DeptExcelResultModel model = new DeptExcelResultModel();
		model.setName(row.getName());
		model.setCode(row.getCode());
		model.setParentCode(row.getParentCode());
		model.setEmail(row.getEmail());
		model.setSortOrder(row.getSortOrder());
		model.setAbbreviation(row.getAbbreviation());
		model.setLineNo(line.lineNo);
		model.setResult(line.item.getStatus().name());
		model.setMessage(line.item.getMessage());
		return model;
	}

	/** The company's departments in the upload form's columns, parents before children. */
	public Workbook getDeptListDaouWorkBook(Long companyId) {
		// Page 0 with a size of Integer.MAX_VALUE fetches every department in a single page.
		List<SimpleDeptModel> depts = deptWebService.getDeptOrgList(companyId, 0, Integer.MAX_VALUE, null, null).getContent();
		return WorkbookFile.newWorkbook("departments", formHeader(), depts.stream().map(SimpleDeptModel::getCsvData).collect(Collectors.toList()));
	}

	/** The upload form: its header row only. */
	public Workbook getDeptUploadFormDaouWorkBook() {
		// An empty row list produces a workbook with only the header row.
		return WorkbookFile.newWorkbook("departments", formHeader(), java.util.Collections.emptyList());
	}

	private String[] formHeader() {
		// The column set depends on the approval-pack license, and each key is translated through
		// the message source into a header label.
		String[] keys = configProvider.hasApprovalPackLicense() ? CsvFieldConstants.DEPARTMENTS_EXPORT_WITH_APPROVAL
				: CsvFieldConstants.DEPARTMENTS_EXPORT;
		return Arrays.stream(keys).map(messageSourceHelper::getMessage).toArray(String[]::new);
	}

	String[] withResultColumns(String[] header) {
		// Arrays.copyOf extends the array by two null slots, which are then filled with the result
		// and reason labels.
		String[] all = Arrays.copyOf(header, header.length + 2);
		all[header.length] = messageSourceHelper.getMessage("admin.job.result");
		all[header.length + 1] = messageSourceHelper.getMessage("admin.job.result.reason");
		return all;
	}

	/** The line's cells padded to width, then its result and reason. */
	static String[] resultCells(Line line, int width) {
		String[] cells = CsvParser.fromLine(line.item.getData());
		// Arrays.copyOf pads with nulls or truncates to width plus two. With 4 cells and width 6,
		// slots 4 and 5 stay empty; with more than 6 cells, the extras are dropped.
		String[] all = Arrays.copyOf(cells, width + 2);
		all[all.length - 2] = line.item.getStatus().name();
		all[all.length - 1] = line.item.getMessage();
		return all;
	}
}
