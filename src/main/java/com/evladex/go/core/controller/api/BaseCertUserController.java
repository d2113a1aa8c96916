/*
 * Serves GET /cert/user/{type}, a paged, sortable and searchable list of users in the session
 * user's company, filtered by the path type and an optional position id. The service returns a
 * PageModel, which buildResponse unpacks into data, page info and extra parameters. Service
 * failures become a 400 through BadRequestException. Only a site admin's request is recorded by
 * the audit manager, and only after the lookup succeeds.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CertUserModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.core.service.CertUserWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

public class BaseCertUserController extends ApiController {
    /**
     * Used when the request omits property or direction, so results sort by name ascending.
     */
    private static final String USER_DEFAULT_PROPERTY = "name";
    private static final String USER_DEFAULT_DIRECTION = "asc";

    @Autowired
    private CertUserWebService certUserWebService;
    @Autowired
    private AuditManagerForAdmin auditManager;

    /**
     * page defaults to 0 and offset to 20; positionFilter, searchtype and keyword arrive as null
     * when absent.
     */
    @RequestMapping(value = "/cert/user/{type}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<CertUserModel>> getCertUserByType(@PathVariable("type") String type,
                                         @RequestParam(value = "positionFilter", required = false) Long positionFilter,
                                         @RequestParam(value = "page", required = false, defaultValue = "0") int page,
                                         @RequestParam(value = "offset", required = false, defaultValue = "20") int offset,
                                         @RequestParam(value = "property", defaultValue=USER_DEFAULT_PROPERTY) String property,
                                         @RequestParam(value = "direction", defaultValue=USER_DEFAULT_DIRECTION) String direction,
                                         @RequestParam(value = "searchtype", required = false) String searchType,
                                         @RequestParam(value = "keyword", required = false) String keyword) {
        SessionUser actor = getSessionUser();
        PageModel<CertUserModel> certUsers;
        try {
            // The service takes direction before property, the reverse of the order of the request
            // parameters.
            certUsers = certUserWebService.getCertUsers(actor.getCompanyId(), type, positionFilter, page, offset, direction, property, searchType, keyword);
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        // Reached only when the lookup succeeded, since a failure throws above; requests from
        // users who are not site admins are not audited.
        if (actor.isSiteAdmin()) {
            auditManager.auditGetUserCertInfos(actor, page, type);
        }
        return buildResponse(certUsers);
    }
}
