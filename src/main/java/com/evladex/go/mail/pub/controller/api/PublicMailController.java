/*
 * Serves the public mail endpoints, each acting on the mailbox named by the sender request
 * parameter: listing, reading, sending and counting messages. Every handler copies its request
 * parameters and the caller's IP from WebUtil into a condition model, then passes the sender and
 * that model to MailMessagePublicService. The newer handlers write the service result through the
 * inherited sendResponse in the format named by vtype. The older .do paths keep their own
 * parameter names and values and translate them before the service call, and list.do and read.do
 * store the result as a request attribute and return a view name instead. The only state the
 * controller holds is the injected service.
 */
package com.evladex.go.mail.pub.controller.api;

import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.mail.controller.api.BaseMailController;
import com.evladex.go.mail.model.pub.MessageCountCondModel;
import com.evladex.go.mail.model.pub.MessageListCondModel;
import com.evladex.go.mail.model.pub.MessageReadCondModel;
import com.evladex.go.mail.model.pub.MessageSendCondModel;
import com.evladex.go.mail.service.pub.MailMessagePublicService;

import java.io.IOException;
import java.text.ParseException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class PublicMailController extends BaseMailController {

    /**
     * Field-injected service that every handler delegates to; each request builds its own
     * condition model, so nothing per-request is kept on the controller.
     */
    @Autowired
    private MailMessagePublicService service;

    /**
     * 개인계정의 메일 목록 조회.
     */
    @RequestMapping(value = "/mail/list", method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseBody
    public void mailList(
            @RequestParam(value = "vtype", required = false, defaultValue = "json") String vtype,
            @RequestParam(value = "sender", required = true) String sender,
            @RequestParam(value = "flag", required = false) String flag,
            @RequestParam(value = "fn", required = false, defaultValue = "all") String folderName,
            @RequestParam(value = "cnt", required = false, defaultValue = "20") int cnt,
            @RequestParam(value = "page", required = false, defaultValue = "1") int page,
            HttpServletRequest request, HttpServletResponse response
    ) throws IOException {
        // The folder defaults to "all" here, while read and the older list.do default to "Inbox";
        // cnt becomes the page size and page the page number, so an empty query asks for page 1
        // with 20 messages.
        MessageListCondModel cond = new MessageListCondModel();
        cond.setClientIp(WebUtil.getClientIp(request));
        cond.setFolderName(folderName);
        cond.setPage(page);
        cond.setPageBase(cnt);
        cond.setFlag(flag);
        // sendResponse is inherited from BaseMailController and receives vtype as given, which is
        // "json" when the parameter is omitted.
        sendResponse(response, vtype, service.listMessage(sender, cond));
    }

    /**
     * 개인계정의 메일 1건 수신.
     */
    @RequestMapping(value = "/mail/read", method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseBody
    public void mailRead(
            @RequestParam(value = "vtype", required = false, defaultValue = "json") String vtype,
            @RequestParam(value = "sender", required = true) String sender,
            @RequestParam(value = "fn", required = false, defaultValue = "Inbox") String folderName,
            @RequestParam(value = "uid", required = true) long uid,
            @RequestParam(value = "viewImg", required = false, defaultValue = "on") String viewImg,
            HttpServletRequest request, HttpServletResponse response
    ) throws IOException {
        MessageReadCondModel cond = new MessageReadCondModel();
        cond.setClientIp(WebUtil.getClientIp(request));
        cond.setFolderName(folderName);
        cond.setUid(uid);
        // Images are shown only when viewImg equals "on" ignoring case, so "ON" keeps them and
        // "off" or "yes" both turn them off.
        cond.setViewImage("on".equalsIgnoreCase(viewImg));
        sendResponse(response, vtype, service.readMessage(sender, cond));
    }

    /**
     * 개인계정의 메일 발송.
     */
    @RequestMapping(value = {"/mail/send", "/send.do"}, method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseBody
    public void mailSend(
            @RequestParam(value = "vtype", required = false, defaultValue = "json") String vtype,
            @RequestParam(value = "sender", required = true) String sender,
            @RequestParam(value = "to", required = true) String to,
            @RequestParam(value = "cc", required = false) String cc,
            @RequestParam(value = "subject", required = true) String subject,
            @RequestParam(value = "contents", required = false, defaultValue = "") String content,
            @RequestParam(value = "editmode", required = false, defaultValue = "html") String writeMode,
            @RequestParam(value = "onesend", required = false, defaultValue = "off") String oneSend,
            @RequestParam(value = "receivnoti", required = false, defaultValue = "on") String receiveNoti,
            @RequestParam(value = "savesent", required = false, defaultValue = "on") String savesent,
            @RequestParam(value = "attachedList", required = false) String[] attachedList,
            @RequestParam(value = "attachUrls", required = false) String[] attachUrls,
            HttpServletRequest request, HttpServletResponse response
    ) throws IOException {
        MessageSendCondModel cond = new MessageSendCondModel();
        cond.setClientIp(WebUtil.getClientIp(request));
        // Joins the server root URL from the request with the application context path, giving the
        // base address the service receives as hostUrl.
        cond.setHostUrl(WebUtil.getServerRootUrl(request) + ContextPathHolder.getContextPath());
        cond.setTo(to);
        cond.setCc(cc);
        cond.setSubject(subject);
        cond.setContent(content);
        cond.setWriteMode(writeMode);
        // The onesend, receivnoti and savesent flags are passed on as raw strings, unlike read and
        // count, which turn their on/off flags into booleans here; interpreting them is left to
        // the service.
        cond.setOneSend(oneSend);
        cond.setReceiveNoti(receiveNoti);
        cond.setAttachedList(attachedList);
        cond.setAttachUrls(attachUrls);
        cond.setSaveSent(savesent);

        // Only the exact lowercase "html" routes to sendMessagePreVersion; "json" and every other
        // value go to sendMessage. The /send.do path shares this handler, so its callers reach the
        // older send only by passing vtype=html.
        if("html".equals(vtype)) {
            sendResponse(response, vtype, service.sendMessagePreVersion(sender, cond));
        }else {
            sendResponse(response, vtype, service.sendMessage(sender, cond));
        }
    }

    /**
     * 개인계정의 메일 카운트 조회.
     */
    @RequestMapping(value = "/mail/count", method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseBody
    public void mailCount(
            @RequestParam(value = "vtype", required = false, defaultValue = "json") String vtype,
            @RequestParam(value = "sender", required = true) String sender,
            @RequestParam(value = "fn", required = false) String folderName,
            @RequestParam(value = "fb", required = false, defaultValue = "default") String folderBounds,
            @RequestParam(value = "quota", required = false, defaultValue = "off") String useQuota,
            HttpServletRequest request, HttpServletResponse response
    ) throws IOException {
        MessageCountCondModel cond = new MessageCountCondModel();
        cond.setClientIp(WebUtil.getClientIp(request));
        cond.setFolderName(folderName);
        // With fb omitted, getByValue receives "default"; fn has no default here, so folderName is
        // null when it is not sent.
        cond.setFolderBounds(MessageCountCondModel.FolderBounds.getByValue(folderBounds));
        // The quota is included only for quota=on in any case; the default "off" and any other
        // value leave it out.
        cond.setUseQuota("on".equalsIgnoreCase(useQuota));
        sendResponse(response, vtype, service.countMessage(sender, cond));
    }

    /**
     * 개인계정의 메일 카운트 조회(구형)
     */
    @RequestMapping(value = "/count.do", method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseBody
    public void mailCountOld(
            @RequestParam(value = "type", required = false, defaultValue = "basic") String vtype,
            @RequestParam(value = "email", required = true) String sender,
            @RequestParam(value = "folderBounds", required = true) String folderBounds,
            @RequestParam(value = "useQuota", required = false, defaultValue = "off") String useQuota,
            @RequestParam(value = "usecase", required = false, defaultValue = "abcde") String usecase,
            HttpServletRequest request, HttpServletResponse response
    ) throws IOException {

        // 구형 API의 folderBounds 값 my 는 user 로 변환
        if ("my".equals(folderBounds)) {
            // Only the exact lowercase "my" is rewritten; every other value reaches getByValue
            // unchanged.
            folderBounds = "user";
        }

        // No folder name is set for the older count, unlike /mail/count, so the selection rests on
        // folderBounds alone.
        MessageCountCondModel cond = new MessageCountCondModel();
        cond.setClientIp(WebUtil.getClientIp(request));
        cond.setFolderBounds(MessageCountCondModel.FolderBounds.getByValue(folderBounds));
        cond.setUseQuota("on".equalsIgnoreCase(useQuota));
        // XXX 구형API type은 두가지 뿐이다 basic / abnormal(basic 이 아닐 때 모두)
        if("basic".equals(vtype)) {
            // vtype is overwritten before use and goes both to countMessagePreVersion and to
            // sendResponse, so the default type=basic yields "html" output and a value such as
            // type=xml yields "abnormalXml".
            vtype = "html";
        }else {
            vtype = "abnormalXml";
        }
        // usecase is forwarded to the service untouched, together with the rewritten vtype.
        sendResponse(response, vtype, service.countMessagePreVersion(sender, cond, usecase, vtype));
    }

    /**
     * 개인계정의 메일 목록 조회(구형 list.do)
     */
    @RequestMapping(value = "/list.do", method = { RequestMethod.GET, RequestMethod.POST })
    public String mailListOld(
            @RequestParam(value = "vtype", required = false, defaultValue = "json") String vtype,
            @RequestParam(value = "sender", required = true) String sender,
            @RequestParam(value = "flag", required = false) String flag,
            @RequestParam(value = "fn", required = false, defaultValue = "Inbox") String folderName,
            @RequestParam(value = "cnt", required = false, defaultValue = "20") int cnt,
            @RequestParam(value = "page", required = false, defaultValue = "1") int page,
            HttpServletRequest request, HttpServletResponse response
    ) throws IOException, ParseException {

        // Builds the same list condition as /mail/list, except that fn defaults to "Inbox" instead
        // of "all".
        MessageListCondModel cond = new MessageListCondModel();
        cond.setClientIp(WebUtil.getClientIp(request));
        cond.setFolderName(folderName);
        cond.setPage(page);
        cond.setPageBase(cnt);
        cond.setFlag(flag);

        // apiType and the result attribute are both placed on the request for the shared view;
        // read.do uses the same view with apiType "read" and the attribute messageRead.
        request.setAttribute("apiType", "list");
        request.setAttribute("messagelist", service.listMessagePrevVersion(sender, cond));
        // Without @ResponseBody the returned string is resolved by Spring as a view name, not
        // written as the response body.
        return "/mail/publicMailApiResult";
    }

    /**
     * 개인계정의 메일 1건 수신(구형 read.do)
     */
    @RequestMapping(value = "/read.do", method = { RequestMethod.GET, RequestMethod.POST })
    public String mailReadPrevVersion(
            @RequestParam(value = "vtype", required = false, defaultValue = "json") String vtype,
            @RequestParam(value = "sender", required = true) String sender,
            @RequestParam(value = "fn", required = false, defaultValue = "Inbox") String folderName,
            @RequestParam(value = "uid", required = true) long uid,
            @RequestParam(value = "viewImg", required = false, defaultValue = "on") String viewImg,
            HttpServletRequest request, HttpServletResponse response
    ) throws IOException {
        // Same read condition as /mail/read, but the result goes to a request attribute for the
        // view rather than through sendResponse.
        MessageReadCondModel cond = new MessageReadCondModel();
        cond.setClientIp(WebUtil.getClientIp(request));
        cond.setFolderName(folderName);
        cond.setUid(uid);
        cond.setViewImage("on".equalsIgnoreCase(viewImg));

        request.setAttribute("apiType", "read");
        request.setAttribute("messageRead", service.readMessagePrevVersion(sender, cond));
        return "/mail/publicMailApiResult";
    }
}
