/*
 * Serves a single notice and its attachment downloads. Reading a notice loads it through
 * NoticeWebService and, when the session user is a site admin, records an audit entry with the
 * notice title. Downloads look up the attachment by notice and attachment id, then let
 * AttachFileHelper write it straight to the servlet response.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.model.NoticeModel;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.core.service.NoticeWebService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

public class BaseNoticeController extends ApiController{
	
	@Autowired
	private NoticeWebService noticeWebService;
	
	@Autowired
	private AuditManagerForAdmin auditManager;
	
	@Autowired
	private AttachFileHelper attachFileHelper;
	
	@RequestMapping(value = "/notice/{noticeId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<NoticeModel> getNotice(@PathVariable("noticeId") Long noticeId) {
		NoticeModel returnModel = noticeWebService.getNotice(noticeId);
		// Only site admins are audited; other users read the notice without an audit record.
		if (getSessionUser().isSiteAdmin()) {
			auditManager.auditGetNotice(getSessionUser(), returnModel.getTitle());
		}
		return buildResponse(returnModel);
	}

	/**
	 * Returns void because the helper writes the file body directly to the response.
	 */
	@RequestMapping(value = "/notice/{noticeId}/download/{attachId}", method = RequestMethod.GET)
	@ResponseBody
	public void getdownloadAttachFile(@PathVariable("noticeId") Long noticeId, @PathVariable("attachId") Long attachId, HttpServletRequest request, HttpServletResponse response) {
		try {
			AttachFile attachFile = noticeWebService.getAttachFile(noticeId, attachId);
			attachFileHelper.downloadAttachFile(attachFile, request, response);
		} catch (IOException e) {
			// Only IOException is converted, keeping the cause; other exceptions from the lookup
			// or the write propagate as they are.
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}
	}
}
