/*
 * Serves the admin HTTP endpoints for departments and their memberships: paged lists and CSV
 * exports, creating, editing, moving, deleting and restoring departments, changing members' duty,
 * type and order, and CSV and Excel bulk imports with their job results. Most handlers take the
 * session user, delegate to DeptWebService or DeptExcelService, and rethrow service exceptions as
 * new ones that carry an ExceptionMessageKey and keep the original as cause. They then write an
 * audit entry before building the response. Because auditing follows the service call, a failed
 * operation throws before its audit entry. Downloads reuse the list calls with page 0 and offset
 * 65536 and pass the rows to buildCsvData.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.constants.CsvFieldConstants;
import com.evladex.go.core.controller.api.BaseDepartmentController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.AdminJob;
import com.evladex.go.core.domain.BaseEntity;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.DeptMember;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.AdminJobStatusModel;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.DeleteDeptModel;
import com.evladex.go.core.domain.model.DeptAmountModel;
import com.evladex.go.core.domain.model.DeptBoardStatModel;
import com.evladex.go.core.domain.model.DeptDetailModel;
import com.evladex.go.core.domain.model.DeptExcelModel;
import com.evladex.go.core.domain.model.DeptExcelResultModel;
import com.evladex.go.core.domain.model.DeptListModel;
import com.evladex.go.core.domain.model.DeptMemberModel;
import com.evladex.go.core.domain.model.DeptMemberMoveModel;
import com.evladex.go.core.domain.model.DeptMoveModel;
import com.evladex.go.core.domain.model.DeptOrderConfigModel;
import com.evladex.go.core.domain.model.DeptTotalCountModel;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.domain.model.SimpleDeptMemberModel;
import com.evladex.go.core.domain.model.SimpleDeptModel;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.core.exception.AlreadyExistDeptEmailException;
import com.evladex.go.core.exception.AlreadyExistDeptMemberException;
import com.evladex.go.core.exception.DeleteFailException;
import com.evladex.go.core.exception.NotFoundDepartmentException;
import com.evladex.go.core.exception.NotFoundDomainCodeException;
import com.evladex.go.core.exception.NotFoundMemberException;
import com.evladex.go.core.exception.NotFoundUserException;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.DeptExcelService;
import com.evladex.go.core.service.DeptWebService;
import com.evladex.go.core.service.UserWebService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Session lookups (getSessionUser, getSessionCompanyId, getSessionUserId), the response builders
 * and messageSourceHelper are inherited from BaseDepartmentController. The fields here are only
 * injected collaborators, so handlers share no per-request state and each request's data lives in
 * local variables.
 */
@Controller
public class DepartmentController extends BaseDepartmentController {

    /**
     * Main collaborator: almost every department and membership handler delegates to it, and it
     * also serves the CSV import jobs and their result files.
     */
    @Autowired
    private DeptWebService deptWebService;

    /**
     * Receives one call per audited action, always after the service call has returned, so its
     * entries reflect operations that did not throw.
     */
    @Autowired
    private AuditManagerForAdmin auditManager;

    /**
     * Used only to load the Company for the session's company id; the handlers then pass that
     * Company's getId() to the service.
     */
    @Autowired
    private CompanyService companyService;

    /**
     * Used only by deleteDept, to turn the session user id into the User entity that deleteDept
     * needs.
     */
    @Autowired
    private UserWebService userWebService;

    /**
     * Sets download headers and streams files for the Excel workbook and CSV failure downloads.
     */
    @Autowired
    private AttachFileHelper attachFileHelper;

    /**
     * Read only by downloadDeptOrgList, where the approval-pack license check chooses between two
     * export field sets.
     */
    @Autowired
    ConfigProvider configProvider;

    /**
     * Handles the Excel side: upload, re-upload, latest Excel job status, result workbooks and the
     * form and list workbooks.
     */
    @Autowired
    DeptExcelService deptExcelService;

    /**
     * Returns one page of the session company's departments. A null keyword selects the plain
     * list; any non-null keyword, even an empty string, selects the search call, which also gets
     * searchType. Defaults are page 0, offset 10, sorted by name ascending.
     */
    @RequestMapping(value = "/departments", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<DeptListModel>> getDeptList(@RequestParam(value = "page", required = false, defaultValue = "0") int page,
                                                                 @RequestParam(value = "offset", required = false, defaultValue = "10") int offset,
                                                                 @RequestParam(value = "property", required = false, defaultValue = "name") String sort,
                                                                 @RequestParam(value = "direction", required = false, defaultValue = "asc") String order,
                                                                 @RequestParam(value = "keyword", required = false) String keyword,
                                                                 @RequestParam(value = "searchtype", required = false) String searchType) {
        SessionUser actor = getSessionUser();
        // The query is scoped by the id of the Company loaded for the session's company id, not by
        // an id from the request, so clients cannot list another company's departments here.
        Company company = companyService.getCompanyById(actor.getCompanyId());
        PageModel<DeptListModel> deptList = null;

        try {
            if (keyword == null) {
                deptList = deptWebService.getDeptList(company.getId(), page, offset, sort, order);
            } else {
                deptList = deptWebService.getDeptListBySearch(company.getId(), page, offset, keyword, searchType, sort, order);
            }
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        // Only page, keyword and searchType are audited; the sort and offset are not. This line is
        // reached only when the lookup succeeded.
        auditManager.auditGetDepartments(actor, page, keyword, searchType);

        return buildResponse(deptList);
    }

    /**
     * CSV export of the same list as getDeptList. There are no page or offset parameters: page 0
     * and offset 65536 are fixed in both branches, and sort still defaults to name ascending.
     */
    @RequestMapping(value = "/departments/download", method = RequestMethod.GET, produces = {"text/csv", "application/json"})
    @ResponseBody
    public CsvResponse downloadDeptList(@RequestParam(value = "property", defaultValue = "name") String sort,
                                        @RequestParam(value = "direction", defaultValue = "asc") String order,
                                        @RequestParam(value = "keyword", required = false) String keyword,
                                        @RequestParam(value = "searchtype", required = false) String searchType) {
        SessionUser actor = getSessionUser();
        Company company = companyService.getCompanyById(actor.getCompanyId());
        PageModel<DeptListModel> deptList = null;

        try {
            if (keyword == null) {
                deptList = deptWebService.getDeptList(company.getId(), 0, 65536, sort, order);
            } else {
                deptList = deptWebService.getDeptListBySearch(company.getId(), 0, 65536, keyword, searchType, sort, order);
            }
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        auditManager.auditDownloadDepartments(actor, keyword, searchType);

        // Only the page content is exported; buildCsvData gets the rows, the message key
        // admin.dept.download.filename and the DEPARTMENTS_DOWNLOAD field constant.
        return buildCsvData(deptList.getContent(), "admin.dept.download.filename", CsvFieldConstants.DEPARTMENTS_DOWNLOAD);
    }

    /**
     * Lists the departments under department id. Unlike the company lists, one service method
     * serves both the plain and the search case, with searchType and keyword passed through and
     * possibly null. The default offset here is 20 rather than 10.
     */
    @RequestMapping(value = "/dept/children/{id}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<DeptListModel>> getChildrenDeptList(@PathVariable Long id,
                                                                 @RequestParam(value = "page", required = false, defaultValue = "0") int page,
                                                                 @RequestParam(value = "offset", required = false, defaultValue = "20") int offset,
                                                                 @RequestParam(value = "property", required = false, defaultValue = "name") String sort,
                                                                 @RequestParam(value = "direction", required = false, defaultValue = "asc") String order,
                                                                 @RequestParam(value = "keyword", required = false) String keyword,
                                                                 @RequestParam(value = "searchtype", required = false) String searchType) {
        SessionUser actor = getSessionUser();
        PageModel<DeptListModel> deptList = null;

        try {
            if (keyword == null) {
                deptList = deptWebService.getChildrenDeptList(id, page, offset, sort, order, searchType, keyword);
            } else {
                // Only in the keyword branch is the client's search type "master" renamed to
                // "masterName" before the service sees it. For example,
                // searchtype=master&keyword=abc reaches the service as masterName; every other
                // value, including null, is passed unchanged.
                String changeSearchType = searchType;
                if ("master".equals(searchType)) {
                    changeSearchType = "masterName";
                }
                deptList = deptWebService.getChildrenDeptList(id, page, offset, sort, order, changeSearchType, keyword);
            }

        } catch (IllegalAccessException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (InvocationTargetException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (NoSuchMethodException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        // The audit receives the client's original searchType, so "master" is logged as sent and
        // not as masterName.
        auditManager.auditGetChildrenDepartments(actor, page, keyword, searchType);

        return buildResponse(deptList);
    }

    /**
     * CSV variant of getChildrenDeptList. It applies the same master-to-masterName renaming and
     * exception mapping but always asks for page 0 with offset 65536.
     */
    @RequestMapping(value = "/dept/children/download/{id}", method = RequestMethod.GET, produces = {"text/csv", "application/json"})
    @ResponseBody
    public CsvResponse downloadChilderenDeptList( @PathVariable("id") Long id,
                                                  @RequestParam(value = "property", defaultValue = "name") String sort,
                                                  @RequestParam(value = "direction", defaultValue = "asc") String order,
                                                  @RequestParam(value = "keyword", required = false) String keyword,
                                                  @RequestParam(value = "searchtype", required = false) String searchType) {
        SessionUser actor = getSessionUser();
        PageModel<DeptListModel> deptList = null;

        try {
            if (keyword == null) {
                deptList = deptWebService.getChildrenDeptList(id, 0, 65536, sort, order, searchType, keyword);
            } else {
                String changeSearchType = searchType;
                if ("master".equals(searchType)) {
                    changeSearchType = "masterName";
                }
                deptList = deptWebService.getChildrenDeptList(id, 0, 65536, sort, order, changeSearchType, keyword);
            }
        } catch (IllegalAccessException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (InvocationTargetException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (NoSuchMethodException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        auditManager.auditDownloadChildrenDepartments(actor, keyword, searchType);

        // Uses the DEPARTMENTS_DOWNLOAD field constant like the company-wide export, but the
        // separate file name key admin.children.dept.download.filename.
        return buildCsvData(deptList.getContent(), "admin.children.dept.download.filename", CsvFieldConstants.DEPARTMENTS_DOWNLOAD);
    }


    /**
     * Creates a department in the session's company from the posted model and returns the model
     * the service produced instead of the request body.
     */
    @RequestMapping(value = "/department", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<SimpleDeptModel> createDept(@RequestBody SimpleDeptModel deptModel) {
        SessionUser actor = getSessionUser();
        Company company = companyService.getCompanyById(actor.getCompanyId());
        SimpleDeptModel resultDeptModel;

        try {
            resultDeptModel = deptWebService.createDept(company.getId(), deptModel);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        // The audit takes the name from the returned model, so it records whatever name the
        // service stored.
        auditManager.auditAddDepartment(actor, resultDeptModel.getName());

        return buildResponse(resultDeptModel);
    }

    /**
     * Updates department id from the posted model. A duplicate department email reported by the
     * service gets its own key, ALREADY_EXIST_DEPT_EMAIL; any other BadRequestException becomes
     * BAD_REQUEST.
     */
    @RequestMapping(value = "/department/{id}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<SimpleDeptModel> updateDept(@PathVariable Long id, @RequestBody SimpleDeptModel simpleDeptModel) {
        SessionUser actor = getSessionUser();
        SimpleDeptModel resultDeptModel;

        try {
            resultDeptModel = deptWebService.updateDept(id, simpleDeptModel);
        } catch (AlreadyExistDeptEmailException e) {
            throw new BadRequestException(ExceptionMessageKey.ALREADY_EXIST_DEPT_EMAIL, e);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        auditManager.auditModifyDepartment(actor, resultDeptModel.getName());

        return buildResponse(resultDeptModel);
    }

    /**
     * Sets the department's useOrderConfig flag from the path, e.g. PUT /department/12/true.
     * Spring converts the last segment to a boolean before the method runs. The change is audited
     * as an ordinary department modification.
     */
    @RequestMapping(value = "/department/{id}/{useOrderConfig}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<SimpleDeptModel> updateDeptSortFlag(@PathVariable Long id, @PathVariable boolean useOrderConfig) {
        SessionUser actor = getSessionUser();
        SimpleDeptModel resultDeptModel;
        try {
            resultDeptModel = deptWebService.updateDeptSortFlag(id, useOrderConfig);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        auditManager.auditModifyDepartment(actor, resultDeptModel.getName());

        return buildResponse(resultDeptModel);
    }

    /**
     * Moves department id under the target parent named in the body, at the body's sort order, and
     * audits it as a modification under the moved department's name.
     */
    @RequestMapping(value = "/department/{id}/move", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<SimpleDeptModel> moveDept(@PathVariable Long id, @RequestBody DeptMoveModel moveModel) {
        SessionUser actor = getSessionUser();
        SimpleDeptModel moveDept;
        try {
            moveDept = deptWebService.moveDept(id, moveModel.getTargetParentId(), moveModel.getSortOrder());
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        auditManager.auditModifyDepartment(actor, moveDept.getName());

        return buildResponse(moveDept);
    }

    @RequestMapping(value = "/department/{deptId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteDept(@PathVariable("deptId") long deptId) {
        // deleteDept takes a User entity rather than the SessionUser, so the acting user is loaded
        // first; a lookup failure there occurs before the try block and is not rewrapped.
        SessionUser actor = getSessionUser();
        User user = userWebService.getUser(actor.getId());
        String deptName;

        try {
            // The name is read before the delete so that the audit entry can carry it afterwards.
            // This lookup also runs before anything is removed.
            deptName = deptWebService.getActiveSimpleDeptModel(deptId).getName();
            deptWebService.deleteDept(deptId, user);
        } catch (NotFoundUserException e) {
            throw new NotFoundUserException(ExceptionMessageKey.NOT_FOUND_USER, e);
        } catch (DeleteFailException e){
            throw new DeleteFailException(ExceptionMessageKey.CAN_NOT_REMOVE_ROOT_DEPT, e);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        auditManager.auditDeleteDepartment(actor, deptName);

        return buildOkResponse();
    }

    /**
     * Sends the posted ids and the session user to resetDept. This handler writes no audit entry
     * of its own.
     */
    @RequestMapping(value = "/department/reset", method = RequestMethod.PUT)
    @ResponseBody
    public Response rollbackDept(@RequestBody IdsModel idsModel) {
        try {
            deptWebService.resetDept(getSessionUser(), idsModel.getIds());

        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        return buildOkResponse();
    }

    /**
     * Adds the user named in the body to department deptId; only getUserId is read from the body.
     * An existing membership maps to ALREADY_ADDED_MEMBER and a missing department to NOT_FOUND,
     * both caught ahead of the generic BadRequestException handler.
     */
    @RequestMapping(value = "/department/{deptId}/member", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<SimpleDeptMemberModel> addMember(@PathVariable long deptId, @RequestBody SimpleDeptMemberModel memberModel) {
        SessionUser actor = getSessionUser();
        SimpleDeptMemberModel deptMember;

        try {
            deptMember = deptWebService.addDeptMember(memberModel.getUserId(), deptId);
        } catch (AlreadyExistDeptMemberException e) {
            throw new AlreadyExistDeptMemberException(ExceptionMessageKey.ALREADY_ADDED_MEMBER, e);
        } catch (NotFoundDepartmentException e) {
            throw new NotFoundDepartmentException(ExceptionMessageKey.NOT_FOUND, e);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        // Audited with the name on the returned membership model.
        auditManager.auditAddDeptMember(actor, deptMember.getName());

        return buildResponse(deptMember);
    }

    /**
     * Bulk form of addMember. The whole IdsModel of user ids goes to the service together with the
     * session user, and the same three exception mappings apply. No audit entry is written here.
     */
    @RequestMapping(value = "/department/{deptId}/members", method = RequestMethod.POST)
    @ResponseBody
    public Response addMembers(@PathVariable long deptId, @RequestBody IdsModel userIds) {
        try {
            deptWebService.addDeptMembers(getSessionUser(), deptId, userIds);
        } catch (AlreadyExistDeptMemberException e) {
            throw new AlreadyExistDeptMemberException(ExceptionMessageKey.ALREADY_ADDED_MEMBER, e);
        } catch (NotFoundDepartmentException e) {
            throw new NotFoundDepartmentException(ExceptionMessageKey.NOT_FOUND, e);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        return buildOkResponse();
    }

    /**
     * Returns detail for one department. A missing department becomes a BadRequestException with
     * the NOT_FOUND key, whereas addMember keeps the NotFoundDepartmentException type.
     */
    @RequestMapping(value = "/department/{id}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<DeptDetailModel> getDept(@PathVariable("id") Long id) {
        SessionUser actor = getSessionUser();
        DeptDetailModel deptModel;

        try {
            deptModel = deptWebService.getDeptDetail(id);
        } catch (NotFoundDepartmentException e) {
            throw new BadRequestException(ExceptionMessageKey.NOT_FOUND, e);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        auditManager.auditGetDepartment(actor, deptModel.getName());

        return buildResponse(deptModel);
    }

    /**
     * Exports the members of department id as CSV. Members are loaded before the name, and the
     * name is used only for the audit entry.
     */
    @RequestMapping(value = "/department/{id}/members/download", method = RequestMethod.GET, produces = {"text/csv", "application/json"})
    @ResponseBody
    public CsvResponse csvDownloadMembers(@PathVariable("id") Long id) {
        SessionUser actor = getSessionUser();
        List<DeptMemberModel> deptMembers;
        String deptName;

        try {
            deptMembers = deptWebService.getDeptMembersAsCsvModel(id);
            deptName = deptWebService.getActiveSimpleDeptModel(id).getName();
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        auditManager.auditDownloadDeptMember(actor, deptName);

        return buildCsvData(deptMembers, "admin.dept.member.download.filename", CsvFieldConstants.DEPARTMENT_MEMBER_DOWNLOAD);
    }

    /**
     * Deletes department memberships by id. An empty id list is a bad request.
     */
    @RequestMapping(value = "/deptmember", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteMembers(@RequestBody IdsModel idsModel) {
        // Checked before any lookup because the first id is read below; without it an empty list
        // would fail on get(0) instead of returning BAD_REQUEST.
        if (idsModel.getIds().isEmpty()) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
        }
        SessionUser actor = getSessionUser();
        String memberName;
        int count;

        try {
            // The audit names only the first membership and counts the rest. For ids [5, 7, 9] it
            // logs the name of membership 5 with count 2; for a single id the count is 0.
            memberName = deptWebService.getDeptMember(idsModel.getIds().get(0)).getName();
            count = idsModel.getIds().size() - 1;

            // Deletion runs after the name lookup, so the lookup sees the membership before it is
            // removed.
            deptWebService.deleteDeptMembers(idsModel.getIds());
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        auditManager.auditDeleteDeptMember(actor, memberName, count);

        return buildOkResponse();
    }

    /**
     * Sets one membership's duty to the dutyId in the body. A missing membership maps to
     * NOT_FOUND_MEMBER and a missing duty code (NotFoundDomainCodeException) to NOT_FOUND.
     */
    @RequestMapping(value = "/deptmember/{memberId}/duty", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<SimpleDeptMemberModel> updateMemberDuty(@PathVariable long memberId, @RequestBody SimpleDeptMemberModel memberModel) {
        SessionUser actor = getSessionUser();
        SimpleDeptMemberModel deptMember;
        try {
            deptMember = deptWebService.updateDeptMemberDuty(memberId, memberModel.getDutyId());
        } catch (NotFoundMemberException e) {
            throw new NotFoundMemberException(ExceptionMessageKey.NOT_FOUND_MEMBER, e);
        } catch (NotFoundDomainCodeException e) {
            throw new NotFoundDomainCodeException(ExceptionMessageKey.NOT_FOUND, e);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        auditManager.auditModifyDeptMemberDuty(actor, deptMember.getName());

        return buildResponse(deptMember);
    }

    /**
     * Bulk duty change: the duty id comes from the path and the membership ids from the body. The
     * exception mapping matches updateMemberDuty, and the actor goes to the service instead of to
     * an audit call here.
     */
    @RequestMapping(value = "/deptmembers/duty/{duty}", method = RequestMethod.PUT)
    @ResponseBody
    public Response updateMembersDuty(@PathVariable Long duty, @RequestBody IdsModel deptMemberIds) {
        SessionUser actor = getSessionUser();
        try {
            deptWebService.updateDeptMembersDuty(actor, deptMemberIds, duty);
        } catch (NotFoundMemberException e) {
            throw new NotFoundMemberException(ExceptionMessageKey.NOT_FOUND_MEMBER, e);
        } catch (NotFoundDomainCodeException e) {
            throw new NotFoundDomainCodeException(ExceptionMessageKey.NOT_FOUND, e);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        return buildOkResponse();
    }

    /**
     * Sets one membership's type from the body's getType(); any BadRequestException becomes
     * BAD_REQUEST, and the change is audited under the member's name.
     */
    @RequestMapping(value = "/deptmember/{memberId}/type", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<SimpleDeptMemberModel> updateMemberType(@PathVariable long memberId, @RequestBody SimpleDeptMemberModel memberModel) {
        SessionUser actor = getSessionUser();
        SimpleDeptMemberModel deptMember;

        try {
            deptMember = deptWebService.updateDeptMemberType(memberId, memberModel.getType());
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        auditManager.auditModifyDeptMemberType(actor, deptMember.getName());

        return buildResponse(deptMember);
    }

    /**
     * Overload of updateMemberType for many memberships, reached by a different path; the type
     * string comes from the path and no audit entry is written here.
     */
    @RequestMapping(value = "/deptmembers/type/{type}", method = RequestMethod.PUT)
    @ResponseBody
    public Response updateMemberType(@PathVariable String type, @RequestBody IdsModel deptMemberIds) {
        SessionUser actor = getSessionUser();

        try {
            deptWebService.updateDeptMembersType(actor, deptMemberIds, type);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        return buildOkResponse();
    }

    /**
     * Passes the posted ids and deptId to changeMemberSortOrder and returns the list the service
     * produces. The audit entry carries only the actor, with no department or member names.
     */
    @RequestMapping(value = "/department/{deptId}/member/sortorder", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<List<SimpleDeptMemberModel>> changeMemberSortOrder(@PathVariable("deptId") Long deptId, @RequestBody IdsModel deptIdsModel) {
        SessionUser actor = getSessionUser();
        List<SimpleDeptMemberModel> members;

        try {
            members = deptWebService.changeMemberSortOrder(deptIdsModel.getIds(), deptId);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        auditManager.auditModifyDeptMember(actor);

        return buildResponse(members);
    }

    /**
     * Returns the service's boolean directly, with no exception mapping and no audit.
     */
    @RequestMapping(value = "/department/{id}/mastercheck", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<Boolean> isExistMaster(@PathVariable Long id) {
        boolean result = deptWebService.isExistMaster(id);
        return buildResponse(result);
    }

    /**
     * Moves one membership to targetDeptId at sortOrder. A missing member or department is
     * reported with its not-found key. Only those two exceptions are caught, so other
     * exceptions propagate without being rewrapped.
     */
    @RequestMapping(value = "/deptmember/{id}/move", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<DeptMemberModel> moveMember(@PathVariable("id") Long id, @RequestBody DeptMemberMoveModel moveModel) {
        SessionUser actor = getSessionUser();
        DeptMemberModel deptMember = null;
        try {
            deptMember = deptWebService.moveDeptMember(id, moveModel.getTargetDeptId(), moveModel.getSortOrder());
        } catch (NotFoundMemberException e) {
            throw new NotFoundMemberException(ExceptionMessageKey.NOT_FOUND_MEMBER, e);
        } catch (NotFoundDepartmentException e) {
            throw new NotFoundDepartmentException(ExceptionMessageKey.NOT_FOUND_DEPARTMENT, e);
        }
        // deptMember is always set at this point, because any exception from moveDeptMember leaves
        // the method; the two caught types are rethrown with their not-found keys.
        auditManager.auditUpdateDeptMember(actor, deptMember.getName());
        return buildResponse(deptMember);
    }

    /**
     * Bulk move of memberships into the department given in the path. Not-found cases map to
     * their not-found keys, the same as moveMember.
     */
    @RequestMapping(value = "/deptmembers/{id}/move", method = RequestMethod.PUT)
    @ResponseBody
    public Response moveMembers(@RequestBody IdsModel deptMemberIds, @PathVariable("id") Long deptId) {
        SessionUser actor = getSessionUser();

        try {
            // The membership ids come from the body and the target department from the path. The
            // actor goes to the service, and no audit entry is written here.
            deptWebService.moveDeptMembers(actor, deptMemberIds, deptId);
        } catch (NotFoundMemberException e) {
            throw new NotFoundMemberException(ExceptionMessageKey.NOT_FOUND_MEMBER, e);
        } catch (NotFoundDepartmentException e) {
            throw new NotFoundDepartmentException(ExceptionMessageKey.NOT_FOUND_DEPARTMENT, e);
        }

        return buildOkResponse();
    }

    /**
     * Removes every membership of the user behind membership id, not just that one membership. For
     * example, a user in departments 3 and 8 loses both memberships and the response holds the ids
     * 3 and 8.
     */
    @RequestMapping(value = "/deptmember/{id}/related", method = RequestMethod.DELETE)
    @ResponseBody
    public ResponseWrapper<List<Long>> removeMembers(@PathVariable("id") Long id) {
        User user = deptWebService.getUserByDeptMemberId(id);
        List<DeptMember> deptMembers = user.getDeptMembers();
        // The department ids are computed before the delete, from the same membership list that is
        // about to be removed.
        List<Long> deptIds =  DeptMember.mapToDepartmentIds(deptMembers);

        // Memberships are deleted by their entity ids through the same deleteDeptMembers call that
        // deleteMembers uses.
        deptWebService.deleteDeptMembers(deptMembers.stream().map(BaseEntity::getId).collect(Collectors.toList()));
        // Unlike deleteMembers, which subtracts one, the audit count here is the full number of
        // removed memberships, logged under the user's name.
        auditManager.auditDeleteDeptMember(getSessionUser(), user.getName(), deptMembers.size());

        return buildResponse(deptIds);
    }

    @RequestMapping(value = "/deletedepts", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<DeleteDeptModel>> getDeleteDeptList(@RequestParam(value = "page", required = false, defaultValue = "0") int page,
                                                                         @RequestParam(value = "offset", required = false, defaultValue = "10") int offset,
                                                                         @RequestParam(value = "property", required = false, defaultValue = "name") String sort,
                                                                         @RequestParam(value = "direction", required = false, defaultValue = "asc") String order,
                                                                         @RequestParam(value = "searchtype", required = false) String searchType,
                                                                         @RequestParam(value = "keyword", required = false) String keyword) {
        SessionUser actor = getSessionUser();
        PageModel<DeleteDeptModel> deleteDeptList = null;

        try {
            // Sort is sent as a single "property direction" string in a one-element array. The
            // defaults give {"name asc"}, and property=code&direction=desc gives {"code desc"}.
            deleteDeptList = deptWebService.getDeleteDepts(actor.getCompanyId(), searchType, keyword,
                    page, offset, new String[]{sort + " " + order});
        } catch (NotFoundMemberException e) {
            throw new NotFoundMemberException(ExceptionMessageKey.NOT_FOUND_MEMBER, e);
        } catch (NotFoundDepartmentException e) {
            throw new NotFoundDepartmentException(ExceptionMessageKey.NOT_FOUND_DEPARTMENT, e);
        } catch (IllegalAccessException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (InvocationTargetException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (NoSuchMethodException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }


        // Only the page number is audited; searchType and keyword are not passed to the audit.
        auditManager.auditGetDeleteDept(actor, page);

        return buildResponse(deleteDeptList);
    }

    /**
     * CSV form of getDeleteDeptList with the same sort string and exception mapping, fixed to page
     * 0 and offset 65536.
     */
    @RequestMapping(value = "/deletedepts/download", method = RequestMethod.GET, produces = {"text/csv", "application/json"})
    @ResponseBody
    public CsvResponse downloadDeleteDeptList(@RequestParam(value = "property", required = false, defaultValue = "name") String sort,
                                              @RequestParam(value = "direction", required = false, defaultValue = "asc") String order,
                                              @RequestParam(value = "searchtype", required = false) String searchType,
                                              @RequestParam(value = "keyword", required = false) String keyword) {
        SessionUser actor = getSessionUser();
        PageModel<DeleteDeptModel> deleteDeptList = null;

        try {
            deleteDeptList = deptWebService.getDeleteDepts(actor.getCompanyId(), searchType, keyword,
                    0, 65536, new String[]{sort + " " + order});
        } catch (NotFoundMemberException e) {
            throw new NotFoundMemberException(ExceptionMessageKey.NOT_FOUND_MEMBER, e);
        } catch (NotFoundDepartmentException e) {
            throw new NotFoundDepartmentException(ExceptionMessageKey.NOT_FOUND_DEPARTMENT, e);
        } catch (IllegalAccessException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (InvocationTargetException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (NoSuchMethodException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        auditManager.auditDownloadDeleteDept(actor);

        return buildCsvData(deleteDeptList.getContent(), "admin.dept.delete.download.filename", CsvFieldConstants.DELETE_DEPT_DOWNLOAD);
    }

    /**
     * Answers OK when duplicateDeptEmailId throws nothing. A duplicate becomes an
     * InternalServerErrorException with ALREADY_EXIST_DEPT_EMAIL, a different type from
     * updateDept's BadRequestException for the same key.
     */
    @RequestMapping(value = "/department/{id}/emailcheck", method = RequestMethod.GET)
    @ResponseBody
    public Response checkDeptEmail(@PathVariable("id") Long id,
                                     @RequestParam(value = "emailId", required = true) String emailId) {
        try {
            deptWebService.duplicateDeptEmailId(id, emailId);
        } catch (AlreadyExistDeptEmailException e){
            throw new InternalServerErrorException(ExceptionMessageKey.ALREADY_EXIST_DEPT_EMAIL, e);
        }

        return buildOkResponse();
    }

    /**
     * Returns a plain list for the requested page and offset rather than a PageModel. There is no
     * audit and no exception mapping, so service exceptions propagate as thrown.
     */
    @RequestMapping(value = "/department/{id}/amounts", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DeptAmountModel>> getDeptAmounts(@PathVariable("id") Long id,
                                                                 @RequestParam(value = "page", required = false, defaultValue = "0") int page,
                                                                 @RequestParam(value = "offset", required = false, defaultValue = "10") int offset,
                                                                 @RequestParam(value = "property", required = false, defaultValue = "name") String sort,
                                                                 @RequestParam(value = "direction", required = false, defaultValue = "asc") String order) {

        List<DeptAmountModel> amountModels = deptWebService.getDeptAmounts(id, page, offset, sort, order);

        return buildResponse(amountModels);
    }

    /**
     * Sort defaults to title here, while the paged amounts endpoint defaults to name. The
     * department name is looked up first, so the export stops before any amounts are read if that
     * lookup throws.
     */
    @RequestMapping(value = "/department/{id}/amounts/download", method = RequestMethod.GET, produces = {"text/csv", "application/json"})
    @ResponseBody
    public CsvResponse csvDownloadDeptAmounts(@PathVariable("id") Long id,
                                              @RequestParam(value = "property", required = false, defaultValue = "title") String sort,
                                              @RequestParam(value = "direction", required = false, defaultValue = "asc") String order) {
        SessionUser actor = getSessionUser();
        String deptName;
        List<DeptAmountModel> amountModels;

        try {
            deptName = deptWebService.getActiveSimpleDeptModel(id).getName();
            amountModels = deptWebService.getDeptAmounts(id, 0, 65536, sort, order);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        auditManager.auditDownloadDeptAmount(actor, deptName);

        return buildCsvData(amountModels, "admin.dept.amount.download.filename", CsvFieldConstants.DEPARTMENT_AMOUNTS_DOWNLOAD);
    }

    /**
     * A single service call covers both the search and the no-search case; keyword and searchType
     * are passed as given and may be null. Company scope comes from the session user's company id
     * directly, without loading the Company.
     */
    @RequestMapping(value = "/departments/board/stats", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<DeptBoardStatModel>> getDeptBoardStatList(@RequestParam(value = "page", required = false, defaultValue = "0") int page,
                                                                               @RequestParam(value = "offset", required = false, defaultValue = "10") int offset,
                                                                               @RequestParam(value = "property", required = false, defaultValue = "name") String sort,
                                                                               @RequestParam(value = "direction", required = false, defaultValue = "asc") String order,
                                                                               @RequestParam(value = "keyword", required = false) String keyword,
                                                                               @RequestParam(value = "searchtype", required = false) String searchType) {
        SessionUser actor = getSessionUser();
        PageModel<DeptBoardStatModel> boardStatModels;

        try{
            boardStatModels = deptWebService.getDeptBoardStatList(actor.getCompanyId(), page, offset, keyword, searchType, sort, order);
        } catch (BadRequestException e)  {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        auditManager.auditGetDeptBoardStat(actor, page, keyword, searchType);

        return buildResponse(boardStatModels);
    }

    /**
     * CSV form of getDeptBoardStatList, fixed to page 0 and offset 65536, audited with the search
     * terms only.
     */
    @RequestMapping(value = "/departments/board/stats/download", method = RequestMethod.GET, produces = {"text/csv", "application/json"})
    @ResponseBody
    public CsvResponse csvDownloadDeptBoardStatList(@RequestParam(value = "property", defaultValue = "name") String sort,
                                              @RequestParam(value = "direction", defaultValue = "asc") String order,
                                              @RequestParam(value = "keyword", required = false) String keyword,
                                              @RequestParam(value = "searchtype", required = false) String searchType) {
        SessionUser actor = getSessionUser();
        PageModel<DeptBoardStatModel> boardStatModels;

        try {
            boardStatModels = deptWebService.getDeptBoardStatList(actor.getCompanyId(), 0, 65536, keyword, searchType, sort, order);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        auditManager.auditDownloadDeptBoard(actor, keyword, searchType);

        return buildCsvData(boardStatModels.getContent(), "admin.dept.board.stat.download.filename", CsvFieldConstants.DEPARTMENT_BOARD_STAT_DOWNLOAD);
    }

    /**
     * Starts a department import from the uploaded file for the session company and user, with
     * writeType passed through from the path. An IOException becomes "Can't read csv file." and an
     * IllegalStateException is reported as "The job is already running.".
     */
    @RequestMapping(value="/departments/import/{writeType}", method = RequestMethod.POST)
    @ResponseBody
    public Response createDeptByCSV(@PathVariable String writeType, @RequestBody UploadAttachModel csvModel) {
        SessionUser actor = getSessionUser();

        try {
            deptWebService.createDeptByCSV(actor.getCompanyId(), actor.getId(), csvModel, writeType);
        } catch (IOException e) {
            throw new BadRequestException("Can't read csv file.", e);
        } catch (IllegalStateException e) {
            throw new BadRequestException("The job is already running.", e);
        }

        // Reached only after the service accepted the upload, so rejected imports are not audited.
        auditManager.auditAddDepartmentByCSV(actor);

        return Response.createSuccessResponse();
    }

    /**
     * Returns the latest CSV import job status for the session company and records the request
     * with auditDownloadDepartmentsCSV. The wrapper is constructed directly instead of through
     * buildResponse.
     */
    @RequestMapping(value = "/department/csv", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AdminJobStatusModel> getLatestJobStatus() {
        AdminJobStatusModel jobModel = deptWebService.getLatestJobStatus(getSessionCompanyId());

        auditManager.auditDownloadDepartmentsCSV(getSessionUser());

        return new ResponseWrapper<>(jobModel);
    }

    /**
     * Exports the department organisation list. keyword and searchType do not filter the rows;
     * they are only passed to the audit, which reuses auditDownloadDepartments.
     */
    @RequestMapping(value = "/departments/export", method = RequestMethod.GET, produces = {"text/csv", "application/json"})
    @ResponseBody
    public CsvResponse downloadDeptOrgList(@RequestParam(value = "property", defaultValue = "name") String sort,
                                        @RequestParam(value = "direction", defaultValue = "asc") String order,
                                        @RequestParam(value = "keyword", required = false) String keyword,
                                        @RequestParam(value = "searchtype", required = false) String searchType) {
        SessionUser actor = getSessionUser();
        Company company = companyService.getCompanyById(actor.getCompanyId());
        PageModel<SimpleDeptModel> deptList = null;

        try {
            deptList = deptWebService.getDeptOrgList(company.getId(), 0, 65536, sort, order);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        auditManager.auditDownloadDepartments(actor, keyword, searchType);
        // The license check picks the field constant: DEPARTMENTS_EXPORT_WITH_APPROVAL when
        // hasApprovalPackLicense() is true, otherwise DEPARTMENTS_EXPORT. The file name key is the
        // same either way.
        if(configProvider.hasApprovalPackLicense()) {
            return buildCsvData(deptList.getContent(), "admin.dept.download.filename", CsvFieldConstants.DEPARTMENTS_EXPORT_WITH_APPROVAL);
        } else {
            return buildCsvData(deptList.getContent(), "admin.dept.download.filename", CsvFieldConstants.DEPARTMENTS_EXPORT);
        }
    }

    /**
     * Membership counterpart of createDeptByCSV, with the same writeType pass-through and the same
     * IOException and IllegalStateException messages.
     */
    @RequestMapping(value="/deptmember/import/{writeType}", method = RequestMethod.POST)
    @ResponseBody
    public Response createDeptMemberByCSV(@PathVariable String writeType, @RequestBody UploadAttachModel csvModel) {
        SessionUser actor = getSessionUser();

        try {
            deptWebService.createDeptMemberByCSV(actor.getCompanyId(), actor.getId(), csvModel, writeType);
        } catch (IOException e) {
            throw new BadRequestException("Can't read csv file.", e);
        } catch (IllegalStateException e) {
            throw new BadRequestException("The job is already running.", e);
        }

        auditManager.auditAddDeptMemberByCSV(actor);

        return Response.createSuccessResponse();
    }

    /**
     * Exports all memberships of the session company. keyword and searchType only reach the audit,
     * which is the same auditDownloadDepartments call used by the department exports.
     */
    @RequestMapping(value = "/deptmember/export", method = RequestMethod.GET, produces = {"text/csv", "application/json"})
    @ResponseBody
    public CsvResponse downloadDeptMemberList(@RequestParam(value = "property", defaultValue = "name") String sort,
                                           @RequestParam(value = "direction", defaultValue = "asc") String order,
                                           @RequestParam(value = "keyword", required = false) String keyword,
                                           @RequestParam(value = "searchtype", required = false) String searchType) {
        SessionUser actor = getSessionUser();
        Company company = companyService.getCompanyById(actor.getCompanyId());
        PageModel<SimpleDeptMemberModel> deptMemberList = null;

        try {
            deptMemberList = deptWebService.getDeptMemberList(company.getId(), 0, 65536, sort, order);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        auditManager.auditDownloadDepartments(actor, keyword, searchType);

        return buildCsvData(deptMemberList.getContent(), "admin.dept.member.download.filename", CsvFieldConstants.DEPARTMENT_MEMBER_EXPORT);
    }

    /**
     * Hands the Excel upload to DeptExcelService with the session company and user ids and answers
     * OK once the service returns. There is no exception mapping or audit here.
     */
    @RequestMapping(value = "/department/excel/upload", method = RequestMethod.POST)
    @ResponseBody
    public Response uploadDepartment(@RequestBody UploadAttachModel excelModel) {
        deptExcelService.uploadDepartmentByExcel(getSessionCompanyId(), getSessionUserId(), excelModel);
        return buildOkResponse();
    }

    /**
     * Returns the latest Excel job status from DeptExcelService; that job is separate from the CSV
     * job served by getLatestJobStatus.
     */
    @RequestMapping(value = "/department/excel/result", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AdminJobStatusModel> getLatestExcelUploadJobStatus() {
        Long companyId = getSessionUser().getCompanyId();
        AdminJobStatusModel jobModel = deptExcelService.getLatestJobStatus(companyId);
        return new ResponseWrapper<>(jobModel);
    }

    @RequestMapping(value = "/department/excel/download/result/all", method = RequestMethod.GET)
    @ResponseBody
    public void downloadLatestJobResult(HttpServletResponse response) {
        SessionUser actor = getSessionUser();
        AdminJobStatusModel job = deptExcelService.getLatestJobStatus(actor.getCompanyId());
        // The result is served only when the latest Excel job has a status and that status is
        // finished; a null or unfinished status is rejected with ALREADY_EXIST_PROGRESS. The null
        // test must stay first so that isFinished is never called on null.
        if (job.getJobStatus() != null && job.getJobStatus().isFinished()) {
            // The file for the job id writes itself into the servlet response, so this method
            // returns nothing.
            deptExcelService.getJobResultExcelFile(job.getJobId()).writeFile(response);
            return;
        } else {
            throw new BadRequestException(ExceptionMessageKey.ALREADY_EXIST_PROGRESS);
        }
    }

    @RequestMapping(value = "/department/excel/download/result/fail", method = RequestMethod.GET)
    @ResponseBody
    public void downloadLatestFailJobResult(HttpServletResponse response) {
        SessionUser actor = getSessionUser();
        AdminJobStatusModel job = deptExcelService.getLatestJobStatus(actor.getCompanyId());

        // Same readiness rule as downloadLatestJobResult, but only the failed rows' workbook is
        // written.
        if (job.getJobStatus() != null && job.getJobStatus().isFinished()) {
            deptExcelService.getJobResultFailsExcelFile(job.getJobId()).writeFile(response);
            return;
        } else {
            throw new BadRequestException(ExceptionMessageKey.ALREADY_EXIST_PROGRESS);
        }
    }

    @RequestMapping(value = "/department/excel/result/all", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DeptExcelResultModel>> downloadLatestJobResultList() {
        SessionUser actor = getSessionUser();
        AdminJobStatusModel job = deptExcelService.getLatestJobStatus(actor.getCompanyId());
        // JSON form of the full Excel result, with the same non-null and finished precondition.
        if (job.getJobStatus() != null && job.getJobStatus().isFinished()) {
            return buildResponse(deptExcelService.getJobResultModel(job.getJobId()));
        } else {
            throw new BadRequestException(ExceptionMessageKey.ALREADY_EXIST_PROGRESS);
        }
    }

    @RequestMapping(value = "/department/excel/result/fail", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DeptExcelResultModel>> downloadLatestFailJobResultList() {
        SessionUser actor = getSessionUser();
        AdminJobStatusModel job = deptExcelService.getLatestJobStatus(actor.getCompanyId());
        // JSON form of the failed rows only, guarded the same way.
        if (job.getJobStatus() != null && job.getJobStatus().isFinished()) {
            return buildResponse(deptExcelService.getJobResultFailsModel(job.getJobId()));
        } else {
            throw new BadRequestException(ExceptionMessageKey.ALREADY_EXIST_PROGRESS);
        }
    }

    /**
     * Takes corrected rows directly as a JSON list, rather than a file, and passes them with the
     * session company and user ids to reuploadDepartment.
     */
    @RequestMapping(value = "/department/excel/reupload", method = RequestMethod.POST)
    @ResponseBody
    public Response reuploadDepartment(@RequestBody List<DeptExcelModel> deptExcelModels) {
        deptExcelService.reuploadDepartment(getSessionCompanyId(), getSessionUserId(), deptExcelModels);
        return buildOkResponse();
    }

    @RequestMapping(value = "/departments/excel/download", method = RequestMethod.GET)
    public void getDeptListExcel(HttpServletRequest req, HttpServletResponse res) {
        // The file name is the admin.activity.dept.list message, an underscore, today's date as
        // eight digits in yyyyMMdd from Joda's DateTime in the default zone, and ".xlsx".
        String fileName = messageSourceHelper.getMessage("admin.activity.dept.list") + "_" + new DateTime().toString("yyyyMMdd") + ".xlsx";
        try {
            // Headers are set before anything is written to the output stream; once the workbook
            // write commits the response, headers can no longer be changed.
            attachFileHelper.setDownloadResponseHeader(fileName, req, res);
            deptExcelService.getDeptListDaouWorkBook(getSessionUser().getCompanyId()).write(res.getOutputStream());
        } catch (IOException e) {
            // Any IOException from the header setup or the write becomes an
            // InternalServerErrorException.
            throw new InternalServerErrorException("Failure to stream result file : IOException!!", e);
        }
    }

    /**
     * Serves the empty upload form workbook. Unlike getDeptListExcel, an IOException propagates
     * from this method instead of being wrapped.
     */
    @RequestMapping(value = "/departments/excel/download/form", method = RequestMethod.GET)
    public void getDeptUploadFormExcel(HttpServletRequest req, HttpServletResponse res) throws IOException {
        attachFileHelper.setDownloadResponseHeader(messageSourceHelper.getMessage("upload.form.dept.file.name"), req, res);
        deptExcelService.getDeptUploadFormDaouWorkBook().write(res.getOutputStream());
    }

    @RequestMapping(value = "/dept/import/result/fail/download", method = RequestMethod.GET)
    public void downloadLatestJobResultFails(HttpServletRequest request, HttpServletResponse response) {
        SessionUser actor = getSessionUser();
        // Uses the latest CSV import job from DeptWebService, not the Excel job from
        // DeptExcelService.
        AdminJobStatusModel job = deptWebService.getLatestJobStatus(actor.getCompanyId());
        AdminJob.JobStatus status = job.getJobStatus();

        // Refuses to build the failure file until the job has finished.
        if (!status.isFinished()) {
            throw new BadRequestException("Not ready to download csv batch result.");
        }

        File file;
        try {
            // The failure file is produced from the job's id and name; a failure to save it is
            // reported as a bad request.
            file = deptWebService.getJobResultFailsAsFile(job.getJobId(), job.getJobName());
        } catch (IOException e) {
            throw new BadRequestException("Failure to save result file.", e);
        }
        // The job's start time is formatted as yyyy-MM-dd_HH-mm and passed with the
        // admin.user.csv.fail.download.filename key to build the download name.
        String fileDate = new SimpleDateFormat("yyyy-MM-dd_HH-mm").format(job.getStartedAt());
        String fileName = messageSourceHelper.getMessage("admin.user.csv.fail.download.filename", fileDate);
        try {
            // The file's own length is passed along with it for the response.
            attachFileHelper.responseFile(request, response, file, fileName, file.length());
        } catch (IOException e) {
            throw new BadRequestException("Failure to stream result file.", e);
        }

        // Audited only after the file was streamed, so a failed stream leaves no audit entry.
        auditManager.auditDownloadDeptMemberCSV(actor);
    }

    @RequestMapping(value = "/dept/import/result/fail/delete", method = RequestMethod.GET)
    public void deleteLatestJobResultFails(HttpServletRequest request, HttpServletResponse response) {
        SessionUser session = getSessionUser();
        AdminJobStatusModel job = deptWebService.getLatestJobStatus(session.getCompanyId());
        AdminJob.JobStatus status = job.getJobStatus();

        // The latest CSV job must be finished before its results are deleted; unlike the download,
        // nothing is streamed or audited here.
        if (!status.isFinished()) {
            throw new BadRequestException("Not ready to delete csv batch result.");
        }

        try{
            deptWebService.deleteAdminJob(session.getCompanyId(), job);
        } catch (DeleteFailException e){
            throw new DeleteFailException(ExceptionMessageKey.CAN_NOT_REMOVE_ROOT_DEPT, e);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    /**
     * Has no finished check, unlike the delete endpoint: the latest job is passed to
     * cancelledAdminJob in whatever state it is.
     */
    @RequestMapping(value = "/dept/import/result/fail/cancel", method = RequestMethod.GET)
    public void cancelLatestJobResultFails(HttpServletRequest request, HttpServletResponse response) {
        SessionUser session = getSessionUser();
        AdminJobStatusModel job = deptWebService.getLatestJobStatus(session.getCompanyId());

        try{
            deptWebService.cancelledAdminJob(session.getCompanyId(), job);
        } catch (DeleteFailException e){
            throw new DeleteFailException(ExceptionMessageKey.CAN_NOT_REMOVE_ROOT_DEPT, e);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    /**
     * Answers OK when duplicateDeptCode throws nothing. A duplicate code is signalled by that
     * method as AlreadyExistDeptEmailException and answered with ALREADY_EXIST_DEPT_CODE in an
     * InternalServerErrorException.
     */
    @RequestMapping(value = "/department/{id}/codecheck", method = RequestMethod.GET)
    @ResponseBody
    public Response checkDeptCode(@PathVariable("id") Long id,
                                  @RequestParam(value = "code", required = true) String code) {
        try {
            deptWebService.duplicateDeptCode(id, code);
        } catch (AlreadyExistDeptEmailException e) {
            throw new InternalServerErrorException(ExceptionMessageKey.ALREADY_EXIST_DEPT_CODE, e);
        }
        return buildOkResponse();
    }

    @RequestMapping(value = "/department/{id}/aliascheck", method = RequestMethod.GET)
    @ResponseBody
    public Response checkDeptAlias(@PathVariable("id") Long id,
                                  @RequestParam(value = "alias", required = true) String alias) {
        return buildOkResponse();
    }

    /**
     * Returns the deleted-department totals for the session company.
     */
    @RequestMapping(value = "/department/delete", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<DeptTotalCountModel> getDeleteDeptsInfo() {
        DeptTotalCountModel model = deptWebService.deleteDeptsInfo(getSessionCompanyId());
        return buildResponse(model);
    }

    /**
     * Passes the session user id along with the department id to the service; no audit entry is
     * written.
     */
    @RequestMapping(value = "/department/{id}/delete", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<DeleteDeptModel> getDeleteDeptInfo(@PathVariable("id") Long deptId) {
        DeleteDeptModel model = deptWebService.getDeleteDeptInfo(getSessionUserId(), deptId);
        return buildResponse(model);
    }

    /**
     * Edits a deleted department, with the same duplicate-email and BAD_REQUEST mapping as
     * updateDept, and audits it as a modification.
     */
    @RequestMapping(value = "/department/{id}/delete", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<DeleteDeptModel> updateDeletedDept(@PathVariable Long id, @RequestBody DeleteDeptModel model) {
        SessionUser actor = getSessionUser();
        DeleteDeptModel dept;

        try {
            dept = deptWebService.updateDeletedDept(id, model);
        } catch (AlreadyExistDeptEmailException e) {
            throw new BadRequestException(ExceptionMessageKey.ALREADY_EXIST_DEPT_EMAIL, e);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        auditManager.auditModifyDepartment(actor, dept.getName());

        return buildResponse(dept);
    }


    /**
     * Removes attachments of the listed departments on behalf of the session user; no audit entry
     * or exception mapping here.
     */
    @RequestMapping(value = "/department/delete/attach", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteDepartmentAttachData(@RequestBody IdsModel idsModel) {
        deptWebService.deleteDeptAttachFile(getSessionUserId(), idsModel.getIds());
        return buildOkResponse();
    }

    /**
     * Permanently removes the listed deleted departments on behalf of the session user, with no
     * audit entry or exception mapping here.
     */
    @RequestMapping(value = "/department/complate/delete", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteDeletedDept(@RequestBody IdsModel idsModel) {
        deptWebService.deleteDeletedDept(getSessionUserId(), idsModel.getIds());
        return buildOkResponse();
    }

    /**
     * Saves the order configuration for the session company and echoes the posted model back, not
     * a copy read back after saving.
     */
    @RequestMapping(value = "/department/orderconfig", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<DeptOrderConfigModel> saveOrderConfig(@RequestBody DeptOrderConfigModel orderConfig) {
        deptWebService.saveOrderConfig(getSessionCompanyId(), orderConfig);
        return buildResponse(orderConfig);
    }

    @RequestMapping(value = "/department/changed/member", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SimpleDeptModel>> getDeptAsChangedMember(@RequestParam(value = "rdate", required = false) String dateAsRevision,
                                                                         @RequestParam(value = "companyId", required = false) Long companyId) {
        // The query always uses the session company; the optional companyId parameter never
        // selects another company.
        Long targetCompanyId = getSessionUser().getCompanyId();

        // A supplied companyId must equal the session company, otherwise the request fails with
        // BAD_REQUEST; when it is omitted, the check is skipped.
        if (companyId != null && !companyId.equals(targetCompanyId)) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
        }
        // rdate is passed as the raw string, possibly null, for the service to interpret.
        List<SimpleDeptModel> changed = deptWebService.getDeptAsChangedMember(targetCompanyId, dateAsRevision);
        return buildResponse(changed);
    }

}
