/*
 * Returns, for the user id in the path, the UserPostModel that UserApprWebService builds, wrapped
 * in the standard response; the user comes from the path, not from the session.
 */
package com.evladex.go.appr.admin.controller.api;

import com.evladex.go.appr.service.UserApprWebService;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.UserPostModel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ApprUserController extends ApiController{
	
	@Autowired
	private UserApprWebService userApprWebService;
	
	@ResponseBody
	@RequestMapping(value = "/user/apprinfo/{userId}", method = RequestMethod.GET)
	public ResponseWrapper<UserPostModel> getApprInfo(@PathVariable("userId") final Long userId) {
		// The path id goes to the service unchanged, and any exception from it propagates, since
		// nothing is caught here.
		final UserPostModel userPostModel = userApprWebService.getApprInfo(userId);
		return buildResponse(userPostModel);
	}
}
