/*
 * Builds the client-facing SessionUserModel from the session user, copying identity, company,
 * locale, last sign-in and the role flags one by one, then adding the time zone the caller
 * supplies.
 */
package com.evladex.go.core.domain.model.converter;

import org.springframework.stereotype.Component;

import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.domain.model.SessionUserModel;
import com.evladex.go.core.domain.model.TimeZoneModel;

/**
 * Turns the session user into what the client reads of him.
 */
@Component
public class SessionUserConverter {

	/**
	 * The time zone is passed in, not read from the user, so the caller decides which zone
	 * applies.
	 */
	public SessionUserModel convertSessionUserModel(SessionUser user, TimeZoneModel timeZone) {
		SessionUserModel model = new SessionUserModel();
		model.setId(user.getId());
		model.setName(user.getName());
		model.setEmail(user.getEmail());
		model.setLoginId(user.getLoginId());
		model.setEmployeeNumber(user.getEmployeeNumber());
		model.setPosition(user.getPosition());
		model.setThumbnail(user.getThumbnail());
		model.setCompanyId(user.getCompanyId());
		model.setCompanyName(user.getCompanyName());
		model.setDomainName(user.getDomainName());
		model.setLocale(user.getLocale());
		model.setLastLoginedAt(user.getLastLoginedAt());
		// The flags are read through is-getters; a new session field must be copied here too, or
		// the client never sees it.
		model.setSiteAdmin(user.isSiteAdmin());
		model.setSystemAdmin(user.isSystemAdmin());
		model.setUseOrg(user.isUseOrg());
		model.setAccountStatusDormant(user.isAccountStatusDormant());
		model.setTimeZone(timeZone);
		return model;
	}
}
