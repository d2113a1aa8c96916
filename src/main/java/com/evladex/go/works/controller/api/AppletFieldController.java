/*
 * Returns lists of field metadata for an applet's forms, each fetched from one
 * AppletFieldWebService method and wrapped with buildResponse. The lists cover the applet as a
 * whole, its consumer and producer integration sides, a single sub-form, the fields the caller may
 * access, and the fields used for a card component. Most handlers accept the flag p (default
 * false), which is forwarded as includeProperties. None of them changes data or keeps state
 * between calls.
 */
package com.evladex.go.works.controller.api;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.works.domain.model.AppletFieldModel;
import com.evladex.go.works.service.AppletFieldWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * /works/applets/{appletId}/* : 업무앱 폼의 필드 정보를 반환하는 API
 */
@Controller
public class AppletFieldController extends ApiBaseController {

    @Autowired
    private AppletFieldWebService appletFieldWebService;

    /**
     * When p is omitted, the service is asked for the fields with includeProperties set to false.
     */
    @RequestMapping(value = "/works/applets/{appletId}/fields", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<AppletFieldModel>> getFields(@PathVariable Long appletId,
            @RequestParam(required = false, defaultValue = "false", value = "p") boolean includeProperties) {
        return buildResponse(appletFieldWebService.getAppletFields(appletId, includeProperties));
    }

    /**
     * Has the same shape as getFields; only the service method called differs.
     */
    @RequestMapping(value = "/works/applets/{appletId}/consumers/fields", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<AppletFieldModel>> getFieldsForConsumers(@PathVariable Long appletId,
            @RequestParam(required = false, defaultValue = "false", value = "p") boolean includeProperties) {
        return buildResponse(appletFieldWebService.getAppletFieldsForConsumers(appletId, includeProperties));
    }

    /**
     * Has the same shape as getFields; only the service method called differs.
     */
    @RequestMapping(value = "/works/applets/{appletId}/producers/fields", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<AppletFieldModel>> getFieldsForProducers(@PathVariable Long appletId,
            @RequestParam(required = false, defaultValue = "false", value = "p") boolean includeProperties) {
        return buildResponse(appletFieldWebService.getAppletFieldsForProducers(appletId, includeProperties));
    }

    /**
     * subFormId is a path segment here, so a non-numeric value fails Long conversion in Spring
     * before the service is called.
     */
    @RequestMapping(value = "/works/applets/{appletId}/fields/{subFormId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<AppletFieldModel>> getAppletFieldsByForm(@PathVariable Long appletId,
            @PathVariable Long subFormId,
            @RequestParam(required = false, defaultValue = "false", value = "p") boolean includeProperties) {
        return buildResponse(appletFieldWebService.getAppletFieldByForm(appletId, subFormId, includeProperties));
    }

    /**
     * dp is forwarded as includeDocNoAndProcess after includeProperties. Both flags default to
     * false.
     */
    @RequestMapping(value = "/works/applets/{appletId}/accessible/fields", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<AppletFieldModel>> getAccessibleFields(@PathVariable Long appletId,
            @RequestParam(required = false, defaultValue = "false", value = "p") boolean includeProperties,
            @RequestParam(required = false, defaultValue = "false", value = "dp") boolean includeDocNoAndProcess) {
        return buildResponse(appletFieldWebService.getAccessibleAppletFields(appletId, includeProperties,
                includeDocNoAndProcess));
    }

    /**
     * Card 컴포넌트에 사용할 필드 정보를 조회한다
     */
    @RequestMapping(value = "/works/applets/{appletId}/card/fields", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<AppletFieldModel>> getAppletCardFields(@PathVariable Long appletId) {
        // Takes no flags, unlike the other handlers, so the list depends only on appletId.
        return buildResponse(appletFieldWebService.getAppletCardFields(appletId));
    }
}
