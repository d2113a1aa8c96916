/*
 * Serves the version-1 applet endpoints. It lists templates and favourite, managed and accessible
 * applets, and creates an applet from a template or from another applet. It also reads, updates
 * and deletes an applet's base info, and reads its input form. Each handler passes the caller's id
 * from the injected TokenUser, plus path ids, a sort key or a request body, to
 * AppletOpenApiService and returns its result unchanged, so rules on access, copying and
 * validation live in that service. The document endpoints' notes limit writes to form items marked
 * editable in the form that getForm returns.
 */
package com.evladex.go.works.openapi2.controller.api;

import com.evladex.go.core.openapi2.controller.api.OpenApi2V1Controller;
import com.evladex.go.oauth.domain.model.TokenUser;
import com.evladex.go.openapi.model.Response;
import com.evladex.go.works.openapi2.model.AppletBaseV1Model;
import com.evladex.go.works.openapi2.model.AppletCreateV1Model;
import com.evladex.go.works.openapi2.model.AppletCreateWithTemplateV1Model;
import com.evladex.go.works.openapi2.model.AppletFormV1Model;
import com.evladex.go.works.openapi2.model.AppletUpdateV1Model;
import com.evladex.go.works.openapi2.model.AppletV1Model;
import com.evladex.go.works.openapi2.model.WorksTemplateV1Model;
import com.evladex.go.works.openapi2.service.AppletOpenApiService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * Works 앱 API
 */
@RestController
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"appletService"})))
@Api(tags = "05.Works - 앱 API")
public class AppletV1Controller extends OpenApi2V1Controller {

    // Final and set only through the Lombok all-args constructor, named appletService for
    // constructor injection.
    private final AppletOpenApiService appletService;

    @ApiOperation(value = "샘플 앱(템플릿) 목록 조회", notes = "예시웨어에서 제공하는 기본 샘플앱과 " +
            "가져오기 기능을 통해 등록된 샘플앱 목록을 조회합니다.\n\n " +
            "해당 샘플앱(템플릿)의 정보를 이용하여 앱 생성을 할 수 있습니다.")
    @GetMapping("/works/templates")
    public List<WorksTemplateV1Model> getCopyableApplets(@ApiIgnore TokenUser tokenUser,
                                                         @ApiParam("정렬기준 - name: 가나다순, last: 최근열어본순") @RequestParam(required = false, defaultValue = "name") String orderBy) {
        // orderBy defaults to name and is passed as sent. The notes list name and last, but other
        // values are not filtered here, unlike the sort check in the document controller.
        return appletService.getAllTemplates(tokenUser.getId(), orderBy);
    }

    @ApiOperation(value = "즐겨찾는앱 목록 조회", notes = "즐겨찾는앱으로 설정된 앱 목록을 조회합니다.")
    @GetMapping("/works/applets/favorites")
    public List<AppletV1Model> getFavoriteApplets(@ApiIgnore TokenUser tokenUser) {
        // Takes no sort parameter, so the order is whatever the service returns.
        return appletService.getFavoriteApplets(tokenUser.getId());
    }

    @ApiOperation(value = "운영중인 앱 목록 조회", notes = "운영중인 앱 목록을 조회합니다.\n\n" +
            " 해당 앱의 정보를 이용하여 앱 생성을 할 수 있습니다.")
    @GetMapping("/works/applets/manage")
    public List<AppletV1Model> getManageApplets(@ApiIgnore TokenUser tokenUser,
                                                @ApiParam("정렬기준 - name: 가나다순, last: 최근열어본순") @RequestParam(required = false, defaultValue = "name") String orderBy) {
        // orderBy is handled as in the template list: default name, no check in this method.
        return appletService.getManageApplets(tokenUser.getId(), orderBy);
    }

    @ApiOperation(value = "접근 가능한 앱 목록 조회", notes = "사용자가 접근할 수 있는 앱 목록을 조회합니다.")
    @GetMapping("/works/applets")
    public List<AppletV1Model> getAccessibleApplets(@ApiIgnore TokenUser tokenUser,
                                                    @ApiParam("정렬기준 - name: 가나다순, last: 최근열어본순") @RequestParam(required = false, defaultValue = "name") String orderBy) {
        // orderBy again goes to the service unchecked, with name as the default.
        return appletService.getAccessibleApplets(tokenUser.getId(), orderBy);
    }

    @ApiOperation(value = "템플릿을 이용한 앱 생성", notes = "복사할 템플릿 정보를 통해 앱을 생성한다.\n\n" +
            "/openapi2/v1/works/templates을 통해 얻은 asDefault정보를  " +
            "RequestBody에 동일하게 asDefault로 제공해주어야 합니다.")
    @PostMapping("/works/applets/template")
    public AppletBaseV1Model addAppletWithTemplate(@ApiIgnore TokenUser tokenUser,
                                                   @RequestBody AppletCreateWithTemplateV1Model model) {
        // Per the API notes, the body must echo the asDefault value from the template list. The
        // controller does not compare it, so any mismatch is left to the service.
        return appletService.copyAppletWithTemplate(tokenUser.getId(), model);
    }

    @ApiOperation(value = "앱 생성", notes = "복사할 앱의 정보를 통해 앱을 생성한다.\n\n" +
            "운영자 정봐 입력되지 않은경우 생성자가 기본 운영자로 설정됩니다.")
    @PostMapping("/works/applets")
    public AppletBaseV1Model addApplet(@ApiIgnore TokenUser tokenUser,
                                       @RequestBody AppletCreateV1Model model) {
        // The notes say the creator becomes the default operator when none is given. That default
        // is not applied here, so it depends on copyApplet.
        return appletService.copyApplet(tokenUser.getId(), model);
    }

    @ApiOperation(value = "앱 기본 정보 조회", notes = "앱 아이디를 통해 앱 기본정보를 조회한다.")
    @GetMapping(value = "/works/applets/{appletId}")
    public AppletBaseV1Model getApplet(@ApiIgnore TokenUser tokenUser,
                                       @ApiParam(value = "조회할 앱 아이디", required = true) @PathVariable Long appletId) {
        return appletService.getApplet(tokenUser.getId(), appletId);
    }

    @ApiOperation(value = "앱 기본 정보 수정", notes = "앱의 기본정보 중 앱이름, 운영자, 앱 설명, 상세설명 노출여부등을 수정한다.\n\n" +
            "앱 기본정보중 정의하지 않은 정보는 기존 정보 유지됨.ResponseBody model 중 id, template, asDefault정보는 사용되지 않음. ")
    @PutMapping(value = "/works/applets/{appletId}")
    public AppletBaseV1Model saveApplet(@ApiIgnore TokenUser tokenUser,
                                        @ApiParam(value = "수정할 앱 아이디", required = true) @PathVariable Long appletId,
                                        @RequestBody AppletUpdateV1Model model) {
        // The path appletId is passed separately from the body. Per the notes, undefined fields
        // keep their stored values and the body's id, template and asDefault are ignored; all of
        // these rules have to be enforced by the service.
        return appletService.saveApplet(tokenUser.getId(), appletId, model);
    }

    @ApiOperation(value = "앱 삭제", notes = "앱 아이디를 통해 앱을 삭제합니다.")
    @DeleteMapping(value = "/works/applets/{appletId}")
    public Response deleteApplet(@ApiIgnore TokenUser tokenUser,
                                 @ApiParam(value = "삭제할 앱 아이디", required = true) @PathVariable Long appletId) {
        appletService.deleteApplet(tokenUser.getId(), appletId);
        // Reached only if deleteApplet returns normally, so a thrown exception yields no ok body.
        return buildOkResponse();
    }

    @ApiOperation(value = "앱 입력항목 조회", notes = "앱의 입력항목 정보를 조회합니다. \n\n" +
            " 이 정보는 문서 등록/수정/조회 시 함께 활용합니다.")
    @GetMapping(value = "/works/applets/{appletId}/form")
    public AppletFormV1Model getForm(@ApiIgnore TokenUser tokenUser,
                                     @ApiParam(value = "앱 아이디", required = true) @PathVariable Long appletId) {
        // Returns the input items that the document create and update endpoints use to decide
        // which fields are editable.
        return appletService.getAppletForm(tokenUser.getId(), appletId);
    }


}
