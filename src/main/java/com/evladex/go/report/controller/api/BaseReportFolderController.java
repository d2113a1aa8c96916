/*
 * Exposes one PUT endpoint that moves the report folders whose ids come in the request body from
 * the department in the path to the transfer department, then answers with a plain OK response.
 */
package com.evladex.go.report.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.report.service.ReportWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

public class BaseReportFolderController extends ApiController{

	@Autowired
	private ReportWebService reportWebService;
	
	@RequestMapping(value = "/report/folder/department/{currentDeptId}/transfer/{transferDeptId}", method = RequestMethod.PUT)
	@ResponseBody
	public Response reportFolderTransfer(@RequestBody IdsModel idsModel, @PathVariable Long currentDeptId, @PathVariable Long transferDeptId) {
		// The body ids and both path ids reach the service as given, and the OK response is built
		// only if this call returns without throwing.
		reportWebService.reportFolderTransfer(idsModel.getIds(), currentDeptId, transferDeptId);
		return buildOkResponse();
	}
}
