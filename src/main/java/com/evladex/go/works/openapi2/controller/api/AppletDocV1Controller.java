/*
 * Serves the version-1 document endpoints under /works/applets/{appletId}/docs: paged list, single
 * read, create, update and delete. Every handler takes the caller's id from the injected TokenUser
 * and passes it, with the path ids and any body, to AppletDocOpenApiService, which does the work.
 * The controller itself only shapes input. The list handler is the only one with logic of its own:
 * it limits the sort field to a fixed set and folds the search text into a field-qualified query
 * string before paging.
 */
package com.evladex.go.works.openapi2.controller.api;

import com.evladex.go.common.util.PageUtil;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.openapi2.controller.api.OpenApi2V1Controller;
import com.evladex.go.oauth.domain.model.TokenUser;
import com.evladex.go.openapi.model.Response;
import com.evladex.go.works.openapi2.model.AppletDocDetailV1Model;
import com.evladex.go.works.openapi2.model.AppletDocEditV1Model;
import com.evladex.go.works.openapi2.model.AppletDocV1Model;
import com.evladex.go.works.openapi2.service.AppletDocOpenApiService;
import com.google.common.collect.Lists;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.PageRequest;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * Works 앱 문서(데이터) API
 */
@Api(tags = "05.Works - 문서(데이터) API")
@RestController
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"docService"})))
public class AppletDocV1Controller extends OpenApi2V1Controller {

    // Set only through the Lombok all-args constructor, whose ConstructorProperties name lets the
    // container inject it by constructor.
    private final AppletDocOpenApiService docService;

    @ApiOperation(value = "앱 문서 목록", notes = "앱의 문서 목록을 조회합니다.\n\n" +
            " 정렬 조건 : 정렬할 컴포넌트의 cid.")
    @GetMapping("/works/applets/{appletId}/docs")
    public PageModel<AppletDocV1Model> getDocs(@ApiIgnore TokenUser tokenUser,
                                               @ApiParam(value = "앱 아이디", required = true) @PathVariable Long appletId,
                                               @ApiParam("텍스트 검색어.") @RequestParam(required = false, value = "q", defaultValue = "") String query,
                                               @ApiParam(value = "페이지", example = "0") @RequestParam(defaultValue = "0")int page,
                                               @ApiParam(value = "1페이지당 목록 수", example = "20") @RequestParam(defaultValue = "20")int offset,
                                               @ApiParam(value = "정렬기준 - 생성일: create_date, 등록자: creator", example = "create_date") @RequestParam(required = false, defaultValue = "create_date")String property,
                                               @ApiParam("정렬방향 - 오름차순: asc, desc: 내림차순") @RequestParam(required = false, defaultValue = "desc")String direction) {
        // Only the sort field is checked here; page, offset and direction go to PageUtil
        // unchanged, in the order page, offset, direction, property.
        PageRequest pageRequest = PageUtil.createPage(page, offset, direction, getValidProperty(property));
        // The search string is built from the fixed field name textContent and the query wrapped
        // by StringUtil with a double-quote character, joined with a colon. Because query defaults
        // to empty, an absent q still goes through the same wrap and join with the textContent
        // prefix.
        return docService.getAppletDocs(tokenUser.getId(), appletId, StringUtil.join(Lists.newArrayList("textContent", StringUtil.wrap(query, "\"")), ":"), pageRequest);
    }

    @ApiOperation(value = "앱 문서 조회", notes = "앱 아이디에 해당하는 앱의 문서들 중 문서 아이디에 해당하는 문서를 조회합니다.")
    @GetMapping("/works/applets/{appletId}/docs/{docId}")
    public AppletDocDetailV1Model getDoc(@ApiIgnore TokenUser tokenUser,
                                         @ApiParam(value = "앱 아이디", required = true) @PathVariable Long appletId,
                                         @ApiParam(value = "조회할 문서 아이디", required = true) @PathVariable Long docId) {
        return docService.getAppletDoc(tokenUser.getId(), appletId, docId);
    }

    @ApiOperation(value = "앱 문서 등록", notes = "앱 아이디에 해당하는 앱에 문서를 등록합니다. \n\n" +
            " /openapi2/v1/works/applets/{appletId}/form API의 응답중 editable이 true인 입력항목만 등록 가능합니다.")
    @RequestMapping(value = "/works/applets/{appletId}/docs", method = RequestMethod.POST)
    public AppletDocDetailV1Model addDoc(@ApiIgnore TokenUser tokenUser,
                                         @ApiParam(value = "앱 아이디", required = true) @PathVariable Long appletId,
                                         @RequestBody AppletDocEditV1Model model) {
        // The API notes limit writable fields to those the form endpoint marks editable, but this
        // method does not check that limit.
        return docService.addDoc(tokenUser.getId(), appletId, model);
    }

    @ApiOperation(value = "앱 문서 수정", notes = "앱 아이디에 해당하는 앱에 docId에 해당하는 문서를 수정합니다. \n\n" +
            " /openapi2/v1/works/applets/{appletId}/form API의 응답중 editable이 true인 입력항목만 수정 가능합니다.")
    @PutMapping("/works/applets/{appletId}/docs/{docId}")
    public AppletDocDetailV1Model updateDoc(@ApiIgnore TokenUser tokenUser,
                                            @ApiParam(value = "앱 아이디", required = true) @PathVariable Long appletId,
                                            @ApiParam(value = "문서 아이디", required = true) @PathVariable Long docId,
                                            @RequestBody AppletDocEditV1Model model) {
        // Both ids are passed, so the service receives the applet scope together with the document
        // id.
        return docService.updateDoc(tokenUser.getId(), appletId, docId, model);
    }

    @ApiOperation(value = "앱 문서 삭제", notes = "앱 아이디에 해당하는 앱의 문서들 중 docId에 해당하는 문서를 삭제합니다.")
    @DeleteMapping("/works/applets/{appletId}/docs/{docId}")
    public Response deleteDocs(@ApiIgnore TokenUser tokenUser,
                               @ApiParam(value = "앱 아이디", required = true) @PathVariable Long appletId,
                               @ApiParam(value = "삭제할 문서 아이디", required = true) @PathVariable Long docId) {
        // The service call returns nothing. The ok response is built only after it returns, so an
        // exception from the service skips it.
        docService.deleteAppletDocs(tokenUser.getId(), appletId, docId);
        return buildOkResponse();
    }

    // Maps any sort field other than creator and create_date to create_date, so clients can sort
    // only by those two. For example, title becomes create_date and creator stays creator.
    private String getValidProperty(String property) {
        List<String> validProperty = Lists.newArrayList("creator", "create_date");
        // The match is exact and case-sensitive. Creator falls back to create_date, and so does a
        // null property, because contains reports it as absent.
        if(!validProperty.contains(property)) {
            return "create_date";
        }
        return property;
    }
}
