/*
 * Exposes JSON endpoints for report folders: the session user's department folders, paged folder
 * lists by status, folder create/update/delete and status changes, favorites, and the ordering of
 * folders and separators inside a department. Each handler takes the user ID from the base
 * controller and hands the work to ReportWebService or ReportFolderService. The result is wrapped
 * with buildResponse, or an empty Response is returned. Status strings from the path or query are
 * turned into ReportFolder.Status through EnumerationUtil before any service call. Create and
 * update run the folder validator first, and several handlers map checked service exceptions to
 * BadRequestException or NotFoundException with a message key.
 */
package com.evladex.go.report.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.EnumerationUtil;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SeparableModel;
import com.evladex.go.core.domain.model.SeparatorModel;
import com.evladex.go.core.exception.NotFoundDepartmentException;
import com.evladex.go.report.domain.ReportFolder;
import com.evladex.go.report.domain.model.ReportDepartmentModel;
import com.evladex.go.report.domain.model.ReportFolderModel;
import com.evladex.go.report.exception.NotFoundReportException;
import com.evladex.go.report.exception.NotFoundReportFolderException;
import com.evladex.go.report.service.ReportFolderService;
import com.evladex.go.report.service.ReportWebService;
import com.evladex.go.report.validator.ReportFolderModelValidator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import static org.springframework.web.bind.annotation.RequestMethod.GET;
import static org.springframework.web.bind.annotation.RequestMethod.PUT;

@Controller
public class ReportFolderController extends BaseReportFolderController {

    @Autowired
    protected ReportFolderService folderService;
    @Autowired
    protected ReportWebService reportWebService;
    @Autowired
    protected ReportFolderModelValidator folderValidator;
    /**
     * Used only by alignSeparationNodes, to turn raw request maps into separator or folder models.
     */
    @Autowired
    protected ObjectMapper objectMapper;

    /**
     * 부서 리포트 목록 반환
     */
    @RequestMapping(value = "/report/department", method = GET)
    @ResponseBody
    public ResponseWrapper<List<ReportDepartmentModel>> getReportFolders() {
        // The session user's ID is the only input; which departments and reports come back is left
        // to the service.
        List<ReportDepartmentModel> folders = reportWebService.getReportByUser(getSessionUserId());
        return buildResponse(folders);
    }

    /**
     * 부서내에 상태별 문서함 조회
     */
    @RequestMapping(value = "/report/department/{id}/{status}", method = GET)
    @ResponseBody
    public ResponseWrapper<PageModel<ReportFolderModel>> getReportFolderByStatus(@PathVariable("id") Long deptId,
                                                                           @PathVariable("status") String status,
                                                                           @RequestParam(value = "page", defaultValue = "0") int page,
                                                                           @RequestParam(value = "offset", defaultValue = "20") int offset,
                                                                           @RequestParam(value = "property", defaultValue = "closedAt") String property,
                                                                           @RequestParam(value = "direction", defaultValue = "asc") String direction) {
        // Only the status is converted here; page, offset, sort property and direction pass
        // through unchanged, so the default sort is closedAt ascending.
        PageModel<ReportFolderModel> reports = reportWebService.getReportFolder(getSessionUserId(), deptId, EnumerationUtil.get(ReportFolder.Status.class, status), page, offset, property, direction);
        return buildResponse(reports);
    }

    @RequestMapping(value = "/report/folder/status/{status}", method = PUT)
    @ResponseBody
    public Response setReportFolderActive(@RequestBody IdsModel idsModel, @PathVariable("status") String status) {
        try {
            // One status is applied to every ID in the body; a ParseException becomes a bad
            // request and a missing report becomes a not-found error.
            folderService.setReportFolderStatus(getSessionUserId(), idsModel.getIds(), EnumerationUtil.get(ReportFolder.Status.class, status));
        } catch (ParseException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);

        } catch (NotFoundReportException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_REPORT, e);
        }
        // An empty Response means success; no folder data is returned.
        return new Response();
    }

    @RequestMapping(value = "/report/folder", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteReportFolder(@RequestBody IdsModel idsModel) {
        // No exception mapping here, so any failure from the service propagates unchanged.
        folderService.deleteReportFolder(getSessionUserId(), idsModel.getIds());
        return new Response();
    }

    @RequestMapping(value = "/report/folder/{id}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<ReportFolderModel> getReportFolderInfo(@PathVariable("id") Long reportFolderId) {
        try {
            ReportFolderModel reportFolderModel = reportWebService.getReportFolderInfo(getSessionUserId(), reportFolderId);
            return buildResponse(reportFolderModel);
        } catch (NotFoundReportFolderException e) {
            // A missing folder is reported as a bad request with NOT_FOUND_FOLDER, not through
            // NotFoundException as in the status change above.
            throw new BadRequestException(ExceptionMessageKey.NOT_FOUND_FOLDER, e);
        }
    }

    @RequestMapping(value = "/report/folder", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<ReportFolderModel> postReportFolder(@RequestBody ReportFolderModel reportFolderModel) {
        try {
            // Validation runs before creation, so a model the validator rejects throws
            // BadRequestException and nothing is created.
            validateFolder(reportFolderModel);
            ReportFolderModel newModel = reportWebService.createReportFolder(getSessionUserId(), reportFolderModel);
            return buildResponse(newModel);
        } catch (ParseException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    @RequestMapping(value = "/report/folder/{id}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<ReportFolderModel> putReportFolder(@PathVariable("id") Long folderId, @RequestBody ReportFolderModel reportFolderModel) {
        try {
            validateFolder(reportFolderModel);

            // The path ID selects the folder; the body supplies the new values.
            ReportFolderModel folderModel = reportWebService.updateReportFolder(getSessionUserId(), folderId, reportFolderModel);
            return buildResponse(folderModel);

        } catch (NotFoundReportFolderException e) {
            throw new BadRequestException(ExceptionMessageKey.NOT_FOUND_FOLDER, e);
        } catch (ParseException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (Exception e) {
            // This catch also takes the BadRequestException thrown by validateFolder and any other
            // runtime failure, and rewraps each in a new BadRequestException with the BAD_REQUEST
            // key.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    @RequestMapping(value = "/report/folder/subdept", method = GET)
    @ResponseBody
    public ResponseWrapper<PageModel<ReportFolderModel>> getSubDeptFolder(@RequestParam(value = "deptId", defaultValue = "all") String deptId,
                                                                           @RequestParam(value = "status", defaultValue = "active") String status,
                                                                           @RequestParam(value = "page", defaultValue = "0") int page,
                                                                           @RequestParam(value = "offset", defaultValue = "20") int offset,
                                                                           @RequestParam(value = "property", defaultValue = "closedAt") String property,
                                                                           @RequestParam(value = "direction", defaultValue = "desc") String direction) {
        try {
            String newProperty = "";
            // The sort key "department" is mapped to the nested "department.name"; any other value
            // is used as given. Example: property=department, direction=desc gives
            // "department.name desc".
            if ("department".equals(property)) {
                newProperty = "department.name";
            } else {
                newProperty = property;
            }
            // deptId stays a string that defaults to "all". The sort goes in as one "property
            // direction" string, unlike the separate property and direction arguments of the other
            // paged queries.
            PageModel<ReportFolderModel> reportFolders = reportWebService.getSubDeptFolder(getSessionUserId(), deptId, EnumerationUtil.get(ReportFolder.Status.class, status), page, offset, new String[]{newProperty + " " + direction});
            return buildResponse(reportFolders);
        } catch (NotFoundDepartmentException e) {
            throw new BadRequestException(ExceptionMessageKey.NOT_FOUND_DEPARTMENT, e);
        }
    }

    private void validateFolder(ReportFolderModel reportFolderModel) {
        // BindException collects the validator's errors under the name "folderModel". It is then
        // carried inside BadRequestException, so the field errors travel with the response.
        BindException errors = new BindException(reportFolderModel, "folderModel");
        folderValidator.validate(reportFolderModel, errors);
        if(errors.hasErrors()) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, errors);
        }
    }


    /**
     * 이용자의 즐겨찾기 문서함 목록 반환
     * @return 즐겨찾기 문서함 목록
     */
    @RequestMapping(value = "/report/folder/favorite", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<ReportFolderModel>> getFavoriteFolders() {
        // No session user ID is passed here, unlike the folder queries above.
        List<ReportFolderModel> favorites = reportWebService.getFavoriteFolders();
        return buildResponse(favorites);
    }


    /**
     * 즐겨찾기 문서함의 순서 수정
     * @param models 순서가 업데이트된 즐겨찾기 문서함 목록
     * @return 성공/실패여부를 포함한 응답 객체
     */
    @RequestMapping(value = "/report/folder/favorite", method = RequestMethod.PUT)
    @ResponseBody
    public Response alignFavoriteFolders(@RequestBody List<ReportFolderModel> models) {
        // The order of the list in the body is the order handed to the service; nothing is checked
        // here.
        reportWebService.alignFavoriteFolders(models);
        return buildOkResponse();
    }


    /**
     * 즐겨찾기 문서함 추가
     * @param folderId 즐겨찾기에 추가할 문서함 ID
     * @return 성공/실패여부를 포함한 응답 객체
     */
    @RequestMapping(value = "/report/folder/{folderId}/favorite", method = RequestMethod.POST)
    @ResponseBody
    public Response addFavorite(@PathVariable Long folderId) {
        try {
            // Any exception from the service, whatever its cause, becomes a bad request.
            reportWebService.addFavorite(folderId);
            return buildOkResponse();
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }


    /**
     * 즐겨찾기 문서함 삭제
     * @param folderId 즐겨찾기에서 삭제할 문서함 ID
     * @return 성공/실패여부를 포함한 응답 객체
     */
    @RequestMapping(value = "/report/folder/{folderId}/favorite", method = RequestMethod.DELETE)
    @ResponseBody
    public Response removeFavorite(@PathVariable Long folderId) {
        try {
            // Same mapping as addFavorite: every failure is reported as BAD_REQUEST.
            reportWebService.removeFavorite(folderId);
            return buildOkResponse();
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }


    /**
     * 부서별 문서함 목록 반환
     * @param deptId 부서 ID
     * @return 부서별 문서함 목록
     */
    @RequestMapping(value = "/report/folder/department/{deptId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<ReportDepartmentModel> getDepartmentFolders(@PathVariable Long deptId) {
        // No session user ID and no exception mapping; the department ID from the path is the only
        // input.
        ReportDepartmentModel departmentFolders = reportWebService.getDepartmentFolders(deptId);
        return buildResponse(departmentFolders);
    }


    /**
     * 부서별 문서함 및 분리자 순서 수정
     * @param deptId 부서 ID
     * @return 성공/실패여부를 포함한 응답 객체
     */
    @RequestMapping(value = "/report/folder/department/{deptId}", method = RequestMethod.PUT)
    @ResponseBody
    public Response alignSeparationNodes(@PathVariable Long deptId, @RequestBody List<Map<String, Object>> orderedSeparables) {
        // The body mixes separators and folders, so each element is kept as a raw map and typed by
        // hand.
        List<SeparableModel> orderedSeparableModels = new ArrayList<>();
        for(Map<String, Object> separable : orderedSeparables) {
            // An element with a "separator" key becomes a SeparatorModel and every other element
            // becomes a ReportFolderModel. Example: [{"separator":…},{"id":5}] gives
            // [SeparatorModel, ReportFolderModel], with request order kept.
            if(separable.containsKey("separator")) {
                orderedSeparableModels.add(objectMapper.convertValue(separable, SeparatorModel.class));
            } else {
                orderedSeparableModels.add(objectMapper.convertValue(separable, ReportFolderModel.class));
            }
        }
        // Both types are SeparableModel, so one list keeps their relative positions for the
        // service.
        reportWebService.alignSeparationNodes(deptId, orderedSeparableModels);
        return buildOkResponse();
    }

    /**
     * 이용자의 상태별 문서함 목록 반환
     */
    @RequestMapping(value = "/report/folder/status/{status}", method = GET)
    @ResponseBody
    public ResponseWrapper<PageModel<ReportFolderModel>> getReportFolderByStatus(@PathVariable("status") String status,
                                                                            @RequestParam(value = "page", defaultValue = "0") int page,
                                                                            @RequestParam(value = "offset", defaultValue = "20") int offset,
                                                                            @RequestParam(value = "property", defaultValue = "closedAt") String property,
                                                                            @RequestParam(value = "direction", defaultValue = "asc") String direction) {
        // Shares its path with the PUT status change and is told apart only by HTTP method. It has
        // no department filter, unlike the department overload above.
        PageModel<ReportFolderModel> reports = reportWebService.getReportFolder(getSessionUserId(), EnumerationUtil.get(ReportFolder.Status.class, status), page, offset, property, direction);
        return buildResponse(reports);
    }

    /**
     * 이용자의 문서함 종료 여부 확인
     *
     * @return 확인 결과
     */
    @RequestMapping(value = "/report/folder/closedcheck", method = GET)
    @ResponseBody
    public ResponseWrapper<Boolean> isFolderClosedCheck() {
        // The service's Boolean is wrapped as is.
        return buildResponse(folderService.isFolderClosedCheck(getSessionUserId()));
    }
}
