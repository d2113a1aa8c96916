/*
 * Serves the DOMS company, licence, add-on channel and system endpoints at the root path, with no
 * class-level prefix, and delegates each one to DomsWebService or, for the system UUID, to
 * ConfigProvider. The handlers match their counterparts under /event in DagsEventController with
 * two differences: issuing UUIDs here starts no OAuth sync, and company last-access time has two
 * routes that return the same data.
 */
package com.evladex.go.doms.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.domain.model.AddOnChannelCodeModel;
import com.evladex.go.core.domain.model.AddOnChannelModel;
import com.evladex.go.core.domain.model.CompanySimpleModel;
import com.evladex.go.core.service.ConfigProvider;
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
import com.google.common.collect.Lists;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
public class DomsController extends ApiController {

    private final DomsWebService domsWebService;
    private final ConfigProvider configProvider;

    @PostMapping("/doms/company")
    public CompanyCreatedInfo createCompany(@RequestBody CompanyCreatorModel companyCreatorModel) {
        // The session user from ApiController is passed together with the body, so creation runs
        // in the caller's session.
        return domsWebService.createCompany(getSessionUser(), companyCreatorModel);
    }

    @PutMapping("/doms/company/{uuid}")
    public Response updateCompanyChannel(@PathVariable String uuid, @RequestBody AddOnChannelCodeModel addOnChannelCodeModel) {
        // Only the licence codes are taken from the body; the path uuid selects the company.
        domsWebService.updateCompanyChannel(uuid, addOnChannelCodeModel.getLicenseCodes());
        return Response.createSuccessResponse();
    }

    @GetMapping("/doms/fslist")
    public List<HostFileSystemModel> findfsList() {
        return domsWebService.getDataFsList(getSessionUser());
    }

    /**
     * Marked deprecated; it calls the same service method as /doms/companies/last-access-time, so
     * both routes return identical lists.
     */
    @Deprecated
    @GetMapping("/doms/logintime")
    public List<CompanyLastLoginTimeModel> getLastLoginTimeInCompany() {
        return domsWebService.getLastAccessTimeInCompany();
    }

    @GetMapping("/doms/companies/last-access-time")
    public List<CompanyLastLoginTimeModel> getLastAccessTimeInCompany() {

        return domsWebService.getLastAccessTimeInCompany();
    }

    @PutMapping("/doms/user-license")
    public UserLicenseUpdateResponseModel updateDoUserLicense(@RequestBody UserLicenseUpdateModel model) {

        return domsWebService.updateDoUserLicense(model);
    }

    @GetMapping("/doms/system/info")
    public SystemInfoModel getSystemInfo() {
        return domsWebService.getSystemInfo();
    }

    @PutMapping("/doms/addonchannel/multi/config/{uuid}")
    public Response updateAddOnChannelsConfig(@PathVariable String uuid, @RequestBody List<AddOnChannelModel> addOnChannelModels) {

        // Only BadRequestException is caught and reissued with its message alone, dropping the
        // original cause; any other exception propagates unchanged.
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
            // A single model is wrapped in a one-element list to reuse the multi-channel update.
            domsWebService.updateAddOnChannelsConfig(uuid, Lists.newArrayList(addOnChannelModel));
        } catch (BadRequestException e) {
            throw new BadRequestException(e.getMessage());
        }

        return Response.createSuccessResponse();
    }

    @PutMapping("/doms/company/uuid")
    public Response issueSystemAndCompaniesUuid(@RequestBody SystemAndCompaniesModel systemAndCompaniesModel) {

        // Only issues the UUIDs; unlike the /event variant, no system-info or OAuth client sync
        // follows.
        domsWebService.issueSystemAndCompaniesUuid(systemAndCompaniesModel);

        return Response.createSuccessResponse();
    }

    @PostMapping("/doms/system")
    public Response saveSystem(@RequestBody DoClusterInfoModel doClusterInfoModel) {

        final String systemUuid = configProvider.getServiceConfig("DO_SYSTEM_UUID");

        // isBlank treats null, empty and whitespace as unset, so the first call stores the cluster
        // UUID and later calls leave it unchanged while still returning success.
        if (StringUtils.isBlank(systemUuid)) {

            configProvider.saveServiceConfig("DO_SYSTEM_UUID", doClusterInfoModel.getSystemUuid());

        }

        return Response.createSuccessResponse();
    }

    @PutMapping("/doms/companyinfo/{uuid}")
    public Response updateCompanyInfo(@PathVariable String uuid, @RequestBody CompanySimpleModel model) {

        // The path uuid selects the company and the body is passed to the service as is.
        domsWebService.updateCompanySimple(uuid, model);

        return Response.createSuccessResponse();
    }
}
