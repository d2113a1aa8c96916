package com.evladex.go.ehr.vacation.component;

import org.apache.shiro.authz.UnauthorizedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.type.DefinedCompanyConfig;
import com.evladex.go.core.service.UserService;
import com.evladex.go.ehr.common.service.EhrCommonService;
import com.evladex.go.ehr.vacation.domain.model.AdminConfigModel;

/**
 * Who may manage vacations: the site admins and the company's vacation masters (set on the admin
 * side); anyone may read his own. A refusal is the authorization exception both API controller
 * bases answer with 403.
 */
@Component
public class VacationAuthHelper {

	@Autowired
	private EhrCommonService commonService;

	@Autowired
	private UserService userService;

	public boolean isMaster(User user) {
		return userService.isAdmin(user) || commonService.getConfig(user.getCompanyId(), DefinedCompanyConfig.VACATION_ADMIN, AdminConfigModel.class)
				.getMasterIds().contains(user.getId());
	}

	/** Refuses a user who is no master. */
	public User validateMaster(Long userId) {
		User user = commonService.getUser(userId);
		if (!isMaster(user)) {
			throw new UnauthorizedException("no vacation master");
		}
		return user;
	}

	/** The user, when the actor is he or a master of his company. */
	public User validateReader(Long actorId, Long userId) {
		User user = commonService.getUser(userId);
		if (!actorId.equals(userId) && !(user.getCompanyId().equals(validateMaster(actorId).getCompanyId()))) {
			throw new UnauthorizedException("no vacation master");
		}
		return user;
	}
}
