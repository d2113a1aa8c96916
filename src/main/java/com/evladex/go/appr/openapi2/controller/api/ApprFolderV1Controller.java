/*
 * Lists the calling user's personal approval folders in the version 1 open API: the folders the
 * user added and the folders shared with the user. Both endpoints pass only the TokenUser id to
 * ApprFolderOpenApiService and return its list unchanged, so any filtering and ordering happen
 * there.
 */
package com.evladex.go.appr.openapi2.controller.api;

import com.evladex.go.appr.openapi2.model.DocFolderV1Model;
import com.evladex.go.appr.openapi2.service.ApprFolderOpenApiService;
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

@RestController
@Api(tags = {"01.전자결재 - 문서함 API"})
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"folderService"})))
public class ApprFolderV1Controller extends OpenApi2V1Controller {

    private final ApprFolderOpenApiService folderService;

    @ApiOperation(value = "개인문서함 중 사용자 추가 문서함 목록 조회", notes = "개인문서함 중 사용자의 추가 문서함 목록을 조회합니다.")
    @GetMapping(path = "/approval/userfolder")
    public List<DocFolderV1Model> getUserDocFolders(
            @ApiIgnore TokenUser tokenUser) {
        return folderService.getUserDocFolders(tokenUser.getId());
    }

    @ApiOperation(value = "개인문서함 중 공유받은 문서함 목록 조회", notes = "개인문서함 중 공유받은 문서함 목록을 조회합니다.")
    @GetMapping(path = "/approval/userfolder/shared")
    public List<DocFolderV1Model> getSharedFolders(
            @ApiIgnore TokenUser tokenUser) {
        // Same input as the added-folders endpoint; only the service method differs.
        return folderService.getUserSharedFolders(tokenUser.getId());
    }

}
