/*
 * Serves the webfolder folder tree for the signed-in user through a GET endpoint. It hands the
 * session user's id and the requested tree type to WebfolderFolderTreeWebService and wraps the
 * returned WebfolderFolderTreeModel in a response.
 */
package com.evladex.go.webfolder.controller.api;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.webfolder.model.WebfolderFolderTreeModel;
import com.evladex.go.webfolder.service.WebfolderFolderTreeWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class WebfolderFolderTreeController extends ApiBaseController {

	@Autowired
	private WebfolderFolderTreeWebService webfolderFolderTreeWebService;

	@RequestMapping(value = "/webfolder/folder/tree", method = { RequestMethod.GET })
	@ResponseBody
	public ResponseWrapper<WebfolderFolderTreeModel> getFolderTreeData(@RequestParam(value = "type",
			required = false, defaultValue = "user") String type) {
		// type is passed on as the raw string and defaults to user. Unlike the file controller, it
		// is not converted to a WebfolderType here.
		return buildResponse(webfolderFolderTreeWebService.getFolderTreeData(getSessionUserId(), type));
	}
}
