/*
 * Runs two batch jobs over attendance records. createRecordJob makes a record for the given day
 * for each user returned by getActiveUsers across all companies who does not have one yet.
 * refreshCompanyStatusIds rebuilds each record's comma-separated companyStatusIds from all
 * AttndRecordStatus rows. Both jobs match a record to its day through the yyyy-MM-dd logDate
 * string.
 */
package com.evladex.go.ehr.attnd.service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.ehr.attnd.domain.AttndRecord;
import com.evladex.go.ehr.attnd.domain.AttndRecordStatus;
import com.evladex.go.ehr.attnd.repository.AttndRecordRepository;
import com.evladex.go.ehr.attnd.repository.AttndRecordStatusRepository;

import lombok.extern.slf4j.Slf4j;

/**
 * The daily attendance records of the users (batch work).
 */
@Slf4j
@Service
public class AttndRecordService {

	@Autowired
	private AttndRecordRepository recordRepository;

	@Autowired
	private AttndRecordStatusRepository recordStatusRepository;

	@Autowired
	private CompanyService companyService;

	@Autowired
	private UserService userService;

	/** Makes the day's record (the day of date, in this zone) of every active user who has none. */
	@Transactional
	public void createRecordJob(Date date) {
		// SimpleDateFormat uses the JVM's default time zone, so the day picked for a given Date
		// depends on the server's zone.
		String logDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
		// These are the users who already have a record for that day. The loop below adds to this
		// set as it makes records.
		Set<Long> recorded = recordRepository.findByLogDate(logDate).stream().map(AttndRecord::getUserId).collect(Collectors.toSet());
		List<Long> companyIds = companyService.getAllCompanies().stream().map(Company::getId).collect(Collectors.toList());
		int created = 0;
		for (User user : userService.getActiveUsers(companyIds)) {
			// Set.add returns false for an id that is already present. A user with an existing
			// record, or one listed twice, therefore gets no second record.
			if (recorded.add(user.getId())) {
				recordRepository.save(new AttndRecord(user.getCompanyId(), user.getId(), logDate));
				created++;
			}
		}
		log.info("{} attendance records made for {}", created, logDate);
	}

	/** Sets each record's company status ids again from the statuses set on its day. */
	@Transactional
	public void refreshCompanyStatusIds() {
		// The key is the userId and the logDate joined by a bar. A TreeSet sorts each day's ids
		// numerically and drops duplicates.
		Map<String, Set<Long>> statusIds = new HashMap<>();
		for (AttndRecordStatus status : recordStatusRepository.findAll()) {
			statusIds.computeIfAbsent(status.getUserId() + "|" + status.getLogDate(), key -> new TreeSet<>()).add(status.getCompanyStatusId());
		}
		for (AttndRecord record : recordRepository.findAll()) {
			Set<Long> ids = statusIds.get(record.getUserId() + "|" + record.getLogDate());
			// Statuses 12, 5 and 12 on one day become "5,12". A day with no status becomes null
			// rather than an empty string.
			String joined = ids == null ? null : ids.stream().map(String::valueOf).collect(Collectors.joining(","));
			// Only records whose value actually differs are saved, so a rerun with no status
			// changes writes nothing.
			if (!Objects.equals(joined, record.getCompanyStatusIds())) {
				record.setCompanyStatusIds(joined);
				recordRepository.save(record);
			}
		}
	}
}
