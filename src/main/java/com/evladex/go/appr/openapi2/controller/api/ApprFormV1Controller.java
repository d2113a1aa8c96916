/*
 * Lists the approval forms available to the calling user in the version 1 open API. The only
 * endpoint passes the TokenUser id to ApprFormOpenApiService and returns its models unchanged; per
 * the operation notes, a formId from this list is what the document creation endpoint expects.
 */
package com.evladex.go.appr.openapi2.controller.api;

import com.evladex.go.appr.openapi2.model.ApprFormV1Model;
import com.evladex.go.appr.openapi2.service.ApprFormOpenApiService;
import com.evladex.go.core.openapi2.controller.api.OpenApi2V1Controller;
import com.evladex.go.oauth.domain.model.TokenUser;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 *
 * 전자결재 양식 컨트롤러 클래스
 * @package com.evladex.go.appr.openapi2.controller.api
 */
@RestController
@Api(tags = {"01.전자결재 - 양식 API"})
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"formService"})))
public class ApprFormV1Controller extends OpenApi2V1Controller {
    private final ApprFormOpenApiService formService;

    /**
     * 결재양식 목록 조회
     *
     * @param tokenUser
     * @return ApprFormV1Model 목록을 리턴한다.
     */
    @ApiOperation(value = "결재양식 조회", notes = "회사에서 사용되고있는 결재양식 목록을 조회합니다.\n\n"
            + "조회된 양식 정보중 formId를 결재문서 생성 요청에서 활용합니다.")
    @GetMapping("/approval/accessible/forms")
    public List<ApprFormV1Model> getForm (
            @ApiIgnore TokenUser tokenUser) {
        // The user id is the only input, so which forms count as accessible is decided entirely
        // inside the service.
        return formService.getAccessibleForms(tokenUser.getId());
    }

}
