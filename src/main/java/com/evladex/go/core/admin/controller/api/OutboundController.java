/*
 * Exposes outbound configuration over HTTP: lookups of spec names, gateway names and the event
 * names of one spec, plus listing, fetching, creating, updating and deleting outbound entries.
 * Each handler hands its inputs straight to the injected OutboundWebService and wraps what comes
 * back with buildResponse from ApiBaseController, which @ResponseBody then serializes. The
 * controller keeps no state of its own beyond that service reference.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.outbound.domain.model.OutboundModel;
import com.evladex.go.core.outbound.domain.model.OutboundSimpleModel;
import com.evladex.go.core.outbound.service.OutboundWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class OutboundController extends ApiBaseController {

    /**
     * Shared by every handler; all lookups and changes go through this service.
     */
    @Autowired
    private OutboundWebService service;

    @RequestMapping(value = "/outbound/specs", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<List<String>> getSpecs() {
        return buildResponse(service.getSpecNames());
    }

    @RequestMapping(value = "/outbound/gateways", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<List<String>> getGateways() {
        return buildResponse(service.getGatewayNames());
    }

    /**
     * The spec name comes from the URL path segment, so one request lists the events of exactly
     * one spec.
     */
    @RequestMapping(value = "/outbound/specs/{specName}/events", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<List<String>> getEvents(@PathVariable("specName") String specName) {
        return buildResponse(service.getEventNames(specName));
    }

    @RequestMapping(value = "/outbound/outbounds", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<List<OutboundSimpleModel>> getOutbounds() {
        return buildResponse(service.getOutbounds());
    }

    /**
     * Overloads getOutbounds by signature, but Spring tells the two apart by route: this one
     * matches only when an id segment follows /outbound/outbounds.
     */
    @RequestMapping(value = "/outbound/outbounds/{id}", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<OutboundModel> getOutbounds(@PathVariable long id) {
        OutboundModel outboundModel = service.getOutbound(id);
        // A null from the service becomes a NotFoundException rather than a wrapper with empty
        // data.
        if (outboundModel == null) {
            throw new NotFoundException();
        }
        return buildResponse(outboundModel);
    }

    @RequestMapping(value = "/outbound/outbounds", method = RequestMethod.POST)
    public @ResponseBody
    ResponseWrapper<OutboundModel> createOutbound(@RequestBody OutboundModel outboundModel) {
        // The model returned by add is the one sent back, not the request body, so any fields the
        // service fills in appear in the response.
        OutboundModel newOutboundModel = service.add(outboundModel);
        return buildResponse(newOutboundModel);
    }

    @RequestMapping(value = "/outbound/outbounds/{id}", method = RequestMethod.PUT)
    public @ResponseBody
    ResponseWrapper<OutboundModel> editOutbound(@PathVariable long id, @RequestBody OutboundModel outboundModel) {
        // The id from the path overwrites any id in the body before the edit, so the URL decides
        // which entry changes.
        outboundModel.setId(id);
        OutboundModel editedOutboundModel = service.edit(outboundModel);
        return buildResponse(editedOutboundModel);
    }

    @RequestMapping(value = "/outbound/outbounds/{id}", method = RequestMethod.DELETE)
    public @ResponseBody
    Response deleteOutbound(@PathVariable long id) {
        // The response carries no data; what an unknown id leads to is left to deleteOutbound in
        // the service.
        service.deleteOutbound(id);
        return buildOkResponse();
    }

}
