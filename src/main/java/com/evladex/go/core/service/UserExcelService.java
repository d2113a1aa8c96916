/*
 * Builds user workbooks and runs Excel uploads as the company's USER_EXCEL admin job. Rows come
 * from an uploaded workbook or from corrected models. UserBatchService.withoutPasswords blanks
 * each row's password cell, and the rows go through ImportJobRunner one by one into
 * UserWebService.importUserRow, with each password passed beside its row. Results are read back
 * from the runner's lines, which hold each row as a CSV line, and become a result workbook or
 * result models. Header columns come from the same message keys as the CSV service, so both give
 * the same column order.
 */
package com.evladex.go.core.service;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.CsvParser;
import com.evladex.go.core.component.ImportJobRunner;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.component.WorkbookFile;
import com.evladex.go.core.constants.CsvFieldConstants;
import com.evladex.go.core.domain.AdminJob;
import com.evladex.go.core.domain.model.AdminJobStatusModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.core.domain.model.UserCSVModel;
import com.evladex.go.core.domain.model.UserExcelModel;
import com.evladex.go.core.domain.model.UserExcelResultModel;

/**
 * Users in Excel: the list and the upload form as workbooks (the columns of the user CSV form),
 * and uploads of the form run as an admin job of the company whose rows are written as the user
 * CSV import writes its lines.
 */
@Service
public class UserExcelService {

	/**
	 * Job type passed to the runner; getLatestJobStatus looks up jobs by it, so the CSV service's
	 * USER_CSV jobs are not returned here.
	 */
	static final String USER_EXCEL_JOB = "USER_EXCEL";

	@Autowired
	private ImportJobRunner importJobRunner;

	@Autowired
	private UserWebService userWebService;

	@Autowired
	private AttachFileHelper attachFileHelper;

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	/** Runs the rows of an uploaded workbook in the upload form as the company's user Excel job. */
	public void uploadUserByExcel(Long companyId, Long userId, UploadAttachModel excelModel) {
		// A missing model or path is a bad request here, where the CSV service reports it as a
		// missing file.
		if (excelModel == null || excelModel.getFilePath() == null) {
			throw new BadRequestException("no uploaded file");
		}
		List<String[]> rows;
		try {
			// An IOException while reading the workbook becomes a BadRequestException, so the
			// caller gets a client error.
			rows = WorkbookFile.readRows(attachFileHelper.getTempFile(excelModel.getHostId(), excelModel.getFilePath()));
		} catch (IOException e) {
			throw new BadRequestException("cannot read the uploaded file", e);
		}
		run(companyId, userId, rows);
	}

	/** Runs rows the admin corrected as a new user Excel job. */
	public void reuploadUser(Long companyId, Long userId, List<UserExcelModel> models) {
		if (models == null || models.isEmpty()) {
			throw new BadRequestException("no rows");
		}
		// Each corrected model is turned back into cells with toCells, so it takes the same path
		// as an uploaded row.
		run(companyId, userId, models.stream().map(UserExcelModel::toCells).collect(Collectors.toList()));
	}

	private void run(Long companyId, Long userId, List<String[]> rows) {
		AdminJob job;
		try {
			// start refuses with IllegalStateException while an earlier job of the company still
			// runs, and that becomes the ALREADY_EXIST_PROGRESS bad request.
			job = importJobRunner.start(companyId, userId, USER_EXCEL_JOB);
		} catch (IllegalStateException e) {
			throw new BadRequestException(ExceptionMessageKey.ALREADY_EXIST_PROGRESS);
		}
		// Keys are compared by identity. withoutPasswords stores each cloned row array as a key,
		// so passwords.get(row) finds a password only for the very array the runner hands back,
		// and gives null for rows shorter than three cells. Example: ["kim", "Kim", "pw1", ...] is
		// run as ["kim", "Kim", "", ...] with "pw1" passed beside it.
		Map<String[], String> passwords = new IdentityHashMap<>();
		importJobRunner.run(job, UserBatchService.withoutPasswords(rows, passwords),
				row -> userWebService.importUserRow(companyId, row, passwords.get(row)));
	}

	/** The company's latest user Excel job; a model with no state when there is none. */
	public AdminJobStatusModel getLatestJobStatus(Long companyId) {
		return importJobRunner.getLatestJobStatus(companyId, USER_EXCEL_JOB);
	}

	public WorkbookFile getJobResultExcelFile(Long jobId) {
		return resultFile(jobId, false);
	}

	public WorkbookFile getJobResultFailsExcelFile(Long jobId) {
		return resultFile(jobId, true);
	}

	private WorkbookFile resultFile(Long jobId, boolean failsOnly) {
		String[] form = formHeader();
		// The header is the form's columns plus result and reason, the same layout
		// UserBatchService.writeResult writes to CSV.
		String[] header = UserBatchService.withResult(form, form.length, messageSourceHelper.getMessage("admin.job.result"),
				messageSourceHelper.getMessage("admin.job.result.reason"));
		// Each line is parsed back into cells and fitted to the form's width before its status and
		// message are added. With a ten-column form, an eight-cell line gets two null cells, then
		// the status at index 10 and the message at index 11.
		List<String[]> rows = importJobRunner.getLines(jobId, failsOnly).stream()
				.map(line -> UserBatchService.withResult(CsvParser.fromLine(line.item.getData()), form.length, line.item.getStatus().name(),
						line.item.getMessage()))
				.collect(Collectors.toList());
		return new WorkbookFile(WorkbookFile.newWorkbook("result", header, rows), "user_upload_result.xlsx");
	}

	public List<UserExcelResultModel> getJobResultModel(Long jobId) {
		return importJobRunner.getLines(jobId, false).stream().map(this::toResultModel).collect(Collectors.toList());
	}

	public List<UserExcelResultModel> getJobResultFailsModel(Long jobId) {
		return importJobRunner.getLines(jobId, true).stream().map(this::toResultModel).collect(Collectors.toList());
	}

	private UserExcelResultModel toResultModel(ImportJobRunner.Line line) {
		UserCSVModel row = UserCSVModel.of(CsvParser.fromLine(line.item.getData()));
		UserExcelResultModel model = new UserExcelResultModel();
		model.setLoginId(row.getLoginId());
		model.setName(row.getName());
		model.setEmployeeNumber(row.getEmployeeNumber());
		model.setPositionCode(row.getPositionCode());
		model.setGradeCode(row.getGradeCode());
		model.setDeptCodes(row.getDeptCodes());
		model.setUserGroupCodes(row.getUserGroupCodes());
		model.setMobileNo(row.getMobileNo());
		model.setDirectTel(row.getDirectTel());
		// The line number comes from the runner, not from the parsed cells.
		model.setLineNo(line.lineNo);
		model.setResult(line.item.getStatus().name());
		model.setMessage(line.item.getMessage());
		return model;
	}

	/** The company's users in the upload form's columns (no passwords). */
	public Workbook getUserListDaouWorkBook(Long companyId) {
		SessionUser company = new SessionUser();
		company.setCompanyId(companyId);
		// A SessionUser carrying only the company id sets the scope, and one page of size
		// Integer.MAX_VALUE fetches every user in a single call, sorted by name ascending.
		List<UserCSVModel> users = userWebService.gets(company, 0, Integer.MAX_VALUE, "name", "asc").getContent();
		return WorkbookFile.newWorkbook("users", formHeader(), users.stream().map(UserCSVModel::getCsvData).collect(Collectors.toList()));
	}

	/** The upload form: its header row only. */
	public Workbook getUserUploadFormDaouWorkBook() {
		return WorkbookFile.newWorkbook("users", formHeader(), Collections.<String[]>emptyList());
	}

	private String[] formHeader() {
		// Each key of CSV_USER_FORM_DOWNLOAD is resolved to its message, so header text follows
		// the message source while the column order stays fixed.
		return Arrays.stream(CsvFieldConstants.CSV_USER_FORM_DOWNLOAD).map(messageSourceHelper::getMessage).toArray(String[]::new);
	}
}
