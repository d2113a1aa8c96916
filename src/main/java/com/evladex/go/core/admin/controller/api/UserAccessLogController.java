/*
 * Serves the admin endpoints for the user access log: a paged, filtered list for the session's
 * company, three option lists for UI combo boxes, and a CSV download. Each handler hands its work
 * to UserAccessLogService and, apart from the download, wraps the result with buildResponse
 * inherited from ApiController. Only the list endpoint also writes an audit entry, and it does so
 * after the query returns. Both services arrive through a Lombok-generated constructor.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.annotation.PageParamDefault;
import com.evladex.go.common.model.PageParamModel;
import com.evladex.go.common.util.ToExcelHelper;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.AccuracyOptionModel;
import com.evladex.go.core.domain.model.LoginEventOptionModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleClientOptionModel;
import com.evladex.go.core.domain.model.UserAccessLogModel;
import com.evladex.go.core.domain.model.UserAccessLogQueryInfo;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.core.service.UserAccessLogService;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor(onConstructor = @__({@ConstructorProperties({"accessLogService", "auditManager"})}))
public class UserAccessLogController extends ApiController implements ToExcelHelper {
    // Lombok's @NonNull on a final field makes the generated constructor throw
    // NullPointerException when this service is passed as null, so a missing dependency fails at
    // wiring time and not on the first request.
    @NonNull
    private final UserAccessLogService accessLogService;
    @NonNull
    private final AuditManagerForAdmin auditManager;

    /**
     * 이용자 접속 이력 전체 리스트를 조회한다.
     *
     * @param pageParamModel 페이지 관련 정보
     * @return 이용자 접속 이력 리스트
     */
    @GetMapping("/useraccesslog/list")
    public ResponseWrapper<List<UserAccessLogModel>> getUserAccessLog(@PageParamDefault(direction = "desc", property = "createdAt", offset = 20, page = 0) PageParamModel pageParamModel,
                                                                      @Validated @ModelAttribute UserAccessLogQueryInfo accessLogQueryInfo) {
        // The company id comes from the session, not from the request, so query parameters cannot
        // pick another company. With the declared PageParamDefault values, a request with no
        // paging parameters asks for page 0 of 20 rows, newest createdAt first.
        PageModel<UserAccessLogModel> logPage = accessLogService.getList(getSessionCompanyId(), pageParamModel, accessLogQueryInfo);

        // Auditing runs only after getList returns, so a query that throws leaves no audit entry.
        // It records the requested page number and the filter, not the returned rows.
        auditManager.auditGetUserAccessLog(getSessionUser(), pageParamModel.getPage(), accessLogQueryInfo);
        return buildResponse(logPage);
    }

    /**
     * 로그인 이벤트 유형 콤보박스에 채울 데이터를 반환한다.
     *
     * @return LoginEventOptionModel을 가진 리스트
     */
    @RequestMapping(value = "/useraccesslog/types/loginevent", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<LoginEventOptionModel>> getLoginEventTypes() {
        // Returns the service's option list as is, with no session or company argument, so every
        // admin gets the same list.
        List<LoginEventOptionModel> types = accessLogService.getLoginEventTypes();

        return buildResponse(types);
    }

    /**
     * 이용자 IP 위치 정보 유형을 반환한다.
     *
     * @return AccuracyOptionModel을 가진 리스트
     */
    @RequestMapping(value = "/useraccesslog/types/accuracy", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<AccuracyOptionModel>> getAccuracyTypes() {
        List<AccuracyOptionModel> types = accessLogService.getAccuracyTypes();

        return buildResponse(types);
    }

    /**
     * 클라이언트 유형을 반환한다. UI 콤보박스에 사용된다.
     *
     * @return SimpleClientOptionModel의 리스트
     */
    @RequestMapping(value = "/useraccesslog/types/client", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SimpleClientOptionModel>> getSimpleClientTypes() {
        List<SimpleClientOptionModel> types = accessLogService.getSimpleClientTypes();

        return buildResponse(types);
    }

    /**
     * 이용자 접속 이력을 CSV로 다운로드한다
     */
    @GetMapping("/useraccesslog/download")
    public void downloadUserAccessLog(
            @Validated @ModelAttribute UserAccessLogQueryInfo accessLogQueryInfo,
            HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The service writes the CSV straight into the servlet response, so nothing is returned.
        // Unlike the list endpoint, this download is not audited.
        accessLogService.downloadCsv(getSessionCompanyId(), accessLogQueryInfo, request, response);
    }
}
