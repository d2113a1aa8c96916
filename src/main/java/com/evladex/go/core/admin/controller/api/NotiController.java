/*
 * Exposes one admin endpoint that clears all notifications for a company, given as the path id,
 * and replies with the shared OK response built by ApiController.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.service.NotiService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class NotiController extends ApiController {

    @Autowired
    private NotiService notiService;

    /**
     * 회사 별 Noti 삭제
     *
     * @param companyId 삭제할 회사 ID
     * @return 정상 처리
     */
    @RequestMapping(value = "/noti/company/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteNotieByCompany(@PathVariable("id") Long companyId) {
        // No check is made here, so any outcome for an unknown company or a company with no
        // notifications comes from the service.
        notiService.clearNotiByCompany(companyId);

        return buildOkResponse();
    }

}
