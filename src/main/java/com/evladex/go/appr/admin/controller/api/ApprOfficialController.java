/*
 * Exposes admin REST endpoints for three company-level resources of official documents: forms,
 * sender names and signs, each with list, detail, create, update and delete. Every handler
 * forwards to the inherited officialWebService and wraps what it returns with buildResponse or
 * buildOkResponse. Lists and creates are scoped by the session's company id, while detail, update
 * and delete act only on the ids or models the client sends. A service NotFoundException is
 * rethrown with the NOT_FOUND message key, and a duplicate-name exception from create or update
 * becomes a BadRequestException with the BAD_REQUEST key, keeping the original as its cause.
 */
package com.evladex.go.appr.admin.controller.api;

import com.evladex.go.appr.controller.api.ApprBaseOfficialController;
import com.evladex.go.appr.domain.model.OfficialFormModel;
import com.evladex.go.appr.domain.model.OfficialSenderModel;
import com.evladex.go.appr.domain.model.OfficialSignModel;
import com.evladex.go.appr.exception.DuplicatedOfficialFormName;
import com.evladex.go.appr.exception.DuplicatedOfficialSenderName;
import com.evladex.go.appr.exception.DuplicatedOfficialSignName;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;

import java.util.List;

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
public class ApprOfficialController extends ApprBaseOfficialController {
	/**
	 * Request parameter names shared by the three list endpoints for the sort field and the sort
	 * direction.
	 */
	public static final String REQ_PARAM_PROPERTY = "property";
	public static final String REQ_PARAM_DIRECTION = "direction";

	/* 양식 */

	/**
	 * 공문서 양식 조회(관리)
	 * 
	 * @param property
	 * @param direction
	 */
	@RequestMapping(value = "/approval/manage/official/form", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<OfficialFormModel>> getManageOfficialForm(@RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "name") String property, @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction) {
		//pagination을 하지 않는다.
		PageRequest pageReq = new PageRequest(0, 200, new Sort(Sort.Direction.fromString(direction), property));
		// The page request fixes page 0 and size 200, so at most 200 forms come back, ordered by
		// name descending with the defaults. Sort.Direction.fromString accepts asc or desc in any
		// letter case and throws IllegalArgumentException for other text before the service is
		// reached. The session company id limits the list to the caller's company.
		List<OfficialFormModel> list = officialWebService.getManageOfficialFormList(getSessionCompanyId(), pageReq);
		return buildResponse(list);
	}

	/**
	 * 공문서 양식 상세조회(관리)
	 * 
	 * @param formId
	 */
	@RequestMapping(value = "/approval/manage/official/form/{formId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<OfficialFormModel> getOfficialForm(@PathVariable("formId") Long formId) {
		// Stays null only until the service returns; on any exception the method leaves by
		// throwing, so buildResponse never receives the null.
		OfficialFormModel model = null;
		try {
			model = officialWebService.getOfficialForm(formId);
		} catch (NotFoundException e) {
			// Rethrows as a new NotFoundException carrying the NOT_FOUND message key, with the
			// service exception kept as its cause.
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}
		return buildResponse(model);
	}

	/**
	 * 공문서 양식 등록
	 * 
	 * @param formModel
	 */
	@RequestMapping(value = "/approval/manage/official/form", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<OfficialFormModel> createOfficialForm(@RequestBody OfficialFormModel formModel) {
		OfficialFormModel model = null;
		try {
			// The new form is created under the session's company id; the body model supplies the
			// rest of its fields.
			model = officialWebService.createOfficialForm(getSessionCompanyId(), formModel);
		} catch (DuplicatedOfficialFormName e) {
			// A duplicate form name is reported as a bad request, not as a server error.
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(model);
	}

	/**
	 * 공문서 양식 수정(관리)
	 * 
	 * @param formModel
	 */
	@RequestMapping(value = "/approval/manage/official/form", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<OfficialFormModel> updateOfficialForm(@RequestBody OfficialFormModel formModel) {
		OfficialFormModel model = null;
		try {
			// No company id is passed here, unlike create, so which form changes depends only on
			// what the body model carries.
			model = officialWebService.updateOfficialForm(formModel);
		} catch (DuplicatedOfficialFormName e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(model);
	}

	/**
	 * 공문서 양식 삭제(관리)
	 * 
	 * @param requestIds
	 */
	@RequestMapping(value = "/approval/manage/official/form", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteOfficialForm(@RequestBody IdListRequest requestIds) {
		try {
			// All ids from the body go to the service in one call; a NotFoundException from it
			// fails the whole request with NOT_FOUND.
			officialWebService.deleteOfficialForm(requestIds.getIds());
		} catch (NotFoundException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}
		// Reached only when the delete returns normally; the response carries no data.
		return buildOkResponse();
	}

	/* 발신명의 */

	/**
	 * 발신명의 목록 조회(관리)
	 * 
	 * @param property
	 * @param direction
	 */
	@RequestMapping(value = "/approval/manage/official/sender", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<OfficialSenderModel>> getManageOfficialSender(@RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "name") String property, @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction) {
		//pagination을 하지 않는다.
		PageRequest pageReq = new PageRequest(0, 200, new Sort(Sort.Direction.fromString(direction), property));
		// Same fixed 200-row page request as the form list, name descending by default, applied to
		// senders of the session's company.
		List<OfficialSenderModel> list = officialWebService.getManageOfficialSenderList(getSessionCompanyId(), pageReq);
		return buildResponse(list);
	}

	/**
	 * 발신명의 상세보기
	 * 
	 * @param senderId
	 */
	@RequestMapping(value = "/approval/manage/official/sender/{senderId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<OfficialSenderModel> getOfficialSender(@PathVariable("senderId") Long senderId) {
		OfficialSenderModel model = null;
		try {
			// Looked up by the path id alone; a missing sender surfaces as NOT_FOUND.
			model = officialWebService.getOfficialSender(senderId);
		} catch (NotFoundException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}
		return buildResponse(model);
	}

	/**
	 * 발신명의 추가
	 * 
	 * @param senderModel
	 */
	@RequestMapping(value = "/approval/manage/official/sender", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<OfficialSenderModel> createOfficialSender(@RequestBody OfficialSenderModel senderModel) {
		OfficialSenderModel model = null;
		try {
			// A duplicate sender name raises DuplicatedOfficialSenderName, which is turned into
			// BAD_REQUEST below.
			model = officialWebService.createOfficialSender(getSessionCompanyId(), senderModel);
		} catch (DuplicatedOfficialSenderName e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(model);
	}

	/**
	 * 발신명의 수정(관리)
	 * 
	 * @param senderModel
	 */
	@RequestMapping(value = "/approval/manage/official/sender/{senderId}", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<OfficialSenderModel> updateOfficialSender(@RequestBody OfficialSenderModel senderModel) {
		OfficialSenderModel model = null;
		try {
			// This route carries {senderId} in the path, but only the body model is passed to the
			// service, so the sender to update is identified by the body.
			model = officialWebService.updateOfficialSender(senderModel);
		} catch (DuplicatedOfficialSenderName e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(model);
	}

	/**
	 * 발신명의 삭제(관리)
	 * 
	 * @param requestIds
	 */
	@RequestMapping(value = "/approval/manage/official/sender", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteOfficialSender(@RequestBody IdListRequest requestIds) {
		try {
			// Deletes every sender id in the body in a single service call.
			officialWebService.deleteOfficialSender(requestIds.getIds());
		} catch (NotFoundException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}
		return buildOkResponse();
	}

	/* 직인 */

	/**
	 * 직인 목록 조회(관리)
	 * 
	 * @param property
	 * @param direction
	 */
	@RequestMapping(value = "/approval/manage/official/sign", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<OfficialSignModel>> getManageOfficialSign(@RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "name") String property, @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction) {
		//pagination을 하지 않는다.
		PageRequest pageReq = new PageRequest(0, 200, new Sort(Sort.Direction.fromString(direction), property));
		// Same 200-row page request as the other lists; an unknown direction string fails before
		// this call.
		List<OfficialSignModel> list = officialWebService.getManageOfficialSignList(getSessionCompanyId(), pageReq);
		return buildResponse(list);
	}

	/**
	 * 직인 상세조회(관리)
	 * 
	 * @param signId
	 */
	@RequestMapping(value = "/approval/manage/official/sign/{signId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<OfficialSignModel> getOfficialSign(@PathVariable("signId") Long signId) {
		OfficialSignModel model = null;
		try {
			// Sign detail follows the same not-found mapping as forms and senders.
			model = officialWebService.getOfficialSign(signId);
		} catch (NotFoundException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}
		return buildResponse(model);
	}

	/**
	 * 직인 추가(관리)
	 * 
	 * @param signModel
	 */
	@RequestMapping(value = "/approval/manage/official/sign", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<OfficialSignModel> createOfficialSign(@RequestBody OfficialSignModel signModel) {
		OfficialSignModel model = null;
		try {
			// Created under the session's company; a duplicate sign name becomes BAD_REQUEST.
			model = officialWebService.createOfficialSign(getSessionCompanyId(), signModel);
		} catch (DuplicatedOfficialSignName e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(model);
	}

	/**
	 * 직인 수정(관리)
	 * 
	 * @param signModel
	 */
	@RequestMapping(value = "/approval/manage/official/sign", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<OfficialSignModel> updateOfficialSign(@RequestBody OfficialSignModel signModel) {
		OfficialSignModel model = null;
		try {
			// Passes only the body model, with duplicate names mapped to BAD_REQUEST as on create.
			model = officialWebService.updateOfficialSign(signModel);
		} catch (DuplicatedOfficialSignName e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(model);
	}

	/**
	 * 직인 삭제(관리)
	 * 
	 * @param requestIds
	 */
	@RequestMapping(value = "/approval/manage/official/sign", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteOfficialSign(@RequestBody IdListRequest requestIds) {
		try {
			// Deletes all sign ids from the body at once; a NotFoundException from the service
			// becomes NOT_FOUND.
			officialWebService.deleteOfficialSign(requestIds.getIds());
		} catch (NotFoundException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}
		return buildOkResponse();
	}
}
