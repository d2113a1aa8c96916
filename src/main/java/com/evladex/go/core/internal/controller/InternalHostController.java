/*
 * Provides a PUT endpoint that makes HostService reload the host id. The method returns void, so a
 * successful call produces an empty response body.
 */
package com.evladex.go.core.internal.controller;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.service.HostService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class InternalHostController extends ApiController {
    @Autowired
    private HostService hostService;

    @ResponseBody
    @RequestMapping(value = "/hostid/reload", method = RequestMethod.PUT)
    public void reloadHostId() {
        // Any exception from the reload propagates unmapped.
        hostService.reloadHostId();
    }

}
