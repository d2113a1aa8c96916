/*
 * Exposes user and profile management over HTTP under /server/user, where each request names the
 * requesting user through the accountId query parameter instead of an authenticated token. Every
 * endpoint passes that requester id, along with the path, query and body values, straight to
 * UserOpenApiService, which does the work and the permission checks. The controller's own logic is
 * limited to binding request values, supplying list defaults, and turning the service's checked
 * exceptions into BadRequestException or NotFoundException so that clients get client-error
 * responses. The controller keeps no state of its own beyond the injected service.
 */
package com.evladex.go.core.openapi2.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.secure.exception.EncodingException;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.exception.NotFoundDepartmentException;
import com.evladex.go.core.exception.NotFoundEntityException;
import com.evladex.go.core.exception.StopAccountException;
import com.evladex.go.core.openapi2.model.UserProfileUpdateV1Model;
import com.evladex.go.core.openapi2.model.UserProfileV1Model;
import com.evladex.go.core.openapi2.model.UserUpdateV1Model;
import com.evladex.go.core.openapi2.model.UserV1Model;
import com.evladex.go.core.openapi2.service.UserOpenApiService;
import com.evladex.go.openapi.model.Response;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.beans.ConstructorProperties;
import java.text.ParseException;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 사용자 관련 서버용 API Controller
 *
 */

@RestController
@Api(tags = {"09.사용자 관리 - 서버용 사용자 API"})
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"userOpenApiService"})))
public class UserServerV1Controller extends OpenApi2V1Controller {
    /** default User sort property. */
    private static final String USER_DEFAULT_PROPERTY = "name";

    /** default User sort direction. */
    private static final String USER_DEFAULT_DIRECTION = "asc";

    /** default 페이지. */
    private static final String DEFAULT_PAGE_0 = "0";

    /** default 리스트 오프셋. */
    private static final String DEFAULT_OFFSET_20 = "20";

    // Set once through the Lombok-generated constructor, where ConstructorProperties names the
    // single parameter so that constructor binding can match it by name.
    private final UserOpenApiService userOpenApiService;

    @ApiOperation(value = "프로필 조회", notes = "userId에 해당하는 사용자의 프로필을 조회합니다.\n\n다우오피스 SiteAdmin>기본 관리>프로필 카드 관리>추가 노출 항목 에서 선택된 항목만 조회 가능합니다.")
    @GetMapping("/server/user/profile/{userId}")
    public UserProfileV1Model getProfile(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
            @ApiParam(value = "조회할 사용자 id", required = true) @PathVariable("userId") Long targetUserId) {
        // No exceptions are translated here, so anything the service throws propagates unchanged.
        return userOpenApiService.getProfile(accountId, targetUserId);
    }

    @ApiOperation(value = "프로필 수정", notes = "userId에 해당하는 사용자의 프로필을 수정합니다.\n\n관리자 권한이 있거나, 본인일 경우만 수정이 가능합니다.\n\n다우오피스 SiteAdmin>기본 관리>프로필 카드 관리>추가 노출 항목 에서 선택된 항목만 수정 가능합니다.")
    @PutMapping("/server/user/profile/{userId}")
    public UserProfileV1Model updateProfile(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
            @ApiParam(value = "수정할 사용자 id", required = true) @PathVariable("userId") Long targetUserId,
            @RequestBody UserProfileUpdateV1Model userProfileUpdateV1Model) {

        // A ParseException from the service is reported as a bad request with the
        // INVALID_DATE_FORMAT key, and the exception's own message is not passed on; other
        // exceptions propagate unchanged.
        try {
            return userOpenApiService.updateProfile(accountId, targetUserId, userProfileUpdateV1Model);
        } catch (ParseException e) {
            throw new BadRequestException(ExceptionMessageKey.INVALID_DATE_FORMAT);
        }
    }

    @ApiOperation(value = "프로필 사진 업로드", notes = "targetUserId에 해당하는 사용자의 프로필 사진을 업로드합니다.")
    @PostMapping(value = "/server/user/profile/{userId}/photo")
    public void uploadProfile(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
            @ApiParam(value = "사용자 id", required = true) @PathVariable("userId") Long targetUserId,
            @RequestPart("file") MultipartFile file){
        // Exceptions from the upload are not translated here, unlike updateProfile.
        userOpenApiService.uploadProfilePhoto(accountId, targetUserId, file);
        buildOkResponse();
    }

    @ApiOperation(value = "사용자 목록", notes = "전체 사용자 목록을 조회합니다. 정렬 기준 및 검색 조건으로 필터링할 수 있습니다.")
    @GetMapping("/server/user/list")
    public PageModel<UserV1Model> getUsers(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
            @ApiParam(value = "페이지", example = "0") @RequestParam(value = "page", defaultValue = DEFAULT_PAGE_0) int page,
            @ApiParam(value = "1페이지당 목록 수", example = "20") @RequestParam(value = "offset", defaultValue = DEFAULT_OFFSET_20) int offset,
            @ApiParam(value = "정렬기준- 이름: name, 이메일: loginId, 메일쿼터: mailUsage, 자료실쿼터: webFolderUsage") @RequestParam(value = "property", defaultValue = USER_DEFAULT_PROPERTY) String property,
            @ApiParam(value = "나열순서 - 오름차순: asc, 내림차순: desc") @RequestParam(value = "direction", defaultValue = USER_DEFAULT_DIRECTION) String direction,
            @ApiParam(value = "직위 필터(/openapi2/v1/position/sort/list를 통해 얻은 직위 id)") @RequestParam(value = "positionId", required = false) Long positionFilter,
            @ApiParam(value = "직급 필터(/openapi2/v1/grade/sort/list를 통해 얻은 직급 id)") @RequestParam(value = "gradeId", required = false) Long gradeFilter,
            @ApiParam(value = "사용자그룹 필터(/openapi2/v1/usergroup/sort/list를 통해 얻은 사용자그룹 id)") @RequestParam(value = "userGroupId", required = false) Long userGroupFilter,
            @ApiParam(value = "계정상태 정렬기준 - 정상: online, 메일휴면: dormant, 중지: stop") @RequestParam(value = "status", required = false) String statusFilter,
            @ApiParam(value = "검색 조건 - 이름+이메일: nameAndEmail, 이름: name, 이메일: email, 사번: employeeNumber") @RequestParam(value = "searchtype", required = false) String searchType,
            @ApiParam(value = "검색 키워드") @RequestParam(value = "keyword", required = false) String keyword){
        // The order here differs from the request parameters. The three id filters and the status
        // come first, then null, then searchType and keyword, and the sort values come last with
        // direction before property. With no optional parameters the call is getUsers(accountId,
        // 0, 20, null, null, null, null, null, null, null, "asc", "name"), because page, offset,
        // property and direction take the string defaults declared above and Spring converts them
        // to the parameter types.
        return userOpenApiService.getUsers(accountId, page, offset, positionFilter, gradeFilter, userGroupFilter, statusFilter, null, searchType, keyword, direction, property);
    }

    @ApiOperation(value = "사용자 생성", notes = "사용자를 생성합니다.")
    @PostMapping("/server/user")
    public UserV1Model createUser(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
            @RequestBody UserUpdateV1Model createModel) {
        // Each service failure maps to a different client error. NotFoundEntityException is
        // wrapped in NotFoundException, EncodingException in BadRequestException, and
        // NotFoundDepartmentException becomes a NotFoundException with the fixed
        // NOT_FOUND_DEPARTMENT key, so its original detail is dropped.
        try {
            return userOpenApiService.createUser(accountId, createModel);
        }  catch (NotFoundEntityException e) {
            throw new NotFoundException(e);
        } catch (EncodingException e) {
            throw new BadRequestException(e);
        } catch (NotFoundDepartmentException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_DEPARTMENT);
        }
    }

    @ApiOperation(value = "사용자 조회", notes = "userId에 해당하는 사용자의 정보를 조회합니다.")
    @GetMapping("/server/user/{userId}")
    public UserV1Model getUser(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
            @ApiParam(value = "조회할 사용자 id", required = true) @PathVariable Long userId) {
        // Unlike the mutating endpoints, this one catches nothing, so lookup failures reach the
        // caller as the service raises them.
        return userOpenApiService.getUser(accountId, userId);
    }

    @ApiOperation(value = "사용자 수정", notes = "userId에 해당하는 사용자의 정보를 수정합니다.")
    @PutMapping("/server/user/{userId}")
    public UserV1Model updateUser(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
            @ApiParam(value = "수정할 사용자 id", required = true) @PathVariable Long userId,
            @RequestBody UserUpdateV1Model updateModel) {
        // A StopAccountException becomes a bad request carrying only its message text. The
        // not-found cases are handled the same way as in createUser.
        try {
            return userOpenApiService.updateUser(accountId, userId, updateModel);
        } catch (StopAccountException e) {
            throw new BadRequestException(e.getMessage());
        } catch (NotFoundEntityException e) {
            throw new NotFoundException(e);
        } catch (NotFoundDepartmentException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_DEPARTMENT);
        }
    }

    @ApiOperation(value = "사용자 삭제", notes = "사용자들을 삭제합니다.")
    @DeleteMapping("/server/user")
    public Response deleteUser(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
            @RequestBody List<Long> userIds) {
        // The whole id list from the body goes to the service in one call, and whatever the list
        // holds, empty or with repeats, is passed on without any check here.
        userOpenApiService.deleteUser(accountId, userIds);
        // The OK response is built only after the service returns normally, so any failure during
        // deletion surfaces as that exception instead.
        return buildOkResponse();
    }

}
