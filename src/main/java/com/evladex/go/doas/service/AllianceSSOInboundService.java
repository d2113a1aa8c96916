package com.evladex.go.doas.service;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.UserPostModel;
import com.evladex.go.core.service.UserService;
import com.evladex.go.openapi.component.OpenApiTokenProvider;
import com.evladex.go.openapi.exception.InvalidTokenException;
import com.evladex.go.openapi.exception.TokenExpiredException;

/**
 * Sign-in from the partner (alliance) system: the partner asks for a short-lived token for a user
 * of a linked company (by employee number), and the user's browser brings it to
 * /openapi/alliance/sso, where it names the user to sign in.
 */
@Service
public class AllianceSSOInboundService {

	static final String PURPOSE = "purpose";
	static final String ALLIANCE_SSO = "alliance_sso";
	/** How long a token is good for. */
	static final long TOKEN_MILLIS = 60_000L;

	@Autowired
	private OpenApiTokenProvider openApiTokenProvider;

	@Autowired
	private UserService userService;

	@Autowired
	private AllianceSystemConfigService allianceSystemConfigService;

	/** A token naming the active user of the company with the employee number. */
	public String getSSOInboundToken(UserPostModel model) {
		if (model == null || model.getCompanyId() == null || StringUtil.isEmpty(model.getEmployeeNumber())) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		if (!allianceSystemConfigService.isCompanyLinked(model.getCompanyId())) {
			throw new UnauthorizedException("company " + model.getCompanyId() + " is not linked to the alliance system");
		}
		User user = userService.getByEmployeeNumber(model.getEmployeeNumber().trim(), model.getCompanyId());
		if (user == null || user.isNotActiveUser()) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		Map<String, Object> claims = new HashMap<>();
		claims.put(PURPOSE, ALLIANCE_SSO);
		claims.put("userId", user.getId());
		claims.put("companyId", user.getCompanyId());
		return openApiTokenProvider.createToken(claims, new Date(System.currentTimeMillis() + TOKEN_MILLIS));
	}

	/** The user the request's token names; UnauthorizedException for a token of another kind or an inactive user. */
	public User convertTokenData(HttpServletRequest request) {
		Map<String, Object> claims;
		try {
			claims = openApiTokenProvider.validateToken(openApiTokenProvider.resolveToken(request));
		} catch (InvalidTokenException | TokenExpiredException e) {
			throw new UnauthorizedException(e.getMessage());
		}
		if (!ALLIANCE_SSO.equals(claims.get(PURPOSE)) || !(claims.get("userId") instanceof Number)) {
			throw new UnauthorizedException("not an alliance sign-in token");
		}
		User user = userService.get(((Number) claims.get("userId")).longValue());
		if (user == null || user.isNotActiveUser() || !allianceSystemConfigService.isCompanyLinked(user.getCompanyId())) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		return user;
	}
}
