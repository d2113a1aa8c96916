/*
 * Exposes create, update and delete endpoints under /sync for four kinds of domain code: position,
 * grade, duty and usergroup. Each public endpoint only fixes the code type and hands off to one
 * shared private helper per HTTP verb, then wraps the result with the inherited response builders.
 * The company is always taken from the session user, never from the request, so every change is
 * scoped to the caller's company. Create and update first run the model validator. Each helper
 * turns service-layer failures into BadRequestException, while a missing code on update becomes
 * NotFoundException.
 */
package com.evladex.go.sync.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.DomainCode;
import com.evladex.go.core.domain.model.DomainCodeModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.exception.DeleteFailException;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.DomainCodeManager;
import com.evladex.go.core.service.DomainCodeService;
import com.evladex.go.core.validator.DomainCodeModelValidator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SyncDomainCodeController extends ApiController {

    /**
     * Code-type strings used by postCode and deleteCode; putCode takes DomainCode.CodeType
     * constants instead.
     */
    private static final String POSITION = "position";
    private static final String GRADE = "grade";
    private static final String DUTY = "duty";
    private static final String USERGROUP = "usergroup";

    @Autowired
    private DomainCodeModelValidator domainCodeModelValidator;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private DomainCodeManager domainCodeManager;

    @Autowired
    private DomainCodeService domainCodeService;

    @RequestMapping(value = "/sync/position", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<DomainCodeModel> postPosition(@RequestBody DomainCodeModel codeModel) {
        DomainCodeModel domainCodeModel = postCode(POSITION, codeModel);
        return buildResponse(domainCodeModel);
    }

    @RequestMapping(value = "/sync/grade", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<DomainCodeModel> postGrade(@RequestBody DomainCodeModel codeModel) {
        DomainCodeModel domainCodeModel = postCode(GRADE, codeModel);
        return buildResponse(domainCodeModel);
    }

    @RequestMapping(value = "/sync/duty", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<DomainCodeModel> postDuty(@RequestBody DomainCodeModel codeModel) {
        DomainCodeModel domainCodeModel = postCode(DUTY, codeModel);
        return buildResponse(domainCodeModel);
    }

    @RequestMapping(value = "/sync/usergroup", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<DomainCodeModel> postUsergroup(@RequestBody DomainCodeModel codeModel) {
        DomainCodeModel domainCodeModel = postCode(USERGROUP, codeModel);
        return buildResponse(domainCodeModel);
    }

    /**
     * Validation runs before the try block, so a validation BadRequestException reaches the caller
     * with its own message key instead of being rewrapped as BAD_REQUEST.
     */
    private DomainCodeModel postCode(String codeType, DomainCodeModel codeModel) {
        domainCodeValidator(codeModel);
        SessionUser user = getSessionUser();
        long companyId = user.getCompanyId();

        try {
            // The type comes from the endpoint and overrides any codeType the client sent in the
            // body. Any exception from create, checked or not, is rethrown as BadRequestException
            // with BAD_REQUEST and the original as cause.
            codeModel.setCodeType(codeType);
            return domainCodeService.create(companyId, codeModel, false);
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    @RequestMapping(value = "/sync/position", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<DomainCodeModel> putPosition(@RequestBody DomainCodeModel codeModel) {
        DomainCodeModel domainCodeModel = putCode(DomainCode.CodeType.POSITION, codeModel);
        return buildResponse(domainCodeModel);
    }

    @RequestMapping(value = "/sync/grade", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<DomainCodeModel> putGrade(@RequestBody DomainCodeModel codeModel) {
        DomainCodeModel domainCodeModel = putCode(DomainCode.CodeType.GRADE, codeModel);
        return buildResponse(domainCodeModel);
    }

    @RequestMapping(value = "/sync/duty", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<DomainCodeModel> putDuty(@RequestBody DomainCodeModel codeModel) {
        DomainCodeModel domainCodeModel = putCode(DomainCode.CodeType.DUTY, codeModel);
        return buildResponse(domainCodeModel);
    }

    @RequestMapping(value = "/sync/usergroup", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<DomainCodeModel> putUsergroup(@RequestBody DomainCodeModel codeModel) {
        DomainCodeModel domainCodeModel = putCode(DomainCode.CodeType.USERGROUP, codeModel);
        return buildResponse(domainCodeModel);
    }

    /**
     * Updates locate the existing record by its code value within the caller's company, so the
     * code in the body acts as the key and must already exist. The stored id, not a
     * client-supplied one, is passed to update.
     */
    private DomainCodeModel putCode(DomainCode.CodeType codeType, DomainCodeModel codeModel) {
        domainCodeValidator(codeModel);
        SessionUser user = getSessionUser();
        long companyId = user.getCompanyId();

        Company company = companyService.getCompanyById(companyId);
        DomainCode oldDomainCode = domainCodeManager.getDomainCodeByCode(codeType, codeModel.getCode(), company);
        // Thrown outside the try, so a missing code surfaces as NOT_FOUND_CODE rather than being
        // folded into BAD_REQUEST.
        if (oldDomainCode == null) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_CODE);
        }

        try {
            return domainCodeService.update(companyId, oldDomainCode.getId(), codeModel);
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    /**
     * The consumes clause limits these DELETE mappings to requests declaring an XML or JSON
     * content type, even though no body is read; Spring's request mapping does not route other
     * content types here.
     */
    @RequestMapping(value = "/sync/position/{code}", method = RequestMethod.DELETE, consumes = {MediaType.APPLICATION_XML_VALUE, MediaType.APPLICATION_JSON_VALUE})
    @ResponseBody
    public Response deletePositionCode(@PathVariable("code") String code) {
        deleteCode(POSITION, code);
        return buildOkResponse();
    }

    @RequestMapping(value = "/sync/grade/{code}", method = RequestMethod.DELETE, consumes = {MediaType.APPLICATION_XML_VALUE, MediaType.APPLICATION_JSON_VALUE})
    @ResponseBody
    public Response deleteGradeCode(@PathVariable("code") String code) {
        deleteCode(GRADE, code);
        return buildOkResponse();
    }

    @RequestMapping(value = "/sync/duty/{code}", method = RequestMethod.DELETE, consumes = {MediaType.APPLICATION_XML_VALUE, MediaType.APPLICATION_JSON_VALUE})
    @ResponseBody
    public Response deleteDutyCode(@PathVariable("code") String code) {
        deleteCode(DUTY, code);
        return buildOkResponse();
    }

    @RequestMapping(value = "/sync/usergroup/{code}", method = RequestMethod.DELETE, consumes = {MediaType.APPLICATION_XML_VALUE, MediaType.APPLICATION_JSON_VALUE})
    @ResponseBody
    public Response deleteUsergroupCode(@PathVariable("code") String code) {
        deleteCode(USERGROUP, code);
        return buildOkResponse();
    }

    /**
     * Deletion is passed on by company id, type string and code; no validation step runs because
     * only the path variable is supplied.
     */
    private void deleteCode(String codeType, String code) {
        SessionUser user = getSessionUser();
        try {
            domainCodeManager.delete(user.getCompanyId(), codeType, code);
        } catch (DeleteFailException e) {
            throw new BadRequestException(ExceptionMessageKey.CAN_NOT_REMOVE_DOMAIN_CODE, e);
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    /**
     * Collects validator findings into a BindException and, if any exist, throws on the first
     * field error only. That error's code is fed to ExceptionMessageKey.valueOf, so every code the
     * validator emits must exactly equal an enum constant name, otherwise valueOf throws
     * IllegalArgumentException instead of BadRequestException. The whole BindException is
     * attached, so all errors stay reachable from the thrown exception.
     */
    private void domainCodeValidator(DomainCodeModel codeModel) throws BadRequestException {
        BindException errors = new BindException(codeModel, "DomaiCodeModel");
        domainCodeModelValidator.validate(codeModel, errors);
        if (errors.hasErrors()) {
            FieldError firstError = errors.getFieldError();
            ExceptionMessageKey baseExceptionMessage = ExceptionMessageKey.valueOf(firstError.getCode());
            throw new BadRequestException(baseExceptionMessage, errors);
        }
    }

}
