/*
 * Exposes one PUT endpoint that moves a set of task folders to a department. The department id
 * comes from the path and the folder ids from the JSON body. Both go to the folder web service
 * unchanged, and the inherited OK response is returned.
 */
package com.evladex.go.task.controller.api;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.task.service.TaskFolderWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

public class BaseTaskFolderController extends ApiBaseController{
	@Autowired
	private TaskFolderWebService webService;
	
	@RequestMapping(value = "/task/folder/transfer/dept/{deptId}", method = RequestMethod.PUT)
	@ResponseBody
	public Response transferFolders(@PathVariable long deptId, @RequestBody IdsModel idsModel) {
		webService.transferFolders(deptId, idsModel.getIds());
		return buildOkResponse();
	}
}
