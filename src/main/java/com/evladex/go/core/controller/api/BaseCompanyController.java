/*
 * Serves GET /company, returning the session user's company as a wrapped model and auditing each
 * successful read. Two service failures are translated. An invalid parameter becomes a
 * BadRequestException, answered with 400. A missing company becomes a NotFoundException keyed
 * NOT_FOUND_COMPANY, answered with 404. Other exceptions reach the inherited handlers unchanged.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CompanyModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.exception.NotFoundCompanyException;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.core.service.CompanyWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

public class BaseCompanyController extends ApiController {

	@Autowired
	private CompanyWebService companyWebService;
	@Autowired
	private AuditManagerForAdmin auditManager;

	@RequestMapping(value = "/company", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<CompanyModel> getCompany() {
		CompanyModel returnModel = null;
		try {
			SessionUser user = getSessionUser();
			returnModel = companyWebService.getCompany(user.getCompanyId());
		} catch (InvalidParameterException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		} catch (NotFoundCompanyException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
		}
		// Reached only after a successful lookup, so failed reads leave no audit entry. The
		// session user is fetched again because the one above is scoped to the try block.
		auditManager.auditGetCompany(getSessionUser());
		return buildResponse(returnModel);
	}

}
