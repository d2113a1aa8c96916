/*
 * Serves read-only GET lookups keyed by a company id: users, departments, department members and
 * domain codes of a given type, plus a single user found by email. Each handler makes one call to
 * a user, department or domain-code service and wraps the result with buildResponse. The names in
 * ConstructorProperties are matched to constructor parameters by position, and Lombok orders those
 * parameters by field declaration, so the names and the fields must stay in the same order.
 */
package com.evladex.go.doas.doasapi.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.AllianceDepartmentModel;
import com.evladex.go.core.domain.model.AllianceDeptMemberModel;
import com.evladex.go.core.domain.model.AllianceDomainCodeModel;
import com.evladex.go.core.domain.model.AllianceUserModel;
import com.evladex.go.core.service.DeptWebService;
import com.evladex.go.core.service.DomainCodeService;
import com.evladex.go.core.service.UserWebService;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"userWebService", "DeptWebService", "domainCodeService"})))
public class AccountController extends ApiController {

    private final UserWebService userWebService;

    private final DeptWebService DeptWebService;

    private final DomainCodeService domainCodeService;

    // The parameter is spelled "companyid" in lower case, and Spring must convert it to a Long, so
    // a missing or non-numeric value fails before the service is called.
    @GetMapping("/users")
    public ResponseWrapper<List<AllianceUserModel>> getUsers(@RequestParam("companyid") Long companyId) {
        return buildResponse(userWebService.getAllUsers(companyId));
    }

    @GetMapping("/depts")
    public ResponseWrapper<List<AllianceDepartmentModel>> getDepts(@RequestParam("companyid") Long companyId) {
        return buildResponse(DeptWebService.getAllDepartments(companyId));
    }

    @GetMapping("/domaincode/{codeType}")
    public ResponseWrapper<List<AllianceDomainCodeModel>> getDomainCodes(@RequestParam("companyid") Long companyId, @PathVariable("codeType") String codeType) {
        // codeType is upper-cased before the lookup, so "/domaincode/abc" and "/domaincode/ABC"
        // query the same code type.
        return buildResponse(domainCodeService.getAllianceDomainCodes(companyId, codeType.toUpperCase()));
    }

    // This handler shares its Java name with the two-argument getDomainCodes above as an overload;
    // Spring routes by the "/deptmembers" path, so the method name has no effect on which request
    // reaches it.
    @GetMapping("/deptmembers")
    public ResponseWrapper<List<AllianceDeptMemberModel>> getDomainCodes(@RequestParam("companyid") Long companyId) {
        return buildResponse(DeptWebService.getAllianceDeptMembers(companyId));
    }

    @GetMapping("/user")
    public ResponseWrapper<AllianceUserModel> getUser(@RequestParam("email") String email) {
        return buildResponse(userWebService.getUserByEmail(email));
    }
}
