/*
 * Serves the signed-in user's notices that are in the NORMAL state through a single GET endpoint.
 * It takes the caller's id from the inherited getSessionUserId, asks NoticeWebService for the
 * matching display models and wraps the list with buildResponse.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.Notice;
import com.evladex.go.core.domain.model.NoticeDisplayModel;
import com.evladex.go.core.service.NoticeWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class NoticeController extends BaseNoticeController {

    @Autowired
    private NoticeWebService noticeWebService;

    @RequestMapping(value = "/notice/normal", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<NoticeDisplayModel>> getNormalNotice() {
        return buildResponse(
                noticeWebService.getNoticeByStateAndTargetAndRecurrence(getSessionUserId(), Notice.State.NORMAL));
    }

}
