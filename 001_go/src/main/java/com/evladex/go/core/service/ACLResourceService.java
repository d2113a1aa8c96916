package com.evladex.go.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.calendar.domain.Calendar;
import com.evladex.go.calendar.repository.CalendarRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * Open access to community, calendar and board data sets. A calendar is open to the users of its
 * company (the calendar services decide who reads and writes it). The community module is not
 * joined yet: until it is, no community (nor a community's open board) exists, so none is open.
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
