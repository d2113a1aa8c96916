/*
 * Reads and saves the basic EHR configuration for the session's company under /ehr/config/basic,
 * and delegates both operations to EhrWebService. The GET handler wraps the stored model; the POST
 * handler passes the request model with the company id and answers with a plain OK response,
 * without echoing the saved data.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.ehr.common.domain.model.EhrBasicConfigModel;
import com.evladex.go.ehr.common.service.EhrWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * EHR Admin Controller.
 */
@RestController
@RequestMapping("/ehr/config")
public class EhrAdminController extends ApiController {
    /**
     * EHR Web Service.
     */
    @Autowired
    private EhrWebService ehrWebService;

    /**
     * EHR 기본 설정 정보를 조회한다.
     * @return 기본 설정 정보
     */
    @GetMapping("/basic")
    public ResponseWrapper<EhrBasicConfigModel> getBasicConfig() {
        // The company id is taken from the session, not from the request.
        EhrBasicConfigModel configModel = ehrWebService.getEhrConfig(getSessionCompanyId());
        return buildResponse(configModel);
    }

    /**
     * EHR 기본 설정 정보를 저장한다.
     * @param model 기본 설정 정보
     * @return 저장 결과
     */
    @PostMapping("/basic")
    public Response updateBasicConfig(@RequestBody EhrBasicConfigModel model) {
        // Saving returns no data, so a client that needs the stored values must call the GET
        // handler again.
        ehrWebService.updateEhrConfig(getSessionCompanyId(), model);
        return buildOkResponse();
    }
}
