/*
 * Exposes two help-center endpoints that delegate to HelpService: a POST that returns help store
 * metadata for the current request and locale, and a GET that triggers an online metadata update
 * and answers OK. The class is marked deprecated.
 */
package com.evladex.go.help.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.help.domain.model.HelpStoreMetaDataModel;
import com.evladex.go.help.service.HelpService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Deprecated
public class HelpCenterController extends ApiController {
    @Autowired
    private HelpService helpService;

    @RequestMapping(value = "/help/meta", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<HelpStoreMetaDataModel> getHelpMetaData(HttpServletRequest request) {
        try {
            // The locale comes from the thread-bound LocaleContextHolder and is passed in its
            // toString form, for example "ko_KR" for Korean in Korea.
            return buildResponse(helpService.getHelpStoreMetaData(request, LocaleContextHolder.getLocale().toString()));
        } catch (Exception e) {
            // Any failure from the service, checked or runtime, reaches the client as a bad
            // request with the original exception as cause.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    @RequestMapping(value = "/help/meta/update", method = RequestMethod.GET)
    @ResponseBody
    public Response updateHelpMetaData() {
        helpService.updateHelpOnlineMetaData();
        return buildOkResponse();
    }
}
