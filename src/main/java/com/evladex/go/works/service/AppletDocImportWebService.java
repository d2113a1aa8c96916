package com.evladex.go.works.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.core.component.CsvParser;
import com.evladex.go.core.component.ImportJobRunner;
import com.evladex.go.core.domain.AdminJob;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.core.repository.AdminJobRepository;
import com.evladex.go.works.domain.Applet;
import com.evladex.go.works.domain.AppletDocImport;
import com.evladex.go.works.domain.model.AppletDocImportStatusModel;
import com.evladex.go.works.domain.model.AppletDocModel;
import com.evladex.go.works.domain.model.AppletFieldModel;
import com.evladex.go.works.domain.model.VerificationReport;

/**
 * Imports documents into an applet from a CSV file (as the export writes it): a header naming the
 * main form's fields, then a document a row. Each row is checked as a new document is; a refused
 * row leaves the others going, and the user's latest import of the applet keeps each row's result.
 */
@Service
@Transactional
public class AppletDocImportWebService extends AppletBaseService {

	@Autowired
	private ImportJobRunner importJobRunner;

	@Autowired
	private AdminJobRepository adminJobRepository;

	@Autowired
	private AppletDocWebService appletDocWebService;

	/** The rows of the file, each row checked (nothing written). */
	@Transactional(readOnly = true)
	public VerificationReport verifyCsv(long appletId, UploadAttachModel csvModel) {
		Applet applet = getApplet(appletId, Access.WRITE);
		List<String[]> rows = readRows(applet, csvModel);
		VerificationReport report = new VerificationReport();
		report.setTotalCount(rows.size());
		for (int i = 0; i < rows.size(); i++) {
			try {
				validate(applet, null, new LinkedHashMap<>(), values(applet, rows.get(i)));
			} catch (InvalidArgumentException e) {
				report.getErrors().add("line " + (i + 2) + ": " + e.getMessage());
			}
		}
		return report;
	}

	public void importByCsv(Long operatorId, long appletId, UploadAttachModel csvModel) {
		Applet applet = getApplet(appletId, operatorId, Access.WRITE);
		List<String[]> rows = readRows(applet, csvModel);
		AdminJob job = importJobRunner.start(applet.getCompanyId(), operatorId, AppletDocImport.jobName(appletId, operatorId));
		importJobRunner.run(job, rows, row -> {
			AppletDocModel doc = new AppletDocModel();
			doc.setAppletId(appletId);
			doc.setValues(validate(applet, null, new LinkedHashMap<>(), values(applet, row)));
			appletDocWebService.addDoc(doc, operatorId);
		});
	}

	@Transactional(readOnly = true)
	public AppletDocImportStatusModel getLatestJobStatus(Long operatorId, long appletId) {
		AdminJob job = importJobRunner.getLatest(getApplet(appletId, operatorId, Access.READ).getCompanyId(), AppletDocImport.jobName(appletId, operatorId));
		return job == null ? new AppletDocImportStatusModel() : new AppletDocImportStatusModel(job);
	}

	/** A CSV file of the job's rows, each with why it was refused (empty for a row taken in). */
	public File getJobResultAsFile(Long jobId) throws IOException {
		AdminJob job = adminJobRepository.findOne(jobId);
		Applet applet = appletRepository.findOne(AppletDocImport.appletId(job.getJobName()));
		return importJobRunner.writeCsv(form(applet, null).getFields().stream().map(AppletFieldModel::getName).toArray(String[]::new),
				importJobRunner.getLines(jobId, false));
	}

	/** The rows of the file (its header left out), their cells in the order of the main form's fields. */
	private List<String[]> readRows(Applet applet, UploadAttachModel csvModel) {
		List<String[]> rows;
		try (Reader reader = new InputStreamReader(new FileInputStream(attachFileHelper.getTempFile(csvModel.getHostId(), csvModel.getFilePath())),
				StandardCharsets.UTF_8)) {
			rows = CsvParser.parse(reader);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		if (rows.isEmpty()) {
			throw new InvalidArgumentException("the file is empty");
		}
		List<AppletFieldModel> fields = form(applet, null).getFields();
		List<String> header = Arrays.asList(rows.get(0));
		header.stream().filter(name -> fields.stream().noneMatch(field -> field.getName().equals(name))).findFirst().ifPresent(name -> {
			throw new InvalidArgumentException("no field " + name);
		});
		List<String[]> ordered = new ArrayList<>();
		for (String[] row : rows.subList(1, rows.size())) {
			ordered.add(fields.stream().map(field -> header.indexOf(field.getName())).map(column -> column >= 0 && column < row.length ? row[column] : "")
					.toArray(String[]::new));
		}
		return ordered;
	}

	/** The values of a row in the form's order, empty cells left out. */
	private Map<String, Object> values(Applet applet, String[] row) {
		List<AppletFieldModel> fields = form(applet, null).getFields();
		Map<String, Object> values = new LinkedHashMap<>();
		for (int i = 0; i < fields.size(); i++) {
			if (!row[i].isEmpty()) {
				values.put(fields.get(i).getCid(), row[i]);
			}
		}
		return values;
	}
}
