/*
 * Reads and saves an applet's base-filter configuration through AppletBaseFilterConfigWebService,
 * with the applet always taken from the URL path.
 */
package com.evladex.go.works.controller.api;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.works.domain.model.AppletBaseFilterConfigModel;
import com.evladex.go.works.service.AppletBaseFilterConfigWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AppletBaseFilterConfigController extends ApiBaseController {

	@Autowired
	private AppletBaseFilterConfigWebService service;

	@RequestMapping(value = "/works/applets/{appletId}/basefilters", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<AppletBaseFilterConfigModel> getBaseFilterConfig(@PathVariable final Long appletId) {
		return buildResponse(service.getConfig(appletId));
	}

	/**
	 * POST and PUT map to the same save handler, so a client can use either verb for both the
	 * first save and later changes.
	 */
	@RequestMapping(value = "/works/applets/{appletId}/basefilters", method = { RequestMethod.POST, RequestMethod.PUT })
	@ResponseBody
	public ResponseWrapper<AppletBaseFilterConfigModel> saveBaseFilterConfig(@PathVariable final Long appletId, @RequestBody AppletBaseFilterConfigModel model) {
		// Replaces any appletId in the body with the one from the path, so the config is stored
		// under the applet named in the URL. The model returned by saveConfig is what the client
		// gets back.
		model.setAppletId(appletId);
		AppletBaseFilterConfigModel savedModel = service.saveConfig(model);
		return buildResponse(savedModel);
	}

}
