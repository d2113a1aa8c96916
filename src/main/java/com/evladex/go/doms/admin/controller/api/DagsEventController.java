/*
 * Exposes HTTP endpoints under /event for creating and updating companies, add-on channels, user
 * licences, the system UUID and mail domains, and for reading file-system lists, company access
 * times, statistics and system data. Each handler reads the session user or its id where needed
 * and delegates to one service. The system-admin role is checked only in deleteDomains,
 * getMailDomain and updateDomain. Follow-up syncs run only after domain deletion or update
 * (ladmin) and after UUID issuing (OAuth system info and clients). Add-on channel updates reissue
 * a service BadRequestException with just its message, while three lookups turn any exception into
 * a BadRequestException wrapping the cause.
 */
package com.evladex.go.doms.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.AddOnChannelCodeModel;
import com.evladex.go.core.domain.model.AddOnChannelModel;
import com.evladex.go.core.domain.model.CompanyBaseModel;
import com.evladex.go.core.domain.model.CompanyDuplicatedModel;
import com.evladex.go.core.domain.model.CompanySimpleListModel;
import com.evladex.go.core.domain.model.CompanySimpleModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.service.CompanyApiProcessor;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.SystemService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.service.UserWebService;
import com.evladex.go.doms.domain.model.CompanyCreatedInfo;
import com.evladex.go.doms.domain.model.CompanyCreatorModel;
import com.evladex.go.doms.domain.model.CompanyLastLoginTimeModel;
import com.evladex.go.doms.domain.model.DoClusterInfoModel;
import com.evladex.go.doms.domain.model.HostFileSystemModel;
import com.evladex.go.doms.domain.model.SystemAndCompaniesModel;
import com.evladex.go.doms.domain.model.SystemInfoModel;
import com.evladex.go.doms.domain.model.UserLicenseUpdateModel;
import com.evladex.go.doms.domain.model.UserLicenseUpdateResponseModel;
import com.evladex.go.doms.service.DomsWebService;
import com.evladex.go.mail.domain.model.MailDomainModel;
import com.evladex.go.mail.service.MailDomainWebService;
import com.evladex.go.mail.service.ladmin.LAdminManager;
import com.evladex.go.oauth.service.OAuthBatchSyncService;
import com.evladex.go.oauth.service.OAuthClientWebService;
import com.evladex.go.statistic.domain.model.StatisticModel;
import com.evladex.go.statistic.service.StatisticService;
import com.google.common.collect.Lists;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every route sits under /event, so createCompany answers POST /event/doms/company, apart from the
 * same relative path that DomsController maps at the root; Lombok generates the constructor that
 * takes every final field.
 */
@RestController
@RequestMapping("/event")
@RequiredArgsConstructor
public class DagsEventController extends ApiController {

    private static final Logger log = LoggerFactory.getLogger(DagsEventController.class);

    private final DomsWebService domsWebService;

    private final UserWebService userWebService;

    /**
     * Notified after mail-domain changes are written, through processDomainListDeleted on delete
     * and processDomainSync on update.
     */
    private final LAdminManager ladminManager;

    private final MailDomainWebService mailDomainWebService;

    private final OAuthBatchSyncService oAuthBatchSyncService;

    private final StatisticService statisticService;

    private final SystemService systemService;

    private final UserService userService;

    private final OAuthClientWebService oAuthClientWebService;

    private final CompanyApiProcessor companyApiProcessor;

    /**
     * Reads and writes the service config key DO_SYSTEM_UUID in saveSystem.
     */
    private final ConfigProvider configProvider;

    @PostMapping("/doms/company")
    public CompanyCreatedInfo createCompany(@RequestBody CompanyCreatorModel companyCreatorModel) {

        // getSessionUser is inherited from ApiController; the result goes to the service
        // unchanged, together with the request body.
        final SessionUser sessionUser = getSessionUser();

        return domsWebService.createCompany(sessionUser, companyCreatorModel);
    }

    //회사 아이디는 uuid로 받지만 DAGS는 Company로 오기전까지 company 아이디가 없을 수 있음.
    @PutMapping("/doms/company/{uuid}")
    public Response updateCompanyByUuid(@PathVariable String uuid, @RequestBody AddOnChannelCodeModel addOnChannelCodeModel) {

        // Only the licence codes from the body are used; the path uuid is what selects the company
        // in the service.
        domsWebService.updateCompanyChannel(uuid, addOnChannelCodeModel.getLicenseCodes());

        return Response.createSuccessResponse();
    }

    @DeleteMapping("/system/domains")
    public ResponseWrapper<List<String>> deleteDomains(@RequestBody IdListRequest requestIds) {

        // The role check runs before any deletion, so a caller without the system-admin role gets
        // UnauthorizedException and no domain is touched.
        if(!userWebService.hasRole(getSessionUserId(), Constants.ROLE_NAME_SYSTEM_ADMIN)) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
        }

        // The returned list of strings, not the requested ids, is what ladmin is told about and
        // what the caller receives.
        List<String> mailDomains =  mailDomainWebService.deleteDomains(requestIds.getIds());

        // Runs only after deleteDomains returns; if the deletion throws, ladmin is not notified.
        ladminManager.processDomainListDeleted(mailDomains);

        return buildResponse(mailDomains);
    }

    @GetMapping("/doms/fslist")
    public List<HostFileSystemModel> findFsList() {

        return domsWebService.getDataFsList(getSessionUser());
    }

    @GetMapping("/doms/companies/last-access-time")
    public List<CompanyLastLoginTimeModel> getLastAccessTimeInCompany() {

        return domsWebService.getLastAccessTimeInCompany();
    }

    @PutMapping("/doms/user-license")
    public UserLicenseUpdateResponseModel updateDoUserLicense(@RequestBody UserLicenseUpdateModel model) {

        return domsWebService.updateDoUserLicense(model);
    }

    @GetMapping("/statistic/users")
    public List<StatisticModel> getUsersInfo() {
        return statisticService.viewStatisticTotalUsers();
    }

    @GetMapping("/system/company/{id}")
    public ResponseWrapper<CompanyBaseModel> getCompanyBaseModel(@PathVariable Long id) {
        // Any checked or unchecked exception from the lookup becomes a BadRequestException that
        // carries the original as its cause.
        try {
            CompanyBaseModel companyBaseModel = systemService.getCompany(id);
            return buildResponse(companyBaseModel);
        } catch (Exception e) {
            throw new BadRequestException(e);
        }
    }

    @GetMapping("/admincheck")
    public ResponseWrapper<Boolean> adminCheck(@RequestParam("email") String email) {

        User user = userService.getByEmail(email);

        // If getByEmail returns null the answer is false rather than an error; otherwise isAdmin
        // decides.
        boolean result = false;
        if (user != null) {
            result = userService.isAdmin(user);
        }
        return buildResponse(result);
    }

    @PutMapping("/company/{id}")
    public ResponseWrapper<CompanyBaseModel> syncCompany(@PathVariable Long id, @RequestBody CompanyBaseModel companyBaseModel) {
        // The returned model comes from the processor, not from the request body; the session user
        // id is passed along with the path id.
        CompanyBaseModel returnModel = companyApiProcessor.updateCompany(id, companyBaseModel, getSessionUserId());
        return buildResponse(returnModel);
    }

    @GetMapping("/system/domain/duplicated")
    public ResponseWrapper<CompanyDuplicatedModel> domainDuplicate(@RequestParam(value = "domain", required = false) String domain
            , @RequestParam(value = "exclude", required = false) String excludeDomain) {
        try {
            // Both parameters are optional, so domain or exclude may be null and are passed on as
            // they are; failures become BadRequestException.
            CompanyDuplicatedModel model = mailDomainWebService.isDuplicatedDomain(domain, excludeDomain);
            return buildResponse(model);
        } catch (Exception e) {
            throw new BadRequestException(e);
        }
    }

    @GetMapping("/system/domain/{mailDomainSeq}")
    public ResponseWrapper<MailDomainModel> getMailDomain(@PathVariable Long mailDomainSeq) {

        // Same system-admin check as deleteDomains, done before the domain is read.
        if (!userWebService.hasRole(getSessionUserId(), Constants.ROLE_NAME_SYSTEM_ADMIN))
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);

        final MailDomainModel model = mailDomainWebService.getMailDomain(mailDomainSeq);

        return buildResponse(model);
    }

    @PutMapping("/system/domain/{id}")
    public ResponseWrapper<MailDomainModel> updateDomain(@PathVariable Long id, @RequestBody MailDomainModel domainModel) {

        if (!userWebService.hasRole(getSessionUserId(), Constants.ROLE_NAME_SYSTEM_ADMIN))
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);

        final MailDomainModel responseModel = mailDomainWebService.updateDomain(id, domainModel);

        // Runs only after updateDomain returns, so a failed update skips the ladmin sync.
        ladminManager.processDomainSync();

        return buildResponse(responseModel);
    }

    @DeleteMapping("/companies")
    public Response deleteCompanies(@RequestBody IdListRequest requestIds) {

        companyApiProcessor.deleteCompanies(requestIds.getIds(), getSessionUserId());

        // Answers with a plain new Response instead of createSuccessResponse, unlike the other
        // write endpoints in this class.
        return new Response();
    }

    @GetMapping("/companies")
    public ResponseWrapper<List<CompanySimpleListModel>> getCompanyList(@RequestParam(value = "keyword", required = false) String keyword
            , @RequestParam(value = "page", required = false, defaultValue = "0") int page
            , @RequestParam(value = "offset", required = false, defaultValue = "20") int offset
            , @RequestParam(value = "direction", required = false, defaultValue = "desc") String direction
            , @RequestParam(value = "property", required = false, defaultValue = "id") String property) {

        // The processor takes the arguments in a different order from the query; with no query
        // parameters the call is getCompanies(0, 20, null, "desc", "id", userId).
        final PageModel<CompanySimpleListModel> returnModel = companyApiProcessor.getCompanies(
                page, offset, keyword, direction, property, getSessionUserId());

        return buildResponse(returnModel);
    }

    @GetMapping("/statistic")
    public ResponseWrapper<List<StatisticModel>> getCompanyStat(@RequestParam("targetdate") String targetDate) {
        // targetdate is required and is passed on as the raw string, with no parsing here.
        return buildResponse(statisticService.viewStatistic(targetDate));
    }

    @GetMapping("/system/virtualdomain")
    public ResponseWrapper<Boolean> checkDeletableVirtualDomain(@RequestParam("domainId") Long domainId
            , @RequestParam("deleteVirtualId") String deleteVirtualId) {

        boolean isErasableAlternate;

        try {
            // Any exception from the check, checked or not, is wrapped into a BadRequestException.
            isErasableAlternate = mailDomainWebService.isErasableUserVirtualDomain(domainId, deleteVirtualId);
        } catch (Exception e) {
            throw new BadRequestException(e);
        }

        return buildResponse(isErasableAlternate);
    }

    @GetMapping("/doms/system/info")
    public SystemInfoModel getSystemInfo() {
        return domsWebService.getSystemInfo();
    }

    @PutMapping("/doms/addonchannel/multi/config/{uuid}")
    public Response updateAddOnChannelsConfig(@PathVariable String uuid, @RequestBody List<AddOnChannelModel> addOnChannelModels) {

        // Only BadRequestException is caught, and it is reissued with its message alone, so the
        // original cause and stack are dropped; other exceptions propagate unchanged.
        try {
            domsWebService.updateAddOnChannelsConfig(uuid, addOnChannelModels);
        } catch (BadRequestException e) {
            throw new BadRequestException(e.getMessage());
        }

        return Response.createSuccessResponse();
    }

    @PutMapping("/doms/addonchannel/config/{uuid}")
    public Response updateAddOnChannelConfig(@PathVariable String uuid, @RequestBody AddOnChannelModel addOnChannelModel) {

        try {
            // Wraps the single model in a one-element list so it takes the same multi-channel path
            // as the endpoint above.
            domsWebService.updateAddOnChannelsConfig(uuid, Lists.newArrayList(addOnChannelModel));
        } catch (BadRequestException e) {
            throw new BadRequestException(e.getMessage());
        }

        return Response.createSuccessResponse();
    }

    @PutMapping("/doms/company/uuid")
    public Response issueSystemAndCompaniesUuid(@RequestBody SystemAndCompaniesModel systemAndCompaniesModel) {

        // The UUIDs are issued first, then system info and OAuth clients are synced; if issuing
        // throws, neither sync runs.
        domsWebService.issueSystemAndCompaniesUuid(systemAndCompaniesModel);

        oAuthBatchSyncService.syncSystemInfo();
        oAuthClientWebService.syncOAuthClients();

        return Response.createSuccessResponse();
    }

    @PostMapping("/doms/system")
    public Response saveSystem(@RequestBody DoClusterInfoModel doClusterInfoModel) {

        final String systemUuid = configProvider.getServiceConfig("DO_SYSTEM_UUID");

        // isBlank treats null, empty and whitespace as unset, so only the first call stores a
        // UUID. For example, with nothing stored a body with "A" saves "A", and a later body with
        // "B" keeps "A"; both calls report success.
        if (StringUtils.isBlank(systemUuid)) {
            configProvider.saveServiceConfig("DO_SYSTEM_UUID", doClusterInfoModel.getSystemUuid());
        }

        return Response.createSuccessResponse();
    }

    @PutMapping("/doms/companyinfo/{uuid}")
    public Response updateCompanyInfo(@PathVariable String uuid, @RequestBody CompanySimpleModel model) {

        // The path uuid selects the company and the body is handed to the service as is.
        domsWebService.updateCompanySimple(uuid, model);

        return Response.createSuccessResponse();
    }
}
