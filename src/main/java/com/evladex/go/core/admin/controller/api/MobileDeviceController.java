/*
 * Admin REST endpoints for two device lists: mobile access approvals through
 * MobileDeviceAllowWebService and registered user devices through UserMobileDeviceWebService.
 * Approval lists are paged and filtered for the session company, with the requested sort key
 * translated to a property path before PageUtil builds the Pageable. Approval status changes and
 * deletions are audited with the first affected device's name and the count, and only when at
 * least one device was affected. Device-list edits and deletes pass the session user id and a
 * fixed true flag to the service and are not audited here.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.controller.api.BaseMobileDeviceController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.IdListModel;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.MobileDeviceModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.UserMobileDeviceModel;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.core.service.MobileDeviceAllowWebService;
import com.evladex.go.core.service.UserMobileDeviceWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class MobileDeviceController extends BaseMobileDeviceController {
	
	@Autowired
	private MobileDeviceAllowWebService mobileDeviceAllowWebService;
	@Autowired
	private UserMobileDeviceWebService userMobileDeviceWebService;
	@Autowired
	private AuditManagerForAdmin auditManager;
	
	/**
	 * 관리자의 모바일승인관리 허용 상태 변경
	 * status : 변경할 상태 값
	 */
	@ResponseBody
	@RequestMapping(value = "/mobile/access/{status}", method = RequestMethod.PUT)
	public Response updateDeviceAccessStatus(@PathVariable("status") String status,@RequestBody IdListModel idListModel){
		// The service returns the devices it changed, and those, not the requested ids, drive the
		// audit below.
		List<MobileDeviceModel> updated = mobileDeviceAllowWebService.update(status, idListModel.getIds());
		
		// Skipping the audit on an empty result also keeps get(0) from throwing; e.g. three
		// updated devices audit the first one's name with a count of 3.
		if( !updated.isEmpty() ) auditManager.auditModifyMobileDevice(getSessionUser(), updated.get(0).getName(), updated.size());
		return buildOkResponse();
	}
	
	/**
	 * 관리자의 모바일승인관리 모바일기기 등록 해제(삭제)
	 * 'ids' 등록해제 할 아이디 리스트
	 */
	@ResponseBody
	@RequestMapping(value = "/mobile/access", method = RequestMethod.DELETE)
	public Response deleteDeviceAccessInfo(@RequestBody IdListModel idListModel){
		// As with status changes, the audit uses the returned list of deleted devices, not the ids
		// sent.
		List<MobileDeviceModel> deleted = mobileDeviceAllowWebService.delete(idListModel.getIds());
		
		if( !deleted.isEmpty() ) auditManager.auditDeleteMobileDevice(getSessionUser(), deleted.get(0).getName(), deleted.size());
		return buildOkResponse();
	}
	
	/**
	 * 관리자의 모바일승인관리 리스트
	 * state : 조회할 상태 값
	 */
	@ResponseBody
	@RequestMapping(value = "/mobile/access/{state}", method = RequestMethod.GET)
	public ResponseWrapper<List<MobileDeviceModel>> getDeviceVersionList(@PathVariable("state") String state
			,@RequestParam(value = "page", defaultValue = "0") int page
			,@RequestParam(value = "offset",	defaultValue = "15") int offset
			,@RequestParam(value = "property",	defaultValue = "name") String property
			,@RequestParam(value = "direction",	defaultValue = "acs") String direction
			,@RequestParam(value = "searchtype", required = false) String searchType
			,@RequestParam(value = "keyword", required = false) String keyword){
		// Sort keys are mapped to property paths: name to user.name and email to user.loginId;
		// osType, deviceModel and status match case-insensitively and are normalized to their
		// exact spelling, e.g. STATUS to status. Any other value passes through unchanged.
		String makeProperty = property;
		if( property.equalsIgnoreCase("name") ){
			makeProperty = "user.name";
		}else if( property.equalsIgnoreCase("email")){
			makeProperty = "user.loginId";
		}else if( property.equalsIgnoreCase("osType") ){
			makeProperty = "osType";
		}else if( property.equalsIgnoreCase("deviceModel") ){
			makeProperty = "deviceModel";
		}else if( property.equalsIgnoreCase("status") ){
			makeProperty = "status";
		}
		
		Pageable pageable = PageUtil.createPage(page, offset, direction, makeProperty);
		// The path state and the optional searchType and keyword go to the service as given; the
		// two optional filters are null when absent.
		PageModel<MobileDeviceModel> pageModel = mobileDeviceAllowWebService.getList(getSessionCompanyId(), searchType, keyword, state, pageable);
		
		// Every listing is audited with the search type and keyword, which may be null.
		auditManager.auditGetMobileDevice(getSessionUser(), searchType, keyword);
		return buildResponse(pageModel);
	}
	
	/**
	 * 관리자 모바일기기 관리 리스트
	 */
	@ResponseBody
	@RequestMapping(value = "/mobile/device", method = RequestMethod.GET)
	public ResponseWrapper<List<MobileDeviceModel>> getDeviceList(@RequestParam(value = "page", defaultValue = "0") int page
			,@RequestParam(value = "offset",	defaultValue = "100") int offset
			,@RequestParam(value = "property",	defaultValue = "userName") String property
			,@RequestParam(value = "direction",	defaultValue = "acs") String direction
			,@RequestParam(value = "searchType", required = false) String searchType
			,@RequestParam(value = "keyword", required = false) String keyword){
		// Unlike the approval list, the sort property goes to PageUtil untranslated, defaulting to
		// userName with a page size of 100.
		Pageable pageable = PageUtil.createPage(page, offset, direction, property);
		PageModel<UserMobileDeviceModel> pageModel = userMobileDeviceWebService.getListOfCompany(getSessionCompanyId(), searchType, keyword, pageable);
		
		return buildResponse(pageModel);
	}
	
	/** 
	 * 관리자 모바일기기관리 삭제
	 * 'deviceId' 삭제할 기기 아이디
	 */
	@ResponseBody
	@RequestMapping(value = "/mobile/device/{deviceId}", method = RequestMethod.DELETE)
	public Response deleteDeviceList(@PathVariable("deviceId") Long deviceId){
		// The session user id and the fixed true flag are passed through to the service; the
		// device is addressed only by its path id.
		userMobileDeviceWebService.delete(getSessionUserId(), deviceId, true);
		return buildOkResponse();
	}
	
	/** 
	 * 관리자 모바일기기관리 멀티삭제
	 * 'ids' 삭제할 기기 아이디 리스트
	 */
	@ResponseBody
	@RequestMapping(value = "/mobile/device", method = RequestMethod.DELETE)
	public Response deleteDevice(@RequestBody IdsModel idsModel){
		// Takes an IdsModel rather than the IdListModel used by the approval endpoints; all ids go
		// to a single bulkDelete call.
		userMobileDeviceWebService.bulkDelete(getSessionUserId(), idsModel.getIds(), true);
		return buildOkResponse();
	}
	
	/**
	 * 관리자 모바일기기관리 기기정보 수정
	 */
	@ResponseBody
	@RequestMapping(value = "/mobile/device/{deviceId}", method = RequestMethod.PUT)
	public ResponseWrapper<UserMobileDeviceModel> updateDevice(@PathVariable("deviceId") Long deviceId, @RequestBody UserMobileDeviceModel model){
		// Returns the model the service gives back rather than the request body.
		UserMobileDeviceModel updated = userMobileDeviceWebService.update(getSessionUserId(), deviceId, model, true);
		return buildResponse(updated);
	}
	
}
