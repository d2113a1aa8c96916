package com.evladex.go.core.component;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.BaseException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.AdminJob;
import com.evladex.go.core.domain.AdminJobItem;
import com.evladex.go.core.domain.model.AdminJobStatusModel;
import com.evladex.go.core.repository.AdminJobItemRepository;
import com.evladex.go.core.repository.AdminJobRepository;
import com.evladex.go.core.repository.ImportJobRepository;

/**
 * Runs the rows of a file an admin uploaded as an admin job of the group "IMPORT": each row goes
 * through a handler and is kept as an item (its cells CSV encoded), a success or a failure with
 * its reason; the job keeps the counts. A row's line in the file follows from the order of the
 * items.
 */
@Component
@Transactional
public class ImportJobRunner {

	public static final String JOB_GROUP = "IMPORT";

	/** Takes in one row; a row it refuses throws, the message saying why. */
	public interface RowHandler {
		void handle(String[] row);
	}

	/** An item with the line of the file it came from. */
	public static class Line {
		public final int lineNo;
		public final AdminJobItem item;

		Line(int lineNo, AdminJobItem item) {
			this.lineNo = lineNo;
			this.item = item;
		}
	}

	@Autowired
	private AdminJobRepository adminJobRepository;

	@Autowired
	private AdminJobItemRepository adminJobItemRepository;

	@Autowired
	private ImportJobRepository importJobRepository;

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	@Transactional(readOnly = true)
	public AdminJob getLatest(Long companyId, String jobName) {
		return importJobRepository.findFirstByCompanyIdAndJobGroupAndJobNameOrderByIdDesc(companyId, JOB_GROUP, jobName);
	}

	/** The company's latest job of the name; a model with no state when there is none. */
	@Transactional(readOnly = true)
	public AdminJobStatusModel getLatestJobStatus(Long companyId, String jobName) {
		AdminJob job = getLatest(companyId, jobName);
		return job == null ? new AdminJobStatusModel() : new AdminJobStatusModel(job);
	}

	/** Starts a job, unless the company's latest one of the name is still running (IllegalStateException). */
	public AdminJob start(Long companyId, Long userId, String jobName) {
		AdminJob latest = getLatest(companyId, jobName);
		if (latest != null && latest.getStatus().isRunning()) {
			throw new IllegalStateException("job " + latest.getId() + " is still running");
		}
		AdminJob job = new AdminJob();
		job.setCompanyId(companyId);
		job.setJobGroup(JOB_GROUP);
		job.setJobName(jobName);
		job.setRequesterId(userId);
		job.setStatus(AdminJob.JobStatus.RUNNING);
		return adminJobRepository.save(job);
	}

	/**
	 * Runs the rows through the handler and finishes the job: done, or failed when a row failed.
	 * A handler must refuse a row before it writes anything.
	 */
	public AdminJob run(AdminJob job, List<String[]> rows, RowHandler handler) {
		for (String[] row : rows) {
			AdminJobItem item = new AdminJobItem(job.getId(), CsvParser.toLine(row));
			try {
				handler.handle(row);
				item.setStatus(AdminJobItem.ItemStatus.SUCCESS);
				job.setSuccessCount(job.getSuccessCount() + 1);
			} catch (RuntimeException e) {
				item.setStatus(AdminJobItem.ItemStatus.FAIL);
				item.setMessage(reason(e));
				job.setFailCount(job.getFailCount() + 1);
			}
			adminJobItemRepository.save(item);
		}
		job.setTotalCount(job.getTotalCount() + rows.size());
		job.setStatus(job.getFailCount() == 0 ? AdminJob.JobStatus.DONE : AdminJob.JobStatus.FAILED);
		job.setFinishedAt(new Date());
		return adminJobRepository.save(job);
	}

	private String reason(RuntimeException e) {
		if (e instanceof BaseException && ((BaseException) e).getExceptionMessage() != null) {
			BaseException base = (BaseException) e;
			return messageSourceHelper.getMessage(base.getExceptionMessage().getMessageKey(), base.getExceptionMessage().getArgs());
		}
		return e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
	}

	/** The job's items with their lines (the first row is line 2, after the header), failed ones only when asked. */
	@Transactional(readOnly = true)
	public List<Line> getLines(Long jobId, boolean failsOnly) {
		List<AdminJobItem> items = adminJobItemRepository.findByJobId(jobId).stream().sorted(Comparator.comparing(AdminJobItem::getId))
				.collect(Collectors.toList());
		List<Line> lines = new java.util.ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			if (!failsOnly || items.get(i).getStatus() == AdminJobItem.ItemStatus.FAIL) {
				lines.add(new Line(i + 2, items.get(i)));
			}
		}
		return lines;
	}

	/** A CSV file of the lines: the header and a reason column, each line's cells and why it failed. */
	public File writeCsv(String[] header, List<Line> lines) throws IOException {
		File file = File.createTempFile("admin_job", ".csv");
		file.deleteOnExit();
		try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
			writer.write('\uFEFF');
			writer.write(CsvParser.toLine(append(header, header.length, messageSourceHelper.getMessage("admin.job.result.reason"))));
			writer.write("\r\n");
			for (Line line : lines) {
				writer.write(CsvParser.toLine(append(CsvParser.fromLine(line.item.getData()), header.length, line.item.getMessage())));
				writer.write("\r\n");
			}
		}
		return file;
	}

	/** The cells padded (or cut) to width, then the last one. */
	private static String[] append(String[] cells, int width, String last) {
		String[] all = Arrays.copyOf(cells, width + 1);
		all[width] = last;
		return all;
	}

	/** Removes a finished job of the company with its items. */
	public void delete(Long companyId, Long jobId) {
		AdminJob job = get(companyId, jobId);
		if (job.getStatus().isRunning()) {
			throw new BadRequestException("job " + jobId + " is still running");
		}
		adminJobItemRepository.delete(adminJobItemRepository.findByJobId(jobId));
		adminJobRepository.delete(job);
	}

	/** Marks a job of the company cancelled: its result is set aside. */
	public void cancel(Long companyId, Long jobId) {
		AdminJob job = get(companyId, jobId);
		job.setStatus(AdminJob.JobStatus.CANCELLED);
		if (job.getFinishedAt() == null) {
			job.setFinishedAt(new Date());
		}
		adminJobRepository.save(job);
	}

	private AdminJob get(Long companyId, Long jobId) {
		AdminJob job = jobId == null ? null : adminJobRepository.findOne(jobId);
		if (job == null || !companyId.equals(job.getCompanyId()) || !JOB_GROUP.equals(job.getJobGroup())) {
			throw new NotFoundException("import job not found: " + jobId);
		}
		return job;
	}
}
