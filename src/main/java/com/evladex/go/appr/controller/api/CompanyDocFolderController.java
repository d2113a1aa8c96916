/*
 * Serves the company document folders of the approval module. It provides jsTree folder nodes and
 * keyword search for the side tree, paged document lists for recent documents and for one folder,
 * and CSV exports of those lists. It also removes and moves documents between folders and checks
 * whether the session user is a company-folder or approval-document master. The list and export
 * handlers share the same request defaults and sort parameters. Paged lists go through
 * CompanyDocFolderWebService with a Spring PageRequest, while exports build a
 * DocListCsvCommandModel for DocListCsvWebService and set a download-token cookie first.
 */
package com.evladex.go.appr.controller.api;

import com.evladex.go.appr.DocListCsvType;
import com.evladex.go.appr.domain.ApprMaster;
import com.evladex.go.appr.domain.model.ApprMasterModel;
import com.evladex.go.appr.domain.model.CompanyDocFolderNodeModel;
import com.evladex.go.appr.domain.model.DeptDocFolderMenuModel;
import com.evladex.go.appr.domain.model.DeptDocFolderModel;
import com.evladex.go.appr.domain.model.DocListCsvCommandModel;
import com.evladex.go.appr.domain.model.DocListModel;
import com.evladex.go.appr.service.ApprMasterWebService;
import com.evladex.go.appr.service.CompanyDocFolderWebService;
import com.evladex.go.appr.service.DocListCsvWebService;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.JsTreeNodeModel;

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
public class CompanyDocFolderController extends ApiController {
	/**
	 * Backs the folder trees, document lists, removals and moves.
	 */
	@Autowired
	private CompanyDocFolderWebService webService;

	/**
	 * Used only by the two manager checks at the end.
	 */
	@Autowired
	private ApprMasterWebService apprMasterWebService;

	/**
	 * Produces the CSV bodies from a command model for both export endpoints.
	 */
	@Autowired
	private DocListCsvWebService csvService;

	@ResponseBody
	@RequestMapping(value = "/approval/companyfolder/tree", method = RequestMethod.GET)
	public List<JsTreeNodeModel> nodes(@RequestParam(value = "folderId", required = false) Long folderId) {

		// Loads nodes under folderId for the session company and user; folderId is optional, and
		// every tree handler here passes the same false flag.
		return webService.getUserNodes(getSessionCompanyId(), getSessionUserId(), folderId, false);
	}

	@ResponseBody
	@RequestMapping(value = "/approval/companyfolder/tree/search", method = RequestMethod.GET)
	public ResponseWrapper<List<CompanyDocFolderNodeModel>> searchNodes(
			@RequestParam(value = "keyword", required = false) String keyword) {

		// A missing keyword reaches the service as null, since this parameter has no default
		// value.
		return buildResponse(webService.getSearchNodes(getSessionCompanyId(), getSessionUserId(), keyword, false));
	}

	@ResponseBody
	@RequestMapping(value = "/docfolder/sidetree", method = RequestMethod.GET)
	public List<JsTreeNodeModel> companyDocFolderTree(@RequestParam(value = "folderId", required = false) Long folderId) {
		// Same call as /approval/companyfolder/tree, so both paths return identical nodes for the
		// same folderId.
		return webService.getUserNodes(getSessionCompanyId(), getSessionUserId(), folderId, false);
	}

	@ResponseBody
	@RequestMapping(value = "/docfolder/sidetree/all", method = RequestMethod.GET)
	public List<JsTreeNodeModel> allCompanyDocFolderTree() {
		// Fetches the user's whole tree in one call instead of one folder level per request.
		return webService.getAllUserNodes(getSessionCompanyId(), getSessionUserId(), false);
	}

	@RequestMapping(value = "/docfolder", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<DeptDocFolderMenuModel>> getAllDocList(
			@RequestParam(value = "page", defaultValue = "0") int page,
			@RequestParam(value = "offset", defaultValue = "20") int offset,
			@RequestParam(value = "period", defaultValue = "14") int period,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "property", required = false, defaultValue = "draftedAt") String property,
			@RequestParam(value = "direction", required = false, defaultValue = "asc") String direction) {

		// Only the session user is passed, not the company id. offset is the page size, so page=2
		// with offset=20 asks Spring for rows 40 to 59. Sort.Direction.fromString accepts asc or
		// desc in any case and throws IllegalArgumentException on anything else. period defaults
		// to 14 and goes to the service unchanged.
		return buildResponse(webService.getRecentDocList(getSessionUserId(), period, searchType, keyword,
				new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), property))));
	}

	@ResponseBody
	@RequestMapping(value = "/docfolder/csv", method = { RequestMethod.GET, RequestMethod.POST }, produces = "text/csv")
	public CsvResponse getAllDocListInCsv(HttpServletResponse response,
										  @RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
										  @RequestParam(value = "keyword", required = false, defaultValue = "") String searchKeyword,
										  @RequestParam(value = "period", defaultValue = "14") int period,
										  @RequestParam(value = "property", required = false, defaultValue = "draftedAt") String property,
										  @RequestParam(value = "direction", required = false, defaultValue = "asc") String direction,
										  @RequestParam(value = "downloadTokenId", required = false) String downloadTokenId) {

		// The builder chain fills the export command with the same filters and sort as /docfolder
		// but carries no page or size.
		DocListCsvCommandModel command = new DocListCsvCommandModel(DocListCsvType.COMPANY_ALL, getSessionUserId())
				.searchType(searchType).searchKeyword(searchKeyword).period(period).sort(property, direction);

		// The token cookie is added before the body is written, because headers can only be set
		// while the response is still uncommitted.
		WebUtil.addDownloadTokenInCookie(response, downloadTokenId);
		return csvService.getList(command);
	}

	@RequestMapping(value = "/docfolder/{folderId}/documents", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<DocListModel>> getDocList(@PathVariable("folderId") long folderId,
			@RequestParam(value = "page", defaultValue = "0") int page,
			@RequestParam(value = "offset", defaultValue = "20") int offset,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "property", required = false, defaultValue = "draftedAt") String property,
			@RequestParam(value = "direction", required = false, defaultValue = "asc") String direction) {

		// The path folder id narrows the list to one folder; unlike /docfolder, this handler takes
		// no period filter.
		return buildResponse(webService.getDocList(getSessionUserId(), folderId, searchType, keyword,
				new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), property))));
	}

	@ResponseBody
	@RequestMapping(value = "/docfolder/{folderId}/documents/csv", method = { RequestMethod.GET, RequestMethod.POST }, produces = "text/csv")
	public CsvResponse getDocListInCsv(HttpServletResponse response,
									   @PathVariable("folderId") long folderId,
									   @RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
									   @RequestParam(value = "keyword", required = false, defaultValue = "") String searchKeyword,
									   @RequestParam(value = "property", required = false, defaultValue = "draftedAt") String property,
									   @RequestParam(value = "direction", required = false, defaultValue = "asc") String direction,
									   @RequestParam(value = "downloadTokenId", required = false) String downloadTokenId) {

		// COMPANY_FOLDER together with folderId selects one folder's documents, and no period is
		// set on this command.
		DocListCsvCommandModel command = new DocListCsvCommandModel(DocListCsvType.COMPANY_FOLDER, getSessionUserId())
				.folderId(folderId).searchType(searchType)
				.searchKeyword(searchKeyword).sort(property, direction);

		WebUtil.addDownloadTokenInCookie(response, downloadTokenId);
		return csvService.getList(command);
	}

	@RequestMapping(value = "/approval/companyfolder/{folderId}/document/remove", method = RequestMethod.PUT)
	@ResponseBody
	public Response moveDocument(@PathVariable("folderId") long folderId, @RequestBody IdListRequest requestIds) {
		// Removes the listed document ids from the path folder and answers with a plain OK
		// response.
		webService.removeDocuments(folderId, requestIds.getIds());
		return buildOkResponse();
	}

	@RequestMapping(value = "/approval/companyfolder/{folderId}/document/move", method = RequestMethod.PUT)
	@ResponseBody
	public Response moveDocument(@PathVariable("folderId") long folderId, @RequestBody DeptDocFolderModel model,
			@RequestBody IdListRequest requestIds) {
		// The path folder id goes first and the body's folder id second, followed by the document
		// ids.
		webService.moveDocument(folderId, model.getFolderId(), requestIds.getIds());
		return buildOkResponse();
	}

	@RequestMapping(value = "/approval/companyfolder/ismanager", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<ApprMasterModel> isCompanyFolderManager() {
		// Both manager checks call isApprDocMaster for the session user and differ only in the
		// MasterType: COMPANYFOLDER here and APPROVALDOC below.
		return buildResponse(apprMasterWebService.isApprDocMaster(getSessionUserId(),
				ApprMaster.MasterType.COMPANYFOLDER));
	}

	@RequestMapping(value = "/approval/apprdoc/ismanager", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<ApprMasterModel> isApprDocManager() {
		return buildResponse(
				apprMasterWebService.isApprDocMaster(getSessionUserId(), ApprMaster.MasterType.APPROVALDOC));
	}
}
