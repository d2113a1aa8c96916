/*
 * Sends a push notification for the authenticated caller. The POST body describes the notification
 * and the sender id comes from TokenUser; NotiOpenApiService performs the send, and its
 * NotiReceiverV1Model result is returned as the response.
 */
package com.evladex.go.core.openapi2.controller.api;

import com.evladex.go.core.openapi2.model.NotiReceiverV1Model;
import com.evladex.go.core.openapi2.model.NotiV1Model;
import com.evladex.go.core.openapi2.service.NotiOpenApiService;
import com.evladex.go.oauth.domain.model.TokenUser;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@Api(tags = "03.푸시알림 - 알림발송 API")
@RequiredArgsConstructor
public class NotiV1Controller extends OpenApi2V1Controller {

    private final NotiOpenApiService notiService;

    @ApiOperation(value = "사용자 푸시 알림 발송",
            notes = "사용자 푸시 알림을 발송합니다.")
    @PostMapping(value = "/noti/send")
    public NotiReceiverV1Model sendNoti(@ApiIgnore TokenUser tokenUser, @RequestBody NotiV1Model model) {
        return notiService.sendNoti(tokenUser.getId(), model);
    }
}
