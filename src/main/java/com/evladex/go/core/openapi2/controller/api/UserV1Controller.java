/*
 * Serves the same profile read, update and photo upload operations as the server-side controller,
 * but under /user, with the requester taken from the TokenUser that Spring resolves for the
 * request rather than from an accountId parameter. ApiIgnore keeps that argument out of the
 * generated API documentation. Each handler passes the token user's id and the target user id to
 * UserOpenApiService.
 */
package com.evladex.go.core.openapi2.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.openapi2.model.UserProfileUpdateV1Model;
import com.evladex.go.core.openapi2.model.UserProfileV1Model;
import com.evladex.go.core.openapi2.service.UserOpenApiService;
import com.evladex.go.oauth.domain.model.TokenUser;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.beans.ConstructorProperties;
import java.text.ParseException;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 사용자 관련 API Controller
 *
 */

@RestController
@Api(tags = {"09.사용자 관리 - 사용자 API"})
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"userOpenApiService"})))
public class UserV1Controller extends OpenApi2V1Controller {
    private final UserOpenApiService userOpenApiService;

    @ApiOperation(value = "프로필 조회", notes = "userId에 해당하는 사용자의 프로필을 조회합니다.\n\n다우오피스 SiteAdmin>기본 관리>프로필 카드 관리>추가 노출 항목 에서 선택된 항목만 조회 가능합니다.")
    @GetMapping("/user/profile/{userId}")
    public UserProfileV1Model getProfile(
            @ApiIgnore TokenUser tokenUser,
            @ApiParam(value = "조회할 사용자 id", required = true) @PathVariable("userId") Long targetUserId) {
        // The token user's id serves as the requester id, so the service's permission checks apply
        // to the authenticated caller.
        return userOpenApiService.getProfile(tokenUser.getId(), targetUserId);
    }

    @ApiOperation(value = "프로필 수정", notes = "userId에 해당하는 사용자의 프로필을 수정합니다.\n\n관리자 권한이 있거나, 본인일 경우만 수정이 가능합니다.\n\n다우오피스 SiteAdmin>기본 관리>프로필 카드 관리>추가 노출 항목 에서 선택된 항목만 수정 가능합니다.")
    @PutMapping("/user/profile/{userId}")
    public UserProfileV1Model updateProfile(
            @ApiIgnore TokenUser tokenUser,
            @ApiParam(value = "수정할 사용자 id", required = true) @PathVariable("userId") Long targetUserId,
            @RequestBody UserProfileUpdateV1Model userProfileUpdateV1Model) {

        // Unlike the server-side version, this one also turns an IllegalArgumentException from the
        // service into a bad request that carries its message. A ParseException still maps to the
        // INVALID_DATE_FORMAT key.
        try {
            return userOpenApiService.updateProfile(tokenUser.getId(), targetUserId, userProfileUpdateV1Model);
        } catch (IllegalArgumentException e) {
            throw new BadRequestException(e.getMessage());
        } catch (ParseException e) {
            throw new BadRequestException(ExceptionMessageKey.INVALID_DATE_FORMAT);
        }
    }

    @ApiOperation(value = "프로필 사진 업로드", notes = "targetUserId에 해당하는 사용자의 프로필 사진을 업로드합니다.")
    @PostMapping(value = "/user/profile/{userId}/photo")
    public void uploadProfile(
            @ApiIgnore TokenUser tokenUser,
            @ApiParam(value = "사용자 id", required = true) @PathVariable("userId") Long targetUserId,
            @RequestPart("file") MultipartFile file){
        // The requester is always the authenticated user, so the service decides whether that user
        // may change the target user's photo.
        userOpenApiService.uploadProfilePhoto(tokenUser.getId(), targetUserId, file);
        buildOkResponse();
    }
}
