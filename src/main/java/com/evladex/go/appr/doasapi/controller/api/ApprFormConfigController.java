/*
 * Exposes HTTP endpoints through which another application registers, replaces and looks up
 * approval forms in the integration module, with each form identified by its formCode. Every
 * handler passes its request body or path values straight to the injected AllianceApprFormService
 * and only logs and wraps what comes back. Single create and reset return the affected form's id,
 * batch create returns a plain success response, and lookup also needs a companyId query
 * parameter.
 */
package com.evladex.go.appr.doasapi.controller.api;

import com.evladex.go.appr.domain.Form;
import com.evladex.go.appr.domain.model.ApprBaseModel;
import com.evladex.go.appr.service.AllianceApprFormService;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 별도 애플리케이션에서 전자결재 연계모듈에 폼을 등록할 수 있게 한다.<br>
 * 폼은 formCode로 구분한다.<br><br>
 *
 * @see AllianceApprFormService
 */
@RestController
@Slf4j
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"allianceApprFormService"})))
public class ApprFormConfigController extends ApiController {

    // Set once by the Lombok-generated constructor, whose ConstructorProperties name must match
    // this field; it is the only state the controller holds.
    private final AllianceApprFormService allianceApprFormService;

    /**
     * 연계모듈에 전자결재양식을 생성한다.
     *
     * @param apprBaseModel
     */
    @PostMapping(path = "/approval/apprform")
    public ResponseWrapper<Long> createAllianceApprForm(@RequestBody ApprBaseModel apprBaseModel) {

        //폼 생성
        Form form = allianceApprFormService.createAllianceApprForm(apprBaseModel);

        log.info("Complete create apprForm. formId : {}", form.getId());
        // The id goes back in the wrapper built by the base class, so the caller can keep it for
        // later requests.
        return buildResponse(form.getId());
    }

    /**
     * 다수의 연계모듈 전자결재양식을 생성한다.
     *
     * @param apprBaseModels
     */
    @PostMapping(path = "/approval/apprforms")
    public Response createAllianceApprForms(@RequestBody List<ApprBaseModel> apprBaseModels) {

        //폼 생성 실행
        List<Long> formIds = allianceApprFormService.createAllianceApprForms(apprBaseModels);

        //log
        String formIdsStr = formIds.stream().map(formId -> formId.toString()).collect(Collectors.joining(", "));
        // Ids are joined for the log line only, so [3, 7] becomes "3, 7" and an empty result logs
        // an empty string.
        log.info("Complete create apprForms. formIds : {}", formIdsStr);

        // The created ids are not sent back; a caller that needs them has to look each form up by
        // formCode.
        return buildOkResponse();
    }

    /**
     * 연계모듈에 이미 존재하고 있는 전자결재양식을 변경한다.
     *
     * @param formCode 현재 변경하려는 폼의 폼코드
     * @param apprBaseModel 변경할 폼정보
     */
    @PutMapping(path = "/approval/apprform/{formCode}")
    public ResponseWrapper<Long> resetAllianceApprForm(
            @PathVariable(value = "formCode") String formCode,
            @RequestBody ApprBaseModel apprBaseModel) {

        //폼 수정
        Form form = allianceApprFormService.resetAllianceApprForm(apprBaseModel, formCode);

        //log
        log.info("Complete reset apprForm. formCode : {} formId : {}", formCode, form.getId());

        return buildResponse(form.getId());
    }

    /**
     * formCode를 통해 전자결재양식을 조회한다.
     *
     * @param formCode 조회하려는 폼의 폼코드
     */
    @GetMapping(path = "/approval/apprform/{formCode}")
    public ResponseWrapper<Long> inquiryAllianceApprForm(
            @PathVariable(value = "formCode") String formCode
            , @RequestParam Long companyId) {

        //검색결과
        Form form = allianceApprFormService.inquiryAllianceApprForm(companyId, formCode);
        // A missing form is not an error here: the caller gets a wrapper whose data is null and
        // must check for it.
        if(form == null) {
            return new ResponseWrapper<>(null);
        }
        return new ResponseWrapper<>(form.getId());
    }
}
