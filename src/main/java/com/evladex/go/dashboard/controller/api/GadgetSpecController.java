/*
 * Lists the gadget specs available for creating a new gadget for the signed-in user, through one
 * GET endpoint that passes the session user id to GadgetSpecWebService.
 */
package com.evladex.go.dashboard.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.dashboard.domain.model.GadgetSpecModel;
import com.evladex.go.dashboard.service.GadgetSpecWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class GadgetSpecController extends ApiController {

    @Autowired
    private GadgetSpecWebService specWebService;

    /**
     * 새로운 Gadget을 만들기 위한 기본 정보 리스트를 반환한다.
     * @return 생성 가능한 스펙 정보 리스트
     */
    @ResponseBody
    @RequestMapping(value = "/dashboard/gadgetspec", method = RequestMethod.GET)
    public ResponseWrapper<List<GadgetSpecModel>> list() {
        // Any filtering is left entirely to getAvailableList; this method only wraps that result
        // in the shared response.
        return buildResponse(specWebService.getAvailableList(getSessionUserId()));
    }
}
