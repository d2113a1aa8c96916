/*
 * Lets a system admin remove a single vacation history row, found by its id together with its
 * company and user, so a row of another user or company is never matched.
 */
package com.evladex.go.ehr.vacation.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.service.UserService;
import com.evladex.go.ehr.vacation.domain.VacationHistory;
import com.evladex.go.ehr.vacation.repository.VacationHistoryRepository;

import lombok.extern.slf4j.Slf4j;

/**
 * The users' vacation histories.
 */
@Slf4j
@Service
public class VacationHistoryService {

	@Autowired
	private VacationHistoryRepository historyRepository;

	@Autowired
	private UserService userService;

	/**
	 * Deletes the user's history (of the company) when there is one, whatever it was; the system
	 * admin's work.
	 */
	@Transactional
	public void forceDeleteIfPresent(Long actorId, Long companyId, Long userId, Long historyId) {
		// The role check runs before the lookup, so a caller without the role gets
		// UnauthorizedException even when the history does not exist.
		if (!userService.hasRole(actorId, Constants.ROLE_NAME_SYSTEM_ADMIN)) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		VacationHistory history = historyRepository.findByIdAndCompanyIdAndUserId(historyId, companyId, userId);
		// A missing row is not an error and the call does nothing; when a row is found, only the
		// row is removed and the term's stored point is left as it is.
		if (history != null) {
			historyRepository.delete(history);
			log.info("vacation history {} of user {} ({} points) deleted by {}", historyId, userId, history.getPoint(), actorId);
		}
	}
}
