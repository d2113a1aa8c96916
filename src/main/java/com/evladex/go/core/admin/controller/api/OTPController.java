package com.evladex.go.core.admin.controller.api;

import com.evladex.go.core.controller.api.BaseOTPController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.ConfigField;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.OTPDeviceModel;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.core.service.OTPDeviceWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Admin endpoints for the OTP user list, state updates and device deletion, all within the session
 * company or user.
 */
@Controller
public class OTPController extends BaseOTPController {

    @Autowired
    private OTPDeviceWebService otpDeviceWebService;

    @Autowired
    private AuditManagerForAdmin auditManager;

    /**
     * OTP Setting - OTP USE or MEDIA 처리 리스트 조회
     *
     * @param state -> 조회할 상태
     * @param page -> 초기값 0
     * @param offset -> 디폴트 15
     * @param property -> 정렬식별자 id 디폴트
     * @param direction -> 내림차순 desc 디폴트
     * @param searchType -> 검색 유형
     * @param searchKeyword -> 검색 키워드
     *
     * @return OTP 사용자 리스트
     */
    @ResponseBody
    @RequestMapping(value = "/otp/user/{state}", method = RequestMethod.GET)
    public ResponseWrapper<OTPDeviceModel> getOTPUsers(@PathVariable("state") String state,
                                                       @RequestParam(value = "page", defaultValue = "0") int page,
                                                       @RequestParam(value = "offset", defaultValue = "15") int offset,
                                                       @RequestParam(value = "property", defaultValue = "id") String property,
                                                       @RequestParam(value = "direction", defaultValue = "desc") String direction,
                                                       @RequestParam(value = "searchtype", required = false) String searchType,
                                                       @RequestParam(value = "keyword", required = false) String searchKeyword) {

        // The state path value chooses which list is returned. Defaults are page 0, 15 rows,
        // sorted by id descending.
        return buildResponse(otpDeviceWebService.getOTPUsers(getSessionCompanyId(), state, searchType, searchKeyword, page, offset, property, direction));
    }

    /**
     * OTP Setting- OTP USE or MEDIA 정보 업데이트
     * @param ids {ids: [1,2,3,4,...,]} 값 인자로 받음.
     * @param state 이 값에 의해 [ids] 정보 업데이트
     *
     * @return 정상 처리
     */
    @ResponseBody
    @RequestMapping(value = "/otp/user/{state}", method = RequestMethod.PUT)
    public Response updateOTPUsers(@PathVariable("state") String state,
                                   @RequestBody IdsModel ids) {

        // The session user id is passed as the acting user. Every listed id is moved to the state
        // given in the path.
        otpDeviceWebService.updateOTPUsers(getSessionUserId(), ids.getIds(), state);
        // The audit is written only after the update returns, so a failed update is not audited.
        auditManager.auditSaveConfig(getSessionUser(), ConfigField.OTP);
        return buildOkResponse();
    }

    /**
     * OTP Setting - OTP DELETE 처리
     * @param userIds {ids: [1,2,3,4,...,]} 값 인자로 받음.
     *
     * @return 정상 처리
     */
    @ResponseBody
    @RequestMapping(value = "/otp/user", method = RequestMethod.DELETE)
    public Response deleteOTPDevices(@RequestBody IdsModel userIds) {
        // An exception here skips the audit below.
        otpDeviceWebService.deleteOTPDevices(getSessionUserId(), userIds.getIds());

        // Deletion logs the same OTP config key as the state update, so audit entries do not tell
        // the two apart.
        auditManager.auditSaveConfig(getSessionUser(), ConfigField.OTP);

        return buildOkResponse();
    }
}
