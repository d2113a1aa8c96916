/*
 * Admin endpoints for approval documents: a filtered, paged document list; the same filtered list
 * as a CSV download; per-document views of the document, attachments, approval flow, reader
 * history, official receivers and approval-line info; and permanent deletion. Both list endpoints
 * take the same filter parameters and build the same two-key sort from property and direction. The
 * CSV download is audited through AuditManagerForAdmin and sets a cookie from the client's
 * download token. Exceptions from the approval-info view are mapped to BadRequestException or to a
 * generic UnauthorizedException.
 */
package com.evladex.go.appr.admin.controller.api;

import com.evladex.go.appr.DocListCsvType;
import com.evladex.go.appr.domain.model.ApprDocumentModel;
import com.evladex.go.appr.domain.model.ApprFlowModel;
import com.evladex.go.appr.domain.model.DocListCsvCommandModel;
import com.evladex.go.appr.domain.model.DocListModel;
import com.evladex.go.appr.domain.model.DocumentReaderHistoryModel;
import com.evladex.go.appr.domain.model.OfficialVersionModel;
import com.evladex.go.appr.exception.DocumentStatusException;
import com.evladex.go.appr.service.DocListCsvWebService;
import com.evladex.go.appr.service.DocListWebService;
import com.evladex.go.appr.service.DocumentWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.service.AuditManagerForAdmin;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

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
public class ApprDocumentController extends ApiController {

	/**
	 * Sort property names: id is the default primary key and also the tie-breaker for any other
	 * property.
	 */
	public static final String PROPERTY_ID = "id";
	public static final String PROPERTY_DRAFTED_AT = "draftedAt";
	public static final String PROPERTY_CREATED_AT = "createdAt";
	
	@Autowired
	private DocListWebService docListWebService;
	@Autowired
	private DocumentWebService documentWebService;
	@Autowired
	private DocListCsvWebService docListCsvWebService;
	@Autowired
	private AuditManagerForAdmin auditManager;

	/**
	 * Parameter names ending in [] bind repeated values to lists. Every filter is optional, and
	 * paging defaults to page 0 with 20 rows, ordered by id descending.
	 */
	@ResponseBody
	@RequestMapping(value = "/approval/manage/document", method = RequestMethod.GET)
	public ResponseWrapper<List<DocListModel>> getStatusDocList(
			@RequestParam(value = "startAt", required = false) Date startAt,
			@RequestParam(value = "endAt", required = false) Date endAt,
			@RequestParam(value = "page", defaultValue = "0") int page,
			@RequestParam(value = "offset", defaultValue = "20") int offset,
			@RequestParam(value = "docStatus[]", required = false) List<String> statusNames,
			@RequestParam(value = "docType[]", required = false) List<String> typeNames,
			@RequestParam(value = "drafterName", required = false) String drafterName,
			@RequestParam(value = "drafterDeptName", required = false) String drafterDeptName,
			@RequestParam(value = "activityUserName", required = false) String activityUserName,
			@RequestParam(value = "title", required = false) String title,
			@RequestParam(value = "docId", required = false) String docId,
			@RequestParam(value = "docNum", required = false) String docNum,
			@RequestParam(value = "apprStatus", required = false) String apprStatus,
			@RequestParam(value = "formId[]", required = false) List<Long> formIds,
			@RequestParam(value = "property", required = false, defaultValue = PROPERTY_ID) String property,
			@RequestParam(value = "direction", required = false, defaultValue = "desc") String direction,
			@RequestParam(value = "integration[]", required = false) List<String> integrations) {
		
		// A second sort key keeps the order stable. For example, property=title gives [title, id],
		// and property=id gives [id, draftedAt]. Both keys use the same direction.
		final List<String> properties = Arrays.asList(property, PROPERTY_ID.equals(property) ? PROPERTY_DRAFTED_AT : PROPERTY_ID);
		// Sort.Direction.fromString accepts asc or desc in any letter case and throws
		// IllegalArgumentException for other values, so a bad direction fails before any query
		// runs. Here offset is used as the page size.
		PageRequest pageRequest = new PageRequest(page,	offset, new Sort(Sort.Direction.fromString(direction), properties));
		
		// The leading true is passed as is. The filters follow the service's parameter order, and
		// the CSV command below collects the same set, so a new filter has to be added in both
		// places.
		return buildResponse(docListWebService.getManagerDocList(true, getSessionUserId(), getSessionCompanyId(),
								typeNames, statusNames, drafterName, drafterDeptName, activityUserName, title, docId, docNum, apprStatus, formIds,
								integrations, startAt, endAt, pageRequest));
	}
	@ResponseBody
	@RequestMapping(value = "/approval/manage/document/download", method = RequestMethod.GET, produces = { "text/csv", "application/json" })
	public CsvResponse csvDownloadStatusDocList(
			HttpServletResponse response, 
			@RequestParam(value = "startAt", required = false) Date startAt,
			@RequestParam(value = "endAt", required = false) Date endAt,
			@RequestParam(value = "docStatus[]", required = false) List<String> statusNames, 
			@RequestParam(value = "docType[]", required = false) List<String> typeNames,
			@RequestParam(value = "drafterName", required = false) String drafterName, 
			@RequestParam(value = "drafterDeptName", required = false) String drafterDeptName,
			@RequestParam(value = "activityUserName", required = false) String activityUserName, 
			@RequestParam(value = "title", required = false) String title,
			@RequestParam(value = "docId", required = false) String docId, 
			@RequestParam(value = "docNum", required = false) String docNum,
			@RequestParam(value = "apprStatus", required = false) String apprStatus,
			@RequestParam(value = "formId[]", required = false) List<Long> formIds, 
			@RequestParam(value = "property", required = false, defaultValue = PROPERTY_ID) String property, 
			@RequestParam(value = "direction", required = false, defaultValue = "desc") String direction,
			@RequestParam(value = "downloadTokenId", required = false) String downloadTokenId,
			@RequestParam(value = "integration[]", required = false) List<String> integrations) {
		// The audit entry is written first, so the download is recorded even if building the CSV
		// fails afterwards.
		auditManager.auditDownloadApprovalDocList(getSessionUser(), null, null);
		
		// This uses the same two-key sort as the list endpoint, but the direction string goes to
		// the command unparsed, and there is no page or offset.
		final List<String> properties = Arrays.asList(property, PROPERTY_ID.equals(property) ? PROPERTY_DRAFTED_AT : PROPERTY_ID);
		// ADMIN_MANAGE selects the admin management CSV. The builder takes the same filters as
		// getStatusDocList, then the company and the sort.
		DocListCsvCommandModel command = new DocListCsvCommandModel(DocListCsvType.ADMIN_MANAGE, getSessionUserId()).detailCondition(
				startAt, endAt, statusNames, typeNames, 
				drafterName, drafterDeptName, activityUserName, 
				title, docId, docNum, apprStatus, 
				formIds, integrations)
			.companyId(getSessionCompanyId()).sort(properties, direction);
		
		// The cookie is added before the body is returned, so it goes out with the CSV response;
		// downloadTokenId is null when the client sends none.
		WebUtil.addDownloadTokenInCookie(response, downloadTokenId);
		
		return docListCsvWebService.getList(command);
	}
	@ResponseBody
	@RequestMapping(value = "/approval/manage/document/{docId}", method = RequestMethod.GET)
	public ResponseWrapper<ApprDocumentModel> show(@PathVariable("docId") Long docId) {
		return buildResponse(documentWebService.getDocument(docId, getSessionUserId()));
	}
	
	@ResponseBody
	@RequestMapping(value = "/approval/manage/document/{docId}/attach", method = RequestMethod.GET)
	public ResponseWrapper<List<AttachModel>> getDocAttaches(@PathVariable("docId") Long docId) {
		// The argument order here is user id first, then document id, unlike the neighbouring
		// calls.
		return buildResponse(documentWebService.getAttaches(getSessionUserId(), docId, true));
	}

	@ResponseBody
	@RequestMapping(value = "/approval/manage/document/{docId}/apprflow", method = RequestMethod.GET)
	public ResponseWrapper<ApprFlowModel> getApprFlow(@PathVariable("docId") Long docId) {
		return buildResponse(documentWebService.getApprFlow(docId, getSessionUserId()));
	}

	
	@ResponseBody
	@RequestMapping(value = "/approval/manage/document/{docId}/readerhistory", method = RequestMethod.GET)
	public ResponseWrapper<List<DocumentReaderHistoryModel>> getReadHistories(@PathVariable("docId") Long docId) {
		return buildResponse(documentWebService.getReaderHistoryList(docId, getSessionUserId(), true));
	}
	
	@ResponseBody
	@RequestMapping(value = "/approval/manage/document/{docId}/officialdocreceiver", method = RequestMethod.GET)
	public ResponseWrapper<List<OfficialVersionModel>> getOfficialDocReceiver(@PathVariable("docId") Long docId) {
		return buildResponse(documentWebService.getOfficialVersions(docId, getSessionUserId(), true));
	}
	
	@RequestMapping(value = "/approval/manage/delete", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteDocuments(@RequestBody IdsModel models) {
		// Permanently deletes the documents listed in the body for the session user, and answers
		// OK without listing them.
		documentWebService.deleteDocumentPermanent(getSessionUserId(), models);
		
		return buildOkResponse();
	}
	
	/*
	* 결재선/수신자 정보
	*/
	@ResponseBody
	@RequestMapping(value = "approval/document/{docId}/approvalinfo", method = RequestMethod.GET)
	public ResponseWrapper<ApprDocumentModel> getListApprovalInfoView(@PathVariable("docId") Long docId) {
		// DocumentStatusException becomes BadRequestException and keeps its message. An
		// UnauthorizedException is rethrown with the generic UNAUTHORIZED key, so the client sees
		// that key instead of the service's message, and the original exception is kept as the
		// cause.
		try {
			return buildResponse(documentWebService.getListApprovalInfoView(docId, getSessionUserId(), true));
		} catch (DocumentStatusException e) {
			throw new BadRequestException(e.getMessage(), e);
		} catch (UnauthorizedException e) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
		}
	}
}
