/*
 * Reads and saves an applet's integration configuration. It also lists applets linked to it
 * through integration, either for the applet as a whole or for one of its fields. Every handler
 * passes path values straight to AppletIntegrationWebService and wraps the returned model or list
 * with buildResponse.
 */
package com.evladex.go.works.controller.api;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.works.domain.model.AppletBaseModel;
import com.evladex.go.works.domain.model.AppletIntegrationConfigModel;
import com.evladex.go.works.service.AppletIntegrationWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AppletIntegrationController extends ApiBaseController {
	
	@Autowired
	private AppletIntegrationWebService integrationWebService;

	@RequestMapping(value = "/works/applets/{appletId}/integration", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<AppletIntegrationConfigModel> saveIntegrationConfig(@PathVariable Long appletId, @RequestBody AppletIntegrationConfigModel model) {
		// The applet id is passed alongside the body rather than written into it. PUT is the only
		// method mapped for saving.
		return buildResponse(integrationWebService.saveAppletIntegrationConfig(appletId, model));
	}
	
	@RequestMapping(value = "/works/applets/{appletId}/integration", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<AppletIntegrationConfigModel> getIntegrationConfig(@PathVariable Long appletId) {
		return buildResponse(integrationWebService.getAppletIntegrationConfig(appletId));
	}
	
	@RequestMapping(value = "/works/applets/{appletId}/consumers", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<AppletBaseModel>> getIntegrationConsumers(@PathVariable Long appletId) {
		// Consumers are found per applet, while getFieldIntegrationApps below narrows the query to
		// a single field.
		return buildResponse(integrationWebService.getIntegrationConsumers(appletId));
	}
	
	@RequestMapping(value = "/works/applets/{appletId}/fields/{fieldCid}/integration", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<AppletBaseModel>> getFieldIntegrationApps(@PathVariable Long appletId, @PathVariable String fieldCid) {
		// fieldCid stays a String path segment and is passed unconverted, alongside the numeric
		// appletId.
		List<AppletBaseModel> models = integrationWebService.getIntegrationApps(appletId, fieldCid);
		return buildResponse(models);
	}
}
