/*
 * Maps domain-admin endpoints that add users to auth groups or the default group, remove them, and
 * list the menus the session user cannot open. Each handler only forwards its request data to
 * DomainAdminAuthUserWebService along with the session user or its id, taken from the inherited
 * ApiController helpers. The endpoints that change data return no body.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.service.DomainAdminAuthUserWebService;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Lombok generates the constructor through which Spring injects the single final service field.
 */
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"authUserWebService"})))
@RestController
public class DomainAdminAuthUserController extends ApiController {
    private final DomainAdminAuthUserWebService authUserWebService;

    // removeOtherAuth is optional and false when absent; it goes straight to the service together
    // with the acting session user.
    @PostMapping("/domainadmin/auth/user")
    public void addDomainAdminAuthUser(@RequestParam("authGroupId") Long authGroupId,
                                       @RequestParam("userId") Long userId,
                                       @RequestParam(value = "removeOtherAuth", required = false, defaultValue = "false") boolean removeOtherAuth) {
        authUserWebService.addDomainAdminAuthUser(
                getSessionUser(), authGroupId, userId, removeOtherAuth
        );
    }

    // Expects a JSON array of auth-user ids in the request body.
    @DeleteMapping("/domainadmin/auth/users")
    public void deleteDomainAdminAuthUsers(@RequestBody List<Long> authUserIds) {
        authUserWebService.deleteDomainAdminAuthUsers(
                getSessionUser(), authUserIds
        );
    }

    // Uses only the session user's id, so the result is always for the caller and never for a user
    // named in the request.
    @GetMapping("/domainadmin/auth/menus")
    public ResponseWrapper<Set<String>> getInaccessibleMenus() {
        return buildResponse(
                authUserWebService.getInaccessibleMenus(getSessionUserId())
        );
    }

    @PostMapping("/domainadmin/default/user")
    public void addDomainAdmin(@RequestParam("userId") Long userId) {
        authUserWebService.addDefaultGroupUser(getSessionUser(), userId);
    }

    // The ids here are user ids, unlike the auth-user ids taken by the auth/users delete endpoint.
    @DeleteMapping("/domainadmin/default/users")
    public void deleteDomainAdmin(@RequestBody List<Long> userIds) {
        authUserWebService.deleteDefaultGroupUsers(getSessionUser(), userIds);
    }
}
