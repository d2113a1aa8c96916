/*
 * Exposes one GET endpoint that runs an integration event query for a form. The form code and
 * event name from the path, along with the whole servlet request, go to
 * IntegrationEventQueryInvoker, and its result is wrapped for the response.
 */
package com.evladex.go.appr.controller.api;

import com.evladex.go.appr.domain.model.IntegrationEventReturnModel;
import com.evladex.go.appr.integration.component.IntegrationEventQueryInvoker;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ApprStandardIntegrationController extends ApiController {

    @Autowired
    private IntegrationEventQueryInvoker queryInvoker;

    @RequestMapping(value = "/approval/integration/eventinvoker/{formCode}/{eventName}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<IntegrationEventReturnModel> returnEventData(@PathVariable("formCode") String formCode,
                                                                        @PathVariable("eventName") String eventName,
                                                                        HttpServletRequest request) {
        // The full HttpServletRequest is forwarded, so the invoker can read the call's query
        // parameters and headers; no session user or company is read in this handler.
        return buildResponse(queryInvoker.invokeQuery(formCode, eventName, request));
    }
}
