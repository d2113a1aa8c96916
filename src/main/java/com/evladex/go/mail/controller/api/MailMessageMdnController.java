package com.evladex.go.mail.controller.api;

import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.service.WebAccessService;
import com.evladex.go.mail.mdn.MdnCache;
import com.evladex.go.mail.model.MailMessageBasicModel;
import com.evladex.go.mail.model.MailMessageMdnListWrapModel;
import com.evladex.go.mail.model.MailMessageMdnReadWrapModel;
import com.evladex.go.mail.model.MailMessageRecallModel;
import com.evladex.go.mail.service.MailMessageMdnWebService;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * MDN(수신 확인) 편지 관련 요청을 처리합니다.
 */
@Controller
public class MailMessageMdnController extends BaseMailController {

    private static final Logger log = LoggerFactory.getLogger(MailMessageMdnController.class);

    @Autowired
    private ResourceLoader resourceLoader;

    @Autowired
    private MailMessageMdnWebService webService;

    @Autowired
    private WebAccessService webAccessService;

    /**
     * MDN 편지들을 반환합니다.
     * @param page {@link Integer} 페이지
     * @return MDN 편지 리스트 {@link MailMessageMdnListWrapModel}
     */
    @RequestMapping(value = "/mail/message/mdn/list", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<MailMessageMdnListWrapModel> mdnList(@RequestParam(value = "page", required = false, defaultValue = "1") int page, HttpServletRequest request) {
        // Only the page comes from the client, and it defaults to 1. The mobile flag is taken from
        // the request, not from a parameter.
        boolean isMobile = webAccessService.isMobileVersionRendering(request);
        return buildResponse(webService.getMdnList(getSessionUserId(), getImapAccessModel(), page, isMobile));
    }

    /**
     * MDN 편지 상세 정보와 수신자 정보를 반환합니다.
     * @param messageId {@link String} 메시지 아이디
     * @param pattern   {@link String} 검색에 사용할 이메일 패턴
     * @param page      {@link Integer} 페이지
     * @return MDN 상세 정보 {@link MailMessageMdnReadWrapModel}
     */
    @RequestMapping(value = "/mail/message/mdn/read", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<MailMessageMdnReadWrapModel> mdnRead(
            @RequestParam(value = "messageId", required = true) String messageId,
            @RequestParam(value = "pattern", required = false) String pattern,
            @RequestParam(value = "page", required = false, defaultValue = "1") int page,
            HttpServletRequest request) {
        boolean isMobile = webAccessService.isMobileVersionRendering(request);
        // The service takes page before pattern, the reverse of the request parameter order, so
        // keep the arguments in this order.
        return buildResponse(webService.getMdnRead(getSessionUserId(), getImapAccessModel(), messageId, page, pattern, isMobile));
    }

    /**
     * 선택된 MDN 편지를 삭제합니다.
     * @param messageIds {@link String[]} 삭제할 MDN 편지 메시지 아이디 리스트
     * @return 성공 처리 {@link Response}
     */
    @RequestMapping(value = "/mail/message/mdn/delete", method = RequestMethod.POST)
    @ResponseBody
    public Response mdnDelete(
            @RequestParam(value = "messageIds", required = true) String[] messageIds) {
        // messageIds is required. Spring also splits a single comma-separated value into the
        // array.
        webService.deleteMdn(getImapAccessModel(), messageIds);
        return buildOkResponse();
    }

    /**
     * MDN 재요청합니다.
     * @param subject       {@link String} 메일 제목
     * @param messageId     {@link String} 재전송할 메시지 아이디
     * @param recallAll     {@link Boolean} 전체 수신자에게 재요청 여부
     * @param recallEmails  {@link String[]} 재요청할 이메일 목록
     * @return {@link ResponseWrapper<MailMessageRecallModel>}
     */
    @RequestMapping(value = "/mail/message/mdn/recall", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<MailMessageRecallModel> mdnRecall(
            @RequestParam(value = "subject", required = false) String subject,
            @RequestParam(value = "messageId", required = true) String messageId,
            @RequestParam(value = "recallAll", required = false) boolean recallAll,
            @RequestParam(value = "recallEmails", required = false) String[] recallEmails) {
        // recallAll is a primitive, so an absent parameter binds to false and recallEmails alone
        // decides who is asked again. subject may be null.
        return buildResponse(webService.recallMdn(getSessionUserId(), getImapAccessModel(), recallAll, messageId, recallEmails, subject));
    }

    /**
     * MDN 전송 확인 응답입니다.
     * @param model {@link MailMessageBasicModel}
     * @return 성공 처리 {@link Response}
     */
    @RequestMapping(value = "/mail/message/mdn/send", method = RequestMethod.POST)
    @ResponseBody
    public Response mdnSend(@RequestBody MailMessageBasicModel model) {
        // The JSON body names the message whose receipt is sent. OK is answered once sendMdn
        // returns without throwing.
        webService.sendMdn(getImapAccessModel(), model);
        return buildOkResponse();
    }

    /**
     * MDN 수신 확인을 위해 blank.gif 이미지를 담아 응답하고, 요청 파라미터에 담긴 MDN 코드를 이용해 읽음 처리합니다.
     * @param mdnData       {@link String}
     * @param batchmdnData  {@link String}
     * @param request
     * @param response
     */
    @RequestMapping(value = "/mail/message/mdn/receive", method = RequestMethod.GET)
    @ResponseBody
    public void mdnReceive(
            @RequestParam(value = "mdnData", required = false) String mdnData,
            @RequestParam(value = "batchmdnData", required = false) String batchmdnData,
            HttpServletRequest request, HttpServletResponse response) {
        // mdnData 가 없으면 batchmdnData 를 사용합니다.
        mdnData = StringUtils.isEmpty(mdnData) ? batchmdnData : mdnData;

        // The blank GIF is written first and on every call, even without MDN data, so the image
        // request always gets a reply. A failure to read or write it is only logged, and the
        // receipt is still processed.
        try (InputStream in = resourceLoader.getResource("resources/images/blank.gif").getInputStream()) {
            response.setContentType("image/gif");
            IOUtils.copy(in, response.getOutputStream());
        } catch (IOException e) {
            log.warn("ignore message", e);
        }

        // With neither mdnData nor batchmdnData there is nothing to record, so only the image is
        // returned.
        if (StringUtils.isEmpty(mdnData)) {
            return;
        }

        // mdn요청시 동일 메일에 대해 내용이 같은 mdn 처리 중복방지
        if (!MdnCache.contains(mdnData)) {
            String clientIp = WebUtil.getClientIp(request);
            webService.receiveMdn(clientIp, mdnData);
        }
    }

}
