/*
 * Serves two read-only endpoints that hand their work to EhrWebService and wrap the result with
 * buildResponse. The side-panel endpoint passes the session user together with the client's time
 * zone offset. The active-menu endpoint passes only the session company. The service is supplied
 * through the constructor, which rejects null.
 */
package com.evladex.go.ehr.common.controller.api;

import com.evladex.go.common.model.GoClientInfo;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.ehr.common.domain.model.EhrMenuActiveModel;
import com.evladex.go.ehr.common.domain.model.EhrSideModel;
import com.evladex.go.ehr.common.service.EhrWebService;

import java.beans.ConstructorProperties;

import lombok.NonNull;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class EhrController extends ApiController {

    @NonNull
    private final EhrWebService ehrWebService;


    @GetMapping("/ehr/side")
    public ResponseWrapper<EhrSideModel> getEhrSide(GoClientInfo goClientInfo) {

        // The side model depends on both the session user and the caller's time zone offset, so
        // the same user can get different results from clients in different zones.
        return buildResponse(ehrWebService.getEhrSide(getSessionUserId(), goClientInfo.getTimeZoneOffset()));
    }

    @GetMapping("/ehr/menu/active")
    public ResponseWrapper<EhrMenuActiveModel> getEhrActiveMenu() {

        return buildResponse(ehrWebService.getEhrActiveMenu(getSessionCompanyId()));
    }

    @ConstructorProperties("ehrWebService")
    public EhrController(@NonNull EhrWebService ehrWebService) {
        // This explicit check makes a missing service fail when the controller is built, with the
        // parameter name as the message, rather than on the first request.
        if (ehrWebService == null) {
            throw new NullPointerException("ehrWebService");
        }
        this.ehrWebService = ehrWebService;
    }
}
