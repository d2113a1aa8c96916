/*
 * Reads and saves the session user's list of contact fields through ContactFieldWebService, keyed
 * only by the session user id.
 */
package com.evladex.go.contact.controller.api;

import com.evladex.go.contact.domain.model.ContactFieldModel;
import com.evladex.go.contact.service.ContactFieldWebService;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ContactFieldController extends ApiController {
	@Autowired
	private ContactFieldWebService service;

	@RequestMapping(value = "/contact/fields", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ContactFieldModel>> getUserFields() {
		// The user id comes from the session, so no user can be chosen through the request.
		List<ContactFieldModel> fields = service.getUserContactFields(getSessionUserId());
		return buildResponse(fields);
	}

	/**
	 * POST and PUT share this handler; the whole body list goes to the service and an OK response
	 * with no data comes back.
	 */
	@RequestMapping(value = "/contact/fields", method = {RequestMethod.POST, RequestMethod.PUT})
	@ResponseBody
	public Response saveUserFields(@RequestBody List<ContactFieldModel> fields) {
		service.saveUserContactFields(getSessionUserId(), fields);
		return buildOkResponse();
	}
}
