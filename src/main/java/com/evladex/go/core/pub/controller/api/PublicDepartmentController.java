/*
 * Serves two GET endpoints that page through changes for the company chosen by mail domain. The
 * first returns department alterations and the second returns department member changes. Both take
 * an optional revision date, default to page 0 with 100 records, and wrap the page with a
 * timestamp. The first endpoint resolves the company id itself, while the second passes the domain
 * name straight to the service.
 */
package com.evladex.go.core.pub.controller.api;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.model.DeptAlterationModel;
import com.evladex.go.core.domain.model.DeptChildrenModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.DeptWebService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class PublicDepartmentController extends ApiController {

    @Autowired
    private DeptWebService deptWebService;

    @Autowired
    private CompanyService companyService;

    /*
        retrieve departments that are changed [over time]
        Parameters : rdate, offset, page, mailDomainName
    */
    @RequestMapping(value = "/departments/tiny", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DeptAlterationModel>> getDepartmentsAsChanged(
            @RequestParam(value = "rdate", required = false) Date dateAsRevision,
            @RequestParam(value = "page", required = false, defaultValue = "0") int page,
            @RequestParam(value = "offset", required = false, defaultValue = "100") int offset,
            @RequestParam(value = "mailDomainName", required = true) String mailDomainName) {

        // Captured before the company lookup and the query, so the timestamp in the response is no
        // later than the data read.
        Date now = new Date();
        List<Company> companies = companyService.getCompaniesByDomainName(mailDomainName);
        // Both zero and several companies for the domain fail with an internal error, because the
        // id below must come from exactly one company.
        if (companies.size() != 1) {
            throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR);
        }
        Long companyId = companies.get(0).getId();
        // page and offset pass through unchanged, so the defaults of 0 and 100 ask for the first
        // 100 records; a missing rdate reaches the service as null.
        PageModel<DeptAlterationModel> deptList = deptWebService.getDepartmentsAsHistory(companyId, dateAsRevision, page, offset);
        return buildResponse(deptList, now);
    }

    /*
        retrieve department members that are changed since rdate
    */
    @RequestMapping(value = "/departments/children", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DeptChildrenModel>> getDeptMembersAsChanged(
            @RequestParam(value = "rdate", required = false) Date dateAsRevision,
            @RequestParam(value = "page", required = false, defaultValue = "0") int page,
            @RequestParam(value = "offset", required = false, defaultValue = "100") int offset,
            @RequestParam(value = "mailDomainName") String mailDomainName) {

        // Unlike the endpoint above, the company lookup is left to the service. Java evaluates
        // arguments left to right, so this Date is created after the service call returns.
        return buildResponse(deptWebService.getDeptMembersAsChanged(mailDomainName, dateAsRevision, page, offset), new Date());
    }
}
