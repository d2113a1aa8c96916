/*
 * Lets the signed-in user manage a one-time-password device: fetch a registration code, check
 * whether a device is registered, register, fetch or delete the device, and read the server's sync
 * time. Every endpoint keys off getSessionUserId() from the base class, so callers never pass a
 * user id. OTPDeviceService does the writes and most reads, while the device lookup goes through
 * OTPDeviceWebService.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.OTPDeviceModel;
import com.evladex.go.core.exception.DuplicatedException;
import com.evladex.go.core.service.OTPDeviceService;
import com.evladex.go.core.service.OTPDeviceWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class OTPController extends BaseOTPController {

    @Autowired
    private OTPDeviceService otpDeviceService;
    @Autowired
    private OTPDeviceWebService otpDeviceWebService;

    @ResponseBody
    @RequestMapping(value = "/otp/regist/code", method = RequestMethod.GET)
    public ResponseWrapper<String> getOTPRegistCode(){
        return buildResponse(otpDeviceService.getOTPRegistCode(getSessionUserId()));
    }

    @ResponseBody
    @RequestMapping(value = "/otp/regist/check", method = RequestMethod.GET)
    public Response getCheckOTPRegist(){
        // The registration state is reported by which of the two base-class responses is returned,
        // not as a data value.
        boolean isRegist = otpDeviceService.isRegist(getSessionUserId());
        if(isRegist) {
            return buildOkResponse();
        }else {
            return buildNOkResponse();
        }

    }

    @ResponseBody
    @RequestMapping(value = "/otp/device", method = RequestMethod.POST)
    public ResponseWrapper<OTPDeviceModel> registDevice(OTPDeviceModel model){
        // Each of the three caught types is rethrown as the same type, with a fixed message key
        // and the original exception as cause. Handlers that match by type therefore still apply,
        // but the rethrown exception carries that key.
        try {
            return buildResponse(otpDeviceService.regist(getSessionUserId(), model));
        }catch(NotFoundException e){
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }catch(BadRequestException e){
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }catch(DuplicatedException e){
            throw new DuplicatedException(ExceptionMessageKey.DUPLICATED_OTP_DEVICE, e);
        }
    }

    @ResponseBody
    @RequestMapping(value = "/otp/device", method = RequestMethod.GET)
    public ResponseWrapper<OTPDeviceModel> getOTPDevice(){
        return buildResponse(otpDeviceWebService.getOTPDevice(getSessionUserId()));
    }

    @ResponseBody
    @RequestMapping(value = "/otp/device/{deviceId}", method = RequestMethod.DELETE)
    public Response deleteDevice(@PathVariable("deviceId") String deviceId){
        // The third argument is always false for this endpoint, and once delete returns, the
        // response is always the ok response.
        otpDeviceService.delete(getSessionUserId(), deviceId, false);
        return buildOkResponse();
    }

    @ResponseBody
    @RequestMapping(value = "/otp/timesync", method = RequestMethod.GET)
    public ResponseWrapper<String> optSyncTime(){
        return buildResponse(otpDeviceService.getSyncTimeOfServer(getSessionUserId()));
    }

}
