/*
 * Exposes two endpoints: a POST that passes a posted alliance system configuration to
 * AllianceSystemConfigService and returns the shared OK response, and a GET that finds companies
 * by site URL through CompanyWebService. Both services come in through the Lombok-generated
 * constructor, and the endpoints share no other state.
 */
package com.evladex.go.doas.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CompanySimpleModel;
import com.evladex.go.core.service.CompanyWebService;
import com.evladex.go.doas.domain.model.AllianceSystemConfigModel;
import com.evladex.go.doas.service.AllianceSystemConfigService;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"allianceSystemConfigService", "companyWebService"})))
public class AllianceSystemConfigController extends ApiController {

    private final AllianceSystemConfigService allianceSystemConfigService;

    private final CompanyWebService companyWebService;

    @PostMapping("/alliance/system/config")
    public Response saveAllianceSystemConfig(@RequestBody AllianceSystemConfigModel allianceSystemConfigModel) {
        // The save runs before the OK response is built, so if the service throws, buildOkResponse
        // is skipped and the client never receives a success reply.
        allianceSystemConfigService.saveAllianceSystemConfig(allianceSystemConfigModel);
        return buildOkResponse();
    }

    @GetMapping("/search/companies")
    public ResponseWrapper<List<CompanySimpleModel>> getCompanyList(@RequestParam("siteUrl") String siteUrl) {
        // siteUrl is a required request parameter, so Spring rejects a request that lacks it
        // before this method runs.
        return new ResponseWrapper<>(companyWebService.searchCompaniesBySiteUrl(siteUrl));
    }
}
