/*
 * Serves a user's approval settings as JSON: reading and saving the setting model, checking and
 * changing the approval password, setting the auto-save time, and creating, listing, reading,
 * updating and deleting absence deputies. Each handler forwards to UserApprWebService. It wraps
 * the result with buildResponse, or uses buildOkResponse when the call returns nothing. Every
 * handler except getUserDeputy passes the session user id from getSessionUserId, so whose settings
 * change is decided by the session, not the body.
 */
package com.evladex.go.appr.controller.api;

import com.evladex.go.appr.domain.model.UserApprDeputyModel;
import com.evladex.go.appr.domain.model.UserApprSettingModel;
import com.evladex.go.appr.service.UserApprWebService;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class UserApprConfigController extends ApiController {

	@Autowired
	private UserApprWebService webService;
	
	/**
	 * GET and POST share this path; GET returns the stored setting model of the session user.
	 */
	@RequestMapping(value="/approval/usersetting/userconfig", method=RequestMethod.GET)
	public @ResponseBody ResponseWrapper<UserApprSettingModel> getUserApprSetting(){
		return buildResponse(webService.getUserApprSetting(getSessionUserId()));
	}
	
	/**
	 * Only apprPasswd is read from the body, and the OK response is built only after the check
	 * returns, so an exception from the service replaces it.
	 */
	@RequestMapping(value="/approval/usersetting/validate/apprpassword", method=RequestMethod.PUT)
	public @ResponseBody Response validateApprPassword(@RequestBody UserApprSettingModel model){
		webService.validateUserApprPassword(getSessionUserId(), model.getApprPasswd());
		return buildOkResponse();
	}
	
	/**
	 * The whole body model is forwarded, so which fields are saved is decided by the service.
	 */
	@RequestMapping(value="/approval/usersetting/userconfig", method=RequestMethod.POST)
	public @ResponseBody Response saveUserSign(@RequestBody UserApprSettingModel model){
		webService.saveUserApprSetting(getSessionUserId(), model);
		return buildOkResponse();
	}
	
	/**
	 * The body carries both passwords: oldPasswd is the current one and apprPasswd is the new one.
	 */
	@RequestMapping(value="/approval/usersetting/password", method=RequestMethod.PUT)
	public @ResponseBody Response saveUserApprPassword(@RequestBody UserApprSettingModel model){
		webService.saveUserApprPassword(getSessionUserId(), model.getOldPasswd(), model.getApprPasswd());
		return buildOkResponse();
	}
	
	@RequestMapping(value="/approval/usersetting/deputy", method=RequestMethod.GET)
	public @ResponseBody ResponseWrapper<List<UserApprDeputyModel>> getUserDeputyList(
			@RequestParam(value="page", defaultValue="0") int page,
			@RequestParam(value="offset", defaultValue="20") int offset,
			@RequestParam(value = "property", required = false, defaultValue = "createdAt") String property,
			@RequestParam(value = "direction", required = false, defaultValue = "desc") String direction){
		// offset is used as the page size, not as a row offset: page=2 with offset=20 asks for
		// rows 40 to 59, ordered by property. Sort.Direction.fromString accepts asc or desc in any
		// case and throws IllegalArgumentException for anything else.
		return buildResponse(webService.getUserDeputyList(
				getSessionUserId(), 
				new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), property))));
	}
	
	@RequestMapping(value="/approval/usersetting/deputy", method=RequestMethod.POST)
	public @ResponseBody ResponseWrapper<UserApprDeputyModel> addUserDeputy(@RequestBody UserApprDeputyModel deputyModel){
		return buildResponse(webService.createUserDeputy(getSessionUserId(), 
				deputyModel.getDeputyUserId(), deputyModel.getTitle(), 
				deputyModel.getAbsenceContent(), deputyModel.getStartAt(), deputyModel.getEndAt()));
	}
	
	/**
	 * The deputy is picked by the path id, and useFlag from the body is passed on, which creation
	 * does not do.
	 */
	@RequestMapping(value="/approval/usersetting/deputy/{deputyId}", method=RequestMethod.PUT)
	public @ResponseBody Response modifyUserDeputy(@PathVariable(value="deputyId") long deputyId,
			@RequestBody UserApprDeputyModel deputyModel){
		return buildResponse(webService.updateUserDeputy(
				getSessionUserId(), deputyId, deputyModel.getDeputyUserId(), 
				deputyModel.getTitle(), deputyModel.getAbsenceContent(), 
				deputyModel.getStartAt(), deputyModel.getEndAt(), deputyModel.getUseFlag()));
	}
	
	@RequestMapping(value="/approval/usersetting/deputy/{deputyId}", method=RequestMethod.GET)
	public @ResponseBody ResponseWrapper<UserApprDeputyModel> getUserDeputy(@PathVariable(value="deputyId") long deputyId){
		// Only the deputy id reaches the service here; no session user id is passed.
		return buildResponse(webService.getUserDeputy(deputyId));
	}
	
	@RequestMapping(value="/approval/usersetting/deputy", method=RequestMethod.DELETE)
	public @ResponseBody Response deleteUserDeputy(@RequestBody IdListRequest requestIds){
		// An UnauthorizedException from the service is rethrown with the fixed UNAUTHORIZED
		// message key, keeping the original as its cause; other exceptions pass through untouched.
		try {
			webService.deleteUserDeputy(getSessionUserId(), requestIds.getIds());
		} catch (UnauthorizedException e) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
		}
		return buildOkResponse();
	}
	
	@RequestMapping(value="/approval/usersetting/autosavetime", method=RequestMethod.PUT)
	public @ResponseBody Response saveAutoSaveTime(@RequestBody UserApprSettingModel model){
		webService.saveAutoSaveTime(getSessionUserId(), model.getAutoSaveTime());
		return buildOkResponse();
	}

}
