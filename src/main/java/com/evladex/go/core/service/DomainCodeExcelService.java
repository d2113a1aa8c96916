/*
 * Imports and exports a company's domain codes through workbooks. Both upload paths, a file read
 * from the temporary upload area and rows sent back as models, become arrays of cells. run() hands
 * those arrays to ImportJobRunner as a job of type DOMAIN_CODE_EXCEL_JOB, with importCode applied
 * to each row. The runner's stored lines then feed the result workbooks and the result models.
 * importCode upserts by company, code type and code, so sending a row again changes the same code
 * instead of adding one.
 */
package com.evladex.go.core.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import com.evladex.go.core.domain.AdminJob;
import com.evladex.go.core.domain.DomainCode;
import com.evladex.go.core.domain.model.AdminJobStatusModel;
import com.evladex.go.core.domain.model.DomainCodeExcelModel;
import com.evladex.go.core.domain.model.DomainCodeExcelResultModel;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.core.repository.DomainCodeRepository;

/**
 * Positions, grades, duties and user groups in Excel: the list and the upload form as workbooks
 * (type, code, name, order), and uploads of the form run as an admin job; a row whose type and
 * code exist changes that code, another creates one.
 */
@Service
@Transactional(readOnly = true)
public class DomainCodeExcelService {

	/**
	 * One key both starts these jobs and finds the latest job's status.
	 */
	static final String DOMAIN_CODE_EXCEL_JOB = "DOMAINCODE_EXCEL";

	/**
	 * Message keys of the four form columns, in column order, resolved each time a header is
	 * built.
	 */
	private static final String[] FORM_KEYS = { "csv.code.type", "csv.code.code", "csv.code.name", "csv.code.sort.order" };

	@Autowired
	private DomainCodeRepository domainCodeRepository;

	@Autowired
	private ImportJobRunner importJobRunner;

	@Autowired
	private AttachFileHelper attachFileHelper;

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	@Transactional
	public void uploadDomainCodeByExcel(Long companyId, Long userId, UploadAttachModel excelModel) {
		// A missing file path is rejected before any read is attempted.
		if (excelModel == null || excelModel.getFilePath() == null) {
			throw new BadRequestException("no uploaded file");
		}
		List<String[]> rows;
		try {
			rows = WorkbookFile.readRows(attachFileHelper.getTempFile(excelModel.getHostId(), excelModel.getFilePath()));
		} catch (IOException e) {
			throw new BadRequestException("cannot read the uploaded file", e);
		}
		// The upload's file name is passed along. reUploadDomainCode passes null instead.
		run(companyId, userId, excelModel.getFileName(), rows);
	}

	@Transactional
	public void reUploadDomainCode(Long companyId, Long userId, List<DomainCodeExcelModel> models) {
		if (models == null || models.isEmpty()) {
			throw new BadRequestException("no rows");
		}
		// toCells turns each model back into row cells, so both upload paths share importCode.
		run(companyId, userId, null, models.stream().map(DomainCodeExcelModel::toCells).collect(Collectors.toList()));
	}

	private void run(Long companyId, Long userId, String fileName, List<String[]> rows) {
		AdminJob job;
		try {
			// An IllegalStateException from start is reported as a job of this type already
			// running.
			job = importJobRunner.start(companyId, userId, DOMAIN_CODE_EXCEL_JOB);
		} catch (IllegalStateException e) {
			throw new BadRequestException("the job is already running", e);
		}
		// The row handler captures companyId, so every row is written to the caller's company.
		importJobRunner.run(job, rows, row -> importCode(companyId, row));
	}

	/** Writes one row; refuses it before writing anything. */
	private void importCode(Long companyId, String[] cells) {
		DomainCodeExcelModel row = DomainCodeExcelModel.of(cells);
		DomainCode.CodeType type = DomainCode.CodeType.getByValue(trim(row.getCodeType()));
		String code = trim(row.getCode());
		String name = trim(row.getName());
		// Each throw here ends the row before any lookup or write. A type unknown after trimming
		// is rejected.
		if (type == null) {
			throw new BadRequestException("unknown code type: " + row.getCodeType());
		}
		if (code == null || name == null) {
			throw new BadRequestException("code and name are required");
		}
		int sortOrder;
		try {
			// A blank order gives 0, "12" gives 12, and "1.5" or "x" becomes a bad request naming
			// the raw value.
			sortOrder = trim(row.getSortOrder()) == null ? 0 : Integer.parseInt(row.getSortOrder().trim());
		} catch (NumberFormatException e) {
			throw new BadRequestException("order is not a number: " + row.getSortOrder());
		}
		// Company, type and code form the upsert key.
		DomainCode domainCode = domainCodeRepository.findByCompanyIdAndCodeTypeAndCode(companyId, type, code);
		if (domainCode == null) {
			domainCode = new DomainCode();
			domainCode.setCompanyId(companyId);
			domainCode.setCodeType(type);
			domainCode.setCode(code);
			// A new code with no order or a non-positive order goes after the current last one:
			// existing orders 1, 2 and 5 give 6, and an empty type gives 1.
			if (sortOrder <= 0) {
				sortOrder = domainCodeRepository.findByCompanyIdAndCodeTypeOrderBySortOrderAscNameAsc(companyId, type).stream()
						.mapToInt(DomainCode::getSortOrder).max().orElse(0) + 1;
			}
		}
		domainCode.setName(name);
		// For an existing code, a non-positive order keeps its current order. The name is always
		// replaced.
		if (sortOrder > 0) {
			domainCode.setSortOrder(sortOrder);
		}
		domainCodeRepository.save(domainCode);
	}

	private static String trim(String value) {
		// Blank or whitespace-only cells become null, so "  " counts as missing.
		return value == null || value.trim().isEmpty() ? null : value.trim();
	}

	public AdminJobStatusModel getLatestJobStatus(Long companyId) {
		return importJobRunner.getLatestJobStatus(companyId, DOMAIN_CODE_EXCEL_JOB);
	}

	public WorkbookFile getJobResultExcelFile(Long jobId) {
		return resultFile(jobId, false);
	}

	public WorkbookFile getJobResultFailsExcelFile(Long jobId) {
		return resultFile(jobId, true);
	}

	private WorkbookFile resultFile(Long jobId, boolean failsOnly) {
		String[] form = formHeader();
		// The result header is the form's columns plus two more, for the row's result and its
		// reason.
		String[] header = Arrays.copyOf(form, form.length + 2);
		header[form.length] = messageSourceHelper.getMessage("admin.job.result");
		header[form.length + 1] = messageSourceHelper.getMessage("admin.job.result.reason");
		// failsOnly limits the runner's lines to failing rows. DeptExcelService.resultCells builds
		// each row's cells given the form's column count.
		List<String[]> rows = importJobRunner.getLines(jobId, failsOnly).stream().map(line -> DeptExcelService.resultCells(line, form.length))
				.collect(Collectors.toList());
		return new WorkbookFile(WorkbookFile.newWorkbook("result", header, rows), "code_upload_result.xlsx");
	}

	public List<DomainCodeExcelResultModel> getJobResultModel(Long jobId) {
		// All lines of the job, failing or not.
		return importJobRunner.getLines(jobId, false).stream().map(this::toResultModel).collect(Collectors.toList());
	}

	public List<DomainCodeExcelResultModel> getJobResultFailsModel(Long jobId) {
		// Failing lines only.
		return importJobRunner.getLines(jobId, true).stream().map(this::toResultModel).collect(Collectors.toList());
	}

	private DomainCodeExcelResultModel toResultModel(Line line) {
		// Each stored line keeps its row as text that CsvParser.fromLine splits back into cells.
		DomainCodeExcelModel row = DomainCodeExcelModel.of(CsvParser.fromLine(line.item.getData()));
		DomainCodeExcelResultModel model = new DomainCodeExcelResultModel();
		model.setCodeType(row.getCodeType());
		model.setCode(row.getCode());
		model.setName(row.getName());
		model.setSortOrder(row.getSortOrder());
		model.setLineNo(line.lineNo);
		// The line's status enum name is the result text.
		model.setResult(line.item.getStatus().name());
		model.setMessage(line.item.getMessage());
		return model;
	}

	/** The company's codes in the upload form's columns, by type and order. */
	public Workbook getDomainCodeListDaouWorkBook(Long companyId) {
		List<String[]> rows = new ArrayList<>();
		// Types follow the enum's declaration order. Within a type, codes follow their order, then
		// name.
		for (DomainCode.CodeType type : DomainCode.CodeType.values()) {
			for (DomainCode code : domainCodeRepository.findByCompanyIdAndCodeTypeOrderBySortOrderAscNameAsc(companyId, type)) {
				// The same four columns as the upload form, with the order written as text.
				rows.add(new String[] { type.getValue(), code.getCode(), code.getName(), String.valueOf(code.getSortOrder()) });
			}
		}
		return WorkbookFile.newWorkbook("codes", formHeader(), rows);
	}

	public Workbook getDomainCodeUploadFormDaouWorkBook() {
		// A header-only workbook, to serve as an empty upload form.
		return WorkbookFile.newWorkbook("codes", formHeader(), Collections.emptyList());
	}

	private String[] formHeader() {
		return Arrays.stream(FORM_KEYS).map(messageSourceHelper::getMessage).toArray(String[]::new);
	}
}
