/*
 * Returns the system connection information produced by SystemService at GET
 * /system/connection/info, wrapped by buildResponse.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.SimpleHostModel;
import com.evladex.go.core.service.SystemService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class BaseSystemController extends ApiController {
    @Autowired
    private SystemService systemService;

    /**
     * 시스템 접속 정보를 전달한다.
     * 
     * @return 시스템 접속 정보
     */
    @RequestMapping(value = "/system/connection/info", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<SimpleHostModel> getWebSystemConnectionInfo() {
        try {
            return buildResponse(systemService.getSystemConnectionInfo());
        } catch (Exception e) {
            // Any exception becomes a BadRequestException built from the cause alone, with no
            // ExceptionMessageKey, unlike the sibling controllers.
            throw new BadRequestException(e);
        }
    }
}
