/*
 * Exposes the caller's clipboard entries over REST: POST stores a new entry for the session user,
 * GET lists that user's entries, and DELETE removes one by id. Each handler goes straight to
 * ClipboardService; failures in adding or listing become InternalServerErrorException, while any
 * failure in deleting is reported as NotFoundException.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.ClipboardModel;
import com.evladex.go.core.service.ClipboardService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class ClipboardController extends ApiController {

	/**
	 * Package-private injected service used by all three handlers.
	 */
	@Autowired
	ClipboardService clipboardService;


	/**
	 * The owner id comes from the session user rather than from the posted body.
	 */
	@RequestMapping(value = "/clipboard", method = RequestMethod.POST)
	public @ResponseBody ResponseWrapper<ClipboardModel> addClipboard(@RequestBody ClipboardModel clipboard) {
		ClipboardModel result = new ClipboardModel();
		try {
			result = clipboardService.addClipboard(getSessionUser().getId(), clipboard);
		} catch (Exception e) {
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}
		return buildResponse(result);
	}

	/**
	 * Lists only the entries belonging to the session user's id.
	 */
	@RequestMapping(value = "/clipboard", method = RequestMethod.GET)
	public @ResponseBody ResponseWrapper<List<ClipboardModel>> getClipboards() {
		List<ClipboardModel> model = new ArrayList<ClipboardModel>();
		try {
			model = clipboardService.getClipboards(getSessionUser().getId());
		} catch (Exception e) {
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}
		return buildResponse(model);
	}

	/**
	 * Removal is by clipboard id alone; every exception from the service is mapped to NOT_FOUND,
	 * and success returns a plain ok with HTTP 200.
	 */
	@RequestMapping(value = "/clipboard/{clipboardId}", method = RequestMethod.DELETE)
	@ResponseStatus(HttpStatus.OK)
	public @ResponseBody Response removeClipboard(@PathVariable("clipboardId") Long clipboardId) {
		try {
			clipboardService.remove(clipboardId);
		} catch (Exception e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}
		return buildOkResponse();
	}	
}
