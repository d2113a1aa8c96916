/*
 * Exposes REST endpoints under /auth for listing, saving and removing app authorization entries,
 * each passing its arguments straight to AuthWebService. The two read endpoints return the service
 * result through buildResponse. The write endpoints ignore any result and answer with
 * buildOkResponse, so the client learns only that the call succeeded or that an exception
 * propagated. Every write endpoint also takes GoClientInfo as a handler argument, so the service
 * receives the caller context together with the request data.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.model.GoClientInfo;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.auth.AuthWebService;
import com.evladex.go.core.service.auth.model.AppAuthModel;
import com.evladex.go.core.service.auth.model.AppAuthRequestModel;
import com.evladex.go.core.service.auth.model.AppAuthResModel;
import com.evladex.go.core.service.auth.model.AppAuthSearchModel;
import com.evladex.go.core.service.auth.type.AppAuthType;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/auth")
@RequiredArgsConstructor
public class AdminAuthController extends ApiController {

    private final AuthWebService authWebService;


    /**
     * Returns the whole unpaged list, unlike the typed endpoint below, which returns a PageModel
     * for a single type.
     */
    @GetMapping("/all")
    public ResponseWrapper<List<AppAuthResModel>> getAllList(AppAuthSearchModel appAuthSearchModel) {
        return buildResponse(authWebService.findAll(appAuthSearchModel));
    }

    /**
     * Spring converts the path segment to an AppAuthType constant by name, so a value that matches
     * no constant fails before the service is called.
     */
    @GetMapping("/all/{appAuthType}")
    public ResponseWrapper<PageModel<AppAuthModel>> getContentAuth(AppAuthSearchModel appAuthSearchModel, @PathVariable AppAuthType appAuthType) {
        return buildResponse(authWebService.findAuth(appAuthSearchModel, appAuthType));
    }

    @PostMapping("/save")
    public Response save(GoClientInfo goClientInfo, @RequestBody AppAuthRequestModel requestModel) {
        authWebService.saveUser(goClientInfo, requestModel);
        return buildOkResponse();
    }

    /**
     * Batch counterpart of save. The whole list goes to one saveUsers call, so how a partial
     * failure is handled depends on that service.
     */
    @PostMapping("/saves")
    public Response saves(GoClientInfo goClientInfo, @RequestBody List<AppAuthRequestModel> requestModel) {
        authWebService.saveUsers(goClientInfo, requestModel);
        return buildOkResponse();
    }

    @PostMapping("/remove")
    public Response remove(GoClientInfo goClientInfo, @RequestBody AppAuthRequestModel requestModel) {
        authWebService.removeUser(goClientInfo, requestModel);
        return buildOkResponse();
    }

    @PostMapping("/removes")
    public Response removes(GoClientInfo goClientInfo, @RequestBody List<AppAuthRequestModel> requestModel) {
        authWebService.removeUsers(goClientInfo, requestModel);
        return buildOkResponse();
    }

    /**
     * Uses the removeUser overload that takes a Long user id rather than a request model.
     */
    @PostMapping("/remove/all/{userId}")
    public Response removeAll(GoClientInfo goClientInfo, @PathVariable Long userId) {
        authWebService.removeUser(goClientInfo, userId);
        return buildOkResponse();
    }
}
