/*
 * Serves the organization-chart API: jsTree-style node lists of departments and users, department
 * trees and descendant lists, paged member and search results, and node lists for circle
 * selections posted as JSON. Each handler reads session data (user id, user or company id) from
 * the ApiController base and hands the work to one of the injected services. Some handlers return
 * the service result as is, while others wrap it with buildResponse. Handlers that take a
 * companyIds[] list first pass it through fillCompanyIdIfEmpty, so an absent or empty list falls
 * back to the session company. Five department handlers also record an audit entry through
 * auditManager when the session user is a site admin.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.util.CollectionUtil;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CircleModel;
import com.evladex.go.core.domain.model.DeptMemberModel;
import com.evladex.go.core.domain.model.DeptOrderConfigModel;
import com.evladex.go.core.domain.model.JsTreeNodeModel;
import com.evladex.go.core.domain.model.NodeSearchModel;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleDeptModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.domain.model.TreeNodeModel;
import com.evladex.go.core.exception.NotFoundDepartmentException;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.core.service.DeptWebService;
import com.evladex.go.core.service.OrgTreeService;
import com.evladex.go.core.service.OrgTreeWebService;
import com.evladex.go.core.service.UserService;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 조직도 및 부서 조회 Controller
 */
public class BaseDepartmentController extends ApiController {
    @Autowired
    UserService userService;

    /**
     * Supplies department trees, descendant lists, paged members, the unspecified-department
     * members and count, and the order configuration, all keyed by a department id or the session
     * company id.
     */
    @Autowired
    DeptWebService deptWebService;

    /**
     * Used only by the circle endpoints; the POST handlers that call it declare Jackson and IO
     * exceptions instead of catching them.
     */
    @Autowired
    OrgTreeService orgTreeService;

    /**
     * Called only when sessionContext.isSiteAdmin() is true, and always with the session user
     * rather than the requested department.
     */
    @Autowired
    AuditManagerForAdmin auditManager;

    /**
     * Builds every jsTree node list and the paged department search; most of its calls take the
     * session user id, but the department-node and unspecified-department calls take the session
     * user object.
     */
    @Autowired
    OrgTreeWebService orgTreeWebService;

    /**
     * Returns child nodes under deptId for the given companies. type defaults to "child" and scope
     * to "subdept", and the same six arguments go to either the approval variant or the plain
     * variant.
     */
    @RequestMapping(value = "/organization/list", method = RequestMethod.GET)
    @ResponseBody
    public List<JsTreeNodeModel> getChildNodes(
            @RequestParam(value = "type", required = false, defaultValue = "child") String type,
            @RequestParam(value = "deptid", required = false) Long deptId,
            @RequestParam(value = "companyIds[]", required = false) List<Long> companyIds,
            @RequestParam(value = "scope", defaultValue = "subdept") String scope,
            @RequestParam(value = "includeDeptIds[]", required = false) List<Long> otherDeptIds,
            @RequestParam(value = "useApprReception", required = false, defaultValue = "false") boolean useApprReception,
            @RequestParam(value = "useApprReference", required = false, defaultValue = "false") boolean useApprReference) {
        // A request without companyIds[] queries only the session company; for example, no list
        // gives [sessionCompanyId].
        List<Long> comIds = fillCompanyIdIfEmpty(companyIds);
        // The two flags are OR-ed, so either one alone selects the approval node set; nothing
        // further tells reception apart from reference.
        if (useApprReception || useApprReference) {
            return orgTreeWebService.getApprOrgNodes(getSessionUserId(), deptId, otherDeptIds, comIds, type, scope);
        } else {
            return orgTreeWebService.getOrgNodes(getSessionUserId(), deptId, otherDeptIds,comIds, type, scope);
        }
    }

    /**
     * Admin view that also lists the unspecified department. It uses only the session company,
     * takes no companyIds[] list, and passes the optional search text and searchDeptId on to the
     * service.
     */
    @RequestMapping(value = "/organization/admin/list", method = RequestMethod.GET)
    @ResponseBody
    public List<JsTreeNodeModel> getOrgChildNodesWithUnspecified(
            @RequestParam(value = "type", required = false, defaultValue = "child") String type,
            @RequestParam(value = "deptid", required = false) Long deptId,
            @RequestParam(value = "search", required = false) String search,
            @RequestParam(value = "searchDeptId", required = false) Long searchDeptId,
            @RequestParam(value = "scope", defaultValue = "subdept") String scope) {
        // The audit runs before the nodes are fetched, so it is recorded even if the fetch then
        // throws.
        if (sessionContext.isSiteAdmin()) {
            auditManager.auditGetOrgDept(getSessionUser());
        }
        return orgTreeWebService.getOrgDeptNodesWithUnspecifiedDept(getSessionUser(), deptId, getSessionCompanyId(), type, scope, search, searchDeptId);
    }

    /**
     * Multi-node variant of /organization/list with no company list, so any company filtering is
     * left to the service. Its arguments also go in a different order, with type ahead of deptId.
     */
    @RequestMapping(value = "/organization/multi/list", method = RequestMethod.GET)
    @ResponseBody
    public List<JsTreeNodeModel> getOrgChildNodes(
            @RequestParam(value = "type", required = false, defaultValue = "child") String type,
            @RequestParam(value = "deptid", required = false) Long deptId,
            @RequestParam(value = "scope", defaultValue = "subdept") String scope,
            @RequestParam(value = "includeDeptIds[]", required = false) List<Long> otherDeptIds,
            @RequestParam(value = "useApprReception", required = false, defaultValue = "false") boolean useApprReception,
            @RequestParam(value = "useApprReference", required = false, defaultValue = "false") boolean useApprReference) {

        if (useApprReception || useApprReference) {
            return orgTreeWebService.getApprOrgMultiNodes(getSessionUserId(), type, deptId, scope, otherDeptIds);
        } else {
            return orgTreeWebService.getOrgMultiNodes(getSessionUserId(), type, deptId, scope, otherDeptIds);
        }
    }

    /**
     * Returns user nodes with scope defaulting to "all". No session user is passed, so the result
     * depends only on deptId, the company ids and scope.
     */
    @RequestMapping(value = "/organization/user", method = RequestMethod.GET)
    @ResponseBody
    public List<JsTreeNodeModel> getChildMemberNodes(
            @RequestParam(value = "deptid", required = false) Long deptId,
            @RequestParam(value = "companyIds[]", required = false) List<Long> companyIds,
            @RequestParam(value = "scope", defaultValue = "all") String scope) {
        List<Long> comIds = fillCompanyIdIfEmpty(companyIds);
        return orgTreeWebService.getOrgUserNodes(deptId, comIds, scope);
    }

    /**
     * 부서 사용자를 By paging
     */
    @RequestMapping(value = "/organization/user/descendant", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<SimpleUserModel>> getDescendantUser(
            @RequestParam(value = "page", required = false, defaultValue = "0") int page,
            @RequestParam(value = "offset", required = false, defaultValue = "10") int offset,
            @RequestParam(value = "keyword", required = false) String keyword,
            @RequestParam(value = "deptid", required = true) Long deptId) {

        // The empty PageModel is always replaced by the service result or abandoned when the call
        // throws, so it is never returned as is.
        PageModel<SimpleUserModel> simpleUserModels = new PageModel<SimpleUserModel>();
        try {
            simpleUserModels = deptWebService.getDescendantAndSiblingsUsers(deptId, page, offset, keyword);
        } catch (NotFoundDepartmentException e) {
            // A missing department becomes a bad-request error that keeps the original message and
            // cause. Other exceptions propagate unchanged.
            throw new BadRequestException(e.getMessage(), e);
        }

        // "offset" is passed to the service as the page size next to the zero-based page, so the
        // defaults ask for the first 10 users.
        return buildResponse(simpleUserModels);
    }

    @RequestMapping(value = "/organization/dept", method = RequestMethod.GET)
    @ResponseBody
    public List<JsTreeNodeModel> getChildDeptNodes(@RequestParam(value = "deptid", required = false) Long deptId,
                                                   @RequestParam(value = "companyIds[]", required = false) List<Long> companyIds,
                                                   @RequestParam(value = "scope", defaultValue = "dept") String scope,
                                                   @RequestParam(value = "useApprReception", required = false, defaultValue = "false") boolean useApprReception,
                                                   @RequestParam(value = "useApprReference", required = false, defaultValue = "false") boolean useApprReference) {

        // Falls back to the session company when no companies were requested.
        List<Long> comIds = fillCompanyIdIfEmpty(companyIds);

        // Both branches below overwrite this list, so the empty value is never returned.
        List<JsTreeNodeModel> result = Lists.newArrayList();

        if (useApprReception || useApprReference) {
            result = orgTreeWebService.getApprOrgDeptNodes(getSessionUser(), deptId, comIds, scope);
        } else {
            result = orgTreeWebService.getOrgDeptNodes(getSessionUser(), deptId, comIds, scope);
        }

        // Here the audit comes after the fetch, so a fetch that throws records nothing; this order
        // differs from the admin list handler.
        if (sessionContext.isSiteAdmin()) {
            auditManager.auditGetOrgDept(getSessionUser());
        }

        return result;
    }

    /**
     * Always uses the approval department-tree variant and takes no approval flags. scope defaults
     * to "dept".
     */
    @RequestMapping(value = "/organization/dept/tree", method = RequestMethod.GET)
    @ResponseBody
    public List<JsTreeNodeModel> getChildDeptTreeNodes(@RequestParam(value = "deptid", required = false) Long deptId,
                                                   @RequestParam(value = "companyIds[]", required = false) List<Long> companyIds,
                                                   @RequestParam(value = "scope", defaultValue = "dept") String scope) {

        List<Long> comIds = fillCompanyIdIfEmpty(companyIds);

        List<JsTreeNodeModel> result = Lists.newArrayList();

        // Replaces the placeholder list from the line above in every case.
        result = orgTreeWebService.getApprOrgDeptTreeNodes(getSessionUserId(), deptId, comIds, scope);

        if (sessionContext.isSiteAdmin()) {
            auditManager.auditGetOrgDept(getSessionUser());
        }

        return result;
    }

    /**
     * Paged keyword search over department nodes. withMultiCompany is a primitive boolean with no
     * default, so an absent parameter binds as false.
     */
    @RequestMapping(value = "/organization/dept/search", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<NodeSearchModel>> getSearchDeptNodes(@RequestParam(value = "deptid", required = false) Long deptId,
                                                                         @RequestParam(value = "companyIds[]", required = false) List<Long> companyIds,
                                                                         @RequestParam(value = "scope", defaultValue = "dept") String scope,
                                                                         @RequestParam(value = "keyword", required = false) String keyword,
                                                                         @RequestParam(value = "withMultiCompany", required = false) boolean withMultiCompany,
                                                                         @RequestParam(value = "page", defaultValue = "0") int page,
                                                                         @RequestParam(value = "offset", defaultValue = "50") int offset,
                                                                         @RequestParam(value = "useApprReception", required = false, defaultValue = "false") boolean useApprReception,
                                                                         @RequestParam(value = "useApprReference", required = false, defaultValue = "false") boolean useApprReference) {

        // "offset" is the page size, and results are sorted by name ascending. With the defaults,
        // page 0 and offset 50 ask for the first 50 matches.
        PageRequest pageable = PageUtil.createPage(page, offset, "asc", "name");
        List<Long> comIds = fillCompanyIdIfEmpty(companyIds);

        // The search uses the session user id and the resolved company ids; the approval flags are
        // not passed on.
        PageModel<NodeSearchModel> result = orgTreeWebService.getSearchOrgDeptNodes(getSessionUserId(), deptId, comIds, scope, withMultiCompany, keyword, pageable);

        if (sessionContext.isSiteAdmin()) {
            auditManager.auditGetOrgDept(getSessionUser());
        }

        // Unlike the tree handlers, the page is wrapped, so callers receive a ResponseWrapper
        // around a PageModel.
        return buildResponse(result);
    }

    /**
     * Multi-department variant of /organization/dept. It uses the session user id instead of the
     * session user object and otherwise follows the same approval-flag branching and audit.
     */
    @RequestMapping(value = "/organization/multi/dept", method = RequestMethod.GET)
    @ResponseBody
    public List<JsTreeNodeModel> getOrgChildDeptNodes(@RequestParam(value = "deptid", required = false) Long deptId,
                                                      @RequestParam(value = "companyIds[]", required = false) List<Long> companyIds,
                                                      @RequestParam(value = "scope", defaultValue = "dept") String scope,
                                                      @RequestParam(value = "useApprReception", required = false, defaultValue = "false") boolean useApprReception,
                                                      @RequestParam(value = "useApprReference", required = false, defaultValue = "false") boolean useApprReference) {

        List<Long> comIds = fillCompanyIdIfEmpty(companyIds);
        List<JsTreeNodeModel> result = Lists.newArrayList();

        if (useApprReception || useApprReference) {
            result = orgTreeWebService.getApprOrgMultiDeptNodes(getSessionUserId(), deptId, comIds, scope);
        } else {
            result = orgTreeWebService.getOrgMultiDeptNodes(getSessionUserId(), deptId, comIds, scope);
        }

        if (sessionContext.isSiteAdmin()) {
            auditManager.auditGetOrgDept(getSessionUser());
        }

        return result;
    }

    /**
     * When CollectionUtil.isEmtpy reports the list empty, returns a new one-element list holding
     * the session company id; otherwise returns the caller's list itself. For example, [] gives
     * [sessionCompanyId] and [3, 7] is returned unchanged.
     */
    private List<Long> fillCompanyIdIfEmpty(List<Long> companyIds) {
        List<Long> ids = companyIds;
        if (CollectionUtil.isEmtpy(ids)) {
            ids = Lists.newArrayList(getSessionCompanyId());
        }
        return ids;
    }

    /**
     * Takes no parameters and resolves the root department of the session company.
     */
    @RequestMapping(value = "/organization/root", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<SimpleDeptModel> getRootDept() {
        return buildResponse(deptWebService.getRootDeptByCompany(getSessionCompanyId()));
    }

    /**
     * The tree is built from the path deptId alone; this handler applies no session-based filter
     * itself.
     */
    @RequestMapping(value = "/department/tree/{deptId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<TreeNodeModel<SimpleDeptModel>> getDepartmentsTree(@PathVariable("deptId") Long deptId) {
        return buildResponse(deptWebService.getDeptTreeModel(deptId));
    }

    /**
     * Same as the tree endpoint above, but the service is asked for the descendant tree of deptId.
     */
    @RequestMapping(value = "/department/descendant/tree/{deptId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<TreeNodeModel<SimpleDeptModel>> getDepartmentsDescendantTree(@PathVariable("deptId") Long deptId) {
        return buildResponse(deptWebService.getDeptDescendantTree(deptId));
    }

    /**
     * The service receives the session user id with the flag false. The /managable endpoint sends
     * the same id with true.
     */
    @RequestMapping(value = "/department/descendant", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SimpleDeptModel>> getDepartmentsDescendant(@RequestParam(value = "deptid", required = false) Long deptId) {
        List<SimpleDeptModel> models = deptWebService.getDepartmentsDescendant(getSessionUserId(), false);
        return buildResponse(models);
    }

    /**
     * Uses the single-argument overload, so the descendants come from the path department rather
     * than from the session user.
     */
    @RequestMapping(value = "/department/descendant/{deptId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SimpleDeptModel>> getDepartmentsDescendantByDeptId(@PathVariable("deptId") Long deptId) {
        List<SimpleDeptModel> models = deptWebService.getDepartmentsDescendant(deptId);
        return buildResponse(models);
    }

    /**
     * Same as /department/descendant but with the flag set to true.
     */
    @RequestMapping(value = "/department/descendant/managable", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SimpleDeptModel>> getDepartmentsDescendantManagable() {
        List<SimpleDeptModel> models = deptWebService.getDepartmentsDescendant(getSessionUserId(), true);
        return buildResponse(models);
    }

    /**
     * Spring deserializes the posted CircleModel from the request body, and the session company id
     * is passed along with it.
     */
    @RequestMapping(value = "/org/circle/tree", method = RequestMethod.POST)
    @ResponseBody
    public List<JsTreeNodeModel> getTreeNodeByCircleByPost(@RequestBody CircleModel circleModel) throws JsonParseException,
            JsonMappingException, IOException {
        return orgTreeService.getTreeNodesByCircle(circleModel, getSessionCompanyId());
    }

    /**
     * Overloads the Java method name of the previous handler but is mapped to its own path.
     * keyword is required, and the "offset" parameter binds to size with a default of 20.
     */
    @RequestMapping(value = "/org/circle/tree/search", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<PageModel<NodeSearchModel>> getTreeNodeByCircleByPost(
            @RequestBody CircleModel circleModel, @RequestParam String keyword,
            @RequestParam(value = "page", defaultValue = "0") int page,
            @RequestParam(value = "offset", defaultValue = "20") int size)
            throws JsonParseException, JsonMappingException, IOException {
        // The session company is not passed here, unlike the tree endpoint without a keyword.
        return buildResponse(orgTreeService.getTreeNodesByCircle(circleModel, keyword, page, size));
    }

    @RequestMapping(value = "/org/circle/member", method = RequestMethod.POST)
    @ResponseBody
    public List<JsTreeNodeModel> getCircleMembersByPost(@RequestBody CircleModel circleModel) throws JsonParseException,
            JsonMappingException, IOException {
        // Returns member nodes for the posted circle, using only the body.
        return orgTreeService.getCircleMembers(circleModel);
    }

    /**
     * Returns every unspecified-department member of the session company in one wrapped page.
     */
    @RequestMapping(value = "/department/unspecified/members", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<DeptMemberModel>> getUnspecifiedDeptMembers() {
        List<DeptMemberModel> deptMembers = deptWebService.getUnspecifiedDeptMemberModels(getSessionCompanyId());
        // The fixed arguments 0 and 999 go to PageInfo with the list size as the third value, so
        // the page metadata always reports the full count.
        return buildResponse(new PageModel<DeptMemberModel>(deptMembers, new PageInfo(0, 999, deptMembers.size())));
    }

    @RequestMapping(value = "/department/unspecified/member/count", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<Long> getUnspecifiedDeptMemberCount() {
        // Only a count is returned, without loading the member models.
        Long deptMemberCount = deptWebService.getUnspecifiedDeptMemberCount(getSessionCompanyId());
        return buildResponse(deptMemberCount);
    }

    /**
     * Paged members of the department in the path. page defaults to 0 and "offset", used as the
     * page size, to 500; the service applies the sorting.
     */
    @RequestMapping(value = "/department/{id}/members", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<DeptMemberModel>> getMembers(
            @PathVariable(value = "id") Long id,
            @RequestParam(value = "page", required = false, defaultValue = "0") int page,
            @RequestParam(value = "offset", required = false, defaultValue = "500") int offset
    ) {
        PageModel<DeptMemberModel> deptMembers = deptWebService.getSortedDeptMemberModels(id, page, offset);
        return buildResponse(deptMembers);
    }

    @RequestMapping(value = "/department/orderconfig", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<DeptOrderConfigModel> getOrderConfig() {
        // The configuration is always looked up for the session company and cannot be requested
        // for another company.
        DeptOrderConfigModel deptOrderConfigModel = deptWebService.getOrderConfig(getSessionCompanyId());
        return buildResponse(deptOrderConfigModel);
    }

}
