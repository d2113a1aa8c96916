/*
 * Admin endpoints for contact statistics, company and department contact groups, contact transfer
 * and CSV exports, added to the company contact endpoints inherited from BaseContactController.
 * Each handler reads the session user, calls contactService with it and the request's paging and
 * sort values, then wraps the result with buildResponse or buildCsvData. Service failures become
 * InternalServerErrorException in the statistics handlers and BadRequestException in the others.
 * Audit entries go through the inherited auditManager and are written only after the service call
 * returns, so a failed lookup leaves no audit entry.
 */
package com.evladex.go.contact.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.contact.controller.api.BaseContactController;
import com.evladex.go.contact.domain.model.ContactGroupModel;
import com.evladex.go.contact.domain.model.ContactStatCountModel;
import com.evladex.go.contact.domain.model.ContactStatUserModel;
import com.evladex.go.core.constants.CsvFieldConstants;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;

import java.util.List;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ContactController extends BaseContactController {

	/**
	 * 개인 연락처 건수 조회
	 */
	@RequestMapping(value = "/contact/stat/count", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<ContactStatCountModel> getContactCountAsStat() {
		// Any exception from the count lookup, checked or not, is rethrown as
		// InternalServerErrorException, so the client sees a server error rather than a bad
		// request.
		try {
			return buildResponse(contactService.getContactTotalCountAsStat(getSessionUser()));
		} catch (Exception e) {
			throw new InternalServerErrorException(e);
		}
	}
	
	/**
	 * 사용자 개인 연락처 건수 조회
	 */
	@RequestMapping(value = "/contact/stat/user", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ContactStatUserModel>> getUsersByCompanyAsStat(
			@RequestParam(value = "page", required = false, defaultValue = "0") int page, 
			@RequestParam(value = "offset", required = false, defaultValue = "20") int offset, 
			@RequestParam(value = "searchtype", required = false) String searchType,
			@RequestParam(value = "keyword", required = false) String keyword,
			@RequestParam(value = "property", required = false, defaultValue = "contactCount") String property,
			@RequestParam(value = "direction", required = false, defaultValue = "desc") String direction) {
		
		SessionUser actor = getSessionUser();
		PageModel<ContactStatUserModel> returnModel = null;
		
		try {
			// Page, offset, search filter and sort go to the service unchanged; with no parameters
			// the call is page 0, offset 20, sorted by contactCount desc.
			returnModel = contactService.getUsersByCompanyAsStat(actor, page, offset, searchType, keyword, property, direction);
		} catch (Exception e) {
			throw new InternalServerErrorException(e);
		}
		
		// Runs outside the try, after a successful lookup; the entry records page and search terms
		// but not offset or sort.
		auditManager.auditGetUsersByCompanyAsStat(actor, page, searchType, keyword);
		
		return buildResponse(returnModel);

	}
	
	/**
	 * Shares its Java name with the paged handler but has its own mapping; it takes no page or
	 * offset and returns a CSV response instead of a JSON wrapper.
	 */
	@RequestMapping(value = "/contact/stat/user/download", method = RequestMethod.GET, produces={"text/csv", "application/json"})
	@ResponseBody
	public CsvResponse getUsersByCompanyAsStat(
			@RequestParam(value = "searchtype", required = false) String searchType,
			@RequestParam(value = "keyword", required = false) String keyword,
			@RequestParam(value = "property", required = false, defaultValue = "contactCount") String property,
			@RequestParam(value = "direction", required = false, defaultValue = "desc") String direction
			) {
		
		SessionUser actor = getSessionUser();
		PageModel<ContactStatUserModel> returnModel = null;
		
		try {
			// Fixed arguments page 0 and offset 65536 replace client paging, so the export does
			// not follow the page the client is viewing.
			returnModel = contactService.getUsersByCompanyAsStat(actor, 0, 65536, searchType, keyword, property, direction);
		} catch (Exception e) {
			throw new InternalServerErrorException(e);
		}

		auditManager.auditDownloadUsersByCompanyAsStat(actor, searchType, keyword);
		
		// Only getContent() of the page is exported, so paging metadata is dropped;
		// PERSONAL_CONTACT_COUNT_DOWNLOAD selects the CSV columns.
		return buildCsvData(returnModel.getContent(), "admin.contact.personal.download.filename", CsvFieldConstants.PERSONAL_CONTACT_COUNT_DOWNLOAD);

	}
	
	/**
	 * 회사공용 연락처 주소록 목록 조회
	 */
	@RequestMapping(value = "/contact/company/group", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ContactGroupModel>> getCompanyGroups(
			@RequestParam(value = "page", required = false, defaultValue = "0") int page, 
			@RequestParam(value = "offset", required = false, defaultValue = "20") int offset, 
			@RequestParam(value = "property", required = false, defaultValue = "contactCount") String property,
			@RequestParam(value = "direction", required = false, defaultValue = "desc") String direction) {
		
		PageModel<ContactGroupModel> pageModel = null;
		SessionUser actor = getSessionUser();
		try {
			// The whole SessionUser goes to the service along with paging and sort; defaults are
			// page 0, offset 20, contactCount desc.
			pageModel = contactService.getCompanyGroupsAsManagable(actor, page, offset, property, direction);
		} catch (Exception e) {
			// Unlike the statistics handlers, failures here become BadRequestException.
			throw new BadRequestException(e);
		}
		
		// Only site administrators leave an audit entry; the audit call reads the session user
		// again instead of reusing actor.
		if (actor.isSiteAdmin()) {
			auditManager.auditGetCompanyContactGroups(getSessionUser());
		}
		
		return buildResponse(pageModel);
	}	
	
	@RequestMapping(value = "/department/{deptId}/groups", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ContactGroupModel>> getDeptGroups(
			@PathVariable("deptId") Long deptId,
			@RequestParam(value = "page", required = false, defaultValue = "0") int page, 
			@RequestParam(value = "offset", required = false, defaultValue = "20") int offset, 
			@RequestParam(value = "property", required = false, defaultValue = "id") String property,
			@RequestParam(value = "direction", required = false, defaultValue = "desc") String direction) {
		
		PageModel<ContactGroupModel> pageModel = null;
		SessionUser actor = getSessionUser();
		try {
			// Sort is passed as a single "property direction" string in an array, so the defaults
			// give {"id desc"}; only the actor's id is sent, not the SessionUser.
			pageModel = contactService.getDeptGroups(actor.getId(), deptId, page, offset, new String[]{property+" "+direction});
		} catch (Exception e) {
			throw new BadRequestException(e);
		}
		
		// Uses the same audit call as getCompanyGroups, again only for site administrators.
		if (actor.isSiteAdmin()) {
			auditManager.auditGetCompanyContactGroups(getSessionUser());
		}
		
		return buildResponse(pageModel);
	}
	
	/**
	 * No method is set on this mapping, so Spring matches it for every HTTP method; the contact
	 * ids come from the JSON body.
	 */
	@RequestMapping("/contact/transfer/dept/{fromDeptId}")
	@ResponseBody
	public Response transferContacts(@PathVariable("fromDeptId") Long fromDeptId, @RequestBody IdsModel idsModel){
		try {
			// fromDeptId and the body's ids go to the service with the session user; any failure
			// becomes BadRequestException and no audit entry is written.
			contactService.contactTrasfer(getSessionUser(), fromDeptId, idsModel.getIds());
		} catch (Exception e) {
			throw new BadRequestException(e);
		}
		
		return buildOkResponse();
	}
	
	/**
	 * Same query as getDeptGroups, but offset defaults to 999 and the result is written as CSV;
	 * parameters with a defaultValue are optional in Spring even without required = false.
	 */
	@RequestMapping(value = "/contact/department/{deptId}/groups/download", method = RequestMethod.GET, produces={"text/csv", "application/json"})
	@ResponseBody
	public CsvResponse csvDownloadReportFolderByStatus(@PathVariable("deptId") Long deptId,
			@RequestParam(value = "page", defaultValue = "0") int page,
			@RequestParam(value = "offset", defaultValue = "999") int offset,
			@RequestParam(value = "property", defaultValue = "id") String property,
			@RequestParam(value = "direction", defaultValue = "desc") String direction
	) {
		PageModel<ContactGroupModel> pageModel = null;
		SessionUser actor = getSessionUser();
		try {
			pageModel = contactService.getDeptGroups(actor.getId(), deptId, page, offset, new String[]{property+" "+direction});
		} catch (Exception e) {
			throw new BadRequestException(e);
		}
		
		// Exports the page content with the DEPT_CONTACT_COUNT_DOWNLOAD columns; unlike the
		// personal statistics export, this one writes no audit entry.
		return buildCsvData(pageModel.getContent(), "admin.contact.department.download.filename", CsvFieldConstants.DEPT_CONTACT_COUNT_DOWNLOAD);
	}
}
