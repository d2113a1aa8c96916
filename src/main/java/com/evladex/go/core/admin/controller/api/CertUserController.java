/*
 * Handles an admin PUT that changes certificate use for the user ids in the request body, keyed by
 * the type path segment, through CertUserWebService. When the acting session user is a site admin
 * and the service returns at least one user, one audit record is written for the whole batch. That
 * record names the first user and counts the rest.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.BaseCertUserController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.domain.model.CertUserModel;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.core.service.CertUserWebService;
import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class CertUserController extends BaseCertUserController {
	@Autowired
	private CertUserWebService certUserWebService;
	@Autowired
	private AuditManagerForAdmin auditManager;
	
	/**
	 * 인증 사용자 변경
	 */
	@RequestMapping(value = "/cert/user/{type}", method = RequestMethod.PUT)
	@ResponseBody
	public Response changeUseCertByType(@RequestBody IdsModel ids, @PathVariable("type") String type) {
		SessionUser actor = getSessionUser();
		List<CertUserModel> users = Lists.newArrayList();			 
		try {
			// Any exception from the update, whatever its cause, reaches the client as a bad
			// request with the cause attached.
			users = certUserWebService.updateUserUseCert(actor.getId(), ids.getIds(), type);
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		
		// The isEmpty check keeps get(0) from failing. The count of other users is taken from the
		// request ids, not the returned list: with ids [7, 8, 9] it is 3 - 1 = 2.
		if(actor.isSiteAdmin() && !users.isEmpty()) {
			auditManager.auditModifyUser(actor, users.get(0).getName(), users.get(0).getPosition(), ids.getIds().size() -1);
		}

		return buildOkResponse();
	}
}
