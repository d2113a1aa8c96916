/*
 * Admin API for store settings: reads and saves per-company store configs scoped by the session's
 * company id, and reads and saves the store service config, which takes no company id. Each
 * handler makes one StoreWebService call and answers with the ApiController wrappers; the service
 * is supplied through the constructor Lombok generates for the final field.
 */
package com.evladex.go.store.admin.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.store.domain.model.StoreConfigModel;
import com.evladex.go.store.domain.model.StoreServiceConfigModel;
import com.evladex.go.store.service.StoreWebService;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"storeWebService"})))
public class StoreAdminController extends ApiController {
    // Set once by the generated constructor and final, so it cannot be replaced after
    // construction.
    private final StoreWebService storeWebService;

    @GetMapping(value = "/store/configs")
    public ResponseWrapper<List<StoreConfigModel>> getConfigs() {
        // The company comes from the session, not the request, so callers receive configs for
        // their own session company.
        List<StoreConfigModel> storeConfigs = storeWebService.getConfigs(getSessionCompanyId());
        return buildResponse(storeConfigs);
    }

    @PostMapping(value = "/store/config")
    public Response saveConfig(@RequestBody StoreConfigModel model) {
        // The session's company id is passed alongside the body, so the target company is not
        // taken from the request path or parameters.
        storeWebService.saveConfig(model, getSessionCompanyId());
        return buildOkResponse();
    }

    @GetMapping(value = "/store/service/config")
    public ResponseWrapper<StoreServiceConfigModel> getServiceConfig() {
        // No company argument: the service config is read without session scoping.
        StoreServiceConfigModel model = storeWebService.getStoreServiceConfig();
        return buildResponse(model);
    }

    @PostMapping(value = "/store/service/config")
    public Response saveStoreServiceConfig(@RequestBody StoreServiceConfigModel configModel) {
        storeWebService.saveStoreServiceConfig(configModel);
        return buildOkResponse();
    }
}
