/*
 * Serves the admin pages for communities: listing waiting, all and per-statistic communities,
 * changing status, denying or deleting them, editing member roles, and exporting lists as CSV.
 * Each handler reads the session user, resolves the Company or the full User through the services,
 * and delegates to CommunityService, CommunityWebService or BoardWebService. Most handlers then
 * write an audit entry, always after the service call has returned, so a failing operation throws
 * before anything is audited. Inside the try blocks, service BadRequestExceptions and the
 * reflection exceptions that the list services declare are rethrown as BadRequestException with
 * key BAD_REQUEST and the original as cause. CSV downloads reuse the paged queries with page 0 and
 * a page size of 65536.
 */
package com.evladex.go.community.admin.controller.api;

import com.evladex.go.board.domain.Board;
import com.evladex.go.board.domain.model.AdminBoardModel;
import com.evladex.go.board.domain.model.BoardStatModel;
import com.evladex.go.board.service.BoardWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.util.EnumerationUtil;
import com.evladex.go.community.domain.Community;
import com.evladex.go.community.domain.CommunityMember;
import com.evladex.go.community.domain.model.CommunityAdminInfoModel;
import com.evladex.go.community.domain.model.CommunityByAdminModel;
import com.evladex.go.community.domain.model.CommunityByStatModel;
import com.evladex.go.community.domain.model.CommunityIdModel;
import com.evladex.go.community.domain.model.CommunityMemberModel;
import com.evladex.go.community.domain.model.CommunityModel;
import com.evladex.go.community.domain.model.CommunityUsedModel;
import com.evladex.go.community.service.CommunityService;
import com.evladex.go.community.service.CommunityWebService;
import com.evladex.go.core.constants.CsvFieldConstants;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.UserWebService;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 커뮤니티 API 컨트롤러
 */
@Controller
public class CommunityController extends ApiController {

    /**
     * Turns the session user's company id into the Company that the list and statistics queries
     * are scoped to.
     */
    @Autowired
    private CompanyService companyService;

    /**
     * Performs status changes, denial, deletion and member-role updates, and supplies community
     * names for audit messages.
     */
    @Autowired
    private CommunityService communityService;

    /**
     * Builds the paged view models for the list, statistics, member and info endpoints.
     */
    @Autowired
    protected CommunityWebService communityWebService;

    /**
     * Supplies board statistics and the per-community board lists.
     */
    @Autowired
    private BoardWebService boardWebService;

    /**
     * Loads the full User entity, either the acting admin from the session id or a target member
     * from a path id.
     */
    @Autowired
    private UserWebService userWebService;

    /**
     * Records admin actions; handlers call it only after their operation succeeded.
     */
    @Autowired
    private AuditManagerForAdmin auditManager;

    /**
     * 관리자 대기 중인 커뮤니티 조회
     *
     * @return 관리자 대기 중인 커뮤니티 리스트
     */
    @RequestMapping(value = "/community/list/wait", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<List<CommunityModel>> getCommunityListByWait() {
        // The session user is needed for both the company lookup and the audit entry.
        SessionUser user = getSessionUser();

        PageModel<CommunityModel> result;
        try {
            Company company = companyService.getCompanyById(user.getCompanyId());
            // Page 0 with a page size of 99999 returns the waiting communities in one page, oldest
            // first by the sort expression "createdAt asc".
            result = communityWebService.getWaitingCommunityList(company, 0, 99999, new String[]{"createdAt asc"});
        } catch (BadRequestException e) {
            // The client always sees BAD_REQUEST here, whatever key the service used, and the
            // service exception is kept as the cause.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        // The read is audited only after the query has succeeded.
        auditManager.auditGetWaitCommunities(user);
        return buildResponse(result);
    }

    /**
     * 커뮤니티 상태 변경 (온라인)
     *
     * @param communityIdModel CommunityIdModel
     * @return 성공 여부
     */
    @RequestMapping(value = "/community/status/online", method = RequestMethod.PUT)
    public
    @ResponseBody
    Response putCommunityStateOnline(@RequestBody CommunityIdModel communityIdModel) {
        // An empty id list is rejected up front because the steps below read element 0 for the
        // audit name.
        if (communityIdModel.getCommunityIds().isEmpty()) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
        }
        SessionUser sessUser = getSessionUser();
        // The full User of the admin is the actor passed to setCommunityStatus.
        User user = userWebService.getUser(sessUser.getId());
        boolean result = false;
        String communityName;
        int count;
        try {
            // The first community's name is used only for the audit message.
            communityName = communityService.get(communityIdModel.getCommunityIds().get(0)).getName();
            // Counts the communities besides the named one: for ids [4, 7, 9], the audit gets the
            // name of 4 and a count of 2.
            count = communityIdModel.getCommunityIds().size()-1;
            // All ids are updated in one call, and a false result is turned into NOT_MODIFIED.
            result = communityService.setCommunityStatus(user, communityIdModel.getCommunityIds(), Community.CommunityStatus.ONLINE);
            if (!result) {
                throw new BadRequestException(ExceptionMessageKey.NOT_MODIFIED);
            }
        } catch (BadRequestException e) {
            // The catch covers the whole try, so the NOT_MODIFIED thrown just above also reaches
            // the client as BAD_REQUEST, with NOT_MODIFIED as its cause.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        // Runs only when the status change succeeded, and logs the first name plus the count of
        // the other communities.
        auditManager.auditUpdateToOnlineCommunity(sessUser,communityName,count);
        return new Response();
    }

    /**
     * 커뮤니티 상태 변경 (중지)
     *
     * @param communityIdModel CommunityIdModel
     * @return 성공 여부
     */
    @RequestMapping(value = "/community/status/stop", method = RequestMethod.PUT)
    public
    @ResponseBody
    Response putCommunityStateStop(@RequestBody CommunityIdModel communityIdModel) {
        // Same guard as the online handler: element 0 is read below.
        if (communityIdModel.getCommunityIds().isEmpty()) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
        }
        SessionUser sessUser = getSessionUser();
        User user = userWebService.getUser(sessUser.getId());
        boolean result = false;
        String communityName;
        int count;
        try {
            // Name and count follow the online handler: for ids [2, 3], the audit gets the name of
            // 2 and a count of 1.
            communityName = communityService.get(communityIdModel.getCommunityIds().get(0)).getName();
            count = communityIdModel.getCommunityIds().size()-1;
            // Same flow as the online handler, with the target status STOP.
            result = communityService.setCommunityStatus(user, communityIdModel.getCommunityIds(), Community.CommunityStatus.STOP);
            if (!result) {
                throw new BadRequestException(ExceptionMessageKey.NOT_MODIFIED);
            }
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        // Logged as a stop action only after setCommunityStatus returned true.
        auditManager.auditUpdateToStopCommunity(sessUser,communityName,count);
        return new Response();
    }

    /**
     * 커뮤니티 삭제
     *
     * @param communityId 커뮤니티 ID
     * @return 성공 여부
     */
    @RequestMapping(value = "/community/{id}/remove", method = RequestMethod.DELETE)
    public
    @ResponseBody
    Response deleteCommunity(@PathVariable("id") Long communityId) {
        SessionUser sessUser = getSessionUser();
        User user = userWebService.getUser(sessUser.getId());
        // The name is read before the delete so the audit still has it; this lookup sits outside
        // the try, so its exceptions are not rewrapped.
        String communityName=communityService.get(communityId).getName();
        try {
            // The third argument is the deletion description, which this admin endpoint never
            // supplies.
            boolean result = communityService.deleteCommunity(user, communityId, null);
            if (!result) {
                throw new BadRequestException(ExceptionMessageKey.NOT_MODIFIED);
            }
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        // A single deletion is audited with a count of 1.
        auditManager.auditDeleteCommunity(sessUser, communityName, 1);
        return new Response();
    }

    /**
     * 커뮤니티 거부
     *
     * @param communityIdModel CommunityIdModel
     * @return 성공 여부
     */
    @RequestMapping(value = "/community/deny", method = RequestMethod.DELETE)
    public
    @ResponseBody
    Response denyCommunity(@RequestBody CommunityIdModel communityIdModel) {
        // Rejects an empty list before element 0 is read for the audit name.
        if (communityIdModel.getCommunityIds().isEmpty()) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
        }
        SessionUser sessUser = getSessionUser();
        User user = userWebService.getUser(sessUser.getId());
        String communityName;
        int count;
        try {
            communityName=communityService.get(communityIdModel.getCommunityIds().get(0)).getName();
            count = communityIdModel.getCommunityIds().size()-1;
            // Denies all listed communities in one call; false becomes NOT_MODIFIED, which the
            // catch then rewraps as BAD_REQUEST.
            boolean result = communityService.denyCommunity(user, communityIdModel.getCommunityIds());
            if (!result) {
                throw new BadRequestException(ExceptionMessageKey.NOT_MODIFIED);
            }
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        // A denial is recorded through the same audit call as a deletion, with the first name and
        // the count of the others.
        auditManager.auditDeleteCommunity(sessUser, communityName, count);
        return new Response();
    }

    /*
        관리자 커뮤니티 리스트
     */

    /**
     * 커뮤니티 리스트 조회
     * page, offset, direction, property 등 파라미터를 받아 해당 조건에 맞는 커뮤니티 리스트를 반환한다.
     *
     * @param page        현재 페이지 번호
     * @param offset      한 페이지 내 조회 가능한 커뮤니티 수
     * @param property    정렬 기준
     * @param direction   정렬 방향(오름차순/내림차순)
     * @param searchType  검색 타입
     * @param keyword     검색어
     * @return Community List
     */
    @RequestMapping(value = "/community/list/all", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<List<CommunityByAdminModel>> getCommunityListByAll(
            @RequestParam(defaultValue = "0", value = "page") int page,
            @RequestParam(defaultValue = "15", value = "offset") int offset,
            @RequestParam(defaultValue = "name", value = "property") String property,
            @RequestParam(defaultValue = "asc", value = "direction") String direction,
            @RequestParam(defaultValue = "", value = "searchtype") String searchType,
            @RequestParam(defaultValue = "", value = "keyword") String keyword) {
        // The acting admin scopes the query to their company and is recorded in the audit.
        SessionUser actor=getSessionUser();
        Company company = companyService.getCompanyById(actor.getCompanyId());

        PageModel<CommunityByAdminModel> result = null;
        try {
            // The sort is passed as one "property direction" string; with the defaults this is
            // page 0, 15 rows, sorted by "name asc".
            result = communityWebService.getCommunityList(company, searchType, keyword, page, offset, new String[]{property + " " + direction});
        } catch (IllegalAccessException e) {
            // The three reflection exceptions that getCommunityList declares all map to the same
            // BAD_REQUEST.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST,e);
        } catch (InvocationTargetException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (NoSuchMethodException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        // Records the page, search type and keyword; the last audit argument is passed as null.
        auditManager.auditGetCommunities(actor, page, searchType, keyword, null);
        return buildResponse(result);
    }


    /**
     * 관리자 커뮤니티 다운로드
     *
     * @param property    정렬 기준
     * @param direction   정렬 방향(오름차순/내림차순)
     * @param searchType  검색 타입
     * @param keyword     검색어
     * @return CSV Response
     */
    @RequestMapping(value = "/community/download/list", method = RequestMethod.GET, produces ={"text/csv", MediaType.APPLICATION_JSON_VALUE})
    public
    @ResponseBody
    CsvResponse downloadCommunityListByAll(
            @RequestParam(defaultValue = "name", value = "property") String property,
            @RequestParam(defaultValue = "asc", value = "direction") String direction,
            @RequestParam(defaultValue = "", value = "searchtype", required = false) String searchType,
            @RequestParam(defaultValue = "", value = "keyword", required = false) String keyword) {
        SessionUser actor=getSessionUser();
        Company company = companyService.getCompanyById(actor.getCompanyId());

        PageModel<CommunityByAdminModel> result = null;
        try {
            // Fetches up to 65536 rows as page 0, so the export holds the whole filtered list up
            // to that size.
            result = communityWebService.getCommunityList(company, searchType, keyword, 0, 65536, new String[]{property + " " + direction});
        } catch (IllegalAccessException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST,e);
        } catch (InvocationTargetException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (NoSuchMethodException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        // Only the filter is audited, because the download has no page number.
        auditManager.auditDownloadCommunities(actor,searchType,keyword);
        // The first key names the download file and the field constant selects the CSV columns
        // written from each CommunityByAdminModel.
        return buildCsvData(result.getContent(), "admin.community.download.filename", CsvFieldConstants.COMMUNITY_LIST_ALL_DOWNLOAD);
    }
    /*
        관리자 커뮤니티 통계
     */

    /**
     * 커뮤니티 통계 목록 조회
     * page, offset, direction, property 등 파라미터를 받아 해당 조건에 맞는 커뮤니티 통계 목록을 반환한다.
     *
     * @param page        현재 페이지 번호
     * @param offset      한 페이지 내 조회 가능한 커뮤니티 수
     * @param property    정렬 기준
     * @param direction   정렬 방향(오름차순/내림차순)
     * @param searchType  검색 타입
     * @param keyword     검색어
     * @return CommunityByStatModel List
     */

    @RequestMapping(value = "/community/statistic/list", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<List<CommunityByStatModel>> getCommunityStatList(
            @RequestParam(defaultValue = "0", value = "page") int page,
            @RequestParam(defaultValue = "15", value = "offset") int offset,
            @RequestParam(defaultValue = "name", value = "property") String property,
            @RequestParam(defaultValue = "asc", value = "direction") String direction,
            @RequestParam(defaultValue = "", value = "searchtype") String searchType,
            @RequestParam(defaultValue = "", value = "keyword") String keyword) {
        SessionUser actor = getSessionUser();
        Company company = companyService.getCompanyById(actor.getCompanyId());

        PageModel<CommunityByStatModel> result = null;
        try {
            // Same paging and sort-string rules as the community list, but it returns
            // per-community statistics rows.
            result = communityWebService.getCommunityStatList(company, searchType, keyword, page, offset, new String[]{property + " " + direction});
        } catch (IllegalAccessException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);

        } catch (InvocationTargetException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (NoSuchMethodException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        // Audited as a community board statistics read, with a null last argument.
        auditManager.auditGetCommunityBoardStat(actor, page, searchType, keyword, null);
        return buildResponse(result);
    }

    /**
     * 커뮤니티 게시판 통계 목록 다운로드
     *
     * @param property 정렬 기준
     * @param direction 정렬 방향(오름차순/내림차순)
     * @param searchType 검색 타입
     * @param keyword 검색어
     * @return CsvResponse
     */
    @RequestMapping(value = "/community/statistic/list/download", method = RequestMethod.GET, produces = {"text/csv", MediaType.APPLICATION_JSON_VALUE})
    public
    @ResponseBody CsvResponse downloadCommunityStatList(
            @RequestParam(defaultValue = "name", value = "property") String property,
            @RequestParam(defaultValue = "asc", value = "direction") String direction,
            @RequestParam(defaultValue = "", value = "searchtype", required = false) String searchType,
            @RequestParam(defaultValue = "", value = "keyword", required = false) String keyword) {
        SessionUser actor=getSessionUser();
        Company company = companyService.getCompanyById(actor.getCompanyId());

        PageModel<CommunityByStatModel> result=null;
        try {
            // Fetches one page of up to 65536 statistics rows for the export.
            result = communityWebService.getCommunityStatList(company, searchType, keyword, 0, 65536, new String[]{property + " " + direction});
        } catch (IllegalAccessException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST,e);
        } catch (InvocationTargetException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);

        } catch (NoSuchMethodException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        // The export is audited before the CSV body is built.
        auditManager.auditDownloadCommunityBoardStat(actor, searchType, keyword);

        // Writes the rows' content with the columns listed in COMMUNITY_STAT_LIST_DOWNLOAD.
        return buildCsvData(result.getContent(), "admin.communityboard.stat.download.filename",
                CsvFieldConstants.COMMUNITY_STAT_LIST_DOWNLOAD);
    }

    /*
        커뮤니티 멤버
     */

    /**
     * 커뮤니티 멤버 조회
     *
     * @param communityId 커뮤니티 ID
     * @return CommunityMember List
     */

    @RequestMapping(value = "/community/{id}/member", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<List<CommunityMemberModel>> getCommunityMembers(@PathVariable("id") Long communityId,
                                                           @RequestParam(defaultValue = "type", value = "property") String property,
                                                           @RequestParam(defaultValue = "asc", value = "direction") String direction) {
        // Returns the whole member list in one call with 99999 as the size; this endpoint neither
        // reads the session user nor audits.
        List<CommunityMemberModel> result = communityWebService.getCommunityMember(communityId, 0, 99999, new String[]{property + " " + direction});
        return buildResponse(result);
    }

    /**
     * 커뮤니티 멤버 다운로드
     *
     * @param communityId 커뮤니티 ID
     * @return CsvResponse
     */


    @RequestMapping(value = "/community/{id}/member/download", method = RequestMethod.GET, produces = {"text/csv", MediaType.APPLICATION_JSON_VALUE})
    public
    @ResponseBody
    CsvResponse csvDownloadCommunityMembers(@PathVariable("id") Long communityId,
                                            @RequestParam(defaultValue = "type", value = "property") String property,
                                            @RequestParam(defaultValue = "asc", value = "direction") String direction) {

        // The session user is used only for the audit entry.
        SessionUser actor=getSessionUser();
        List<CommunityMemberModel> result=null;
        try {
            // Uses the same member query as the JSON endpoint, with a page size of 65536 for the
            // CSV.
            result = communityWebService.getCommunityMember(communityId, 0,65536 , new String[]{property + " " + direction});

        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST,e);
        }
        // The audit records only the actor, not which community was exported.
        auditManager.auditDownloadCommunityMember(actor);

        // Passes the member list itself, not a page's content, to the CSV builder.
        return buildCsvData(result, "admin.community.member.download.filename",
                CsvFieldConstants.COMMUNITY_MEMBER_DOWNLOAD);
    }

    /**
     * 커뮤니티 멤버 수정
     *
     * @param communityId 커뮤니티 ID
     * @param userId      사용자 ID
     * @param type        멤버 Type
     * @return 성공 여부
     */

    @RequestMapping(value = "/community/{id}/member/{userid}/{type}", method = RequestMethod.PUT)
    public
    @ResponseBody
    Response putCommunityMembersByMaster(@PathVariable("id") Long communityId,
                                         @PathVariable("userid") Long userId,
                                         @PathVariable("type") CommunityMember.Type type) {
        // The admin is needed only for the audit; the target member is loaded from the path user
        // id.
        SessionUser actor=getSessionUser();
        // The User loaded here is the member being changed, not the admin.
        User user = userWebService.getUser(userId);
        Community community = communityService.get(communityId);
        try {
            // Sets the member to ONLINE with the role taken from the path; Spring converts the
            // path segment to CommunityMember.Type.
            communityService.setCommunityMember(user, community, userId, CommunityMember.CommunityMemberStatus.ONLINE, type);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        // Logs the member's name and the new role.
        auditManager.auditModifyCommunityMember(actor,user.getName(), type);
        return new Response();
    }

    /*
        커뮤니티 정보
     */

    /**
     * 커뮤니티 정보 조회
     *
     * @param communityId 커뮤니티 ID
     * @return CommunityAdminInfoModel
     */
    @RequestMapping(value = "/community/{id}", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<CommunityAdminInfoModel> getCommunityAdmin(@PathVariable("id") Long communityId) {
        // The acting admin's User is passed to the service along with the community id.
        SessionUser actor = getSessionUser();
        User user = userWebService.getUser(actor.getId());
        CommunityAdminInfoModel result;
        try {
            // A BadRequestException from the service is rewrapped as BAD_REQUEST.
            result = communityWebService.getCommunityByAdmin(user, communityId);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        // The audit uses the name from the returned model, so no second lookup is needed.
        auditManager.auditGetCommunity(actor, result.getName());
        return buildResponse(result);
    }


    /**
     * 커뮤니티 사용량 조회
     *
     * @return CommunityUsedModel
     */
    @RequestMapping(value = "/community/used", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<CommunityUsedModel> getCommunityUsedInfo() {
        // Usage is computed for the session company; this read is not audited.
        CommunityUsedModel result = communityWebService.getCommunityUsed(getSessionCompanyId());
        return buildResponse(result);
    }

    /*
        게시판 통계정보 모두 조회
     */

    /**
     * 커뮤니티 게시판 전체 통계
     *
     * @return BoardStatModel
     */
    @RequestMapping(value = "/community/statistic/all", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<BoardStatModel> getCommunityBoardsAsManagable() {
        // Company-wide board statistics for the session company, returned without an audit entry.
        return buildResponse(boardWebService.getCommunityBoardStats(getSessionUser().getCompanyId()));
    }

    /**
     * 커뮤니티 별 모든 게시판 목록(통계)
     *
     * @param page        현재 페이지 번호
     * @param type        게시판 유형
     * @param offset      한 페이지 내 조회 가능한 게시판 수
     * @param searchType  검색 타입
     * @param keyword     검색어
     * @param property    정렬 기준
     * @param direction   정렬 방향
     * @return AdminBoardModel List
     */

    @RequestMapping(value = "/community/statistic/boards", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<List<AdminBoardModel>> getCompanyCommunitysBoardAsManagable(@RequestParam(value = "page", defaultValue = "0") int page,
                                                                        @RequestParam(value = "type", defaultValue = "all") String type,
                                                                        @RequestParam(value = "offset", defaultValue = "15") int offset,
                                                                        @RequestParam(value = "searchtype",required = false) String searchType,
                                                                        @RequestParam(value = "keyword", required = false) String keyword,
                                                                        @RequestParam(value = "property", defaultValue = "id") String property,
                                                                        @RequestParam(value = "direction", defaultValue = "desc") String direction) {

        // The actor is kept for the audit call below.
        SessionUser actor=getSessionUser();
        PageModel<AdminBoardModel> pageModel;
        try {
            // The type string is turned into a Board.Type through EnumerationUtil.getNullable and
            // passed together with the paging, filter and a sort string such as "id desc".
            pageModel = boardWebService.getCommunitiesBoardsAsManagable(getSessionUser().getCompanyId(), EnumerationUtil.getNullable(Board.Type.class, type), page, offset, searchType, keyword, new String[]{property + " " + direction});
        }catch (BadRequestException e){
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (IllegalAccessException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (InvocationTargetException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (NoSuchMethodException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        // Converts the type string again for the audit, using the same rule as the query.
        auditManager.auditGetCommunitiesStat(actor,page,searchType,keyword,EnumerationUtil.getNullable(Board.Type.class, type));
        return buildResponse(pageModel);
    }

    /**
     * 커뮤니티 별 모든 게시판 목록 다운로드
     *
     * @param type 게시판 유형
     * @param searchType 검색 타입
     * @param keyword 검색어
     * @param property 정렬 기준
     * @param direction 정렬 방향
     * @return CsvResponse
     */
    @RequestMapping(value = "/community/statistic/boards/download", method = RequestMethod.GET, produces ={"text/csv", MediaType.APPLICATION_JSON_VALUE})
    public
    @ResponseBody
    CsvResponse csvDownloadCompanyCommunitysBoardAsManagable(@RequestParam(value = "type", defaultValue = "all") String type,
                                                             @RequestParam(value = "searchtype",required = false) String searchType,
                                                             @RequestParam(value = "keyword", required = false) String keyword,
                                                             @RequestParam(value = "property", defaultValue = "id") String property,
                                                             @RequestParam(value = "direction", defaultValue = "desc") String direction) {
        SessionUser actor=getSessionUser();
        PageModel<AdminBoardModel> communityStats;
        try {
            // Fetches all matching board rows as one page of up to 65536 for the export.
            communityStats =
                    boardWebService.getCommunitiesBoardsAsManagable(
                            getSessionUser().getCompanyId(),
                            EnumerationUtil.getNullable(Board.Type.class, type),
                            0,
                            65536,
                            searchType,
                            keyword,
                            new String[]{property + " " + direction}
                    );
            // Rewrites each row's type in place before CSV conversion, so the file shows a
            // localized label.
            for (AdminBoardModel model : communityStats.getContent()) {
                // Only the values CLASSIC and STREAM are replaced, by messages from the inherited
                // messageSourceHelper; any other value is exported as it stands.
                if (model.getType().equals("CLASSIC")) {
                    model.setType(messageSourceHelper.getMessage("admin.activity.element.classic"));
                } else if (model.getType().equals("STREAM")) {
                    model.setType(messageSourceHelper.getMessage("admin.activity.element.stream"));
                }
            }
        }catch (BadRequestException e){
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (IllegalAccessException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (InvocationTargetException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (NoSuchMethodException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        // Records the filter and the converted board type, but no page.
        auditManager.auditDownloadCommunitiesStat(actor, searchType, keyword, EnumerationUtil.getNullable(Board.Type.class, type));
        // The translated rows are written with the ALL_COMMUNITY_STAT_BOARDS_DOWNLOAD columns.
        return buildCsvData(communityStats.getContent(), "admin.community.allboard.stat.download.filename", CsvFieldConstants.ALL_COMMUNITY_STAT_BOARDS_DOWNLOAD);
    }

    /**
     * 커뮤니티 별 모든 게시판 목록(통계)
     *
     * @param communityId 커뮤니티 ID
     * @param page        현재 페이지 번호
     * @param offset      한 페이지 내 조회 가능한 게시판 수
     * @param property    정렬 기준
     * @param direction   정렬 방향
     * @return AdminBoardModel List
     */

    @RequestMapping(value = "/community/{communityId}/statistic/boards", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<List<AdminBoardModel>> getCompanyCommunityBoardAsManagable(@PathVariable("communityId") Long communityId,
            @RequestParam(value = "page", defaultValue = "0") int page,
            @RequestParam(value = "offset", defaultValue = "15") int offset,
            @RequestParam(value = "property", defaultValue = "id") String property,
            @RequestParam(value = "direction", defaultValue = "desc") String direction) {

        // Boards of one community, scoped by the session company id; this read is not audited.
        return buildResponse(boardWebService.getCommunityBoardsAsManagable(getSessionUser().getCompanyId(),communityId,page,offset,new String[]{property + " " + direction}));
    }

    /**
     * 커뮤니티 별 모든 게시판 목록 다운로드
     *
     * @param communityId 커뮤니티 ID
     * @param property 정렬 기준
     * @param direction 정렬 방향
     * @return CsvResponse
     */
    @RequestMapping(value = "/community/{communityId}/statistic/boards/download", method = RequestMethod.GET, produces ={"text/csv", MediaType.APPLICATION_JSON_VALUE})
    public
    @ResponseBody CsvResponse csvDownloadCompanyCommunityBoardAsManagable(@PathVariable("communityId") Long communityId,
                                                                          @RequestParam(value = "property", defaultValue = "id") String property,
                                                                          @RequestParam(value = "direction", defaultValue = "desc") String direction) {
        SessionUser actor=getSessionUser();
        String communityName;
        PageModel<AdminBoardModel> communityBoardStats;
        try {
            // Looks up the name first for the audit; a BadRequestException from this lookup or
            // from the query is rewrapped as BAD_REQUEST.
            communityName=communityService.get(communityId).getName();


                // Uses the session company and the path community, with one page of up to 65536
                // rows.
                communityBoardStats = boardWebService.getCommunityBoardsAsManagable(actor.getCompanyId(), communityId, 0, 65536, new String[]{property + " " + direction});
        }catch (BadRequestException e){
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        // Logs the export under the community's name.
        auditManager.auditDownloadCommunityBoard(actor, communityName);

        // Writes the page content with the COMMUNITY_STAT_BOARDS_DOWNLOAD columns.
        return buildCsvData(communityBoardStats.getContent(), "admin.community.board.stat.download.filename", CsvFieldConstants.COMMUNITY_STAT_BOARDS_DOWNLOAD);
    }
}
