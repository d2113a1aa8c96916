package com.evladex.go.core.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PreDestroy;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.CsvParser;
import com.evladex.go.core.component.ImportJobRunner;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.constants.CsvFieldConstants;
import com.evladex.go.core.domain.AdminJob;
import com.evladex.go.core.domain.model.AdminJobStatusModel;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.core.repository.AdminJobRepository;

/**
 * Creates or changes users from an uploaded CSV file (the columns of the user CSV form after a
 * header line) as a background admin job of the company, one at a time; each line's result is
 * kept with the job, and its results are given as CSV files.
 */
@Service
public class UserBatchService {

	private static final Logger log = LoggerFactory.getLogger(UserBatchService.class);

	static final String USER_CSV_JOB = "USER_CSV";

	/** Thrown for the lines left when the job was cancelled. */
	static final String CANCELLED = "cancelled";

	/** The password's cell in a line of the user CSV form. */
	static final int PASSWORD_CELL = 2;

	@Autowired
	private ImportJobRunner importJobRunner;

	@Autowired
	private UserWebService userWebService;

	@Autowired
	private AttachFileHelper attachFileHelper;

	@Autowired
	private AdminJobRepository adminJobRepository;

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	@PersistenceContext
	private EntityManager entityManager;

	private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "user-csv-import");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * Starts the company's user CSV job on the uploaded file and runs its lines in the background.
	 *
	 * @throws IOException when the uploaded file is not there or cannot be read
	 * @throws IllegalStateException when the company's last user CSV job still runs
	 */
	public void createUsersAsync(Long companyId, Long userId, UploadAttachModel csvModel) throws IOException {
		Map<String[], String> passwords = new IdentityHashMap<>();
		List<String[]> rows = withoutPasswords(readCsv(csvModel), passwords);
		AdminJob job = importJobRunner.start(companyId, userId, USER_CSV_JOB);
		executor.execute(() -> run(companyId, job, rows, passwords));
	}

	/**
	 * The lines with their password cells emptied (a job keeps its lines), each line's password
	 * kept in passwords.
	 */
	static List<String[]> withoutPasswords(List<String[]> rows, Map<String[], String> passwords) {
		List<String[]> masked = new ArrayList<>();
		for (String[] row : rows) {
			String[] copy = row.clone();
			if (copy.length > PASSWORD_CELL) {
				passwords.put(copy, copy[PASSWORD_CELL]);
				copy[PASSWORD_CELL] = "";
			}
			masked.add(copy);
		}
		return masked;
	}

	private void run(Long companyId, AdminJob job, List<String[]> rows, Map<String[], String> passwords) {
		try {
			importJobRunner.run(job, rows, row -> {
				if (isCancelled(job.getId())) {
					throw new IllegalStateException(CANCELLED);
				}
				userWebService.importUserRow(companyId, row, passwords.get(row));
			});
			if (isCancelled(job.getId())) {
				importJobRunner.cancel(companyId, job.getId());
			}
		} catch (RuntimeException e) {
			log.error("user CSV job {} failed", job.getId(), e);
			importJobRunner.cancel(companyId, job.getId());
		}
	}

	private boolean isCancelled(Long jobId) {
		return entityManager.createQuery("select j.status from AdminJob j where j.id = :id", AdminJob.JobStatus.class)
				.setParameter("id", jobId).getSingleResult() == AdminJob.JobStatus.CANCELLED;
	}

	/** The lines of the uploaded CSV file, its header left out. */
	private List<String[]> readCsv(UploadAttachModel csvModel) throws IOException {
		File file;
		try {
			if (csvModel == null || csvModel.getFilePath() == null) {
				throw new NotFoundException("no uploaded file");
			}
			file = attachFileHelper.getTempFile(csvModel.getHostId(), csvModel.getFilePath());
		} catch (NotFoundException e) {
			throw new FileNotFoundException(e.getMessage());
		}
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			List<String[]> rows = CsvParser.parse(reader);
			return rows.isEmpty() ? rows : new ArrayList<>(rows.subList(1, rows.size()));
		}
	}

	/** The company's latest user CSV job; NotFoundException when it has none. */
	public AdminJobStatusModel getLatestJobStatus(Long companyId) {
		AdminJob job = importJobRunner.getLatest(companyId, USER_CSV_JOB);
		if (job == null) {
			throw new NotFoundException("no user CSV job");
		}
		return new AdminJobStatusModel(job);
	}

	/** Marks the job cancelled: the lines it has not reached are left. */
	public void markCancelledJob(Long jobId) {
		AdminJob job = jobId == null ? null : adminJobRepository.findOne(jobId);
		if (job == null) {
			throw new NotFoundException("no job " + jobId);
		}
		importJobRunner.cancel(job.getCompanyId(), jobId);
	}

	/** Every line of the job in the CSV form's columns, with its result and reason. */
	public File getJobResultAsFile(Long jobId) throws IOException {
		return writeResult(importJobRunner.getLines(jobId, false));
	}

	/** The failed lines of the job in the CSV form's columns, with their reasons. */
	public File getJobResultFailsAsFile(Long jobId) throws IOException {
		return writeResult(importJobRunner.getLines(jobId, true));
	}

	private File writeResult(List<ImportJobRunner.Line> lines) throws IOException {
		String[] form = Arrays.stream(CsvFieldConstants.CSV_USER_FORM_DOWNLOAD).map(messageSourceHelper::getMessage).toArray(String[]::new);
		File file = File.createTempFile("user_csv_result", ".csv");
		file.deleteOnExit();
		try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
			writer.write('\uFEFF');
			writer.write(CsvParser.toLine(withResult(form, form.length, messageSourceHelper.getMessage("admin.job.result"),
					messageSourceHelper.getMessage("admin.job.result.reason"))));
			writer.write("\r\n");
			for (ImportJobRunner.Line line : lines) {
				writer.write(CsvParser.toLine(withResult(CsvParser.fromLine(line.item.getData()), form.length, line.item.getStatus().name(),
						line.item.getMessage())));
				writer.write("\r\n");
			}
		}
		return file;
	}

	/** The cells padded (or cut) to width, then the result and the reason. */
	static String[] withResult(String[] cells, int width, String result, String reason) {
		String[] all = Arrays.copyOf(cells, width + 2);
		all[width] = result;
		all[width + 1] = reason;
		return all;
	}

	@PreDestroy
	public void shutdown() {
		executor.shutdownNow();
	}
}
