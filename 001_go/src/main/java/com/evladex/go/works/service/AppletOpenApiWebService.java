package com.evladex.go.works.service;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.UUID;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.works.component.WorksJson;
import com.evladex.go.works.domain.Applet;
import com.evladex.go.works.domain.model.AppletOpenApiConfigModel;
import com.evladex.go.works.domain.model.AppletOpenApiTokenModel;

/**
 * An applet's Open API: whether it is in use, and its token (which its managers make, valid to
 * the day they give) that outside systems send to reach the applet's documents.
 */
@Service
@Transactional
public class AppletOpenApiWebService extends AppletBaseService {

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
		try {
			LocalDate.parse(expireDate);
		} catch (DateTimeParseException e) {
			throw new InvalidArgumentException("expireDate is not a date (yyyy-MM-dd): " + expireDate);
		}
		AppletOpenApiConfigModel config = getAppletApiConfig(appletId);
		config.setToken(UUID.randomUUID().toString().replace("-", ""));
		config.setExpireDate(expireDate);
		Applet applet = getApplet(appletId, Access.MANAGE);
		applet.setOpenApi(WorksJson.write(config));
		AppletOpenApiTokenModel token = new AppletOpenApiTokenModel();
		token.setAppletId(appletId);
		token.setToken(config.getToken());
		token.setExpireDate(expireDate);
		return token;
	}
}
