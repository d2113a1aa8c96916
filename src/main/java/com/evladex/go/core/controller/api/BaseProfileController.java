/*
 * Returns the profile configuration of a site. It extends ApiBaseController, unlike the sibling
 * controllers that extend ApiController. The requested companyId falls back to the session's
 * company when absent, and the model comes from CompanyWebService.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.ProfileConfigModel;
import com.evladex.go.core.service.CompanyWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class BaseProfileController extends ApiBaseController {

    @Autowired
    private CompanyWebService companyWebService;

    /**
     * Site의 프로파일 설정 정보를 조회한다.
     * 
     * @param companyId
     *            조회할 사이트 ID
     * @return 프로파일 설정 정보
     */
    @RequestMapping(value = "/profile/config", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<ProfileConfigModel> getProfileItems(@RequestParam(value = "companyId", required = false) Long companyId) {
        ProfileConfigModel profileConfigModel = null;
        try {
            // Only null triggers the fallback; any supplied id, including 0, is passed to the
            // service unchanged.
            if (companyId == null) {
                companyId = getSessionCompanyId();
            }
            profileConfigModel = companyWebService.getProfileConfig(companyId);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        return buildResponse(profileConfigModel);
    }

}
