package com.evladex.go.mail.controller.api;

import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.service.WebAccessService;
import com.evladex.go.mail.domain.model.MailBigAttachModel;
import com.evladex.go.mail.model.MailMessageBean;
import com.evladex.go.mail.model.MailMessageWriteCondModel;
import com.evladex.go.mail.model.MailMessageWriteModel;
import com.evladex.go.mail.model.MailMessageWritePreviewModel;
import com.evladex.go.mail.service.MailMessageWriteWebService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class MailMessageWriteController extends BaseMailController {
    @Autowired
    private MailMessageWriteWebService webService;
    @Autowired
    private WebAccessService webAccessService;

    /**
    * 메일에 사용되는 임시 메시지를 생성한다.
    * [웹 서비스] 메일 메시지 작성
    *
    * @param writeCondModel (MailMessageWriteCondModel) 메일 메시지 작성에 사용될 데이터 모델
    * @param request the request
    * @return response mail write result model
    */
    @RequestMapping(value = "/mail/message/write", method = RequestMethod.POST)
    public @ResponseBody ResponseWrapper<MailMessageWriteModel> messageWrite(@RequestBody MailMessageWriteCondModel writeCondModel, HttpServletRequest request) {
    	// The mobile flag must be set before writeMessage reads the model.
    	writeCondModel.setMobile(webAccessService.isMobileVersionRendering(request));
    	return buildResponse(webService.writeMessage(getSessionUserId(), getImapAccessModel(), writeCondModel));
    }
    
    /**
    * 메일 메시지 미리보기를 생성한다.
    * [웹 서비스] 메일 메시지 미리보기
    *
    * @param previewModel (MailMessageWritePreviewModel) 미리보기에 사용될 데이터 모델
    * @param request the request
    * @return response MailMessageBean
    */
    @RequestMapping(value = "/mail/message/write/preview", method = RequestMethod.POST)
    public @ResponseBody ResponseWrapper<MailMessageBean> messageWritePreview(@RequestBody MailMessageWritePreviewModel previewModel, HttpServletRequest request) {
    	// Preview uses only the session user id, without the IMAP access model.
    	return buildResponse(webService.writePreviewMessage(getSessionUserId(), previewModel));
    }
    
    /**
     * 수신자 총 수 구하기
     * [웹 서비스] 수신인 체크
     *
     * @param to the to
     * @param cc the cc
     * @param bcc the bcc
     * @return number of recipient client
     */
    @RequestMapping(value = "/mail/recipientcount", method = RequestMethod.POST)
    public @ResponseBody
    ResponseWrapper<Integer> recipientCount(
        @RequestParam(value="to", required=false) String to, 
        @RequestParam(value="cc", required=false) String cc,
        @RequestParam(value="bcc", required=false) String bcc) {
        // to, cc and bcc are optional and may reach the service as null.
        return buildResponse(webService.getTotalRecipientCount(getSessionUserId(), to, cc, bcc));
    }

    /**
     * 메일 발송수
     * [웹 서비스] 메일 예약, 발송 제한
     *
     * @param sendType the send type
     * @param reservedDateUtc the reserved date (UTC)
     * @return mail send count
     */
    @RequestMapping(value = "/mail/sendmailcount", method = RequestMethod.POST)
    public @ResponseBody ResponseWrapper<Integer> sendMailCount(
    		@RequestParam(value="sendType", required=true) String sendType, 
    		@RequestParam(value="reservedDateUtc", required=false) String reservedDateUtc) {
        // reservedDateUtc is optional. sendType is always required.
        return buildResponse(webService.getSendMailCount(getSessionUserId(), sendType, reservedDateUtc));
    }
    
    /**
     * 큰첨부 파일 목록
     * [웹 서비스] 큰첨부 파일 목록
     *
     * @return 큰첨부 파일 목록
     */
    @RequestMapping(value = "/mail/bigattach/list", method = RequestMethod.POST)
    public @ResponseBody ResponseWrapper<List<MailBigAttachModel>> bigAttachList() {
        return buildResponse(webService.getMailBigAttachList(getSessionUserId()));
    }

    /**
     * 큰첨부 파일 삭제
     * [웹 서비스] 큰첨부 파일 삭제
     *
     * @param messageUids 삭제할 메시지 uids
     * @return 큰첨부 파일 전체 용량
     */
    @RequestMapping(value = "/mail/bigattach/delete", method = RequestMethod.POST)
    public @ResponseBody
    ResponseWrapper<Long> bigAttachList(@RequestParam(value="messageUids", required=true) String[] messageUids) {
    	// The user id is read once and reused. The quota is queried after the delete, so the
    	// returned usage reflects the removal.
    	Long userId = getSessionUserId();
    	webService.deleteMailBigAttaches(userId, messageUids);
        return buildResponse(webService.getBigAttachQuotaUseage(userId));
    }

    /**
     * 큰첨부 파일 저장
     * [웹 서비스] 큰첨부 파일 저장
     *
     * @param hidx the hidx
     * @param hfilePath the hfilePath
     * @param hfileName the hfileName
     * @param hfileSize the hfileSize
     * @return 저장한 큰첨부 파일 목록
     */
    @RequestMapping(value = "/mail/bigattach/save", method = RequestMethod.POST)
    public @ResponseBody ResponseWrapper<List<MailBigAttachModel>> bigAttachUpdate(
    		@RequestParam(value="hidx", required=true) String[] hidx,
    		@RequestParam(value="hfilePath", required=true) String[] hfilePath,
            @RequestParam(value="hfileName", required=true) String[] hfileName,
            @RequestParam(value="hfileSize", required=true) String[] hfileSize) {
    	// hidx, hfilePath, hfileName and hfileSize are parallel arrays indexed by hfilePath. Each
    	// of the others must have at least hfilePath.length entries.
    	List<MailBigAttachModel> modelList = new ArrayList<MailBigAttachModel>();
    	// isNotEmpty is false for a null or zero-length array. In that case an empty list is still
    	// passed to the service.
    	if (ArrayUtils.isNotEmpty(hfilePath)) {
    		MailBigAttachModel model = null;
	    	for (int i = 0; i < hfilePath.length; i++) {
	    		model = new MailBigAttachModel();
	    		model.setFileIndex(hidx[i]); 
	    		model.setFolderPath(hfilePath[i]); //path
	    		model.setFileName(hfileName[i]); //name
	    		// A size that is not a valid long throws NumberFormatException and aborts the
	    		// whole save.
	    		model.setFileSize(Long.parseLong(hfileSize[i]));
	    		modelList.add(model);
	    	}
    	}
        return buildResponse(webService.saveBigAttachList(getSessionUserId(), getImapAccessModel(), modelList));
    }
}
