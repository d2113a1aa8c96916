package com.evladex.go.mail.controller.api;

import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.mail.model.MailAllSelectCondModel;
import com.evladex.go.mail.model.MailFlagModel;
import com.evladex.go.mail.model.MailMessageBasicModel;
import com.evladex.go.mail.model.MailMessageCopyModel;
import com.evladex.go.mail.model.MailMessageFilterModel;
import com.evladex.go.mail.model.MailMessageMoveModel;
import com.evladex.go.mail.model.MailMessageProcessModel;
import com.evladex.go.mail.model.MailMessageRuleCondModel;
import com.evladex.go.mail.model.MailMessageTagModel;
import com.evladex.go.mail.service.MailMessageWebService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/*
 * Mail Message Process Controller 
 */
@Controller
public class MailMessageProcessController extends BaseMailController {
	/**
	 * Every endpoint delegates to this service, always passing the IMAP access model of the
	 * current session.
	 */
	@Autowired
	private MailMessageWebService webService;
	
	/**
     * 지정된 메일(들)을 이동한다.
	 * [웹 서비스] 메일 메일 이동
	 *
	 * @param moveModel 이동 처리 대상 Model
	 * @return Response
	 */
	@RequestMapping(value = "/mail/message/move", method=RequestMethod.POST)
	public @ResponseBody Response messageMove(@RequestBody MailMessageMoveModel moveModel) {
		// Move, copy, tag and flag pass only the IMAP access model. Delete, clean, rule, bayesian,
		// integrity, filter and all also pass the session user id.
		webService.moveMessage(getImapAccessModel(), moveModel);
		return buildOkResponse();
	}		

    /**
     * 지정된 메일(들)을 복사한다.
     * [웹 서비스] 메일 메일 복사
     *
     * @param copyModel 복사 처리 대상 Model
     * @return Response
     */
    @RequestMapping(value = "/mail/message/copy", method=RequestMethod.POST)
    public @ResponseBody Response messageCopy(@RequestBody MailMessageCopyModel copyModel) {
        webService.copyMessage(getImapAccessModel(), copyModel);
        return buildOkResponse();
    }
	
    /**
     * 지정된 메일(들)을 삭제한다.
     * [웹 서비스] 메일 삭제처리
     *
     * @param deleteModel 삭제 처리 대상 Model
     * @return Response
     */
    @RequestMapping(
    		value = "/mail/message/delete", method=RequestMethod.POST)
    public @ResponseBody Response messageDelete(@RequestBody MailMessageProcessModel deleteModel) {
    	// Both delete and clean take a MailMessageProcessModel. Which service method runs is
    	// decided only by the URL.
    	webService.deleteMessage(getSessionUserId(), getImapAccessModel(), deleteModel);
    	return buildOkResponse();
    }

    /**
     * 지정된 메일(들)을 완전 삭제한다.
     * [웹 서비스] 휴지통 메일 완전 삭제
     *
     * @param cleanModel 삭제 처리 대상 Model
     * @return Response
     */
    @RequestMapping(
    		value = "/mail/message/clean", method=RequestMethod.POST)
    public @ResponseBody Response messageClean(@RequestBody MailMessageProcessModel cleanModel) {
    	webService.cleanMessage(getSessionUserId(), getImapAccessModel(), cleanModel);
    	return buildOkResponse();
    }

	
    /**
     * 지정된 메일(들)에 태그를 적용한다.
     * [웹 서비스] 메일 태그처리
     *
     * @param tagModel 태그 처리 대상 Model
     * @return Response
     */
    @RequestMapping(
    		value = "/mail/message/tag", method=RequestMethod.POST)
    public @ResponseBody Response messageTag(@RequestBody MailMessageTagModel tagModel) {
    	webService.tagMessage(getImapAccessModel(), tagModel);
        return buildOkResponse();
    }
    
    /**
     * 지정된 메일(들)에 플래그를 적용한다.
     * [웹 서비스] 메일 플래그처리
     *
     * @param flagModel 플래그 처리 대상 Model
     * @return ResponseWrapper<List<String>>
     */
    @RequestMapping(
    		value = "/mail/message/flag", method=RequestMethod.POST)
    public @ResponseBody ResponseWrapper<List<String>> messageFlag(@RequestBody MailFlagModel flagModel) {
    	// Unlike the other write endpoints, flagging returns the service's list of strings wrapped
    	// in the response instead of a bare OK.
    	return buildResponse(webService.flagMessage(getImapAccessModel(), flagModel));
    }
    
    /**
     * 지정된 메일(들)을 다운로드(.eml)한다.
     * [웹 서비스] 메일 목록 기능
     *
     * @param folderName imap folder name
     * @param uids imap uids
     * @param sharedFlag the shared flag
     * @param sharedFolderName the shared folder name
     * @param sharedUserSeq the shared user seq
     * @param request the request
     * @param response the response
     */
    @RequestMapping(
    		value = "/mail/message/download", 
    		method={RequestMethod.GET, RequestMethod.POST})
    public void messageDownload(
			@RequestParam(value = "folder")  String folderName,
			@RequestParam(value = "uids") Long[] uids, 
    		@RequestParam(value = "sharedFlag") String sharedFlag,
    		@RequestParam(value = "sharedFolderName") String sharedFolderName,
    		@RequestParam(value = "sharedUserSeq") Long sharedUserSeq,
	        HttpServletRequest request, HttpServletResponse response){
    	// The model is filled from request parameters. All five are required by default, so a
    	// request missing any of them, the shared ones included, is rejected before this line
    	// runs.
    	MailMessageBasicModel model = new MailMessageBasicModel();
    	model.setFolderName(folderName);
    	model.setUids(uids);
    	model.setSharedFlag(sharedFlag);
    	model.setSharedFolderName(sharedFolderName);
    	model.setSharedUserSeq(sharedUserSeq);
    	
    	// The handler returns void and receives the HttpServletResponse, so Spring writes no body
    	// here. The service must stream the .eml content into the response itself.
    	webService.downloadMessage(request, response, getImapAccessModel(), model);
 	}

    
    /**
     * 지정된 메일(들)의 규칙을 등록한다.
     * [웹 서비스] 메일 규칙등록
     *
     * @param ruleModel 규칙 등록 대상 Model
     * @return Response
     */
	@RequestMapping(
			value = "/mail/message/rule", method=RequestMethod.POST)
	public @ResponseBody Response messageRule(@RequestBody MailMessageRuleCondModel ruleModel) {
		webService.registRule(getSessionUserId(), getImapAccessModel(), ruleModel);
		return buildOkResponse();
	}

    /**
     * 지정된 메일의 학습을 변경한다.
     * [웹 서비스] 메일 학습 변경
     *
     * @param folderName imap folder name
     * @param uid imap uid
     * @param ruleType 학습 방법
     * @return Response
     */
    @RequestMapping(
    		value = "/mail/message/bayesian", method=RequestMethod.POST)
    public @ResponseBody Response messageBayesian(
    		@RequestParam(value = "folderName") String folderName,
    		@RequestParam(value = "uid") Long uid,
    		@RequestParam(value = "ruleType") String ruleType) {
    	// folderName, uid and ruleType are all required. The single uid means this acts on exactly
    	// one message.
    	webService.registBayesian(getSessionUserId(), getImapAccessModel(), folderName, uid, ruleType);
    	return buildOkResponse();
    }

    /**
     * 지정된 메일의 무결성을 검증한다.
     * [웹 서비스] 메일 보기
     *
     * @param folderName imap folder name
     * @param uid imap uid
     * @return ResponseWrapper<String>
     */
    @RequestMapping(
    		value = "/mail/message/integrity", method=RequestMethod.POST)
    public @ResponseBody ResponseWrapper<String> messageIntegrity(
    		@RequestParam(value = "folderName") String folderName,
    		@RequestParam(value = "uid") Long uid) {
    	// The string the service produces is returned to the caller as is.
    	return buildResponse(webService.messageIntegrity(getSessionUserId(), getImapAccessModel(), folderName, uid));
    }
    
    /**
     * 스팸 처리
     */
    @RequestMapping(value = "/mail/message/filter", method = RequestMethod.POST)
    public @ResponseBody Response messageFilter(@RequestBody MailMessageFilterModel model){
    	// The service method name is used as it stands, with three s's.
    	webService.messsageFilter(getSessionUserId(), getImapAccessModel(), model);
    	return buildOkResponse();
    }

    /**
     * Handles the request by a selection condition model rather than explicit uids. It returns OK
     * whenever the service does not throw.
     */
    @RequestMapping(value = "/mail/message/all", method = RequestMethod.POST)
    public @ResponseBody Response allMessageProcess(@RequestBody MailAllSelectCondModel model){
    	webService.allMessageProcess(getSessionUserId(), getImapAccessModel(), model);
    	return buildOkResponse();
    }
}
