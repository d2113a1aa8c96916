/*
 * Serves read-only GET endpoints for company-scoped code lists (positions, grades, duties, user
 * groups), a combined position set, and a paged list of domain codes reachable by the session
 * user. The four list endpoints share one pattern: an optional companyId is resolved through
 * decideCompanyId, the service call runs inside a try block, and any exception is rethrown as a
 * BadRequestException with the BAD_REQUEST key. Every endpoint hands its result to buildResponse,
 * inherited from ApiController, to produce the ResponseWrapper.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.MultipleDomainCodeModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleDomainCodeModel;
import com.evladex.go.core.service.DomainCodeService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * base 코드 관리 컨트롤러
 * 
 */
public class BaseDomainCodeController extends ApiController {
	/**
	 * Single service used by every endpoint below; the controller adds only company resolution and
	 * exception wrapping around it.
	 */
	@Autowired
	private DomainCodeService domainCodeService;

	/**
	 * Base 직위 목록을 조회 한다.
	 * 
	 * @param companyId
	 *            회사 ID
	 * @return Base 직위 목록
	 */
	@RequestMapping(value = "/position/list", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<SimpleDomainCodeModel>> getSimplePositions(@RequestParam(value = "companyId", required = false) Long companyId) {
		List<SimpleDomainCodeModel> models;
		try {
			// The company id is resolved before the service call, so a request without companyId
			// reads the session user's company, while one with companyId=7 reads company 7
			// directly.
			models = domainCodeService.getSimplePositions(decideCompanyId(companyId));
		} catch (Exception e) {
			// Catching Exception means runtime failures from the service are also reported as a
			// bad request, with the original exception kept as the cause.
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(models);
	}

	/**
	 * Base 직급 목록을 조회 한다.
	 * 
	 * @param companyId
	 *            회사 ID
	 * @return Base 직급 목록
	 */
	@RequestMapping(value = "/grade/list", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<SimpleDomainCodeModel>> getSimpleGrades(@RequestParam(value = "companyId", required = false) Long companyId) {
		List<SimpleDomainCodeModel> models;
		try {
			models = domainCodeService.getSimpleGrades(decideCompanyId(companyId));
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(models);
	}

	/**
	 * Base 직책 목록을 조회 한다.
	 * 
	 * @param companyId
	 *            회사 ID
	 * @return Base 직책 목록
	 */
	@RequestMapping(value = "/duty/list", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<SimpleDomainCodeModel>> getSimpleDuties(@RequestParam(value = "companyId", required = false) Long companyId) {
		List<SimpleDomainCodeModel> models;
		try {
			models = domainCodeService.getSimpleDuties(decideCompanyId(companyId));
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(models);
	}

	/**
	 * Base UserGroup 목록을 조회 한다.
	 * 
	 * @param companyId
	 *            회사 ID
	 * @return Base UserGroup 목록
	 */
	@RequestMapping(value = "/usergroup/list", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<SimpleDomainCodeModel>> getSimpleUserGroups(@RequestParam(value = "companyId", required = false) Long companyId) {
		List<SimpleDomainCodeModel> models;
		try {
			models = domainCodeService.getSimpleUserGroups(decideCompanyId(companyId));
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(models);
	}

	/**
	 * Unlike the four list endpoints, companyId is required here and has no session fallback:
	 * Spring rejects a request without it before the method runs, and the value goes to the
	 * service unchanged.
	 */
	@RequestMapping(value = "/positionall/list", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<MultipleDomainCodeModel> getPositionAll(@RequestParam(value = "companyId", required = true) Long companyId) {
		MultipleDomainCodeModel models = new MultipleDomainCodeModel();
		try {
			models = domainCodeService.getPositionAll(companyId);
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(models);
	}

	/**
	 * There is no try block here, so service exceptions propagate as they are; without paging
	 * parameters the request reads page 0 with 100 items.
	 */
	@GetMapping(value = "/domaincode/accessible")
	@ResponseBody
	public ResponseWrapper<PageModel<SimpleDomainCodeModel>> getIncludeIntegrated(
			@PageableDefault(page = 0, size = 100) Pageable pageable) {
		// Scoped by the session user's id rather than by a company id.
		PageModel<SimpleDomainCodeModel> domainCodes = domainCodeService.getDomainCodes(getSessionUserId(), pageable);
		return buildResponse(domainCodes);
	}

	/**
	 * Only null triggers the fallback: null becomes getSessionCompanyId(), while any supplied
	 * value, including 0, is returned unchanged.
	 */
	private Long decideCompanyId(Long companyId) {
		return companyId == null ? getSessionCompanyId() : companyId;
	}

}
