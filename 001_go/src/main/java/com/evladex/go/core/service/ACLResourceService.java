package com.evladex.go.core.service;

import org.springframework.stereotype.Service;

/**
 * Open access to community, calendar and board data sets. The community, calendar and board
 * modules are not joined yet: until they are, no data set exists, so none is open.
 */
@Service
public class ACLResourceService {

	public boolean isPermittedCommunity(Long communityId) {
		return false;
	}

	public boolean isPermittedCalendar(Long calendarId) {
		return false;
	}

	public boolean isPermittedCommunityOpenBoard(Long boardId) {
		return false;
	}
}
