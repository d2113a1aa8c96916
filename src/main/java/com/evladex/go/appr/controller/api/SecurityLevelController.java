package com.evladex.go.appr.controller.api;

import com.evladex.go.appr.domain.model.SecurityLevelModel;
import com.evladex.go.appr.service.SecurityLevelWebService;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 보안등급 Controller
 */
@Controller
public class SecurityLevelController extends ApiController {

    @Autowired
    private SecurityLevelWebService webService;

    /**
     * 회사에서 설정한 보안등급 목록을 조회한다.
     *
     * @param docId 조회할 문서 id
     * @return  보안등급 목록
     * <br>
     * ex)
     * {
     *  "elements": [{
     *      "name": "중요",
     *      "description": "중요문서",
     *      "easyAuth": false,
     *      "seq": 1
     *   },
     *   {
     *      "name": "부가세신고",
     *      "description": "부가세신고용",
     *      "easyAuth": true,
     *      "seq": 2
     *   },
     *   {
     *      "name": "극비",
     *      "description": "-",
     *      "easyAuth": true,
     *      "seq": 3
     *   }
     *   ]
     * }
     */
    @ResponseBody
    @RequestMapping(value = "/approval/securitylevel", method = RequestMethod.GET)
    public ResponseWrapper<List<SecurityLevelModel>> getSecurityLevels(@RequestParam(value="docId", required = false) Long docId) {
        return this.buildResponse(webService.getSecurityLevels(this.getSessionUserId(), this.getSessionCompanyId(), docId));
    }
}
