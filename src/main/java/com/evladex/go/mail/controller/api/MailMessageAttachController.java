/*
 * Exposes the HTTP endpoints for a message's attachments: streaming a single part, streaming a
 * part extracted from a TNEF attachment, bundling attachments into a zip, deleting one or all
 * attachments, and previewing one. Each handler copies its request parameters into a model and
 * passes it with getImapAccessModel() to MailAttachWebService, which does the mail-store work. The
 * streaming handlers hand over the servlet response so the service can write the bytes itself. Zip
 * download takes two calls on the same path: a POST builds the archive and returns its name, then
 * a GET with that name streams it.
 */
package com.evladex.go.mail.controller.api;

import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.mail.model.MailAttachBasicModel;
import com.evladex.go.mail.model.MailAttachPreviewModel;
import com.evladex.go.mail.model.MailAttachZipFileModel;
import com.evladex.go.mail.model.MailMessageProcessModel;
import com.evladex.go.mail.service.MailAttachWebService;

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
public class MailMessageAttachController extends BaseMailController {
    
    /**
     * The only collaborator in this class; every handler delegates to it, and none touches the
     * mail store directly.
     */
    @Autowired
    private MailAttachWebService webService;
    
    /**
     * 첨부파일을 다운로드 합니다.
     * 
     * @param folderName
     * @param uid
     * @param part
     * @param nestedPart
     * @param request
     * @param response 
     *                  다운로드 하는 첨부 파일을 담기 위해 별도로 요구한다.
     */
    @RequestMapping(value = "/mail/message/attach/download", method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseBody
    public void attachDownload(
            @RequestParam(value = "folderName") String folderName,
            @RequestParam(value = "uid") Long uid,
            @RequestParam(value = "part") String part,
            @RequestParam(value = "nestedPart", required = false) String nestedPart,
            @RequestParam(value = "sharedFlag", required = false) String sharedFlag,           
            @RequestParam(value = "sharedFolderName", required = false) String sharedFolderName,    
            @RequestParam(value = "sharedUserSeq", required = false) Long sharedUserSeq,        
            HttpServletRequest request, HttpServletResponse response) {
        // A fresh model is built per request. nestedPart and the three shared values are optional
        // and stay null when the client leaves them out.
        MailAttachBasicModel model = new MailAttachBasicModel();
        model.setFolderName(folderName);
        model.setUid(uid);
        
        // The shared values are copied as given, without checks here; the service decides how they
        // affect which mailbox is read.
        model.setSharedFlag(sharedFlag);
        model.setSharedFolderName(sharedFolderName);
        model.setSharedUserSeq(sharedUserSeq);
        
        model.setPart(part);
        model.setNestedPart(nestedPart);
        // Nothing is returned, so the service alone produces the response body and headers through
        // the response object.
        webService.downloadAttachment(request, response, getImapAccessModel(), model);
    }

    /**
     * 첨부파일을 별도 압축 처리 합니다.
     * 
     * @param model
     * @return 압축 처리된 첨부 파일 이름을 응답한다.
     */
    @RequestMapping(value = "/mail/message/attach/download/all", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<MailAttachZipFileModel> makeZipFile(
            @RequestBody MailAttachBasicModel model) {
        // Same path as downloadZipFile but POST only, so the HTTP method picks the handler. The
        // JSON body maps straight onto the model, and the service result is wrapped by
        // buildResponse.
        return buildResponse(webService.makeZipFileFromAttachments(getImapAccessModel(), model));    
    }
    
    /**
     * 첨부파일을 다운로드 합니다.
     * @param downloadFileName  저장할 파일 명
     * @param zipFileName 실제 첨부파일 명
     * @param request
     * @param response 
     *                  다운로드 하는 첨부 파일을 담기 위해 별도로 요구한다.
     */    
    @RequestMapping(value = "/mail/message/attach/download/all", method = RequestMethod.GET)
    @ResponseBody
    public void downloadZipFile(    
            @RequestParam(value = "downloadFileName") String downloadFileName,
            @RequestParam(value = "zipFileName") String zipFileName,
            HttpServletRequest request, HttpServletResponse response
    ) {
        // The archive is located with the session user's email plus zipFileName, not through the
        // IMAP access model. downloadFileName is passed separately and is not used for the lookup.
        webService.downloadZipFile(request, response, getSessionUser().getEmail(), downloadFileName, zipFileName);    
    }
    
    /**
     * 첨부파일을 다운로드 합니다.
     * 
     * @param folderName
     * @param uid
     * @param part
     * @param tnefKey
     * @param request
     * @param response 
     *                  다운로드 하는 첨부 파일을 담기 위해 별도로 요구한다.
     */
    @RequestMapping(value = "/mail/message/tnef/attach/download", method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseBody
    public void tnefAttachDownload(
            @RequestParam(value = "folderName") String folderName,
            @RequestParam(value = "uid") Long uid,
            @RequestParam(value = "part") String part,
            @RequestParam(value = "tnefKey") String tnefKey,
            @RequestParam(value = "sharedFlag", required = false) String sharedFlag,
            @RequestParam(value = "sharedFolderName", required = false) String sharedFolderName,        
            @RequestParam(value = "sharedUserSeq", required = false) Long sharedUserSeq, 
            HttpServletRequest request, HttpServletResponse response) {
        // Built like attachDownload, except that the required tnefKey takes the place of
        // nestedPart.
        MailAttachBasicModel model = new MailAttachBasicModel();
        model.setFolderName(folderName);
        model.setUid(uid);
        
        model.setSharedFlag(sharedFlag);
        model.setSharedFolderName(sharedFolderName); 
        model.setSharedUserSeq(sharedUserSeq);
        
        model.setPart(part);
        model.setTnefKey(tnefKey);

        // Uses a separate service call from attachDownload, so TNEF parts are never routed through
        // downloadAttachment.
        webService.downloadTnefAttachment(request, response, getImapAccessModel(), model);
    }
    
    /**
     * 첨부파일을 삭제 합니다.
     * 
     * @param folderName
     * @param uid
     * @param part
     */
    @RequestMapping(value = "/mail/message/attach/delete", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<Long> attachDelete(
            @RequestParam(value = "folderName") String folderName, 
            @RequestParam(value = "uid") Long uid, 
            @RequestParam(value = "part") String part) {
        // Unlike the other handlers, the three parameters go to the service directly, without a
        // model. The Long result is wrapped as the response.
        return buildResponse(webService.deleteAttachment(getImapAccessModel(), folderName, uid, part));
    }

    /**
     * @param model
     * @return 첨부를 일괄 삭제한 메시지의 UID 응답
     */
    @RequestMapping(value = "/mail/message/attach/delete/all", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<Long> attachDeleteAll( @RequestBody MailMessageProcessModel model) {
        // The bulk variant takes a JSON MailMessageProcessModel instead of query parameters, and
        // also returns a Long wrapped by buildResponse.
        return buildResponse(webService.deleteAttachmentAll(getImapAccessModel(), model));
    }

    /**
     * Builds the same model as attachDownload, but returns preview data as a wrapped response
     * instead of streaming bytes, so no servlet request or response is needed.
     */
    @RequestMapping(value = "/mail/message/attach/preview", method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseBody
    public ResponseWrapper<MailAttachPreviewModel> attachPreview(
            @RequestParam(value = "folderName") String folderName, 
            @RequestParam(value = "uid") Long uid, 
            @RequestParam(value = "part") String part,
            @RequestParam(value = "nestedPart", required = false) String nestedPart,
            @RequestParam(value = "sharedFlag", required = false) String sharedFlag,
            @RequestParam(value = "sharedFolderName", required = false) String sharedFolderName, 
            @RequestParam(value = "sharedUserSeq", required = false) Long sharedUserSeq 
     ) {
        MailAttachBasicModel model = new MailAttachBasicModel();
        model.setFolderName(folderName);
        model.setUid(uid);
        
        model.setSharedFlag(sharedFlag);
        model.setSharedFolderName(sharedFolderName);       
        model.setSharedUserSeq(sharedUserSeq);
       
        model.setPart(part);
        model.setNestedPart(nestedPart);
        // The preview model from the service is returned inside the standard response wrapper.
        return buildResponse(webService.previewAttachment(getImapAccessModel(), model));
    }
}
