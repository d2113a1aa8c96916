/*
 * Serves read-only department endpoints for the signed-in user: joined departments, department
 * lists and parent-child relations changed since a revision date, member sort settings, a
 * department profile, a sub-department check and a sorted member page. Each handler takes the
 * user, company or id from the session or request, calls deptWebService and wraps the result with
 * buildResponse. Where the client may pass companyId, a non-null value replaces the session user's
 * company, and otherwise the session company is used. Paged lists take either page/offset ints,
 * which default to 0 and 100 in most handlers, or a Spring Data Pageable with the same defaults.
 * The change-list handlers also hand buildResponse the current time.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.DeptAlterationModel;
import com.evladex.go.core.domain.model.DeptChildrenModel;
import com.evladex.go.core.domain.model.DeptMemberModel;
import com.evladex.go.core.domain.model.DeptOrderConfigModel;
import com.evladex.go.core.domain.model.DeptProfileModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleMyDeptModel;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * deptWebService and the session helpers such as getSessionUser and getSessionUserId are not
 * declared here, so they come from BaseDepartmentController.
 */
@Controller
public class DepartmentController extends BaseDepartmentController {

    @RequestMapping(method = RequestMethod.GET, value = "/department/list/joined")
    @ResponseBody
    public ResponseWrapper<List<SimpleMyDeptModel>> getDeptJoinedList() {
        // The departments are looked up by the session user's id, and no request parameter is
        // read.
        List<SimpleMyDeptModel> deptModels = deptWebService.getDeptMemberByUser(getSessionUser().getId());
        return buildResponse(deptModels);
    }

    @RequestMapping(method = RequestMethod.GET, value = "/departments/tiny")
    @ResponseBody
    public ResponseWrapper<List<DeptAlterationModel>> getDepartmentsAsChanged(
            @RequestParam(value = "rdate", required = false) Date dateAsRevision,
            @RequestParam(value = "page", required = false, defaultValue = "0") int page,
            @RequestParam(value = "offset", required = false, defaultValue = "100") int offset,
            @RequestParam(value = "companyId", required = false) Long companyId) {

        // A companyId in the request overrides the session user's company: ?companyId=7 reads
        // company 7, while no parameter reads the session company.
        Long targetCompanyId = getSessionUser().getCompanyId();
        if (companyId != null) {
            targetCompanyId = companyId;
        }

        // rdate is optional and may reach the service as null, while page and offset arrive as 0
        // and 100 when omitted.
        PageModel<DeptAlterationModel> deptList = deptWebService.getDepartmentsAsHistory(targetCompanyId,
                dateAsRevision, page, offset);
        // new Date() is taken after the service returns, so the time handed to buildResponse is
        // never earlier than the read.
        return buildResponse(deptList, new Date());
    }

    @GetMapping(value = "/departments/accessible")
    @ResponseBody
    public ResponseWrapper<List<DeptAlterationModel>> getDepartmentsByRevisionInCompanyGroup(@RequestParam(value = "rdate", required = false) Date dateAsRevision,
                                                                                             @PageableDefault(page = 0, size = 100) Pageable pageable) {
        // No company id is chosen here. The service gets the session user's id, the optional rdate
        // and the Pageable, which Spring binds from the page, size and sort parameters and
        // defaults to page 0 with 100 items.
        PageModel<DeptAlterationModel> deptList = deptWebService.getDepartmentsByRevisionInCompanyGroup(getSessionUserId(), dateAsRevision, pageable);
        return buildResponse(deptList, new Date());
    }

    @GetMapping(value = "/departments/members/order")
    @ResponseBody
    public ResponseWrapper<List<DeptOrderConfigModel>> getDeptMemberSortOrderConfig() {
        // The settings are looked up from the session user's id alone, and no request parameter is
        // read.
        List<DeptOrderConfigModel> companiesOrderConfig = deptWebService.getCompaniesOrderConfig(getSessionUserId());
        return buildResponse(companiesOrderConfig);
    }

    @GetMapping(value = "/departments/relation/accessible")
    @ResponseBody
    public ResponseWrapper<List<DeptChildrenModel>> getDepartmentChildrenByRevisionInCompanyGroup(@RequestParam(value = "companies", required = false) List<Long> companyIds,
                                                                                                  @RequestParam(value = "rdate", required = false) Date dateAsRevision,
                                                                                                  @PageableDefault(page = 0, size = 100) Pageable pageable) {
        // companies is optional, so companyIds is null when omitted, and a repeated or
        // comma-separated parameter binds to several ids.
        PageModel<DeptChildrenModel> deptMembers = deptWebService.getAllDepartmentChildren(getSessionUserId(), companyIds, dateAsRevision, pageable);
        return buildResponse(deptMembers, new Date());
    }

    @GetMapping(value = "/departments/relation/target")
    @ResponseBody
    public ResponseWrapper<List<Long>> getTargetCompanyIds(@RequestParam(value = "rdate", required = false) Date dateAsRevision) {
        // Only a list of ids comes back, with no page and no date, and rdate may be null.
        return buildResponse(deptWebService.getRelationChangedCompanyIds(getSessionUserId(), dateAsRevision));
    }

    @RequestMapping(method = RequestMethod.GET, value = "/departments/simple")
    @ResponseBody
    public ResponseWrapper<List<DeptAlterationModel>> getDepartments(@RequestParam(value = "page", required = false, defaultValue = "0") int page,
                                                                     @RequestParam(value = "offset", required = false, defaultValue = "100") int offset,
                                                                     @RequestParam(value = "companyId", required = false) Long companyId) {
        // This is the same fallback as the other handlers, done by reassigning the parameter: a
        // null companyId becomes the session user's company before the service call.
        if (companyId == null) {
            companyId = getSessionUser().getCompanyId();
        }

        // No rdate is read and no time is passed to buildResponse, unlike the change-list
        // handlers.
        return buildResponse(deptWebService.getNotDeletedDepartments(companyId, page, offset));
    }

    @RequestMapping(method = RequestMethod.GET, value = "/departments/children")
    @ResponseBody
    public ResponseWrapper<List<DeptChildrenModel>> getDeptMembersAsChanged(@RequestParam(value = "rdate", required = false) Date dateAsRevision,
                                                                            @RequestParam(value = "page", required = false, defaultValue = "0") int page,
                                                                            @RequestParam(value = "offset", required = false, defaultValue = "100") int offset,
                                                                            @RequestParam(value = "companyId", required = false) Long companyId) {

        // A request companyId wins, and a null one falls back to the session company, as in
        // /departments/tiny.
        Long targetCompanyId = (companyId != null) ? companyId : getSessionUser().getCompanyId();

        return buildResponse(deptWebService.getDeptMembersAsChanged(targetCompanyId, dateAsRevision, page, offset),
                new Date());
    }

    @RequestMapping(method = RequestMethod.GET, value = "/department/profile/{deptId}")
    @ResponseBody
    public ResponseWrapper<DeptProfileModel> getDeptProfile(@PathVariable("deptId") Long deptId) {
        // deptId is taken from the path as is and is the only input, so no session value is read.
        DeptProfileModel deptProfileModel = deptWebService.getDeptProfile(deptId);
        return buildResponse(deptProfileModel);
    }

    @RequestMapping(method = RequestMethod.GET, value = "/department/subdeptcheck")
    @ResponseBody
    public ResponseWrapper<Boolean> isSubDept() {
        // The answer depends only on the session user's id.
        return buildResponse(deptWebService.isSubDept(getSessionUserId()));
    }

    @RequestMapping(method = RequestMethod.GET, value = "/department/members/sorted")
    @ResponseBody
    public ResponseWrapper<List<DeptMemberModel>> getSortList(
        @RequestParam("deptId") Long deptId,
        @RequestParam(value = "page", defaultValue = "0") int page,
        @RequestParam(value = "offset", defaultValue = "20") int offset) {

        // deptId is required, so a request without it fails binding before this method runs. The
        // session company id goes along with it, and offset defaults to 20 here rather than 100.
        return buildResponse(deptWebService.getSortedDeptMemberModelsWithRepEmail(getSessionCompanyId(), deptId, page, offset));
    }
}
