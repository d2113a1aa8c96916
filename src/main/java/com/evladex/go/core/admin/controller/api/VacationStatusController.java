/*
 * Serves vacation status definitions and the company's vacation linkage config as JSON. Listing
 * and creating statuses are scoped to the session company, while updating and fetching a single
 * status go by the id in the body or query and pass no company. Linkage config reads and writes go
 * through VacationLinkageConfigManager, keyed by the session company. Both dependencies arrive
 * through a Lombok-generated constructor.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.ehr.vacation.component.linkage.VacationLinkageConfigManager;
import com.evladex.go.ehr.vacation.domain.VacationLinkageConfigModel;
import com.evladex.go.ehr.vacation.domain.model.VacationStatusModel;
import com.evladex.go.ehr.vacation.service.VacationStatusWebService;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The names in ConstructorProperties line up with the two final fields in declaration order, which
 * is the parameter order of Lombok's all-args constructor; reordering the fields changes that
 * order.
 */
@RestController
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"vacationStatusWebService", "vacationLinkageConfigManager"})))
public class VacationStatusController extends ApiController {

    private static final Logger log = LoggerFactory.getLogger(VacationStatusController.class);

    private final VacationStatusWebService vacationStatusWebService;

    private final VacationLinkageConfigManager vacationLinkageConfigManager;

    @GetMapping(value = "/ehr/vacation/statuses/all")
    public ResponseWrapper<List<VacationStatusModel>> getAllStatuses() {
        return buildResponse(vacationStatusWebService.getAllStatuses(this.getSessionCompanyId()));
    }

    // Same service as the full list, but the service returns only the statuses it treats as
    // enabled.
    @GetMapping(value = "/ehr/vacation/statuses/enable")
    public ResponseWrapper<List<VacationStatusModel>> getEnableStatuses() {
        return buildResponse(vacationStatusWebService.getEnableStatuses(this.getSessionCompanyId()));
    }

    @PostMapping(value = "/ehr/vacation/status")
    public ResponseWrapper<VacationStatusModel> createVacationStatus(@RequestBody VacationStatusModel vacationStatusModel) {
        // Only the time-details part of the incoming model is logged, at info level, on every
        // create.
        log.info("VacationStatusModel.getTimeDetailsModel : {}", vacationStatusModel.getTimeDetailsModel());
        // The response holds the model returned by the service, not the request body as sent.
        return buildResponse(vacationStatusWebService.saveVacationStatus(this.getSessionCompanyId(), vacationStatusModel));
    }

    @PutMapping(value = "/ehr/vacation/status")
    public ResponseWrapper<VacationStatusModel> updateVacationStatus(@RequestBody VacationStatusModel vacationStatusModel) {
        log.info("VacationStatusModel.getTimeDetailsModel : {}", vacationStatusModel.getTimeDetailsModel());
        // No session company is passed here; the id carried in the model decides which status is
        // modified.
        return buildResponse(vacationStatusWebService.modifyVacationStatus(vacationStatusModel));
    }

    @GetMapping(value = "/ehr/vacation/status")
    public ResponseWrapper<VacationStatusModel> getVacationStatus(@RequestParam Long id) {
        // id is a required request parameter, so a request without it fails before reaching the
        // service.
        return buildResponse(vacationStatusWebService.getVacationStatus(id));
    }

    /**
     * 휴가 연동 설정 조회
     */
    @GetMapping("/ehr/vacation/linkage/config")
    public ResponseWrapper<VacationLinkageConfigModel> getVacationLinkageConfig() {
        return buildResponse(vacationLinkageConfigManager.getVacationLinkageConfig(this.getSessionCompanyId()));
    }

    /**
     * 휴가 연동 설정 저장 (회사)
     */
    @PostMapping("/ehr/vacation/linkage/config")
    public Response saveVacationLinkageConfig(@RequestBody VacationLinkageConfigModel configModel) {
        // Saves against the session company and replies with a bare ok status.
        vacationLinkageConfigManager.saveVacationLinkageConfig(this.getSessionCompanyId(), configModel);
        return buildOkResponse();
    }
}
