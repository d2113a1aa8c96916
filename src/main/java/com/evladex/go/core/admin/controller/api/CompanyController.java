/*
 * Serves company administration endpoints: listing companies, creating, updating and deleting
 * them, reading license and mail-service data, and syncing account quota and attachment usage.
 * Each handler passes the request values, plus the session user id or company id, to
 * CompanyApiProcessor and wraps what it returns. Every create, update and delete handler first
 * calls SiteControlOptionValidator, so an exception from it stops the request before any change is
 * made. The update handlers pass the target id and body to the validator, while create and delete
 * use the no-argument form. Both dependencies arrive through a Lombok-generated constructor whose
 * ConstructorProperties names the two final fields.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.core.controller.api.BaseCompanyController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CompanyBaseModel;
import com.evladex.go.core.domain.model.CompanyModel;
import com.evladex.go.core.domain.model.CompanySimpleListModel;
import com.evladex.go.core.domain.model.CompanySimpleModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.StringsModel;
import com.evladex.go.core.service.CompanyApiProcessor;
import com.evladex.go.core.validator.SiteControlOptionValidator;
import com.evladex.go.mail.domain.model.MailDomainServiceModel;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 회사 컨트롤러
 */
@RestController
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"companyApiProcessor", "siteControlOptionValidator" })))
public class CompanyController extends BaseCompanyController {

    // Final and set only by the generated constructor, so it cannot be swapped after construction.
    private final CompanyApiProcessor companyApiProcessor;
    private final SiteControlOptionValidator siteControlOptionValidator;

    /**
     * 회사 리스트 조회
     *
     * @param keyword keyword
     * @param page 요청페이지
     * @param offset 페이지 크기
     * @param direction order by desc or asc
     * @param order order property
     *
     * @return ResponseWrapper
     */
    @GetMapping("/system/companies")
    public ResponseWrapper<List<CompanySimpleListModel>> getCompanies(
            @RequestParam(value = "keyword", required = false) String keyword,
            @RequestParam(value = "page", required = false, defaultValue = "0") int page,
            @RequestParam(value = "offset", required = false, defaultValue = "20") int offset,
            @RequestParam(value = "direction", required = false, defaultValue = "desc") String direction,
            @RequestParam(value = "property", required = false, defaultValue = "id") String order
    ) {
        // The processor takes its arguments in a different order than the request declares them.
        // With no query parameters this asks for page 0 of 20 companies, sorted by id descending,
        // with a null keyword.
        PageModel<CompanySimpleListModel> returnModel = companyApiProcessor.getCompanies(page, offset, keyword, direction, order, getSessionUserId());
        return buildResponse(returnModel);
    }

    /**
     * 회사 간략정보 리스트 조회
     *
     * @return ResponseWrapper
     */
    @GetMapping("/system/companies/simple")
    public ResponseWrapper<List<CompanySimpleModel>> getCompaniesSimple() {
        // Takes no paging or filter parameters; only the session user id is passed.
        PageModel<CompanySimpleModel> returnModel = companyApiProcessor.getSimpleCompanies(getSessionUserId());
        return buildResponse(returnModel);
    }
    
    /**
     * 사업장 리스트 조회
     *
     * @return ResponseWrapper
     */
    @GetMapping("/companygroup/companies")
    public ResponseWrapper<List<CompanySimpleListModel>> getCompaniesInGroup() {
        // Scoped by the session company id, not the user id, so the result depends on the caller's
        // own company.
        List<CompanySimpleListModel> returnModel = companyApiProcessor.getCompaniesInSameGroup(getSessionCompanyId());
        return buildResponse(returnModel);
    }

    /**
     * 회사 생성
     * 
     * @param companyBaseModel 정보모델
     * @return ResponseWrapper
     */
    @PostMapping("/company")
    public ResponseWrapper<CompanyBaseModel> postCompany(@RequestBody CompanyBaseModel companyBaseModel) {

        // Because this runs first, an exception from the validator means createCompany is never
        // called.
        siteControlOptionValidator.validateOptionOff();
        CompanyBaseModel returnModel = companyApiProcessor.createCompany(companyBaseModel, getSessionUserId());
        return buildResponse(returnModel);
    }

    /**
     * 회사 수정
     * 
     * @param id 회사 ID
     * @param companyBaseModel 정보모델
     * @return ResponseWrapper
     */
    @PutMapping({"/company/{id}", "/system/company/{id}"})
    public ResponseWrapper<CompanyBaseModel> putCompany(@PathVariable("id") Long id, @RequestBody CompanyBaseModel companyBaseModel) {

        // Unlike create and delete, the update gives the validator the target id and the new body,
        // so the check can depend on what is being changed. Both the /company and /system/company
        // paths land here.
        siteControlOptionValidator.validateOptionOff(id, companyBaseModel);
        // The path id, not anything in the body, is passed as the company to update.
        CompanyBaseModel returnModel = companyApiProcessor.updateCompany(id, companyBaseModel, getSessionUserId());
        return buildResponse(returnModel);
    }

    /**
     * 회사 기본정보 변경
     */
    @PutMapping("/company/base/{id}")
    public ResponseWrapper<CompanyBaseModel> putCompanyBaseconfig(@PathVariable("id") Long id, @RequestBody CompanyBaseModel companyBaseModel) {

        siteControlOptionValidator.validateOptionOff(id, companyBaseModel);
        // It is guarded by the same validator call as putCompany, but the change goes through
        // updateCompanyBaseConfig instead.
        CompanyBaseModel returnModel = companyApiProcessor.updateCompanyBaseConfig(id, companyBaseModel, getSessionUserId());
        return buildResponse(returnModel);
    }

    /**
     * 회사 리스트 삭제
     * @param requestIds ids
     * @return Response
     */
    @DeleteMapping("/system/companies")
    public Response deleteCompanies(@RequestBody IdListRequest requestIds) {

        // SiteControlOptionValidator은 활성화/비활성화 여부만 체크한다.
        siteControlOptionValidator.validateOptionOff();
        // The ids come from the request body, so several companies are removed in one call.
        companyApiProcessor.deleteCompanies(requestIds.getIds(), getSessionUserId());
        return new Response();
    }

    /**
     * 회사 삭제
     * @param id 회사 ID
     * @return Response
     */
    @DeleteMapping(
            value = "/company/{id}",
            consumes = { MediaType.APPLICATION_XML_VALUE, MediaType.APPLICATION_JSON_VALUE }
    )
    public Response deleteCompany(@PathVariable("id") Long id) {

        // SiteControlOptionValidator은 활성화/비활성화 여부만 체크한다.
        siteControlOptionValidator.validateOptionOff();
        // Because of the consumes list, a request must declare an XML or JSON content type to
        // reach this handler, even though only the path id is read.
        companyApiProcessor.deleteCompany(id, getSessionUserId());
        return new Response();
    }

    /**
     * 회사&그룹계정 삭제
     * @param domainNames domainNames
     * @return Response
     */
    @DeleteMapping(
            value = "/company",
            consumes = { MediaType.APPLICATION_XML_VALUE, MediaType.APPLICATION_JSON_VALUE }
    )
    public Response deleteCompanyWithDomainName(@RequestBody StringsModel domainNames) {

        // SiteControlOptionValidator은 활성화/비활성화 여부만 체크한다.
        siteControlOptionValidator.validateOptionOff();
        // The whole StringsModel of domain names is handed to the processor without being
        // unpacked.
        companyApiProcessor.deleteCompaniesByDomainNames(domainNames, getSessionUserId());
        return new Response();
    }

    /**
     * 회사 라이선스 정보 가져오기
     *
     * @return CompanyModel
     */
    @GetMapping("/company/license")
    public ResponseWrapper<CompanyModel> getLicenseInfo() {

        // No company id is accepted from the request, so callers can only read the license of
        // their own session company.
        CompanyModel returnModel = companyApiProcessor.getCompany(getSessionUser().getCompanyId());

        return buildResponse(returnModel);
    }

    /**
     * 메일 서비스 정보 가져오기
     */
    @GetMapping("/company/mailservice")
    public ResponseWrapper<MailDomainServiceModel> getMailService(){
        // Like the license lookup, this is scoped to the session user's company.
        MailDomainServiceModel returnModel = companyApiProcessor.getMailService(getSessionUser().getCompanyId());

        return buildResponse(returnModel);
    }

    /**
     * 회사에 할당된 전체 계정 quota를 연동서버에서 조회. 모든 앱의 계정정보를 집계한 값
     * @return Response
     */
    @GetMapping("/company/accountquota/sync")
    public Response setTotalAccountQuota(){
        // Although mapped as GET, this triggers a quota update for the session company and returns
        // only an OK response, with no quota value.
        companyApiProcessor.setCompanyAccountQuota(getSessionCompanyId());

        return buildOkResponse();
    }

    /**
     * 앱별 첨부 사용량 통계
     * @return Response
     */
    @GetMapping("/company/attach/usage")
    public ResponseWrapper<Map<String, Long>> getCompanyAttachUsage(){
        // The map is returned as the processor builds it, with usage totals as Long values keyed
        // by string.
        Map<String, Long> returnModel = companyApiProcessor.measureCompanyAppsAttachUsage(getSessionCompanyId());

        return buildResponse(returnModel);
    }

    /**
     * 회사 계정의 저장 용량을 연동서버에 전송
     * @return Response
     */
    @PostMapping("/company/quota/sync")
    public Response syncAttachUsage(){
        // Sends the session company's current usage; nothing is returned besides OK.
        companyApiProcessor.saveAttachUsageByCompanyId(getSessionCompanyId());  //지금의 데이터를 전송
        return buildOkResponse();
    }
}
