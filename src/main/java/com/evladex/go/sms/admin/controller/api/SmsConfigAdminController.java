/*
 * Adds admin-only write and read endpoints for the SMS configuration and its rep numbers on top of
 * the mappings inherited from SmsConfigController. Each handler passes the request body or ids
 * straight to SmsConfigWebService and wraps the result with the inherited buildResponse or
 * buildOkResponse. No validation or exception mapping is done here, so service exceptions
 * propagate unchanged.
 */
package com.evladex.go.sms.admin.controller.api;

import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.sms.controller.api.SmsConfigController;
import com.evladex.go.sms.domain.model.SmsConfigModel;
import com.evladex.go.sms.domain.model.SmsRepNumberModel;
import com.evladex.go.sms.service.SmsConfigWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller for admin SMS configuration
 */
@Controller
public class SmsConfigAdminController extends SmsConfigController {
    
    /**
     * Package-private injected field, and the only collaborator for every handler here.
     */
    @Autowired
    SmsConfigWebService configWebService;
    
    /**
     * One handler serves both POST and PUT, so creating and updating the configuration both go
     * through saveConfig.
     */
    @ResponseBody
    @RequestMapping(value="/sms/config", method={RequestMethod.POST, RequestMethod.PUT})
    public ResponseWrapper<SmsConfigModel> saveSmsConfig(@RequestBody SmsConfigModel model){
        return super.buildResponse(configWebService.saveConfig(model));
    }
    
    /**
     * Despite the method name, this POST creates a new rep number via addSmsRepNumber and returns
     * the stored model.
     */
    @ResponseBody
    @RequestMapping(value="/sms/repnumber", method=RequestMethod.POST)
    public ResponseWrapper<SmsRepNumberModel> getSmsRepNumbers(@RequestBody SmsRepNumberModel model){
        return super.buildResponse(configWebService.addSmsRepNumber(model));
    }
    
    @ResponseBody
    @RequestMapping(value="/sms/repnumber/{repNumberId}", method=RequestMethod.PUT)
    public ResponseWrapper<SmsRepNumberModel> updateSmsRepNumber(@PathVariable("repNumberId") Long repNumberId, @RequestBody SmsRepNumberModel model){
        // The id comes from the path and the new values from the body, so the service receives
        // them separately.
        return super.buildResponse(configWebService.updateSmsRepNumber(repNumberId, model));
    }
    
    @ResponseBody
    @RequestMapping(value="/sms/repnumber", method=RequestMethod.DELETE)
    public Response deleteSmsRepNumber(@RequestParam("id") Long[] repNumberIds){
        configWebService.deleteSmsRepNumber(repNumberIds);
        // Success returns an OK response without a payload.
        return super.buildOkResponse();
    }
    
    @ResponseBody
    @RequestMapping(value="/sms/repnumber/{repNumberId}", method=RequestMethod.GET)
    public ResponseWrapper<SmsRepNumberModel> getSmsRepNumber(@PathVariable("repNumberId") Long repNumberId){
        return super.buildResponse(configWebService.getSmsRepNumber(repNumberId));
    }

}
