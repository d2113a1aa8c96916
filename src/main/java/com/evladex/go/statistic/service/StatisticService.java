package com.evladex.go.statistic.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.statistic.domain.Statistic;
import com.evladex.go.statistic.domain.model.StatisticModel;
import com.evladex.go.statistic.repository.StatisticRepository;

/**
 * Daily user counts of every company: taken on demand (a day is taken again when asked twice)
 * and read by day or as totals over the days. A system admin reads every company's counts, a site
 * admin those of the session's company.
 */
@Service
@Transactional(readOnly = true)
public class StatisticService {

	private static final String DATE_FORMAT = "yyyyMMdd";

	@Autowired
	private StatisticRepository statisticRepository;

	@Autowired
	private CompanyService companyService;

	@Autowired
	private SessionContext sessionContext;

	/**
	 * Takes today's counts of every company.
	 *
	 * @throws NotFoundException when there is no company
	 */
	@Transactional
	public void saveStatistic() {
		List<Company> companies = companyService.getAllCompanies();
		if (companies.isEmpty()) {
			throw new NotFoundException("no company to count");
		}
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		String date = new SimpleDateFormat(DATE_FORMAT).format(today.getTime());
		statisticRepository.deleteByStatDate(date);
		for (Company company : companies) {
			Statistic statistic = new Statistic();
			statistic.setStatDate(date);
			statistic.setCompanyId(company.getId());
			statistic.setUserCount(statisticRepository.countUsers(company.getId(), User.Status.DELETED));
			statistic.setActiveUserCount(statisticRepository.countUsersSignedInSince(company.getId(), User.Status.DELETED, today.getTime()));
			statisticRepository.save(statistic);
		}
	}

	/**
	 * The counts of each company on the day (yyyyMMdd), today when none is given.
	 *
	 * @throws BadRequestException when the day is not yyyyMMdd
	 */
	public List<StatisticModel> viewStatistic(String targetDate) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		format.setLenient(false);
		String date = targetDate;
		if (date == null) {
			date = format.format(new Date());
		} else {
			try {
				format.parse(date);
			} catch (ParseException e) {
				throw new BadRequestException("targetdate must be yyyyMMdd", e);
			}
		}
		return visible(statisticRepository.findByStatDateOrderByCompanyIdAsc(date)).stream().map(s -> {
			Company company = companyService.getCompany(s.getCompanyId());
			return new StatisticModel(s.getStatDate(), s.getCompanyId(), company == null ? null : company.getName(), s.getUserCount(), s.getActiveUserCount());
		}).collect(Collectors.toList());
	}

	/** The counts of all companies together, day by day. */
	public List<StatisticModel> viewStatisticTotalUsers() {
		Map<String, StatisticModel> totals = new TreeMap<>();
		for (Statistic s : visible(statisticRepository.findAllByOrderByStatDateAsc())) {
			StatisticModel total = totals.computeIfAbsent(s.getStatDate(), d -> new StatisticModel(d, null, null, 0, 0));
			total.setUserCount(total.getUserCount() + s.getUserCount());
			total.setActiveUserCount(total.getActiveUserCount() + s.getActiveUserCount());
		}
		return new ArrayList<>(totals.values());
	}

	private List<Statistic> visible(List<Statistic> statistics) {
		if (sessionContext.isSystemAdmin()) {
			return statistics;
		}
		Long companyId = sessionContext.getSessionUser() == null ? null : sessionContext.getSessionUser().getCompanyId();
		return statistics.stream().filter(s -> s.getCompanyId().equals(companyId)).collect(Collectors.toList());
	}
}
