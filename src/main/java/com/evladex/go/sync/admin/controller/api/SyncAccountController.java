/*
 * Admin endpoints under /sync/account that add an account, edit it, and read or change its status.
 * Accounts are addressed either by employee number or by email id. Every handler scopes the work
 * to the company of the session user, read through getSessionUser, and passes that company id with
 * the path identifier and body to SyncAccountService. Write handlers return a plain success
 * Response, while status reads wrap the service's string in a ResponseWrapper.
 */
package com.evladex.go.sync.admin.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.SyncAccountAddModel;
import com.evladex.go.core.domain.model.SyncAccountEditModel;
import com.evladex.go.core.util.SimpleData;
import com.evladex.go.sync.service.SyncAccountService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SyncAccountController extends ApiController {

	@Autowired
	private SyncAccountService service;
	
	@RequestMapping(value = "/sync/account", method = {RequestMethod.POST})
	@ResponseBody
	public Response addAccount(@RequestBody SyncAccountAddModel accountModel) {
		// The company id comes from the session, never from the path or body, so the caller cannot
		// name another company here.
		Long companyId = getSessionUser().getCompanyId();

		service.addAccount(companyId, accountModel);
		
		// Success is reported only once the service returns; any exception it throws propagates
		// instead of this response.
		return Response.createSuccessResponse();
	}
	
	@RequestMapping(value = "/sync/account/by/empno/{empNo}", method = {RequestMethod.PUT})
	@ResponseBody
	public Response editAccountByEmpNo(@PathVariable String empNo, @RequestBody SyncAccountEditModel accountModel){
		Long companyId = getSessionUser().getCompanyId();
		
		// The empNo path value and the edit model go to the service together; the email variant
		// below differs only in the identifier used.
		service.editAccountByEmpNo(companyId, empNo, accountModel);
		
		return Response.createSuccessResponse();
	}
	
	@RequestMapping(value = "/sync/account/by/emailid/{emailId}", method = { RequestMethod.PUT })
	@ResponseBody
	public Response editAccountByEmailId(@PathVariable String emailId, @RequestBody SyncAccountEditModel accountModel){
		Long companyId = getSessionUser().getCompanyId();
		
		service.editAccountByEmailId(companyId, emailId, accountModel);
		
		return Response.createSuccessResponse();
	}
	
	@RequestMapping(value = "/sync/account/by/empno/{empNo}/status", method = {RequestMethod.GET})
	@ResponseBody
	public ResponseWrapper<SimpleData<String>> getAccountStatusByEmpNo(@PathVariable String empNo){
		Long companyId = getSessionUser().getCompanyId();

		// The status string is returned as the value of a SimpleData named messageId. The by-email
		// handler uses the same name, so clients read both results the same way.
		String status = service.getAccountStatusByEmpNo(companyId, empNo);
		
		ResponseWrapper<SimpleData<String>> result = new ResponseWrapper<SimpleData<String>>();
		result.setData(new SimpleData<String>("messageId", status));
		return result;
	}
	
	@RequestMapping(value = "/sync/account/by/emailid/{emailId}/status", method = { RequestMethod.GET })
	@ResponseBody
	public ResponseWrapper<SimpleData<String>> getAccountStatusByEmailId(@PathVariable String emailId) {
		Long companyId = getSessionUser().getCompanyId();

		String status = service.getAccountStatusByEmailId(companyId, emailId);
		
		ResponseWrapper<SimpleData<String>> result = new ResponseWrapper<SimpleData<String>>();
		result.setData(new SimpleData<String>("messageId", status));
		return result;
	}
	
	@RequestMapping(value = "/sync/account/by/empno/{empNo}/status", method = { RequestMethod.PUT })
	@ResponseBody
	public Response changeAccountStatusByEmpNo(@PathVariable String empNo, @RequestBody Map<String, String> map) {
		Long companyId = getSessionUser().getCompanyId();
		// The new status is read from the body's status entry; a body without that key passes null
		// on to the service.
		String status = map.get("status");
		
		service.changeAccountStatusByEmpNo(companyId, empNo, status);
		
		return Response.createSuccessResponse();
	}
	
	@RequestMapping(value = "/sync/account/by/emailid/{emailId}/status", method = { RequestMethod.PUT })
	@ResponseBody
	public Response changeAccountStatusByEmailId(@PathVariable String emailId, @RequestBody Map<String, String> map) {
		Long companyId = getSessionUser().getCompanyId();
		// Same body contract as the employee-number variant: only the status entry is read, and
		// any other entries are ignored.
		String status = map.get("status");
		
		service.changeAccountStatusByEmailId(companyId, emailId, status);
		
		return Response.createSuccessResponse();
	}
}
