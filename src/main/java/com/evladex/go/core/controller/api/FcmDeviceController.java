/*
 * Adds and removes FCM push devices for the signed-in user. Both endpoints take the user id from
 * the session through getSessionUserId and never from the request. The body or path supplies only
 * the device data.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.FcmDevice;
import com.evladex.go.core.service.FcmDeviceWebService;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"fcmDeviceWebService"}))
public class FcmDeviceController extends ApiController {
    private final FcmDeviceWebService fcmDeviceWebService;

    @PostMapping("/fcm/device")
    public ResponseWrapper<FcmDevice.Presentation> add(@RequestBody FcmDevice.Command command) {
        Long userId = getSessionUserId();
        // The service returns the stored FcmDevice, which is turned into its Presentation form
        // before it is wrapped, so the entity itself is not serialized.
        FcmDevice added = fcmDeviceWebService.add(userId, command.getName(), command.getToken(), command.getDeviceId());
        return buildResponse(added.toPresentation());
    }

    @DeleteMapping("/fcm/device/{token}")
    public Response remove(@PathVariable String token) {
        Long userId = getSessionUserId();
        // Removal is keyed by the session user plus the token taken from the URL path, and the
        // reply is a plain ok response with no payload.
        fcmDeviceWebService.remove(userId, token);
        return buildOkResponse();
    }

}
