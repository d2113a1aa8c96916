/*
 * Serves a GET endpoint that searches community posts for the session user, limited to boards that
 * user may access. It asks the ACL service for the user's community board ids, narrows them to any
 * board ids in the request, then hands that list, the search filters, page and offset to the post
 * searcher and wraps the returned page in the standard response.
 */
package com.evladex.go.community.controller.api;

import com.evladex.go.board.component.PostSearcher;
import com.evladex.go.board.domain.model.SearchPostModel;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.ACLBoardService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 커뮤니티 통합검색을 위한 컨트롤러
 * 
 *
 */
@Controller
public class CommunitySearchController extends ApiController {

    /**
     * Supplies the community board ids the session user is allowed to read.
     */
    @Autowired
    ACLBoardService aclBoardService;
    
    /**
     * Runs the search over the chosen boards.
     */
    @Autowired
    PostSearcher postSearcher;

    /**
     * 커뮤니티 Search엔진을 통한 검색
     * @param stype 검색 타입, simple | adv
     * @param keyword 키워드 (통합 검색, 간편검색)
     * @param title 제목
     * @param content 본문내용
     * @param comments 댓글
     * @param attachFileNames 첨부파일 이름
     * @param attachFileContents 첨부파일 본문
     * @param userName 사람
     * @param fromDate 시작시간
     * @param toDate 종료시간
     * @param boardIds 게시판 아이디 목록 (없으면 접근 가능한 커뮤니티 게시판 전체)
     * @param page page
     * @param offset offset
     */
    @RequestMapping(value = "/search/community", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<List<SearchPostModel>> searchCommunity(
            @RequestParam(value = "stype", defaultValue = "simple") String stype, // simple | adv
            @RequestParam(value = "keyword", required = false) String keyword, // 검색어
            @RequestParam(value = "title", required = false) String title, // 제목
            @RequestParam(value = "content", required = false) String content, // 내용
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
            List<Long> accessibleBoardIds = aclBoardService.getCommunityBoardIdsByUserId(getSessionUserId());
            // Only a non-empty request narrows the scope; a null or empty boardIds keeps every
            // accessible board, or a null list if the ACL service returned null.
            if (boardIds != null && !boardIds.isEmpty()) {
                // Works on a copy so the bound request list is not modified by retainAll.
                List<Long> requestedBoardIds = new ArrayList<Long>(boardIds);
                // With no accessible list the request is emptied, so asking for boards never
                // widens the scope.
                if (accessibleBoardIds == null) {
                    requestedBoardIds.clear();
                } else {
                    // Keeps only requested boards the user can access, for example requested [1,
                    // 2, 5] and accessible [2, 3, 5] leaves [2, 5].
                    requestedBoardIds.retainAll(accessibleBoardIds);
                }
                accessibleBoardIds = requestedBoardIds;
            }
            postPage = postSearcher.getPostSearchResult(getSessionUserId(), accessibleBoardIds, stype, keyword, title, content, comments, attachFileNames,
                    attachFileContents, userName, fromDate, toDate, page, offset);
        } catch (Exception e) {
            // Any failure from the ACL lookup or the searcher is reported as a bad request, with
            // the original exception attached as the cause.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildResponse(postPage);
    }

}
