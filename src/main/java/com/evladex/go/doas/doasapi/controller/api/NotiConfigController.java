/*
 * Turns a company's channel service on or off. It loads the company's current model from
 * SystemService, changes only the channel service flag in its config, and writes the whole model
 * back through CompanyWebService.
 */
package com.evladex.go.doas.doasapi.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.domain.model.CompanyBaseModel;
import com.evladex.go.core.service.CompanyWebService;
import com.evladex.go.core.service.SystemService;
import com.evladex.go.doas.domain.model.ChannelServiceModel;

import java.beans.ConstructorProperties;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"companyWebService", "systemService"})))
public class NotiConfigController extends ApiController {

    private final CompanyWebService companyWebService;

    private final SystemService systemService;

    @PostMapping("/service/channel")
    public Response channelServiceOn(@RequestBody ChannelServiceModel channelServiceModel) {
        // This is a read-modify-write: the current model is loaded first so that the update below
        // carries every other company setting unchanged and only the flag differs.
        CompanyBaseModel companyBaseModel = systemService.getCompany(channelServiceModel.getCompanyId());
        companyBaseModel.getConfig().setChannelService(channelServiceModel.getOnOff());

        // The same company id is used for both the read and the write, so the flag is saved to the
        // company it was read from.
        companyWebService.updateCompany(channelServiceModel.getCompanyId(), companyBaseModel);

        return buildOkResponse();
    }


}
