/*
 * Exposes HTTP endpoints to read and save the field mapping between a source applet and a target
 * applet, with both ids given as path segments. GET passes the pair of ids to
 * AppletFieldMappingWebService.getMapping. POST and PUT both route to saveMapping after the ids
 * are written onto the request body. Each result is wrapped by the inherited buildResponse.
 */
package com.evladex.go.works.controller.api;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.works.domain.model.AppletFieldMappingModel;
import com.evladex.go.works.service.AppletFieldMappingWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AppletFieldMappingController extends ApiBaseController {
    @Autowired
    private AppletFieldMappingWebService service;

    @RequestMapping(value = "/works/applets/{sourceAppletId}/mapping/{targetAppletId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AppletFieldMappingModel> getMapping(@PathVariable long sourceAppletId,
                                                               @PathVariable long targetAppletId) {
        AppletFieldMappingModel mapping = service.getMapping(sourceAppletId, targetAppletId);
        return buildResponse(mapping);
    }

    @RequestMapping(value = "/works/applets/{sourceAppletId}/mapping/{targetAppletId}", method = {RequestMethod.POST, RequestMethod.PUT})
    @ResponseBody
    public ResponseWrapper<AppletFieldMappingModel> saveMapping(@PathVariable long sourceAppletId,
                                                                @PathVariable long targetAppletId,
                                                                @RequestBody AppletFieldMappingModel mappingModel) {
        // The ids from the URL overwrite any source or target id sent in the body, so a body that
        // names another pair is still saved under the pair in the path. POST and PUT behave the
        // same here.
        mappingModel.setSourceAppletId(sourceAppletId);
        mappingModel.setTargetAppletId(targetAppletId);
        AppletFieldMappingModel mapping = service.saveMapping(mappingModel);
        return buildResponse(mapping);
    }
}
