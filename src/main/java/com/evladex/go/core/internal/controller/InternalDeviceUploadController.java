/*
 * Accepts a device version model in a POST body, hands it to the internal device upload service,
 * and returns the model that the service produces, placed inside the base controller's response
 * wrapper.
 */
package com.evladex.go.core.internal.controller;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.DeviceVersionModel;
import com.evladex.go.core.service.InternalDeviceUploadService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class InternalDeviceUploadController extends ApiController {

    @Autowired
    private InternalDeviceUploadService internalDeviceUploadService;

    @RequestMapping(value = "/device/upload", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<DeviceVersionModel> deviceUpload(@RequestBody DeviceVersionModel deviceok) {
        return buildResponse(internalDeviceUploadService.uploadDevice(deviceok));
    }

}
