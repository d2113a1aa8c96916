/*
 * Serves the version 1 open API for approval documents: fetching one document, listing the status
 * and actions of several, and creating a draft. Each handler takes the calling user's id from the
 * TokenUser argument and passes it with the request values to ApprDocumentOpenApiService, which
 * does the work. TokenUser is hidden from the generated Swagger docs with @ApiIgnore, so it is not
 * shown to clients as a parameter.
 */
package com.evladex.go.appr.openapi2.controller.api;

import com.evladex.go.appr.openapi2.model.DocActivityOpenApiModel;
import com.evladex.go.appr.openapi2.model.DocumentDraftV1Model;
import com.evladex.go.appr.openapi2.model.DocumentV1Model;
import com.evladex.go.appr.openapi2.service.ApprDocumentOpenApiService;
import com.evladex.go.core.openapi2.controller.api.OpenApi2V1Controller;
import com.evladex.go.oauth.domain.model.TokenUser;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.beans.ConstructorProperties;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 *
 * 전자결재 문서 컨트롤러 클래스
 * @package com.evladex.go.appr.openapi2.controller.api
 */

@RestController
@Api(tags = {"01.전자결재 - 문서 API"})
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"documentService"})))
public class ApprDocumentV1Controller extends OpenApi2V1Controller {

    // Only dependency, supplied through the Lombok constructor; the controller keeps no other
    // state.
    private final ApprDocumentOpenApiService documentService;

    /**
     * 결재문서 상세 조회
     * @param request
     * @param tokenUser
     * @param docId
     * @return DocumentV1Model 객체를 리턴한다.
     */
    @ApiOperation(value = "결재문서 조회", notes = "문서 아이디를 이용하여 결재문서의 상세정보를 조회합니다.")
    @GetMapping(path = "/approval/document/{docId}")
    public DocumentV1Model getDocument(
            HttpServletRequest request,
            @ApiIgnore TokenUser tokenUser,
            @ApiParam(value = "문서 아이디", required = true) @PathVariable(value = "docId") Long docId) {
        return documentService.getDocument(request, tokenUser.getId(), docId);
    }

    @ApiOperation(value = "결재문서 상태 및 결재액션 조회", notes = "문서 아이디를 이용하여 아이디에 해당하는 결재문서의 상태와 결재액션목록을 조회합니다.\n\n "
            + "조회권한이 없는 문서는 제외됨.")
    @GetMapping(value = "/approval/document/activities")
    public List<DocActivityOpenApiModel> getApprActivities(
            @ApiIgnore TokenUser tokenUser,
            @ApiParam(value = ",로 구분된 문서 아이디", required = true) @RequestParam(value = "docIds") String docIds) {

        // The ids stay as one comma-separated string, for example "10,11,12"; splitting and
        // converting them is left to the service.
        return documentService.getDocumentActivities(tokenUser.getId(), docIds);
    }

    @ApiOperation(value = "결재문서 생성"
            , notes = "결재문서를 임시저장 상태로 생성합니다."
            + " \n\n 요청한 formId에 해당하는 양식으로 제목, 본문등 요청받은 정보를 포함하여 문서를 생성합니다."
            + "\n\n요청된 정보 중 제목은 양식 내 div[data-id=appTitle]에 해당하는 영역을 치환하고, "
            + "본문은 div[data-id=appContent]에 해당하는 영역을 치환합니다."
            + "\n\n결재 양식에 해당하는 영역이 없는경우 요청한 제목, 본문내용은 무시되어 결재문서가 생성됩니다. "
            + "\n\n기안자가 겸직자인경우 기안자 정보는 대표부서 정보로 생성됩니다. "
            + "\n\n 해당 api를 통해 만들어진 결재문서 본문은 수정할 수 없습니다. "
            + "\n\n 첨부파일은 swagger ui의 버그로 인해 swagger에서는 지원하지 않지만 key가 files인 List<MultipartFile>형태로 보낼 수 있습니다.(postman, Talend API Tester등 활용) "
            + "\n\n callbackUrl이 Url Validation에 어긋나는 경우(예: 프로토콜이 없는경우) 무시됩니다."
            + "\n\n응답 결과는 임시저장 상태로 생성된 문서 상세보기 path로 다우오피스 기본 url에 이어 호출하면 문서 상세보기 화면으로 이동합니다.")
    @PostMapping(value = "/approval/document/create")
    public String createDocument(@ApiIgnore TokenUser tokenUser
            , @ModelAttribute DocumentDraftV1Model model) {

        // @ModelAttribute binds form or multipart fields, which is how attached files sent under
        // the key files reach the model alongside the title and body.
        Long docId = documentService.createDocument(tokenUser.getId(), model);
        // The result is a path, not a full URL: docId 1024 gives "/app/approval/document/1024",
        // which the client appends to the service's base URL to open the draft.
        return "/app/approval/document/" + docId;
    }
}
