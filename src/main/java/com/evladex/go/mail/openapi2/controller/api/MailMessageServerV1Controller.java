/*
 * Exposes a POST endpoint that sends mail for the account named by the accountId request
 * parameter, not by an authentication token. Form fields bind into MailMessageSendCondV1Model, and
 * the caller's IP is read from the request. The service gets all three and its result is returned
 * as the response body.
 */
package com.evladex.go.mail.openapi2.controller.api;

import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.openapi2.controller.api.OpenApi2V1Controller;
import com.evladex.go.mail.openapi2.model.MailMessageSendCondV1Model;
import com.evladex.go.mail.openapi2.model.MailMessageSendResultV1Model;
import com.evladex.go.mail.openapi2.service.MailMessageOpenApiService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.beans.ConstructorProperties;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 서버용 메일 발송 API.
 */

@Api(tags = {"04.메일 - 서버용 메일 API"})
@RestController
@RequiredArgsConstructor(onConstructor = @__({@ConstructorProperties("mailMessageOpenApiService")}))
@Slf4j
public class MailMessageServerV1Controller extends OpenApi2V1Controller {

    // Its only dependency, set once through the Lombok-generated constructor.
    private final MailMessageOpenApiService mailMessageOpenApiService;

    /**
     * 메일을 발송한다.
     *
     * @param accountId         요청자 ID.
     * @param v1Model           V1 뷰모델
     * @param request           HttpServletRequest.
     * @return MailMessageSendResultV1Model 발송 결과 모델.
     */
    @ApiOperation(value = "메일 발송", notes = "메일을 발송합니다. \n\n첨부파일은 swagger ui의 버그로 인해 swagger에서는 지원하지 않지만 key가 attachFiles List<MultipartFile>형태로 보낼 수 있습니다.")
    @PostMapping("/server/mail/message/send")
    public MailMessageSendResultV1Model messageSend(@ApiParam(value = "요청자 ID", required = true) @RequestParam("accountId")Long accountId
            , @ModelAttribute MailMessageSendCondV1Model v1Model
            , HttpServletRequest request) {
        // accountId is used exactly as sent. The token-based send endpoint calls the same service
        // method with the id taken from the token.
        return mailMessageOpenApiService.sendMessage(accountId, WebUtil.getClientIp(request),  v1Model);
    }

}
