/*
 * Serves the HTTP endpoints under /approval that list, create, rename, reorder, delete and share
 * department and personal document folders, and that add, remove and move documents in them.
 * Documents are picked either by an explicit id list or in bulk by the same search, duration and
 * date filters the list endpoints accept. Each handler binds its path variables, query parameters
 * and JSON body, adds the session user and company ids where the service call needs them, makes
 * one service call, and wraps the result with buildResponse or buildOkResponse. The paged list
 * handlers share one path: makeSortOrder builds a property list with a fixed tiebreak, which
 * becomes a Spring Data Sort inside a PageRequest. Besides the injected services and the sort
 * constants, the class keeps no fields.
 */
package com.evladex.go.appr.controller.api;

import com.evladex.go.appr.domain.model.DeptDocFolderModel;
import com.evladex.go.appr.domain.model.DocFolderShareMetaModel;
import com.evladex.go.appr.domain.model.DocFolderShareModel;
import com.evladex.go.appr.domain.model.DocListModel;
import com.evladex.go.appr.domain.model.DocumentsReadersModel;
import com.evladex.go.appr.domain.model.FolderManagerModel;
import com.evladex.go.appr.domain.model.UserDocFolderModel;
import com.evladex.go.appr.exception.CannotDeleteException;
import com.evladex.go.appr.service.DeptDocFolderWebService;
import com.evladex.go.appr.service.DocFolderShareWebService;
import com.evladex.go.appr.service.DocListCsvWebService;
import com.evladex.go.appr.service.DocumentWebService;
import com.evladex.go.appr.service.UserDocFolderWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.DeptMemberModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.DeptWebService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class BaseApprController extends ApiController {

	/**
	 * This field is package-private, unlike the other services. In this class it is read only by
	 * the department member listing.
	 */
	@Autowired
	DeptWebService deptWebService;

	@Autowired
	private DocListCsvWebService csvService;

	/**
	 * Backs most handlers here: department folder listings, folder create, rename, reorder and
	 * delete, document add, remove and move, the reception manager endpoints, and the bulk
	 * reader-assignment endpoints.
	 */
	@Autowired
	private DeptDocFolderWebService deptDocFolderWebService;

	/**
	 * Backs the personal folder counterparts of the department operations. Its bulk methods take
	 * the folder id before the session user id, the reverse of several department service calls.
	 */
	@Autowired
	private UserDocFolderWebService userDocFolderWebService;

	/**
	 * Used only by the two share endpoints, which serve both department and personal folder URLs.
	 */
	@Autowired
	private DocFolderShareWebService docFolderShareWebService;

	/**
	 * Used only by addDocReaders, which assigns readers through addReadersAtOnce.
	 */
	@Autowired
	private DocumentWebService documentWebService;

	/**
	 * Tiebreak sort property for the reception list. makeSortOrder appends it after whatever
	 * property the request asks for.
	 */
	public static final String PROPERTY_CREATED_AT = "createdAt";
	/**
	 * Default request sort property for most list endpoints, and the tiebreak for the department
	 * folder, personal folder and drafted lists.
	 */
	public static final String PROPERTY_DRAFTED_AT = "draftedAt";
	/**
	 * The dotted form is a nested property path through a document association. The reference list
	 * uses it both as the request default and as the tiebreak, so with defaults its sort has a
	 * single entry.
	 */
	public static final String PROPERTY_DOCUMENT_DRAFTED_AT = "document.draftedAt";
	/**
	 * Tiebreak for the completed list. With the request default of draftedAt, that list sorts by
	 * draftedAt and then completedAt.
	 */
	public static final String PROPERTY_COMPLETE_AT = "completedAt";

	/**
	 * 결재 부서 문서함 리스트 조회.
	 *
	 * @param deptId
	 * @param includingPredefined, 부서에 soft delete로 삭제된 예약 함을 조회할 것인가 여부. default: false
	 * @return
	 */
	@RequestMapping(value = "/approval/deptfolder/{deptId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<DeptDocFolderModel>> getDeptDocFolder(@PathVariable("deptId") Long deptId,
			@RequestParam(value = "includingPredefined", defaultValue = "false") boolean includingPredefined) {
		// The flag is handed straight to the service and defaults to false when the query
		// parameter is absent. The list comes back unpaged inside the response wrapper.
		return buildResponse(deptDocFolderWebService.getDeptDocFolders(deptId, includingPredefined));
	}

	/**
	 * 해당 부서에 생성된 폴더들 모두 조회
	 *
	 * @param deptId
	 * @return
	 */
	@RequestMapping(value = "/approval/deptallfolder/{deptId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<DeptDocFolderModel>> getDeptDocFolder(@PathVariable("deptId") Long deptId) {
		// Shares its Java name with the handler above. The Java compiler tells them apart by
		// parameter count, and Spring tells them apart by URL, so renaming either one does not
		// change routing.
		return buildResponse(deptDocFolderWebService.getDeptAllDocFolders(deptId));
	}

	/**
	 * 결재 개인 문서함 리스트 조회.
	 *
	 * @param userId
	 * @return
	 */
	@RequestMapping(value = "/approval/userfolder/{userId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<UserDocFolderModel>> getUserDocFolder(@PathVariable("userId") Long userId) {
		// The user id comes only from the path, and the whole folder list is returned without
		// paging.
		return buildResponse(userDocFolderWebService.getUserDocFolders(userId));
	}

	/**
	 * 부서함 문서 리스트 조회.
	 *
	 * @param folderId
	 * @param page
	 * @param offset
	 *            각 페이지당 목록 갯수
	 * @param searchType
	 * @param keyword
	 * @param property
	 *            정렬 대상
	 * @param direction
	 *            정렬 순서
	 * @return
	 */
	@RequestMapping(value = { "/approval/deptfolder/{folderId}/documents", 
			"/approval/deptfolder/{folderId}/share/inuser/{deptId}", 
			"/approval/deptfolder/{folderId}/share/indept/{deptId}" 
	}, method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<DocListModel>> getDeptFolderDocList(@PathVariable("folderId") Long folderId,
			@RequestParam(value = "page", defaultValue = "0") int page,
			@RequestParam(value = "offset", defaultValue = "20") int offset,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "property", required = false, defaultValue = PROPERTY_DRAFTED_AT) String property,
			@RequestParam(value = "direction", required = false, defaultValue = "desc") String direction,
			@RequestParam(value = "duration", required = false, defaultValue = "all") String duration,
			@RequestParam(value = "fromDate", required = false) Date fromDate,
			@RequestParam(value = "toDate", required = false) Date toDate) {

		// For the default request this yields [draftedAt]. For property=title it yields [title,
		// draftedAt], so rows with equal titles still come back in a stable order.
		List<String> properties = makeSortOrder(property, PROPERTY_DRAFTED_AT);
		// One Sort applies the same direction to every property in the list.
		// Sort.Direction.fromString accepts asc or desc in any case and throws
		// IllegalArgumentException for anything else. The page is zero-based and offset is the
		// page size, for example page=2 with offset=20 covers rows 40 to 59.
		PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));

		// Three URL patterns reach this handler. The deptId segment in the sharing URLs is not
		// bound, so only folderId, the session user id, the filters and the page request are
		// handed to the service.
		return buildResponse(deptDocFolderWebService.getDocList(getSessionUserId(), folderId, searchType, keyword,
				duration, fromDate, toDate, pageRequest));
	}

	/**
	 * 개인함 문서 리스트 조회.
	 *
	 * @param folderId
	 * @param page
	 * @param offset
	 *            각 페이지당 목록 갯수
	 * @param searchType
	 * @param keyword
	 * @param property
	 *            정렬 대상
	 * @param direction
	 *            정렬 순서
	 * @return
	 */
	@RequestMapping(value = {"/approval/userfolder/{folderId}/documents", 
							"/approval/userfolder/{folderId}/share/inuser",
							"/approval/userfolder/{folderId}/share/indept/{deptId}"
	}, method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<DocListModel>> getUserFolderDocList(@PathVariable("folderId") Long folderId,
			@RequestParam(value = "page", defaultValue = "0") int page,
			@RequestParam(value = "offset", defaultValue = "20") int offset,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "property", required = false, defaultValue = PROPERTY_DRAFTED_AT) String property,
			@RequestParam(value = "direction", required = false, defaultValue = "desc") String direction,
			@RequestParam(value = "duration", required = false, defaultValue = "all") String duration,
			@RequestParam(value = "fromDate", required = false) Date fromDate,
			@RequestParam(value = "toDate", required = false) Date toDate
			) {

		// Builds the sort exactly as the department folder list does, with draftedAt as the
		// tiebreak.
		List<String> properties = makeSortOrder(property, PROPERTY_DRAFTED_AT);
		PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));

		// The sharing URL for personal folders carries no user segment, and the caller's identity
		// comes from the session user id passed here.
		return buildResponse(userDocFolderWebService.getDocList(getSessionUserId(), folderId, searchType, keyword,
				duration, fromDate, toDate, pageRequest));
	}

	/**
	 * 부서 기안함 리스트 조회
	 *
	 * @param deptId
	 * @param page
	 * @param offset
	 * @param searchType
	 * @param keyword
	 * @param property
	 * @param direction
	 * @return
	 */
	@RequestMapping(value = "/approval/deptfolder/draft/{deptId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<DocListModel>> getDeptDraftedList(@PathVariable("deptId") Long deptId,
			@RequestParam(value = "page", defaultValue = "0") int page,
			@RequestParam(value = "offset", defaultValue = "20") int offset,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "property", required = false, defaultValue = PROPERTY_DRAFTED_AT) String property,
			@RequestParam(value = "direction", required = false, defaultValue = "desc") String direction,
			@RequestParam(value = "duration", required = false, defaultValue = "all") String duration,
			@RequestParam(value = "fromDate", required = false) Date fromDate,
			@RequestParam(value = "toDate", required = false) Date toDate
			) {

		// The drafted list takes its department from the path and has the same duration and date
		// filters as the folder lists.
		List<String> properties = makeSortOrder(property, PROPERTY_DRAFTED_AT);
		PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));

		return buildResponse(deptDocFolderWebService.getDraftedList(getSessionUserId(),
				deptId, searchType, keyword, duration, fromDate, toDate, pageRequest));
	}

	/**
	 * 부서 접수대기/진행함 리스트 조회
	 *
	 * @param deptId
	 * @param page
	 * @param offset
	 * @param searchType
	 * @param keyword
	 * @param property
	 * @param direction
	 * @return
	 */
	@RequestMapping(value = "/approval/deptfolder/receive/{deptId}/{status}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<DocListModel>> getDeptReceptionReceivedList(@PathVariable("status") String status,
			@PathVariable("deptId") Long deptId, @RequestParam(value = "page", defaultValue = "0") int page,
			@RequestParam(value = "offset", defaultValue = "20") int offset,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "property", required = false, defaultValue = PROPERTY_DRAFTED_AT) String property,
			@RequestParam(value = "direction", required = false, defaultValue = "desc") String direction) {

		// The request default is draftedAt but the tiebreak is createdAt, so with no property
		// given the sort is [draftedAt, createdAt], both in the request direction. This endpoint
		// has no duration or date filters.
		List<String> properties = makeSortOrder(property, PROPERTY_CREATED_AT);
		PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));

		// The status path segment is passed through as a string, and its accepted values are
		// decided by the service.
		return buildResponse(deptDocFolderWebService.getReceivedList(getSessionUserId(), deptId, status, searchType,
				keyword, pageRequest));
	}

	/**
	 * 부서 열람함 리스트 조회
	 *
	 * @param deptId
	 * @param page
	 * @param offset
	 * @param searchType
	 * @param keyword
	 * @param property
	 * @param direction
	 * @return
	 */
	@RequestMapping(value = "/approval/deptfolder/reference/{deptId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<DocListModel>> getDeptReferenceList(@PathVariable("deptId") Long deptId,
			@RequestParam(value = "page", defaultValue = "0") int page,
			@RequestParam(value = "offset", defaultValue = "20") int offset,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "property", required = false, defaultValue = PROPERTY_DOCUMENT_DRAFTED_AT) String property,
			@RequestParam(value = "direction", required = false, defaultValue = "desc") String direction,
			@RequestParam(value = "duration", required = false, defaultValue = "all") String duration,
			@RequestParam(value = "fromDate", required = false) Date fromDate,
			@RequestParam(value = "toDate", required = false) Date toDate) {

		// Request default and tiebreak are both document.draftedAt, so the equality check in
		// makeSortOrder leaves a single sort property unless another is requested.
		List<String> properties = makeSortOrder(property, PROPERTY_DOCUMENT_DRAFTED_AT);
		PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));

		return buildResponse(deptDocFolderWebService.getReferencedList(getSessionUserId(), deptId, searchType, keyword,
				duration, fromDate, toDate, pageRequest));
	}

	/**
	 * 부서 완료함 리스트 조회
	 *
	 * @param deptId
	 * @param page
	 * @param offset
	 * @param searchType
	 * @param keyword
	 * @param property
	 * @param direction
	 * @return
	 */
	@RequestMapping(value = "/approval/deptfolder/official/{deptId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<DocListModel>> getDeptOfficialListByStatus(@PathVariable("deptId") Long deptId,
			@RequestParam(value = "page", defaultValue = "0") int page,
			@RequestParam(value = "offset", defaultValue = "20") int offset,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "property", required = false, defaultValue = PROPERTY_DRAFTED_AT) String property,
			@RequestParam(value = "direction", required = false, defaultValue = "desc") String direction) {

		// With defaults the sort becomes [draftedAt, completedAt]. Like the reception list, this
		// endpoint accepts only search type and keyword as filters.
		List<String> properties = makeSortOrder(property, PROPERTY_COMPLETE_AT);
		PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));

		return buildResponse(deptDocFolderWebService.getOfficialSentList(getSessionUserId(), deptId, searchType,
				keyword, pageRequest));
	}

	/**
	 * 부서함 폴더 정렬
	 *
	 * @param requestIds
	 * @return
	 */
	@RequestMapping(value = "/approval/deptfolder/{deptId}/folder/sort", method = RequestMethod.PUT)
	@ResponseBody
	@ResponseStatus(HttpStatus.OK)
	public Response setDeptDocFolderSeq(@RequestBody IdListRequest requestIds) {
		// The ids are passed in the order the client sent them. The deptId path segment is not
		// bound and does not reach the service.
		deptDocFolderWebService.setDeptFolderSeq(requestIds.getIds());
		return buildOkResponse();
	}

	/**
	 * 개인함 폴더 정렬
	 *
	 * @param requestIds
	 * @return
	 */
	@RequestMapping(value = "/approval/userfolder/{userId}/folder/sort", method = RequestMethod.PUT)
	@ResponseBody
	@ResponseStatus(HttpStatus.OK)
	public Response setUserDocFolderSeq(@RequestBody IdListRequest requestIds) {
		// Same as the department reordering: the id list goes through in request order, and the
		// userId path segment is not bound.
		userDocFolderWebService.setUserFolderSeq(requestIds.getIds());
		return buildOkResponse();
	}

	/**
	 * 부서 문서함에 새로운 폴더 생성
	 *
	 * @param deptId
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/approval/deptfolder/{deptId}/folder", method = RequestMethod.POST)
	@ResponseBody
	public Response addDeptDocFolder(@PathVariable("deptId") Long deptId, @RequestBody DeptDocFolderModel model) {

		// Only the folder name is read from the body, and it fills both of the service's string
		// arguments after the department id.
		deptDocFolderWebService.addDeptFolder(deptId, model.getFolderName(), model.getFolderName());

		return buildOkResponse();
	}

	/**
	 * 개인 문서함에 새로운 폴더 생성
	 *
	 * @param userId
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/approval/userfolder/{userId}/folder", method = RequestMethod.POST)
	@ResponseBody
	public Response addUserDocFolder(@PathVariable("userId") Long userId, @RequestBody UserDocFolderModel model) {

		// As with department folders, the body's folder name fills both string arguments, and the
		// owner comes from the path userId.
		userDocFolderWebService.addUserDocFolder(userId, model.getFolderName(), model.getFolderName());

		return buildOkResponse();
	}

	/**
	 * 부서 문서함에 폴더 속성을 변경 : name.des
	 *
	 * @param deptId
	 * @param folderId
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/approval/deptfolder/{deptId}/folder/{folderId}", method = RequestMethod.PUT)
	@ResponseBody
	public Response updateDeptFolder(@PathVariable("deptId") Long deptId, @PathVariable("folderId") Long folderId,
			@RequestBody DeptDocFolderModel model) {

		// The folder is identified by folderId alone. The deptId path segment is bound but not
		// passed to the service.
		deptDocFolderWebService.updateDeptFolder(folderId, model.getFolderName(), model.getFolderName());

		return buildOkResponse();
	}

	/**
	 * 개인 문서함에 폴더 속성을 변경 : name.des
	 *
	 * @param userId
	 * @param folderId
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/approval/userfolder/{userId}/folder/{folderId}", method = RequestMethod.PUT)
	@ResponseBody
	public Response updateUserDocFolder(@PathVariable("userId") Long userId, @PathVariable("folderId") Long folderId,
			@RequestBody UserDocFolderModel model) {

		// The folder is identified by folderId alone, and the userId path segment is not passed
		// on.
		userDocFolderWebService.updateUserDocFolder(folderId, model.getFolderName(), model.getFolderName());

		return buildOkResponse();
	}

	/**
	 * 부서 문서함 폴더 삭제. 문서가 포함되어 있거나, 하위폴더가 있으면 삭제되지 않는다.
	 *
	 * @param requestIds
	 * @return
	 */
	@RequestMapping(value = "/approval/deptfolder/{deptId}/folder", method = RequestMethod.DELETE)
	@ResponseBody
	public Response removeDeptDocFolder(@RequestBody IdListRequest requestIds) {

		// The whole id list goes to the service in one call, so any partial-failure behaviour
		// belongs to the service.
		try {
			deptDocFolderWebService.removeFolder(requestIds.getIds());

		} catch (CannotDeleteException e) {
			// Turns the service's refusal into the common BadRequestException with the same
			// message. Only CannotDeleteException is translated; every other exception propagates
			// unchanged.
			throw new BadRequestException(e.getMessage());
		}

		return buildOkResponse();
	}

	/**
	 * 개인 문서함 폴더 삭제
	 *
	 * @param requestIds
	 * @return
	 */
	@RequestMapping(value = "/approval/userfolder/{userId}/folder", method = RequestMethod.DELETE)
	@ResponseBody
	public Response removeUserDocFolder(@RequestBody IdListRequest requestIds) {

		try {
			// The personal service method is the plural removeFolders, and it is wrapped the same
			// way so a refusal also surfaces as a bad request.
			userDocFolderWebService.removeFolders(requestIds.getIds());

		} catch (CannotDeleteException e) {
			throw new BadRequestException(e.getMessage());
		}

		return buildOkResponse();
	}

	/**
	 * 부서 문서함에 문서를 폴더에 추가
	 *
	 * @param folderId
	 * @param requestIds
	 * @return
	 */
	@RequestMapping(value = "/approval/deptfolder/{folderId}/document/add", method = RequestMethod.PUT)
	@ResponseBody
	public Response addDocumentToDeptDocFolder(@PathVariable("folderId") Long folderId,
			@RequestBody IdListRequest requestIds) {

		// Documents are picked explicitly by id, and the target folder comes from the path.
		deptDocFolderWebService.addDocuments(folderId, requestIds.getIds());

		return buildOkResponse();
	}

	/**
	 * 부서 문서함에 문서를 폴더에 일괄 추가(기안함)
	 *
	 * @param folderId
	 * @param deptDocFolderModel
	 * @return
	 */
	@RequestMapping(value = "/approval/deptdraftfolder/{folderId}/alldocuments/add", method = RequestMethod.PUT)
	@ResponseBody
	public Response addAllDraftedDocumentToDeptDocFolder(@PathVariable("folderId") Long folderId,
			@RequestBody DeptDocFolderModel deptDocFolderModel,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "duration", required = false, defaultValue = "all") String duration,
			@RequestParam(value = "fromDate", required = false) Date fromDate,
			@RequestParam(value = "toDate", required = false) Date toDate
			) {

			// Documents are picked by filter, not by id: the session company and user, the target
			// folder, the deptId read from the body, and the same search and date filters the
			// drafted list accepts.
			deptDocFolderWebService.addDraftedDocuments(getSessionCompanyId(), 
					getSessionUserId(), 
					folderId, 
					deptDocFolderModel.getDeptId(),
					searchType, 
					keyword, 
					duration, 
					fromDate, 
					toDate);

		return buildOkResponse();
	}

	/**
	 * 부서 함에 열람 리스트(기안함)의 문서를 폴더에 일괄 추가
	 *
	 * @param folderId
	 * @param searchType
	 * @param keyword
	 * @return
	 */
	@RequestMapping(value = "/approval/deptreferencefolder/{folderId}/alldocuments/add", method = RequestMethod.PUT)
	@ResponseBody
	public Response addAllReferenceDocumentToDeptDocFolder(@PathVariable("folderId") Long folderId,
			@RequestBody DeptDocFolderModel deptDocFolderModel,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "duration", required = false, defaultValue = "all") String duration,
			@RequestParam(value = "fromDate", required = false) Date fromDate,
			@RequestParam(value = "toDate", required = false) Date toDate) {

		// Same argument layout as the drafted bulk add, so the reference documents to add are
		// chosen by the reference list filters for the body's deptId.
		deptDocFolderWebService.addReferenceDocuments(getSessionCompanyId(), 
				getSessionUserId(), 
				folderId, 
				deptDocFolderModel.getDeptId(),
				searchType, 
				keyword, 
				duration, 
				fromDate, 
				toDate);

		return buildOkResponse();
	}

	/**
	 * 부서 함에 공람 리스트(접수대기/진행)의 문서를 폴더에 일괄 추가
	 * @param folderId
	 * @param deptDocFolderModel
	 * @param searchType
	 * @param keyword
	 * @return
	 */
	@RequestMapping(value = "/approval/deptreceivefolder/{folderId}/alldocuments/add", method = RequestMethod.PUT)
	@ResponseBody
	public Response addAllReceiveDocumentToDeptDocFolder(@PathVariable("folderId") Long folderId,
			@RequestBody DeptDocFolderModel deptDocFolderModel,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword) {

		// This variant takes no duration or date filters, matching the reception list endpoint,
		// which has none either.
		deptDocFolderWebService.addReceptionDocuments(getSessionCompanyId(), 
				getSessionUserId(), 
				folderId, 
				deptDocFolderModel.getDeptId(),
				searchType, 
				keyword);

		return buildOkResponse();
	}

	/**
	 * 개인 문서함에 문서를 폴더에 추가
	 *
	 * @param folderId
	 * @param requestIds
	 * @return
	 */
	@RequestMapping(value = "/approval/userfolder/{folderId}/document/add", method = RequestMethod.PUT)
	@ResponseBody
	public Response addDocumentToUserDocFolder(@PathVariable("folderId") Long folderId,
			@RequestBody IdListRequest requestIds) {

		// Explicit-id add for personal folders. The session user is not passed here, unlike the
		// bulk variants below.
		userDocFolderWebService.addDocuments(folderId, requestIds.getIds());

		return buildOkResponse();
	}

	/**
	 * 개인 문서함에 기안함의 문서 일괄 추가
	 *
	 * @param folderId
	 * @param searchType
	 * @param keyword
	 * @return
	 */
	@RequestMapping(value = "/approval/userdraftfolder/{folderId}/alldocuments/add", method = RequestMethod.PUT)
	@ResponseBody
	public Response addAllDraftedDocumentsToUserDocFolder(
		@PathVariable("folderId") Long folderId,
		@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
		@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
		@RequestParam(value = "duration", required = false, defaultValue = "all") String duration,
		@RequestParam(value = "fromDate", required = false) Date fromDate,
		@RequestParam(value = "toDate", required = false) Date toDate
		) {
		
		// The personal service takes folderId before the session user id. The department bulk
		// methods take the user id first, so keep this order when editing.
		userDocFolderWebService.addDraftedDocuments(getSessionCompanyId(), 
				folderId, 
				getSessionUserId(), 
				searchType,
				keyword, 
				duration, 
				fromDate, 
				toDate);
		
		return buildOkResponse();
	}

	/**
	 * 개인 문서함에 진행/완료 리스트의 문서를 문서 일괄 추가
	 *
	 * @param folderId
	 * @param searchType
	 * @param keyword
	 * @return
	 */
	@RequestMapping(value = "/approval/userapprovefolder/{folderId}/alldocuments/add", method = RequestMethod.PUT)
	@ResponseBody
	public Response addAllApprovedDocumentsToUserDocFolder(
			@PathVariable("folderId") Long folderId,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "duration", required = false, defaultValue = "all") String duration,
			@RequestParam(value = "fromDate", required = false) Date fromDate,
			@RequestParam(value = "toDate", required = false) Date toDate) {
		
		// Same argument order as the drafted bulk add: company, folder, user, then the filters.
		userDocFolderWebService.addApprovedDocuments(getSessionCompanyId(), 
				folderId, 
				getSessionUserId(), 
				searchType,
				keyword, 
				duration, 
				fromDate, 
				toDate);
		
		return buildOkResponse();
	}

	/**
	 * 개인함에 열람자 리스트 문서 일괄 추가
	 *
	 * @param folderId
	 * @param searchType
	 * @param keyword
	 * @return
	 */
	@RequestMapping(value = "/approval/userviewerfolder/{folderId}/alldocuments/add", method = RequestMethod.PUT)
	@ResponseBody
	public Response addAllViewerDocumentsToUserDocFolder(
			@PathVariable("folderId") Long folderId,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "duration", required = false, defaultValue = "all") String duration,
			@RequestParam(value = "fromDate", required = false) Date fromDate,
			@RequestParam(value = "toDate", required = false) Date toDate) {
		
		// Adds the documents matched by the viewer list filters, with the same argument order as
		// the other personal bulk adds.
		userDocFolderWebService.addViewerDocuments(getSessionCompanyId(), 
				folderId, 
				getSessionUserId(),
				searchType, 
				keyword, 
				duration, 
				fromDate, 
				toDate);
		
		return buildOkResponse();
	}
	
	/**
	 * 개인함에 수신참조문서 일괄 추가
	 *
	 * @param folderId
	 * @param searchType
	 * @param keyword
	 * @return
	 */
	@RequestMapping(value = "/approval/userviewerfolder/{folderId}/referencedocuments/add", method = RequestMethod.PUT)
	@ResponseBody
	public Response addAllReferenceDocumentsToUserDocFolder(
			@PathVariable("folderId") Long folderId,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "duration", required = false, defaultValue = "all") String duration,
			@RequestParam(value = "fromDate", required = false) Date fromDate,
			@RequestParam(value = "toDate", required = false) Date toDate) {
		
		// Lives under the userviewerfolder URL prefix but calls the service's reference-document
		// method. The argument order is unchanged.
		userDocFolderWebService.addReferenceDocuments(getSessionCompanyId(), 
				folderId, 
				getSessionUserId(),
				searchType, 
				keyword, 
				duration, 
				fromDate, 
				toDate);
	
		
		return buildOkResponse();
	}
	
	/**
	 * 개인함에 읽을문서 일괄 추가
	 *
	 * @param folderId
	 * @param searchType
	 * @param keyword
	 * @return
	 */
	@RequestMapping(value = "/approval/userviewerfolder/{folderId}/readingdocuments/add", method = RequestMethod.PUT)
	@ResponseBody
	public Response addAllReadingDocumentsToUserDocFolder(
			@PathVariable("folderId") Long folderId,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "duration", required = false, defaultValue = "all") String duration,
			@RequestParam(value = "fromDate", required = false) Date fromDate,
			@RequestParam(value = "toDate", required = false) Date toDate
			) {

		// Also under the userviewerfolder prefix, with the reading-document selection made by the
		// service from the same filters.
		userDocFolderWebService.addReadingDocuments(getSessionCompanyId(), folderId, getSessionUserId(), searchType,
				keyword, duration, fromDate, toDate);

		return buildOkResponse();
	}
	
	/**
	 * 개인함에 수신함 문서 일괄 추가
	 *
	 * @param folderId
	 * @param searchType
	 * @param keyword
	 * @return
	 */
	@RequestMapping(value = "/approval/userreceptionfolder/{folderId}/alldocuments/add", method = RequestMethod.PUT)
	@ResponseBody
	public Response addAllViewerDocumentsToUserDocFolder(
			@PathVariable("folderId") Long folderId,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword) {
		
		// Shares its Java name with the viewer bulk add above and is distinguished only by having
		// fewer parameters. It has no duration or date filters and calls addReceptionDocuments.
		userDocFolderWebService.addReceptionDocuments(getSessionCompanyId(), 
				folderId, 
				getSessionUserId(),
				searchType, 
				keyword 
				);
		
		return buildOkResponse();
	}

	/**
	 * 부서 문서함에서 문서를 폴더에서 제거
	 *
	 * @param folderId
	 * @param requestIds
	 * @return
	 */
	@RequestMapping(value = "/approval/deptfolder/{folderId}/document/remove", method = RequestMethod.PUT)
	@ResponseBody
	public Response removeDocumentInDeptDocFolder(@PathVariable("folderId") Long folderId,
			@RequestBody IdListRequest requestIds) {

		// Removes the listed document ids from the folder in the path. The service method name is
		// singular even though it takes a list.
		deptDocFolderWebService.removeDocument(folderId, requestIds.getIds());

		return buildOkResponse();
	}

	/**
	 * 부서 문서함에서 문서를 폴더에서 일괄제거
	 *
	 * @param folderId
	 * @param searchType
	 * @param keyword
	 * @return
	 */
	@RequestMapping(value = "/approval/deptfolder/{folderId}/alldocuments/remove", method = RequestMethod.PUT)
	@ResponseBody
	public Response removeAllDocumentsInDeptDocFolder(@PathVariable("folderId") Long folderId,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "duration", required = false, defaultValue = "all") String duration,
			@RequestParam(value = "fromDate", required = false) Date fromDate,
			@RequestParam(value = "toDate", required = false) Date toDate) {

		// The bulk removal puts the session company and user first and then the folder, and picks
		// the documents by filter rather than by id.
		deptDocFolderWebService.removeDocuments(getSessionCompanyId(), getSessionUserId(), folderId, searchType,
				keyword, duration, fromDate, toDate);

		return buildOkResponse();
	}

	/**
	 * 개인 문서함에서 문서를 폴더에서 제거
	 *
	 * @param folderId
	 * @param requestIds
	 * @return
	 */
	@RequestMapping(value = "/approval/userfolder/{folderId}/document/remove", method = RequestMethod.PUT)
	@ResponseBody
	public Response removeDocumentInUserDocFolder(@PathVariable("folderId") Long folderId,
			@RequestBody IdListRequest requestIds) {

		// For personal folders, removal by ids and removal by filter are overloads of
		// removeDocuments, told apart by their argument lists.
		userDocFolderWebService.removeDocuments(folderId, requestIds.getIds());

		return buildOkResponse();
	}

	/**
	 * 개인 문서함에서 문서를 폴더에서 일괄 제거
	 *
	 * @param folderId
	 * @param searchType
	 * @param keyword
	 * @return
	 */
	@RequestMapping(value = "/approval/userfolder/{folderId}/alldocuments/remove", method = RequestMethod.PUT)
	@ResponseBody
	public Response removeAllDocumentInUserDocFolder(@PathVariable("folderId") Long folderId,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "duration", required = false, defaultValue = "all") String duration,
			@RequestParam(value = "fromDate", required = false) Date fromDate,
			@RequestParam(value = "toDate", required = false) Date toDate) {

		// Same argument order as the department bulk removal: company, user, folder, then the
		// filters.
		userDocFolderWebService.removeDocuments(getSessionCompanyId(), getSessionUserId(), folderId, searchType,
				keyword, duration, fromDate, toDate);

		return buildOkResponse();
	}

	/**
	 * 부서함의 문서를 특정 폴더로 이동
	 *
	 * @param folderId
	 * @param model
	 * @param requestIds
	 * @return
	 */
	@RequestMapping(value = "/approval/deptfolder/{folderId}/document/move", method = RequestMethod.PUT)
	@ResponseBody
	public Response moveDocumentsInDeptdocFolder(@PathVariable("folderId") Long folderId,
			@RequestBody DeptDocFolderModel model, @RequestBody IdListRequest requestIds) {

		// The path folderId is the source and model.getFolderId() is the destination, followed by
		// the ids of the documents to move.
		deptDocFolderWebService.moveDocuments(folderId, model.getFolderId(), requestIds.getIds());

		return buildOkResponse();
	}

	/**
	 * 부서함의 문서를 특정 폴더로 일괄 이동
	 *
	 * @param folderId
	 * @param searchType
	 * @param keyword
	 * @return
	 */
	@RequestMapping(value = "/approval/deptfolder/{folderId}/alldocuments/move", method = RequestMethod.PUT)
	@ResponseBody
	public Response moveAllDocumentsInDeptdocFolder(@PathVariable("folderId") Long folderId,
			@RequestBody DeptDocFolderModel model,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "duration", required = false, defaultValue = "all") String duration,
			@RequestParam(value = "fromDate", required = false) Date fromDate,
			@RequestParam(value = "toDate", required = false) Date toDate) {

		// In the bulk move, the source comes from the path and the destination from the body.
		// Documents are matched by the filters after the session company and user.
		deptDocFolderWebService.moveDocuments(getSessionCompanyId(), getSessionUserId(), folderId, model.getFolderId(),
				searchType, keyword, duration, fromDate, toDate);

		return buildOkResponse();
	}

	/**
	 * 개인함의 문서를 특정 폴더로 이동
	 *
	 * @param folderId
	 * @param model
	 * @param requestIds
	 * @return
	 */
	@RequestMapping(value = "/approval/userfolder/{folderId}/document/move", method = RequestMethod.PUT)
	@ResponseBody
	public Response moveDocumentsInUserDocFolder(@PathVariable("folderId") Long folderId,
			@RequestBody UserDocFolderModel model, @RequestBody IdListRequest requestIds) {

		// Mirrors the department move: source from the path, destination from the body's folder
		// id, then the document ids.
		userDocFolderWebService.moveDocuments(folderId, model.getFolderId(), requestIds.getIds());

		return buildOkResponse();
	}

	/**
	 * 개인함의 문서를 특정 폴더로 일괄 이동
	 *
	 * @param folderId
	 * @param searchType
	 * @param keyword
	 * @return
	 */
	@RequestMapping(value = "/approval/userfolder/{folderId}/alldocuments/move", method = RequestMethod.PUT)
	@ResponseBody
	public Response moveAllDocumentsInUserDocFolder(@PathVariable("folderId") Long folderId,
			@RequestBody UserDocFolderModel model,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "duration", required = false, defaultValue = "all") String duration,
			@RequestParam(value = "fromDate", required = false) Date fromDate,
			@RequestParam(value = "toDate", required = false) Date toDate) {

		// The bulk personal move uses the same argument order as the department bulk move.
		userDocFolderWebService.moveDocuments(getSessionCompanyId(), getSessionUserId(), folderId, model.getFolderId(),
				searchType, keyword, duration, fromDate, toDate);

		return buildOkResponse();
	}

	/**
	 * 특정 부서의 부서원 명단 정보 조회.
	 *
	 * @param id
	 * @return
	 */
	@RequestMapping(value = "/approval/department/{id}/members", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<DeptMemberModel>> getMembers(@PathVariable("id") Long id,
			@RequestParam(value = "page", required = false, defaultValue = "0") int page,
			@RequestParam(value = "offset", required = false, defaultValue = "500") int offset) {
		// The default page size here is 500, larger than the lists' default of 20. The page comes
		// back wrapped as a PageModel instead of a bare list.
		PageModel<DeptMemberModel> deptMembers = deptWebService.getSortedDeptMemberModels(id, page, offset);
		return buildResponse(deptMembers);
	}

	/**
	 * 문서폴더를 share
	 *
	 * @param model
	 * @return
	 */
	@RequestMapping(value = { "/approval/deptfolder/share", "/approval/userfolder/share" }, method = RequestMethod.PUT)
	@ResponseBody
	public Response shareDocFolder(@RequestBody DocFolderShareMetaModel model) {

		// One handler serves both the department and personal share URLs, so the kind of folder
		// must come from the body model. The session user id is passed alongside it.
		docFolderShareWebService.shareDocFolder(getSessionUserId(), model);

		return buildOkResponse();
	}

	/**
	 * Returns the share entries for one folder, and both URL prefixes map here. folderType is a
	 * required query parameter, so Spring rejects a request without it before the method runs.
	 */
	@RequestMapping(value = { "/approval/deptfolder/share/{folderId}", "/approval/userfolder/share/{folderId}" }, method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<DocFolderShareModel>> getShareDocFolder(@PathVariable("folderId") Long folderId,
			@RequestParam(value = "folderType", required = true) String folderType) {

		// folderType is passed as a string; which values are valid is decided by the service.
		return buildResponse(docFolderShareWebService.getDocFolderShare(folderId, folderType));
	}

	/**
	 * 정렬 기능
	 *
	 * @param reqProp
	 * @param defaultProp
	 * @return
	 */
	private List<String> makeSortOrder(String reqProp, String defaultProp) {
		// Example: reqProp "title" with defaultProp "draftedAt" gives [title, draftedAt]. reqProp
		// "draftedAt" gives only [draftedAt], because the equality check keeps the same property
		// from being listed twice.
		List<String> properties = new ArrayList<String>();

		// The empty branch falls back to the default alone, so the returned list always has one or
		// two entries.
		if (StringUtil.isEmpty(reqProp)) {
			properties.add(defaultProp);
		} else {
			properties.add(reqProp);

			if (!reqProp.equals(defaultProp)) {
				properties.add(defaultProp);
			}
		}

		return properties;
	}

	/**
	 * Returns a single DocListModel for the department, built from only the search type and
	 * keyword, with no paging or sorting.
	 */
	@RequestMapping(value = "/approval/deptfolder/{deptId}/reception/complete/count", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<DocListModel> getReceptionListCompleteCount(@PathVariable("deptId") Long deptId,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword) {
		return buildResponse(
				deptDocFolderWebService.getReceptionDocListCompleteCount(deptId, searchType, keyword));
	}

	@RequestMapping(value = "/approval/deptfolder/{deptId}/manager", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<FolderManagerModel>> getDeptReceiveManagerList(
			@PathVariable("deptId") Long deptId,
			@RequestParam(value = "page", defaultValue = "0") int page,
			@RequestParam(value = "offset", defaultValue = "20") int offset,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "property", required = false, defaultValue = PROPERTY_DRAFTED_AT) String property,
			@RequestParam(value = "direction", required = false, defaultValue = "asc") String direction
			) {
		// The service receives only the department id and returns the whole manager list.
		return buildResponse(deptDocFolderWebService.getDeptReceiveManagerList(deptId));
	}

	@RequestMapping(value = "/approval/deptfolder/{deptId}/managers", method = RequestMethod.PUT)
	@ResponseBody
	public Response addDeptReceiveManagers(@PathVariable("deptId") Long deptId, @RequestBody IdListRequest userIds) {
		// All user ids in the body are handed over in one call.
		deptDocFolderWebService.addDeptReceiveManagers(deptId, userIds.getIds());
		return buildOkResponse();
	}

	@RequestMapping(value = "/approval/deptfolder/{deptId}/manager", method = RequestMethod.DELETE)
	@ResponseBody
	public Response removeDeptReceiveManager(@PathVariable("deptId") Long deptId,
			@RequestBody FolderManagerModel model) {
		// Removes one manager per request, with the user taken from the body's userId. The HTTP
		// method is DELETE, so the client must be able to send a body with it.
		deptDocFolderWebService.removeDeptReceiveManager(deptId, model.getUserId());
		return buildOkResponse();
	}

	/**
	 *
	 * addReaders를 통해 문서를 수신했을 때 공개 대상자에 문서 미열람자로 저장
	 * @param model
	 * companyId
	 * userId
	 * docId
	 * deptId
	 * userRid
	 * label
	 * node
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "/approval/manage/document/addreaders", method = RequestMethod.POST)
	public Response addDocReaders(@RequestBody DocumentsReadersModel model) {
		// The session user id goes with the model, so the service can check the caller before
		// readers are added.
		try {
			documentWebService.addReadersAtOnce(getSessionUserId(), model);
		} catch(UnauthorizedException e) {
			// Rethrows an UnauthorizedException under the common UNAUTHORIZED message key, keeping
			// the service's exception as the cause. Callers therefore see the standard message
			// rather than the service's own.
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
		}
		return buildOkResponse();
	}
	
	/**
	 * 부서 문서함에 문서를 폴더에 일괄 추가(기안함)
	 * 부서 함에 열람 리스트(기안함)의 문서를 폴더에 일괄 추가 - 열람 대상 설정
	 *
	 * @param deptId
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/approval/deptdraftfolder/{deptId}/alldocuments/addreaders", method = RequestMethod.PUT)
	@ResponseBody
	public Response addReadersAllDraftedDocToDeptDocFolder(@PathVariable("deptId") Long deptId,
			@RequestBody DocumentsReadersModel model,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "duration", required = false, defaultValue = "all") String duration,
			@RequestParam(value = "fromDate", required = false) Date fromDate,
			@RequestParam(value = "toDate", required = false) Date toDate
			) {

		// Here the path variable is a department id, not a folder id, and the whole
		// DocumentsReadersModel body is passed on together with the drafted-list filters.
		deptDocFolderWebService.addReadersDraftedDocuments(getSessionCompanyId(), 
				getSessionUserId(), 
				deptId, 
				model,
				searchType, 
				keyword,
				duration, 
				fromDate, 
				toDate);

		return buildOkResponse();
	}

	/**
	 * 부서 함에 열람 리스트(기안함)의 문서를 폴더에 일괄 추가
	 *
	 * @param deptId
	 * @param model
	 * @param searchType
	 * @param keyword
	 * @return
	 */
	@RequestMapping(value = "/approval/deptreferencefolder/{deptId}/alldocuments/addreaders", method = RequestMethod.PUT)
	@ResponseBody
	public Response addReadersAllReferenceDocToDeptDocFolder(@PathVariable("deptId") Long deptId,
			@RequestBody DocumentsReadersModel model,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "duration", required = false, defaultValue = "all") String duration,
			@RequestParam(value = "fromDate", required = false) Date fromDate,
			@RequestParam(value = "toDate", required = false) Date toDate) {

		// Same layout as the drafted reader assignment, but documents are matched by the reference
		// list filters for the path department.
		deptDocFolderWebService.addReadersReferenceDocuments(getSessionCompanyId(), 
				getSessionUserId(), 
				deptId, 
				model,
				searchType, 
				keyword,
				duration, 
				fromDate, 
				toDate);

		return buildOkResponse();
	}

	/**
	 * 부서 함에 공람 리스트(접수대기/진행)의 문서를 폴더에 일괄 추가
	 * @param deptId
	 * @param model
	 * @param searchType
	 * @param keyword
	 * @return
	 */
	@RequestMapping(value = "/approval/deptreceivefolder/{deptId}/alldocuments/addreaders", method = RequestMethod.PUT)
	@ResponseBody
	public Response addAllReceiveDocumentToDeptDocFolder(@PathVariable("deptId") Long deptId,
			@RequestBody DocumentsReadersModel model,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword) {

		// Shares its Java name with the reception bulk add above. The URL, the
		// DocumentsReadersModel body and the path department id tell the two apart. Like the
		// reception list, it takes no duration or date filters.
		deptDocFolderWebService.addReadersReceptionDocuments(getSessionCompanyId(), 
				getSessionUserId(), 
				deptId, 
				model,
				searchType, 
				keyword);

		return buildOkResponse();
	}
	
	/**
	 * 부서 함에 열람 리스트(기안함)의 문서를 폴더에 일괄 추가
	 * 부서 함에 열람 리스트(기안함)의 문서를 폴더에 일괄 추가 - 열람 대상 설정
	 *
	 * @param folderId
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/approval/deptfolder/{folderId}/alldocuments/addreaders", method = RequestMethod.PUT)
	@ResponseBody
	public Response addReadersDocumentInDeptdocFolder(@PathVariable("folderId") Long folderId,
			@RequestBody DocumentsReadersModel model,
			@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "duration", required = false, defaultValue = "all") String duration,
			@RequestParam(value = "fromDate", required = false) Date fromDate,
			@RequestParam(value = "toDate", required = false) Date toDate) {


		// Assigns readers to the folder's documents matched by the filters. Unlike the three
		// handlers above, the path id here is a folder id.
		deptDocFolderWebService.addReadersDeptFolderDocuments(getSessionCompanyId(), 
				getSessionUserId(), 
				folderId, 
				model,
				searchType, 
				keyword,
				duration, 
				fromDate, 
				toDate);

		return buildOkResponse();
	}

}
