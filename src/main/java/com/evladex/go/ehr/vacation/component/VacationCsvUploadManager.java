package com.evladex.go.ehr.vacation.component;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.CsvParser;
import com.evladex.go.core.component.ImportJobRunner;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.domain.AdminJob;
import com.evladex.go.core.domain.model.AdminJobStatusModel;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.ehr.common.service.EhrCommonService;
import com.evladex.go.ehr.vacation.domain.model.VacationModel;
import com.evladex.go.ehr.vacation.service.VacationService;

import lombok.extern.slf4j.Slf4j;

/**
 * The vacation CSV import: an admin job of the company whose lines (the template's columns) give
 * points to users in the background; its failed lines with their reasons make the result file.
 */
@Slf4j
@Component
public class VacationCsvUploadManager {

	static final String JOB_NAME = "VACATION_CSV";

	@Autowired
	private ImportJobRunner importJobRunner;

	@Autowired
	private AttachFileHelper attachFileHelper;

	@Autowired
	private VacationService vacationService;

	@Autowired
	private EhrCommonService commonService;

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "vacation-csv-import");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * Reads the uploaded file, starts the job and runs its lines in the background.
	 *
	 * @throws IllegalStateException when the company's last vacation job still runs
	 */
	public void createVacationAsync(Long companyId, Long userId, UploadAttachModel csvModel, boolean accountUseEhr) throws IOException {
		File file = attachFileHelper.getTempFile(csvModel.getHostId(), csvModel.getFilePath());
		List<String[]> rows;
		try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
			rows = CsvParser.parse(reader);
		}
		List<String[]> lines = rows.isEmpty() ? rows : new ArrayList<>(rows.subList(1, rows.size()));
		AdminJob job = importJobRunner.start(companyId, userId, JOB_NAME);
		executor.execute(() -> {
			try {
				importJobRunner.run(job, lines, row -> vacationService.importRow(companyId, userId, row, accountUseEhr));
			} catch (RuntimeException e) {
				log.error("vacation CSV job {} failed", job.getId(), e);
				importJobRunner.cancel(companyId, job.getId());
			}
		});
	}

	/** The latest vacation job of the user's company. */
	public AdminJobStatusModel getLatestJobStatus(Long userId) {
		return importJobRunner.getLatestJobStatus(commonService.getUser(userId).getCompanyId(), JOB_NAME);
	}

	/** The job's failed lines in the template's columns, each with why. */
	public File getCsvUploadResultFile(AdminJobStatusModel job, boolean accountUseEhr) {
		if (job.getId() == null) {
			throw new NotFoundException("no vacation CSV job");
		}
		String[] header = Arrays.stream(VacationModel.getUploadCsvFieldNames(accountUseEhr)).map(messageSourceHelper::getMessage).toArray(String[]::new);
		try {
			return importJobRunner.writeCsv(header, importJobRunner.getLines(job.getId(), true));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
