package com.evladex.go.common.model;

import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.ClientType;
import com.evladex.go.core.domain.model.SessionUser;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;

/**
 * Who is calling and from where: the session user's ids (null when nobody is signed in), the
 * client's address, its client type and time zone offset.
 */
@Getter
public class GoClientInfo {

	private final Long userId;
	private final Long companyId;
	private final String clientIp;
	private final ClientType clientType;
	/** The client's offset from UTC in minutes east (parameter timeZoneOffset); null when not given. */
	private final Integer timeZoneOffset;

	public GoClientInfo(HttpServletRequest request, SessionUser sessionUser) {
		this(request, sessionUser == null ? null : sessionUser.getId(), sessionUser == null ? null : sessionUser.getCompanyId());
	}

	/** The request of a user known otherwise (an OAuth token's). */
	public GoClientInfo(HttpServletRequest request, Long userId, Long companyId) {
		this.userId = userId;
		this.companyId = companyId;
		this.clientIp = WebUtil.getClientIp(request);
		this.clientType = ClientType.from(request);
		String offset = request.getParameter("timeZoneOffset");
		this.timeZoneOffset = offset == null || offset.trim().isEmpty() ? null : Integer.valueOf(offset.trim());
	}

	/** Whether the client is a mobile app or a mobile browser. */
	public boolean isMobile() {
		return clientType.isMobile();
	}
}
