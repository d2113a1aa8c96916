package com.evladex.go.mail.controller.api;

import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.service.WebAccessService;
import com.evladex.go.mail.model.MailMessageBasicModel;
import com.evladex.go.mail.model.MailMessageNestedCondModel;
import com.evladex.go.mail.model.MailMessageReadCondModel;
import com.evladex.go.mail.model.MailMessageReadModel;
import com.evladex.go.mail.service.MailMessageWebService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class MailMessageContentsController extends BaseMailController {

    @Autowired
    private MailMessageWebService webService;
    
    @Autowired
    private WebAccessService webAccessService;

    /**
     * 첨부가 아닌 메시지의 개별 부분에 대한 데이터는 읽기로 취급한다.
     * 
     * @param model
     * @return 메시지의 개별 부분에 대한 정보를 응답한다
     */
    @RequestMapping(value = "/mail/message/read", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<MailMessageReadModel> messageRead(@RequestBody MailMessageReadCondModel model, HttpServletRequest request) {
        //데스크톱 버전 웹어세스를 사용하더라도 모바일 버전 렌더링을 사용해야 할 경우 flag 처리
        boolean isMobile = webAccessService.isMobileVersionRendering(request);
        // The flag from the request overrides any mobile value sent in the body, so rendering
        // follows how the page is accessed.
        model.setMobile(isMobile);
        return buildResponse(webService.readMessage(getSessionUserId(), getImapAccessModel(), model));
    }
    
    
    /**
     * @param folderName
     * @param uid
     * @param sharedFlag 
     * @param sharedFolderName
     * @param sharedUserSeq
     * @param response 
     */
    @RequestMapping(value = "/mail/message/source", method = { RequestMethod.GET, RequestMethod.POST })
    public void messageSource(
            @RequestParam(value = "folder") String folderName,
            @RequestParam(value = "uid", required = true)  Long uid,
            @RequestParam(value = "sharedFlag") String sharedFlag, 
            @RequestParam(value = "sharedFolderName") String sharedFolderName,
            @RequestParam(value = "sharedUserSeq") Long sharedUserSeq,
            HttpServletResponse response)  {
        // Request parameters are required unless marked otherwise, so all three shared values must
        // be sent here, unlike the optional ones in the attachment endpoints. The folder arrives
        // under the name "folder".
        MailMessageBasicModel model = new MailMessageBasicModel();
        model.setFolderName(folderName);
        model.setUid(uid);
        model.setSharedFlag(sharedFlag);
        model.setSharedFolderName(sharedFolderName);
        model.setSharedUserSeq(sharedUserSeq);
        
        // There is no @ResponseBody: the service writes the raw message source into response.
        webService.downloadMessageSource(response, getImapAccessModel(), model);
        
    }
    
    /**
     * 본문이 확정되어 있지 않은 재전송 본문의 경우는 본문 및 첨부 정보를 표준형태로 통일 시켜야 한다.
     *
     * @param model
     * @return messageId 는 nestedMessageId 를 이용하여 계속 관리하더라도 folderName 과
     *         uid 를 필요로 한다. 또한 기본 읽기 정보와 객체가 달라지므로 nested 를 별도로 통신한다.
     */
    @RequestMapping(value = "/mail/message/nested/read", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<MailMessageReadModel> messageNestedRead(@RequestBody MailMessageNestedCondModel model ) {

        // Nested reads use their own condition model, so they go to readNestedMessage rather than
        // readMessage.
        return buildResponse(webService.readNestedMessage(getSessionUserId(), getImapAccessModel(), model));
    }
}
