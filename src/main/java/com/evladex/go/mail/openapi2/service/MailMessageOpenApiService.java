/*
 * Serves one user's mailbox for Open API v2 by handing work to the same web services the mail
 * pages use. Each public method first builds a StoreConnectModel from the requester's email and
 * the client IP. It passes that model, with the userId, to a web service and copies the answer
 * property by property into the matching V1 subclass. Sending adds one step: uploaded multipart
 * files are written to the temp folder and listed as attach entries on the condition before the
 * send service sees it. Besides its injected services the class holds no fields, so nothing
 * carries over from one call to the next.
 */
package com.evladex.go.mail.openapi2.service;

import com.evladex.go.common.util.FileUtil;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.ServiceEnvironmentHolder;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.core.openapi2.service.OpenApiRequesterService;
import com.evladex.go.mail.model.StoreConnectModel;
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
import com.evladex.go.mail.service.MailAttachWebService;
import com.evladex.go.mail.service.MailFolderWebService;
import com.evladex.go.mail.service.MailMessageMdnWebService;
import com.evladex.go.mail.service.MailMessageSendWebService;
import com.evladex.go.mail.service.MailMessageWebService;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * The mailbox of the token's user (or of the server API's accountId) through Open API v2: the same
 * mail services as the mail pages, answered in the V1 models.
 */
@Service
@RequiredArgsConstructor
public class MailMessageOpenApiService {

	private final OpenApiRequesterService requesterService;
	private final MailFolderWebService folderWebService;
	private final MailMessageWebService messageWebService;
	private final MailAttachWebService attachWebService;
	private final MailMessageSendWebService sendWebService;
	private final MailMessageMdnWebService mdnWebService;
	private final AttachFileHelper attachFileHelper;

	public MailFolderListV1Model getAllMailFolder(Long userId, String clientIp) {
		MailFolderListV1Model folders = new MailFolderListV1Model();
		folders.setFolderList(folderWebService.getMailFolderInfo(userId, mailbox(userId, clientIp)));
		return folders;
	}

	public MailMessageListWrapV1Model getMessageList(Long userId, String clientIp, MailMessageListCondV1Model cond) {
		// The service's list wrap is copied into the V1 subclass; BeanUtils copies property values
		// by reference, so nested lists are shared with the service's object, not cloned.
		return copy(messageWebService.getMessageList(userId, mailbox(userId, clientIp), cond), new MailMessageListWrapV1Model());
	}

	public MailMessageReadV1Model readMessage(Long userId, String clientIp, MailMessageDetailReadV1Model cond) {
		return copy(messageWebService.readMessage(userId, mailbox(userId, clientIp), cond), new MailMessageReadV1Model());
	}

	public void downloadAttachment(Long userId, String clientIp, HttpServletRequest request, HttpServletResponse response, MailAttachBasicV1Model attach) {
		attachWebService.downloadAttachment(request, response, mailbox(userId, clientIp), attach);
	}

	/** Sends the message from the user, with its files (kept in the temp folder first). */
	public MailMessageSendResultV1Model sendMessage(Long userId, String clientIp, MailMessageSendCondV1Model cond) {
		// The mailbox is built before any file is kept, so the requester is looked up before
		// anything reaches the temp folder.
		StoreConnectModel mailbox = mailbox(userId, clientIp);
		// With no attachFiles the condition's attachList is left as the caller sent it; with any,
		// it is replaced by a fresh list holding only these uploads.
		if (cond.getAttachFiles() != null) {
			cond.setAttachList(new ArrayList<>());
			for (MultipartFile file : cond.getAttachFiles()) {
				try {
					// Each entry records this host's id, the original file name, the temp name
					// that saveTempFile returns, the extension taken from the original name, and
					// the size in bytes.
					cond.getAttachList().add(new UploadAttachModel(ServiceEnvironmentHolder.getHostId(), file.getOriginalFilename(),
							attachFileHelper.saveTempFile(file.getInputStream()), FileUtil.extractFileExtension(file.getOriginalFilename()), file.getSize()));
				} catch (IOException e) {
					// The checked IOException is rethrown unchecked with the file's name, which
					// ends the send before the send service is called.
					throw new IllegalStateException("the file " + file.getOriginalFilename() + " was not kept", e);
				}
			}
		}
		return copy(sendWebService.sendMessage(userId, mailbox, cond), new MailMessageSendResultV1Model());
	}

	public MailMessageMdnListWrapV1Model getMdnList(Long userId, String clientIp, int page) {
		// The page goes to the service as given; the trailing flag is fixed at false for every API
		// call.
		return copy(mdnWebService.getMdnList(userId, mailbox(userId, clientIp), page, false), new MailMessageMdnListWrapV1Model());
	}

	public MailMessageMdnReadWrapV1Model getMdnRead(Long userId, String messageId, String clientIp, int page) {
		// messageId picks the message whose recipients are paged; the two trailing arguments are
		// fixed at null and false.
		return copy(mdnWebService.getMdnRead(userId, mailbox(userId, clientIp), messageId, page, null, false), new MailMessageMdnReadWrapV1Model());
	}

	/** The mailbox of the requester (an active user). */
	private StoreConnectModel mailbox(Long userId, String clientIp) {
		// The address comes from getRequester, so the mailbox opened is always the requester's
		// own, never one named in the request.
		StoreConnectModel mailbox = new StoreConnectModel(requesterService.getRequester(userId).getEmail());
		mailbox.setClientIp(clientIp);
		return mailbox;
	}

	private static <T> T copy(Object source, T target) {
		// Copies each readable property of source onto a writable property of target with the same
		// name and an assignable type; because every V1 model here extends the service's model,
		// all inherited properties carry over.
		BeanUtils.copyProperties(source, target);
		return target;
	}
}
