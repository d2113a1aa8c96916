/*
 * Exposes applet document create, update, delete and paged lookup over one path,
 * /works/applets/doc, told apart only by HTTP method. Each handler passes the raw
 * HttpServletRequest to AppletOpenApiWebService, so reading the body and parameters is left to the
 * service. The three write handlers return the base class's ok response once the service call
 * returns without throwing. The read handler returns the service's page directly.
 */
package com.evladex.go.works.openapi.controller.api;

import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.controller.api.OpenApiController;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.openapi.model.Response;
import com.evladex.go.works.domain.model.AppletDocModel;
import com.evladex.go.works.service.AppletOpenApiWebService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AppletDocController extends OpenApiController {

    @Autowired
    private AppletOpenApiWebService service;

    /**
     * 앱 문서 등록
     */
    @RequestMapping(value = "/works/applets/doc", method = RequestMethod.POST)
    @ResponseBody
    public Response addDoc(HttpServletRequest request) {
        // The whole request is passed on, so no binding or checks on its contents happen in this
        // controller.
        service.saveAppletDoc(request);
        return buildOkResponse();
    }

    /**
     * 앱 문서 수정
     */
    @RequestMapping(value = "/works/applets/doc", method = RequestMethod.PUT)
    @ResponseBody
    public Response updateDoc(HttpServletRequest request) {
        service.updateAppletDoc(request);
        return buildOkResponse();
    }

    /**
     * 앱 문서 삭제
     */
    @RequestMapping(value = "/works/applets/doc", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteDoc(HttpServletRequest request) {
        service.deleteAppletDoc(request);
        return buildOkResponse();
    }

    /**
     * 앱 문서 조회
     */
    @RequestMapping(value = "/works/applets/doc", method = RequestMethod.GET)
    @ResponseBody
    public PageModel<AppletDocModel> getDoc(HttpServletRequest request,
                                     @RequestParam(required = false, defaultValue = "0") int page,
                                     @RequestParam(required = false, defaultValue = "20") int offset,
                                     @RequestParam(required = false, defaultValue = "create_date") String property,
                                     @RequestParam(required = false, defaultValue = "desc") String direction,
                                     @RequestParam(required = false) String q) {
        // With the defaults, a bare GET asks for page 0 of 20 rows ordered by create_date desc.
        // Property and direction reach PageUtil as sent, and the argument order is page, offset,
        // direction, property.
        PageRequest pageRequest = PageUtil.createPage(page, offset, direction, property);
        // q stays null when the parameter is absent, since it has no default value.
        return service.getAppletDoc(request, q, pageRequest);

    }
}
