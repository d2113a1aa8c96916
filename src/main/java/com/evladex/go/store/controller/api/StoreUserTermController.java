/*
 * Reads and records whether the session user of the session company has agreed to the store terms
 * for a product; both handlers delegate to StoreUserTermWebService and wrap its boolean result.
 */
package com.evladex.go.store.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.store.service.StoreUserTermWebService;

import java.beans.ConstructorProperties;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"webService"})))
public class StoreUserTermController extends ApiController {
    private final StoreUserTermWebService webService;

    @GetMapping(value = "/store/user/term")
    public ResponseWrapper<Boolean> isStoreUserTermAgreed(Long productId) {
        // productId has no annotation, so Spring binds it from the request parameter of that name.
        return buildResponse(webService.isStoreUserTermAgreed(getSessionCompanyId(), getSessionUserId(), productId));
    }

    @PostMapping(value = "/store/user/term")
    public ResponseWrapper<Boolean> saveStoreUserTerm(Long productId, boolean agreed) {
        // productId and agreed also come from request parameters; the boolean the service returns
        // is wrapped as the response data.
        return buildResponse(webService.saveStoreUserTerm(getSessionCompanyId(), getSessionUserId(), productId, agreed));
    }
}
