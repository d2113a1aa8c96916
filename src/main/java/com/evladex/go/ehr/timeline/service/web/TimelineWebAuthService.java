package com.evladex.go.ehr.timeline.service.web;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.AuthModel;
import com.evladex.go.ehr.attnd.component.AttndAuthHelper;
import com.evladex.go.ehr.common.service.EhrCommonService;

/**
 * Who may read a user's timeline (he, a manager, a head of his department) and change it (he, a manager).
 */
@Service
@Transactional(readOnly = true)
public class TimelineWebAuthService {

	@Autowired
	private AttndAuthHelper authHelper;

	@Autowired
	private EhrCommonService commonService;

	/** The session user's rights on the user's timeline (his own when no user is given). */
	public AuthModel getAuth(Long userId, Long sessionUserId) {
		User actor = commonService.getUser(sessionUserId);
		User user = userId == null ? actor : commonService.getUser(userId);
		return new AuthModel(authHelper.canRead(actor, user), authHelper.canWrite(actor, user));
	}

	/** The user (the actor when none is given), when the actor may read (or change) his timeline. */
	public User check(Long actorId, Long userId, boolean write) {
		User actor = commonService.getUser(actorId);
		User user = userId == null ? actor : commonService.getUser(userId);
		if (!(write ? authHelper.canWrite(actor, user) : authHelper.canRead(actor, user))) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		return user;
	}
}
