/*
 * Exposes a POST endpoint that restarts the APNs message service on demand and returns the base
 * controller's OK response; any failure during the restart is rethrown as a bad-request error.
 */
package com.evladex.go.core.internal.controller;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.component.ApnsMessageService;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class InternalApnsController extends ApiController {
    private static final Logger log = LoggerFactory.getLogger(InternalApnsController.class);

    @Autowired
    private ApnsMessageService apnsMessageService;

    @ResponseBody
    @RequestMapping(value = "/apns/renewal", method = RequestMethod.POST)
    public Response getApnsResetService() {
        // Every exception from the restart, checked or unchecked, is wrapped with the original as
        // its cause, so the OK response is reached only when the restart returns normally.
        try {
            apnsMessageService.restart();
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildOkResponse();
    }
}
