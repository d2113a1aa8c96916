/*
 * Exposes server-side REST endpoints to read, create, update, delete and list companies (sites),
 * each delegating to CompanyOpenApiService. Every endpoint requires the requester's accountId as a
 * query parameter and passes it to the service. The mutating endpoints first run
 * SiteControlOptionV1Validator, so a rejected check stops the change before the service is called.
 * Service-level not-found exceptions are rethrown as the common NotFoundException.
 */
package com.evladex.go.core.openapi2.controller.api;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.exception.NotFoundCompanyException;
import com.evladex.go.core.exception.NotFoundEntityException;
import com.evladex.go.core.openapi2.model.CompanyBaseCreateV1Model;
import com.evladex.go.core.openapi2.model.CompanyBaseUpdateV1Model;
import com.evladex.go.core.openapi2.model.CompanyBaseV1Model;
import com.evladex.go.core.openapi2.model.CompanySimpleV1Model;
import com.evladex.go.core.openapi2.service.CompanyOpenApiService;
import com.evladex.go.core.openapi2.validator.SiteControlOptionV1Validator;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@Api(tags = {"08.사이트 관리 - 서버용 사이트 관리 API"})
@RestController
@RequiredArgsConstructor
public class CompanyServerV1Controller extends OpenApi2V1Controller {

    // The service does the company work. The validator guards create, update and delete against
    // the site control option.
    private final CompanyOpenApiService companyOpenApiService;
    private final SiteControlOptionV1Validator siteControlOptionV1Validator;

    @GetMapping(path = "/server/company/{companyId}")
    @ApiOperation(value = "회사 상세 정보 조회",
            notes = "companyId에 해당하는 회사의 상세 정보를 조회합니다."
    )
    public CompanyBaseV1Model getCompanyInfo(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
            @ApiParam(value = "회사 아이디", required = true) @PathVariable("companyId") Long companyId) {
        // NotFoundCompanyException from the lookup is wrapped in the common NotFoundException,
        // with the original as its cause.
        try {
            return companyOpenApiService.getCompany(companyId, accountId);
        } catch (NotFoundCompanyException e) {
            throw new NotFoundException(e);
        }
    }

    @PostMapping(path = "/server/company")
    @ApiOperation(value = "회사 생성",
            notes = "회사를 생성합니다."
    )
    public CompanyBaseV1Model postCompany(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
            @RequestBody CompanyBaseCreateV1Model createV1Model) {
        try {
            // The check takes no company or body, and it runs before createCompany, so a rejection
            // means nothing is created. Only the two listed exception types are converted below.
            siteControlOptionV1Validator.validateOptionOff();

            return companyOpenApiService.createCompany(createV1Model, accountId);
        } catch (NotFoundCompanyException | NotFoundEntityException e) {
            throw new NotFoundException(e);
        }
    }

    @PutMapping(path = "/server/company/{companyId}")
    @ApiOperation(value = "회사 수정",
            notes = "companyId에 해당하는 회사 정보를 수정합니다."
    )
    public CompanyBaseV1Model putCompany(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
            @ApiParam(value = "수정할 회사 아이디", required = true) @PathVariable("companyId") Long companyId,
            @RequestBody CompanyBaseUpdateV1Model updateV1Model) {
        try {
            // Unlike the create and delete checks, this one receives the target company id and the
            // update body, so it can judge the specific change.
            siteControlOptionV1Validator.validateOptionOff(companyId, updateV1Model);

            return companyOpenApiService.updateCompany(companyId, updateV1Model, accountId);
        } catch (NotFoundCompanyException e) {
            throw new NotFoundException(e);
        }
    }

    @DeleteMapping(path = "/server/company/{companyId}")
    @ApiOperation(value = "회사 삭제",
            notes = "companyId에 해당하는 회사를 삭제합니다."
    )
    public String deleteCompany(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
            @ApiParam(value = "삭제할 회사 아이디", required = true) @PathVariable("companyId") Long companyId) {
        try {
            // This is the same argument-free option check used by create, and it runs before
            // deleteCompany.
            siteControlOptionV1Validator.validateOptionOff();

            return companyOpenApiService.deleteCompany(companyId, accountId);
        } catch (NotFoundCompanyException e) {
            throw new NotFoundException(e);
        }
    }

    // With only accountId supplied, the service is called with page 0, offset 20, a null keyword,
    // direction desc and property createdAt.
    @GetMapping(path = "/server/company/list")
    @ApiOperation(value = "회사 목록 조회",
            notes = "시스템에 존재하는 모든 회사 목록 조회합니다.\n\n" +
                    " keyword에 값을 입력할 경우 도메인 이름으로 검색이 가능합니다."
    )
    public PageModel<CompanySimpleV1Model> getCompanies(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId") Long accountId,
            @ApiParam("검색어") @RequestParam(value = "keyword", required = false)  String keyword,
            @ApiParam(value = "페이지", example = "0") @RequestParam(required = false, defaultValue = "0") int page,
            @ApiParam(value = "1페이지당 목록 수", example = "20") @RequestParam(required = false, defaultValue = "20") int offset,
            @ApiParam(value = "정렬방향", example = "desc") @RequestParam(required = false, defaultValue = "desc") String direction,
            @ApiParam(value = "정렬기준 - name: 회사명, createdAt: 생성일, siteUrl: 접속URL, domainName: 도메인명", example = "name") @RequestParam(required = false, defaultValue = "createdAt") String property) {

        // The arguments are reordered here: keyword goes after page and offset, to follow the
        // service method's parameter order, not this method's.
        return companyOpenApiService.getCompanies(accountId, page, offset, keyword, direction, property);
    }

}
