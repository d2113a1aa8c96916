/*
 * Accepts a preview source description in a POST body and returns the string that
 * PreviewWebService.convert produces for it as the raw response body.
 */
package com.evladex.go.core.internal.controller;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.domain.model.PreviewSourceInfo;
import com.evladex.go.core.service.PreviewWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class InternalPreviewController extends ApiController {
    @Autowired
    private PreviewWebService previewWebService;

    @ResponseBody
    @RequestMapping(value = "/preview/convert", method = RequestMethod.POST)
    public String convertByPath(@RequestBody PreviewSourceInfo source) {
        return previewWebService.convert(source);
    }
}
