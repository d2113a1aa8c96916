package com.evladex.go.report.service;

import java.text.ParseException;
import java.util.Date;

import org.joda.time.DateTime;
import org.quartz.CronExpression;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.report.domain.ReportFolder;
import com.evladex.go.report.domain.ReportSeries;
import com.evladex.go.report.repository.ReportFolderRepository;
import com.evladex.go.report.repository.ReportSeriesRepository;

/**
 * Reports and their folders.
 */
@Service
public class ReportWebService {

	@Autowired
	private ReportFolderRepository folderRepository;

	@Autowired
	private ReportSeriesRepository seriesRepository;

	/**
	 * Makes the series of the day for each active periodic folder whose repeat rule fires on it and
	 * that has none yet; ParseException for a rule that is no cron expression.
	 */
	@Transactional(rollbackFor = ParseException.class)
	public void createReportBatch(DateTime date) throws ParseException {
		DateTime start = date.withTimeAtStartOfDay();
		String seriesDate = start.toString("yyyy-MM-dd");
		for (ReportFolder folder : folderRepository.findByStatusAndReportType(ReportFolder.Status.ACTIVE, ReportFolder.ReportType.PERIODIC)) {
			Date next = new CronExpression(folder.getRepeatRule()).getNextValidTimeAfter(start.minusMillis(1).toDate());
			if (next != null && next.before(start.plusDays(1).toDate()) && !seriesRepository.existsByFolderIdAndSeriesDate(folder.getId(), seriesDate)) {
				seriesRepository.save(new ReportSeries(folder.getId(), seriesDate));
			}
		}
	}
}
