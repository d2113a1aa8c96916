/*
 * Serves REST endpoints under /domainadmin/auth for listing, creating, updating, fetching and
 * deleting domain-admin auth groups, and for fetching a company's default group. Every call except
 * fetch-by-id scopes the service call to the session user's company, taken from the inherited
 * getSessionCompanyId. When an update fails with a TransactionSystemException, its cause chain is
 * searched for a wrapped BadRequestException so the client sees that instead.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.DomainAdminAuthGroupModel;
import com.evladex.go.core.service.DomainAdminAuthGroupWebService;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.transaction.TransactionSystemException;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Lombok generates a constructor for the single final field, marked with ConstructorProperties,
 * and Spring uses it to inject the web service.
 */
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"authGroupWebService"})))
@RestController
@RequestMapping("/domainadmin/auth")
public class DomainAdminAuthGroupController extends ApiController {
    private final DomainAdminAuthGroupWebService authGroupWebService;

    @GetMapping("/all")
    public ResponseWrapper<List<DomainAdminAuthGroupModel>> getAllGroup() {
        return buildResponse(
                authGroupWebService.getAllByCompany(getSessionCompanyId())
        );
    }

    @PostMapping
    public ResponseWrapper<DomainAdminAuthGroupModel> create(@RequestBody DomainAdminAuthGroupModel model) {
        return buildResponse(
                authGroupWebService.create(getSessionCompanyId(), model)
        );
    }

    @PutMapping
    public ResponseWrapper<DomainAdminAuthGroupModel> update(@RequestBody DomainAdminAuthGroupModel model) {
        try {
            return buildResponse(
                    authGroupWebService.update(getSessionCompanyId(), model)
            );
        } catch (TransactionSystemException tse) {
            // Always throws: the helper returns the unwrapped BadRequestException if it finds one
            // and otherwise the original exception, so the failure is never swallowed.
            throw this.convertIfBadRequestException(tse);
        }
    }

    // Looks the group up by id alone, without the session company id that the other endpoints
    // pass.
    @GetMapping("/{id}")
    public ResponseWrapper<DomainAdminAuthGroupModel> get(@PathVariable("id") Long id) {
        return buildResponse(
                authGroupWebService.get(id)
        );
    }

    @GetMapping("/default")
    public ResponseWrapper<DomainAdminAuthGroupModel> getDefaultGroup() {
        return buildResponse(
                authGroupWebService.getDefaultGroup(getSessionCompanyId())
        );
    }

    // The void return gives an empty response body, and the group to delete is identified from the
    // request body rather than the path.
    @DeleteMapping
    public void delete(@RequestBody DomainAdminAuthGroupModel model) {
        authGroupWebService.delete(getSessionCompanyId(), model);
    }

    /**
     * Auth Group Validation 중 Exception 발생 시
     * TransactionSystemException 으로 감싸져서 던져지기 때문에 Unwrap.
     *
     * @param tse TransactionSystemException
     * @return Unwrapped Exception.
     */
    private RuntimeException convertIfBadRequestException(TransactionSystemException tse) {
        // Bounds the walk down the cause chain so a deep or cyclic chain cannot loop forever; a
        // BadRequestException more than ten levels down is not found.
        final int MAX_SEARCH_CALL_STACK = 10;
        Throwable throwable = tse;

        for (int i = 0; i < MAX_SEARCH_CALL_STACK; i++) {
            Throwable cause = throwable.getCause();
            // Stops at the end of the chain or at a throwable that names itself as its own cause.
            if (cause == null || throwable == cause) {
                break;
            } else if (cause instanceof BadRequestException) {
                // Example: if tse is caused by A and A by a BadRequestException, step 0 sees A and
                // moves on, and step 1 returns the BadRequestException.
                return (BadRequestException) cause;
            }

            throwable = cause;
        }

        // No BadRequestException turned up within the limit, so the original exception is returned
        // to be rethrown unchanged.
        return tse;
    }
}
