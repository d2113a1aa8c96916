package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.controller.api.BaseOTPController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseCodeMessage;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.OtpAdminDetailsMode;
import com.evladex.go.core.domain.model.OtpAdminSearchRequestModel;
import com.evladex.go.core.domain.model.OtpAdminUserListModel;
import com.evladex.go.core.domain.model.OtpAuthTypeModel;
import com.evladex.go.core.domain.model.OtpCodeModel;
import com.evladex.go.core.domain.model.OtpMailAuthRequestModel;
import com.evladex.go.core.domain.model.OtpMailAuthResponseModel;
import com.evladex.go.core.domain.model.OtpMailVerifyRequestModel;
import com.evladex.go.core.domain.model.OtpRegisteredStatusModel;
import com.evladex.go.core.domain.model.OtpResponseModel;
import com.evladex.go.core.domain.model.OtpSyncResponseModel;
import com.evladex.go.core.domain.type.OTPMediaType;
import com.evladex.go.core.service.OTPDeviceService;
import com.evladex.go.core.service.OtpAdminService;
import com.evladex.go.core.session.SessionContext;

import java.beans.ConstructorProperties;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * OTP 제어용 Controller
 *
 */
@RestController
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"sessionContext", "otpAdminService", "otpDeviceService"})))
public class OTPAdminController extends BaseOTPController {
    // Lombok builds the constructor from the final fields in declaration order, and the
    // ConstructorProperties names must follow that order. Reordering or adding a field means
    // updating that list too.
    private final SessionContext sessionContext;
    private final OtpAdminService otpAdminService;
    private final OTPDeviceService otpDeviceService;


    /**
     * OTP USE, MEDIA 여부 판단
     *
     * @return OTP USE and MEDIA 적용 상태값
     */
    @GetMapping("/otp/admin/check")
    public ResponseWrapper<OtpRegisteredStatusModel> checkOtpRegisteredStatus() {
        // Every /otp/admin call acts on the session user's own id. Nothing is taken from the
        // request to choose the user.
        OtpRegisteredStatusModel otpRegisteredStatusModel = this.otpAdminService.checkOtpRegisteredStatus(sessionContext.getSessionUser().getId());
        return buildResponse(otpRegisteredStatusModel);
    }

    /**
     * Admin OTP 인증 이메일 발송
     *
     * @param otpMailAuthRequestModel 인증 메일 요청 정보
     * @return 발송 결과
     */
    @PostMapping("/otp/admin/send/auth-mail")
    public ResponseWrapper<OtpMailAuthResponseModel> sendOtpAuthMail(@RequestBody OtpMailAuthRequestModel otpMailAuthRequestModel) {
        // The reply is built with the status the service put on the model, not a fixed OK.
        OtpMailAuthResponseModel otpMailAuthResponseModel = this.otpAdminService.sendOtpAuthMail(sessionContext.getSessionUser().getId(), sessionContext.getSessionCompanyId(), otpMailAuthRequestModel);
        return otpBuildResponse(otpMailAuthResponseModel, otpMailAuthResponseModel.getHttpStatus());
    }

    /**
     * 인증 메일 검증
     *
     * @param otpMailVerifyRequestModel 검증 요청 정보
     * @return 검증 결과
     */
    @PostMapping("/otp/admin/verify/auth-mail")
    public ResponseWrapper<OtpResponseModel> sendOtpVerifyMail(@RequestBody OtpMailVerifyRequestModel otpMailVerifyRequestModel) {
        OtpResponseModel response = this.otpAdminService.mailAuthVerify(sessionContext.getSessionUser().getId(), otpMailVerifyRequestModel);
        return otpBuildResponse(response, response.getHttpStatus());
    }

    /**
     * OTP Secret Key 생성
     *
     * @param model 사용자 코드
     * @return 생성 결과
     */
    @PostMapping("/otp/admin/keygen")
    public ResponseWrapper<OtpResponseModel> getOtpKey(@RequestBody OtpCodeModel model) {

        OtpResponseModel response = this.otpAdminService.generateOtpSecretKey(sessionContext.getSessionUser().getId(), model.getUserCode());
        return otpBuildResponse(response, response.getHttpStatus());

    }

    /**
     * ADMIN 등록완료 후처리(OTP 동기화)
     *
     * @return 동기화 결과
     */
    @GetMapping("/otp/admin/send/otp-mail")
    public ResponseWrapper<OtpSyncResponseModel> sendOtpMail() {
        return buildResponse(this.otpAdminService.syncOtp(sessionContext.getSessionUser().getId()));
    }

    /**
     * OTP Code 검증
     *
     * @param otpCodeModel 검증할 OTP Code
     * @return 검증 결과
     */
    @PostMapping("/otp/admin/verify/otp")
    public ResponseWrapper<OtpCodeModel> validateCode(@RequestBody OtpCodeModel otpCodeModel) {
        // Unlike the other verify calls, the result code here is not derived from an HTTP status
        // in the model, so callers read the outcome from the returned model.
        OtpCodeModel response = this.otpAdminService.validateCode(getSessionUserId(), otpCodeModel);
        return buildResponse(response);
    }

    /**
     * Admin OTP Auth Type 변경-media 변경
     *
     * @param otpAuthTypeModel otpAuthTypeModel
     * @return MEDIA 값 반영 결과
     */
    @PostMapping("/otp/admin/change/auth-type")
    public ResponseWrapper<OtpResponseModel> changeAuthType(@RequestBody OtpAuthTypeModel otpAuthTypeModel) {
        OtpResponseModel response = this.otpAdminService.changeMediaType(sessionContext.getSessionUser().getId(),otpAuthTypeModel);
        return otpBuildResponse(response, response.getHttpStatus());
    }

    /**
     * 현재 등록된 AuthType 반환
     *
     * @return 등록된 Auth Type
     */
    @GetMapping("/otp/admin/show/auth-type")
    public ResponseWrapper<OtpAuthTypeModel> getAuthType() {
        return buildResponse(this.otpAdminService.getMediaType(sessionContext.getSessionUser().getId()));
    }

    /**
     * 이메일 재인증 요청을 위한 URL 생성 및 전송
     *
     * @param request 서버 URL, PORT 확인용 요청
     * @return 발송 결과
     */
    @GetMapping("/otp/admin/send/reset-mail")
    public ResponseWrapper<OtpMailAuthResponseModel> sendOtpResetMail(HttpServletRequest request) {
        // The reset mail is built from the root URL and port of this incoming request. The final
        // flag is always true from this endpoint.
        return buildResponse(this.otpAdminService.sendOtpResetMail(sessionContext.getSessionUser().getId(), WebUtil.getServerRootUrl(request), WebUtil.getPort(request),true));
    }

    /**
     * OTP 등록 시 코드 받기
     *
     * @return 등록 코드
     */
    @RequestMapping(value = "/otp/regist/code", method = RequestMethod.GET)
    public ResponseWrapper<String> getOTPRegistCode() {
        return buildResponse(otpDeviceService.getOTPRegistCode(getSessionUserId()));
    }

    /**
     * OTP 사용자 등록 여부 체크
     *
     * @return 등록 여부
     */
    @RequestMapping(value = "/otp/regist/check", method = RequestMethod.GET)
    public Response getCheckOTPRegist() {
        // Registration is reported only through the result code: OK when registered, NOK
        // otherwise. No data is returned.
        boolean isRegist = otpDeviceService.isRegist(getSessionUserId());
        if (isRegist) {
            return buildOkResponse();
        } else {
            return buildNOkResponse();
        }
    }

    /**
     * OTP 해제 요청 mail-auth 생성
     *
     * @return 처리 결과
     */
    @RequestMapping(value = "/otp/reset/mail-auth", method = RequestMethod.GET)
    public ResponseWrapper<OtpResponseModel> resetOtpAuthMailAuth() {
        OtpResponseModel response = this.otpAdminService.resetOtpAuthMailAuth(sessionContext.getSessionUser().getId());
        return otpBuildResponse(response, response.getHttpStatus());
    }

    /**
     * App 다운로드 안내 이메일 전송
     *
     * @param request 서버 URL 확인용 요청
     * @return 발송 결과
     */
    @GetMapping("/otp/send/app-down-mail")
    public ResponseWrapper<OtpMailAuthResponseModel> sendAppDownMail(HttpServletRequest request) {
        // Only the root URL is passed here, unlike the reset mail, which also passes the port.
        return buildResponse(this.otpAdminService.sendAppDownloadMail(sessionContext.getSessionUser().getId(), WebUtil.getServerRootUrl(request)));
    }


    /**
     * OTP 관련 Admin List 반환
     *
     * @param page 요청 페이지 정보(없으면 0)
     * @return Admin 목록
     */
    @GetMapping("/system/otp/admin-user-list/{page}")
    public ResponseWrapper<OtpAdminUserListModel> OtpAdminUserListRequest(@PathVariable(required = false) Optional<Integer> page) {
        // An absent page value is read as page 0.
        return buildResponse(this.otpAdminService.OtpAdminUserListRequest(sessionContext.getSessionUser().getId(), page.orElse(0)));
    }

    /**
     * 특정 UID의 Admin User Details 반환
     *
     * @param uid 대상 사용자 ID
     * @return OTP Admin User 속성 반환
     */
    @GetMapping("/system/otp/admin-user-details/{uid}")
    public ResponseWrapper<OtpAdminDetailsMode> OtpAdminModelRequest(@PathVariable Long uid) {
        // The caller's own id goes along with the target uid, so the service knows both who is
        // acting and who is affected.
        return buildResponse(this.otpAdminService.OtpAdminModelRequest(sessionContext.getSessionUser().getId(), uid));
    }

    /**
     * System Admin이 해당 UID 장치 삭제
     *
     * @param uid 대상 사용자 ID
     * @return 처리 결과
     */
    @PostMapping("/system/otp/delete-device/{uid}")
    public ResponseWrapper<OtpResponseModel> OtpAdminDeleteDevice(@PathVariable Long uid) {
        OtpResponseModel response = this.otpAdminService.OtpAdminDeleteDevice(sessionContext.getSessionUser().getId(), uid);
        return otpBuildResponse(response, response.getHttpStatus());
    }

    /**
     * System Admin이 해당 UID OTP 삭제
     *
     * @param uid 대상 사용자 ID
     * @return 처리 결과
     */
    @PostMapping("/system/otp/delete-otp/{uid}")
    public ResponseWrapper<OtpResponseModel> OtpAdminDeleteOtp(@PathVariable Long uid) {
        OtpResponseModel response = this.otpAdminService.OtpAdminDeleteOtp(sessionContext.getSessionUser().getId(), uid);
        return otpBuildResponse(response, response.getHttpStatus());
    }

    /**
     * System Admin이 해당 UID 디바이스 사용여부 변경
     *
     * @param uid 대상 사용자 ID
     * @param changeTo 변경할 사용여부
     * @return 처리 결과
     */
    @PostMapping("/system/otp/change-device-usage/{uid}/{changeTo}")
    public ResponseWrapper<OtpResponseModel> OtpAdminChangeUsage(@PathVariable Long uid, @PathVariable String changeTo) {
        // changeTo is passed on as a raw string, with no check in this method.
        OtpResponseModel response = this.otpAdminService.OtpAdminChangeUsage(sessionContext.getSessionUser().getId(), uid, changeTo);
        return otpBuildResponse(response, response.getHttpStatus());
    }

    /**
     * System Admin이 해당 UID 인증 방법 변경
     *
     * @param uid 대상 사용자 ID
     * @param changeTo OTPMediaType Enum값
     * @return 처리 결과
     */
    @PostMapping("/system/otp/change-auth-type/{uid}/{changeTo}")
    public ResponseWrapper<OtpResponseModel> OtpAdminChangeAuthType(@PathVariable Long uid, @PathVariable OTPMediaType changeTo) {
        // Spring converts changeTo to an OTPMediaType constant. A name that matches no constant
        // fails before the service is called.
        OtpResponseModel response = this.otpAdminService.OtpAdminChangeMediaType(sessionContext.getSessionUser().getId(), uid, changeTo);
        return otpBuildResponse(response, response.getHttpStatus());
    }

    /**
     * System Admin이 해당 UID 인증 이메일 변경
     *
     * @param uid 대상 사용자 ID
     * @param otpMailAuthRequestModel 변경할 이메일 정보
     * @return 처리 결과
     */
    @PostMapping("/system/otp/change-auth-mail/{uid}")
    public ResponseWrapper<OtpResponseModel> OtpAdminChangeAuthMail(@PathVariable Long uid, @RequestBody OtpMailAuthRequestModel otpMailAuthRequestModel) {
        // Only the email field of the request model is used.
        OtpResponseModel response = this.otpAdminService.OtpAdminChangeAuthMail(sessionContext.getSessionUser().getId(), uid, otpMailAuthRequestModel.getEmail());
        return otpBuildResponse(response, response.getHttpStatus());
    }

    /**
     * Admin 사용자 검색
     *
     * @param otpAdminSearchRequestModel 검색 조건
     * @return 검색 결과
     */
    @PostMapping("/system/otp/search-admin-users")
    public ResponseWrapper<OtpAdminUserListModel> searchAdminUsers(@RequestBody OtpAdminSearchRequestModel otpAdminSearchRequestModel) {
        return buildResponse(this.otpAdminService.searchAdminUsers(sessionContext.getSessionUser().getId(), otpAdminSearchRequestModel));
    }

    // Maps the service's status to the result code. Any status other than 200 OK, including other
    // 2xx, becomes BAD_REQUEST. The model is attached either way, so callers still get the details
    // of a failure.
    private <T> ResponseWrapper<T> otpBuildResponse(T model, HttpStatus status) {
        ResponseWrapper<T> otpresult = new ResponseWrapper<>();
        ResponseCodeMessage resultMessage = ResponseCodeMessage.OK;

        if (status != HttpStatus.OK) {
            resultMessage = ResponseCodeMessage.BAD_REQUEST;
        }
        otpresult.setData(model);
        otpresult.setResult(resultMessage);

        return otpresult;
    }
}
