package com.evladex.go.ehr.vacation.component;

import java.time.LocalDate;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.UserService;
import com.evladex.go.ehr.vacation.domain.Vacation;
import com.evladex.go.ehr.vacation.service.VacationService;

/**
 * Grants each user of a company, once a term, the points the working-year rules give for his
 * years of service at the base date.
 */
@Component
@Transactional
public class CompanyVacationAutoCreator {

	@Autowired
	private VacationService vacationService;

	@Autowired
	private UserService userService;

	public void executeAutoCreationByCompany(Date baseDate, Company company) {
		executeAutoCreation(baseDate, company.getId(), null);
	}

	/** The auto-creation for the company's active users (or the one user when given); how many were granted. */
	public int executeAutoCreation(Date baseDate, Long companyId, Long userId) {
		String day = VacationService.day(baseDate);
		int granted = 0;
		for (User user : userService.getActiveUsers(java.util.Collections.singletonList(companyId))) {
			if (userId != null && !userId.equals(user.getId()) || user.getHireDate() == null || user.getHireDate().compareTo(day) > 0) {
				continue;
			}
			Double point = vacationService.getRulePoint(user, LocalDate.parse(day));
			Vacation term = vacationService.findByDateAndUserId(baseDate, user.getId());
			if (point != null && (term == null || vacationService.getHistories(term.getId()).stream()
					.noneMatch(history -> VacationService.AUTO_REASON.equals(history.getReason())))) {
				vacationService.addPoint(user, day, point, VacationService.AUTO_REASON, null);
				granted++;
			}
		}
		return granted;
	}
}
