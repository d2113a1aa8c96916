/*
 * Exposes server-side REST endpoints over one shared DomainCodeOpenApiService for four kinds of
 * organisation code: position, grade, duty and user group. The four list endpoints differ only in
 * their path and in which service getter they call, and each takes the requester id plus a sort
 * property and direction. Create, read, update and delete share one resource path. Each of those
 * four turns the service's domain exceptions into the common BadRequestException or
 * NotFoundException, keyed by ExceptionMessageKey where a key is given. Every endpoint requires
 * accountId as a query parameter, and Spring rejects a request that lacks it before any method
 * runs.
 */
package com.evladex.go.core.openapi2.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.exception.DeleteFailException;
import com.evladex.go.core.exception.NotFoundDomainCodeException;
import com.evladex.go.core.openapi2.model.DomainCodeUpdateV1Model;
import com.evladex.go.core.openapi2.model.DomainCodeV1Model;
import com.evladex.go.core.openapi2.service.DomainCodeOpenApiService;
import com.evladex.go.openapi.model.Response;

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

@RestController
@Api(tags = "10.조직 관리 - 서버용 직위/직급/직책/사용자그룹 관리 API")
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties("domainCodeOpenApiService")))
public class DomainCodeServerV1Controller extends OpenApi2V1Controller {

    // Set once through the Lombok-generated constructor, whose parameter is named
    // domainCodeOpenApiService by the ConstructorProperties annotation; renaming this field means
    // updating that name too.
    private final DomainCodeOpenApiService domainCodeOpenApiService;

    // Omitted optional parameters take their defaults, so a request with only accountId=5 calls
    // getPositions(5, "asc", "sortOrder"); both values are passed on as raw strings, so whether
    // other values such as "ASC" or "name" are accepted is decided by the service.
    @ApiOperation(
            value = "직위 목록",
            notes = "직위 목록을 조회합니다.")
    @GetMapping("/server/org/position/sort/list")
    public List<DomainCodeV1Model> getPositions(
            @ApiParam(value = "요청자 ID", required = true)
            @RequestParam("accountId") Long accountId,
            @ApiParam("정렬기준 - code: 코드, koName: 한국어, enName: 영어, sortOrder: 예시그룹웨어 SiteAdmin>조직관리>직위체계 에서 노출되는 순서")
            @RequestParam(defaultValue = "sortOrder") String property,
            @ApiParam("정렬방향 - 오름차순: asc, desc: 내림차순")
            @RequestParam(defaultValue = "asc") String direction) {
        // The service takes direction before property, the reverse of the request parameter order;
        // keep this order in all four list methods, because swapping the two String arguments
        // would still compile.
        return domainCodeOpenApiService.getPositions(accountId, direction, property);
    }

    @ApiOperation(
            value = "직급 목록",
            notes = "직급 목록을 조회합니다.")
    @GetMapping("/server/org/grade/sort/list")
    public List<DomainCodeV1Model> getGrades(
            @ApiParam(value = "요청자 ID", required = true)
            @RequestParam("accountId") Long accountId,
            @ApiParam("정렬기준 - code: 코드, koName: 한국어, enName: 영어, sortOrder: 예시그룹웨어 SiteAdmin>조직관리>직위체계 에서 노출되는 순서")
            @RequestParam(defaultValue = "sortOrder") String property,
            @ApiParam("정렬방향 - 오름차순: asc, desc: 내림차순") @RequestParam(defaultValue = "asc") String direction) {
        // Same parameter handling and argument order as getPositions; only the path and the
        // service getter differ.
        return domainCodeOpenApiService.getGrades(accountId, direction, property);
    }

    @ApiOperation(
            value = "직책 목록",
            notes = "직책 목록을 조회합니다.")
    @GetMapping("/server/org/duty/sort/list")
    public List<DomainCodeV1Model> getDuties(
            @ApiParam(value = "요청자 ID", required = true)
            @RequestParam("accountId") Long accountId,
            @ApiParam("정렬기준 - code: 코드, koName: 한국어, enName: 영어, sortOrder: 예시그룹웨어 SiteAdmin>조직관리>직위체계 에서 노출되는 순서")
            @RequestParam(defaultValue = "sortOrder") String property,
            @ApiParam("정렬방향 - 오름차순: asc, desc: 내림차순") @RequestParam(defaultValue = "asc") String direction) {
        return domainCodeOpenApiService.getDuties(accountId, direction, property);
    }

    @ApiOperation(
            value = "사용자그룹 목록",
            notes = "사용자그룹 목록을 조회합니다.")
    @GetMapping("/server/org/usergroup/sort/list")
    public List<DomainCodeV1Model> getUserGroups(
            @ApiParam(value = "요청자 ID", required = true)
            @RequestParam("accountId") Long accountId,
            @ApiParam("정렬기준 - code: 코드, koName: 한국어, enName: 영어, sortOrder: 예시그룹웨어 SiteAdmin>조직관리>직위체계 에서 노출되는 순서")
            @RequestParam(defaultValue = "sortOrder") String property,
            @ApiParam("정렬방향 - 오름차순: asc, desc: 내림차순") @RequestParam(defaultValue = "asc") String direction) {
        return domainCodeOpenApiService.getUserGroups(accountId, direction, property);
    }

    // Shares the /server/org/domaincode/{segment} path with the GET and PUT below, and Spring
    // tells them apart by HTTP method, so here the segment is read as the type string (position,
    // grade, duty or usergroup) rather than as a numeric id.
    @ApiOperation(
            value = "직위/직급/직책/사용자그룹 추가",
            notes = "직위/직급/직책/사용자그룹을 추가합니다.")
    @PostMapping("/server/org/domaincode/{type}")
    public DomainCodeV1Model postDomainCode(
            @ApiParam(value = "요청자 ID", required = true)
            @RequestParam("accountId") Long accountId,
            @ApiParam(value = "타입 - 직위: position, 직급: grade, 직책: duty, 사용자그룹: usergroup", required = true)
            @PathVariable String type,
            @RequestBody DomainCodeUpdateV1Model createV1Model) {
        try {
            return domainCodeOpenApiService.postDomainCode(accountId, type, createV1Model);
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is translated: it becomes a BadRequestException that
            // carries the original message, and any other exception propagates unchanged.
            throw new BadRequestException(e.getMessage());
        }
    }

    @ApiOperation(
            value = "직위/직급/직책/사용자그룹 조회",
            notes = "id에 해당하는 직위/직급/직책/사용자그룹을 조회합니다.")
    @GetMapping("/server/org/domaincode/{id}")
    public DomainCodeV1Model getDomainCode(@ApiParam(value = "요청자 ID", required = true)
                                           @RequestParam("accountId") Long accountId,
                                           @ApiParam(value = "도메인코드(직위체계) id", required = true, example = "10")
                                           @PathVariable Long id) {
        // The id path segment must convert to Long, so a non-numeric value is rejected by Spring
        // before this call.
        try {
            return domainCodeOpenApiService.getDomainCode(accountId, id);
        } catch (NotFoundDomainCodeException e) {
            // The not-found cause is chained onto the new exception, unlike in the delete endpoint
            // below, which drops it.
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_CODE, e);
        }
    }

    @ApiOperation(
            value = "직위/직급/직책/사용자그룹 수정",
            notes = "id에 해당하는 직위/직급/직책/사용자그룹의 정보를 수정합니다.")
    @PutMapping("/server/org/domaincode/{id}")
    public DomainCodeV1Model putDomainCode(
            @ApiParam(value = "요청자 ID", required = true)
            @RequestParam("accountId") Long accountId,
            @ApiParam(value = "도메인코드(직위체계) id", required = true, example = "10")
            @PathVariable Long id,
            @RequestBody DomainCodeUpdateV1Model createV1Model) {
        try {
            // Reuses DomainCodeUpdateV1Model, the same body type that creation takes; only
            // NotFoundDomainCodeException is mapped, so other service failures reach the caller as
            // thrown.
            return domainCodeOpenApiService.putDomainCode(accountId, id, createV1Model);
        } catch (NotFoundDomainCodeException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_CODE, e);
        }
    }

    // The ids arrive as a JSON array in the request body, for example [10, 11], rather than as
    // query parameters.
    @ApiOperation(
            value = "직위/직급/직책/사용자그룹 삭제",
            notes = "ids에 포함된 직위/직급/직책/사용자그룹을 삭제합니다.")
    @DeleteMapping("/server/org/domaincode")
    public Response deleteDomainCode(
            @ApiParam(value = "요청자 ID", required = true)
            @RequestParam("accountId") Long accountId,
            @ApiParam(value = "도메인코드(직위체계) id", name = "ids", required = true)
            @RequestBody List<Long> ids) {
        try {
            domainCodeOpenApiService.deleteDomainCode(accountId, ids);
        } catch (DeleteFailException e) {
            // A failed removal becomes a BadRequestException keyed CAN_NOT_REMOVE_DOMAIN_CODE,
            // with the original exception kept as the cause.
            throw new BadRequestException(ExceptionMessageKey.CAN_NOT_REMOVE_DOMAIN_CODE, e);
        } catch (NotFoundDomainCodeException e) {
            // This NotFoundException is built from the message key alone, so the original
            // exception is not chained here.
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_CODE);
        }

        // Reached only when the delete call threw nothing; the body comes from the inherited
        // buildOkResponse, because the service returns no result to send.
        return buildOkResponse();
    }
}
