package com.evladex.go.ehr.attnd.service;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAdjusters;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.ehr.attnd.component.TimeHelper;
import com.evladex.go.ehr.attnd.domain.AttndRecord;
import com.evladex.go.ehr.attnd.domain.AttndStat;
import com.evladex.go.ehr.attnd.domain.AttndStat.StatType;
import com.evladex.go.ehr.attnd.domain.model.AttndBasicConfigModel;
import com.evladex.go.ehr.attnd.repository.AttndRecordRepository;
import com.evladex.go.ehr.attnd.repository.AttndStatRepository;

/**
 * Counts the attendance records into daily, weekly (Monday to Sunday) and monthly stats of each
 * user, late and early by the company's hours; making a period's stats again replaces them.
 */
@Service
public class AttndStatService {

	@Autowired
	private AttndRecordRepository recordRepository;

	@Autowired
	private AttndStatRepository statRepository;

	@Autowired
	private AttndConfigWebService configWebService;

	/** The stats of the day (yyyy-MM-dd). */
	@Transactional
	public void makeDailyData(String baseDate) {
		LocalDate day = parseDay(baseDate);
		make(null, StatType.DAILY, day.toString(), day, day);
	}

	/** The stats of the week (Monday to Sunday) the day (yyyy-MM-dd) is in. */
	@Transactional
	public void makeWeeklyData(String baseDate) {
		makeWeekly(null, parseDay(baseDate));
	}

	/** The stats of the month (yyyy-MM). */
	@Transactional
	public void makeMonthlyData(String baseMonth) {
		try {
			makeMonthly(null, YearMonth.parse(baseMonth));
		} catch (DateTimeParseException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
	}

	/** The stats of the day (yyyy-MM-dd), of its week and of its month again, after its records changed. */
	@Transactional
	public void refresh(String baseDate) {
		LocalDate day = parseDay(baseDate);
		make(null, StatType.DAILY, day.toString(), day, day);
		makeWeekly(null, day);
		makeMonthly(null, YearMonth.from(day));
	}

	/** The stats of every day, week and month from startDate to endDate (today when not given). */
	@Transactional
	public void makeAllData(Date startDate, Date endDate) {
		makeAll(null, startDate, endDate);
	}

	/** As makeAllData(startDate, endDate), for one company. */
	@Transactional
	public void makeAllData(Long companyId, Date startDate, Date endDate) {
		makeAll(companyId, startDate, endDate);
	}

	private void makeAll(Long companyId, Date startDate, Date endDate) {
		LocalDate start = toDay(startDate);
		LocalDate end = toDay(endDate);
		if (start.isAfter(end)) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		for (LocalDate day = start; !day.isAfter(end); day = day.plusDays(1)) {
			make(companyId, StatType.DAILY, day.toString(), day, day);
			if (day.equals(start) || day.getDayOfWeek() == DayOfWeek.MONDAY) {
				makeWeekly(companyId, day);
			}
			if (day.equals(start) || day.getDayOfMonth() == 1) {
				makeMonthly(companyId, YearMonth.from(day));
			}
		}
	}

	private void makeWeekly(Long companyId, LocalDate day) {
		LocalDate monday = day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		make(companyId, StatType.WEEKLY, monday.toString(), monday, monday.plusDays(6));
	}

	private void makeMonthly(Long companyId, YearMonth month) {
		make(companyId, StatType.MONTHLY, month.toString(), month.atDay(1), month.atEndOfMonth());
	}

	/** Replaces the stats of the period by the counts of its records, one stat a user. */
	private void make(Long companyId, StatType type, String baseDate, LocalDate from, LocalDate to) {
		if (companyId == null) {
			statRepository.deleteByStatTypeAndBaseDate(type, baseDate);
		} else {
			statRepository.deleteByCompanyIdAndStatTypeAndBaseDate(companyId, type, baseDate);
		}
		statRepository.save(count(companyId, type, baseDate, from, to));
	}

	/** The counts of the period's records (of the company, or of all), one stat a user, not saved. */
	public Collection<AttndStat> count(Long companyId, StatType type, String baseDate, LocalDate from, LocalDate to) {
		List<AttndRecord> records = companyId == null ? recordRepository.findByLogDateBetween(from.toString(), to.toString())
				: recordRepository.findByCompanyIdAndLogDateBetween(companyId, from.toString(), to.toString());
		Map<Long, AttndStat> stats = new LinkedHashMap<>();
		Map<Long, AttndBasicConfigModel> hours = new HashMap<>();
		for (AttndRecord record : records) {
			AttndStat stat = stats.computeIfAbsent(record.getUserId(), userId -> {
				AttndStat created = new AttndStat();
				created.setCompanyId(record.getCompanyId());
				created.setUserId(userId);
				created.setStatType(type);
				created.setBaseDate(baseDate);
				return created;
			});
			stat.setRecordDays(stat.getRecordDays() + 1);
			if (record.getClockInTime() != null) {
				AttndBasicConfigModel config = hours.computeIfAbsent(record.getCompanyId(), configWebService::getBasicConfig);
				ZoneId zone = TimeHelper.zone(record.getTimeZoneOffset());
				stat.setWorkDays(stat.getWorkDays() + 1);
				stat.setWorkMinutes(stat.getWorkMinutes() + TimeHelper.minutes(record.getClockInTime(), record.getClockOutTime()));
				stat.setLateDays(stat.getLateDays() + (TimeHelper.late(TimeHelper.hhmm(record.getClockInTime(), zone), config.getWorkStartTime()) ? 1 : 0));
				stat.setEarlyDays(stat.getEarlyDays() + (TimeHelper.early(TimeHelper.hhmm(record.getClockOutTime(), zone), config.getWorkEndTime()) ? 1 : 0));
			} else if (record.getCompanyStatusIds() == null) {
				stat.setAbsentDays(stat.getAbsentDays() + 1);
			}
		}
		return stats.values();
	}

	private static LocalDate parseDay(String day) {
		try {
			return LocalDate.parse(day);
		} catch (DateTimeParseException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
	}

	private static LocalDate toDay(Date date) {
		return date == null ? LocalDate.now() : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}
}
