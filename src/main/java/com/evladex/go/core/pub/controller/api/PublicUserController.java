package com.evladex.go.core.pub.controller.api;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.UserAlterationModel;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.UserWebService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class PublicUserController extends ApiController {

    @Autowired
    private UserWebService userWebService;

    @Autowired
    private CompanyService companyService;

    /**
     * 변경된 사용자의 profile 리스트를 반환한다.
     *
     * 한 번에 반환하는 결과 개수는 offset 으로 조절할 수 있다.
     *
     * rdate - 변경된 사용자 profile 을 가져오고자 하는 revision 날짜
     * offset - 한번에 가져오는 레코드 개수를 조절하고자 할때 사용되며, 기본값이 20
     * page - offset 개수 만큼 몇 번째 페이지를 가져올 건가에 대한 값. 0 부터 순차적 증가
     */
    @RequestMapping(value = "/users/changed", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<UserAlterationModel>> getSortList(
        @RequestParam(value = "rdate", required = false) Date dateAsRevision,
        @RequestParam(value = "page", defaultValue = "0") int page,
        @RequestParam(value = "offset", defaultValue = "20") int offset,
        @RequestParam(value = "mailDomainName", required = true) String mailDomainName) {

        PageModel<UserAlterationModel> model = new PageModel<>();
        Date now = new Date();
        try {
            List<Company> companies = companyService.getCompaniesByDomainName(mailDomainName);
            if (companies.size() > 1) {
                throw new InternalServerErrorException();
            }
            Long companyId = companies.get(0).getId();
            model = userWebService.getChangedList(dateAsRevision, page, offset, companyId);
        } catch (Exception e) {
            throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
        }
        return buildResponse(model, now);
    }


}
