/*
 * Answers GET /health with the shared ok response built by ApiController, without calling any
 * service or reading any data.
 */
package com.evladex.go.core.pub.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class PublicController extends ApiController {

    @RequestMapping(value = "/health", method = RequestMethod.GET)
    @ResponseBody
    public Response healthCheck() {
        // No request parameters or session are read, so every call gets the same response.
        return buildOkResponse();
    }

}
