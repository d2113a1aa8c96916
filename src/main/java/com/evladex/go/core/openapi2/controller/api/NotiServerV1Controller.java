/*
 * Provides one server-side endpoint that sends a push notification: it passes the requesting
 * accountId and the JSON body to NotiOpenApiService and returns the service's receiver model as
 * the response.
 */
package com.evladex.go.core.openapi2.controller.api;

import com.evladex.go.core.openapi2.model.NotiReceiverV1Model;
import com.evladex.go.core.openapi2.model.NotiV1Model;
import com.evladex.go.core.openapi2.service.NotiOpenApiService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "03.푸시알림 - 서버용 알림발송 API")
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties("notiService")))
public class NotiServerV1Controller extends OpenApi2V1Controller {

    // Injected through the Lombok constructor under the name notiService, given by the
    // ConstructorProperties annotation.
    private final NotiOpenApiService notiService;

    @ApiOperation(value = "푸시 알림 발송",
            notes = "푸시 알림을 발송합니다.")
    @PostMapping("/server/noti/send")
    public NotiReceiverV1Model sendNoti(
            @ApiParam(value = "요청자 ID", required = true)
            @RequestParam("accountId") Long accountId,
            @RequestBody NotiV1Model model) {
        // Nothing is caught here, so any failure from the service reaches the caller unchanged.
        return notiService.sendNoti(accountId, model);
    }

}
