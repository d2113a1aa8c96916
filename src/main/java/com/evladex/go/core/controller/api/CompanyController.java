/*
 * Serves company information for the logged-in user: full details on /company, a lighter model for
 * mobile clients, and a list of all companies. The first two read the company id from the session
 * user and map service errors the same way, InvalidParameterException to BadRequestException,
 * NotFoundCompanyException to NotFoundException, and anything else to BadRequestException. The
 * company list is gated by configuration and refused unless multi-site selection or multi-site
 * chat is enabled.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CompanyModel;
import com.evladex.go.core.domain.model.CompanySimpleModel;
import com.evladex.go.core.exception.NotFoundCompanyException;
import com.evladex.go.core.service.AttachSizeService;
import com.evladex.go.core.service.CompanyWebService;
import com.evladex.go.core.service.ConfigProvider;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class CompanyController extends BaseCompanyController {
	
	@Autowired
	private CompanyWebService companyWebService;
	
	@Autowired
	private ConfigProvider configProvider;
	
	@Autowired
	private AttachSizeService attachSizeService;
	
	/**
	 * Replaces the inherited getCompany with one backed by CompanyWebService; the specific catch
	 * clauses must precede the generic Exception clause.
	 */
	@Override
	@RequestMapping(value = "/company", method = RequestMethod.GET)
	public @ResponseBody ResponseWrapper<CompanyModel> getCompany() {
		try {
			CompanyModel returnModel = companyWebService.getCompany(getSessionUser().getCompanyId());
			return buildResponse(returnModel);
			
		} catch (InvalidParameterException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
			
		} catch (NotFoundCompanyException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
			
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}
	
	/**
	 * Same lookup and error mapping as getCompany, but returns the smaller CompanySimpleModel.
	 */
	@RequestMapping(value = "mobile/company", method = RequestMethod.GET)
	public @ResponseBody ResponseWrapper<CompanySimpleModel> getCompanyForMobile() {
		
		try {
			CompanySimpleModel returnModel = companyWebService.getCompanyForMobile(getSessionUser().getCompanyId());
			return buildResponse(returnModel);
			
		} catch (InvalidParameterException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
			
		} catch (NotFoundCompanyException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
			
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}
	
	@RequestMapping(value = "/companies", method = RequestMethod.GET)
	public @ResponseBody ResponseWrapper<List<CompanySimpleModel>> getCompanies() {
		// Both flags must be off to refuse: with multi-site select off but multi-site chat on, the
		// list is still returned.
		if(!configProvider.useMultiSiteSelect() && !configProvider.useMultiSiteChat()) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		
		return buildResponse(companyWebService.getSimpleCompanies());
	}
}
