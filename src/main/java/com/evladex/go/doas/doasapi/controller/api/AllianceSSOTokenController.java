/*
 * Issues an SSO inbound token: it logs the posted company id and employee number, asks
 * AllianceSSOInboundService for a token built from the UserPostModel, and returns it inside a JSON
 * string.
 */
package com.evladex.go.doas.doasapi.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.UserPostModel;
import com.evladex.go.doas.service.AllianceSSOInboundService;
import com.google.api.client.util.Maps;
import com.google.gson.Gson;

import java.beans.ConstructorProperties;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties("allianceSSOInboundService")))
public class AllianceSSOTokenController extends ApiController {

    private final AllianceSSOInboundService allianceSSOInboundService;

    @PostMapping("/user/sso/token")
    public ResponseWrapper<String> getSSOInboundToken(@RequestBody UserPostModel userPostModel) {
        // Only the two identifiers are logged, not the whole posted model.
        log.info("companyId : {} / employeeNumber : {}", userPostModel.getCompanyId(), userPostModel.getEmployeeNumber());
        String token = allianceSSOInboundService.getSSOInboundToken(userPostModel);
        Map<String, String> resultData = Maps.newHashMap();
        resultData.put("token", token);
        // A token "abc" yields the text {"token":"abc"}, built with a fresh Gson instance on each
        // call.
        return buildResponse(new Gson().toJson(resultData));
    }
}
