/*
 * Admin endpoints that create, update, move and delete departments by code. They also add, update,
 * move and delete department members addressed by email id or employee number. Each handler
 * resolves the Company from the session user's company id through CompanyService and passes it
 * with the request data to SyncDeptService. A BadRequestException is rethrown as a new one with
 * the generic BAD_REQUEST key and the original as its cause, while other exceptions pass through
 * unchanged. Create, update and move handlers answer with the resulting model, and delete handlers
 * answer with an ok response.
 */
package com.evladex.go.sync.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.domain.model.SimpleDeptMemberModel;
import com.evladex.go.core.domain.model.SimpleDeptModel;
import com.evladex.go.core.domain.model.SyncDeptMemberModel;
import com.evladex.go.core.domain.model.SyncDeptModel;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.sync.service.SyncDeptService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SyncDeptController extends ApiController{
	
	@Autowired
	private SyncDeptService deptService;
	
	/**
	 * Used only to turn the session user's company id into a Company before each service call.
	 */
	@Autowired
	private CompanyService companyService;
	
	/**
	 * 부서 동기화 서비스
	 */
	@RequestMapping(value = "/sync/department", method = {RequestMethod.POST})
	@ResponseBody
	public ResponseWrapper<SimpleDeptModel> createDept(@RequestBody SyncDeptModel deptModel){
		SimpleDeptModel resultDeptModel = null;
		SessionUser sessionUser = getSessionUser();
		// In the four department handlers the company lookup sits outside the try, so a
		// BadRequestException it raises is not rewrapped; the member handlers below put the lookup
		// inside the try.
		Company company = companyService.getCompany(sessionUser.getCompanyId());
		try{
			resultDeptModel = deptService.createDept(company, deptModel);
		} catch (BadRequestException e){
			// Rewrapping replaces the service's message key with BAD_REQUEST and keeps the
			// original exception as the cause.
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(resultDeptModel);
	}
	
	
	/**
	 * 부서 동기화 서비스
	 */
	@RequestMapping(value = "/sync/department/{code}", method = {RequestMethod.DELETE})
	@ResponseBody
	public Response deleteDept(@PathVariable("code") String code){
		SessionUser sessionUser = getSessionUser();
		Company company = companyService.getCompany(sessionUser.getCompanyId());
		try{
			// Deletion is addressed only by the code in the path; no request body is read.
			deptService.deleteDept(company, code);
		} catch (BadRequestException e){
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildOkResponse();
	}
	
	/**
	 * 부서 동기화 서비스
	 */
	@RequestMapping(value = "/sync/department/{code}", method = {RequestMethod.PUT})
	@ResponseBody
	public ResponseWrapper<SimpleDeptModel> updateDept(@PathVariable("code") String deptCode, @RequestBody SyncDeptModel deptModel){
		SimpleDeptModel simpleDeptModel = null;
		SessionUser sessionUser = getSessionUser();
		Company company = companyService.getCompany(sessionUser.getCompanyId());
		// The code from the path overwrites any code in the body, so the service always receives
		// the path value. For example, PUT /sync/department/D10 with a body code of D20 passes
		// D10.
		deptModel.setCode(deptCode);
		try{
			simpleDeptModel = deptService.updateDept(company, deptModel);
		} catch (BadRequestException e){
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(simpleDeptModel);
	}
	
	/**
	 * 부서 이동 서비스
	 */
	@RequestMapping(value = "/sync/department/move/{code}", method = {RequestMethod.PUT})
	@ResponseBody
	public ResponseWrapper<SimpleDeptModel> moveDept(@PathVariable("code") String deptCode, @RequestBody SyncDeptModel deptModel){
		SimpleDeptModel simpleDeptModel = null;
		SessionUser sessionUser = getSessionUser();
		Company company = companyService.getCompany(sessionUser.getCompanyId());
		// As in updateDept, the path code replaces the body's code before the move, and the other
		// fields are left as sent.
		deptModel.setCode(deptCode);
		try{
			simpleDeptModel = deptService.moveDept(company, deptModel);
		} catch (BadRequestException e){
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(simpleDeptModel);
	}
	
	/**
	 * 부서 멤버 추가 서비스
	 */
	@RequestMapping(value = "/sync/deptmember", method = {RequestMethod.POST})
	@ResponseBody
	public ResponseWrapper<SimpleDeptMemberModel> createDeptMemberByEmailId(@RequestBody SyncDeptMemberModel deptMember){
		SimpleDeptMemberModel resultDeptMemberModel = null;
		try{
			SessionUser sessionUser = getSessionUser();
			Company company = companyService.getCompany(sessionUser.getCompanyId());
			// No identifier comes from the path here; the whole member model, including its
			// department code, comes from the body.
			resultDeptMemberModel = deptService.addDeptMember(company, deptMember);
		} catch (BadRequestException e){
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(resultDeptMemberModel);
	}
	
	/**
	 * 부서 멤버 삭제 서비스 - emailId
	 */
	@RequestMapping(value = "/sync/deptmember/emailid/{emailId}", method = {RequestMethod.DELETE})
	@ResponseBody
	public Response deleteDeptMemberByEmailId(@PathVariable("emailId") String emailId, @RequestBody SyncDeptMemberModel deptMember){
		try{
			SessionUser sessionUser = getSessionUser();
			Company company = companyService.getCompany(sessionUser.getCompanyId());
			// The email id comes from the path but the department code comes from the request
			// body, so this DELETE must still carry a body with deptCode.
			deptService.deleteDeptMemberByEmailId(company, deptMember.getDeptCode(), emailId);
		} catch (BadRequestException e){
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildOkResponse();
	}
	
	/**
	 * 부서 멤버 삭제 서비스 - empNo
	 */
	@RequestMapping(value = "/sync/deptmember/empno/{empNo}", method = {RequestMethod.DELETE})
	@ResponseBody
	public Response deleteDeptMemberByEmployeeNo(@PathVariable("empNo") String empNo, @RequestBody SyncDeptMemberModel deptMember){
		try{
			SessionUser sessionUser = getSessionUser();
			Company company = companyService.getCompany(sessionUser.getCompanyId());
			// Same split as the email variant: the employee number comes from the path and the
			// department code from the body.
			deptService.deleteDeptMemberByEmpNo(company, deptMember.getDeptCode(), empNo);
		} catch (BadRequestException e){
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildOkResponse();
	}
	
	/**
	 * 부서 멤버 내용 업데이트 - emailId
	 */
	@RequestMapping(value = "/sync/deptmember/emailid/{emailId}", method = { RequestMethod.PUT })
	@ResponseBody
	public ResponseWrapper<SimpleDeptMemberModel> updateDeptMemberByEmailId(@PathVariable("emailId") String emailId,
			@RequestBody SyncDeptMemberModel deptMember) {
		SimpleDeptMemberModel simpleDeptMemberModel = null;
		try {
			SessionUser sessionUser = getSessionUser();
			Company company = companyService.getCompany(sessionUser.getCompanyId());
			// The path email id is written into the model first, so it overrides any email id in
			// the body. The department code is passed separately and also travels inside the
			// model.
			deptMember.setEmailId(emailId);
			simpleDeptMemberModel = deptService.updateDeptMemberByEmailId(company, deptMember.getDeptCode(),
					deptMember);
		} catch (BadRequestException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(simpleDeptMemberModel);
	}

	/**
	 * 부서 멤버 내용 업데이트 - empNo
	 */
	@RequestMapping(value = "/sync/deptmember/empno/{empNo}", method = { RequestMethod.PUT })
	@ResponseBody
	public ResponseWrapper<SimpleDeptMemberModel> updateDeptMemberByEmployeeNo(@PathVariable("empNo") String empNo,
			@RequestBody SyncDeptMemberModel deptMember) {
		SimpleDeptMemberModel simpleDeptMemberModel = null;
		try {
			SessionUser sessionUser = getSessionUser();
			Company company = companyService.getCompany(sessionUser.getCompanyId());
			// Overrides the body's employee number with the path value, as the email variant does
			// with the email id.
			deptMember.setEmpNo(empNo);
			simpleDeptMemberModel = deptService.updateDeptMemberByEmpNo(company, deptMember.getDeptCode(), deptMember);
		} catch (BadRequestException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(simpleDeptMemberModel);
	}
	
	/**
	 * 부서 멤버 이동 서비스 - emailId
	 */
	@RequestMapping(value = "/sync/deptmember/emailid/move/{emailId}", method = { RequestMethod.PUT })
	@ResponseBody
	public ResponseWrapper<SimpleDeptMemberModel> moveDeptMemberByEmailId(@PathVariable("emailId") String emailId,
			@RequestBody SyncDeptMemberModel deptMember) {
		SimpleDeptMemberModel simpleDeptMemberModel = null;
		try {
			SessionUser sessionUser = getSessionUser();
			Company company = companyService.getCompany(sessionUser.getCompanyId());
			// Follows the update pattern: the path email id goes into the model, and the
			// department code is read from that same model and passed alongside it.
			deptMember.setEmailId(emailId);
			simpleDeptMemberModel = deptService.moveDeptMemberByEmailId(company, deptMember.getDeptCode(), deptMember);
		} catch (BadRequestException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(simpleDeptMemberModel);
	}
	
	/**
	 * 부서 멤버 이동 서비스 - empNo
	 */
	@RequestMapping(value = "/sync/deptmember/empno/move/{empNo}", method = { RequestMethod.PUT })
	@ResponseBody
	public ResponseWrapper<SimpleDeptMemberModel> moveDeptMemberByEmpNo(@PathVariable("empNo") String empNo,
			@RequestBody SyncDeptMemberModel deptMember) {
		SimpleDeptMemberModel simpleDeptMemberModel = null;
		try {
			SessionUser sessionUser = getSessionUser();
			Company company = companyService.getCompany(sessionUser.getCompanyId());
			// Employee-number counterpart of the email move; the path value replaces any empNo in
			// the body.
			deptMember.setEmpNo(empNo);
			simpleDeptMemberModel = deptService.moveDeptMemberByEmpNo(company, deptMember.getDeptCode(), deptMember);
		} catch (BadRequestException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(simpleDeptMemberModel);
	}
}
