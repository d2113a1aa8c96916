/*
 * REST endpoints that list, create, update, show and delete action copy forms by handing each
 * request to ActionCopyFormWebService along with the session's user or company id. Service
 * exceptions become HTTP-level exceptions: ApprFormArgumentException becomes BadRequestException
 * on create, and ApprNotFoundException becomes NotFoundException on update and show. Results are
 * wrapped by buildResponse, except delete, which answers with buildOkResponse.
 */
package com.evladex.go.appr.admin.controller.api;

import com.evladex.go.appr.domain.model.ActionCopyFormModel;
import com.evladex.go.appr.exception.ApprFormArgumentException;
import com.evladex.go.appr.exception.ApprNotFoundException;
import com.evladex.go.appr.service.ActionCopyFormWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ActionCopyFormController extends ApiController {
	@Autowired
	private ActionCopyFormWebService service;

	/**
	 * With no query parameters this returns page 0 with offset 20, sorted by createdAt ascending.
	 * PageUtil.createPage takes direction before sort, which is the reverse of the request
	 * parameter order.
	 */
	@ResponseBody
	@RequestMapping(value = "/approval/actcopyform", method = RequestMethod.GET)
	public ResponseWrapper<List<ActionCopyFormModel>> getList(
			@RequestParam(value = "page", required = false, defaultValue = "0") int page,
			@RequestParam(value = "offset", required = false, defaultValue = "20") int offset,
			@RequestParam(value = "sort", required = false, defaultValue = "createdAt") String sort,
			@RequestParam(value = "direction", required = false, defaultValue = "asc") String direction) {
		// pagination 정보 수집
		PageRequest pageRequest = PageUtil.createPage(page, offset, direction, sort);
		// The list is scoped by the session company only; no user id is passed.
		PageModel<ActionCopyFormModel> pageResult = service.getList(getSessionCompanyId(), pageRequest);
		
		return buildResponse(pageResult);
	}
	
	@ResponseBody
	@RequestMapping(value = "/approval/actcopyform", method = RequestMethod.POST)
	public ResponseWrapper<ActionCopyFormModel> create(
			@RequestBody ActionCopyFormModel model) {
		ActionCopyFormModel created;
		
		// Only ApprFormArgumentException is translated here; any other exception from create
		// propagates unchanged.
		try {
			created = service.create(getSessionUserId(), getSessionCompanyId(), model);
		} catch (ApprFormArgumentException e) {
			throw new BadRequestException(e);
		}
		
		return buildResponse(created);
	}

	@ResponseBody
	@RequestMapping(value = "/approval/actcopyform/{id}", method = RequestMethod.PUT)
	public ResponseWrapper<ActionCopyFormModel> update(
			@PathVariable("id") Long id,
			@RequestBody ActionCopyFormModel model) {
		ActionCopyFormModel updated;
		// The path id overwrites any id in the body, so the URL, not the payload, decides which
		// record is updated.
		model.setId(id);
		
		try {
			updated = service.update(getSessionUserId(), getSessionCompanyId(), model);
		} catch (ApprNotFoundException e) {
			throw new NotFoundException(e);
		}
		
		return buildResponse(updated);
	}

	@ResponseBody
	@RequestMapping(value = "/approval/actcopyform/{id}", method = RequestMethod.GET)
	public ResponseWrapper<ActionCopyFormModel> show(@PathVariable("id") Long id) {
		ActionCopyFormModel model;
		
		try {
			// The lookup passes the session user and the id but no company id.
			model = service.get(getSessionUserId(), id);
		} catch (ApprNotFoundException e) {
			throw new NotFoundException(e);
		}
		
		return buildResponse(model);
	}

	@ResponseBody
	@RequestMapping(value = "/approval/actcopyform", method = RequestMethod.DELETE)
	public Response delete(@RequestBody IdListRequest requestIds) {
		service.delete(getSessionUserId(), requestIds.getIds());
		return buildOkResponse();
	}	
}
