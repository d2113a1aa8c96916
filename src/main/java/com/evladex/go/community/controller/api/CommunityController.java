/*
 * Serves the user-facing community endpoints: browsing and searching communities, the member's
 * menu and its order, joining, leaving, member management, creating and deleting communities, and
 * the community's board tree and separators. Most handlers load the session user as a full User
 * through UserWebService and pass it or its id to CommunityWebService, CommunityService,
 * BoardWebService or ACLBoardService, then wrap the result with buildResponse or return an empty
 * Response. Selected service exceptions are mapped to BadRequestException keys, such as the
 * ALREADY_COMMUNITY_MASTER and ALREADY_COMMUNITY keys used on leave and create. Community names
 * are checked for null and length here before creation is delegated.
 */
package com.evladex.go.community.controller.api;

import com.evladex.go.board.domain.Board;
import com.evladex.go.board.domain.model.CommunityBoardTreeNodeModel;
import com.evladex.go.board.domain.model.StreamPostModel;
import com.evladex.go.board.domain.model.base.BoardTreeNodeModel;
import com.evladex.go.board.service.BoardWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.util.EnumerationUtil;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.community.domain.Community;
import com.evladex.go.community.domain.CommunityMember;
import com.evladex.go.community.domain.model.CommunityByAllModel;
import com.evladex.go.community.domain.model.CommunityByUserModel;
import com.evladex.go.community.domain.model.CommunityCreateModel;
import com.evladex.go.community.domain.model.CommunityDeleteModel;
import com.evladex.go.community.domain.model.CommunityIdModel;
import com.evladex.go.community.domain.model.CommunityInfoModel;
import com.evladex.go.community.domain.model.CommunityMemberModel;
import com.evladex.go.community.domain.model.CommunityUpdateModel;
import com.evladex.go.community.domain.model.MemberIdModel;
import com.evladex.go.community.exception.AlreadyCommunityBoardMasterException;
import com.evladex.go.community.exception.AlreadyCommunityMasterException;
import com.evladex.go.community.exception.AlreadyExistCommunityException;
import com.evladex.go.community.service.CommunityService;
import com.evladex.go.community.service.CommunityWebService;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.service.ACLBoardService;
import com.evladex.go.core.service.UserWebService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * 커뮤니티 Rest API Controller
 * 
 *
 */
@Controller
public class CommunityController extends ApiController {
    /**
     * Upper limit on the community name length, checked in postCommunityCreate.
     */
    public final static int NAME_MAX_LENGTH = 255;
    /**
     * Lower limit on the community name length, checked in postCommunityCreate only after the
     * upper limit passes.
     */
    public final static int NAME_MIN_LENGTH = 2;

    /**
     * Supplies the ids of the community boards that a user can access.
     */
    @Autowired
    ACLBoardService aclBoardService;

    @Autowired
    private CommunityService communityService;

    @Autowired
    private CommunityWebService communityWebService;

    @Autowired
    private UserWebService userWebService;

    @Autowired
    private BoardWebService boardWebService;

    /**
     * 소속 커뮤니티 정보 조회 API
     * 
     * @param communityId
     * @return
     */
    @RequestMapping(value = "/community/{id}", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<CommunityInfoModel> getCommunity(@PathVariable("id") Long communityId) {
        // Loads the full User for the session id; the service also gets the session company id.
        User user = userWebService.getUser(getSessionUserId());
        CommunityInfoModel result = communityWebService.getCommunityInfo(user, communityId, getSessionCompanyId());
        return buildResponse(result);
    }

    /**
     * 접근 가능한 게시판 정보 조회 API
     * 
     * @return
     */
    @RequestMapping(value = "/community/accessible/board", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<List<Long>> getAccessibleBoardIds() {

        try {
            // Looks up the accessible boards by the session user id alone, without loading the
            // User.
            List<Long> accessibleBoardIds = aclBoardService.getCommunityBoardIdsByUserId(getSessionUserId());
            return buildResponse(accessibleBoardIds);
        } catch (Exception e) {
            // Any exception from the lookup, checked or unchecked, reaches the client as
            // BAD_REQUEST with the original as cause.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

    }

    /**
     * 전체 커뮤니티 목록 및 소속 커뮤니티 포함 전체 조회
     * @param page
     * @param offset
     * @param property
     * @param direction
     * @param searchType
     * @param keyword
     * @return
     */
    @RequestMapping(value = "/community/list/all", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<List<CommunityByAllModel>> getCommunityListByOnline(
            @RequestParam(defaultValue = "0", value = "page") int page,
            @RequestParam(defaultValue = "20", value = "offset") int offset,
            @RequestParam(defaultValue = "createdAt", value = "property") String property,
            @RequestParam(defaultValue = "desc", value = "direction") String direction,
            @RequestParam(defaultValue = "all", value = "searchtype") String searchType,
            @RequestParam(defaultValue = "", value = "keyword") String keyword
    ) {
        User user = userWebService.getUser(getSessionUserId());
        PageModel<CommunityByAllModel> result = null;
        // Only the search type "name" applies the keyword: searchtype=name&keyword=dev filters by
        // name, while any other value, including the default "all", ignores the keyword.
        if ("name".equals(searchType)) {
            result = communityWebService.getCommunityByName(user, page, offset, keyword,
                    new String[]{property + " " + direction});
        } else {
            // With the defaults this returns page 0 of 20 communities, newest first by "createdAt
            // desc".
            result = communityWebService.getCommunityByAll(user, page, offset, new String[]{property + " " + direction});
        }

        return buildResponse(result);
    }

    /**
     * 사용자가 가입한 커뮤니티 정보 조회
     * @param page
     * @param offset
     * @param property
     * @param direction
     * @param searchType
     * @param keyword
     * @return
     */
    @RequestMapping(value = "/community/list/joined", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<List<CommunityByUserModel>> getCommunityJoinedList(
            @RequestParam(defaultValue = "0", value = "page") int page,
            @RequestParam(defaultValue = "20", value = "offset") int offset,
            @RequestParam(defaultValue = "createdAt", value = "property") String property,
            @RequestParam(defaultValue = "desc", value = "direction") String direction,
            @RequestParam(defaultValue = "all", value = "searchtype") String searchType,
            @RequestParam(defaultValue = "", value = "keyword") String keyword
    ) {
        User user = userWebService.getUser(getSessionUserId());
        PageModel<CommunityByUserModel> result = null;
        // Same rule as the full list: the keyword is used only when searchType is "name", and
        // otherwise every joined community is paged.
        if ("name".equals(searchType)) {
            result = communityWebService.getCommunityByUserAndName(user, page, offset, keyword,
                    new String[]{property + " " + direction});
        } else {
            result =
                    communityWebService.getCommunityByUser(user, page, offset,
                            new String[]{property + " " + direction});
        }

        return buildResponse(result);
    }
    
    @RequestMapping(value = "/community/home/feed/exposure", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<Boolean> getHomeFeedExposure() {
        User user = userWebService.getUser(getSessionUserId());
        // Reports whether the user has any community, for the home feed; the result is a plain
        // Boolean.
        boolean hasCommunities = communityService.hasCommunities(user);
        return buildResponse(hasCommunities);
    }        

    /**
     * 소속 그룹 메뉴에 표출될 커뮤니티 조회 API
     * 
     * @return
     */
    @RequestMapping(value = "/community/list/menu", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<List<CommunityInfoModel>> getCommunityMenuList() {
        User user = userWebService.getUser(getSessionUserId());
        // Returns the communities for the user's group menu, as one unpaged list.
        List<CommunityInfoModel> result = communityWebService.getCommunityMenuByUser(user);
        return buildResponse(result);
    }

    /**
     * 커뮤니티 메뉴 순서 수정 API
     * @param communityIdModel
     * @return Response
     */
    @RequestMapping(value = "/community/list/menu", method = RequestMethod.PUT)
    public @ResponseBody
    Response putCommunityMenuList(@RequestBody CommunityIdModel communityIdModel) {
        User user = userWebService.getUser(getSessionUserId());
        // The order of the submitted ids becomes the user's menu order.
        communityService.setCommunitySortByUser(communityIdModel.getCommunityIds(), user);
        return new Response();
    }

    /**
     * 커뮤니티 기본정보 변경을 위한 정보 조회
     * 
     * @param communityId
     * @return
     */
    @RequestMapping(value = "/community/{id}/update", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<CommunityUpdateModel> getCommunityUpdate(@PathVariable("id") Long communityId) {
        // Loads the editable fields of the community; this handler does not read the session user.
        CommunityUpdateModel result = communityWebService.getCommunityUpdate(communityId);
        return buildResponse(result);
    }

    /**
     * 커뮤니티 기본정보 변경을 위한 정보 변경
     * 
     * @param communityId
     * @param communityUpdateModel
     * @return
     */
    @RequestMapping(value = "/community/{id}/update", method = RequestMethod.PUT)
    public @ResponseBody
    ResponseWrapper<CommunityUpdateModel> putCommunityUpdate(@PathVariable("id") Long communityId,
            @RequestBody CommunityUpdateModel communityUpdateModel) {
        // The session user id goes to the service with the changes, and the updated model is
        // echoed back.
        CommunityUpdateModel result = communityService.updateCommunity(communityId, communityUpdateModel, getSessionUserId());
        return buildResponse(result);
    }

    /**
     * 커뮤니티 멤버추가를 위한 정보
     * 
     * @param communityId
     * @return
     */
    @RequestMapping(value = "/community/{id}/joinmembers", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<List<CommunityMemberModel>> getCommunityMembers(@PathVariable("id") Long communityId) {
        // Returns the candidates for adding members as one unpaged list.
        List<CommunityMemberModel> result = communityWebService.getCommunityJoinMembers(communityId);
        return buildResponse(result);
    }

    /**
     * 커뮤니티 멤버정보 - 현재 멤버의 정보(권한, 멤버타입, 정렬순서)
     * @param communityId
     * @param page
     * @param offset
     * @param property
     * @param direction
     * @return
     */
    @RequestMapping(value = "/community/{id}/member/online", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<List<CommunityMemberModel>> getCommunityMembersByOnline(
            @PathVariable("id") Long communityId,
            @RequestParam(defaultValue = "0", value = "page") int page,
            @RequestParam(defaultValue = "20", value = "offset") int offset,
            @RequestParam(defaultValue = "memberType", value = "property") String property,
            @RequestParam(defaultValue = "asc", value = "direction") String direction,
            @RequestParam(defaultValue = "all", value = "searchtype") String searchType,
            @RequestParam(defaultValue = "", value = "keyword") String keyword
            ) {

        // Delegates with the status fixed to ONLINE; the default sort is by memberType ascending.
        return getCommunityMembersByStatus(communityId, "ONLINE", page, offset, property, direction, searchType, keyword);
    }

    /**
     * 가입 승인 대기 멤버 정보
     * @param communityId
     * @param page
     * @param offset
     * @param property
     * @param direction
     * @param searchType
     * @param keyword
     * @return ResponseWrapper<List<CommunityMemberModel>>
     */
    @RequestMapping(value = "/community/{id}/member/wait", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<List<CommunityMemberModel>> getCommunityMembersByWait(
            @PathVariable("id") Long communityId,
            @RequestParam(defaultValue = "0", value = "page") int page,
            @RequestParam(defaultValue = "20", value = "offset") int offset,
            @RequestParam(defaultValue = "memberType", value = "property") String property,
            @RequestParam(defaultValue = "asc", value = "direction") String direction,
            @RequestParam(defaultValue = "all", value = "searchtype") String searchType,
            @RequestParam(defaultValue = "", value = "keyword") String keyword
            ) {

        // Same delegation with the status WAIT, for members awaiting approval.
        return getCommunityMembersByStatus(communityId, "WAIT", page, offset, property, direction, searchType, keyword);
    }

    /**
     * 가입 승인 대기 멤버 정보 - 단수
     * @param communityId
     * @param memberId
     * @return ResponseWrapper<CommunityMemberModel>
     */
    @RequestMapping(value = "/community/{id}/member/wait/{memberId}", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<CommunityMemberModel> getCommunityMemberByWait(
            @PathVariable("id") Long communityId,
            @PathVariable("memberId") Long memberId) {

        
        // The status is fixed to WAIT, so this returns only a member who is still waiting for
        // approval.
        CommunityMember.CommunityMemberStatus memberStatus = CommunityMember.CommunityMemberStatus.valueOf("WAIT");
        CommunityMemberModel communityMember = communityWebService.getCommunityMember(communityId, memberId, memberStatus);
        
        return buildResponse(communityMember);
    }

    /**
     * 사용자 상태 구분 조회 API
     * 
     * @param communityId
     * @param page
     * @param offset
     * @param property
     * @param direction
     * @param searchType
     * @param keyword
     * @return
     */
    public ResponseWrapper<List<CommunityMemberModel>> getCommunityMembersByStatus(Long communityId, String status, int page,
            int offset, String property, String direction, String searchType, String keyword) {

        // Unmapped helper shared by the online and wait endpoints; valueOf throws
        // IllegalArgumentException for any name that is not a constant of CommunityMemberStatus.
        CommunityMember.CommunityMemberStatus memberStatus = CommunityMember.CommunityMemberStatus.valueOf(status);
        // The page is zero-based: page 1 with offset 20 covers rows 20 to 39.
        // Sort.Direction.fromString accepts asc or desc in any case and throws
        // IllegalArgumentException for other values.
        PageRequest pageRequest =
                new PageRequest(page, offset, new Sort(Sort.Direction.fromString(direction), new String[] {property}));
        // The search type and keyword are passed to the service unchanged.
        PageModel<CommunityMemberModel> result = communityWebService.getCommunityMember(communityId, memberStatus, searchType, keyword, pageRequest);
        return buildResponse(result);
    }
    
    /**
     * 커뮤니티 가입 승인 요청 API
     * 
     * @param communityIdModel
     * @return
     */
    @RequestMapping(value = "/community/join", method = RequestMethod.POST)
    public @ResponseBody
    Response postCommunityMembersByWait(@RequestBody CommunityIdModel communityIdModel) {
        SessionUser sessionUser = getSessionUser();
        // Uses the single community id of the model, not its id list.
        communityWebService.joinCommunity(sessionUser.getId(), communityIdModel.getCommunityId());
        return new Response();
    }
    
    /** 
     * 커뮤니티 탈퇴
     * @param communityIdModel
     * @return Response
     */
    @RequestMapping(value = "/community/leave", method = RequestMethod.DELETE)
    public @ResponseBody
    Response withdrawCommunity(@RequestBody CommunityIdModel communityIdModel) {
        SessionUser sessionUser = getSessionUser();
        try {
            // Withdraws the session user from one community.
            communityWebService.withdrawCommunity(sessionUser.getId(), communityIdModel.getCommunityId());
        } catch (AlreadyCommunityMasterException e) {
            // A user who is a community master gets ALREADY_COMMUNITY_MASTER instead of being
            // removed.
            throw new BadRequestException(ExceptionMessageKey.ALREADY_COMMUNITY_MASTER, e);
        } catch (AlreadyCommunityBoardMasterException e) {
            // Holding a master role on one of the community's boards gives its own key, so the
            // client can tell the two cases apart.
            throw new BadRequestException(ExceptionMessageKey.ALREADY_COMMUNITY_BOARD_MASTER, e);
        }
        return new Response();
    }
    
    
    /**
     * 커뮤니티 멤버추가
     *
     * @param communityId
     * @param communityMemberIdModel
     * @return Response
     */
    @RequestMapping(value = "/community/{id}/members/online", method = RequestMethod.POST)
    public @ResponseBody
    Response postCommunityMembersByOnline(@PathVariable("id") Long communityId,
            @RequestBody MemberIdModel communityMemberIdModel) {
        SessionUser sessionUser = getSessionUser();
        try {
            // The session user id is the actor who adds the listed user ids.
            communityWebService.addCommunityMembers(sessionUser.getId(), communityId, communityMemberIdModel.getUserIds());
        } catch (DataIntegrityViolationException e) {
            // 무결성 위반(중복 추가)은 정상 응답으로 처리
            return new Response(); 
        }
        // Both the normal path and the integrity-violation path return the same empty Response, so
        // the client cannot tell them apart.
        return new Response();
    }

    /**
     * 멤버추가 재등록 API
     * @param communityId
     * @param memberIdModel
     * @return Response
     */
    @RequestMapping(value = "/community/{id}/members/online", method = RequestMethod.PUT)
    public @ResponseBody
    Response putCommunityMembersByOnline(@PathVariable("id") Long communityId, @RequestBody MemberIdModel memberIdModel) {

        // The session user is loaded as the actor whose rights the service validates.
        Long userId = getSessionUser().getId();
        User _user = userWebService.getUser(userId);
        Community _community = communityService.get(communityId);

        // Sets all listed users to ONLINE with the plain USER role, after the service's
        // validation.
        communityService.setCommunityMembersAfterValidation(_user, _community,
                memberIdModel.getUserIds(), CommunityMember.CommunityMemberStatus.ONLINE, CommunityMember.Type.USER);

        return new Response();
    }

    /**
     * 커뮤니티 멤버 삭제
     * 
     * @param communityId
     * @param memberIdModel
     * @return Response
     */
    @RequestMapping(value = "/community/{id}/members/remove", method = RequestMethod.DELETE)
    public @ResponseBody
    Response deleteCommunityMembers(@PathVariable("id") Long communityId, @RequestBody MemberIdModel memberIdModel) {
        SessionUser sessionUser = getSessionUser();
        // Removes the listed user ids with the session user as actor.
        communityWebService.deleteCommunityMembers(sessionUser.getId(), communityId, memberIdModel.getUserIds());
        return new Response();
    }

    /**
     * 커뮤니티 생성 API
     * 
     * @param communityCreateModel
     * @return ResponseWrapper<CommunityCreateModel>
     */
    @RequestMapping(value = "/community/create", method = RequestMethod.POST)
    public @ResponseBody
    ResponseWrapper<CommunityCreateModel> postCommunityCreate(@RequestBody CommunityCreateModel communityCreateModel) {
        SessionUser sessionUser = getSessionUser();
        CommunityCreateModel result;
        // Collects field errors on the model, so validation failures reach the client through
        // BadRequestException.
        BindException errors = new BindException(communityCreateModel, "communityCreateModel");
        String communityName = communityCreateModel.getName();

        // A null name gets its own error code; the length checks run only when a name is present.
        if (communityName == null) {
            errors.rejectValue("name", "invalid.community.name");
        } else {
            // Only one length error is recorded per request because the max check takes precedence
            // over the min check.
            if (StringUtil.invalidMaxLength(communityName, NAME_MAX_LENGTH)) {
                errors.rejectValue("name", "invalid.max.length");
            } else if (StringUtil.invalidMinLength(communityName, NAME_MIN_LENGTH)) {
                errors.rejectValue("name", "invalid.min.length");
            }
        }
        // Any collected error stops the request before the service is called.
        if (errors.hasErrors()) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, errors);
        } else {
            result = CommunityCreateModel.create();
            try {
                // The model returned by the service replaces the default instance created just
                // above.
                result = communityWebService.createCommunity(sessionUser.getId(), communityCreateModel);
            } catch (AlreadyExistCommunityException e) {
                // A community that already exists maps to ALREADY_COMMUNITY.
                throw new BadRequestException(ExceptionMessageKey.ALREADY_COMMUNITY, e);
            }
        }
        return buildResponse(result);
    }

    /**
     * 커뮤니티 삭제 전모 API
     * 
     * @param communityId
     * @return Response
     */
    @RequestMapping(value = "/community/{id}/remove", method = RequestMethod.DELETE)
    public @ResponseBody
    Response removeCommunity(@PathVariable("id") Long communityId) {
        // The single path id is wrapped in a list because deleteCommunities takes a list.
        List<Long> communityIds = new ArrayList<Long>();
        communityIds.add(communityId);
        Response response;
        SessionUser sessUser = getSessionUser();
        User user = userWebService.getUser(sessUser.getId());

        // A false result from the service becomes NOT_MODIFIED.
        if (communityService.deleteCommunities(user, communityIds)) {
            response = new Response();
        } else {
            throw new BadRequestException(ExceptionMessageKey.NOT_MODIFIED);
        }

        return response;
    }

    /**
     * 커뮤니티 논리삭제
     * @param id
     * @param model
     * @return Response
     */
    @RequestMapping(value = "/community/{id}/delete", method = RequestMethod.DELETE)
    public @ResponseBody
    Response deleteCommunity(@PathVariable("id") Long id, @RequestBody(required = false) CommunityDeleteModel model) {
        Response response;
        SessionUser sessUser = getSessionUser();
        User user = userWebService.getUser(sessUser.getId());
        // The request body is optional, so the description stays null when no body is sent.
        String description = null; 
        if (model != null) {
            description = model.getDescription();
        }

        // Unlike /remove, this calls deleteCommunity and passes the description; false becomes
        // NOT_MODIFIED.
        if (communityService.deleteCommunity(user, id, description)) {
            response = new Response();
        } else {
            throw new BadRequestException(ExceptionMessageKey.NOT_MODIFIED);
        }

        return response;
    }    
    
    /**
     * 커뮤니티 글스트림
     * @param page
     * @param offset
     * @return
     */
    @RequestMapping(value = "/community/myfeed", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<List<StreamPostModel>> getCommunityMyFeeds(
            @RequestParam(value = "page", required = true, defaultValue = "0") int page,
            @RequestParam(value = "offset", required = true, defaultValue = "30") int offset) {
        // The feed of the session user's communities, 30 posts per page by default.
        return buildResponse(boardWebService.getPostsAsCommunityMyFeed(getSessionUserId(), page, offset));
    }

    /**
     * 커뮤니티의 게시판 중 마지막 게시물 호출
     * @param communityId
     * @param page
     * @param offset
     * @return
     */
    @RequestMapping(value = "/community/{communityId}/board/myhome", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<List<StreamPostModel>> getCommunityMyBoards(@PathVariable("communityId") Long communityId,
            @RequestParam(value = "page", required = true, defaultValue = "0") int page,
            @RequestParam(value = "offset", required = true, defaultValue = "30") int offset) {
        // Recent posts of one community for the session user, paged with the same defaults as the
        // feed.
        return buildResponse(boardWebService.getPostsAsCommunityMyHome(getSessionUserId(), communityId, page, offset));
    }
    
    
    /**
     * 커뮤니티 게시판 트리 조회
     * @param communityId
     * @param statusStr
     * @return ResponseWrapper<List<CommunityBoardTreeNodeModel>> 게시판 구조 모델
     */
    @RequestMapping(value = "/community/{communityId}/board/{status}", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<List<CommunityBoardTreeNodeModel>> getBoardList(
            @PathVariable("communityId") Long communityId,
            @PathVariable("status") String statusStr,
            @RequestParam(value = "page", required = true, defaultValue = "0") int page,
            @RequestParam(value = "offset", required = true, defaultValue = "1000") int offset) {
        // The status path segment is converted to Board.Status by EnumerationUtil.get; the default
        // size of 1000 lets one page hold the whole tree in most cases.
        return buildResponse(boardWebService.getCommunityBoards(getSessionUser(), communityId, EnumerationUtil.get(Board.Status.class, statusStr), page, offset));
    }    
    
    /**
     * 커뮤니티 게시판 순서 재정렬
     * @param communityId
     * @param requestIds
     * @return ResponseWrapper<List<CommunityBoardTreeNodeModel>> 게시판 구조 모델
     */
    @RequestMapping(value = "/community/{communityId}/board", method = RequestMethod.PUT)
    public @ResponseBody ResponseWrapper<List<CommunityBoardTreeNodeModel>> setCommunityBoard(@PathVariable("communityId") Long communityId, @RequestBody IdListRequest requestIds) {
        // The order of the ids in the body becomes the new board order, and the rebuilt tree is
        // returned.
        return buildResponse(boardWebService.setCommunityBoardOrder(communityId, requestIds.getIds()));
    }

    /**
     * 커뮤니티 게시판 구분선 추가
     * @param communityId
     * @param title
     * @return ResponseWrapper<CommunityBoardTreeNodeModel> 게시판 구조 모델
     */
    @RequestMapping(value = "/community/{communityId}/board/line", method = RequestMethod.POST)
    public @ResponseBody ResponseWrapper<CommunityBoardTreeNodeModel> addCommunityBoardSeperator(@PathVariable("communityId") Long communityId, @RequestParam(value = "title", required = false) String title) {
        // The title is optional and is passed as given, null when absent.
        return buildResponse(communityWebService.addCommunityBoardSeparator(communityId, title));
    }

    /**
     * 커뮤니티 게시판 구분선 변경
     * @param communityId
     * @param lineId
     * @param separableBoardModel
     * @return ResponseWrapper<CommunityBoardTreeNodeModel> 게시판 구조 모델
     */
    @RequestMapping(value = "/community/{communityId}/board/line/{lineId}", method = RequestMethod.PUT)
    public @ResponseBody ResponseWrapper<CommunityBoardTreeNodeModel> setCommunityBoardSeperator(@PathVariable("communityId") Long communityId, @PathVariable("lineId") Long lineId, @RequestBody BoardTreeNodeModel separableBoardModel) {
        // Only the node value of the body is used as the separator's new content.
        return buildResponse(communityWebService.updateCommunityBoardSeparator(communityId, lineId, separableBoardModel.getNodeValue()));
    }

    /**
     * 커뮤니티 게시판 구분선 삭제
     * @param communityId
     * @param lineId
     * @return Response 응답 모델
     */
    @RequestMapping(value = "/community/{communityId}/board/line/{lineId}", method = RequestMethod.DELETE)
    public @ResponseBody @ResponseStatus(HttpStatus.OK) Response removeCommunityBoardSeperator(@PathVariable("communityId") Long communityId, @PathVariable("lineId") Long lineId) {
        try {
            // Any exception from the removal maps to BAD_REQUEST; on success an OK response is
            // returned.
            communityService.removeCommunityBoardSeparator(communityId, lineId);
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildOkResponse();
    }    
    
    /**
     * 커뮤니티 팝업 조회
     * @param communityId
     * @return
     */
    @RequestMapping(value = "/community/info/{id}", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<CommunityByUserModel> getCommunityInfo(@PathVariable("id") Long communityId) {
        User user = userWebService.getUser(getSessionUserId());
        // Builds the popup summary for the session user and the given community.
        CommunityByUserModel result = communityWebService.getCommunityPopUpInfo(user, communityId);
        return buildResponse(result);
    }    

}
