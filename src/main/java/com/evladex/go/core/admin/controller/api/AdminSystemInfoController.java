/*
 * Exposes three read-only GET endpoints for admin screens: one returns the session company's
 * mobile service state, and two return the installation locale in different shapes. The locale
 * arrives from ConfigProvider as a string. One endpoint wraps that string as is, and the other
 * parses it into a Locale and also fills in the language field. Every result goes back through
 * buildResponse, inherited from ApiController.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.SiteConfigStateModel;
import com.evladex.go.core.domain.model.SystemInfoModel;
import com.evladex.go.core.domain.type.SiteServiceCompanyConfig;
import com.evladex.go.core.service.CompanyConfigManager;
import com.evladex.go.core.service.ConfigProvider;

import java.util.Locale;

import org.apache.commons.lang.LocaleUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 회사 서비스 설정 및 시스템 정보 조회를 위한 API 컨트롤러
 */
@Controller
public class AdminSystemInfoController extends ApiController {

	@Autowired
	private ConfigProvider configProvider;

	@Autowired
	private CompanyConfigManager companyConfigManager;

	@ResponseBody
	@RequestMapping(value = "/mobile/service", method = RequestMethod.GET)
	public ResponseWrapper<SiteConfigStateModel> getMobileServiceState() {
		// The state is looked up for the company in the current session, so each company sees only
		// its own Mobile setting.
		CompanyConfigManager.ServiceState mobileServiceState =
				companyConfigManager.getServiceState(getSessionCompanyId(), SiteServiceCompanyConfig.Mobile);
		return buildResponse(new SiteConfigStateModel(mobileServiceState));
	}

	@ResponseBody
	@RequestMapping(value = "/systeminfo", method = RequestMethod.GET)
	public ResponseWrapper<SystemInfoModel> getDefaultTimeZone() {
		// Whatever the method name says, the response carries the install locale string, passed to
		// the model constructor unchanged.
		String installLocale = configProvider.getInstallLocale();
		return buildResponse(new SystemInfoModel(installLocale));
	}

	@ResponseBody
	@RequestMapping(value = "/installinfo", method = RequestMethod.GET)
	public ResponseWrapper<SystemInfoModel> getInstallLocale() {
		String installLocale = configProvider.getInstallLocale();
		SystemInfoModel model = new SystemInfoModel();

		// LocaleUtils splits a string such as "ko_KR" into language "ko" and country "KR". A
		// string it can't parse makes it throw IllegalArgumentException, which fails the request.
		Locale locale = LocaleUtils.toLocale(installLocale);
		model.setLocale(locale);
		model.setLanguage(locale.getLanguage());

		return buildResponse(model);
	}
}
