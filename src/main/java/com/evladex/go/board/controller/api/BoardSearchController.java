/*
 * Runs a post search over a set of boards and returns one page of SearchPostModel results. When
 * the caller names no boards, the set is built from the user's department and company board ids
 * and narrowed to active boards. The ids and every filter parameter then go to PostSearcher.
 */
package com.evladex.go.board.controller.api;

import com.evladex.go.board.component.PostSearcher;
import com.evladex.go.board.domain.model.SearchPostModel;
import com.evladex.go.board.service.BoardService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.ACLBoardService;
import com.evladex.go.core.util.IdentifiableUtil;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class BoardSearchController extends ApiController {
	@Autowired
	ACLBoardService aclBoardService;

	@Autowired
	BoardService boardService;

	@Autowired
    PostSearcher postSearcher;

	/**
	 * 게시판 통합 검색 (boardIds 미지정 시 접근 가능한 부서/전사 게시판 대상)
	 */
	@ResponseBody
	@RequestMapping(value = "/search/board", method = RequestMethod.GET)		      		
	public ResponseWrapper<List<SearchPostModel>> searchBoard(
			@RequestParam(value = "stype", defaultValue="simple") String stype,
			@RequestParam(value = "keyword", required = false) String keyword,
			@RequestParam(value = "title", required = false) String title, 
			@RequestParam(value = "content", required = false) String content,
			@RequestParam(value = "comments", required = false) String comments,
            @RequestParam(value = "attachFileNames", required = false) String attachFileNames,
            @RequestParam(value = "attachFileContents", required = false) String attachFileContents,
            @RequestParam(value = "userName", required = false) String userName,
			@RequestParam(value = "fromDate", required = false) Date fromDate, 
			@RequestParam(value = "toDate", required = false) Date toDate,
			@RequestParam(value = "boardIds", required = false) List<Long> boardIds,
			@RequestParam(value = "page", defaultValue = "0") int page,
			@RequestParam(value = "offset", defaultValue = "15") int offset) {
		
		PageModel<SearchPostModel> postPage = null;

		try {
			// A non-empty boardIds list is used as given, and null or empty triggers the lookup
			// below; for example boardIds=5,9 searches boards 5 and 9 only.
			List<Long> accessibleBoardIds = boardIds;
            if (accessibleBoardIds == null || accessibleBoardIds.isEmpty()) {
                accessibleBoardIds = aclBoardService.getDeptBoardIdsByUserId(getSessionUserId());
    			// Company board ids are appended to the list the department lookup returned, so
    			// one getActiveListByIds call can filter both together.
    			accessibleBoardIds.addAll(aclBoardService.getCompanyBoardIdsByUserId(getSessionUserId()));
    			// The combined list is replaced by the ids of the boards that getActiveListByIds
    			// returns.
    			accessibleBoardIds = IdentifiableUtil.extractIds(boardService.getActiveListByIds(accessibleBoardIds));
            }

			// Every filter is forwarded unchanged; when omitted, stype is simple, page is 0 and
			// offset is 15.
			postPage = postSearcher.getPostSearchResult(getSessionUserId(), accessibleBoardIds, stype, keyword, title,
                    content, comments, attachFileNames, attachFileContents, userName, fromDate, toDate, page, offset);

		} catch (Exception e) {
			// Any exception, whether from the ACL lookups, the active filter or the search,
			// becomes BadRequestException with BAD_REQUEST and the original as cause.
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		
		// postPage is set by the time this line runs, because any failure above has already
		// thrown.
		return buildResponse(postPage);
	}

}
