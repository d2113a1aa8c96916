/*
 * Store API through which a signed-in user applies for a store service, cancels one, hands off to
 * a product via SSO, and logs store detail views and banner activity. Registration and
 * cancellation run in two steps on StoreWebService: first a StoreRegistration is generated from
 * the request body for the session user, then that registration is applied and its result
 * returned. Both two-step handlers lock on the session user object, so concurrent requests holding
 * the same user object run one after another.
 */
package com.evladex.go.store.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.store.domain.StoreRegistration;
import com.evladex.go.store.domain.model.StoreApplyApiModel;
import com.evladex.go.store.domain.model.StoreApplyResultModel;
import com.evladex.go.store.domain.model.StoreApplyWebModel;
import com.evladex.go.store.service.StoreWebService;

import java.beans.ConstructorProperties;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"storeWebService"})))
public class StoreApplyController extends ApiController {
    private final StoreWebService storeWebService;

    @PostMapping(value = "/store/service/registration")
    public ResponseWrapper<StoreApplyResultModel> applyRegistration(@RequestBody StoreApplyWebModel storeApplyWebModel) {
        // Holding the lock across both calls keeps another registration or cancel for the same
        // session user object from running between generating the registration and applying it.
        synchronized (getSessionUser()) {
            StoreRegistration applyRegistration = storeWebService.generateRegRegistration(getSessionUserId(), storeApplyWebModel);
            return buildResponse(storeWebService.applyRegistration(getSessionUserId(), applyRegistration));
        }
    }

    @PostMapping(value = "/store/service/cancel")
    public ResponseWrapper<StoreApplyResultModel> applyCancel(@RequestBody StoreApplyWebModel storeApplyWebModel) {
        synchronized (getSessionUser()) {
            // Same two-step order as registration: the cancel registration must be generated
            // before applyCancel receives it.
            StoreRegistration applyRegistration = storeWebService.generateCancelRegistration(getSessionUserId(), storeApplyWebModel);
            return buildResponse(storeWebService.applyCancel(getSessionUserId(), applyRegistration));
        }
    }

    @PostMapping(value = "/store/service/sso")
    public Response applySSO(@RequestBody StoreApplyWebModel storeApplyWebModel) {
        // Passes the body to the service without locking and without the session user id, then
        // answers with a plain OK.
        storeWebService.applySSO(storeApplyWebModel);
        return buildOkResponse();
    }

    @GetMapping(value = "/store/service/sso/data")
    public ResponseWrapper<StoreApplyApiModel> inquerySSOData(@RequestParam Long storeProductId) {
        // storeProductId is a required query parameter; the SSO data returned is built for that
        // product.
        return buildResponse(storeWebService.generateSSOData(storeProductId));
    }

    @GetMapping(value = "/store/service/logging/detail/view")
    public void logDetailView(@RequestParam String code) {
        // Records the session user's view of the detail for the given code; the handler returns no
        // body.
        storeWebService.logDetailViewActivity(getSessionUserId(), code);
    }

    @GetMapping(value = "/store/service/logging/banner")
    public void logStoreBanner(@RequestParam(required = false) String code, @RequestParam String bannerType) {
        // code is optional and reaches the service as null when absent, while bannerType is
        // required.
        storeWebService.logBannerActivity(getSessionUserId(), code, bannerType);
    }
}
