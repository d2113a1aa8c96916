package com.evladex.go.works.service;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.UnauthenticatedException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.openapi.component.OpenApiTokenProvider;
import com.evladex.go.openapi.exception.InvalidTokenException;
import com.evladex.go.openapi.exception.TokenExpiredException;
import com.evladex.go.works.component.WorksJson;
import com.evladex.go.works.domain.Applet;
import com.evladex.go.works.domain.AppletDoc;
import com.evladex.go.works.domain.model.AppletDocModel;
import com.evladex.go.works.domain.model.AppletOpenApiConfigModel;
import com.evladex.go.works.domain.model.AppletOpenApiTokenModel;

/**
 * An applet's Open API: whether it is in use, and its token (which its managers make, valid to
 * the end of the day they give) that outside systems send to reach the applet's documents as the
 * manager who made it. The token is an Open API token (OpenApiTokenProvider) whose claims name
 * the applet and that manager; the /openapi filter refuses it once expired, and only the applet's
 * last token is taken.
 */
@Service
@Transactional
public class AppletOpenApiWebService extends AppletBaseService {

	@Autowired
	private OpenApiTokenProvider openApiTokenProvider;
	@Autowired
	private AppletDocWebService appletDocWebService;
	@Autowired
	private AppletDocSearchWebService appletDocSearchWebService;

	@Transactional(readOnly = true)
	public AppletOpenApiConfigModel getAppletApiConfig(Long appletId) {
		AppletOpenApiConfigModel model = WorksJson.read(getApplet(appletId, Access.MANAGE).getOpenApi(), AppletOpenApiConfigModel.class);
		model.setAppletId(appletId);
		return model;
	}

	/** Turns the Open API on or off; the token stays. */
	public AppletOpenApiConfigModel saveAppletApiConfig(AppletOpenApiConfigModel model) {
		AppletOpenApiConfigModel config = getAppletApiConfig(model.getAppletId());
		config.setUse(model.isUse());
		getApplet(model.getAppletId(), Access.MANAGE).setOpenApi(WorksJson.write(config));
		return config;
	}

	/** A new token (the one before no longer works), valid to the end of expireDate (yyyy-MM-dd). */
	public AppletOpenApiTokenModel generateAppletOpenApiToken(Long appletId, String expireDate) {
		Date expiresAt;
		try {
			expiresAt = Date.from(LocalDate.parse(expireDate).plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
		} catch (DateTimeParseException e) {
			throw new InvalidArgumentException("expireDate is not a date (yyyy-MM-dd): " + expireDate);
		}
		AppletOpenApiConfigModel config = getAppletApiConfig(appletId);
		Map<String, Object> claims = new HashMap<>();
		claims.put("appletId", appletId);
		claims.put("userId", userId());
		config.setToken(openApiTokenProvider.createToken(claims, expiresAt));
		config.setExpireDate(expireDate);
		Applet applet = getApplet(appletId, Access.MANAGE);
		applet.setOpenApi(WorksJson.write(config));
		AppletOpenApiTokenModel token = new AppletOpenApiTokenModel();
		token.setAppletId(appletId);
		token.setToken(config.getToken());
		token.setExpireDate(expireDate);
		return token;
	}

	/** Adds the document of the request's body (AppletDocModel: its values and attachments). */
	public void saveAppletDoc(HttpServletRequest request) {
		Map<String, Object> claims = claims(request);
		AppletDocModel model = body(request);
		model.setAppletId(id(claims, "appletId"));
		v1(() -> appletDocWebService.addDoc(model, id(claims, "userId")));
	}

	/** Changes the values the request's body gives of its document (id), the others kept. */
	public void updateAppletDoc(HttpServletRequest request) {
		Map<String, Object> claims = claims(request);
		AppletDocModel model = body(request);
		model.setAppletId(id(claims, "appletId"));
		v1(() -> appletDocWebService.updateDoc(model, true, id(claims, "userId")));
	}

	/** Deletes the document of the parameter id. */
	public void deleteAppletDoc(HttpServletRequest request) {
		Map<String, Object> claims = claims(request);
		v1(() -> {
			Long docId = Long.valueOf(request.getParameter("id"));
			AppletDoc doc = appletDocRepository.findOne(docId);
			if (doc == null || !doc.getAppletId().equals(id(claims, "appletId"))) {
				throw new NotFoundException("document not found: " + docId);
			}
			appletDocWebService.deleteDoc(docId, id(claims, "userId"));
			return null;
		});
	}

	/** The applet's documents q finds. */
	@Transactional(readOnly = true)
	public PageModel<AppletDocModel> getAppletDoc(HttpServletRequest request, String q, Pageable pageable) {
		Map<String, Object> claims = claims(request);
		return v1(() -> appletDocSearchWebService.search(id(claims, "appletId"), null, q, pageable, id(claims, "userId")));
	}

	/** The claims of the request's token, if it is its applet's last one and the applet's Open API is in use. */
	private Map<String, Object> claims(HttpServletRequest request) {
		String token = openApiTokenProvider.resolveToken(request);
		Map<String, Object> claims;
		try {
			claims = openApiTokenProvider.validateToken(token);
		} catch (InvalidTokenException | TokenExpiredException e) {
			throw new UnauthenticatedException(e.getMessage());
		}
		Applet applet = claims.get("appletId") == null ? null : appletRepository.findOne(id(claims, "appletId"));
		AppletOpenApiConfigModel config = applet == null ? null : WorksJson.read(applet.getOpenApi(), AppletOpenApiConfigModel.class);
		if (config == null || !token.equals(config.getToken())) {
			throw new UnauthenticatedException("not the applet's open api token");
		}
		if (!config.isUse()) {
			throw new UnauthorizedException("the open api of the applet " + applet.getId() + " is not in use");
		}
		return claims;
	}

	private static Long id(Map<String, Object> claims, String name) {
		return ((Number) claims.get(name)).longValue();
	}

	private static AppletDocModel body(HttpServletRequest request) {
		try {
			return WorksJson.MAPPER.readValue(request.getInputStream(), AppletDocModel.class);
		} catch (IOException e) {
			throw new BadRequestException("the body is not a document: " + e.getMessage());
		}
	}

	/** Runs the call, its refusals turned into the exceptions the Open API answers with their result codes. */
	private static <T> T v1(Supplier<T> call) {
		try {
			return call.get();
		} catch (InvalidArgumentException | NumberFormatException e) {
			throw new com.evladex.go.core.exception.InvalidArgumentException(e.getMessage());
		} catch (com.evladex.go.common.exception.v2.UnauthorizedException e) {
			throw new UnauthorizedException(e.getMessage());
		} catch (NotFoundException e) {
			throw new BadRequestException(e.getMessage());
		}
	}
}
