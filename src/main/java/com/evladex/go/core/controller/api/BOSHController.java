/*
 * Answers GET /bosh/user with the BOSH data the service builds for the session user, wrapped in a
 * ResponseWrapper. Any failure from the service is rethrown as a BadRequestException, which the
 * inherited handler turns into a 400 response.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.BOSHModel;
import com.evladex.go.core.service.BOSHService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * BOSH 정보 요청 Controller
 *
 */
@Controller
public class BOSHController extends ApiController {
	
	@Autowired
	private BOSHService boshService;
	
	@RequestMapping(value = "/bosh/user", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<BOSHModel> getBOSHUser() {

		BOSHModel boshModel = null;
		
		try {
			boshModel  = boshService.getBOSHData(getSessionUser());
		}
		catch (Exception e) {
			// Every service failure, whatever its kind, becomes a 400, and the cause is kept on
			// the new exception.
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		return buildResponse(boshModel);
	}

}
