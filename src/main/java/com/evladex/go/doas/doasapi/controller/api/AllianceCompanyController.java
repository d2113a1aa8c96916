/*
 * Handles two POST calls from alliance systems. The first logs in with the posted LoginForm
 * through UserLoginWebService and returns the user's company id as a JSON string. The second looks
 * up a company's site URL and publishes an AllianceSystemSyncEvent through Spring's
 * ApplicationEventPublisher. The three constructor-injected collaborators are named in
 * ConstructorProperties, while the ObjectMapper is injected separately into its field.
 */
package com.evladex.go.doas.doasapi.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.LoginForm;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.login.UserLoginWebService;
import com.evladex.go.doas.domain.model.AllianceSystemConfigModel;
import com.evladex.go.doas.domain.model.AllianceSystemSyncEvent;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.client.util.Maps;

import java.beans.ConstructorProperties;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"userLoginWebService", "applicationEventPublisher", "companyService"})))
public class AllianceCompanyController extends ApiController {

    private final UserLoginWebService userLoginWebService;
    private final ApplicationEventPublisher applicationEventPublisher;
    private final CompanyService companyService;

    // Because this field is not final, it is left out of the Lombok constructor, and Spring sets
    // it after construction.
    @Autowired
    private ObjectMapper mapper;

    @PostMapping("/user/company/id")
    public ResponseWrapper<String> getCompanyIdByDomainAndIdPw(@RequestBody LoginForm loginForm, HttpServletRequest request) throws JsonProcessingException {
        // For a login whose company id is 42, the map becomes {"companyId":"42"}; the id is a
        // string because of toString, and the wrapper carries the serialized JSON as text rather
        // than as an object.
        Map<String, String> resultData = Maps.newHashMap();
        // tryLogin runs first, so the company id is only read for a user it returns.
        User user = userLoginWebService.tryLogin(loginForm, request);
        resultData.put("companyId", user.getCompany().getId().toString());
        return buildResponse(mapper.writeValueAsString(resultData));
    }

    @PostMapping("/sync/company")
    public Response sendCompanyInfo(@RequestBody AllianceSystemConfigModel model) {
        // Only the company id is read from the posted model; the site URL comes from the stored
        // company, which is looked up before the event is built. The OK response is returned only
        // after publishEvent returns.
        applicationEventPublisher.publishEvent(new AllianceSystemSyncEvent(companyService.getCompanyById(model.getCompanyId()).getSiteUrl(), model.getCompanyId()));
        return buildOkResponse();
    }
}
