package com.evladex.go.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.calendar.domain.Calendar;
import com.evladex.go.calendar.repository.CalendarRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * Open access to community, calendar and board data sets. A calendar is open to the users of its
 * company (the calendar services decide who reads and writes it). Communities and their boards
 * are open to their members only, whom the realm's permissions (ACLBoardService) let in: none is
 * open to others.
 */
@Service
public class ACLResourceService {

	@Autowired
	private SessionContext sessionContext;

	@Autowired
	private CalendarRepository calendarRepository;

	public boolean isPermittedCommunity(Long communityId) {
		return false;
	}

	public boolean isPermittedCalendar(Long calendarId) {
		Calendar calendar = calendarRepository.findOne(calendarId);
		return calendar != null && calendar.getCompanyId().equals(sessionContext.getSessionCompanyId());
	}

	public boolean isPermittedCommunityOpenBoard(Long boardId) {
		return false;
	}
}
