/*
 * Shared REST handlers for company contacts and company contact groups, plus two validation
 * helpers. The class has no @Controller annotation; subclasses such as ContactController are the
 * beans Spring registers, and they reuse the injected contactService, contactAdminService and
 * auditManager. A request goes from the session user, through validation when a contact body is
 * sent, to contactService, and checked service exceptions are turned into BadRequestException or
 * NotFoundException. Group reads, sorts and deletes are audited only for site administrators, and
 * only after the service call succeeds.
 */
package com.evladex.go.contact.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.contact.domain.model.ContactGroupModel;
import com.evladex.go.contact.domain.model.ContactModel;
import com.evladex.go.contact.exception.ExceedMaxContactCountException;
import com.evladex.go.contact.exception.NotFoundContactException;
import com.evladex.go.contact.service.ContactAdminService;
import com.evladex.go.contact.service.ContactService;
import com.evladex.go.contact.validator.ContactGroupModelValidator;
import com.evladex.go.contact.validator.ContactModelValidator;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.service.AuditManagerForAdmin;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

public class BaseContactController extends ApiController {
	/**
	 * Used by every handler here except checkContactAdmin.
	 */
	@Autowired
	protected ContactService contactService;
	/**
	 * Consulted only by checkContactAdmin.
	 */
	@Autowired
	protected ContactAdminService contactAdminService;
	/**
	 * Protected so subclasses can write their own audit entries, as ContactController does.
	 */
	@Autowired
	protected AuditManagerForAdmin auditManager;

	@RequestMapping(value = "/contact/company/group/{groupId}/contact/{contactId}", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<ContactModel> updateContact(@PathVariable("groupId") Long groupId, @PathVariable("contactId") Long contactId,
													   @RequestBody ContactModel model) throws IOException {
		// Validation runs before the service call, so an invalid body fails with
		// BadRequestException before anything is saved; an IOException from the service is not
		// caught and leaves the handler as is.
		validateContactModel(model);
		return buildResponse(contactService.updateContact(getSessionUser(), contactId, model));
	}

	@RequestMapping(value = "/contact/company/group/{groupId}/contact", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<ContactModel> createCompanyContact(@PathVariable("groupId") Long groupId, @RequestBody ContactModel model) {
		validateContactModel(model);
		try {
			// ExceedMaxContactCountException maps to the EXCEED_CONTACT key and IOException to
			// BAD_REQUEST, both wrapped in BadRequestException.
			return buildResponse(contactService.createCompanyContact(getSessionUser(), groupId, model));
		} catch (ExceedMaxContactCountException e) {
			throw new BadRequestException(ExceptionMessageKey.EXCEED_CONTACT, e);
		} catch (IOException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}

	@RequestMapping(value = "/contact/company/group/{groupId}/contact/{contactId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<ContactModel> getCompanyContact(@PathVariable("groupId") Long groupId,	@PathVariable("contactId") Long contactId) {
		try {
			// Only NotFoundContactException is translated, to NotFoundException; runtime
			// exceptions pass through unchanged.
			return buildResponse(contactService.getCompanyContact(getSessionUser(), contactId));
		} catch (NotFoundContactException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}
	}

	@RequestMapping(value = "/contact/company/contacts", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteCompanyContact(@RequestBody IdListRequest contactIds) {
		// The ids come from the body of a DELETE request; the call is not wrapped, so any service
		// exception propagates as thrown.
		contactService.removeCompanyContacts(getSessionUser(), contactIds.getIds());
		return buildOkResponse();
	}

	@RequestMapping(value = "/contact/company/contacts", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ContactModel>> getCompanyContacts(@RequestParam(value = "initialConsonantPattern", required = false) String initialConsonant,
																	  @RequestParam(value = "page", required = false, defaultValue = "0") int page,
																	  @RequestParam(value = "offset", required = false, defaultValue = "20") int offset,
																	  @RequestParam(value = "property", required = false, defaultValue = "name") String property,
																	  @RequestParam(value = "direction", required = false, defaultValue = "desc") String direction) {

		// Passes null where the group-scoped variant below passes the path groupId;
		// initialConsonantPattern is optional and sort defaults to name desc.
		return buildResponse(contactService.getCompanyContacts(getSessionUser(), null, initialConsonant, page, offset, property, direction));
	}

	@RequestMapping(value = "/contact/company/group/{groupId}/contacts", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ContactModel>> getCompanyContacts(@PathVariable("groupId") Long groupId,
																  @RequestParam(value = "initialConsonantPattern", required = false) String initialConsonant,
																  @RequestParam(value = "page", required = false, defaultValue = "0") int page,
																  @RequestParam(value = "offset", required = false, defaultValue = "20") int offset,
																  @RequestParam(value = "property", required = false, defaultValue = "name") String property,
																  @RequestParam(value = "direction", required = false, defaultValue = "desc") String direction) {

		// Same service call as the handler above, with the path groupId in place of null.
		return buildResponse(contactService.getCompanyContacts(getSessionUser(), groupId, initialConsonant, page, offset, property, direction));
	}

	@RequestMapping(value = "/contact/company/group/{groupId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<ContactGroupModel> getCompanyGroup(@PathVariable("groupId") Long groupId) {
		SessionUser actor = getSessionUser();
		ContactGroupModel returnModel = null;

		try {
			// Any failure becomes BadRequestException with BAD_REQUEST, so returnModel has been
			// assigned by the service whenever the audit check is reached.
			returnModel = contactService.getCompanyGroup(actor, groupId);
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		if (actor.isSiteAdmin()) {
			// The audit entry records the group's name, read from the model just loaded.
			auditManager.auditGetCompanyContact(actor, returnModel.getName());
		}

		return buildResponse(returnModel);
	}

	@RequestMapping(value = "/contact/company/group", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<List<ContactGroupModel>> sortCompanyGroup(@RequestBody IdListRequest groupIds) {
		SessionUser actor = getSessionUser();
		List<ContactGroupModel> returnModel = null;

		try {
			// The ids go to the service in the order the client sent them, and the list the
			// service returns is sent back; the session user is read again here instead of using
			// actor.
			returnModel = contactService.sortCompanyGroupBySeq(getSessionUser(), groupIds.getIds());
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		if (actor.isSiteAdmin()) {
			// Reordering is audited as a company contact change, with null as the second argument.
			auditManager.auditModifyCompanyContact(actor, null);
		}

		return buildResponse(returnModel);
	}

	@RequestMapping(value = "/contact/company/group/{groupId}", method = RequestMethod.DELETE)
	@ResponseBody
	public Response removeCompanyGroup(@PathVariable("groupId") Long groupId) {
		SessionUser actor = getSessionUser();
		try {
			// Failures become BadRequestException without a message key, unlike getCompanyGroup.
			contactService.removeCompanyGroup(actor, groupId);
		} catch (Exception e) {
			throw new BadRequestException(e);
		}

		if (actor.isSiteAdmin()) {
			// The deletion audit entry carries only the actor, not the group id.
			auditManager.auditDeleteCompanyContact(actor);
		}

		return buildOkResponse();
	}

	@RequestMapping(value="/contact/checkadmin", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<Boolean> checkContactAdmin() {
		// Wraps the Boolean from isAdmin for the session user id.
		return buildResponse(contactAdminService.isAdmin(getSessionUserId()));
	}

	protected void validateContactModel(ContactModel model) {
		// A fresh validator and BindException are made on each call, with the model bound under
		// the object name "model".
		ContactModelValidator validator = new ContactModelValidator();
		BindException errors = new BindException(model, "model");
		validator.validate(model, errors);
		if (errors.hasErrors()) {
			// Only the first field error picks the message: its code is turned into an
			// ExceptionMessageKey with valueOf, which throws IllegalArgumentException if the code
			// matches no constant; the full BindException is still attached to the thrown
			// exception.
			FieldError firstError = errors.getFieldError();
			ExceptionMessageKey baseExceptionMessage = ExceptionMessageKey.valueOf(firstError.getCode());
			throw new BadRequestException(baseExceptionMessage, errors);
		}
	}

	protected void validateContactGroupModel(ContactGroupModel model) {
		// Same steps as validateContactModel, but with ContactGroupModelValidator; the first field
		// error's code must likewise match an ExceptionMessageKey constant.
		ContactGroupModelValidator validator = new ContactGroupModelValidator();
		BindException errors = new BindException(model, "model");
		validator.validate(model, errors);
		if (errors.hasErrors()) {
			FieldError firstError = errors.getFieldError();
			ExceptionMessageKey baseExceptionMessage = ExceptionMessageKey.valueOf(firstError.getCode());
			throw new BadRequestException(baseExceptionMessage, errors);
		}
	}
}
