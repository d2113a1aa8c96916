/*
 * Exposes the admin REST endpoints for ApprForm forms and their folders under /approval. Each
 * handler reads the session user, and for most calls the session company, then delegates to
 * ApprFormAdminWebService and wraps the result with buildResponse or buildOkResponse from
 * ApiController. Checked service exceptions are turned into the common HTTP-facing exceptions:
 * ApprFormAuthException becomes UnauthorizedException, ApprNotFoundException usually becomes
 * NotFoundException, and argument, reorder, activity-count and folder-delete failures become
 * BadRequestException. Creating or updating a form first passes the body through the private
 * validate method, so a malformed form is rejected before the service is reached. Handlers keep no
 * state beyond the injected service.
 */
package com.evladex.go.appr.admin.controller.api;

import com.evladex.go.appr.domain.model.ApprFormFolderModel;
import com.evladex.go.appr.domain.model.ApprFormIntegrationModel;
import com.evladex.go.appr.domain.model.ApprFormModel;
import com.evladex.go.appr.domain.model.ApprFormModelForDetail;
import com.evladex.go.appr.domain.model.ApprFormModelForSimple;
import com.evladex.go.appr.exception.ApprFolderDeleteException;
import com.evladex.go.appr.exception.ApprFormArgumentException;
import com.evladex.go.appr.exception.ApprFormAuthException;
import com.evladex.go.appr.exception.ApprNotFoundException;
import com.evladex.go.appr.exception.TooMuchActivitiesException;
import com.evladex.go.appr.service.ApprFormAdminWebService;
import com.evladex.go.appr.validator.ApprFormModelValidator;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.JsTreeNodeModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.exception.InvalidReorderArgumentException;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.validation.Validator;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ApprFormController extends ApiController {

	/**
	 * The single service every handler delegates to; the controller itself only binds the request,
	 * looks up the session and maps exceptions.
	 */
	@Autowired
	private ApprFormAdminWebService webService;

	/**
	 * Lists the forms of one folder; unlike the paged listings, only the session user id and the
	 * folder id reach the service.
	 */
	@ResponseBody
	@RequestMapping (value = "/approval/apprformfolder/{folderId}/apprform", method = RequestMethod.GET)
	public ResponseWrapper<List<ApprFormModelForSimple>> getFormListOfFolder(@PathVariable("folderId") Long folderId) {
		List<ApprFormModelForSimple> list;

		try {
			list = webService.getFormList(getSessionUserId(), folderId);
		} catch (ApprFormAuthException e) {
			throw new UnauthorizedException(e);
		}

		return buildResponse(list);
	}

	/**
	 * Paged listing of all forms for the session user and company; with no parameters the request
	 * is page 0, offset 20, sorted by name ascending.
	 */
	@ResponseBody
	@RequestMapping (value = "/approval/apprform", method = RequestMethod.GET)
	public ResponseWrapper<List<ApprFormModelForSimple>> getFormList(
			@RequestParam(value = "page", required = false, defaultValue = "0") int page,
			@RequestParam(value = "offset", required = false, defaultValue = "20") int offset,
			@RequestParam(value = "sort", required = false, defaultValue = "name") String sort,
			@RequestParam(value = "direction", required = false, defaultValue = "asc") String direction) {

		// createPage takes page, offset, direction, sort in that order, so direction is passed
		// before sort even though the request parameters declare sort first.
		PageRequest pageRequest = PageUtil.createPage(page, offset, direction, sort);

		PageModel<ApprFormModelForSimple> pageModel;

		try {
			pageModel = webService.getAllFormPage(getSessionUserId(), getSessionCompanyId(), pageRequest);
		} catch (ApprFormAuthException e) {
			throw new UnauthorizedException(e);
		}

		return buildResponse(pageModel);
	}

	/**
	 * The {state} segment selects this unpaged overload through the GetMapping path, and the state
	 * string goes to the service unchanged.
	 */
	@ResponseBody
	@GetMapping("/approval/apprform/admin/{state}")
	public ResponseWrapper<List<ApprFormModelForSimple>> getFormList(@PathVariable("state") String state) {
		List<ApprFormModelForSimple> list;

		try {
			list = webService.getAllFormListByState(getSessionUserId(), getSessionCompanyId(), state);
		} catch (ApprFormAuthException e) {
			throw new UnauthorizedException(e);
		}

		return buildResponse(list);

	}

	/**
	 * Same state filter as the handler above, but the service's core-list call returns full
	 * ApprFormModel entries instead of simple ones.
	 */
	@ResponseBody
	@GetMapping("/approval/apprform/core/admin/{state}")
	public ResponseWrapper<List<ApprFormModel>> getFormNameList(@PathVariable("state") String state) {
		List<ApprFormModel> list;

		try {
			list = webService.getAllFormCoreListByState(getSessionUserId(), getSessionCompanyId(), state);
		} catch (ApprFormAuthException e) {
			throw new UnauthorizedException(e);
		}

		return buildResponse(list);

	}

	/**
	 * Each text filter defaults to an empty string when absent, so the service receives "" rather
	 * than null for an unused filter; paging defaults differ from the simple listing, with offset
	 * 999 and sort pathSeq.
	 */
	@ResponseBody
	@RequestMapping (value = "/approval/allapprform", method = RequestMethod.GET)
	public ResponseWrapper<List<ApprFormModelForDetail>> getAllFormList(
			@RequestParam(value = "name", required = false, defaultValue = "") String name,
			@RequestParam(value = "state", required = false, defaultValue = "") String state,
			@RequestParam(value = "creatorName", required = false, defaultValue = "") String creatorName,
			@RequestParam(value = "isIntegrationActive", required = false, defaultValue = "") String isIntegrationActive,
			@RequestParam(value = "page", required = false, defaultValue = "0") int page,
			@RequestParam(value = "offset", required = false, defaultValue = "999") int offset,
			@RequestParam(value = "sort", required = false, defaultValue = "pathSeq") String sort,
			@RequestParam(value = "direction", required = false, defaultValue = "asc") String direction) {

		PageRequest pageRequest = PageUtil.createPage(page, offset, direction, sort);

		PageModel<ApprFormModelForDetail> model;

		try {
			model = webService.getAllFormList(getSessionUserId(), getSessionCompanyId(), name, state, creatorName, isIntegrationActive, pageRequest);
		} catch (ApprFormAuthException e) {
			throw new UnauthorizedException(e);
		}

		return buildResponse(model);
	}

	/**
	 * Bulk update of the forms in the body; the same filter and paging parameters as the matching
	 * GET are forwarded, and the page the service returns is what the client gets back.
	 */
	@ResponseBody
	@RequestMapping (value = "/approval/allapprform", method = RequestMethod.PUT)
	public ResponseWrapper<List<ApprFormModelForDetail>> updateAllform(@RequestBody List<ApprFormModelForDetail> list,
			@RequestParam(value = "name", required = false, defaultValue = "") String name,
			@RequestParam(value = "state", required = false, defaultValue = "") String state,
			@RequestParam(value = "creatorName", required = false, defaultValue = "") String creatorName,
			@RequestParam(value = "isIntegrationActive", required = false, defaultValue = "") String isIntegrationActive,
			@RequestParam(value = "page", required = false, defaultValue = "0") int page,
			@RequestParam(value = "offset", required = false, defaultValue = "999") int offset,
			@RequestParam(value = "sort", required = false, defaultValue = "pathSeq") String sort,
			@RequestParam(value = "direction", required = false, defaultValue = "asc") String direction) {

		PageRequest pageRequest = PageUtil.createPage(page, offset, direction, sort);

		PageModel<ApprFormModelForDetail> model;

		try {
			model = webService.updateAllForm(getSessionUserId(), getSessionCompanyId(), list, name, state, creatorName, isIntegrationActive, pageRequest);
		} catch (ApprFormAuthException e) {
			// Four service failures map to three outcomes: auth to unauthorized, missing items to
			// not-found, and both too-many-activities and bad arguments to bad request.
			throw new UnauthorizedException(e);
		} catch (ApprNotFoundException e) {
			throw new NotFoundException(e);
		} catch (TooMuchActivitiesException e) {
			throw new BadRequestException(e);
		} catch (ApprFormArgumentException e) {
			throw new BadRequestException(e);
		}

		return buildResponse(model);
	}

	/**
	 * Reads no session value, so the result does not depend on the caller's user or company, and
	 * no service exception is mapped.
	 */
	@ResponseBody
	@RequestMapping (value = "/approval/integration", method = RequestMethod.GET)
	public ResponseWrapper<List<ApprFormIntegrationModel>> getIntegrationList() {

		List<ApprFormIntegrationModel> list = webService.getIntegrationList();

		return buildResponse(list);
	}

	/**
	 * Same session-free pattern as the integration list, returning plain data source names.
	 */
	@ResponseBody
	@RequestMapping (value = "/approval/integration/datasource", method = RequestMethod.GET)
	public ResponseWrapper<List<String>> getIntegrationDataSourceList() {

		List<String> list = webService.getIntegrationDataSourceList();

		return buildResponse(list);
	}

	/**
	 * Creates a form for the session user and company after validation; IOException is declared
	 * and left to propagate to the framework.
	 */
	@ResponseBody
	@RequestMapping (value = "/approval/apprform", method = RequestMethod.POST)
	public ResponseWrapper<ApprFormModelForDetail> createForm(@RequestBody ApprFormModelForDetail form) throws IOException {

		validate(form);

		ApprFormModelForDetail created = null;
		try {
			created = webService.createForm(getSessionUserId(), getSessionCompanyId(), form);
		} catch (ApprFormAuthException e) {
			throw new UnauthorizedException(e);
		} catch (ApprNotFoundException e) {
			// Unlike updateform, a not-found from the service is reported here as a bad request.
			throw new BadRequestException(e);
		} catch (TooMuchActivitiesException e) {
			throw new BadRequestException(e);
		} catch (ApprFormArgumentException e) {
			throw new BadRequestException(e);
		}

		return buildResponse(created);
	}

	@ResponseBody
	@RequestMapping (value = "/approval/apprform/{formId}", method = RequestMethod.PUT)
	public ResponseWrapper<ApprFormModelForDetail> updateform(@PathVariable("formId") Long id, @RequestBody ApprFormModelForDetail form) {

		// server-side validation
		validate(form);
		// The path id overwrites any id in the body, so the id the service receives is always the
		// one in the URL; validation has already run on the body before this assignment.
		form.setId(id);

		ApprFormModelForDetail updated = null;

		try {
			updated = webService.updateForm(getSessionUserId(), getSessionCompanyId(), form);
		} catch (ApprFormAuthException e) {
			throw new UnauthorizedException(e);
		} catch (ApprNotFoundException e) {
			throw new NotFoundException(e);
		} catch (TooMuchActivitiesException e) {
			throw new BadRequestException(e);
		} catch (ApprFormArgumentException e) {
			throw new BadRequestException(e);
		}

		return buildResponse(updated);
	}

	/**
	 * Passes the folder id and the body's id list to the service; a list the service rejects with
	 * InvalidReorderArgumentException becomes a bad request.
	 */
	@ResponseBody
	@RequestMapping(
		value = "/approval/apprformfolder/{folderId}/apprform/bulkmove",
		method = RequestMethod.PUT)
	public ResponseWrapper<List<ApprFormModelForSimple>> updateFormsOrder(
			@PathVariable("folderId") Long folderId,
			@RequestBody IdsModel idsModel) {

		List<ApprFormModelForSimple> result;

		try {
			result = webService.updateFormsOrder(getSessionUserId(), folderId, idsModel.getIds());
		} catch (ApprFormAuthException e) {
			throw new UnauthorizedException(e);
		} catch (ApprNotFoundException e) {
			throw new NotFoundException(e);
		} catch (InvalidReorderArgumentException e) {
			throw new BadRequestException(e);
		}

		return buildResponse(result);
	}

	/**
	 * Moves one form without validating the body; as in updateform, the body's id is replaced by
	 * the path id before the service call.
	 */
	@ResponseBody
	@RequestMapping (value = "/approval/apprform/{formId}/move", method = RequestMethod.PUT)
	public ResponseWrapper<ApprFormModelForDetail> moveForm(@PathVariable("formId") Long formId, @RequestBody ApprFormModelForDetail form) {
		ApprFormModelForDetail moved = null;

		form.setId(formId);
		try {
			moved = webService.moveForm(getSessionUserId(), getSessionCompanyId(), form);
		} catch (ApprNotFoundException e) {
			throw new NotFoundException(e);
		} catch (ApprFormAuthException e) {
			throw new UnauthorizedException(e);
		} catch (InvalidReorderArgumentException e) {
			throw new BadRequestException(e);
		}

		return buildResponse(moved);
	}


	/**
	 * Fetches one form by id for the session user; only ApprNotFoundException is mapped, and no
	 * company id is passed.
	 */
	@ResponseBody
	@RequestMapping (value = "/approval/apprform/{formId}", method = RequestMethod.GET)
	public ResponseWrapper<ApprFormModelForDetail> showForm(@PathVariable("formId") Long formId) {
		ApprFormModelForDetail model;
		try {
			model = webService.getForm(getSessionUserId(), formId);
		} catch (ApprNotFoundException e) {
			throw new NotFoundException(e);
		}

		return buildResponse(model);
	}

	/**
	 * Deletes the forms whose ids are in the request body and answers with a plain OK response
	 * instead of a wrapped model.
	 */
	@ResponseBody
	@RequestMapping (value = "/approval/apprform", method = RequestMethod.DELETE)
	public Response deleteForms(@RequestBody IdListRequest requestIds) {
		try {
			webService.deleteForms(getSessionUserId(), requestIds.getIds());
		} catch (ApprFormAuthException e) {
			throw new UnauthorizedException(e);
		} catch (ApprNotFoundException e) {
			throw new NotFoundException(e);
		}

		return buildOkResponse();
	}

	/**
	 * Returns the bare list of JsTreeNodeModel nodes, not a ResponseWrapper like the other
	 * handlers.
	 */
	@ResponseBody
	@RequestMapping(value = "/approval/formfolder", method = RequestMethod.GET)
	public List<JsTreeNodeModel> getApprovalNodes(
			@RequestParam(value = "folderId", required = false) Long folderId,
			@RequestParam(value = "keyword", required = false) String keyword) {
		try {
			// Any non-null keyword, including an empty string, selects the search branch and
			// folderId is then ignored; without a keyword, folderId is null when the parameter is
			// absent.
			if (keyword != null) {
				return webService.getTreeNodeByKeyword(getSessionUserId(), getSessionCompanyId(), keyword);
			} else {
				return webService.getTreeNode(getSessionUserId(), getSessionCompanyId(), folderId);
			}
		} catch (ApprNotFoundException | ApprFormAuthException e) {
			throw new BadRequestException(e);
		}
	}

	/**
	 * Creates a folder from the body for the session user only; no company id is passed.
	 */
	@ResponseBody
	@RequestMapping(value = "/approval/formfolder", method = RequestMethod.POST)
	public ResponseWrapper<ApprFormFolderModel> createFolder(@RequestBody ApprFormFolderModel model) {
		ApprFormFolderModel created;
		try {
			created = webService.createFolder(getSessionUserId(), model);
		} catch (ApprNotFoundException e) {
			throw new NotFoundException(e);
		} catch (ApprFormAuthException e) {
			throw new UnauthorizedException(e);
		}
		return buildResponse(created);
	}

	@ResponseBody
	@RequestMapping(value = "/approval/formfolder/{folderId}", method = RequestMethod.PUT)
	public ResponseWrapper<ApprFormFolderModel> updateFolder(
			@PathVariable("folderId") Long folderId,
			@RequestBody ApprFormFolderModel model) {
		ApprFormFolderModel updated;
		// Copies the path id onto the body so the service receives the folder id from the URL.
		model.setId(folderId);
		try {
			updated = webService.updateFolder(getSessionUserId(), model);
		} catch (ApprNotFoundException e) {
			throw new NotFoundException(e);
		} catch (ApprFormAuthException e) {
			throw new UnauthorizedException(e);
		}
		return buildResponse(updated);
	}

	/**
	 * Unlike updateFolder, the path id is passed as a separate argument and the body's own id is
	 * left as sent.
	 */
	@ResponseBody
	@RequestMapping(value = "/approval/formfolder/{folderId}/move", method = RequestMethod.PUT)
	public ResponseWrapper<ApprFormFolderModel> moveFolder(
			@PathVariable("folderId") Long folderId,
			@RequestBody ApprFormFolderModel model) {
		ApprFormFolderModel moved;
		try {
			moved = webService.moveFolder(getSessionUserId(), folderId, model);
		} catch (ApprNotFoundException e) {
			throw new NotFoundException(e);
		} catch (ApprFormAuthException e) {
			throw new UnauthorizedException(e);
		}
		return buildResponse(moved);
	}

	@ResponseBody
	@RequestMapping(value = "/approval/formfolder/{folderId}", method = RequestMethod.DELETE)
	public Response deleteFolder(@PathVariable("folderId") Long folderId) {
		try {
			webService.deleteFolder(getSessionUserId(), folderId);
		} catch (ApprNotFoundException e) {
			throw new NotFoundException(e);
		} catch (ApprFormAuthException e) {
			throw new UnauthorizedException(e);
		} catch (ApprFolderDeleteException e) {
			// A folder the service refuses to delete is reported as a bad request rather than
			// not-found.
			throw new BadRequestException(e);
		}
		return buildOkResponse();
	}

	/**
	 * Runs a newly built ApprFormModelValidator against the model, collecting every error into one
	 * BindException named "ApprForm". If any error was recorded, that exception is thrown wrapped
	 * in BadRequestException, so the caller's service call never happens; otherwise the method
	 * returns and the handler continues.
	 */
	private void validate(ApprFormModelForDetail model) {
		BindException errors = new BindException(model, "ApprForm");

		Validator validator = new ApprFormModelValidator();
		validator.validate(model, errors);

		if (errors.hasErrors()) {
			throw new BadRequestException(errors);
		}
	}
}
