/*
 * Serves plain HTTP endpoints that let an external directory service add, modify, delete and look
 * up user accounts, and page through a company's user and department data. The target company is
 * resolved either from a mail domain, which must match exactly one company, or from a numeric
 * companyid parameter. For modify, delete and info, a non-empty uid selects lookup by email id;
 * otherwise the employee number is used. Results are returned as body text: SUCCESS or data on
 * success, and short ERROR_ codes from this class's exception handlers for the failures they
 * cover.
 */
package com.evladex.go.sync.pub.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.DeptAlterationModel;
import com.evladex.go.core.domain.model.DeptChildrenModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.domain.model.SyncAccountAddModel;
import com.evladex.go.core.domain.model.SyncAccountEditModel;
import com.evladex.go.core.exception.NotFoundCompanyException;
import com.evladex.go.core.exception.XmppSenderException;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.DeptWebService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.service.UserWebService;
import com.evladex.go.mail.service.MailUserSyncer;
import com.evladex.go.sync.exception.DuplicatedEmailIdException;
import com.evladex.go.sync.exception.DuplicatedEmployeeNumberException;
import com.evladex.go.sync.exception.FailureInterworkingException;
import com.evladex.go.sync.exception.TmsCommunicationException;
import com.evladex.go.sync.exception.UnavailableEmailIdException;
import com.evladex.go.sync.exception.UnavailableEmployeeNumberException;
import com.evladex.go.sync.exception.UnavailablePositionCodeException;
import com.evladex.go.sync.exception.UnavailableUserGroupCodeException;
import com.evladex.go.sync.service.SyncAccountService;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 외부 디렉토리 서비스 연동 계정 API Controller
 */
@Controller
public class SyncAccountController {

    /**
     * Body text returned by every successful write; the interworking handler also returns it when
     * the cause is an XmppSenderException.
     */
    private static final String SUCCESS = "SUCCESS";
    protected static final Logger logger = LoggerFactory.getLogger(SyncAccountController.class);

    @Autowired
    private SyncAccountService syncAccountService;

    @Autowired
    private UserWebService userWebService;

    @Autowired
    private UserService userService;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private MailUserSyncer mailUserSyncer;

    @Autowired
    DeptWebService deptWebService;

    /**
     * 사용자 추가
     */
    @RequestMapping(value = "/user/add", method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public String addAccount(@RequestParam String domain,
                             @RequestParam String uid,
                             @RequestParam(value = "pw") String password,
                             @RequestParam(required = false) String name,
                             @RequestParam(value = "group", required = false) String mailGroup) {

        // Resolving the company before building the model means an unknown domain fails with
        // ERROR_003 before the service is called.
        Company company = retrieveCompany(domain);
        SyncAccountAddModel accountModel = new SyncAccountAddModel();
        accountModel.setEmailId(uid);
        accountModel.setPassword(password);
        accountModel.setName(name);
        accountModel.setEmailGroupCode(mailGroup);

        // Interworking failures are logged and rethrown unchanged so the local handler can turn
        // their cause into a response code; other exceptions pass through untouched.
        try {
            syncAccountService.addAccount(company.getId(), accountModel);

            return SUCCESS;
        } catch (FailureInterworkingException ex) {
            logger.info("fail");
            throw ex;
        }
    }

    /**
     * 사용자 정보 수정
     */
    @RequestMapping(value = "/user/modify", method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public String modifyAccount(@RequestParam(required = false) String domain,
                                @RequestParam(required = false) String uid,
                                @RequestParam(required = false) String empno,
                                @RequestParam(required = false) String companyid,
                                @RequestParam(value = "pw", required = false) String password,
                                @RequestParam(required = false) String name,
                                @RequestParam(value = "group", required = false) String mailGroup) {

        // Only password, name and mail group are carried to the service; the identifying
        // parameters select the account rather than being edited.
        SyncAccountEditModel accountModel = new SyncAccountEditModel();
        accountModel.setPassword(password);
        accountModel.setName(name);
        accountModel.setEmailGroupCode(mailGroup);

        try {
            // An empty or missing uid selects employee-number mode, which needs companyid;
            // Long.parseLong throws NumberFormatException if companyid is absent or not numeric.
            // With a uid, a non-empty domain wins over companyid. For example, uid=a with a domain
            // looks up the company by that domain, while uid=a with only companyid=7 uses company
            // 7.
            if (!StringUtil.isNotEmpty(uid)) {
                syncAccountService.editAccountByEmpNo(Long.parseLong(companyid), empno, accountModel);
            } else {
                if (StringUtil.isNotEmpty(domain)) {
                    Company company = retrieveCompany(domain);
                    syncAccountService.editAccountByEmailId(company.getId(), uid, accountModel);
                } else {
                    syncAccountService.editAccountByEmailId(Long.parseLong(companyid), uid, accountModel);
                }
            }
            return SUCCESS;
        } catch (FailureInterworkingException ex) {
            logger.info("fail");
            throw ex;
        }
    }

    /**
     * 사용자 정보 삭제
     */
    @RequestMapping(value = "/user/delete", method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public String deleteAccount(@RequestParam(required = false) String domain,
                                @RequestParam(required = false) String uid,
                                @RequestParam(required = false) String empno,
                                @RequestParam(required = false) String companyid) {

        User user = null;
        // Same selection as modifyAccount, except that the domain path uses retrieveCompany and
        // the other paths load the company directly by companyid.
        if (StringUtil.isNotEmpty(uid)) {
            if (StringUtil.isNotEmpty(domain)) {
                Company company = retrieveCompany(domain);
                user = userService.getByEmailId(company, uid);
            } else {
                Company company = companyService.getCompanyById(Long.parseLong(companyid));
                user = userService.getByEmailId(company, uid);
            }
        } else {
            Company company = companyService.getCompanyById(Long.parseLong(companyid));
            user = userService.getByEmployNumber(empno, company);
        }

        // A missing user is reported as an unavailable email id, so the answer is ERROR_001 even
        // when the lookup was by employee number.
        if (user == null) {
            throw new UnavailableEmailIdException();
        }

        // The first argument to delete is passed as null; the user is identified by the id found
        // above.
        userWebService.delete(null, user.getId());
        return SUCCESS;
    }

    /**
     * 조직 사용자 정보 조회
     */
    @RequestMapping(value = "/user/info", method = RequestMethod.GET)
    @ResponseBody
    public SimpleUserModel getUserInfo(@RequestParam(required = false) String domain,
                                       @RequestParam(required = false) String uid,
                                       @RequestParam(required = false) String empno,
                                       @RequestParam(required = false) String companyid) {
        // Only the uid-plus-domain case goes to the web service; the other two wrap the user
        // service result in SimpleUserModel here, with no null check in this method.
        if (StringUtil.isNotEmpty(uid)) {
            if (StringUtil.isNotEmpty(domain)) {
                return userWebService.getByUidAndDomain(uid, domain);
            } else {
                Company company = companyService.getCompanyById(Long.parseLong(companyid));
                return new SimpleUserModel(userService.getByEmailId(company, uid));
            }
        } else {
            Company company = companyService.getCompanyById(Long.parseLong(companyid));
            return new SimpleUserModel(userService.getByEmployNumber(empno, company));
        }
    }

    /**
     * 사용자 정보 동기화
     */
    @RequestMapping(value = "/user/list", method = RequestMethod.GET)
    @ResponseBody
    public List<SimpleUserModel> getUsers(@RequestParam(value = "companyId", required = true) final Long companyId,
                                          @RequestParam(value = "page", required = false, defaultValue = "0") int page,
                                          @RequestParam(value = "offset", required = false, defaultValue = "99999") int offset) {
        // Page defaults to 0 and offset to 99999. Any exception is wrapped as
        // InternalServerErrorException, which this class answers with ERROR_000.
        try {
            return userWebService.gets(companyId, page, offset);
        } catch (Exception e) {
            throw new InternalServerErrorException(e);
        }
    }

    @RequestMapping(value = "/user/email/useable", method = RequestMethod.GET)
    @ResponseBody
    public String isDuplicateUserEmailId(@RequestParam(value = "companyId", required = true) final Long companyId, @RequestParam(value = "uid", required = true) final String uid) {
        // Returns NOK when the mail syncer reports the uid as a duplicate for the company and OK
        // otherwise, so OK means the id is usable.
        if (mailUserSyncer.isDuplicatedEmail(uid, companyId)) {
            return "NOK";
        } else {
            return "OK";
        }
    }

    /**
     * 조직 정보 동기화
     */
    @RequestMapping(value = "/org/list", method = RequestMethod.GET)
    @ResponseBody
    public List<DeptAlterationModel> getSyncDepartments(@RequestParam(value = "companyId", required = true) final Long companyId,
                                                        @RequestParam(value = "page", required = false, defaultValue = "0") int page,
                                                        @RequestParam(value = "offset", required = false, defaultValue = "99999") int offset) {
        // The second argument is passed as null, and only the page content is returned, so the
        // caller receives no paging metadata.
        PageModel<DeptAlterationModel> deptList = deptWebService.getDepartmentsAsHistory(companyId, null, page, offset);
        return deptList.getContent();
    }

    @RequestMapping(value = "/org/member", method = RequestMethod.GET)
    @ResponseBody
    public List<DeptChildrenModel> getSyncDeptMembers(@RequestParam(value = "companyId", required = true) final Long companyId,
                                                      @RequestParam(value = "page", required = false, defaultValue = "0") int page,
                                                      @RequestParam(value = "offset", required = false, defaultValue = "99999") int offset) {
        // Same paging defaults as the department list; only the member list of the page is
        // returned.
        PageModel<DeptChildrenModel> deptMembers = deptWebService.getDeptChildrenAsHistory(companyId, null, page, offset);
        return deptMembers.getContent();
    }

    /**
     * The handlers map exception types to fixed codes. ERROR_000 covers company, user-group,
     * position and internal failures; ERROR_001 an unavailable email id or employee number;
     * ERROR_003 an unknown domain; and ERROR_008 a duplicated email id or employee number.
     */
    @ExceptionHandler(NotFoundCompanyException.class)
    @ResponseBody
    public String handleNotFoundCompanyException(NotFoundCompanyException ex, HttpServletResponse response) {
        return "ERROR_000";
    }

    @ExceptionHandler(UnavailableDomainException.class)
    @ResponseBody
    public String handleDomainException(UnavailableDomainException ex, HttpServletResponse response) {
        return "ERROR_003";
    }

    @ExceptionHandler(UnavailableEmailIdException.class)
    @ResponseBody
    public String handleUnavailableEmailIdException(UnavailableEmailIdException ex, HttpServletResponse response) {
        return "ERROR_001";
    }

    @ExceptionHandler(UnavailableEmployeeNumberException.class)
    @ResponseBody
    public String handleUnavailableEmployeeNumberException(UnavailableEmployeeNumberException ex, HttpServletResponse response) {
        return "ERROR_001";
    }

    @ExceptionHandler(DuplicatedEmployeeNumberException.class)
    @ResponseBody
    public String handleDuplicatedEmployeeNumberException(DuplicatedEmployeeNumberException ex, HttpServletResponse response) {
        return "ERROR_008";
    }

    @ExceptionHandler(DuplicatedEmailIdException.class)
    @ResponseBody
    public String handleDuplicatedEmailIdException(DuplicatedEmailIdException ex, HttpServletResponse response) {
        return "ERROR_008";
    }

    @ExceptionHandler(UnavailableUserGroupCodeException.class)
    @ResponseBody
    public String handleUserGroupCodeException(UnavailableUserGroupCodeException ex, HttpServletResponse response) {
        return "ERROR_000";
    }

    @ExceptionHandler(UnavailablePositionCodeException.class)
    @ResponseBody
    public String handlePositionCodeException(UnavailablePositionCodeException ex, HttpServletResponse response) {
        return "ERROR_000";
    }

    @ExceptionHandler(FailureInterworkingException.class)
    @ResponseBody
    public String handleFailureInterworkingException(FailureInterworkingException ex, HttpServletResponse response) {
        // Default code when the cause is neither recognised type; a null cause fails both
        // instanceof tests and also ends here.
        String result = "ERROR_000";

        if (ex.getCause() instanceof TmsCommunicationException) {
            TmsCommunicationException tcex = (TmsCommunicationException) ex.getCause();
            // A communication failure supplies its own code through getErrorCode, which is
            // returned as is instead of a fixed ERROR_ value.
            result = tcex.getErrorCode();
        } else if (ex.getCause() instanceof XmppSenderException) {
            // 사용자 xmpp push 발송만이 실패한 경우 SUCCESS 처리함.
            return SUCCESS;
        }

        return result;
    }

    @ExceptionHandler(InternalServerErrorException.class)
    @ResponseBody
    public String handleInternalServerErrorException(InternalServerErrorException ex, HttpServletResponse response) {
        return "ERROR_000";
    }

    /**
     * Requires exactly one company for the domain. None throws UnavailableDomainException,
     * answered with ERROR_003; more than one throws BadRequestException, which no handler in this
     * class catches.
     */
    private Company retrieveCompany(final String domain) {
        List<Company> companies = companyService.getCompaniesByDomainName(domain);
        if (companies.isEmpty()) {
            throw new UnavailableDomainException();
        } else if (companies.size() > 1) {
            throw new BadRequestException("do not support one domain multi site");
        }
        return companies.get(0);
    }
}
