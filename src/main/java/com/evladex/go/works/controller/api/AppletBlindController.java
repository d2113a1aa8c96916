package com.evladex.go.works.controller.api;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.works.domain.model.AppletBlindConfigModel;
import com.evladex.go.works.service.AppletBlindWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Exposes the per-item blind settings of an applet for reading and saving.
 */
@Controller
public class AppletBlindController extends ApiBaseController {

	@Autowired
	private AppletBlindWebService appletBlindWebService;

	/**
	 * 앱릿의 항목 블라인드 정보를 반환한다.
	 *
	 * @param appletId 읽어올 앱릿의 아이디
	 * @return 해당 앱릿의 항목 블라인드 정보
	 */
	@RequestMapping(value = "/works/applets/{appletId}/blind", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<AppletBlindConfigModel> getAppletBlindConfig(@PathVariable final Long appletId) {
		return buildResponse(appletBlindWebService.getAppletBlindConfig(appletId));
	}

	/**
	 * 앱릿의 항목 블라인드 정보를 저장한다.
	 *
	 * @param appletId 블라인드 정보를 저장할 앱릿의 아이디
	 * @param configModel 저장할 블라인드 정보
	 * @return 저장한 블라인드 정보를 결과 반환
	 */
	@RequestMapping(value = "/works/applets/{appletId}/blind", method = { RequestMethod.POST, RequestMethod.PUT })
	@ResponseBody
	public ResponseWrapper<AppletBlindConfigModel> saveAppletBlindConfig(@PathVariable final Long appletId, @RequestBody AppletBlindConfigModel configModel) {
		// POST and PUT both reach this handler. The applet id comes from the path and is passed
		// separately from the body.
		return buildResponse(appletBlindWebService.saveAppletBlindConfig(appletId, configModel));
	}
}
