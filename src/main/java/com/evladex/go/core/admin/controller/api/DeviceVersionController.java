/*
 * Exposes REST endpoints under /system/device/version that create, update, delete, fetch and page
 * through device version records. Create, update, single fetch and paging go through
 * DeviceVersionWebService, while deletion goes to DeviceVersionService. Every endpoint except
 * delete wraps its result with the inherited buildResponse. Create and update translate service
 * failures into the project's exception types with fixed message keys, and paging turns any
 * failure into a not-found or bad-request exception.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.EnumerationUtil;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.controller.api.BaseDeviceVersionController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.DeviceVersion;
import com.evladex.go.core.domain.model.DeviceVersionModel;
import com.evladex.go.core.domain.model.IdListModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.exception.DuplicatedException;
import com.evladex.go.core.service.DeviceVersionService;
import com.evladex.go.core.service.DeviceVersionWebService;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller(value = "deviceVersionController")
public class DeviceVersionController extends BaseDeviceVersionController{
	/**
	 * Field-injected by Spring and used only by the delete endpoint.
	 */
	@Autowired
	private DeviceVersionService deviceVersionService;
	
	/**
	 * Field-injected service behind the create, update, single fetch and paging endpoints.
	 */
	@Autowired
	private DeviceVersionWebService deviceVersionWebService;
	
	/***************************************************************************
	 * Device Version 정보 추가
	 * ************************************************************************/
	@RequestMapping(value = {"/system/device/version"}, method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<DeviceVersionModel> postDeviceVersion(
			@RequestBody DeviceVersionModel model
	) {
		DeviceVersionModel returnModel = null;

		// The catch order is required: IOException and DuplicatedException must come before
		// Throwable, which catches everything else, including unchecked exceptions and Errors, and
		// reports it as an internal server error.
		try{
			returnModel = deviceVersionWebService.create(model);
		} catch(IOException e){
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		} catch(DuplicatedException e){
			// A duplicate is rethrown as a new DuplicatedException with the COLLISION_SAME_VERSION
			// key and the original as cause, so the client gets the version-collision message
			// instead of the generic error from the Throwable branch.
			throw new DuplicatedException(ExceptionMessageKey.COLLISION_SAME_VERSION, e);
		} catch(Throwable e) {
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}

		return buildResponse(returnModel);
	}
	
	/***************************************************************************
	 * Device Version 정보 수정
	 * ************************************************************************/
	@RequestMapping(value = {"/system/device/version/{deviceId}"}, method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<DeviceVersionModel> putDeviceVersion(
			@PathVariable("deviceId") Long deviceId,
			@RequestBody DeviceVersionModel model) {
		DeviceVersionModel returnModel = null;

		try{
			// The path id is passed alongside the body without being compared here to any id
			// inside the model.
			returnModel = deviceVersionWebService.update(deviceId,model);
		}catch(IOException e){
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}catch(DuplicatedException e){
			throw new DuplicatedException(ExceptionMessageKey.COLLISION_SAME_VERSION, e);
        }catch(Throwable e){
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}

		return buildResponse(returnModel);
	}
	
	/***************************************************************************
	 * Device Version 정보 삭제
	 * ************************************************************************/
	@RequestMapping(value = {"/system/device/version"}, method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteDeviceVersion(
			@RequestBody IdListModel idListModel
	) {
		
		// Hands the whole id list to the service in one call and answers with a bare Response that
		// has no payload; failures are not translated here.
		deviceVersionService.delete(idListModel);
		return new Response();
	}
	
	/***************************************************************************
	 * Device Version 조회 by 기기버전 
	 * ************************************************************************/
	@RequestMapping(value = { "/system/device/version/{deviceId}" },
			method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<DeviceVersionModel> getDeviceVersion(
			@PathVariable("deviceId") Long deviceId) {
		// No exception translation here, so whatever the service throws for an unknown id
		// propagates untranslated.
		return buildResponse(deviceVersionWebService.get(deviceId));
	}
	
	/***************************************************************************
	 * Device Version 목록 조회 by 기기 종류 
	 * ************************************************************************/
	@RequestMapping(value = { "/system/device/version/all" }, method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<DeviceVersionModel>> getDeviceVersionList(
			@RequestParam(value = "deviceType", defaultValue = "all") String deviceType,
            @RequestParam(value = "page", defaultValue = "0") int page,
            @RequestParam(value = "offset", defaultValue = "15") int offset,
            @RequestParam(value = "property", defaultValue = "createdAt") String property,
            @RequestParam(value = "direction", defaultValue = "desc") String direction
    ) {
    	PageModel<DeviceVersionModel> returnModel;
		
		try {	
			// Builds a zero-based page request in which offset is the page size and the sort spec
			// is the property and direction joined by a space. The defaults give page 0 of 15 rows
			// sorted by "createdAt desc", and page=2 with offset=15 asks for rows 30 to 44.
			Pageable pageable = new PageRequest(page, offset, PageUtil.createSortInstance(property + " " + direction));
			
			// The raw deviceType string, including its default "all", is converted to a
			// DeviceVersion.DeviceType by EnumerationUtil.getNullable before the page is fetched.
			returnModel = deviceVersionWebService.getPage(EnumerationUtil.getNullable(DeviceVersion.DeviceType.class, deviceType), pageable);
			
		} catch (NotFoundException e) {
			// Rethrown with a fixed message key and the original as cause. The final Exception
			// branch maps every other failure to a bad request, for example the
			// IllegalArgumentException PageRequest throws for a negative page or a page size below
			// 1.
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		} catch (BadRequestException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		return buildResponse(returnModel);
	}

}
