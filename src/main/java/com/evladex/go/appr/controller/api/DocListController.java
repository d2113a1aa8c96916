/*
 * Serves the approval document lists for the signed-in user as JSON, along with matching counts,
 * permission lookups and CSV exports. Each list handler folds its request parameters (zero-based
 * page, page size, search type and keyword, duration, date range, sort property and direction)
 * into a Spring Data PageRequest. It then calls DocListWebService with the session user id and
 * wraps the result through the inherited buildResponse. The CSV handlers build a
 * DocListCsvCommandModel, set a download token cookie and return csvService.getList. Nearly every
 * list shares makeSortOrder, which adds a fallback sort key so rows with equal primary values
 * still come out in a set order.
 */
package com.evladex.go.appr.controller.api;

import com.evladex.go.appr.DocListCsvType;
import com.evladex.go.appr.domain.model.ApprMasterModel;
import com.evladex.go.appr.domain.model.DocAccessLogModel;
import com.evladex.go.appr.domain.model.DocListCsvCommandModel;
import com.evladex.go.appr.domain.model.DocListModel;
import com.evladex.go.appr.domain.model.DocManageAuthModel;
import com.evladex.go.appr.service.DocListCsvWebService;
import com.evladex.go.appr.service.DocListWebService;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CsvResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * No handler takes a user id from the request; each one passes getSessionUserId() from
 * ApiController, so every list, count and CSV is scoped to the session's user. The manage-list
 * handlers and the official-CSV command also pass getSessionCompanyId().
 */
@Controller
public class DocListController extends ApiController {
    /**
     * The single DocListWebService behind every JSON list, count and permission endpoint. Spring
     * injects it into the field, and the controller is a singleton by default, so concurrent
     * requests share this reference.
     */
    @Autowired
    private DocListWebService webService;
    
    /**
     * Used only by the handlers that declare produces "text/csv". Each of those hands it a fully
     * built DocListCsvCommandModel and returns its CsvResponse unchanged.
     */
    @Autowired
    private DocListCsvWebService csvService;
    
    /**
     * Zero-based page index, given to PageRequest as its first argument; a missing value binds the
     * defaultValue "0", so page 0 is the first page.
     */
    public static final String REQ_PARAM_PAGE = "page";
    /**
     * Its value is passed to PageRequest as the page size, not as a row offset. With page=2 and
     * offset=20 the request covers rows 40 through 59; the default is 20 rows.
     */
    public static final String REQ_PARAM_OFFSET = "offset";
    /**
     * Passed through unchanged to the service or the CSV command; every handler here defaults it
     * to the literal "title" rather than to SEARCHTYPE_TITLE.
     */
    public static final String REQ_PARAM_SEARCHTYPE = "searchtype";
    /**
     * Free-text search value; handlers default it to the empty string, so an absent keyword
     * reaches the service as "" rather than null.
     */
    public static final String REQ_PARAM_KEYWORD = "keyword";
    /**
     * The value becomes the first key in the sort list, and makeSortOrder appends the handler's
     * fallback key after it when the two differ.
     */
    public static final String REQ_PARAM_PROPERTY = "property";//정렬특성
    /**
     * Parsed by Sort.Direction.fromString, which throws IllegalArgumentException for anything
     * other than asc or desc in any letter case. One direction applies to every key in the list.
     */
    public static final String REQ_PARAM_DIRECTION = "direction";//정렬방향
    /**
     * Passed as the search type by the reception home list, which has no request parameters of its
     * own.
     */
    public static final String SEARCHTYPE_TITLE = "title";
    
    /**
     * Dotted sort paths such as this one reach a property of the associated document, not of the
     * list entity itself.
     */
    public static final String PROPERTY_DOCUMENT_EMERGENCY = "document.isEmergency";
    public static final String PROPERTY_DOCUMENT_DRAFTED_AT = "document.draftedAt";
    /**
     * Fallback key for every official-document list and CSV, even when the client's default sort
     * property is draftedAt.
     */
    public static final String PROPERTY_DOCUMENT_COMPLETE_AT = "document.completedAt";
    /**
     * Default sort key of the manage lists. When it is the chosen key, those handlers fall back to
     * draftedAt instead of repeating it.
     */
    public static final String PROPERTY_ID = "id";
    /**
     * Fallback key for the drafted, approved and their filtered lists, and the base of the home
     * draft list sort.
     */
    public static final String PROPERTY_DRAFTED_AT = "draftedAt";
    /**
     * Sort key for reception and send lists, and the sole sort of the home reception list.
     */
    public static final String PROPERTY_CREATED_AT = "createdAt";
    /**
     * Fallback for temp-save lists. It is also appended as a third key to the full drafted list,
     * so documents with equal drafting times are ordered by last update.
     */
    public static final String PROPERTY_UPDATED_AT = "updatedAt";
    /**
     * Appended with a space to a property name to form the "property direction" strings given to
     * PageUtil.createSortInstance in the home handlers.
     */
    public static final String DIRECTION_DESC = "desc";
    
    /**
     * Handlers default it to "all"; the string goes to the service unchanged, and fromDate and
     * toDate travel beside it.
     */
    public static final String REQ_PARAM_DURATION = "duration";
    
    /**
     * Lower bound of the date range, bound to java.util.Date and left null when absent.
     */
    public static final String REQ_PARAM_FROMDATE = "fromDate";
    /**
     * Upper bound of the same range, also null when not sent.
     */
    public static final String REQ_PARAM_TODATE = "toDate";
    
    public static final String REQ_PARAM_RECV_WAITING = "waiting";
    
    /**
     * 홈화면 수신함 목록 가져오기
     * */
    @RequestMapping(value = "/approval/home/reception", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getLatestReceptionList() {
        
        return buildResponse(webService.getTodoReceivedList(getSessionUserId()
                , REQ_PARAM_RECV_WAITING//userReceStatus
                , SEARCHTYPE_TITLE//searchType
                , ""//searchKeyword
                , new PageRequest(0, 5, Sort.Direction.DESC, PROPERTY_CREATED_AT)));
    }
    
    /**
     * 홈화면 상신함 목록
     * */
    @RequestMapping(value = "/approval/home/draft", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getLatestDraftedList() {
        // The five nulls leave every search and date filter unset. The sort is built from the
        // single string "draftedAt desc", and the request is fixed at the first page of five rows.
        return buildResponse(webService.getHomeInProgressDraftedList(getSessionUserId(),
                null, null, null, null, null
                , new PageRequest(0, 5, PageUtil.createSortInstance(new String[]{PROPERTY_DRAFTED_AT + " " + DIRECTION_DESC}))));
    }
    
    /**
     * 홈화면 완료함 목록 가져오기
     * */
    @RequestMapping(value = "/approval/home/complete", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getLatestCompletedList() {
        
        // Both filter arguments are null. The sort string "completedAt desc" is written inline
        // rather than from a constant, and the result is the first five rows.
        return buildResponse(webService.getHomeCompletedList(getSessionUserId(), null, null
                , new PageRequest(0, 5, PageUtil.createSortInstance(new String[]{"completedAt " + DIRECTION_DESC}))));
    }
    
    /**
     * 홈화면 결재할 문서 목록
     * */
    @RequestMapping(value = "/approval/home/todo", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getLatestTodoList(@RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page) {
        // The only home list that accepts a page number; its page size is fixed at 4. Status "all"
        // is passed, and rows are ordered emergency first, then newest drafting time; both keys
        // descend. For example, page=1 returns rows 4 through 7.
        return buildResponse(webService.getHomeTodoList(getSessionUserId(), null, null, null, "all", null, null
                , new PageRequest(page
                        , 4
                        , PageUtil.createSortInstance(new String[]{PROPERTY_DOCUMENT_EMERGENCY + " " + DIRECTION_DESC, PROPERTY_DOCUMENT_DRAFTED_AT + " " + DIRECTION_DESC}))));
    }
    
    /**
     * 결재함 결재할문서 목록
     * */
    @RequestMapping(value = "/approval/todo", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getTodoList(@RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page,
            @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "document.isEmergency") String property,
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {
        
        // With the defaults the list is [document.isEmergency, document.draftedAt]. A client
        // choosing property=title gets [title, document.draftedAt], so ties on title fall back to
        // drafting time.
        List<String> properties = makeSortOrder(property, PROPERTY_DOCUMENT_DRAFTED_AT);
        
        // The direction applies to both keys, so asc reverses both the primary order and the
        // tiebreaker.
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));
        
        // This overload always passes status "all"; the {status} overload below passes the path
        // segment instead.
        return buildResponse(webService.getTodoList(getSessionUserId(), "all", searchType, keyword, duration, fromDate, toDate, pageRequest));
    }
    
    /**
     * (결재선) 대기, 결재, 합의, 선람문서 목록
     * */
    @RequestMapping(value = "/approval/todo/{status}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getTodoList(@PathVariable("status") String status,
            @RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page,
            @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "document.isEmergency") String property,
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {
        
        List<String> properties = makeSortOrder(property, PROPERTY_DOCUMENT_DRAFTED_AT);
        
        // Page size comes from the offset parameter, and a page or size out of PageRequest's range
        // fails here before the service runs.
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));
        
        // The path segment goes to the service as given, with no check in this controller.
        return buildResponse(webService.getTodoList(getSessionUserId(), status, searchType, keyword, duration, fromDate, toDate, pageRequest));
    }
    

    /**
     * 처리할 문서 count
     * */
    @RequestMapping(value = "/approval/todo/count", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<DocListModel> getTodoCount() {
        // Only the session user id is sent; no search or date filter applies to the count.
        return buildResponse(webService.getTodoCount(getSessionUserId()));
    }
    
    /**
     * 기안예정 문서 
     * */
    @RequestMapping(value = "/approval/upcoming", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getUpcomingList(@RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page,
            @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "activityGroup.apprFlow.document.draftedAt") String property,
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {
        
        // The fallback key navigates three associations deep to the document's drafting time. It
        // matches the default property, so the default sort list holds that single key.
        List<String> properties = makeSortOrder(property, "activityGroup.apprFlow.document.draftedAt");
        
        // A single-key list still yields a full Sort, so default paging has no separate tiebreaker
        // here.
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));
        
        // The service receives no status; the search, duration and date filters come straight from
        // the request.
        return buildResponse(webService.getUpcomingList(getSessionUserId(), searchType, keyword, duration, fromDate, toDate, pageRequest));
    }
    
    /**
     * 기안예정문서의 갯수를 구함
     * */
    @RequestMapping(value = "/approval/upcoming/count", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<DocListModel> getUpcomingCount() {
        // Counts upcoming items for the session user only; no filter parameters are accepted.
        return buildResponse(webService.getUpcomingCount(getSessionUserId()));
    }
    
    /**
     * 전자결재 상신한 모든 문서 목록 가져오기 
     * */
    @RequestMapping(value = "/approval/doclist/draft/all", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getDraftedList(@RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page,
            @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "draftedAt") String property,
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {
        
        // makeSortOrder returns a new ArrayList, so the add on the next line is allowed. The
        // default request yields [draftedAt], and then [draftedAt, updatedAt].
        List<String> properties = makeSortOrder(property, PROPERTY_DRAFTED_AT);//상신일 외 수정일자도 서브정렬조건으로 해야 한다.
        // Appended last, so it only orders rows that tie on every earlier key. For property=title
        // the final list is [title, draftedAt, updatedAt].
        properties.add(PROPERTY_UPDATED_AT);
        
        // All keys, including the appended updatedAt, share the one requested direction.
        PageRequest pageRequest = new PageRequest(page, offset
                , new Sort(Sort.Direction.fromString(direction), properties));
        
        // Returns one page of every drafted document for the user, whatever its progress state.
        return buildResponse(webService.getDraftedList(getSessionUserId(), searchType, keyword, duration, fromDate, toDate, pageRequest));
    }
    
    /**
     * CSV export of the full drafted list. It takes no page or size, and the command carries the
     * same search, duration, date and sort values as the JSON list.
     */
    @ResponseBody
    @RequestMapping(value = {"/approval/doclist/draft/all/csv"}, method = {RequestMethod.GET, RequestMethod.POST}, produces = "text/csv")
    public CsvResponse getDraftedListInCsv(HttpServletResponse response, @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String searchKeyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "draftedAt") String property,
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate,
            @RequestParam(value = "downloadTokenId", required = false) String downloadTokenId) {

        // Unlike the paged drafted list, no updatedAt key is appended here; the default request
        // sorts by draftedAt alone.
        List<String> properties = makeSortOrder(property, PROPERTY_DRAFTED_AT);

        // The command type chooses which list the CSV service builds. Each chained call sets one
        // filter, and sort receives the key list together with the raw direction string.
        DocListCsvCommandModel command = new DocListCsvCommandModel(DocListCsvType.USER_DRAFT, getSessionUserId())
                .searchType(searchType).searchKeyword(searchKeyword)
                .duration(duration).fromDate(fromDate).toDate(toDate).sort(properties, direction);

        // Adds the download token cookie before the method returns. The CSV body is written only
        // afterwards, while the response can still take headers.
        WebUtil.addDownloadTokenInCookie(response, downloadTokenId);

        // The returned CsvResponse is written by Spring as the text/csv body of the response.
        return csvService.getList(command);
    }
    
    /**
     * 전자결재 상신한 모든 문서 목록 가져오기 - 결재중 필터
     * */
    @RequestMapping(value = "/approval/doclist/draft/inprogress", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getInProgressDraftedList(@RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page,
            @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "draftedAt") String property,
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {
        // Default request gives [draftedAt]; a client key such as title gives [title, draftedAt].
        List<String> properties = makeSortOrder(property, PROPERTY_DRAFTED_AT);
        
        // An invalid direction throws from Sort.Direction.fromString before the service is called.
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));
        
        // Differs from the full drafted list only in the service method called, which applies the
        // in-progress filter.
        return buildResponse(webService.getInProgressDraftedList(getSessionUserId(), searchType, keyword, duration, fromDate, toDate, pageRequest));
    }
    /**
     * 전자결재 상신한 모든 문서 목록 가져오기 - 완료문서 필터
     * */
    @RequestMapping(value = "/approval/doclist/draft/complete", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getCompleteDraftedList(@RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page,
            @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "draftedAt") String property,
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {
        // Same sort rule as the other drafted filters: the chosen key first, then draftedAt when
        // it is not already the chosen key.
        List<String> properties = makeSortOrder(property, PROPERTY_DRAFTED_AT);
        
        // Built like its sibling handlers, with page from page and size from offset.
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));
        // The completed-document filter lives in the service method; the controller passes the
        // arguments through unchanged.
        return buildResponse(webService.getCompleteDraftedList(getSessionUserId(), searchType, keyword, duration, fromDate, toDate, pageRequest));
    }
    /**
     * 전자결재 상신한 모든 문서 목록 가져오기 - 목록 갯수
     * */
    @RequestMapping(value = "/approval/doclist/draft/complete/count", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<DocListModel> getDraftDocListCompleteCount(
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {
        // Takes the same search, duration and date filters as the completed drafted list but no
        // paging or sort, so the count matches that list's filter, not a single page.
        return buildResponse(webService.getDraftDocListCompleteCount(getSessionUserId(), searchType, keyword, duration, fromDate, toDate));
    }
    
    /**
     * 전자결재 상신한 모든 문서 목록 가져오기 - 반려문서 필터
     * */
    @RequestMapping(value = "/approval/doclist/draft/return", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getReturnDraftedList(@RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page,
            @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "draftedAt") String property,
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {
        // Defaults produce [draftedAt]; property=updatedAt produces [updatedAt, draftedAt].
        List<String> properties = makeSortOrder(property, PROPERTY_DRAFTED_AT);
        
        // The descending default puts the most recently drafted returned documents first.
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));
        
        // Only the service method differs from the other drafted filters; it selects returned
        // documents.
        return buildResponse(webService.getReturnDraftedList(getSessionUserId(), searchType, keyword, duration, fromDate, toDate, pageRequest));
    }
    
    /**
     * 전자결재 임시저장함 문서 가져오기 
     * */
    @RequestMapping(value = "/approval/doclist/tempsave/all", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getTempsaveDraftedList(@RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page,
            @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "draftedAt") String property,
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction) {
        
        // The JSON default property is draftedAt while the fallback is updatedAt, so the default
        // list is [draftedAt, updatedAt]. Temp-save rows with equal drafting values fall back to
        // their last update.
        List<String> properties = makeSortOrder(property, PROPERTY_UPDATED_AT);
        // This handler has no duration or date parameters, so paging and sort are the only
        // constraints besides the search.
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));
        
        // Only search type, keyword and paging reach the service; this handler sends no date or
        // duration filter.
        return buildResponse(webService.getTempSaveDraftedList(getSessionUserId(), searchType, keyword, pageRequest));
    }
    
    /**
     * CSV export of temp-saved documents. The default property here is updatedAt, unlike the JSON
     * list's draftedAt, so the two can order rows differently by default.
     */
    @ResponseBody
    @RequestMapping(value = {"/approval/doclist/tempsave/all/csv"}, method = {RequestMethod.GET, RequestMethod.POST}, produces = "text/csv")
    public CsvResponse getTempsaveDraftedListInCsv(HttpServletResponse response, @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String searchKeyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "updatedAt") String property,
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
            @RequestParam(value = "downloadTokenId", required = false) String downloadTokenId) {

        // With the default updatedAt the property equals the fallback, and the list is just
        // [updatedAt].
        List<String> properties = makeSortOrder(property, PROPERTY_UPDATED_AT);

        // No duration or date setters are chained for this type; the command carries only search
        // and sort.
        DocListCsvCommandModel command = new DocListCsvCommandModel(DocListCsvType.USER_DRAFT_TEMP, getSessionUserId())
                .searchType(searchType).searchKeyword(searchKeyword)
                .sort(properties, direction);

        // Sets the cookie named by the client's downloadTokenId before the CSV is written; the
        // token may be null when the parameter is absent.
        WebUtil.addDownloadTokenInCookie(response, downloadTokenId);

        // Builds the temp-save CSV from the command.
        return csvService.getList(command);
    }
    
    /**
     * 전자결재 결재한 전체 문서 목록 가져오기 
     * */
    @RequestMapping(value = "/approval/doclist/approve/all", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getApprovedList(@RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page,
            @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "draftedAt") String property,
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {
        
        // Default list [draftedAt]; the approved list adds no updatedAt key, unlike the drafted
        // list.
        List<String> properties = makeSortOrder(property, PROPERTY_DRAFTED_AT);
        // Size and page come from offset and page; both share the one direction.
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));
        
        // Returns one page of every document the user took part in approving.
        return buildResponse(webService.getApprovedList(getSessionUserId(), searchType, keyword, duration, fromDate, toDate, pageRequest));
    }
    
    /**
     * 결재한 모든 문서 목록 가져오기 - 목록 갯수
     * */
    @RequestMapping(value = "/approval/doclist/approve/complete/count", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<DocListModel> getApprovedListCompleteCount(
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {
        // A count with the same filter set as the completed approved list, without paging or sort.
        return buildResponse(webService.getApprovedDocListCompleteCount(getSessionUserId(), searchType, keyword, duration, fromDate, toDate));
    }

    /**
     * CSV of the approved list, typed USER_APPROVAL. It accepts the same filters as the JSON list
     * apart from paging.
     */
    @ResponseBody
    @RequestMapping(value = {"/approval/doclist/approve/all/csv"}, method = {RequestMethod.GET, RequestMethod.POST}, produces = "text/csv")
    public CsvResponse getApprovedListInCsv(HttpServletResponse response, @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String searchKeyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "draftedAt") String property,
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate,
            @RequestParam(value = "downloadTokenId", required = false) String downloadTokenId) {

        // The sort keys match the JSON approved list, so both share the same default order.
        List<String> properties = makeSortOrder(property, PROPERTY_DRAFTED_AT);

        // The chain sets search, duration and dates, then sort, on the command.
        DocListCsvCommandModel command = new DocListCsvCommandModel(DocListCsvType.USER_APPROVAL, getSessionUserId())
                .searchType(searchType).searchKeyword(searchKeyword)
                .duration(duration).fromDate(fromDate).toDate(toDate)
                .sort(properties, direction);

        // The cookie is set from the request's token before the CSV body is produced.
        WebUtil.addDownloadTokenInCookie(response, downloadTokenId);

        // The CSV content is left entirely to csvService.
        return csvService.getList(command);
    }
    
    /**
     * 전자결재 결재한 전체 문서 목록 가져오기 - 결재중 필터
     * */
    @RequestMapping(value = "/approval/doclist/approve/inprogress", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getInProgressApprovedList(@RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page,
            @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "draftedAt") String property,
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {
        // Chosen key first, draftedAt second unless they are the same.
        List<String> properties = makeSortOrder(property, PROPERTY_DRAFTED_AT);
        
        // Same PageRequest construction as the other approved filters.
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));
        
        // Selects approved-list entries still in progress, through the service.
        return buildResponse(webService.getInProgressApprovedList(getSessionUserId(), searchType, keyword, duration, fromDate, toDate, pageRequest));
    }
    
    /**
     * 전자결재 결재한 전체 문서 목록 가져오기 - 완료문서 필터
     * */
    @RequestMapping(value = "/approval/doclist/approve/complete", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getCompleteApprovedList(@RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page,
            @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "draftedAt") String property,
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {
        // Defaults yield [draftedAt], as in every approved filter.
        List<String> properties = makeSortOrder(property, PROPERTY_DRAFTED_AT);
        
        // A size below 1 or a negative page throws from the PageRequest constructor.
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));
        
        // Only the service method changes; it applies the completed filter.
        return buildResponse(webService.getCompleteApprovedList(getSessionUserId(), searchType, keyword, duration, fromDate, toDate, pageRequest));
    }
    
    /**
     * 전자결재 결재한 전체 문서 목록 가져오기 - 반려문서 필터
     * */
    @RequestMapping(value = "/approval/doclist/approve/return", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getReturnApprovedList(@RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page,
            @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "draftedAt") String property,
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {
        // A chosen key such as title yields [title, draftedAt].
        List<String> properties = makeSortOrder(property, PROPERTY_DRAFTED_AT);
        
        // Same paging and direction handling as its sibling filters.
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));
        
        // The returned-document filter is applied inside the service method.
        return buildResponse(webService.getReturnApprovedList(getSessionUserId(), searchType, keyword, duration, fromDate, toDate, pageRequest));
    }
    
    /**
     * 회람문서 수신함 목록 가져오기 - 전체(공람+문서회람)
     * */
    @RequestMapping(value = "/approval/doclist/viewer/all", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getViewerList(@RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page,
            @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "document.draftedAt") String property,
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {
        // The default property equals the fallback, so the list is [document.draftedAt]. Sort
        // paths here go through the document association.
        List<String> properties = makeSortOrder(property, PROPERTY_DOCUMENT_DRAFTED_AT);
        
        // Both paging values come from the query string with defaults 0 and 20.
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));
        
        // Returns the combined viewer list for the user with the shared search and date filters.
        return buildResponse(webService.getViewerList(getSessionUserId(), searchType, keyword, duration, fromDate, toDate, pageRequest));
    }
    
    /**
     * 회람문서 수신함 목록 가져오기 - 완료문서 필터
     * */
    @RequestMapping(value = "/approval/doclist/viewer/complete", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getCompleteViewerList(@RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page,
            @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "document.draftedAt") String property,
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {
        // Same sort construction as the full viewer list.
        List<String> properties = makeSortOrder(property, PROPERTY_DOCUMENT_DRAFTED_AT);
        
        // The direction is parsed once and applied to every key.
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));
        
        // The completed filter for viewer documents is chosen by the service method.
        return buildResponse(webService.getCompleteViewerList(getSessionUserId(), searchType, keyword, duration, fromDate, toDate, pageRequest));
    }
    /**
     * 회람문서 수신함 목록 가져오기 - 목록 갯수(공람,문서회람)
     * */
    @RequestMapping(value = "/approval/doclist/viewer/complete/count", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<DocListModel> getViewerListCompleteCount(
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {
        // Takes the same filters as the completed viewer list, minus paging and sort, so it counts
        // that list's whole result.
        return buildResponse(webService.getViewerDocListCompleteCount(getSessionUserId(), searchType, keyword, duration, fromDate, toDate));
    }
    /**
     * 참조함 수신함 목록 가져오기 - 목록 갯수
     * */
    @RequestMapping(value = "/approval/doclist/reference/complete/count", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<DocListModel> getReferenceListCompleteCount(
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {
        // A reference-box count with the same search and date filters; no paging or sort is
        // involved.
        return buildResponse(webService.getReferenceDocListCompleteCount(getSessionUserId(), searchType, keyword, duration, fromDate, toDate));
    }
    /**
     * 선람함 수신함 목록 가져오기 - 목록 갯수
     * */
    @RequestMapping(value = "/approval/doclist/reading/complete/count", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<DocListModel> getReadingListCompleteCount(
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {
        // A reading-box count, again built only from the session user and the filter parameters.
        return buildResponse(webService.getReadingDocListCompleteCount(getSessionUserId(), searchType, keyword, duration, fromDate, toDate));
    }
    
    /**
     * CSV of the viewer list, typed USER_VIEWER, with the same filter set as the JSON list and no
     * paging.
     */
    @ResponseBody
    @RequestMapping(value = {"/approval/doclist/viewer/all/csv"}, method = {RequestMethod.GET, RequestMethod.POST}, produces = "text/csv")
    public CsvResponse getViewerListInCsv(HttpServletResponse response, @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String searchKeyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "document.draftedAt") String property,
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate,
            @RequestParam(value = "downloadTokenId", required = false) String downloadTokenId) {

        // The default sort list is [document.draftedAt], the same as in the JSON viewer list.
        List<String> properties = makeSortOrder(property, PROPERTY_DOCUMENT_DRAFTED_AT);

        // Search, duration, dates and sort are set on the command in one chain.
        DocListCsvCommandModel command = new DocListCsvCommandModel(DocListCsvType.USER_VIEWER, getSessionUserId())
                .searchType(searchType).searchKeyword(searchKeyword)
                .duration(duration).fromDate(fromDate).toDate(toDate).sort(properties, direction);

        // The cookie is added before the response body is written.
        WebUtil.addDownloadTokenInCookie(response, downloadTokenId);

        // Returns whatever CsvResponse the service builds for the viewer type.
        return csvService.getList(command);
    }
    
    /**
     * 회람문서 수신함 목록 가져오기 - 문서회람
     * */
    @RequestMapping(value = "/approval/doclist/viewer/reference", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getReferenceReceivedList(@RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page,
            @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "document.draftedAt") String property,
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {
        // Shares the viewer sort rule: the chosen key, then document.draftedAt when different.
        List<String> properties = makeSortOrder(property, PROPERTY_DOCUMENT_DRAFTED_AT);
        
        // Page from page, size from offset, as in the other viewer lists.
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));
        
        // Sends the reference-only viewer query to its own service method.
        return buildResponse(webService.getReferenceViewerList(getSessionUserId(), searchType, keyword, duration, fromDate, toDate, pageRequest));
    }
    
    /**
     * 회람문서 수신함 목록 가져오기 - 공람 
     * */
    @RequestMapping(value = "/approval/doclist/viewer/reading", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getReadingReceivedList(@RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page,
            @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "document.draftedAt") String property,
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {
        // Same sort list as the other viewer variants.
        List<String> properties = makeSortOrder(property, PROPERTY_DOCUMENT_DRAFTED_AT);
        
        // The PageRequest is built identically to the reference variant above.
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));
        
        // The reading-only variant differs from the reference list only in the service method
        // called.
        return buildResponse(webService.getReadingViewerList(getSessionUserId(), searchType, keyword, duration, fromDate, toDate, pageRequest));
    }
    
    /**
     * 수신함 목록 가져오기
     * */
    @RequestMapping(value = "/approval/doclist/reception/{status}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getReceptionReceivedList(@PathVariable("status") String status
            , @RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page
            , @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset
            , @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType
            , @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword
            , @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "createdAt") String property
            , @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction) {
        
        // Defaults give [createdAt]; property=title gives [title, createdAt].
        List<String> properties = makeSortOrder(property, PROPERTY_CREATED_AT);
        
        // Paging values come straight from the request.
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));
        
        // The {status} segment passes to the service as given. The reception lists take no
        // duration or date range, only search and status.
        return buildResponse(webService.getUserReceivedList(getSessionUserId(), status, searchType, keyword, pageRequest));
    }
    
    /**
     * 수신함 목록 가져오기 - 목록 갯수
     * */
    @RequestMapping(value = "/approval/doclist/reception/complete/count", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<DocListModel> getReceptionListCompleteCount(
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword) {
        // Counts using only search type and keyword; there is no date filter on reception.
        return buildResponse(webService.getReceptionDocListCompleteCount(getSessionUserId(), searchType, keyword));
    }
    
    /**
     * CSV of the reception list. It has no status parameter, and the command carries only search
     * and sort.
     */
    @RequestMapping(value = "/approval/doclist/reception/all/csv", method = {RequestMethod.GET, RequestMethod.POST}, produces = "text/csv")
    @ResponseBody
    public CsvResponse getReceptionReceivedListInCsv(HttpServletResponse response
            , @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType
            , @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String searchKeyword
            , @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "createdAt") String property
            , @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction
            , @RequestParam(value = "downloadTokenId", required = false) String downloadTokenId) {
        
        // Same default sort as the paged reception list: [createdAt].
        List<String> properties = makeSortOrder(property, PROPERTY_CREATED_AT);
        
        // Typed USER_RECEPTION; no duration or date setters are chained.
        DocListCsvCommandModel command = new DocListCsvCommandModel(DocListCsvType.USER_RECEPTION, getSessionUserId())
                .searchType(searchType).searchKeyword(searchKeyword)
                .sort(properties, direction);
        
        // The token cookie is set before the CSV is written.
        WebUtil.addDownloadTokenInCookie(response, downloadTokenId);
        
        // The service produces the reception CSV from the command.
        return csvService.getList(command);
    }
    
    
    
    /**
     * (결재선)수신함 목록 가져오기
     * */
    @RequestMapping(value = "/approval/todoreception/{status}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getTodoReceptionReceivedList(@PathVariable("status") String status
            , @RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page
            , @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset
            , @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType
            , @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword
            , @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "createdAt") String property
            , @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction) {
        
        List<String> properties = makeSortOrder(property, PROPERTY_CREATED_AT);
        
        // Page size comes from offset, defaulting to 20.
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));
        
        // The same service call the home reception list makes, here with client-supplied status,
        // search and paging.
        return buildResponse(webService.getTodoReceivedList(getSessionUserId(), status, searchType, keyword, pageRequest));
    }
    /*
     * (결재선) 수신문서목록 csv
     * */
    @RequestMapping(value = "/approval/todoreception/all/csv", method = {RequestMethod.GET, RequestMethod.POST}, produces = "text/csv")
    @ResponseBody
    public CsvResponse getTodoReceptionReceivedListInCsv(HttpServletResponse response
            , @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType
            , @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String searchKeyword
            , @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "createdAt") String property
            , @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction
            , @RequestParam(value = "downloadTokenId", required = false) String downloadTokenId) {
        
        List<String> properties = makeSortOrder(property, PROPERTY_CREATED_AT);
        
        DocListCsvCommandModel command = new DocListCsvCommandModel(DocListCsvType.TODO_RECEPTION, getSessionUserId())
                .searchType(searchType).searchKeyword(searchKeyword)
                .sort(properties, direction);
        
        // The download token cookie is set before the body is written.
        WebUtil.addDownloadTokenInCookie(response, downloadTokenId);
        
        // The CSV is built by the service from the command.
        return csvService.getList(command);
    }
    
    /**
     * 발신함 목록
     * */
    @RequestMapping(value = "/approval/doclist/send/{status}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getSendList(@PathVariable("status") String status      
            , @RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page
            , @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset
            , @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType
            , @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword
            , @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "createdAt") String property
            , @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction
            , @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration
            , @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate
            , @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {
        
        // Defaults give [createdAt]; a client key adds createdAt behind it as the tiebreaker.
        List<String> properties = makeSortOrder(property, PROPERTY_CREATED_AT);
        
        // The direction string must parse as asc or desc in any case, or the request fails here.
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));
        
        // Unlike the reception lists, the send list also passes duration and the date range along
        // with status.
        return buildResponse(webService.getUserSendDocList(getSessionUserId(), status, searchType, keyword, duration, fromDate, toDate, pageRequest));
    }
    /**
     * 개인 발신함 문서 리스트 csv 다운로드
     * */
    @RequestMapping(value = "/approval/doclist/send/all/csv", method = {RequestMethod.GET, RequestMethod.POST}, produces = "text/csv")
    @ResponseBody
    public CsvResponse getSendListInCsv(HttpServletResponse response
            , @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType
            , @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String searchKeyword
            , @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "createdAt") String property
            , @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction
            , @RequestParam(value = "downloadTokenId", required = false) String downloadTokenId) {
        
        // Same sort as the JSON send list.
        List<String> properties = makeSortOrder(property, PROPERTY_CREATED_AT);
        
        // Only search and sort are set, so this export carries no duration or date range even
        // though the JSON list accepts them.
        DocListCsvCommandModel command = new DocListCsvCommandModel(DocListCsvType.USER_SEND, getSessionUserId())
                .searchType(searchType).searchKeyword(searchKeyword)
                .sort(properties, direction);
        
        // The cookie is added before the CSV body is produced.
        WebUtil.addDownloadTokenInCookie(response, downloadTokenId);
        
        // Returns the send-list CSV from the service.
        return csvService.getList(command);
    }
    
    /**
     * 문서관리 게시글 가져오기
     * **/
    @RequestMapping(value = {"/approval/manage/document", "/approval/manageform/document"}, method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getManageDocList(
            @RequestParam(value="startAt", required=false) Date startAt
            , @RequestParam(value="endAt", required=false) Date endAt
            , @RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page
            , @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset
            , @RequestParam(value="docStatus[]", required=false) List<String> statusNames
            , @RequestParam(value="docType[]", required=false) List<String> typeNames
            , @RequestParam(value="drafterName", required=false) String drafterName
            , @RequestParam(value="drafterDeptName", required=false) String drafterDeptName
            , @RequestParam(value="activityUserName", required=false) String activityUserName
            , @RequestParam(value="title", required=false) String title
            , @RequestParam(value="docId", required=false) String docId
            , @RequestParam(value="docNum", required=false) String docNum
            , @RequestParam(value="apprStatus", required=false) String apprStatus
            , @RequestParam(value="formId[]", required=false) List<Long> formIds
            , @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "id") String property
            , @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction
            , @RequestParam(value="integration[]", required=false) List<String> integrations
            ) {
        // Builds a fixed-size two-key list: property=id gives [id, draftedAt], and property=title
        // gives [title, id]. The second key never repeats the first.
        List<String> properties = Arrays.asList(property, PROPERTY_ID.equals(property) ? PROPERTY_DRAFTED_AT : PROPERTY_ID);
        
        // Both keys share the requested direction; the default desc puts the highest id first.
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));
        
        // Serves both mapped paths. The company id is taken from the session, the bracketed list
        // parameters arrive null when absent, and the leading false is passed unchanged.
        return buildResponse(webService.getManagerDocList(false, getSessionUserId(), getSessionCompanyId()
                , typeNames, statusNames, drafterName, drafterDeptName, activityUserName, title, docId, docNum, apprStatus, formIds, integrations
                , startAt, endAt, pageRequest));
    }

    /**
     * CSV version of the manage list, mapped to both the manage and manageform paths. It takes the
     * same detail filters but no paging.
     */
    @ResponseBody
    @RequestMapping(value = {"/approval/manage/document/csv", "/approval/manageform/document/csv"}
            , method =  {RequestMethod.GET, RequestMethod.POST}, produces = "text/csv")
    public CsvResponse getManageDocListInCsv(HttpServletResponse response
            , @RequestParam(value="startAt", required=false) Date startAt
            , @RequestParam(value="endAt", required=false) Date endAt
            , @RequestParam(value="docStatus[]", required=false) List<String> statusNames
            , @RequestParam(value="docType[]", required=false) List<String> typeNames
            , @RequestParam(value="drafterName", required=false) String drafterName
            , @RequestParam(value="drafterDeptName", required=false) String drafterDeptName
            , @RequestParam(value="activityUserName", required=false) String activityUserName
            , @RequestParam(value="title", required=false) String title
            , @RequestParam(value="docId", required=false) String docId
            , @RequestParam(value="docNum", required=false) String docNum
            , @RequestParam(value="apprStatus", required=false) String apprStatus
            , @RequestParam(value="formId[]", required=false) List<Long> formIds
            , @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "id") String property
            , @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction
            , @RequestParam(value = "downloadTokenId", required = false) String downloadTokenId
            , @RequestParam(value="integration[]", required=false) List<String> integrations) {

        // Same two-key rule as the JSON manage list, so both default to [id, draftedAt].
        List<String> properties = Arrays.asList(property, PROPERTY_ID.equals(property) ? PROPERTY_DRAFTED_AT : PROPERTY_ID);

        // detailCondition takes the filters in the same order as the JSON service call. companyId
        // is set from the session before sort.
        DocListCsvCommandModel command = new DocListCsvCommandModel(DocListCsvType.MANAGE, getSessionUserId())
                .detailCondition(startAt, endAt, statusNames, typeNames, drafterName, drafterDeptName
                        , activityUserName, title, docId, docNum, apprStatus, formIds, integrations)
                .companyId(getSessionCompanyId())
                .sort(properties, direction);

        // The cookie is written before the body, as in the other exports.
        WebUtil.addDownloadTokenInCookie(response, downloadTokenId);

        // The MANAGE command type drives which CSV the service builds.
        return csvService.getList(command);
    }
    

    /**
     * Pages through document access log entries. A missing start or end time is replaced with the
     * current moment before the query runs.
     */
    @ResponseBody
    @RequestMapping(value = "/approval/managelog", method = RequestMethod.GET)
    public ResponseWrapper<List<DocAccessLogModel>> getDocAccessLog(
            @RequestParam(value="accessTypes[]", required = false) List<String> accessTypes
            , @RequestParam(value="accessUserName", required = false) String accessUserName
            , @RequestParam(value="startAt", required = false) Date startAt
            , @RequestParam(value="endAt", required = false) Date endAt
            , @RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page
            , @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset
            , @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "accessAt") String property
            , @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction
            ) {

        // When startAt is absent, the start becomes the time of the request.
        Date startDt = Optional.ofNullable(startAt).orElse(new Date());
        // When endAt is absent it also becomes now. If both are missing, the range covers only the
        // instant of the request, because each new Date() is read separately.
        Date endDt = Optional.ofNullable(endAt).orElse(new Date());
        
        // Defaults give [accessAt]; a client key is followed by accessAt.
        List<String> properties = makeSortOrder(property, "accessAt");
        
        // The page size comes from offset, the same as in the document lists.
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));
        
        // The leading false, the access types and the user name filter pass through to the service
        // unchanged.
        return buildResponse(webService.getDocAccessLog(false, getSessionUserId(), accessTypes, accessUserName, startDt, endDt, pageRequest));
    }
    
    /**
     * Builds the sort key list shared by most handlers: the requested key, then defaultProp as a
     * tiebreaker, with no duplicate. It returns a new mutable ArrayList, which lets getDraftedList
     * append to it.
     */
    private List<String> makeSortOrder(String reqProp,String defaultProp){
        // Each call gets a fresh list, so an append by one caller never affects another request.
        final List<String> properties = new ArrayList<String>();
        // Covers a property sent empty; an absent parameter already receives the handler's
        // defaultValue before this method is called.
        if(StringUtil.isEmpty(reqProp)){//정렬 속성이 따로 지정되어 있지 않으면 기본 정렬 속성 사용
            // Only the fallback key is used, for example [draftedAt].
            properties.add(defaultProp);
        }else{
            // The client's key always comes first, so it decides the order.
            properties.add(reqProp);
            // Equal keys are not added twice: reqProp=createdAt with default createdAt yields
            // [createdAt] alone.
            if(!reqProp.equals(defaultProp)){
                // Appended as the secondary key, for example title then draftedAt.
                properties.add(defaultProp);
            }
        }
        
        // Returns one or two keys; no other length is possible.
        return properties;
    }
    
    /**
     * 수신함 미열람건 수
     * */
    @RequestMapping(value = "/approval/reception/count", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<DocListModel> getReceptionCount() {
        // Counts unread reception items for the session user; no parameters are read.
        return buildResponse(webService.getReceptionCount(getSessionUserId()));
    }
    
    /**
     * (결재선)수신함 미열람건 수
     * */
    @RequestMapping(value = "/approval/todoreception/count", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<DocListModel> getTodoReceptionCount() {
        return buildResponse(webService.getTodoReceptionCount(getSessionUserId()));
    }
    
    /**
    * 사용자 문서관리 권한 관련 정보 가져오기
    * */
    @RequestMapping(value = "/approval/auth/docmanage", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<DocManageAuthModel> getManageAuth() {
        // The session user id is the only input to the permission lookup.
        return buildResponse(webService.getDocManageAuth(getSessionUserId()));
    }
    
    /**
     * Looks up manager information for one document. A non-numeric docId fails conversion to Long
     * before the method runs.
     */
    @RequestMapping(value = "/approval/auth/docmanage/{docId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<ApprMasterModel> getApprDocManager(@PathVariable("docId") Long docId) {
        // Passes the user together with the document id, so the result is tied to the session
        // user.
        return buildResponse(webService.getApprDocManager(getSessionUserId(), docId));
    }

    /**
     * Lists official documents awaiting the user. The default property is document.isEmergency,
     * with document.completedAt as the fallback.
     */
    @RequestMapping(value = "/approval/officialtodo", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getOfficialTodoList(@RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page,
            @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "document.isEmergency") String property,
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {

            // Defaults yield [document.isEmergency, document.completedAt]: emergencies first, then
            // by completion time, both descending.
            List<String> properties = makeSortOrder(property, PROPERTY_DOCUMENT_COMPLETE_AT);

            // Page size comes from offset, and the direction applies to both keys.
            PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));

            return buildResponse(webService.getOfficialTodoList(getSessionUserId(), searchType, keyword, duration, fromDate, toDate, pageRequest));
    }


    @RequestMapping(value = "/approval/officialtodo/count", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<DocListModel> getOfficialTodoCount() {
        // The session user id is the only argument.
        return buildResponse(webService.getOfficialTodoCount(getSessionUserId()));
    }

    /**
     * 개인 공문서 목록 - 상태({status})별
     * */
    @RequestMapping(value = "/approval/doclist/userofficial/{status}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getUserOfficialListByStatus(@PathVariable("status") String status,
            @RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page,
            @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "document.completedAt") String property,
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {

        // The default property equals the fallback, so the list is [document.completedAt].
        List<String> properties = makeSortOrder(property, PROPERTY_DOCUMENT_COMPLETE_AT);

        // The default desc puts the most recently completed documents first.
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));

        // Status comes from the path, with the same search and date filters as the other lists.
        return buildResponse(webService.getUserOfficialListByStatus(getSessionUserId(), status, searchType, keyword, duration, fromDate, toDate, pageRequest));
    }

    /**
     * CSV of the user's official documents. Its default property draftedAt differs from the JSON
     * list's document.completedAt.
     */
    @ResponseBody
    @RequestMapping(value = "/approval/doclist/userofficial/all/csv", method = {RequestMethod.GET, RequestMethod.POST}, produces = "text/csv")
    public CsvResponse getUserOfficialListByStatusCsv(HttpServletResponse response,
            @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
            @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String searchKeyword,
            @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "draftedAt") String property, //기본값이 draftedAt인 것 주의
            @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
            @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
            @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
            @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate,
            @RequestParam(value = "downloadTokenId", required = false) String downloadTokenId) {

        // With the default draftedAt, the list becomes [draftedAt, document.completedAt], so the
        // export's default order differs from the JSON list's [document.completedAt].
        List<String> properties = makeSortOrder(property, PROPERTY_DOCUMENT_COMPLETE_AT);

        // Typed USER_OFFICIAL and carrying no status, the command sets search, duration, dates and
        // sort.
        DocListCsvCommandModel command = new DocListCsvCommandModel(DocListCsvType.USER_OFFICIAL, getSessionUserId())
                .searchType(searchType).searchKeyword(searchKeyword)
                .duration(duration).fromDate(fromDate).toDate(toDate)
                .sort(properties, direction);

        // The download token cookie is set before the body is written.
        WebUtil.addDownloadTokenInCookie(response, downloadTokenId);
        
        // The service builds the official-document CSV from the command.
        return csvService.getList(command);
    }
    
    /**
     * Company-wide official document list with detail filters. Unlike the manage list, it passes
     * no company id to the service.
     */
    @ResponseBody
    @RequestMapping(value = "/approval/company/official", method = RequestMethod.GET)
    public ResponseWrapper<List<DocListModel>> getCompanyOfficialList(
            @RequestParam(value="startAt", required=false) Date startAt
            , @RequestParam(value="endAt", required=false) Date endAt
            , @RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page
            , @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset
            , @RequestParam(value="officialStatus[]", required=false) List<String> officialStatusNames
            , @RequestParam(value="drafterName", required=false) String drafterName
            , @RequestParam(value="drafterDeptName", required=false) String drafterDeptName
            , @RequestParam(value="activityUserName", required=false) String activityUserName
            , @RequestParam(value="title", required=false) String title
            , @RequestParam(value="docNum", required=false) String docNum
            , @RequestParam(value="formId[]", required=false) List<Long> formIds
            , @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "draftedAt") String property
            , @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction) {
    
        // The default draftedAt gives [draftedAt, document.completedAt]; any other key is followed
        // by document.completedAt.
        List<String> properties = makeSortOrder(property, PROPERTY_DOCUMENT_COMPLETE_AT);
    
        // Page from page and size from offset, both defaulting as in the other lists.
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));
    
        // The status list, name, title, number and form filters pass in the order the service
        // expects, followed by the date range and paging.
        return buildResponse(webService.getCompanyOfficialDocList(getSessionUserId(), officialStatusNames, drafterName
                , drafterDeptName, activityUserName, title, docNum, formIds
                , startAt, endAt, pageRequest));
    }

    /**
     * CSV of the company official list with the same detail filters and sort defaults as the JSON
     * handler.
     */
    @ResponseBody
    @RequestMapping(value = "/approval/company/official/csv", method = {RequestMethod.GET, RequestMethod.POST}, produces = "text/csv")
    public CsvResponse getCompanyOfficialDocListInCsv(HttpServletResponse response
            , @RequestParam(value="startAt", required=false) Date startAt
            , @RequestParam(value="endAt", required=false) Date endAt
            , @RequestParam(value = REQ_PARAM_PAGE, defaultValue="0") int page
            , @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset
            , @RequestParam(value="officialStatus[]", required=false) List<String> officialStatusNames
            , @RequestParam(value="drafterName", required=false) String drafterName
            , @RequestParam(value="drafterDeptName", required=false) String drafterDeptName
            , @RequestParam(value="activityUserName", required=false) String activityUserName
            , @RequestParam(value="title", required=false) String title
            , @RequestParam(value="docNum", required=false) String docNum
            , @RequestParam(value="formId[]", required=false) List<Long> formIds
            , @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "draftedAt") String property
            , @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction
            , @RequestParam(value = "downloadTokenId", required = false) String downloadTokenId) {
    
        // Same two-key sort as the JSON company official list.
        List<String> properties = makeSortOrder(property, PROPERTY_DOCUMENT_COMPLETE_AT);
    
        // officialDetailCondition receives the filters in the JSON handler's order, and sort is
        // set last on the chain.
        DocListCsvCommandModel command = new DocListCsvCommandModel(DocListCsvType.COMPANY_OFFICIAL, getSessionUserId())
                .officialDetailCondition(startAt, endAt, officialStatusNames, drafterName
                        , drafterDeptName, activityUserName, title, docNum, formIds).sort(properties, direction);
    
        // The cookie is added before the response body is written.
        WebUtil.addDownloadTokenInCookie(response, downloadTokenId);
    
        // Returns the CSV built for the COMPANY_OFFICIAL type.
        return csvService.getList(command);
    }

    /**
     * Lists viewer items on the approval line by status. The default property puts emergencies
     * first, and document.draftedAt breaks ties.
     */
    @RequestMapping(value = "/approval/todoviewer/{status}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocListModel>> getTodoViewerList(@PathVariable("status") String status,
                                                                 @RequestParam(value = REQ_PARAM_PAGE, defaultValue = "0") int page,
                                                                 @RequestParam(value = REQ_PARAM_OFFSET, defaultValue = "20") int offset,
                                                                 @RequestParam(value = REQ_PARAM_SEARCHTYPE, required = false, defaultValue = "title") String searchType,
                                                                 @RequestParam(value = REQ_PARAM_KEYWORD, required = false, defaultValue = "") String keyword,
                                                                 @RequestParam(value = REQ_PARAM_PROPERTY, required = false, defaultValue = "document.isEmergency") String property,
                                                                 @RequestParam(value = REQ_PARAM_DIRECTION, required = false, defaultValue = "desc") String direction,
                                                                 @RequestParam(value = REQ_PARAM_DURATION, required = false, defaultValue = "all") String duration,
                                                                 @RequestParam(value = REQ_PARAM_FROMDATE, required = false) Date fromDate,
                                                                 @RequestParam(value = REQ_PARAM_TODATE, required = false) Date toDate) {

        List<String> properties = makeSortOrder(property, PROPERTY_DOCUMENT_DRAFTED_AT);

        // Both keys share one direction; the default desc lists emergencies and then the newest
        // drafts first.
        PageRequest pageRequest = new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), properties));

        // The path status and all filters pass to the service unchanged.
        return buildResponse(webService.getTodoViewerList(getSessionUserId(), status, searchType, keyword, duration, fromDate, toDate, pageRequest));
    }

    @RequestMapping(value = "/approval/todoviewer/count", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<DocListModel> getTodoViewerCount() {
        return buildResponse(webService.getTodoViewerCount(getSessionUserId()));
    }
}
