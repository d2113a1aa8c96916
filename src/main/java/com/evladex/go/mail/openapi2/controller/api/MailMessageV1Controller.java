/*
 * REST endpoints for a token-authenticated user. They list folders and messages, read a message,
 * download an attachment, send mail, and list or read read-receipt (MDN) results. Each handler
 * takes the user id from a TokenUser built from the request's token, which Swagger hides. Each
 * also reads the client IP from the request and passes both, with any bound query or form model,
 * to MailMessageOpenApiService. The controller holds no state beyond that service reference, and
 * the handlers do not depend on each other.
 */
package com.evladex.go.mail.openapi2.controller.api;

import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.openapi2.controller.api.OpenApi2V1Controller;
import com.evladex.go.mail.openapi2.model.MailAttachBasicV1Model;
import com.evladex.go.mail.openapi2.model.MailFolderListV1Model;
import com.evladex.go.mail.openapi2.model.MailMessageDetailReadV1Model;
import com.evladex.go.mail.openapi2.model.MailMessageListCondV1Model;
import com.evladex.go.mail.openapi2.model.MailMessageListWrapV1Model;
import com.evladex.go.mail.openapi2.model.MailMessageMdnListWrapV1Model;
import com.evladex.go.mail.openapi2.model.MailMessageMdnReadWrapV1Model;
import com.evladex.go.mail.openapi2.model.MailMessageReadV1Model;
import com.evladex.go.mail.openapi2.model.MailMessageSendCondV1Model;
import com.evladex.go.mail.openapi2.model.MailMessageSendResultV1Model;
import com.evladex.go.mail.openapi2.service.MailMessageOpenApiService;
import com.evladex.go.oauth.domain.model.TokenUser;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.beans.ConstructorProperties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 메일함, 메일, 첨부파일, 수신확인 API.
 */

@Api(tags = {"04.메일 - 메일 API"})
@RestController
@RequiredArgsConstructor(onConstructor = @__({@ConstructorProperties("mailMessageOpenApiService")}))
@Slf4j
public class MailMessageV1Controller extends OpenApi2V1Controller {

    // Its only dependency, injected through the Lombok-generated constructor named by
    // ConstructorProperties.
    private final MailMessageOpenApiService mailMessageOpenApiService;

    /**
     * 메일함 목록을 조회한다.
     *
     * @param tokenUser 인증토큰에서 찾은 사용자 객체.
     * @param request  HttpServletRequest.
     * @return MailFolderListV1Model 뷰모델.
     */
    @ApiOperation(value = "메일함 목록", notes = "메일함 목록을 조회합니다.")
    @GetMapping("/mail/folder/all")
    public MailFolderListV1Model getAllMailFolder(@ApiIgnore TokenUser tokenUser
            , HttpServletRequest request) {
        // The folder list needs only the user id and IP, with no filter parameters.
        return mailMessageOpenApiService.getAllMailFolder(tokenUser.getId(), WebUtil.getClientIp(request));
    }

    /**
     * 메일  목록을 조회한다.
     *
     * @param tokenUser 인증토큰에서 찾은 사용자 객체.
     * @param request  HttpServletRequest.
     * @param model  MailMessageListCondV1Model 조회조건 모델.
     * @return MailMessageListWrapV1Model 뷰모델.
     */
    @ApiOperation(value = "메일 목록", notes = "메일 목록을 조회합니다.")
    @GetMapping("/mail/message/list")
    public MailMessageListWrapV1Model messageList(@ApiIgnore TokenUser tokenUser
            , HttpServletRequest request
            , @ModelAttribute MailMessageListCondV1Model model) {
        // Query parameters bind into the condition model by field name through ModelAttribute. How
        // it is filtered and paged is up to the service.
        return mailMessageOpenApiService.getMessageList(tokenUser.getId(), WebUtil.getClientIp(request), model);
    }


    /**
     * 메일을 가져온다 .
     *
     * @param tokenUser 인증토큰에서 찾은 사용자 객체.
     * @param request HttpServletRequest.
     * @param model MailMessageDetailReadV1Model
     * @return MailMessageReadV1Model
     */
    @ApiOperation(value = "메일 상세", notes = "특정 메일의 상세내용을 조회합니다.")
    @GetMapping("/mail/message/read")
    public MailMessageReadV1Model messageRead(@ApiIgnore TokenUser tokenUser
            , HttpServletRequest request
            , @ModelAttribute MailMessageDetailReadV1Model model) {

        // The message to read is named by the fields bound into MailMessageDetailReadV1Model.
        return mailMessageOpenApiService.readMessage(tokenUser.getId(), WebUtil.getClientIp(request), model);
    }


    /**
     * 첨부파일을 다운로드한다.
     *
     * @param v1Model    MailAttachBasicV1Model.
     */
    @ApiOperation(value = "첨부파일 다운로드", notes = "메일에 포함된 첨부파일을 다운로드합니다.")
    @GetMapping("/mail/message/attach/download")
    public void attachDownload(HttpServletRequest request,
                               HttpServletResponse response,
                               @ApiIgnore TokenUser tokenUser,
                               @ModelAttribute MailAttachBasicV1Model v1Model) {
        // Returns void because the service writes the file directly into the response.
        mailMessageOpenApiService.downloadAttachment(tokenUser.getId(), WebUtil.getClientIp(request), request, response, v1Model);
    }

    /**
     * 메일을 발송한다.
     *
     * @param v1Model           V1 뷰모델
     * @param request           HttpServletRequest.
     * @return MailMessageSendResultV1Model 발송 결과 모델.
     */
    @ApiOperation(value = "메일 발송", notes = "메일을 발송합니다. \n\n첨부파일은 swagger ui의 버그로 인해 swagger에서는 지원하지 않지만 key가 attachFiles List<MultipartFile>형태로 보낼 수 있습니다.")
    @PostMapping("/mail/message/send")
    public MailMessageSendResultV1Model messageSend(@ApiIgnore TokenUser tokenUser
            , HttpServletRequest request
            , @ModelAttribute MailMessageSendCondV1Model v1Model) {
        // Same service call as the server send endpoint. Here the account comes from the token
        // rather than a request parameter.
        return mailMessageOpenApiService.sendMessage(tokenUser.getId(), WebUtil.getClientIp(request),  v1Model);
    }

    /**
     * 수신 확인 목록을 조회한다.
     *
     * @param tokenUser 인증토큰에서 찾은 사용자 객체.
     * @param request  HttpServletRequest.
     * @param page  페이지수.
     * @return MailMessageMdnListWrapV1Model 뷰모델.
     */
    @ApiOperation(value = "수신 확인 목록", notes = "수신 확인 목록을 조회합니다.")
    @GetMapping("/mail/message/mdn/list")
    public MailMessageMdnListWrapV1Model mdnList(@ApiIgnore TokenUser tokenUser
            , HttpServletRequest request
            , @ApiParam(value = "페이지 (1페이지당 20개씩)", example = "1")  @RequestParam(required = false, defaultValue = "1") int page) {
        // page defaults to 1 when absent. A non-numeric value fails parameter binding before this
        // method runs.
        return mailMessageOpenApiService.getMdnList(tokenUser.getId(), WebUtil.getClientIp(request), page);
    }

    /**
     * 수신확인의 상세 결과를 조회한다
     *
     * @param tokenUser   인증토큰에서 찾은 사용자 객체.
     * @param request  HttpServletRequest.
     * @param messageId 수신확인을 요청한 메시지 id
     * @param page  페이지수.
     * @return MailMessageMdnReadWrapV1Model 뷰모델.
     */
    @ApiOperation(value = "수신 확인 상세", notes = "수신 확인 메시지의 상세내용을 조회합니다.")
    @GetMapping("/mail/message/mdn/read")
    public MailMessageMdnReadWrapV1Model mdnRead(@ApiIgnore TokenUser tokenUser
            , HttpServletRequest request
            , @ApiParam(value = "수신확인 메시지 아이디", required = true) @RequestParam String messageId
            ,  @ApiParam(value = "페이지 (1페이지당 20개씩)", example = "1") @RequestParam(required = false, defaultValue = "1") int page) {
        // Argument order differs from the other calls: messageId comes before the client IP.
        return mailMessageOpenApiService.getMdnRead(tokenUser.getId(), messageId, WebUtil.getClientIp(request), page);
    }


}
