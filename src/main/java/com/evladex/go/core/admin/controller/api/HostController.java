/*
 * Reads and changes the host id of the running service. Reading goes to the static
 * ServiceEnvironmentHolder, while writing goes through HostService, which updates the id first and
 * then runs its database synchronization.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.core.component.ServiceEnvironmentHolder;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.service.HostService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Manage host id
 */
@Controller
public class HostController extends ApiController {

	@Autowired
	private HostService hostService;

	@ResponseBody
	@RequestMapping(value = "/hostid", method = RequestMethod.GET)
	public ResponseWrapper<String> getHostId() {
		return buildResponse(ServiceEnvironmentHolder.getHostId());
	}

	@ResponseBody
	@RequestMapping(value = "/hostid", method = RequestMethod.PUT)
	public void updateHostId(@RequestParam String hostid) {
		// The hostid query parameter is required by default, so Spring rejects a request without
		// it before this body runs. The sync call comes after the update, and the handler returns
		// no body.
		hostService.updateHostId(hostid);
		hostService.syncHostIdWithDb();
	}
}
