/*
 * Store API for ordinary users: lists the session company's own products and all products, reads a
 * product by code, reads and saves the company's store configs, reads the store service config,
 * and reports whether the session user is a store admin. Product and config calls pass the session
 * company id to StoreWebService so results are scoped to the caller's company; the admin check
 * goes to StoreAdminService with the session user id. Every result is returned through the
 * ApiController response wrappers.
 */
package com.evladex.go.store.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.store.domain.model.StoreConfigModel;
import com.evladex.go.store.domain.model.StoreProductModel;
import com.evladex.go.store.domain.model.StoreQueryModel;
import com.evladex.go.store.domain.model.StoreServiceConfigModel;
import com.evladex.go.store.service.StoreAdminService;
import com.evladex.go.store.service.StoreWebService;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * <PRE>
 * Go 스토어 컨트롤러
 * </PRE>
 */
@Slf4j
@RestController
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"storeWebService", "storeAdminService"})))
public class StoreController extends ApiController {
    // Handles the product and config requests.
    private final StoreWebService storeWebService;
    // Used only for the store-admin check.
    private final StoreAdminService storeAdminService;

    @GetMapping(value = "/store/products/my")
    public ResponseWrapper<List<StoreProductModel>> getMyProducts(StoreQueryModel params) {
        // StoreQueryModel carries no annotation, so Spring fills it from the request's query
        // parameters by property name.
        return buildResponse(storeWebService.getMyProducts(params, getSessionCompanyId()));
    }

    @GetMapping(value = "/store/products/all")
    public ResponseWrapper<List<StoreProductModel>> getAllProducts(StoreQueryModel params) {
        // Same query binding as the my-products list, but the service's getAllProducts is called
        // instead.
        return buildResponse(storeWebService.getAllProducts(params, getSessionCompanyId()));
    }

    @GetMapping(value = "/store/configs")
    public ResponseWrapper<List<StoreConfigModel>> getConfigs() {
        List<StoreConfigModel> storeConfigs = storeWebService.getConfigs(getSessionCompanyId());
        return buildResponse(storeConfigs);
    }

    @PostMapping(value = "/store/config")
    public Response saveConfig(@RequestBody StoreConfigModel model) {
        storeWebService.saveConfig(model, getSessionCompanyId());
        return buildOkResponse();
    }

    @GetMapping(value = "/store/{code}")
    public ResponseWrapper<StoreProductModel> getProduct(@PathVariable String code) {
        // The code path segment is passed with the session company id; literal GET paths such as
        // /store/configs and /store/checkadmin are more specific, so Spring routes them to their
        // own handlers instead of here.
        return buildResponse(storeWebService.getProductByCode(code, getSessionCompanyId()));
    }

    @GetMapping(value = "/store/checkadmin")
    public ResponseWrapper<Boolean> checkStoreAdmin() {
        // Answers true or false for the session user and takes no request input.
        return buildResponse(storeAdminService.isStoreAdmin(getSessionUserId()));
    }

    @GetMapping(value = "/store/service/config")
    public ResponseWrapper<StoreServiceConfigModel> getServiceConfig() {
        // Read without company scoping, unlike the product and config calls.
        StoreServiceConfigModel model = storeWebService.getStoreServiceConfig();
        return buildResponse(model);
    }
}
